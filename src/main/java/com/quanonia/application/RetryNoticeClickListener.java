/*
 * Exit button handler for dialog type 9, the queued form of the retry alert; a click calls
 * quitGame on the owner's activity.
 */
package com.quanonia.application;

import android.content.DialogInterface;

final class RetryNoticeClickListener implements DialogInterface.OnClickListener {

	private final EngineStartDialogFragment owner;

	RetryNoticeClickListener(final EngineStartDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		owner.activity.quitGame();
	}
}
