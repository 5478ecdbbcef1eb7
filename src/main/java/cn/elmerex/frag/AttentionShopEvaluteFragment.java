/*
 * Lists evaluations of one shop with pull-down refresh and paged loading, and caches the fetched
 * rows in the Evaluate table through DbUtils. dataInit reads that table when this fragment has
 * cached rows and the static cacheShopId still names its shop; otherwise it requests page 1. Each
 * successful page is written to the table before it is shown, replacing the table for a first page
 * and appending for load-more. ISSHOWMORE records whether the last page came back short, so the
 * cached view shows the same footer.
 */
package cn.elmerex.frag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.elmerex.R;
import cn.elmerex.adapter.AttentionShopEvaluteAdapter;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.entity.Evaluate;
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
public class AttentionShopEvaluteFragment extends BaseFragment implements PullDownView.OnPullDownListener{
	private final int HANDLER_ATTENTION_SHOP_EVALUTE = 6;
	private PullDownView plistview;//下拉刷新
	private ListView listview;
	private int PAGE_INDEX = 1;//页数
	private boolean ISLOADMORE = false;//是否加载更多
	private AttentionShopEvaluteAdapter adapter;
	private List<Evaluate> list = new ArrayList<Evaluate>();
	private DbUtils db;
	/**
	 * Becomes true once a non-empty page is cached and is never reset. From then on, dataInit
	 * reads the DB instead of the network, as long as the table still holds this shop's rows.
	 */
	private boolean ISSHOW = false;//判断是否数据缓存了
	/** The shop whose evaluations the Evaluate table holds: every shop's page writes that table. */
	private static String cacheShopId;
	/**
	 * Cleared when a page returns fewer than 12 rows and never set back; dataInit reads it to show
	 * the no-more footer over cached rows.
	 */
	private boolean ISSHOWMORE = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view  = inflater.inflate(R.layout.fragment_news, null);
		// The DbUtils handle is created before dataInit, which may read the cache straight away.
		db = DbUtils.create(this.getActivity());
		viewInit(view);
		getHandle();
		dataInit();
		setListener();
		return  view;
	}

	@Override
	protected void viewInit(View view) {
		plistview = (PullDownView) view.findViewById(R.id.listview);
		plistview.setOnPullDownListener(this);
		listview = plistview.getListView();
		adapter = new AttentionShopEvaluteAdapter(this.getActivity(), list);
		listview.setAdapter(adapter);
	}

	@Override
	protected void dataInit() {
		if(ISSHOW && this.getArguments().getString("shopId").equals(cacheShopId)){
			list.clear();
			// Rows come from the table in the order findAll returns them; PAGE_INDEX keeps
			// whatever value the fragment last had.
			list.addAll(doGetDataFormCache());
			adapter.notifyDataSetChanged();
			if(!ISSHOWMORE)
				plistview.setFooterTvNull();
		}else{
			// Also taken when another shop's page has replaced the table: page 1 is asked for
			// again.
			PAGE_INDEX = 1;
			plistview.enableAutoFetchMore(true, 1);
			plistview.setShowHeader();
			plistview.setFootOnLoading();
			doGetEvalute();
		}
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
		
	};
	
	
	private void doGetEvalute(){
		String url = SYS_URL+"shop/shopAppraise.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("shopId", this.getArguments().getString("shopId"));
		// Page size 12 matches the evaluates.size()<12 test that marks the last page; pageIndex is
		// sent as a string.
		paramMap.put("pagesize", 12);
		paramMap.put("pageIndex", PAGE_INDEX + "");
		putAsynTask(0, " ", paramMap, url, HANDLER_ATTENTION_SHOP_EVALUTE, handler);
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Stops the refresh and load-more indicators before any check, so they end even on an
			// empty or failed reply.
			plistview.RefreshComplete();
			plistview.notifyDidMore();
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService.getListContentJson(msg.obj.toString());
				switch (msg.what) {
				case HANDLER_ATTENTION_SHOP_EVALUTE://店铺评价
					int code = Integer.parseInt(resultMap.get("code").toString());
					if (code == 0) {
						int count = Integer.parseInt(resultMap.get("count").toString());
						if (count != 0) {
							List<Evaluate> evaluates = JSON.parseArray(resultMap.get("list").toString(), Evaluate.class);
							// The cache is written before ISLOADMORE is cleared, so a load-more
							// page is appended to the table and any other page replaces it.
							doSetDataToCache(evaluates, ISLOADMORE);
							if (ISLOADMORE) {
								ISLOADMORE = false;
								list.addAll(evaluates);
							} else {
								list.clear();
								list.addAll(evaluates);
							}
							// Example: 20 evaluations come back as page 1 with 12 rows and page 2
							// with 8. The second page is appended to list and table, and
							// ISSHOWMORE becomes false.
							if(evaluates.size()<12){
								ISSHOWMORE = false;
								plistview.setFooterTvNull();
							}
							adapter.notifyDataSetChanged();
						} else {
							// An empty page ends paging without touching the list or the cache.
							ISLOADMORE = false;
							plistview.setFooterTvNull();
						}
					} else {
						ISLOADMORE = false;
						plistview.removieFootView();
					}
					break;
				default:
					break;
				}
			} else {
				ISLOADMORE = false;
				plistview.removieFootView();
			}

		}
	};
	
	@Override
	protected void getHandle() {
	}
	
	/**
	 * 将评价信息缓存
	 * @param evaluates
	 */
	private void doSetDataToCache(List<Evaluate> evaluates,boolean loadMore){
		try {
			ISSHOW = true;
			cacheShopId = this.getArguments().getString("shopId");
			if(loadMore){
				db.saveAll(evaluates);
			}else{
				// Dropping the table removes every shop's cached rows, so after saveAll only this
				// page remains.
				db.dropTable(Evaluate.class);
			    db.saveAll(evaluates);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从缓存中获取数据
	 */
	@SuppressWarnings("unchecked")
	private List<Evaluate> doGetDataFormCache(){
		List<Evaluate> evaluates = new ArrayList<Evaluate>();
		try {
			// On a DbException the empty list made above is returned, so the cached view shows no
			// rows.
			evaluates = db.findAll(Evaluate.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return evaluates;
		
	}

	@Override
	public void onRefresh() {
		// A refresh always goes to the network, even when dataInit served cached rows.
		PAGE_INDEX = 1;
		doGetEvalute();
	}

	@Override
	public void onMore() {
		PAGE_INDEX++;
		ISLOADMORE = true;
		doGetEvalute();
	}
	
}
