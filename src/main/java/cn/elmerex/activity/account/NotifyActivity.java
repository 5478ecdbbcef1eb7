/*
 * Shows the signed-in user's notifications as a paged list: the server returns 12 per page,
 * pull-to-refresh reloads page 1 and scrolling for more asks for the next page. A long press
 * deletes one notification and the top-right button clears them all, each after a confirmation
 * dialog. Every request goes through putAsynTask with one of the HANDLEID_ values and the handler,
 * whose matching case handles the reply. A loaded page is appended or replaces the list, a delete
 * reloads page 1, and a clear empties the list locally. The list backing the adapter, PAGE_INDEX
 * and ISLOADMORE are shared between the request methods and the handler.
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
import cn.elmerex.activity.NotifyDetailActivity;
import cn.elmerex.adapter.NotifyAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Messages;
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

/**
 * 通知列表，支持查看、删除和清空通知
 */
@SuppressLint("HandlerLeak")
public class NotifyActivity extends BaseActivity implements PullDownView.OnPullDownListener,
		View.OnClickListener {
	private PullDownView plistview;
	private ListView listview;
	private Context context;
	private NotifyAdapter adapter;
	/**
	 * The adapter is built on this same instance, so the handler changes it in place and then
	 * calls notifyDataSetChanged. Item clicks index into it with the list position minus one.
	 */
	private List<Messages> list = new ArrayList<Messages>();
	private MyApplication mApplication;

	/**
	 * Each id selects one case in handleMessage, so every request method must pass its own id.
	 */
	private final int HANDLEID_NOTIFICATION = 1;
	private final int HANDLEID_DEL_NOTIFICATION = 2;
	private final int HANDLEID_CLEAR_NOTIFICATION = 3;

	/**
	 * Set by onMore so the next list reply is appended rather than replacing the list. The handler
	 * resets it once that reply is handled.
	 */
	private boolean ISLOADMORE = false;
	/**
	 * Sent as pageIndex. It is reset to 1 by onRefresh and after a successful delete, and raised
	 * by onMore.
	 */
	private int PAGE_INDEX = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLEID_NOTIFICATION:
				// An empty list response shows a toast and closes the screen.
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					// Both the refresh and the load-more indicators are stopped, whichever of them
					// started the request.
					plistview.RefreshComplete();
					plistview.notifyDidMore();
					Map<String, Object> resultMap = JsonService
							.getListContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					if (code == 0) {
						int count = Integer.parseInt(resultMap
								.get("count").toString());
						if (count != 0) {
							List<Messages> tmpList = JSON.parseArray(
									resultMap.get("list")
											.toString(), Messages.class);
							// Example: page 1 holds 12 items, onMore asks for page 2 and 5 items
							// come back; they are appended to make 17, and since 5 is under 12 the
							// footer shows no more.
							if (ISLOADMORE) {
								ISLOADMORE = false;
								list.addAll(tmpList);
							} else {
								list.clear();
								list.addAll(tmpList);
							}
							// 不足一页说明已无更多数据
							if (tmpList.size() < 12) {
								plistview.setFooterTvNull();
							}
							adapter.notifyDataSetChanged();
						} else {
							// A count of 0 empties the list, unless it came from loading more.
							if (ISLOADMORE) {
								ISLOADMORE = false;
							} else {
								list.clear();
							}
							plistview.setFooterTvNull();
							adapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero code removes the footer without touching the list, and ends a
						// load-more so the next page 1 replaces the list.
						ISLOADMORE = false;
						plistview.removieFootView();
					}
				} else {
					showToast("加载失败");
					finish();
				}
				break;
			case HANDLEID_DEL_NOTIFICATION:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					// After a successful delete the list is fetched again from page 1. ISLOADMORE
					// is false at this point, so the reply replaces the list.
					if (code == 0) {
						showToast("删除成功");
						PAGE_INDEX = 1;
						doLoadNoti();
					} else {
						// The toast text comes from MessageCode with the result map, and "删除失败" is
						// passed as the fallback.
						showToast(MessageCode.getMessageCodeValue(context,
								resultMap, "删除失败"));
					}
				} else {
					showToast("删除失败");
				}
				break;
			case HANDLEID_CLEAR_NOTIFICATION:
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					if (code == 0) {
						// A successful clear empties the list locally with no reload request.
						list.clear();
						adapter.notifyDataSetChanged();
						showToast("已清空");
					} else {
						showToast(MessageCode.getMessageCodeValue(context,
								resultMap, "清空通知失败"));
					}
				} else {
					showToast("清空通知失败");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_singlistview);
		// context must be set before viewInit, because the adapter is built with it. viewInit must
		// run before dataInit and setListener, which use plistview and listview.
		context = this;
		mApplication = (MyApplication) getApplication();
		viewInit();
		dataInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout_top_notifi);

		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTop.setText("通知");

		// The adapter takes the list field itself, so it shows whatever the handler puts into that
		// list.
		adapter = new NotifyAdapter(context, list);

		Button btnOppr = (Button) rlTop.findViewById(R.id.btn_oppr);
		btnOppr.setText("清空");
		btnOppr.setVisibility(View.VISIBLE);
		btnOppr.setOnClickListener(this);

		plistview = (PullDownView) findViewById(R.id.listview);
		// This screen receives onRefresh and onMore from the pull-down view.
		plistview.setOnPullDownListener(this);
		listview = plistview.getListView();
		listview.setAdapter(adapter);
	}

	@Override
	protected void dataInit() {
		// Header and footer are set up before the first load, which starts at PAGE_INDEX 1.
		plistview.enableAutoFetchMore(true, 1);
		plistview.setShowHeader();
		plistview.setShowFooter();
		plistview.setFootOnLoading();
		doLoadNoti();
	}

	@Override
	protected void setListener() {
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dialog's confirm button deletes the pressed item and the cancel button only
				// closes the dialog.
				BaseDialog aDialog = BaseDialog.getDialog(
						context, "提示",
						"是否删除这条通知?", "取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 列表带有头部视图，位置需减一
								final Messages item = list.get(position - 1);
								// The server needs the notification's id, style and recipient to
								// delete it.
								doDelNotiById(item.getNotiId(),
										item.getStyle(), item.getToUserId());
								dialog.dismiss();
							}
						});
				aDialog.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same header offset as in the long-press handler.
				final Messages item = list.get(position - 1);
				// Only styles "01" and "02" open the detail screen, which receives the id as
				// "newsId" and the style as "niticeType". Any other style only shows a toast.
				if (item.getStyle().equals("01")
						|| item.getStyle().equals("02")) {
					Intent intent = new Intent();
					intent.setClass(NotifyActivity.this,
							NotifyDetailActivity.class);
					intent.putExtra("newsId", item.getNotiId());
					intent.putExtra("niticeType", item.getStyle());
					startActivity(intent);
				} else {
					showToast("抱歉，该消息不能查看详情");
				}
			}
		});
	}

	@Override
	protected void getHandle() {
	}

	/**
	 * 加载通知
	 */
	private void doLoadNoti() {
		String requestUrl = SYS_URL + "notice/noticeList.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("pageIndex", PAGE_INDEX);
		// The page size of 12 matches the 12-item check in the handler that decides whether more
		// pages remain.
		params.put("pageSize", 12);
		putAsynTask(0, " ", params, requestUrl, HANDLEID_NOTIFICATION, handler);
	}

	/**
	 * 清空通知
	 */
	private void doClearNoti() {
		String requestUrl = SYS_URL + "notice/delNotices.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		putAsynTask(1, " ", params, requestUrl, HANDLEID_CLEAR_NOTIFICATION,
				handler);
	}

	/**
	 * 以id删除其中一条通知
	 */
	private void doDelNotiById(String id, String noticeType, String toUserId) {
		String requestUrl = SYS_URL + "notice/delNotice.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("notiId", id);
		params.put("style", noticeType);
		params.put("toUserId", toUserId);
		putAsynTask(1, " ", params, requestUrl, HANDLEID_DEL_NOTIFICATION,
				handler);
	}

	@Override
	public void onRefresh() {
		// ISLOADMORE stays false here, so the reply replaces the list.
		PAGE_INDEX = 1;
		doLoadNoti();
	}

	@Override
	public void onMore() {
		// The flag is set before the request goes out, so the handler appends the reply. This
		// method does not check whether more data remains.
		ISLOADMORE = true;
		PAGE_INDEX++;
		doLoadNoti();
	}

	@Override
	public void onClick(View v) {
		// Only the clear button has this screen as its click listener, so every click here means a
		// clear request. The confirm button closes the dialog before sending it.
		BaseDialog aDialog = BaseDialog.getDialog(context, "提示",
				"是否清空通知列表?", "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doClearNoti();
					}
				});
		aDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests started with putAsynTask are released together with the screen.
		clearAsynTask();
	}
}
