/*
 * Shows the user's bills as a paged pull-to-refresh list. viewInit binds the adapter to the shared
 * list and loads page 1. onRefresh resets to page 1 and onMore asks for the next page with the
 * append flag set. doLoadBill sends the session id, a page size of 12 and the page index, and
 * passes the handler field explicitly. That handler is created with the activity, which is why
 * getHandle is empty. It either replaces or appends the parsed bills, marks the footer when a page
 * comes back short, and on a failed reply shows a toast and closes the screen.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.FatherOrderListviewAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Bill;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;
import cn.elmerex.view.refresh.PullDownView.OnPullDownListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 已抢求购列表
 */
@SuppressLint("HandlerLeak")
public class QGOrderListActivity extends BaseActivity implements OnPullDownListener{

	private final int HANDLEID_GET_BILL_LIST = 1;
	/**
	 * One-based page number sent with each request; ISLOADMORE is set only by onMore and cleared
	 * by the handler when that page arrives.
	 */
	private int PAGE_INDEX = 1;
	private FatherOrderListviewAdapter adapter;
	private PullDownView pListview;
	private ListView mListView;
	private List<Bill> list = new ArrayList<Bill>();
	private boolean ISLOADMORE = false;
	private boolean isBuyer = false;

	private MyApplication mApplication;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		mApplication = (MyApplication) getApplication();
		context = this;
		getHandle();
		viewInit();
		dataInit();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		tvTop.setText("已抢求购订单");
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		pListview = (PullDownView) findViewById(R.id.listview);
		pListview.setOnPullDownListener(this);
		mListView = pListview.getListView();
		adapter = new FatherOrderListviewAdapter(context, list, isBuyer, false);
		mListView.setAdapter(adapter);
		pListview.setShowHeader();
		pListview.setShowFooter();
		pListview.setFootOnLoading();
		pListview.setOnPullDownListener(this);
		pListview.enableAutoFetchMore(true, 1);
		// The first load happens here with ISLOADMORE false, so its reply replaces the list
		// contents.
		doLoadBill();
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void getHandle() {
		
	}

	private void doLoadBill() {
		String url = SYS_URL + "account/queryMyPur.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		// The page size of 12 must match the 12 in the handler's short-page check.
		params.put("pagesize", 12);
		params.put("pageIndex", PAGE_INDEX);
		putAsynTask(0, " ", params, url, HANDLEID_GET_BILL_LIST, handler);
	}

	@Override
	public void onRefresh() {
		PAGE_INDEX = 1;
		doLoadBill();
	}

	@Override
	public void onMore() {
		// After page 1 is shown, pulling for more requests page 2 and the handler appends it to
		// the first 12 bills.
		PAGE_INDEX++;
		ISLOADMORE = true;
		doLoadBill();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Both the refresh indicator and the load-more indicator are stopped before parsing,
			// since either kind of request may have produced this reply. An empty reply or a
			// non-zero code shows the toast and closes the activity.
			if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
				pListview.RefreshComplete();
				pListview.notifyDidMore();
				Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                int code = Integer.parseInt(resultMap.get("code").toString());
                if (code == 0) {
                	List<Bill> list0 = JsonService.getBills(resultMap.get("data").toString());
					if (ISLOADMORE) {
						ISLOADMORE = false;
						list.addAll(list0);
					} else {
						list.clear();
						list.addAll(list0);
					}
					// A page with fewer than 12 bills, for example 7, is taken as the last page
					// and the footer is marked. A page of exactly 12 leaves the footer alone, so
					// the next request may come back empty.
					if (list0.size() < 12) {
						pListview.setFooterTvNull();
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast("查看已抢求购失败！");
					finish();
				}
			}else{
				showToast("查看已抢求购失败！");
				finish();
			}
		}
		
	};
}
