/*
 * Shows the user's followed goods or followed shops, switching between two child fragments with a
 * pair of tab buttons, with the goods tab shown first. onCreateView runs viewInit, setListener,
 * dataInit and getHandle in that order. One click listener serves both tabs and the top-right
 * button, which opens HomeSearchActivity. On resume, a flag on MyApplication can redirect the
 * hosting activity's main content to the cart fragment and broadcast the new bottom-bar position.
 */
package cn.elmerex.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.HomeSearchActivity;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;

/**
 * @describe 关注
 * 
 */
public class AttentionFragment extends BaseFragment {
	private Button btn_attendshop, btn_attendgood;

	private AttentionShopFragment mShopFragment;
	private AttentionGoodsFragment mGoodFragment;

	private MyApplication mApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null root, so nothing is attached here; the returned view is what the
		// fragment shows, and the super call's result is not used.
		View view = inflater.inflate(R.layout.activity_attention, null);
		mApplication = (MyApplication) getActivity().getApplication();

		// viewInit must come first, because setListener and dataInit both use the tab buttons it
		// looks up and would throw NullPointerException on null fields otherwise.
		viewInit(view);
		setListener();
		dataInit();
		getHandle();

		return view;
	}

	@Override
	protected void viewInit(View view) {
		RelativeLayout rlTop = (RelativeLayout) view.findViewById(R.id.layout);

		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btn_back = (Button) rlTop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.INVISIBLE);
		tvTop.setText("我的关注");
		Button btn_oppr = (Button) rlTop.findViewById(R.id.btn_oppr);
		btn_oppr.setVisibility(View.INVISIBLE);
		btn_oppr.setOnClickListener(onclicklistener);

		btn_attendshop = (Button) view.findViewById(R.id.btn_attention_shop);
		btn_attendgood = (Button) view.findViewById(R.id.btn_attention_goods);

	}

	@Override
	protected void dataInit() {
		// A new goods fragment is made on every onCreateView, while the shop fragment is made only
		// on the first shop-tab click.
		mGoodFragment = new AttentionGoodsFragment();
		showAttention(mGoodFragment);

		// White text marks the selected tab and orange the other; the click handler swaps these
		// colors along with the selected state.
		btn_attendgood.setTextColor(getResources().getColor(R.color.white));
		btn_attendshop.setTextColor(getResources().getColor(R.color.orange));

		btn_attendgood.setSelected(true);
	}

	@Override
	protected void setListener() {
		btn_attendshop.setOnClickListener(onclicklistener);
		btn_attendgood.setOnClickListener(onclicklistener);
	}

	@Override
	protected void getHandle() {
	}

	View.OnClickListener onclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_attention_shop:
				btn_attendshop.setSelected(true);
				btn_attendgood.setSelected(false);

				btn_attendshop
						.setTextColor(getResources().getColor(R.color.white));
				btn_attendgood.setTextColor(getResources().getColor(
						R.color.orange));
				// Reusing the held instance means returning to a tab shows the same fragment
				// object instead of a new one.
				if (mShopFragment == null) {
					mShopFragment = new AttentionShopFragment();
				}
				showAttention(mShopFragment);
				break;

			case R.id.btn_attention_goods:
				btn_attendshop.setSelected(false);
				btn_attendgood.setSelected(true);

				btn_attendshop.setTextColor(getResources().getColor(
						R.color.orange));
				btn_attendgood
						.setTextColor(getResources().getColor(R.color.white));
				if (mGoodFragment == null) {
					mGoodFragment = new AttentionGoodsFragment();
				}
				showAttention(mGoodFragment);
				break;

			case R.id.btn_oppr:
				Intent intent = new Intent();
				intent.setClass(getActivity(), HomeSearchActivity.class);
				startActivity(intent);
				break;

			}
		}
	};

	private void showAttention(Fragment mFragment) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace drops whatever child is in frame_attention, and with no back stack entry, Back
		// does not step through tab switches.
		transaction.replace(R.id.frame_attention, mFragment);
		transaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The application-wide flag is cleared before acting, so the redirect runs once each time
		// it is set.
		if (mApplication.ISBACKTOCART) {
			mApplication.ISBACKTOCART = false;
			FragmentManager fManager = getActivity().getSupportFragmentManager();
			FragmentTransaction mTransaction = fManager.beginTransaction();

			Fragment oldFragment = fManager
					.findFragmentByTag("HOME_FRAGMENT2");
			if (oldFragment != null)
				mTransaction.remove(oldFragment);

			Fragment cartFragment = fManager
					.findFragmentByTag("HOME_FRAGMENT4");

			// An existing tagged cart fragment is reused; a new one gets the tag HOME_FRAGMENT4 so
			// the next lookup finds it.
			if (cartFragment != null) {
				mTransaction.replace(R.id.frame_content, cartFragment);
			} else {
				Fragment newCartFragment = new CartFragment();
				mTransaction.replace(R.id.frame_content, newCartFragment,
						"HOME_FRAGMENT4");
			}

			// Recording the transaction lets Back undo the switch to the cart.
			mTransaction.addToBackStack("HOME_FRAGMENT4");

			/** 发送广播更改MainFragment底部栏显示 */
			Intent intent = new Intent("MainFragmentBroadCast");
			// Receivers of the MainFragmentBroadCast action get position 4; the broadcast is sent
			// just before commit, which itself only schedules the transaction.
			intent.putExtra("position", 4);
			getActivity().sendBroadcast(intent);

			mTransaction.commit();
		}

	}

}
