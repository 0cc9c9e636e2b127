/*
 * Lists every vendor from the database in a list view and exports the same list to a CSV, Excel or
 * text file on external storage. onCreate loads the vendors once into bydaylist55, which both the
 * list adapter and the export writers read, so an export reflects the list as it was loaded when
 * the screen opened. The export button opens a file-type chooser: the CSV and text choices share
 * generateCsvFile20, and the Excel choice builds header and row lists and hands them to
 * exportToExcel20. Each writer ends by showing a dialog with the saved path and a Share action
 * that sends the file through a FileProvider URI.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.jalbevel.fruitvegonline.model.Vendor;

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

public class VendorReport extends PocketClinicalBaseActivity {
	
	private Context cont;
	private Button btnexportcustomer;
	private LinearLayout salesByCat;
	private ListView lvsbccustomer;
	private ListAdapter66vv adaptercategory;
	/**
	 * Shared by the list adapter and all three export writers; onCreate replaces it with the query
	 * result.
	 */
	private List<Vendor> bydaylist55=new ArrayList<Vendor>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lifts StrictMode thread-policy checks so the database queries and file writes below can
		// run on the UI thread without being flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		  StrictMode.setThreadPolicy(policy); 
		  
		layoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByCat=(LinearLayout) layoutInflater.inflate(R.layout.vendorreport, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		salesByCat.setLayoutParams(params);
		// The report layout is added to the base activity's dataContainer rather than set as the
		// content view.
		dataContainer.addView(salesByCat);
		cont=VendorReport.this;
		DaoService.getInstance(cont);
		
		btnexportcustomer=(Button)salesByCat.findViewById(R.id.btnexportvendor);
		// Only attaches the click listener; nothing is exported until the button is pressed.
		exportSaleByCatCSV(btnexportcustomer);
		
		lvsbccustomer=(ListView)salesByCat.findViewById(R.id.lvsbcvendor);
		
		// The count becomes the record limit for the following find, so the query is asked for as
		// many rows as exist; for example, 42 vendors gives a limit of 42.
		long count=(long)DaoService.getInstance(cont).executeService("Vendor", "count", new Vendor(), null);
		
		ExtraParams extraparams=new ExtraParams();
		extraparams.setMaxrecord(count);
		
		bydaylist55=(List<Vendor> )DaoService.getInstance(cont).executeService("Vendor", "find", new Vendor(), extraparams);
		adaptercategory= new ListAdapter66vv(cont,bydaylist55);
		
		lvsbccustomer.setAdapter(adaptercategory);
		
		adaptercategory.notifyDataSetChanged();
	}
	private void exportSaleByCatCSV(Button btnexportcustomer) {
		btnexportcustomer.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// An empty list shows the no-records alert instead of creating folders or
					// files.
					if(bydaylist55.size()>0){
					final CharSequence[]  ch={"CSV","Excel","Text"};
					 File folder = null;
					    String extStorageDirectory = "";
					    try {
					        // From API 30 (Android 11) the app-specific Downloads directory is
					        // used; older releases write under the root of external storage.
					        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					            folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString());
					        } else {
					            folder = new File(Environment.getExternalStorageDirectory().toString());
					        }
					        extStorageDirectory = folder.toString();
					    } catch (Exception e) {
					        e.printStackTrace();
					    }

					    File folders = new File(extStorageDirectory + "/VegFruitPOSTablet");
					    // The mkdir result is not checked; on later exports the folders already
					    // exist and it just returns false.
					    folders.mkdir();
					    extStorageDirectory = extStorageDirectory + "/VegFruitPOSTablet";
					    File folderss = new File(extStorageDirectory + "/ReportFolder");
					    folderss.mkdir();
					    // Final so the chooser's anonymous listener can capture it. File names are
					    // fixed, so each export of a type overwrites the previous one.
					    final String extStorageDirectory2 = extStorageDirectory + "/ReportFolder";
					AlertDialog.Builder builder = new AlertDialog.Builder(cont);
					builder.setTitle("Select File Type");
					builder.setItems(ch, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	// The item index follows the order of ch: 0 is CSV, 1 is Excel, 2 is
					    	// Text. Text reuses the CSV writer with a .txt name, so its content is
					    	// the same comma-separated data.
					    	switch (item) {
							case 0:
								generateCsvFile20(extStorageDirectory2+ "/vendorcsv.csv");
								break;
							case 1:
								try {
									generateExcelFile20(extStorageDirectory2+ "/vendorexcel.xls");
								} catch (HPSFException e) {
									e.printStackTrace();
									// The Excel path reports IO failures as HPSFException, so this
									// is where a failed Excel write reaches the user.
									Utility.showSaveFailed(cont);
								}
								break;
							case 2:
								generateCsvFile20(extStorageDirectory2+ "/vendortxt.txt");
								break;
	
							default:
								break;
							}
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
						AlertDialog.Builder aleart=new AlertDialog.Builder(cont);
						aleart.setTitle("Sorry!!!");
						aleart.setMessage("There is no any records to export!!!");
						aleart.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						aleart.show();
					}	
				}else {
					AlertDialog.Builder aleart=new AlertDialog.Builder(cont);
					aleart.setTitle("Sorry!!!");
					aleart.setMessage("External Memory card is not available for usage.");
					aleart.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					aleart.show();
				}
			}
		});
	
	}
	
	/**
	 * Builds the header list and one string list per vendor, then lets exportToExcel20 lay them
	 * out. Each value is concatenated with "" so a null field becomes the text null.
	 */
	protected void generateExcelFile20(String fileName) throws HPSFException {
		ArrayList<ArrayList> u = new ArrayList<ArrayList>();
		ArrayList<String> v = new ArrayList<String>();
		int nRow = 0, i = 0;
		nRow = bydaylist55.size();

		File sdCardDir = new File(fileName);
		v.add("Vendor ID");
		v.add("Vendor Name");
		v.add("Vendor Mobile No");
		v.add("Vendor Address");

		for (i = 0; i < nRow; i++) {
			Vendor vendor=bydaylist55.get(i);
			
			ArrayList<String> v2 = new ArrayList<String>();
			v2.add(""+vendor.getId());
			v2.add(""+vendor.getVendNamenew());
			v2.add(""+vendor.getVendMobilenew());
			v2.add(""+vendor.getVendaddressnew());
			u.add(v2);
		}
		exportToExcel20("Test", v, u, sdCardDir);// Filled the data in excel
	}
	/**
	 * Writes v as row 0 with a centered style and each list in u as the next row (1, 2, ...),
	 * filling cells left to right from column 0. The raw list types are why the unchecked warnings
	 * are suppressed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void exportToExcel20(String sheetName, ArrayList v, ArrayList u,	File sdCardDir) throws HPSFException {
		final HSSFWorkbook wb = new HSSFWorkbook();
		HSSFCellStyle my_style = wb.createCellStyle();
		int i = 1;
		short k = 0;

		final HSSFSheet sheet = wb.createSheet(sheetName);

		Iterator iterU = null;
		Iterator iterV = null;

		HSSFRow row = null;
		HSSFCell cell = null;
		ArrayList v1;

		iterV = v.iterator();
		iterU = u.iterator();

		row = sheet.createRow((short) 0);
		my_style.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		k = 0;
		while (iterV.hasNext()) {
			cell = row.createCell(k);
			cell.setCellStyle(my_style);
			cell.setCellValue((String) iterV.next());
			k++;
		}

		while (iterU.hasNext()) {
			v1 = (ArrayList) iterU.next();
			row = sheet.createRow((short) i);
			i++;

			iterV = v1.iterator();
			k = 0;

			while (iterV.hasNext()) {
				cell = row.createCell(k);
				cell.setCellValue((String) iterV.next());
				k++;
			}
		}

		wb.setSheetName(0, sheetName);
		FileOutputStream fileOut;
		try {
			// FileOutputStream truncates any existing file at this path, and the finally block
			// closes it even when write fails.
			fileOut = new FileOutputStream(sdCardDir);
			try {
				wb.write(fileOut);
			} finally {
				fileOut.close();
			}
			// The saved-path dialog appears only after a successful write; an IOException skips it
			// and is rethrown as HPSFException for the caller.
			AlertDialog.Builder aleart=new AlertDialog.Builder(cont);
			aleart.setTitle("File Save...");
			aleart.setMessage("File is saved at:-\n"+sdCardDir.getAbsolutePath());
			aleart.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			aleart.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(sdCardDir.exists()){                
					     Intent email=new Intent(Intent.ACTION_SEND);
					     email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					     // The read-URI grant lets the chosen receiving app open the content URI.
					     // The authority string has to match the FileProvider declared for the
					     // app, or getUriForFile throws.
					     email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				            Uri uri = FileProvider.getUriForFile(VendorReport.this,"com.jalbevel.fruitvegonline.provider",sdCardDir);
				            email.putExtra(Intent.EXTRA_STREAM, uri);
					     
					     email.setType("application/vnd.ms-excel");
					     startActivity(Intent.createChooser(email, "Share Report via"));
		   		
					     }
					dialog.dismiss();
				}
			});
			
			
			aleart.show();
		} catch (IOException e) {
			throw new HPSFException(e.getMessage());
		}

	}
	
	
	/**
	 * Writes a header line and then one comma-separated line per vendor. Only name and address
	 * pass through Utility.csvField; id and mobile are written as they are.
	 */
	protected void generateCsvFile20(String sfileName) {
		try {
			int i;
			int nRow = 0;
			nRow = bydaylist55.size();
			File sdCardDir = new File(sfileName);
			String string = "";
			// FileWriter on a path overwrites any earlier file, and the finally block closes it
			// whether or not the rows were written.
			FileWriter fileWriter = new FileWriter(sfileName);
			try {
			fileWriter.append("Vendor ID");
			fileWriter.append(',');
			fileWriter.append("Vendor Name");
			fileWriter.append(',');
			fileWriter.append("Vendor Mobile No");
			fileWriter.append(',');
			fileWriter.append("Vendor Address");
			fileWriter.append('\n');
			for (i = 0; i < nRow; i++) {
				Vendor vendor=bydaylist55.get(i);
				
				fileWriter.append(""+vendor.getId());
				fileWriter.append(',');
				fileWriter.append(Utility.csvField(""+vendor.getVendNamenew()));
				fileWriter.append(',');
				fileWriter.append(""+vendor.getVendMobilenew());
				fileWriter.append(',');
				fileWriter.append(Utility.csvField(""+vendor.getVendaddressnew()));
				fileWriter.append('\n');
			}
			fileWriter.flush();
			} finally {
				fileWriter.close();
			}
			string = "File is saved at:-\n" + sfileName;
			AlertDialog.Builder aleart=new AlertDialog.Builder(cont);
			aleart.setTitle("File Save...");
			aleart.setMessage(string);
			aleart.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			aleart.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(sdCardDir.exists()){                
					     Intent email=new Intent(Intent.ACTION_SEND);
					     email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					     email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				            Uri uri = FileProvider.getUriForFile(VendorReport.this,"com.jalbevel.fruitvegonline.provider",sdCardDir);
				            email.putExtra(Intent.EXTRA_STREAM, uri);
					   
					     email.setType("text/*");
					     startActivity(Intent.createChooser(email, "Share Report via"));
		   		
					     }
					dialog.dismiss();
				}
			});
			
			
			aleart.show();
		} catch (IOException e) {
			// Any IO failure, including failure to open the writer, ends here without the saved
			// dialog.
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		}
	}
	
	/**
	 * Back finishes this screen and explicitly opens SellActivity instead of returning to whatever
	 * was beneath it in the stack.
	 */
	@Override
	public void onBackPressed() 
	   {  
		  super.onBackPressed();
		  finish();
	      Intent intent=new Intent(VendorReport.this,SellActivity.class);
	      startActivity(intent);
	   }
}
