/*
 * Handles the OK button of the generic error alert that onCreateDialog builds for any unlisted
 * dialog type, by calling the static dismissDialog.
 */
package com.quanonia.application;

import android.content.DialogInterface;

final class DefaultClickListener implements DialogInterface.OnClickListener {

	private final EngineStartDialogFragment owner;

	DefaultClickListener(final EngineStartDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {

		EngineStartDialogFragment.dismissDialog();
	}
}
