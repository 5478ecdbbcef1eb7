/*
 * Shows Messages in one of two looks. A recommended message becomes a poster banner with its title
 * in a tag overlay. Any other message shows a logo, title, abstract and time. Both branches set
 * every child's visibility, because a recycled row may have last shown the other look.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Messages;
import cn.elmerex.utils.MyBitMapUtils;

import java.util.List;

public class InfoListviewAdapter extends MyBaseAdapter {

	private MyBitMapUtils myBUtils;
	/**
	 * Overwritten with the id of the most recently bound recommended message.
	 */
	private String InfoId;

	public InfoListviewAdapter(Context context, List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		Messages messages = (Messages) getItem(position);
		// A new MyBitMapUtils is created on every getView call.
		myBUtils = new MyBitMapUtils();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_info, null);
			hold = new ViewHold();
			hold.ivTop = (ImageView) convertView.findViewById(R.id.iv_top);
			hold.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			hold.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			hold.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			hold.tvTime = (TextView) convertView.findViewById(R.id.tv_infotime);
			hold.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			hold.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			hold.rl_tag = (RelativeLayout) convertView
					.findViewById(R.id.rl_tag);
			convertView.setTag(hold);
		} else {

			hold = (ViewHold) convertView.getTag();
		}

		// The message counts as recommended when its flag string ends in "1", e.g. "1" or "11"; a
		// null flag throws a NullPointerException here.
		if (messages.getIsRecommend().endsWith("1")) {
			hold.ivTop.setVisibility(View.VISIBLE);
			hold.rl_tag.setVisibility(View.VISIBLE);
			myBUtils.loadImage(mContext, hold.ivTop, messages.getPosterUrl(), 1);
			hold.tv_tag.setVisibility(View.VISIBLE);
			hold.tv_tag.setText(messages.getTitle());
			// Since rows bind in scroll order, this holds the last recommended message drawn, not
			// necessarily the first one.
			this.InfoId = messages.getInfoId();
			hold.ivLogo.setVisibility(View.GONE);
			hold.tvContent.setVisibility(View.GONE);
			hold.tvTitle.setVisibility(View.GONE);
			hold.tvTime.setVisibility(View.GONE);
			hold.ivTag.setVisibility(View.GONE);
		} else {
			hold.ivTop.setVisibility(View.GONE);
			hold.tv_tag.setVisibility(View.GONE);
			hold.rl_tag.setVisibility(View.GONE);
			hold.ivLogo.setVisibility(View.VISIBLE);
			hold.tvContent.setVisibility(View.VISIBLE);
			hold.tvTitle.setVisibility(View.VISIBLE);
			hold.tvTime.setVisibility(View.VISIBLE);
			hold.ivTag.setVisibility(View.VISIBLE);
			// Text is set only in this branch; the hidden views in a recommended row keep stale
			// text, but they are not shown.
			hold.tvTitle.setText(messages.getTitle());
			hold.tvContent.setText(messages.getAbstracts());
			hold.tvTime.setText(messages.getTime());
			myBUtils.loadImage(mContext, hold.ivLogo, messages.getImgUrl());
		}
		return convertView;
	}

	private class ViewHold {
		ImageView ivTop, ivLogo,ivTag;
		RelativeLayout rl_tag;
		TextView tvTitle, tvContent, tvTime,tv_tag;
	}

}
