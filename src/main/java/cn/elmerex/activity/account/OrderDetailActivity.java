/*
 * Shows one order's details, read only, from string extras in the launching intent: order number
 * and time, consignee, product, payment, shipping and total. Nothing is fetched over the network
 * apart from the product image. If the intent has no extras it shows a toast and closes. The back
 * button calls AppManage.finishAllActivity and destroy before the base class's goBack.
 */
package cn.elmerex.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.utils.MyBitMapUtils;

public class OrderDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		// Only viewInit does any work here; the other lifecycle hooks are empty.
		dataInit();
		viewInit();
		setListener();
		getHandle();
	}

	@Override
	protected void viewInit() {
		Bundle bundle = getIntent().getExtras();
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.lay_orderdetail_look);
		Button btnBack =(Button)rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		TextView tvTitle=(TextView)rlTop.findViewById(R.id.tv_top);
		tvTitle.setText("订单详情");
		// With no extras there is nothing to show, so the screen closes.
		if (bundle != null) {
			/*
			 * 订单信息
			 */
			String dingDanhao = bundle.getString("orderCode");//订单号
			String orderTime = bundle.getString("orderTime");//下单时间
		    /*
		     * 收货人信息
		     */
			String addrName = bundle.getString("addrName");//姓名
			String addrPhone = bundle.getString("addrPhone");//电话
			String addrArea = bundle.getString("addrArea");//区域 
			String addrDetail = bundle.getString("addrDetail");//详细地址
			/*
			 * 产品信息
			 */
			String userName = bundle.getString("userName");
			String price = bundle.getString("price");
			String num = bundle.getString("num");
			String logoUrl = bundle.getString("logoUrl");//图片地址
			String productName = bundle.getString("productName");
			/*
			 * 购买信息
			 */
			String pay = bundle.getString("pay");
			String mail = bundle.getString("mail");
			/*
			 * 合计
			 */
			String totalPrice = bundle.getString("totalPrice");
			
			TextView tvBillNo = (TextView) findViewById(R.id.tv_orderdetaildingdanhao);
			tvBillNo.setText(dingDanhao);

			TextView tvTime = (TextView) findViewById(R.id.tv_orderdetailshijian);
			tvTime.setText(orderTime);

			TextView tvBuyer = (TextView) findViewById(R.id.tv_confirmqiangdan_buyer);
			tvBuyer.setText(userName);

			TextView tvPrice = (TextView) findViewById(R.id.tv_confirmqiangdan_price);
			tvPrice.setText("￥" + price);

			TextView tvNum = (TextView) findViewById(R.id.tv_confirmqiangdan_count);
			tvNum.setText(num);

			ImageView ivLogo = (ImageView) findViewById(R.id.iv_confirmqiangdan_phone);
			MyBitMapUtils bUtils = new MyBitMapUtils();
			// The product image is loaded from the logoUrl extra.
			bUtils.loadImage(this, ivLogo, logoUrl);

			TextView tvProduct = (TextView) findViewById(R.id.tv_confirmqiangdan_phonename);
			tvProduct.setText(productName);

			TextView tvContent = (TextView) findViewById(R.id.tv_confirmqiangdan_phoneprice);
			// The unit price is not multiplied here: price "25" with num "2" shows "￥25 X2". The
			// total comes only from the totalPrice extra.
			tvContent.setText("￥" + price + " X" + num);
             
			TextView tv_addrName = (TextView)findViewById(R.id.tv_addr_name);
			tv_addrName.setText(addrName);
			
			TextView tv_addrPhone = (TextView)findViewById(R.id.tv_addr_phone);
			tv_addrPhone.setText(addrPhone);
		
			TextView tv_addr = (TextView)findViewById(R.id.tv_itbdetail_maijiashouhuoaddr);
			// Area and detailed address are joined with no separator.
			tv_addr.setText(addrArea + addrDetail);
			
			TextView tvZhiFu = (TextView) findViewById(R.id.tv_itbdetail_maijiazhifufangshi);
			// Only "1" sets the online payment text; any other value keeps the layout's default
			// text.
			if (pay.equals("1")) {
				tvZhiFu.setText("在线支付");
			}
			TextView tvMail = (TextView) findViewById(R.id.tv_itbdetail_maijiayunfei);
			// "1" means the buyer pays shipping on delivery; any other value shows free shipping
			// from the seller.
			if (mail.equals("1")) {
				tvMail.setText("买家到付");
			}
			else{
				tvMail.setText("卖家包邮");
			}
			
			TextView  tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
			tvTotalPrice.setText("￥" + totalPrice);
			
		} else {
			showToast("查看失败");
			finish();
		}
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
	
	@Override
	public void goBack(View view) {
		// The AppManage calls run before the base class's goBack.
		AppManage aManage = AppManage.getInstance();
		aManage.finishAllActivity();
		aManage.destroy();
		super.goBack(view);
	}
}
