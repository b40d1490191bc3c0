/*
 * Base for the device list's rows: each row has a fixed id and lazily inflates one view that it
 * then keeps, with hooks for one-time setup and for each binding.
 */
package com.quanonia.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class of the adapter's rows
 */
abstract class ListRow {

    /**
     * Layout bits sit above the low ten bits, leaving those for a per-row number; INDEX_SEPARATOR
     * is 0x0401 and INDEX_FOOTER 0x0402.
     */
    public final static int LAYOUT_TEXTS = 0x0400;
    public final static int LAYOUT_PAIR = 0x0800;
    public final static int LAYOUT_SPECIAL = 0x0c00;
    public final static int LAYOUT_CHECKBOX = 0x1000;

    // View IDs
    public final static int INDEX_HEADER = LAYOUT_TEXTS | 0x0000;
    public final static int INDEX_NAME = LAYOUT_PAIR | 0x0000;
    public final static int INDEX_AXIS = LAYOUT_SPECIAL | 0x0000;
    public final static int INDEX_KEY = LAYOUT_CHECKBOX | 0x0000;
    // Info rows
    public final static int INDEX_SEPARATOR = INDEX_HEADER | 0x0001;
    public final static int INDEX_FOOTER = INDEX_HEADER | 0x0002;
    final int id;
    private final int layoutId;
    private View view;

    public ListRow(int i) {
        id = i;
        // Every row inflates this same layout, whatever layout bits its id carries.
        layoutId = android.R.layout.simple_list_item_1;
    }

    public final View getOrCreateView(ViewGroup parent) {
        if (view == null) {
            LayoutInflater in = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = in.inflate(layoutId, parent, false);
            // onViewCreated runs once per row, right after inflation; onBind runs on every call.
            onViewCreated(view);
        }
        onBind();
        return view;
    }

    protected void onViewCreated(View v) {
    }

    protected void onBind() {
    }
}
