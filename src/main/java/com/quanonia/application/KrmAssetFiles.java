/*
 * Fixed-size array of asset names whose slots stay null until filled.
 */
package com.quanonia.application;

/**
 * Names of the assets listed by KarismaBridge.getResourcesInsideApk.
 */
public final class KrmAssetFiles {
	public String[] fileNames;

	public KrmAssetFiles(int n) {
		fileNames = new String[n];
	}
}
