/*
 * Shows dialog 3, then clears buying and pending so that the next purchase or restore can begin.
 * restoring and purchaseCompleted are left as they are.
 */
package com.util.billing;

/**
 * Ends a restore that cannot run (no internet connection): shows dialog 3 and frees the controller's
 * buying and pending flags. Posted to the UI thread.
 */
public class RestoreNoInternetRunner implements Runnable
{
	final BillingController controller;

	public RestoreNoInternetRunner(BillingController aController)
	{
		controller = aController;
	}

	@Override
	public void run()
	{
		controller.context.showDialogById(3);
		controller.buying = false;
		controller.pending = false;
	}
}
