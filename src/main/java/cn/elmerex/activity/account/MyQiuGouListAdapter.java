/*
 * Builds each row of the purchase request list from a Purcha item: product name, an area-limit
 * tag, a status or countdown line, the shipping type, price times quantity and an image. Inflated
 * rows are reused, with their views cached in ViewHold through the view tag.
 */
package cn.elmerex.activity.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Purcha;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;

import java.util.List;

public class MyQiuGouListAdapter extends MyBaseAdapter{
	public MyQiuGouListAdapter(Context context, List<? extends BaseEntity> datas) {
		super(context, datas);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHold vh = null;
		// A new image loader is created for every row that is drawn.
		MyBitMapUtils myBUtils=new MyBitMapUtils();
		// A row is inflated only when the list has no recycled view to pass in. Otherwise its
		// cached ViewHold is read back from the tag.
		if (view == null) {
			vh = new ViewHold();
			view = mInflater.inflate(R.layout.view_item_index0, null);
			vh.tvTitle = (TextView) view.findViewById(R.id.tv_homeitemname);
			vh.tvProvider = (TextView) view.findViewById(R.id.tv_homeitemproduct);
			vh.tvPrice = (TextView) view.findViewById(R.id.tv_homeitemunit);
			vh.tvQiu = (TextView) view.findViewById(R.id.tv_qiugou);
			vh.tvXianQu = (TextView) view.findViewById(R.id.tv_xianqu);
			vh.ivLogo = (ImageView) view.findViewById(R.id.iv_homeitemphone);
			vh.tvGoodsState = (TextView) view.findViewById(R.id.tv_homeitemcompare);
			view.setTag(vh);
		} else {
			vh = (ViewHold) view.getTag();
		}
		Purcha item = (Purcha) getItem(position);
		vh.tvTitle.setText(item.getProductname());
		vh.tvQiu.setVisibility(View.VISIBLE);
		if (item.getIslimitArea()==1) {
			vh.tvXianQu.setVisibility(View.VISIBLE);
		}else {
			vh.tvXianQu.setVisibility(View.GONE);
		}
		// An open request ("01") with no supplier shows its remaining time. The remaining seconds
		// from getSurplustime are formatted by getDateStrBySecond.
		if (StringUtils.isNullOrEmpty(item.getSupplierName())&&
				item.getStatus().equals("01")) {
			vh.tvProvider.setText("还剩 "+StringUtils.getDateStrBySecond(item.getSurplustime()));
		}else {
			if(item.getStatus().equals("02")){
				vh.tvProvider.setText("卖家已抢购");
			}else if(item.getStatus().equals("03")){
				vh.tvProvider.setText("求购已完成");
			}else if(item.getStatus().equals("04")){
				vh.tvProvider.setText("卖家已取消");
			}else if(item.getStatus().equals("05")){
				vh.tvProvider.setText("求购已取消");
			}
		}
		// Mail type 2 means the seller pays shipping. Every other value shows that the buyer pays
		// on delivery.
		if (item.getMailtype()==2) {
			vh.tvGoodsState.setText("卖家包邮");
		}else {
			vh.tvGoodsState.setText("买家到付");
		}
		// A price of "100" with num "2" shows as "100 元x2台".
		vh.tvPrice.setText(item.getPrice()+" 元x"+item.getNum()+"台");
		myBUtils.loadImage(mContext, vh.ivLogo, item.getImgUrl());
		return view;
	}

	private class ViewHold {
		TextView tvTitle;
		TextView tvProvider;
		TextView tvPrice;
		TextView tvQiu;
		TextView tvXianQu;
		ImageView ivLogo;
		TextView tvGoodsState;
	}

}
