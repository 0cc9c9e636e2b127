// Stand-in for usb-serial-for-android's ProbeTable (com.hoho.android.usbserial, not served by any
// registry): which driver class serves which USB vendor/product id. A driver class needs a public
// constructor taking the UsbDevice.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
	private final Map<Integer, Class<? extends UsbSerialDriver>> products = new HashMap<>();

	public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
		products.put(key(vendorId, productId), driverClass);
		return this;
	}

	Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
		return products.get(key(device.getVendorId(), device.getProductId()));
	}

	private static Integer key(int vendorId, int productId) {
		return (vendorId << 16) | (productId & 0xFFFF);
	}
}
