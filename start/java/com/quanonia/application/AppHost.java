/*
 * Runs MainActivity under Robolectric and renders what it shows as plain text. launch first calls
 * installDevice to give the installed package a signature and the device a phone id. It then
 * clears the static KarismaBridge.mOwnerActivity, drives the activity through setup() and drains
 * the main looper. screen drains the looper again, then walks every showing dialog and the
 * activity's content view through describe, which lists text views, or with all set every visible
 * view, indented by depth.
 */
package com.quanonia.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric is this game's host here: it stands in for the device. AppHost installs the package
 * as an installer would (signed, on a device with a phone id), starts MainActivity through its own
 * onCreate, onStart and onResume, and describes what the screen then shows.
 */
public final class AppHost
{
	public static final String PACKAGE = "com.meltavex.mobilemm.digitallegends.respawnables";

	/** Signs the installed package and gives the device its id, as a real device has them */
	public static void installDevice()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Edits the installed package's info in place, so later package queries report exactly
		// this one signature.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
				new Signature[] { new Signature("3082010a0282010100c0ffee") };
		// The id the TelephonyManager reports from now on.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	/**
	 * Installs the device, then creates, starts and resumes MainActivity as a fresh process would,
	 * with no earlier activity bound to the engine; onDestroy is never run here
	 */
	public static ActivityController<MainActivity> launch()
	{
		return launch(null);
	}

	/** launch() with the given start intent (null: the launcher's) */
	public static ActivityController<MainActivity> launch(Intent intent)
	{
		installDevice();
		// The field is static and survives between launches in one JVM, so without this an earlier
		// test's activity would still be found here.
		KarismaBridge.mOwnerActivity = null;
		// setup() runs create, start, postCreate, resume and visible in order.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Dialogs and other work posted during those callbacks run here, so the caller sees them
		// at once.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Each showing dialog's title and views, then the views of the activity's content */
	public static String screen(Activity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder out = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			// Dismissed dialogs stay in getShownDialogs and are skipped here.
			if (!dialog.isShowing())
				continue;
			out.append("Dialog ").append(dialog.getClass().getSimpleName());
			CharSequence title = shadowOf(dialog).getTitle();
			if (title != null && title.length() > 0)
				out.append(" \"").append(title).append('"');
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null)
				out.append(" message \"").append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
			out.append('\n');
			// With all false, a dialog contributes only its non-empty texts, all at one indent.
			describe(dialog.getWindow().getDecorView(), "  ", false, out);
		}
		out.append("Content\n");
		// With all true, every view of the content tree is listed, one level deeper per child. For
		// example, a LinearLayout holding a TextView "Hi" gives "  LinearLayout" followed by "
		// TextView \"Hi\"".
		describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ", true, out);
		return out.toString();
	}

	/** Texts shown under view, and with all set every view of the tree, indented by depth */
	private static void describe(View view, String indent, boolean all, StringBuilder out)
	{
		// A GONE view is skipped together with all its children. An INVISIBLE view is still
		// listed, marked "(hidden)".
		if (view == null || view.getVisibility() == View.GONE)
			return;
		// An empty TextView does not count as text, so in a dialog it is left out.
		boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
		if (text || all)
		{
			out.append(indent).append(view.getClass().getSimpleName());
			if (text)
				out.append(" \"").append(((TextView) view).getText()).append('"');
			out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), all ? indent + "  " : indent, all, out);
	}
}
