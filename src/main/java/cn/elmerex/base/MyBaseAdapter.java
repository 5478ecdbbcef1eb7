/*
 * Common base for list adapters over entity lists. Count and item come straight from the list
 * given to the constructor, and an item's id is simply its position. Subclasses only supply
 * getView and use mInflater to build rows.
 */
package cn.elmerex.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用方传入的同一个列表，子类只需实现getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<? extends BaseEntity> mDatas;
	/**
	 * 列表类型，由三个参数的构造方法设置
	 */
	protected int type;

	public MyBaseAdapter(Context context, List<? extends BaseEntity> datas) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = datas;
	}

	public MyBaseAdapter(Context context, List<? extends BaseEntity> datas, int type) {
		this(context, datas);
		this.type = type;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
