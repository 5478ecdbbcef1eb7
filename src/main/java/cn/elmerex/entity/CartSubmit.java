/*
 * Data holder grouping supplyId, chargeFee and feeRule strings with a list of CartSubmitProduct
 * items; accessors pass values through unchanged.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

import java.util.List;

public class CartSubmit extends BaseEntity {

	private String supplyId;
	private String chargeFee;
	private String feeRule;
	/**
	 * getProductList returns this same list object, or null if setProductList was never called.
	 */
	private List<CartSubmitProduct> productList;

	public String getSupplyId() {
		return supplyId;
	}

	public void setSupplyId(String supplyId) {
		this.supplyId = supplyId;
	}

	public String getChargeFee() {
		return chargeFee;
	}

	public void setChargeFee(String chargeFee) {
		this.chargeFee = chargeFee;
	}

	public String getFeeRule() {
		return feeRule;
	}

	public void setFeeRule(String feeRule) {
		this.feeRule = feeRule;
	}

	public List<CartSubmitProduct> getProductList() {
		return productList;
	}

	public void setProductList(List<CartSubmitProduct> productList) {
		this.productList = productList;
	}
}
