/*
 * Checks the server once per app run for a new version and opens the UpdateSoft screen when one is
 * flagged. onCreate gates on two MyApplication flags, doUpdate sends the request through DoHttp,
 * and the reply arrives at the handler. The handler unwraps the reply with JsonService and parses
 * its data into a Version with fastjson.
 */
package cn.elmerex.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.elmerex.base.Config;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Version;
import cn.elmerex.http.DoHttp;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.utils.UpdateSoft;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供系统版本的更新维护业务
 * 
 */
@SuppressLint("HandlerLeak")
public class UpdateSoftService extends Service {
	public static final String ACTION = "cn.elmerex.server.UpdateSoftService";
	private MyApplication mApplication;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 每次启动只检查一次更新
		mApplication = (MyApplication) getApplication();
		// ISDOUPDATE is set before sending, so later starts in the same process skip the check; if
		// ISONLOAD is false nothing is sent and a later start can still try.
		if (!mApplication.ISDOUPDATE && mApplication.ISONLOAD) {
			mApplication.ISDOUPDATE = true;
			doUpdate();
		}
	}

	/**
	 * Only message 1 is handled, the same number passed to DoHttp in doUpdate.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					// getContentJson puts data into the map only when code is 0, so any other code
					// is ignored here.
					if (code == 0) {
						Version v = JSON.parseObject(resultMap.get("data")
								.toString(), Version.class);
						try {
							// flagUpdate is checked first, so when both flags are "1" the forced
							// path (isMust true) wins; a null flag throws into the empty catch and
							// nothing is shown.
							if (v.getFlagUpdate().equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("isMust", true);
								intent.putExtra("updateIntro",
										v.getUpdateIntro());
								intent.putExtra("softUrl", v.getDownLoadAddr());
								intent.putExtra("isCurrent", false);
								// 跳转
								intent.setClass(UpdateSoftService.this,
										UpdateSoft.class);
								// A service has no task of its own, so starting an activity from
								// it needs this flag.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else if (v.getFlag().equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("isMust", false);
								intent.putExtra("updateIntro",
										v.getUpdateIntro());
								intent.putExtra("softUrl", v.getDownLoadAddr());
								intent.putExtra("isCurrent", false);
								// 跳转
								intent.setClass(UpdateSoftService.this,
										UpdateSoft.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				}
				break;
			}

		}
	};

	// 向服务器请求版本更新信息
	private void doUpdate() {
		SharedPreferences sp = Config.getSharedPreferences(UpdateSoftService.this);
		final String sessionid = mApplication.getSessionid();
		// With no stored "url" the request goes to the bare relative path.
		String url = sp.getString("url", "") + "account/getUserIdBySession.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", sessionid);
		paramMap.put("agent", sp.getString("userAgent", "") + "  "
				+ "haojihui" + "/" + "1.0.2");
		DoHttp doHttp = new DoHttp(UpdateSoftService.this, 0, "", paramMap,
				url, 1, handler);
		doHttp.execute();
	}

}
