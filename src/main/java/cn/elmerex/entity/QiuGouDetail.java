/*
 * Holds one buy-request record as plain text fields with getters and setters, extending
 * BaseEntity. Every value is a String, including price, quantity and the dealt, paid and broken
 * counts, so callers parse numbers themselves and must allow for null on any field never set.
 * Accessors do no checking or conversion, and each setter just stores the reference it is given.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

/**
 * @describe 求购详情
 */
public class QiuGouDetail extends BaseEntity {

	private String imgUrl;// 图片
	private String productName;// 商品名
	/**
	 * Stored as text rather than a number, so any sum or comparison needs parsing first, and a
	 * non-numeric value would fail there, not here.
	 */
	private String price;// 价格
	private String num;// 数量

	/**
	 * The id and the name below are set separately, and nothing in this class keeps them matching.
	 */
	private String limitAreaId;// 限定卖家地域id

	private String limitAreaName;// 限定卖家地域名字

	private String productId;// 商品id

	private String feeRule;// 费用规则

	private String payRule;// 付款规则

	private String userId;// 用户id

	private String shopName;// 店铺名字
	private String creditLever;// 信用等级
	private String shopAddress;// 店铺地址

	/**
	 * These three counts are independent strings, and no rule here ties them to num or to each
	 * other.
	 */
	private String successNum;// 已成交的数量
	private String payedNum;// 已付款的数量
	private String breakNum;// 毀约数量

	/**
	 * Like addrid below, this field has no check or default and stays null until its setter is
	 * called.
	 */
	private String delinquencies;
	private String addrid;

	public String getLimitAreaName() {
		return limitAreaName;
	}

	public void setLimitAreaName(String limitAreaName) {
		this.limitAreaName = limitAreaName;
	}

	public String getAddrid() {
		return addrid;
	}

	public void setAddrid(String addrid) {
		this.addrid = addrid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public String getLimitAreaId() {
		return limitAreaId;
	}

	public void setLimitAreaId(String limitAreaId) {
		this.limitAreaId = limitAreaId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getFeeRule() {
		return feeRule;
	}

	public void setFeeRule(String feeRule) {
		this.feeRule = feeRule;
	}

	public String getPayRule() {
		return payRule;
	}

	public void setPayRule(String payRule) {
		this.payRule = payRule;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getCreditLever() {
		return creditLever;
	}

	public void setCreditLever(String creditLever) {
		this.creditLever = creditLever;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getSuccessNum() {
		return successNum;
	}

	public void setSuccessNum(String successNum) {
		this.successNum = successNum;
	}

	public String getPayedNum() {
		return payedNum;
	}

	public void setPayedNum(String payedNum) {
		this.payedNum = payedNum;
	}

	public String getBreakNum() {
		return breakNum;
	}

	public void setBreakNum(String breakNum) {
		this.breakNum = breakNum;
	}

	public String getDelinquencies() {
		return delinquencies;
	}

	public void setDelinquencies(String delinquencies) {
		this.delinquencies = delinquencies;
	}

}
