/*
 * Declares one callback that takes an end flag and a string id and returns a boolean.
 */
package cn.elmerex.utils.inter;

public interface ICustomClock {

	public  boolean isEnd(boolean isEnd,String id);
	
}
