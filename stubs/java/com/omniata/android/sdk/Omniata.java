// Stand-in for the Omniata analytics SDK: sends nothing; keeps the settings and events it is
// handed (and prints each) for a test to read.
package com.omniata.android.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Omniata {
	public static String appKey;
	public static String server;
	public static boolean liveServer;
	public static String userId;
	/** Every tracked event, oldest first, as "name {attributes}". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void initialize(Context context, String appKey, String server, boolean liveServer) {
		Omniata.appKey = appKey;
		Omniata.server = server;
		Omniata.liveServer = liveServer;
		System.out.println("Omniata.initialize " + appKey + " " + server + " " + liveServer);
	}

	public static void setUserId(String userId) {
		Omniata.userId = userId;
		System.out.println("Omniata.setUserId " + userId);
	}

	public static void track(String eventName, JSONObject attributes) {
		String line = eventName + " " + attributes;
		events.add(line);
		System.out.println("Omniata.track " + line);
	}
}
