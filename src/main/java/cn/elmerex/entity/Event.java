/*
 * Activity product record. It holds the shop and product, the original and activity prices, stock
 * counts, and the activity's timing both as countdown seconds and as time strings. Every field is
 * a string, so counts and prices must be parsed before any arithmetic, and any field left unset is
 * null.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Event extends BaseEntity {

	private String id;// 活动ID
	/**
	 * These three ids are kept side by side; none of them is derived from another in this class.
	 */
	private String shopProductId;
	private String productId;
	private String productName;
	private String imgUrl;
	private String shopId;
	private String shopname;
	private String status;// 状态 5-已结束
	/**
	 * The saving follows from the two prices once parsed. For example, oriPrice "100" and spePrice
	 * "80" give a saving of 20.
	 */
	private String oriPrice;// 原价
	private String spePrice;// 活动价
	/**
	 * With actyNum "50" and surplusNum "12", 38 units are gone. saleNum is stored separately, and
	 * this class does not keep it in step with these two.
	 */
	private String surplusNum;// 剩余数量
	private String actyNum;// 活动总数
	private String limitNum;// 限购数量
	private String saleNum;
	private String actyType;// 活动类型 12-秒杀
	/**
	 * Both freight values are stored side by side, with no rule here that links them.
	 */
	private String freight;
	private String freightOut;
	/**
	 * Countdowns are in seconds, so showing minutes means dividing by 60 and keeping the
	 * remainder. For example, startSec "90" is 1 minute 30 seconds.
	 */
	private String startSec;// 距开始秒数
	private String endSec;// 距结束秒数
	private String actyDay;// 活动天数
	/**
	 * startTime/endTime and actStartTime/actEndTime are two separate pairs of time strings, and
	 * the class does not relate them.
	 */
	private String startTime;
	private String endTime;
	private String actStartTime;
	private String actEndTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopProductId() {
		return shopProductId;
	}

	public void setShopProductId(String shopProductId) {
		this.shopProductId = shopProductId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOriPrice() {
		return oriPrice;
	}

	public void setOriPrice(String oriPrice) {
		this.oriPrice = oriPrice;
	}

	public String getSpePrice() {
		return spePrice;
	}

	public void setSpePrice(String spePrice) {
		this.spePrice = spePrice;
	}

	public String getSurplusNum() {
		return surplusNum;
	}

	public void setSurplusNum(String surplusNum) {
		this.surplusNum = surplusNum;
	}

	public String getActyNum() {
		return actyNum;
	}

	public void setActyNum(String actyNum) {
		this.actyNum = actyNum;
	}

	public String getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}

	public String getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(String saleNum) {
		this.saleNum = saleNum;
	}

	public String getActyType() {
		return actyType;
	}

	public void setActyType(String actyType) {
		this.actyType = actyType;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getFreightOut() {
		return freightOut;
	}

	public void setFreightOut(String freightOut) {
		this.freightOut = freightOut;
	}

	public String getStartSec() {
		return startSec;
	}

	public void setStartSec(String startSec) {
		this.startSec = startSec;
	}

	public String getEndSec() {
		return endSec;
	}

	public void setEndSec(String endSec) {
		this.endSec = endSec;
	}

	public String getActyDay() {
		return actyDay;
	}

	public void setActyDay(String actyDay) {
		this.actyDay = actyDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getActStartTime() {
		return actStartTime;
	}

	public void setActStartTime(String actStartTime) {
		this.actStartTime = actStartTime;
	}

	public String getActEndTime() {
		return actEndTime;
	}

	public void setActEndTime(String actEndTime) {
		this.actEndTime = actEndTime;
	}
}
