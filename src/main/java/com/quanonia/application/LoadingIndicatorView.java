/*
 * Image view that fills a FrameLayout parent and stretches its picture to both edges with FIT_XY,
 * ignoring aspect ratio. The activity is its context.
 */
package com.quanonia.application;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Full-screen image laid over contentLayout while the engine starts; the owner sets its image.
 */
final class LoadingIndicatorView extends ImageView {

	LoadingIndicatorView(final EngineStartDialogFragment owner, final MainActivity activity) {
		super(activity);
		setScaleType(ImageView.ScaleType.FIT_XY);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
