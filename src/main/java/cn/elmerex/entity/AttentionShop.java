/*
 * Plain data holder extending BaseEntity whose accessors only read and write private fields, with
 * no checks or derived values. One object carries three groups: product fields named as in
 * Product, shop and rating fields named as in ProductShop, and review fields named as in Evaluate,
 * plus monthSale, zone, Rank and name. Every value except the attention flag is a String, so
 * prices, scores and counts need parsing before any arithmetic.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class AttentionShop extends BaseEntity {

	/**
	 * These six names match Product exactly, including the img_rul spelling, so values can be
	 * copied between the two classes field by field.
	 */
	private String productName;
	private String img_rul;
	private String price;
	private String stock;
	private String productId;
	private String providerGoodsId;

	/**
	 * The describe, service and delivery score and level pairs match ProductShop by name;
	 * sellerlevel here is all lowercase, while ProductShop uses sellerLever.
	 */
	private String logo;
	private String shopname;
	private String sellerlevel;
	private String area;
	private String goodRepRete;
	private String describeScore;
	private String describeLevel;
	private String serviceScore;
	private String serviceLevel;
	private String deliveryScore;
	private String deliveryLevel;

	/**
	 * Primitive boolean, so it reads false until setAttention is called; it is the only field that
	 * is not a String.
	 */
	private boolean attention;

	private String monthSale;
	private String zone;
	private String Rank;
	/**
	 * buyerName through evaluationLevel are the same eight fields, with the same names, that
	 * Evaluate holds.
	 */
	private String buyerName;
	private String buyerLevel;
	private String evaluationDate;
	private String evaluContent;
	private String replyContent;
	private String replyLevel;
	private String replyDate;
	private String evaluationLevel;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMonthSale() {
		return monthSale;
	}

	public void setMonthSale(String monthSale) {
		this.monthSale = monthSale;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getRank() {
		return Rank;
	}

	/**
	 * The field is capitalised Rank while the parameter is rank, so the assignment reaches the
	 * field without this.
	 */
	public void setRank(String rank) {
		Rank = rank;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerLevel() {
		return buyerLevel;
	}

	public void setBuyerLevel(String buyerLevel) {
		this.buyerLevel = buyerLevel;
	}

	public String getEvaluationDate() {
		return evaluationDate;
	}

	public void setEvaluationDate(String evaluationDate) {
		this.evaluationDate = evaluationDate;
	}

	public String getEvaluContent() {
		return evaluContent;
	}

	public void setEvaluContent(String evaluContent) {
		this.evaluContent = evaluContent;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyLevel() {
		return replyLevel;
	}

	public void setReplyLevel(String replyLevel) {
		this.replyLevel = replyLevel;
	}

	public String getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

	public String getEvaluationLevel() {
		return evaluationLevel;
	}

	public void setEvaluationLevel(String evaluationLevel) {
		this.evaluationLevel = evaluationLevel;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * The accessor names keep the underscore and the img_rul spelling, so any property name
	 * derived from them follows that spelling too.
	 */
	public String getImg_rul() {
		return img_rul;
	}

	public void setImg_rul(String img_rul) {
		this.img_rul = img_rul;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProviderGoodsId() {
		return providerGoodsId;
	}

	public void setProviderGoodsId(String providerGoodsId) {
		this.providerGoodsId = providerGoodsId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getSellerlevel() {
		return sellerlevel;
	}

	public void setSellerlevel(String sellerlevel) {
		this.sellerlevel = sellerlevel;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getGoodRepRete() {
		return goodRepRete;
	}

	public void setGoodRepRete(String goodRepRete) {
		this.goodRepRete = goodRepRete;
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

	/**
	 * Boolean getter uses the is prefix, so the bean property is attention.
	 */
	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}
}
