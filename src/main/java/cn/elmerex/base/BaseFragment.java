/*
 * Base for support-library fragments: onCreateView records screen width, height and density and
 * loads SYS_URL from shared preferences, then returns no view. Network calls go through
 * putAsynTask, which creates a DoHttp with the host activity and keeps each started task so
 * clearAsynTask can cancel them together. Helpers cover logging, long toasts, a login redirect and
 * hiding the soft keyboard.
 */
package cn.elmerex.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.http.DoHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment {
	protected List<AsyncTask<String, Void, String>> mAsyncTasks = new ArrayList<AsyncTask<String, Void, String>>();

	protected Handler handler;
	protected DoHttp doHttp;
	protected String SYS_URL = "";
	protected int mScreenWidth, mScreenHeight;
	protected float mDensity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();  
        // Only the density is taken from these metrics; width and height come from the Display
        // getters below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
       
		mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		mDensity = dm.density;
		
		Log.i("screen_width=", mScreenWidth + "");
		Log.i("screen_height", mScreenHeight + "");
		Log.i("screen_density", mDensity + "");
		
		SYS_URL = this.getUrl(getActivity());
		// Returning null gives the fragment no UI, so a subclass with a layout overrides this,
		// calling super first if it needs the screen fields or SYS_URL.
		return null;
	}
	
	protected void putAsynTask(int type, String info, Map<String, Object> params, String url, int handleId) {
		// getActivity() must be non-null here, so call this only while the fragment is attached.
		doHttp = new DoHttp(getActivity(), type, info, params, url, handleId, handler);
		mAsyncTasks.add(doHttp.execute());
	}

	protected void putAsynTask(int type, String info, Map<String, Object> params, String url, int handleId, Handler handler) {
		doHttp = new DoHttp(getActivity(), type, info, params, url, handleId, handler);
		mAsyncTasks.add(doHttp.execute());
	}

	protected void clearAsynTask() {
		for (AsyncTask<String, Void, String> asyncTask : mAsyncTasks) {
			if (asyncTask != null && !asyncTask.isCancelled()) {
				asyncTask.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	protected abstract void dataInit();

	protected abstract void viewInit(View view);

	protected abstract void setListener();

	protected abstract void getHandle();

	protected void showLog(String tag, String info) {
		Log.i(tag, info);
	}

	protected void showToast(String info) {
		// Long duration here, while both activity bases use the short one.
		Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
	}
	
	protected String getUrl(Context context) {
		SharedPreferences sharedPreferences = Config.getSharedPreferences(context);
		return sharedPreferences.getString("url", "");
	}
	
	protected void showLoginWindow() {
		showToast("请登录");
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
	
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if (imm != null && getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
