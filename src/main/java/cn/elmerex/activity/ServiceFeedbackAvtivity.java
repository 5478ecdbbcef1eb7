/*
 * Sends free-text user feedback to feedback/feed.html with the session id and an empty assess. The
 * button listener rejects text that is empty after trimming; otherwise doFanKui posts it. The
 * handler shows a toast and closes the screen when the reply code is 0. onDestroy clears pending
 * tasks and any queued reply.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @category 用户反馈页面
 * @packedage cn.elmerex.activity
 */
@SuppressLint("HandlerLeak")
public class ServiceFeedbackAvtivity extends BaseActivity {
	private Button feedback_btn;
	private EditText feedback_context;
	private RelativeLayout rlTop;
	private TextView tvTop;
	private final int HANDLEID_FANKUI = 1;
	private MyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mApplication = (MyApplication) getApplication();
		viewInit();
		setListener();
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void viewInit() {
		rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		feedback_btn = (Button) findViewById(R.id.feedback_btn);
		feedback_context = (EditText) findViewById(R.id.feedback_context);
		btnBack.setVisibility(View.VISIBLE);
		tvTop.setText("用户反馈");
	}

	@Override
	protected void setListener() {
		feedback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Whitespace-only text counts as empty: "   " trims to "", so only a toast appears
				// and no request is sent.
				if (StringUtils.isNullOrEmpty(feedback_context.getText()
						.toString().trim())) {
					showToast("你还没说什么！");
				} else {
					doFanKui();
				}
			}
		});
	}

	private void doFanKui() {
		String url = SYS_URL + "feedback/feed.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("assess", "");
		// Trimmed again here, so the posted content matches the text that passed the check.
		params.put("content", feedback_context.getText().toString().trim());
		putAsynTask(1, " ", params, url, HANDLEID_FANKUI, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLEID_FANKUI:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> map = JsonService
							.getContentJson(msg.obj.toString());// 读取返回内容
					int code = Integer.parseInt(map.get("code").toString());
					// Any other code leaves the screen open with no message, so the text can be
					// sent again.
					if (code == 0) {
						showToast("提交成功");
						finish();
					}
				} else {
					// An empty reply is reported as a failed submission, and the text stays in
					// place.
					showToast("提交失败");
				}
				break;
			}
		}
	};

	@Override
	protected void getHandle() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
		// Removes queued replies for this request, so handleMessage does not run after the
		// activity is destroyed.
		handler.removeMessages(HANDLEID_FANKUI);
	}
}
