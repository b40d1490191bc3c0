/*
 * Moves the refusal onto the UI thread with runOnUiThread before showing the dialog, because
 * dontAllow is called on whatever thread LicenseVerifier happens to be running on.
 */
package com.util.license;

import com.quanonia.application.MainActivity;

/**
 * Shows MainActivity's error dialog, whose only button quits the game, when the licence is
 * refused.
 */
public class LicenseResultHandler implements LicenseListener
{
	final MainActivity activity;

	public LicenseResultHandler(MainActivity aActivity)
	{
		activity = aActivity;
	}

	@Override
	public void dontAllow()
	{
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				// Type 0 has no text of its own, so the generic error is shown.
				activity.showErrorDialog(0);
			}
		});
	}
}
