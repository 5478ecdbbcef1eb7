/*
 * Shows a paged list of surprise offers from the server and opens a detail screen for the tapped
 * row. onCreateView builds the views, then the item listener, then the Handler, and only then
 * loads page 1, because doSearchYJX passes the handler field along with the request. A pull-down
 * refresh resets PAGE_INDEX to 1, and onMore sets ISLOADMORE and asks for the next page. The
 * Handler reads ISLOADMORE to choose between replacing and appending rows, resets it, and mirrors
 * each page into the local database. The footer is switched to its empty state once a page comes
 * back short, empty or failed.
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
import android.widget.ImageView;
import android.widget.ListView;

import cn.elmerex.R;
import cn.elmerex.activity.EventNotiActivity;
import cn.elmerex.activity.LimitBuyActivity;
import cn.elmerex.activity.SeckillingActivity;
import cn.elmerex.adapter.YJXListviewAdapter;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.CatchSurprise;
import cn.elmerex.frag.CartFragment;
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

/**
 * 首页天天有惊喜
 *
 */
@SuppressLint("HandlerLeak")
public class IndexYJXFragment extends BaseFragment implements View.OnClickListener,PullDownView.OnPullDownListener {
	private MyApplication mApplication;
	private DbUtils db;
	private PullDownView pListview;
	private ListView listview;
	private YJXListviewAdapter adapter;
	private ImageView ivSelTop;
	/**
	 * Used both as the request id given to putAsynTask and as the case the Handler switches on;
	 * the reply only reaches that case if the id comes back as msg.what.
	 */
	private final int HANDLEID_GET_QIANGQIUGOU = 1;
	/**
	 * True only between an onMore call and the reply that answers it; the Handler clears it on
	 * every path that reads it.
	 */
	private boolean ISLOADMORE = false;// 是否加载更多
	private int PAGE_INDEX = 1;
	/**
	 * The adapter holds this same list object, so rows are changed in place and then
	 * notifyDataSetChanged is called; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<CatchSurprise> list = new ArrayList<CatchSurprise>();
	private boolean ISSHWOMORE = true; // 是显示更多
	private boolean ISCACHE=false;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_index4, null);
		mApplication = (MyApplication) getActivity().getApplication();
		db = DbUtils.create(getActivity());
		viewInit(view);
		setListener();
		// Must come before dataInit: doSearchYJX hands the handler field to the request, and it
		// would still be null otherwise.
		getHandle();
		dataInit();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		adapter=new YJXListviewAdapter(getActivity(), list);
		pListview = (PullDownView) view.findViewById(R.id.home_listview);
		listview=pListview.getListView();
		listview.setAdapter(adapter);
		pListview.setShowHeader();
		ivSelTop=(ImageView) view.findViewById(R.id.iv_sel_img);
	}

	@Override
	protected void dataInit() {
		Bitmap bmpCurrent = BitmapFactory.decodeResource(getResources(),
				R.drawable.home_sel_top);
		int bmpCurrentWidth = bmpCurrent.getWidth();
		int screenWidth = mApplication.getScreenWidth();
		// Centres the marker image at seven eighths of the screen width, e.g. a 720 px screen and
		// a 40 px image give (720/8)*7 - 40/2 = 630 - 20 = 610 px of shift.
		int offSerCurrent = (screenWidth/8)*7-bmpCurrentWidth/2;
		Matrix matrixCurrent = new Matrix();
		matrixCurrent.postTranslate(offSerCurrent, 0);
		ivSelTop.setImageMatrix(matrixCurrent);
		mApplication.setScreenWidth(screenWidth);
		pListview.setShowFooter();
		pListview.setFootOnLoading();
		pListview.setOnPullDownListener(this);
		pListview.enableAutoFetchMore(true, 1);
		
		doSearchYJX();
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are matched to list entries with an offset of one, so view position 1 reads
				// list element 0.
				CatchSurprise item = list.get(position-1);
				// An empty type or "00" opens the event screen with only the id; "12" opens the
				// seckilling screen and any other type the limit-buy screen, both with id and
				// type.
				if(StringUtils.isNullOrEmpty(item.getActyType())||item.getActyType().equals("00")){
					Intent intent = new Intent();
					intent.putExtra("id",item.getId());
					intent.setClass(getActivity(), EventNotiActivity.class);
					startActivity(intent);
				}else{
					if(item.getActyType().equals("12")){
						Intent intent = new Intent();
						intent.setClass(getActivity(), SeckillingActivity.class);
						intent.putExtra("id",item.getId());
						intent.putExtra("type",item.getActyType());
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), LimitBuyActivity.class);
						intent.putExtra("id",item.getId());
						intent.putExtra("type", item.getActyType());
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void getHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// DoHttp sets obj either to the JSON reply or to an empty string, so an empty
				// result stands for every kind of failure.
				String result = msg.obj.toString();
				if (!StringUtils.isNullOrEmpty(result)) {
					// Both pull states are ended before parsing so the spinner stops on every
					// reply, whatever the code says.
					pListview.RefreshComplete();
					pListview.notifyDidMore();
					Map<String, Object> resultMap = JsonService
							.getListContentJson(result);
					int code = Integer.parseInt(resultMap.get("code").toString());
					List<CatchSurprise> list0;
					switch (msg.what) {
					case HANDLEID_GET_QIANGQIUGOU:
						if (code == 0) {
							int count = Integer.parseInt(resultMap.get("count").toString());
							if(count!=0){
								list0 = JSON.parseArray((String)resultMap.get("list"), CatchSurprise.class);
								// Cached before the in-memory merge; the same ISLOADMORE value
								// decides whether the table is cleared first.
								doSetDataToCache(list0,ISLOADMORE);
								if (ISLOADMORE) {
									ISLOADMORE=false;
									list.addAll(list0);
								} else {
									list.clear();
									list.addAll(list0);
								}
								// 12 is the pageSize sent in doSearchYJX; e.g. a page of 7 rows
								// means the server has nothing further, while a full page of 12
								// leaves more loading enabled.
								if(list0.size() < 12 ){//判断是否还有更多数据
									ISSHWOMORE = false;
									pListview.setFooterTvNull();
								}
								adapter.notifyDataSetChanged();
							}else{
								// A zero count ends paging without touching the rows already
								// shown.
								ISSHWOMORE = false;
								ISLOADMORE=false;
								pListview.setFooterTvNull();
							}
						}else{
							ISLOADMORE=false;
							ISSHWOMORE = false;
							pListview.setFooterTvNull();
						}
						break;
					}
				} else {
					pListview.RefreshComplete();
					pListview.notifyDidMore();
					ISLOADMORE=false;
					ISSHWOMORE = false;
					pListview.setFooterTvNull();
				}
			}
		};
	}
	
	
	private void doSearchYJX()
	{
		String url=SYS_URL+"surprise/surpriseList.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", PAGE_INDEX);
		// Must stay equal to the 12 used by the short-page check in the Handler.
		params.put("pageSize", 12);
		putAsynTask(0, " ", params, url, HANDLEID_GET_QIANGQIUGOU, handler);
	}
	
	
	private void doSetDataToCache(List<CatchSurprise> list0,boolean ISLOADMORE)
	{
		try {
			// Set before the database calls, so it is true even when saving fails.
			ISCACHE=true;
            if(ISLOADMORE){
            	db.saveAll(list0);
            }else{
            	// A first page or refresh replaces the cached table; an extra page is appended to
            	// it.
            	db.dropTable(CatchSurprise.class);
            	db.saveAll(list0);
            }
		} catch (Exception e) {
		    // Cache errors are only logged; the rows still reach the screen.
		    e.printStackTrace();
		}
	}
	
	/**
	 * Returns every cached row, or an empty list if the query throws a DbException.
	 */
	private List<CatchSurprise> doGetDataFromCache()
	{
		List<CatchSurprise> list=new ArrayList<CatchSurprise>();
		try {
			list=db.findAll(CatchSurprise.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// ISLOADMORE stays false here, so the reply replaces the whole list with page 1.
		PAGE_INDEX = 1;
		doSearchYJX();
	}

	@Override
	public void onMore() {
		ISLOADMORE=true;
		// The page number is advanced before the request is built, so the request asks for the
		// page after the last one shown.
		PAGE_INDEX++;
		doSearchYJX();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The application flag is cleared first so the switch to the cart happens only once per
		// time it is set.
		if(mApplication.ISBACKTOCART){
			mApplication.ISBACKTOCART=false;
			FragmentManager fManager=getActivity().getSupportFragmentManager();
			FragmentTransaction mTransaction=fManager.beginTransaction();
			// The fragment tagged HOME_FRAGMENT1 is removed before the swap; an existing
			// HOME_FRAGMENT4 is reused, otherwise a new CartFragment is added under that tag.
			Fragment fragment1=fManager.findFragmentByTag("HOME_FRAGMENT1");
			if(fragment1!=null){
				mTransaction.remove(fragment1);
			}
			Fragment fragment=fManager.findFragmentByTag("HOME_FRAGMENT4");
			if(fragment!=null){
				mTransaction.replace(R.id.frame_content, fragment);
			}else{
				Fragment fragment4=new CartFragment();
				mTransaction.replace(R.id.frame_content, fragment4, "HOME_FRAGMENT4");
			}
			mTransaction.addToBackStack("HOME_FRAGMENT4");
			// Tells the host screen to move its tab selection to position 4 to match the cart
			// fragment.
			Intent intent = new Intent("MainFragmentBroadCast");
			intent.putExtra("position",4);
			getActivity().sendBroadcast(intent);
			mTransaction.commit();
		}
	}
}
