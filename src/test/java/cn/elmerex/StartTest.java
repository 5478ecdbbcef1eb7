/*
 * Launches the app through Robolectric and checks that the main screen comes up and that each
 * bottom-bar entry shows its own fragment under its tag. Also checks that a stored session the
 * backend does not know is dropped at start.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;

import cn.elmerex.base.Config;
import cn.elmerex.base.MyApplication;
import cn.elmerex.frag.AttentionFragment;
import cn.elmerex.frag.CartFragment;
import cn.elmerex.frag.InfoFragment;
import cn.elmerex.frag.account.AccountFragment;
import cn.elmerex.frag.index.IndexFragment;

/** The start job: the launcher opens WelcomeActivity, whose session check reaches the stand-in, then the
 * main screen with its five tabs. */
public class StartTest extends AppTestBase {

	/**
	 * A fragment counts as shown only if it is both found under the tag and visible.
	 */
	private static Fragment shown(Activity main, String tag) {
		Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, f);
		assertTrue(tag + " visible", f.isVisible());
		return f;
	}

	@Test
	public void launchOpensMainScreenAndEachTab() {
		Activity main = launch();
		loginNewUser();
		assertTrue(shown(main, "HOME_FRAGMENT1") instanceof IndexFragment);
		assertTrue(((MyApplication) main.getApplication()).getScreenWidth() > 0);
		// The three arrays are parallel by index, and they end with ll1 so the home tab is checked
		// again after it has been left.
		int[] tabs = { R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5, R.id.ll1 };
		Class<?>[] types = { AttentionFragment.class, AccountFragment.class, CartFragment.class,
				InfoFragment.class, IndexFragment.class };
		String[] tags = { "HOME_FRAGMENT2", "HOME_FRAGMENT3", "HOME_FRAGMENT4", "HOME_FRAGMENT5", "HOME_FRAGMENT1" };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			settle();
			assertEquals(types[i], shown(main, tags[i]).getClass());
		}
	}

	@Test
	public void unknownStoredSessionIsClearedAtStart() {
		// An unknown session id is written to the stored preferences first. After launch, the
		// app's session field must be empty.
		Config.setSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "sessionid", "NOSUCHSESSION");
		Activity main = launch();
		assertEquals("", ((MyApplication) main.getApplication()).sessionid);
	}
}
