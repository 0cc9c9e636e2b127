// Stand-in for the iMin built-in printer SDK (com.imin.printerlib, a vendor SDK no registry serves).
// There is no printer: initPrinter opens imin-usb.bin and the print calls append the ESC/POS bytes
// a printer would get. The folder is the system property "pos.devices.dir", or "pos-devices" in
// the temp folder. getPrinterStatus answers 1 (not connected) until initPrinter, then 0 (ready).
package com.imin.printerlib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IminPrintUtils {
	public enum PrintConnectType {
		USB
	}

	private static final int STATUS_READY = 0;
	private static final int STATUS_NOT_CONNECTED = 1;
	private static IminPrintUtils instance;

	private OutputStream printer;

	private IminPrintUtils() {
	}

	public static synchronized IminPrintUtils getInstance(Context context) {
		if (instance == null) {
			instance = new IminPrintUtils();
		}
		return instance;
	}

	/** Connects the printer of this type, closing an earlier connection; then ESC @ resets it. */
	public void initPrinter(PrintConnectType type) throws IOException {
		disConnectDevices();
		String dirName = System.getProperty("pos.devices.dir");
		File dir = dirName != null ? new File(dirName) : new File(System.getProperty("java.io.tmpdir"), "pos-devices");
		dir.mkdirs();
		File outputFile = new File(dir, "imin-" + type.name().toLowerCase() + ".bin");
		printer = new FileOutputStream(outputFile, true);
		send(new byte[]{0x1B, 0x40});
	}

	public int getPrinterStatus(PrintConnectType type) {
		return printer == null ? STATUS_NOT_CONNECTED : STATUS_READY;
	}

	/** ESC J n: prints what is buffered and feeds n dots (0-255). */
	public void printAndFeedPaper(int dots) throws IOException {
		send(new byte[]{0x1B, 0x4A, (byte) dots});
	}

	/** The text in the platform's default charset. */
	public void printText(String text) throws IOException {
		send(text.getBytes());
	}

	/** GS V 1: partial cut. */
	public void partialCut() throws IOException {
		send(new byte[]{0x1D, 0x56, 0x01});
	}

	public void disConnectDevices() throws IOException {
		if (printer != null) {
			printer.close();
			printer = null;
		}
	}

	private void send(byte[] bytes) throws IOException {
		if (printer == null) {
			throw new IOException("printer is not initialised");
		}
		printer.write(bytes);
		printer.flush();
	}
}
