/*
 * Drives the settings screens opened from the Products menu of the Sell screen: application
 * settings, printer, weight scale, UPI QR and the customer display test. Most tests fill a form,
 * save it and check the toast or the next screen. They then build a fresh instance of the same
 * activity to show that the saved values load back, and read the stored row through dao or the
 * preferences. Screens are chained by the static helpers startSell, products and next, which build
 * each activity from the intent the previous one recorded, and idle runs the main looper after
 * each step. ILcdManager is cleared before each test, and its log lists the calls the customer
 * display received.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.imin.image.ILcdManager;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.PrintSettings;
import com.jalbevel.fruitvegonline.model.WeightscaleSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The settings screens of the Products menu. What each saves comes back when it reopens
 * and is where the screens that use it read it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	@Before
	public void emptyDisplay() {
		// Starts each test with an empty display log, so the log checks below see only this test's
		// calls.
		ILcdManager.clear();
	}

	@Test
	public void applicationSettingsComeBackAndHeadTheNextBill() {
		// Position 1 of the Products menu is the application settings screen, the same one rebuilt
		// below.
		Activity screen = products(startSell(), 1);
		text(screen, R.id.edtasstorename, "Green Corner");
		text(screen, R.id.edtasphone, "9876500000");
		text(screen, R.id.edtasstreet1, "4 Market Lane");
		text(screen, R.id.edtascity, "Pune");
		// select fails at once if the spinner lacks the wanted entry.
		select(screen, R.id.spinascurrency, "$.");
		select(screen, R.id.spinascountry, "India");
		text(screen, R.id.edtinvoiceno, "41");
		text(screen, R.id.edtpurchaseno, "PURCH0000007");
		((CheckBox) screen.findViewById(R.id.checkBoxautoupload)).setChecked(true);
		screen.findViewById(R.id.btnassave).performClick();
		assertEquals("Application Setting Successful Saved.", ShadowToast.getTextOfLatestToast());

		// A new ApplicationSetting must show what was just saved, so the save and the load agree.
		Activity again = Robolectric.buildActivity(ApplicationSetting.class).setup().get();
		assertEquals("Green Corner", text(again, R.id.edtasstorename));
		assertEquals("$.", ((Spinner) again.findViewById(R.id.spinascurrency)).getSelectedItem());
		assertEquals("India", ((Spinner) again.findViewById(R.id.spinascountry)).getSelectedItem());
		assertEquals("41", text(again, R.id.edtinvoiceno));
		assertEquals("PURCH0000007", text(again, R.id.edtpurchaseno));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxautoupload)).isChecked());
		// The purchase number is kept as the int after its letters: PURCH0000007 is stored as 7.
		assertEquals(7, prefs().getInt(Apputil.PREF_PURCHASE_NO, 0));

		// Cancel leads to the Sell screen; the next bill takes number 42 under the new header
		again.findViewById(R.id.btnascancel).performClick();
		Activity sell = next(again);
		GridView tiles = sell.findViewById(R.id.gridViewQuickKeys);
		// Taps the first quick key to put one item on the bill, then pays, which shows the bill
		// dialog.
		tiles.getChildAt(0).findViewById(R.id.linlaymainqk).performClick();
		idle();
		sell.findViewById(R.id.btnsellpay).performClick();
		idle();
		Dialog bill = ShadowDialog.getLatestDialog();
		assertEquals("Green Corner", text(bill.findViewById(R.id.billstorename)));
		// The rest of the address comes from what the screen loaded and the test left unchanged.
		assertEquals("4 Market Lane Main Road Central Pune 000000 Example State", text(bill.findViewById(R.id.billstoreaddress)));
		assertEquals("Contact No.: 9876500000", text(bill.findViewById(R.id.billstorephone)));
		// 42 is the saved 41 plus one.
		assertEquals("Invoice #: 42", text(bill.findViewById(R.id.billnumber)));
		AppSetting store = (AppSetting) dao.executeService("AppSetting", "get", new BaseEntity(1L), null);
		// The chosen currency is stored in the AppSetting row with id 1.
		assertEquals("$.", store.getCurrency());
	}

	@Test
	public void invoiceAndPurchaseNumbersThatDoNotParseAreRefused() {
		// Known starting numbers, so the end can show that neither refused save changed them.
		prefs().edit().putInt(Apputil.PREF_INVOICE_NO, 41).putInt(Apputil.PREF_PURCHASE_NO, 7).commit();
		Activity screen = products(startSell(), 1);
		// 12a does not parse as a number.
		text(screen, R.id.edtinvoiceno, "12a");
		screen.findViewById(R.id.btnassave).performClick();
		assertEquals("Invalid Invoice No.", ShadowToast.getTextOfLatestToast());
		// The invoice number is put right so that only the purchase number can fail the second
		// save.
		text(screen, R.id.edtinvoiceno, "41");
		// The digits after PURCH, 99999999999, are more than an int can hold (2147483647).
		text(screen, R.id.edtpurchaseno, "PURCH99999999999");
		screen.findViewById(R.id.btnassave).performClick();
		assertEquals("Invalid Purchase No.", ShadowToast.getTextOfLatestToast());
		assertEquals(41, prefs().getInt(Apputil.PREF_INVOICE_NO, 0));
		assertEquals(7, prefs().getInt(Apputil.PREF_PURCHASE_NO, 0));
	}

	@Test
	public void printerSettingsComeBackAndChooseThePrintMethod() {
		// Position 2 opens the printer settings.
		Activity screen = products(startSell(), 2);
		text(screen, R.id.edtprintipadd, "127.0.0.1");
		select(screen, R.id.spinprintmethod, "HPRT Wifi");
		select(screen, R.id.spinprintsize, "Other");
		text(screen, R.id.edtprintipaddline, "3");
		// In Java source "\\r" is the two characters backslash and r, the text the spinner lists.
		select(screen, R.id.spinnewlinecode, "\\r");
		screen.findViewById(R.id.btnprintersettingsave).performClick();
		// A successful save goes back to the Sell screen.
		assertEquals(SellActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Activity again = Robolectric.buildActivity(SetupPrinter.class).setup().get();
		assertEquals("127.0.0.1", text(again, R.id.edtprintipadd));
		assertEquals("HPRT Wifi", ((Spinner) again.findViewById(R.id.spinprintmethod)).getSelectedItem());
		assertEquals("Other", ((Spinner) again.findViewById(R.id.spinprintsize)).getSelectedItem());
		assertEquals("3", text(again, R.id.edtprintipaddline));
		assertEquals("\\r", ((Spinner) again.findViewById(R.id.spinnewlinecode)).getSelectedItem());
		// The print method and IP address are stored in the PrintSettings row with id 1.
		PrintSettings printer = (PrintSettings) dao.executeService("PrintSettings", "get", new BaseEntity(1L), null);
		assertEquals("HPRT Wifi", printer.getPrintMethod());
		assertEquals("127.0.0.1", printer.getPrinterIpAdress());
	}

	@Test
	public void weightScaleSettingsRefuseTooFewReadingsThenComeBack() {
		// Position 3 opens the weight scale settings.
		Activity screen = products(startSell(), 3);
		text(screen, R.id.edtipadd, "127.0.0.1");
		text(screen, R.id.edtport, "20110");
		text(screen, R.id.edtreading, "2");
		text(screen, R.id.edtdigit, "5");
		((RadioButton) screen.findViewById(R.id.radioButtonServer3)).setChecked(true);
		screen.findViewById(R.id.btnsave).performClick();
		// A reading count of 2 is refused, and the stored count is 5 rather than the refused 2.
		assertEquals("Reading of weight should be more than 2.", ShadowToast.getTextOfLatestToast());
		WeightscaleSettings scale = (WeightscaleSettings) dao.executeService("WeightscaleSettings", "get", new BaseEntity(1L), null);
		assertEquals(5, scale.getReadingcount());

		// 4 readings are accepted.
		text(screen, R.id.edtreading, "4");
		screen.findViewById(R.id.btnsave).performClick();
		assertEquals("Weight Scale Settings Successful Saved.", ShadowToast.getTextOfLatestToast());
		Activity again = Robolectric.buildActivity(SetupWeightScale.class).setup().get();
		assertEquals("127.0.0.1", text(again, R.id.edtipadd));
		assertEquals("20110", text(again, R.id.edtport));
		assertEquals("4", text(again, R.id.edtreading));
		assertEquals("5", text(again, R.id.edtdigit));
		// The third server radio button comes back checked.
		assertTrue(((RadioButton) again.findViewById(R.id.radioButtonServer3)).isChecked());
	}

	@Test
	public void upiSettingsComeBackAndTheDisplayTestSendsTheirQrToTheDisplay() {
		// Position 4 opens the UPI QR settings, which reuse the application screen's view ids. The
		// store name field holds the UPI id and the invoice number field holds a name.
		Activity screen = products(startSell(), 4);
		text(screen, R.id.edtasstorename, "greencorner@upi");
		text(screen, R.id.edtinvoiceno, "Green Corner");
		((Spinner) screen.findViewById(R.id.spinascurrency)).setSelection(2);
		((CheckBox) screen.findViewById(R.id.checkBoxautoupload)).setChecked(true);
		screen.findViewById(R.id.btnassave).performClick();
		assertEquals("BHIM UPI QR Setting Successfully Saved.", ShadowToast.getTextOfLatestToast());
		Activity sell = next(screen);

		Activity again = Robolectric.buildActivity(BHIMUPISetting.class).setup().get();
		assertEquals("greencorner@upi", text(again, R.id.edtasstorename));
		assertEquals("Green Corner", text(again, R.id.edtinvoiceno));
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinascurrency)).getSelectedItemPosition());
		// The untouched second spinner still shows the entry it loaded with.
		assertEquals("iMin", ((Spinner) again.findViewById(R.id.spinascountry)).getSelectedItem());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxautoupload)).isChecked());

		// display connected: the QR test goes to the display, not to a dialog
		Activity display = products(sell, 5);
		display.findViewById(R.id.sendqrcodeimage).performClick();
		assertEquals(1, ILcdManager.log().size());
		assertTrue(ILcdManager.log().get(0).startsWith("bitmap "));
	}

	@Test
	public void customerDisplayTestButtonsReachTheDisplay() {
		Activity display = products(startSell(), 5);
		// Clicks the three text buttons, then the three command buttons. Each text button logs a
		// text size and then its text, which gives six entries; the five commands make eleven.
		for (int id : new int[] {R.id.sendtext1, R.id.sendtext2, R.id.sendtext3, R.id.send1, R.id.send2, R.id.send3}) {
			display.findViewById(id).performClick();
		}
		assertEquals(Arrays.asList("textSize 18", "string Welcome to Greenleaf Market",
				"textSize 18", "multiString [Tomato, 1 KG, 80.00] [0, 1, 2]",
				"textSize 18", "doubleString Welcome to Greenleaf Market | Thank you for Shopping",
				"command 1", "command 1", "command 2", "command 1", "command 4"), ILcdManager.log());
		// with no UPI settings the QR test only asks for them
		display.findViewById(R.id.sendqrcodeimage).performClick();
		assertEquals("Please Setting proper of BHIM UPI QR", ShadowToast.getTextOfLatestToast());
	}

	/** The app's first start: the shipped sample is restored and the Sell screen restarts on it. */
	static Activity startSell() {
		// The first Sell screen does the restore. idle lets the looper finish it before next
		// builds the Sell screen it starts.
		Activity first = Robolectric.buildActivity(SellActivity.class).setup().get();
		idle();
		return next(first);
	}

	/** Products button of the title bar, then the menu entry at position; returns the screen it starts. */
	static Activity products(Activity from, int position) {
		// Every child of the title bar is cast to Button, and each one labelled Products is
		// clicked.
		ViewGroup bar = from.findViewById(R.id.titleContainer);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if ("Products".contentEquals(((Button) bar.getChildAt(i)).getText())) {
				bar.getChildAt(i).performClick();
			}
		}
		ListView menu = MainMenuPopupList.popUpView.findViewById(R.id.expandableListView);
		// The click is simulated with a row view built by the menu's adapter for the position,
		// passing the position as the id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// The chosen entry starts its screen, which next builds.
		return next(from);
	}

	/** Builds the screen that from started last. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from) {
		// getNextStartedActivity takes the intent off Robolectric's list of started activities, so
		// each started screen is handed out once.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The screen is built with its own intent, so its extras reach it. setup takes it
			// through create, start and resume before the looper is idled.
			Activity screen = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			idle();
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so the effects of the last click are in place.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void text(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * Reads the text of an EditText or of any TextView, by id.
	 */
	static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private static void select(Activity screen, int id, String item) {
		Spinner spinner = screen.findViewById(id);
		// If several entries match, the last one wins. The assertion below fails when none
		// matches.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		assertEquals(item, spinner.getSelectedItem());
	}

	private static SharedPreferences prefs() {
		// The same default preferences file that the application screen writes its invoice and
		// purchase numbers to.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
