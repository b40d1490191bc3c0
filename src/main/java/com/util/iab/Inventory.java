/*
 * Mutable map, empty when made, from product id to its SkuDetails.
 */
package com.util.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details found by a query, by product id.
 */
public class Inventory
{
	public final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
}
