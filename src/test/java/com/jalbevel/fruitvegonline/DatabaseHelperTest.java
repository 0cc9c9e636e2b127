/*
 * Exercises DaoService.executeService, which picks a table by model name and an action by a verb
 * string (insert, get, update, find, sequence, delete, count, salebydate, clear, reset) on the
 * database built by DatabaseHelper. Each test gets a newly created database from AppTestSupport,
 * so the seeded rows and generated ids start from the same state every time.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.PrintSettings;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.Vendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** The store under every screen: DaoService.executeService's verbs on db/DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest extends AppTestSupport {

	@Test
	public void firstOpenSeedsTheDefaultRows() {
		// The seeded settings rows have id 1; get takes a BaseEntity that carries only the id.
		AppSetting store = (AppSetting) dao.executeService("AppSetting", "get", new BaseEntity(1L), null);
		assertEquals("Example Store", store.getStoreName());
		assertEquals("Rs.", store.getCurrency());
		PrintSettings print = (PrintSettings) dao.executeService("PrintSettings", "get", new BaseEntity(1L), null);
		assertEquals("ESC/POS - Epson", print.getPrintMethod());
		// count returns a Long, so the expected value must be 7L; assertEquals on Objects would
		// fail against an int.
		assertEquals(7L, dao.executeService("BaseUnit", "count", new BaseUnit(), null));
		assertEquals(1L, dao.executeService("Vendor", "count", new Vendor(), null));
	}

	@Test
	public void verbsCreateReadUpdateFindAndDelete() {
		Product apple = product("Apple", 3);
		Product pear = product("Pear", 1);
		dao.executeService("Product", "insert", apple, null);
		dao.executeService("Product", "insert", pear, null);
		// insert writes the generated id back into the object passed, and a later insert gets a
		// greater id.
		assertTrue(pear.getId() > apple.getId());

		pear.setPrdLongName("Green Pear");
		dao.executeService("Product", "update", pear, null);
		Product read = (Product) dao.executeService("Product", "get", new BaseEntity(pear.getId()), null);
		assertEquals("Green Pear", read.getPrdLongName());

		// maxrecord caps how many rows find and sequence return.
		ExtraParams all = new ExtraParams();
		all.setMaxrecord(10);
		Product filter = new Product();
		filter.setPrdShortName("Apple");
		List<?> found = (List<?>) dao.executeService("Product", "find", filter, all);
		assertEquals(1, found.size());
		assertEquals(apple.getId(), ((Product) found.get(0)).getId());

		// sequence orders by prdseq ascending: Pear (1) comes before Apple (3) though Apple was
		// inserted first.
		List<?> bySequence = (List<?>) dao.executeService("Product", "sequence", new Product(), all);
		assertEquals("Pear", ((Product) bySequence.get(0)).getPrdShortName());
		assertEquals("Apple", ((Product) bySequence.get(1)).getPrdShortName());

		dao.executeService("Product", "delete", apple, null);
		// get on a deleted id returns null instead of throwing.
		assertNull(dao.executeService("Product", "get", new BaseEntity(apple.getId()), null));
		assertEquals(1L, dao.executeService("Product", "count", new Product(), null));
	}

	@Test
	public void saleByDateTakesTheRangeOfExtraParamsWithBothEnds() {
		long day = android.text.format.DateUtils.DAY_IN_MILLIS;
		Date now = new Date();
		// Worked case: INV1 is three days back, before stdt (one day back); INV2 is at now, equal
		// to eddt, so both range ends are inclusive and only INV2 matches.
		sale("INV1", new Date(now.getTime() - 3 * day));
		sale("INV2", now);
		Sale filter = new Sale();
		filter.setPaymentDate(now);
		ExtraParams range = new ExtraParams();
		range.setMaxrecord(10);
		range.setStdt(new Date(now.getTime() - day));
		range.setEddt(now);
		List<?> sales = (List<?>) dao.executeService("Sale", "salebydate", filter, range);
		assertEquals(1, sales.size());
		assertEquals("INV2", ((Sale) sales.get(0)).getInvoiceName());
	}

	@Test
	public void clearEmptiesATableAndResetRebuildsIt() {
		sale("INV1", new Date());
		dao.executeService("Sale", "clear", new Sale(), null);
		assertEquals(0L, dao.executeService("Sale", "count", new Sale(), null));
		sale("INV2", new Date());
		// reset leaves the table empty, and count still works on it afterwards, so the table is
		// rebuilt, not dropped.
		dao.executeService("Sale", "reset", new Sale(), null);
		assertEquals(0L, dao.executeService("Sale", "count", new Sale(), null));
		// An unknown model name yields this JSON error string rather than an exception.
		assertEquals("{\"result\":\"error\"}", dao.executeService("NoSuchModel", "count", new Sale(), null));
	}

	private Product product(String name, int sequence) {
		Product p = new Product();
		p.setPrdShortName(name);
		p.setPrdLongName(name);
		// prdseq is the value the "sequence" verb sorts on.
		p.setPrdseq(sequence);
		return p;
	}

	private void sale(String invoice, Date date) {
		Sale s = new Sale();
		s.setInvoiceName(invoice);
		s.setPaymentDate(date);
		dao.executeService("Sale", "insert", s, null);
	}
}
