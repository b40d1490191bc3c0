/*
 * Exit button handler for the alert from showRetryDialog; a click asks the owning fragment's
 * activity to quit the game.
 */
package com.quanonia.application;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

	private final EngineStartDialogFragment owner;

	RetryClickListener(final EngineStartDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		owner.activity.quitGame();
	}
}
