/*
 * Shows a pull-down list of flash-sale items for one activity, chosen by the "id" and "type"
 * extras the caller passes in. onCreate builds the views, and dataInit then sends the first
 * request to surprise/activityTile.html. The reply arrives on handler, which refills the shared
 * list, loads a banner image into a list header and tells the adapter to redraw. Tapping an item
 * reaches doSelected through the adapter and opens the product detail screen. The ISREFESH flag
 * then stops onRestart from reloading the list once, when the user comes back from that screen.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.SeckillingListviewAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Event;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MyBitMapUtils;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 秒杀活动列表
 * @packedage cn.elmerex.activity
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class SeckillingActivity extends BaseActivity implements PullDownView.OnPullDownListener,
		View.OnClickListener {
	private Context context;
	private PullDownView plistview;
	// Backing data for adapter, which holds this same reference. Handler replaces the contents in
	// place, so the adapter sees new rows after notifyDataSetChanged.
	private List<Event> list = new ArrayList<Event>();// 数据集合
	private SeckillingListviewAdapter adapter;// 适配器
	private ListView listview;
	// Message codes that route replies in handler: one for the normal load, one for a refresh
	// load.
	private final int HANDLEID_NOTIFICATION = 1;// 获取列表请求回调
	private final int HANDLEID_REFRESH = 2;// 刷新请求回调
	private LinearLayout llMain;
	private MyApplication mApplication;
	private ImageView ivTop;
	private String id;
	private String type;
	// Cleared just before the detail screen opens, so the next onRestart skips one reload;
	// onRestart sets it back to true.
	private boolean ISREFESH = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listiview);
		mApplication = (MyApplication) getApplication();
		context = this;
		// viewInit must run first, because dataInit and setListener use plistview and listview,
		// which it assigns.
		viewInit();
		dataInit();
		setListener();

	}

	protected void viewInit() {
		// -------------top设置-----------------
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.top);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTop.setText("秒杀");
		//--------------------------------------
		Bundle bundle = getIntent().getExtras();
		// Without extras the screen cannot tell which activity to load, so it closes. The view
		// setup below still runs, with id and type left null.
		if (bundle == null) {
			showToast("查看失败");
			finish();
		} else {
			id = bundle.getString("id");
			type = bundle.getString("type");
		}
		// doSelected is handed to the adapter so that taps inside a row call back into this
		// activity.
		adapter = new SeckillingListviewAdapter(context, list, doSelected);// 初始化适配器
		llMain = (LinearLayout) findViewById(R.id.ll_main);
		plistview = (PullDownView) findViewById(R.id.listview);
		plistview.setOnPullDownListener(this);
		listview = plistview.getListView();
		listview.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources()
				.getColor(R.color.transparent));
		// The banner ImageView sits inside a LinearLayout that becomes the list header. It stays
		// empty until a successful reply supplies an image URL.
		ivTop = new ImageView(this);
		LinearLayout llTop = new LinearLayout(this);
		llTop.addView(ivTop);
		// The header is added before setAdapter, which older Android releases require.
		listview.addHeaderView(llTop);
		listview.setAdapter(adapter);
	}

	protected void dataInit() {
		plistview.enableAutoFetchMore(false, 1);
		plistview.setShowHeader();// 显示头部
		plistview.setHideFooter();// 隐藏尾部
		plistview.setFootOnLoading();// 设置为下部显示加载数据
		// The first load goes out as soon as the footer is set to its loading state.
		doLoadEvent();// 首次加载数据
	}

	private void doLoadEvent() {
		// Posts id and actyType; the reply comes back to handler as a message whose what is
		// HANDLEID_NOTIFICATION.
		String url = SYS_URL + "surprise/activityTile.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("actyType", type);
		putAsynTask(0, " ", params, url, HANDLEID_NOTIFICATION, handler);
	}
	private void doRefreshLoad() {
		String url = SYS_URL + "surprise/activityTile.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("actyType",type);
		putAsynTask(0, "", params, url, HANDLEID_REFRESH, handler);
	}

	// 处理请求成功后消息回调
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLEID_NOTIFICATION:// 获取秒杀列表
				// An empty reply counts as a failed load and closes the screen.
				if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
					showToast("查看失败");
					finish();
				} else {
					// Ends the pull-down refresh indicator before the body is parsed.
					plistview.RefreshComplete();
					Map<String, Object> map = JsonService
							.getListContentJson(msg.obj.toString());// 获取内容
					// Code 0 means success. Any other code removes the footer, shows a toast and
					// closes the screen.
					int code = Integer.parseInt(map.get("code").toString());
					if (code == 0) {// 请求成功
						int notificationCount = Integer.parseInt(map
								.get("count").toString());// 获取列表返回条数
						// With count 0 only the footer text is cleared, and list keeps whatever it
						// held before.
						if (notificationCount != 0) {
							List<Event> listNotification = JSON
									.parseArray(map.get("list").toString(),
											Event.class);// 获取list对象集合
							// The banner is optional: if data is not a JSON object or has no
							// adImg, the exception is only logged and the item list is still
							// replaced below.
							try {
								JSONObject jso = new JSONObject(map.get(
										"data").toString());// 获取顶部广告图数据
								MyBitMapUtils bUtil = new MyBitMapUtils();
								bUtil.loadImage(SeckillingActivity.this,
										ivTop, jso.getString("adImg"),
										true, true,true);
								// The page background turns rose red only once a banner URL has
								// been read.
								llMain.setBackgroundColor(getResources()
										.getColor(R.color.rose_red));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Clearing and refilling the same list object keeps the adapter's
							// reference valid; a new list object would not reach the adapter.
							list.clear();
							list.addAll(listNotification);
							plistview.setFooterTvNull();
							adapter.notifyDataSetChanged();
						} else {
							plistview.setFooterTvNull();
						}
					} else {
						plistview.removieFootView();
						showToast("查看失败");
						finish();
					}
				}
				break;
			case HANDLEID_REFRESH:// 刷新列表
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					plistview.RefreshComplete();
					Map<String, Object> map = JsonService
							.getListContentJson(msg.obj.toString());// 获取内容
					int code = Integer.parseInt(map.get("code").toString());
					if (code == 0) {// 请求成功
						int notificationCount = Integer.parseInt(map
								.get("count").toString());// 获取列表返回条数
						if (notificationCount != 0) {
							List<Event> listNotification = JSON
									.parseArray(map.get("list").toString(),
											Event.class);// 获取list对象集合
							
							list.clear();
							list.addAll(listNotification);
							plistview.setFooterTvNull();
							adapter.notifyDataSetChanged();
						} else {
							plistview.setFooterTvNull();
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void getHandle() {
	}

	@Override
	protected void setListener() {
		// item点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 根据id获取活动内容
	 * 
	 * @param notificationid
	 * @return
	 */
	private Event getEvent(String notificationid) {
		Event event = null;
		for (int i = 0; i < list.size(); i++) {
			Event et = list.get(i);
			if (et.getId().equals(notificationid)) {
				event = et;
				break;
			}
		}
		return event;
	}

	// Called by the adapter with a row position and a seconds value, and position indexes list
	// directly. Example: doChecked(2, 30) opens the third Event with startSec 30.
	public SeckillingListviewAdapter.DoSelected doSelected = new SeckillingListviewAdapter.DoSelected() {
		@Override
		public void doChecked(int position,long sec) {
			Event et = list.get(position);
			if (et == null) {
				showToast("查看失败");
			} else {
				// Marks the coming onRestart as a return from the detail screen, so the list is
				// not reloaded then.
				ISREFESH = false;
				Intent intent = new Intent();
				// The detail screen gets each field it shows as its own extra; eventType is fixed
				// at "2" for this screen.
				intent.putExtra("eventType", "2");
				intent.putExtra("shopProductId", et.getShopProductId());//活动商品id
				intent.putExtra("id", et.getId());//活动id
				intent.putExtra("productId", et.getProductId());//商品id
				intent.putExtra("productName", et.getProductName());//标题
				intent.putExtra("saleNum", et.getSaleNum());//销量
				intent.putExtra("imgUrl", et.getImgUrl());//商品图片
				intent.putExtra("shopId", et.getShopId());
				intent.putExtra("shopName", et.getShopname());
				intent.putExtra("status", et.getStatus());
				intent.putExtra("oriPrice", et.getOriPrice());//原价
				intent.putExtra("spePrice", et.getSpePrice());//现价
				intent.putExtra("surplusNum", et.getSurplusNum());//剩余数量
				intent.putExtra("actyNum", et.getActyNum());//活动商品总数
				intent.putExtra("limitNum", et.getLimitNum());//限制购买数量
				intent.putExtra("actyType", et.getActyType());//活动类型
				intent.putExtra("freight", et.getFreight());//快递费
				intent.putExtra("freightOut", et.getFreightOut());//首单包邮[0不包邮，1包邮]
				intent.putExtra("startSec", sec);
				intent.setClass(SeckillingActivity.this,
						EventProductDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 刷新数据回调接口实现
	 */
	public void onRefresh() {
		// A pull-down sends the same request as the first load, and the handler then replaces the
		// whole list.
		doLoadEvent();
	}

	/**
	 * 加载更多数据 回调接口实现
	 */
	public void onMore() {
		doLoadEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the tasks started through putAsynTask when the activity goes away.
		clearAsynTask();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the application-wide ISBACKTOCART flag is set, this screen finishes on return.
		if(mApplication.ISBACKTOCART){
			finish();
		}
		// A return from the detail screen uses up the flag once; any other restart reloads the
		// list.
		if(!ISREFESH){
			ISREFESH=true;
		}else{
			doLoadEvent();
		}
	}
}
