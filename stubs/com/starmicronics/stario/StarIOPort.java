// Stand-in for Star Micronics' com.starmicronics.stario.StarIOPort (StarIO is not served by any
// registry). There is no printer: getPort opens a file named after the port ("USB:" gives
// star-USB.bin) and writePort appends the bytes to it. The folder is the system property
// "pos.devices.dir", or "pos-devices" in the temp folder; outputFile() names the last file.
// retreiveStatus reports online unless setStatus() says otherwise.
package com.starmicronics.stario;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StarIOPort {
	private static File lastOutputFile;
	private static boolean offline;
	private static boolean receiptPaperEmpty;
	private static boolean coverOpen;

	private OutputStream out;

	private StarIOPort(OutputStream out) {
		this.out = out;
	}

	/** The settings ("mini") and timeout do not change what is written. */
	public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
			throws StarIOPortException {
		String dirName = System.getProperty("pos.devices.dir");
		File dir = dirName != null ? new File(dirName) : new File(System.getProperty("java.io.tmpdir"), "pos-devices");
		dir.mkdirs();
		File file = new File(dir, "star-" + portName.replaceAll("[^A-Za-z0-9.-]", "") + ".bin");
		try {
			StarIOPort port = new StarIOPort(new FileOutputStream(file, true));
			lastOutputFile = file;
			return port;
		} catch (IOException e) {
			throw new StarIOPortException("cannot open port " + portName, e);
		}
	}

	public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
		if (out == null) {
			throw new StarIOPortException("port is released");
		}
		try {
			out.write(data, offset, size);
			out.flush();
		} catch (IOException e) {
			throw new StarIOPortException("write failed", e);
		}
	}

	public StarPrinterStatus retreiveStatus() throws StarIOPortException {
		if (out == null) {
			throw new StarIOPortException("port is released");
		}
		StarPrinterStatus status = new StarPrinterStatus();
		status.offline = offline;
		status.receiptPaperEmpty = receiptPaperEmpty;
		status.coverOpen = coverOpen;
		return status;
	}

	public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
		if (port.out == null) {
			return;
		}
		try {
			port.out.close();
		} catch (IOException e) {
			throw new StarIOPortException("close failed", e);
		} finally {
			port.out = null;
		}
	}

	/** The file of the port opened last, or null before any. */
	public static File outputFile() {
		return lastOutputFile;
	}

	/** The flags retreiveStatus reports from now on. */
	public static void setStatus(boolean printerOffline, boolean paperEmpty, boolean coverIsOpen) {
		offline = printerOffline;
		receiptPaperEmpty = paperEmpty;
		coverOpen = coverIsOpen;
	}
}
