/*
 * Collects a new delivery address and submits it to the server. The area is picked in
 * AttentionSelectZoneActivity, whose result fills areas with province, city and district ids and
 * sets isSelectArea. The save button runs doCheck, and doAddAddr sends the form with the session
 * id only if every field passes. On a success code the handler sets the application-wide ISREFRESH
 * flag so the address list reloads when it restarts, then closes this screen.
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
 * 添加收货新地址Activity
 */
@SuppressLint("HandlerLeak")
public class ReciveNewAddrActivity extends BaseActivity {

	private MyApplication mApplication;// Application全局类

	// 控件
	private TextView rela_zone;// 选择地区
	private EditText et_deteail;// 详细地址
	private EditText et_name;// 姓名
	private EditText et_phone;// 电话
	private Button btn_save;// 保存
	/**
	 * Holds the province, city and district ids in that order once an area is picked; doAddAddr
	 * reads indexes 0 to 2.
	 */
	private String[] areas = new String[3];

	// 网络请求标示
	private static final int HANDLER_SET_RECIVEADDR = 19;

	// 是否选择了地区
	private boolean isSelectArea = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itb_newaddr);
		mApplication = (MyApplication) getApplication();
		// viewInit must come before setListener because the listeners attach to the views it
		// finds.
		viewInit();
		dataInit();
		setListener();
		getHandle();
	}

	@Override
	protected void viewInit() {
		// 初始化顶部
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.lay_recivenewaddr_top);
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		TextView tv_top = (TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setText("新添收货地址");
		tv_top.setVisibility(View.VISIBLE);

		rela_zone = (TextView) findViewById(R.id.rela_itb_newaddrzone);
		et_deteail = (EditText) findViewById(R.id.et_itb_newaddrdetail);
		et_name = (EditText) findViewById(R.id.et_itb_newaddrname);
		et_phone = (EditText) findViewById(R.id.et_itb_newaddrphone);
		btn_save = (Button) findViewById(R.id.btn_itb_newaddrsave);
		btn_save.setText("添加新地址");
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {
		btn_save.setOnClickListener(clickListener);
		rela_zone.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rela_itb_newaddrzone:
				Intent intent = new Intent();
				intent.setClass(ReciveNewAddrActivity.this,
						AttentionSelectZoneActivity.class);
				// Request code 101 is matched in onActivityResult to pick up the chosen area.
				startActivityForResult(intent, 101);
				break;
			case R.id.btn_itb_newaddrsave:
				// 保存新的收货地址
				if (doCheck()) {
					doAddAddr();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求数据 添加收货地址
	 */
	private void doAddAddr() {
		String url = SYS_URL + "account/addDeliverAddress.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("name", et_name.getText().toString().trim());
		params.put("phone", et_phone.getText().toString().trim());
		params.put("provinceId", areas[0]);
		params.put("cityId", areas[1]);
		params.put("districtId", areas[2]);
		params.put("address", et_deteail.getText().toString().trim());
		// HANDLER_SET_RECIVEADDR returns as msg.what, which selects the success handling in
		// handler.
		putAsynTask(1, " ", params, url, HANDLER_SET_RECIVEADDR,
				handler);
	};

	/**
	 * 校验输入的收货信息
	 */
	private boolean doCheck() {
		// Checks run in form order and stop at the first failure, so with an empty name and a bad
		// phone only the name prompt appears and focus moves to the name field.
		boolean isTrue = false;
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

		} else if (!isSelectArea) {
			showToast("请选择地区！");

		} else if (StringUtils.isNullOrEmpty(et_deteail.getText().toString()
				.trim())) {
			showToast("请输入详细地址");
			et_deteail.requestFocus();

		} else {
			isTrue = true;
		}
		return isTrue;

	}

	/**
	 * 接受地区信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null data intent is ignored, so the previous selection stays as it was.
		if (requestCode == 101 && data != null) {
			// 返回地区的时候
			isSelectArea = false;
			Bundle bundle = data.getExtras();
			String areaIds = bundle.getString("areaIds");
			String areaNames = bundle.getString("areaNames");
			if (!StringUtils.isNullOrEmpty(areaIds)) {
				isSelectArea = true;
				// Ids arrive comma separated, so "1,2,3" gives areas {"1","2","3"} for province,
				// city and district.
				areas = areaIds.split(",");
				// 地区名称以“,”分隔，显示时去掉分隔符
				rela_zone.setText(areaNames.replaceAll(",", ""));
			}
		}
	}

	@Override
	protected void getHandle() {

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (StringUtils.isNullOrEmpty(msg.obj.toString())) {

			} else {
				Map<String, Object> resMap = JsonService.getContentJson(msg.obj
						.toString());
				int code = Integer.parseInt(resMap.get("code").toString());
				switch (msg.what) {
				case HANDLER_SET_RECIVEADDR:
					if (code == 0) {
						showToast("添加成功");
						// Setting ISREFRESH lets ReciveAddressActivity reload its list in
						// onRestart after this screen finishes.
						mApplication.ISREFRESH = true;
						finish();
					} else {
						// On a nonzero code the form stays open with its input, so the user can
						// retry.
						showToast("添加失败");
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
