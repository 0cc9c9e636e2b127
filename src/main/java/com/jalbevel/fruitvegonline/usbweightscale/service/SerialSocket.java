package com.jalbevel.fruitvegonline.usbweightscale.service;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

/**
 * Reads an opened USB serial port on its own thread and passes the bytes, or the IO error that
 * ends the loop, to SerialService. Closes the port on disconnect.
 */
public class SerialSocket implements Runnable {

    private static final int READ_WAIT_MILLIS = 200;

    private final UsbDeviceConnection connection;
    private final UsbSerialPort serialPort;
    private SerialService service;
    private volatile boolean connected;

    // The port is already open with its parameters set. The context is not needed.
    public SerialSocket(Context context, UsbDeviceConnection connection, UsbSerialPort serialPort) {
        this.connection = connection;
        this.serialPort = serialPort;
    }

    void connect(SerialService service) {
        this.service = service;
        connected = true;
        new Thread(this, "usb-weight-scale").start();
    }

    void disconnect() {
        connected = false;
        try {
            serialPort.close();
        } catch (Exception ignored) {
        }
        connection.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (connected) {
                int len = serialPort.read(buffer, READ_WAIT_MILLIS);
                if (len > 0)
                    service.onSerialRead(Arrays.copyOf(buffer, len));
            }
        } catch (Exception e) {
            if (connected)
                service.onSerialIoError(e);
        }
    }
}
