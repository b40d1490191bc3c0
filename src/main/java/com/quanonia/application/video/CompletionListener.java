/*
 * Closes the video through the starter's controller when playback reaches the end.
 */
package com.quanonia.application.video;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener
{
	final VideoStarter starter;

	CompletionListener(VideoStarter starter)
	{
		this.starter = starter;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer)
	{
		starter.controller.closeVideo();
	}
}
