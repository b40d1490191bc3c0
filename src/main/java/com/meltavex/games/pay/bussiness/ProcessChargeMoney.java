/*
 * Starts a purchase for a product number and hands the SDK's order result back synchronously.
 * chargeProcess maps prop_id to one of the pay codes and asks the Purchase object to order it on
 * the UI thread with the given listener. It then polls the static result every 100 ms until the UI
 * task has set it. The same string also becomes the listener's callBackPar, which later billing
 * callbacks send back to the game.
 */
package com.meltavex.games.pay.bussiness;

import android.app.Activity;
import android.os.SystemClock;

import com.meltavex.games.pay.utils.AdPlatformsConstants;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class ProcessChargeMoney {
	public int gameType;
	public Activity activity;
	public int money;
	/**
	 * 回调的参数
	 */
	public String callbackPar;
	public Purchase purchase;
	/**
	 * 下单结果，null 表示尚未返回
	 */
	static String result = null;
	private CheckOrderListener mListener;
	
	public String chargeProcess(final Activity activity,final int prop_id, final CheckOrderListener mListener, Purchase purchase) {
		this.activity = activity;
		this.mListener = mListener;
		this.purchase = purchase;
		result = null;
		// 在UI线程下单，当前线程等待结果
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// prop_id 1 to 5 and 11 to 15 select the ten pay codes. Any other id yields an
				// empty result, which still ends the wait and becomes callBackPar without placing
				// an order.
				switch (prop_id) {
				case 1:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_ONE, mListener);
					break;
				case 2:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_TWO, mListener);
					break;
				case 3:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_THREE, mListener);
					break;
				case 4:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_FOUR, mListener);
					break;
				case 5:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_FIVE, mListener);
					break;
				case 11:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_SIX, mListener);
					break;
				case 12:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_SEVEN, mListener);
					break;
				case 13:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_EIGHT, mListener);
					break;
				case 14:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_NINE, mListener);
					break;
				case 15:
					result = toOrder(activity, AdPlatformsConstants.PAY_CODE_TEN, mListener);
					break;
				default:
					result = "";
					break;
				}
				// The order id is the callback parameter that each result carries
				mListener.callBackPar = result;
			}
		});
		// Called on the UI thread, runOnUiThread runs the task at once, so this loop exits
		// immediately. Called from another thread, it waits in 100 ms steps for the posted task.
		while (result == null) {
			SystemClock.sleep(100);
		}
		return result;
	}

	public String toOrder(Activity activity , String order , OnPurchaseListener monPurchaseListener) {

		// Uses the Purchase stored by chargeProcess, so toOrder needs chargeProcess to have run
		// first.
		return purchase.order(activity, order, monPurchaseListener);
	
	}
}
