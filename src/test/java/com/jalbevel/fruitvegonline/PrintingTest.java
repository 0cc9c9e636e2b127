package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.IPrintManager;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.db.DaoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import posdevices.NetworkPrinterStandIn;

/**
 * A bill paid on the Sell screen is written to the Print folder, MyDirObserver hands it to
 * PrintUtil.doPrint, and the method of Printer Settings takes it to its printer; Sales Summary
 * reprints a past bill.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest extends AppTestSupport {

	/**
	 * Receives the per-device output files such as hprt-usb.bin, which deviceText reads back.
	 */
	@Rule
	public TemporaryFolder devices = new TemporaryFolder();

	private Application app;
	/**
	 * Earlier value of pos.devices.dir, kept so stopPrinter can put it back; null means the
	 * property was unset.
	 */
	private String devicesDir;
	private NetworkPrinterStandIn printer;

	@Before
	public void networkPrinter() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// setProperty returns the previous value, which is what devicesDir keeps.
		devicesDir = System.setProperty("pos.devices.dir", devices.getRoot().getPath());
		printer = new NetworkPrinterStandIn();
		// Each test gets a fresh printer listening before any bill is paid.
		printer.start();
	}

	@After
	public void stopPrinter() throws Exception {
		printer.stop();
		// A null earlier value has to be cleared, because setProperty rejects null.
		if (devicesDir == null) {
			System.clearProperty("pos.devices.dir");
		} else {
			System.setProperty("pos.devices.dir", devicesDir);
		}
	}

	@Test
	public void paidBillPrintsOnTheNetworkPrinterByDefault() throws Exception {
		// With the Epson method, the bill's file starts SampleCodeforEpsonComActivity, and its
		// Print button sends the text to the printer.
		Intent screen = printBill(sellScreen("ESC/POS - Epson"));
		assertEquals(SampleCodeforEpsonComActivity.class.getName(), screen.getComponent().getClassName());
		pressPrint(Robolectric.buildActivity(SampleCodeforEpsonComActivity.class, screen).setup().get());
		assertTrue(printer.awaitJobs(1, 10000));
		String text = printer.lastText();
		assertTrue(text, text.startsWith("Mobile POS Software - DEMO"));
		assertTrue(text, text.contains("To Purchase License Contact"));
		assertTrue(text, text.contains("Invoice #: 1 "));
		// (?s) lets .* cross line breaks, and each item takes two lines: the name, then quantity,
		// price and amount. Apple gives 1.0 × 120.00 = 120.00, and with Banana the total is 120.00
		// + 40.00 = 160.00, with zero tax and discount.
		assertTrue(text, text.matches("(?s).*\nApple +\n +1\\.0 +120\\.00 +120\\.00\n.*"));
		assertTrue(text, text.matches("(?s).*\nBanana +\n +1\\.0 +40\\.00 +40\\.00\n.*"));
		assertTrue(text, text.matches("(?s).*\n +Sub Total +160\\.00\n +Tax +0\\.00\n +Discount +0\\.00\n +Total +160\\.00\n.*"));
	}

	@Test
	public void posMachineAndShenzhenPrintOnTheNetworkPrinter() throws Exception {
		Intent pos = printBill(sellScreen("POS Machine"));
		// This class is named in full because another PrintDemo exists in this package and is used
		// for Shenzhen below.
		pressPrint(Robolectric.buildActivity(com.jalbevel.fruitvegonline.posprinter.PrintDemo.class, pos).setup().get());
		assertTrue(printer.awaitJobs(1, 10000));
		assertTrue(printer.lastText(), printer.lastText().contains("Invoice #: 1 "));

		// The invoice counter carries over from the first bill, so this second bill is Invoice #2.
		Intent shenzhen = printBill(sellScreen("Shenzhen"));
		assertEquals(PrintDemo.class.getName(), shenzhen.getComponent().getClassName());
		pressPrint(Robolectric.buildActivity(PrintDemo.class, shenzhen).setup().get());
		// The job count adds up across the test, so 2 means the Shenzhen job arrived after the
		// first one.
		assertTrue(printer.awaitJobs(2, 10000));
		assertTrue(printer.lastText(), printer.lastText().contains("Invoice #: 2 "));
	}

	@Test
	public void hprtWifiUsbAndBluetoothPrintOnTheirPorts() throws Exception {
		Intent wifi = printBill(sellScreen("HPRT Wifi"));
		pressPrint(Robolectric.buildActivity(WifiActivity.class, wifi).setup().get());
		// The output file's name carries the printer host and the value 9100.
		assertTrue(deviceText("hprt-wifi-127.0.0.1-9100.bin").contains("Invoice #: 1 "));

		// The device must be registered with the UsbManager before UsbActivity starts and looks
		// for it.
		UsbDevice usbPrinter = usbPrinter();
		Intent usb = printBill(sellScreen("HPRT USB"));
		Activity usbScreen = Robolectric.buildActivity(UsbActivity.class, usb).setup().get();
		// The user allows the app to use the printer: the system answers UsbActivity's request.
		app.sendBroadcast(new Intent("").putExtra(UsbManager.EXTRA_DEVICE, usbPrinter)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		// Delivers the permission broadcast to UsbActivity's receiver before Print is pressed.
		idle();
		pressPrint(usbScreen);
		assertTrue(deviceText("hprt-usb.bin").contains("Invoice #: 2 "));

		// The permission is granted so the adapter calls are allowed, and the bonded set holds
		// exactly one device, giving the picker's paired list a single row at position 0.
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice btPrinter = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(btPrinter));
		Intent bt = printBill(sellScreen("HPRT Bluetooth"));
		Activity btScreen = Robolectric.buildActivity(BtActivity.class, bt).setup().get();
		// BtActivity asks for a printer by starting Activity_DeviceList for a result.
		ShadowActivity.IntentForResult pick = shadowOf(btScreen).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(Activity_DeviceList.class, pick.intent).setup().get();
		// Relies on the picker's layout order: the root view's second child is the paired-devices
		// list.
		ListView paired = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		paired.performItemClick(null, 0, 0);
		// Connecting finishes off the main thread, so the loop polls every 50 ms for up to 10 s,
		// idling the looper so posted results run, until the picker finishes.
		long end = System.currentTimeMillis() + 10000;
		while (!picker.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("OK", shadowOf(picker).getResultIntent().getStringExtra("is_connected"));
		// The picker's result is handed to BtActivity by hand, because the two activities were
		// built separately.
		shadowOf(btScreen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		pressPrint(btScreen);
		// The colons of the address become underscores in the file name, and this is the third
		// bill of the test.
		assertTrue(deviceText("hprt-bluetooth-00_11_22_33_44_55.bin").contains("Invoice #: 3 "));
		// Choosing the printer stores its address under BTADDRESS_PREF in the default preferences.
		assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(app).getString(Apputil.BTADDRESS_PREF, ""));
	}

	@Test
	public void iminPrintsOnTheBuiltInPrinter() throws Exception {
		Intent imin = printBill(sellScreen("imin Falcon1 Printer"));
		pressPrint(Robolectric.buildActivity(iminUsbActivity.class, imin).setup().get());
		assertTrue(deviceText("imin-usb.bin").contains("Invoice #: 1 "));
	}

	@Test
	public void cloudPrintHandsTheBillToThePrintFramework() throws Exception {
		Intent cloud = printBill(sellScreen("Cloud Print"));
		// Only built, not set up, so spoolInTest can replace the manager's service before the
		// activity's lifecycle runs and prints.
		ActivityController<GooglePrintActivity> screen = Robolectric.buildActivity(GooglePrintActivity.class, cloud);
		PrintManager printManager = (PrintManager) screen.get().getSystemService(Context.PRINT_SERVICE);
		spoolInTest(printManager, screen.get());
		screen.setup();
		assertEquals(1, printManager.getPrintJobs().size());
		// The job's label is the bill file's name.
		assertEquals(billFile(1).getName(), printManager.getPrintJobs().get(0).getInfo().getLabel());
	}

	@Test
	public void dropToDirectoryLeavesOnlyTheFile() throws Exception {
		// This method starts no printer screen, so handOverBill gets null, yet the bill file is
		// still written, and no network job arrives within 500 ms.
		assertNull(printBill(sellScreen("Drop To Directory")));
		assertTrue(new String(Files.readAllBytes(billFile(1).toPath())).contains("Invoice #: 1 "));
		assertFalse(printer.awaitJobs(1, 500));
	}

	@Test
	public void cancelPrintsNothingAndTheNextBillFollowsItsOwnChoice() throws Exception {
		SellActivity sell = sellScreen("ESC/POS - Epson");
		// Cancel on the receipt dialog must start no printer screen for bill 1.
		payBill(sell).findViewById(R.id.billbtncancel).performClick();
		idle();
		assertNull(handOverBill(1));
		assertFalse(printer.awaitJobs(1, 500));

		// The same Sell screen pays a second bill, which still follows the saved Epson choice and
		// carries Invoice #2.
		Intent screen = printBill(sell);
		assertEquals(SampleCodeforEpsonComActivity.class.getName(), screen.getComponent().getClassName());
		// The printer screen gets the bill text in the "print" extra.
		assertTrue(screen.getStringExtra("print").contains("Invoice #: 2 "));
	}

	@Test
	public void salesSummaryReprintsAPastBill() throws Exception {
		SellActivity sell = sellScreen("ESC/POS - Epson");
		payBill(sell).findViewById(R.id.billbtncancel).performClick();
		idle();
		assertNull(handOverBill(1));

		// Item 0 of the History popup opens SalesHistory.
		Intent summary = menu(sell, "History", 0);
		SalesHistory history = Robolectric.buildActivity(SalesHistory.class, summary).setup().get();
		idle();
		ListView bills = history.findViewById(R.id.lvhistory);
		// The first row's print button opens the receipt dialog again, and its Print starts the
		// printer screen from SalesHistory itself, without a file handover.
		bills.getChildAt(0).findViewById(R.id.btnprint).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.billbtnprint).performClick();
		Intent screen = shadowOf(history).getNextStartedActivity();
		pressPrint(Robolectric.buildActivity(SampleCodeforEpsonComActivity.class, screen).setup().get());
		assertTrue(printer.awaitJobs(1, 10000));
		assertTrue(printer.lastText(), printer.lastText().contains("Invoice #: 1 "));
		assertTrue(printer.lastText(), printer.lastText().matches("(?s).*\n +Total +160\\.00\n.*"));
	}

	// Rules the printed bill rests on.

	@Test
	public void paperSizeNewlineAndBlankLinesOfPrinterSettingsShapeTheBill() throws Exception {
		// Paper size and newline code use spinner index 1, with 2 extra blank lines, and the
		// assertions below show what these choices print.
		SetupPrinter settings = printerSettings(startApp(), "ESC/POS - Epson");
		((Spinner) settings.findViewById(R.id.spinprintsize)).setSelection(1);
		((Spinner) settings.findViewById(R.id.spinnewlinecode)).setSelection(1);
		((EditText) settings.findViewById(R.id.edtprintipaddline)).setText("2");
		Intent screen = printBill(save(settings));
		pressPrint(Robolectric.buildActivity(SampleCodeforEpsonComActivity.class, screen).setup().get());
		assertTrue(printer.awaitJobs(1, 10000));
		String text = printer.lastText();
		// Every line break is \r, so no \n is left anywhere in the text.
		assertFalse(text.contains("\n"));
		assertTrue(text, text.contains("\rApple                   1.0   120.00   120.00\r"));
		assertTrue(text, text.contains("\r                  Total                160.00\r"));
		// The last line ends with its own \r, followed by the 2 blank lines of the setting, which
		// makes three \r.
		assertTrue(text, text.endsWith("Thanks for shopping.                         \r\r\r"));
	}

	@Test
	public void unreachablePrinterIsReportedOnThePrinterScreen() throws Exception {
		Intent screen = printBill(sellScreen("ESC/POS - Epson"));
		// The printer is stopped only after the bill is handed over, so the connection fails when
		// Print is pressed.
		printer.stop();
		Activity epson = Robolectric.buildActivity(SampleCodeforEpsonComActivity.class, screen).setup().get();
		pressPrint(epson);
		TextView tips = epson.findViewById(R.id.txtTips);
		long end = System.currentTimeMillis() + 10000;
		// The error line is appended to the tips after a line break, so the loop waits up to 10 s
		// for a \n to appear.
		while (!tips.getText().toString().contains("\n") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(tips.getText().toString(), tips.getText().toString().contains(epson.getString(R.string.activity_main_connecterr)));
		// After the failure the Print button is enabled, so the user can press it again.
		assertTrue(epson.findViewById(R.id.btn_print).isEnabled());
	}

	/**
	 * The app from its launcher: Use Demo opens the Sell screen, which on the first start restores
	 * the shipped sample store (Apple 120.00 and Banana 40.00 among its fruits) and restarts itself.
	 */
	private SellActivity startApp() {
		// The launch intent from the package manager opens the app's first screen, built here as
		// VerifyScreen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		VerifyScreen verify = Robolectric.buildActivity(VerifyScreen.class, launch).setup().get();
		verify.findViewById(R.id.btnLogindemo).performClick();
		SellActivity sell = Robolectric.buildActivity(SellActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
		idle();
		// A second Sell screen is built, from the intent the first one started, only when the
		// first one is finishing.
		if (sell.isFinishing()) {
			sell = Robolectric.buildActivity(SellActivity.class, shadowOf(sell).getNextStartedActivity()).setup().get();
			idle();
		}
		return sell;
	}

	/** The app's start, then Printer Settings with the printer IP 127.0.0.1 and the given method, saved. */
	private SellActivity sellScreen(String method) {
		return save(printerSettings(startApp(), method));
	}

	/** Products menu, Printer Settings: the printer IP 127.0.0.1 and the given method, not saved yet. */
	private SetupPrinter printerSettings(Activity from, String method) {
		// Item 2 of the Products popup opens Printer Settings.
		Intent next = menu(from, "Products", 2);
		SetupPrinter settings = Robolectric.buildActivity(SetupPrinter.class, next).setup().get();
		((EditText) settings.findViewById(R.id.edtprintipadd)).setText("127.0.0.1");
		Spinner methods = settings.findViewById(R.id.spinprintmethod);
		// getPosition turns the method's label into its spinner index, and gives -1 for a label
		// the adapter lacks.
		methods.setSelection(((ArrayAdapter<String>) methods.getAdapter()).getPosition(method));
		return settings;
	}

	/** Save goes back to the Sell screen. */
	private SellActivity save(SetupPrinter settings) {
		settings.findViewById(R.id.btnprintersettingsave).performClick();
		idle();
		// Save starts a new Sell screen, which is built here from that intent.
		SellActivity sell = Robolectric.buildActivity(SellActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		idle();
		return sell;
	}

	/** A title-bar button, then the entry at `item` of its popup; returns the screen it starts. */
	private static Intent menu(Activity from, String button, int item) {
		// Clicks each child of the title bar whose text matches, and the cast takes every child to
		// be a Button.
		ViewGroup bar = from.findViewById(R.id.titleContainer);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (button.contentEquals(((Button) bar.getChildAt(i)).getText())) {
				bar.getChildAt(i).performClick();
			}
		}
		// mpopup is static, so it holds the popup that the click just opened.
		ListView popup = MainMenuPopupList.mpopup.getContentView().findViewById(R.id.expandableListView);
		popup.performItemClick(null, item, item);
		idle();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Enters the Apple and the Banana by their product ids and pays; returns the receipt dialog. */
	private Dialog payBill(SellActivity sell) {
		// Each id entered through the enter button adds one unit of that product, which gives the
		// 1.0 quantities printed.
		for (String id : new String[]{"1", "2"}) {
			((EditText) sell.findViewById(R.id.edtsaleproductid)).setText(id);
			sell.findViewById(R.id.btnprdidenter).performClick();
		}
		sell.findViewById(R.id.btnsellpay).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Pays a bill, presses the receipt's Print and returns the printer screen the bill's file starts. */
	private Intent printBill(SellActivity sell) throws Exception {
		payBill(sell).findViewById(R.id.billbtnprint).performClick();
		idle();
		// PREF_INVOICE_NO holds the number of the bill just paid, and billFile throws if no file
		// has that number.
		return handOverBill(PreferenceManager.getDefaultSharedPreferences(app).getInt(Apputil.PREF_INVOICE_NO, 0));
	}

	/**
	 * Stands in for the kernel: Robolectric's file watcher never reports CLOSE_WRITE, so the test
	 * delivers it for the bill's file to the running MyDirObserver and waits for its reader thread.
	 */
	private Intent handOverBill(int billNo) throws Exception {
		// The field is static, so it is read with a null target, and the app must already have
		// created the observer.
		Field field = DaoService.class.getDeclaredField("myDirObserver");
		field.setAccessible(true);
		FileObserver observer = (FileObserver) field.get(null);
		// Threads are listed before the event, so any thread that is new afterwards, such as the
		// observer's reader, can be joined for up to 10 s.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		observer.onEvent(FileObserver.CLOSE_WRITE, billFile(billNo).getName());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				t.join(10000);
			}
		}
		idle();
		// getNextStartedActivity gives null when nothing was started, which the Cancel and Drop To
		// Directory tests check for.
		return shadowOf(app).getNextStartedActivity();
	}

	private File billFile(int billNo) {
		// Bills are written under the app's external Downloads files directory, in
		// VegFruitPOSTablet/Print.
		File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "VegFruitPOSTablet/Print");
		for (File f : folder.listFiles()) {
			// The trailing underscore keeps the prefix exact: bill 1 looks for "Invoice1_", so
			// "Invoice10_…" can't match.
			if (f.getName().startsWith("Invoice" + billNo + "_")) {
				return f;
			}
		}
		throw new AssertionError("no file for bill " + billNo + " in " + folder);
	}

	private static void pressPrint(Activity printerScreen) {
		printerScreen.findViewById(R.id.btn_print).performClick();
		idle();
	}

	private String deviceText(String name) throws Exception {
		// toText turns the raw bytes a printer method wrote into text the assertions can match.
		return NetworkPrinterStandIn.toText(Files.readAllBytes(new File(devices.getRoot(), name).toPath()));
	}

	/** A USB printer (interface class 7) attached to the tablet. */
	private UsbDevice usbPrinter() {
		UsbConfiguration config = new UsbConfiguration(1, "printer", 0, 50);
		// There is one configuration with one interface, whose class is USB_CLASS_PRINTER (7).
		config.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x20d1, 0x7008, 0, 0, 0, "HPRT", "TP801", "1.0",
				new UsbConfiguration[]{config}, "A1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "A1";
					}
				});
		// The false flag registers the device without permission, so UsbActivity has to ask for
		// it, and the test answers with a broadcast.
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
		return device;
	}

	/**
	 * Stand-in for the system print spooler, which Robolectric lacks: the activity's PrintManager
	 * gets a print service that keeps each job it is handed and lists them back.
	 */
	private static void spoolInTest(PrintManager printManager, Activity owner) throws Exception {
		// The handler below fills this list, and the manager reads it back.
		final List<PrintJobInfo> jobs = new ArrayList<PrintJobInfo>();
		Object spooler = Proxy.newProxyInstance(PrintingTest.class.getClassLoader(), new Class<?>[]{IPrintManager.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Calls are told apart by method name: print records a job labelled with
						// its first argument, getPrintJobInfos returns the list, and every other
						// call returns null.
						if (method.getName().equals("print")) {
							PrintJobInfo job = new PrintJobInfo();
							job.setLabel((String) args[0]);
							jobs.add(job);
						} else if (method.getName().equals("getPrintJobInfos")) {
							return jobs;
						}
						return null;
					}
				});
		// PrintManager talks to the system through mService, so each print call goes to the proxy.
		setField(printManager, "mService", spooler);
		// Robolectric builds the manager on the application; the system builds it on the activity.
		setField(printManager, "mContext", owner);
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so the field must be
		// declared there.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as clicks' posted work, broadcasts and
		// activity starts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
