/*
 * Limits text entry to the characters a subclass accepts through isAllowed, following Android's
 * InputFilter contract, in which null keeps the proposed text and any other return value replaces
 * it.
 */
package com.quanonia.application;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops every typed or pasted character for which isAllowed is false.
 */
public abstract class BaseInputFilter implements InputFilter {

	public BaseInputFilter(final MainActivity owner) {
	}

	protected abstract boolean isAllowed(char c);

	/**
	 * Returns null (keep the input as it is) when every character is allowed, otherwise the
	 * allowed characters alone; for example "ab-1 c" becomes "ab1c".
	 */
	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
		final StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			final char c = source.charAt(i);
			if (isAllowed(c)) {
				kept.append(c);
			}
		}
		// Comparing lengths is enough because kept only ever loses characters. An empty source
		// (start equal to end) also returns null.
		return kept.length() == end - start ? null : kept;
	}
}
