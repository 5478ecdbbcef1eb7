/*
 * Second step of password recovery. It takes the session id and mobile number from the intent sent
 * by RSPSetPhoneActivity and lets the user request an SMS code. The user then enters the code and
 * a new password twice, and all of it is posted with that session id. Requesting a code starts a
 * 60-second countdown on a background thread, which posts a message each second to codeHandle to
 * lock and relabel the resend button. A reply with code 0 to the submission opens
 * RSPSucceedActivity and closes this screen.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak") 
public class RSPSetCodeActivity extends BaseActivity {
	private EditText  et_CheckPhone, 
					  et_checkPS, 
					  et_ReCheckPS,
					  etCode;
	private Button btnNext, btnReGetCode;
	/**
	 * sessionId ties both requests on this screen to the server session opened by the previous
	 * screen; mobile is only shown to the user.
	 */
	private String sessionId = "", mobile ;
	/**
	 * Message ids passed to putAsynTask; the handler switches on msg.what to tell which request a
	 * reply belongs to.
	 */
	private final int HANDELEID_DO_SENDCODE = 2,
			 		  HANDELEID_SUBMIT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkcode);
		AppManage.getInstance().addActivityToStack(this);
		// The handler must exist before any request is sent. dataInit must run before viewInit,
		// because viewInit copies mobile into the phone field.
		getHandle();
		dataInit();
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button goBack = (Button) rlTop.findViewById(R.id.btn_back);
		goBack.setVisibility(View.VISIBLE);
		tvTop.setText("找回密码");
		
		btnNext = (Button) findViewById(R.id.et_checkcodenext);
		etCode = (EditText) findViewById(R.id.et_checkcode);
		btnReGetCode = (Button) findViewById(R.id.btn_getcheckcode);
		et_CheckPhone = (EditText) findViewById(R.id.et_checkphonenum);
		et_CheckPhone.setText(mobile);

		et_checkPS = (EditText) findViewById(R.id.et_checkpasswordinput);
		et_ReCheckPS = (EditText) findViewById(R.id.et_recheckpasswordinput);

	}
	
	@Override
	protected void dataInit() {
		if (this.getIntent() != null) {
			Bundle bundle = this.getIntent().getExtras();
			// Both keys are put by RSPSetPhoneActivity before it starts this screen.
			sessionId = bundle.getString("sessionid");
			mobile = bundle.getString("mobile");
		}
	}
	
	@Override
	protected void setListener() {
		btnNext.setOnClickListener(onClickListener);
		btnReGetCode.setOnClickListener(onClickListener);
	}
	
	/**
	 * 获取验证码
	 */
	private void doGetCode() {
		String url = SYS_URL + "users/findPassAuthCode.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", sessionId);
		// The countdown starts as soon as the request is queued, without waiting for the reply, so
		// the button is locked even if sending the code fails.
		putAsynTask(1,"正在验证...", paramMap, url, HANDELEID_DO_SENDCODE);
		doCodeTime();
	}
	
	/**
	 * 提交密码修改
	 */
	private void doSendCode()  {
		String url = SYS_URL + "users/findPassword.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", sessionId);
		// The confirmation field is sent as the password; doCheck has already made sure it equals
		// the first field.
		paramMap.put("password", et_ReCheckPS.getText().toString().trim());
		paramMap.put("authcode", etCode.getText().toString().trim());
		putAsynTask(1, "", paramMap, url, HANDELEID_SUBMIT);
	}
	
	/**
	 * 判断输入
	 */
	private boolean doCheck() {
		// The checks run in order: code, password, confirmation, match. The first failure shows a
		// toast and returns false. For example, code "1234" with passwords "abc" and "abd" reaches
		// the mismatch branch and returns false.
		boolean result = false;
		String newPassword = et_checkPS.getText().toString().trim();
		String reNewPassword = et_ReCheckPS.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(etCode.getText().toString().trim())) {
			showToast("请输入短信验证码");
			etCode.requestFocus();
		}else if (StringUtils.isNullOrEmpty(et_checkPS.getText().toString().trim())) {
			showToast("请输入密码");
			et_checkPS.requestFocus();
		}else if (StringUtils.isNullOrEmpty(et_ReCheckPS.getText().toString().trim())) {
			showToast("请确认密码");
			et_ReCheckPS.requestFocus();
		}else if (!newPassword.equals(reNewPassword)) {
			showToast("两次输入的密码不一致");
		}else {
			result = true;
		}
		return result;
	}
	
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_getcheckcode: // 获取验证码
				doGetCode();
				break;
			case R.id.et_checkcodenext: // 下一步
				if(doCheck()){
					doSendCode();
				}
				break;
			}
		}
	};
	
	@Override
	protected void getHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// An empty reply ends here with no toast and no change of screen.
				if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
					return;
				}
				Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
				int code = 0;
				switch (msg.what) {
				case HANDELEID_SUBMIT:
					code = Integer.parseInt(resultMap.get("code").toString());
					
					// On code 0 the session id goes on to the success screen, and finish() takes
					// this screen off the back stack.
					if(code == 0){
						Intent intent = new Intent();
						intent.putExtra("sessionid", sessionId);
						intent.setClass(RSPSetCodeActivity.this, RSPSucceedActivity.class);
						startActivity(intent);
						finish();
					}else{
						// Any other code shows the wrong-code toast, then posts the server's msg
						// text back to this same handler with id 101010.
						showToast("校验码输入错误，请检查！");
						String error = resultMap.get("msg").toString();
						Message message = this.obtainMessage();
						message.obj = error;
						message.what = 101010;
						this.sendMessage(message);
					}
					break;
				}
			}
		};
	}
	
	private void doCodeTime() {
		btnReGetCode.setBackgroundResource(R.drawable.gry_2);
		new Thread() {
			@Override
			public void run() {
				// The loop sends 60 messages one second apart. The first carries 59 with false,
				// and the last carries 0 with true, which enables the button again.
				int i = 60;
				while (i > 0) {
					try {
						Message msg = codeHandle.obtainMessage();
						msg.what = --i;
						if (i == 0) {
							msg.obj = true;
						} else {
							msg.obj = false;
						}
						codeHandle.sendMessage(msg);
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch the button.
	 */
	private Handler codeHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Boolean isDoCode = (Boolean) msg.obj;
			btnReGetCode.setEnabled(isDoCode);
			// For a tick with what = 42 the label reads "42秒后重新获取" and the button stays disabled.
			if (isDoCode == false) {
				btnReGetCode.setText(msg.what + "秒后重新获取");
			} else {
				btnReGetCode.setText("获取验证码");
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops replies still queued for this handler, so none are handled after the screen is
		// destroyed.
		handler.removeMessages(HANDELEID_DO_SENDCODE);
		handler.removeMessages(HANDELEID_SUBMIT);
	}
	@Override
	public void goBack(View view) {
		finish();
	}
}
