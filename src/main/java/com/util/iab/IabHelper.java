/*
 * Keeps the in-app billing session state. service and setupDone are written by
 * IabServiceConnection, and purchaseListener marks a purchase flow in progress. queryInventory
 * never returns an inventory: it always throws IabException with response 3, and its message tells
 * whether a service is bound. handleActivityResult claims a result only while a listener is set,
 * and it clears that listener, so a second result for the same flow returns false.
 */
package com.util.iab;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * In-app billing helper. BillingHandler binds it to the service through serviceConnection;
 * service is the bound binder, null while none is bound.
 */
public class IabHelper
{
	public final Context context;
	/** The application's public key, with which purchases would be checked */
	final String publicKey;

	public boolean debugLog = false;
	public boolean setupDone = false;
	public IabServiceConnection serviceConnection;
	public IBinder service;
	public OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context aContext, String aPublicKey)
	{
		context = aContext;
		publicKey = aPublicKey;
	}

	/** Details of the given products; fails unless a bound service can be asked */
	public Inventory queryInventory(List<String> skus) throws IabException
	{
		if (debugLog)
			Log.d("karisma_java-IabHelper", "queryInventory " + skus);
		if (service == null)
			throw new IabException(new IabResult(3, "Billing service unavailable on device."));
		throw new IabException(new IabResult(3, "Billing service cannot be asked on this device."));
	}

	/** True when the result belongs to a purchase flow of this helper; it ends that flow */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseListener == null)
			return false;
		if (debugLog)
			Log.d("karisma_java-IabHelper", "Purchase result " + resultCode);
		purchaseListener = null;
		return true;
	}
}
