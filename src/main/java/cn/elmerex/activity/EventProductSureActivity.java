/*
 * Lets a user confirm and place an order for one activity product whose details arrive as string
 * extras in the launching Intent. Start-up reads those extras, parses the seller's freight rule
 * for a first shipping label, and then requests the default address. A successful address reply
 * triggers a request for the seller's shipping rules for that consignee, and that reply re-parses
 * the rule and recalculates the totals. Changes from the plus and minus buttons or the number
 * dialog all end in doPrice, which reads the shipping fields that rule parsing left behind.
 * Submitting needs a non-empty addrId; on success it hands the order code and pay deadline to the
 * success screen and closes this one.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.elmerex.activity.account.ReciveNewAddrActivity;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Address;
import cn.elmerex.entity.MailRule;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.CartNumDialog;
import cn.elmerex.view.GetLevelIcon;

import com.alibaba.fastjson.JSON;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler field below, which as an inner class keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class EventProductSureActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message ids: each request passes one to putAsynTask along with handler, and the case with
	 * the same id below parses the reply.
	 */
	private final int HANDLEID_GET_ADDRESS_DETAIL = 3;
	private final int HANDLEID_POST_SUBMIT = 1;
	private final int HANDLEID_GETMAILRULE_BYADDID = 6;

	private Button btnSure;
	private Address address = null;
	private MyApplication mApplication;
	private TextView tvTotalPrice, tvTotalPriceBottom, tvNum, tvMail;
	private TextView tvName, tvPhone, tvArea, tvAddr, tvAddrDefault;
	private EditText etNum;
	private Button btnMinus, btnPlus;
	private String productId, shopProductId, id, actyType, supplyAreaId;
	/**
	 * Empty until an address is known; doCheck blocks submission while it stays empty, and
	 * doSubmit sends it as consigneeId.
	 */
	private String addrId = "";
	/**
	 * Shipping rule strings from the extras; doUpdateMailRule uses freight when the rule's
	 * isFeeRuleOut is "0" and freightOut otherwise.
	 */
	private String freight, freightOut;
	/**
	 * Two-decimal money format, so 3610 is shown as "3610.00".
	 */
	DecimalFormat f = new DecimalFormat("#0.00");
	private String supplyId;
	/**
	 * Quantity at which shipping is waived; 0 means there is no such threshold, so doPrice always
	 * adds mailPrice.
	 */
	private int mailNum = 0;
	/**
	 * mailProPrice is the lowest unit price that still earns the waiver, mailPrice the per-order
	 * fee, price the unit price from the extras, and totalTopPrice the last goods-plus-fee total.
	 */
	private double mailProPrice, mailPrice, price, totalTopPrice = 0;
	/**
	 * Current quantity; the plus button and the dialog cap it at limitNum, and the minus button
	 * stops at 1.
	 */
	private long num = 1;
	/**
	 * Purchase cap from the extras, which viewInit also uses as the starting quantity.
	 */
	private int limitNum;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case HANDLEID_POST_SUBMIT:
					if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
						Map<String, Object> resultMap = JsonService.getContentJson(msg.obj
								.toString());
						// On success the data object must carry deadlinePayTime and orderCode;
						// they go to the success screen with actyType, and finish removes this
						// screen from the back stack.
						if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
							try {
								JSONObject json = new JSONObject(resultMap.get("data")
										.toString());
								String creatTime = json.getString("deadlinePayTime");
								String orderCode = json.getString("orderCode");
								Intent intent = new Intent();
								intent.putExtra("creatTime", creatTime);
								intent.putExtra("orderCode", orderCode);
								intent.putExtra("actyType", actyType);
								intent.setClass(EventProductSureActivity.this,
										EventProductSureSuccessActivity.class);
								startActivity(intent);
								finish();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Failure code: MessageCode builds the text from the reply, with the
							// generic submit-failure text passed as the fallback.
							showToast(MessageCode.getMessageCodeValue(
									EventProductSureActivity.this, resultMap, "提交失败"));
						}
					} else {
						showToast("提交失败");
					}
					break;
				case HANDLEID_GET_ADDRESS_DETAIL:
					if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
						Map<String, Object> resultMap = JsonService.getContentJson(msg.obj
								.toString());
						if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
							address = JSON.parseObject(resultMap.get("data")
									.toString(), Address.class);
							// instanceof is false when parsing yields null, so that case also
							// sends the user to add an address.
							if (address instanceof Address) {
								// An Address without an id counts as no default: addrId is
								// cleared, the prompt is shown and no shipping rule is fetched.
								if (StringUtils.isNullOrEmpty(address.getAddrId())) {
									addrId = "";
									tvAddrDefault.setText("请设置默认收货地址");
								} else {
									setAddressDefault(address);
									addrId = address.getAddrId();
									// Shipping rules depend on both supplier and consignee, so
									// they are requested only once an address id is known.
									doGetMailRule(supplyId, addrId);
								}
							} else {
								showToast("请先设置默认收货地址，再发布求购信息！");
								Intent intent = new Intent();
								intent.setClass(EventProductSureActivity.this,
										ReciveNewAddrActivity.class);
								startActivity(intent);
								tvAddrDefault.setText("请设置默认收货地址");
							}
						} else {
							// Any non-zero code also opens the new-address screen.
							Intent intent = new Intent();
							intent.setClass(EventProductSureActivity.this,
									ReciveNewAddrActivity.class);
							startActivity(intent);
							tvAddrDefault.setText("请设置默认收货地址");
						}
					} else {
						tvAddrDefault.setText("请设置默认收货地址");
					}
					break;

				case HANDLEID_GETMAILRULE_BYADDID:
					if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
						Map<String, Object> listResultMap = JsonService
								.getListContentJson(msg.obj.toString());
						if (Integer.parseInt(listResultMap.get("code").toString()) == 0) {
							// Only the first rule is applied; an empty list leaves the shipping
							// fields as they were and just shows the no-freight label.
							if (!StringUtils.isNullOrEmpty(listResultMap.get("list")
									.toString())) {
								List<MailRule> mailList = JSON.parseArray(listResultMap.get(
										"list").toString(), MailRule.class);
								if (mailList.size() != 0) {
									doUpdateMailRule(mailList.get(0));
								} else {
									tvMail.setText("暂无运费");
								}
							}

						} else {
							showToast(MessageCode.getMessageCodeValue(
									EventProductSureActivity.this, listResultMap, "获取卖家运费规则失败"));
							tvMail.setText("暂无运费");
						}
						// Runs after both success and failure codes so the totals reflect whatever
						// shipping fields are now set; the rule-applying path has already priced
						// once inside doUpdateMailRule.
						doPrice();
					}

					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_product_sure);
		this.mApplication = (MyApplication) getApplication();

		viewInit();
		// viewInit finishes when the Intent has no extras, leaving view fields null; returning
		// here keeps dataInit and setListener from using them.
		if (isFinishing()) {
			return;
		}
		dataInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.lay_confirmqiandan);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		((TextView) rlTop.findViewById(R.id.tv_top)).setText("确认订单");
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			showToast("确认订单失败");
			finish();
			return;
		}
		btnMinus = (Button) findViewById(R.id.btn_minus);
		btnPlus = (Button) findViewById(R.id.btn_plus);
		etNum = (EditText) findViewById(R.id.et_num);
		TextView tvShopName = (TextView) findViewById(R.id.tv_provider);
		tvShopName.setText(bundle.getString("shopName"));
		LinearLayout llLevel = (LinearLayout) findViewById(R.id.ll_level_icon);
		String sellerLever = bundle.getString("sellerLever");
		GetLevelIcon.getLevelIcon(this, llLevel, sellerLever, false);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);

		// Price and limit extras are numeric strings; the limit becomes both the cap and the
		// initial quantity.
		price = Double.parseDouble(bundle.getString("spePrice"));
		tvNum = (TextView) findViewById(R.id.tv_total_num);
		limitNum = Integer.parseInt(bundle.getString("limitNum"));
		num = limitNum;
		etNum.setText(num + "");
		shopProductId = bundle.getString("shopProductId");
		id = bundle.getString("id");
		actyType = bundle.getString("actyType");

		TextView tvSonNum = (TextView) findViewById(R.id.tv_item_num);
		tvSonNum.setText(" x" + num);

		// actyType "12" fixes the quantity: the editing controls are hidden and only the read-only
		// " x" count is shown.
		if (actyType.equals("12")) {
			btnMinus.setVisibility(View.GONE);
			btnPlus.setVisibility(View.GONE);
			etNum.setVisibility(View.GONE);

		} else {
			tvSonNum.setVisibility(View.GONE);
			btnMinus.setOnClickListener(this);
			btnPlus.setOnClickListener(this);
			etNum.setOnClickListener(this);
		}
		productId = bundle.getString("productId");
		supplyAreaId = bundle.getString("supplyAreaId");
		tvNum.setText(num + "");

		tvMail = (TextView) findViewById(R.id.tv_mail_type);

		supplyId = bundle.getString("supplyId");
		freight = bundle.getString("freight");
		freightOut = bundle.getString("freightOut");
		// First pass over freight before any consignee is known, with the same codes as
		// doUpdateMailRule except that the "3" form reads no minimum unit price, so mailProPrice
		// stays 0; any parse error shows the no-freight label.
		try {
			if (StringUtils.isNullOrEmpty(freight)) {
				tvMail.setText("暂无运费");
			} else if (freight.equals("1")) {
				tvMail.setText("买家到付");
			} else if (freight.equals("2")) {
				tvMail.setText("卖家包邮");
			} else if (freight.equals("5")) {
				tvMail.setText("免运费");
			} else if (freight.substring(0, 1).equals("4")) {
				// For example "4,12" gives mailPrice 12, shown as ￥12.00元.
				mailPrice = Double.parseDouble(freight.split(",")[1]);
				mailNum = 0;
				tvMail.setText("￥" + f.format(mailPrice) + "元");
			} else if (freight.substring(0, 1).equals("3")) {
				String[] mails = freight.split(",");
				// For example "3,5,10" gives mailNum 5 and mailPrice 10.
				mailPrice = Double.parseDouble(mails[2]);
				mailNum = Integer.parseInt(mails[1]);
				tvMail.setText("￥" + f.format(mailPrice) + "元，" + mailNum + "件包邮");
			}
		} catch (Exception e) {
			tvMail.setText("暂无运费");
		}

		TextView tvProduct = (TextView) findViewById(R.id.tv_confirmqiangdan_phonename);
		tvProduct.setText(bundle.getString("productName"));

		TextView tvSonPrice = (TextView) findViewById(R.id.tv_confirmqiangdan_phoneprice);
		tvSonPrice.setText("￥" + price);

		ImageView ivLogo = (ImageView) findViewById(R.id.iv_confirmqiangdan_phone);

		MyBitMapUtils bUtils = new MyBitMapUtils();
		bUtils.loadImage(this, ivLogo, bundle.getString("logoUrl"));

		tvName = (TextView) findViewById(R.id.tv_issuesaleraddr);
		tvPhone = (TextView) findViewById(R.id.tv_issuesalerphone);
		tvArea = (TextView) findViewById(R.id.tv_arer);
		tvAddr = (TextView) findViewById(R.id.tv_issuesalerdetailaddr);
		tvAddrDefault = (TextView) findViewById(R.id.tv_issuesalername);
		tvTotalPriceBottom = (TextView) findViewById(R.id.tv_confirmqiangdan_zongjine);
		btnSure = (Button) findViewById(R.id.btn_confirmqiangdan);
		btnSure.setOnClickListener(this);
		RelativeLayout rela_address = (RelativeLayout) findViewById(R.id.rela_issuezonesaleraddr);
		rela_address.setOnClickListener(this);

		// Provisional bottom total before doPrice runs: with the quantity at a non-zero waiver
		// count totalTopPrice is shown as is, otherwise the parsed fee is added to it while it is
		// still 0, so only the fee appears.
		if (num >= mailNum && mailNum != 0) {
			tvTotalPriceBottom.setText("￥" + totalTopPrice);
		} else {
			totalTopPrice += mailPrice;
			tvTotalPriceBottom.setText("￥" + f.format(totalTopPrice));
		}
	}

	@Override
	protected void dataInit() {
		// Only the address is requested here; the shipping rule request is chained from its reply.
		doGetDefaultAddr();
	}

	@Override
	protected void setListener() {
		// Quantity editing goes through a dialog opened on touch-down; returning false leaves the
		// touch unconsumed so the EditText still handles it.
		etNum.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final CartNumDialog cDialog = new CartNumDialog(
							EventProductSureActivity.this);
					cDialog.setTitle("修改购买数量");
					cDialog.setEditTextText(num + "");
					cDialog.setButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cDialog.dismiss();
								}
							}, "确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Text equal to "0" keeps the dialog open with a hint; other
									// text closes it, is parsed as the new quantity, is capped at
									// limitNum with a notice, and reprices.
									if (cDialog.getEditTextText().equals("0")) {
										Toast.makeText(
												EventProductSureActivity.this,
												"输入的数量只能是大于0的整数", Toast.LENGTH_SHORT).show();
									} else {
										cDialog.dismiss();
										num = Long.parseLong(cDialog
												.getEditTextText());
										if (num > limitNum) {
											num = limitNum;
											showToast("你最多可以购买" + limitNum + "件");
											num = limitNum;
											tvNum.setText(num + "");
											etNum.setText(num + "");
										}
										etNum.setText(num + "");
										tvNum.setText(num + "");
										doPrice();
									}

								}
							});
					cDialog.show();
				}
				return false;
			}
		});
	}

	@Override
	protected void getHandle() {
	}

	private void doGetDefaultAddr() {
		// The reply is parsed in handler under HANDLEID_GET_ADDRESS_DETAIL.
		String url = SYS_URL + "account/getDefaultAddress.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, " ", params, url, HANDLEID_GET_ADDRESS_DETAIL, handler);
	}

	private void doGetMailRule(String supplyId, String addId) {
		// Called again whenever the consignee changes; the reply lists the seller's rules, and the
		// first one picks between freight and freightOut.
		String url = SYS_URL + "cart/changeAddr.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("consigneeId", addId);
		params.put("suplyId", supplyId);
		putAsynTask(0, " ", params, url, HANDLEID_GETMAILRULE_BYADDID, handler);
	}

	private void doSubmit() {
		// Only reached after doCheck, so addrId is non-empty here; num is sent as productNum.
		String url = SYS_URL + "activity/creatOrder.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("sessionid", mApplication.getSessionid());
		params.put("consigneeId", addrId);
		params.put("actyType", actyType);
		params.put("productId", productId);
		params.put("productNum", num);
		params.put("supplyAreaId", supplyAreaId);
		params.put("shopProductId", shopProductId);
		putAsynTask(1, " ", params, url, HANDLEID_POST_SUBMIT, handler);

	}

	/**
	 * Only the address is validated here.
	 */
	private boolean doCheck() {
		boolean flag = true;
		if (StringUtils.isNullOrEmpty(addrId)) {
			showToast("请设置收货地址！");
			flag = false;
		}
		return flag;
	}

	/**
	 * Goods amount is num times price; the fee is waived only when a count threshold exists, num
	 * reaches it and price is at least mailProPrice. With rule "3,5,10,800" and price 900, num 5
	 * shows 4500.00 and num 4 shows 3600 + 10 = 3610.00.
	 */
	private void doPrice() {
		double newPrice = num * price;
		tvTotalPrice.setText(f.format(newPrice));
		if (num >= mailNum && mailNum != 0 && price >= mailProPrice) {
			tvTotalPriceBottom.setText("￥" + f.format(newPrice));
		} else {
			totalTopPrice = newPrice + mailPrice;
			tvTotalPriceBottom.setText("￥" + f.format(totalTopPrice));
		}
	}

	private void setAddressDefault(Address address) {
		tvName.setText(address.getName());
		tvPhone.setText(address.getPhone());
		// Province, city and district names are joined with no separator.
		tvArea.setText(address.getProvinceName() + address.getCityName()
				+ address.getDistrictName());
		tvAddr.setText(address.getAddress());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 104 is the request code used when the address row opens SelectAddress; the returned
		// extras carry the id and ready-made display strings, with "detail" shown in the area
		// field.
		if (requestCode == 104 && data != null) {
			Bundle bundle = data.getExtras();
			tvAddrDefault.setText("");
			String oldAddrIdString = addrId;
			addrId = bundle.getString("addrId");
			tvName.setText(bundle.getString("name"));
			tvPhone.setText(bundle.getString("phone"));
			tvArea.setText(bundle.getString("detail"));
			tvAddr.setText(bundle.getString("address"));

			// Shipping rules are refetched only when the chosen address id differs from the
			// previous one.
			if (!oldAddrIdString.equals(addrId)) {
				doGetMailRule(supplyId, addrId);
			}
		}
	}

	/**
	 * Rule strings are "1", "2" or "5", or comma lists: "4,fee" or "3,count,fee,minUnitPrice". For
	 * example, "3,5,10,800" gives mailNum 5, mailPrice 10 and mailProPrice 800. The "4" form sets
	 * mailPrice only; every other rule charges nothing extra in doPrice.
	 */
	private void doUpdateMailRule(MailRule mailRule) {
		if (mailRule != null) {
			String rules;
			if (mailRule.getIsFeeRuleOut().equals("0")) {
				rules = freight;
			} else {
				rules = freightOut;
			}

			// All three shipping fields are reset before parsing, so switching from a "3" rule to
			// a "4" rule keeps no stale threshold.
			mailNum = 0;
			mailProPrice = 0;
			mailPrice = 0;
			try {
				if (StringUtils.isNullOrEmpty(rules)) {
					tvMail.setText("暂无运费");
				} else if (rules.equals("1")) {
					tvMail.setText("买家到付");
				} else if (rules.equals("2")) {
					tvMail.setText("卖家包邮");
				} else if (rules.equals("5")) {
					tvMail.setText("免运费");
				} else if (rules.substring(0, 1).equals("4")) {
					// For example "4,12" shows 12 per order and sets mailPrice 12; mailNum stays
					// 0, so doPrice never waives it.
					String[] mails = rules.split(",");
					tvMail.setText("每单收取" + mails[1] + "元");
					mailPrice = Double.parseDouble(mails[1]);
				} else if (rules.substring(0, 1).equals("3")) {
					String[] mails = rules.split(",");
					tvMail.setText(mails[3] + "元以上机型满" + mails[1] + "台包邮，否则每单收取运费"
							+ mails[2] + "元");
					mailNum = Integer.parseInt(mails[1]);
					mailProPrice = Double.parseDouble(mails[3]);
					mailPrice = Double.parseDouble(mails[2]);
				}
			} catch (Exception e) {
				tvMail.setText("暂无运费");
			}
		} else {
			// A null rule clears every shipping field, so doPrice shows the goods amount alone.
			mailNum = 0;
			mailProPrice = 0;
			mailPrice = 0;
			tvMail.setText("暂无运费");
		}
		// Runs on both branches so the totals match the rule just applied.
		doPrice();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.rela_issuezonesaleraddr:
				intent = new Intent();
				intent.setClass(this, SelectAddress.class);
				startActivityForResult(intent, 104);
				break;
			case R.id.btn_confirmqiangdan:
				if (doCheck()) {
					doSubmit();
				}

				break;
			case R.id.btn_minus:
				// The minus button stops at 1.
				if (num > 1) {
					num--;
					tvNum.setText(num + "");
					etNum.setText(num + "");
					doPrice();
				}
				break;
			case R.id.btn_plus:
				// Plus overshoots by one and then snaps back to limitNum with a notice before
				// repricing.
				num++;
				if (num > limitNum) {
					showToast("你最多可以购买" + limitNum + "件");
					num = limitNum;
					tvNum.setText(num + "");
					etNum.setText(num + "");
				}
				etNum.setText(num + "");
				tvNum.setText(num + "");
				doPrice();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
