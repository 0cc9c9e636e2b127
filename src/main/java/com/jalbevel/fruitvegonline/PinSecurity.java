/*
 * Lets the user set or change a four-character app PIN kept in default SharedPreferences under
 * "apppin", with "saveapppin" set to "yes" once one is stored. Its layout is added to the base
 * activity's dataContainer, so super.onCreate must run first. When a stored PIN of length four
 * exists, the old PIN must match before the new one replaces it. Otherwise the entered value
 * becomes the PIN directly. Saving, and also going back, closes this screen and opens
 * SellActivity.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;

public class PinSecurity extends PocketClinicalBaseActivity {
	private Context con;
	private LinearLayout resetlayout;
	private EditText  enterpin,enterpinnew;
	private TextView textnote;
	private Button openpin ;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lifts StrictMode's thread checks so disk or network work on the main thread is not
		// flagged; the base class sets the same policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resetlayout=(LinearLayout)layoutInflater.inflate(R.layout.apppinopen,null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		resetlayout.setLayoutParams(params);
		
		con = this;
		DaoService.getInstance(con);
		dataContainer.addView(resetlayout);
		enterpin=(EditText)resetlayout.findViewById(R.id.enterpin); 
		enterpinnew=(EditText)resetlayout.findViewById(R.id.enterpinnew); 
		textnote=(TextView)resetlayout.findViewById(R.id.textnote); 
		
		openpin = (Button) resetlayout.findViewById(R.id.openpin);
		
		SharedPreferences opensetting = PreferenceManager.getDefaultSharedPreferences(con);
        // Read once here and captured as final, so the click handler follows the saved state as it
        // was when the screen opened, while the PIN itself is reread on each click.
        final String savepin=opensetting.getString("saveapppin", "no");
        String pinx=opensetting.getString("apppin", "");
        if(savepin.equals("yes"))
        {
        	if(pinx.length()!=4)
        	{
        		enterpinnew.setVisibility(View.GONE);
        		textnote.setText("Please Setup Your 4 Digit PIN.\nEnter Your PIN To Lock Edit Options.");
        		return;
        	}
        	else
        	{
        		enterpinnew.setVisibility(View.VISIBLE);
        		textnote.setText("If you want to change your PIN. Then please enter your 4 Digit Old and New PIN.");
        		
        	}
        }
        else
    	{
    		enterpinnew.setVisibility(View.GONE);
    		textnote.setText("Please Setup Your 4 Digit PIN.\nEnter Your PIN To Lock Edit Options.");
    		
    	}

		openpin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				SharedPreferences opensetting = PreferenceManager.getDefaultSharedPreferences(con);
		        String pin=opensetting.getString("apppin", "");
		        String enterpinval=enterpin.getText().toString().trim();
				// Only the trimmed length is checked here, not whether the characters are digits.
				if(enterpinval.length()!=4)
				{
					
					Toast.makeText(con, "Please Enter 4 Digit PIN.", Toast.LENGTH_LONG).show();

				}
				else {
					if(savepin.equals("yes"))
		        	{
						if(pin.equalsIgnoreCase(enterpinval))
						{
							
							String enterpinnewval=enterpinnew.getText().toString().trim();
							if(enterpinnewval.length()!=4)
							{
								Toast.makeText(con, "Please Enter 4 Digit New PIN.", Toast.LENGTH_LONG).show();
								return;
							}
							else
							{
								SharedPreferences.Editor editor = opensetting.edit();
								editor.putString("apppin", enterpinnewval);
								editor.putString("saveapppin", "yes");
								// commit writes synchronously, so the new PIN is stored before
								// SellActivity starts.
								editor.commit(); 
							}
						}
						else
						{
							Toast.makeText(con, "PIN not match. Please enter correct Old PIN.", Toast.LENGTH_LONG).show();
							return;
						}
		        	}
					else
					{
						SharedPreferences.Editor editor = opensetting.edit();
						editor.putString("apppin", enterpinval);
						editor.putString("saveapppin", "yes");
						editor.commit(); 
					}
					// Reached only after a PIN was saved, since each failure above shows a toast
					// and returns or skips this branch.
					finish();
					Intent im=new Intent(PinSecurity.this,SellActivity.class);
					startActivity(im);
				}

		}
		});
	}
	
	@Override
	    public void onBackPressed() {
	        // super.onBackPressed already finishes the activity; SellActivity is then started so
	        // back leads there.
	        super.onBackPressed();
	        finish();
	        Intent in=new Intent(PinSecurity.this,SellActivity.class);
				startActivity(in);
	    }
}
