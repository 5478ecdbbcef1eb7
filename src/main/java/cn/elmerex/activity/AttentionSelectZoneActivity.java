/*
 * Lets the user pick an area from three linked list columns and returns the chosen ids and names
 * to the calling activity. onCreate builds the handler first, then requests the first-column
 * areas, and viewInit binds each column's adapter to one of the three shared lists blist, mlist
 * and clist. A click in one column marks its row, clears the columns to its right and requests the
 * next level. The handler appends that response to the matching list. A click in the third column,
 * or goBack, sets result code 101 and finishes.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.AreaTypeSelectAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.Config;
import cn.elmerex.entity.Area2;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AttentionSelectZoneActivity extends BaseActivity {
	private Context context;
	private DbUtils db;
	
	private TextView tv_ranktitleone,tv_ranktitletwo,tv_ranktitlethree;
	
	private ListView listview_rankOne,listview_rankTwo,listview_rankThree;
	/**
	 * Each adapter is built over one of the lists below, so the handler and click listeners change
	 * a column by editing its list and then calling notifyDataSetChanged on that adapter.
	 */
	private AreaTypeSelectAdapter adapter1,adapter2,adapter3;
	
	/**
	 * Rows of the first, second and third columns. They are never reassigned, only cleared or
	 * appended to, because these are the list objects handed to the adapters in viewInit.
	 */
	private List<Area2> blist = new ArrayList<Area2>();
	private List<Area2> mlist = new ArrayList<Area2>();
	private List<Area2> clist = new ArrayList<Area2>();
	
	/**
	 * Chosen id and name for each column, at index 0 to 2. A slot stays null until its column is
	 * clicked.
	 */
	private String areaIds[] = new String[3];
	private String areaNames[] = new String[3];
	
	/**
	 * Values of msg.what that tell handleMessage which request a response belongs to.
	 */
	private final int HANDLEID_LOAD_AREA = 1;
	private final int HANDLEID_LOAD_AREA_P = 2;
	private final int HANDLEID_LOAD_AREA_C = 3;
	private final int HANDLEID_LOAD_AREA_D = 4;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_three);
		context = this;
		db = DbUtils.create(context);
		// The handler is built before dataInit because the first request is handed the handler
		// field, which would still be null otherwise.
		getHandle();
		dataInit();
		// viewInit runs after the request is sent. It builds the adapters that the responses are
		// shown through.
		viewInit();
		setListener();
	}
	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout)findViewById(R.id.lay_threelistviewtop);
		((TextView)rlTop.findViewById(R.id.tv_top)).setText("选择地区");
		((Button)rlTop.findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
		
		tv_ranktitleone = (TextView)findViewById(R.id.tv_rankone);
		tv_ranktitleone.setText("全部");
		tv_ranktitletwo = (TextView)findViewById(R.id.tv_ranktwo);
		tv_ranktitletwo.setText("全部");
		tv_ranktitlethree = (TextView)findViewById(R.id.tv_rankthree);
		tv_ranktitlethree.setText("全部");
		
		listview_rankOne = (ListView)findViewById(R.id.listview_rankone);
		listview_rankTwo = (ListView)findViewById(R.id.listview_ranktwo);
		listview_rankThree = (ListView)findViewById(R.id.listview_rankthree);
		
		adapter1 = new AreaTypeSelectAdapter(context, blist,1);
		listview_rankOne.setAdapter(adapter1);
		adapter2 = new AreaTypeSelectAdapter(context, mlist,2);
		listview_rankTwo.setAdapter(adapter2);
		adapter3 = new AreaTypeSelectAdapter(context, clist,3);
		listview_rankThree.setAdapter(adapter3);
	}
	@Override
	protected void dataInit() {
		doGetArea();
	}
	
	/**
	 * Returns the area list version stored by the HANDLEID_LOAD_AREA case, or 0 when none has been
	 * saved yet.
	 */
	private int doSelectVersion(){
		return Config.getSharedPreferences(context).getInt("area_version", 0);
	}
	/**
	 * Sends the stored version, so the reply carries either a new area list with its version or an
	 * empty area string. These are the two branches handled under HANDLEID_LOAD_AREA.
	 */
	private void doGetAreaList() {
		String url = new StringBuilder().append(SYS_URL).append("users/getAreaInfo.html").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("version", doSelectVersion());
		putAsynTask(0, " ", params, url, HANDLEID_LOAD_AREA, handler);
	}
	
	/**
	 * Requests the first-column areas with no parameters; the reply is routed to the
	 * HANDLEID_LOAD_AREA_P case.
	 */
	private void doGetArea() {
		String url = new StringBuilder().append(SYS_URL).append("areainfo/queryArea.html").toString();
		putAsynTask(0, " ", null, url, HANDLEID_LOAD_AREA_P, handler);
	}
	
	/**
	 * Fetches the children of the given first-column area for the second column. doGetAreaDistrict
	 * does the same for the third column.
	 */
	private void doGetAreaCity(String areaId) {
		String url = new StringBuilder().append(SYS_URL).append("areainfo/queryAreaByCity.html").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("areaId", areaId);
		putAsynTask(0, " ", params, url, HANDLEID_LOAD_AREA_C, handler);
	}
	
	private void doGetAreaDistrict(String areaId) {
		String url = new StringBuilder().append(SYS_URL).append("areainfo/queryAreaByDistrict.html").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("areaId", areaId);
		putAsynTask(0, " ", params, url, HANDLEID_LOAD_AREA_D, handler);
	}
	/**
	 * Reads cached areas of level 2 from the local database, sorted by areachar. On an exception
	 * it only prints the error and returns the empty list created above.
	 */
	private List<Area2> doGetParentArea(){
		List<Area2> areas = new ArrayList<Area2>();
		try{
			areas = db.findAll(Selector.from(Area2.class)
					.where(WhereBuilder.b("arealevel", "=", 2)).orderBy("areachar"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return areas;
	}
	/**
	 * Reads cached areas whose parentid equals the given id, sorted by areaname. Errors give an
	 * empty list.
	 */
	private List<Area2> doGetAreaByParentId(String parentId){
		List<Area2> areas = new ArrayList<Area2>();
		try{
			areas = db.findAll(Selector.from(Area2.class)
					.where(WhereBuilder.b("parentid", "=", parentId)).orderBy("areaname"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return areas;
	}
	/**
	 * The table is dropped first so the saved list replaces the cached rows instead of adding to
	 * them. A failure in either step is only printed.
	 */
	private void doSetParentArea(List<Area2> alist){
		try{
			db.dropTable(Area2.class);
			db.saveAll(alist);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void setListener() {
		listview_rankOne.setOnItemClickListener(onitemclicklistener1);
		listview_rankTwo.setOnItemClickListener(onitemclicklistener2);
		listview_rankThree.setOnItemClickListener(onitemClickListener3);
	}
	AdapterView.OnItemClickListener onitemclicklistener1 = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// All first-column rows are unmarked first so that only the clicked row shows as
			// selected.
			formatArea1Selected();
			Area2 area = blist.get(position);
			area.setSelected(true);
			adapter1.notifyDataSetChanged();
			// Responses are appended with addAll, so the second column is cleared and redrawn
			// before its request; otherwise new cities would pile up under the old ones, or old
			// rows would stay on screen when the request fails or finds no cities.
			mlist.clear();
			adapter2.notifyDataSetChanged();
			doGetAreaCity(area.getAreaId());
			clist.clear();
			adapter3.notifyDataSetChanged();
			// Kept for the result that doGetResults builds when the activity ends.
			areaIds[0] = area.getAreaId();
			areaNames[0] = area.getAreaName();
		}
	};
	AdapterView.OnItemClickListener onitemclicklistener2 = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			formatArea2Selected();
			Area2 area = mlist.get(position);
			area.setSelected(true);
			adapter2.notifyDataSetChanged();
			// Cleared and redrawn before the district request for the same reason: the response
			// only appends.
			clist.clear();
			adapter3.notifyDataSetChanged();
			doGetAreaDistrict(area.getAreaId());
			areaIds[1] = area.getAreaId();
			areaNames[1] = area.getAreaName();
		}
	};
	AdapterView.OnItemClickListener onitemClickListener3 = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A third-column click completes the selection, so it records the last slot and
			// returns at once.
			Area2 area = clist.get(position);
			
			areaIds[2] = area.getAreaId();
			areaNames[2] = area.getAreaName();
			Intent intent = new Intent();
			// Ids and names are joined in the same slot order, so the nth id in one extra matches
			// the nth name in the other.
			intent.putExtra("areaIds", doGetResults(areaIds));
			intent.putExtra("areaNames", doGetResults(areaNames));
			// Result code 101 is used on every exit, so the caller can tell a pick from a cancel
			// only by whether these extras are present.
			setResult(101, intent);
			finish();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		}
	}
	@Override
	protected void getHandle() {
		handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// Each case needs a non-empty reply whose code is 0. On success it parses the list
				// and appends it to the column that made the request.
				switch (msg.what) {
				case HANDLEID_LOAD_AREA:
					if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
						Map<String, Object> result = JsonService.getContentJson(msg.obj.toString());
						// Unlike the other cases, a non-zero code here shows no message and leaves
						// the first column unchanged.
						if(Integer.parseInt(result.get("code").toString()) == 0){
							Map<String, Object> map = JsonService.getAreaAndVersion(result.get("data").toString());
							String str_area = map.get("area").toString();//获取地区列表
							List<Area2> alist = new ArrayList<Area2>();
							// A non-empty area string means the server sent a newer list. The
							// version is stored and the cache is rewritten. The list is then
							// reread from the database, so the column gets only level-2 rows, in
							// areachar order.
							if(!StringUtils.isNullOrEmpty(str_area)){
								alist = JSON.parseArray(str_area,Area2.class);
								Config.setSharedPreferences(context, "area_version", Integer.parseInt(map.get("version").toString()));
								doSetParentArea(alist);
								alist = doGetParentArea();
								blist.addAll(alist);
							}else{
								//如果数据库没有更新，取当前地区列表
								alist = doGetParentArea();
								blist.addAll(alist);
							}
							adapter1.notifyDataSetChanged();
						}
					}else{
						// An empty reply closes the activity, since the first column cannot be
						// filled.
						showToast("获取地区列表失败！");
						finish();
					}
					break;
				case HANDLEID_LOAD_AREA_P:
					if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
						Map<String, Object> result = JsonService.getListContentJson(msg.obj.toString());
						if(Integer.parseInt(result.get("code").toString()) == 0){
							// A count of 0 means there are no first-column areas, so the dependent
							// columns are emptied as well.
							if(Integer.parseInt(result.get("count").toString()) != 0){
								List<Area2> alist = JSON.parseArray(result.get("list").toString(),Area2.class);
								blist.addAll(alist);
								adapter1.notifyDataSetChanged();
							}else{
								mlist.clear();
								adapter2.notifyDataSetChanged();
								clist.clear();
								adapter3.notifyDataSetChanged();
							}
						}else{
							// MessageCode turns the reply into a message to show, falling back to
							// the given text.
							showToast(MessageCode.getMessageCodeValue(context, result, "加载失败"));
						}
					}else{
						showToast("加载失败");
					}
					break;
				case HANDLEID_LOAD_AREA_C:
					if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
						Map<String, Object> result = JsonService.getListContentJson(msg.obj.toString());
						if(Integer.parseInt(result.get("code").toString()) == 0){
							if(Integer.parseInt(result.get("count").toString()) != 0){
								List<Area2> alist = JSON.parseArray(result.get("list").toString(),Area2.class);
								mlist.addAll(alist);
								adapter2.notifyDataSetChanged();
							}else{
								// No cities means no districts either, so the third column is
								// emptied. The second column was already cleared by the click that
								// sent this request.
								clist.clear();
								adapter3.notifyDataSetChanged();
							}
						}else{
							showToast(MessageCode.getMessageCodeValue(context, result, "加载失败"));
						}
					}else{
						showToast("加载失败");
					}
					break;
				case HANDLEID_LOAD_AREA_D:
					if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
						Map<String, Object> result = JsonService.getListContentJson(msg.obj.toString());
						if(Integer.parseInt(result.get("code").toString()) == 0){
							if(Integer.parseInt(result.get("count").toString()) != 0){
								List<Area2> alist = JSON.parseArray(result.get("list").toString(),Area2.class);
								// Appends to clist, which the second-column click emptied before
								// sending this request.
								clist.addAll(alist);
								adapter3.notifyDataSetChanged();
							}else{
								clist.clear();
								adapter3.notifyDataSetChanged();
							}
						}else{
							showToast(MessageCode.getMessageCodeValue(context, result, "加载失败"));
						}
					}else{
						showToast("加载失败");
					}
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Unmarks every first-column row. With an empty list the loop is skipped.
	 */
	private void formatArea1Selected(){
		if(blist.size() != 0){
			for(int i = 0;i < blist.size();i ++){
				Area2 area = blist.get(i);
				area.setSelected(false);
				blist.set(i, area);
			}
		}
	}
	private void formatArea2Selected(){
		if(mlist.size() != 0){
			for(int i = 0;i < mlist.size();i ++){
				Area2 area = mlist.get(i);
				area.setSelected(false);
				mlist.set(i, area);
			}
		}
	}
	/**
	 * Joins the non-empty entries, each followed by a comma, skipping null or empty slots. For
	 * example, {"5", "", null} gives "5,", and that string is passed to getsubstringLastWord.
	 */
	private String doGetResults(String[] values){
		StringBuffer sb = new StringBuffer();
		for (int i = 0;i < values.length;i ++){
			if(!StringUtils.isNullOrEmpty(values[i])){
				sb.append(values[i]+",");
			}
		}
		return StringUtils.getsubstringLastWord(sb.toString());
	}
	@Override
	public void goBack(View v) {
		// Ids and names are returned only when all three slots are filled. Otherwise the result
		// carries no data.
		if(!StringUtils.isNullOrEmpty(areaIds[0]) && !StringUtils.isNullOrEmpty(areaIds[1]) && !StringUtils.isNullOrEmpty(areaIds[2])){
			Intent intent = new Intent();
			intent.putExtra("areaIds", doGetResults(areaIds));
			intent.putExtra("areaNames", doGetResults(areaNames));
			setResult(101, intent);
		}else{
			setResult(101);
		}
		finish();
	}
}
