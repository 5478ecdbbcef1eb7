/*
 * Product line inside a provider's list within a Bill, with an id, name, price, quantity and image
 * address.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Product2 extends BaseEntity {

	private String productid;// 产品ID
	private String productname;// 产品名称
	/**
	 * Price and quantity are strings, so a line total needs parsing first. For example, price
	 * "9.90" with num "3" gives 29.70.
	 */
	private String price;
	private String num;
	private String imgUrl;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
