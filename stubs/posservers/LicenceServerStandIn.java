/*
 * STAND-IN for the licence server (not the real one) at licensing.keyserver.example:8080 (map the host
 * to 127.0.0.1 with /work/main/hosts and -Djdk.net.hosts.file=...). It serves the path of
 * Apputil.Varified_Url1, GET /SoftwareManagement/staffdetail, and ALWAYS REFUSES: every answer is a
 * JSON array whose last (only) element has "approved_status":false, which VerifyScreen reads as
 * "not approved" (pref varifiedliceince=false, the app stays on the verify screen / demo mode).
 * It never approves a request and has no way to be told to. The requests it saw can be read back.
 */
package posservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenceServerStandIn {

	public static final int DEFAULT_PORT = 8080;
	public static final String PATH = "/SoftwareManagement/staffdetail";

	private final int portWanted;
	private HttpServer server;
	/** Query parameters of each request (SoftwareName, ImeIno, ClientName, Licencetool, MobileNo, Email_id). */
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

	public LicenceServerStandIn() {
		this(DEFAULT_PORT);
	}

	public LicenceServerStandIn(int port) {
		this.portWanted = port;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), portWanted), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					if (!"GET".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
						send(ex, 404, "not found");
						return;
					}
					Map<String, String> q = StoreServerStandIn.query(ex.getRequestURI().getRawQuery());
					synchronized (LicenceServerStandIn.this) {
						requests.add(q);
					}
					// refusal: the last element's approved_status is false
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("ImeIno", q.containsKey("ImeIno") ? q.get("ImeIno") : "");
					row.put("Email_id", q.containsKey("Email_id") ? q.get("Email_id") : "");
					row.put("approved_status", Boolean.FALSE);
					List<Object> arr = new ArrayList<Object>();
					arr.add(row);
					send(ex, 200, StoreServerStandIn.Json.write(arr));
				} catch (RuntimeException e) {
					send(ex, 400, "bad request");
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : portWanted;
	}

	public synchronized List<Map<String, String>> getRequests() {
		return new ArrayList<Map<String, String>>(requests);
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** java posservers.LicenceServerStandIn [port] */
	public static void main(String[] args) throws IOException {
		LicenceServerStandIn s = new LicenceServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		s.start();
		System.out.println("Licence server stand-in (always refuses) on 127.0.0.1:" + s.getPort() + PATH);
	}
}
