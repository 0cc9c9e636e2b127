/*
 * A singleton maps a model class name and a method verb onto DatabaseHelper calls, returning
 * entities, counts or small JSON-style status strings. getInstance must run first: it sets the
 * static dbHelper and context that the other methods use. writeFile writes text into a Print
 * folder under external storage and keeps one shared directory observer. It prints only when the
 * file already existed. The two Star methods open the USB port "mini", write to it or query it,
 * and always release it.
 */
package com.jalbevel.fruitvegonline.db;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jalbevel.fruitvegonline.ExtraParams;
import com.jalbevel.fruitvegonline.MyDirObserver;
import com.jalbevel.fruitvegonline.PrintUtil;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DaoService {
    /**
     * Set by the constructor. It is static, so executeService reaches the helper through the class
     * rather than the instance.
     */
    public static DatabaseHelper dbHelper;

    private static final String MODEL_PATH = "com.jalbevel.fruitvegonline.model.";

    private static final String METHOD_GET = "get";
    private static final String METHOD_INSERT = "insert";
    private static final String METHOD_UPDATE = "update";
    private static final String METHOD_DELETE = "delete";
    private static final String METHOD_RESET = "reset";
    private static final String METHOD_CLEAR = "clear";
    private static final String METHOD_DELETE_ALL = "deleteall";
    private static final String METHOD_FIND = "find";
    private static final String METHOD_SEQ = "sequence";
    private static final String METHOD_SALEBYDATE = "salebydate";
    private static final String METHOD_GETTABLEITEMCOUNT = "count";


    /**
     * Default page size when params give no positive maxrecord. It also forms the fixed offset in
     * executeService.
     */
    private static final long ROW_PER_PAGE = 5;

    /**
     * The single instance, created lazily inside the synchronized getInstance.
     */
    private static DaoService daoService;
    /**
     * Created on the first writeFile call and kept afterwards. Later calls only change its printer
     * name.
     */
    private static MyDirObserver myDirObserver;
    /**
     * Set by the constructor. printToStar, getStarPrinterStatus and writeFile on newer Android
     * read it, so they rely on getInstance having run.
     */
    private static Context context = null;

    private DaoService(Context context) {
        dbHelper = DatabaseHelper.getHelper(context);
        DaoService.context = context;
    }

    /**
     * Synchronized so that two threads cannot both construct the instance. Only the first caller's
     * context is kept, and later context arguments are ignored.
     */
    public static synchronized DaoService getInstance(Context context) {
        if(daoService == null) {
            daoService = new DaoService(context);
        }
        return daoService;
    }

    /**
     * Dispatches on the prefix of the lowercased method name, tested in the order written. For
     * example, "GetItem" becomes "getitem" and takes the get branch. Any exception, including an
     * unknown class name, returns the error string.
     */
    public Object executeService(String className, String method, BaseEntity entity, ExtraParams params) {
        // The invalid-parameter result is returned when any of the three is missing.
        if( (className == null || className.equals("") || className.equals("null")) ||
                (method == null || method.equals("") || method.equals("null")) ||
                (entity == null || entity.equals("") || entity.equals("null")))
        {
            return "{\"result\":\"Parameter invalid.\"}";
        } else {
            try {
                // Lowercasing lets "Insert" or "INSERT" match the lowercase prefix constants.
                method = method.toLowerCase();
                long id = entity.getId();
                long maxRecord;
                // A null params or a maxrecord of zero or less falls back to 5. For example,
                // maxrecord 20 gives 20 and maxrecord 0 gives 5.
                if(params != null && params.getMaxrecord() > 0) {
                    maxRecord = params.getMaxrecord();
                } else {
                    maxRecord = ROW_PER_PAGE;
                }
                // Always -5, whatever params hold. It is passed unchanged to find, sequence and
                // salebydate.
                long offset = -1 * ROW_PER_PAGE;
                // For example, "Item" resolves to com.jalbevel.fruitvegonline.model.Item. An
                // unknown name throws and yields the error result.
                Class<? extends BaseEntity> className1 = Class.forName(MODEL_PATH + className).asSubclass(BaseEntity.class);
                if (method.startsWith(METHOD_GET)) {
                    return dbHelper.queryById(id, className1);
                } else if (method.startsWith(METHOD_INSERT)) {
                    // Insert reports success only when create returns 1. Any other count returns
                    // an empty string.
                    if(dbHelper.create(entity, className1) == 1) {
                        return "{\"result\":\"success\"}";
                    } else {
                        return "";
                    }
                } else if (method.startsWith(METHOD_UPDATE)) {
                    // Success is reported whenever update returns without throwing.
                    dbHelper.update(entity, className1);
                    return "{\"result\":\"success\"}";
                } else if (method.startsWith(METHOD_DELETE)) {
                    dbHelper.deleteById(id, className1);
                    return "{\"result\":\"success\"}";
                } else if (method.startsWith(METHOD_RESET)) {
                    dbHelper.resetTables(className1);
                    return "{\"result\":\"success\"}";
                } else if (method.startsWith(METHOD_CLEAR)) {
                    dbHelper.clearTables(className1);
                    return "{\"result\":\"success\"}";
                } else if (method.startsWith(METHOD_DELETE_ALL)) {
                    dbHelper.deleteById(id, className1);
                    return "{\"result\":\"success\"}";
                }
                else if (method.startsWith(METHOD_FIND)) {
                    // Returns whatever the helper's find gives for this entity and page.
                    return dbHelper.find(entity, className1, offset, maxRecord);
                } else if (method.startsWith(METHOD_SEQ)) {
                    return dbHelper.findsequence(entity, className1, offset, maxRecord);
                }else if (method.startsWith(METHOD_SALEBYDATE)) {
                    return dbHelper.salebydate(entity, className1, offset, maxRecord,params);
                }else if (method.startsWith(METHOD_GETTABLEITEMCOUNT)) {
                    // Ignores the entity's fields and returns the helper's row count for the
                    // class.
                    return dbHelper.getRecordCount(className1);
                } else {
                    // An unmatched verb echoes the lowercased name back in the message.
                    return "{\"result\":\"No method found with name " + method + "\"}";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "{\"result\":\"error\"}";
            }
        }
    }


    public static void writeFile(String data, String fname, String printer_name) {
        String path = null;
        System.out.println("enter in writefile===========");
        try {
            // From Android 11 the app-specific Downloads folder is used; older versions use the
            // external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                path =   context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
            }else{
                path =   Environment.getExternalStorageDirectory().toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure getting the directory falls back to an empty base path instead of
            // aborting the write.
            path = "";
        }

        // mkdirs also creates missing parents and just returns false when the folder exists, so
        // repeated calls do not fail.
        File folder = new File(path+"/VegFruitPOSTablet");
        folder.mkdirs();

        File folderPrint = new File(path+"/VegFruitPOSTablet/Print");
        folderPrint.mkdirs();

        final String fpath = path+"/VegFruitPOSTablet/Print";
        File filePrint = new File(fpath);
        if (!filePrint.exists()) {
            filePrint.mkdirs();
        }

        // The observer is started once; each call hands it this bill's printer_name, so every
        // bill follows its own Print/Cancel choice.
        if(myDirObserver == null) {
            System.out.println("start mydirectory observation=========== " );
            myDirObserver = new MyDirObserver(fpath, printer_name);
            myDirObserver.startWatching();
        }
        myDirObserver.setPrtysno(printer_name);

        // Closed inside the try and again in finally. Closing an already-closed FileWriter has no
        // effect, so the second close only matters when append or the first close throws.
        FileWriter writer = null;
        try {
            try {
                Log.i("path", fpath 		);
                String printFilePath = fpath + "/" + fname;
                System.out.println("printFilePath==" + printFilePath);
                File file = new File(fpath, fname);
                // The file is written and closed first; an existing file is then printed with the
                // new data. A missing file is only created and written here.
                boolean existed = file.exists();
                if (!existed) {
                    System.out.println("File Doesn't Exists!------");
                    file.createNewFile();
                } else {
                    System.out.println("File Exists!------");
                }
                // FileWriter(file) truncates, so the file holds only this call's data.
                writer = new FileWriter(file);
                writer.append(data);
                writer.close();
                if (existed) {
                    // doPrint receives the data, the full file path, an empty third argument and
                    // this call's printer name.
                    PrintUtil.doPrint(data, fpath + "/" + fname,"",printer_name);
                }
            } catch (IOException e) {
                Log.w("file", "Unable to write", e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.w("file", "error", e);
                e.printStackTrace();
            } finally {
                if (writer != null)
                    writer.close();
            }
        } catch (IOException e) {
            Log.w("file", "Exception closing file", e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the text to the USB Star port "mini" with a 10000 ms timeout, then sends the feed
     * command. Errors are only printed, and the port is released in finally even after a failure.
     */
    public static void printToStar(String data) {
        StarIOPort port = null;
        try {
            // getBytes() uses the platform default charset.
            byte[] bytearray = data.getBytes();
            int fromIndex = 0;


            port = StarIOPort.getPort("USB:", "mini", 10000, context);

            port.writePort(bytearray, fromIndex, bytearray.length);
            // ESC d n: feed 50 lines after the receipt
            byte[] value = new byte[]{(byte)27, (byte)100, (byte)0};
            // Overwrites the count byte n with 50.
            value[2] = (byte)50;
            // Written after the receipt bytes, so the feed follows the printed text.
            port.writePort(value, 0, 3);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (port != null) {
                try{
                    StarIOPort.releasePort(port);
                }catch(StarIOPortException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a human-readable status. If opening the port or reading the status throws, the
     * default "Failed to connect to printer" is returned.
     */
    public static String getStarPrinterStatus() {
        StarIOPort starIOport = null;
        String result  = "Failed to connect to printer";

        try	{
            starIOport = StarIOPort.getPort("USB:", "mini", 10000, context); // 10000 ms timeout
            try {
                // Pauses 500 ms after opening the port and before reading status. An interruption
                // is ignored.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            StarPrinterStatus retreiveStatus = starIOport.retreiveStatus();
            // Offline status can gain extra lines. For example, offline with paper empty and cover
            // open yields three lines.
            if (retreiveStatus.offline) {
                // Offline Error
                result  = "Printer is offline";
                if (retreiveStatus.receiptPaperEmpty) {
                    result  +="\nPaper is Empty";
                }
                if (retreiveStatus.coverOpen    ) {
                    result  +="\nCover is Open";
                }
            } else {
                // When online, paper and cover flags are not reported.
                result  ="Printer is Online";
            }
        } catch (StarIOPortException e) {
        } finally {
            if (starIOport != null) {
                try {
                    // Release failures are swallowed, so the computed result is still returned.
                    StarIOPort.releasePort(starIOport);
                } catch(StarIOPortException e) {
                }
            }
        }
        return result;

    }
}
