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

    private Spinner spinascurrency,spinascountry;
    private ArrayAdapter<String> adaptercurrency;
    private ArrayAdapter<String> adaptercountry;

    private CheckBox checkBoxautoupload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        btnSettingSave(btnassave);

        btnascancel= (Button)appSetting.findViewById(R.id.btnascancel);

        adaptercurrency = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.upistringsArray);
        adaptercurrency
                .setDropDownViewResource(R.layout.customer_spinner);
        spinascurrency.setAdapter(adaptercurrency);


        adaptercountry = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.displaydeviceArray);
        adaptercountry
                .setDropDownViewResource(R.layout.customer_spinner);
        spinascountry.setAdapter(adaptercountry);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String storepref = pref.getString(Apputil.VPA_PREF, "");
        String invoiceprefpref = pref.getString(Apputil.VPN_PREF, "");
        String currencypref = pref.getString(Apputil.UPIAPI_PREF, "");
        String cntrypref = pref.getString(Apputil.DISPLAYNAME_PREF, "");
        boolean autoupload = pref.getBoolean(Apputil.DISPLAYCONNECTEDYESNO_PREF, false);

        checkBoxautoupload.setChecked(autoupload);

        edtasstorename.setText("" + storepref);

        edtinvoiceno.setText("" + invoiceprefpref);

        try {
            if (currencypref.length() > 2) {
                for (int i = 0; i < Constants.upistringsArray.length; i++) {
                    if (Constants.upistringsArray[i].equalsIgnoreCase(currencypref)) {
                        spinascurrency.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(cntrypref.length()>0) {
                for (int i = 0; i < Constants.displaydeviceArray.length; i++) {
                    if (Constants.displaydeviceArray[i]
                            .equalsIgnoreCase(cntrypref)) {
                        spinascountry.setSelection(i);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        btnascancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent gp = new Intent(cont, SellActivity.class);
                startActivity(gp);
            }
        });


    }


    private void btnSettingSave(Button btn) {

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String storestr = edtasstorename.getText().toString().trim();
                String invnostr = edtinvoiceno.getText().toString().trim();
                String currnctystr = spinascurrency.getSelectedItem().toString().trim();
                String countrystr = spinascountry.getSelectedItem().toString().trim();

                boolean isautoupload= checkBoxautoupload.isChecked();

                if(invnostr.length()<=0){
                    Toast.makeText(cont, "Invalid VPN.", Toast.LENGTH_LONG).show();
                }else if (storestr.length() <=2) {
                    Toast.makeText(cont, "Invalid VPA.", Toast.LENGTH_LONG).show();
                }else if (currnctystr.length() <=5) {
                    Toast.makeText(cont, "Invalid UPI.", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences saveapppin = PreferenceManager
                            .getDefaultSharedPreferences(cont);
                    SharedPreferences.Editor edit = saveapppin.edit();
                    edit.putString(Apputil.VPA_PREF, storestr);
                    edit.putString(Apputil.VPN_PREF, invnostr);
                    edit.putString(Apputil.UPIAPI_PREF, currnctystr);
                    edit.putString(Apputil.DISPLAYNAME_PREF, countrystr);

                    edit.putBoolean(Apputil.DISPLAYCONNECTEDYESNO_PREF, isautoupload);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent gp = new Intent(cont, SellActivity.class);
        startActivity(gp);
    }
}
