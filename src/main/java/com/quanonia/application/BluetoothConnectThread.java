/*
 * Opens an RFCOMM client connection to one Bluetooth device on its own thread and, on success,
 * wraps the connected socket in a BluetoothReader that it publishes through connectedReader. The
 * constructor prepares the socket; run cancels discovery, connects, and on failure closes the
 * socket and leaves connectedReader null.
 */
package com.quanonia.application;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;


import java.io.IOException;
import java.util.UUID;

final class BluetoothConnectThread extends Thread {

    final BluetoothConnector owner;
    public BluetoothReader connectedReader;
    private final BluetoothSocket socket;

    public BluetoothConnectThread(BluetoothConnector holder, BluetoothDevice device) {
        owner = holder;
        BluetoothSocket tmp = null;
        try {
            tmp = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        } catch (IOException e) {
        }
        // A failed socket creation leaves this null, which run treats as nothing to connect.
        socket = tmp;
    }

    @Override
    public final void run() {
        // Cancel device discovery before connecting
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        // No socket could be created
        if (socket == null) {
            return;
        }
        // Connect to device
        try {
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException closeException) {
            }
            return;
        }
        connectedReader = new BluetoothReader(owner, socket);
    }
}
