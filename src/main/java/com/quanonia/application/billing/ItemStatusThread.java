/*
 * Checks on its own thread whether the user already owns an item, then either reports success or
 * starts a charge. PaymentBase.requestPurchase starts it. A true itemExists ends with
 * notifySuccess, and a false one with a product_id calls chargeMoney on the callback. Every other
 * outcome, including HTTP errors and exceptions, calls notifyFailure. The result of a started
 * charge arrives later through the platform's callback, not here.
 */
package com.quanonia.application.billing;

import android.util.Log;

import com.util.BillingConstants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ItemStatusThread extends Thread
{
	final PaymentBase payment;
	final String itemId;
	final PaymentBase callback;

	ItemStatusThread(PaymentBase payment, String itemId, PaymentBase callback)
	{
		super();

		this.payment = payment;
		this.itemId = itemId;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		// The user id is the platform name followed by the device id, for example mobilemm plus
		// the id held by PaymentBase.
		String userId = payment.getPlatformName() + payment.deviceId;
		String url = payment.serverUrl + ":" + payment.serverPort + "/items" + payment.serverPath + "/getItemStatus/" + payment.getPlatformName() + "/" + userId + "/" + itemId;

		if (BillingConstants.debugLogging)
			String.format("GET %s", new Object[]
			{ url });
		HttpGet get = new HttpGet(url);
		try
		{

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				String objResponse = EntityUtils.toString(response.getEntity());
				JSONObject itemStatus = (JSONObject) new JSONTokener(objResponse).nextValue();
				String serverError;
				if (itemStatus.has("SERVER_ERROR"))
				{
					if (BillingConstants.debugLogging)
					{
						serverError = itemStatus.getString("SERVER_ERROR");
						Log.e("karisma_java", String.format("[GetItemStatus] Server returned error %s", new Object[]
						{ serverError }));
					}
					// Returns at once, so a SERVER_ERROR reply never reaches the itemExists
					// checks.
					PaymentBase.notifyFailure(itemId);
					return;
				}
				boolean itemExists;
				if (itemStatus.has("itemExists"))
				{
					itemExists = itemStatus.getBoolean("itemExists");
					if (itemExists)
					{
						PaymentBase.notifySuccess(itemId);
					}
					else if (itemStatus.has("product_id"))
					{
						// product_id is passed as chargeMoney's amount argument.
						int product_id = itemStatus.getInt("product_id");
						this.callback.chargeMoney(product_id);
					}
					else
					{
						if (BillingConstants.debugLogging)
							Log.e("karisma_java", String.format("[GetItemStatus] Bad response from server (missing product_id)", new Object[0]));
						PaymentBase.notifyFailure(itemId);
					}
				}
				else
				{
					if (BillingConstants.debugLogging)
						Log.e("karisma_java", String.format("[GetItemStatus] Bad response from server (missing itemExists)", new Object[0]));
					PaymentBase.notifyFailure(itemId);
				}
			}
			else
			{
				Log.e("karisma_java", "Http Error");
				String serverError = EntityUtils.toString(response.getEntity());
				Log.e("karisma_java", serverError);
				PaymentBase.notifyFailure(itemId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("karisma_java", "Exception");
			PaymentBase.notifyFailure(itemId);
		}
	}
}
