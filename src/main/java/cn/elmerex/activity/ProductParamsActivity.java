/*
 * Shows a product's parameter list. onCreate calls getHandle first, so the handler exists before
 * dataInit binds the adapter to the shared list and sends the request for
 * product/getProductParam.html. The reply then arrives in that handler, which parses it with
 * fastjson and appends the parameters to the list the adapter displays.
 */
package cn.elmerex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elmerex.R;
import cn.elmerex.adapter.ProductParamsListviewAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.entity.ProductParams;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 商品参数
 */
@SuppressLint("HandlerLeak")
public class ProductParamsActivity extends BaseActivity{

	private ListView listView;
	private List<ProductParams> list = new ArrayList<ProductParams>();
    private ProductParamsListviewAdapter adapter;
	/**
	 * Request id passed to putAsynTask; the handler below does not check msg.what, so every
	 * message is treated as a parameter reply.
	 */
	private final int HANDLEID_PRODUCT_PARAMS= 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_params);
		getHandle();
		viewInit();
		dataInit();
	}

	@Override
	protected void viewInit() {
		RelativeLayout rltop = (RelativeLayout)findViewById(R.id.layout);
		Button btn_back = (Button)rltop.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView)rltop.findViewById(R.id.tv_top);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("产品参数");
		listView = (ListView)findViewById(R.id.lv_listview);
		
	}

	@Override
	protected void dataInit() {
        adapter = new ProductParamsListviewAdapter(this,list);
		listView.setAdapter(adapter);
		doGetParams();
	}
	
	private void doGetParams() {
		// The productId extra of the launching intent is sent as the only request parameter.
		Bundle bundle = this.getIntent().getExtras();
		String url = SYS_URL + "product/getProductParam.html";
        Map<String, Object> params = new HashMap<String, Object>();
		params.put("productId",bundle.getString("productId"));
		putAsynTask(0, " ", params, url, HANDLEID_PRODUCT_PARAMS);
	}
	
	@Override
	protected void setListener() {
		
	}
	
	
	@Override
	protected void getHandle() {
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// An empty reply is ignored. A reply is used only when code is 0 and count is
				// non-zero; its "list" field is then parsed into ProductParams objects. Those
				// objects are appended rather than replacing the list, and any other reply leaves
				// the screen unchanged without a message.
				if(!StringUtils.isNullOrEmpty(msg.obj.toString())){
					Map<String, Object> resultMap = JsonService.getListContentJson(msg.obj.toString());
	                int code = Integer.parseInt(resultMap.get("code").toString());
	                if (code == 0) {
	                	if(Integer.parseInt(resultMap.get("count").toString())!=0){
		                	List<ProductParams> list0 = JSON.parseArray(resultMap.get("list").toString(), ProductParams.class);
		                    list.addAll(list0);
		                    adapter.notifyDataSetChanged();
	                	}
					} 
				}
				
			}
			
		};
	}
}
