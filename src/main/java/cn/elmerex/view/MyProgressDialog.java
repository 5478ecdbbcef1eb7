/*
 * A small loading dialog obtained only through createDialog, which sets the style, removes the
 * window title, loads the layout and centres the window. The spinner image starts animating every
 * time the dialog starts, and setMessage replaces the text line.
 */
package cn.elmerex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elmerex.R;

/**
 * 加载中对话框：转动的图标和一行提示文字
 */
public class MyProgressDialog extends Dialog {

	/**
	 * Private, so createDialog is the only way to get an instance with its layout already set.
	 */
	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_my_progress);
		// Changes the window's attributes object in place before the dialog is shown.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView ivProgress = (ImageView) dialog.findViewById(R.id.iv_progress);
		ivProgress.setImageResource(R.drawable.loading_big_1);
		return dialog;
	}

	/**
	 * 显示时开始转动图标
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ImageView ivProgress = (ImageView) findViewById(R.id.iv_progress);
		// onStart runs on every show, so the animation restarts each time the dialog reappears.
		ivProgress.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_progress_bg));
	}

	public void setMessage(String message) {
		TextView tvProgress = (TextView) findViewById(R.id.tv_progress);
		tvProgress.setText(message);
	}
}
