/*
 * Data holder pairing a Goods object with provider and priceState strings; accessors store and
 * return references without checks, and goods stays null until setGoods is called.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class CheckPrice extends BaseEntity {

	private String provider;
	private String priceState;
	private Goods goods;

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getPriceState() {
		return priceState;
	}

	public void setPriceState(String priceState) {
		this.priceState = priceState;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}
}
