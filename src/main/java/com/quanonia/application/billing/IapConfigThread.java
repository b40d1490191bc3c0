/*
 * Fetches the in-app product configuration from the billing server on its own thread and reports
 * each registered product and its price to native code. PaymentBase.setServerParams starts it.
 * Only ids already added through addProduct when the response arrives are sent. Errors are only
 * logged; nothing signals failure to the caller.
 */
package com.quanonia.application.billing;

import android.util.Log;

import com.quanonia.application.KarismaBridge;
import com.util.BillingConstants;

import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class IapConfigThread extends Thread
{
	final PaymentBase payment;

	IapConfigThread(PaymentBase payment)
	{
		super();

		this.payment = payment;
	}

	@Override
	public final void run()
	{
		// The URL is serverUrl:serverPort/items, then serverPath, then /getIAPConfig/ and the
		// platform name. serverPath is appended as-is, so it must be empty or start with a slash.
		String url = payment.serverUrl + ":" + payment.serverPort + "/items" + payment.serverPath + "/getIAPConfig/" + payment.getPlatformName();
		String.format("GET %s", url);
		HttpGet get = new HttpGet(url);
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				String objResponse = EntityUtils.toString(response.getEntity());
				JSONObject IAPConfig = (JSONObject) new JSONTokener(objResponse).nextValue();
				String serverError;
				// A SERVER_ERROR key is only logged; parsing still goes on.
				if (IAPConfig.has("SERVER_ERROR"))
				{
					if (BillingConstants.debugLogging)
					{
						serverError = IAPConfig.getString("SERVER_ERROR");
						Log.e("karisma_java", String.format("[RequestIAPConfig] Server returned error %s", serverError));
					}
				}
				// Items are read only when serverTime is present, and every top-level key is then
				// tried as a product id.
				if (IAPConfig.has("serverTime"))
				{
					Iterator<?> it = IAPConfig.keys();
					while (it.hasNext())
					{
						String itemId = (String) it.next();
						boolean productInList = false;

						for (ProductId pid : payment.productIds)
						{
							if (pid.productId.equals(itemId))
							{
								productInList = true;
								break;
							}
						}

						if (productInList)
						{
							// A missing consumable or price throws, and the outer catch ends the
							// whole loop.
							JSONObject itemTable = IAPConfig.getJSONObject(itemId);
							boolean consumable = itemTable.getBoolean("consumable");
							float price = (float) itemTable.getDouble("price");
							if (BillingConstants.debugLogging)
								String.format("[ChinaSDKBase] Received app product <%s, %d, %b>", itemId, (int) price, consumable);

							// The id fills all three name fields, and the price shows two decimals
							// after the ¥ sign, so 6 becomes ¥6.00, with currency CNY.
							KarismaBridge.sendInAppProduct(itemId, itemId, itemId, String.format("\u00a5%.2f", price), "CNY");
						}
					}
				}
				else if (BillingConstants.debugLogging)
				{
					Log.e("karisma_java", "[RequestIAPConfig] Bad response from server (missing items)");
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
