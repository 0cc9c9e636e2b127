/*
 * Callbacks a serial link uses to report connecting, connect errors, received bytes (single or
 * queued batches) and I/O errors.
 */
package com.jalbevel.fruitvegonline.bluetoothweightscale.service;

import java.util.ArrayDeque;

public interface B_SerialListener {
    void onSerialConnect      ();
    void onSerialConnectError (Exception e);
    void onSerialRead         (byte[] data);
    void onSerialRead         (ArrayDeque<byte[]> datas);
    void onSerialIoError      (Exception e);
}
