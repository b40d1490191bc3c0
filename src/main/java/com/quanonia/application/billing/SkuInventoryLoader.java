/*
 * Handles the end of IabHelper setup the same way as SkuInventoryListener, but reaches the helper
 * through owner.getIabHelper(); BillingHandler keeps one in its public setupListener field. A zero
 * response queries the ids in PaymentListener.products in groups of five. Each product found is
 * passed to KarismaBridge.sendInAppProduct with its price stripped to digits, '.' and ','. A
 * non-zero response sets owner.enabled to false.
 */
package com.quanonia.application.billing;

import android.util.Log;

import com.quanonia.application.KarismaBridge;
import com.util.BillingConstants;
import com.util.iab.IabException;
import com.util.iab.IabResult;
import com.util.iab.Inventory;
import com.util.iab.OnIabSetupFinishedListener;
import com.util.iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;

final class SkuInventoryLoader implements OnIabSetupFinishedListener
{
	final BillingHandler owner;
	
	SkuInventoryLoader(BillingHandler aOwner)
	{
		owner = aOwner;
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		
		if (result.response == 0) {
	        // Google Play supported: query for item details
	        int lMax = 5; // querry 5 at a time!
	        // The batch count is size/5 + 1: 7 ids give 0-4 and 5-6, while 5 ids give 0-4 followed
	        // by an empty batch that still reaches queryInventory.
	        for(int j=0; j<=PaymentListener.products.size()/lMax;j++)
	        {
		        List<String> moreSkus = new ArrayList<String>();
		        for(int i=0; (i<lMax) && ((i+(j*lMax))<PaymentListener.products.size()); i++)
		        {
		        	moreSkus.add(PaymentListener.products.get(i+(j*lMax)).toLowerCase());
		        	if(BillingConstants.debugLogging)
		        		Log.e("karisma_java", "moreSkus.get(i+(j*lMax)) = "+ PaymentListener.products.get(i+(j*lMax))); 
		        
		        }
		    
		        Inventory inventory = null;
		        try {
					// An IabException leaves inventory null, so this batch sends nothing and the
					// loop moves on.
					inventory = owner.getIabHelper().queryInventory(moreSkus);
					
				} catch (IabException e) {
					if(BillingConstants.debugLogging)
						{
							Log.e("karisma_java", "Error querying Inventory"); 
							for(int i=0;i<moreSkus.size();i++)
								Log.e("karisma_java", moreSkus.get(i)); 
							
							e.printStackTrace();
						}
				}
		                
		        if (inventory!=null)
		        {
			        for(int i=0; i<moreSkus.size();i++)
			        {
			        	String l = moreSkus.get(i);
			            // Keys are the lowercased ids, but the id sent on is the one stored in
			            // SkuDetails.
			            SkuDetails productDetails = inventory.skuMap.get(l);
				        if(productDetails!=null)
			            {
		                    if(BillingConstants.debugLogging)
		                       productDetails.toString();
		                    
		                    String product_price = productDetails.price;
						    StringBuilder priceText = new StringBuilder();
				        //remove characters other than digits or . or , from price
						    for(int z=0;z<product_price.length();z++) {
						    	char c = product_price.charAt(z);
						    	// For example, "$4.99" becomes "4.99" and "1.234,56 kr" becomes
						    	// "1.234,56".
						    	if((c=='.')||(c==',')||(Character.isDigit(c))) priceText.append(c);
						    }


				            KarismaBridge.sendInAppProduct(productDetails.productId, productDetails.title, productDetails.description, priceText.toString(), "");
			            }
			        }
		        }
	        }			
	    }
	    else
	    {
	        // handle failure
	        owner.enabled = false;
	    }

	}
	
}
