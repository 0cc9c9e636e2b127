/*
 * Shows saved sales in a list row by row, filters them by customer name or mobile, and lets each
 * row open a receipt dialog or upload the invoice. The adapter keeps two lists: the full set used
 * for filtering and the displayed set that getCount and getView read. RecordFilter swaps the
 * displayed list and refreshes the view. The upload button posts the invoice JSON on a plain
 * thread whose Handler updates the row on the UI thread, then at once posts the counter's whole
 * opening-stock list through an AsyncTask, without waiting for the invoice reply.
 */
package com.jalbevel.fruitvegonline;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Customer;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.PrintSettings;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Row positions index displayedSales, so every click handler looks a sale up again by position
 * when it is clicked.
 */
class ByHistoryListAdapter extends BaseAdapter {
	/**
	 * Inflater for row views, taken from the context given to the constructor.
	 */
	private LayoutInflater inflater1;
	/**
	 * displayedSales is what the list shows and is replaced on each filter pass; allSales is only
	 * read, as the source for filtering.
	 */
	private List<Sale> displayedSales, allSales;
	/**
	 * Context used for the database service, preferences, dialogs and toasts, so it must be able
	 * to host dialogs.
	 */
	private Context contsale;

	/**
	 * Created lazily by getFilter and reused after that.
	 */
	private Filter fRecords;
	/**
	 * The lists are kept by reference, not copied, so changes the caller makes to them show up
	 * here after the next refresh.
	 */
	public ByHistoryListAdapter(Context context,List<Sale> sales,ArrayList<Sale> allsales) {
		inflater1 = LayoutInflater.from(context);  
		displayedSales = sales;
		allSales = allsales;
		this.contsale=context;
	}

	@Override
	public int getCount() {
		// The count follows the current filter result, not the full list.
		return displayedSales.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	/**
	 * A single RecordFilter instance is shared by all callers.
	 */
	public Filter getFilter() {
		if (fRecords == null)
			fRecords = new RecordFilter();

		return fRecords;
	}

	/**
	 * Filtering runs in performFiltering and only builds a new list. The adapter field changes
	 * only in publishResults.
	 */
	private class RecordFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			System.out.println("filter text===="+constraint);
			// A null or empty constraint puts back the full list, so clearing the search box shows
			// every sale again.
			if (constraint != null && constraint.length() != 0) {

				List<Sale> filterList = new ArrayList<Sale>();
				for (int i = 0; i < allSales.size(); i++) {
					// Matching is a substring test. The name comparison ignores case. The mobile
					// is compared as stored against the upper-cased text, which makes no
					// difference for digits. For example, "ann" matches "Joanne", and "987"
					// matches mobile "9876543210".
					if ((allSales.get(i).getCustName().toUpperCase()).contains(constraint.toString().toUpperCase())||(allSales.get(i).getCustMobile()).contains(constraint.toString().toUpperCase())) {
						Sale currMsg = allSales.get(i);
						filterList.add(currMsg);
					}
				}
				results.values = filterList;
				results.count = filterList.size();

			}else
			{
				// The unfiltered result is the allSales list itself, not a copy.
				System.out.println("---------No need for filter--------");
				List<Sale> prc2=allSales;
				results.values = prc2;
				results.count = prc2.size();
			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// NOTE: this function is *always* called from the UI thread.
			if (results.count == 0) {
				System.out.println("if results.count == 0");
				// Both branches assign the result list and refresh the view, so an empty match
				// shows an empty list.
				displayedSales = (List<Sale>) results.values;
				ByHistoryListAdapter.this.notifyDataSetChanged();
			} else {
				System.out.println("else results.count == 0");
				displayedSales = (List<Sale>) results.values;
				ByHistoryListAdapter.this.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView dateText, receiptText, grandTotalText, subTotalText, taxText, discountText, customerText, texthistoryupload;
		public Button  btnprint, btnuploadinv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated and its holder is stored as the tag. A recycled row gets its
		// holder back from the tag.
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = inflater1.inflate(R.layout.historylist, null);
			holder = new ViewHolder();
			holder.dateText = (TextView)convertView.findViewById(R.id.texthistorydate);
			holder.receiptText = (TextView)convertView.findViewById(R.id.texthistoryreceipt);
			holder.grandTotalText = (TextView)convertView.findViewById(R.id.texthistorygrandttl);
			holder.subTotalText = (TextView)convertView.findViewById(R.id.texthistorysubttl);
			holder.taxText = (TextView)convertView.findViewById(R.id.texthistorytaxttl);
			holder.discountText = (TextView)convertView.findViewById(R.id.texthistorydiscttl);
			holder.customerText = (TextView)convertView.findViewById(R.id.texthistorycust);
			holder.texthistoryupload = (TextView)convertView.findViewById(R.id.texthistoryupload);
			holder.btnprint =(Button) convertView.findViewById(R.id.btnprint);
			holder.btnuploadinv =(Button) convertView.findViewById(R.id.btnuploadinv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field below is set again on each call, because a recycled row still holds the
		// previous sale's values.
		final Sale sl = (Sale) displayedSales.get(position);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		holder.dateText.setText(""+sdf.format(sl.getPaymentDate()));
		holder.receiptText.setText(""+sl.getBillid());
		holder.grandTotalText.setText(SalesHistory.currsybl+SalesHistory.formatter.format(sl.getGrandTotal()));
		holder.subTotalText.setText(SalesHistory.currsybl+SalesHistory.formatter.format(sl.getSubTotal()));
		holder.taxText.setText(SalesHistory.currsybl+SalesHistory.formatter.format(sl.getTaxTotal()));
		holder.discountText.setText(SalesHistory.currsybl+SalesHistory.formatter.format(sl.getDiscountTotal()));
		holder.customerText.setText(sl.getCustName()+" "+sl.getCustMobile());
		// Trimmed so stored values with padding, such as "Yes ", still hide the upload button. The
		// label shows the value untrimmed.
		String trueam=sl.getUploadyesno().trim();
		holder.texthistoryupload.setText(sl.getUploadyesno());
		// An invoice already marked uploaded has its upload button hidden. Any other value,
		// including "No", shows it.
		if(trueam.equalsIgnoreCase("Yes")){
			holder.btnuploadinv.setVisibility(View.GONE);
		}else{
			holder.btnuploadinv.setVisibility(View.VISIBLE);
		}
		try{
			List<Customer> contacts = new ArrayList<Customer>();
			// Customers are counted first and the find is capped at that count. The loop below
			// then scans every loaded customer for each row that is drawn.
			long recCustcnt=(Long) DaoService.getInstance(contsale).executeService("Customer", "count", new Customer(), null);
			ExtraParams ep = new ExtraParams();
			ep.setMaxrecord(recCustcnt);

			contacts = (List<Customer>) DaoService.getInstance(contsale).executeService("Customer", "find", new Customer(), ep);

			for (int i1=0;i1<contacts.size();i1++){
				Customer cst=contacts.get(i1);
				// The name match ignores case and does not stop at the first hit, so when several
				// customers share a name, the last one in the list sets the label. If none match,
				// the sale's own name and mobile stay shown.
				if(cst.getCustNamenew().equalsIgnoreCase(sl.getCustName())){
					holder.customerText.setText(cst.getId() + " " + cst.getCustNamenew()+" "+cst.getCustMobilenew());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The listener captures position and sl from this getView call. A new listener replaces it
		// whenever the row is bound again.
		holder.btnuploadinv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contsale);
				String cid=prefs.getString(Apputil.CUSTID_PREF, "");
				String cnm=prefs.getString(Apputil.COMPANYNAME_PREF, "");
				String comid=prefs.getString(Apputil.COMPANYID_PREF, "");
				// Upload needs a counter id and company name saved in preferences. The company id
				// is only read here and may be empty in the invoice JSON.
				if(cid.length()>0&&cnm.length()>0){

					// The sale is loaded again from the database by id so its product collection
					// is available. The row's Sale object is kept only to mark it uploaded
					// afterwards.
					Sale selected = (Sale) displayedSales.get(position);
					SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long idm=selected.getId();
					final Sale sale =(Sale) DaoService.getInstance(contsale).executeService("Sale", "get", new BaseEntity(idm), null);
					List<String> itemlist=new ArrayList<String>();
					// One JSON object per sold product, made by string replacement into a
					// template.
					for(SaleProduct saleprd:sale.getSaleProductCollection()){



						Double taxprice=saleprd.getItemTaxTtl();
						Double ttlprice=saleprd.getItemTtlPrice();
						// The "total" field gets line total plus tax, while "itemtotal" keeps the
						// line total alone. For example, itemTtlPrice 10.0 and itemTaxTtl 1.5 give
						// total "11.5" and itemtotal "10.0".
						Double sumprice=taxprice+ttlprice;

						// Every value is sent as a JSON string, and "itemdescription" is always
						// "NA".
						String itmjsonobj="{\"itemcategory\":\"<itmcat>\",\"itemunit\":\"<itmbunt>\",\"total\":\"<itmsttl>\",\"itemtax\":\"<itmtx>\",\"taxtotal\":\"<itmtxttl>\",\"itemname\":\"<itmnm>\",\"itemcode\":\"<itmcd>\",\"itemtotal\":\"<itmttl>\",\"itemlongname\":\"<itmlngnm>\",\"itemdescription\":\"NA\",\"itemprice\":\"<itmprc>\",\"itemquantity\":\"<itmqty>\"}";
						String iteminnerjsn=itmjsonobj.replace("<itmnm>", (saleprd.getItemName())).replace("<itmttl>", ""+saleprd.getItemTtlPrice())
								.replace("<itmlngnm>", (saleprd.getItemLongName())).replace("<itmprc>", ""+saleprd.getItemPrice())
								.replace("<itmtx>", ""+saleprd.getItemTax()).replace("<itmtxttl>", ""+saleprd.getItemTaxTtl()).replace("<itmcd>", ""+saleprd.getItemCodenm())
								.replace("<itmsttl>", ""+sumprice).replace("<itmcat>", ""+saleprd.getCategoryName()).replace("<itmbunt>", ""+saleprd.getBaseunitName()).replace("<itmqty>", ""+saleprd.getItemQty());
						itemlist.add(iteminnerjsn);
					}

					// "items" has no quotes around its placeholder because it takes a whole array.
					String jsonobj="{\"counter_id\":\"<cid>\",\"company_id\":\"<comid>\",\"invoice_file\":\"<infile>\",\"customer_area\":\"<custarea>\",\"customer_pincode\":\"<custpincode>\",\"customer_name\":\"<custname>\",\"customer_mobile\":\"<custmob>\",\"invoice_id\":\"<id>\",\"sub_total\":\"<subttl>\",\"tax_total\":\"<taxttl>\",\"discounttotal\":\"<disttl>\",\"granttotal\":\"<grndttl>\",\"invoicedate\":\"<billdt>\",\"items\":<listitem>}";
					// List.toString yields "[a, b]", which with the item objects above forms a
					// JSON array. For example, two items become [{...}, {...}]. The invoice date
					// uses a separate yyyy-MM-dd HH:mm:ss format.
					final String qqqfnl=jsonobj.replace("<cid>",""+cid).replace("<comid>",""+comid).replace("<id>", ""+sale.getBillid())
							.replace("<subttl>", ""+sale.getSubTotal()).replace("<taxttl>", ""+sale.getTaxTotal()).replace("<disttl>", ""+sale.getDiscountTotal())
							.replace("<grndttl>", ""+sale.getGrandTotal())
							.replace("<custarea>", ""+sale.getCustareaName())
							.replace("<custpincode>", ""+sale.getCustpincodeName())
							.replace("<custname>", ""+sale.getCustName())
							.replace("<custmob>", ""+sale.getCustMobile())
							.replace("<billdt>", ""+sdff.format(sale.getPaymentDate()))
							.replace("<infile>", ""+sale.getInvoiceName())
							.replace("<listitem>", ""+itemlist.toString());
					System.out.println(qqqfnl);
					// Shown before the thread starts and dismissed only in the handler, so it
					// stays up for the whole request, which can take up to two 60-second timeouts.
					final ProgressDialog progressDialog = new ProgressDialog(contsale);

					progressDialog.setMessage("Please Wait...");
					progressDialog.show();
					// Start lengthy operation in a background thread
					new Thread() {
						// Written by run on the worker thread and read by the handler after the
						// message arrives. It is left empty on a non-200 reply or an exception.
						public String resp="";
						// Sends the invoice JSON as a UTF-8 POST body, then always posts message 2
						// to the handler, whatever the outcome.
						public void run() {

							try{
								// Connect and read timeouts are each 60 seconds.
								URL uprl=new URL("http://sales.example:8082/salesinvoice");
								HttpURLConnection urlConnection = (HttpURLConnection) uprl.openConnection();
								urlConnection.setReadTimeout(60000 );
								urlConnection.setConnectTimeout(60000);
								urlConnection.setRequestMethod("POST");
								urlConnection.setDoInput(true);
								urlConnection.setDoOutput(true);
								urlConnection.setRequestProperty("Content-Type", "application/json");

								OutputStream os = urlConnection.getOutputStream();
								BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
								writer.write(qqqfnl);
								writer.flush();
								writer.close();
								os.close();
								// Only an HTTP 200 reply is read, and only its first line is kept.
								if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
								{
									BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
									StringBuffer answer = new StringBuffer("");
									String line = reader.readLine();
									if(line!=null)
									{
										answer.append(line);
									}
									reader.close();
									resp=answer.toString();

								}else{
									resp="";
								}
							}catch (Exception e) {
								resp="";
								e.printStackTrace();
							}
							// Compose a message
							Message msg = Message.obtain();

							// The handler acts only on what equals 2, and the bundle text is not
							// read.
							msg.what = 2;
							Bundle noteBundle = new Bundle();
							noteBundle.putString("text", "done");
							msg.setData(noteBundle);
							// Send message to the handler
							grpmessageHandler2.sendMessage(msg);

						}
						// This field is set while the anonymous Thread is being built in onClick,
						// which runs on the UI thread. The Handler therefore binds to the main
						// Looper, so its code can touch views and dialogs.
						private Handler grpmessageHandler2 = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case 2:
										progressDialog.dismiss();
										System.out.println("resp=="+resp);
										// Any reply whose text contains "success", in any case,
										// counts as uploaded. Otherwise the sale is left as it was
										// and only the toast shows the reply.
										if(resp.toLowerCase().contains("success")){
											try {
												sale.setUploadyesno("Yes");
												DaoService.getInstance(contsale).executeService("Sale", "update", sale, null);




												// The row's own Sale object is updated too, so the
												// refresh hides the upload button without reloading
												// from the database.
												sl.setUploadyesno("Yes");
												ByHistoryListAdapter.this.notifyDataSetChanged();
												// Printing uses PrintSettings and AppSetting row 1
												// and passes "No" to PrintUtil.print. A print
												// failure is logged and does not undo the upload
												// flag.
												try{
													PrintSettings ps=DaoService.dbHelper.queryById(1L,PrintSettings.class);
													AppSetting gns=(AppSetting) DaoService.getInstance(contsale).executeService("AppSetting", "get", new BaseEntity(1L), null);
													PrintUtil.print(sale, ps,gns.getStoreName(), contsale, "No");
												}catch(Exception e){
													System.out.println("error to upload txt file salesummary======");
													e.printStackTrace();
												}
											}catch(Exception e){}
										}

										// Shows the raw reply, which is empty after a failure or a
										// non-200 status.
										Toast.makeText(contsale, resp, Toast.LENGTH_LONG).show();


										break;
								}
							}
						};
					}.start();

					/*uploadstock for counter wise */
					SharedPreferences prefsd = PreferenceManager.getDefaultSharedPreferences(contsale);
					// Preferences are read again here, and this step also requires a non-empty
					// company id.
					String cidd=prefsd.getString(Apputil.CUSTID_PREF, "");
					String cnmd=prefsd.getString(Apputil.COMPANYNAME_PREF, "");
					String comidd=prefsd.getString(Apputil.COMPANYID_PREF, "");

					// Runs on the UI thread right after the invoice thread starts, so it does not
					// depend on that upload succeeding.
					if(cidd.length()>0&&comidd.length()>0&&cnmd.length()>0){
						// All OpenStock records are loaded, with the find capped at their current
						// count.
						long openstockcnt=(Long) DaoService.getInstance(contsale).executeService("OpenStock", "count", new OpenStock(), null);
						ExtraParams eps = new ExtraParams();
						eps.setMaxrecord(openstockcnt);

						List<OpenStock> oplist = (List<OpenStock>) DaoService.getInstance(contsale).executeService("OpenStock", "find", new OpenStock(), eps);


						List<String> osdatalist=new ArrayList<String>();
						for(int i=0;i<oplist.size();i++){
							OpenStock osk=oplist.get(i);
							String jsonobjos="{\"itemcategory\":\"<itmcat>\",\"itemunit\":\"<itmbunt>\",\"itemcurrentstock\":\"<itmcurrstock>\",\"itemname\":\"<itmnm>\",\"itemcode\":\"<itmcd>\",\"itemlongname\":\"<itmlngnm>\"}";
							// Category, unit, code and long name come from the linked product, so
							// each stock record needs a product with category and base unit set.
							// The current stock value is the closing balance.
							String innerjsn=jsonobjos.replace("<itmcat>", osk.getOsproductForeign().getCategoryType().getCategoryName()).replace("<itmbunt>", ""+osk.getOsproductForeign().getBaseUnitType().getBaseUnitName()).replace("<itmcurrstock>", ""+osk.getOsclosebal())
									.replace("<itmnm>", ""+osk.getOsprname()).replace("<itmcd>", ""+osk.getOsproductForeign().getIdprd()).replace("<itmlngnm>", ""+osk.getOsproductForeign().getPrdLongName());
							osdatalist.add(innerjsn);
						}
						// Same placeholder approach as the invoice, with the stock objects joined
						// into an array by List.toString.
						String jstf="{\"counter_id\":\"<cid>\",\"company_id\":\"<comid>\",\"company_name\":\"<comname>\",\"items\":<listitem>}";
						final String qqqs=jstf.replace("<cid>",""+cidd).replace("<comid>",""+comidd).replace("<comname>",""+cnmd).replace("<listitem>",""+osdatalist.toString());
						System.out.println("stock="+qqqs);

						uploadStock2(qqqs);
					}
				}else{
					// Reached when the counter id or company name preference is empty, and nothing
					// is sent.
					Toast.makeText(contsale,"You do not Login. Please Login first then Invoice will be Upload.", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Builds a receipt dialog from the stored sale. Its print button closes it and opens a
		// print preview.
		holder.btnprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shadows the outer sl with the sale at the clicked position and loads it again by
				// id so its products are available.
				final Sale sl = (Sale) displayedSales.get(position);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				NumberFormat formatter = new DecimalFormat("#0.00");

				// Print settings and store settings are both read from row 1.
				final PrintSettings ps=DaoService.dbHelper.queryById(1L,PrintSettings.class);
				long idm=sl.getId();
				final Sale sale =(Sale) DaoService.getInstance(contsale).executeService("Sale", "get", new BaseEntity(idm), null);
				itemDescription itd=new itemDescription();
				final List<itemDescription> listName=new ArrayList<itemDescription>();
				final Dialog viewDialogftp = new Dialog(contsale);
				viewDialogftp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				viewDialogftp.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) contsale.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.billreceipt,null);
				viewDialogftp.setContentView(layout);

				// The dialog fills the screen, and its background is made transparent so the
				// layout's own background shows.
				viewDialogftp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				try{viewDialogftp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}catch(Exception e){e.printStackTrace();}

				viewDialogftp.show();
				TextView txtstorename=(TextView)layout.findViewById(R.id.billstorename);
				TextView txtstoreaddress=(TextView) layout.findViewById(R.id.billstoreaddress);
				TextView txtstorephone=(TextView) layout.findViewById(R.id.billstorephone);
				TextView txtnumber=(TextView) layout.findViewById(R.id.billnumber);
				TextView txtdatetime=(TextView) layout.findViewById(R.id.billdatetime);
				TextView txtbillsubttl=(TextView) layout.findViewById(R.id.billsubtotal);
				TextView txtbilltax=(TextView) layout.findViewById(R.id.billtax);
				TextView txtbilldiscount=(TextView) layout.findViewById(R.id.billdiscount);
				TextView txtbilltotal=(TextView) layout.findViewById(R.id.billtotal);
				TextView txtbillcustname=(TextView) layout.findViewById(R.id.billcustname);
				TextView txtbillcustmob=(TextView) layout.findViewById(R.id.billcustmobile);
				Button billbtnprint=(Button) layout.findViewById(R.id.billbtnprint);
				Button billbtncancel=(Button) layout.findViewById(R.id.billbtncancel);
				ListView lstViewitem = (ListView) layout.findViewById(R.id.billlistviewitems);
				final AppSetting generalSett = (AppSetting) DaoService.getInstance(contsale).executeService("AppSetting", "get", new BaseEntity(1L), null);
				txtstorename.setText(""+generalSett.getStoreName());
				String addr=generalSett.getStreet1()+" "+generalSett.getStreet2();
				String addr2=generalSett.getSuburb()+" "+generalSett.getCity();
				String addr3=generalSett.getPostcode()+" "+generalSett.getState();
				String streaddress=addr+" "+addr2+" "+addr3;
				txtstoreaddress.setText(""+streaddress);
				txtstorephone.setText("Contact No.: "+generalSett.getPhone());
				txtnumber.setText("Invoice #: "+sale.getBillid());
				txtdatetime.setText("Date : "+ sdf.format(sale.getPaymentDate()));
				txtbillcustname.setText(sale.getCustName());
				txtbillcustmob.setText(sale.getCustMobile());
				txtbillsubttl.setText(""+ formatter.format(sale.getSubTotal()));
				txtbilltax.setText(""+ formatter.format(sale.getTaxTotal()));
				txtbilldiscount.setText(""+ formatter.format(sale.getDiscountTotal()));
				txtbilltotal.setText(""+ formatter.format(sale.getGrandTotal()));

				// One receipt line per product, with name, quantity, unit price and line total,
				// without tax.
				for(SaleProduct saleprd:sale.getSaleProductCollection()){
					// Starting at 0 and stepping by 4 against a limit of 4, this inner loop body
					// runs exactly once per product.
					for(int i1=0;i1<4;i1+=4){
						itd=new itemDescription();
						itd.setItem(saleprd.getItemName());
						itd.setQty(saleprd.getItemQty());
						itd.setRate(saleprd.getItemPrice());
						itd.setValue(saleprd.getItemTtlPrice());
						listName.add(itd);
					}
				}

				// The item adapter is set before the height is measured, because the measurement
				// works from the adapter's rows.
				itemList itemadaptr = new itemList(contsale, listName);
				lstViewitem.setAdapter(itemadaptr);

				itemadaptr.notifyDataSetChanged();
				// Sizes the ListView to the height of all its rows.
				Utility.setListViewHeightBasedOnChildren(lstViewitem);

				billbtncancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						viewDialogftp.dismiss();
					}
				});
				// The dialog is dismissed before the preview opens, so the two never show
				// together.
				billbtnprint.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						viewDialogftp.dismiss();
						PrintUtil.printPreview(sale, ps,generalSett.getStoreName(), contsale);
					}
				});
			}
		});
		return convertView;
	}
	/**
	 * The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
	 * queuing behind them on the serial executor.
	 */
	protected void uploadStock2(String qqqs) {
		new uploadStockserver2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,qqqs);
	}
	/**
	 * Posts the stock JSON to the counter-wise inventory endpoint and shows the reply text in a
	 * toast.
	 */
	public class uploadStockserver2 extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... args) {
			// Only the first argument is used. uploadStock2 always passes exactly one.
			String qustring=args[0];
			String response="";
			try{
				URL url=new URL("http://sales.example:8082/counterwiseinventory");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(60000 );
				urlConnection.setConnectTimeout(60000);
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/json");

				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(qustring);
				writer.flush();
				writer.close();
				os.close();
				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuffer answer = new StringBuffer("");
					String line = reader.readLine();
					// As with the invoice, only the first line of a 200 reply is kept, and any
					// other status gives an empty string.
					if(line!=null)
					{
						answer.append(line);
					}

					reader.close();
					response=answer.toString();
				}else
				{
					response="";
				}
			}catch(Exception e){
				System.out.println("upload invoice call error");
				e.printStackTrace();
			}
			// An exception also gives the empty string, because response is never reassigned after
			// the failure.
			return response;
		}
		/**
		 * Runs on the UI thread, so it can show the toast through the adapter's context. An empty
		 * reply gives an empty toast.
		 */
		protected void onPostExecute(final String result) {
			Toast.makeText(contsale,result, Toast.LENGTH_LONG).show();
		}
	}
}
