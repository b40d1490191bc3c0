package com.util.iab;

/**
 * Marks the listener of a purchase flow; it declares nothing.
 */
public interface OnIabPurchaseFinishedListener
{
}
