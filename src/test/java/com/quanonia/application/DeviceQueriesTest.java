package com.quanonia.application;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.view.View.MeasureSpec.*;
import static com.quanonia.application.KarismaBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.ActivityManager;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/**
 * Checks the device queries KarismaBridge answers for the engine against values planted in
 * Robolectric's shadows: resource qualifiers, telephony, secure settings, accounts, Wi-Fi, memory,
 * storage stats and network info. queriesAnswerWhatTheDeviceHolds relaunches the activity after
 * setting qualifiers, because the activity reads its configuration when it starts. The later tests
 * vary a single input and compare the bridge's answer.
 */
public class DeviceQueriesTest extends EngineTest
{
	@Test
	public void queriesAnswerWhatTheDeviceHolds() throws Exception
	{
		// xhdpi gives a QueryDPI of 320, and the keyboard flags make the keyboard opened, type and
		// slider answers all 1; the relaunch makes the activity see them.
		RuntimeEnvironment.setQualifiers("+xhdpi-keysexposed-qwerty-navexposed");
		launch(null);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
		shadowOf(AccountManager.get(activity)).addAccount(new Account("nick", "com.example"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player.one@example.com", "com.google"));
		setWifi("00:11:22:33:44:55", "Home");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MiB of available memory is reported as availableRAM 512.
		memory.availMem = 512L << 20;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		String ext = Environment.getExternalStorageDirectory().getPath();
		// 25600 available blocks of the shadow's 4096 bytes make 100 MiB, the DiskGetFreeSpace
		// answer.
		ShadowStatFs.registerStats(ext, 100000, 60000, 25600);

		// Entry i is the expected GetDeviceInfo(i); 0 is an unknown index, and 14 is a summary
		// checked only by containment below.
		String[] info = { "Unknown Property", "Android", Build.BOARD, Build.BRAND, Build.DEVICE, Build.DISPLAY, Build.HARDWARE, Build.ID,
				Build.MANUFACTURER, Build.MODEL, "Carrier", "a1d", "356938035643809", Build.VERSION.RELEASE, null, Build.SERIAL };
		for (int i = 0; i < info.length; i++)
			assertEquals("property " + i, info[i], i == 14 ? null : GetDeviceInfo(i));
		assertTrue(GetDeviceInfo(14).contains("eCarrier: Carrier\neUID: a1d\neIMEI: 356938035643809\n"));
		Locale locale = Locale.getDefault();
		// French only while the queries run, so GetDefaultDisplayLanguage answers "fr"; restored
		// before any assertion can fail.
		Locale.setDefault(Locale.FRENCH);
		String app = ext + "/android/data/" + AppHost.PACKAGE;
		Object[] answers = { GetAndroidId(), GetAccountName(), GetMACNumber(), GetSSID(),
				QueryDPI(), DiskGetFreeSpace(), GetKeyboardOpened(), GetKeyboardType(),
				GetSliderState(), GetVersionNumber(), GetBundleId(), GetLibName(),
				GetExternalStorageDirectory(), GetAppPath(), GetDefaultDisplayLanguage() };
		Locale.setDefault(locale);
		// Of the two accounts only the com.google one counts, cut at its "@"; the id joins the
		// manufacturer, the model and ANDROID_ID; the SSID keeps its quotes.
		assertArrayEquals(new Object[] { Build.MANUFACTURER + "-" + Build.MODEL + "-a1d", "player.one", "00:11:22:33:44:55", "\"Home\"", 320, 100,
				1, 1, 1, "1.0", AppHost.PACKAGE, "libshooterpunch.so", ext, app, "fr" }, answers);
		// Only the shape is checked: dotted digits for IPv4, or a colon for IPv6.
		assertTrue(GetIp().matches("[0-9.]+|.*:.*"));

		File file = new File(ext, "save.dat");
		file.createNewFile();
		// The deprecated Date counts years from 1900 and months from 0, and KrmDate must carry the
		// same numbers back.
		file.setLastModified(new Date(121, 4, 17, 9, 30, 15).getTime());
		KrmDate date = GetFileDate(file.getPath());
		assertArrayEquals(new int[] { 121, 4, 17, 9, 30, 15 }, new int[] { date.year, date.month, date.day, date.hour, date.minute, date.second });

		// Measures the image view at exactly 800 wide and at most 480 high; getWidth and getHeight
		// scale this by 0.5 to 400x240, while DeviceInfo keeps 800x480.
		for (int i = 0; i < activity.contentLayout.getChildCount(); i++)
			if (activity.contentLayout.getChildAt(i) instanceof MeasuredImageView)
				activity.contentLayout.getChildAt(i).measure(makeMeasureSpec(800, EXACTLY), makeMeasureSpec(480, AT_MOST));
		mScaleFactor = 0.5f;
		assertEquals(400, getWidth());
		assertEquals(240, getHeight());
		DeviceInfo device = getAndroidDeviceInformation();
		assertArrayEquals(new int[] { 512, 800, 480, Runtime.getRuntime().availableProcessors() },
				new int[] { device.availableRAM, device.displayWidth, device.displayHeight, device.processorCores });
		assertEquals("", getWorkingFolder());
		assertEquals("nativeGetWorkingFolder()\n", engine());
	}

	@Test
	public void performanceRule()
	{
		// whatever the host's CPU, a GPU other than SGX lowers the two upper classes
		GameSurfaceView.gpuType = GpuType.SGX;
		int sgx = QueryPerformance();
		GameSurfaceView.gpuType = GpuType.MALI;
		int other = QueryPerformance();
		// E.g. SGX class 3 becomes 2 on Mali, while classes 0 and 1 stay as they are.
		assertEquals(sgx >= 2 ? sgx - 1 : sgx, other);
	}

	private void network(int type, int subtype, boolean connected)
	{
		// Replaces the info for that network type, so each call overrides the previous state of
		// the same type.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, subtype, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void connectionTypeTable()
	{
		// Connected Wi-Fi answers 1; it is then disconnected so the mobile subtypes decide the
		// answer.
		network(TYPE_WIFI, 0, true);
		assertEquals(1, GetConnectionType());
		network(TYPE_WIFI, 0, false);
		// Index is the mobile subtype and value the bridge's code, e.g. subtype 1 gives 7 and
		// subtype 13 gives 12.
		int[] types = { 0, 7, 4, 11, 3, 5, 6, 2, 8, 10, 9, 15, 13, 16, 12, 14, 0 };
		for (int subtype = 0; subtype < types.length; subtype++)
		{
			network(TYPE_MOBILE, subtype, true);
			assertEquals("subtype " + subtype, types[subtype], GetConnectionType());
		}
		// A disconnected mobile network with Wi-Fi down answers 0.
		network(TYPE_MOBILE, 13, false);
		assertEquals(0, GetConnectionType());
	}
}
