/*
 * Static helpers for device state: whether external storage is mounted and its root path, the
 * active network, and two flags kept in the private SharedPreferences file "Config". The flags
 * only move one way in this code. isFristLoad reads true until changeFristLoad stores false, and
 * isAutoLogin reads false until changeAutoLogin stores true.
 */
package cn.elmerex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;

public class PhoneService {
	public static boolean isExistSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static String getSDCardPath() {
		// The path ends with a separator, so callers can append relative names directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static String getWebType(Context context){
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null.
		if(cwjManager.getActiveNetworkInfo() == null){
			return null;
		}
		// The type name is the platform's label for the network kind, such as WIFI or MOBILE.
		return cwjManager.getActiveNetworkInfo().getTypeName();
	}
	
	public static boolean hasNetWork(Context context){
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any non-null active network info counts as having a network.
		if(cwjManager.getActiveNetworkInfo() != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断是否是第一加载程序
	 * @param context
	 * @return
	 */
	public static boolean ifFristLoad(Context context){
		SharedPreferences sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		return sp.getBoolean("isFristLoad", true);
	}
	
	public static void changeFristLoad(Context context){
		SharedPreferences sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFristLoad", false);
		// commit writes synchronously; its boolean success result is not checked.
		editor.commit();
	}
	
	/**
	 * 判断是否自动登陆
	 * @param context
	 * @return
	 */
	public static boolean isAutoLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		return sp.getBoolean("isAutoLogin", false);
	}
	
	public static void changeAutoLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isAutoLogin", true);
		editor.commit();
	}
}
