/*
 * Part of the device's stand-in (see Host): a receipt printer paired with the phone over
 * Bluetooth. Robolectric's Bluetooth device gives one serial-port socket, insecure or not (this
 * shadow, which HostedTest installs, lets the insecure kind be asked for too); pair() turns
 * Bluetooth on, pairs a printer of that name and returns what the app prints on it, read as it
 * arrives until the app closes the socket.
 */
package com.peltelix.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

@Implements(BluetoothDevice.class)
public class BluetoothPrinter extends ShadowBluetoothDevice {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return createRfcommSocketToServiceRecord(uuid);
    }

    /** Pairs a printer of that name with the phone; returns what it prints, as it prints it. */
    public static ByteArrayOutputStream pair(String name) throws IOException {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName(name);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            do {
                try {
                    for (int n; (n = sink.read(buffer)) > 0; ) printed.write(buffer, 0, n);
                } catch (IOException writerEnded) {
                    // The thread that wrote last has ended (the app's printing thread, say): the
                    // connection stays open until the app closes the socket, and it prints again.
                    LockSupport.parkNanos(50_000_000);
                }
            } while (socket.isConnected());
        }, "printer");
        reader.setDaemon(true);
        reader.start();
        return printed;
    }
}
