package com.jalbevel.fruitvegonline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.PrintSettings;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * "ESC/POS - Epson" printer screen (the default print method). Takes the receipt from the "print"
 * extra and, when the print button is pressed, sends it as raw ESC/POS bytes (init, text, feed,
 * cut) over TCP to the printer IP saved in PrintSettings id 1, port 9100.
 * The two PrintDemo screens print the same way and only override getPrintText().
 */
public class SampleCodeforEpsonComActivity extends Activity {

	/**
	 * Raw TCP port of network receipt printers.
	 */
	private static final int PRINTER_PORT = 9100;

	private static final int CONNECT_TIMEOUT = 5000;

	private TextView txtTips;
	private Button btn_print;
	private Context thisCon;
	private String data = "";
	private String printerIPAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wifi_main);

		thisCon = this;

		btn_print = (Button) findViewById(R.id.btn_print);
		txtTips = (TextView) findViewById(R.id.txtTips);
		txtTips.setText("");

		try {
			data = applyLinePrefs(getPrintText());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			PrintSettings printerDetails = (PrintSettings) DaoService.getInstance(thisCon)
					.executeService("PrintSettings", "get", new BaseEntity(1L), null);
			printerIPAddress = printerDetails.getPrinterIpAdress();
			txtTips.setText(printerIPAddress + ":" + PRINTER_PORT);
		} catch (Exception e) {
			e.printStackTrace();
			txtTips.setText(txtTips.getText().toString() + "\n" + e.getMessage());
		}

		btn_print.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_print.setEnabled(false);
				// Socket I/O stays off the main thread; the result is appended to the tips text.
				new Thread() {
					public void run() {
						String result;
						try {
							sendToPrinter(printerIPAddress, PRINTER_PORT, buildEscPos(data));
							result = thisCon.getString(R.string.activity_main_connected);
						} catch (Exception e) {
							e.printStackTrace();
							result = thisCon.getString(R.string.activity_main_connecterr) + "\n" + e.getMessage();
						}
						final String tip = result;
						runOnUiThread(new Runnable() {
							public void run() {
								txtTips.setText(txtTips.getText().toString() + "\n" + tip);
								btn_print.setEnabled(true);
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * The receipt text as handed over by PrintUtil; subclasses override where it comes from.
	 */
	protected String getPrintText() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return "";
		}
		return (String) extras.get("print");
	}

	/**
	 * Same rules as WifiActivity: type 1 uses "\r", type 2 keeps "\n\r", any other value "\n";
	 * addLine (default 8) line endings are appended.
	 */
	private String applyLinePrefs(String text) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(thisCon);
		int NewlineType = sp.getInt(Apputil.NEWLINE_PREF, 0);
		int addLine = sp.getInt(Apputil.PREF_ADDLINE, 8);
		String eol;
		if (NewlineType == 1) {
			eol = "\r";
		} else if (NewlineType == 2) {
			eol = "\n\r";
		} else {
			eol = "\n";
		}
		text = text.replace("\n\r", eol);
		for (int i = 0; i < addLine; i++) {
			text = text + eol;
		}
		return text;
	}

	/**
	 * ESC @ (initialize), the text, ESC d 3 (feed three lines), GS V 1 (partial cut).
	 */
	static byte[] buildEscPos(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{0x1B, 0x40});
		out.write(text.getBytes("ISO-8859-1"));
		out.write(new byte[]{0x1B, 0x64, 3});
		out.write(new byte[]{0x1D, 0x56, 1});
		return out.toByteArray();
	}

	static void sendToPrinter(String ip, int port, byte[] bytes) throws Exception {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			OutputStream os = socket.getOutputStream();
			os.write(bytes);
			os.flush();
		} finally {
			socket.close();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
