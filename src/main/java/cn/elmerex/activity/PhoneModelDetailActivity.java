/*
 * Shows one product model: its image pager, price range, follow state and a paged list of shops
 * selling it, filtered by area. viewInit binds views, dataInit reads the intent extras, adds the
 * list footer and sends the first request, and setListener wires clicks and the scroll touch.
 * Every request goes through putAsynTask with a request id, and the reply comes back to handler,
 * which parses the JSON, fills the header on the first detail reply and replaces or appends rows
 * in the shared shop list. The area picker result and scrolling to the bottom start further
 * requests. Follow needs a login; a follow tapped while logged out is retried in onRestart.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.account.IssueToBuySelectZoneActivity;
import cn.elmerex.adapter.DetailViewPagerAdapter;
import cn.elmerex.adapter.PhoneModelDetailListviewAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.ProductModel;
import cn.elmerex.entity.ProductShop;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.PhoneService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.ScrollListview;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PhoneModelDetailActivity extends BaseActivity
		implements View.OnClickListener, View.OnTouchListener {
	/**
	 * productId, areaIds and areaNames come from the launching intent. areaIds is sent as areaList
	 * and is replaced after each zone pick.
	 */
	private String productId = "";
	private String areaIds = "";
	private String areaNames = "";

	private ScrollView svMain;
	private RelativeLayout rlTop;
	private TextView tvAtten;
	private Button ibLeft;
	private Button ibRight;
	private ViewPager vp;
	private DetailViewPagerAdapter iAdapter;
	private TextView tvTitle;
	private TextView tvHight;
	private TextView tvLow;
	private TextView tvProduct;
	private TextView tvQuxian;
	private LinearLayout llArea1;
	private LinearLayout llArea2;
	private TextView tvArea;
	private TextView tvArea2;
	/**
	 * Index of the current image page. The arrow buttons move it, clamped to 0 through page count
	 * minus 1, and doViewInit reapplies it when the pager adapter is built.
	 */
	private int location = 0;
	private ScrollListview listView;
	private PhoneModelDetailListviewAdapter adapter;
	/**
	 * Backing list shared with adapter. The handler changes it and then calls
	 * notifyDataSetChanged, and item clicks index into it by position.
	 */
	private List<ProductShop> list = new ArrayList<ProductShop>();
	private LinearLayout llMain;
	private Button btnChat;

	private Context context;
	private MyApplication mApplication;
	/**
	 * One-based page number sent as pageIndex. doLoadMore increments it and an area change resets
	 * it to 1; the page size is fixed at 12 in both request builders.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Refreshed on every pre-draw of llMain. heightLL - heightSV is the maximum scroll that
	 * onTouch compares against.
	 */
	private int heightLL = 0;
	private int heightSV = 0;
	private TextView mFooterTextView;
	/**
	 * Set only by the first successful detail reply and null until then. Chat and later detail
	 * replies check it.
	 */
	private ProductModel model;
	/**
	 * Request ids passed to putAsynTask and returned as msg.what, so handler can tell the replies
	 * apart.
	 */
	private final int HANDLEID_GET_DETAIL = 1;
	private final int HANDLEID_DOADD_ATTEN = 2;
	private final int HANDLEID_SEARCH_BY_AREA = 3;
	private int heightOffset;
	/**
	 * True while a load-more request is pending. It makes the next reply append instead of replace
	 * and blocks another load-more from onTouch.
	 */
	private boolean ISLOADMORE = false;
	/**
	 * Turns false when a page returns fewer than 12 rows, a count of 0 or an error code. It
	 * becomes true again on each area change.
	 */
	private boolean ISCOULDLOADMORE = true;
	/**
	 * Mirrors the follow state and is passed to the chat screen as "1" or "0". The
	 * duplicate-follow checks read the label text, not this flag.
	 */
	private boolean isAtten = false;
	/**
	 * Set when follow is tapped while logged out. onRestart consumes it to send the follow once
	 * the login screen returns.
	 */
	private boolean ISDOATTEN = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_model_detail);
		mApplication = (MyApplication) getApplication();
		context = this;
		// viewInit must run first, because dataInit writes to tvArea and listView and its first
		// request writes to the footer text.
		viewInit();
		dataInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		rlTop = (RelativeLayout) findViewById(R.id.layout);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		tvTop.setText("型号详情");
		ibLeft = (Button) findViewById(R.id.ib_left);
		ibRight = (Button) findViewById(R.id.ib_right);
		vp = (ViewPager) findViewById(R.id.viewpager);
		listView = (ScrollListview) findViewById(R.id.lv_listview);
		svMain = (ScrollView) findViewById(R.id.sv_main);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvArea2 = (TextView) findViewById(R.id.tv_area2);
		llMain = (LinearLayout) findViewById(R.id.ll_main);
		btnChat = (Button) findViewById(R.id.btn_chat);
		btnChat.setText("聊一聊");
		tvAtten = (TextView) findViewById(R.id.tv_atten);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvHight = (TextView) findViewById(R.id.tv_tall_price);
		tvLow = (TextView) findViewById(R.id.tv_low_price);
		tvProduct = (TextView) findViewById(R.id.tv_canshu);
		tvQuxian = (TextView) findViewById(R.id.tv_quxian);
		llArea1 = (LinearLayout) findViewById(R.id.ll_area1);
		llArea2 = (LinearLayout) findViewById(R.id.ll_area2);
		// Hidden until onTouch sees the scroll pass heightOffset.
		llArea2.setVisibility(View.GONE);

		// Same view id as tvQuxian, so setListener later assigns the same listener to it again.
		TextView tvGraph = (TextView) findViewById(R.id.tv_quxian);
		ViewTreeObserver vto = llMain.getViewTreeObserver();
		// Records both heights on every frame and returns true so the draw goes ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				heightLL = llMain.getMeasuredHeight();
				heightSV = svMain.getHeight();
				return true;
			}
		});
		tvGraph.setOnClickListener(this);
	}

	// Scroll offset at which the pinned area bar (llArea2) is shown
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This local array shadows the pager index field, which stays unchanged.
		int[] location = new int[2];
		llArea1.getLocationInWindow(location);
		heightOffset = location[1];
		location = new int[2];
		rlTop.getLocationInWindow(location);
		// For example, llArea1 at window y 700 and rlTop at y 50 give 700 - 100 = 600 px of scroll
		// before the pinned bar appears.
		heightOffset -= (location[1] * 2);
	}

	/**
	 * The footer only shows load status. Its click listener is empty, so loading more is driven by
	 * onTouch alone.
	 */
	private void doAddFootView() {
		RelativeLayout mFooterView = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Called from dataInit before setAdapter, the order older ListView versions require for
		// footers.
		listView.addFooterView(mFooterView);
	}

	@Override
	protected void dataInit() {

		// The launching intent must carry extras, because the bundle is read without a null check.
		Bundle bundle = getIntent().getExtras();
		productId = bundle.getString("productId");
		areaIds = bundle.getString("areaIds");
		areaNames = bundle.getString("areaNames");
		// A null or empty area name shows "全国", matching the empty areaList that is sent.
		tvArea.setText(StringUtils.isNullOrEmpty(areaNames)?"全国":areaNames);
		doAddFootView();
		adapter = new PhoneModelDetailListviewAdapter(context, list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(adapter);
		doLoadData();
	}

	@Override
	protected void getHandle() {

	}

	@Override
	protected void setListener() {
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		svMain.setOnTouchListener(this);
		tvProduct.setOnClickListener(this);
		tvQuxian.setOnClickListener(this);
		tvAtten.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		tvArea2.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!PhoneService.hasNetWork(context)) {
					showToast("请检查网络连接");
				} else {
					// Forwards the shop's fields together with the model's image URLs and name to
					// PhoneDetailActivity.
					ProductShop item = list.get(position);
					Intent intent = new Intent();
					intent.putExtra("shopId", item.getShopId());
					intent.putExtra("logoUrls", model.getImgUrl());
					intent.putExtra("supplyId", item.getSupplyId());
					intent.putExtra("supplyAreaid", item.getSupplyAreaid());
					intent.putExtra("name", model.getProductName());
					intent.putExtra("productId", productId);
					intent.putExtra("sellerLever", item.getSellerLever());
					intent.putExtra("price", item.getPrice());
					intent.putExtra("carriageRule", item.getCarriageRule());
					intent.putExtra("carriageRuleOut", item.getCarriageRuleOut());
					intent.putExtra("saleNum", item.getSaleNum());
					intent.putExtra("gift", item.getGift());
					intent.putExtra("aftersale", item.getAftersale());
					intent.putExtra("shopname", item.getShopname());
					intent.putExtra("logoUrl", item.getLogoUrl());
					intent.putExtra("areaName", item.getAreaName());
					intent.putExtra("stockNum", item.getStockNum());
					intent.putExtra("describeScore", item.getDescribeScore());
					intent.putExtra("describeLevel", item.getDescribeLevel());
					intent.putExtra("serviceScore", item.getServiceScore());
					intent.putExtra("serviceLevel", item.getServiceLevel());
					intent.putExtra("deliveryScore", item.getDeliveryScore());
					intent.putExtra("deliveryLevel", item.getDeliveryLevel());
					intent.setClass(context, PhoneDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sends the same parameters as doSearchByArea, but its reply id also lets the first reply
	 * build the header.
	 */
	private void doLoadData() {
		mFooterTextView.setText("加载中...");
		String url = SYS_URL + "product/getProductDetail.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		params.put("pageIndex", PAGE_INDEX);
		// 12 matches the handler's fewer-than-12 test for the last page.
		params.put("pagesize", 12);
		params.put("areaList", areaIds);
		// sessionid is added only for a logged-in user.
		if (mApplication.isLogin()) {
			params.put("sessionid", mApplication.getSessionid());
		}
		putAsynTask(0, " ", params, url, HANDLEID_GET_DETAIL, handler);
	}

	/**
	 * The reply to this request updates only the prices and the shop list. Images, title and
	 * follow state stay as the detail reply set them.
	 */
	private void doSearchByArea() {
		mFooterTextView.setText("加载中...");
		String url = SYS_URL + "product/getProductDetail.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		params.put("pageIndex", PAGE_INDEX);
		params.put("pagesize", 12);
		params.put("areaList", areaIds);
		if (mApplication.isLogin()) {
			params.put("sessionid", mApplication.getSessionid());
		}
		putAsynTask(0, " ", params, url, HANDLEID_SEARCH_BY_AREA, handler);
	}

	/**
	 * When logged out, it sets ISDOATTEN and opens the login window; when logged in, it refuses if
	 * the label already reads "已关注".
	 */
	private void doAddAtten() {
		if (!mApplication.isLogin()) {
			ISDOATTEN = true;
			showLoginWindow();
		} else {
		if (tvAtten.getText().toString().equals("已关注")) {
			showToast("你已经关注该产品型号了，请不要重复关注！");
		} else {
			doAddAttention();
		}
		}
	}

	/**
	 * It repeats the label check because onRestart calls it directly, without going through
	 * doAddAtten.
	 */
	private void doAddAttention() {
		if (tvAtten.getText().toString().equals("已关注")) {
			showToast("你已经关注该产品型号了，请不要重复关注！");
		} else {
			String url = SYS_URL + "attention/addAttProduct.html";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("productId", productId);
			params.put("sessionid", mApplication.getSessionid());
			putAsynTask(1, " ", params, url, HANDLEID_DOADD_ATTEN, handler);
		}
	}

	/**
	 * PAGE_INDEX advances even when ISCOULDLOADMORE is false and no request is sent.
	 */
	private void doLoadMore() {
		PAGE_INDEX++;
		if (ISCOULDLOADMORE) {
			doLoadData();
		}
	}

	/**
	 * Created in a field initializer on the main thread, so replies are handled on the main
	 * looper. Each reply is a JSON string where code 0 means success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLEID_GET_DETAIL:
				// An empty reply closes the screen after a toast.
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if (0 == code) {
						// Only the first successful reply fills the header. Later pages skip this
						// block and touch only the list.
						if (model == null) {
							model = JSON.parseObject(resultMap.get("data").toString(), ProductModel.class);
							// finish() does not return, so doViewInit still runs for this reply.
							if (StringUtils.isNullOrEmpty(model.getProductName())) {
								showToast("该产品无法显示!");
								finish();
							}
							doViewInit();
						}
						Map<String, Object> resultListMap = JsonService.getListContentJson(msg.obj.toString());
						if (Integer.parseInt(resultListMap.get("count").toString()) != 0) {
							List<ProductShop> list0  = JSON.parseArray(resultListMap.get("list").toString(), ProductShop.class);
							// A pending load-more appends the page; any other reply replaces the
							// list.
							if (ISLOADMORE) {
								ISLOADMORE = false;
								list.addAll(list0);
							} else {
								list.clear();
								list.addAll(list0);
							}
							// For example, a page of 7 rows marks the end and stops further loads,
							// while a full page of 12 shows "加载更多".
							if (list0.size() < 12) {
								mFooterTextView.setText("无更多结果");
								ISCOULDLOADMORE = false;
							} else {
								mFooterTextView.setText("加载更多");
							}
							adapter.notifyDataSetChanged();
						} else {
							mFooterTextView.setText("无更多结果");
							ISLOADMORE = false;
							ISCOULDLOADMORE = false;
						}
					} else {
						showToast("该产品无法显示!");
						ISCOULDLOADMORE = false;
						mFooterTextView.setText("无更多结果");
						finish();
					}
				} else {
					showToast("该产品无法显示!");
					finish();
				}
				break;
			// On success the star icon and "已关注" label are set, and that label then blocks repeat
			// follows.
			case HANDLEID_DOADD_ATTEN:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if (0 == code) {
						Drawable dTop = getResources().getDrawable(R.drawable.start);
						tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
						tvAtten.setText("已关注");
						isAtten = true;
					} else {
						// The error text comes from MessageCode, with "加关注失败" passed as the
						// default.
						showToast(MessageCode.getMessageCodeValue(context, resultMap, "加关注失败"));
						isAtten = false;
					}
				} else {
					showToast("加关注失败");
				}
				break;
			case HANDLEID_SEARCH_BY_AREA:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if (0 == code) {
						// This local shadows the model field, so the field keeps the values from
						// the first detail reply.
						ProductModel model = JSON.parseObject(resultMap.get("data").toString(), ProductModel.class);
						doViewBySearch(model);
						Map<String, Object> resultListMap = JsonService.getListContentJson(msg.obj.toString());
						if (Integer.parseInt(resultListMap.get("count").toString()) != 0) {
							List<ProductShop> list0  = JSON.parseArray(resultListMap.get("list").toString(), ProductShop.class);
							if (ISLOADMORE) {
								ISLOADMORE = false;
								list.addAll(list0);
							} else {
								list.clear();
								list.addAll(list0);
							}
							if (list0.size() < 12) {
								mFooterTextView.setText("无更多结果");
								ISCOULDLOADMORE = false;
							} else {
								mFooterTextView.setText("加载更多");
							}
							adapter.notifyDataSetChanged();
						} else {
							list.clear();
							adapter.notifyDataSetChanged();
							mFooterTextView.setText("无更多结果");
							ISLOADMORE = false;
							ISCOULDLOADMORE = false;
						}
					} else {
						showToast("该产品无法显示!");
						ISCOULDLOADMORE = false;
						mFooterTextView.setText("无更多结果");
						finish();
					}
				} else {
					showToast("该产品无法显示!");
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Splits imgUrl on commas, so "a.jpg,b.jpg" gives two pages. An empty value gives one page
	 * with an empty URL, so the pager still has a slot.
	 */
	private void doViewInit() {
		List<String> imglist = new ArrayList<String>();
		if (!StringUtils.isNullOrEmpty(model.getImgUrl())) {
			String[] urls = model.getImgUrl().split(",");
			for (String url : urls) {
				imglist.add(url);
			}
		} else {
			imglist.add("");
		}

		iAdapter = new DetailViewPagerAdapter(context,imglist);
		vp.setAdapter(iAdapter);
		vp.setCurrentItem(location);
		tvTitle.setText(model.getProductName());
		tvHight.setText("￥" + model.getHighPrice() + "元");
		tvLow.setText("￥" + model.getLowPrice() + "元");
		
		// Only "1" counts as followed. Null, empty or any other value shows the unfollowed icon
		// and "加关注".
		if (StringUtils.isNullOrEmpty(model.getIsAttention())) {
				Drawable dTop = getResources().getDrawable(R.drawable.un_start);
				tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
				tvAtten.setText("加关注");
				isAtten = false;
		} else {
			if (model.getIsAttention().equals("1")) {
				Drawable dTop = getResources().getDrawable(R.drawable.start);
				tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
				tvAtten.setText("已关注");
				isAtten = true;
			} else {
				Drawable dTop = getResources().getDrawable(R.drawable.un_start);
				tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
				tvAtten.setText("加关注");
				isAtten = false;
			}
		}
	}

	/**
	 * A null model or an empty price shows "￥--元" in place of the number.
	 */
	private void doViewBySearch(ProductModel model) {
		if (model == null) {
			tvHight.setText("￥--元");
			tvLow.setText("￥--元");
		} else {
			if (StringUtils.isNullOrEmpty(model.getHighPrice())) {
				tvHight.setText("￥--元");
			} else {
				tvHight.setText("￥" + model.getHighPrice() + "元");
			}
			if (StringUtils.isNullOrEmpty(model.getLowPrice())) {
				tvLow.setText("￥--元");
			} else {
				tvLow.setText("￥" + model.getLowPrice() + "元");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			// Stops at the first page.
			location = location > 0 ? (location - 1) : 0;
			vp.setCurrentItem(location);
			break;
		case R.id.ib_right:
			// The pager has no pages until the first detail reply builds its adapter.
			if (iAdapter == null) {
				break;
			}
			// For example, with 3 pages, location 2 stays at 2 and location 1 moves to 2.
			location = location >= iAdapter.getCount() - 1 ? iAdapter.getCount() - 1 : (location + 1);
			vp.setCurrentItem(location);
			break;
		case R.id.tv_canshu:
			Intent intent2 = new Intent();
			intent2.putExtra("productId", productId);
			intent2.setClass(context, ProductParamsActivity.class);
			startActivity(intent2);
			break;
		// Both area labels open the same picker with request code 102. Spaces in areaIds are
		// turned into commas for it.
		case R.id.tv_area:
			Intent intent = new Intent();
			intent.putExtra("isAreaDefault", true);
			if (!StringUtils.isNullOrEmpty(areaIds)) {
				intent.putExtra("areaIds", areaIds.replaceAll(" ", ","));
			}
			intent.setClass(context, IssueToBuySelectZoneActivity.class);
			startActivityForResult(intent, 102);
			break;
		case R.id.tv_area2:
			Intent intent0 = new Intent();
			intent0.putExtra("isAreaDefault", true);
			if (!StringUtils.isNullOrEmpty(areaIds)) {
				intent0.putExtra("areaIds", areaIds.replaceAll(" ", ","));
			}
			intent0.setClass(context, IssueToBuySelectZoneActivity.class);
			startActivityForResult(intent0, 102);
			break;
		case R.id.tv_atten:
			doAddAtten();
			break;
		case R.id.tv_quxian:
			Intent intent3 = new Intent();
			intent3.putExtra("productId", productId);
			intent3.setClass(context, ProductGrgphActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_chat:
			// The chat screen shows the model, so it opens once the first detail reply has arrived.
			if (model == null) {
				break;
			}
			Intent intent4 = new Intent();
			intent4.putExtra("logoUrls", model.getImgUrl());
			intent4.putExtra("title", model.getProductName());
			intent4.putExtra("height", model.getHighPrice());
			intent4.putExtra("low", model.getLowPrice());
			intent4.putExtra("isAtten", isAtten ? "1" : "0");
			intent4.putExtra("productId", productId);
			intent4.setClass(context, PhoneModelDetailChatActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// resultCode is not checked. A return with no data, such as a back press, resets the area
		// to nationwide, and every branch restarts at page 1 and sends a new area search.
		if(requestCode == 102){
			if (data != null) {
				Bundle bundle = data.getExtras();
				areaIds = bundle.getString("areaIds");
				if (!StringUtils.isNullOrEmpty(areaIds)) {
					tvArea.setText(bundle.getString("areaNames"));
					tvArea2.setText(bundle.getString("areaNames"));
					PAGE_INDEX = 1;
					// The list is cleared without a notify call; the search reply notifies the
					// adapter.
					list.clear();
					ISCOULDLOADMORE = true;
					doSearchByArea();
				} else {
					areaIds = "";
					tvArea.setText("全国");
					tvArea2.setText("全国");
					PAGE_INDEX = 1;
					ISCOULDLOADMORE = true;
					list.clear();
					doSearchByArea();
				}
			} else {
				areaIds = "";
				tvArea.setText("全国");
				tvArea2.setText("全国");
				PAGE_INDEX = 1;
				ISCOULDLOADMORE = true;
				list.clear();
				doSearchByArea();
			}
		}
	}

	/**
	 * index counts move events since the last release, and mLastY keeps the scroll position
	 * recorded at the last release that followed a move.
	 */
	private int index = 0;
	private int mLastY = 0;

	// Shows the pinned area bar while scrolling and loads the next page when released at the bottom
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The pinned copy of the area bar appears once the scroll reaches heightOffset.
			if (svMain.getScrollY() >= heightOffset) {
				llArea2.setVisibility(View.VISIBLE);
			} else {
				llArea2.setVisibility(View.GONE);
			}
			index++;
			break;
		case MotionEvent.ACTION_UP:
			// Only a gesture that included a move updates mLastY.
			if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
				index = 0;
				mLastY = svMain.getScrollY();
			}
			// Load-more fires only when the recorded scroll position equals the maximum scroll,
			// heightLL - heightSV. For example, 2400 px of content in a 1600 px ScrollView gives
			// 800. A tap with no move keeps the previous mLastY, so another release while it still
			// equals that bottom offset requests another page, once the page asked for before has
			// come back.
			if (mLastY == heightLL - heightSV && !ISLOADMORE) {
				ISLOADMORE = true;
				doLoadMore();
			}
			break;
		default:
			break;
		}
		// Returning false leaves scrolling to the ScrollView.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clearAsynTask from BaseActivity runs after super.onDestroy.
		clearAsynTask();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the application's ISBACKTOCART flag is set, returning to this screen closes it
		// instead of showing it.
		if (mApplication.ISBACKTOCART) {
			finish();
		}
		// The flag is cleared first, so the follow is tried once, and only when the login
		// succeeded.
		if (ISDOATTEN) {
			ISDOATTEN = false;
			if (mApplication.isLogin()) {
				doAddAttention();
			}
		}
	}

}
