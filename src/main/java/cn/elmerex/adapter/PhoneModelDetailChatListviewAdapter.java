/*
 * Shows comment rows with author, time, text and the agree and disagree counts. The icons are
 * chosen from the user's vote flag. The adapter never changes counts or flags itself: taps only
 * report the comment id and vote type to IAgreeOrDisAgree. The caller must update the data and
 * refresh to show the result.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.ProductChat;

import java.util.List;

/**
 * 聊一聊列表：发表人、时间、内容，以及赞同/不赞同
 * flag为当前用户的投票：1已赞同，2已不赞同，3都有
 */
public class PhoneModelDetailChatListviewAdapter extends MyBaseAdapter {

	private IAgreeOrDisAgree iAgreeOrDisAgree;

	public PhoneModelDetailChatListviewAdapter(Context context, List<ProductChat> datas, IAgreeOrDisAgree iAgreeOrDisAgree) {
		super(context, datas);
		this.iAgreeOrDisAgree = iAgreeOrDisAgree;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductChat item = (ProductChat) getItem(position);
		ViewHold vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_phone_model_detail_chat, null);
			vh = new ViewHold();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tvAgree = (TextView) convertView.findViewById(R.id.tv_agree);
			vh.tvDisAgree = (TextView) convertView.findViewById(R.id.tv_dis_agree);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tvName.setText(item.getUserName());
		vh.tvDate.setText(item.getTime());
		vh.tvContent.setText(item.getContent());
		vh.tvAgree.setText(item.getAgreeNum());
		vh.tvDisAgree.setText(item.getDisAgreeNum());
		// 已投过的一方显示为高亮图标
		boolean agreed = "1".equals(item.getFlag()) || "3".equals(item.getFlag());
		boolean disAgreed = "2".equals(item.getFlag()) || "3".equals(item.getFlag());
		vh.tvAgree.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
				agreed ? R.drawable.img_agree_2 : R.drawable.img_agree), null, null, null);
		vh.tvDisAgree.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
				disAgreed ? R.drawable.img_dis_agree_2 : R.drawable.img_dis_agree), null, null, null);
		// Taps are reported whatever the current flag, so repeat votes reach the callback too. The
		// listeners are rebound on each bind for the row's current item.
		vh.tvAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iAgreeOrDisAgree.doAgree(item.getId(), 1);
			}
		});
		vh.tvDisAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iAgreeOrDisAgree.doAgree(item.getId(), 2);
			}
		});
		return convertView;
	}

	class ViewHold {
		TextView tvName;
		TextView tvDate;
		TextView tvContent;
		TextView tvAgree;
		TextView tvDisAgree;
	}

	public interface IAgreeOrDisAgree {
		/**
		 * @param id 评论主键
		 * @param type 1为赞同，2为不赞同
		 */
		public void doAgree(String id, int type);
	}
}
