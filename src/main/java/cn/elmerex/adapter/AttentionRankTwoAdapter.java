/*
 * Shows each AttentionSelectZoneRankTwo item's name in a single-text row. Recycled rows are reused
 * through a viewHolder tag.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.AttentionSelectZoneRankTwo;

import java.util.List;

public class AttentionRankTwoAdapter extends MyBaseAdapter {

	public AttentionRankTwoAdapter(Context context,
			List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AttentionSelectZoneRankTwo item = (AttentionSelectZoneRankTwo) getItem(position);
		
		viewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_textview_item, null);
			holder = new viewHolder();
			convertView.setTag(holder);
		}else{
			holder =(viewHolder) convertView.getTag();
		}
		
		// The TextView is looked up again on every bind, so a reused row still finds its own view.
		holder.textview = (TextView) convertView.findViewById(R.id.textview);
		holder.textview.setText(item.getName());

		
		return convertView;
	}

	class viewHolder{
		TextView textview;
	}
}
