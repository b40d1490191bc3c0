/*
 * Pairs a BillingController with the Handler that its responses are posted through; the class
 * itself only stores them and the billingSupported flag.
 */
package com.util.billing;

import android.os.Handler;

/**
 * Receives the billing service's responses for a controller, through ResponseHandler.
 * billingSupported stays false until the service says billing is supported.
 */
public class BillingObserver
{
	final BillingController controller;
	final Handler handler;
	public boolean billingSupported = false;

	public BillingObserver(BillingController aController, Handler aHandler)
	{
		controller = aController;
		handler = aHandler;
	}
}
