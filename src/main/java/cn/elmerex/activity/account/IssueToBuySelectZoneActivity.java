/*
 * Lets the user choose one or more areas from a list fetched at startup, with a header button that
 * toggles select-all and a back button that returns the choice. Areas named in the incoming
 * areaIds extra are pre-marked once the list arrives. The list adapter reports the current
 * selection through the doGetIds callback, which keeps areaIds and areaNames current, and goBack
 * sends those two strings back with result code 102.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.IssueToBuyZoneSelectAdapter;
import cn.elmerex.adapter.SelectAreaListviewAdatpter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.entity.Area;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IssueToBuySelectZoneActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private ListView listview_zone;
	private ListView listview_word;
	// 适配器
	private IssueToBuyZoneSelectAdapter adapter_word;
	// 存放区域
	private List<Area> alist = new ArrayList<Area>();

	// 区域字典Id
	private final int HANDLEID_SELECT_AREA = 1;
	// 已选择id
	private String areaIds = "";
	// 已选者名称
	private String areaNames = "";
	/**
	 * Comma-separated ids passed in by the caller, used only to pre-mark areas.
	 */
	private String areaId = "";
	/**
	 * Decides which way the next tap on the select-all button goes.
	 */
	private boolean isSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issuetobuy_zoneselect);
		this.context = this;
		dataInit();
		viewInit();
		setListener();

	}

	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.lay_top_issuetb_zonesle);
		Button btn_back = (Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("完成");
		TextView tv_title = (TextView) rltop.findViewById(R.id.tv_top);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("区域选择");

		listview_zone = (ListView) findViewById(R.id.listview_issuetb_zoneselect);
		listview_word = (ListView) findViewById(R.id.listview_issuetb_word);

		// 添加全选的事件
		Button btnOppr = (Button) rltop.findViewById(R.id.btn_oppr);
		btnOppr.setVisibility(View.VISIBLE);
		btnOppr.setText("全选");
		btnOppr.setOnClickListener(this);
		// 列表的适配器
		adapter_word = new IssueToBuyZoneSelectAdapter(this);
		listview_word.setAdapter(adapter_word);
	}

	@Override
	protected void dataInit() {
		// 获取已选择的区域
		Bundle bundle = getIntent().getExtras();
		// Pre-selection applies only when the caller sets isAreaDefault. Otherwise areaId stays
		// empty and doChecked is skipped.
		boolean isAreaDefault = bundle.getBoolean("isAreaDefault");
		if (isAreaDefault) {
			areaId = bundle.getString("areaIds");
		}
		String url = SYS_URL + "areainfo/queryArea.html";
		// The handler is passed in explicitly. It is a field initialised with the activity, so it
		// already exists here, while getHandle stays empty.
		putAsynTask(0, " ", null, url, HANDLEID_SELECT_AREA, handler);
	}

	@Override
	protected void setListener() {

	}

	// 全选/全不选
	@Override
	public void onClick(View v) {
		// Each tap flips every area's flag, then a new adapter with the same callback is set so
		// all rows redraw from alist.
		if (!isSelectAll) {
			isSelectAll = true;
			doSelectAll(alist);
		} else {
			isSelectAll = false;
			doNotSelectAll(alist);
		}
		SelectAreaListviewAdatpter adapter_zone = new SelectAreaListviewAdatpter(
				context, alist, doGetIds);
		listview_zone.setAdapter(adapter_zone);
	}

	@Override
	protected void getHandle() {
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				switch (msg.what) {
				case HANDLEID_SELECT_AREA:
					Map<String, Object> resultMap = JsonService
							.getListContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					// A failed reply closes the screen, while a successful reply with a count of 0
					// leaves the zone list without an adapter.
					if (code == 0) {
						if (Integer.parseInt(resultMap.get("count").toString()) != 0) {
							List<Area> list = JSON.parseArray(
									resultMap.get("list").toString(), Area.class);
							alist.addAll(list);
							// Pre-marking runs before the adapter is built, so the first draw
							// already shows the caller's areas.
							if(!StringUtils.isNullOrEmpty(areaId)){
								doChecked();
							}
							// 设置适配器
							SelectAreaListviewAdatpter adapter_zone = new SelectAreaListviewAdatpter(
									context, alist, doGetIds);
							listview_zone.setAdapter(adapter_zone);
						}
					} else {
						showToast("获取区域失败");
						finish();
					}
					break;

				default:
					break;
				}
			}
		}

	};
	private SelectAreaListviewAdatpter.DoGetSelectAreaId doGetIds = new SelectAreaListviewAdatpter.DoGetSelectAreaId() {

		@Override
		public void doGetIds(Map<String, String> idsMap) {
			// Both strings are rebuilt from the adapter's map on every call, so they reflect the
			// most recent callback only.
			areaIds = StringUtils.getIdsFromMap(idsMap);
			areaNames = StringUtils.getValuesFromMap(idsMap);
		}

	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}
	};

	/**
	 * 选中由id传来的之前已经选择过的区域
	 * 
	 */
	private void doChecked() {

		// For example, areaId "3,7" marks the areas whose getAreaId is "3" and "7". Ids with no
		// matching area are skipped, and each id marks only its first match.
		String[] ids = areaId.split(",");
		String[] selectIds = new String[ids.length];
		int count=0;
		for (int j = 0; j < ids.length; j++) {
			for (int k = 0; k < selectIds.length; k++) {
				if(ids[j].equals(selectIds[k])){
					break;
				}
			}
			for (int i = 0; i < alist.size(); i++) {
				Area item = alist.get(i);
				if(ids[j].equals(item.getAreaId())){
					item.setSelected(true);
					alist.set(i, item);
					selectIds[count]=ids[j];
					count++;
					break;
				}
			}
		}
	}

	/**
	 * 全选
	 * 
	 * @param list
	 */
	private void doSelectAll(List<Area> list) {
		for (int i = 0; i < list.size(); i++) {
			Area item = list.get(i);
			item.setSelected(true);
			list.set(i, item);
		}
	}

	/**
	 * 全不选
	 * 
	 * @param list
	 */
	private void doNotSelectAll(List<Area> list) {
		for (int i = 0; i < list.size(); i++) {
			Area item = list.get(i);
			item.setSelected(false);
			list.set(i, item);
		}
	}

	@Override
	public void goBack(View v) {
		Intent intent = new Intent();
		// Without a selection the result still uses code 102, but it carries an empty areaIds and
		// no areaNames.
		if (!StringUtils.isNullOrEmpty(areaIds)) {
			intent.putExtra("areaIds", areaIds);
			intent.putExtra("areaNames", areaNames);
			setResult(102, intent);
		} else {
			intent.putExtra("areaIds", "");
			setResult(102, intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAsynTask();
	}

}
