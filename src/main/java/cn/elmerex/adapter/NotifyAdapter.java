/*
 * Shows each Messages entry as a recycled row with its title and time, using the holder pattern on
 * the inflater and items the base class provides.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Messages;

import java.util.List;

/**
 * 通知列表：标题和时间
 */
public class NotifyAdapter extends MyBaseAdapter {

	public NotifyAdapter(Context context, List<Messages> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Messages item = (Messages) getItem(position);
		ViewHold vh = null;
		// Views are looked up only when a row is inflated; recycled rows reuse the cached holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.accountnotifi_item, null);
			vh = new ViewHold();
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_noti1);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_noti2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tvTitle.setText(item.getTitle());
		vh.tvTime.setText(item.getTime());
		return convertView;
	}

	class ViewHold {
		TextView tvTitle;
		TextView tvTime;
	}
}
