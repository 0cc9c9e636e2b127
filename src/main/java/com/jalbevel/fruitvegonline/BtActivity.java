/*
 * Prints a text receipt on a Bluetooth printer through the HPRT SDK. onCreate turns Bluetooth on
 * if possible, reads the text from the "print" extra, rewrites its line breaks and pads it with
 * blank lines according to preferences, then opens the saved printer address or opens
 * Activity_DeviceList with request code 3 to pick one. The Print button sends the prepared text,
 * then tries to cut the paper and open the cash drawer, and finally reinitializes the printer.
 * onActivityResult reports whether the device list connected. All printer calls go through static
 * HPRTPrinterHelper methods, so the port is shared state, and onDestroy closes it.
 */
package com.jalbevel.fruitvegonline;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class BtActivity extends Activity{
    /**
     * The instance is non-null from class load onward, so the null checks below always pass. The
     * actual calls are static methods on the class.
     */
    private static HPRTPrinterHelper HPRTPrinterb = new HPRTPrinterHelper();
    private Button btn_print,btn_printchangedevice;
    private TextView txtTips;
    private Context thisCon;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the text that will be printed. It is prepared once in onCreate and read on every Print
     * click.
     */
    private String data = "";
    private PublicAction PAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.setContentView(R.layout.bt_main);
        thisCon = this;
        btn_print = (Button) findViewById(R.id.btn_print);
        btn_printchangedevice = (Button) findViewById(R.id.btn_printchangedevice);

        txtTips = (TextView) findViewById(R.id.txtTips);
        txtTips.setText("");
        // Its boolean result is not checked, so setup continues even if Bluetooth stays off.
        EnableBluetooth();
        try {
            Bundle bundle= getIntent().getExtras();
            if(bundle!=null){
                data = (String) bundle.get("print");
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(thisCon);
                // NEWLINE_PREF defaults to mode 0. PREF_ADDLINE defaults to 8 blank lines appended
                // after the text.
                int newlinenumber = pref.getInt(Apputil.NEWLINE_PREF, 0);
                int addlinenumber = pref.getInt(Apputil.PREF_ADDLINE, 8);

                // Mode 0 and any unknown mode turn each "\n\r" into "\n". Mode 1 turns it into
                // "\r". Mode 2 keeps "\n\r" unchanged. The same separator is then appended the
                // configured number of times, so "A\n\rB" in mode 1 with 2 added lines becomes
                // "A\rB\r\r".
                if (newlinenumber == 0) {
                    data = data.replace("\n\r","\n");
                    for (int i = 0; i < addlinenumber; i++)
                        data = data + "\n";

                } else if (newlinenumber == 1) {
                    data = data.replace("\n\r","\r");
                    for (int i = 0; i < addlinenumber; i++)
                        data = data + "\r";

                } else if (newlinenumber == 2) {
                    data = data.replace("\n\r","\n\r");
                    for (int i = 0; i < addlinenumber; i++)
                        data = data + "\n\r";

                } else {
                    data = data.replace("\n\r","\n");
                    for (int i = 0; i < addlinenumber; i++)
                        data = data + "\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("data printer gfgfg ====="+data);
        PAct=new PublicAction(thisCon);
        try {
            // Closes the port before a device is chosen, so the open below and the device list
            // both start from a closed port.
            if (HPRTPrinterb != null)
                HPRTPrinterHelper.PortClose();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(thisCon);
            String btaddress = pref.getString(Apputil.BTADDRESS_PREF, "");
            try{
                // When no printer address has been saved, the user is sent straight to the device
                // picker.
                if(btaddress.length()<=0) {
                    startActivityForResult(new Intent(thisCon, Activity_DeviceList.class), 3);
                }else{
                    int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + btaddress);

                    System.out.println("portOpen22=="+portOpen);
                    System.out.println("btaddress22=="+btaddress);
                    // A non-zero result from PortOpen is treated as a failed open, and that also
                    // falls back to the device picker.
                    if (portOpen != 0) {
                        startActivityForResult(new Intent(thisCon, Activity_DeviceList.class), 3);
                    }
                }
            }catch (Exception e){
                // An exception while opening has the same effect as a failed open: the device list
                // is shown.
                startActivityForResult(new Intent(thisCon, Activity_DeviceList.class), 3);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(thisCon, "error==" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Change Device closes the current port before opening the picker, so a different printer
        // can then be connected.
        btn_printchangedevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (HPRTPrinterb != null)
                        HPRTPrinterHelper.PortClose();
                    Intent serverIntent = new Intent(thisCon,
                            Activity_DeviceList.class);
                    startActivityForResult(serverIntent, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(thisCon, "error==" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    PAct.LanguageEncode();
                    PAct.BeforePrintAction();

                    // The steps run in a fixed order: encoding and pre-print setup, the text, the
                    // cut, the drawer, reinitialization, then the post-print action. A failure in
                    // PrintText skips everything after it and appends the error message to
                    // txtTips.
                    HPRTPrinterHelper.PrintText(data, 0, 0, 0);
                    try {
                        // The cut and the drawer each have their own try block, so a printer
                        // without one of them still reaches Initialize and AfterPrintAction. A cut
                        // error is shown in a toast, while a drawer error is only logged.
                        HPRTPrinterHelper.CutPaper(66, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(thisCon, "cut==" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    try {
                        HPRTPrinterHelper.OpenCashdrawer(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HPRTPrinterHelper.Initialize();
                    PAct.AfterPrintAction();
                } catch (Exception e) {
                    e.printStackTrace();
                    txtTips.setText(txtTips.getText().toString() + "\n" + e.getMessage());
                }

            }
        });
    }

    /**
     * Returns true at once if Bluetooth is already on. Otherwise it asks the adapter to enable,
     * which can throw SecurityException, waits, and reports whether the adapter is on after the
     * wait. It returns false when the device has no adapter.
     */
    private boolean EnableBluetooth()
    {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
        {
            if (mBluetoothAdapter.isEnabled()) return true;
            try
            {
                mBluetoothAdapter.enable();
            }
            catch (SecurityException ex)
            {
                ex.printStackTrace();
            }
            try
            {
                // Blocks the calling thread for 500 ms, giving the adapter time to switch on
                // before isEnabled is checked again.
                Thread.sleep(500);
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
            if(!mBluetoothAdapter.isEnabled()) return false;
            else
            {
                Log.d("PRTLIB","BTO_EnableBluetooth --> Open OK");
                return true;
            }
        }
        else
        {
            Log.d("HPRTSDKSample", "Activity_Main --> EnableBluetooth Bluetooth Adapter is null.");
            return false;
        }
    }

    /**
     * Only results carrying Activity_DeviceList.RESULT_CODE are handled here. An "is_connected"
     * value of "NO" appends the scan-error text, and any other value appends the connected text.
     * Both of those paths return without calling super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == Activity_DeviceList.RESULT_CODE)
        {
            try
            {
                if(data.getExtras().getString("is_connected").equals("NO"))
                {
                    txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_scan_error));
                    return;
                }
                else
                {
                    txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_connected));
                    return;
                }
            }
            catch(Exception ex)
            {
                Log.e("HPRTSDKSample", "Activity_Main --> onActivityResult " + ex.getMessage());
            }
        }
        // Other result codes reach this line, and so does a handled result whose extras could not
        // be read, because the exception is only logged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the shared printer port when the screen is destroyed. A failure is only logged.
        super.onDestroy();
        try
        {
            if (HPRTPrinterb != null)
                HPRTPrinterHelper.PortClose();
        }
        catch(Exception ex)
        {
            Log.e("HPRTSDKSample", "Activity_Main --> onClickClose " + ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super.onBackPressed, so leaving this screen still runs
        // onDestroy, which closes the port.
        finish();
    }
}
