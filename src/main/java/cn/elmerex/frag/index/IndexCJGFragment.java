/*
 * Shows a paged product list that can be narrowed by brand, model, color and area, with one shared
 * panel (selListview plus selTextview) that lists the choices for whichever filter button is open.
 * Choice lists and product pages are requested through putAsynTask, and each reply comes back to
 * the handler, keyed by its message id. The handler stores choice lists in local DbUtils tables
 * before showing them, and mirrors product pages into Product rows marked db_type 2. Picking an
 * entry calls back through mSendId or doGetIds, which updates the filter strings, clears the
 * levels that depend on it, and restarts the product search from page 1. The filters are chained:
 * the model button stays disabled until a brand is picked, and the color button until a model is.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.PhoneModelDetailActivity;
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
import cn.elmerex.entity.Product;
import cn.elmerex.frag.CartFragment;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IndexCJGFragment extends BaseFragment implements View.OnClickListener,PullDownView.OnPullDownListener{
	private MyApplication mApplication;
	/**
	 * These labels list the fields in order; btnSel2 and btnSel3 start disabled in viewInit and
	 * are enabled only as the higher level gets a value.
	 */
	private Button btnSel1,btnSel2,btnSel3,btnSel4; //全部品牌，全部型号，全部颜色,全部区域
	private ImageView ivSelTop;
	/**
	 * Current filter values, sent as they are with every product search; an empty string means the
	 * filter is unset. Choosing a new brand clears the other four.
	 */
	private String brandId = "",modelId = "",colorName = "",ramId="",operatorId="";
	private ListView selListview;
	private TextView selTextview; //显示condition的布局title
	
	private PullDownView pListview;
	private DbUtils db ;
	/**
	 * Message ids that route each server reply to its branch in the handler.
	 */
	private final int HANDLEID_GET_CHAJIAGE = 0x001;
	private final int HANDLEID_GET_SEARCH_BRAND = 0x201;
	private final int HANDLEID_GET_SEARCH_MODEL = 0x202;
	private final int HANDLEID_GET_SEARCH_COLOR = 0x203;
	private final int HANDLEID_GET_SEARCH_AREA = 0x204;
	/**
	 * The ISSHOW flags record which filter panel is open, and onClick keeps at most one of them
	 * true. The ISLOAD flags choose between fetching a choice list and reading it from its local
	 * table.
	 */
	private boolean ISLOADMORE = false,
			ISSHOWBRAND = false,
			ISSHOWMODEL = false,
			ISSHOWCOLOR = false,
			ISSHOWAREA = false,
			ISLOADBRAND = false,
			ISLOADMODEL = false,
			ISLOADCOLOR = false,
			ISLOADAREA = false;
	
	private IndexListviewAdapter adapter;
	private ListView listview;
	private List<Product> list = new ArrayList<Product>();
	/**page 页数 初始值1*/
	private int PAGE_INDEX = 1;
	private boolean ISSHOWMORE = true;
	private boolean ISCACHE = false;
	
	private Button btnAreaSure;//地区确定
	private String areaIds="",areaNames="";
	
	/**
	 * Receives every server reply on the main thread. A "code" of 0 means success, and any other
	 * code ends paging without touching the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result =  msg.obj.toString();
			// An empty reply ends both pull states, clears the load-more flag and shows the end
			// footer without touching the list or any filter.
			if(!StringUtils.isNullOrEmpty(result)){
				Map<String, Object> resultMap = JsonService.getListContentJson(result);
				int code = Integer.parseInt(resultMap.get("code").toString());
				switch (msg.what) {
				case HANDLEID_GET_SEARCH_BRAND:
					loadSearch(code, ISLOADBRAND, ISSHOWBRAND, 1, resultMap, Brand.class);
					break;
				case HANDLEID_GET_SEARCH_MODEL:
					loadSearch(code, ISLOADMODEL, ISSHOWMODEL, 2, resultMap, Model.class);
					break;
				case HANDLEID_GET_SEARCH_COLOR:
					loadSearch(code, ISLOADCOLOR, ISSHOWCOLOR, 3, resultMap, Colors.class);
					break;
				case HANDLEID_GET_SEARCH_AREA:
					loadArea(code, resultMap);
					break;
				case HANDLEID_GET_CHAJIAGE:
					// Both pull indicators are stopped before the result is checked, so a refresh
					// or load-more never stays spinning after a reply.
					pListview.RefreshComplete();
					pListview.notifyDidMore();
					if(code == 0){
						int count = Integer.parseInt(resultMap.get("count").toString());
						if(count!=0){
							List<Product> products = JSON.parseArray((String) resultMap.get("list"), Product.class);
							doSetDataToCache(products, ISLOADMORE);
							// The request asks for 12 rows per page, so a shorter page must be the
							// last one: a reply of 7 products shows the end footer, while 12
							// leaves loading more possible.
							if(products.size() < 12){
								pListview.setFooterTvNull();
								ISSHOWMORE = false;
							}
							// On load-more the page is appended to what is shown; otherwise it
							// replaces the list, as for a refresh or a new filter.
							if(ISLOADMORE){
								ISLOADMORE = false;
								list.addAll(products);
							}else{
								list.clear();
								list.addAll(products);
							}
							adapter.notifyDataSetChanged();
						}else{
							ISLOADMORE = false;
							ISSHOWMORE = false;
							pListview.setFooterTvNull();
						}
					}else{
						if(ISLOADMORE){
							ISLOADMORE = false;
						}
						ISSHOWMORE = false;
						pListview.setFooterTvNull();
					}
					break;
				}
			}else{
				ISLOADMORE = false;
				pListview.RefreshComplete();
				pListview.notifyDidMore();
				pListview.setFooterTvNull();
				adapter.notifyDataSetChanged();
			}
		};
	};
	
	@Override
	protected void getHandle() {
	}
	
	
	/**
	 * Called by the choice panel with the level that was picked (1 brand, 2 model, 3 color) and
	 * the picked entity.
	 */
	private ListviewDialogAdapter.SendId mSendId = new ListviewDialogAdapter.SendId() {
		public void doGetId(int position, Object object) {
			if (position==1) {		//得到品牌id
				Brand brand = (Brand) object;
				ISSHOWBRAND = false;
				btnSel1.setText(brand.getBrandName());
				btnSel1.setSelected(true);
				btnSel1.setTextColor(getActivity().getResources().getColor(R.color.white));
				// The model and color lists depend on the brand, so a new brand deletes both
				// cached tables and clears ISLOADMODEL, which makes the next model lookup ask the
				// server again. Re-picking the same brand keeps every lower filter as it was.
				if (!brandId.equals(brand.getBrandId())) {
					brandId = brand.getBrandId();
					modelId="";
					colorName="";
					ramId="";
					operatorId="";
					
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
						// Fetches the model list for the new brand right away. Because ISSHOWMODEL
						// is false at this point, loadSearch saves the list but does not open the
						// panel.
						doSearch("", btnSel2,false);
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
			}else if (position==2) {			//得到机型id
				Model model = (Model) object;
				ISSHOWMODEL = false;
				// A model counts as the same only when id, RAM and operator all match. For example
				// "M1"+"4"+"2" differs from "M1"+"8"+"2", so the same model with more memory
				// resets the color.
				String temp = modelId+ramId+operatorId;
				if (!temp.equals(model.getModelId() + model.getRamId() + model.getOperatorId())) {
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
						doSearch("", btnSel3,false);
						doSearchInit();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					btnSel3.setEnabled(true);
					btnSel3.setSelected(true);
					btnSel3.setTextColor(getActivity().getResources().getColor(R.color.white));
				}
			} else if (position==3) {
				ISSHOWCOLOR = false;
				Colors colors = (Colors) object;
				colorName = colors.getColorName();
				btnSel3.setText(colors.getColorName());
				btnSel3.setSelected(true);
				btnSel3.setTextColor(getActivity().getResources().getColor(R.color.white));
				//重新搜索商品
				doSearchInit();
			}
			
			// Whichever level was picked, the panel closes afterward.
			selListview.setVisibility(View.GONE);
			selTextview.setVisibility(View.GONE);
			
		}
		@Override
		public void doGetId(Map<String, String> idsMap) {
		}
	};
	/**
	 * Called by the area panel each time its checked set changes. It only records the ids and
	 * names and relabels the button; the search itself waits for the confirm button.
	 */
	public SelectAreaListviewAdatpter.DoGetSelectAreaId doGetIds = new SelectAreaListviewAdatpter.DoGetSelectAreaId() {
		
		@Override
		public void doGetIds(Map<String, String> idsMap) {
			areaIds = StringUtils.getIdsFromMap(idsMap);
			areaNames = StringUtils.getValuesFromMap(idsMap);
			if(!StringUtils.isNullOrEmpty(areaNames)){
				btnSel4.setText(areaNames);
				btnSel4.setSelected(true);
				btnSel4.setTextColor(getActivity().getResources().getColor(R.color.white));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_index1, null);
		// The database handle and application must exist before viewInit and dataInit, which use
		// them and start the first search.
		mApplication = (MyApplication) getActivity().getApplication();
		db = DbUtils.create(getActivity());
		viewInit(view);
		setListener();
		getHandle();
		dataInit();
		doGetversion();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		adapter = new IndexListviewAdapter(getActivity(), list,0);
		pListview = (PullDownView)view.findViewById(R.id.home_listview);
		listview = pListview.getListView();
		listview.setAdapter(adapter);
		
		ivSelTop = (ImageView) view.findViewById(R.id.iv_sel_img);
		btnSel1 = (Button) view.findViewById(R.id.btn_sel1);
		btnSel2 = (Button) view.findViewById(R.id.btn_sel2);
		btnSel3 = (Button) view.findViewById(R.id.btn_sel3);
		btnSel4 = (Button) view.findViewById(R.id.btn_sel4);
		btnSel2.setEnabled(false);//初始状态
		btnSel3.setEnabled(false);
		selListview = (ListView) view.findViewById(R.id.sel_listview);
		selTextview = (TextView) view.findViewById(R.id.sel_body_title);
		
		btnAreaSure = (Button) view.findViewById(R.id.btn_sure);
	}

	@Override
	protected void dataInit() {
		Matrix matrix = new Matrix();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.home_sel_top) ;
		  int bmpW = bmp.getWidth();
		  int screen = mApplication.getScreenWidth();   
          // Centers the top indicator image inside the first of four equal columns. With a screen
          // width of 1080 and an image width of 120, the offset is (270 - 120) / 2 = 75.
          int offset = (screen/4 - bmpW) / 2;     
        matrix.postTranslate(offset , 0);     
        ivSelTop.setImageMatrix(matrix);    
        mApplication.setScreenWidth(screen);
        
        pListview.setShowHeader();
		pListview.setOnPullDownListener(IndexCJGFragment.this);
		pListview.setShowFooter();
        doSearchCJA();
		
	}
	
	@Override
	protected void setListener() {
		btnSel1.setOnClickListener(this);
		btnSel2.setOnClickListener(this);
		btnSel3.setOnClickListener(this);
		btnSel4.setOnClickListener(this);
		selTextview.setOnClickListener(this);
		btnAreaSure.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent();
				// Subtracts one from the position because of the header row the pull-down view
				// shows, so the first product arrives as position 1. The chosen areas go to the
				// detail screen along with the product id.
				intent.putExtra("productId", list.get(position-1).getProductId());
				intent.putExtra("areaIds", areaIds);
				intent.putExtra("areaNames", areaNames);
				intent.setClass(getActivity(), PhoneModelDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void doGetversion() {
	}
	     

	/** 获取数据 */
	private void doSearchCJA(){
		pListview.setLoadMore(true);
		pListview.setFootOnLoading();
		String url = SYS_URL + "productSelection/search.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("brandId", brandId);
		params.put("modelId", modelId);
		params.put("colorName", colorName);
		params.put("areaId", areaIds);
		// RAM and operator are sent as empty strings when unset, so the request always carries
		// every key.
		params.put("ramId", StringUtils.isNullOrEmpty(ramId)?"":ramId);
		params.put("operatorId", StringUtils.isNullOrEmpty(operatorId)?"":operatorId);
		params.put("pagesize", 12);
		params.put("pageIndex", PAGE_INDEX);
		putAsynTask(1, " ", params, url, HANDLEID_GET_CHAJIAGE, handler);
	}
	/** 初始化搜索出来的商品 */
	private void doSearchInit() {
		PAGE_INDEX = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		doSearchCJA();
	}
	/**搜索地区 */
	private void doSearchArea() {
		// Once areas have been loaded, they are read back from the local table and the areas
		// already chosen are marked, so the panel reopens with its checks in place.
		if (ISLOADAREA) {
			try {
				List<Area> areas = db.findAll(Area.class);
				areas = doSelectedAreaList(areas);
				showSearch(areas,4, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			String url = SYS_URL + "areainfo/queryArea.html";
			putAsynTask(0, " ", null, url, HANDLEID_GET_SEARCH_AREA, handler);
		}
	}
	/**
	 * 筛选搜索
	 * @param title
	 * @param btn
	 * @param isChage
	 */
	private void doSearch(String title,Button btn,boolean isChage) {
		btnAreaSure.setVisibility(View.GONE);
		switch (btn.getId()) {
		case R.id.btn_sel1: // 选品牌
			if (!ISLOADBRAND) {
				String url = SYS_URL + "productSelection/queryBrand.html";
				putAsynTask(0, " ", null, url, HANDLEID_GET_SEARCH_BRAND,
						handler);
			} else {
				try {
					List<Brand> list = db.findAll(Brand.class);
					showSearch(list, 1, ISSHOWBRAND);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_sel2: // 选型号
			// Models need a brand and colors need a model; when that value is empty, this falls
			// through to the local table instead of making a request.
			if (!ISLOADMODEL && !StringUtils.isNullOrEmpty(brandId)) {
				String url = SYS_URL + "productSelection/queryModel.html";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("brandId", brandId);
				putAsynTask(0, "", params, url, HANDLEID_GET_SEARCH_MODEL,
						handler);
			} else {
				try {
					List<Model> list = db.findAll(Model.class);
					showSearch(list, 2, ISSHOWMODEL);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_sel3: // 选颜色
			if (!ISLOADCOLOR && !StringUtils.isNullOrEmpty(modelId)) {
				String url = SYS_URL + "productSelection/queryColor.html";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("brandId", brandId);
				params.put("modelId", modelId);
				params.put("ramId", StringUtils.isNullOrEmpty(ramId)?"":ramId);
				params.put("operatorId", StringUtils.isNullOrEmpty(operatorId)?"":operatorId);
				putAsynTask(0, "", params, url,HANDLEID_GET_SEARCH_COLOR, handler);
			} else {
				try {
					List<Colors> list = db.findAll(Colors.class);
					showSearch(list, 3, ISSHOWCOLOR);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		if(isChage){
			selTextview.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirms the area choice and searches again. With no area checked, it only shows a toast
		// and leaves the panel open.
		case R.id.btn_sure:
			if(StringUtils.isNullOrEmpty(areaIds)){
				showToast("请选择区域！");
			}else{
				ISSHOWAREA = false;
				closeShowDiaolog();
				doSearchInit();
			}
			break;
		case R.id.btn_sel1:
			// Each filter button toggles its own panel. Opening one marks the other three closed,
			// because all of them share the same list view.
			if (!ISSHOWBRAND) {
				ISSHOWBRAND = true;
				ISSHOWMODEL = false;
				ISSHOWCOLOR = false;
				ISSHOWAREA = false;
				doSearch("全部品牌", btnSel1,true);
			} else {
				ISSHOWBRAND = false;
				closeShowDiaolog();
			}
			break;
		case R.id.btn_sel2:
			if (!ISSHOWMODEL) {
				ISSHOWMODEL = true;
				ISSHOWBRAND = false;
				ISSHOWCOLOR = false;
				ISSHOWAREA = false;
				doSearch("全部型号", btnSel2,true);
			} else {
				ISSHOWMODEL = false;
				closeShowDiaolog();
			}
			break;
		case R.id.btn_sel3:
			if (!ISSHOWCOLOR) {
				ISSHOWCOLOR = true;
				ISSHOWMODEL = false;
				ISSHOWBRAND = false;
				ISSHOWAREA = false;
				doSearch("全部颜色", btnSel3,true);
			} else {
				ISSHOWCOLOR = false;
				closeShowDiaolog();
			}
			break;
		case R.id.btn_sel4:
			if (!ISSHOWAREA) {
				ISSHOWAREA = true;
				ISSHOWCOLOR = false;
				ISSHOWMODEL = false;
				ISSHOWBRAND = false;
				selTextview.setText("全部区域");
				btnAreaSure.setVisibility(View.VISIBLE);
				doSearchArea();
			} else {
				ISSHOWAREA = false;
				btnAreaSure.setVisibility(View.GONE);
				closeShowDiaolog();
			}
			break;
		// The panel title means "all" for the open level. It clears that filter, and any lower
		// level that depends on it, then searches again from page 1.
		case R.id.sel_body_title:
			if (ISSHOWBRAND) {
				brandId = "";
				modelId = "";
				colorName = "";
				ramId="";
				operatorId="";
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
				// Only clearing the brand restores the "more" footer; the other branches rely on
				// doSearchInit alone.
				pListview.setFooterTvMore();
				doSearchInit();
			}else if (ISSHOWMODEL) {
				modelId = "";
				ramId="";
				operatorId="";
				colorName = "";
				closeShowDiaolog();
				btnSel2.setText("选型号");
				btnSel2.setSelected(false);
				btnSel2.setTextColor(getActivity().getResources().getColor(R.color.orange));
				btnSel3.setEnabled(true);
				btnSel3.setSelected(false);
				btnSel3.setTextColor(getActivity().getResources().getColor(R.color.orange));
				ISSHOWMODEL = false;
				doSearchInit();
			}else if (ISSHOWCOLOR) {
				colorName = "";
				closeShowDiaolog();
				btnSel3.setText("选颜色");
				btnSel3.setSelected(false);
				btnSel3.setTextColor(getActivity().getResources().getColor(R.color.orange));
				ISSHOWCOLOR = false;
				doSearchInit();
			}else if (ISSHOWAREA) {
				areaIds = "";
				areaNames = "";
				closeShowDiaolog();
				btnSel4.setText("选区域");
				btnSel4.setSelected(false);
				btnSel4.setTextColor(getActivity().getResources().getColor(R.color.orange));
				ISSHOWAREA = false;
				doSearchInit();
			}
			break;
		}
	}
	private void closeShowDiaolog() {
		btnAreaSure.setVisibility(View.GONE);
		selTextview.setVisibility(View.GONE);
		selListview.setVisibility(View.GONE);
	}
	/** 加载 商品 品牌 型号 颜色*/
	private void loadSearch(int code,boolean isLoadData,boolean isShow,int type,Map<String, Object> resultMap,Class<? extends BaseEntity> entityClass){
		if (code == 0) {
			List<? extends BaseEntity> list = JSON.parseArray(resultMap.get("data").toString(), entityClass);
			try {
				db.deleteAll(entityClass);
				db.saveAll(list);
				showSearch(list, type, isShow);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	/** 加载地区 */
	private void loadArea(int code, Map<String, Object> resultMap){
		if (code == 0) {
			// Area replies carry their rows under "list" rather than "data". After they are saved,
			// ISLOADAREA switches later opens of the area panel to the local table.
			List<Area> list = JSON.parseArray(resultMap.get("list").toString(), Area.class);
			try {
				db.dropTable(Area.class);
				db.saveAll(list);
				ISLOADAREA = true;
				showSearch(list, 4, true);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	/** 将数据放入缓存 */
	private void doSetDataToCache(List<Product> products, boolean isLoadMore){
		try { 
			ISCACHE = true;
			if (ISLOADMORE) {
				for (Product product : products) {
					product.setDb_type(2);
					db.save(product);
				}
			}else{
				db.delete(Product.class, WhereBuilder.b("db_type", "=", 2));
				for (Product product : products) {
					product.setDb_type(2);
					db.save(product);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Marks each area whose id is in the comma-separated areaIds as selected. For example, "3,7"
	 * checks areas 3 and 7. The same list instance is returned, and a null list gives an empty
	 * one.
	 */
	private List<Area> doSelectedAreaList(List<Area> list){
		List<Area> listdata = new ArrayList<Area>();
		if (list!=null) {
			if (!StringUtils.isNullOrEmpty(areaIds)) {
				String [] ids  = areaIds.split(",");
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < ids.length; j++) {
						Area area = list.get(i);
						if (area.getAreaId().equals(ids[j])) {
							area.setSelected(true);
							list.set(i, area);
						}
					}
				}
			}
			listdata = list;
		}
		return listdata;
	}
	/** 获取数据库中的数据 */
	private List<Product> doGetDataFromCache(){
		List<Product> products  = new ArrayList<Product>();
		try {
			products = db.findAll(Selector.from(Product.class).where(WhereBuilder.b("db_type", "=", 2)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return products;
	}
	
	/** 显示搜索 */
	private void showSearch(List<? extends BaseEntity> list,int type, boolean isshow){
		// The area panel (type 4) is always shown. The other levels are shown only when isshow
		// says their panel is open, which lets a list be saved without opening the panel.
		if (type == 4) {
			SelectAreaListviewAdatpter adapter  = new SelectAreaListviewAdatpter(getActivity(), list,doGetIds);
			selListview.setAdapter(adapter);
			selListview.setVisibility(View.VISIBLE);
			selTextview.setVisibility(View.VISIBLE);
		}else if(isshow){
			ListviewDialogAdapter adapter = new ListviewDialogAdapter(getActivity(), list, type, mSendId,brandId,modelId,ramId,operatorId,colorName);
			selListview.setAdapter(adapter);
			selListview.setVisibility(View.VISIBLE);
			selTextview.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onRefresh() {
		// A pull-to-refresh reloads page 1. ISLOADMORE is not set here, so the handler replaces
		// the list instead of appending.
		ISSHOWMORE = true;
		PAGE_INDEX = 1;
		doSearchCJA();
	}

	@Override
	public void onMore() {
		// Sets the append flag before requesting the next page, so the handler adds the reply
		// below the current rows.
		ISLOADMORE = true;
		PAGE_INDEX++;
		doSearchCJA();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared first, so the switch to the cart happens once each time it is set.
		// The fragment tagged HOME_FRAGMENT1 is removed, and the cart fragment tagged
		// HOME_FRAGMENT4 is reused if it exists or created otherwise. A broadcast with position 4
		// is sent before the transaction commits.
		if (mApplication.ISBACKTOCART) {
			mApplication.ISBACKTOCART = false;
			FragmentManager fManager = getActivity().getSupportFragmentManager();
			FragmentTransaction mTransaction = fManager.beginTransaction();
			Fragment fragment=fManager.findFragmentByTag("HOME_FRAGMENT1");
			if (fragment!=null) {
				mTransaction.remove(fragment);
			}
			Fragment ffFragment = fManager.findFragmentByTag("HOME_FRAGMENT4");
			if (ffFragment!=null) {
				mTransaction.replace(R.id.frame_content, ffFragment);
			}else{
				Fragment cartFragment = new CartFragment();
				mTransaction.replace(R.id.frame_content, cartFragment,"HOME_FRAGMENT4");
			}
			mTransaction.addToBackStack("HOME_FRAGMENT4");
			Intent intent = new Intent("MainFragmentBroadCast");
			intent.putExtra("position", 4);
			getActivity().sendBroadcast(intent );
			mTransaction.commit();
		}
	}
}
