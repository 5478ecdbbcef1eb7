/*
 * Shows a checkbox list of zones and tracks the selected names in a String array that runs
 * parallel to the list. Each position holds the zone's name when checked, or "" when not. After
 * every change, and on every bind, the whole array is passed to the DoSelect callback, so the
 * receiver always sees the full current selection.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.entity.AttentionSelectZoneRankOne;

import java.util.List;

public class IssueToBuyZoneSelectAdapter_ extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AttentionSelectZoneRankOne> list;
	private DoSelect doSelect;
	/**
	 * Sized once from the list in the constructor, so the list must not grow afterwards, or
	 * names[position] goes out of bounds.
	 */
	private String[] names = null;
	public IssueToBuyZoneSelectAdapter_(Context context,
			List<AttentionSelectZoneRankOne> datas,DoSelect doSelect) {
		this.list = datas;
		inflater = LayoutInflater.from(context);
		this.doSelect = doSelect;
		names = new String[getCount()];
	}

	class ViewHolder { 
		CheckBox checkbox;
		TextView tv_addr, tv_word;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final AttentionSelectZoneRankOne data = (AttentionSelectZoneRankOne) getItem(position);
		
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_issuetb_zonesele, null);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.cbox_issuetbzone);
			viewHolder.tv_word = (TextView) convertView.findViewById(R.id.tv_issuetbzoneitem_word);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.checkbox.setText(data.getName());
		// The listener is replaced before setChecked runs, so a checked-state change caused by
		// binding updates this row's position rather than the position the recycled view last
		// showed.
		viewHolder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean ischecked) {
						// A checked box stores the zone name and an unchecked box stores "", so
						// empty strings mark unselected positions.
						String s = "";
						if (ischecked)
							s = data.getName();
						else
							s = "";
						names[position] = s;
						doSelect.doCheck(names);
					}
				});

		viewHolder.checkbox.setChecked(data.isSelect());
		// The entry is also written directly from isSelect, because setChecked fires no listener
		// when the state does not change.
		if(data.isSelect()){
			names[position] = data.getName();
			doSelect.doCheck(names);
		}else{
			names[position] = "";
			doSelect.doCheck(names);
		}
		// The first-letter header is shown only for items flagged visible.
		if (data.isVisible()) {
			viewHolder.tv_word.setText(data.getFirstWord());
		} else {
			viewHolder.tv_word.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item id is 0.
		return 0;
	}

	/**
	 * doCheck always receives the adapter's own names array, so later checks change the same array
	 * the receiver holds.
	 */
	public interface DoSelect {
		void doCheck(String[] names);
	}

}
