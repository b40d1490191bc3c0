/*
 * Shows one input device as a list: setDevice rebuilds the row sequence of header, device name,
 * separator, one row per joystick axis, footer and one row per recorded key state, then notifies
 * the list. Axis and key rows are kept in viewCache by id, so a row and its inflated view are
 * reused across calls and devices.
 */
package com.quanonia.application;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class DeviceListAdapter extends BaseAdapter {

    /**
     * Keyed by row id; entries are never removed, so the cache grows with each distinct axis or
     * key seen.
     */
    private final SparseArray<ListRow> viewCache = new SparseArray<ListRow>();
    private final ArrayList<ListRow> rows = new ArrayList<ListRow>();
    private final Resources resources;
    private final Context context;
    private InputDeviceInfo device;
    // Rows
    private final TextRow headerRow;
    private final ValueRow deviceNameRow;
    private final TextRow separatorRow;
    private final TextRow footerRow;

    public DeviceListAdapter(Context c, Resources res) {
        context = c;
        resources = res;
        // Device info list
        headerRow = new TextRow(ListRow.INDEX_HEADER);
        separatorRow = new TextRow(ListRow.INDEX_SEPARATOR);
        deviceNameRow = new ValueRow(ListRow.INDEX_NAME);
        footerRow = new TextRow(ListRow.INDEX_FOOTER);
    }

    public final void setDevice(InputDeviceInfo f) {
        // Assign
        device = f;
        rows.clear();
        rows.add(headerRow);
        // Device name row
        deviceNameRow.value = device.device.getName();
        rows.add(deviceNameRow);
        rows.add(separatorRow);
        // Axis values
        for (int i = 0, axesLength = device.axes.length; i < axesLength; i++) {
            final int axis = device.axes[i];
            // The row id puts the axis number under the INDEX_AXIS bits; for example axis 1 gives
            // 0x0c00 | 1 = 0x0c01.
            final int index = ListRow.INDEX_AXIS | axis;
            ValueRow row = (ValueRow) viewCache.get(index);
            if (row == null) {
                // Not cached yet: create and cache the axis row
                row = new ValueRow(index);
                viewCache.put(index, row);
            }
            row.value = Float.toString(device.axisValues[i]);
            rows.add(row);
        }
        rows.add(footerRow);
        // Keys
        for (int i = 0, keysCount = device.keyStates.size(); i < keysCount; i++) {
            final int key = device.keyStates.keyAt(i);
            // Key rows use the INDEX_KEY bits the same way: key code 96 gives 0x1000 | 96 =
            // 0x1060.
            final int index = ListRow.INDEX_KEY | key;
            ValueRow row = (ValueRow) viewCache.get(index);
            if (row == null) {
                row = new ValueRow(index);
                viewCache.put(index, row);
            }
            row.value = Integer.toString(device.keyStates.valueAt(i));
            rows.add(row);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return rows.get(position).id;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are stable because each id names one row object, created once and then taken from
        // viewCache or the final fields.
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used; each row keeps and returns its own view.
        return rows.get(position).getOrCreateView(parent);
    }
}
