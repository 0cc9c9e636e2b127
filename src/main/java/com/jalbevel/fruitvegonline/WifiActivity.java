/*
 * Prepares text passed in by intent and prints it over WiFi on a network printer. onCreate first
 * rewrites the text's line breaks and appends blank lines according to the user's preferences. It
 * then closes any open port, opens one to the IP address stored in the PrintSettings record with
 * id 1, and reports the result in txtTips. The print button relies on that connection: it sends
 * the text, cuts the paper, opens the cash drawer and resets the printer. onDestroy closes the
 * port again, and every printer call goes through static HPRTPrinterHelper methods.
 */
package com.jalbevel.fruitvegonline;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.PrintSettings;

public class WifiActivity extends Activity {

    private PublicAction PAct;
    /**
     * Raw TCP port added to the address in onCreate, which gives a port spec such as
     * "WiFi,<ip>,9100".
     */
    private String strPort = "9100";
    private TextView txtTips;
    private Context thisCon;
    /**
     * Static, so it outlives the activity. It is only tested for null before closing the port and
     * is replaced in onCreate; printing uses the static helper methods instead.
     */
    private static HPRTPrinterHelper HPRTPrinterw = new HPRTPrinterHelper();

    /**
     * Text to print. onCreate fills it from the "print" extra and the print button reads it.
     */
    private String data = "";

    private Button btn_print;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allowing all operations on the main thread lets the network port be opened in onCreate
        // and used in the click handler. Without this, Android rejects network I/O on the UI
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.setContentView(R.layout.wifi_main);

        thisCon = this;

        btn_print = (Button) findViewById(R.id.btn_print);
        txtTips = (TextView) findViewById(R.id.txtTips);
        txtTips.setText("");

        PAct = new PublicAction(thisCon);


        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                data = (String) extras.get("print");

                // AddLine
                SharedPreferences sp =
                        PreferenceManager.getDefaultSharedPreferences(thisCon);
                // NewlineType picks the line terminator and addLine sets how many blank lines
                // follow the text; they default to 0 and 8.
                int NewlineType = sp.getInt(Apputil.NEWLINE_PREF, 0);
                int addLine = sp.getInt(Apputil.PREF_ADDLINE, 8);

                // Type 0 and any unknown type turn each "\n\r" pair into "\n" and append "\n". For
                // example, "A\n\rB" with addLine 8 becomes "A\nB" followed by eight "\n". A
                // negative addLine appends nothing.
                if (NewlineType == 0) {
                    data = data.replace("\n\r", "\n");
                    for (int i = 0; i < addLine; i++) {
                        data = data + "\n";
                    }
                } else if (NewlineType == 1) {
                    data = data.replace("\n\r", "\r");
                    for (int i = 0; i < addLine; i++) {
                        data = data + "\r";
                    }
                } else if (NewlineType == 2) {
                    // Type 2 leaves the "\n\r" pairs as they are and only appends more of them.
                    data = data.replace("\n\r", "\n\r");
                    for (int i = 0; i < addLine; i++) {
                        data = data + "\n\r";
                    }

                } else {
                    data = data.replace("\n\r", "\n");
                    for (int i = 0; i < addLine; i++) {
                        data = data + "\n";
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Closes any port left open before connecting again.
            if (HPRTPrinterw != null) {
                HPRTPrinterHelper.PortClose();
            }

            String printerIPAddress = null;
            // The printer address comes from the PrintSettings row with id 1. Any exception thrown
            // by this lookup lands in the catch below, which shows its message in txtTips.
            PrintSettings printerDetails = DaoService.dbHelper.queryById(1L, PrintSettings.class);
            printerIPAddress = printerDetails.getPrinterIpAdress();
            System.out.println("printerIPAddress============" + printerIPAddress);


            //連接Port（Connect Port）
            HPRTPrinterw = new HPRTPrinterHelper(thisCon,"TP801");

            // PortOpen returns 0 on success; any other value shows the connection-error string.
            if (HPRTPrinterHelper.PortOpen("WiFi," + printerIPAddress + "," + strPort) != 0) {
                txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_connecterr));
            } else {
                txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_connected));
            }
        } catch (Exception e) {
            e.printStackTrace();
            txtTips.setText(txtTips.getText().toString() + "\n" + e.getMessage());

        }

        btn_print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The cut and the drawer each run in their own try block, so a failure in one does
                // not skip the steps after it. Initialize always runs after them, just before the
                // after-print hook.
                try {
                    PAct.LanguageEncode();

                    PAct.BeforePrintAction();

                    HPRTPrinterHelper.PrintText(data, 0, 0, 0);

                    try {
                        HPRTPrinterHelper.CutPaper(66, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A cut error is shown as a toast and the remaining steps still run.
                        Toast.makeText(thisCon, "cut==" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    try {
                        // Open cash drawer
                        HPRTPrinterHelper.OpenCashdrawer(1);
                    } catch (Exception e) {
                        // Drawer errors are only logged.
                        e.printStackTrace();
                    }

                    HPRTPrinterHelper.Initialize();

                    PAct.AfterPrintAction();

                } catch (Exception e) {
                    // Errors from encoding, printing or initializing are appended to txtTips.
                    e.printStackTrace();
                    txtTips.setText(txtTips.getText().toString() + "\n" + e.getMessage());
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the port opened in onCreate when the screen is destroyed; errors are only
            // logged.
            if (HPRTPrinterw != null) {
                HPRTPrinterHelper.PortClose();
            }
        } catch (Exception e) {
            Log.e("HPRTSDKSample", "Activity_Main --> onClickClose " + e.getMessage());
        }

    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the activity, and onDestroy then closes the port.
        finish();
    }


}
