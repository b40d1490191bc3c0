/*
 * Keeps the activity's joystickDevices map in step with InputManager callbacks: additions go to
 * getJoystickDevice, changes of a tracked device replace its entry, and removals drop it.
 */
package com.quanonia.application;

import android.hardware.input.InputManager;


/**
 * Tracks added, changed and removed input devices
 */
final class InputDeviceWatcher implements InputManager.InputDeviceListener {

    final MainActivity owner;

    InputDeviceWatcher(MainActivity holder) {
        this.owner = holder;
    }

    @Override
    public final void onInputDeviceAdded(int deviceId) {
        owner.getJoystickDevice(deviceId);
    }

    @Override
    public final void onInputDeviceChanged(int deviceId) {
        InputDeviceInfo info = owner.joystickDevices.get(deviceId);
        // Untracked devices are ignored here, so a change event never adds a device that is not
        // already in the map.
        if (info != null) {
            // Remove object to force a new one to be created
            owner.joystickDevices.remove(deviceId);
            owner.getJoystickDevice(deviceId);
        }
    }

    @Override
    public final void onInputDeviceRemoved(int deviceId) {
        InputDeviceInfo info = owner.joystickDevices.get(deviceId);
        if (info != null) {
            owner.joystickDevices.remove(deviceId);
        }
    }
}
