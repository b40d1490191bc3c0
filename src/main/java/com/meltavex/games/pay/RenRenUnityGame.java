/*
 * Static entry points for a Unity game, with the same startApp setup as the Cocos entry class: on
 * the UI thread it builds the NotifyHandler, a default CheckOrderListener and the Purchase, then
 * registers the app id and key. chargeMoney differs because it first passes the Unity app id and
 * key to UnityInit on every call. It then runs a charge tagged UNITY_GAME. The foreground,
 * background and exit hooks are empty.
 */
package com.meltavex.games.pay;

import android.app.Activity;

import com.meltavex.games.pay.bussiness.CheckOrderListener;
import com.meltavex.games.pay.bussiness.NotifyHandler;
import com.meltavex.games.pay.bussiness.ProcessChargeMoney;
import com.meltavex.games.pay.utils.AdPlatformsConstants;
import com.meltavex.games.pay.utils.PhoneUtils;
import com.meltavex.games.pay.utils.UnityInit;

import mm.purchasesdk.Purchase;

public class RenRenUnityGame {
	public static Activity activity = null;
	public static CheckOrderListener mListener = null;
	public static NotifyHandler iapHandler = null;
	public static Purchase purchase;
	public static void startApp(Activity temp){
		activity = temp;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iapHandler = new NotifyHandler(activity);
				mListener = new CheckOrderListener(activity,iapHandler);
				purchase = Purchase.getInstance();
				AdPlatformsConstants.APP_ID = PhoneUtils.getAppId(activity);
				AdPlatformsConstants.APP_KEY = PhoneUtils.getAppKey(activity);
				// Each call has its own try block, so a setAppInfo failure still lets init run.
				try {
					purchase.setAppInfo(AdPlatformsConstants.APP_ID,AdPlatformsConstants.APP_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					purchase.init(activity, mListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void changeToForeground(){
		
	}
	
	public static void changeToBackground(){
		
	}
	
	public static String chargeMoney(int money, String UnityAppId, String UnityAppKey){
		// Runs on every charge, before the process is built, with the caller's id and key.
		UnityInit.initUnity(UnityAppId, UnityAppKey);
		ProcessChargeMoney mProcess = new ProcessChargeMoney();
		mProcess.money = money;
		mProcess.activity = activity;
		mProcess.gameType = AdPlatformsConstants.UNITY_GAME;
		// Replaces the startApp listener. chargeProcess hands it the order id as its callback parameter.
		mListener = new CheckOrderListener(activity,iapHandler,mProcess.gameType,mProcess.callbackPar);
		mProcess.callbackPar = mProcess.chargeProcess(activity, money, mListener,purchase);
		return mProcess.callbackPar;
	}
	
	public static void exitApp(){
		
	}
}
