/*
 * Selectable receiving-address entry with just a display name and a choosed flag. The flag
 * defaults to false until setChoosed is called.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class GoodsReceAddr extends BaseEntity {

	private String name;
	private boolean choosed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
