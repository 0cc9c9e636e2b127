package com.jalbevel.fruitvegonline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sell menu "Online Setting": for the counter logged in through Sell > Login, downloads the
 * company's categories, base units, items, prices and item images from the store server
 * (Apputil CATEGORY_URL, BASEUNIT_URL, ALLITEM_URL, PRICEUPDATE_URL, ITEMIMAGE_URL) into the
 * local tables and the Images folder the sell tiles read. Rows that already exist (same name)
 * are updated, the others are inserted.
 */
public class OnlineSettingActivity extends PocketClinicalBaseActivity {
	private LinearLayout onlineSetting;
	private Button btnonlineload;
	private TextView txtonlinestatus;
	private Context cont;
	private ProgressDialog progressDialog;
	public static NumberFormat formatter = new DecimalFormat("#0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onlineSetting = (LinearLayout) layoutInflater.inflate(R.layout.onlinesetting, null);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		onlineSetting.setLayoutParams(llp);
		dataContainer.addView(onlineSetting);
		cont = this;
		DaoService.getInstance(this);

		btnonlineload = (Button) onlineSetting.findViewById(R.id.btnonlineload);
		txtonlinestatus = (TextView) onlineSetting.findViewById(R.id.txtonlinestatus);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		String companyname = prefs.getString(Apputil.COMPANYNAME_PREF, "");
		if (isLoggedIn()) {
			txtonlinestatus.setText("Logged in as " + companyname + ".\nPress the button to load categories, items, prices and images from the server.");
		} else {
			txtonlinestatus.setText("You are not logged in. Please Login first (Sell > Login).");
		}

		btnonlineload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isLoggedIn()) {
					txtonlinestatus.setText("You are not logged in. Please Login first (Sell > Login).");
					Toast.makeText(cont, "You do not Login. Please Login first.", Toast.LENGTH_LONG).show();
					return;
				}
				String cid = PreferenceManager.getDefaultSharedPreferences(cont).getString(Apputil.COMPANYID_PREF, "");
				btnonlineload.setEnabled(false);
				txtonlinestatus.setText("Loading from server...");
				progressDialog = ProgressDialog.show(cont, "Online Setting", "Please Wait...");
				new loadOnlineData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cid);
			}
		});
	}

	private boolean isLoggedIn() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		return prefs.getString(Apputil.CUSTID_PREF, "").length() > 0
				&& prefs.getString(Apputil.COMPANYID_PREF, "").length() > 0
				&& prefs.getString(Apputil.COMPANYNAME_PREF, "").length() > 0;
	}

	/** The folder the sell tiles read images from: <storagepathpref>/VegFruitPOSTablet/Images. */
	private File imageFolder() {
		String extStorageDirectoryMain = PreferenceManager.getDefaultSharedPreferences(cont)
				.getString(Apputil.STORAGEPATH_PREF, "");
		File folder = new File(extStorageDirectoryMain + "/VegFruitPOSTablet/Images");
		folder.mkdirs();
		return folder;
	}

	/** Only the last path segment, so the tile treats it as a file in the Images folder. */
	private static String imageFileName(String name) {
		String n = name.trim();
		int i = Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\'));
		return n.substring(i + 1);
	}

	/**
	 * Background: downloads the four lists and the item images. The result holds the category,
	 * base unit, item and price replies, or null and the error text in [4].
	 */
	public class loadOnlineData extends AsyncTask<String, Void, String[]> {
		int imagesLoaded = 0;
		File folder;

		@Override
		protected void onPreExecute() {
			folder = imageFolder();
		}

		protected String[] doInBackground(String... arg0) {
			String[] result = new String[5];
			try {
				String cid = URLEncoder.encode(arg0[0], "UTF-8");
				result[0] = CustomHttpClient.executeHttpGet(Apputil.CATEGORY_URL.replace("<cid>", cid));
				result[1] = CustomHttpClient.executeHttpGet(Apputil.BASEUNIT_URL.replace("<cid>", cid));
				result[2] = CustomHttpClient.executeHttpGet(Apputil.ALLITEM_URL.replace("<cid>", cid));
				result[3] = CustomHttpClient.executeHttpGet(Apputil.PRICEUPDATE_URL.replace("<cid>", cid));

				JSONArray items = new JSONArray(result[2]);
				for (int i = 0; i < items.length(); i++) {
					String img = imageFileName(items.getJSONObject(i).optString("item_image", ""));
					if (img.length() > 0) {
						String imgurl = Apputil.ITEMIMAGE_URL.replace("<cmpny>", cid)
								.replace("<imgnm>", URLEncoder.encode(img, "UTF-8"));
						if (downloadFile(imgurl, new File(folder, img))) {
							imagesLoaded++;
						}
					}
				}
			} catch (Exception e) {
				System.out.println("online setting load error");
				e.printStackTrace();
				result[0] = null;
				result[4] = "" + e.getMessage();
			}
			return result;
		}

		protected void onPostExecute(String[] result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			btnonlineload.setEnabled(true);
			if (result[0] == null) {
				txtonlinestatus.setText("Could not load from the server. Check Internet Connection.\n" + result[4]);
				Toast.makeText(cont, "Loading failed.", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				String msg = saveCatalogue(result[0], result[1], result[2], result[3], folder)
						+ "\nImages downloaded: " + imagesLoaded;
				txtonlinestatus.setText(msg);
				Toast.makeText(cont, "Online data loaded successfully.", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				txtonlinestatus.setText("The server's answer could not be read.\n" + e.getMessage());
				Toast.makeText(cont, "Loading failed.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** Saves url to file; false when the server does not answer 200. */
	private static boolean downloadFile(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(CustomHttpClient.HTTP_TIMEOUT);
			conn.setConnectTimeout(CustomHttpClient.HTTP_TIMEOUT);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Writes the downloaded lists into Category, BaseUnit and Product; returns what was loaded. */
	private String saveCatalogue(String catjson, String unitjson, String itemjson, String pricejson, File folder) throws Exception {
		int[] catcount = new int[2];
		int[] unitcount = new int[2];
		int prdnew = 0, prdupdated = 0;

		JSONArray categories = new JSONArray(catjson);
		for (int i = 0; i < categories.length(); i++) {
			String name = categories.getJSONObject(i).optString("category_name", "").trim();
			if (name.length() > 0) {
				findOrAddCategory(name, catcount);
			}
		}

		JSONArray units = new JSONArray(unitjson);
		for (int i = 0; i < units.length(); i++) {
			String name = units.getJSONObject(i).optString("baseunit_name", "").trim();
			if (name.length() > 0) {
				findOrAddBaseUnit(name, unitcount);
			}
		}

		Map<String, JSONObject> prices = new HashMap<String, JSONObject>();
		JSONArray pricelist = new JSONArray(pricejson);
		for (int i = 0; i < pricelist.length(); i++) {
			JSONObject p = pricelist.getJSONObject(i);
			prices.put(p.optString("item_id", ""), p);
		}

		JSONArray items = new JSONArray(itemjson);
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			String shortname = it.optString("item_name", "").trim();
			if (shortname.length() <= 0) {
				continue;
			}
			Product prd = findProduct(shortname);
			boolean isnew = prd == null;
			if (isnew) {
				prd = new Product();
				long maxRecord = (Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null);
				int seqValue = (int) (maxRecord + 1);
				prd.setPrdseq(seqValue);
				prd.setIdprd(seqValue);
				prd.setPrdImage("");
			}
			prd.setPrdShortName(shortname);
			prd.setPrdLongName(it.optString("item_longname", shortname).trim());
			String catname = it.optString("category_name", "").trim();
			if (catname.length() > 0) {
				prd.setCategoryType(findOrAddCategory(catname, catcount));
			}
			String unitname = it.optString("baseunit_name", "").trim();
			if (unitname.length() > 0) {
				prd.setBaseUnitType(findOrAddBaseUnit(unitname, unitcount));
			}
			String base = it.optString("base", "1").trim();
			if (toDouble(base) <= 0) {
				base = "1";
			}
			prd.setBase(base);
			prd.setPrdTaxRate(toDouble(it.optString("tax_rate", "0")));
			String weight = it.optString("weight_type", "0").trim();
			prd.setWeightAuto(weight.equals("1") || weight.equals("2") ? weight : "0");
			prd.setPrdPriceEdit(it.optString("price_edit", "no").trim().equalsIgnoreCase("yes") ? "yes" : "no");
			prd.setBagWeight(toDouble(it.optString("bag_weight", "0")));

			JSONObject price = prices.get(it.optString("item_id", ""));
			if (price != null) {
				prd.setPrdRetailPrice(toDouble(price.optString("retail_price", "0")));
				prd.setPrdPurchasePrice(toDouble(price.optString("purchase_price", "0")));
			} else if (isnew) {
				prd.setPrdRetailPrice(0.0);
				prd.setPrdPurchasePrice(0.0);
			}

			String img = imageFileName(it.optString("item_image", ""));
			if (img.length() > 0 && new File(folder, img).exists()) {
				prd.setPrdImage(img);
			}

			if (isnew) {
				DaoService.getInstance(cont).executeService("Product", "insert", prd, null);
				prdnew++;
			} else {
				DaoService.getInstance(cont).executeService("Product", "update", prd, null);
				prdupdated++;
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		return "Loaded for " + prefs.getString(Apputil.COMPANYNAME_PREF, "") + ":"
				+ "\nCategories: " + categories.length() + " (" + catcount[0] + " new)"
				+ "\nBase units: " + units.length() + " (" + unitcount[0] + " new)"
				+ "\nItems: " + (prdnew + prdupdated) + " (" + prdnew + " new, " + prdupdated + " updated)"
				+ "\nPrices: " + pricelist.length();
	}

	/** Two decimals as ProductSetting stores them; 0 for text that is not a number. */
	private static Double toDouble(String value) {
		try {
			return Double.parseDouble(formatter.format(Double.parseDouble(value.trim())));
		} catch (Exception e) {
			return 0.0;
		}
	}

	/** count[0] is raised when a new row is inserted. */
	private Category findOrAddCategory(String name, int[] count) {
		long maxRecord = (Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(maxRecord);
		Category catgry = new Category();
		catgry.setCategoryName(name);
		List<Category> catByname = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find", catgry, params);
		for (Category c : catByname) {
			if (c.getCategoryName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		DaoService.getInstance(cont).executeService("Category", "insert", catgry, null);
		count[0]++;
		return catgry;
	}

	private BaseUnit findOrAddBaseUnit(String name, int[] count) {
		long maxRecord = (Long) DaoService.getInstance(cont).executeService("BaseUnit", "count", new BaseUnit(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(maxRecord);
		BaseUnit bsunit = new BaseUnit();
		bsunit.setBaseUnitName(name);
		List<BaseUnit> baseUnit = (List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", bsunit, params);
		for (BaseUnit b : baseUnit) {
			if (b.getBaseUnitName().equalsIgnoreCase(name)) {
				return b;
			}
		}
		DaoService.getInstance(cont).executeService("BaseUnit", "insert", bsunit, null);
		count[0]++;
		return bsunit;
	}

	private Product findProduct(String shortname) {
		long maxRecord = (Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(maxRecord);
		Product filter = new Product();
		filter.setPrdShortName(shortname);
		List<Product> found = (List<Product>) DaoService.getInstance(cont).executeService("Product", "find", filter, params);
		for (Product p : found) {
			if (p.getPrdShortName().equalsIgnoreCase(shortname)) {
				return p;
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent i = new Intent(cont, SellActivity.class);
		startActivity(i);
	}
}
