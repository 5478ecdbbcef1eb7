/*
 * Android Application object that restores the saved session id in onCreate and, on first
 * successful launch, stores a server URL read from the bundled config.properties plus the WebView
 * user-agent in SharedPreferences obtained through Config. The session id lives both in a field
 * and in preferences: setSessionid writes both, getSessionid refills the field from preferences
 * when it is empty, and isLogin answers from the field alone. It also keeps a bitmap cache keyed
 * by image name.
 */
package cn.elmerex.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.elmerex.entity.Users;
import cn.elmerex.utils.FileUtils;
import cn.elmerex.utils.StringUtils;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyApplication extends Application {

	private static final String CONFIG_PROPERTIES_STR = "config.properties";

	private Users users;
	public int BOTTOM_MENU_POSITION = 0;
	public int screenHeight = 0;
	public int screenWidth = 0;
	private boolean isLogin = false;

	public boolean ISEXITLOGIN = false;// 是否已经退出登录
	public boolean ISBACKTOINDEX = false;
	public boolean ISREFRESH = false;
	public boolean ISBACKTOCART = false;
	public boolean ISBACKTOACCOUNT = false;
	public boolean ISADVBUYER = false;
	public boolean ISREFRESHCART = false;// 购物车页面是否更新
	public boolean ISDOUPDATE = false;// 是否更新版本
	public boolean ISONLOAD = false;

	public String sessionid = "";
	/**
	 * Values are SoftReferences, so the garbage collector may clear a bitmap under memory
	 * pressure; getPhotoOriginal drops such entries when it finds them.
	 */
	public Map<String, SoftReference<Bitmap>> mPhotoOriginalCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public Users getUsers() {
		return users;
	}

	public void setUsers(Users users) {
		this.users = users;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		doFirstLogin();
	}

	public void doFirstLogin() {
		SharedPreferences sharedPreferences = Config
				.getSharedPreferences(MyApplication.this);
		sessionid = sharedPreferences.getString("sessionid", "");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The "isLogin" preference is set only when config.properties yields a non-empty URL, so a
		// failed read is retried on the next launch; both blocks share one editor and the single
		// commit at the end.
		if (!sharedPreferences.getBoolean("isLogin", false)) {
			InputStream content = FileUtils.readFile(
					getApplicationContext(), CONFIG_PROPERTIES_STR);
			String url = StringUtils.getSystemUrl(content);
			if (!StringUtils.isNullOrEmpty(url)) {
				editor.putString("url", url);
				editor.putBoolean("isLogin", true);
			}
		}
		// A WebView is built here only to read its default user-agent, and only while none is
		// stored, so this runs on first launch.
		if (StringUtils.isNullOrEmpty(sharedPreferences.getString("userAgent", ""))) {
			WebView webview = new WebView(getApplicationContext());
			webview.layout(0, 0, 0, 0);  
            WebSettings settings = webview.getSettings();
            String ua = settings.getUserAgentString();
            if (!StringUtils.isNullOrEmpty(ua)) {
            	editor.putString("userAgent", ua + "");
            }
		}
		editor.commit();
	}

	/**
	 * Returns null when the name was never cached, or when its bitmap was cleared or recycled; the
	 * last two cases also remove the key, so the caller must reload and call setPhotoOriginal
	 * again.
	 */
	public Bitmap getPhotoOriginal(String imageName) {
		Bitmap bitmap;
		if (mPhotoOriginalCache.containsKey(imageName)) {
			Reference<Bitmap> bitmapRef = mPhotoOriginalCache.get(imageName);
			if (bitmapRef.get() == null || bitmapRef.get().isRecycled()) {
				mPhotoOriginalCache.remove(imageName);
				bitmap = null;
			} else {
				bitmap = bitmapRef.get();
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Recomputed from the in-memory sessionid on every call, so a cleared field reports false even
	 * if preferences still hold an id.
	 */
	public boolean isLogin() {
		if (StringUtils.isNullOrEmpty(sessionid)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		return isLogin;
	}

	public String getSessionid() {
		// A null or empty field is refilled from the "sessionid" preference, so after
		// clearSessionid this returns the stored id again.
		if (StringUtils.isNullOrEmpty(sessionid)) {
			SharedPreferences sharedPreferences = Config
					.getSharedPreferences(MyApplication.this);
			sessionid = sharedPreferences.getString("sessionid", "");
		}
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		// A null or empty argument clears only the in-memory id; the stored preference keeps its
		// old value.
		if (!StringUtils.isNullOrEmpty(sessionid)) {
			this.sessionid = sessionid;
			isLogin = true;
			Config.setSharedPreferences(MyApplication.this,
					"sessionid", sessionid);
		} else {
			this.sessionid = "";
			isLogin = false;
		}
	}

	/**
	 * Only the field becomes null; preferences are not touched.
	 */
	public void clearSessionid() {
		if (sessionid != null) {
			sessionid = null;
		}
	}

	public void setPhotoOriginal(String imageName, Bitmap bitmap) {
		mPhotoOriginalCache.put(imageName, new SoftReference<Bitmap>(bitmap));
	}
}
