/*
 * Starts one connection attempt. It captures the connector's current device when it is built, and
 * when run it creates a BluetoothConnectThread for that device, stores the thread on the connector
 * and then starts it.
 */
package com.quanonia.application;

import android.bluetooth.BluetoothDevice;

/**
 * Connects to one paired device. The device is taken when the task is made, since
 * initBluetoothConnection moves connector.device on to the next paired device.
 */
final class BluetoothReceiveTask implements Runnable {

	private final BluetoothConnector connector;
	private final BluetoothDevice device;

	BluetoothReceiveTask(final BluetoothConnector connector) {
		this.connector = connector;
		this.device = connector.device;
	}

	@Override
	public final void run() {
		// connection is set before the connect starts, so it exists once connected turns true.
		final BluetoothConnectThread thread = new BluetoothConnectThread(this.connector, this.device);
		this.connector.connection = thread;
		thread.start();
	}
}
