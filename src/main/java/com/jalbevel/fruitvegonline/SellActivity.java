/*
 * Runs the point-of-sale screen. Quick keys grouped by category fill a static cart list, and each
 * entry is priced per unit and taxed; refreshTotal turns the cart into subtotal, tax, discount and
 * a whole-rupee total held in sbtot. Paying stores the customer if new, a Sale with a numbered
 * invoice, and one SaleProduct and stock-ledger entry per cart row. It then may upload the invoice
 * and stock as JSON and shows a receipt to print. A weight scale, reached through a bound USB or
 * Bluetooth serial service chosen by the stored connection type, writes its readings into the
 * weight and unit labels. On first run the screen copies bundled images and a bundled database out
 * of the assets, then restarts itself.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidmads.library.qrgenearator.QRGEncoder;

import com.jalbevel.fruitvegonline.bluetoothweightscale.activity.BluetoothDeviceActivity;
import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialListener;
import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialService;
import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialSocket;
import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.Area;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Customer;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Pincode;
import com.jalbevel.fruitvegonline.model.PrintSettings;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;
import com.jalbevel.fruitvegonline.model.WeightscaleSettings;
import com.jalbevel.fruitvegonline.prefrence.PrefManager;
import com.jalbevel.fruitvegonline.usbweightscale.CustomProber;
import com.jalbevel.fruitvegonline.usbweightscale.activity.DeviceActivity;
import com.jalbevel.fruitvegonline.usbweightscale.service.SerialListener;
import com.jalbevel.fruitvegonline.usbweightscale.service.SerialService;
import com.jalbevel.fruitvegonline.usbweightscale.service.SerialSocket;
import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.imin.image.ILcdManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SellActivity extends PocketClinicalBaseActivity implements ServiceConnection, SerialListener, B_SerialListener {
    /**
     * Discount switch read by refreshTotal. When it is 1, the stored discount in sbtot is applied;
     * any other value makes the discount zero. The discount dialog sets it to 1 (or to 0 on cancel
     * with an empty field), and clearSellItem and onCreate reset it to 0.
     */
    public static int counter;
    private static final String TAG = "printertag";
    /**
     * Always two decimals and at least one integer digit: 0.5 prints as "0.50" and 1234.567 as
     * "1234.57". refreshTotal relies on this fixed shape to split rupees from paise at the last
     * dot.
     */
    protected static NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * The cart. There is one entry per product short name, matched ignoring case, because every
     * add path first searches for that name and overwrites the match. It is static so the static
     * helpers refreshTotal and loadListview can reach it.
     */
    public static List<StockBeanSellItemDetail> sbsidlist = new ArrayList<StockBeanSellItemDetail>();
    /**
     * Shared cursor over the cart. The add, pay and total loops all assign to it, so after any of
     * them it points at whichever entry was visited or created last, not at a chosen one.
     */
    public static StockBeanSellItemDetail sbsid = new StockBeanSellItemDetail();
    /**
     * Totals of the current cart plus the discount setting (type "P" or "R" and its value).
     * refreshTotal replaces it with a new object each time, so any reference kept from before a
     * refresh goes stale.
     */
    public static StockBeanTotal sbtot = new StockBeanTotal();
    /**
     * Category name to Category, filled by loadCategory. viewQuickKeys turns the spinner's text
     * back into a Category filter through it; a later category with the same name replaces the
     * earlier one.
     */
    public static Map<String, Category> categoryMap = new HashMap<String, Category>();
    /**
     * This activity as a Context for the static helpers and adapters. It is set in onCreate before
     * any of them run.
     */
    static Context cont;
    static Socket socket = null;
    /**
     * Weight label written by every scale read path and cleared by status. It is static and
     * re-bound after a configuration change, so callbacks write to the current layout.
     */
    static TextView WeightDisplayM;
    /**
     * Unit label: "Kg" for plain reads, the parsed unit for framed notifications, or status text.
     */
    static TextView MuDisplayM;
    /**
     * Holds scale settings for this screen; no step in this class assigns or reads it.
     */
    static WeightscaleSettings weightsett;
    private static Spinner spinsellcategory;
    private static ListView lvprdcurrentsell;
    /**
     * Adapter for the cart list; loadListview builds a new one on every call.
     */
    static PrdSellListAdapter adapterprdsell;
    /**
     * Adapter behind the quick-key grid. The add paths call notifyDataSetChanged on it, so a
     * product can only be added after refreshQuickKeysGrid has created it.
     */
    static QuickKeysAdapter quickadd;
    /**
     * quicknames and quickimages are the grid's data, rebuilt in refreshQuickKeysGrid from
     * prdtitles and prdImagePath.
     */
    static List<String> quicknames = new ArrayList<String>();
    static List<String> quickimages = new ArrayList<String>();
    /**
     * prdtitles and prdImagePath are parallel lists: the same index holds the short name and the
     * image path of the same product in products1.
     */
    static List<String> prdtitles = new ArrayList<String>();
    static List<String> prdImagePath = new ArrayList<String>();
    private static GridView gridViewQuickKeys;
    private static TextView txtsubtotal;
    private static TextView txttax;
    private static TextView txttotal;
    private static TextView txtdiscount;
    private static TableRow tableRowdiscount;
    /**
     * Products of the selected category, in the order the "sequence" query returns them. The
     * product-ID entry also searches this list, so it only finds products of the category shown.
     */
    private static List<Product> products1;
    /**
     * All customers loaded in onCreate. The suggestion adapter receives this list both as its
     * shown list and as its unfiltered source.
     */
    List<Customer> bydaylist55 = new ArrayList<Customer>();
    /**
     * Scratch object reused for each cart row while paying, and later for each stored row when
     * building the receipt.
     */
    protected SaleProduct saleProduct;
    /**
     * Category attached to the SaleProduct being stored. It is reassigned only when a row has a
     * category name, so a row without one reuses the previous row's value.
     */
    protected Category catgry;
    private ArrayAdapter<String> adaptersellcategory;
    private Button btnsellpay;
    private Button btnsellqrcode;
    private Button btnsellclear;
    private Button btnprevpage;
    private Button btnnextpage;
    private EditText edtsalecustname;
    private EditText edtsalecustmobile;
    private DashboardDetaiAdapter adaptercust;
    private ListView lvcustomer;
    private EditText edtsaleproductid;
    private Button btnprdidenter;
    private Spinner spinsellarea;
    private Spinner spinsellpincode;
    private Button btnaddsellarea;
    private Button btnaddsellpincode;
    private ArrayAdapter<String> adapterArea;
    private ArrayAdapter<String> adapterPincode;
    private LinearLayout sellLayout;
    private Button btnclearmobile;
    /**
     * Store details for the receipt header, read from AppSetting row 1 in onCreate.
     */
    private AppSetting generalSett;
    /**
     * Last weight text and unit parsed by ProcessNotification.
     */
    String LastWeightM = "";
    String LastMuM = "";

    // USB weight scale
    private boolean controlLinesEnabled = false;
    /**
     * Ensures the service-connected callback starts an automatic connect only the first time it
     * fires for this activity instance.
     */
    private boolean initialStart = true;
    /**
     * Scale link state. Connect paths set Pending before trying, success sets True, and every
     * disconnect sets False; teardown only disconnects when the state is not False.
     */
    private Connected connected = Connected.False;
    /**
     * Port opened in connect and used by ControlLines; disconnect sets it back to null.
     */
    private UsbSerialPort usbSerialPort;
    /**
     * USB serial service from the binder. It is null until bound and after onServiceDisconnected
     * or a finishing onPause.
     */
    private SerialService service;
    private ControlLines controlLines;
    private Button btn_connect, btn_Disconnect;
    /**
     * Bluetooth serial service from the binder, under the same lifecycle as the USB one.
     */
    private B_SerialService b_service;
    /**
     * Receiver for the USB permission answer, registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Handles scale messages on the main thread. A notification message stamps LastDateTimeM and
     * parses its byte payload; a progress message only reads its text and changes nothing on
     * screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strMessage;
            byte[] notification;
            switch (msg.what) {
                case MSG_NOTIFICATION:
                    LastDateTimeM = new Date();
                    notification = (byte[]) msg.obj;
                    ProcessNotification(notification);
                    break;
                case MSG_PROGRESS:
                    strMessage = (String) msg.obj;
                    break;
            }
        }
    };
    /**
     * Time of the last notification handled by mHandler.
     */
    Date LastDateTimeM = new Date();

    /**
     * Opens the USB scale saved in preferences. permissionGranted is null on the first attempt and
     * is the user's answer when called back by the permission receiver. Every failure returns
     * early with a "connection failed: ..." status, which status shows as "Not Connected".
     */
    private void connect(Boolean permissionGranted) {
        UsbDevice device = null;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Finds the attached device whose id equals the stored device id; if several matched, the
        // last one would win.
        for (UsbDevice v : usbManager.getDeviceList().values())
            if (v.getDeviceId() == PrefManager.getINtPref(SellActivity.this, PrefManager.PREF_DEVICE))
                device = v;
        if (device == null) {
            status("connection failed: device not found");
            return;
        }
        // Tries the library's default prober first, then the project's custom prober, then forces
        // a CDC-ACM driver for this exact vendor and product id. This lets a device missing from
        // both tables still open as a generic serial port.
        UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
        if (driver == null) {
            driver = CustomProber.getCustomProber().probeDevice(device);
        }
        if (driver == null) {
            ProbeTable probeTable = new ProbeTable();
            probeTable.addProduct(device.getVendorId(), device.getProductId(), CdcAcmSerialDriver.class);
            driver = new UsbSerialProber(probeTable).probeDevice(device);
        }
        if (driver == null) {
            status("connection failed: no driver for device");
            return;
        }
        // The stored port index must exist on the driver. A one-port device with stored index 1
        // fails here, since size 1 <= 1.
        if (driver.getPorts().size() <= PrefManager.getINtPref(SellActivity.this, PrefManager.PREF_PORT)) {
            status("connection failed: not enough ports at device");
            return;
        }
        // Reads the stored port index again to pick the port checked above.
        usbSerialPort = driver.getPorts().get(PrefManager.getINtPref(SellActivity.this, PrefManager.PREF_PORT));
        UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
        // Permission is requested only when nothing is open, no answer has arrived yet and
        // permission is missing. The receiver calls back with a non-null Boolean, so a refusal
        // does not trigger another request.
        if (usbConnection == null && permissionGranted == null && !usbManager.hasPermission(driver.getDevice())) {
            // Uses the immutable flag on API 23 and later, and no flags before that.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.jalbevel.fruitvegonline.GRANT_USB"), flags);
            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
            return;
        }
        // With an answer already given, a null connection is told apart by whether permission is
        // now held: without it the request was refused, with it the open itself failed.
        if (usbConnection == null) {
            if (!usbManager.hasPermission(driver.getDevice()))
                status("connection failed: permission denied");
            else
                status("connection failed: open failed");
            return;
        }

        // Set before opening, so if open or setParameters throws, the error path sees a state
        // other than False and runs disconnect.
        connected = Connected.Pending;
        try {
            usbSerialPort.open(usbConnection);
            // Baud rate comes from preferences; frames are 8 data bits, 1 stop bit, no parity.
            usbSerialPort.setParameters(PrefManager.getINtPref(SellActivity.this, PrefManager.PREF_BAUD), 8, 1, UsbSerialPort.PARITY_NONE);
            // The socket wraps the open connection and port and is handed to the service, which
            // owns reading from then on.
            SerialSocket socket = new SerialSocket(this.getApplicationContext(), usbConnection, usbSerialPort);
            service.connect(socket);
            // usb connect is not asynchronous. connect-success and connect-error are returned immediately from connect
            onSerialConnect();
        } catch (Exception e) {
            // Any open, parameter or service failure is reported as "connection failed: <message>"
            // and the port is released through disconnect.
            onSerialConnectError(e);
        }
    }

    /**
     * Clears the weight and shows str in the unit label. Any text containing "connection failed"
     * collapses to "Not Connected"; other text such as "connecting..." or "connection lost:
     * timeout" is shown as given.
     */
    public void status(String str) {
        Log.e("RTRTRT", "status: " + str);
        WeightDisplayM.setText("");
        if (str.contains("connection failed")) {
            MuDisplayM.setText("Not Connected");
        } else {
            MuDisplayM.setText(str);
        }
    }

    /**
     * Takes the service from the binder that matches the stored connection type ("U" for USB, "B"
     * for Bluetooth, any case) and attaches this activity as its listener. The first connection
     * then posts a connect on the UI thread.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
            service = ((SerialService.SerialBinder) binder).getService();
            service.attach(this);
            if (initialStart) {
                initialStart = false;
                runOnUiThread(this::connect);
            }
        } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
            b_service = ((B_SerialService.SerialBinder) binder).getService();
            b_service.attach(this);
            if (initialStart) {
                initialStart = false;
                runOnUiThread(this::b_connect);
            }
        }
    }

    /**
     * Drops the service reference for the stored connection type so later code sees it as unbound.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
            service = null;
        } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
            b_service = null;
        }

    }

    /**
     * Connects the Bluetooth scale at the stored address. An invalid address makes getRemoteDevice
     * throw, which ends in the same error path as a failed connect. Success arrives later through
     * onSerialConnect.
     */
    private void b_connect() {
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrefManager.getPref(this, PrefManager.PREF_DEVICE_ADDRESS));
            status("connecting...");
            connected = Connected.Pending;
            B_SerialSocket socket = new B_SerialSocket(this.getApplicationContext(), device);
            b_service.connect(socket);
        } catch (Exception e) {
            onSerialConnectError(e);
        }
    }

    /**
     * Starting the service, not only binding it, keeps it running apart from the binding. If it is
     * already bound, as when returning to this screen, the activity just re-attaches as listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
            if (this.service != null) {
                this.service.attach(this);
            } else
                startService(new Intent(this, SerialService.class));
        } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
            if (this.b_service != null) {
                b_service.attach(this);
            } else {
                startService(new Intent(this, B_SerialService.class));
            }
        }
    }

    /**
     * No-argument form used as a method reference; null means no permission answer has been
     * received yet.
     */
    private void connect() {
        connect(null);
    }

    /**
     * Ends an open or pending scale link, stops the matching service and unregisters the USB
     * permission receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
            if (connected != Connected.False)
                disconnect();
            stopService(new Intent(this, SerialService.class));
        } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
            if (connected != Connected.False)
                b_disconnect();
            stopService(new Intent(this, B_SerialService.class));
        }
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * State is set to False before calling the service, so the screen counts as disconnected even
     * if the call throws.
     */
    private void b_disconnect() {
        try {
            connected = Connected.False;
            b_service.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State is cleared first, as in the Bluetooth variant; the port reference is dropped only if
     * the service call returns normally.
     */
    private void disconnect() {
        try {
            connected = Connected.False;
            service.disconnect();
            usbSerialPort = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the listener when the screen goes out of view, unless it is stopping only for a
     * configuration change. Exceptions are logged so super.onStop still runs.
     */
    @Override
    public void onStop() {
        try {
            if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                if (this.service != null && !this.isChangingConfigurations())
                    this.service.detach();
            } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                if (this.b_service != null && !this.isChangingConfigurations())
                    b_service.detach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Marks the link live and shows "connected" with a weight of "00". Control-line polling starts
     * only when controlLinesEnabled is set.
     */
    @Override
    public void onSerialConnect() {
        try {
            status("connected");
            connected = Connected.True;
            if (controlLinesEnabled)
                controlLines.start();
            WeightDisplayM.setText("00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the failure as "Not Connected" through status and tears down the link for the stored
     * connection type.
     */
    @Override
    public void onSerialConnectError(Exception e) {
        try {
            status("connection failed: " + e.getMessage());
            if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                disconnect();
            } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                b_disconnect();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * USB reads deliver one byte array per call.
     */
    @Override
    public void onSerialRead(byte[] data) {
        receive(data);
    }

    /**
     * Shows "connection lost: <message>" verbatim, because it lacks the "connection failed" text,
     * then tears down the link.
     */
    @Override
    public void onSerialIoError(Exception e) {
        try {
            status("connection lost: " + e.getMessage());
            if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                disconnect();
            } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                b_disconnect();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Turns one USB read into the weight label. It marks the scale as live in
     * SharedPrefrenceManager, skips a reading of exactly "00000" after trimming, and otherwise
     * strips the signs and shows the parsed number.
     */
    private void receive(byte[] dataa) {
        try {
            SharedPrefrenceManager.setString(this, SharedPrefrenceManager.ONOFF, "ON");
            String receivedData = new String(dataa);
            Log.e("TRTRTRT", "receivedData  " + receivedData);
            // Only the exact text "00000" is skipped. A reading such as "0.000" still shows, as
            // "0.0".
            if (!receivedData.trim().equals("00000")) {
                try {
                    // Removes every '+' and '-', so "-001.250" becomes "001.250", which parses to
                    // 1.25 and is shown as "1.25". A negative reading therefore displays as
                    // positive.
                    receivedData = receivedData.replace("+", "").replace("-", "").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Text that is not a number, for example one that still carries unit letters,
                // throws here. The outer catch logs it and both labels keep their previous values.
                WeightDisplayM.setText("" + Double.parseDouble(receivedData));
                MuDisplayM.setText("Kg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bluetooth reads arrive as a queue of byte chunks.
     */
    @Override
    public void onSerialRead(ArrayDeque<byte[]> datas) {
        b_receive(datas);
    }

    // Bluetooth weight scale
    private void b_receive(ArrayDeque<byte[]> datas) {
        // Shows the first queued chunk as raw text without parsing; later chunks in the queue are
        // not read here. A chunk of "0" after trimming is skipped. An empty queue makes poll
        // return null, and the resulting exception is caught and logged.
        try {
            SharedPrefrenceManager.setString(this, SharedPrefrenceManager.ONOFF, "ON");
            String receivedData = new String(datas.poll());
            if (!receivedData.trim().equals("0")) {
                Log.e("TRTRTRT", "receivedData " + receivedData);
                WeightDisplayM.setText(receivedData);
                MuDisplayM.setText("Kg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a framed reading: the bytes between the first '!' and the next '#'. If the last
     * framed byte is 15 or less it is dropped, and if the byte three from the end is above 57, the
     * last four bytes become the unit. For example, the bytes of "1.250 kg " followed by a
     * carriage return give weight "1.250" and unit "kg". Only the first '!' is examined; if no '#'
     * follows it, nothing changes.
     */
    void ProcessNotification(byte[] data) {
        int i;
        // Fewer than two bytes cannot hold both markers.
        if (data.length < 2) return;
        int iLen = data.length;
        // Search for a payload framed by '!' and '#': the weight, optionally followed by a unit
        for (i = 0; i < iLen; i++) {
            if (data[i] == 33) //'!' start of payload
            {
                for (int j = i; j < iLen; j++) {
                    if (data[j] == 35) //'#' end of payload
                    {
                        // The payload excludes both markers: with '!' at index 0 and '#' at index
                        // 11, it holds the 10 bytes at indexes 1 to 10.
                        byte[] arrText = new byte[j - i - 1];
                        System.arraycopy(data, i + 1, arrText, 0, arrText.length);
                        String sPayloadData = "";
                        int payloadLen = arrText.length;
                        // Only a payload whose last byte is 15 or less gets the unit split.
                        // Otherwise the whole payload, trailing bytes included, becomes the weight
                        // text.
                        if (arrText[payloadLen - 1] <= 15) {
                            payloadLen--;
                            // After dropping the last byte, fewer than three bytes cannot hold a
                            // unit check, so the frame is ignored.
                            if (payloadLen < 3) return;
                            // In the example, the payload length is 9 after the drop, index 6
                            // holds 'k' (above 57), and the unit is taken from indexes 5 to 8 ("
                            // kg ") and trimmed to "kg".
                            if (arrText[payloadLen - 3] > 57) {
                                sPayloadData = new String(arrText, payloadLen - 4, 4);
                                payloadLen -= 4;
                            }
                        }
                        // Weight text is whatever precedes the unit, or the whole payload when no
                        // unit was split off.
                        String sPayload = new String(arrText, 0, payloadLen);
                        UpdateWeight(sPayload);
                        MuDisplayM.setText(sPayloadData.trim());
                        LastWeightM = sPayload;
                        LastMuM = sPayloadData.trim();
                        return;
                    }
                }
                // A '!' with no '#' after it ends the search; any later '!' is never examined.
                return;
            }
        }
    }

    private void UpdateWeight(String sWeight) {
        WeightDisplayM.setText(sWeight);
    }

    /**
     * Shows msg in a dialog whose only button closes it.
     */
    private void ShowMessage(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Builds the screen in a fixed order. Views are bound before the helpers that read them, the
     * permission receiver is registered before the service bind that can trigger a connect, and
     * the first-run restore may finish and relaunch the activity before the remaining setup
     * matters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Lifts the thread policy so that disk and network work done on the main thread, such as
        // the DAO queries below, is not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        System.out.println("on create");
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sellLayout = (LinearLayout) layoutInflater.inflate(R.layout.selllandscape, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sellLayout.setLayoutParams(lp);
        // The layout is added into dataContainer, a container provided by the base activity.
        dataContainer.addView(sellLayout);
        // Must be set before any helper below, since they all use cont as their Context.
        cont = this;
        // Calls DaoService.getInstance with this context before any data access on this screen.
        DaoService.getInstance(this);
        spinsellcategory = (Spinner) sellLayout.findViewById(R.id.spinsellcategory);
        btnprevpage = (Button) sellLayout.findViewById(R.id.btnprevpage);
        // The previous-page listener also changes btnnextpage, which is bound on the next lines,
        // before any click can happen.
        previousCategory(btnprevpage);
        btnnextpage = (Button) sellLayout.findViewById(R.id.btnnextpage);
        nextCategory(btnnextpage);
        spinsellarea = (Spinner) sellLayout.findViewById(R.id.spinsellarea);
        spinsellpincode = (Spinner) sellLayout.findViewById(R.id.spinsellpincode);
        btnaddsellarea = (Button) sellLayout.findViewById(R.id.btnaddsellarea);
        btnaddsellpincode = (Button) sellLayout.findViewById(R.id.btnaddsellpincode);
        edtsalecustname = (EditText) sellLayout.findViewById(R.id.edtsalecustname);
        edtsalecustmobile = (EditText) sellLayout.findViewById(R.id.edtsalecustmobile);
        lvcustomer = (ListView) sellLayout.findViewById(R.id.lvcustomer);
        btnclearmobile = (Button) sellLayout.findViewById(R.id.btnclearmobile);
        edtsaleproductid = (EditText) sellLayout.findViewById(R.id.edtsaleproductid);
        btnprdidenter = (Button) sellLayout.findViewById(R.id.btnprdidenter);
        // loadArea and loadPincode set the selection through the spinner fields, so those fields
        // must be bound first.
        loadArea(spinsellarea);
        loadPincode(spinsellpincode);
        WeightDisplayM = (TextView) sellLayout.findViewById(R.id.WtDisplay);
        MuDisplayM = (TextView) sellLayout.findViewById(R.id.MuDisplay);
        btn_connect = (Button) sellLayout.findViewById(R.id.btn_connect);
        btn_Disconnect = (Button) sellLayout.findViewById(R.id.btn_Disconnect);
        // Handles only the USB permission broadcast. It passes the granted flag as a non-null
        // Boolean, so connect goes straight to opening or to a final failure instead of asking
        // again.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.e("TRTRTRT", "intent   " + intent.getAction());
                    if ("com.jalbevel.fruitvegonline.GRANT_USB".equals(intent.getAction())) {
                        Boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        connect(granted);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Android 13 and later needs an explicit export flag for runtime receivers; this one is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, new android.content.IntentFilter("com.jalbevel.fruitvegonline.GRANT_USB"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiver, new android.content.IntentFilter("com.jalbevel.fruitvegonline.GRANT_USB"));
        // Binds the service for the stored connection type; its callback then attaches and
        // connects. With any other type stored, no scale service is bound.
        try {
            if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                bindService(new Intent(this, SerialService.class), this, Context.BIND_AUTO_CREATE);
            } else if (PrefManager.getPref(this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                bindService(new Intent(this, B_SerialService.class), this, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Connect button: a small dialog offers USB or Bluetooth and opens the device screen for
        // that type. The actual link is made later, when this screen binds the service again.
        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog viewDialogftp44 = new Dialog(cont);
                    viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.weigh_scale_select_dialog, null);
                    viewDialogftp44.setContentView(dialogLayout);
                    viewDialogftp44.setCancelable(true);
                    viewDialogftp44.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
                    try {
                        viewDialogftp44.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewDialogftp44.show();
                    Button btnUsb = viewDialogftp44.findViewById(R.id.btnUsb);
                    Button btnBluetooth = viewDialogftp44.findViewById(R.id.btnBluetooth);

                    btnUsb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewDialogftp44.dismiss();
                            try {
                                Intent intent = new Intent(SellActivity.this, DeviceActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    btnBluetooth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewDialogftp44.dismiss();
                            try {
                                Intent intent = new Intent(SellActivity.this, BluetoothDeviceActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Disconnect button: after confirmation it ends the link and stops the service for the
        // stored type. The binding itself stays in place.
        btn_Disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SellActivity.this);
                    builder1.setTitle("Confirm Disconnect...");
                    builder1.setMessage("Are you sure you want disconnect?");
                    builder1.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    try {
                                        // Each branch first disconnects, but only if a link is
                                        // open or pending, then stops the matching service.
                                        if (PrefManager.getPref(SellActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                                            if (connected != Connected.False)
                                                disconnect();
                                            stopService(new Intent(SellActivity.this, SerialService.class));
                                        } else if (PrefManager.getPref(SellActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                                            if (connected != Connected.False)
                                                b_disconnect();
                                            stopService(new Intent(SellActivity.this, B_SerialService.class));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    builder1.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Remembers the chosen area in preferences so loadArea can reselect it later. Index 0 is
        // the "Select Area" placeholder and is never saved.
        spinsellarea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 != 0) {
                    try {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString(Apputil.AREA_PREF, spinsellarea.getSelectedItem().toString().trim());
                        edit.commit();
                    } catch (Exception e) {
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Same as the area listener: position 0 is the placeholder, and other picks are saved for
        // loadPincode.
        spinsellpincode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 != 0) {
                    try {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString(Apputil.PINCODE_PREF, spinsellpincode.getSelectedItem().toString().trim());
                        edit.commit();
                    } catch (Exception e) {
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Add-area button: builds an inline text field in a dialog; the padding and height are in
        // dp, converted with the screen density.
        btnaddsellarea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout ll = new LinearLayout(cont);
                ll.setOrientation(LinearLayout.VERTICAL);
                // 20 dp of padding; on a screen with density 2.0 this is 40 px.
                int patchAll = (int) (20 * cont.getResources().getDisplayMetrics().density);
                ll.setPadding(patchAll, patchAll, patchAll, 0);
                final EditText input = new EditText(cont);
                int height = (int) (55 * cont.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                input.setLayoutParams(lp);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText("");
                input.setHint("Add New Area");
                input.setSingleLine(true);
                int padd = patchAll / 2;
                input.setPadding(padd, 0, padd, 0);
                input.setBackgroundResource(R.drawable.bg_edittext);
                input.setTextColor(Color.parseColor("#2D3748"));
                ll.addView(input);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
                alertDialogBuilder.setTitle("Add New Area");
                alertDialogBuilder.setView(ll);
                alertDialogBuilder.setPositiveButton("Add Area", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Area are = new Area();
                        String areaname = input.getText().toString().trim();
                        // Blank input, after trimming, stores nothing and only shows a toast.
                        if (areaname != null && areaname.length() > 0) {
                            are.setAreaName(areaname);
                            DaoService.getInstance(cont).executeService("Area", "insert", are, null);
                            dialog.dismiss();
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
                            SharedPreferences.Editor edit = pref.edit();
                            // The new area is saved as the preferred one before reloading, so
                            // loadArea selects it in the refreshed spinner.
                            edit.putString(Apputil.AREA_PREF, areaname);
                            edit.commit();
                            loadArea(spinsellarea);
                            Toast.makeText(cont, "Area Successful Added.", Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(cont, "Area not saved!!!\n--------------------- \nArea Name Field is empty.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();


            }
        });

        // Add-pincode button: the same dialog as for areas, but with a numeric keyboard.
        btnaddsellpincode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout ll = new LinearLayout(cont);
                ll.setOrientation(LinearLayout.VERTICAL);
                int patchAll = (int) (20 * cont.getResources().getDisplayMetrics().density);
                ll.setPadding(patchAll, patchAll, patchAll, 0);
                final EditText input = new EditText(cont);
                int height = (int) (55 * cont.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                input.setLayoutParams(lp);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setText("");
                input.setHint("Pincode");
                input.setSingleLine(true);
                int padd = patchAll / 2;
                input.setPadding(padd, 0, padd, 0);
                input.setBackgroundResource(R.drawable.bg_edittext);
                input.setTextColor(Color.parseColor("#2D3748"));
                ll.addView(input);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
                alertDialogBuilder.setTitle("Add New Pincode");
                alertDialogBuilder.setView(ll);
                alertDialogBuilder.setPositiveButton("Add Pincode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Pincode pin = new Pincode();
                        String areaname = input.getText().toString().trim();
                        // The pincode is stored as text, and only after trimming shows it is not
                        // blank.
                        if (areaname != null && areaname.length() > 0) {
                            pin.setPincodeName(areaname);
                            DaoService.getInstance(cont).executeService("Pincode", "insert", pin, null);
                            dialog.dismiss();
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString(Apputil.PINCODE_PREF, areaname);
                            edit.commit();
                            loadPincode(spinsellpincode);
                            Toast.makeText(cont, "Pincode Successful Added.", Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(cont, "Pincode not saved!!!\n--------------------- \nPincode Field is empty.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();


            }
        });


        btnprdidenter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Blank text is rejected before searching.
                String edtstr = edtsaleproductid.getText().toString().trim();
                if (edtstr.length() <= 0) {
                    Toast.makeText(SellActivity.this, "Invalid Product ID.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Compares the typed text with each product id as text, ignoring case. "7" matches
                // id 7 but not 17, and every matching product is added.
                for (int i = 0; i < products1.size(); i++) {
                    Product product3 = products1.get(i);
                    String idstr = "" + product3.getId();
                    String namestr = "" + product3.getPrdShortName();
                    if (edtstr.equalsIgnoreCase(idstr)) {
                        OnClickQuickKeys22(namestr, product3);
                    }
                }

                // The field is cleared whether or not a product matched.
                edtsaleproductid.setText("");

            }

        });

        // Wires the discount button; the dialog it opens changes sbtot and counter.
        Button btnselldiscount = (Button) sellLayout.findViewById(R.id.btnselldiscount);
        discountButton(btnselldiscount);

        // The discount row stays hidden until refreshTotal finds a discount above zero.
        tableRowdiscount = (TableRow) sellLayout.findViewById(R.id.tableRowdiscount);
        tableRowdiscount.setVisibility(View.GONE);
        txtdiscount = (TextView) sellLayout.findViewById(R.id.txtdiscount);
        // A new screen starts with no discount applied.
        counter = 0;
        btnsellpay = (Button) sellLayout.findViewById(R.id.btnsellpay);
        btnsellqrcode = (Button) sellLayout.findViewById(R.id.btnsellqrcode);
        btnsellclear = (Button) sellLayout.findViewById(R.id.btnsellclear);
        gridViewQuickKeys = (GridView) sellLayout.findViewById(R.id.gridViewQuickKeys);
        txtsubtotal = (TextView) sellLayout.findViewById(R.id.txtsubtotal);
        txttax = (TextView) sellLayout.findViewById(R.id.txttax);
        txttotal = (TextView) sellLayout.findViewById(R.id.txttotal);
        // Filling the category spinner before otherMethod attaches its listener. The first
        // selection then lands once the listener is in place and loads that category's quick keys.
        loadCategory(spinsellcategory);
        otherMethod();
        // The cart list must be bound before loadListview, which sets an adapter on it.
        lvprdcurrentsell = (ListView) sellLayout.findViewById(R.id.lvprdcurrentsell);
        loadListview();
        payBillMethod(btnsellpay);
        showGenerateQRCode(btnsellqrcode);
        // Store details for receipts come from AppSetting row 1.
        generalSett = (AppSetting) DaoService.getInstance(cont).executeService("AppSetting", "get",
                new BaseEntity(1L), null);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // "databsefresh" is "no" until restoreDatabase has copied the bundled database, and "yes"
        // afterwards.
        String issaved = pref.getString("databsefresh", "no");
        String prcustnm = pref.getString(Apputil.PREF_CUST_NAME, "");
        String prcustmob = pref.getString(Apputil.PREF_CUST_MOBILE, "");

        // First run: restoreDatabase copies assets, sets the flag and relaunches this activity.
        if (issaved.equalsIgnoreCase("no")) {
            restoreDatabase();

        } else {

            // Later runs only store the storage root that viewQuickKeys uses to build image paths.
            try {
                String extStorageDirectoryMain = "";
                // If API level minimum 30(Android 11.0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    // On Android 11 and later this is the app's own Downloads folder; earlier
                    // versions use the shared external storage root.
                    extStorageDirectoryMain = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                }else{
                    extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
                }

                Log.e("TRTRTRT", "===extStorageDirectoryMain ===" + extStorageDirectoryMain);

                SharedPreferences pref1 = PreferenceManager
                        .getDefaultSharedPreferences(cont);
                SharedPreferences.Editor edit = pref1.edit();
                edit.putString(Apputil.STORAGEPATH_PREF, extStorageDirectoryMain + "");
                edit.commit();

            } catch (Exception e) {
                Log.e("TRTRTRT", "===Exception 3===" + e);
                e.printStackTrace();

            }
        }
        // The saved customer is restored before the text watchers below are attached, so restoring
        // neither opens the suggestion list nor rewrites the preferences.
        edtsalecustname.setText("" + prcustnm);
        edtsalecustmobile.setText("" + prcustmob);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);

        try {
            // The customer row count is passed as the max-record limit for the find that loads
            // every customer for suggestions.
            long maxrecord = (Long) DaoService.getInstance(cont).executeService("Customer", "count", new Customer(), null);
            ExtraParams extraParams = new ExtraParams();
            extraParams.setMaxrecord(maxrecord);
            bydaylist55 = (List<Customer>) DaoService.getInstance(cont).executeService("Customer", "find", new Customer(), extraParams);

            // The same list is passed as the shown list and the filter source; the filter later
            // swaps only the shown list.
            adaptercust = new DashboardDetaiAdapter(cont, bydaylist55, bydaylist55);
            lvcustomer.setAdapter(adaptercust);
            adaptercust.notifyDataSetChanged();
            lvcustomer.setVisibility(View.GONE);
        } catch (Exception e6) {
            e6.printStackTrace();
        }

        // Name field: filters suggestions and mirrors the text into preferences on each change.
        // Payment reads the customer from these preferences, not from the field.
        edtsalecustname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the suggestions. Otherwise the filter runs and the list is
                // shown at once, before the filtered results are published.
                if (s.length() <= 0) {
                    lvcustomer.setVisibility(View.GONE);
                } else {
                    adaptercust.getFilter().filter(s);
                    lvcustomer.setVisibility(View.VISIBLE);
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(Apputil.PREF_CUST_NAME, "" + s);
                edit.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mobile field: the same filter, which matches name, id or mobile, so either field finds a
        // customer. Its text is saved under the mobile key.
        edtsalecustmobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    lvcustomer.setVisibility(View.GONE);
                } else {
                    adaptercust.getFilter().filter(s);
                    lvcustomer.setVisibility(View.VISIBLE);
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(Apputil.PREF_CUST_MOBILE, "" + s);
                edit.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clears both fields and the saved customer, so the next payment is stored without a
        // customer.
        btnclearmobile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edtsalecustname.setText("");
                edtsalecustmobile.setText("");
                lvcustomer.setVisibility(View.GONE);
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(cont);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(Apputil.PREF_CUST_MOBILE, "");
                edit.putString(Apputil.PREF_CUST_NAME, "");
                edit.commit();
            }
        });


    }

    /**
     * Fills an area spinner with a "Select Area" placeholder followed by every stored area name,
     * then selects the saved preferred area. Callers pass spinsellarea, which is also the field
     * used for the selection.
     */
    private void loadArea(Spinner spinsellarea230) {
        long maxrecord = (Long) DaoService.getInstance(cont).executeService("Area", "count", new Area(), null);
        System.out.println("countbaseunit=" + maxrecord);
        ExtraParams extraParams22 = new ExtraParams();
        extraParams22.setMaxrecord(maxrecord);
        List<Area> are = (List<Area>) DaoService.getInstance(cont).executeService("Area", "find",
                new Area(), extraParams22);

        List<String> lsare = new ArrayList<String>();
        // The list is new, so the placeholder is always added and sits at index 0; the listeners
        // and payment rely on that index.
        if (!lsare.contains("Select Area")) {
            lsare.add("Select Area");
        }
        Iterator<Area> itrAre = are.iterator();
        while (itrAre.hasNext()) {
            Area area = (Area) itrAre.next();

            lsare.add(area.getAreaName());
        }
        adapterArea = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, lsare);
        adapterArea.setDropDownViewResource(R.layout.customer_spinner);
        spinsellarea230.setAdapter(adapterArea);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
        String areapref = pref.getString(Apputil.AREA_PREF, "");
        try {
            // getPosition gives -1 when the saved name is not in the list. Selecting a real entry
            // also fires the listener, which saves the same name again.
            int sp = adapterArea.getPosition(areapref);
            spinsellarea.setSelection(sp);
        } catch (Exception e) {
            int sp = 0;
            spinsellarea.setSelection(sp);
        }

    }

    /**
     * Same steps as loadArea, for pincodes and the pincode preference.
     */
    private void loadPincode(Spinner spinsellpincode230) {
        long maxrecord = (Long) DaoService.getInstance(cont).executeService("Pincode", "count", new Area(), null);
        ExtraParams extraParams22 = new ExtraParams();
        extraParams22.setMaxrecord(maxrecord);
        List<Pincode> pin = (List<Pincode>) DaoService.getInstance(cont).executeService("Pincode", "find",
                new Pincode(), extraParams22);

        List<String> lspin = new ArrayList<String>();
        // The pincode placeholder is always at index 0, the same as for areas.
        if (!lspin.contains("Select Pincode")) {
            lspin.add("Select Pincode");
        }
        Iterator<Pincode> itrPin = pin.iterator();
        while (itrPin.hasNext()) {
            Pincode pincode = (Pincode) itrPin.next();

            lspin.add(pincode.getPincodeName());
        }
        adapterPincode = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, lspin);
        adapterPincode.setDropDownViewResource(R.layout.customer_spinner);
        spinsellpincode230.setAdapter(adapterPincode);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
        String pincodepref = pref.getString(Apputil.PINCODE_PREF, "");
        try {
            // Reselects the saved pincode by name, looked up in the adapter just built.
            int sp = adapterPincode.getPosition(pincodepref);
            spinsellpincode.setSelection(sp);
        } catch (Exception e) {
            int sp = 0;
            spinsellpincode.setSelection(sp);
        }

    }

    /**
     * Adds product p to the cart, called from the product-ID button. When the product allows price
     * editing ("yes", any case), the price comes from an existing cart row or from a dialog;
     * otherwise the non-editable path decides quantity.
     */
    protected void OnClickQuickKeys22(String prname, Product p) {
        System.out.println("Click by OnClickQuickKeys22=========");
        String prcedt = p.getPrdPriceEdit();
        System.out.println("prcedt==" + prcedt + ",name==" + p.getPrdShortName());
        // Only "yes", in any case, enables price editing; every other value, including null-safe
        // strings like "no", takes the non-editable path.
        if (prcedt.equalsIgnoreCase("yes")) {
            double pr = 0, pricemain22 = 0;
            // Unit price is retail price divided by the base quantity: retail 40 with base "0.5"
            // gives 80 per unit. A base of "0" gives Infinity, and non-numeric text throws.
            pr = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));
            pricemain22 = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));

            int listprice = 0;
            // A product already in the cart, matched by short name ignoring case, keeps the price
            // stored on its row.
            if (sbsidlist.size() > 0) {
                for (int k = 0; k < sbsidlist.size(); k++) {
                    sbsid = sbsidlist.get(k);
                    if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                        pr = sbsid.getSbItemPrice();
                        pricemain22 = sbsid.getSbItemPrice();
                        listprice = listprice + 1;
                    }
                }
            }
            // With a price already in the cart, no price dialog is shown and the stored price is
            // reused.
            if (listprice > 0) {
                methodwithpriceedit22(pr, pricemain22, p);

            } else {
                pr = ((1 * p.getPrdRetailPrice()) / Double
                        .parseDouble(p.getBase()));
                pricemain22 = ((1 * p.getPrdRetailPrice()) / Double
                        .parseDouble(p.getBase()));
                // Copied into an effectively final local, because pricemain22 is reassigned above
                // and could not be captured by the dialog listener.
                double pricemain2 = pricemain22;

                LinearLayout ll = new LinearLayout(cont);
                ll.setOrientation(LinearLayout.VERTICAL);
                int patchAll = (int) (20 * cont.getResources().getDisplayMetrics().density);
                ll.setPadding(patchAll, patchAll, patchAll, 0);
                final EditText input77 = new EditText(cont);
                int height = (int) (55 * cont.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                input77.setLayoutParams(lp);
                input77.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // The price field opens with the unit price, for example "80.0".
                input77.setText("" + pr);
                input77.setHint("Add Item Price");
                input77.setSingleLine(true);
                int padd = patchAll / 2;
                input77.setPadding(padd, 0, padd, 0);
                input77.setBackgroundResource(R.drawable.bg_edittext);
                input77.setTextColor(Color.parseColor("#2D3748"));
                ll.addView(input77);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
                alertDialogBuilder.setTitle("Add Item Price");
                alertDialogBuilder.setView(ll);
                alertDialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A blank field adds nothing; the dialog just closes.
                        String priceText = input77.getText().toString().trim();
                        if (priceText.length() > 0) {
                            double prstr = 0;
                            try {
                                prstr = Double.parseDouble(priceText);
                            } catch (Exception e) {
                                Toast.makeText(cont,
                                        "You Enter Invalid Formate!!!", Toast.LENGTH_LONG)
                                        .show();
                                prstr = 0;
                            }
                            // The entered price goes on as the selling price, while pricemain2
                            // keeps the list price, so the stored sale row carries both.
                            if (prstr > 0) {
                                methodwithpriceedit22(prstr, pricemain2, p);
                            } else {
                                Toast.makeText(cont, "Price can not be 0.",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Builder buttons dismiss the dialog after this handler whether or not
                        // this line runs.
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();


            }

        } else {
            // Products without price editing always sell at the computed unit price.
            methodwithoutpriceedit22(p);
        }
    }

    /**
     * Adds or updates p in the cart at the list unit price. Mode "2" asks for a quantity; every
     * other mode, "0" included, takes the base quantity directly, and those two branches perform
     * the same steps.
     */
    private void methodwithoutpriceedit22(Product p) {
        String weightauto = p.getWeightAuto();
        String tempBlue = SharedPrefrenceManager
                .getString(cont, SharedPrefrenceManager.ONOFF);
        System.out.println("tempBlue==" + tempBlue);
        System.out.println("weightauto==" + weightauto);
        // Quantity mode: asks for a quantity and prefills it with the base quantity.
        if (weightauto.equalsIgnoreCase("2")) {

            final double pr1 = Double.parseDouble(p.getBase());

            LinearLayout ll = new LinearLayout(cont);
            ll.setOrientation(LinearLayout.VERTICAL);
            int patchAll = (int) (20 * cont.getResources().getDisplayMetrics().density);
            ll.setPadding(patchAll, patchAll, patchAll, 0);
            final EditText input = new EditText(cont);
            int height = (int) (55 * cont.getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            input.setLayoutParams(lp);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Prefilled with the base, for example "0.5" for a product sold per half unit.
            input.setText("" + pr1);
            input.setHint("Add Item Quantity");
            input.setSingleLine(true);
            int padd = patchAll / 2;
            input.setPadding(padd, 0, padd, 0);
            input.setBackgroundResource(R.drawable.bg_edittext);
            input.setTextColor(Color.parseColor("#2D3748"));
            ll.addView(input);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
            alertDialogBuilder.setTitle("Add Item Quantity");
            alertDialogBuilder.setView(ll);
            alertDialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String qtyText = input.getText().toString().trim();
                    if (qtyText.length() > 0) {
                        double wth = 0;
                        try {
                            wth = Double.parseDouble(qtyText);
                        } catch (Exception e) {
                            Toast.makeText(cont, "You Enter Invalid Formate!!!",
                                    Toast.LENGTH_LONG).show();
                            wth = 0;
                        }
                        if (wth > 0) {
                            double pr2 = 0, pricemain22 = 0;
                            // Unit price is recomputed when the dialog is confirmed, from the same
                            // retail price and base as outside.
                            pr2 = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));
                            pricemain22 = ((1 * p.getPrdRetailPrice()) / Double
                                    .parseDouble(p.getBase()));
                            double pr = pr2;
                            double totprice = ((wth * pr));
                            // tax
                            double xx = Math.floor(p.getPrdTaxRate() * totprice);
                            // Tax is floored to whole paise: rate 5 on a line total of 47.50 gives
                            // floor(237.5) = 237, so 2.37.
                            double taxpricetotal = (xx / 100);
                            // An existing row for the same short name is overwritten with the new
                            // quantity, price and tax instead of gaining a second row.
                            if (sbsidlist.size() > 0) {
                                for (int k = 0; k < sbsidlist.size(); k++) {
                                    sbsid = sbsidlist.get(k);
                                    if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                                        // The quantity replaces the old one rather than adding to
                                        // it: entering 2 for a row that had 1 leaves 2.
                                        sbsid.setSbItemQty(wth);
                                        sbsid.setSbItemTotalPrice(totprice);
                                        sbsid.setSbItemPrice(pr);
                                        sbsid.setPricemain(pricemain22);
                                        sbsid.setSbItemTaxTotal(taxpricetotal);
                                        loadListview();
                                        quickadd.notifyDataSetChanged();
                                        // This early return skips the explicit refreshTotal below,
                                        // but loadListview has just recomputed the totals because
                                        // the cart is not empty.
                                        return;
                                    }
                                }

                                // No row matched. The loop left sbsid pointing at the last row, so
                                // a fresh object is needed before filling it.
                                sbsid = new StockBeanSellItemDetail();
                                sbsid.setSbItemQty(wth);
                                sbsid.setSbItemshortName(p.getPrdShortName());
                                sbsid.setSbItemprid((int) p.getId());
                                sbsid.setSbItemLongName(p.getPrdLongName());
                                sbsid.setItemcode(p.getIdprd() + "");
                                if (p.getCategoryType() != null) {
                                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                                }
                                if (p.getBaseUnitType() != null) {
                                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());
                                }
                                sbsid.setSbItemPrice(pr);
                                sbsid.setPricemain(pricemain22);
                                sbsid.setSbItemTotalPrice(totprice);
                                sbsid.setSbItemTax(p.getPrdTaxRate());
                                sbsid.setSbItemTaxTotal(taxpricetotal);
                                sbsidlist.add(sbsid);
                                loadListview();
                                quickadd.notifyDataSetChanged();
                            } else {
                                sbsid = new StockBeanSellItemDetail();
                                sbsid.setSbItemQty(wth);
                                sbsid.setSbItemprid((int) p.getId());
                                sbsid.setSbItemshortName(p.getPrdShortName());
                                sbsid.setSbItemLongName(p.getPrdLongName());
                                sbsid.setItemcode(p.getIdprd() + "");
                                if (p.getCategoryType() != null) {
                                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                                }
                                if (p.getBaseUnitType() != null) {
                                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                                }
                                sbsid.setSbItemPrice(pr);
                                sbsid.setPricemain(pricemain22);
                                sbsid.setSbItemTotalPrice(totprice);
                                sbsid.setSbItemTax(p.getPrdTaxRate());
                                sbsid.setSbItemTaxTotal(taxpricetotal);
                                sbsidlist.add(sbsid);
                                loadListview();
                            }
                            // refresh total area
                            refreshTotal();
                            // Redraws the quick-key grid after the cart changed.
                            quickadd.notifyDataSetChanged();
                        } else {
                            // Zero, a negative number or unparsable text ends here without
                            // touching the cart. Unparsable text has already shown its own toast.
                            Toast.makeText(
                                    cont,
                                    "Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(cont, "Qantity Field can not be blank.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
            return;
        }
        // Direct mode: one press adds the base quantity at the list unit price, with no dialog.
        if (weightauto.equalsIgnoreCase("0")) {
            // With base "0.5" and retail 40, quantity is 0.5 and unit price 80, so the line total
            // is 40.00.
            double wth = Double.parseDouble(p.getBase());
            double pr = 0, pricemain22 = 0;
            pr = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));

            pricemain22 = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));
            double totprice = ((wth * pr));
            // tax
            double xx = Math.floor(p.getPrdTaxRate() * totprice);
            double taxpricetotal = (xx / 100);
            // As in the dialog path, a matching row is overwritten, so pressing the key twice
            // still leaves quantity 0.5, not 1.0.
            if (sbsidlist.size() > 0) {
                for (int k = 0; k < sbsidlist.size(); k++) {
                    sbsid = sbsidlist.get(k);
                    if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                        sbsid.setSbItemQty(wth);
                        sbsid.setSbItemTotalPrice(totprice);
                        sbsid.setSbItemTaxTotal(taxpricetotal);
                        sbsid.setSbItemPrice(pr);
                        sbsid.setPricemain(pricemain22);
                        loadListview();
                        quickadd.notifyDataSetChanged();
                        return;
                    }
                }

                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                }
                sbsid.setSbItemPrice(pr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
                quickadd.notifyDataSetChanged();
            } else {
                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());
                }
                sbsid.setSbItemPrice(pr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
            }
            // refresh total area
            refreshTotal();
            quickadd.notifyDataSetChanged();
            return;
        } else {
            // Same steps as the "0" branch: base quantity at list price.
            double wth = Double.parseDouble(p.getBase());

            double pr = 0, pricemain22 = 0;
            pr = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));

            pricemain22 = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));
            double totprice = ((wth * pr));
            // tax
            double xx = Math.floor(p.getPrdTaxRate() * totprice);
            double taxpricetotal = (xx / 100);
            if (sbsidlist.size() > 0) {
                for (int k = 0; k < sbsidlist.size(); k++) {
                    sbsid = sbsidlist.get(k);
                    if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                        sbsid.setSbItemQty(wth);
                        sbsid.setSbItemTotalPrice(totprice);
                        sbsid.setSbItemTaxTotal(taxpricetotal);
                        sbsid.setSbItemPrice(pr);
                        sbsid.setPricemain(pricemain22);
                        loadListview();
                        quickadd.notifyDataSetChanged();
                        return;
                    }
                }

                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                }
                sbsid.setSbItemPrice(pr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
                quickadd.notifyDataSetChanged();
            } else {
                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());
                }
                sbsid.setSbItemPrice(pr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
            }
            // refresh total area
            refreshTotal();
            quickadd.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Adds or updates p at the given selling price prstr, while pricemain22 is kept as the list
     * price. Quantity handling by mode is the same as in methodwithoutpriceedit22.
     */
    private void methodwithpriceedit22(final double prstr, final double pricemain22,
                                       final Product p) {
        String weightauto = p.getWeightAuto();
        String tempBlue = SharedPrefrenceManager
                .getString(cont, SharedPrefrenceManager.ONOFF);
        System.out.println(tempBlue + "==" + tempBlue);
        System.out.println(weightauto + "==" + prstr);

        // Quantity mode: the entered quantity is combined with the price passed in, not with a
        // recomputed list price.
        if (weightauto.equalsIgnoreCase("2")) {

            final double pr1 = Double.parseDouble(p.getBase());

            LinearLayout ll = new LinearLayout(cont);
            ll.setOrientation(LinearLayout.VERTICAL);
            int patchAll = (int) (20 * cont.getResources().getDisplayMetrics().density);
            ll.setPadding(patchAll, patchAll, patchAll, 0);
            final EditText input = new EditText(cont);
            int height = (int) (55 * cont.getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            input.setLayoutParams(lp);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setText("" + pr1);
            input.setHint("Add Item Quantity");
            input.setSingleLine(true);
            int padd = patchAll / 2;
            input.setPadding(padd, 0, padd, 0);
            input.setBackgroundResource(R.drawable.bg_edittext);
            input.setTextColor(Color.parseColor("#2D3748"));
            ll.addView(input);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
            alertDialogBuilder.setTitle("Add Item Quantity");
            alertDialogBuilder.setView(ll);
            alertDialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String qtyText = input.getText().toString().trim();
                    if (qtyText.length() > 0) {
                        double wth = 0;
                        try {
                            wth = Double.parseDouble(qtyText);
                        } catch (Exception e) {
                            Toast.makeText(cont, "You Enter Invalid Formate!!!",
                                    Toast.LENGTH_LONG).show();
                            wth = 0;
                        }
                        if (wth > 0) {
                            // Uses the price passed in: selling price 75 and quantity 2 give a
                            // line total of 150.
                            double pr2 = prstr, pricemain2 = pricemain22;
                            double pr = pr2;
                            double totprice = ((wth * pr));
                            // tax
                            double xx = Math.floor(p.getPrdTaxRate() * totprice);
                            double taxpricetotal = (xx / 100);
                            if (sbsidlist.size() > 0) {
                                for (int k = 0; k < sbsidlist.size(); k++) {
                                    sbsid = sbsidlist.get(k);
                                    if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                                        sbsid.setSbItemQty(wth);
                                        sbsid.setSbItemTotalPrice(totprice);
                                        sbsid.setSbItemPrice(pr);
                                        sbsid.setPricemain(pricemain2);
                                        sbsid.setSbItemTaxTotal(taxpricetotal);
                                        loadListview();
                                        quickadd.notifyDataSetChanged();
                                        return;
                                    }
                                }

                                sbsid = new StockBeanSellItemDetail();
                                sbsid.setSbItemQty(wth);
                                sbsid.setSbItemprid((int) p.getId());
                                sbsid.setSbItemshortName(p.getPrdShortName());
                                sbsid.setSbItemLongName(p.getPrdLongName());
                                sbsid.setItemcode(p.getIdprd() + "");
                                if (p.getCategoryType() != null) {
                                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                                }
                                if (p.getBaseUnitType() != null) {
                                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                                }
                                sbsid.setSbItemPrice(pr);
                                sbsid.setPricemain(pricemain2);
                                sbsid.setSbItemTotalPrice(totprice);
                                sbsid.setSbItemTax(p.getPrdTaxRate());
                                sbsid.setSbItemTaxTotal(taxpricetotal);
                                sbsidlist.add(sbsid);
                                loadListview();
                                quickadd.notifyDataSetChanged();
                            } else {
                                sbsid = new StockBeanSellItemDetail();
                                sbsid.setSbItemQty(wth);
                                sbsid.setSbItemprid((int) p.getId());
                                sbsid.setSbItemshortName(p.getPrdShortName());
                                sbsid.setSbItemLongName(p.getPrdLongName());
                                sbsid.setItemcode(p.getIdprd() + "");
                                if (p.getCategoryType() != null) {
                                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                                }
                                if (p.getBaseUnitType() != null) {
                                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                                }
                                sbsid.setSbItemPrice(pr);
                                sbsid.setPricemain(pricemain2);
                                sbsid.setSbItemTotalPrice(totprice);
                                sbsid.setSbItemTax(p.getPrdTaxRate());
                                sbsid.setSbItemTaxTotal(taxpricetotal);
                                sbsidlist.add(sbsid);
                                loadListview();
                            }
                            // refresh total area
                            refreshTotal();
                            quickadd.notifyDataSetChanged();
                        } else {
                            Toast.makeText(
                                    cont,
                                    "Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(cont, "Qantity Field can not be blank.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
            return;
        }
        if (weightauto.equalsIgnoreCase("0")) {
            // Base quantity at the passed price: base 0.5 at price 75 gives a line total of 37.5.
            double wth = Double.parseDouble(p.getBase());
            double totprice = ((wth * prstr));
            // tax
            double xx = Math.floor(p.getPrdTaxRate() * totprice);
            double taxpricetotal = (xx / 100);
            if (sbsidlist.size() > 0) {
                for (int k = 0; k < sbsidlist.size(); k++) {
                    sbsid = sbsidlist.get(k);
                    // For an existing row only the quantity and totals change; its stored price
                    // and list price are kept. This matches the reuse path, which passes that same
                    // stored price.
                    if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                        sbsid.setSbItemQty(wth);
                        sbsid.setSbItemTotalPrice(totprice);
                        sbsid.setSbItemTaxTotal(taxpricetotal);
                        loadListview();
                        quickadd.notifyDataSetChanged();
                        return;
                    }
                }

                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                }
                sbsid.setSbItemPrice(prstr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
                quickadd.notifyDataSetChanged();
            } else {
                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                }
                sbsid.setSbItemPrice(prstr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
            }
            // refresh total area
            refreshTotal();
            quickadd.notifyDataSetChanged();
            return;
        } else {
            // Same steps as the "0" branch.
            double wth = Double.parseDouble(p.getBase());

            double totprice = ((wth * prstr));
            // tax
            double xx = Math.floor(p.getPrdTaxRate() * totprice);
            double taxpricetotal = (xx / 100);
            if (sbsidlist.size() > 0) {
                for (int k = 0; k < sbsidlist.size(); k++) {
                    sbsid = sbsidlist.get(k);
                    // An existing row again keeps its stored prices and gets new quantity, total
                    // and tax.
                    if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                        sbsid.setSbItemQty(wth);
                        sbsid.setSbItemTotalPrice(totprice);
                        sbsid.setSbItemTaxTotal(taxpricetotal);
                        loadListview();
                        quickadd.notifyDataSetChanged();
                        return;
                    }
                }

                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                }
                sbsid.setSbItemPrice(prstr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
                quickadd.notifyDataSetChanged();
            } else {

                sbsid = new StockBeanSellItemDetail();
                sbsid.setSbItemQty(wth);
                sbsid.setSbItemprid((int) p.getId());
                sbsid.setSbItemshortName(p.getPrdShortName());
                sbsid.setSbItemLongName(p.getPrdLongName());
                sbsid.setItemcode(p.getIdprd() + "");
                if (p.getCategoryType() != null) {
                    sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                }
                if (p.getBaseUnitType() != null) {
                    sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                }
                sbsid.setSbItemPrice(prstr);
                sbsid.setPricemain(pricemain22);
                sbsid.setSbItemTotalPrice(totprice);
                sbsid.setSbItemTax(p.getPrdTaxRate());
                sbsid.setSbItemTaxTotal(taxpricetotal);
                sbsidlist.add(sbsid);
                loadListview();
            }
            // refresh total area
            refreshTotal();
            quickadd.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Asks for a quantity (prefilled with the base) and adds or updates p at prstr. A price of 0
     * or less falls back to the list unit price, retail divided by base.
     */
    private void manuallyaddweight22(final double prstr, final double pricemain22, final Product p) {
        final double pr1 = Double.parseDouble(p.getBase());

        LinearLayout ll = new LinearLayout(cont);
        ll.setOrientation(LinearLayout.VERTICAL);
        int patchAll = (int) (20 * cont.getResources().getDisplayMetrics().density);
        ll.setPadding(patchAll, patchAll, patchAll, 0);
        final EditText input = new EditText(cont);
        int height = (int) (55 * cont.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText("" + pr1);
        input.setHint("Add Item Quantity");
        input.setSingleLine(true);
        int padd = patchAll / 2;
        input.setPadding(padd, 0, padd, 0);
        input.setBackgroundResource(R.drawable.bg_edittext);
        input.setTextColor(Color.parseColor("#2D3748"));
        ll.addView(input);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
        alertDialogBuilder.setTitle("Add Item Quantity");
        alertDialogBuilder.setView(ll);
        alertDialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String qtyText = input.getText().toString().trim();
                if (qtyText.length() > 0) {
                    double wth = 0;
                    try {
                        wth = Double.parseDouble(qtyText);
                    } catch (Exception e) {
                        Toast.makeText(cont, "You Enter Invalid Formate!!!",
                                Toast.LENGTH_LONG).show();
                        wth = 0;
                    }
                    if (wth > 0) {
                        double pr2 = prstr, pricemain2 = pricemain22;
                        // No usable price was passed, so both selling and list price come from
                        // retail divided by base.
                        if (pr2 <= 0) {
                            pr2 = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));
                            pricemain2 = ((1 * p.getPrdRetailPrice()) / Double.parseDouble(p.getBase()));
                        }
                        double pr = pr2;
                        double totprice = ((wth * pr));
                        // tax
                        double xx = Math.floor(p.getPrdTaxRate() * totprice);
                        double taxpricetotal = (xx / 100);
                        if (sbsidlist.size() > 0) {
                            for (int k = 0; k < sbsidlist.size(); k++) {
                                sbsid = sbsidlist.get(k);
                                if (sbsid.getSbItemshortName().equalsIgnoreCase(p.getPrdShortName())) {
                                    sbsid.setSbItemQty(wth);
                                    sbsid.setSbItemTotalPrice(totprice);
                                    sbsid.setSbItemPrice(pr);
                                    sbsid.setPricemain(pricemain2);
                                    sbsid.setSbItemTaxTotal(taxpricetotal);
                                    loadListview();
                                    quickadd.notifyDataSetChanged();
                                    return;
                                }
                            }

                            sbsid = new StockBeanSellItemDetail();
                            sbsid.setSbItemQty(wth);
                            sbsid.setSbItemprid((int) p.getId());
                            sbsid.setSbItemshortName(p.getPrdShortName());
                            sbsid.setSbItemLongName(p.getPrdLongName());
                            sbsid.setItemcode(p.getIdprd() + "");
                            if (p.getCategoryType() != null) {
                                sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                            }
                            if (p.getBaseUnitType() != null) {
                                sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                            }
                            sbsid.setSbItemPrice(pr);
                            sbsid.setPricemain(pricemain2);
                            sbsid.setSbItemTotalPrice(totprice);
                            sbsid.setSbItemTax(p.getPrdTaxRate());
                            sbsid.setSbItemTaxTotal(taxpricetotal);
                            sbsidlist.add(sbsid);
                            loadListview();
                            quickadd.notifyDataSetChanged();
                        } else {
                            sbsid = new StockBeanSellItemDetail();
                            sbsid.setSbItemQty(wth);
                            sbsid.setSbItemprid((int) p.getId());
                            sbsid.setSbItemshortName(p.getPrdShortName());
                            sbsid.setSbItemLongName(p.getPrdLongName());
                            sbsid.setItemcode(p.getIdprd() + "");
                            if (p.getCategoryType() != null) {
                                sbsid.setCategoryName(p.getCategoryType().getCategoryName());
                            }
                            if (p.getBaseUnitType() != null) {
                                sbsid.setBaseunitName(p.getBaseUnitType().getBaseUnitName());

                            }
                            sbsid.setSbItemPrice(pr);
                            sbsid.setPricemain(pricemain2);
                            sbsid.setSbItemTotalPrice(totprice);
                            sbsid.setSbItemTax(p.getPrdTaxRate());
                            sbsid.setSbItemTaxTotal(taxpricetotal);
                            sbsidlist.add(sbsid);
                            loadListview();
                        }
                        // refresh total area
                        refreshTotal();
                        quickadd.notifyDataSetChanged();
                    } else {
                        Toast.makeText(cont,
                                "Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(cont, "Qantity Field can not be blank.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Wires the discount button. With items in the cart it opens a dialog for a percent ("P") or
     * amount ("R") discount; with an empty cart it only shows a notice.
     */
    private void discountButton(Button btn) {
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Discounts are offered only when the cart has at least one row.
                if (sbsidlist.size() > 0) {
                    final Dialog viewDialog112 = new Dialog(SellActivity.this);

                    viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li = (LayoutInflater) SellActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View wlet = li.inflate(R.layout.discountdialog, null);
                    viewDialog112.setContentView(wlet);

                    final RadioButton radiodiscpercent = (RadioButton) wlet.findViewById(R.id.radiodiscpercent);
                    final RadioButton radiodiscamount = (RadioButton) wlet.findViewById(R.id.radiodiscamount);
                    final EditText editTextdisc = (EditText) wlet.findViewById(R.id.editTextdisc);
                    final TextView txtinfodiscount = (TextView) wlet.findViewById(R.id.txtinfodiscount);
                    txtinfodiscount.setVisibility(View.GONE);
                    Button btnok = (Button) wlet.findViewById(R.id.btnok);
                    Button btncancel = (Button) wlet.findViewById(R.id.btncancel);
                    viewDialog112.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    try {
                        viewDialog112.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewDialog112.show();

                    // The radio buttons start from the current type: "P" (any case) checks
                    // percent, and anything else checks amount.
                    if (sbtot.getDisctype().equalsIgnoreCase("P")) {
                        radiodiscpercent.setChecked(true);
                        radiodiscamount.setChecked(false);
                    } else {
                        radiodiscpercent.setChecked(false);
                        radiodiscamount.setChecked(true);
                    }
                    // The field is prefilled with the stored discount value, for example "10.00".
                    editTextdisc.setText(formatter.format(sbtot.getDisc()));
                    btnok.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String typestr = "";
                            String discstr = editTextdisc.getText().toString().trim();
                            if (discstr.length() <= 0) {
                                Toast.makeText(SellActivity.this, "Discount field can not be blank.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Double discadd;
                            try {
                                discadd = Double.parseDouble(discstr);
                            } catch (NumberFormatException e) {
                                Toast.makeText(SellActivity.this, "You Enter Invalid Formate!!!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (radiodiscpercent.isChecked()) {
                                typestr = "P";
                                // Percent discounts above 100 are rejected, and exactly 100 is
                                // accepted. Amount discounts have no upper check here.
                                if (discadd > 100.0) {
                                    Toast.makeText(SellActivity.this, "Discount can not be > 100 %.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                typestr = "R";
                            }
                            // Turns the discount on. disctot is cleared so that refreshTotal
                            // recomputes it from the new type and value.
                            SellActivity.counter = 1;
                            sbtot.setDisctot(0);
                            sbtot.setDisctype(typestr);
                            sbtot.setDisc(discadd);
                            refreshTotal();
                            // loadListview runs refreshTotal again and pushes the updated bill
                            // total to the customer display if one is set.
                            loadListview();
                            viewDialog112.dismiss();
                        }
                    });
                    btncancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancel decides the switch from the field text. Because the field is
                            // prefilled, cancelling usually sets it to 1; with a stored value of 0
                            // that still yields no discount.
                            String tempstr = editTextdisc.getText().toString().trim();
                            if (tempstr.length() <= 0) {
                                counter = 0;
                            } else {
                                counter = 1;
                            }
                            viewDialog112.dismiss();
                        }
                    });

                } else {
                    // Empty cart: only an explanatory dialog is shown.
                    AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(cont);
                    alertDialogBuilder2.setTitle("Sorry!!!");
                    alertDialogBuilder2.setMessage("You can not get discount!!!\n" +
                            "------------------------------------\n" +
                            "You do not have any items for Sale.");
                    alertDialogBuilder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialogBuilder2.show();

                }
            }
        });
    }

    /**
     * First-run setup. It stores the storage root, creates the app folders, copies bundled product
     * images, and copies the bundled database over the app database. It then marks the work done
     * and relaunches this activity. Failures are logged, not shown to the user.
     */
    private void restoreDatabase() {
        try {
            Log.e("TRTRTRT", "====restoreDatabase====");
            String extStorageDirectoryMain = "";
            try {
                // Picks the same storage root as onCreate's later-run branch, so both runs build
                // identical image paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    extStorageDirectoryMain = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                }else{
                    extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
                }
                Log.e("TRTRTRT", "===extStorageDirectoryMain ===" + extStorageDirectoryMain);
            } catch (Exception e) {
                Log.e("TRTRTRT", "===Exception 3===" + e);
                e.printStackTrace();

            }
            // The root is saved first, because viewQuickKeys reads it to locate images.
            try {
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(cont);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(Apputil.STORAGEPATH_PREF, extStorageDirectoryMain + "");
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // mkdir creates one level, so the parent folder is made before its children. Existing
            // folders are left as they are.
            String folderpath = extStorageDirectoryMain + "/VegFruitPOSTablet";
            new File(folderpath).mkdir();
            String bu = folderpath + "/BackupFolder";
            new File(bu).mkdir();

            File dbPathfolderfile = new File(folderpath + "/RestoreFolder");
            dbPathfolderfile.mkdir();
            Log.e("TRTRTRT", "RestoreFolder folder created " + dbPathfolderfile.getAbsolutePath());
            String imgfolder = extStorageDirectoryMain + "/VegFruitPOSTablet";
            new File(imgfolder + "/Images").mkdir();
            String imgfolderpath = extStorageDirectoryMain + "/VegFruitPOSTablet/Images";
            Log.e("TRTRTRT", "imgfolderpath  " + imgfolderpath);
            // Stays null if listing the image assets fails. The for-each below then throws, and
            // the outer catch skips the whole image copy.
            String[] files = null;

            // copy bundled product images from the assets
            try {
                AssetManager assetManager = cont.getAssets();
                try {
                    // Lists the files under the "Images" asset folder.
                    files = assetManager.list("Images");
                } catch (Exception e) {
                    Log.e("TRTRTRT", "Exception 2  " + e);
                    Log.e("ERROR", "Failed to get asset file list.", e);
                }
                // Each bundled image is copied under its own name and overwrites any file already
                // there.
                for (String filename : files) {
                    System.out.println("filename==" + filename);
                    boolean imgfolderfile;
                    File fl = new File(imgfolderpath);
                    if (!fl.exists()) {
                        imgfolderfile = fl.mkdir();
                        System.out.println("folder create=======");
                    } else {
                        System.out.println("already folder existed=========");
                        imgfolderfile = true;
                    }
                    // Copies only when the image folder exists or could be created.
                    if (imgfolderfile) {
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            Log.i("WEBVIEW=", imgfolderpath + "/" + filename);
                            in = assetManager.open("Images/" + filename);
                            out = new FileOutputStream(imgfolderpath + "/"
                                    + filename);

                            // Streams the asset in 1 KB chunks until read returns -1.
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            // A failure on one file is logged and the loop moves on to the next.
                            Log.e("ERROR", "Failed to copy asset file: "
                                    + filename, e);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("TRTRTRT", "Exception 1 " + e);
                System.out.println("error to copy images from asset");
                e.printStackTrace();
            }

            // The storage root itself; the database copy goes ahead only if it is writable.
            File f2 = new File(extStorageDirectoryMain);
            AssetManager assetManager;
            assetManager = cont.getAssets();
            String[] files1 = null;
            try {
                // Lists the asset root to find the bundled database by name.
                files1 = assetManager.list("");
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }

            for (String filename : files1) {
                // Only the asset named "databasebackup.db" (any case) is restored.
                if (filename.equalsIgnoreCase("databasebackup.db")) {
                    try {
                        // The bundled database is first copied out to the restore folder, and that
                        // copy is the source for the app database below.
                        InputStream in = assetManager.open(filename);
                        OutputStream out = new FileOutputStream(
                                dbPathfolderfile + "/" + filename);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();
                        System.out.println("TRTRTRTcopy done==========");

                        File data = Environment.getDataDirectory();
                        FileChannel source = null;
                        FileChannel destination = null;
                        String currentDBPath = "/data/com.jalbevel.fruitvegonline/databases/FruitVegPOSTablet.db";

                        String backupDBPath = "/VegFruitPOSTablet/RestoreFolder/databasebackup.db";
                        // If the root is not writable, the app database is left untouched, but the
                        // flag is still set and the activity still relaunches.
                        if (f2.canWrite()) {
                            // Resolves the database file inside the app's private storage.
                            File currentDB = getDatabasePath("FruitVegPOSTablet.db");
                            File backupDB = new File(
                                    extStorageDirectoryMain, backupDBPath);
                            System.out.println("TRTRTRTcurrentDB======  "
                                    + currentDB);
                            System.out.println("TRTRTRTrestoreDB======  "
                                    + backupDB);

                            System.out.println("TRTRTRTcurrentDB ee======  "
                                    + currentDB.exists());
                            source = new FileInputStream(backupDB).getChannel();
                            System.out.println("TRTRTRTsrc ======  "
                                    + currentDB.exists());
                            destination = new FileOutputStream(currentDB)
                                    .getChannel();
                            // Transfers the whole restore copy, source.size() bytes from position
                            // 0, into the current database file, replacing its contents.
                            destination.transferFrom(source, 0, source.size());
                            source.close();
                            destination.close();
                        }
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor edit = pref.edit();
                        // Marks the restore done, so the next onCreate takes the other branch
                        // instead of restoring again.
                        edit.putString("databsefresh", "yes");
                        edit.commit();
                        // Finishes this instance and starts a new one, so the screen is built
                        // again from the restored data.
                        finish();
                        Intent intent = new Intent(this, SellActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        // A failure before the flag is written leaves "databsefresh" at "no", so
                        // the next launch tries the restore again.
                        System.out
                                .println("TRTRTRTerrorrrrrrrrrrrrrrrrr=======  "
                                        + e);
                        e.printStackTrace();
                        Log.e("tag", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TRTRTRT", "Exception   " + e);
            System.out.println("error to restore databse===============");
            e.printStackTrace();

        }
    }

    /**
     * Copies in to out in 1 KB chunks until end of stream. It neither flushes nor closes; the
     * caller does both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and sends the task to the background. Other keys return false
        // without calling super, so they are reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            moveTaskToBack(true);
            return true;
        }
        return false;
    }

    /**
     * Steps the category spinner back one position and reloads its quick keys. The button is
     * hidden once the first category is reached.
     */
    private void previousCategory(final Button btnprevpage) {
        btnprevpage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnnextpage.setVisibility(View.VISIBLE);
                btnprevpage.setVisibility(View.VISIBLE);
                // At position 0 there is nothing before it, so the click only hides the button.
                int sellcatsps = spinsellcategory.getSelectedItemPosition();
                if (sellcatsps > 0) {
                    sellcatsps = sellcatsps - 1;
                    spinsellcategory.setSelection(sellcatsps);
                    viewQuickKeys();
                    if (sellcatsps <= 0) {
                        btnprevpage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    btnprevpage.setVisibility(View.INVISIBLE);

                }

            }
        });
    }

    /**
     * Steps the category spinner forward one position, and hides the button on the last category.
     */
    private void nextCategory(final Button btnnextpage) {
        btnnextpage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnnextpage.setVisibility(View.VISIBLE);
                btnprevpage.setVisibility(View.VISIBLE);
                int sellcatsps = spinsellcategory.getSelectedItemPosition();
                // Index of the last category: with 5 categories this is 4.
                int sellcatCount = spinsellcategory.getCount() - 1;
                if (sellcatsps < sellcatCount) {
                    sellcatsps = sellcatsps + 1;
                    spinsellcategory.setSelection(sellcatsps);
                    viewQuickKeys();
                    if (sellcatsps >= sellcatCount) {
                        btnnextpage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    btnnextpage.setVisibility(View.INVISIBLE);

                }
            }
        });
    }

    /**
     * Shows a payment QR code for the current rounded total. The code is built from the stored
     * payment URL template with the payee, name, amount and a new transaction reference filled in.
     * It goes to the customer display when one is set, otherwise into a dialog.
     */
    private void showGenerateQRCode(Button btnsellqrcode2) {
        btnsellqrcode2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the total already rounded by refreshTotal, for example 124.0.
                double Total = 0;
                try {
                    Total = sbtot.getTot();
                } catch (Exception e) {
                    e.printStackTrace();
                    Total = 0;
                }
                SharedPreferences pref22 = PreferenceManager.getDefaultSharedPreferences(SellActivity.this);
                final String vpa = pref22.getString(Apputil.VPA_PREF, "");
                final String vpn = pref22.getString(Apputil.VPN_PREF, "");
                final String upiapi = pref22.getString(Apputil.UPIAPI_PREF, "");
                String posdisplayname = pref22.getString(Apputil.DISPLAYNAME_PREF, "");
                boolean displayconnected = pref22.getBoolean(Apputil.DISPLAYCONNECTEDYESNO_PREF, false);
                // A new random reference for every press.
                final String tnx_ref_id = Apputil.generateRandomString();

                if (Total > 0) {
                    try {
                        // All settings must be present with minimum lengths: payee above 2
                        // characters, name at least 1, template above 5, and the generated
                        // reference above 10.
                        if (vpa.length() > 2 && vpn.length() > 0 && upiapi.length() > 5 && tnx_ref_id.length() > 10) {
                            // Fills the template placeholders with replaceAll. The amount is the
                            // raw double text, so a total of 124 goes in as "124.0".
                            String newupiapi = upiapi.replaceAll("<vpa>", vpa);
                            newupiapi = newupiapi.replaceAll("<vpn>", vpn);
                            newupiapi = newupiapi.replaceAll("<amount>", "" + Total);
                            newupiapi = newupiapi.replaceAll("<txid>", tnx_ref_id);
                            System.out.println("newupiapi==" + newupiapi);

                            // QR code size is three quarters of the smaller screen side
                            Display display = ((WindowManager) SellActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            Point point = new Point();
                            display.getSize(point);
                            int width = point.x;
                            int height = point.y;
                            int smallerDimension = width < height ? width : height;
                            // With a 1280 by 800 display the smaller side is 800, so the code is
                            // 800 * 3 / 4 = 600 pixels square.
                            int qrCodeDimension = smallerDimension * 3 / 4;
                            // Encodes the filled URL as a plain-text QR code.
                            QRGEncoder qrgEncoder = new QRGEncoder(newupiapi, null, "TEXT_TYPE", qrCodeDimension);
                            try {
                                Bitmap QRbitmap = qrgEncoder.getBitmap();
                                // With a customer display flagged as connected, the code goes only
                                // to a display whose configured name matches. With any other name
                                // nothing is shown.
                                if (displayconnected) {
                                    if (posdisplayname.equalsIgnoreCase("iMin")) {
                                        ILcdManager.getInstance(SellActivity.this).sendLCDCommand(1);
                                        ILcdManager.getInstance(SellActivity.this).sendLCDCommand(4);
                                        ILcdManager.getInstance(SellActivity.this).sendLCDBitmap(QRbitmap);
                                    }
                                } else {
                                    // The dialog is shown first; its image view is then given the
                                    // bitmap.
                                    final Dialog dialog = new Dialog(SellActivity.this);
                                    dialog.getWindow();
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.qrcodeshowdialogsell);
                                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    TextView txtqramount = (TextView) dialog.findViewById(R.id.txtqramount);
                                    ImageView ivqr = (ImageView) dialog.findViewById(R.id.ivqr);
                                    // Shows the currency sign followed by the raw double, for
                                    // example "124.0".
                                    txtqramount.setText("\u20B9 " + Total);
                                    dialog.setCancelable(true);
                                    dialog.show();
                                    ivqr.setImageBitmap(QRbitmap);
                                }

                            } catch (Exception e) {
                                Log.v(TAG, e.toString());
                            }
                        } else {
                            Toast.makeText(SellActivity.this, "Please Setting proper of BHIM UPI QR", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
                    alertDialogBuilder.setTitle("Sorry!!!");
                    alertDialogBuilder.setMessage("Invalid Amount to generate QRCode.");
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialogBuilder.show();

                }
            }
        });
    }

    /**
     * Wires the pay button. It stores the customer if new, then saves the sale, its rows and stock
     * ledger entries. Next it may upload the invoice and stock, then shows a receipt that prints
     * on either button. The cart is cleared as soon as the receipt appears.
     */
    private void payBillMethod(Button btnsellpay2) {
        btnsellpay2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty cart only shows a notice and saves nothing.
                if (sbsidlist.size() > 0) {
                    SharedPreferences pref2 = PreferenceManager
                            .getDefaultSharedPreferences(cont);
                    // The customer comes from the preferences that the text watchers keep in step
                    // with the fields.
                    String custnew = pref2.getString(Apputil.PREF_CUST_NAME, "");
                    String custmob = pref2.getString(Apputil.PREF_CUST_MOBILE, "");

                    try {
                        List<Customer> customer = new ArrayList<Customer>();

                        // The customer row count is used as the max-record limit for the find, so
                        // the lookup below scans every customer.
                        long maxrecord = (Long) DaoService.getInstance(cont).executeService("Customer", "count", new Customer(), null);
                        ExtraParams extraParams = new ExtraParams();
                        extraParams.setMaxrecord(maxrecord);
                        customer = (List<Customer>) DaoService.getInstance(cont).executeService("Customer", "find", new Customer(), extraParams);

                        List<String> mobCust = new ArrayList<String>();
                        for (int i = 0; i < customer.size(); i++) {
                            Customer customernew = customer.get(i);
                            // A customer counts as known only when both name and mobile match,
                            // ignoring case; mobCust is used just as a match count.
                            if (customernew.getCustNamenew().equalsIgnoreCase(custnew) &&
                                    customernew.getCustMobilenew().equalsIgnoreCase(custmob)) {
                                mobCust.add(custnew);
                            }
                        }
                        // No matching customer: a new one is stored, but only if a name or a
                        // mobile was given.
                        if (mobCust.size() == 0) {
                            // A name alone, or a mobile alone, is enough to store a customer.
                            if (custnew.length() > 0 || custmob.length() > 0) {
                                Customer c = new Customer();
                                c.setCustNamenew(custnew);
                                c.setCustMobilenew(custmob);
                                c.setCustupldNew("No");
                                String area = "";
                                try {
                                    // The "Select Area" placeholder is stored as an empty area;
                                    // any failure to read the spinner also gives "".
                                    area = spinsellarea.getSelectedItem().toString().trim();
                                    if (area.equalsIgnoreCase("Select Area")) {
                                        area = "";
                                    }
                                } catch (Exception e) {
                                    area = "";
                                }

                                c.setAreaNew(area);

                                String pincode = "";
                                try {
                                    pincode = spinsellpincode.getSelectedItem().toString().trim();
                                    if (pincode.equalsIgnoreCase("Select Pincode")) {
                                        pincode = "";
                                    }
                                } catch (Exception e) {
                                    pincode = "";
                                }
                                c.setPincodeNew(pincode);

                                // The new customer is stored locally first, marked as not uploaded
                                // ("No").
                                DaoService.getInstance(cont).executeService("Customer", "insert", c, null);

                                // Remote registration is attempted only when a company id is
                                // stored.
                                String custregid = PreferenceManager
                                        .getDefaultSharedPreferences(cont)
                                        .getString(Apputil.COMPANYID_PREF, "");
                                if (custregid.length() > 0) {
                                    String upurl = "http://pos-server.example:8082/registercustomer";
                                    // The query string is built with placeholders, which are then
                                    // filled with URL-encoded customer values; the company id goes
                                    // in as stored.
                                    upurl = new String(upurl
                                            + "?customer_name=<cname>&mobileno=<cmob>&email=NA"
                                            + "&password=<cmob>&shipping_address=<carea>&city=<carea>&zipcode=<cpincode>&company_id=<cid>");
                                    upurl = upurl.replaceAll("<cname>", URLEncoder.encode(custnew));
                                    upurl = upurl.replaceAll("<cmob>", URLEncoder.encode(custmob));
                                    upurl = upurl.replaceAll("<carea>", URLEncoder.encode(area));
                                    upurl = upurl.replaceAll("<cpincode>", URLEncoder.encode(pincode));
                                    upurl = upurl.replaceAll("<cid>", custregid);
                                    try {
                                        // The upload runs in the background. Any error in starting
                                        // it is ignored, and the sale is saved regardless.
                                        uploadCustomersell(upurl, custnew, custmob);
                                    } catch (Exception e) {

                                    }
                                }


                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Local formatter shadows the static two-decimal formatter in this method. It
                    // is used for the payment date here and for the receipt date below.
                    Sale sale = new Sale();
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    String paidatsaved = formatter.format(cal.getTime());
                    Date sdnew = null;
                    try {
                        // Formatting to minutes and parsing back drops seconds and milliseconds:
                        // 14:05:09 is stored as 14:05.
                        sdnew = formatter.parse(paidatsaved);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Discount total is stored only when it is above zero, and 0 otherwise.
                    try {
                        if (sbtot.getDisctot() == 0) {
                            sale.setDiscountTotal(0);
                        } else if (sbtot.getDisctot() > 0) {
                            sale.setDiscountTotal(sbtot.getDisctot());
                        } else {
                            sale.setDiscountTotal(0);
                        }
                    } catch (Exception e) {
                        sale.setDiscountTotal(0);
                    }
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(cont);
                    // Next invoice number: a stored 41 gives 42. It is committed before the sale
                    // is stored, so the number advances even if a later step fails.
                    int invno = pref.getInt(Apputil.PREF_INVOICE_NO, 0);
                    int newinvno = invno + 1;
                    System.out.println("PREF_INVOICE_NO==" + newinvno);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putInt(Apputil.PREF_INVOICE_NO, newinvno);
                    edit.commit();
                    // For invoice 42 at 14:05:09 the name is "Invoice42_" followed by the dd-MM-yy
                    // date and "_14.05.09.txt", since colons are replaced with dots.
                    String fillenm = "Invoice" + newinvno + "_"
                            + new SimpleDateFormat("dd-MM-yy_HH:mm:ss").format(new Date()).replace(":", ".") + ".txt";
                    sale.setBillid(newinvno);
                    sale.setInvoiceName(fillenm);
                    sale.setCustName(custnew);
                    sale.setCustMobile(custmob);
                    sale.setSubTotal(sbtot.getSubtot());
                    sale.setTaxTotal(sbtot.getTaxtot());
                    sale.setGrandTotal(sbtot.getTot());
                    sale.setDiscountTotal(sbtot.getDisctot());
                    sale.setPaymentDate(sdnew);
                    sale.setUploadyesno("No");
                    // Spinner position 0, the placeholder, is stored as an empty area name.
                    if (spinsellarea != null) {
                        if (spinsellarea.getSelectedItemPosition() == 0) {
                            sale.setCustareaName("");
                        } else {
                            sale.setCustareaName(spinsellarea.getSelectedItem().toString().trim());
                        }
                    } else {
                        sale.setCustareaName("");
                    }
                    if (spinsellpincode != null) {
                        if (spinsellpincode.getSelectedItemPosition() == 0) {
                            sale.setCustpincodeName("");
                        } else {
                            sale.setCustpincodeName(spinsellpincode.getSelectedItem().toString().trim());
                        }
                    } else {
                        sale.setCustpincodeName("");
                    }


                    // Stores the sale. Its id is read afterwards for the ledger entries and for
                    // reloading the sale.
                    DaoService.getInstance(cont).executeService("Sale", "insert", sale, null);
                    // Clears the saved customer so the next sale starts without one.
                    SharedPreferences.Editor edit2 = pref.edit();
                    edit2.putString(Apputil.PREF_CUST_NAME, "");
                    edit2.putString(Apputil.PREF_CUST_MOBILE, "");
                    edit2.commit();
                    try {
                        // Clearing the fields fires their watchers, which hide the suggestions and
                        // save the empty text again.
                        edtsalecustname.setText("");
                        edtsalecustmobile.setText("");
                    } catch (Exception e) {

                    }
                    // For each cart row: reduce stock, write a ledger entry, then store the
                    // matching sale row.
                    for (int i = 0; i < sbsidlist.size(); i++) {
                        saleProduct = new SaleProduct();
                        sbsid = sbsidlist.get(i);

                        // update ladger
                        try {
                            // Finds opening-stock rows for this product id and short name, using
                            // the row count as the max-record limit.
                            long maxrecord = (Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null);
                            ExtraParams extraParams = new ExtraParams();
                            extraParams.setMaxrecord(maxrecord);
                            OpenStock prdforeign = new OpenStock();
                            prdforeign.setOsprid(sbsid.getSbItemprid());
                            prdforeign.setOsprname(sbsid.getSbItemshortName());
                            List<OpenStock> listos = (List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", prdforeign, extraParams);
                            try {
                                if (listos.size() > 0) {
                                    for (int ii = 0; ii < listos.size(); ii++) {
                                        OpenStock os = listos.get(ii);
                                        double openbal = os.getOsclosebal();
                                        // Only stock rows whose product id equals the cart row's
                                        // id are changed.
                                        if (os.getOsprid() == sbsid.getSbItemprid()) {
                                            BaseUnit baseunitfetch = os.getOsproductForeign().getBaseUnitType();
                                            // Closing stock drops by the sold quantity: 10.5 on
                                            // hand minus 2.25 sold leaves 8.25, which is stored on
                                            // the stock row and in the ledger.
                                            double closebal = (openbal - sbsid.getSbItemQty());
                                            os.setOsclosebal(closebal);
                                            DaoService.getInstance(cont).executeService("OpenStock", "update", os, null);
                                            // ladger entry
                                            Ladger ladger = new Ladger();
                                            ladger.setLadgerDate(sdnew);
                                            ladger.setLadgertype("Sale");
                                            ladger.setLadgerprid(sbsid.getSbItemprid());
                                            ladger.setLadgerprname(sbsid.getSbItemshortName());
                                            // The ledger links to the sale by its stored id and by
                                            // the invoice number.
                                            ladger.setDocautono(sale.getId() + "");
                                            ladger.setDocno(newinvno + "");
                                            // A sale only removes stock: nothing is added, and the
                                            // sold quantity is recorded as the amount taken out.
                                            ladger.setQtyplus(0);
                                            ladger.setQtyminus(sbsid.getSbItemQty());
                                            ladger.setLdopenbal(openbal);
                                            ladger.setLdclosebal(closebal);
                                            ladger.setLbaseunitForeign(baseunitfetch);
                                            DaoService.getInstance(cont).executeService("Ladger", "insert", ladger, null);

                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                        } catch (Exception e) {
                        }

                        // save sale product
                        saleProduct.setItemName(sbsid.getSbItemshortName());
                        saleProduct.setItemLongName(sbsid.getSbItemLongName());
                        saleProduct.setItemQty(sbsid.getSbItemQty());
                        saleProduct.setItemPrice(sbsid.getSbItemPrice());
                        // The list price falls back to the selling price if reading it throws.
                        try {
                            saleProduct.setItemmainprice(sbsid.getPricemain());
                        } catch (Exception e) {
                            saleProduct.setItemmainprice(sbsid.getSbItemPrice());
                        }
                        saleProduct.setItemTaxTtl(sbsid.getSbItemTaxTotal());
                        saleProduct.setItemTax(sbsid.getSbItemTax());
                        saleProduct.setItemTtlPrice(sbsid.getSbItemTotalPrice());
                        saleProduct.setSaleForeign(sale);
                        String catnm22 = sbsid.getCategoryName();
                        saleProduct.setCategoryName(catnm22);
                        saleProduct.setItemCodenm(sbsid.getItemcode());
                        saleProduct.setBaseunitName(sbsid.getBaseunitName());

                        // A row with a category name gets the first category stored under that
                        // name; rows with an empty name keep the previous value of catgry.
                        if (catnm22.length() > 0) {

                            long maxrecord = (Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
                            ExtraParams extraParams = new ExtraParams();
                            extraParams.setMaxrecord(maxrecord);
                            catgry = new Category();
                            catgry.setCategoryName(catnm22);
                            List<Category> catlistsize = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find", catgry, extraParams);
                            if (catlistsize.size() > 0) {
                                catgry = catlistsize.get(0);

                            }

                        }
                        // Attaches the category and stores the sale row, linked to the sale object
                        // stored above.
                        saleProduct.setCatForeign(catgry);
                        DaoService.getInstance(cont).executeService("SaleProduct", "insert", saleProduct, null);
                    }
                    // Printer settings are read from row 1, directly through the DAO helper.
                    PrintSettings printerSettings = DaoService.dbHelper.queryById(1L, PrintSettings.class);
                    long saleId = sale.getId();
                    int billnum22 = sale.getBillid();
                    // Reloads the stored sale so the upload and the receipt use its product
                    // collection and stored totals.
                    Sale sale1 = (Sale) DaoService.getInstance(cont).executeService("Sale", "get", new BaseEntity(saleId), null);
                    Toast.makeText(cont, "Invoice # " + billnum22 + " - Successfully Saved.", Toast.LENGTH_LONG).show();

                    SharedPreferences pref2s = PreferenceManager
                            .getDefaultSharedPreferences(cont);
                    // Invoice upload is off unless the auto-upload preference is true.
                    boolean yesno = pref2s.getBoolean(Apputil.AUTOUPLOADINVOICE_PREF, false);
                    String custidpref = pref2s.getString(Apputil.CUSTID_PREF, "");
                    String companynamepref = pref2s.getString(Apputil.COMPANYNAME_PREF, "");
                    String compidpref = pref2s.getString(Apputil.COMPANYID_PREF, "");
                    if (yesno) {

                        // Upload also needs the counter id, company name and company id saved in
                        // preferences; otherwise a toast asks for a login.
                        if (custidpref.length() > 0 && companynamepref.length() > 0 && compidpref.length() > 0) {
                            String patern = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat simpl = new SimpleDateFormat(patern);
                            String template = "{\"counter_id\":\"<cid>\",\"company_id\":\"<comid>\"," +
                                    "\"invoice_file\":\"<infile>\",\"customer_area\":\"<custarea>\",\"customer_pincode\":\"<custpincode>\",\"customer_name\":\"<custname>\",\"customer_mobile\":\"<custmob>\",\"invoice_id\":\"<id>\",\"sub_total\":\"<subttl>\"," +
                                    "\"tax_total\":\"<taxttl>\",\"discounttotal\":\"<disttl>\",\"granttotal\":\"<grndttl>\",\"invoicedate\":\"<billdt>\",\"items\":<listitem>}";

                            List<String> dt = new ArrayList<>();
                            // One JSON object per stored sale row, built by filling placeholders.
                            for (SaleProduct p : sale1.getSaleProductCollection()) {
                                String temp = "{\"itemcategory\":\"<itmcat>\",\"itemunit\":\"<itmbunt>\",\"total\":\"<itmsttl>\"," +
                                        "\"itemtax\":\"<itmtx>\",\"taxtotal\":\"<itmtxttl>\",\"itemcode\":\"<itmcd>\"," +
                                        "\"itemname\":\"<itmnm>\",\"itemtotal\":\"<itmttl>\",\"itemlongname\":\"<itmlngnm>\",\"itemdescription\":\"NA\"," +
                                        "\"itemprice\":\"<itmprc>\",\"itemquantity\":\"<itmqty>\"}";

                                temp = temp.replace("<itmnm>", p.getItemName());
                                temp = temp.replace("<itmttl>", p.getItemTtlPrice() + "");
                                temp = temp.replace("<itmlngnm>", p.getItemLongName());
                                temp = temp.replace("<itmprc>", p.getItemPrice() + "");
                                temp = temp.replace("<itmtx>", p.getItemTax() + "");
                                temp = temp.replace("<itmtxttl>", p.getItemTaxTtl() + "");
                                // The item "total" field is tax plus line total: a line of 60 with
                                // tax 7.2 gives "67.2".
                                temp = temp.replace("<itmsttl>", (p.getItemTaxTtl() + p.getItemTtlPrice()) + "");
                                temp = temp.replace("<itmcd>", p.getItemCodenm() + "");
                                temp = temp.replace("<itmcat>", p.getCategoryName() + "");
                                temp = temp.replace("<itmbunt>", p.getBaseunitName() + "");
                                temp = temp.replace("<itmqty>", p.getItemQty() + "");
                                dt.add(temp);
                            }

                            template = template.replace("<cid>", custidpref + "");
                            template = template.replace("<id>", sale1.getBillid() + "");
                            template = template.replace("<comid>", compidpref + "");
                            template = template.replace("<subttl>", sale1.getSubTotal() + "");
                            template = template.replace("<taxttl>", sale1.getTaxTotal() + "");
                            template = template.replace("<disttl>", sale1.getDiscountTotal() + "");
                            template = template.replace("<grndttl>", sale1.getGrandTotal() + "");
                            template = template.replace("<custarea>", sale1.getCustareaName() + "");
                            template = template.replace("<custpincode>", sale1.getCustpincodeName() + "");
                            template = template.replace("<custname>", sale1.getCustName() + "");
                            template = template.replace("<custmob>", sale1.getCustMobile() + "");
                            template = template.replace("<infile>", sale1.getInvoiceName() + "");
                            template = template.replace("<billdt>", simpl.format(sale1.getPaymentDate()) + "");
                            // The item list's toString gives "[{...}, {...}]", which sits in the
                            // template as a JSON array.
                            template = template.replace("<listitem>", dt.toString() + "");
                            System.out.println(template + "");
                            uploadInvoice(template, saleId);
                        } else {
                            Toast.makeText(cont, "You do not Login. Please Login first then Invoice will be Upload.", Toast.LENGTH_LONG).show();
                        }
                    }

                    // The stock upload depends only on the three login preferences, not on the
                    // auto-upload setting.
                    SharedPreferences pref2ss = PreferenceManager
                            .getDefaultSharedPreferences(cont);
                    String custidpref22 = pref2ss.getString(Apputil.CUSTID_PREF, "");
                    String companynamepref22 = pref2ss.getString(Apputil.COMPANYNAME_PREF, "");
                    String compidpref22 = pref2ss.getString(Apputil.COMPANYID_PREF, "");
                    if (custidpref22.length() > 0 && compidpref22.length() > 0 && companynamepref22.length() > 0) {

                        long maxrecord4 = (Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null);
                        ExtraParams extraParams4 = new ExtraParams();
                        extraParams4.setMaxrecord(maxrecord4);
                        List<OpenStock> prdstklist = (List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), extraParams4);

                        List<String> stocklist = new ArrayList<>();

                        // One JSON object per stock row, with the current closing balance as the
                        // item's stock.
                        for (int ii = 0; ii < prdstklist.size(); ii++) {
                            OpenStock os = prdstklist.get(ii);
                            String templatestock = "{\"itemcategory\":\"<itmcat>\",\"itemunit\":\"<itmbunt>\"," +
                                    "\"itemcurrentstock\":\"<itmcurrstock>\",\"itemname\":\"<itmnm>\",\"itemcode\":\"<itmcd>\",\"itemlongname\":\"<itmlngnm>\"}";
                            templatestock = templatestock.replace("<itmcat>", os.getOsproductForeign().getCategoryType().getCategoryName());
                            templatestock = templatestock.replace("<itmbunt>", os.getOsproductForeign().getBaseUnitType().getBaseUnitName() + "");
                            templatestock = templatestock.replace("<itmcurrstock>", os.getOsclosebal() + "");
                            templatestock = templatestock.replace("<itmnm>", os.getOsprname() + "");
                            templatestock = templatestock.replace("<itmcd>", os.getOsproductForeign().getIdprd() + "");
                            templatestock = templatestock.replace("<itmlngnm>", os.getOsproductForeign().getPrdLongName() + "");
                            stocklist.add(templatestock);
                        }

                        String template2 = "{\"counter_id\":\"<cid>\",\"company_id\":\"<comid>\",\"company_name\":\"<comname>\"," +
                                "\"items\":<listitem>}";

                        template2 = template2.replace("<cid>", custidpref22 + "");
                        template2 = template2.replace("<comid>", compidpref22 + "");
                        template2 = template2.replace("<comname>", companynamepref22 + "");
                        template2 = template2.replace("<listitem>", stocklist.toString() + "");
                        System.out.println("stock=" + template2);
                        // Sends the counter, company and full stock list in the background.
                        uploadStock(template2);
                    }

                    // Builds the receipt rows from the stored sale, not from the cart, which is
                    // cleared right after.
                    itemDescription idl = new itemDescription();
                    List<itemDescription> listidl = new ArrayList<itemDescription>();
                    final Dialog viewDialogftp44 = new Dialog(cont);
                    viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.billreceipt, null);
                    viewDialogftp44.setContentView(dialogLayout);

                    viewDialogftp44.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    try {
                        viewDialogftp44.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The receipt cannot be dismissed by touching outside it or pressing back; one
                    // of its two buttons must be used.
                    viewDialogftp44.setCancelable(false);
                    viewDialogftp44.show();

                    TextView billstorename = (TextView) viewDialogftp44.findViewById(R.id.billstorename);
                    TextView billstoreaddress = (TextView) viewDialogftp44.findViewById(R.id.billstoreaddress);
                    TextView billstorephone = (TextView) viewDialogftp44.findViewById(R.id.billstorephone);
                    TextView billnumber = (TextView) viewDialogftp44.findViewById(R.id.billnumber);
                    TextView billdatetime = (TextView) viewDialogftp44.findViewById(R.id.billdatetime);
                    TextView billsubtotal = (TextView) viewDialogftp44.findViewById(R.id.billsubtotal);
                    TextView billtax = (TextView) viewDialogftp44.findViewById(R.id.billtax);
                    TextView billdiscount = (TextView) viewDialogftp44.findViewById(R.id.billdiscount);
                    TextView billtotal = (TextView) viewDialogftp44.findViewById(R.id.billtotal);
                    TextView billcustname = (TextView) viewDialogftp44.findViewById(R.id.billcustname);
                    TextView billcustmobile = (TextView) viewDialogftp44.findViewById(R.id.billcustmobile);
                    Button billbtnprint = (Button) viewDialogftp44.findViewById(R.id.billbtnprint);
                    Button btncancel = (Button) viewDialogftp44.findViewById(R.id.billbtncancel);
                    ListView billlistviewitems = (ListView) viewDialogftp44.findViewById(R.id.billlistviewitems);

                    // The address is street 1 and 2, suburb and city, then postcode and state, all
                    // joined with spaces.
                    billstorename.setText("" + generalSett.getStoreName());
                    String strae = generalSett.getStreet1() + " " + generalSett.getStreet2();
                    String strae2 = generalSett.getSuburb() + " " + generalSett.getCity();
                    String strae3 = generalSett.getPostcode() + " " + generalSett.getState();
                    String strae4 = strae + " " + strae2 + " " + strae3;
                    billstoreaddress.setText("" + strae4);
                    billstorephone.setText("Contact No.: " + generalSett.getPhone());
                    billnumber.setText("Invoice #: " + sale1.getBillid());
                    // The date uses this method's local "dd/MM/yyyy HH:mm" formatter, while the
                    // amounts below name the static two-decimal one explicitly.
                    billdatetime.setText("Date : " + formatter.format(sale1.getPaymentDate()));
                    billcustname.setText(sale1.getCustName());
                    billcustmobile.setText(sale1.getCustMobile());
                    billsubtotal.setText("" + SellActivity.formatter.format(sale1.getSubTotal()));
                    billtax.setText("" + SellActivity.formatter.format(sale1.getTaxTotal()));
                    billdiscount.setText("" + SellActivity.formatter.format(sale1.getDiscountTotal()));
                    billtotal.setText("" + SellActivity.formatter.format(sale1.getGrandTotal()));

                    for (SaleProduct p : sale1.getSaleProductCollection()) {
                        saleProduct = p;

                        // The step of 4 means this body runs once for each stored sale row.
                        for (int k = 0; k < 4; k = k + 4) {
                            idl = new itemDescription();
                            idl.setItem(saleProduct.getItemName());
                            idl.setQty(saleProduct.getItemQty());
                            idl.setRate(saleProduct.getItemPrice());
                            idl.setValue(saleProduct.getItemTtlPrice());
                            listidl.add(idl);
                        }
                    }

                    // The list height is set from its rows so the whole item list fits inside the
                    // receipt.
                    itemList itemlist = new itemList(cont, listidl);
                    billlistviewitems.setAdapter(itemlist);
                    itemlist.notifyDataSetChanged();
                    Utility.setListViewHeightBasedOnChildren(billlistviewitems);

                    // Both buttons hand the sale to PrintUtil.print. This one passes "No" as the
                    // last argument and the print button passes "Yes".
                    btncancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewDialogftp44.dismiss();
                            PrintUtil.print(sale1, printerSettings, generalSett.getStoreName(), cont, "No");
                        }
                    });
                    final Sale sale22 = sale1;
                    billbtnprint.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewDialogftp44.dismiss();
                            PrintUtil.print(sale22, printerSettings, generalSett.getStoreName(), cont, "Yes");
                        }
                    });
                    // The cart and totals are reset while the receipt is still open. The receipt
                    // only reads the stored sale, so it is unaffected.
                    clearSellItem();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
                    alertDialogBuilder.setTitle("Sorry!!!");
                    alertDialogBuilder.setMessage("There is no any Item for Sell.");
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialogBuilder.show();

                }
            }
        });
    }

    /**
     * Runs the customer registration on the thread-pool executor, so it can overlap with the
     * invoice and stock uploads.
     */
    protected void uploadCustomersell(String custupdatesell, String custnm, String cstmob) {
        new uploadCustomer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, custupdatesell, custnm, cstmob);
    }

    /**
     * Background GET for customer registration. Name and mobile are kept so a successful reply can
     * mark the matching local customers as uploaded.
     */
    public class uploadCustomer extends AsyncTask<String, Void, String> {
        String custnm2 = "", cstmob2 = "";

        protected String doInBackground(String... arg0) {
            try {
                // Arguments are ordered: URL, then name, then mobile.
                custnm2 = arg0[1];
                cstmob2 = arg0[2];
                String resp = CustomHttpClient.executeHttpGet(arg0[0]);
                System.out.println("Response----" + resp);
                return resp;
            } catch (Exception e) {
                System.out.println("upload invoice call error");
                e.printStackTrace();
                // Any failure yields an empty reply, which marks nothing and shows an empty toast.
                return "";
            }
        }

        protected void onPostExecute(String result) {

            // A reply containing "True" (case-sensitive) marks every local customer with the same
            // name and mobile, ignoring case, as uploaded.
            if (result.contains("True")) {

                long maxrecord12 = (Long) DaoService.getInstance(cont).executeService("Customer", "count", new Customer(), null);
                ExtraParams extraParams = new ExtraParams();
                extraParams.setMaxrecord(maxrecord12);
                List<Customer> customer12 = (List<Customer>) DaoService.getInstance(cont).executeService("Customer", "find", new Customer(), extraParams);
                for (int i = 0; i < customer12.size(); i++) {
                    Customer customernew = customer12.get(i);
                    if (customernew.getCustNamenew().equalsIgnoreCase(custnm2) &&
                            customernew.getCustMobilenew().equalsIgnoreCase(cstmob2)) {
                        customernew.setCustupldNew("Yes");
                        DaoService.getInstance(cont).executeService("Customer", "update", customernew, null);
                    }
                }

            }
            // The raw reply is shown to the user whatever it holds.
            Toast.makeText(cont, result, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Posts the stock JSON on the thread-pool executor.
     */
    private void uploadStock(String stocksend) {
        new uploadStockserver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stocksend);
    }

    /**
     * Posts a JSON body to the inventory endpoint and returns the first line of a 200 reply, or ""
     * for any other status or any error.
     */
    public class uploadStockserver extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... arg0) {
            try {
                String link = "http://pos-server.example:8082/counterwiseinventory";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // Connect and read each wait up to 60 seconds.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(arg0[0]);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // The break keeps only the first line of the reply.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                } else {
                    return "";
                }
            } catch (Exception e) {
                System.out.println("upload invoice call error");
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Shows the reply, or an empty toast after a failure.
         */
        protected void onPostExecute(String result) {
            Toast.makeText(cont, result, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Posts the invoice JSON in the background; the sale id travels along so a successful reply
     * can mark that sale as uploaded.
     */
    private void uploadInvoice(String temp, long saleid) {
        new uploadInvoiceserver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp, "" + saleid);
    }

    /**
     * Wires the clear button and the category spinner, which must already have its adapter from
     * loadCategory.
     */
    private void otherMethod() {
        btnsellclear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearSellItem();

            }
        });

        // Any category pick reloads the quick keys and shows or hides the page buttons by
        // position.
        spinsellcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                btnprevpage.setVisibility(View.VISIBLE);
                btnnextpage.setVisibility(View.VISIBLE);
                spinsellcategory.setSelection(arg2);
                viewQuickKeys();

                // Index of the last category. Position 0 hides the previous-page button and the
                // last index hides the next-page one; a single category hides both.
                int sellcatCount = spinsellcategory.getCount() - 1;
                if (arg2 <= 0) {
                    btnprevpage.setVisibility(View.INVISIBLE);
                }
                if (arg2 >= sellcatCount) {
                    btnnextpage.setVisibility(View.INVISIBLE);
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {


            }
        });


    }

    /**
     * Recomputes the totals from the cart, applies the discount when counter is 1, rounds the
     * grand total to whole rupees, writes all labels and replaces sbtot.
     */
    static void refreshTotal() {
        double subtotalnew = 0, taxtotalnew = 0;
        for (int i = 0; i < sbsidlist.size(); i++) {
            sbsid = sbsidlist.get(i);
            // Only positive line totals and taxes are summed; zero or negative values add nothing.
            double tempsubtotalnew = sbsid.getSbItemTotalPrice();
            if (tempsubtotalnew > 0) {
                subtotalnew = subtotalnew + tempsubtotalnew;
            }
            double temptaxnew = sbsid.getSbItemTaxTotal();
            if (temptaxnew > 0) {
                taxtotalnew = taxtotalnew + temptaxnew;
            }
        }
        double grand = subtotalnew + taxtotalnew;

        // When the discount switch is off, the stored type is reset to "P" and the discount is 0.
        String discountstr = "P";
        double discountnew = 0, originaldiscount = 0;
        originaldiscount = sbtot.getDisc();
        try {
            if (counter == 1) {
                discountstr = sbtot.getDisctype();
                if (discountstr.equalsIgnoreCase("P")) {
                    // Percent discount in whole paise, floored: a grand total of 250.75 at 10
                    // gives floor(2507.5) = 2507, so 25.07.
                    double xx = Math.floor(grand * originaldiscount);
                    discountnew = (xx / 100);

                } else {
                    // An amount discount is taken off as entered.
                    discountnew = originaldiscount;
                }
            }
        } catch (Exception e) {
            discountnew = 0;
        }


        // The discount is subtracted from subtotal plus tax, before rounding.
        double grandNew = (subtotalnew + taxtotalnew) - discountnew;


        txtsubtotal.setText(formatter.format(subtotalnew));
        txttax.setText(formatter.format(taxtotalnew));
        txtdiscount.setText(formatter.format(discountnew));


        // round the total to whole rupees: more than 50 paise rounds up
        String str = formatter.format(grandNew);
        // Worked cases: "123.50" becomes 123.00, "123.51" becomes 124.00, and "-3.60" becomes
        // -2.00, because its integer part -3 gets 1 added.
        if (str.contains(".")) {

            // Text before the last dot is the rupee part and the text after it is the two-digit
            // paise part, for example "05", which parses to 5.
            String strForPaise = str.substring(0, str.lastIndexOf("."))
                    .trim();

            String strAfterPaise = str.substring(str.lastIndexOf(".") + 1,
                    str.length()).trim();

            try {
                double paise = Double.parseDouble(strAfterPaise);
                double wbperfectprint = Double.parseDouble(strForPaise);

                if (paise <= 50) {
                    txttotal.setText(formatter.format(wbperfectprint));
                    grandNew = wbperfectprint;
                } else {
                    grandNew = wbperfectprint + 1;
                    txttotal.setText(formatter.format(grandNew));
                }
            } catch (Exception e) {
                // If either part does not parse, the unrounded text is shown and the total stays
                // unrounded.
                e.printStackTrace();
                txttotal.setText(str);
            }
        } else {
            txttotal.setText(str);
        }
        // A new totals object keeps the original discount value and type, so later refreshes and
        // the discount dialog still see them.
        sbtot = new StockBeanTotal();
        sbtot.setSubtot(subtotalnew);
        sbtot.setTaxtot(taxtotalnew);
        sbtot.setDisctot(discountnew);
        sbtot.setDisctype(discountstr);
        sbtot.setDisc(originaldiscount);
        sbtot.setTot(grandNew);


        // The discount row is shown only when a positive discount was applied.
        if (sbtot.getDisctot() > 0) {
            tableRowdiscount.setVisibility(View.VISIBLE);
        } else {
            tableRowdiscount.setVisibility(View.GONE);
        }

    }

    /**
     * Empties the cart and resets totals and discount. viewQuickKeys then runs refreshTotal
     * through the grid refresh, which writes zeros to the labels; loadListview skips its own
     * refresh for an empty cart.
     */
    protected void clearSellItem() {
        sbsidlist.clear();
        counter = 0;
        sbtot = new StockBeanTotal();
        sbtot.setSubtot(0);
        sbtot.setTaxtot(0);
        sbtot.setDisctot(0);
        sbtot.setDisc(0);
        sbtot.setDisctype("P");
        sbtot.setTot(0);
        viewQuickKeys();
        loadListview();
    }

    /**
     * Rebuilds the layout by hand after a configuration change and rebinds the main views and
     * listeners, restoring the category page. The cart survives because it is static.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The category position is read from the old spinner before it is replaced.
        int sellcatsps = spinsellcategory.getSelectedItemPosition();

        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sellLayout = (LinearLayout) layoutInflater.inflate(R.layout.selllandscape, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sellLayout.setLayoutParams(lp);
        // The old layout is removed before the new one is added.
        dataContainer.removeAllViews();
        dataContainer.addView(sellLayout);
        spinsellcategory = (Spinner) sellLayout.findViewById(R.id.spinsellcategory);
        btnprevpage = (Button) sellLayout.findViewById(R.id.btnprevpage);
        previousCategory(btnprevpage);
        btnnextpage = (Button) sellLayout.findViewById(R.id.btnnextpage);
        nextCategory(btnnextpage);
        spinsellarea = (Spinner) sellLayout.findViewById(R.id.spinsellarea);
        spinsellpincode = (Spinner) sellLayout.findViewById(R.id.spinsellpincode);
        loadArea(spinsellarea);
        loadPincode(spinsellpincode);
        WeightDisplayM = (TextView) sellLayout.findViewById(R.id.WtDisplay);
        MuDisplayM = (TextView) sellLayout.findViewById(R.id.MuDisplay);
        btnsellpay = (Button) sellLayout.findViewById(R.id.btnsellpay);
        btnsellqrcode = (Button) sellLayout.findViewById(R.id.btnsellqrcode);
        btnsellclear = (Button) sellLayout.findViewById(R.id.btnsellclear);
        gridViewQuickKeys = (GridView) sellLayout.findViewById(R.id.gridViewQuickKeys);
        txtsubtotal = (TextView) sellLayout.findViewById(R.id.txtsubtotal);
        txttax = (TextView) sellLayout.findViewById(R.id.txttax);
        txttotal = (TextView) sellLayout.findViewById(R.id.txttotal);
        lvprdcurrentsell = (ListView) sellLayout.findViewById(R.id.lvprdcurrentsell);
        loadCategory(spinsellcategory);
        otherMethod();
        // Returns to the category that was shown before the change.
        spinsellcategory.setSelection(sellcatsps);
        loadListview();
        payBillMethod(btnsellpay);
        showGenerateQRCode(btnsellqrcode);

    }

    /**
     * Rebinds the cart list to a new adapter. For a non-empty cart it also recomputes totals and
     * sends the last row and bill total to the customer display.
     */
    static void loadListview() {
        adapterprdsell = new PrdSellListAdapter(cont, sbsidlist);
        lvprdcurrentsell.setAdapter(adapterprdsell);
        adapterprdsell.notifyDataSetChanged();
        try {
            // An empty cart skips both the total refresh and the display update.
            if (sbsidlist.size() > 0) {
                refreshTotal();
                sbsid = sbsidlist.get(sbsidlist.size() - 1);
                // The display text for the last row reads price, quantity and line total, for
                // example "80.00 X 0.5 = 40.00", followed by the bill total from the label.
                Bitmap printlable = Apputil.getTextBitmap("", "" + sbsid.getSbItemshortName(),
                        formatter.format(sbsid.getSbItemPrice()) + " X " + sbsid.getSbItemQty() + " = "
                                + formatter.format(sbsid.getSbItemTotalPrice())
                        , "", "--------------------------------", "Bill Total : " + txttotal.getText().toString(), "");
                SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(cont);
                String posdisplayname = pref2.getString(Apputil.DISPLAYNAME_PREF, "");
                boolean displayconnected = pref2.getBoolean(Apputil.DISPLAYCONNECTEDYESNO_PREF, false);
                // Only a display flagged as connected, with the matching configured name, is
                // updated.
                if (displayconnected) {
                    if (posdisplayname.equalsIgnoreCase("iMin")) {
                        ILcdManager.getInstance(cont).sendLCDCommand(1);
                        ILcdManager.getInstance(cont).sendLCDCommand(4);
                        ILcdManager.getInstance(cont).sendLCDBitmap(printlable);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Lets go of the scale as soon as the screen starts finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("on pause");
        // A closing screen lets go of the scale here: the next screen binds the same service and
        // connects before this one's onStop and onDestroy, which would detach and disconnect it.
        if (isFinishing() && service != null) {
            if (connected != Connected.False)
                disconnect();
            service.detach();
            service = null;
        } else if (isFinishing() && b_service != null) {
            if (connected != Connected.False)
                b_disconnect();
            b_service.detach();
            b_service = null;
        }
    }

    /**
     * Loads the products of the selected category, in the "sequence" order, and builds each one's
     * title and image path. It then rebuilds the quick-key grid.
     */
    static void viewQuickKeys() {
        prdtitles.clear();
        prdImagePath.clear();
        quicknames.clear();
        quickimages.clear();
        // Category names are trimmed, and a blank one stops the load with a toast.
        String sellcat = spinsellcategory.getSelectedItem().toString().trim();
        if (sellcat.length() <= 0) {
            Toast.makeText(cont, "Sorry!!!\n\nThere is no any Category selected.", Toast.LENGTH_LONG).show();
            return;
        }

        long maxrecord2 = (Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null);
        ExtraParams extraParams2 = new ExtraParams();
        extraParams2.setMaxrecord(maxrecord2);
        Product productquick = new Product();
        // An unknown name gives a null category for the query filter.
        Category sel_category_single = categoryMap.get(sellcat);
        productquick.setCategoryType(sel_category_single);
        // The product row count is used as the max-record limit for the query.
        products1 = (List<Product>) DaoService.getInstance(cont).executeService("Product", "sequence", productquick, extraParams2);

        // Image paths are built from the storage root saved by onCreate or restoreDatabase.
        String extStorageDirectoryMain = PreferenceManager
                .getDefaultSharedPreferences(cont).getString(Apputil.STORAGEPATH_PREF,
                        "");
        String folderpath = extStorageDirectoryMain + "/VegFruitPOSTablet";
        new File(folderpath).mkdir();

        String imgfolder = extStorageDirectoryMain + "/VegFruitPOSTablet";
        new File(imgfolder + "/Images").mkdir();
        String imgfolderpath = extStorageDirectoryMain + "/VegFruitPOSTablet/Images/";

        // Adds one image path and one title per product, keeping both lists index-aligned.
        for (Product product2 : products1) {
            String prdimgr = product2.getPrdImage();
            System.out.println("prdimage==" + prdimgr);
            if (prdimgr.length() > 0) {
                // a value with a '/' is already a full path, otherwise it is a file in the image folder
                if (prdimgr.contains("/")) {
                    // "apple.png" becomes the Images folder path plus "apple.png", while
                    // "/x/apple.png" is used as given. An empty value becomes the "No Image"
                    // marker.
                    prdImagePath.add(prdimgr);
                } else {
                    prdImagePath.add(imgfolderpath + prdimgr);
                }
            } else {

                prdImagePath.add("No Image");
            }

            prdtitles.add(product2.getPrdShortName());
        }

        refreshQuickKeysGrid();
    }

    /**
     * Copies the titles and image paths into the grid lists, sets a new grid adapter with the
     * products, and refreshes totals. Any exception here is swallowed, leaving the grid as it was.
     */
    private static void refreshQuickKeysGrid() {
        quicknames.clear();
        quickimages.clear();
        try {

            // Index i in both source lists belongs to the same product, so the grid lists stay
            // aligned.
            for (int i = 0; i < prdtitles.size(); i++) {
                String tnm = prdtitles.get(i);
                String imgp = prdImagePath.get(i);
                System.out.println("refreshQuickKeysGrid prdimg==" + imgp);
                quickimages.add(imgp);
                quicknames.add(tnm);
            }
            quickadd = new QuickKeysAdapter(cont, quicknames, quickimages, products1);
            gridViewQuickKeys.setAdapter(quickadd);
            quickadd.notifyDataSetChanged();
            // Recomputes the totals, so clearing the cart also zeros the labels through this path.
            refreshTotal();
        } catch (Exception e2) {
        }
    }

    /**
     * Fills the category spinner with every stored category name and records each in categoryMap
     * for viewQuickKeys.
     */
    private void loadCategory(Spinner spincategory2) {
        long maxrecord = (Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
        ExtraParams extraParams22 = new ExtraParams();
        extraParams22.setMaxrecord(maxrecord);
        List<Category> category22 = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find",
                new Category(), extraParams22);

        List<String> lscate = new ArrayList<String>();
        Iterator<Category> itrcat = category22.iterator();
        while (itrcat.hasNext()) {
            Category category2 = (Category) itrcat.next();

            lscate.add(category2.getCategoryName());
            // A repeated name adds a second spinner entry, but the map keeps only the later
            // category.
            categoryMap.put(category2.getCategoryName(), category2);

        }
        adaptersellcategory = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, lscate);
        adaptersellcategory.setDropDownViewResource(R.layout.customer_spinner);
        spincategory2.setAdapter(adaptersellcategory);
        adaptersellcategory.notifyDataSetChanged();
    }

    /**
     * Finishes the screen and sends the task to the background, as the back key handler does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        moveTaskToBack(true);
    }

    /**
     * Results from started screens are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Posts the invoice JSON. On a reply containing "success" in any case, it marks the stored
     * sale as uploaded ("Yes").
     */
    public class uploadInvoiceserver extends AsyncTask<String, Void, String> {
        String saleid = "";

        protected String doInBackground(String... arg0) {
            try {
                // Arguments are ordered: JSON body, then the sale id as text.
                saleid = arg0[1];
                String link = "http://pos-server.example:8082/salesinvoice";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // Same 60 second limits as the stock upload.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(arg0[0]);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // Only the first line of a 200 reply is kept.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                } else {
                    return "";
                }
            } catch (Exception e) {
                System.out.println("upload invoice call error");
                e.printStackTrace();
                return "";
            }
        }

        protected void onPostExecute(String result) {
            try {
                System.out.println("resp==" + result);
                // Matching ignores case, so "Success" and "SUCCESS" both count.
                if (result.toLowerCase().contains("success")) {
                    // mark invoice as upload yes
                    try {
                        // The sale is reloaded by id and updated. A failure here is swallowed, and
                        // the sale stays marked "No".
                        long slid = Long.parseLong(saleid);
                        Sale saleidnum = (Sale) DaoService.getInstance(cont).executeService("Sale", "get", new BaseEntity(slid), null);
                        saleidnum.setUploadyesno("Yes");
                        DaoService.getInstance(cont).executeService("Sale", "update", saleidnum, null);
                    } catch (Exception e) {
                    }
                }
                Toast.makeText(cont, result, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                System.out.println("error upload invoice=====");
                e.printStackTrace();
            }

        }
    }

    /**
     * Customer suggestion list. It shows the current filtered list and keeps the full list as the
     * filter source. Tapping a row fills both customer fields and saves them.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {
        Context context;
        /**
         * Currently shown customers; publishResults replaces this reference.
         */
        List<Customer> dashboardDetailItems;
        /**
         * Unfiltered source used by every filter pass.
         */
        List<Customer> dashboardDetailItems22;
        LayoutInflater inflater;

        public DashboardDetaiAdapter(Context context,
                                     List<Customer> dashboardDetailItems, List<Customer> dashboardDetailItems2) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.dashboardDetailItems22 = dashboardDetailItems2;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dashboardDetailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position; convertView is not reused.
            convertView = inflater.inflate(R.layout.spinner, null);
            TextView txt = (TextView) convertView
                    .findViewById(R.id.spinnerTarget);

            final Customer vmpMessage = (Customer) dashboardDetailItems.get(position);
            // A row reads "id name mobile" then, on a second line, "area(pincode)", for example "7
            // Cust 555" and "North(100)".
            txt.setText(vmpMessage.getId() + " "+vmpMessage.getCustNamenew() + " " + vmpMessage.getCustMobilenew() + "\n" + vmpMessage.getAreaNew() +
                    "(" + vmpMessage.getPincodeNew()
                    + ")");
            txt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String custnm2 = vmpMessage.getCustNamenew();
                    String cstmob2 = vmpMessage.getCustMobilenew();

                    // Setting the text fires both watchers, which show the list again. Hiding it
                    // must therefore come after both calls.
                    edtsalecustname.setText("" + custnm2);
                    edtsalecustmobile.setText("" + cstmob2);
                    lvcustomer.setVisibility(View.GONE);

                    // Saves the chosen customer explicitly as well, so payment picks it up.
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(cont);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(Apputil.PREF_CUST_NAME, "" + custnm2);
                    edit.putString(Apputil.PREF_CUST_MOBILE, "" + cstmob2);
                    edit.commit();
                }
            });


            return convertView;

        }

        private Filter fRecords;

        /**
         * The filter is created on first use and reused afterwards.
         */
        public Filter getFilter() {
            if (fRecords == null) {
                fRecords = new RecordFilter();
            }
            return fRecords;
        }

        /**
         * Matches a customer when the name or mobile contains the typed text, ignoring case, or
         * when the id equals it exactly. "12" matches id 12, a name with "12" or a mobile with
         * "12", but not id 120.
         */
        private class RecordFilter extends Filter {
            /**
             * Runs off the main thread, as Filter does, and only reads the source list.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                System.out.println("filter text====" + constraint);
                if (constraint != null && constraint.length() != 0) {
                    List<Customer> filterlist = new ArrayList<Customer>();

                    for (int i = 0; i < dashboardDetailItems22.size(); i++) {
                        Customer contacts1 = dashboardDetailItems22.get(i);
                        if (contacts1.getCustNamenew().toUpperCase().contains(
                                constraint.toString().toUpperCase())
                                || (contacts1.getId() + "").equalsIgnoreCase(constraint
                                .toString())
                                || contacts1.getCustMobilenew().toUpperCase().contains(
                                constraint.toString().toUpperCase())) {
                            filterlist.add(contacts1);
                        }
                    }
                    results.values = filterlist;
                    results.count = filterlist.size();
                } else {
                    System.out.println("---------No need for filter--------");
                    // Empty or null text restores the full list.
                    results.values = dashboardDetailItems22;
                    results.count = dashboardDetailItems22.size();
                }

                return results;
            }

            /**
             * Both branches install the result list and redraw; an empty result shows an empty
             * list.
             */
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                if (results.count == 0) {
                    System.out.println("if results.count == 0");
                    dashboardDetailItems = (List<Customer>) results.values;
                    notifyDataSetChanged();
                } else {
                    System.out.println("else results.count == 0");
                    dashboardDetailItems = (List<Customer>) results.values;
                    notifyDataSetChanged();
                }
            }
        }

    }


    /**
     * Link states: no link, connect attempt in progress, link live.
     */
    private enum Connected {False, Pending, True}

    /**
     * Message codes for mHandler: a byte notification and a progress text.
     */
    private static final int MSG_NOTIFICATION = 101;
    private static final int MSG_PROGRESS = 201;

    /**
     * Shows and polls the USB serial control lines while the link is live. It reads all six lines
     * every 200 ms and lets the RTS and DTR toggles drive the port.
     */
    class ControlLines {
        /**
         * Poll period for the control-line refresh.
         */
        private static final int refreshInterval = 200; // msec

        private final Handler mainLooper;
        private final Runnable runnable;
        private LinearLayout frame;
        private ToggleButton rtsBtn, ctsBtn, dtrBtn, dsrBtn, cdBtn, riBtn;

        ControlLines(View view) {
            mainLooper = new Handler(Looper.getMainLooper());
            // A single stored Runnable is needed so removeCallbacks in stop can find and cancel
            // the pending poll.
            runnable = this::run; // w/o explicit Runnable, a new lambda would be created on each postDelayed, which would not be found again by removeCallbacks

            rtsBtn.setOnClickListener(this::toggle);
            dtrBtn.setOnClickListener(this::toggle);

        }

        /**
         * Drives RTS or DTR from its toggle button. Without a live link the click is reverted, so
         * the button keeps showing the port's real state.
         */
        private void toggle(View v) {
            ToggleButton btn = (ToggleButton) v;
            // The button has already flipped by the time this runs, so setting it back undoes the
            // click.
            if (connected != Connected.True) {
                btn.setChecked(!btn.isChecked());
                Toast.makeText(SellActivity.this, "not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            String ctrl = "";
            try {
                if (btn.equals(rtsBtn)) {
                    ctrl = "RTS";
                    usbSerialPort.setRTS(btn.isChecked());
                }
                if (btn.equals(dtrBtn)) {
                    ctrl = "DTR";
                    usbSerialPort.setDTR(btn.isChecked());
                }
            } catch (IOException e) {
                // A failed write shows "setRTS failed: ..." or "setDTR failed: ..." in the unit
                // label.
                status("set" + ctrl + " failed: " + e.getMessage());
            }
        }

        /**
         * Reads the six control lines into the buttons and schedules the next read. It stops on
         * its own once the link is no longer live.
         */
        private void run() {
            if (connected != Connected.True)
                return;
            try {
                EnumSet<UsbSerialPort.ControlLine> controlLines = usbSerialPort.getControlLines();
                rtsBtn.setChecked(controlLines.contains(UsbSerialPort.ControlLine.RTS));
                ctsBtn.setChecked(controlLines.contains(UsbSerialPort.ControlLine.CTS));
                dtrBtn.setChecked(controlLines.contains(UsbSerialPort.ControlLine.DTR));
                dsrBtn.setChecked(controlLines.contains(UsbSerialPort.ControlLine.DSR));
                cdBtn.setChecked(controlLines.contains(UsbSerialPort.ControlLine.CD));
                riBtn.setChecked(controlLines.contains(UsbSerialPort.ControlLine.RI));
                // Reposts only after a successful read, so one error ends the polling.
                mainLooper.postDelayed(runnable, refreshInterval);
            } catch (IOException e) {
                // The failure message states that refreshing stopped; the next refresh happens
                // only if start is called again.
                status("getControlLines() failed: " + e.getMessage() + " -> stopped control line refresh");
            }
        }

        /**
         * Shows the panel, hides buttons for lines the port does not support, then starts polling.
         * Without a live link only the panel is shown.
         */
        void start() {
            frame.setVisibility(View.VISIBLE);
            if (connected != Connected.True)
                return;
            try {
                // Lines missing from the supported set are made invisible rather than removed, so
                // the layout keeps its spacing.
                EnumSet<UsbSerialPort.ControlLine> controlLines = usbSerialPort.getSupportedControlLines();
                if (!controlLines.contains(UsbSerialPort.ControlLine.RTS)) rtsBtn.setVisibility(View.INVISIBLE);
                if (!controlLines.contains(UsbSerialPort.ControlLine.CTS)) ctsBtn.setVisibility(View.INVISIBLE);
                if (!controlLines.contains(UsbSerialPort.ControlLine.DTR)) dtrBtn.setVisibility(View.INVISIBLE);
                if (!controlLines.contains(UsbSerialPort.ControlLine.DSR)) dsrBtn.setVisibility(View.INVISIBLE);
                if (!controlLines.contains(UsbSerialPort.ControlLine.CD)) cdBtn.setVisibility(View.INVISIBLE);
                if (!controlLines.contains(UsbSerialPort.ControlLine.RI)) riBtn.setVisibility(View.INVISIBLE);
                run();
            } catch (IOException e) {
                Toast.makeText(SellActivity.this, "getSupportedControlLines() failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Hides the panel, cancels the pending poll and clears every button.
         */
        void stop() {
            frame.setVisibility(View.GONE);
            mainLooper.removeCallbacks(runnable);
            rtsBtn.setChecked(false);
            ctsBtn.setChecked(false);
            dtrBtn.setChecked(false);
            dsrBtn.setChecked(false);
            cdBtn.setChecked(false);
            riBtn.setChecked(false);
        }
    }

}
