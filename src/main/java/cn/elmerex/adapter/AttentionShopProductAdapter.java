/*
 * Lists the name of each AttentionSelectZoneRankOne item in a shop product row. Recycled rows are
 * reused through a ViewHolder tag.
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

public class AttentionShopProductAdapter extends MyBaseAdapter {

	public AttentionShopProductAdapter(Context context,
			List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AttentionSelectZoneRankOne item = (AttentionSelectZoneRankOne) getItem(position);
		
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_attenshopproduct_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The name view is looked up on every bind, not cached when the holder is created, so the
		// holder only marks the row as already inflated.
		holder.tv_productName = (TextView) convertView.findViewById(R.id.tv_itemattenshopname);
		holder.tv_productName.setText(item.getName());

		return convertView;
	}

	class ViewHolder{
		TextView tv_productName;
	}
}
