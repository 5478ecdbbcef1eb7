/*
 * Data holder for a supplyId with feeRule and isFeeRuleOut strings. isFeeRuleOut is a String
 * rather than a boolean, so callers test its text value.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class MailRule extends BaseEntity {

	private String isFeeRuleOut;
	private String feeRule;
	private String supplyId;

	public String getIsFeeRuleOut() {
		return isFeeRuleOut;
	}

	public void setIsFeeRuleOut(String isFeeRuleOut) {
		this.isFeeRuleOut = isFeeRuleOut;
	}

	public String getFeeRule() {
		return feeRule;
	}

	public void setFeeRule(String feeRule) {
		this.feeRule = feeRule;
	}

	public String getSupplyId() {
		return supplyId;
	}

	public void setSupplyId(String supplyId) {
		this.supplyId = supplyId;
	}

}
