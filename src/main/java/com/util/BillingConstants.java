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
	public static String billingKey = "";

	public static String serviceAction = "";
	public static String notifyAction = "";
	public static String purchaseAction = "";

	/** The string resource "key", handed to the licence check and the IAB helper */
	public static String responseAction = "";

	public static String billingSecret = "";
	public static String billingRegion = "";
	public static String billingChannel = "";
	public static String billingSalt = "";
	public static String billingToken = "";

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
