/*
 * Pairs a search term with how often it was searched, created either empty for the setters or
 * filled through the two-argument constructor.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class SearchResult extends BaseEntity {

	private String result;// 搜索词
	/**
	 * An int, so it is 0 when the no-argument constructor is used.
	 */
	private int count;// 搜索次数

	public SearchResult() {
	}

	public SearchResult(String result, int count) {
		this.result = result;
		this.count = count;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
