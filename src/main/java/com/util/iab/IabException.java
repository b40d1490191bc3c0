/*
 * Checked exception whose message joins the result's text and response code, for example "Billing
 * service unavailable on device. (response 3)".
 */
package com.util.iab;

/**
 * Thrown when an in-app billing call fails; carries the failed result.
 */
public class IabException extends Exception
{
	public final IabResult result;

	public IabException(IabResult aResult)
	{
		super(aResult.message + " (response " + aResult.response + ")");
		result = aResult;
	}
}
