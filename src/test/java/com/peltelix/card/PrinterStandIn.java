package com.peltelix.card;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * A receipt printer paired with the phone: Robolectric's Bluetooth device, whose serial-port
 * socket is the one socket the device gives (insecure or not), so a test reads what was printed.
 */
@Implements(BluetoothDevice.class)
public class PrinterStandIn extends ShadowBluetoothDevice {

    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws java.io.IOException {
        return createRfcommSocketToServiceRecord(uuid);
    }

    /** Reads what the app sends to the printer, on a thread of its own, until it stops writing. */
    static ByteArrayOutputStream receive(InputStream sink) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (Exception done) {
                // The writer has gone: the receipt is complete.
            }
        });
        reader.setDaemon(true);
        reader.start();
        return printed;
    }
}
