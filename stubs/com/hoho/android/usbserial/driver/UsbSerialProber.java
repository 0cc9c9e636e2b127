// Stand-in for usb-serial-for-android's UsbSerialProber (com.hoho.android.usbserial, not served by
// any registry): finds the driver for a USB device. A prober made from a ProbeTable knows exactly
// the products in it. The default prober knows one kind of device: any device with a USB CDC
// interface (communications or CDC data class) gets a CdcAcmSerialDriver, since CDC ACM is the
// standard class USB scales present; other chips are left to the caller's own tables.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

public class UsbSerialProber {
	private final ProbeTable probeTable;

	public UsbSerialProber(ProbeTable probeTable) {
		this.probeTable = probeTable;
	}

	public static UsbSerialProber getDefaultProber() {
		return new UsbSerialProber(null);
	}

	/** A new driver for the device, or null when this prober has none for it. */
	public UsbSerialDriver probeDevice(UsbDevice device) {
		Class<? extends UsbSerialDriver> driverClass =
				probeTable != null ? probeTable.findDriver(device) : (isCdcDevice(device) ? CdcAcmSerialDriver.class : null);
		if (driverClass == null) {
			return null;
		}
		try {
			return driverClass.getConstructor(UsbDevice.class).newInstance(device);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(driverClass.getName() + " has no public (UsbDevice) constructor", e);
		}
	}

	private static boolean isCdcDevice(UsbDevice device) {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			int interfaceClass = device.getInterface(i).getInterfaceClass();
			if (interfaceClass == UsbConstants.USB_CLASS_COMM || interfaceClass == UsbConstants.USB_CLASS_CDC_DATA) {
				return true;
			}
		}
		return false;
	}
}
