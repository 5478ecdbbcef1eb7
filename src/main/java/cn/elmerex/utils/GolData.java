/*
 * Holds sixteen int constants numbered 0x0001 through 0x0010 with no gaps, each value distinct so
 * any one can be matched on its own.
 */
package cn.elmerex.utils;

/**
 * 全局跳转数据
 * 
 *
 */
public class GolData {
	//得到地址跳转
	public static final int ADD_RECIVENEWADDR_TO_RECIVEADDRESSS = 0x0001;	
	public static final int RECIVENEWADDR_TO_ATTENTIONSELECTZONE = 0x0002;
	public static final int DELETE_TO_RECIE = 0x0003;
	public static final int  DETELE_SETRECIVEADDR_TO_RECIVADDRESS= 0x0004;
	public static final int	 DETELE_AMENDRECIVEADDR_TO_RECIVADDRESS= 0x0005;
	public static final int	 SELECT_RECIVENEWADDR_TO_ATTENTIONSELECTZONE= 0x0006;
	public static final int	 DEFAULT_SETRECIVEADDR_TO_RECIVEADDRESS= 0x0007;
	
	public static final int AMEND_SETRECIVEADDR_TO_AMENDRECIVEADDR=0x0008;
	public static final int AMEND_AMENDRECIVEADDR_TO_RECIVADDRESS=0x0009;
	public static final int AMEND_AMENDRECTVEADDR_TO_ATTENTIONSELECTZONE=0x000A;
	public static final int SELECTZONE_ATTENTIONSELECTZONE_TO_AMENDRECIVEADDR=0x000B;
	public static final int	 SELECTZONE_ATTENTIONSELECT_TO_RECIVENEWADDR= 0x000C;
	
	/**
	 * Written with an uppercase X but still plain hex 13, following 0x000C.
	 */
	public static final int ADD_RECIVENEWADDR_TO_ATTENTIONSELECTZONE=0X000D;
	public static final int RECEIVE_TO_ADDNEWADDR=0x000E;
	
	/**
	 * 0x000F and 0x0010 are 15 and 16; a new constant would take 0x0011 to keep every value
	 * unique.
	 */
	public static final int RECIVEADDRESS_TO_RECIVENEWADDR=0x000F;
	public static final int RECIVEADDRESS_TO_SETRECIVEADDR=0x0010;
	

	

}
