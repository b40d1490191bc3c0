// Stand-in for the GCM client library: there is no GCM service here, so no registration id ever
// arrives (getRegistrationId stays ""); the calls are printed and the sender ids kept.
package com.google.android.gcm;

import android.content.Context;

import java.util.Arrays;

public final class GCMRegistrar {
	/** The sender ids of the latest register call. */
	public static String[] senderIds;

	/**
	 * This only prints, whereas the GCM library's checkDevice throws UnsupportedOperationException
	 * when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
		System.out.println("GCMRegistrar.checkDevice");
	}

	public static void checkManifest(Context context) {
		System.out.println("GCMRegistrar.checkManifest");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
		GCMRegistrar.senderIds = senderIds;
		System.out.println("GCMRegistrar.register " + Arrays.toString(senderIds));
	}

	public static void onDestroy(Context context) {
		System.out.println("GCMRegistrar.onDestroy");
	}
}
