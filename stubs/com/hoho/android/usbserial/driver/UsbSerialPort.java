// Stand-in for usb-serial-for-android's UsbSerialPort (com.hoho.android.usbserial, not served by any
// registry): one serial port of a USB device, used through the connection it is opened with.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;
import java.util.EnumSet;

public interface UsbSerialPort extends Closeable {
	int STOPBITS_1 = 1;
	int PARITY_NONE = 0;

	enum ControlLine {
		RTS, CTS, DTR, DSR, CD, RI
	}

	void open(UsbDeviceConnection connection) throws IOException;

	/** Baud rate, data bits (5-8), stop bits (STOPBITS_1, or 2) and parity (PARITY_NONE, or 1 odd, 2 even). */
	void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

	void setRTS(boolean value) throws IOException;

	void setDTR(boolean value) throws IOException;

	EnumSet<ControlLine> getControlLines() throws IOException;

	EnumSet<ControlLine> getSupportedControlLines() throws IOException;

	/** Reads received bytes into dest; returns how many. */
	int read(byte[] dest, int timeoutMillis) throws IOException;

	/** Sends all of src. */
	void write(byte[] src, int timeoutMillis) throws IOException;

	@Override
	void close() throws IOException;
}
