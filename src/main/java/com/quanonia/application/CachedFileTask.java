/*
 * Downloads a URL's contents to a file under the app's external cache directory. Only when the
 * whole copy succeeds does it report the name to the engine through nativeSendCachedFiles. The
 * path appends name, which is the full URL, to the cache directory, so the URL's slashes become
 * nested directories. That is why the parent directories are created before writing.
 */
package com.quanonia.application;

import android.util.Log;

import com.util.BillingConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Runs on its own thread from MainActivity.sendCachedFile: downloads the file named by the URL
 * into the cache path sendCachedFile checks, then tells the engine it is there.
 */
final class CachedFileTask implements Runnable {

	private final String name;

	CachedFileTask(final MainActivity owner, final String name) {
		this.name = name;
	}

	@Override
	public final void run() {
		final File file = new File(KarismaBridge.GetExternalStorageDirectory() + "/" + "Android/data/" + BillingConstants.packageName + "/cache/" + this.name);
		try {
			file.getParentFile().mkdirs();
			final InputStream in = new URL(this.name).openStream();
			try {
				final OutputStream out = new FileOutputStream(file);
				try {
					final byte[] chunk = new byte[8192];
					int n;
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					while ((n = in.read(chunk)) != -1) {
						out.write(chunk, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A partial file would pass the cache check of the next request, so it is removed.
			file.delete();
			Log.e("karisma_java-CachedFileTask", "Could not fetch " + this.name + ": " + e);
			return;
		}
		KarismaBridge.nativeSendCachedFiles(this.name);
	}
}
