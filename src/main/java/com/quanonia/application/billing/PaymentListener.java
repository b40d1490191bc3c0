/*
 * Contract between the app and a billing platform: lifecycle hooks, purchase, verification and
 * restore requests, server setup and login results. PaymentBase implements most of it.
 */
package com.quanonia.application.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface PaymentListener 
{
	/**
	 * Interface fields are implicitly static and final, so this one list is shared by every
	 * implementation; only the reference is fixed, not the contents.
	 */
	public final List<String> products = new ArrayList<String>();
	
	public void startGame();
	public void resumeGame();
	public void pauseGame();
	public void exitGame();
	public void requestPurchase(String aItemId);
	
	public void verifyPurchase(String aReceipt);
	public String getSessionId();	
	
	public int getProductType();
	public int getPayType();
		
	public void exitApp();
	
	public void onInit();
	public void onDestroy();
	public boolean onActivityResult(int request, int result, Intent intent);

	public void setServerParams(String server, String port, String path);
	public void setMongoId(String mongoId);

	public void restoreItems();

	public void reportLoginResult(int result);
	public void onLoginFailed();

	public void addProduct(String productId);
}
