package com.meltavex.games.pay.utils;

/**
 * Unity引擎充值逻辑处理
 */
public class UnityInit {
	/**
	 * 回调对象
	 */
	public static String callBackObject;
	/**
	 * 回调方法 unity回调方法，用于充值完成
	 */
	public static String callBackMethod;
	/**
	 * unity取消充值回调方法
	 */
	public static String callBackCancelMethod;

	/**
	 * unity初始化
	 * @param objectString
	 * @param methodString
	 */
	public static void initUnity(String objectString, String methodString) {
		// This must run before any gameType 2 result, because results are sent to this object and
		// method.
		callBackObject = objectString;
		callBackMethod = methodString;
	}

}
