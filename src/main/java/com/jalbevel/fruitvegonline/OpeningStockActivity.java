/*
 * Shows the opening stock table, lets the user add an opening quantity for a product, record
 * adjustments and wastage for a row, open a product's ledger, and export the table as CSV, text or
 * Excel. onCreate loads every Product and every OpenStock row through DaoService, binds the
 * OpenStock rows to ListAdapterstock, and wires the add and export buttons. Adding inserts an
 * OpenStock row plus an "Opening" Ladger entry. Adjust and wastage insert a Ladger entry and then
 * update the row's closing balance. After these writes the list is reloaded from the database and
 * a new adapter is set, because bydaylist55 is replaced by a new list rather than refilled.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Uses the inherited layoutInflater and dataContainer fields to host the inflated stockreport
 * layout inside the base activity's screen.
 */
public class OpeningStockActivity extends PocketClinicalBaseActivity {

	/**
	 * Root of the inflated stockreport layout; the add label, export label and list view are all
	 * looked up from it.
	 */
	private LinearLayout salesByCat;
	private ListAdapterstock adapterstockopen;
	/**
	 * Static context assigned in onCreate; the dialogs, the adapter and most DaoService lookups
	 * use it, so it points at the most recently created instance of this screen.
	 */
	static Context cont;
	private ListView lvstockopening;
	/**
	 * The OpenStock rows shown in the list and written by every export. It is reassigned to a
	 * fresh list on each reload, so any holder of the old reference, such as an earlier adapter,
	 * does not see the new rows.
	 */
	private List<OpenStock> bydaylist55 = new ArrayList<OpenStock>();
	private TextView txtaddstockopening,txtexportstockopening;
	/**
	 * Static product list that feeds the spinner in the add dialog; a spinner position is used
	 * directly as an index into this list.
	 */
	protected static List<Product> listOfProductstk = new ArrayList<Product>();
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// Permits disk and network work on the main thread, where every DaoService call in this
		// class runs directly.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.stockreport, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		salesByCat.setLayoutParams(lp);
		dataContainer.addView(salesByCat);
		cont = this;
		DaoService.getInstance(cont);
		txtaddstockopening = (TextView) salesByCat.findViewById(R.id.txtaddstockopening);
		txtexportstockopening = (TextView) salesByCat.findViewById(R.id.txtexportstockopening);
		// Only attaches the click handler; nothing is exported until the label is tapped.
		exportSaleByCatCSV(txtexportstockopening);
		lvstockopening = (ListView) salesByCat.findViewById(R.id.lvstockopening);
		listOfProductstk.clear();
    	// The row count is passed as the record limit so that the following find returns every
    	// counted product.
    	long cntprd = ((Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null)).longValue();
    	ExtraParams modPrdlist1 = new ExtraParams();
        modPrdlist1.setMaxrecord(cntprd);
        listOfProductstk = ((List<Product>) DaoService.getInstance(cont).executeService("Product", "find", new Product(), modPrdlist1));
        
    	bydaylist55.clear();
    	long cmtstck = ((Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null)).longValue();
    	ExtraParams modPrdlist = new ExtraParams();
        modPrdlist.setMaxrecord(cmtstck);
        bydaylist55 = ((List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), modPrdlist));
        
        // The adapter keeps a reference to the list it is given, so it is built only after
        // bydaylist55 holds the loaded rows.
        adapterstockopen = new ListAdapterstock(cont, bydaylist55);
		lvstockopening.setAdapter(adapterstockopen);
		adapterstockopen.notifyDataSetChanged();
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		String custId = prefs.getString(Apputil.CUSTID_PREF, "");
		String comnm = prefs.getString(Apputil.COMPANYNAME_PREF, "");
		String comid = prefs.getString(Apputil.COMPANYID_PREF, "");
		
		// Build the stock JSON payload from the opening stock entries and log it
		List<String> itemDataList=new ArrayList<String>();
		// Builds one JSON object per row by filling placeholders: category name, base unit name,
		// closing balance as the current stock, product name, product id as the item code, and
		// long name.
		for(int i=0;i<bydaylist55.size();i++)
		{
			OpenStock openst = bydaylist55.get(i);
			String objectdata="{\"itemcategory\":\"<itmcat>\",\"itemunit\":\"<itmbunt>\",\"itemcurrentstock\":\"<itmcurrstock>\",\"itemname\":\"<itmnm>\",\"itemcode\":\"<itmcd>\",\"itemlongname\":\"<itmlngnm>\"}";
			objectdata=objectdata.replace("<itmcat>", openst.getOsproductForeign().getCategoryType().getCategoryName());
			objectdata=objectdata.replace("<itmbunt>", openst.getOsproductForeign().getBaseUnitType().getBaseUnitName()+"");
			objectdata=objectdata.replace("<itmcurrstock>", openst.getOsclosebal()+"");
			objectdata=objectdata.replace("<itmnm>", openst.getOsprname()+"");
			objectdata=objectdata.replace("<itmcd>", openst.getOsproductForeign().getIdprd()+"");
			objectdata=objectdata.replace("<itmlngnm>", openst.getOsproductForeign().getPrdLongName()+"");
			itemDataList.add(objectdata);
		}
		
		// The items placeholder takes ArrayList.toString, which gives a bracketed, comma-and-space
		// joined list. Two objects become [{...}, {...}], which is a JSON array, and an empty list
		// gives [].
		String postData="{\"counter_id\":\"<cid>\",\"company_id\":\"<comid>\",\"company_name\":\"<comname>\",\"items\":<listitem>}";
		postData=postData.replace("<cid>", custId+"");
		postData=postData.replace("<comid>", comid+"");
		postData=postData.replace("<comname>", comnm+"");
		postData=postData.replace("<listitem>", itemDataList.toString()+"");
		
		// The finished payload is only printed to standard output here.
		System.out.println("stock="+postData);
		
		txtaddstockopening.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog openstckdailog = new Dialog(OpeningStockActivity.this);
				Window window = openstckdailog.getWindow();
				
				// A window feature must be requested before content is set, so this call has to
				// come before setContentView.
				window.requestFeature(Window.FEATURE_NO_TITLE);
				openstckdailog.setContentView(R.layout.addopeningstockdialog);
				openstckdailog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				try {
				    // A transparent window background leaves only the dialog layout's own drawing
				    // visible.
				    openstckdailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				} 
				catch (Exception e) 
				{
				    e.printStackTrace();
				}
				final Spinner spinproduct = (Spinner) openstckdailog.findViewById(R.id.spinstockproduct);
				final TextView txtproductunit = (TextView) openstckdailog.findViewById(R.id.txtstockproductunit);
				final EditText edtproductquantity = (EditText) openstckdailog.findViewById(R.id.edtstockproductquantity);
				// Back presses and taps outside do not close the dialog; only the add and cancel
				// buttons do.
				openstckdailog.setCancelable(false);
				Button btnadd = (Button) openstckdailog.findViewById(R.id.btnstockprdadd);
				Button btncancel = (Button) openstckdailog.findViewById(R.id.btnstockprdcancel);
				// Spinner positions match listOfProductstk indices one to one, which the add
				// button relies on when it reads the selected position.
				CustomAdapter spinstckadpt = new CustomAdapter(OpeningStockActivity.this,R.layout.spinnertitle, listOfProductstk);
				spinproduct.setAdapter(spinstckadpt);
				spinstckadpt.notifyDataSetChanged();
				
				spinproduct.setOnItemSelectedListener(new OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,	int position, long arg3) {
						
						// Guards the lookup when there are no products; otherwise the unit label
						// shows the selected product's base unit name.
						if (listOfProductstk.size() > 0)
		                {
		                    String bsNm = listOfProductstk.get(position).getBaseUnitType().getBaseUnitName();
		                    txtproductunit.setText(bsNm);
		                }
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
				
				btnadd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Spinner returns -1 when nothing is selected.
						int selcatpos = spinproduct.getSelectedItemPosition();
						
						if (listOfProductstk.size() <= 0) 
						{
	                        Toast.makeText(OpeningStockActivity.this, "Please Select Product!!!", Toast.LENGTH_LONG).show();
	                        return;
	                    }
						
						int idprd = -1;String catNamesel="";
						// With position -1, get throws, and the catch turns any failure into idprd
						// -1 and the toast below. The product id is narrowed from long to int so
						// it can be compared with getOsprid.
						try
						{
							idprd = (int) listOfProductstk.get(selcatpos).getId();
							catNamesel=listOfProductstk.get(selcatpos).getPrdShortName();
						}
						catch(Exception e)
						{
							idprd = -1;
						}
	                    if(idprd==-1)
	                    {
	                    	Toast.makeText(OpeningStockActivity.this, "Please Select Product!!!", Toast.LENGTH_LONG).show();
	                        return;
	                    }
	                    
	                    String pqty = edtproductquantity.getText().toString().trim();
	                    // The starting value of -1 survives a parse failure, so the negative check
	                    // rejects it. Zero passes, which means an opening stock of 0 is accepted.
	                    // For example "abc" gives a toast, while "0" is saved.
	                    double qtyprd = -1.0;
	                    if(pqty.length() <= 0)
	                    {
	                    	Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
	                    	return;
	                    }
	                    else
	                    {
	                    	try
	                    	{
	                    		qtyprd = Double.parseDouble(pqty);
	                    	}
	                    	catch(Exception e)
	                    	{
	                    		
	                    	}
	                    	if(qtyprd < 0)
	                    	{
	                    		Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
		                    	return;
	                    	}
	                    }
	                    
	                    // Sets dateis when any existing row already has this product id, which
	                    // keeps this dialog to one opening row per product.
	                    boolean dateis = false;
	                    int ii;
	                    if(bydaylist55.size() > 0)
	                    {
	                    	for(ii=0;ii<bydaylist55.size();ii++)
		                    {
		                    	OpenStock lm = bydaylist55.get(ii);
		                    	int idprdis = lm.getOsprid();
		                    
		                    	if(idprd == idprdis)
		                    		dateis = true;
		                    }
	                    }
	                    
	                    if(dateis == true)
	                    {
	                    	Toast.makeText(OpeningStockActivity.this, "You already entered "+catNamesel+" in Opening Stock.", Toast.LENGTH_LONG).show();
	                    	return;
	                    }
	                    
	                    try
		        		{
		                    // Inserts the new OpenStock row with the product id, short name,
		                    // quantity as closing balance and the product itself as the foreign
		                    // reference.
		                    Product selPrd = listOfProductstk.get(selcatpos);
		                    OpenStock modelopnstk = new OpenStock();
		                    modelopnstk.setOsprid(idprd);
		                    modelopnstk.setOsprname(catNamesel);
		                    modelopnstk.setOsclosebal(qtyprd);
		                    modelopnstk.setOsproductForeign(selPrd);
		                    DaoService.getInstance(cont).executeService("OpenStock", "insert", modelopnstk, null);
		        		
		                    Toast.makeText(OpeningStockActivity.this, "Opening Stock added successfully!!!", Toast.LENGTH_LONG).show();
		        		
		        		
		        		// Reloads every row and sets a new adapter, because bydaylist55 is
		        		// replaced and the old adapter still holds the previous list.
		        		bydaylist55.clear();
		            	long cntstk = ((Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null)).longValue();
		            	ExtraParams modstklst = new ExtraParams();
		                modstklst.setMaxrecord(cntstk);
		                bydaylist55 = ((List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), modstklst));
		                
		                adapterstockopen = new ListAdapterstock(cont, bydaylist55);
		    			lvstockopening.setAdapter(adapterstockopen);
		    			adapterstockopen.notifyDataSetChanged();
		    			
		    			Calendar c = Calendar.getInstance();
		    			// Formatting and then parsing drops seconds and milliseconds: 14:05:37.250
		    			// becomes 14:05:00.000 of the same day. If the parse fails, the ledger
		    			// date stays null.
		    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		    			String strDate = sdf.format(c.getTime());
		    			Date dateget = null;
		    			try 
		    			{
		    				dateget = sdf.parse(strDate);
		    			}
		    			catch (ParseException e1) 
		    					{
		    						e1.printStackTrace();
		    					}
		    			// Takes the closing balance from the freshly reloaded row with this
		    			// product id; if no row matches, it stays 0.0.
		    			double clsbl = 0.0;
		    			int itmid = idprd;
		    			for(int i=0;i<bydaylist55.size();i++)
		    			{
		    				OpenStock opst = bydaylist55.get(i);
		    	        	if(opst.getOsprid() == itmid)
		    	        	{
		    	        		clsbl = opst.getOsclosebal();
		    	        	}
		    			}
		    			
		    			BaseUnit mdlbaseunt = listOfProductstk.get(selcatpos).getBaseUnitType();
		    			
		    			// Opening ledger entry: the quantity goes in qtyplus, qtyminus and the
		    			// opening balance are 0, the closing balance is the reloaded balance, and
		    			// both document fields are empty strings.
		    			Ladger modelladger = new Ladger();
		    			modelladger.setLadgerDate(dateget);
		    			modelladger.setLadgertype("Opening");
		    			modelladger.setLadgerprid(idprd);
		    			modelladger.setLadgerprname(catNamesel);
		    			modelladger.setDocautono("");
		    			modelladger.setDocno("");
		    			modelladger.setQtyplus(qtyprd);
		    			modelladger.setQtyminus(0.0);
		    			modelladger.setLdopenbal(0.0);
		    			modelladger.setLdclosebal(clsbl);
		    			modelladger.setLbaseunitForeign(mdlbaseunt);
		    			DaoService.getInstance(cont).executeService("Ladger", "insert", modelladger, null);
		    			
		        		}
		        		catch(Exception e)
		        		{
		        			// Any failure in the insert, the reload or the ledger insert ends
		        			// here; the dialog is still dismissed below.
		        			Toast.makeText(OpeningStockActivity.this, "Error to Add Opening Stock!!!", Toast.LENGTH_LONG).show();
		        		}
		                
		        		// Runs on both success and failure, so the dialog always closes after a
		        		// save attempt that got past validation.
		        		openstckdailog.dismiss();
		    			
					}
				});
				
				btncancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openstckdailog.dismiss();
					}
				});
				openstckdailog.show();
			}
		});
	
	}
	
	/**
	 * Attaches the export flow to the given view. On tap it checks that external storage is
	 * mounted and that there are rows, creates the report folder, and then offers a choice of file
	 * type.
	 */
	private void exportSaleByCatCSV(TextView exportSale2) {
		exportSale2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					if(bydaylist55.size() > 0)
					{
						final CharSequence[] items = {"CSV", "Excel", "Text"};

						String root = "";
						try
						{
							// From API 30 the app-specific Downloads directory is used, which
							// needs no shared-storage permission; older versions write under the
							// top of shared external storage.
							if (android.os.Build.VERSION.SDK_INT >= 30)
							{
							root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString(); 
							} else {
							root = Environment.getExternalStorageDirectory().toString();
							 }					
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						// mkdir creates a single level, so the parent folder is made before
						// ReportFolder. Its result is ignored, so folders that already exist are
						// reused.
						File parent4 = new File(root + "/VegFruitPOSTablet");
		        		parent4.mkdir();  
		        		String newroot = root + "/VegFruitPOSTablet";
		        		File parent5 = new File(newroot + "/ReportFolder");
			            parent5.mkdir(); 
						final String path = newroot + "/ReportFolder";
						
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Select File Type");
						builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) 
						{
							// Item indexes follow the items array: 0 is CSV, 1 is Excel, 2 is
							// Text. Text reuses the CSV writer with a .txt name, so its contents
							// match the CSV. The names are fixed, so each export replaces the
							// previous file of the same type.
							switch(item) 
							{
								case 0:
										generateCsvFile20(path+"/openingstockcsv.csv");
										break;
									
								case 1:
										try 
										{
											// Write failures from the Excel path arrive as
											// HPSFException and end in the save-failed message.
											generateExcelFile20(path+"/openingstockexcel.xls");
										}
										catch (HPSFException e) 
										{
											e.printStackTrace();
											Utility.showSaveFailed(OpeningStockActivity.this);
										}
										break;
										
								case 2:
										generateCsvFile20(path+"/openingstocktxt.txt");
										break;
							}
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						// Nothing is exported and no folder is created when the table has no rows.
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("There is no any records to export!!!");
						builder.setPositiveButton("Ok",new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.show();
					}
				}
		else
		{
		// Shown when external storage is not mounted; its OK button relies on the dialog's default
		// dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setTitle("Sorry!!!");
		builder.setMessage("External Memory card is not available for usage.");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
		@Override
		public void onClick(DialogInterface dialog,int which)
		{
		                
		}
		});
		builder.show();
		}
		}
		});
	}
	
	/**
	 * Builds a header row and one data row per entry. The "Product ID" column is filled from
	 * getOsprid() of each OpenStock, the id the list shows.
	 */
	protected void generateExcelFile20(String path) throws HPSFException 
	{
		// Collects the rows first so that exportToExcel20 can write headers and data without
		// reading OpenStock itself.
		ArrayList<ArrayList<String>> li_rows = new ArrayList<ArrayList<String>>();
		ArrayList<String> li_columns = new ArrayList<String>();
		ArrayList<String> data_columns;
		int records = bydaylist55.size();
        File csvfile = new File(path);
        
		li_columns.add("Product ID");//0
		li_columns.add("Product Name");//1
        li_columns.add("Product Current Stock");//2
       
        for(int i=0;i<records;i++)
        {
			OpenStock stckrpt = bydaylist55.get(i);
        	
        	data_columns = new ArrayList<String>();
        	data_columns.add(stckrpt.getOsprid()+"");
        	data_columns.add(stckrpt.getOsprname()+"");
        	data_columns.add(stckrpt.getOsclosebal()+"");
        	
        	li_rows.add(data_columns);
        }
		// The sheet is always named "Test".
		this.exportToExcel20("Test",li_columns, li_rows, csvfile);
    }
	
	/**
	 * Row 0 holds centered headers and data starts at row 1. Every value is written as a text
	 * cell. An IOException is rethrown as HPSFException, which the caller reports to the user.
	 */
	private void exportToExcel20(String sheetName, ArrayList<String> columns, ArrayList<ArrayList<String>> data, File outputFile) throws HPSFException 
	{
		// HSSF writes the binary .xls format, which matches the file extension and the MIME type
		// used when sharing.
		HSSFWorkbook hwb = new HSSFWorkbook();
		HSSFSheet sheet = hwb.createSheet(sheetName);
		HSSFRow rowhead = sheet.createRow((short) 0);

		// The centered style is applied only to header cells; data cells keep the default style.
		HSSFCellStyle my_style = hwb.createCellStyle();
		my_style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		int column = 0;
		for(String i : columns){
			// Column indexes are cast to short for the HSSF API; three columns fit easily.
			HSSFCell cell = rowhead.createCell((short) column);
			cell.setCellStyle(my_style);
			cell.setCellValue(i);
			column++;
		}
		int row_num = 1;
		for(ArrayList<String> list : data){
			HSSFRow row = sheet.createRow(row_num);
			int column_num = 0;
			for(String data_var : list){
				HSSFCell cell = row.createCell((short) column_num);
				cell.setCellValue(data_var);
				column_num++;
			}
			row_num++;
		}
		hwb.setSheetName(0, sheetName);

		try 
		{
			// FileOutputStream replaces any existing file. The finally block closes the stream
			// even if the write throws, and that IOException is then converted below.
			FileOutputStream out = new FileOutputStream(outputFile);
			try {
			hwb.write(out);
			} finally {
			out.close();
			}
			
			// Reached only after the workbook has been written and closed, so the saved message
			// reflects a finished file.
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n"+outputFile.getPath());
		     builder.setPositiveButton("Close",new DialogInterface.OnClickListener()
		           {
		               @Override
		               public void onClick(DialogInterface dialog,int which)
		               {
		            	   dialog.dismiss();
		               }
		           });
		     builder.setNegativeButton("Share",new DialogInterface.OnClickListener()
		           {
		               @Override
		               public void onClick(DialogInterface dialog,int which)
		               {
		            	   // Sharing is offered only if the file still exists when the button is
		            	   // tapped; either way the dialog then closes.
		            	   if (outputFile.exists()) 
		            	   {
		                       Intent intent = new Intent(Intent.ACTION_SEND);
		                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                       // The read grant lets the chosen app open the content URI, and the
		                       // authority string must match the FileProvider declared for this
		                       // app or getUriForFile throws.
		                       intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                       Uri uri = FileProvider.getUriForFile(OpeningStockActivity.this, "com.jalbevel.fruitvegonline.provider", outputFile);
		                       intent.putExtra(Intent.EXTRA_STREAM,uri);
		                       intent.setType("application/vnd.ms-excel"); 
		                       startActivity(Intent.createChooser(intent, "Share Report via"));
		            	   } 
		               dialog.dismiss();
		               }
		           });
		     builder.show();
		
		}
		catch (IOException ex)
		{
			throw new HPSFException(ex.getMessage());
		}
	}
	
	/**
	 * Writes a header line and one comma-separated line per row, each ending in a newline. An
	 * IOException is printed and reported through Utility.showSaveFailed, and the saved dialog
	 * appears only after a complete write.
	 */
	protected void generateCsvFile20(String sFileName) 
	{
		try 
		{
			int records = bydaylist55.size();
			File csvfile = new File(sFileName);
			// FileWriter replaces any existing file and encodes with the platform default charset.
			FileWriter writer = new FileWriter(sFileName);
			try {

			writer.append("Product ID");//0
			writer.append(',');
			writer.append("Product Name");//1
			writer.append(',');
			writer.append("Product Current Stock");//2
			writer.append('\n');
			
			for(int i=0;i<records;i++)
			{
				OpenStock stckrpt = bydaylist55.get(i);
				writer.append(stckrpt.getOsprid()+"");
				writer.append(',');
				// Only the product name goes through Utility.csvField; id and balance are numbers
				// written as their Java string form, for example 12.5.
				writer.append(Utility.csvField(stckrpt.getOsprname()+""));
				writer.append(',');
				writer.append(stckrpt.getOsclosebal()+"");
				writer.append('\n');
			}

			// Flushes before the finally block closes the writer, so the data is written before
			// the saved dialog appears.
			writer.flush();
			} finally {
			writer.close();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n"+sFileName);
		     builder.setPositiveButton("Close",new DialogInterface.OnClickListener()
		           {
		               @Override
		               public void onClick(DialogInterface dialog,int which)
		               {
		            	   dialog.dismiss();
		               }
		           });
		     builder.setNegativeButton("Share",new DialogInterface.OnClickListener()
		           {
		               @Override
		               public void onClick(DialogInterface dialog,int which)
		               {
		            	   // The share intent is sent only if the written file still exists; the
		            	   // dialog closes afterwards in every case.
		            	   if (csvfile.exists()) 
		            	   {
		                       Intent intent = new Intent(Intent.ACTION_SEND);
		                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                       intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                       Uri uri = FileProvider.getUriForFile(OpeningStockActivity.this, "com.jalbevel.fruitvegonline.provider", csvfile);
		                       intent.putExtra(Intent.EXTRA_STREAM,uri);
		                       // A text MIME type is used for both the .csv and the .txt export.
		                       intent.setType("text/*");
		                       startActivity(Intent.createChooser(intent, "Share Report via"));
		            	   } 
		               dialog.dismiss();
		               }
		           });
		     builder.show();
		}
		catch(IOException e)
		{
		e.printStackTrace();
		Utility.showSaveFailed(cont);
		}
	}
	

	/**
	 * Back finishes this screen and starts SellActivity explicitly, so back always lands on the
	 * sell screen whatever the back stack holds.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		OpeningStockActivity.this.finish();
		Intent i = new Intent(OpeningStockActivity.this, SellActivity.class);
        startActivity(i);
	}
	
	/**
	 * Renders one row per OpenStock entry with id, name and closing balance, plus adjust, wastage
	 * and ledger buttons that act on that row's entry.
	 */
	class ListAdapterstock extends BaseAdapter
	{
		Context context;
		List<OpenStock> dashboardDetailItems;
		LayoutInflater inflater;

		public ListAdapterstock(Context context,List<OpenStock> dashboardDetailItems) 
		{
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() 
		{
			return dashboardDetailItems.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return dashboardDetailItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) 
		{
			// Uses the position as the item id, since the rows have no separate stable id here.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row view is inflated on every call and convertView is not reused, so each
			// row's listeners are always bound to its own entry.
			convertView = inflater.inflate(R.layout.openstockhorizontallist, null);

			TextView textView111 = (TextView) convertView.findViewById(R.id.textView111);
			TextView textView222 = (TextView) convertView.findViewById(R.id.textView222);
			TextView textView333 = (TextView) convertView.findViewById(R.id.textView333);
			Button btnadjust = (Button) convertView.findViewById(R.id.btnadjust);
			Button btnwstg = (Button) convertView.findViewById(R.id.btnwastage);
			Button btnladger = (Button) convertView.findViewById(R.id.btnladger);
			
			// The entry at this position is captured by all three button listeners below.
			OpenStock opst = dashboardDetailItems.get(position);
			textView111.setText(opst.getOsprid()+"");
			textView222.setText(opst.getOsprname()+"");
			textView333.setText(opst.getOsclosebal()+"");
			
			btnadjust.setOnClickListener(new OnClickListener() 
			{  
	            @Override  
	            public void onClick(View v)  
	            {  
	                // Adjust dialog. Like the add dialog, it requests no title before setting
	                // content, and only its buttons close it.
	                final Dialog dialog = new Dialog(cont);
	                Window window = dialog.getWindow();
	                
	                window.requestFeature(Window.FEATURE_NO_TITLE);
	                dialog.setContentView(R.layout.addadjustdialog);
	                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                try {
	                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                
	                final TextView txtpronm = (TextView) dialog.findViewById(R.id.txtproductnameadj);
	                final TextView txtproductunit = (TextView) dialog.findViewById(R.id.txtstockproductunitadj);
	                final EditText edtquantity = (EditText) dialog.findViewById(R.id.textquantityadj);
	                
	                final RadioButton radcredit = (RadioButton) dialog.findViewById(R.id.radioButtoncredit);
	                final RadioButton raddebit = (RadioButton) dialog.findViewById(R.id.radioButtondebit);
	                dialog.setCancelable(false);
	                Button btnsave = (Button) dialog.findViewById(R.id.btnadjustsave);
	                Button btncanel = (Button) dialog.findViewById(R.id.btnadjustcancel);
	                
	                // Name, id, unit and balance are read when the dialog opens; clsbal is the
	                // balance the adjustment starts from.
	                final String prnm = opst.getOsprname();
	                final int prid = opst.getOsprid();
	                txtpronm.setText("Adjust - "+prnm);
	                
	                final BaseUnit mdlbaseunt = opst.getOsproductForeign().getBaseUnitType();
	                txtproductunit.setText(mdlbaseunt.getBaseUnitName());
	                
	                final double clsbal = opst.getOsclosebal();
	                System.out.println("clsbal=="+clsbal);
	                // Credit is preselected, so a save without changing the radio buttons adds
	                // stock.
	                radcredit.setChecked(true);
	                
	                btnsave.setOnClickListener(new OnClickListener() 
	    			{
	    				
	    				@Override
	    				public void onClick(View v)
	    				{
	    					
	    					String pqty = edtquantity.getText().toString().trim();
		                    // A parse failure becomes 0, and the check below rejects zero as well
		                    // as negatives. Adjust therefore needs a positive quantity, unlike the
		                    // opening add.
		                    double qty = -1.0;
		                    if(pqty.length() <= 0)
		                    {
		                    	Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
		                    	return;
		                    }
		                    else
		                    {
		                    	try
		                    	{
		                    		qty = Double.parseDouble(pqty);
		                    	}
		                    	catch(Exception e)
		                    	{
		                    		qty=0.0;
		                    	}
		                    	if(qty <= 0)
		                    	{
		                    		Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
			                    	return;
		                    	}
		                    }
		                    
		                    double plus = 0.0;
		    				double minus = 0.0;
		    				double clsbl = clsbal;
		    				
		    				// Credit adds and debit subtracts; if neither is checked, it falls
		    				// back to adding. With a balance of 10, debit 3 gives minus 3 and a
		    				// close of 7, while credit 3 gives plus 3 and a close of 13.
		    				if(radcredit.isChecked() == true)
		    				{
		    					plus = qty;
		    					clsbl = clsbl+plus;
		    				}
		    				else if(raddebit.isChecked() == true)
		    				{
		    					minus = qty;
		    					clsbl = clsbl-minus;
		    				}
		    				else
		    				{
		    					plus = qty;
		    					clsbl = clsbl+plus;
		    				}
		    				
		    				Calendar c = Calendar.getInstance();
			    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			    			String strDate = sdf.format(c.getTime());
			    			Date dateget = null;
			    			try 
			    			{
			    				dateget = sdf.parse(strDate);
			    			} 
			    			catch (ParseException e1)
				    		{
				    				e1.printStackTrace();
				    		}
				    		
				    		try
				    		{
		                		// Adjust ledger entry: the opening balance is the balance before
		                		// the change and the closing balance is after it, so the two
		                		// differ by exactly plus or minus.
		                		Ladger modelladger = new Ladger();
				    			modelladger.setLadgerDate(dateget);
				    			modelladger.setLadgertype("Adjust");
				    			modelladger.setLadgerprid(prid);
				    			modelladger.setLadgerprname(prnm);
				    			modelladger.setDocautono("");
				    			modelladger.setDocno("");
				    			modelladger.setQtyplus(plus);
				    			modelladger.setQtyminus(minus);
				    			modelladger.setLdopenbal(clsbal);
				    			modelladger.setLdclosebal(clsbl);
				    			modelladger.setLbaseunitForeign(mdlbaseunt);
				    			DaoService.getInstance(cont).executeService("Ladger", "insert", modelladger, null);
					    			
				    			// Sets the new balance on every loaded row with this product id
				    			// and persists each one through an OpenStock update.
				    			int stid = prid;
				                for(int i=0;i<bydaylist55.size();i++)
				        		{
				        			OpenStock modeldly = bydaylist55.get(i);
				                	if(modeldly.getOsprid() == stid)
				                	{
				                		modeldly.setOsclosebal(clsbl);
				                		DaoService.getInstance(ProductMain.cont).executeService("OpenStock", "update", modeldly, null);
				                	}
				        		}
				                
				    			Toast.makeText(OpeningStockActivity.this, "Success Adjust Opening Stock!!!", Toast.LENGTH_LONG).show();
				    			    			
				    		}
		                	catch(Exception e)
			    			{
			    				Toast.makeText(OpeningStockActivity.this, "Error to Adjust Opening Stock!!!", Toast.LENGTH_LONG).show();
			    			}
				    		
				    		// The dialog closes and the list reloads whether or not the save
				    		// succeeded, so the screen shows what is actually stored.
				    		dialog.dismiss();
	        		
		        		bydaylist55.clear();
		            	long cntstk = ((Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null)).longValue();
		            	ExtraParams modstklst = new ExtraParams();
		                modstklst.setMaxrecord(cntstk);
		                bydaylist55 = ((List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), modstklst));
		                
		                adapterstockopen = new ListAdapterstock(cont, bydaylist55);
		    			lvstockopening.setAdapter(adapterstockopen);
		    			adapterstockopen.notifyDataSetChanged();
	    				
	    				}
	    			});
	                
	                btncanel.setOnClickListener(new OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					dialog.dismiss();
	    				}
	    			});
	                dialog.show();  
	            }  
	        });
			
			btnwstg.setOnClickListener(new OnClickListener() 
			{  
	            @Override  
	            public void onClick(View v)  
	            {  
	                // Wastage dialog, built the same way as the adjust dialog but with no credit
	                // or debit choice.
	                final Dialog dialog = new Dialog(cont);
	                Window window = dialog.getWindow();
	                
	                window.requestFeature(Window.FEATURE_NO_TITLE);
	                dialog.setContentView(R.layout.addwastagedialog);
	                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                try {
	                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                
	                final TextView txtpronm = (TextView) dialog.findViewById(R.id.txtproductnamewstg);
	                final TextView txtproductunit = (TextView) dialog.findViewById(R.id.txtstockproductunitwstg);
	                final EditText edtquantity = (EditText) dialog.findViewById(R.id.txtquantitywstg);
	                dialog.setCancelable(false);
	                Button btnsave = (Button) dialog.findViewById(R.id.btnwastagesave);
	                Button btncanel = (Button) dialog.findViewById(R.id.btnwastagecancel);
	                
	                final String prnm = opst.getOsprname();
	                final int prid = opst.getOsprid();
	                final double clsbal = opst.getOsclosebal();
	                System.out.println("clsbal=="+clsbal);
	                txtpronm.setText("Wasteage - "+prnm);
	                
	                final BaseUnit mdlbaseunt = opst.getOsproductForeign().getBaseUnitType();
	                txtproductunit.setText(mdlbaseunt.getBaseUnitName());
	                
	                btnsave.setOnClickListener(new OnClickListener() 
	    			{
	    				
	    				@Override
	    				public void onClick(View v)
	    				{
	    					
	    					String pqty = edtquantity.getText().toString().trim();
		                    // As in adjust, unparsable text becomes 0 and only a positive quantity
		                    // gets past the check.
		                    double qty = -1.0;
		                    if(pqty.length() <= 0)
		                    {
		                    	Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
		                    	return;
		                    }
		                    else
		                    {
		                    	try
		                    	{
		                    		qty = Double.parseDouble(pqty);
		                    	}
		                    	catch(Exception e)
		                    	{
		                    		qty=0.0;
		                    	}
		                    	if(qty <= 0)
		                    	{
		                    		Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
			                    	return;
		                    	}
		                    }
		                    
		                    // Wastage always subtracts and is not bounded below: 10 less 2.5 gives
		                    // 7.5, and 10 less 12 stores -2. qtyplus is 0 and qtyminus is the
		                    // quantity.
		                    double plus = 0.0;
		    				double minus = qty;
		    				double clsbl = clsbal;
		    				
		    				clsbl = clsbl-qty;
	    					
		    				Calendar c = Calendar.getInstance();
			    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			    			String strDate = sdf.format(c.getTime());
			    			Date dateget = null;
			    			try 
			    			{
			    				dateget = sdf.parse(strDate);
			    			} 
			    			catch (ParseException e1)
				    		{
				    				e1.printStackTrace();
				    		}
				    		
				    		try
				    		{
		                		// Wastage ledger entry, with opening and closing balances taken
		                		// before and after the subtraction.
		                		Ladger modelladger = new Ladger();
				    			modelladger.setLadgerDate(dateget);
				    			modelladger.setLadgertype("Wastage");
				    			modelladger.setLadgerprid(prid);
				    			modelladger.setLadgerprname(prnm);
				    			modelladger.setDocautono("");
				    			modelladger.setDocno("");
				    			modelladger.setQtyplus(plus);
				    			modelladger.setQtyminus(minus);
				    			modelladger.setLdopenbal(clsbal);
				    			modelladger.setLdclosebal(clsbl);
				    			modelladger.setLbaseunitForeign(mdlbaseunt);
				    			DaoService.getInstance(cont).executeService("Ladger", "insert", modelladger, null);
				                
				    			int stid = prid;
				                // Same persistence step as adjust: each loaded row for this
				                // product gets the new balance and is updated.
				                for(int i=0;i<bydaylist55.size();i++)
				        		{
				        			OpenStock modeldly = bydaylist55.get(i);
				                	if(modeldly.getOsprid() == stid)
				                	{
				                		modeldly.setOsclosebal(clsbl);
				                		DaoService.getInstance(ProductMain.cont).executeService("OpenStock", "update", modeldly, null);
				                	}
				        		}
				                
				    			Toast.makeText(OpeningStockActivity.this, "Success Wastage Opening Stock!!!", Toast.LENGTH_LONG).show();
				    			    			
				    		}
		                	catch(Exception e)
			    			{
			    				Toast.makeText(OpeningStockActivity.this, "Error to Wastage Opening Stock!!!", Toast.LENGTH_LONG).show();
			    			}
				    		
				    		// As with adjust, the dialog closes and the list reloads after every
				    		// save attempt that passed validation.
				    		dialog.dismiss();
	        		
		        		bydaylist55.clear();
		            	long cntstk = ((Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null)).longValue();
		            	ExtraParams modstklst = new ExtraParams();
		                modstklst.setMaxrecord(cntstk);
		                bydaylist55 = ((List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), modstklst));
		                
		                adapterstockopen = new ListAdapterstock(cont, bydaylist55);
		    			lvstockopening.setAdapter(adapterstockopen);
		    			adapterstockopen.notifyDataSetChanged();
	    				
	    				}
	    			});
	                
	                btncanel.setOnClickListener(new OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					dialog.dismiss();
	    				}
	    			});
	                dialog.show();  
	            }  
	        });
			
			btnladger.setOnClickListener(new OnClickListener() 
			{  
	            @Override  
	            public void onClick(View v)  
	            {  
	            	try
	            	{
	                	final String prnm = opst.getOsprname();
	                	final int prid = opst.getOsprid();
	                	
	                	// Stores the row's product id and name in default shared preferences;
	                	// commit writes synchronously, so they are saved before this screen
	                	// finishes and the ledger report starts.
	                	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cont).edit();
						editor.putInt(Apputil.PREF_PRDID_LADGER, prid);
						editor.putString(Apputil.PREF_PRDNM_LADGER, prnm);
						editor.commit();
						
						// This screen finishes before the ledger report starts, so it is not left
						// on the back stack.
						OpeningStockActivity.this.finish();
						
			        	Intent intentinvoice = new Intent(OpeningStockActivity.this, LadgerReportActivity.class);
						OpeningStockActivity.this.startActivity(intentinvoice);
					}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            	}
	            }  
	        });
			
			return convertView;
		}
	}   

}
