/*
 * Hosts four tabs: each tab title swaps a child fragment into R.id.content, and a cursor image
 * slides under the chosen title. viewInit measures the cursor bitmap and the screen width, and
 * computes the first tab's offset. setCursor uses those values, so viewInit has to run before any
 * click is handled. The second to fourth tab fragments are created once and reused. The first tab
 * gets a new instance every time it is shown.
 */
package cn.elmerex.frag;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseFragment;

@SuppressLint("HandlerLeak")
public class InfoFragment extends BaseFragment {
	private ImageView cursor;
	private TextView t1, t2, t3, t4;
	private int offset = 0;
	private int bmpW;
	private int screenW = 0;
	private Info1Fragment info1Fragment;
	private Info2Fragment info2Fragment;
	private Info3Fragment info3Fragment;
	private Info4Fragment info4Fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, null);
		getHandle();
		viewInit(view);
		dataInit();
		setListener();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		RelativeLayout rlTop = (RelativeLayout) view
				.findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.INVISIBLE);
		tvTop.setText(R.string.info_title);
		Button btnOppr = (Button) rlTop.findViewById(R.id.btn_oppr);
		btnOppr.setVisibility(View.INVISIBLE);
		t1 = (TextView) view.findViewById(R.id.tv_title1);
		t2 = (TextView) view.findViewById(R.id.tv_title2);
		t3 = (TextView) view.findViewById(R.id.tv_title3);
		t4 = (TextView) view.findViewById(R.id.tv_title4);

		cursor = (ImageView) view.findViewById(R.id.cursor);
		// The bitmap is decoded only to read its width for the cursor maths.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.info_tag)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// The cursor is centred in the first quarter of the screen: with screenW 1080 and bmpW 60,
		// (270 - 60) / 2 = 105.
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	@Override
	protected void dataInit() {
		showInfo1Fragment();
	}

	@Override
	protected void setListener() {
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
	}

	@Override
	protected void getHandle() {

	}

	/**
	 * 
	 * 移动游标到对应的选项卡
	 */
	public void setCursor(int location) {
		// Location 0, or any value outside 1 to 3, falls back to the first tab position.
		int moveWidth = offset;
		switch (location) {
		case 1:
			moveWidth = screenW / 8 * 3 - bmpW / 2;
			break;
		case 2:
			moveWidth = screenW / 8 * 5 - bmpW / 2;
			break;
		case 3:
			moveWidth = screenW / 8 * 7 - bmpW / 2;
			break;

		default:
			break;
		}
		Matrix matrix = new Matrix();
		matrix.postTranslate(moveWidth, 0);
		cursor.setImageMatrix(matrix);
	}

	/**
	 * 
	 * 添加二级FRAGMENT
	 */
	private void showFunction(Fragment mFragment) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes the current child fragment's view. A reused fragment that is added again
		// builds its view anew, which runs Info4Fragment's dataInit again.
		transaction.replace(R.id.content, mFragment);
		transaction.commit();
	}

	/**
	 * 
	 * 打开资讯FRAGMENT
	 */
	private void showInfo1Fragment() {
		// Unlike the other tabs, the fragment is not kept between visits, so this tab always
		// starts from a fresh instance.
		info1Fragment = new Info1Fragment();
		showFunction(info1Fragment);
	}

	/**
	 * 
	 * 打开资讯FRAGMENT
	 */
	private void showInfo2Fragment() {
		if (info2Fragment == null) {
			info2Fragment = new Info2Fragment();
		}
		showFunction(info2Fragment);
	}

	/**
	 * 
	 * 打开资讯FRAGMENT
	 */
	private void showInfo3Fragment() {
		if (info3Fragment == null) {
			info3Fragment = new Info3Fragment();
		}
		showFunction(info3Fragment);
	}

	/**
	 * 
	 * 打开资讯FRAGMENT
	 */
	private void showInfo4Fragment() {
		if (info4Fragment == null) {
			info4Fragment = new Info4Fragment();
		}
		showFunction(info4Fragment);
	}

	/**
	 * 
	 * 选项卡点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * The no-argument constructor leaves the index at 0, which moves the cursor to the first
		 * tab.
		 */
		private int index = 0;

		public MyOnClickListener() {
		}

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// The cursor follows the index given in setListener, while the fragment is chosen by
			// view id; the two must stay paired.
			setCursor(index);
			switch (v.getId()) {
			case R.id.tv_title1:
				showInfo1Fragment();
				break;
			case R.id.tv_title2:
				showInfo2Fragment();
				break;
			case R.id.tv_title3:
				showInfo3Fragment();
				break;
			case R.id.tv_title4:
				showInfo4Fragment();
				break;
			default:
				break;
			}
		}
	};

}
