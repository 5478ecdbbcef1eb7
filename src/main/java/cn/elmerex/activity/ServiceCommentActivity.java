/*
 * Lets the user rate customer service with one tap. The good image sends assess "1" and the bad
 * image sends "0", both with empty content, to feedback/feed.html. The reply arrives on handler,
 * which thanks the user and closes the screen only when the code is 0.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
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
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @category 客服评价
 * @packedage cn.elmerex.activity
 */
@SuppressLint("HandlerLeak")
public class ServiceCommentActivity extends BaseActivity {

	private RelativeLayout rlTop;
	private TextView tvTop;
	private ImageView commentGood;
	private ImageView commentbad;
	private MyApplication mApplication;
	private final int HANDLEID_FANKUI = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mApplication = (MyApplication) getApplication();
		viewInit();
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void viewInit() {
		rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTop.setText("评价");
		commentGood = (ImageView) findViewById(R.id.comment_good);
		commentGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "1" marks a good rating; the bad image below sends "0".
				doFanKui("1");
			}
		});
		commentbad = (ImageView) findViewById(R.id.comment_bad);
		commentbad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFanKui("0");
			}
		});
	}

	private void doFanKui(String assess) {
		String url = SYS_URL + "feedback/feed.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("assess", assess);
		params.put("content", "");
		// Same endpoint as the text feedback screen; here only assess carries data and content is
		// empty.
		putAsynTask(1, " ", params, url, HANDLEID_FANKUI, handler);
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Assigned at declaration, so it already exists before viewInit attaches the click listeners
	 * that send requests through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLEID_FANKUI:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> map = JsonService
							.getContentJson(msg.obj.toString());// 读取返回内容
					int code = Integer.parseInt(map.get("code").toString());
					// A non-zero code shows nothing and leaves the screen open, so the user can
					// tap again.
					if (code == 0) {
						showToast("评价成功");
						finish();
					}
				} else {
					showToast("评价失败");
				}
				break;
			}
		}
	};

	@Override
	protected void getHandle() {
	}

	@Override
	public void goBack(View view) {
		// The top back button just closes this screen.
		finish();
	}
}
