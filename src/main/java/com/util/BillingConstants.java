/*
 * Process-wide static settings read by the billing, licence and activation code. Every field is
 * mutable and keeps its initial default until it is assigned, so reading one before
 * KarismaBridge.init has run gives that default.
 */
package com.util;

/**
 * Settings shared by the game and its billing code. KarismaBridge.init fills the package name,
 * the actions built from it, the resource strings and the two flags; MainActivity sets
 * debugLogging.
 */
public final class BillingConstants
{
	public static boolean debugLogging = false;

	/** The application's package name */
	public static String packageName = "";

	/**
	 * Built from packageName, so these must be assigned after it.
	 */
	public static String confirmNotificationAction = "";
	public static String purchaseInformationAction = "";
	public static String restoreTransactionsAction = "";

	/** The string resource "key", handed to the licence check and the IAB helper */
	public static String responseAction = "";

	/**
	 * Placement identifiers read by the ad code; each stays empty until it is set.
	 */
	public static String burslyPublisherId = "";
	public static String burslyZoneId = "";
	public static String burslyViewId = "";
	public static String inneractiveId = "";
	public static String adMobViewId = "";

	/** From the useInAppPurchases resource */
	public static boolean billingEnabled = false;
	/** From the checkLicense resource: when set, MainActivity runs the licence check */
	public static boolean autoRestore = false;

	/** Salt handed to the licence check's obfuscator */
	public static byte[] salt = new byte[20];

	/** Values of the activation report */
	public static String platformName = "Android";
	public static String productId = "";
	public static String platformId = "";
	public static String productPrefix = "";
}
