/*
 * STAND-IN for the store's servers (not the real ones). One plain-Java HTTP server answers for every
 * store host name the app names: login-server.example, pos-server.example, sales.example,
 * fruitveg-api.example, invoices.example and app.storeserver.example (map them to 127.0.0.1 with the
 * hosts file /work/main/hosts and -Djdk.net.hosts.file=...). The API runs on port 8082 and the item
 * images on port 8083, as the app's URLs say; both ports can be chosen in the constructor (0 = any free).
 *
 * It keeps its data in memory, seeded in code with one company account, a few categories, base
 * units, items with prices and one generated solid-colour PNG per item. Requests change that data:
 * customers, invoices, counter stock and uploaded invoice files are stored and can be read back
 * through the accessors below.
 *
 * API on the API port (paths exactly as the app's callers send them, any host name):
 *   GET  /counterlogin?email=&password=          -> [{"counter_id","companyname","company_id"}] or an empty body
 *   GET  /registercustomer?customer_name=&mobileno=&email=&password=&shipping_address=&city=&zipcode=&company_id=
 *                                                -> {"status":"True","message":"success"} / {"status":"False","message":...}
 *   POST /salesinvoice         (JSON invoice)     -> {"status":"True","message":"success"} / status False, HTTP 400 if not JSON
 *   POST /counterwiseinventory (JSON stock)       -> {"status":"True","message":"success"} / status False, HTTP 400 if not JSON
 *   POST /testfile (multipart: image_file, billingcounter_id, company_id) -> {"status":"True","message":"success","file":name}
 *   GET  /viewallcategory?company_id=            -> [{"category_id","category_name"}]
 *   GET  /companybaseunit?company_id=            -> [{"baseunit_id","baseunit_name"}]
 *   GET  /viewcompanyitems?company_id=           -> [{"item_id","item_name","item_longname","category_name","baseunit_name",
 *                                                     "base","tax_rate","weight_type","price_edit","bag_weight","item_image"}]
 *   GET  /itemwithprice?company_id=              -> [{"item_id","item_name","retail_price","purchase_price"}]
 * Image port: GET /<company_id>/<item_image>    -> image/png, 404 if unknown.
 * Every reply is one line, because the app's POST callers read only the first line.
 */
package posservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StoreServerStandIn {

	public static final int DEFAULT_API_PORT = 8082;
	public static final int DEFAULT_IMAGE_PORT = 8083;

	/** The seeded account (a test logs in with these). */
	public static final String ACCOUNT_EMAIL = "counter1@store.example";
	public static final String ACCOUNT_PASSWORD = "counter1pass";
	public static final String COMPANY_ID = "1";
	public static final String COMPANY_NAME = "Green Corner Store";
	public static final String COUNTER_ID = "11";

	/** A company's catalogue row types. */
	public static class Category {
		public final String id, name;
		Category(String id, String name) { this.id = id; this.name = name; }
	}

	public static class BaseUnit {
		public final String id, name;
		BaseUnit(String id, String name) { this.id = id; this.name = name; }
	}

	public static class Item {
		public final String id, name, longName, categoryName, baseUnitName, base, taxRate, weightType, priceEdit, bagWeight, image;
		public final String retailPrice, purchasePrice;
		final Color colour;
		Item(String id, String name, String longName, String categoryName, String baseUnitName, String base,
				String taxRate, String weightType, String priceEdit, String retailPrice, String purchasePrice, Color colour) {
			this.id = id; this.name = name; this.longName = longName; this.categoryName = categoryName;
			this.baseUnitName = baseUnitName; this.base = base; this.taxRate = taxRate; this.weightType = weightType;
			this.priceEdit = priceEdit; this.bagWeight = "0"; this.retailPrice = retailPrice; this.purchasePrice = purchasePrice;
			this.image = name.toLowerCase().replace(' ', '_') + ".png"; this.colour = colour;
		}
	}

	static class Company {
		final String id, name;
		final List<Category> categories = new ArrayList<Category>();
		final List<BaseUnit> baseUnits = new ArrayList<BaseUnit>();
		final List<Item> items = new ArrayList<Item>();
		final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
		Company(String id, String name) { this.id = id; this.name = name; }
	}

	static class Account {
		final String email, password, counterId, companyId;
		Account(String email, String password, String counterId, String companyId) {
			this.email = email; this.password = password; this.counterId = counterId; this.companyId = companyId;
		}
	}

	/** One stored invoice-file upload of /testfile. */
	public static class Upload {
		public final String fileName, billingCounterId, companyId;
		public final byte[] bytes;
		Upload(String fileName, byte[] bytes, String billingCounterId, String companyId) {
			this.fileName = fileName; this.bytes = bytes; this.billingCounterId = billingCounterId; this.companyId = companyId;
		}
	}

	private final int apiPortWanted, imagePortWanted;
	private HttpServer apiServer, imageServer;

	private final Map<String, Company> companies = new LinkedHashMap<String, Company>();
	private final List<Account> accounts = new ArrayList<Account>();
	/** key company_id + "|" + mobileno -> customer fields as received. */
	private final Map<String, Map<String, String>> customers = new LinkedHashMap<String, Map<String, String>>();
	/** key company_id + "|" + counter_id + "|" + invoice_id -> parsed invoice JSON; a re-upload replaces it. */
	private final Map<String, Map<String, Object>> invoices = new LinkedHashMap<String, Map<String, Object>>();
	/** key company_id + "|" + counter_id -> the counter's last reported stock (parsed JSON). */
	private final Map<String, Map<String, Object>> stocks = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Upload> uploads = new ArrayList<Upload>();

	public StoreServerStandIn() {
		this(DEFAULT_API_PORT, DEFAULT_IMAGE_PORT);
	}

	public StoreServerStandIn(int apiPort, int imagePort) {
		this.apiPortWanted = apiPort;
		this.imagePortWanted = imagePort;
		seed();
	}

	private void seed() {
		Company c = new Company(COMPANY_ID, COMPANY_NAME);
		c.categories.add(new Category("1", "Fruits"));
		c.categories.add(new Category("2", "Vegetables"));
		c.categories.add(new Category("3", "Leafy Greens"));
		c.baseUnits.add(new BaseUnit("1", "Kg"));
		c.baseUnits.add(new BaseUnit("2", "Qty"));
		c.baseUnits.add(new BaseUnit("3", "Bunch"));
		c.items.add(new Item("101", "Apple", "Red Apple", "Fruits", "Kg", "1", "0", "1", "no", "180.00", "150.00", new Color(200, 30, 40)));
		c.items.add(new Item("102", "Banana", "Banana Dozen", "Fruits", "Qty", "1", "0", "0", "no", "60.00", "45.00", new Color(240, 210, 40)));
		c.items.add(new Item("103", "Orange", "Sweet Orange", "Fruits", "Kg", "1", "0", "1", "no", "90.00", "70.00", new Color(250, 140, 20)));
		c.items.add(new Item("201", "Tomato", "Tomato Local", "Vegetables", "Kg", "1", "0", "1", "no", "40.00", "30.00", new Color(220, 50, 30)));
		c.items.add(new Item("202", "Potato", "Potato", "Vegetables", "Kg", "1", "0", "1", "no", "30.00", "22.00", new Color(160, 120, 60)));
		c.items.add(new Item("301", "Spinach", "Spinach Bunch", "Leafy Greens", "Bunch", "1", "5", "2", "yes", "20.00", "12.00", new Color(40, 140, 50)));
		for (Item it : c.items) {
			c.images.put(it.image, solidPng(it.colour));
		}
		companies.put(c.id, c);
		accounts.add(new Account(ACCOUNT_EMAIL, ACCOUNT_PASSWORD, COUNTER_ID, COMPANY_ID));
	}

	/** A 16x16 PNG of one colour. */
	static byte[] solidPng(Color colour) {
		try {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < 16; y++) {
					img.setRGB(x, y, colour.getRGB());
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- life cycle

	public synchronized void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		apiServer = HttpServer.create(new InetSocketAddress(lo, apiPortWanted), 0);
		apiServer.createContext("/counterlogin", new Handler() { String answer(HttpExchange ex) throws IOException { return counterLogin(ex); } });
		apiServer.createContext("/registercustomer", new Handler() { String answer(HttpExchange ex) throws IOException { return registerCustomer(ex); } });
		apiServer.createContext("/salesinvoice", new Handler() { String answer(HttpExchange ex) throws IOException { return salesInvoice(ex); } });
		apiServer.createContext("/counterwiseinventory", new Handler() { String answer(HttpExchange ex) throws IOException { return counterInventory(ex); } });
		apiServer.createContext("/testfile", new Handler() { String answer(HttpExchange ex) throws IOException { return testFile(ex); } });
		apiServer.createContext("/viewallcategory", new Handler() { String answer(HttpExchange ex) throws IOException { return viewAllCategory(ex); } });
		apiServer.createContext("/companybaseunit", new Handler() { String answer(HttpExchange ex) throws IOException { return companyBaseUnit(ex); } });
		apiServer.createContext("/viewcompanyitems", new Handler() { String answer(HttpExchange ex) throws IOException { return viewCompanyItems(ex); } });
		apiServer.createContext("/itemwithprice", new Handler() { String answer(HttpExchange ex) throws IOException { return itemWithPrice(ex); } });
		apiServer.start();
		imageServer = HttpServer.create(new InetSocketAddress(lo, imagePortWanted), 0);
		imageServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serveImage(ex);
			}
		});
		imageServer.start();
	}

	public synchronized void stop() {
		if (apiServer != null) {
			apiServer.stop(0);
			apiServer = null;
		}
		if (imageServer != null) {
			imageServer.stop(0);
			imageServer = null;
		}
	}

	public int getApiPort() {
		return apiServer != null ? apiServer.getAddress().getPort() : apiPortWanted;
	}

	public int getImagePort() {
		return imageServer != null ? imageServer.getAddress().getPort() : imagePortWanted;
	}

	// ---------------------------------------------------------------- accessors for tests

	/** Stored customers (fields as received: customer_name, mobileno, email, password, shipping_address, city, zipcode, company_id). */
	public synchronized List<Map<String, String>> getCustomers() {
		return new ArrayList<Map<String, String>>(customers.values());
	}

	/** Stored invoices, parsed from the posted JSON (one per company/counter/invoice_id; the last upload wins). */
	public synchronized List<Map<String, Object>> getInvoices() {
		return new ArrayList<Map<String, Object>>(invoices.values());
	}

	/** The last stock a counter posted (parsed JSON with counter_id, company_id, company_name, items), or null. */
	public synchronized Map<String, Object> getStock(String companyId, String counterId) {
		return stocks.get(companyId + "|" + counterId);
	}

	public synchronized List<Upload> getUploads() {
		return new ArrayList<Upload>(uploads);
	}

	/** The seeded catalogue of a company (read-only views). */
	public synchronized List<Category> getCategories(String companyId) {
		Company c = companies.get(companyId);
		return c == null ? Collections.<Category>emptyList() : Collections.unmodifiableList(c.categories);
	}

	public synchronized List<BaseUnit> getBaseUnits(String companyId) {
		Company c = companies.get(companyId);
		return c == null ? Collections.<BaseUnit>emptyList() : Collections.unmodifiableList(c.baseUnits);
	}

	public synchronized List<Item> getItems(String companyId) {
		Company c = companies.get(companyId);
		return c == null ? Collections.<Item>emptyList() : Collections.unmodifiableList(c.items);
	}

	public synchronized byte[] getImage(String companyId, String imageName) {
		Company c = companies.get(companyId);
		return c == null ? null : c.images.get(imageName);
	}

	// ---------------------------------------------------------------- API

	private synchronized String counterLogin(HttpExchange ex) {
		requireMethod(ex, "GET");
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String email = q.get("email");
		String password = q.get("password");
		for (Account a : accounts) {
			if (a.email.equalsIgnoreCase(email == null ? "" : email) && a.password.equals(password)) {
				Company c = companies.get(a.companyId);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("counter_id", a.counterId);
				row.put("companyname", c.name);
				row.put("company_id", c.id);
				List<Object> arr = new ArrayList<Object>();
				arr.add(row);
				return Json.write(arr);
			}
		}
		// unknown account: empty answer, which the app reads as a failed login
		return "";
	}

	private synchronized String registerCustomer(HttpExchange ex) {
		requireMethod(ex, "GET");
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String companyId = q.get("company_id");
		String name = q.get("customer_name");
		String mobile = q.get("mobileno");
		if (companyId == null || !companies.containsKey(companyId)) {
			return reply(false, "unknown company");
		}
		if (name == null || name.length() == 0 || mobile == null || mobile.length() == 0) {
			return reply(false, "customer name and mobile number are required");
		}
		customers.put(companyId + "|" + mobile, q);
		return reply(true, "success");
	}

	private synchronized String salesInvoice(HttpExchange ex) throws IOException {
		requireMethod(ex, "POST");
		Map<String, Object> inv = jsonObjectBody(ex);
		String err = checkCounter(inv);
		if (err != null) {
			return reply(false, err);
		}
		if (str(inv.get("invoice_id")).length() == 0 || !(inv.get("items") instanceof List)) {
			return reply(false, "invoice_id and items are required");
		}
		invoices.put(str(inv.get("company_id")) + "|" + str(inv.get("counter_id")) + "|" + str(inv.get("invoice_id")), inv);
		return reply(true, "success");
	}

	private synchronized String counterInventory(HttpExchange ex) throws IOException {
		requireMethod(ex, "POST");
		Map<String, Object> stock = jsonObjectBody(ex);
		String err = checkCounter(stock);
		if (err != null) {
			return reply(false, err);
		}
		if (!(stock.get("items") instanceof List)) {
			return reply(false, "items are required");
		}
		stocks.put(str(stock.get("company_id")) + "|" + str(stock.get("counter_id")), stock);
		return reply(true, "success");
	}

	private synchronized String testFile(HttpExchange ex) throws IOException {
		requireMethod(ex, "POST");
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = null;
		if (ct != null) {
			for (String p : ct.split(";")) {
				p = p.trim();
				if (p.startsWith("boundary=")) {
					boundary = p.substring("boundary=".length()).replace("\"", "");
				}
			}
		}
		if (boundary == null || ct == null || !ct.toLowerCase().startsWith("multipart/form-data")) {
			throw new BadRequest("multipart/form-data expected");
		}
		Map<String, Part> parts = Multipart.parse(readAll(ex.getRequestBody()), boundary);
		Part file = parts.get("image_file");
		Part counter = parts.get("billingcounter_id");
		Part company = parts.get("company_id");
		if (file == null || file.fileName == null) {
			return reply(false, "image_file is required");
		}
		String counterId = counter == null ? "" : new String(counter.data, StandardCharsets.UTF_8);
		String companyId = company == null ? "" : new String(company.data, StandardCharsets.UTF_8);
		if (!companies.containsKey(companyId)) {
			return reply(false, "unknown company");
		}
		uploads.add(new Upload(file.fileName, file.data, counterId, companyId));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("status", "True");
		r.put("message", "success");
		r.put("file", file.fileName);
		return Json.write(r);
	}

	private synchronized String viewAllCategory(HttpExchange ex) {
		requireMethod(ex, "GET");
		List<Object> arr = new ArrayList<Object>();
		Company c = companyOf(ex);
		if (c != null) {
			for (Category cat : c.categories) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("category_id", cat.id);
				row.put("category_name", cat.name);
				arr.add(row);
			}
		}
		return Json.write(arr);
	}

	private synchronized String companyBaseUnit(HttpExchange ex) {
		requireMethod(ex, "GET");
		List<Object> arr = new ArrayList<Object>();
		Company c = companyOf(ex);
		if (c != null) {
			for (BaseUnit b : c.baseUnits) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("baseunit_id", b.id);
				row.put("baseunit_name", b.name);
				arr.add(row);
			}
		}
		return Json.write(arr);
	}

	private synchronized String viewCompanyItems(HttpExchange ex) {
		requireMethod(ex, "GET");
		List<Object> arr = new ArrayList<Object>();
		Company c = companyOf(ex);
		if (c != null) {
			for (Item it : c.items) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("item_id", it.id);
				row.put("item_name", it.name);
				row.put("item_longname", it.longName);
				row.put("category_name", it.categoryName);
				row.put("baseunit_name", it.baseUnitName);
				row.put("base", it.base);
				row.put("tax_rate", it.taxRate);
				row.put("weight_type", it.weightType);
				row.put("price_edit", it.priceEdit);
				row.put("bag_weight", it.bagWeight);
				row.put("item_image", it.image);
				arr.add(row);
			}
		}
		return Json.write(arr);
	}

	private synchronized String itemWithPrice(HttpExchange ex) {
		requireMethod(ex, "GET");
		List<Object> arr = new ArrayList<Object>();
		Company c = companyOf(ex);
		if (c != null) {
			for (Item it : c.items) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("item_id", it.id);
				row.put("item_name", it.name);
				row.put("retail_price", it.retailPrice);
				row.put("purchase_price", it.purchasePrice);
				arr.add(row);
			}
		}
		return Json.write(arr);
	}

	private void serveImage(HttpExchange ex) throws IOException {
		byte[] png = null;
		if ("GET".equals(ex.getRequestMethod())) {
			// /<company_id>/<image name>
			String path = ex.getRequestURI().getPath();
			String[] seg = path.split("/");
			if (seg.length == 3) {
				png = getImage(seg[1], seg[2]);
			}
		}
		if (png == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "image/png", png);
		}
	}

	// ---------------------------------------------------------------- helpers

	private Company companyOf(HttpExchange ex) {
		return companies.get(query(ex.getRequestURI().getRawQuery()).get("company_id"));
	}

	/** null when counter_id and company_id name the seeded counter of a known company, else the reason. */
	private String checkCounter(Map<String, Object> body) {
		String companyId = str(body.get("company_id"));
		String counterId = str(body.get("counter_id"));
		if (!companies.containsKey(companyId)) {
			return "unknown company";
		}
		for (Account a : accounts) {
			if (a.companyId.equals(companyId) && a.counterId.equals(counterId)) {
				return null;
			}
		}
		return "unknown counter";
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static String reply(boolean ok, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("status", ok ? "True" : "False");
		r.put("message", message);
		return Json.write(r);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> jsonObjectBody(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		Object o;
		try {
			o = Json.parse(body);
		} catch (RuntimeException e) {
			throw new BadRequest("body is not JSON: " + e.getMessage());
		}
		if (!(o instanceof Map)) {
			throw new BadRequest("a JSON object is expected");
		}
		return (Map<String, Object>) o;
	}

	private static void requireMethod(HttpExchange ex, String method) {
		if (!method.equals(ex.getRequestMethod())) {
			throw new BadRequest(405, method + " expected");
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new BadRequest("bad query encoding");
			}
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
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
		BadRequest(String msg) { this(400, msg); }
		BadRequest(int code, String msg) { super(msg); this.code = code; }
	}

	/** Runs answer() and sends its text as the body; a BadRequest becomes its status code. */
	abstract static class Handler implements HttpHandler {
		abstract String answer(HttpExchange ex) throws IOException;

		public void handle(HttpExchange ex) throws IOException {
			try {
				if (!ex.getRequestURI().getPath().equals(ex.getHttpContext().getPath())) {
					throw new BadRequest(404, "not found");
				}
				String body = answer(ex);
				send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} catch (BadRequest e) {
				send(ex, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}
	}

	// ---------------------------------------------------------------- multipart

	static class Part {
		String fileName;
		byte[] data;
	}

	static class Multipart {
		static Map<String, Part> parse(byte[] body, String boundary) {
			Map<String, Part> parts = new LinkedHashMap<String, Part>();
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			if (pos < 0) {
				throw new BadRequest("multipart boundary not found");
			}
			while (true) {
				pos += delim.length;
				if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
					break; // closing delimiter
				}
				pos += 2; // CRLF after the delimiter
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
				if (headEnd < 0) {
					throw new BadRequest("bad multipart part");
				}
				String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
				int dataStart = headEnd + 4;
				int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
				if (next < 0) {
					throw new BadRequest("unterminated multipart part");
				}
				Part p = new Part();
				p.data = new byte[next - dataStart];
				System.arraycopy(body, dataStart, p.data, 0, p.data.length);
				String name = null;
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-disposition:")) {
						name = param(line, "name");
						p.fileName = param(line, "filename");
					}
				}
				if (name != null) {
					parts.put(name, p);
				}
				pos = next + 2;
			}
			return parts;
		}

		private static String param(String header, String key) {
			for (String s : header.split(";")) {
				s = s.trim();
				if (s.startsWith(key + "=")) {
					String v = s.substring(key.length() + 1);
					if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
						v = v.substring(1, v.length() - 1);
					}
					return v;
				}
			}
			return null;
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer:
			for (int i = from; i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) {
					if (hay[i + j] != needle[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	// ---------------------------------------------------------------- minimal JSON

	/** Objects are LinkedHashMap, arrays ArrayList, numbers Double/Long, plus String, Boolean, null. */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) { this.s = s; }

		static Object parse(String text) {
			Json p = new Json(text);
			p.ws();
			Object v = p.value();
			p.ws();
			if (p.i != p.s.length()) {
				throw p.error("trailing text");
			}
			return v;
		}

		private RuntimeException error(String what) {
			return new IllegalArgumentException(what + " at " + i);
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			if (i >= s.length()) {
				throw error("unexpected end");
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				ws();
				if (peek('}')) { i++; return m; }
				while (true) {
					ws();
					if (!peek('"')) throw error("key expected");
					String k = string();
					ws();
					expect(':');
					ws();
					m.put(k, value());
					ws();
					if (peek(',')) { i++; continue; }
					expect('}');
					return m;
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (peek(']')) { i++; return l; }
				while (true) {
					ws();
					l.add(value());
					ws();
					if (peek(',')) { i++; continue; }
					expect(']');
					return l;
				}
			}
			if (c == '"') return string();
			if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
			if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			if (st == i) throw error("value expected");
			String num = s.substring(st, i);
			try {
				if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0) {
					return Long.parseLong(num);
				}
				return Double.parseDouble(num);
			} catch (NumberFormatException e) {
				throw error("bad number");
			}
		}

		private boolean peek(char c) {
			return i < s.length() && s.charAt(i) == c;
		}

		private void expect(char c) {
			if (!peek(c)) throw error("'" + c + "' expected");
			i++;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				if (i >= s.length()) throw error("unterminated string");
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c == '\\') {
					if (i >= s.length()) throw error("bad escape");
					char e = s.charAt(i++);
					switch (e) {
						case 'n': b.append('\n'); break;
						case 't': b.append('\t'); break;
						case 'r': b.append('\r'); break;
						case 'b': b.append('\b'); break;
						case 'f': b.append('\f'); break;
						case 'u':
							if (i + 4 > s.length()) throw error("bad escape");
							b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
							i += 4;
							break;
						default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o == null) {
				b.append("null");
			} else if (o instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					if (!first) b.append(',');
					first = false;
					quote(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				boolean first = true;
				for (Object v : (List<?>) o) {
					if (!first) b.append(',');
					first = false;
					write(v, b);
				}
				b.append(']');
			} else if (o instanceof Boolean || o instanceof Number) {
				b.append(o);
			} else {
				quote(o.toString(), b);
			}
		}

		private static void quote(String v, StringBuilder b) {
			b.append('"');
			for (int k = 0; k < v.length(); k++) {
				char c = v.charAt(k);
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}

	// ---------------------------------------------------------------- standalone

	/** java posservers.StoreServerStandIn [apiPort [imagePort]] */
	public static void main(String[] args) throws IOException {
		int api = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_API_PORT;
		int img = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_IMAGE_PORT;
		StoreServerStandIn s = new StoreServerStandIn(api, img);
		s.start();
		System.out.println("Store server stand-in on 127.0.0.1:" + s.getApiPort() + " (API) and :" + s.getImagePort()
				+ " (images); account " + ACCOUNT_EMAIL + " / " + ACCOUNT_PASSWORD);
	}
}
