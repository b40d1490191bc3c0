/*
 * Launches MainActivity under Robolectric and checks its start-up effects. The bridge's owner
 * activity and BillingConstants' package name are set, and the engine is asked for GL 2.0 support.
 * The screen then shows both the GL 2.0 error text and the generic error text.
 */
package com.quanonia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meltavex.mobilemm.digitallegends.respawnables.R;
import com.util.BillingConstants;

import enginestub.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest
{
	@Test
	public void startsWithTheEngineLoadedAndShowsTheLicenceAndGlDialogs()
	{
		MainActivity activity = AppHost.launch().get();
		// Draining the log here gives every native call made during start-up.
		String calls = EngineLog.take();
		String screen = AppHost.screen(activity);

		assertSame(activity, KarismaBridge.mOwnerActivity);
		// on a device, onCreate's getDeviceId and unflagged registerReceiver throw for targets above 28
		assertTrue(activity.getApplicationInfo().targetSdkVersion <= 28);
		assertEquals(AppHost.PACKAGE, BillingConstants.packageName);
		assertTrue(calls, calls.contains("nativeCheckGL20Support()\n"));
		assertTrue(screen, screen.contains(activity.getString(R.string.error_egl_gl20required)));
		assertTrue(screen, screen.contains(activity.getString(R.string.generic_error)));
	}
}
