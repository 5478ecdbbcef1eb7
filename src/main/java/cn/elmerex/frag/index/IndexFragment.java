/*
 * Builds a home screen with four tabs, where tapping one of four images swaps which child fragment
 * fills R.id.content and turns that tab's title orange. The field position holds the chosen tab (1
 * to 4) and is shared by onClick, dataInit and onStart. On every start, onStart fills the top bar
 * according to login state. When logged in, it also reloads tab 2 or tab 3 if one of them is
 * current. Tab 3 needs a login; otherwise onClick calls showLoginWindow instead.
 */
package cn.elmerex.frag.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.HomeSearchActivity;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;

public class IndexFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Application object that supplies isLogin() and the shared ISREFRESH flag, both read here on
	 * click and on start.
	 */
	private MyApplication mApplication;

	/**
	 * The tab 1 field is overwritten with a new instance on every show, while the other three are
	 * created on first use and then reused.
	 */
	private IndexCJGFragment fCjgFragment;
	private IndexQQGFragment fQqgFragment;
	private IndexKZBFragment fKzbFragment;
	private IndexYJXFragment fYjxFragment;

	// radiobutton
	private ImageView rlPrice, rlBuy, rlAround, rlSurprise;
	private TextView tvTitile1, tvTitile2, tvTitile3, tvTitile4;

	// top search
	private RelativeLayout rlTop;
	/**
	 * Starts at 1 to match the title that viewInit colours orange. onStart reads it to decide
	 * whether to reload tab 2 or 3.
	 */
	private int position = 1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_index, null);
		mApplication = (MyApplication) getActivity().getApplication();
		// viewInit must run first because setListener and dataInit use the views it looks up.
		// dataInit then shows tab 1.
		viewInit(view);
		setListener();
		getHandle();
		dataInit();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		rlTop = (RelativeLayout) view.findViewById(R.id.layout_top);
		tvTitile1 = (TextView) view.findViewById(R.id.tv1);
		tvTitile2 = (TextView) view.findViewById(R.id.tv2);
		tvTitile3 = (TextView) view.findViewById(R.id.tv3);
		tvTitile4 = (TextView) view.findViewById(R.id.tv4);

		rlPrice = (ImageView) view.findViewById(R.id.home_sortprice);
		rlBuy = (ImageView) view.findViewById(R.id.home_sortpay);
		rlAround = (ImageView) view.findViewById(R.id.home_sortattention);
		rlSurprise = (ImageView) view.findViewById(R.id.home_sortfriend);
		// Only the initial highlight is set here. Later tab changes go through doChangeTitleColor.
		tvTitile1.setTextColor(getActivity().getResources().getColor(R.color.orange));
	}

	@Override
	protected void dataInit() {
		position = 1;
		showCJGFragment();
	}

	/**
	 * Called from onStart, so the bar is rebuilt each time the screen returns, for example after
	 * the login screen closes. Logged in, it swaps the title for a search field and logo. Logged
	 * out, it turns the title into a login link and shows a search image button.
	 */
	private void doOpprTopView(RelativeLayout rlTop) {
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		if (mApplication.isLogin()) {
			// 已登录
			// 设置搜索输入框
			tvTop.setVisibility(View.GONE);
			EditText etTop = (EditText) rlTop.findViewById(R.id.et_search);
			etTop.setVisibility(View.VISIBLE);
			etTop.setOnClickListener(this);
			etTop.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Reacting only to ACTION_DOWN opens the search screen once per touch.
					// Returning false does not consume the event, so the field still receives it.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), HomeSearchActivity.class);
						startActivity(intent);
					}
					return false;
				}
			});
			// 搜索logo
			ImageView ivTop = (ImageView) rlTop.findViewById(R.id.iv_search_logo);
			ivTop.setVisibility(View.VISIBLE);
			etTop.setOnClickListener(this);
		} else {
			// 没有被录
			// 设置登陆按钮
			Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
			// INVISIBLE hides the back button but keeps its space in the layout, unlike GONE.
			btnBack.setVisibility(View.INVISIBLE);
			tvTop.setText(R.string.account_login);
			tvTop.setOnClickListener(this);

			ImageButton btnOppr = (ImageButton) rlTop.findViewById(R.id.ib_oppr);
			btnOppr.setVisibility(View.VISIBLE);
			btnOppr.setBackgroundResource(R.drawable.home_top_search);
			btnOppr.setOnClickListener(this);
		}
	}

	@Override
	protected void setListener() {
		rlPrice.setOnClickListener(this);
		rlBuy.setOnClickListener(this);
		rlAround.setOnClickListener(this);
		rlSurprise.setOnClickListener(this);
	}

	@Override
	protected void getHandle() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top:
			// 跳转到登陆
			mApplication.ISREFRESH = true;
			Intent loginIntent = new Intent();
			loginIntent.setClass(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.home_sortprice:
			position = 1;
			showCJGFragment();
			doChangeTitleColor(position);
			break;
		case R.id.home_sortpay:
			position = 2;
			showQQGFragment();
			doChangeTitleColor(position);
			break;
		case R.id.home_sortattention:
			// position becomes 3 even when the login window is shown instead. If the user then
			// logs in and returns, onStart sees position 3 and shows tab 3 with its title
			// highlighted.
			position = 3;
			if (mApplication.isLogin()) {
				showKZBFragment();
				doChangeTitleColor(position);
			} else {
				showLoginWindow();
			}
			break;
		case R.id.home_sortfriend:
			position = 4;
			doChangeTitleColor(position);
			showYJXFragment();
			break;
		case R.id.ib_oppr:
			// 跳转到搜索
			Intent intent = new Intent();
			intent.setClass(getActivity(), HomeSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * replace removes whatever child currently sits in R.id.content, so only one tab fragment is
	 * attached at a time.
	 */
	private void showFunction(Fragment mFragment) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, mFragment);
		transaction.commit();
	}

	private void showCJGFragment() {
		fCjgFragment = new IndexCJGFragment();
		showFunction(fCjgFragment);
	}

	private void showQQGFragment() {
		if (fQqgFragment == null) {
			fQqgFragment = new IndexQQGFragment();
		}
		showFunction(fQqgFragment);
	}

	private void showKZBFragment() {
		if (fKzbFragment == null) {
			fKzbFragment = new IndexKZBFragment();
		}
		showFunction(fKzbFragment);
	}

	private void showYJXFragment() {
		if (fYjxFragment == null) {
			fYjxFragment = new IndexYJXFragment();
		}
		showFunction(fYjxFragment);
	}

	/**
	 * Resets all four titles to black, then colours the one for the given position orange. A value
	 * outside 1 to 4 leaves every title black.
	 */
	private void doChangeTitleColor(int position) {
		tvTitile1.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
		tvTitile2.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
		tvTitile3.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
		tvTitile4.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
		switch (position) {
		case 1:
			tvTitile1.setTextColor(getActivity().getResources().getColor(R.color.orange));
			break;
		case 2:
			tvTitile2.setTextColor(getActivity().getResources().getColor(R.color.orange));
			break;
		case 3:
			tvTitile3.setTextColor(getActivity().getResources().getColor(R.color.orange));
			break;
		case 4:
			tvTitile4.setTextColor(getActivity().getResources().getColor(R.color.orange));
			break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		doOpprTopView(rlTop);
		// Only tabs 2 and 3 are re-shown, and only when logged in. Tabs 1 and 4 keep their current
		// child. Example: logged in with position 2, the cached tab 2 fragment is replaced into
		// the container again on each start.
		if (mApplication.isLogin()) {
			if (position == 3) {
				position = 3;
				showKZBFragment();
				doChangeTitleColor(position);
			} else if (position == 2) {
				position = 2;
				showQQGFragment();
				doChangeTitleColor(position);
			}
		}
		// ISREFRESH, set when the login link is tapped, is cleared only when tab 2 is not the
		// current one; with tab 2 selected it stays set. While another tab hides this one the
		// flag is that tab's.
		if (mApplication.ISREFRESH && !isHidden()) {
			if (position != 2) {
				mApplication.ISREFRESH = false;
			}
		}
	}
}
