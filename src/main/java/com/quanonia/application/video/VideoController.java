package com.quanonia.application.video;

import com.quanonia.application.KarismaBridge;
import com.quanonia.application.MainActivity;

public final class VideoController
{
	// Campos de instancia
	public VideoSurface videoView;
	public String videoPath;
	public int paddingLeft, paddingTop, extraWidth, extraHeight;
	public MainActivity activity;

	// Constructor
	public VideoController(MainActivity activity)
	{
		this.paddingLeft = 0;
		this.paddingTop = 0;
		this.extraWidth = 0;
		this.extraHeight = 0;
		this.activity = activity;
	}

	// Metodos de instancia
	public final boolean closeVideo()
	{
		boolean hay = false;

		if (activity.keyboardLayout.indexOfChild(videoView) >= 0)
		{
			activity.keyboardLayout.removeView(videoView);
			hay = true;

			int lCont = activity.contentLayout.indexOfChild(activity.keyboardLayout);

			if (lCont >= 0)
			{
				activity.contentLayout.removeView(activity.keyboardLayout);
				KarismaBridge.videoClosed();
			}

			videoView = null;
		}
		return hay;
	}
}
