/*
 * Checks the purchase-side reports after purchases are recorded through PurchaseTest helpers.
 * These are the ladger report for a date, the vendor outstanding screen with its opening and
 * adjust dialogs and the vendor ladger it opens, and the vendor and supervisor lists. Each screen
 * is opened with openFromPurchaseMenu and an index. Rows are read by building adapter views and
 * reading them with text(), and each export is compared as the CSV text that
 * PurchaseReportTest.export returns. The expected values rely on a TestVendor and a TestSupervisor
 * that are already listed with id 1.
 */
package com.jalbevel.fruitvegonline;

import static com.jalbevel.fruitvegonline.PurchaseReportTest.export;
import static com.jalbevel.fruitvegonline.PurchaseReportTest.text;
import static com.jalbevel.fruitvegonline.PurchaseTest.idle;
import static com.jalbevel.fruitvegonline.PurchaseTest.openFromPurchaseMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The stock Ladger Report for a date, the vendor outstanding and vendor ladger,
 * and the vendor and supervisor lists, each with its export, over a purchase recorded on the
 * Purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorReportsTest extends AppTestSupport {

	@Test
	public void ladgerReportSumsTheDayPerProduct() throws Exception {
		PurchaseActivity purchase = (PurchaseActivity) openFromPurchaseMenu(0);
		PurchaseTest.weighBag(purchase, 0, "26", "20");
		// The two weighings, 26 and 25, add into a single Apple row of 51.0 below.
		PurchaseTest.weighBag(purchase, 0, "25", "20");
		PurchaseTest.pay(purchase).findViewById(R.id.btnPriceConfirm).performClick();
		idle();

		Activity report = openFromPurchaseMenu(2);
		EditText date = report.findViewById(R.id.edtladgerprddate);
		String today = date.getText().toString();
		// A date with no records must raise the toast instead of listing rows.
		date.setText("01/01/2001");
		report.findViewById(R.id.btnladrefreshdate).performClick();
		assertEquals("Data not available for this Date.", ShadowToast.getTextOfLatestToast());
		// Restoring the date the screen filled in on opening brings back the day of the purchase.
		date.setText(today);
		report.findViewById(R.id.btnladrefreshdate).performClick();
		ListView list = report.findViewById(R.id.lvsbcladger);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Apple", text(row, R.id.textView222));
		assertEquals("51.0", text(row, R.id.textView777));
		assertEquals("0.0", text(row, R.id.textView999));
		// The closing value is opening 0.0 plus purchase 51.0 minus sale 0.0, which gives 51.0.
		// The CSV below repeats these figures.
		assertEquals("51.0", text(row, R.id.textView1010));

		String csv = export(report, R.id.btnexportladgerdate, 0, "ladgercsv.csv");
		assertEquals("Product ID,Product Name,Opening,Adjust(+),Adjust(-),Wastage,Purchase,Sale,Opening Balance,Closing Balance\n"
				+ "1,Apple,0.0,0.0,0.0,0.0,51.0,0.0,0.0,51.0\n", csv);
	}

	@Test
	public void vendorOutstandingOpeningAdjustAndLadger() throws Exception {
		// This purchase is worth 41 × 20 = 820 with 300 paid, which gives the CR 520.00
		// outstanding checked next.
		PurchaseTest.recordPurchase("41", "20", "300");
		Activity outstanding = openFromPurchaseMenu(4);
		assertEquals("CR 520.00", text(outstanding.getWindow().getDecorView(), R.id.txtTotalOutstanding));

		outstanding.findViewById(R.id.btnaddvenderoutstanding).performClick();
		Dialog opening = ShadowDialog.getLatestDialog();
		opening.findViewById(R.id.btnaddvendor2).performClick();
		// The add-vendor dialog opens on top of the opening dialog, so getLatestDialog now returns
		// it, while opening still refers to the first one.
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.txtvendorname)).setText("Ravi Traders");
		((EditText) add.findViewById(R.id.txtvendormobile)).setText("9876543210");
		add.findViewById(R.id.btnvendorsave).performClick();
		Spinner vendors = opening.findViewById(R.id.spinvendor);
		// The newly saved vendor is expected to be the last spinner entry.
		vendors.setSelection(vendors.getCount() - 1);
		assertEquals("Ravi Traders", vendors.getSelectedItem());
		((EditText) opening.findViewById(R.id.edtAdjustAmount)).setText("300");
		opening.findViewById(R.id.btnAdjustSave).performClick();
		idle();
		// Ravi's opening balance of 300 raises the total from 520 to 820 and brings the vendor
		// count to 2.
		assertEquals("CR 820.00", text(outstanding.getWindow().getDecorView(), R.id.txtTotalOutstanding));
		assertEquals("2", text(outstanding.getWindow().getDecorView(), R.id.txtTotalVendors));

		// vendorRow builds its rows afresh on each call, so it is called again after the adjust to
		// read the updated values.
		View testVendor = vendorRow(outstanding, "TestVendor");
		testVendor.findViewById(R.id.btnAdjust).performClick();
		Dialog adjust = ShadowDialog.getLatestDialog();
		((EditText) adjust.findViewById(R.id.edtAdjustAmount)).setText("100");
		adjust.findViewById(R.id.btnAdjustSave).performClick();
		idle();
		assertEquals("CR 620.00", text(vendorRow(outstanding, "TestVendor"), R.id.tvOutstanding));
		// The 100 adjust counts as credit, so TestVendor goes from 520 to 620 and the total from
		// 820 to 920.
		assertEquals("CR 920.00", text(outstanding.getWindow().getDecorView(), R.id.txtTotalOutstanding));
		String summary = export(outstanding, R.id.btnexportvendor, 0, "vendoroutstandingcsv.csv");
		// Only the header is checked by position; the vendor lines are checked with contains, so
		// their order is not fixed.
		assertTrue(summary, summary.startsWith("Vendor Name,Outstanding\n"));
		assertTrue(summary, summary.contains("TestVendor,CR 620.00\n"));
		assertTrue(summary, summary.contains("Ravi Traders,CR 300.00\n"));

		vendorRow(outstanding, "TestVendor").findViewById(R.id.btnDetails).performClick();
		Activity ladger = PurchaseTest.next(outstanding);
		View head = ladger.getWindow().getDecorView();
		assertEquals("TestVendor", text(head, R.id.tvLadgerVendorName));
		assertEquals("820.00", text(head, R.id.tvLadgerTotalPurchase));
		assertEquals("300.00", text(head, R.id.tvLadgerTotalPaid));
		// Outstanding is 820 purchase minus 300 paid plus 100 adjust, which gives 620.
		assertEquals("CR 620.00", text(head, R.id.tvLadgerOutstanding));
		ListView rows = ladger.findViewById(R.id.lvVendorLadger);
		// There is one ladger row each for the purchase, the payment and the adjust, in that
		// order.
		assertEquals(3, rows.getAdapter().getCount());
		View payment = rows.getAdapter().getView(1, null, rows);
		assertEquals("PURCH0000001", text(payment, R.id.tvLadgerBillId));
		assertEquals("Payment", text(payment, R.id.tvLadgerTxnType));
		assertEquals("CR 520.00", text(payment, R.id.tvLadgerRowOutstanding));
		// Each CSV row starts with the run's date, so only row endings are compared. The running
		// balance goes 820, then 520 after the 300 debit, then 620 after the 100 credit.
		String[] csv = export(ladger, R.id.btnexportvendor, 0, "venderladgercsv.csv").split("\n");
		assertEquals("Date,Bill-ID,Amount,Txn Type,Credit/Debit,Outstanding", csv[0]);
		assertTrue(csv[1], csv[1].endsWith(",PURCH0000001,820.00,Purchase,Credit,CR 820.00"));
		assertTrue(csv[2], csv[2].endsWith(",-,300.00,Payment,Debit,CR 520.00"));
		assertTrue(csv[3], csv[3].endsWith(",-,100.00,Adjust,Credit,CR 620.00"));
	}

	@Test
	public void vendorAndSupervisorListsExport() throws Exception {
		PurchaseActivity purchase = (PurchaseActivity) openFromPurchaseMenu(0);
		PurchaseTest.addPerson(purchase, R.id.btnaddvendor, "Ravi Traders", "9876543210", "Market Yard");
		PurchaseTest.addPerson(purchase, R.id.btnaddSupervisor, "Suresh", "9123456789", "");

		Activity vendors = openFromPurchaseMenu(5);
		ListView list = vendors.findViewById(R.id.lvsbcvendor);
		// The list holds the listed TestVendor plus the vendor just added, which sits at position
		// 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ravi Traders", text(list.getAdapter().getView(1, null, list), R.id.textView222));
		assertEquals("Vendor ID,Vendor Name,Vendor Mobile No,Vendor Address\n"
				+ "1,TestVendor,1234567890,India\n2,Ravi Traders,9876543210,Market Yard\n",
				export(vendors, R.id.btnexportvendor, 0, "vendorcsv.csv"));

		Activity supervisors = openFromPurchaseMenu(6);
		// The supervisor screen reuses the vendor list and export button ids. Its export shows the
		// empty address as NA.
		list = supervisors.findViewById(R.id.lvsbcvendor);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Supervisor ID,Supervisor Name,Supervisor Mobile No,Supervisor Address\n"
				+ "1,TestSupervisor,1234567890,India\n2,Suresh,9123456789,NA\n",
				export(supervisors, R.id.btnexportvendor, 0, "supervisorcsv.csv"));
	}

	private static View vendorRow(Activity outstanding, String name) {
		ListView list = outstanding.findViewById(R.id.lvVendorOutstanding);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.tvVendorName))) {
				return row;
			}
		}
		// Failing with the vendor's name makes a missing row easy to trace in the test report.
		throw new AssertionError(name + " not listed");
	}
}
