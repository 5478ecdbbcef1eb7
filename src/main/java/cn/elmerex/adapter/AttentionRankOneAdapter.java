/*
 * Binds AttentionSelectZoneRankOne items to rows showing a first-word header and a name. Recycled
 * rows carry a ViewHolder tag.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.AttentionSelectZoneRankOne;

import java.util.List;

public class AttentionRankOneAdapter extends MyBaseAdapter {

	public AttentionRankOneAdapter(Context context,
			List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AttentionSelectZoneRankOne item = (AttentionSelectZoneRankOne)getItem(position);
		
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.selectzonerankone_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The views are looked up on every bind, not once when the holder is created, so the
		// holder mainly serves as the tag.
		holder.tv_head = (TextView) convertView.findViewById(R.id.tv_selzonerankonehead);
		holder.tv_head.setText(item.getFirstWord());
		// Going by the code, isVisible() returning true hides the header, and false shows it. Both
		// branches set the visibility, so a recycled row takes this item's state.
		if(item.isVisible()){
			holder.tv_head.setVisibility(View.GONE);
		}else{
			holder.tv_head.setVisibility(View.VISIBLE);
		}
		holder.tv_context = (TextView) convertView.findViewById(R.id.tv_selzonerankonecontext);
		holder.tv_context.setText(item.getName());
		
		return convertView;
	}

	 class ViewHolder{
		TextView tv_head;
		TextView  tv_context;
	}
}
