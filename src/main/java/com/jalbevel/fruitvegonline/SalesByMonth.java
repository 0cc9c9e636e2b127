/*
 * Shows today's sales with overall totals and a per-category breakdown, and exports that breakdown
 * as a CSV, Excel or text report that can be shared. onCreate builds the screen, reads the
 * currency symbol and calls loadSaleMethod. loadSaleMethod queries the day's sales and fills the
 * catlist, salelist, catprice1, salestodaylist and sale fields. The export paths read those same
 * fields, so a report always reflects the most recent load. The refresh button and both checkboxes
 * rerun loadSaleMethod, which rebuilds all of these fields from scratch.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Activity whose content view is inflated into the base activity's dataContainer instead of being
 * set directly.
 */
public class SalesByMonth extends PocketClinicalBaseActivity {

	private LinearLayout salesByMonth;
	private ListView lvtodaysales,lvcategory;
	private Context cont;
	private TextView lblhistorytodaydate;
	private Button btnrefresh,btnexporttodaysalesbycat;
	private CheckBox checkboxsub,checkboxtax;
	private CategoryListAdapter adaptercategory;
	/**
	 * Distinct category names of today's sold items, in the order first seen; its index is the row
	 * index into catprice1.
	 */
	private ArrayList<String> catlist;
	/**
	 * Four formatted overall totals in a fixed order (sub, tax, discount, grand) that matches the
	 * totaltitle arrays used by both exporters.
	 */
	private ArrayList<String> salelist;
	private List<Sale> salestodaylist;
	/**
	 * Static, so they outlive an instance; onDestroy clears them only when they still point at
	 * this instance's views.
	 */
	static TextView textviewsubttl,textviewtaxttl;
	private ArrayAdapter<String> adaptertodaylist;
	/**
	 * After loadSaleMethod this holds the last sale in the list; the exporters read its payment
	 * date as the report date.
	 */
	private Sale sale;
	private SaleProduct saleProduct;
	/**
	 * One row per catlist entry, each with four totals; the column layout is described where the
	 * array is allocated.
	 */
	private double catprice1[][];
	static String currsymbol="";
	/**
	 * Pattern "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 3.5 becomes
	 * "3.50" and 0.456 becomes "0.46".
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits disk and database work on the main thread; the DAO queries and file writes in
		// this class all run on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByMonth = (LinearLayout) layoutInflater.inflate(R.layout.salesbymonth, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		salesByMonth.setLayoutParams(params);
		dataContainer.addView(salesByMonth);
		cont=this;
		DaoService daoService = DaoService.getInstance(this);
		
		btnexporttodaysalesbycat = (Button)salesByMonth.findViewById(R.id.btnexporttodaysalesbycat);
		// Only attaches a click listener; salestodaylist is filled by loadSaleMethod later in
		// onCreate, before any click can arrive.
		exportTdyCatCSV(btnexporttodaysalesbycat);

		lvcategory = (ListView)salesByMonth.findViewById(R.id.lvcategory);
		lvtodaysales = (ListView)salesByMonth.findViewById(R.id.lvtodaysales);
		lblhistorytodaydate = (TextView)salesByMonth.findViewById(R.id.lblhistorytodaydate);
		btnrefresh = (Button)salesByMonth.findViewById(R.id.btnrefresh);
		checkboxsub= (CheckBox)salesByMonth.findViewById(R.id.checkboxsub); 
		checkboxtax= (CheckBox)salesByMonth.findViewById(R.id.checkboxtax);
		textviewsubttl = (TextView)salesByMonth.findViewById(R.id.textviewsubttl);
		textviewtaxttl = (TextView)salesByMonth.findViewById(R.id.textviewtaxttl);
		// Both boxes start checked, so both total views are visible on first load.
		checkboxtax.setChecked(true);
		checkboxsub.setChecked(true);
		// Reads the settings record with id 1; its currency is prefixed to every formatted amount
		// on screen and in exports.
		AppSetting settingobj = (AppSetting)daoService.executeService("AppSetting", "get", new BaseEntity(1L),null);
		currsymbol = settingobj.getCurrency()+"";

		 loadSaleMethod();

		btnrefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadSaleMethod();
			}
		});

		checkboxsub.setOnClickListener(new View.OnClickListener() { 
			
			@Override 
			public void onClick(View v) { 
				// Hides the view rather than removing it, then reloads so the adapter is rebuilt
				// with the new checkbox state.
				if(!checkboxsub.isChecked())
				{ 
					textviewsubttl.setVisibility(View.INVISIBLE);
				}
				else{ 
					textviewsubttl.setVisibility(View.VISIBLE); 
				}  
				loadSaleMethod();
			} 
		});

		checkboxtax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!checkboxtax.isChecked())
				{
					textviewtaxttl.setVisibility(View.INVISIBLE);
				}else{
					textviewtaxttl.setVisibility(View.VISIBLE);
				}
				loadSaleMethod();
			}
		});

	}
	
	/**
	 * Attaches the export flow to the given button: check storage, check there is data, create
	 * folders, then ask for a file type.
	 */
	private void exportTdyCatCSV(Button btnCSV) {
		btnCSV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Relies on salestodaylist from the last load; an empty day shows a message
					// instead of the type picker.
					if(salestodaylist.size()>0)
					{
					 
					
					 		final CharSequence[] items = {"CSV", "Excel", "Text" };
					 		
					 		String root_sd1 = "";
							try {
								// From API 30 the app-specific Downloads directory is used,
								// otherwise the shared external storage root; if lookup throws,
								// root_sd1 stays empty and the path becomes relative.
								if(Build.VERSION.SDK_INT >= 30) {
									root_sd1 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
								} else {
									root_sd1 = Environment.getExternalStorageDirectory().toString();
								}
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							File file1 = new File(root_sd1+"/VegFruitPOSTablet");
							// mkdir creates one level only, so the app folder must exist before
							// ReportFolder is created inside it; an existing folder is left as is.
							file1.mkdir();

							final String root_sd=root_sd1+"/VegFruitPOSTablet";
							File file2 = new File(root_sd+"/ReportFolder");
		 					file2.mkdir();
		 					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
							alertDialogBuilder.setTitle("Select File Type");
							alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// Picker index maps to format: 0 CSV, 1 Excel, 2 Text. Text
									// reuses the CSV writer with a .txt name, and each choice
									// overwrites its fixed file name.
									switch (item) {
									case 0:
										generateCsvFile2(root_sd+"/ReportFolder/todaysalesbycategoriescsv.csv");
										break;
									case 1:
										try {
											generateExcelFile2(root_sd+"/ReportFolder/todaysalesbycategoriesexcel.xls");
										} catch (HPSFException e) {
											e.printStackTrace();
											Utility.showSaveFailed(cont);
										}
										break;
									case 2:
										generateCsvFile2(root_sd+"/ReportFolder/todaysalesbycategoriestxt.txt");
										break;
									}
						 		}});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
					} else {
						AlertDialog.Builder alert=new AlertDialog.Builder(cont);
						alert.setTitle("Sorry!!!");
						alert.setMessage("There is no any records to export!!!");
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.show();
					}
				}
				else{
					AlertDialog.Builder alert=new AlertDialog.Builder(cont);
					alert.setTitle("Sorry!!!");
					alert.setMessage("External Memory card is not available for usage.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			}
		});
	}



	/**
	 * Builds the sheet as a list of string rows: a date row, one row per overall total, a header
	 * row, then one row per category.
	 */
	protected void generateExcelFile2(String root_sd) throws HPSFException {

		SimpleDateFormat formcur = new SimpleDateFormat("dd/MM/yyyy");

		ArrayList sheetDataList = new ArrayList();
		ArrayList dataRow;
		ArrayList colhedres = new ArrayList();
		String totaltitle[]={"Sub Total","Tax Total","Discount Total","Grand Total"};

		String OUT_FILE = root_sd;
		File file = new File(OUT_FILE);

		dataRow = new ArrayList();
		dataRow.add("Date");
		// The date comes from the sale field, i.e. the last sale seen by loadSaleMethod, not from
		// the screen label.
		dataRow.add(formcur.format(sale.getPaymentDate())+"");
		sheetDataList.add(dataRow);

		// totaltitle has four entries and salelist always gets exactly four, so k stays in range.
		for(int k = 0 ; k<salelist.size() ; k++) {
			dataRow = new ArrayList();
			dataRow.add(totaltitle[k]+"");
			dataRow.add(salelist.get(k)+"");
			sheetDataList.add(dataRow);
		}
		dataRow = new ArrayList();
		dataRow.add("Category");
		dataRow.add("Grand Total");
		dataRow.add("Sub Total");
		dataRow.add("Tax Total");
		dataRow.add("Item Discount Total");
		sheetDataList.add(dataRow);

		for(int m=0;m<catlist.size();m++){
			dataRow = new ArrayList();
			dataRow.add(catlist.get(m)+"");
			// Column order differs from catprice1 order: grand [2] comes first, then sub [0], tax
			// [1] and discount [3].
			dataRow.add(currsymbol+formatter.format(catprice1[m][2]));
			dataRow.add(currsymbol+formatter.format(catprice1[m][0]));
			dataRow.add(currsymbol+formatter.format(catprice1[m][1]));
			dataRow.add(currsymbol+formatter.format(catprice1[m][3]));
			sheetDataList.add(dataRow);
		}
		// colhedres is empty here, so exportToExcel2 writes an empty row 0 and the data starts at
		// row 1.
		exportToExcel2("Test",colhedres,sheetDataList,file);
	}

	/**
	 * Writes cnst as a centred header row 0 and each inner list of sheetDataList as a later row,
	 * then saves the workbook to outputFile.
	 */
	private void exportToExcel2(String sheetName, ArrayList cnst, ArrayList sheetDataList, File outputFile) throws HPSFException {

	    HSSFWorkbook workBook = new HSSFWorkbook();
	    HSSFSheet sheet = workBook.createSheet(sheetName);

	    HSSFRow row1 = sheet.createRow((short) 0);

	    HSSFCellStyle cellStyle = workBook.createCellStyle();
	    cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

	    // header row
	    short cstcellno = 0;
	    Iterator<String> cnstit = cnst.iterator();
	    while (cnstit.hasNext()) {

	    	HSSFCell cellP1 = row1.createCell(cstcellno);
	    	cellP1.setCellStyle(cellStyle);
	    	cellP1.setCellValue(cnstit.next());
	    	cstcellno+=1;
	    }

	    // Starts at 1 because row 0 is reserved for the header cells.
	    int rowcountnew=1;
	    for (Iterator rowsit = sheetDataList.iterator(); rowsit.hasNext();) {

	        final ArrayList sheetrow = (ArrayList) rowsit.next();
	        HSSFRow row = sheet.createRow((short) rowcountnew);
	        rowcountnew+=1;
	        short cellCount = 0;
	        for (Iterator cellsit = sheetrow.iterator(); cellsit.hasNext();) {

	            HSSFCell cell1 = row.createCell(cellCount);
	            // Every cell value is cast to String; callers build all values with +"" or string
	            // concatenation for this reason.
	            cell1.setCellValue((String) cellsit.next());
	            cellCount+=1;
	        }
	    }

	    workBook.setSheetName(0, sheetName);

	    FileOutputStream fileOut = null;
	    try {
	        fileOut = new FileOutputStream(outputFile);
	        workBook.write(fileOut);
	        // Closed before the dialog is built; the finally block closes again, which only
	        // matters when write throws.
	        fileOut.close();

	        AlertDialog.Builder alert=new AlertDialog.Builder(cont);
	    	alert.setTitle("File Save...");
	    	alert.setMessage("File is saved at:-\n" +outputFile.getPath());
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.setNegativeButton("Share",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(outputFile.exists()){
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// The FileProvider authority must match the one declared for the app, or
						// getUriForFile throws; the read-grant flag lets the chosen app open the
						// content URI.
						Uri contentUri = FileProvider.getUriForFile(SalesByMonth.this, "com.jalbevel.fruitvegonline.provider", outputFile);
							share.putExtra(Intent.EXTRA_STREAM,contentUri);
						share.setType("application/vnd.ms-excel");
						startActivity(Intent.createChooser(share, "Share Report via"));
					}
					dialog.dismiss();
				}
			});
			alert.show();

	    } catch (IOException e) {
	    	// Rethrown as HPSFException, so the caller handles Excel failures through the same
	    	// checked exception.
	    	throw new HPSFException(e.getMessage());
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ignored) {
				}
			}
		}

	}


	/**
	 * Writes a report with plain "title = value" lines for the date and totals, then a
	 * comma-separated category table.
	 */
	protected void generateCsvFile2(String root_sd) {
		FileWriter writer = null;
		try {
			String totaltitle[]={"Sub Total","Tax Total","Discount Total","Grand Total"};
			File file = new File(root_sd);
			writer = new FileWriter(root_sd);
			SimpleDateFormat formcur = new SimpleDateFormat("dd/MM/yyyy");
			writer.append("Date ");
			writer.append(formcur.format(sale.getPaymentDate())+"");
			writer.append('\n');
			writer.append('\n');
			// Uses the four salelist entries in order, pairing each with its totaltitle label.
			for(int j=0; j<salelist.size(); j++){
				writer.append(totaltitle[j]+" = ");
				writer.append(salelist.get(j)+"");
				writer.append('\n');
			}
			writer.append('\n');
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
			for(int m=0;m<catlist.size();m++){
				// The category name is passed through Utility.csvField; the amount fields are
				// written as currency symbol plus formatted number.
				writer.append(Utility.csvField(catlist.get(m)+""));
				writer.append(',');
				writer.append(currsymbol+formatter.format(catprice1[m][2]));
				writer.append(',');
				writer.append(currsymbol+formatter.format(catprice1[m][0]));
				writer.append(',');
				writer.append(currsymbol+formatter.format(catprice1[m][1]));
				writer.append(',');
				writer.append(currsymbol+formatter.format(catprice1[m][3]));
				writer.append('\n');
			}
			writer.flush();
			writer.close();

			AlertDialog.Builder alert=new AlertDialog.Builder(cont);
	    	alert.setTitle("File Save...");
	    	alert.setMessage("File is saved at:-\n"+root_sd);
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.setNegativeButton("Share",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Share only runs if the file still exists when the button is pressed, which
					// guards against it being removed after saving.
					if(file.exists()){
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						Uri contentUri = FileProvider.getUriForFile(SalesByMonth.this, "com.jalbevel.fruitvegonline.provider", file);
							share.putExtra(Intent.EXTRA_STREAM,contentUri);
						// A generic text type is used for both the .csv and .txt outputs.
						share.setType("text/*");
						startActivity(Intent.createChooser(share, "Share Report via"));
					}
					dialog.dismiss();
				}
			});
			alert.show();

		} catch (IOException e) {
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Recomputes everything for the current calendar day: fetch sales, collect categories, total
	 * per category, then rebuild both lists.
	 */
	private void loadSaleMethod() {
		boolean ischksub = checkboxsub.isChecked();
		boolean ischktax = checkboxtax.isChecked();
		catlist = new ArrayList<String>();
		salelist = new ArrayList<String>();
		Calendar catr = Calendar.getInstance();
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
		String str = dayFormat.format(catr.getTime());
		// The day range is made by formatting today's date and parsing it back with fixed times,
		// giving 00:00 to 23:59 local time.
		String first = str+" 00:00";
		String last = str+" 23:59";
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = format.parse(first);
			d2 = format.parse(last);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		DaoService daoService = DaoService.getInstance(cont);
		long totalCount = (Long) daoService.executeService("Sale", "count",new Sale(), null);
		ExtraParams extra = new ExtraParams();
		// Uses the total sale count as the record limit so the date query returns the whole day.
		extra.setMaxrecord(totalCount);
		extra.setStdt(d1);
		extra.setEddt(d2);

		Sale sale1 = new Sale();
		sale1.setPaymentDate(d1);
		salestodaylist = (List<Sale>) daoService.executeService("Sale", "salebydate", sale1, extra);
		double grndttlc = 0.0, subttlc = 0.0, taxttlc = 0.00,discttl=0.00;
		// Sale-level totals are summed straight from each sale, so they include items that have no
		// category.
		for (int p = 0; p < salestodaylist.size(); p++) {
			sale = salestodaylist.get(p);
			grndttlc += sale.getGrandTotal();
			subttlc += (sale.getSubTotal());
			taxttlc += (sale.getTaxTotal());
			discttl +=	 (sale.getDiscountTotal());
			Collection<SaleProduct> itemlist = sale.getSaleProductCollection();
			for (Iterator<SaleProduct> itgaj = itemlist.iterator(); itgaj.hasNext();) {
				saleProduct = itgaj.next();
				// Products with a null category are skipped, and each name is added once, so
				// catlist holds unique names.
				if (saleProduct.getCatForeign() != null && !catlist.contains(saleProduct.getCatForeign().getCategoryName())) {
					catlist.add(saleProduct.getCatForeign().getCategoryName());
				}
			}
		}
		// per category: [0] sub total, [1] tax total, [2] grand total, [3] item discount total
		catprice1 = new double[catlist.size()][4];
		for (int d = 0; d < salestodaylist.size(); d++) {
			sale = salestodaylist.get(d);
			Collection<SaleProduct> itemlistt = sale.getSaleProductCollection();
			for (Iterator<SaleProduct> it = itemlistt.iterator(); it.hasNext();) {
				saleProduct = it.next();
				// Category names are unique, so each product matches at most one row w.
				for (int w = 0; w < catlist.size(); w++) {
					if (saleProduct.getCatForeign() != null && (catlist.get(w).equals(saleProduct.getCatForeign().getCategoryName()))) {
						double itmqty1 = saleProduct.getItemQty();
						double itmprc1 = saleProduct.getItemPrice();
						double itmmnprc1 = saleProduct.getItemmainprice();
						// Discount is the difference between main price and sold price times
						// quantity, e.g. qty 2, main 5.00, price 4.50 gives 10.00 - 9.00 = 1.00.
						double discc = ((itmqty1 * itmmnprc1) - (itmprc1 * itmqty1));
						catprice1[w][0] += saleProduct.getItemTtlPrice();
						catprice1[w][1] += saleProduct.getItemTaxTtl();
						// Grand is reset from the running sub and tax totals on each match, not
						// accumulated, so it always equals [0] + [1].
						catprice1[w][2] = catprice1[w][0]+catprice1[w][1];
						catprice1[w][3] += discc;
					}
				}
			}
		}

		// The checkbox states are passed to the adapter so it can build rows according to them.
		adaptercategory = new CategoryListAdapter(cont, catlist,catprice1, ischksub, ischktax);
		lvcategory.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();
		// Resizes the list to its content height, so it can sit inside another scrolling layout.
		Utility.setListViewHeightBasedOnChildren(lvcategory);
		SimpleDateFormat formatterstr = new SimpleDateFormat("dd/MM/yyyy");
		lblhistorytodaydate.setText(formatterstr.format(d1)+"");
		// The order of these four adds is what the exporters' totaltitle arrays depend on.
		salelist.add(currsymbol+formatter.format(subttlc));
		salelist.add(currsymbol+formatter.format(taxttlc));
		salelist.add(currsymbol+formatter.format(discttl));
		salelist.add(currsymbol+formatter.format(grndttlc));
		adaptertodaylist = new ArrayAdapter<String>(cont,R.layout.list, salelist);
		lvtodaysales.setAdapter(adaptertodaylist);
		adaptertodaylist.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Clears the static references only if they still point at this instance's views, so views
		// of a newer instance are left alone.
		if (textviewsubttl == salesByMonth.findViewById(R.id.textviewsubttl)) {
			textviewsubttl = null;
		}
		if (textviewtaxttl == salesByMonth.findViewById(R.id.textviewtaxttl)) {
			textviewtaxttl = null;
		}
		super.onDestroy();
	}

	@Override
    public void onBackPressed() {
		// After the default back handling, this screen is finished and SellActivity is started.
		super.onBackPressed();
		finish();
        Intent i = new Intent(SalesByMonth.this,SellActivity.class);
        startActivity(i);
	}
}
