/*
 * Enumerates the stores that MainActivity can route purchases to.
 */
package com.quanonia.application;

/**
 * The store MainActivity.billingType selects; the three China platforms share MobileMMPayment.
 */
public enum BillingPlatform {
	GOOGLEPLAY_BILLING,
	COM91_BILLING,
	CHINAMOBILE_MM_BILLING,
	CHINATELECOM_LOVEGAME_BILLING
}
