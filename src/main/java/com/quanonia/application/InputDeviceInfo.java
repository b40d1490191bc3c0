/*
 * Describes one input device's joystick axes: the constructor keeps the axis id of every motion
 * range whose source includes the joystick class, with a parallel value array and an initially
 * empty key-state map.
 */
package com.quanonia.application;

import android.util.SparseIntArray;
import android.view.InputDevice;

import java.util.List;

/**
 * A Joystick device holder class
 */
final class InputDeviceInfo {

    private MainActivity owner;
    final InputDevice device;  // Joystick device
    final int axes[];
    final float axisValues[];
    final SparseIntArray keyStates;

    public InputDeviceInfo(InputDevice d, MainActivity f) {
        device = d;
        owner = f;
        List<InputDevice.MotionRange> ranges = device.getMotionRanges();
        int axesCount = 0;
        for (InputDevice.MotionRange range : ranges) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                axesCount++;
            }
        }
        // The counting pass sizes both arrays; the second pass fills axes in the same order, so
        // axes[i] and axisValues[i] always refer to one axis.
        axes = new int[axesCount];
        axisValues = new float[axesCount];
        int ai = 0;
        for (InputDevice.MotionRange range : ranges) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                axes[ai] = range.getAxis();
                ai++;
            }
        }
        keyStates = new SparseIntArray();
    }
}
