/*
 * Supplier within a Bill: its id, name, credit level and the Product2 lines bought from it.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

import java.util.List;

public class Provider extends BaseEntity {

	private String id;// 供应商ID
	private String name;// 供应商名称
	private String proCreditLevel;// 信用等级
	/**
	 * Null until setPlist is called. The same list object is stored and returned.
	 */
	private List<Product2> plist;// 商品列表

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProCreditLevel() {
		return proCreditLevel;
	}

	public void setProCreditLevel(String proCreditLevel) {
		this.proCreditLevel = proCreditLevel;
	}

	public List<Product2> getPlist() {
		return plist;
	}

	public void setPlist(List<Product2> plist) {
		this.plist = plist;
	}
}
