/*
 * Exercises the weighing-scale path end to end under Robolectric. A scale is chosen through the
 * Connect dialog and a picker screen, the screen reconnects on resume, and bytes pushed into the
 * shadow USB connection or Bluetooth socket must reach the weight display and the product tiles.
 * The setup binds real SerialService and B_SerialService instances for the screens, and openSell,
 * pickScale and the ActivityController calls step lifecycles by hand in the order Android would
 * use. Readings arrive from a reader thread, so checks go through await, which idles the main
 * looper until a condition holds or five seconds pass.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.bluetoothweightscale.activity.BluetoothDeviceActivity;
import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialService;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.usbweightscale.activity.DeviceActivity;
import com.jalbevel.fruitvegonline.usbweightscale.service.SerialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A weighing scale picked from the Connect button of the Sell and Purchase screens, USB or
 * Bluetooth, whose readings show in WtDisplay and feed Auto products (Sell) and bag weights
 * (Purchase). The scales are Robolectric's USB and Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest extends AppTestSupport {

	/**
	 * The application whose USB manager, Bluetooth permissions and service bindings the shadows
	 * are set on.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void hostTheScaleServices() {
		// Robolectric does not create a service for bindService: hand the screens the real ones,
		// one instance of each as on a device.
		bindTo(SerialService.class, Robolectric.buildService(SerialService.class).create().get().onBind(null));
		bindTo(B_SerialService.class, Robolectric.buildService(B_SerialService.class).create().get().onBind(null));
	}

	@Test
	public void usbScaleReadingIsTheQuantityOnSellAndPrefillsTheBagWeightOnPurchase() throws Exception {
		// The true grants USB permission for the device, so no permission request stands in the
		// way.
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbScale(), true);

		ActivityController<SellActivity> sell = openSell();
		// Apple is switched to Auto weighing, so a tap takes the scale's reading as its quantity.
		weighedOnTheScale("Apple");
		pickScale(sell, R.id.btnUsb, DeviceActivity.class);
		assertEquals("connected", text(sell.get(), R.id.MuDisplay));
		// Connected but no reading yet: the display shows 00.
		assertEquals("00", text(sell.get(), R.id.WtDisplay));
		// The USB line "+01.250" plus CR LF is shown as 1.25, unlike the Bluetooth reading below,
		// which keeps 1.250.
		shadowOf(usbConnection(sell.get())).writeIncomingData("+01.250\r\n".getBytes());
		awaitWeight(sell.get(), "1.25");
		assertEquals("Kg", text(sell.get(), R.id.MuDisplay));
		GridView sellTiles = sell.get().findViewById(R.id.gridViewQuickKeys);
		sellTiles.getChildAt(0).findViewById(R.id.linlaymainqk).performClick();
		idle();
		assertEquals(1, SellActivity.sbsidlist.size());
		// The one sale line's quantity is the reading, not 1.
		assertEquals(1.25, SellActivity.sbsidlist.get(0).getSbItemQty(), 0.0001);

		// Purchase from the menu: the Sell screen closes and the Purchase screen takes the scale.
		ViewGroup title = sell.get().findViewById(R.id.titleContainer);
		// Child 1 of the title bar opens the menu whose row 0 starts the Purchase screen.
		title.getChildAt(1).performClick();
		idle();
		ListView menu = MainMenuPopupList.mpopup.getContentView().findViewById(R.id.expandableListView);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		Intent toPurchase = shadowOf(sell.get()).getNextStartedActivity();
		// Sell is paused, Purchase is created, and only then is Sell stopped and destroyed, the
		// order Android uses; the Purchase screen has to hold the scale's port afterwards.
		sell.pause();
		ActivityController<PurchaseActivity> purchase =
				Robolectric.buildActivity(PurchaseActivity.class, toPurchase).setup();
		idle();
		sell.stop().destroy();
		idle();
		// A new reading must now reach the Purchase screen's own port.
		shadowOf(usbConnection(purchase.get())).writeIncomingData("+02.500\r\n".getBytes());
		awaitWeight(purchase.get(), "2.5");

		GridView tiles = purchase.get().findViewById(R.id.gridViewQuickKeys);
		tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.linlaymainqk).performClick();
		Dialog bag = ShadowDialog.getLatestDialog();
		// Tapping a tile opens the bag dialog with the latest reading as its quantity.
		assertEquals("2.5", ((EditText) bag.findViewById(R.id.txtproductttlqty)).getText().toString());
	}

	@Test
	public void bluetoothScaleReadingIsTheQuantityOfAnAutoProductOnSell() throws Exception {
		// Bytes fed into this socket reach the screen's connection once it connects.
		BluetoothSocket socket = pairScale();
		ActivityController<SellActivity> sell = openSell();
		weighedOnTheScale("Apple");
		pickScale(sell, R.id.btnBluetooth, BluetoothDeviceActivity.class);
		await(() -> "connected".equals(text(sell.get(), R.id.MuDisplay)));
		// Over Bluetooth the raw text is shown unchanged, three decimals and all.
		shadowOf(socket).getInputStreamFeeder().write("1.250".getBytes());
		awaitWeight(sell.get(), "1.250");

		GridView tiles = sell.get().findViewById(R.id.gridViewQuickKeys);
		tiles.getChildAt(0).findViewById(R.id.linlaymainqk).performClick();
		idle();
		assertEquals(1, SellActivity.sbsidlist.size());
		assertEquals(1.25, SellActivity.sbsidlist.get(0).getSbItemQty(), 0.0001);
		// 1.25 kg at 120 a kg
		assertEquals(150.0, SellActivity.sbsidlist.get(0).getSbItemTotalPrice(), 0.0001);
	}

	@Test
	public void disconnectStopsTheReadings() throws Exception {
		BluetoothSocket socket = pairScale();
		ActivityController<SellActivity> sell = openSell();
		pickScale(sell, R.id.btnBluetooth, BluetoothDeviceActivity.class);
		await(() -> "connected".equals(text(sell.get(), R.id.MuDisplay)));
		shadowOf(socket).getInputStreamFeeder().write("1.250".getBytes());
		awaitWeight(sell.get(), "1.250");

		sell.get().findViewById(R.id.btn_Disconnect).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the disconnect closes the socket.
		assertFalse(socket.isConnected());
		shadowOf(socket).getInputStreamFeeder().write("3.000".getBytes());
		// Waits until the fed bytes have been drained from the socket stream, then allows 200 ms
		// and an idle for any update they could have posted; the display must still hold the
		// reading from before the disconnect.
		await(() -> socket.getInputStream().available() == 0);
		Thread.sleep(200);
		idle();
		assertEquals("1.250", text(sell.get(), R.id.WtDisplay));
	}

	@Test
	public void withNoScaleConnectSaysSoAndNothingCrashes() throws Exception {
		ActivityController<SellActivity> sell = openSell();
		sell.get().findViewById(R.id.btn_connect).performClick();
		// With no USB device, the picker screen shows a notice instead of a list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUsb).performClick();
		Activity usbPicker = Robolectric.buildActivity(DeviceActivity.class,
				shadowOf(sell.get()).getNextStartedActivity()).setup().get();
		assertTrue(shown(usbPicker, "No USB device found"));
		sell.get().findViewById(R.id.btn_connect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBluetooth).performClick();
		// Granted before the Bluetooth picker is built, so that screen gets as far as listing
		// bonded devices, of which there are none.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		Activity btPicker = Robolectric.buildActivity(BluetoothDeviceActivity.class,
				shadowOf(sell.get()).getNextStartedActivity()).setup().get();
		assertTrue(shown(btPicker, "No paired Bluetooth device"));

		// A USB scale picked once and unplugged since: the next Sell screen says it is not there.
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		UsbDevice scale = usbScale();
		shadowOf(usb).addOrUpdateUsbDevice(scale, true);
		pickScale(sell, R.id.btnUsb, DeviceActivity.class);
		assertEquals("connected", text(sell.get(), R.id.MuDisplay));
		// finish comes before the lifecycle calls so the screen is torn down as a finished one;
		// the device is then removed before the next start.
		sell.get().finish();
		sell.pause().stop().destroy();
		shadowOf(usb).removeUsbDevice(scale);
		ActivityController<SellActivity> again = openSell();
		// The remembered scale is missing, so the new Sell screen reports Not Connected and an
		// empty weight.
		assertEquals("Not Connected", text(again.get(), R.id.MuDisplay));
		assertEquals("", text(again.get(), R.id.WtDisplay));
	}

	// ── the screens ─────────────────────────────────────────────────────────────────────────

	/** From the app's start (Use Demo) to the Sell screen, through the first start's sample store. */
	private ActivityController<SellActivity> openSell() {
		VerifyScreen verify = Robolectric.buildActivity(VerifyScreen.class).setup().get();
		verify.findViewById(R.id.btnLogindemo).performClick();
		ActivityController<SellActivity> sell =
				Robolectric.buildActivity(SellActivity.class, shadowOf(verify).getNextStartedActivity()).setup();
		idle();
		// Unlike SalesHistoryTest.startSell, no preference marks a later start, so the first build
		// may finish at once; the screen then built from its restart intent is the one returned.
		if (sell.get().isFinishing()) {
			// it restored the sample store and restarts itself
			Intent restart = shadowOf(sell.get()).getNextStartedActivity();
			sell.pause().stop().destroy();
			sell = Robolectric.buildActivity(SellActivity.class, restart).setup();
			idle();
		}
		return sell;
	}

	/** Connect, USB or Bluetooth, the first device listed; back on the screen, which reconnects. */
	private <T extends Activity> void pickScale(ActivityController<T> screen, int kind, Class<? extends Activity> picker) {
		screen.get().findViewById(R.id.btn_connect).performClick();
		ShadowDialog.getLatestDialog().findViewById(kind).performClick();
		Intent intent = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(picker.getName(), intent.getComponent().getClassName());
		// The calling screen is paused and stopped before the picker is created, as it would be
		// when covered.
		screen.pause().stop();
		ActivityController<? extends Activity> pick = Robolectric.buildActivity(picker, intent).setup();
		ListView list = findList(pick.get().getWindow().getDecorView());
		// Row 0 is the first device listed; choosing it must finish the picker.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(pick.get().isFinishing());
		pick.pause();
		// The picker is paused before the caller comes back through restart, start and resume, and
		// is stopped and destroyed only after.
		screen.restart().start().resume();
		idle();
		pick.stop().destroy();
		idle();
	}

	private BluetoothSocket pairScale() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// One bonded device, named Scale, so it is the first row of the Bluetooth picker.
		BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
		shadowOf(scale).setName("Scale");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scale));
		// The shadow hands every caller the same RFCOMM socket.
		return scale.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/** A USB serial bridge (ST virtual COM port) as a scale presents it. */
	private static UsbDevice usbScale() {
		return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0, "ST", "Scale", "1.0",
				new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	/** The connection the screen's scale port reads through. */
	private static UsbDeviceConnection usbConnection(Activity screen) {
		// Reads the screen's private usbSerialPort field and the port's connection field by
		// reflection, so renaming either breaks this helper; a missing port fails with the message
		// below.
		Object port = ReflectionHelpers.getField(screen, "usbSerialPort");
		UsbDeviceConnection connection = port == null ? null : ReflectionHelpers.getField(port, "connection");
		assertNotNull("the screen's scale port is not open", connection);
		return connection;
	}

	private void awaitWeight(Activity screen, String weight) throws Exception {
		await(() -> weight.equals(text(screen, R.id.WtDisplay)));
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/** Readings come from the scale's reader thread through the main looper. */
	private static void await(Condition condition) throws Exception {
		// Polls every 10 ms for up to 5 seconds; the condition is tried before the deadline check,
		// so a final round can still pass.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Idling first delivers whatever the reader thread has posted to the main looper.
			idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity screen, String text) {
		return shown(screen.getWindow().getDecorView(), text);
	}

	private static boolean shown(View view, String text) {
		// An invisible or gone view hides its whole subtree, so the search stops there.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Needs an exact text match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shown(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first search for the first ListView under a view, or null when there is none; the
	 * picker screens are searched this way for their device list.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers the binder for an explicit intent naming the service class, so a screen that binds
	 * with such an intent receives it.
	 */
	private void bindTo(Class<?> service, android.os.IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
				new ComponentName(app, service), binder);
	}

	// ── data ────────────────────────────────────────────────────────────────────────────────

	/** Weight type Auto ("1"): the product's quantity comes from the scale. */
	@SuppressWarnings("unchecked")
	private void weighedOnTheScale(String name) {
		Product filter = new Product();
		filter.setPrdShortName(name);
		ExtraParams one = new ExtraParams();
		one.setMaxrecord(1);
		// Finds the product by short name, at most one row; a missing product fails on get(0).
		Product product = ((List<Product>) dao.executeService("Product", "find", filter, one)).get(0);
		product.setWeightAuto("1");
		dao.executeService("Product", "update", product, null);
	}
}
