/*
 * Shows every stored Supervisor record in a list and lets the user export that same list to a CSV,
 * Excel or text file in a report folder on external storage. onCreate counts the records through
 * DaoService, fetches that many into bydaylist55, binds them to the list adapter and wires the
 * export button. The click handler, generateCsvFile20 and generateExcelFile20 all read
 * bydaylist55, so every export reflects the records loaded when the screen was created. Each
 * successful write opens a dialog that either closes or shares the file through a FileProvider
 * URI, and back navigation leaves for SellActivity.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Supervisor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SupervisorReport extends PocketClinicalBaseActivity {

    private Context cont;
    private ListView lvsbccustomer;
    private LinearLayout salesByCat;
    private ListAdapter66ss adaptercategory;
    private Button btnexportcustomer;
    /**
     * Holds the records loaded in onCreate; the list adapter and all three export writers read it,
     * and an empty list makes the export button show the no-records dialog instead of the
     * file-type picker.
     */
    private List<Supervisor> bydaylist55 = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A permit-all thread policy turns off StrictMode detection, so the DAO queries below and
        // the file writes in the click handlers run on the main thread without violations being
        // reported.
        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // layoutInflater and dataContainer are not declared here and come from
        // PocketClinicalBaseActivity; the report layout is inflated and added into that container
        // at full width and height instead of being set as the content view.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.supervisorreport, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        salesByCat.setLayoutParams(layoutParams);
        dataContainer.addView(salesByCat);
        cont = this;
        DaoService.getInstance(this);
        btnexportcustomer = (Button) salesByCat.findViewById(R.id.btnexportvendor);
        // The listener is attached before the list is loaded, but it reads bydaylist55 only when
        // clicked, so it sees the list assigned below.
        exportSaleByCatCSV(btnexportcustomer);
        lvsbccustomer = (ListView) salesByCat.findViewById(R.id.lvsbcvendor);
        // The row count is fetched first and passed as the max-record limit, so the find call is
        // bounded by the current number of Supervisor rows; a null count result would throw here
        // when unboxed to long.
        long count = (Long) DaoService.getInstance(cont).executeService("Supervisor", "count", new Supervisor(), null);
        ExtraParams extraParams = new ExtraParams();
        extraParams.setMaxrecord(count);
        // This replaces the empty list created at field initialisation; the adapter is built on
        // this list.
        bydaylist55 = (List) DaoService.getInstance(cont).executeService("Supervisor", "find", new Supervisor(), extraParams);
        adaptercategory = new ListAdapter66ss(cont, bydaylist55);
        lvsbccustomer.setAdapter(adaptercategory);
        adaptercategory.notifyDataSetChanged();
    }

    private void exportSaleByCatCSV(Button btnexportcustomer) {
        // The handler checks that storage is mounted and that records exist, creates the output
        // folders, then asks which format to write.
        btnexportcustomer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only the mounted state proceeds; any other state, including read-only media,
                // shows the unavailable dialog.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    if (bydaylist55.size() > 0) {
                        final CharSequence[] items = { "CSV", "Excel", "Text" };
                        String extStorageDirectory = "";
                        try {
                            // On Android 11 (API 30) and later the app-specific Downloads
                            // directory is used; earlier versions use the shared external storage
                            // root. If either lookup throws, the exception is logged and the base
                            // path is cleared.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                                extStorageDirectory = context
                                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                            } else {
                                extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            extStorageDirectory = "";
                        }
                        // mkdir creates only one level and its result is ignored, so the app
                        // folder must be made before ReportFolder inside it; an existing folder is
                        // left as is.
                        final File file = new File(extStorageDirectory + "/VegFruitPOSTablet");
                        file.mkdir();
                        extStorageDirectory = extStorageDirectory + "/VegFruitPOSTablet";
                        final File reportlog = new File(extStorageDirectory + "/ReportFolder");
                        reportlog.mkdir();
                        // A final copy is needed because the anonymous dialog listener can only
                        // capture effectively final locals, and extStorageDirectory is reassigned
                        // above.
                        final String extStorageDirectory2 = extStorageDirectory;
                        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                        builder.setTitle("Select File Type");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // The picked index follows the items array: 0 is CSV, 1 is Excel,
                                // 2 is Text. Text reuses the CSV writer, so the .txt file holds
                                // the same comma-separated lines.
                                switch (item) {
                                    case 0:
                                        generateCsvFile20(extStorageDirectory2+ "/ReportFolder/supervisorcsv.csv");
                                        break;
                                    case 1:
                                        // Excel write failures arrive as HPSFException because
                                        // exportToExcel20 wraps IO errors in it; CSV IO errors are
                                        // handled inside generateCsvFile20 itself.
                                        try {
                                            generateExcelFile20(extStorageDirectory2+ "/ReportFolder/supervisorexcel.xls");
                                        } catch (HPSFException e) {
                                            e.printStackTrace();
                                            Utility.showSaveFailed(cont);
                                        }
                                        break;
                                    case 2:
                                        generateCsvFile20(extStorageDirectory2+ "/ReportFolder/supervisortxt.txt");
                                        break;
                                }
                            }
                        });
                        // The picker is shown without waiting; the file is written later, on the
                        // dialog's click callback.
                        builder.create().show();
                    }else{
                        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(cont);
                        alertdialogbuilder.setTitle("Sorry!!!");
                        alertdialogbuilder.setMessage("There is no any records to export!!!");
                        alertdialogbuilder.setPositiveButton("", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        alertdialogbuilder.show();
                    }
                } else {
                    AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(cont);
                    alertdialogbuilder.setTitle("Sorry!!!");
                    alertdialogbuilder.setMessage("External Memory card is not available for usage.");
                    alertdialogbuilder.setPositiveButton("", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    alertdialogbuilder.show();
                }
            }
        });
    }

    /**
     * Builds the four header labels and one four-string row per supervisor, then passes them to
     * exportToExcel20 with the sheet name "Test". Each value is concatenated onto an empty string,
     * so a null field becomes the text "null" instead of failing.
     */
    protected void generateExcelFile20(String str) throws HPSFException {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        int size = bydaylist55.size();
        Supervisor salesByList;
        ArrayList arrayList3;
        final File file = new File(str);
        arrayList2.add("Supervisor ID");
        arrayList2.add("Supervisor Name");
        arrayList2.add("Supervisor Mobile No");
        arrayList2.add("Supervisor Address");

        for (int i = 0; i < size; i++) {
            salesByList = bydaylist55.get(i);
            arrayList3 = new ArrayList();
            arrayList3.add("" + salesByList.getId());
            arrayList3.add("" + salesByList.getSupervisorNamenew());
            arrayList3.add("" + salesByList.getSupervisorMobilenew());
            arrayList3.add("" + salesByList.getSupervisoraddressnew());
            arrayList.add(arrayList3);
        }
        exportToExcel20("Test", arrayList2, arrayList, file);
    }

    /**
     * Writes the header list into row 0 with one shared cell style, each data list into the
     * following rows with one cell per string, saves the workbook to file and then opens the
     * close/share dialog. Any IOException is rethrown as HPSFException carrying the same message.
     */
    private void exportToExcel20(String sheetName, ArrayList<String> arrayList,
                                 ArrayList<ArrayList<String>> arrayList2, final File file) throws HPSFException {
        HSSFWorkbook hSSFWorkbook = new HSSFWorkbook();
        HSSFSheet createSheet = hSSFWorkbook.createSheet(sheetName);
        HSSFRow createRow = createSheet.createRow(0);
        HSSFCellStyle createCellStyle = hSSFWorkbook.createCellStyle();
        createCellStyle.setAlignment((short) 2);
        short s = 0;
        // The column index s is a short and is advanced in the loop update, so header i lands in
        // column i.
        for (Iterator<String> it = arrayList.iterator(); it.hasNext(); s = (short) (s + 1)) {
            HSSFCell createCell = createRow.createCell(s);
            createCell.setCellStyle(createCellStyle);
            createCell.setCellValue(it.next());
        }
        // Data rows start at 1 because row 0 holds the headers; i2 is the next free row. Example:
        // three supervisors fill rows 1, 2 and 3.
        int i = 1;
        for (ArrayList<String> arrayList3 : arrayList2) {
            int i2 = i + 1;
            HSSFRow createRow2 = createSheet.createRow(i);
            short s2 = 0;
            for (Iterator<String> it2 = arrayList3.iterator(); it2.hasNext(); s2 = (short) (s2 + 1)) {
                createRow2.createCell(s2).setCellValue(it2.next());
            }
            i = i2;
        }
        // Index 0 is the single sheet created above.
        hSSFWorkbook.setSheetName(0, sheetName);
        try {
            // The stream is closed in finally, so a failed write does not leave it open; the saved
            // dialog is built only after both write and close succeed.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                hSSFWorkbook.write(fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(cont);
            alertBuilder.setTitle("File Save...");
            alertBuilder.setMessage("File is saved at:-\n" + file.getPath());
            alertBuilder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface alertdialog, int id) {
                            alertdialog.dismiss();
                        }
                    }
            );

            alertBuilder.setNegativeButton(
                    "Share",
                    new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface alertdialog, int id) {
                            // Sharing is silently skipped if the file no longer exists. The
                            // content URI comes from FileProvider under this authority, and
                            // FLAG_GRANT_READ_URI_PERMISSION gives the receiving app read access
                            // to it instead of a raw file path.
                            if (file.exists()) {
                                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SupervisorReport.this,"com.jalbevel.fruitvegonline.provider",file));
                                // MIME type for the legacy binary .xls format written by
                                // HSSFWorkbook.
                                intent.setType("application/vnd.ms-excel");
                                startActivity(Intent.createChooser(intent, "Share Report via"));
                            }
                            alertdialog.dismiss();
                        }
                    }
            );
            alertBuilder.show();
        } catch (IOException e) {
            throw new HPSFException(e.getMessage());
        }
    }

    /**
     * Writes a header line and one line per supervisor to filename; it serves both the .csv and
     * the .txt option. Name and address pass through Utility.csvField, while ID and mobile number
     * are appended as they are. An IOException is logged and shows the save-failed message instead
     * of the saved dialog.
     */
    protected void generateCsvFile20(String filename)
    {
        try {
            int size = bydaylist55.size();
            // file is used only by the share action for its existence check and URI; writing goes
            // through the name, and FileWriter replaces any existing content.
            final File file = new File(filename);
            FileWriter fileWriter = new FileWriter(filename);
            try {
            fileWriter.append("Supervisor ID");
            fileWriter.append(',');
            fileWriter.append("Supervisor Name");
            fileWriter.append(',');
            fileWriter.append("Supervisor Mobile No");
            fileWriter.append(',');
            fileWriter.append("Supervisor Address");
            fileWriter.append('\n');

            // Every record ends with '\n', so N supervisors give N + 1 lines including the header.
            for (int i = 0; i < size; i++) {
                Supervisor customer = bydaylist55.get(i);
                fileWriter.append("" + customer.getId());
                fileWriter.append(',');
                fileWriter.append(Utility.csvField("" + customer.getSupervisorNamenew()));
                fileWriter.append(',');
                fileWriter.append("" + customer.getSupervisorMobilenew());
                fileWriter.append(',');
                fileWriter.append(Utility.csvField("" + customer.getSupervisoraddressnew()));      fileWriter.append('\n');
            }
            fileWriter.flush();
            } finally {
                // close runs even if an append throws, and the exception then skips the saved
                // dialog and reaches the catch below.
                fileWriter.close();
            }

            // Reached only after the file was fully written and closed.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(cont);
            alertBuilder.setTitle("File Save...");
            alertBuilder.setMessage("File is saved at:-\n" + filename);
            alertBuilder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertdialog, int id) {
                            alertdialog.dismiss();
                        }
                    }
            );

            alertBuilder.setNegativeButton(
                    "Share",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertdialog, int id) {
                            if (file.exists()) {
                                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SupervisorReport.this, "com.jalbevel.fruitvegonline.provider", file));
                                // A text wildcard type covers both the .csv and the .txt output.
                                intent.setType("text/*");
                                startActivity(Intent.createChooser(intent, "Share Report via"));
                            }
                            alertdialog.dismiss();
                        }
                    }
            );
            alertBuilder.show();
        }catch(IOException e)
        {
            e.printStackTrace();
            Utility.showSaveFailed(cont);
        }
    }


    /**
     * After the default back handling and finish, SellActivity is started explicitly, so back
     * leads to the sell screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = new Intent(SupervisorReport.this, SellActivity.class);
        startActivity(intent);
    }
}
