/*
 * Last screen of password recovery. Its one button finishes every activity registered with
 * AppManage and opens LoginActivity. Each recovery screen adds itself to that stack in onCreate,
 * which lets this one call clear the whole flow.
 */
package cn.elmerex.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;

public class RSPSucceedActivity extends BaseActivity {
	private Button btn_fixsucceed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixsucceed);
		AppManage.getInstance().addActivityToStack(this);
		viewInit();
		setListener();
		getHandle();
	}
	

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button goBack = (Button) rlTop.findViewById(R.id.btn_back);
		goBack.setVisibility(View.VISIBLE);
		tvTop.setText("登录");
		
		btn_fixsucceed = (Button) findViewById(R.id.btn_fixsucceed);
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {
		btn_fixsucceed.setOnClickListener(onclicklistener);
	}

	OnClickListener onclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_fixsucceed:
				Intent intent = new Intent();
				// This runs before the login screen is started, so only screens already on the
				// stack are finished. This screen is one of them.
				AppManage.getInstance().finishAllActivity();
				
				intent.setClass(RSPSucceedActivity.this, LoginActivity.class);
				startActivity(intent);
				// finish() is still called directly, so this screen closes even though it was
				// already on the AppManage stack.
				finish();
				break;
			}
		}
	};

	/**
	 * This screen makes no requests, so it has no handler to build.
	 */
	@Override
	protected void getHandle() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
