/*
 * Collects a buyer's evaluation of one order and posts it: three rating bars, a choice among three
 * overall grades and a required text comment. onCreate reads the order id in dataInit before
 * viewInit looks up the views, and setListener must come after viewInit because it attaches
 * listeners to those views. Submit runs doCheck and then doEvalute, whose reply reaches handler.
 * On code 0 it sets the app-wide ISREFRESH flag and closes; otherwise it shows a failure toast and
 * stays.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class Comment1Activity extends BaseActivity {

	private MyApplication mApplication;

	private String orderId;
	/**
	 * Sent as assessLever, set to 1, 2 or 3 by the three grade images. It starts at 1, matching
	 * the first image being preselected in viewInit.
	 */
	private int isGoodEva = 1;

	private RatingBar rb_pinglun1, rb_pinglun2, rb_pinglun3;
	private Button btn_ping;
	private EditText et_comment;
	private ImageView iv_hao, iv_yiban, iv_cha;

	private static final int HANLDERID_DO_COMMIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment1);

		mApplication = (MyApplication) getApplication();

		getHandle();

		dataInit();

		viewInit();

		setListener();

	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.lay_comment1_head);
		TextView tv_top = (TextView) rlTop.findViewById(R.id.tv_top);
		tv_top.setVisibility(View.VISIBLE);
		tv_top.setText("评价");
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);

		rb_pinglun1 = (RatingBar) findViewById(R.id.rb_comment1_1);
		rb_pinglun2 = (RatingBar) findViewById(R.id.rb_comment1_2);
		rb_pinglun3 = (RatingBar) findViewById(R.id.rb_comment1_3);
		btn_ping = (Button) findViewById(R.id.btn_comment1_pinglun);
		et_comment = (EditText) findViewById(R.id.et_comment1);
		iv_hao = (ImageView) findViewById(R.id.iv_comment1_haoping);
		iv_yiban = (ImageView) findViewById(R.id.iv_comment1_yiban);
		iv_cha = (ImageView) findViewById(R.id.iv_comment1_chaping);

		iv_hao.setSelected(true);
		iv_yiban.setSelected(false);
		iv_cha.setSelected(false);
	}

	@Override
	protected void dataInit() {
		// getExtras is null when no extras were supplied, so the caller has to put orderId into
		// the intent.
		orderId = getIntent().getExtras().getString("orderId");
	}

	@Override
	protected void setListener() {
		btn_ping.setOnClickListener(clickListener);
		iv_hao.setOnClickListener(clickListener);
		iv_yiban.setOnClickListener(clickListener);
		iv_cha.setOnClickListener(clickListener);
		rb_pinglun1.setOnRatingBarChangeListener(barChangeListener);
		rb_pinglun2.setOnRatingBarChangeListener(barChangeListener);
		rb_pinglun3.setOnRatingBarChangeListener(barChangeListener);

	}

	@Override
	protected void getHandle() {
	}

	@Override
	public void goBack(View view) {
		super.goBack(view);
	}

	// 评分不能低于一星
	private RatingBar.OnRatingBarChangeListener barChangeListener = new RatingBar.OnRatingBarChangeListener() {

		// Calling setRating inside the listener fires it again with rating 1, which then passes
		// the check. Example: dragging a bar to 0 snaps it back to 1.
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			switch (ratingBar.getId()) {
			case R.id.rb_comment1_1:
				if (rating < 1)
					rb_pinglun1.setRating(1);
				break;
			case R.id.rb_comment1_2:
				if (rating < 1)
					rb_pinglun2.setRating(1);
				break;
			case R.id.rb_comment1_3:
				if (rating < 1)
					rb_pinglun3.setRating(1);
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		// Each grade image sets isGoodEva and clears the other two. Tapping an already selected
		// image deselects it while isGoodEva keeps its value, so the grade sent is the last one
		// tapped even when no image shows as selected.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_comment1_haoping:
				isGoodEva = 1;
				if (iv_hao.isSelected())
					iv_hao.setSelected(false);
				else
					iv_hao.setSelected(true);
				iv_yiban.setSelected(false);
				iv_cha.setSelected(false);
				break;
			case R.id.iv_comment1_yiban:
				isGoodEva = 2;
				if (iv_yiban.isSelected())
					iv_yiban.setSelected(false);
				else
					iv_yiban.setSelected(true);
				iv_hao.setSelected(false);
				iv_cha.setSelected(false);
				break;
			case R.id.iv_comment1_chaping:
				isGoodEva = 3;
				if (iv_cha.isSelected())
					iv_cha.setSelected(false);
				else
					iv_cha.setSelected(true);
				iv_hao.setSelected(false);
				iv_yiban.setSelected(false);
				break;

			// The request goes out only when doCheck passes.
			case R.id.btn_comment1_pinglun:
				if (doCheck())
					doEvalute();
				break;
			}
		}
	};

	/**
	 * An empty reply body shows the failure toast whatever msg.what is; only HANLDERID_DO_COMMIT
	 * replies are parsed for their code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				switch (msg.what) {
				case HANLDERID_DO_COMMIT:
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					if (code == 0) {
						showToast("发表评价成功");
						mApplication.ISREFRESH =true;
						finish();
					} else
						showToast("发表评价失败");
					break;
				}
			} else {
				showToast("发表评价失败");
			}
		}
	};

	private void doEvalute() {
		String url = SYS_URL + "buyer/buyerAssess.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("orderId", orderId);
		// assessLever is 1, 2 or 3. The ratings go as floats from getRating, each at least 1
		// because of barChangeListener. content is trimmed; doCheck has refused it empty.
		params.put("assessLever", isGoodEva);
		params.put("content", et_comment.getText().toString().trim());
		params.put("describeLevel", rb_pinglun1.getRating());
		params.put("serviceLevel", rb_pinglun2.getRating());
		params.put("deliveryLevel", rb_pinglun3.getRating());

		// The reply arrives in handler under HANLDERID_DO_COMMIT.
		putAsynTask(1, "正在提交评价...", params, url,
				HANLDERID_DO_COMMIT, handler);
	}

	/**
	 * The only rule is a non-blank comment. Whitespace-only text fails, shows a toast and moves
	 * focus to the comment box.
	 */
	private boolean doCheck() {
		boolean valid = true;

		if (StringUtils.isNullOrEmpty(et_comment.getText().toString().trim())) {
			valid = false;
			showToast("没有输入评价内容，不能发表");
			et_comment.requestFocus();
		}

		return valid;
	}
}
