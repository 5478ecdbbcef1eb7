/*
 * Shows one purchase request, fetched by the id passed in the "buyingId" extra, and lets a
 * logged-in user go on to grab that order. The request id is sent to the server by doLoadData. The
 * reply comes back through handler, which parses it into mDetail, fills the screen with viewInit,
 * and then asks for the buyer's address by the address id held in the detail. The second reply
 * fills the address views and sets address. The grab button only moves on to
 * ConfirmQiangDanActivity once both replies have arrived.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.ProductParamsActivity;
import cn.elmerex.adapter.DetailViewPagerAdapter;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Address;
import cn.elmerex.entity.QiuGouDetail;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IssueToBuyDetailActivity extends BaseActivity {

	/**
	 * Stays null until the first reply is parsed. Everything in viewInit and in the click handler
	 * reads it, so neither may run before that reply.
	 */
	private QiuGouDetail mDetail;
	private DetailViewPagerAdapter iAdapter;
	private ViewPager viewpager;
	private Button ibLeft, ibRight;
	// 当前显示的图片位置
	private int location = 0;
	private Context context;
	private Button btn_qiangdan;
	private MyApplication mApplication;
	private AppManage aManage;
	/**
	 * Null until the second reply succeeds. It is also the flag that tells the grab button whether
	 * it may proceed.
	 */
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issuetobuy_detail);
		context = this;
		mApplication = (MyApplication) getApplication();
		aManage = AppManage.getInstance();
		// getHandle is empty here. dataInit starts the network load, and viewInit is deliberately
		// not called from onCreate because mDetail does not exist yet.
		getHandle();
		dataInit();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) this
				.findViewById(R.id.layout_itbdetail);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) rlTop.findViewById(R.id.tv_top);
		tvTitle.setText("求购详情");

		btn_qiangdan = (Button) this.findViewById(R.id.btn_itbdetail_qiangdan);
		ibLeft = (Button) this.findViewById(R.id.ib_left);
		ibRight = (Button) this.findViewById(R.id.ib_right);
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);

		// 求购手机
		TextView tv_phoneType = (TextView) findViewById(R.id.tv_isbdetailphone);
		tv_phoneType.setText(mDetail.getProductName());
		// 求购手机价格
		TextView tv_phonePrice = (TextView) findViewById(R.id.tv_itbattention);
		tv_phonePrice.setText("￥" + mDetail.getPrice() + "元");
		// 求购手机数量
		TextView tv_num = (TextView) findViewById(R.id.tv_itbdetail_count);
		tv_num.setText(mDetail.getNum() + "台");
		// 求购手机区域
		TextView tv_area = (TextView) findViewById(R.id.tv_itbdetail_quyuxianzhi);
		tv_area.setText(mDetail.getLimitAreaName());

		TextView tvProduct = (TextView) findViewById(R.id.tv_canshu);
		tvProduct.setOnClickListener(clickListener);
		// 买家信息
		// 买家店名
		TextView tvUserName = (TextView) findViewById(R.id.tv_itbattention_buyer);
		tvUserName.setText(mDetail.getShopName());
		// 买家地址
		TextView tv_userAddr = (TextView) findViewById(R.id.tv_itbdetail_maijiaaddr);
		tv_userAddr.setText(mDetail.getShopAddress());
		// 成功抢单数
		TextView tv_successBill = (TextView) findViewById(R.id.tv_itbdetail_maijiaqiangdanshu);
		tv_successBill.setText(mDetail.getSuccessNum() + "单");
		// 付款单数
		TextView tv_payBill = (TextView) findViewById(R.id.tv_itbdetail_maijiafukuanshu);
		tv_payBill.setText(mDetail.getPayedNum() + "单");
		// 毁单数
		TextView tv_nopayBill = (TextView) findViewById(R.id.tv_itbdetail_maijiafanhuishu);
		tv_nopayBill.setText(mDetail.getBreakNum() + "单");
		// 毁单率
		TextView tv_huiBill = (TextView) findViewById(R.id.tv_itbdetail_maijiahuidanlv);
		tv_huiBill.setText(mDetail.getDelinquencies() + "%");

		// 购买条件
		// 支付方式
		TextView tv_payType = (TextView) findViewById(R.id.tv_itbdetail_maijiazhifufangshi);
		// Only "1" sets a text. Any other pay rule leaves the text the layout gives the view.
		if (mDetail.getPayRule().equals("1")) {
			tv_payType.setText("在线支付");
		}
		// 运费
		TextView tv_mailType = (TextView) findViewById(R.id.tv_itbdetail_maijiayunfei);
		if (mDetail.getFeeRule().equals("1")) {
			tv_mailType.setText("买家到付");
		} else {
			tv_mailType.setText("卖家包邮");
		}

		TextView tv_totalPrice = (TextView) findViewById(R.id.tv_itbdetail_zongjine);
		// The total is the unit price times the count, formatted by getTotalPrice. For example,
		// price "12.5" and count "4" show "￥50.00元".
		tv_totalPrice.setText("￥" + getTotalPrice(mDetail.getPrice(),mDetail.getNum()) + "元");
		// 总数量
		TextView tv_totalNum = (TextView) findViewById(R.id.tv_itbdetail_shuliang);
		tv_totalNum.setText(mDetail.getNum());

		List<String> imglist = new ArrayList<String>();
		if (!StringUtils.isNullOrEmpty(mDetail.getImgUrl())) {
			String[] urls = mDetail.getImgUrl().split(",");
			for (String url : urls) {
				imglist.add(url);
			}
		} else {
			// A single empty entry keeps the pager at one page when there are no image URLs, so
			// the arrow clamps below still have a count of at least one.
			imglist.add("");
		}
		iAdapter = new DetailViewPagerAdapter(context, imglist);
		viewpager.setAdapter(iAdapter);
		// location is still 0 on first load, so this opens on the first image.
		viewpager.setCurrentItem(location);

		setListener();
	}

	@Override
	protected void dataInit() {
		// A missing or empty id ends the activity before any request is sent.
		buyingId = this.getIntent().getExtras().getString("buyingId");
		if (StringUtils.isNullOrEmpty(buyingId)) {
			showToast("该抢购无法显示!");
			finish();
		}else{
			doLoadData(buyingId);
		}
	}

	@Override
	protected void setListener() {
		ibLeft.setOnClickListener(clickListener);
		ibRight.setOnClickListener(clickListener);
		btn_qiangdan.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_canshu:
				Intent intent2 = new Intent();
				intent2.putExtra("productId", mDetail.getProductId());
				intent2.setClass(context, ProductParamsActivity.class);
				startActivity(intent2);
				break;
			case R.id.ib_left:
				// Moves back one image but never below 0.
				location = location > 0 ? location - 1 : 0;
				viewpager.setCurrentItem(location);
				break;

			case R.id.ib_right:
				// Moves forward but stops at the last page. With 3 images and location 2, the
				// result stays 2.
				location = location >= iAdapter.getCount() - 1 ? iAdapter
						.getCount() - 1 : location + 1;
				viewpager.setCurrentItem(location);
				break;
			case R.id.btn_itbdetail_qiangdan:
				// Users who are not logged in are sent to LoginActivity instead. This screen stays
				// open beneath it.
				if (mApplication.isLogin()) {
					// The buyer's address comes with a second reply; until it has come, the tap does
					// nothing.
					if (address == null) {
						break;
					}
					// 跳转到确认抢单界面
					Intent intent = new Intent();
					intent.putExtra("buyingId", buyingId);
					// 收货地址
					intent.putExtra("addrName", address.getName());
					intent.putExtra("addrPhone", address.getPhone());
					intent.putExtra("addrArea", address.getProvinceName() + address.getCityName()
							+ address.getDistrictName());
					intent.putExtra("addrDetail", address.getAddress());

					// 买家店名
					intent.putExtra("userName", mDetail.getShopName());
					// 求购手机单价
					intent.putExtra("price", mDetail.getPrice());
					// 当前购买的手机数量
					intent.putExtra("num", mDetail.getNum());
					// 求购手机Logo
					intent.putExtra("logoUrl", StringUtils.isNullOrEmpty(mDetail.getImgUrl()) ? "" : mDetail.getImgUrl().split(",")[0]);
					// 产品的名字
					intent.putExtra("productName",
							mDetail.getProductName());
					// 支付方式
					intent.putExtra("pay", mDetail.getPayRule());
					// 邮费方式
					intent.putExtra("mail", mDetail.getFeeRule());
					// 求购总价
					String totalPrice = getTotalPrice(mDetail.getPrice(),
							mDetail.getNum());
					intent.putExtra("totalPrice", totalPrice);

					intent.setClass(IssueToBuyDetailActivity.this,
							ConfirmQiangDanActivity.class);
					IssueToBuyDetailActivity.this.startActivity(intent);
					// This activity is registered on the shared AppManage stack after the confirm
					// screen is started.
					aManage.addActivityToStack(IssueToBuyDetailActivity.this);
				} else {
					showToast("请登录！");
					Intent intent3 = new Intent();
					intent3.setClass(context, LoginActivity.class);
					context.startActivity(intent3);
				}
				break;
			default:
				break;
			}
		}
	};

	private void doLoadData(String buyingId) {
		// The reply is delivered to handler with what = HANDLEID_DO_LOADDATA. The session id goes
		// along with the purchase id.
		String url = SYS_URL + "purchase/querypurchaseDetail.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("purchaseid", buyingId);
		params.put("sessionid", mApplication.getSessionid());
		super.putAsynTask(0, " ", params, url, HANDLEID_DO_LOADDATA, handler);
	}

	/**
	 * Filled by dataInit from the intent. The grab button forwards it to the confirm screen.
	 */
	private String buyingId = "";

	private void doGetAddrByAddrId(String addrId) {
		String url = SYS_URL + "account/getAddressByAddId.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("addrId", addrId);
		// Chained from the detail reply, so this request is never sent before mDetail is set.
		super.putAsynTask(0, "", params, url, HANDLEID_GET_ADDR, handler);
	}

	/**
	 * These are the msg.what values the handler switches on to tell the two replies apart.
	 */
	private final int HANDLEID_DO_LOADDATA = 1, HANDLEID_GET_ADDR = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty reply body ends the screen, whichever request it belonged to.
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				// 解析code值，==0表示访问成功
				Map<String, Object> resultMap = JsonService
						.getContentJson(msg.obj.toString());

				switch (msg.what) {
				// 1.==获取数据
				case HANDLEID_DO_LOADDATA:
					// A server code of 0 means success. Any other code shows the same toast and
					// closes the activity.
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						mDetail = JSON.parseObject(resultMap.get("data").toString(),
								QiuGouDetail.class);
						viewInit();
						// The address request must follow viewInit and use the freshly parsed
						// detail, because it needs mDetail's address id.
						doGetAddrByAddrId(mDetail.getAddrid());
					} else {
						showToast("该抢购无法显示!");
						finish();
					}
					break;
				// 2.==获取地址
				case HANDLEID_GET_ADDR:
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						address = JSON.parseObject(resultMap.get("data").toString(),
								Address.class);
						TextView tv_addrName = (TextView)IssueToBuyDetailActivity.this.findViewById(R.id.tv_addr_name);
						tv_addrName.setText(address.getName());
						TextView tv_addrPhone = (TextView)IssueToBuyDetailActivity.this.findViewById(R.id.tv_addr_phone);
						tv_addrPhone.setText(address.getPhone());
						TextView tv_addr = (TextView)IssueToBuyDetailActivity.this.findViewById(R.id.tv_itbdetail_maijiashouhuoaddr);
						// The full address is province, city, district and street joined with no
						// separator.
						tv_addr.setText(address.getProvinceName()+address.getCityName()+address.getDistrictName()+address.getAddress());
					} else {
						showToast("该抢购无法显示!");
						finish();
					}
					break;
				default:
					break;
				}
			} else {
				showToast("该抢购无法显示!");
				finish();
			}
		}
	};

	/**
	 * Parses both strings as doubles and multiplies them, keeping two decimals ("#0.00"). If
	 * either string fails to parse, or any other exception occurs, the result is "0".
	 */
	private String getTotalPrice(String price_, String num_) {
		String s = "0";
		try {
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			double price = Double.parseDouble(price_);
			double num = Double.parseDouble(num_);
			double totalPrice = price * num;
			s = decimalFormat.format(totalPrice);
		} catch (Exception ex) {
		}
		return s;
	}

	@Override
	protected void getHandle() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending replies for both ids are dropped so the handler does not touch views after the
		// activity is destroyed. Any async tasks still running are then cleared.
		handler.removeMessages(HANDLEID_DO_LOADDATA);
		handler.removeMessages(HANDLEID_GET_ADDR);
		clearAsynTask();
	}
}
