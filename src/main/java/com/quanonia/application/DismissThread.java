/*
 * Background thread that waits one second and then does the same teardown as DismissRunnable,
 * handing the view removal back to the UI thread through RemoveViewRunnable.
 */
package com.quanonia.application;

final class DismissThread extends Thread {
	final EngineStartDialogFragment owner;

	DismissThread(final EngineStartDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// If the thread is interrupted during this sleep, the catch below ends the run and
			// none of the dismissal steps happen.
			Thread.sleep(1000);
			if (this.owner.progressDialog != null) {
				this.owner.progressDialog.dismiss();
			}

			if (this.owner.legacyProgressDialog != null) {
				this.owner.legacyProgressDialog.dismiss();
			}
			
			if (this.owner.loadingIndicator != null && this.owner.activity.contentLayout.indexOfChild(this.owner.loadingIndicator) >= 0) {
				this.owner.activity.runOnUiThread(new RemoveViewRunnable(this));
			}
			
		} catch (final InterruptedException e) {

		}
	}
}
