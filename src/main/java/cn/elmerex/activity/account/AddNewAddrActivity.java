/*
 * Screen for entering a new delivery address, where the "保存" text in the title bar acts as the
 * save button. doCheck requires the name, phone and address fields to be non-blank. Only then does
 * addAddr read the three trimmed values and submit them together as one array through putAsynTask.
 */
package cn.elmerex.activity.account;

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
import cn.elmerex.base.BaseActivity;
import cn.elmerex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增收货地址
 */
public class AddNewAddrActivity extends BaseActivity{
	private TextView text_oppr;
	private EditText et_name,et_phone,et_address;
	/**
	 * setListener attaches this listener only to the save text view. If doCheck fails, nothing is
	 * sent.
	 */
	View.OnClickListener onclicklistener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_oppr:
				if(doCheck())
					addAddr();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addnewaddr);
		// viewInit must run before setListener, because it assigns text_oppr and setListener uses
		// it.
		viewInit();		
		setListener();		
		getHandle();
		
	}
	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout)findViewById(R.id.layout_top);
		TextView tvTop = (TextView)rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button)rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTop.setText("新添收货地址 ");
		// The save control sits inside the top bar layout, so it is looked up from rlTop rather
		// than from the whole window.
		text_oppr=(TextView) rlTop.findViewById(R.id.text_oppr);
		text_oppr.setVisibility(View.VISIBLE);
		text_oppr.setText("保存");
		et_name=(EditText) findViewById(R.id.et_addnewaddrname);
		et_phone=(EditText) findViewById(R.id.et_addnewaddrphone);
		et_address=(EditText) findViewById(R.id.et_addnewaddraddress);
	}
	@Override
	protected void dataInit() {
		
	}

	@Override
	protected void setListener() {
		text_oppr.setOnClickListener(onclicklistener);		
	}

	@Override
	protected void getHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				}
				
			}
		};		
	}
	/*
	 * 添加新地址
	 */
	private void addAddr() {
		String name=et_name.getText().toString().trim();
		String phone=et_phone.getText().toString().trim();
		String address=et_address.getText().toString().trim();
		// The array holds name, phone and address in that order. It goes under the single key
		// "newaddress" instead of as three separate parameters.
		String[] newAddress = new String[]{name,phone,address};
		String url = SYS_URL+"";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("newaddress", newAddress);
		putAsynTask(1, "", param, url, 1324);
	}
	@Override
	public void goBack(View view) {
		this.finish();
	}
	/**输入检查
	 * 
	 * @return
	 */
	private boolean doCheck(){
		// Checks the fields in the order name, phone, address and stops at the first blank one. It
		// shows that field's prompt, moves focus there and returns false. For example, if the name
		// is filled and the phone is "  ", trimming makes the phone empty, so only the phone
		// prompt shows.
		boolean flag=false;
		if(StringUtils.isNullOrEmpty(et_name.getText().toString().trim()))
		{
			showToast("请输入收货人姓名");
			et_name.requestFocus();
		}else if(StringUtils.isNullOrEmpty(et_phone.getText().toString().trim())){
			showToast("请输入收货人电话号码");
			et_phone.requestFocus();
		}else if(StringUtils.isNullOrEmpty(et_address.getText().toString().trim())){
			showToast("请输入收货人地址");
			et_address.requestFocus();
		}else{
			flag=true;
		}
		return flag;
	}
	/**
	 *获取intent数据后的操作 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {

		default:
			break;
		}
	}
}
