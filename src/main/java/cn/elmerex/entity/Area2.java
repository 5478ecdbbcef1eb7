package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Area2 extends BaseEntity {

	private String areaId;
	private String areaName;
	private String areaChar;// 首字母
	private int areaLevel;// 地区级别 2-省
	private String parentId;// 上级地区ID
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

	public int getAreaLevel() {
		return areaLevel;
	}

	public void setAreaLevel(int areaLevel) {
		this.areaLevel = areaLevel;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
