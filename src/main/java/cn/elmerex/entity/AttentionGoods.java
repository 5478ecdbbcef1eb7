/*
 * Read-only record of a followed item's name, product and price. With no setters, nothing in the
 * class assigns its fields.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class AttentionGoods extends BaseEntity {

	private String name;
	private String product;
	private String price;

	public String getName() {
		return name;
	}

	public String getProduct() {
		return product;
	}

	public String getPrice() {
		return price;
	}
}
