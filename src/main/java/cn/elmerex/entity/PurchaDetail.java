/*
 * A plain data holder for one purchase request's detail: the wanted product with its price,
 * quantity and mail type, the seller regions the request is limited to, and the consignee's
 * delivery address. Every field is a String with a matching getter and setter and no checks, so
 * numeric values such as price and num reach callers as text, and any parsing or validation
 * happens where they are read. Any shared members come from BaseEntity.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class PurchaDetail extends BaseEntity {

	private String buyingId;// 求购ID
	private String productid;// 产品ID
	private String productname;// 产品名称
	/**
	 * Kept as text, not a number, and nothing here checks that it parses.
	 */
	private String price;
	private String mailtype;// 邮递方式
	/**
	 * Quantity, also held as text with no range check.
	 */
	private String num;
	/**
	 * The ID list and the name list below are separate plain strings; the setters neither split
	 * them nor check that both hold the same number of entries.
	 */
	private String sellerAreaId;// 限定卖家地区ID，空格分隔
	private String sellerArea;// 限定卖家地区，空格分隔
	/**
	 * consigneer through address hold the delivery address as separate text parts, and nothing
	 * here keeps them in step with buyerAddrId.
	 */
	private String consigneer;// 收货人
	private String telephone;
	private String province;
	private String city;
	private String district;
	private String address;
	private String buyerAddrId;// 收货地址ID

	public String getBuyingId() {
		return buyingId;
	}

	public void setBuyingId(String buyingId) {
		this.buyingId = buyingId;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMailtype() {
		return mailtype;
	}

	public void setMailtype(String mailtype) {
		this.mailtype = mailtype;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSellerAreaId() {
		return sellerAreaId;
	}

	public void setSellerAreaId(String sellerAreaId) {
		this.sellerAreaId = sellerAreaId;
	}

	public String getSellerArea() {
		return sellerArea;
	}

	public void setSellerArea(String sellerArea) {
		this.sellerArea = sellerArea;
	}

	public String getConsigneer() {
		return consigneer;
	}

	public void setConsigneer(String consigneer) {
		this.consigneer = consigneer;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuyerAddrId() {
		return buyerAddrId;
	}

	public void setBuyerAddrId(String buyerAddrId) {
		this.buyerAddrId = buyerAddrId;
	}
}
