package com.jalbevel.fruitvegonline.bluetoothweightscale.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.prefrence.PrefManager;
import com.jalbevel.fruitvegonline.usbweightscale.activity.DeviceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the Bluetooth weight scale from the paired devices, stores its address in PrefManager as
 * type "B" and returns to the screen that opened it. From Android 12 it first asks for
 * BLUETOOTH_CONNECT, which listing and connecting need.
 */
public class BluetoothDeviceActivity extends Activity {

    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Bluetooth Weight Scale");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView txtEmpty = new TextView(this);
        txtEmpty.setText("No paired Bluetooth device");
        layout.addView(txtEmpty);
        ListView lvDevices = new ListView(this);
        lvDevices.setEmptyView(txtEmpty);
        layout.addView(lvDevices);
        setContentView(layout);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrefManager.setPref(BluetoothDeviceActivity.this, PrefManager.PREF_DEVICE_ADDRESS, devices.get(position).getAddress());
                PrefManager.setPref(BluetoothDeviceActivity.this, PrefManager.PREF_CONNECTION_TYPE, "B");
                DeviceActivity.restartCaller(BluetoothDeviceActivity.this);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
        else
            loadDevices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadDevices();
    }

    private void loadDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return;
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            devices.add(device);
            adapter.add(device.getName() + "\n" + device.getAddress());
        }
    }
}
