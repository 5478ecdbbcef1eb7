/*
 * Second-level zone choice that holds only a read-only name.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class AttentionSelectZoneRankTwo extends BaseEntity {

	private String name;

	public String getName() {
		return name;
	}
}
