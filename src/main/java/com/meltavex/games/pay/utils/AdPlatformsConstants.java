/*
 * Holds the engine type codes that CheckOrderListener's gameType is compared against (1, 2, 3). It
 * also holds the asset file names for the app id and key, and the ten pay codes ProcessChargeMoney
 * chooses by prop_id.
 */
package com.meltavex.games.pay.utils;

public class AdPlatformsConstants {
	// ---------------------------常量----------------------------
	/** 引擎类型 */
	public static final int COCOS_GAME = 1;
	public static final int UNITY_GAME = 2;
	public static final int JAVA_GAME = 3;
	// ---------------------------参数----------------------------
	/** AppID */
	public static String APP_ID = "";

	/** AppKey */
	public static String APP_KEY = "";
	/** AppId文件名 */
	public static final String APPID_TXT = "AppId.rrgames";
	/** AppKey文件名 */
	public static final String APPKEY_TXT = "AppKey.rrgames";
	
	/** 计费点1*/
	public static final String PAY_CODE_ONE = "30000654200901";
	/** 计费点2*/
	public static final String PAY_CODE_TWO = "30000654200902";
	/** 计费点3*/
	public static final String PAY_CODE_THREE = "30000654200903";
	/** 计费点4*/
	public static final String PAY_CODE_FOUR = "30000654200904";
	/** 计费点5*/
	public static final String PAY_CODE_FIVE = "30000654200905";
	/** 计费点6*/
	public static final String PAY_CODE_SIX = "30000654200906";
	/** 计费点7*/
	public static final String PAY_CODE_SEVEN = "30000654200907";
	/** 计费点8*/
	public static final String PAY_CODE_EIGHT = "30000654200908";
	/** 计费点9*/
	public static final String PAY_CODE_NINE = "30000654200909";
	/** 计费点10*/
	public static final String PAY_CODE_TEN = "30000654200910";
	
}
