/*
 * Data holder for product identity, supplier, price and stock values whose accessors only read and
 * write fields, with no checks or derived values.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Product extends BaseEntity {

	/**
	 * @Fields productId : 商品ID
	 */
	private String productId;
	/**
	 * @Fields img_rul : 商品图片URL
	 */
	private String img_rul;
	/**
	 * @Fields productName : 商品名称
	 */
	private String productName;
	/**
	 * @Fields supplyAreaid : 供应商管理地区
	 */
	private String supplyAreaid;
	/**
	 * @Fields supplierName : 供应商名称
	 */
	private String supplierName;

	/**
	 * price, kuCun and stock are Strings, so any arithmetic on them needs a parse first.
	 */
	private String price;

	/**
	 * kuCun and stock are independent fields; setting one leaves the other unchanged.
	 */
	private String kuCun;

	private String stock;

	private String providerGoodsId;

	/**
	 * Kept apart from productId; neither setter touches the other field.
	 */
	private String attentionProductId;

	/**
	 * The only int field, and it starts at 1 rather than Java's default 0, so an instance whose
	 * setDb_type is never called reports 1.
	 */
	private int db_type = 1;

	public String getProviderGoodsId() {
		return providerGoodsId;
	}

	public void setProviderGoodsId(String providerGoodsId) {
		this.providerGoodsId = providerGoodsId;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getSupplyAreaid() {
		return supplyAreaid;
	}

	public void setSupplyAreaid(String supplyAreaid) {
		this.supplyAreaid = supplyAreaid;
	}

	public int getDb_type() {
		return db_type;
	}

	public void setDb_type(int db_type) {
		this.db_type = db_type;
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

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getAttentionProductId() {
		return attentionProductId;
	}

	public void setAttentionProductId(String attentionProductId) {
		this.attentionProductId = attentionProductId;
	}

	public String getKuCun() {
		return kuCun;
	}

	public void setKuCun(String kuCun) {
		this.kuCun = kuCun;
	}
}
