/*
 * One record type shared by news items and notifications. The news fields (infoId, title,
 * abstracts, time, images, recommend flag) and the notification fields (notiId, style, toUserId)
 * sit side by side. The class does not mark which set an instance fills.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Messages extends BaseEntity {

	private String infoId;// 资讯ID
	private String title;
	private String abstracts;
	private String time;
	private String imgUrl;
	private String posterUrl;
	/**
	 * Kept as a string, so a check must compare it with "1", not with the number 1.
	 */
	private String isRecommend;// 是否推荐 1-推荐
	private String notiId;// 通知ID
	private String style;// 通知类型 01-反馈回复 02-系统通知
	private String toUserId;
	/**
	 * As an int this defaults to 0, which lies outside the 1-4 column range. An instance whose
	 * type was never set therefore belongs to no column.
	 */
	private int type;// 资讯栏目 1-4（本地缓存用）

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}

	public String getNotiId() {
		return notiId;
	}

	public void setNotiId(String notiId) {
		this.notiId = notiId;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
