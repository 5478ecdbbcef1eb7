/*
 * First step of password recovery. It checks the typed username and posts it to the server. On a
 * reply with code 0 it takes the session id from the reply and the mobile number from its data
 * object. It then opens RSPSetCodeActivity with those values and the username, and finishes
 * itself. Any other code keeps the user here with a not-found toast.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回登陆密码 Activity
 */
@SuppressLint("HandlerLeak")
public class RSPSetPhoneActivity extends BaseActivity {

	private Button btnGetPhoneCode;
	private EditText etUsername;
	/**
	 * Holds the username as it was when the request was sent, so edits made after the click do not
	 * change what is passed to the next screen.
	 */
	private String userName;

    /**
     * The id that getPhoneCode passes to putAsynTask and that the handler's case matches.
     */
    private final int HANDLEID_GET_USERNAME = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findsecret);
		AppManage.getInstance().addActivityToStack(this);
		viewInit();
		setListener();
		// getHandle runs last in onCreate but before any click can start a request, so the handler
		// exists whenever a reply arrives.
		getHandle();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button goBack = (Button) rlTop.findViewById(R.id.btn_back);
		goBack.setVisibility(View.VISIBLE);
		tvTop.setText("找回密码");
		
		etUsername = (EditText) findViewById(R.id.et_findsecretphonenum);
		btnGetPhoneCode = (Button) findViewById(R.id.btn_findsecretgetcode);
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {
		btnGetPhoneCode.setOnClickListener(onclicklistener);
		
	}

	/**
	 * 获取手机验证码
	 */
	private void getPhoneCode() {
		String url = SYS_URL + "users/getMobile.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();

		userName = etUsername.getText().toString().trim();
		paramMap.put("username", etUsername.getText().toString().trim());
		
		putAsynTask(1, "正在发送验证码...", paramMap, url, HANDLEID_GET_USERNAME);	
	}

	OnClickListener onclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_findsecretgetcode: // 获取手机验证码
				if(doCheck()){
					getPhoneCode();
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
				if(StringUtils.isNullOrEmpty(msg.obj.toString())){
					return;
				}
				
				String data = "";
				int code = 0;
				Map<String, Object> resultMap = null;
				switch (msg.what) {
				case HANDLEID_GET_USERNAME:
					resultMap = JsonService.getContentJson(msg.obj.toString());
					code = Integer.parseInt(resultMap.get("code").toString());
					if(code == 0){
						// The session id is read from the parsed reply by JsonService, and
						// RSPSetCodeActivity sends it with every later request.
						String sessionid = JsonService.getSessionid(resultMap);
						data = resultMap.get("data").toString();
						String mobile = "";
						// If data is not JSON or has no mobile key, the exception is printed and
						// mobile stays "". The next screen still opens, with an empty phone field.
						try {
							mobile = new JSONObject(data).getString("mobile");
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						Intent intent = new Intent();
						intent.putExtra("sessionid", sessionid);
						intent.putExtra("mobile", mobile);
						intent.putExtra("username", userName);
						intent.setClass(RSPSetPhoneActivity.this, RSPSetCodeActivity.class);
						startActivity(intent);
						finish();
					}else{
						// Every non-zero code gives this same toast, whatever the server's reason
						// was.
						showToast("该用户在系统中并不存在，请检查你的输入！");
					}
					break;
				}
			}
		};
	}
	
	/**
	 * 判断输入
	 */
	private boolean doCheck() {
		// Rejects empty names and names shorter than six characters. For example, "abc12" (5
		// characters) fails the second branch, and "abc123" passes.
		boolean result = false;
		String username = etUsername.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(username)) {
			showToast("请输入用户名！");
			etUsername.requestFocus();
		}else if(username.length() < 6){
			showToast("请输入6~16位的字母和数字的组合作为用户名！");
			etUsername.requestFocus();
		}else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(HANDLEID_GET_USERNAME);
		// Also calls the base class's clearAsynTask, which the code-entry screen does not do in
		// its onDestroy.
		this.clearAsynTask();
	}
}
