/*
 * Integer result codes grouped by range: 1001 to 1007 for charge outcomes, then 2001 to 2003, 4000
 * for a failed callback, and 9001 to 9003 for levels. Callers inline these compile-time constants,
 * so changing a value means recompiling them.
 */
package com.meltavex.games.pay;

public class CallBackCodeConstants {
	/** 执行成功 */
	public static final int SUCCESS_CODE = 1001;
	/** 执行失败 */
	public static final int FAIL_CODE = 1002;
	/** 执行取消 */
	public static final int CANCEL_CODE = 1003;
	/** 计费返回关闭 */
	public static final int PAYCONFIG_CLOSED_CODE = 1004;
	/** 计费失败 */
	public static final int PAYCONFIG_FAIL = 1005;
	/** 当前无网络 */
	public static final int PAY_IS_NET_WORK = 1006;
	/** 计费点无效 */
	public static final int PAY_CODE_INVAILD = 1007;
	/** 评级开放 */
	public static final int OPEN_LEVEL_CODE = 9001;
	/** 评级关闭 */
	public static final int CLOSED_LEVEL_CODE = 9002;
	/** 习方式开启返回 */
	public static final int TRYGAMEOPEN_CODE = 2001;
	/** 习方式退出返回 */
	public static final int TRYGAME_EXITGAME_CODE = 2002;
	/** 习方式继续返回 */
	public static final int TRYGAME_CANCEL_CODE = 2003;
	/** 返回CallBack失败 */
	public static final int CALLBACKCODE_FAIL = 4000;
	/**
	 * Has no doc comment, and shares the 9000 range with the two level codes above.
	 */
	public static final int NULL_LEVEL_CODE = 9003;
}
