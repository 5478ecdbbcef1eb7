/*
 * Lists the products of the shop given by the "shopId" argument as a paged pull-to-refresh list,
 * with a cart counter and an add-to-cart action on each row. Each product reply is also written to
 * the local Product table under db_type 1. dataInit reuses those rows instead of calling the
 * server when ISSHOW is set and the cached shop matches. Actions that need a login set
 * ISDOBACKTOCART or ISDOADDTOCART and open the login window, and onStart carries out the pending
 * action when the fragment starts again. The cart count comes from the cart-count request on load,
 * from the reply to each add, and when onStart finds the application's ISREFRESHCART flag set.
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
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.activity.ProductDetailActivity;
import cn.elmerex.adapter.ListviewIndexAdapter;
import cn.elmerex.base.BaseFragment;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Product;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.MessageCode;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注店铺  固定货商品
 * 
 */
@SuppressLint("HandlerLeak")
public class AttentionShopProductFragment extends BaseFragment implements PullDownView.OnPullDownListener {

	/**
	 * Message codes passed to putAsynTask with handler; handleMessage switches on them to route
	 * each reply.
	 */
	private final int HANDLER_ATTENTION_SHOP_PRODUCT = 0x05;
	private final int HANDLER_ATTENTION_CART_ID = 0x04;
	private final int HANDLER_ATTENTION_CART_ID2 = 0x07;
	private final int HANDLER_ATTENTION_ADD_CART = 0x06;
	private MyApplication mApplication;
	/**
	 * cartNum keeps the last count shown so a redisplay from cache in dataInit can restore it.
	 * productId keeps the product of an add that is waiting for a login.
	 */
	private String cartNum, productId;
	private TextView tv_cartnum;
	private ImageView iv_cart;
	private boolean ISLOADMORE = false;//用于判断是否是上拉加载
	/**
	 * 1-based page number; onRefresh resets it to 1 and onMore adds one before each request.
	 */
	private int PAGE_INDEX = 1;
	private ListviewIndexAdapter adapter_;
	private List<Product> list = new ArrayList<Product>();
	private PullDownView plistview;
	private ListView listview;

	//判断是否有缓存
	private boolean ISSHOW = false;
	/** The shop whose products the cached rows are: every shop's page writes the same rows. */
	private static String cacheShopId;
	private DbUtils db;
	/**
	 * False once a short or empty page has arrived. dataInit uses it to put the footer in its end
	 * state when showing cached rows, and onRefresh sets it true again.
	 */
	private boolean ISSHOWMORE = true;
	//判断跳转到购物车是否需要登录
	private boolean ISDOBACKTOCART = false,ISDOADDTOCART = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v =  inflater.inflate(R.layout.view_item_shop_product_listview, null);
		mApplication = (MyApplication)getActivity().getApplication();
		// The database must be open before dataInit runs, since dataInit may read cached rows from
		// it.
		db = DbUtils.create(getActivity());
		viewInit(v);
		getHandle();
		dataInit();
		setListener();
		return v;
	}

	@Override
	protected void viewInit(View view) {
		iv_cart = (ImageView) view.findViewById(R.id.iv_attentionfeet);
		iv_cart.setVisibility(View.VISIBLE);

		tv_cartnum = (TextView) view.findViewById(R.id.tv_attentioncartnum);
		tv_cartnum.setVisibility(View.VISIBLE);

		plistview = (PullDownView) view.findViewById(R.id.listview);
		plistview.setOnPullDownListener(this);
		listview = plistview.getListView();

	    adapter_  = new ListviewIndexAdapter(getActivity(),list,doAddToCart);
		listview.setAdapter(adapter_);
		listview.setCacheColorHint(getResources().getColor(R.color.transparent));
	}

	@Override
	protected void dataInit() {
		// getArguments must carry "shopId". The cache is used only if this instance already saved
		// rows (ISSHOW) and the static cacheShopId still names this shop.
		if(ISSHOW && getArguments().getString("shopId").equals(cacheShopId)){
			list.clear();
			list.addAll(doGetDataFormCache());
			adapter_.notifyDataSetChanged();
			tv_cartnum.setText(cartNum);//设置购物车最新的值
			if(!ISSHOWMORE){
				plistview.setFooterTvNull();
			}
		}else{
			// Also taken when another shop's page has replaced the cached rows: page 1 is asked for
			// again.
			PAGE_INDEX = 1;
			plistview.enableAutoFetchMore(true, 1);
			plistview.setShowHeader();
			plistview.setFootOnLoading();
			doGetProduct();//获取店铺的商品
			// When logged out no count request is made and the counter simply shows 0.
			if(mApplication.isLogin()){
				doGetCartNum();//获取购物车的数量
			}else{
				cartNum = "0";
				tv_cartnum.setText(cartNum);
			}
		}
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(itemClickListener);
		
		iv_cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断是否登录过，没有需要登录然后跳转
				if(mApplication.isLogin()){
					// Sets the application-wide ISBACKTOCART flag before finishing the activity,
					// so the flag is already in place when the screen closes.
					mApplication.ISBACKTOCART = true;
					getActivity().finish();
				}else{
					ISDOBACKTOCART = true;
					showLoginWindow();
				}
			}
		});
	}

	private void doGetProduct(){
		String url = SYS_URL + "shop/salesPro.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("shopId", getArguments().getString("shopId"));//得到父界面传过来的shopid
		// 12 per page, and the handler treats fewer than 12 rows as the last page.
		paramMap.put("pagesize", 12);
		paramMap.put("pageIndex", PAGE_INDEX);
		putAsynTask(0, " ", paramMap, url, HANDLER_ATTENTION_SHOP_PRODUCT, handler);
	}

	private void doGetCartNum(){
		String url = SYS_URL + "shop/cartNum.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		putAsynTask(0, " ", paramMap, url, HANDLER_ATTENTION_CART_ID, handler);

	}

	private void doAddProToCart(String proId){
		String url = SYS_URL + "shop/addToCart.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sessionid", mApplication.getSessionid());
		paramMap.put("providerGoodsId", proId);
		paramMap.put("num", "1");
		putAsynTask(1, "正在加入购物车...", paramMap, url, HANDLER_ATTENTION_CART_ID2, handler);
	}

	@Override
	protected void getHandle() {
	}



	/**
	 * 跳转到详情页
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Same one-row offset as the other lists: position 1 reads list element 0. The
			// supplyAreaId extra carries the row's providerGoodsId.
			intent.putExtra("productId", list.get(position - 1).getProductId());
			intent.putExtra("supplyAreaId", list.get(position - 1).getProviderGoodsId());
			intent.setClass(getActivity(), ProductDetailActivity.class);
	   		startActivity(intent);
		}
	};

	/**
	 * 加入购物车
	 */
	private ListviewIndexAdapter.DoAddToCart doAddToCart = new ListviewIndexAdapter.DoAddToCart() {
		@Override
		public void doAddProductToCart(String proId) {
			// Kept in productId so onStart can send the add again once a login has happened.
			productId = proId;
			if(mApplication.isLogin()){
				doAddProToCart(productId);//加入购物车
			}else{
				ISDOADDTOCART = true;
				showLoginWindow();
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case HANDLER_ATTENTION_CART_ID:
                if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
                    Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
                    // Any non-zero code, or an empty reply, resets the counter to 0; a JSON error
                    // leaves the previous count on screen.
                    int code = Integer.parseInt(resultMap.get("code").toString());
                    if(code == 0){
						try {
							String datas = resultMap.get("data").toString();
							JSONObject json = new JSONObject(datas);
							cartNum = json.getString("cartCount");
							tv_cartnum.setText(cartNum);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }else{
                    	cartNum = "0";
                    	tv_cartnum.setText("0");
                    }
                }else{
                	cartNum = "0";
                	tv_cartnum.setText("0");
                }
                break;
			case HANDLER_ATTENTION_SHOP_PRODUCT:
				if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
					plistview.RefreshComplete();
					plistview.notifyDidMore();
					Map<String, Object> resultMap = JsonService.getListContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if(code == 0){
						if(Integer.parseInt(resultMap.get("count").toString()) != 0){//还有数据
							List<Product> productList = JSON.parseArray(resultMap.get("list").toString(), Product.class);
							 //存缓存在本地
							doSetDataToCache(productList, ISLOADMORE);
							if(ISLOADMORE){
								ISLOADMORE = false;
								list.addAll(productList);
							}else{
								list.clear();
								list.addAll(productList);
							}
							if(productList.size() < 12){
								ISSHOWMORE = false;
								plistview.setFooterTvNull();
							}
							adapter_.notifyDataSetChanged();//显示数据
						}else{//没有数据
							// An empty page changes no rows, neither in the list nor in the cache;
							// only the footer is set to mark the end.
							ISLOADMORE = false;
							ISSHOWMORE = false;
							plistview.setFooterTvNull();
						}
					}else{
						ISLOADMORE = false;
						plistview.removieFootView();
					}
					
				}else{
					ISLOADMORE = false;
					plistview.removieFootView();
				}
				break;
			case HANDLER_ATTENTION_CART_ID2:
				if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
					Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code").toString());
					if(code == 0){
						try {
							String datas = resultMap.get("data").toString();
							JSONObject json = new JSONObject(datas);
							cartNum = json.getString("cartCount");
							tv_cartnum.setText(cartNum);
							showToast("加入购物车成功！");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Set even if parsing the data failed, so the next onStart reads the count
						// from the server again.
						mApplication.ISREFRESHCART = true;
					}else{
						showToast(MessageCode.getMessageCodeValue(getActivity(), resultMap, "加入购物车失败！"));
					}
				}else{
					// An empty reply to an add resets the counter to 0 and shows no toast.
					cartNum = "0";
					tv_cartnum.setText("0");
				}
				break;
			case HANDLER_ATTENTION_ADD_CART:
				Map<String, Object> resultMap = JsonService.getContentJson(msg.obj.toString());
				int code = Integer.parseInt(resultMap.get("code").toString());
				if(code == 0){
					try {
						String datas = resultMap.get("data").toString();
						JSONObject json = new JSONObject(datas);
						cartNum = json.getString("cartCount");
						tv_cartnum.setText(cartNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					tv_cartnum.setText(cartNum);
				}
				break;
		}
		}
	};

	/**
	 * db_type 1 marks this screen's rows in the Product table. loadMore true appends the page; false
	 * deletes every marked row first, so the cache matches a fresh page 1. ISSHOW is set before
	 * any write, so it stays true even if a save throws.
	 */
	private void doSetDataToCache(List<Product> products, boolean loadMore){
		try {
			ISSHOW = true;// 标记已有缓存
			// Recorded before any write, so once a save succeeds cacheShopId names the shop whose
			// rows the table holds.
			cacheShopId = getArguments().getString("shopId");
			if(loadMore){
				for(Product p : products){
					p.setDb_type(1);
					db.save(p);
				}
			}else{
				// Only rows marked 1 are removed, so Product rows stored under other db_type
				// values stay.
				db.delete(Product.class, WhereBuilder.b("db_type", "=", 1));
				for(Product p : products){
					p.setDb_type(1);
					db.save(p);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every marked row, so after load-mores it holds all pages, e.g. pages 1 and 2 give up
	 * to 24 rows. If the query throws, the empty list is returned.
	 */
	private List<Product> doGetDataFormCache() {
		List<Product> list = new ArrayList<Product>();
		try {
			list = db.findAll(Selector.from(Product.class).where(WhereBuilder.b("db_type", "=", 1)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onRefresh() {
		PAGE_INDEX = 1;
		ISSHOWMORE = true;
		// Clearing ISSHOW makes the next dataInit ask the server even if this refresh's reply
		// never arrives; a successful reply sets it again.
		ISSHOW = false;
		doGetProduct();
	}

	@Override
	public void onMore() {
		ISLOADMORE = true;
		// Advances before requesting, and the reply is appended to both the list and the cache.
		PAGE_INDEX ++;
		doGetProduct();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set when the cart icon was tapped while logged out. If a login happened in between, the
		// cart jump goes ahead now; otherwise the request is dropped.
		if(ISDOBACKTOCART){//用于跳转到购物车界面判读是否需要登录。
			ISDOBACKTOCART = false;
			if(mApplication.isLogin()){//登录状态跳转
				mApplication.ISBACKTOCART = true;
				getActivity().finish();
			}
		}
		// The pending add is sent with the saved productId, without checking isLogin again.
		if(ISDOADDTOCART){
			ISDOADDTOCART = false;
			doAddProToCart(productId);
		}
		// ISREFRESHCART lives on the application, so a flag raised by another screen also triggers
		// this re-read. It is cleared here before the request goes out.
		if(mApplication.ISREFRESHCART){//需要刷新购物车的值
			mApplication.ISREFRESHCART = false;
			doGetCartNum();
		}
	}
}
