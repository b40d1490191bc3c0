/*
 * Drives MainActivity under Robolectric through AppHost.launch and checks the dialogs, service
 * bindings, broadcasts and engine calls produced by the licence check and the Google Play billing
 * path. The tests share static state: MainActivity.billingType, KarismaBridge.pairList and the
 * ResponseHandler registration, which restore() resets after each test. Setup order matters.
 * launchPlay must set the billing type, and answer() must install services, before AppHost.launch
 * runs. showing(), close() and idle() run the main looper first, so dialogs posted during a call
 * are on screen when they are looked for.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.meltavex.mobilemm.digitallegends.respawnables.R;
import com.quanonia.application.AppHost;
import com.quanonia.application.BillingPlatform;
import com.quanonia.application.EngineStartDialogFragment;
import com.quanonia.application.KarismaBridge;
import com.quanonia.application.MainActivity;
import com.quanonia.application.billing.BillingHandler;
import com.util.billing.BillingController;
import com.util.billing.ResponseHandler;
import com.util.iab.IabHelper;
import com.util.iab.OnIabPurchaseFinishedListener;
import com.util.license.LicenseVerifier;

import enginestub.EngineLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The licence check and the Google Play billing path, through MainActivity as the engine drives it */
@RunWith(RobolectricTestRunner.class)
public class LicenseAndPlayBillingTest
{
	/**
	 * Puts the shared statics back to their defaults so the next test starts clean. It then waits
	 * up to 3000 ms for each live thread whose class is named DismissThread, so none of them
	 * carries over into the next test.
	 */
	@After
	public void restore() throws InterruptedException
	{
		MainActivity.billingType = BillingPlatform.CHINAMOBILE_MM_BILLING;
		KarismaBridge.pairList.clear();
		ResponseHandler.unregister();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getSimpleName().equals("DismissThread"))
				thread.join(3000);
	}

	/**
	 * No licensing service is installed here, so the launch leaves the generic error dialog up.
	 * Pressing its positive button must finish the activity.
	 */
	@Test
	public void licenceIsRefusedAndItsErrorDialogQuits()
	{
		MainActivity activity = AppHost.launch().get();
		AlertDialog error = showing(activity.getString(R.string.generic_error));

		// The screen dump is the assertion message, so a failure prints what was showing instead.
		assertNotNull(AppHost.screen(activity), error);
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void licenceIsRefusedEvenWhenALicensingServiceAnswers()
	{
		// Installed before launch so that the licensing action resolves at bind time.
		answer("com.android.vending.licensing.ILicensingService");
		MainActivity activity = AppHost.launch().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// The first connection unbound is the LicenseVerifier, and no connection remains bound
		// afterwards.
		assertTrue(app.getUnboundServiceConnections().get(0) instanceof LicenseVerifier);
		assertTrue(app.getBoundServiceConnections().isEmpty());
		assertNotNull(showing(activity.getString(R.string.generic_error)));
		// Nothing has pressed the dialog's button yet, so the activity must still be alive.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void playBillingCannotConnectAndReportsTheFailedPurchase()
	{
		// No billing service is installed, so the launch shows cannot_connect_message and
		// billingSupported stays false.
		MainActivity activity = launchPlay().get();
		BillingHandler billing = (BillingHandler) activity.billing;

		assertNotNull(showing(activity.getString(R.string.cannot_connect_message)));
		assertFalse(billing.billingManager.observer.billingSupported);

		// Set by hand before the bridge calls below; with billingSupported false, inAppAvailable
		// is expected to answer 0.
		billing.enabled = true;
		KarismaBridge.variableMethod8("", 1);
		assertEquals(0, KarismaBridge.inAppAvailable());

		KarismaBridge.variableMethod("Gold_Pack");
		// Drains the lines printed so far, so the next take holds only what variableMethod6
		// caused.
		EngineLog.take();
		KarismaBridge.variableMethod6();
		// Exactly one native call is expected, carrying the product id lower-cased from
		// "Gold_Pack" to "gold_pack". buying staying false then shows that no purchase was left in
		// progress.
		assertEquals("nativeFacebookApp(2, \"gold_pack\")\n", EngineLog.take());
		assertFalse(billing.billingManager.buying);

		((EngineStartDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).showStartingEngine();
		// After the fragment tagged "dialog" switches to its starting-engine view, the screen must
		// hold both that text and a view of class LoadingIndicatorView.
		String screen = AppHost.screen(activity);
		assertTrue(screen, screen.contains(activity.getString(R.string.starting_engine)));
		assertTrue(screen, screen.contains("LoadingIndicatorView"));
	}

	@Test
	public void restoreShowsWhyItCannotRunAndIsRefusedWhileOneRuns()
	{
		MainActivity activity = launchPlay().get();
		BillingController manager = ((BillingHandler) activity.billing).billingManager;
		// Each variableMethod3 call below is refused with its own dialog, and each dialog is
		// closed before the next condition is set. billing_not_supported shows while
		// billingSupported is false, no_billing_supported once it is true, and
		// no_internet_connection once there is no active network.
		close(activity, R.string.cannot_connect_message);

		KarismaBridge.variableMethod3();
		close(activity, R.string.billing_not_supported_message);
		// A refused call must leave neither buying nor pending set.
		assertFalse(manager.buying || manager.pending);

		// No service ever says billing is supported here, so the test marks it to reach "unavailable"
		manager.observer.billingSupported = true;
		KarismaBridge.variableMethod3();
		close(activity, R.string.no_billing_supported);
		assertFalse(manager.buying || manager.pending);

		// A null active network is how "no connection" is produced on this host.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		KarismaBridge.variableMethod3();
		close(activity, R.string.no_internet_connection);
		assertFalse(manager.buying || manager.pending);

		// The dialog count proves the call made while buying shows nothing new. It only clears
		// pendingPayload to "" and leaves buying true.
		int shown = ShadowDialog.getShownDialogs().size();
		manager.buying = true;
		manager.pendingPayload = "payload";
		KarismaBridge.variableMethod3();
		idle();
		assertEquals("", manager.pendingPayload);
		assertTrue(manager.buying);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pauseAndResumeMoveTheObserverAndResultsReachTheHelper() throws Exception
	{
		ActivityController<MainActivity> controller = launchPlay();
		BillingHandler billing = (BillingHandler) controller.get().billing;
		BillingController manager = billing.billingManager;
		// The observer is read from ResponseHandler's private static field. It holds
		// manager.observer while the activity is resumed, is null after pause and stop, and comes
		// back on restart.
		assertSame(manager.observer, observer());

		controller.pause().stop();
		assertNull(observer());
		controller.restart();
		assertSame(manager.observer, observer());

		// While buying is true, stopping the activity must leave the observer registered.
		manager.buying = true;
		controller.pause().stop();
		assertSame(manager.observer, observer());

		IabHelper helper = billing.getIabHelper();
		// An empty listener, set only so the test can see the helper clear it.
		helper.purchaseListener = new OnIabPurchaseFinishedListener() {};
		// Request code 10001 with result -1 (Activity.RESULT_OK) and no data must reach the
		// IabHelper, which then drops purchaseListener.
		controller.get().onActivityResult(10001, -1, null);
		assertNull(helper.purchaseListener);
	}

	@Test
	public void exitGameAndExitAppUnbindTheServicesThatAnswered()
	{
		// Both billing actions resolve here, so variableMethod8 and one idle complete the
		// IabHelper setup.
		answer("com.android.vending.billing.MarketBillingService.BIND");
		answer("com.android.vending.billing.InAppBillingService.BIND");
		MainActivity activity = launchPlay().get();
		BillingHandler billing = (BillingHandler) activity.billing;
		IabHelper helper = billing.getIabHelper();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		KarismaBridge.variableMethod8("", 1);
		idle();
		assertTrue(helper.setupDone);
		assertEquals(0, KarismaBridge.inAppAvailable());
		// Kept now because exitApp leaves getIabHelper() null afterwards.
		Object iab = helper.serviceConnection;

		// showing() returns null when the dialog is absent, so a missing dialog fails here with a
		// NullPointerException rather than an assertion.
		showing(activity.getString(R.string.generic_error)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// Pressing OK finishes the activity, the first broadcast must carry the DISABLED action,
		// and billingClient must be among the unbound connections.
		assertEquals("com.android.vending.billing.DISABLED", app.getBroadcastIntents().get(0).getAction());
		assertTrue(app.getUnboundServiceConnections().contains(billing.billingManager.billingClient));

		billing.exitApp();
		assertTrue(app.getUnboundServiceConnections().contains(iab));
		assertNull(billing.getIabHelper());
	}

	/**
	 * billingType is static, so it must be set before AppHost.launch for the activity's billing to
	 * be the BillingHandler the tests cast to. restore() sets it back afterwards.
	 */
	private static ActivityController<MainActivity> launchPlay()
	{
		MainActivity.billingType = BillingPlatform.GOOGLEPLAY_BILLING;
		return AppHost.launch();
	}

	/** Installs a service in the store's package that answers the action */
	private static void answer(String action)
	{
		// The action doubles as the class name inside the com.android.vending package. Both the
		// service and its intent filter are registered so that an intent with this action resolves
		// to it.
		ComponentName service = new ComponentName("com.android.vending", action);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
	}

	private static Object observer() throws Exception
	{
		// The field is private and static, so it is read by reflection with a null instance.
		Field field = ResponseHandler.class.getDeclaredField("observer");
		field.setAccessible(true);
		return field.get(null);
	}

	private static AlertDialog showing(String message)
	{
		// Runs queued work first so that a dialog posted by the last call is already showing.
		idle();
		// getShownDialogs keeps dismissed dialogs too, hence the isShowing check. A dialog without
		// a message yields "null" through String.valueOf. The first showing match wins, and null
		// means none matched.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				return (AlertDialog) dialog;
		return null;
	}

	/** Asserts the dialog with the message shows, then presses its OK */
	private static void close(MainActivity activity, int message)
	{
		AlertDialog dialog = showing(activity.getString(message));
		// A missing dialog fails with the whole screen dump as the message.
		assertNotNull(AppHost.screen(activity), dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles after the click so the work the button posts runs before the next step.
		idle();
	}

	private static void idle()
	{
		// Runs every task queued on the main looper now, on the test thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
