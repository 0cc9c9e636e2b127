/*
 * Shows the ledger of one vendor, passed in through intent extras, and exports it as a CSV, Excel
 * or text file. onCreate reads the vendor, builds the screen, wires the export button and calls
 * loadLadger, which fills the shared ladgerList and the header totals. The list adapter and every
 * export writer read that same list, so they show whatever loadLadger last loaded. After a file is
 * written, a dialog offers to share it through a FileProvider, and Back returns to the vendor
 * outstanding report.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.VendorLadger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class VendorLadgerReport extends PocketClinicalBaseActivity {

    private LinearLayout rootLayout;
    /**
     * Set to this activity in onCreate and used as the context for every dialog, DAO call and
     * adapter in this class.
     */
    private Context cont;

    // ── Header views ──────────────────────────────────────────────
    private TextView tvLadgerVendorName;
    private TextView tvLadgerVendorMobile;
    private TextView tvLadgerTotalPurchase;
    private TextView tvLadgerTotalPaid;
    private TextView tvLadgerOutstanding;

    private ListView lvVendorLadger;

    /**
     * Filled from the "vendor_id" extra and defaults to -1 when the extra is absent; loadLadger
     * keeps only rows whose vendor id equals it.
     */
    private long vendorId;
    private String vendorName;
    private String vendorMobile;

    /**
     * Cleared and refilled by loadLadger. The adapter holds this same list object, and the export
     * writers iterate it by index.
     */
    private List<VendorLadger>     ladgerList    = new ArrayList<>();
    /**
     * Always two decimals with at least one integer digit, for example 1234.5 becomes "1234.50"
     * and 0.456 becomes "0.46".
     */
    private static final NumberFormat fmt = new DecimalFormat("#0.00");
    /**
     * Date and time with minutes, for example "05/03/2024 14:07". The CSV writer uses a local
     * formatter with the same pattern.
     */
    private static final SimpleDateFormat sdf =
            new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts StrictMode thread checks, so the DAO queries and file writes below can
        // run on the main thread, where all of them are called.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        vendorId     = getIntent().getLongExtra("vendor_id", -1);
        vendorName   = getIntent().getStringExtra("vendor_name");
        vendorMobile = getIntent().getStringExtra("vendor_mobile");
        System.out.println("vendorId==========="+vendorId);
        System.out.println("vendorName==========="+vendorName);
        System.out.println("vendorMobile==========="+vendorMobile);

        // Inflates the ledger layout and attaches it, full size, to the dataContainer provided by
        // the base activity.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout) layoutInflater
                .inflate(R.layout.vendor_ladger_report, null);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(buttonLayoutParams);
        dataContainer.addView(rootLayout);

        cont = this;

        DaoService.getInstance(this);

        tvLadgerVendorName     = (TextView) rootLayout.findViewById(R.id.tvLadgerVendorName);
        tvLadgerVendorMobile   = (TextView) rootLayout.findViewById(R.id.tvLadgerVendorMobile);
        tvLadgerTotalPurchase  = (TextView) rootLayout.findViewById(R.id.tvLadgerTotalPurchase);
        tvLadgerTotalPaid      = (TextView) rootLayout.findViewById(R.id.tvLadgerTotalPaid);
        tvLadgerOutstanding    = (TextView) rootLayout.findViewById(R.id.tvLadgerOutstanding);
        lvVendorLadger         = (ListView) rootLayout.findViewById(R.id.lvVendorLadger);

        // A missing name shows as an empty string and a missing mobile number as "-", so neither
        // header ever shows the text null.
        tvLadgerVendorName  .setText(vendorName   != null ? vendorName   : "");
        tvLadgerVendorMobile.setText("Mobile: " + (vendorMobile != null ? vendorMobile : "-"));

        Button btnExport = (Button) rootLayout.findViewById(R.id.btnexportvendor);
        // Only attaches the click listener here. No file is written until the user taps the
        // button.
        exportSaleByCatCSV(btnExport);

        // Runs after every header view and the list view are bound, because loadLadger writes into
        // them.
        loadLadger();
    }

    private void loadLadger() {
        // Clearing first lets a repeated call rebuild the list instead of appending duplicate
        // rows.
        ladgerList.clear();

        VendorLadger countLadger = new VendorLadger();
        // The count is fetched first so it can be passed as the max record limit, which makes the
        // find below return every ledger row. Rows are then filtered by vendor in memory.
        long total = (Long) DaoService.getInstance(cont)
                .executeService("VendorLadger", "count", countLadger, null);

        ExtraParams params = new ExtraParams();
        params.setMaxrecord(total);
        List<VendorLadger> all = (List<VendorLadger>) DaoService.getInstance(cont)
                .executeService("VendorLadger", "find", new VendorLadger(), params);
        // A row whose vendor lookup throws, for example when it has no vendor, is logged and left
        // out instead of stopping the load.
        for (VendorLadger l : all) {
            try {
                if (l.getVendorForeignp().getId() == vendorId)
                    ladgerList.add(l);
            } catch(Exception e) {e.printStackTrace();}
        }

        double totalPurchase = 0;
        double totalPaid     = 0;
        double latestOutstanding = 0;

        // Example with two rows in order: a Purchase with grand total 500, Credit, outstanding
        // 500; then a Payment of 200, Debit, outstanding 300. This gives total purchase 500.00,
        // total paid 200.00 and outstanding "CR 300.00".
        for (VendorLadger l : ladgerList) {
            try {
                // A null transaction type counts as a Purchase, and a null credit/debit type
                // counts as Credit. That means a null type adds to purchases but never to paid.
                String txnType = l.getTxnType() != null ? l.getTxnType() : "Purchase";
                if ("Purchase".equals(txnType))
                    totalPurchase += l.getPurchaseForeign().getGrandTotalp();

                String drcr = l.getVendCrDrType() != null ? l.getVendCrDrType() : "Credit";
                if ("Debit".equals(drcr))
                    totalPaid += l.getVendCrDrAmount();

                // The last row in list order wins, so the header shows that row's stored balance.
                // It is not computed from the two sums. If a row throws partway through, whatever
                // that row had not yet added is skipped.
                latestOutstanding = l.getVendOutstanding();
            } catch(Exception e) {e.printStackTrace();}
        }

        tvLadgerTotalPurchase.setText(fmt.format(totalPurchase));
        tvLadgerTotalPaid    .setText(fmt.format(totalPaid));
        tvLadgerOutstanding  .setText(fmtOutstanding(latestOutstanding));

        LadgerAdapter adapter = new LadgerAdapter(cont, ladgerList);
        lvVendorLadger.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

/**
 * Turns a signed balance into a labelled one: -250 becomes "DR 250.00", 250 becomes "CR 250.00",
 * and exactly 0 becomes "0.00" with no prefix.
 */
private static String fmtOutstanding(double outstanding) {
    if(outstanding < 0) {
        return "DR " + new DecimalFormat("#0.00").format(Math.abs(outstanding));
    } else if(outstanding > 0) {
        return "CR " + new DecimalFormat("#0.00").format(outstanding);
    } else {
        return new DecimalFormat("#0.00").format(outstanding);
    }
}

    /**
     * Adapter over the caller's list. It reads the list directly and does not copy it.
     */
    class LadgerAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<VendorLadger> list;

        LadgerAdapter(Context context, List<VendorLadger> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        public int    getCount()              { return list.size(); }
        public Object getItem(int position)   { return list.get(position); }
        public long   getItemId(int position) { return position; }

        public View getView(final int position, View view, ViewGroup parent) {
            // Each call inflates a new row view and does not reuse the one passed in.
            View vi = inflater.inflate(R.layout.vendor_ladger_list_item, parent, false);

            TextView tvDate   = (TextView) vi.findViewById(R.id.tvLadgerDate);
            TextView tvBillId = (TextView) vi.findViewById(R.id.tvLadgerBillId);
            TextView tvAmount = (TextView) vi.findViewById(R.id.tvLadgerAmount);
            TextView tvTxn    = (TextView) vi.findViewById(R.id.tvLadgerTxnType);
            TextView tvDebit  = (TextView) vi.findViewById(R.id.tvLadgerDebit);
            TextView tvBal    = (TextView) vi.findViewById(R.id.tvLadgerRowOutstanding);

            VendorLadger l = list.get(position);

            String dateStr;
            try {
                // Uses the transaction date if set, otherwise the linked purchase's payment date.
                // A missing date or a failed purchase lookup shows "-".
                Date date = (l.getTxnDate() != null) ? l.getTxnDate() : l.getPurchaseForeign().getPaymentDatep();
                dateStr = (date != null) ? sdf.format(date) : "-";
            } catch(Exception e) {
                dateStr = "-";
            }
            tvDate.setText(dateStr);

            try {
                String txnType = (l.getTxnType() != null) ? l.getTxnType() : "Purchase";

                // Purchase and Payment rows both show the linked purchase's bill id, zero padded
                // to seven digits, for example bill 42 becomes "PURCH0000042". Purchase shows the
                // bill's grand total, while every other type shows the row's own credit/debit
                // amount.
                if ("Purchase".equals(txnType)) {
                    tvBillId.setText("" + String.format("PURCH%07d", l.getPurchaseForeign().getBillidp()));
                    tvAmount.setText(fmt.format(l.getPurchaseForeign().getGrandTotalp()));
                } else if ("Payment".equals(txnType)) {
                    tvBillId.setText("" + String.format("PURCH%07d", l.getPurchaseForeign().getBillidp()));
                    tvAmount.setText(fmt.format(l.getVendCrDrAmount()));
                } else {
                    tvBillId.setText("-");
                    tvAmount.setText(fmt.format(l.getVendCrDrAmount()));
                }

                tvTxn.setText(txnType);
                // Each transaction type gets its own text colour. Any type other than Purchase or
                // Payment falls through to the default colour.
                switch (txnType) {
                    case "Purchase": tvTxn.setTextColor(Color.parseColor("#2D3748")); break;
                    case "Payment":  tvTxn.setTextColor(Color.parseColor("#38A169")); break;
                    default:         tvTxn.setTextColor(Color.parseColor("#D69E2E")); break;
                }
            } catch(Exception e) {
                tvBillId.setText("-");
                tvAmount.setText("0.00");
                tvTxn.setText("Purchase");
            }

            // Outside the try, so the stored credit/debit type is shown as it is, even when it is
            // null.
            tvDebit.setText(l.getVendCrDrType());

            tvBal.setText(fmtOutstanding(l.getVendOutstanding()));
            // Negative balances, which are shown with the DR prefix, get a different colour from
            // zero or CR balances.
            tvBal.setTextColor(l.getVendOutstanding() >= 0
                    ? Color.parseColor("#000000") : Color.parseColor("#0000FF"));

            String txnType = (l.getTxnType() != null) ? l.getTxnType() : "Purchase";
            // Purchase rows keep a white background, and every other type gets a light tint so the
            // types stand apart.
            vi.setBackgroundColor("Purchase".equals(txnType)
                    ? Color.parseColor("#FFFFFF") : Color.parseColor("#F7FAFC"));

            return vi;
        }
    }

    
    /**
     * Called once from onCreate to attach the export flow to the button. Everything below runs
     * when the button is tapped.
     */
    private void exportSaleByCatCSV(Button btnExport) {
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txtfilepath;
                boolean sdDisponivel = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdDisponivel) {
                    // An empty ledger only shows the no-records dialog, so the folders are never
                    // created and no file is written.
                    if(ladgerList.size() > 0)
                    {
                        final CharSequence[] item = {"CSV", "Excel", "Text"};
                        String ExternalStorageDirectoryPath = "";

                        int currentapiVersion = Build.VERSION.SDK_INT;

                        try {
                            // From Android R onward, the app's own downloads directory is used.
                            // Older versions write under the root of external storage.
                            if (currentapiVersion >= Build.VERSION_CODES.R) {
                                ExternalStorageDirectoryPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                            } else {
                                ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        File createFolder = new File(ExternalStorageDirectoryPath+ "/VegFruitPOSTablet");
                        // mkdir creates one level at a time, so the parent folder is made before
                        // ReportFolder. If a folder already exists, mkdir just returns false.
                        createFolder.mkdir();
                        final String str = ExternalStorageDirectoryPath + "/VegFruitPOSTablet";
                        File createFolder1 = new File(str + "/ReportFolder");
                        createFolder1.mkdir();
                        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                        builder.setTitle("Select File Type");
                        builder.setItems(item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Item indexes follow the order of item: 0 is CSV, 1 is Excel, 2
                                // is Text. Text uses the CSV writer under a .txt name, so its
                                // content is the same comma-separated data.
                                switch (i) {
                                    case 0:
                                        generateCsvFile20(str + "/ReportFolder/venderladgercsv.csv");
                                        break;
                                    case 1:
                                        try {
                                            generateExcelFile20(str + "/ReportFolder/venderladgerexcel.xls");
                                        } catch (HPSFException e) {
                                            e.printStackTrace();
                                            // generateExcelFile20 reports write errors as
                                            // HPSFException, and this is where they reach the user
                                            // as a save failure.
                                            Utility.showSaveFailed(cont);
                                        }
                                        break;
                                    case 2:
                                        generateCsvFile20(str + "/ReportFolder/venderladgertxt.txt");
                                        break;
                                }
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                        builder.setTitle("Sorry!!!");
                        builder.setMessage("There is no any records to export!!!");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(cont);
                    dialog.setTitle("Sorry!!!");
                    dialog.setMessage("External Memory card is not available for usage.");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    //----------------------------------------Export excel file------------------------------------------------


    protected void generateExcelFile20(String fileLocation) throws HPSFException {
        // Turns every ledger row into six strings in header order, then passes them to
        // exportToExcel20. Unlike the screen, any row that is not a Purchase gets "-" as its bill
        // id, including Payment rows.
        ArrayList<ArrayList<String>> rowListItem = new ArrayList<ArrayList<String>>();
        ArrayList<String> rowListQuestionItem = new ArrayList<String>();
        int i1;
        final int rows = ladgerList.size();

        File f = new File(fileLocation);
        rowListQuestionItem.add("Date");
        rowListQuestionItem.add("Bill-ID");
        rowListQuestionItem.add("Amount");
        rowListQuestionItem.add("Txn Type");
        rowListQuestionItem.add("Credit/Debit");
        rowListQuestionItem.add("Outstanding");
        for(i1 = 0; i1 < rows; i1++) {
            VendorLadger l = (VendorLadger) ladgerList.get(i1);
            ArrayList<String> row = new ArrayList<String>();

            // Same date fallback as the list row: the transaction date, then the purchase payment
            // date, then "-".
            try { Date date = (l.getTxnDate() != null) ? l.getTxnDate() : l.getPurchaseForeign().getPaymentDatep(); row.add(date != null ? sdf.format(date) : "-"); }
            catch(Exception e) { row.add("-"); }

            try {
                String txnType = (l.getTxnType() != null) ? l.getTxnType() : "Purchase";

                if ("Purchase".equals(txnType)){ row.add("" + String.format("PURCH%07d", l.getPurchaseForeign().getBillidp())); }
                else { row.add("-"); }
            } catch(Exception e) { row.add("-"); }

            try { String txnType = (l.getTxnType() != null) ? l.getTxnType() : "Purchase";

                if("Purchase".equals(txnType)){ row.add(fmt.format(l.getPurchaseForeign().getGrandTotalp())); }
                else { row.add(fmt.format(l.getVendCrDrAmount())); }
            } catch(Exception e) { row.add("0.00"); }

            try { row.add(l.getTxnType() != null ? l.getTxnType() : "Purchase"); }
            catch(Exception e) { row.add("Purchase"); }

            // String concatenation writes a null credit/debit type as the text null. The
            // outstanding column uses the same DR/CR labels as the screen.
            row.add("" + l.getVendCrDrType());
            row.add("" + fmtOutstanding(l.getVendOutstanding()));

            rowListItem.add(row);
        }

        exportToExcel20("Test", rowListQuestionItem, rowListItem, f);
    }

    /**
     * Writes the headers into row 0 with centred cells, then each data list into the rows from 1
     * on. Every value, amounts included, is stored as a text cell.
     */
    private void exportToExcel20(String sheetName,ArrayList<String> headerList, ArrayList<ArrayList<String>> dataList,File file) throws HPSFException
    {
        final HSSFWorkbook workbook = new HSSFWorkbook();
        final HSSFSheet sheet = workbook.createSheet(sheetName);
        final HSSFRow headerRow = sheet.createRow(0);

        HSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

        // Column indexes are shorts, as createCell takes them here.
        short col = 0;

        for (String headerData : headerList)
        {
            HSSFCell cell = headerRow.createCell(col++);
            cell.setCellStyle(cellStyle);
            cell.setCellValue(headerData);
        }
        int row = 1;
        for (ArrayList<String> rowData : dataList)
        {
            final HSSFRow dataRow = sheet.createRow(row++);
            col = 0;
            for (String cellData : rowData)
            {
                HSSFCell cell = dataRow.createCell(col++);
                cell.setCellValue(cellData);
            }
        }

        workbook.setSheetName(0, sheetName);
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // The finally block closes the stream even if the write fails. The IOException still
            // reaches the outer catch.
            try {
                workbook.write(out);
            } finally {
                out.close();
            }

            // The save dialog appears only after a successful write. Share sends the file through
            // the app's FileProvider authority with a read grant, so the receiving app can open
            // the content URI.
            AlertDialog.Builder builder = new AlertDialog.Builder(cont);
            builder.setTitle("File Save...");
            builder.setMessage("File is saved at:-\n" + file.getPath());
            builder.setPositiveButton("Close", new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("Share", new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The file is checked again when Share is tapped, since it could have
                            // been removed while the dialog was open.
                            if(file.exists())
                            {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(VendorLadgerReport.this, "com.jalbevel.fruitvegonline.provider", file);
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                intent.setType("application/vnd.ms-excel");
                                startActivity(Intent.createChooser(intent, "Share Report via"));
                            }
                            dialog.dismiss();

                        }
                    });
            builder.show();
        }
        catch (IOException e)
        {
            // Wraps the IO error in the declared exception type so callers handle a single failure
            // type.
            throw new HPSFException(e.getMessage());
        }
    }


    /**
     * Writes a header line, then one comma-separated line per ledger row, with the same columns
     * and fallbacks as the Excel export. Values are written without quotes.
     */
    protected void generateCsvFile20(String sFileName)
    {
        FileWriter writer = null;
        try
        {
            int i;
            final int rows = ladgerList.size();
            // f is kept for the Share button's existence check and FileProvider URI. The writer
            // opens the same path by name.
            File f = new File(sFileName);
            writer = new FileWriter(sFileName);
            writer.append("Date");
            writer.append(',');
            writer.append("Bill-ID");
            writer.append(',');
            writer.append("Amount");
            writer.append(',');
            writer.append("Txn Type");
            writer.append(',');
            writer.append("Credit/Debit");
            writer.append(',');
            writer.append("Outstanding");
            writer.append('\n');
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        for (i = 0; i < rows; i++) {
                VendorLadger l = ladgerList.get(i);

            try { Date date = (l.getTxnDate() != null) ? l.getTxnDate() : l.getPurchaseForeign().getPaymentDatep(); writer.append(date != null ? sdf.format(date) : "-"); }
            catch(Exception e) { writer.append("-"); }
              writer.append(',');

            try {
                String txnTypeNew = (l.getTxnType() != null) ? l.getTxnType() : "Purchase";

                if ("Purchase".equals(txnTypeNew)){ writer.append("" + String.format("PURCH%07d", l.getPurchaseForeign().getBillidp())); }
                else { writer.append("-"); }
            } catch(Exception e) { writer.append("-"); }
              writer.append(',');

            try { String txnTypeNewN = (l.getTxnType() != null) ? l.getTxnType() : "Purchase";

                if("Purchase".equals(txnTypeNewN)){ writer.append(fmt.format(l.getPurchaseForeign().getGrandTotalp())); }
                else { writer.append(fmt.format(l.getVendCrDrAmount())); }
            } catch(Exception e) { writer.append("0.00"); }
              writer.append(',');

            try { writer.append(l.getTxnType() != null ? l.getTxnType() : "Purchase"); }
            catch(Exception e) { writer.append("Purchase"); }
              writer.append(',');

                writer.append("" + l.getVendCrDrType());
              writer.append(',');
                writer.append("" + fmtOutstanding(l.getVendOutstanding()));
              writer.append('\n');
            }

            // The writer is flushed and closed before the dialog, so a shared file is complete.
            // Closing it again in finally has no effect.
            writer.flush();
            writer.close();

            AlertDialog.Builder alertadd = new AlertDialog.Builder(cont);
            alertadd.setTitle("File Save...");
            alertadd.setMessage("File is saved at:-\n" + sFileName);
            alertadd.setPositiveButton("Close", new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            alertadd.setNegativeButton("Share", new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(f.exists())
                            {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(VendorLadgerReport.this, "com.jalbevel.fruitvegonline.provider", f);
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                intent.setType("text/*");
                                startActivity(Intent.createChooser(intent, "Share Report via"));
                            }
                            dialog.dismiss();

                        }
                    });
            alertadd.show();
        }
        catch (IOException e)
        {
            // A write failure removes the partial file and tells the user.
            e.printStackTrace();
            // A non-null writer means the file was opened, so there is something to remove.
            if (writer != null)
            {
                new File(sFileName).delete();
            }
            Utility.showSaveFailed(cont);
        }
        finally
        {
            // Also runs on the error path, so an open writer is released even when writing failed.
            if (writer != null)
            {
                try { writer.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Finishes this screen, then opens the vendor outstanding report. CLEAR_TOP reuses an existing
     * instance of that report in the task and removes the screens above it.
     */
    @Override public void onBackPressed(){
        super.onBackPressed(); finish();
        Intent stkIn = new Intent(this, VendorOutstandingReport.class);
        stkIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(stkIn);
    }
}
