/*
 * Shows one shop's detail page. The shop id from the launching intent is posted to the shop-info
 * endpoint, and the reply reaches handler under HANDLER_ATTENTION_SHOP. There it is parsed into a
 * Shop, and loadData writes that Shop into the header views. Three tab buttons swap a product,
 * evaluation or about fragment into one container; each fragment is built once and given the same
 * shop id. Tapping the follow label posts a follow request when logged in, and a successful reply
 * switches the label to its followed, disabled state.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.base.BaseFragmentActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Shop;
import cn.elmerex.frag.AttentionShopAboutFragment;
import cn.elmerex.frag.AttentionShopEvaluteFragment;
import cn.elmerex.frag.AttentionShopProductFragment;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.GetLevelIcon;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AttentionShopDetailActivity extends BaseFragmentActivity {

	/**
	 * Holds this activity so the anonymous listener and loadData have a Context to pass on.
	 */
	private Context context;

	private MyApplication mApplication;

	/**
	 * Read from the "shopid" extra in onCreate, sent with both requests and handed to every tab
	 * fragment under the key "shopId".
	 */
	private String shopId;
	/**
	 * Assigned only when a shop-info reply has code 0 and non-empty data.
	 */
	private Shop shop;

	private MyBitMapUtils myBUtils = new MyBitMapUtils();

	/**
	 * Created lazily by the Show methods and kept, so returning to a tab reuses the same fragment
	 * instance.
	 */
	private AttentionShopProductFragment attentionShopProductFragment;
	private AttentionShopAboutFragment aboutFragment;
	private AttentionShopEvaluteFragment evaluteFragment;

	private Button btn_product, btn_evalute, btn_about;
	private LinearLayout llLevelIcon;
	private TextView tv_shopname, tv_area, tv_goodreprate, tv_describlescore,
			tv_deliveryscore, tv_servicescore, tv_isattention, tv_serviceslevel,
			tv_describlelevel, tv_deliverylevel ;
	private ImageView iv_logo;

	/**
	 * Message codes given to putAsynTask and matched in handler to tell a shop-info reply from a
	 * follow reply.
	 */
	private static final int HANDLER_ATTENTION_SHOP = 4;
	private static final int HANDLER_ATTENTION_ADDATTENTION = 33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_shop_detail);

		context = this;

		// getExtras returns null when the intent carries no extras, so this screen has to be
		// started with the shopid extra.
		shopId = getIntent().getExtras().getString("shopid");

		mApplication = (MyApplication) getApplication();
		// viewInit runs first because dataInit and setListener both use the buttons and label it
		// looks up.
		viewInit();

		getHandle();

		dataInit();

		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.layout_top_attenshopdetail);
		TextView tv_title = (TextView) rltop.findViewById(R.id.tv_top);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("店铺");

		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);

		btn_product = (Button) findViewById(R.id.btn_attenshopdetail_product);
		btn_evalute = (Button) findViewById(R.id.btn_attenshopdetail_evalute);
		btn_about = (Button) findViewById(R.id.btn_attenshopdetail_about);
		llLevelIcon = (LinearLayout) findViewById(R.id.ll_level_icon);
		tv_shopname = (TextView) findViewById(R.id.tv_attenshopdetail_factory);
		tv_area = (TextView) findViewById(R.id.tv_attenshopdetail_zone);
		tv_goodreprate = (TextView) findViewById(R.id.tv_attenshopdetail_comment);
		tv_describlescore = (TextView) findViewById(R.id.tv_attenshopdetail_agree);
		tv_servicescore = (TextView) findViewById(R.id.tv_attenshopdetail_attitude);
		tv_deliveryscore = (TextView) findViewById(R.id.tv_attenshopdetail_rate);
		iv_logo = (ImageView) findViewById(R.id.iv_attenshopdetail_brand);
		tv_isattention = (TextView) findViewById(R.id.tv_attenshopdetail_add);

		tv_serviceslevel = (TextView) findViewById(R.id.tv_attenshopdetail_attitude_);
		tv_describlelevel = (TextView) findViewById(R.id.tv_attenshopdetail_agree_);
		tv_deliverylevel = (TextView) findViewById(R.id.tv_attenshopdetail_rate_);
	}

	/**
	 * Marks the product tab as selected, with white text on it and red on the other two. It then
	 * starts the shop-info request and shows the product fragment at once, without waiting for the
	 * reply.
	 */
	@Override
	protected void dataInit() {
		// 设置“产品”按钮被选中
		btn_product.setTextColor(getResources().getColor(R.color.white));
		btn_product.setSelected(true);
		btn_evalute.setTextColor(getResources().getColor(R.color.red));
		btn_about.setTextColor(getResources().getColor(R.color.red));

		doGetProductInfo();
		ShowProduct();
	}

	@Override
	protected void setListener() {
		btn_product.setOnClickListener(onclicklistener);
		btn_evalute.setOnClickListener(onclicklistener);
		btn_about.setOnClickListener(onclicklistener);
		tv_isattention.setOnClickListener(onclicklistener);
	}

	// 获取响应的店铺的相关信息
	private void doGetProductInfo() {
		String url = SYS_URL + "shop/shopInfo.html";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("shopId", shopId);
		// The session id is added only for a logged-in user, but the request is sent either way,
		// so guests can still view the shop.
		if(mApplication.isLogin()){
			paramMap.put("sessionid",mApplication.getSessionid());
		}

		putAsynTask(0, " ", paramMap, url,
				HANDLER_ATTENTION_SHOP, handler);
	}

	// 关注店铺
	private void doAddAttention(String id) {
		// Reached only from the click listener after isLogin was checked, so a session id is
		// present; the reply arrives under HANDLER_ATTENTION_ADDATTENTION.
		String url = SYS_URL + "shop/attentionShop.html";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("shopId", shopId);
		paramMap.put("sessionid", mApplication.getSessionid());

		putAsynTask(1, " ", paramMap, url,
				HANDLER_ATTENTION_ADDATTENTION, handler);
	}

	@Override
	protected void getHandle() {
	}

	/**
	 * Created on the main thread with the activity, so it can update views directly. For shop
	 * info, an empty body or a non-zero code shows a toast and closes the page, while code 0 with
	 * empty data leaves the header unfilled. For a follow reply, any outcome other than code 0
	 * only shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> resultMap;
			int code;
			String data;
			switch (msg.what) {
			case HANDLER_ATTENTION_SHOP:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					resultMap = JsonService.getContentJson(msg.obj.toString());
					code = Integer.parseInt(resultMap.get("code").toString());
					if (code == 0) {
						data = resultMap.get("data").toString();
						if (!StringUtils.isNullOrEmpty(data)) {
							shop = JSON.parseObject(data, Shop.class);
							loadData(shop);
						}
					} else {
						showToast("打开失败");
						finish();
					}
				} else {
					showToast("打开失败");
					finish();
				}
				break;

			case HANDLER_ATTENTION_ADDATTENTION:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					resultMap = JsonService.getContentJson(msg.obj.toString());
					code = Integer.parseInt(resultMap.get("code").toString());
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						Drawable dTop = getResources().getDrawable(
								R.drawable.start);
						// Same followed look loadData gives an already followed shop: star icon on
						// top, and the label disabled so the request can't be sent twice.
						tv_isattention.setCompoundDrawablesWithIntrinsicBounds(
								null, dTop, null, null);
						tv_isattention.setText("已关注");
						tv_isattention.setClickable(false);
						tv_isattention.setEnabled(false);
					} else {
						showToast("加关注失败！");
					}
				} else {
					showToast("加关注失败！");
				}

				break;

			default:
				break;
			}

		}
	};

	// 点击监听
	View.OnClickListener onclicklistener = new View.OnClickListener() {

		// Each tab case makes its own button white and selected and the other two red and
		// unselected, then swaps in its fragment. The follow case sends the request only when
		// logged in; otherwise it shows a login prompt and opens LoginActivity, leaving the label
		// unchanged.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_attenshopdetail_product:
				btn_product.setTextColor(getResources().getColor(R.color.white));
				btn_product.setSelected(true);
				btn_evalute.setTextColor(getResources().getColor(R.color.red));
				btn_about.setTextColor(getResources().getColor(R.color.red));
				btn_evalute.setSelected(false);
				btn_about.setSelected(false);
				ShowProduct();
				break;
			case R.id.btn_attenshopdetail_evalute:
				btn_product.setTextColor(getResources().getColor(R.color.red));
				btn_evalute.setTextColor(getResources().getColor(R.color.white));
				btn_about.setTextColor(getResources().getColor(R.color.red));
				btn_product.setSelected(false);
				btn_evalute.setSelected(true);
				btn_about.setSelected(false);
				ShowEvalute();
				break;
			case R.id.btn_attenshopdetail_about:
				btn_product.setTextColor(getResources().getColor(R.color.red));
				btn_evalute.setTextColor(getResources().getColor(R.color.red));
				btn_about.setTextColor(getResources().getColor(R.color.white));
				btn_product.setSelected(false);
				btn_evalute.setSelected(false);
				btn_about.setSelected(true);
				ShowAbout();
				break;
			case R.id.tv_attenshopdetail_add:
				if (mApplication.isLogin()) {
					doAddAttention(shopId);
				} else {
					showToast("请登录！");
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The logo is requested at width*4/3 by width*3/4 of the height_img_list dimension; with 90px
	 * that is 120 by 67, since integer division drops the remainder. The level icon row is built
	 * only when sellerlevel is non-empty. A shop that is not followed gets the outline star and a
	 * label that stays clickable.
	 */
	private void loadData(Shop shop) {
		if (!StringUtils.isNullOrEmpty(shop.getSellerlevel()))
			GetLevelIcon.getLevelIcon(context, llLevelIcon,
					shop.getSellerlevel(), false);

		int width = (int) context.getResources().getDimension(
				R.dimen.height_img_list);
		myBUtils.loadImage(context, iv_logo, shop.getLogo(), width * 4 / 3,
				width * 3 / 4);
		tv_shopname.setText(shop.getShopname());
		tv_area.setText(shop.getArea());
		tv_goodreprate.setText(shop.getGoodRepRete());
		tv_describlescore.setText(shop.getDescribeScore());
		tv_servicescore.setText(shop.getServiceScore());
		tv_deliveryscore.setText(shop.getDeliveryScore());
		if (shop.isAttention()) {
			Drawable dTop = getResources().getDrawable(R.drawable.start);
			tv_isattention.setCompoundDrawablesWithIntrinsicBounds(null, dTop,
					null, null);
			tv_isattention.setText("已关注");
			tv_isattention.setClickable(false);
			tv_isattention.setEnabled(false);
		} else {
			Drawable dTop = getResources().getDrawable(R.drawable.un_start);
			tv_isattention.setCompoundDrawablesWithIntrinsicBounds(null, dTop,
					null, null);
			tv_isattention.setText("加关注");
		}

		compareLevel(shop.getServiceLevel(), tv_serviceslevel);
		compareLevel(shop.getDescribeLevel(), tv_describlelevel);
		compareLevel(shop.getDeliveryLevel(), tv_deliverylevel);

	}

	/**
	 * replace removes whatever fragment sits in frame_attenshopdetail and puts the given one
	 * there; commit schedules the change rather than applying it immediately.
	 */
	private void showAttention(Fragment mFragment) {
		FragmentManager fragmentManager_ = getSupportFragmentManager();
		FragmentTransaction transaction_ = fragmentManager_.beginTransaction();
		transaction_.replace(R.id.frame_attenshopdetail, mFragment);
		transaction_.commit();
	}

	/**
	 * 显示产品
	 */
	private void ShowProduct() {
		// setArguments is called only on a newly built fragment, before it has ever been added;
		// later taps reuse the instance.
		if (attentionShopProductFragment == null) {
			attentionShopProductFragment = new AttentionShopProductFragment();
			Bundle bundle = new Bundle();
			bundle.putString("shopId", shopId);
			attentionShopProductFragment.setArguments(bundle);
		}
		showAttention(attentionShopProductFragment);
	}

	/**
	 * 显示关于
	 */
	private void ShowAbout() {
		if (aboutFragment == null) {
			aboutFragment = new AttentionShopAboutFragment();
			Bundle bundle = new Bundle();
			bundle.putString("shopId", shopId);
			aboutFragment.setArguments(bundle);
		}
		showAttention(aboutFragment);
	}

	/**
	 * 显示评价
	 */
	private void ShowEvalute() {
		if (evaluteFragment == null) {
			evaluteFragment = new AttentionShopEvaluteFragment();
			Bundle bundle = new Bundle();
			bundle.putString("shopId", shopId);
			evaluteFragment.setArguments(bundle);
		}
		showAttention(evaluteFragment);
	}

	/**
	 * Both "平" and "高" get the orange background, and any other value, including null or empty,
	 * gets green. Every branch sets the text to level, so a null level leaves the view empty.
	 */
	private void compareLevel(String level, TextView levelView) {
		if (!StringUtils.isNullOrEmpty(level) && level.equals("平")) {
			levelView.setText(level);
			levelView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_orange));
		} else if (!StringUtils.isNullOrEmpty(level) && level.equals("高")) {
			levelView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_orange));
			levelView.setText(level);
		} else {
			levelView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sha_small_green));
			levelView.setText(level);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
	}

	/**
	 * When the app-wide ISBACKTOCART flag is set as the user comes back to this page, it closes
	 * itself instead of showing again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mApplication.ISBACKTOCART) {
			finish();
		}
	}

}
