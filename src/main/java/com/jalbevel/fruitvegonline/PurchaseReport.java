package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Purchase;
import com.jalbevel.fruitvegonline.model.PurchaseProduct;
import com.jalbevel.fruitvegonline.model.VendorLadger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PurchaseReport extends PocketClinicalBaseActivity{
	private List<Purchase> purchaseList=new ArrayList<Purchase>();
	private Context cont;
	private LinearLayout reportView;
	private Button exportButton;
	private ListView purchaseListView;
	private PurchaseListAdapter purchaseAdapter;
	private long lastPurchaseId = -1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		reportView = (LinearLayout)layoutInflater.inflate(R.layout.purchasereport, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		reportView.setLayoutParams(lp);
		dataContainer.addView(reportView);
		cont=this;
		DaoService.getInstance(PurchaseReport.this);
		exportButton = (Button) reportView.findViewById(R.id.btnexportvendor);
		exportSaleByCatCSV(exportButton);
		purchaseListView = (ListView) reportView.findViewById(R.id.lvsbcvendor);
		loadReport();
	}
	private void loadReport() {
		purchaseList.clear();
		Long count = (Long) DaoService.getInstance(PurchaseReport.this).executeService("Purchase", "count", new Purchase(),null);
		ExtraParams ep = new ExtraParams();
		ep.setMaxrecord(count);
		purchaseList=(List<Purchase>)DaoService.getInstance(PurchaseReport.this).executeService("Purchase", "find", new Purchase(), ep);
		// Remember the last bill id returned so only its row offers edit/delete.
		if (!purchaseList.isEmpty()) {
			lastPurchaseId = purchaseList.get(purchaseList.size() - 1).getBillidp();
		}
		Collections.sort(purchaseList, new Comparator<Purchase>(){
	         public int compare(Purchase o1, Purchase o2) {
	             return o2.getPaymentDatep().compareTo(o1.getPaymentDatep());
	         }
	     });
		purchaseAdapter = new PurchaseListAdapter(cont, purchaseList);
		purchaseListView.setAdapter(purchaseAdapter);
		purchaseAdapter.notifyDataSetChanged();
	}
	private void exportSaleByCatCSV(Button exportButton2) {
		exportButton2.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				String state = Environment.getExternalStorageState();
				if(!Environment.MEDIA_MOUNTED.equals(state))
				{
					AlertDialog.Builder adb = new AlertDialog.Builder(cont);
					adb.setTitle("Sorry!!!");
					adb.setMessage("External Memory card is not available for usage.");
					adb.setPositiveButton("OK", new AlertDialog.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
					    } 
					});
					adb.show();
				}
				else
				{ 
					if(purchaseList.size()>0)
					{
						final CharSequence[] items = {"CSV", "Excel", "Text"};
						String exportFolder;
						try {
							if (android.os.Build.VERSION.SDK_INT >= 30) {
								File extDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
								exportFolder = extDir.toString();
							} else {
								exportFolder = Environment.getExternalStorageDirectory().toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
							exportFolder = "";
						}
						File exportPath   = new File(exportFolder + "/VegFruitPOSTablet");
						exportPath.mkdir();
						final String exportPath2 		    = exportFolder + "/VegFruitPOSTablet";
						File exportPathLogoActPath = new File(exportPath2+"/"+ "ReportFolder");
						exportPathLogoActPath.mkdir();
						AlertDialog.Builder builder = new AlertDialog.Builder(cont);
						builder.setTitle("Select File Type");
				        builder.setItems(items, new DialogInterface.OnClickListener() 
				        {
				            public void onClick(DialogInterface dialog, int item) 
				            {
				                switch (item) 
				                {
				                   case 0:
				           	       		generateCsvFile20(exportPath2+"/ReportFolder/purchasecsv.csv");	                              
				                        break;
				                   case 1:
				                       try {
				                    	   generateExcelFile20(exportPath2+"/ReportFolder/purchaseexcel.xls");
										} catch (HPSFException e) {
											e.printStackTrace();
											Utility.showSaveFailed(cont);
										}
				                        break;
				                   case 2:
				                	   generateCsvFile20(exportPath2+"/ReportFolder/purchasetxt.txt");
				                        break;
				                }
				            }
				        });
				       builder.create().show();
					}
					else
					{
						AlertDialog.Builder adb = new AlertDialog.Builder(cont);
						adb.setTitle("Sorry!!!");
						adb.setMessage("There is no any records to export!!!");
						adb.setPositiveButton("Ok", new AlertDialog.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
						    	dialog.dismiss();
						    } 
						});
						adb.show();
					}
						
						
					
				}
			}
		});
	}
	
	protected void generateExcelFile20(String fileName)	throws HPSFException
	{
		ArrayList<String> headerList = new ArrayList<String>();
		ArrayList<ArrayList<String>> rowList = new ArrayList<ArrayList<String>>();
		int listSize = purchaseList.size();
		final File   file = new  File(fileName);
		headerList.add("Purchase Date");
		headerList.add("Purchase Bill-ID");
		headerList.add("Purchase Total");
		headerList.add("Paid Amount");
		headerList.add("Labour Charge");
		headerList.add("Vendor Name");
		headerList.add("Driver Name");
		headerList.add("Vehicle No");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		for (int count = 0; count < listSize; count++)
        {
	        ArrayList<String> dataColumnList = new ArrayList<String>();
	        Purchase df = purchaseList.get(count);
	        dataColumnList.add(""+sdf.format(df.getPaymentDatep()));
	        dataColumnList.add(""+String.format("PURCH%07d", df.getBillidp()));
	        dataColumnList.add(""+df.getGrandTotalp());
	        dataColumnList.add(""+df.getPaidAmount());
	        dataColumnList.add(""+df.getLabourCharge());
	        dataColumnList.add(""+df.getVendorForeignp().getVendNamenew());
	        dataColumnList.add(""+df.getDriverName());
	        dataColumnList.add(""+df.getVehicleNo());
	        rowList.add(dataColumnList);
        }
		String sheetName = "Test";
		exportToExcel20(sheetName, headerList, rowList, file);
	}	
	private void exportToExcel20(String sheetName1,ArrayList<String> headerList, ArrayList<ArrayList<String>> rowList, File outputFile) throws HPSFException 
   {
         HSSFWorkbook hwb = new HSSFWorkbook();
         int rowNumber = 0;
         int colNumber = 0;
         HSSFSheet sheet = hwb.createSheet(sheetName1);
         HSSFRow row = sheet.createRow(rowNumber++);
         HSSFCellStyle style = hwb.createCellStyle();
         style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
         for (String header : headerList)
         {
        	 HSSFCell cell = row.createCell(colNumber++);
                 cell.setCellStyle(style);
                 cell.setCellValue(header);
         }

         for (ArrayList<String> dataList : rowList) 
         {
                 row = sheet.createRow(rowNumber++);
                 colNumber = 0;
                 for (String data : dataList) 
                 {
                         HSSFCell cell = row.createCell(colNumber++);
                         cell.setCellValue(data);
                 }
         } 
         hwb.setSheetName(0, sheetName1);
         try 
         {
                 FileOutputStream fileOut;
				fileOut = new FileOutputStream(outputFile);
                 try {
                 hwb.write(fileOut);
                 } finally {
                 fileOut.close();
                 }
                 AlertDialog.Builder adb = new AlertDialog.Builder(cont);
             	adb.setTitle("File Save...");
             	adb.setMessage("File is saved at:-"+"\n" + outputFile.getAbsolutePath());
             	adb.setPositiveButton("Close", new AlertDialog.OnClickListener()
             	{
             	public void onClick(DialogInterface dialog, int which)
             	 { 
             		dialog.dismiss();
             		
             	 	} 
             	});
             	
                adb.setNegativeButton("Share", new AlertDialog.OnClickListener()
             	{
             	public void onClick(DialogInterface dialog, int which)
             	 {
             		 if(outputFile.exists())
 					{
 						Intent exportIt = new Intent(android.content.Intent.ACTION_SEND);
 						exportIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 						exportIt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
 						Uri uri = FileProvider.getUriForFile(
 								PurchaseReport.this,
 								"com.jalbevel.fruitvegonline.provider",
 								outputFile);
 						exportIt.putExtra(Intent.EXTRA_STREAM, uri);
 						exportIt.setType("application/vnd.ms-excel");
 						startActivity(Intent.createChooser(exportIt, "Share Report via"));
 					}
             		
             		dialog.dismiss();
             		
             	 	} 
             	});
             	adb.show();
         } 
         catch (java.io.IOException e) 
         {
                 throw new HPSFException(e.getMessage());
         }
	}

	protected void generateCsvFile20(String fileNam) 
	{
		try
		{
        	int listSize = purchaseList.size();
        	final File   file = new  File(fileNam);
			FileWriter writer = null;
			writer =  new  FileWriter(fileNam);
			try {
			//Write the CSV file header
			writer.append("Purchase Date");
			writer.append(',');
			writer.append("Purchase Bill-ID");
			writer.append(',');
			writer.append("Purchase Total");
			writer.append(',');
			writer.append("Paid Amount");
			writer.append(',');
			writer.append("Labour Charge");
			writer.append(',');
			writer.append("Vendor Name");
			writer.append(',');
			writer.append("Driver Name");
			writer.append(',');
			writer.append("Vehicle No");
			writer.append('\n');
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			for (int count = 0; count < listSize; count++)
		    {
			    Purchase df = purchaseList.get(count);
			    writer.append(""+sdf.format(df.getPaymentDatep()));
		        writer.append(',');
		        writer.append(""+String.format("PURCH%07d", df.getBillidp()));
		        writer.append(',');
		        writer.append(""+df.getGrandTotalp());
		        writer.append(',');
		        writer.append(""+df.getPaidAmount());
		        writer.append(',');
		        writer.append(""+df.getLabourCharge());
		        writer.append(',');
		        writer.append(Utility.csvField(""+df.getVendorForeignp().getVendNamenew()));
		        writer.append(',');
		        writer.append(Utility.csvField(""+df.getDriverName()));
		        writer.append(',');
		        writer.append(""+df.getVehicleNo());
				writer.append('\n');
			}
			writer.flush();
			} finally {
			writer.close();
			}
			AlertDialog.Builder adb = new AlertDialog.Builder(cont);
        	adb.setTitle("File Save...");
        	adb.setMessage("File is saved at:-"+"\n" + fileNam);
        	adb.setPositiveButton("Close", new AlertDialog.OnClickListener()
        	{
        	public void onClick(DialogInterface dialog, int which)
        	 { 
        		 dialog.dismiss();
        		
        	 	} 
        	});
        	
           adb.setNegativeButton("Share", new AlertDialog.OnClickListener()
        	{
        	public void onClick(DialogInterface dialog, int which)
        	 {
        		 if(file.exists())
					{
						Intent exportIt = new Intent(android.content.Intent.ACTION_SEND);
						exportIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						exportIt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(
								PurchaseReport.this,
								"com.jalbevel.fruitvegonline.provider",
								file);
						exportIt.putExtra(Intent.EXTRA_STREAM, uri);
						exportIt.setType("text/*");
						startActivity(Intent.createChooser(exportIt, "Share Report via"));
					}
        		
        		dialog.dismiss();
        		
        	 	} 
        	});
        	adb.show();
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Utility.showSaveFailed(cont);
		 }
	}

	@Override
	public void onBackPressed()
    {
         super.onBackPressed();
         finish();
         Intent vmintent = new Intent(PurchaseReport.this,PurchaseActivity.class);
         startActivity(vmintent);    
    }
	class PurchaseListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		List<Purchase> dashboardDetailItems;
		public PurchaseListAdapter(Context context, List<Purchase> dashboardDetailItems) {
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
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			convertView = inflater.inflate(R.layout.purchasehorizontallist, null);
			TextView date = (TextView) convertView
					.findViewById(R.id.textView111);
			TextView billid = (TextView) convertView
					.findViewById(R.id.textView222);
			TextView grandtotal = (TextView) convertView
					.findViewById(R.id.textView333);
			TextView paidamount = (TextView) convertView
					.findViewById(R.id.textView777);
			TextView labourcharge = (TextView) convertView
					.findViewById(R.id.textView888);
			TextView vendorname = (TextView) convertView
					.findViewById(R.id.textView444);
			TextView drivername = (TextView) convertView
					.findViewById(R.id.textView555);
			TextView vehicleno = (TextView) convertView
					.findViewById(R.id.textView666);
			Button btnDetail = (Button) convertView
					.findViewById(R.id.btnprevprd);
			Button btnEdit = (Button) convertView
					.findViewById(R.id.btnEditBill);
			Button btnDelete = (Button) convertView
					.findViewById(R.id.btnDeleteBill);
			Button btnprintpdf = (Button) convertView
					.findViewById(R.id.btnprintpdf);
			final Purchase bean = dashboardDetailItems.get(position);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			date.setText(""+sdf.format(bean.getPaymentDatep()));
			billid.setText(""+String.format("PURCH%07d", bean.getBillidp()));
			grandtotal.setText(""+bean.getGrandTotalp());
			paidamount.setText(""+bean.getPaidAmount());
			labourcharge.setText(""+bean.getLabourCharge());
			vendorname.setText(""+bean.getVendorForeignp().getVendNamenew());
			drivername.setText(""+bean.getDriverName());
			vehicleno.setText(""+bean.getVehicleNo());

			// Edit and delete buttons are visible only on the last loaded purchase row.
			if (bean.getBillidp() == lastPurchaseId) {
			btnEdit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			} else {
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			}

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new android.app.AlertDialog.Builder(cont)
							.setTitle("Delete Purchase Bill")
							.setMessage("Are you sure you want to delete Bill #"
									+ bean.getBillidp()
									+ "?\n\nAfter confirmation this cannot be reverted.\n"
									+ "Connected records (Ladger, PurchaseProduct,\n"
									+ "VendorLadger, OpenStock reversal) \n"
									+ "will be deleted and cannot be undone.")
							.setCancelable(false)
							.setPositiveButton("Yes, Delete", (d, w) -> {
								d.dismiss();
								// Roll back the bill counter by one so max+1 == this bill's id.
								if (bean.getBillidp() >= 0) {
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putInt(Apputil.PREF_PURCHASE_NO, bean.getBillidp() - 1);
									editor.commit();
								}
								deleteEntirePurchase(bean);
							})
							.setNegativeButton("Cancel", (d, w) -> d.dismiss())
							.show();
				}
			});

			btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new android.app.AlertDialog.Builder(cont)
							.setTitle("Edit Purchase Bill")
							.setMessage("Are you sure you want to edit Bill #"
									+ bean.getBillidp()
									+ "?\n\nAfter confirmation this cannot be reverted.\n"
									+ "Connected records (Ladger, PurchaseProduct,\n"
									+ "VendorLadger) will be deleted and the bill\n"
									+ "will open fresh in Purchase screen.")
							.setCancelable(false)
							.setPositiveButton("Yes, Edit", (d, w) -> {
								d.dismiss();
								// Roll back the bill counter by one, as for delete.
								if (bean.getBillidp() >= 0) {
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putInt(Apputil.PREF_PURCHASE_NO, bean.getBillidp() - 1);
									editor.commit();
								}
								deleteConnectedRowsAndLaunch(bean);
							})
							.setNegativeButton("Cancel", (d, w) -> d.dismiss())
							.show();
				}
			});
			btnprintpdf.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Purchase bean = dashboardDetailItems.get(position);
					List<StockBeanPurchaseItemDetail> stockCache = new ArrayList<StockBeanPurchaseItemDetail>();
					for (PurchaseProduct pp : bean.getPurchaseProductCollection()) {
						StockBeanPurchaseItemDetail p = new StockBeanPurchaseItemDetail();
						p.setSbItemId(pp.getPpitmidd());
						p.setSbItemshortName(pp.getPitemName());
						p.setSbItemLongName(pp.getPitemLongName());
						p.setCategoryName(pp.getPcatForeign().getCategoryName());
						p.setSbItemQty(pp.getPitemQty());
						p.setSbbaseunit(pp.getPitmbaseunt());
						p.setSbItemPrice(pp.getPitemPrice());
						p.setSbBagWeight(pp.getPitembagweight());
						p.setSbItemTotalPrice(pp.getPitemTtlPrice());
						stockCache.add(p);
					}
					if(stockCache.size() <= 0)
					{
						Toast.makeText(PurchaseReport.this, "There is no any products in this Purchase.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						try {
							PurchaseBillPdfUtil.BillData bd = new PurchaseBillPdfUtil.BillData();
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HH:mm");
							bd.billNo     = String.format("PURCH%07d", bean.getBillidp());
							bd.billDate   = sdf.format(bean.getPaymentDatep());
							bd.partyName  = bean.getVendorForeignp() != null ? bean.getVendorForeignp().getVendNamenew() : "";
							bd.partyAddress = bean.getVendorForeignp() != null ? bean.getVendorForeignp().getVendaddressnew() : "";
							bd.vehicleNo  = bean.getVehicleNo().isEmpty() ? "NA" : bean.getVehicleNo();
							bd.driverName = bean.getDriverName().isEmpty() ? "NA" : bean.getDriverName();
							bd.supervisor = bean.getSupervisorForeignp() != null ? bean.getSupervisorForeignp().getSupervisorNamenew() : "";
							if (bean.getLabourCharge() > 0) {
								bd.deductLabour = "Yes";
							} else {
								bd.deductLabour = "No";
							}
							bd.labourCharges = bean.getLabourCharge();
							bd.amountPaid = bean.getPaidAmount();
							java.util.LinkedHashMap<String, PurchaseBillPdfUtil.BillItem> groupedItems = new java.util.LinkedHashMap<String, PurchaseBillPdfUtil.BillItem>();
							for (StockBeanPurchaseItemDetail item : stockCache) {
								String key = item.getSbItemshortName();
								if (!groupedItems.containsKey(key)) {
									PurchaseBillPdfUtil.BillItem bi = new PurchaseBillPdfUtil.BillItem(
											key,
											item.getSbItemPrice(),
											item.getSbbaseunit());
									bi.setBagWeightPerBag(item.getSbBagWeight());
									groupedItems.put(key, bi);
								}
								groupedItems.get(key).weights.add(Double.valueOf(item.getSbItemQty()));
							}
							bd.items.addAll(groupedItems.values());
							File bill = PurchaseBillPdfUtil.generateBill(cont, bd);
							final Uri pdfUri = FileProvider.getUriForFile(
									PurchaseReport.this,
									"com.jalbevel.fruitvegonline.provider",
									bill);
							android.app.AlertDialog closeDlg =
									new android.app.AlertDialog.Builder(PurchaseReport.this)
											.setTitle("Purchase Bill")
											.setMessage("Bill fetched successfully.")
											.setCancelable(false)
											.create();
							closeDlg.setButton(
									android.app.AlertDialog.BUTTON_POSITIVE, "View",
									(d, w) -> {
										Intent view = new Intent(android.content.Intent.ACTION_VIEW);
										view.setDataAndType(pdfUri, "application/pdf");
										view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										view.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										try {
											startActivity(view);
										} catch (Exception e) {
											Toast.makeText(cont, "No PDF viewer app found on this device.", Toast.LENGTH_SHORT).show();
										}
									});
							closeDlg.setButton(
									android.app.AlertDialog.BUTTON_NEUTRAL, "Share",
									(d, w) -> {
										Intent share = new Intent(android.content.Intent.ACTION_SEND);
										share.setType("application/pdf");
										share.putExtra(Intent.EXTRA_STREAM, pdfUri);
										share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(Intent.createChooser(share, "Share Purchase Bill via"));
									});
							closeDlg.setButton(
									android.app.AlertDialog.BUTTON_NEGATIVE, "Close",
									(d, w) -> d.dismiss());
							closeDlg.show();
						}
						catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(cont, "PDF generation failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					List<StockBeanPurchaseItemDetail> stockCache = new ArrayList<StockBeanPurchaseItemDetail>();
					for (PurchaseProduct pp : bean.getPurchaseProductCollection()) {
						StockBeanPurchaseItemDetail p = new StockBeanPurchaseItemDetail();
						p.setSbItemId(pp.getPpitmidd());
						p.setSbItemshortName(pp.getPitemName());
						p.setSbItemLongName(pp.getPitemLongName());
						p.setCategoryName(pp.getPcatForeign().getCategoryName());
						p.setSbItemQty(pp.getPitemQty());
						p.setSbbaseunit(pp.getPitmbaseunt());
						p.setSbItemPrice(pp.getPitemPrice());
						p.setSbBagWeight(pp.getPitembagweight());
						p.setSbItemTotalPrice(pp.getPitemTtlPrice());
						stockCache.add(p);
					}
					if(stockCache.size() <= 0)
					{
						Toast.makeText(PurchaseReport.this, "There is no any products in this Purchase.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						final Dialog dialog=new Dialog(PurchaseReport.this);
						 dialog.getWindow();
						 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						 dialog.setContentView(R.layout.purchasedetailsreport);
						
						 dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
						 TextView datename=(TextView)dialog.findViewById(R.id.textpurchasetitle);
						 ListView lvdetails=(ListView)dialog.findViewById(R.id.lvsbcpurdetail);
						 
						 dialog.setCancelable(true);
						
						 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						 datename.setText(""+sdf.format(bean.getPaymentDatep())+" - "+String.format("PURCH%07d", bean.getBillidp())+" - "+bean.getVendorForeignp().getVendNamenew()+"\nLabour Charge = "+bean.getLabourCharge()+"\nGrand Total = "+bean.getGrandTotalp());
						 PurchaseDetailAdapter purchandapter = new PurchaseDetailAdapter(PurchaseReport.this, stockCache);
						 lvdetails.setAdapter(purchandapter);
						 purchandapter.notifyDataSetChanged();
						 dialog.show();
					}
					
				}
			});
			return convertView;
		}
		
	}	
	class PurchaseDetailAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		List<StockBeanPurchaseItemDetail> dashboardDetailItems;
		public PurchaseDetailAdapter(Context context, List<StockBeanPurchaseItemDetail> dashboardDetailItems) {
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
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			convertView = inflater.inflate(R.layout.purchasedetailshorizontallist, null);
			TextView itemid = (TextView) convertView
					.findViewById(R.id.textView111);
			
			TextView itemname = (TextView) convertView
					.findViewById(R.id.textView222);
			
			TextView categoryname = (TextView) convertView
					.findViewById(R.id.textView333);
			TextView quantity = (TextView) convertView
					.findViewById(R.id.textView444);
			TextView baseunit = (TextView) convertView
					.findViewById(R.id.textView555);
			TextView itemprice = (TextView) convertView
					.findViewById(R.id.textView666);
			TextView ttlprice = (TextView) convertView
					.findViewById(R.id.textView777);
			final StockBeanPurchaseItemDetail bean = dashboardDetailItems.get(position);
			itemid.setText(""+bean.getSbItemId());
			itemname.setText(""+bean.getSbItemshortName());
			categoryname.setText(""+bean.getCategoryName());
			quantity.setText(""+bean.getSbItemQty());
			baseunit.setText(""+bean.getSbbaseunit());
			itemprice.setText(""+bean.getSbItemPrice());
			ttlprice.setText(""+bean.getSbItemTotalPrice());

			return convertView;
		}
		
	}	
	/**
	 * Deletes the bill and every row connected to it:
	 *   1) Ladger rows with docno == str(bill#)
	 *   2) VendorLadger rows where purchaseForeign.billid == bill#
	 *   3) OpenStock (qty added back → subtracted since it was a purchase) for each item
	 *   4) PurchaseProduct rows linked to this purchase
	 *   5) Purchase row itself
	 */
	private void deleteEntirePurchase(Purchase bean) {
		try {
			final int billid = bean.getBillidp();
			final String docno = String.valueOf(billid);

			// Capture each item's fields before we start wiping rows.
			List<String[]> itemsSnap = new ArrayList<String[]>();
			try {
				for (PurchaseProduct pp : bean.getPurchaseProductCollection()) {
					String catName = "";
					try { catName = pp.getPcatForeign().getCategoryName(); } catch (Exception ignore) {}
					String itemVal = (pp.getPitemLongName() != null ? pp.getPitemLongName() : pp.getPitemName());
					itemsSnap.add(new String[]{
							"" + pp.getPitemName(), "" + pp.getPitemQty(), "" + pp.getPitemPrice(),
							"" + pp.getPitemTtlPrice(), pp.getPitmbaseunt(), catName,
							"" + pp.getPpitmidd(), itemVal, "" + pp.getPitembagweight()
					});
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 1) Delete this bill's purchase Ladger rows (a sale with the same number keeps its rows).
			try {
				long cnt = (Long) DaoService.getInstance(cont)
						.executeService("Ladger", "count", new Ladger(), null);
				ExtraParams ep = new ExtraParams();
				ep.setMaxrecord(cnt <= 0 ? 1 : cnt);
				List<Ladger> all = (List<Ladger>) DaoService.getInstance(cont)
						.executeService("Ladger", "find", new Ladger(), ep);
				for (Ladger ld : all) {
					System.out.println("Ladger ld.getDocno()=="+ld.getDocno());
					if (docno.equals(ld.getDocno()) && "Purchase".equals(ld.getLadgertype())) {
						System.out.println("Ladger ld.getDocno()matched=="+ld.getDocno());
						DaoService.getInstance(cont).executeService("Ladger", "delete", ld, null);
					}
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 2) Delete VendorLadger rows tied to this bill via purchaseForeign.
			try {
				long cnt = (Long) DaoService.getInstance(cont)
						.executeService("VendorLadger", "count", new VendorLadger(), null);
				ExtraParams ep = new ExtraParams();
				ep.setMaxrecord(cnt <= 0 ? 1 : cnt);
				List<VendorLadger> all = (List<VendorLadger>) DaoService.getInstance(cont)
						.executeService("VendorLadger", "find", new VendorLadger(), ep);
				for (VendorLadger vl : all) {
					try {
						if (vl.getPurchaseForeign() != null &&
								vl.getPurchaseForeign().getBillidp() == bean.getBillidp()) {
							DaoService.getInstance(cont).executeService("VendorLadger", "delete", vl, null);
						}
					} catch (Exception e) { }
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 3) Reverse OpenStock: subtract each item's qty (since the purchase had added it).
			for (String[] it : itemsSnap) {
				try {
					int itemId = Integer.parseInt(it[6].trim());
					String itemName = it[0].trim();
					double qty = Double.parseDouble(it[1].trim());
					long cntCount = (Long) DaoService.getInstance(cont)
							.executeService("OpenStock", "count", new OpenStock(), null);
					ExtraParams ep = new ExtraParams();
					ep.setMaxrecord(cntCount <= 0 ? 1 : cntCount);
					OpenStock probe = new OpenStock();
					probe.setOsprid(itemId);
					probe.setOsprname(itemName);
					List<OpenStock> found = (List<OpenStock>) DaoService.getInstance(cont)
							.executeService("OpenStock", "find", probe, ep);
					for (OpenStock os : found) {
						if (os.getOsprid() == itemId) {
							// Reverse the purchase — stock goes back down. Never go below 0.
							double newBal = os.getOsclosebal() - qty;
							os.setOsclosebal(Math.max(0.0, newBal));
							DaoService.getInstance(cont).executeService("OpenStock", "update", os, null);
							break;
						}
					}
				} catch (Exception e) { e.printStackTrace(); }
			}

			// 4) Drop all PurchaseProduct rows linked to this purchase before the purchase itself.
			try {
				long cnt = (Long) DaoService.getInstance(cont)
						.executeService("PurchaseProduct", "count", new PurchaseProduct(), null);
				ExtraParams ep = new ExtraParams();
				ep.setMaxrecord(cnt <= 0 ? 1 : cnt);
				PurchaseProduct probe = new PurchaseProduct();
				probe.setPurchaseForeign(bean);
				List<PurchaseProduct> prods = (List<PurchaseProduct>) DaoService.getInstance(cont)
						.executeService("PurchaseProduct", "find", probe, ep);
				for (PurchaseProduct pp : prods) {
					DaoService.getInstance(cont).executeService("PurchaseProduct", "delete", pp, null);
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 5) Finally drop the Purchase row itself.
			try {
				DaoService.getInstance(cont).executeService("Purchase", "delete", bean, null);
			} catch (Exception e) { e.printStackTrace(); }

			Toast.makeText(cont, String.format("PURCH%07d", billid)+" deleted successfully.", Toast.LENGTH_LONG).show();
			loadReport();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(cont, "Error preparing edit: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Wipes the bill and every connected row (same as deleteEntirePurchase) and then
	 * opens PurchaseActivity with this bill's original values passed as extras so the
	 * user can make changes and save a new entry.
	 */
	private void deleteConnectedRowsAndLaunch(Purchase bean) {
		try {
			String docno = String.valueOf(bean.getBillidp());

			// Capture items BEFORE deleting so the edit screen can prefill the cart.
			List<String> items = new ArrayList<String>();
			try {
				for (PurchaseProduct pp : bean.getPurchaseProductCollection()) {
					String catName = "";
					try { catName = pp.getPcatForeign().getCategoryName(); } catch (Exception ignore) {}
					String itemVal = (pp.getPitemLongName() != null ? pp.getPitemLongName() : pp.getPitemName());
					items.add(pp.getPitemName()+"\u0001"+pp.getPitemQty()+"\u0001"+pp.getPitemPrice()
							+"\u0001"+pp.getPitemTtlPrice()+"\u0001"+pp.getPitmbaseunt()
							+"\u0001"+catName+"\u0001"+pp.getPpitmidd()+"\u0001"+itemVal
							+"\u0001"+pp.getPitembagweight());
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 1) Purchase Ladger rows with matching docno
			try {
				long cnt = (Long) DaoService.getInstance(cont)
						.executeService("Ladger", "count", new Ladger(), null);
				ExtraParams ep = new ExtraParams();
				ep.setMaxrecord(cnt > 0 ? cnt : 1);
				List<Ladger> all = (List<Ladger>) DaoService.getInstance(cont)
						.executeService("Ladger", "find", new Ladger(), ep);
				for (Ladger ld : all) {
					System.out.println("Ladger ld.getDocno()=="+ld.getDocno());
					if (docno.equals(ld.getDocno()) && "Purchase".equals(ld.getLadgertype())) {
						System.out.println("Ladger ld.getDocno()matched=="+ld.getDocno());
						DaoService.getInstance(cont).executeService("Ladger", "delete", ld, null);
					}
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 2) VendorLadger rows tied to this purchase via purchaseForeign
			try {
				long cnt = (Long) DaoService.getInstance(cont)
						.executeService("VendorLadger", "count", new VendorLadger(), null);
				ExtraParams ep = new ExtraParams();
				ep.setMaxrecord(cnt <= 0 ? 1 : cnt);
				List<VendorLadger> all = (List<VendorLadger>) DaoService.getInstance(cont)
						.executeService("VendorLadger", "find", new VendorLadger(), ep);
				for (VendorLadger vl : all) {
					try {
						if (vl.getPurchaseForeign() != null &&
								vl.getPurchaseForeign().getBillidp() == bean.getBillidp()) {
							DaoService.getInstance(cont).executeService("VendorLadger", "delete", vl, null);
						}
					} catch (Exception e) { /* ignore */ }
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 3) Reverse OpenStock for each item (parsed from items snapshot)
			for (String row : items) {
				try {
					String[] parts = row.split("\u0001", -1);
					if (parts.length < 7) continue;
					int itemId = Integer.parseInt(parts[6].trim());
					String itemName = parts[0].trim();
					double qty = Double.parseDouble(parts[1].trim());
					long cntCount = (Long) DaoService.getInstance(cont)
							.executeService("OpenStock", "count", new OpenStock(), null);
					ExtraParams ep = new ExtraParams();
					ep.setMaxrecord(cntCount <= 0 ? 1 : cntCount);
					OpenStock probe = new OpenStock();
					probe.setOsprid(itemId);
					probe.setOsprname(itemName);
					List<OpenStock> found = (List<OpenStock>) DaoService.getInstance(cont)
							.executeService("OpenStock", "find", probe, ep);
					for (OpenStock os : found) {
						if (os.getOsprid() == itemId) {
							double newBal = os.getOsclosebal() - qty;
							os.setOsclosebal(Math.max(0.0, newBal));
							DaoService.getInstance(cont).executeService("OpenStock", "update", os, null);
							break;
						}
					}
				} catch (Exception e) { e.printStackTrace(); }
			}

			// 4) Drop every PurchaseProduct linked to this purchase before the purchase itself.
			try {
				long cnt = (Long) DaoService.getInstance(cont)
						.executeService("PurchaseProduct", "count", new PurchaseProduct(), null);
				ExtraParams ep = new ExtraParams();
				ep.setMaxrecord(cnt <= 0 ? 1 : cnt);
				PurchaseProduct probe = new PurchaseProduct();
				probe.setPurchaseForeign(bean);
				List<PurchaseProduct> prods = (List<PurchaseProduct>) DaoService.getInstance(cont)
						.executeService("PurchaseProduct", "find", probe, ep);
				for (PurchaseProduct pp : prods) {
					DaoService.getInstance(cont).executeService("PurchaseProduct", "delete", pp, null);
				}
			} catch (Exception e) { e.printStackTrace(); }

			// 5) Finally the Purchase row itself.
			try {
				DaoService.getInstance(cont).executeService("Purchase", "delete", bean, null);
			} catch (Exception e) { e.printStackTrace(); }

			// Launch PurchaseActivity with prefill extras.
			Intent editIntent = new Intent(cont, PurchaseActivity.class);
			editIntent.putExtra("edit_billid", bean.getBillidp());
			editIntent.putExtra("edit_vendor",  bean.getVendorForeignp() != null ? bean.getVendorForeignp().getVendNamenew() : "");
			editIntent.putExtra("edit_supervisor", bean.getSupervisorForeignp() != null ? bean.getSupervisorForeignp().getSupervisorNamenew() : "");
			editIntent.putExtra("edit_driver",  bean.getDriverName() != null && !bean.getDriverName().equals("NA") ? bean.getDriverName() : "");
			editIntent.putExtra("edit_vehicle", bean.getVehicleNo() != null && !bean.getVehicleNo().equals("NA") ? bean.getVehicleNo() : "");
			editIntent.putExtra("edit_paidamount", ""+bean.getPaidAmount());
			editIntent.putExtra("edit_labourcharge", ""+bean.getLabourCharge());
			editIntent.putExtra("edit_items", items.toArray(new String[0]));
			editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			cont.startActivity(editIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(cont, "Error preparing edit: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

 }
