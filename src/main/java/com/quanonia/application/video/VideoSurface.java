/*
 * VideoView that takes the full size offered by its parent instead of keeping the video's aspect
 * ratio.
 */
package com.quanonia.application.video;

import android.content.Context;
import android.widget.VideoView;

public final class VideoSurface extends VideoView
{
	final VideoController owner;

	public VideoSurface(VideoController owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	/**
	 * Both sizes come straight from the measure specs, whatever their mode.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}
}
