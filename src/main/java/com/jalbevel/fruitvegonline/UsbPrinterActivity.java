/*
 * An activity that reads stored print text from preferences, sends it to a USB printer through
 * UsbAdmin, and then closes itself. onCreate calls fastprint, which checks the connection with
 * conTest. If the connection is ready, fastprint prints at once; otherwise it opens the connection
 * again and calls printdirect on the UI thread after 1.5 seconds. btnclick does the same send from
 * a button. Every path ends in finish(), with a toast when the text is empty or sending fails.
 */
package com.jalbevel.fruitvegonline;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class UsbPrinterActivity extends AppCompatActivity {

    /**
     * Created in onCreate before fastprint runs; every print method relies on it being non-null.
     */
    public UsbAdmin mUsbAdmin = null;
    /**
     * Static, so the text last read from preferences is shared by every instance of this activity
     * and outlives any one of them.
     */
    public static String printContent;
    Button btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_printer);
        Toast.makeText(this,"usbprinter activity",Toast.LENGTH_SHORT).show();
        btn=(Button)findViewById(R.id.btn);
        mUsbAdmin = new UsbAdmin(this);
        // Printing starts as soon as the activity is created, and each print path finishes the
        // activity when it ends.
        fastprint();
    }


    private void fastprint(){
        if(conTest()){
            try {
                printContent=SharedPref.getString(UsbPrinterActivity.this, SharedPref.USBVALUEPRINTING);
                // Null or empty stored text stops here with a toast, so nothing is sent to the
                // printer.
                if(printContent==null || printContent.length()==0){
                    Toast.makeText(UsbPrinterActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // Two newlines are added after the text before it is converted to bytes, so "Total
                // 5" is sent as "Total 5\n\n".
                if (PrintfData((printContent + "\n\n").getBytes(""))) {
                    // An empty second send follows, but its result does not change the outcome,
                    // since both branches call finish.
                    if (PrintfData(new byte[]{})) {
                        finish();
                    } else {
                        finish();
                    }
                }else{
                    Toast.makeText(UsbPrinterActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Toast.makeText(UsbPrinterActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }else{
            // Reached when conTest's own Openusb call did not give a ready status, so opening is
            // tried a second time.
            mUsbAdmin.Openusb();
            // Give the USB connection time to open before printing.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's background thread, so toasts and finish
                    // are moved back onto the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            printdirect();
                        }
                    });
                }
            }, 1500);
        }
    }

    /**
     * Repeats the ready branch of fastprint after the delayed reopen, but does not call
     * GetUsbStatus again, so only the sendCommand result decides success.
     */
    private void printdirect() {

        try {
            printContent=SharedPref.getString(UsbPrinterActivity.this, SharedPref.USBVALUEPRINTING);
            if(printContent==null || printContent.length()==0){
                Toast.makeText(UsbPrinterActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (PrintfData((printContent + "\n\n").getBytes(""))) {
                if (PrintfData(new byte[]{})) {
                    finish();
                } else {
                    finish();
                }
            }else{
                Toast.makeText(UsbPrinterActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(UsbPrinterActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }


    /**
     * Calls Openusb as a side effect every time, before the status is read.
     */
    public boolean conTest() {

        mUsbAdmin.Openusb();

        if (!mUsbAdmin.GetUsbStatus()) {
            return false;
        }else return true;
    }

    /**
     * Returns sendCommand's result unchanged, and callers show the failure toast when it is false.
     */
    public boolean PrintfData(byte[] data) {
        if (!mUsbAdmin.sendCommand(data)) {
            return false;
        }else return true;
    }

    /**
     * Sends the stored text without the two trailing newlines the other paths add. The button
     * label changes before any send is tried.
     */
    public void btnclick(View view) {
        btn.setText("Connection Established");
        try {
            printContent=SharedPref.getString(UsbPrinterActivity.this, SharedPref.USBVALUEPRINTING);
            if(printContent==null || printContent.length()==0){
                Toast.makeText(UsbPrinterActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (PrintfData((printContent.getBytes("")))) {
                if (PrintfData(new byte[]{})) {
                    finish();
                } else {
                    finish();
                }
            }else{
                Toast.makeText(UsbPrinterActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(UsbPrinterActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

}
