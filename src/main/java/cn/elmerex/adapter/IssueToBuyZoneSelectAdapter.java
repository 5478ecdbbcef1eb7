/*
 * Supplies the letters A–Z as single-character strings for a letter column, with one recycled
 * TextView row per letter. Position, item and id all coincide: position 0 is "A", position 25 is
 * "Z".
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elmerex.R;

/**
 * 区域选择旁的字母列，A到Z
 */
public class IssueToBuyZoneSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] words = new String[26];

	public IssueToBuyZoneSelectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < words.length; i++) {
			// 'A' + i is an int; casting back to char gives consecutive capitals: i = 2 gives "C".
			words[i] = String.valueOf((char) ('A' + i));
		}
	}

	class ViewHolder {
		TextView tv_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Holder reuse: the TextView is looked up once per inflated row.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_item_textview, null);
			viewHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_item.setText(words[position]);
		return convertView;
	}

	@Override
	public int getCount() {
		return words.length;
	}

	@Override
	public Object getItem(int position) {
		return words[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
