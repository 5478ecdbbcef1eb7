/*
 * Hosts the five bottom-menu tabs and switches between their fragments. Every switch goes through
 * showFragment(position), where position runs from 1 to 5 and indexes every array here as position
 * - 1. It is called from menu clicks, from the broadcast receiver and from onResume. Tabs 2–4 go
 * through showLoginFragment. When the user is not logged in, it records the tab in loginPosition
 * so that onResume can rebuild that tab after the login screen closes. dataInit registers the
 * receiver, which onDestroy unregisters.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.base.BaseFragmentActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.frag.AttentionFragment;
import cn.elmerex.frag.CartFragment;
import cn.elmerex.frag.InfoFragment;
import cn.elmerex.frag.account.AccountFragment;
import cn.elmerex.frag.index.IndexFragment;
import cn.elmerex.server.UpdateSoftService;
import cn.elmerex.utils.DoUpdate;
import cn.elmerex.utils.StringUtils;

/**
 * 主界面：底部五个菜单（首页、我的关注、我的账户、购物车、资讯），上方显示对应的Fragment
 */
@SuppressLint("HandlerLeak")
public class MainFragment extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Tags let findFragmentByTag recover each tab's fragment across switches; index i belongs to
	 * menu position i + 1.
	 */
	private static final String[] FRAGMENT_TAGS = { "HOME_FRAGMENT1", "HOME_FRAGMENT2",
			"HOME_FRAGMENT3", "HOME_FRAGMENT4", "HOME_FRAGMENT5" };
	/**
	 * Parallel to MENU_IMG_CLICK and the menu view arrays; setMenuSelected picks from one or the
	 * other by index.
	 */
	private static final int[] MENU_IMG_UNCLICK = { R.drawable.img_home_menu1,
			R.drawable.img_home_menu2, R.drawable.img_home_menu3,
			R.drawable.img_home_menu4, R.drawable.img_home_menu5 };
	private static final int[] MENU_IMG_CLICK = { R.drawable.img_home_menu12,
			R.drawable.img_home_menu22, R.drawable.img_home_menu32,
			R.drawable.img_home_menu42, R.drawable.img_home_menu52 };

	private MyApplication mApplication;
	/**
	 * The three view arrays have a fixed length of 5 to match FRAGMENT_TAGS. viewInit fills them,
	 * and setMenuSelected loops over exactly 5 entries.
	 */
	private LinearLayout[] llMenus = new LinearLayout[5];
	private ImageView[] ivMenus = new ImageView[5];
	private TextView[] tvMenus = new TextView[5];
	/**
	 * Kept in a field so onDestroy unregisters the same instance that dataInit registered.
	 */
	private MainFragmentBroadCast receiver;
	/** 要求登录的菜单，登录页关闭后重新显示 */
	private int loginPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mApplication = (MyApplication) getApplication();
		// viewInit must run before setListener, which iterates llMenus and would hit null entries
		// otherwise. dataInit runs last because its showFragment call reaches setMenuSelected,
		// which needs ivMenus and mApplication.
		viewInit();
		setListener();
		getHandle();
		dataInit();
	}

	@Override
	protected void viewInit() {
		llMenus[0] = (LinearLayout) findViewById(R.id.ll1);
		llMenus[1] = (LinearLayout) findViewById(R.id.ll2);
		llMenus[2] = (LinearLayout) findViewById(R.id.ll3);
		llMenus[3] = (LinearLayout) findViewById(R.id.ll4);
		llMenus[4] = (LinearLayout) findViewById(R.id.ll5);
		ivMenus[0] = (ImageView) findViewById(R.id.iv1);
		ivMenus[1] = (ImageView) findViewById(R.id.iv2);
		ivMenus[2] = (ImageView) findViewById(R.id.iv3);
		ivMenus[3] = (ImageView) findViewById(R.id.iv4);
		ivMenus[4] = (ImageView) findViewById(R.id.iv5);
		tvMenus[0] = (TextView) findViewById(R.id.tv1);
		tvMenus[1] = (TextView) findViewById(R.id.tv2);
		tvMenus[2] = (TextView) findViewById(R.id.tv3);
		tvMenus[3] = (TextView) findViewById(R.id.tv4);
		tvMenus[4] = (TextView) findViewById(R.id.tv5);
	}

	@Override
	protected void dataInit() {
		// 记录屏幕宽高，供各页面计算尺寸
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's pixel size before it is stored on the application
		// object.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mApplication.setScreenWidth(dm.widthPixels);
		mApplication.setScreenHeight(dm.heightPixels);

		// 各页面切换菜单和版本更新下载的广播
		receiver = new MainFragmentBroadCast();
		// Senders must use this exact action string to reach the receiver.
		registerReceiver(receiver, new IntentFilter("MainFragmentBroadCast"));

		// 检查版本更新
		startService(new Intent(this, UpdateSoftService.class));

		// Tab 1 (home) is shown first and does not require login.
		showFragment(1);
	}

	@Override
	protected void setListener() {
		// Relies on viewInit having filled all five entries.
		for (LinearLayout ll : llMenus) {
			ll.setOnClickListener(this);
		}
	}

	@Override
	protected void getHandle() {
	}

	@Override
	public void onClick(View v) {
		// Layout ids ll1..ll5 map to positions 1..5. Only 2, 3 and 4 go through the login check.
		switch (v.getId()) {
		case R.id.ll1:
			showFragment(1);
			break;
		case R.id.ll2:
			showLoginFragment(2);
			break;
		case R.id.ll3:
			showLoginFragment(3);
			break;
		case R.id.ll4:
			showLoginFragment(4);
			break;
		case R.id.ll5:
			showFragment(5);
			break;
		default:
			break;
		}
	}

	/**
	 * 关注、账户、购物车页面需要登录
	 */
	private void showLoginFragment(int position) {
		// The tab is shown first even when logged out, so it sits underneath LoginActivity.
		// loginPosition must be set after this call, because showFragment resets it to 0.
		showFragment(position);
		// 未登录时去登录，登录后回到该页面
		if (!mApplication.isLogin()) {
			showToast("请登录");
			// Example: tapping the cart while logged out sets loginPosition = 4. When
			// LoginActivity closes, onResume calls showFragment(4).
			loginPosition = position;
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on first start and after every other return, and 0 means nothing is
		// pending. showFragment clears the value, so the forced rebuild happens only once.
		if (loginPosition > 0) {
			showFragment(loginPosition);
		}
	}

	/**
	 * 显示第position个菜单的页面：第一次添加，之后显示/隐藏；再次显示的页面重新创建视图，重新加载数据
	 */
	private void showFragment(int position) {
		FragmentManager fManager = getSupportFragmentManager();
		// 页面内用replace做的切换（同时发送本广播）都在回退栈里，先全部退回，再按tag显示/隐藏
		fManager.executePendingTransactions();
		if (fManager.getBackStackEntryCount() > 0) {
			// Pops every back-stack entry, including the first one. Replacements made inside a tab
			// are undone before switching.
			fManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction mTransaction = fManager.beginTransaction();
		// Hides every other tab that is already added. Tabs never shown have no fragment and are
		// skipped.
		for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
			Fragment other = fManager.findFragmentByTag(FRAGMENT_TAGS[i]);
			if (i != position - 1 && other != null && other.isAdded()) {
				mTransaction.hide(other);
			}
		}
		// Precondition: position is 1..5. Any other value throws ArrayIndexOutOfBoundsException
		// here.
		String tag = FRAGMENT_TAGS[position - 1];
		Fragment fragment = fManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = newFragment(position);
		}
		// First show adds the fragment. A hidden tab, or the tab pending after login, is detached
		// and re-attached so its view and data are built again. A tab that is already visible and
		// not pending is left as is.
		if (!fragment.isAdded()) {
			mTransaction.add(R.id.frame_content, fragment, tag);
		} else if (fragment.isHidden() || position == loginPosition) {
			mTransaction.detach(fragment).attach(fragment);
		}
		// Cleared before commit whatever branch was taken, so the login-driven rebuild is
		// one-shot.
		loginPosition = 0;
		mTransaction.show(fragment);
		mTransaction.commit();
		setMenuSelected(position);
	}

	private Fragment newFragment(int position) {
		// Any position other than 2..5 yields IndexFragment, which is the home tab at position 1.
		switch (position) {
		case 2:
			return new AttentionFragment();
		case 3:
			return new AccountFragment();
		case 4:
			return new CartFragment();
		case 5:
			return new InfoFragment();
		default:
			return new IndexFragment();
		}
	}

	/**
	 * 底部菜单选中状态
	 */
	private void setMenuSelected(int position) {
		// Stores the current tab on the shared application object.
		mApplication.BOTTOM_MENU_POSITION = position;
		// Exactly one menu gets the "click" image and colour; the other four get the "unclick"
		// versions.
		for (int i = 0; i < 5; i++) {
			if (i == position - 1) {
				ivMenus[i].setImageResource(MENU_IMG_CLICK[i]);
				tvMenus[i].setTextColor(getResources().getColor(R.color.home_menu_click));
			} else {
				ivMenus[i].setImageResource(MENU_IMG_UNCLICK[i]);
				tvMenus[i].setTextColor(getResources().getColor(R.color.home_menu_unclick));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in dataInit.
		unregisterReceiver(receiver);
	}

	/**
	 * position：显示该菜单的页面并选中菜单；softUrl：下载新版本
	 */
	private class MainFragmentBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A non-empty softUrl takes priority: the position extra is ignored and the update
			// download starts instead.
			String softUrl = intent.getStringExtra("softUrl");
			if (!StringUtils.isNullOrEmpty(softUrl)) {
				DoUpdate doUpdate = new DoUpdate(MainFragment.this);
				doUpdate.doUpdate(softUrl);
			} else {
				// A missing extra defaults to 0, which the check below ignores. The value still
				// must not exceed 5.
				int position = intent.getIntExtra("position", 0);
				if (position > 0) {
					showFragment(position);
				}
			}
		}
	}
}
