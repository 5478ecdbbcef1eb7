/*
 * Applies one page of a list response to a pull-down list: the static doLoad stops the refresh and
 * load-more indicators, parses the JSON, fills or replaces the caller's list and notifies the
 * adapter.
 */
package cn.elmerex.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.elmerex.utils.JsonService;
import cn.elmerex.utils.StringUtils;
import cn.elmerex.view.refresh.PullDownView;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * listView的封装，key为list,codes满足约定的
 */
public class BaseListview {

	/**
	 * 将加载完成的数据装入adapter
	 */
	public static void doLoad(Context context, PullDownView pListview, BaseAdapter adapter, List list, Class<? extends BaseEntity> entityClass, String value, boolean ISLOADMORE) {
		pListview.RefreshComplete();
		pListview.notifyDidMore();
		if (StringUtils.isNullOrEmpty(value)) {
			pListview.setFooterTvNull();
		} else {
			Map<String, Object> resultMap = JsonService.getListContentJson(value);
			// A code of 0 is treated as success; any other code only shows a failure toast and
			// leaves the list unchanged.
			if (Integer.parseInt(resultMap.get("code").toString()) == 0) {
				// 有数据的情况
				if (Integer.parseInt(resultMap.get("count").toString()) != 0) {
					List<? extends BaseEntity> list0 = JSON.parseArray((String) resultMap.get("list"), entityClass);
					if (ISLOADMORE) {
						list.addAll(list0);
					} else {
						list.clear();
						list.addAll(list0);
					}
					// A page shorter than 12 is taken as the last: 7 items set the footer to its
					// empty state, while 12 leave it as it was.
					if (list0.size() < 12) {
						pListview.setFooterTvNull();
					}
					adapter.notifyDataSetChanged();
				} else {
					pListview.setFooterTvNull();
				}
			} else {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
