/*
 * Shows CatchAround records as rows of buyer name, area, order time, product, a price-and-quantity
 * line and an image. Rows are reused through a ViewHolder stored in the view's tag, and every
 * field is rebound on each call.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.CatchAround;
import cn.elmerex.utils.MyBitMapUtils;

import java.util.List;

public class KZBListviewAdapter extends MyBaseAdapter {

	public KZBListviewAdapter(Context context, List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold = null;
		// A new MyBitMapUtils is created for every row bound.
		MyBitMapUtils bUtils = new MyBitMapUtils();
		if (null == convertView) {
			hold = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_kzb_listview,
					null);
			hold.ivLogo = (ImageView) convertView
					.findViewById(R.id.iv_homeitemphone);
			hold.tvUser = (TextView) convertView.findViewById(R.id.tv_users);
			hold.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
			hold.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			hold.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			hold.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		CatchAround catchAround = (CatchAround) getItem(position);
		hold.tvUser.setText("买家："+catchAround.getUserName());
		// replaceAll treats " " as a regex, which matches a literal space, so all spaces are
		// removed from the area name.
		hold.tvAddr.setText(catchAround.getAreaName().replaceAll(" ", ""));
		hold.tvDate.setText(catchAround.getOrderTime());
		hold.tvTitle.setText(catchAround.getProductName());
		// For example, price 1500 and num 2 give "成交量：1500元X2台".
		hold.tvContent.setText("成交量："+catchAround.getPrice()+"元X"+catchAround.getNum()+"台");

		bUtils.loadImage(mContext, hold.ivLogo, catchAround.getImgUrl());

		return convertView;
	}

	class ViewHolder {
		ImageView ivLogo;
		TextView tvUser, tvAddr, tvDate, tvTitle, tvContent;
	}
}
