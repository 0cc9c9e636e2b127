/*
 * Drives the Purchase Report screen under Robolectric. Each test records bills through
 * PurchaseTest's static helpers and opens the report as item 3 of the Purchase menu. It then
 * checks the report against the rows read back through dao: the list, the details dialog, the PDF
 * bill, the CSV and Excel exports, and the delete and edit actions. row finds a list row by bill
 * number and text reads one TextView. export is static so other report tests can reuse it. The
 * tests expect bill numbering to start at PURCH0000001 in every test.
 */
package com.jalbevel.fruitvegonline;

import static com.jalbevel.fruitvegonline.PurchaseTest.all;
import static com.jalbevel.fruitvegonline.PurchaseTest.idle;
import static com.jalbevel.fruitvegonline.PurchaseTest.openFromPurchaseMenu;
import static com.jalbevel.fruitvegonline.PurchaseTest.recordPurchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Purchase;
import com.jalbevel.fruitvegonline.model.PurchaseProduct;
import com.jalbevel.fruitvegonline.model.VendorLadger;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** Purchase Report (Purchase/3) over bills recorded on the Purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseReportTest extends AppTestSupport {

	@Test
	public void listDetailsPdfAndExport() throws Exception {
		// One Apple bag of 41 at 20 with 100 paid: 41 × 20 = 820 is the total the row shows, and
		// 100.0 is the paid column.
		recordPurchase("41", "20", "100");
		Activity report = openFromPurchaseMenu(3);
		View row = row(report, "PURCH0000001");
		assertEquals("TestVendor", text(row, R.id.textView444));
		assertEquals("820.0", text(row, R.id.textView333));
		assertEquals("100.0", text(row, R.id.textView777));

		// The details dialog's title ends with the bill number, the vendor, the labour charge and
		// the grand total. Labour is 0.0 because recordPurchase never sets it.
		row.findViewById(R.id.btnprevprd).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(text(details.findViewById(android.R.id.content), R.id.textpurchasetitle)
				.endsWith("PURCH0000001 - TestVendor\nLabour Charge = 0.0\nGrand Total = 820.0"));
		ListView items = details.findViewById(R.id.lvsbcpurdetail);
		// getView with a null convertView builds the first item's row straight from the adapter,
		// so the ListView needs no layout pass.
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("Apple", text(item, R.id.textView222));
		assertEquals("41.0", text(item, R.id.textView444));
		details.dismiss();

		// The PDF line reads total weight, bag count, bag weight, net weight, price and amount: 41
		// kg, 1 bag, 0 bag weight, 41 net, 20 each, 820.
		row.findViewById(R.id.btnprintpdf).performClick();
		AlertDialog fetched = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bill fetched successfully.", shadowOf(fetched).getMessage().toString());
		fetched.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		String pdf = PurchaseTest.pdfText(PurchaseTest.billFile("PURCH0000001"));
		assertTrue(pdf, pdf.contains("TestVendor"));
		assertTrue(pdf, pdf.contains("Apple 41.00 1 0.00 41.00 20.00 820.00"));
		// Closing the alert and idling lets its queued work finish before the export clicks start.
		fetched.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		// Item 0 of the export chooser writes CSV and item 1 writes Excel. The date is the first
		// CSV column, so only the line's end is compared, and driver and vehicle were never typed,
		// so they read NA.
		String csv = export(report, R.id.btnexportvendor, 0, "purchasecsv.csv");
		String[] lines = csv.split("\n");
		assertEquals("Purchase Date,Purchase Bill-ID,Purchase Total,Paid Amount,Labour Charge,Vendor Name,Driver Name,Vehicle No", lines[0]);
		assertTrue(lines[1], lines[1].endsWith(",PURCH0000001,820.0,100.0,0.0,TestVendor,NA,NA"));
		export(report, R.id.btnexportvendor, 1, "purchaseexcel.xls");
		try (FileInputStream in = new FileInputStream(new File(PurchaseTest.reportFolder(), "purchaseexcel.xls"))) {
			// Row 1 is the first data row under the header, and cells 1 and 5 are the same bill id
			// and vendor columns as in the CSV.
			HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
			assertEquals("PURCH0000001", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("TestVendor", sheet.getRow(1).getCell(5).getStringCellValue());
		}
	}

	@Test
	public void deleteOfTheLastBillTakesOnlyItsOwnRows() throws Exception {
		// Bill 1 is 21 × 20 and unpaid, and bill 2 is 11 × 20 with 50 paid. The Sale row then
		// takes docno "2", the same number as bill 2.
		recordPurchase("21", "20", "0");
		recordPurchase("11", "20", "50");
		saleLadgerRow("2");
		Activity report = openFromPurchaseMenu(3);
		// Only the newest bill offers delete, so bill 1's button is hidden.
		assertEquals(View.GONE, row(report, "PURCH0000001").findViewById(R.id.btnDeleteBill).getVisibility());

		row(report, "PURCH0000002").findViewById(R.id.btnDeleteBill).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Deleting bill 2 must remove only its purchase, item, ledger and payment rows. The Sale
		// row that shares docno "2" and all of bill 1 stay, and the purchase counter preference
		// drops back to 1.
		List<Purchase> bills = all(dao, "Purchase", new Purchase());
		assertEquals(1, bills.size());
		assertEquals(1, bills.get(0).getBillidp());
		assertEquals(1, all(dao, "PurchaseProduct", new PurchaseProduct()).size());
		List<Ladger> ladger = all(dao, "Ladger", new Ladger());
		assertEquals(2, ladger.size());
		assertEquals("1", ladger.get(0).getDocno());
		assertEquals("Sale", ladger.get(1).getLadgertype());
		assertEquals(1, all(dao, "VendorLadger", new VendorLadger()).size());
		// Apple stock was 21 + 11 = 32 after both bills; taking bill 2's 11 off leaves bill 1's
		// 21.
		assertEquals(21.0, all(dao, "OpenStock", new OpenStock()).get(0).getOsclosebal(), 0.001);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(report).getInt(Apputil.PREF_PURCHASE_NO, 0));
		assertEquals(1, ((ListView) report.findViewById(R.id.lvsbcvendor)).getAdapter().getCount());
	}

	@Test
	public void editOfTheLastBillReopensItOnThePurchaseScreen() throws Exception {
		// Bill 1 has two Apple bags of 31 and 21 at 20, labour 40 and 300 paid: (31 + 21) × 20 =
		// 1040, less 40 labour, gives a final amount of 1000.
		PurchaseActivity first = (PurchaseActivity) openFromPurchaseMenu(0);
		((EditText) first.findViewById(R.id.edtDriverName)).setText("Mohan");
		PurchaseTest.weighBag(first, 0, "31", "20");
		PurchaseTest.weighBag(first, 0, "21", "20");
		Dialog review = PurchaseTest.pay(first);
		((EditText) review.findViewById(R.id.edtLabourAmount)).setText("40");
		((EditText) review.findViewById(R.id.edtPaidAmount)).setText("300");
		review.findViewById(R.id.btnPriceConfirm).performClick();
		idle();
		// The Sale row takes docno "1", the edited bill's number, to show that the edit leaves it
		// alone.
		saleLadgerRow("1");
		Activity report = openFromPurchaseMenu(3);

		// Confirming the edit deletes bill 1's purchase, vendor ledger and purchase ledger rows
		// before the Purchase screen opens again. Only the Sale row remains.
		row(report, "PURCH0000001").findViewById(R.id.btnEditBill).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, all(dao, "Purchase", new Purchase()).size());
		assertEquals(0, all(dao, "VendorLadger", new VendorLadger()).size());
		List<Ladger> ladger = all(dao, "Ladger", new Ladger());
		assertEquals(1, ladger.size());
		assertEquals("Sale", ladger.get(0).getLadgertype());

		// The reopened screen receives edit_billid 1 in its intent and is refilled with the
		// driver, two bag lines, labour and paid amount, so the review repeats 1040 − 40 = 1000.
		PurchaseActivity edit = (PurchaseActivity) PurchaseTest.next(report);
		assertEquals(1, edit.getIntent().getIntExtra("edit_billid", 0));
		assertEquals("Mohan", ((EditText) edit.findViewById(R.id.edtDriverName)).getText().toString());
		assertEquals(2, ((ListView) edit.findViewById(R.id.lvprdcurrentsell)).getAdapter().getCount());
		review = PurchaseTest.pay(edit);
		assertEquals("40.0", ((EditText) review.findViewById(R.id.edtLabourAmount)).getText().toString());
		assertEquals("300.0", ((EditText) review.findViewById(R.id.edtPaidAmount)).getText().toString());
		assertEquals("1000.00", ((TextView) review.findViewById(R.id.tvReviewFinalAmount)).getText().toString());
		// Saving again reuses bill id 1: stock is rebuilt to 31 + 21 = 52, and the two vendor
		// ledger rows come back.
		review.findViewById(R.id.btnPriceConfirm).performClick();
		idle();

		Purchase again = PurchaseTest.onlyPurchase(dao);
		assertEquals(1, again.getBillidp());
		assertEquals(1000.0, again.getGrandTotalp(), 0.001);
		assertEquals("Mohan", again.getDriverName());
		assertEquals(52.0, all(dao, "OpenStock", new OpenStock()).get(0).getOsclosebal(), 0.001);
		assertEquals(2, all(dao, "VendorLadger", new VendorLadger()).size());
	}

	/** A sale's stock row whose invoice number equals a purchase number. */
	private void saleLadgerRow(String docno) {
		Ladger sale = new Ladger();
		sale.setLadgerDate(new Date());
		sale.setLadgertype("Sale");
		sale.setLadgerprid(1);
		sale.setLadgerprname("Apple");
		sale.setDocno(docno);
		// The row goes straight in through dao with null extra params and never passes through a
		// sale screen.
		sale.setQtyminus(1);
		dao.executeService("Ladger", "insert", sale, null);
	}

	/**
	 * Builds each adapter position in turn and compares its textView222 column with the bill
	 * number. Fails the test if no row matches.
	 */
	private static View row(Activity report, String billNo) {
		ListView list = report.findViewById(R.id.lvsbcvendor);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (billNo.equals(text(row, R.id.textView222))) {
				return row;
			}
		}
		throw new AssertionError(billNo + " not listed");
	}

	/**
	 * Throws if the id is missing from the parent or is not a TextView.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Export button, then one file type; returns the file's text. */
	static String export(Activity screen, int button, int type, String fileName) throws Exception {
		// Any earlier file of the same name is deleted first, so the final read proves this click
		// wrote the file. The assert fails if the delete fails.
		File file = new File(PurchaseTest.reportFolder(), fileName);
		assertTrue(!file.exists() || file.delete());
		screen.findViewById(button).performClick();
		idle();
		// clickOnItem picks the file type in the chooser, and the "File Save..." alert that
		// follows confirms the write finished.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		idle();
		assertEquals("File Save...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The bytes are always decoded as UTF-8, including for the .xls case, where callers ignore
		// the result.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
