/*
 * Shows and exports the stock ledger of one product, picked by two shared-preference values.
 * onCreate inflates the report layout into the inherited container, wires the export button, then
 * loads the matching Ladger rows through DaoService into bydaylist55. That single list is what the
 * on-screen adapter and all three export writers read. Pressing export checks storage, builds a
 * report folder and offers CSV, Excel or Text; each writer walks bydaylist55 in order and writes
 * nine columns, then shows a dialog whose Share button hands the file to other apps through a
 * FileProvider URI.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Ladger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * layoutInflater, dataContainer and context are used here without being declared, so they come
 * from PocketClinicalBaseActivity.
 */
public class LadgerReportActivity extends PocketClinicalBaseActivity {

	private LinearLayout salesByCat, btnexportladger;
	private ListView lvsbcladger;
	private ListAdapter66vv adaptercategory;
	/**
	 * Starts as an empty list, so if the load in onCreate throws, the screen shows no rows and
	 * export reports that there is nothing to export.
	 */
	private List<Ladger> bydaylist55 = new ArrayList<Ladger>();
	private Context cont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lifts every StrictMode thread check so the DAO queries below and the later file writes
		// can run on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.ladgerreport, null);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		salesByCat.setLayoutParams(layoutParams);
		dataContainer.addView(salesByCat);
		
		cont = this;
		// The returned instance is discarded; each later use calls getInstance again with cont.
		DaoService.getInstance(this);
		
		btnexportladger = (LinearLayout) salesByCat.findViewById(R.id.btnexportladger);
		// Only attaches the click listener. bydaylist55 is read when the button is pressed, so the
		// listener sees the rows loaded below even though it is wired first.
		exportSaleByCatCSV(btnexportladger);
		
		//---------------------- Show Data --------------------//
		lvsbcladger = (ListView)salesByCat.findViewById(R.id.lvsbcladger);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// If nothing was saved under these Apputil keys, the product id falls back to 0 and the
		// name to "-".
		int ladgerprid = preferences.getInt(Apputil.PREF_PRDID_LADGER, 0);		
		String ladgerprname = preferences.getString(Apputil.PREF_PRDNM_LADGER, "-");
		
		try {
			
			// The total row count of the Ladger table becomes the maxrecord setting of the find
			// call.
			long count = (Long) DaoService.getInstance(cont).executeService("Ladger", "count", new Ladger(), null);
			ExtraParams extraParams= new ExtraParams();
			extraParams.setMaxrecord(count);
			Ladger ladger = new Ladger();
			ladger.setLadgerprid(ladgerprid);
			ladger.setLadgerprname(ladgerprname);
			// The filter object carries only the product id and name taken from preferences.
			bydaylist55 = (List<Ladger>) DaoService.getInstance(cont).executeService("Ladger", "find", ladger, extraParams);
			
		} catch (Exception e) {
			// On failure bydaylist55 keeps its previous value, the empty list from the field
			// initialiser.
			e.printStackTrace();
		}
		// The adapter holds the same list reference as bydaylist55, so it shows exactly what the
		// exporters write.
		adaptercategory = new ListAdapter66vv(cont, bydaylist55);
		lvsbcladger.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();
		//---------------------- Show Data end --------------------//
		
	}
	
	/**
	 * Despite its name, this handles all three export types: CSV, Excel and Text.
	 */
	private void exportSaleByCatCSV(LinearLayout imgExportProduct) {
		imgExportProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Without mounted external storage, only the "not available" dialog is shown and
				// nothing is written.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					
					// An empty ledger gets a dialog instead of the file-type chooser, so no empty
					// file is created.
					if(bydaylist55.size()>0){
						
						final CharSequence[] items = { "CSV", "Excel", "Text" };
				
						String csvfile = "";
						try {
							// From Android 11 (API 30) the app's own Downloads directory is used;
							// older versions write under the storage root.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
							  csvfile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
					        } else{
					        	csvfile = Environment.getExternalStorageDirectory().toString();
					        }
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						// mkdir creates a single level, so the parent folder is made before
						// ReportFolder. Its false result when the folder already exists is
						// ignored.
						File file = new File(csvfile + "/VegFruitPOSTablet");// Create folder
						file.mkdir();
						final String extStorageDirectory1 = file.toString();
						
						file = new File(extStorageDirectory1 + "/ReportFolder");
						file.mkdir();
						final String extStorageDirectory = file.toString();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Select File Type");
						builder.setItems(items,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {

								// The file names are fixed, so each export replaces the previous
								// file of the same type.
								String filenameCSV = extStorageDirectory
										+ "/ladgercsv.csv";

								String filenameTXT = extStorageDirectory
										+ "/ladgertxt.txt";

								String filenameEXCEL = extStorageDirectory
										+ "/ladgerexcel.xls";
								// item is the index into items: 0 is CSV, 1 is Excel, 2 is Text.
								// Text reuses the CSV writer, so the .txt file holds the same
								// comma-separated content.
								switch (item) {
								case 0:
									generateCsvFile20(filenameCSV);
									break;

								// Excel write failures arrive as HPSFException; they are reported
								// here with the save-failed message.
								case 1:
									try {
										generateExcelFile20(filenameEXCEL);
									} catch (HPSFException e) {
										e.printStackTrace();
										Utility.showSaveFailed(cont);
									}
									break;

								case 2:
									generateCsvFile20(filenameTXT);
									break;
								}
							}
						});
						builder.create().show();
						
					}else{

						AlertDialog.Builder builder = new AlertDialog.Builder(
								cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("There is no any records to export!!!");
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						builder.show();
					}
					
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							cont);
					builder.setTitle("Sorry!!!");
					builder.setMessage("External Memory card is not available for usage.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					builder.show();
				}
				
				
			}	
		});
	}
	
	/**
	 * Turns bydaylist55 into one header list and one string list per ledger row, in the same
	 * nine-column order, then hands them to exportToExcel20.
	 */
	protected void generateExcelFile20(String filename) throws HPSFException {

		ArrayList dataholder = new ArrayList();
		ArrayList title = new ArrayList();

		// Despite the name, this is the number of ledger rows, not columns.
		int newdatacolcount = bydaylist55.size();

		File file = new File(filename);

		title.add("Product Name");
		title.add("Date");
		title.add("Type");
		title.add("Doc No");
		title.add("Qty(+)");
		title.add("Qty(-)");
		title.add("Unit");
		title.add("Opening Balance");
		title.add("Closing Balance");
		
		SimpleDateFormat simpl = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		for (int i = 0; i < newdatacolcount; i++) {
					
			Ladger ladger = bydaylist55.get(i);
			
			ArrayList values = new ArrayList();

			// "" + value writes a null field as the text "null".
			values.add("" + ladger.getLadgerprname());
			values.add("" + simpl.format(ladger.getLadgerDate()));
			values.add("" + ladger.getLadgertype());
			values.add("" + ladger.getDocno());
			values.add("" + ladger.getQtyplus());
			values.add("" + ladger.getQtyminus());
			// The unit column is left blank when the row has no base unit.
			values.add("" + (ladger.getLbaseunitForeign() != null ? ladger.getLbaseunitForeign().getBaseUnitName() : ""));
			values.add("" + ladger.getLdopenbal());
			values.add("" + ladger.getLdclosebal());

			dataholder.add(values);
		}
		
		// The sheet is always named "Test".
		exportToExcel20("Test", title, dataholder, file);
	}
	
	/**
	 * Writes title as row 0 and each dataholder entry as a following row, cell by cell in list
	 * order. The workbook goes to file and a save dialog is shown; every element must be a String,
	 * or the casts below throw.
	 */
	private void exportToExcel20(String sheetName, ArrayList title,
			ArrayList dataholder, File file) throws HPSFException {

		HSSFWorkbook workbook51 = new HSSFWorkbook();
		HSSFSheet sheet51 = workbook51.createSheet(sheetName);

		HSSFRow rowHeader = sheet51.createRow((short) 0);

		// Only the header cells get this style; data cells keep the default.
		HSSFCellStyle style = workbook51.createCellStyle();
		style.setAlignment((short) 2);

		short cellNum = 0;
		
		for (Iterator iterator51 = title.iterator(); iterator51.hasNext();) {

			HSSFCell cell = rowHeader.createCell(cellNum);
			cell.setCellStyle(style);
			String val = (String) iterator51.next();
			cell.setCellValue(val);
			cellNum++;
			
		}

		// Data rows start at 1, directly under the header; for example, three ledger rows land in
		// sheet rows 1 to 3.
		int newdatarow = 1;

		for (Iterator iterator52 = dataholder.iterator(); iterator52.hasNext();) {

			short cellNum1 = 0;
			
			ArrayList data = (ArrayList) iterator52.next();
			
			HSSFRow rowHeader1 = sheet51.createRow(newdatarow);
			newdatarow++;
			// cellNum1 restarts at 0 for each row and advances in the loop update, so each value
			// lands in the column of its header.
			for (Iterator iterator56 = data.iterator(); iterator56.hasNext(); cellNum1++) {
				HSSFCell cell = rowHeader1.createCell(cellNum1);
				String val = (String) iterator56.next();
				cell.setCellValue(val);
			}

		}

		// Sets the name of the first (and only) sheet to the one it was created with.
		workbook51.setSheetName(0, sheetName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// The finally block closes the stream even when write throws; the IOException still
			// reaches the catch below.
			try {
				workbook51.write(fos);
			} finally {
				fos.close();
			}

			// The success dialog is built only after the write and close both succeed.
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n"
					+ file.getPath());

			builder.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			builder.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (file.exists()) {
								Intent share = new Intent(
										Intent.ACTION_SEND);
								// setFlags replaces every flag, so it must come before addFlags;
								// in the reverse order the read grant would be erased.
								share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								
								// This authority must match a provider declared in the app
								// manifest, and the file must sit under a path that provider
								// exposes, otherwise getUriForFile throws.
								Uri uri = FileProvider.getUriForFile(LadgerReportActivity.this,
								        "com.jalbevel.fruitvegonline.provider", file);
								
								share.putExtra(Intent.EXTRA_STREAM,
										uri);
								share.setType("application/vnd.ms-excel");

								startActivity(Intent.createChooser(share,
										"Share Report via"));
							}

							dialog.dismiss();

						}
					});

			builder.show();

		} catch (IOException e) {

			// The caller catches this and says the file could not be saved.
			throw new HPSFException(e.getMessage());
		}
	}
	
	/**
	 * Writes the header line, then one comma-separated line per ledger row in bydaylist55 order.
	 * On success it shows the save dialog with Close and Share; an IOException instead shows the
	 * save-failed message. Used for both the .csv and the .txt export.
	 */
	protected void generateCsvFile20(String filename) {

		try {
			
			int newdatacolcount = bydaylist55.size();

			// Kept as a File for the Share callback, which checks that it exists and builds the
			// content URI from it.
			File file = new File(filename);

			// FileWriter opened this way truncates any existing file rather than appending.
			FileWriter fw = new FileWriter(filename);
			try {

			fw.append("Product Name");
			fw.append(',');
			fw.append("Date");
			fw.append(',');
			fw.append("Type");
			fw.append(',');
			fw.append("Doc No");
			fw.append(',');
			fw.append("Qty(+)");
			fw.append(',');
			fw.append("Qty(-)");
			fw.append(',');
			fw.append("Unit");
			fw.append(',');
			fw.append("Opening Balance");
			fw.append(',');
			fw.append("Closing Balance");
			fw.append('\n');
			
			SimpleDateFormat simpl = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
			for (int i = 0; i < newdatacolcount; i++) {
				
				Ladger ladger = bydaylist55.get(i);
				
				// Only the product name goes through Utility.csvField. The other eight fields are
				// written in their plain string form, with null written as "null".
				fw.append(Utility.csvField("" + ladger.getLadgerprname()));
				fw.append(',');
				fw.append("" + simpl.format(ladger.getLadgerDate()));
				fw.append(',');
				fw.append("" + ladger.getLadgertype());
				fw.append(',');
				fw.append("" + ladger.getDocno());
				fw.append(',');
				fw.append("" + ladger.getQtyplus());
				fw.append(',');
				fw.append("" + ladger.getQtyminus());
				fw.append(',');
				fw.append("" + (ladger.getLbaseunitForeign() != null ? ladger.getLbaseunitForeign().getBaseUnitName() : ""));
				fw.append(',');
				fw.append("" + ladger.getLdopenbal());
				fw.append(',');
				fw.append("" + ladger.getLdclosebal());
				
				fw.append('\n');
			}

			// Flushed before the close in finally, so all rows are on disk before the dialog
			// reports the path.
			fw.flush();
			} finally {
				fw.close();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n" + filename);

			builder.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			builder.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (file.exists()) {
								Intent share = new Intent(
										Intent.ACTION_SEND);
								share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								
								Uri uri = FileProvider.getUriForFile(LadgerReportActivity.this,
								        "com.jalbevel.fruitvegonline.provider", file);
								
								share.putExtra(Intent.EXTRA_STREAM,
										uri);
								share.setType("text/*");

								startActivity(Intent.createChooser(share,
										"Share Report via"));
							}

							dialog.dismiss();

						}
					});

			builder.show();

		} catch (IOException e) {
			// The trace is logged and the user is told that saving failed; no Share dialog
			// appears.
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent intent = new Intent(this, OpeningStockActivity.class);
		startActivity(intent);
	}
	
	/**
	 * A nested adapter over the Ladger list. Inside this activity its name refers to this class,
	 * not to the top-level vendor adapter of the same name.
	 */
	class ListAdapter66vv extends BaseAdapter {

		Context context;
		List<Ladger> dashboardDetailItems;
		LayoutInflater inflater;

		public ListAdapter66vv(Context context,
				List<Ladger> dashboardDetailItems) {
			super();
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call and convertView is ignored, so no values carry
			// over from a recycled row.
			View lisview = inflater.inflate(R.layout.ladgerhorizontallist, null);
			
			TextView date = (TextView) lisview.findViewById(R.id.textView111);
			TextView type = (TextView) lisview.findViewById(R.id.textView222);
			TextView docno = (TextView) lisview.findViewById(R.id.textView333);
			TextView qtyplus = (TextView) lisview.findViewById(R.id.textView444);
			TextView qtyminus = (TextView) lisview.findViewById(R.id.textView555);
			TextView unit = (TextView) lisview.findViewById(R.id.textView666);
			TextView openbal = (TextView) lisview.findViewById(R.id.textView777);
			TextView closebal = (TextView) lisview.findViewById(R.id.textView888);
			
			
			
			Ladger ladger = dashboardDetailItems.get(position);

			
			
				// Quantities show only when greater than zero: 5.0 displays as "5.0", while 0 or a
				// negative value leaves the cell blank.
				double getqtyplus = ladger.getQtyplus();
				if(getqtyplus>0){
					qtyplus.setText(""+getqtyplus);
				}else{
					qtyplus.setText("");
				}
				
				double getqtyminus = ladger.getQtyminus();
				if(getqtyminus>0){
					qtyminus.setText(""+getqtyminus);
				}else{
					qtyminus.setText("");
				}
				
				SimpleDateFormat simpl = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
				date.setText(""+simpl.format(ladger.getLadgerDate()));
				
				type.setText(""+ladger.getLadgertype());
				docno.setText(""+ladger.getDocno());
				
				// When the row has no base unit, the NullPointerException is caught and logged,
				// and the unit view keeps whatever text the layout gives it.
				try {
					unit.setText(""	+ ladger.getLbaseunitForeign().getBaseUnitName());
				} catch (Exception exx) {
					exx.printStackTrace();
				}
				
				openbal.setText(""+ladger.getLdopenbal());
				closebal.setText(""+ladger.getLdclosebal());
				
			return lisview;
		}

	}
}
