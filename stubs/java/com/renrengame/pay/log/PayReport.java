// Stand-in for the pay report poster: never opens the URLs it is given; each report is printed
// and kept in reports for a test to read.
package com.renrengame.pay.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayReport {
	/** Every report, oldest first, as "kind url product_id=... activeTime=...". */
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public static void postDataStart(AppInfo info, String url, Context context) {
		keep("start", info, url);
	}

	public static void postData(AppInfo info, String url, Context context) {
		keep("data", info, url);
	}

	public static void postDataClick(AppInfo info, String url, Context context) {
		keep("click", info, url);
	}

	public static void postDataPay(AppInfo info, String url, Context context) {
		keep("pay", info, url);
	}

	private static void keep(String kind, AppInfo info, String url) {
		String line = kind + " " + url + " product_id=" + AppInfo.product_id + " activeTime=" + info.activeTime;
		reports.add(line);
		System.out.println("PayReport " + line);
	}
}
