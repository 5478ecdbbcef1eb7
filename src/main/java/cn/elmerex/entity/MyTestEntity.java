package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class MyTestEntity extends BaseEntity {
	/**
	 * username has package-private access, so classes in cn.elmerex.entity can bypass the
	 * accessors.
	 */
	String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
