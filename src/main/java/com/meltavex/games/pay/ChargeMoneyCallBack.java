/*
 * Passes a charge's callback parameter and result code into native code.
 */
package com.meltavex.games.pay;

public class ChargeMoneyCallBack {
	public static native void chargeMoneyDone(String callbackPar, int result);
}
