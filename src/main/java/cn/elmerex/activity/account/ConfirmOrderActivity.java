/*
 * Shows the order number after an order is placed. viewInit copies the order fields from the
 * intent extras into the param map and the order code into dingDanhao. The view-order button
 * forwards those same values as extras to OrderDetailActivity and closes this screen. Going back
 * uses AppManage to finish every tracked activity before the base goBack runs.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 确认订单页面
 */
public class ConfirmOrderActivity extends BaseActivity{
	private Button btn_look;
	private TextView tv_number;
	private String dingDanhao;
	/**
	 * The keys match the incoming extra names, so the click handler can pass each value on under
	 * the same key.
	 */
	private Map<String,String> param = new HashMap<String, String>();
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//查看订单页面
			case R.id.btn_chakandingdan:
				Intent intent = new Intent();
				intent.putExtra("orderCode", dingDanhao);
				intent.putExtra("addrName", param.get("addrName"));
				intent.putExtra("orderTime", param.get("orderTime"));
				intent.putExtra("addrPhone", param.get("addrPhone"));
				intent.putExtra("addrArea", param.get("addrArea"));
				intent.putExtra("addrDetail", param.get("addrDetail"));
				intent.putExtra("userName", param.get("userName"));
				intent.putExtra("price", param.get("price"));
				intent.putExtra("num", param.get("num"));
				intent.putExtra("logoUrl", param.get("logoUrl"));
				intent.putExtra("productName", param.get("productName"));
				intent.putExtra("pay", param.get("pay"));
				intent.putExtra("mail", param.get("mail"));
				intent.putExtra("totalPrice", param.get("totalPrice"));
				intent.setClass(ConfirmOrderActivity.this, OrderDetailActivity.class);
				startActivity(intent);
				// Finishing here removes the confirmation screen from the back stack, so leaving
				// the order detail screen does not return to it.
				finish();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		// dataInit is empty. viewInit reads the extras and assigns btn_look, so it must run before
		// setListener.
		dataInit();
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		// Each getString below returns null for a key the caller did not supply. That null is then
		// stored in param and forwarded unchanged.
		Bundle bundle = this.getIntent().getExtras();
		dingDanhao = bundle.getString("orderCode");
		String orderTime = bundle.getString("orderTime");
		String addrName = bundle.getString("addrName");
		String addrPhone = bundle.getString("addrPhone");
		String addrArea = bundle.getString("addrArea");
		String addrDetail = bundle.getString("addrDetail");
		String userName = bundle.getString("userName");
		String price = bundle.getString("price");
		String num = bundle.getString("num");
		String logoUrl = bundle.getString("logoUrl");
		String productName = bundle.getString("productName");
		String pay = bundle.getString("pay");
		String mail = bundle.getString("mail");
		String totalPrice = bundle.getString("totalPrice");
		
		param.put("addrName", addrName);
		param.put("addrPhone", addrPhone);
		param.put("addrArea", addrArea);
		param.put("addrDetail", addrDetail);
		param.put("userName", userName);
		param.put("price", price);
		param.put("num", num);
		param.put("logoUrl", logoUrl);
		param.put("productName", productName);
		param.put("pay", pay);
		param.put("mail", mail);
		param.put("totalPrice", totalPrice);
		param.put("orderTime", orderTime);
		
		RelativeLayout rlTop = (RelativeLayout)findViewById(R.id.layout);
		Button btnBack = (Button)rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView)rlTop.findViewById(R.id.tv_top);
		tvTitle.setText("确认订单");
		
		LinearLayout llTop = (LinearLayout)findViewById(R.id.ll_top);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llTop.getLayoutParams();
		MyApplication mApplication = (MyApplication) this.getApplication();
		// Sets the top section to one third of the screen height reported by MyApplication. For
		// example, 1920 px gives 640 px; integer division drops any remainder.
		lp.height = mApplication.getScreenHeight()/3;
		llTop.setLayoutParams(lp);
		
		btn_look = (Button) findViewById(R.id.btn_chakandingdan);
		tv_number = (TextView) findViewById(R.id.tv_confirmdingdanhao);
		tv_number.setText(dingDanhao);
		
	}
	@Override
	protected void dataInit() {
	}

	@Override
	protected void setListener() {
		btn_look.setOnClickListener(clickListener);
	}

	@Override
	protected void getHandle() {
	}
	/*
	 * 关闭所有页面后返回
	 */
	@Override
	public void goBack(View view) {
		// finishAllActivity and then destroy are called on the shared AppManage instance before
		// super.goBack handles this screen.
		AppManage aManage = AppManage.getInstance();
		aManage.finishAllActivity();
		aManage.destroy();
		super.goBack(view);
	}
}
