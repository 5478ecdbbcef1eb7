/*
 * Lists the products in one limited-time sale event and opens a product's detail page when the
 * list adapter reports a selection. viewInit reads the event id and type from the extras, or
 * closes the screen if there are none. onCreate stops early in that case. doLoadEvent is shared by
 * first load, pull-to-refresh, "load more" and restart. Its handler replaces the whole list and
 * the header image each time. ISREFESH lets the screen skip one reload when it comes back from a
 * product page it opened.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.LimitBuyListviewAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Event;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: LimitBuyActivity
 * @Description: 限时抢购
 * 
 */
@SuppressLint("HandlerLeak")
public class LimitBuyActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, View.OnClickListener {
	private ListView listview;
	private LimitBuyListviewAdapter adapter;
	/**
	 * Shared with the adapter. It is changed in place with clear and addAll so the adapter's
	 * reference stays valid.
	 */
	private List<Event> list = new ArrayList<Event>();
	private Context context;
	private MyApplication mApplication;
	private PullDownView plistview;
	private String id,type;
	private ImageView ivTop;
	private LinearLayout llMain;
	// 通知
	private final int HANDLEID_NOTIFICATION = 1;

	// 是否刷新
	private boolean ISREFESH = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listiview);
		mApplication = (MyApplication) getApplication();
		context = this;
		viewInit();
		// viewInit calls finish() when the extras are missing; checking here skips dataInit and
		// setListener, which would otherwise use the unset list view.
		if (isFinishing()) {
			return;
		}
		dataInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTop.setText("限时抢购");
		Bundle bundle=getIntent().getExtras();
		if (bundle==null) {
			showToast("查看失败");
			finish();
			return;
		}
		id=bundle.getString("id");
		type=bundle.getString("type");
		// doSelected is assigned by a field initializer, so it is already set when the adapter is
		// built here.
		adapter = new LimitBuyListviewAdapter(context, list, doSelected);
		llMain=(LinearLayout) findViewById(R.id.ll_main);
		plistview = (PullDownView) findViewById(R.id.listview);
		plistview.setOnPullDownListener(this);
		listview = plistview.getListView();
		listview.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		// The header image is wrapped in a LinearLayout and added before setAdapter. Older
		// platform versions require headers to be added before an adapter is set.
		ivTop=new ImageView(this);
		LinearLayout llTop=new LinearLayout(this);
		llTop.addView(ivTop);
		listview.addHeaderView(llTop);
		listview.setAdapter(adapter);
	}

	@Override
	protected void dataInit() {
		// Automatic fetching on scroll is turned off, so more data loads only through onMore.
		plistview.enableAutoFetchMore(false, 1);
		plistview.setShowHeader();
		plistview.setHideFooter();
		plistview.setFootOnLoading();
		doLoadEvent();
	}

	/**
	 * The request carries no page number, so "load more" fetches the same full set as a refresh.
	 */
	private void doLoadEvent() {
		String url = SYS_URL + "surprise/activityTile.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("actyType", type);
		putAsynTask(0, " ", params, url,
				HANDLEID_NOTIFICATION, handler);
	}
	

	@Override
	protected void getHandle() {
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLEID_NOTIFICATION:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					// The pull-to-refresh indicator is reset only when a non-empty response
					// arrives; an empty one closes the screen instead.
					plistview.RefreshComplete();
					Map<String, Object> resultMap = JsonService
							.getListContentJson(msg.obj.toString());
					int code = Integer
							.parseInt(resultMap.get("code").toString());
					if (code == 0) {
						int countNum = Integer.parseInt(resultMap.get(
								"count").toString());
						// A count of 0 keeps the previously shown items and only updates the
						// footer.
						if (countNum != 0) {
							List<Event> list0 = JSON.parseArray(resultMap
									.get("list").toString(), Event.class);
							//头图
							try {
								// A failure to read "adImg" only skips the header image and
								// background color; the list below is still replaced.
								JSONObject json=new JSONObject(resultMap.get("data").toString());
								MyBitMapUtils bUtil=new MyBitMapUtils();
								bUtil.loadImage(LimitBuyActivity.this, ivTop,json.getString("adImg"), true, true, true);
								llMain.setBackgroundColor(getResources().getColor(R.color.blue));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Clearing before adding makes every response, including one from
							// onMore, replace the list rather than append to it.
							list.clear();
							list.addAll(list0);
							plistview.setFooterTvNull();
							adapter.notifyDataSetChanged();
						}else {
							plistview.setFooterTvNull();
						}
					} else {
						// A non-zero code removes the footer without a message and leaves the
						// current items in place.
						plistview.removieFootView();
					}
				} else {
					showToast("查看失败");
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	public LimitBuyListviewAdapter.DoSelected doSelected = new LimitBuyListviewAdapter.DoSelected() {

		@Override
		public void doChecked(final int position, long sec) {
			// Position comes from the adapter and must be a valid index; the null check covers
			// only null entries.
			Event e=list.get(position);
			if (e == null) {
				showToast("查看失败");
				return;
			}else{
				// Stops onRestart from reloading once, when the user returns from the product page
				// opened here.
				ISREFESH=false;
				Intent intent=new Intent();
				intent.putExtra("eventType", "1");
				intent.putExtra("shopProductId", e.getShopProductId());
				intent.putExtra("id", e.getId());
				intent.putExtra("productId", e.getProductId());
				intent.putExtra("productName", e.getProductName());
				intent.putExtra("saleNum", e.getSaleNum());
				intent.putExtra("imgUrl", e.getImgUrl());
				intent.putExtra("shopId", e.getShopId());
				intent.putExtra("shopName", e.getShopname());
				intent.putExtra("status", e.getStatus());
				intent.putExtra("oriPrice", e.getOriPrice());
				intent.putExtra("spePrice", e.getSpePrice());
				intent.putExtra("surplusNum", e.getSurplusNum());
				intent.putExtra("actyNum", e.getActyNum());
				intent.putExtra("limitNum", e.getLimitNum());
				intent.putExtra("actyType", e.getActyType());
				intent.putExtra("freight", e.getFreight());
				intent.putExtra("freightOut", e.getFreightOut());
				// startSec carries the adapter's value for this row, while startSec2 carries the
				// value stored on the event itself.
				intent.putExtra("startSec", sec);
				intent.putExtra("startSec2", e.getStartSec());
				intent.putExtra("endSec", e.getEndSec());
				intent.putExtra("actyDay", e.getActyDay());
				intent.putExtra("actStartTime", e.getActStartTime());
				intent.putExtra("actEndTime", e.getActEndTime());
				intent.putExtra("startTime", e.getStartTime());
				intent.putExtra("endTime", e.getEndTime());
				intent.setClass(LimitBuyActivity.this, EventProductDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 活动具体天数
	 * 
	 * @param ss
	 * @param days
	 */
	private int doEventDay(long ss, int days) {

		// Each step adds one day of seconds to ss and takes one from days while ss is not positive
		// and not both ss negative and days zero, e.g. ss -100000 with days 3 goes to -13600 and
		// 2, then 72800 and 1, and returns 1.
		if ((ss >= 0 || days != 0) && ss <= 0) {
			days = doEventDay(ss + 3600 * 24, days - 1);
		}

		return days;
	}


	@Override
	public void onRefresh() {
		// Both pull gestures run the same full reload.
		doLoadEvent();
	}

	@Override
	public void onMore() {
		doLoadEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When a logged-in user is being sent back to the cart, this screen closes itself.
		if (mApplication.isLogin()&&mApplication.ISBACKTOCART) {
			finish();
		}
		// A false flag is reset and the reload skipped once; any other restart reloads the event.
		if (!ISREFESH) {
			ISREFESH = true;
		} else {
			doLoadEvent();
		}
	}
}
