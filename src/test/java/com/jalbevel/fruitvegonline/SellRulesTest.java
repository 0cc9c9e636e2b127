/*
 * Checks what the Sell screen refuses and what paying leaves unchanged, using SellJobsTest's
 * static helpers to make products, tap tiles, answer alerts and read the bill. Before each test
 * the Sell statics are reset and a Sell screen is started. Each test then creates its products and
 * uses currentSell to get the Sell screen that shows them. A refusal is checked through the latest
 * toast and through bill rows and totals that stay as they were. The payment test counts the
 * stored Customer, SaleProduct, Ladger and Sale rows.
 */
package com.jalbevel.fruitvegonline;

import static com.jalbevel.fruitvegonline.SellJobsTest.alert;
import static com.jalbevel.fruitvegonline.SellJobsTest.all;
import static com.jalbevel.fruitvegonline.SellJobsTest.answer;
import static com.jalbevel.fruitvegonline.SellJobsTest.assertTotals;
import static com.jalbevel.fruitvegonline.SellJobsTest.billDiscount;
import static com.jalbevel.fruitvegonline.SellJobsTest.billRow;
import static com.jalbevel.fruitvegonline.SellJobsTest.billRows;
import static com.jalbevel.fruitvegonline.SellJobsTest.category;
import static com.jalbevel.fruitvegonline.SellJobsTest.click;
import static com.jalbevel.fruitvegonline.SellJobsTest.currentSell;
import static com.jalbevel.fruitvegonline.SellJobsTest.customer;
import static com.jalbevel.fruitvegonline.SellJobsTest.openingStock;
import static com.jalbevel.fruitvegonline.SellJobsTest.prefs;
import static com.jalbevel.fruitvegonline.SellJobsTest.product;
import static com.jalbevel.fruitvegonline.SellJobsTest.startSell;
import static com.jalbevel.fruitvegonline.SellJobsTest.tile;
import static com.jalbevel.fruitvegonline.SellJobsTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Customer;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules under the selling jobs: what the Sell screen refuses, and what paying leaves alone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SellRulesTest extends AppTestSupport {

	/**
	 * The first Sell screen started, kept so currentSell can reach the one in front after products
	 * are added.
	 */
	private SellActivity start;
	/**
	 * Unit and category shared by the products every test creates.
	 */
	private BaseUnit box;
	private Category fruit;

	@Before
	public void startTheApp() {
		// Runs before startSell so nothing kept in SellJobsTest's statics by an earlier test
		// reaches this test's screen.
		SellJobsTest.resetSellStatics();
		start = startSell();
		box = unit("Box");
		fruit = category("Fruits");
	}

	@Test
	public void zeroQuantityZeroPriceAndDiscountsOverTheBillAreRefused() {
		// The tapped tiles show that Grapes asks for a quantity and Melon for a price. Mango asks
		// for neither and goes straight onto the bill, as its later totals show.
		product("Grapes", fruit, box, 80, "1", "2", "no", 0);
		product("Melon", fruit, box, 30, "1", "0", "yes", 0);
		product("Mango", fruit, box, 40, "1", "0", "no", 0);
		SellActivity sell = currentSell(start);

		click(tile(sell, "Grapes"));
		answer(alert("Add Item Quantity"), "0");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Qantity can not be 0."));
		click(tile(sell, "Melon"));
		answer(alert("Add Item Price"), "0");
		assertEquals("Price can not be 0.", ShadowToast.getTextOfLatestToast());
		// Neither refused entry added a row, so the bill is still empty.
		assertEquals("[]", billRows(sell).toString());

		click(tile(sell, "Mango"));
		// A 150 percent bill discount is refused and the discount dialog stays open for another
		// try. A blank value is refused the same way, and the totals stay at Mango's 40.00 with no
		// discount.
		billDiscount(sell, R.id.radiodiscpercent, "150");
		assertEquals("Discount can not be > 100 %.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		billDiscount(sell, R.id.radiodiscpercent, "");
		assertEquals("Discount field can not be blank.", ShadowToast.getTextOfLatestToast());
		assertTotals(sell, "40.00", "0.00", "40.00");

		// Editing an existing row's quantity to 0 is refused like adding with 0, and the row keeps
		// quantity 1.
		click(billRow(sell, 0).findViewById(R.id.linlayeditqty));
		answer(alert("Edit Item Quantity"), "0");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Qantity can not be 0."));
		assertEquals("[Mango 40.00 x 1.0 = 40.00]", billRows(sell).toString());
	}

	@Test
	public void lineDiscountByAmountIsSpreadOverTheQuantity() {
		// Price 125. In the totals below the middle figure is 5 percent of the subtotal, the same
		// 5 as this call's last argument.
		product("Mango", fruit, box, 125, "1", "0", "no", 5);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));
		click(tile(sell, "Mango"));

		// Both taps share one row with quantity 2. Its discount dialog is set to an amount rather
		// than a percent, with 30.
		click(billRow(sell, 0).findViewById(R.id.buttonslsdiscbtn));
		Dialog discount = ShadowDialog.getLatestDialog();
		((RadioButton) discount.findViewById(R.id.radiodiscamount)).setChecked(true);
		((EditText) discount.findViewById(R.id.editTextdisc)).setText("30");
		click(discount.findViewById(R.id.btnok));

		// Worked: the 30 is spread over 2 units as 15 each, so 125 - 15 = 110 per unit and 110 x 2
		// = 220. The middle total 11.00 is 5 percent of 220, and 220 + 11 = 231.
		assertEquals("[Mango 110.00 x 2.0 = 220.00]", billRows(sell).toString());
		assertTotals(sell, "220.00", "11.00", "231.00");
	}

	@Test
	public void discountsThatAreNotANumberOrAboveTheLineTotalAreRefused() {
		product("Mango", fruit, box, 125, "1", "0", "no", 5);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));
		click(tile(sell, "Mango"));
		// A lone dot is not a number, so the bill-level amount discount is refused as a bad
		// format.
		billDiscount(sell, R.id.radiodiscamount, ".");
		assertEquals("You Enter Invalid Formate!!!", ShadowToast.getTextOfLatestToast());

		click(billRow(sell, 0).findViewById(R.id.buttonslsdiscbtn));
		Dialog discount = ShadowDialog.getLatestDialog();
		((RadioButton) discount.findViewById(R.id.radiodiscamount)).setChecked(true);
		((EditText) discount.findViewById(R.id.editTextdisc)).setText("300");
		click(discount.findViewById(R.id.btnok));
		// 300 is more than the line total 125 x 2 = 250, so the line discount is refused. The same
		// dialog then refuses a lone dot.
		assertEquals("Discount can not be > total price.", ShadowToast.getTextOfLatestToast());
		((EditText) discount.findViewById(R.id.editTextdisc)).setText(".");
		click(discount.findViewById(R.id.btnok));
		assertEquals("You Enter Invalid Formate!!!", ShadowToast.getTextOfLatestToast());
		// After all the refusals the row is as it was with no discount: 125 x 2 = 250, with 12.50
		// as 5 percent of it.
		assertEquals("[Mango 125.00 x 2.0 = 250.00]", billRows(sell).toString());
		assertTotals(sell, "250.00", "12.50", "262.00");
	}

	@Test
	public void payingForAKnownCustomerAddsNoCustomerAndUnstockedProductsNoLedger() {
		// Only Mango gets opening stock and Pear gets none; the single Ladger row checked below is
		// Mango's.
		Product mango = product("Mango", fruit, box, 40, "1", "0", "no", 0);
		product("Pear", fruit, box, 25, "1", "0", "no", 0);
		openingStock(mango, 5);
		// This customer exists before the sale, with the same name and number the screen is given,
		// so paying must match it rather than add a second.
		customer("Ravi", "9876543210");
		// Auto upload is on but there has been no login, so paying gives the login toast and the
		// sale is stored as not uploaded.
		prefs().edit().putBoolean(Apputil.AUTOUPLOADINVOICE_PREF, true).commit();
		SellActivity sell = currentSell(start);
		((EditText) sell.findViewById(R.id.edtsalecustname)).setText("Ravi");
		((EditText) sell.findViewById(R.id.edtsalecustmobile)).setText("9876543210");
		click(tile(sell, "Mango"));
		click(tile(sell, "Pear"));

		click(sell.findViewById(R.id.btnsellpay));

		// One customer, two sold lines (one per tapped tile) and one ledger row.
		assertEquals(1, all("Customer", new Customer()).size());
		assertEquals(2, all("SaleProduct", new SaleProduct()).size());
		assertEquals(1, all("Ladger", new Ladger()).size());
		assertEquals("Mango", ((Ladger) all("Ladger", new Ladger()).get(0)).getLadgerprname());
		assertEquals("You do not Login. Please Login first then Invoice will be Upload.",
				ShadowToast.getTextOfLatestToast());
		assertEquals("No", ((Sale) all("Sale", new Sale()).get(0)).getUploadyesno());
	}
}
