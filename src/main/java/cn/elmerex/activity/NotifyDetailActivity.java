/*
 * Shows the detail of one notice. It reads the notice id and type from the launching intent and
 * posts both to the notice-info endpoint, and the handler fills the title, source, time and text
 * views from the JSON reply. Type "02" is laid out as a system notice with the feedback and reply
 * views hidden. Every other type is titled as feedback. A missing bundle, an empty reply or a
 * non-zero result code shows a toast and closes the page.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知详情页
 */
@SuppressLint("HandlerLeak")
public class NotifyDetailActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_resourse;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_commit;
	// 接口ID
	/** 获取资讯详情 */
	private static final int HANDLER_GET_INFODETAIL = 32;
	/**
	 * Notice type from the "niticeType" extra. viewInit picks the layout from it, and the handler
	 * checks it again to decide whether the feedback content is filled.
	 */
	private String style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		viewInit();
		dataInit();
	}

	@Override
	protected void viewInit() {
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no id to request, so the page closes before any view is looked
		// up.
		if (bundle == null) {
			showToast("查看失败");
			finish();
			return;
		}
		style = bundle.getString("niticeType");
		// 得到顶部布局
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.lay_infodetail);
		TextView tv_top = (TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setVisibility(View.VISIBLE);
		tv_commit = (TextView) findViewById(R.id.tv_infodetail_commit_content);
		tv_content = (TextView) findViewById(R.id.tv_infodetail_content);
		if (style.equals("02")) {
			tv_top.setText("系统通知");
			// 隐藏反馈
			TextView tvFankui = (TextView) findViewById(R.id.tv_infodetail_commit);
			tvFankui.setVisibility(View.GONE);
			// 隐藏回复
			TextView tvHuifu = (TextView) findViewById(R.id.tv_infodetail_repity);
			tvHuifu.setVisibility(View.GONE);
			// The content view is hidden for type "02"; the handler only ever fills it for type
			// "01".
			tv_content.setVisibility(View.GONE);
		} else {
			tv_top.setText("反馈");
		}
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);

		tv_title = (TextView) findViewById(R.id.tv_infodetail_title);
		tv_resourse = (TextView) findViewById(R.id.tv_infodetail_resourse);
		tv_time = (TextView) findViewById(R.id.tv_infodetail_time);
		// The request starts here rather than in dataInit, which is empty, because it needs the id
		// from the bundle read above.
		doGetInfoDetail(bundle.getString("newsId"), style);

	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Receives the reply tagged HANDLER_GET_INFODETAIL. JsonService turns it into a map whose
	 * "code" decides the path: 0 reads "data" as a JSON object, and anything else toasts the
	 * server message, falling back to "查看失败", then closes.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService
						.getContentJson(msg.obj.toString());
				int code = Integer.parseInt(resultMap.get("code").toString());
				if (code == 0) {
					String data = resultMap.get("data").toString();
					// A successful code with empty data leaves the views as laid out and keeps the
					// page open.
					if (!StringUtils.isNullOrEmpty(data)) {
						try {
							JSONObject json = new JSONObject(data);
							tv_title.setText(json.getString("title"));
							tv_resourse.setText(json.getString("from"));
							tv_time.setText(json.getString("time"));
							// Only type "01" gets the feedback text. A type other than "01" and
							// "02" keeps the content view visible but leaves it unfilled.
							if (style.equals("01")) {
								// Concatenating with "\t" turns the Spanned from Html.fromHtml
								// into a plain String, so the tags are stripped but no styling
								// survives; only the leading tab indent is added.
								tv_content.setText("\t"
								    + Html.fromHtml(json.getString("contBack")));
							}
							tv_commit.setText("\t"
									    + Html.fromHtml(json.getString("contCommit")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					showToast(MessageCode.getMessageCodeValue(NotifyDetailActivity.this,
							resultMap, "查看失败"));
					finish();
				}
			} else {
				showToast("查看失败");
				finish();
			}
		}
	};

	@Override
	protected void getHandle() {

	}

	private void doGetInfoDetail(String newsId, String niticeType) {
		String url = SYS_URL + "notice/noticeInfo.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("notiId", newsId);
		paramMap.put("niticeType", niticeType);
		putAsynTask(0, " ", paramMap, url, HANDLER_GET_INFODETAIL, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the tasks queued through putAsynTask when the page is destroyed.
		clearAsynTask();
	}

}
