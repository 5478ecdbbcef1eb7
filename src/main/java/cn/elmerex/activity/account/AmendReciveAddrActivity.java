/*
 * Edits an existing delivery address passed in through intent extras. dataInit fills the name,
 * phone, detail and zone views from those extras and keeps the original values and the province,
 * city and district ids. Tapping the zone opens AttentionSelectZoneActivity with request code 101,
 * and its result replaces the ids in areas. Saving runs doCheck, then doAmendReviceAddr posts the
 * form, using the original values wherever a field or id is empty. The handler reads the reply's
 * "code": 0 sets the application refresh flag and closes the screen.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.AttentionSelectZoneActivity;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址修改页面
 */
@SuppressLint("HandlerLeak")
public class AmendReciveAddrActivity extends BaseActivity {
	private Button btn_save;
	private TextView rela_zone;
	private EditText et_deteail, et_name, et_phone;
	/**
	 * Holds the province, city and district ids in that order. All three start null, so until a
	 * zone is picked, each lookup in doAmendReviceAddr falls back to the id from the intent.
	 */
	private String[] areas = new String[3];
	private String amendProvinceId,amendDistrictId,amendcityId;
	private MyApplication mApplication;
	private String addrId;
	private String originalName,originalPhone,originalDetail;//修改前的原始数据(为了不点修改数据自动变为空)
	private static final int HANDLEID_SET_REVICEADDR = 20;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rela_itb_amendzone:
				Intent intent = new Intent();
				intent.setClass(AmendReciveAddrActivity.this,
						AttentionSelectZoneActivity.class);
				startActivityForResult(intent, 101);
				break;
			case R.id.btn_itb_amendsave:
				if (doCheck()) {
					doAmendReviceAddr();
				}
				break;
			}
		}
	};
	/**
	 * Receives the reply to putAsynTask under HANDLEID_SET_REVICEADDR. msg.obj is parsed as JSON
	 * and its "code" field as an int. Code 0 shows the success toast, sets ISREFRESH and finishes;
	 * any other code only shows a failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				int code = Integer
						.parseInt(JsonService.getContentJson(msg.obj.toString())
								.get("code").toString());
				switch (msg.what) {

				// 提交修改信息
				case HANDLEID_SET_REVICEADDR:
					if (code == 0) {
						showToast("修改成功");
						mApplication.ISREFRESH = true;
						finish();
					} else {
						showToast("修改失败");
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amendreciveaddr);
		mApplication = (MyApplication) this.getApplication();
		// dataInit runs before viewInit here and looks up rela_zone and the edit texts.
		// setListener must come last, since it needs btn_save from viewInit and rela_zone from
		// dataInit.
		getHandle();
		dataInit();
		viewInit();
		setListener();
	}


	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.lay_amend_top);
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		TextView tv_top = (TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setText("修改收货地址");
		tv_top.setVisibility(View.VISIBLE);
		btn_save = (Button) findViewById(R.id.btn_itb_amendsave);
	}

	@Override
	protected void dataInit() {
		rela_zone = (TextView) findViewById(R.id.rela_itb_amendzone);
		et_deteail = (EditText) findViewById(R.id.et_itb_amenddetail);
		et_name = (EditText) findViewById(R.id.et_itb_amendname);// 收货人名字
		et_phone = (EditText) findViewById(R.id.et_itb_amendphone);// 联系电话
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// The views and stored values are filled only when the caller sets "amendisamend"
			// true. Otherwise the originals, addrId and the three ids stay null.
			if (bundle.getBoolean("amendisamend")) {
				et_name.setText(bundle.getString("amendname"));
				originalName =  bundle.getString("amendname");
				et_phone.setText(bundle.getString("amendphone"));
				originalPhone = bundle.getString("amendphone");
				et_deteail.setText(bundle.getString("amenddetail"));
				originalDetail = bundle.getString("amenddetail");
				rela_zone.setText(bundle.getString("amendzone"));
				addrId =  bundle.getString("amendid");//地址id
				amendProvinceId = bundle.getString("amendprovinceid");//用于存原始provenceid用于传输接口用
				amendDistrictId = bundle.getString("amenddistrictid");//用于存原始districtid用于传输接口用
				amendcityId=bundle.getString("amendsetcityid");//用于存原始cityid用于传输接口用
			}
		}
	}

	@Override
	protected void setListener() {
		btn_save.setOnClickListener(clickListener);
		rela_zone.setOnClickListener(clickListener);
	}

	@Override
	protected void getHandle() {
	}

	/**
	 * 非空前台验证
	 * 
	 * @return
	 */
	private boolean doCheck() {
		boolean flag = false;
		if (StringUtils.isNullOrEmpty(et_name.getText().toString().trim())) {
			showToast("请输入姓名");
			et_name.requestFocus();
		} else if (StringUtils
				.isNullOrEmpty(et_phone.getText().toString().trim())) {
			showToast("请输入手机号");
			et_phone.requestFocus();
		} else if (!StringUtils.isMobileNO(et_phone.getText().toString()
				.trim())) {
			showToast("请输入正确的手机号");
			et_phone.requestFocus();
		} else if (StringUtils.isNullOrEmpty(et_deteail.getText().toString()
				.trim())) {
			showToast("请输入详细地址");
			et_deteail.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}
	/*
	 * 获取地址数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Handles the zone picker's result. For example, areaIds "11,1101,110105" becomes areas
		// ["11","1101","110105"], and areaNames "A,B,C" is shown as "ABC". An empty or missing
		// areaIds leaves the earlier selection and text unchanged.
		if (requestCode == 101 && data != null) {
			Bundle bundle = data.getExtras();
			String areaIds = bundle.getString("areaIds");
			String areaNames = bundle.getString("areaNames");
			if (!StringUtils.isNullOrEmpty(areaIds)) {
				areas = areaIds.split(",");
				rela_zone.setText(areaNames.replaceAll(",", ""));
			}
		}
	}

	/**
	 * 提交修改信息到服务器
	 */
	private void doAmendReviceAddr() {
		String methodName = "account/updateDeliverAddress.html";
		String url = SYS_URL + methodName;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		paramMap.put("addrId", addrId);
		String name = StringUtils.isNullOrEmpty(et_name.getText().toString().trim())?originalName:et_name.getText().toString().trim();//如果用户未输入就仍然传上次的值
		paramMap.put("name", name);
		String phone = StringUtils.isNullOrEmpty(et_phone.getText().toString().trim())?originalPhone:et_phone.getText().toString().trim();//如果用户未输入就仍然传上次的值
		paramMap.put("phone", phone);
		// For each of the three ids, a zone picked in this screen takes priority over the id that
		// came with the intent.
		String provinceId = StringUtils.isNullOrEmpty(areas[0])?amendProvinceId:areas[0];//如果用户没选择修改就传之前的id
		paramMap.put("provinceId", provinceId);
		String cityId = StringUtils.isNullOrEmpty(areas[1])?amendcityId:areas[1];//如果用户没选择修改就传之前的id
		paramMap.put("cityId", cityId);
		String districtId = StringUtils.isNullOrEmpty(areas[2])?amendDistrictId:areas[2];//如果用户没选择修改就传之前的id
		paramMap.put("districtId", districtId);
		String address = StringUtils.isNullOrEmpty(et_deteail.getText().toString().trim())?originalDetail:et_deteail.getText().toString().trim();//如果用户未输入(这时前台原始值为空)就仍然传上次的值
		paramMap.put("address",address);
		// Passes this activity's own handler, so the reply reaches handleMessage above with what
		// set to HANDLEID_SET_REVICEADDR.
		putAsynTask(1, " ", paramMap, url, HANDLEID_SET_REVICEADDR , handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued reply so handleMessage cannot toast or call finish after the activity
		// is destroyed. It then calls clearAsynTask from the base class.
		handler.removeMessages(HANDLEID_SET_REVICEADDR);
		clearAsynTask();
	}
}
