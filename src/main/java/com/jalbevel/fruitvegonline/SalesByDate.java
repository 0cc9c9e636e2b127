/*
 * Shows sales totals per day for a chosen date range and exports them as CSV, text or Excel files.
 * Two date fields, filled from date-picker dialogs, bound the range. Pressing the update button
 * queries the DAO service for the sales in that range, builds one row per calendar day in prc and
 * hands it to a ByDateListAdapter for the list view. The export button reads the same prc table,
 * so it has data only after an update has run. It writes to a fixed folder and offers a share
 * intent through a FileProvider, using the currency symbol loaded from the app settings in
 * onCreate.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Sale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SalesByDate extends PocketClinicalBaseActivity {

    /**
     * Per-day result table, rebuilt on each update click. Column 0 is the dd/MM/yyyy date, 1 the
     * sub total, 2 the tax total, 3 the grand total and 4 the discount total. Each money cell
     * holds a formatter string, or "-" when no sale fell on that day. The table starts with zero
     * rows, so export reports that there is nothing to export until the first update.
     */
    protected String[][] prc = new String[0][4];
    private Context cont;
    private DaoService service;
    private EditText edtdatefromday, edtdatetoday;
    private Button btnupdtday, btnexportsalesbydate;
    private ListView listview;
    protected ByDateListAdapter adapterbydate;
    /**
     * Two-decimal format used both to write totals into prc and, through parseTotal, to read them
     * back for further addition; for example, 15.754 formats as "15.75".
     */
    static NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Currency symbol put in front of money values on export. It is set from AppSetting in
     * onCreate and, being static, is shared by every instance of this activity.
     */
    static String cursymbl = "";
    /**
     * Raw sales returned by the last update, used only to fill prc.
     */
    protected List<Sale> bydaylist;

    /**
     * Zero-based month names that line up with Calendar.MONTH and the DatePicker month, so index 0
     * is Jan. The "day Mon, year" text they build is what updateByDate parses with its English
     * pattern.
     */
    private String[] arrMonth = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    static final int DATE_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID1 = 1;

    /**
     * Last from-date picked, seeded with today in onCreate; it gives the from picker its starting
     * value.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Last to-date picked, seeded the same way; it gives the to picker its starting value.
     */
    private int mYear1;
    private int mMonth1;
    private int mDay1;


    /**
     * Stores the picked from-date and writes it into the from field in the form updateByDate
     * parses. The list is not refreshed until the update button is pressed.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    edtdatefromday.setText(mDay + " " + arrMonth[mMonth] + ", " + mYear);

                }
            };

    /**
     * Counterpart for the to field and its picker.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear1 = year;
                    mMonth1 = monthOfYear;
                    mDay1 = dayOfMonth;
                    edtdatetoday.setText(mDay1 + " " + arrMonth[mMonth1] + ", " + mYear1);

                }
            };

    private LinearLayout salesByDate;


    /**
     * Builds the screen, seeds both date fields with today, wires the pickers and loads the
     * currency symbol. The button listeners are attached here, but they read prc and the date
     * fields only when clicked.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows disk and network work on the main thread, which this activity needs because DAO
        // queries and file writes run directly in click handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        salesByDate = (LinearLayout) layoutInflater.inflate(R.layout.salesbydate, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        salesByDate.setLayoutParams(layoutParams);
        // dataContainer and layoutInflater come from the base activity; this screen's layout is
        // added to that container at full size.
        dataContainer.addView(salesByDate);

        cont = this;
        service = DaoService.getInstance(cont);

        edtdatefromday = (EditText) salesByDate.findViewById(R.id.edtdatefromday);
        edtdatetoday = (EditText) salesByDate.findViewById(R.id.edtdatetoday);
        btnupdtday = (Button) salesByDate.findViewById(R.id.btnupdtday);
        // updateByDate and exportSalesByDateCSV only attach click listeners; no query runs until
        // the user presses a button.
        updateByDate(btnupdtday);
        listview = (ListView) salesByDate.findViewById(R.id.lvsalesbydatedisplist);
        btnexportsalesbydate = (Button) salesByDate.findViewById(R.id.btnexportsalesbydate);
        exportSalesByDateCSV(btnexportsalesbydate);
        // Both ends of the range default to today, so the first update covers a single day.
        final Calendar c1 = Calendar.getInstance();
        mYear = c1.get(Calendar.YEAR);
        mMonth = c1.get(Calendar.MONTH);
        mDay = c1.get(Calendar.DAY_OF_MONTH);

        mYear1 = c1.get(Calendar.YEAR);
        mMonth1 = c1.get(Calendar.MONTH);
        mDay1 = c1.get(Calendar.DAY_OF_MONTH);

        //-- Set Default Date  on edittext-------------
        try {
            edtdatefromday.setText(mDay + " " + arrMonth[mMonth] + ", " + mYear);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The to field is seeded from the from-date values, which equal the to values here
            // because both come from the same Calendar.
            edtdatetoday.setText(mDay + " " + arrMonth[mMonth] + ", " + mYear);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each touch opens the from picker; returning false lets the EditText go on handling the
        // touch as usual.
        edtdatefromday.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(DATE_DIALOG_ID);
                return false;
            }
        });

        edtdatetoday.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(DATE_DIALOG_ID1);
                return false;
            }
        });


        // Reads the settings row with id 1 to get the currency symbol.
        AppSetting settings = (AppSetting) service.executeService("AppSetting", "get", new BaseEntity(1L), null);

        cursymbl = "" + settings.getCurrency();

    }

    /**
     * Attaches the export handler. It checks that external storage is mounted and that prc has
     * rows, prepares the report folder, then lets the user pick a format. Each choice overwrites a
     * fixed file name in ReportFolder.
     */
    private void exportSalesByDateCSV(Button btnexportsalesbydate) {
        btnexportsalesbydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (prc.length > 0) {

                        // Create and show the dialog.
                        final CharSequence[] items = {"CSV", "Excel", "Text"};
                        String root = null;
                        try {
                            // From API 30 the report goes under the app-specific Downloads
                            // directory; older versions use the root of shared external storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                            } else {
                                root = Environment.getExternalStorageDirectory().toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When the lookup fails the root is empty, so the folders resolve to
                            // "/VegFruitPOSTablet" from the filesystem root.
                            root = "";
                        }
                        // mkdir creates one level at a time, so the parent is made before
                        // ReportFolder. Its false result when a folder already exists is ignored.
                        File ifolder = new File(root + "/VegFruitPOSTablet");
                        ifolder.mkdir();
                        final String myDir = root + "/VegFruitPOSTablet";
                        File myFolder = new File(myDir + "/ReportFolder");
                        myFolder.mkdir();

                        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                        builder.setTitle("Select File Type");
                        // Item indexes follow the items array: 0 is CSV, 1 is Excel and 2 is Text.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        generateCsvFile3(myDir + "/ReportFolder/salestotalbydatecsv.csv");
                                        break;
                                    case 1:
                                        try {
                                            // Write errors reach here as HPSFException from
                                            // exportToExcel3 and end in the save-failed message.
                                            generateExcelFile3(myDir + "/ReportFolder/salestotalbydateexcel.xls");
                                        } catch (HPSFException e) {
                                            e.printStackTrace();
                                            Utility.showSaveFailed(cont);
                                        }
                                        break;
                                    case 2:
                                        // The text option reuses the CSV writer, so the .txt file
                                        // holds the same comma-separated content.
                                        generateCsvFile3(myDir + "/ReportFolder/salestotalbydatetxt.txt");
                                        break;
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(cont);
                        dialog.setTitle("Sorry!!!");
                        dialog.setMessage("There is no any records to export!!!");

                        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();


                    }

                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(cont);
                    alertDialog.setTitle("Sorry!!!");
                    alertDialog.setMessage("External Memory card is not available for usage.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Builds a header list and one string list per prc row, then writes them out as a sheet.
     * Columns are reordered to Date, Grand Total, Sub Total, Tax Total, Discount Total, so each
     * row takes prc indexes 0, 3, 1, 2, 4. Days marked "-" stay "-"; other totals get the currency
     * symbol, so "15.75" with symbol "$" becomes "$15.75".
     */
    protected void generateExcelFile3(String filename) throws HPSFException {
        ArrayList arList = new ArrayList();
        ArrayList al = new ArrayList();
        int length = prc.length;
        File file = new File(filename);
        al.add("Date");
        al.add("Grand Total");
        al.add("Sub Total");
        al.add("Tax Total");
        al.add("Discount Total");

        for (int i = 0; i < length; i++) {
            ArrayList alrame = new ArrayList();

            alrame.add("" + prc[i][0]);
            if (prc[i][3].equalsIgnoreCase("-"))
                alrame.add("" + prc[i][3]);
            else
                alrame.add("" + cursymbl + prc[i][3]);

            if (prc[i][1].equalsIgnoreCase("-"))
                alrame.add("" + prc[i][1]);
            else
                alrame.add("" + cursymbl + prc[i][1]);
            if (prc[i][2].equalsIgnoreCase("-"))
                alrame.add("" + prc[i][2]);
            else
                alrame.add("" + cursymbl + prc[i][2]);
            if (prc[i][4].equalsIgnoreCase("-"))
                alrame.add("" + prc[i][4]);
            else
                alrame.add("" + cursymbl + prc[i][4]);

            arList.add(alrame);

        }

        // The sheet is named "Test" by this call.
        exportToExcel3("Test", al, arList, file);
    }

    /**
     * Writes one header row and one row per inner list into a new HSSF (.xls) workbook. Every cell
     * is a string, so totals are stored as text, not numbers. On success it shows the saved path
     * with Close and Share buttons. An IOException is rethrown as HPSFException for the caller to
     * report.
     */
    private void exportToExcel3(String nameSheetAt0, ArrayList alHeading, ArrayList alData, final File file) throws HPSFException {

        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sh = wb.createSheet(nameSheetAt0);
        // Row 0 holds the centred headings; data rows follow from row 1.
        HSSFRow row = sh.createRow((short) 0);
        HSSFCellStyle cs = wb.createCellStyle();
        cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        short cellid = 0;
        for (Iterator iterator = alHeading.iterator(); iterator.hasNext(); ) {
            HSSFCell cell = row.createCell(cellid);
            cell.setCellStyle(cs);
            cell.setCellValue((String) iterator.next());
            cellid++;
        }

        int id = 1;
        for (Iterator iterator = alData.iterator(); iterator.hasNext(); ) {
            ArrayList arky = (ArrayList) iterator.next();

            row = sh.createRow(id++);
            cellid = 0;
            for (Iterator iterator1 = arky.iterator(); iterator1.hasNext(); ) {
                HSSFCell cell = row.createCell(cellid);
                cell.setCellValue((String) iterator1.next());
                cellid++;
            }

        }

        wb.setSheetName(0, nameSheetAt0);
        try {
            // FileOutputStream replaces any existing file, and the finally block closes it even
            // when the write fails.
            FileOutputStream fileOut = new FileOutputStream(file.toString());
            try {
                wb.write(fileOut);
            } finally {
                fileOut.close();
            }

            AlertDialog.Builder d = new AlertDialog.Builder(cont);
            d.setTitle("File Save...");
            d.setMessage("File is saved at:-\n" + file.toString());
            d.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            d.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shares only if the file exists. FileProvider turns the file into a content
                    // URI under the app's provider authority, and the read-permission flag lets
                    // the chosen app open it.
                    if (file.exists()) {
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShareFile.putExtra(Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(SalesByDate.this,
                                        "com.jalbevel.fruitvegonline.provider",
                                        file));
                        intentShareFile.setType("application/vnd.ms-excel");
                        startActivity(Intent.createChooser(intentShareFile, "Share Report via"));
                    }

                    dialog.dismiss();
                }
            });
            d.show();

        } catch (IOException e) {
            // Rethrown so that the Excel choice handler shows the save-failed message.
            throw new HPSFException(e.getMessage()); //Unable to write to destination
        }
    }

    /**
     * Writes prc as comma-separated lines, with the same column order and currency rule as the
     * Excel export, then shows the saved path with Close and Share buttons. Any IOException is
     * reported with the save-failed message instead of that dialog.
     */
    protected void generateCsvFile3(String sFileName) {
        try {
            int length = prc.length;
            File file = new File(sFileName);
            // FileWriter truncates an existing file, so each export replaces the previous one.
            FileWriter writer = new FileWriter(sFileName);
            try {
            writer.append("Date");
            writer.append(',');
            writer.append("Grand Total");
            writer.append(',');
            writer.append("Sub Total");
            writer.append(',');
            writer.append("Tax Total");
            writer.append(',');
            writer.append("Discount Total");
            writer.append('\n');
            for (int i = 0; i < length; i++) {
                writer.append("" + prc[i][0]);
                writer.append(',');
                // The grand total (index 3) is written second to match the header order.
                if (prc[i][3].equalsIgnoreCase("-"))
                    writer.append("" + prc[i][3]);
                else
                    writer.append("" + cursymbl + prc[i][3]);
                writer.append(',');
                if (prc[i][1].equalsIgnoreCase("-"))
                    writer.append("" + prc[i][1]);
                else
                    writer.append("" + cursymbl + prc[i][1]);
                writer.append(',');
                if (prc[i][2].equalsIgnoreCase("-"))
                    writer.append("" + prc[i][2]);
                else
                    writer.append("" + cursymbl + prc[i][2]);
                writer.append(',');
                if (prc[i][4].equalsIgnoreCase("-"))
                    writer.append("" + prc[i][4]);
                else
                    writer.append("" + cursymbl + prc[i][4]);
                writer.append('\n');
            }

                // Flushed inside the try; the finally block closes the writer even if appending
                // fails.
                writer.flush();
            } finally {
                writer.close();
            }
            AlertDialog.Builder d = new AlertDialog.Builder(cont);
            d.setTitle("File Save...");
            d.setMessage("File is saved at:-\n" + sFileName);
            d.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            d.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (file.exists()) {
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShareFile.putExtra(Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(SalesByDate.this,
                                        "com.jalbevel.fruitvegonline.provider",
                                        file));
                        intentShareFile.setType("text/*");
                        startActivity(Intent.createChooser(intentShareFile, "Share Report via"));
                    }

                    dialog.dismiss();
                }
            });
            d.show();
        } catch (IOException e) {
            e.printStackTrace();
            Utility.showSaveFailed(cont);
        }


    }


    /**
     * Reads back a total stored in prc, first with the shared two-decimal formatter that wrote it;
     * "0.00" gives 0.0. If that parse fails, Double.parseDouble is tried, and its
     * NumberFormatException is not caught.
     */
    private static double parseTotal(String value) {
        try {
            return formatter.parse(value).doubleValue();
        } catch (ParseException e) {
            return Double.parseDouble(value);
        }
    }

    /**
     * Attaches the update handler, which turns the two date fields into a day range, fetches the
     * sales for it and rebuilds prc and the list.
     */
    private void updateByDate(final Button byDate) {
        byDate.setOnClickListener(new View.OnClickListener() {
            // These dates are fields of the listener, so they persist across clicks. If parsing
            // fails, the previous click's range is used again, or null on the first click.
            Date frmdt1 = null;
            Date tomdt2 = null;
            private String convertedDate1;
            private String convertedDate2;

            public void onClick(View v) {
                // English locale so that the Jan to Dec names written by the pickers parse in any
                // device language.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
                String frmdt = edtdatefromday.getText().toString().trim() + " " + "00:00:00";
                String todt = edtdatetoday.getText().toString().trim() + " " + "23:59:00";
                // The range runs from 00:00:00 of the first day to 23:59:00 of the last. The
                // appended time and its space add nine characters, so this test needs at least two
                // characters of date text in each field.
                if (frmdt.length() > 10 && todt.length() > 10) {
                    // The total Sale count is passed with the range in ExtraParams as the max
                    // record value for the salebydate query.
                    long maxrecord = (Long) service.executeService("Sale", "count", new Sale(), null);

                    ExtraParams params = new ExtraParams();
                    params.setMaxrecord(maxrecord);
                    try {
                        final Date _startDate = dateFormat.parse(frmdt);
                        final Date _endDate = dateFormat.parse(todt);

                        // Formatting and re-parsing through yyyy-MM-dd HH:mm:ss gives the same
                        // instants as _startDate and _endDate, in the default time zone.
                        SimpleDateFormat jav = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        convertedDate1 = jav.format(_startDate);
                        convertedDate2 = jav.format(_endDate);
                        frmdt1 = jav.parse(convertedDate1);
                        tomdt2 = jav.parse(convertedDate2);
                        params.setStdt(frmdt1);
                        params.setEddt(tomdt2);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Sale sale = new Sale();
                    sale.setPaymentDate(frmdt1);
                    // The sale's payment date carries the start date; the range itself travels in
                    // params.
                    bydaylist = (List<Sale>) service.executeService("Sale", "salebydate", sale, params);
                    // One dd/MM/yyyy string per calendar day; a from-date on the 1st and a to-date
                    // on the 3rd of a month give three days.
                    List<String> fechaslist = obtenerFechasDiariasIntervalo(frmdt1, tomdt2);
                    int fechaslistlen = fechaslist.size();
                    int saleCount = bydaylist.size();
                    // New five-column table sized to the day count, replacing any earlier result.
                    prc = new String[fechaslist.size()][5];
                    SimpleDateFormat sdfTolb = new SimpleDateFormat("dd/MM/yyyy");
                    // one row per day in the range, "-" until a sale falls on that day
                    for (int i = 0; i < fechaslistlen; i++) {
                        prc[i][0] = fechaslist.get(i);
                        prc[i][1] = "-";
                        prc[i][2] = "-";
                        prc[i][3] = "-";
                        prc[i][4] = "-";
                    }
                    // Each sale is matched to its day by formatting its payment date the same
                    // dd/MM/yyyy way; sales whose day is not in the list are skipped.
                    for (int j = 0; j < saleCount; j++) {
                        Sale daySale = bydaylist.get(j);
                        String datetoview = sdfTolb.format(daySale.getPaymentDate());
                        for (int k = 0; k < fechaslistlen; k++) {
                            if (prc[k][0].equalsIgnoreCase(datetoview)) {
                                // A day's first matching sale turns its "-" cells into "0.00" so
                                // they can be parsed and added to.
                                if (prc[k][1].equalsIgnoreCase("-")) {
                                    prc[k][1] = "0.00";
                                }
                                if (prc[k][2].equalsIgnoreCase("-")) {
                                    prc[k][2] = "0.00";
                                }
                                if (prc[k][3].equalsIgnoreCase("-")) {
                                    prc[k][3] = "0.00";
                                }
                                if (prc[k][4].equalsIgnoreCase("-")) {
                                    prc[k][4] = "0.00";
                                }
                                // Totals accumulate as text. A day holding "12.50" plus a sale sub
                                // total of 3.25 gives 15.75, stored back as "15.75", and each step
                                // is rounded to two decimals by the formatter.
                                Double ste = parseTotal(prc[k][1]) + daySale.getSubTotal();
                                Double tte = parseTotal(prc[k][2]) + daySale.getTaxTotal();
                                Double gte = parseTotal(prc[k][3]) + daySale.getGrandTotal();
                                Double dte = parseTotal(prc[k][4]) + daySale.getDiscountTotal();
                                prc[k][1] = formatter.format(ste);
                                prc[k][2] = formatter.format(tte);
                                prc[k][3] = formatter.format(gte);
                                prc[k][4] = formatter.format(dte);

                            }
                        }

                    }

                    // A new adapter over the rebuilt prc is set on every update.
                    adapterbydate = new ByDateListAdapter(cont, prc);
                    listview.setAdapter(adapterbydate);

                    adapterbydate.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Lists each day from the start instant up to, but not including, the end instant, as
     * dd/MM/yyyy strings. With a start of 00:00:00 and an end of 23:59:00 on the same day, the
     * loop runs once, because the next step lands on the following midnight, which is not before
     * the end. It returns an empty list if either date is null or if the start is not before the
     * end.
     */
    public static List<String> obtenerFechasDiariasIntervalo(Date fechaInicio, Date fechaFin) {

        List<String> listaFechas = new ArrayList<String>();
        if (fechaFin != null && fechaInicio != null) {
            Calendar fechaInicio1 = Calendar.getInstance();
            fechaInicio1.setTime(fechaInicio);

            while (fechaInicio1.getTime().before(fechaFin)) {


                Date fechaDiaMasUno = fechaInicio1.getTime();

                SimpleDateFormat datepattern = new SimpleDateFormat("dd/MM/yyyy");

                String newDateString = datepattern.format(fechaDiaMasUno);

                listaFechas.add(newDateString);

                // Adds one calendar day, keeping the local time of day across daylight-saving
                // changes.
                fechaInicio1.add(Calendar.DAY_OF_MONTH, 1);


            }
        }
        return listaFechas;
    }

    /**
     * After the default back handling, finishes this activity and opens SellActivity explicitly.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(new Intent(this, SellActivity.class));
    }

    /**
     * Called by showDialog the first time an id is shown; the Activity reuses that dialog
     * afterwards, so each picker starts from the values current when it was first created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(cont, mDateSetListener,
                        mYear, mMonth, mDay);
            case DATE_DIALOG_ID1:
                return new DatePickerDialog(cont, mDateSetListener1,
                        mYear1, mMonth1, mDay1);

        }
        // Unknown ids get no dialog.
        return null;
    }
}
