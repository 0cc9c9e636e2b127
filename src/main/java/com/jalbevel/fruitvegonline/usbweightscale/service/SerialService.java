package com.jalbevel.fruitvegonline.usbweightscale.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * Keeps the USB weight scale connection while the sell or purchase screen is stopped. Reads and
 * errors from the SerialSocket thread are handed to the main thread; while no listener is
 * attached they are queued and replayed on attach.
 */
public class SerialService extends Service {

    public class SerialBinder extends Binder {
        public SerialService getService() {
            return SerialService.this;
        }
    }

    private final Handler mainLooper = new Handler(Looper.getMainLooper());
    private final IBinder binder = new SerialBinder();
    // byte[] for a read, Exception for an IO error
    private final ArrayDeque<Object> queue = new ArrayDeque<Object>();
    private SerialListener listener;
    private SerialSocket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    // usb connect is not asynchronous: the caller reports onSerialConnect itself.
    public void connect(SerialSocket socket) {
        this.socket = socket;
        socket.connect(this);
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
        queue.clear();
    }

    // Called on the main thread.
    public void attach(SerialListener listener) {
        this.listener = listener;
        while (this.listener != null && !queue.isEmpty())
            dispatch(queue.poll());
    }

    public void detach() {
        listener = null;
    }

    // Called from the socket's reader thread.
    void onSerialRead(byte[] data) {
        post(data);
    }

    void onSerialIoError(Exception e) {
        post(e);
    }

    private void post(final Object item) {
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                if (socket == null)
                    return; // disconnected meanwhile
                if (listener != null)
                    dispatch(item);
                else
                    queue.add(item);
            }
        });
    }

    private void dispatch(Object item) {
        if (item instanceof byte[])
            listener.onSerialRead((byte[]) item);
        else
            listener.onSerialIoError((Exception) item);
    }
}
