/*
 * Data holder for one purchase request record with plain accessors. islimitArea and mailtype are
 * int codes; every other field is a String, including status, whose codes are stored as text.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Purcha extends BaseEntity {
    /**
     * Both int codes default to 0 when never set, which by the comments here means a limited area
     * for islimitArea and 政策配送 for mailtype; a record that needs 1 must set it explicitly.
     */
    private int islimitArea;// 是否限定区域0-限定区域，1-不限定区域
    /**
     * status holds its 0/1 codes as text, so test it with equals("0") or equals("1") rather than
     * as a number.
     */
    private String status;// 发布状态:0-待发布,1-正在进行
    private String buyingId;// 报价（反向）求购ID
    private String productid;// 产品ID
    private String imgUrl;// 图片URL
    private String productname;// 产品名称
    private String surplustime;// 剩余时间
    /**
     * price is text; parse it before any arithmetic.
     */
    private String price;// 市场价
    private String supplierName;// 供应商名称
    private int mailtype;// 邮递方式 0-政策配送,1-统一配送

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getMailtype() {
        return mailtype;
    }

    public void setMailtype(int mailtype) {
        this.mailtype = mailtype;
    }

    public String getPrice() {
        return price;
    }

    public int getIslimitArea() {
        return islimitArea;
    }

    public void setIslimitArea(int islimitArea) {
        this.islimitArea = islimitArea;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSurplustime() {
        return surplustime;
    }

    public void setSurplustime(String surplustime) {
        this.surplustime = surplustime;
    }

    /**
     * num is declared after the accessors that use it, which Java allows for fields; it is null
     * until setNum is called.
     */
    private String num;


}
