/*
 * Shows the success screen after an event order is placed. It fills the title, order number and
 * payment deadline from the launching Intent's extras "actyType", "orderCode" and "creatTime".
 * viewInit must run before setListener, because it assigns btnSure. The button's click opens the
 * order list and closes this screen.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.account.OrdersActivity;
import cn.elmerex.base.BaseActivity;

@SuppressLint("SimpleDateFormat")
public class EventProductSureSuccessActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * The layout's btn_close button, relabelled in viewInit as the order-list button; onClick
	 * handles its taps.
	 */
	private Button btnSure;
	private TextView tv_bill_num;
	private TextView tv_pay_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_sure_orders_success);
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		// The extras must be present: getString is called on the bundle directly, and equals is
		// called on the "actyType" value, so a missing value throws NullPointerException.
		Bundle bundle = getIntent().getExtras();
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Only the exact string "12" selects the first title; any other value, including "012",
		// gets the second.
		if (bundle.getString("actyType").equals("12")) {
			tvTitle.setText("恭喜您，秒杀成功");
		} else {
			tvTitle.setText("恭喜您，抢购成功");
		}
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		Button btn = (Button) findViewById(R.id.btn_back);
		btn.setVisibility(View.VISIBLE);
		TextView tv = (TextView) rlTop.findViewById(R.id.tv_top);
		tv.setText("确认订单");
		btnSure = (Button) findViewById(R.id.btn_close);
		btnSure.setText("查看订单");
		tv_bill_num = (TextView) findViewById(R.id.tv_bill_num);
		tv_bill_num.setText("订单已生成，订单号：" + bundle.getString("orderCode"));
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		try {
			// creatTime is inserted verbatim as the deadline text, with no date parsing or
			// formatting.
			String submitTime = bundle.getString("creatTime");
			tv_pay_time.setText("请在" + submitTime + "之前完成支付，否则系统会自动取消订单！");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {
		btnSure.setOnClickListener(this);
	}

	@Override
	protected void getHandle() {

	}

	@Override
	public void onClick(View v) {
		// Opens OrdersActivity with type "00" and isSeller false.
		Intent intent = new Intent();
		intent.putExtra("type", "00");
		intent.putExtra("isSeller", false);
		intent.setClass(this, OrdersActivity.class);
		startActivity(intent);
		// Finishing means Back from the order list skips this confirmation screen.
		finish();
	}

}
