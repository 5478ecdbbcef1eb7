/*
 * Holds the result of an app version check: two update flags, the update notes and the download
 * address, all kept as Strings.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Version extends BaseEntity {

	/**
	 * The two flags are independent Strings, so nothing here stops both from being "1" at once;
	 * whoever reads them decides which one wins.
	 */
	private String flagUpdate;// 1-强制更新
	private String flag;// 1-可选更新
	private String updateIntro;
	private String downLoadAddr;// 下载地址

	public String getFlagUpdate() {
		return flagUpdate;
	}

	public void setFlagUpdate(String flagUpdate) {
		this.flagUpdate = flagUpdate;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getUpdateIntro() {
		return updateIntro;
	}

	public void setUpdateIntro(String updateIntro) {
		this.updateIntro = updateIntro;
	}

	public String getDownLoadAddr() {
		return downLoadAddr;
	}

	public void setDownLoadAddr(String downLoadAddr) {
		this.downLoadAddr = downLoadAddr;
	}
}
