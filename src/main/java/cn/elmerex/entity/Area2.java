/*
 * Area entry extended with its level and the id of its parent area, so areas can form a tree.
 */
package cn.elmerex.entity;

public class Area2 extends Area {
	private int areaLevel;// 地区级别 2-省
	private String parentId;// 上级地区ID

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
}
