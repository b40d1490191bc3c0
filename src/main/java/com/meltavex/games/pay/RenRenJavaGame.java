/*
 * Static entry points for a Java game: the same Purchase setup and charge flow as the Cocos entry
 * class, plus usage reports that PayReport posts on new threads, so the caller does not wait for
 * them. startApp also hands the game's JavaGameCallback to JavaInit. changeToForeground and
 * changeToBackground bracket an active period, and its length goes out with the pause report.
 * chargeMoney sends a click report that carries the product id. Each report reads the activity
 * saved by startApp.
 */
package com.meltavex.games.pay;

import android.app.Activity;
import android.util.Log;

import com.meltavex.games.pay.bussiness.CheckOrderListener;
import com.meltavex.games.pay.bussiness.NotifyHandler;
import com.meltavex.games.pay.bussiness.ProcessChargeMoney;
import com.meltavex.games.pay.utils.AdPlatformsConstants;
import com.meltavex.games.pay.utils.JavaInit;
import com.meltavex.games.pay.utils.PhoneUtils;
import com.renrengame.pay.log.AppInfo;
import com.renrengame.pay.log.PayReport;

import mm.purchasesdk.Purchase;

public class RenRenJavaGame {
	public static Activity activity = null;
	public static CheckOrderListener mListener = null;
	public static NotifyHandler iapHandler = null;
	public static Purchase purchase;
	/**
	 * Epoch milliseconds of the last changeToForeground call; it stays 0 until that method first
	 * runs.
	 */
	private static long mActiveStartTime = 0;

	public static void startApp(Activity temp, JavaGameCallback mJavaGameCallback){
		activity = temp;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored in a static field of JavaInit, replacing any callback from an earlier
				// startApp.
				JavaInit.callBackObject = mJavaGameCallback;
				iapHandler = new NotifyHandler(activity);
				mListener = new CheckOrderListener(activity,iapHandler);
				purchase = Purchase.getInstance();
				AdPlatformsConstants.APP_ID = PhoneUtils.getAppId(activity);
				AdPlatformsConstants.APP_KEY = PhoneUtils.getAppKey(activity);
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
		// The start report runs on its own thread, so it may finish before or after the UI-thread
		// setup above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayReport.postDataStart(AppInfo.getInstance(activity.getApplicationContext()),
						"http://stats.example/tlog/gamestart",
						activity.getApplicationContext());
			}
		}).start();
	}

	public static void changeToForeground(){
		mActiveStartTime = System.currentTimeMillis();
		Log.v("_________", mActiveStartTime+"");
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayReport.postData(
						AppInfo.getInstance(activity.getApplicationContext()),
						"http://stats.example/tlog/onresume",
						activity.getApplicationContext());
			}
		}).start();
	}
	
	public static void changeToBackground(){
		// Measured now and captured as final, so the thread reports the span up to this call. For
		// example, foreground at 10,000 ms and background at 25,000 ms give 15,000.
		final long activeTime = (System.currentTimeMillis() - mActiveStartTime);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppInfo instance = AppInfo.getInstance(activity.getApplicationContext());
				instance.activeTime = activeTime;
				PayReport.postData(instance,
						"http://stats.example/tlog/onpause",
						activity.getApplicationContext());
			}
		}).start();
	}
	
	/**
	 * prop_id is used as the amount field, as the chargeProcess argument and, as text, as the
	 * reported product id.
	 */
	public static String chargeMoney(Activity activity, final int prop_id){
		ProcessChargeMoney mProcess = new ProcessChargeMoney();
		mProcess.money = prop_id;
		mProcess.activity = RenRenJavaGame.activity;
		mProcess.gameType = AdPlatformsConstants.JAVA_GAME;
		// chargeProcess hands the listener the order id as its callback parameter.
		mListener = new CheckOrderListener(RenRenJavaGame.activity, iapHandler, mProcess.gameType, mProcess.callbackPar);
		mProcess.callbackPar = mProcess.chargeProcess(RenRenJavaGame.activity, prop_id, mListener, purchase);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AppInfo instance = AppInfo.getInstance(RenRenJavaGame.activity.getApplicationContext());
				// Static field on AppInfo, set just before the click report is posted; for
				// example, prop_id 7 gives "7".
				AppInfo.product_id = prop_id+"";
				PayReport.postDataClick(instance,
						"http://stats.example/tlog/clickpay",
						RenRenJavaGame.activity.getApplicationContext());
			}
		}).start();
		// Returns chargeProcess's result without waiting for the click report thread.
		return mProcess.callbackPar;
	}
	
	public static void exitApp(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayReport.postData(
						AppInfo.getInstance(activity.getApplicationContext()),
						"http://stats.example/tlog/gameexit",
						activity.getApplicationContext());
			}
		}).start();
	}
	
}
