/*
 * Takes the loading indicator off contentLayout and closes the engine-start dialog, reaching both
 * through the DismissRunnable's owner. Because it changes views, it must run on the UI thread.
 */
package com.quanonia.application;

final class IndicatorRemoveRunnable implements Runnable {

	private final DismissRunnable runnable;

	IndicatorRemoveRunnable(final DismissRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		this.runnable.owner.activity.contentLayout.removeView(this.runnable.owner.loadingIndicator);
		// Clearing the field makes the next show build a fresh indicator.
		this.runnable.owner.loadingIndicator = null;
		EngineStartDialogFragment.dismissDialog();
	}
}
