package com.quanonia.application;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that reports the screen size into the Karisma engine object
 */
final class MeasuredImageView extends ImageView {
    /**
     * We need to store an instance of the mainactivity
     */
    final MainActivity owner;

    public MeasuredImageView(MainActivity f, Context context) {
        super(context);
        owner = f;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure pass reports the spec sizes, without mode bits, to KarismaBridge before
        // the view sets its own dimensions.
        KarismaBridge.SetWidthHeightScreen(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
