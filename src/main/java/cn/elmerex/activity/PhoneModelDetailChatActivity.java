/*
 * Shows a product model's detail and lets signed-in users chat about it: an image pager, the price
 * range, a follow toggle, a paged comment list, a send box and agree/disagree votes. Initial
 * values come from the launching Intent's extras. Each server call goes through putAsynTask with a
 * distinct HANDLEID code, and the shared handler dispatches on msg.what to update the list or the
 * follow label. Paging state (PAGE_INDEX, ISLOADMORE) is shared between the pull listeners and the
 * handler, and ISDOATTEN carries a pending follow request across the login prompt until onRestart
 * or a product-detail response resumes it.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.DetailViewPagerAdapter;
import cn.elmerex.adapter.PhoneModelDetailChatListviewAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.ProductChat;
import cn.elmerex.entity.ProductModel;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:手机型号详情herf点击详情界面
 */
@SuppressLint("HandlerLeak")
public class PhoneModelDetailChatActivity extends BaseActivity implements View.OnClickListener, PullDownView.OnPullDownListener {
	private Context context;
	private MyApplication mApplication;

	private RelativeLayout rlTop;
	private Button ibLeft, ibRight, btn_back;
	private TextView tvTopTitle, tvAtten, tvTitle, tvHight, tvLow;
	// 布局
	private ViewPager vp;
	private PullDownView plistview;
	private ListView listview;
	private EditText etContent;
	// 数据加载
	private PhoneModelDetailChatListviewAdapter adapter;
	private DetailViewPagerAdapter iAdapter;
	/**
	 * Index of the image shown in the pager; the arrow buttons keep it between 0 and the adapter's
	 * last index.
	 */
	private int location = 0; // 详情现在显示的图片的位置
	private List<ProductChat> list = new ArrayList<ProductChat>();
	private String productId = "";// Intent传递过来的产品id
	// 常量
	private final int HANDLEID_PRODUCT_CHAT_LIST = 0x01;
	private final int HANDLEID_PRODUCT_CHAT_PUBLISH = 0x02;
	private final int HANDLEID_PRODUCT_CHAT_AGREE = 0x03;
	private final int HANDLEID_DOADD_ATTEN = 0x04;
	private final int HANDLEID_GET_PRODUCT_INFO = 0x05;
	/**
	 * 1-based page number sent with the list request; onRefresh and a successful publish reset it
	 * to 1, and onMore increments it before fetching.
	 */
	private int PAGE_INDEX = 1;// 当前页
	/**
	 * When true, the next list response is appended instead of replacing the list; the handler
	 * clears it once a non-empty or empty page arrives.
	 */
	private boolean ISLOADMORE = false;// 是否是下拉加载更多
	// 同意与不同意
	private int type = 1;
	private String id = "";
	/**
	 * Set when the user taps follow while logged out, so the follow request can be retried after
	 * login.
	 */
	private boolean ISDOATTEN = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_model_detail_chat);
		context = PhoneModelDetailChatActivity.this;
		mApplication = (MyApplication) getApplication();
		viewInit();
		dataInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		rlTop = (RelativeLayout) findViewById(R.id.layout);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		tvTopTitle = (TextView) rlTop.findViewById(R.id.tv_top);
		tvTopTitle.setText("聊一聊");
		ibLeft = (Button) findViewById(R.id.ib_left);
		ibRight = (Button) findViewById(R.id.ib_right);
		vp = (ViewPager) findViewById(R.id.viewpager);

		plistview = (PullDownView) findViewById(R.id.lv_listview);
		plistview.setOnPullDownListener(this);
		listview = plistview.getListView();

		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setOnClickListener(this);

		Button btnSure = (Button) findViewById(R.id.btn_send);
		btnSure.setOnClickListener(this);

		tvAtten = (TextView) findViewById(R.id.tv_atten);
		tvAtten.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvHight = (TextView) findViewById(R.id.tv_tall_price);
		tvLow = (TextView) findViewById(R.id.tv_low_price);
	}

	@Override
	protected void dataInit() {
		// 获得数据
		Bundle bundle = this.getIntent().getExtras();
		doDataInit(bundle);

		adapter = new PhoneModelDetailChatListviewAdapter(context, list, iAgreeOrDisAgree);
		listview.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listview.setDividerHeight(10);
		listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		listview.setAdapter(adapter);

		// This call overrides the height of 10 set above, so the dimension resource decides the
		// final divider spacing.
		listview.setDividerHeight((int) getResources().getDimension(R.dimen.system_divi_space));
		listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		listview.setSelector(getResources().getDrawable(R.drawable.sel_select_transparent));
		plistview.enableAutoFetchMore(true, 1);
		plistview.setShowHeader();
		plistview.setShowFooter();
		plistview.removieFootView();
		doGetProductChatList();
	}

	/**
	 * Expects non-null extras; getString on a null bundle would throw here.
	 */
	private void doDataInit(Bundle bundle) {
		productId = bundle.getString("productId");
		tvTitle.setText(bundle.getString("title"));
		tvHight.setText("￥" + bundle.getString("height") + "元");
		tvLow.setText("￥" + bundle.getString("low") + "元");

		// 转化url
		String logoUrls = bundle.getString("logoUrls");
		List<String> imglist = new ArrayList<String>();
		// logoUrls is a comma-separated list, e.g. "a.jpg,b.jpg" gives two pager pages; an empty
		// value leaves the pager with no pages.
		if (!StringUtils.isNullOrEmpty(logoUrls)) {
			String[] urls = logoUrls.split(",");
			for (String url : urls) {
				imglist.add(url);
			}
		}

		iAdapter = new DetailViewPagerAdapter(context, imglist);
		vp.setAdapter(iAdapter);
		vp.setCurrentItem(location);

		// Only the exact value "1" means followed; a missing, empty or any other value shows the
		// "add follow" state.
		String isAtten = bundle.getString("isAtten");
		if (StringUtils.isNullOrEmpty(isAtten)) {
			Drawable dTop = getResources().getDrawable(R.drawable.un_start);
			tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
			tvAtten.setText("加关注");
		} else {
			if (isAtten.equals("1")) {
				Drawable dTop = getResources().getDrawable(R.drawable.start);
				tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
				tvAtten.setText("已关注");
			} else {
				Drawable dTop = getResources().getDrawable(R.drawable.un_start);
				tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
				tvAtten.setText("加关注");
			}
		}

	}
	
	//获取发表分页
	private void doGetProductChatList() {
		// Requests page PAGE_INDEX with 12 items; the handler treats a page shorter than 12 as the
		// last one, so both numbers must change together.
		String url = SYS_URL + "chat/chatDisplay.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", mApplication.getSessionid());
		params.put("productId", productId);
		params.put("pageSize", 12);
		params.put("pageIndex", PAGE_INDEX);
		putAsynTask(0, " ", params, url,
				HANDLEID_PRODUCT_CHAT_LIST, handler);
	}

	//发表内容
	private void doPublishContent(String content) {
		// Logged-out users only get the login prompt, and the text already cleared by onClick is
		// not restored.
		if(!mApplication.isLogin()){ 
			showLoginWindow();
		}else{
			String url = SYS_URL + "chat/publishChat.html";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionid", mApplication.getSessionid());
			params.put("productId", productId);
			params.put("content", content);
			putAsynTask(1, " ", params, url, HANDLEID_PRODUCT_CHAT_PUBLISH,handler);
		}
	}

	//赞同与不赞同
	private void doAgreeOrDisAgree(String id, int type) {
		if(!mApplication.isLogin()){
			showLoginWindow();
		}else{
			String url = SYS_URL + "chat/commentChat.html";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionid", mApplication.getSessionid());
			params.put("type", type);
			params.put("id", id);
			putAsynTask(1, " ", params, url, HANDLEID_PRODUCT_CHAT_AGREE,handler);
		}
	}
	
	//获取产品详情
	private void  doLoadData() {
		// Fetches the product detail for this productId, sending the session only when logged in;
		// the response branch in the handler refreshes the follow label and resumes a pending
		// follow.
		String url = SYS_URL + "product/getProductDetail.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		params.put("pageIndex","1");
		params.put("pagesize","1");
		params.put("areaList","");
		if(mApplication.isLogin()){
			params.put("sessionid", mApplication.getSessionid());
		}
		putAsynTask(0, " ", params, url, HANDLEID_GET_PRODUCT_INFO, handler);
	}
	
	/**
	 * The current follow state is read from the label text, so the text set by doDataInit and the
	 * handler must stay exactly "已关注" for the duplicate check to work.
	 */
	private void doAddAtten() {
		if(!mApplication.isLogin()){ 
			ISDOATTEN = true; 
			showLoginWindow();
		}else{
			if(tvAtten.getText().toString().equals("已关注")){
				showToast("你已经关注该产品型号了，请不要重复关注！");
			}else{
				doAddAttention();
			}
		}
	}
	
	//加关注
	private void doAddAttention() {
		// Repeats the label check because onRestart calls this method directly, skipping
		// doAddAtten.
		if(tvAtten.getText().toString().equals("已关注")){
			showToast("你已经关注该产品型号了，请不要重复关注！");
		}else{
			String url = SYS_URL + "attention/addAttProduct.html";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("productId", productId);
			params.put("sessionid",mApplication.getSessionid());
			putAsynTask(1, " ", params, url, HANDLEID_DOADD_ATTEN, handler);
		}
	}
	
	@Override
	protected void setListener() {
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);
	}

	@Override
	protected void getHandle() {
	}
	
	//处理返回
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty response body for any request type shows the failure toast and closes the
			// screen.
			if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
				switch (msg.what) {
				case HANDLEID_PRODUCT_CHAT_LIST:
					plistview.notifyDidMore();
					plistview.RefreshComplete();
					plistview.setShowFooter();
					// The break inside the non-empty branch just leaves the switch early; both
					// paths end the case.
					Map<String, Object> resultMaps = JsonService.getListContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMaps.get("code").toString());
					if (code == 0) {
						if (Integer.parseInt(resultMaps.get("count").toString()) != 0) {
							List<ProductChat> list0 = JSON.parseArray(resultMaps.get("list").toString(),ProductChat.class);
							// Load-more appends the new page; a refresh or first load clears the
							// list first, so page 1 always replaces old rows.
							if (ISLOADMORE) {
								ISLOADMORE = false;
								list.addAll(list0);
							} else {
								list.clear();
								list.addAll(list0);
							}
							// A short page, e.g. 7 of 12 items, switches the footer to its
							// no-more-data state.
							if (list0.size() < 12) {
								plistview.setFooterTvNull();
							}
							adapter.notifyDataSetChanged();
							break;
						} else {
							// A page with count 0 also ends load-more and marks the footer as
							// exhausted.
							ISLOADMORE = false;
							plistview.setFooterTvNull();
						}
					}
					break;
				case HANDLEID_PRODUCT_CHAT_PUBLISH:
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code2 = Integer.parseInt(resultMap.get("code").toString());
					if (code2 == 0) {
						// After a successful post the list reloads from page 1; since ISLOADMORE
						// is false, the reply replaces the list and the new comment appears.
						PAGE_INDEX = 1;
						doGetProductChatList();
					}else{
						showToast(MessageCode.getMessageCodeValue(context,resultMap, "发表失败"));
					}
					break;

				case HANDLEID_PRODUCT_CHAT_AGREE:
					Map<String, Object> resultMap3 = JsonService.getContentJson(msg.obj.toString());
					int code3 = Integer.parseInt(resultMap3.get("code").toString());
					if (code3 == 0) {
						// Uses the id and type stored by the adapter callback, because the
						// response itself does not say which row was voted on.
						doAgreeUpdate(id, type);
					} else {
						showToast(MessageCode.getMessageCodeValue(context,resultMap3, ""));
					}
					break;

				case HANDLEID_DOADD_ATTEN:
					Map<String, Object> resultMap4 = JsonService.getContentJson(msg.obj.toString());
					int code4 = Integer.parseInt(resultMap4.get("code").toString());
					if (code4 == 0) {
						// "已关注"
						Drawable dTop = getResources().getDrawable(R.drawable.start);
						tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
						tvAtten.setText("已关注");
					}else{
						showToast("加关注失败");
					}
					break;
				case HANDLEID_GET_PRODUCT_INFO:
					Map<String, Object> resultMap5 = JsonService.getContentJson(msg.obj.toString());
					int code5 = Integer.parseInt(resultMap5.get("code").toString());
					if (code5 == 0) {
						ProductModel model = JSON.parseObject(resultMap5.get("data").toString(), ProductModel.class);
						// The instanceof test is false only when parsing produced null.
						if(model instanceof ProductModel){
							if (StringUtils.isNullOrEmpty(model.getIsAttention())) {
								Drawable dTop = getResources().getDrawable(R.drawable.un_start);
								tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
								tvAtten.setText("加关注");
							} else {
								if (model.getIsAttention().equals("1")) {
									Drawable dTop = getResources().getDrawable(R.drawable.start);
									tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
									tvAtten.setText("已关注");
								} else {
									Drawable dTop = getResources().getDrawable(R.drawable.un_start);
									tvAtten.setCompoundDrawablesWithIntrinsicBounds(null, dTop, null, null);
									tvAtten.setText("加关注");
								}
							}
							// A follow tap made while logged out is resumed once the detail shows
							// the state; doAddAtten then skips it if the item is already followed.
							if(ISDOATTEN){
								ISDOATTEN = false;
								doAddAtten();
							}
						}else{
							showToast("加关注失败");
						}
					}
					break;
				}
			}else{
				showToast("获取聊一聊详情失败");
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			// Clamps at 0, so pressing left on the first image stays on it.
			location = location > 0 ? location - 1 : 0;
			vp.setCurrentItem(location);
			break;
		case R.id.ib_right:
			// Clamps at the last index, e.g. with 3 images location 2 stays 2 instead of moving to
			// 3.
			location = location >= iAdapter.getCount() - 1 ? iAdapter.getCount() - 1 : location + 1;
			vp.setCurrentItem(location);
			break;

		case R.id.tv_atten:
			doAddAtten();
			break;
		case R.id.btn_send:
			// Input is trimmed, so whitespace-only text counts as empty and is not sent; the box
			// is cleared before the request.
			String content = etContent.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(content)) {
				etContent.setText("");
				doPublishContent(content);
			} else {
				showToast("还没没有输入想说的内容哦！");
			}
			break;
		default:
			break;
		}
	}

	public PhoneModelDetailChatListviewAdapter.IAgreeOrDisAgree iAgreeOrDisAgree = new PhoneModelDetailChatListviewAdapter.IAgreeOrDisAgree() {

		@Override
		public void doAgree(String ids, int types) {
			// Called by the list adapter when a row's agree or disagree control is used; stores
			// the vote, then sends it.
			type = types;
			id = ids;
			doAgreeOrDisAgree(id, type);
		}
	};

	/**
	 * Finds the first row whose id matches and applies the vote locally, so no list reload is
	 * needed.
	 */
	private void doAgreeUpdate(String id, int type) {
		for (int i = 0; i < list.size(); i++) {
			ProductChat item = list.get(i);
			if (item.getId().equals(id)) {
				try {
					// Type 1 adds an agree: agreeNum "4" becomes "5", and flag "2" (disagreed)
					// becomes "3" while any other flag becomes "1"; other types do the same for
					// disagree, turning "1" into "3" and anything else into "2".
					if (type == 1) {
						int num = Integer.parseInt(item.getAgreeNum());
						num++;
						item.setAgreeNum(num + "");
						if ("2".equals(item.getFlag())) {
							item.setFlag("3");
						} else {
							item.setFlag("1");
						}
					} else {
						int num = Integer.parseInt(item.getDisAgreeNum());
						num++;
						item.setDisAgreeNum(num + "");
						if ("1".equals(item.getFlag())) {
							item.setFlag("3");
						} else {
							item.setFlag("2");
						}
					}
				} catch (Exception e) {
					// A count that is not a number, e.g. null or empty, falls back to "1" for both
					// counts instead of failing the update.
					item.setAgreeNum("1");
					item.setDisAgreeNum("1");
				}
				list.set(i, item);
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}

	@Override
	public void onRefresh() {
		// A pull-down refresh always reloads from page 1.
		PAGE_INDEX = 1;
		doGetProductChatList();
	}

	@Override
	public void onMore() {
		// Sets the append flag before incrementing, so the handler adds page PAGE_INDEX after the
		// current rows.
		ISLOADMORE = true;
		PAGE_INDEX++;
		doGetProductChatList();
	}
	
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Returning from the login screen retries the pending follow only if the login succeeded;
    	// the flag is cleared either way so it fires once.
    	if(ISDOATTEN){
    		ISDOATTEN = false;
    		if(mApplication.isLogin()){
    			doAddAttention();
    		}
    	}
    }
}
