/*
 * Settings screen for UPI QR payment details and the external display choice. It inflates its
 * layout into the base activity's container, fills two spinners from the arrays in Constants, and
 * preloads every field from the default SharedPreferences. Save validates the input, writes all
 * five values in one commit and then returns to SellActivity, and Cancel and Back also return
 * there. Widget names do not match their contents: the "store name" and "invoice" fields hold the
 * VPA and VPN, the "currency" and "country" spinners hold the UPI API and the display device, and
 * the "auto upload" checkbox holds the display-connected flag.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.Constants;

public class BHIMUPISetting extends PocketClinicalBaseActivity {

    private LinearLayout appSetting;

    private EditText edtasstorename;

    private Context cont;

    private Button btnassave, btnascancel;

    private EditText edtinvoiceno;

    /**
     * spinascurrency lists Constants.upistringsArray and spinascountry lists
     * Constants.displaydeviceArray. Their names do not describe this use.
     */
    private Spinner spinascurrency,spinascountry;
    private ArrayAdapter<String> adapterupiapi;
    private ArrayAdapter<String> adapterdisplaydevice;

    private CheckBox checkBoxautoupload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows every operation, including disk and network access, on the main thread for this
        // process from this point on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // layoutInflater and dataContainer are inherited from PocketClinicalBaseActivity, so this
        // screen's view is nested inside the base activity's own layout rather than set with
        // setContentView.
        appSetting= (LinearLayout)layoutInflater.inflate(R.layout.bhimupisetting_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        appSetting.setLayoutParams(params);
        dataContainer.addView(appSetting);
        cont = this;

        spinascurrency= (Spinner)appSetting.findViewById(R.id.spinascurrency);
        spinascountry= (Spinner)appSetting.findViewById(R.id.spinascountry);
        edtasstorename= (EditText)appSetting.findViewById(R.id.edtasstorename);
        edtinvoiceno= (EditText)appSetting.findViewById(R.id.edtinvoiceno);
        btnassave= (Button)appSetting.findViewById(R.id.btnassave);
        checkBoxautoupload= (CheckBox)appSetting.findViewById(R.id.checkBoxautoupload);

        // Installing the save listener before the adapters exist is harmless, because the listener
        // reads the widgets only when the button is clicked.
        btnSettingSave(btnassave);

        btnascancel= (Button)appSetting.findViewById(R.id.btnascancel);

        adapterupiapi = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.upistringsArray);
        adapterupiapi
                .setDropDownViewResource(R.layout.customer_spinner);
        spinascurrency.setAdapter(adapterupiapi);


        adapterdisplaydevice = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.displaydeviceArray);
        adapterdisplaydevice
                .setDropDownViewResource(R.layout.customer_spinner);
        spinascountry.setAdapter(adapterdisplaydevice);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String vpapref = pref.getString(Apputil.VPA_PREF, "");
        String vpnpref = pref.getString(Apputil.VPN_PREF, "");
        String upiapipref = pref.getString(Apputil.UPIAPI_PREF, "");
        String displaynamepref = pref.getString(Apputil.DISPLAYNAME_PREF, "");
        boolean displayconnected = pref.getBoolean(Apputil.DISPLAYCONNECTEDYESNO_PREF, false);

        checkBoxautoupload.setChecked(displayconnected);

        edtasstorename.setText("" + vpapref);

        edtinvoiceno.setText("" + vpnpref);

        try {
            // A saved UPI value is looked up only when it is longer than two characters, and the
            // comparison ignores case. The loop does not stop at the first match, so if the array
            // held two matching entries, the last one would be selected. With no match, the
            // spinner keeps its default first item.
            if (upiapipref.length() > 2) {
                for (int i = 0; i < Constants.upistringsArray.length; i++) {
                    if (Constants.upistringsArray[i].equalsIgnoreCase(upiapipref)) {
                        spinascurrency.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Any non-empty saved display name is matched case-insensitively. As with the UPI
            // spinner, the last matching index wins.
            if(displaynamepref.length()>0) {
                for (int i = 0; i < Constants.displaydeviceArray.length; i++) {
                    if (Constants.displaydeviceArray[i]
                            .equalsIgnoreCase(displaynamepref)) {
                        spinascountry.setSelection(i);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Cancel discards the edits without saving and returns to the sales screen.
        btnascancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent gp = new Intent(cont, SellActivity.class);
                startActivity(gp);
            }
        });


    }


    /**
     * Attaches the save handler. The checks run in order and only the first failure is reported,
     * so entering VPN "x" and VPA "ab" shows only "Invalid VPA.".
     */
    private void btnSettingSave(Button btn) {

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String vpastr = edtasstorename.getText().toString().trim();
                String vpnstr = edtinvoiceno.getText().toString().trim();
                String upiapistr = spinascurrency.getSelectedItem().toString().trim();
                String displaydevicestr = spinascountry.getSelectedItem().toString().trim();

                boolean isdisplayconnected= checkBoxautoupload.isChecked();

                // The rules are: the VPN must be non-empty, the VPA must have at least 3
                // characters after trimming, and the selected UPI entry must have more than 5
                // characters.
                if(vpnstr.length()<=0){
                    Toast.makeText(cont, "Invalid VPN.", Toast.LENGTH_LONG).show();
                }else if (vpastr.length() <=2) {
                    Toast.makeText(cont, "Invalid VPA.", Toast.LENGTH_LONG).show();
                }else if (upiapistr.length() <=5) {
                    Toast.makeText(cont, "Invalid UPI.", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences saveapppin = PreferenceManager
                            .getDefaultSharedPreferences(cont);
                    SharedPreferences.Editor edit = saveapppin.edit();
                    edit.putString(Apputil.VPA_PREF, vpastr);
                    edit.putString(Apputil.VPN_PREF, vpnstr);
                    edit.putString(Apputil.UPIAPI_PREF, upiapistr);
                    edit.putString(Apputil.DISPLAYNAME_PREF, displaydevicestr);

                    edit.putBoolean(Apputil.DISPLAYCONNECTEDYESNO_PREF, isdisplayconnected);
                    // commit writes synchronously, so the new values are on disk before
                    // SellActivity starts and reads them.
                    edit.commit();

                    Toast.makeText(cont, "BHIM UPI QR Setting Successfully Saved.", Toast.LENGTH_LONG)
                            .show();

                    finish();
                    Intent gp = new Intent(cont, SellActivity.class);
                    startActivity(gp);

                }
            }
        });
    }

    /**
     * Back, like Save and Cancel, ends on SellActivity rather than just returning to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent gp = new Intent(cont, SellActivity.class);
        startActivity(gp);
    }
}
