package com.jalbevel.fruitvegonline.bluetoothweightscale.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * Keeps the Bluetooth weight scale connection while the sell or purchase screen is stopped. The
 * connect runs on the B_SerialSocket thread and ends in onSerialConnect or onSerialConnectError.
 * Events are handed to the main thread; while no listener is attached they are queued and replayed
 * on attach. Each read goes to the listener as a queue holding that one read.
 */
public class B_SerialService extends Service {

    public class SerialBinder extends Binder {
        public B_SerialService getService() {
            return B_SerialService.this;
        }
    }

    private static final int CONNECT = 0, CONNECT_ERROR = 1, READ = 2, IO_ERROR = 3;

    private static class QueueItem {
        final int type;
        final byte[] data;
        final Exception e;

        QueueItem(int type, byte[] data, Exception e) {
            this.type = type;
            this.data = data;
            this.e = e;
        }
    }

    private final Handler mainLooper = new Handler(Looper.getMainLooper());
    private final IBinder binder = new SerialBinder();
    private final ArrayDeque<QueueItem> queue = new ArrayDeque<QueueItem>();
    private B_SerialListener listener;
    private B_SerialSocket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public void connect(B_SerialSocket socket) {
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
    public void attach(B_SerialListener listener) {
        this.listener = listener;
        while (this.listener != null && !queue.isEmpty())
            dispatch(queue.poll());
    }

    public void detach() {
        listener = null;
    }

    // Called from the socket's thread.
    void onSerialConnect() {
        post(new QueueItem(CONNECT, null, null));
    }

    void onSerialConnectError(Exception e) {
        post(new QueueItem(CONNECT_ERROR, null, e));
    }

    void onSerialRead(byte[] data) {
        post(new QueueItem(READ, data, null));
    }

    void onSerialIoError(Exception e) {
        post(new QueueItem(IO_ERROR, null, e));
    }

    private void post(final QueueItem item) {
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

    private void dispatch(QueueItem item) {
        switch (item.type) {
            case CONNECT:
                listener.onSerialConnect();
                break;
            case CONNECT_ERROR:
                listener.onSerialConnectError(item.e);
                break;
            case READ:
                ArrayDeque<byte[]> datas = new ArrayDeque<byte[]>();
                datas.add(item.data);
                listener.onSerialRead(datas);
                break;
            default:
                listener.onSerialIoError(item.e);
        }
    }
}
