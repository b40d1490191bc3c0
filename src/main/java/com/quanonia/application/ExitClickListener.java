/*
 * Handles the exit button of the storage-access error alert built for dialog type 6, by calling
 * the fragment class's static dismissDialog.
 */
package com.quanonia.application;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

	private final EngineStartDialogFragment owner;

	ExitClickListener(final EngineStartDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		EngineStartDialogFragment.dismissDialog();
	}
}
