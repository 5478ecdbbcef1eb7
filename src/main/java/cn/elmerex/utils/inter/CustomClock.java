/*
 * Implements the two-argument end callback by always returning false, ignoring both arguments.
 */
package cn.elmerex.utils.inter;

public class CustomClock implements ICustomClock {

	@Override
	public boolean isEnd(boolean isEnd, String id) {
		return false;
	}

	
}
