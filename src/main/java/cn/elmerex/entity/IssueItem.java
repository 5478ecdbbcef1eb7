/*
 * Minimal record holding one area id string, which is null until setAreaId is called.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class IssueItem extends BaseEntity {

	private String areaId;// 地区ID

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
}
