/*
 * Callback that IabServiceConnection calls once per connection.
 */
package com.util.iab;

/**
 * Told how setting up the in-app billing helper ended.
 */
public interface OnIabSetupFinishedListener
{
	public void onIabSetupFinished(IabResult result);
}
