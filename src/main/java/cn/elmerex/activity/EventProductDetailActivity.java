package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.DetailViewPagerAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.CustomDigitalClock;
import cn.elmerex.view.GetLevelIcon;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one activity product; the fields below hold values copied from the launch extras
 * and from the shop-info reply, and onClick and onRestart pass them on to the confirmation screen.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class EventProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private CustomDigitalClock ccTime;
	private String startTime_;
	private TextView tv_time_title;
	private String id;
	private ViewPager vp;
	private String shopProductId, productId, productName, actyType;
	private DetailViewPagerAdapter iAdapter;
	private String supplyId;
	private String shopId;
	private final int HANDLER_SHOPINFO = 1;
	private final int HANDLER_ATTENTION_CART_ID = 2;
	private final int HANDLER_ATTENTION_CART_ID2 = 5;
	// Index of the image page currently shown; the arrow buttons move it and it is clamped to the
	// adapter's range.
	private int location = 0;
	private ImageView iv_attentionfeet;
	private TextView tv_cartnum;
	// Set when the cart icon is tapped while logged out, so that onRestart can finish to the cart
	// after login.
	private boolean ISDOBACKTOCART = false;
	// Set when add-to-cart is tapped while logged out, so that onRestart can send the add request
	// after login.
	private boolean ISDOADDTOCART = false;
	private RelativeLayout rl_shop;
	private Button btnAdd;
	private String cartNum;
	DecimalFormat f = new DecimalFormat("#0.00");
	private String sellerLever;
	private String supplyAreaId;
	// Set when the buy button is tapped while logged out; onRestart then opens the confirmation
	// screen.
	private boolean ISRELOGIN = false;
	private String spePrice;
	private String limitNum;
	private String logoUrl;
	private String startSec2, endSec2, actyDay;
	private String actStartTime, actEndTime;
	private Button btnSure;
	// True only for eventType "2"; it hides the cart controls and changes what iClock does when a
	// countdown ends.
	private boolean isSecKill = false;
	private MyApplication mApplication;
	private Context context;
	private String shopName;
	private String freight;
	private String freightOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// viewInit must run after setContentView, because every findViewById in it needs the
		// inflated layout.
		setContentView(R.layout.activity_event_product_detail);
		mApplication = (MyApplication) getApplication();
		context = this;
		viewInit();
		dataInit();
	}

	@Override
	protected void viewInit() {
		// Without extras there is nothing to show, so the screen shows a toast and closes; the
		// return stops the code below from reading a null bundle.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			showToast("查看失败");
			finish();
			return;
		}
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) rlTop.findViewById(R.id.tv_top);
		tvTitle.setText("产品详情");
		shopProductId = bundle.getString("shopProductId");
		id = bundle.getString("id");
		productId = bundle.getString("productId");
		productName = bundle.getString("productName");
		String saleNum = bundle.getString("saleNum");
		String imgUrl = bundle.getString("imgUrl");
		String status = bundle.getString("status");
		String oriPrice = bundle.getString("oriPrice");
		spePrice = bundle.getString("spePrice");
		shopId = bundle.getString("shopId");
		actyType = bundle.getString("actyType");
		String actyNum = bundle.getString("actyNum");
		limitNum = bundle.getString("limitNum");
		freight = bundle.getString("freight");
		freightOut = bundle.getString("freightOut");
		long startSec = bundle.getLong("startSec");
		shopName = bundle.getString("shopName");
		Button ibLeft = (Button) findViewById(R.id.ib_left);
		Button ibRight = (Button) findViewById(R.id.ib_right);
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(productName);
		TextView tv_oldPrice = (TextView) findViewById(R.id.tv_old_price);
		tv_oldPrice.setText("原价：￥" + oriPrice);
		// Draws a strike-through line across the original price, so it reads as crossed out next
		// to the sale price.
		tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_oldPrice.getPaint().setAntiAlias(true);
		TextView tv_sec_price_title = (TextView) findViewById(R.id.tv_price_title);
		tv_sec_price_title.setText("秒杀价：");
		TextView tv_sec_price = (TextView) findViewById(R.id.tv_price);
		tv_sec_price.setText("￥" + spePrice + "元");
		tv_time_title = (TextView) findViewById(R.id.tv_l_time);
		ccTime = (CustomDigitalClock) findViewById(R.id.cd_leval_time);
		btnSure = (Button) findViewById(R.id.btn_sure);
		TextView tv_sell_num = (TextView) findViewById(R.id.tv_sell_num);
		tv_sell_num.setText(actyNum + "台");
		TextView tv_l_buy = (TextView) findViewById(R.id.tv_buynum);
		tv_l_buy.setText(limitNum + "台");
		TextView tv_gift = (TextView) findViewById(R.id.tv_gift);
		String mail = null;
		String mail_out = null;
		try {
			// Freight is either a single code or a comma-separated list whose first character
			// picks the format; for example "3,2,10,1000" uses mails[3]=1000, mails[1]=2 and
			// mails[2]=10 in the message. A list that is too short for its format throws, and the
			// catch then shows the no-freight text.
			if (!StringUtils.isNullOrEmpty(freight)) {
				if (freight.equals("1")) {
					mail = "买家到付";
				} else if (freight.equals("2")) {
					mail = "卖家包邮";
				} else if (freight.equals("5")) {
					mail = "免运费";
				} else if (freight.substring(0, 1).equals("4")) {
					String[] mails = freight.split(",");
					mail = "每单收取" + mails[1] + "元";
				} else if (freight.substring(0, 1).equals("3")) {
					String[] mails = freight.split(",");
					mail = mails[3] + "元以上机型满" + mails[1] + "台包邮，否则每单收取运费"
							+ mails[2] + "元";
				}

			} else {
				mail = "暂无运费";
			}
		} catch (Exception e) {
			mail = "暂无运费";
		}
		try {
			// Decodes the out-of-province freight with the same rules as the in-province freight
			// above.
			if (!StringUtils.isNullOrEmpty(freightOut)) {
				if (freightOut.equals("1")) {
					mail_out = "买家到付";
				} else if (freightOut.equals("2")) {
					mail_out = "卖家包邮";
				} else if (freightOut.equals("5")) {
					mail_out = "免运费";
				} else if (freightOut.substring(0, 1).equals("4")) {
					String[] mails = freightOut.split(",");
					mail_out = "每单收取" + mails[1] + "元";
				} else if (freightOut.substring(0, 1).equals("3")) {
					String[] mails = freightOut.split(",");
					mail_out = mails[3] + "元以上机型满" + mails[1] + "台包邮，否则每单收取运费"
							+ mails[2] + "元";
				}

			} else {
				mail_out = "暂无运费";
			}
		} catch (Exception e) {
			mail_out = "暂无运费";
		}
		// Shows both freight texts in one view, in-province first and out-of-province on the next
		// line.
		tv_gift.setText("省内-" + mail + "\n省外-" + mail_out);
		btnAdd = (Button) findViewById(R.id.btn_add);
		TextView tv_after_sell = (TextView) findViewById(R.id.tv_after_sell);
		tv_after_sell.setText(saleNum + "台");
		TextView tvProduct = (TextView) findViewById(R.id.tv_canshu);
		tvProduct.setOnClickListener(this);
		iv_attentionfeet = (ImageView) findViewById(R.id.iv_attentionfeet);
		tv_cartnum = (TextView) findViewById(R.id.tv_attentioncartnum);
		rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
		rl_shop.setOnClickListener(this);
		List<String> imglist = new ArrayList<String>();
		// imgUrl is a comma-separated list of image URLs; each entry becomes a pager page, and the
		// first non-empty one becomes logoUrl for the confirmation screen.
		if (!StringUtils.isNullOrEmpty(imgUrl)) {
			String[] urls = imgUrl.split(",");
			for (String url : urls) {
				if (StringUtils.isNullOrEmpty(logoUrl)) {
					logoUrl = url;
				}
				imglist.add(url);
			}
		}
		iAdapter = new DetailViewPagerAdapter(context, imglist);
		vp.setAdapter(iAdapter);
		vp.setCurrentItem(location);
		String eventType = bundle.getString("eventType");
		btnSure.setOnClickListener(this);
		// Mode "2" is the seckill mode: event times and all cart controls are hidden. Status "5"
		// shows a disabled buy button with no countdown. A non-negative startSec counts down to
		// the start with the button greyed out.
		if (eventType.equals("2")) {
			TextView tv_event_time_title = (TextView) findViewById(R.id.tv_event_time_title);
			tv_event_time_title.setVisibility(View.GONE);
			TextView tv_event_time = (TextView) findViewById(R.id.tv_event_time);
			tv_event_time.setVisibility(View.GONE);
			isSecKill = true;
			iv_attentionfeet.setVisibility(View.GONE);
			tv_cartnum.setVisibility(View.GONE);
			btnAdd.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(status) && status.equals("5")) {
				tv_time_title.setVisibility(View.GONE);
				ccTime.setVisibility(View.GONE);
				btnSure.setText("立即秒杀");
				btnSure.setEnabled(false);
				btnSure.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.deep_gry));
			} else if (startSec < 0) {
				// Otherwise a negative startSec hides the countdown, and a non-negative one keeps
				// the button grey until iClock reports the end.
				tv_time_title.setVisibility(View.GONE);
				ccTime.setVisibility(View.GONE);
			} else {
				ccTime.setEndTime(startSec, false);
				ccTime.setCustomClockListener(iClock, id);
				btnSure.setText("立即秒杀");
				btnSure.setEnabled(false);
				btnSure.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.deep_gry));
			}
		}
		else {
			// Limited-sale mode: shows the event date range and daily hours, wires the cart
			// buttons and sets the countdown through getTimeTitle.
			TextView tv_event_time_title = (TextView) findViewById(R.id.tv_event_time_title);
			tv_event_time_title.setText("活动时间：");
			TextView tv_event_time = (TextView) findViewById(R.id.tv_event_time);
			actStartTime = bundle.getString("actStartTime");
			actEndTime = bundle.getString("actEndTime");
			startTime_ = bundle.getString("startTime");
			String endTime = bundle.getString("endTime");
			DateFormat f = new SimpleDateFormat("M月d日");
			DateFormat p = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat f2 = new SimpleDateFormat("H时m分");
			DateFormat p2 = new SimpleDateFormat("HH:mm:ss");
			String eventTime = null;
			try {
				// Dates go from yyyy-MM-dd to "M月d日" and times from HH:mm:ss to "H时m分". Only the
				// end time drops a zero minute, so "18:00:00" shows as "18时". Any parse failure
				// hides both event-time views.
				eventTime = f.format(p.parse(actStartTime)) + "~"
						+ f.format(p.parse(actEndTime))
						+ "每天"
						+ f2.format(p2.parse(startTime_))
						+ "~"
						+ f2.format(p2.parse(endTime)).replace("时0分", "时");
				tv_event_time.setText(eventTime);
			} catch (Exception e) {
				e.printStackTrace();
				tv_event_time_title.setVisibility(View.GONE);
				tv_event_time.setVisibility(View.GONE);
			}

			btnAdd.setOnClickListener(this);
			btnSure.setOnClickListener(this);
			// Clears the seckill price label that was set earlier, since this mode is not a
			// seckill.
			tv_sec_price_title.setText("");
			iv_attentionfeet.setOnClickListener(this);
			btnSure.setText("立即抢购");
			startSec2 = bundle.getString("startSec2");
			endSec2 = bundle.getString("endSec");
			actyDay = bundle.getString("actyDay");
			// startSec is the live countdown value, while startSec2 and endSec (stored in endSec2)
			// are signed string offsets that decide which state the sale is in.
			getTimeTitle(startSec, startSec2, endSec2, actyDay, 1, actStartTime,
					actEndTime, startTime_);

			// The cart count needs a session id, so a logged-out user sees 0 and no request is
			// sent.
			if (mApplication.isLogin()) {
				doGetCartNum();
			} else {
				tv_cartnum.setText("0");
			}
		}
		// Both modes load the shop block; its reply also fills sellerLever, supplyId and
		// supplyAreaId, which add-to-cart and the confirmation screen use.
		doGetShopInfo(shopProductId);
	}

	@Override
	protected void dataInit() {
	}

	@Override
	protected void setListener() {
	}

	private void doGetShopInfo(String shopProductId) {
		// Sends the request for shop details keyed by shopProductId; the reply arrives at the
		// handler as HANDLER_SHOPINFO.
		String url = SYS_URL + "activity/shopDetail.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shopProductId", shopProductId);
		putAsynTask(0, " ", params, url, HANDLER_SHOPINFO, handler);
	}

	private void doGetCartNum() {
		// Asks for the logged-in user's cart count; the reply arrives as HANDLER_ATTENTION_CART_ID
		// and updates tv_cartnum.
		String url = SYS_URL + "shop/cartNum.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, "", paramMap, url, HANDLER_ATTENTION_CART_ID, handler);
	}

	// 加入购物车
	private void doAddCart() {
		// Adds one unit of this activity item to the cart. supplyAreaId is only set after the
		// shop-info reply has been handled, so this request relies on that reply having arrived
		// first.
		String url = SYS_URL + "shop/addToCart.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		paramMap.put("providerGoodsId", supplyAreaId);
		paramMap.put("num", "1");
		paramMap.put("active_id", id);
		paramMap.put("order_type", actyType);
		putAsynTask(1, "正在加入购物车...", paramMap, url,
				HANDLER_ATTENTION_CART_ID2, handler);
	}

	/**
	 * 初始化店铺信息
	 * 
	 * @param json
	 */
	private void doInitShop(JSONObject json) {
		// Fills the shop block from the "data" object of the shop-info reply. A missing key throws
		// JSONException and stops the remaining assignments, so supplyAreaId is read last.
		LinearLayout llLevelIcon = (LinearLayout) findViewById(R.id.ll_level_icon);
		TextView tv_provider = (TextView) findViewById(R.id.tv_provider);
		try {
			tv_provider.setText(json.getString("shopname"));
			supplyId = json.getString("supplyId");
			String level = json.getString("sellerLever");
			GetLevelIcon.getLevelIcon(context, llLevelIcon, level, false);
			TextView tv_sell_num2 = (TextView) findViewById(R.id.tv_sell_num2);
			tv_sell_num2.setText(json.getString("shopSaleNum"));
			TextView tv_area = (TextView) findViewById(R.id.tv_area);
			tv_area.setText(json.getString("areaName"));
			TextView tv_1 = (TextView) findViewById(R.id.tv_1);
			TextView tv_11 = (TextView) findViewById(R.id.tv_11);
			TextView tv_2 = (TextView) findViewById(R.id.tv_2);
			TextView tv_22 = (TextView) findViewById(R.id.tv_22);
			TextView tv_3 = (TextView) findViewById(R.id.tv_3);
			TextView tv_33 = (TextView) findViewById(R.id.tv_33);
			ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
			MyBitMapUtils bUtils = new MyBitMapUtils();
			bUtils.loadImage(context, iv_logo, json.getString("shop_logo"));
			tv_1.setText(json.getString("describeScore"));
			tv_2.setText(json.getString("serviceScore"));
			tv_3.setText(json.getString("deliveryScore"));
			// Each score level gets a coloured badge from compareLevel next to its numeric score.
			compareLevel(json.getString("describeLevel"), tv_11);
			compareLevel(json.getString("serviceLevel"), tv_22);
			compareLevel(json.getString("deliveryLevel"), tv_33);
			sellerLever = json.getString("sellerLever");
			supplyAreaId = json.getString("supplyAreaid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Handles the three request replies on the thread that created the activity. For each reply it
	// parses the body with JsonService, and code 0 means success. The what values 1, 2 and 5 must
	// stay distinct, because they choose the case.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOPINFO:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					if (code == 0) {
						try {
							JSONObject json = new JSONObject(resultMap.get(
									"data").toString());
							doInitShop(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A failed shop lookup hides both the shop row and the buy button, since
						// buying needs the shop fields.
						showToast("查看店铺失败");
						rl_shop.setVisibility(View.GONE);
						btnSure.setVisibility(View.GONE);
					}
				} else {
					showToast("查看店铺失败");
				}
				break;
			// 查询购物车数量
			case HANDLER_ATTENTION_CART_ID:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					if (code == 0) {
						try {
							String data = resultMap.get("data").toString();
							JSONObject json = new JSONObject(data);
							cartNum = json.getString("cartCount");
							tv_cartnum.setText(cartNum);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// On a non-zero code the badge is reset to 0, and MessageCode supplies the
						// toast text, with a fallback default.
						cartNum = "0";
						tv_cartnum.setText(cartNum);
						showToast(MessageCode.getMessageCodeValue(context,
								resultMap, "获取购物车数量失败"));
					}
				} else {
					showToast("获取购物车数量失败");
				}
				break;
			case HANDLER_ATTENTION_CART_ID2:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					// A successful add reports the new cart count and sets ISREFRESHCART, so
					// screens that read that flag reload the cart.
					if (code == 0) {
						try {
							String data = resultMap.get("data").toString();
							JSONObject json = new JSONObject(data);
							cartNum = json.getString("cartCount");
							tv_cartnum.setText(cartNum);
							showToast("加入购物车成功！");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mApplication.ISREFRESHCART = true;
					} else {
						if (Integer.parseInt(resultMap.get("code")
								.toString()) == 1) {
							// The code INF_0024 carries the current stock as the first element of
							// the params array; that value is shown in the toast and also written
							// to the cart badge.
							if (resultMap.get("msg").toString()
									.equals("INF_0024")) {
								try {
									JSONArray jsons = new JSONArray(
											resultMap.get("params")
													.toString());
									showToast("您所填写的商品数量您所填写的商品数量超过库存！，当前库存为"
											+ jsons.get(0).toString() + "台！");
									cartNum = jsons.get(0).toString();
									tv_cartnum.setText(cartNum);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								showToast(MessageCode.getMessageCodeValue(
										context, resultMap, "加入购物车失败"));
							}
						} else {
							showToast("加入购物车失败");
						}
					}
				} else {
					showToast("加入购物车失败");
				}
				break;
			}
		}
	};

	@Override
	protected void getHandle() {
	}

	/**
	 * 根据活动时间设置倒计时标题和按钮状态
	 * 
	 * @param sec
	 *            距离开始时间/距离结束时间
	 * @param startSec
	 *            开始时间差
	 * @param endSec
	 *            结束时间差
	 */
	private void getTimeTitle(final long sec, final String startSec,
			final String endSec, final String eventDays, final int type,
			final String actStartTime, final String actEndTime,
			final String startTimes) {
		// 活动未开始
		if (Long.parseLong(startSec) >= 0) {
			// A non-negative start offset means the sale has not begun: the countdown runs to the
			// start and the button stays grey. Otherwise the code tests the end offset and the
			// remaining days (actyDay) to choose between an end countdown, a countdown to the next
			// daily start, and the ended state.
			tv_time_title.setText("距开始还剩：");
			ccTime.setEndTime(sec, true);
			ccTime.setCustomClockListener(iClock, id);
			btnSure.setEnabled(false);
			btnSure.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.deep_gry));
		}
		// 活动已开始
		else {
			long endSecs = Long.parseLong(endSec);
			int actyDay = Integer.parseInt(eventDays);
			// Both offsets positive means the sale is running now, so the countdown runs to the
			// end and the button is enabled.
			if (sec > 0 && endSecs > 0) {
				tv_time_title.setText("距结束还剩：");
				ccTime.setEndTime(sec, false);
				ccTime.setCustomClockListener(iClock, id);
				btnSure.setEnabled(true);
				btnSure.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sel_deep_red_btn));
			} else if (endSecs > 0 && actyDay > 0) {
				if (sec >= 0) {
					tv_time_title.setText("距结束还剩：");
					ccTime.setEndTime(sec, false);
					ccTime.setCustomClockListener(iClock, id);
					btnSure.setEnabled(true);
					btnSure.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sel_deep_red_btn));
				} else {
					tv_time_title.setText("距开始还剩：");
					// The wait until the next daily start is one day of seconds minus the helper's
					// result for midnight and the daily start time; for example, a helper result
					// of 36000 gives 50400.
					long startTimes_ = 24 * 3600
							- StringUtils.getSecByTwoTimeMinus("00:00:00",
									startTimes);
					ccTime.setCustomClockListener(iClock, id);
					btnSure.setEnabled(false);
					ccTime.setEndTime(startTimes_, true);
					btnSure.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.deep_gry));
				}
			} else if (endSecs < 0) {
				// When the end offset has passed, doEventDay counts whether activity days remain;
				// if they do, the same running or waiting choice is made as above.
				if (doEventDay(endSecs, actyDay) >= 0) {
					if (sec > 0) {
						tv_time_title.setText("距结束还剩：");
						ccTime.setEndTime(sec, false);
						ccTime.setCustomClockListener(iClock, id);
						btnSure.setEnabled(true);
						btnSure.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sel_deep_red_btn));
					} else {
						tv_time_title.setText("距开始还剩：");
						long startTimes_ = 24 * 3600
								- StringUtils.getSecByTwoTimeMinus("00:00:00",
										startTimes);
						ccTime.setCustomClockListener(iClock, id);
						btnSure.setEnabled(false);
						ccTime.setEndTime(startTimes_, true);
						btnSure.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.deep_gry));
					}
				} else {
					tv_time_title.setVisibility(View.INVISIBLE);
					ccTime.setVisibility(View.INVISIBLE);
					btnSure.setEnabled(false);
					btnSure.setText("抢购结束");
					btnSure.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.deep_gry));
				}
			} else {
				// Reached when endSecs is 0, or when it is positive but no activity days remain:
				// the countdown is hidden and the button shows the ended state.
				tv_time_title.setVisibility(View.INVISIBLE);
				ccTime.setVisibility(View.INVISIBLE);
				btnSure.setEnabled(false);
				btnSure.setText("抢购结束");
				btnSure.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.deep_gry));
			}
		}
	}

	// 判断结束时间距离今天的时间天数

	private int doEventDay(long endSec, int day) {
		// Adds one day of seconds and takes one day off until the offset turns positive or the
		// days run out, then returns the days left. For example, (-90000, 3) becomes (-3600, 2),
		// then (82800, 1), and the result is 1.
		if (endSec >= 0 || day != 0) {
			if (endSec > 0) {
				return day;
			}
			long endSec2 = endSec + 86400; // 86400为秒数，，1天（24*3600）
			return doEventDay(endSec2, day - 1);// 请注意这里对天数day-1处理
		} else {
			return day;
		}
	}

	// Called by the countdown clock. In seckill mode, an ended countdown means the sale has
	// opened, so the clock is hidden and the button is enabled.
	public CustomDigitalClock.ICustomClock iClock = new CustomDigitalClock.ICustomClock() {

		@Override
		public boolean isEnd(boolean isEnd, String clockId, boolean isStartOrEnd) {
			if (isEnd) {
				if (isSecKill) {
					ccTime.setVisibility(View.INVISIBLE);
					tv_time_title.setVisibility(View.INVISIBLE);
					btnSure.setEnabled(true);
					btnSure.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.sel_deep_red_btn));
				} else {
					// Re-runs the time logic with the offsets as they stand when the clock ends: a
					// finished start countdown means the sale has begun and ends in its daily window
					// (endSec - startSec); a finished end countdown means today's window is over.
					long len = Long.parseLong(endSec2) - Long.parseLong(startSec2);
					// Example: startSec2 "100" and endSec2 "3700" give len 3600. When the start
					// countdown ends, the call is (3600, "-1", "3600") and the end countdown is
					// enabled. When the end countdown ends, the call is (0, "-3600", "-1") and the
					// endSecs<0 branch is taken.
					getTimeTitle(isStartOrEnd ? len : 0, isStartOrEnd ? "-1" : "-" + len,
							isStartOrEnd ? "" + len : "-1", actyDay, 2,
							actStartTime, actEndTime, startTime_);
				}
			}
			return false;
		}

	};

	private void compareLevel(String str, TextView view) {
		// The levels "平" and "高" get the orange badge; any other value, including empty or null,
		// gets the green one.
		if (!StringUtils.isNullOrEmpty(str) && str.equals("平")) {
			view.setText(str);
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_orange));
		} else if (!StringUtils.isNullOrEmpty(str) && str.equals("高")) {
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_orange));
			view.setText(str);
		} else {
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_green));
			view.setText(str);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_left:
			// The arrows clamp the page index at both ends; for example, with 3 images, index 2
			// stays at 2 on a right tap.
			location = location > 0 ? location - 1 : 0;
			vp.setCurrentItem(location);
			break;
		case R.id.ib_right:
			location = location >= iAdapter.getCount() - 1 ? iAdapter.getCount() - 1
					: location + 1;
			vp.setCurrentItem(location);
			break;
		// A logged-out tap records the pending add and opens login; onRestart sends the add once
		// login succeeds.
		case R.id.btn_add:// 加入购物车
			if (mApplication.isLogin()) {
				doAddCart();
			} else {
				ISDOADDTOCART = true;
				showLoginWindow();
			}
			break;
		case R.id.tv_canshu:
			Intent intent = new Intent();
			intent.putExtra("productId", productId);
			intent.setClass(context, ProductParamsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_shop:
			intent = new Intent();
			intent.putExtra("shopid", shopId);
			intent.setClass(context, AttentionShopDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_sure:
			// Passes the launch values and the shop-info fields to the confirmation screen;
			// onRestart builds the same extras after a login.
			if (mApplication.isLogin()) {
				intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("shopName", shopName);
				intent.putExtra("shopProductId", shopProductId);
				intent.putExtra("sellerLever", sellerLever);
				intent.putExtra("spePrice", spePrice);
				intent.putExtra("limitNum", limitNum);
				intent.putExtra("supplyId", supplyId);
				intent.putExtra("productName", productName);
				intent.putExtra("logoUrl", logoUrl);
				intent.putExtra("actyType", actyType);
				intent.putExtra("productId", productId);
				intent.putExtra("supplyAreaId", supplyAreaId);
				intent.putExtra("freight", freight);
				intent.putExtra("freightOut", freightOut);
				intent.setClass(context, EventProductSureActivity.class);
				startActivity(intent);
			} else {
				ISRELOGIN = true;
				showLoginWindow();
			}
			break;
		case R.id.iv_attentionfeet:
			if (mApplication.isLogin()) {
				// ISBACKTOCART is application-wide: this screen finishes, and onRestart finishes
				// again whenever it is still set.
				mApplication.ISBACKTOCART = true;
				finish();
			} else {
				ISDOBACKTOCART = true;
				showLoginWindow();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Checks the flags one after another; each pending-action flag is cleared before its
		// action runs, so that action runs at most once.
		if (mApplication.ISBACKTOCART) {
			finish();
		}
		if (mApplication.ISREFRESHCART) {
			mApplication.ISREFRESHCART = true;
			if (mApplication.isLogin()) {
				doGetCartNum();
			}
		}
		if (ISDOBACKTOCART) {
			ISDOBACKTOCART = false;
			if (mApplication.isLogin()) {
				mApplication.ISBACKTOCART = true;
				finish();
			}
		}
		if (ISDOADDTOCART) {
			ISDOADDTOCART = false;
			if (mApplication.isLogin()) {
				doAddCart();
			}
		}
		// After a login from the buy button, the limited-sale mode also brings back the cart
		// controls and reloads the count before the confirmation screen opens.
		if (ISRELOGIN) {
			ISRELOGIN = false;
			if (mApplication.isLogin()) {
				if (!isSecKill) {
					doGetCartNum();
					iv_attentionfeet.setVisibility(View.VISIBLE);
					tv_cartnum.setVisibility(View.VISIBLE);
					btnAdd.setVisibility(View.VISIBLE);
				}
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("shopName", shopName);
				intent.putExtra("shopProductId", shopProductId);
				intent.putExtra("sellerLever", sellerLever);
				intent.putExtra("spePrice", spePrice);
				intent.putExtra("limitNum", limitNum);
				intent.putExtra("supplyId", supplyId);
				intent.putExtra("productName", productName);
				intent.putExtra("freight", freight);
				intent.putExtra("freightOut", freightOut);
				intent.putExtra("logoUrl", logoUrl);
				intent.putExtra("actyType", actyType);
				intent.putExtra("productId", productId);
				intent.putExtra("supplyAreaId", supplyAreaId);
				intent.setClass(context, EventProductSureActivity.class);
				startActivity(intent);

			}
		}

	}

}
