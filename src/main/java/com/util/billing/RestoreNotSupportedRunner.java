/*
 * Shows dialog 2, then drops the controller's buying and pending flags to false. restoring and
 * purchaseCompleted are not reset.
 */
package com.util.billing;

/**
 * Ends a restore that cannot run (billing not supported): shows dialog 2 and frees the controller's
 * buying and pending flags. Posted to the UI thread.
 */
public class RestoreNotSupportedRunner implements Runnable
{
	final BillingController controller;

	public RestoreNotSupportedRunner(BillingController aController)
	{
		controller = aController;
	}

	@Override
	public void run()
	{
		controller.context.showDialogById(2);
		controller.buying = false;
		controller.pending = false;
	}
}
