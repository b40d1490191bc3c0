/*
 * Builds a titled text-entry AlertDialog whose EditText starts with the given value and is
 * filtered by LetterOrDigitFilter, then places it at screen position (x, y) and shows it. The
 * single button writes the answer into the shared TextQuery that MainActivity.getTextQuery finds
 * by handle. The engine can then read the answer either by watching status or after the latch is
 * released.
 */
package com.quanonia.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;

/**
 * The engine's text-entry dialog, posted by MainActivity.newTextQuery. Pressing the button
 * stores the typed text in the query, marks it answered (status 0) and counts the latch down.
 */
final class TextQueryDialogTask implements Runnable {

	private final MainActivity owner;
	private final Activity context;
	private final int handle;
	private final String title;
	private final String okText;
	private final CountDownLatch latch;
	private final String value;
	private final int x;
	private final int y;

	/**
	 * id names the query on the engine's side; the dialog does not use it.
	 */
	TextQueryDialogTask(final MainActivity owner, final Activity context, final int handle, final String title, final String okText,
			final CountDownLatch latch, final String value, final int y, final String id, final int x) {
		this.owner = owner;
		this.context = context;
		this.handle = handle;
		this.title = title;
		this.okText = okText;
		this.latch = latch;
		this.value = value;
		// The constructor takes y as its eighth argument and x as its tenth, with id between them,
		// so callers must keep that order.
		this.y = y;
		this.x = x;
	}

	@Override
	public final void run() {
		final EditText input = new EditText(this.context);
		input.setFilters(new InputFilter[] { new LetterOrDigitFilter(this.owner) });
		input.setText(this.value);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// Not cancelable: the engine polls the query until the button answers it.
		builder.setTitle(this.title).setView(input).setCancelable(false)
				.setPositiveButton(this.okText, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// The query is looked up when the button is pressed, not when the task is
						// built, so the answer goes to whatever query MainActivity holds for that
						// handle at that moment.
						final TextQuery query = MainActivity.getTextQuery(handle);
						query.value = input.getText().toString();
						// value is stored before status becomes 0 and before the latch is
						// released.
						query.status = 0;
						latch.countDown();
					}
				});
		final AlertDialog dialog = builder.create();

		// Place the window's top left corner at (x, y).
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = this.x;
		params.y = this.y;
		// The attributes are changed after create and before show, so the first layout of the
		// window already uses the gravity and offsets.
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
}
