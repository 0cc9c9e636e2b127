/*
 * STAND-IN for the store's servers (not the real ones). One plain-Java HTTP server answers for every
 * store host name the app names: login-server.example, pos-server.example, sales.example,
 * fruitveg-api.example, invoices.example and app.storeserver.example (map them to 127.0.0.1 with the
 * project's hosts file and -Djdk.net.hosts.file=...). The API runs on port 8082 and the item images
 * on port 8083, as the app's URLs say.
 *
 * It keeps its data in memory, seeded in code with one company and its counter account, three
 * categories, three base units, items with prices and one generated solid-colour PNG per item.
 * Customers, invoices, counter stock and uploaded invoice files that the app sends are stored and
 * can be read back through the accessors below.
 *
 * API (paths as the app's callers send them, any host name; every reply is one line, because the
 * app's POST callers read only the first line):
 *   GET  /counterlogin?email=&password=          -> [{"counter_id","companyname","company_id"}], or an empty body
 *   GET  /registercustomer?customer_name=&mobileno=&...&company_id=
 *                                                -> {"status":"True","message":"success"} / {"status":"False",...}
 *   POST /salesinvoice         (JSON invoice)     -> the same; a re-upload of an invoice replaces it; HTTP 400 if not JSON
 *   POST /counterwiseinventory (JSON stock)       -> the same; the counter's last stock is kept
 *   POST /testfile (multipart: image_file, billingcounter_id, company_id) -> the same
 *   GET  /viewallcategory?company_id=            -> [{"category_name"}]
 *   GET  /companybaseunit?company_id=            -> [{"baseunit_name"}]
 *   GET  /viewcompanyitems?company_id=           -> [{"item_id","item_name","item_longname","category_name","baseunit_name",
 *                                                     "base","tax_rate","weight_type","price_edit","bag_weight","item_image"}]
 *   GET  /itemwithprice?company_id=              -> [{"item_id","retail_price","purchase_price"}]
 * Image port: GET /<company_id>/<item_image>    -> image/png, 404 if unknown.
 * Invoices and stock must name the seeded counter and company; a catalogue of another company is empty.
 */
package posservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StoreServerStandIn {

	/** The seeded account (a test logs in with these). */
	public static final String ACCOUNT_EMAIL = "counter1@store.example";
	public static final String ACCOUNT_PASSWORD = "counter1pass";
	public static final String COMPANY_ID = "1";
	public static final String COMPANY_NAME = "Green Corner Store";
	public static final String COUNTER_ID = "11";

	/** One stored invoice-file upload of /testfile. */
	public static class Upload {
		public final String fileName, billingCounterId, companyId;
		public final byte[] bytes;
		Upload(String fileName, byte[] bytes, String billingCounterId, String companyId) {
			this.fileName = fileName; this.bytes = bytes; this.billingCounterId = billingCounterId; this.companyId = companyId;
		}
	}

	private HttpServer apiServer, imageServer;

	/** The company's catalogue, row by row as the four catalogue GETs answer it, and its images by name. */
	private final List<Object> categories = new ArrayList<Object>(), baseUnits = new ArrayList<Object>(),
			items = new ArrayList<Object>(), prices = new ArrayList<Object>();
	private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	/** key mobileno -> customer fields as received. */
	private final Map<String, Map<String, String>> customers = new LinkedHashMap<String, Map<String, String>>();
	/** key invoice_id -> parsed invoice JSON. */
	private final Map<String, Map<String, Object>> invoices = new LinkedHashMap<String, Map<String, Object>>();
	private Map<String, Object> stock;
	private final List<Upload> uploads = new ArrayList<Upload>();

	public StoreServerStandIn() {
		for (String c : new String[] {"Fruits", "Vegetables", "Leafy Greens"}) {
			categories.add(row("category_name", c));
		}
		for (String u : new String[] {"Kg", "Qty", "Bunch"}) {
			baseUnits.add(row("baseunit_name", u));
		}
		item("101", "Apple", "Red Apple", "Fruits", "Kg", "0", "1", "no", "180.00", "150.00", 0xC81E28);
		item("102", "Banana", "Banana Dozen", "Fruits", "Qty", "0", "0", "no", "60.00", "45.00", 0xF0D228);
		item("201", "Tomato", "Tomato Local", "Vegetables", "Kg", "0", "1", "no", "40.00", "30.00", 0xDC321E);
		item("301", "Spinach", "Spinach Bunch", "Leafy Greens", "Bunch", "5", "2", "yes", "20.00", "12.00", 0x288C32);
	}

	private void item(String id, String name, String longName, String category, String unit, String tax,
			String weightType, String priceEdit, String retail, String purchase, int rgb) {
		String image = name.toLowerCase() + ".png";
		items.add(row("item_id", id, "item_name", name, "item_longname", longName, "category_name", category,
				"baseunit_name", unit, "base", "1", "tax_rate", tax, "weight_type", weightType, "price_edit", priceEdit,
				"bag_weight", "0", "item_image", image));
		prices.add(row("item_id", id, "retail_price", retail, "purchase_price", purchase));
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 16, 16, fill(rgb), 0, 16);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		images.put(image, png.toByteArray());
	}

	private static int[] fill(int rgb) {
		int[] pixels = new int[16 * 16];
		Arrays.fill(pixels, rgb);
		return pixels;
	}

	private static Map<String, String> row(String... keysAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	public synchronized void start() throws IOException {
		apiServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8082), 0);
		apiServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					send(ex, 200, "application/json; charset=utf-8", api(ex).getBytes(StandardCharsets.UTF_8));
				} catch (BadRequest e) {
					send(ex, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		apiServer.start();
		imageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8083), 0);
		imageServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// /<company_id>/<image name>
				String[] seg = ex.getRequestURI().getPath().split("/");
				byte[] png = seg.length == 3 && seg[1].equals(COMPANY_ID) ? images.get(seg[2]) : null;
				if (png == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/png", png);
				}
			}
		});
		imageServer.start();
	}

	public synchronized void stop() {
		apiServer.stop(0);
		imageServer.stop(0);
	}

	// ---------------------------------------------------------------- accessors for tests

	/** Stored customers (fields as received: customer_name, mobileno, email, password, shipping_address, city, zipcode, company_id). */
	public synchronized List<Map<String, String>> getCustomers() {
		return new ArrayList<Map<String, String>>(customers.values());
	}

	/** Stored invoices, parsed from the posted JSON (one per invoice_id; the last upload wins). */
	public synchronized List<Map<String, Object>> getInvoices() {
		return new ArrayList<Map<String, Object>>(invoices.values());
	}

	/** The last stock the counter posted (parsed JSON with counter_id, company_id, company_name, items), or null. */
	public synchronized Map<String, Object> getStock() {
		return stock;
	}

	public synchronized List<Upload> getUploads() {
		return new ArrayList<Upload>(uploads);
	}

	// ---------------------------------------------------------------- API

	private synchronized String api(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		boolean company = COMPANY_ID.equals(q.get("company_id"));
		switch (ex.getRequestURI().getPath()) {
			case "/counterlogin":
				if (ACCOUNT_EMAIL.equalsIgnoreCase(q.get("email")) && ACCOUNT_PASSWORD.equals(q.get("password"))) {
					return Json.write(Arrays.asList(row("counter_id", COUNTER_ID, "companyname", COMPANY_NAME, "company_id", COMPANY_ID)));
				}
				return ""; // read by the app as a failed login
			case "/registercustomer":
				if (!company || empty(q.get("customer_name")) || empty(q.get("mobileno"))) {
					return reply(false, "company, customer name and mobile number are required");
				}
				customers.put(q.get("mobileno"), q);
				return reply(true, "success");
			case "/salesinvoice": {
				Map<String, Object> inv = jsonBody(ex);
				if (!isSeededCounter(inv) || empty(inv.get("invoice_id")) || !(inv.get("items") instanceof List)) {
					return reply(false, "the seeded counter, invoice_id and items are required");
				}
				invoices.put((String) inv.get("invoice_id"), inv);
				return reply(true, "success");
			}
			case "/counterwiseinventory": {
				Map<String, Object> posted = jsonBody(ex);
				if (!isSeededCounter(posted) || !(posted.get("items") instanceof List)) {
					return reply(false, "the seeded counter and items are required");
				}
				stock = posted;
				return reply(true, "success");
			}
			case "/testfile":
				return uploadInvoiceFile(ex);
			case "/viewallcategory":
				return Json.write(company ? categories : new ArrayList<Object>());
			case "/companybaseunit":
				return Json.write(company ? baseUnits : new ArrayList<Object>());
			case "/viewcompanyitems":
				return Json.write(company ? items : new ArrayList<Object>());
			case "/itemwithprice":
				return Json.write(company ? prices : new ArrayList<Object>());
			default:
				throw new BadRequest(404, "not found");
		}
	}

	/** Multipart form parts image_file (the invoice .txt), billingcounter_id and company_id. */
	private String uploadInvoiceFile(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			throw new BadRequest(400, "multipart/form-data expected");
		}
		// ISO-8859-1 maps each byte to one char and back
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String fileName = null;
		for (String part : body.split(Pattern.quote("--" + type.substring(b + 9)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find() && part.endsWith("\r\n")) {
				fields.put(name.group(1), part.substring(head + 4, part.length() - 2));
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
				if (name.group(1).equals("image_file") && file.find()) {
					fileName = file.group(1);
				}
			}
		}
		if (fileName == null || !COMPANY_ID.equals(fields.get("company_id"))) {
			return reply(false, "image_file and the seeded company are required");
		}
		uploads.add(new Upload(fileName, fields.get("image_file").getBytes(StandardCharsets.ISO_8859_1),
				fields.get("billingcounter_id"), fields.get("company_id")));
		return reply(true, "success");
	}

	// ---------------------------------------------------------------- helpers

	private static boolean isSeededCounter(Map<String, Object> body) {
		return COMPANY_ID.equals(body.get("company_id")) && COUNTER_ID.equals(body.get("counter_id"));
	}

	private static boolean empty(Object o) {
		return o == null || o.toString().length() == 0;
	}

	private static String reply(boolean ok, String message) {
		return Json.write(row("status", ok ? "True" : "False", "message", message));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> jsonBody(HttpExchange ex) throws IOException {
		try {
			return (Map<String, Object>) Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new BadRequest(400, "a JSON object is expected: " + e.getMessage());
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : raw == null || raw.length() == 0 ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			try {
				m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return m;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static class BadRequest extends RuntimeException {
		final int code;
		BadRequest(int code, String msg) { super(msg); this.code = code; }
	}

	/** Minimal JSON: objects are LinkedHashMap, arrays ArrayList, other values their text (null for null). */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) { this.s = s; }

		static Object parse(String text) {
			Json p = new Json(text.trim());
			Object v = p.value();
			if (p.i != p.s.length()) throw new IllegalArgumentException("trailing text at " + p.i);
			return v;
		}

		private Object value() {
			skip();
			if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				char close = c == '{' ? '}' : ']';
				i++;
				skip();
				while (i < s.length() && s.charAt(i) != close) {
					if (c == '{') {
						Object k = value();
						expect(':');
						m.put(String.valueOf(k), value());
					} else {
						l.add(value());
					}
					skip();
					if (i < s.length() && s.charAt(i) == ',') i++;
					else break;
				}
				expect(close);
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\' && ++i < s.length()) {
						d = s.charAt(i);
						if (d == 'u') { d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
						else if (d == 'n') d = '\n';
						else if (d == 't') d = '\t';
						else if (d == 'r') d = '\r';
					}
					b.append(d);
				}
				expect('"');
				return b.toString();
			}
			Matcher m = Pattern.compile("true|false|null|-?[0-9][0-9.eE+-]*").matcher(s).region(i, s.length());
			if (!m.lookingAt()) throw new IllegalArgumentException("value expected at " + i);
			i = m.end();
			return m.group().equals("null") ? null : m.group();
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private void expect(char c) {
			skip();
			if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("'" + c + "' expected at " + i);
			i++;
		}

		static String write(Object o) {
			if (o instanceof Map) {
				StringBuilder b = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
				}
				return b.append('}').toString();
			}
			if (o instanceof List) {
				StringBuilder b = new StringBuilder("[");
				for (Object v : (List<?>) o) {
					b.append(b.length() > 1 ? "," : "").append(write(v));
				}
				return b.append(']').toString();
			}
			if (o == null || o instanceof Boolean || o instanceof Number) {
				return String.valueOf(o);
			}
			StringBuilder b = new StringBuilder("\"");
			for (char c : o.toString().toCharArray()) {
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return b.append('"').toString();
		}
	}

	/** java -cp target/classes posservers.StoreServerStandIn */
	public static void main(String[] args) throws IOException {
		new StoreServerStandIn().start();
		System.out.println("Store server stand-in on 127.0.0.1:8082 (API) and :8083 (images); account "
				+ ACCOUNT_EMAIL + " / " + ACCOUNT_PASSWORD);
	}
}
