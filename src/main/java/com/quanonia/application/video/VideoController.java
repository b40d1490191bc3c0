/*
 * Holds the state of the full-screen video: the surface, the resource path and the padding that
 * VideoStarter uses, plus closeVideo to remove it. The surface lives in the activity's
 * keyboardLayout, which sits in contentLayout only while a video is shown.
 */
package com.quanonia.application.video;

import com.quanonia.application.KarismaBridge;
import com.quanonia.application.MainActivity;

public final class VideoController
{
	public VideoSurface videoView;
	public String videoPath;
	public int paddingLeft, paddingTop, extraWidth, extraHeight;
	public MainActivity activity;

	public VideoController(MainActivity activity)
	{
		this.paddingLeft = 0;
		this.paddingTop = 0;
		this.extraWidth = 0;
		this.extraHeight = 0;
		this.activity = activity;
	}

	/**
	 * Returns false when no video is shown. videoClosed is reported only if keyboardLayout was
	 * still attached, and videoView is cleared so that VideoStarter creates a new one next time.
	 */
	public final boolean closeVideo()
	{
		boolean closed = false;

		if (activity.keyboardLayout.indexOfChild(videoView) >= 0)
		{
			activity.keyboardLayout.removeView(videoView);
			closed = true;

			int keyboardIndex = activity.contentLayout.indexOfChild(activity.keyboardLayout);

			if (keyboardIndex >= 0)
			{
				activity.contentLayout.removeView(activity.keyboardLayout);
				KarismaBridge.videoClosed();
			}

			videoView = null;
		}
		return closed;
	}
}
