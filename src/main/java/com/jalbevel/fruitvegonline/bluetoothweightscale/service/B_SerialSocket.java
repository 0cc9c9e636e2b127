package com.jalbevel.fruitvegonline.bluetoothweightscale.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth SPP (RFCOMM) client for the weight scale. Its thread connects, reports the result to
 * B_SerialService, then passes every read, or the IO error that ends the loop, to it.
 */
public class B_SerialSocket implements Runnable {

    private static final UUID BLUETOOTH_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private B_SerialService service;
    private volatile BluetoothSocket socket;
    private volatile boolean connected;

    // The context is not needed.
    public B_SerialSocket(Context context, BluetoothDevice device) {
        this.device = device;
    }

    void connect(B_SerialService service) {
        this.service = service;
        connected = true;
        new Thread(this, "bluetooth-weight-scale").start();
    }

    void disconnect() {
        connected = false;
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void run() {
        try {
            socket = device.createRfcommSocketToServiceRecord(BLUETOOTH_SPP);
            socket.connect();
        } catch (Exception e) {
            service.onSerialConnectError(e);
            disconnect();
            return;
        }
        if (!connected) { // disconnected while connecting
            disconnect();
            return;
        }
        service.onSerialConnect();
        try {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = in.read(buffer);
                if (len < 0)
                    throw new IOException("connection closed");
                service.onSerialRead(Arrays.copyOf(buffer, len));
            }
        } catch (Exception e) {
            if (connected)
                service.onSerialIoError(e);
        }
    }
}
