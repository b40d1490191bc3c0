/*
 * Wraps a connected Bluetooth socket's streams and lets a caller poll pending input into a
 * KrmBuffer without blocking. The constructor sets the owner's connected flag only when both
 * streams are obtained; otherwise readAvailable does nothing.
 */
package com.quanonia.application;

import android.bluetooth.BluetoothSocket;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BluetoothReader extends Thread {

    final BluetoothConnector owner;
    private final BluetoothSocket socket;
    private final InputStream input;
    private final OutputStream output;

    public BluetoothReader(BluetoothConnector holder, BluetoothSocket s) {
        owner = holder;
        socket = s;
        InputStream i = null;
        OutputStream o = null;
        try {
            i = socket.getInputStream();
            o = socket.getOutputStream();
            owner.connected = true;
        } catch (IOException e) {
            owner.connected = false;
        }
        input = i;
        output = o;
    }

    public final void readAvailable(int MAX_CHARS, KrmBuffer krm_buffer) {
        // Reset first so the caller sees zero on no stream, no pending bytes, a skipped backlog or
        // an IOException. Example: 40 pending with MAX_CHARS 32 sets used to 32 and leaves 8 for
        // the next call; 100 pending are all skipped and used stays 0.
        krm_buffer.used = 0;
        if (input != null) {
            try {
                int availableBytes = input.available();
                if (availableBytes > 0) {
                    // retrieve input bytes 
                    if (availableBytes > 64) {
                        // If we read directly more bytes than allowed, just skip the input
                        input.skip(availableBytes);
                    } else {
                        // Read no more than the caller's limit
                        if (availableBytes > MAX_CHARS) {
                            krm_buffer.used = MAX_CHARS;
                        } else {
                            krm_buffer.used = availableBytes;
                        }
                        // Read the bytes into the buffer
                        input.read(krm_buffer.buffer, 0, krm_buffer.used);
                    }
                }

            } catch (IOException e) {
                krm_buffer.used = 0;
            }
        }
    }
}
