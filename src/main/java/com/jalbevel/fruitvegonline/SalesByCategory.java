/*
 * Shows a sales report grouped by product category for a date range picked with two date dialogs,
 * and exports that report as CSV, Excel or plain text. Pressing refresh or toggling either
 * checkbox runs refreshSalesByMethod, which parses the two date fields, loads the matching sales
 * through DaoService, and fills salelist, catlist and catprice1 before binding them to the two
 * list views. The export writers read those same three fields, so they always write what the last
 * refresh produced. Until a refresh finds at least one category, export only shows a no-records
 * dialog. Each writer overwrites a fixed file name under ReportFolder and then offers to share it
 * through a FileProvider.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;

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
import java.util.Collection;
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

/**
 * Nothing is loaded in onCreate; both lists stay empty until the user presses refresh or clicks a
 * checkbox.
 */
public class SalesByCategory extends PocketClinicalBaseActivity {

/*Defining Variables*/
	private LinearLayout salesByCat;
	/**
	 * Adapter for salelist, rebuilt on every refresh.
	 */
	private ArrayAdapter<String> adaptertodaylist;
	/**
	 * salelist holds exactly four formatted amounts in the order sub, tax, discount, grand,
	 * matching the subcolumn labels in both writers; catlist holds distinct category names in
	 * first-seen order, and its index is the row index into catprice1.
	 */
	private ArrayList<String> salelist, catlist;
	private SBCListAdapter adaptercategory;
	private ListView lvsbccategory,lvsbcsaleslist;
	/**
	 * Indexed by the zero-based Calendar.MONTH value, so 0 gives "Jan". The resulting text must
	 * match the "dd MMM, yyyy" pattern parsed with Locale.ENGLISH in refreshSalesByMethod.
	 */
	private String[] arrMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Two fixed decimals with at least one integer digit, so 1234.5 prints as 1234.50 and 0 prints
	 * as 0.00.
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");
	/**
	 * Prefixed to every amount shown or exported. It is set at the end of onCreate, which is
	 * before any refresh can run.
	 */
	static String currencysymbol = "";
	private Context cont;
	/**
	 * These views are static, so they are shared by every instance of this activity; onDestroy
	 * clears them only if they still point at this instance's views.
	 */
	static TextView textviewsbcsubttl,textviewsbctaxttl;
	private EditText edtsbcdatefromday,edtsbcdatetoday;
	private CheckBox checkboxsbcsub,checkboxsbctax;
	private TextView lblsbddate;
	private Button btnexportsalesbycategory,btnsbcrefresh;
	/*LIst
	 * Sale*/
	private List<Sale> salesbydatelist;
	/**
	 * Scratch fields that the refresh loops overwrite on each iteration.
	 */
	private Sale sale;
	private SaleProduct saleProduct;
	/**
	 * One row per catlist entry: [0] item total price, [1] item tax, [2] row grand total (sub plus
	 * tax), [3] item discount. It starts with zero rows, so the export check treats this as "no
	 * records" before the first refresh.
	 */
	private double catprice1[][] = new double[0][4];
	
	/*Declaring Date And Time Variable*/
	private  int mDay,mDay1,mMonth,mMonth1,mYear,mYear1;
	/**
	 * Keys passed to showDialog and matched in onCreateDialog: 0 is the from-date picker, 1 is the
	 * to-date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID1 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Permits every operation on the main thread, so the database queries and file writes
		// started from click handlers here are not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.salesbycategory, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		salesByCat.setLayoutParams(layoutParams);
		// The inflated report layout goes inside the base activity's dataContainer rather than
		// replacing the content view.
		dataContainer.addView(salesByCat);

		cont = this;

		/*Declaring Required Variable*/
		DaoService.getInstance(this);

		btnexportsalesbycategory = (Button) salesByCat.findViewById(R.id.btnexportsalesbycategory);
		// Only attaches the export click listener; nothing is written until the button is pressed.
		exportSaleByCatCSV(btnexportsalesbycategory);
		/*Referring Control*/
		edtsbcdatefromday = (EditText) salesByCat.findViewById(R.id.edtsbcdatefromday);
		edtsbcdatetoday = (EditText) salesByCat.findViewById(R.id.edtsbcdatetoday);
		btnsbcrefresh = (Button) salesByCat.findViewById(R.id.btnsbcrefresh);
		// Attaches the refresh listener before the views it reads are looked up; this works
		// because those views are only read once a click happens.
		updateByDate(btnsbcrefresh);
		lvsbccategory = (ListView) salesByCat.findViewById(R.id.lvsbccategory);
		lvsbcsaleslist = (ListView) salesByCat.findViewById(R.id.lvsbcsaleslist);
		lblsbddate = (TextView) salesByCat.findViewById(R.id.lblsbddate);
		checkboxsbcsub = (CheckBox) salesByCat.findViewById(R.id.checkboxsbcsub);
		checkboxsbctax = (CheckBox) salesByCat.findViewById(R.id.checkboxsbctax);
		textviewsbcsubttl = (TextView) salesByCat.findViewById(R.id.textviewsbcsubttl);
		textviewsbctaxttl = (TextView) salesByCat.findViewById(R.id.textviewsbctaxttl);
		// Both checkboxes start checked, matching their total views, which are visible until a
		// checkbox is cleared.
		checkboxsbctax.setChecked(true);
		checkboxsbcsub.setChecked(true);
		/*Fetching Current Date And Time*/
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// The to-date picker has its own fields, so changing one picker does not move the other's
		// starting date.
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH);
		mDay1 = c.get(Calendar.DAY_OF_MONTH);



		/*Setting Current Date For #1*/
		try{
			// Both fields start at today, so a refresh with no changes covers midnight to 23:59:00
			// of the current day.
			edtsbcdatefromday.setText(mDay + " " + arrMonth[mMonth] + ", " + mYear);
		}catch(Exception e){
			e.printStackTrace();
		}

		/*Setting Current Date For #2*/
		try{
			edtsbcdatetoday.setText(mDay + " " + arrMonth[mMonth] + ", " + mYear);
		}catch(Exception e){
			e.printStackTrace();
		}

		/*Event Listener For From Date Picker*/
		edtsbcdatefromday.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,
					MotionEvent event) {
				// Returning false lets the EditText keep handling the touch. The managed dialog is
				// built once by onCreateDialog and reused on later calls.
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});

		/*Event Listener For To Date Picker*/
		edtsbcdatetoday.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,
					MotionEvent event) {
				showDialog(DATE_DIALOG_ID1);
				return false;
			}
		});

		checkboxsbcsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the subtotal view without removing its space, then rebuilds the report so
				// the adapter gets the new checkbox state.
				if(checkboxsbcsub.isChecked() == false){
					textviewsbcsubttl.setVisibility(View.INVISIBLE);
				}else{
					textviewsbcsubttl.setVisibility(View.VISIBLE);
				}
				refreshSalesByMethod();
			}
		});

		checkboxsbctax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkboxsbctax.isChecked() == false){
					textviewsbctaxttl.setVisibility(View.INVISIBLE);
				}else{
					textviewsbctaxttl.setVisibility(View.VISIBLE);
				}
				refreshSalesByMethod();
			}
		});

		/*Fetching Currency Symbol*/
		currencysymbol = ((AppSetting)DaoService.getInstance(cont).executeService("AppSetting", "get", new BaseEntity(1L), null)).getCurrency() + "";

	}




	/*Export Sale By Category to External Memory*/
	private void exportSaleByCatCSV(Button btnexportsalesbycategory) {
		btnexportsalesbycategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks that shared storage is mounted before building any path; otherwise only
				// an explanatory dialog is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					/*Creating Internal Folders & Files*/
					if((catprice1.length) > 0){
						final CharSequence[] fileformat = { "CSV", "Excel", "Text"};
						String storageRoot;
						try {
							// From Android R onward the report goes under the app-specific
							// Downloads directory; earlier versions use the root of external
							// storage. If resolving the path throws, the root becomes empty and
							// the folder path starts at "/".
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								storageRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
							} else {
								storageRoot = Environment.getExternalStorageDirectory().toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
							storageRoot="";
						}
						File folder = new File(storageRoot + "/VegFruitPOSTablet");
						// mkdir creates one level only and its result is ignored, so the parent
						// folder is created first and an existing folder is left as is.
						folder.mkdir();
						final String extStorageDirectory = storageRoot + "/VegFruitPOSTablet";
						File folder1 = new File(extStorageDirectory + "/ReportFolder");
						folder1.mkdir();

						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Select File Type");
						builder.setItems(fileformat, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// The item index follows the fileformat order. The text option
								// reuses the CSV writer, so the .txt file has the same content as
								// the .csv file.
								switch (item) {
								case 0:
									generateCsvFile20(extStorageDirectory + "/ReportFolder/salesbycategoriescsv.csv");
									break;
								case 1:
									try {
										generateExcelFile20(extStorageDirectory + "/ReportFolder/salesbycategoriesexcel.xls");
									} catch (HPSFException e) {
										e.printStackTrace();
										// exportToExcel20 wraps any IOException in HPSFException,
										// so a failed write reaches this handler and shows the
										// save-failed message.
										Utility.showSaveFailed(cont);
									}
									break;
								case 2:
									generateCsvFile20(extStorageDirectory + "/ReportFolder/salesbycategoriestxt.txt");
									break;
								}
							}
						});
						AlertDialog alert11 = builder.create();
						alert11.show();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("There is no any records to export!!!");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								//Do nothing but close the dialog
								dialog.dismiss();
							}
						});
						builder.show();
					}
				}else{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
					alertDialogBuilder.setTitle("Sorry!!!");
					alertDialogBuilder.setMessage("External Memory card is not available for usage.");
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { } }
					);
					alertDialogBuilder.show();
				}
			}
		});
	}

	/**
	 * Builds the sheet as a list of rows, each row a list of strings: a date row, one labelled row
	 * per salelist entry, a column header row, and then one row per category. exportToExcel20
	 * turns these rows into cells.
	 */
	protected void generateExcelFile20(String fileName) throws HPSFException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String csvFilename = fileName;
		//Summary row labels
		String[] subcolumn = {"Sub Total","Tax Total","Bill Discount Total", "Grand Total"};
		ArrayList sheetDataList = new ArrayList();
		ArrayList headerDataList = new ArrayList(); 
		File f = new File(csvFilename);
		ArrayList childDataList = new ArrayList();
		childDataList.add("Date");
		childDataList.add(lblsbddate.getText() + "");
		sheetDataList.add(childDataList);      
		// salelist has four entries, so this loop stays within the four subcolumn labels.
		for(int i=0; i<salelist.size(); i++){

			ArrayList childDataListsub = new ArrayList();
			childDataListsub.add(subcolumn[i] + "");
			childDataListsub.add(salelist.get(i) + "");
			sheetDataList.add(childDataListsub);  

		}

		ArrayList childDataListhd = new ArrayList();
		childDataListhd.add("Category");
		childDataListhd.add("Grand Total");
		childDataListhd.add("Sub Total");
		childDataListhd.add("Tax Total");
		childDataListhd.add("Item Discount Total");
		sheetDataList.add(childDataListhd);  
		
		/*Looping For Fetching Totals
		 * Of Sales*/
		for(int ls=0; ls<catlist.size(); ls++){
						
			ArrayList childDataListdtl = new ArrayList();
			childDataListdtl.add(catlist.get(ls) + "");
			// Columns are written as grand [2], sub [0], tax [1] and discount [3], following the
			// header order above rather than the array order.
			childDataListdtl.add(currencysymbol + formatter.format(catprice1[ls][2]) + "");
			childDataListdtl.add(currencysymbol + formatter.format(catprice1[ls][0]) + "");
			childDataListdtl.add(currencysymbol + formatter.format(catprice1[ls][1]) + "");
			childDataListdtl.add(currencysymbol + formatter.format(catprice1[ls][3]) + "");
			sheetDataList.add(childDataListdtl);  
		}

		// headerDataList is empty, so row 0 of the sheet gets no cells and the data starts on row
		// 1.
		exportToExcel20("Test", headerDataList, sheetDataList, f);
	}

	/**
	 * Writes an old-format .xls workbook with a single sheet. sheetheader fills row 0, and each
	 * list in sheetData becomes the next row with one string cell per element in order.
	 */
	private  void exportToExcel20(String sheetName, ArrayList sheetheader,
			ArrayList sheetData, File file) throws HPSFException   
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(sheetName);

		HSSFRow row = sheet.createRow(0); //Create new Row

		HSSFCellStyle cellStyleBold = wb.createCellStyle();
		cellStyleBold.setAlignment((short) 2); // centred
		Iterator<ArrayList> iterator = sheetheader.iterator();  
		short cellIndex = 0;  
		/*Creating Header Cells*/
		while (iterator.hasNext())   
		{  
			HSSFCell cell = row.createCell(cellIndex);  
			cell.setCellStyle(cellStyleBold);  
			cell.setCellValue(iterator.next().toString());  
			cellIndex++;  
		}

		// Now Create the rest Sheet Data Values 
		int rowIndex = 1;   
		iterator = sheetData.iterator();   

		while (iterator.hasNext())   
		{  
			row = sheet.createRow(rowIndex++);  

			ArrayList<String> childDataList = (ArrayList<String>)iterator.next();  
			Iterator<String> childIterator = childDataList.iterator();  

			cellIndex=0;  

			while(childIterator.hasNext())  
			{  
				// Every value is stored as a string cell, including the formatted amounts, so the
				// spreadsheet does not treat them as numbers.
				row.createCell(cellIndex).setCellValue((String)childIterator.next());  
				cellIndex++;  
			}  
		}

		wb.setSheetName(0, sheetName);
		try
		{
			// The finally block closes the stream even if writing throws; the IOException is then
			// rethrown as HPSFException by the outer catch.
			FileOutputStream os = new FileOutputStream(file);
			try {
				wb.write(os);
			} finally {
				os.close();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n" + file.getPath());
			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					//Do nothing but close the dialog
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Sharing goes through a content URI from the FileProvider authority, and the
					// read-grant flag lets the chosen app open the file without storage
					// permission.
					if (file.exists()){
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(SalesByCategory.this, "com.jalbevel.fruitvegonline.provider", file);
						share.putExtra(Intent.EXTRA_STREAM, uri);
						share.setType("application/vnd.ms-excel");
						startActivity(Intent.createChooser(share, "Share Report via"));
					}
					dialog.dismiss();
				}
			});
			builder.show();          
		}
		catch (IOException e)
		{
			throw new HPSFException(e.getMessage());
		}
	}
	
	/**
	 * Writes a report with the date line, a blank line, four "label = amount" summary lines, a
	 * blank line, a comma-separated header, and one comma-separated line per category. Only the
	 * header and category lines use commas.
	 */
	protected void generateCsvFile20(String path) {
		FileWriter fw = null;
		try {
			String[] subcolumn = {"Sub Total","Tax Total","Discount Total", "Grand Total"};
			File f;
			f = new File(path);
			fw = new FileWriter(path);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			fw.append("Date ");
			fw.append(lblsbddate.getText() + "");
			fw.append('\n');
			fw.append('\n');
			/*Looping For Fetching Totals
			 * Of Sales*/
			for(int ls=0; ls<salelist.size(); ls++){
				// The index runs over salelist's four entries, which line up with the four labels.
				fw.append(subcolumn[ls] + "");
				fw.append(' ');
				fw.append('=');
				fw.append(' ');
				fw.append(salelist.get(ls) + "");
				fw.append('\n');
			}
			fw.append('\n');
			fw.append("Category");
			fw.append(',');
			fw.append("Grand Total");
			fw.append(',');
			fw.append("Sub Total");
			fw.append(',');
			fw.append("Tax Total");
			fw.append(',');
			fw.append("Item Discount Total");
			fw.append('\n');

			/*Looping For Fetching Totals
			 * Of Sales*/
			for(int ls=0; ls<catlist.size(); ls++){
				// Category names are the only free text in a row, so they alone go through
				// Utility.csvField. The amounts are built from the currency symbol and the fixed
				// two-decimal format.
				fw.append(Utility.csvField(catlist.get(ls) + ""));
				fw.append(',');
				fw.append(currencysymbol + formatter.format(catprice1[ls][2]) + "");
				fw.append(',');
				fw.append(currencysymbol + formatter.format(catprice1[ls][0]) + "");
				fw.append(',');
				fw.append(currencysymbol + formatter.format(catprice1[ls][1]) + "");
				fw.append(',');
				fw.append(currencysymbol + formatter.format(catprice1[ls][3]) + "");
				fw.append('\n');
			}
			fw.flush();
			// The writer is closed before the dialog offers sharing, so the shared file is
			// complete; closing it again in finally has no effect.
			fw.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n" + path);
			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					//Do nothing but close the dialog
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (f.exists()){
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(SalesByCategory.this, "com.jalbevel.fruitvegonline.provider", f);
						share.putExtra(Intent.EXTRA_STREAM, uri);
						// A generic text MIME type is used because this method writes both the
						// .csv and the .txt files.
						share.setType("text/*");
						startActivity(Intent.createChooser(share, "Share Report via"));
					}
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (IOException e) {
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		} finally {
			// The finally block releases the file handle when an exception skips the close on the
			// success path.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/*Refresh Sale List Based On Selected
	 * Date Ranges*/
	private void refreshSalesByMethod(){
		// The checkbox states are captured for SBCListAdapter; the lists are replaced with new
		// instances, so the previous results are discarded.
		boolean state1 = checkboxsbcsub.isChecked();
		boolean state2 = checkboxsbctax.isChecked();
		/*Initializing Lists*/
		catlist = new ArrayList<String>();
		salelist = new ArrayList<String>();

		/*Date And Time Object*/
		SimpleDateFormat  fromListDate = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
		// Appending a time to the day turns the picked days into a range from midnight of the from
		// day to 23:59:00 of the to day. The appended suffix is 9 characters, so the length check
		// below requires at least 2 characters of date text.
		String FromDate = edtsbcdatefromday.getText().toString().trim() + " 00:00:00";
		String ToDate = edtsbcdatetoday.getText().toString().trim() + " 23:59:00";
		Date FromDateObj = null,ToDateObj = null,FromDateObj1 = null,ToDateObj1 = null;
		if(FromDate.length() > 10 && ToDate.length() > 10){
			DaoService cat_Database = DaoService.getInstance(cont);
			Sale sale1 = new Sale();
			// The total count of Sale records is passed to the query through setMaxrecord,
			// together with the start and end dates.
			long maxrec = (long)cat_Database.executeService("Sale", "count", sale1, null);
			ExtraParams mkeyparam = new ExtraParams();
			mkeyparam.setMaxrecord(maxrec);
			try {
				FromDateObj = fromListDate.parse(FromDate);
				ToDateObj = fromListDate.parse(ToDate);
				// Formatting to "yyyy-MM-dd HH:mm:ss" and parsing back yields Date objects for the
				// same instants. These are the values passed to the query and shown in the date
				// label.
				SimpleDateFormat  f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String trst = f1.format(FromDateObj);
				String tred = f1.format(ToDateObj);
				FromDateObj1 = f1.parse(trst);
				ToDateObj1 = f1.parse(tred);
				mkeyparam.setStdt(FromDateObj1);
				mkeyparam.setEddt(ToDateObj1);
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(cont, "Please enter valid dates.", Toast.LENGTH_LONG).show();
				// An unparsable field stops the refresh before any list or adapter is touched, so
				// the previous report stays on screen.
				return;
			}

			Sale saleByDate = new Sale();
			saleByDate.setPaymentDate(FromDateObj1);
			// The from date is also set as the sale's payment date; both the sale and the
			// ExtraParams are passed to the "salebydate" service.
			salesbydatelist = (List<Sale>) DaoService.getInstance(cont).executeService("Sale", "salebydate", saleByDate, mkeyparam);

			/*Declaring Required Variables*/
			double subttl = 0.00, taxttl = 0.00, distotal = 0.00, grandtotal = 0.00;
			/*Fetching Sales Total Of Selected Date Range*/
			for(int as=0; as<salesbydatelist.size(); as++){

				sale=salesbydatelist.get(as);
				// The overall totals come from the sale headers, not from the products, so sales
				// whose products have no category still count here.
				grandtotal += sale.getGrandTotal();
				subttl += sale.getSubTotal();
				taxttl += sale.getTaxTotal();
				distotal += sale.getDiscountTotal();


				Collection<SaleProduct> saleProduct1 = sale.getSaleProductCollection();
				Iterator<SaleProduct> svalue = saleProduct1.iterator();
				while(svalue.hasNext()){
					saleProduct = svalue.next();
					// Products with no category are skipped in both passes, so they never get a
					// row in catprice1.
					if (saleProduct.getCatForeign() != null) {
					if(catlist.contains(saleProduct.getCatForeign().getCategoryName()) == false){
						catlist.add(saleProduct.getCatForeign().getCategoryName());
					}
				}
				}
			}
			// The first pass only collects distinct names so that catprice1 can be sized. The
			// second pass fills it, and the new array starts every sum at zero.
			catprice1 = new double[catlist.size()][4];
			/*Fetching Each Sale Product Entries*/
			for(int as=0; as<salesbydatelist.size(); as++){
				/*Fetching Each Sale*/
				sale=salesbydatelist.get(as);

				/*Grouping Sales Item Categorywise*/
				Collection<SaleProduct> saleProduct1 = sale.getSaleProductCollection();
				Iterator<SaleProduct> svalue1 = saleProduct1.iterator();

				while(svalue1.hasNext()){
					saleProduct = svalue1.next();

					// Names in catlist are unique, so each categorised product adds to exactly one
					// row.
					for(int c=0; c<catlist.size(); c++){
						if (saleProduct.getCatForeign() != null) {
							 // A product is added to the category row whose name matches its own
							 // exactly.
							 if(catlist.get(c).equals(saleProduct.getCatForeign().getCategoryName()) == true){
								double ttlqty = saleProduct.getItemQty();
								double ttlvalue = saleProduct.getItemPrice();
								// The discount is the gap between the item's main price and its
								// selling price, times the quantity: quantity 2, main price 5.00
								// and price 4.50 give 10.00 minus 9.00, which is 1.00.
								double discountttl = ttlqty*saleProduct.getItemmainprice() - ttlvalue*ttlqty;
								catprice1[c][0] += saleProduct.getItemTtlPrice();
								catprice1[c][1] += saleProduct.getItemTaxTtl();
								// Recomputed after each addition, so once the loop ends it equals
								// the row's full sub plus tax sums.
								catprice1[c][2] = catprice1[c][0] + catprice1[c][1];

								catprice1[c][3] += discountttl;
							}
						}
					}
				}
			}

			adaptercategory = new SBCListAdapter(cont, catlist, catprice1, state1, state2);
			lvsbccategory.setAdapter(adaptercategory);
			adaptercategory.notifyDataSetChanged();
			// The helper resizes the category list view for the new row count.
			Utility.setListViewHeightBasedOnChildren(lvsbccategory);

			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
			lblsbddate.setText(sdf1.format(FromDateObj1) + " To " + sdf1.format(ToDateObj1));
			/*Passing All Total Values in Arraylist*/
			salelist.add(currencysymbol + formatter.format(subttl));
			salelist.add(currencysymbol + formatter.format(taxttl));
			salelist.add(currencysymbol + formatter.format(distotal));
			salelist.add(currencysymbol + formatter.format(grandtotal));

			adaptertodaylist = new ArrayAdapter<String>(cont, R.layout.list, salelist);
			lvsbcsaleslist.setAdapter(adaptertodaylist);
			adaptertodaylist.notifyDataSetChanged();

		}

	}

	/*Update Sale Report*/
	private void updateByDate(Button btnsbcrefresh) {
		btnsbcrefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshSalesByMethod();
			}
		});
	}

	/*Setting Date And Time To Control*/
	private  DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() { 
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {  
			mYear = year; 
			mMonth = monthOfYear;  
			mDay = dayOfMonth;
			// Only the field text is updated; the report changes on the next refresh, which reads
			// this text.
			edtsbcdatefromday.setText(mDay + " " + arrMonth[mMonth] + ", " + mYear);
		} 
	}; 

	private  DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() { 
		@Override
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {  
			mYear1 = year; 
			mMonth1 = monthOfYear;  
			mDay1 = dayOfMonth;
			edtsbcdatetoday.setText(mDay1 + " " + arrMonth[mMonth1] + ", " + mYear1);
		} 
	}; 

	/*Creating Date Picker Dialogs*/
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) { 
		case DATE_DIALOG_ID: 
			// Seeded with the stored fields. Because the managed dialog is created once, later
			// openings reuse the dialog and its own picker state.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,mDay);

		case DATE_DIALOG_ID1: 
			return new DatePickerDialog(this, mDateSetListener1, mYear1, mMonth1,mDay1);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// Clears a shared static view only if it still belongs to this instance's layout, so views
		// set by a newer instance are left in place.
		if (textviewsbcsubttl == salesByCat.findViewById(R.id.textviewsbcsubttl)) {
			textviewsbcsubttl = null;
		}
		if (textviewsbctaxttl == salesByCat.findViewById(R.id.textviewsbctaxttl)) {
			textviewsbctaxttl = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Leaving this screen always opens SellActivity after this activity finishes.
		startActivity(new Intent(SalesByCategory.this, SellActivity.class));
	}
}
