/*
 * Searches products or shops by keyword, pages the results into a pull-down list and keeps a
 * keyword history in a local xUtils database. The popup selector sets type and a one-shot
 * ISSHOWPRODUCT or ISSHOWSHOP flag. A search, history pick or refresh resets PAGE_INDEX to 1 and
 * posts a request whose reply reaches handler tagged HANDLER_SEARCH_PRODUCT or
 * HANDLER_SEARCH_SHOP. handler then installs a fresh adapter, appends a page or replaces the list,
 * depending on those flags and ISLOADMORE. Touching or typing in the keyword box fills hiListview
 * with up to five history matches.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.ProductAdapter;
import cn.elmerex.adapter.ShopAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.base.MyBaseAdapter;
import cn.elmerex.entity.Product;
import cn.elmerex.entity.SearchResult;
import cn.elmerex.entity.Shop;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;
import cn.elmerex.view.refresh.PullDownView.OnPullDownListener;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页搜索
 */
@SuppressLint("HandlerLeak")
public class HomeSearchActivity extends BaseActivity implements
		OnPullDownListener {
	private RelativeLayout rela_selectProduct;// 商品选择
	private LinearLayout lin_product, lin_shop;
	private PopupWindow mPop;
	private EditText et_word;
	private Button btn_search;
	private TextView tv_searchSelector;
	/**
	 * Picks the endpoint, the refresh and load-more path, and the history-pick path.
	 */
	private int type = 0;// 0-商品 1-店铺
	private DbUtils db;
	private String et_context;
	private ListView hiListview;
	private ImageView viewCancle;// 删除内容
	private RelativeLayout rlResult;
	private PullDownView mPullDownView;
	private MyBaseAdapter adapter;
	private ListView listview;
	/**
	 * Used as Message.what so handler can tell product replies from shop replies; the values only
	 * need to differ.
	 */
	private final int HANDLER_SEARCH_PRODUCT = 8,
			HANDLER_SEARCH_SHOP = HANDLER_SEARCH_PRODUCT + 1;
	/**
	 * Set by onMore and cleared by handler once the page arrives, so the next reply appends rather
	 * than replaces.
	 */
	private boolean ISLOADMORE = false;
	/**
	 * One-based page number sent as pageIndex; every new search resets it to 1.
	 */
	private int PAGE_INDEX = 1;
	private List<Shop> Slist = new ArrayList<Shop>();
	private List<Product> Plist = new ArrayList<Product>();
	/**
	 * One-shot flags: the first reply after a type is chosen builds a new list and adapter, so the
	 * list switches between product and shop rows.
	 */
	private boolean ISSHOWPRODUCT = false, ISSHOWSHOP = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search_);
		// db must exist before setListener, because touching the keyword box queries the history
		// table straight away.
		db = DbUtils.create(this);
		dataInit();
		getHandle();
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		rela_selectProduct = (RelativeLayout) findViewById(R.id.tv_homesearchproduct);
		et_word = (EditText) findViewById(R.id.et_homesearch);
		btn_search = (Button) findViewById(R.id.btn_homesearch);
		btn_search.setOnTouchListener(new buttonListener());
		viewCancle = (ImageView) findViewById(R.id.ibtn_homesearchcancle);
		viewCancle.setVisibility(View.GONE);
		et_word.setHint("请输入关键字");
		rlResult = (RelativeLayout) findViewById(R.id.rela_homesearchnull);
		tv_searchSelector = (TextView) findViewById(R.id.tv_homesearch_selector);
		hiListview = (ListView) findViewById(R.id.listview);
		mPullDownView = (PullDownView) findViewById(R.id.layout_listview);
		// Starts with a product adapter, and ISSHOWPRODUCT is set below, so the first product
		// reply still rebuilds it.
		adapter = new ProductAdapter(HomeSearchActivity.this, Plist);
		listview = mPullDownView.getListView();
		listview.setAdapter(adapter);
		mPullDownView.setShowHeader();
		mPullDownView.setShowFooter();
		mPullDownView.removieFootView();// 默认不加载更多
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.enableAutoFetchMore(true, 1);
		ISSHOWPRODUCT = true;
	}

	/**
	 * One listener shared by the type selector, both popup rows, the search button and the clear
	 * icon.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_homesearchproduct:// 选择下拉栏
				initPopWindow();
				mPop.showAsDropDown(v);
				break;
			case R.id.lin_homesearchpop_product:// 选择商品
				tv_searchSelector.setText("产品");
				type = 0;
				mPop.dismiss();
				ISSHOWPRODUCT = true;
				ISSHOWSHOP = false;
				break;
			case R.id.lin_homesearchpop_shop:// 选择店铺
				tv_searchSelector.setText("店铺");
				type = 1;
				mPop.dismiss();
				ISSHOWPRODUCT = false;
				ISSHOWSHOP = true;
				break;
			case R.id.btn_homesearch:// 搜索
				// doCheck rejects blank or whitespace-only text; the request itself sends
				// et_context, which the text watcher keeps untrimmed.
				if (doCheck()) {
					doSaveSearchWords(et_context);
					PAGE_INDEX = 1;
					if (type == 0) {
						doProductOption();
					} else {
						doShopOption();
					}
				}
				break;
			case R.id.ibtn_homesearchcancle:// 取消搜索项
				et_word.setText("");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the popup and binds its two rows only on first use, then reuses it.
	 */
	private void initPopWindow() {
		if (mPop == null) {

			View view = getLayoutInflater().inflate(
					R.layout.view_popupwindow_homesearch, null);
			mPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lin_product = (LinearLayout) view
					.findViewById(R.id.lin_homesearchpop_product);
			lin_shop = (LinearLayout) view
					.findViewById(R.id.lin_homesearchpop_shop);
			lin_product.setOnClickListener(clickListener);
			lin_shop.setOnClickListener(clickListener);
		}
		// Setting a background lets the focusable popup close on outside touches.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	@Override
	protected void dataInit() {

	}

	@Override
	protected void setListener() {
		et_word.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press with an empty argument lists the five top history entries before any
				// typing; returning false still lets the EditText take focus.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					doGetHistoryWords("");// 进入数据库查询记录
				}

				return false;
			}
		});
		rela_selectProduct.setOnClickListener(clickListener);
		et_word.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refreshes et_context, the keyword sent by both search methods, and
				// reruns the history lookup.
				et_context = et_word.getText().toString();
				if (!StringUtils.isNullOrEmpty(et_context)) {
					viewCancle.setVisibility(View.VISIBLE);
					doGetHistoryWords(et_context);// 进入数据库查询记录
				} else {
					viewCancle.setVisibility(View.GONE);
				}
			}
		});
		btn_search.setOnClickListener(clickListener);
		viewCancle.setOnClickListener(clickListener);
		hiListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The ArrayAdapter's items are plain strings, so toString gives the keyword back.
				et_context = parent.getItemAtPosition(position).toString();
				if (type == 0) {
					PAGE_INDEX = 1;
					doProductOption();
				} else {
					PAGE_INDEX = 1;
					doShopOption();
				}
				// setText fires afterTextChanged, which can show hiListview again; hiding it on
				// the next line keeps it closed.
				et_word.setText(et_context);
				hiListview.setVisibility(View.GONE);
			}

		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's class tells which list currently backs the rows.
				if (adapter instanceof ProductAdapter) {
					Intent intent = new Intent();
					// The row position is shifted down by one before indexing, so row 1 maps to
					// Plist index 0.
					intent.putExtra("productId", Plist.get(position - 1)
							.getProductId());
					intent.putExtra("areaIds", "");
					intent.putExtra("areaNames", "");
					intent.setClass(HomeSearchActivity.this, PhoneModelDetailActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("shopid", Slist.get(position - 1).getShopId());
					intent.setClass(HomeSearchActivity.this, AttentionShopDetailActivity.class);
					startActivity(intent);
					finish();
				}

			}
		});
	}

	/**
	 * 店铺查询
	 */
	private void doShopOption() {
		// Hides the empty-result view and history list so the pull-down results are visible while
		// the request runs.
		rlResult.setVisibility(View.GONE);
		hiListview.setVisibility(View.GONE);
		String url = SYS_URL + "search/searchShop.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("keyWord", et_context);
		// A page size of 12 matches the check in handler: a reply with 7 items is under 12, so the
		// footer switches to no more.
		paramMap.put("pagesize", 12);
		paramMap.put("pageIndex", PAGE_INDEX);
		// The reply is delivered to handler with what set to HANDLER_SEARCH_SHOP.
		putAsynTask(1, "正在搜索中...", paramMap, url,
				HANDLER_SEARCH_SHOP, handler);
	}

	/**
	 * 产品查询
	 */
	private void doProductOption() {
		rlResult.setVisibility(View.GONE);
		hiListview.setVisibility(View.GONE);
		String url = SYS_URL + "search/searchProduct.html";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("keyWord", et_context);
		paramMap.put("pagesize", 12);
		paramMap.put("pageIndex", PAGE_INDEX);
		putAsynTask(1, "正在搜索中...", paramMap, url,
				HANDLER_SEARCH_PRODUCT, handler);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// An empty reply shows a failure toast and switches the footer to no more; otherwise
			// the JSON is parsed for code, count and list.
			if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
				Map<String, Object> resultMap = JsonService
						.getListContentJson(msg.obj.toString());
				int code = Integer.parseInt(resultMap.get("code").toString());
				// The pull-down loading state is reset before branching, whatever the outcome.
				mPullDownView.notifyDidMore();// 加载完毕
				mPullDownView.RefreshComplete();// 隐藏进度条
				mPullDownView.setShowFooter(); // 显示更多
				switch (msg.what) {
				case HANDLER_SEARCH_PRODUCT:
					// Non-zero codes change no list data.
					if (code == 0) {
						if (Integer.parseInt(resultMap.get("count").toString()) != 0) {
							List<Product> Plist_temp = JSON
									.parseArray(resultMap.get("list")
											.toString(), Product.class);
							if (Plist_temp.size() < 12)
								mPullDownView.setFooterTvNull();
							// The first reply after choosing products replaces both the list
							// object and the adapter.
							if (ISSHOWPRODUCT) {
								ISSHOWPRODUCT = false;
								Plist = new ArrayList<Product>();
								Plist.addAll(Plist_temp);
								adapter = new ProductAdapter(
										HomeSearchActivity.this, Plist);
								listview.setAdapter(adapter);
							} else {
								if (ISLOADMORE) {
									ISLOADMORE = false;
									Plist.addAll(Plist_temp);
									adapter.notifyDataSetChanged();
								} else {
									// A new search or refresh discards old rows; only load-more
									// appends.
									Plist.clear();
									Plist.addAll(Plist_temp);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// Zero results on load-more only end paging; on a fresh search the
							// list is emptied and the empty-result view is shown.
							if (ISLOADMORE) {
								ISLOADMORE = false;
								mPullDownView.setFooterTvNull();
							} else {
								Plist.clear();
								rlResult.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case HANDLER_SEARCH_SHOP:
					// Same flow as the product branch, but for Slist and ShopAdapter.
					if (code == 0) {
						if (Integer.parseInt(resultMap.get("count").toString()) != 0) {
							List<Shop> Slist_temp = JSON
									.parseArray(resultMap.get("list")
											.toString(), Shop.class);
							if (Slist_temp.size() < 12)
								mPullDownView.setFooterTvNull();
							if (ISSHOWSHOP) {
								ISSHOWSHOP = false;
								Slist = new ArrayList<Shop>();
								Slist.addAll(Slist_temp);
								adapter = new ShopAdapter(
										HomeSearchActivity.this, Slist);
								listview.setAdapter(adapter);
							} else {
								if (ISLOADMORE) {
									ISLOADMORE = false;
									Slist.addAll(Slist_temp);
									mPullDownView.notifyDidMore();
									adapter.notifyDataSetChanged();
								} else {
									Slist.clear();
									Slist.addAll(Slist_temp);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							if (ISLOADMORE) {
								ISLOADMORE = false;
								mPullDownView.setFooterTvNull();
							} else {
								Slist.clear();
								adapter.notifyDataSetChanged();
								rlResult.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				default:
					break;
				}
			} else {
				showToast("查看失败");
				mPullDownView.setFooterTvNull();
			}
		}
	};

	@Override
	protected void getHandle() {

	}

	@Override
	public void goBack(View view) {
		finish();
	}

	/**
	 * 进入搜索前检查
	 */
	private boolean doCheck() {
		// Trimming means "   " counts as empty; focus goes back to the box for correction.
		if (StringUtils.isNullOrEmpty(et_word.getText().toString().trim())) {
			showToast("请输入关键字！");
			et_word.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onRefresh() {
		// ISLOADMORE stays false here, so handler replaces the list with page 1.
		PAGE_INDEX = 1;
		if (type == 0) {
			doProductOption();
		} else {
			doShopOption();
		}
	}

	@Override
	public void onMore() {
		// Each load-more advances one page, e.g. from 1 to 2, and flags the reply for appending.
		switch (type) {
		case 0:
			ISLOADMORE = true;
			PAGE_INDEX++;
			doProductOption();
			break;
		case 1:
			ISLOADMORE = true;
			PAGE_INDEX++;
			doShopOption();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存查询
	 */
	private void doSaveSearchWords(String word) {
		// A known word has its count raised by one and is saved again by delete then save; a new
		// word is stored with count 1. Errors are printed and swallowed, so the search still runs.
		try {
			SearchResult sr = db.findFirst(Selector.from(
					SearchResult.class).where(WhereBuilder.b("result", "=", word)));
			if (sr instanceof SearchResult) {
				sr.setCount(sr.getCount() + 1);
				db.delete(SearchResult.class, WhereBuilder.b("result", "=", word));
				db.save(sr);
			} else {
				SearchResult sr1 = new SearchResult(et_context, 1);
				db.save(sr1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库获取查询记录
	 */
	private void doGetHistoryWords(String word) {
		List<SearchResult> listSR;
		try {
			// A blank word lists the five entries with the top count; otherwise up to five entries
			// containing et_context in a LIKE match, sorted on count.
			if (!StringUtils.isNullOrEmpty(word)) {
				listSR = db.findAll(Selector
						.from(SearchResult.class)
						.where(WhereBuilder.b("result", "like", "%" + et_context + "%"))
						.orderBy("count", true).limit(5));
			} else {
				listSR = db.findAll(Selector.from(SearchResult.class)
						.orderBy("count", true).limit(5));
			}

			// No matches hides the history list; any match hides the empty-result view so
			// suggestions show instead.
			if (listSR.size() > 0) {
				rlResult.setVisibility(View.GONE);
				hiListview.setVisibility(View.VISIBLE);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						HomeSearchActivity.this,
						android.R.layout.simple_list_item_1, results(listSR));
				hiListview.setAdapter(arrayAdapter);
			} else {
				hiListview.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each record to its result text, keeping the query's order.
	 */
	private ArrayList<String> results(List<SearchResult> results) {
		ArrayList<String> result = new ArrayList<String>();
		if (results.size() >= 0) {
			for (SearchResult item : results) {
				result.add(item.getResult());
			}
			return result;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs clearAsynTask after the base teardown, when the screen is destroyed.
		clearAsynTask();
	}

	/**
	 * Press feedback for the search button: text is transparent while pressed and orange on
	 * release; returning false lets the click listener still fire.
	 */
	private class buttonListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_search.setTextColor(getResources().getColor(
						R.color.transparent));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_search.setTextColor(getResources().getColor(
						R.color.txt_orange));
			}
			return false;
		}
	}
}
