/*
 * Shows a product's price, sales and stock charts, each drawn from a bundled HTML template whose
 * "##repalce##" placeholder is replaced with a data URL carrying the product id. viewInit does all
 * the setup: it reads the id from the intent extras, loads the three templates into the fixed
 * WebViews, and then picks a layout from the current orientation. In portrait the scroll view
 * holding those three WebViews is shown. In landscape it is hidden and a ViewPager is shown
 * instead, built by WebViewPagerAdapter from the same templates, with left and right buttons
 * moving through its pages. dataInit, setListener and getHandle are empty.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Function: 商品价格、销量、库存曲线图
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class ProductGrgphActivity extends BaseActivity implements OnClickListener {
	private final static String TAG = "ProductGrgphActivity";
	private String productId;
	private WebView webView1, webView2, webView3;
	private ScrollView svMian;
	private RelativeLayout rlMain;
	// Index of the pager page currently shown, kept between 0 and count - 1 by onClick; count
	// matches the 3 pages that WebViewPagerAdapter.getCount reports.
	private int location = 0;
	private int count = 3;
	private ViewPager vp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph);
		viewInit();
		dataInit();
	}
	
	// Object registered on the fixed WebViews under the name "injectedObject"; its only member
	// returns that same name.
	public class JsObject{
		public String toString(){
			return "injectedObject";
		}
	}
	
	public String getContent(){
		return this.content;
	}
	
	// Builds SYS_URL + "charts/data.html?productId=" plus the URL-encoded id, so an id of "12 3"
	// is sent as "12+3". String.valueOf turns a null id into the text "null" instead of throwing.
	// Java always supports UTF-8, so the checked exception is only rethrown unchecked to keep
	// callers simple.
	private String chartDataUrl() {
		try {
			return SYS_URL + "charts/data.html" + "?productId=" + URLEncoder.encode(String.valueOf(productId), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	protected void viewInit() {
		// With no extras the toast is shown and finish() is requested, but finish() does not stop
		// this method: the rest of the setup still runs with productId left null.
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle) {
			showToast("查看曲线图失败");
			finish();
		} else {
			productId = bundle.getString("productId");
		}
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layout);
		TextView tvTop = (TextView) rlTop.findViewById(R.id.tv_top);
		Button btnBack = (Button) rlTop.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTop.setText("曲线图");
		svMian = (ScrollView)findViewById(R.id.sv_main);
		rlMain = (RelativeLayout)findViewById(R.id.rl_main);
		webView1 = (WebView) findViewById(R.id.webview1);
		webView2 = (WebView)findViewById(R.id.webview2);
		webView3 = (WebView)findViewById(R.id.webview3);
		// All three views get JavaScript enabled and built-in zoom controls turned off; the pager
		// adapter applies the same two settings to each page it creates.
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setBuiltInZoomControls(false);
		webView2.getSettings().setJavaScriptEnabled(true);
		webView2.getSettings().setBuiltInZoomControls(false);
		webView3.getSettings().setJavaScriptEnabled(true);
		webView3.getSettings().setBuiltInZoomControls(false);
		// Below API 17 script can reach every method of an exposed object, and through reflection
		// any class, so the objects are exposed only from API 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Interfaces are registered before the pages are loaded below, because a WebView
			// exposes injected objects only to pages loaded after the call.
			webView1.addJavascriptInterface(this, "ProductGrgphActivity");  
			webView2.addJavascriptInterface(this, "ProductGrgphActivity"); 
			webView3.addJavascriptInterface(this, "ProductGrgphActivity"); 
			webView1.addJavascriptInterface(new JsObject(), "injectedObject");
			webView2.addJavascriptInterface(new JsObject(), "injectedObject");
			webView3.addJavascriptInterface(new JsObject(), "injectedObject");
		}
	    // Each template is read, every occurrence of "##repalce##" is replaced with the same data
	    // URL, and the result is loaded with a null base URL. Any failure is only printed, which
	    // leaves that view blank; the orientation setup below still runs.
	    try {
			String charts1 = FileUtils.readTextFile(FileUtils.readFile(this, "html/pricechart.html"));
			charts1 = charts1.replace("##repalce##", chartDataUrl());
			String charts2 = FileUtils.readTextFile(FileUtils.readFile(this, "html/saleschart.html"));
			charts2 = charts2.replace("##repalce##", chartDataUrl());
			String charts3 = FileUtils.readTextFile(FileUtils.readFile(this, "html/stockchart.html"));
			charts3 = charts3.replace("##repalce##", chartDataUrl());
			webView1.loadDataWithBaseURL(null, charts1,"text/html","utf-8",null);
			webView2.loadDataWithBaseURL(null, charts2,"text/html","utf-8",null);
			webView3.loadDataWithBaseURL(null, charts3,"text/html","utf-8",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    // 判断横竖屏
	    if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
	    	svMian.setVisibility(View.GONE);
	    	rlMain.setVisibility(View.VISIBLE);
	    	Button ibLeft = (Button)findViewById(R.id.ib_left);
	    	Button ibRight = (Button)findViewById(R.id.ib_right);
			vp = (ViewPager)findViewById(R.id.viewpager);
			ibLeft.setOnClickListener(this);
			ibRight.setOnClickListener(this);
			// The pager pages do not reuse webView1 to webView3; the adapter builds its own views
			// from the templates.
			WebViewPagerAdapter iAdapter = new WebViewPagerAdapter(this);
			vp.setAdapter(iAdapter);
			vp.setCurrentItem(location);
	    }else if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){	//竖屏切换
	    	svMian.setVisibility(View.VISIBLE);
	    	rlMain.setVisibility(View.GONE);
	    }
	}

	@Override
	protected void dataInit() {
		
	}
	
	@Override
	protected void setListener() {
		
	}
	
	@Override
	protected void getHandle() {
		
	}

	private String content;

	@Override
	public void onClick(View v) {
		// The buttons are wired only in landscape, which is the only case where vp is assigned.
		// The index is clamped at both ends: from 0, left stays at 0; from 2, right stays at 2;
		// from 1, right moves to 2.
		switch (v.getId()) {
		case R.id.ib_left:
			location = location > 0 ? location - 1 : 0;
			vp.setCurrentItem(location);
			break;
		case R.id.ib_right:
			location = location >= count - 1 ? count - 1 : location + 1;
			vp.setCurrentItem(location);
			break;

		default:
			break;
		}
	}

	/**
	 * 加载graph适配器
	 */
	public class WebViewPagerAdapter extends PagerAdapter {

		private Context context;

		public WebViewPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new WebView with the same settings as the fixed views but no
			// JavaScript interfaces. Position 0 loads the price template, position 1 the sales
			// template, and any other position the stock template.
			WebView webView = new WebView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(lp);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			if(position==0){
				String charts = FileUtils.readTextFile(FileUtils.readFile(ProductGrgphActivity.this, "html/pricechart.html"));
				charts = charts.replace("##repalce##", chartDataUrl());
				webView.loadDataWithBaseURL(null, charts, "text/html","utf-8", null);
			}else if(position==1){
				String charts = FileUtils.readTextFile(FileUtils.readFile(ProductGrgphActivity.this, "html/saleschart.html"));
				charts = charts.replace("##repalce##", chartDataUrl());
				webView.loadDataWithBaseURL(null, charts, "text/html","utf-8", null);
			}else {
				String charts = FileUtils.readTextFile(FileUtils.readFile(ProductGrgphActivity.this, "html/stockchart.html"));
				charts = charts.replace("##repalce##", chartDataUrl());
				webView.loadDataWithBaseURL(null, charts, "text/html","utf-8", null);
			}
			// The view is inserted at the child index equal to its position and also returned as
			// the page key. That is why isViewFromObject can compare by identity and destroyItem
			// can remove the key directly.
			container.addView(webView,position);
			return webView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
}
