/*
 * Binds CatchSurprise entities to view_item_index3 rows, showing each one's activity name and
 * loading its image into the poster view, reusing recycled rows through a ViewHolder tag.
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
import cn.elmerex.entity.CatchSurprise;
import cn.elmerex.utils.MyBitMapUtils;

import java.util.List;

public class YJXListviewAdapter extends MyBaseAdapter {

	public YJXListviewAdapter(Context context, List<? extends BaseEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyBitMapUtils myBUtils = new MyBitMapUtils();
		ViewHolder vh;
		// Only a null convertView is inflated; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_index3, null);
			vh.ivPoster = (ImageView) convertView.findViewById(R.id.iv_poster);
			vh.tvPosterTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CatchSurprise item = (CatchSurprise) getItem(position);
		vh.tvPosterTitle.setText(item.getActyName());
		// Uses the six-argument loadImage overload with three true flags, unlike ShopAdapter's
		// three-argument call.
		myBUtils.loadImage(mContext, vh.ivPoster, item.getActyImg(), true, true, true);

		return convertView;
	}

	class ViewHolder {
		ImageView ivPoster;
		TextView tvPosterTitle;
	}
}
