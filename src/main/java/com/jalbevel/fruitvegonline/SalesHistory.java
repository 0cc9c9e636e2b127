/*
 * Shows the sales recorded between two picked dates as a paged list, lets the user filter that
 * list by customer, and exports every loaded sale to a CSV, text or Excel .xls file that can then
 * be shared. onCreate builds the screen, wires the listeners, and loads the currency symbol and
 * all customers. onStart fills the page-size spinner and calls updateMethod, which queries the
 * sales for the date range into the static bydaylist, resets to the first page and calls paging.
 * paging works out the page count, rebuilds the jump-to-page spinner and shows one slice of
 * bydaylist. Paging state, view references and the search text live in static fields that the
 * static paging method and the listeners share, and onDestroy clears them.
 */
package com.jalbevel.fruitvegonline;

import android.annotation.SuppressLint;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Customer;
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
 * The suppressions cover SimpleDateFormat instances built without an explicit locale and
 * upper-casing without a locale, both of which this class does.
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class SalesHistory extends PocketClinicalBaseActivity {

	// Adapter behind the customer suggestion list that appears while text is typed into
	// edtprdcustname.
	private DashboardDetaiAdapterhh adaptercusthh;
	private LinearLayout salesHistory;
	private Button btnupdthistory, btnnextpage, btnprevpage,
	btnexporthistory,btnprdclearname,btnprdsearchcust;
	private EditText edtdatefromhistory, edtdatetohistory,edtprdcustname;
	// Request codes passed to showDialog and matched again in onCreateDialog to pick the from-date
	// or to-date picker.
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID1 = 1;
	private ListView lvcustomerhist;
	// The unsuffixed fields seed the from-date picker and the fields ending in 1 seed the to-date
	// picker. Months are zero-based as Calendar gives them, so they index arrMonth directly.
	private int mYear, mMonth, mDay, mYear1, mMonth1, mDay1; 
	// English short month names. The date text built from them is parsed back in updateMethod with
	// Locale.ENGLISH, so these names must match that locale's abbreviations.
	private String[] arrMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	// Every customer, loaded once in onCreate; the suggestion adapter receives this list as both
	// its shown list and its filter source.
	List<Customer> bydaylist55hh = new ArrayList<Customer>();
	// Static so the static paging method can reach the views; onDestroy nulls them.
	private static Spinner spinpageperrecord1, spinjumptopage;
	private static TextView textviewpage;
	private static	ListView lvhistory;
	// Two decimals with at least one integer digit, so 0.5 formats as 0.50 and 12 formats as
	// 12.00.
	static NumberFormat formatter = new DecimalFormat("#0.00"); 
	private static Context cont;
	// Currency prefix for exported amounts, read from the AppSetting with id 1 in onCreate.
	static String currsybl = "";

	// The sales on the current page only; rebuilt by each paging pass.
	protected static ArrayList<Sale> listOfHistory;
	// Every sale returned for the selected date range. Paging and all three export formats read
	// from it.
	protected static List<Sale> bydaylist;
	protected static ByHistoryListAdapter adapterbydate;
	// pagenumber is zero-based, itemperlist is the page size taken from the spinner, rowlength is
	// the size of bydaylist, and pagelength is the page count, which is never below 1 after a
	// paging pass.
	protected static int pagenumber = 0, itemperlist = 5, rowlength = 0,
			pagelength = 0;
	// Static, so the last customer search survives a new instance of this screen and is put back
	// into edtprdcustname during onCreate.
	private static String filtersearch="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allows every operation on the main thread so the database queries and file writes made
		// here are not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The history layout is inflated and added to dataContainer, filling its parent.
		salesHistory = (LinearLayout) layoutInflater.inflate(
				R.layout.history, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		salesHistory.setLayoutParams(layoutParams);
		dataContainer.addView(salesHistory);

		// Held statically so the static paging method and the dialogs can use this activity as
		// their Context.
		cont = this;
		DaoService.getInstance(cont);

		edtdatefromhistory = (EditText) salesHistory
				.findViewById(R.id.edtdatefromhistory);
		edtdatetohistory = (EditText) salesHistory
				.findViewById(R.id.edtdatetohistory);

		btnupdthistory = (Button) salesHistory.findViewById(R.id.btnupdthistory);
		// Only the click listener is registered here. The first query happens in onStart, after
		// the page-size spinner has an adapter.
		updateByDate(btnupdthistory);

		lvhistory = (ListView) salesHistory.findViewById(R.id.lvhistory);
		spinpageperrecord1 = (Spinner) salesHistory.findViewById(R.id.spinpageperrecord);
		spinjumptopage = (Spinner) salesHistory.findViewById(R.id.spinjumptopage);
		btnnextpage = (Button) salesHistory.findViewById(R.id.btnnextpage);
		nextPageMethod(btnnextpage);
		btnprevpage = (Button) salesHistory.findViewById(R.id.btnprevpage);
		prevPageMethod(btnprevpage);
		textviewpage = (TextView) salesHistory.findViewById(R.id.textviewpage);
		btnexporthistory = (Button) salesHistory
				.findViewById(R.id.btnexporthistory);
		exportHistoryCSV(btnexporthistory);

		btnprdclearname = (Button) salesHistory.findViewById(R.id.btnprdclearname);
		edtprdcustname = (EditText) salesHistory.findViewById(R.id.edtprdcustname); 
		btnprdsearchcust = (Button) salesHistory.findViewById(R.id.btnprdsearchcust);
		lvcustomerhist = (ListView) salesHistory.findViewById(R.id.lvcustomerhist);

		// The setting row with id 1 supplies the currency; concatenating with "" turns it into a
		// String.
		AppSetting response = (AppSetting) DaoService.getInstance(cont).executeService("AppSetting",
				"get", new BaseEntity(1L),null); 
		currsybl = response.getCurrency()+"";

		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH);
		mDay1 = c.get(Calendar.DAY_OF_MONTH);

		// display the current date
		try {
			// Both date fields start at today, written as day, short month, comma and year, which
			// is the form updateMethod expects.
			edtdatefromhistory.setText(new StringBuilder().append(mDay).append(" ")
					.append(arrMonth[mMonth]).append(", ").append(mYear));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}


		try {
			edtdatetohistory.setText(new StringBuilder().append(mDay).append(" ")
					.append(arrMonth[mMonth]).append(", ").append(mYear));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The customer count is used as the record limit so that find returns every customer.
			Long count = (Long) DaoService.getInstance(cont).executeService("Customer", "count",
					new Customer(), null);
			ExtraParams extraParams = new ExtraParams();
			extraParams.setMaxrecord(count.longValue());

			bydaylist55hh = (List<Customer>) DaoService.getInstance(cont).executeService("Customer",
					"find", new Customer(), extraParams);
			adaptercusthh = new DashboardDetaiAdapterhh(cont,bydaylist55hh, bydaylist55hh);
			lvcustomerhist.setAdapter(adaptercusthh);
			adaptercusthh.notifyDataSetChanged();
			// Stays hidden until the user types in the customer field.
			lvcustomerhist.setVisibility(View.GONE);

		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		// Picking a suggestion copies the customer name into the search field. setText fires the
		// TextWatcher, which stores the name in filtersearch and shows the list again, so the list
		// is hidden a second time after setText.
		lvcustomerhist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String CustNamenew= ((Customer) adaptercusthh.getItem(position)).getCustNamenew();
				String Mobilenew = ((Customer) adaptercusthh.getItem(position)).getCustMobilenew();
				Long Custid=((Customer) adaptercusthh.getItem(position)).getId();
				lvcustomerhist.setVisibility(View.GONE);

				String name=  CustNamenew;

				edtprdcustname.setText(name+"");
				lvcustomerhist.setVisibility(View.GONE);
			}
		}); 

		// Returning false lets the EditText still handle the touch itself; the touch only opens
		// the from-date picker.
		edtdatefromhistory.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});

		edtdatetohistory.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				showDialog(DATE_DIALOG_ID1);
				return false;
			}
		});

		// A new page size sends the view back to the first page; paging recomputes the page count
		// and rebuilds the jump spinner for it.
		spinpageperrecord1.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				pagenumber = 0;
				paging();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Runs the same page arithmetic as paging but keeps the spinner's adapter and takes the
		// page from the selected position. For example, 12 sales at 5 per page give 3 pages, and
		// position 2 shows sales 10 to 11.
		spinjumptopage.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				listOfHistory = new ArrayList<Sale>();

				String page = spinpageperrecord1.getSelectedItem().toString().trim();
				if (page.equalsIgnoreCase("All")) {
					itemperlist = bydaylist.size();
				} else {
					itemperlist = Integer.parseInt(page);
				}

				rowlength = bydaylist.size();
				// The "All" choice with no sales would make itemperlist 0; it falls back to 5 so
				// the divisions below never divide by zero.
				if (itemperlist <= 0) {
					itemperlist = 5;
				}
				// Rounds up: 12 / 5 = 2 with remainder 2, which gives 3 pages.
				pagelength = rowlength / itemperlist;
				if ((rowlength % itemperlist) > 0) {
					pagelength++;
				}
				// With no sales the label still reads 1/1.
				if (pagelength == 0) {
					pagelength= 1;
				}
				pagenumber = spinjumptopage.getSelectedItemPosition();
				spinjumptopage.setSelection(pagenumber);

				int startpoint = pagenumber * itemperlist;
				int endpoint = startpoint + itemperlist;
				// The last page is cut short at rowlength, so page index 2 of 12 rows at 5 per
				// page ends at 12, not at 15.
				if (((startpoint + itemperlist) > rowlength)) {
					endpoint = rowlength;
				}
				textviewpage.setText((pagenumber + 1) + "/" + pagelength);

				Sale cln;
				// With no sales, startpoint and endpoint are both 0, so nothing is added.
				if (bydaylist.size() > 0) {
					for (int i = startpoint; i < endpoint; i++) {
						cln = bydaylist.get(i);
						listOfHistory.add(cln);
					}
				} else {
					for (int i = startpoint; i < endpoint; i++) {
						cln = bydaylist.get(i);
						listOfHistory.add(cln);  
					}
				}
				adapterbydate = new ByHistoryListAdapter(cont, listOfHistory,
						listOfHistory);
				lvhistory.setAdapter(adapterbydate);
				adapterbydate.notifyDataSetChanged();
				// Applies the stored customer search to the new page adapter so a page change
				// keeps the filter.
				adapterbydate.getFilter().filter(filtersearch);  
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		edtprdcustname.setText(filtersearch+"");
		// Clears the stored search and the field. The sales list keeps its current filter until
		// the search button or a page change applies the empty text.
		btnprdclearname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				filtersearch="";
				edtprdcustname.setText(filtersearch+"");
				lvcustomerhist.setVisibility(View.GONE);
			}
		});

		// Each keystroke stores the text in filtersearch and filters only the customer
		// suggestions. Empty text hides the suggestion list, and non-empty text shows it.
		edtprdcustname.addTextChangedListener(new TextWatcher() {  
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()<=0){
					lvcustomerhist.setVisibility(View.GONE);
				}else{
					lvcustomerhist.setVisibility(View.VISIBLE);
				}
				filtersearch=""+s;
				adaptercusthh.getFilter().filter(s);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

		// Applies the stored search text to the current page of sales and hides the suggestions.
		btnprdsearchcust.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				lvcustomerhist.setVisibility(View.GONE);
				adapterbydate.getFilter().filter(filtersearch);
			}
		});

	}//for oncreate()
	// Attaches the export action. It needs mounted external storage and at least one loaded sale.
	// It creates the app folder and then its ReportFolder one level at a time, and then asks which
	// format to write.
	private void exportHistoryCSV(Button exporthistcsv) {
		exporthistcsv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CharSequence colors[] = new CharSequence[] { "CSV","Excel","Text"};
				String extStorageDirectory = "";


				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					 
					if(bydaylist.size()>0){	
						try {
							// From API level 30 the file goes under the app's own Downloads
							// directory on external storage; below that it goes under the external
							// storage root.
							if (Build.VERSION.SDK_INT >= 30) {
							    extStorageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
							} else {
								extStorageDirectory = Environment.getExternalStorageDirectory().toString();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// mkdir creates a single level and does nothing when the folder exists, so
						// the parent folder is made before ReportFolder.
						File folder = new File(extStorageDirectory+ "/VegFruitPOSTablet");
						folder.mkdir();
						extStorageDirectory = extStorageDirectory+ "/VegFruitPOSTablet";
						folder = new File(extStorageDirectory+ "/ReportFolder");
						folder.mkdir();
						// A final copy so the dialog's inner listener can read the path.
						final String extstgdirectory= extStorageDirectory;

						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Select File Type");
						builder.setItems(colors, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cases follow the order of the colors array: CSV, Excel,
								// Text. The text option runs the CSV writer with a .txt name. File
								// names are fixed, so each export replaces the previous file of
								// that type.
								switch (which) {
								case 0:{
									generateCsvFile2(extstgdirectory+"/ReportFolder/salessummarycsv.csv");
								}

								break;

								case 1:{
									try {
										generateExcelFile2(extstgdirectory+"/ReportFolder/salessummaryexcel.xls");
									} catch (HPSFException e) {
										e.printStackTrace();
										Utility.showSaveFailed(cont);
									}
								}
								break;
								case 2:{
									generateCsvFile2(extstgdirectory+"/ReportFolder/salessummarytxt.txt");
								}
								break;

								default:
									break;
								}
							}
						});
						builder.show(); 

					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("There is no any records to export!!!");
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						});
						builder.show();
					}

				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(cont);
					builder.setTitle("Sorry!!!");
					builder.setMessage("External Memory card is not available for usage.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0,
								int arg1) {
						}
					});
					AlertDialog alertdialog = builder.create();
					alertdialog.show();	
				}
			}
		});
	}
	// Collects the seven headers and one seven-value row per sale in bydaylist, then hands them to
	// exportToExcel2 under the sheet name "Test". Every value is built as a String, so the amounts
	// land in the spreadsheet as text.
	protected void generateExcelFile2(String fullfilename) throws HPSFException {

		ArrayList inputListHeaders = new ArrayList(); 
		ArrayList<Object> inputListValues = new ArrayList<Object>();
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		int rl=bydaylist.size();
		Sale salee;
		File file = new File(fullfilename);
		inputListHeaders.add("Date / Time");
		inputListHeaders.add("Receipt Id");
		inputListHeaders.add("Grand Total");
		inputListHeaders.add("Sub Total");
		inputListHeaders.add("Tax Total");
		inputListHeaders.add("Discount Total");
		inputListHeaders.add("Customer");

		for (int i = 0; i < rl; i++) {

			salee = bydaylist.get(i);
			ArrayList insideref2 = new ArrayList();
			insideref2.add(dateformat.format(salee.getPaymentDate())+"");
			insideref2.add(salee.getBillid()+"");
			// The currency symbol is followed by the two-decimal amount, so 1234.5 becomes the
			// symbol then 1234.50.
			insideref2.add(currsybl+formatter.format(salee.getGrandTotal()));
			insideref2.add(currsybl+formatter.format(salee.getSubTotal()));
			insideref2.add(currsybl+formatter.format(salee.getTaxTotal()));
			insideref2.add(currsybl+formatter.format(salee.getDiscountTotal()));
			// Customer name and mobile are joined by a single space.
			insideref2.add(salee.getCustName()+" "+salee.getCustMobile());
			inputListValues.add(insideref2);

		}
		exportToExcel2("Test", inputListHeaders, inputListValues, file);
	}

	// Writes an .xls workbook with Apache POI HSSF: a centered header row at index 0 and one data
	// row per value list below it. An IOException is rethrown as HPSFException, which the caller
	// catches to show the save-failed message. The saved dialog appears only after the file has
	// been written and closed.
	private void exportToExcel2(String sheetName,
			ArrayList inputListHeaders, ArrayList inputListValues,
			File outFile) throws HPSFException {


		HSSFWorkbook workBook2 = new HSSFWorkbook();
		HSSFSheet sheet2 = workBook2.createSheet(sheetName);
		int rowIndex = 0;
		// Post-increment leaves the header at row 0 and starts data at row 1.
		HSSFRow headingsRow2 = sheet2.createRow(rowIndex++);
		short cellIndex = 0;
		HSSFCellStyle style2 = workBook2.createCellStyle();
		style2.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		for (Iterator iter = inputListHeaders.iterator(); iter.hasNext();) {

			String element = (String)iter.next();
			HSSFCell cell2 = headingsRow2.createCell(cellIndex++);
			cell2.setCellStyle(style2);
			cell2.setCellValue((String) element);
		}
		for (Iterator iter = inputListValues.iterator(); iter.hasNext();) {
			ArrayList element = (ArrayList) iter.next();
			HSSFRow dataRow = sheet2.createRow(rowIndex++);
			cellIndex = 0;
			for (Iterator iterator=element.iterator(); iterator.hasNext();) {
				Object element2=iterator.next();
				// Each cell value is cast to String; generateExcelFile2 builds only String values,
				// so this cast holds for its rows.
				dataRow.createCell(cellIndex++).setCellValue((String) element2);
			}
		}

		workBook2.setSheetName(0, sheetName);

		try {
			FileOutputStream fos;
			fos = new FileOutputStream(outFile);
			// The finally block closes the stream even when the write throws; the exception still
			// reaches the outer catch.
			try {
				workBook2.write(fos);
			} finally {
				fos.close();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-"+"\n"+outFile.getPath());
			builder.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
			// Share sends the file through a FileProvider content URI instead of a file path. The
			// read-permission flag lets the receiving app open it, and the authority string has to
			// match the one the provider is registered under.
			builder.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {

					if(outFile.exists()==true){
						Intent intent1 = new Intent(Intent.ACTION_SEND);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
						Uri phototUri = FileProvider.getUriForFile(SalesHistory.this, "com.jalbevel.fruitvegonline.provider", outFile);
						intent1.putExtra(Intent.EXTRA_STREAM, phototUri);

						intent1.setType("application/vnd.ms-excel");
						startActivity(Intent.createChooser(intent1, "Share Report via"));
					}

					dialog.dismiss();
				}
			});



			builder.show();


		} catch (IOException e) {
			throw new HPSFException(e.getMessage());
		}

	}
	// Writes a header line and one comma-separated line per sale; only a customer holding a comma
	// is quoted. Amounts are the currency symbol followed by "#0.00", so 1234.5 becomes the symbol
	// then 1234.50, and 0.5 becomes the symbol then 0.50.
	protected void generateCsvFile2(String fullfilename) {

		try{
			int rl=bydaylist.size();
			Sale salee;
			// Kept so the Share action can check that the file exists and build its content URI.
			File gpxfile = new File(fullfilename);

			// FileWriter truncates any earlier file at this path.
			FileWriter mFileWriter = new FileWriter(fullfilename);
			try {
			//writing the CSV headers
			mFileWriter.append("Date / Time");
			mFileWriter.append(',');
			mFileWriter.append("Receipt Id");
			mFileWriter.append(',');
			mFileWriter.append("Grand Total");
			mFileWriter.append(',');
			mFileWriter.append("Sub Total");
			mFileWriter.append(',');
			mFileWriter.append("Tax Total");
			mFileWriter.append(',');
			mFileWriter.append("Discount Total");
			mFileWriter.append(',');
			mFileWriter.append("Customer");
			mFileWriter.append('\n');
			// Day first, 24-hour time, with no seconds.
			SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

			for (int j = 0; j < rl; j++) {

				salee = bydaylist.get(j);

				mFileWriter.append(dateformat.format(salee.getPaymentDate())+"");
				mFileWriter.append(',');
				mFileWriter.append(salee.getBillid()+"");
				mFileWriter.append(',');
				mFileWriter.append(currsybl+formatter.format(salee.getGrandTotal()));
				mFileWriter.append(',');
				mFileWriter.append(currsybl+formatter.format(salee.getSubTotal()));
				mFileWriter.append(',');;
				mFileWriter.append(currsybl+formatter.format(salee.getTaxTotal()));
				mFileWriter.append(',');
				mFileWriter.append(currsybl+formatter.format(salee.getDiscountTotal()));
				mFileWriter.append(',');
				mFileWriter.append(Utility.csvField(salee.getCustName()+" "+salee.getCustMobile()));
				mFileWriter.append('\n');

			}


			// Data is flushed before the finally block closes the writer.
			mFileWriter.flush(); 
			} finally {
				mFileWriter.close();
			}
			// Reached only after a successful write. An IOException anywhere above skips this
			// dialog and shows the save-failed message instead.
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-"+"\n"+fullfilename);
			builder.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					if(gpxfile.exists()==true){
						Intent intent1 = new Intent(Intent.ACTION_SEND);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
						Uri phototUri = FileProvider.getUriForFile(SalesHistory.this, "com.jalbevel.fruitvegonline.provider", gpxfile);
						intent1.putExtra(Intent.EXTRA_STREAM, phototUri);

						// A generic text type, used for both the .csv and the .txt export.
						intent1.setType("text/*");
						startActivity(Intent.createChooser(intent1, "Share Report via"));
					}
					dialog.dismiss();
				}
			});



			builder.show();



		}

		catch(IOException e){
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		}


	}
	// On the last page the button only reports the current page. Otherwise it moves forward one
	// page, so the toast already shows the new number before paging redraws the list.
	private void nextPageMethod(Button nextpagebtn) {
		nextpagebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ((pagenumber + 1) == pagelength) {
					Toast.makeText(
							cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();
				} else {
					pagenumber += 1;
					Toast.makeText(
							cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();
					paging();
				}
			}
		});

	}

	// Mirror of the next-page button: on page index 0 it only reports the page, and otherwise it
	// steps back one page and redraws.
	private void prevPageMethod(Button prevpagebtn) {
		prevpagebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pagenumber == 0) {
					Toast.makeText(
							cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();
				} else {
					pagenumber -= 1;
					Toast.makeText(
							cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();
					paging();
				}
			}
		});
	}

	// Recomputes the page size and page count, gives the jump spinner one label per page, selects
	// pagenumber and shows that slice of bydaylist. Callers must have set bydaylist and pagenumber
	// first; updateMethod, the page-size listener and the page buttons do so, keeping pagenumber
	// between 0 and pagelength - 1.
	protected static void paging() {
		listOfHistory = new ArrayList<Sale>();
		String page = spinpageperrecord1.getSelectedItem().toString().trim();
		// "All" puts every sale on one page; with no sales this gives 0, which the next check
		// replaces with 5.
		if (page.equalsIgnoreCase("All")) {
			itemperlist = bydaylist.size();
		} else {
			itemperlist = Integer.parseInt(page);
		}

		rowlength = bydaylist.size();
		if (itemperlist <= 0) {
			itemperlist = 5;
		}
		// Ceiling division: 23 rows at 10 per page give 2 full pages plus a remainder of 3, so 3
		// pages.
		pagelength = rowlength / itemperlist;
		if ((rowlength % itemperlist) > 0) {
			pagelength++;
		}
		if (pagelength == 0) {
			pagelength= 1;
		}
		// Page labels are 1-based strings, such as "1", "2", "3" for 3 pages, while the spinner
		// position stays zero-based like pagenumber.
		String[] pgnumber = new String[pagelength];

		for (int i = 0; i < pagelength; i++) {
			pgnumber[i] = String.valueOf(i + 1);
		}
		ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<>(cont,
				R.layout.custom_spinner_list, pgnumber);
		dataAdapter3
		.setDropDownViewResource(R.layout.customer_spinner);
		spinjumptopage.setAdapter(dataAdapter3);
		dataAdapter3.notifyDataSetChanged();
		spinjumptopage.setSelection(pagenumber);

		int pgnum = pagenumber;
		int startpoint = pgnum * itemperlist;
		int endpoint = startpoint + itemperlist;
		// For page index 2 at 10 per page over 23 rows, startpoint is 20 and endpoint is clamped
		// from 30 down to 23.
		if (((startpoint + itemperlist) > rowlength)) {
			endpoint = rowlength;
		}
		textviewpage.setText((pagenumber + 1) + "/" + pagelength);


		Sale cln;
		for (int i = startpoint; i < endpoint; i++) {
			cln = bydaylist.get(i);
			listOfHistory.add(cln);
		}
		adapterbydate = new ByHistoryListAdapter(cont, listOfHistory,
				listOfHistory);
		lvhistory.setAdapter(adapterbydate);
		adapterbydate.notifyDataSetChanged();
		// A freshly built adapter would show every row on the page, so the stored customer search
		// is applied again.
		adapterbydate.getFilter().filter(filtersearch);

	}

	@Override
	protected void onStart() {
		// Runs on every start, so returning to this screen fills the page-size choices and queries
		// again with the dates currently in the fields.
		loadPageRecord(spinpageperrecord1);
		updateMethod();
		super.onStart();
	}
	// Choices come from the pageperrecords_array resource; paging reads each entry either as an
	// integer or as the word "All".
	private void loadPageRecord(Spinner spinpgrec) {
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				cont, R.array.pageperrecords_array,
				R.layout.custom_spinner_list);
		adapter1.setDropDownViewResource(R.layout.customer_spinner);
		spinpgrec.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
	}

	private void updateByDate(final Button updbtn) {
		updbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				updateMethod();

			}
		});
	}


	// Turns the two date fields into a start at 00:00:00 and an end at 23:59:00 and asks the Sale
	// service for the sales in that range. It uses the total sale count as the record limit, then
	// returns to the first page and redraws it.
	protected void updateMethod() {
		// The pattern matches the field text plus the appended time; the English locale is needed
		// so that short month names parse.
		SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
		String fromdate = edtdatefromhistory.getText().toString().trim()+" 00:00:00";
		String todate = edtdatetohistory.getText().toString().trim()+" 23:59:00";

		Sale sale = new Sale();
		DaoService service = DaoService.getInstance(cont);
		Long count = (Long) service.executeService("Sale", "count",
				sale, null);

		ExtraParams extraParams = new ExtraParams();
		extraParams.setMaxrecord(count);


		java.util.Date stdt22 =  null,eddt22 = null;


		// An empty field gives only " 00:00:00", which is 9 characters, so the dates are parsed
		// only when both fields hold text.
		if(fromdate.length()>10&&todate.length()>10){

			try {
				java.util.Date fromParsed = dateformat.parse(fromdate);
				eddt22 = dateformat.parse(todate);

				// The parsed values are formatted and parsed again with a numeric pattern, which
				// gives Date values for the same second.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				String sdt22 = dateFormat.format(fromParsed);   
				String ddt22 = dateFormat.format(eddt22);

				stdt22 = dateFormat.parse(sdt22);
				eddt22 = dateFormat.parse(ddt22);

				extraParams.setStdt(stdt22);
				extraParams.setEddt(eddt22); 
			} catch (ParseException e) {
				// When parsing fails the range is not set on extraParams. If the start fails both
				// dates stay null; if only the end fails, the start is already set in its local
				// variable.
				e.printStackTrace();
			} 

		}

		sale = new Sale();
		// The start date, or null when parsing failed, also goes on the example Sale passed to the
		// query.
		sale.setPaymentDate(stdt22);
		bydaylist =(List<Sale>)service.executeService("Sale", "salebydate",
				sale, extraParams);
		pagenumber = 0;
		paging();

	}
	// Customer adapter that keeps two lists: dashboardDetailItems is what the list shows, and
	// dashboardDetailItems22 is the full source that RecordFilter searches, so narrowing the shown
	// list never loses customers.
	public class DashboardDetaiAdapterhh extends BaseAdapter {



		LayoutInflater inflater;
		Context context;
		private Filter fRecords;
		List<Customer> dashboardDetailItems;
		List<Customer> dashboardDetailItems22;


		public DashboardDetaiAdapterhh(Context context,
				List<Customer> dashboardDetailItems,
				List<Customer> dashboardDetailItems22) {
			super();
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;
			this.dashboardDetailItems22=dashboardDetailItems22;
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
			return position;
		}



		/**
		 * Created on first use and then reused for later filter calls.
		 */
		public Filter getFilter() {
			if (fRecords == null)
				fRecords = new RecordFilter();
			return fRecords;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row for every call; convertView is never reused.
			View itemView = inflater.inflate(R.layout.spinner, null);

			TextView spinnerTarget = (TextView) itemView.findViewById(R.id.spinnerTarget);

			Customer category = dashboardDetailItems.get(position);

			spinnerTarget.setText(category.getCustNamenew()+" "+category.getCustMobilenew());

			return itemView;    


		}


		/**
		 * Matches a customer when the constraint appears anywhere in the name or in the mobile,
		 * ignoring case; for example "98" matches any mobile that contains 98. Null or empty text
		 * restores the full source list. Both name and mobile are dereferenced, so every customer
		 * must have them set.
		 */
		private class RecordFilter extends Filter {              
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				System.out.println("filter text===="+constraint);

				if(constraint!=null&&constraint.length()!=0){

					List<Customer> filteredItems = new ArrayList<Customer>();
					for (Customer category : dashboardDetailItems22) {
						if (category.getCustNamenew().toUpperCase().contains(constraint.toString().toUpperCase())|| category.getCustMobilenew().toUpperCase()
								.contains(constraint.toString().toUpperCase()))
						{



							filteredItems.add(category);
						}
					}
					results.values = filteredItems;
					results.count = filteredItems.size();
				}
				else {

					System.out.println("---------No need for filter--------");
					results.values = dashboardDetailItems22;
					results.count = dashboardDetailItems22.size();

				}

				return results;

			}// protected FilterResults performFiltering     

			@SuppressLint("DefaultLocale")
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Both branches replace the shown list with the result and redraw, so no match
				// leaves the suggestion list empty.
				if (results.count == 0) {
					System.out.println("if results.count == 0");
					dashboardDetailItems = (List<Customer>) results.values;
					notifyDataSetChanged();

				}else{

					System.out.println("else results.count == 0");

					dashboardDetailItems = (List<Customer>) results.values;
					notifyDataSetChanged();


				}//end of else results.count == 0

			}//protected void publishResults() 
		}//private class RecordFilter extends Filter



	}

	// The static fields are cleared only when this instance is the one stored in cont, so
	// destroying an older instance cannot wipe the views of a newer one.
	@Override
	protected void onDestroy() {
		if (cont == this) {
			cont = null;
			lvhistory = null;
			textviewpage = null;
			spinpageperrecord1 = null;
			spinjumptopage = null;
			adapterbydate = null;
		}
		super.onDestroy();
	}

	// Back closes this screen and opens SellActivity instead of returning to whatever came before
	// it.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		startActivity(new Intent(this, SellActivity.class));
	}

	// Builds the picker for the requested id, starting at that picker's stored year, month and
	// day; unknown ids get null.
	@Override
	protected Dialog onCreateDialog(int id) {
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

	// Stores the chosen from-date and rewrites the field in the form updateMethod parses. The
	// sales are queried again only on the update button or the next onStart.
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			edtdatefromhistory.setText(new StringBuilder().append(mDay).append(" ")
					.append(arrMonth[mMonth]).append(", ").append(mYear));

		}
	};

	// Same as the from-date listener, but for the to-date fields and text box.
	@SuppressWarnings("deprecation")
	private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year1, int monthOfYear1,
				int dayOfMonth1) {
			mYear1 = year1;
			mMonth1 = monthOfYear1;
			mDay1 = dayOfMonth1;

			edtdatetohistory.setText(new StringBuilder().append(mDay1).append(" ")
					.append(arrMonth[mMonth1]).append(", ").append(mYear1));
		}
	};


}
