/*
 * One product specification row, a name and its value. ProductParamsListviewAdapter shows these as
 * the two texts of a list row.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class ProductParams extends BaseEntity {

	private String name;// 参数名
	private String value;// 参数值

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
