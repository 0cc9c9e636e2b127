// Stand-in for usb-serial-for-android's CdcAcmSerialDriver (com.hoho.android.usbserial, not served
// by any registry), written from the USB CDC ACM class: one serial port whose line settings and
// RTS/DTR are sent as CDC class requests, and whose data goes over the bulk endpoints, all through
// the UsbDeviceConnection the port is opened with. Under Robolectric that means the USB shadows:
// bytes the test writes with shadowOf(connection).writeIncomingData(...) are what read() returns,
// and what write() sends can be read from shadowOf(connection).getOutgoingDataStream().
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
	private final UsbDevice device;
	private final List<UsbSerialPort> ports;

	public CdcAcmSerialDriver(UsbDevice device) {
		this.device = device;
		ports = Collections.singletonList(new CdcAcmSerialPort(device));
	}

	@Override
	public UsbDevice getDevice() {
		return device;
	}

	@Override
	public List<UsbSerialPort> getPorts() {
		return ports;
	}

	public static class CdcAcmSerialPort implements UsbSerialPort {
		// Class request to an interface, host to device, and the CDC PSTN requests used.
		private static final int REQUEST_TYPE_OUT = 0x21;
		private static final int SET_LINE_CODING = 0x20;
		private static final int SET_CONTROL_LINE_STATE = 0x22;
		private static final int CONTROL_TIMEOUT_MILLIS = 5000;

		private final UsbDevice device;
		private UsbDeviceConnection connection;
		private UsbInterface dataInterface;
		private int controlIndex;
		private UsbEndpoint readEndpoint;
		private UsbEndpoint writeEndpoint;
		private UsbRequest readRequest;
		private final ByteBuffer readByte = ByteBuffer.allocate(1);
		private int baudRate;
		private int dataBits;
		private int stopBits;
		private int parity;
		private boolean rts;
		private boolean dtr;

		CdcAcmSerialPort(UsbDevice device) {
			this.device = device;
		}

		/**
		 * Claims the data interface (the first with a bulk endpoint, else the first interface) and
		 * takes its first bulk IN and OUT endpoints; class requests go to the communications
		 * interface. A device with no interface or endpoint (possible only for a test device) leaves
		 * them null, which Robolectric's shadows accept.
		 */
		@Override
		public void open(UsbDeviceConnection connection) throws IOException {
			if (this.connection != null) {
				throw new IOException("port is already open");
			}
			controlIndex = -1;
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface intf = device.getInterface(i);
				if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlIndex < 0) {
					controlIndex = intf.getId();
				}
				if (dataInterface == null && hasBulkEndpoint(intf)) {
					dataInterface = intf;
				}
			}
			if (dataInterface == null && device.getInterfaceCount() > 0) {
				dataInterface = device.getInterface(0);
			}
			if (controlIndex < 0) {
				controlIndex = dataInterface != null ? dataInterface.getId() : 0;
			}
			if (dataInterface != null) {
				for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
					UsbEndpoint endpoint = dataInterface.getEndpoint(i);
					if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
						continue;
					}
					if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && readEndpoint == null) {
						readEndpoint = endpoint;
					} else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT && writeEndpoint == null) {
						writeEndpoint = endpoint;
					}
				}
			}
			if (!connection.claimInterface(dataInterface, true)) {
				throw new IOException("could not claim the USB interface");
			}
			readRequest = new UsbRequest();
			if (!readRequest.initialize(connection, readEndpoint)) {
				connection.releaseInterface(dataInterface);
				throw new IOException("could not set up reading");
			}
			this.connection = connection;
		}

		/** SET_LINE_CODING: rate (little-endian), stop bits (0 = one, 2 = two), parity, data bits. */
		@Override
		public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
			checkOpen();
			byte[] lineCoding = {
					(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
					(byte) (stopBits == STOPBITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
			sendControl(SET_LINE_CODING, 0, lineCoding);
			this.baudRate = baudRate;
			this.dataBits = dataBits;
			this.stopBits = stopBits;
			this.parity = parity;
		}

		@Override
		public void setRTS(boolean value) throws IOException {
			checkOpen();
			sendControlLines(value, dtr);
			rts = value;
		}

		@Override
		public void setDTR(boolean value) throws IOException {
			checkOpen();
			sendControlLines(rts, value);
			dtr = value;
		}

		/** The output lines as last set; the device's input lines are not watched. */
		@Override
		public EnumSet<ControlLine> getControlLines() throws IOException {
			checkOpen();
			EnumSet<ControlLine> lines = EnumSet.noneOf(ControlLine.class);
			if (rts) {
				lines.add(ControlLine.RTS);
			}
			if (dtr) {
				lines.add(ControlLine.DTR);
			}
			return lines;
		}

		@Override
		public EnumSet<ControlLine> getSupportedControlLines() throws IOException {
			checkOpen();
			return EnumSet.of(ControlLine.RTS, ControlLine.DTR);
		}

		/**
		 * Waits for data, then returns the bytes up to and including a line feed, or a full dest,
		 * so one call gives one line of a scale's output. Bytes are fetched one USB request at a
		 * time. The timeout is not applied: the call waits until data arrives or the port closes
		 * (closing makes it throw).
		 */
		@Override
		public int read(byte[] dest, int timeoutMillis) throws IOException {
			checkOpen();
			int count = 0;
			while (count < dest.length) {
				readByte.clear();
				if (!readRequest.queue(readByte) || connection.requestWait() != readRequest) {
					throw new IOException("USB read failed");
				}
				if (readByte.position() == 0) {
					continue;
				}
				dest[count++] = readByte.get(0);
				if (dest[count - 1] == '\n') {
					break;
				}
			}
			return count;
		}

		@Override
		public void write(byte[] src, int timeoutMillis) throws IOException {
			checkOpen();
			int offset = 0;
			while (offset < src.length) {
				int sent = connection.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeoutMillis);
				if (sent <= 0) {
					throw new IOException("USB write failed after " + offset + " of " + src.length + " bytes");
				}
				offset += sent;
			}
		}

		/** Ends reading, releases the interface and closes the connection the port was opened with. */
		@Override
		public void close() throws IOException {
			checkOpen();
			UsbDeviceConnection closing = connection;
			connection = null;
			readRequest.close();
			closing.releaseInterface(dataInterface);
			closing.close();
		}

		public int getBaudRate() {
			return baudRate;
		}

		public int getDataBits() {
			return dataBits;
		}

		public int getStopBits() {
			return stopBits;
		}

		public int getParity() {
			return parity;
		}

		private void checkOpen() throws IOException {
			if (connection == null) {
				throw new IOException("port is not open");
			}
		}

		private void sendControlLines(boolean rtsOn, boolean dtrOn) throws IOException {
			sendControl(SET_CONTROL_LINE_STATE, (rtsOn ? 2 : 0) | (dtrOn ? 1 : 0), null);
		}

		private void sendControl(int request, int value, byte[] data) throws IOException {
			int length = data == null ? 0 : data.length;
			int result = connection.controlTransfer(REQUEST_TYPE_OUT, request, value, controlIndex, data, length,
					CONTROL_TIMEOUT_MILLIS);
			if (result < 0) {
				throw new IOException("USB control request 0x" + Integer.toHexString(request) + " failed");
			}
		}

		private static boolean hasBulkEndpoint(UsbInterface intf) {
			for (int i = 0; i < intf.getEndpointCount(); i++) {
				if (intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					return true;
				}
			}
			return false;
		}
	}
}
