/*
 * When the service connects, stores its binder on the helper, marks setup done and then reports
 * response 3 to the listener, so finished setup does not mean billing works. Disconnection only
 * clears the binder and leaves setupDone set.
 */
package com.util.iab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the in-app billing service for one helper. Once bound, the service would be asked
 * whether billing is supported; this client carries no stub of its interface, so setup ends as
 * unavailable (response 3).
 */
public class IabServiceConnection implements ServiceConnection
{
	final IabHelper helper;
	final OnIabSetupFinishedListener listener;

	public IabServiceConnection(IabHelper aHelper, OnIabSetupFinishedListener aListener)
	{
		helper = aHelper;
		listener = aListener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		helper.service = service;
		helper.setupDone = true;
		listener.onIabSetupFinished(new IabResult(3, "Billing service cannot be asked on this device."));
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		helper.service = null;
	}
}
