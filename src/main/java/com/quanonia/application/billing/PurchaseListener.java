/*
 * Keeps a BillingHandler as owner; BillingHandler creates one as its purchaseListener field.
 */
package com.quanonia.application.billing;

import com.util.iab.OnIabPurchaseFinishedListener;

final class PurchaseListener implements OnIabPurchaseFinishedListener
{
	final BillingHandler owner;
	
	PurchaseListener(BillingHandler aOwner)
	{
		owner = aOwner;
	}
	
}
