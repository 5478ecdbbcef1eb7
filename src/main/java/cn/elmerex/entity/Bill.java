/*
 * Order record with its id, code, time, state and totals. It is broken down into a list of
 * providers, each carrying the products bought from it.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

import java.util.List;

public class Bill extends BaseEntity {

	private String orderId;// 订单ID
	private String orderTime;// 下单时间
	private String orderState;// 订单状态
	/**
	 * Count and amount are kept as strings, so callers must parse them before doing any
	 * arithmetic.
	 */
	private String totalNum;// 总数量
	private String totalPrice;// 总金额
	private String orderCode;// 订单编号
	/**
	 * Null until setPlist is called. The same list object is stored and returned, not a copy.
	 */
	private List<Provider> plist;// 供应商列表

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public List<Provider> getPlist() {
		return plist;
	}

	public void setPlist(List<Provider> plist) {
		this.plist = plist;
	}
}
