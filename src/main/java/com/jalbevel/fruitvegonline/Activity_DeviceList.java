/*
 * Builds its own two-view layout in code and fills the list with paired devices once the Bluetooth
 * connect permission is settled. On a tap it opens the printer port on a worker thread, then hands
 * the outcome back on the UI thread. The addresses list and the adapter rows are filled together,
 * so a row position is also the index of its address.
 */
package com.jalbevel.fruitvegonline;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * BtActivity's printer picker (request 3). Lists the paired Bluetooth devices; a tap opens the
 * HPRT port to it, remembers its address under Apputil.BTADDRESS_PREF and returns result code 3
 * with "is_connected" ("NO" when the port did not open or nothing was picked).
 */
public class Activity_DeviceList extends Activity {

	static final int RESULT_CODE = 3;
	private static final int REQUEST_BT_PERMISSION = 1;

	private TextView txtTitle;
	private ListView listDevices;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in step with the adapter rows: loadBondedDevices adds to both in the same order, and
	 * the click listener reads the address at the tapped row's position.
	 */
	private List<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		txtTitle = new TextView(this);
		txtTitle.setPadding(16, 16, 16, 16);
		listDevices = new ListView(this);
		root.addView(txtTitle);
		root.addView(listDevices);
		setContentView(root);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listDevices.setAdapter(adapter);
		listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(addresses.get(position));
			}
		});

		// From API 31, reading paired devices needs BLUETOOTH_CONNECT at run time; on older
		// versions the list loads straight away.
		if (Build.VERSION.SDK_INT >= 31
				&& checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BT_PERMISSION);
		} else {
			loadBondedDevices();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Loads whether or not the permission was granted; on a denial getBondedDevices throws
		// SecurityException and the catch below puts the denial message in the title.
		if (requestCode == REQUEST_BT_PERMISSION) {
			loadBondedDevices();
		}
	}

	private void loadBondedDevices() {
		// Both lists are cleared together so a reload cannot leave row positions and addresses out
		// of step.
		adapter.clear();
		addresses.clear();
		try {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null) {
				txtTitle.setText("Bluetooth is not available");
				return;
			}
			for (BluetoothDevice device : btAdapter.getBondedDevices()) {
				addresses.add(device.getAddress());
				adapter.add(device.getName() + "\n" + device.getAddress());
			}
			txtTitle.setText(addresses.size() > 0 ? "Select a paired printer" : "No paired Bluetooth device");
		} catch (SecurityException e) {
			e.printStackTrace();
			txtTitle.setText("Bluetooth permission denied");
		}
	}

	private void connect(final String address) {
		// Disabling the list stops a second tap from starting another connect thread while this
		// one runs.
		listDevices.setEnabled(false);
		txtTitle.setText("Connecting " + address);
		// The Bluetooth connect can take seconds, so it runs off the main thread.
		new Thread() {
			public void run() {
				boolean connected;
				try {
					// Closes any port left open by an earlier connect before opening the chosen
					// one; PortOpen returning 0 counts as connected, any other code or an
					// exception as not.
					HPRTPrinterHelper.PortClose();
					connected = HPRTPrinterHelper.PortOpen("Bluetooth," + address) == 0;
				} catch (Exception e) {
					e.printStackTrace();
					connected = false;
				}
				if (connected) {
					// The address is stored only after a successful open, so a failed try keeps
					// the last working printer in the preferences.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Activity_DeviceList.this).edit();
					editor.putString(Apputil.BTADDRESS_PREF, address);
					editor.commit();
				}
				final boolean ok = connected;
				// setResult and finish must run on the UI thread, not on this worker.
				runOnUiThread(new Runnable() {
					public void run() {
						returnResult(ok);
					}
				});
			}
		}.start();
	}

	private void returnResult(boolean connected) {
		Intent intent = new Intent();
		intent.putExtra("is_connected", connected ? "OK" : "NO");
		setResult(RESULT_CODE, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		returnResult(false);
	}
}
