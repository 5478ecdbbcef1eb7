package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

/**
 * Read-only cart line with a title, color, unit price, quantity, gift and after-sales text, and a
 * checked flag. With no setters, the class never assigns these fields itself.
 */
public class Cart extends BaseEntity {

	private String title;
	private String color;
	private double price;
	private int goodsNum;
	private String gift;
	private String afterSales;
	private boolean checked;

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}

	public double getPrice() {
		return price;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public String getGift() {
		return gift;
	}

	public String getAfterSales() {
		return afterSales;
	}

	public boolean isChecked() {
		return checked;
	}
}
