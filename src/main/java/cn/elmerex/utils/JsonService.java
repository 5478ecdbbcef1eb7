/*
 * Turns server JSON replies into maps, entity lists and flags, and caches area data into the local
 * database. The two envelope parsers read a numeric code and then either msg and params (non-zero
 * code) or data (code 0), keeping nested JSON as text for later parsing. Most methods catch their
 * parse errors, log them and return whatever they had built, so callers get an empty or partial
 * result instead of an exception.
 */
package cn.elmerex.utils;

import android.content.Context;

import cn.elmerex.entity.Area2;
import cn.elmerex.entity.Bill;
import cn.elmerex.entity.CartItem;
import cn.elmerex.entity.CartProduct;
import cn.elmerex.entity.Product2;
import cn.elmerex.entity.Provider;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonService {

	// 获取返回code和data
	public static Map<String, Object> getContentJson(String result) {
		// On malformed input or a missing code the map comes back empty; if code is non-zero but
		// msg is missing, it holds only code.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// 代码，数据，提示信息
			JSONObject json = new JSONObject(result);
			int code = json.getInt("code");
			resultMap.put("code", code);
			if (code != 0) {
				String msg = json.getString("msg");
				try {
					// 获取错误信息的返回值
					resultMap.put("params", json.getJSONArray("params")
							.toString());
				} catch (Exception e) {
					// 无params返回值
					resultMap.put("params", "");
				}
				resultMap.put("msg", msg);
			} else {
				// Example: {"code":0,"data":{"v":1}} gives code 0 and data "{\"v\":1}"; getString
				// also turns a nested object into its text.
				String data = json.getString("data");
				resultMap.put("data", data);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	// 获取返回code和dataList
	public static Map<String, Object> getListContentJson(String result) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// 代码，数据，提示信息
			JSONObject json = new JSONObject(result);
			int code = json.getInt("code");
			resultMap.put("code", code);
			if (code != 0) {
				try {
					String msg = json.getString("msg");
					try {
						// 获取错误信息的返回值
						resultMap.put("params", json.getJSONArray("params")
								.toString());
					} catch (Exception e) {
						// 无params返回值
						resultMap.put("params", "");
					}
					resultMap.put("msg", msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// data is first tried as an object, and its text is stored even when the later
					// count or dataList lookups fail.
					JSONObject data = json.getJSONObject("data");
					resultMap.put("data", data.toString());
					try {
						int count = data.getInt("count");
						resultMap.put("count", count);
						if (count != 0) {
							JSONArray ja = data.getJSONArray("dataList");
							String dataList = ja.toString();
							resultMap.put("list", dataList);
						} else {
							resultMap.put("list", "");
						}
					} catch (Exception e) {
						try {
							JSONArray ja = data.getJSONArray("dataList");
							String dataList = ja.toString();
							resultMap.put("list", dataList);
						} catch (JSONException jsone) {
							try {
								JSONArray ja = json.getJSONArray("data");
								if (ja == null) {
									resultMap.put("data", "");
								} else {
									resultMap.put("data", ja.toString());
								}
							} catch (Exception err) {
								err.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					// data 不是对象时按数组解析
					try {
						JSONArray ja = json.getJSONArray("data");
						if (ja == null) {
							resultMap.put("data", "");
						} else {
							resultMap.put("data", ja.toString());
						}
					} catch (Exception err) {
						err.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	// 获取Sessionid
	public static String getSessionid(Map<String, Object> resultMap) {
		String sessionid = "";
		// An empty map, e.g. from a failed getContentJson, yields ""; otherwise data must hold an
		// object with a sessionid string.
		if (resultMap.isEmpty()) {
		} else {
			String data = resultMap.get("data").toString();
			try {
				JSONObject json = new JSONObject(data);
				sessionid = json.getString("sessionid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sessionid;
	}

	public static boolean isAdvBuyer(String result) {
		boolean isAdvBuyer = false;
		if (StringUtils.isNullOrEmpty(result)) {
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String flag = json.getString("flag");
				// Only the exact string "1" counts; a missing flag or bad JSON also gives false.
				if (flag.equals("1")) {
					isAdvBuyer = true;
				} else {
					isAdvBuyer = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isAdvBuyer;
	}
 
	// 获取订单列表数据
	public static List<Bill> getBills(String result) {
		List<Bill> bills = new ArrayList<Bill>();
		if (StringUtils.isNullOrEmpty(result)) {
		} else {
			try {
				// Expects the array text, e.g. the data string from getContentJson; each bill
				// nests providersLs, and each provider nests modelNumsLs.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					Bill bill = new Bill();
					JSONObject json = (JSONObject) jsonArray.get(i);
					bill.setOrderId(json.getString("orderId"));
					bill.setOrderTime(json.getString("orderTime"));
					bill.setOrderState(json.getString("orderState"));
					bill.setTotalNum(json.getString("totalNum"));
					bill.setTotalPrice(json.getString("totalPrice"));
					bill.setOrderCode(json.getString("orderCode"));
					JSONArray jsonArray1 = json.getJSONArray("providersLs");
					List<Provider> pList = new ArrayList<Provider>();
					for (int j = 0; j < jsonArray1.length(); j++) {
						Provider provider = new Provider();
						JSONObject json1 = (JSONObject) jsonArray1.get(j);
						provider.setId(json1.getString("id"));
						provider.setName(json1.getString("name"));
						provider.setProCreditLevel(json1
								.getString("proCreditLevel"));

						List<Product2> p2List = new ArrayList<Product2>();
						JSONArray jsonArray2 = json1
								.getJSONArray("modelNumsLs");
						for (int k = 0; k < jsonArray2.length(); k++) {
							Product2 product2 = new Product2();
							JSONObject json2 = (JSONObject) jsonArray2.get(k);
							product2.setProductid(json2.getString("productid"));
							product2.setProductname(json2
									.getString("productname"));
							product2.setPrice(json2.getString("price"));
							product2.setNum(json2.getString("num"));
							product2.setImgUrl(json2.getString("imgUrl"));
							p2List.add(product2);
						}
						provider.setPlist(p2List);
						pList.add(provider);
					}
					bill.setPlist(pList);
					// A bill is added only after all its providers and products parse, so on an
					// error the earlier complete bills are kept: if the third bill lacks
					// orderCode, two are returned.
					bills.add(bill);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bills;
	}

	public static Map<String, Object> getAreaAndVersion(String data) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(data);
			// Values are stored as the raw org.json objects, not strings; a missing version throws
			// before area is read, leaving the map empty.
			resultMap.put("version", json.get("version"));
			resultMap.put("area",
					json.get("area"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	public static List<CartItem> getCartList(String data) {
		List<CartItem> list = new ArrayList<CartItem>();
		if (StringUtils.isNullOrEmpty(data)) {
		} else {
			try {
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					CartItem item = new CartItem();
					JSONObject cartObj = (JSONObject) jsonArray.get(i);
					// The fastjson parse replaces the CartItem built above, and productsList is
					// then parsed separately and set on it; fastjson's own exceptions are not
					// org.json's JSONException and pass through this catch.
					item = JSON.parseObject(jsonArray.get(i).toString(),
							CartItem.class);
					JSONArray jsonArray1 = cartObj.getJSONArray("productsList");
					List<CartProduct> lists = JSON.parseArray(
							jsonArray1.toString(), CartProduct.class);
					item.setProductList(lists);
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 基础数据缓存以防没网络
	 * 
	 * @param context
	 * @param fis
	 * @return 1 ：成功 0：失败
	 */
	public static int doSaveAddrToLocation(Context context, InputStream fis) {
		// A null stream does nothing yet still returns 1.
		if (fis != null) {
			String result = FileUtils.readTextFile(fis);
			try {
				List<Area2> list0 = JSON.parseArray(result, Area2.class);
				DbUtils db = DbUtils.create(context);
				// Dropping first means the stored Area2 rows are replaced by the file's contents,
				// not merged with them.
				db.dropTable(Area2.class);
				db.saveAll(list0);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 1;

	}
}
