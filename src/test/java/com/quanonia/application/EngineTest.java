/*
 * Base for the tests that launch MainActivity and read back what the engine was told. The bridge's
 * statics that the tests change are captured when each test instance is built and restored after
 * the test, together with GPU detection and Wi-Fi. engine() reads the log kept by EngineLog, and
 * each read drains it. await and awaitEngine poll for results that other threads produce.
 */
package com.quanonia.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.util.BillingConstants;

import enginestub.EngineLog;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Launches MainActivity as the engine's owner; restores the bridge's statics afterwards */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest
{
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Captured when the test instance is built, before the launch, so restore puts back the values
	 * that were in place before the test.
	 */
	private final int width = KarismaBridge.mWidth, height = KarismaBridge.mHeight;
	private final boolean debug = BillingConstants.debugLogging;

	@Before
	public void launch()
	{
		launch(null);
	}

	/** Returns the engine's calls */
	String launch(Intent intent)
	{
		controller = AppHost.launch(intent);
		activity = controller.get();
		// Returns and drains the calls made while launching.
		return engine();
	}

	@After
	public void restore()
	{
		KarismaBridge.mWidth = width;
		KarismaBridge.mHeight = height;
		KarismaBridge.mScaleFactor = 1;
		// pairList is static, so entries would otherwise carry over into the next test.
		KarismaBridge.pairList.clear();
		BillingConstants.debugLogging = debug;
		// as before any GL surface, which this host never makes
		GameSurfaceView.vendor = GameSurfaceView.renderer = GameSurfaceView.version = GameSurfaceView.extensions = null;
		GameSurfaceView.gpuType = GpuType.UNKNOWN;
		setWifi(null, null);
	}

	/** Sets the device's Wi-Fi (null: as it was); the bridge reads its MAC anew */
	static void setWifi(String mac, String ssid)
	{
		if (mac != null)
		{
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setMacAddress(mac);
			shadowOf(info).setSSID(ssid);
			shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		}
		// The bridge caches the MAC, so the cache is cleared even when only the reset is wanted.
		ReflectionHelpers.setStaticField(KarismaBridge.class, "cachedMacAddress", null);
	}

	/** The engine's calls since the last take, once the main looper has run */
	static String engine()
	{
		// Idles first so that work posted to the main looper has logged its calls.
		shadowOf(Looper.getMainLooper()).idle();
		return EngineLog.take();
	}

	/** Waits up to seven seconds for the condition */
	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// 140 rounds of 50 ms make seven seconds; nothing is asserted here, so callers check the
		// condition afterwards.
		for (int i = 0; i < 140 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	/** Waits for calls containing text */
	static void awaitEngine(String text) throws InterruptedException
	{
		// Each engine() call drains the log, so the pieces are added up in an array the lambda can
		// change, or earlier calls would be lost.
		String[] calls = { "" };
		await(() -> (calls[0] += engine()).contains(text));
		assertTrue(calls[0], calls[0].contains(text));
	}
}
