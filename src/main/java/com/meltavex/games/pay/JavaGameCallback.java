/*
 * Lets a Java game receive each charge's callback parameter and result code.
 */
package com.meltavex.games.pay;

public interface JavaGameCallback {
	public void chargeMoneyDone(String callbackPar, int result);
}
