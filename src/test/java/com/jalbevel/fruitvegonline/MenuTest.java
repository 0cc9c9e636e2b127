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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The four menu buttons of baseactivity (Sell, Purchase, Products, History) open their popups
 * (MainMenuPopupList), and every popup item opens its screen from SellActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {

	@Test
	public void everyMenuItemOpensItsScreen() {
		// per menu button (its position in titleContainer): the screen of each item, in order, and
		// one view of the layout that screen shows (null screen: an in-place dialog)
		Class<?>[][] screens = {
				{SellActivity.class, null, OnlineSettingActivity.class},
				{PurchaseActivity.class, OpeningStockActivity.class, LadgerAllProductReport.class,
						PurchaseReport.class, VendorOutstandingReport.class, VendorReport.class,
						SupervisorReport.class, AdjustProductSequence.class},
				{ProductMain.class, ApplicationSetting.class, SetupPrinter.class, SetupWeightScale.class,
						BHIMUPISetting.class, CustomerDisplaySetting.class, Reset.class, DbBackupRestore.class,
						PinSecurity.class},
				{SalesHistory.class, SalesByDate.class, SalesByMonth.class, SalesByMonthPrd.class,
						SalesByCategory.class, SalesByCategoryPrd.class, CustomerReport.class}};
		int[][] views = {
				{R.id.gridViewQuickKeys, R.id.edtusername, R.id.btnonlineload},
				{R.id.spinvendor, R.id.txtaddstockopening, R.id.btnexportladgerdate, R.id.lvsbcvendor,
						R.id.txtTotalOutstanding, R.id.lvsbcvendor, R.id.lvsbcvendor, R.id.btnupprdseq},
				{R.id.btnaddprdmain, R.id.spinascurrency, R.id.edtprintipadd, R.id.edtipadd,
						R.id.spinascurrency, R.id.send1, android.R.id.message, R.id.txtbackup, R.id.enterpin},
				{R.id.edtdatefromhistory, R.id.edtdatefromday, R.id.btnexporttodaysalesbycat,
						R.id.btnexporttodaysalesbyprd, R.id.btnexportsalesbycategory, R.id.btnexportsalesbyprd,
						R.id.btnexportcustomer}};

		for (int menu = 0; menu < screens.length; menu++) {
			for (int item = 0; item < screens[menu].length; item++) {
				String where = "menu " + menu + " item " + item;
				ShadowDialog.reset();
				Activity sell = startSell();
				ListView popup = openMenu(sell, menu);
				assertEquals(where, screens[menu].length, popup.getAdapter().getCount());
				clickItem(popup, item);
				assertFalse(where, MainMenuPopupList.mpopup.isShowing());

				Intent next = shadowOf(sell).getNextStartedActivity();
				if (screens[menu][item] == null) {
					assertNull(where, next);
					assertFalse(where, sell.isFinishing());
					assertNotNull(where, shownView(sell, views[menu][item]));
					continue;
				}
				assertTrue(where, sell.isFinishing());
				assertEquals(where, screens[menu][item].getName(), next.getComponent().getClassName());
				Activity screen = open(next);
				assertFalse(where, screen.isFinishing());
				assertNotNull(where, shownView(screen, views[menu][item]));
			}
		}
	}

	/**
	 * Opens SellActivity; on the app's first start it restores the sample database from the
	 * assets and restarts itself, and the restarted screen is the one returned.
	 */
	static Activity startSell() {
		Activity sell = open(new Intent(RuntimeEnvironment.getApplication(), SellActivity.class));
		Intent restart = shadowOf(sell).getNextStartedActivity();
		if (restart != null) {
			assertTrue(sell.isFinishing());
			sell = open(restart);
		}
		assertFalse(sell.isFinishing());
		return sell;
	}

	/** Taps menu button number `menu` of the base activity's title bar; returns the popup's list. */
	static ListView openMenu(Activity activity, int menu) {
		ViewGroup bar = activity.findViewById(R.id.titleContainer);
		bar.getChildAt(menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainMenuPopupList.mpopup.isShowing());
		return MainMenuPopupList.mpopup.getContentView().findViewById(R.id.expandableListView);
	}

	static void clickItem(ListView popup, int item) {
		popup.performItemClick(popup.getAdapter().getView(item, null, popup), item, popup.getAdapter().getItemId(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity an intent names, as the system would, and runs what it posts. */
	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A view with this id on the activity's screen or in the dialog it shows last. */
	static View shownView(Activity activity, int id) {
		View view = activity.findViewById(id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (view == null && dialog != null && dialog.isShowing()) {
			view = dialog.findViewById(id);
		}
		return view;
	}
}
