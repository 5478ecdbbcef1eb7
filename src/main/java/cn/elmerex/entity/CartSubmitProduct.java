/*
 * Product line as sent when submitting the cart: product id, quantity, supplier product id,
 * activity id and type, and the cart detail row it came from. Every field is a string with no
 * default, so any field left unset stays null.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class CartSubmitProduct extends BaseEntity {

	private String productId;
	/**
	 * Quantity as a string, such as "3". Nothing here checks that it is numeric or positive.
	 */
	private String productNum;
	private String supplyAreaId;
	private String activeId;
	private String activeType;
	private String cartDetailId;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductNum() {
		return productNum;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public String getSupplyAreaId() {
		return supplyAreaId;
	}

	public void setSupplyAreaId(String supplyAreaId) {
		this.supplyAreaId = supplyAreaId;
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

	public String getCartDetailId() {
		return cartDetailId;
	}

	public void setCartDetailId(String cartDetailId) {
		this.cartDetailId = cartDetailId;
	}
}
