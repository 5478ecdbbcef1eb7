/*
 * Shows the order-confirmation screen with only its title bar set up: the title text and a visible
 * back button, which goBack handles by closing the activity.
 */
package cn.elmerex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;

public class ConfirmOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmorder);

		viewInit();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tv_top = (TextView)  rlTop.findViewById(R.id.tv_top);
		tv_top.setText("确认订单");
		
		Button btn_back = (Button) rlTop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
	}

	/**
	 * dataInit, setListener and getHandle are left empty, and onCreate calls only viewInit.
	 */
	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void getHandle() {

	}
	
	@Override
	public void goBack(View view) {
		finish();
	}

}
