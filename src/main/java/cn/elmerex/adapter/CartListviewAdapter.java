/*
 * Shows a shopping cart grouped by supplier: each outer row is a CartItem with supplier name,
 * credit level icons, summed quantity and price, and an inner ListView whose ChildAdapter draws
 * each CartProduct. getView first runs getSonTotalNumAndPrice, which fills the shared maps keyed
 * by row position and by a "row + product index" string. ChildAdapter and MyOnClickListener then
 * read and update those maps when the minus and plus buttons change a quantity. Quantity edits,
 * checkbox clicks and dialog confirmations are reported to the caller through DoGetProduct.
 */
package cn.elmerex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elmerex.R;
import cn.elmerex.activity.ProductDetailActivity;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.CartItem;
import cn.elmerex.entity.CartProduct;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.view.CartNumDialog;
import cn.elmerex.view.GetLevelIcon;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class CartListviewAdapter extends MyBaseAdapter {
	// 用来保存每一款商品的数量一共有多少
	private HashMap<Integer,Integer> totalNum = new HashMap<Integer,Integer>();
	/**
	 * Unit price of each product, keyed by the outer row position followed by the product index as
	 * a string, e.g. row 2 product 0 gives key "20".
	 */
	private HashMap<String,Double> price = new HashMap<String,Double>();
	/**
	 * Summed price of each supplier row, keyed by row position; MyOnClickListener adjusts it in
	 * place after each plus or minus.
	 */
	private HashMap<Integer,Double> totalPrice = new HashMap<Integer,Double>();
	/**
	 * Running amount changed by doCheckValue, raised or lowered each time a child row is bound.
	 */
	private double allPrice = 0;
	/**
	 * Two-decimal format, e.g. 12.5 becomes "12.50"; also used to round stored row totals.
	 */
	DecimalFormat f = new DecimalFormat("#0.00");
	
	/**
	 * Created on the first child bind and then shared by every inner adapter.
	 */
	private MyBitMapUtils bUtils = null;
	
	
	/**
	 * doProduct receives every quantity and check-state change; it is kept in the public field
	 * declared further down.
	 */
	public CartListviewAdapter(Context context, List<? extends BaseEntity> datas,DoGetProduct doProduct) {
		super(context, datas);
		this.doProduct = doProduct;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CartItem item = (CartItem) this.getItem(position);
		ViewHold vh = null;
		// View-holder pattern: inflate and look up views only when no recycled view is supplied.
		if (convertView == null) {
			vh = new ViewHold();
			convertView = mInflater.inflate(R.layout.view_item_cart2, null);
			vh.lvContent = (ListView) convertView.findViewById(R.id.lv_content);
			vh.tvProvider = (TextView) convertView.findViewById(R.id.tv_provider);
			vh.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
			vh.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
			vh.llContent = (LinearLayout) convertView.findViewById(R.id.ll_level_icon);
			convertView.setTag(vh);
		}else{
			vh = (ViewHold) convertView.getTag();
		}
		try {
			// Recycled rows still hold the previous row's icons, so they are cleared before this
			// row's level icons are added; if that throws, the icons are requested once more
			// without clearing.
			vh.llContent.removeAllViews();
			GetLevelIcon.getLevelIcon(mContext, vh.llContent, item.getCreditLever(),false);
		} catch (Exception e) {
			GetLevelIcon.getLevelIcon(mContext, vh.llContent, item.getCreditLever(),false);
		}
		
		
		// Must run before the two setText calls below, since they read this position's entries
		// from the maps it fills.
		getSonTotalNumAndPrice(position, item);
		vh.tvProvider.setText(item.getSupplyName());
		vh.tvTotalNum.setText(totalNum.get(position)+"");
		vh.tvTotalPrice.setText(f.format(totalPrice.get(position)));
		// A new child adapter is built on every bind, carrying this row's position and holder so
		// its buttons can update this row's total views.
		ChildAdapter adapter = new ChildAdapter(mContext, item.getProductList(),position,vh,item.getSupplyId());
		vh.lvContent.setAdapter(adapter);
		// The inner list sits inside another list, so it is given a fixed height large enough to
		// show all its rows.
		setListviewHeight(vh.lvContent);
		return convertView;
	}
	
	
	/**
	 * position is the key into price and num is parsed as a long. Example: unit price 3.5 and num
	 * "2" add 7.0 when checked; when unchecked 7.0 is subtracted, and a result of zero or below
	 * becomes 0.
	 */
	private void doCheckValue(boolean isChecked,String position,String num){
		long item_num = Long.parseLong(num);
		double item_price = price.get(position);
		if (isChecked){
			double result = item_num * item_price;
			allPrice = allPrice + result;
		}else{
			double result = item_num * item_price;
			allPrice = (allPrice - result)>0?(allPrice - result):0;
		}
		
	}
	
	/**
	 * Sums quantity and quantity × price over the row's products while caching each unit price.
	 * Example: "2.00"×3 and "5.50"×1 give num 4 and prices 11.5. A product whose price or quantity
	 * fails to parse adds nothing; if only the quantity fails, its price is still cached. A null
	 * item leaves the maps unchanged.
	 */
	private void getSonTotalNumAndPrice(int position,CartItem item){
		double prices = 0;
		int num = 0;
		if (item != null){
			for (int i=0;i<item.getProductList().size();i++){
				CartProduct pitem = item.getProductList().get(i);
				try {
					double price_ = Double.parseDouble(pitem.getPrice());
					price.put(position+""+i, price_);
					int num_ = Integer.parseInt(pitem.getOrderNum());
					prices += (num_ * price_);
					num += num_;
				} catch (Exception e) {
				}
			}
			totalPrice.put(position, prices);
			totalNum.put(position, num);
		}
	}
	
	
	/**
	 * location is the outer row position used to build price keys; vh is the outer row's holder
	 * whose total views the buttons update.
	 */
	private class ChildAdapter extends MyBaseAdapter {
		private int location = 0;
		private ViewHold vh;
		private String providerId;
		public ChildAdapter(Context context, List<? extends BaseEntity> datas) {
			super(context, datas);
		}
		public ChildAdapter(Context context, List<? extends BaseEntity> datas,int position,ViewHold vh,String providerId){
			super(context, datas);
			this.location = position;
			this.vh = vh;
			this.providerId = providerId;
		}


		@Override
		public View getView(final int position, View convertViews, ViewGroup parent) {
			if (bUtils == null){
				bUtils = new MyBitMapUtils();
			}
			
			
			CartProduct item = (CartProduct) getItem(position);
			ViewHoldItem vhItem = null;
			if (convertViews == null) {
				vhItem = new ViewHoldItem();
				convertViews = mInflater.inflate(R.layout.view_item_cart_son, null);
				
				convertViews.setTag(vhItem);
				vhItem.ivLogo = (ImageView) convertViews.findViewById(R.id.iv_logo);
				vhItem.cbIsChecked = (CheckBox) convertViews.findViewById(R.id.cb_ischeck);
				vhItem.tvPrice = (TextView) convertViews.findViewById(R.id.tv_price);
				vhItem.tvTitle = (TextView) convertViews.findViewById(R.id.tv_title);
				vhItem.tvGift = (TextView) convertViews.findViewById(R.id.tv_gift);
				vhItem.tvAfterSales = (TextView) convertViews.findViewById(R.id.tv_after);
				vhItem.btnMinus = (Button) convertViews.findViewById(R.id.btn_minus);
				vhItem.btnPlus = (Button) convertViews.findViewById(R.id.btn_plus);
				vhItem.etNum = (EditText) convertViews.findViewById(R.id.et_num);
			}else{
				vhItem = (ViewHoldItem) convertViews.getTag();
			}
			
			bUtils.loadImage(mContext, vhItem.ivLogo, item.getProductPicPath(), true, false, true);
			// Tapping the picture opens the product detail screen with the product id and supply
			// area id, rereading the item by position at click time.
			vhItem.ivLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CartProduct item = (CartProduct) getItem(position);
					Intent intent = new Intent();
					intent.putExtra("productId",item.getProductId() );
					intent.putExtra("supplyAreaId", item.getSupplyAreaId());
					intent.setClass(mContext, ProductDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
			
			vhItem.cbIsChecked.setChecked(item.isChecked());
			vhItem.tvTitle.setText(item.getProductName());
			vhItem.tvPrice.setText("￥"+item.getPrice());
			vhItem.tvGift.setText(item.getGift());
			vhItem.tvAfterSales.setText(item.getAftersale());
			vhItem.etNum.setText(item.getOrderNum());
			final CheckBox cBox = vhItem.cbIsChecked;
			// On ACTION_DOWN a quantity dialog opens; returning false lets the EditText still
			// handle the touch as usual.
			vhItem.etNum.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						final CartProduct item = (CartProduct) getItem(position);
						final CartNumDialog cDialog = new CartNumDialog(mContext);
						cDialog.setTitle("修改购买数量");
						cDialog.setEditTextText(item.getOrderNum());
						cDialog.setButton("取消",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								cDialog.dismiss();
							}
						}, "确认",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Only the exact text "0" is rejected; any other text is sent as
								// the new quantity, together with the old quantity and the current
								// check state, with isNumEdit true.
								if (cDialog.getEditTextText().equals("0")){
									Toast.makeText(mContext, "输入的数量只能是大于0的整数", Toast.LENGTH_SHORT).show();
								}else{
									cDialog.dismiss();
									doProduct.doSelected(providerId, item.getSupplyAreaId(), item.getCartDetailId(),item.getOrderNum(),cDialog.getEditTextText(),cBox.isChecked(),true);
								}
							}
						});
						cDialog.show();
					}
					return false;
				}
			});
			
			// Each bind adds or subtracts this product's amount from allPrice according to the
			// checkbox state just set from item.isChecked().
			if (vhItem.cbIsChecked.isChecked()){
				doCheckValue(true,location+""+position,item.getOrderNum());
			}else{
				doCheckValue(false,location+""+position,item.getOrderNum());
			}
			
			// A checkbox click reports the new state twice: doChecked for the cart line, then
			// doSelected with an unchanged quantity and isNumEdit false.
			cBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CartProduct item = (CartProduct) getItem(position);
					doProduct.doChecked(item.getCartDetailId(), cBox.isChecked());
					doProduct.doSelected(providerId, item.getSupplyAreaId(), item.getCartDetailId(),item.getOrderNum(),item.getOrderNum(),cBox.isChecked(),false);
				}
			});
			
			// Both buttons get the same listener type and onClick tells them apart by view id;
			// quantity and check state are the values captured at this bind.
			vhItem.btnMinus.setOnClickListener(new MyOnClickListener(providerId, item.getSupplyAreaId(), location+""+position,location,vhItem.etNum,vh.tvTotalNum,vh.tvTotalPrice,item.isChecked(),item.getCartDetailId(),item.getOrderNum()));
			vhItem.btnPlus.setOnClickListener(new MyOnClickListener(providerId,item.getSupplyAreaId(), location+""+position,location,vhItem.etNum,vh.tvTotalNum,vh.tvTotalPrice,item.isChecked(),item.getCartDetailId(),item.getOrderNum()));
			return convertViews;
		}
	}
	
	//动态设置ListView的高度
		private void setListviewHeight(ListView listView){
			// Measures each child with measure(0, 0), sums their heights, then adds one divider
			// per gap and the space_15 dimension. Example: 3 rows of 100px, divider 2, space 30
			// gives 300 + 4 + 30 = 334.
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null){
				int totalHeight = 0;
				for(int i=0;i<listAdapter.getCount();i++){
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = (int) mContext.getResources().getDimension(R.dimen.space_15) + totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				listView.setLayoutParams(params);
			}
		}
	
	/**
	 * value is the price key and position the outer row position; the second constructor argument,
	 * which ChildAdapter passes as getSupplyAreaId(), is stored as productId.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private String value ;
		private EditText editText;
		private int position;
		private TextView tvTotalNum;
		private TextView tvTotalPrice;
		private boolean isChecked;
		private String providerId;
		private String productId;
		private String cartDetailId;
		private String num;
		public MyOnClickListener(String providerId,String productId,String location,int position,EditText editText,TextView totalNum,TextView totalPrice,boolean isChecked,String cartDetailId,String num) {
			this.productId = productId;
			this.value = location;
			this.editText = editText;
			this.position = position;
			this.tvTotalNum = totalNum;
			this.tvTotalPrice = totalPrice;
			this.isChecked = isChecked;
			this.providerId = providerId;
			this.num = num;
			this.cartDetailId = cartDetailId;
		}

		@Override
		public void onClick(View v) {
			try {
				// num is the quantity captured when the row was bound, not the text currently in
				// the field.
				long result = Long.parseLong(num);
				double price_ = price.get(value);
				switch (v.getId()) {
				case R.id.btn_minus:
					// Minus stops at 1. Example: quantity 3 at price 2.5 with row total 10.00
					// leaves the field at 2 and the total at 7.50, and doSelected gets "3" → "2".
					if (result>1){
						editText.setText((result-1)+"");
						
						int totalNums = totalNum.get(position);
						double totalPrices = totalPrice.get(position);
						tvTotalNum.setText((totalNums-1)+"");
						tvTotalPrice.setText(f.format(totalPrices-price_)+"");
						totalNum.put(position, totalNums-1);
						// The stored total is rounded through the two-decimal format, so repeated
						// steps don't build up floating error.
						totalPrice.put(position, Double.parseDouble(f.format(totalPrices-price_)));
						
						doProduct.doSelected(providerId, productId, cartDetailId,result+"", (result-1)+"",this.isChecked,true);
					}
					break;
				case R.id.btn_plus:
					// Plus has no upper limit and follows the same steps as minus in the other
					// direction.
					result++;
					editText.setText((result)+"");
					int totalNums = totalNum.get(position);
					double totalPrices = totalPrice.get(position);
					tvTotalNum.setText((totalNums+1)+"");
					tvTotalPrice.setText(f.format(totalPrices+price_)+"");
					totalNum.put(position, totalNums+1);
					totalPrice.put(position, Double.parseDouble(f.format(totalPrices+price_)));
					doProduct.doSelected(providerId, productId, cartDetailId,(result-1)+"", result+"",this.isChecked,true);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				editText.setText("1");
			}
			
		}
		
	}
	
	public DoGetProduct doProduct;
	/**
	 * Holds the outer row's views so recycled rows skip findViewById.
	 */
	class ViewHold{
		private LinearLayout llContent;
		private ListView lvContent;
		private TextView tvProvider;
		private TextView tvTotalNum;
		private TextView tvTotalPrice;
	}
	
	/**
	 * Holds one product row's views for reuse.
	 */
	class ViewHoldItem{
		private ImageView ivLogo;
		private CheckBox cbIsChecked;
		private TextView tvPrice;
		private TextView tvTitle;
		private TextView tvGift;
		private TextView tvAfterSales;
		private Button btnMinus;
		private Button btnPlus;
		public EditText etNum;
	}
	
	/**
	 * doSelected receives old and new quantities as strings, and isNumEdit is true for quantity
	 * changes and false for checkbox clicks; at each call here its productId parameter gets the
	 * supply area id.
	 */
	public interface DoGetProduct{
		public void doSelected(String providerId,String productId,String cartDetailId,String oldNum,String newNum,boolean ischecked,boolean isNumEdit);
		public void doChecked(String cartDetailId,boolean ischecked);
	}

}
