/*
 * Selectable brand entry with an id, name, initial letter and a selected flag for the screen,
 * shaped the same way as Area.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Brand extends BaseEntity {

	private String brandId;
	private String brandName;
	private String brandChar;// 首字母
	/**
	 * Defaults to false and changes only through setSelected.
	 */
	private boolean selected;// 是否选中（界面状态）

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandChar() {
		return brandChar;
	}

	public void setBrandChar(String brandChar) {
		this.brandChar = brandChar;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
