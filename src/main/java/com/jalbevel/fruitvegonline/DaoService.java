/*
 * Routes database requests and receipt printing through one shared instance. executeService turns
 * a simple class name into a model class, picks a DatabaseHelper operation from the method name's
 * prefix and returns the query result or a small JSON status string. writeFile saves receipt text
 * under the external-storage print folder and starts a directory observer on first use.
 * printToStar and getStarPrinterStatus talk to a USB Star printer through the static context,
 * which only getInstance sets.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jalbevel.fruitvegonline.db.DatabaseHelper;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DaoService {
	/**
	 * Set by the constructor; static, so the whole class shares the helper obtained for the first
	 * context.
	 */
	static DatabaseHelper dbHelper = null;
	private static Context context = null;
	private static final String MODEL_PATH = "com.jalbevel.fruitvegonline.model.";
	private static final String METHOD_INSERT = "insert";
	private static final String METHOD_UPDATE = "update";
	private static final String METHOD_DELETE = "delete";
	private static final String METHOD_DELETE_ALL = "deleteall";
	private static final String METHOD_FIND = "find";
	private static final String METHOD_GET = "get";
	private static final String METHOD_GETTABLEITEMCOUNT = "count";
	private static final String METHOD_CLEAR = "clear";
	private static final String METHOD_RESET = "reset";
	private static final String METHOD_SEQ = "sequence";
	private static final String METHOD_SALEBYDATE = "salebydate";
	private static final long ROW_PER_PAGE = 5;
	private static DaoService daoService;
	private static final String PRINT_FILE_PATH= "/FruitVegPOS/Print/";
	/**
	 * Created by the first writeFile call that finds storage mounted, and never replaced
	 * afterwards.
	 */
	private static MyDirObserver myDirObserver = null;
	private DaoService(Context context) {
		dbHelper = DatabaseHelper.getHelper(context);
		DaoService.context = context;
	}

	/**
	 * Synchronized so two threads can't both build the instance; the first call's context is kept
	 * and later contexts are ignored.
	 */
	public synchronized static DaoService getInstance(Context context) {
		if (daoService == null) {
			daoService = new DaoService(context);
		}
		return daoService;
	}

	/**
	 * Runs a DAO operation on the model class named by className; the
	 * operation is chosen by the prefix of methodName.
	 * 
	 * @param className simple name of the model class
	 * @param methodName operation name
	 * @param baseEntity entity to operate on
	 * @return the query result or a JSON status string
	 */
	public Object executeService(String className, String methodName,
			BaseEntity baseEntity, ExtraParams extraParams) {
		Object objectResult = "";
		// Class name, method name and entity must all be present; otherwise the result is the
		// 'Parameter invalid.' JSON.
		if ((!(className == null) && !className.equals("") && !className
				.equals("null"))
				&& (!(methodName == null) && !methodName.equals("") && !methodName
						.equals("null"))
				&& (!(baseEntity == null) && !baseEntity.equals("") && !baseEntity
						.equals("null"))) {
			try {

				// Matching ignores case and goes by prefix, so 'findByName' or 'FIND' both reach
				// the find branch, and the first branch whose prefix matches wins.
				String methodCall = methodName.toLowerCase();
				Class<? extends BaseEntity> aClass = null;
				Long id = baseEntity.getId();
				// Page size is 5 unless extraParams gives a positive maxrecord: a maxrecord of 20
				// gives maxRec 20, while zero or a negative value keeps 5.
				long maxRec = ROW_PER_PAGE;// default value
				if (extraParams != null && extraParams.getMaxrecord() > 0)
					maxRec = extraParams.getMaxrecord();
				// The simple name is prefixed with the model package, so "Item" resolves to
				// com.jalbevel.fruitvegonline.model.Item.
				aClass = (Class<? extends BaseEntity>) Class.forName(MODEL_PATH + className);

				if (methodCall.startsWith(METHOD_GET)) {
					return dbHelper.queryById(id, aClass);
				} else if (methodCall.startsWith(METHOD_INSERT)) {
					// Only a return value of 1 counts as success; any other count skips the
					// return, so the method ends with the empty string in objectResult.
					if (dbHelper.create(baseEntity, aClass) == 1) {
						return "{\"result\":\"success\"}";
					}
				} else if (methodCall.startsWith(METHOD_UPDATE)) {
					dbHelper.update(baseEntity, aClass);
					return "{\"result\":\"success\"}";
				} else if (methodCall.startsWith(METHOD_DELETE)) {
					dbHelper.deleteById(id, aClass);
					return "{\"result\":\"success\"}";
				} else if (methodCall.startsWith(METHOD_RESET)) {
					dbHelper.resetTables(aClass);
					return "{\"result\":\"success\"}";
				} else if (methodCall.startsWith(METHOD_CLEAR)) {
					dbHelper.clearTables(aClass);
					return "{\"result\":\"success\"}";
				} else if (methodCall.startsWith(METHOD_DELETE_ALL)) {
					dbHelper.deleteById(id, aClass);
					return "{\"result\":\"success\"}";
				} else if (methodCall.startsWith(METHOD_FIND)) {
					// With ROW_PER_PAGE at 5, the start row passed is -5; findsequence and
					// salebydate get the same value.
					long startRow = -1 * ROW_PER_PAGE;
					return dbHelper.find(baseEntity, aClass, startRow, maxRec);
				} else if (methodCall.startsWith(METHOD_SEQ)) {
					long startRow = -1 * ROW_PER_PAGE;
					return dbHelper.findsequence(baseEntity, aClass, startRow,
							maxRec);
				} else if (methodCall.startsWith(METHOD_SALEBYDATE)) {
					long startRow = -1 * ROW_PER_PAGE;
					return dbHelper.salebydate(baseEntity, aClass, startRow,
							maxRec, extraParams);
				} else if (methodCall.startsWith(METHOD_GETTABLEITEMCOUNT)) {
					return dbHelper.getRecordCount(aClass);
				}

				else {
					return "{\"result\":\"No method found with name "
							+ methodCall + "\"}";
				}
			} catch (Exception e) {
				// Any failure, such as an unknown class name in Class.forName, becomes the error
				// JSON and is not rethrown.
				objectResult = "{\"result\":\"error\"}";
				e.printStackTrace();
			}
		} else {
			objectResult = "{\"result\":\"Parameter invalid.\"}";
		}

		return objectResult;
	}

	public static void writeFile(String content, String fileName, String printervalue ) {

		FileWriter fw = null;
		System.out.println("enter in writefile===========");

		// When storage isn't mounted, nothing is written or printed and the call only logs.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.i("file-write", "External SD card not mounted");
		} else {
			File root = Environment.getExternalStorageDirectory();
			String path=root.getAbsoluteFile()+PRINT_FILE_PATH;
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if(myDirObserver == null) {
				System.out.println("start mydirectory observation=========== ");
				// The observer watches the print folder with the printervalue of the call that
				// created it; later calls' printervalue is not passed to it.
				myDirObserver = new MyDirObserver(path, printervalue);
				myDirObserver.startWatching();
			}
			try {
				Log.i("path", path);
				System.out.println("printFilePath==" + path + "/" + fileName);
				File myFile = new File(path, fileName);
				// A new file is created empty and not sent to PrintUtil here; an existing file is
				// printed with the new content before it is overwritten.
				if (!myFile.exists()) {
					System.out.println("File Doesn't Exists!------");
					myFile.createNewFile();
				}else{
					System.out.println("File Exists!------");
					PrintUtil.doPrint(content, path+"/"+fileName, "",printervalue);
				}

				// FileWriter without the append flag truncates the file, so it holds only this
				// call's content.
				fw = new FileWriter(myFile);
				fw.append(content);
				fw.flush();

			} catch (IOException e) {
				Log.w("file", "Unable to write", e);
				e.printStackTrace();
			} catch (Exception e) {
				Log.w("file", "error", e);
				e.printStackTrace();
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						Log.w("file", "Exception closing file", e);
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void printToStar(String PrintDataString) {
		StarIOPort port = null;
		 try {
			
			byte[] printData = PrintDataString.getBytes();
		 		// Opens the USB printer with a 10000 ms timeout, using the static context that
		 		// only getInstance sets.
		 		port = StarIOPort.getPort("USB:", "mini", 10000, context);
				
				port.writePort(printData, 0, printData.length);
				// ESC d 2: feed and cut the paper
				byte[] cmd = new byte[3];
				cmd[0] = 0x1b;
				cmd[1] = 0x64;
				cmd[2] = 0x32;
				port.writePort(cmd, 0, cmd.length);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			// The port is released even when a write throws, so later calls can open it again.
			if (port != null) {
				try { 
					StarIOPort.releasePort(port);
				} catch (StarIOPortException e1) {
					e1.printStackTrace();
			}
		}
	}
	}
	
	public static String getStarPrinterStatus(){
		StarIOPort port = null ;
		String message = "";
		try {
            //Connection
            port = StarIOPort.getPort("USB:", "mini", 10000,context);
            
            try {
              // Waits half a second after opening the port before reading status; an interruption
              // is ignored and the read goes ahead.
              Thread.sleep(500);
            } catch (InterruptedException e) {}

            StarPrinterStatus status = port.retreiveStatus(); 
            
            // Paper and cover flags are reported only when the printer is offline; an online
            // printer gets just 'Printer is Online'.
            if(status.offline == false) {
                  message = "Printer is Online";
            } else {
                  message = "Printer is offline";
                  if (status.receiptPaperEmpty == true) {
                        message = message + "\nPaper is Empty";
                  }
                  if (status.coverOpen == true) {
                        message = message + "\nCover is Open";
                  }
            }
            
      } catch (StarIOPortException e) {
    	  // Port errors are returned as this message rather than thrown.
    	  message = "Failed to connect to printer";
      } finally {
            if(port != null) {
                  try {
                        StarIOPort.releasePort(port);
                  } catch (StarIOPortException e) {
                  }
            }
      } 

     return message;
	}
}
