/*
 * Drives the settings, feedback, rating and update flows of the running app under Robolectric,
 * with the version data the backend serves edited directly by the tests, and checks shared
 * preferences, the local database, files on disk, toasts, dialogs and started activities. Each
 * settings test reaches the screen through settings(), and update tests first call offer() to
 * choose what the backend advertises. appUpToDate() puts back the plain answer after every test,
 * and opensDownload() is the shared check that a finished download matches the served bytes and is
 * opened as a package.
 */
package cn.elmerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import cn.elmerex.activity.ServiceCommentActivity;
import cn.elmerex.activity.ServiceFeedbackAvtivity;
import cn.elmerex.activity.ServiceSettingActivity;
import cn.elmerex.activity.WelcomeActivity;
import cn.elmerex.base.Config;
import cn.elmerex.base.Constants;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.SearchResult;
import cn.elmerex.server.UpdateSoftService;
import cn.elmerex.utils.PhoneService;
import cn.elmerex.utils.UpdateSoft;

/** The settings screen (switches, clearing the cache), feedback and rating, and the software update from the settings
 * screen and at start, with the stand-in's version data set both ways. */
public class SettingsTest extends AppTestBase {

	/**
	 * Runs after every test, so a test that never calls offer() sees version 1.0.2 with minVersion
	 * 1.0.0, which checkUpdateWhenCurrent expects to be answered as already current.
	 */
	@After
	public void appUpToDate() {
		backend.accounts.version.put("version", "1.0.2");
		backend.accounts.version.put("minVersion", "1.0.0");
	}

	/** From the start: the account tab, then its settings button. */
	private static Activity settings() {
		Activity main = launch();
		// Logs in only when needed, so a test that stored its own session first, as
		// feedbackIsSentAndBlankRefused does for seller1, keeps that user.
		if (!((MyApplication) main.getApplication()).isLogin()) {
			loginNewUser();
		}
		click(main, R.id.ll3);
		// Settling lets the tab's fragment attach; before that findFragmentByTag or getView can
		// return null.
		settle();
		((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT3").getView()
				.findViewById(R.id.btn_oppr).performClick();
		return next(main, ServiceSettingActivity.class);
	}

	/**
	 * With offer("1.0.3", "1.0.0") the tests expect an optional update whose dialog reads "新版本
	 * 1.0.3"; when minVersion is 1.0.3 or higher they expect it to be required.
	 */
	private static void offer(String version, String minVersion) {
		backend.accounts.version.put("version", version);
		backend.accounts.version.put("minVersion", minVersion);
		backend.accounts.version.put("updateIntro", "新版本 " + version);
	}

	/** Clicks the dialog's 确定. */
	private static void accept() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails with a message rather than a NullPointerException when no dialog is up.
		assertTrue("no dialog shown", d != null && d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The stand-in's download lands on disk, whole, and the app then opens it as a package. */
	private static void opensDownload(Activity from) throws Exception {
		// Uses peek so the intent stays queued for getNextStartedActivity on the next line.
		waitUntil("the download to open", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent view = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		File file = new File(view.getData().getPath());
		assertEquals(PhoneService.getSDCardPath() + "telling/cache/haojihui.apk", file.getPath());
		// Fetches the same downLoadPath again and compares byte for byte, so a partial or
		// corrupted file fails here.
		try (InputStream in = new URL(backend.baseUrl() + backend.accounts.version.getString("downLoadPath")).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// the progress notification is gone once the download is whole
		settle();
		assertTrue(shadowOf((NotificationManager) from.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	private static JSONObject lastFeedback() {
		List<JSONObject> all = backend.accounts.feedbacks;
		// Throws on an empty list; the tests call it only after a send has finished.
		return all.get(all.size() - 1);
	}

	@Test
	public void notificationSwitchesAreKept() {
		Activity s = settings();
		click(s, R.id.cb_voice_noti);
		click(s, R.id.cb_shake_noti);
		SharedPreferences sp = Config.getSharedPreferences(s);
		// Only voice and shake were clicked, yet the service switch must read false.
		assertFalse(sp.getBoolean("SYS_AUTO_NOTI_SERVICE", false));
		assertTrue(sp.getBoolean("SYS_VOICE_NOTI", false));
		assertTrue(sp.getBoolean("SYS_SHAKE_NOTI", false));
		// A fresh activity must restore its checkboxes from preferences, not from the old views.
		Activity again = Robolectric.buildActivity(ServiceSettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_service)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_voice_noti)).isChecked());
		click(again, R.id.cb_voice_noti);
		// Default true here, so a key that was never written would also fail.
		assertFalse(sp.getBoolean("SYS_VOICE_NOTI", true));
	}

	@Test
	public void clearCacheDropsStoreImagesAndSettings() throws Exception {
		Activity s = settings();
		Application app = RuntimeEnvironment.getApplication();
		// Seeds one stored search, one .cach file and three preferences, so each kind of clearing
		// can be checked separately.
		DbUtils.create(app).save(new SearchResult("手机", 1));
		File img = new File(PhoneService.getSDCardPath() + Constants.FILE_PATH, "1a2b.cach");
		img.getParentFile().mkdirs();
		new FileOutputStream(img).close();
		Config.setSharedPreferences(app, "SYS_VOICE_NOTI", true);
		Config.setSharedPreferences(app, "username", "buyer1");
		Config.setSharedPreferences(app, "url", "http://127.0.0.1:1/");
		click(s, R.id.service_textclearcache);
		// Clearing finishes asynchronously; the toast marks its end.
		waitUntil("the cache to be cleared", () -> "已清除缓存".equals(toast()));
		assertTrue(DbUtils.create(app).findAll(SearchResult.class).isEmpty());
		assertFalse(img.exists());
		SharedPreferences sp = Config.getSharedPreferences(app);
		assertFalse(sp.contains("SYS_VOICE_NOTI"));
		// username survives the clear, while url is reset to the bundled config.properties value
		// rather than removed.
		assertEquals("buyer1", sp.getString("username", ""));
		Properties config = new Properties();
		config.load(app.getAssets().open("config.properties"));
		assertEquals(config.getProperty("url"), sp.getString("url", ""));
	}

	@Test
	public void feedbackIsSentAndBlankRefused() {
		String userId = backend.accounts.byName("seller1").getString("userId");
		// seller1 is logged in before settings(), so the sent feedback must carry seller1's
		// userId.
		Config.setSharedPreferences(RuntimeEnvironment.getApplication(), "sessionid", backend.newSession(userId));
		Activity s = settings();
		click(s, R.id.service_textpromotion);
		Activity f = next(s, ServiceFeedbackAvtivity.class);
		int before = backend.accounts.feedbacks.size();
		// Spaces only count as blank: a toast is shown and the backend's list keeps its size.
		type(f, R.id.feedback_context, "   ");
		click(f, R.id.feedback_btn);
		settle();
		assertEquals("你还没说什么！", toast());
		assertEquals(before, backend.accounts.feedbacks.size());
		type(f, R.id.feedback_context, " 希望多些型号 ");
		click(f, R.id.feedback_btn);
		waitUntil("the feedback to be sent", f::isFinishing);
		assertEquals("提交成功", toast());
		// Surrounding spaces are trimmed, and plain feedback goes out with an empty assess.
		assertEquals("希望多些型号", lastFeedback().getString("content"));
		assertEquals("", lastFeedback().getString("assess"));
		assertEquals(userId, lastFeedback().getString("userId"));
	}

	@Test
	public void ratingIsSent() {
		Activity s = settings();
		click(s, R.id.service_textlogistics);
		Activity c = next(s, ServiceCommentActivity.class);
		click(c, R.id.comment_bad);
		waitUntil("the rating to be sent", c::isFinishing);
		assertEquals("评价成功", toast());
		// A bad rating lands in the same list as feedback, with assess "0" and empty content.
		assertEquals("0", lastFeedback().getString("assess"));
		assertEquals("", lastFeedback().getString("content"));
	}

	@Test
	public void checkUpdateWhenCurrent() {
		Activity s = settings();
		click(s, R.id.service_textupdate);
		waitUntil("the version answer", () -> "当前版本是最新版".equals(toast()));
		// When current, only the toast appears and no activity is started.
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void checkUpdateOffersTheDownload() throws Exception {
		offer("1.0.3", "1.0.0");
		Activity s = settings();
		click(s, R.id.service_textupdate);
		waitUntil("the update offer", () -> shadowOf(s).peekNextStartedActivity() != null);
		// UpdateSoft is the activity that shows the offer dialog with updateIntro as its message.
		UpdateSoft u = next(s, UpdateSoft.class);
		assertEquals("新版本 1.0.3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		accept();
		opensDownload(u);
		assertTrue(u.isFinishing());
	}

	@Test
	public void requiredUpdateFromSettingsOpensTheDownload() throws Exception {
		Activity s = settings();
		offer("1.0.4", "1.0.3");
		StringBuilder notes = new StringBuilder(); // a download of some KB, read 1 KB at a time
		// The fixed seed gives the same text each run: 2000 code points from U+4E00 to U+9FA4 (the
		// bound is exclusive), at 3 bytes each in UTF-8, about 6000 bytes.
		new Random(1).ints(2000, 0x4e00, 0x9fa5).forEach(notes::appendCodePoint);
		backend.accounts.version.put("updateIntro", notes.toString());
		click(s, R.id.service_textupdate);
		waitUntil("the update", () -> shadowOf(s).peekNextStartedActivity() != null);
		UpdateSoft u = next(s, UpdateSoft.class);
		// A required update from settings skips the dialog and downloads at once.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		opensDownload(u);
		assertTrue(u.isFinishing());
	}

	@Test
	public void updateAtStartIsCheckedOnceAndDownloaded() throws Exception {
		offer("1.0.3", "1.0.0");
		Activity main = launch();
		Application app = RuntimeEnvironment.getApplication();
		// launch() only queues UpdateSoftService; Robolectric does not run it, so the test creates
		// it from the same intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateSoftService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UpdateSoftService.class, service).create();
		waitUntil("the update offer", () -> shadowOf(app).peekNextStartedActivity() != null);
		// The activity the service asked for is built by hand from its queued intent.
		UpdateSoft u = Robolectric.buildActivity(UpdateSoft.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// 确定 hands the address to the main screen's receiver, which opens it
		accept();
		opensDownload(u);
		// Only UpdateSoft finishes; the main screen stays open.
		assertTrue(u.isFinishing() && !main.isFinishing());
		// Creating the service a second time must start nothing, which is the check-once rule.
		Robolectric.buildService(UpdateSoftService.class, service).create();
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void requiredUpdateAtWelcomeOpensTheDownload() throws Exception {
		// Setting both version and minVersion to 1.0.3 makes the update required before the
		// welcome screen goes any further.
		offer("1.0.3", "1.0.3");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.elmerex");
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		waitUntil("the required-update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("抱歉，版本需要升级，否则无法使用",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		accept();
		opensDownload(w);
		settle();
		// After the download opens, the welcome screen starts nothing else, so the app does not
		// continue to the main screen.
		assertNull(shadowOf(w).getNextStartedActivity());
	}
}
