/*
 * Asks the billing server on its own thread which items this device can restore and reports each
 * id to native code. PaymentBase.restoreItems starts it only when ready. Failures are logged and
 * nothing is reported.
 */
package com.quanonia.application.billing;

import android.util.Log;

import com.quanonia.application.KarismaBridge;
import com.util.BillingConstants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class RestoreItemsThread extends Thread
{
	final PaymentBase payment;

	RestoreItemsThread(PaymentBase payment)
	{
		super();

		this.payment = payment;
	}

	@Override
	public final void run()
	{
		// The last segment is the platform name immediately followed by the device id, the same
		// string the other threads use as the user id.
		String url = payment.serverUrl + ":" + payment.serverPort + "/items" + payment.serverPath + "/getItemsToRestore/" + payment.getPlatformName() + payment.deviceId;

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
				JSONObject itemsToRestore = (JSONObject) new JSONTokener(objResponse).nextValue();
				String serverError;
				if (itemsToRestore.has("SERVER_ERROR"))
				{
					if (BillingConstants.debugLogging)
					{
						serverError = itemsToRestore.getString("SERVER_ERROR");
						Log.e("karisma_java", String.format("[RestoreItems] Server returned error %s", new Object[]
						{ serverError }));
					}
				}
				// A SERVER_ERROR is only logged; items are still read if present.
				if (itemsToRestore.has("items"))
				{
					JSONArray itemArray = itemsToRestore.getJSONArray("items");
					for (int i = 0; i < itemArray.length(); i++)
					{
						String itemId = itemArray.getString(i);

						// Each id is sent with code 3 in array order. One more call with an empty
						// id follows the loop, so at least that call is made even when the array
						// is empty.
						KarismaBridge.variableMethod4(3, itemId);
					}
					KarismaBridge.variableMethod4(3, "");
				}
				else if (BillingConstants.debugLogging)
				{
					Log.e("karisma_java", String.format("[RestoreItems] Bad response from server (missing items)", new Object[0]));
				}
			}
			else
			{
				Log.e("karisma_java", "Http Error");
				String serverError = EntityUtils.toString(response.getEntity());
				Log.e("karisma_java", serverError);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("karisma_java", "Exception");
		}
	}
}
