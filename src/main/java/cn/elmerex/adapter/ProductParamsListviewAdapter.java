/*
 * Shows a list of ProductParams entries, one name and value pair per row. A row layout is inflated
 * only when no recycled view is given. Its two text views are then kept in a ViewHold stored as
 * the row's tag, so later calls reuse them without looking them up again.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.ProductParams;

import java.util.List;

/**
 * 产品参数列表：参数名和参数值
 */
public class ProductParamsListviewAdapter extends MyBaseAdapter {

	public ProductParamsListviewAdapter(Context context, List<ProductParams> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because the constructor only accepts a List<ProductParams>.
		ProductParams item = (ProductParams) getItem(position);
		ViewHold vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_product_params_listview, null);
			vh = new ViewHold();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tvValue = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tvName.setText(item.getName());
		vh.tvValue.setText(item.getValue());
		return convertView;
	}

	class ViewHold {
		TextView tvName;
		TextView tvValue;
	}
}
