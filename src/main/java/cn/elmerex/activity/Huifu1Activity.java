/*
 * Shows a buyer's review of an order and lets the seller post a rating and reply to it. At
 * creation, dataInit reads the order id and requests the review, and the handler fills the name,
 * date, text, credit-level icons and rating background from the response. The three rating icons
 * write the shared isGoodEva field. The reply button sends that value with the trimmed reply text.
 * Both requests return through the same handler, told apart by HANLDERID_DO_COMMIT and
 * HANLDERID_GET_HUIFU, and a successful reply sets the application's ISREFRESH flag before closing
 * the screen.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.GetLevelIcon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: Huifu1Activity
 * @Description: 评价回复
 * 
 */
@SuppressLint("HandlerLeak")
public class Huifu1Activity extends BaseActivity {
	private Button btn_huifu;
	private EditText et_huifu;
	private ImageView iv_haoping, iv_yiban, iv_chaping;
	private LinearLayout llLevelIcon;
	private TextView tvName,tvDate,tvContent;
	private ImageView ivContent;
	private MyApplication mApplication;
	// 1好评 2中评 3差评
	private int isGoodEva = 1;

	// 1 回复 2 获取回复内容
	private static final int HANLDERID_DO_COMMIT = 1, HANLDERID_GET_HUIFU = 2;
	/**
	 * Taken from the intent extras in dataInit and sent with both requests, so the posted reply
	 * belongs to the same order whose review is displayed.
	 */
	private String orderId;
	/**
	 * Each rating icon sets isGoodEva and clears the other two highlights. Its own highlight is
	 * flipped, not forced on, so tapping the already selected good icon leaves all three
	 * unhighlighted while isGoodEva is still 1.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_huifuhaoping: {
				isGoodEva = 1;
				if (iv_haoping.isSelected()) {
					iv_haoping.setSelected(false);
				} else {
					iv_haoping.setSelected(true);
				}
				iv_chaping.setSelected(false);
				iv_yiban.setSelected(false);
			}
				break;
			case R.id.iv_huifuyiban: {
				isGoodEva = 2;
				if (iv_yiban.isSelected()) {
					iv_yiban.setSelected(false);
				} else {
					iv_yiban.setSelected(true);
				}
				iv_haoping.setSelected(false);
				iv_chaping.setSelected(false);

			}
				break;
			case R.id.iv_huifuchaping: {
				isGoodEva = 3;
				if (iv_chaping.isSelected()) {
					iv_chaping.setSelected(false);
				} else {
					iv_chaping.setSelected(true);
				}
				iv_haoping.setSelected(false);
				iv_yiban.setSelected(false);

			}
				break;
			case R.id.btn_huifupingjia: {
				doSendHuiFu();
			}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Runs on the main thread that created it. msg.obj must be non-null because toString() is
	 * called on it before the emptiness check.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANLDERID_DO_COMMIT:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					// A "code" of 0 is the only success value; any other code shows the
					// server-derived message with the given default text.
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						showToast("回复成功");
						// Set before finish() so the screen returning to the front can see that
						// the reply list changed.
						mApplication.ISREFRESH=true;
						finish();
					} else {
						showToast(MessageCode
								.getMessageCodeValue(
										Huifu1Activity.this, resultMap,
										"回复失败"));
					}
				} else {
					showToast("回复失败");
				}
				break;
			case HANLDERID_GET_HUIFU:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
						try {
							// If any of the keys read below is absent, the JSONException skips the
							// remaining fields, and views already set keep their new text.
							JSONObject json=new JSONObject(resultMap.get("data").toString());
							GetLevelIcon.getLevelIcon(Huifu1Activity.this,
									llLevelIcon, json.getString("creditLevel"),false);
							tvName.setText(json.getString("userName"));
							tvDate.setText(json.getString("assessTime"));
							tvContent.setText(json.getString("content"));
							String comm=json.getString("assessLevel");
							// assessLevel "1" selects the good background and "2" the medium one;
							// any other value, including unexpected ones, falls to the bad
							// background.
							if (comm.equals("1")) {
								ivContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_haoping));
							}else if (comm.equals("2")) {
								ivContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_zhongping));
							}else {
								ivContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_chaping));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast(MessageCode
								.getMessageCodeValue(
										Huifu1Activity.this, resultMap,
										"获取回复内容失败"));
						// The screen closes when the review cannot be loaded, since there would be
						// nothing to reply to.
						finish();
					}
				} else {
					showToast("获取回复内容失败");
					finish();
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
		setContentView(R.layout.activity_huifu1);
		mApplication = (MyApplication) getApplication();
		// dataInit starts the fetch before viewInit binds the views; the response is applied by
		// the handler, which reads tvName and the other views only when its message is processed.
		getHandle();
		dataInit();
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout lay_top = (RelativeLayout) findViewById(R.id.lay_tophuifu);
		TextView tv_top = (TextView) lay_top.findViewById(R.id.tv_top);
		tv_top.setVisibility(View.VISIBLE);
		tv_top.setText("回复");
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		// 初始化控件
		btn_huifu = (Button) findViewById(R.id.btn_huifupingjia);
		et_huifu = (EditText) findViewById(R.id.et_comment1);
		iv_haoping = (ImageView) findViewById(R.id.iv_huifuhaoping);
		iv_yiban = (ImageView) findViewById(R.id.iv_huifuyiban);
		iv_chaping = (ImageView) findViewById(R.id.iv_huifuchaping);
		llLevelIcon=(LinearLayout) findViewById(R.id.ll_level_icon);
		tvName=(TextView) findViewById(R.id.tv_name);
		tvDate=(TextView) findViewById(R.id.tV_huiftime);
		tvContent=(TextView) findViewById(R.id.tv_huifcontent);
		ivContent=(ImageView) findViewById(R.id.iv_content);
		// 首张图为默认图
		iv_haoping.setSelected(true);
		iv_yiban.setSelected(false);
		iv_chaping.setSelected(false);
	}

	@Override
	protected void dataInit() {
		// getExtras() is dereferenced directly, so the intent must carry extras; a missing or
		// empty orderId shows a toast and closes the screen without a request.
		orderId = getIntent().getExtras().getString("orderId");
		if (StringUtils.isNullOrEmpty(orderId)) {
			showToast("查看回复失败");
			finish();
		} else {
			doGetHuiFu();
		}
	}

	@Override
	protected void getHandle() {
	}

	@Override
	protected void setListener() {
		btn_huifu.setOnClickListener(clickListener);
		iv_haoping.setOnClickListener(clickListener);
		iv_chaping.setOnClickListener(clickListener);
		iv_yiban.setOnClickListener(clickListener);
	}

	/**
	 * 商家回复
	 */
	private void doSendHuiFu() {
		String url = SYS_URL + "seller/sellerReply.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		paramMap.put("orderId", orderId);
		// Sends the numeric rating 1, 2 or 3 from isGoodEva, not the icons' highlight state.
		paramMap.put("replyLever", isGoodEva);
		// The text is trimmed before sending, so a reply of only spaces goes out as an empty
		// string.
		paramMap.put("content", et_huifu.getText().toString().trim());
		putAsynTask(1, "正在回复", paramMap, url, HANLDERID_DO_COMMIT, handler);

	}

	/**
	 * 获取已回复内容
	 */
	private void doGetHuiFu() {
		String url = SYS_URL + "seller/sellerReplyView.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		paramMap.put("orderId", orderId);
		// Its result arrives as HANLDERID_GET_HUIFU, which fills the review views or closes the
		// screen on failure.
		putAsynTask(0, " ", paramMap, url, HANLDERID_GET_HUIFU, handler);

	}

	/**
	 * 检查输入内容
	 * @return boolean
	 */
	private boolean doCheck() {
		// Returns false and moves focus to the input when the trimmed reply is empty; returns true
		// otherwise.
		if (StringUtils.isNullOrEmpty(et_huifu.getText().toString().trim())) {
			showToast("没有输入评价内容，不能回复");
			et_huifu.requestFocus();
			return false;
		}
		return true;
	}
}
