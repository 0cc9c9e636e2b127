/*
 * Collects a name, a 10-character mobile number and an email, sends them with a device ID to a
 * verification URL, and records the licence result in default SharedPreferences. onCreate requests
 * runtime permissions, makes sure a persisted device ID exists, and wires a demo button and a
 * verify button. The verify button validates the input, fetches on a background thread and hands
 * the response to a Handler on the UI thread. An approved JSON response stores the licence flag
 * and opens SellActivity; onResume reads that flag on every return and goes straight to
 * SellActivity when it is set. Other outcomes show an info dialog built by getinfoDialog.
 */
package com.jalbevel.fruitvegonline;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyScreen extends Activity {
	private EditText txtUserId;
	private EditText txtPassword;
	private EditText txtUrl;
	/**
	 * Device ID sent with each request; onCreate overwrites it from preferences, and this value is
	 * used again only when generation throws.
	 */
	private String imei="1234567890";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.verify);

		txtUserId = (EditText) findViewById(R.id.txtUserId);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtUrl = (EditText) findViewById(R.id.txtUrl);
		
		Button btnLoginOk = (Button) findViewById(R.id.btnLoginOK);
		Button btnDemo = (Button) findViewById(R.id.btnLogindemo);
		
		// API 33 and above request READ_MEDIA_IMAGES in place of the two external-storage
		// permissions asked for on older releases. In both branches the request dialog is launched
		// only when isGranted returns false.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			if (TedPermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES)){
				System.out.println("alll granted==============");
			}
			else{
				System.out.println("notttt granted1==============");
					
				// Results go to permissionlistener, which only logs them; the screen carries on
				// whether or not the permissions are granted.
				TedPermission.create()
						.setPermissionListener(permissionlistener)
						.setPermissions(Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES)
						.check();
					
				}
		}
		else{
			if (TedPermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)){
				System.out.println("alll granted==============");
			}
			else{
				System.out.println("notttt granted2==============");
					
				TedPermission.create()
						.setPermissionListener(permissionlistener)
						.setPermissions(Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
						.check();
					
				}	
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		imei=sp.getString(Apputil.PREF_IMEI, "");
		
		// A stored ID shorter than 8 characters, including the empty default on first launch, is
		// replaced by a newly generated value and saved, so later launches reuse the same ID.
		if(imei.length()<8)
		{
			try{
				imei=GenerateRandomNumber(10);
				}
				catch(Exception e){
					imei="1234567890";
				}
			SharedPreferences.Editor spe1 = PreferenceManager.getDefaultSharedPreferences(this).edit();
			spe1.putString(Apputil.PREF_IMEI, imei);
			spe1.commit();
		}
		
		System.out.println("imei=="+imei);
				
		// Demo skips verification entirely and opens SellActivity.
		btnDemo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
						finish();
					    Intent intent=new Intent(VerifyScreen.this,SellActivity.class);
					    startActivity(intent);
				}
			});
			
		btnLoginOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					final String name=txtUserId.getText().toString().trim();
					final String mobile=txtPassword.getText().toString().trim();
					final String email=txtUrl.getText().toString().trim();
					
					// The checks run in the order name, mobile, email and stop at the first
					// failure with a toast. The email check passes on length above 4 or on
					// containing @, so both a@b (3 characters) and abcde (no @) pass.
					if(name.length()>1)
					{	
						if(mobile.length()==10)
						{
							if(email.length()>4 || email.contains("@"))
							{
							   // The progress dialog is dismissed in the handler on both the
							   // response branch and the failure branch.
							   final ProgressDialog progressDialog = ProgressDialog.show(VerifyScreen.this,"Verifying Application!!!", "Please Wait...");
							   
								new Thread(){
							    	String responseText="done";
							    	// This is an instance field initialised while the Thread
							    	// object is constructed on the UI thread. The no-argument
							    	// Handler therefore binds to the UI looper, and handleMessage
							    	// runs there, where dialogs and preferences can be touched.
							    	private Handler responseHandler = new Handler(){
										public void handleMessage(Message msg) {
							    		    super.handleMessage(msg);
							    		    switch (msg.what) 
							    		    {
							    		    	case 2:
							    		    	{
							    		    		// responseText keeps its initial value done when the
							    		    		// request threw, so both done and null mean there is
							    		    		// no usable response.
							    		    		if (responseText !=null && !responseText.equalsIgnoreCase("done")) {
							    		    			progressDialog.dismiss();
							    		    			// A plain success text means the request was
							    		    			// recorded. The entered details are saved, but the
							    		    			// licence flag stays unchanged until an approval
							    		    			// comes back.
							    		    			if(responseText.contains("Information inserted sucessfully"))
							    		    			{
							    		    				SharedPreferences.Editor eds=PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this).edit();
															eds.putString(Apputil.PREF_LICENCE_NAME1, name);
															eds.putString(Apputil.PREF_LICENCE_MOBILE1, mobile);
															eds.putString(Apputil.PREF_LICENCE_EMAIL1, email);
															eds.commit();
							    		    				
							    		    				getinfoDialog("Thank you for your interest! Your license "+
															"activation request has been sent to the Admin for "+
															"approval. Activation request will be processed after "+
															"your payment confirmation. Please contact +91-90000-00000 for any business inquiry.\n\n"+
															"To be more familiar with this app, Please click on 'Use Demo' button and access full functional demo of this tablet based POS App.");
							    		    			}
							    		    			else if(responseText.contains("["))
							    		    			{
							    		    				// A response containing [ is parsed as a JSON array.
							    		    				// approved ends up as the last element's
							    		    				// approved_status, and an empty array leaves it
							    		    				// false.
							    		    				try {
							    		    					JSONArray jar=new JSONArray(responseText);
							    		    					boolean approved=false;
								    		    				for(int i=0;i<jar.length();i++)
								    		    				{
								    		    				JSONObject job=(JSONObject)jar.get(i);
								    		    				approved=job.getBoolean("approved_status");
								    		    				}
								    		    				// Approval stores the details and sets the licence
								    		    				// flag to true, the same flag onResume checks to
								    		    				// skip this screen.
								    		    				if(approved)
								    		    				{
								    		    					SharedPreferences.Editor eds=PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this).edit();
																	eds.putString(Apputil.PREF_LICENCE_NAME1, name);
																	eds.putString(Apputil.PREF_LICENCE_MOBILE1, mobile);
																	eds.putString(Apputil.PREF_LICENCE_EMAIL1, email);
																	eds.putBoolean(Apputil.PREF_LICENCE1, approved);
																	eds.commit();
									    		    					    							    		    					
									    		    					Toast.makeText(VerifyScreen.this, "Verification approved successfully.", 1).show();
									    		    					finish();
							    		    							Intent intent=new Intent(VerifyScreen.this,SellActivity.class);
							    		    							startActivity(intent);
								    		    				}
								    		    				else{
								    		    					// A not-approved answer stores false explicitly,
								    		    					// clearing any earlier true value.
								    		    					SharedPreferences.Editor eds=PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this).edit();
																	eds.putBoolean(Apputil.PREF_LICENCE1, approved);
																	eds.commit();
									    		    					
									    		    					getinfoDialog("Verification sent successfully. After approving by Admin your Application will verify. Till you can use Demo Mode.");
								    		    				}
							    		    				}
							    		    				catch(Exception e)
							    		    				{
							    		    					// Malformed JSON or a missing approved_status key
							    		    					// falls back to the request-sent message.
							    		    					e.printStackTrace();
							    		    					System.out.println("error to json parsing verification=====");
							    		    					
							    		    					getinfoDialog("Thank you for your interest! Your license "+
																"activation request has been sent to the Admin for "+
																"approval. Activation request will be processed after "+
																"your payment confirmation. Please contact +91-90000-00000 for any business inquiry.\n\n"+
																"To be more familiar with this app, Please click on 'Use Demo' button and access full functional demo of this tablet based POS App.");
							    		    				}
							    		    			}
							    		    			else{
							    		    				// Any other response text is treated as a failed
							    		    				// verification.
							    		    				getinfoDialog("Check Internet Connection. Verification not done successfully. Till you can use Demo Mode.");
							    		    			}
							    		    		}
							    		    		else{
							    		    			progressDialog.dismiss();
							    		    			getinfoDialog("Check Internet Connection. Verification not done successfully. Till you can use Demo Mode.");
							    		    			}
							    		    	}
							    		    	break;
							    		    
							    		    }
										}
							    	};
							    	public void run() {
						    	    	// what=2 is the only case the handler acts on.
						    	    	Message m = Message.obtain();
						    	    	m.what = 2;
						    	    	try
						    		    {
						    	    		// Each angle-bracket placeholder in the configured URL
						    	    		// is replaced with the URL-encoded field. The encoding
						    	    		// also keeps $ and backslash, which replaceAll treats
						    	    		// specially in a replacement, out of the inserted
						    	    		// text.
						    	    		String url=new String(Apputil.Varified_Url1).replaceAll("<imei>", URLEncoder.encode(imei)).replaceAll("<name>", URLEncoder.encode(name)).replaceAll("<mob>", URLEncoder.encode(mobile)).replaceAll("<email>", URLEncoder.encode(email));
						    	    		System.out.println("url="+url);
						    	    		responseText =CustomHttpClient.executeHttpGet(url);
						    	    		System.out.println("resp="+responseText);
						    		    }
						    		    catch(Exception e)
						    		    {
						    		    	// Resetting to done marks the failure for the handler.
						    		    	responseText="done";
						    		    	e.printStackTrace();	
						    		    }
						    			
						    		    Bundle b = new Bundle();
						    			b.putString("text", responseText);
						    			m.setData(b);
						    			// The handler reads the responseText field of this same
						    			// thread object; sendMessage comes after the assignment,
						    			// so the handler sees the final value.
						    			responseHandler.sendMessage(m);
						    	    }
								 }.start();
								
							}
							else{
								Toast.makeText(VerifyScreen.this, "Invalid Email Id.", Toast.LENGTH_SHORT).show();
							}
						}
						else{
							Toast.makeText(VerifyScreen.this, "Invalid Mobile No.", Toast.LENGTH_SHORT).show();
						}						
					}
					else{
						Toast.makeText(VerifyScreen.this, "Invalid Name.", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	/**
	 * Only logs the outcome; nothing else in the screen depends on it.
	 */
	PermissionListener permissionlistener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			System.out.println("permission granted==============");
		}

		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {
			System.out.println("permission denied==============" + deniedPermissions.toString());
		}
	};
	
	/**
	 * Returns 0 when charLength is below 1. Otherwise it adds 10 to the power charLength-1 to a
	 * random offset from Random.nextInt. nextInt throws if its computed bound is not positive, and
	 * the caller's catch handles that.
	 */
	String GenerateRandomNumber(int charLength)
	  {
	    return String.valueOf(charLength < 1 ? 0 : new Random()
	        .nextInt((9 * (int) Math.pow(10, charLength - 1)) - 1) + (int) Math.pow(10, charLength - 1));
	  }
	
	private void getinfoDialog(String msg)
	{
		// Dims the window behind and removes the title. The layout is set before setLayout and
		// show, so the window takes full width and the height of its content.
		final Dialog d = new Dialog(VerifyScreen.this);
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.getinfodialog, null);
		d.setContentView(v);
		d.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		try {
			d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		d.show();
		// Views are looked up on the inflated view after show. Both OK and Cancel only dismiss, so
		// the dialog carries no decision.
		TextView txttitle=(TextView)v.findViewById(R.id.txttitle);
		TextView txtinfo=(TextView)v.findViewById(R.id.txtinfo);
		Button btnok=(Button)v.findViewById(R.id.btnok);
		Button btncancel=(Button)v.findViewById(R.id.btncancel);
		
		txttitle.setText("Info");
		txtinfo.setText(msg);
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		btnok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to the screen, so stored details refill the fields and an approved
    	// licence leaves at once for SellActivity.
    	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	boolean flag =settings.getBoolean(Apputil.PREF_LICENCE1, false);
    	final String name=settings.getString(Apputil.PREF_LICENCE_NAME1, "");
		final String mobile=settings.getString(Apputil.PREF_LICENCE_MOBILE1, "");
		final String email=settings.getString(Apputil.PREF_LICENCE_EMAIL1, "");
		
		txtUserId.setText(name);
		txtPassword.setText(mobile);
		txtUrl.setText(email);
    	
    	if(flag)
    	{
    		finish();
    		Intent intent=new Intent(VerifyScreen.this,SellActivity.class);
    		startActivity(intent);
    	}
    	else{
    		// Without the flag, this dialog is shown each time the screen resumes, including right
    		// after onCreate.
    		getinfoDialog("If you did not request to Activate License then please do that."+
				" Otherwise Your license activation request has been sent to the Admin for "+
				"approval. Activation request will be processed after your payment confirmation. "+
				"Please contact +91-90000-00000 for any business inquiry.\n\n"+
				"To be more familiar with this app, Please click on 'Use Demo' button and access full functional demo of this tablet based POS App.");
    	}
    	
    }
	@Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) 
       {
		// Back and Home both finish the activity and send the task to the background instead of
		// using default navigation; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
       	{
    	   showdialog();
           return true;
       	}
       	if (keyCode == KeyEvent.KEYCODE_HOME) 
       	{
    	   showdialog();
           return true;
   		}
       	 return super.onKeyDown(keyCode, event);
       }
      void showdialog()
      {
 	     	finish();
			moveTaskToBack(true);
      }
}
