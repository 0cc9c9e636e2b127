/*
 * Settings screen whose buttons drive a customer-facing LCD through the ILcdManager singleton.
 * Some buttons send sample text in one, several or two lines, and others send numeric commands.
 * The QR button reads the stored payment settings and fills a URI template. It encodes that as a
 * QR bitmap sized from the screen. It then previews the bitmap in a dialog or pushes it to the
 * LCD. Pressing back opens SellActivity.
 */
package com.jalbevel.fruitvegonline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.imin.image.ILcdManager;

public class CustomerDisplaySetting extends PocketClinicalBaseActivity
{
	/**
	 * Holds the activity as the Context for the anonymous click listeners and for onBackPressed.
	 */
	private Context cont;
	private LinearLayout appSetting;

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Allows all operations on the main thread, where the click handlers below make their LCD
		// and QR calls.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// layoutInflater and dataContainer come from the base activity; this screen's layout is
		// added into that container.
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appSetting = (LinearLayout) layoutInflater.inflate(R.layout.customerdisplaysetting, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		appSetting.setLayoutParams(layoutParams);
		dataContainer.addView(appSetting);

		cont = this;

		TextView send1 = (TextView) appSetting.findViewById(R.id.send1);
		TextView send2 = (TextView) appSetting.findViewById(R.id.send2);
		TextView send3 = (TextView) appSetting.findViewById(R.id.send3);

		TextView othersetup1 = (TextView) appSetting.findViewById(R.id.sendtext1);
		TextView othersetup2 = (TextView) appSetting.findViewById(R.id.sendtext2);
		TextView othersetup3 = (TextView) appSetting.findViewById(R.id.sendtext3);


		TextView sendqrcodeimage = (TextView) appSetting.findViewById(R.id.sendqrcodeimage);

		sendqrcodeimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{

				// Preferences are read on each click, so settings saved after the screen opened
				// are still used.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);

				String vpa=prefs.getString(Apputil.VPA_PREF,"");
				String vpn=prefs.getString(Apputil.VPN_PREF,"");
				String upiapi=prefs.getString(Apputil.UPIAPI_PREF,"");

				String displayname=prefs.getString(Apputil.DISPLAYNAME_PREF,"");
				// Defaults to false, so the dialog preview is used until a connected display has
				// been saved.
				boolean connectedyesno=prefs.getBoolean(Apputil.DISPLAYCONNECTEDYESNO_PREF, false);

				String randomletters= Apputil.generateRandomString();
				String randomamount=Apputil.generateRandomAmount();

				try
				{
					// Empty preferences fail these length checks and lead to the toast below, and
					// so does a random id of ten characters or fewer.
					if(vpa.length()>2 && vpn.length()>0 && upiapi.length()>5 && randomletters.length()>10)
					{
						// Every occurrence of each placeholder in the template is replaced with
						// the payee details, amount and random transaction id.
						upiapi = upiapi.replaceAll("<vpa>", vpa).replaceAll("<vpn>", vpn).replaceAll("<amount>", ""+randomamount).replaceAll("<txid>", randomletters);
						System.out.println("newupiapi=="+upiapi);

						WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

						Display display = manager.getDefaultDisplay();

						// screen size, used to size the QR code
						Point point = new Point();
						display.getSize(point);

						// getting width and
						// height of a point
						int width = point.x;
						int height = point.y;

						// generating dimension from width and height.
						int dimen = width < height ? width : height;
						// The QR side is 28% of the shorter screen side with integer division,
						// e.g. 1080x1920 gives 1080*28/100 = 302.
						dimen = dimen * 28 / 100;

						// The filled template string is encoded as plain text at the computed
						// size.
						QRGEncoder qrgEncoder = new QRGEncoder(upiapi, null, "TEXT_TYPE", dimen);

						try
						{
							Bitmap bitmap = qrgEncoder.getBitmap();
							// The amount text is passed along with the bitmap to the resize
							// helper.
							bitmap=Apputil.resizeBitmapWithAspectRatio(bitmap,""+randomamount);

							// Not connected shows the bitmap in a cancelable dialog on this
							// device. When connected, it goes to the LCD only if the stored
							// display name matches the checked name, ignoring case. Any other name
							// does nothing.
							if(!connectedyesno)
							{
								final Dialog dialog1 = new Dialog(cont);
								dialog1.getWindow();
								dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog1.setContentView(R.layout.qrcodeshowdialog);
								dialog1.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


								ImageView ivqr = (ImageView) dialog1.findViewById(R.id.ivqr);
								dialog1.setCancelable(true);
								dialog1.show();

								// The dialog's content view was set earlier, so ivqr exists even
								// though the image is set after show().
								ivqr.setImageBitmap(bitmap);

								int imageWidth = bitmap.getWidth();
								int imageHeight = bitmap.getHeight();
								System.out.println(imageWidth+" X "+imageHeight);

							}
							else
							{
								if(displayname.equalsIgnoreCase("iMin"))
								{
									ILcdManager.getInstance(cont).sendLCDBitmap(bitmap);
								}
							}

						}
						catch(Exception e){e.printStackTrace();}

					}
					else
					{

						// Shown when any of the length checks above fails.
						Toast.makeText(cont, "Please Setting proper of BHIM UPI QR", Toast.LENGTH_SHORT).show();

					}
				}
				catch(Exception e){e.printStackTrace();}


			}

		});


		/******************
		 * Sample 1
		 *******************/
		othersetup1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Each sample sets text size 18 before sending so the LCD output size is the same.
				ILcdManager.getInstance(cont).setTextSize(18);
				ILcdManager.getInstance(cont).sendLCDString("Welcome to Greenleaf Market");

			}
		});
		/******************
		 * Sample 2
		 *******************/
		othersetup2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String[] ssList = { "Tomato", "1 KG", "80.00" };
				// Each index pairs with the string at the same position in ssList.
				int[] indexList = { 0, 1, 2 };
				ILcdManager.getInstance(cont).setTextSize(18);
				ILcdManager.getInstance(cont).sendLCDMultiString(ssList, indexList);
			}
		});
		/******************
		 * Sample 3
		 *******************/
		othersetup3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ILcdManager.getInstance(cont).setTextSize(18);
				ILcdManager.getInstance(cont).sendLCDDoubleString("Welcome to Greenleaf Market", "Thank you for Shopping");
			}
		});


		send1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ILcdManager.getInstance(cont).sendLCDCommand(1);
			}
		});

		send2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// send2 and send3 each send command 1 before their own command; send1 sends only
				// command 1.
				ILcdManager.getInstance(cont).sendLCDCommand(1);
				ILcdManager.getInstance(cont).sendLCDCommand(2);
			}
		});

		send3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ILcdManager.getInstance(cont).sendLCDCommand(1);
				ILcdManager.getInstance(cont).sendLCDCommand(4);
			}
		});
	}




	@Override
	public void onBackPressed()
	{
		// After the default back handling, the activity finishes and opens SellActivity, so back
		// always leads to the sell screen.
		super.onBackPressed();
		finish();
		startActivity(new Intent(cont, SellActivity.class));
	}
}
