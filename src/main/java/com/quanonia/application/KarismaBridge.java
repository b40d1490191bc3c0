/*
 * Connects a native game library to the Android activity through static methods and shared static
 * state. Wrapper methods forward input, focus, resize, sound, video, web-view and purchase events
 * to native methods. The other public methods answer requests for device, network, storage,
 * account and CPU data, and drive web views, video, mail, billing, analytics, social and Bluetooth
 * calls through the owning activity. init(MainActivity) must run first, because it stores
 * mOwnerActivity, which almost every method uses, and loads the library the native methods need.
 * render and SetRenderScale share sQueuedRenderScale and sRenderScaleFactor, and render holds
 * glMutex while it works. A unique id is written to an XOR-encoded, CRC-checked file on external
 * storage, and it is returned later only if the device attributes stored with it still match.
 */
package com.quanonia.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.quanonia.application.video.VideoController;
import com.quanonia.application.video.VideoStarter;
import com.util.BillingConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class KarismaBridge
{
	/**
	 * Compared with the value passed to variableMethod4. When this field is non-empty and differs
	 * from that value, it is queued in place of the value.
	 */
	private static String pendingParam = "";
	/** Scale of the actual screen */
	public static float mScaleFactor = 1.0f;
	/**
	 * Unscaled screen width and height, set by SetWidthHeightScreen. getWidth and getHeight
	 * multiply them by mScaleFactor, while getAndroidDeviceInformation reports them as stored.
	 */
	public static int mWidth;
	public static int mHeight;
	/**
	 * First-in, first-out queue of type/value pairs. variableMethod4 appends to it, and
	 * variableMethod6 removes the head and passes it to nativeFacebookApp. Access is not
	 * synchronized.
	 */
	public static List<Pair<Integer, String>> pairList = new ArrayList<Pair<Integer, String>>();

	/**
	 * Null until init(MainActivity) assigns it, and assigned only once. Any method that
	 * dereferences it throws NullPointerException before that.
	 */
	public static MainActivity mOwnerActivity = null;
	
	/**
	 * Lock held by render for the whole of a frame or rescale, so other code synchronizing on it
	 * cannot interleave with native rendering.
	 */
	public static Object glMutex = new Object();
	
	/**
	 * Set by SetRenderScale and cleared by render after it hands over the new scale. While it is
	 * set, render skips nativeRender for that call.
	 */
	public static boolean sQueuedRenderScale = false;

	public static float sRenderScaleFactor = 1;
	
	/**
	 * Each call does exactly one thing: it either applies a queued scale through the activity or
	 * renders one native frame, never both.
	 */
	public static final void render()
	{
		synchronized (glMutex)
		{
			if (sQueuedRenderScale)
			{
				mOwnerActivity.runOnUiThreadAndWait(sRenderScaleFactor);
				// Cleared only after the scale is handed over, so the next call goes back to
				// nativeRender.
				sQueuedRenderScale = false;
			}
			else 
				nativeRender();
		}
	}

	public static final void videoClosed()
	{
		nativeVideoClosed();
	}

	public static final void webviewClosed()
	{
		nativeSendWebViewClosed();
	}

	public static final void onBackPressed()
	{
		nativeOnBackPressed();
	}
	
	public static final void onBackReleased()
	{
		nativeOnBackReleased();
	}
	
	public static final void onAccelerationEvent(float x, float y, float z)
	{
		nativeAccelerationEvent(x, y, z);
	}

	public static final void sendFocusEvent(final int iHasFocus)
	{
		nativeSendFocusEvent(iHasFocus);
	}
	public static final void resize(final int width, final int height)
	{
		nativeResize(width, height);
	}

	public static final void setKeyboardVisible(final int visible)
	{
		nativeSetKeyboardVisible(visible);
	}

	public static final void createContext()
	{
		nativeCreateContext();
	}

	public static final void destroyContext()
	{
		nativeDestroyContext();
	}

	public static final void initKarisma()
	{
		nativeInitKarisma();
	}

	/**
	 * Sends a fixed three-element argument array. This is unrelated to the extras or prefs
	 * arguments that init(MainActivity) sends.
	 */
	public static final void init()
	{
		String[] args =
		{ "myname", "yourname", "hisname" };
		nativeInit(args);
	}

	/**
	 * Returns the dialog's boolean result. It differs from onRaiseError only in passing false as
	 * the second argument.
	 */
	public static final boolean onNativeAssertFailed(final String pMsg)
	{
		return mOwnerActivity.showDialogAndWait(pMsg, false);
	}
	
	public static final void onNativeDimissDialog()
	{
		mOwnerActivity.dismissStartDialog();
	}
	
	public static final void onNativeException(final String pMsg)
	{
		mOwnerActivity.showDialogAndWait(pMsg, false);
	}

	public static final void onRaiseError(final String pMsg)
	{
		mOwnerActivity.showDialogAndWait(pMsg, true);
	}

	public static final void onTouchEvent(final int iActionID, final float mX, final float mY, final int iPointer)
	{
		nativeOnTouchEvent(iActionID, mX, mY, iPointer);
	}

	public static final void sendKeyEvent(final int iActionID, final int iKeyCode)
	{
		nativeSendKeyEvent(iActionID, iKeyCode);
	}

	public static final void sendInAppProduct(String itemId, String itemType, String status, String purchaseToken, String security)
	{
		nativeSendInAppProduct(itemId, itemType, status, purchaseToken, security);
	}

	/**
	 * Runs only while mOwnerActivity is null, so a repeated call does nothing. Order of steps:
	 * record the package name, load the library, derive the action names, read resource strings
	 * and flags, then start native init with arguments from the intent extras or, if there are
	 * none, from a prefs file.
	 */
	public static final void init(MainActivity activity)
	{
		try
		{
			if (mOwnerActivity == null)
			{
				mOwnerActivity = activity;
				// Must precede the three action names below, which are built from it. GetBundleId
				// and GetAPKEntryCRC also read it.
				BillingConstants.packageName = activity.getApplicationContext().getPackageName();
				
				// Makes the native methods callable. If loading throws an Error, the catch below
				// skips every later step, but mOwnerActivity stays set, so later calls never retry
				// the load.
				System.loadLibrary(MainActivity.getAppName());
				
				BillingConstants.confirmNotificationAction = BillingConstants.packageName + ".CONFIRM_NOTIFICATION";
				BillingConstants.purchaseInformationAction = BillingConstants.packageName + ".GET_PURCHASE_INFORMATION";
				BillingConstants.restoreTransactionsAction = BillingConstants.packageName + ".RESTORE_TRANSACTIONS";

				// A missing resource id throws an exception that the catch below swallows, which
				// leaves the billing flags and the native init unset.
				BillingConstants.responseAction = mOwnerActivity.getResources().getString(MainActivity.getKeyId());
				BillingConstants.burslyPublisherId = mOwnerActivity.getResources().getString(MainActivity.getBurslyPublisherId());
				BillingConstants.burslyZoneId = mOwnerActivity.getResources().getString( MainActivity.getBurslyZoneId());
				BillingConstants.burslyViewId = mOwnerActivity.getResources().getString( MainActivity.getBurslyViewId());
				BillingConstants.inneractiveId = mOwnerActivity.getResources().getString( MainActivity.getInneractiveId());
				BillingConstants.adMobViewId = mOwnerActivity.getResources().getString( MainActivity.getAdMobViewId());

				BillingConstants.billingEnabled = mOwnerActivity.getResources().getBoolean(	MainActivity.getUseInAppPurchasesId());
				BillingConstants.autoRestore = mOwnerActivity.getResources().getBoolean(MainActivity.getCheckLicenseId());

				String[] fileList = mOwnerActivity.fileList();
				boolean hasParameters = false;
				// Each extra is flattened into the array as key, value, key, value. The
				// "aJSONPayload" extra is kept aside in pushPayload for
				// ExecutePushNotificationQueued and is not passed on.
				Bundle extras = mOwnerActivity.getIntent().getExtras();
				if (extras != null)
				{
					Set<String> keySet = extras.keySet();
					Iterator<String> it = keySet.iterator();
					// The array is sized for every key, so when the payload key is skipped the
					// last two slots stay null. For example, three extras including the payload
					// give six slots, of which four are filled. Bundle.getString also yields null
					// for non-string values.
					String[] params = new String[keySet.size() * 2];
					int index = 0;
					while (it.hasNext())
					{
						String key = it.next();
						if (key.compareTo("aJSONPayload") == 0)
						{
							if (extras.getString(key) != null)
							{
								mOwnerActivity.pushPayload = extras.getString(key);
							}
							continue;
						}
						params[index] = key;
						index++;
						params[index] = extras.getString(key);
						index++;
					}
					// Runs whenever extras exist, even if the payload is the only one.
					// hasParameters then stops the prefs-file path.
					nativeInit(params);
					hasParameters = true;
				}
				if (!hasParameters)
				{
					// Used only when the intent had no extras. It looks for the prefs file among
					// the app's private files.
					for(int i = 0; i < fileList.length; i++)
					{
						if (fileList[i].compareTo("commandlineeditor.prefs") == 0)
						{
							FileInputStream fis;
							String cmdLineStr = "";
							fis = mOwnerActivity.openFileInput("commandlineeditor.prefs");
							BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
							while (true)
							{
								String readLine = reader.readLine();
								if (readLine == null)
									break;
								// Lines are joined with no separator before splitting on single
								// spaces. For example, lines "a b" and "c" give "a bc", which
								// yields tokens "a" and "bc". Runs of spaces produce empty tokens.
								cmdLineStr += readLine;
							}
							String[] tokens = cmdLineStr.split("[ ]");
							reader.close();
							nativeInit(tokens);
						}
					}
				}
			}
		}
		catch (Error ule)
		{
			// the native library could not be loaded
		}
		catch (Exception ule)
		{
			// initialization failed, nothing else to do
		}
	}

	public static final void updateSound(short[] samples, final int length)
	{
		nativeUpdateSound(samples, length);
	}

	/** Returns the application version name from the AndroidManifest.xml file */
	public static final String GetVersionNumber()
	{
		String aux;
		try
		{
			aux = mOwnerActivity.getPackageManager().getPackageInfo(mOwnerActivity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			aux = "1.0";
		}
		return aux;
	}

	/**
	 * Returns the package name stored by init(MainActivity), or null before that call.
	 */
	public static final String GetBundleId()
	{
		return BillingConstants.packageName;
	}

	/** Quit application (called from native) */
	public static final void ExitApplication()
	{
		mOwnerActivity.quitGame();
	}

	/**
	 * The first non-null address is cached in cachedMacAddress and returned from then on. A failed
	 * attempt caches nothing, so a later call tries again. The method can make up to three
	 * attempts, and each may switch Wi-Fi on and poll for up to 10 × 500 ms, so it can block for
	 * about 15 seconds. Returns an empty string when no address was found.
	 */
	public static final String GetMACNumber()
	{
		if (cachedMacAddress == null)
		{
			// Attempt to read MAC address several times
			int iExec = 3;
			do
			{
				WifiInfo wifiInf = ((WifiManager) mOwnerActivity.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE)).getConnectionInfo();
				String ret;
				if (wifiInf.getMacAddress() != null)
				{
					ret = wifiInf.getMacAddress();
				}
				else
				{
					WifiManager wifiMan = (WifiManager) mOwnerActivity.getSystemService(Context.WIFI_SERVICE);
					ret = null;
					// If Wi-Fi is already on, the address is read once, with no polling and no
					// change to the Wi-Fi state.
					if (wifiMan.isWifiEnabled()) {
					    ret = wifiMan.getConnectionInfo().getMacAddress();
					}
					else {
						// Turn Wi-Fi on for a while so that the MAC address can be read
						wifiMan.setWifiEnabled(true);

					    // Polls every 500 ms, up to ten times, until the newly enabled Wi-Fi
					    // reports an address.
					    int tries = 0;
					    while (ret == null && tries < 10){
					        SystemClock.sleep(500);
					        ret = wifiMan.getConnectionInfo().getMacAddress();
					        tries++;
					    }
					    // Switches Wi-Fi back off whether or not an address was read, restoring
					    // the state found on entry.
					    wifiMan.setWifiEnabled(false);
					}
				}
				cachedMacAddress = ret;
				iExec--;
			}
			while (iExec > 0 && cachedMacAddress == null);
		}

		if (cachedMacAddress == null)
		{
			if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java-KarismaBridge", "Couldn't fetch MAC address");
			}
			return "";
		}
		return cachedMacAddress;
	}

	/**
	 * Returns the SSID exactly as WifiInfo reports it, with no trimming or unquoting.
	 */
	public static final String GetSSID()
	{
		WifiManager wifiMan = (WifiManager) mOwnerActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		return wifiInf.getSSID();
	}

	/**
	 * Returns 1 for a connected Wi-Fi network, which takes precedence over mobile. Returns 0 when
	 * neither is connected or the mobile subtype is not listed. Otherwise it returns a code from 2
	 * to 16 for the subtype; for example, LTE gives 16 and HSDPA gives 8.
	 */
	public static final int GetConnectionType()
	{
		ConnectivityManager connManager = (ConnectivityManager) mOwnerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.isConnected())
		{
			return 1;
		}
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo == null || !mobileInfo.isConnected())
		{
			return 0;
		}
		// Map the mobile network subtype to the engine's connection type
		switch (mobileInfo.getSubtype())
		{
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return 7;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return 4;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return 11;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return 3;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return 5;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return 6;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return 2;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return 8;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return 10;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return 9;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 15;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return 13;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 16;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return 12;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return 14;
		default:
			return 0;
		}
	}

	/** Start up the audio thread. */
	public static final int StartAudioThread()
	{
		// Replaces any previous audioThread reference on the activity without stopping the old
		// thread.
		mOwnerActivity.audioThread = new AudioThread();

		mOwnerActivity.audioThread.start();

		// Reads the static AudioThread.audioTrack straight after start(), so that field must
		// already hold a track at this point.
		return AudioThread.audioTrack.getSampleRate();
	}

	public static final int GetSampleRate()
	{
		// The device's native output rate for the music stream. It is independent of whatever
		// SetSampleRate stored.
		return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	}

	public static final void SetSampleRate(int mSampleRate)
	{
		// Only stores the rate in AudioThread.sampleRate. It has an effect only where AudioThread
		// reads that field.
		AudioThread.sampleRate = mSampleRate;
	}

	/** Get Keyboard Opened state (Keyboard Visible or not) */
	public static final int GetKeyboardOpened()
	{
		// Starts at 1, so an undefined navigationHidden value counts as open. GetSliderState
		// returns 0 in that case.
		int retVal = 1;
		Configuration hardwareConf = mOwnerActivity.getResources().getConfiguration();

		if (hardwareConf.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES)
		{
			retVal = 0;
		}
		return retVal;
	}

	/** Turn on the sound so it can be heard (called from native) */
	public static final void EnableSound()
	{
		AudioThread.enableSound();
	}

	/** Turn off the sound (called from native) */
	public static final void DisableSound()
	{
		AudioThread.disableSound();
	}

	public static final int DiskGetFreeSpace()
	{
		StatFs stat = new StatFs(GetExternalStorageDirectory());
		// Block size is widened to long before multiplying so the product cannot overflow int,
		// then divided down to MiB. For example, 4096-byte blocks × 262144 available blocks = 1
		// GiB, which gives 1024.
		return (int) ((long) stat.getBlockSize() * stat.getAvailableBlocks() / 1048576L);
	}

	public static final String GetAndroidId()
	{
		// Returns "manufacturer-model-ANDROID_ID", not the bare ANDROID_ID that GetDeviceInfo(11)
		// returns.
		return Build.MANUFACTURER 
				+ "-" + Build.MODEL 
				+ "-" + Settings.Secure.getString( mOwnerActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static final String GetAccountName()
	{
		final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(mOwnerActivity).getAccounts();
		for (Account account : accounts)
		{
			if (EMAIL_ADDRESS.matcher(account.name).matches())
			{
				String nameAccount[] = account.name.split("@");
				if (nameAccount.length > 0)
				{
					return nameAccount[0];
				}
			}
		}
		return "";
	}
	
	/** Retrieve Device Information (Device model, IMEI, etc) */
	public static final String GetDeviceInfo(final int deviceProperty)
	{
		// Codes 0 to 15 select one property. Any other code keeps "Unknown Property". Telephony
		// and settings values can come back null. verifyDeviceMatch and writeDeviceIds depend on
		// codes 11, 12 and 15.
		String deviceInfo = "Unknown Property";

		switch (deviceProperty)
		{
		case 0: // Unknown
			deviceInfo = "Unknown Property";
			break;
		case 1: // Android
			deviceInfo = "Android";
			break;
		case 2: // Board
			deviceInfo = Build.BOARD;
			break;
		case 3: // Brand
			deviceInfo = Build.BRAND;
			break;
		case 4: // Device
			deviceInfo = Build.DEVICE;
			break;
		case 5: // Display
			deviceInfo = Build.DISPLAY;
			break;
		case 6: // Hardware
			deviceInfo = Build.HARDWARE;
			break;
		case 7: // ID
			deviceInfo = Build.ID;
			break;
		case 8: // Manufacturer
			deviceInfo = Build.MANUFACTURER;
			break;
		case 9: // DeviceModel
			deviceInfo = Build.MODEL;
			break;
		case 10: // Carrier
			deviceInfo = ((TelephonyManager) mOwnerActivity.getApplicationContext().getSystemService(
					Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
			break;
		case 11: // UID
			deviceInfo = Settings.Secure.getString( 	mOwnerActivity.getApplicationContext().getContentResolver(),
																		Settings.Secure.ANDROID_ID);
			break;
		case 12: // IMEI
			deviceInfo = ((TelephonyManager) mOwnerActivity.getApplicationContext().getSystemService(
					Context.TELEPHONY_SERVICE)).getDeviceId();
			break;
		case 13: // SoftwareVersion
			deviceInfo = Build.VERSION.RELEASE;
			break;
		case 14: // Debug data
			// A multi-line dump of properties 1 to 13, one "eName: value" line each, in code
			// order.
			deviceInfo = "eDeviceType: Android\n"
					+ "eBoard: " + Build.BOARD + "\neBrand: " + Build.BRAND + "\neDevice: " + Build.DEVICE + "\neDisplay: "
					+ Build.DISPLAY + "\neHardware: " + Build.HARDWARE + "\neID: " + Build.ID + "\neManufacturer: "
					+ Build.MANUFACTURER + "\neDeviceModel: " + Build.MODEL + "\neCarrier: "
					+ ((TelephonyManager) mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))
							.getNetworkOperatorName() + "\neUID: "
					+ Settings.Secure.getString( mOwnerActivity.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID) + "\neIMEI: "
					+ ((TelephonyManager) mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId() + "\neSoftwareVersion: " + Build.VERSION.RELEASE;
			break;
		case 15: // Serial
			deviceInfo = Build.SERIAL;
			break;
		default:
			break;
		}
		return deviceInfo;
	}
	
	/** This function obtains the default displaying language for Applications */
	public static final String GetDefaultDisplayLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/** Check GL 20 support */
	public static final boolean checkGL20Support()
	{
		return KarismaBridge.nativeCheckGL20Support();
	}

	public static final int GetSliderState()
	{
		// Returns 1 only when navigation is explicitly not hidden and the configuration reports a
		// hardware keyboard. Hidden or undefined navigation gives 0, and the undefined case is
		// logged.
		int sliderState = 0;
		Configuration hardwareConf = mOwnerActivity.getResources().getConfiguration();
		if (hardwareConf.navigationHidden != Configuration.NAVIGATIONHIDDEN_YES)
		{
			if (hardwareConf.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO)
			{
				if (hardwareConf.keyboard != Configuration.KEYBOARD_NOKEYS)
				{
					sliderState = 1;
				}
			}
			else if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java-KarismaBridge", "[GetSliderState] Error!  NAVIGATIONHIDDEN_UNDEFINED");
			}
		}
		return sliderState;// = 1 -> open, 0  = closed
	}

	public static final int GetKeyboardType()
	{
		// Maps the configuration's keyboard type to 0 for none or any unlisted type, 1 for QWERTY
		// and 2 for 12-key. The branches differ only in their debug log.
		int retVal = 0;
		Configuration hardwareConf = mOwnerActivity.getResources().getConfiguration();

		if (hardwareConf.keyboard == Configuration.KEYBOARD_NOKEYS)
		{
			if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java-KarismaBridge", String.format("GetKeyboardType: 0" ));
			}
			retVal = 0;
		}
		else if (hardwareConf.keyboard == Configuration.KEYBOARD_QWERTY)
		{
			if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java-KarismaBridge", String.format("GetKeyboardType: 1" ));
			}
			retVal = 1;
		}
		else if (hardwareConf.keyboard == Configuration.KEYBOARD_12KEY)
		{
			if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java-KarismaBridge", String.format("GetKeyboardType: 2" ));
			}
			retVal = 2;
		}
		else if (BillingConstants.debugLogging)
		{
			Log.e("karisma_java-KarismaBridge", String.format("GetKeyboardType: 0" ));
		}

		return retVal;
	}

	public static final KrmDate GetFileDate(String filepath)
	{
		File file = new File(filepath);
		// A missing file has lastModified 0, so the fields describe the start of the epoch in the
		// local time zone.
		Date date = new Date(file.lastModified());

		KrmDate krmdate = new KrmDate();
		
		// The deprecated Date getters give the year as an offset from 1900 and the month as 0 to
		// 11. day is the day of the month.
		krmdate.year 	= date.getYear();
		krmdate.month 	= date.getMonth();
		krmdate.day 	= date.getDate();
		krmdate.hour 	= date.getHours();
		krmdate.minute 	= date.getMinutes();
		krmdate.second 	= date.getSeconds();
		
		return krmdate;
	}

	public static final String getWorkingFolder()
	{
		return KarismaBridge.nativeGetWorkingFolder();
	}

	public static final void TranslateScaleWebView(int x, int y, int width, int height)
	{
		mOwnerActivity.webManager.TranslateScaleWebView(x, y, width, height);
	}

	public static final String GetHTMLFromWebView()
	{
		// Returns whatever HTML the web manager last stored in mHTMLCode, without reloading it.
		return mOwnerActivity.webManager.mHTMLCode;
	}
	
	public static final void OpenURL(String str, boolean external)
	{
		// External links go to the system through an ACTION_VIEW intent, and any failure is
		// dropped silently. Otherwise the URL opens in the activity's own web view.
		if (external)
		{
			try
			{
				Uri link = Uri.parse(str);
				mOwnerActivity.startActivity(new Intent(Intent.ACTION_VIEW, link));
			}
			catch (NullPointerException ule)
			{
				// malformed URL, ignored
			}
			catch (Exception ule)
			{
				// no activity could open the URL, ignored
			}
		}
		else
		{
			mOwnerActivity.webManager.showWebView(str);
		}
	}
	public static final void closeWebView()
	{
		mOwnerActivity.webManager.ForceCloseWebView();
	}

	public static final void PlayAndroidVideoFullScreen(String str, int paddingLeft, int paddingTop, int extraWidth, int extraHeight)
	{
		VideoController videoController = mOwnerActivity.videoController;
		// The fields are filled before VideoStarter is posted to the UI thread, which reads them
		// from the controller. A second call made before that runnable runs overwrites them.
		videoController.paddingLeft = paddingLeft;
		videoController.paddingTop = paddingTop;
		videoController.extraWidth = extraWidth;
		videoController.extraHeight = extraHeight;
		videoController.videoPath = str;
		try
		{
			videoController.activity.runOnUiThread(new VideoStarter(videoController));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	public static final void StopAndroidVideo()
	{
		mOwnerActivity.videoController.closeVideo();
	}

	/** Open Custom Mail */
	public static final void openMail(String Address, String Subject, String CC)
	{
		//remove the bluetooth intent when only send to email
		final String[] exclude = {"com.android.bluetooth"};

		// Uses the text/html type. The third argument becomes the message body (EXTRA_TEXT), not a
		// copy address.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/html");
		shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {Address});
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, CC);

		mOwnerActivity.startActivity(
				generateCustomChooserIntent(shareIntent,exclude)
				);
	}
	
	/**
	 * Finds the activities that accept the prototype's action and type, drops forbidden packages
	 * and entries without activityInfo, sorts the rest by label, and builds one explicit copy of
	 * the prototype per target. If nothing is left, it falls back to a plain chooser over the
	 * prototype.
	 */
	static public final Intent generateCustomChooserIntent(Intent prototype, final String[] forbiddenChoices) 
	{
	    List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
	    Intent chooserIntent;

	    // The probe intent carries only the action and type, so resolution ignores the extras.
	    Intent dummy = new Intent(prototype.getAction());
	    dummy.setType(prototype.getType());
	    List<ResolveInfo> resInfo = mOwnerActivity.getPackageManager().queryIntentActivities(dummy, 0);

	    if (!resInfo.isEmpty()){
	        for (ResolveInfo resolveInfo : resInfo) {
	            if (resolveInfo.activityInfo == null || Arrays.asList(forbiddenChoices).contains(resolveInfo.activityInfo.packageName))
	                continue;

	            HashMap<String, String> info = new HashMap<String, String>();
	            info.put("packageName", resolveInfo.activityInfo.packageName);
	            info.put("className", resolveInfo.activityInfo.name);
	            info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(mOwnerActivity.getPackageManager())));
	            intentMetaInfo.add(info);
	        }

	        if (!intentMetaInfo.isEmpty()) {
	            // sort by display name
	            Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
	                @Override
	                public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
	                    // Plain String.compareTo, so the sort is case-sensitive: "Zip" sorts
	                    // before "apple".
	                    return map.get("simpleName").compareTo(map2.get("simpleName"));
	                }
	            });

	            // create the custom intent list
	            for (HashMap<String, String> metaInfo : intentMetaInfo) {
	                Intent targetedShareIntent = (Intent) prototype.clone();
	                targetedShareIntent.setPackage(metaInfo.get("packageName"));
	                targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
	                targetedShareIntents.add(targetedShareIntent);
	            }

	            // The last sorted target becomes the chooser's main intent, and the others are
	            // shown as initial intents. For example, A, B, C gives C as the main intent and A,
	            // B as extras.
	            chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "Mail");
	            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
	            return chooserIntent;
	        }
	    }

	    chooserIntent = Intent.createChooser(prototype, "Mail");
	    return chooserIntent;
	}

	/** Obtain Device Information */
	public static final DeviceInfo getAndroidDeviceInformation()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) mOwnerActivity.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.androidVersion = Build.VERSION.RELEASE; // Android version
		// Available memory in MiB, truncated. For example, 1.5 GiB free gives 1536.
		deviceInfo.availableRAM = (int) (mi.availMem / 1048576L); // Available RAM (in Mega bytes)
		deviceInfo.deviceModel = Build.MODEL; // Device model
		deviceInfo.displayHeight = mHeight; // Display Screen Height
		deviceInfo.displayWidth = mWidth; // Display Screen Width

		// Copies the static GPU strings from GameSurfaceView, so they are meaningful only after
		// that view has filled them.
		deviceInfo.GPU_extensions = GameSurfaceView.extensions; // GPU extensions
		deviceInfo.GPU_renderer = GameSurfaceView.renderer; // GPU renderer
		deviceInfo.GPU_vendor = GameSurfaceView.vendor; // GPU vendor
		deviceInfo.GPU_version = GameSurfaceView.version; // GPU version

		deviceInfo.processorCores = Runtime.getRuntime().availableProcessors(); // Processor cores
		deviceInfo.processorName = Build.CPU_ABI; // Processor name
		try
		{
			String[] args =
			{ "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder pb = new ProcessBuilder(args);
			Process process = pb.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			// The buffer is zero-initialized, so a zero byte or a newline marks the end of the
			// text. For example, "1512000\n" stops at index 7 and parses as 1512000. Only
			// IOException is caught here.
			if (in.read(re) != -1)
			{
				int ii = 0;
				while (re[ii] != 0 && re[ii] != 10)
				{
					ii++;
				}
				System.out.println(new String(re).substring(0, ii));
				deviceInfo.processorSpeed = Integer.parseInt(new String(re).substring(0, ii)); // Processor speed
			}
			else
			{
				deviceInfo.processorSpeed = 0;
			}
			in.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		return deviceInfo;
	}

	/** Get text from facebook with a Query */
	public static final String GetQueryText(final int queryId)
	{
		// Each of the three query accessors looks up the query again through
		// MainActivity.getTextQuery.
		return MainActivity.getTextQuery(queryId).value;
	}

	/** Get Query time stamp */
	public static final int GetQueryTimeStamp(final int queryId)
	{
		return (int) MainActivity.getTextQuery(queryId).timestamp;

	}

	/** Get Query status */
	public static final int IsQueryActive(final int queryId)
	{
		return MainActivity.getTextQuery(queryId).status;
	}

	public static final String GetAppPath()
	{
		// Produces "<storage>/android/data/<package>". Resolving the storage root can create that
		// directory and run the mount command.
		return GetExternalStorageDirectory() + "/android/data/" + 
				mOwnerActivity.getApplicationContext().getPackageName();
	}	

	/**
	 * Runs "mount" with stderr merged into stdout, waits for it to finish, reads the whole output,
	 * and keeps paths from read-write, vold-managed FAT, NTFS, exFAT or ext3/ext4 lines, skipping
	 * asec lines. On any failure the output stays empty and an empty set is returned.
	 */
	public static HashSet<String> getMounts()
	{
		HashSet<String> extMounts = new HashSet<String>();
		String mounts = "";

		Process process;
		try
		{
			process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			process.waitFor();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[1024];

			int read;
			while ((read = is.read(buffer)) != -1)
			{
				mounts = mounts + new String(buffer, 0, read);
			}

			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String[] mountsArray = mounts.split("\n");

		for (String str : mountsArray)
		{
			if (str.toLowerCase(Locale.US).contains("asec")) { 
				continue; 
			}
			// For example, a line like "/dev/block/vold/179:1 /mnt/ext vfat rw,..." matches. Its
			// "/dev/block/vold/179:1" token is dropped because it contains "vold", and "/mnt/ext"
			// is kept.
			if (str.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*") == true)
			{
				String[] parts = str.split(" ");
				for (String part : parts)
				{
					if (part.startsWith("/"))
					{
						if (!part.toLowerCase(Locale.US).contains("vold"))
						{

							extMounts.add(part);
						}
					}
				}
			}
		}
		return extMounts;
	}
	/**
	 * Returns the first non-loopback address in the order the interfaces and their addresses are
	 * listed, which may be IPv4 or IPv6. Returns null when there is none.
	 */
	private static final String getHostIp() 
	{
		try 
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) { List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) 
				{ 
					if (!addr.isLoopbackAddress()) { return addr.getHostAddress(); }
				} 
			} 
		}
		catch (SocketException e) 
		{ 
			// no address available
		} 
		catch (NullPointerException e) 
		{ 
			// no network interfaces
		} 
		
		return null;
	}

	public static final String GetIp()
	{
		int tries = 3; 
		String data = null;
		do 
		{ 
			data = KarismaBridge.getHostIp(); 
			tries--; 
		} 
		while ( (tries > 0) && (data == null) );
		
		if ( data == null )
		{
			// Statistics
			MainActivity.logEvent();
			
			data = "127.0.0.1";
		}
		
		return data;
		
	}
	/**
	 * Uses the primary external storage path when the app directory exists there or can be
	 * created. Otherwise it takes the first mount candidate that passes IsSdCard. HashSet order is
	 * unspecified, so with several candidates the choice is arbitrary. If none passes, it logs and
	 * still returns the primary path.
	 */
	public static final String GetExternalStorageDirectory()
	{
		String str_ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getPath();
		if (!IsSdCard(str_ExternalStorageDirectoryPath))
		{
			
			HashSet<String> extSdCardLocation = getMounts();
			Iterator<String> it_ExtSdCardLocation = extSdCardLocation.iterator();
			while (it_ExtSdCardLocation.hasNext())
			{
				String location = it_ExtSdCardLocation.next();
				if (IsSdCard(location))
				{
					return location;
				}
			}
			
			Log.e("karisma_java", "ERROR cannot find sdcard location");
		}
		return str_ExternalStorageDirectoryPath;
	}

	public static final String GetLibName()
	{
		// Builds the file name for the same library that init loads. For example, an app name
		// "game" gives "libgame.so".
		return "lib" + MainActivity.getAppName() + ".so";
	}

	/** Start a new text query */
	public static final int NewTextQuery(
			String query, 
			String requestType, 
			String outputType, 
			int key, 
			int timestamp, 
			String cacheFileName)
	{
		return mOwnerActivity.newTextQuery(query, requestType, outputType, key, timestamp,cacheFileName);
	}

	public static final boolean IsSdCard(String path)
	{
		String str_ExternalStorageDirectoryPath = path + "/android/data/" + mOwnerActivity.getApplicationContext().getPackageName();
		File file_ExternalStorageDirectory = new File(str_ExternalStorageDirectoryPath);
		// && binds tighter than ||, so this is true for an existing directory or when mkdirs
		// creates the path. Calling it therefore can create directories as a side effect.
		return (file_ExternalStorageDirectory.exists() && file_ExternalStorageDirectory.isDirectory() || file_ExternalStorageDirectory.mkdirs());
	}

	public static final String GetAPKEntryCRC(String entryName)
	{
		String sourceDir = null;
		// Finds the app's own APK path by scanning every installed application for the package
		// name stored by init. Returns an empty string if it is not found.
		for (ApplicationInfo info : mOwnerActivity.getPackageManager().getInstalledApplications(0))
		{
			if (info.packageName.equals(BillingConstants.packageName))
			{
				sourceDir = info.sourceDir;
				break;
			}
		}
		if (sourceDir == null)
		{
			return "";
		}
		try
		{
			ZipFile apk = new ZipFile(sourceDir);
			try
			{
				Enumeration<? extends ZipEntry> entries = apk.entries();
				while (entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					// Lower-case hex without leading zeros, for example 0x0ABC gives "abc". An
					// unknown CRC (-1 from getCrc) prints as sixteen f digits. A missing entry or
					// an IOException gives an empty string, and finally closes the archive even on
					// the early return.
					String crc = String.format("%x", entry.getCrc());
					if (entry.getName().equals(entryName))
					{
						return crc;
					}
				}
			}
			finally
			{
				apk.close();
			}
		}
		catch (IOException e)
		{
			if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java", "Cannot open APK file");
			}
		}
		return "";
	}

	public static final KrmAssetFiles getResourcesInsideApk()
	{
		KrmAssetFiles assetFile = null;
		try
		{
			String[] list = mOwnerActivity.getApplicationContext().getAssets().list("");
			int count = 0;

			// Two passes over the root asset list: the first sizes the array, the second fills it
			// from the end backwards, so names appear in reverse of the list order.
			for (int i = 0; i < list.length; i++)
				if (list[i].endsWith(".changed.mp3"))
				{
					count++;
				}
			assetFile = new KrmAssetFiles(count);
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].endsWith(".changed.mp3"))
				{
					// strip the ".changed.mp3" suffix
					assetFile.fileNames[count - 1] = list[i].substring(0, list[i].length() - 12);
					
					count--;
				}
			}
		}
		catch (IOException ule)
		{
			assetFile = new KrmAssetFiles(0);
		}
		return assetFile;
	}
	/**
	 * The status field means 0 for success, 1 for not found and 2 for an I/O error. On success,
	 * jfd, offset and len describe a slice of a larger file, so the reader must seek to offset and
	 * read len bytes. The expansion file is tried first, then the APK assets.
	 */
	public static final RawResource OpenResource(final String assestPath)
	{
		RawResource resource = null;
		try
		{
			AssetFileDescriptor afd = null;

			// Look for the file inside the APK expansion (obb) file first
			try
			{
				// Get App Name and Version
				String sAppName = mOwnerActivity.getPackageName(); 
				// Uses "Android/obb" with a capital A, unlike the "android/data" paths elsewhere.
				// The file name is "main.<versionCode>.<package>.obb", with versionCode left at 0
				// if the lookup fails.
				String sAppPath = KarismaBridge.GetExternalStorageDirectory() + "/Android/obb/" + sAppName;

				int versionCode = 0;
				try 
				{	
					versionCode = mOwnerActivity.getPackageManager().getPackageInfo(mOwnerActivity.getPackageName(), 0).versionCode;	
				} 
				catch (PackageManager.NameNotFoundException e) 
				{ e.printStackTrace(); }

				ZipResourceFile zip = new ZipResourceFile(sAppPath + "/main." + versionCode + "." + sAppName + ".obb");
				afd = zip.getAssetFileDescriptor(assestPath);
			}
			catch (IOException e)
			{
				// expansion file not readable, fall back to the APK assets
				afd = null;
			}
			
			// A null descriptor here, whether the entry is missing from the expansion file or the
			// file could not be opened, falls through to the APK assets.
			if (afd!=null)
			{
				resource = new RawResource();
				resource.status = 0; // success
				resource.len = afd.getLength();
	            resource.offset = afd.getStartOffset();
	            resource.jfd = afd.getFileDescriptor();
			}
			else
			{
				AssetManager assets = mOwnerActivity.getApplicationContext().getAssets();
				
				String[] list = assets.list("");

				// Clean request name
				String[] name = assestPath.split("/");

				int number = -1;

				if (name.length > 0)
					for (int i = 0; i < list.length; i++)
						if (list[i].startsWith(name[name.length - 1]))
						{
							number = i;
							break;
						}
				resource = new RawResource();
				resource.status = 0; // success
				if (number == -1)
				{
					resource.status = 1; // not found
				}
				else
				{
					afd = assets.openFd(list[number]);

					resource.len = afd.getLength();
		            resource.offset = afd.getStartOffset();
		            resource.jfd = afd.getFileDescriptor();
				}

			}				
		}
		catch (IOException ule)
		{
			resource = new RawResource();
			resource.status = 2; // error
		}
		
		return resource;
	}
	/**
	 * Implemented by the library loaded in init(MainActivity). The private ones are reached
	 * through the wrappers above, and the public ones are called directly from other classes.
	 */
	private static final native void nativeInit(String[] str);
	private static final native void nativeResize(int w, int h);
	private static final native void nativeOnBackPressed();
	private static final native void nativeOnBackReleased();
	private static final native void nativeDestroyContext();
	private static final native void nativeCreateContext();
	private static final native void nativeRender();
	private static final native void nativeAccelerationEvent(float x, float y, float z);
	private static final native void nativeSendFocusEvent(int iHasFocus);
	private static final native void nativeOnTouchEvent(int iActionID, float x, float y, int iPointer);
	private static final native void nativeSendKeyEvent(int iActionID, int iKeyCode);
	private static final native void nativeSetKeyboardVisible(int visible);
	private static final native boolean nativeCheckGL20Support();
	private static final native void nativeUpdateSound(short[] samples, int length);
	private static final native void nativeSendInAppProduct(String itemId, String itemType, String status,  String purchaseToken, String security);
	public static final native void nativeInappVerification(final int purchaseErrorCode, final String data);

	private static final native String nativeGetWorkingFolder();
	public static final native void nativeActionWhenLoaded();
	public static final native void nativeCallRandomFunction();
	public static final native boolean nativeShouldOverrideUrlLoading(String iURL);
	public static final native void nativeSendCachedFiles(String iURL);
	public static final native void nativeSendPushNotification(String payload);
	private static final native void nativeInitKarisma();
	private static final native void nativeVideoClosed();
	private static final native void nativeFacebookApp(int type, String value);
	private static final native void nativeSendWebViewClosed();
	
	public static final native void nativeSendLogParams(boolean value);
	
	public static final native void nativeFacebookPictureDownloaded(String path);
	public static final native void nativeFacebookNoMoreFriendsToAddResult();
	public static final native void nativeFindAllFacebookFriendsResult(String id, String name, int authorised);
	public static final native void nativeLogIntoFacebookResult(int result);
	public static final native void nativeLogOutFromFacebookResult(int result);
	public static final native void nativePublishFacebookStoryToResult(int result);
	public static final native void nativeOnDestroy();
	public static final native void nativeSendPublishFacebookStoryResult(int result);
	public static final native void nativeSendFacebookInvitationsResult(int result);
	public static final native void nativeOnJoystickEvent(float xAxis, float yAxis, int keyCode, String state);
	public static final native String nativeTranslate(String path);
	public static final native void nativeGMReceiver(String html);
	public static final native void nativeInterrupt();
	
	//Purchases
	public static final void variableMethod(String purchase) { 
		// Forwards the product id unchanged to the activity's purchase request.
		mOwnerActivity.requestPurchase(purchase); }
	/**
	 * Ignores str and, apart from the debug log, does the same as variableMethod3.
	 */
	public static final void variableMethod2(final String str) {
		if (BillingConstants.debugLogging)
		{
			Log.e("karisma_java-KarismaBridge", "NOT AVAILABLE onRestoreInAppItem");
		}
		
		mOwnerActivity.restoreItems();
	}

	public static final void variableMethod3() {
		mOwnerActivity.restoreItems();
	}
	
	public static int InAppGetLoginStatus() 
	{ 
		return mOwnerActivity.getInAppLoginStatus(); 
	}

	public static String GetInAppUserId()
	{
		return mOwnerActivity.getInAppUserId();
	}

	public static final void InAppLogin()
	{
		mOwnerActivity.inAppLogin();
	}

	public static void InAppLogout()
	{
		mOwnerActivity.inAppLogout();
	}

	public static void RegisterAnonUser()
	{
		mOwnerActivity.registerAnonUser();
	}

	public static final int inAppAvailable()
	{
		return mOwnerActivity.isInAppAvailable();
	}

	public static final native void InAppLoginComplete(int iLoginStatus, String iUserID);
	public static final native void GuestRegistComplete(int result, String extra);
	public static final void variableMethod5(String serverEnvironment)
	{ 
		// The value is lower-cased using the device's default locale before it is added as a
		// product.
		mOwnerActivity.billing.addProduct(serverEnvironment.toLowerCase()); 
	}
	
	
	public static final void variableMethod6( ) 
	{
		// Removes the oldest pair queued by variableMethod4. On an empty queue remove(0) throws
		// IndexOutOfBoundsException, so calls must not outnumber the variableMethod4 calls.
		Pair<Integer, String> pair = pairList.remove(0);
		nativeFacebookApp(pair.first,pair.second);
	}
	
	
	public static final void variableMethod7(String str) 
	{ 
		mOwnerActivity.billing.verifyPurchase(str); 
	}
	public static final void variableMethod8(String serverEnvironment, int loginType)
	{ 
		// serverEnvironment is ignored; only loginType reaches the activity.
		mOwnerActivity.reportLoginResult(loginType); 
	}
	public static final void variableMethod9(String itemId, int amount,String mProductId) 
	{ 
		// amount is passed on as its decimal string, for example 5 becomes "5".
		mOwnerActivity.billing.setServerParams(itemId,String.valueOf(amount),mProductId); 
	}
	
		
	/**
	 * Stays null until GetMACNumber reads a non-null address, and then holds that address for the
	 * life of the process.
	 */
	private static String cachedMacAddress = null;
	
	public static final boolean ShowApplicationLog()
	{
		return BillingConstants.debugLogging;
	}

	public static final void OmniataInit(String engineAnalyticId, String omniataEnviroment, boolean compatibilityMode)
	{
		mOwnerActivity.initAnalytics(engineAnalyticId, omniataEnviroment, compatibilityMode);
	}

	public static final void OmniataSetUserId(String facebookHashMashup)
	{
		MainActivity.setAnalyticsUserId(facebookHashMashup);
	}

	public static final boolean OmniataTrackEvent(String eventName, String jsonParams)
	{
		return MainActivity.trackEvent(eventName, jsonParams);
	}

	public static final String GetOmniataEnviroment()
	{
		return mOwnerActivity.environmentName;
	}

	public static final void Flurry_InitFlurry(String apiKey, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag)
	{
		// All five arguments are ignored. The Flurry_ wrappers below likewise drop their
		// arguments.
		MainActivity.flurryInit();
	}

	public static final void Flurry_SendEvent(boolean timed, boolean withParams, String eventName, String[] eventParams)
	{
		MainActivity.logEvent();
	}

	public static final void Flurry_SetUserId(String userId)
	{
		MainActivity.flurrySetUserId();
	}

	public static final void Flurry_End()
	{
		MainActivity.flurryEnd();
	}

	public static final String Get_Flurry_Enviroment()
	{
		return mOwnerActivity.buildEnvironment;
	}

	public static final String Get_Profile_Enviroment()
	{
		// This and the next two environment getters return fixed strings regardless of the build.
		return "LIVE";
	}

	public static final String Get_Server_Enviroment()
	{
		return "LIVE-RENREN";
	}

	public static final String Get_ShopServer_Environment()
	{
		return "LIVE";
	}

	public static final void SetMongoId(String mongoId)
	{
		mOwnerActivity.setMongoId(mongoId);
	}

	public static final void InitFacebook()
	{
		mOwnerActivity.initFacebook();
	}

	public static final void LogIntoFacebook()
	{
		mOwnerActivity.logIntoFacebook();
	}

	public static final void LogOutFromFacebook()
	{
		mOwnerActivity.logOutFromFacebook();
	}

	public static final void FindAllFacebookFriends()
	{
		MainActivity.findAllFacebookFriends();
	}

	public static final String GetFacebookHash()
	{
		// Logs the hash at info level on every call before returning it.
		Log.i("karisma_java", mOwnerActivity.signatureHash);
		return mOwnerActivity.signatureHash;
	}

	public static final String GetFacebookToken()
	{
		return MainActivity.getFacebookToken();
	}

	public static final String GetFacebookUserName()
	{
		return mOwnerActivity.getFacebookUserName();
	}

	public static final String GetFacebookUserUid()
	{
		return mOwnerActivity.getFacebookUserUid();
	}

	public static final void DownloadFacebookImageFromUrl(String url)
	{
		mOwnerActivity.sendCachedFile(url);
	}

	public static final int ExistFileInFacebookCache(String fileName)
	{
		// Returns 1 or 0. An empty name returns 0 without touching storage. Otherwise it checks
		// "<storage>/android/data/<package>/cache/<name>", which resolves the storage root first.
		return fileName.compareTo("") != 0 && new File(GetExternalStorageDirectory() + "/android/data/"
				+ mOwnerActivity.getApplicationContext().getPackageName() + "/cache", fileName).exists() ? 1 : 0;
	}

	public static final KrmBuffer LoadFacebookImageFromCache(String fileName)
	{
		return mOwnerActivity.loadImageBuffer(fileName);
	}

	public static final void SendPushNotificationTo(String iDeviceID, String iMessage, String iSound)
	{
		mOwnerActivity.sendPushNotification(iDeviceID, iMessage, iSound);
	}

	public static final String GetPushNotificationDeviceId()
	{
		return mOwnerActivity.gcmRegistrationId;
	}

	public static final int IsPushNotificationsRegistred()
	{
		// An empty registration id means not registered (0); anything else gives 1.
		return mOwnerActivity.gcmRegistrationId.compareTo("") == 0 ? 0 : 1;
	}

	/** Sends the push notification payload received at start up to the native side */
	public static final void ExecutePushNotificationQueued()
	{
		// The payload from the launch intent is sent at most once, because it is cleared
		// afterwards whether or not it was sent.
		if (mOwnerActivity.pushPayload.compareTo("") != 0)
		{
			nativeSendPushNotification(mOwnerActivity.pushPayload);
		}
		mOwnerActivity.pushPayload = "";
	}

	public static final void SendFacebookInvitations(String iMessage, String iIDPerson)
	{
		MainActivity.sendFacebookInvitations();
	}

	/**
	 * Both publish wrappers ignore their arguments and make the same call.
	 */
	public static final void PublishFacebookStory(String iCaption, String iDescription, String iID , String iName, String iURL)
	{
		MainActivity.publishFacebookStory();
	}

	public static final void PublishFacebookStoryTo(String iTo, String iCaption, String iDescription, String iID , String iName, String iURL)
	{
		MainActivity.publishFacebookStory();
	}

	public static final int IsLogedIntoFacebook()
	{
		return MainActivity.isLoggedIntoFacebook();
	}
	
	public static final void SetRenderScale(float scale)
	{
		// Written outside glMutex. render picks it up on its next call.
		sQueuedRenderScale = true;
		sRenderScaleFactor = scale;
	}

	public static final void SetWidthHeightScreen(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }

	public static final int getWidth()
	{
		// Truncates after scaling. For example, 800 × 1.5 gives 1200, and 801 × 1.5 = 1201.5 gives
		// 1201.
		return (int) (mWidth * mScaleFactor);
	}

	public static final int getHeight()
	{
		return (int) (mHeight * mScaleFactor);
	}

	public static final int QueryDPI()
	{
		return mOwnerActivity.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Writes the backup file as: an XOR-encoded header record, then the hex CRC32 of the data,
	 * then the data itself, which is the id record, a count and key/value records. Returns false
	 * when storage is not mounted or writing fails.
	 */
	public static final boolean SetUniqueId(String id)
	{
		String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state))
	    {
	    	try
	    	{
		        // A hidden directory at the root of primary external storage, outside the app's
		        // own android/data directory.
		        File root = new File(Environment.getExternalStorageDirectory(), "/.respawnables");
	   			root.mkdirs();
		        File backupFile = new File(root, "respawn.bak");
	
	            CharArrayWriter data = new CharArrayWriter();
		   		writeXorString(data, id);
		   		writeDeviceIds(data);
		   		
		   		FileWriter fw = new FileWriter(backupFile.getAbsoluteFile());
			    BufferedWriter out = new BufferedWriter(fw); 

			    CRC32 crc = new CRC32();
			    // The CRC covers the data's characters as default-charset bytes. GetUniqueId
			    // recomputes it the same way from what it reads.
			    crc.update(data.toString().getBytes());
		        writeXorString(out, "RESPAWNABLES");
		        writeXorString(out, String.format("%x",crc.getValue()));
	            
		        data.writeTo(out);
		        
		        out.close();
			    
			    return true;
	    	}
	    	catch (IOException e) {
	    	    e.printStackTrace();
	    	}    	
	    }
		return false;
	}
	
	/**
	 * Shared by readXorString and writeXorString, so changing it makes existing backup files
	 * unreadable.
	 */
	private static String xorKey = "%6wXCf339M*XAH:i";
	/**
	 * Reads one char as the length, then that many chars, XORing each with the key byte at i
	 * modulo the key length. With an n-byte key, position n+1 reuses key[1].
	 */
	private static String readXorString(Reader stream) throws IOException
	{
	    byte[] key = xorKey.getBytes();
	    
		int length = stream.read();
		byte[] decoded = new byte[length];
		for(int i = 0; i < length; i++)
		{
			int a = stream.read();
			decoded[i] = (byte)(a ^ key[i % key.length]);
		}

		return new String(decoded);
	}

	/**
	 * The inverse of readXorString: the byte count as a single char, then each byte XORed with the
	 * cycling key.
	 */
	private static void writeXorString(Writer stream, String str) throws IOException
	{
	    byte[] key = xorKey.getBytes();
	    byte[] data = str.getBytes();
	    
		stream.write(data.length);
		for(int i = 0; i < data.length; i++)
		{
			int a = data[i];
			stream.write(a ^ key[i % key.length]);
		}
	}
	
	/**
	 * Reads count key/value records and compares each with the live device value. For example,
	 * with count 4, allowedErrors is 2, so at least 3 matches are needed, or a matching IMEI
	 * alone. With count 3, 2 matches suffice. Unknown keys count toward count but never match.
	 */
	private static boolean verifyDeviceMatch(Reader stream) throws IOException
	{
		boolean foundIMEI = false;
		int count = stream.read();
		
		int matchAttributes = 0;
		
		for(int i = 0; i < count; i++)
		{
			String key = readXorString(stream);
			String data = readXorString(stream);
			
			boolean found = false;
			if (key.equals("mac"))
			{
				found = data.equals(KarismaBridge.GetMACNumber());
			}
			else if (key.equals("imei"))
			{
				found = data.equals(KarismaBridge.GetDeviceInfo(12));
			}
			else if (key.equals("serial"))
			{
				found = data.equals(KarismaBridge.GetDeviceInfo(15));
			}
			else if (key.equals("android_id"))
			{
				found = data.equals(KarismaBridge.GetDeviceInfo(11));
			}
			
			if (found)
			{
				if (key.equals("imei"))
				{
					foundIMEI = true;
				}
				matchAttributes++;
			}
		}
		
		int allowedErrors = count / 2;
		
		// a matching IMEI or more than half of the attributes identify the device
		if (!foundIMEI && matchAttributes <= allowedErrors)
		{
			return false;
		}
		
		return true;
		
	}
	private static void writeDeviceIds(Writer stream) throws IOException 
	{
		// Keys and getters are paired by index, and the reader recognizes only these four keys.
		String[] attributes = new String[] {
			"mac",
			"imei",
			"serial",
			"android_id"
		};		

		String[] data = new String[] { 
			KarismaBridge.GetMACNumber(),
			KarismaBridge.GetDeviceInfo(12),
			KarismaBridge.GetDeviceInfo(15),
			KarismaBridge.GetDeviceInfo(11)
		};
		
		// Counts only non-null values, so the count written matches the number of records that
		// follow. GetMACNumber returns an empty string rather than null, so the mac record is
		// always present.
		int count = 0;
		for(int i = 0; i < attributes.length; i++)
		{
			if (data[i] != null)
			{
				count++;
			}
		}
		
		stream.write(count);
		for(int i = 0; i < attributes.length; i++)
		{
			String key = attributes[i];
			String value = data[i];
			
			if (value != null)
			{
				writeXorString(stream, key);
				writeXorString(stream, value);
			}
		}
	
	}

	/**
	 * Returns the stored id only if storage is readable, the header matches, the CRC matches and
	 * verifyDeviceMatch accepts the device records. It returns null in every other case, including
	 * a missing file, whose FileNotFoundException is an IOException.
	 */
	public static final String GetUniqueId() 
	{
		String uniqueId = null;
		String state = Environment.getExternalStorageState();
		
	    if ( Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	    	try
	    	{
	    		boolean successfulRead = false;
	   	        
		        File root = new File(Environment.getExternalStorageDirectory(), "/.respawnables");
		        File backupFile = new File(root, "respawn.bak");
		        
		        FileReader fp = new FileReader(backupFile.getAbsoluteFile());
			    BufferedReader in = new BufferedReader(fp);

		        String header = readXorString(in);
			    if (header.equals("RESPAWNABLES"))
		        {
		            String storedCrc = readXorString(in);
		        
		            char[] smallbuff = new char[1024];
				    // A single read of at most 1024 chars. The CRC is computed over exactly those
				    // chars, and the id and device records are then parsed from the same in-memory
				    // copy.
				    int smallsize = in.read( smallbuff , 0 , smallbuff.length );
				    CharArrayReader data = new CharArrayReader(smallbuff);
				    
				    String real = new String(smallbuff, 0, smallsize);
				    CRC32 crc = new CRC32();
				    crc.update(real.getBytes());
	
		            boolean crcMatches = storedCrc.equals(String.format("%x", crc.getValue()));
		            // The id record comes before the device records, so it has to be read first
		            // even though it is used only after the check.
		            String data_uniqueid = readXorString(data);
		            successfulRead = crcMatches && verifyDeviceMatch(data);
		            
				    in.close();
		            
					if (successfulRead)
		            {
		            	uniqueId = data_uniqueid;
		            }
		            else
		            {
		            	Log.e("karisma_java", "respawn.bak doesn't matches device");
		            }
		        }
			    else
			    {
			        in.close();
			    }
	    	}
	    	catch (IOException e) {
	    	    e.printStackTrace();
	    	}    	
	    }
		return uniqueId;
	}
	
	public static final void ToastMsg(final String message)
	{
		// Toast needs a thread with a Looper, normally the UI thread.
		Toast.makeText(mOwnerActivity, message, Toast.LENGTH_SHORT).show();
	}
	
	public static final int bluetoothConnectionReady()
	{
		// Throws NullPointerException if initBluetoothConnection has not created the connector.
		return mOwnerActivity.bluetoothConnector.connected ? 1 : 0;
	}

	/**
	 * Builds a fresh connector and starts one BluetoothReceiveTask thread per paired device, each
	 * after storing that device in the shared connector. Failures, such as a missing adapter or a
	 * thread that already has a Looper, are logged only when debug logging is on. The method
	 * always returns 1.
	 */
	public static final int initBluetoothConnection()
	{
		mOwnerActivity.bluetoothConnector = new BluetoothConnector(mOwnerActivity);
		BluetoothConnector connector = mOwnerActivity.bluetoothConnector;
		try
		{
			connector.connected = false;
			connector.adapter = null;
			connector.connection = null;
			connector.buffer = new KrmBuffer(256);

			// Looper.prepare throws if the calling thread already has a Looper, and the catch then
			// skips the device setup.
			Looper.prepare();

			if (connector.adapter == null)
			{
				connector.adapter = BluetoothAdapter.getDefaultAdapter();
			}

			Set<BluetoothDevice> pairedDevices = connector.adapter.getBondedDevices();
			if (pairedDevices.size() > 0)
			{
				for (BluetoothDevice bt : pairedDevices)
				{
					connector.device = bt;
					new Thread(new BluetoothReceiveTask(connector)).start();
				}
			}

		}
		catch (Exception e)
		{
			if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java-BluetoothManager", e.getMessage());
			}
		}
		return 1;
	}

	public static final KrmBuffer getBluetoothData(int length) 
	{
		BluetoothConnector connector = mOwnerActivity.bluetoothConnector;
		if (connector.connected)
		{
			// Grows the buffer to twice the requested length when it is too small. For example, a
			// request for 300 bytes with the 256-byte buffer replaces it with a 600-byte one. When
			// not connected, it returns the buffer unchanged.
			if (connector.buffer == null || connector.buffer.bytes < length)
			{
				connector.buffer = new KrmBuffer(length * 2);
			}
			connector.connection.connectedReader.readAvailable(length, connector.buffer);
		}
		return connector.buffer;
	}
	
	public static final void variableMethod4(int iType, String iValue) 
	{
		// Queues pendingParam instead of iValue only when pendingParam is non-empty and differs
		// from iValue. In every other case it queues iValue.
		if (iValue.compareTo(pendingParam) != 0 && pendingParam.compareTo("") != 0 )
		{
			if (BillingConstants.debugLogging)
			{
				Log.e("karisma_java", "This should not happen on release version");
			}
			pairList.add(new Pair<Integer, String>(iType, pendingParam) );
		}
		else
			pairList.add(new Pair<Integer, String>(iType, iValue) );
	}

	public static final void ShowPopupExitGame()
	{
		// Despite the name, this only calls the activity's showLoading.
		mOwnerActivity.showLoading();
	}

	public static final int QueryPerformance()
	{
		// Tiers 0 to 3, from a maximum frequency in kHz. Above 1331200 gives 3. Above 819200 up to
		// that gives 1. The rest, including an unreadable frequency, give 0. Tier 1 on a
		// multi-core CPU rises to 2. Any tier above 1 drops by one unless the GPU is SGX. For
		// example, 1000000 kHz with 2 cores and a non-SGX GPU gives 1, then 2, then 1.
		int retVal = 3;
		
		int nCPUs = countCpuCores();
		int maxCPUFreq = readMaxCpuFreq();
		
		// CPU frequency criteria
		if (maxCPUFreq <= 1331200)
		{
			if (maxCPUFreq > 819200)
				retVal = 1;
			else
				retVal = 0;
		}
		
		// CPU count criteria
		if (retVal == 1 && nCPUs > 1) 
			retVal++;
		
		// GPU criteria
		if (retVal > 1 && GameSurfaceView.gpuType != GpuType.SGX) 
			retVal--;

		return retVal;
	}
	/**
	 * Counts /proc/cpuinfo lines whose text before the first ':' is "processor" once whitespace is
	 * removed, such as "processor\t: 0". Returns 0 if the file is missing or unreadable.
	 */
	private static final int countCpuCores() {
	    int cores = 0;
	    FileReader fr;
		try {
			File cpuInfo = new File("/proc/cpuinfo");
		    if (cpuInfo.exists())
		    {
			    fr = new FileReader(cpuInfo);
	
		        BufferedReader reader = new BufferedReader(fr);
		        
		        String line;
		        while ((line = reader.readLine()) != null) 
		        {
		            if (!line.isEmpty()) 
		            {
		                Scanner s = new Scanner(line);
		                s.useDelimiter(":");
		                if (s.hasNext() && s.next().replaceAll("\\s","").equals("processor")) 
		                {
		                    cores++;
		                }
		            }
		        }
	
		        reader.close();
			}
		} catch (IOException e1) { }
		return cores;
	}

	/**
	 * Returns the first integer on the first line of cpu0's cpuinfo_max_freq, or 0 if the file is
	 * missing, empty, non-numeric or unreadable.
	 */
	private static final int readMaxCpuFreq()
	{
		int maxCpuFreq = 0;
		
	    File cpuInfo = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	    if (cpuInfo.exists())
	    {
		    FileReader fr;
		    
			try {
				
				fr = new FileReader(cpuInfo);
	
		        BufferedReader reader = new BufferedReader(fr);
	                
                String line = reader.readLine();
	            if (line != null && !line.isEmpty()) 
	            {
	                Scanner s = new Scanner(line);
	            	
	                if (s.hasNextInt())
	                {
		                maxCpuFreq = s.nextInt();
	                }
	                
	            }
	
		        reader.close();
				
			} catch (IOException e) { }

	    }
	    
	    
	    return maxCpuFreq;
	}

}
