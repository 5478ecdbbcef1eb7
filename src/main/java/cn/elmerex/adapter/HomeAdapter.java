/*
 * Shows a list of AttentionGoods rows, each with name, product and price text. The isCountryPay
 * flag is stored by the constructor, and getView does not read it.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.entity.AttentionGoods;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private boolean isCountryPay;
	private Context context;
	private List<AttentionGoods> mlist;

	public HomeAdapter(Context context, List<AttentionGoods> list,
			boolean isCountryPay) {
		this.context = context;
		this.isCountryPay = isCountryPay;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, rather than the AttentionGoods at that
	 * index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These holders are shared by every getView call and are reassigned each time, so they only
	 * refer to the most recently built row.
	 */
	private TextView tv_name;
	private TextView tv_product;
	private TextView tv_price;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view_item_index1 row is inflated on every call, so convertView is not reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_item_index1, null);

		tv_name = (TextView) view.findViewById(R.id.tv_homeitemname);
		tv_name.setText(mlist.get(position).getName());

		tv_product = (TextView) view.findViewById(R.id.tv_homeitemproduct);
		tv_product.setText(mlist.get(position).getProduct());

		tv_price = (TextView) view.findViewById(R.id.tv_homeitemprice);
		tv_price.setText(mlist.get(position).getPrice());

		return view;

	}

}
