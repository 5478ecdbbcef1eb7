/*
 * Shows the confirmation screen after an order is placed. onCreate loads the layout, keeps the
 * application object, then calls viewInit and then setListener. viewInit reads the order code and
 * creation time from the launching intent's extras and shows a payment deadline. The close button
 * raises a flag on the shared application object and then finishes the screen.
 */
package cn.elmerex.activity.cart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CartSureOrdersSuccessActivity extends BaseActivity implements View.OnClickListener{
	private MyApplication  mApplication;
	private Button btnSure;
	private TextView tv_bill_num,tv_pay_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_sure_orders_success);
		mApplication = (MyApplication) getApplication();
		viewInit();
		setListener();
	}
	
	@Override
	protected void viewInit() {
		// The launching intent must carry extras, because the order code is read from them without
		// a check.
		Bundle bundle = getIntent().getExtras();
		
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		TextView tv = (TextView) rlTop.findViewById(R.id.tv_top);
		tv.setText("确认订单");
		btnSure = (Button) findViewById(R.id.btn_close);
		tv_bill_num = (TextView) findViewById(R.id.tv_bill_num);
		tv_bill_num.setText("订单已生成，订单号：" + bundle.getString("orderCode"));
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		try {
			String submitTime = bundle.getString("creatTime");
			// Returning early leaves the deadline text as the layout default. setListener still
			// runs because onCreate calls it after viewInit.
			if(StringUtils.isNullOrEmpty(submitTime)){
				return;
			}
			// Only the hour and minute are parsed and shown. For example, "22:30" plus 60*60*2000
			// ms (7,200,000 ms, two hours) is shown as "00:30", wrapping past midnight. A time
			// that fails to parse is caught here and the deadline text is left unset.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
			Date date = df.parse(submitTime.trim());
			// payment deadline is two hours after the order was created
			Date newDate2 = new Date(date.getTime()+60*60*2000);
			String payTime = df.format(newDate2);
			tv_pay_time.setText("请在" + payTime + "之前完成支付，否则系统会自动取消订单！");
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
		// The flag is set before finish() so it is already in place when this screen closes.
		mApplication.ISBACKTOACCOUNT = true;
		finish();
	}

}
