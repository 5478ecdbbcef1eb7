/*
 * Fills each row of a shop list from a Shop entity held by the base adapter. getView inflates
 * shop_item only when no recycled view is passed, keeps the row's child views in a ViewHolder
 * stored as the view's tag, then sets name, monthly sales, area and logo and redraws the level
 * icon strip. A map keyed by shop level records the icon container of the first row drawn for each
 * level.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Shop;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.view.GetLevelIcon;

import java.util.HashMap;
import java.util.List;

public class ShopAdapter extends MyBaseAdapter {
	
	/**
	 * Maps a shop level string to the icon container of the first row that showed it; getView only
	 * adds entries to it.
	 */
	HashMap<String, LinearLayout> llIcon = new HashMap<String, LinearLayout>();

	public ShopAdapter(Context context, List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyBitMapUtils myBUtils = new MyBitMapUtils();
		ViewHolder holder;
		Shop item = (Shop) getItem(position);
		// A recycled row already carries its ViewHolder tag, so the view lookups run once per
		// inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shop_item, null);
			holder = new ViewHolder();
			holder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shopitemproduct);
			holder.tv_monthSale = (TextView) convertView.findViewById(R.id.tv_shopitemmonsale);
			holder.tv_zone = (TextView) convertView.findViewById(R.id.tv_shopitemzone);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_shopitemphone);
			holder.llLevelIcon = (LinearLayout) convertView.findViewById(R.id.ll_level_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_shopName.setText(item.getShopName());
		holder.tv_monthSale.setText(item.getSalesVolume());
		holder.tv_zone.setText(item.getShopArea());
		myBUtils.loadImage(mContext, holder.iv_logo, item.getShop_log_img_rul());
		
		//设置等级
		if (llIcon.get(item.getShopLevel()) == null) {
			// Clearing first matters for recycled rows: without it the new shop's level icons
			// would be appended after the previous shop's, and both branches clear the same way.
			holder.llLevelIcon.removeAllViews();
			GetLevelIcon.getLevelIcon(mContext, holder.llLevelIcon, item.getShopLevel(), false);
			llIcon.put(item.getShopLevel(), holder.llLevelIcon);
		}else{
			holder.llLevelIcon.removeAllViews();
			GetLevelIcon.getLevelIcon(mContext, holder.llLevelIcon, item.getShopLevel(), false);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_logo;
		TextView tv_shopName;
		TextView tv_monthSale;
		TextView tv_zone;
		LinearLayout llLevelIcon;
	}
}
