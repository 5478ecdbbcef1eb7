/*
 * Shows the shopping cart: it loads the cart from the server, lists CartItem groups with their
 * CartProduct rows, and keeps each row's price and quantity in maps keyed by cart detail id. It
 * sums the checked rows into a total and passes the checked rows on to the order confirmation
 * screen. Server calls go through putAsynTask, and the replies come back to the shared handler,
 * where the message code picks the branch. A quantity edit is saved in cartNums before its
 * request, so the reply can commit the new count or restore the old one. After each load, every
 * row starts checked.
 */
package cn.elmerex.frag;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.cart.CartSureOrdersActivity;
import cn.elmerex.adapter.CartListviewAdapter;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.CartItem;
import cn.elmerex.entity.CartProduct;
import cn.elmerex.frag.account.AccountFragment;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.BaseDialog;
import cn.elmerex.view.ScrollListview;
import cn.elmerex.view.refresh.PullDownView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 购物车
 */
@SuppressLint("HandlerLeak")
public class CartFragment extends BaseFragment implements PullDownView.OnPullDownListener,
		View.OnClickListener {

	private ScrollListview listview;
	private CartListviewAdapter adapter;
	private Button  btnBuy;
	private TextView tvTotalPriceTitle,tvTotalPrice;
	private CheckBox cbAll;
	/**
	 * Message codes that route server replies and local UI events through handler;
	 * HANDLEID_SET_TOTAL_PRICE is handled as a no-op.
	 */
	private final int HANDLEID_GET_CART = 1;
	private final int HANDLEID_GET_TOTAL_PRICE = 2;
	private final int HANDLEID_CANCEL_TOTAL_PRICE = 3;
	private final int HANDLEID_SET_TOTAL_PRICE = 4;
	private final int HANDLEID_CHANGE_CART_NUM = 5;
	private final int HANDLEID_CART_DEL_BY_CARTID = 6;
	/**
	 * The adapter is built on this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	public List<CartItem> list = new ArrayList<CartItem>();
	/**
	 * Unit price per cart detail id, filled by doGetAllPrice; getSelectedPrice multiplies it by
	 * the matching numMap entry.
	 */
	private Map<String, Double> priceMap = new HashMap<String, Double>();
	/**
	 * Current quantity per cart detail id; totals use this value, and it is copied into the rows
	 * sent to checkout.
	 */
	private Map<String, Long> numMap = new HashMap<String, Long>();
	private double totalPrice = 0;
	/**
	 * Set to false when leaving for checkout. Unless the application-level flag asks for a
	 * refresh, onStart then re-renders the cached cart instead of reloading it.
	 */
	private boolean ISREFRESH = true;
	private MyApplication mApplication;
	/**
	 * Formats money with two decimals, e.g. 12.5 becomes "12.50".
	 */
	DecimalFormat f = new DecimalFormat("#0.00");
	/**
	 * Pending quantity edit: slot 0 supply id, 1 supply area id, 2 requested count, 3 previous
	 * count, 4 cart detail id; read back when the reply arrives.
	 */
	private String[] cartNums = new String[5];
	/**
	 * Number of distinct shops with fee rule "1" among the selected rows, counted in
	 * getSelectedCartItem and passed to checkout.
	 */
	private int daofuNum = 0;
	/**
	 * Stays true until the first onResume, so the first onStart neither reloads nor re-renders
	 * after the load already started in onCreateView.
	 */
	private boolean ISFRIST = true;
	/**
	 * Raw cart JSON from the last load; doGetResult parses this cached copy when it is set, so it
	 * is set to null before each fresh load.
	 */
	private String resutStr = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_cart, null);
		// Must be assigned before dataInit, because doLoadData reads the session id from it.
		mApplication = (MyApplication) this.getActivity().getApplication();
		viewInit(view);
		dataInit();
		setListener();
		return view;
	}

	@Override
	protected void viewInit(View view) {

		listview = (ScrollListview) view.findViewById(R.id.listview);
		RelativeLayout rlTop = (RelativeLayout) view.findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button topButton = (Button) rlTop.findViewById(R.id.btn_back);
		// The back button is hidden, and the right-hand top button becomes the delete action,
		// which onClick handles under btn_oppr.
		topButton.setVisibility(View.INVISIBLE);
		tvTop.setText(R.string.str_cart);
		Button btnOppr = (Button) rlTop.findViewById(R.id.btn_oppr);
		btnOppr.setVisibility(View.VISIBLE);
		btnOppr.setOnClickListener(this);
		btnOppr.setText(R.string.str_del);

		tvTotalPriceTitle = (TextView) view.findViewById(R.id.cart_zongji);
		tvTotalPrice = (TextView) view.findViewById(R.id.cart_allmoney);
		btnBuy = (Button) view.findViewById(R.id.cart_pay);
		cbAll = (CheckBox) view.findViewById(R.id.cart_allselect);
	}

	/**
	 * 获取购物车数据
	 */
	private void doLoadData() {
		// New maps and a new pending-edit array drop the state of the previous cart, so quantities
		// or selections of removed rows cannot reach the next totals or delete list.
		this.priceMap = new HashMap<String, Double>();
		this.numMap = new HashMap<String, Long>();
		this.cartNums = new String[5];
		this.delCartId = new HashMap<String, Boolean>();
		String url = SYS_URL + "cart/cartQuery.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		// The HANDLEID_GET_CART branch of handler reads the response text from msg.obj.
		this.putAsynTask(0, " ", params, url, HANDLEID_GET_CART,
				handler);
	}

	/**
	 * 更新购物车商品数量
	 */
	private void doChangeCartNum(String supplyId, String supplyAreaId,
			String cartDetailId, String num) {
		String url = SYS_URL + "cart/changeCartNum.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("supplyId", supplyId);
		params.put("supplyAreaId", supplyAreaId);
		params.put("cartDetailId", cartDetailId);
		params.put("num", num);
		// Its only caller is doSelected, which first stores these same values in cartNums for the
		// HANDLEID_CHANGE_CART_NUM branch.
		this.putAsynTask(1, " ", params, url,
				HANDLEID_CHANGE_CART_NUM, handler);
	}

	/**
	 * 批量删除
	 */
	private void doDelCartByIds() {
		String url = SYS_URL + "cart/deleteCartProduct.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		// All checked ids are sent in one comma-joined string built from delCartId.
		params.put("cartDetailId", this.getDelCartIds());
		this.putAsynTask(1, " ", params, url,
				this.HANDLEID_CART_DEL_BY_CARTID, handler);
	}

	private void showBuyTag(){
		this.tvTotalPrice.setVisibility(View.VISIBLE);
		this.tvTotalPriceTitle.setVisibility(View.VISIBLE);
		this.btnBuy.setVisibility(View.VISIBLE);
	}
	private void closeBuyTag(){
		// Clearing the text matters because checkout reads the total straight from tvTotalPrice.
		this.tvTotalPrice.setText("");
		this.tvTotalPrice.setVisibility(View.GONE);
		this.tvTotalPriceTitle.setVisibility(View.GONE);
		this.btnBuy.setVisibility(View.GONE);
	}

	/**
	 * 读取购物车
	 */
	@Override
	protected void dataInit() {
		// A null cache makes doGetResult use the newly downloaded JSON instead of an older copy.
		this.resutStr = null;
		list.clear();
		doLoadData();
	}

	@Override
	protected void setListener() {
		this.btnBuy.setOnClickListener(CartFragment.this);
		cbAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 结算全选
				if (cbAll.isChecked()) {
					// The row flags are changed first; the total is then computed when the handler
					// processes the queued message.
					showBuyTag();
					doCheckAll();
					handler.sendEmptyMessage(HANDLEID_GET_TOTAL_PRICE);
				} else {
					closeBuyTag();
					doCancelCheckAll();
					handler.sendEmptyMessage(HANDLEID_CANCEL_TOTAL_PRICE);

				}
			}
		});
	}

	@Override
	protected void getHandle() {
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> resultMap = null;
			switch (msg.what) {
			/*******数据加载*******/
			case HANDLEID_GET_CART:
				// An empty response counts as a failed load: the empty-cart placeholder replaces
				// both the list and the bottom bar.
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					resultMap = JsonService.getListContentJson(msg.obj.toString());
					// The cart is rendered only on code 0; any other code leaves the screen
					// unchanged.
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						doGetResult(resultMap.get("list").toString());
					}
					
				} else {
					RelativeLayout rlContent = (RelativeLayout) getActivity().findViewById(R.id.cart_bottom);
					LinearLayout llNull = (LinearLayout) getActivity().findViewById(R.id.rl_null);
					llNull.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					rlContent.setVisibility(View.GONE);
					showToast("查看失败！");
				}
				break;
				/*******计算合计*******/
			case HANDLEID_GET_TOTAL_PRICE:
				tvTotalPrice.setText(f.format(getSelectedPrice()));
				break;
				/*******取消合计*******/
			case HANDLEID_CANCEL_TOTAL_PRICE:
				closeBuyTag();
				break;
				/*******设置合计*******/
			case HANDLEID_SET_TOTAL_PRICE:
				break;
				/*******修改数量*******/
			case HANDLEID_CHANGE_CART_NUM:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					resultMap = JsonService.getContentJson(msg.obj.toString());
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						// On success, the requested count in slot 2 becomes the stored quantity.
						numMap.put(cartNums[4], Long.parseLong(cartNums[2]));
					} else if(Integer.parseInt(resultMap.get("code").toString()) == 1){
						// For a stock-limit reply, the first parameter is the available stock. It
						// replaces the requested count in both cartNums and numMap, e.g. asking
						// for 10 with 6 in stock stores 6.
						if (resultMap.get("msg").toString().equals("INF_0024")) {
							JSONArray jsons;
							try {
								jsons = new JSONArray(resultMap.get("params").toString());
								showToast("您所填写的商品数量超过库存，当前库存为" + jsons.get(0).toString() + "台！");
								cartNums[2] = jsons.get(0).toString();
								numMap.put(cartNums[4], Long.parseLong(cartNums[2]));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showToast(MessageCode.getMessageCodeValue(getActivity(), resultMap,"数量修改失败"));
							// For other failures, the previous count from slot 3 is restored.
							numMap.put(cartNums[4], Long.parseLong(cartNums[3]));
						}
					}else{
						showToast(MessageCode.getMessageCodeValue(getActivity(), resultMap,"数量修改失败"));
						numMap.put(cartNums[4], Long.parseLong(cartNums[3]));
					}
					// The total uses the quantity just committed; a total of zero or less hides
					// the buy bar.
					totalPrice = getSelectedPrice();
					if(totalPrice<=0){
						closeBuyTag();
					}else{
						showBuyTag();
						tvTotalPrice.setText(f.format(totalPrice));
					}
					// The shown row takes supplier slot 0 and the quantity kept in numMap.
					doChangeListCartNum(cartNums[0],cartNums[4],numMap.get(cartNums[4])+"");
				} else {
					// An empty reply leaves numMap and the row at their earlier values.
					showToast("数量修改失败");
				}
				break;
			case HANDLEID_CART_DEL_BY_CARTID:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					resultMap = JsonService.getContentJson(msg.obj.toString());
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						showToast("删除成功");
						// After a successful delete, the cache is cleared and the whole cart
						// reloaded, which also resets delCartId and the maps.
						resutStr = null;
						list.clear();
						closeBuyTag();
						doLoadData();
					} else {
						showToast("删除失败");
					}

				} else {
					showToast("删除失败");
				}
			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_pay:
			// When this fragment comes back from checkout, onStart then re-renders from the cached
			// JSON instead of reloading.
			ISREFRESH = false;
			AppManage appManage = AppManage.getInstance();
			appManage.getCartItemList();
			// getSelectedCartItem cuts each group in list down to its checked rows; on return,
			// onStart rebuilds list by parsing the cached JSON again.
			appManage.setList(getSelectedCartItem());
			Intent intent = new Intent();
			// The displayed formatted text is passed on as the total, e.g. "25.00".
			intent.putExtra("totalPrice", this.tvTotalPrice.getText().toString());
			intent.putExtra("daofuNum", daofuNum);
			intent.setClass(getActivity(), CartSureOrdersActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_oppr:
			// If no row is checked there is nothing to delete, so no dialog is shown.
			if(StringUtils.isNullOrEmpty(this.getDelCartIds())){
				showToast("请选择要删除的产品！");
				return ;
			}
			BaseDialog aDialog = BaseDialog.getDialog(this.getActivity(), "提示",
					"确定删除吗?", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The delete request is sent only from the confirm button.
							doDelCartByIds();
						}
					});
			aDialog.show();
			break;

		default:
			break;
		}
	}

	/****
	 * 计算结算合计
	 * ****/
	private void doGetAllPrice() {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).getProductList().size(); j++) {
				CartProduct item = list.get(i).getProductList().get(j);
				try {
					this.priceMap.put(item.getCartDetailId(),
							Double.parseDouble(item.getPrice()));
					this.numMap.put(item.getCartDetailId(),
							Long.parseLong(item.getOrderNum()));
				} catch (Exception e) {
					this.priceMap.put(item.getCartDetailId(), 0.0);
					this.numMap.put(item.getCartDetailId(),
							Long.parseLong("1"));
				}
			}
		}

	}

	/**
	 * 购物车商品选择
	 */
	public CartListviewAdapter.DoGetProduct doProduct = new CartListviewAdapter.DoGetProduct() {

		@Override
		public void doChecked(String productId, boolean isChecked) {
			doCheckOrNotCheck(productId, isChecked);
		}

		@Override
		public void doSelected(String supplyId, String supplyAreaId,
				String cartDetailId, String oldNum, String nums,
				boolean isChecked, boolean isDoChange) {
			// A changed quantity sends a request, and the total waits for the reply; a plain
			// selection change recomputes the total at once.
			if (isDoChange) {
				cartNums[0] = supplyId ;
				cartNums[1] = supplyAreaId ;
				cartNums[2] = nums ;
				cartNums[3] = oldNum ;
				cartNums[4] = cartDetailId ;
				doChangeCartNum(supplyId, supplyAreaId, cartDetailId, nums
						+ "");
			} else {
				totalPrice = getSelectedPrice();
				if(totalPrice<=0){
					closeBuyTag();
				}else{
					showBuyTag();
					tvTotalPrice.setText(f.format(totalPrice));
				}
			}
		}
	};

	private void doCheckOrNotCheck(String productId, boolean isChecked) {
		// Any single toggle clears the select-all box, even one that checks the last unchecked
		// row.
		cbAll.setChecked(false);
		for (int i = 0; i < list.size(); i++) {
			CartItem item = list.get(i);
			for (int j = 0; j < item.getProductList().size(); j++) {
				CartProduct items = item.getProductList().get(j);
				if (items.getCartDetailId().equals(productId)) {
					// delCartId mirrors each row's checked flag and is read by getDelCartIds when
					// deleting.
					this.delCartId.put(items.getCartDetailId(), isChecked);
					items.setChecked(isChecked);
					item.getProductList().set(j, items);
					list.set(i, item);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 全部取消选择
	 */
	private void doCancelCheckAll() {
		for (int i = 0; i < list.size(); i++) {
			CartItem item = list.get(i);
			for (int j = 0; j < list.get(i).getProductList().size(); j++) {
				CartProduct items = item.getProductList().get(j);
				items.setChecked(false);
				// Unchecked ids stay in delCartId as false, so getDelCartIds skips them.
				this.delCartId.put(items.getCartDetailId(), false);
				list.get(i).getProductList().set(j, items);
				list.set(i, list.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 全部选择
	 */
	private void doCheckAll() {
		for (int i = 0; i < list.size(); i++) {
			CartItem item = list.get(i);
			for (int j = 0; j < list.get(i).getProductList().size(); j++) {
				CartProduct items = item.getProductList().get(j);
				items.setChecked(true);
				// Every row is marked for deletion as well as for checkout.
				this.delCartId.put(items.getCartDetailId(), true);
				list.get(i).getProductList().set(j, items);
				list.set(i, list.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取选择的产品的合计
	 */
	private double getSelectedPrice() {
		double totalPrice = 0;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).getProductList().size(); j++) {
				CartProduct pitem = list.get(i).getProductList().get(j);
				if (pitem.isChecked()) {
					// The sum of price times stored quantity over checked rows, e.g. 12.5 × 2 plus
					// 3 × 1 gives 28.0.
					totalPrice += this.priceMap.get(pitem.getCartDetailId())
							* this.numMap.get(pitem.getCartDetailId());
				}
			}
		}

		return totalPrice;
	}

	/**
	 * 购物车单个产品总数
	 */
	private long getCartItemToalNum(List<CartProduct> pitem, String mailPrice) {
		// Adds the quantities of rows whose unit price is at least mailPrice; a null list or an
		// empty mailPrice gives 0. For example, prices 50 and 20 with quantities 2 and 3 and
		// mailPrice "30" give 2.
		long num = 0;
		if (pitem != null) {
			for (int i = 0; i < pitem.size(); i++) {
				CartProduct item = pitem.get(i);
				if (numMap.get(item.getCartDetailId()) != null) {
					if (!StringUtils.isNullOrEmpty(mailPrice)) {
						double price_ = Double.parseDouble(mailPrice);
						if (priceMap.get(item.getCartDetailId()) >= price_) {
							num += this.numMap.get(item.getCartDetailId());
						}
					}
				}
			}
			return num;
		}
		return 0;
	}

	/***
	 * 更改本地数据
	 *****/
	private void doChangeListCartNum(String supplyId, String cartDetailId,
			String num) {
		// Finds the row by supply id and then by detail id, and writes the new count so the
		// adapter shows it; the break ends the search within that group.
		for (int i = 0; i < list.size(); i++) {
			CartItem item = list.get(i);
			if (item.getSupplyId().equals(supplyId)) {
				for (int j = 0; j < list.get(i).getProductList().size(); j++) {
					CartProduct pitem = list.get(i).getProductList().get(j);

					if (pitem.getCartDetailId().equals(cartDetailId)) {
						pitem.setOrderNum(num);
						list.get(i).getProductList().set(j, pitem);
						list.set(i, item);
						break;
					}
				}

			}
		}
		adapter.notifyDataSetChanged();
	}

	/****
	 * 获取选择的产品
	 ***/
	private List<CartItem> getSelectedCartItem() {
		List<CartItem> cartItem = new ArrayList<CartItem>();
		List<CartItem> cartItem2 = new ArrayList<CartItem>();
		// Reset on every call, so repeated checkouts do not keep adding to the count.
		daofuNum = 0;
		ArrayList<String> liststr = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			CartItem items = list.get(i);
			List<CartProduct> plist = new ArrayList<CartProduct>();
			for (int j = 0; j < items.getProductList().size(); j++) {
				CartProduct pitem = items.getProductList().get(j);
				if (pitem.isChecked()) {
					// Each shop is counted once: two selected groups from the same shop, both with
					// fee rule "1", add only 1.
					if(items.getFeeRule().equals("1")){
						if (!liststr.contains(items.getShopId())) {
							daofuNum = daofuNum + 1;
							liststr.add(items.getShopId());
						}
					}
					// The row carries the quantity from numMap, which may differ from the parsed
					// order number after an edit.
					pitem.setOrderNum(""
							+ numMap.get(pitem.getCartDetailId()));
					plist.add(pitem);
				}
			}
			items.setProductList(plist);
			cartItem.add(items);
		}
		// Groups with no checked row are dropped from the result.
		for (int i = 0; i < cartItem.size(); i++) {
			CartItem item = cartItem.get(i);
			if (item.getProductList().size() == 0) {

			} else {
				cartItem2.add(item);
			}
		}
		return cartItem2;
	}

	/**
	 * Checked flag per cart detail id; entries set to false stay in the map.
	 */
	private Map<String, Boolean> delCartId = new HashMap<String, Boolean>();

	private String getDelCartIds() {
		StringBuffer sb = new StringBuffer();
		if (this.delCartId != null) {
			Set<String> keys = this.delCartId.keySet();
			Object[] keyArray = keys.toArray();
			int len = keyArray.length;
			for (int i = 0; i < len; i++) {
				// Only ids whose flag is true go into the comma-joined string.
				if (this.delCartId.get(keyArray[i])) {
					if (i == keyArray.length - 1) {
						sb.append(keyArray[i]);
					} else {
						sb.append(keyArray[i] + ",");
					}

				}
			}
			return StringUtils.getsubstringLastWord(sb.toString());
		}
		return "";
	}

	/**********处理结果***************/
	private void doGetResult(String value){
		// When a cached copy exists it is used instead of value, which lets onStart re-render a
		// previous load by passing resutStr back.
		if (StringUtils.isNullOrEmpty(resutStr)) {
			resutStr = value;
		}
		List<CartItem> newList = new ArrayList<CartItem>();
		newList = JsonService.getCartList(resutStr);
		list.clear();
		list.addAll(newList);
		// Prices and quantities are rebuilt from the newly parsed rows, so earlier edits are
		// replaced by the parsed values.
		doGetAllPrice();
		RelativeLayout rlContent = (RelativeLayout) getActivity().findViewById(R.id.cart_bottom);
		LinearLayout llNull = (LinearLayout) getActivity().findViewById(R.id.rl_null);
		llNull.setVisibility(View.GONE);
		// A new adapter is created on each render and bound to the refilled list.
		adapter = new CartListviewAdapter(getActivity(), list, doProduct);
		listview.setAdapter(adapter);
		if(newList.size() == 0){
			llNull.setVisibility(View.VISIBLE);
			rlContent.setVisibility(View.GONE);
		} else {
			llNull.setVisibility(View.GONE);
			rlContent.setVisibility(View.VISIBLE);
		}
		// Every render starts with all rows checked and their total shown.
		showBuyTag();
		doCheckAll();
		cbAll.setChecked(true);
		tvTotalPrice.setText(f.format(getSelectedPrice()));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ISFRIST =false;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// The flag is cleared first so the switch runs once. The account fragment (tag
		// HOME_FRAGMENT3) takes over frame_content, HOME_FRAGMENT4 is removed, and a broadcast
		// with position 3 is sent to switch the tab.
		if(mApplication.ISBACKTOACCOUNT){
			mApplication.ISBACKTOACCOUNT = false;
			FragmentManager fManager = this.getActivity().getSupportFragmentManager();	
			FragmentTransaction mTransaction = fManager.beginTransaction();
			Fragment homeFragment4 = fManager.findFragmentByTag("HOME_FRAGMENT4");
			if (homeFragment4 != null) {
				mTransaction.remove(homeFragment4);
			}
			Fragment homeFragment3 = fManager.findFragmentByTag("HOME_FRAGMENT3");
			if (homeFragment3 != null) {
				mTransaction.replace(R.id.frame_content, homeFragment3);
			} else {
				Fragment accountFragment = new AccountFragment();
				mTransaction.replace(R.id.frame_content, accountFragment, "HOME_FRAGMENT3");
			}
			mTransaction.addToBackStack("HOME_FRAGMENT3");
			Intent intent = new Intent("MainFragmentBroadCast");
			intent.putExtra("position", 3);
			this.getActivity().sendBroadcast(intent);
			mTransaction.commit();
		}else{
			// A full reload happens when the application asks for one, or when this fragment's own
			// flag is still set after the first start.
			if(mApplication.ISREFRESH||(ISREFRESH&&!ISFRIST)){
				ISFRIST = false;
				mApplication.ISREFRESH = false;
				ISREFRESH = true;
				closeBuyTag();
				resutStr = null;
				list.clear();
				doLoadData();
			}else if(!ISFRIST){
				// Otherwise, after the first start, the cached JSON is rendered again, which also
				// checks every row again.
				doGetResult(resutStr);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
