/*
 * Runnable that builds the video surface from a raw resource, attaches it and starts playback;
 * since it adds views, it must run on the UI thread.
 */
package com.quanonia.application.video;

import android.net.Uri;

import com.util.BillingConstants;

public final class VideoStarter implements Runnable
{
	final VideoController controller;

	public VideoStarter(VideoController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		// Does nothing while a video surface is already shown.
		if (controller.activity.keyboardLayout.indexOfChild(controller.videoView) < 0)
		{
			controller.videoView = new VideoSurface(controller, controller.activity.getApplicationContext());

			String partialPath = "";
			// Drops the extension: "intro.v2.mp4" splits into intro, v2 and mp4, and the loop
			// joins all but the last piece into "intro.v2" as the raw resource name. With no dot
			// the loop body never runs.
			String[] pathSplit = controller.videoPath.split("\\.");

			for (int i = 0; i <= pathSplit.length - 2; i++)
			{
				if (i != 0)
					partialPath = partialPath + ".";
				partialPath = partialPath + pathSplit[i];
			}

			int id = controller.activity.getResources().getIdentifier(partialPath, "raw", BillingConstants.packageName);

			controller.videoView.setVideoURI(Uri.parse("android.resource://" + BillingConstants.packageName + "/" + id));
			controller.videoView.setOnCompletionListener(new CompletionListener(this));
			controller.videoView.postInvalidateDelayed(100);
			controller.videoView.setZOrderOnTop(true);

			// paddingLeft and paddingTop offset the video inside keyboardLayout.
			controller.activity.keyboardLayout.setPadding(controller.paddingLeft, controller.paddingTop, 0, 0);
			controller.activity.contentLayout.addView(controller.activity.keyboardLayout);
			controller.activity.keyboardLayout.addView(controller.videoView);
			controller.videoView.start();
			controller.videoView.setZOrderOnTop(true);
		}
	}
}
