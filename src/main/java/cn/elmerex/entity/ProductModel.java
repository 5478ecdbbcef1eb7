/*
 * Product summary for a listing: name, image, the high and low ends of its price range, and
 * whether the user follows it.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class ProductModel extends BaseEntity {

	private String productName;
	private String imgUrl;
	/**
	 * Both prices are strings, and nothing here checks that lowPrice is not above highPrice.
	 */
	private String highPrice;
	private String lowPrice;
	private String isAttention;// 是否已关注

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

	public String getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}

	public String getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}
}
