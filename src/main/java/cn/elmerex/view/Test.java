/*
 * Declares an empty public class with no members.
 */
package cn.elmerex.view;

public class Test
{  
}
