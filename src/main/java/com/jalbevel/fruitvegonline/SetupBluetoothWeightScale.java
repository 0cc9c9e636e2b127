/*
 * Screen for setting up a Bluetooth weight scale. It shows and toggles a stored
 * connected/disconnected flag, shows the last device name, and edits the reading count, digit
 * count and reading format kept in the WeightscaleSettings record fetched with id 1. onCreate
 * inflates the layout into the inherited container, finds the views, wires the listeners and then
 * loads the record, so the save listener finds printSett already set when it is clicked. onCreate
 * also asks for coarse location permission and for Bluetooth to be turned on. The screen closes if
 * the device has no adapter or Bluetooth stays off. Save, cancel and back all finish this screen
 * and start SellActivity.
 */
package com.jalbevel.fruitvegonline;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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

public class SetupBluetoothWeightScale extends PocketClinicalBaseActivity implements View.OnClickListener{

    private Context cont;
    private LinearLayout setupPrinterMain;
    private Button btnsave,btncancel,on;
    Button aSwitch;
    private EditText edtreading,edtdigit;
    private RadioButton radioButtonServer1;
    private RadioButton radioButtonServer2;
    private RadioButton radioButtonServer3;
    private RadioButton radioButtonServer4;
    /**
     * Record loaded in loadSettingsFromDatabase; the save listener changes it in place and writes
     * it back with "update".
     */
    private WeightscaleSettings printSett;
    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Passed as the request code of the location permission request in onCreate.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the thread policy with one that permits every operation, so the synchronous DAO
        // read in onCreate and the write on save run on the UI thread without StrictMode
        // penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // layoutInflater and dataContainer are inherited from the base activity; the inflated
        // screen is added to that container and fills it in both directions.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupPrinterMain= (LinearLayout) layoutInflater.inflate(R.layout.activity_setup_bluetooth_weight_scale, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setupPrinterMain.setLayoutParams(lp);
        dataContainer.addView(setupPrinterMain);
        cont      = SetupBluetoothWeightScale.this;
        DaoService.getInstance(this);
        aSwitch   = (Button) setupPrinterMain.findViewById(R.id.enableswitch);
        on        = (Button) setupPrinterMain.findViewById(R.id.on);
        previous  =  (Button) setupPrinterMain.findViewById(R.id.previousconnection);
        // The stored flag is compared ignoring case, so the "ON" written by onClick shows as
        // Connected. Any other value, including "OFF", shows Disconnected.
        String onoff    = SharedPrefrenceManager.getString(SetupBluetoothWeightScale.this, SharedPrefrenceManager.ONOFF);

        if (onoff.equalsIgnoreCase("on")){
            on.setText("Connected");
        }else {
            on.setText("Disconnected");
        }
        on.setOnClickListener(this);
        // A non-empty saved device name makes the previous-connection button visible with that
        // name; otherwise the button is removed from the layout.
        if (!SharedPrefrenceManager.getString(SetupBluetoothWeightScale.this, SharedPrefrenceManager.DEVICENAME).isEmpty())
        {
            nameP  = SharedPrefrenceManager.getString(SetupBluetoothWeightScale.this, SharedPrefrenceManager.DEVICENAME);
            previous.setVisibility(View.VISIBLE);
            previous.setText("Previously Connected to : \n"+nameP);
        }
        else {previous.setVisibility(View.GONE);}
        aSwitch.setOnClickListener(this);
        previous.setOnClickListener(this);
        edtreading =(EditText) setupPrinterMain.findViewById(R.id.edtreading);
        edtdigit =(EditText) setupPrinterMain.findViewById(R.id.edtdigit);
        radioButtonServer1 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer1);
        radioButtonServer2 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer2);
        radioButtonServer3 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer3);
        radioButtonServer4 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer4);
        btnsave  = (Button) setupPrinterMain.findViewById(R.id.btnsave);
        // Only wires the listener; printSett is read when the button is clicked, and by then
        // loadSettingsFromDatabase below has assigned it.
        btnSaveSetting(btnsave);
        btncancel  = (Button) setupPrinterMain.findViewById(R.id.btncancel);
        // Must come after the edit texts and radio buttons are found, since it writes the stored
        // values into them.
        loadSettingsFromDatabase();
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent backIntent = new Intent(SetupBluetoothWeightScale.this, SellActivity.class);
                startActivity(backIntent);
            }
        });

        // Runtime permission checks apply only from Android M on; earlier versions grant manifest
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Permission check
            if (PermissionApiHelper.checkPermission(SetupBluetoothWeightScale.this,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionApiHelper.requestPermission(SetupBluetoothWeightScale.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }

        // Bail out if the device has no Bluetooth adapter.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // ShowMessage's OK button finishes the activity, and the return skips the enable request
        // because there is no adapter to turn on.
        if (mBluetoothAdapter == null) {
            ShowMessage("There is no Bluetooth support on this device");
            return;
        }

        // Asks the system to turn Bluetooth on; the outcome arrives in onActivityResult with
        // REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checks the adapter state itself rather than resultCode, so the screen closes if
        // Bluetooth is still off after the prompt. Other request codes are ignored.
        switch(requestCode) {
            case REQUEST_ENABLE_BT:
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    finish();
                    return;
                }
                break;
        }
    }
    /**
     * The second setPositiveButton call replaces the first, so the one positive button reads "Ok"
     * and finishes this activity. Cancelling the dialog instead leaves the activity open.
     */
    public void ShowMessage(String str)
    {
        final AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(str);
        ab.setTitle("Message");
        ab.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
        ab.setCancelable(true);
        ab.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();
                    }
                });
        ab.create().show();
    }
    /**
     * Fetches the WeightscaleSettings row with id 1 and shows its count and digit as text, then
     * checks exactly one of the four format radios.
     */
    private void loadSettingsFromDatabase() {
        DaoService daoService = DaoService.getInstance(cont);
        printSett =  (WeightscaleSettings)daoService.executeService("WeightscaleSettings", "get", new BaseEntity(1L),null);
        edtreading.setText(""+printSett.getReadingcount());
        edtdigit.setText(""+printSett.getReadingdigit());

        // Format 3 selects the fourth radio, 2 the third and 1 the second. Any other value, such
        // as 0 or 7, falls to the first radio, which a later save stores as 0.
        int getformat = (printSett.getReadingformat());
        if (getformat == 3){
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(true);
        }else if (getformat == 2){
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(true);
            radioButtonServer4.setChecked(false);
        }else if (getformat == 1){
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(true);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        }else{
            radioButtonServer1.setChecked(true);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        }
    }
    private void btnSaveSetting(Button btnsave){
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ReadingString  = edtreading.getText().toString().trim();
                String digitString    = edtdigit.getText().toString().trim();
                // These starting values matter: a count left at 0 by a failed parse is rejected
                // below, the digit falls back to 6, and the format stays 0 if no radio is checked.
                int Readingcount      = 0;
                int Readingdigit      = 6;
                int Readingformat     = 0;
                try
                {
                    // Empty count text means 5. Text that fails to parse, such as "abc", leaves
                    // the count at 0 because the catch ignores the error.
                    if((ReadingString.length() > 0) && (ReadingString != null))
                        Readingcount = Integer.parseInt(ReadingString);
                    else
                        Readingcount = 5;
                }
                catch(Exception e)
                {
                }
                // Counts up to 2 are rejected without saving. For example, "2" or "abc" shows the
                // toast, while "" becomes 5 and passes.
                if(Readingcount <= 2)
                {
                    Toast.makeText(SetupBluetoothWeightScale.this, "Reading of weight should be more than 2.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                try
                {
                    // Empty digit text keeps 6 and unparsable text is reset to 6 in the catch, so
                    // only an explicit zero or negative number reaches the rejection below.
                    if((digitString.length() > 0) && (digitString != null))
                        Readingdigit = Integer.parseInt(digitString);
                }
                catch(Exception e)
                {
                    Readingdigit = 6;
                }
                if(Readingdigit <= 0)
                {
                    Toast.makeText(SetupBluetoothWeightScale.this, "Invalid Reading Digit.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The radios map in order to formats 0 to 3, the inverse of
                // loadSettingsFromDatabase.
                if(radioButtonServer1.isChecked())
                    Readingformat = 0;
                else if(radioButtonServer2.isChecked())
                    Readingformat = 1;
                else if(radioButtonServer3.isChecked())
                    Readingformat = 2;
                else if(radioButtonServer4.isChecked())
                    Readingformat = 3;
                // Changes the loaded record in place, then updates it through the DAO before the
                // screen closes and SellActivity starts.
                printSett.setReadingcount(Readingcount);
                printSett.setReadingdigit(Readingdigit);
                printSett.setReadingformat(Readingformat);
                DaoService.getInstance(cont).executeService("WeightscaleSettings", "update",  printSett, null);
                Toast.makeText(cont, "Bluetooth Weight Scale Settings Successful Saved.",
                        Toast.LENGTH_LONG).show();
                finish();
                Intent backIntent = new Intent(SetupBluetoothWeightScale.this, SellActivity.class);

                startActivity(backIntent);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Returns to SellActivity by starting it after this screen finishes, the same exit used by
        // the cancel and save buttons.
        super.onBackPressed();
        finish();
        Intent backIntent = new Intent(SetupBluetoothWeightScale.this, SellActivity.class);
        startActivity(backIntent);

    }
    @Override
    public void onClick(View v) {
        // Only the on/off button reacts; the switch and previous-connection buttons do nothing here.
        if (v == on)
        {
            // The button's own text holds the toggle state: Connected switches the flag to "OFF"
            // and anything else to "ON", which keeps the stored flag and the label in step.
            if (on.getText().toString().equalsIgnoreCase("Connected")){
                SharedPrefrenceManager.setString(SetupBluetoothWeightScale.this, SharedPrefrenceManager.ONOFF, "OFF");
                on.setText("Disconnected");
            } else {
                SharedPrefrenceManager.setString(SetupBluetoothWeightScale.this, SharedPrefrenceManager.ONOFF, "ON");
                on.setText("Connected");
            }
        }

    }
    boolean bScaleControlActivityIsLaunchedM = false;
    /**
     * Device name read from preferences in onCreate and shown on the previous button.
     */
    String   nameP ;
    Button   previous;
}
