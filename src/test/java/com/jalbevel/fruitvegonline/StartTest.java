/*
 * Drives the app from its launcher entry under Robolectric. One test presses the demo button and
 * follows the chain of started activities to a Sell screen, then checks its seeded categories,
 * quick keys and empty bill. The other fills the verify form with a local licence server running,
 * polls the info dialog until the reply message shows, and checks both the request the server
 * received and that the user stays on the screen. Both tests use launch() to reach the launcher
 * activity, and infoText() to read whichever dialog was shown last.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import posservers.LicenceServerStandIn;

/** The start: the launcher (VerifyScreen), its "Use Demo" into the Sell screen, its refused Verify. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void launcherUseDemoOpensTheSellScreenOnTheSeededStore() {
		VerifyScreen verify = launch();
		// infoText gives "" when no info dialog is showing, so this also fails if the start screen
		// shows no dialog.
		assertTrue(infoText().contains("'Use Demo'"));

		verify.findViewById(R.id.btnLogindemo).performClick();
		// Idling the main looper runs work posted by the click before the finishing state and the
		// started activity are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(verify.isFinishing());
		// first start: SellActivity restores the sample database from the assets, then restarts
		Activity first = MenuTest.open(shadowOf(verify).getNextStartedActivity());
		// The restart hop must finish too, or two Sell screens would be left open.
		assertTrue(first.isFinishing());
		Activity sell = MenuTest.open(shadowOf(first).getNextStartedActivity());
		assertEquals(SellActivity.class, sell.getClass());
		assertFalse(sell.isFinishing());
		// The sample image must exist as a file under the stored storage root, which shows the
		// asset restore really wrote files.
		String root = PreferenceManager.getDefaultSharedPreferences(sell).getString(Apputil.STORAGEPATH_PREF, "");
		assertTrue(new File(root + "/VegFruitPOSTablet/Images/apple.png").isFile());

		// the seeded store: its categories, the first one's quick keys, an empty bill
		Spinner categories = sell.findViewById(R.id.spinsellcategory);
		assertEquals(2, categories.getCount());
		assertEquals("Fruits", categories.getSelectedItem());
		assertEquals("Vegetables", categories.getItemAtPosition(1));
		GridView quickKeys = sell.findViewById(R.id.gridViewQuickKeys);
		assertEquals(3, quickKeys.getAdapter().getCount());
		// Passing a null convertView makes the adapter build a fresh row for position 0, so its
		// texts can be read without laying out the grid.
		View apple = quickKeys.getAdapter().getView(0, null, quickKeys);
		assertEquals("Apple", ((TextView) apple.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("120.00", ((TextView) apple.findViewById(R.id.txtqkprice)).getText().toString());
		// No bill rows and totals of "0.00" mean the Sell screen opens with an empty bill.
		assertEquals(0, ((AdapterView<?>) sell.findViewById(R.id.lvprdcurrentsell)).getCount());
		assertEquals("0.00", ((TextView) sell.findViewById(R.id.txtsubtotal)).getText().toString());
		assertEquals("0.00", ((TextView) sell.findViewById(R.id.txttotal)).getText().toString());
	}

	@Test
	public void verifyIsRefusedByTheLicenceServerAndTheUserStays() throws Exception {
		LicenceServerStandIn licence = new LicenceServerStandIn();
		// The server is started before the click and stopped in finally, so a failed assertion
		// still frees it.
		licence.start();
		try {
			VerifyScreen verify = launch();
			((EditText) verify.findViewById(R.id.txtUserId)).setText("Asha");
			((EditText) verify.findViewById(R.id.txtPassword)).setText("9876543210");
			((EditText) verify.findViewById(R.id.txtUrl)).setText("asha@example.com");
			verify.findViewById(R.id.btnLoginOK).performClick();

			// This waits up to 20 seconds of real time. It idles the main looper every 50 ms so
			// that posted results can update the dialog. If the text never appears, the loop gives
			// up and the next assertion fails.
			long until = System.currentTimeMillis() + 20000;
			while (!infoText().startsWith("Verification sent") && System.currentTimeMillis() < until) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(infoText().startsWith("Verification sent successfully."));
			// Exactly one request must arrive, and the three form fields must map to the keys
			// Licencetool, MobileNo and Email_id.
			List<Map<String, String>> requests = licence.getRequests();
			assertEquals(1, requests.size());
			assertEquals("Asha", requests.get(0).get("Licencetool"));
			assertEquals("9876543210", requests.get(0).get("MobileNo"));
			assertEquals("asha@example.com", requests.get(0).get("Email_id"));

			// Defaulting to true makes this pass only if the refused verification stored false
			// explicitly.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(verify).getBoolean(Apputil.PREF_LICENCE1, true));
			assertFalse(verify.isFinishing());
			assertNull(shadowOf(verify).getNextStartedActivity());
		} finally {
			licence.stop();
		}
	}

	/** Starts the activity of the package manager's launch intent, as Start does. */
	private VerifyScreen launch() {
		// Resolving the launch intent from the package manager tests the manifest's launcher entry
		// instead of naming a class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalbevel.fruitvegonline");
		Activity screen = MenuTest.open(launch);
		assertEquals(VerifyScreen.class, screen.getClass());
		return (VerifyScreen) screen;
	}

	/** The text of VerifyScreen's info dialog (getinfodialog) when it is the dialog shown last. */
	private static String infoText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This gives "" instead of null when there is no dialog, when it is hidden, or when it has
		// no txtinfo view, so callers can use String methods without a null check.
		TextView info = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.txtinfo);
		return info == null ? "" : info.getText().toString();
	}
}
