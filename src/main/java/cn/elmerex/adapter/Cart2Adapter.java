/*
 * Binds a list of provider groups to rows that each hold a nested ListView of cart items, and
 * keeps a running total of the checked items in allPrice, which is passed to DoCheck.isCheck after
 * each change. getView fills a group row. For a new row, or one reused for another group, it gives
 * the nested list a fresh ChildAdapter and stretches the list to fit its rows. ChildAdapter binds
 * each item and wires its plus, minus and checkbox controls to MyOnClickListener and doCheckValue.
 * Per-item quantities, prices and check states and per-group totals live in the outer maps, so
 * they outlive the row views that show them.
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
import android.widget.ListAdapter;
import android.widget.ListView;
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
public class Cart2Adapter extends BaseAdapter {

    HashMap<String, View> lmap = new HashMap<String, View>();
    HashMap<String, ViewHoldItem> vhMap = new HashMap<String, ViewHoldItem>();
    HashMap<String, ViewHold> vhMapFa = new HashMap<String, ViewHold>();

    /**
     * Quantity per item, keyed by group position joined to child position as strings, e.g. group
     * 1, child 2 gives "12". checked and price use the same keys.
     */
    HashMap<String, Integer> num = new HashMap<String, Integer>();
    /**
     * Written only by the checkbox listener; a missing key makes ChildAdapter fall back to the
     * entity's isChecked.
     */
    HashMap<String, Boolean> checked = new HashMap<String, Boolean>();

    /**
     * Per-group item count and price total, keyed by group position; seeded from the entity in
     * getView, then moved by one unit per plus or minus click.
     */
    HashMap<Integer, Integer> totalNum = new HashMap<Integer, Integer>();
    HashMap<Integer, Double> totalPrice = new HashMap<Integer, Double>();

    HashMap<String, Double> price = new HashMap<String, Double>();
    
    /**
     * True only when getView has just inflated a new row for that position. The child list is
     * attached then, or when a reused row still shows another group's children.
     */
    HashMap<Integer, Boolean> positionState = new HashMap<Integer, Boolean>();

    private Context context;
    private List<Carts> list;
    /**
     * Sum of num times price over the checked items, kept in step by doCheckValue and the click
     * listener; doCheckValue clamps it at 0 on uncheck, while a minus click subtracts one price
     * without a clamp.
     */
    private double allPrice = 0;

    private DoCheck mDoCheck;
    /**
     * Holds the ChildAdapter created most recently, for whichever group that was.
     */
    private ChildAdapter adapter = null;

    /**
     * doCheck receives every new allPrice, including during binding when an item starts checked,
     * so it must be non-null by then.
     */
    public Cart2Adapter(Context context, List<Carts> datas, DoCheck doCheck) {
        mDoCheck = doCheck;
        this.context = context;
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
        if (convertView == null) {
            vh = new ViewHold();
            convertView = inflater.inflate(R.layout.view_item_cart2, null);
            vh.lvContent = (ListView) convertView.findViewById(R.id.lv_content);
            vh.tvProvider = (TextView) convertView.findViewById(R.id.tv_provider);
            vh.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
            vh.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            convertView.setTag(vh);
            // The || below short-circuits on this true value before the cast, which would
            // otherwise meet a freshly inflated nested list that has no adapter yet.
            positionState.put(position, true);
        } else {
        	positionState.put(position, false);
            vh = (ViewHold) convertView.getTag();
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

        List<Cart> listItem = item.getCartList();

        // A reused row keeps its adapter while it still shows this group's list object, compared
        // by reference; otherwise a new ChildAdapter with count back at 1 replaces it. Example: a
        // row first showing group 0 and then reused for group 2 still holds group 0's list, so it
        // is rebuilt.
        if (listItem.size() >= 0 && (positionState.get(position) || ((ChildAdapter) vh.lvContent.getAdapter()).list2 != listItem)) {
        	adapter = new ChildAdapter(context, listItem, vh, position);
        	vh.lvContent.setAdapter(adapter);
        	// Sets the nested list's height to the sum of its rows so the outer row has room for
        	// every item; this pass also uses up the new ChildAdapter's first getCount() calls
        	// (see count).
        	setListviewHeight(vh.lvContent);
        }  

        return convertView;
    }

    /**
     * Receives the new allPrice after each change to the checked total.
     */
    public interface DoCheck {
        public void isCheck(double allPrice);
    }

    /**
     * Adds or removes one item's num times price and reports the result; position is the item key,
     * and both num and price must hold it or unboxing throws. Example: num 2 at price 9.5 adds
     * 19.0; unchecking it when allPrice is 12.0 gives a negative difference, so allPrice becomes
     * 0.
     */
    private void doCheckValue(boolean isChecked, String position) {

        int item_num = num.get(position);
        double item_price = price.get(position);

        if (isChecked) {// 增加
            double result = item_num * item_price;
            allPrice = allPrice + result;
        } else {//减少

            double result = item_num * item_price;
            allPrice = allPrice - result > 0 ? allPrice - result : 0;
        }

        mDoCheck.isCheck(allPrice);
    }

    class ViewHold {
        private ListView lvContent;
        private TextView tvProvider;
        private TextView tvTotalNum;
        private TextView tvTotalPrice;
    }

    class ViewHoldItem {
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
     * One instance per button, with plus and minus told apart by view id; value is the item key
     * into num and price, position the group key into totalNum and totalPrice, and the views are
     * the ones the click updates.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private String value;
        private EditText editText;

        private int position;
        private TextView tvTotalNum;
        private TextView tvTotalPrice;
        private CheckBox cbIsChecked;

        public MyOnClickListener(String location, int position, EditText editText, TextView totalNum, TextView totalPrice, CheckBox cbIsChecked) {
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
                        if (result > 0) {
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

                        // No upper bound. Each click adds one unit's price to the group total and,
                        // if the item is checked, to allPrice. Example: num 2, price 5.0, group
                        // total 10.0 become num 3 and group total 15.0.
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
                // here; the field then shows 1, and num is not set to match.
                e.printStackTrace();
                editText.setText("1");
            }

        }

    }
    
    /**
	 * 重新测量listview高度
	 * 
	 * @param list
	 *            当期显示的listview
	 */
	private void setListviewHeight(ListView list) {
		ListAdapter ls = list.getAdapter();
		if (ls != null) {
			int allHeight = 0;
			for (int i = 0; i < ls.getCount(); i++) {
				// No convertView is passed, and each call runs ChildAdapter.getView, which
				// advances that adapter's count.
				View listItem = ls.getView(i, null, list);// 获取子项，添加当listiew中
				listItem.measure(0, 0);// 测量子项，宽高中的wrap_content需要此方法
				allHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
			}
			ViewGroup.LayoutParams layoutParams = list.getLayoutParams();// listview的布局参数
			// Example: three rows of 80 px with a 2 px divider give 240 + 20 + 4 = 264; with no
			// rows the divider term is negative, giving 20 minus one divider.
			layoutParams.height = allHeight + 20+ (list.getDividerHeight() * (ls.getCount() - 1));
			// listview的最终高度 =所有子项的高度+20+所有分割线的高度
			
			list.setLayoutParams(layoutParams);// 重新设置listiew的高度

		}
	}
	
	
	/**
	 * 商品列表数据
	 *
	 */
	private class ChildAdapter extends BaseAdapter{
		/**
		 * Group position of this adapter's list; forms the first part of every item key.
		 */
		private int location;
		private LayoutInflater inflater;
		private List<Cart> list2;
		/**
		 * The group row's holder, whose total views the item listeners update.
		 */
		private ViewHold vh;
		/**
		 * Counts getView calls. Binding happens only once count exceeds getCount(), so the first
		 * getCount() calls, which setListviewHeight makes while measuring, return unfilled rows.
		 * Example: with 3 items, the calls at count 1, 2 and 3 skip binding, and the call at count
		 * 4 and every later one binds.
		 */
		private int count = 1;
		
		public ChildAdapter(Context context, List<Cart> datas, ViewHold vh, int position) {
	        this.inflater = LayoutInflater.from(context);
	        this.list2 = datas;
	        this.vh = vh;
	        this.location = position;
	    }

		@Override
		public int getCount() {
			return list2.size();
		}

		@Override
		public Object getItem(int position) {
			return list2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertViews, ViewGroup parent) {
			Cart cartItem = (Cart) getItem(position);
	    	ViewHoldItem vhItem;
	        if (convertViews == null) {
	            vhItem = new ViewHoldItem();
	            convertViews = inflater.inflate(R.layout.view_item_cart_son, null);

	            vhItem.cbIsChecked = (CheckBox) convertViews.findViewById(R.id.cb_ischeck);
	            vhItem.tvPrice = (TextView) convertViews.findViewById(R.id.tv_price);
	            vhItem.tvTitle = (TextView) convertViews.findViewById(R.id.tv_title);
	            vhItem.tvGift = (TextView) convertViews.findViewById(R.id.tv_gift);
	            vhItem.tvAfterSales = (TextView) convertViews.findViewById(R.id.tv_after);
	            vhItem.btnMinus = (Button) convertViews.findViewById(R.id.btn_minus);
	            vhItem.btnPlus = (Button) convertViews.findViewById(R.id.btn_plus);
	            vhItem.etNum = (EditText) convertViews.findViewById(R.id.et_num);

	            convertViews.setTag(vhItem);
	        } else {
	            vhItem = (ViewHoldItem) convertViews.getTag();
	        }
	        
	        if (count > getCount()) {
	        	 // A choice stored by the checkbox listener overrides the entity's isChecked.
	        	 vhItem.cbIsChecked.setChecked(checked.get(location + "" + position) == null ? cartItem.isChecked() : checked.get(location + "" + position));
		            vhItem.tvTitle.setText(cartItem.getTitle() + " " + cartItem.getColor());

		            // Seeds price from the entity on each bind, and num on the first bind of this key
		            // only, so a rebind keeps plus or minus changes.
		            price.put(location + "" + position, cartItem.getPrice());
		            vhItem.tvPrice.setText("￥" + cartItem.getPrice());

		            if (num.get(location + "" + position) == null) {
		                num.put(location + "" + position, cartItem.getGoodsNum());

		                // The checkbox listener is attached only further down, so a checked item is
		                // added to the total directly, once; an unchecked one adds nothing.
		                if (vhItem.cbIsChecked.isChecked()) {
		                    doCheckValue(true, location + "" + position);
		                }
		            }

		            vhItem.tvGift.setText(cartItem.getGift());
		            vhItem.tvAfterSales.setText(cartItem.getAfterSales());

		            // Shows the stored quantity, not the entity's, so plus and minus changes
		            // survive a rebind.
		            vhItem.etNum.setText(num.get(location + "" + position) + "");

		            // Each bind sets new listeners, replacing those from the row's earlier binds;
		            // they carry this item's key and the group position.
		            vhItem.btnMinus.setOnClickListener(new MyOnClickListener(location + "" + position, location, vhItem.etNum, vh.tvTotalNum, vh.tvTotalPrice, vhItem.cbIsChecked));

		            vhItem.btnPlus.setOnClickListener(new MyOnClickListener(location + "" + position, location, vhItem.etNum, vh.tvTotalNum, vh.tvTotalPrice, vhItem.cbIsChecked));

		            vhItem.cbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		                @Override
		                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		                    // Records the choice so later binds restore it, then moves this item's
		                    // num times price into or out of allPrice.
		                    checked.put(location + "" + position, isChecked);
		                    doCheckValue(isChecked, location + "" + position);
		                }
		            });
	        }
	        // Incremented on every call, bound or not, which lets the measuring pass use up the
	        // first getCount() calls.
	        count ++;
	        
	        return convertViews;
		}
	}
}
