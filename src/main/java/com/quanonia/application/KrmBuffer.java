/*
 * Reusable byte buffer. The constructor sets only the capacity; used, width, height and BBP stay 0
 * until whoever fills the buffer sets them.
 */
package com.quanonia.application;

/**
 * Byte buffer handed to the engine: raw image pixels (width, height, BBP bytes per pixel) or
 * Bluetooth input. bytes is the capacity, used the valid length.
 */
public final class KrmBuffer {
	public byte[] buffer;
	public int bytes;
	public int used;
	public int width;
	public int height;
	public int BBP;

	public KrmBuffer(int size) {
		buffer = new byte[size];
		bytes = size;
	}
}
