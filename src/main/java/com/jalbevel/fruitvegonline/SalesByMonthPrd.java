/*
 * Shows today's sales for one screen, grouped by product, and exports that summary as CSV, Excel
 * or text. loadSaleMethod queries every sale between 00:00 and 23:59 of the current day, sums the
 * four sale totals into salelist, and builds parallel lists prdlist, catlist and catprice1 indexed
 * by product position. The export handlers read those same fields, plus the last sale held in s,
 * so they depend on loadSaleMethod having run first. onCreate loads once, then the refresh button
 * and both checkboxes reload everything. After a file is written, a dialog offers to share it
 * through a FileProvider URI.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.Date;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Lives inside the base activity's dataContainer and returns to SellActivity on back.
 */
public class SalesByMonthPrd extends PocketClinicalBaseActivity {
	private Context cont;
	private LinearLayout SalesByMonth;
	private TextView lblhistorytodaydate;
	/**
	 * Static so they outlive a single instance; onDestroy clears them only while they still point
	 * at this instance's views.
	 */
	static TextView textviewsubttl;
	static TextView textviewtaxttl;

	private ListView lvtodaysales;
	private ListView lvcategory;
	private Button btnrefresh,btnexporttodaysalesbyprd;

	private CheckBox checkboxsub, checkboxtax;
	/**
	 * Today's sales from the last load; its size decides whether export is allowed.
	 */
	private List<Sale> salestodaylist;
	/**
	 * Ends up holding the last sale in salestodaylist, whose payment date heads every exported
	 * file.
	 */
	private Sale s;
	private SaleProduct sp;
	// per product: 0 sub total, 1 tax total, 2 grand total, 3 qty, 4 item discount total
	private double catprice1[][];
	/**
	 * catlist, prdlist and catprice1 rows share indexes: entry k of each describes the same
	 * product.
	 */
	private ArrayList<String> catlist;
	private ArrayList<String> prdlist;
	/**
	 * Always four formatted strings in the order sub, tax, discount, grand, matching the export
	 * label arrays.
	 */
	private ArrayList<String> salelist;
	private ArrayAdapter<String> adaptertodaylist;
	private CategoryListAdapter1 adaptercategory;

	/**
	 * Prefixed to every money value shown or exported; read from the AppSetting with id 1.
	 */
	static String currsymbol = "";

	/**
	 * Two fixed decimals, e.g. 3.456 becomes "3.46" and 0.5 becomes "0.50".
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll lifts the thread policy checks, so the DAO queries and file writes below can
		// run on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SalesByMonth = (LinearLayout) layoutInflater.inflate(
				R.layout.salesbymonthprd, null);
		LinearLayout.LayoutParams layoutParamsEx = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		SalesByMonth.setLayoutParams(layoutParamsEx);
		dataContainer.addView(SalesByMonth);
		cont = this;
		DaoService dao = DaoService.getInstance(SalesByMonthPrd.this);
		btnexporttodaysalesbyprd = (Button) SalesByMonth.findViewById(R.id.btnexporttodaysalesbyprd);
		// Only attaches the click handler; no export happens here.
		exportTdyPrdCSV(btnexporttodaysalesbyprd);
		lvcategory = (ListView) SalesByMonth.findViewById(R.id.lvcategory);
		lvtodaysales = (ListView) SalesByMonth.findViewById(R.id.lvtodaysales);

		lblhistorytodaydate = (TextView) SalesByMonth.findViewById(R.id.lblhistorytodaydate);
		btnrefresh = (Button) SalesByMonth.findViewById(R.id.btnrefresh);

		checkboxsub = (CheckBox) SalesByMonth.findViewById(R.id.checkboxsub);
		checkboxtax = (CheckBox) SalesByMonth.findViewById(R.id.checkboxtax);

		textviewsubttl = (TextView) SalesByMonth.findViewById(R.id.textviewsubttl);
		textviewtaxttl = (TextView) SalesByMonth.findViewById(R.id.textviewtaxttl);

		// Both totals start visible, so the first load passes true for both flags to the adapter.
		checkboxtax.setChecked(true);
		checkboxsub.setChecked(true);

		AppSetting s = (AppSetting) dao.executeService("AppSetting", "get", new BaseEntity(1L), null);
		// Must be set before loadSaleMethod, which formats every total with it.
		currsymbol = "" + s.getCurrency();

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
				// Toggling a box hides or shows its total label, then reloads so the adapter
				// receives the new flag.
				if (!checkboxsub.isChecked()) {
					textviewsubttl.setVisibility(View.INVISIBLE);
				} else {
					textviewsubttl.setVisibility(View.VISIBLE);
				}
				loadSaleMethod();
			}
		});
		checkboxtax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkboxtax.isChecked()) {
					textviewtaxttl.setVisibility(View.INVISIBLE);
				} else {
					textviewtaxttl.setVisibility(View.VISIBLE);
				}
				loadSaleMethod();
			}
		});
	}

	private void exportTdyPrdCSV(Button btnexporttodaysalesbyprd) {
		btnexporttodaysalesbyprd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exporting requires mounted external storage; otherwise only a notice dialog
				// appears.
				if((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED))
				{
					// An empty list also leaves s unset from this load, so export stops here with
					// a message instead.
					if(salestodaylist.size()>0)
					{
						final CharSequence[] items = {"CSV", "Excel", "Text"};
						String extStor;
						try {
							// From API 30 the app writes under its own Downloads directory; older
							// versions use the storage root. Any exception leaves the prefix
							// empty.
							if(Build.VERSION.SDK_INT >= 30) {
								extStor = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
							}
							else {
								extStor = Environment.getExternalStorageDirectory().toString();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							extStor="";
						}

						File fExternalFile = new File(extStor + "/VegFruitPOSTablet");
						// mkdir creates one level only, so the app folder is made before
						// ReportFolder inside it.
						fExternalFile.mkdir();
						final String desFolder = extStor + "/VegFruitPOSTablet";

						fExternalFile = new File(desFolder+"/ReportFolder");
						fExternalFile.mkdir();
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Select File Type");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								String selectedvalue = (String) items[item];
								// Each choice writes to a fixed name, overwriting the previous
								// report of that type; Text reuses the CSV writer with a .txt
								// extension.
								if (selectedvalue.equalsIgnoreCase("CSV")) {

									String saveFile = desFolder+ "/ReportFolder/todaysalesbyproductscsv.csv";
									generateCsvFile2(saveFile);
								} else if (selectedvalue.equalsIgnoreCase("Excel")) {

									String saveFile = desFolder+ "/ReportFolder/todaysalesbyproductsexcel.xls";
									try {
										generateExcelFile2(saveFile);
									} catch (HPSFException e) {
										e.printStackTrace();
										Utility.showSaveFailed(cont);
									}
								} else if (selectedvalue.equalsIgnoreCase("Text")) {

									String saveFile = desFolder+ "/ReportFolder/todaysalesbyproductstxt.txt";
									generateCsvFile2(saveFile);
								}
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						AlertDialog.Builder alertbox = new AlertDialog.Builder(SalesByMonthPrd.this.cont);
						alertbox.setTitle("Sorry!!!");
						alertbox.setMessage("There is no any records to export!!!");
						alertbox.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						alertbox.show();
					}
				}
				else
				{
					AlertDialog.Builder alertbox = new AlertDialog.Builder(SalesByMonthPrd.this.cont);
					alertbox.setTitle("Sorry!!!");
					alertbox.setMessage("External Memory card is not available for usage.");
					alertbox.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					alertbox.show();
				}
			}
		});
	}

	/**
	 * Builds rows as string lists: a date row, four total rows, a header row, then one row per
	 * product with columns taken from catprice1 in the order qty, grand, sub, tax, index 4.
	 */
	protected void generateExcelFile2(String file) throws HPSFException
    {
		SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
		ArrayList<ArrayList<String>> dataList = new ArrayList<ArrayList<String>>();
		ArrayList<String> user;
		ArrayList<String> columnList = new ArrayList<String>();
		String[] tableSalesHeadArr = {"Sub Total","Tax Total","Discount Total","Grand Total"};
		File fileName= new File(file);
		user = new ArrayList<String>();
		user.add("Date");
		// Date comes from the last sale loaded, not from the label on screen.
		user.add(""+postFormater.format(s.getPaymentDate()));
		dataList.add(user);

		// salelist holds four entries, so j stays within the four labels.
		for (int j = 0; j < salelist.size(); j++) {
			user = new ArrayList<String>();
			user.add(""+tableSalesHeadArr[j]);
			user.add(""+salelist.get(j));
			dataList.add(user);
		}
		user = new ArrayList<String>();
		user.add("Product");
		user.add("Qty");
		user.add("Category");
		user.add("Grand Total");
		user.add("Sub Total");
		user.add("Tax Total");
		user.add("Item Discount Total");
		dataList.add(user);
		for (int j = 0; j < prdlist.size(); j++) {
			user = new ArrayList<String>();
			user.add(""+prdlist.get(j));
			user.add(""+formatter.format(catprice1[j][3]));
			user.add(""+catlist.get(j));
			user.add(currsymbol+formatter.format(catprice1[j][2]));
			user.add(currsymbol+formatter.format(catprice1[j][0]));
			user.add(currsymbol+formatter.format(catprice1[j][1]));
			user.add(currsymbol+formatter.format(catprice1[j][4]));
			dataList.add(user);
		}
			String sheetName = "Test";
			// columnList is never filled, so exportToExcel2 writes no heading cells and row 0
			// stays blank; the data starts at row 1.
			exportToExcel2(sheetName,columnList,dataList,fileName);
    }

	/**
	 * Writes every cell as text into one HSSF sheet, saves it, and shows a dialog with the path
	 * and a share option.
	 */
	private void exportToExcel2(String sheetName,ArrayList<String> tableHeading, ArrayList<ArrayList<String>> detailList, File fileName) throws HPSFException {
		final HSSFWorkbook wb = new HSSFWorkbook();
		final HSSFSheet sheet = wb.createSheet(sheetName);
		final HSSFRow rowhead = sheet.createRow(0);
		final HSSFCellStyle headCellStyle = wb.createCellStyle();
		headCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		short cellIndex = 0;
		// Heading cells are centred; cellIndex is a short, so a row can hold at most 32767
		// columns.
		for (final String column : tableHeading) {
			HSSFCell cell = null;
			cell = rowhead.createCell(cellIndex);
			cell.setCellStyle(headCellStyle);
			cell.setCellValue(column);
			cellIndex++;
		}

		int rowIndex = 1;
		for (final ArrayList<String> columnArray : detailList) {
			// Create the row data.
			final HSSFRow row = sheet.createRow(rowIndex++);

			cellIndex = 0;
			for (final String columnData : columnArray) {
				final HSSFCell cell = row.createCell(cellIndex++);
				cell.setCellValue(columnData);
			}
		}
		wb.setSheetName(0, sheetName);

		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(
					fileName);
			// finally closes the stream even when the write fails; the failure then reaches the
			// catch below.
			try {
				wb.write(fileOutputStream);
			} finally {
				fileOutputStream.close();
			}
			AlertDialog.Builder alertbox = new AlertDialog.Builder(cont);
			alertbox.setTitle("File Save...");
			alertbox.setMessage("File is saved at:-\n"+fileName.getAbsolutePath());

			alertbox.setPositiveButton("Close", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});

			alertbox.setNegativeButton("Share", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// The file is checked again at share time, so a deleted report just closes the
					// dialog.
					if (fileName.exists()) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The receiving app reads through a content URI, so it needs this read
						// grant for the provider's authority.
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(SalesByMonthPrd.this,"com.jalbevel.fruitvegonline.provider",fileName));
						shareIntent.setType("application/vnd.ms-excel");
						startActivity(Intent.createChooser(shareIntent, "Share Report via"));
					}
					arg0.dismiss();
				}
			});

			alertbox.show();

		} catch (IOException e) {
			// I/O failures are rethrown as HPSFException; the caller logs them and shows an error
			// dialog.
			throw new HPSFException(e.getMessage());
		}
	}

	/**
	 * Plain text layout: a "Date" line, a blank line, "Label = value" lines for the four totals,
	 * another blank line, then a comma-separated product table with the same column order as the
	 * Excel export.
	 */
	protected void generateCsvFile2(String csvfile) {
		FileWriter fw = null;
		try {
			String[] tableSalesHeadArr = {"Sub Total","Tax Total","Discount Total","Grand Total"};
			File fileName= new File(csvfile);
			fw = new FileWriter(csvfile);
			SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
			fw.append("Date ");
			fw.append(""+postFormater.format(s.getPaymentDate()));
			fw.append('\n');
			fw.append('\n');

			for (int j = 0; j < salelist.size(); j++) {
				fw.append(tableSalesHeadArr[j]+"");
				fw.append(" = ");
				fw.append(""+salelist.get(j)+"");
				fw.append('\n');
			}
			fw.append('\n');
			fw.append("Product");
			fw.append(',');
			fw.append("Qty");
			fw.append(',');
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
			for (int j = 0; j < prdlist.size(); j++) {
				fw.append(""+prdlist.get(j)+"");
				fw.append(',');
				fw.append(""+formatter.format(catprice1[j][3]));
				fw.append(',');
				// Only the category goes through Utility.csvField; the other fields are appended
				// as they are.
				fw.append(Utility.csvField(""+catlist.get(j)));
				fw.append(',');
				fw.append(currsymbol+formatter.format(catprice1[j][2]));
				fw.append(',');
				fw.append(currsymbol+formatter.format(catprice1[j][0]));
				fw.append(',');
				fw.append(currsymbol+formatter.format(catprice1[j][1]));
				fw.append(',');
				fw.append(currsymbol+formatter.format(catprice1[j][4]));
				fw.append('\n');
			}
			fw.flush();
			// Closed before the dialog, so the shared file is complete when another app opens it.
			fw.close();
			AlertDialog.Builder alertbox = new AlertDialog.Builder(cont);
			alertbox.setTitle("File Save...");
			alertbox.setMessage("File is saved at:-\n"+csvfile);

			alertbox.setPositiveButton("Close", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});

			alertbox.setNegativeButton("Share", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {	

					if (fileName.exists()) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(SalesByMonthPrd.this,"com.jalbevel.fruitvegonline.provider",fileName));
						shareIntent.setType("text/*");
						startActivity(Intent.createChooser(shareIntent, "Share Report via"));
					}
					arg0.dismiss();
				}
			});

			alertbox.show();

		} catch (IOException e) {
			e.printStackTrace();
			// Closes the writer if opening succeeded but a later append failed, then shows the
			// save failure.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			Utility.showSaveFailed(cont);
		}

	}

	/**
	 * Rebuilds all lists and totals from scratch on every call, so a refresh never adds to old
	 * values.
	 */
	private void loadSaleMethod() {
		boolean tp = checkboxsub.isChecked();
		boolean tt = checkboxtax.isChecked();
		Date startDate=null;
		Date endDate=null;
		catlist = new ArrayList<String>();
		prdlist = new ArrayList<String>();
		salelist = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
		// Today's date plus fixed times gives the range, e.g. "05/03/2024 00:00" to "05/03/2024
		// 23:59"; minutes only, so a sale during the last minute after 23:59:00 falls outside.
		String strDt= sdfDate.format(cal.getTime())+ " 00:00";
		String endDt= sdfDate.format(cal.getTime())+ " 23:59";

		try {
			SimpleDateFormat sdfDate1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			startDate = sdfDate1.parse(strDt);
			endDate = sdfDate1.parse(endDt);
		} catch(ParseException exc) { exc.printStackTrace(); }

		// The record count is the query's maximum, so the date range alone limits the results.
		long recCount = (Long) DaoService.getInstance(cont).executeService("Sale","count", new Sale(), null); //get total record count
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(recCount);
		params.setStdt(startDate);
		params.setEddt(endDate);
		Sale oSale = new Sale();
		oSale.setPaymentDate(startDate);
		salestodaylist =  (List<Sale>) DaoService.getInstance(cont).executeService("Sale","salebydate",oSale, params);
		double subtotal = 0.00;
		double taxttl = 0.00;
		double discttl = 0.00;
		double grandttl = 0.00;
		// First pass sums the four sale totals and gathers each distinct item name once, with the
		// category of its first occurrence or "" when it has none.
		for(int i = 0; i<salestodaylist.size(); i++)
		{
			s = salestodaylist.get(i);
			grandttl += s.getGrandTotal();
			subtotal += s.getSubTotal();
			taxttl += s.getTaxTotal();
			discttl += s.getDiscountTotal();
			for (SaleProduct p : s.getSaleProductCollection()) {
				sp = p;
				// Products are matched by item name, so lines with the same name in different
				// sales merge into one row.
				if (!prdlist.contains(sp.getItemName())){
					prdlist.add(sp.getItemName());
					if (sp.getCatForeign() != null) {
						catlist.add(sp.getCatForeign().getCategoryName());
					} else {
						catlist.add("");
					}

				}
			}
		}
		// Second pass needs the final product count, which is why the array is sized only after
		// the first pass.
		catprice1 = new double[catlist.size()][5];
		for(int i=0;i<salestodaylist.size();i++)
		{
			s = salestodaylist.get(i);
			for (SaleProduct p : s.getSaleProductCollection()) {
				sp = p;
				// Each sale line adds into the row whose name matches; names in prdlist are
				// unique, so one row matches.
				for (int k = 0; k < prdlist.size(); k++) {
					if ((prdlist.get(k)).equals(sp.getItemName())) {
						double oldqty = sp.getItemQty();
						double oldprice = sp.getItemPrice();
						double newprice = sp.getItemmainprice();
						double oldpp = oldprice * oldqty;
						double newpp = newprice * oldqty;
						// Index 4 adds (main price minus price) times qty, e.g. price 2.00, main
						// price 2.50, qty 2 gives 5.00 minus 4.00, which is 1.00.
						double profit = newpp-oldpp;

						catprice1[k][0] += sp.getItemTtlPrice();
						catprice1[k][1] += sp.getItemTaxTtl();
						// Grand is recomputed from the running sub and tax, e.g. lines of 4.00
						// plus 0.40 tax and 2.00 plus 0.20 give sub 6.00, tax 0.60, grand 6.60,
						// qty 3.
						catprice1[k][2] = catprice1[k][0] + catprice1[k][1];
						catprice1[k][3] += sp.getItemQty();
						catprice1[k][4] += profit;
					}
				}
			}
		}
		adaptercategory = new CategoryListAdapter1(cont, prdlist, catlist, catprice1, tp, tt);
		lvcategory.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();
		// The list sits inside a scrolling layout, so its height is set from its children to show
		// every row.
		Utility.setListViewHeightBasedOnChildren(lvcategory);
		SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
		String strDate = postFormater.format(startDate);
		lblhistorytodaydate.setText(""+strDate);
		// Order must match the label arrays used by both exporters.
		salelist.add(currsymbol+formatter.format(subtotal));
		salelist.add(currsymbol+formatter.format(taxttl));
		salelist.add(currsymbol+formatter.format(discttl));
		salelist.add(currsymbol+formatter.format(grandttl));

		adaptertodaylist = new ArrayAdapter<String>(cont,R.layout.list, salelist);
		lvtodaysales.setAdapter(adaptertodaylist);
		adaptertodaylist.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if the static still refers to this layout's view, so a newer instance's
		// labels are kept.
		if (textviewsubttl == SalesByMonth.findViewById(R.id.textviewsubttl)) {
			textviewsubttl = null;
		}
		if (textviewtaxttl == SalesByMonth.findViewById(R.id.textviewtaxttl)) {
			textviewtaxttl = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back closes this screen and always opens SellActivity, instead of returning to whatever
		// screen came before.
		finish();
		Intent new_Act = new Intent(SalesByMonthPrd.this, SellActivity.class);
		startActivity(new_Act);
	}
}
