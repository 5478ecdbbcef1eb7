/*
 * Lists the user's delivery addresses and sends taps to the edit or create screens. viewInit finds
 * the views, binds the adapter to the shared list and requests the addresses with the session id.
 * The handler fills that same list from the JSON reply and switches between the list and the
 * empty-state layout. Tapping a row passes that Address's fields to SetReciveAddrActivity, while
 * the new button and the empty-state layout open ReciveNewAddrActivity. On restart the list is
 * reloaded only when the application-wide ISREFRESH flag is set, which the create screen sets
 * after a successful add.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.ReciveAddressAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Address;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址列表Activity 可新建收货地址或进入已有收货地址的设置页
 */
@SuppressLint("HandlerLeak")
public class ReciveAddressActivity extends BaseActivity {

	private MyApplication mApplication;// Application全局类 存储用户信息
	private ListView listview;// 收货地址列表
	private PullDownView pListview;// 列表控件
	private ReciveAddressAdapter adapter;// 收货地址列表适配器

	// Button
	private Button btn_new;// 新建收货地址
	private LinearLayout llBottom;// 底部布局(ISADVBUYER时隐藏)
	
	/**
	 * Empty-state layout shown when the server reports zero addresses; clicking it also opens the
	 * new-address screen.
	 */
	private LinearLayout llNoti;

	// 此集合保存收货地址列表数据
	private List<Address> list = new ArrayList<Address>();

	// 网络请求标示
	// 收货地址列表
	private final int HANDLEID_GET_ADDRESS_LIST = 1;

	// 进入的方式，为1时显示新建按钮
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_listbtn);

		mApplication = (MyApplication) getApplication();
		// viewInit must run before setListener, since the listeners attach to views that viewInit
		// looks up.
		getHandle();
		dataInit();
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.layout_top);
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		TextView tv_top = (TextView) rltop.findViewById(R.id.tv_top);
		tv_top.setText("设置收货地址");
		llNoti = (LinearLayout) findViewById(R.id.rela_notification);
		btn_new = (Button) findViewById(R.id.btn_addnewaddr);
		if (type == 1) {
			btn_new.setVisibility(View.VISIBLE);
		}
		// 初始化列表控件，隐藏头部和底部
		pListview = (PullDownView) findViewById(R.id.listview_notification);
		pListview.setHideHeader();
		pListview.setHideFooter();
		listview = pListview.getListView();
		// 收货地址列表适配器
		adapter = new ReciveAddressAdapter(this, list);
		// 绑定数据源
		listview.setAdapter(adapter);
		pListview.removieFootView();

		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

		if (mApplication.ISADVBUYER) {
			llBottom.setVisibility(View.GONE);
		}

		// 获取收货地址
		doGetSettingAddrList();
	}

	@Override
	protected void dataInit() {

	}

	/**
	 * 获取收货地址
	 */
	private void doGetSettingAddrList() {
		String url = SYS_URL + "account/getDeliveryAddress.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		// HANDLEID_GET_ADDRESS_LIST comes back as msg.what in handler, where it selects the branch
		// that parses the address list.
		putAsynTask(0, " ", params, url, HANDLEID_GET_ADDRESS_LIST,handler);
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(itemClickListener);
		btn_new.setOnClickListener(clickListener);
		llNoti.setOnClickListener(clickListener);
	}

	@Override
	protected void getHandle() {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is reset before reloading, so one successful add causes a single refresh rather
		// than one on every later restart.
		if (mApplication.ISREFRESH) {
			mApplication.ISREFRESH = false;
			doGetSettingAddrList();
		}
	}

	// ItemClick
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row positions are offset by one from list indexes, so a tap at position 1 reads
			// list.get(0).
			int pos = position - 1;
			Intent intent = new Intent();
			Address addr = list.get(pos);
			// The street address is sent twice, under both addr and setaddress.
			intent.putExtra("setid", addr.getAddrId());
			intent.putExtra("isDefault", addr.getIsDefault());
			intent.putExtra("addr", addr.getAddress());
			intent.putExtra("setname", addr.getName());
			intent.putExtra("setphone", addr.getPhone());
			intent.putExtra("setprovincename", addr.getProvinceName());
			intent.putExtra("setcityname", addr.getCityName());
			intent.putExtra("setdistrictname", addr.getDistrictName());
			intent.putExtra("setaddress", addr.getAddress());
			intent.putExtra("setprovinceid", addr.getProvinceId());
			intent.putExtra("setcityid", addr.getCityId());
			intent.putExtra("setdistrictid", addr.getDistrictId());
			intent.setClass(ReciveAddressActivity.this,
					SetReciveAddrActivity.class);
			startActivity(intent);
		}
	};

	// 响应按钮点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ReciveAddressActivity.this,
					ReciveNewAddrActivity.class);
			startActivity(intent);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null or empty reply counts as failure: the screen shows a toast and closes.
			if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
				showToast("查看收货地址失败！");
				finish();
			} else {
				Map<String, Object> dataMap = JsonService
						.getListContentJson(msg.obj.toString());
				// A code of 0 means success; code and count arrive as JSON values and are parsed
				// through their string form.
				int code = Integer.parseInt(dataMap.get("code").toString());// 返回的状态码
				switch (msg.what) {
				case HANDLEID_GET_ADDRESS_LIST:
					if (code == 0) {
						int count = Integer.parseInt(dataMap.get("count")
								.toString());// 记录数

						if (count != 0) {
							List<Address> result = JSON.parseArray(dataMap
									.get("list").toString(), Address.class);
							// Clearing before addAll keeps a reload from appending duplicates to
							// the list the adapter already holds.
							list.clear();
							list.addAll(result);
							adapter.notifyDataSetChanged();
							pListview.setVisibility(View.VISIBLE);
							llNoti.setVisibility(View.GONE);
						} else {
							// With no addresses the empty-state layout replaces the list, so the
							// user can tap it to create one.
							pListview.setVisibility(View.GONE);
							llNoti.setVisibility(View.VISIBLE);
						}
					} else {
						// A nonzero code only hides the list; the empty-state layout keeps
						// whatever visibility it had.
						pListview.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued replies keeps handleMessage from touching the views of a destroyed
		// activity.
		handler.removeMessages(HANDLEID_GET_ADDRESS_LIST);
		clearAsynTask();
	}
}
