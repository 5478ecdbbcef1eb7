/*
 * Shows a confirmation after a purchase request is posted, with the upper block sized to a third
 * of the screen height. The return button either opens MyIssueToBuyActivity and then closes, or
 * just closes, depending on an extra from the caller.
 */
package cn.elmerex.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;

public class IssueToBuySucceedActivity extends BaseActivity {

	/**
	 * Set from the isAccount extra, and stays false when the intent has no extras.
	 */
	private boolean ISACCOUNTSUBMIT = false;// 判断是帐户里的提交进来
	private Button btn_fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_succeedissuetobuy);
		dataInit();
		viewInit();
		setListener();
		getHandle();

	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		((TextView) rlTop.findViewById(R.id.tv_top)).setText("发布成功");
		((Button) rlTop.findViewById(R.id.btn_back))
				.setVisibility(View.VISIBLE);
		LinearLayout llTop = (LinearLayout) findViewById(R.id.ll_top);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llTop
				.getLayoutParams();
		MyApplication mApplication = (MyApplication) getApplication();
		// For example, a screen height of 1920 from MyApplication gives a top block 640 high.
		lp.height = mApplication.getScreenHeight() / 3;
		llTop.setLayoutParams(lp);
		btn_fanhui = (Button) findViewById(R.id.btn_issuesucceedback);

	}

	@Override
	protected void dataInit() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ISACCOUNTSUBMIT = bundle.getBoolean("isAccount");
		}
	}

	@Override
	protected void setListener() {
		btn_fanhui.setOnClickListener(clickListener);
	}

	@Override
	protected void getHandle() {

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_issuesucceedback:

				// When isAccount was true only this screen is closed. Otherwise
				// MyIssueToBuyActivity is started first.
				if (!ISACCOUNTSUBMIT) {
					Intent intent = new Intent();
					intent.setClass(IssueToBuySucceedActivity.this,
							MyIssueToBuyActivity.class);
					startActivity(intent);
				}
				IssueToBuySucceedActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

}
