/*
 * Checks PinSecurity's two modes: with no stored PIN it shows one field and saves a four-digit
 * PIN; with a PIN stored it also shows the new-PIN field and needs the old PIN first. An accepted
 * PIN is written to the preference and the screen starts SellActivity; a refused one only shows a
 * toast and starts nothing.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** PIN Security (Products menu 8): the PIN that locks product edits (kept in pref apppin). */
@RunWith(RobolectricTestRunner.class)
public class PinSecurityTest extends AppTestSupport {

	@Test
	public void setAPinThenChangeItWithTheOldOne() {
		// Item 8 of the Products menu is PIN Security.
		Activity pin = SettingsTest.products(SettingsTest.startSell(), 8);
		// No PIN is stored yet, so only the first field is shown.
		assertEquals(View.GONE, pin.findViewById(R.id.enterpinnew).getVisibility());
		SettingsTest.text(pin, R.id.enterpin, "1234");
		pin.findViewById(R.id.openpin).performClick();
		assertEquals("1234", storedPin());

		// Reopening the screen from the Sell screen it started now finds 1234 stored, so the
		// new-PIN field appears.
		Activity change = SettingsTest.products(SettingsTest.next(pin), 8);
		assertEquals(View.VISIBLE, change.findViewById(R.id.enterpinnew).getVisibility());
		SettingsTest.text(change, R.id.enterpin, "1234");
		SettingsTest.text(change, R.id.enterpinnew, "5678");
		change.findViewById(R.id.openpin).performClick();
		assertEquals("5678", storedPin());
		assertEquals(SellActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPinNotFourLongOrAWrongOldPinIsRefused() {
		Activity pin = Robolectric.buildActivity(PinSecurity.class).setup().get();
		SettingsTest.text(pin, R.id.enterpin, "123");
		pin.findViewById(R.id.openpin).performClick();
		assertEquals("Please Enter 4 Digit PIN.", ShadowToast.getTextOfLatestToast());
		// The three-digit PIN is refused and nothing is stored, so the default "" comes back.
		assertEquals("", storedPin());
		SettingsTest.text(pin, R.id.enterpin, "1234");
		pin.findViewById(R.id.openpin).performClick();
		assertEquals(SellActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

		// A new screen sees the stored 1234 and so asks for the old and new PIN.
		Activity change = Robolectric.buildActivity(PinSecurity.class).setup().get();
		SettingsTest.text(change, R.id.enterpin, "9999");
		SettingsTest.text(change, R.id.enterpinnew, "5678");
		change.findViewById(R.id.openpin).performClick();
		// A wrong old PIN is refused before the new one is looked at.
		assertEquals("PIN not match. Please enter correct Old PIN.", ShadowToast.getTextOfLatestToast());
		SettingsTest.text(change, R.id.enterpin, "1234");
		SettingsTest.text(change, R.id.enterpinnew, "567");
		change.findViewById(R.id.openpin).performClick();
		assertEquals("Please Enter 4 Digit New PIN.", ShadowToast.getTextOfLatestToast());
		// After both refusals the stored PIN is still 1234 and no screen was started.
		assertEquals("1234", storedPin());
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	private static String storedPin() {
		// "" is the default when no PIN has been stored.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(Apputil.APPPIN_PREFERENCE, "");
	}
}
