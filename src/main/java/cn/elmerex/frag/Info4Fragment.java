/*
 * Shows a paged list of type-4 news items with pull-to-refresh and load-more, and keeps a local
 * database copy of what was loaded. A page request goes out through putAsynTask, and the JSON
 * reply comes back to the handler with what set to HANDLER_GET_INFOLIST. The handler then caches
 * the rows and either replaces or extends mList before refreshing the adapter. PAGE_INDEX,
 * ISONLOAD, ISTITLE1 and ISNOMORE are shared between the pull callbacks, the handler and dataInit.
 * When the view is built again on the same instance after a successful load, dataInit refills the
 * list from the cache instead of the network.
 */
package cn.elmerex.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.elmerex.R;
import cn.elmerex.activity.InfoDetailActivity;
import cn.elmerex.adapter.InfoListviewAdapter;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.entity.Messages;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class Info4Fragment extends BaseFragment implements PullDownView.OnPullDownListener {
	/**
	 * Owns the header and footer states; its ListView is what the adapter is bound to.
	 */
	private PullDownView mPullDownView;
	private ListView mListView;
	private List<Messages> mList = new ArrayList<Messages>();
	private InfoListviewAdapter adapter;
	/**
	 * The page number sent to the server, starting at 1; onMore raises it before the request is
	 * sent.
	 */
	private int PAGE_INDEX = 1;
	private final int HANDLER_GET_INFOLIST = 25;
	private ImageView ivTop;
	private DbUtils db;
	private boolean ISONLOAD = false;
	/**
	 * Set by doCacheInf, so it is true once any reply has been cached; onRefresh clears it.
	 */
	private boolean ISTITLE1 = false;
	private boolean ISNOMORE = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// viewInit must run before setListener and dataInit, because both use mListView, adapter
		// and mPullDownView.
		View view = inflater.inflate(R.layout.fragment_info1, null);
		db = DbUtils.create(getActivity());
		viewInit(view);
		setListener();
		getHandle();
		dataInit();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		mPullDownView = (PullDownView) view.findViewById(R.id.listview);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		adapter = new InfoListviewAdapter(getActivity(), mList);
		mListView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowHeader();
		mPullDownView.setShowFooter();
	}

	@Override
	protected void dataInit() {
		// A cached list is shown without a request, and the no-more footer is restored from
		// ISNOMORE.
		if (ISTITLE1) {
			mList.clear();
			mList.addAll(doGetDataForCache());
			adapter.notifyDataSetChanged();
			if (ISNOMORE) {
				mPullDownView.setFooterTvNull();
			}
		} else {
			mPullDownView.setFootOnLoading();
			doLoadData();
		}
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Item positions are one ahead of mList indexes, so a click at position 1 opens
				// mList item 0.
				intent.putExtra("infoid", mList.get(position - 1).getInfoId());
				intent.setClass(getActivity(), InfoDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void getHandle() {

	}

	private void doLoadData() {
		String url = SYS_URL + "information/queryInformationList.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("infoTyte", 4);
		paramMap.put("pageIndex", PAGE_INDEX);
		// This matches the size check in the handler, where a shorter page marks the end of the
		// data.
		paramMap.put("pageSize", 12);
		putAsynTask(0, " ", paramMap, url,
				HANDLER_GET_INFOLIST, handler);
	}

	/**
	 * A load-more appends its rows; a first page or refresh first deletes all type-4 rows, so the
	 * cache matches what mList now holds. Failures are printed and ignored.
	 */
	private void doCacheInf(List<Messages> list, boolean isLoadMore) {
		try {
			ISTITLE1 = true;
			if (isLoadMore) {
				for (Messages item : list) {
					item.setType(4);
					db.save(item);
				}
			} else {
				db.delete(Messages.class,
						WhereBuilder.b("type", "=", 4));
				for (Messages item : list) {
					item.setType(4);
					db.save(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the query fails, the result is an empty list rather than an exception.
	 */
	private List<Messages> doGetDataForCache() {
		List<Messages> newList = new ArrayList<Messages>();
		try {
			newList = db.findAll(Selector.from(Messages.class).where(
					WhereBuilder.b("type", "=", 4)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return newList;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, good or bad, first stops the refresh and load-more indicators.
			mPullDownView.RefreshComplete();
			mPullDownView.notifyDidMore();
			mPullDownView.setShowFooter();
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService
						.getListContentJson(msg.obj.toString());
				// A code other than 0 is handled like a failed request in the else branch below.
				int code = Integer.parseInt(resultMap.get("code").toString());
				if (code == 0) {
					switch (msg.what) {
					case HANDLER_GET_INFOLIST:
						// A count of 0 ends paging; ISNOMORE keeps that state for a later rebuild
						// from the cache.
						if (Integer.parseInt(resultMap.get("count").toString()) == 0) {
							ISONLOAD = false;
							mPullDownView.setFooterTvNull();
							ISNOMORE = true;
						} else {
							List<Messages> list = JSON.parseArray(resultMap
									.get("list").toString(), Messages.class);
							// The rows are cached before mList changes, using ISONLOAD to choose
							// append or replace.
							doCacheInf(list, ISONLOAD);
							if (ISONLOAD) {
								ISONLOAD = false;
								mList.addAll(list);
							} else {
								mList.clear();
								mList.addAll(list);
							}
							// For example, a page of 7 items is less than the page size of 12, so
							// it is taken as the last page.
							if (list.size() < 12) {
								mPullDownView.setFooterTvNull();
								ISNOMORE = true;
							}
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				} else {
					mPullDownView.removieFootView();
					if (ISONLOAD) {
						// A failed load-more is undone, so the next reply replaces the list and the next
						// load-more asks for the same page again.
						ISONLOAD = false;
						PAGE_INDEX--;
					}
				}
			} else {
				// An empty reply is undone in the same way as an error code.
				mPullDownView.removieFootView();
				if (ISONLOAD) {
					ISONLOAD = false;
					PAGE_INDEX--;
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		PAGE_INDEX = 1;
		// Clearing ISTITLE1 makes a view rebuild fetch again until a new reply is cached.
		ISTITLE1 = false;
		doLoadData();

	}

	@Override
	public void onMore() {
		ISONLOAD = true;
		PAGE_INDEX++;
		doLoadData();
	}
}
