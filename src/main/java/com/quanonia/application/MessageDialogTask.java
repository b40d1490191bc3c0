/*
 * Shows a Yes/No AlertDialog for a caller that is waiting on a latch. Each button writes the
 * static MainActivity.dialogResult and then counts the latch down, so the result is in place
 * before the waiter wakes. The button labels come from string resources whose ids MainActivity
 * supplies.
 */
package com.quanonia.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

/**
 * Yes/No message dialog for MainActivity.showDialogAndWait: the answer goes to
 * MainActivity.dialogResult, then the waiting caller is released.
 */
final class MessageDialogTask implements Runnable {

	private final MainActivity owner;
	private final Activity context;
	private final String message;
	private final CountDownLatch latch;

	MessageDialogTask(final MainActivity owner, final Activity context, final String message, final CountDownLatch latch) {
		this.owner = owner;
		this.context = context;
		this.message = message;
		this.latch = latch;
	}

	@Override
	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// Not cancelable: the caller waits until one of the buttons is pressed.
		builder.setMessage(this.message).setCancelable(false)
				.setPositiveButton(this.owner.getResources().getString(MainActivity.getYesId()), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// Written before countDown, and the latch's release orders this write
						// before the waiter reads dialogResult.
						MainActivity.dialogResult = true;
						latch.countDown();
					}
				})
				.setNegativeButton(this.owner.getResources().getString(MainActivity.getNoId()), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						MainActivity.dialogResult = false;
						latch.countDown();
					}
				}).show();
	}
}
