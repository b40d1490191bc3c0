/*
 * Runs the engine's PCM output through one AudioTrack on a thread of its own. The constructor
 * builds the track and puts it in the static audioTrack, and run keeps looping only while that
 * field still holds its own track. Starting a new AudioThread therefore retires the older one,
 * which releases its track as it leaves the loop. The soundEnabled gate is static and shared by
 * every instance, while paused belongs to a single thread.
 */
package com.quanonia.application;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams the engine's sound: pulls 16-bit stereo samples with KarismaBridge.updateSound and
 * writes them to audioTrack. The track is made in the constructor, so StartAudioThread can read
 * its rate as soon as start() returns. Samples are pulled only while the engine has sound enabled
 * and the activity has not paused audio; otherwise the track is paused and the thread sleeps.
 */
final class AudioThread extends Thread {

	/** The current thread's track. A newer AudioThread replaces it, which ends the older one. */
	static AudioTrack audioTrack;
	/** Rate set by the engine through SetSampleRate; 0 uses the device's native output rate. */
	static int sampleRate = 0;
	/**
	 * Static and volatile, so a change made on another thread is seen by whichever loop is running
	 * at its next pass.
	 */
	private static volatile boolean soundEnabled = true;
	/**
	 * Volatile because pauseAudio and resumeAudio are called on another thread than run, which
	 * reads the flag.
	 */
	private volatile boolean paused = false;
	private final AudioTrack track;
	private final short[] samples;

	AudioThread() {
		final int rate = sampleRate > 0 ? sampleRate : KarismaBridge.GetSampleRate();
		final int bufferBytes = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
		// One short per 16-bit sample. For example, a 4096-byte minimum buffer gives 2048 shorts,
		// which is 1024 stereo frames per pull.
		samples = new short[bufferBytes / 2];
		// Replacing the shared track makes the loop condition of any older thread false, so that
		// thread stops and releases its own track.
		audioTrack = track;
	}

	static void enableSound() {
		soundEnabled = true;
	}

	static void disableSound() {
		soundEnabled = false;
	}

	void pauseAudio() {
		paused = true;
	}

	void resumeAudio() {
		paused = false;
	}

	@Override
	public final void run() {
		boolean playing = false;
		try {
			while (audioTrack == track && !isInterrupted()) {
				if (soundEnabled && !paused) {
					// play is called only on the change from silent to sounding, and pause only on
					// the change back, with playing recording which state the track is in.
					if (!playing) {
						track.play();
						playing = true;
					}
					KarismaBridge.updateSound(samples, samples.length);
					// write blocks while the track's buffer is full, which paces the loop. A
					// track that takes nothing is waited on instead of polled.
					if (track.write(samples, 0, samples.length) <= 0) {
						Thread.sleep(20);
					}
				} else {
					if (playing) {
						track.pause();
						playing = false;
					}
					Thread.sleep(20);
				}
			}
		} catch (InterruptedException e) {
			// Interrupting the thread stops the sound.
		}
		// Reached both when the loop ends and after an interrupt, so the thread that owns the
		// track releases it once.
		track.release();
	}
}
