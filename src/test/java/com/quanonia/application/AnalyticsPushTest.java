package com.quanonia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gcm.GCMRegistrar;
import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.omniata.android.sdk.Omniata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Analytics, the activation report and push, as the engine calls them through KarismaBridge */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPushTest
{
	/**
	 * The launched activity; the push test sets its registration id directly.
	 */
	MainActivity activity;

	@Before
	public void launch()
	{
		// Cleared before the launch, so the only report left afterwards is the one the launch
		// itself makes.
		RenRenGamesKitHttpService.reports.clear();
		activity = AppHost.launch().get();
	}

	@After
	public void restore()
	{
		// These are statics, so a later test would otherwise see this test's init values and
		// events.
		Omniata.appKey = Omniata.server = Omniata.userId = null;
		Omniata.liveServer = false;
		Omniata.events.clear();
		RenRenGamesKitHttpService.reports.clear();
	}

	@Test
	public void analyticsReachOmniataAndActivationIsReportedWithTheVersion()
	{
		// The launch alone made exactly one activation report.
		assertEquals(Collections.singletonList("Android    1.0"), RenRenGamesKitHttpService.reports);

		KarismaBridge.OmniataInit("app-key", "omniata.example", true);
		KarismaBridge.OmniataSetUserId("user-7");
		assertTrue(KarismaBridge.OmniataTrackEvent("om_load", "{\"level\":3}"));

		assertEquals("app-key omniata.example true user-7", Omniata.appKey + " " + Omniata.server + " " + Omniata.liveServer + " " + Omniata.userId);
		assertEquals(Collections.singletonList("om_load {\"level\":3}"), Omniata.events);
	}

	@Test
	public void eventParametersThatAreNotAJsonObjectTrackNothing()
	{
		// Both inputs are rejected: "[3]" is valid JSON but an array, and "level=3" is not JSON at
		// all.
		assertFalse(KarismaBridge.OmniataTrackEvent("om_load", "[3]"));
		assertFalse(KarismaBridge.OmniataTrackEvent("om_load", "level=3"));
		assertTrue(Omniata.events.isEmpty());
	}

	@Test
	public void pushAnswersFromTheRegistrationId()
	{
		// With no registration id yet, the device id is empty, the flag is 0 and no sender ids
		// were ever set.
		assertEquals("", KarismaBridge.GetPushNotificationDeviceId());
		assertEquals(0, KarismaBridge.IsPushNotificationsRegistred());
		assertNull(GCMRegistrar.senderIds);

		// The bridge reads the activity's field on each call, so the new id shows at once.
		activity.gcmRegistrationId = "reg-42";
		assertEquals("reg-42", KarismaBridge.GetPushNotificationDeviceId());
		assertEquals(1, KarismaBridge.IsPushNotificationsRegistred());
	}

	@Test
	public void sendingPushDoesNothingWhileGcmIsDisabled()
	{
		final List<URI> opened = new ArrayList<URI>();
		ProxySelector system = ProxySelector.getDefault();
		// Records every URI a URL connection asks a proxy for, so an empty list shows that no
		// connection was attempted.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri)
			{
				opened.add(uri);
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e)
			{
			}
		});
		try
		{
			KarismaBridge.SendPushNotificationTo("reg-42", "hello", "{}");
		}
		finally
		{
			// Restored in finally, so the system selector is back even if the call throws.
			ProxySelector.setDefault(system);
		}
		assertEquals("[]", opened.toString());
	}
}
