/*
 * Binds Area2 entries to search-list rows, reusing recycled rows through a ViewHold tag. The type
 * passed to the constructor picks the mode: type 1 adds alphabetical index headers, and any other
 * value shows only the name. In both modes the row's selected state mirrors the entry's
 * isSelected().
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Area2;

import java.util.List;

public class AreaTypeSelectAdapter extends MyBaseAdapter {

	public AreaTypeSelectAdapter(Context context, List<? extends BaseEntity> datas,
			int type) {
		super(context, datas, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_home_search_listview, null);
			vh = new ViewHold();
			vh.tvChar = (TextView) convertView.findViewById(R.id.tv_char);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
			vh.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		
		// In index mode the list must already be grouped by getAreaChar(), because only the
		// previous row is compared.
		if(type == 1){
			Area2 area = (Area2) getItem(position);
			vh.tvContent.setText(area.getAreaName());
			
			// show the index letter only for the first entry of each letter group
			String currentName = area.getAreaChar();
			// For example, chars A, A, B show a header at position 0 (compared with " "), hide it
			// at position 1, and show it at position 2. Both branches set the visibility, so a
			// recycled row never keeps a stale header. A null area char would throw on equals.
			String prveName;
			if(position-1 >= 0){
				prveName = ((Area2) getItem(position-1)).getAreaChar();
			}else{
				prveName = " ";
			}
			if(!currentName.equals(prveName)){
				vh.tvChar.setVisibility(View.VISIBLE);
				vh.tvChar.setText(area.getAreaChar());
			}else{
				vh.tvChar.setVisibility(View.GONE);
			}
			// The row's appearance comes from its selected state, and the check box is not set in
			// this method.
			vh.rlContent.setSelected(area.isSelected());
		}else {
			Area2 area = (Area2) getItem(position);
			vh.tvContent.setText(area.getAreaName());
			vh.rlContent.setSelected(area.isSelected());
		}
		return convertView;
	}
	
	class ViewHold{
		TextView tvChar;
		TextView tvContent;
		CheckBox cbCheck;
		RelativeLayout rlContent;
	}
}
