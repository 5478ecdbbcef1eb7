/*
 * Lists orders as nested rows: each Bill row rebuilds its seller (Provider) rows, and each seller
 * row builds its product (Product2) rows. The single action button is chosen from the role flags
 * and the order state code. It opens the comment or reply screen with the order's orderId as an
 * extra. Recycled rows have their nested views, button visibility and listener reset on every
 * bind.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.Comment1Activity;
import cn.elmerex.activity.Huifu1Activity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Bill;
import cn.elmerex.entity.Product2;
import cn.elmerex.entity.Provider;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.view.GetLevelIcon;

import java.util.List;

/**
 * 订单列表：订单(Bill) → 卖家(Provider) → 商品(Product2) 三级显示
 * 买家的待评价订单可以评价，卖家的已完成(买家已评价)订单可以回复
 */
public class FatherOrderListviewAdapter extends MyBaseAdapter {

	private boolean isBuyer;
	private boolean isAdvBuyer;
	private MyBitMapUtils bUtils = new MyBitMapUtils();

	/**
	 * @param isBuyer 是否是买家的订单
	 * @param isAdvBuyer 是否是高级买家(高级买家不能评价)
	 */
	public FatherOrderListviewAdapter(Context context, List<Bill> datas, boolean isBuyer, boolean isAdvBuyer) {
		super(context, datas);
		this.isBuyer = isBuyer;
		this.isAdvBuyer = isAdvBuyer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the button listeners can capture the bill for its orderId.
		final Bill bill = (Bill) getItem(position);
		// Holder reuse: lookups happen only when a new row is inflated.
		ViewHold vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_orders_father, null);
			vh = new ViewHold();
			vh.tvBillNo = (TextView) convertView.findViewById(R.id.tv_bill_no);
			vh.tvOrder = (TextView) convertView.findViewById(R.id.tv_order);
			vh.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			vh.btnState = (Button) convertView.findViewById(R.id.btn_state);
			vh.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num1);
			vh.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price1);
			vh.llListview = (LinearLayout) convertView.findViewById(R.id.ll_listview);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tvBillNo.setText(bill.getOrderCode());
		vh.tvOrder.setText(bill.getOrderTime());
		// State codes are turned into labels; unknown codes are shown raw.
		vh.tvState.setText(getStateName(bill.getOrderState()));
		vh.tvTotalNum.setText(bill.getTotalNum());
		vh.tvTotalPrice.setText("￥" + bill.getTotalPrice());

		// 卖家及其商品
		vh.llListview.removeAllViews();
		List<Provider> providers = bill.getPlist();
		if (providers != null) {
			for (int i = 0; i < providers.size(); i++) {
				vh.llListview.addView(getProviderView(providers.get(i)));
			}
		}

		// 买家待评价 → 评价；卖家已完成 → 回复买家的评价
		if (isBuyer && !isAdvBuyer && "07".equals(bill.getOrderState())) {
			vh.btnState.setVisibility(View.VISIBLE);
			vh.btnState.setText("评价");
			vh.btnState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("orderId", bill.getOrderId());
					intent.setClass(mContext, Comment1Activity.class);
					mContext.startActivity(intent);
				}
			});
		} else if (!isBuyer && "04".equals(bill.getOrderState())) {
			vh.btnState.setVisibility(View.VISIBLE);
			vh.btnState.setText("回复");
			vh.btnState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("orderId", bill.getOrderId());
					intent.setClass(mContext, Huifu1Activity.class);
					mContext.startActivity(intent);
				}
			});
		} else {
			vh.btnState.setVisibility(View.GONE);
			// The listener is cleared as well as hidden, so a recycled row cannot keep the
			// previous bill's click action.
			vh.btnState.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 卖家一行：名称、信用等级及其商品
	 */
	private View getProviderView(Provider provider) {
		// Inflated fresh for each bind, so its level icons and content need no clearing.
		View view = mInflater.inflate(R.layout.view_item_orders_son, null);
		TextView tvProvider = (TextView) view.findViewById(R.id.tv_provider);
		LinearLayout llLevel = (LinearLayout) view.findViewById(R.id.ll_level_icon);
		LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_content);
		tvProvider.setText(provider.getName());
		GetLevelIcon.getLevelIcon(mContext, llLevel, provider.getProCreditLevel(), false);
		List<Product2> products = provider.getPlist();
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				llContent.addView(getProductView(products.get(i)));
			}
		}
		return view;
	}

	/**
	 * 商品一行：图片、名称、单价、数量
	 */
	private View getProductView(Product2 product) {
		View view = mInflater.inflate(R.layout.view_item_orders_grandson, null);
		ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
		TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
		bUtils.loadImage(mContext, ivLogo, product.getImgUrl());
		tvTitle.setText(product.getProductname());
		tvPrice.setText("￥" + product.getPrice());
		tvNum.setText("x" + product.getNum());
		return view;
	}

	/**
	 * 订单状态(与查询订单的类型编号相同)
	 */
	private String getStateName(String state) {
		// null.equals is avoided by putting the constant first. A null state falls through and
		// returns null.
		if ("01".equals(state)) {
			return "待付款";
		} else if ("02".equals(state)) {
			return "待发货";
		} else if ("03".equals(state)) {
			return "待收货";
		} else if ("04".equals(state)) {
			return "已完成";
		} else if ("07".equals(state)) {
			return "待评价";
		}
		return state;
	}

	class ViewHold {
		TextView tvBillNo;
		TextView tvOrder;
		TextView tvState;
		Button btnState;
		TextView tvTotalNum;
		TextView tvTotalPrice;
		LinearLayout llListview;
	}
}
