/*
 * Shows the signed-in user's followed products as a paged list and lets them open or unfollow one.
 * onCreateView builds the list, then dataInit asks the server for page 1. A pull-down (onRefresh)
 * goes back to page 1, and reaching the end (onMore) asks for the next page with ISLOADMORE set,
 * so the shared handler appends rows rather than replacing them. A long press opens a confirmation
 * dialog whose confirm button posts the delete request, and a successful delete reloads from page
 * 1. PAGE_INDEX, ISLOADMORE and list are the state these callbacks share.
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
import cn.elmerex.activity.PhoneModelDetailActivity;
import cn.elmerex.adapter.ProductAdapter;
import cn.elmerex.base.AppManage;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Product;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.BaseDialog;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak") 
public class AttentionGoodsFragment extends BaseFragment  implements PullDownView.OnPullDownListener{
	private final int HANDLER_ATTENTION_GOODS = 1; // 获取关注的商品信息
	private final int HANDLER_ATTENTION_DELETE = 2;//删除关注商品
	/**
	 * Page number sent as pageIndex; set to 1 on refresh or after a delete, and raised by one in
	 * onMore.
	 */
	private int PAGE_INDEX = 1;
	private PullDownView downView;
	private ListView listview;
	private LinearLayout llNull;
	private TextView tvNullTitle;
	private ProductAdapter productAdapter;
	/**
	 * Backing list held by productAdapter; it is only changed in place, so the adapter keeps the
	 * same object and needs notifyDataSetChanged after each change.
	 */
	private List<Product> list = new ArrayList<Product>();
	/**
	 * Set by onMore and cleared on every reply path of the goods request, so a load-more result is
	 * appended while any other reply replaces the list.
	 */
	private boolean ISLOADMORE = false;
	private View view;
	private MyApplication mApplication;
	private AppManage appManage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_news, null);
		mApplication = (MyApplication)getActivity().getApplication();
		appManage = AppManage.getInstance();
		getHandle();
		viewInit(view);
		dataInit();
		setListener();
		return view;
	}

	@Override
	protected void viewInit(View view) {
		downView = (PullDownView) view.findViewById(R.id.listview);
		llNull = (LinearLayout)view.findViewById(R.id.rl_null);
		tvNullTitle = (TextView)view.findViewById(R.id.tv_null);
		downView.setOnPullDownListener(this);
		listview = downView.getListView();
		productAdapter = new ProductAdapter(getActivity(), list);
		listview.setAdapter(productAdapter);
	}

	@Override
	protected void dataInit() {
		downView.enableAutoFetchMore(false, 1);
		downView.setShowHeader();
		downView.setFootOnLoading();
		doAttentionGoods();
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(itemClickListener);
		listview.setOnItemLongClickListener(itemLongClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// List view positions start one row before the first product, so row 1 maps to list
			// index 0.
			intent.putExtra("productId", list.get(position - 1).getProductId());
			// Empty area ids and names are passed along with the product id.
			intent.putExtra("areaIds", "");
			intent.putExtra("areaNames", "");
			intent.setClass(getActivity(), PhoneModelDetailActivity.class);
			startActivity(intent);
		}
		
	};
	
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			String attentionProductId = list.get(position - 1).getAttentionProductId();
			showDialog(attentionProductId);
			// Returning true consumes the long press so it does not also fire the item click.
			return true;
		}
		
	};
	
	/**
	 * 获取关注的商品
	 */
	private void doAttentionGoods(){
		String  url = SYS_URL+"attention/attentionProductInfo.html";
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("pageIndex", PAGE_INDEX);
		// Page size 12 matches the products.size()<12 test in the handler that marks the last
		// page.
		paramMap.put("pageSize", 12);
		paramMap.put("sessionid", mApplication.getSessionid());
		// The reply comes back to handler with what set to HANDLER_ATTENTION_GOODS.
		putAsynTask(0," ", paramMap, url, HANDLER_ATTENTION_GOODS, handler);
	}
	
	/**
	 * 删除关注商品
	 * @param attentionProductId
	 */
	private void doDeteleAttentionGoods(String attentionProductId){
		String  url = SYS_URL+"attention/delAttProductInfo.html";
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("attentionProductId", attentionProductId);
		paramMap.put("sessionid", mApplication.getSessionid());
		// The reply goes to the same handler under HANDLER_ATTENTION_DELETE.
		putAsynTask(0," ", paramMap, url, HANDLER_ATTENTION_DELETE, handler);
	}
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ATTENTION_GOODS: // 获取关注的商品
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					// Ends whichever refresh or load-more indicator started this request.
					downView.RefreshComplete();
					downView.notifyDidMore();
					downView.setVisibility(View.VISIBLE);
					Map<String, Object> resultMap = JsonService.getListContentJson(msg.obj.toString());
					// Code 0 means success; the count and list fields are read only in that case.
					int code = Integer.parseInt(resultMap.get("code").toString());
					if (code == 0) {
						int count = Integer.parseInt(resultMap.get("count").toString());
						// A zero count on a fresh load clears the list and shows the empty-state
						// text; loading more keeps the rows already shown.
						if (count != 0) {
							List<Product> products = JSON.parseArray(resultMap.get("list").toString(), Product.class);
							if (ISLOADMORE) {
								ISLOADMORE = false;
								list.addAll(products);
							} else {
								list.clear();
								list.addAll(products);
							}
							// A short page means there are no more rows. For example, with 30
							// followed products, page 3 returns 6 items, which are appended, and
							// the footer switches to its no-more state.
							if(products.size()<12){
								downView.setFooterTvNull();
							}
							productAdapter.notifyDataSetChanged();
							llNull.setVisibility(View.GONE);
						} else {
							if (ISLOADMORE) {
								ISLOADMORE = false;
							} else {
								list.clear();
								productAdapter.notifyDataSetChanged();
								downView.setVisibility(View.GONE);
								llNull.setVisibility(View.VISIBLE);
								tvNullTitle.setText("您还有没有关注的商品");
							}
							downView.setFooterTvNull();
						}
					} else {
						// A non-zero code, like an empty reply, drops the footer and leaves the
						// list as it was; the load-more flag is cleared so the next page 1
						// replaces the list.
						ISLOADMORE = false;
						downView.removieFootView();
					}
				} else {
					ISLOADMORE = false;
					downView.removieFootView();
				}
				break;
			case HANDLER_ATTENTION_DELETE://删除操作
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if(code == 0){
						showToast("删除成功");
						// Resets paging so the reload after a delete asks for page 1 again.
						PAGE_INDEX = 1;
						doAttentionGoods();
					}else{
						showToast("删除失败");
					}
				}else{
					showToast("删除失败");
				}
			default:
				break;
			}
		}

	};
	
	@Override
	protected void getHandle() {
	}

	@Override
	public void onRefresh() {
		// A refresh asks for page 1; unless a load-more reply is still awaited, ISLOADMORE is
		// false and the handler replaces the list.
		PAGE_INDEX = 1;
		doAttentionGoods();
	}
	
	/**
	 * 弹出对话框
	 */
	private void showDialog(final String attentionProductId) {
		// The cancel button only closes the dialog; the confirm button sends the delete for this
		// product's attentionProductId and then closes it.
		BaseDialog aDialog = BaseDialog.getDialog(getActivity(), "提示",
				"确定删除关注的商品?", "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						appManage.addActivityToStack(getActivity());
						doDeteleAttentionGoods(attentionProductId);
						dialog.dismiss();
					}
				});
		aDialog.show();
	}

	@Override
	public void onMore() {
		// Advances to the next page before the request so the handler, seeing ISLOADMORE, appends
		// the returned rows after the current ones.
		PAGE_INDEX++;
		ISLOADMORE = true;
		doAttentionGoods();
	}
}
