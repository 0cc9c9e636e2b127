// Stand-in for the HPRT receipt printer SDK (HPRTAndroidSDK, a vendor jar no registry serves).
// There is no printer: opening a port opens a file named after it, and everything the app sends
// is appended there as the ESC/POS bytes a printer would get. The folder is the system property
// "pos.devices.dir", or "pos-devices" in the temp folder.
package HPRTAndroidSDK;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class HPRTPrinterHelper {
	private static OutputStream port;
	private static Charset textCharset = Charset.defaultCharset();

	/** The port state is static, as the callers use it; an instance holds nothing. */
	public HPRTPrinterHelper() {
	}

	/** The context and printer model ("" or "TP801") do not change what is written. */
	public HPRTPrinterHelper(Context context, String printerModel) {
	}

	/** Opens the USB printer; its output goes to hprt-usb.bin. */
	public static int PortOpen(UsbDevice device) throws IOException {
		if (device == null) {
			return -1;
		}
		return open("usb");
	}

	/** Opens "WiFi,ip,port" or "Bluetooth,mac"; any other description fails with -1. */
	public static int PortOpen(String portSetting) throws IOException {
		String[] parts = portSetting.split(",");
		if (parts[0].equalsIgnoreCase("WiFi") && parts.length == 3 && !parts[1].isEmpty() && !parts[2].isEmpty()) {
			return open("wifi-" + parts[1] + "-" + parts[2]);
		}
		if (parts[0].equalsIgnoreCase("Bluetooth") && parts.length == 2 && !parts[1].isEmpty()) {
			return open("bluetooth-" + parts[1]);
		}
		return -1;
	}

	public static void PortClose() throws IOException {
		if (port != null) {
			port.close();
			port = null;
		}
	}

	/** Prints the text in the current encoding. The callers pass 0 for all three options (plain text). */
	public static int PrintText(String text, int option1, int option2, int option3) throws IOException {
		return send(text.getBytes(textCharset));
	}

	/** GS V m n: cut (mode 66 = feed n dots, then partial cut). */
	public static int CutPaper(int mode, int distance) throws IOException {
		return send(new byte[]{0x1D, 0x56, (byte) mode, (byte) distance});
	}

	/** ESC p m t1 t2: pulses drawer 1 (pin 2) or drawer 2 (pin 5). */
	public static int OpenCashdrawer(int drawer) throws IOException {
		return send(new byte[]{0x1B, 0x70, (byte) (drawer == 2 ? 1 : 0), 0x19, (byte) 0xFA});
	}

	/** ESC @: resets the printer's settings. */
	public static int Initialize() throws IOException {
		return send(new byte[]{0x1B, 0x40});
	}

	/**
	 * Added for the app's PublicAction (not called by other code): ESC t n selects the printer's
	 * character table, and later PrintText calls encode their text with the given charset.
	 */
	public static int SetCharacterSet(byte codeTable, String charsetName) throws IOException {
		textCharset = Charset.forName(charsetName);
		return send(new byte[]{0x1B, 0x74, codeTable});
	}

	private static int open(String portName) throws IOException {
		PortClose();
		String dirName = System.getProperty("pos.devices.dir");
		File dir = dirName != null ? new File(dirName) : new File(System.getProperty("java.io.tmpdir"), "pos-devices");
		dir.mkdirs();
		File outputFile = new File(dir, "hprt-" + portName.replaceAll("[^A-Za-z0-9.-]", "_") + ".bin");
		port = new FileOutputStream(outputFile, true);
		return 0;
	}

	private static int send(byte[] bytes) throws IOException {
		if (port == null) {
			throw new IOException("printer port is not open");
		}
		port.write(bytes);
		port.flush();
		return 0;
	}
}
