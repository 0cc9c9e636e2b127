/*
 * Walks through the Products screens under Robolectric, adding, editing, deleting, paging and
 * exporting products, and checks each result on screen and through the DAO's "count" and "find"
 * services. Every screen is reached the way a user reaches it: a popup menu item or a button
 * starts an activity, and open builds whatever activity the application last started, after
 * checking its class. The static helpers at the end are package-visible, so other tests in the
 * package use the same steps. ImagesStandIn serves as the media-store provider, so the product
 * form's image picker has rows to list.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Product;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Products: ProductMain, ProductSetting and PrdDisplayListAdapter, from the Products menu. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends AppTestSupport {

	@Test
	public void addProductWithNewCategoryUnitAndPickedImage() {
		// Registering the provider under the media-store authority makes the picker's query reach
		// it, and the one row inserted gives the grid one cell.
		Robolectric.setupContentProvider(ImagesStandIn.class, MediaStore.AUTHORITY);
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/kiwi.jpg");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

		ProductMain list = menu(sell(), "Products", 0, ProductMain.class);
		// Counts taken before the add, to check that exactly one product and one category are
		// created.
		long products = (Long) dao.executeService("Product", "count", new Product(), null);
		long categories = (Long) dao.executeService("Category", "count", new Category(), null);
		click(list, R.id.btnaddprdmain);
		ProductSetting form = open(ProductSetting.class);

		// Each category and unit is added and then renamed, so "Berry" ends as "Berries" and the
		// category count rises by only one.
		click(form, R.id.btnaddcategory);
		answer("Berry", DialogInterface.BUTTON_POSITIVE);
		click(form, R.id.btneditcategory);
		answer("Berries", DialogInterface.BUTTON_POSITIVE);
		click(form, R.id.btnaddbaseunit);
		answer("Box", DialogInterface.BUTTON_POSITIVE);
		click(form, R.id.btneditbaseunit);
		answer("Boxes", DialogInterface.BUTTON_POSITIVE);

		click(form, R.id.btnbrowseimage);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.sdcardgrid);
		assertEquals(1, grid.getAdapter().getCount());
		// Picking the cell puts the image's path on the product.
		grid.performItemClick(null, 0, 0);
		idle();

		type(form, R.id.edtshortname, "Kiwi");
		type(form, R.id.edtlongname, "Green Kiwi");
		// 120.456 is saved as 120.46, so the price is rounded to two decimal places.
		type(form, R.id.edtprice, "120.456");
		type(form, R.id.edtpricepurchase, "90");
		type(form, R.id.edtbagweight, "0.5");
		type(form, R.id.edttaxrate, "5");
		type(form, R.id.edtbase, "1");
		// The third weight radio saves weightAuto "2", shown as "Manual" in the list, and the
		// edit-price box saves "yes", shown as "Yes".
		click(form, R.id.radioButtonServer3);
		click(form, R.id.checkBoxeditprice);
		click(form, R.id.btnsave);
		list = open(ProductMain.class);

		Product saved = product("Kiwi");
		assertEquals("Green Kiwi", saved.getPrdLongName());
		assertEquals(120.46, saved.getPrdRetailPrice(), 0.001);
		assertEquals(90.0, saved.getPrdPurchasePrice(), 0.001);
		assertEquals("Berries", saved.getCategoryType().getCategoryName());
		assertEquals("Boxes", saved.getBaseUnitType().getBaseUnitName());
		assertEquals("2", saved.getWeightAuto());
		assertEquals("yes", saved.getPrdPriceEdit());
		assertEquals("/sdcard/DCIM/kiwi.jpg", saved.getPrdImage());
		// The new product's id and sequence both equal the earlier count plus one.
		assertEquals(products + 1, saved.getIdprd());
		assertEquals(products + 1, saved.getPrdseq());
		assertEquals(categories + 1, dao.executeService("Category", "count", new Category(), null));
		// Page-size index 5 puts every product on one page, so the 0-based row at the old count is
		// the new product.
		select(list.findViewById(R.id.spinpageperrecord), 5);
		View row = row(list, (int) products);
		assertEquals("Kiwi", text(row, R.id.textprddispshortname));
		assertEquals("Manual", text(row, R.id.textprddispweighttyp));
		assertEquals("Yes", text(row, R.id.textprddispeditprc));
		assertEquals("Berries", text(row, R.id.textprddispcategory));
	}

	@Test
	public void formRefusesBlankShortName() {
		ProductMain list = menu(sell(), "Products", 0, ProductMain.class);
		long products = (Long) dao.executeService("Product", "count", new Product(), null);
		click(list, R.id.btnaddprdmain);
		ProductSetting form = open(ProductSetting.class);
		type(form, R.id.edtprice, "10");
		click(form, R.id.btnsave);
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(products, dao.executeService("Product", "count", new Product(), null));
	}

	@Test
	public void browsePagesAndExportCsvExcelTextWithShare() throws Exception {
		addProduct("Kiwi", "60");
		ProductMain list = menu(sell(), "Products", 0, ProductMain.class);
		int products = ((Long) dao.executeService("Product", "count", new Product(), null)).intValue();
		// With the default 5 rows a page, this is a ceiling division: 12 products give (12 + 4) /
		// 5 = 3 pages.
		int pages = (products + 4) / 5;
		TextView page = list.findViewById(R.id.textviewpage);
		ListView rows = list.findViewById(R.id.lvprddisplist);
		assertEquals("1/" + pages, page.getText().toString());
		assertEquals(5, rows.getAdapter().getCount());

		// The jump spinner is 0-based, so index pages - 1 is the last page.
		select(list.findViewById(R.id.spinjumptopage), pages - 1);
		assertEquals(pages + "/" + pages, page.getText().toString());
		// The last page holds what remains: 12 products leave 12 - 5 × 2 = 2 rows.
		assertEquals(products - 5 * (pages - 1), rows.getAdapter().getCount());
		assertEquals("Kiwi", text(row(list, rows.getAdapter().getCount() - 1), R.id.textprddispshortname));

		select(list.findViewById(R.id.spinpageperrecord), 5);
		assertEquals("1/1", page.getText().toString());
		assertEquals(products, rows.getAdapter().getCount());

		File folder = new File(list.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "VegFruitPOSTablet/ReportFolder");
		// Export type 0 writes CSV, 1 Excel and 2 text, each to a fixed name in ReportFolder.
		File csv = export(list, 0, new File(folder, "productcsv.csv"));
		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line plus one line for each product.
		assertEquals(products + 1, lines.size());
		assertEquals("Short Name,Long Name,Sell Price,Purchase Price,Tax,Base,Base Unit,Category", lines.get(0));
		// Kiwi was added last with price 60 and no purchase price or tax, giving Rs.60.00, Rs.0.00
		// and 0.00%.
		assertEquals("Kiwi,Long Kiwi,Rs.60.00,Rs.0.00,0.00%,1,Kg,Fruits", lines.get(products));

		File xls = export(list, 1, new File(folder, "productexcel.xls"));
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		// getLastRowNum is 0-based, so the header at row 0 plus one row per product makes the last
		// index equal to products.
		assertEquals(products, sheet.getLastRowNum());
		assertEquals("Category", sheet.getRow(0).getCell(7).getStringCellValue());
		assertEquals("Rs.60.00", sheet.getRow(products).getCell(2).getStringCellValue());

		File txt = export(list, 2, new File(folder, "producttxt.txt"));
		// The text export holds exactly the same lines as the CSV.
		assertEquals(lines, Files.readAllLines(txt.toPath()));
	}

	@Test
	public void aBlankUnitStaysBlankAndACommaInANameIsQuotedInTheCsv() throws Exception {
		ProductMain list = menu(sell(), "Products", 0, ProductMain.class);
		click(list, R.id.btnaddprdmain);
		ProductSetting form = open(ProductSetting.class);
		click(form, R.id.btnaddbaseunit);
		answer("Tray", DialogInterface.BUTTON_POSITIVE);
		// Index 0 of the unit spinner is the blank entry, even after "Tray" is added, and it saves
		// a null base unit.
		select(form.findViewById(R.id.spinbaseunit), 0);
		type(form, R.id.edtshortname, "Fig");
		type(form, R.id.edtlongname, "Fig, Dried");
		type(form, R.id.edtprice, "90");
		type(form, R.id.edtbase, "1");
		click(form, R.id.btnsave);
		list = open(ProductMain.class);
		assertNull(product("Fig").getBaseUnitType());

		File folder = new File(list.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "VegFruitPOSTablet/ReportFolder");
		List<String> lines = Files.readAllLines(export(list, 0, new File(folder, "productcsv.csv")).toPath());
		String fig = lines.get(lines.size() - 1);
		// The comma in the long name makes that field quoted, and the null unit leaves the Base
		// Unit field empty.
		assertTrue(fig, fig.startsWith("Fig,\"Fig, Dried\",Rs.90.00,Rs.0.00,0.00%,1,,"));
	}

	@Test
	public void editAndDeleteAskThePinAndAWrongPinRefuses() throws Exception {
		addProduct("Kiwi", "100");
		addProduct("Plum", "80");
		// Item 8 of the Products popup opens PinSecurity, and setting 1234 there makes edit and
		// delete ask for the PIN.
		PinSecurity pin = menu(sell(), "Products", 8, PinSecurity.class);
		type(pin, R.id.enterpin, "1234");
		click(pin, R.id.openpin);
		// Opening the PIN starts a Sell screen, which must be built before its menu can be used.
		ProductMain list = menu(open(SellActivity.class), "Products", 0, ProductMain.class);
		select(list.findViewById(R.id.spinpageperrecord), 5);
		// With every product on one page, Kiwi and Plum are the last two rows, so Kiwi sits at
		// count - 2.
		int kiwi = ((ListView) list.findViewById(R.id.lvprddisplist)).getAdapter().getCount() - 2;

		click(row(list, kiwi), R.id.buttonprddispedit);
		Dialog pinDialog = ShadowDialog.getLatestDialog();
		type(pinDialog, R.id.enterpin, "9999");
		click(pinDialog.findViewById(R.id.openpin));
		// A wrong PIN only shows a toast: the same dialog stays up, and no new one is opened.
		assertEquals("PIN not match. Please enter correct Old PIN.", ShadowToast.getTextOfLatestToast());
		assertTrue(pinDialog.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() == pinDialog);
		type(pinDialog, R.id.enterpin, "1234");
		click(pinDialog.findViewById(R.id.openpin));
		Dialog edit = ShadowDialog.getLatestDialog();
		type(edit, R.id.edtshortname, "Gold Kiwi");
		type(edit, R.id.edtprice, "110");
		// The second weight radio saves weightAuto "1", while category and unit keep their values.
		click(edit.findViewById(R.id.radioButtonServer2));
		click(edit.findViewById(R.id.btnsave));
		Product gold = product("Gold Kiwi");
		assertEquals(110.0, gold.getPrdRetailPrice(), 0.001);
		assertEquals("1", gold.getWeightAuto());
		assertEquals("Fruits", gold.getCategoryType().getCategoryName());
		assertEquals("Kg", gold.getBaseUnitType().getBaseUnitName());
		// row rebuilds the view from the adapter, so it shows the edited name.
		assertEquals("Gold Kiwi", text(row(list, kiwi), R.id.textprddispshortname));

		click(row(list, kiwi + 1), R.id.buttonprddispdelete);
		pinDialog = ShadowDialog.getLatestDialog();
		type(pinDialog, R.id.enterpin, "1234");
		click(pinDialog.findViewById(R.id.openpin));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to delete - Plum ?\n", shadowOf(confirm).getMessage().toString());
		// Confirming removes Plum, and the list shrinks from kiwi + 2 rows to kiwi + 1.
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertNull(product("Plum"));
		assertEquals(kiwi + 1, ((ListView) list.findViewById(R.id.lvprddisplist)).getAdapter().getCount());
		File folder = new File(list.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "VegFruitPOSTablet/ReportFolder");
		List<String> exported = Files.readAllLines(export(list, 0, new File(folder, "productcsv.csv")).toPath());
		// The header plus kiwi + 1 products, with the renamed Kiwi last.
		assertEquals(kiwi + 2, exported.size());
		assertTrue(exported.get(kiwi + 1), exported.get(kiwi + 1).startsWith("Gold Kiwi,"));
	}

	/** Chooses an export type, checks the file, then Share: a chooser around a FileProvider URI. */
	private static File export(ProductMain list, int type, File expected) {
		click(list, R.id.btnexportprdmain);
		// The export list dialog's item index chooses the file type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		idle();
		assertTrue(expected.getPath(), expected.exists());
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File Save...", shadowOf(saved).getTitle().toString());
		// The negative button of the "File Save..." dialog is the one that shares the file.
		click(saved.getButton(DialogInterface.BUTTON_NEGATIVE));
		// The chooser is started through the application, so it is read from the application's
		// shadow.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The shared URI comes from the app's FileProvider authority, and its path ends with the
		// folder and file name.
		assertEquals("com.jalbevel.fruitvegonline.provider", uri.getAuthority());
		assertTrue(uri.getPath(), uri.getPath().endsWith("/VegFruitPOSTablet/ReportFolder/" + expected.getName()));
		return expected;
	}

	// ---- helpers shared with PricesTest and OpeningStockTest ----

	/** Media-store stand-in: the device's image rows that the product form's picker lists. */
	public static class ImagesStandIn extends ContentProvider {
		/**
		 * Image paths in order of insertion; a row's id is its position plus one.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The id appended is the new size, so the first insert returns …/1.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds rows for whatever columns the picker asks for: DATA gets the path, _ID gets i
			// + 1, matching insert, and any other column gets "Camera".
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					row[c] = projection[c].equals(MediaStore.Images.Media.DATA) ? paths.get(i)
							: projection[c].equals(MediaStore.Images.Media._ID) ? (i + 1) : "Camera";
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The main screen, where every job starts. */
	static SellActivity sell() {
		// Built with the default intent and set up through its whole lifecycle.
		SellActivity sell = Robolectric.buildActivity(SellActivity.class).setup().get();
		idle();
		return sell;
	}

	/** Taps one of the base screen's four menu buttons, then the menu's item, and opens the screen it starts. */
	static <T extends Activity> T menu(Activity screen, String button, int item, Class<T> screenClass) {
		// Searches the whole window for a button whose text equals the label exactly.
		click(findButton(screen.getWindow().getDecorView(), button));
		ListView items = MainMenuPopupList.mpopup.getContentView().findViewById(R.id.expandableListView);
		// Clicks the popup item at that position, passing 0 as its id.
		items.performItemClick(null, item, 0);
		idle();
		return open(screenClass);
	}

	/** Builds the activity the app last started, as Android would. */
	static <T extends Activity> T open(Class<T> screenClass) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails when no activity was started, or when one of another class was.
		assertNotNull("nothing started", next);
		assertEquals(screenClass.getName(), next.getComponent().getClassName());
		T screen = Robolectric.buildActivity(screenClass, next).setup().get();
		idle();
		return screen;
	}

	/** Adds a product through Products > Add Product, with the first category ("Fruits") and base unit "Kg". */
	static void addProduct(String name, String price) {
		ProductMain list = menu(sell(), "Products", 0, ProductMain.class);
		click(list, R.id.btnaddprdmain);
		ProductSetting form = open(ProductSetting.class);
		Spinner units = form.findViewById(R.id.spinbaseunit);
		// Finds "Kg" by its label, not by a fixed position.
		select(units, ((android.widget.ArrayAdapter<String>) units.getAdapter()).getPosition("Kg"));
		type(form, R.id.edtshortname, name);
		type(form, R.id.edtlongname, "Long " + name);
		type(form, R.id.edtprice, price);
		type(form, R.id.edtbase, "1");
		click(form, R.id.btnsave);
		open(ProductMain.class);
	}

	/** The stored product with this short name, or null. */
	static Product product(String shortName) {
		Product filter = new Product();
		filter.setPrdShortName(shortName);
		ExtraParams all = new ExtraParams();
		// The record limit is set to 1000 for the search, and only the first match is returned.
		all.setMaxrecord(1000);
		List<?> found = (List<?>) DaoService.getInstance(RuntimeEnvironment.getApplication()).executeService("Product", "find", filter, all);
		return found.isEmpty() ? null : (Product) found.get(0);
	}

	/** Types into the latest AlertDialog's field and presses one of its buttons. */
	static void answer(String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fills the first EditText found depth-first in the dialog's view tree.
		first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		click(dialog.getButton(button));
	}

	/** The list row at a position, as the list lays it out. */
	static View row(Activity screen, int position) {
		ListView rows = screen.findViewById(R.id.lvprddisplist);
		// getView with a null convertView builds a new row, so any position can be read, not only
		// the rows laid out on screen.
		return rows.getAdapter().getView(position, null, rows);
	}

	static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idles the looper so the spinner's selection listener runs before the test goes on.
		idle();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	static void click(View parent, int id) {
		click(parent.findViewById(id));
	}

	static void click(View view) {
		// Idles after the click so the work it posted, such as starting a screen or opening a
		// dialog, is done.
		view.performClick();
		idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches depth-first in pre-order and returns the first button whose text matches exactly,
	 * or null.
	 */
	static View findButton(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Same search order, matching any view that is an instance of the type, subclasses included.
	 */
	static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
