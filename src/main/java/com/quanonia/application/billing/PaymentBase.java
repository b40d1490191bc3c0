/*
 * Shared purchase flow for billing platforms; each subclass supplies the platform name and the
 * charge call. setServerParams stores the server address, marks the config loaded and starts
 * IapConfigThread. Until then, or while the device id is null or empty, requestPurchase fails at
 * once and verifyPurchase reports code 1. Once ready, purchases, verification and restores each
 * run on their own thread, which reads the server fields and deviceId directly.
 */
package com.quanonia.application.billing;

import android.content.Intent;

import com.quanonia.application.KarismaBridge;
import com.util.BillingConstants;

import java.util.Vector;

public abstract class PaymentBase implements PaymentListener
{
	/**
	 * Set by each requestPurchase and read when the platform reports a charge result, so a second
	 * request before the first result replaces it.
	 */
	protected String productId;
	/**
	 * Ids registered through addProduct; IapConfigThread reports only these.
	 */
	Vector<ProductId> productIds = new Vector<ProductId>();
	private boolean configLoaded = false;
	String serverUrl = "http://192.168.100.47";
	String serverPort = "3001";
	String serverPath = "";
	String deviceId = KarismaBridge.GetDeviceInfo(12);

	protected abstract void chargeMoney(int amount);
	protected abstract String getPlatformName();

	protected static void notifySuccess(String productId)
	{
		KarismaBridge.variableMethod4(0, productId);
	}

	protected static void notifyFailure(String productId)
	{
		KarismaBridge.variableMethod4(2, productId);
	}

	public abstract String getSessionId();

	/**
	 * True only after setServerParams has run and with a non-null, non-empty device id.
	 */
	private boolean isReady()
	{
		return !(deviceId == null || deviceId.isEmpty()) && configLoaded;
	}

	@Override
	public final void requestPurchase(final String productId)
	{
		this.productId = productId;

		if (!isReady())
		{
			notifyFailure(productId);
		}
		else
		{
			ItemStatusThread thread = new ItemStatusThread(this, productId, this);

			thread.start();
		}
	}

	@Override
	public final int getProductType()
	{
		return 0;
	}

	@Override
	public final int getPayType()
	{
		return 0;
	}

	@Override
	public final void onInit()
	{
		
	}

	@Override
	public final void onDestroy()
	{
		
	}

	@Override
	public final boolean onActivityResult(final int request, final int response, Intent intent)
	{
		return false;
	}

	@Override
	public final void setServerParams(final String serverUrl, final String serverPort, final String serverPath)
	{
		if (BillingConstants.debugLogging)
			String.format("[ChinaSDKBase] SetServerParams(%s,%s,%s)", serverUrl, serverPort, serverPath);

		this.serverUrl = serverUrl;
		this.serverPort = serverPort;
		this.serverPath = serverPath;

		this.configLoaded = true;

		if (BillingConstants.debugLogging)
			String.format("[ChinaSDKBase] RequestIAPConfig()");

		// Each call starts a new config request, so calling twice fetches twice.
		IapConfigThread thread = new IapConfigThread(this);

		thread.start();
	}

	@Override
	public final void setMongoId(String mongoUserId)
	{
		if (BillingConstants.debugLogging)
			String.format("[ChinaSDKBase] OnSetMongoId(%s)", mongoUserId);
	}

	@Override
	public final void verifyPurchase(String productId)
	{
		if (!isReady())
		{
			KarismaBridge.nativeInappVerification(1, productId);
		}
		else
		{
			SetBoughtThread thread = new SetBoughtThread(this, productId, this);

			thread.start();
		}
	}

	@Override
	public final void restoreItems()
	{
		// When not ready this does nothing, not even a failure report.
		if (isReady())
		{
			RestoreItemsThread thread = new RestoreItemsThread(this);

			thread.start();
		}
	}

	@Override
	public final void reportLoginResult(int rc)
	{
		KarismaBridge.InAppLoginComplete(0, getSessionId());
	}

	@Override
	public final void onLoginFailed()
	{
		KarismaBridge.InAppLoginComplete(1, getSessionId());
	}

	@Override
	public final void addProduct(String productId)
	{
		productIds.add(new ProductId(productId));
	}
}
