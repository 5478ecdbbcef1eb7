/*
 * Binds a list of provider groups, building each group row once and filling its LinearLayout with
 * one view per cart item, then returning the cached views on later calls. While items are built,
 * their quantities and prices go into num and price, group totals into totalNum and totalPrice,
 * and checked items into allPrice, which is reported through DoCheck.isCheck. Plus and minus
 * buttons go through MyOnClickListener and checkboxes through doCheckValue, and both edit these
 * shared maps and the views they hold.
 */
package cn.elmerex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.entity.Cart;
import cn.elmerex.entity.Carts;

import java.util.HashMap;
import java.util.List;

/**
 * 购物车
 */
@SuppressLint("UseSparseArrays")
public class CartAdapter extends BaseAdapter {

	/**
	 * Built views by key: a group row under its position string, an item under its child-first key
	 * (see location in getView), which num and price share.
	 */
	HashMap<String, View> lmap = new HashMap<String, View>();
	HashMap<String, ViewHoldItem> vhMap = new HashMap<String, ViewHoldItem>();
	HashMap<String, ViewHold> vhMapFa = new HashMap<String, ViewHold>();

	/**
	 * Quantity per item key, set when the item view is built and then changed by plus and minus.
	 */
	HashMap<String, Integer> num = new HashMap<String, Integer>();

	/**
	 * Per-group count and price total keyed by group position, seeded on the group's first bind.
	 */
	HashMap<Integer, Integer> totalNum = new HashMap<Integer, Integer>();
	HashMap<Integer, Double> totalPrice = new HashMap<Integer, Double>();

	HashMap<String, Double> price = new HashMap<String, Double>();

	private List<Carts> list;
	/**
	 * Sum of num times price over the checked items; doCheckValue clamps it at 0 on uncheck, while
	 * a minus click subtracts without a clamp.
	 */
	private double allPrice = 0;

	private DoCheck mDoCheck;

	/**
	 * doCheck is called while items are built if any starts checked, so it must be non-null by
	 * then.
	 */
	public CartAdapter(Context context, List<Carts> datas, DoCheck doCheck) {
		mDoCheck = doCheck;
		this.inflater = LayoutInflater.from(context);
		this.list = datas;
	}

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh;

		// convertView is not reused. A group row is inflated on its first bind and stored in lmap
		// and vhMapFa under the position string, where later binds find it (vhMapFa holds only
		// group rows, while a child key such as "10" may also be in lmap).
		if (vhMapFa.get(position+"") == null) {
				vh = new ViewHold();
				convertView = inflater.inflate(R.layout.view_item_cart, null);
				vh.tvProvider = (TextView) convertView
						.findViewById(R.id.tv_provider);

				vh.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
				vh.tvTotalNum = (TextView) convertView
						.findViewById(R.id.tv_total_num);
				vh.tvTotalPrice = (TextView) convertView
						.findViewById(R.id.tv_total_price);

				lmap.put(position+"", convertView);
				vhMapFa.put(position+"", vh);
				convertView.setTag(vh);
			
		} else {
			convertView = lmap.get(position+"");
			vh = vhMapFa.get(position+"");
		}

		Carts item = (Carts) getItem(position);
		vh.tvProvider.setText(item.getProvider());

		// The entity's totals seed a group on its first bind only, so a rebind keeps plus or minus
		// changes.
		if (totalNum.get(position) == null) {
			totalNum.put(position, item.getTotalNum());
			totalPrice.put(position, item.getTotalPrice());
		}
		vh.tvTotalNum.setText(totalNum.get(position) + "");
		vh.tvTotalPrice.setText(totalPrice.get(position) + "");

		List<Cart> list = item.getCartList();
		// A group with no item list still shows its provider and totals.
		if (list != null) {

		for (int i = 0; i < list.size(); i++) {
		
			Cart cartItem = list.get(i);
			
			 final int position1 = position;
			 final int position2 = i;
			 
			 // Child index first, then group index: child 2 of group 0 gives "20".
			 final String location = position2+""+position1;
						

			// Only a key not yet in lmap builds a view, so each item joins the group's llContent
			// once and its num, price and check state are seeded once; later binds do nothing
			// here.
			if (lmap.get(position2 + "" + position1) == null) {
				ViewHoldItem vhItem = new ViewHoldItem();

				vhItem.viewItem = (LinearLayout) inflater.inflate(R.layout.view_item_cart_son, null);
				vhItem.llMain = (LinearLayout) vhItem.viewItem.findViewById(R.id.ll_main);
				vhItem.cbIsChecked = (CheckBox) vhItem.viewItem
						.findViewById(R.id.cb_ischeck);
				vhItem.tvPrice = (TextView) vhItem.viewItem
						.findViewById(R.id.tv_price);
				vhItem.tvTitle = (TextView) vhItem.viewItem
						.findViewById(R.id.tv_title);
				vhItem.tvGift = (TextView) vhItem.viewItem
						.findViewById(R.id.tv_gift);
				vhItem.tvAfterSales = (TextView) vhItem.viewItem
						.findViewById(R.id.tv_after);
				vhItem.btnMinus = (Button) vhItem.viewItem
						.findViewById(R.id.btn_minus);
				vhItem.btnPlus = (Button) vhItem.viewItem
						.findViewById(R.id.btn_plus);
				vhItem.etNum = (EditText) vhItem.viewItem
						.findViewById(R.id.et_num);
				
				lmap.put(position2 + "" + position1, vhItem.viewItem);
				
				// llMain is moved out of its inflated parent before joining llContent, since
				// addView rejects a view that already has a parent.
				if (vhItem.viewItem.getChildCount() > 0) {
					vhItem.viewItem.removeView(vhItem.llMain);
					vh.llContent.addView(vhItem.llMain);
				}
				
				// Starts from the entity's isChecked; later choices persist only in this built
				// view, which stays in llContent.
				vhItem.cbIsChecked.setChecked(cartItem.isChecked());
				vhItem.tvTitle.setText(cartItem.getTitle() + " " + cartItem.getColor());
				
				price.put(position2 + "" + position1, cartItem.getPrice());
				vhItem.tvPrice.setText("￥"+cartItem.getPrice());
				
				num.put(position2 + "" + position1, cartItem.getGoodsNum());

				// The checkbox listener is attached only afterwards, so a checked item is added to
				// the total directly; an unchecked one adds nothing.
				if (vhItem.cbIsChecked.isChecked()) {
					doCheckValue(true, location);
				}

				vhItem.tvGift.setText(cartItem.getGift());
				vhItem.tvAfterSales.setText(cartItem.getAfterSales());
				
				vhItem.etNum.setText(cartItem.getGoodsNum()+"");

				// Both buttons share the item key and group position; onClick tells them apart by
				// view id.
				vhItem.btnMinus.setOnClickListener(new MyOnClickListener(
						position2 + "" + position1,position1,vhItem.etNum, vh.tvTotalNum, vh.tvTotalPrice, vhItem.cbIsChecked));
						
						vhItem.btnPlus.setOnClickListener(new MyOnClickListener(
								position2 + "" + position1,position1, vhItem.etNum, vh.tvTotalNum, vh.tvTotalPrice, vhItem.cbIsChecked));
						
						vhItem.cbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						// location is final and captured, so each listener keeps its own item key.
						doCheckValue(isChecked, location);
					}
				});

	
				vhItem.viewItem.setTag(vhItem);
			}
		}
		}

		return convertView;

	}

	/**
	 * 计算总价
	 */
	public interface DoCheck {
		public void isCheck(double allPrice);
	}

	/**
	 * Adds or removes one item's num times price and reports the result; num and price must both
	 * hold the key or unboxing throws. Example: num 3 at price 4.0 adds 12.0; unchecking it when
	 * allPrice is 10.0 gives a negative difference, so allPrice becomes 0.
	 */
	private void doCheckValue(boolean isChecked, String position) {

		int item_num = num.get(position);
		double item_price = price.get(position);

		if (isChecked) {
			double result = item_num * item_price;
			allPrice = allPrice + result;
		} else {

			double result = item_num * item_price;
			allPrice = allPrice - result > 0 ? allPrice - result : 0;
		}

		mDoCheck.isCheck(allPrice);
	}

	class ViewHold {
		private LinearLayout llContent;
		private TextView tvProvider;
		private TextView tvTotalNum;
		private TextView tvTotalPrice;
	}

	class ViewHoldItem {
		private LinearLayout viewItem;
		private LinearLayout llMain;
		private CheckBox cbIsChecked;
		public EditText etNum;
		private TextView tvTitle;
		private TextView tvPrice;
		private TextView tvGift;
		private TextView tvAfterSales;
		private Button btnMinus;
		private Button btnPlus;
	}

	/**
	 * One per button; value is the item key into num and price, position the group key into
	 * totalNum and totalPrice.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private String value;
		private EditText editText;

		private int position;
		private TextView tvTotalNum;
		private TextView tvTotalPrice;
		private CheckBox cbIsChecked;

		public MyOnClickListener(String location,int position, EditText editText,
				TextView totalNum, TextView totalPrice, CheckBox cbIsChecked) {
			this.value = location;
			this.editText = editText;

			this.position = position;
			this.tvTotalNum = totalNum;
			this.tvTotalPrice = totalPrice;
			this.cbIsChecked = cbIsChecked;

		}

		@Override
		public void onClick(View v) {

			try {

				int result = num.get(value);
				double price_ = price.get(value);

				switch (v.getId()) {
				case R.id.btn_minus:
					// Quantity never goes below 0. A checked item's price also leaves allPrice.
					if (result > 0){
						num.put(value, result - 1);
						editText.setText((result - 1) + "");

						int totalNums = totalNum.get(position);
						double totalPrices = totalPrice.get(position);

						tvTotalNum.setText(totalNums - 1 + "");
						tvTotalPrice.setText((totalPrices - price_) + "");

						totalNum.put(position, totalNums - 1);
						totalPrice.put(position, totalPrices - price_);
						if (cbIsChecked.isChecked()) {
							allPrice = allPrice - price_;
							mDoCheck.isCheck(allPrice);
						}
					}
					break;
				case R.id.btn_plus:

					// No upper bound. Example: num 1, price 8.0 and group total 8.0 become num 2
					// and group total 16.0, and allPrice also gains 8.0 if the item is checked.
					result = result + 1;
					num.put(value, result);
					editText.setText(result + "");
					
					int totalNums = totalNum.get(position);
					double totalPrices = totalPrice.get(position);

					tvTotalNum.setText(totalNums + 1 + "");
					tvTotalPrice.setText((totalPrices + price_) + "");
					
					totalNum.put(position, totalNums + 1);
					totalPrice.put(position, totalPrices + price_);
					if (cbIsChecked.isChecked()) {
						allPrice = allPrice + price_;
						mDoCheck.isCheck(allPrice);
					}
					
					break;
				}
			} catch (Exception e) {
			
				// Any exception above, such as unboxing a key absent from one of the maps, lands
				// here with nothing logged; the field then shows 1, and num is not set to match.
				editText.setText("1");
			}

		}

	}
}
