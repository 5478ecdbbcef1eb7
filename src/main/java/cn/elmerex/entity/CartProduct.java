/*
 * One product line inside a supplier's cart group. It carries the ids needed to refer back to it
 * (cart detail, product, supplier product and activity), display fields, and a checked flag. Most
 * of its id fields share names with CartSubmitProduct.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class CartProduct extends BaseEntity {

	private String cartDetailId;// 购物车明细ID
	private String productId;
	private String supplyAreaId;// 供应商商品ID
	private String productName;
	private String productPicPath;// 图片URL
	/**
	 * Price and quantity are strings, so any total must parse them first. For example, price
	 * "12.50" with orderNum "2" gives 25.00.
	 */
	private String price;
	private String orderNum;// 购买数量
	private String gift;
	private String aftersale;
	/**
	 * Activity id and type are stored exactly as given. The class sets no default, so both stay
	 * null unless set.
	 */
	private String activeId;
	private String activeType;
	/**
	 * Defaults to false; only setChecked changes it.
	 */
	private boolean checked;// 是否勾选（界面状态）

	public String getCartDetailId() {
		return cartDetailId;
	}

	public void setCartDetailId(String cartDetailId) {
		this.cartDetailId = cartDetailId;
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

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPicPath() {
		return productPicPath;
	}

	public void setProductPicPath(String productPicPath) {
		this.productPicPath = productPicPath;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getAftersale() {
		return aftersale;
	}

	public void setAftersale(String aftersale) {
		this.aftersale = aftersale;
	}

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	public String getActiveType() {
		return activeType;
	}

	public void setActiveType(String activeType) {
		this.activeType = activeType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
