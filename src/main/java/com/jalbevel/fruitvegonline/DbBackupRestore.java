/*
 * An Android screen that backs up, restores or resets the app's SQLite database by copying the
 * database file as a whole. onCreate builds the screen inside the base activity's container, wires
 * three buttons to their click handlers, creates the folder tree on external storage and fills a
 * spinner with the file names found in RestoreFolder. Each click handler works out the storage
 * root again at click time: on Android 11 and later it is the app-specific Downloads directory,
 * and on older versions it is the external storage root. Backup copies the live database out under
 * a timestamped name. Restore copies the chosen file over the live database. Fresh reset first
 * copies bundled asset images and a bundled database out, then copies that database over the live
 * one. Both restore paths finish this activity and open SellActivity, and the back key does the
 * same.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fields layoutInflater, dataContainer and context are not declared in this class, so they are
 * inherited from PocketClinicalBaseActivity, which must set them before this onCreate uses them.
 */
public class DbBackupRestore extends PocketClinicalBaseActivity {

    private Button btnbackup, btnrestore,btnrestorefresh;
    private Spinner spinbrowsefile;
    private LinearLayout backrest;
    private List<String> myList;
    private ArrayAdapter<String> adapterfile;
    private TextView txtbackup, txtrestore,txtrestorefresh;
    private Context con;
    /**
     * This is appended directly to the storage root string, so it keeps its leading slash to act
     * as the path separator.
     */
    private String mainFolder = "/VegFruitPOSTablet";
    /**
     * The click handlers spell out "/BackupFolder" and "/RestoreFolder" as literals, so renaming
     * these constants changes only the folders that onCreate creates and lists.
     */
    private static final String backupFolder = "/BackupFolder",restoreFolder = "/RestoreFolder",DATABASE_PATH = "//data//com.jalbevel.fruitvegonline/databases/FruitVegPOSTablet.db";


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Every file copy in this class runs on the main thread inside click handlers, and this
        // permissive policy stops StrictMode from flagging that disk I/O.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backrest = (LinearLayout) layoutInflater.inflate(R.layout.dbbackup, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        backrest.setLayoutParams(param);

        con = this;
        DaoService.getInstance(this);
        dataContainer.addView(backrest);

        txtbackup = (TextView) backrest.findViewById(R.id.txtbackup);
        txtrestore = (TextView) backrest.findViewById(R.id.txtrestore);
        spinbrowsefile = (Spinner) backrest.findViewById(R.id.spinbrowsefile);

        Calendar cal = Calendar.getInstance();
        // The pattern uses a 12-hour clock with an AM/PM marker, and it uses hyphens instead of
        // slashes or colons so the text can sit inside a file name. backupDbMethod uses the same
        // pattern, so the example shown matches real backup names.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy hh-mma");
        String strdate = sdf.format(cal.getTime());

        String str = "Save your Database."
                + "\n\nSaved Database file location is (mnt/sdcard/VegFruitPOSTablet/BackupFolder/...)."
                + "\n\nAnd file name is FruitVegPOSTablet(Date&Time).db"
                + "\n\nHere Date & Time are as per file created."
                + "\nEx. FruitVegPOSTablet " + strdate + ".db";
        txtbackup.setText(str);

        String strrestore = "Restore your Database."
                + "\n\nTo Restore file first copy file from (mnt/sdcard/VegFruitPOSTablet/BackupFolder/...) to (mnt/sdcard/VegFruitPOSTablet/RestoreFolder/...)."
                + "\n\nSelect file from Browse and click on Restore";
        txtrestore.setText(strrestore);

        btnbackup = (Button) backrest.findViewById(R.id.btnbackup);
        backupDbMethod(btnbackup);

        btnrestore = (Button) backrest.findViewById(R.id.btnrestore);
        restoreDbMethod(btnrestore);

        txtrestorefresh = (TextView) backrest.findViewById(R.id.txtrestorefresh);
        txtrestorefresh.setText("Load Fresh Database.\n\nLoad Fresh Databse of Bakery Shop items.\nIt will remove all current data from application and replace fresh data.");
        btnrestorefresh = (Button) backrest.findViewById(R.id.btnrestorefresh);
        restoreDbMethodfresh(btnrestorefresh);

        // When storage is not mounted, no folders are created and the spinner never gets an
        // adapter; the user sees only the dialog below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String strDirectory = "";
            try {
                // If getting the root throws, the root stays empty, so every path below starts at
                // "/VegFruitPOSTablet" in the filesystem root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    File File = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    strDirectory = File.toString();

                } else{
                    strDirectory = Environment.getExternalStorageDirectory().toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                strDirectory = "";
            }


            /*****************************create directory on sdcard******************************************/
            File f = new File(strDirectory + mainFolder);
            // mkdir creates one level only, so the parent folder must be made before its two
            // children. Its result is ignored, and folders that already exist are left as they
            // are.
            f.mkdir();

            f = new File(strDirectory + mainFolder + backupFolder);
            f.mkdir();

            f = new File(strDirectory + mainFolder + restoreFolder);
            f.mkdir();

            myList = new ArrayList<String>();
            File dest1 = new File(strDirectory + mainFolder + restoreFolder);
            File[] flist = dest1.listFiles();

            // myList was created empty just above, so this always puts a blank entry first.
            // restoreDbMethod treats that blank selection as "no file selected".
            if (myList.size() <= 0) {
                myList.add("");
            }

            // listFiles returns null when the folder cannot be read, and the null check then
            // leaves only the blank entry. Names are added in whatever order listFiles returns
            // them, and only names are stored, not paths.
            for (int i = 0; flist != null && i < flist.length; i++) {
                myList.add(flist[i].getName());
            }


            adapterfile = new ArrayAdapter<String>(this, R.layout.custom_spinner_list, myList);
            adapterfile.setDropDownViewResource(R.layout.customer_spinner);
            spinbrowsefile.setAdapter(adapterfile);
            adapterfile.notifyDataSetChanged();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            builder.setTitle("Sorry!!!");
            builder.setMessage("External Memory card is not available for usage.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {

                }
            });
            builder.show();
        }
    }

    /**
     * Attaches the fresh-load handler. When clicked, it remakes the folder tree, copies every
     * asset under "Images" into the Images folder, then copies the asset "databasebackup.db" into
     * RestoreFolder and from there over the live database.
     */
    private void restoreDbMethodfresh(Button btnrestorefresh) {

        btnrestorefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This resolves the root the same way as onCreate; if resolving throws, it stays
                // empty and the paths fall back to the filesystem root.
                String strDirectory = "";
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        File File = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        strDirectory = File.toString();

                    }else {
                        strDirectory = Environment.getExternalStorageDirectory().toString();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    new File(strDirectory + "/VegFruitPOSTablet").mkdir();
                    new File(strDirectory + "/VegFruitPOSTablet/BackupFolder").mkdir();
                    new File(strDirectory + "/VegFruitPOSTablet/RestoreFolder").mkdir();

                    // This is the target folder for the asset images copied below. Existing files
                    // with the same names are overwritten.
                    new File(strDirectory + "/VegFruitPOSTablet/Images").mkdir();


                    try{
                        String strAssetPath = "";
                        File fileImagesPath = null;
                        AssetManager assetManager = getAssets();

                        String[] fileNames = null;
                        try {
                            // If listing fails, fileNames stays null and the loop below throws.
                            // The catch at the end of this block takes that, skips the image step
                            // and moves on to the database step.
                            fileNames = assetManager.list("Images");
                        } catch (IOException e) {
                            Log.e("ERROR", "Failed to get asset file list.", e);
                        }

                        for (String fileName : fileNames) {


                            // The same path is rebuilt on every pass; mkdir runs only when the
                            // folder is missing, and a failed mkdir skips that one image.
                            strAssetPath = strDirectory + "/VegFruitPOSTablet/Images";

                            fileImagesPath = new File(strAssetPath);
                            boolean FileCreateSuccess = true;
                            if (!fileImagesPath.exists()) {
                                FileCreateSuccess = fileImagesPath.mkdir();
                            }

                            if (FileCreateSuccess) {
                                InputStream in = null;
                                OutputStream out = null;
                                try {
                                    in = assetManager.open("Images/" + fileName);

                                    out = new FileOutputStream(strAssetPath + "/" + fileName);
                                    Log.i("WEBVIEW",strAssetPath + "/" + fileName);
                                    copyFile(in, out);
                                    // Each stream is set to null after it is closed, so the
                                    // finally block's closeQuietly does nothing for it. If an
                                    // exception hits midway, finally closes whichever stream was
                                    // opened.
                                    in.close();
                                    in = null;
                                    out.flush();
                                    out.close();
                                    out = null;
                                } catch (IOException e) {
                                    Log.e("ERROR", "Failed to copy asset file: " + fileName, e);
                                } finally {
                                    closeQuietly(in);
                                    closeQuietly(out);
                                }

                            }

                        }
                    }catch(Exception ex){
                        System.out.println("error to copy images from asset");
                        ex.printStackTrace();
                    }

                    String [] files = null;
                    AssetManager assetManager = con.getAssets();
                    try {
                        // This lists the asset root. Only an entry named databasebackup.db, in any
                        // letter case, triggers the restore; any other entry is only printed.
                        files = assetManager.list("");
                    } catch (IOException e) {
                        Log.e("tag", e.getMessage());
                    }
                    for(String filename : files){
                        System.out.println("File name => "+filename);

                        if(filename.equalsIgnoreCase("databasebackup.db")){

                            InputStream in = null;
                            OutputStream out = null;
                            try{

                                in = assetManager.open(filename);

                                out = new FileOutputStream(strDirectory + "/VegFruitPOSTablet/RestoreFolder/" + filename);
                                copyFile(in, out);
                                in.close();
                                in = null;
                                out.flush();
                                out.close();
                                out = null;
                                System.out.println("copy done==========");
                                File sd = Environment.getDataDirectory();
                                File data = getDatabasePath("FruitVegPOSTablet.db");
                                // The file is reopened by its fixed lower-case name. This matches
                                // the entry copied above only when that asset name is already
                                // lower case.
                                File backupDB = new File(strDirectory, "/VegFruitPOSTablet/RestoreFolder/databasebackup.db");
                                // copyDatabase truncates the file at getDatabasePath and writes
                                // the copied bytes over it, replacing the whole database file in
                                // one step.
                                copyDatabase(backupDB, data);

                                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(DbBackupRestore.this);
                                SharedPreferences.Editor myeditors = myPrefs.edit();
                                // The key is stored in default shared preferences with its
                                // spelling as shown, so any reader must use the same string.
                                myeditors.putString("databsefresh", "yes");
                                myeditors.commit();

                                // The activity finishes before SellActivity starts, so this screen
                                // is not left on the back stack.
                                DbBackupRestore.this.finish();
                                Intent i = new Intent(DbBackupRestore.this, SellActivity.class);
                                startActivity(i);

                            }
                            catch(Exception ex){
                                System.out.println("errorrrrrrrrrrrrrrrrr=======");
                                ex.printStackTrace();
                                Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_LONG).show();
                                Log.e("tag", ex.getMessage());
                            }
                            finally {
                                closeQuietly(in);
                                closeQuietly(out);
                            }


                        }
                    }

                }catch(Exception ex){
                    System.out.println("error to restore databse===============");
                    ex.printStackTrace();
                }




            }
        });




    }

    /**
     * The source channel is opened first, so a missing source throws before the destination is
     * opened, and the destination file is left untouched. Opening the destination creates it or
     * truncates it to zero, and then src.size() bytes are requested from position 0. Closing each
     * channel also closes the stream under it.
     */
    private void copyDatabase(File from, File to) throws IOException {
        FileChannel src = null, dst = null;
        try {
            src = new FileInputStream(from).getChannel();
            dst = new FileOutputStream(to).getChannel();
            dst.transferFrom(src, 0, src.size());
        } finally {
            closeQuietly(src);
            closeQuietly(dst);
        }
    }

    /**
     * This accepts null so finally blocks can pass streams that were never opened. It swallows
     * IOException so a close failure cannot hide the exception that caused the finally block to
     * run.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * This reads in 1024-byte chunks until read returns -1, and writes only the count actually
     * read. For example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes. It neither
     * flushes nor closes either stream; callers do that.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Attaches the backup handler. It copies the live database to a timestamped file in
     * BackupFolder, shows the saved path, then offers to share the file by email.
     */
    private void backupDbMethod(Button btnbackup) {

        btnbackup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy hh-mma");
                    String strdate = sdf.format(cal.getTime());

                    // The timestamp has minute resolution, so two backups taken in the same minute
                    // get the same name and the second overwrites the first.
                    final String strfilename = mainFolder + "/BackupFolder/FruitVegPOSTablet " + strdate + ".db";
                    String strDirectory = "";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                            File File = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            strDirectory = File.toString();

                        }else {
                            strDirectory = Environment.getExternalStorageDirectory().toString();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    File sd = Environment.getDataDirectory();
                    File data = getDatabasePath("FruitVegPOSTablet.db");
                    // File(parent, child) joins the root and this slash-led relative path into one
                    // path.
                    final File backupDB = new File(strDirectory, strfilename);
                    // BackupFolder must already exist, since it is created only in onCreate's
                    // mounted branch. If it is missing, opening the output throws and the outer
                    // catch shows a toast instead of the success dialog.
                    copyDatabase(data, backupDB);

                    String strshow = backupDB.toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setTitle("Backup Database");
                    builder.setMessage("Backup Successfully!!!" + "\n\nFile saved at-\n\n" + strshow);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(con);
                            builder1.setTitle("Email Database");
                            builder1.setMessage("Are you want to send Database in Email?");

                            builder1.setPositiveButton("YES",new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int i) {

                                    // The authority must match the FileProvider declared for the
                                    // app, and the backup file must lie under a path that provider
                                    // exposes; otherwise getUriForFile throws inside this dialog
                                    // callback.
                                    Uri attachment = FileProvider.getUriForFile(con, "com.jalbevel.fruitvegonline.provider", backupDB);
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    // The receiving mail app gets a content URI rather than a file
                                    // path, and this flag grants it read access to that URI.
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    sendIntent.setType("vnd.android.cursor.dir/email");
                                    // A single empty recipient is passed, so the user fills in the
                                    // address in the chosen mail app.
                                    String to[] = { "" };
                                    sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
                                    // the attachment
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
                                    // the mail subject
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Database Backup");
                                    startActivity(Intent.createChooser(sendIntent, "Send email..."));
                                }
                            });

                            builder1.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int i) {
                                    dialog.dismiss();
                                }
                            });

                            builder1.show();
                        }
                    });

                    builder.show();

                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Attaches the restore handler. It takes the spinner's chosen name, asks for confirmation,
     * then copies that file from RestoreFolder over the live database.
     */
    private void restoreDbMethod(Button btnrestore) {

        btnrestore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The blank first spinner entry trims to length 0, which leads to the "File is not
                // selected" toast instead of the dialog.
                final String filename = spinbrowsefile.getSelectedItem().toString().trim();
                if ((filename.length()) > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setTitle("Restore Database");
                    builder.setMessage("Are you sure want to Restore Database file?"
                            + "\n\nIt will remove all current data from application and replace data from Restore file.");
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int i) {
                                    try {

                                        String strDirectory = "";
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                                                File File = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                                strDirectory = File.toString();

                                            }else {
                                                strDirectory = Environment.getExternalStorageDirectory().toString();

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Only the file name is stored in the spinner, so the full
                                        // path is rebuilt here from the root worked out at click
                                        // time plus the RestoreFolder literal.
                                        String strfilename = mainFolder + "/RestoreFolder/"+ filename;

                                        File sd = Environment.getDataDirectory();
                                        File data = getDatabasePath("FruitVegPOSTablet.db");
                                        File backupDB = new File(strDirectory, strfilename);
                                        // The success dialog is built only if this copy returns
                                        // normally; a missing or unreadable file ends in the toast
                                        // below and leaves the live database unchanged.
                                        copyDatabase(backupDB, data);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(con);
                                        builder.setTitle("Restore Database");
                                        builder.setMessage("Your Database has been restored successfully!!!");
                                        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int i) {


                                                        // The activity finishes before SellActivity starts,
                                                        // so this screen is not left on the back stack.
                                                        DbBackupRestore.this.finish();
                                                        Intent i1 = new Intent(DbBackupRestore.this, SellActivity.class);
                                                        startActivity(i1);
                                                    }
                                                });
                                        builder.show();

                                    } catch (Exception e) {
                                        Toast.makeText(getBaseContext(),e.toString(), Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int i) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    Toast.makeText(getBaseContext(),"File is not selected!!!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Back first runs the default handling, then finishes and opens SellActivity, so leaving this
     * screen always lands on the selling screen rather than the previous activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(new Intent(this, SellActivity.class));
    }
}
