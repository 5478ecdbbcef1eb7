/*
 * Lists areas with a letter header and a check box, and keeps the choice in maps built from the
 * list at construction. A tap on the row or on the box updates those maps and passes the
 * chosen-name map to a DoGetSelectAreaId callback, which also gets it once from the constructor.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Area;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAreaListviewAdatpter extends MyBaseAdapter {
	private ViewHold vh;
	private Area area;
	/**
	 * idsMap maps position to area id, valuesMap maps id to name, and checkedMap maps position to
	 * its box state.
	 */
	private Map<Integer, String> idsMap = new HashMap<Integer, String>();
	private Map<String, String> valuesMap = new HashMap<String, String>();
	/**
	 * A deselected area stays with an empty name rather than being removed, so the receiver sees
	 * "" for ids turned off and no entry for ids never chosen.
	 */
	private Map<String, String> resultsMap = new HashMap<String, String>();
	/**
	 * Positions are fixed when the adapter is built; a position past the original list has no
	 * entry, and the unboxing in getView would throw.
	 */
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	public DoGetSelectAreaId doSendIds;

	public SelectAreaListviewAdatpter(Context context, List<? extends BaseEntity> datas, DoGetSelectAreaId doSendIds) {
		super(context, datas);
		this.doSendIds = doSendIds;
		for (int i = 0; i < datas.size(); i++) {
			Area item = (Area) datas.get(i);
			idsMap.put(i, item.getAreaId());
			valuesMap.put(item.getAreaId(), item.getAreaName());
			boolean isSelect = item.isSelected();
			if (isSelect) {
				resultsMap.put(item.getAreaId(), item.getAreaName());
			}
			checkedMap.put(i, isSelect);
		}
		// The callback receives the same map object on every call, so it sees later changes unless
		// it copies the map.
		doSendIds.doGetIds(resultsMap);
	}

	/**
	 * Fills the maps as the other constructor does, with a callback that ignores the chosen areas.
	 */
	public SelectAreaListviewAdatpter(Context context, List<? extends BaseEntity> datas) {
		this(context, datas, new DoGetSelectAreaId() {
			@Override
			public void doGetIds(Map<String, String> ids) {
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_home_search_listview, null);
			vh = new ViewHold();
			vh.tvChar = (TextView) convertView.findViewById(R.id.tv_char);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
			vh.cbCheck.clearFocus();
			vh.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			vh.btnSure = (Button) convertView.findViewById(R.id.btn_sure);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		area = (Area) getItem(position);
		vh.tvContent.setText(area.getAreaName());
		String currentName = area.getAreaChar();
		String prveName = position - 1 >= 0 ? ((Area) getItem(position - 1)).getAreaChar() : " ";
		vh.cbCheck.setVisibility(View.VISIBLE);
		// The box state comes from checkedMap, not from the item, so clicks survive view
		// recycling.
		boolean selected = checkedMap.get(position);
		vh.cbCheck.setChecked(selected);
		if (!currentName.equals(prveName)) {
			vh.tvChar.setVisibility(View.VISIBLE);
			vh.tvChar.setText(area.getAreaChar());
		} else
			vh.tvChar.setVisibility(View.GONE);
		final CheckBox cBox = vh.cbCheck;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A row tap toggles the box here, while a tap on the box itself has already been
				// toggled by the widget. Both listeners then record the new state the same way.
				cBox.toggle();
				checkedMap.put(position, cBox.isChecked());
				if (cBox.isChecked()) {
					resultsMap.put(idsMap.get(position), valuesMap.get(idsMap.get(position)));
				} else {
					resultsMap.put(idsMap.get(position), "");
				}
				doSendIds.doGetIds(resultsMap);
			}
		});
		cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedMap.put(position, cBox.isChecked());
				if (cBox.isChecked()) {
					resultsMap.put(idsMap.get(position), valuesMap.get(idsMap.get(position)));
				} else {
					resultsMap.put(idsMap.get(position), "");
				}
				doSendIds.doGetIds(resultsMap);
			}
		});
		return convertView;
	}

	public interface DoGetSelectAreaId {
		void doGetIds(Map<String, String> ids);
	}

	class ViewHold {
		TextView tvChar;
		TextView tvContent;
		CheckBox cbCheck;
		RelativeLayout rlContent;
		Button btnSure;
	}
}
