/*
 * Records a purchase with a POST on its own thread and reports the outcome through
 * nativeInappVerification: 0 when the server accepts it, 1 otherwise. PaymentBase.verifyPurchase
 * starts it once ready. The user id is built as in ItemStatusThread, and the server must echo it
 * back exactly for the purchase to count.
 */
package com.quanonia.application.billing;

import android.util.Log;

import com.quanonia.application.KarismaBridge;
import com.util.BillingConstants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class SetBoughtThread extends Thread
{
	final PaymentBase payment;
	final String itemId;
	final PaymentBase callback;

	SetBoughtThread(PaymentBase payment, String itemId, PaymentBase callback)
	{
		super();

		this.payment = payment;
		this.itemId = itemId;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		String userId = payment.getPlatformName() + payment.deviceId;
		String url = payment.serverUrl + ":"

		+ payment.serverPort + "/items" + payment.serverPath + "/setItemAsBought/" + payment.getPlatformName() + "/" + userId + "/" + itemId;

		if (BillingConstants.debugLogging)
			String.format("POST %s", new Object[]
			{ url });

		HttpPost request = new HttpPost(url);
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				String objResponse = EntityUtils.toString(response.getEntity());
				JSONObject setItemAsBought = (JSONObject) new JSONTokener(objResponse).nextValue();
				// A SERVER_ERROR reply reports 1 and returns before the userId check.
				if (setItemAsBought.has("SERVER_ERROR"))
				{
					if (BillingConstants.debugLogging)
					{
						String serverError = setItemAsBought.getString("SERVER_ERROR");
						Log.e("karisma_java", String.format("[SetItemAsBought] Server returned error %s", new Object[]
						{ serverError }));
					}
					KarismaBridge.nativeInappVerification(1, itemId);
					return;
				}
				String userIdResponse;
				if (setItemAsBought.has("userId"))
				{
					userIdResponse = setItemAsBought.getString("userId");
					// Any userId other than the one in the request reports 1.
					if (userIdResponse.equals(userId))
					{
						KarismaBridge.nativeInappVerification(0, itemId);
					}
					else
					{
						KarismaBridge.nativeInappVerification(1, itemId);
					}
				}
				else
				{
					if (BillingConstants.debugLogging)
						Log.e("karisma_java", String.format("[SetItemAsBought] Bad response from server (missing userId)", new Object[0]));
					KarismaBridge.nativeInappVerification(1, itemId);
				}
			}
			else
			{
				Log.e("karisma_java", "Http Error");
				String serverError = EntityUtils.toString(response.getEntity());
				Log.e("karisma_java", serverError);
				KarismaBridge.nativeInappVerification(1, itemId);
			}
		}
		catch (Exception e)
		{
			// On an exception the item goes to notifyFailure, so the result arrives as
			// variableMethod4 with code 2.
			e.printStackTrace();
			Log.e("karisma_java", "Exception");
			PaymentBase.notifyFailure(itemId);
		}
	}
}
