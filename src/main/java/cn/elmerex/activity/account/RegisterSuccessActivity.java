/*
 * Shown after a successful registration: sizes its top area to a third of the screen height and
 * offers one button that leads to login. Pressing it asks AppManage to finish every registered
 * activity, then starts LoginActivity and closes itself. AppManage is also told to destroy
 * whenever this screen goes away.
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
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener
{
	private Button btnSure;
	private AppManage mAppManage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_success);
		viewInit();
		setListener();
		dataInit();
	}

	@Override
	protected void viewInit()
	{
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		tvTop.setText("注册成功");
		tvTop.setTextColor(getResources().getColor(R.color.txt_black));
		btnSure = (Button) findViewById(R.id.btn_sure);

		LinearLayout llTop = (LinearLayout) findViewById(R.id.ll_top);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llTop.getLayoutParams();
		MyApplication mApplication = (MyApplication) getApplication();
		// For example, a screen height of 1920 pixels gives a 640-pixel top area; integer division
		// drops any remainder.
		lp.height = mApplication.getScreenHeight() / 3;
		llTop.setLayoutParams(lp);
	}

	@Override
	protected void dataInit()
	{
		mAppManage = AppManage.getInstance();
	}

	@Override
	protected void setListener()
	{
		btnSure.setOnClickListener(this);
	}

	@Override
	protected void getHandle()
	{

	}

	@Override
	public void onClick(View v)
	{
		// RegisterActivity registered itself with AppManage before opening this screen, so it is
		// among the activities finishAllActivity is asked to close.
		mAppManage.finishAllActivity();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Runs each time this screen is destroyed, including after the button has closed it.
		AppManage.getInstance().destroy();
		super.onDestroy();
	}

}
