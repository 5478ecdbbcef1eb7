/*
 * Shows delivery addresses in a ListView through a ReceiveAdapter over the list field. dataInit
 * fills three entries and marks the second as chosen. It must run after viewInit, because it
 * notifies the adapter that viewInit creates. Tapping a row posts the list with message id 1243
 * and toasts success or failure from the reply. The add button opens AddNewAddrActivity. Unlike
 * the recovery screens, this one does not add itself to AppManage's stack.
 */
package cn.elmerex.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.ReceiveAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.entity.GoodsReceAddr;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveActicity extends BaseActivity {
	private ReceiveAdapter adapter;
	/**
	 * The adapter is given this same list object, so adding items and then calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<GoodsReceAddr> list = new ArrayList<GoodsReceAddr>();
	private ListView listview;
	private Button btn_addnewaddr;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_listbtn);
		// context must be set before viewInit, because the adapter is built from it there.
		context = this;
		viewInit();
		dataInit();
		setListener();
		getHandle();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button goBack = (Button) rlTop.findViewById(R.id.btn_back);
		goBack.setVisibility(View.VISIBLE);
		tvTop.setText("设置收货地址 ");

		adapter = new ReceiveAdapter(context, list);

		listview = (ListView) findViewById(R.id.listview_notification);
		listview.setAdapter(adapter);

		btn_addnewaddr = (Button) findViewById(R.id.btn_addnewaddr);
	}

	@Override
	protected void dataInit() {

		// Builds three entries named "张三0" to "张三2"; only i == 1 is marked chosen.
		for (int i = 0; i < 3; i++) {
			GoodsReceAddr item = new GoodsReceAddr();
			item.setName("张三" + i);
			if (i == 1) {
				item.setChoosed(true);
			}
			list.add(item);
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void setListener() {
		btn_addnewaddr.setOnClickListener(onclicklistener);
		listview.setOnItemClickListener(onitemclicklistener);
	}

	/*********************************************************************************
	 * 选择地址提交
	 */
	private void selectAddr(int potion) {
		String url = SYS_URL;
		Map<String, Object> paramMap = new HashMap<String, Object>();

		// The whole list goes under the key "Receaddr", and its reply comes back to the handler
		// with id 1243.
		paramMap.put("Receaddr", list);

		putAsynTask(1, "", paramMap, url, 1243);
	}

	OnItemClickListener onitemclicklistener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			selectAddr(position);

		}
	};
	OnClickListener onclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_addnewaddr:
				Intent intent = new Intent();
				intent.setClass(ReceiveActicity.this, AddNewAddrActivity.class);
				// AddNewAddrActivity is started for a result under request code 14.
				startActivityForResult(intent, 14);
				break;
			}
		}
	};

	@Override
	protected void getHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1243:
					// Success is shown only for a reply with code 0.
					if (!StringUtils.isNullOrEmpty(msg.obj.toString())
							&& Integer.parseInt(JsonService.getContentJson(msg.obj.toString())
									.get("code").toString()) == 0) {
						showToast("地址选择成功");
					} else {
						// This branch also covers an empty reply, so an empty reply is reported as
						// a failure rather than ignored.
						showToast("地址选择失败");
					}

					break;
				}
			}
		};
	}

	@Override
	public void goBack(View view) {
		// The back button in the top bar just closes this screen, returning to whatever started
		// it.
		finish();
	}
}
