/*
 * Base for plain activities: onCreate hides the title bar and reads the server base address from
 * shared preferences into SYS_URL. Requests go through putAsynTask, which builds a DoHttp with
 * this activity as context and records what execute returns, so clearAsynTask can cancel every
 * pending request. It also provides toast, log, login redirect, back button and a single reusable
 * non-cancelable progress dialog.
 */
package cn.elmerex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.http.DoHttp;
import cn.elmerex.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends Activity{
	/**
	 * Grows with each putAsynTask call and is emptied in this class only by clearAsynTask.
	 */
	protected List<AsyncTask<String, Void, String>> mAsyncTasks = new ArrayList<AsyncTask<String, Void, String>>();
	private MyProgressDialog progressDialog;
	/**
	 * Each instance has its own handler, which the five-argument putAsynTask posts to.
	 */
	protected Handler handler;

	private Context context;
	protected DoHttp doHttp;
	protected String SYS_URL = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the subclass calls setContentView, or Android throws when the feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// Depends on context being assigned on the line above, since getUrl passes it to Config;
		// an unset url key yields an empty string.
		SYS_URL = this.getUrl();
	}

	/**
	 * Passes the handler field, so DoHttp receives whatever the field holds at call time and a
	 * subclass must assign it first.
	 */
	protected void putAsynTask(int type, String info, Map<String, Object> params, String url, int handleId) {
		doHttp = new DoHttp(context, type, info, params, url, handleId, handler);
		mAsyncTasks.add(doHttp.execute());
	}

	protected void putAsynTask(int type, String info, Map<String, Object> params, String url, int handleId, Handler handler) {
		doHttp = new DoHttp(context, type, info, params, url, handleId, handler);
		mAsyncTasks.add(doHttp.execute());
	}
	
	protected void clearAsynTask(){
		for(AsyncTask<String, Void, String>asyncTask:mAsyncTasks){
			// cancel(true) also interrupts a task whose background work is already running.
			if(asyncTask!=null&&!asyncTask.isCancelled())
				asyncTask.cancel(true);
		}
		mAsyncTasks.clear();
	}
	
	protected void showLog(String tag, String info) {
		Log.i(tag, info);
	}

	protected void showToast(String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
	protected void showLoginWindow(){
		showToast("请登录");
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}

	protected abstract void dataInit();

	protected abstract void viewInit();

	protected abstract void setListener();

	protected abstract void getHandle();
	
	protected String getUrl() {
		SharedPreferences sharedPreferences = Config.getSharedPreferences(context);
		return sharedPreferences.getString("url", "");
	}
	/**
	 * 返回按钮
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}
	
	/*
	 * 显示加载对话框
	 */
	protected void showProgressDialog(Context context, String msg) {
		// The dialog is created once with the given context and reused until closeProgressDialog
		// drops it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(context);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/*
	 * 关闭加载对话框
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
}
