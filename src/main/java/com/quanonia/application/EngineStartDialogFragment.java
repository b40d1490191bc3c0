/*
 * Builds the app's startup and error dialogs from a queue of integer types: callers add types to
 * pendingTypes, each onCreateDialog takes the head, and onDismiss shows the fragment again while
 * entries remain, so queued dialogs appear one after another. Most texts come from
 * KarismaBridge.nativeTranslate, with a fallback to an app string resource when the key comes back
 * unchanged. The starting-engine UI has two forms. On older platforms it is a full-screen legacy
 * progress dialog; on newer ones it is a loading indicator view added to the activity's
 * contentLayout. Gingerbread and later also get a bottom-aligned progress dialog. scheduleDismiss
 * and startDismissThread remove this UI through DismissRunnable and DismissThread, and setActivity
 * must come first because every path uses activity.
 */
package com.quanonia.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class EngineStartDialogFragment extends DialogFragment {
	/**
	 * Set by setActivity and null until then; every dialog builder and resource lookup below goes
	 * through it.
	 */
	MainActivity activity = null;

	/**
	 * Type taken by the last onCreateDialog; 1 to 9 select a specific dialog, and any other value
	 * selects the generic error.
	 */
	private int dialogType = 0;
	/**
	 * Bottom-aligned spinner with the starting-engine text; it is created only on Gingerbread and
	 * later and stays null on older releases.
	 */
	ProgressDialog progressDialog;
	/**
	 * Full-screen progress dialog whose content is swapped for a background image; type 4 uses it,
	 * and so do starts on Ice Cream Sandwich MR1 or older.
	 */
	ProgressDialog legacyProgressDialog;
	/**
	 * Dialog for type 7, which takes over the activity's contentLayout as its content.
	 */
	ProgressDialog waitDialog;
	/**
	 * Image view kept across starts on newer platforms; RemoveViewRunnable detaches it and sets it
	 * back to null.
	 */
	LoadingIndicatorView loadingIndicator = null;
	
	/**
	 * First-in-first-out queue of dialog types; it must hold an entry whenever the dialog is
	 * created, because onCreateDialog reads index 0 without checking and get(0) on an empty list
	 * throws IndexOutOfBoundsException.
	 */
	List<Integer> pendingTypes = new ArrayList<Integer>();

	/**
	 * Shows the alert with the getEglGl20RequiredId text directly, outside the queue; its only
	 * button quits the game through RetryClickListener.
	 */
	public final void showRetryDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final String dialogMessage = activity.getResources().getString(
				MainActivity.getEglGl20RequiredId());
		final String exitButtonText = activity.getResources().getString(
				MainActivity.getExitStringId());

		builder.setMessage(dialogMessage);

		// The alert cannot be cancelled, so the back key does not close it and the exit button is
		// the only way out.
		builder.setCancelable(false).setPositiveButton(exitButtonText,
				new RetryClickListener(this));

		final AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Called by the framework each time the fragment is shown. With pendingTypes holding [3, 6],
	 * the first show builds the no-internet alert and leaves [6]; dismissing it runs onDismiss,
	 * which shows the fragment again and builds the storage error.
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		// Each call consumes the next queued dialog type
		this.dialogType = pendingTypes.get(0);
		pendingTypes.remove(0);

		switch (this.dialogType) {
		case 1:
			String marketTitle = KarismaBridge
					.nativeTranslate("MARKET_CANNOT_CONNECT_TITLE");
			// If nativeTranslate hands back the key unchanged, the bundled resource string is used
			// instead; the same check is repeated for each translated text below.
			if (marketTitle.compareTo("MARKET_CANNOT_CONNECT_TITLE") == 0)
				marketTitle = activity.getResources().getString(
						MainActivity.getCannotConnectTitleId());

			String marketMessage = KarismaBridge
					.nativeTranslate("MARKET_CANNOT_CONNECT_MESSAGE");
			if (marketMessage.compareTo("MARKET_CANNOT_CONNECT_MESSAGE") == 0)
				marketMessage = activity.getResources().getString(
						MainActivity.getCannotConnectMessageId());

			final AlertDialog.Builder marketDialog = new AlertDialog.Builder(activity);
			marketDialog.setMessage(marketMessage);
			marketDialog.setTitle(marketTitle);
			String ok = KarismaBridge.nativeTranslate("OK");
			if (ok.compareTo("OK") == 0)
				ok = activity.getResources().getString(
						MainActivity.getOkId());
			// The dialog cannot be cancelled, so only the OK button closes it; the same holds for
			// every alert below.
			marketDialog.setCancelable(false).setPositiveButton(ok,
					new MarketErrorClickListener(this));

			return marketDialog.create();
			
		case 2:
			String billingTitle = KarismaBridge
					.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_TITLE");
			if (billingTitle.compareTo("ANDROID_BILLING_NOT_SUPPORTED_TITLE") == 0)
				billingTitle = activity.getResources().getString(
						MainActivity.getBillingNotSupportedTitleId());

			String billingMessage = KarismaBridge
					.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE");
			if (billingMessage
					.compareTo("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE") == 0)
				billingMessage = activity.getResources().getString(
						MainActivity.getBillingNotSupportedMessageId());

			final AlertDialog.Builder billingBuilder = new AlertDialog.Builder(
					activity);
			billingBuilder.setMessage(billingMessage);
			billingBuilder.setTitle(billingTitle);
			String billingOk = KarismaBridge.nativeTranslate("OK");
			if (billingOk.compareTo("OK") == 0)
				billingOk = activity.getResources().getString(
						MainActivity.getOkId());
			billingBuilder.setCancelable(false).setPositiveButton(billingOk,
					new BillingErrorClickListener(this));

			return billingBuilder.create();
		case 3: {
			final AlertDialog.Builder internetBuilder = new AlertDialog.Builder(
					activity);

			String noInternetMessage = KarismaBridge
					.nativeTranslate("ERROR_NO_INTERNET");
			if (noInternetMessage.compareTo("ERROR_NO_INTERNET") == 0)
				noInternetMessage = activity.getResources().getString(
						MainActivity.getNoInternetStringId());

			String noInternetButtonTitle = KarismaBridge
					.nativeTranslate("OK");
			if (noInternetButtonTitle.compareTo("OK") == 0)
				noInternetButtonTitle = activity.getResources().getString(
						MainActivity.getOkId());

			internetBuilder
					.setMessage(noInternetMessage)
					.setCancelable(false)
					.setPositiveButton(noInternetButtonTitle, new InternetErrorClickListener(this));

			return internetBuilder.create();
		}
		// Shows an indeterminate progress dialog with the starting text, then replaces its whole
		// content with a plain layout that carries the background image.
		case 4: {
			String startingString = KarismaBridge
					.nativeTranslate("STARTING_ENGINE");
			if (startingString.compareTo("STARTING_ENGINE") == 0)
				startingString = activity.getResources().getString(
						MainActivity.getStartingEngineId());

			legacyProgressDialog = ProgressDialog.show(activity,
					"", startingString, true);

			LinearLayout layout = new LinearLayout(activity);

			// Gingerbread and later get one background resource, and older releases get the other;
			// the same split is used each time the background is set below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				layout.setBackgroundResource(MainActivity.getBgImageId());
			} else {
				layout.setBackgroundResource(MainActivity.getBgImage2Id());
			}

			legacyProgressDialog.setContentView(layout);
			
			return legacyProgressDialog;
		}
		// Uses the same platform split as showStartingEngine. On Ice Cream Sandwich MR1 or older
		// it shows the legacy full-screen dialog; otherwise it adds the reusable indicator to
		// contentLayout. On Gingerbread and later it also shows the bottom dialog.
		case 5: {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				legacyProgressDialog = ProgressDialog.show(activity,
					"", "", true);

				LinearLayout layout = new LinearLayout(activity);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					layout.setBackgroundResource(MainActivity.getBgImageId());
				} else {
					layout.setBackgroundResource(MainActivity.getBgImage2Id());
				}

				legacyProgressDialog.setContentView(layout);
			
			
			} else {
				if (loadingIndicator == null) {
					loadingIndicator = new LoadingIndicatorView(this, activity);
				}
			
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					loadingIndicator.setImageResource(MainActivity.getBgImageId());
				} else {
					loadingIndicator.setImageResource(MainActivity.getBgImage2Id());
				}
				// ViewGroup.addView rejects a child that already has a parent, so the indicator
				// must have been detached, as RemoveViewRunnable does, before a second start.
				activity.contentLayout.addView(loadingIndicator);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				String startingString = KarismaBridge
						.nativeTranslate("STARTING_ENGINE");
				if (startingString.compareTo("STARTING_ENGINE") == 0) {
					startingString = activity.getResources().getString(
							MainActivity.getStartingEngineId());
				}

				progressDialog = ProgressDialog.show(activity,
						"", startingString, true);
				progressDialog.getWindow().setGravity(Gravity.BOTTOM);
			}
			// Only the bottom dialog is handed back to the fragment; the legacy dialog and the
			// indicator are kept in their fields and closed by the dismiss helpers.
			return progressDialog;
		}
		// Storage access error, whose button text falls back to the Exit resource.
		case 6: {
			final AlertDialog.Builder noSdBuilder = new AlertDialog.Builder(
					activity);

			String noSdMessage = KarismaBridge
					.nativeTranslate("ERROR_ACCESS_SDCARD");
			if (noSdMessage.compareTo("ERROR_ACCESS_SDCARD") == 0)
				noSdMessage = activity.getResources().getString(
						MainActivity.getErrorSdcardStringId());

			String noSdButtonTitle = KarismaBridge.nativeTranslate("EXIT");
			if (noSdButtonTitle.compareTo("EXIT") == 0)
				noSdButtonTitle = activity.getResources().getString(
						MainActivity.getExitStringId());

			noSdBuilder.setMessage(noSdMessage)
					.setCancelable(false)
					.setPositiveButton(noSdButtonTitle, new ExitClickListener(this));

			return noSdBuilder.create();
		}
		// Bottom wait dialog whose starting text is read straight from resources, with no
		// translation step.
		case 7: {

			waitDialog = ProgressDialog.show(activity,
					"", activity.getResources().getString(
							MainActivity.getStartingEngineId()),
					true);
			waitDialog.getWindow().setGravity(Gravity.BOTTOM);

			// The dialog's content becomes the activity's own contentLayout, taken from its parent.
			((ViewGroup) activity.contentLayout.getParent()).removeView(activity.contentLayout);
			// The view must be removed from its old parent first, because a view can have only one
			// parent at a time.
			waitDialog.setContentView(activity.contentLayout);

			return waitDialog;
		}
		// Uses the same translation keys as type 2, but falls back to different resources and
		// sends its button to BillingNoticeClickListener.
		case 8: {

			String billingNoticeTitle = KarismaBridge
					.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_TITLE");
			if (billingNoticeTitle
					.compareTo("ANDROID_BILLING_NOT_SUPPORTED_TITLE") == 0)
				billingNoticeTitle = activity.getResources().getString(
						MainActivity.getNoBillingSupportedTitleId());

			String billingNoticeMessage = KarismaBridge
					.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE");
			if (billingNoticeMessage
					.compareTo("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE") == 0)
				billingNoticeMessage = activity.getResources().getString(
						MainActivity.getNoBillingSupportedId());

			String billingNoticeOk = KarismaBridge.nativeTranslate("OK");
			if (billingNoticeOk.compareTo("OK") == 0)
				billingNoticeOk = activity.getResources().getString(
						MainActivity.getOkId());

			final AlertDialog.Builder billingNoticeBuilder = new AlertDialog.Builder(
					activity);
			billingNoticeBuilder.setMessage(billingNoticeMessage);
			billingNoticeBuilder.setTitle(billingNoticeTitle);
			billingNoticeBuilder.setCancelable(false).setPositiveButton(billingNoticeOk, new BillingNoticeClickListener(this));

			return billingNoticeBuilder.create();
		}
		// Queued form of showRetryDialog with the same untranslated texts; its button quits the
		// game.
		case 9: {
			final AlertDialog.Builder retryBuilder = new AlertDialog.Builder(
					activity);

			final String retryMessage = activity.getResources()
					.getString(MainActivity.getEglGl20RequiredId());
			final String retryButtonText = activity.getResources().getString(
					MainActivity.getExitStringId());

			retryBuilder.setMessage(retryMessage);

			retryBuilder.setCancelable(false).setPositiveButton(retryButtonText, new RetryNoticeClickListener(this));

			return retryBuilder.create();
		}
		// Any unlisted type, including 0, gets a generic error alert that uses the same resource
		// for both title and message.
		default: {
			final AlertDialog.Builder defaultBuilder = new AlertDialog.Builder(
					activity);
			defaultBuilder
					.setMessage(activity.getResources().getString(
							MainActivity.getGenericErrorId()));
			defaultBuilder.setTitle(activity.getResources().getString(
					MainActivity.getGenericErrorId()));
			String defaultOk = KarismaBridge.nativeTranslate("OK");
			if (defaultOk.compareTo("OK") == 0)
				defaultOk = activity.getResources().getString(
						MainActivity.getOkId());
			defaultBuilder.setCancelable(false).setPositiveButton(defaultOk, new DefaultClickListener(this));

			return defaultBuilder.create();
		}
		}
	}

	/** The next queued type is shown once the current dialog is gone */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Lets DialogFragment finish its own dismissal before the same fragment is shown again
		// from the queue.
		super.onDismiss(dialog);
		// Reuses the same fragment and tag; each show leads to one more onCreateDialog, which
		// takes one more queued type.
		if (!pendingTypes.isEmpty())
			show(getFragmentManager(), "dialog");
	}

	public static void dismissDialog() {
	}

	/**
	 * Shows the starting-engine UI directly, outside the queue, using the same platform split as
	 * type 5.
	 */
	public final void showStartingEngine() {
		KarismaBridge.nativeTranslate("STARTING_ENGINE");
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			legacyProgressDialog = ProgressDialog.show(activity,
				"", "", true);

			LinearLayout layout = new LinearLayout(activity);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				layout.setBackgroundResource(MainActivity.getBgImageId());
			} else {
				layout.setBackgroundResource(MainActivity.getBgImage2Id());
			}

			legacyProgressDialog.setContentView(layout);
			legacyProgressDialog.show();

		} else {
			if (loadingIndicator == null) {
				loadingIndicator = new LoadingIndicatorView(this, activity);
			}
		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				loadingIndicator.setImageResource(MainActivity.getBgImageId());
			} else {
				loadingIndicator.setImageResource(MainActivity.getBgImage2Id());
			}
			// As in type 5, the indicator must not already be attached to another parent when it
			// is added here.
			activity.contentLayout.addView(loadingIndicator);
			
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			String startingString = KarismaBridge.nativeTranslate("STARTING_ENGINE");
			if (startingString.compareTo("STARTING_ENGINE") == 0) {
				startingString = activity.getResources().getString(
						MainActivity.getStartingEngineId());
			}

			progressDialog = ProgressDialog.show(activity,
					"", startingString, true);
			progressDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		// This check is needed because progressDialog is created only on Gingerbread and later.
		if (progressDialog != null)
			progressDialog.show();
	
	}

	/**
	 * Immediate teardown: DismissRunnable is posted to the UI thread and closes the dialogs there.
	 */
	public final void scheduleDismiss() {
		activity.runOnUiThread(new DismissRunnable(this));
	}

	/**
	 * Must be called before any show, create or dismiss method, because all of them go through
	 * activity.
	 */
	public final void setActivity(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Delayed teardown: DismissThread waits one second on its own thread before it dismisses
	 * anything.
	 */
	public final void startDismissThread() {
		DismissThread thread = new DismissThread(this);

		thread.start();
	}
}
