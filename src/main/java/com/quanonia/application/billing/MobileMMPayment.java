/*
 * Binds PaymentBase to the pay SDK. Charges are started on the UI thread through ChargeTask, and
 * the SDK reports back through chargeMoneyDone, which applies the result to the last requested
 * productId. Lifecycle calls forward to the SDK's static methods, and startGame registers this
 * object as its callback.
 */
package com.quanonia.application.billing;

import com.meltavex.games.pay.JavaGameCallback;
import com.meltavex.games.pay.RenRenJavaGame;
import com.quanonia.application.KarismaBridge;
import com.util.BillingConstants;

public final class MobileMMPayment extends PaymentBase implements JavaGameCallback
{
    @Override
    protected final void chargeMoney(int manyCoins)
    {   
    	KarismaBridge.mOwnerActivity.runOnUiThread(new ChargeTask(this, manyCoins));
    }
    
    @Override
    public final String getPlatformName()
    {
    	return "mobilemm";
    }
    
    @Override
    public final void chargeMoneyDone(final String message, final int resultCode) 
    {
    	if(BillingConstants.debugLogging)
    		String.format("[ChinaMobileMMInappImplementation] chargeMoneyDone(%d)", resultCode);
    	
    	// 1001 goes to notifySuccess, 1002 to notifyFailure and 1003 to variableMethod4 with 1;
    	// any other code is ignored. All of them use the productId of the latest requestPurchase.
    	switch(resultCode)
    	{
	    	case 1001:
	    		notifySuccess(super.productId);
	    		break;
	    	case 1002:
	    		notifyFailure(super.productId);
	    		break;
	    	case 1003:
	    		KarismaBridge.variableMethod4(1, super.productId);
	    		break;
    	}
    }
    
    @Override
    public final void pauseGame() 
    {
        RenRenJavaGame.changeToBackground();
    }
    
	@Override
	public final String getSessionId()
	{
		return "CHINAMOBILE_MM_SESSION_ID_NULL";
	}
	
	@Override
	public final void resumeGame() 
	{
        RenRenJavaGame.changeToForeground();
	}
	
	@Override
	public final void startGame() 
	{
        RenRenJavaGame.startApp(KarismaBridge.mOwnerActivity, this);
	}
		
	@Override
	public final void exitGame()
	{
		RenRenJavaGame.exitApp();
	}
		
	/**
	 * Same call as exitGame.
	 */
	@Override
	public final void exitApp()
	{
		RenRenJavaGame.exitApp();
	}
	
}
