/*
 * Shows the signed-in user's followed shops as a paged, pull-to-refresh list and lets a long press
 * remove one. onCreateView builds the views, then dataInit requests page 1. onRefresh and onMore
 * set PAGE_INDEX and ISLOADMORE before asking again. The handler replaces or appends the rows
 * depending on ISLOADMORE, and resets it to false. A tap opens the shop's detail screen; a long
 * press asks for confirmation in a dialog and sends a delete, and after a successful delete page 1
 * is loaded again.
 */
package cn.elmerex.frag;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.AttentionShopDetailActivity;
import cn.elmerex.adapter.ShopAdapter;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Shop;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.BaseDialog;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的关注模块
 * 
 */
@SuppressLint("HandlerLeak")
public class AttentionShopFragment extends BaseFragment implements PullDownView.OnPullDownListener{

	private MyApplication mApplication;
	private AppManage appManage;
	/**
	 * Message codes: each request passes one to putAsynTask together with handler, and
	 * handleMessage switches on it to tell the replies apart.
	 */
	private final int HANDLER_ATTENTION_SHOP = 0X10;//获取关注的店铺
	private final int HANDLER_ATTENTION_DELETE = 0X20;//删除关注
	private PullDownView downView;
	private ListView listview;
	/**
	 * 1-based page number sent as pageIndex; onRefresh resets it to 1 and onMore adds one per
	 * pull.
	 */
	private int PAGE_INDEX = 1;
	private ShopAdapter shopAdapter;
	private LinearLayout llNull;
	private TextView tvNullTitle;
	//加载更多显示
	private boolean ISLOADMORE = false;
	/**
	 * Backing list shared with shopAdapter. The handler edits it in place and then calls
	 * notifyDataSetChanged, so the field is never reassigned.
	 */
	private List<Shop> list = new ArrayList<Shop>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_news, null);
		mApplication = (MyApplication)getActivity().getApplication();
		appManage = AppManage.getInstance();
		viewInit(v);
		dataInit();
		setListener();
		return v;
	}

	@Override
	protected void viewInit(View view) {
		downView = (PullDownView) view.findViewById(R.id.listview);
		downView.setOnPullDownListener(this);
		listview = downView.getListView();
		shopAdapter = new ShopAdapter(getActivity(), list);
		llNull = (LinearLayout) view.findViewById(R.id.rl_null);
		tvNullTitle = (TextView) view.findViewById(R.id.tv_null);
		listview.setAdapter(shopAdapter);
	}

	@Override
	protected void dataInit() {
		downView.enableAutoFetchMore(true, 1);
		downView.setShowHeader();
		downView.setFootOnLoading();
		doAttentionShop();
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(itemClickListener);
		listview.setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	protected void getHandle() {
	}

	/**
	 * 获取关注店铺
	 */
	private void doAttentionShop(){
		String url = SYS_URL + "attention/attentionShopInfo.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("pageIndex", PAGE_INDEX);
		// Page size 12 matches the check in the handler, where a reply with fewer than 12 shops is
		// treated as the last page.
		paramMap.put("pageSize", 12);
		paramMap.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, " ", paramMap, url, HANDLER_ATTENTION_SHOP, handler);
	}

	/**
	 * 删除关注店铺
	 */
	private void doDeleteAttentionShop(String attentionShopId){
		String url = SYS_URL + "attention/delAttShopInfo.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("attentionShopId", attentionShopId);
		paramMap.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, " ", paramMap, url, HANDLER_ATTENTION_DELETE, handler);
	}

	@Override
	public void onRefresh() {
		PAGE_INDEX = 1;
		doAttentionShop();
	}

	@Override
	public void onMore() {
		ISLOADMORE = true;
		// Advances before requesting, and the reply is appended because ISLOADMORE is now true;
		// e.g. two pulls after page 1 ask for page 3.
		PAGE_INDEX++;
		doAttentionShop();
	}

	/**
	 * 跳转到详情页
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		Intent intent = null;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			intent = new Intent();
			// The click position runs one ahead of the list, so position 1 reads list element 0.
			intent.putExtra("shopid", list.get(position - 1).getShopId());
			intent.setClass(getActivity(), AttentionShopDetailActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 长按删除
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// Same one-row offset as the click listener; returning true consumes the long press so
			// it does not also count as a plain click.
			final  String attentionId = list.get(position - 1).getAttentionShopId();
			showDialog(attentionId);
			return true;
		}
	};

	/**
	 * 删除对话框
	 */
	private void showDialog(final String attentionId){
		BaseDialog attentionDialog = BaseDialog.getDialog(getActivity(), "提示", "确定删除关注的店铺?", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appManage.addActivityToStack(getActivity());
				doDeleteAttentionShop(attentionId);
				dialog.dismiss();
			}
		});
		attentionDialog.show();
	}

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ATTENTION_SHOP:
                if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
                	downView.RefreshComplete();
					downView.notifyDidMore();
					downView.setVisibility(View.VISIBLE);
                    Map<String, Object> resultMap = JsonService.getListContentJson(msg.obj.toString());
                    // Code 0 is the only success value. Any other code, or an empty reply, clears
                    // ISLOADMORE and removes the footer instead.
                    int code = Integer.parseInt(resultMap.get("code").toString());
                    if(code == 0){
                    	if(Integer.parseInt(resultMap.get("count").toString()) != 0){//说明获取到数据
                    		List<Shop> s = JSON.parseArray(resultMap.get("list").toString(), Shop.class);
							if(ISLOADMORE){
								ISLOADMORE = false;
								list.addAll(s);
                    		}else{
                    			list.clear();
                    			list.addAll(s);
                    		}
							// A full page of 12 leaves the footer able to fetch more; e.g. a reply
							// of 7 shops marks the list as ending.
							if(s.size() < 12){
								downView.setFooterTvNull();
							}
                    		shopAdapter.notifyDataSetChanged();
                    		llNull.setVisibility(View.GONE);
                    	}else{//没有数据
							// With no rows, a load-more leaves the existing rows in place, while a
							// refresh empties the list and shows the empty message.
							if(ISLOADMORE){
								ISLOADMORE = false;
							}else{
								list.clear();
								shopAdapter.notifyDataSetChanged();
								downView.setVisibility(View.GONE);//pull隐藏起来
								llNull.setVisibility(View.VISIBLE);
								tvNullTitle.setText("您还有没有关注的店铺");
							}
							// In both branches nothing more is available, so the footer gets the
							// same end state as a short page.
							downView.setFooterTvNull();
                    	}
                    }else{
                    	ISLOADMORE = false;
                    	downView.removieFootView();
                    }
                }else{
                	ISLOADMORE = false;
                	downView.removieFootView();
                }
                break;
			case HANDLER_ATTENTION_DELETE:
				if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if(code == 0){
						showToast("删除成功");
						// Restarts from page 1 so the removed shop drops out. ISLOADMORE is false
						// here, so the reply replaces the rows rather than appending to them.
						PAGE_INDEX = 1;
						doAttentionShop();
					}else{
						showToast("删除失败");
					}
				}else{
					showToast("删除失败");
				}
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
