/*
 * Shows a paged, pull-to-refresh list of purchase requests from the server, filtered by brand,
 * model, colour and area selectors along the top. Each selector opens a shared panel (a title row
 * plus a list) whose options come either from a server request or from rows cached in the local
 * database. Network replies arrive in the handler by message id, which either fills the main list
 * or fills and shows the panel. Choosing an option updates the filter fields, clears the filters
 * that depend on it, and restarts the search from page one. The ISSHOW flags track which panel is
 * open, and the ISLOAD flags track which option tables are already cached.
 */
package cn.elmerex.frag.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.account.IssueToBuyActivity;
import cn.elmerex.activity.account.IssueToBuyDetailActivity;
import cn.elmerex.adapter.IndexListviewAdapter;
import cn.elmerex.adapter.ListviewDialogAdapter;
import cn.elmerex.adapter.SelectAreaListviewAdatpter;
import cn.elmerex.base.BaseEntity;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Area;
import cn.elmerex.entity.Brand;
import cn.elmerex.entity.Colors;
import cn.elmerex.entity.Model;
import cn.elmerex.entity.Purcha;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IndexQQGFragment extends BaseFragment implements View.OnClickListener,PullDownView.OnPullDownListener{
	
	private ImageView ivSelTop;
	private ListView listview,selListview;
	private DbUtils db;
	private Button btnSel1,btnSel2,btnSel3,btnSel4,btnAreaSure,btnSearch;
	private IndexListviewAdapter adapter;
	private TextView selTextview;
	private MyApplication mApplication;
	private PullDownView pListview;
	/**
	 * Filter values sent with every search; an empty string means that filter is off.
	 */
	private String brandId = "",modelId="",colorName ="",ramId="",operatorId="";
	/**
	 * Message ids shared between each request and the matching branch of the handler.
	 */
	private final int HANDLEID_GET_QIANGQIUGOU=1,HANDLEID_GET_SEARCH_BRAND=0x201,HANDLEID_GET_SEARCH_MODEL=0x202,HANDLEID_GET_SEARCH_COLOR=0x203,
			HANDLEID_GET_SEARCH_AREA=0x204;
	/**
	 * ISSHOW flags record which selector panel is open, and opening one clears the rest. ISLOAD
	 * flags record whether that option table already sits in the local database.
	 */
	private boolean ISLOADMORE=false,ISSHOWBRAND=false,ISSHOWMODEL=false,ISSHOWCOLOR=false,ISSHOWAREA=false,ISLOADBRAND=false,ISLOADMODEL=false,
			ISLOADCOLOR=false,ISLOADAREA=false;
	private List<Purcha> list = new ArrayList<Purcha>();
	/**
	 * One-based page number sent as pageIndex; reset to 1 for a new search and incremented by
	 * onMore.
	 */
	private int PAGE_INDEX=1;
	private boolean ISSHOWMORE=true,ISCACHE=false;
	private String areaIds = "";
	private boolean ISSEARCH=false,ISRERESH=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views must be found before setListener attaches click listeners to them, and dataInit
		// runs last because it fires the first search request.
		View view = inflater.inflate(R.layout.fragment_index2, null);
		mApplication = (MyApplication)getActivity().getApplication();
		db = DbUtils.create(getActivity());
		viewInit(view);
		setListener();
		getHandle();
		dataInit();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		
		// 初始化列表
		adapter = new IndexListviewAdapter(getActivity(), list, 1);
		pListview = (PullDownView) view.findViewById(R.id.home_listview);
		listview = pListview.getListView();
		listview.setAdapter(adapter);
		pListview.setShowHeader();
		pListview.setShowFooter();
		pListview.removieFootView();
		pListview.setOnPullDownListener(this);
		pListview.enableAutoFetchMore(true, 1);
		
		// 顶部选择图标
		ivSelTop = (ImageView)view.findViewById(R.id.iv_sel_img);
		btnSel1=(Button)view.findViewById(R.id.btn_sel1);
		btnSel2=(Button)view.findViewById(R.id.btn_sel2);
		btnSel3=(Button)view.findViewById(R.id.btn_sel3);
		btnSel4=(Button)view.findViewById(R.id.btn_sel4);
		btnSel2.setEnabled(false);
		btnSel3.setEnabled(false);
		selListview = (ListView)view.findViewById(R.id.sel_listview);
		selTextview =(TextView)view.findViewById(R.id.sel_body_title);
		btnAreaSure = (Button)view.findViewById(R.id.btn_sure);
		btnSearch = (Button)view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
	}
	
	@Override
	protected void dataInit() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.home_sel_top);
		int bW = bitmap.getWidth();
		int sW = mApplication.getScreenWidth();
		// Centres the marker image at three eighths of the screen width, using integer division.
		// For example, a screen 1080 wide and an image 40 wide give 135*3 - 20 = 385.
		int offset = (sW/8)*3 - bW/2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivSelTop.setImageMatrix(matrix);
		
		mApplication.setScreenWidth(sW);
		pListview.setShowHeader();
		pListview.setOnPullDownListener(this);
		pListview.enableAutoFetchMore(true, 0);
		// 初始化Flag
		ISSEARCH = false;
		brandId = "";
		modelId = "";
		colorName = "";
		ramId = "";
		operatorId = "";
		doSearchQQG();
	}

	@Override
	protected void setListener() {
		btnSel1.setOnClickListener(this);
		btnSel2.setOnClickListener(this);
		btnSel3.setOnClickListener(this);
		btnSel4.setOnClickListener(this);
		btnAreaSure.setOnClickListener(this);
		selTextview.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The offset of one skips the header row that the pull-down list shows above the
				// entries.
				intent.putExtra("buyingId", list.get(position-1).getBuyingId());
				intent.setClass(getActivity(), IssueToBuyDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void getHandle() {
		
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			 // An empty reply for any request only stops the refresh and load-more indicators and
			 // ends load-more mode.
			 String result = msg.obj.toString();
			 if (!StringUtils.isNullOrEmpty(result)){
				 Map<String,Object> resultMap = JsonService.getListContentJson(result); 
				 int code = Integer.parseInt(resultMap.get("code").toString());
				 switch (msg.what) {
				 	case HANDLEID_GET_QIANGQIUGOU:
				 		// Both the refresh and the load-more indicators are stopped whichever one
				 		// started this request.
				 		pListview.RefreshComplete();
				 		pListview.notifyDidMore();
				 		pListview.setShowFooter();
				 		if (code == 0){
				 			int count = Integer.parseInt(resultMap.get("count").toString());
				 			if (count != 0){
					 			List<Purcha> purcha = JSON.parseArray((String)resultMap.get("list")
					 					, Purcha.class);
					 			// 缓存数据
					 			doSetDataToCache(purcha,ISLOADMORE);
					 			// In load-more mode the page is appended; otherwise it replaces
					 			// the list, as after a refresh or a new filter.
					 			if (ISLOADMORE){
					 				ISLOADMORE = false;
					 				list.addAll(purcha);
					 			}
					 			else{
					 				list.clear();
					 				list.addAll(purcha);
				 				}
						 		// A page shorter than the page size of 12 is treated as the last
						 		// one. For example, 7 rows hide the "more" footer.
						 		if (purcha.size()<12){
						 			pListview.setFooterTvNull();
						 			ISSHOWMORE = false;
						 		}
						 		adapter.notifyDataSetChanged();
				 			}else{
				 				ISLOADMORE = false;
				 				ISSHOWMORE = false;
						 		pListview.setFooterTvNull();
				 			}
				 		}else{
				 			// A non-zero code also ends paging, so a failed page stops further
				 			// automatic fetches.
				 			if (ISLOADMORE){
				 				ISLOADMORE = false;
				 			}
				 			ISSHOWMORE = false;
					 		pListview.setFooterTvNull();
				 		}
				 		break;
				 	case HANDLEID_GET_SEARCH_BRAND:
				 		// 获得品牌
				 		loadSearch(code,ISLOADBRAND,ISSHOWBRAND,1,resultMap,Brand.class);
				 		break;
				 	case HANDLEID_GET_SEARCH_MODEL:
				 		 // 获得型号
				 		loadSearch(code,ISLOADMODEL,ISSHOWMODEL,2,resultMap,Model.class);
				 		break;
				 	case HANDLEID_GET_SEARCH_COLOR:
				 		 // 获得颜色
				 		loadSearch(code,ISLOADCOLOR,ISSHOWCOLOR,3,resultMap,Colors.class);
				 		break;
				 	case HANDLEID_GET_SEARCH_AREA:
				 		// 获取地区
				 		loadArea(code,resultMap);
				 		break;
				 }
			 }else{
				 pListview.RefreshComplete();
				 pListview.notifyDidMore();
				 pListview.setFooterTvNull();
				 ISLOADMORE = false;
			 }
		}
	};
	
	/**
	 * Called by the option adapter when a brand (type 1), model (type 2) or colour (any other
	 * type) is picked. It closes the panel and reruns the search.
	 */
	private ListviewDialogAdapter.SendId mSendId = new ListviewDialogAdapter.SendId() {
		@Override
		public void doGetId(int type, Object obj) {
			selListview.setVisibility(View.GONE);
			selTextview.setVisibility(View.GONE);
			ISSEARCH = true;
			if (type ==1){
				// 品牌
				Brand brand = (Brand)obj;
				ISSHOWBRAND = false;
				btnSel1.setText(brand.getBrandName());
				btnSel1.setSelected(true);
				btnSel1.setTextColor(getActivity().getResources().getColor(R.color.white));
				// A new brand makes the model and colour choices invalid, so they are cleared
				// along with their cached tables.
				if (!brandId.equals(brand.getBrandId())){
					brandId = brand.getBrandId();
					modelId = "";
					colorName = "";
					ramId = "";
					operatorId = "";
					btnSel2.setText("选型号");
					btnSel2.setEnabled(true);
					btnSel2.setSelected(false);
					btnSel2.setTextColor(getActivity().getResources().getColor(R.color.orange));
					
					try {
						db.deleteAll(Model.class);
						db.deleteAll(Colors.class);
						ISLOADMODEL = false;
						btnSel3.setEnabled(false);
						btnSel3.setText("选颜色");
						btnSel3.setTextColor(getActivity().getResources().getColor(R.color.orange));
						// Requests the new brand's models while ISSHOWMODEL is false. The reply is
						// cached but not shown until the model button is pressed.
						doSearch("", btnSel2, false);
						doSearchInit();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					btnSel2.setEnabled(true);
					btnSel2.setSelected(true);
					btnSel2.setTextColor(getActivity().getResources().getColor(R.color.white));
					btnSel3.setEnabled(true);
					btnSel3.setSelected(true);
					btnSel3.setTextColor(getActivity().getResources().getColor(R.color.white));
				}
			}else if (type == 2){
				// 型号
				Model model = (Model)obj;
				ISSHOWMODEL = false;
				// Model identity is the concatenation of model, RAM and operator ids, so the same
				// model with another RAM or operator counts as a change.
				String tag = modelId + ramId + operatorId;
				String model2 = model.getModelId() + model.getRamId() + model.getOperatorId();
				if (!tag.equals(model2)){
					modelId = model.getModelId();
					ramId = model.getRamId();
					operatorId = model.getOperatorId();
					colorName = "";
					ISLOADCOLOR = false;
					btnSel2.setText(model.getModelName());
					btnSel2.setEnabled(true);
					btnSel2.setSelected(true);
					btnSel2.setTextColor(getActivity().getResources().getColor(R.color.white));
					btnSel3.setEnabled(true);
					btnSel3.setText("选颜色");
					btnSel3.setTextColor(getActivity().getResources().getColor(R.color.orange));
					btnSel3.setSelected(false);
					try {
						db.deleteAll(Colors.class);
						// Prefetches colours for the new model without opening the panel, as for
						// models after a brand change.
						doSearch("", btnSel3, false);
						doSearchInit();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					btnSel3.setEnabled(true);
					btnSel3.setSelected(true);
					btnSel3.setTextColor(getActivity().getResources().getColor(R.color.white));
				}
			}else{
				// 颜色
				ISSHOWCOLOR = false;
				Colors colors = (Colors)obj;
				colorName = colors.getColorName();
				btnSel3.setText(colors.getColorName());
				btnSel3.setSelected(true);
				btnSel3.setTextColor(getActivity().getResources().getColor(R.color.white));
				doSearchInit();
			}
		}
		@Override
		public void doGetId(Map<String, String> obj) {}
	};
	
	public SelectAreaListviewAdatpter.DoGetSelectAreaId doGetIds = new SelectAreaListviewAdatpter.DoGetSelectAreaId() {
		@Override
		public void doGetIds(Map<String, String> map) {
			// The button label only changes when the selection has display values. The ids are
			// stored even when empty, and then the confirm button refuses them.
			areaIds = StringUtils.getIdsFromMap(map);
			if (!StringUtils.isNullOrEmpty(StringUtils.getValuesFromMap(map))){
				btnSel4.setText(StringUtils.getValuesFromMap(map));
				btnSel4.setSelected(true);
				btnSel4.setTextColor(getActivity().getResources().getColor(R.color.white));
			}
		}
	};
	
	
	private void doSearchQQG(){
		// Puts the list into loading state before the request.
		pListview.setLoadMore(true);
		pListview.setFootOnLoading();
		String url = SYS_URL + "purchase/searchPurchaseInfo.html";
		Map<String , Object> params = new HashMap<String, Object>();
		// A session id is sent only when logged in, so anonymous users get the public search.
		if (mApplication.isLogin()){
			params.put("sessionid", mApplication.getSessionid());
		}
		params.put("brandId", brandId);
		params.put("modelId", modelId);
		params.put("colorName", colorName);
		params.put("areaId", areaIds);
		// Null RAM and operator ids are sent as empty strings.
		params.put("ramId", StringUtils.isNullOrEmpty(ramId) ? "" : ramId);
		params.put("operatorId", StringUtils.isNullOrEmpty(operatorId) ? "" : operatorId);
		params.put("pagesize", 12);
		params.put("pageIndex", PAGE_INDEX);
		putAsynTask(1, " ", params, url, HANDLEID_GET_QIANGQIUGOU, handler);
	}
	
	/**
	 * Clears the visible rows before the request so that rows from the old filter are not shown
	 * while the new page loads.
	 */
	private void doSearchInit(){
		PAGE_INDEX = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		doSearchQQG();
	}
	
	private void doSearchArea(){
		// After the first area load the rows come from the database, marked with the current
		// selection. Otherwise the server is asked and loadArea shows the reply.
		if (ISLOADAREA){
			try {
				List<Area> area = db.findAll(Area.class);
				area = doSelectedAreaList(area);
				showSearch(area, 4, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			String url = SYS_URL + "areainfo/queryArea.html";
			putAsynTask(0, " ", null, url, HANDLEID_GET_SEARCH_AREA, handler);
		}
	}
	
	/**
	 * 缓存数据
	 * @param data
	 * @param isLoadMore
	 */
	private void doSetDataToCache(List<Purcha> data,boolean isLoadMore){
		try {
			ISCACHE = true;
			// Mirrors the on-screen list: a load-more page is appended to the cached rows and any
			// other page replaces them.
			if (ISLOADMORE) db.saveAll(data);
			else {
				db.deleteAll(Purcha.class);
				db.saveAll(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private List<Purcha> doGetDataFromCache(){
		List<Purcha> purcha = new ArrayList<Purcha>();
		try {
			// On a DbException the empty list made above is returned.
			purcha = db.findAll(Purcha.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return purcha;
	}
	
	/**
	 * 加载筛选
	 * @param title
	 * @param btn
	 * @param isChange
	 */
	private void doSearch(String title,Button btn,boolean isChange){
		// Each selector reads its options from the database once loaded, otherwise from the
		// server. Models need a chosen brand and colours a chosen model before any request is
		// made; without one, the cached table is read.
		switch (btn.getId()) {
			case R.id.btn_sel1:
				
				if (!ISLOADBRAND){
					String url = SYS_URL + "productSelection/queryBrand.html";
					putAsynTask(0, "", null, url, HANDLEID_GET_SEARCH_BRAND, handler);
				}else{
					try {
						List<Brand> list = db.findAll(Brand.class);
						showSearch(list,1,ISSHOWBRAND);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_sel2:
				
				if (!ISLOADMODEL && !StringUtils.isNullOrEmpty(brandId)){
					String url = SYS_URL + "productSelection/queryModel.html";
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("brandId", brandId);
					putAsynTask(0, "", params, url, HANDLEID_GET_SEARCH_MODEL, handler);
				}else{
					try {
						List<Model> list = db.findAll(Model.class);
						showSearch(list,2,ISSHOWMODEL);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_sel3:
				
				if (!ISLOADCOLOR && !StringUtils.isNullOrEmpty(modelId)){
					String url = SYS_URL + "productSelection/queryColor.html";
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("brandId", brandId);
					params.put("modelId", modelId);
					params.put("ramId", StringUtils.isNullOrEmpty(ramId) ? "" : ramId);
					params.put("operatorId", StringUtils.isNullOrEmpty(operatorId) ? "" : operatorId);
					putAsynTask(0, "", params, url, HANDLEID_GET_SEARCH_COLOR, handler);
				}else{
					try {
						List<Colors> list = db.findAll(Colors.class);
						showSearch(list, 3,ISSHOWCOLOR);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
		}
		
		// Panel title is only replaced for user-opened panels, not for the silent prefetches that
		// pass false.
		if (isChange) selTextview.setText(title);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure:
				// Confirming areas requires at least one area; otherwise a toast is shown and the
				// panel stays open.
				if (StringUtils.isNullOrEmpty(areaIds)) showToast("请选择区域！");
				else{
					ISSHOWAREA = false;
					ISSEARCH = true;
					closeShowDiaolog();
					doSearchInit();
				}
				break;
			case R.id.btn_sel1:
				// 品牌  
				if (!ISSHOWBRAND){
					ISSHOWBRAND = true;
					ISSHOWMODEL = false;
					ISSHOWCOLOR = false;
					ISSHOWAREA = false;
					doSearch("全部品牌", btnSel1, true);
				}else{
					ISSHOWBRAND = false;
					closeShowDiaolog();
				}
				
				break;
			case R.id.btn_sel2:
				if (!ISSHOWMODEL){
					ISSHOWMODEL = true;
					ISSHOWBRAND = false;
					ISSHOWCOLOR = false;
					ISSHOWAREA = false;
					doSearch("全部型号", btnSel2, true);
				}else{
					ISSHOWMODEL = false;
					closeShowDiaolog();
				}
				break;
			case R.id.btn_sel3:
				if (!ISSHOWCOLOR){
					ISSHOWCOLOR = true;
					ISSHOWMODEL = false;
					ISSHOWBRAND = false;
					ISSHOWAREA = false;
					doSearch("全部颜色", btnSel3, true);
				}else{
					ISSHOWCOLOR = false;
					closeShowDiaolog();
				}
				break;
			case R.id.btn_sel4:
				if (!ISSHOWAREA){
					ISSHOWAREA = true;
					ISSHOWCOLOR = false;
					ISSHOWMODEL = false;
					ISSHOWBRAND = false;
					selTextview.setText("全部区域");
					btnAreaSure.setVisibility(View.VISIBLE);
					doSearchArea();
				}else{
					ISSHOWAREA = false;
					btnAreaSure.setVisibility(View.GONE);
					closeShowDiaolog();
				}
				break;
			// The panel title works as an "all" choice: it clears the filter of the open panel,
			// plus any filters that depend on it, then searches again.
			case R.id.sel_body_title:
				if (ISSHOWBRAND){
					// 品牌
					brandId = "";
					modelId = "";
					colorName = "";
					ramId = "";
					operatorId = "";
					closeShowDiaolog();
					btnSel1.setText("选品牌");
					btnSel2.setText("选型号");
					btnSel3.setText("选颜色");
					btnSel1.setTextColor(getActivity().getResources().getColor(R.color.orange));
					btnSel2.setTextColor(getActivity().getResources().getColor(R.color.orange));
					btnSel3.setTextColor(getActivity().getResources().getColor(R.color.orange));
					btnSel1.setSelected(false);
					btnSel2.setEnabled(false);
					btnSel3.setEnabled(false);
					ISSHOWBRAND = false;
					doSearchInit();
				}else if (ISSHOWMODEL){
					// 型号
					modelId = "";
					colorName = "";
					ramId = "";
					operatorId = "";
					closeShowDiaolog();
					btnSel2.setText("选型号");
					btnSel2.setSelected(false);
					btnSel2.setTextColor(getActivity().getResources().getColor(R.color.orange));
					btnSel3.setEnabled(true);
					btnSel3.setSelected(false);
					btnSel3.setTextColor(getActivity().getResources().getColor(R.color.orange));
					ISSHOWMODEL = false;
					doSearchInit();
				}else if(ISSHOWCOLOR){
					// 颜色
					colorName = "";
					closeShowDiaolog();
					btnSel3.setText("选颜色");
					btnSel3.setSelected(false);
					btnSel3.setTextColor(getActivity().getResources().getColor(R.color.orange));
					ISSHOWCOLOR = false;
					doSearchInit();
				}else if (ISSHOWAREA){
					areaIds = "";
					closeShowDiaolog();
					btnSel4.setText("选区域");
					btnSel4.setSelected(false);
					btnSel4.setTextColor(getActivity().getResources().getColor(R.color.orange));
					ISSHOWAREA = false;
					doSearchInit();
				}
				break;
			case R.id.btn_search:
				Intent intent = new Intent();
				if (!mApplication.isLogin()) {
					// After a login prompt, ISRERESH makes onStart reload the list once the user
					// returns.
					ISRERESH = true;
					showLoginWindow();
				}else{
					intent.putExtra("detail", false);
					intent.putExtra("isAccount", false);
					intent.setClass(getActivity(), IssueToBuyActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
	

	/**
	 * Marks each area whose id appears in the comma-separated areaIds, changing the given list in
	 * place and returning it. For example, areaIds "3,7" marks the areas with ids 3 and 7. A null
	 * input gives an empty list.
	 */
	private List<Area> doSelectedAreaList(List<Area> areas){
		List<Area> selArea = new ArrayList<Area>();
		if (areas != null ){
			if (!StringUtils.isNullOrEmpty(areaIds)){
				String[] areaIda = areaIds.split(",");
				for (int i = 0; i < areas.size(); i++) {
					for (int j = 0; j < areaIda.length; j++) {
						Area area = areas.get(i);
						if (area.getAreaId().equals(areaIda[j])){
							area.setSelected(true);
							areas.set(i, area);
						}
					}
				}
			}
			selArea = areas;
		}
		return selArea;
	}
	
	/**
	 * Hides the shared panel and its confirm button, and brings back the search button that the
	 * panel covers.
	 */
	private void closeShowDiaolog(){
		btnAreaSure.setVisibility(View.GONE);
		selTextview.setVisibility(View.GONE);
		selListview.setVisibility(View.GONE);
		btnSearch.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unchecked")
	private void loadSearch(int code,boolean isLoadData,boolean isShow,int type, Map<String,Object> resultMap,Class<? extends BaseEntity> obj){
		if (code == 0){
			List<? extends BaseEntity> list = JSON.parseArray(resultMap.get("data").toString(), obj);
			try {
				db.deleteAll(obj);
				db.saveAll(list);
				showSearch(list,type,isShow);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadArea(int code,Map<String, Object> resultMap){
		if (code == 0){
			// Areas come under "list", not "data". After this first successful load, ISLOADAREA
			// makes later openings read from the database.
			List<Area> list = JSON.parseArray(resultMap.get("list").toString(), Area.class);
			try {
				db.deleteAll(Area.class);
				db.saveAll(list);
				ISLOADAREA = true;
				showSearch(list, 4, true);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The area panel (type 4) always opens with the multi-select adapter. Other types open only
	 * when isshow is true, and the current filter ids are passed to that adapter.
	 */
	private void showSearch(List<? extends  BaseEntity> list,int type,boolean isshow){
		if (type == 4){
			SelectAreaListviewAdatpter adapter = new SelectAreaListviewAdatpter(getActivity(), list, doGetIds);
			selListview.setAdapter(adapter);
			selListview.setVisibility(View.VISIBLE);
			selTextview.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);
		}else{
			if (isshow){
				ListviewDialogAdapter adapter = new ListviewDialogAdapter(getActivity(), list, type, mSendId, brandId, modelId, ramId, operatorId,colorName);
				selListview.setAdapter(adapter);
				selListview.setVisibility(View.VISIBLE);
				selTextview.setVisibility(View.VISIBLE);
				btnSearch.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh() {
		PAGE_INDEX = 1;
		doSearchQQG();
	}

	@Override
	public void onMore() {
		// Load-more mode makes the handler append the next page to the list and to the cache.
		ISLOADMORE = true;
		PAGE_INDEX++;
		doSearchQQG();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads once, either after a login prompt from this screen or when the application-wide
		// flag is set. It clears the brand, model and colour filters, but only when the user is
		// logged in; the flags are cleared either way.
		if (ISRERESH || mApplication.ISREFRESH){
			ISRERESH = false;
			mApplication.ISREFRESH = false;
			if (mApplication.isLogin()){
				brandId = "";
				modelId = "";
				colorName = "";
				ramId = "";
				operatorId = "";
				doSearchInit();
			}
		}
	}
	
}
