/*
 * Drives MainActivity's input entry points (touch, keys, pad motion, sensors, configuration, focus
 * and intents) and checks which native calls each produces, through the engine() string that
 * EngineTest provides. Small helpers build the Android event, hand it to the activity and return
 * engine(), so one assertion can chain several inputs into a single expected string. State carries
 * over within a test: mScaleFactor, an open web view or video, a held back key and the flip state
 * set by orientation all change how later events are reported. The order of calls in each test
 * therefore matters.
 */
package com.quanonia.application;

import static android.content.res.Configuration.*;
import static android.hardware.Sensor.*;
import static android.view.InputDevice.*;
import static android.view.KeyEvent.*;
import static android.view.MotionEvent.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.quanonia.application.KarismaBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;

import com.util.BillingConstants;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class InputTest extends EngineTest
{
	/**
	 * Builds one touch event with a pointer for each (x, y) pair in xy, from a touchscreen source,
	 * with pointer ids 0, 1, ... in order; an odd trailing value is dropped by the integer
	 * division.
	 */
	private String touch(int action, float... xy)
	{
		int n = xy.length / 2;
		PointerProperties[] p = new PointerProperties[n];
		PointerCoords[] c = new PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			(p[i] = new PointerProperties()).id = i;
			(c[i] = new PointerCoords()).x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		activity.dispatchTouchEvent(obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, SOURCE_TOUCHSCREEN, 0));
		return engine();
	}

	@Test
	public void touchesReachTheEngineUnlessWebViewOrVideoTakesThem()
	{
		mScaleFactor = 2;
		// With mScaleFactor 2 each coordinate arrives doubled, so (10, 20) becomes (20, 40). In
		// the pointer-down, pointer 1 at (30, 40) is sent as (60, 80) with code 1 and id 1, while
		// pointer 0 is resent with code 3, the same code the move gets; the up gets code 2.
		assertEquals("nativeOnTouchEvent(1, 20, 40, 0)\nnativeOnTouchEvent(3, 20, 40, 0)\nnativeOnTouchEvent(1, 60, 80, 1)\n"
				+ "nativeOnTouchEvent(3, 22, 40, 0)\nnativeOnTouchEvent(2, 22, 40, 0)\n", touch(ACTION_DOWN, 10, 20)
				+ touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40) + touch(ACTION_MOVE, 11, 20) + touch(ACTION_UP, 11, 20));

		TranslateScaleWebView(0, 0, 100, 100);
		OpenURL("http://127.0.0.1/page", false);
		engine();
		// the page takes the touches inside it, as a device's web view does
		activity.overlayLayout.getChildAt(0).setOnTouchListener((view, event) -> true);
		assertEquals("", touch(ACTION_DOWN, 50, 50));
		closeWebView();
		PlayAndroidVideoFullScreen("intro.mp4", 0, 0, 100, 100);
		engine();
		// (50, 50) lies inside the video's 100 x 100 rectangle and is kept; (150, 50) lies outside
		// and is passed on, still doubled to (300, 100).
		assertEquals("", touch(ACTION_DOWN, 50, 50));
		assertEquals("nativeOnTouchEvent(1, 300, 100, 0)\n", touch(ACTION_DOWN, 150, 50));
	}

	/**
	 * Sends a key down carrying meta and, when up is set, the matching up made from the same
	 * event, then returns what the engine received.
	 */
	private String key(int code, int meta, boolean up)
	{
		KeyEvent down = new KeyEvent(0, 0, ACTION_DOWN, code, 0, meta, 0, 0, 0, SOURCE_KEYBOARD);
		activity.onKeyDown(code, down);
		if (up)
			activity.onKeyUp(code, changeAction(down, ACTION_UP));
		return engine();
	}

	@Test
	public void keysReachTheEngineAndBackHoldsThem()
	{
		// Four full presses give only three down/up pairs (0 for down, then 1), so one of
		// back-with-Alt and menu sends nothing; start and space arrive as their Android key codes
		// 108 and 62.
		assertEquals("nativeSendKeyEvent(0, 30)\nnativeSendKeyEvent(1, 30)\nnativeSendKeyEvent(0, 108)\nnativeSendKeyEvent(1, 108)\n"
				+ "nativeSendKeyEvent(0, 62)\nnativeSendKeyEvent(1, 62)\n",
				key(KEYCODE_BACK, META_ALT_ON, true) + key(KEYCODE_BUTTON_START, 0, true) + key(KEYCODE_MENU, 0, true) + key(KEYCODE_SPACE, 0, true));
		// A plain back down becomes nativeOnBackPressed, and while back is not released the
		// following space down is swallowed; after the back up, space is sent again.
		assertEquals("nativeOnBackPressed()\n", key(KEYCODE_BACK, 0, false));
		assertEquals("", key(KEYCODE_SPACE, 0, false));
		activity.onKeyUp(KEYCODE_BACK, new KeyEvent(ACTION_UP, KEYCODE_BACK));
		assertEquals("nativeSendKeyEvent(0, 62)\n", key(KEYCODE_SPACE, 0, false));
		OpenURL("http://127.0.0.1/page", false);
		engine();
		// With a web view open, back closes it and the engine hears only of the close, not of a
		// back press.
		assertEquals("nativeSendWebViewClosed()\n", key(KEYCODE_BACK, 0, true));

		for (int code : new int[] { KEYCODE_MENU, KEYCODE_SEARCH, KEYCODE_BACK })
			assertTrue(activity.onKeyLongPress(code, new KeyEvent(ACTION_DOWN, code)));
		assertFalse(activity.onKeyLongPress(KEYCODE_SPACE, new KeyEvent(ACTION_DOWN, KEYCODE_SPACE)));
		assertTrue(activity.onSearchRequested());
	}

	/**
	 * Axis order that move() fills: X and Y, Z and RZ, then the two triggers.
	 */
	private static final int[] PAD = { AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, AXIS_LTRIGGER, AXIS_RTRIGGER };

	/**
	 * Registers a joystick named "Pad" with the given axes, each ranging from -1 to 1, in the
	 * shadow InputManager so the activity can enumerate it.
	 */
	private void addPad(int id, int... axes)
	{
		InputDeviceBuilder pad = InputDeviceBuilder.newBuilder().setId(id).setName("Pad").setSources(SOURCE_JOYSTICK);
		for (int axis : axes)
			pad.addMotionRange(axis, SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
		shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad.build());
	}

	/** A move of the device giving PAD's axes these values */
	private String move(int device, int source, int action, float... values)
	{
		// Only the first values.length axes of PAD are set; the rest stay 0.
		PointerCoords[] c = { new PointerCoords() };
		for (int i = 0; i < values.length; i++)
			c[0].setAxisValue(PAD[i], values[i]);
		activity.dispatchGenericMotionEvent(obtain(0, 0, action, 1, new PointerProperties[] { new PointerProperties() }, c, 0, 0, 1, 1, device, 0, source, 0));
		return engine();
	}

	@Test
	public void joystickAndInputDevices()
	{
		addPad(7, PAD);
		// X/Y report as the left pad and Z/RZ as the right pad; each trigger reports alone with 0
		// as its second value. The four calls are indexed 0 to 3.
		assertEquals("nativeOnJoystickEvent(0.1, 0.2, 0, \"AXIS_LPAD\")\nnativeOnJoystickEvent(0.3, 0.4, 1, \"AXIS_RPAD\")\n"
				+ "nativeOnJoystickEvent(0.5, 0, 2, \"AXIS_LTRIGGER\")\nnativeOnJoystickEvent(0.6, 0, 3, \"AXIS_RTRIGGER\")\n",
				move(7, SOURCE_JOYSTICK, ACTION_MOVE, .1f, .2f, .3f, .4f, .5f, .6f));

		addPad(8, AXIS_X, AXIS_Y);
		// The pause/resume cycle makes the activity enumerate devices again, which picks pad 8 up
		// into joystickDevices.
		controller.pause().resume();
		InputDeviceInfo enumerated = activity.joystickDevices.get(8);
		assertNotNull(enumerated);
		InputDeviceWatcher watcher = new InputDeviceWatcher(activity);
		watcher.onInputDeviceChanged(8);
		// A change replaces the stored entry with a new object rather than updating it; removal
		// drops the entry, and re-adding rebuilds it with its two axes.
		assertNotSame(enumerated, activity.joystickDevices.get(8));
		watcher.onInputDeviceRemoved(8);
		assertNull(activity.joystickDevices.get(8));
		watcher.onInputDeviceAdded(8);
		assertEquals(2, activity.joystickDevices.get(8).axes.length);

		// the device list shows the name and each axis's value
		DeviceListAdapter rows = ReflectionHelpers.getField(activity, "deviceAdapter");
		rows.setDevice(activity.joystickDevices.get(8));
		String shown = "";
		for (int i = 0; i < rows.getCount(); i++)
			shown += ((TextView) rows.getView(i, null, new ListView(activity))).getText() + ",";
		// Six rows: blank, the name, blank, one per axis, blank.
		assertEquals(",Pad,,0.0,0.0,,", shown);
	}

	@Test
	public void padPairingRules()
	{
		addPad(9, AXIS_Y, AXIS_X, AXIS_RZ);
		// With axes declared Y, X, RZ and no Z, the left pad reports 0 and Y (0.1) and the right
		// pad reports X (0.2) and RZ (0.3); the triggers, which this pad lacks, send nothing.
		assertEquals("nativeOnJoystickEvent(0, 0.1, 0, \"AXIS_LPAD\")\nnativeOnJoystickEvent(0.2, 0.3, 1, \"AXIS_RPAD\")\n",
				move(9, SOURCE_JOYSTICK, ACTION_MOVE, .2f, .1f, 0, .3f));
		// The same device's motion tagged with a touchscreen source is ignored.
		assertEquals("", move(9, SOURCE_TOUCHSCREEN, ACTION_MOVE, .1f, .2f));
	}

	private String sense(int type, float... values)
	{
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build());
		return engine();
	}

	@Test
	public void sensorsConfigurationAndFocus()
	{
		// Until an orientation reading says otherwise, X and Y are sent negated; a roll of -30
		// turns that off, so the same reading then arrives unchanged.
		assertEquals("nativeAccelerationEvent(-1, -2, 3)\n", sense(TYPE_ACCELEROMETER, 1, 2, 3));
		assertEquals("", sense(TYPE_ORIENTATION, 0, 0, -30));
		assertEquals("nativeAccelerationEvent(1, 2, 3)\n", sense(TYPE_ACCELEROMETER, 1, 2, 3));

		Configuration config = new Configuration(activity.getResources().getConfiguration());
		for (int hidden : new int[] { NAVIGATIONHIDDEN_YES, NAVIGATIONHIDDEN_NO, NAVIGATIONHIDDEN_UNDEFINED })
		{
			config.navigationHidden = hidden;
			activity.onConfigurationChanged(config);
		}
		// Three navigation changes yield only two keyboard-visibility calls, 1 then 0.
		assertEquals("nativeSetKeyboardVisible(1)\nnativeSetKeyboardVisible(0)\n", engine());

		SetWidthHeightScreen(640, 360);
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertEquals("nativeSendFocusEvent(0)\nnativeSendFocusEvent(1)\n", engine());
		// After focus returns, the content layout holds the size set by SetWidthHeightScreen.
		assertEquals(640, activity.contentLayout.getLayoutParams().width);
		assertEquals(360, activity.contentLayout.getLayoutParams().height);
	}

	@Test
	public void flipDeadBandFromMinusTenToTwenty()
	{
		// The roll decides whether X is negated: below -10 clears negation, 20 or more sets it,
		// and anything between keeps the last state. Traced: -10 keeps the initial negation (-1),
		// -10.5 clears it (1), 19.9 and -40 leave it cleared (1), 20 sets it (-1), and 0 keeps it
		// (-1).
		float[] rolls = { -10, -10.5f, 19.9f, -40, 20, 0 };
		String flips = "";
		for (float roll : rolls)
		{
			sense(TYPE_ORIENTATION, 0, 0, roll);
			// The regex reduces the acceleration line to its X sign followed by a comma.
			flips += sense(TYPE_ACCELEROMETER, 1, 1, 1).replaceAll(".*\\((-?1), .*\\n", "$1,");
		}
		assertEquals("-1,1,1,1,-1,-1,", flips);
	}

	@Test
	public void intentsReachTheEngine() throws Exception
	{
		activity.onNewIntent(new Intent().putExtra("aJSONPayload", "{}"));
		assertEquals("nativeSendPushNotification(\"{}\")\n", engine());
		activity.sendBroadcast(new Intent(AppHost.PACKAGE + ".action.SHUTDOWN"));
		assertEquals("nativeInterrupt()\n", engine());

		// Launch extras reach nativeInit as name/value arguments.
		assertTrue(launch(new Intent().putExtra("server", "127.0.0.1")).contains("nativeInit([\"server\", \"127.0.0.1\"])\n"));
		// A saved command line, plus a debug marker file in GetAppPath() holding today's date,
		// make a launch without an intent pass the saved words to nativeInit and turn on log
		// parameters and BillingConstants.debugLogging.
		Files.write(new File(activity.getFilesDir(), "commandlineeditor.prefs").toPath(), "-level 3".getBytes());
		Files.write(new File(GetAppPath(), "forzardebug").toPath(), new SimpleDateFormat("dd-MM-yyyy").format(new Date()).getBytes());
		String calls = launch(null);
		assertTrue(calls, calls.contains("nativeInit([\"-level\", \"3\"])\n") && calls.contains("nativeSendLogParams(true)\n"));
		assertTrue(BillingConstants.debugLogging);
	}
}
