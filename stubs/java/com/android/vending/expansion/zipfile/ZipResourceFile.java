// Stand-in for the APK expansion (obb) zip file library's ZipResourceFile: reads the zip's central
// directory so that each stored entry can be handed out in place (see getAssetFileDescriptor).
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipException;

public class ZipResourceFile {
	/** The zip's entries by name. */
	private final HashMap<String, ZipEntryRO> entries = new HashMap<String, ZipEntryRO>();

	public ZipResourceFile(String path) throws IOException {
		File file = new File(path);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			// The end record (22 bytes and a comment of up to 65535) tells where the directory is.
			int tail = (int) Math.min(in.length(), 22 + 65535);
			ByteBuffer end = read(in, in.length() - tail, tail);
			int at = tail - 22;
			while (at >= 0 && end.getInt(at) != 0x06054b50) {
				at--;
			}
			if (at < 0) {
				throw new ZipException("no zip end record in " + path);
			}
			int count = end.getShort(at + 10) & 0xffff;
			ByteBuffer dir = read(in, end.getInt(at + 16) & 0xffffffffL, end.getInt(at + 12));
			int pos = 0;
			for (int i = 0; i < count; i++) {
				if (dir.getInt(pos) != 0x02014b50) {
					throw new ZipException("bad central directory in " + path);
				}
				int nameLength = dir.getShort(pos + 28) & 0xffff;
				long header = dir.getInt(pos + 42) & 0xffffffffL;
				String name = new String(dir.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
				// The data follows the local header, whose name and extra field lengths may differ.
				ByteBuffer local = read(in, header, 30);
				if (local.getInt(0) != 0x04034b50) {
					throw new ZipException("bad local header for " + name + " in " + path);
				}
				long offset = header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
				entries.put(name, new ZipEntryRO(file, dir.getShort(pos + 10) == 0, offset, dir.getInt(pos + 20) & 0xffffffffL));
				pos += 46 + nameLength + (dir.getShort(pos + 30) & 0xffff) + (dir.getShort(pos + 32) & 0xffff);
			}
		} finally {
			in.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile in, long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		in.seek(offset);
		in.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The named entry's data in the zip file; null when there is no such entry or it is compressed. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws FileNotFoundException {
		ZipEntryRO entry = entries.get(assetPath);
		return entry == null ? null : entry.getAssetFileDescriptor();
	}

	/** One entry: where its data lies in the zip file. */
	public static final class ZipEntryRO {
		private final File file;
		private final boolean stored;
		private final long offset;
		private final long length;

		ZipEntryRO(File file, boolean stored, long offset, long length) {
			this.file = file;
			this.stored = stored;
			this.offset = offset;
			this.length = length;
		}

		/** Null for a compressed entry, which cannot be read in place. */
		public AssetFileDescriptor getAssetFileDescriptor() throws FileNotFoundException {
			if (!stored) {
				return null;
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), offset, length);
		}
	}
}
