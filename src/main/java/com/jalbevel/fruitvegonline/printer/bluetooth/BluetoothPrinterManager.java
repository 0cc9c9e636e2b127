package com.jalbevel.fruitvegonline.printer.bluetooth;

import android.content.Context;
import android.content.Intent;

import com.jalbevel.fruitvegonline.BtActivity;

/**
 * "HPRT Bluetooth" method. BtActivity already prints to an HPRT printer over Bluetooth (and
 * picks the printer through Activity_DeviceList), so this only starts it with the receipt.
 */
public class BluetoothPrinterManager {

	private Context context;

	public BluetoothPrinterManager(Context context) {
		this.context = context;
	}

	public void printBluetooth(String text) {
		Intent intent = new Intent(context, BtActivity.class);
		intent.putExtra("print", text);
		// doPrint may hand over a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
