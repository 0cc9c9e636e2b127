/*
 * Shows and edits the store settings. The store details are one AppSetting record read and updated
 * through the DAO service. The invoice number, purchase number and auto-upload flag are kept in
 * the default shared preferences. onCreate binds the views, attaches the save handler, fills the
 * currency and country spinners from the Constants lists, and then loads current values into the
 * form. The order matters: spinner selections are found through their adapters, so the adapters
 * must be set before loadApplicationDataFromDB runs. Save depends on that load as well, because it
 * writes into the appSett object the load fetched.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.Constants;
import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;

public class ApplicationSetting extends PocketClinicalBaseActivity {
    private LinearLayout appSetting;
    private Context cont;
    private EditText edtasstorename, edtascontactname, edtasphone, edtasstreet1, edtasstreet2, edtassuburb, edtascity, edtaspostcode, edtasstate;
    private Spinner spinascountry, spinascurrency;
    private ArrayAdapter<String> adaptercountry, adaptercurrency;
    private Button btnassave, btnascancel;
    private EditText edtinvoiceno, edtpurchaseno;
    private CheckBox checkBoxautoupload;
    /**
     * Set by loadApplicationDataFromDB. The save handler changes this same object and passes it to
     * update.
     */
    private AppSetting appSett;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        appSetting = (LinearLayout) layoutInflater.inflate(R.layout.applicationsetting_layout, null);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        appSetting.setLayoutParams(llp);
        dataContainer.addView(appSetting);//add view to parent
        this.cont = this;
        DaoService.getInstance(this);//make sure the DAO singleton exists
        spinascurrency = (Spinner) appSetting.findViewById(R.id.spinascurrency);
        spinascountry = (Spinner) appSetting.findViewById(R.id.spinascountry);
        edtasstorename = (EditText) appSetting.findViewById(R.id.edtasstorename);
        edtascontactname = (EditText) appSetting.findViewById(R.id.edtascontactname);
        edtinvoiceno = (EditText) appSetting.findViewById(R.id.edtinvoiceno);
        edtpurchaseno = (EditText) appSetting.findViewById(R.id.edtpurchaseno);
        edtasphone = (EditText) appSetting.findViewById(R.id.edtasphone);
        edtasstreet1 = (EditText) appSetting.findViewById(R.id.edtasstreet1);
        edtasstreet2 = (EditText) appSetting.findViewById(R.id.edtasstreet2);
        edtassuburb = (EditText) appSetting.findViewById(R.id.edtassuburb);
        edtaspostcode = (EditText) appSetting.findViewById(R.id.edtaspostcode);
        edtascity = (EditText) appSetting.findViewById(R.id.edtascity);
        edtasstate = (EditText) appSetting.findViewById(R.id.edtasstate);
        btnassave = (Button) appSetting.findViewById(R.id.btnassave);
        checkBoxautoupload = (CheckBox) appSetting.findViewById(R.id.checkBoxautoupload);
        // Only attaches the listener. A click can come only after onCreate finishes, and by then
        // appSett has been loaded.
        btnSettingSave(btnassave);
        btnascancel = (Button) appSetting.findViewById(R.id.btnascancel);
        adaptercurrency = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.currency);
        adaptercurrency.setDropDownViewResource(R.layout.customer_spinner);
        spinascurrency.setAdapter(adaptercurrency);
        adaptercountry = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.COUNTRIES);
        adaptercountry.setDropDownViewResource(R.layout.customer_spinner);
        spinascountry.setAdapter(adaptercountry);
        // Must come after both spinner adapters are set, because selection positions are looked up
        // through them.
        loadApplicationDataFromDB();
        // Cancel starts SellActivity without calling finish(), unlike back, and discards any
        // unsaved edits.
        btnascancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(cont, SellActivity.class);
                startActivity(i);
            }
        });
    }

    private void loadApplicationDataFromDB() {
        // Always fetches the settings record with id 1.
        appSett = (AppSetting) DaoService.getInstance(cont).executeService("AppSetting", "get", new BaseEntity(1L), null);
        // String concatenation turns a null field into the text "null" in the box.
        edtasstorename.setText("" + appSett.getStoreName());
        // ArrayAdapter.getPosition returns -1 when the stored currency is not in
        // Constants.currency.
        spinascurrency.setSelection(adaptercurrency.getPosition(appSett.getCurrency()));
        edtascontactname.setText("" + appSett.getContactName());
        edtasphone.setText("" + appSett.getPhone());
        edtasstreet1.setText("" + appSett.getStreet1());
        edtasstreet2.setText("" + appSett.getStreet2());
        edtassuburb.setText("" + appSett.getSuburb());
        edtascity.setText("" + appSett.getCity());
        edtaspostcode.setText("" + appSett.getPostcode());
        edtasstate.setText("" + appSett.getState());
        spinascountry.setSelection(adaptercountry.getPosition(appSett.getCountry()));
        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(cont);
        // Both counters show 0 and auto-upload shows unchecked when nothing has been saved yet.
        int recno = mpref.getInt(Apputil.PREF_INVOICE_NO, 0);
        int purchno = mpref.getInt(Apputil.PREF_PURCHASE_NO, 0);
        boolean autoup = mpref.getBoolean(Apputil.AUTOUPLOADINVOICE_PREF, false);
        edtinvoiceno.setText("" + recno);
        // Shown with a PURCH prefix and padded to seven digits, e.g. 42 appears as "PURCH0000042".
        // Save strips the non-digits again.
        edtpurchaseno.setText("" + String.format("PURCH%07d", purchno));
        checkBoxautoupload.setChecked(autoup);
    }

    private void btnSettingSave(Button btnassave) {
        btnassave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String storename = edtasstorename.getText().toString().trim();
                String currencyname = spinascurrency.getSelectedItem().toString().trim();
                String contactname = edtascontactname.getText().toString().trim();
                String phone = edtasphone.getText().toString().trim();
                String street1 = edtasstreet1.getText().toString().trim();
                String street2 = edtasstreet2.getText().toString().trim();
                String suburb = edtassuburb.getText().toString().trim();
                String city = edtascity.getText().toString().trim();
                String postcode = edtaspostcode.getText().toString().trim();
                String astate = edtasstate.getText().toString().trim();
                String countryname = spinascountry.getSelectedItem().toString().trim();
                String recptno = edtinvoiceno.getText().toString().trim();
                String purchrcptno = edtpurchaseno.getText().toString().trim();
                boolean autoupl = checkBoxautoupload.isChecked();
                System.out.println("recptno==" + recptno);
                System.out.println("purchrcptno==" + purchrcptno);
                // The text is already trimmed, so an empty or all-blank field is rejected here
                // before parsing.
                if (recptno.length() <= 0) {
                    Toast.makeText(cont, "Invalid Invoice No.", Toast.LENGTH_LONG).show();
                    return;
                }
                int recnoint = 0;
                // Text that does not parse, e.g. "12a" or a value beyond int range, is rejected.
                // "-5" does parse and is caught by the check below.
                try {
                    recnoint = Integer.parseInt(recptno);
                    System.out.println("try recnoint==" + recnoint);
                } catch (Exception e) {
                    System.out.println("exception recnoint==" + recnoint);
                    Toast.makeText(cont, "Invalid Invoice No.", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println("recnoint==" + recnoint);
                if (recnoint < 0) {
                    Toast.makeText(cont, "Invalid Invoice No.", Toast.LENGTH_LONG).show();
                    return;
                }
                // keep only the digits of the purchase number (e.g. drop the "PURCH" prefix)
                String purchnostr = purchrcptno.replaceAll("\\D+", "");
                // Input with no digits at all, such as "PURCH" alone, is empty after stripping and
                // is rejected.
                if (purchnostr.length() <= 0) {
                    Toast.makeText(cont, "Invalid Purchase No.", Toast.LENGTH_LONG).show();
                    return;
                }
                int purchnoint = 0;
                // More digits than fit in an int fail to parse and are rejected, e.g.
                // "PURCH99999999999".
                try {
                    // e.g. "PURCH0000042" is stripped to "0000042" and parsed as 42.
                    purchnoint = Integer.parseInt(purchnostr);
                    System.out.println("try recnoint==" + purchnoint);
                } catch (Exception e) {
                    System.out.println("exception purchnoint==" + purchnoint);
                    Toast.makeText(cont, "Invalid Purchase No.", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println("purchnoint==" + purchnoint);
                if (purchnoint < 0) {
                    Toast.makeText(cont, "Invalid Purchase No.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The preferences are written first and saved synchronously with commit(), and
                // only after both numbers pass validation. A failed check returns earlier, so
                // neither the preferences nor the record change.
                SharedPreferences shrdprf = PreferenceManager.getDefaultSharedPreferences(cont);
                SharedPreferences.Editor edtscr = shrdprf.edit();
                edtscr.putInt(Apputil.PREF_INVOICE_NO, recnoint);
                edtscr.putInt(Apputil.PREF_PURCHASE_NO, purchnoint);
                edtscr.putBoolean(Apputil.AUTOUPLOADINVOICE_PREF, autoupl);
                edtscr.commit();
                System.out.println("sett PREF_INVOICE_NO==" + recnoint);
                System.out.println("sett PREF_PURCHASE_NO==" + purchnoint);

                // Copies the trimmed form values into the object loaded from record 1, which is
                // then passed to the DAO update. The spinner values are taken from the selected
                // item's text.
                appSett.setStoreName(storename);
                appSett.setCurrency(currencyname);
                appSett.setContactName(contactname);
                appSett.setPhone(phone);
                appSett.setStreet1(street1);
                appSett.setStreet2(street2);
                appSett.setSuburb(suburb);
                appSett.setCity(city);
                appSett.setPostcode(postcode);
                appSett.setState(astate);
                appSett.setCountry(countryname);
                DaoService.getInstance(cont).executeService("AppSetting", "update", appSett, null);
                Toast.makeText(cont, "Application Setting Successful Saved.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Back closes this screen and starts SellActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent i = new Intent(cont, SellActivity.class);
        startActivity(i);
    }
}
