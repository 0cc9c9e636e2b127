/*
 * Builds plain-text sales receipts sized for a 32- or 45-character paper roll, then saves or
 * previews them, uploads the saved file and sends the text to the printer path that the configured
 * vendor string selects. print and printPreview lay out the same receipt from a Sale, the
 * AppSetting row with id 1 and shared preferences, using PrintfFormat column specs built by the
 * get...PF helpers. print hands the finished text to DaoService.writeFile, while printPreview
 * opens a printing activity directly. doPrint uploads the file on a background task and dispatches
 * the text by vendor. The static context and vendor fields are shared state, so print or
 * printPreview must run before the helpers, the upload task or doPrint read them.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.PrintSettings;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;
import com.jalbevel.fruitvegonline.printer.bluetooth.BluetoothPrinterManager;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintUtil {

    final static String tag = "PrintUtil";

    /**
     * Set by print and printPreview from the PrintSettings, falling back to a fixed default when
     * the getter throws; doPrint reads printerVendor later to choose the output path, so both
     * calls must share this static state.
     */
    static String printerIPAddress = "";
    static String printerVendor = "";

    /**
     * Renders money with at least one integer digit and exactly two decimals and no grouping, so
     * 3.5 becomes "3.50" and 1234.5 becomes "1234.50".
     */
    private static NumberFormat formatter = new DecimalFormat("#0.00");

    /**
     * Context captured on every print or printPreview call; the preference-reading helpers, the
     * upload task's toast and doPrint's activity launches all depend on it being set first.
     */
    private static Context cont;

    /**
     * Stamps the receipt with the time it is built (not the sale's own time), as an abbreviated
     * month, day, year and a 24-hour clock with seconds.
     */
    private static SimpleDateFormat format1 = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

    /**
     * Lays out the full receipt line by line into one StringBuilder, logs it and passes it, with
     * the sale's invoice name and str, to DaoService.writeFile; it does not itself talk to a
     * printer.
     */
    public static void print(Sale sale, PrintSettings printSettings,
                             String licenceText, Context c, String str) {
        cont = c;
        // Row id 1 holds the shop settings whose address and phone go into the licensed header.
        AppSetting adm = (AppSetting) DaoService.dbHelper.queryById(1L, AppSetting.class);
        StringBuilder sb = new StringBuilder(200);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);

        PrintfFormat f_hdr1 = null;
        int PAPER_LEN;

        // A stored value of 0, which is also the default when unset, selects the 32-character
        // roll; any other value selects 45 characters.
        int paperSize = sharedPrefs.getInt(Apputil.PREF_PAPER_SIZE, 0);

        // getPrintMethod() returning null makes toString throw, so the catch also covers an unset
        // method and keeps printerVendor non-null for doPrint.
        try {
            printerVendor = printSettings.getPrintMethod().toString();
        } catch (Exception e1) {
            printerVendor = "ESC/POS - Epson";
        }
        try {
            printerIPAddress = printSettings.getPrinterIpAdress();
        } catch (Exception e1) {
            printerIPAddress = "192.168.1.111";
        }
        if (paperSize == 0) {
            PAPER_LEN = 32;
        } else {
            PAPER_LEN = 45;
        }
        // Every full-width line uses this left-justified spec, so it is padded with spaces and cut
        // at the paper width.
        f_hdr1 = getHeader1PF(printSettings);

        // splits text into chunks no wider than one paper line
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(".{1," + PAPER_LEN + "}");
        // When the licence preference is set, the header shows the licence text and shop details;
        // otherwise it shows the fixed demo banner.
        if (sharedPrefs.getBoolean(Apputil.PREF_LICENCE1, false)) {
            ArrayList<String> tokens = new ArrayList<String>();
            // Each find returns up to PAPER_LEN characters, so a 70-character licence text on
            // 32-character paper gives chunks of 32, 32 and 6; an empty text gives no lines at
            // all.
            Matcher m = p.matcher(licenceText);
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }
            // Address parts are joined with single spaces into one string and then re-wrapped at
            // the paper width, so a part can be split across two lines.
            String address = adm.getStreet1() + " "
                    + adm.getStreet2() + " "
                    + adm.getSuburb() + " "
                    + adm.getCity() + " "
                    + adm.getPostcode() + " "
                    + adm.getState() + " "
                    + adm.getCountry();
            tokens = new ArrayList<String>();
            m = p.matcher(address);
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }
            // The phone line is skipped when the phone is empty; its line break comes from the
            // append after the if/else.
            if (adm.getPhone().length() > 0) {
                String phone = "Phone: " + adm.getPhone();
                sb.append(f_hdr1.sprintf(phone));
            }
        } else {
            // Demo banner lines are wrapped the same way as the licence text so they never exceed
            // the paper width.
            ArrayList<String> tokens = new ArrayList<String>();
            Matcher m = p.matcher("Mobile POS Software - DEMO VERSION");
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }

            tokens = new ArrayList<String>();
            m = p.matcher("To Purchase License Contact - 00000000000");
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }
            sb.append(f_hdr1.sprintf(
                    "*** www.vendor-one.example ***"));
            sb.append("\n\r");
            sb.append(f_hdr1.sprintf(
                    "*** www.vendor-two.example ***"));
        }
        // Terminates whichever header line was appended last, since neither branch ends its final
        // line itself.
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("Receipt / Tax Invoice"));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("Invoice #: " + "" + sale.getBillid()));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("Date: " + format1.format(new Date())));
        sb.append("\n\r");
        // The customer line appears only when a name is present; the mobile number is shown only
        // alongside a name.
        if (sale.getCustName().length() > 0) {
            sb.append(f_hdr1.sprintf(sale.getCustName() + "  " + sale.getCustMobile()));
            sb.append("\n\r");
        }
        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");

        // On narrow paper the item name gets its own full-width line with quantity, rate and value
        // on the line below; on wide paper all four share one row.
        if (paperSize == 0) {
            sb.append(f_hdr1.sprintf("Item"));
            sb.append("\n\r");
            // Three right-aligned 10-character columns (30 of the 32 characters) holding quantity,
            // rate and value.
            PrintfFormat totalLinePFormat = getLineItemPF(printSettings);
            sb.append(totalLinePFormat.sprintf((new Object[]{
                    "Qty",
                    "Rate",
                    "Value"})));
            sb.append("\n\r");
            sb.append(f_hdr1.sprintf("--------------------------------"));
            sb.append("\n\r");
            // Each sale product produces two lines here: the name, then its quantity, unit price
            // and line total.
            for (SaleProduct product : sale.getSaleProductCollection()) {
                sb.append(f_hdr1.sprintf(product.getItemName()));
                sb.append("\n\r");
                sb.append(totalLinePFormat.sprintf((new Object[]{
                        product.getItemQty() + "",
                        formatter.format(product.getItemPrice()),
                        formatter.format(product.getItemTtlPrice())})));
                sb.append("\n\r");
            }
        } else {
            // Four-column spec totalling 45 characters: a left-aligned 18-character item name
            // followed by three right-aligned 9-character columns.
            PrintfFormat totalLinePFormat1 = getLineItemPF1(printSettings);
            sb.append(totalLinePFormat1.sprintf((new Object[]{
                    "Item",
                    "Qty",
                    "Rate",
                    "Value"})));
            sb.append("\n\r");
            sb.append(f_hdr1.sprintf("--------------------------------"));
            sb.append("\n\r");
            for (SaleProduct product : sale.getSaleProductCollection()) {
                sb.append(totalLinePFormat1.sprintf(new Object[]{
                        product.getItemName(),
                        product.getItemQty() + "",
                        formatter.format(product.getItemPrice()),
                        formatter.format(product.getItemTtlPrice())}));
                sb.append("\n\r");
            }
        }

        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");
        // Totals rows pass an empty first field, so the blank first column indents the label and
        // the amount lands right-aligned at the end.
        PrintfFormat totalLinePFormat = getTotalLinePF(printSettings);
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Sub Total",
                formatter.format(sale.getSubTotal())})));
        sb.append("\n\r");
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Tax",
                formatter.format(sale.getTaxTotal())})));
        sb.append("\n\r");
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Discount",
                formatter.format(sale.getDiscountTotal())})));
        sb.append("\n\r");
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Total",
                formatter.format(sale.getGrandTotal())})));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf(
                "Thanks for shopping."));
        sb.append("\n\r");

        // The whole receipt is logged as one message before being handed on.
        Log.i(tag, sb.toString());

        // The same text is what doPrint later receives for printing.
        DaoService.writeFile(sb.toString(), sale.getInvoiceName(), str);
    }


    /**
     * Builds the same receipt as print, but always shows the phone and customer lines, breaks the
     * address over lines, and starts the printing activity itself instead of writing a file.
     */
    public static void printPreview(Sale sale, PrintSettings printSettings,
                                    String licenceText, Context c) {
        cont = c;
        AppSetting adm = (AppSetting) DaoService.dbHelper.queryById(1L, AppSetting.class);
        StringBuilder sb = new StringBuilder(200);

        PrintfFormat f_hdr1 = null;
        int PAPER_LEN;

        try {
            printerVendor = printSettings.getPrintMethod().toString();
        } catch (Exception e1) {
            printerVendor = "ESC/POS - Epson";
        }
        try {
            printerIPAddress = printSettings.getPrinterIpAdress();
        } catch (Exception e1) {
            printerIPAddress = "192.168.1.111";
        }
        // Preferences are read here after cont is set, because getHeader1PF and getTotalLinePF
        // read the same preference through cont.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        int paperSize = sharedPrefs.getInt(Apputil.PREF_PAPER_SIZE, 0);
        if (paperSize == 0) {
            PAPER_LEN = 32;
        } else {
            PAPER_LEN = 45;
        }
        f_hdr1 = getHeader1PF(printSettings);

        // splits text into chunks no wider than one paper line
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(".{1," + PAPER_LEN + "}");
        if (sharedPrefs.getBoolean(Apputil.PREF_LICENCE1, false)) {
            ArrayList<String> tokens = new ArrayList<String>();
            Matcher m = p.matcher(licenceText);
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }
            // The embedded line breaks are not matched by the dot in the wrap pattern, so each
            // segment between them becomes its own chunk and the breaks themselves are dropped;
            // city and postcode, for example, always start a new line.
            String address = adm.getStreet1() + " "
                    + adm.getStreet2() + " "
                    + adm.getSuburb() + "\n\r"
                    + adm.getCity() + " "
                    + adm.getPostcode() + "\n\r"
                    + adm.getState() + " "
                    + adm.getCountry();
            tokens = new ArrayList<String>();
            m = p.matcher(address);
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }
            // Unlike print, this line is added even when the phone is empty, leaving just the
            // label.
            String phone = "Phone: " + adm.getPhone();
            sb.append(f_hdr1.sprintf(phone));
        } else {
            ArrayList<String> tokens = new ArrayList<String>();
            Matcher m = p.matcher("Mobile POS Software - DEMO VERSION");
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }

            tokens = new ArrayList<String>();
            m = p.matcher("To Purchase License Contact - 00000000000");
            while (m.find()) {
                tokens.add(m.group());
            }
            for (int i = 0; i < tokens.size(); i++) {
                sb.append(f_hdr1.sprintf(tokens.get(i)));
                sb.append("\n\r");
            }
            sb.append(f_hdr1.sprintf(
                    "*** www.vendor-one.example ***"));
            sb.append("\n\r");
            sb.append(f_hdr1.sprintf(
                    "*** www.vendor-two.example ***"));
        }
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("Receipt / Tax Invoice"));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("Invoice #: " + "" + sale.getBillid()));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("Date: " + format1.format(new Date())));
        sb.append("\n\r");
        // Always written here, so an empty customer name still produces a line holding only the
        // separating spaces and the mobile number.
        sb.append(f_hdr1.sprintf(sale.getCustName() + "  " + sale.getCustMobile()));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");

        if (paperSize == 0) {
            sb.append(f_hdr1.sprintf("Item"));
            sb.append("\n\r");
            PrintfFormat totalLinePFormat = getLineItemPF(printSettings);
            sb.append(totalLinePFormat.sprintf((new Object[]{
                    "Qty",
                    "Rate",
                    "Value"})));
            sb.append("\n\r");
            sb.append(f_hdr1.sprintf("--------------------------------"));
            sb.append("\n\r");
            for (SaleProduct product : sale.getSaleProductCollection()) {
                sb.append(f_hdr1.sprintf(product.getItemName()));
                sb.append("\n\r");
                sb.append(totalLinePFormat.sprintf((new Object[]{
                        product.getItemQty() + "",
                        formatter.format(product.getItemPrice()),
                        formatter.format(product.getItemTtlPrice())})));
                sb.append("\n\r");
            }
        } else {
            PrintfFormat totalLinePFormat1 = getLineItemPF1(printSettings);
            sb.append(totalLinePFormat1.sprintf((new Object[]{
                    "Item",
                    "Qty",
                    "Rate",
                    "Value"})));
            sb.append("\n\r");
            sb.append(f_hdr1.sprintf("--------------------------------"));
            sb.append("\n\r");
            for (SaleProduct product : sale.getSaleProductCollection()) {
                sb.append(totalLinePFormat1.sprintf(new Object[]{
                        product.getItemName(),
                        product.getItemQty() + "",
                        formatter.format(product.getItemPrice()),
                        formatter.format(product.getItemTtlPrice())}));
                sb.append("\n\r");
            }
        }

        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");
        PrintfFormat totalLinePFormat = getTotalLinePF(printSettings);
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Sub Total",
                formatter.format(sale.getSubTotal())})));
        sb.append("\n\r");
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Tax",
                formatter.format(sale.getTaxTotal())})));
        sb.append("\n\r");
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Discount",
                formatter.format(sale.getDiscountTotal())})));
        sb.append("\n\r");
        sb.append(totalLinePFormat.sprintf((new Object[]{
                "",
                "Total",
                formatter.format(sale.getGrandTotal())})));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf("--------------------------------"));
        sb.append("\n\r");
        sb.append(f_hdr1.sprintf(
                "Thanks for shopping."));
        sb.append("\n\r");

        Log.i(tag, sb.toString());

        // Only the default vendor string opens a preview activity; for any other vendor the text
        // is only logged.
        if (printerVendor.equalsIgnoreCase("ESC/POS - Epson")) {
            System.out.println("#############enter to print esc/pos------------------------");
            Intent intent = new Intent(cont, SampleCodeforEpsonComActivity.class);
            intent.putExtra("print", sb.toString());
            cont.startActivity(intent);
        }
    }

    /**
     * The printSettings argument is not read; widths are fixed for 45-character paper.
     */
    public static PrintfFormat getLineItemPF1(PrintSettings printSettings) {
        PrintfFormat totalLinePFormat = null;
        StringBuilder sb = new StringBuilder(100);
        int PAPER_LEN = 45;
        // 45 % 4 is 1, so the check below applies and n3 goes from 8 to 9.
        int NR = PAPER_LEN % 4;
        // floor(18.0) = 18 for the item name, floor(9.9) = 9 for rate and value, and ceil(7.2) = 8
        // for quantity before the adjustment.
        int n1 = (int) Math.floor(PAPER_LEN * 0.40);
        int n2 = (int) Math.floor(PAPER_LEN * 0.22);
        int n3 = (int) Math.ceil(PAPER_LEN * 0.16);
        // Raising n3 to 9 makes the columns add up to 18 + 9 + 9 + 9 = 45, the full line.
        if ((NR == 0) || (NR == 1) || (NR == 2)) {
            n3++;
        }
        // A dash left-justifies the item name; the number before the dot pads to that width and
        // the one after caps the length, so long names are cut rather than wrapping.
        sb.append("%");
        sb.append("-");
        sb.append(n1);
        sb.append(".");
        sb.append(n1);
        sb.append("s");

        // Quantity column uses n3; rate and value below both use n2, giving the order item,
        // quantity, rate, value that print passes.
        sb.append("%");
        sb.append(n3);
        sb.append(".");
        sb.append(n3);
        sb.append("s");

        sb.append("%");
        sb.append(n2);
        sb.append(".");
        sb.append(n2);
        sb.append("s");

        sb.append("%");
        sb.append(n2);
        sb.append(".");
        sb.append(n2);
        sb.append("s");
        totalLinePFormat = new PrintfFormat(sb.toString());
        return totalLinePFormat;
    }

    /**
     * Fixed to the 32-character roll regardless of the preference, and the argument is not read.
     */
    public static PrintfFormat getLineItemPF(PrintSettings printSettings) {
        PrintfFormat totalLinePFormat = null;
        StringBuilder sb = new StringBuilder(100);
        int PAPER_LEN = 32;
        int NR = PAPER_LEN % 3;
        // floor(32 * 0.33) = floor(10.56) = 10, so three columns fill 30 characters and leave 2
        // unused.
        int n = (int) Math.floor(PAPER_LEN * 0.33);
        // No dash, so all three columns are right-aligned, which lines up the decimal amounts.
        sb.append("%");
        sb.append(n);
        sb.append(".");
        sb.append(n);
        sb.append("s");
        sb.append("%");
        sb.append(n);
        sb.append(".");
        sb.append(n);
        sb.append("s");
        sb.append("%");
        sb.append(n);
        sb.append(".");
        sb.append(n);
        sb.append("s");
        totalLinePFormat = new PrintfFormat(sb.toString());
        return totalLinePFormat;
    }

    /**
     * Reads the paper-size preference through cont, so cont must already be set; the printSettings
     * argument is not read.
     */
    public static PrintfFormat getTotalLinePF(PrintSettings printSettings) {
        PrintfFormat totalLinePFormat = null;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);

        StringBuilder sb = new StringBuilder(100);
        int PAPER_LEN = 0;
        int n1 = 0, n2 = 0, n3 = 0;
        int paperSize = sharedPrefs.getInt(Apputil.PREF_PAPER_SIZE, 0);
        // Narrow paper: n1 = floor(6.4) = 6, n2 = ceil(12.8) = 13, n3 = 12, for 31 characters in
        // total.
        if (paperSize == 0) {
            PAPER_LEN = 32;
            n1 = (int) Math.floor(PAPER_LEN * 0.20);
            n2 = (int) Math.ceil(PAPER_LEN * 0.40);
            n3 = n2 - 1;
            // The first two columns are left-justified (blank indent, then label); only the amount
            // column is right-aligned.
            sb.append("%");
            sb.append("-");
            sb.append(n1);
            sb.append(".");
            sb.append(n1);
            sb.append("s");
            sb.append("%");
            sb.append("-");
            sb.append(n2);
            sb.append(".");
            sb.append(n2);
            sb.append("s");
            sb.append("%");
            sb.append(n3);
            sb.append(".");
            sb.append(n3);
            sb.append("s");

        } else {
            PAPER_LEN = 45;
            n1 = (int) Math.floor(PAPER_LEN * 0.40);
            n2 = (int) Math.ceil(PAPER_LEN * 0.30);
            n3 = n2 - 1;
            sb.append("%");
            sb.append("-");
            sb.append(n1);
            sb.append(".");
            sb.append(n1);
            sb.append("s");
            sb.append("%");
            sb.append("-");
            sb.append(n2);
            sb.append(".");
            sb.append(n2);
            sb.append("s");
            sb.append("%");
            sb.append(n3);
            sb.append(".");
            sb.append(n3);
            sb.append("s");
        }

        totalLinePFormat = new PrintfFormat(sb.toString());
        return totalLinePFormat;
    }

    /**
     * Returns a single left-justified column exactly one paper line wide, such as "%-32.32s" for
     * narrow paper, so text is padded to and truncated at the width; it reads preferences through
     * cont.
     */
    public static PrintfFormat getHeader1PF(PrintSettings printSettings) {
        PrintfFormat f_hdr1 = null;
        StringBuilder sb = new StringBuilder(100);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        int PAPER_LEN = 32;
        int paperSize = sharedPrefs.getInt(Apputil.PREF_PAPER_SIZE, 0);
        if (paperSize == 0)
            PAPER_LEN = 32;
        else
            PAPER_LEN = 45;
        sb.append("%");
        sb.append("-");
        sb.append(PAPER_LEN);
        sb.append(".");
        sb.append(PAPER_LEN);
        sb.append("s");
        f_hdr1 = new PrintfFormat(sb.toString());
        return f_hdr1;
    }

    /**
     * Two 22-character columns from floor(22.5), a left-aligned label and a right-aligned value,
     * for 44 of the 45 characters; neither print method calls it.
     */
    public static PrintfFormat getTenderDetailPF(PrintSettings printSettings) {
        PrintfFormat totalLinePFormat = null;
        StringBuilder sb = new StringBuilder(100);
        int PAPER_LEN = 45;
        int n1 = (int) Math.floor(PAPER_LEN * 0.50);
        int n2 = (int) Math.floor(PAPER_LEN * 0.50);
        sb.append("%");
        sb.append("-");
        sb.append(n1);
        sb.append(".");
        sb.append(n1);
        sb.append("s");
        sb.append("%");
        sb.append(n2);
        sb.append(".");
        sb.append(n2);
        sb.append("s");
        totalLinePFormat = new PrintfFormat(sb.toString());
        return totalLinePFormat;
    }


    /**
     * Posts the file at params[0] as a multipart form to a fixed endpoint and toasts the server's
     * reply, or "Error" if anything in the request throws.
     */
    public static class uploadInvfile extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
                // Counter and company ids come from shared preferences and are sent as empty
                // strings when unset.
                String counterId = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
                String companyId = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");

                HttpClient httpclient = new DefaultHttpClient();
                File file = new File(params[0]);

                HttpPost httppost = new HttpPost("http://invoices.example:8082/testfile");

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                // Browser-compatible mode sends only the file name and body of each part, in the
                // form a web page upload would use.
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                builder.addBinaryBody("image_file", file);
                builder.addPart("billingcounter_id", new StringBody(counterId));
                builder.addPart("company_id", new StringBody(companyId));

                httppost.setEntity(builder.build());
                // Runs on the AsyncTask background thread, so the blocking network call stays off
                // the UI thread.
                HttpResponse resp = httpclient.execute(httppost);
                // The body is returned as text whatever the HTTP status; only exceptions turn into
                // "Error".
                response = EntityUtils.toString(resp.getEntity());

            } catch (Exception e) {
                System.out.println("upload invoice file--- call error");
                e.printStackTrace();
                response = "Error";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String resp) {
            System.out.println("resp==" + resp);
            Toast.makeText(cont, resp, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Receives the receipt text b, the saved file's path and a title; a flag of "No" (any case)
     * only uploads the file, and any other value also prints.
     */
    public static void doPrint(String b, String fileLocation, String path, String flag) {

        try {
            System.out.println("doprint data=" + b);
            System.out.println("filelocation=" + fileLocation);
            System.out.println("path=" + path);
            System.out.println("printerVendor=" + printerVendor);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (flag.equalsIgnoreCase("No")) {
            // The thread-pool executor lets several uploads run in parallel instead of queuing
            // behind other AsyncTasks on the default serial executor.
            new uploadInvfile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{fileLocation});
        } else {
            new uploadInvfile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{fileLocation});

            // printerVendor is whatever print or printPreview last stored; a value matching none
            // of the names below leaves the receipt uploaded but not printed.
            if (printerVendor != null && !printerVendor.equals("")) {

                System.out.println("printerVendor=" + printerVendor);
                // Vendor names are compared ignoring case, and the first match wins.
                if (printerVendor.equalsIgnoreCase("Cloud Print")) {

                    File f = new File(fileLocation);
                    Intent intent = new Intent(cont, GooglePrintActivity.class);
                    // This path sends the saved file rather than the text b, as a file Uri with a
                    // text MIME type and the path argument as the title.
                    intent.setDataAndType(Uri.fromFile(f), "text/*");
                    intent.putExtra("title", path);
                    cont.startActivity(intent);

                } else if (printerVendor.equalsIgnoreCase("POS Machine")) {

                    Intent intent = new Intent(cont, com.jalbevel.fruitvegonline.posprinter.PrintDemo.class);
                    intent.putExtra("print", b);
                    cont.startActivity(intent);

                } else if (printerVendor.equalsIgnoreCase("ESC/POS - Epson")) {
                    System.out.println("#############enter to print esc/pos------------------------");
                    Intent intent = new Intent(cont, SampleCodeforEpsonComActivity.class);
                    intent.putExtra("print", b);
                    cont.startActivity(intent);
                } else if (printerVendor.equalsIgnoreCase("Shenzhen")) {
                    System.out.println("shenzan enter if");
                    // This branch passes the text through default shared preferences under the key
                    // "billdate" instead of an intent extra; commit writes synchronously, so the
                    // value is stored before the activity starts.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cont).edit();
                    editor.putString("billdate", b);
                    editor.commit();
                    Intent intent = new Intent(cont, PrintDemo.class);
                    cont.startActivity(intent);
                } else if (printerVendor.equalsIgnoreCase("HPRT Wifi")) {
                    System.out.println("#############enter to print HPRT Wifi------------------------");
                    Intent intent = new Intent(cont, WifiActivity.class);
                    intent.putExtra("print", b);
                    cont.startActivity(intent);
                } else if (printerVendor.equalsIgnoreCase("HPRT USB")) {
                    System.out.println("#############enter to print HPRT USB------------------------");
                    Intent intent = new Intent(cont, UsbActivity.class);
                    intent.putExtra("print", b);
                    cont.startActivity(intent);
                } else if (printerVendor.equalsIgnoreCase("HPRT Bluetooth")) {
                    System.out.println("#############enter to print HPRT Bluetooth------------------------");
                    // The Bluetooth path prints directly through the manager, with no activity in
                    // between.
                    BluetoothPrinterManager printerManager = new BluetoothPrinterManager(cont);
                    printerManager.printBluetooth(b);
                } else if (printerVendor.equalsIgnoreCase("imin Falcon1 Printer")) {
                    System.out.println("#############enter to print imin Falcon1 Printer------------------------");
                    Intent intent = new Intent(cont, iminUsbActivity.class);
                    intent.putExtra("print", b);
                    cont.startActivity(intent);
                }
            }
        }
    }
}
