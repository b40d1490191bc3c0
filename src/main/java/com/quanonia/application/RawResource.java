/*
 * Result record with no logic; len and offset locate the asset inside the file behind jfd.
 */
package com.quanonia.application;

import java.io.FileDescriptor;

/**
 * An asset opened by KarismaBridge.OpenResource: the file descriptor with the asset's offset and
 * length in it. status 0 success, 1 not found, 2 error.
 */
public final class RawResource {
	public int status;
	public long len;
	public long offset;
	public FileDescriptor jfd;
}
