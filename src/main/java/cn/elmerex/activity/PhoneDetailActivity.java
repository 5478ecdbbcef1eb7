/*
 * Shows a product detail page built from intent extras, such as price, stock, shop scores and
 * image URLs. The user can page through the product images, pick a quantity between 1 and the
 * stock count, and add the product to the cart. Two server calls share one handler and are told
 * apart by msg.what: the cart-count request and the add-to-cart request both update the cart
 * badge. When the user is logged out, tapping add-to-cart or the cart icon sets a pending flag and
 * opens login. onRestart then checks those flags and finishes the action. Going to the cart means
 * setting the application-wide ISBACKTOCART flag and finishing.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elmerex.R;
import cn.elmerex.adapter.DetailViewPagerAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.CartNumDialog;
import cn.elmerex.view.GetLevelIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机详情页
 */
@SuppressLint("HandlerLeak")
public class PhoneDetailActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager vp;
	private DetailViewPagerAdapter iAdapter;
	private Context context;
	private Button ibLeft;
	private Button ibRight;
	/**
	 * Index of the image page chosen with the arrow buttons. ib_left and ib_right keep it between
	 * 0 and the adapter's last index.
	 */
	private int location = 0;

	private MyApplication mApplication;

	// 在底部的数量
	private TextView tv_cartnum;

	private ImageView iv_logo;
	private EditText et_num;
	// 减号
	private Button btn_minus;
	// 加号
	private Button btn_plus;

	private Button btn_add;

	// 限制数量最大值
	private long stockNum;
	// 购买的数量
	private long num = 1;

	// 商品Id
	private String productId;
	// 供应商商品id
	private String supplyAreaid;

	private RelativeLayout rl_shop;
	// 店铺id
	private String shopId;

	private ImageView iv_cart;
	// 上层显示的购物车数量
	private String cartNum;

	/**
	 * Tags cart-count replies in the handler; the next constant tags add-to-cart replies.
	 */
	private final int HANDLER_ATTENTION_CART_ID = 4;
	/** 加入购物车调接口 */
	private final int HANDLER_ATTENTION_CART_ID2 = 5;

	/**
	 * Set when the cart icon is tapped while logged out. onRestart clears it, and if login
	 * succeeded in the meantime it goes on to the cart.
	 */
	private boolean ISDOBACKTOCART = false;

	/**
	 * Set when add-to-cart is tapped while logged out. onRestart clears it and repeats doAddCart
	 * if the user is now logged in.
	 */
	private boolean ISDOADDTOCART = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_detail);
		context = this;
		mApplication = (MyApplication) getApplication();
		viewInit();
		dataInit();
		// viewInit may already have called finish. Without a bundle, ibLeft and the other views
		// were never assigned, so setListener would fail on them.
		if (!isFinishing()) {
			setListener();
		}
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);

		TextView tvTitle = (TextView) rlTop.findViewById(R.id.tv_top);
		tvTitle.setText("产品详情");

		// Any exception while filling the page closes it with a toast, for example a missing or
		// non-numeric "stockNum" extra rejected by Long.parseLong.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				tv_cartnum = (TextView) findViewById(R.id.tv_attentioncartnum);
				ibLeft = (Button) findViewById(R.id.ib_left);
				ibRight = (Button) findViewById(R.id.ib_right);
				vp = (ViewPager) findViewById(R.id.viewpager);
				iv_cart = (ImageView) findViewById(R.id.iv_attentionfeet);

				TextView tvProduct = (TextView) findViewById(R.id.tv_canshu);
				TextView tv_title = (TextView) findViewById(R.id.tv_title);
				TextView tv_tall_price = (TextView) findViewById(R.id.tv_tall_price);
				TextView tv_low_price = (TextView) findViewById(R.id.tv_low_price);
				TextView tv_mail = (TextView) findViewById(R.id.tv_mail);
				TextView tv_sell_num = (TextView) findViewById(R.id.tv_sell_num);
				TextView tv_gift = (TextView) findViewById(R.id.tv_gift);
				TextView tv_after_sell = (TextView) findViewById(R.id.tv_after_sell);

				iv_logo = (ImageView) findViewById(R.id.iv_logo);
				TextView tv_provider = (TextView) findViewById(R.id.tv_provider);
				LinearLayout llLevelIcon = (LinearLayout) findViewById(R.id.ll_level_icon);
				TextView tv_sell_num2 = (TextView) findViewById(R.id.tv_sell_num2);
				TextView tv_area = (TextView) findViewById(R.id.tv_area);

				TextView tv_1 = (TextView) findViewById(R.id.tv_1);
				TextView tv_11 = (TextView) findViewById(R.id.tv_11);
				TextView tv_2 = (TextView) findViewById(R.id.tv_2);
				TextView tv_22 = (TextView) findViewById(R.id.tv_22);
				TextView tv_3 = (TextView) findViewById(R.id.tv_3);
				TextView tv_33 = (TextView) findViewById(R.id.tv_33);

				btn_minus = (Button) findViewById(R.id.btn_minus);
				btn_plus = (Button) findViewById(R.id.btn_plus);
				btn_add = (Button) findViewById(R.id.btn_add);
				et_num = (EditText) findViewById(R.id.et_num);
				et_num.setText(String.valueOf(num));

				rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);

				productId = bundle.getString("productId");
				supplyAreaid = bundle.getString("supplyAreaid");
				tv_title.setText(bundle.getString("name"));

				// The stock count is shown in tv_low_price, not a second price.
				tv_tall_price.setText("￥" + bundle.getString("price") + "元");
				tv_low_price.setText(bundle.getString("stockNum") + "台");
				tv_mail.setText(bundle.getString("carriageRule") + "\n"
					    + bundle.getString("carriageRuleOut"));
				tv_sell_num.setText(bundle.getString("saleNum") + "台");
				tv_gift.setText(bundle.getString("gift"));
				tv_after_sell.setText(bundle.getString("aftersale"));

				shopId = bundle.getString("shopId");

				tv_provider.setText(bundle.getString("shopname"));
				tv_sell_num2.setText(bundle.getString("saleNum") + "台");
				tv_area.setText(bundle.getString("areaName"));

				tv_1.setText(bundle.getString("describeScore"));
				tv_2.setText(bundle.getString("serviceScore"));
				tv_3.setText(bundle.getString("deliveryScore"));

				compareLevel(bundle.getString("describeLevel"), tv_11);
				compareLevel(bundle.getString("serviceLevel"), tv_22);
				compareLevel(bundle.getString("deliveryLevel"), tv_33);

				String stockNumStr = bundle.getString("stockNum");

				// Upper bound for the quantity, enforced by the plus button and by the quantity
				// dialog.
				stockNum = Long.parseLong(stockNumStr);
				// 等级图标
				GetLevelIcon.getLevelIcon(context, llLevelIcon,
						bundle.getString("sellerLever"), false);

				MyBitMapUtils bUtils = new MyBitMapUtils();
				bUtils.loadImage(context, iv_logo, bundle.getString("logoUrl"));

				// The cart count is requested on every opening with the application's session id,
				// whether or not the user is logged in.
				doGetCartNum();

				List<String> imglist = new ArrayList<String>();
				// "logoUrls" is a comma-separated list, so "a.jpg,b.jpg" gives two pages. A
				// missing or empty value gives the adapter an empty list.
				if (!StringUtils.isNullOrEmpty(bundle.getString("logoUrls"))) {
					String[] urls = bundle.getString("logoUrls").split(",");

					for (String url : urls) {
						imglist.add(url);
					}
				}

				iAdapter = new DetailViewPagerAdapter(context, imglist);
				vp.setAdapter(iAdapter);
				vp.setCurrentItem(location);
				tvProduct.setOnClickListener(this);

			} else {
				showToast("查看失败");
				finish();
			}
		} catch (Exception e) {
			showToast("查看失败");
			finish();
		}
	}

	@Override
	protected void dataInit() {
	}

	@Override
	protected void setListener() {
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);

		btn_minus.setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		rl_shop.setOnClickListener(this);
		iv_cart.setOnClickListener(this);

		// Any tap on the quantity field opens a dialog on ACTION_DOWN. Returning false lets the
		// EditText still handle the touch itself.
		et_num.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final CartNumDialog cDialog = new CartNumDialog(context);
					cDialog.setTitle("修改购买数量");
					cDialog.setEditTextText(String.valueOf(num));
					cDialog.setButton("取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									cDialog.dismiss();
								}
							}, "确认",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// Only the exact text "0" is refused with a toast, and in that
									// case num is left unchanged.
									if (cDialog.getEditTextText().equals("0")) {
										Toast.makeText(context, "输入的数量只能是大于0的整数",
												Toast.LENGTH_SHORT).show();
									} else {
										cDialog.dismiss();
										num = Long.parseLong(cDialog
												.getEditTextText());
										// Entries above stock are clamped: with stock 5, entering
										// 8 shows the toast and sets num to 5.
										if (num > stockNum) {
											showToast("您所填写的商品数量超过库存！");
											num = stockNum;
										}
										et_num.setText(String.valueOf(num));
									}

								}
							});
					cDialog.show();
				}
				return false;
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both replies go through JsonService into a map with "code" and "data". An empty
			// reply shows the cart-count failure toast whichever request it answers.
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService
						.getContentJson(msg.obj.toString());
				switch (msg.what) {
				case HANDLER_ATTENTION_CART_ID:
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						try {
							String data = resultMap.get("data").toString();

							// {"cartCount":"2"}
							JSONObject json = new JSONObject(data);
							cartNum = json.getString("cartCount");
							tv_cartnum.setText(cartNum);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// Any non-zero code for the count request resets the badge to "0".
						cartNum = "0";
						tv_cartnum.setText(cartNum);
					}
					break;
				case HANDLER_ATTENTION_CART_ID2:
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {

						try {
							String data = resultMap.get("data").toString();

							// {"cartCount":"2"}
							JSONObject json = new JSONObject(data);
							cartNum = json.getString("cartCount");
							tv_cartnum.setText(cartNum);
							showToast("加入购物车成功！");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Raised on code 0 even if parsing "data" failed. onRestart reads this
						// flag to reload the badge.
						mApplication.ISREFRESHCART = true;
					} else if (Integer.parseInt(resultMap.get("code")
						    .toString()) == 1) {

						// For code 1 with "INF_0024", the first entry of the "params" array is
						// shown in the toast as the current stock and also written into the badge.
						// Codes other than 0 and 1 give no feedback.
						if (resultMap.get("msg").toString().equals("INF_0024")) {

							try {
								JSONArray jsons = new JSONArray(resultMap.get(
										"params").toString());
								showToast("您所填写的商品数量您所填写的商品数量超过库存！，当前库存为"
											    + jsons.get(0).toString() + "台！");

								cartNum = jsons.get(0).toString();
								tv_cartnum.setText(cartNum);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showToast(MessageCode.getMessageCodeValue(context,
									resultMap, "加入购物车失败"));
						}
					}
					break;
				default:
					break;
				}
			} else {

				showToast("获取购物车数量失败！");
			}
		}
	};

	@Override
	protected void getHandle() {

	}

	/**
	 * Asks for the number of items in the cart for the current session. The reply arrives tagged
	 * HANDLER_ATTENTION_CART_ID.
	 */
	private void doGetCartNum() {

		String url = SYS_URL + "shop/cartNum.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, "", paramMap, url, HANDLER_ATTENTION_CART_ID, handler);
	}

	/**
	 * Sends the supplier item id (supplyAreaid) as "providerGoodsId" together with the quantity
	 * currently chosen.
	 */
	private void doAddCart() {

		String url = SYS_URL + "shop/addToCart.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		paramMap.put("providerGoodsId", supplyAreaid);
		paramMap.put("num", num);
		putAsynTask(1, "正在加入购物车...", paramMap, url, HANDLER_ATTENTION_CART_ID2, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			// Steps back one image, never below index 0.
			location = location > 0 ? location - 1 : 0;
			vp.setCurrentItem(location);
			break;

		case R.id.ib_right:
			// Steps forward one image: with three images, index 2 stays 2.
			location = location >= iAdapter.getCount() - 1 ? iAdapter.getCount() - 1
				    : location + 1;
			vp.setCurrentItem(location);

			break;
		case R.id.btn_add:
			if (mApplication.isLogin()) {
				doAddCart();
			} else {
				ISDOADDTOCART = true;
				showLoginWindow();
			}

			break;
		case R.id.tv_canshu:
			Intent intent2 = new Intent();
			intent2.putExtra("productId", productId);
			intent2.setClass(context, ProductParamsActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_shop:
			Intent intent = new Intent();
			intent.putExtra("shopid", shopId);
			intent.setClass(context, AttentionShopDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_attentionfeet:
			if (mApplication.isLogin()) {

				// Going to the cart is done by raising the application flag and closing this page;
				// onRestart closes the page as well whenever it sees this flag.
				mApplication.ISBACKTOCART = true;

				finish();
			} else {
				ISDOBACKTOCART = true;
				showLoginWindow();
			}

			break;
		case R.id.btn_minus:
			// The quantity never drops below 1.
			if (num > 1) {
				num = num - 1;
				et_num.setText(String.valueOf(num));
			}
			break;
		case R.id.btn_plus:
			// With num 5 and stock 5, the step gives 6, which is over stock, so the toast shows
			// and num returns to 5.
			num = num + 1;
			if (num > stockNum) {
				showToast("您所填写的商品数量超过库存！");
				num = stockNum;
			}

			et_num.setText(String.valueOf(num));
			break;
		}
	}

	/**
	 * Colours a score label: "平" and "高" get the orange background, and any other value, including
	 * null or empty, gets green. The text is set to the level in every branch.
	 */
	private void compareLevel(String level, TextView tv) {
		if (!StringUtils.isNullOrEmpty(level) && level.equals("平")) {
			tv.setText(level);
			tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_orange));
		} else if (!StringUtils.isNullOrEmpty(level) && level.equals("高")) {
			tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_orange));
			tv.setText(level);
		} else {
			tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_green));
			tv.setText(level);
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

		// Coming back to this page while the cart flag is raised closes it too.
		if (mApplication.ISBACKTOCART) {
			finish();
		}

		// The flag is cleared before the login check, so a cancelled or failed login drops the
		// pending trip to the cart.
		if (ISDOBACKTOCART) {
			ISDOBACKTOCART = false;
			if (mApplication.isLogin()) {

				mApplication.ISBACKTOCART = true;

				finish();
			}

		}

		// Retries the add that was interrupted by login, using the same quantity.
		if (ISDOADDTOCART) {
			ISDOADDTOCART = false;

			if (mApplication.isLogin()) {
				doAddCart();
			}
		}

		// Reloads the badge after a successful add elsewhere, but only when logged in.
		if (mApplication.ISREFRESHCART) {

			mApplication.ISREFRESHCART = true;
			if (mApplication.isLogin()) {
				doGetCartNum();
			}

		}
	}
}
