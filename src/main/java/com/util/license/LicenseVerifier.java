/*
 * Runs one licence check per verify call and always ends it with a single dontAllow. The refusal
 * comes at once when no licensing service is listed or the bind fails; otherwise it comes from the
 * connection callbacks, which unbind first. listener holds the pending check, and refuse takes it
 * and clears it before calling, so a later callback for the same check reports nothing.
 */
package com.util.license;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.util.BillingConstants;

/**
 * Checks the licence with the Play licensing service. Where no such service answers, the check
 * is refused at once. A bound service cannot be asked either: this client carries no stub of the
 * licensing interface, so it unbinds and refuses as well.
 */
public class LicenseVerifier implements ServiceConnection
{
	final Context context;
	final LicensePolicy policy;
	/** The application's public key, with which a licence answer would be checked */
	final String key;

	private LicenseListener listener;
	private boolean bound = false;

	public LicenseVerifier(Context aContext, LicensePolicy aPolicy, String aKey)
	{
		context = aContext;
		policy = aPolicy;
		key = aKey;
	}

	public synchronized void verify(LicenseListener aListener)
	{
		Intent intent = new Intent("com.android.vending.licensing.ILicensingService");
		intent.setPackage("com.android.vending");
		// Stored before binding so that the connection callback can find it. While already bound,
		// a further verify skips binding and is refused at once.
		listener = aListener;
		if (!bound && !context.getPackageManager().queryIntentServices(intent, 0).isEmpty())
		{
			bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (bound)
				return;
		}
		if (BillingConstants.debugLogging)
			Log.e("karisma_java-License", "No licensing service answers");
		refuse();
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service)
	{
		// No licence answer can be read from the service here, so the check is refused.
		release();
		refuse();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name)
	{
		release();
		refuse();
	}

	/** Unbinds from the licensing service, if bound */
	public synchronized void release()
	{
		if (bound)
		{
			context.unbindService(this);
			bound = false;
		}
	}

	/** Tells the waiting listener, once, that access is refused */
	private void refuse()
	{
		if (listener != null)
		{
			// Taken and cleared before the call, so each check is reported once even if both
			// connection callbacks fire.
			LicenseListener refused = listener;
			listener = null;
			refused.dontAllow();
		}
	}
}
