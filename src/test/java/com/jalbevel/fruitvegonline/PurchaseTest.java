/*
 * Runs a full purchase through the Purchase screen under Robolectric, checks what it stores and
 * prints, and supplies the static helpers the report tests reuse. openFromPurchaseMenu goes from
 * the demo login through the main menu popup to a Purchase menu screen. weighBag adds bag lines
 * from the quick-key grid, and pay opens the price review, whose confirm button saves the bill.
 * all and onlyPurchase read rows back through dao, and billFile and pdfText locate and read the
 * PDF bill. Every UI step is followed by idle, so main-looper work finishes before the next
 * assertion.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Purchase;
import com.jalbevel.fruitvegonline.model.PurchaseProduct;
import com.jalbevel.fruitvegonline.model.Vendor;
import com.jalbevel.fruitvegonline.model.VendorLadger;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * A purchase from the Purchase menu, from vendor and supervisor through the weighed bags and
 * the price review to the rows it writes and its A4 PDF bill. The static helpers here are also
 * the way in for PurchaseReportTest and VendorReportsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestSupport {

	@Test
	public void purchaseWritesStockLedgersAndThePdfBill() throws Exception {
		// the sample store of the first start: Fruits are Apple (Kg, 90), Banana, Coconut (Qty, 25)
		PurchaseActivity screen = (PurchaseActivity) openFromPurchaseMenu(0);
		// The second add reuses the name, so it is refused with a toast and its dialog stays open
		// to be dismissed. The vendor count of 2 is the sample vendor plus Ravi Traders.
		addPerson(screen, R.id.btnaddvendor, "Ravi Traders", "9876543210", "Market Yard");
		addPerson(screen, R.id.btnaddvendor, "Ravi Traders", "9000000000", "");
		assertEquals("Vendor Name already exist!!! Please change Vendor Name.", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(2L, dao.executeService("Vendor", "count", new Vendor(), null));
		addPerson(screen, R.id.btnaddSupervisor, "Suresh", "9123456789", "");
		select(screen, R.id.spinvendor, "Ravi Traders");
		select(screen, R.id.spinSupervisor, "Suresh");
		((EditText) screen.findViewById(R.id.edtDriverName)).setText("Mohan");
		((EditText) screen.findViewById(R.id.edtVehicleNo)).setText("MH12AB1234");

		// Tile 0 gets two Apple bags of 26 and 25, and tile 2 gets one Coconut bag of 40, making
		// three bag lines before pay.
		weighBag(screen, 0, "26", "90");
		weighBag(screen, 0, "25", "90");
		weighBag(screen, 2, "40", "25");
		assertEquals(3, ((ListView) screen.findViewById(R.id.lvprdcurrentsell)).getAdapter().getCount());

		// The review merges Apple's bags into one line: 2 bags, 26 + 25 = 51. A bag weight of 1
		// then takes 1 off per bag: 51 − 2 × 1 = 49 net.
		Dialog review = pay(screen);
		ListView lines = review.findViewById(R.id.lvPriceReview);
		View appleLine = lines.getAdapter().getView(0, null, lines);
		assertEquals("Apple", ((TextView) appleLine.findViewById(R.id.tvReviewProductName)).getText().toString());
		assertEquals("2", ((TextView) appleLine.findViewById(R.id.tvReviewBagCount)).getText().toString());
		assertEquals("51.00", ((TextView) appleLine.findViewById(R.id.tvReviewTotalQty)).getText().toString());
		((EditText) appleLine.findViewById(R.id.edtBagWeight)).setText("1");
		assertEquals("49.00", ((TextView) appleLine.findViewById(R.id.tvReviewNetQty)).getText().toString());
		((EditText) appleLine.findViewById(R.id.edtReviewPrice)).setText("95");
		((EditText) review.findViewById(R.id.edtLabourAmount)).setText("55");
		((EditText) review.findViewById(R.id.edtPaidAmount)).setText("600");
		// 49 kg x 95 + 40 x 25 = 5655, less labour 55, less 600 paid
		assertEquals("5655.00", ((TextView) review.findViewById(R.id.tvReviewGrandTotal)).getText().toString());
		// The final amount is the grand total less labour, 5655 − 55 = 5600, and the balance is
		// 5600 − 600 paid = 5000.
		assertEquals("5600.00", ((TextView) review.findViewById(R.id.tvReviewFinalAmount)).getText().toString());
		assertEquals("5000.00", ((TextView) review.findViewById(R.id.tvReviewBalance)).getText().toString());
		review.findViewById(R.id.btnPriceConfirm).performClick();
		idle();

		// Confirming writes the reviewed price 95 back to Apple's purchase price. The bill stores
		// the final 5600, not the grand total.
		Product apple = product(dao, "Apple");
		Product coconut = product(dao, "Coconut");
		assertEquals(95.0, apple.getPrdPurchasePrice(), 0.001);
		Purchase bill = onlyPurchase(dao);
		assertEquals(1, bill.getBillidp());
		assertEquals("Ravi Traders", bill.getVendorForeignp().getVendNamenew());
		assertEquals("Suresh", bill.getSupervisorForeignp().getSupervisorNamenew());
		assertEquals(5600.0, bill.getGrandTotalp(), 0.001);
		assertEquals(600.0, bill.getPaidAmount(), 0.001);
		assertEquals(55.0, bill.getLabourCharge(), 0.001);
		assertEquals("Mohan", bill.getDriverName());
		assertEquals("MH12AB1234", bill.getVehicleNo());
		List<PurchaseProduct> items = all(dao, "PurchaseProduct", new PurchaseProduct());
		assertEquals(3, items.size());
		// Index 1 is the second Apple bag, priced on its net weight: (25 − 1) × 95 = 2280.
		assertEquals(1.0, items.get(1).getPitembagweight(), 0.001);
		assertEquals((25 - 1) * 95.0, items.get(1).getPitemTtlPrice(), 0.001);

		// One Purchase ledger row is written per bag, each with docno "1". The second row's
		// closing balance is Apple's running 26 + 25 = 51, and Coconut's row carries its Qty unit.
		List<Ladger> ladger = all(dao, "Ladger", new Ladger());
		assertEquals(3, ladger.size());
		for (Ladger row : ladger) {
			assertEquals("Purchase", row.getLadgertype());
			assertEquals("1", row.getDocno());
		}
		assertEquals(51.0, ladger.get(1).getLdclosebal(), 0.001);
		assertEquals("Qty", ladger.get(2).getLbaseunitForeign().getBaseUnitName());
		// OpenStock holds one row per product rather than per bag, in the order each product was
		// first bought.
		List<OpenStock> stock = all(dao, "OpenStock", new OpenStock());
		assertEquals(2, stock.size());
		assertEquals(51.0, stock.get(0).getOsclosebal(), 0.001);
		assertEquals(apple.getId(), stock.get(0).getOsproductForeign().getId());
		assertEquals(40.0, stock.get(1).getOsclosebal(), 0.001);
		assertEquals(coconut.getId(), stock.get(1).getOsproductForeign().getId());

		// A Credit of the final 5600 comes first, then a Debit Payment of 600 that leaves 5000
		// outstanding.
		List<VendorLadger> vendorLadger = all(dao, "VendorLadger", new VendorLadger());
		assertEquals(2, vendorLadger.size());
		assertEquals("Credit", vendorLadger.get(0).getVendCrDrType());
		assertEquals(5600.0, vendorLadger.get(0).getVendOutstanding(), 0.001);
		assertEquals("Payment", vendorLadger.get(1).getTxnType());
		assertEquals("Debit", vendorLadger.get(1).getVendCrDrType());
		assertEquals(600.0, vendorLadger.get(1).getVendCrDrAmount(), 0.001);
		assertEquals(5000.0, vendorLadger.get(1).getVendOutstanding(), 0.001);
		// sbsidlistpp is static, so it must be empty after the save or its lines would carry into
		// the next screen.
		assertEquals(0, PurchaseActivity.sbsidlistpp.size());

		// The expected URI goes through the app's FileProvider authority. The view intent must
		// carry it with read permission, and the share intent must carry it as its stream.
		File pdf = billFile("PURCH0000001");
		Uri uri = FileProvider.getUriForFile(screen, "com.jalbevel.fruitvegonline.provider", pdf);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bill generated successfully.", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(uri, view.getData());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// The started activity is a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

		// The bill is a real A4 PDF whose text holds its vendor, items and totals.
		String text = pdfText(pdf);
		assertTrue(text, text.contains("PURCH0000001"));
		assertTrue(text, text.contains("Ravi Traders"));
		assertTrue(text, text.contains("Market Yard"));
		// The amount is net weight × price: 49 × 95 = 4655, and Coconut's 40 × 25 = 1000.
		assertTrue(text, text.contains("Apple 51.00 2 1.00 49.00 95.00 4655.00"));
		assertTrue(text, text.contains("Coconut 40.00 1 0.00 40.00 25.00 1000.00"));
		assertTrue(text, text.contains("Final Amount5600.00"));
		assertTrue(text, text.contains("Balance 5000.00"));
		// Page 1 must match A4 width and height to within one point.
		PdfReader a4 = new PdfReader(pdf.getAbsolutePath());
		assertEquals(com.lowagie.text.PageSize.A4.getWidth(), a4.getPageSize(1).getWidth(), 1f);
		assertEquals(com.lowagie.text.PageSize.A4.getHeight(), a4.getPageSize(1).getHeight(), 1f);
		a4.close();
	}

	@Test
	public void turningTheScreenKeepsOnePurchaseFormWhoseDriverIsSaved() {
		PurchaseActivity screen = (PurchaseActivity) openFromPurchaseMenu(0);
		// Calls onConfigurationChanged as a rotation would, then checks that one form remains and
		// that a driver typed afterwards reaches the saved bill.
		screen.onConfigurationChanged(screen.getResources().getConfiguration());
		idle();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.dataContainer)).getChildCount());
		((EditText) screen.findViewById(R.id.edtDriverName)).setText("Mohan");
		weighBag(screen, 0, "10", "90");
		pay(screen).findViewById(R.id.btnPriceConfirm).performClick();
		idle();
		assertEquals("Mohan", onlyPurchase(dao).getDriverName());
	}

	// ── helpers shared with PurchaseReportTest and VendorReportsTest ──────────────────────────

	/** From the app's start (Use Demo) to the screen of one item of the Purchase menu. */
	static Activity openFromPurchaseMenu(int item) {
		// The demo login button starts the next screen, which next builds.
		VerifyScreen verify = Robolectric.buildActivity(VerifyScreen.class).setup().get();
		verify.findViewById(R.id.btnLogindemo).performClick();
		Activity sell = next(verify);
		if (sell.isFinishing()) {
			// the first start restores the sample store from the assets, then restarts the screen
			sell = next(sell);
		}
		ViewGroup title = sell.findViewById(R.id.titleContainer);
		// The title bar's second child opens MainMenuPopupList's static popup. item is a position
		// in its list: 0 opens the Purchase screen and 3 the Purchase Report.
		title.getChildAt(1).performClick();
		idle();
		ListView menu = MainMenuPopupList.mpopup.getContentView().findViewById(R.id.expandableListView);
		// Clicking the view the adapter builds for that position starts the chosen activity, which
		// next builds and returns.
		menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
		return next(sell);
	}

	/** Builds the activity the given one started last, with the intent it used. */
	static Activity next(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent is taken once. The activity is set up with that same intent, so extras such as
		// edit_billid reach it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		// Runs every task queued on the main looper, so dialogs and saves posted by a click finish
		// before the caller reads state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The add-vendor or add-supervisor button and its dialog. */
	static void addPerson(Activity screen, int button, String name, String mobile, String address) {
		screen.findViewById(button).performClick();
		// The vendor and supervisor dialogs share these field ids.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtvendorname)).setText(name);
		((EditText) d.findViewById(R.id.txtvendormobile)).setText(mobile);
		((EditText) d.findViewById(R.id.txtvendoraddress)).setText(address);
		d.findViewById(R.id.btnvendorsave).performClick();
		idle();
	}

	static void select(Activity screen, int spinnerId, String text) {
		Spinner spinner = screen.findViewById(spinnerId);
		// Items are matched to the String with equals, so only an exact text match selects. A
		// missing name fails the test.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(text + " not in spinner");
	}

	/** Taps a category tile and enters one bag's weight at a price. */
	static void weighBag(Activity screen, int tile, String weight, String price) {
		GridView grid = screen.findViewById(R.id.gridViewQuickKeys);
		// The tile's view is built from the grid adapter and its inner layout is clicked. The
		// dialog's total is filled with weight × price, for example 26 × 90 = "2340.0".
		View key = grid.getAdapter().getView(tile, null, grid);
		key.findViewById(R.id.linlaymainqk).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtproductttlqty)).setText(weight);
		((EditText) d.findViewById(R.id.txtproductperprice)).setText(price);
		((EditText) d.findViewById(R.id.txtproductttlprice))
				.setText("" + Double.parseDouble(weight) * Double.parseDouble(price));
		d.findViewById(R.id.btnpurchaseok).performClick();
		idle();
	}

	/** Pay: returns the price review dialog. */
	static Dialog pay(Activity screen) {
		// The latest dialog after the pay click is the price review.
		screen.findViewById(R.id.btnsellpay).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** One bag of the first tile (Apple) bought from the sample vendor, confirmed as it stands. */
	static PurchaseActivity recordPurchase(String weight, String price, String paid) {
		// No vendor or supervisor is chosen, so the spinners' defaults stay, and labour is left
		// unset.
		PurchaseActivity screen = (PurchaseActivity) openFromPurchaseMenu(0);
		weighBag(screen, 0, weight, price);
		Dialog review = pay(screen);
		((EditText) review.findViewById(R.id.edtPaidAmount)).setText(paid);
		review.findViewById(R.id.btnPriceConfirm).performClick();
		idle();
		return screen;
	}

	static Product product(DaoService dao, String shortName) {
		// Filters on the short name and returns the first match; get(0) throws if there is none.
		Product probe = new Product();
		probe.setPrdShortName(shortName);
		return all(dao, "Product", probe).get(0);
	}

	@SuppressWarnings("unchecked")
	static <T extends BaseEntity> List<T> all(DaoService dao, String model, T filter) {
		// maxrecord 1000 raises the find limit. Callers index the list in insertion order, and
		// model must name T's table for the unchecked cast to hold.
		ExtraParams every = new ExtraParams();
		every.setMaxrecord(1000);
		return (List<T>) dao.executeService(model, "find", filter, every);
	}

	static Purchase onlyPurchase(DaoService dao) {
		List<Purchase> bills = all(dao, "Purchase", new Purchase());
		assertEquals(1, bills.size());
		return bills.get(0);
	}

	static File reportFolder() {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				"VegFruitPOSTablet/ReportFolder");
	}

	static File billFile(String billNo) {
		// Asserts the file exists, so a missing bill fails with its path rather than a read error.
		File pdf = new File(reportFolder(), "purchase_bill_" + billNo + ".pdf");
		assertTrue(pdf + " missing", pdf.isFile());
		return pdf;
	}

	static String pdfText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		try {
			PdfTextExtractor extractor = new PdfTextExtractor(reader);
			StringBuilder text = new StringBuilder();
			// PDF pages are numbered from 1. Each page's text ends with a newline, and the finally
			// block closes the reader even when extraction fails.
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				text.append(extractor.getTextFromPage(page)).append('\n');
			}
			return text.toString();
		} finally {
			reader.close();
		}
	}
}
