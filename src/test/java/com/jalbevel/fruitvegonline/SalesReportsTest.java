/*
 * Checks six history report screens on the same two bills, reusing SalesHistoryTest's helpers for
 * the launch, the selling, the menu and the exports. Each test reads rows through line and picks a
 * date range where the screen has one. It then compares each CSV export with the Excel sheet's
 * rows, whose layout differs in a blank first row and "Label,value" summary lines.
 */
package com.jalbevel.fruitvegonline;

import static com.jalbevel.fruitvegonline.SalesHistoryTest.exportAll;
import static com.jalbevel.fruitvegonline.SalesHistoryTest.idle;
import static com.jalbevel.fruitvegonline.SalesHistoryTest.line;
import static com.jalbevel.fruitvegonline.SalesHistoryTest.openHistory;
import static com.jalbevel.fruitvegonline.SalesHistoryTest.pickDate;
import static com.jalbevel.fruitvegonline.SalesHistoryTest.sell;
import static com.jalbevel.fruitvegonline.SalesHistoryTest.startSell;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * History reports on two bills made on the Sell screen:
 * Asha buys 2 Apple (Fruit, 50, 5% tax) and 1 Carrot (Veg, 20, 12% tax): 120.00 + 7.40 = 127.00 rounded;
 * Ravi buys 1 Carrot: 20.00 + 2.40 = 22.00 rounded.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesReportsTest extends AppTestSupport {

	/**
	 * Today in the screens' dd/MM/yyyy form, taken when the test instance is created.
	 */
	private final String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

	/**
	 * Rings up the two bills the class comment describes, from a freshly launched Sell screen.
	 */
	private SellActivity twoBills() {
		SellActivity sell = startSell();
		sell(sell, "Asha", "9876543210", "Apple", "Apple", "Carrot");
		sell(sell, "Ravi", "9000000006", "Carrot");
		return sell;
	}

	@Test
	public void totalsByDateGiveARowPerDayOfTheRange() throws Exception {
		Activity byDate = openHistory(twoBills(), 1);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Only the start date is picked; the end keeps its default, and the list then has one row
		// per day: yesterday and today.
		pickDate(byDate, R.id.edtdatefromday, yesterday);
		byDate.findViewById(R.id.btnupdtday).performClick();
		idle();

		ListView days = byDate.findViewById(R.id.lvsalesbydatedisplist);
		int[] columns = {R.id.textsalesbydate, R.id.textsalesbydatereceipt, R.id.textsalesbydatetax,
				R.id.textsalesbydatetotal, R.id.textsalesbydatedisc};
		String dayBefore = new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime());
		assertEquals(2, days.getAdapter().getCount());
		// A day with no sales shows dashes in every value column.
		assertEquals(dayBefore + ",-,-,-,-", line(days, 0, columns));
		// On screen the order is sub total, tax, grand total, discount: 140.00 = 100 + 40, 9.80 =
		// 5 + 4.80, and 149.00 = 127 + 22 from the rounded bills.
		assertEquals(today + ",Rs.140.00,Rs.9.80,Rs.149.00,Rs.0.00", line(days, 1, columns));

		String[] files = exportAll(byDate, R.id.btnexportsalesbydate, "salestotalbydate");
		// The export puts grand total first, unlike the screen.
		String csv = "Date,Grand Total,Sub Total,Tax Total,Discount Total\n"
				+ dayBefore + ",-,-,-,-\n"
				+ today + ",Rs.149.00,Rs.140.00,Rs.9.80,Rs.0.00\n";
		assertEquals(csv, files[0]);
		assertEquals(csv, files[1]);
	}

	@Test
	public void todayByCategoriesAndByProductsWithSubtotalAndTaxToggled() throws Exception {
		Activity byCategory = openHistory(twoBills(), 2);
		assertEquals(today, ((TextView) byCategory.findViewById(R.id.lblhistorytodaydate)).getText().toString());
		ListView totals = byCategory.findViewById(R.id.lvtodaysales);
		// The totals list holds one TextView per row: sub total, tax, discount and grand total.
		assertEquals("Rs.140.00|Rs.9.80|Rs.0.00|Rs.149.00",
				line(totals, 0) + "|" + line(totals, 1) + "|" + line(totals, 2) + "|" + line(totals, 3));
		ListView rows = byCategory.findViewById(R.id.lvcategory);
		int[] columns = {R.id.textView111, R.id.textView222, R.id.textView333, R.id.textView444, R.id.textView555};
		assertEquals(2, rows.getAdapter().getCount());
		// Per category nothing is rounded: Fruit is 2 × 50 + 2 × 2.50 = 105.00 and Veg is 2 × 20 +
		// 2 × 2.40 = 44.80, together 149.80 against the 149.00 of the rounded bills.
		assertEquals("Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00", line(rows, 0, columns));
		assertEquals("Veg,Rs.44.80,Rs.40.00,Rs.4.80,Rs.0.00", line(rows, 1, columns));
		// The Sub Total checkbox hides the sub total column, which line reads as empty.
		byCategory.findViewById(R.id.checkboxsub).performClick();
		idle();
		assertEquals("Veg,Rs.44.80,,Rs.4.80,Rs.0.00", line(rows, 1, columns));
		// With tax also hidden, both value columns and their headings go invisible.
		byCategory.findViewById(R.id.checkboxtax).performClick();
		idle();
		assertEquals("Fruit,Rs.105.00,,,Rs.0.00", line(rows, 0, columns));
		assertEquals(View.INVISIBLE, byCategory.findViewById(R.id.textviewsubttl).getVisibility());
		assertEquals(View.INVISIBLE, byCategory.findViewById(R.id.textviewtaxttl).getVisibility());
		String head = "Sub Total = Rs.140.00\nTax Total = Rs.9.80\nDiscount Total = Rs.0.00\nGrand Total = Rs.149.00\n\n";
		// The exports still carry every column, whatever the checkboxes hide.
		String[] files = exportAll(byCategory, R.id.btnexporttodaysalesbycat, "todaysalesbycategories");
		String table = "Category,Grand Total,Sub Total,Tax Total,Item Discount Total\n"
				+ "Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00\n"
				+ "Veg,Rs.44.80,Rs.40.00,Rs.4.80,Rs.0.00\n";
		assertEquals("Date " + today + "\n\n" + head + table, files[0]);
		// The sheet opens with a blank row and puts the date in its own cell.
		assertEquals("\nDate," + today + "\n" + sheet(head) + table, files[1]);

		// The by-product screen is opened from the by-category screen's own title bar.
		Activity byProduct = openHistory(byCategory, 3);
		rows = byProduct.findViewById(R.id.lvcategory);
		int[] productColumns = {R.id.textView000, R.id.textView001, R.id.textView111, R.id.textView222,
				R.id.textView333, R.id.textView444, R.id.textView555};
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Apple,2.00,Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00", line(rows, 0, productColumns));
		// On this screen the tax toggle alone hides tax but leaves the Sub Total heading visible.
		byProduct.findViewById(R.id.checkboxtax).performClick();
		idle();
		assertEquals("Carrot,2.00,Veg,Rs.44.80,Rs.40.00,,Rs.0.00", line(rows, 1, productColumns));
		assertEquals(View.VISIBLE, byProduct.findViewById(R.id.textviewsubttl).getVisibility());
		assertEquals(View.INVISIBLE, byProduct.findViewById(R.id.textviewtaxttl).getVisibility());
		files = exportAll(byProduct, R.id.btnexporttodaysalesbyprd, "todaysalesbyproducts");
		table = "Product,Qty,Category,Grand Total,Sub Total,Tax Total,Item Discount Total\n"
				+ "Apple,2.00,Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00\n"
				+ "Carrot,2.00,Veg,Rs.44.80,Rs.40.00,Rs.4.80,Rs.0.00\n";
		assertEquals("Date " + today + "\n\n" + head + table, files[0]);
		assertEquals("\nDate," + today + "\n" + sheet(head) + table, files[1]);
	}

	@Test
	public void categoriesAndProductsOverADateRange() throws Exception {
		Activity byCategory = openHistory(twoBills(), 4);
		ListView rows = byCategory.findViewById(R.id.lvsbccategory);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(byCategory, R.id.edtsbcdatefromday, yesterday);
		// Refresh applies the picked start date; the heading shows it with today as the end.
		byCategory.findViewById(R.id.btnsbcrefresh).performClick();
		idle();
		String range = new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime()) + " To " + today;
		assertEquals(range, ((TextView) byCategory.findViewById(R.id.lblsbddate)).getText().toString());
		ListView totals = byCategory.findViewById(R.id.lvsbcsaleslist);
		// Row 3 of the totals list is the grand total.
		assertEquals("Rs.149.00", line(totals, 3));
		int[] columns = {R.id.textView111, R.id.textView222, R.id.textView333, R.id.textView444, R.id.textView555};
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00", line(rows, 0, columns));
		assertEquals("Veg,Rs.44.80,Rs.40.00,Rs.4.80,Rs.0.00", line(rows, 1, columns));
		String[] files = exportAll(byCategory, R.id.btnexportsalesbycategory, "salesbycategories");
		String head = "Sub Total = Rs.140.00\nTax Total = Rs.9.80\nDiscount Total = Rs.0.00\nGrand Total = Rs.149.00\n\n";
		String table = "Category,Grand Total,Sub Total,Tax Total,Item Discount Total\n"
				+ "Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00\n"
				+ "Veg,Rs.44.80,Rs.40.00,Rs.4.80,Rs.0.00\n";
		assertEquals("Date " + range + "\n\n" + head + table, files[0]);
		// Only this sheet labels the summary discount line as Bill Discount.
		assertEquals("\nDate," + range + "\n" + sheet(head).replace("Discount", "Bill Discount") + table, files[1]);

		Activity byProduct = openHistory(byCategory, 5);
		rows = byProduct.findViewById(R.id.lvsbccategory);
		// Refreshed without picking a date, so this screen's range is today to today; the category
		// screen's range does not carry over.
		byProduct.findViewById(R.id.btnsbcrefresh).performClick();
		idle();
		int[] productColumns = {R.id.textView000, R.id.textView001, R.id.textView111, R.id.textView222,
				R.id.textView333, R.id.textView444, R.id.textView555};
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Apple,2.00,Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00", line(rows, 0, productColumns));
		assertEquals("Carrot,2.00,Veg,Rs.44.80,Rs.40.00,Rs.4.80,Rs.0.00", line(rows, 1, productColumns));
		files = exportAll(byProduct, R.id.btnexportsalesbyprd, "salesbyproducts");
		// The totals match the range report, since both bills fall today.
		range = today + " To " + today;
		table = "Product,Qty,Category,Grand Total,Sub Total,Tax Total,Item Discount Total\n"
				+ "Apple,2.00,Fruit,Rs.105.00,Rs.100.00,Rs.5.00,Rs.0.00\n"
				+ "Carrot,2.00,Veg,Rs.44.80,Rs.40.00,Rs.4.80,Rs.0.00\n";
		assertEquals("Date " + range + "\n\n" + head + table, files[0]);
		assertEquals("\nDate," + range + "\n" + sheet(head) + table, files[1]);
	}

	@Test
	public void customerListShowsTheBuyers() throws Exception {
		Activity customers = openHistory(twoBills(), 6);
		ListView rows = customers.findViewById(R.id.lvsbccustomer);
		int[] columns = {R.id.textView111, R.id.textView222, R.id.textView333, R.id.textView444,
				R.id.textView555, R.id.textView666};
		assertEquals(2, rows.getAdapter().getCount());
		// Customers are numbered in the order the bills were made; the two blank columns are area
		// and pincode, and the last shows No.
		assertEquals("1,Asha,9876543210,,,No", line(rows, 0, columns));
		assertEquals("2,Ravi,9000000006,,,No", line(rows, 1, columns));
		String[] files = exportAll(customers, R.id.btnexportcustomer, "customer");
		// The export leaves out the last on-screen column.
		String csv = "Customer ID,Customer Name,Customer Mobile No,Area,Pincode\n"
				+ "1,Asha,9876543210,,\n"
				+ "2,Ravi,9000000006,,\n";
		assertEquals(csv, files[0]);
		assertEquals(csv, files[1]);
	}

	/** The summary lines "Label = value" of a CSV export as the sheet has them: "Label,value", no blank line after. */
	private static String sheet(String head) {
		// Turns "Label = value" into "Label,value" and collapses the blank line after the summary,
		// e.g. "Tax Total = Rs.9.80\n" becomes "Tax Total,Rs.9.80\n".
		return head.replace(" = ", ",").replace("\n\n", "\n");
	}
}
