/*
 * Data holder for the string pairs memid/memname, modelid/modelname and
 * operatorsver/operatorsvername, plus a selection flag; accessors only read and write fields.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Model2 extends BaseEntity {

	private String memname;
	private String modelid;
	private String operatorsver;
	private String modelname;
	private String operatorsvername;
	private String memid;
	/**
	 * Starts false on every new instance and changes only through setSelected, independently of
	 * the six string fields.
	 */
	private boolean isSelected = false;
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		// The parameter has the same name as the field, so this. is what reaches the field.
		this.isSelected = isSelected;
	}

	public String getModelid() {
		return modelid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getMemid() {
		return memid;
	}

	public void setMemid(String memid) {
		this.memid = memid;
	}

	public String getOperatorsver() {
		return operatorsver;
	}

	public void setOperatorsver(String operatorsver) {
		this.operatorsver = operatorsver;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getMemname() {
		return memname;
	}

	public void setMemname(String memname) {
		this.memname = memname;
	}

	public String getOperatorsvername() {
		return operatorsvername;
	}

	public void setOperatorsvername(String operatorsvername) {
		this.operatorsvername = operatorsvername;
	}
}
