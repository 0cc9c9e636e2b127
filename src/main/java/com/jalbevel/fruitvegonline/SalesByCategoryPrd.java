/*
 * Shows, for a chosen date range, every product sold with its category, quantity and money totals,
 * plus four overall sale totals, and exports that report as CSV, Excel or plain text. onCreate
 * wires the views and listeners and fills both date fields with today, but computes nothing; the
 * report is built only when the refresh button or a checkbox runs refreshSalesByMethod. That
 * method queries the sales in range, fills the index-aligned prdlist, catlist and catprice1 plus
 * the salelist totals, and binds them to the two list views. The export handlers read those same
 * fields, so an export reflects the last refresh. Before any refresh catprice1 has no rows, and
 * export reports that there is nothing to save.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Hosted inside the base activity's dataContainer; pressing back always leads to SellActivity.
 */
public class SalesByCategoryPrd extends PocketClinicalBaseActivity {

	private LinearLayout salesByCat;
	private Button btnexportsalesbyprd;
	private EditText edtsbcdatefromday;
	private EditText edtsbcdatetoday;
	private Button btnsbcrefresh;
	private ListView lvsbccategory;
	private ListView lvsbcsaleslist;
	private Context cont;
	/**
	 * Indexed by the zero-based month from Calendar and DatePicker; these English three-letter
	 * names must parse back through the MMM pattern in refreshSalesByMethod.
	 */
	private String[] arrMonth = new String[] { "Jan", "Feb", "Mar", "Apr",
			"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private TextView lblsbddate;
	/**
	 * One row per entry of prdlist: [0] summed item total price, [1] item tax, [2] the sum of [0]
	 * and [1], [3] quantity, [4] item discount. It starts with zero rows, which the export button
	 * treats as nothing to export.
	 */
	private double[][] catprice1 = new double[0][5];
	private CheckBox checkboxsbcsub;
	private CheckBox checkboxsbctax;
	/**
	 * Static, so these outlive the activity; onDestroy clears them only while they still point at
	 * this instance's views.
	 */
	static TextView textviewsbcsubttl;
	static TextView textviewsbctaxttl;
	/**
	 * prdlist and catlist are index-aligned with each other and with the rows of catprice1.
	 * salelist holds four formatted totals in the order subtotal, tax, discount, grand total,
	 * which is the order of the export labels.
	 */
	private ArrayList<String> prdlist;
	private ArrayList<String> catlist;
	private ArrayList<String> salelist;
	private SBCListAdapter1 adaptercategory;
	private ArrayAdapter<String> adaptertodaylist;
	/**
	 * At least one integer digit and two decimals: 0.5 prints as 0.50 and 1234.567 as 1234.57.
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");
	/**
	 * Prefixed to every money value in salelist and in both exports; loaded once in onCreate.
	 */
	static String currencysymbol = "";
	/**
	 * Scratch fields reassigned on each loop step of refreshSalesByMethod.
	 */
	private SaleProduct saleProduct;
	private Sale sale;
	private List<Sale> salesbydatelist;
	/**
	 * Ids passed to showDialog by the date fields and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID1 = 1;
	/**
	 * Last date picked for the from field; seeds its picker.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Last date picked for the to field; seeds its picker.
	 */
	private int mYear1;
	private int mMonth1;
	private int mDay1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the DAO queries and the file writes in this activity run on the main thread without
		// StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(
				R.layout.salesbycategoryprd, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		salesByCat.setLayoutParams(layoutParams);
		dataContainer.addView(salesByCat);
		cont=this;
		DaoService.getInstance(this);
		btnexportsalesbyprd = (Button) salesByCat
				.findViewById(R.id.btnexportsalesbyprd);
		edtsbcdatefromday = (EditText) salesByCat
				.findViewById(R.id.edtsbcdatefromday);
		edtsbcdatetoday = (EditText) salesByCat
				.findViewById(R.id.edtsbcdatetoday);
		btnsbcrefresh = (Button) salesByCat.findViewById(R.id.btnsbcrefresh);
		lvsbccategory = (ListView) salesByCat.findViewById(R.id.lvsbccategory);
		lvsbcsaleslist = (ListView) salesByCat
				.findViewById(R.id.lvsbcsaleslist);
		lblsbddate = (TextView) salesByCat.findViewById(R.id.lblsbddate);
		checkboxsbcsub = (CheckBox) salesByCat.findViewById(R.id.checkboxsbcsub);
		checkboxsbctax = (CheckBox) salesByCat.findViewById(R.id.checkboxsbctax);
		textviewsbcsubttl = (TextView) salesByCat.findViewById(R.id.textviewsbcsubttl);
		textviewsbctaxttl = (TextView) salesByCat.findViewById(R.id.textviewsbctaxttl);
		// Both start checked, so the first refresh passes true for both flags to the adapter.
		checkboxsbctax.setChecked(true);
		checkboxsbcsub.setChecked(true);
		// Both calls only attach click listeners; no report is built here.
		exportSaleByPrdCSV(btnexportsalesbyprd);
		updateByDate(btnsbcrefresh);
		// Both pickers and both fields start at today.
		final Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		mYear1 = cal.get(Calendar.YEAR);
		mMonth1 = cal.get(Calendar.MONTH);
		mDay1 = cal.get(Calendar.DAY_OF_MONTH);
		//SALES BY CATEGORY
		try {
			// Text has the form "day Mon, year", which refreshSalesByMethod parses with "dd MMM,
			// yyyy".
			edtsbcdatefromday.setText(new StringBuilder().append(mDay).append(" ").append(arrMonth[mMonth]).append(", ").append(mYear));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			edtsbcdatetoday.setText(new StringBuilder().append(mDay).append(" ").append(arrMonth[mMonth]).append(", ").append(mYear));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fires for every touch event, not only a tap; returning false lets the field still handle
		// the touch.
		edtsbcdatefromday.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});
		edtsbcdatetoday.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				showDialog(DATE_DIALOG_ID1);
				return false;
			}
		});
		checkboxsbcsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter takes the checkbox flags when it is built, so toggling also rebuilds
				// the report to pass the new state.
				if (checkboxsbcsub.isChecked()==false) {
					textviewsbcsubttl.setVisibility(View.INVISIBLE);
				}else {
					textviewsbcsubttl.setVisibility(View.VISIBLE);
				}
				refreshSalesByMethod();
			}
		});
		checkboxsbctax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkboxsbctax.isChecked()==false) {
					textviewsbctaxttl.setVisibility(View.INVISIBLE);
				}else {
					textviewsbctaxttl.setVisibility(View.VISIBLE);
				}
				refreshSalesByMethod();
			}
		});
		// Currency comes from the AppSetting entity with id 1.
		currencysymbol = "" + ((AppSetting) DaoService.getInstance(cont).executeService("AppSetting", "get", new BaseEntity(1L), null)).getCurrency();
	
	}
	
	/**
	 * This method is for exporting sales by product report as CSV, Excel or text
	 * @param btnexportsalesbyprd
	 */
	private void exportSaleByPrdCSV(Button btnexportsalesbyprd)	{
		// Storage state is checked on each click, and the report must already hold product rows.
		btnexportsalesbyprd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (catprice1.length>0) {
						CharSequence items[] = new CharSequence[] {"CSV","Excel","Text"};
						String extStorageDirectory = "";
						try {
							// From API 30 the app-specific Downloads directory is used; older
							// versions use the external storage root.
							if(Build.VERSION.SDK_INT >= 30){
								extStorageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
							}else {
								extStorageDirectory = Environment.getExternalStorageDirectory().toString();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						File fileVegFruitPOSTablet = new File(extStorageDirectory + "/VegFruitPOSTablet");
						// mkdir makes one level only, so the app folder is made before
						// ReportFolder; on a folder that exists it just returns false.
						fileVegFruitPOSTablet.mkdir();
						extStorageDirectory += "/VegFruitPOSTablet";
						File folder = new File(extStorageDirectory + "/ReportFolder");
						folder.mkdir();
						// Final copy so the item listener below can build the output paths.
						final String file = extStorageDirectory;
						AlertDialog.Builder alert = new AlertDialog.Builder(cont);
					   	alert.setTitle("Select File Type");
					   	alert.setItems(items, new DialogInterface.OnClickListener() {
				    	@Override
				    	public void onClick(DialogInterface dialog, int which) {
				    		// which is the chosen index in items: 0 CSV, 1 Excel, 2 Text. Text
				    		// reuses the CSV writer, so the .txt file holds the same
				    		// comma-separated content. Fixed file names mean each export replaces
				    		// the previous one of that type.
				    		switch (which) {
							case 0:
								generateCsvFile21(file + "/ReportFolder/salesbyproductscsv.csv");
								break;
							case 1:
								try {
									generateExcelFile21(file + "/ReportFolder/salesbyproductsexcel.xls");
								} catch (HPSFException e) {
								 e.printStackTrace();
								 Utility.showSaveFailed(cont);
								}
								break;
							case 2:
								generateCsvFile21(file + "/ReportFolder/salesbyproductstxt.txt");
								break;
							default:
								break;
							}
				    	}
					   	});
				   	alert.create().show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("There is no any records to export!!!");
						builder.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("External Memory card is not available for usage.");
						// The empty listener still closes the dialog, since AlertDialog buttons
						// dismiss it after the click.
						builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.show();
				}
			}
		});
	}

	/**This method is for generating Excel file of sales by product21
	 * 
	 * @param OutputPath
	 * @throws HPSFException
	 */
	protected void generateExcelFile21(String OutputPath) throws HPSFException {
		@SuppressWarnings("unused")
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// Rows are built as string lists in the same order the CSV writer uses: a date row, the
		// labelled totals, a header row, then one row per product.
		ArrayList<ArrayList<String>> dataList = new ArrayList<ArrayList<String>>();
		ArrayList<String> columnHeaders = new ArrayList<String>();
		// Labels pair by index with salelist, whose entries refreshSalesByMethod adds in this same
		// order.
		String[] filterarray = new String[]{"Sub Total","Tax Total","Discount Total","Grand Total"};
		File myFilePath = new File(OutputPath);
				
				ArrayList<String> dataRow = new ArrayList<String>();
				dataRow.add("Date");
				dataRow.add(lblsbddate.getText()+"");
				dataList.add(dataRow);
				
				for(int i=0;i<salelist.size();i++){
					ArrayList<String> dataRow1 = new ArrayList<String>();
					dataRow1.add(""+filterarray[i]);
					dataRow1.add(""+salelist.get(i));
					dataList.add(dataRow1);
				}
				ArrayList<String> dataRow2 = new ArrayList<String>();
				dataRow2.add("Product");
				dataRow2.add("Qty");
				dataRow2.add("Category");
				dataRow2.add("Grand Total");
				dataRow2.add("Sub Total");
				dataRow2.add("Tax Total");
				dataRow2.add("Item Discount Total");
				dataList.add(dataRow2);
				// Columns reorder catprice1: qty [3], grand [2], sub [0], tax [1], discount [4]. A
				// row {9.00, 0.45, 9.45, 2, 1.00} with symbol $ gives 2.00, $9.45, $9.00, $0.45,
				// $1.00.
				for(int i=0;i<prdlist.size();i++){
					ArrayList<String> dataRow3 = new ArrayList<String>();
					dataRow3.add(""+prdlist.get(i));
					dataRow3.add(""+formatter.format(catprice1[i][3]));
					dataRow3.add(""+catlist.get(i));
					dataRow3.add(currencysymbol+formatter.format(catprice1[i][2]));
					dataRow3.add(currencysymbol+formatter.format(catprice1[i][0]));
					dataRow3.add(currencysymbol+formatter.format(catprice1[i][1]));
					dataRow3.add(currencysymbol+formatter.format(catprice1[i][4]));
					dataList.add(dataRow3);
				}
		// columnHeaders is empty, so sheet row 0 stays blank and the data begins on row 1 of a
		// sheet named Test.
		exportToExcel21("Test", columnHeaders, dataList,myFilePath);
	}
	
	/**converting salebyproducts to excel file21
	 * 
	 * @param sheetName
	 * @param columnHeaders
	 * @param dataList
	 * @param path
	 * @throws HPSFException
	 */
	private void exportToExcel21(String sheetName,ArrayList<String> columnHeaders, ArrayList<ArrayList<String>> dataList, final File path) throws HPSFException {
		// Every value is written as a text cell, so amounts keep their currency prefix and are not
		// numbers in the sheet.
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);
		HSSFRow headerRow = sheet.createRow(0);
		
		HSSFCellStyle headerCellStyle = workbook.createCellStyle();
		headerCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		short headerindex = 0;
		
		for (String string : columnHeaders) {
			HSSFCell cell = headerRow.createCell(headerindex);
			cell.setCellStyle(headerCellStyle);
			cell.setCellValue(string);
			headerindex++;
		}
		
		// Row 0 is reserved for headers, so data rows start at 1 whatever columnHeaders holds.
		int rowindex = 1;
		for (ArrayList<String> arrayList : dataList) {
			HSSFRow datarow = sheet.createRow(rowindex);
			short dataindex = 0;
			for (String string : arrayList) {
				HSSFCell dataCell = datarow.createCell(dataindex);
				dataCell.setCellValue(string);
				dataindex++;
			}
			rowindex++;
		}
		
		workbook.setSheetName(0, sheetName);
		try {
			FileOutputStream fos = new FileOutputStream(path);
			// finally closes the stream even when the write throws; the saved dialog is reached
			// only after a successful write.
			try {
				workbook.write(fos);
			} finally {
				fos.close();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n" + path);
			builder.setPositiveButton("Close", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Share hands the file to other apps through the FileProvider authority with
					// read permission granted, only if the file still exists.
					if (path.exists()) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Uri uri = FileProvider.getUriForFile(SalesByCategoryPrd.this, "com.jalbevel.fruitvegonline.provider",path);
						share.putExtra(Intent.EXTRA_STREAM, uri);
						share.setType("application/vnd.ms-excel");
						startActivity(Intent.createChooser(share, "Share Report via"));
					}
				dialog.dismiss();	
				}
			});
			builder.show();
		} catch (IOException e) {
			// The write failure is passed on as HPSFException. The caller prints it and says
			// the file could not be saved, instead of the saved-file dialog.
			throw new HPSFException(e.getMessage());
		}
		
	}

	/**This method is for generating CSV file21 of sales by product
	 * 
	 * @param extStorageDirectory
	 */
	protected void generateCsvFile21(String extStorageDirectory) {
		 // An IOException from opening, writing or closing the file skips the saved dialog and
		 // shows the failure message instead.
		 try {
			 String[] filterarray = new String[]{"Sub Total","Tax Total","Discount Total","Grand Total"};
			 File gpxfile = new File(extStorageDirectory);
	            // FileWriter without append mode overwrites any earlier report at this path.
	            FileWriter writer = new FileWriter(extStorageDirectory);
	            try {
	 
			@SuppressWarnings("unused")
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	            // The head of the file is not comma-separated: a date line, a blank line, one
	            // "label = value" line per total, then a blank line before the table.
	            writer.append("Date ");
	            writer.append(lblsbddate.getText()+"");
	            writer.append('\n');
	            writer.append('\n');
	            for(int i=0;i<salelist.size();i++){
	            	writer.append(""+filterarray[i]);
	            	writer.append(" = ");
	            	writer.append(""+salelist.get(i));
	            	writer.append('\n');
	            }
	            writer.append('\n');
	            writer.append("Product");
	            writer.append(',');
	            writer.append("Qty");
	            writer.append(',');
	            writer.append("Category");
	            writer.append(',');
	            writer.append("Grand Total");
	            writer.append(',');
	            writer.append("Sub Total");
	            writer.append(',');
	            writer.append("Tax Total");
	            writer.append(',');
	            writer.append("Item Discount Total");
	            writer.append('\n');
	            for(int i=0;i<prdlist.size();i++){
	            	writer.append(""+prdlist.get(i));
	            	writer.append(',');
		            writer.append(""+formatter.format(catprice1[i][3]));
		            writer.append(',');
	            	writer.append(Utility.csvField(""+catlist.get(i)));
	            	writer.append(',');
		            // Same column order as the Excel rows: grand [2], sub [0], tax [1], discount
		            // [4], after qty [3].
		            writer.append(currencysymbol+formatter.format(catprice1[i][2]));
		            writer.append(',');
		            writer.append(currencysymbol+formatter.format(catprice1[i][0]));
		            writer.append(',');
		            writer.append(currencysymbol+formatter.format(catprice1[i][1]));
		            writer.append(',');
		            writer.append(currencysymbol+formatter.format(catprice1[i][4]));
	            	writer.append('\n');
	            }
	            writer.flush();
	            } finally {
	            writer.close();
	            }
	            AlertDialog.Builder builder = new AlertDialog.Builder(cont);
				builder.setTitle("File Save...");
				builder.setMessage("File is saved at:-\n"+extStorageDirectory);
				builder.setPositiveButton("Close", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// gpxfile is captured by the listener, so the share checks the file that
						// was just written.
						if (gpxfile.exists()) {
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							  Uri uri = FileProvider.getUriForFile(SalesByCategoryPrd.this, "com.jalbevel.fruitvegonline.provider",gpxfile);
							share.putExtra(Intent.EXTRA_STREAM, uri);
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
			} 
	}

	/**This method is for fetching list of sales by products
	 * 
	 */
	 private void refreshSalesByMethod() {
		 
		 // Flags are read once and handed to a new adapter built on each call.
		 boolean subt = checkboxsbcsub.isChecked();
		 boolean tax = checkboxsbctax.isChecked();
		 // Lists are replaced with new ones at the start of each call.
		 catlist = new ArrayList<String>();
		 prdlist = new ArrayList<String>();
		 salelist = new ArrayList<String>();
		 Date strtdate = null;
		 Date enddate2 = null;
		 String frmdate="";
		 String frmdate1="";
		 SimpleDateFormat sdfat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
		 frmdate=edtsbcdatefromday.getText().toString().trim();
		 frmdate1=edtsbcdatetoday.getText().toString().trim();
		 // Bounds cover the days: from starts at 00:00:00 and to ends at 23:59:00.
		 frmdate+=" 00:00:00";
		 frmdate1+=" 23:59:00";
		 // The suffix is nine characters, so this holds only when each trimmed field has at least
		 // two characters; an empty field skips the whole refresh.
		 if (frmdate.length()>10&&frmdate1.length()>10) {
			 DaoService instance = DaoService.getInstance(cont);
			 Sale sale = new Sale();
			 // The total sale count is passed as the record limit, so the limit is at least the
			 // number of sales stored.
			 long count = (Long) instance.executeService("Sale", "count", sale, null);
			 ExtraParams extraParams = new ExtraParams();
			 extraParams.setMaxrecord(count);
			try {
				// A field not in the "dd MMM, yyyy HH:mm:ss" English form throws ParseException,
				// and the method returns without rebinding the views.
				Date date = sdfat.parse(frmdate);
				Date date1 = sdfat.parse(frmdate1);
				// Formatting and parsing again keeps whole seconds, so frmtdate and enddate hold
				// the same instants as date and date1.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String frmdte = sdf.format(date);
				String enddte = sdf.format(date1);
				Date frmtdate = sdf.parse(frmdte);
				Date enddate = sdf.parse(enddte);
				strtdate = frmtdate;
				enddate2 = enddate;
				extraParams.setStdt(strtdate);
				extraParams.setEddt(enddate2);
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}
			Sale sale2 = new Sale();
			// The start date is also set on the probe Sale; the range itself travels in
			// extraParams.
			sale2.setPaymentDate(strtdate);
			salesbydatelist = (List<Sale>) DaoService.getInstance(cont).executeService("Sale", "salebydate", sale2, extraParams);
			double subtotal = 0.0,taxtotal=0.0,grandtotal=0.0,discounttotal=0.0;
			// First pass: sums the four sale-level totals and collects each distinct item name in
			// first-seen order, with its category name, or an empty string, at the same index.
			for(int i=0;i<salesbydatelist.size();i++){
				this.sale = salesbydatelist.get(i);
				grandtotal+=this.sale.getGrandTotal();
				subtotal += this.sale.getSubTotal();
				taxtotal += this.sale.getTaxTotal();
				discounttotal += this.sale.getDiscountTotal();
				
				for (SaleProduct saleprd1 : this.sale.getSaleProductCollection()) {
					saleProduct = saleprd1;
					// Exact string match, so names that differ only in case get separate rows.
					if (!prdlist.contains(saleProduct.getItemName())) {
						prdlist.add(saleProduct.getItemName());
						if (saleProduct.getCatForeign()!=null) {
							catlist.add(saleProduct.getCatForeign().getCategoryName());
						}else {
							catlist.add("");
						}
					}
				}
				}
			// One zeroed row per distinct product collected above.
			catprice1 = new double[catlist.size()][5];
			for (int i = 0; i < salesbydatelist.size(); i++) {
				this.sale = salesbydatelist.get(i);
					for (SaleProduct saleprd : this.sale.getSaleProductCollection()) {
							saleProduct = saleprd;
							// Names in prdlist are distinct, so at most one j matches, though
							// every row is scanned.
							for (int j = 0; j < prdlist.size(); j++) {
								// Matching is exact, like the contains check that filled prdlist,
								// so a line adds only to the row whose name equals it.
								boolean equalsIgnoreCase = prdlist.get(j).equals(saleProduct.getItemName());
								if (equalsIgnoreCase) {
									double qty = saleProduct.getItemQty();
									double price = saleProduct.getItemPrice();
									double mrp = saleProduct.getItemmainprice();
									// Example: qty 2, main price 5.00, price 4.50 gives 10.00 -
									// 9.00, so 1.00 is added to [4].
									double mrpupdate = qty * mrp;
									double priceupdate = qty * price;
									double discount = mrpupdate - priceupdate;
									catprice1[j][0] += saleProduct.getItemTtlPrice();
									catprice1[j][1] += saleProduct.getItemTaxTtl();
									// [2] is recomputed from the running sums after each line, so
									// it always equals [0] plus [1]; with 9.00 and 0.45 it is
									// 9.45.
									catprice1[j][2] = catprice1[j][0] + catprice1[j][1];
									catprice1[j][3] += saleProduct.getItemQty();
									catprice1[j][4] += discount;
								}
							}
						}
			}
				adaptercategory = new SBCListAdapter1(cont,prdlist,catlist,catprice1,subt,tax);
				lvsbccategory.setAdapter(adaptercategory);
				adaptercategory.notifyDataSetChanged();
				Utility.setListViewHeightBasedOnChildren(lvsbccategory);
				SimpleDateFormat sdfat1 = new SimpleDateFormat("dd/MM/yyyy");
				// The label shows the parsed bounds as dd/MM/yyyy and is the Date value both
				// exports write.
				lblsbddate.setText(sdfat1.format(strtdate) + " To "+ sdfat1.format(enddate2));
				// The order must match the filterarray labels in both export methods.
				salelist.add(currencysymbol+formatter.format(subtotal));
				salelist.add(currencysymbol+formatter.format(taxtotal));
				salelist.add(currencysymbol+formatter.format(discounttotal));
				salelist.add(currencysymbol+formatter.format(grandtotal));
				adaptertodaylist = new ArrayAdapter<String>(cont, R.layout.list, salelist);
				lvsbcsaleslist.setAdapter(adaptertodaylist);
				adaptertodaylist.notifyDataSetChanged();
			}	
	}
	
	/**This method is for fetching information for items according to dates
	 * 
	 * @param btnsbcrefresh
	 */
	private void updateByDate(Button btnsbcrefresh) {
		// Each tap rebuilds the report from the current text of both date fields.
		btnsbcrefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshSalesByMethod();
			}
		});
	}
	
	/*
	 * date picker dialogs for the from and to dates
	 */
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this once per id and then reuses the dialog, so the seed date
		// applies only the first time; other ids get null.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case DATE_DIALOG_ID1:
			return new DatePickerDialog(this, mDateSetListener1, mYear1,
					mMonth1, mDay1);
		}
		return null;
	}

	/* date set on the from and to fields */

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is zero-based, matching arrMonth; the stored values are the from field's
		// state.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			edtsbcdatefromday.setText(new StringBuilder().append(mDay)
					.append(" ").append(arrMonth[mMonth]).append(", ")
					.append(mYear));
		}
	};
	/**
	 * Same as the from listener, but for the to field and its own stored state.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear1 = year;
			mMonth1 = monthOfYear;
			mDay1 = dayOfMonth;
			edtsbcdatetoday.setText(new StringBuilder().append(mDay1)
					.append(" ").append(arrMonth[mMonth1]).append(", ")
					.append(mYear1));
		}
	};
	
	@Override
	protected void onDestroy() {
		// Clearing only when the static field still holds this instance's view leaves a newer
		// instance's reference in place.
		if (textviewsbcsubttl == salesByCat.findViewById(R.id.textviewsbcsubttl)) {
			textviewsbcsubttl = null;
		}
		if (textviewsbctaxttl == salesByCat.findViewById(R.id.textviewsbctaxttl)) {
			textviewsbctaxttl = null;
		}
		super.onDestroy();
	}

	/**
	 * This method is for backpress
	 *
	*/
	@Override
	public void onBackPressed() {
		// super already finishes the activity; SellActivity is then started, so back from this
		// report always lands there.
		super.onBackPressed();
		finish();
		Intent intent = new Intent(SalesByCategoryPrd.this, SellActivity.class);
		startActivity(intent);
	}
}
