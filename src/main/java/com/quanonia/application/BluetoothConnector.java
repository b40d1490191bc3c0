/*
 * Holder with no logic whose public fields are all written from outside, for example connection,
 * which BluetoothReceiveTask sets before its thread starts.
 */
package com.quanonia.application;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * State of the Bluetooth link set up by KarismaBridge.initBluetoothConnection. connected is set
 * by BluetoothReader once the socket streams are open.
 */
public final class BluetoothConnector {
	public boolean connected;
	public BluetoothAdapter adapter;
	public BluetoothConnectThread connection;
	public KrmBuffer buffer;
	public BluetoothDevice device;

	public BluetoothConnector(final MainActivity owner) {
	}
}
