/*
 * One supplier's group in the cart. It holds the supplier's id, name, credit level, freight rule
 * and shop id, plus the products taken from that supplier.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

import java.util.List;

public class CartItem extends BaseEntity {

	private String supplyId;// 供应商ID
	private String supplyName;// 供应商名称
	/**
	 * Kept as the string it was given; no range or format is checked.
	 */
	private String creditLever;// 信用等级
	private String feeRule;// 运费规则
	private String shopId;// 店铺ID
	/**
	 * Stays null until setProductList is called, so check for null before iterating over it.
	 */
	private List<CartProduct> productList;// 商品列表（JSON中为productsList，手动设置）

	public String getSupplyId() {
		return supplyId;
	}

	public void setSupplyId(String supplyId) {
		this.supplyId = supplyId;
	}

	public String getSupplyName() {
		return supplyName;
	}

	public void setSupplyName(String supplyName) {
		this.supplyName = supplyName;
	}

	public String getCreditLever() {
		return creditLever;
	}

	public void setCreditLever(String creditLever) {
		this.creditLever = creditLever;
	}

	public String getFeeRule() {
		return feeRule;
	}

	public void setFeeRule(String feeRule) {
		this.feeRule = feeRule;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public List<CartProduct> getProductList() {
		return productList;
	}

	public void setProductList(List<CartProduct> productList) {
		this.productList = productList;
	}
}
