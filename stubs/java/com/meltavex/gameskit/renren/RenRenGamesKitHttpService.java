// Stand-in for the games-kit activation report service: sends nothing; each activation report
// is printed and kept in reports for a test to read.
package com.meltavex.gameskit.renren;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RenRenGamesKitHttpService {
	/** Every activation report, oldest first, its five values separated by spaces. */
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private static RenRenGamesKitHttpService sharedInstance;

	public static synchronized RenRenGamesKitHttpService getSharedInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new RenRenGamesKitHttpService();
		}
		return sharedInstance;
	}

	public void reportActivateEvent(String platformName, String productId, String platformId, String productPrefix, String versionName) {
		String line = platformName + " " + productId + " " + platformId + " " + productPrefix + " " + versionName;
		reports.add(line);
		System.out.println("reportActivateEvent " + line);
	}
}
