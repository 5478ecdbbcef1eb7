/*
 * Static helpers that write app settings to one private SharedPreferences file. Each setter opens
 * an editor, writes a single key and commits synchronously. This means the value is stored when
 * the call returns, and a later read through getSharedPreferences sees it.
 */
package cn.elmerex.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置：所有设置保存在名为"Config"的SharedPreferences中
 */
public class Config {

	private static final String CONFIG_NAME = "Config";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public static void setSharedPreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setSharedPreferences(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void setSharedPreferences(Context context, String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
