/*
 * Serves as one flat carrier for several kinds of shop data: the shop's profile and rating scores,
 * one product's name, price and stock, one review with the shopkeeper's reply, and the intro and
 * carriage texts that ShopIntro also holds. Which fields are filled depends on the caller, so any
 * unset String is null, the two int counts are 0 and attention is false. Scores, rates, prices and
 * volumes are all text, so callers parse them. Every accessor just returns or stores its field
 * without checks.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

import java.util.List;

/**
 * @describe 店铺实体类
 */
public class Shop extends BaseEntity {
	private String shopId;// 店铺ID
	/**
	 * shopName and shopname on the next line are two separate fields that differ only in case,
	 * each with its own accessors (getShopName and getShopname), so picking the wrong one reads a
	 * different value.
	 */
	private String shopName;// 店铺名字
	private String logo;// logo
	private String shopname;// 卖家姓名
	private String sellerlevel;// 卖家信誉等级
	private String area;// 卖家地域
	/**
	 * Kept as text like the scores and levels below; none are range-checked, so a value outside
	 * any expected range is stored as given.
	 */
	private String goodRepRete;// 好评率
	private String describeScore;// 描述相符评分
	private String describeLevel;// 描述相符等级
	private String serviceScore;// 服务态度评分
	private String serviceLevel;// 服务态度等级
	private String deliveryScore;// 发货速度评分
	private String deliveryLevel;// 发货速度等级
	/**
	 * Primitive, so a Shop on which setAttention is never called reports false from isAttention
	 * rather than an unknown state.
	 */
	private boolean attention;

	/**
	 * Only delegates to BaseEntity's no-arg constructor, so all fields keep their Java defaults.
	 */
	public Shop() {
		super();
	}

	/**
	 * From here to providerGoodsId the fields hold product values, stored as text like the shop's
	 * own.
	 */
	private String productName;

	private String img_rul;

	private String price;

	private String stock;

	private String productId;// 商品id
	private String providerGoodsId;// 商家商品id
	/**
	 * An int, so 0 stands both for no comments and for a count never set; it is not derived from
	 * list.
	 */
	private int commentCount;// 评论总个数

	/**
	 * Elements are untyped Objects, so readers must cast them to the real entity class; setList
	 * stores the caller's list itself, so later changes to that list show through getList.
	 */
	private List<Object> list;// 返回的实体类list

	/**
	 * The fields down to evaluationLevel hold a single review and its reply, all as text with
	 * dates included, so no date parsing happens here.
	 */
	private String buyerName;// 评论人

	private String buyerLevel;// 评论人的等级

	private String evaluationDate;// 评论时间

	private String evaluContent;// 评论内容

	private String replyContent;// 掌柜回复内容

	private String replyLevel;// 掌柜回复等级

	private String replyDate;// 掌柜回复时间

	private String evaluationLevel;// 买家评论时好评，差评，还是中评

	/**
	 * These three also exist with the same names in ShopIntro, and nothing here copies values
	 * between the two classes.
	 */
	private String shopIntro;// 店铺简介

	private String carriageRule;// 运费规则

	private String carriagePro;// 运费安排

	private String salesVolume;// 销量

	private String shop_log_img_rul;// 店铺中商品的默认图片

	private String shopArea;

	/**
	 * Like commentCount, an int that defaults to 0 and is independent of any list held here.
	 */
	private int productCount;

	/**
	 * Stored next to shopId but set separately; no code here requires the two to match.
	 */
	private String attentionShopId;

	private String shopLevel;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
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

	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}

	/**
	 * These accessors sit among the String ones but work on the int field, so no parsing is needed
	 * for it.
	 */
	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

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

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<Object> getList() {
		return list;
	}

	public void setList(List<Object> list) {
		this.list = list;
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

	public String getShopIntro() {
		return shopIntro;
	}

	public void setShopIntro(String shopIntro) {
		this.shopIntro = shopIntro;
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

	public String getSalesVolume() {
		return salesVolume;
	}

	public void setSalesVolume(String salesVolume) {
		this.salesVolume = salesVolume;
	}

	public String getShop_log_img_rul() {
		return shop_log_img_rul;
	}

	public void setShop_log_img_rul(String shop_log_img_rul) {
		this.shop_log_img_rul = shop_log_img_rul;
	}

	public String getShopArea() {
		return shopArea;
	}

	public void setShopArea(String shopArea) {
		this.shopArea = shopArea;
	}

	public String getAttentionShopId() {
		return attentionShopId;
	}

	public void setAttentionShopId(String attentionShopId) {
		this.attentionShopId = attentionShopId;
	}

	public String getShopLevel() {
		return shopLevel;
	}

	public void setShopLevel(String shopLevel) {
		this.shopLevel = shopLevel;
	}

}
