/*
 * Stand-in for a network (LAN/Wi-Fi) ESC/POS receipt printer, the device the "ESC/POS - Epson",
 * "POS Machine" and "Shenzhen" print methods send to on raw TCP port 9100. It is not part of the
 * app: it listens on 127.0.0.1, keeps every byte of each connection in memory as one job, and
 * gives the jobs back raw or as plain text with the ESC/POS commands removed.
 * Run standalone: java posdevices.NetworkPrinterStandIn [port]
 */
package posdevices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NetworkPrinterStandIn {

	public static final int DEFAULT_PORT = 9100;

	private final int port;
	private ServerSocket server;
	private final List<byte[]> jobs = new ArrayList<byte[]>();

	public NetworkPrinterStandIn() {
		this(DEFAULT_PORT);
	}

	/**
	 * Port 0 picks a free port; getPort() tells which after start().
	 */
	public NetworkPrinterStandIn(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("printer-standin-accept") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread("printer-standin-job") {
							public void run() {
								receive(s);
							}
						}.start();
					} catch (IOException e) {
						// server closed by stop()
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
		}
	}

	public int getPort() {
		return server != null ? server.getLocalPort() : port;
	}

	private void receive(Socket s) {
		ByteArrayOutputStream job = new ByteArrayOutputStream();
		try {
			InputStream in = s.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				job.write(buf, 0, n);
			}
		} catch (IOException e) {
			// keep what arrived before the connection broke
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		synchronized (jobs) {
			jobs.add(job.toByteArray());
			jobs.notifyAll();
		}
	}

	/**
	 * Every finished connection's bytes, oldest first.
	 */
	public List<byte[]> jobs() {
		synchronized (jobs) {
			return new ArrayList<byte[]>(jobs);
		}
	}

	/**
	 * Waits until at least count jobs have arrived; true if they did within the time.
	 */
	public boolean awaitJobs(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (jobs) {
			while (jobs.size() < count) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				jobs.wait(left);
			}
			return true;
		}
	}

	/**
	 * Text of the latest job without ESC/POS commands, or null when nothing arrived.
	 */
	public String lastText() {
		synchronized (jobs) {
			return jobs.isEmpty() ? null : toText(jobs.get(jobs.size() - 1));
		}
	}

	/**
	 * Drops ESC and GS commands with their parameter bytes and other control bytes, keeping
	 * line feeds, carriage returns and tabs; the rest is read as ISO-8859-1.
	 */
	public static String toText(byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < b.length) {
			int c = b[i] & 0xFF;
			if (c == 0x1B || c == 0x1D) {
				i += commandLength(b, i);
			} else {
				if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') {
					out.write(c);
				}
				i++;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Length of the ESC/GS command starting at i, for the common receipt commands.
	 */
	private static int commandLength(byte[] b, int i) {
		if (i + 1 >= b.length) {
			return 1;
		}
		int prefix = b[i] & 0xFF;
		int cmd = b[i + 1] & 0xFF;
		if (prefix == 0x1B) {
			switch (cmd) {
				case '@': // initialize
				case '<':
					return 2;
				case 'p': // cash drawer pulse: ESC p m t1 t2
					return 5;
				default: // ESC d n, ESC a n, ESC E n, ESC ! n, ESC t n, ESC J n, ESC - n ...
					return 3;
			}
		}
		if (cmd == 'V') { // GS V m, or GS V m n for m 65/66
			if (i + 2 < b.length && (b[i + 2] & 0xFF) >= 65) {
				return 4;
			}
			return 3;
		}
		return 3; // GS ! n, GS B n ...
	}

	public static void main(String[] args) throws Exception {
		NetworkPrinterStandIn printer = new NetworkPrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		printer.start();
		System.out.println("network printer stand-in listening on 127.0.0.1:" + printer.getPort());
		int shown = 0;
		while (true) {
			printer.awaitJobs(shown + 1, 1000);
			List<byte[]> all = printer.jobs();
			for (; shown < all.size(); shown++) {
				System.out.println("---- job " + (shown + 1) + " (" + all.get(shown).length + " bytes)");
				System.out.println(toText(all.get(shown)));
			}
		}
	}
}
