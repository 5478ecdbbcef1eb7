/*
 * Lists one status group of the user's orders, as buyer or seller, taken from the intent extras.
 * One request fetches every matching order. The handler keeps them in allBills and shows the page
 * at PAGE_INDEX, and onMore then shows further pages of 12 from memory without any network call.
 * getBillListByPage does the slicing and also sets the footer and isLoadMore, which onMore checks.
 * When the application's ISREFRESH flag is set, onRestart resets these and fetches everything
 * again.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表：按订单类型一次加载买家或卖家的全部订单，在本地分页显示
 */
@SuppressLint("HandlerLeak")
public class OrdersActivity extends BaseActivity implements PullDownView.OnPullDownListener {

	private MyApplication mApplication;
	private PullDownView mPullDownView;
	private ListView mListView;
	private FatherOrderListviewAdapter adapter;
	private Context context;

	private final int HANDLEID_GET_BILL_LIST = 1;

	/**
	 * Counts local pages only and is never sent to the server.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * The adapter shows this list. It grows a page at a time out of allBills.
	 */
	private List<Bill> list = new ArrayList<Bill>();
	/**
	 * Holds the full server result. getBillListByPage reads its pages from here.
	 */
	private List<Bill> allBills = new ArrayList<Bill>();

	/**
	 * Cleared by getBillListByPage once it returns the last page, which stops onMore. onRestart
	 * sets it back to true.
	 */
	private boolean isLoadMore = true;
	private boolean isBuyer = false;
	private boolean isAdvBuyer = false;

	private String type = "";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
				int code = Integer.parseInt(resultMap.get("code").toString());
				if (code == 0) {
					// A successful reply replaces both lists. The visible list is refilled with
					// the page at PAGE_INDEX, which is 1 on the first load and after onRestart.
					allBills.clear();
					list.clear();
					allBills = JsonService.getBills(resultMap.get("data").toString());
					List<Bill> pageBills = getBillListByPage(PAGE_INDEX);
					list.addAll(pageBills);
					adapter.notifyDataSetChanged();
				} else {
					// A failed result code shows a toast and sets the footer to no more data,
					// leaving the current list as it is.
					showToast("查看失败！");
					mPullDownView.setFooterTvNull();
				}
			} else {
				// An empty response closes the screen.
				showToast("查看订单失败！");
				finish();
			}
		}
	};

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
		Bundle bundle = getIntent().getExtras();
		// isBuyer is the inverse of the isSeller extra. It selects the adapter's mode and is sent
		// back inverted as the seller flag.
		isBuyer = !bundle.getBoolean("isSeller");
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		type = bundle.getString("type");
		// type is also sent as orderType. A code not listed here leaves the title as it is.
		if (type.equals("00")) {
			tvTop.setText("全部订单");
		} else if (type.equals("01")) {
			tvTop.setText("待付款订单");
		} else if (type.equals("02")) {
			tvTop.setText("待发货订单");
		} else if (type.equals("03")) {
			tvTop.setText("待收货订单");
		} else if (type.equals("04")) {
			tvTop.setText("已完成订单");
		} else if (type.equals("07")) {
			tvTop.setText("待评价订单");
		}
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);

		// The application's ISADVBUYER flag is passed to the adapter together with the buyer mode.
		isAdvBuyer = mApplication.ISADVBUYER;
		mPullDownView = (PullDownView) findViewById(R.id.listview);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		adapter = new FatherOrderListviewAdapter(context, list, isBuyer, isAdvBuyer);
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.setDividerHeight(10);
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		// 去掉header
		mPullDownView.setHideHeader();
		mListView.setAdapter(adapter);

		mPullDownView.removeHeadView();
		mPullDownView.setShowFooter();
		mPullDownView.enableAutoFetchMore(true, 1);

		mListView.setScrollbarFadingEnabled(false);
		mListView.setScrollBarStyle(getResources().getColor(R.color.transparent));

		mPullDownView.setFootOnLoading();
		mPullDownView.setScrollBarStyle(getResources().getColor(R.color.transparent));

		// The request goes out only after the adapter is attached, so the handler has a list view
		// to update.
		doLoadBill(type, !isBuyer);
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

	private void doLoadBill(String type, boolean isSeller) {
		String url = SYS_URL + "account/queryOrder.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("orderType", type);
		// The server gets "02" for seller orders and "01" for buyer orders.
		params.put("isSeller", isSeller ? "02" : "01");
		putAsynTask(0, " ", params, url, HANDLEID_GET_BILL_LIST, handler);
	}

	/**
	 * 从已加载的全部订单中取出指定页（每页12条）的数据
	 * 
	 * @param page_index 页码，从1开始
	 * @return 该页的订单
	 */
	private List<Bill> getBillListByPage(int page_index) {
		// Example with 30 orders: page 1 takes items 0 to 11 and page 2 takes 12 to 23, each
		// setting the footer to more. Page 3 fails the 30 > 36 check, takes 24 to 29 and ends
		// paging. With exactly 24 orders, page 2 fails 24 > 24 and also ends paging. With none,
		// page 1 returns an empty list and ends paging.
		List<Bill> bList = new ArrayList<Bill>();
		if (page_index > 1) {
			if (allBills.size() > page_index * 12) {
				int start = (page_index - 1) * 12;
				int end = page_index * 12;
				for (int i = start; i < end; i++) {
					Bill bill = allBills.get(i);
					bList.add(bill);
				}
				mPullDownView.setFooterTvMore();
			} else {
				int start = (page_index - 1) * 12;
				int end = allBills.size();
				for (int i = start; i < end; i++) {
					Bill bill = allBills.get(i);
					bList.add(bill);
				}
				isLoadMore = false;
				mPullDownView.setFooterTvNull();
			}
		} else {
			if (allBills.size() > 12) {
				for (int i = 0; i < 12; i++) {
					Bill bill = allBills.get(i);
					bList.add(bill);
				}
				mPullDownView.setFooterTvMore();
			} else {
				for (int i = 0; i < allBills.size(); i++) {
					Bill bill = allBills.get(i);
					bList.add(bill);
				}
				isLoadMore = false;
				mPullDownView.setFooterTvNull();
			}
		}
		return bList;
	}

	@Override
	public void onRefresh() {
		// Only stops the refresh indicator; orders are not fetched again.
		mPullDownView.RefreshComplete();
	}

	@Override
	public void onMore() {
		// The page number goes up before slicing, and nothing happens once the last page has been
		// shown.
		if (isLoadMore) {
			PAGE_INDEX++;
			mPullDownView.notifyDidMore();
			List<Bill> moreBills = getBillListByPage(PAGE_INDEX);
			list.addAll(moreBills);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// allBills is set to null after the base teardown, before the pending requests are
		// cleared.
		allBills = null;
		clearAsynTask();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The application's ISREFRESH flag is read here but not reset.
		if (mApplication.ISREFRESH) {
			allBills.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			// 重新加载时从第一页开始显示
			PAGE_INDEX = 1;
			// Paging is enabled again so onMore works after the new reply arrives.
			isLoadMore = true;
			doLoadBill(type, !isBuyer);
		}
	}
}
