/*
 * Comment posted on a product, with its author, text, time, agree and disagree counts, and a flag
 * for how the current user has voted on it.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class ProductChat extends BaseEntity {

	private String id;// 评论ID
	private String userName;// 发表人
	private String content;// 内容
	private String time;// 发表时间
	/**
	 * Both counts are kept as strings, so changing one means parsing it and writing it back. For
	 * example, "7" becomes 8 and is stored as "8".
	 */
	private String agreeNum;// 赞同数
	private String disAgreeNum;// 不赞同数
	private String flag;// 当前用户 1-已赞同 2-已不赞同 3-都有

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAgreeNum() {
		return agreeNum;
	}

	public void setAgreeNum(String agreeNum) {
		this.agreeNum = agreeNum;
	}

	public String getDisAgreeNum() {
		return disAgreeNum;
	}

	public void setDisAgreeNum(String disAgreeNum) {
		this.disAgreeNum = disAgreeNum;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
