/*
 * Shows a fixed list of icon-and-label rows, where row i pairs imageids[i] with texts[i]. The row
 * count comes from imageids, so texts must be at least as long.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;

public class AccountAdapter extends BaseAdapter {

	private int[] imageids;
	private ImageView imageview;
	private TextView textview;
	private String[] texts;
	private Context context;

	public AccountAdapter(Context context, int[] imageids, String[] texts) {
		this.context = context;
		this.imageids = imageids;
		this.texts = texts;
	}

	@Override
	public int getCount() {
		return imageids.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. The imageview and
		// textview fields end up holding only the most recently bound row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.account_item, null);

		imageview = (ImageView) view.findViewById(R.id.image_itemaccount);
		textview = (TextView) view.findViewById(R.id.text_itemaccount);

		imageview.setImageResource(imageids[position]);
		textview.setText(texts[position]);

		return view;
	}

}
