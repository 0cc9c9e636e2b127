/*
 * Runs the Purchase menu's opening-stock screen end to end: products are added through the
 * ProductsTest helpers, opening quantities through the add dialog, Adjust and Wastage through
 * buttons on the first list row, then the product's ledger screen. Both CSV exports are shared
 * through the app's FileProvider and read back from ReportFolder, so the test checks both the
 * share intent and the file content.
 */
package com.jalbevel.fruitvegonline;

import static com.jalbevel.fruitvegonline.ProductsTest.addProduct;
import static com.jalbevel.fruitvegonline.ProductsTest.click;
import static com.jalbevel.fruitvegonline.ProductsTest.idle;
import static com.jalbevel.fruitvegonline.ProductsTest.menu;
import static com.jalbevel.fruitvegonline.ProductsTest.open;
import static com.jalbevel.fruitvegonline.ProductsTest.product;
import static com.jalbevel.fruitvegonline.ProductsTest.sell;
import static com.jalbevel.fruitvegonline.ProductsTest.text;
import static com.jalbevel.fruitvegonline.ProductsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Opening stock, Adjust, Wastage and the product's Ladger, with their exports. */
@RunWith(RobolectricTestRunner.class)
public class OpeningStockTest extends AppTestSupport {

	@Test
	public void openingAdjustWastageAndTheProductLadger() throws Exception {
		addProduct("Plum", "80");
		addProduct("Kiwi", "100");
		// Item 1 of the Purchase menu opens OpeningStockActivity.
		OpeningStockActivity stock = menu(sell(), "Purchase", 1, OpeningStockActivity.class);
		addOpening(stock, "Kiwi", "25");
		assertEquals("Opening Stock added successfully!!!", ShadowToast.getTextOfLatestToast());
		addOpening(stock, "Plum", "8");
		// A second opening entry for the same product is refused with a toast and is not stored,
		// so the count stays 2.
		addOpening(stock, "Kiwi", "10");
		assertEquals("You already entered Kiwi in Opening Stock.", ShadowToast.getTextOfLatestToast());
		assertEquals(2L, dao.executeService("OpenStock", "count", new OpenStock(), null));

		// Worked case on Kiwi, the first row: opening 25, Adjust credit +5 gives 30, debit −3
		// gives 27, Wastage −2 gives 25.
		change(stock, R.id.btnadjust, "5", R.id.radioButtoncredit);
		change(stock, R.id.btnadjust, "3", R.id.radioButtondebit);
		// Wastage has no credit or debit side, so 0 means no radio button is clicked.
		change(stock, R.id.btnwastage, "2", 0);
		long kiwi = product("Kiwi").getId();
		View row = row(stock, 0);
		// The first row is Kiwi, the first product given opening stock, not Plum.
		assertEquals("" + kiwi, text(row, R.id.textView111));
		assertEquals("25.0", text(row, R.id.textView333));

		// Rows follow the order opening stock was entered: Kiwi then Plum.
		List<String> export = export(stock, R.id.txtexportstockopening, "openingstockcsv.csv");
		assertEquals("Product ID,Product Name,Product Current Stock", export.get(0));
		assertEquals(kiwi + ",Kiwi,25.0", export.get(1));
		assertEquals(product("Plum").getId() + ",Plum,8.0", export.get(2));

		click(row(stock, 0), R.id.btnladger);
		LadgerReportActivity ladger = open(LadgerReportActivity.class);
		ListView rows = ladger.findViewById(R.id.lvsbcladger);
		// Four ledger rows: opening, two adjusts and the wastage.
		assertEquals(4, rows.getAdapter().getCount());
		View wastage = rows.getAdapter().getView(3, null, rows);
		assertEquals("Wastage", text(wastage, R.id.textView222));
		assertEquals("2.0", text(wastage, R.id.textView555));
		assertEquals("Kg", text(wastage, R.id.textView666));
		// This column shows the balance before the wastage (27.0), matching the export's before
		// column.
		assertEquals("27.0", text(wastage, R.id.textView777));

		export = export(ladger, R.id.btnexportladger, "ladgercsv.csv");
		// A header line plus the four ledger rows.
		assertEquals(5, export.size());
		// The date column holds the time the entry was made, so it is matched by pattern.
		assertTrue(export.get(1), export.get(1).matches("Kiwi,[0-9/]+ [0-9:]+,Opening,,25.0,0.0,Kg,0.0,25.0"));
		// Columns after the type read: in, out, unit, balance before, balance after; 25 + 5 = 30
		// here.
		assertTrue(export.get(2), export.get(2).endsWith(",Adjust,,5.0,0.0,Kg,25.0,30.0"));
		assertTrue(export.get(3), export.get(3).endsWith(",Adjust,,0.0,3.0,Kg,30.0,27.0"));
		assertTrue(export.get(4), export.get(4).endsWith(",Wastage,,0.0,2.0,Kg,27.0,25.0"));
	}

	/** Add Opening Stock: picks the product in the dialog's spinner and enters a quantity. */
	private static void addOpening(OpeningStockActivity stock, String product, String quantity) {
		click(stock, R.id.txtaddstockopening);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner products = dialog.findViewById(R.id.spinstockproduct);
		int position = 0;
		// Looks the product up by short name, because the test does not fix the spinner's order.
		while (!((Product) products.getAdapter().getItem(position)).getPrdShortName().equals(product)) {
			position++;
		}
		products.setSelection(position);
		idle();
		type(dialog, R.id.edtstockproductquantity, quantity);
		click(dialog.findViewById(R.id.btnstockprdadd));
	}

	/** Adjust or Wastage on the first row: a quantity, and for Adjust the credit or debit side. */
	private static void change(OpeningStockActivity stock, int button, String quantity, int side) {
		click(row(stock, 0), button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (side != 0) {
			click(dialog.findViewById(side));
		}
		// Adjust and Wastage use different quantity fields and save buttons, chosen by the button
		// that opened the dialog.
		type(dialog, button == R.id.btnadjust ? R.id.textquantityadj : R.id.txtquantitywstg, quantity);
		click(dialog.findViewById(button == R.id.btnadjust ? R.id.btnadjustsave : R.id.btnwastagesave));
	}

	private static View row(OpeningStockActivity stock, int position) {
		ListView rows = stock.findViewById(R.id.lvstockopening);
		return rows.getAdapter().getView(position, null, rows);
	}

	/** Exports as CSV, shares it (a chooser around a FileProvider URI) and returns the file's lines. */
	private static List<String> export(Activity screen, int button, String name) throws Exception {
		click(screen, button);
		// Picks the first item of the export dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// The negative button is the one that starts the share; the chooser is read from the
		// application's started activities.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI's authority must be the app's FileProvider.
		assertEquals("com.jalbevel.fruitvegonline.provider", uri.getAuthority());
		assertTrue(uri.getPath(), uri.getPath().endsWith("/ReportFolder/" + name));
		// The file is read straight from disk, so the content check does not depend on the share.
		File folder = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "VegFruitPOSTablet/ReportFolder");
		return Files.readAllLines(new File(folder, name).toPath());
	}
}
