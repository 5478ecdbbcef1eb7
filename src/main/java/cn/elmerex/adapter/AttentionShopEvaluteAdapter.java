/*
 * Binds Evaluate items to shop review rows. Each row shows the buyer's name, date, text and level
 * icons, plus the shop's reply when there is one. Two rating images are chosen from level codes:
 * "1" maps to bg_haoping, "2" to bg_zhongping, and any other value to bg_chaping. Child views are
 * cached in a ViewHolder only when a row is first inflated.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Evaluate;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.GetLevelIcon;

import java.util.List;

public class AttentionShopEvaluteAdapter extends MyBaseAdapter {

	public AttentionShopEvaluteAdapter(Context context,
			List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Evaluate item = (Evaluate) getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_attenshopevalute_item,
					null);
			holder.tv_buyerName = (TextView) convertView
					.findViewById(R.id.tv_itemattenshopevery);
			holder.tv_evaluationDate = (TextView) convertView
					.findViewById(R.id.tv_itemattenshoptime);
			holder.tv_evaluContent = (TextView) convertView
					.findViewById(R.id.iv_itemattenshopcontext);
			holder.tv_replyContent = (TextView) convertView
					.findViewById(R.id.tv_itemattenshopreturncontext);
			holder.tv_replyDate = (TextView) convertView
					.findViewById(R.id.tv_itemattenshoptimeshop);
			holder.rela_reply = (RelativeLayout) convertView
					.findViewById(R.id.rela_itemattenshopreply);

			holder.ivBuyRep = (ImageView) convertView
					.findViewById(R.id.iv_itemattenshoplike);
			holder.ivSellerRep = (ImageView) convertView
					.findViewById(R.id.iv_itemattenshoplikeshop);

			holder.llLeval = (LinearLayout) convertView.findViewById(R.id.ll_level);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_buyerName.setText(item.getBuyerName());
		holder.tv_evaluationDate.setText(item.getEvaluationDate());
		holder.tv_evaluContent.setText(item.getEvaluContent());
		// The reply block is shown only for non-empty reply content. Otherwise it is hidden, so a
		// recycled row does not keep an earlier review's reply.
		if (!StringUtils.isNullOrEmpty(item.getReplyContent())) {
			holder.rela_reply.setVisibility(View.VISIBLE);
			holder.tv_replyContent.setText(item.getReplyContent());
			holder.tv_replyDate.setText(item.getReplyDate());
		} else {
			holder.rela_reply.setVisibility(View.GONE);
		}
		try {
			// The container is cleared first so level icons from an earlier bind of a recycled row
			// do not pile up. If the call throws, it is retried once without clearing, and a
			// second failure propagates out of getView.
			holder.llLeval.removeAllViews();
			GetLevelIcon.getLevelIcon(mContext, holder.llLeval, item.getBuyerLevel(), true);
		} catch (Exception e) {
			GetLevelIcon.getLevelIcon(mContext, holder.llLeval, item.getBuyerLevel(), true);
		}

		// ====商家回复
		if (!StringUtils.isNullOrEmpty(item.getReplyLevel())) {
			// The reply level is compared as a string: "2" gives bg_zhongping, "1" gives
			// bg_haoping, and any other non-empty value gives bg_chaping.
			if (item.getReplyLevel().equals("2")) {
				holder.ivSellerRep.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.bg_zhongping));
			} else if (item.getReplyLevel().equals("1")) {
				holder.ivSellerRep.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.bg_haoping));
			} else {
				holder.ivSellerRep.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.bg_chaping));
			}
		}

		// ======买家评价等级
		if (item.getEvaluationLevel().equals("2")) {
			holder.ivBuyRep.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.bg_zhongping));
		} else if (item.getEvaluationLevel().equals("1")) {
			holder.ivBuyRep.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.bg_haoping));
		} else {
			holder.ivBuyRep.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.bg_chaping));
		}

		return convertView;
	}

	/**
	 * Holds the child views found at inflation time. Only the fields assigned in getView are used
	 * when binding.
	 */
	class ViewHolder {
		TextView tv_buyerName;
		TextView tv_evaluationDate;
		TextView tv_evaluContent;
		TextView tv_replyContent;
		TextView tv_replyDate;
		TextView tv_evaluationLevel;
		TextView tv_replyLevel;
		ImageView ivBuyRep;
		ImageView ivSellerRep;

		ImageView iv_lanzuan1;
		ImageView iv_lanzuan2;
		ImageView iv_lanzuan3;
		LinearLayout llLeval;

		RelativeLayout rela_reply;
	}
}
