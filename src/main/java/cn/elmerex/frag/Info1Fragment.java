/*
 * Shows a paged list of type 1 information items from the server, with pull-down refresh and
 * automatic load-more, and keeps the fetched rows in a local database. onCreateView builds the
 * views, wires item clicks and then calls dataInit, which either fills the list from the cache or
 * requests page PAGE_INDEX. onRefresh and onMore set the page and mode fields, then doLoadData
 * sends the request. The handler parses the reply, replaces or extends mList, stores the page
 * through doCacheInf and refreshes the adapter. ISONLOAD and PAGE_INDEX must be set before each
 * request, because the handler reads them only when the reply arrives.
 */
package cn.elmerex.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.elmerex.R;
import cn.elmerex.activity.InfoDetailActivity;
import cn.elmerex.adapter.InfoListviewAdapter;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.entity.Messages;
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
public class Info1Fragment extends BaseFragment implements PullDownView.OnPullDownListener{

	private ListView mListView;
	private PullDownView mPullDownView;
    private ImageView ivTop;
	
	private InfoListviewAdapter adapter;
	/**
	 * Backing list shared with the adapter, so changes to it show only after notifyDataSetChanged.
	 */
	private List<Messages> mList = new ArrayList<Messages>();
	/**
	 * Page to request next. It starts at 1, is reset to 1 by onRefresh, is raised by onMore and is
	 * lowered again when that load-more fails.
	 */
	private int PAGE_INDEX = 1;
	private final int HANDLER_GET_INFOLIST = 0X019;
	private DbUtils db;
	/**
	 * True while a load-more request is outstanding. The handler uses it to choose between
	 * appending and replacing, then clears it.
	 */
	private boolean ISONLOAD = false;
	/**
	 * Set once a reply has been written to the cache and cleared by onRefresh. While it is set,
	 * dataInit fills the list from the cache instead of the network, for example when this
	 * fragment instance builds its view again.
	 */
	private boolean ISTITLE1 = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_info1, null);
		db=DbUtils.create(getActivity());
		// viewInit must run first, because setListener and dataInit use mListView, adapter and
		// mPullDownView, which it assigns.
		viewInit(view);
		setListener();
		getHandle();
		dataInit();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		mPullDownView = (PullDownView) view.findViewById(R.id.listview);
		mPullDownView.setOnPullDownListener(this);                              //设置回调
		
		mListView = mPullDownView.getListView();
		
		adapter = new InfoListviewAdapter(getActivity(), mList);
		mListView.setAdapter(adapter);
		
		mPullDownView.enableAutoFetchMore(true, 1);                             //设置自动加载更多
		mPullDownView.setShowHeader();
	}

	@Override
	protected void dataInit() {
		if(ISTITLE1)
		{
			mList.clear();
			mList.addAll(doGetDataForCache());
			adapter.notifyDataSetChanged();
		}
		else
		{
			mPullDownView.setFootOnLoading();
		    
		    doLoadData();
		}
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// The row index is shifted by one against mList, so tapping row 1 opens
				// mList.get(0).
				intent.putExtra("infoid", mList.get(position-1).getInfoId());
				intent.setClass(getActivity(), InfoDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void getHandle() {
		
	}
	
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Both pull states are closed before any checks, so the view never stays busy after a
			// failed reply.
			mPullDownView.RefreshComplete();
			mPullDownView.notifyDidMore();
			mPullDownView.setShowFooter();
			// On an empty body or a non-zero code, the footer is removed and the shown list is
			// left unchanged. A failed load-more is undone, so the next reply replaces the list and
			// the next load-more asks for the same page again.
			if(StringUtils.isNullOrEmpty(msg.obj.toString())) {
				mPullDownView.removieFootView();
				if(ISONLOAD)
				{
					ISONLOAD=false;
					PAGE_INDEX--;
				}
				return;
			}
			Map<String,Object> m = JsonService.getListContentJson(msg.obj.toString());
			int code = Integer.parseInt(m.get("code").toString());
			if (0 != code) {
				
				mPullDownView.removieFootView();	
				if(ISONLOAD)
				{
					ISONLOAD=false;
					PAGE_INDEX--;
				}
				return;
			}
			
			switch(msg.what)
			{
			    case HANDLER_GET_INFOLIST:
				// count only tells an empty page from a non-empty one; the rows themselves come
				// from the list field.
				int size=Integer.parseInt(m.get("count").toString());
				if(size!=0)
				{
					List<Messages> list=JSON.parseArray(m.get("list").toString(),Messages.class);
					// The page is cached while ISONLOAD still holds this reply's mode, so a
					// refresh replaces the cached rows and a load-more adds to them.
					doCacheInf(list,ISONLOAD);
					
					if(ISONLOAD)
					{
					  ISONLOAD=false;
					  mList.addAll(list);
					}
					else
					{
					  mList.clear();
					  mList.addAll(list);
					}
					
					// 12 matches the pageSize sent by doLoadData. A shorter page, say 7 rows,
					// means nothing follows it, so the footer switches to its no-more state.
					if(list.size()<12)
					{
						mPullDownView.setFooterTvNull();
					}
					
						
					adapter.notifyDataSetChanged();
				}
				else
				{
					// An empty page leaves mList unchanged and only marks the footer as having no
					// more.
					ISONLOAD=false;
					mPullDownView.setFooterTvNull();
				}
				
				break;
			}
		}
	};
	
	/**
	 * Requests type 1 items for the current PAGE_INDEX with a page size of 12. It passes handler
	 * and HANDLER_GET_INFOLIST, which the switch in handleMessage matches.
	 */
	private void doLoadData()
	{
		String url=SYS_URL+"information/queryInformationList.html";
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("infoTyte", 1);
		map.put("pageIndex", PAGE_INDEX);
		map.put("pageSize", 12);
		
		putAsynTask(0, " ", map, url, HANDLER_GET_INFOLIST, handler);
	}
	
	/**
	 * Stores the page as rows tagged type 1, the tag each info fragment uses to find its own rows
	 * in the shared table. ISTITLE1 is set before the writes, so it stays set even if a save
	 * throws; the exception is printed and the rest of the rows are skipped.
	 */
	private void doCacheInf(List<Messages> list,boolean isOnLoad)
	{
	    try {
	    	ISTITLE1=true;
	    	if(isOnLoad)
	    	{
	    		for (Messages messages : list) {
            		messages.setType(1);
					db.save(messages);
				  }
	    	}
	    	else
	    	{
	    		// On a refresh, all old type 1 rows are deleted first, so the cache holds only the
	    		// new first page.
	    		db.delete(Messages.class, WhereBuilder.b("type", "=", 1));
	    		for (Messages messages : list) {
	    			messages.setType(1);
					db.save(messages);
				  }
	    	}
		}
	    catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns the cached type 1 rows, or an empty list if the query throws.
	 */
	private List<Messages> doGetDataForCache()
	{
		List<Messages> list=new ArrayList<Messages>();
		
		try {
			list=db.findAll(Selector.from(Messages.class).where(WhereBuilder.b("type", "=", 1)));
		} catch (DbException e) 
		{
			
			e.printStackTrace();
		}
		
		return list;
	}
	
	public void onRefresh() 
	{
		PAGE_INDEX = 1;
		// Clearing the cache flag makes the next dataInit go to the network until a reply is
		// cached again.
		ISTITLE1=false;
		doLoadData();
	}
	
	public void onMore() {
		// Mode and page change before the request so the handler sees them; on failure the handler
		// reverts both.
		ISONLOAD = true;
		PAGE_INDEX ++;
		
		doLoadData();
	}
}
