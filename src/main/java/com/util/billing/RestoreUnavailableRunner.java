/*
 * Shows dialog 8, then sets buying and pending back to false so the lock is free again. The
 * restoring flag is left unchanged.
 */
package com.util.billing;

/**
 * Ends a restore that cannot run (restore not available): shows dialog 8 and frees the controller's
 * buying and pending flags. Posted to the UI thread.
 */
public class RestoreUnavailableRunner implements Runnable
{
	final BillingController controller;

	public RestoreUnavailableRunner(BillingController aController)
	{
		controller = aController;
	}

	@Override
	public void run()
	{
		controller.context.showDialogById(8);
		controller.buying = false;
		controller.pending = false;
	}
}
