/*
 * Collects a new shop account's details, requests an SMS verification code and submits the
 * registration. The send-code button checks the phone number, starts a 60-second countdown thread
 * that posts ticks to codeHandle, stores the number in ex_phone and posts a request whose reply
 * sets sessionId. Choosing an area opens a picker for request 101, and its comma-separated ids
 * fill areas. Submitting runs doCheck, then doRegister posts the form with that session id, and
 * handler either opens the success screen or shows the server's message.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.AttentionSelectZoneActivity;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.PhoneService;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Values of Message.what that tell handler which request a reply belongs to; each is passed to
	 * putAsynTask along with its request.
	 */
	private final int HANDLEID_SEND_CODE = 2;
	private final int HANDLEID_REGEDIT = 1;
	private AppManage mAppManage;
	private EditText etUsername;// 用户名
	private EditText etPhoneNum;// 手机号
	private Button btnSendCode;// 发送验证码
	private EditText etCode;// 验证码
	private EditText etPassword;// 密码
	private EditText etConfirmPassword;// 确认密码
	private EditText etName;// 门店名称
	private TextView btnLocation;// 地址
	private EditText etDetailsAddr;// 详细地址
	private CheckBox cbAgree;
	private Button btnSubmit;
	private Context context;
	/**
	 * Starts empty and is set only by the send-code reply; doRegister sends it back as sessionid.
	 */
	private String sessionId = "";
	/**
	 * Phone number the last code was requested for; it stays null until a valid number is sent,
	 * which makes doCheck refuse submission.
	 */
	private String ex_phone;
	/**
	 * Province, city and county ids from the area picker, in that order; all three are null until
	 * an area is picked.
	 */
	private String[] areas = new String[3];
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		// viewInit must run first because setListener and getHandle use the views it looks up;
		// mAppManage from dataInit is only read once a registration reply arrives.
		viewInit();
		setListener();
		getHandle();
		dataInit();
	}

	@Override
	protected void viewInit()
	{
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		((Button) rlTop.findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
		tvTop.setText("注册");
		tvTop.setTextColor(getResources().getColor(R.color.black));

		etUsername = (EditText) findViewById(R.id.et_registername);
		etPhoneNum = (EditText) findViewById(R.id.et_registerphonenum);
		etCode = (EditText) findViewById(R.id.et_registercheckcode);
		btnSendCode = (Button) findViewById(R.id.btn_registersendcheckcode);
		etPassword = (EditText) findViewById(R.id.et_registersecret);
		etName = (EditText) findViewById(R.id.et_registershopname);
		btnSubmit = (Button) findViewById(R.id.btn_registernow);
		cbAgree = (CheckBox) findViewById(R.id.cbox_registeragree);
		etConfirmPassword = (EditText) findViewById(R.id.et_registerconfirmpassword);
		btnLocation = (TextView) findViewById(R.id.btn_registerloaction);
		etDetailsAddr = (EditText) findViewById(R.id.et_registerdetailsaddr);
		TextView tvDeal = (TextView) findViewById(R.id.tv_registeragree);
		tvDeal.setOnClickListener(this);
	}

	@Override
	protected void dataInit()
	{
		mAppManage = AppManage.getInstance();
	}

	@Override
	protected void setListener()
	{
		btnSendCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
	}

	@Override
	protected void getHandle()
	{
		// Receives the replies posted by putAsynTask on the main thread; every reply body is
		// parsed as JSON before switching on the request id.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
				switch (msg.what)
				{
				case HANDLEID_REGEDIT:
					// A code of 0 means success; this screen then registers itself with AppManage,
					// whose finishAllActivity is called by the success screen.
					int code = Integer.parseInt(resultMap.get("code").toString());
					if (code == 0)
					{
						mAppManage.addActivityToStack(RegisterActivity.this);
						Intent intent = new Intent();
						intent.setClass(context, RegisterSuccessActivity.class);
						startActivity(intent);
					}
					else
					{
						// MessageCode receives the reply together with a default failure text to
						// show.
						showToast(MessageCode.getMessageCodeValue(context, resultMap, "注册失败"));
					}
					break;
				case HANDLEID_SEND_CODE:
					// Only the session id is kept from the code reply.
					sessionId = JsonService.getSessionid(resultMap);
					break;
				}
			}
		};

		// 获取验证码时间
		codeHandle = new Handler()
		{
			// msg.what carries the seconds left and msg.obj whether the button may be pressed
			// again; the first tick shows 59 and keeps the button disabled, and the tick with 0
			// restores the label and enables it.
			public void handleMessage(android.os.Message msg)
			{
				Boolean isDoCode = (Boolean) msg.obj;
				btnSendCode.setEnabled(isDoCode);
				if (!isDoCode)
				{
					btnSendCode.setText(msg.what + "秒后重新获取");
				}
				else
				{
					btnSendCode.setText("获取验证码");
				}
			}
		};
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_registersendcheckcode:
			doSendCode();
			break;
		case R.id.btn_registerloaction:
			Intent intent = new Intent();
			intent.setClass(context, AttentionSelectZoneActivity.class);
			// Request code 101 is matched in onActivityResult to read the chosen area.
			startActivityForResult(intent, 101);
			break;
		case R.id.tv_registeragree:
			// The agreement is a page loaded from the server, so it is not opened without a
			// network connection.
			if (!PhoneService.hasNetWork(context))
			{
				showToast("请检查网络连接");
				break;
			}
			Intent intent1 = new Intent();
			intent1.setClass(context, RegisterDealActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_registernow:
			if (doCheck())
			{
				doRegister();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 进行注册
	 */
	private void doRegister()
	{
		String url = SYS_URL + "users/register.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", sessionId);
		paramMap.put("mobile", etPhoneNum.getText().toString().trim());
		paramMap.put("username", etUsername.getText().toString().trim());
		paramMap.put("authcode", etCode.getText().toString().trim());
		// The typed password is not sent as typed but passed through StringUtils.getMD5Str first.
		paramMap.put("password", StringUtils.getMD5Str(etPassword.getText().toString().trim()));
		paramMap.put("shopname", etName.getText().toString().trim());// 门店名称
		// doCheck has already required areas[0]; a missing city or county id is sent as an empty
		// string instead of null.
		paramMap.put("areaid1", areas[0]);// 省
		paramMap.put("areaid2", StringUtils.isNullOrEmpty(areas[1]) ? "" : areas[1]);// 市
		paramMap.put("areaid3", StringUtils.isNullOrEmpty(areas[2]) ? "" : areas[2]);// 县
		paramMap.put("address", etDetailsAddr.getText().toString().trim());// 详细地址
		// The reply comes back to handler with what set to HANDLEID_REGEDIT, and the text is shown
		// while the request runs.
		putAsynTask(1, "正在注册...", paramMap, url, HANDLEID_REGEDIT, handler);
	}

	// 获取地址返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Replies for other request codes, or with no data, are ignored, and an empty areaIds
		// leaves the previous areas and label in place; for example "a,b,c" becomes the three ids
		// a, b and c.
		if (requestCode == 101 && data != null)
		{
			Bundle bundle = data.getExtras();
			String areaIds = bundle.getString("areaIds");
			String areaNames = bundle.getString("areaNames");
			if (!StringUtils.isNullOrEmpty(areaIds))
			{
				areas = areaIds.split(",");
				btnLocation.setText(areaNames);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送验证码
	 */
	private void doSendCode()
	{
		String url = SYS_URL + "users/registerAuthCode.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String mobileStr = etPhoneNum.getText().toString().trim();
		// An empty or malformed number does nothing at all, with no message, and leaves ex_phone
		// as it was.
		if (!StringUtils.isNullOrEmpty(mobileStr) && StringUtils.isMobileNO(mobileStr))
		{
			paramMap.put("mobile", mobileStr);
			// The countdown starts before the request is sent, so it runs whatever the request's
			// outcome.
			doCode();
			ex_phone = etPhoneNum.getText().toString().trim();
			putAsynTask(1, "", paramMap, url, HANDLEID_SEND_CODE, handler);
		}
	}

	// 发送验证码倒计时间
	private Handler codeHandle;

	private void doCode()
	{
		// Only the background is changed here; the enabled state and the label follow the
		// codeHandle ticks.
		btnSendCode.setBackgroundResource(R.drawable.gry_2);
		Thread myThread = new Thread()
		{
			public void run()
			{
				// Sends 60 ticks one second apart, decrementing before each send so the values run
				// from 59 down to 0, and only the 0 tick re-enables the button; an interrupt ends
				// the loop early and leaves the button disabled.
				int i = 60;
				while (i > 0)
				{
					try
					{
						Message msg = codeHandle.obtainMessage();
						msg.what = (--i);
						if (i == 0)
						{
							msg.obj = true;
						}
						else
						{
							msg.obj = false;
						}
						codeHandle.sendMessage(msg);
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
				}

			}
		};
		myThread.start();
	}

	private boolean doCheck()
	{
		// The checks run in a fixed order and stop at the first failure, showing one toast and
		// focusing the matching field where there is one; true is returned only when every check
		// passes.
		boolean canSubmit = false;
		String username = etUsername.getText().toString().trim();
		String phoneStr = etPhoneNum.getText().toString().trim();
		String pwdStr = etPassword.getText().toString().trim();
		String pwd2Str = etConfirmPassword.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(username))
		{
			showToast("请输入用户名！");
			etUsername.requestFocus();
		}
		else if (username.length() < 6)
		{
			showToast("请输入6~16位的字母和数字的组合作为用户名！");
			etUsername.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(etPhoneNum.getText().toString().trim()))
		{
			showToast("请输入手机号！");
			etPhoneNum.requestFocus();
		}
		else if (!phoneStr.equals(ex_phone))
		{
			showToast("手机号更改后需重新获取验证码！");
		}
		else if (StringUtils.isNullOrEmpty(etCode.getText().toString().trim()))
		{
			showToast("请输入验证码！");
			etCode.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(pwdStr))
		{
			showToast("请输入密码！");
			etPassword.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(etName.getText().toString().trim()))
		{
			showToast("请输入门店位置！");
			etName.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(pwd2Str))
		{
			showToast("请输入确认密码！");
			etConfirmPassword.requestFocus();
		}
		else if (!pwd2Str.equals(pwdStr))
		{
			showToast("两次密码输入不一致！");
		}
		else if (StringUtils.isNullOrEmpty(areas[0]))
		{
			showToast("请选择所在地区！");
		}
		else if (StringUtils.isNullOrEmpty(etDetailsAddr.getText().toString().trim()))
		{
			showToast("请输入详细地址！");
			etDetailsAddr.requestFocus();
		}
		else if (!cbAgree.isChecked())
		{
			showToast("请阅读并同意注册协议");
		}
		else
		{
			canSubmit = true;
		}
		return canSubmit;
	}

	/**
	 * 返回上一页
	 */
	@Override
	public void goBack(View view)
	{
		// Removes both this screen and the login screen from AppManage before finishing.
		AppManage.getInstance().removieActivity(RegisterActivity.class);
		AppManage.getInstance().removieActivity(LoginActivity.class);
		finish();
	}

	/**
	 * 销毁时
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Calls clearAsynTask so requests queued through putAsynTask are cleared along with the
		// screen.
		clearAsynTask();
	}

}
