/*
 * Reads the company id saved at login; without one the load button is disabled. With it, a
 * background task fetches the four JSON lists one after another and downloads each item's image.
 * onPostExecute then parses them on the UI thread, and saveCatalogue writes categories and base
 * units before items, so item rows can point to them. The progress dialog opened on the click is
 * dismissed first, then the result or a failure message is shown in both the status text and a
 * toast.
 */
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
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sell menu "Online Setting": for the company logged in through Sell > Login, loads its
 * categories, base units, items, prices and item images from the store server (Apputil
 * CATEGORY_URL, BASEUNIT_URL, ALLITEM_URL, PRICEUPDATE_URL, ITEMIMAGE_URL) into the local tables
 * and the Images folder the sell tiles read. A row with the same name is updated, others are added.
 */
public class OnlineSettingActivity extends PocketClinicalBaseActivity {
	private LinearLayout onlineSetting;
	private TextView txtonlinestatus;
	private Context cont;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onlineSetting = (LinearLayout) layoutInflater.inflate(R.layout.onlinesetting, null);
		onlineSetting.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dataContainer.addView(onlineSetting);
		cont = this;

		Button btnonlineload = (Button) onlineSetting.findViewById(R.id.btnonlineload);
		txtonlinestatus = (TextView) onlineSetting.findViewById(R.id.txtonlinestatus);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		final String cid = prefs.getString(Apputil.COMPANYID_PREF, "");
		if (cid.length() <= 0) {
			txtonlinestatus.setText("You do not Login. Please Login first (Sell > Login).");
			btnonlineload.setEnabled(false);
			return;
		}
		txtonlinestatus.setText("Logged in as " + prefs.getString(Apputil.COMPANYNAME_PREF, "") + ".");
		btnonlineload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(cont, "Online Setting", "Please Wait...");
				// Runs on the thread pool executor rather than the default serial one; the company
				// id is the only parameter.
				new loadOnlineData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cid);
			}
		});
	}

	/** Downloads the four lists and saves the item images; null when the server cannot be read. */
	public class loadOnlineData extends AsyncTask<String, Void, String[]> {
		/**
		 * Built when the task object is created, from the storage path preference; onPostExecute
		 * passes the same folder to saveCatalogue to check which images arrived.
		 */
		File folder = new File(PreferenceManager.getDefaultSharedPreferences(cont)
				.getString(Apputil.STORAGEPATH_PREF, "") + "/VegFruitPOSTablet/Images");

		protected String[] doInBackground(String... arg0) {
			try {
				String[] result = new String[4];
				// Each URL template has "<cid>" replaced by the company id; the first failing
				// request or non-2xx answer ends the whole task with null.
				result[0] = CustomHttpClient.executeHttpGet(Apputil.CATEGORY_URL.replace("<cid>", arg0[0]));
				result[1] = CustomHttpClient.executeHttpGet(Apputil.BASEUNIT_URL.replace("<cid>", arg0[0]));
				result[2] = CustomHttpClient.executeHttpGet(Apputil.ALLITEM_URL.replace("<cid>", arg0[0]));
				result[3] = CustomHttpClient.executeHttpGet(Apputil.PRICEUPDATE_URL.replace("<cid>", arg0[0]));
				folder.mkdirs();
				JSONArray items = new JSONArray(result[2]);
				for (int i = 0; i < items.length(); i++) {
					// Items without an item_image field, or with an empty one, are skipped; the
					// file is saved under the server's image name inside the Images folder.
					String img = items.getJSONObject(i).optString("item_image", "");
					if (img.length() > 0) {
						InputStream in = null;
						OutputStream out = null;
						try {
							in = new URL(Apputil.ITEMIMAGE_URL.replace("<cmpny>", arg0[0]).replace("<imgnm>", img)).openStream();
							out = new FileOutputStream(new File(folder, img));
							byte[] buffer = new byte[1024];
							int read;
							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
							}
							out.close();
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try { if (out != null) out.close(); } catch (Exception e) { }
							try { if (in != null) in.close(); } catch (Exception e) { }
						}
					}
				}
				return result;
			} catch (Exception e) {
				System.out.println("online setting load error");
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(String[] result) {
			progressDialog.dismiss();
			String msg = "Sorry!! Could not load from the server. Check Internet Connection.";
			try {
				if (result != null) {
					// All four strings are parsed before anything is written. A parse error or any
					// failure inside saveCatalogue leaves the failure message, though rows written
					// before the failure stay.
					msg = saveCatalogue(new JSONArray(result[0]), new JSONArray(result[1]), new JSONArray(result[2]), new JSONArray(result[3]), folder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			txtonlinestatus.setText(msg);
			Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
		}
	}

	/** Writes the downloaded lists into Category, BaseUnit and Product; returns what was loaded. */
	private String saveCatalogue(JSONArray categories, JSONArray units, JSONArray items, JSONArray pricelist, File folder) throws Exception {
		for (int i = 0; i < categories.length(); i++) {
			category(categories.getJSONObject(i).getString("category_name"));
		}
		for (int i = 0; i < units.length(); i++) {
			baseUnit(units.getJSONObject(i).getString("baseunit_name"));
		}
		// Keyed by item_id; if the price list holds the same id twice, the later entry wins.
		Map<String, JSONObject> prices = new HashMap<String, JSONObject>();
		for (int i = 0; i < pricelist.length(); i++) {
			prices.put(pricelist.getJSONObject(i).getString("item_id"), pricelist.getJSONObject(i));
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			String shortname = it.getString("item_name");
			// The current product count serves as the row limit for the name lookup and as the
			// base for a new product's id and sequence. With 12 products a new item gets 13, and
			// the next new item sees 13 and gets 14.
			long maxRecord = (Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null);
			ExtraParams params = new ExtraParams();
			params.setMaxrecord(maxRecord);
			Product prd = new Product();
			prd.setPrdShortName(shortname);
			// Looks up by the short name set on the probe; the first match is updated in place,
			// keeping its id, sequence and current image.
			List<Product> found = (List<Product>) DaoService.getInstance(cont).executeService("Product", "find", prd, params);
			if (found.size() > 0) {
				prd = found.get(0);
			} else {
				prd.setPrdseq((int) (maxRecord + 1));
				prd.setIdprd((int) (maxRecord + 1));
				prd.setPrdImage("");
			}
			prd.setPrdLongName(it.getString("item_longname"));
			// category and baseUnit look the name up again and add it when absent, so an item may
			// name a category or unit missing from the downloaded lists.
			prd.setCategoryType(category(it.getString("category_name")));
			prd.setBaseUnitType(baseUnit(it.getString("baseunit_name")));
			prd.setBase(it.getString("base"));
			prd.setPrdTaxRate(it.getDouble("tax_rate"));
			prd.setWeightAuto(it.getString("weight_type"));
			prd.setPrdPriceEdit(it.getString("price_edit"));
			prd.setBagWeight(it.getDouble("bag_weight"));
			JSONObject price = prices.get(it.getString("item_id"));
			// Items with no entry in the price list get 0.0 for both prices.
			prd.setPrdRetailPrice(price == null ? 0.0 : price.getDouble("retail_price"));
			prd.setPrdPurchasePrice(price == null ? 0.0 : price.getDouble("purchase_price"));
			String img = it.optString("item_image", "");
			// The image name is set only when its file exists locally, so a failed download never
			// points a product at a missing file.
			if (img.length() > 0 && new File(folder, img).exists()) {
				prd.setPrdImage(img);
			}
			DaoService.getInstance(cont).executeService("Product", found.size() > 0 ? "update" : "insert", prd, null);
		}
		return "Online data loaded successfully.\nCategories: " + categories.length() + "\nBase units: " + units.length()
				+ "\nItems: " + items.length() + "\nPrices: " + pricelist.length();
	}

	/** The category with this name, added when there is none. */
	private Category category(String name) {
		// The count is passed as maxrecord so the lookup's row limit covers every category.
		long maxRecord = (Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(maxRecord);
		Category catgry = new Category();
		catgry.setCategoryName(name);
		List<Category> catByname = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find", catgry, params);
		if (catByname.size() > 0) {
			return catByname.get(0);
		}
		// The inserted probe carries only the name and is returned as the item's category
		// reference.
		DaoService.getInstance(cont).executeService("Category", "insert", catgry, null);
		return catgry;
	}

	/** The base unit with this name, added when there is none. */
	private BaseUnit baseUnit(String name) {
		long maxRecord = (Long) DaoService.getInstance(cont).executeService("BaseUnit", "count", new BaseUnit(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(maxRecord);
		BaseUnit bsunit = new BaseUnit();
		bsunit.setBaseUnitName(name);
		List<BaseUnit> baseUnit = (List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", bsunit, params);
		if (baseUnit.size() > 0) {
			return baseUnit.get(0);
		}
		DaoService.getInstance(cont).executeService("BaseUnit", "insert", bsunit, null);
		return bsunit;
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen; SellActivity is then started so back
		// lands on the sell screen.
		super.onBackPressed();
		finish();
		Intent i = new Intent(cont, SellActivity.class);
		startActivity(i);
	}
}
