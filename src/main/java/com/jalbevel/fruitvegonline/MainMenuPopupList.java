/*
 * Builds the drop-down menus for the main screen and turns a tap on an entry into a screen change
 * or a login. Every show method follows the same sequence: inflate R.layout.popup into a
 * fixed-width, focusable PopupWindow, fill the shared static list with the entry labels, attach
 * menuPopupListAdapter, and map each list position to a target activity in a switch. The methods
 * build the popup and store it in the static mpopup but do not show it themselves, so the caller
 * must display mpopup afterwards. Most entries dismiss the popup, finish the current activity and
 * start the target. The login entry instead opens a dialog, saves the credentials, calls an HTTP
 * login endpoint on a worker thread and stores the returned ids in default SharedPreferences.
 */
package com.jalbevel.fruitvegonline;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuPopupList {
    /**
     * Static, so constructing any instance replaces the context used by every instance. Each click
     * handler casts it to Activity, so it must be an Activity or those handlers throw
     * ClassCastException.
     */
    private static Context cont;

    /**
     * Replaced by each show method and dismissed by the click handlers, which read it when the tap
     * happens. This means they act on whichever popup was built last.
     */
    public static PopupWindow mpopup;
    protected float density;


    /**
     * Root view inflated from R.layout.popup; it holds the list that each show method looks up.
     */
    public static View popUpView;



    /**
     * One label list shared by all menus. Each show method clears it before refilling, so a menu's
     * entries never mix with those of the previous menu.
     */
    private static ArrayList<String> mGroupCollection = new ArrayList<>();
    /**
     * Static although it is assigned through this. The most recent show call decides which list it
     * refers to.
     */
    private static ListView mExpandableListView;
    /**
     * Builds a bare PopupWindow straight away, so mpopup is non-null before any show method runs.
     * Each show method then replaces it.
     */
    public MainMenuPopupList(Context context) {
        cont = context;
        mpopup = new PopupWindow(cont);
    }
    public DisplayMetrics dm;
    /**
     * Converts density-independent pixels to physical pixels for the popup widths.
     */
    public static int convertDpToPixel(int dp, Context context) {
        // densityDpi / 160 gives the scale factor, and the cast truncates the result. For example,
        // 200 dp at 480 dpi gives 200 * 3 = 600 px, and 200 dp at 213 dpi gives 200 * 1.33125 =
        // 266.25, truncated to 266 px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Sales history menu, 200 dp wide, with seven report entries.
     */
    public void showpopuphistory()
    {
        density =  cont.getResources().getDisplayMetrics().density;

        mpopup = new PopupWindow(cont);
        LayoutInflater layoutInflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popUpView = layoutInflater.inflate(R.layout.popup, null);
        // The final true makes the popup focusable, so it receives key events such as back instead
        // of the activity underneath.
        mpopup = new PopupWindow(popUpView, convertDpToPixel(200,cont), ViewGroup.LayoutParams.WRAP_CONTENT,  true);

        // A non-null background drawable is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions. An empty BitmapDrawable supplies one without
        // drawing anything visible.
        mpopup.setBackgroundDrawable(new BitmapDrawable());

        mpopup.setOutsideTouchable(true);

        // The id says expandable, but the view is cast to a plain ListView and used as one.
        this.mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

        // The order of these add calls must match the case numbers in the switch below. Reordering
        // one without the other would send taps to a different screen.
        mGroupCollection.clear();
        mGroupCollection.add("Sales Summary");
        mGroupCollection.add("Sales Totals By Date");
        mGroupCollection.add("Today Sales By Categories");
        mGroupCollection.add("Today Sales By Products");

        mGroupCollection.add("Sales By Categories");
        mGroupCollection.add("Sales By Products");
        mGroupCollection.add("Customer List");

        // The adapter is given the shared static list object itself, so clearing that list later
        // changes what this adapter holds.
        mExpandableListView.setAdapter(new menuPopupListAdapter(cont, mGroupCollection));

        this.mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Position is the zero-based row index. For example, tapping the third row, "Today
                // Sales By Categories", gives 2 and opens SalesByMonth. Positions outside 0..6
                // match no case and do nothing.
                switch (position) {

                    case 0:
                        // Dismissing first keeps the popup window from staying attached to an
                        // activity that is about to finish.
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent illistall = new Intent(cont, SalesHistory.class);
                        // If the target activity is already in the task, CLEAR_TOP removes every
                        // activity above it instead of stacking a second copy.
                        illistall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(illistall);
                        break;
                    case 1:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent syncintent = new Intent(cont, SalesByDate.class);
                        syncintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(syncintent);
                        break;
                    case 2:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent uploadintent = new Intent(cont, SalesByMonth.class);
                        uploadintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(uploadintent);
                        break;
                    case 3:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent customerintent1 = new Intent(cont, SalesByMonthPrd.class);
                        customerintent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(customerintent1);
                        break;
                    case 4:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent customerintent2 = new Intent(cont, SalesByCategory.class);
                        customerintent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(customerintent2);
                        break;
                    case 5:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent productintent1 = new Intent(cont, SalesByCategoryPrd.class);
                        productintent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(productintent1);
                        break;
                    case 6:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent customerreport = new Intent(cont, CustomerReport.class);
                        customerreport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(customerreport);
                        break;


                }

            }
        });

    }
    /**
     * Settings menu, 250 dp wide, with nine entries mapped to positions 0..8.
     */
    public void showpopupprd()
    {
        density = (int) cont.getResources().getDisplayMetrics().density;

        mpopup = new PopupWindow(cont);
        LayoutInflater layoutInflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popUpView = layoutInflater.inflate(R.layout.popup, null);
        mpopup = new PopupWindow(popUpView, convertDpToPixel(250,cont), ViewGroup.LayoutParams.WRAP_CONTENT,  true);

        mpopup.setBackgroundDrawable(new BitmapDrawable());

        mpopup.setOutsideTouchable(true);

        this.mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

        // Indices run from 0 ("Product Settings") to 8 ("PIN Security"), matching the cases below
        // one to one.
        mGroupCollection.clear();
        mGroupCollection.add("Product Settings");
        mGroupCollection.add("Application Settings");
        mGroupCollection.add("Printer Settings");
        mGroupCollection.add("Weight Scale Settings");
        mGroupCollection.add("BHIM UPI QR Settings");
        mGroupCollection.add("Customer Display Settings");
        mGroupCollection.add("Reset Data");
        mGroupCollection.add("BackUp/Restore/Fresh");
        mGroupCollection.add("PIN Security");


        mExpandableListView.setAdapter(new menuPopupListAdapter(cont, mGroupCollection));

        this.mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Each case finishes the host activity before starting the target, so the menu's
                // screen is not left in the back stack behind the settings screen.
                switch (position) {

                    case 0:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent productintent = new Intent(cont, ProductMain.class);
                        productintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(productintent);
                        break;

                    case 1:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent appsetting = new Intent(cont, ApplicationSetting.class);
                        appsetting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(appsetting);
                        break;
                    case 2:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent printsetting = new Intent(cont, SetupPrinter.class);
                        printsetting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(printsetting);
                        break;
                    case 3:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent setupweightscale = new Intent(cont, SetupWeightScale.class);
                        setupweightscale.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(setupweightscale);
                        break;
                    case 4:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent bhimupisetting = new Intent(cont, BHIMUPISetting.class);
                        bhimupisetting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(bhimupisetting);
                        break;
                    case 5:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent customerdisplaysetting = new Intent(cont, CustomerDisplaySetting.class);
                        customerdisplaysetting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(customerdisplaysetting);
                        break;
                    case 6:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent reset = new Intent(cont, Reset.class);
                        reset.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(reset);
                        break;
                    case 7:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent dbbackuprestore = new Intent(cont, DbBackupRestore.class);
                        dbbackuprestore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(dbbackuprestore);
                        break;
                    case 8:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent pinsecurity = new Intent(cont, PinSecurity.class);
                        pinsecurity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(pinsecurity);
                        break;
                }

            }
        });

    }

    /**
     * Purchase and stock menu, 250 dp wide, with eight entries mapped to positions 0..7.
     */
    public void showPurchase()
    {
        density = (int) cont.getResources().getDisplayMetrics().density;

        mpopup = new PopupWindow(cont);
        LayoutInflater layoutInflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popUpView = layoutInflater.inflate(R.layout.popup, null);
        mpopup = new PopupWindow(popUpView, convertDpToPixel(250,cont), ViewGroup.LayoutParams.WRAP_CONTENT,  true);

        mpopup.setBackgroundDrawable(new BitmapDrawable());

        mpopup.setOutsideTouchable(true);

        this.mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

        // The labels are display text only. Navigation depends on the position, so the label
        // spellings have no effect on routing.
        mGroupCollection.clear();
        mGroupCollection.add("Purchase");
        mGroupCollection.add("Opening Stock");
        mGroupCollection.add("Ladger Report");
        mGroupCollection.add("Purchase Report");

        mGroupCollection.add("Vendor Ladger Report");
        mGroupCollection.add("Vendor List");

        mGroupCollection.add("Supervisor List");
        mGroupCollection.add("Product Sequence");

        mExpandableListView.setAdapter(new menuPopupListAdapter(cont, mGroupCollection));

        this.mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Same dismiss, finish, start sequence as the other menus. For example, position
                // 7, "Product Sequence", opens AdjustProductSequence.
                switch (position) {

                    case 0:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent purchaseintent = new Intent(cont, PurchaseActivity.class);
                        purchaseintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(purchaseintent);
                        break;
                    case 1:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent purchasstockeintent = new Intent(cont, OpeningStockActivity.class);
                        purchasstockeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(purchasstockeintent);
                        break;
                    case 2:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent lagdgerintent = new Intent(cont, LadgerAllProductReport.class);
                        lagdgerintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(lagdgerintent);
                        break;
                    case 3:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent purchaseReport = new Intent(cont, PurchaseReport.class);
                        purchaseReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(purchaseReport);
                        break;
                    case 4:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent vendorreportintent = new Intent(cont, VendorOutstandingReport.class);
                        vendorreportintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(vendorreportintent);
                        break;
                    case 5:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent vendorlistReport = new Intent(cont, VendorReport.class);
                        vendorlistReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(vendorlistReport);
                        break;
                    case 6:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent supervisorReport = new Intent(cont, SupervisorReport.class);
                        supervisorReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(supervisorReport);
                        break;
                    case 7:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent prdsequence = new Intent(cont, AdjustProductSequence.class);
                        prdsequence.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(prdsequence);
                        break;
                }
            }
        });

    }

    /**
     * Menu with three entries. Positions 0 and 2 navigate away. Position 1 keeps the host activity
     * alive and runs a login dialog on top of it.
     */
    public void showselllogin()
    {
        density = (int) cont.getResources().getDisplayMetrics().density;

        mpopup = new PopupWindow(cont);
        LayoutInflater layoutInflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popUpView = layoutInflater.inflate(R.layout.popup, null);
        mpopup = new PopupWindow(popUpView, convertDpToPixel(250,cont), ViewGroup.LayoutParams.WRAP_CONTENT,  true);

        mpopup.setBackgroundDrawable(new BitmapDrawable());

        mpopup.setOutsideTouchable(true);

        this.mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

        mGroupCollection.clear();
        mGroupCollection.add("Current Sell");
        mGroupCollection.add("Login");
        mGroupCollection.add("Online Setting");

        mExpandableListView.setAdapter(new menuPopupListAdapter(cont, mGroupCollection));

        this.mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Case 1 is the only case in the class that neither finishes the activity nor
                // starts a new one. The login result is only written to preferences and reported
                // with a toast.
                switch (position) {

                    case 0:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent sellintent = new Intent(cont, SellActivity.class);
                        sellintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(sellintent);
                        break;
                    case 1:
                        mpopup.dismiss();
                        // Created on the current context, so the dialog belongs to the host
                        // activity. That activity is not finished in this branch.
                        final Dialog viewDialogftp44 = new Dialog(cont);
                        // Dims the activity behind the dialog.
                        viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        // requestWindowFeature must come before setContentView, or the platform
                        // throws at runtime.
                        viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflaterftp44 = (LayoutInflater) cont
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View vwftp44 = inflaterftp44.inflate(R.layout.logindialog, null);
                        viewDialogftp44.setContentView(vwftp44);
                        viewDialogftp44.setCancelable(true);
                        // Called after setContentView so the window, which already has content, is
                        // stretched to full width and sized to its content in height.
                        viewDialogftp44.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        try {
                            // A transparent window background lets the layout's own background and
                            // corners show instead of the default dialog frame.
                            viewDialogftp44.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        viewDialogftp44.show();

                        final EditText edtusername = (EditText) vwftp44
                                .findViewById(R.id.edtusername);
                        final EditText edtpassword = (EditText) vwftp44
                                .findViewById(R.id.edtpassword);

                        final Button btnloginok = (Button) vwftp44
                                .findViewById(R.id.btnloginok);
                        final Button btnlogincancel = (Button) vwftp44
                                .findViewById(R.id.btnlogincancel);

                        // Prefills both fields from the last saved credentials. When nothing has
                        // been saved yet, the fields start empty.
                        SharedPreferences m_settings = PreferenceManager.getDefaultSharedPreferences(cont);
                        String username = m_settings.getString(Apputil.USERNAME_PREF, "");
                        String password = m_settings.getString(Apputil.PASSWORD_PREF, "");

                        edtusername.setText(username);
                        edtpassword.setText(password);

                        btnloginok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Trimming means input made only of spaces counts as empty and is
                                // rejected by the checks below.
                                String str_username = edtusername.getText().toString().trim();
                                String str_password = edtpassword.getText().toString().trim();

                                // On an empty field a toast is shown and the dialog stays open. No
                                // preferences are written and no request is sent.
                                if(str_username.length()<=0)
                                {
                                    Toast.makeText(cont,"Invalid User Name." , Toast.LENGTH_LONG).show();
                                }
                                else if(str_password.length()<=0)
                                {
                                    Toast.makeText(cont,"Invalid Password." , Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The customer, company id and company name entries are
                                    // blanked before the request. A failed or unanswered login
                                    // therefore leaves no ids from an earlier session in place.
                                    // Only a successful response writes them again.
                                    editor.putString(Apputil.CUSTID_PREF, "");
                                    editor.putString(Apputil.COMPANYID_PREF, "");
                                    editor.putString(Apputil.COMPANYNAME_PREF, "");
                                    editor.putString(Apputil.USERNAME_PREF, str_username);
                                    editor.putString(Apputil.PASSWORD_PREF, str_password);
                                    // commit writes synchronously, so the new credentials are
                                    // stored before the network thread starts.
                                    editor.commit();

                                    // the login response gives companyname, company_id and counter_id.
                                    String loginapiurl = new String("http://login-server.example:8082/counterlogin?email=<usrnm>&password=<pwd>");

                                    // URL-encoding first turns characters such as '$' and '\' into
                                    // %24 and %5C. These would otherwise be treated specially in a
                                    // replaceAll replacement string. For example, "a b&c" becomes
                                    // "a+b%26c".
                                    loginapiurl = loginapiurl.replaceAll("<usrnm>", URLEncoder.encode(str_username));
                                    loginapiurl = loginapiurl.replaceAll("<pwd>", URLEncoder.encode(str_password));

                                    // Copied into a final local so the anonymous thread can
                                    // capture it.
                                    final String fnlurl = loginapiurl;

                                    // Blocks the screen until the handler dismisses it when the
                                    // response arrives.
                                    final ProgressDialog progressDialog = ProgressDialog.show(cont,"Login !!!","Please Wait...");

                                    // The HTTP call runs on its own thread because network access
                                    // on the main thread throws NetworkOnMainThreadException.
                                    Thread thread = new Thread(){
                                        String res = "";
                                        public void run()
                                        {
                                            Message msg = Message.obtain();
                                            // The code 2 is matched by case 2 in the handler
                                            // below. Any other value would skip all processing and
                                            // leave the progress dialog open.
                                            msg.what = 2;
                                            try {
                                                // Any exception from the request, including one from
                                                // toString on a null result, falls to the catch.
                                                // There res becomes empty, which the handler reports
                                                // as a failed login.
                                                res = CustomHttpClient.executeHttpGet(fnlurl).toString();
                                                System.out.println("Response----" + res);

                                                Bundle b = new Bundle();
                                                b.putString("text", res);
                                                msg.setData(b);
                                            }
                                            catch(Exception e)
                                            {
                                                res = "";
                                                Bundle b = new Bundle();
                                                b.putString("text", res);
                                                msg.setData(b);
                                                e.printStackTrace();
                                            }
                                            // Posting through the handler moves result handling
                                            // back to the main thread, where toasts and dialog
                                            // dismissal are allowed.
                                            grpmessageHandler2.sendMessage(msg);
                                        }

                                        // This field initializer runs when the anonymous Thread is
                                        // constructed inside onClick on the UI thread. The Handler
                                        // therefore binds to the main looper, not the worker
                                        // thread. The handler reads the thread's res field
                                        // directly rather than the "text" entry in the message
                                        // bundle.
                                        private Handler grpmessageHandler2 =	new Handler(){
                                            @Override
                                            public void handleMessage(Message msg)
                                            {
                                                super.handleMessage(msg);
                                                switch(msg.what)
                                                {
                                                    case 2:
                                                    {
                                                        // Dismissed before any branch, so the spinner closes
                                                        // on success, on an empty response and on a null
                                                        // one.
                                                        progressDialog.dismiss();
                                                        if(res!=null)
                                                        {
                                                            if(!res.equals(""))
                                                            {
                                                                String str_customerid = "";
                                                                String str_companyname = "";
                                                                String str_companyid = "";

                                                                try
                                                                {
                                                                    // The response must be a top-level JSON array. A
                                                                    // bare object or non-JSON text throws here and falls
                                                                    // into the catch, which counts it as a failed login.
                                                                    JSONArray jsonarray = new JSONArray(res);
                                                                    // Each iteration overwrites the three values, so
                                                                    // only the last object counts. With two objects, the
                                                                    // second object's ids are the ones stored. With "[]"
                                                                    // all three stay empty and the login fails. A
                                                                    // missing key throws JSONException.
                                                                    for(int i=0;i<jsonarray.length();i++)
                                                                    {
                                                                        JSONObject obj_temp = jsonarray.getJSONObject(i);

                                                                        str_customerid = obj_temp.getString("counter_id").trim();
                                                                        str_companyname = obj_temp.getString("companyname").trim();
                                                                        str_companyid = obj_temp.getString("company_id").trim();
                                                                    }


                                                                } catch (Exception e) {
                                                                    // a malformed response counts as a failed login
                                                                    str_customerid = "";
                                                                    str_companyname = "";
                                                                }
                                                                // Success needs a counter id and a company name.
                                                                // company_id is stored but not checked, so it may be
                                                                // saved empty.
                                                                if(str_customerid.length()>0 && str_companyname.length()>0)
                                                                {
                                                                    //store customer id and company nme
                                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
                                                                    SharedPreferences.Editor editor = prefs.edit();
                                                                    // These keys were blanked before the request, and
                                                                    // only this branch fills them again.
                                                                    editor.putString(Apputil.CUSTID_PREF, str_customerid);
                                                                    editor.putString(Apputil.COMPANYNAME_PREF, str_companyname);
                                                                    editor.putString(Apputil.COMPANYID_PREF, str_companyid);
                                                                    editor.commit();

                                                                    Toast.makeText(cont,"Login Successfully." , Toast.LENGTH_LONG).show();
                                                                }
                                                                else
                                                                {
                                                                    //wrong login
                                                                    Toast.makeText(cont,"Sorry!! Invalid User Name or Password. Or Connection Problem." , Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                            else
                                                            {
                                                                //response is blank
                                                                Toast.makeText(cont,"Sorry!! Invalid User Name or Password. Or Connection Problem." , Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                        else
                                                        {
                                                            //response is null
                                                            Toast.makeText(cont,"Sorry!! Invalid User Name or Password. Or Connection Problem." , Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                    break;
                                                }
                                            }
                                        };
                                    };
                                    // The request runs in the background. The lines after this do
                                    // not wait for it.
                                    thread.start();
                                    // The login dialog closes as soon as the request starts. Only
                                    // the progress dialog stays visible until the handler runs.
                                    viewDialogftp44.dismiss();

                                }

                            }
                        });
                        // Cancel only closes the dialog. The preferences and the popup are left as
                        // they are.
                        btnlogincancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                viewDialogftp44.dismiss();
                            }
                        });
                        break;
                    // Opens the online settings screen with the same dismiss, finish, start
                    // sequence as the other entries.
                    case 2:
                        mpopup.dismiss();
                        ((Activity) cont).finish();
                        Intent location = new Intent(cont, OnlineSettingActivity.class);
                        location.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cont.startActivity(location);
                        break;
                }

            }
        });

    }







}
