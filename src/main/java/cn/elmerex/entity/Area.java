/*
 * Selectable area entry in a list, holding its id, name, initial letter and a selected flag for
 * the screen.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Area extends BaseEntity {

	private String areaId;
	private String areaName;
	private String areaChar;// 首字母
	/**
	 * Starts as false and changes only through setSelected.
	 */
	private boolean selected;// 是否选中（界面状态）

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaChar() {
		return areaChar;
	}

	public void setAreaChar(String areaChar) {
		this.areaChar = areaChar;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
