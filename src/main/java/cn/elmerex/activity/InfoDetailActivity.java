/*
 * Shows one news article by id. dataInit posts a query with the id from the extras. The handler
 * installed by getHandle then fills the title, source and time, loads the header image, and
 * renders the HTML body in a WebView instead of the plain text view. A failed code or an empty
 * response shows a toast and closes the screen.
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
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class InfoDetailActivity extends BaseActivity {
	private MyApplication mApplication;
	private TextView tv_title, tv_resourse, tv_time, tv_content;
	private ImageView iv_phone;
	private WebView webView;
	private MyBitMapUtils myBUtils;
	// 获取资讯详情
	private static final int HANDLER_GET_INFODETAIL=32;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		myBUtils=new MyBitMapUtils();
		mApplication = (MyApplication) getApplication();
		// getHandle must run before dataInit, because the request started there reports to the
		// inherited handler field that getHandle assigns.
		getHandle();
		viewInit();
		dataInit();
		setListener();
	}
	
	@Override
	protected void viewInit() {
		RelativeLayout rltop=(RelativeLayout) findViewById(R.id.lay_infodetail);
		TextView tv_top=(TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setVisibility(View.VISIBLE);
		tv_top.setText("资讯详情");
		
		Button btn_back=(Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		tv_title=(TextView) findViewById(R.id.tv_infodetail_title);
		tv_resourse=(TextView) findViewById(R.id.tv_infodetail_resourse);
		tv_time=(TextView) findViewById(R.id.tv_infodetail_time);
		tv_content=(TextView) findViewById(R.id.tv_infodetail_content);
		iv_phone=(ImageView) findViewById(R.id.iv_infodetail_phone);
		webView=(WebView) findViewById(R.id.webview);
	}

	@Override
	protected void dataInit() {
		// Without extras no request is made and the screen stays on its empty layout.
		if (getIntent().getExtras()!=null) {
			doGetInfoDetail(getIntent().getExtras().getString("infoid"));
		}
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void getHandle() {
		// The handler has no switch on msg.what, so every message it receives is treated as the
		// detail response.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if (code==0) {
						String data=resultMap.get("data").toString();
						// An empty "data" with code 0 leaves the views blank without a toast or
						// closing the screen.
						if (!StringUtils.isNullOrEmpty(data)) {
							try {
								JSONObject json=new JSONObject(data);
								tv_title.setText(json.getString("title"));//标题
								tv_resourse.setText(json.getString("infosource"));
								tv_time.setText(json.getString("time"));
								// The body is rendered as HTML in the WebView, so the plain text
								// view is hidden to avoid showing it twice.
								tv_content.setVisibility(View.GONE);
								// The image is requested at full screen width and half that
								// height, e.g. 1080 by 540 on a 1080-pixel-wide screen.
								myBUtils.loadImage(InfoDetailActivity.this, iv_phone, json.getString("imgUrl"), mApplication.getScreenWidth(), mApplication.getScreenWidth()/2);
								// A null base URL means relative links inside the HTML have no
								// page to resolve against.
								webView.loadDataWithBaseURL(null, json.getString("content"), "text/html", "utf-8", null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						showToast(MessageCode.getMessageCodeValue(InfoDetailActivity.this, resultMap, "查看失败"));
						finish();
					}
				}else{
					showToast("查看失败");
					finish();
				}
			}
		};
	}

	/**
	 * 查询资讯详情内容
	 * @param infoId 资讯Id
	 */
	private void doGetInfoDetail(String infoId){
		String url=SYS_URL+"information/queryInformationDetail.html";
		Map<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put("infoId", infoId);
		// This overload passes no handler, so the result goes to the handler assigned in
		// getHandle.
		putAsynTask(0, " ", paramMap, url, HANDLER_GET_INFODETAIL);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending requests so no response reaches the handler after the views are gone.
		clearAsynTask();
	}
}
