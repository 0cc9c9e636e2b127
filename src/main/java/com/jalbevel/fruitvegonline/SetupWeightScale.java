/*
 * Activity screen for editing the stored weight-scale settings record. onCreate inflates the
 * settings layout into the base activity's dataContainer, finds the fields and wires the save and
 * cancel buttons. loadSettingsFromDatabase then fetches record 1 through DaoService and fills the
 * fields and radio buttons. The save handler validates the text, copies the values and the chosen
 * radio index into that same loaded object, and sends it back as an update. Save, cancel and back
 * each finish this screen and start SellActivity.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.WeightscaleSettings;

public class SetupWeightScale extends PocketClinicalBaseActivity{

    private Context cont;
    private LinearLayout setupPrinterMain;

    private EditText edtipadd,edtport,edtreading,edtdigit;
    private RadioButton radioButtonServer1,radioButtonServer2,radioButtonServer3,radioButtonServer4;
    private Button btnsave,btncancel;

    /**
     * Record loaded in onCreate and later changed in place by save, so the update sends back the
     * same object that was fetched rather than a new one.
     */
    private WeightscaleSettings printSett;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A permit-all thread policy turns off StrictMode detection on this thread, so the
        // synchronous DaoService reads and writes done here on the UI thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupPrinterMain = (LinearLayout) layoutInflater.inflate(R.layout.weightsetting_layout, null);
        LinearLayout.LayoutParams layoutParamsMarket = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setupPrinterMain.setLayoutParams(layoutParamsMarket);
        // dataContainer comes from the base activity; this screen's whole form lives inside it.
        dataContainer.addView(setupPrinterMain);

        cont = this;

        DaoService.getInstance(this);

        edtipadd = (EditText)setupPrinterMain.findViewById(R.id.edtipadd);
        edtport = (EditText)setupPrinterMain.findViewById(R.id.edtport);
        edtreading = (EditText)setupPrinterMain.findViewById(R.id.edtreading);
        edtdigit = (EditText)setupPrinterMain.findViewById(R.id.edtdigit);

        radioButtonServer1 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer1);
        radioButtonServer2 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer2);
        radioButtonServer3 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer3);
        radioButtonServer4 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer4);

        btnsave = (Button)setupPrinterMain.findViewById(R.id.btnsave);
        // The save listener is attached before the settings are loaded, but no click can arrive
        // until onCreate returns, and by then printSett has been set.
        btnSaveSetting(btnsave);
        btncancel = (Button)setupPrinterMain.findViewById(R.id.btncancel);

        loadSettingsFromDatabase();

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent s = new Intent(SetupWeightScale.this, SellActivity.class);
                startActivity(s);
            }
        });
    }

    /**
     * All weight-scale settings sit in one record fetched by id 1. Each value is turned into text
     * with "" + value, so a null field would show as the text "null".
     */
    private void loadSettingsFromDatabase()
    {
        printSett = (WeightscaleSettings)DaoService.getInstance(cont).executeService("WeightscaleSettings", "get",
                new BaseEntity(1L), null);
        edtipadd.setText(""+printSett.getWeightip());
        edtport.setText(""+printSett.getWeightport());
        edtreading.setText(""+printSett.getReadingcount());
        edtdigit.setText(""+printSett.getReadingdigit());

        // Maps the stored format to a radio button: 3 selects the fourth, 2 the third and 1 the
        // second. Any other value, including 0 or an out-of-range number, selects the first. This
        // mirrors the 0–3 mapping used on save, so a saved choice reloads the same way.
        int formatType = printSett.getReadingformat();
        if (formatType == 3){
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(true);
        }
        else if (formatType == 2){
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(true);
            radioButtonServer4.setChecked(false);
        }
        else if (formatType == 1){
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(true);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        }
        else{
            radioButtonServer1.setChecked(true);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        }
    }

    private void btnSaveSetting(Button btnsave2) {
        btnsave2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // These starting values are kept only when a field is left blank. For example, an
                // empty reading field keeps 5, which passes the greater-than-2 check.
                int intReadingCount = 5, intReadingDigit = 6;
                String ipadd = edtipadd.getText().toString().trim();
                String portNumber = edtport.getText().toString().trim();
                String serverurl = edtreading.getText().toString().trim();
                String receipt = edtdigit.getText().toString().trim();

                int ipaddLength = ipadd.length();
                if(ipaddLength <= 5){
                    Toast.makeText(SetupWeightScale.this, "Invalid IP Address.", Toast.LENGTH_LONG).show();
                    return;
                }
                int portLength = portNumber.length();
                // The port only has to be non-empty; it is stored as text without being parsed.
                if(portLength <= 0){
                    Toast.makeText(SetupWeightScale.this, "Invalid Port.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Traced cases: blank input keeps 5 and is accepted; "2" is rejected; "abc" fails
                // to parse, becomes 0 and is rejected.
                try{
                    if ((serverurl.length() > 0) && (serverurl != null))
                        intReadingCount = Integer.parseInt(serverurl);
                }catch(Exception ex){
                    intReadingCount = 0;
                }
                if(intReadingCount <= 2){
                    Toast.makeText(SetupWeightScale.this, "Reading of weight should be more than 2.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Unlike the reading count, unparsable text falls back to 6 and is accepted. Only
                // an explicit value of 0 or less is rejected.
                try{
                    if ((receipt.length() > 0) && (receipt != null))
                        intReadingDigit = Integer.parseInt(receipt);
                }catch(Exception ex){
                    intReadingDigit = 6;
                }
                if(intReadingDigit <= 0){
                    Toast.makeText(SetupWeightScale.this, "Invalid Reading Digit.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The first checked button wins; if none is checked, the type stays 0.
                int serverType = 0;
                if(radioButtonServer1.isChecked())
                    serverType = 0;
                else if(radioButtonServer2.isChecked())
                    serverType = 1;
                else if(radioButtonServer3.isChecked())
                    serverType = 2;
                else if(radioButtonServer4.isChecked())
                    serverType = 3;

                // Every check has passed at this point, so the loaded record is changed in place
                // and written back with an "update" call.
                printSett.setWeightip(ipadd);
                printSett.setWeightport(portNumber);
                printSett.setReadingcount(intReadingCount);
                printSett.setReadingdigit(intReadingDigit);
                printSett.setReadingformat(serverType);
                DaoService.getInstance(cont).executeService("WeightscaleSettings", "update",
                        printSett, null);
                Toast.makeText(cont, "Weight Scale Settings Successful Saved.", Toast.LENGTH_LONG).show();
                // Closes this screen and opens SellActivity, the same exit path used by cancel and
                // back.
                finish();
                Intent s = new Intent(SetupWeightScale.this,SellActivity.class);
                startActivity(s);
            }
        });
    }

    /**
     * The back key leaves this screen the same way cancel does, by starting SellActivity, so
     * settings that were not saved are dropped.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        Intent s = new Intent(SetupWeightScale.this, SellActivity.class);
        startActivity(s);
    }
}
