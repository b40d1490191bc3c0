/*
 * Holds the shared state of the Market purchase path. buyProduct raises buying and pending, then
 * asks billingClient. If the request is not accepted, it lowers both flags and at once reports the
 * failure to the engine through variableMethod4 with code 2. With the BillingService shown,
 * requestPurchase returns false, so every call takes that failure path.
 */
package com.util.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.quanonia.application.KarismaBridge;
import com.quanonia.application.MainActivity;

/**
 * State of the Market billing path. BillingHandler builds the handler, observer and client;
 * buying doubles as the restore lock, and the restore runners free it.
 */
public class BillingController
{
	public final MainActivity context;
	public Handler handler;
	public BillingObserver observer;
	public BillingService billingClient;

	public boolean billingSupported = true;
	public boolean buying = false;
	public boolean pending = false;
	public boolean restoring = false;
	public boolean purchaseCompleted = false;
	public String pendingPayload = "";

	public BillingController(MainActivity aContext)
	{
		context = aContext;
	}

	/** Asks the billing service for the purchase; when it cannot be asked, the engine is told the purchase failed */
	public void buyProduct(String id)
	{
		buying = true;
		pending = true;
		// billingClient must be assigned before the first purchase, or this call throws.
		if (!billingClient.requestPurchase(id))
		{
			buying = false;
			pending = false;
			KarismaBridge.variableMethod4(2, id);
		}
	}

	public boolean isNetworkConnected()
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
