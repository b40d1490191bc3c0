/*
 * Runs on the UI thread for a render thread that is blocked on the latch. It stores the new scale,
 * resizes the render surface and then counts the latch down.
 */
package com.quanonia.application;

import java.util.concurrent.CountDownLatch;

/**
 * Applies a queued render scale on the UI thread, then releases the render thread waiting in
 * MainActivity.runOnUiThreadAndWait.
 */
final class LatchedFloatTask implements Runnable {

	private final MainActivity owner;
	private final float amount;
	private final CountDownLatch latch;

	LatchedFloatTask(final MainActivity owner, final float amount, final CountDownLatch latch) {
		this.owner = owner;
		this.amount = amount;
		this.latch = latch;
	}

	@Override
	public final void run() {
		// Stored first so that getWidth and getHeight below already return sizes for the new
		// scale.
		KarismaBridge.mScaleFactor = this.amount;
		// The surface gets the scaled size (mWidth x mHeight times the scale) and is stretched
		// over the view. Without GL support there is no render view.
		if (this.owner.renderView != null) {
			this.owner.renderView.getHolder().setFixedSize(KarismaBridge.getWidth(), KarismaBridge.getHeight());
		}
		// Counted down on both paths, including when renderView is null, so the waiting thread is
		// released either way.
		this.latch.countDown();
	}
}
