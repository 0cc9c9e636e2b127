/*
 * Screen for editing print settings, which it splits between two stores. The printer IP address
 * and print method go into the PrintSettings record fetched with id 1 through the DAO. Paper size,
 * added lines and newline code go into default SharedPreferences as ints. onCreate inflates the
 * layout into the inherited container, finds the views, attaches the three spinner adapters and
 * only then loads both stores into the views. The save button writes both stores and, like cancel
 * and back, finishes the screen and starts SellActivity.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.PrintSettings;

public class SetupPrinter extends PocketClinicalBaseActivity{

    private Context cont;
    private LinearLayout setupPrinterMain;
    private Button btnprintersettingsave,btnprintersettingcancel;
    private EditText edtprintipadd,edtprintipaddline;
    private Spinner spinprintmethod,spinprintsize,spinnewlinecode;
    /**
     * The selected text itself is saved as the print method and matched back with getPosition on
     * load, so a stored name must equal an entry exactly.
     */
    private String[] printmethod     = {"ESC/POS - Epson","imin Falcon1 Printer","POS Machine","Drop To Directory","Cloud Print","Shenzhen", "HPRT Wifi","HPRT USB","HPRT Bluetooth"};
    /**
     * Only the selected position is saved for this spinner and the newline one, so each stored int
     * indexes these arrays. Reordering them changes what an existing saved value selects.
     */
    private String[] printsize       = {"2 Inch","Other"};
    /**
     * The escaped backslashes make these visible labels such as backslash-n, not the control
     * characters themselves.
     */
    private String[] linemethod      = {"\\n","\\r","\\n\\r"};
    private ArrayAdapter<String> adaptermethod,adaptermethodss,adaptermethodnl;
    private PrintSettings printSett;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permits every operation on the UI thread, where the DAO read in onCreate and the write
        // on save run synchronously.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupPrinterMain= (LinearLayout) layoutInflater.inflate(R.layout.setupprinter, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setupPrinterMain.setLayoutParams(lp);
        dataContainer.addView(setupPrinterMain);

        cont                   = SetupPrinter.this;
        DaoService.getInstance(this);

        edtprintipadd       =(EditText) setupPrinterMain.findViewById(R.id.edtprintipadd);
        edtprintipaddline   =(EditText) setupPrinterMain.findViewById(R.id.edtprintipaddline);
        spinprintmethod     =(Spinner) setupPrinterMain.findViewById(R.id.spinprintmethod);
        spinprintsize       =(Spinner) setupPrinterMain.findViewById(R.id.spinprintsize);
        spinnewlinecode     =(Spinner) setupPrinterMain.findViewById(R.id.spinnewlinecode);
        btnprintersettingsave  = (Button) setupPrinterMain.findViewById(R.id.btnprintersettingsave);
        // Only attaches the listener; the spinners and printSett are read at click time, after the
        // setup below.
        btnSaveSetting(btnprintersettingsave);
        btnprintersettingcancel  = (Button) setupPrinterMain.findViewById(R.id.btnprintersettingcancel);
        adaptermethod = new ArrayAdapter<String>(this, R.layout.custom_spinner_list,printmethod);
        adaptermethod.setDropDownViewResource(R.layout.customer_spinner);
        spinprintmethod.setAdapter(adaptermethod);
        adaptermethodss = new ArrayAdapter<String>(this, R.layout.custom_spinner_list,printsize);
        adaptermethodss.setDropDownViewResource(R.layout.customer_spinner);
        spinprintsize.setAdapter(adaptermethodss);
        adaptermethodnl = new ArrayAdapter<String>(this, R.layout.custom_spinner_list,linemethod);
        adaptermethodnl.setDropDownViewResource(R.layout.customer_spinner);
        spinnewlinecode.setAdapter(adaptermethodnl);
        // Must follow the adapter setup, since it looks up the method position through
        // adaptermethod and sets the spinner selections.
        loadSettingsFromDatabase();
        btnprintersettingcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent backIntent = new Intent(SetupPrinter.this, SellActivity.class);
                startActivity(backIntent);
            }
        });
    }

    private void loadSettingsFromDatabase() {
        DaoService daoService = DaoService.getInstance(cont);
        printSett =  (PrintSettings)daoService.executeService("PrintSettings", "get", new BaseEntity(1L),null);
        edtprintipadd.setText(""+printSett.getPrinterIpAdress());

        spinprintmethod.setSelection(adaptermethod.getPosition(printSett.getPrintMethod()));
        try {
            System.out.println("database printer ===== "+printSett.getPrintMethod());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Missing preferences give paper size index 0 ("2 Inch"), 8 added lines and newline index
        // 0 (the "\n" entry).
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
        int getspinprintsize = settings.getInt(Apputil.PREF_PAPER_SIZE, 0);
        int getedtprintipaddline = settings.getInt(Apputil.PREF_ADDLINE, 8);
        spinprintsize.setSelection(getspinprintsize);
        edtprintipaddline.setText(""+getedtprintipaddline);

        int mintnewlinecode = settings.getInt(Apputil.NEWLINE_PREF,0);
        spinnewlinecode.setSelection(mintnewlinecode);

    }


    private void btnSaveSetting(Button btnsave){
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String printeripadd = edtprintipadd.getText().toString().trim();
                String printeraddline = edtprintipaddline.getText().toString().trim();
                String printselected = spinprintmethod.getSelectedItem().toString().trim();
                int printertopmrgn = 0;
                // Text that does not parse, such as an empty field or "abc", saves 0 added lines
                // instead of keeping the old value.
                try {
                    printertopmrgn = Integer.parseInt(printeraddline);
                }catch (Exception e){

                }
                int spinprintsizespinniti = spinprintsize.getSelectedItemPosition();
                int mintnewlinecode = spinnewlinecode.getSelectedItemPosition();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(Apputil.PREF_PAPER_SIZE, spinprintsizespinniti);
                editor.putInt(Apputil.PREF_ADDLINE, printertopmrgn);
                editor.putInt(Apputil.NEWLINE_PREF,mintnewlinecode);
                // commit writes the preferences synchronously before the DAO update, so both
                // stores are written before the screen closes.
                editor.commit();
                printSett.setPrinterIpAdress(printeripadd);
                printSett.setPrintMethod(printselected);
                DaoService.getInstance(cont).executeService("PrintSettings", "update",  printSett, null);
                Toast.makeText(cont, "PrintSettings Successful Saved.",
                        Toast.LENGTH_LONG).show();
                finish();
                Intent backIntent = new Intent(SetupPrinter.this, SellActivity.class);

                startActivity(backIntent);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Exits to SellActivity like the save and cancel buttons, starting it after this screen
        // finishes.
        super.onBackPressed();
        finish();
        Intent backIntent = new Intent(SetupPrinter.this, SellActivity.class);
        startActivity(backIntent);

    }
}
