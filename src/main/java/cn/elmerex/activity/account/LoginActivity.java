/*
 * Lets a user sign in with a username and password, then keeps the returned session on the
 * application. onCreate builds the views, attaches one shared click listener and then creates the
 * handler. A login click runs doCheck, and only if it passes does doLogin post the trimmed
 * credentials through putAsynTask. The reply arrives at the handler under HANDELEID_DO_LOGIN,
 * which stores the session and buyer flag on success and then closes the screen. The other two
 * clickable views only open the register and password-recovery screens.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.Config;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 *
 *
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	// 登录
	private final int HANDELEID_DO_LOGIN = 1;
	private MyApplication mApplication;
	private EditText etUsername;
	private EditText etPassword;
	private Button btnLogin;
	private TextView tvFindPwd;
	private Context context;
	private Button btnRegister;
	/**
	 * Built in getHandle and passed to putAsynTask by doLogin, so it has to exist before the login
	 * button can be pressed.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppManage.getInstance().addActivityToStack(this);
		mApplication = (MyApplication) getApplication();
		context = this;
		viewInit();
		setListener();
		// The handler is created at the end of onCreate, which still happens before any click can
		// run doLogin and use it.
		getHandle();
	}

	@Override
	protected void viewInit() {
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvFindPwd = (TextView) findViewById(R.id.tv_forgotpassword);
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnRegister=(Button) findViewById(R.id.btn_loginregister);
		btnBack.setVisibility(View.VISIBLE);
		
		tvTop.setText("登录");
		tvTop.setTextColor(getResources().getColor(R.color.black));

		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {
		btnLogin.setOnClickListener(onClickListener);
		btnRegister.setOnClickListener(onClickListener);
		tvFindPwd.setOnClickListener(onClickListener);
	}
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=null;
			switch (v.getId()) {
			case R.id.tv_forgotpassword:
				intent=new Intent();
				intent.setClass(context, RSPSetPhoneActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_login:
				// Validation comes first, so no request is sent while either field is empty.
				if (doCheck()) {
					doLogin();
				}
				break;
			case R.id.btn_loginregister:
				intent=new Intent();
				intent.setClass(context, RegisterActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Returns true only when both trimmed fields are non-empty. The username is checked first, so
	 * with both empty only the username prompt shows and focus goes to that field.
	 */
	private boolean doCheck() {
		boolean flag = false;
		if (StringUtils.isNullOrEmpty(etUsername.getText().toString().trim())) {
			showToast("请输入用户名");
			etUsername.requestFocus();
		} else if (StringUtils.isNullOrEmpty(etPassword.getText().toString()
				.trim())) {
			showToast("请输入密码");
			etPassword.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	private void doLogin() {
		// Both values are trimmed the same way doCheck trimmed them, so a password of "  " is
		// never sent.
		String url = SYS_URL + "users/userLogin.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("username", etUsername.getText().toString().trim());
		paramMap.put("password", etPassword.getText().toString().trim());
		putAsynTask(1, "正在登录", paramMap, url,HANDELEID_DO_LOGIN, handler);
	}

	@Override
	public void goBack(View view) {
		finish();
	}

	@Override
	protected void getHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// An empty reply ends handling here, so the screen stays open and shows no result.
				if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
					return;
				}
				switch (msg.what) {
				// 登录结果
				case HANDELEID_DO_LOGIN:
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					// A code of 0 means success. Any other code keeps the user on this screen.
					if (code == 0) {
						String sessionid = JsonService.getSessionid(resultMap);
						// The buyer flag is parsed from the "data" part of the reply. It is kept
						// both on the application field and, through setUsers, in shared
						// preferences.
						mApplication.ISADVBUYER=JsonService.isAdvBuyer(resultMap.get("data").toString());
						setUsers(sessionid, JsonService.isAdvBuyer(resultMap.get("data").toString()));
						Log.i("sessionid", sessionid);
						finish();
					}else {
						// Shows the text MessageCode derives from the reply, and falls back to
						// "登录失败" when it gives none.
						showToast(MessageCode.getMessageCodeValue(context,resultMap,"登录失败"));
					}

					break;
				}
			};
		};
	}

	/**
	 * Saves the buyer flag under the "isAdvBuyer" preference key and stores the session id on the
	 * application object.
	 */
	private void setUsers(String sessionid, boolean isAdvBuyer) {
		MyApplication app = (MyApplication) getApplication();
		Config.setSharedPreferences(context, "isAdvBuyer", isAdvBuyer);
		app.setSessionid(sessionid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
