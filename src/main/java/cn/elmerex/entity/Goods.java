/*
 * Read-only goods record with brand, model, rom and mode strings; nothing in the class assigns
 * them.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Goods extends BaseEntity {

	private String brand;
	private String model;
	private String rom;
	private String mode;

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getRom() {
		return rom;
	}

	public String getMode() {
		return mode;
	}
}
