/*
 * Row that shows its value field and refreshes the shown text each time the adapter asks for its
 * view.
 */
package com.quanonia.application;

import android.view.View;
import android.widget.TextView;

/**
 * Row showing a value text
 */
final class ValueRow extends ListRow {

    String value;
    private final String placeholder;
    private TextView textView;

    public ValueRow(int id) {
        super(id);
        this.placeholder = "";
    }

    @Override
    public final void onViewCreated(View v) {
        textView = (TextView) v;
    }

    @Override
    public final void onBind() {
        // textView is set by onViewCreated, which getOrCreateView always runs before the first
        // onBind.
        textView.setText(value);
    }
}
