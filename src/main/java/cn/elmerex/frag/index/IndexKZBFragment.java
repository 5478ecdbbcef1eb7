/*
 * Shows a paged list of CatchAround items loaded from the aroundSearch/lookAround.html endpoint,
 * 12 rows per page. The list supports pull-to-refresh and loading more. doSearchKZB sends the
 * request, and the handler receives the reply, fills the shared list and mirrors it into a local
 * database table. PAGE_INDEX, ISLOADMORE and type decide what each request fetches and whether the
 * reply replaces or extends the list. A filter dialog switches type and restarts from page 1.
 * onResume can also switch the host activity to a cart fragment when an application flag is set.
 */
package cn.elmerex.frag.index;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.elmerex.R;
import cn.elmerex.activity.ProductDetailActivity;
import cn.elmerex.adapter.KZBListviewAdapter;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.CatchAround;
import cn.elmerex.frag.CartFragment;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.IndexKZBSearchDialog;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IndexKZBFragment extends BaseFragment implements View.OnClickListener,
		PullDownView.OnPullDownListener {
	private MyApplication mApplication;
	/**
	 * Created in onCreateView with the default database settings. It holds the CatchAround table
	 * that doSetDataToCache keeps in step with list.
	 */
	private DbUtils db;

	// select img
	private ImageView ivSelTop;
	// seach
	private Button btnSearch;

	/**
	 * Message id passed with each request and matched in the handler's switch.
	 */
	private final int HANDLEID_GET_QIANGQIUGOU = 1;

	// list view
	private KZBListviewAdapter adapter;
	private PullDownView pListview;
	private ListView listview;
	/**
	 * Set by onMore and cleared by the handler. It decides whether a reply is appended to list and
	 * the cache or replaces them.
	 */
	private boolean ISLOADMORE = false;
	/**
	 * Shared with the adapter, so every change to it is followed by notifyDataSetChanged.
	 */
	private List<CatchAround> list = new ArrayList<CatchAround>();
	/**
	 * 1-based page number sent as pageIndex. onRefresh and doSearchInit reset it to 1, and onMore
	 * increments it.
	 */
	private int PAGE_INDEX = 1;
	// 数据加载方式
	private int type = 1;

	private LinearLayout llNull;
	private boolean ISSHWOMORE = true;
	private boolean ISCACHE = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_index3, null);
		mApplication = (MyApplication) getActivity().getApplication();
		db = DbUtils.create(this.getActivity()); // 使用默认的数据库信息创建DbUtils
		viewInit(view);
		setListener();
		getHandle();
		dataInit();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		adapter = new KZBListviewAdapter(getActivity(), list);
		pListview = (PullDownView) view.findViewById(R.id.home_listview);
		listview = pListview.getListView();
		listview.setAdapter(adapter);
		pListview.setShowHeader();

		// image
		ivSelTop = (ImageView) view.findViewById(R.id.iv_sel_img);
		// search
		btnSearch = (Button) view.findViewById(R.id.btn_search);
		btnSearch.setText("筛选");
		llNull = (LinearLayout) view.findViewById(R.id.tv_null);
	}

	@Override
	protected void dataInit() {
		int bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.home_sel_top).getWidth();
		int mScrrenWidth = mApplication.getScreenWidth();
		// Places the image so its centre sits at five eighths of the screen width. Integer
		// division happens first: with width 1080 and bitmap width 40, 1080/8=135, times 5 is 675,
		// minus 20 gives 655.
		int offset = (mScrrenWidth / 8) * 5 - bmpW / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivSelTop.setImageMatrix(matrix);
		mApplication.setScreenWidth(mScrrenWidth);

		pListview.setShowFooter();
		pListview.setFootOnLoading();
		pListview.setOnPullDownListener(this);
		// 设置自动分页
		pListview.enableAutoFetchMore(true, 1);

		doSearchKZB();
	}

	@Override
	protected void setListener() {
		btnSearch.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The clicked position is one ahead of the list index, so row 1 reads list.get(0).
				// This is consistent with a header row at position 0.
				intent.putExtra("productId", list.get(position - 1)
						.getProductId());
				intent.putExtra("supplyAreaId", list.get(position - 1)
						.getSupplyAreaId());
				intent.setClass(getActivity(), ProductDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void getHandle() {
	}

	/**
	 * The reply is delivered to handler under HANDLEID_GET_QIANGQIUGOU, using the current page and
	 * type values.
	 */
	private void doSearchKZB() {
		String url = SYS_URL+"aroundSearch/lookAround.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("searchType", type);
		// The handler compares each page's size against this same 12 to detect the last page.
		params.put("pagesize", 12);
		params.put("pageIndex", PAGE_INDEX);
		putAsynTask(0, " ", params, url, HANDLEID_GET_QIANGQIUGOU, handler);
	}

	/**
	 * A load-more page is appended to the table. Any other page first deletes every CatchAround
	 * row, so the table matches list. Failures are only printed.
	 */
	private void doSetDataToCache(List<CatchAround> list, boolean isLoadMore) {
		try {
			// Set before saving, so it stays true even if the save throws.
			ISCACHE = true;
			if (isLoadMore) {
				db.saveAll(list);
			} else {
				db.delete(CatchAround.class);
				db.saveAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the empty list created here if findAll throws a DbException.
	 */
	private List<CatchAround> doGetDataFromCache() {
		List<CatchAround> aList = new ArrayList<CatchAround>();
		try {
			aList = db.findAll(CatchAround.class); // 查询所有
		} catch (DbException e) {
			e.printStackTrace();
		}
		return aList;
	}

	/**
	 * Empties the list and refreshes the adapter before requesting, so old rows disappear at once.
	 * ISLOADMORE is left unchanged, and when false the reply replaces the list.
	 */
	private void doSearchInit() {
		PAGE_INDEX = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		pListview.setFootOnLoading();
		doSearchKZB();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			showSearchDialog();
			break;

		default:
			break;
		}
	}

	private void showSearchDialog() {
		final IndexKZBSearchDialog iDialog = new IndexKZBSearchDialog(
				getActivity());
		// Checkbox state maps to type: checked gives 2, unchecked gives 1. Only confirming applies
		// the choice and reloads; cancelling keeps the old type.
		iDialog.setCheckBoxChecked(type);
		iDialog.setTitle("地区筛选");
		iDialog.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				iDialog.dismiss();
			}
		}, "确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (iDialog.getCheckBoxChecked()) {
					type = 2;
				} else {
					type = 1;
				}
				iDialog.dismiss();
				doSearchInit();
			}
		});
		iDialog.show();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// An empty result, or a non-zero code, hides the list and shows the llNull view. Any
			// non-empty result first ends the refresh and load-more indicators.
			String result = msg.obj.toString();
			Map<String, Object> resultMap;
			if (!StringUtils.isNullOrEmpty(result)) {
				pListview.RefreshComplete();
				pListview.notifyDidMore();
				llNull.setVisibility(View.GONE);
				pListview.setVisibility(View.VISIBLE);
				resultMap = JsonService.getListContentJson(result);
				// 0 means success. count then tells whether the page has rows, and the JSON string
				// under list holds them.
				int code = Integer.parseInt(resultMap.get("code").toString());
				switch (msg.what) {
				case HANDLEID_GET_QIANGQIUGOU:
					if (code == 0) {
						int listSize = Integer.parseInt(resultMap.get("count")
								.toString());
						if (listSize != 0) {
							List<CatchAround> newList = JSON.parseArray(
									(String) resultMap.get("list"),
									CatchAround.class);
							doSetDataToCache(newList, ISLOADMORE);
							if (ISLOADMORE) {
								ISLOADMORE = false;
								list.addAll(newList);
							} else {
								list.clear();
								list.addAll(newList);
							}
							// A short page, for example 7 rows when 12 were asked for, marks the
							// end and sets the footer's no-more state.
							if (newList.size() < 12) {
								ISSHWOMORE = false;
								pListview.setFooterTvNull();
							}
							adapter.notifyDataSetChanged();
						} else {
							// Loading more that finds nothing keeps the rows already shown.
							ISSHWOMORE = false;
							pListview.setFooterTvNull();
							if (ISLOADMORE) {
								ISLOADMORE = false;
							} else {
								pListview.setVisibility(View.GONE);
								llNull.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// An error code clears the load-more flag and shows the empty view, even
						// when earlier pages were on screen.
						ISLOADMORE = false;
						ISSHWOMORE = false;
						pListview.setFooterTvNull();
						pListview.setVisibility(View.GONE);
						llNull.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
			} else {
				pListview.RefreshComplete();
				pListview.notifyDidMore();
				ISLOADMORE = false;
				ISSHWOMORE = false;
				pListview.setFooterTvNull();
				pListview.setVisibility(View.GONE);
				llNull.setVisibility(View.VISIBLE);
			}
		};
	};

	@Override
	public void onRefresh() {
		// ISLOADMORE stays false, so the reply replaces both list and the cached table.
		PAGE_INDEX = 1;
		doSearchKZB();
	}

	@Override
	public void onMore() {
		// Sets the flag before the request so the handler appends the next page instead of
		// replacing the list.
		ISLOADMORE = true;
		PAGE_INDEX++;
		doSearchKZB();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared first so the switch happens only once per setting. The transaction
		// removes the fragment tagged HOME_FRAGMENT1. It then puts the existing HOME_FRAGMENT4
		// fragment, or a new CartFragment under that tag, into frame_content and adds the change
		// to the back stack.
		if (mApplication.ISBACKTOCART) {
			mApplication.ISBACKTOCART = false;
			FragmentManager fManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction mTransaction = fManager.beginTransaction();
			// 移除1
			Fragment fragment = fManager.findFragmentByTag("HOME_FRAGMENT1");
			if (fragment != null) {
				mTransaction.remove(fragment);
			}
			// 替换
			Fragment homeFragment4 = fManager
					.findFragmentByTag("HOME_FRAGMENT4");
			if (homeFragment4 != null) {
				mTransaction.replace(R.id.frame_content, homeFragment4);
			} else {
				Fragment newCartFragment = new CartFragment();
				mTransaction.replace(R.id.frame_content, newCartFragment,
						"HOME_FRAGMENT4");
			}
			mTransaction.addToBackStack("HOME_FRAGMENT4");

			// Broadcast with position 4 goes out before the transaction is committed.
			Intent intent = new Intent("MainFragmentBroadCast");
			intent.putExtra("position", 4);
			getActivity().sendBroadcast(intent);
			mTransaction.commit();
		}
	}
}
