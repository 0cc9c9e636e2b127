/*
 * Shows the product catalogue as a paged list, exports every product to a CSV, Excel or text file,
 * and opens price editing or a bulk weight-type change, optionally behind a stored PIN. onStart
 * loads all products into the static products1 and calls paging, which works out the page count,
 * refills the jump-to-page spinner and copies the current slice into listOfProduct for the list
 * adapter. The page-size spinner, the jump spinner and the next and previous buttons each change
 * the static pagenumber and re-slice the list. The exports read the whole of products1, while the
 * weight change touches only the products on the visible page.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ProductMain extends PocketClinicalBaseActivity {
	
	private LinearLayout prdMain;
	/**
	 * Static context used by the dialogs, toasts and adapters, including those built in the static
	 * paging method; it is set in onCreate.
	 */
	static Context cont;
	private Button btnaddprdmain,btnnextpage,btnprevpage,btnexportprdmain;
	private CardView btnchangeprice,btnchangeweighttype;
	private static ListView lvprddisplist;
	/**
	 * Every product loaded in loadlistproducts; paging, the page listeners and all three exports
	 * read from it.
	 */
	protected static List<Product> products1;
	/**
	 * The products on the current page, rebuilt on each paging pass; the weight-type change
	 * updates only these entries.
	 */
	protected static ArrayList<Product> listOfProduct;
	protected static PrdDisplayListAdapter adapterprdsell;
	/**
	 * Two decimals with Locale.US symbols, so exported prices always use a dot: 2.5 becomes 2.50
	 * whatever the device locale.
	 */
	protected static NumberFormat formatter = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	private static Spinner spinpageperrecord2,spinjumptopage;
	private static TextView textviewpage;
	protected static Cursor cursor;
	/**
	 * Paging state shared by all listeners: itemperlist is the page size (default 5), rowlength
	 * the product count, pagelength the page count and pagenumber the zero-based current page.
	 */
	protected static int columnIndex,pagelength,itemperlist=5,rowlength,pagenumber;
	protected static BaseUnit bsunit;
	protected static Product prdList;
	protected static Category catgry;
	/**
	 * Currency text placed before each price in the exports, read once in onCreate from the
	 * AppSetting with id 1.
	 */
	static String currsymbllll="";
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permits every main-thread operation, so the DAO calls and file writes made from these
        // click handlers on the UI thread raise no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prdMain = (LinearLayout) layoutInflater.inflate(R.layout.productsmain,null);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		prdMain.setLayoutParams(layoutParams);
		// The inflated product screen is added to dataContainer, which is inherited rather than
		// declared in this class.
		dataContainer.addView(prdMain);
		
		cont=this;
		DaoService.getInstance(this);
		btnaddprdmain=(Button)prdMain.findViewById(R.id.btnaddprdmain);
		btnchangeweighttype=(CardView)prdMain.findViewById(R.id.btnchangeweighttype);
		btnchangeprice=(CardView)prdMain.findViewById(R.id.btnchangeprice);
		
		lvprddisplist=(ListView)prdMain.findViewById(R.id.lvprddisplist);
		spinpageperrecord2=(Spinner)prdMain.findViewById(R.id.spinpageperrecord);
		spinjumptopage=(Spinner)prdMain.findViewById(R.id.spinjumptopage);
		btnnextpage=(Button)prdMain.findViewById(R.id.btnnextpage);
		// nextPageMethod and prevPageMethod only attach click listeners; they read textviewpage
		// and the page state when clicked, not now.
		nextPageMethod(btnnextpage);
		btnprevpage=(Button)prdMain.findViewById(R.id.btnprevpage);
		prevPageMethod(btnprevpage);
		textviewpage=(TextView)prdMain.findViewById(R.id.textviewpage);
		
		btnexportprdmain=(Button)prdMain.findViewById(R.id.btnexportprdmain);
		// Only wires the export button's listener; the storage check and the file writing happen
		// on click.
		exportProductsCSV(btnexportprdmain);
		
		AppSetting appst=(AppSetting) DaoService.getInstance(cont).executeService("AppSetting", "get", new BaseEntity(1L), null);
		currsymbllll=""+appst.getCurrency();
		// Changing the page size resets to the first page, because the old page index can exceed
		// the new, smaller page count.
		spinpageperrecord2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				pagenumber=0;
				paging();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});		
		// Jumping to a page repeats paging's size and count arithmetic but leaves the spinner's
		// adapter alone, so the page list and the current selection stay as they are.
		spinjumptopage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				listOfProduct =new  ArrayList<Product>();				
				String pagespinner=spinpageperrecord2.getSelectedItem().toString().trim();
				if(pagespinner.equalsIgnoreCase("All"))
				{
					itemperlist=products1.size();
				}
				else
				{
					itemperlist=Integer.parseInt(pagespinner);
				}	
				rowlength=products1.size();				
				// With "All" and no products the size is 0; it falls back to 5 so the division and
				// modulo below never divide by zero.
				if(itemperlist<=0)
				{
					itemperlist=5;
				}				
				// Ceiling division: 23 products at 10 per page give 23/10 = 2 plus 1 for the
				// remainder 3, so 3 pages. An empty list gives 0, raised to 1.
				pagelength=rowlength/itemperlist;
				if(rowlength%itemperlist>0)
				{
					pagelength=pagelength+1;
				}	
				if(pagelength==0)
				{
					pagelength=1;
				}
				// The chosen spinner position becomes the page; selecting the same position again
				// does not start a new selection pass.
				pagenumber=spinjumptopage.getSelectedItemPosition();	
				spinjumptopage.setSelection(pagenumber);
				int fromval=pagenumber*itemperlist;
				// The end index is clamped to the product count: page index 2 of 23 products at 10
				// per page runs from 20 to 30, cut to 23, so 3 rows.
				int toval=fromval+itemperlist;
				
				if(toval>rowlength)
				{
					toval=rowlength;
				}
				textviewpage.setText(pagenumber+1+"/"+pagelength);
				for(int i=fromval; i<toval; i++)
				{						
					Product product=products1.get(i);
					listOfProduct.add(product);							
				}
				adapterprdsell=new PrdDisplayListAdapter(cont,listOfProduct);
				lvprddisplist.setAdapter(adapterprdsell);
				adapterprdsell.notifyDataSetChanged();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		// finish comes before opening the product editor, so this screen leaves the back stack and
		// is rebuilt, reloading its data, when reopened.
		btnaddprdmain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent i=new Intent(cont,ProductSetting.class);
				startActivity(i);
			}
		});
		
		btnchangeprice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The PIN gate applies only when the saveapppin preference is "yes"; the stored
				// PIN defaults to an empty string.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ProductMain.this);
				String saveappinflag=preferences.getString("saveapppin","no");	
				final String appin=preferences.getString("apppin", "");
				if(saveappinflag.equals("yes"))
				{
					final Dialog viewDialogftp44 = new Dialog(cont);
					// requestWindowFeature must precede setContentView, or Android throws; the dim
					// flag and the transparent background only style the window.
					viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater1 = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout1 = inflater1.inflate(R.layout.apppinopen,null);
					viewDialogftp44.setContentView(layout1);
					viewDialogftp44.setCancelable(true);
					viewDialogftp44.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					try{
						viewDialogftp44.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					}catch(Exception e) 
					{
						e.printStackTrace();
					}
					viewDialogftp44.show();
					// The views are looked up after show; this still works because layout1 was
					// inflated and set as the content before it.
					final EditText enterpin = (EditText) layout1.findViewById(R.id.enterpin);
					Button openpin = (Button) layout1.findViewById(R.id.openpin);
					
					openpin.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
									String otppp=enterpin.getText().toString().trim();
									// The trimmed entry is compared case-insensitively. A mismatch
									// shows a toast and leaves the dialog open for another try.
									if(!appin.equalsIgnoreCase(otppp))
									{
										Toast.makeText(ProductMain.this, "PIN not match. Please enter correct Old PIN.", 1).show();
									}
									else
									{
										viewDialogftp44.dismiss();
										// A correct PIN closes this screen and opens the
										// price-changing screen, the same route taken when no PIN
										// is set.
										finish();
										Intent i=new Intent(ProductMain.this,ProductMainPriceChanging.class);
										startActivity(i);
									}
								}
							});				
				}				
				else
				{
					finish();
					Intent i=new Intent(ProductMain.this,ProductMainPriceChanging.class);
					startActivity(i);
				}
			}
		});
		
		// Uses the same PIN gate as the price button, but success opens the weight-type dialog on
		// this screen instead of leaving it.
		btnchangeweighttype.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ProductMain.this);
				String saveappinflag=preferences.getString("saveapppin","no");	
				final String appin=preferences.getString("apppin", "");
				if(saveappinflag.equals("yes"))
				{
					final Dialog viewDialogftp44 = new Dialog(cont);
					viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater1 = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout1 = inflater1.inflate(R.layout.apppinopen,null);
					viewDialogftp44.setContentView(layout1);
					viewDialogftp44.setCancelable(true);
					viewDialogftp44.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					try{
						viewDialogftp44.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					}catch(Exception e) 
					{
						e.printStackTrace();
					}
					viewDialogftp44.show();
					final EditText enterpin = (EditText) layout1.findViewById(R.id.enterpin);
					Button openpin = (Button) layout1.findViewById(R.id.openpin);
					
					openpin.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
									String otppp=enterpin.getText().toString().trim();
									if(!appin.equalsIgnoreCase(otppp))
									{
										Toast.makeText(ProductMain.this, "PIN not match. Please enter correct Old PIN.", 1).show();
									}
									else
									{
										viewDialogftp44.dismiss();
										methodChangeweight();
									}
								}
							});				
				}				
				else
				{			
					methodChangeweight();
				}
			}
			// Builds the dialog with three radio buttons; OK writes the chosen weight mode to
			// every product on the visible page.
			private void methodChangeweight()
			{
				final Dialog viewDialogftp44 = new Dialog(cont);
				viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater1 = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout1 = inflater1.inflate(R.layout.changeweighttypedialog, null);
				viewDialogftp44.setContentView(layout1);			
				viewDialogftp44.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				try{
					viewDialogftp44.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				}catch(Exception e) 
				{
					e.printStackTrace();
				}
				viewDialogftp44.show();
				final RadioButton radioButtonServer11 = (RadioButton) layout1.findViewById(R.id.radioButtonServer11);
				final RadioButton radioButtonServer22 = (RadioButton) layout1.findViewById(R.id.radioButtonServer22);
				final RadioButton radioButtonServer33 = (RadioButton) layout1.findViewById(R.id.radioButtonServer33);
				Button btnOk = (Button) layout1.findViewById(R.id.btnok);
				Button btncancel = (Button) layout1.findViewById(R.id.btncancel);
							
				btncancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
								viewDialogftp44.dismiss();
							}
						});
				btnOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
								// The radio buttons map to the codes "0", "1" and "2"; if none is
								// checked, the default "0" is used.
								String weightauto="0";
								if(radioButtonServer11.isChecked()){
									weightauto="0";
								}
								else if(radioButtonServer22.isChecked()){
									weightauto="1";
								}
								else if(radioButtonServer33.isChecked()){
									weightauto="2";
								}
								// Only the visible page is updated, one DAO update per product.
								// These objects are the same references held in products1, so the
								// full list shows the new value without a reload.
								for(int p=0;p<listOfProduct.size();p++)
								{
									Product pp=listOfProduct.get(p);
									pp.setWeightAuto(weightauto);
									DaoService.getInstance(cont).executeService("Product", "update", pp, null);
								}
								viewDialogftp44.dismiss();
								// The adapter still holds listOfProduct, so this redraws the
								// visible rows with the changed weight mode.
								adapterprdsell.notifyDataSetChanged();
								Toast.makeText(cont,"Product Successful Edited.",1).show();	
							}
						});
			}
		});
	}

	private void exportProductsCSV(Button btnexportprdmain2) {
		btnexportprdmain2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				String state = Environment.getExternalStorageState();
				// Exporting needs mounted external storage; otherwise an alert explains that no
				// card is available and nothing is written.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// An empty product list shows an alert instead of the file-type chooser, so no
					// file with only a header is written.
					if(products1.size()>0)
					{
						final CharSequence[] items = {"CSV","Excel","Text"};			
						String extStorageDirectory="";
						try {
							// From Android 11 (API R) the app-specific Downloads folder is used;
							// earlier versions use the root of shared external storage.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
							{
								extStorageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
							}
							else
							{
								extStorageDirectory=Environment.getExternalStorageDirectory().toString();
							}
						}catch (Exception e)
						{
							e.printStackTrace();
						}
						// mkdir creates one level at a time, so the app folder must exist before
						// ReportFolder inside it; mkdir's false result for an existing folder is
						// ignored.
						File f=new File(extStorageDirectory,"/VegFruitPOSTablet");
						f.mkdir();						
						final String extStorageDirectory1=""+extStorageDirectory+"/VegFruitPOSTablet";
						new File(extStorageDirectory1+"/ReportFolder").mkdir();
						final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Select File Type");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) 
							{
								// The item index follows the items array: 0 is CSV, 1 is Excel, 2
								// is Text. Text calls the CSV writer, so the .txt file holds the
								// same comma-separated lines.
								switch(item)
								{
								case 0:
									generateCsvFile(extStorageDirectory1+"/ReportFolder/productcsv.csv");
									break;
								case 1:
									try {
										// An Excel write failure arrives as HPSFException; the
										// stack trace is printed and the save-failed message is
										// shown.
										generateExcelFile(extStorageDirectory1+"/ReportFolder/productexcel.xls");
									} catch (HPSFException e) {
										e.printStackTrace();
										Utility.showSaveFailed(cont);
									}
									break;							
								case 2:
									generateCsvFile(extStorageDirectory1+"/ReportFolder/producttxt.txt");
									break;
								default:
									break;
								}
							}
						});
						builder.create().show();
					}
					else
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("There is no any records to export!!!");
						builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});			
						builder.show();
					}
				} 
				else
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
					builder.setTitle("Sorry!!!");
					builder.setMessage("External Memory card is not available for usage.");
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            }
					});
					builder.show();
				}	
			}
		});
	}
	/**
	 * Builds the Excel content as strings, with one header list and one row list per product in
	 * the CSV column order, then passes them to exportToExcel. Each price gets the currency text
	 * in front, so a retail price of 2.5 with symbol $ becomes $2.50, and a tax rate of 5 becomes
	 * 5.00%. A product without a base unit or category gets an empty cell there. The sheet is
	 * named "Test".
	 */
	protected void generateExcelFile(String string) throws HPSFException {
		ArrayList<ArrayList> wholesale = new ArrayList<ArrayList>();
		ArrayList<String> wholesaletag = new ArrayList<String>();
		int wholesalesize=products1.size();
		File sdCard = new File(string);
		wholesaletag.add("Short Name");
		wholesaletag.add("Long Name");
		wholesaletag.add("Sell Price");
		wholesaletag.add("Purchase Price");
		wholesaletag.add("Tax");
		wholesaletag.add("Base");
		wholesaletag.add("Base Unit");
		wholesaletag.add("Category");	
		for(int rr=0;rr<wholesalesize;rr++)
		{
			Product pc=products1.get(rr);
			ArrayList<String> whole = new ArrayList<String>();		
			whole.add(""+pc.getPrdShortName());
			whole.add(""+pc.getPrdLongName());
			whole.add(currsymbllll+""+formatter.format(pc.getPrdRetailPrice()));
			whole.add(currsymbllll+""+formatter.format(pc.getPrdPurchasePrice()));
			whole.add(""+formatter.format(pc.getPrdTaxRate())+"%");
			whole.add(""+pc.getBase());
			if(pc.getBaseUnitType()!=null)
			{
				whole.add(""+pc.getBaseUnitType().getBaseUnitName());
			}
			else
			{
				whole.add("");	
			}
			if(pc.getCategoryType()!=null)
			{
				whole.add(""+pc.getCategoryType().getCategoryName());
			}
			else
			{
				whole.add("");	
			}			
			wholesale.add(whole);
		}		
		String s="Test";
		exportToExcel(s, wholesaletag, wholesale, sdCard);
	}
	
	/**
	 * function to write data to excel sheet
	 * @param sheetName
	 * @param headerRow
	 * @param dataRows
	 * @param destination
	 * @throws HPSFException 
	 */
	private void exportToExcel(String sheetName, ArrayList<String> headerRow, ArrayList<ArrayList> dataRows, File destination) throws HPSFException
	{
		// Writes headerRow to row 0 with centred cells and each data list to the rows below. Every
		// cell value is cast to String, which holds because generateExcelFile adds only strings.
		// Once the file is written, a dialog shows its path and offers to share it.
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);
		// i is the column index, reset for each row, and x is the next free row; it starts at 1
		// because row 0 holds the headers.
		short i = 0;
		int x = 1;

		HSSFRow row = sheet.createRow(0);
		HSSFCellStyle style = workbook.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		for (String header : headerRow)
		{
			HSSFCell headerCell = row.createCell(i);
			headerCell.setCellStyle(style);
			headerCell.setCellValue(header);
			i++;

		}

		for (ArrayList item : dataRows)
		{
			i = 0;
			// The post-increment uses x for this row and then moves it on, so data fills rows 1,
			// 2, 3 and so on in list order.
			HSSFRow contentRow = sheet.createRow(x++);
			for (Object property : item)
			{
				contentRow.createCell(i++).setCellValue((String)property);
			}

		}
		workbook.setSheetName(0, sheetName);
		try {
			FileOutputStream out = new FileOutputStream(destination);
			// The inner finally closes the stream even when write throws; the IOException then
			// goes to the outer catch.
			try {
				workbook.write(out);
			} finally {
				out.close();
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n"+destination.getAbsolutePath());
			builder.setPositiveButton("Close",new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	dialog.dismiss();
					}
			});
			builder.setNegativeButton("Share",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI
	            	// from FileProvider, whose authority must match a provider declared for this
	            	// app.
	            	if (destination.exists()) {
	                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	                    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                    sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ProductMain.this, "com.jalbevel.fruitvegonline.provider",destination));
	                    sharingIntent.setType("application/vnd.ms-excel");
	                    startActivity(Intent.createChooser(sharingIntent, "Share Report via"));
	                }
	            	dialog.dismiss();
	            }
			});					
			builder.show();
		} 
		catch (IOException e) {
			// Write failures reach the caller as HPSFException. The caller in the export dialog
			// prints the stack trace and shows a short message.
			throw new HPSFException(e.getMessage());
		}
	}

	/**
	 * Writes a header line and one line per product, eight comma-separated fields each, in the
	 * same column order as the Excel export. An IOException is printed and a short message is
	 * shown.
	 */
	protected void generateCsvFile(String sFileName) {
		try {
			// Writes every product in products1, not only the visible page.
			int wholesalesize=products1.size();
			final File gpxfile = new File(sFileName);
			// The FileWriter replaces any earlier export at the same path.
			FileWriter writer = new FileWriter(sFileName);
			try {
			writer.append("Short Name");
			writer.append(',');
			writer.append("Long Name");
			writer.append(',');
			writer.append("Sell Price");
			writer.append(',');
			writer.append("Purchase Price");
			writer.append(',');
			writer.append("Tax");
			writer.append(',');
			writer.append("Base");
			writer.append(',');
			writer.append("Base Unit");
			writer.append(',');
			writer.append("Category");
			writer.append('\n');
			for(int rr=0;rr<wholesalesize;rr++)
			{
				Product pc=products1.get(rr);
				// Only the free-text fields (names, base unit, category) go through
				// Utility.csvField; prices, tax and base are written as they are.
				writer.append(Utility.csvField(""+pc.getPrdShortName()));
				writer.append(',');
				writer.append(Utility.csvField(""+pc.getPrdLongName()));
				writer.append(',');
				writer.append(currsymbllll+""+formatter.format(pc.getPrdRetailPrice()));
				writer.append(',');
				writer.append(currsymbllll+""+formatter.format(pc.getPrdPurchasePrice()));
				writer.append(',');
				writer.append(""+formatter.format(pc.getPrdTaxRate())+"%");
				writer.append(',');
				writer.append(""+pc.getBase());
				writer.append(',');
				if(pc.getBaseUnitType()!=null)
				{
					writer.append(Utility.csvField(""+pc.getBaseUnitType().getBaseUnitName()));
					writer.append(',');
				}
				else
				{
					writer.append("");
					writer.append(',');
				}
				if(pc.getCategoryType()!=null)
				{
					writer.append(Utility.csvField(""+pc.getCategoryType().getCategoryName()));
					// The category is the last field, so its branch ends the line with a newline
					// instead of a comma; a missing category still ends the line.
					writer.append('\n');
				}
				else
				{
					writer.append("");
					writer.append('\n');
				}				
			}
			writer.flush();
			writer.close();
			} finally {
				writer.close();
			}
			// The path dialog appears only after a successful write, since an IOException skips
			// straight to the catch below.
			final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n"+sFileName);
			builder.setPositiveButton("Close",new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	dialog.dismiss();
					}
			});
			builder.setNegativeButton("Share",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	if (gpxfile.exists()) {
	                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	                    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                    sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ProductMain.this, "com.jalbevel.fruitvegonline.provider",gpxfile));
	                    sharingIntent.setType("text/*");
	                    startActivity(Intent.createChooser(sharingIntent, "Share Report via"));
	                }
	            	dialog.dismiss();
	            }
			});					
			builder.show();
		} catch (IOException e)
		{
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		}
		
	}


	/**
	 * Back goes to SellActivity and finishes this screen, so it does not stay on the back stack.
	 */
	public void onBackPressed()
	{
		super.onBackPressed();	
		finish();
		Intent i=new Intent(this,SellActivity.class);
		startActivity(i);
	}	
	/**
	 * Runs on every start, so coming back from an edit screen reloads the products. The page-size
	 * adapter is set first because paging, called from loadlistproducts, reads that spinner's
	 * selected item.
	 */
	protected void onStart()
	{
		super.onStart();
		loadPageRecord(spinpageperrecord2);	
		loadlistproducts(lvprddisplist);
	}
	private void loadPageRecord(Spinner  pageperrecord) 
	{
		// The page-size choices come from the pageperrecords_array resource; paging reads "All" as
		// the whole list and any other entry as a number.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(cont, R.array.pageperrecords_array,R.layout.custom_spinner_list);
		adapter.setDropDownViewResource(R.layout.customer_spinner);
		pageperrecord.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Counts the products first, then asks find for up to that many rows, so every product is
	 * loaded into products1 before paging slices it.
	 */
	private void loadlistproducts(ListView productListview) 
	{
		Product product=new Product();
		// The count service result is cast to Long, so it must return a Long, not another numeric
		// type.
		long count=(Long) DaoService.getInstance(cont).executeService("Product", "count", product, null);
		ExtraParams extra = new ExtraParams();
        extra.setMaxrecord(count);
		products1 = (List<Product>) DaoService.getInstance(cont).executeService("Product", "find", product, extra);
		paging();
	}

	/**
	 * On the last page the toast only repeats the current position; otherwise pagenumber moves
	 * forward and paging redraws.
	 */
	private void nextPageMethod(Button btnnextpage) {
		btnnextpage.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if((pagenumber+1)==pagelength)
				{
					Toast.makeText(cont,"Page- "+(pagenumber+1)+" / "+pagelength,0).show();
				}
				else
				{
					pagenumber++;
					Toast.makeText(cont,"Page- "+(pagenumber+1)+" / "+pagelength,0).show();
					paging();
				}
			}
		});		
	}	
	/**
	 * On the first page pagenumber stays 0; otherwise it moves back one page and paging redraws.
	 */
	private void prevPageMethod(Button btnprevpage) {
		btnprevpage.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {					
				if(pagenumber==0)
				{
					Toast.makeText(cont,"Page- "+(pagenumber+1)+" / "+pagelength,0).show();
				}
				else
				{	
					pagenumber--;
					Toast.makeText(cont,"Page- "+(pagenumber+1)+" / "+pagelength,0).show();
					paging();
				}
			}
		});
	}
	
	/**
	 * Static, and it depends on the static views and cont set in onCreate and on products1 already
	 * being loaded. It keeps the current pagenumber, so callers reset it first when the page count
	 * may shrink.
	 */
	protected static void paging() {
		listOfProduct =new  ArrayList<Product>();
		String pagespinner=spinpageperrecord2.getSelectedItem().toString().trim();
		if(pagespinner.equalsIgnoreCase("All"))
		{
			itemperlist=products1.size();
		}
		else
		{
			itemperlist=Integer.parseInt(pagespinner);
		}		
		rowlength=products1.size();	
		if(itemperlist<=0)
		{
			itemperlist=5;
		}		
		pagelength=rowlength/itemperlist;
		if(rowlength%itemperlist>0)
		{
			pagelength=pagelength+1;
		}
		if(pagelength==0)
		{
			pagelength=1;
		}
		// Builds the labels "1" to pagelength for the jump spinner; with 3 pages they are 1, 2 and
		// 3, each position matching a zero-based page index.
		String[] spinjump=new String[pagelength];
		for (int i = 0; i < pagelength; i++) {
			spinjump[i] = String.valueOf(i + 1);
		}
				
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(cont,R.layout.custom_spinner_list, spinjump );
		adapter.setDropDownViewResource(R.layout.customer_spinner);
		spinjumptopage.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// Moves the freshly built jump spinner to the current page so it agrees with the "n/total"
		// label.
		spinjumptopage.setSelection(pagenumber);
		int fromval=pagenumber*itemperlist;
		
		int toval=fromval+itemperlist;		
		if(toval>rowlength)
		{
			toval=rowlength;
		}			
		textviewpage.setText(pagenumber+1+"/"+pagelength);
		
		for(int i=fromval; i<toval; i++)
		{				
			Product pp=products1.get(i);
			listOfProduct.add(pp);			
		}
		// A new adapter is made for each page because listOfProduct is a new list on each pass, so
		// the previous adapter no longer refers to it.
		adapterprdsell=new PrdDisplayListAdapter(cont,listOfProduct);
		lvprddisplist.setAdapter(adapterprdsell);
		adapterprdsell.notifyDataSetChanged();
	}

}
