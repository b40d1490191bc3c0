/*
 * Defers showDialogById(5) to whichever thread runs it, holding the activity until then.
 */
package com.quanonia.application;

/**
 * Posted by MainActivity.showLoading: shows the loading screen (dialog type 5).
 */
final class ShowLoadingTask implements Runnable {

	private final MainActivity owner;

	ShowLoadingTask(final MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.showDialogById(5);
	}
}
