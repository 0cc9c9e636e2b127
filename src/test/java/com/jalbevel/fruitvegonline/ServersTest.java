/*
 * Runs the app's store server jobs against a StoreServerStandIn that is started on this machine
 * before each test and stopped after it. The jobs are login, the uploads that follow a paid bill
 * under auto upload, the upload of a past invoice from Sales History, and the Online Setting
 * catalogue load. The app does this network work on AsyncTask threads, so each test reaches a
 * settled state through waitUntil. That method polls a condition, runs the main looper and waits
 * for the AsyncTask pool to drain. Screens are reached through the SalesHistoryTest and MenuTest
 * helpers. Results are read from the server's recorded data, the default shared preferences and
 * the dao rows.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Customer;
import com.jalbevel.fruitvegonline.model.Sale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import posservers.StoreServerStandIn;

/**
 * The store server jobs (login, uploads of a paid bill, history upload, Online Setting) against the store server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ServersTest extends AppTestSupport {

	/**
	 * A fresh server for each test, so the customers, invoices, stock and uploads it records come
	 * only from this test's requests.
	 */
	private StoreServerStandIn store;

	@Before
	public void startStore() throws Exception {
		store = new StoreServerStandIn();
		store.start();
	}

	@After
	public void stopStore() {
		store.stop();
	}

	@Test
	public void loginStoresTheCounterAndAWrongPasswordIsRefused() {
		// A refused login must leave all three login preferences at the empty default.
		SellActivity sell = SalesHistoryTest.startSell();
		login(sell, StoreServerStandIn.ACCOUNT_EMAIL, "wrong");
		assertEquals("Sorry!! Invalid User Name or Password. Or Connection Problem.", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString(Apputil.CUSTID_PREF, ""));
		assertEquals("", prefs().getString(Apputil.COMPANYNAME_PREF, ""));
		assertEquals("", prefs().getString(Apputil.COMPANYID_PREF, ""));

		login(sell, StoreServerStandIn.ACCOUNT_EMAIL, StoreServerStandIn.ACCOUNT_PASSWORD);
		assertEquals("Login Successfully.", ShadowToast.getTextOfLatestToast());
		// A good login stores the counter id, company name and company id the server answers with.
		// The invoice, stock and file checks below expect the same 11 and 1.
		assertEquals("11", prefs().getString(Apputil.CUSTID_PREF, ""));
		assertEquals("Green Corner Store", prefs().getString(Apputil.COMPANYNAME_PREF, ""));
		assertEquals("1", prefs().getString(Apputil.COMPANYID_PREF, ""));
	}

	@Test
	public void aPaidBillsCustomerInvoiceAndStockReachTheServerWithAutoUpload() {
		SellActivity sell = SalesHistoryTest.startSell();
		login(sell, StoreServerStandIn.ACCOUNT_EMAIL, StoreServerStandIn.ACCOUNT_PASSWORD);
		// Auto upload is switched on after login and before paying, so the payment itself starts
		// the uploads.
		prefs().edit().putBoolean(Apputil.AUTOUPLOADINVOICE_PREF, true).commit();
		SalesHistoryTest.sell(sell, "Asha", "9876543210", "Apple");

		// Waits for all three uploads: the sale marked as uploaded, the customer marked as sent,
		// and a stock record on the server.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return "Yes".equals(sale().getUploadyesno()) && "Yes".equals(customer().getCustupldNew())
						&& store.getStock() != null;
			}
		});
		List<Map<String, String>> customers = store.getCustomers();
		assertEquals(1, customers.size());
		assertEquals("Asha", customers.get(0).get("customer_name"));
		assertEquals("9876543210", customers.get(0).get("mobileno"));
		assertEquals("1", customers.get(0).get("company_id"));
		assertInvoice();
		// The stock carries the counter id stored at login.
		assertEquals("11", store.getStock().get("counter_id"));
	}

	@Test
	public void historyUploadSendsAPastInvoiceAndItsFile() throws Exception {
		SellActivity sell = SalesHistoryTest.startSell();
		login(sell, StoreServerStandIn.ACCOUNT_EMAIL, StoreServerStandIn.ACCOUNT_PASSWORD);
		SalesHistoryTest.sell(sell, "Asha", "9876543210", "Apple");
		// Without the auto-upload preference the paid sale stays not uploaded, which is what gives
		// its history row an upload button.
		assertEquals("No", sale().getUploadyesno());

		SalesHistory history = (SalesHistory) SalesHistoryTest.openHistory(sell, 0);
		ListView list = history.findViewById(R.id.lvhistory);
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnuploadinv).getVisibility());
		row.findViewById(R.id.btnuploadinv).performClick();
		// Waits for the sale to be marked uploaded and for one file to have reached the server.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return "Yes".equals(sale().getUploadyesno()) && store.getUploads().size() == 1;
			}
		});
		assertInvoice();
		StoreServerStandIn.Upload file = store.getUploads().get(0);
		// The file goes up under the sale's own invoice name with the counter and company ids from
		// login, and its bytes, read as UTF-8, contain the customer's name.
		assertEquals(sale().getInvoiceName(), file.fileName);
		assertEquals("11", file.billingCounterId);
		assertEquals("1", file.companyId);
		assertTrue(new String(file.bytes, StandardCharsets.UTF_8).contains("Asha"));
		// Once the invoice is uploaded, the row's upload button is hidden.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnuploadinv).getVisibility());
	}

	@Test
	public void onlineSettingLoadsTheCatalogueThatTheSellScreenShows() {
		SellActivity sell = SalesHistoryTest.startSell();
		OnlineSettingActivity online = openOnlineSetting(sell);
		TextView status = online.findViewById(R.id.txtonlinestatus);
		// Before login the screen says so and keeps its load button disabled.
		assertEquals("You do not Login. Please Login first (Sell > Login).", status.getText().toString());
		assertFalse(online.findViewById(R.id.btnonlineload).isEnabled());

		// Going back starts a new Sell screen, so the login and the second Online Setting screen
		// start from that one.
		sell = (SellActivity) backToSell(online);
		login(sell, StoreServerStandIn.ACCOUNT_EMAIL, StoreServerStandIn.ACCOUNT_PASSWORD);
		online = openOnlineSetting(sell);
		online.findViewById(R.id.btnonlineload).performClick();
		final TextView loaded = online.findViewById(R.id.txtonlinestatus);
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// While a logged-in screen is loading, its status text starts with "Logged in".
				// Any other text means the load is over, and the next assertion shows how it
				// ended.
				return !loaded.getText().toString().startsWith("Logged in");
			}
		});
		assertEquals("Online data loaded successfully.\nCategories: 3\nBase units: 3\nItems: 4\nPrices: 4",
				loaded.getText().toString());

		sell = (SellActivity) backToSell(online);
		// Fruit and Veg of the shop's own catalogue, then the server's three
		Spinner categories = sell.findViewById(R.id.spinsellcategory);
		// Five categories: the shop's own two at positions 0 and 1, then the server's three, so
		// position 4 is the server's last.
		assertEquals(5, categories.getCount());
		assertEquals("Leafy Greens", categories.getItemAtPosition(4));
		categories.setSelection(4);
		SalesHistoryTest.idle();
		GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
		assertEquals(1, grid.getChildCount());
		assertTile(grid.getChildAt(0), "Spinach", "20.00");
		// The tile's image was downloaded into the Images folder under the app's storage path.
		File image = new File(prefs().getString(Apputil.STORAGEPATH_PREF, "") + "/VegFruitPOSTablet/Images/spinach.png");
		assertTrue(image.isFile());
		// the shop's Apple now has the server's category and price
		categories.setSelection(2);
		SalesHistoryTest.idle();
		assertEquals(2, grid.getChildCount());
		assertTile(grid.getChildAt(0), "Apple", "180.00");
		assertTile(grid.getChildAt(1), "Banana", "60.00");
	}

	/**
	 * Each tile must show the name, the price with two decimals and a visible image.
	 */
	private static void assertTile(View tile, String name, String price) {
		assertEquals(name, ((TextView) tile.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(price, ((TextView) tile.findViewById(R.id.txtqkprice)).getText().toString());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.imgGrid).getVisibility());
	}

	/** The invoice of the bill "Asha, one Apple" as the server stored it. */
	private void assertInvoice() {
		// Exactly one invoice, numbered 1, stamped with the counter and company ids from login and
		// with the bill's customer, grand total and single item.
		List<Map<String, Object>> invoices = store.getInvoices();
		assertEquals(1, invoices.size());
		Map<String, Object> invoice = invoices.get(0);
		assertEquals("11", invoice.get("counter_id"));
		assertEquals("1", invoice.get("company_id"));
		assertEquals("1", invoice.get("invoice_id"));
		assertEquals("Asha", invoice.get("customer_name"));
		assertEquals("9876543210", invoice.get("customer_mobile"));
		assertEquals("52.0", invoice.get("granttotal"));
		List<?> items = (List<?>) invoice.get("items");
		assertEquals(1, items.size());
		assertEquals("Apple", ((Map<?, ?>) items.get(0)).get("itemname"));
	}

	/** Sell menu, Login, the user name and password, OK; returns once the server's answer is handled. */
	private static void login(Activity sell, String email, String password) {
		// Item 1 of the Sell screen's menu 0 opens the login dialog.
		MenuTest.clickItem(MenuTest.openMenu(sell, 0), 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtusername)).setText(email);
		((EditText) dialog.findViewById(R.id.edtpassword)).setText(password);
		dialog.findViewById(R.id.btnloginok).performClick();
		// After OK the latest dialog is the progress dialog, which closes once the server's answer
		// has been handled. waitUntil also waits for the AsyncTask pool to empty.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !progress.isShowing();
			}
		});
	}

	private static OnlineSettingActivity openOnlineSetting(Activity sell) {
		// Item 2 of the same menu starts Online Setting, which is built from its recorded intent.
		MenuTest.clickItem(MenuTest.openMenu(sell, 0), 2);
		return (OnlineSettingActivity) MenuTest.open(shadowOf(sell).getNextStartedActivity());
	}

	private static Activity backToSell(Activity screen) {
		// Pressing back starts the Sell screen as a new activity. Callers cast what is returned.
		screen.onBackPressed();
		return MenuTest.open(shadowOf(screen).getNextStartedActivity());
	}

	/** Runs the main looper until the condition holds (the app's network work is on real threads). */
	/** Waits for the condition and for every upload task to have handed its result to the main thread. */
	private static void waitUntil(BooleanSupplier condition) {
		// Gives up after 20 seconds, when the assertTrue below fails the test with "timed out".
		long until = System.currentTimeMillis() + 20000;
		ThreadPoolExecutor uploads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The condition alone is not enough. A task still running or queued on the AsyncTask pool
		// may yet post a result that changes the screen or the database, so the loop also waits
		// for the pool to be idle.
		while (!condition.getAsBoolean() || uploads.getActiveCount() > 0 || !uploads.getQueue().isEmpty()) {
			assertTrue("timed out", System.currentTimeMillis() < until);
			try {
				// Sleeps 20 ms between polls, then runs the main looper so results posted to the
				// main thread take effect before the next check.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being ignored.
				throw new AssertionError(e);
			}
			SalesHistoryTest.idle();
		}
	}

	private static SharedPreferences prefs() {
		// The default preferences file, where the login values and the auto-upload flag are read
		// and written above.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private Sale sale() {
		// The sale with id 1, the only bill each test here pays.
		return (Sale) dao.executeService("Sale", "get", new BaseEntity(1L), null);
	}

	@SuppressWarnings("unchecked")
	private Customer customer() {
		// The first customer found for an empty Customer; each test here creates one.
		return ((List<Customer>) dao.executeService("Customer", "find", new Customer(), null)).get(0);
	}
}
