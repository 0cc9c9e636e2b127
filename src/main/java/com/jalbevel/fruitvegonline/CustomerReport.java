/*
 * Shows every stored customer in a list, uploads single customers to a remote registration
 * service, and exports the loaded customers to a CSV, Excel or text file. The customer list is
 * read once in onCreate and kept in customerList; the adapter, the export button handler and both
 * file writers all read that same list. The export flow is: the button handler prepares the report
 * folder and asks for a file type, then calls one of the generate methods. Each generate method
 * writes the file and offers a dialog to close or share it.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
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
 * Activity whose report view is inflated into the base class's dataContainer rather than set as
 * the content view.
 */
public class CustomerReport extends PocketClinicalBaseActivity {

	private LinearLayout salesByCat;
	private ListView lvsbccustomer;
	private CustomerListAdapter adaptercategory;
	 private Context cont;
	 private Button btnexportcustomer;
	 /**
	  * Filled once in onCreate; the adapter and both export methods read the same list object.
	  */
	 private List<Customer> customerList = new ArrayList<Customer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	      // Relaxes StrictMode thread checks for the calling thread, so disk and network calls
	      // made on the UI thread are not flagged by StrictMode.
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.customerreport, null);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		salesByCat.setLayoutParams(layoutParams);
		// The report layout is nested inside the container supplied by the base activity.
		dataContainer.addView(salesByCat);
		
		cont=this;
		DaoService.getInstance(cont);

		btnexportcustomer=(Button)salesByCat.findViewById(R.id.btnexportcustomer);
		
		// Only attaches the click listener; no export runs until the button is pressed.
		exportSaleByCatCSV(btnexportcustomer);
		lvsbccustomer=(ListView)salesByCat.findViewById(R.id.lvsbccustomer);
		
		// The count result is cast to Long and then used as the fetch limit, so the find call
		// below loads every customer in one query.
		Object ob=DaoService.getInstance(cont).executeService("Customer", "count", new Customer(), null);
		long  custmax=(Long)ob;
		
		ExtraParams ext=new ExtraParams();
		ext.setMaxrecord(custmax);
		customerList = (List<Customer>)DaoService.getInstance(cont).executeService("Customer", "find", new Customer(),ext);
		
		adaptercategory = new CustomerListAdapter(cont, customerList);
		lvsbccustomer.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();
	}
	
/**
 * Binds each customer to one row and lets a row upload that customer when it has not been uploaded
 * yet.
 */
class CustomerListAdapter extends BaseAdapter {

	List<Customer> dashboardDetailItems;
	LayoutInflater inflater;
	Context context;

	public CustomerListAdapter(Context context, List<Customer> dashboardDetailItems) {
		this.context = context;
		this.dashboardDetailItems = dashboardDetailItems;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Row ids are list positions, not customer ids.
		return position;
	}

	/* view holder class */
	public class ViewHolder {
		public TextView textView111,textView222, textView333,textView444, textView555,textView666;
		public Button btnuploadcust;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated only when there is no recycled view; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.customerhorizontallist, null);
			holder = new ViewHolder();
			holder.textView111 = (TextView) convertView.findViewById( R.id.textView111);
			holder.textView222 = (TextView) convertView.findViewById( R.id.textView222);
			holder.textView333 = (TextView) convertView.findViewById(R.id.textView333);
			holder.textView444 = (TextView) convertView.findViewById(R.id.textView444);
			holder.textView555 = (TextView) convertView.findViewById(R.id.textView555);
			holder.textView666 = (TextView) convertView.findViewById(R.id.textView666);
			
			holder.btnuploadcust = (Button) convertView.findViewById(R.id.btnuploadcust1);
			
			
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		
		final Customer selected=dashboardDetailItems.get(position);
		holder.textView111.setText(""+selected.getId());
		holder.textView222.setText(""+selected.getCustNamenew());
		holder.textView333.setText(""+selected.getCustMobilenew());
		holder.textView444.setText(""+selected.getAreaNew());
		holder.textView555.setText(""+selected.getPincodeNew());
		
		// The upload flag is compared ignoring case, so "yes" and "YES" also count as uploaded and
		// hide the upload button; any other value shows "No" and the button.
		if(selected.getCustupldNew().equalsIgnoreCase("Yes"))
		{
			holder.textView666.setText("Yes");
			holder.btnuploadcust.setVisibility(View.GONE);
		}else{
			holder.textView666.setText("No");
			holder.btnuploadcust.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on every bind, so a recycled button always acts on the customer
		// at the current position.
		holder.btnuploadcust.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(cont);
				// An empty company id means the user has not logged in, and no request is sent.
				String cpy=myPreferences.getString(Apputil.COMPANYID_PREF, "");
				if(cpy.length()>0)
				{
			    	final Customer selected=dashboardDetailItems.get(position);
			    	
			    	String custnam=selected.getCustNamenew();
					String custmob=selected.getCustMobilenew();
					String carea=selected.getAreaNew();
					String custpin=selected.getPincodeNew();
					

					// The placeholders are filled in below; the mobile placeholder appears twice
					// and the area placeholder twice, so each value fills both of its slots.
					String url="http://fruitveg-api.example:8082/registercustomer?customer_name=<cname>&mobileno=<cmob>&email=NA&password=<cmob>&shipping_address=<carea>&city=<carea>&zipcode=<cpincode>&company_id=<cid>";
	    			
	    			// replaceAll replaces every match of the placeholder, and the values are
	    			// form-encoded first so spaces and symbols survive in the query string.
	    			url=url.replaceAll("<cname>",URLEncoder.encode(custnam));
	    			url=url.replaceAll("<cmob>",URLEncoder.encode(custmob));
	    			url=url.replaceAll("<carea>",URLEncoder.encode(carea));
	    			url=url.replaceAll("<cpincode>",URLEncoder.encode(custpin));
	    			
	    			// The company id is inserted as stored, without encoding.
	    			url=url.replaceAll("<cid>",cpy);
	    			
		    		    final String fnlurl=url;
		    		    final ProgressDialog progressDialog = new ProgressDialog(cont);
				    		progressDialog.setMessage("Please Wait...");
				    		progressDialog.show();
				    		

				    		 // The request runs off the UI thread, and the result is passed back
				    		 // through messageHandler.
				    		 Thread th = new Thread() {
				    				String resp="";
				    				@Override
				    				public void run() {
				    					
				    					try {
				    						// On any failure resp becomes empty, so the handler
				    						// below treats it as not successful.
				    						resp=CustomHttpClient.executeHttpGet(fnlurl);
				    						System.out.println("Response----"+resp);
				    					} catch (Exception e) {
				    						resp="";
				    						e.printStackTrace();
				    						
				    					}
				    					
				    					// what=2 is the only case the handler acts on; the bundle
				    					// text is never read back.
				    					Message msg = Message.obtain();
				    					msg.what=2;
				    					 Bundle bund=new Bundle();
				    					 bund.putString("text", "done");
				    					 msg.setData(bund);
				    					messageHandler.sendMessage(msg);
				    				}

				    	
				    			 // A field initializer, so it runs while the Thread object is
				    			 // built inside onClick on the UI thread; the Handler therefore
				    			 // delivers handleMessage on the main looper, where dialogs and
				    			 // the adapter may be touched.
				    			 private Handler messageHandler = new Handler() {

				    				 @Override
				    			 public void handleMessage(Message msg) 
				    			  {
				    				super.handleMessage(msg);
				    				switch (msg.what) {
				    				 case 2:
				    					
				    					 progressDialog.dismiss();

				    					// Success is any response containing "success" in any
				    					// letter case; the customer is then marked uploaded in the
				    					// database and in memory, and the row is refreshed so its
				    					// button hides.
				    					if(resp.toLowerCase().contains("success"))
				    				       	{
				    						try
				    						{
				    						selected.setCustupldNew("Yes");
				    						DaoService.getInstance(cont).executeService("Customer", "update", selected, null);
				    						
				    						selected.setCustupldNew("Yes");
				    						
				    						notifyDataSetChanged();
				    						
				    						}catch(Exception e){}
				    				       	}
				    					// The raw server response is shown whether or not it was a
				    					// success; after a failed request it is empty.
				    					Toast.makeText(cont, resp,Toast.LENGTH_LONG).show();
				    					break;
				    				 }
				    			 }
				    		 };
				    			};
				    			th.start();
	    			
				
				}
				else
				{
					Toast.makeText(cont, "You do not Login. Please Login first then Customer will be Upload.", Toast.LENGTH_LONG).show();
				}
				
			}
			});
		return convertView;
	}
}
	/**
	 * Attaches the export handler to the given button; it needs mounted external storage and at
	 * least one loaded customer before it offers a file type.
	 */
	private void exportSaleByCatCSV(Button btnexportoveralCSV) {
		btnexportoveralCSV.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					if(customerList.size()>0)
					{
						final CharSequence[] items = { "CSV", "Excel", "Text" };
				        String rootSDDirectory="";
				        try {
				        	// From API level 30 the app's own external Downloads folder is used;
				        	// older versions use the root of shared external storage.
				        	if (Build.VERSION.SDK_INT >= 30) {
				        		rootSDDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();

				            }else {
				                rootSDDirectory = Environment.getExternalStorageDirectory().toString();
				            }

				        }catch (Exception e){e.printStackTrace();}
				        
						File dirpath = new File(rootSDDirectory+ "/VegFruitPOSTablet");
				        // mkdir makes one level at a time, so the parent folder must exist before
				        // ReportFolder is made below.
				        dirpath.mkdir(); 
				        final String str=rootSDDirectory+ "/VegFruitPOSTablet";
				        dirpath = new File(rootSDDirectory + "/VegFruitPOSTablet"+ "/ReportFolder");
				        dirpath.mkdir(); 
						 AlertDialog.Builder alert_box = new AlertDialog.Builder(cont);
						 alert_box.setTitle("Select File Type");
						 alert_box.setItems(items, new DialogInterface.OnClickListener() 
						 {
						        public void onClick(DialogInterface dialog, int which)
                        { 
								// The index follows the items array: 0 gives CSV, 1 gives Excel, 2
								// gives a text file with the same comma-separated content as the
								// CSV.
								switch (which) {
								case 0:
									generateCsvFile20(str+"/ReportFolder/customercsv.csv");
									break;
								case 1:
									try 
									{
										// An IOException inside the Excel export reaches here
										// wrapped in HPSFException and shows the save-failed
										// notice.
										generateExcelFile20(str+"/ReportFolder/customerexcel.xls");
									} catch (HPSFException e) 
									{
										e.printStackTrace();
										Utility.showSaveFailed(cont);
									}
									break;
								case 2:
									generateCsvFile20(str+"/ReportFolder/customertxt.txt");
									break;
								}
							}
						 });
						 alert_box.create().show();
						
					}else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Sorry!!!");
						builder.setMessage("There is no any records to export!!!");
						builder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,	int which) 
											{
												dialog.dismiss();
											}
										});
						builder.show();
					}
				
				} else 
				{
					AlertDialog.Builder alert_box = new AlertDialog.Builder(cont);
					alert_box.setTitle("Sorry!!!");
					alert_box.setMessage("External Memory card is not available for usage.");
					alert_box.setPositiveButton("OK",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int which) {}});
					alert_box.show();
				}
			}
		});
	}
	
	/**
	 * Turns each customer into a row of five strings in the same column order as the headers, then
	 * hands both lists to exportToExcel20.
	 */
	protected void generateExcelFile20(String filename) throws HPSFException {

		ArrayList<String> row_vals = null;
		ArrayList<String> col_names = null;
        ArrayList<ArrayList<String>> colArray = new ArrayList<ArrayList<String>>();
        col_names = new ArrayList<String>();
       
        int cc=customerList.size();
        File file1=new File(filename);
		col_names.add("Customer ID");
		col_names.add("Customer Name");
		col_names.add("Customer Mobile No");
		col_names.add("Area");
		col_names.add("Pincode");
    	for(int i=0;i<cc;i++)
    	{
    		Customer cd=customerList.get(i);
    		 row_vals = new ArrayList<String>();
    		 
    		 row_vals.add(""+cd.getId());
    		 
    		 row_vals.add(""+cd.getCustNamenew());
    		 row_vals.add(""+cd.getCustMobilenew());
    		 row_vals.add(""+cd.getAreaNew());
    		 row_vals.add(""+cd.getPincodeNew());
    		 colArray.add(row_vals);
    	}

		// The sheet is always named "Test".
		exportToExcel20("Test", col_names, colArray,file1);

	}
	
	/**
	 * Writes a legacy .xls workbook: row 0 holds the centred headers and data rows start at row 1,
	 * so two customers give rows 0 to 2 with cells in columns 0 to 4.
	 */
	private void exportToExcel20(String sheetName, ArrayList<String> col_names,ArrayList<ArrayList<String>> colArray, File file) throws HPSFException {
	final File myFile = file;
	final HSSFWorkbook myWorkBook = new HSSFWorkbook();
	final HSSFSheet mySheet = myWorkBook.createSheet(sheetName);
	final HSSFRow myRow = mySheet.createRow(0);
	final HSSFCellStyle cellStyle = myWorkBook.createCellStyle();
	cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	
	// |---------Write the column of table-------------|
	short g=0;
	for (final String col_name : col_names) {
	final HSSFCell myCell = myRow.createCell(g);
	myCell.setCellStyle(cellStyle);
	myCell.setCellValue(col_name);
	g++;
	}
	
	
	// |-----------Write the row of table-------------|
	int h=1;
	for (final ArrayList<String> rows : colArray) {
	final HSSFRow x = mySheet.createRow(h);
	h++;
	g=0;
	for (final String str : rows) {
	x.createCell(g).setCellValue(str);
	g++;
	}
	}
	
	myWorkBook.setSheetName(0, sheetName);
	// |--------Creating file on device-----------|
	try {
	// The stream is closed in finally even if the workbook write fails; the save dialog is only
	// reached after a successful write.
	final FileOutputStream os = new FileOutputStream(myFile);
	try {
	myWorkBook.write(os);
	} finally {
	os.close();
	}
	
	AlertDialog.Builder builder = new AlertDialog.Builder(cont);
	builder.setTitle("File Save...");
	builder.setMessage("File is saved at:-\n"+myFile.getPath());
	builder.setPositiveButton("Close",new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int item) 
	{
	dialog.dismiss();
	}
	});
	
	builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// The share is offered only if the file still exists; FileProvider turns the path into
			// a content URI, and the read grant lets the receiving app open it.
			if (myFile.exists()) {
		         Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		         shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		         shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CustomerReport.this,"com.jalbevel.fruitvegonline.provider", myFile));
		         shareIntent.setType("application/vnd.ms-excel");
		         startActivity(Intent.createChooser(shareIntent, "Share Report via"));
			}
		     
			dialog.dismiss();
		}
	});
	
	builder.show();
	
	}
	catch (final IOException e) {
	// Rethrows write failures as HPSFException, which the caller catches.
	throw new HPSFException(e.getMessage());
	}
	}
	
	

	/**
	 * Writes one header line and one line per customer; only name and area go through
	 * Utility.csvField, while id, mobile and pincode are written as is.
	 */
	protected void generateCsvFile20(String sFileName) {

		try 
		{

			int cc=customerList.size();
			File csv_file=new File(sFileName);
			// An existing file with this name is overwritten, not appended to.
			FileWriter writer = new FileWriter(sFileName);
			try {
			writer.append("Customer ID");
			writer.append(',');
			writer.append("Customer Name");
			writer.append(',');
			writer.append("Customer Mobile No");
			writer.append(',');
			writer.append("Area");
			writer.append(',');
			writer.append("Pincode");
			writer.append('\n');
			// With cc equal to 0 only the header line is written, but the export button already
			// refuses an empty list.
			for(int i=0;i<cc;i++)
	    	{
	    		Customer cd=customerList.get(i);
	    		
	    		writer.append(""+cd.getId());
				writer.append(',');
				writer.append(Utility.csvField(""+cd.getCustNamenew()));
				writer.append(',');
				writer.append(""+cd.getCustMobilenew());
				writer.append(',');
				
				writer.append(Utility.csvField(""+cd.getAreaNew()));
				writer.append(',');
				writer.append(""+cd.getPincodeNew());
				writer.append('\n');
	    	}

			// Flushed before the finally closes the writer, so the dialog below is only shown once
			// the whole file has been written.
			writer.flush();
			} finally {
			writer.close();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(cont);
			builder.setTitle("File Save...");
			builder.setMessage("File is saved at:-\n"+sFileName);
			builder.setPositiveButton("Close",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) 
			{
			dialog.dismiss();
			}
			});
			
			builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if (csv_file.exists()) {
				         Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				         shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				         shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CustomerReport.this,"com.jalbevel.fruitvegonline.provider", csv_file));
				         // A generic text MIME type is used for both the .csv and .txt outputs.
				         shareIntent.setType("text/*");
				         startActivity(Intent.createChooser(shareIntent, "Share Report via"));
					}
				     
					dialog.dismiss();
				}
			});
			
			builder.show();
		
		} catch (IOException e) 
		{
			// Any open or write failure skips the save dialog and shows the save-failed notice
			// instead.
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		Intent intt=new Intent(CustomerReport.this,SellActivity.class);
		startActivity(intt);
	}
}
