/*
 * Activity banner entry holding an id, name, image and type code.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class CatchSurprise extends BaseEntity {

	private String id;// 活动ID
	private String actyName;// 活动名称
	private String actyImg;// 活动图片
	/**
	 * Kept as a string, so a code such as "00" keeps its leading zero.
	 */
	private String actyType;// 活动类型 00-公告 12-秒杀 其他-限时抢购

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActyName() {
		return actyName;
	}

	public void setActyName(String actyName) {
		this.actyName = actyName;
	}

	public String getActyImg() {
		return actyImg;
	}

	public void setActyImg(String actyImg) {
		this.actyImg = actyImg;
	}

	public String getActyType() {
		return actyType;
	}

	public void setActyType(String actyType) {
		this.actyType = actyType;
	}
}
