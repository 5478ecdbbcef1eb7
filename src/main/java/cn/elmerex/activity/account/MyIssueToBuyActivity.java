/*
 * Shows the signed-in user's purchase requests in a pull-to-refresh list that is paged 12 rows at
 * a time. Every server call sends the application's session id through putAsynTask, and the
 * replies come back to a single handler that switches on the request id. A load either replaces or
 * extends the shared list field, depending on ISLOADMORE, and then refreshes the adapter that
 * reads the same list. Deleting one entry reloads the list from page 1. Clearing all entries
 * empties the local list. Tapping a row opens the request's details, and the bottom button starts
 * a new request.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Purcha;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.BaseDialog;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class MyIssueToBuyActivity extends BaseActivity implements View.OnClickListener,PullDownView.OnPullDownListener{
	private ListView listview;
	private Button btn_new;
	private PullDownView pListview;
	private MyQiuGouListAdapter adapter;
	private Context context;
	private MyApplication mApplication;
	private Purcha purcha;
	/**
	 * Backs the adapter directly, so every change here must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<Purcha> list=new ArrayList<Purcha>();
	/**
	 * Page number sent to the server, counting from 1. It is reset to 1 by refresh, delete and
	 * restart, and increased only by onMore.
	 */
	private int PAGE_INDEX = 1;
	private final int HANDLEID_GET_QIUGOU_LIST = 1 ;
	private final int HANDLEID_GET_QIUGOU_DELETE = 2 ;
	private final int HANDLEID_GET_QIUGOU_CLEAR = 3 ;
	private final int HANDLEID_GET_QIUGOU_LIST1 = 4 ;
	/**
	 * Set by onMore so the next list reply is appended instead of replacing the list. Each list
	 * reply resets it.
	 */
	private boolean ISLOADMORE=false;
	private String buyingId="";
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_listbtn);
		mApplication=(MyApplication) getApplication();
		context=this;
		// The handler is created before dataInit starts the first request, because doLoadData
		// hands it to putAsynTask. Its callbacks run on the UI thread only after onCreate returns,
		// and by then viewInit has built pListview and the adapter.
		getHandle();
		dataInit();
		viewInit();
		setListener();
		
	}
	@Override
	protected void viewInit() {
		RelativeLayout rltop=(RelativeLayout) findViewById(R.id.layout_top);
		Button btn_back=(Button) rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		((TextView)rltop.findViewById(R.id.tv_top)).setText("我的求购");
		Button btnOppr=(Button) rltop.findViewById(R.id.btn_oppr);
		btnOppr.setVisibility(View.VISIBLE);
		btnOppr.setText("清空");
		btnOppr.setOnClickListener(this);
		pListview = (PullDownView) findViewById(R.id.listview_notification);
		listview = pListview.getListView();
		adapter=new MyQiuGouListAdapter(context, list);
		listview.setAdapter(adapter);
		pListview.setShowHeader();
		pListview.setShowFooter();
		pListview.removieFootView();
		pListview.setOnPullDownListener(this);
		pListview.enableAutoFetchMore(true, 1);
		btn_new=(Button) findViewById(R.id.btn_addnewaddr);
		btn_new.setText("发布新求购");
	}

	@Override
	protected void dataInit() {
		//获取求购信息
		doLoadData();
	}
	private void doLoadData() {
		String url=SYS_URL+"account/queryPurchaseInfo.html";
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("pageIndex", PAGE_INDEX);
		// The page size of 12 must match the check on pageRows.size() in the handler. A short page
		// is read as the last one.
		params.put("pageSize", 12);
		putAsynTask(0, " ", params, url, HANDLEID_GET_QIUGOU_LIST,handler);
	}
	private void doDelQiuGouById(String buyingId) {
		String url=SYS_URL+"account/deletePurchaseInfo.html";
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("buyingId", buyingId);
		putAsynTask(1, " ", params, url, HANDLEID_GET_QIUGOU_DELETE,handler);
	}
	private void doClearQiuGou() {
		String url=SYS_URL+"account/clearPurchaseInfo.html";
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		putAsynTask(1, " ", params, url, HANDLEID_GET_QIUGOU_CLEAR,handler);
	}
	private void doFormatPlist() {
		PAGE_INDEX=1;
		doLoadData();
	}
	@Override
	protected void setListener() {
		listview.setOnItemClickListener(onItemClickListener);
		btn_new.setOnClickListener(this);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only the confirm button deletes. Cancel just closes the dialog.
				BaseDialog bDialog=BaseDialog.getDialog(context, "提示", "确认删除该条求购信息吗？", "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						 // List positions are one ahead of list indexes, so position 1 deletes
						 // list.get(0).
						 buyingId=list.get(position-1).getBuyingId();
						doDelQiuGouById(buyingId);
					}
				});
				bDialog.show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the details screen.
				return true;
			}
		});
	}
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			// Uses the same one-step offset as the long-click delete.
			purcha=list.get(position-1);
			bundle.putBoolean("detail", true);
			bundle.putString("buyingId", purcha.getBuyingId());
			bundle.putString("productid", purcha.getProductid());
			bundle.putString("productname", purcha.getProductname());
			bundle.putString("price", purcha.getPrice());
			// mailtype is numeric, so it is turned into a string for the bundle.
			bundle.putString("mailtype", purcha.getMailtype()+"");
			bundle.putString("num", purcha.getNum());
			intent.putExtras(bundle);
			intent.setClass(context, IssueToBuyActivity.class);
			startActivity(intent);
		}}; @Override
		protected void getHandle() {
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Map<String,Object> resultMap;
					switch (msg.what) {
					case HANDLEID_GET_QIUGOU_LIST:
						if (!StringUtils.isNullOrEmpty(msg.obj.toString())){
							// Any non-empty reply first ends the refresh and load-more indicators,
							// whatever code the reply carries.
							pListview.RefreshComplete();
							pListview.notifyDidMore();
							pListview.setShowFooter();
							resultMap=JsonService.getListContentJson(msg.obj.toString());
							int code=Integer.parseInt(resultMap.get("code").toString());
							if (code==0) {//数据成功
								int count=Integer.parseInt(resultMap.get("count").toString());
								// A count of 0 empties the list even during a load-more.
								if (count==0) {
									ISLOADMORE=false;
									list.clear();
									pListview.setFooterTvNull();
									adapter.notifyDataSetChanged();
								}else {
									List<Purcha> pageRows=
											JSON.parseArray(resultMap.get("list").toString(), Purcha.class);
									// With ISLOADMORE set, pages are added to the end. Otherwise
									// the list is replaced. For example, rows 1 to 12 plus a
									// second page of 5 rows gives 17 rows.
									if (ISLOADMORE) {//加载更多
										ISLOADMORE=false;
										list.addAll(pageRows);
									}else {//刷新或者第一次加载
										list.clear();
										list.addAll(pageRows);
									}
									// Fewer than 12 rows means there is nothing more to fetch, so
									// the footer is switched to its empty state.
									if (pageRows.size()<12) {
										pListview.setFooterTvNull();
									}
									adapter.notifyDataSetChanged();
								}
							}else {//数据失败
								// On a failed code the rows already shown are kept, and only the
								// load-more state is ended.
								ISLOADMORE=false;
								pListview.setFooterTvNull();
							}
						}else {
							pListview.RefreshComplete();
							ISLOADMORE=false;
							pListview.setFooterTvNull();
						}
						break;
					case HANDLEID_GET_QIUGOU_DELETE:
						// An empty reply is a network failure, which DoHttp has already shown.
						if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
							break;
						}
						resultMap=JsonService.getListContentJson(msg.obj.toString());
						int code=Integer.parseInt(resultMap.get("code").toString());
						if (code==0) {
							showToast("删除成功");
							// After a successful delete, the list is reloaded from page 1 instead
							// of removing the row locally.
							doFormatPlist();
						}else {
							showToast(MessageCode.getMessageCodeValue(context,resultMap,"删除失败"));
						}
						break;
					case HANDLEID_GET_QIUGOU_CLEAR:
						// An empty reply is a network failure, which DoHttp has already shown.
						if (StringUtils.isNullOrEmpty(msg.obj.toString())) {
							break;
						}
						resultMap=JsonService.getContentJson(msg.obj.toString());
						code=Integer.parseInt(resultMap.get("code").toString());
						if (code==0) {
							// A successful clear empties the local list without asking the server
							// for the list again.
							list.clear();
							adapter.notifyDataSetChanged();
						}else {
							showToast("清空失败");
						}
						break;
					default:
						break;
					}
				};
			};
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Every result code is ignored. Reloading after returning is left to the ISREFRESH
			// check in onRestart.
			switch (resultCode) {
			default:
				break;
			}
		}
		@Override
		public void onRefresh() {
			PAGE_INDEX = 1;
			doLoadData();	
		}
		@Override
		public void onMore() {
			// The page is increased before the request is sent, so the reply for page 2 is
			// appended after page 1.
			PAGE_INDEX++;
			ISLOADMORE=true;
			doLoadData();	
		}
		@Override
		public void onClick(View v) {
			BaseDialog bDialog;
			switch (v.getId()) {
			case R.id.btn_addnewaddr:
				Intent intent=new Intent();
				// detail is false here, while a row tap sends true with the request's fields.
				intent.putExtra("detail", false);
				intent.putExtra("isAccount", true);
				intent.setClass(this, IssueToBuyActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_oppr:
				bDialog=BaseDialog.getDialog(context, "提示", "是否清空我的求购？", "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The server clear request runs only after confirmation. The list is
						// emptied later, in the handler.
						doClearQiuGou();
						dialog.dismiss();
					}
				});
				bDialog.show();
				break;
			default:
				break;
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			clearAsynTask();
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			// ISREFRESH is an application-wide flag. It is reset here so that one change triggers
			// exactly one reload from page 1.
			if (mApplication.ISREFRESH) {
				mApplication.ISREFRESH=false;
				PAGE_INDEX = 1;
				doLoadData();	
			}
		}
	}
