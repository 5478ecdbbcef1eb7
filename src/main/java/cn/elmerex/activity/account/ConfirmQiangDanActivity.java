/*
 * Shows a confirmation screen for grabbing a purchase request, then submits it. viewInit reads the
 * purchase and address details from the launching Intent's extras, fills the labels, caches the
 * values in the param map and wires the confirm button. Tapping the button sends the session id
 * and buyingId through putAsynTask, and the reply comes back to handler. On code 0 the handler
 * opens ConfirmOrderActivity with the order code, the order time and every cached value, sets the
 * application's ISREFRESH flag and closes this screen; other codes or an empty reply show a
 * failure toast.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//确认抢单
@SuppressLint("HandlerLeak")
public class ConfirmQiangDanActivity extends BaseActivity{
	
	private Context context;
	private MyApplication mApplication;
	/**
	 * Stays an empty string when the Intent has no extras, and becomes null if the extras lack the
	 * "buyingId" key.
	 */
	private String buyingId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmqiandan);
		
		mApplication = (MyApplication) getApplication();
		context = this;
		viewInit();
		setListener();
		getHandle();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout)findViewById(R.id.lay_confirmqiandan);
		TextView tv_top = (TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setVisibility(View.VISIBLE);
		tv_top.setText("确认抢单");
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		
		// Without extras the labels stay unfilled and the confirm button gets no listener, so only
		// the failure toast appears and nothing can be submitted.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			buyingId = bundle.getString("buyingId");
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
			
			// The values are cached so the handler can forward them to the next screen after the
			// server replies, without reading the Intent again.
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
			
			//收货人
			TextView tvName = (TextView)findViewById(R.id.tv_confirmqiandan_name);
			tvName.setText(addrName);
			//收货人手机号
			TextView tvPhone = (TextView)findViewById(R.id.tv_confirmqiandan_phone);
			tvPhone.setText(addrPhone);
			//收货地址
			TextView tvArea = (TextView)findViewById(R.id.tv_confirmqiandan_addr);
			tvArea.setText(addrArea);
			//详细地址
			TextView tvDetail = (TextView)findViewById(R.id.tv_confirmqiandan_detail);
			tvDetail.setText(addrDetail);
			//买家
			TextView tvBuyer = (TextView)findViewById(R.id.tv_confirmqiangdan_buyer);
			tvBuyer.setText(userName);
			//价格
			TextView tvPrice = (TextView)findViewById(R.id.tv_confirmqiangdan_price);
			tvPrice.setText("￥"+price);
			//数量
			TextView tvNum = (TextView)findViewById(R.id.tv_confirmqiangdan_count);
			tvNum.setText(num);
			//商品图片
			ImageView ivLogo = (ImageView)findViewById(R.id.iv_confirmqiangdan_phone);
			MyBitMapUtils bUtils = new MyBitMapUtils();
			bUtils.loadImage(context, ivLogo,logoUrl);
			//商品名称
			TextView tvProduct = (TextView)findViewById(R.id.tv_confirmqiangdan_phonename);
			tvProduct.setText(productName);
			//商品数量
			TextView tv_item_num= (TextView) findViewById(R.id.tv_item_num);
			tv_item_num.setText("\tx"+num);
			//内容
			TextView tvContent = (TextView)findViewById(R.id.tv_confirmqiangdan_phoneprice);
			tvContent.setText("￥"+price);
			//付款方式
			TextView tvZhiFu = (TextView)findViewById(R.id.tv_confirmqiangdan_zhifu);
			// Only "1" sets a label here; any other pay value leaves the text the layout already
			// holds.
			if(pay.equals("1")){
				tvZhiFu.setText("在线支付");
			}
			//运费
			TextView tvMail = (TextView)findViewById(R.id.tv_confirmqiangdan_yunfei);
			// "1" shows that the buyer pays shipping on delivery, and any other value shows that
			// the seller covers shipping.
			if(mail.equals("1")){
				tvMail.setText("买家到付");
			} else {
				tvMail.setText("卖家包邮");
			}
			//总金额
			TextView tvTotal = (TextView)findViewById(R.id.tv_confirmqiangdan_zongjine);
			tvTotal.setText("￥"+totalPrice);
			
			Button btn_confirmQiangDan = (Button)findViewById(R.id.btn_confirmqiangdan);
			btn_confirmQiangDan.setOnClickListener(clickListener);
		} else {
			showToast("抢单失败");
		}
	}
	
	/**
	 * Field initializers run when the object is constructed, before onCreate, so the map already
	 * exists when viewInit fills it, even though it is declared further down.
	 */
	private Map<String, String> param = new HashMap<String, String>();

	@Override
	protected void dataInit() {
		
	}

	@Override
	protected void setListener() {
		
	}
	
	/**
	 * Reacts only to the confirm button's id and ignores clicks from any other view that might
	 * share this listener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.btn_confirmqiangdan://提交按钮
				doSubmit();
				break;
			}
		}
	};
	
	//提交
	private void doSubmit(){
		// The request posts only the session id and purchase id; the other details on screen are
		// kept locally and never sent.
		String url = SYS_URL+"purchase/purchaseConfirm.html";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("purchaseid", buyingId);

		// The text is the progress message shown while the request runs, and the server's reply is
		// delivered to handler tagged with HANDLEID_SUBMIT.
		putAsynTask(0, "正在抢单...", params, url, HANDLEID_SUBMIT, handler);
	}

	/**
	 * The handler never checks msg.what, so it treats every message it receives as the reply to
	 * this submit.
	 */
	private final int HANDLEID_SUBMIT = 1;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// msg.obj carries the raw response text; an empty response falls through to the
			// generic failure toast.
			if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
				Map<String,Object> resultMap = JsonService.getContentJson(msg.obj.toString());
				// Code 0 means success; any other number takes the server-message path below.
				int code = Integer.parseInt(resultMap.get("code").toString());
				switch (code) {
				case 0:
					try {
						// If "data" has no orderCode or orderTime, a JSONException is thrown and
						// only printed, so the screen stays open with no message to the user.
						JSONObject json = new JSONObject(resultMap.get("data").toString());
						String orderCode = json.getString("orderCode");
						String orderTime = json.getString("orderTime");
						
						Intent intent = new Intent();
						intent.putExtra("orderCode", orderCode);
						intent.putExtra("orderTime", orderTime);
						
						intent.putExtra("buyingId", buyingId);
						intent.putExtra("addrName", param.get("addrName")); 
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
						
						intent.setClass(ConfirmQiangDanActivity.this, ConfirmOrderActivity.class);
						startActivity(intent);
						// The flag lives on the shared application object, so it is still set
						// after this activity finishes.
						mApplication.ISREFRESH = true;
						ConfirmQiangDanActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					// MessageCode receives the whole result map along with a default failure text
					// to display.
					showToast(MessageCode.getMessageCodeValue(context, resultMap, "抢单失败！"));
					break;
				}
			} else {
				showToast("抢单失败！");
			}
		}
	};

	@Override
	protected void getHandle() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the asynchronous tasks started through putAsynTask, so that work still pending is
		// cleared when the screen goes away.
		clearAsynTask();
	}
}
