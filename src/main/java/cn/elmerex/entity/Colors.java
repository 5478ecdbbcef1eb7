/*
 * Color option of a product. It gives the color value, its display name, the product id it belongs
 * to and a reference average price.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Colors extends BaseEntity {

	private String color;
	private String colorName;
	private String productid;// 产品ID
	/**
	 * Stored as the string given; no number format is enforced.
	 */
	private String yesAvgPrice;// 参考均价

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getYesAvgPrice() {
		return yesAvgPrice;
	}

	public void setYesAvgPrice(String yesAvgPrice) {
		this.yesAvgPrice = yesAvgPrice;
	}
}
