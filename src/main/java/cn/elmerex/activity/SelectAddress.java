/*
 * Lets the user pick a delivery address and hands it back to the calling screen as a result.
 * onCreate creates the handler first. viewInit then wires the pull-down list and requests
 * account/getDeliveryAddress.html with the session id. The handler switches between the list and
 * an empty-state panel based on the returned count. Tapping a row returns its fields with result
 * code 104 and closes the screen; the add button or the empty panel opens the new-address screen,
 * and onRestart reloads so an added address shows up.
 */
package cn.elmerex.activity;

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
import cn.elmerex.activity.account.ReciveNewAddrActivity;
import cn.elmerex.adapter.ReciveAddressAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Address;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 选择收货地址
 * @packedage cn.elmerex.activity
 */
@SuppressLint("HandlerLeak")
public class SelectAddress extends BaseActivity {

	private ReciveAddressAdapter adapter;// 适配器
	private List<Address> list = new ArrayList<Address>();// 集合
	private ListView listview;// 收货地址列表
	private final int HANDLEID_GET_ADDRESS_LIST = 1;// 获取地址列表
	MyApplication mApplication;
	private PullDownView pListview;
	private LinearLayout llNoti;
	private Button btn_new;
	private LinearLayout llBottom;
	/**
	 * Assigned in getHandle rather than at declaration, so it stays null until onCreate calls
	 * getHandle.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_listbtn);
		mApplication = (MyApplication) getApplication();
		// getHandle must come before viewInit, since viewInit sends the request and passes handler
		// along. Swapping the two would hand over a null handler.
		getHandle();
		dataInit();
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.layout_top);
		Button backbtn = (Button) rltop.findViewById(R.id.btn_back);
		backbtn.setVisibility(View.VISIBLE);
		TextView tvtop = (TextView) rltop.findViewById(R.id.tv_top);
		tvtop.setText("设置收货地址");
		llNoti = (LinearLayout) findViewById(R.id.rela_notification);
		btn_new = (Button) findViewById(R.id.btn_addnewaddr);
		pListview = (PullDownView) findViewById(R.id.listview_notification);
		listview = pListview.getListView();
		adapter = new ReciveAddressAdapter(this, list);// 初始化适配器
		listview.setAdapter(adapter);// 设置适配器
		pListview.setHideHeader();// 隐藏头部
		pListview.setFootOnLoading();// 设置为下部显示加载数据
		pListview.setHideFooter();// 隐藏尾部
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// When the application's ISADVBUYER flag is set, the bottom area is hidden.
		if(mApplication.ISADVBUYER){
			llBottom.setVisibility(View.GONE);
		}
		doGetSettingAddrList();
	}

	@Override
	protected void dataInit() {
	}

	private void doGetSettingAddrList() {
		String url = SYS_URL + "account/getDeliveryAddress.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, " ", params, url, HANDLEID_GET_ADDRESS_LIST, handler);
	}

	@Override
	protected void setListener() {
		// 列表项点击事件
		listview.setOnItemClickListener(itemClickListener);
		btn_new.setOnClickListener(clickListener);
		llNoti.setOnClickListener(clickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The ListView position is one ahead of the index in list, so one is subtracted:
			// tapping position 1 returns list.get(0).
			Address address = list.get(position-1);
			Intent intent = new Intent();
			intent.putExtra("addrId", address.getAddrId());
			intent.putExtra("name", address.getName());
			intent.putExtra("phone", address.getPhone());
			// detail joins the province, city and district names with no separator; the street
			// part is sent separately as address.
			intent.putExtra("detail", address.getProvinceName()
					+ address.getCityName()
					+ address.getDistrictName());
			intent.putExtra("address", address.getAddress());
			// The calling screen receives result code 104 together with these extras.
			setResult(104, intent);
			finish();
		}
	};
	
	/**
	 * Shared by the add button and the empty-state panel; both open the new-address form.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(SelectAddress.this, ReciveNewAddrActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void getHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// An empty reply only shows a failure toast. A non-zero code shows the text
				// MessageCode picks from the map, with "查看失败" passed as the default.
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> map = JsonService
							.getListContentJson(msg.obj.toString());// 读取列表内容
					int code = Integer.parseInt(map.get("code").toString());
					switch (msg.what) {
					case HANDLEID_GET_ADDRESS_LIST:// 获取收货地址列表
						if (code == 0) {
							int notificationCount = Integer.parseInt(map
									.get("count").toString());// 获取列表返回条数
							// A count of zero hides the list and shows the empty-state panel,
							// which can also be tapped to add an address.
							if (notificationCount != 0) {
								pListview.setVisibility(View.VISIBLE);
								llNoti.setVisibility(View.GONE);
								List<Address> listAddr = JSON.parseArray(
										map.get("list").toString(),
										Address.class);// 获取list对象集合
								list.clear();
								list.addAll(listAddr);
								adapter.notifyDataSetChanged();
								// All addresses arrive in one reply, so the loading footer is
								// removed once they are shown.
								pListview.removieFootView();
							} else {
								pListview.setVisibility(View.GONE);
								llNoti.setVisibility(View.VISIBLE);
							}
						} else {
							showToast(MessageCode
									.getMessageCodeValue(SelectAddress.this, map, "查看失败"));
						}
						break;
					}
				} else {
					showToast("查看失败");
				}
			}
		};
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on every return, for example after the new-address form closes, so the added
		// address appears.
		doGetSettingAddrList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
	}
}
