/*
 * Sizes an ImageView for a given layout, then queues an image URL on a LoadImage to fill it. Each
 * loadImage overload sets the scale type and, depending on its arguments, new layout params. A URL
 * that StringUtils.isNullOrEmpty counts as empty then gets a placeholder drawable. Any other URL
 * is percent-encoded with its separators kept and passed to a fresh LoadImage built with the
 * target width and height.
 */
package cn.elmerex.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elmerex.R;
import cn.elmerex.utils.img.LoadImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *
 * bitmap帮助类
 *
 */
public class MyBitMapUtils {
	/**
	 * @param iv
	 * @param url
	 * @param mContext
	 */
	public void loadImage(Context mContext,ImageView iv,String url){
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// Dimension resources come back as pixel floats; the cast truncates them, and the size is
		// applied as RelativeLayout params.
		int w = (int)mContext.getResources().getDimension(R.dimen.width_img_list);
		int h = (int)mContext.getResources().getDimension(R.dimen.height_img_list);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
		iv.setLayoutParams(lp);
		
		// Null, an empty string and the literal text "null" all count as no URL.
		if(!StringUtils.isNullOrEmpty(url)){
			try {
				// URLEncoder turns spaces into '+', so those become %20, and the encoded ':', '/',
				// '?', '=' and '&' are put back so the URL keeps its structure. '%25' is restored
				// last so escapes already in the input stay single-encoded: a/b c?x=1 encodes to
				// a%2Fb+c%3Fx%3D1 and ends as a/b%20c?x=1, while an input %20 becomes %2520 and
				// then %20 again.
				url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
				LoadImage li = new LoadImage(mContext,w,h);
				li.addTask(url, iv);
			} catch (UnsupportedEncodingException e) {
				// If encoding failed, nothing would be queued and the view would keep its current
				// drawable.
				e.printStackTrace();
			}
		}else{
			iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_img_default2));
		}
		
		
	}
	/**
	 * @param context
	 * @param iv
	 * @param url
	 * @param isLinearLayout 父类是否是LinearLayout
	 * @param isWFill 是否是模式是通栏
	 * @param isSetWH 是否设置固定宽高
	 */
	public void loadImage(Context mContext,ImageView iv,String url,boolean isLinearLayout,boolean isWFill,boolean isSetWH){
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		int w = 0;
		int h = 0;
		// Fixed-size list image, only for a LinearLayout parent with isWFill false and isSetWH
		// true; it uses the same sizes and placeholder as the single-size overload.
		if(isLinearLayout && !isWFill && isSetWH){
			w = (int)mContext.getResources().getDimension(R.dimen.width_img_list);
			h = (int)mContext.getResources().getDimension(R.dimen.height_img_list);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,h);
			iv.setLayoutParams(lp);
			if(!StringUtils.isNullOrEmpty(url)){
				try {
					url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
					LoadImage li = new LoadImage(mContext,w,h);
					li.addTask(url, iv);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_img_default2));
			}
		}else if(isLinearLayout && isWFill){
			h = (int)mContext.getResources().getDimension(R.dimen.width_img_detail);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,h);
			iv.setLayoutParams(lp);
			if(!StringUtils.isNullOrEmpty(url)){
				try {
					url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
					LoadImage li = new LoadImage(mContext,w,h);
					li.addTask(url, iv);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_img_default));
			}
			
		}else{
			if(!StringUtils.isNullOrEmpty(url)){
				try {
					url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
					LoadImage li = new LoadImage(mContext,w,h);
					li.addTask(url, iv);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_img_default));
			}
		}
		
	}
	
	/**
	 * 特殊用于加载原始大图
	 * @param iv
	 * @param url
	 * @param mContext
	 */
	public void loadImage(Context mContext,ImageView iv,String url,int type){
		// FIT_CENTER is the default; type 3 overrides it with full width, wrapped height and
		// FIT_START, type 1 with full width, the detail height and FIT_XY, and any other type
		// keeps the existing layout params.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if(type == 3){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_START);
		}else if(type == 1){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int)mContext.getResources().getDimension(R.dimen.width_img_detail));
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if(!StringUtils.isNullOrEmpty(url)){
			try {
				url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
				// The load size is 0 by 0 for every type, whatever layout the view was given.
				LoadImage li = new LoadImage(mContext,0,0);
				li.addTask(url, iv);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_img_default2));
		}
	}
	
	/**
	 * 特殊用于自己设置长度
	 * @param iv
	 * @param url
	 * @param mContext
	 * @param w
	 * @param h
	 */
	public void loadImage(Context mContext,ImageView iv,String url,int w,int h){
		// If the parent is not a RelativeLayout, the cast below throws and the same size is applied
		// as LinearLayout params instead.
		try {
			// The cast value is not used further; a null parent casts without error, so it also
			// takes the RelativeLayout path.
			RelativeLayout parent = (RelativeLayout) iv.getParent();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (Exception e) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,h);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if(!StringUtils.isNullOrEmpty(url)){
			try {
				url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
				System.out.println("w="+w+"h="+h);
				LoadImage li = new LoadImage(mContext,w,h);
				li.addTask(url, iv);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_img_default2));
		}
		
		
	}
	
	
}
