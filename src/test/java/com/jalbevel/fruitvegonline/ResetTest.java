/*
 * Checks that the Reset screen, reached from the Products menu, empties the sale tables only when
 * confirmed. One helper sets the scene and answers the confirm dialog. Each test then counts rows
 * per entity through the DAO's string-named services to see what survived.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;
import com.jalbevel.fruitvegonline.model.Vendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** Products menu "Reset Data" (Reset): clears the recorded sales, keeps products and settings. */
@RunWith(RobolectricTestRunner.class)
public class ResetTest extends AppTestSupport {

	@Test
	public void confirmClearsTheSaleAndKeepsProductsAndSettings() {
		// Confirm: the one sale and its line are gone, while the six products, the vendor and the
		// settings rows with id 1 remain.
		answerReset(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0L, dao.executeService("Sale", "count", new Sale(), null));
		assertEquals(0L, dao.executeService("SaleProduct", "count", new SaleProduct(), null));
		assertEquals(6L, dao.executeService("Product", "count", new Product(), null));
		assertEquals(1L, dao.executeService("Vendor", "count", new Vendor(), null));
		assertNotNull(dao.executeService("AppSetting", "get", new BaseEntity(1L), null));
		assertNotNull(dao.executeService("PrintSettings", "get", new BaseEntity(1L), null));
	}

	@Test
	public void cancelKeepsEverything() {
		// Cancel: the sale and its line both stay.
		answerReset(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1L, dao.executeService("Sale", "count", new Sale(), null));
		assertEquals(1L, dao.executeService("SaleProduct", "count", new SaleProduct(), null));
		assertEquals(6L, dao.executeService("Product", "count", new Product(), null));
	}

	/**
	 * Starts the Sell screen on the sample store, records a sale, then takes Products menu item 6
	 * "Reset Data" and answers its dialog; the app goes back to the Sell screen.
	 */
	private void answerReset(int button) {
		Activity sell = MenuTest.startSell();
		// Counted before the sale is added, so the later counts of 6 show that no product was
		// removed.
		assertEquals(6L, dao.executeService("Product", "count", new Product(), null));
		Sale sale = new Sale();
		sale.setInvoiceName("Invoice1");
		sale.setGrandTotal(240);
		sale.setPaymentDate(new Date());
		dao.executeService("Sale", "insert", sale, null);
		SaleProduct line = new SaleProduct();
		line.setItemName("Apple");
		line.setItemQty(2);
		line.setItemTtlPrice(240.0);
		// Links the line to the sale just inserted, so the reset has a parent row and a child row
		// to clear.
		line.setSaleForeign(sale);
		dao.executeService("SaleProduct", "insert", line, null);

		MenuTest.clickItem(MenuTest.openMenu(sell, 2), 6);
		Activity reset = MenuTest.open(shadowOf(sell).getNextStartedActivity());
		assertEquals(Reset.class, reset.getClass());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Idling the main looper runs the button's handler; before that, neither the finish nor
		// the return intent is visible.
		shadowOf(Looper.getMainLooper()).idle();

		// Both answers close Reset and send the app back to Sell, so each test asserts this too.
		assertTrue(reset.isFinishing());
		Intent back = shadowOf(reset).getNextStartedActivity();
		assertEquals(SellActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(SellActivity.class, MenuTest.open(back).getClass());
	}
}
