/*
 * Fills a product row with name, supplier, price and a logo loaded through MyBitMapUtils,
 * recycling views through a holder kept in the view's tag. The item fields are set twice in
 * getView, and the second set of calls is what stays on screen.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Product;
import cn.elmerex.utils.MyBitMapUtils;

import java.util.List;

public class ProductAdapter extends MyBaseAdapter {
	public ProductAdapter(Context context, List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Product item = (Product) getItem(position);
		// A new loader is made on every call, and nothing keeps it between rows.
		MyBitMapUtils myBUtils = new MyBitMapUtils();
		ViewHolder vh;
		if (view == null) {
			view = mInflater.inflate(R.layout.view_item_goods, null);
			vh = new ViewHolder();
			vh.tvTitle = (TextView) view.findViewById(R.id.tv_attentionshopname);
			vh.tvProvider = (TextView) view.findViewById(R.id.tv_attentionshopproduct);
			vh.tvPrice = (TextView) view.findViewById(R.id.tv_attentionshopunit);
			vh.tvQiu = (TextView) view.findViewById(R.id.tv_attentionshopqiugou);
			// The holder is built once per inflated view, so this hiding lasts for every product
			// the view later shows.
			vh.tvQiu.setVisibility(View.GONE);
			vh.ivLogo = (ImageView) view.findViewById(R.id.iv_attentionshopphoto);
			vh.tvGoodsState = (TextView) view.findViewById(R.id.tv_attentionshopcompare);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.tvTitle.setText(item.getProductName());
		vh.tvProvider.setText(item.getSupplierName());
		vh.tvPrice.setText("最低价");
		vh.tvGoodsState.setText(item.getPrice()+" 元/台");
		myBUtils.loadImage(mContext, vh.ivLogo, item.getImg_rul());

		// These calls overwrite the texts set above: the price ends up in tvPrice in red, and
		// tvGoodsState ends as the fixed label in black with an icon on its right.
		vh.tvTitle.setText(item.getProductName());
		vh.tvProvider.setText(item.getSupplierName());
		vh.tvPrice.setText(item.getPrice() + " 元/台");
		vh.tvGoodsState.setTextColor(mContext.getResources().getColor(R.color.txt_black));
		vh.tvGoodsState.setText("最低价");
		Drawable dRight = mContext.getResources().getDrawable(R.drawable.service_left);
		vh.tvGoodsState.setCompoundDrawablesWithIntrinsicBounds(null, null, dRight, null); // 设置右图标
		vh.tvPrice.setTextColor(mContext.getResources().getColor(R.color.red));
		myBUtils.loadImage(mContext, vh.ivLogo, item.getImg_rul());
		return view;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvProvider;
		TextView tvPrice;
		TextView tvQiu;
		ImageView ivLogo;
		TextView tvGoodsState;
	}

}
