/*
 * Record of a recent purchase: the buyer, area, order time, product name, price, quantity and
 * image. It also holds the product and supplier-product ids of the item bought.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class CatchAround extends BaseEntity {

	private String userName;// 买家
	private String areaName;
	private String orderTime;
	private String productName;
	/**
	 * Price and quantity are stored as the strings received, so any parsing or formatting is left
	 * to callers.
	 */
	private String price;
	private String num;
	private String imgUrl;
	/**
	 * This is the same pair of product and supplier-product ids that CartProduct and
	 * CartSubmitProduct carry.
	 */
	private String productId;
	private String supplyAreaId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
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

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSupplyAreaId() {
		return supplyAreaId;
	}

	public void setSupplyAreaId(String supplyAreaId) {
		this.supplyAreaId = supplyAreaId;
	}
}
