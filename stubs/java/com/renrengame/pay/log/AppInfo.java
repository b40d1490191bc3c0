// Stand-in for the pay report's app information: the one shared record whose fields the
// reports (PayReport) carry.
package com.renrengame.pay.log;

import android.content.Context;

public class AppInfo {
	/** The product of the latest pay click. */
	public static String product_id;
	private static AppInfo instance;
	/** Milliseconds the game was last in the foreground. */
	public long activeTime;

	public static synchronized AppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}
}
