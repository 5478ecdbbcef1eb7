/*
 * Base for the Robolectric UI tests. It starts one in-process Backend shared by every test in the
 * JVM and points the app at it. It also gives helpers that drive screens as a user does. Requests
 * run on AsyncTask threads while the main looper is paused, so waitUntil idles the looper and
 * polls real time until a condition holds. Every helper that expects a network reply waits through
 * it. After each test, awaitRequests drains the serial AsyncTask queue so that no reply arrives
 * during the next test.
 */
package cn.elmerex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import backend.Accounts;
import backend.Backend;
import cn.elmerex.activity.MainFragment;
import cn.elmerex.activity.WelcomeActivity;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.base.Config;

/** Shared by the tests: one backend stand-in, started once on the port config.properties names, and
 * the steps a user takes (start the app, wait for the network, click, type). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Read from the backend.port system property; when it is not set, 8080 is used.
	 */
	private static final int PORT = Integer.getInteger("backend.port", 8080);
	protected static Backend backend;

	@Before
	public void startBackend() throws Exception {
		// The backend is static and shared, so the check and start are locked on the class: at
		// most one is started even if tests run on several threads.
		synchronized (AppTestBase.class) {
			if (backend == null) {
				backend = new Backend().start(PORT);
			}
		}
		// Done before every test, since the preference is part of the app's state, which
		// Robolectric sets up afresh for each test.
		if (PORT != 8080) {
			// another port than config.properties names, for runs side by side
			Config.setSharedPreferences(RuntimeEnvironment.getApplication(), "url", backend.baseUrl());
		}
	}

	/** Lets the requests that a test leaves running come back within it, so that no late reply lands in the next test's start. */
	@After
	public void awaitRequests() {
		// A no-op task queued last on the serial executor completes only after every task queued
		// before it has run, so waiting on it waits for them.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		waitUntil("the requests left running", last::isDone);
	}

	/** Idles the main looper, its clock moving on with real time, until the condition holds (AsyncTasks run on real threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Fifteen seconds of real time at most per wait.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Moves the looper's clock on 20 ms and runs what is due, so posted callbacks and
			// delayed messages fire as time passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so it always gets at least one check;
			// past the deadline the assertion fails with the name given.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// The sleep gives the background request threads real time to run between rounds
				// of idling.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the screen's requests finish: waits a little, idling, then idles once more. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 400;
		// The condition only turns true after 400 ms, so this loops about ten times at 20 ms idle
		// plus 20 ms sleep each.
		waitUntil("settle", () -> System.currentTimeMillis() > end);
	}

	/** Takes the steps with the stand-in stopped, as when the server can't be reached, then starts it again. */
	protected static void whileServerDown(Runnable steps) throws IOException {
		// The finally block restarts the backend even when an assertion in the steps fails, so
		// later tests still have a server.
		backend.stop();
		try {
			steps.run();
		} finally {
			backend.start(PORT);
		}
	}

	/** Presses the list's row (counted after its headers) as a finger does: down, held two seconds, up. */
	protected static void longPress(ListView lv, int row) {
		// Child index = headers + row − first visible position; for example, one header, row 0 and
		// first visible 0 give child 1. The row must be on screen.
		View v = lv.getChildAt(lv.getHeaderViewsCount() + row - lv.getFirstVisiblePosition());
		// One pixel inside the row's top-left corner, so the touch lands on it.
		float x = v.getLeft() + 1, y = v.getTop() + 1;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two seconds of looper time is well past the platform's long-press timeout, so the
		// long-press callback fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the started intent, so a second call sees the next one, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, intent != null);
		assertTrue("started " + intent.getComponent() + ", not " + type.getName(),
				type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the app as the launcher does, keeping the main screen's controller to pause and resume it. */
	protected static ActivityController<MainFragment> launchMain() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.elmerex");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		// peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
		waitUntil("the welcome screen to move on", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent started = shadowOf(welcome).getNextStartedActivity();
		assertTrue("started " + started.getComponent(), MainFragment.class.getName().equals(started.getComponent().getClassName()));
		return Robolectric.buildActivity(MainFragment.class, started).setup();
	}

	/** Launches the app as the launcher does and returns the main screen. */
	protected static Activity launch() {
		return launchMain().get();
	}

	/** A buyer made in the stand-in's state, password 123456; a test may put more on the record. */
	protected static JSONObject newUser(String username) {
		// true makes the fastjson object keep the keys in insertion order.
		JSONObject u = new JSONObject(true);
		u.put("userId", backend.newId());
		u.put("username", username);
		// The password is stored as Accounts.md5 of the plain text that logIn types.
		u.put("password", Accounts.md5("123456"));
		// The userId must parse as an int; it is padded to eight digits, so id 42 gives
		// 13900000042.
		u.put("mobile", "139" + String.format("%08d", Integer.parseInt(u.getString("userId"))));
		u.put("flag", "0");
		u.put("isSeller", false);
		backend.users.put(u.getString("userId"), u);
		return u;
	}

	/** Logs in through LoginActivity, as the user does. */
	protected static void logIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, username);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// The login screen finishing is the sign that the login succeeded.
		waitUntil("the login", login::isFinishing);
	}

	/** A new buyer, logged in; returns its userId. */
	protected static String loginNewUser() {
		// The username comes from a fresh id, so every test gets a user no other test shares.
		JSONObject u = newUser("user" + backend.newId());
		logIn(u.getString("username"), "123456");
		return u.getString("userId");
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails with the view's id when the current layout does not contain it.
		assertTrue("no view " + id, v != null);
		v.performClick();
		// Runs what the click posted to the main looper, but does not wait for network replies;
		// callers use waitUntil for those.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
