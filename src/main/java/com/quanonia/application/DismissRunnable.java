/*
 * Tears down the starting-engine UI at once when posted to the UI thread: it dismisses whichever
 * progress dialogs exist, then queues removal of the loading indicator.
 */
package com.quanonia.application;

final class DismissRunnable implements Runnable {
	final EngineStartDialogFragment owner;

	DismissRunnable(final EngineStartDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
		}

		if (this.owner.legacyProgressDialog != null) {
			this.owner.legacyProgressDialog.dismiss();
		}

		// indexOfChild gives -1 for a view that is not a child, so removal is queued only while
		// the indicator is still attached to contentLayout.
		if (this.owner.loadingIndicator != null && this.owner.activity.contentLayout.indexOfChild(this.owner.loadingIndicator) >= 0) {
			this.owner.activity.runOnUiThread(new IndicatorRemoveRunnable(this));
		}
	}
}
