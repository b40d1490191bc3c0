// Stand-in for one entry of the APK expansion (obb) zip reader (see a.java): where the entry's
// data lies in the zip file.
package com.a.a.b.a;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class b {
	private final File file;
	private final boolean stored;
	private final long offset;
	private final long length;

	b(File file, boolean stored, long offset, long length) {
		this.file = file;
		this.stored = stored;
		this.offset = offset;
		this.length = length;
	}

	/** The entry's data in the zip file; null for a compressed entry, which cannot be read in place. */
	public AssetFileDescriptor a() throws FileNotFoundException {
		if (!stored) {
			return null;
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), offset, length);
	}
}
