/*
 * Holds the callback CheckOrderListener calls for Java games (gameType 3); initJava must run
 * before billing finishes.
 */
package com.meltavex.games.pay.utils;

import com.meltavex.games.pay.JavaGameCallback;

/**
 * java引擎充值初始化
 */
public class JavaInit {
	
	/**
	 * java回调对象
	 */
	public static JavaGameCallback callBackObject;

	/**
	 * java初始化
	 * @param callback java回调对象
	 */
	public static void initJava(JavaGameCallback callback) {
		callBackObject = callback;
	}
}
