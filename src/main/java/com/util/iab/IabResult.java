/*
 * Immutable pair of a code and a text; IabException builds its message from both.
 */
package com.util.iab;

/**
 * Outcome of an in-app billing call: the service's response code (0 is success, 3 billing
 * unavailable) and a message.
 */
public class IabResult
{
	public final int response;
	public final String message;

	public IabResult(int aResponse, String aMessage)
	{
		response = aResponse;
		message = aMessage;
	}
}
