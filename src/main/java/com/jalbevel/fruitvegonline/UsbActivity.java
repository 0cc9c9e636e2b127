/*
 * Prints receipt text passed in the launching intent on a USB printer through the static calls of
 * the HPRTPrinterHelper library. onCreate rewrites the text's line breaks and appends feed lines
 * from saved preferences, registers a receiver, then asks UsbManager for permission for each
 * attached device that exposes a printer-class interface. The receiver opens the port once
 * permission is granted, the print button sends data and then cuts, opens the cash drawer and
 * reinitialises, and onDestroy closes the port. data, device and the helper field are shared by
 * the receiver, the button and teardown.
 */
package com.jalbevel.fruitvegonline;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;

public class UsbActivity extends Activity {
	private PublicAction PAct;
	private Context thisCon;
	private UsbManager mUsbManager = null;
	private PendingIntent mPermissionIntent = null;
	private static final String ACTION_USB_PERMISSION = ""; 
	private UsbDevice device = null;
	private TextView txtTips;
	private Button  btn_print;
	private String data="";
	/**
	 * A non-null value is the condition for calling PortClose in onCreate and onDestroy; the field
	 * is cleared when opening the port fails.
	 */
	private static HPRTPrinterHelper HPRTPrinteru=new HPRTPrinterHelper();
	/**
	 * Handles the permission result broadcast and device detach; any exception is logged and the
	 * receiver returns without rethrowing.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() { // BroadcastReceiver for usb permission
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (ACTION_USB_PERMISSION.equals(action)) {
					// Locks on the receiver instance itself, not on the activity.
					synchronized (this) {
						device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						// The port is opened only when permission was granted; a non-zero PortOpen
						// result counts as failure. A denial leaves the tips text unchanged.
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							// the respond is not 0 connect fail
							if (0 != HPRTPrinterHelper.PortOpen(device)) {
								HPRTPrinteru=null;
								// set the TextView displays
								txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_connecterr));
								
							} else {
								txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_connected));
								
							}
						}
					}
				}
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) { // disconnect usb
					device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (device != null) {
						// disconnect
						HPRTPrinterHelper.PortClose();
					}
				}
			} catch (Exception e) {
				Log.e(ACTION_USB_PERMISSION, "Activity_Main --> mUsbReceiver " + e.getMessage());
			}
		}
	};
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        StrictMode.ThreadPolicy policy = new
	                StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
			setContentView(R.layout.usb_main);
			this.thisCon = this;
			btn_print = (Button)findViewById(R.id.btn_print);
			txtTips = (TextView)findViewById(R.id.txtTips);
			txtTips.setText("");
			try{
			// The "print" extra carries the receipt text; without an extras bundle data keeps its
			// initial value and no line handling runs.
			Bundle extras = getIntent().getExtras(); 
			if(extras !=null)
			{
			    data = (String) extras.get("print");

				SharedPreferences receiptPreferences  = PreferenceManager.getDefaultSharedPreferences(thisCon);
				// newLineMode chooses the break sequence: 0 and any unknown value use "\n", 1 uses
				// "\r", 2 keeps "\n\r". Each "\n\r" pair is rewritten to it and addlineval copies
				// (default 8) are appended as paper feed. Example: mode 1 turns "A\n\rB" into
				// "A\rB" plus eight "\r". A missing "print" value makes data null, and replace
				// throws into the catch below.
				int newLineMode = receiptPreferences.getInt(Apputil.NEWLINE_PREF,0);
				int addlineval = receiptPreferences.getInt(Apputil.PREF_ADDLINE,8);
				if(newLineMode == 0) {
					data = data.replace("\n\r", "\n");

					for(int i=0;i<addlineval;i++)
					{
						data= data+"\n";
					}
				}else if(newLineMode == 1) {
					data = data.replace("\n\r", "\r");

					for(int i=0;i<addlineval;i++)
					{
						data= data+"\r";
					}
				}else if(newLineMode == 2) {
					data = data.replace("\n\r", "\n\r");

					for(int i=0;i<addlineval;i++)
					{
						data= data+"\n\r";
					}
				}else {
					data = data.replace("\n\r", "\n");

					for(int i=0;i<addlineval;i++)
					{
						data= data+"\n";
					}
				}

			    
			}
			}catch(Exception e)
			{
			    e.printStackTrace();
			}
			
			// starting Public Action Class
	        PAct = new PublicAction(thisCon);
			// The PendingIntent broadcasts the same action the receiver's filter matches; the
			// receiver is registered before any requestPermission call so the result is caught.
			mPermissionIntent = PendingIntent.getBroadcast(thisCon, 0, new Intent(
					ACTION_USB_PERMISSION), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			thisCon.registerReceiver(mUsbReceiver, filter);
				try {
					// A port left open by an earlier instance is closed before a new helper is
					// created.
					if (HPRTPrinteru!=null) {
						HPRTPrinterHelper.PortClose();
					}
					HPRTPrinteru = new HPRTPrinterHelper(thisCon, "");
					mUsbManager = (UsbManager) thisCon
							.getSystemService(Context.USB_SERVICE);
					Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList()
							.values().iterator();
					boolean connected = false;

					// Each interface of each attached device is checked, and a permission request
					// is made per printer-class interface found; device ends as the last device
					// iterated. connected only means a request was made, not that a port is open.
					while (deviceIterator.hasNext()) {
						device = deviceIterator.next();
						
						int count = device.getInterfaceCount();
						for (int i = 0; i < count; i++) {

							UsbInterface intf = device.getInterface(i);
							if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
								mUsbManager.requestPermission(device, mPermissionIntent);
								connected = true;
							}
						}
					}
					
					// No printer-class interface found: the tips text asks for a USB printer to be
					// connected.
					if (!connected) {
						txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_connect_usb_printer));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(thisCon, "error=="+e.getMessage(), Toast.LENGTH_LONG).show();
				} 
	
		btn_print.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 
				// Print sequence: encoding and pre-print steps, the text, cut, cash drawer,
				// reinitialise, post-print steps. Cut and drawer failures are caught on their own
				// so the rest still runs; any other failure appends its message to the tips text.
				try
				{
					PAct.LanguageEncode();
					PAct.BeforePrintAction();
					int dataSize = 0;
					// print the contents of the data
					HPRTPrinterHelper.PrintText(data, dataSize, 0, 0);
					//cut paper
                    try {
                        HPRTPrinterHelper.CutPaper(0x42, 10);
                    }catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(thisCon,
                                "" + e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
					try{
						HPRTPrinterHelper.OpenCashdrawer(1);
					}catch (Exception e) {
					    e.printStackTrace();
                    }
					HPRTPrinterHelper.Initialize();
					PAct.AfterPrintAction();
				} catch(Exception e)
				{
					e.printStackTrace();
					txtTips.setText(txtTips.getText().toString() + "\n" + e.getMessage());
				}


			}
		});
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // When this activity end,closed the printer port
		try {
			// Closes the port when the activity is destroyed; a failure here is only logged.
			if (HPRTPrinteru!=null) {
				HPRTPrinterHelper.PortClose();
			}
		} catch (Exception e) {
			Log.e("", "Activity_Main --> onClickClose " + e.getMessage());
		}
	}

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, returning to whichever screen launched it.
        finish();
    }
}
