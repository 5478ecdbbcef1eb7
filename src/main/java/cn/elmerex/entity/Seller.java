/*
 * Carries four order counts for a seller as strings, with plain getters and setters on top of
 * BaseEntity; each count is null until set and must be parsed before use in arithmetic.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

/**
 * 卖家订单
 */
public class Seller extends BaseEntity {

	private String toSGoodsNum;// 待发货数量

	private String toPayNum;// 待付款数量

	private String toReceNum;// 待收货数量

	private String toEvalNum;// 待评价数量

	/**
	 * No validation: each setter accepts any text, including null.
	 */
	public String getToSGoodsNum() {
		return toSGoodsNum;
	}

	public void setToSGoodsNum(String toSGoodsNum) {
		this.toSGoodsNum = toSGoodsNum;
	}

	public String getToPayNum() {
		return toPayNum;
	}

	public void setToPayNum(String toPayNum) {
		this.toPayNum = toPayNum;
	}

	public String getToReceNum() {
		return toReceNum;
	}

	public void setToReceNum(String toReceNum) {
		this.toReceNum = toReceNum;
	}

	public String getToEvalNum() {
		return toEvalNum;
	}

	public void setToEvalNum(String toEvalNum) {
		this.toEvalNum = toEvalNum;
	}

}
