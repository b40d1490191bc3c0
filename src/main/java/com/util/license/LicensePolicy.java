package com.util.license;

import android.content.Context;

/**
 * Holds what a licence answer is judged with. No answer is kept: every check starts refused.
 */
public class LicensePolicy
{
	final Context context;
	final LicenseObfuscator obfuscator;

	public LicensePolicy(Context aContext, LicenseObfuscator aObfuscator)
	{
		context = aContext;
		obfuscator = aObfuscator;
	}
}
