/*
 * Row whose view is given its text once, when first inflated; the text is always empty here.
 */
package com.quanonia.application;

import android.view.View;
import android.widget.TextView;

/**
 * Row showing a fixed text
 */
final class TextRow extends ListRow {

    private final String text;

    public TextRow(int id) {
        super(id);
        text = "";
    }

    @Override
    public final void onViewCreated(View v) {
        ((TextView) v).setText(text);
    }
}
