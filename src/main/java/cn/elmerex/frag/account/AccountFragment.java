/*
 * Shows the account screen in two modes, buyer centre and seller centre, selected by two tab
 * buttons and tracked by isBuyerCenter. Buyer data is requested on creation and on every resume,
 * and seller data when the seller tab is chosen. Both requests answer through one handler, keyed
 * by the message id. The handler parses the JSON into a Buyer or Seller, caches it with a loaded
 * flag, and renders it through showBuyerAccount or showSellerAccount, which relabel the same four
 * order counters. Clicks open order lists whose type code and isSeller extra depend on the current
 * mode.
 */
package cn.elmerex.frag.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.QGOrderListActivity;
import cn.elmerex.activity.ServiceSettingActivity;
import cn.elmerex.activity.account.MyIssueToBuyActivity;
import cn.elmerex.activity.account.NotifyActivity;
import cn.elmerex.activity.account.OrdersActivity;
import cn.elmerex.activity.account.ReciveAddressActivity;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Buyer;
import cn.elmerex.entity.Seller;
import cn.elmerex.frag.index.IndexFragment;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 */
@SuppressLint("HandlerLeak") public class AccountFragment extends BaseFragment implements View.OnClickListener{
	//买家中心
	private final int HANDLEID_ACCOUNT_INIT = 1;
	//卖家中心
	private final int HANDLEID_ACCOUNT_SELLER_INIT = 2;
	/**
	 * Supplies the session id, the screen height, and the shared ISEXITLOGIN and ISREFRESH flags
	 * read in onResume.
	 */
	private MyApplication mApplication;
	/**买家中心 or 卖家中心*/
	private Button btnBuyer;
	private Button btnSeller;
	/**订单处理*/
	private TextView tvToPay;
	/**
	 * The four counters are shared by both modes, so what each one counts depends on which show
	 * method ran last.
	 */
	private TextView tvToSendGoods;
	private TextView tvToReceGoods;
	private TextView tvToEvaluation;
	/**订单处理标题*/
	private TextView tvToPayTitle;
	private TextView tvToSendGoodsTitle;
	private TextView tvToReceGoodsTitle;
	private TextView tvToEvaluationTitle;
	/**账单*/
	private TextView rlBill;
	/**求购*/
	private RelativeLayout rlBuy;
	private TextView tvBuyTitle;
	private TextView tvBuyDes;
	/**收货地址*/
	private RelativeLayout rlAddr;
	/**通知*/
	private TextView tvInfo;
	private RelativeLayout rlTop;
	private TextView tvTop;
	/**
	 * Sits in the top bar and opens the settings screen from onClick.
	 */
	private Button btnOppr;
	/**已加载buyer*/
	private boolean ISLOADBUYER = false;
	/**已加载seller*/
	private boolean ISLOADSELLER = false;
	/**买家中心？*/
	private boolean isBuyerCenter = true;
	/**布局*/
	private View rlAddrView;
	
	/**
	 * Last successfully parsed responses. The buyer also decides whether the seller tab may be
	 * opened, through isSeller().
	 */
	private Buyer buyer;
	private Seller seller;
	private LinearLayout llTop;

	/**处理买家、卖家中心的请求结果*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty response is ignored. Otherwise the JSON is parsed and its "code" entry is
			// read as an int.
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
				// Only code 0 is handled as success; any other code leaves the cached objects,
				// flags and display unchanged.
				int code = Integer.parseInt(resultMap.get("code").toString());
				switch (msg.what) {
				case HANDLEID_ACCOUNT_INIT:
					if (code == 0) {
						String data = resultMap.get("data").toString();
						buyer = JSON.parseObject(data, Buyer.class);
						// Setting the flag lets later buyer-tab clicks redisplay the cached buyer
						// instead of requesting it again.
						ISLOADBUYER = true;
						showBuyerAccount(buyer);
					}
					break;
				case HANDLEID_ACCOUNT_SELLER_INIT:
					if (code == 0) {
						String seller_data = resultMap.get("data").toString();
						seller = JSON.parseObject(seller_data, Seller.class);
						// The flag must be set before showSellerAccount, because that method fills
						// counters only when ISLOADSELLER is true.
						ISLOADSELLER = true;
						showSellerAccount(seller);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// viewInit needs mApplication for the screen height, setListener needs the views found by
		// viewInit, and dataInit's response needs the views in place.
		View v = inflater.inflate(R.layout.fragment_account, null);
		mApplication = (MyApplication) getActivity().getApplication();
		viewInit(v);
		setListener();
		getHandle();
		dataInit();
		return v;
	}

	@Override
	protected void viewInit(View v) {
		
		rlTop = (RelativeLayout) v.findViewById(R.id.layout_top);
		tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		rlTop.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		tvTop.setText(R.string.str_myaccount);
		llTop = (LinearLayout) v.findViewById(R.id.ll_account);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llTop.getLayoutParams();
		// The account header takes a quarter of the screen height, e.g. 1920 px gives a 480 px
		// header.
		lp.height = mApplication.getScreenHeight()/4;
		llTop.setLayoutParams(lp);
		btnOppr = (Button) rlTop.findViewById(R.id.btn_oppr);
		btnOppr.setVisibility(View.VISIBLE);
		btnOppr.setText("设置");
		
		tvToPay = (TextView) v.findViewById(R.id.tv_topay);
		tvToSendGoods = (TextView) v.findViewById(R.id.tv_tosendgoods);
		tvToReceGoods = (TextView) v.findViewById(R.id.tv_torecegoods);
		tvToEvaluation = (TextView) v.findViewById(R.id.tv_toevaluation);
		
		tvToPayTitle = (TextView) v.findViewById(R.id.tv_topay_title);
		tvToSendGoodsTitle = (TextView) v.findViewById(R.id.tv_tosendgoods_title);
		tvToReceGoodsTitle = (TextView) v.findViewById(R.id.tv_torecegoods_title);
		tvToEvaluationTitle = (TextView) v.findViewById(R.id.tv_toevaluation_title);
		
		rlBill = (TextView) v.findViewById(R.id.tv_bills);
		
		rlBuy = (RelativeLayout) v.findViewById(R.id.rl_buy_detail);
		tvBuyTitle =  (TextView) v.findViewById(R.id.tv_buy_title);
		tvBuyDes = (TextView) v.findViewById(R.id.tv_buy_detail);
		
		rlAddrView = v.findViewById(R.id.v_addr);
		rlAddr = (RelativeLayout) v.findViewById(R.id.rl_addr);
		tvInfo = (TextView) v.findViewById(R.id.tv_inform);
		btnBuyer = (Button) v.findViewById(R.id.btn_buy_account);
		btnSeller = (Button) v.findViewById(R.id.btn_sell_account);
		
		// Starts in buyer mode, matching the initial value of isBuyerCenter.
		btnBuyer.setSelected(true);
		btnBuyer.setTextColor(getActivity().getResources().getColor(R.color.white));
		
		LinearLayout ll_topay = (LinearLayout) v.findViewById(R.id.ll_topay);
		LinearLayout ll_tosendgoods = (LinearLayout) v.findViewById(R.id.ll_tosendgoods);
		LinearLayout ll_torecegoods = (LinearLayout) v.findViewById(R.id.ll_torecegoods);
		LinearLayout ll_toevaluation = (LinearLayout) v.findViewById(R.id.ll_toevaluation);
		// The four counter cells are handled in onClick, which picks the order type from the
		// current mode.
		ll_topay.setOnClickListener(this);
		ll_tosendgoods.setOnClickListener(this);
		ll_torecegoods.setOnClickListener(this);
		ll_toevaluation.setOnClickListener(this);
	}

	@Override
	protected void dataInit() {
		String url = SYS_URL + "account/buyerCenter.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		// The response returns to handler with HANDLEID_ACCOUNT_INIT, which routes it to the buyer
		// branch.
		putAsynTask(0, "正在加载...", paramMap, url, HANDLEID_ACCOUNT_INIT, handler);
	}
	/**
	 * 加载卖家信息
	 */
	private void loadSeller(){
		String url = SYS_URL + "account/sellerCenter.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		// Same request as dataInit but to the seller endpoint, routed to the
		// HANDLEID_ACCOUNT_SELLER_INIT branch.
		putAsynTask(0, "正在加载...", paramMap, url, HANDLEID_ACCOUNT_SELLER_INIT, handler);
	}
	@Override
	protected void setListener() {
		btnBuyer.setOnClickListener(this);
		btnSeller.setOnClickListener(this);
		btnOppr.setOnClickListener(this);
		rlBill.setOnClickListener(this);
		rlBuy.setOnClickListener(this);
		rlAddr.setOnClickListener(this);
		tvInfo.setOnClickListener(this);
	}

	@Override
	protected void getHandle() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the tasks queued through putAsynTask when the fragment goes away.
		clearAsynTask();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_oppr:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ServiceSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_buy_account://买家中心
			// Requests buyer data only until one successful load, then redraws from the cached
			// buyer.
			if (!ISLOADBUYER) {
				dataInit();
			}else{
				showBuyerAccount(buyer);
			}
			isBuyerCenter = true;
			btnBuyer.setSelected(true);
			btnSeller.setSelected(false);
			btnBuyer.setTextColor(getActivity().getResources().getColor(R.color.white));
			btnSeller.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
			break;
		case R.id.btn_sell_account://卖家中心
			// The seller tab needs a loaded buyer with the seller role. Otherwise it shows a toast
			// and returns before the tab state or isBuyerCenter change.
			if(buyer == null || !buyer.isSeller()){
				showToast("您没有卖家身份，不能查看卖家中心！");
				return;
			}
			
			if (ISLOADSELLER) {
				showSellerAccount(seller);
			}else{
				loadSeller();
			}
			isBuyerCenter = false;
			btnBuyer.setSelected(false);
			btnSeller.setSelected(true);
			btnBuyer.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
			btnSeller.setTextColor(getActivity().getResources().getColor(R.color.white));
			break;
		// Type codes follow the counter labels from the show methods: 01 to pay, 02 to ship, 03 to
		// receive, 07 to evaluate, 04 done, and 00 (bills) for all.
		case R.id.ll_topay://待付款
			Intent in1 = new Intent();
			in1.putExtra("type", "01");
			// isSeller is always the inverse of isBuyerCenter.
			in1.putExtra("isSeller", isBuyerCenter ? false : true);
			in1.setClass(getActivity(), OrdersActivity.class);
			startActivity(in1);
			break;
		case R.id.ll_tosendgoods://待发货
			Intent in2 = new Intent();
			//买家方为待收货，卖家方为待发货
			in2.putExtra("type", isBuyerCenter ? "03" : "02");
			in2.putExtra("isSeller", isBuyerCenter ? false : true);
			in2.setClass(getActivity(), OrdersActivity.class);
			startActivity(in2);
			break;
		case R.id.ll_torecegoods://待收货
			Intent in3 = new Intent();
			// Buyer mode labels this cell "to evaluate" (07), while seller mode labels it "to
			// receive" (03).
			in3.putExtra("type", isBuyerCenter ? "07" : "03");
			in3.putExtra("isSeller", isBuyerCenter ? false : true);
			in3.setClass(getActivity(), OrdersActivity.class);
			startActivity(in3);
			break;
		case R.id.ll_toevaluation://待评价
			Intent in4 = new Intent();
			// Buyer mode labels this cell "done" (04), while seller mode labels it "to evaluate"
			// (07).
			in4.putExtra("type", isBuyerCenter ? "04" : "07");
			in4.putExtra("isSeller", isBuyerCenter ? false : true);
			in4.setClass(getActivity(), OrdersActivity.class);
			startActivity(in4);
			break;
		case R.id.tv_bills://账单
			Intent in5 = new Intent();
			in5.putExtra("type", "00");
			in5.putExtra("isSeller", isBuyerCenter ? false : true);
			in5.setClass(getActivity(), OrdersActivity.class);
			startActivity(in5);
			break;
		case R.id.rl_buy_detail://求购详情
			Intent in6 = new Intent();
			// Buyer mode opens the user's own purchase requests, while seller mode opens the
			// requests the seller has taken.
			if(isBuyerCenter){//买家求购
				in6.setClass(getActivity(), MyIssueToBuyActivity.class);
			}else{//抢求购
				in6.setClass(getActivity(), QGOrderListActivity.class);
			}
			startActivity(in6);
			break;
		case R.id.rl_addr://收货地址
			Intent in7 = new Intent();
			in7.setClass(getActivity(), ReciveAddressActivity.class);
			// The true value tells the address screen it was opened from the account centre to
			// manage addresses.
			in7.putExtra("isSetAddr", true);//从个人中心到设置传入true
			startActivity(in7);
			break;
		case R.id.tv_inform://消息通知
			Intent in8 = new Intent();
			in8.setClass(getActivity(), NotifyActivity.class);
			startActivity(in8);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 买家中心显示
	 * @param buyer
	 */
	private void showBuyerAccount(Buyer buyer) {
		tvToPayTitle.setText("待付款");
		tvToSendGoodsTitle.setText("待收货");
		tvToReceGoodsTitle.setText("待评价");
		tvToEvaluationTitle.setText("已完成");
		// instanceof is false for null, so with no buyer only the titles change and the counts
		// keep their old text.
		if (buyer instanceof Buyer) {
			tvToPay.setText(buyer.getToPayNum());
			// The buyer's second to fourth cells show received, to-evaluate and done counts,
			// matching the titles set above.
			tvToSendGoods.setText(buyer.getToReceNum());
			tvToReceGoods.setText(buyer.getToEvalNum());
			tvToEvaluation.setText(buyer.getDoneNum());
		}
		tvBuyTitle.setText("我的求购");
		tvBuyDes.setText("点击查看我发布的求购");
		
		// The address row is restored here because showSellerAccount hides it.
		rlAddrView.setVisibility(View.VISIBLE);
		rlAddr.setVisibility(View.VISIBLE);
	}
	/**
	 * 卖家中心显示
	 * @param seller
	 */
	private void showSellerAccount(Seller seller) {
		tvToPayTitle.setText("待付款");
		tvToSendGoodsTitle.setText("待发货");
		tvToReceGoodsTitle.setText("待收货");
		tvToEvaluationTitle.setText("待评价");
		// Until seller data is marked loaded, only the titles switch, and the counts, request
		// section and address row keep buyer content.
		if (ISLOADSELLER) {
			if (seller instanceof Seller) {
				tvToPay.setText(seller.getToPayNum());
				tvToSendGoods.setText(seller.getToSGoodsNum());
				tvToReceGoods.setText(seller.getToReceNum());
				tvToEvaluation.setText(seller.getToEvalNum());
			}
			tvBuyTitle.setText("已抢求购");
			tvBuyDes.setText("点击查看求购信息");
			
			// Receiving addresses apply only to the buyer, so the divider and the row are hidden
			// in seller mode.
			rlAddrView.setVisibility(View.GONE);
			rlAddr.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After a logout the flag is consumed once. The fragment tagged HOME_FRAGMENT3 is removed
		// and the index fragment is shown, reused if tagged HOME_FRAGMENT1 or else created with
		// that tag. The change is added to the back stack, position 1 is broadcast for the bottom
		// menu, and the transaction is committed.
		if(mApplication.ISEXITLOGIN){
			mApplication.ISEXITLOGIN = false;
			FragmentManager fManager = getActivity().getSupportFragmentManager();
			FragmentTransaction mTransaction = fManager.beginTransaction();
			
			Fragment homeFragment3 = fManager.findFragmentByTag("HOME_FRAGMENT3");
			if(homeFragment3 != null){
				mTransaction.remove(homeFragment3);
			}
			Fragment homeFragment1 = fManager.findFragmentByTag("HOME_FRAGMENT1");
			if(homeFragment1 != null){
				mTransaction.replace(R.id.frame_content, homeFragment1);
			}else{
				Fragment newHomeFragment = new IndexFragment();
				mTransaction.replace(R.id.frame_content, newHomeFragment, "HOME_FRAGMENT1");
			}
			mTransaction.addToBackStack("HOME_FRAGMENT1");
			//发送广播修改底部菜单状态
			Intent intent = new Intent("MainFragmentBroadCast");
			intent.putExtra("position", 1);
			getActivity().sendBroadcast(intent);
			mTransaction.commit();
		}
		//重置刷新标记
		if (mApplication.ISREFRESH) {
			mApplication.ISREFRESH = false;
		}
		// Each resume reloads data for the current mode and redraws the tab buttons. Buyer mode
		// clears ISLOADSELLER so the next seller-tab click requests fresh data. Seller mode sets
		// it to true right after queuing the request.
		if (isBuyerCenter) {
			dataInit();
			btnBuyer.setSelected(true);
			btnSeller.setSelected(false);
			btnBuyer.setTextColor(getActivity().getResources().getColor(R.color.white));
			btnSeller.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
			ISLOADSELLER = false;
		}else{
			loadSeller();
			btnBuyer.setSelected(false);
			btnSeller.setSelected(true);
			btnBuyer.setTextColor(getActivity().getResources().getColor(R.color.txt_black));
			btnSeller.setTextColor(getActivity().getResources().getColor(R.color.white));
			ISLOADSELLER = true;
		}
	}
}
