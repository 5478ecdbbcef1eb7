/*
 * Shows the order confirmation screen for the cart: it takes the cart groups, one per supplier,
 * from the AppManage singleton, keeps unit prices and quantities in two maps keyed by cart detail
 * id, and shows a total that adds each supplier's freight rule. Each server request goes through
 * putAsynTask, and its reply returns to the one handler, which branches on the message id.
 * Quantity edits from the list adapter arrive through doProduct, go to the server, and on reply
 * update numMap, the total and the list. Choosing another address fetches new freight rules.
 * Submitting needs an address and builds the order from the current maps.
 */
package cn.elmerex.activity.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.SelectAddress;
import cn.elmerex.adapter.CartSureOrdersFatherListviewAdapter;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Address;
import cn.elmerex.entity.CartItem;
import cn.elmerex.entity.CartProduct;
import cn.elmerex.entity.CartSubmit;
import cn.elmerex.entity.CartSubmitProduct;
import cn.elmerex.entity.MailRule;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.BaseDialog;
import cn.elmerex.view.ScrollListview;

import com.alibaba.fastjson.JSON;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 *
 */
@SuppressLint("HandlerLeak")
public class CartSureOrdersActivity extends BaseActivity implements View.OnClickListener{
	
	private ScrollListview listView;
	private Button btnSubmit;
	private TextView tvName,tvPhone,tvArea,tvAddr,tvAddrDefault,tv_total_price;
	private RelativeLayout rela_address;
	private Address address;
	private CartSureOrdersFatherListviewAdapter adapter;
	
	/**
	 * Cart groups, one CartItem per supplier, each with its product list; doChangeListCartNum and
	 * doUpdateMailRule edit these entries in place and then notify the adapter.
	 */
	private List<CartItem> list=new ArrayList<CartItem>();
	
	/**
	 * Each request passes one of these ids to putAsynTask, and the handler switches on it to route
	 * the reply.
	 */
	private final int HANDLEID_GET_ADDRESS_DETAIL=3;
	private final int HANDLEID_DO_SUBMIT=2;
	private final int HANDLEID_CHANGE_CART_NUM=5;
	private final int HANDLEID_GETMAILRULE_BYADDID=6;
	private Context context;
	/**
	 * Id of the chosen consignee address; it stays empty until the default-address reply or
	 * SelectAddress supplies one, and doCheck blocks submit while it is empty.
	 */
	private String addrId="";
	private MyApplication mApplication;
	/**
	 * Unit price and ordered quantity per cart detail id, filled by doGetAllPrice; totals and the
	 * submit payload read quantities from numMap rather than from the CartProduct strings.
	 */
	private Map<String, Double> priceMap=new HashMap<String, Double>();
	private Map<String, Long> numMap=new HashMap<String, Long>();
	/**
	 * Holds the cart list under the key "result", so dataInit fetches it from AppManage only once
	 * and onRestart can reload it from here.
	 */
	private HashMap<String, List<CartItem>> resultMsp=new HashMap<String, List<CartItem>>();
	/**
	 * Always two decimals, e.g. 12.5 formats as "12.50".
	 */
	DecimalFormat priceFormat = new DecimalFormat("#0.00");
	
	/*当前修改的购物车项*/
	private String[] cartNums=new String[5];
	private int daofuMail=0;//买家到付订单数量
	private String suppyId="";//所有卖家主键
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_cart_sure_orders);
	context=this;
	mApplication=((MyApplication) getApplication());
	viewInit();
	// Must follow viewInit, since it writes the total text and sets the list adapter.
	dataInit();
	setListener();
}
	@Override
	protected void viewInit() {
		RelativeLayout rlTop=(RelativeLayout) findViewById(R.id.layout);
		((Button) findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
		((TextView) rlTop.findViewById(R.id.tv_top)).setText("确认订单");	
		listView=(ScrollListview) findViewById(R.id.lv_listview);
		btnSubmit=(Button) findViewById(R.id.btn_submit);
		tvArea=(TextView) findViewById(R.id.tv_area);
		tvName=(TextView) findViewById(R.id.tv_issuesaleraddr);
		tvPhone=(TextView) findViewById(R.id.tv_issuesalerphone);
		tvArea=(TextView) findViewById(R.id.tv_arer);
		tvAddr=(TextView) findViewById(R.id.tv_issuesalerdetailaddr);
		tvAddrDefault=(TextView) findViewById(R.id.tv_issuesalername);
		rela_address=(RelativeLayout) findViewById(R.id.rela_issuezonesaleraddr);
		tv_total_price=(TextView) findViewById(R.id.tv_total_price);
		Button btnSubmit=(Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void dataInit() {
		// Asynchronous; addrId is filled later by the handler, not by the time the next lines run.
		doGetDefaultAddr();
		/*获取所有商品*/
		AppManage appManage=AppManage.getInstance();
		if (resultMsp.isEmpty()) {
			resultMsp.put("result", appManage.getCartItemList());
			list=resultMsp.get("result");
		}
		// The maps must be filled before getSelectedPrice reads them just below.
		doGetAllPrice();
		// Number of pay-on-delivery orders passed in by the caller under "daofuNum"; a non-zero
		// value makes submit ask for confirmation first.
		daofuMail=getIntent().getExtras().getInt("daofuNum");
		tv_total_price.setText("￥"+priceFormat.format(getSelectedPrice()));
		adapter=new CartSureOrdersFatherListviewAdapter(context,list,doProduct);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 
	 * 获取默认收货地址
	 */
	private void doGetDefaultAddr(){
		String url=SYS_URL+"account/getDefaultAddress.html";
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, " ", params, url, HANDLEID_GET_ADDRESS_DETAIL, handler);
	}
	
	/**
	 * 
	 * 提交订单
	 */
	private void doSubmit(){
		String url=SYS_URL+"cart/creatOrderFromCart.html";
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("payWay", "01");
		params.put("consigneeId", addrId);
		// One CartSubmit per supplier, built from the current numMap quantities.
		params.put("dataList", doGetCartSubmit());
		putAsynTask(1, "正在提交...", params, url, HANDLEID_DO_SUBMIT, handler);
	}
	
	/**
	 * 获取邮费
	 */
	private void doGetMailRule(String supplyId,String addId){
		String url=SYS_URL+"cart/changeAddr.html";
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		// The reply is routed to HANDLEID_GETMAILRULE_BYADDID, which replaces the suppliers' fee
		// rules and recomputes the total.
		params.put("consigneeId", addId);
		params.put("suplyId", supplyId);
		putAsynTask(0, " ", params, url, HANDLEID_GETMAILRULE_BYADDID, handler);
	}
	
	/**
	 * 
	 * 修改购物车数量
	 */
	private void doChangeCartNum(String supplyId,String supplyAreaId,String cartDetailId,String num){
		String url=SYS_URL+"cart/changeCartNum.html";
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("supplyId", supplyId);
		params.put("supplyAreaId", supplyAreaId);
		params.put("cartDetailId", cartDetailId);
		params.put("num", num);
		// The reply is matched to this edit through cartNums, which doSelected fills just before
		// calling here.
		putAsynTask(1, " ", params, url, HANDLEID_CHANGE_CART_NUM, handler);
	}
	
	/**
	 * 
	 * 提交订单数据
	 * @return
	 */
	private List<CartSubmit> doGetCartSubmit(){
		// Builds one CartSubmit per supplier group in list order, with one CartSubmitProduct per
		// cart line.
		List<CartSubmit> lists=new ArrayList<CartSubmit>();
		for (int i = 0; i < list.size(); i++) {
			CartSubmit item=new CartSubmit();
			CartItem cItem=list.get(i);
			item.setSupplyId(cItem.getSupplyId());
			// Freight is sent as "0", and the group's fee rule goes along, with "2" when the group
			// has none.
			item.setChargeFee("0");
			item.setFeeRule(cItem.getFeeRule()==null?"2":cItem.getFeeRule());
			List<CartSubmitProduct> plist=new ArrayList<CartSubmitProduct>();
			for (int j = 0; j < cItem.getProductList().size(); j++) {
				CartProduct pitem=cItem.getProductList().get(j);
				CartSubmitProduct sitem=new CartSubmitProduct();
				sitem.setProductId(pitem.getProductId());
				// The quantity comes from numMap, so a quantity the server accepted or capped at
				// stock is what gets ordered.
				sitem.setProductNum(String.valueOf(numMap.get(pitem.getCartDetailId())));
				sitem.setSupplyAreaId(pitem.getSupplyAreaId());
				sitem.setActiveId(pitem.getActiveId());
				sitem.setActiveType(pitem.getActiveType());
				sitem.setCartDetailId(pitem.getCartDetailId());
				plist.add(sitem);
			}
			item.setProductList(plist);
			lists.add(item);
		}
		return lists;
	}
	
	/**
	 * 
	 * 	校验数据
	 */
	private boolean doCheck(){
		boolean flag=true;
		// Only the address is checked; an empty addrId shows a toast and returns false.
		if (StringUtils.isNullOrEmpty(addrId)) {
			showToast("请设置收货地址！");
			flag=false;
		}
		return flag;
	}
	
	/**
	 * 
	 * 获取所有选中的价格
	 */
	private double getSelectedPrice(){
			// Total is the sum over supplier groups of that group's freight plus price × quantity
			// for each of its products.
			double totalPrice=0;
			for (int i = 0; i < list.size(); i++) {
				CartItem item=list.get(i);
				// Starts as four nulls, so an empty rule or rule "1" or "2" falls to the else
				// branch below, where parsing null throws and the freight stays 0.
				String[] rules=new String[4];
				if (StringUtils.isNullOrEmpty(item.getFeeRule())||item.getFeeRule().equals("2")||item.getFeeRule().equals("1")) {
				}else {
					try {
						// Any other fee rule is split on commas; its first part selects the rule
						// kind.
						rules=item.getFeeRule().split(",");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				double mailPrice=0d;
				try {
					// Rule "4,fee" adds its fee once for this supplier. Otherwise a missing part,
					// or a non-numeric count or fee, lands in the empty catch and leaves the
					// freight at 0. For rule "x,3,10,100" with two qualifying items, 2 < 3, so
					// 10 is added once for this supplier.
					if ("4".equals(rules[0])) {
						mailPrice=Double.parseDouble(rules[1]);
					} else {
						long totalNum=getCartItemToalNum(list.get(i).getProductList(), rules[3]);
						long mailNum=Long.parseLong(rules[1]);
						if (totalNum<mailNum) {
							mailPrice=Double.parseDouble(rules[2]);
						}
					}
				} catch (Exception e) {
				}
				totalPrice+=mailPrice;
				for (int j = 0; j < list.get(i).getProductList().size(); j++) {
					CartProduct pitem=list.get(i).getProductList().get(j);
					// E.g. a unit price of 12.5 with quantity 2 adds 25.0 on top of the group's
					// freight.
					totalPrice+=priceMap.get(pitem.getCartDetailId())*numMap.get(pitem.getCartDetailId());
				}
			}
			return totalPrice;
	}
	
	/**
	 * 获取单个购物车数量
	 * @param pitem
	 * @param mailPrice
	 * @return
	 */
	private long getCartItemToalNum(List<CartProduct> pitem,String mailPrice){
		// Adds up the quantities of products whose unit price is at least the given threshold; for
		// threshold "100", lines priced 120 ×2 and 50 ×3 give 2. Products without a numMap entry
		// are skipped.
		long num=0;
		// A null product list counts as zero items.
		if (pitem==null) {
			return 0l;
		}
		for (int i = 0; i < pitem.size(); i++) {
			CartProduct item=pitem.get(i);
			if (numMap.get(item.getCartDetailId())==null||StringUtils.isNullOrEmpty(mailPrice)) {
			}else {
				double price_=Double.parseDouble(mailPrice);
				if (priceMap.get(item.getCartDetailId())>=price_) {
					num+=numMap.get(item.getCartDetailId());
				}
			}
		}
		return num;
	}
	
	/**
	 * 
	 * 设置默认地址
	 * @param address
	 */
	private void setAddressDefault(Address address){
		tvName.setText(address.getName());
		tvPhone.setText(address.getPhone());
		// Joins the province, city and district names with no separator.
		tvArea.setText(""+address.getProvinceName()+address.getCityName()+address.getDistrictName());
		tvAddr.setText(address.getAddress());
	}
	
	@Override
	protected void setListener() {
		btnSubmit.setOnClickListener(this);
		// Tapping the address block opens SelectAddress; see onClick.
		rela_address.setOnClickListener(this);
	}

	@Override
	protected void getHandle() {
	}
	
	/**
	 * 获取所有商品价格、数量
	 */
	private void doGetAllPrice(){
		// Needs list to be set already; it fills priceMap, numMap and suppyId from it.
		for (int i = 0; i < list.size(); i++) {
			// Collects every supplier id in list order, comma-separated. After getsubstringLastWord, the
			// result is the supplier parameter for the freight lookup when the address changes.
			suppyId+=list.get(i).getSupplyId()+",";
			for (int j = 0; j < list.get(i).getProductList().size(); j++) {
				CartProduct item=list.get(i).getProductList().get(j);
				try {
					priceMap.put(item.getCartDetailId(), Double.parseDouble(item.getPrice()));
					numMap.put(item.getCartDetailId(), Long.parseLong(item.getOrderNum()));
				} catch (Exception e) {
					// A price that fails to parse is stored as 0.0, so that line adds nothing to
					// the total.
					priceMap.put(item.getCartDetailId(), 0.0);
					numMap.put(item.getCartDetailId(), Long.parseLong(item.getOrderNum()));
				}
			}
		}
		suppyId=StringUtils.getsubstringLastWord(suppyId);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 104 is the request code onClick uses for SelectAddress; the result code is not checked,
		// only that data came back.
		if (requestCode == 104 && data != null) {
			Bundle bundle = data.getExtras();
			// Clears the "set default address" prompt shown when no default existed.
			tvAddrDefault.setText("");
			String oldAddrIdString=addrId;
			addrId=bundle.getString("addrId");
			tvName.setText(bundle.getString("name"));
			tvPhone.setText(bundle.getString("phone"));
			tvArea.setText(bundle.getString("detail"));
			tvAddr.setText(bundle.getString("address"));
			// Freight rules are fetched again only when the address id actually changed.
			if (!oldAddrIdString.equals(addrId)) {
				doGetMailRule(suppyId, addrId);
			}
		}
	}
	 private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLEID_DO_SUBMIT: {
				Map<String, Object> resultMap=JsonService.getContentJson(msg.obj.toString());
				// Code 0 means the orders were created; any other code shows the server's message
				// or a generic failure toast.
				if (Integer.parseInt(resultMap.get("code").toString())==0) {
					try {
						showToast("提交成功");
						JSONObject json=new JSONObject(resultMap.get("data").toString());
						Intent intent=new Intent();
						intent.putExtra("creatTime", json.getString("creatTime"));
						// "dateList" holds the created order codes; they are joined with commas
						// and passed through getsubstringLastWord, then handed to the success
						// screen as "orderCode".
						JSONArray jsonArray=json.getJSONArray("dateList");
						StringBuffer sb=new StringBuffer();
						for (int i = 0; i < jsonArray.length(); i++) {
						sb.append(jsonArray.getString(i)+",");
						}
						intent.putExtra("orderCode", StringUtils.getsubstringLastWord(sb.toString().trim()));
						intent.setClass(CartSureOrdersActivity.this, CartSureOrdersSuccessActivity.class);
						startActivity(intent);
						// Sets the shared refresh flag on the application before closing this
						// screen.
						mApplication.ISREFRESH=true;
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					showToast(MessageCode.getMessageCodeValue(context, resultMap, "提交失败"));
				}
				break;
			}
			case HANDLEID_GET_ADDRESS_DETAIL:
				// An empty reply, a non-zero code, a result that is not an Address or an empty
				// addrId each show the prompt instead; only a reply with a non-empty addrId fills
				// addrId and the address fields.
				if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
					Map<String, Object> resultMap=JsonService.getContentJson(msg.obj.toString());
					if (Integer.parseInt(resultMap.get("code").toString())==0) {
						address=JSON.parseObject(resultMap.get("data").toString(), Address.class);
						if (address instanceof Address) {
							if (StringUtils.isNullOrEmpty(address.getAddrId())) {
								addrId="";
								tvAddrDefault.setText("请设置默认收货地址");
							}else {
								setAddressDefault(address);
								addrId=address.getAddrId();
							}
						}else {
							tvAddrDefault.setText("请设置默认收货地址");
						}
					}else {
						tvAddrDefault.setText("请设置默认收货地址");
					}
				}else {
					tvAddrDefault.setText("请设置默认收货地址");
				} 
				break;
			case HANDLEID_CHANGE_CART_NUM:
				if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
					Map<String, Object> resultMap=JsonService.getContentJson(msg.obj.toString());
					if (Integer.parseInt(resultMap.get("code").toString())==0) {
						// Code 0: the server accepted the new quantity, so numMap takes
						// cartNums[2].
						numMap.put(cartNums[4], Long.parseLong(cartNums[2]));
						mApplication.ISREFRESH=true;
					}else if (Integer.parseInt(resultMap.get("code").toString())==1) {
						// INF_0024 reports that stock was exceeded, and its first param becomes
						// the quantity; e.g. asking for 5 with stock 3 sets numMap to 3, and the
						// row then shows 3.
						if (resultMap.get("msg").toString().equals("INF_0024")) {
							try {
								JSONArray jsons=new JSONArray(resultMap.get("params").toString());
								showToast("您所填写的商品数量超过库存，当前库存为"+jsons.get(0).toString()+"台！");
								cartNums[2]=jsons.get(0).toString();
								numMap.put(cartNums[4], Long.parseLong(cartNums[2]));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							showToast(MessageCode.getMessageCodeValue(context, resultMap, "数量修改失败"));
							// Any other code-1 reply restores the old quantity from cartNums[3].
							numMap.put(cartNums[4], Long.parseLong(cartNums[3]));
						}
						mApplication.ISREFRESH=true;
					}
					// Runs for every non-empty reply, including codes other than 0 and 1, where
					// numMap keeps its value; the list row is then set to whatever numMap holds.
					double totalPrices=getSelectedPrice();
					tv_total_price.setText(priceFormat.format(totalPrices));
					doChangeListCartNum(cartNums[0], cartNums[4], numMap.get(cartNums[4])+"");
				}else {
					showToast("数量修改失败");
				}
				break;
			case HANDLEID_GETMAILRULE_BYADDID:
				if(!(StringUtils.isNullOrEmpty(msg.obj.toString()))){
					// Uses the list variant of the JSON helper, since the reply's "list" entry is
					// parsed into MailRule objects.
					Map<String, Object> resultMap=JsonService.getListContentJson(msg.obj.toString());
					if (Integer.parseInt(resultMap.get("code").toString())==0) {
						// An empty list leaves the current fee rules and total unchanged.
						if((StringUtils.isNullOrEmpty(resultMap.get("list").toString()))){
							
						}else {
							List<MailRule> mailList=JSON.parseArray(resultMap.get("list").toString(), MailRule.class);
							doUpdateMailRule(mailList);
							double totalPrice=getSelectedPrice();
							tv_total_price.setText(priceFormat.format(totalPrice));
						}
					}else {
						showToast(MessageCode.getMessageCodeValue(context, resultMap, "获取卖家运费规则失败"));
					}
				}

				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_issuezonesaleraddr:
			Intent intent = new Intent();
			intent.setClass(this, SelectAddress.class);
			startActivityForResult(intent, 104);
			break;
		case R.id.btn_submit:
			// With no address set, a tap only shows the toast from doCheck.
			if (doCheck()) {
				doGetCartSubmit();
				// Pay-on-delivery orders need confirmation: only the second dialog button submits,
				// and the first only dismisses.
				if (daofuMail != 0) {
					BaseDialog aDialog = BaseDialog.getDialog(
							context, "提示", "您提交的订单中包含" + daofuMail
									+ "个买家到付订单，需要您在收到货后支付运费，请确认。", "取消", new DialogInterface.OnClickListener(){
public void onClick(android.content.DialogInterface dialog, int which) {
	dialog.dismiss();
}},"确定",new DialogInterface.OnClickListener() {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		doSubmit();
	}
});
					aDialog.show();
				}else {
					doSubmit();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Callback given to the adapter. It stores the edit in cartNums as supply id, product id, new
	 * num, old num and cart detail id, so the HANDLEID_CHANGE_CART_NUM reply can apply it or roll
	 * it back. Only one edit is held at a time, and a newer call overwrites it.
	 */
	public CartSureOrdersFatherListviewAdapter.DoGetProduct doProduct=new CartSureOrdersFatherListviewAdapter.DoGetProduct() {
		
		@Override
		public void doSelected(String supplyId, String productId, String cartDetailId,
				String oldNum,String num) {
			cartNums[0]=supplyId;
			cartNums[1]=productId;
			cartNums[2]=num;
			cartNums[3]=oldNum;
			cartNums[4]=cartDetailId;
			doChangeCartNum(supplyId, productId, cartDetailId, num);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls destroy on the AppManage singleton that supplied the cart list.
		AppManage.getInstance().destroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the list is empty on return, it is reloaded from resultMsp and the maps are
		// rebuilt; the total comes from the "totalPrice" intent extra instead of being computed
		// again.
		if (list.size()==0) {
			list=resultMsp.get("result");
			doGetAllPrice();
			Bundle bundle=getIntent().getExtras();
			tv_total_price.setText("￥"+ bundle.getString("totalPrice"));
			adapter=new CartSureOrdersFatherListviewAdapter(context,list,doProduct);
			listView.setAdapter(adapter);
		}
	}
	/**
	 * 
	 * 修改总的商品数量
	 * @param supplyId
	 * @param cartDetailId
	 * @param num
	 */
	private void doChangeListCartNum(String supplyId,String cartDetailId,String num){
		// Finds the supplier group, then the product with the matching cart detail id, and writes
		// the new quantity string into it; the inner loop stops at the first match.
		for (int i = 0; i < list.size(); i++) {
			CartItem item=list.get(i);
			if (item.getSupplyId().equals(supplyId)) {
				for (int j = 0; j < list.get(i).getProductList().size(); j++) {
					CartProduct pitem=list.get(i).getProductList().get(j);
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
	
	/**
	 * 
	 * 更改商品运费规则
	 * @param mailList
	 */
	private void doUpdateMailRule(List<MailRule> mailList){
			// One flag per cart group, so each supplier takes only the first matching rule in
			// mailList; e.g. rules [A:r1, A:r2] leave group A with r1.
			int[] mailPosition=new int[list.size()];
			if (mailList==null) {
			}else {
				for (int i = 0; i < mailList.size(); i++) {
					MailRule item=mailList.get(i);
					for (int j = 0; j < list.size(); j++) {
						if (mailPosition[j]==0) {
							if (item.getSupplyId().equals(list.get(j).getSupplyId())) {
								mailPosition[j]=1;
								list.get(j).setFeeRule(item.getFeeRule());
								list.set(j, list.get(j));
							}
						}
					}
				}
			}
			// The caller computes the total again after this returns, reading the new fee rules.
			adapter.notifyDataSetChanged();
	}
	
}
