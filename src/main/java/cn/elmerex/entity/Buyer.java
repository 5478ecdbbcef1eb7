/*
 * Data holder with a seller flag and four count fields, toEvalNum, toReceNum, toPayNum and
 * doneNum, each read and written unchanged.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Buyer extends BaseEntity {

	/**
	 * Primitive boolean, so false until setSeller is called.
	 */
	private boolean seller;

	/**
	 * The counts are Strings; parse them before comparing or adding.
	 */
	private String toEvalNum;
	private String toReceNum;
	private String toPayNum;
	private String doneNum;

	public boolean isSeller() {
		return seller;
	}

	public void setSeller(boolean seller) {
		this.seller = seller;
	}

	public String getToEvalNum() {
		return toEvalNum;
	}

	public void setToEvalNum(String toEvalNum) {
		this.toEvalNum = toEvalNum;
	}

	public String getToReceNum() {
		return toReceNum;
	}

	public void setToReceNum(String toReceNum) {
		this.toReceNum = toReceNum;
	}

	public String getToPayNum() {
		return toPayNum;
	}

	public void setToPayNum(String toPayNum) {
		this.toPayNum = toPayNum;
	}

	public String getDoneNum() {
		return doneNum;
	}

	public void setDoneNum(String doneNum) {
		this.doneNum = doneNum;
	}

}
