/*
 * Base for FragmentActivity screens with the same setup as BaseActivity: no title bar, SYS_URL
 * from the stored url preference, and DoHttp requests tracked for bulk cancellation by
 * clearAsynTask. Its progress dialog is the stock spinner ProgressDialog rather than the custom
 * one.
 */
package cn.elmerex.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.elmerex.http.DoHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragmentActivity extends FragmentActivity{
	protected List<AsyncTask<String, Void, String>> mAsyncTasks = new ArrayList<AsyncTask<String, Void, String>>();
	protected ProgressDialog progressDialog;
	protected Handler handler;
	
	private Context context;
	protected DoHttp doHttp;
	protected String SYS_URL = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// Runs after context is set, because getUrl reads preferences through it.
		SYS_URL = this.getUrl();
	}

	protected void putAsynTask(int type, String info, Map<String, Object> params, String url, int handleId) {
		doHttp = new DoHttp(context, type, info, params, url, handleId, handler);
		// Uses the handler field; the six-argument overload lets a caller pass a different
		// handler.
		mAsyncTasks.add(doHttp.execute());
	}

	protected void putAsynTask(int type, String info, Map<String, Object> params, String url, int handleId, Handler handler) {
		doHttp = new DoHttp(context, type, info, params, url, handleId, handler);
		mAsyncTasks.add(doHttp.execute());
	}
	
	protected void clearAsynTask(){
		for(AsyncTask<String, Void, String>asyncTask:mAsyncTasks){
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
	
	protected void showProgressDialog(String msg){
		// A new dialog is built on every call and replaces the field, so closeProgressDialog acts
		// on the most recent one.
		progressDialog=new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		// Cancelable, so Back can dismiss it, while the field keeps its reference until
		// closeProgressDialog runs.
		progressDialog.setCancelable(true);
		progressDialog.show();
		
	}
	
	protected void closeProgressDialog(){
		if(progressDialog!=null){
			progressDialog.cancel();
			// Nulling the field makes a second close call do nothing.
			progressDialog=null;
		}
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
}
