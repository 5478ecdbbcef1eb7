/*
 * Shows one row per shop offer: shop name, credit-level icons, area, price, stock and sales. Rows
 * are recycled through a holder, and the level layout is rebuilt on each bind.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.ProductShop;
import cn.elmerex.view.GetLevelIcon;

import java.util.List;

/**
 * 机型详情里各店铺的报价：店铺、等级、地区、价格、库存、销量
 */
public class PhoneModelDetailListviewAdapter extends MyBaseAdapter {

	public PhoneModelDetailListviewAdapter(Context context, List<ProductShop> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductShop item = (ProductShop) getItem(position);
		// Holder reuse: findViewById runs only when a new row is inflated.
		ViewHold vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_phone_model_detail, null);
			vh = new ViewHold();
			vh.tvShop = (TextView) convertView.findViewById(R.id.tv_provider);
			vh.llLevel = (LinearLayout) convertView.findViewById(R.id.ll_level_icon);
			vh.tvArea = (TextView) convertView.findViewById(R.id.tv_area);
			vh.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tvStore = (TextView) convertView.findViewById(R.id.tv_store);
			vh.tvSellNum = (TextView) convertView.findViewById(R.id.tv_sell_num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tvShop.setText(item.getShopname());
		// GetLevelIcon adds views into this layout, so a recycled row is cleared first to avoid
		// stacking the previous shop's icons.
		vh.llLevel.removeAllViews();
		GetLevelIcon.getLevelIcon(mContext, vh.llLevel, item.getSellerLever(), false);
		vh.tvArea.setText(item.getAreaName());
		// The price is shown as given, with a "￥" prefix and no number formatting.
		vh.tvPrice.setText("￥" + item.getPrice());
		vh.tvStore.setText(item.getStockNum());
		vh.tvSellNum.setText(item.getSaleNum());
		return convertView;
	}

	class ViewHold {
		TextView tvShop;
		LinearLayout llLevel;
		TextView tvArea;
		TextView tvPrice;
		TextView tvStore;
		TextView tvSellNum;
	}
}
