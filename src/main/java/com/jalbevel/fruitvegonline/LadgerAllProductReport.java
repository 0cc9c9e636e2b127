/*
 * Shows a per-product ledger summary for one chosen day and exports it to CSV, text or Excel. The
 * refresh button reads the typed date and loads every ledger row through DaoService. It keeps the
 * rows whose date formats to the same dd/MM/yyyy text and folds them into one
 * LadgerProductBeanDate per product in bydaylist551. That list is the shared state: the list
 * adapter renders it and the export button reads it, so exports reflect the last successful
 * refresh and are refused while it is empty. The date field opens a picker whose callback rewrites
 * the field in the same format, and back navigation opens the opening stock screen.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Ladger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class LadgerAllProductReport extends PocketClinicalBaseActivity {

    private Context cont;

    /**
     * Last picked date, with the month zero-based as in Calendar; seeded with today in onCreate,
     * passed to the picker when it is first created, and updated by mDateSetListener.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_DIALOG_ID = 0;

    private LinearLayout btnexportladger;

    private Button btnladrefreshdate;
    private EditText edtladgerprddate;
    private ListView lvsbcladger;

    /**
     * Adapter over bydaylist551; a new instance replaces it after each successful refresh.
     */
    private ListAdapter66vv adaptercategory;
    /**
     * Rows of the current report, one per product; filled by the refresh handler and read by the
     * adapter and both export methods. It is cleared only once the chosen date is known to have
     * entries, so a refresh that finds nothing leaves the previous report in place.
     */
    private List<LadgerProductBeanDate> bydaylist551 = new ArrayList<>();

    private LinearLayout salesByCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts StrictMode thread checks so the DAO queries and file writes, which run on the UI
        // thread in the handlers below, are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The report layout is inflated and added to the base activity's dataContainer, so every
        // view below is looked up inside salesByCat.
        salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.ladgerprddatereport, null);
        LinearLayout.LayoutParams layoutParamsItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        salesByCat.setLayoutParams(layoutParamsItem);
        dataContainer.addView(salesByCat);

        cont = this;

        DaoService.getInstance(this);

        btnexportladger = (LinearLayout) salesByCat.findViewById(R.id.btnexportladgerdate);
        // Only attaches the export click listener; nothing is written at startup.
        exportSaleByCatCSV(btnexportladger);

        btnladrefreshdate = (Button) salesByCat.findViewById(R.id.btnladrefreshdate);
        edtladgerprddate = (EditText) salesByCat.findViewById(R.id.edtladgerprddate);

        lvsbcladger = (ListView)salesByCat.findViewById(R.id.lvsbcladger);

        // Starts with an empty list; rows appear only after the refresh button is pressed.
        bydaylist551.clear();
        adaptercategory = new ListAdapter66vv(cont, bydaylist551);
        lvsbcladger.setAdapter(adaptercategory);
        adaptercategory.notifyDataSetChanged();

        Calendar cal = Calendar.getInstance();

        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        // Zero-pads the day so the text matches the dd/MM/yyyy pattern used for matching, e.g. day
        // 5 becomes "05"; arrMonth pads the month the same way.
        String cdy1 = "";
        if (mDay <= 9) {
            cdy1 = "0" + mDay;
        } else {
            cdy1 = "" + mDay;
        }
        edtladgerprddate.setText(new StringBuilder().append(cdy1).append("/").append(arrMonth[mMonth]).append("/").append(mYear));

        // Every touch event reaches showDialog, and returning false lets the EditText still handle
        // the touch itself. showDialog builds the picker through onCreateDialog on first use and
        // reuses it afterwards.
        edtladgerprddate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                showDialog(DATE_DIALOG_ID);
                return false;
            }
        });

        btnladrefreshdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The 10-character check only guards the shape dd/MM/yyyy; the text is never
                // parsed, only compared as a string.
                String adjustdatsel1 = edtladgerprddate.getText().toString().trim();
                if (adjustdatsel1.length() != 10) {
                    Toast.makeText(LadgerAllProductReport.this, "Invalid Date.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Same pattern the field is written in, so each ledger date formatted with it can
                // be compared directly with the typed text.
                SimpleDateFormat formatdate = new SimpleDateFormat("dd/MM/yyyy");

                // Counts all ledger rows first and passes that count as the maximum record limit,
                // so the find that follows is asked for every row rather than a smaller page.
                Long countcustomer111 = (Long) DaoService.getInstance(cont).executeService("Ladger", "count", new Ladger(), null);
                ExtraParams extracustomer111 = new ExtraParams();
                extracustomer111.setMaxrecord(countcustomer111);
                List<Ladger> listallldger1 = (List<Ladger>) DaoService.getInstance(cont).executeService("Ladger", "find", new Ladger(), extracustomer111);

                // listall1 collects the matching rows; listprdids1 holds each product id once, in
                // order of first appearance, which fixes the row order of the report.
                List<Ladger> listall1 = new ArrayList<Ladger>();
                List<Integer> listprdids1 = new ArrayList<Integer>();
                for (int i = 0; i < listallldger1.size(); i++) {
                    Ladger ladger = listallldger1.get(i);

                    // Only the formatted day is compared, so entries at any time on that day
                    // match.
                    String datselec1234 = formatdate.format(ladger.getLadgerDate());

                    if (datselec1234.equalsIgnoreCase(adjustdatsel1)) {
                        listall1.add(ladger);
                        int prid111 = ladger.getLadgerprid();
                        if (listprdids1.contains(prid111) == false) {
                            listprdids1.add(prid111);
                        }
                    }

                }

                // No entry on that day: the message is shown and the current list and adapter stay
                // as they were.
                if (listall1.size() <= 0) {
                    Toast.makeText(LadgerAllProductReport.this, "Data not available for this Date.", Toast.LENGTH_LONG).show();
                    return;
                }
                bydaylist551.clear();
                // Sum the selected day's ledger entries per product
                for (int i = 0; i < listprdids1.size(); i++) {
                    int prodids = listprdids1.get(i);
                    LadgerProductBeanDate dateOBJ = new LadgerProductBeanDate();

                    // Per-product totals, one for each ledger type; they restart at zero for every
                    // product id.
                    double totaladjustcreditledger = 0;
                    double totaladjustdebitledger = 0;
                    double totalopening = 0;
                    double totalpurchase = 0;
                    double totalsale = 0;
                    double totalwastage = 0;

                    // Flag so the opening balance comes from the first matching entry in load
                    // order, while setPrclose_bal1 is overwritten by each match and ends with the
                    // last one's closing balance.
                    int opensetbalset = 0;
                    for (int j = 0; j < listall1.size(); j++) {
                        Ladger obj = listall1.get(j);
                        if ((obj.getLadgerprid()) == prodids) {
                            dateOBJ.setLadger_date1(formatdate.format(obj.getLadgerDate()));
                            dateOBJ.setLadgerpr_id1(obj.getLadgerprid());
                            dateOBJ.setLadgerpr_name1(obj.getLadgerprname());
                            if (opensetbalset == 0) {
                                dateOBJ.setPropen_bal1(obj.getLdopenbal());
                                opensetbalset = 1;
                            }
                            dateOBJ.setPrclose_bal1(obj.getLdclosebal());
                            // Types are matched ignoring case, and a row of any other type still
                            // sets date, name and balances but adds to no total. Example for one
                            // product: Purchase qtyplus 10, Sale qtyminus 4 and Adjust qtyplus 2 /
                            // qtyminus 1 give purchase 10, sale 4, adjust credit 2 and adjust
                            // debit 1.
                            if (obj.getLadgertype().equalsIgnoreCase("Opening")) {
                                totalopening = totalopening + obj.getQtyplus();
                            } else if (obj.getLadgertype().equalsIgnoreCase("Wastage")) {
                                totalwastage = totalwastage + obj.getQtyminus();
                            } else if (obj.getLadgertype().equalsIgnoreCase("Purchase")) {
                                totalpurchase = totalpurchase + obj.getQtyplus();
                            } else if (obj.getLadgertype().equalsIgnoreCase("Sale")) {
                                totalsale = totalsale + (obj.getQtyminus());
                            } else if (obj.getLadgertype().equalsIgnoreCase("Adjust")) {
                                totaladjustcreditledger = totaladjustcreditledger + (obj.getQtyplus());
                                totaladjustdebitledger = totaladjustdebitledger + (obj.getQtyminus());
                            }
                        }
                    }

                    dateOBJ.setAdjustcreditlad1(totaladjustcreditledger);
                    dateOBJ.setAdjustdebitlad1(totaladjustdebitledger);
                    dateOBJ.setOpeninglad1(totalopening);
                    dateOBJ.setPurchaselad1(totalpurchase);
                    dateOBJ.setSalelad1(totalsale);
                    dateOBJ.setWastagelad1(totalwastage);
                    bydaylist551.add(dateOBJ);
                }

                if (bydaylist551.size() <= 0) {
                    Toast.makeText(LadgerAllProductReport.this, "Data not available for this Date.", Toast.LENGTH_LONG).show();
                    return;
                }
                // A fresh adapter over the same list is set, so the ListView rebuilds all its
                // rows.
                adaptercategory = new ListAdapter66vv(cont, bydaylist551);
                lvsbcladger.setAdapter(adaptercategory);
                adaptercategory.notifyDataSetChanged();

            }
        });

    }

    /**
     * Managed-dialog factory: only DATE_DIALOG_ID is handled and any other id yields null. The
     * picker opens on the stored mYear, mMonth and mDay.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case DATE_DIALOG_ID:
                return new DatePickerDialog(cont, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Renders one row per LadgerProductBeanDate. It holds the list reference itself, so it shows
     * whatever that list contains when the view redraws.
     */
    class ListAdapter66vv extends BaseAdapter {

        Context context;
        List<LadgerProductBeanDate> dashboardDetailItems;
        LayoutInflater inflater;

        public ListAdapter66vv(Context context, List<LadgerProductBeanDate> dashboardDetailItems) {
            super();
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dashboardDetailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, since the rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row view from the row layout.
            View itemView = inflater.inflate(R.layout.ladgerprddatehorizontallist,
                    null);

            TextView cldid = (TextView) itemView.findViewById(R.id.textView111);
            TextView clname = (TextView) itemView.findViewById(R.id.textView222);
            TextView clwastage = (TextView) itemView.findViewById(R.id.textView333);
            TextView clpurchase = (TextView) itemView.findViewById(R.id.textView444);
            TextView cladjustcredit = (TextView) itemView.findViewById(R.id.textView555);
            TextView cladjustdebit = (TextView) itemView.findViewById(R.id.textView666);
            TextView clsale = (TextView) itemView.findViewById(R.id.textView777);
            TextView clopening = (TextView) itemView.findViewById(R.id.textView888);
            TextView openbal = (TextView) itemView.findViewById(R.id.textView999);
            TextView closebal = (TextView) itemView.findViewById(R.id.textView1010);

            LadgerProductBeanDate dashItem = dashboardDetailItems.get(position);

            // Values go out in the export column order: id, name, opening, adjust credit, adjust
            // debit, wastage, purchase, sale, opening balance, closing balance. So textView333 to
            // textView888 receive opening through sale in that order, whatever their variable
            // names.
            cldid.setText("" + dashItem.getLadgerpr_id1());
            clname.setText("" + dashItem.getLadgerpr_name1());
            clwastage.setText("" + dashItem.getOpeninglad1());
            clpurchase.setText("" + dashItem.getAdjustcreditlad1());
            cladjustcredit.setText("" + dashItem.getAdjustdebitlad1());
            cladjustdebit.setText("" + dashItem.getWastagelad1());
            clsale.setText("" + (dashItem.getPurchaselad1()));
            clopening.setText("" + dashItem.getSalelad1());
            openbal.setText("" + dashItem.getPropen_bal1());
            closebal.setText("" + dashItem.getPrclose_bal1());

            return itemView;
        }
    }

    /**
     * Runs when the user confirms a date. It stores the date and writes it back to the field as
     * dd/MM/yyyy, the only shape the refresh check accepts. The list is not reloaded until refresh
     * is pressed.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String cdy1 = "";
            if (mDay <= 9) {
                cdy1 = "0" + mDay;
            } else {
                cdy1 = "" + mDay;
            }
            edtladgerprddate.setText(new StringBuilder().append(cdy1).append("/").append(arrMonth[mMonth]).append("/").append(mYear));
        }
    };

    /**
     * Two-digit month text indexed by the zero-based Calendar month, e.g. index 2 gives "03".
     */
    private String[] arrMonth = { "01", "02", "03", "04", "05", "06", "07", "08",
            "09", "10", "11", "12" };

    /**
     * Wires the export button: it checks storage, refuses when the report is empty, prepares the
     * report folder and offers the three file types.
     */
    private void exportSaleByCatCSV(LinearLayout linearLayout) {

        linearLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                String state = Environment.getExternalStorageState();
                String folder_export1 = "";
                // External storage must be mounted before any path is built; otherwise only the
                // message dialog is shown.
                if (Environment.MEDIA_MOUNTED.equals(state)) {

                    if (bydaylist551.size() > 0) {

                        final CharSequence[] items = { "CSV", "Excel", "Text" };

                        try {
                            // From API level R the app-specific Downloads folder is used; earlier
                            // levels write under the shared external storage root.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                folder_export1 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                            }else{
                                folder_export1 = Environment.getExternalStorageDirectory().toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // mkdir creates one level at a time, so the parent is made before
                        // ReportFolder; an existing folder is left as it is.
                        File file1 = new File(folder_export1 + "/VegFruitPOSTablet");
                        file1.mkdir();

                        final String extStorageDirectory1 = folder_export1 + "/VegFruitPOSTablet";
                        File file2 = new File(extStorageDirectory1 + "/ReportFolder");
                        file2.mkdir();

                        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                        builder.setTitle("Select File Type");
                        // CSV and Text both go through generateCsvFile20 and produce the same
                        // comma-separated content, differing only in file name. Each export reuses
                        // a fixed name, so it replaces the previous file of that type.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {

                                    case 0:
                                        generateCsvFile20(extStorageDirectory1 + "/ReportFolder/ladgercsv.csv");
                                        break;

                                    case 1:
                                        // exportToExcel20 turns an IOException into HPSFException,
                                        // which lands here and shows the save-failed message.
                                        try {
                                            generateExcelFile20(extStorageDirectory1 + "/ReportFolder/ladgerexcel.xls");
                                        } catch (HPSFException e) {
                                            e.printStackTrace();
                                            Utility.showSaveFailed(LadgerAllProductReport.this);
                                        }
                                        break;

                                    case 2:
                                        generateCsvFile20(extStorageDirectory1 + "/ReportFolder/ladgertxt.txt");
                                        break;
                                }
                            }

                        });
                        AlertDialog fileTypeAlert = builder.create();
                        fileTypeAlert.show();

                    }else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                        builder.setTitle("Sorry!!!");
                        builder.setMessage("There is no any records to export!!!");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                    builder.setTitle("Sorry!!!");
                    builder.setMessage("External Memory card is not available for usage.");
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    });

                    builder.show();
                }
            }
        });

    }

    /**
     * Builds the header and one string row per product from bydaylist551, in the same column order
     * as the CSV, and hands them to exportToExcel20.
     */
    protected void generateExcelFile20(String destinationFileName) throws HPSFException {

        ArrayList<ArrayList<String>> dataList = new ArrayList<ArrayList<String>>();
        ArrayList<String> cip = new ArrayList<String>();
        int len = bydaylist551.size();

        File exportDir = new File(destinationFileName);

        cip.add("Product ID");
        cip.add("Product Name");
        cip.add("Opening");
        cip.add("Adjust(+)");
        cip.add("Adjust(-)");
        cip.add("Wastage");
        cip.add("Purchase");
        cip.add("Sale");
        cip.add("Opening Balance");
        cip.add("Closing Balance");

        for (int k1 = 0; k1 < len; k1++) {
            LadgerProductBeanDate dailysold2 = bydaylist551.get(k1);
            ArrayList<String> dsoldlist12 = new ArrayList<String>();

            // Numbers become text through string concatenation, e.g. 2.0 for a double, so every
            // sheet cell holds a string.
            dsoldlist12.add("" + dailysold2.getLadgerpr_id1());
            dsoldlist12.add("" + dailysold2.getLadgerpr_name1());
            dsoldlist12.add("" + dailysold2.getOpeninglad1());
            dsoldlist12.add("" + dailysold2.getAdjustcreditlad1());
            dsoldlist12.add("" + dailysold2.getAdjustdebitlad1());
            dsoldlist12.add("" + dailysold2.getWastagelad1());
            dsoldlist12.add("" + dailysold2.getPurchaselad1());
            dsoldlist12.add("" + (dailysold2.getSalelad1()));
            dsoldlist12.add("" + dailysold2.getPropen_bal1());
            dsoldlist12.add("" + dailysold2.getPrclose_bal1());

            dataList.add(dsoldlist12);

        }
        exportToExcel20("Test",cip,dataList,exportDir);
    }
    /**
     * Writes a single-sheet .xls with the centered titles in row 0 and each data list on the
     * following rows, then offers to share the file. Failure to open or write the file is rethrown
     * as HPSFException carrying the IO message.
     */
    private void exportToExcel20(String sheetName, ArrayList<String> sheetTitle, ArrayList<ArrayList<String>> dataList, File exportDir) throws HPSFException {

        final HSSFWorkbook workBook = new HSSFWorkbook();

        final HSSFSheet excelSheet = workBook.createSheet(sheetName);

        HSSFRow row = excelSheet.createRow(0);

        HSSFCellStyle headerStyle = workBook.createCellStyle();
        headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        Iterator<String> it = sheetTitle.iterator();
        short i = 0;
        HSSFCell cell;
        while (it.hasNext()) {
            cell = row.createCell(i);
            cell.setCellStyle(headerStyle);
            cell.setCellValue((String) it.next());
            i++;
        }
        // x counts sheet rows from 1, just below the header, and the column index i restarts at 0
        // for each row.
        int x = 1;
        for (ArrayList<String> dataRow : dataList) {
            HSSFRow dataxlRow = excelSheet.createRow(x);
            i = 0;
            for (String dataCell : dataRow) {
                dataxlRow.createCell(i).setCellValue(dataCell);
                i++;
            }
            x++;
        }

        workBook.setSheetName(0, sheetName);
        try {

            FileOutputStream out = new FileOutputStream(exportDir);
            // The stream is closed even when writing fails, before the IOException propagates.
            try {
                workBook.write(out);
            } finally {
                out.close();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(cont);

            builder.setTitle("File Save...");

            builder.setMessage("File is saved at:-\n"+exportDir.getPath());

            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Share sends the file through FileProvider under the app's provider authority with a
            // read grant, so the receiving app can open it; if the file no longer exists, the
            // dialog is only dismissed.
            builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    if(exportDir.exists()) {
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LadgerAllProductReport.this, "com.jalbevel.fruitvegonline.provider",exportDir));

                        intentShareFile.setType("application/vnd.ms-excel");
                        startActivity(Intent.createChooser(intentShareFile, "Share Report via"));
                    }

                    dialog.dismiss();
                }
            });

            builder.show();

        } catch (IOException e) {
            throw new HPSFException(e.getMessage());
        }
    }
    /**
     * Writes the header line and one comma-separated line per product from bydaylist551, then
     * shows the saved path with Close and Share buttons.
     */
    protected void generateCsvFile20(String destinationFileName) {


        try {

            int len = bydaylist551.size();
            File gpxfile = new File(destinationFileName);
            // FileWriter opened without append truncates any earlier file at this path.
            FileWriter writer = new FileWriter(destinationFileName);
            try {

            writer.append("Product ID");
            writer.append(',');
            writer.append("Product Name");
            writer.append(',');
            writer.append("Opening");
            writer.append(',');
            writer.append("Adjust(+)");
            writer.append(',');
            writer.append("Adjust(-)");
            writer.append(',');
            writer.append("Wastage");
            writer.append(',');
            writer.append("Purchase");
            writer.append(',');
            writer.append("Sale");
            writer.append(',');
            writer.append("Opening Balance");
            writer.append(',');
            writer.append("Closing Balance");
            writer.append('\n');

            for (int k = 0; k < len; k++) {
                LadgerProductBeanDate chn = bydaylist551.get(k);
                writer.append("" + chn.getLadgerpr_id1());
                writer.append(',');
                // The product name is the only string field and the only one passed through
                // Utility.csvField; the others are numbers written in Java's default text form.
                writer.append(Utility.csvField("" + chn.getLadgerpr_name1()));
                writer.append(',');
                writer.append("" + chn.getOpeninglad1());
                writer.append(',');
                writer.append("" + chn.getAdjustcreditlad1());
                writer.append(',');
                writer.append("" + chn.getAdjustdebitlad1());
                writer.append(',');
                writer.append("" + chn.getWastagelad1());
                writer.append(',');
                writer.append("" + chn.getPurchaselad1());

                writer.append(',');
                writer.append("" + chn.getSalelad1());

                writer.append(',');
                writer.append("" + chn.getPropen_bal1());

                writer.append(',');
                writer.append("" + chn.getPrclose_bal1());
                writer.append('\n');
            }

            // Flushed here and closed in finally, so the file is complete before the saved dialog
            // appears.
            writer.flush();
            } finally {
                writer.close();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(cont);

            builder.setTitle("File Save...");

            builder.setMessage("File is saved at:-\n"+destinationFileName);

            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    if(gpxfile.exists()) {
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LadgerAllProductReport.this, "com.jalbevel.fruitvegonline.provider",gpxfile));

                        intentShareFile.setType("text/*");
                        startActivity(Intent.createChooser(intentShareFile, "Share Report via"));
                    }
                    dialog.dismiss();
                }
            });
            builder.show();

        } catch (IOException e) {
            // On failure any partial file is removed and the user is told the export failed.
            e.printStackTrace();
            new File(destinationFileName).delete();
            Utility.showSaveFailed(LadgerAllProductReport.this);
        }
    }


    /**
     * Back finishes this screen and then starts OpeningStockActivity, so the user lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        Intent i = new Intent(LadgerAllProductReport.this, OpeningStockActivity.class);

        startActivity(i);
    }
}
