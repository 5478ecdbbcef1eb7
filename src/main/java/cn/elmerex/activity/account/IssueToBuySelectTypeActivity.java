/*
 * Lets the user pick a phone in three chained columns: brands load on open, tapping a brand
 * requests its models, tapping a model requests its colors, and tapping a color returns the choice
 * to the caller. Each request goes through putAsynTask with a message id, and the shared handler
 * routes the JSON reply by that id into blist, mlist or clist, then refreshes the matching
 * adapter. productNames and brandId carry the earlier picks forward so the final tap can build the
 * result.
 */
package cn.elmerex.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.elmerex.adapter.PhoneTypeSelectAdapter;
import cn.elmerex.base.BaseActivity;
import cn.elmerex.entity.Brand;
import cn.elmerex.entity.Colors;
import cn.elmerex.entity.Model2;
import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IssueToBuySelectTypeActivity extends BaseActivity {
	private Context context;
	private ListView listview_rankOne;
	private ListView listview_rankTwo;
	private ListView listview_rankThree;

	private TextView tv_ranktitleone;
	private TextView tv_ranktitletwo;
	private TextView tv_ranktitlethree;

	private PhoneTypeSelectAdapter adapter1;
	private PhoneTypeSelectAdapter adapter2;
	private PhoneTypeSelectAdapter adapter3;
	// 存放品牌，型号，颜色
	private List<Brand> blist = new ArrayList<Brand>();
	private List<Model2> mlist = new ArrayList<Model2>();
	private List<Colors> clist = new ArrayList<Colors>();
	// 存储已选择的商品型号
	private String[] productNames = new String[3];
	/**
	 * Message ids passed to putAsynTask; handleMessage switches on msg.what to decide which list a
	 * reply fills.
	 */
	private final int HANDLEID_LOAD_BRAND = 1;
	private final int HANDLEID_LOAD_MODEL = 2;
	private final int HANDLEID_LOAD_COLOR = 3;
	// 品牌id
	private String brandId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_three);
		context = this;
		// getHandle runs before dataInit so the handler field is already set when doSearchBrand
		// queues the first request without passing a handler of its own.
		getHandle();
		// The brand request is queued before viewInit builds adapter1, but the handler was created
		// on this thread's looper, so the reply is only handled after onCreate returns and the
		// adapters exist.
		dataInit();
		viewInit();
		setListener();
	}

	@Override
	protected void viewInit() {
		// 横幅
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.lay_threelistviewtop);
		((TextView) rlTop.findViewById(R.id.tv_top)).setText("选择机型");
		((Button) rlTop.findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);

		tv_ranktitleone = (TextView) findViewById(R.id.tv_rankone);
		tv_ranktitleone.setText("全部品牌");
		tv_ranktitletwo = (TextView) findViewById(R.id.tv_ranktwo);
		tv_ranktitletwo.setText("全部型号");
		tv_ranktitlethree = (TextView) findViewById(R.id.tv_rankthree);
		tv_ranktitlethree.setText("全部颜色");

		listview_rankOne = (ListView) findViewById(R.id.listview_rankone);
		listview_rankTwo = (ListView) findViewById(R.id.listview_ranktwo);
		listview_rankThree = (ListView) findViewById(R.id.listview_rankthree);
		// 分别为适配器加载数据
		adapter1 = new PhoneTypeSelectAdapter(context, blist, 1);
		listview_rankOne.setAdapter(adapter1);
		adapter2 = new PhoneTypeSelectAdapter(context, mlist, 2);
		listview_rankTwo.setAdapter(adapter2);
		adapter3 = new PhoneTypeSelectAdapter(context, clist, 3);
		listview_rankThree.setAdapter(adapter3);

	}

	@Override
	protected void dataInit() {
		doSearchBrand();
	}

	@Override
	protected void setListener() {
		listview_rankOne.setOnItemClickListener(onitemclicklistener);
		listview_rankTwo.setOnItemClickListener(onitemclicklistener2);
		listview_rankThree.setOnItemClickListener(onitemclicklistener3);
	}

	/**
	 * 获取品牌
	 */
	private void doSearchBrand() {
		String url = SYS_URL + "account/purchaseSelBrand.html";
		// The brand query takes no parameters, and its reply comes back tagged
		// HANDLEID_LOAD_BRAND.
		putAsynTask(0, " ", null, url, HANDLEID_LOAD_BRAND);
	}

	/**
	 * 获取型号
	 * 
	 * @param brandId
	 */
	private void doSearchModel(String brandId) {
		String url = SYS_URL + "account/purchaseSelModel.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("brandId", brandId);
		putAsynTask(0, " ", params, url, HANDLEID_LOAD_MODEL);
	}

	/**
	 * 获取颜色
	 * 
	 * @param brandId
	 * @param modelid
	 * @param memid
	 * @param oper
	 */
	private void doSearchColor(String brandId, String modelid, String memid,
			String oper) {
		String url = SYS_URL + "account/purchaseSelColor.html";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("brandId", brandId);
		params.put("modelid", modelid);
		params.put("memid", memid);
		params.put("operatorsver", oper);
		// The color query is keyed by the brand and by the modelid, memid and operatorsver of the
		// tapped Model2.
		putAsynTask(0, " ", params, url, HANDLEID_LOAD_COLOR);
	}

	@Override
	protected void getHandle() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The reply is parsed into a map with code, count and list. Only code 0 is acted
				// on, and a non-zero count means list holds a JSON array of the entity type for
				// that column.
				if (!StringUtils.isNullOrEmpty(msg.obj.toString())) {
					Map<String, Object> resultMap = JsonService
							.getListContentJson(msg.obj.toString());
					int code = Integer.parseInt(resultMap.get("code")
							.toString());
					switch (msg.what) {
					case HANDLEID_LOAD_BRAND:
						// 品牌结果返回
						if (code == 0) {
							if (Integer.parseInt(resultMap.get("count")
									.toString()) != 0) {
								List<Brand> blist0 = JSON.parseArray(
										resultMap.get("list").toString(),
										Brand.class);
								// Brands are appended rather than replacing the list, while a
								// count of 0 empties it.
								blist.addAll(blist0);
								adapter1.notifyDataSetChanged();
							} else {
								blist.clear();
								adapter1.notifyDataSetChanged();
							}
						}
						break;
					case HANDLEID_LOAD_MODEL:
						// 型号结果返回
						if (code == 0) {
							if (Integer.parseInt(resultMap.get("count")
									.toString()) != 0) {
								List<Model2> mlist0 = JSON.parseArray(
										resultMap.get("list").toString(),
										Model2.class);
								// Models and colors replace their lists. For models a count of 0
								// leaves mlist as it is, which is already empty because the brand
								// tap cleared it.
								mlist.clear();
								mlist.addAll(mlist0);
								adapter2.notifyDataSetChanged();
							}
						}
						break;
					case HANDLEID_LOAD_COLOR:
						// 颜色的结果返回
						if (code == 0) {
							if (Integer.parseInt(resultMap.get("count")
									.toString()) != 0) {
								List<Colors> clist0 = JSON.parseArray(
										resultMap.get("list").toString(),
										Colors.class);
								clist.clear();
								clist.addAll(clist0);
								adapter3.notifyDataSetChanged();
							} else {
								// With no colors the list stays empty from the model tap, and the
								// user gets a toast instead.
								showToast("没查询到响应的颜色");
							}
						}
						break;
					default:
						break;
					}
				}
			}

		};
	}

	/**
	 * 品牌点击事件
	 */
	AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clearing every brand's flag first leaves only the tapped brand marked, so the
			// adapter highlights a single row.
			formatBrandSelected();
			Brand iBrand = blist.get(position);
			iBrand.setSelected(true);
			adapter1.notifyDataSetChanged();
			// 获取当前品牌的id并重置型号
			tv_ranktitletwo.setText(iBrand.getBrandName());
			brandId = iBrand.getBrandId();
			productNames[0] = iBrand.getBrandName();
			// Models and colors of the previous brand are cleared before the new request, so the
			// two columns stay empty while it is pending.
			mlist.clear();
			adapter2.notifyDataSetChanged();
			clist.clear();
			adapter3.notifyDataSetChanged();
			doSearchModel(brandId);
		}
	};

	/**
	 * 型号点击事件
	 */
	AdapterView.OnItemClickListener onitemclicklistener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			formatModelSelected();
			Model2 model = mlist.get(position);
			model.setSelected(true);
			adapter2.notifyDataSetChanged();
			productNames[1]=model.getModelname();
			// Colors of the previous model are dropped before the new model's colors are queried.
			clist.clear();
			adapter3.notifyDataSetChanged();
			// 更新颜色数据
			doSearchColor(brandId, model.getModelid(), model.getMemid(),
					model.getOperatorsver());

		}
	};

	/**
	 * 颜色点击事件
	 */
	AdapterView.OnItemClickListener onitemclicklistener3 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Colors colors = clist.get(position);
			// For example, brand "A", model "B" and color "C" give productNames "A B C ".
			productNames[2]=colors.getColorName();
			Intent intent = new Intent();
			intent.putExtra("productNames", getProductNames(productNames));
			intent.putExtra("productId", colors.getProductid());
			intent.putExtra("price", colors.getYesAvgPrice());
			// Result code 103 hands the joined name, the color's productid and its yesAvgPrice
			// back to the caller.
			setResult(103, intent);
			finish();
		}
	};

	/**
	 * 格式化品牌状态
	 */
	private void formatBrandSelected() {
		// Resets the flag on every brand and writes the same object back. On an empty list nothing
		// happens.
		if (blist.size() != 0) {
			for (int i = 0; i < blist.size(); i++) {
				Brand item = blist.get(i);
				item.setSelected(false);
				blist.set(i, item);
			}
		} else {
			return;
		}
	}

	/**
	 * 格式化型号状态
	 */
	private void formatModelSelected() {
		// Same reset as for brands, applied to mlist before a new model is marked.
		if (mlist.size() != 0) {
			for (int i = 0; i < mlist.size(); i++) {
				Model2 item = mlist.get(i);
				item.setSelected(false);
				mlist.set(i, item);
			}
		} else {
			return;
		}
	}

	/**
	 * 获取商品的产品名称
	 * 
	 * @return
	 */
	private String getProductNames(String[] names) {
		StringBuffer sb = new StringBuffer();
		// Appends each non-empty name followed by a space and skips null or empty slots, so {"A",
		// null, "C"} gives "A C ".
		for (int i = 0; i < names.length; i++) {
			if(!StringUtils.isNullOrEmpty(names[i])){
				sb.append(names[i]+" ");
			}
		}
		return sb.toString();
	}
}
