/*
 * Openusb opens the first printer device at once when permission is held. Otherwise it requests
 * permission and lets the broadcast receiver open the device later, so the connection may not
 * exist yet when Openusb returns. GetUsbStatus tells whether the connection and OUT endpoint are
 * set, and sendCommand writes nothing until they are. Both fields are set together, only after the
 * interface has been claimed.
 */
package com.jalbevel.fruitvegonline;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

/**
 * Raw USB printer access for UsbPrinterActivity: finds a device with a printer-class interface
 * (as UsbActivity does), asks for permission when needed, opens it, claims the interface and
 * bulk-writes bytes to its OUT endpoint.
 */
public class UsbAdmin {

	private static final String TAG = "UsbAdmin";
	private static final String ACTION_USB_PERMISSION = "com.jalbevel.fruitvegonline.USB_PRINTER_PERMISSION";
	private static final int TIMEOUT = 3000;
	/**
	 * bulkTransfer takes at most 16384 bytes per call before API 28.
	 */
	private static final int CHUNK = 16384;

	/**
	 * The application context, so the receiver registered on it does not depend on the calling
	 * screen.
	 */
	private Context context;
	private UsbManager mUsbManager;
	private UsbDeviceConnection mConnection;
	private UsbEndpoint mEndpointOut;
	private boolean receiverRegistered = false;

	/**
	 * Handles one permission answer, opening the device on a grant, then unregisters itself so the
	 * next request registers it again.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
					openDevice(device);
				} else {
					Log.e(TAG, "USB printer permission denied");
				}
				context.unregisterReceiver(this);
				receiverRegistered = false;
			}
		}
	};

	public UsbAdmin(Context context) {
		this.context = context.getApplicationContext();
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Opens the first USB printer found; when permission is still missing it is requested and the
	 * device opens once the user grants it.
	 */
	public void Openusb() {
		// An existing connection is kept, so a repeated call does nothing.
		if (GetUsbStatus()) {
			return;
		}
		for (UsbDevice device : mUsbManager.getDeviceList().values()) {
			if (findPrinterInterface(device) == null) {
				continue;
			}
			if (mUsbManager.hasPermission(device)) {
				openDevice(device);
			} else {
				requestPermission(device);
			}
			// Only the first printer device is tried, whether it was opened, failed to open or is
			// waiting for permission.
			return;
		}
		Log.e(TAG, "no USB printer found");
	}

	public boolean GetUsbStatus() {
		return mConnection != null && mEndpointOut != null;
	}

	public boolean sendCommand(byte[] data) {
		if (!GetUsbStatus()) {
			return false;
		}
		if (data.length == 0) {
			// An empty array still goes out as a zero-length bulk transfer, and any non-negative
			// result counts as success.
			return mConnection.bulkTransfer(mEndpointOut, data, 0, TIMEOUT) >= 0;
		}
		// Larger data is split, so 40000 bytes go as 16384, 16384 and 7232. The first failing
		// chunk stops the send and returns false, with earlier chunks already sent.
		for (int off = 0; off < data.length; off += CHUNK) {
			int len = Math.min(CHUNK, data.length - off);
			byte[] part = new byte[len];
			System.arraycopy(data, off, part, 0, len);
			if (mConnection.bulkTransfer(mEndpointOut, part, len, TIMEOUT) < 0) {
				return false;
			}
		}
		return true;
	}

	private UsbInterface findPrinterInterface(UsbDevice device) {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
				return intf;
			}
		}
		return null;
	}

	private void requestPermission(UsbDevice device) {
		// The flag stops a second request from registering the same receiver again while an answer
		// is pending.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			if (Build.VERSION.SDK_INT >= 33) {
				// From API 33 the receiver is registered as not exported, so only broadcasts from
				// this app reach it.
				context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(mUsbReceiver, filter);
			}
			receiverRegistered = true;
		}
		// The system adds the device and the grant to this intent, so it must be mutable (and
		// explicit, which Android 14 requires of mutable PendingIntents).
		Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
		int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
		mUsbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
	}

	private void openDevice(UsbDevice device) {
		UsbInterface intf = findPrinterInterface(device);
		UsbEndpoint out = null;
		// There is no break, so with several bulk OUT endpoints the last one is used.
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			UsbEndpoint ep = intf.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
				out = ep;
			}
		}
		if (out == null) {
			Log.e(TAG, "USB printer has no bulk OUT endpoint");
			return;
		}
		UsbDeviceConnection connection = mUsbManager.openDevice(device);
		if (connection == null) {
			Log.e(TAG, "USB printer could not be opened");
			return;
		}
		// The true argument forces the claim, detaching a kernel driver that holds the interface;
		// on failure the opened connection is closed rather than left open unused.
		if (!connection.claimInterface(intf, true)) {
			connection.close();
			Log.e(TAG, "USB printer interface could not be claimed");
			return;
		}
		mConnection = connection;
		mEndpointOut = out;
	}
}
