/*
 * Runs one HTTP request off the main thread and reports its outcome to a Handler as a message
 * whose what is handleId. doInBackground returns either a response body or a short numeric status
 * string; "0" is produced here when there is no network, and the other codes come from HttpTools.
 * onPostExecute closes the dialog, shows a toast for each known status code, and sends exactly one
 * message whose obj is the JSON text or an empty string. An optional progress dialog is shown
 * before the request starts.
 */
package cn.elmerex.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.elmerex.base.Config;
import cn.elmerex.utils.PhoneService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Http 封装
 */
public class DoHttp extends AsyncTask<String, Void, String> {
	private Map<String, Object> paramMap; // 请求参数 key-value 组
	private String url; // 访问的路径
	private Handler handler; // 主线程 Handler
	private int handleId; // 主线程 HandlerID
	private Context context; // 当前的 Activity
	private MyProgressDialog progressDialog; // 加载提示框
	private String info; // 加载提示信息
	private int type; // 提交方式 1: post, 其他: get

	public DoHttp(Context context, int type, String info,
			Map<String, Object> paramMap, String url, int handleId,
			Handler handler) {
		this.type = type;
		this.paramMap = paramMap;
		this.url = url;
		this.handleId = handleId;
		this.context = context;
		this.info = info;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!StringUtils.isNullOrEmpty(info))
			showProgressDialog(context, info);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// 判断是否有网络
		if (!PhoneService.hasNetWork(context)) {
			result = "0";
		} else {
			HttpTools tools = HttpTools.getInstance(context);
			SharedPreferences sp=Config.getSharedPreferences(context);
			// The agent entry is written into the caller's own map, not a copy; HttpServer later
			// removes it again and turns it into the User-Agent header.
			if(paramMap==null){
				paramMap=new HashMap<String,Object>();
			}
			paramMap.put("agent", sp.getString("userAgent", "")
					+ "  " + "haojihui" + "/"+ "1.0.2");
			switch (type) {
			case 1:
				result = tools.doPost(url, paramMap);
				break;
			default:
				result = tools.doGet(url, paramMap);
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		closeProgressDialog();
		// doHttp Tools Result Code Deal
		Message msg = handler.obtainMessage();
		try {
			// Any reply made only of digits is read as a status code; "0" to "5" come from this
			// class and HttpTools.
			switch (Integer.parseInt(result)) {
			case 0:
				Toast.makeText(context, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "您的网络不稳定!",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "请求超时!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(context, "服务器无响应,请稍后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			// Case 5 falls through to default, which does nothing more.
			case 5:
				Toast.makeText(context, "无响应,请稍后重试", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			// Every status-code path hands the Handler an empty obj with arg1 set to -1.
			msg.obj = "";
			msg.arg1=-1;
		} catch (NumberFormatException e) {
			// A non-numeric result is passed on only if it begins with "{"; empty, null or other
			// text becomes an empty obj.
			if (!StringUtils.isNullOrEmpty(result)) {
				String code = result.substring(0, 1);
				if (!code.equals("{")) {
					msg.obj = "";
					return;
				} else {
					msg.obj = result;
					return;
				}
			} else {
				msg.obj = "";
				return;
			}
		} finally {
			// The finally block runs even after the returns in the catch block, so a message is
			// always sent.
			msg.what = handleId;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 显示进度对话框
	 */
	protected void showProgressDialog(Context context, String info) {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(context);
		}
		progressDialog.setMessage(info);
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	/**
	 * 关闭进度对话框
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

}
