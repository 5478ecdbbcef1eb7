/*
 * Holds a shop's intro text and its two carriage texts as plain strings on top of BaseEntity; the
 * same three fields also appear in Shop, and each getter returns null until its setter runs.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

/**
 * @describe 店铺简介实体类
 */
public class ShopIntro extends BaseEntity {
	private String shopIntro;// 店铺简介
	private String carriageRule;// 运费规则
	private String carriagePro;// 运输安排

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

}
