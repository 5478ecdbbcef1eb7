/*
 * Holds one review record as eight String fields with plain accessors and no logic. AttentionShop
 * declares the same eight names, so values can be moved between the two classes field by field.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Evaluate extends BaseEntity {

	private String buyerName;
	private String buyerLevel;
	/**
	 * evaluationDate and replyDate are Strings, not date types, so sorting or comparing them
	 * depends on the text format the data arrives in.
	 */
	private String evaluationDate;
	private String evaluContent;
	private String replyContent;
	private String replyLevel;
	private String replyDate;
	/**
	 * evaluationLevel and replyLevel are Strings too; numeric comparison needs a parse first.
	 */
	private String evaluationLevel;

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerLevel() {
		return buyerLevel;
	}

	public void setBuyerLevel(String buyerLevel) {
		this.buyerLevel = buyerLevel;
	}

	public String getEvaluationDate() {
		return evaluationDate;
	}

	public void setEvaluationDate(String evaluationDate) {
		this.evaluationDate = evaluationDate;
	}

	public String getEvaluContent() {
		return evaluContent;
	}

	public void setEvaluContent(String evaluContent) {
		this.evaluContent = evaluContent;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyLevel() {
		return replyLevel;
	}

	public void setReplyLevel(String replyLevel) {
		this.replyLevel = replyLevel;
	}

	public String getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

	public String getEvaluationLevel() {
		return evaluationLevel;
	}

	public void setEvaluationLevel(String evaluationLevel) {
		this.evaluationLevel = evaluationLevel;
	}
}
