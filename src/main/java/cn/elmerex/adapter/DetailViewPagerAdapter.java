/*
 * Pages a list of image URLs in a ViewPager, one inflated ImageView page per URL. The page view
 * itself is the key that instantiateItem returns, which is why isViewFromObject compares by
 * identity. imgUrls must be non-null because getCount reads its size.
 */
package cn.elmerex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elmerex.R;
import cn.elmerex.utils.MyBitMapUtils;

import java.util.List;

/**
 * 详情页图片轮播的Adapter，每页一张图片
 */
public class DetailViewPagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater mInflater;
	// 图片地址，空地址显示默认图片
	private List<String> imgUrls;
	private MyBitMapUtils bUtils = new MyBitMapUtils();

	public DetailViewPagerAdapter(Context context, List<String> imgUrls) {
		this.context = context;
		this.imgUrls = imgUrls;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.view_item_imageview, null);
		ImageView ivImg = (ImageView) view.findViewById(R.id.img_item);
		// 原图按比例显示
		bUtils.loadImage(context, ivImg, imgUrls.get(position), 0);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
