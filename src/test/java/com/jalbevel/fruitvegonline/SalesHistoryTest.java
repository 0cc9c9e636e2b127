/*
 * Runs the app under Robolectric from its launcher to the Sell screen, rings bills up through the
 * real UI, then checks the sales summary screen and its exports. The static helpers carry that
 * path: startSell seeds a two-product catalogue through the DAO before launching, sell fills and
 * pays one bill, openHistory goes through the title bar's History menu, and export/exportAll drive
 * the file-type and save dialogs and read back each written file. Screens and dialogs are read
 * from Robolectric's latest-dialog and next-started-activity records, so each helper must run
 * right after the click that produced them. lastExport is the one piece of shared state, set by
 * each export call.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Product;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Sales Summary (History/0): bills made on the Sell screen, listed for a date range, searched
 * by customer, paged, opened, and exported as CSV, Excel and text, then shared.
 * Its static helpers (start, catalogue, sell, menu, dates, export) serve SalesReportsTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesHistoryTest extends AppTestSupport {

	@Test
	public void summaryListsTheRangePagesSearchesAndOpensABill() {
		SellActivity sell = startSell();
		// Five one-Apple bills, then one two-Apple bill, give receipts 1 to 6; at five rows a page
		// that makes two pages.
		for (int i = 0; i < 5; i++) {
			sell(sell, "Asha", "9876543210", "Apple");
		}
		sell(sell, "Ravi", "9000000006", "Apple", "Apple");
		SalesHistory history = (SalesHistory) openHistory(sell, 0);

		ListView list = history.findViewById(R.id.lvhistory);
		TextView page = history.findViewById(R.id.textviewpage);
		assertEquals("1/2", page.getText().toString());
		assertEquals(5, list.getAdapter().getCount());
		// One Apple is 50 plus 5% tax, 52.50 before the grand total is rounded; the row shows
		// Rs.52.00.
		assertEquals("Rs.52.00", line(list, 0, R.id.texthistorygrandttl));
		assertEquals("1 Asha 9876543210", line(list, 0, R.id.texthistorycust));
		history.findViewById(R.id.btnnextpage).performClick();
		idle();
		assertEquals("2/2", page.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		// Page 2 holds the sixth bill: two Apples, sub total 100 and tax 2 × 2.50 = 5.
		assertEquals("6", line(list, 0, R.id.texthistoryreceipt));
		assertEquals("Rs.100.00", line(list, 0, R.id.texthistorysubttl));
		assertEquals("Rs.5.00", line(list, 0, R.id.texthistorytaxttl));

		Spinner perPage = history.findViewById(R.id.spinpageperrecord);
		// The last per-page choice fits all six bills on one page.
		perPage.setSelection(perPage.getCount() - 1);
		idle();
		assertEquals("1/1", page.getText().toString());
		assertEquals(6, list.getAdapter().getCount());

		EditText search = history.findViewById(R.id.edtprdcustname);
		// Typing part of a name opens a suggestion list; picking its single match fills the field,
		// and Search then filters the list.
		search.setText("rav");
		idle();
		ListView customers = history.findViewById(R.id.lvcustomerhist);
		assertEquals(View.VISIBLE, customers.getVisibility());
		assertEquals(1, customers.getAdapter().getCount());
		customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
		history.findViewById(R.id.btnprdsearchcust).performClick();
		idle();
		assertEquals("Ravi", search.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("6", line(list, 0, R.id.texthistoryreceipt));

		// The row's print button opens the bill dialog for receipt 6: 100 + 5 = 105.00.
		rowView(list, 0).findViewById(R.id.btnprint).performClick();
		idle();
		Dialog bill = ShadowDialog.getLatestDialog();
		assertEquals("Invoice #: 6", text(bill, R.id.billnumber));
		assertEquals("Ravi", text(bill, R.id.billcustname));
		assertEquals("105.00", text(bill, R.id.billtotal));
		ListView items = bill.findViewById(R.id.billlistviewitems);
		assertEquals(1, items.getAdapter().getCount());
		bill.findViewById(R.id.billbtncancel).performClick();

		// Clearing the name and searching again brings back all six bills under the per-page
		// choice made above.
		history.findViewById(R.id.btnprdclearname).performClick();
		history.findViewById(R.id.btnprdsearchcust).performClick();
		idle();
		assertEquals(6, list.getAdapter().getCount());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A range that starts and ends tomorrow excludes today's bills, so Update empties the
		// list.
		pickDate(history, R.id.edtdatefromhistory, tomorrow);
		pickDate(history, R.id.edtdatetohistory, tomorrow);
		history.findViewById(R.id.btnupdthistory).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void summaryExportsCsvExcelAndTextAndSharesThem() throws Exception {
		SellActivity sell = startSell();
		sell(sell, "Asha", "9876543210", "Apple", "Apple");
		// This bill has no customer, so its customer cell is the empty name, a space and the empty
		// mobile.
		sell(sell, "", "", "Apple");
		SalesHistory history = (SalesHistory) openHistory(sell, 0);

		String[] files = exportAll(history, R.id.btnexporthistory, "salessummary");
		String[] csv = files[0].split("\n");
		// A header plus one line per bill; the leading date/time column varies, so only the row
		// ends are compared.
		assertEquals(3, csv.length);
		assertEquals("Date / Time,Receipt Id,Grand Total,Sub Total,Tax Total,Discount Total,Customer", csv[0]);
		assertTrue(csv[1], csv[1].endsWith(",1,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00,Asha 9876543210"));
		assertTrue(csv[2], csv[2].endsWith(",2,Rs.52.00,Rs.50.00,Rs.2.50,Rs.0.00, "));
		// The sheet's rows, comma-joined, match the CSV line for line.
		assertEquals(files[0], files[1]);
	}

	// ---- helpers shared with SalesReportsTest ----

	/** The last file an export wrote. */
	static File lastExport;

	/** Two categories with one product each, none weighed: each tap adds one unit. */
	private static void catalogue() {
		DaoService dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
		BaseUnit kg = new BaseUnit();
		kg.setBaseUnitName("Kg");
		dao.executeService("BaseUnit", "insert", kg, null);
		// Fruit is inserted before Veg, which sell relies on when it takes spinner position 0 for
		// Apple and 1 for Carrot.
		product(dao, category(dao, "Fruit"), kg, 1, "Apple", 50.0, 5.0);
		product(dao, category(dao, "Veg"), kg, 2, "Carrot", 20.0, 12.0);
	}

	private static Category category(DaoService dao, String name) {
		Category category = new Category();
		category.setCategoryName(name);
		dao.executeService("Category", "insert", category, null);
		return category;
	}

	/**
	 * Inserts one product whose id is also its sequence, with equal retail and purchase prices, no
	 * bag weight and weight type "0" rather than the Auto "1".
	 */
	private static void product(DaoService dao, Category category, BaseUnit unit, int id, String name, double price, double tax) {
		Product product = new Product();
		product.setIdprd(id);
		product.setPrdseq(id);
		product.setPrdShortName(name);
		product.setPrdLongName(name);
		product.setPrdImage("");
		product.setPrdRetailPrice(price);
		product.setPrdPurchasePrice(price);
		product.setPrdTaxRate(tax);
		product.setBagWeight(0.0);
		product.setBase("1");
		product.setWeightAuto("0");
		product.setPrdPriceEdit("no");
		product.setBaseUnitType(unit);
		product.setCategoryType(category);
		dao.executeService("Product", "insert", product, null);
	}

	/**
	 * Runs every task queued on the main looper, so work posted by a click has finished before the
	 * next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app from its launcher: the licence screen's Demo button leads to the Sell screen. The
	 * catalogue is made first through the DAO: Fruit/Apple at 50 with 5% tax and Veg/Carrot at
	 * 20 with 12% tax, one unit a tap.
	 */
	static SellActivity startSell() {
		// Seeded before launch so the Sell screen starts with these two products.
		catalogue();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalbevel.fruitvegonline");
		// a later start of the app: the first-run restore of the shipped sample is not under test here
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString(Apputil.DATABASE_PREFERENCE, "yes").commit();
		Activity verify = Robolectric.buildActivity(VerifyScreen.class, launch).setup().get();
		verify.findViewById(R.id.btnLogindemo).performClick();
		// The demo click only records an intent under Robolectric; the Sell screen is built from
		// it.
		Intent next = shadowOf(verify).getNextStartedActivity();
		SellActivity sell = Robolectric.buildActivity(SellActivity.class, next).setup().get();
		idle();
		return sell;
	}

	/** One bill on the Sell screen: customer, a tap per named tile (its category picked first), Pay, then Close on the receipt. */
	static void sell(SellActivity sell, String name, String mobile, String... tiles) {
		((EditText) sell.findViewById(R.id.edtsalecustname)).setText(name);
		((EditText) sell.findViewById(R.id.edtsalecustmobile)).setText(mobile);
		Spinner categories = sell.findViewById(R.id.spinsellcategory);
		for (String tile : tiles) {
			// Each tile needs its category shown first; the grid's first child must then be that
			// tile, which the assertion checks.
			categories.setSelection(tile.equals("Carrot") ? 1 : 0);
			idle();
			GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
			View key = grid.getChildAt(0);
			assertEquals(tile, ((TextView) key.findViewById(R.id.txtTitle)).getText().toString());
			key.findViewById(R.id.linlaymainqk).performClick();
			idle();
		}
		// Pay opens the receipt dialog; its cancel button closes it and leaves the screen for the
		// next bill.
		sell.findViewById(R.id.btnsellpay).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.billbtncancel).performClick();
		idle();
	}

	/** History button of the title bar, then the menu entry at position. */
	static Activity openHistory(Activity from, int position) {
		ViewGroup bar = from.findViewById(R.id.titleContainer);
		// Every child of the title bar is read as a Button; the one labelled History opens the
		// main menu popup.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if ("History".contentEquals(((Button) bar.getChildAt(i)).getText())) {
				bar.getChildAt(i).performClick();
			}
		}
		// The popup's list is reached through the static popUpView; position 0 is this summary,
		// and 1 to 6 are the screens SalesReportsTest opens.
		ListView menu = MainMenuPopupList.popUpView.findViewById(R.id.expandableListView);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		Intent next = shadowOf(from).getNextStartedActivity();
		// The target class is read from the recorded intent, so one helper can build whichever
		// screen the menu row starts.
		Activity screen = Robolectric.buildActivity(nextClass(next), next).setup().get();
		idle();
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> nextClass(Intent next) {
		try {
			return (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Touches a date field, sets the picker that opens and presses its OK. */
	static void pickDate(Activity screen, int field, Calendar day) {
		View edit = screen.findViewById(field);
		long now = SystemClock.uptimeMillis();
		// A bare ACTION_DOWN at (1, 1) is dispatched, and the field opens its picker on that
		// touch; no up event is sent.
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are 0-based, as the picker's are, so the month passes unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Export button, then the file type at choice (0 CSV, 1 Excel, 2 Text). Returns the written
	 * file's text; an Excel sheet comes back as its rows, cells joined by commas.
	 */
	static String export(Activity screen, int button, int choice) throws Exception {
		screen.findViewById(button).performClick();
		idle();
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Select File Type", shadowOf(types).getTitle().toString());
		shadowOf(types).clickOnItem(choice);
		idle();
		AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("File Save...", shadowOf(saved).getTitle().toString());
		// The save dialog's message holds the written path after its first newline; that path
		// becomes lastExport.
		String message = shadowOf(saved).getMessage().toString();
		lastExport = new File(message.substring(message.indexOf('\n') + 1));
		// Every export must land in the app's external Downloads folder under
		// VegFruitPOSTablet/ReportFolder.
		File reports = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				"VegFruitPOSTablet/ReportFolder");
		assertEquals(reports, lastExport.getParentFile());
		// CSV and Text are read back as UTF-8; only Excel needs parsing.
		if (choice != 1) {
			return new String(Files.readAllBytes(lastExport.toPath()), StandardCharsets.UTF_8);
		}
		StringBuilder rows = new StringBuilder();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(lastExport))) {
			for (Row row : book.getSheetAt(0)) {
				StringBuilder line = new StringBuilder();
				for (Cell cell : row) {
					// A first cell past column 0 gets one leading comma whatever its index, so an
					// empty leading cell shows as a single comma; every cell is read as a string.
					line.append(line.length() > 0 || cell.getColumnIndex() > 0 ? "," : "").append(cell.getStringCellValue());
				}
				rows.append(line).append('\n');
			}
		}
		return rows.toString();
	}

	/**
	 * Exports as CSV, Excel and Text, checks the file names (stem + csv.csv, excel.xls, txt.txt),
	 * that Text holds what CSV holds, and shares the CSV. Returns the CSV text and the sheet's rows.
	 */
	static String[] exportAll(Activity screen, int button, String stem) throws Exception {
		// Order matters: the share check reads the CSV's save dialog, which the next export
		// replaces as the latest dialog.
		String csv = export(screen, button, 0);
		assertEquals(stem + "csv.csv", lastExport.getName());
		assertShared(screen, lastExport);
		// The Text export must equal the CSV text.
		assertEquals(csv, export(screen, button, 2));
		assertEquals(stem + "txt.txt", lastExport.getName());
		String sheet = export(screen, button, 1);
		assertEquals(stem + "excel.xls", lastExport.getName());
		return new String[] {csv, sheet};
	}

	/** Share on the "File Save..." dialog sends the file through the app's FileProvider. */
	static void assertShared(Activity screen, File file) {
		// Negative on the save dialog is Share; it starts a chooser wrapping an ACTION_SEND.
		AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
		saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(uri);
		assertEquals("content", uri.getScheme());
		assertEquals("com.jalbevel.fruitvegonline.provider", uri.getAuthority());
		// The content URI's path must end in the report folder and the file's name, and read
		// permission must be granted to the receiver.
		assertTrue(uri.toString(), uri.getPath().endsWith("/VegFruitPOSTablet/ReportFolder/" + file.getName()));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	/** The texts of a list row's views (none: the row itself), comma-joined; a view not shown gives "". */
	static String line(ListView list, int position, int... ids) {
		View row = rowView(list, position);
		// With no ids, the row itself is a TextView, as in the totals lists of the report screens.
		if (ids.length == 0) {
			return ((TextView) row).getText().toString();
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			TextView view = row.findViewById(ids[i]);
			// Hidden views count as empty, so a column toggled off shows as two adjacent commas.
			line.append(i > 0 ? "," : "").append(view.getVisibility() == View.VISIBLE ? view.getText() : "");
		}
		return line.toString();
	}

	private static View rowView(ListView list, int position) {
		// getChildAt indexes laid-out children, which match adapter positions only while the list
		// is at its top; when no child sits at that index, the row is built fresh from the
		// adapter.
		View row = list.getChildAt(position);
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
