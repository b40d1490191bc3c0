/*
 * Static single slot. register replaces any earlier observer and unregister empties the slot, both
 * under the class lock.
 */
package com.util.billing;

/**
 * Holds the one observer that billing responses are delivered to; none while unregistered.
 */
public class ResponseHandler
{
	static BillingObserver observer;

	public static synchronized void register(BillingObserver aObserver)
	{
		observer = aObserver;
	}

	public static synchronized void unregister()
	{
		observer = null;
	}
}
