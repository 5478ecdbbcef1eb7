/*
 * Shows one saved delivery address received through intent extras and lets the user delete it,
 * make it the default, or open an edit screen with its current values. Delete and set-default each
 * ask for confirmation first, then send the session id and address id to a server endpoint through
 * putAsynTask. The reply comes back on the handler, which routes it by message what. On a reply
 * code of 0 the handler sets the application-wide ISREFRESH flag and finishes, and onRestart
 * finishes this screen whenever that flag is set when it is returned to.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.BaseDialog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class SetReciveAddrActivity extends BaseActivity{
	private MyApplication mApplication;
	//控件
	private Button btnOppr;//编辑
	private TextView tv_delete;//删除
	private Button tv_model;//设为默认地址
	/**
	 * Filled only in dataInit from the extras; if the intent has no extras they stay null, and a
	 * null id_ is still sent as addrId.
	 */
	private String id_, name, phone, detail, city, district, province;
	private String zonename;
	private String cityId, districtId, provinceId;
	
	/**
	 * Message codes that tell the handler which request a reply belongs to, so the two values must
	 * differ.
	 */
	private static final int HANDLEID_DELETE_REVICEADDR = 22;
	private final int HANDLEID_SET_DEFAULTADDR = 21;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setreciveaddr);
		mApplication = (MyApplication) getApplication();
		
		getHandle();
		// viewInit must run before dataInit and setListener, because both use tv_model, which
		// viewInit looks up.
		viewInit();
		dataInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.layout_top);
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		
		TextView tv_top = (TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setText("设置收货地址");
		
		btnOppr = (Button) rltop.findViewById(R.id.btn_oppr);
		
		tv_delete = (TextView) findViewById(R.id.tv_deleteaddr);
		// For ISADVBUYER the edit button is never shown or wired and delete is hidden, so only
		// set-default stays available.
		if (!mApplication.ISADVBUYER) {
			btnOppr.setOnClickListener(clickListener);
			btnOppr.setVisibility(View.VISIBLE);
			btnOppr.setText("修改");
			
			tv_delete.setVisibility(View.VISIBLE);
			tv_delete.setOnClickListener(clickListener);
		} else {
			tv_delete.setVisibility(View.GONE);
		}
		
		tv_model = (Button) findViewById(R.id.tv_modeladdr);
	}

	@Override
	protected void dataInit() {
		Intent intent = getIntent();
		if (getIntent().getExtras() != null) {
			Bundle bundle = intent.getExtras();

			id_ = bundle.getString("setid");
			name = bundle.getString("setname");
			phone = bundle.getString("setphone");
			detail = bundle.getString("setaddress");
			city = bundle.getString("setcityname");
			district = bundle.getString("setdistrictname");
			province = bundle.getString("setprovincename");
			// Plain concatenation with no separator; a missing extra becomes the text "null"
			// inside the zone string.
			zonename = province + city + district;

			TextView tv_name = (TextView) findViewById(R.id.tv_setrecaddrname);
			TextView tv_phone = (TextView) findViewById(R.id.tv_setrecaddrphone);
			TextView tv_zone = (TextView) findViewById(R.id.tv_setrecaddrzone);
			TextView tv_detail = (TextView) findViewById(R.id.tv_setrecaddrdetail);

			tv_name.setText(name);
			tv_phone.setText(phone);
			tv_zone.setText(zonename);
			tv_detail.setText(detail);
			
			provinceId = bundle.getString("setprovinceid");
			districtId = bundle.getString("setdistrictid");
			cityId = bundle.getString("setcityid");
			
			// getInt returns 0 when the key is absent, so only an explicit 1 greys out and
			// disables the set-default button.
			if (bundle.getInt("isDefault") == 1) {
				tv_model.setBackgroundDrawable(getResources().getDrawable(R.drawable.gry_2));
				tv_model.setClickable(false);
				tv_model.setEnabled(false);
			}
		} 
	}

	@Override
	protected void setListener() {
		tv_model.setOnClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
	}
	
	//删除收货地址
	private void doDeleteAddr() {
	    String url = SYS_URL + "account/deleteAddress.html";
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("sessionid", mApplication.getSessionid());
		params.put("addrId", id_);
		// The reply reaches handler with what equal to HANDLEID_DELETE_REVICEADDR, which selects
		// the delete branch there.
		putAsynTask(0, " ", params, url, HANDLEID_DELETE_REVICEADDR, handler);
	}
	//设置默认地址
	private void doSetDefaultAddr() {
	    String url = SYS_URL + "account/setDefaultAddress.html";
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("sessionid", mApplication.getSessionid());
		params.put("addrId", id_);
		putAsynTask(0, " ", params, url, HANDLEID_SET_DEFAULTADDR, handler);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_deleteaddr:
				showDialog_(0);
				break;
			case R.id.tv_modeladdr:
				showDialog_(1);
				break;
			// Hands the current values to the edit screen under amend* keys; the city id uses the
			// key amendsetcityid.
			case R.id.btn_oppr:
				Intent intent = new Intent();
				intent.putExtra("type1", 0);
				intent.putExtra("amendisamend", true);// 表示修改已有地址
				intent.putExtra("amendid", id_); // 地址id
				intent.putExtra("amendname", name); // 收货人
				intent.putExtra("amendphone", phone); // 联系电话
				intent.putExtra("amendzone", zonename); // 省份城市
				intent.putExtra("amenddetail", detail); // 详细地址
				intent.putExtra("amendprovinceid", provinceId); // 省id
				intent.putExtra("amenddistrictid", districtId); // 区id
				intent.putExtra("amendsetcityid", cityId); // 市id

				intent.setClass(SetReciveAddrActivity.this,AmendReciveAddrActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	private Handler handler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
        	// An empty reply is ignored with no toast, so the screen simply stays open.
        	if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
			}  else {
				// Reads the integer "code" field of the JSON reply; text that is not an integer
				// makes parseInt throw NumberFormatException.
				int code = Integer.parseInt(JsonService.getContentJson(msg.obj.toString()).get("code").toString());
				
				switch (msg.what) {
				case HANDLEID_SET_DEFAULTADDR: // 设置默认地址
					if (code == 0) {
						showToast("设置默认地址成功");
						// Sets the shared flag before closing; onRestart here also reads this
						// flag.
						mApplication.ISREFRESH = true;
						finish();
					} else {
						showToast("设置默认失败");
					}
					break;
				case HANDLEID_DELETE_REVICEADDR: // 删除收货地址
					if (code == 0) {
						showToast("删除成功");
						mApplication.ISREFRESH = true;
						finish();
					} else {
						showToast("删除失败");
					}
					break;
				}
			}
        }
    };
	
	@Override
	protected void getHandle() {
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is only read here, not cleared, so this screen keeps closing on restart while
		// it stays true.
		if (mApplication.ISREFRESH) { //需要刷新
			finish();
		}
	}
	
	/**
	 * Type 0 confirms delete and type 1 confirms set-default; any other value shows nothing, and a
	 * request is sent only from the confirm button.
	 */
	private void showDialog_(int type) {
		if (type == 0) {
			BaseDialog aDialog = BaseDialog.getDialog(SetReciveAddrActivity.this,"提示", "确定删除?", "取消",
					new DialogInterface.OnClickListener() {
						@Override // 取消
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doDeleteAddr(); //删除地址
						}
					});
			aDialog.show();
		} else if (type == 1) {
			BaseDialog aDialog = BaseDialog.getDialog(SetReciveAddrActivity.this,"提示", "要设置为默认地址?", "取消",
					new DialogInterface.OnClickListener() {
						@Override // 取消
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doSetDefaultAddr(); //设置默认地址
						}
					});
			aDialog.show();
		}
	}
}
