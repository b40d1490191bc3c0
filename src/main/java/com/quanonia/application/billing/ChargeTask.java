/*
 * Runnable that starts a charge through the pay SDK for the stored amount; MobileMMPayment posts
 * it to the UI thread.
 */
package com.quanonia.application.billing;

import com.meltavex.games.pay.RenRenJavaGame;
import com.quanonia.application.KarismaBridge;

final class ChargeTask implements Runnable
{
	final MobileMMPayment payment;
	final int amount;

	ChargeTask(MobileMMPayment payment, int manyCoins)
	{
		this.payment = payment;
		this.amount = manyCoins;
	}

	@Override
	public final void run()
	{
		RenRenJavaGame.chargeMoney(KarismaBridge.mOwnerActivity, this.amount);
	}
}
