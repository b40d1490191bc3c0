/*
 * Plain record of product strings; price is kept as text.
 */
package com.util.iab;

/**
 * One product's details as the billing service lists them.
 */
public class SkuDetails
{
	public String productId;
	public String title;
	public String description;
	public String price;
}
