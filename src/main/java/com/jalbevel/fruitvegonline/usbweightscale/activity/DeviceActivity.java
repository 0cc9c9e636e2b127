/*
 * Builds the picker's views in code and fills three parallel lists (the shown names, the devices
 * and the ports) so that a tapped row maps straight to a device and port. A tap reads the baud
 * field, writes the choice to PrefManager and hands off to restartCaller. restartCaller registers
 * a one-shot lifecycle callback before finishing, so the first other activity to resume afterwards
 * is recreated.
 */
package com.jalbevel.fruitvegonline.usbweightscale.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.jalbevel.fruitvegonline.prefrence.PrefManager;
import com.jalbevel.fruitvegonline.usbweightscale.CustomProber;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the USB weight scale: lists every port of the attached USB devices (a device no prober
 * knows is listed with port 0, which the callers then try as CDC-ACM), takes a baud rate, stores
 * the choice in PrefManager as type "U" and returns to the screen that opened it.
 */
public class DeviceActivity extends Activity {

    /**
     * devices and ports line up with the adapter's names: entry i of each describes row i, so the
     * loop must always add to all three together.
     */
    private final List<UsbDevice> devices = new ArrayList<UsbDevice>();
    private final List<Integer> ports = new ArrayList<Integer>();
    private EditText edtBaud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("USB Weight Scale");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        edtBaud = new EditText(this);
        edtBaud.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtBaud.setHint("Baud rate");
        int baud = PrefManager.getINtPref(this, PrefManager.PREF_BAUD);
        // A stored baud of zero or less shows 9600 instead.
        edtBaud.setText("" + (baud > 0 ? baud : 9600));
        layout.addView(edtBaud);
        TextView txtEmpty = new TextView(this);
        txtEmpty.setText("No USB device found");
        layout.addView(txtEmpty);
        ListView lvDevices = new ListView(this);
        // The empty view replaces the list only while the adapter has no rows.
        lvDevices.setEmptyView(txtEmpty);
        layout.addView(lvDevices);
        setContentView(layout);

        List<String> names = new ArrayList<String>();
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // The default prober is tried first; the custom prober is asked only when it returns
            // null.
            UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
            if (driver == null)
                driver = CustomProber.getCustomProber().probeDevice(device);
            // The driver's class name minus "SerialDriver" becomes the label, so
            // CdcAcmSerialDriver shows as "CdcAcm", giving a row such as "1234:ABCD  CdcAcm  port
            // 0".
            String driverName = driver == null ? "no driver" : driver.getClass().getSimpleName().replace("SerialDriver", "");
            // A device with no driver still gets one row, port 0, so it can be picked.
            int portCount = driver == null ? 1 : driver.getPorts().size();
            for (int port = 0; port < portCount; port++) {
                devices.add(device);
                ports.add(port);
                names.add(String.format("%04X:%04X  %s  port %d", device.getVendorId(), device.getProductId(), driverName, port));
            }
        }
        lvDevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int baud;
                try {
                    // Empty or non-numeric text, or a number too big for an int, shows the toast
                    // and saves nothing; any value that parses is stored as typed.
                    baud = Integer.parseInt(edtBaud.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(DeviceActivity.this, "Invalid baud rate", Toast.LENGTH_SHORT).show();
                    return;
                }
                PrefManager.setIntPref(DeviceActivity.this, PrefManager.PREF_DEVICE, devices.get(position).getDeviceId());
                PrefManager.setIntPref(DeviceActivity.this, PrefManager.PREF_PORT, ports.get(position));
                PrefManager.setIntPref(DeviceActivity.this, PrefManager.PREF_BAUD, baud);
                PrefManager.setPref(DeviceActivity.this, PrefManager.PREF_CONNECTION_TYPE, "U");
                // The preferences are written before the restart so the recreated caller reads the
                // new choice when it starts.
                restartCaller(DeviceActivity.this);
            }
        });
    }

    /**
     * Closes the picker and re-creates the screen it returns to. The sell and purchase screens
     * bind the scale service only in onCreate, so this is what makes them connect to the new pick.
     */
    public static void restartCaller(final Activity picker) {
        // Registered before finish, so the callback is already in place when the screen below
        // resumes.
        picker.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The picker's own resume is skipped; only another activity triggers the recreate.
                if (activity == picker)
                    return;
                // Unregistering first makes this fire once; recreate resumes the activity again,
                // and a callback still registered would recreate it on every resume.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                activity.recreate();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Finishing brings back the activity below, whose resume runs the callback above.
        picker.finish();
    }
}
