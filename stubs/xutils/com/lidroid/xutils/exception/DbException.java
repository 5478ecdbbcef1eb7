// Stand-in for the xUtils DbUtils library, written for this project: the checked exception DbUtils throws.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * xUtils also has message and no-argument constructors; this stub has only this one.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
