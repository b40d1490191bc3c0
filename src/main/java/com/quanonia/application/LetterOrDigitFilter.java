/*
 * Supplies BaseInputFilter with a per-character rule that keeps letters and digits.
 */
package com.quanonia.application;

import android.text.InputFilter;

/**
 * Input filter that accepts only letters and digits.
 */
public final class LetterOrDigitFilter extends BaseInputFilter implements InputFilter {

    final MainActivity owner;

    public LetterOrDigitFilter(MainActivity f) {
        super(f);
        owner = f;
    }

    @Override
    protected final boolean isAllowed(char c) {
        // Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
        return Character.isLetterOrDigit(c);
    }
}
