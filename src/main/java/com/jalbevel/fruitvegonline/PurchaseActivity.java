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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.bluetoothweightscale.activity.BluetoothDeviceActivity;
import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialListener;
import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialService;
import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialSocket;
import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Purchase;
import com.jalbevel.fruitvegonline.model.PurchaseProduct;
import com.jalbevel.fruitvegonline.model.Supervisor;
import com.jalbevel.fruitvegonline.model.Vendor;
import com.jalbevel.fruitvegonline.model.VendorLadger;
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

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PurchaseActivity extends PocketClinicalBaseActivity implements
        ServiceConnection, SerialListener, B_SerialListener {
    public static Map<String, Category> categoryMap = new HashMap<String, Category>();
    static TextView WeightDisplayM, MuDisplayM;
    static Context cont;
    static QuickKeysAdapterPP quickadd1;
    static List<String> quicknames1 = new ArrayList<String>();
    static List<String> quickimages1 = new ArrayList<String>();
    static List<String> prdtitles1 = new ArrayList<String>();
    static List<String> prdImagePath1 = new ArrayList<String>();
    protected static NumberFormat formatter = new DecimalFormat("#0.00");
    static List<StockBeanPurchaseItemDetail> sbsidlistpp = new ArrayList<StockBeanPurchaseItemDetail>();
    public static StockBeanPurchaseItemDetail sbsidpp = new StockBeanPurchaseItemDetail();
    public static StockBeanTotalPP sbtotpp = new StockBeanTotalPP();

    /**
     * Edit mode: labour charge from original bill (pre-fills price review dialog).
     */
    public static String lbrchargeedited = "";
    /**
     * Edit mode: paid amount from original bill (pre-fills price review dialog).
     */
    public static String paidamntedited = "";
    private static Spinner spinvendor;
    private static Spinner spinSupervisor;
    private static Spinner spinsellcategory;
    private static TextView txttotal;
    private static ListView lvprdcurrentsell;
    private static PrdPurchaseListAdapter adapterprdsellpp;
    private static GridView gridViewQuickKeys;

    // Products of the selected category shown in the quick keys grid
    private static List<Product> products1;
    protected PurchaseProduct purchaseProduct;
    private LinearLayout sellLayout;
    private ArrayAdapter<String> adaptersellcategory;
    private ArrayAdapter<String> adaptervendor;
    private ArrayAdapter<String> adaptersupervisor;
    private Button btnprevpage, btnnextpage, btnsellpay, btnsellclear, btnaddvendor, btnaddSupervisor;
    private Button btn_connect, btn_Disconnect;
    private EditText edtDriverName, edtVehicleNo;
    private List<String> vendname = new ArrayList<String>();
    private List<String> supervisorname = new ArrayList<String>();
    protected Vendor vendpp;
    protected Supervisor superpp;
    protected Category catgry;
    private SerialService service;
    private UsbSerialPort usbSerialPort;
    private B_SerialService b_service;
    private boolean controlLinesEnabled = false;
    private BroadcastReceiver broadcastReceiver;
    String LastWeightM = "", LastMuM = "";
    private boolean initialStart = true;
    private Connected connected = Connected.False;
    public static int counter;

    private void connect(Boolean permissionGranted) {
        UsbDevice device = null;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice v : usbManager.getDeviceList().values())
            if (v.getDeviceId() == PrefManager.getINtPref(PurchaseActivity.this, PrefManager.PREF_DEVICE))
                device = v;
        if (device == null) {
            status("connection failed: device not found");
            return;
        }
        UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
        if (driver == null)
            driver = CustomProber.getCustomProber().probeDevice(device);
        if (driver == null) {
            driver = new UsbSerialProber(new ProbeTable().addProduct(device.getVendorId(), device.getProductId(),
                    CdcAcmSerialDriver.class)).probeDevice(device);
        }
        if (driver == null) {
            status("connection failed: no driver for device");
            return;
        }
        if (driver.getPorts().size() <= PrefManager.getINtPref(PurchaseActivity.this, PrefManager.PREF_PORT)) {
            status("connection failed: not enough ports at device");
            return;
        }
        usbSerialPort = driver.getPorts().get(PrefManager.getINtPref(PurchaseActivity.this, PrefManager.PREF_PORT));
        UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
        if (usbConnection == null && permissionGranted == null && !usbManager.hasPermission(driver.getDevice())) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.jalbevel.fruitvegonline.GRANT_USB"), flags);
            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
            return;
        }
        if (usbConnection == null) {
            if (!usbManager.hasPermission(driver.getDevice()))
                status("connection failed: permission denied");
            else
                status("connection failed: open failed");
            return;
        }

        connected = Connected.Pending;
        try {
            usbSerialPort.open(usbConnection);
            usbSerialPort.setParameters(PrefManager.getINtPref(PurchaseActivity.this, PrefManager.PREF_BAUD), 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            SerialSocket socket = new SerialSocket(getApplicationContext(), usbConnection, usbSerialPort);
            service.connect(socket);
            onSerialConnect();
        } catch (Exception e) {
            onSerialConnectError(e);
        }
    }

    private void connect() {
        connect(null);
    }

    public void status(String str) {

        WeightDisplayM.setText("");
        if (str.contains("connection failed"))
            MuDisplayM.setText("Not Connected");
        else
            MuDisplayM.setText(str);

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
            service = ((SerialService.SerialBinder) binder).getService();
            service.attach(PurchaseActivity.this);
            if (initialStart) {
                initialStart = false;
                runOnUiThread(this::connect);
            }
        } else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
            b_service = ((B_SerialService.SerialBinder) binder).getService();
            b_service.attach(PurchaseActivity.this);
            if (initialStart) {
                initialStart = false;
                runOnUiThread(this::b_connect);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U"))
            service = null;
        else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B"))
            b_service = null;
    }

    private void b_connect() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            BluetoothDevice device = adapter.getRemoteDevice(PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_DEVICE_ADDRESS));

            status("connecting...");

            connected = Connected.Pending;

            B_SerialSocket socket = new B_SerialSocket(getApplicationContext(), device);

            b_service.connect(socket);
        } catch (Exception e) {
            onSerialConnectError(e);
        }
    }

    private void b_disconnect() {
        try {
            connected = Connected.False;
            b_service.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disconnect() {
        try {
            connected = Connected.False;
            service.disconnect();
            usbSerialPort = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
            if (service != null)
                service.attach(PurchaseActivity.this);
            else
                startService(new Intent(this, SerialService.class));
        } else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
            if (b_service != null)
                b_service.attach(PurchaseActivity.this);
            else
                startService(new Intent(this, B_SerialService.class));
        }
    }

    @Override
    public void onStop() {

        try {
            if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                if (service != null && !isChangingConfigurations())
                    service.detach();
            } else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                if (b_service != null && !isChangingConfigurations())
                    b_service.detach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
            if (connected != Connected.False)
                disconnect();
            stopService(new Intent(this, SerialService.class));
        } else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
            if (connected != Connected.False)
                b_disconnect();
            stopService(new Intent(this, B_SerialService.class));
        }
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onSerialConnect() {
        try {
            status("connected");
            connected = Connected.True;

            WeightDisplayM.setText("00");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSerialConnectError(Exception e) {
        try {
            status("connection failed: " + e.getMessage());
            if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U"))
                disconnect();
            else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B"))
                b_disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onSerialRead(byte[] data) {
        receive(data);
    }

    @Override
    public void onSerialRead(ArrayDeque<byte[]> datas) {
        b_receive(datas);
    }

    @Override
    public void onSerialIoError(Exception e) {
        try {
            status("connection lost: " + e.getMessage());
            if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U"))
                disconnect();
            else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B"))
                b_disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private void receive(byte[] data) {
        try {
            String str = new String(data);
            if (!str.trim().equals("00000")) {
                // Strip the sign characters sent by the scale
                try {
                    str = str.replace("+", "");
                    str = str.replace("-", "");
                    str = str.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WeightDisplayM.setText("" + Double.parseDouble(str));
                MuDisplayM.setText("Kg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Shows the next pending Bluetooth reading as the weight
    private void b_receive(ArrayDeque<byte[]> datas) {
        try {
            SharedPrefrenceManager.setString(PurchaseActivity.this, SharedPrefrenceManager.ONOFF, "ON");
            String str = new String(datas.poll());
            if (!str.trim().equals("0")) {
                WeightDisplayM.setText(str);
                MuDisplayM.setText("Kg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("on create");
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sellLayout = (LinearLayout) layoutInflater.inflate(R.layout.purchaselandscape, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        sellLayout.setLayoutParams(lp);
        dataContainer.addView(sellLayout);
        cont = PurchaseActivity.this;

        DaoService.getInstance(PurchaseActivity.this);
        spinvendor = (Spinner) sellLayout.findViewById(R.id.spinvendor);
        btnaddvendor = (Button) sellLayout.findViewById(R.id.btnaddvendor);

        spinSupervisor = (Spinner) sellLayout.findViewById(R.id.spinSupervisor);
        btnaddSupervisor = (Button) sellLayout.findViewById(R.id.btnaddSupervisor);

        // ── Driver Name & Vehicle No ──────────────────────────────────────
        edtDriverName = (EditText) sellLayout.findViewById(R.id.edtDriverName);
        edtVehicleNo = (EditText) sellLayout.findViewById(R.id.edtVehicleNo);

        spinsellcategory = (Spinner) sellLayout.findViewById(R.id.spinsellcategory);

        btnprevpage = (Button) sellLayout.findViewById(R.id.btnprevpage);
        previousCategory(btnprevpage);

        btnnextpage = (Button) sellLayout.findViewById(R.id.btnnextpage);
        nextCategory(btnnextpage);

        WeightDisplayM = (TextView) sellLayout.findViewById(R.id.WtDisplay);
        MuDisplayM = (TextView) sellLayout.findViewById(R.id.MuDisplay);

        btn_connect = sellLayout.findViewById(R.id.btn_connect);
        btn_Disconnect = sellLayout.findViewById(R.id.btn_Disconnect);

        counter = 0;

        btnsellpay = (Button) sellLayout.findViewById(R.id.btnsellpay);
        btnsellclear = (Button) sellLayout.findViewById(R.id.btnsellclear);

        gridViewQuickKeys = (GridView) sellLayout.findViewById(R.id.gridViewQuickKeys);

        txttotal = (TextView) sellLayout.findViewById(R.id.txttotal);

        loadCategory(spinsellcategory);
        loadVendor(spinvendor);
        loadSupervisor(spinSupervisor);
        otherMethod();

        lvprdcurrentsell = (ListView) sellLayout.findViewById(R.id.lvprdcurrentsell);
        loadListview();

        payBillMethod(btnsellpay);

        // ── Edit mode: pre-populate from Intent extras ────────────────────
        // Reset static edit values first
        lbrchargeedited = "";
        paidamntedited  = "";

        try {
            android.os.Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null && intentExtras.containsKey("edit_billid")) {
                int editBillId = intentExtras.getInt("edit_billid", -1);

                // Pre-fill Driver Name and Vehicle No
                if (edtDriverName != null)
                    edtDriverName.setText(intentExtras.getString("edit_driver", ""));
                if (edtVehicleNo != null)
                    edtVehicleNo.setText(intentExtras.getString("edit_vehicle", ""));

                // Pre-load labour & paid so price review dialog opens pre-filled
                try {
                    lbrchargeedited = "" + intentExtras.getString("edit_labourcharge", "0");
                    paidamntedited  = "" + intentExtras.getString("edit_paidamount",  "0");
                } catch (Exception pe) { pe.printStackTrace(); }

                // Set vendor spinner
                String editVendor = intentExtras.getString("edit_vendor", "");
                if (!editVendor.isEmpty()) {
                    for (int i = 0; i < spinvendor.getCount(); i++) {
                        if (spinvendor.getItemAtPosition(i).toString().equalsIgnoreCase(editVendor)) {
                            spinvendor.setSelection(i);
                            break;
                        }
                    }
                }

                // Set supervisor spinner
                String editSupervisor = intentExtras.getString("edit_supervisor", "");
                if (!editSupervisor.isEmpty()) {
                    for (int i = 0; i < spinSupervisor.getCount(); i++) {
                        if (spinSupervisor.getItemAtPosition(i).toString().equalsIgnoreCase(editSupervisor)) {
                            spinSupervisor.setSelection(i);
                            break;
                        }
                    }
                }

                // Pre-load items into cart (fields separated by the U+0001 character)
                String[] editItems = intentExtras.getStringArray("edit_items");
                if (editItems != null) {
                    sbsidlistpp.clear();
                    for (String itemData : editItems) {
                        try {
                            String[] parts = itemData.split("\u0001", -1);
                            System.out.println("parts.length=="+parts.length);
                            if (parts.length >= 8) {
                                StockBeanPurchaseItemDetail sbi = new StockBeanPurchaseItemDetail();
                                sbi.setSbItemshortName(parts[0]);
                                sbi.setSbItemQty(Double.parseDouble(parts[1].trim()));
                                sbi.setSbItemPrice(Double.parseDouble(parts[2].trim()));
                                sbi.setSbItemTotalPrice(Double.parseDouble(parts[3].trim()));
                                sbi.setSbbaseunit(parts[4].trim());
                                sbi.setCategoryName(parts[5].trim());
                                sbi.setSbItemId(Integer.parseInt(parts[6].trim()));
                                // parts[7] = long name of the item, parts[8] = bag weight (optional)
                                sbi.setSbItemLongName(parts.length > 7 ? parts[7] : parts[0]);
                                sbi.setSbBagWeight(parts.length > 8 ? Double.parseDouble(parts[8].trim()) : 0);
                                sbsidlistpp.add(sbi);
                            }
                        } catch (Exception ie) { ie.printStackTrace(); }
                    }

                    loadListview();
                    refreshTotal();

                    Toast.makeText(PurchaseActivity.this,
                            "Edit mode: Bill #" + editBillId
                                    + " \u2014 " + sbsidlistpp.size()
                                    + " items loaded. Add/remove items and tap Pay.",
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        // ── End edit mode ────────────────────────────────────────────────

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    if ("com.jalbevel.fruitvegonline.GRANT_USB".equals(intent.getAction())) {
                        Boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        connect(granted);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, new android.content.IntentFilter("com.jalbevel.fruitvegonline.GRANT_USB"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiver, new android.content.IntentFilter("com.jalbevel.fruitvegonline.GRANT_USB"));


        try {
            if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                bindService(new Intent(this, SerialService.class), PurchaseActivity.this, Context.BIND_AUTO_CREATE);
            } else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                bindService(new Intent(this, B_SerialService.class), PurchaseActivity.this, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog viewDialogftp44 = new Dialog(cont);
                    viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewDialogftp44.setContentView(inflater.inflate(R.layout.weigh_scale_select_dialog, null));
                    viewDialogftp44.setCancelable(true);
                    viewDialogftp44.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    try {
                        viewDialogftp44.getWindow().setBackgroundDrawable(new ColorDrawable(
                                Color.TRANSPARENT));
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                    viewDialogftp44.show();

                    Button btnUsb = viewDialogftp44.findViewById(R.id.btnUsb);
                    Button btnBluetooth = viewDialogftp44.findViewById(R.id.btnBluetooth);

                    btnUsb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewDialogftp44.dismiss();

                            try {
                                startActivity(new Intent(PurchaseActivity.this, DeviceActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    btnBluetooth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewDialogftp44.dismiss();

                            try {
                                startActivity(new Intent(PurchaseActivity.this, BluetoothDeviceActivity.class));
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

        btn_Disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final AlertDialog.Builder exitBuilder = new AlertDialog.Builder(PurchaseActivity.this);
                    exitBuilder.setTitle("Confirm Disconnect...");
                    exitBuilder.setMessage("Are you sure you want disconnect?");
                    exitBuilder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("U")) {
                                            if (connected != Connected.False)
                                                disconnect();
                                            stopService(new Intent(PurchaseActivity.this, SerialService.class));
                                        } else if (PrefManager.getPref(PurchaseActivity.this, PrefManager.PREF_CONNECTION_TYPE).equalsIgnoreCase("B")) {
                                            if (connected != Connected.False)
                                                b_disconnect();
                                            stopService(new Intent(PurchaseActivity.this, B_SerialService.class));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });
                    exitBuilder.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    exitBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnaddSupervisor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("Click by OnClickQuickKeys=========");
                final Dialog sizedialog = new Dialog(cont);
                sizedialog.getWindow();
                sizedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sizedialog.setContentView(R.layout.addsupervisordialog);

                sizedialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                try {
                    sizedialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            Color.TRANSPARENT));
                } catch (Exception er) {
                    er.printStackTrace();
                }
                final EditText txtvendorname = (EditText) sizedialog.findViewById(R.id.txtvendorname);
                final EditText txtvendormobile = (EditText) sizedialog.findViewById(R.id.txtvendormobile);
                final EditText txtvendoraddress = (EditText) sizedialog.findViewById(R.id.txtvendoraddress);
                sizedialog.setCancelable(false);
                Button btnvendorsave = (Button) sizedialog.findViewById(R.id.btnvendorsave);
                Button btnvendorcancel = (Button) sizedialog.findViewById(R.id.btnvendorcancel);
                btnvendorsave.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        String vendorname = txtvendorname.getText().toString().trim();
                        String vendormobile = txtvendormobile.getText().toString().trim();
                        String vendoraddress = txtvendoraddress.getText().toString().trim();
                        if (vendorname.length() > 0) {

                            if (vendormobile.length() == 10) {

                                if (vendoraddress.length() <= 0) {
                                    vendoraddress = "NA";
                                }
                            } else {
                                Toast.makeText(cont, "You Enter Invalid Supervisor Mobile!!!", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            Toast.makeText(cont, "You Enter Invalid Supervisor Name!!!", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (supervisorname.size() > 0) {
                            if (supervisorname.contains(vendorname)) {
                                Toast.makeText(cont, "Supervisor Name already exist!!! Please change Supervisor " +
                                        "Name.", Toast
                                        .LENGTH_LONG).show();
                                return;
                            } else {
                                Supervisor vn1 = new Supervisor();
                                vn1.setSupervisorNamenew(vendorname);
                                vn1.setSupervisorMobilenew(vendormobile);
                                vn1.setSupervisoraddressnew(vendoraddress);


                                DaoService.getInstance(cont).executeService("Supervisor", "insert", vn1, null);
                            }

                        } else {
                            Supervisor vn1 = new Supervisor();
                            vn1.setSupervisorNamenew(vendorname);
                            vn1.setSupervisorMobilenew(vendormobile);
                            vn1.setSupervisoraddressnew(vendoraddress);

                            DaoService.getInstance(cont).executeService("Supervisor", "insert", vn1, null);
                        }


                        loadSupervisor(spinSupervisor);
                        sizedialog.dismiss();
                    }
                });

                btnvendorcancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        sizedialog.dismiss();

                    }
                });
                sizedialog.show();
            }
        });
        btnaddvendor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("Click by OnClickQuickKeys=========");
                final Dialog sizedialog = new Dialog(cont);
                sizedialog.getWindow();
                sizedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sizedialog.setContentView(R.layout.addvendordialog);

                sizedialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                try {
                    sizedialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            Color.TRANSPARENT));
                } catch (Exception er) {
                    er.printStackTrace();
                }
                final EditText txtvendorname = (EditText) sizedialog.findViewById(R.id.txtvendorname);
                final EditText txtvendormobile = (EditText) sizedialog.findViewById(R.id.txtvendormobile);
                final EditText txtvendoraddress = (EditText) sizedialog.findViewById(R.id.txtvendoraddress);
                sizedialog.setCancelable(false);
                Button btnvendorsave = (Button) sizedialog.findViewById(R.id.btnvendorsave);
                Button btnvendorcancel = (Button) sizedialog.findViewById(R.id.btnvendorcancel);
                btnvendorsave.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        String vendorname = txtvendorname.getText().toString().trim();
                        String vendormobile = txtvendormobile.getText().toString().trim();
                        String vendoraddress = txtvendoraddress.getText().toString().trim();
                        if (vendorname.length() > 0) {

                            if (vendormobile.length() == 10) {

                                if (vendoraddress.length() <= 0) {
                                    vendoraddress = "NA";
                                }
                            } else {
                                Toast.makeText(cont, "You Enter Invalid Vendor Mobile!!!", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            Toast.makeText(cont, "You Enter Invalid Vendor Name!!!", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (vendname.size() > 0) {
                            if (vendname.contains(vendorname)) {
                                Toast.makeText(cont, "Vendor Name already exist!!! Please change Vendor Name.", Toast
                                        .LENGTH_LONG).show();
                                return;
                            } else {
                                Vendor vn1 = new Vendor();
                                vn1.setVendNamenew(vendorname);
                                vn1.setVendMobilenew(vendormobile);
                                vn1.setVendaddressnew(vendoraddress);


                                DaoService.getInstance(cont).executeService("Vendor", "insert", vn1, null);
                            }

                        } else {
                            Vendor vn1 = new Vendor();
                            vn1.setVendNamenew(vendorname);
                            vn1.setVendMobilenew(vendormobile);
                            vn1.setVendaddressnew(vendoraddress);

                            DaoService.getInstance(cont).executeService("Vendor", "insert", vn1, null);
                        }


                        loadVendor(spinvendor);
                        sizedialog.dismiss();
                    }
                });

                btnvendorcancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        sizedialog.dismiss();

                    }
                });
                sizedialog.show();
            }
        });
    }

    private void loadSupervisor(Spinner spin) {
        long count = (long) DaoService.getInstance(cont).executeService("Supervisor", "count", new
                Supervisor(), null);
        ExtraParams ep = new ExtraParams();
        ep.setMaxrecord(count);
        List<Supervisor> supname = (List<Supervisor>) DaoService.getInstance(cont).executeService
                ("Supervisor", "find", new Supervisor(), ep);

        supervisorname.clear();
        for (Supervisor sup : supname)
            supervisorname.add(sup.getSupervisorNamenew());

        adaptersupervisor = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, supervisorname);
        adaptersupervisor.setDropDownViewResource(R.layout.customer_spinner);
        spin.setAdapter(adaptersupervisor);
        adaptersupervisor.notifyDataSetChanged();
    }

    private void loadVendor(Spinner spin) {
        long count = (long) DaoService.getInstance(cont).executeService("Vendor", "count", new
                Vendor(), null);
        ExtraParams ep = new ExtraParams();
        ep.setMaxrecord(count);
        List<Vendor> vencustomer = (List<Vendor>) DaoService.getInstance(cont).executeService
                ("Vendor", "find", new Vendor(), ep);

        vendname.clear();
        for (Vendor vend : vencustomer)
            vendname.add(vend.getVendNamenew());

        adaptervendor = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, vendname);
        adaptervendor.setDropDownViewResource(R.layout.customer_spinner);
        spin.setAdapter(adaptervendor);
        adaptervendor.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            finish();
            moveTaskToBack(true);
            return true;
        }
        return false;
    }

    private void previousCategory(final Button btnprevpage1) {
        btnprevpage1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnnextpage.setVisibility(View.VISIBLE);
                btnprevpage1.setVisibility(View.VISIBLE);
                int curpos = spinsellcategory.getSelectedItemPosition();
                if (curpos > 0) {
                    spinsellcategory.setSelection(curpos - 1);
                    viewQuickKeys();
                } else {
                    btnprevpage1.setVisibility(View.INVISIBLE);
                }
                if (curpos - 1 <= 0) {
                    btnprevpage1.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void nextCategory(final Button btnnextpage1) {
        btnnextpage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnnextpage1.setVisibility(View.VISIBLE);
                btnprevpage.setVisibility(View.VISIBLE);
                int maxbarnch = spinsellcategory.getCount();
                int curpos = spinsellcategory.getSelectedItemPosition();
                if (curpos < maxbarnch - 1) {
                    spinsellcategory.setSelection(curpos + 1);
                    viewQuickKeys();
                } else {
                    btnnextpage1.setVisibility(View.INVISIBLE);
                }
                if (curpos + 1 >= maxbarnch - 1) {
                    btnnextpage1.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void payBillMethod(final Button btnplaceOrder) {
        btnplaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String drivername = edtDriverName.getText().toString().trim();
                String vehicleno = edtVehicleNo.getText().toString().trim();
                if (drivername.length() <= 0) drivername = "NA";
                if (vehicleno.length() <= 0) vehicleno = "NA";
                final String driverNameFinal = drivername;
                final String vehicleNoFinal = vehicleno;

                try {

                    if (sbsidlistpp.size() > 0) {

                        // ── Show Price Review Dialog ──────────────────────────────────
                        // Build a merged summary: one row per UNIQUE product (item name)
                        // sbsidlistpp may have multiple entries for the same product.
                        LinkedHashMap<String, double[]> merged = new LinkedHashMap<String, double[]>();
                        for (StockBeanPurchaseItemDetail si : sbsidlistpp) {
                            String nm = si.getSbItemshortName();
                            if (!merged.containsKey(nm)) {
                                // Store: [0]=count of bags entered, [1]=total weight, [2]=price, [3]=itemId, [4]=bagWeight/qty, [5]=netQty
                                merged.put(nm, new double[]{0.0, 0.0, si.getSbItemPrice(), si.getSbItemId(), si.getSbBagWeight(), 0.0});
                            }
                            merged.get(nm)[0] += 1;                  // count of bags entered
                            merged.get(nm)[1] += si.getSbItemQty();  // add total bag weight
                        }
                        // Compute netQty = Total Weight - (Bags * BagWeightPerQty)
                        for (double[] d : merged.values()) {
                            double bags = d[0];
                            double totalWeight = d[1];
                            double bagWeightPerQty = d[4];
                            double netQty = Math.max(0, totalWeight - (bags * bagWeightPerQty));
                            d[5] = netQty;
                        }

                        final List<String> reviewNames  = new ArrayList<>(merged.keySet());
                        final List<double[]> reviewData = new ArrayList<>(merged.values());

                        final DecimalFormat df2 = new DecimalFormat("#0.00");

                        final Dialog priceDialog = new Dialog(cont);
                        priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        priceDialog.setContentView(R.layout.purchase_price_review_dialog);
                        priceDialog.getWindow().setLayout(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        try { priceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
                        catch (Exception ignored) {}
                        priceDialog.setCancelable(false);

                        final ListView lvPriceReview          = priceDialog.findViewById(R.id.lvPriceReview);
                        Button         btnCloseDialog         = priceDialog.findViewById(R.id.btnclosedialog);
                        Button         btnPriceConfirm        = priceDialog.findViewById(R.id.btnPriceConfirm);
                        final TextView tvGT                   = priceDialog.findViewById(R.id.tvReviewGrandTotal);
                        final TextView tvFT                   = priceDialog.findViewById(R.id.tvReviewFinalAmount);
                        final TextView tvBR                   = priceDialog.findViewById(R.id.tvReviewBalance);
                        final EditText edtLabourAmt            = priceDialog.findViewById(R.id.edtLabourAmount);
                        final EditText edtPaidAmount           = priceDialog.findViewById(R.id.edtPaidAmount);

                        // ── Pre-fill from edit mode (labour & paid from original bill) ─
                        edtLabourAmt.setText(""+lbrchargeedited);
                        edtPaidAmount.setText(""+paidamntedited);

                        final Runnable refreshSummary = () -> {
                            double gt = 0;
                            for (double[] d : reviewData) {
                                // Calculate Grand Total based on NetQty * current Price
                                gt += d[5] * d[2];
                            }
                            double labour = 0, paid = 0;
                            try { labour = Double.parseDouble(edtLabourAmt.getText().toString().trim()); } catch (Exception e) {}
                            double finalAmt = gt - labour;
                            try { paid = Double.parseDouble(edtPaidAmount.getText().toString().trim()); } catch (Exception e) {}
                            double balance = finalAmt - paid;
                            tvGT.setText(df2.format(gt));
                            tvFT.setText(df2.format(finalAmt));
                            tvBR.setText(df2.format(balance));
                        };

                        // Live recalculation when labour amount changes
                        edtLabourAmt.addTextChangedListener(new android.text.TextWatcher() {
                            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
                            @Override public void onTextChanged(CharSequence s, int st, int b2, int c) {}
                            @Override public void afterTextChanged(android.text.Editable s) {
                                refreshSummary.run();
                            }
                        });

                        // Live recalculation when paid amount changes
                        edtPaidAmount.addTextChangedListener(new android.text.TextWatcher() {
                            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
                            @Override public void onTextChanged(CharSequence s, int st, int b2, int c) {}
                            @Override public void afterTextChanged(android.text.Editable s) { refreshSummary.run(); }
                        });

                        lvPriceReview.setAdapter(new BaseAdapter() {
                            @Override public int getCount() { return reviewNames.size(); }
                            @Override public Object getItem(int i) { return reviewNames.get(i); }
                            @Override public long getItemId(int i) { return i; }
                            @Override
                            public View getView(final int pos, View cv, ViewGroup parent) {
                                View v = LayoutInflater.from(cont)
                                        .inflate(R.layout.purchase_price_review_item, parent, false);
                                TextView  tvName    = v.findViewById(R.id.tvReviewProductName);
                                TextView  tvBagCnt  = v.findViewById(R.id.tvReviewBagCount);
                                TextView  tvToKg    = v.findViewById(R.id.tvReviewTotalQty);
                                TextView  tvNetKg   = v.findViewById(R.id.tvReviewNetQty);
                                EditText  edtBagWgt = v.findViewById(R.id.edtBagWeight);
                                EditText  edtPrice  = v.findViewById(R.id.edtReviewPrice);
                                double[]  d = reviewData.get(pos);
                                tvName.setText(reviewNames.get(pos));
                                tvBagCnt.setText(String.valueOf((int)d[0]));
                                tvToKg.setText(df2.format(d[1]));
                                tvNetKg.setText(df2.format(d[5]));
                                edtBagWgt.setText(df2.format(d[4]));
                                edtPrice.setText(df2.format(d[2]));
                                v.setBackgroundColor(pos % 2 == 0 ? Color.WHITE : Color.parseColor("#F7FAFC"));
                                
                                edtBagWgt.addTextChangedListener(new android.text.TextWatcher() {
                                    public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
                                    public void onTextChanged(CharSequence s, int st, int b, int c) {}
                                    public void afterTextChanged(android.text.Editable s) {
                                        try { 
                                            double bw = Double.parseDouble(s.toString().trim()); 
                                            reviewData.get(pos)[4] = bw;
                                            double netQty = Math.max(0, reviewData.get(pos)[1] - (reviewData.get(pos)[0] * bw));
                                            reviewData.get(pos)[5] = netQty;
                                            tvNetKg.setText(df2.format(netQty));
                                            refreshSummary.run(); 
                                        } catch (Exception ex) {}
                                    }
                                });
                                
                                edtPrice.addTextChangedListener(new android.text.TextWatcher() {
                                    public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
                                    public void onTextChanged(CharSequence s, int st, int b, int c) {}
                                    public void afterTextChanged(android.text.Editable s) {
                                        try { reviewData.get(pos)[2] = Double.parseDouble(s.toString().trim()); refreshSummary.run(); }
                                        catch (Exception ex) {}
                                    }
                                });
                                return v;
                            }
                        });

                        refreshSummary.run(); // set initial totals

                        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) { priceDialog.dismiss(); }
                        });

                        btnPriceConfirm.setOnClickListener(view -> {
                            // Labour charge and paid amount as entered in the dialog
                            double labourCharge = 0, paidAmount = 0;
                            try { labourCharge = Double.parseDouble(edtLabourAmt.getText().toString().trim()); } catch (Exception ex) {}
                            try { paidAmount   = Double.parseDouble(edtPaidAmount.getText().toString().trim()); } catch (Exception ex) {}
                            priceDialog.dismiss();
                        try {

                                // ── Apply edited prices back to sbsidlistpp BEFORE any DB insert ──
                                // Build lookup: itemName → [price, bagWeight, netQty]
                                HashMap<String, double[]> priceMap = new HashMap<>();
                                for (int idx = 0; idx < reviewNames.size(); idx++)
                                    priceMap.put(reviewNames.get(idx), new double[]{reviewData.get(idx)[2], reviewData.get(idx)[4], reviewData.get(idx)[5]});
                                for (StockBeanPurchaseItemDetail si : sbsidlistpp) {
                                    double[] vals = priceMap.get(si.getSbItemshortName());
                                    if (vals != null) {
                                        double np = vals[0];
                                        double oldqty = vals[1];
                                        double netqty = Math.max(0, si.getSbItemQty() - oldqty);
                                        si.setSbItemPrice(np);
                                        si.setSbBagWeight(oldqty);
                                        si.setSbNetWeight(netqty);
                                        si.setSbItemTotalPrice(netqty * np);
                                    }
                                }
                                // Recalculate grandtotal
                                double gt2 = 0;
                                for (StockBeanPurchaseItemDetail si : sbsidlistpp) gt2 += si.getSbItemTotalPrice();
                                sbtotpp.setTot(gt2 - labourCharge);
                                refreshTotal(); // update on-screen total too

                                // Update product prices in Product table
                                for (int idx = 0; idx < reviewNames.size(); idx++) {
                                    double newPrice = reviewData.get(idx)[2];
                                    int prodId = (int) reviewData.get(idx)[3];
                                    try {
                                        long cntProd = (long) DaoService.getInstance(cont)
                                                .executeService("Product", "count", new Product(), null);
                                        ExtraParams epProd = new ExtraParams();
                                        epProd.setMaxrecord(cntProd);
                                        Product findPr = new Product();
                                        findPr.setIdprd(prodId);
                                        List<Product> prodList = (List<Product>)
                                                DaoService.getInstance(cont)
                                                        .executeService("Product", "find",
                                                                findPr, epProd);
                                        if (prodList != null && !prodList.isEmpty()) {
                                            Product existingP = prodList.get(0);
                                            System.out.println(existingP.getIdprd()+"=="+existingP.getPrdShortName()+"=="+existingP.getPrdPurchasePrice());
                                            if(existingP.getPrdPurchasePrice()!=(newPrice)){
                                                existingP.setPrdPurchasePrice(newPrice);
                                                DaoService.getInstance(cont)
                                                        .executeService("Product", "update",
                                                                existingP, null);
                                                Log.d("PurchaseActivity",
                                                        "Price updated: " + reviewNames.get(idx)
                                                                + " → " + newPrice);
                                            }

                                        }
                                    } catch (Exception priceEx) { priceEx.printStackTrace(); }
                                }

                            Purchase spp = new Purchase();

                            Calendar cal = Calendar.getInstance();

                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            String currentDate = sdf.format(cal.getTime());
                            Date date = null;
                            try {
                                date = sdf.parse(currentDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                                // ── Auto-increment bill number ────────────────────────────────────
                                SharedPreferences billPrefs =
                                        PreferenceManager.getDefaultSharedPreferences(cont);
                                int autoPurchaseNo = billPrefs.getInt(Apputil.PREF_PURCHASE_NO, 0) + 1;
                                SharedPreferences.Editor billPrefsEdit = billPrefs.edit();
                                billPrefsEdit.putInt(Apputil.PREF_PURCHASE_NO, autoPurchaseNo);
                                billPrefsEdit.commit();
                                spp.setBillidp(autoPurchaseNo);
                            spp.setDriverName(driverNameFinal);
                            spp.setVehicleNo(vehicleNoFinal);
                                spp.setPaidAmount(paidAmount);
                                spp.setLabourCharge(labourCharge);
                                double mrptot = sbtotpp.getTot()-labourCharge;
                                spp.setGrandTotalp(mrptot);

                            spp.setPaymentDatep(date);

                            String supervisornm = spinSupervisor.getSelectedItem().toString();
                            if (supervisornm.length() > 0) {
                                long spcount = (long) DaoService.getInstance(cont).executeService("Supervisor",
                                        "count",
                                        new Supervisor(), null);
                                ExtraParams ep = new ExtraParams();
                                ep.setMaxrecord(spcount);
                                superpp = new Supervisor();
                                superpp.setSupervisorNamenew(supervisornm);
                                List<Supervisor> cslist = (List<Supervisor>) DaoService.getInstance(cont)
                                        .executeService("Supervisor",
                                                "find", superpp, ep);

                                if (cslist.size() > 0)
                                    superpp = cslist.get(0);
                            }

                            String vendornm = spinvendor.getSelectedItem().toString();
                            if (vendornm.length() > 0) {
                                long vencount = (long) DaoService.getInstance(cont).executeService("Vendor", "count",
                                        new
                                                Vendor(), null);
                                ExtraParams ep = new ExtraParams();
                                ep.setMaxrecord(vencount);
                                vendpp = new Vendor();
                                vendpp.setVendNamenew(vendornm);
                                List<Vendor> cestlist = (List<Vendor>) DaoService.getInstance(cont).executeService
                                        ("Vendor", "find", vendpp, ep);

                                if (cestlist.size() > 0)
                                    vendpp = cestlist.get(0);
                            }

                            spp.setVendorForeignp(vendpp);
                            spp.setSupervisorForeignp(superpp);
                            DaoService.getInstance(cont).executeService("Purchase", "insert", spp, null);

                            for (int i = 0; i < sbsidlistpp.size(); i++) {
                                purchaseProduct = new PurchaseProduct();

                                sbsidpp = sbsidlistpp.get(i);
                                // ── Open Stock & Stock Ladger ─────────────────────────────
                                try {
                                    long osCount = (long) DaoService.getInstance(cont)
                                            .executeService("OpenStock", "count", new OpenStock(), null);
                                    ExtraParams osEp = new ExtraParams();
                                    osEp.setMaxrecord(osCount);

                                    // Find existing open stock for this item
                                    OpenStock findOs = new OpenStock();
                                    findOs.setOsprid(sbsidpp.getSbItemId());
                                    findOs.setOsprname(sbsidpp.getSbItemshortName());
                                    List<OpenStock> osList = (List<OpenStock>) DaoService.getInstance(cont)
                                            .executeService("OpenStock", "find", findOs, osEp);

                                    if (osList.size() > 0) {
                                        for (OpenStock os : osList) {
                                            double osOpen = os.getOsclosebal();
                                            if (os.getOsprid() == sbsidpp.getSbItemId()) {
                                                BaseUnit osBu = os.getOsproductForeign().getBaseUnitType();
                                                double osClose = osOpen + sbsidpp.getSbItemQty();
                                                os.setOsclosebal(osClose);
                                                DaoService.getInstance(ProductMain.cont)
                                                        .executeService("OpenStock", "update", os, null);

                                                // Ladger
                                                Ladger osLadger = new Ladger();
                                                osLadger.setLadgerDate(date);
                                                osLadger.setLadgertype("Purchase");
                                                osLadger.setLadgerprid(sbsidpp.getSbItemId());
                                                osLadger.setLadgerprname(sbsidpp.getSbItemshortName());
                                                osLadger.setDocautono(spp.getId() + "");
                                                osLadger.setDocno(autoPurchaseNo + "");
                                                osLadger.setQtyplus(sbsidpp.getSbItemQty());
                                                osLadger.setQtyminus(0);
                                                osLadger.setLdopenbal(osOpen);
                                                osLadger.setLdclosebal(osClose);
                                                osLadger.setLbaseunitForeign(osBu);
                                                DaoService.getInstance(cont)
                                                        .executeService("Ladger", "insert",
                                                                osLadger, null);
                                            }
                                        }

                                    } else {
                                        try {
                                            // No open stock yet: look up the product to create one
                                            Product findProd = new Product();
                                            findProd.setId(sbsidpp.getSbItemId());

                                            // find never filters on the id (a BaseEntity field): get the product by it
                                            Product dbProduct = (Product) DaoService.getInstance(cont)
                                                    .executeService("Product", "get", findProd, null);
                                            if (dbProduct != null) {

                                                // Create OpenStock entry
                                                OpenStock newOs = new OpenStock();
                                                newOs.setOsprid(sbsidpp.getSbItemId());
                                                newOs.setOsprname(sbsidpp.getSbItemshortName());
                                                newOs.setOsclosebal(sbsidpp.getSbItemQty());
                                                newOs.setOsproductForeign(dbProduct);
                                                DaoService.getInstance(cont)
                                                        .executeService("OpenStock", "insert", newOs, null);

                                                // Stock Ladger entry
                                                BaseUnit realBU = dbProduct.getBaseUnitType();
                                                Ladger newLadger = new Ladger();
                                                newLadger.setLadgerDate(date);
                                                newLadger.setLadgertype("Purchase");
                                                newLadger.setLadgerprid(sbsidpp.getSbItemId());
                                                newLadger.setLadgerprname(sbsidpp.getSbItemshortName());
                                                newLadger.setDocautono(spp.getId() + "");
                                                newLadger.setDocno(autoPurchaseNo + "");
                                                newLadger.setQtyplus(sbsidpp.getSbItemQty());
                                                newLadger.setQtyminus(0);
                                                newLadger.setLdopenbal(0.0);
                                                newLadger.setLdclosebal(sbsidpp.getSbItemQty());
                                                newLadger.setLbaseunitForeign(realBU);
                                                DaoService.getInstance(cont)
                                                        .executeService("Ladger", "insert", newLadger, null);
                                            } else {
                                                // Product not found in DB — skip
                                                Toast.makeText(PurchaseActivity.this,
                                                        "Product not found in DB: "
                                                                + sbsidpp.getSbItemshortName(),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception osEx) {
                                            osEx.printStackTrace();
                                            Toast.makeText(PurchaseActivity.this,
                                                    "Error adding opening stock: " + osEx.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception ignored) {
                                    // Stock update failures do not stop the purchase item from being saved
                                }

                                // ── Set PurchaseProduct fields ──
                                purchaseProduct.setPpitmidd(sbsidpp.getSbItemId());
                                purchaseProduct.setPitmbaseunt(sbsidpp.getSbbaseunit());
                                purchaseProduct.setPitemName(sbsidpp.getSbItemshortName());
                                purchaseProduct.setPitemLongName(sbsidpp.getSbItemLongName());
                                purchaseProduct.setPitemQty(sbsidpp.getSbItemQty());
                                purchaseProduct.setPitemPrice(sbsidpp.getSbItemPrice());
                                purchaseProduct.setPitemTtlPrice(sbsidpp.getSbItemTotalPrice());
                                purchaseProduct.setPitembagweight(sbsidpp.getSbBagWeight());
                                purchaseProduct.setPurchaseForeign(spp);
                                purchaseProduct.setPvendorForeign(vendpp);

                                String catname = sbsidpp.getCategoryName();
                                if (catname.length() > 0) {
                                    long catcount = (long) DaoService.getInstance(cont).executeService("Category",
                                            "count",
                                            new Category(),
                                            null);
                                    ExtraParams ep = new ExtraParams();
                                    ep.setMaxrecord(catcount);
                                    catgry = new Category();
                                    catgry.setCategoryName(catname);
                                    List<Category> catlist = (List<Category>) DaoService.getInstance(cont)
                                            .executeService("Category", "find", catgry, ep);

                                    if (catlist.size() > 0)
                                        catgry = catlist.get(0);
                                }
                                purchaseProduct.setPcatForeign(catgry);
                                DaoService.getInstance(cont)
                                        .executeService("PurchaseProduct", "insert", purchaseProduct, null);
                            }

                                // ── Vendor Ladger entry ───────────────────────────────────────────
                                try {
                                    long vlCount = (long) DaoService.getInstance(cont)
                                            .executeService("VendorLadger", "count",
                                                    new VendorLadger(), null);
                                    double vlOutstanding = 0;
                                    if (vlCount > 0) {
                                        ExtraParams vlEp = new ExtraParams();
                                        vlEp.setMaxrecord(vlCount);
                                        List<VendorLadger> vlAll = (List<VendorLadger>) DaoService
                                                .getInstance(cont)
                                                .executeService("VendorLadger", "find",
                                                        new VendorLadger(), vlEp);
                                        for (VendorLadger vlItem : vlAll) {
                                            try {
                                                if (vlItem.getVendorForeignp().getId() == spp.getVendorForeignp().getId()) {
                                                    vlOutstanding = vlItem.getVendOutstanding();
                                                }
                                            } catch (Exception inEx) {
                                            }
                                        }
                                    }
                                    vlOutstanding = vlOutstanding + spp.getGrandTotalp(); // Credit
                                    VendorLadger vl = new VendorLadger();
                                    vl.setPurchaseForeign(spp);
                                    vl.setVendCrDrAmount(spp.getGrandTotalp());
                                    vl.setVendCrDrType("Credit");
                                    vl.setVendOutstanding(vlOutstanding);
                                    vl.setTxnType("Purchase");
                                    vl.setTxnNote("" + supervisornm);
                                    vl.setTxnDate(new Date());
                                    vl.setVendorForeignp(vendpp);
                                    vl.setSupervisorForeignp(superpp);
                                    DaoService.getInstance(cont)
                                            .executeService("VendorLadger", "insert", vl, null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // ── Vendor Ladger — paid amount debit entry ───────────────────
                                try {
                                    System.out.println("paidAmntdbl==========" + paidAmount);
                                    if (paidAmount > 0) {
                                        System.out.println("Insert VendorLadger entry for this purchase paidamount debit ──────");
                                        try {

                                            long vlCount2 = (long) DaoService.getInstance(cont)
                                                    .executeService("VendorLadger", "count",
                                                            new VendorLadger(), null);
                                            double vlOutst2 = 0;
                                            if (vlCount2 > 0) {
                                                ExtraParams vlEp2 = new ExtraParams();
                                                vlEp2.setMaxrecord(vlCount2);
                                                List<VendorLadger> vlAll2 = (List<VendorLadger>) DaoService
                                                        .getInstance(cont).executeService(
                                                                "VendorLadger", "find",
                                                                new VendorLadger(), vlEp2);
                                                for (VendorLadger v2 : vlAll2) {
                                                    try {
                                                        if (v2.getVendorForeignp().getId() == spp.getVendorForeignp().getId()) {
                                                            vlOutst2 = v2.getVendOutstanding();
                                                        }
                                                    } catch (Exception inEx2) {
                                                    }
                                                }
                                            }
                                            vlOutst2 = vlOutst2 - paidAmount;
                                            VendorLadger vl2 = new VendorLadger();
                                            vl2.setPurchaseForeign(spp);
                                            vl2.setVendCrDrAmount(paidAmount);
                                            vl2.setVendCrDrType("Debit");
                                            vl2.setVendOutstanding(vlOutst2);
                                            vl2.setTxnType("Payment");
                                            vl2.setTxnNote("" + supervisornm);
                                            vl2.setTxnDate(new Date());
                                            vl2.setVendorForeignp(vendpp);
                                            vl2.setSupervisorForeignp(superpp);
                                            DaoService.getInstance(cont)
                                                    .executeService("VendorLadger",
                                                            "insert", vl2, null);
                                        } catch (Exception vlEx2) {
                                            vlEx2.printStackTrace();
                                        }
                                    }
                                } catch (Exception vlEx) {
                                    vlEx.printStackTrace();
                                }

                                // Capture a snapshot of the cart BEFORE clearing it
                                // so the PDF only includes items from THIS transaction
                                final List<StockBeanPurchaseItemDetail> stockForPdf =
                                        new ArrayList<>(sbsidlistpp);

                                clearSellItem();

                                // ── PDF Bill after save ───────────────────────────────────────
                                try {
                                    PurchaseBillPdfUtil.BillData pd = new PurchaseBillPdfUtil.BillData();
                                    // DD-MM-YYYY-HH:mm format
                                    java.text.SimpleDateFormat pdfDateFmt =
                                            new java.text.SimpleDateFormat("dd-MM-yyyy-HH:mm");
                                    pd.billNo    = String.format("PURCH%07d", autoPurchaseNo);
                                    pd.billDate  = pdfDateFmt.format(date);
                                    pd.partyName    = (vendpp  != null ? vendpp.getVendNamenew()  : "");
                                    pd.partyAddress = (vendpp  != null ? vendpp.getVendaddressnew() : "");
                                    pd.vehicleNo = vehicleNoFinal.isEmpty() ? "NA" : vehicleNoFinal;
                                    pd.driverName   = driverNameFinal.isEmpty() ? "NA" : driverNameFinal;
                                    pd.supervisor   = (superpp != null ? superpp.getSupervisorNamenew() : "");
                                    pd.deductLabour = labourCharge > 0 ? "Yes" : "No";
                                    pd.labourCharges= labourCharge;
                                    pd.amountPaid   = paidAmount;

                                    // Add only the items captured before clearSellItem() cleared the list
                                    LinkedHashMap<String, PurchaseBillPdfUtil.BillItem> itemMap = new LinkedHashMap<>();
                                    for (StockBeanPurchaseItemDetail si : stockForPdf) {
                                        String nm = si.getSbItemshortName();
                                        if (!itemMap.containsKey(nm))
                                            itemMap.put(nm, new PurchaseBillPdfUtil.BillItem(nm, si.getSbItemPrice(), si.getSbbaseunit()));
                                        PurchaseBillPdfUtil.BillItem bi = itemMap.get(nm);
                                        bi.setBagWeightPerBag(si.getSbBagWeight());
                                        bi.weights.add(si.getSbItemQty());
                                    }
                                    pd.items.addAll(itemMap.values());

                                    java.io.File pdfFile = PurchaseBillPdfUtil.generateBill(cont, pd);
                                    android.net.Uri pdfUri = FileProvider.getUriForFile(
                                            PurchaseActivity.this,
                                            "com.jalbevel.fruitvegonline.provider",
                                            pdfFile);
                                    new android.app.AlertDialog.Builder(PurchaseActivity.this)
                                            .setTitle("Purchase Bill")
                                            .setMessage("Bill generated successfully.")
                                            .setCancelable(false)
                                            .setPositiveButton("View", (d, w) -> {
                                                android.content.Intent vi = new android.content.Intent(
                                                        android.content.Intent.ACTION_VIEW);
                                                vi.setDataAndType(pdfUri, "application/pdf");
                                                vi.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                vi.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                try { startActivity(vi); }
                                                catch (Exception e2) {
                                                    Toast.makeText(cont, "No PDF viewer app found on this device.",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .setNeutralButton("Share", (d, w) -> {
                                                android.content.Intent si = new android.content.Intent(
                                                        android.content.Intent.ACTION_SEND);
                                                si.setType("application/pdf");
                                                si.putExtra(android.content.Intent.EXTRA_STREAM, pdfUri);
                                                si.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                startActivity(android.content.Intent.createChooser(si, "Share Purchase Bill via"));
                                            })
                                            .setNegativeButton("Close", (d, w) -> d.dismiss())
                                            .show();
                                } catch (Exception pe) {
                                    pe.printStackTrace();
                                    Toast.makeText(cont, "PDF generation failed: "
                                            + pe.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(cont, "Save failed: " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        });  // end setOnClickListener
                            priceDialog.show();  // show price review popup

                    } else {
                        AlertDialog.Builder alerDia = new AlertDialog.Builder(cont);
                        alerDia.setTitle("Sorry!!!");
                        alerDia.setMessage("There is no any Item for Sell.");
                        alerDia.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alerDia.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PurchaseActivity.this, "error ! " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void otherMethod() {


        btnsellclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSellItem();
            }
        });

        spinsellcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                btnprevpage.setVisibility(View.VISIBLE);
                btnnextpage.setVisibility(View.VISIBLE);
                spinsellcategory.setSelection(position);
                viewQuickKeys();

                int maxbarnch = spinsellcategory.getCount() - 1;

                if (position <= 0)
                    btnprevpage.setVisibility(View.INVISIBLE);
                if (position >= maxbarnch)
                    btnnextpage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    static void refreshTotal() {
        double tot = 0;
        for (int i = 0; i < sbsidlistpp.size(); i++) {
            sbsidpp = sbsidlistpp.get(i);
            double price = sbsidpp.getSbItemTotalPrice();
            if (price > 0) {
                tot = tot + price;
            }
        }
        txttotal.setText(formatter.format(tot));
        sbtotpp = new StockBeanTotalPP();
        sbtotpp.setTot(tot);
    }

    protected void clearSellItem() {
        sbsidlistpp.clear();
        loadListview();
        counter = 0;
        sbtotpp = new StockBeanTotalPP();
        sbtotpp.setTot(0.0);
        // Clear driver/vehicle fields
        try {
            edtDriverName.setText("");
            edtVehicleNo.setText("");
        } catch (Exception e) { e.printStackTrace(); }
        viewQuickKeys();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int selectedCategory = spinsellcategory.getSelectedItemPosition();

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sellLayout = (LinearLayout) layoutInflater.inflate(R.layout.purchaselandscape, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        sellLayout.setLayoutParams(lp);
        dataContainer.removeAllViews();
        dataContainer.addView(sellLayout);


        spinvendor = (Spinner) sellLayout.findViewById(R.id.spinvendor);
        btnaddvendor = (Button) sellLayout.findViewById(R.id.btnaddvendor);

        spinSupervisor = (Spinner) sellLayout.findViewById(R.id.spinSupervisor);
        btnaddSupervisor = (Button) sellLayout.findViewById(R.id.btnaddSupervisor);

        // ── Driver Name & Vehicle No ──────────────────────────────────────
        edtDriverName = (EditText) sellLayout.findViewById(R.id.edtDriverName);
        edtVehicleNo = (EditText) sellLayout.findViewById(R.id.edtVehicleNo);

        spinsellcategory = (Spinner) sellLayout.findViewById(R.id.spinsellcategory);

        btnprevpage = (Button) sellLayout.findViewById(R.id.btnprevpage);
        previousCategory(btnprevpage);

        btnnextpage = (Button) sellLayout.findViewById(R.id.btnnextpage);
        nextCategory(btnnextpage);
        btnsellpay = (Button) sellLayout.findViewById(R.id.btnsellpay);
        btnsellclear = (Button) sellLayout.findViewById(R.id.btnsellclear);

        gridViewQuickKeys = (GridView) sellLayout.findViewById(R.id.gridViewQuickKeys);

        txttotal = (TextView) sellLayout.findViewById(R.id.txttotal);

        lvprdcurrentsell = (ListView) sellLayout.findViewById(R.id.lvprdcurrentsell);

        WeightDisplayM = (TextView) sellLayout.findViewById(R.id.WtDisplay);
        MuDisplayM = (TextView) sellLayout.findViewById(R.id.MuDisplay);
        btn_connect = sellLayout.findViewById(R.id.btn_connect);
        btn_Disconnect = sellLayout.findViewById(R.id.btn_Disconnect);
        loadCategory(spinsellcategory);
        loadVendor(spinvendor);
        loadSupervisor(spinSupervisor);
        otherMethod();

        spinsellcategory.setSelection(selectedCategory);

        loadListview();

        payBillMethod(btnsellpay);
    }

    static void loadListview() {
        adapterprdsellpp = new PrdPurchaseListAdapter(cont, sbsidlistpp);
        lvprdcurrentsell.setAdapter(adapterprdsellpp);
        adapterprdsellpp.notifyDataSetChanged();
    }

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

    static void viewQuickKeys() {
        prdtitles1.clear();
        prdImagePath1.clear();
        quicknames1.clear();
        quickimages1.clear();

        Object selectedItem = spinsellcategory.getSelectedItem();
        String selectedcategory = selectedItem == null ? "" : selectedItem.toString().trim();
        if (selectedcategory.length() > 0) {
            long count = (long) DaoService.getInstance(cont)
                    .executeService("Product", "count", new Product(), null);
            ExtraParams ep = new ExtraParams();
            ep.setMaxrecord(count);
            Product fimg = new Product();
            fimg.setCategoryType(categoryMap.get(selectedcategory));
            products1 = (List<Product>) DaoService.getInstance(cont)
                    .executeService("Product", "find", fimg, ep);

            String foldername = PreferenceManager.getDefaultSharedPreferences(cont)
                    .getString(Apputil.STORAGEPATH_PREF, "");
            File oldfile = new File(foldername + "/VegFruitPOSTablet");
            oldfile.mkdir();
            foldername = foldername + "/VegFruitPOSTablet";
            File oldfile1 = new File(foldername + "/Images");
            oldfile1.mkdir();
            String imagestoragepath = foldername + "/Images/";
            for (Product p : products1) {
                String prdimgna = p.getPrdImage();
                if (prdimgna.length() > 0) {
                    if (prdimgna.contains("/")) {
                        prdImagePath1.add(prdimgna);
                    }else{
                        prdImagePath1.add(imagestoragepath + prdimgna);
                    }
                } else {
                    prdImagePath1.add("No Image");
                }
                prdtitles1.add(p.getPrdShortName());
            }
            refreshQuickKeysGrid();
        } else {
            Toast.makeText(cont, "Sorry!!!"
                    + "\n\n" + "There is no any Category selected.", Toast.LENGTH_LONG).show();
        }

    }

    private static void refreshQuickKeysGrid() {

        quicknames1.clear();
        quickimages1.clear();
        try {
            for (int i = 0; i < prdtitles1.size(); i++) {
                String prdname = prdtitles1.get(i), prdimgpath = prdImagePath1.get(i);

                quickimages1.add(prdimgpath);
                quicknames1.add(prdname);
            }

            quickadd1 = new QuickKeysAdapterPP(cont, quicknames1, quickimages1, products1);
            gridViewQuickKeys.setAdapter(quickadd1);
            quickadd1.notifyDataSetChanged();
            refreshTotal();
        } catch (Exception e) {
        }
    }

    private void loadCategory(Spinner spin) {
        long count = (long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
        ExtraParams ep = new ExtraParams();
        ep.setMaxrecord(count);
        List<Category> catlist = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find",
                new
                        Category(), ep);

        List<String> catnames = new ArrayList<String>();
        for (Category c : catlist) {
            catnames.add(c.getCategoryName());
            categoryMap.put(c.getCategoryName(), c);
        }

        adaptersellcategory = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, catnames);
        adaptersellcategory.setDropDownViewResource(R.layout.customer_spinner);
        spin.setAdapter(adaptersellcategory);
        adaptersellcategory.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        moveTaskToBack(true);
    }

    private enum Connected {False, Pending, True}
}
