/*
 * Binds to the store's billing service on first use and answers each request with whether it was
 * sent. sendRequest binds only when the package manager lists a matching service, and it keeps the
 * bound flag so later calls do not bind again. It then logs why nothing was sent when debugLogging
 * is on, and returns false. The ServiceConnection callbacks only track the binder in service,
 * while unbind both unbinds and forgets it.
 */
package com.util.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.util.BillingConstants;

/**
 * Client of the Market billing service. Every request first binds the service; where no such
 * service answers, the request cannot be sent and the caller is told so. A bound service cannot
 * be asked either: this client carries no stub of the billing interface, so no request is sent
 * and every request answers false.
 */
public class BillingService implements ServiceConnection
{
	Context context;
	IBinder service;
	private boolean bound = false;

	public void setContext(Context aContext)
	{
		context = aContext;
	}

	/** Whether the request could be sent that asks if billing of the given type is supported */
	public boolean checkBillingSupported(String type)
	{
		return sendRequest("CHECK_BILLING_SUPPORTED " + type);
	}

	/** Whether the request could be sent that restores the user's purchases */
	public boolean isRestoreAvailable()
	{
		return sendRequest("RESTORE_TRANSACTIONS");
	}

	/** Whether the request could be sent that buys the item */
	public boolean requestPurchase(String itemId)
	{
		return sendRequest("REQUEST_PURCHASE " + itemId);
	}

	/**
	 * Synchronized together with unbind and the callbacks, so bound and service only change under
	 * one lock.
	 */
	private synchronized boolean sendRequest(String request)
	{
		if (!bound)
		{
			Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			intent.setPackage("com.android.vending");
			// Querying first keeps bindService from being tried where no matching service exists.
			// With no match, bound stays false and the next request tries again.
			if (!context.getPackageManager().queryIntentServices(intent, 0).isEmpty())
				bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		if (BillingConstants.debugLogging)
			Log.e("karisma_java-BillingService", request + " not sent: " + (bound ? "no billing interface" : "no billing service"));
		return false;
	}

	/** Drops the service the client holds */
	public synchronized void stopSelf()
	{
		service = null;
	}

	public synchronized void unbind()
	{
		if (bound)
		{
			context.unbindService(this);
			bound = false;
		}
		service = null;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder aService)
	{
		service = aService;
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name)
	{
		service = null;
	}
}
