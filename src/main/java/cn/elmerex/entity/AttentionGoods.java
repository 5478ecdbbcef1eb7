package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class AttentionGoods extends BaseEntity {

	private String name;
	private String product;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
