/*
 * Robolectric tests that drive the Sell screen through its views, the way a user would. Each test
 * begins from a fresh Sell screen with an empty bill. It inserts any products or customers it
 * needs through DaoService. It then reopens the screen through the "Current Sell" menu item before
 * touching tiles. Steps go through click, idle, alert and answer, which run queued main-looper
 * work after each action. Results are read back from shown text, saved rows fetched with all(),
 * shared preferences, toasts and the ILcdManager call log.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.imin.image.ILcdManager;
import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Area;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Customer;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Pincode;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The selling jobs on the Sell screen (build a bill, pay, UPI QR, customer display), each from the
 * app's start: VerifyScreen, "Use Demo", then SellActivity with products made through DaoService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SellJobsTest extends AppTestSupport {

	/**
	 * The Sell screen opened in setup. Tests that add products reopen it through currentSell
	 * before they touch any tile.
	 */
	private SellActivity start;
	private BaseUnit box;
	private Category fruit;

	/** The app started and its sample store restored; tests add their products to its "Fruits". */
	@Before
	public void startTheApp() {
		// The statics are reset before startSell, so the screen it opens begins with an empty bill
		// and zero totals.
		resetSellStatics();
		start = startSell();
		box = unit("Box");
		fruit = category("Fruits");
	}

	@Test
	public void categoryIsPickedBySpinnerAndByPrevNext() {
		SellActivity sell = start;
		Spinner categories = sell.findViewById(R.id.spinsellcategory);
		// The Sell screen opens on the spinner's first category, and the previous-page button is
		// hidden there.
		assertEquals("[Apple, Banana, Coconut]", tileNames(sell).toString());
		assertEquals(View.INVISIBLE, sell.findViewById(R.id.btnprevpage).getVisibility());

		click(sell.findViewById(R.id.btnnextpage));
		assertEquals(1, categories.getSelectedItemPosition());
		assertEquals("[Tomato, Potato, Cabbage]", tileNames(sell).toString());
		// After next the spinner is at position 1 and the next button is hidden, so position 1 is
		// the last category.
		assertEquals(View.INVISIBLE, sell.findViewById(R.id.btnnextpage).getVisibility());

		click(sell.findViewById(R.id.btnprevpage));
		assertEquals("[Apple, Banana, Coconut]", tileNames(sell).toString());

		categories.setSelection(1);
		// Choosing from the spinner reaches the screen through a posted message, so the looper
		// must run before the tiles change.
		idle();
		assertEquals("[Tomato, Potato, Cabbage]", tileNames(sell).toString());
	}

	@Test
	public void noneTileAddsItsBaseQuantityEachTap() {
		product("Mango", fruit, box, 120, "2", "0", "no", 5);
		SellActivity sell = currentSell(start);

		click(tile(sell, "Mango"));
		// The base quantity is "2" and the retail price is 120, so the row shows 120 / 2 = 60.00
		// each, x 2.0 = 120.00. Tax is 5% of 120 = 6.00, and the total is 126.00.
		assertEquals("[Mango 60.00 x 2.0 = 120.00]", billRows(sell).toString());
		assertEquals("2.0", text(tile(sell, "Mango"), R.id.txtqkqty));
		assertTotals(sell, "120.00", "6.00", "126.00");

		// A second tap adds the base quantity again: 4.0 x 60 = 240.00, tax 12.00, total 252.00.
		click(tile(sell, "Mango"));
		assertEquals("[Mango 60.00 x 4.0 = 240.00]", billRows(sell).toString());
		assertTotals(sell, "240.00", "12.00", "252.00");
	}

	@Test
	public void manualTileAsksTheQuantity() {
		product("Grapes", fruit, box, 80, "1", "2", "no", 0);
		SellActivity sell = currentSell(start);

		click(tile(sell, "Grapes"));
		AlertDialog ask = alert("Add Item Quantity");
		// Weight "2" (Manual) opens a quantity dialog prefilled with 1.0. The answer 2.5 gives 2.5
		// x 80 = 200.00 with no tax.
		assertEquals("1.0", field(ask).getText().toString());
		answer(ask, "2.5");

		assertEquals("[Grapes 80.00 x 2.5 = 200.00]", billRows(sell).toString());
		assertTotals(sell, "200.00", "0.00", "200.00");
	}

	@Test
	public void priceEditableTileAsksThePriceOnceThenKeepsIt() {
		product("Melon", fruit, box, 30, "1", "0", "yes", 0);
		SellActivity sell = currentSell(start);

		click(tile(sell, "Melon"));
		AlertDialog ask = alert("Add Item Price");
		// The price-editable dialog is prefilled with the retail price 30.0.
		assertEquals("30.0", field(ask).getText().toString());
		answer(ask, "45");
		assertEquals("[Melon 45.00 x 1.0 = 45.00]", billRows(sell).toString());

		click(tile(sell, "Melon"));
		// The second tap opens no new dialog and reuses the typed price 45: 2.0 x 45 = 90.00.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("[Melon 45.00 x 2.0 = 90.00]", billRows(sell).toString());
		assertTotals(sell, "90.00", "0.00", "90.00");
	}

	@Test
	public void productIdAddsThatProduct() {
		product("Mango", fruit, box, 40, "1", "0", "no", 0);
		Product pear = product("Pear", fruit, box, 25, "1", "0", "no", 0);
		SellActivity sell = currentSell(start);
		EditText id = sell.findViewById(R.id.edtsaleproductid);

		// Types the row id that the insert generated for Pear.
		id.setText("" + pear.getId());
		click(sell.findViewById(R.id.btnprdidenter));
		assertEquals("[Pear 25.00 x 1.0 = 25.00]", billRows(sell).toString());
		// A product that is found is added and the id field is cleared.
		assertEquals("", id.getText().toString());

		// An id with no product leaves the bill as it was.
		id.setText("999");
		click(sell.findViewById(R.id.btnprdidenter));
		assertEquals("[Pear 25.00 x 1.0 = 25.00]", billRows(sell).toString());
	}

	@Test
	public void longPressOnATileEditsItsQuantity() {
		product("Mango", fruit, box, 40, "1", "0", "no", 5);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));

		tile(sell, "Mango").performLongClick();
		idle();
		AlertDialog edit = alert("Edit Item Quantity");
		// The long-press dialog shows the current quantity 1.0. The answer replaces it rather than
		// adding to it: 3 x 40 = 120.00, tax 5% = 6.00.
		assertEquals("1.0", field(edit).getText().toString());
		answer(edit, "3");

		assertEquals("[Mango 40.00 x 3.0 = 120.00]", billRows(sell).toString());
		assertEquals("3.0", text(tile(sell, "Mango"), R.id.txtqkqty));
		assertTotals(sell, "120.00", "6.00", "126.00");
	}

	@Test
	public void tileClearTakesItsLineOffAndInfoDescribesTheProduct() {
		product("Mango", fruit, box, 40, "1", "0", "no", 0);
		product("Pear", fruit, box, 25, "1", "2", "no", 0);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));
		click(tile(sell, "Pear"));
		answer(alert("Add Item Quantity"), "2");

		// The clear button inside the Mango tile removes only Mango's line. Pear's 2 x 25 = 50.00
		// stays, and Mango's counter drops to 0.0.
		click(tile(sell, "Mango").findViewById(R.id.btnqkcleare));
		assertEquals("[Pear 25.00 x 2.0 = 50.00]", billRows(sell).toString());
		assertEquals("0.0", text(tile(sell, "Mango"), R.id.txtqkqty));
		assertTotals(sell, "50.00", "0.00", "50.00");

		click(tile(sell, "Pear").findViewById(R.id.btnqkinfo));
		AlertDialog info = alert("Product Info");
		String message = shadowOf(info).getMessage().toString();
		// The info text shows the price as retail price, then "@", then unit name. Weight "2"
		// appears as Manual and "no" as NO.
		assertTrue(message, message.contains("Short Name : Pear\nLong Name : Pear fresh\nCategory : Fruits\n"
				+ "Base Unit : Box\nPrice : 25.0@Box\nPrice Editable : NO\nWeight Type : Manual"));
	}

	@Test
	public void billLinesTakeQuantityDiscountAndDelete() {
		product("Mango", fruit, box, 40, "1", "0", "no", 5);
		product("Pear", fruit, box, 25, "1", "0", "no", 0);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));
		click(tile(sell, "Pear"));

		// Row 0 is Mango, the first item added. Its quantity cell opens the same edit dialog as a
		// long press.
		click(billRow(sell, 0).findViewById(R.id.linlayeditqty));
		answer(alert("Edit Item Quantity"), "3");
		assertEquals("[Mango 40.00 x 3.0 = 120.00, Pear 25.00 x 1.0 = 25.00]", billRows(sell).toString());

		click(billRow(sell, 0).findViewById(R.id.buttonslsdiscbtn));
		Dialog discount = ShadowDialog.getLatestDialog();
		((RadioButton) discount.findViewById(R.id.radiodiscpercent)).setChecked(true);
		((EditText) discount.findViewById(R.id.editTextdisc)).setText("10");
		click(discount.findViewById(R.id.btnok));
		// A 10% line discount lowers the unit price from 40 to 36, so the line is 36 x 3 = 108.00.
		assertEquals("[Mango 36.00 x 3.0 = 108.00, Pear 25.00 x 1.0 = 25.00]", billRows(sell).toString());

		click(billRow(sell, 1).findViewById(R.id.buttonslsdelete));
		assertEquals("[Mango 36.00 x 3.0 = 108.00]", billRows(sell).toString());
		// Tax is 5% of 108 = 5.40. The total shows 113.00 where 108 + 5.40 is 113.40, so the total
		// is shown as a whole amount.
		assertTotals(sell, "108.00", "5.40", "113.00");
	}

	@Test
	public void billDiscountByPercentOrAmountAndTheRoundedTotal() {
		product("Mango", fruit, box, 33.35, "1", "0", "no", 5);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));
		// Tax is 5% of 33.35 = 1.6675, shown as 1.66. The total shows as the whole amount 35.00.
		assertTotals(sell, "33.35", "1.66", "35.00");
		// The discount row stays hidden until a bill discount is set.
		assertEquals(View.GONE, sell.findViewById(R.id.tableRowdiscount).getVisibility());

		billDiscount(sell, R.id.radiodiscpercent, "10");
		assertEquals("3.50", text(sell, R.id.txtdiscount));
		assertEquals(View.VISIBLE, sell.findViewById(R.id.tableRowdiscount).getVisibility());
		// A 10% bill discount shows 3.50 off and brings the shown total to 32.00, while subtotal
		// and tax stay unchanged.
		assertTotals(sell, "33.35", "1.66", "32.00");

		billDiscount(sell, R.id.radiodiscamount, "1.51");
		// The amount discount replaces the earlier percent discount rather than adding to it.
		assertEquals("1.51", text(sell, R.id.txtdiscount));
		assertTotals(sell, "33.35", "1.66", "33.00");
	}

	@Test
	public void customerSuggestionsFillNameAndMobile() {
		// Both customers are stored before the Sell screen is reopened.
		customer("Ravi Kumar", "9876543210");
		customer("Sita", "9123456780");
		SellActivity sell = currentSell(start);
		EditText name = sell.findViewById(R.id.edtsalecustname);
		EditText mobile = sell.findViewById(R.id.edtsalecustmobile);
		ListView suggestions = sell.findViewById(R.id.lvcustomer);

		mobile.setText("91234");
		// The mobile prefix 91234 matches only Sita. The list shows once there is a match.
		waitForSuggestion(suggestions, "Sita 9123456780");
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		mobile.setText("");
		// The lower-case "ravi" still finds "Ravi Kumar", with the mobile field emptied first.
		name.setText("ravi");
		// Picking the row fills both fields, hides the list and stores the mobile in preferences
		// under PREF_CUST_MOBILE.
		click(waitForSuggestion(suggestions, "Ravi Kumar 9876543210"));
		assertEquals("Ravi Kumar", name.getText().toString());
		assertEquals("9876543210", mobile.getText().toString());
		assertEquals(View.GONE, suggestions.getVisibility());
		assertEquals("9876543210", prefs().getString(Apputil.PREF_CUST_MOBILE, ""));
	}

	@Test
	public void newAreaPincodeAndCustomerAreSavedWithTheBill() {
		product("Mango", fruit, box, 40, "1", "0", "no", 0);
		SellActivity sell = currentSell(start);
		click(sell.findViewById(R.id.btnaddsellarea));
		// A new area from the add dialog becomes the spinner's selected item. The pincode button
		// works the same way.
		answer(alert("Add New Area"), "North");
		click(sell.findViewById(R.id.btnaddsellpincode));
		answer(alert("Add New Pincode"), "560001");
		assertEquals("North", ((Spinner) sell.findViewById(R.id.spinsellarea)).getSelectedItem());
		assertEquals("560001", ((Spinner) sell.findViewById(R.id.spinsellpincode)).getSelectedItem());
		((EditText) sell.findViewById(R.id.edtsalecustname)).setText("Asha");
		((EditText) sell.findViewById(R.id.edtsalecustmobile)).setText("9000000001");

		click(tile(sell, "Mango"));
		click(sell.findViewById(R.id.btnsellpay));

		// Paying stores one Area, one Pincode and one Customer built from the form, with the
		// upload flag "No". The same values are copied onto the Sale.
		assertEquals(1, all("Area", new Area()).size());
		assertEquals(1, all("Pincode", new Pincode()).size());
		List<Customer> customers = all("Customer", new Customer());
		assertEquals(1, customers.size());
		Customer asha = customers.get(0);
		assertEquals("Asha 9000000001 North 560001 No", asha.getCustNamenew() + " " + asha.getCustMobilenew()
				+ " " + asha.getAreaNew() + " " + asha.getPincodeNew() + " " + asha.getCustupldNew());
		Sale sale = (Sale) all("Sale", new Sale()).get(0);
		assertEquals("Asha 9000000001 North 560001", sale.getCustName() + " " + sale.getCustMobile() + " "
				+ sale.getCustareaName() + " " + sale.getCustpincodeName());
		// The customer fields are emptied after the sale is saved.
		assertEquals("", text(sell, R.id.edtsalecustname));
	}

	@Test
	public void turningTheScreenKeepsOneSellFormWithItsAreaListAndTheTypedCustomer() {
		product("Mango", fruit, box, 40, "1", "0", "no", 0);
		SellActivity sell = currentSell(start);
		((EditText) sell.findViewById(R.id.edtsalecustname)).setText("Asha");
		((EditText) sell.findViewById(R.id.edtsalecustmobile)).setText("9000000001");
		// Calls the configuration handler on the same activity instead of recreating it, then lets
		// posted work run.
		sell.onConfigurationChanged(sell.getResources().getConfiguration());
		idle();
		// A single child in dataContainer means the sell form was not added a second time.
		assertEquals(1, ((ViewGroup) sell.findViewById(R.id.dataContainer)).getChildCount());
		// The area spinner is back at its "Select Area" entry, yet the typed name and mobile still
		// reach the saved sale.
		assertEquals("Select Area", ((Spinner) sell.findViewById(R.id.spinsellarea)).getSelectedItem());
		click(tile(sell, "Mango"));
		click(sell.findViewById(R.id.btnsellpay));
		Sale sale = (Sale) all("Sale", new Sale()).get(0);
		assertEquals("Asha 9000000001", sale.getCustName() + " " + sale.getCustMobile());
	}

	@Test
	public void payingSavesTheSaleStockAndLedgerShowsTheReceiptAndClearsTheBill() {
		Product mango = product("Mango", fruit, box, 40, "1", "0", "no", 5);
		// Opening stock of 10 boxes, so the sale's stock movement can be checked.
		openingStock(mango, 10);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));
		// Two taps with base "1" make a quantity of 2.0.
		click(tile(sell, "Mango"));

		click(sell.findViewById(R.id.btnsellpay));
		assertEquals("Invoice # 1 - Successfully Saved.", ShadowToast.getTextOfLatestToast());
		Dialog receipt = ShadowDialog.getLatestDialog();
		assertEquals("Example Store", text(receipt, R.id.billstorename));
		assertEquals("Invoice #: 1", text(receipt, R.id.billnumber));
		// 2 x 40 = 80.00, tax 5% = 4.00, no discount, total 84.00.
		assertEquals("80.00 4.00 0.00 84.00", text(receipt, R.id.billsubtotal) + " " + text(receipt, R.id.billtax)
				+ " " + text(receipt, R.id.billdiscount) + " " + text(receipt, R.id.billtotal));
		View item = ((ListView) receipt.findViewById(R.id.billlistviewitems)).getChildAt(0);
		assertEquals("Mango 2.0 40.0 80.00", text(item, R.id.billtxtitem) + " " + text(item, R.id.billtxtqty)
				+ " " + text(item, R.id.billtxtrate) + " " + text(item, R.id.billtxtvalue));

		Sale sale = (Sale) all("Sale", new Sale()).get(0);
		assertEquals(1, sale.getBillid());
		assertTrue(sale.getInvoiceName(), sale.getInvoiceName().startsWith("Invoice1_"));
		assertEquals(84.0, sale.getGrandTotal(), 0);
		SaleProduct line = (SaleProduct) all("SaleProduct", new SaleProduct()).get(0);
		// The sale line copies the product, category and unit names and links back to its Sale
		// row.
		assertEquals("Mango 2.0 80.0 4.0 Fruits Box " + sale.getId(), line.getItemName() + " " + line.getItemQty() + " "
				+ line.getItemTtlPrice() + " " + line.getItemTaxTtl() + " " + line.getCategoryName() + " "
				+ line.getBaseunitName() + " " + line.getSaleForeign().getId());
		// Stock goes from 10 to 10 - 2 = 8.
		assertEquals(8.0, ((OpenStock) all("OpenStock", new OpenStock()).get(0)).getOsclosebal(), 0);
		Ladger ledger = (Ladger) all("Ladger", new Ladger()).get(0);
		// One ledger row of type Sale records document 1, the sale's row id, 2 out, and balances
		// from 10 to 8.
		assertEquals("Sale 1 " + sale.getId() + " 2.0 10.0 8.0", ledger.getLadgertype() + " " + ledger.getDocno() + " "
				+ ledger.getDocautono() + " " + ledger.getQtyminus() + " " + ledger.getLdopenbal() + " "
				+ ledger.getLdclosebal());

		// Closing the receipt clears the bill rows, the tile counter and the totals.
		click(receipt.findViewById(R.id.billbtncancel));
		assertFalse(receipt.isShowing());
		assertEquals("[]", billRows(sell).toString());
		assertEquals("0.0", text(tile(sell, "Mango"), R.id.txtqkqty));
		assertTotals(sell, "0.00", "0.00", "0.00");

		click(tile(sell, "Mango"));
		click(sell.findViewById(R.id.btnsellpay));
		// The next sale takes invoice 2, the counter stored in preferences. Stock drops from 8 to
		// 7.
		assertEquals("Invoice #: 2", text(ShadowDialog.getLatestDialog(), R.id.billnumber));
		assertEquals(2, prefs().getInt(Apputil.PREF_INVOICE_NO, 0));
		assertEquals(7.0, ((OpenStock) all("OpenStock", new OpenStock()).get(0)).getOsclosebal(), 0);
	}

	@Test
	public void upiQrShowsTheBillTotalOnceTheSettingsAreFilled() throws Exception {
		product("Mango", fruit, box, 40, "1", "0", "no", 5);
		SellActivity sell = currentSell(start);
		click(tile(sell, "Mango"));

		Dialog before = ShadowDialog.getLatestDialog();
		click(sell.findViewById(R.id.btnsellqrcode));
		assertEquals("Please Setting proper of BHIM UPI QR", ShadowToast.getTextOfLatestToast());
		// Without UPI settings only a toast appears and no new dialog opens.
		assertSame(before, ShadowDialog.getLatestDialog());

		// Saving the settings restarts the Sell screen. The Mango line from the earlier tap is
		// still in the bill.
		sell = saveUpiSettings(sell, false);
		click(sell.findViewById(R.id.btnsellqrcode));
		Dialog qr = ShadowDialog.getLatestDialog();
		// The amount is 40 plus 5% tax = 42.0.
		assertEquals("\u20B9 42.0", text(qr, R.id.txtqramount));
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivqr)).getDrawable()).getBitmap();
		// The decoded QR carries the payee and name from the settings, the bill total and a note
		// made of letters and digits.
		assertTrue(decode(code), decode(code).matches(
				"upi://pay\\?pa=shop@upi&pn=Fresh Shop&am=42\\.0&cu=INR&tn=[A-Z]{4}[0-9]{7}[A-Z]{5}"));
	}

	@Test
	public void customerDisplayGetsEachBillChangeAndTheQr() throws Exception {
		product("Mango", fruit, box, 40, "1", "0", "no", 5);
		product("Pear", fruit, box, 25, "1", "0", "no", 0);
		// The display checkbox is ticked, so bill changes are sent to ILcdManager.
		SellActivity sell = saveUpiSettings(currentSell(start), true);
		// The log is cleared so that only calls made from here on are counted.
		ILcdManager.clear();

		click(tile(sell, "Mango"));
		// The first change sends two commands, then one 240x320 bitmap.
		assertEquals("[command 1, command 4, bitmap 240x320]", ILcdManager.log().toString());
		tile(sell, "Mango").performLongClick();
		idle();
		answer(alert("Edit Item Quantity"), "2");
		// Each later change sends one more bitmap. After the edit, the Pear tap, the bill
		// discount, the line discount and the delete, the counts run 2 to 6.
		assertEquals(2, bitmapsSent());
		click(tile(sell, "Pear"));
		assertEquals(3, bitmapsSent());
		billDiscount(sell, R.id.radiodiscamount, "4");
		assertEquals(4, bitmapsSent());
		click(billRow(sell, 0).findViewById(R.id.buttonslsdiscbtn));
		Dialog discount = ShadowDialog.getLatestDialog();
		((EditText) discount.findViewById(R.id.editTextdisc)).setText("30");
		click(discount.findViewById(R.id.btnok));
		assertEquals(5, bitmapsSent());
		click(billRow(sell, 1).findViewById(R.id.buttonslsdelete));
		assertEquals(6, bitmapsSent());

		ILcdManager.clear();
		Dialog before = ShadowDialog.getLatestDialog();
		click(sell.findViewById(R.id.btnsellqrcode));
		List<String> log = ILcdManager.log();
		// The QR button sends the same two commands again, then a bitmap whose QR holds the bill
		// total 59.0. No dialog opens on the screen.
		assertEquals("[command 1, command 4]", log.subList(0, 2).toString());
		assertTrue(decode(ILcdManager.lastBitmap()), decode(ILcdManager.lastBitmap()).contains("&am=59.0&"));
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void emptyBillIsNeitherPaidNorShownAsQr() {
		// UPI settings are saved so that the QR refusal comes from the empty bill, not from
		// missing settings.
		SellActivity sell = saveUpiSettings(start, false);
		((EditText) sell.findViewById(R.id.edtsalecustname)).setText("Ghost");

		click(sell.findViewById(R.id.btnsellpay));
		// Paying an empty bill shows the "Sorry!!!" alert instead of a receipt.
		assertEquals("There is no any Item for Sell.", shadowOf(alert("Sorry!!!")).getMessage().toString());
		click(sell.findViewById(R.id.btnsellqrcode));
		assertEquals("Invalid Amount to generate QRCode.", shadowOf(alert("Sorry!!!")).getMessage().toString());

		// Nothing is saved, not even the typed customer, and the invoice counter stays unset.
		assertEquals(0, all("Sale", new Sale()).size());
		assertEquals(0, all("Customer", new Customer()).size());
		assertEquals(0, prefs().getInt(Apputil.PREF_INVOICE_NO, 0));
	}

	// ---- the steps the tests share ----

	/** Sell screen statics outlive an activity (and a test): a new test starts with an empty bill. */
	static void resetSellStatics() {
		// SellActivity's statics hold the bill ids, totals, counter and category map. Each is
		// emptied or replaced here.
		SellActivity.sbsidlist.clear();
		SellActivity.sbtot = new StockBeanTotal();
		SellActivity.counter = 0;
		SellActivity.categoryMap.clear();
		// Clears the display log so calls from an earlier test are not counted.
		ILcdManager.clear();
	}

	/**
	 * VerifyScreen, "Use Demo", and the Sell screen it starts; on the first start that screen
	 * restores the sample database from the assets and starts itself again.
	 */
	static SellActivity startSell() {
		// setup() takes VerifyScreen through create, start and resume, so the demo button can be
		// clicked.
		VerifyScreen verify = Robolectric.buildActivity(VerifyScreen.class).setup().get();
		verify.findViewById(R.id.btnLogindemo).performClick();
		SellActivity restoring = open(SellActivity.class, shadowOf(verify).getNextStartedActivity());
		// The first Sell screen must be finishing, because it restarts itself after the restore.
		// The screen that restart starts is the one returned.
		assertTrue(restoring.isFinishing());
		return open(SellActivity.class, shadowOf(restoring).getNextStartedActivity());
	}

	/** The Sell button's menu, "Current Sell": the Sell screen again, with what was added since. */
	static SellActivity currentSell(Activity screen) {
		ViewGroup menu = screen.findViewById(R.id.titleContainer);
		// Child 0 of the title bar is the Sell button. Clicking it shows the popup kept in
		// MainMenuPopupList.mpopup.
		click(menu.getChildAt(0));
		ListView items = MainMenuPopupList.mpopup.getContentView().findViewById(R.id.expandableListView);
		// Item clicks are sent with a null view, position 0 and id 0. This reaches the list's
		// listener without a laid-out row.
		items.performItemClick(null, 0, 0);
		// The Sell screen started from the screen that showed the menu.
		return open(SellActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails at once if the intent starts a different screen than the caller expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work the new screen posted during setup before the caller reads its views.
		idle();
		return opened;
	}

	/** Products menu, "BHIM UPI QR Settings", fill and save; returns the Sell screen the save starts. */
	static SellActivity saveUpiSettings(SellActivity sell, boolean display) {
		BHIMUPISetting settings = fromProductsMenu(sell, 4, BHIMUPISetting.class);
		((EditText) settings.findViewById(R.id.edtasstorename)).setText("shop@upi");
		((EditText) settings.findViewById(R.id.edtinvoiceno)).setText("Fresh Shop");
		((Spinner) settings.findViewById(R.id.spinascurrency)).setSelection(2);
		((CheckBox) settings.findViewById(R.id.checkBoxautoupload)).setChecked(display);
		click(settings.findViewById(R.id.btnassave));
		return open(SellActivity.class, shadowOf(settings).getNextStartedActivity());
	}

	/** The Products button's menu, the item at that position, and the screen it starts. */
	static <T extends Activity> T fromProductsMenu(Activity screen, int position, Class<T> started) {
		ViewGroup menu = screen.findViewById(R.id.titleContainer);
		click(menu.getChildAt(2));
		ListView items = MainMenuPopupList.mpopup.getContentView().findViewById(R.id.expandableListView);
		items.performItemClick(null, position, position);
		return open(started, shadowOf(screen).getNextStartedActivity());
	}

	static void idle() {
		// Advances the paused main looper's clock by 50 ms and runs every task that falls due,
		// including short delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void click(View view) {
		// performClick returns true only when a click listener is set, so a view without one fails
		// here.
		assertTrue(view.performClick());
		idle();
	}

	static AlertDialog alert(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The title check keeps a stale, earlier alert from being mistaken for the expected one.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static EditText field(Dialog dialog) {
		List<View> fields = new ArrayList<>();
		// Walks the dialog's whole view tree and takes the first EditText found in depth-first
		// order.
		collect(dialog.getWindow().getDecorView(), EditText.class, fields);
		return (EditText) fields.get(0);
	}

	/** Types into the dialog's field and presses its positive button. */
	static void answer(AlertDialog dialog, String value) {
		field(dialog).setText(value);
		// The positive button is clicked through click, so the looper runs and the screen has
		// updated before the caller checks.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static void billDiscount(SellActivity sell, int kind, String value) {
		// The bill discount dialog uses the same radio, field and OK ids as the line discount
		// dialog.
		click(sell.findViewById(R.id.btnselldiscount));
		Dialog discount = ShadowDialog.getLatestDialog();
		((RadioButton) discount.findViewById(kind)).setChecked(true);
		((EditText) discount.findViewById(R.id.editTextdisc)).setText(value);
		click(discount.findViewById(R.id.btnok));
	}

	static View tile(SellActivity sell, String name) {
		GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
		// Only children the GridView has laid out are searched, so the tile must be on the current
		// page.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			if (name.equals(text(tile, R.id.txtTitle))) {
				// Returns the tile's inner layout, the view the tests click and long-press, rather
				// than the grid child itself.
				return tile.findViewById(R.id.linlaymainqk);
			}
		}
		throw new AssertionError("no tile " + name + " in " + tileNames(sell));
	}

	static List<String> tileNames(SellActivity sell) {
		GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(text(grid.getChildAt(i), R.id.txtTitle));
		}
		return names;
	}

	static View billRow(SellActivity sell, int position) {
		// Positions count the ListView's laid-out rows from the top, starting at 0.
		return ((ListView) sell.findViewById(R.id.lvprdcurrentsell)).getChildAt(position);
	}

	/** The bill list as shown: "name price x qty = total" a row. */
	static List<String> billRows(SellActivity sell) {
		ListView bill = sell.findViewById(R.id.lvprdcurrentsell);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < bill.getChildCount(); i++) {
			View row = bill.getChildAt(i);
			// Example row: "Mango 40.00 x 3.0 = 120.00".
			rows.add(text(row, R.id.textslsitemname) + " " + text(row, R.id.textslssingleprice) + " x "
					+ text(row, R.id.textslsqty) + " = " + text(row, R.id.textslstotalprice));
		}
		return rows;
	}

	static void assertTotals(SellActivity sell, String subtotal, String tax, String total) {
		// The three values are joined into one string, so a failure shows all of them together.
		assertEquals(subtotal + " " + tax + " " + total, text(sell, R.id.txtsubtotal) + " " + text(sell, R.id.txttax)
				+ " " + text(sell, R.id.txttotal));
	}

	static String text(View parent, int id) {
		// If id is missing under parent, getText is called on null and throws
		// NullPointerException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Filtering runs on a worker thread: waits until the list shows just the one customer. */
	static View waitForSuggestion(ListView list, String customer) {
		// The deadline uses the real clock, because the filter runs on another thread whose
		// results the fake looper clock cannot hurry.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Runs the filter results posted back to the main looper.
			idle();
			// Waits for exactly one row, so a list still showing several matches keeps waiting.
			if (list.getChildCount() == 1) {
				TextView row = list.getChildAt(0).findViewById(R.id.spinnerTarget);
				if (row.getText().toString().contains(customer)) {
					return row;
				}
			}
			try {
				// Real sleep gives the worker thread time to finish the filter.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no single suggestion " + customer);
	}

	static int bitmapsSent() {
		int bitmaps = 0;
		for (String call : ILcdManager.log()) {
			// Entries for bitmaps start with "bitmap", for example "bitmap 240x320". Command
			// entries are skipped.
			if (call.startsWith("bitmap")) {
				bitmaps++;
			}
		}
		return bitmaps;
	}

	static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies the pixels row by row, with a stride equal to the width.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// ZXing's reader throws NotFoundException when no QR code is found in the image, and that
		// fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	static void collect(View view, Class<?> type, List<View> found) {
		// The view is added before its children, so results come out in pre-order.
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	static android.content.SharedPreferences prefs() {
		// The app's default preferences, where the invoice counter and customer mobile are read.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// ---- data, made through DaoService as the product screens do ----

	static DaoService db() {
		return DaoService.getInstance(RuntimeEnvironment.getApplication());
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> all(String model, BaseEntity probe) {
		ExtraParams params = new ExtraParams();
		// The query returns at most 100 rows, well above what any test here stores.
		params.setMaxrecord(100);
		// The cast is unchecked: the caller's T must match the model name given.
		return (List<T>) db().executeService(model, "find", probe, params);
	}

	static BaseUnit unit(String name) {
		BaseUnit unit = new BaseUnit();
		unit.setBaseUnitName(name);
		// The inserted object itself is returned, for use as a product's unit.
		db().executeService("BaseUnit", "insert", unit, null);
		return unit;
	}

	static Category category(String name) {
		Category category = new Category();
		category.setCategoryName(name);
		// The probe carries only the name. get(0) fails if the sample store has no such category.
		return (Category) all("Category", category).get(0);
	}

	/** weight: "0" None, "2" Manual; priceEdit "yes"/"no". */
	static Product product(String name, Category category, BaseUnit unit, double price, String base, String weight,
			String priceEdit, double tax) {
		Product product = new Product();
		product.setPrdShortName(name);
		product.setPrdLongName(name + " fresh");
		product.setPrdRetailPrice(price);
		// The purchase price is set to half the retail price.
		product.setPrdPurchasePrice(price / 2);
		product.setPrdTaxRate(tax);
		product.setBase(base);
		product.setWeightAuto(weight);
		product.setPrdPriceEdit(priceEdit);
		// No bag weight and an empty image name.
		product.setBagWeight(0.0);
		product.setPrdImage("");
		product.setBaseUnitType(unit);
		product.setCategoryType(category);
		db().executeService("Product", "insert", product, null);
		// The row id is known only after the insert. It is then copied into the product id and
		// sequence fields and saved with an update.
		product.setIdprd((int) product.getId());
		product.setPrdseq((int) product.getId());
		db().executeService("Product", "update", product, null);
		return product;
	}

	static void openingStock(Product product, double quantity) {
		OpenStock stock = new OpenStock();
		stock.setOsprid((int) product.getId());
		stock.setOsprname(product.getPrdShortName());
		// The starting balance that each sale reduces, 10 to 8 after selling 2.
		stock.setOsclosebal(quantity);
		stock.setOsproductForeign(product);
		db().executeService("OpenStock", "insert", stock, null);
	}

	static Customer customer(String name, String mobile) {
		Customer customer = new Customer();
		customer.setCustNamenew(name);
		customer.setCustMobilenew(mobile);
		// Area and pincode are left empty, and the upload flag is "No", matching what a paid sale
		// stores for a new customer.
		customer.setAreaNew("");
		customer.setPincodeNew("");
		customer.setCustupldNew("No");
		db().executeService("Customer", "insert", customer, null);
		return customer;
	}
}
