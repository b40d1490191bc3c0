/*
 * Single-method callback that LicenseVerifier calls at most once per verify.
 */
package com.util.license;

/**
 * Told the outcome of LicenseVerifier.verify. Only a refusal is ever reported: no licensing
 * answer is read here, so nothing can grant access.
 */
public interface LicenseListener
{
	public void dontAllow();
}
