/*
 * Immutable holder of the salt, application id and device id; it keeps the given salt array
 * itself, not a copy.
 */
package com.util.license;

/**
 * The values that tie a stored licence answer to this application and device.
 */
public class LicenseObfuscator
{
	final byte[] salt;
	final String applicationId;
	final String deviceId;

	public LicenseObfuscator(byte[] aSalt, String aApplicationId, String aDeviceId)
	{
		salt = aSalt;
		applicationId = aApplicationId;
		deviceId = aDeviceId;
	}
}
