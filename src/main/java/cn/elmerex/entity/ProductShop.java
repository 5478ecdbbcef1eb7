/*
 * Data holder for a shop's offer of a product: shop identity and area, sale counts, price and
 * stock, rating score and level pairs, purchase extras and carriage rules. Every field is a String
 * and each accessor only reads or writes its field. The describe, service and delivery pairs share
 * names with AttentionShop, supplyAreaid with Product, and supplyId with CartSubmit and MailRule.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class ProductShop extends BaseEntity {
	private String logoUrl;
	private String shopname;
	private String areaName;
	/**
	 * shopSaleNum and saleNum are separate counts with separate setters; neither is computed from
	 * the other.
	 */
	private String shopSaleNum;

	private String saleNum;

	/**
	 * price and stockNum are Strings, so arithmetic or numeric comparison needs a parse first.
	 */
	private String price;

	private String stockNum;

	/**
	 * publishTime is kept as text; ordering by it depends on the format supplied.
	 */
	private String publishTime;
	private String describeScore;
	private String describeLevel;
	private String serviceScore;
	private String serviceLevel;
	private String deliveryScore;
	private String deliveryLevel;

	// 购买附加
	private String carriageRule;
	/**
	 * carriageRule and carriageRuleOut are separate fields; the comment on carriageRuleOut ties it
	 * to 政策配送, the same wording Purcha uses for mailtype 0.
	 */
	private String carriagePro;
	private String gift;
	private String aftersale;

	/**
	 * 政策配送
	 * */
	private String carriageRuleOut;

	public String getCarriageRuleOut() {
		return carriageRuleOut;
	}

	public void setCarriageRuleOut(String carriageRuleOut) {
		this.carriageRuleOut = carriageRuleOut;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getDescribeScore() {
		return describeScore;
	}

	public void setDescribeScore(String describeScore) {
		this.describeScore = describeScore;
	}

	public String getDescribeLevel() {
		return describeLevel;
	}

	public void setDescribeLevel(String describeLevel) {
		this.describeLevel = describeLevel;
	}

	public String getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(String serviceScore) {
		this.serviceScore = serviceScore;
	}

	public String getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public String getDeliveryScore() {
		return deliveryScore;
	}

	public void setDeliveryScore(String deliveryScore) {
		this.deliveryScore = deliveryScore;
	}

	public String getDeliveryLevel() {
		return deliveryLevel;
	}

	public void setDeliveryLevel(String deliveryLevel) {
		this.deliveryLevel = deliveryLevel;
	}

	public String getCarriageRule() {
		return carriageRule;
	}

	public void setCarriageRule(String carriageRule) {
		this.carriageRule = carriageRule;
	}

	public String getCarriagePro() {
		return carriagePro;
	}

	public void setCarriagePro(String carriagePro) {
		this.carriagePro = carriagePro;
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

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getShopSaleNum() {
		return shopSaleNum;
	}

	public void setShopSaleNum(String shopSaleNum) {
		this.shopSaleNum = shopSaleNum;
	}

	public String getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(String saleNum) {
		this.saleNum = saleNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStockNum() {
		return stockNum;
	}

	public void setStockNum(String stockNum) {
		this.stockNum = stockNum;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * None of these four fields has an initializer, so declaring them after the methods changes
	 * nothing; each is null until its setter is called.
	 */
	private String shopId;

	private String supplyId;

	private String supplyAreaid;

	/**
	 * Spelled sellerLever, and its accessors getSellerLever and setSellerLever keep that spelling.
	 */
	private String sellerLever;

	public String getSellerLever() {
		return sellerLever;
	}

	public void setSellerLever(String sellerLever) {
		this.sellerLever = sellerLever;
	}

	public String getSupplyAreaid() {
		return supplyAreaid;
	}

	public void setSupplyAreaid(String supplyAreaid) {
		this.supplyAreaid = supplyAreaid;
	}

	public String getSupplyId() {
		return supplyId;
	}

	public void setSupplyId(String supplyId) {
		this.supplyId = supplyId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
}
