/*
 * Screen with two new-password fields. When both are filled and equal, it posts the confirmation
 * value. On a reply with code 0 it opens RSPSucceedActivity; otherwise it shows the text
 * MessageCode picks from the reply, with a fallback message. It does not finish itself on success,
 * so it stays on the back stack under the success screen until that screen finishes all
 * activities.
 */
package cn.elmerex.activity.account;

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
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写新密码 Activity
 */
public class RSPSetPwdActivity extends BaseActivity {

	private Button btnSend;
	private EditText et_newpassword,et_repassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repassword);
		AppManage.getInstance().addActivityToStack(this);
		viewInit();
		setListener();
		getHandle();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button goBack = (Button) rlTop.findViewById(R.id.btn_back);
		goBack.setVisibility(View.VISIBLE);
		tvTop.setText("找回密码");
		
		btnSend = (Button) findViewById(R.id.btn_repasswordsend);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_repassword = (EditText) findViewById(R.id.et_repassword);
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {
		btnSend.setOnClickListener(onclicklistener);
	}

	/**
	 * 更改密码
	 */
	private void repeatPassword() {
		// The request goes to SYS_URL itself, with no path appended, and carries only the
		// confirmation field.
		String url = SYS_URL ;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		paramMap.put("reNewPassword", et_repassword.getText().toString().trim());
		
		// Message id 100 is the case in this screen's handler that reads the reply.
		putAsynTask(1, "正在提交", paramMap, url, 100);	
	}

	OnClickListener onclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_repasswordsend:
				if(doCheck()){
					repeatPassword();
				}
				break;
			}
		}
	};

	/**
	 * 判断输入
	 */
	private boolean doCheck() {
		// The order is: empty new password, empty confirmation, then mismatch. Only the first two
		// move focus. For example, "a1" and "a1" return true, while "a1" and "a2" show the
		// mismatch toast.
		boolean result = false;
		String newPassword = et_newpassword.getText().toString().trim();
		String reNewPassword = et_repassword.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(newPassword)) {
			showToast("请输入新密码");
			et_newpassword.requestFocus();
		}else if (StringUtils.isNullOrEmpty(reNewPassword)) {
			showToast("请再次输入新密码");
			et_repassword.requestFocus();
		}else if (!newPassword.equals(reNewPassword)) {
			showToast("两次输入的密码不一致");
		}else {
			result = true;
		}
		return result;
	}

	@Override
	protected void getHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Only code 0 opens the success screen; anything else stays here with the error.
				switch (msg.what) {
				case 100:
					// An empty reply is a network failure, which DoHttp has already shown.
					if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
						return;
					}
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					// The reply must hold a numeric code; parseInt would throw if it were missing
					// or not a number.
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						Intent intent = new Intent();
						intent.setClass(RSPSetPwdActivity.this, RSPSucceedActivity.class);
						startActivity(intent);
					} else {
						// The string is a fallback for MessageCode to use when it finds no text
						// for the reply.
						showToast(MessageCode.getMessageCodeValue(RSPSetPwdActivity.this, resultMap, "修改密码失败，请稍后再试！"));
					}
					break;
				default:
					return;
				}
			}
		};
	}
}
