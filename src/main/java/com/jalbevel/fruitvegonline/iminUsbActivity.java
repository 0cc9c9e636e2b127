/*
 * Prints text passed in by intent on an iMin printer over USB and reports the printer's status.
 * onCreate rewrites line breaks and appends blank lines according to the user's preferences. It
 * then obtains the IminPrintUtils instance into a static field, initializes the USB connection and
 * shows the current status as text. Both buttons depend on that field: the status button queries
 * the status again, and the print button feeds, prints, feeds and cuts. onDestroy disconnects the
 * devices.
 */
package com.jalbevel.fruitvegonline;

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

import com.imin.printerlib.IminPrintUtils;

public class iminUsbActivity extends Activity {

    private TextView txtTips;
    /**
     * Public and static, so the instance persists beyond one activity; both click handlers read
     * it.
     */
    public static IminPrintUtils mIminPrintUtils;
    private Button btn_print,btn_printstatus;
    /**
     * Text to print, set in onCreate from the "print" extra.
     */
    private String data = "";
    private Context thisCon;
    private static final String TAG = "iminprinter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permits all operations on the main thread, since every printer call here runs on the UI
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.setContentView(R.layout.iminusb_main);

        thisCon = this;

        btn_print = (Button) findViewById(R.id.btn_print);
        btn_printstatus = (Button) findViewById(R.id.btn_printstatus);
        txtTips = (TextView) findViewById(R.id.txtTips);
        txtTips.setText("");


        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                data = (String) extras.get("print");

                // AddLine
                SharedPreferences sp =
                        PreferenceManager.getDefaultSharedPreferences(thisCon);
                // NewlineType picks the terminator and addLine the number of trailing blank lines;
                // they default to 0 and 8.
                int NewlineType = sp.getInt(Apputil.NEWLINE_PREF, 0);
                int addLine = sp.getInt(Apputil.PREF_ADDLINE, 8);

                // Type 0 and unknown types map "\n\r" to "\n" and append "\n". With addLine 3,
                // "X\n\rY" becomes "X\nY\n\n\n".
                if (NewlineType == 0) {
                    data = data.replace("\n\r", "\n");
                    for (int i = 0; i < addLine; i++) {
                        data = data + "\n";
                    }
                } else if (NewlineType == 1) {
                    // Type 1 uses "\r" instead: "X\n\rY" with addLine 2 becomes "X\rY\r\r".
                    data = data.replace("\n\r", "\r");
                    for (int i = 0; i < addLine; i++) {
                        data = data + "\r";
                    }
                } else if (NewlineType == 2) {
                    // Type 2 keeps the pairs unchanged and appends "\n\r" addLine times.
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

            // Fetches the instance only when none is held yet; a failure is reported as an error1
            // toast.
            if (mIminPrintUtils == null)
                mIminPrintUtils = IminPrintUtils.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(thisCon, "error1==" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            // The instance is fetched again and set up for USB in a separate try. A failure here
            // shows as an error2 toast, and the status query below still runs.
            mIminPrintUtils = IminPrintUtils.getInstance(this);
            mIminPrintUtils.initPrinter(IminPrintUtils.PrintConnectType.USB);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(thisCon, "error2==" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {

            // If no instance was obtained, this call throws and the catch leaves txtTips empty.
            int s = mIminPrintUtils.getPrinterStatus(IminPrintUtils.PrintConnectType.USB);
            String statusStr = "";
            // Maps the status code to a message. For example, 7 shows the out-of-paper text, while
            // a code such as 2 leaves the text empty.
            switch (s) {
                case 0:
                    statusStr = "Status = Printer is functioning normally.";
                    break;
                case 1:
                    statusStr = "Status = Printer is not connected or powered on.";
                    break;
                case 3:
                    statusStr = "Status = Print head is open, and the printer cannot operate normally.";
                    break;
                case 7:
                    statusStr = "Status = Out of paper, the printer cannot continue printing.";
                    break;
                case 8:
                    statusStr = "Status = Paper is about to run out, alerting the user that the paper supply is low.";
                    break;
                case 99:
                    statusStr = "Status = Other error, possibly unknown or undefined.";
                    break;
                default:
                    // Unknown status codes leave the text empty
            }

            txtTips.setText("" + statusStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the status again on demand, using the same code-to-message mapping as onCreate.
        btn_printstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int s = mIminPrintUtils.getPrinterStatus(IminPrintUtils.PrintConnectType.USB);

                    String statusStr = "";
                    switch (s) {
                        case 0:
                            statusStr = "Status = Printer is functioning normally.";
                            break;
                        case 1:
                            statusStr = "Status = Printer is not connected or powered on.";
                            break;
                        case 3:
                            statusStr = "Status = Print head is open, and the printer cannot operate normally.";
                            break;
                        case 7:
                            statusStr = "Status = Out of paper, the printer cannot continue printing.";
                            break;
                        case 8:
                            statusStr = "Status = Paper is about to run out, alerting the user that the paper supply is low.";
                            break;
                        case 99:
                            statusStr = "Status = Other error, possibly unknown or undefined.";
                            break;
                        default:
                            // Unknown status codes leave the text empty
                    }

                    txtTips.setText(""+statusStr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btn_print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // Feeds paper before and after the text. Print errors show as a toast, and the
                    // cut below still runs.
                    try {
                        mIminPrintUtils.printAndFeedPaper(10);
                        mIminPrintUtils.printText(""+data);
                        mIminPrintUtils.printAndFeedPaper(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(thisCon, "print==" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    try {
                        // A cut failure shows as its own toast.
                        mIminPrintUtils.partialCut();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(thisCon, "cut==" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Anything that escapes the inner blocks is appended to txtTips.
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
            // Fetches the instance again to disconnect; errors are only logged.
            IminPrintUtils.getInstance(this).disConnectDevices();

        } catch (Exception e) {
            Log.e(TAG, "Activity_Main --> onClickClose " + e.getMessage());
        }

    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity; disconnection happens in onDestroy.
        finish();
    }
}
