/*
 * Covers three Products and Purchase screens: ProductMainPriceChanging searches by partial name or
 * id and edits retail and purchase prices in a dialog; ProductMain's weight-type change, behind
 * the stored PIN, changes only the products on the page shown; AdjustProductSequence moves a
 * selected row up or down and saves the new order, which the Sell tiles then follow.
 */
package com.jalbevel.fruitvegonline;

import static com.jalbevel.fruitvegonline.ProductsTest.addProduct;
import static com.jalbevel.fruitvegonline.ProductsTest.click;
import static com.jalbevel.fruitvegonline.ProductsTest.idle;
import static com.jalbevel.fruitvegonline.ProductsTest.menu;
import static com.jalbevel.fruitvegonline.ProductsTest.open;
import static com.jalbevel.fruitvegonline.ProductsTest.product;
import static com.jalbevel.fruitvegonline.ProductsTest.row;
import static com.jalbevel.fruitvegonline.ProductsTest.sell;
import static com.jalbevel.fruitvegonline.ProductsTest.text;
import static com.jalbevel.fruitvegonline.ProductsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalbevel.fruitvegonline.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Price and weight-type changes and the Sell tile order. */
@RunWith(RobolectricTestRunner.class)
public class PricesTest extends AppTestSupport {

	@Test
	public void searchByNameOrIdThenSetRetailAndPurchasePrice() throws Exception {
		addProduct("Kiwi", "100");
		addProduct("Plum", "300");
		ProductMain products = menu(sell(), "Products", 0, ProductMain.class);
		click(products, R.id.btnchangeprice);
		ProductMainPriceChanging prices = open(ProductMainPriceChanging.class);
		ListView rows = prices.findViewById(R.id.lvprddisplist);
		// The unfiltered row count, so clearing the search can be checked against it.
		int all = rows.getAdapter().getCount();

		// A lower-case part of the name still finds Kiwi, so the name search is partial and
		// ignores case.
		type(prices, R.id.edtprdcustnamechgprc, "kiw");
		click(prices, R.id.btnprdsearchcustchgprc);
		// The search result arrives later from another thread, hence the wait.
		awaitCount(rows, 1);
		assertEquals("Kiwi", text(row(prices, 0), R.id.textprddispshortname));
		click(prices, R.id.btnprdclearnamechgprc);
		assertEquals(all, rows.getAdapter().getCount());
		// The id field searches by exact product id.
		type(prices, R.id.edtprdidchgprc, "" + product("Plum").getId());
		click(prices, R.id.btnprdsearchcustchgprc);
		awaitCount(rows, 1);
		assertEquals("Plum", text(row(prices, 0), R.id.textprddispshortname));

		click(row(prices, 0), R.id.buttonprddispedit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's two EditTexts are siblings: the first is the retail price, the second the
		// purchase price.
		ViewGroup fields = (ViewGroup) ProductsTest.first(dialog.getWindow().getDecorView(), EditText.class).getParent();
		((EditText) fields.getChildAt(0)).setText("0");
		((EditText) fields.getChildAt(1)).setText("250");
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// A zero retail price is refused and the stored price stays at 300.
		assertEquals("Price can not be 0.", ShadowToast.getTextOfLatestToast());
		assertEquals(300.0, product("Plum").getPrdRetailPrice(), 0.001);

		click(row(prices, 0), R.id.buttonprddispedit);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		fields = (ViewGroup) ProductsTest.first(dialog.getWindow().getDecorView(), EditText.class).getParent();
		((EditText) fields.getChildAt(0)).setText("320.5");
		((EditText) fields.getChildAt(1)).setText("250");
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Product plum = product("Plum");
		assertEquals(320.5, plum.getPrdRetailPrice(), 0.001);
		assertEquals(250.0, plum.getPrdPurchasePrice(), 0.001);
		// The row shows the price with two decimals: 320.5 as "320.50".
		assertEquals("320.50", text(row(prices, 0), R.id.textprddispprice));
		// Only the edited product changes; Kiwi keeps 100.
		assertEquals(100.0, product("Kiwi").getPrdRetailPrice(), 0.001);
	}

	@Test
	public void weightTypeChangesOnlyTheShownPageBehindThePin() {
		addProduct("Kiwi", "100");
		addProduct("Plum", "300");
		// A PIN of 1234 is set first so the weight-type change asks for it.
		PinSecurity pin = menu(sell(), "Products", 8, PinSecurity.class);
		type(pin, R.id.enterpin, "1234");
		click(pin, R.id.openpin);
		ProductMain products = menu(open(SellActivity.class), "Products", 0, ProductMain.class);
		Spinner pages = products.findViewById(R.id.spinjumptopage);
		// The last page is chosen, so the change applies to a page other than the first.
		ProductsTest.select(pages, pages.getCount() - 1);
		ListView rows = products.findViewById(R.id.lvprddisplist);
		String first = text(row(products, 0), R.id.textprddispshortname);

		click(products, R.id.btnchangeweighttype);
		Dialog pinDialog = ShadowDialog.getLatestDialog();
		type(pinDialog, R.id.enterpin, "1111");
		click(pinDialog.findViewById(R.id.openpin));
		// A wrong PIN leaves the same PIN dialog as the latest one open.
		assertEquals(pinDialog, ShadowDialog.getLatestDialog());
		type(pinDialog, R.id.enterpin, "1234");
		click(pinDialog.findViewById(R.id.openpin));
		Dialog weight = ShadowDialog.getLatestDialog();
		// This radio button is the Auto choice, stored as "1" and shown as "Auto".
		click(weight.findViewById(R.id.radioButtonServer22));
		click(weight.findViewById(R.id.btnok));

		assertEquals("1", product("Kiwi").getWeightAuto());
		assertEquals("1", product("Plum").getWeightAuto());
		assertEquals("1", product(first).getWeightAuto());
		// max(100) assumes fewer than 100 products; more would undercount the changed rows.
		List<?> all = (List<?>) dao.executeService("Product", "find", new Product(), max(100));
		int changed = 0;
		for (Object each : all) {
			changed += "1".equals(((Product) each).getWeightAuto()) ? 1 : 0;
		}
		// Exactly as many products became Auto as rows on the shown page, so no product outside
		// that page changed.
		assertEquals(rows.getAdapter().getCount(), changed);
		assertEquals("Auto", text(row(products, 0), R.id.textprddispweighttyp));
	}

	@Test
	public void upAndDownReorderTheSellTiles() {
		addProduct("Kiwi", "100");
		addProduct("Plum", "300");
		AdjustProductSequence sequence = menu(sell(), "Purchase", 7, AdjustProductSequence.class);
		ListView rows = sequence.findViewById(R.id.lvprddisplistsequence);
		List<String> before = names(rows, R.id.textprddispshortname);
		int plum = before.indexOf("Plum");
		// Kiwi sits right before Plum because they were added one after the other.
		assertEquals(plum - 1, before.indexOf("Kiwi"));

		// Worked case: with before [A, B, …, Kiwi, Plum], moving Plum up and then row 0 down gives
		// [B, A, …, Plum, Kiwi].
		click(rows.getAdapter().getView(plum, null, rows), R.id.listrowsequence);
		click(sequence, R.id.btnupprdseq);
		click(rows.getAdapter().getView(0, null, rows), R.id.listrowsequence);
		click(sequence, R.id.btndownprdseq);
		List<String> after = names(rows, R.id.textprddispshortname);
		assertEquals(Arrays.asList(before.get(1), before.get(0)), after.subList(0, 2));
		assertEquals(Arrays.asList("Plum", "Kiwi"), after.subList(plum - 1, plum + 1));

		List<?> stored = (List<?>) dao.executeService("Product", "sequence", new Product(), max(100));
		List<String> storedNames = new ArrayList<String>();
		for (Object each : stored) {
			storedNames.add(((Product) each).getPrdShortName());
		}
		// The stored sequence already equals the shown order, so each move is saved without a
		// separate save step.
		assertEquals(after, storedNames);
		sequence.onBackPressed();
		SellActivity sell = open(SellActivity.class);
		GridView tiles = sell.findViewById(R.id.gridViewQuickKeys);
		List<String> shown = names(tiles, R.id.txtTitle);
		// The Sell tiles are checked only for Plum coming before Kiwi, not for their exact
		// positions.
		assertTrue(shown.toString(), shown.indexOf("Plum") >= 0 && shown.indexOf("Plum") < shown.indexOf("Kiwi"));
	}

	/**
	 * Builds ExtraParams capped at the given number of rows for find and sequence.
	 */
	private static ExtraParams max(int records) {
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(records);
		return params;
	}

	private static List<String> names(android.widget.AbsListView list, int id) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return names;
	}

	/** The search filter runs on its own thread and posts its result to the main looper. */
	private static void awaitCount(ListView rows, int count) throws InterruptedException {
		// Tries up to 200 times, 10 ms apart (about two seconds), running posted work each time,
		// before the final assert.
		for (int i = 0; i < 200 && rows.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(count, rows.getAdapter().getCount());
	}
}
