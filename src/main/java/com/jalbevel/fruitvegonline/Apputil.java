/*
 * Holds the app's shared constants and a few standalone helpers: preference key names, server URL
 * templates, random code generators and two bitmap builders for a customer-facing display. The
 * preference keys are used with the default SharedPreferences; the settings and printer screens in
 * this document read and write VPA_PREF, VPN_PREF, UPIAPI_PREF, DISPLAYNAME_PREF,
 * DISPLAYCONNECTEDYESNO_PREF, NEWLINE_PREF, PREF_ADDLINE and BTADDRESS_PREF. All methods are
 * static and stateless. Each call builds a fresh Random or Bitmap and shares nothing with other
 * calls.
 */
package com.jalbevel.fruitvegonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Random;

public class Apputil {
    /**
     * Key names for entries in the default SharedPreferences. A key must match exactly between the
     * code that writes it and the code that reads it, so renaming one of these strings makes
     * existing saved values unreachable.
     */
    public static final String SAVEAPPPIN_PREFERENCE = "saveapppin";
    public static final String APPPIN_PREFERENCE = "apppin";
    /**
     * Server endpoint templates. Tokens in angle brackets, such as <cid>, are literal placeholders
     * in the string and must be replaced with real values before a request is made.
     */
    public static final String STOCKPOST_URL = "http://app.storeserver.example:8082/counterwiseinventory";
    public static final String SALEPOST_URL = "http://app.storeserver.example:8082/salesinvoice";
    public static final String SALEINVOICETXT_URL = "http://app.storeserver.example:8082/testfile";
    public static final String CATEGORY_URL = "http://app.storeserver.example:8082/viewallcategory?company_id=<cid>";
    public static final String ALLITEM_URL = "http://app.storeserver.example:8082/viewcompanyitems?company_id=<cid>";
    public static final String PRICEUPDATE_URL = "http://app.storeserver.example:8082/itemwithprice?company_id=<cid>";
    public static final String BASEUNIT_URL = "http://app.storeserver.example:8082/companybaseunit?company_id=<cid>";
    /**
     * This template has two placeholders, <cmpny> and <imgnm>, and both are path segments rather
     * than query parameters.
     */
    public static final String ITEMIMAGE_URL = "http://app.storeserver.example:8083/<cmpny>/<imgnm>";

    public static final String LOGIN_URL = "http://app.storeserver.example:8082/counterlogin?email=<usrnm>&password=<pwd>";
    /**
     * The tokens <cmob> and <carea> each occur twice in this template, so a single String.replace
     * of each token, which replaces every occurrence, fills both fields that use it.
     */
    public static final String CUSTINSERT_URL = "http://app.storeserver.example:8082/registercustomer?customer_name=<cname>&mobileno=<cmob>&email=NA&password=<cmob>&shipping_address=<carea>&city=<carea>&zipcode=<cpincode>&company_id=<cid>";

    public static final String DATABASE_PREFERENCE = "databsefresh";
    public static String STORAGEPATH_PREF = "storagepathpref";
    /**
     * License-check template with the placeholders <imei>, <name>, <mob> and <email>. It is a
     * plain static field, not final.
     */
    public static String Varified_Url1 = "http://licensing.keyserver.example:8080/SoftwareManagement/staffdetail?SoftwareName=FruitVegPOS&ImeIno=<imei>&ClientName=DemoClient&Licencetool=<name>&MobileNo=<mob>&Email_id=<email>";

    public static String PREF_PRDNM_LADGER = "prdnmladgerpref";
    public static String PREF_PRDID_LADGER = "pridladgerpref";
    public static String CUSTID_PREF = "custidpref";
    public static String PREF_CUST_NAME = "custnamepref";
    public static String PREF_CUST_MOBILE = "custmobilepref";

    public static String COMPANYID_PREF = "companyidpref";
    public static String PREF_LICENCE1 = "varifiedliceince";
    public static String PREF_LICENCE_NAME1 = "varifiedliceincename";
    public static String PREF_LICENCE_MOBILE1 = "varifiedliceincemobile";
    public static String PREF_LICENCE_EMAIL1 = "varifiedliceinceemail";

    public static String AUTOUPLOADINVOICE_PREF = "invoiceautouploadpref";

    public static String NEWLINE_PREF = "newlinepref";
    public static String BTADDRESS_PREF = "bluetoothaddpref";
    public static String PREF_ADDLINE = "addblankline";
    public static String PREF_IMEI = "varifiedimei";

    public static String PREF_INVOICE_NO = "invoicenopref";
    public static String PREF_PURCHASE_NO = "purchasenopref";
    public static String AREA_PREF = "areapref";
    public static String PREF_PAPER_SIZE = "papersizepref";
    public static String COMPANYNAME_PREF = "companypref";
    public static String USERNAME_PREF = "usernamepref";
    public static String PASSWORD_PREF = "passwordpref";
    public static String PINCODE_PREF = "pincodepref";
    public static String UPIAPI_PREF = "upiapipref";

    public static String VPN_PREF = "vpnpref";
    public static String VPA_PREF = "vpapref";
    public static String DISPLAYNAME_PREF = "displaynamepref";
    public static String DISPLAYCONNECTEDYESNO_PREF = "displayconnyesnopref";



    /**
     * Builds a 16-character code: 4 uppercase letters, then 7 decimal digits, then 5 uppercase
     * letters, for example "KQZA" + "0381927" + "MPLWE". It uses java.util.Random.
     */
    public static String
    generateRandomString() {
        Random randInt = new Random();
        StringBuilder strNumBld = new StringBuilder(4);
        for(int i=0; i < 4; i++){
            // nextInt(26) gives 0 to 25, and adding 65 maps that onto the character range 'A' to
            // 'Z'.
            strNumBld.append((char)(randInt.nextInt(26) + 65));
        }
        StringBuilder strNumBld1 = new StringBuilder(7);

        for(int i=0; i < 7; i++){
            strNumBld1.append(randInt.nextInt(10));
        }
        StringBuilder strNumBld2 = new StringBuilder(5);
        for(int i=0; i < 5; i++){
            strNumBld2.append((char)(randInt.nextInt(26) + 65));
        }

        return (strNumBld.toString() + strNumBld1.toString() + strNumBld2.toString());
    }

    /**
     * Returns exactly three random decimal digits as a string. Leading zeros are kept, so results
     * run from "000" to "999", and the string is never parsed into a number.
     */
    public static String
    generateRandomAmount() {
        Random randInt = new Random();

        StringBuilder strNumBld1 = new StringBuilder(7);

        for(int i=0; i < 3; i++){
            strNumBld1.append(randInt.nextInt(10));
        }

        return (strNumBld1.toString());
    }

    /**
     * Draws a fixed 320 by 240 image. The source is stretched to a 210 by 210 square on the left,
     * whatever its original proportions, and the rupee sign sits above the rsamonut text on the
     * right. rsamonut must not be null, because its length is read to measure it.
     */
    public static Bitmap resizeBitmapWithAspectRatio(Bitmap originalBitmap, String rsamonut) {
        int targetWidth = 210;
        int targetHeight = 210;
        int scaledHeight = 15;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
        Bitmap processedBitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(processedBitmap);
        // Drawing at y 15 places the square between rows 15 and 225, which leaves a 15-pixel band
        // above and below it. The text column starts at x 220, just right of the image.
        canvas.drawBitmap(resizedBitmap, 0, scaledHeight, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        Rect rect = new Rect();
        paint.getTextBounds(rsamonut, 0, rsamonut.length(), rect);
        // Centres the pair of text lines vertically using the measured text height. For example, a
        // height of 14 gives yPos 127, so the sign's baseline is at 107 and the amount's baseline
        // is at 147.
        int yPos = (240 + rect.height()) / 2;
        canvas.drawText("₹", 220, yPos - 20, paint);
        canvas.drawText(rsamonut, 220, yPos + 20, paint);
        return processedBitmap;
    }

    /**
     * Renders up to seven text lines on a black 240 by 320 canvas at x 10, with baselines 40
     * pixels apart from 30 to 270. pu1, pu2 and pu5 are drawn in white, pu3 and pu4 in green, and
     * pu6 and pu7 in bold yellow.
     */
    public static Bitmap getTextBitmap(String pu1, String pu2, String pu3, String pu4, String pu5, String pu6, String pu7) {
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint2 = new Paint();
        paint2.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        paint2.setTextSize(18);
        paint2.setColor(Color.YELLOW);

        Paint paint3 = new Paint();
        paint3.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint3.setTextSize(18);
        paint3.setColor(Color.GREEN);

        Paint paint4 = new Paint();
        paint4.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint4.setTextSize(18);
        paint4.setColor(Color.WHITE);

        // A null argument only skips drawing its line. The other lines keep their fixed positions,
        // so a gap is left where the skipped line would be.
        if (pu1 != null)
            canvas.drawText(pu1, 10, 30, paint4);

        if (pu2!= null)
            canvas.drawText(pu2, 10, 70, paint4);

        if (pu3 != null)
            canvas.drawText(pu3, 10, 110, paint3);

        if (pu4 != null)
            canvas.drawText(pu4, 10, 150, paint3);

        if (pu5 != null)
            canvas.drawText(pu5, 10, 190, paint4);

        if (pu6 != null)
            canvas.drawText(pu6, 10, 230, paint2);

        if (pu7 != null)
            canvas.drawText(pu7, 10, 270, paint2);

        return bitmap;
    }


}
