/*
 * Runs on the UI thread after DismissThread's delay: it detaches the loading indicator, clears the
 * fragment's reference so the next start builds a new one, and calls dismissDialog.
 */
package com.quanonia.application;

final class RemoveViewRunnable implements Runnable {

	private final DismissThread thread;

	RemoveViewRunnable(final DismissThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		this.thread.owner.activity.contentLayout.removeView(this.thread.owner.loadingIndicator);
		this.thread.owner.loadingIndicator = null;
		EngineStartDialogFragment.dismissDialog();
	}
}
