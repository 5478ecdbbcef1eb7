/*
 * Shows one event notice fetched by id. viewInit reads the "id" extra, binds the header and detail
 * views, then sends an asynchronous request whose reply arrives in the handler. The handler parses
 * the reply, fills title, source and time, loads the image and renders the HTML body in the
 * WebView. On an empty reply or a nonzero code it shows a toast and closes the screen.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class EventNotiActivity extends BaseActivity {

	private TextView tv_title;
	private TextView tv_resourse;
	private TextView tv_time;
	private TextView tv_content;
	private ImageView iv_phone;
	private WebView webView;
	private MyBitMapUtils myBUtils;
	private String id;
	/**
	 * Sent with the request so the reply reaches the handler under this message code.
	 */
	private static final int HANDLER_GET_INFODETAIL = 32;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		myBUtils = new MyBitMapUtils();
		viewInit();
		dataInit();
	}

	@Override
	protected void viewInit() {
		Bundle bundle = getIntent().getExtras();

		// Without extras there is no id to ask for, so the screen closes before any view lookup or
		// request is made.
		if (bundle == null) {
			showToast("查看失败");
			finish();
			return;
		}
		id = bundle.getString("id");

		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.lay_infodetail);
		TextView tv_top = (TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setVisibility(View.VISIBLE);
		tv_top.setText("活动公告");
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);

		tv_title = (TextView) findViewById(R.id.tv_infodetail_title);
		tv_resourse = (TextView) findViewById(R.id.tv_infodetail_resourse);
		tv_time = (TextView) findViewById(R.id.tv_infodetail_time);
		tv_content = (TextView) findViewById(R.id.tv_infodetail_content);
		iv_phone = (ImageView) findViewById(R.id.iv_infodetail_phone);
		webView = (WebView) findViewById(R.id.webview);
		// The request goes out only after every detail view is bound, because the handler writes
		// straight into these fields.
		doGetInfoDetail(id);
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void getHandle() {
	}

	private void doGetInfoDetail(String id) {
		String url = SYS_URL + "surprise/noticeInfo.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", id);
		putAsynTask(0, " ", paramMap, url, HANDLER_GET_INFODETAIL, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the raw response text; empty text is treated as a failed lookup.
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService
						.getContentJson(msg.obj.toString());
				int code = Integer.parseInt(resultMap.get("code").toString());
				// A code of 0 means success; any other code closes the screen after a toast built
				// from the result map, with "查看失败" as the fallback text.
				if (code == 0) {
					String data = resultMap.get("data").toString();
					// Empty data leaves the views blank but keeps the screen open.
					if (!StringUtils.isNullOrEmpty(data)) {
						try {
							JSONObject json = new JSONObject(data);
							tv_title.setText(json.getString("title"));
							tv_resourse.setText(json.getString("infosource"));
							tv_time.setText(json.getString("time"));
							// The body is shown in the WebView instead
							tv_content.setVisibility(View.GONE);
							myBUtils.loadImage(EventNotiActivity.this, iv_phone,
									json.getString("imgUrl"), 2);
							// The body is rendered as an HTML string with no base URL.
							webView.loadDataWithBaseURL(null,
									json.getString("content"), "text/html",
									"utf-8", null);
						} catch (JSONException e) {
							// getString throws on a missing key, so fields set before that key
							// keep their new text and the rest stay unchanged.
							e.printStackTrace();
						}

					}
				} else {
					showToast(MessageCode.getMessageCodeValue(EventNotiActivity.this,
							resultMap, "查看失败"));
					finish();
				}
			} else {
				showToast("查看失败");
				finish();
			}
		}

	};

}
