// Stand-in for Unity's player: there is no Unity scene here, so each message sent to one is
// printed and kept in sentMessages for a test to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	/** Every message handed over, oldest first, as "gameObject.method(message)". */
	public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		sentMessages.add(line);
		System.out.println("UnitySendMessage " + line);
	}
}
