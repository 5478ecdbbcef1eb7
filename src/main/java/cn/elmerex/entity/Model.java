/*
 * Model entry with its id and name, plus ramId and operatorId strings. All four are null until
 * they are set.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Model extends BaseEntity {

	private String modelId;
	private String modelName;
	private String ramId;
	private String operatorId;

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getRamId() {
		return ramId;
	}

	public void setRamId(String ramId) {
		this.ramId = ramId;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
}
