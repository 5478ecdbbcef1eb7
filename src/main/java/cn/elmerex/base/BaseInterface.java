/*
 * Declares an empty interface with no members or constants.
 */
package cn.elmerex.base;

public interface BaseInterface {
}
