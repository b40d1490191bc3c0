/*
 * Implements PaymentListener over two billing paths: a BillingController with a BillingService,
 * built only when BillingConstants.billingEnabled is set, and an IabHelper, which is always built.
 * startGame must run first, because later calls dereference these fields. reportLoginResult binds
 * the helper to the Play billing service, and once setup finishes a SkuInventoryListener queries
 * details for the ids gathered by addProduct. Purchases and restores go through the controller.
 * resumeGame and pauseGame register and unregister its observer with ResponseHandler, and exitApp
 * releases both paths.
 */
package com.quanonia.application.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quanonia.application.KarismaBridge;
import com.util.BillingConstants;
import com.util.billing.BillingController;
import com.util.billing.BillingObserver;
import com.util.billing.BillingService;
import com.util.billing.ResponseHandler;
import com.util.billing.RestoreNoInternetRunner;
import com.util.billing.RestoreNotSupportedRunner;
import com.util.billing.RestoreUnavailableRunner;
import com.util.iab.IabHelper;
import com.util.iab.IabResult;
import com.util.iab.IabServiceConnection;
import com.util.iab.OnIabPurchaseFinishedListener;
import com.util.iab.OnIabSetupFinishedListener;

public final class BillingHandler implements PaymentListener
{
	/**
	 * Null before startGame and after exitApp; reportLoginResult and onActivityResult dereference
	 * it without a check.
	 */
	IabHelper iabHelper;
	
	public BillingController billingManager;

	public int			mode = 0;
	/**
	 * getPayType answers 1 only while this and billingEnabled are both true; the inventory
	 * listeners clear it when setup reports a non-zero response.
	 */
	public boolean		enabled = false;

	OnIabPurchaseFinishedListener purchaseListener = new PurchaseListener(this);
	
	public OnIabSetupFinishedListener setupListener =  new SkuInventoryLoader(this);
	
	@Override
	public void onInit()
	{
	}
	
	@Override
	public void onDestroy()
	{
	}

	@Override
	public void startGame()
	{
		if(BillingConstants.billingEnabled) {
			billingManager = new BillingController(KarismaBridge.mOwnerActivity);
			BillingController billingMgr = billingManager;
			// new Handler() binds to the calling thread's Looper, so startGame must run on a
			// thread that has one, such as the main thread.
			billingMgr.handler = new Handler();
			billingMgr.observer = new BillingObserver(billingMgr, billingMgr.handler);
			billingMgr.billingClient = new BillingService();
			billingMgr.billingClient.setContext(billingMgr.context);
			ResponseHandler.register(billingMgr.observer);
			// in-app items are not supported on this device
			if (!billingMgr.billingClient.checkBillingSupported("inapp")) {
				billingMgr.context.showDialogById(1);
				// Cleared so that restoreItems takes its not-supported branch and posts
				// RestoreNotSupportedRunner.
				billingMgr.observer.billingSupported = false;
			}
		}
		
		iabHelper = new IabHelper(KarismaBridge.mOwnerActivity, BillingConstants.responseAction);
		
		if(BillingConstants.debugLogging) {
			iabHelper.debugLog = true;
		}
	}
	@Override
	public void verifyPurchase(String aData) {
	}

	@Override
	public void onLoginFailed()
	{
	}
	
	@Override
	public void reportLoginResult(int modeIn) {
		mode = modeIn;
		
		IabHelper helper = iabHelper;
		OnIabSetupFinishedListener queryInventory = new SkuInventoryListener(this);
		// A second call after setup has completed throws; exitApp resets setupDone, and a
		// following startGame builds a new helper.
		if (helper.setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		// bind to the in-app billing service, or report it as unavailable
		helper.serviceConnection = new IabServiceConnection(helper, queryInventory);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// An explicit package is needed because Android 5.0 and later reject implicit intents in
		// bindService.
		intent.setPackage("com.android.vending");
		if (!helper.context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			helper.context.bindService(intent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			// Without the service, the listener gets response 3 at once; because it is non-zero,
			// owner.enabled becomes false.
			queryInventory.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	@Override
	public void addProduct(String aProductId)
	{
		// Goes into the list shared through PaymentListener, which the inventory listeners read
		// only when setup finishes.
		products.add(aProductId);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

			if (iabHelper.handleActivityResult(requestCode, resultCode, data))
			{
				return true;
			}
			else
			{
				return false;
			}
	}

	@Override
	public void resumeGame()
	{
    if(BillingConstants.billingEnabled) {
		// Get the current running instance of billing manager.
		// Register the billing manager with the response handler.
		BillingController billingMgr = billingManager;
		// This is the controller's flag, not observer.billingSupported. pauseGame clears it, so
		// the observer is registered again only after a pause that unregistered it.
		if (!billingMgr.billingSupported) {
			// Start the response handler.
			ResponseHandler.register(billingMgr.observer);
			billingMgr.billingSupported = true;
		}

		// We are in a restore state.
		billingMgr.restoring    = true;
    	}
	}

	@Override
	public void pauseGame()
	{
		// Get the current running instance of billing manager.
		if(BillingConstants.billingEnabled) {
			BillingController billingMgr = billingManager;
			// While a buy is in progress the observer stays registered and billingSupported stays
			// true, so the next resumeGame skips registering it again.
			if (!billingMgr.buying) {
				// We are not in a buy or restore state.
				ResponseHandler.unregister();
				billingMgr.billingSupported = false;
			}
			billingMgr.restoring    = false;
		}
	}

	@Override
	public void exitApp() {
		if(BillingConstants.billingEnabled) {
			billingManager.billingClient.stopSelf();
			billingManager.billingClient.unbind();
		}
		
        if (iabHelper != null) {
        	IabHelper helper = iabHelper;
        	if (helper.serviceConnection != null) {
        		// unbindService runs only when setup has completed; the references are dropped
        		// either way, and the null below makes the next startGame create a new helper.
        		if (helper.context != null && helper.setupDone) {
        			helper.context.unbindService(helper.serviceConnection);
        		}
        		helper.serviceConnection = null;
        		helper.service = null;
        		helper.purchaseListener = null;
        	}
        	helper.setupDone = false;
        }
        iabHelper = null;
	}

	@Override
	public void exitGame() {
    	if(BillingConstants.billingEnabled) {
		String action;
		action = "com.android.vending.billing.DISABLED";
		Intent intent = new Intent(action);
		KarismaBridge.mOwnerActivity.sendBroadcast(intent);
		billingManager.billingClient.stopSelf();
		billingManager.billingClient.unbind();
    	}
	}
	
    /**
     * Restores all purchases made by the currently logged on user.
     */
    @Override
    public void restoreItems() {

    	if(BillingConstants.billingEnabled) {
		BillingController billingMgr = billingManager;
		// buying works as a busy flag: a call made while it is set only clears pendingPayload, and
		// logs when debug logging is on.
		billingMgr.purchaseCompleted = false;

    	if (billingMgr.buying == false)
		{
			billingMgr.pending = true;
			billingMgr.buying  = true;
	    	
			// Checks run in order: network, then observer support, then restore availability; each
			// failure posts its runner to the UI thread.
			if (billingMgr.isNetworkConnected())
			{
			    	if (billingMgr.observer.billingSupported == true)
			    	{
						if (billingMgr.billingClient.isRestoreAvailable() == false) 
						{
			    			billingMgr.context.runOnUiThread(new RestoreUnavailableRunner(billingMgr));
						}
			    	}
			    	else
				    {
			    		//No Google Play installed / not supported device
			    		billingMgr.context.runOnUiThread(new RestoreNotSupportedRunner(billingMgr));
				    }
			}
			else
		    {
		    	//No internet connection
				billingMgr.context.runOnUiThread(new RestoreNoInternetRunner(billingMgr));
		    }	    
		}
		else
		{
			billingMgr.pendingPayload  = "";
			if (BillingConstants.debugLogging)
				Log.e("karisma_java-BillingMain", "ERROR BillingMain already restoring");
	    }

    	}
    }

	    
	@Override
	public void setServerParams(String aServer, String aPort,
			String aSslFlag) {

	}
	
	@Override
	public void setMongoId(String aMongoId) {
		
	}
	
	@Override
	public void requestPurchase(String aItemId) {

		if(BillingConstants.billingEnabled) {
			// Lowercased to match the inventory listeners, which query lowercase ids; for example,
			// "Gem_Pack" becomes "gem_pack".
			String id = aItemId.toLowerCase();
			billingManager.buyProduct(id);
		}
	}

	@Override
	public int getPayType() {
		 return (enabled && BillingConstants.billingEnabled ? 1 : 0);
	}

	@Override
	public int getProductType() {
	    return 1;
	}
	
	@Override
	public String getSessionId() {
		return "";
	}

	public IabHelper getIabHelper() {
		return iabHelper;
	}
}
