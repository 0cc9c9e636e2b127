/*
 * Lists the current sale's line items, one StockBeanSellItemDetail per row, reusing rows through a
 * tag-stored ViewHolder. Each row offers three edits: a discount dialog that sets a new unit price
 * by percent, by amount or directly, a delete button, and a tap on the quantity area that opens a
 * dialog to change the quantity. Every edit changes the beans in place and then calls the static
 * SellActivity refreshers refreshTotal, loadListview and viewQuickKeys. Dialogs are built on
 * SellActivity.cont rather than the adapter's own context.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

	class PrdSellListAdapter extends BaseAdapter {
	
		private LayoutInflater inflater = null;
	
		/**
		 * Same list object the caller passed in; edits and removals here change it directly.
		 */
		private List<StockBeanSellItemDetail> data2;
	
		public PrdSellListAdapter(final Context context,
				final List<StockBeanSellItemDetail> data) {
			inflater = LayoutInflater.from(context);
			this.data2 = data;
	
		}
	
		@Override
		public int getCount() {
			return data2.size();
		}
	
		@Override
		public String getItem(final int position) {
			return null;
		}
	
		@Override
		public long getItemId(final int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
	
			final ViewHolder holder;
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.currentsellprdlist, null);
				holder = new ViewHolder();
				
				holder.buttonslsdiscbtn = (Button) convertView
						.findViewById(R.id.buttonslsdiscbtn);
				
				
				holder.textslsitemname = (TextView) convertView
						.findViewById(R.id.textslsitemname);
				holder.textslssingleprice = (TextView) convertView
						.findViewById(R.id.textslssingleprice);
				holder.textslsqty = (TextView) convertView
						.findViewById(R.id.textslsqty);
				holder.textslstotalprice = (TextView) convertView
						.findViewById(R.id.textslstotalprice);

				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				

				holder.buttonslsdelete = (Button) convertView
						.findViewById(R.id.buttonslsdelete);
				
				holder.linlayeditqty = (LinearLayout) convertView
						.findViewById(R.id.linlayeditqty);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The static SellActivity.sbsid is overwritten on every bind; the listeners use
			// rowItem and the finals below, which keep this row's values from bind time.
			SellActivity.sbsid = data2.get(position);
			final StockBeanSellItemDetail rowItem = SellActivity.sbsid;
			
			// Snapshot at bind: pricemain is the original unit price, changableprice the current
			// one, and ttlprice the current line total that percent and amount discounts start
			// from.
			final double pricemain=SellActivity.sbsid.getPricemain();
			final double changableprice=SellActivity.sbsid.getSbItemPrice();
			final double qty=SellActivity.sbsid.getSbItemQty();
			final double ttlprice=SellActivity.sbsid.getSbItemTotalPrice();
			final double taxpercent=SellActivity.sbsid.getSbItemTax();
			final String shortname= SellActivity.sbsid.getSbItemshortName();
			
			holder.textslsitemname.setText("" + SellActivity.sbsid.getSbItemshortName());
			holder.textslssingleprice.setText(SellActivity.formatter.format(SellActivity.sbsid.getSbItemPrice()));
			holder.textslsqty.setText("" + SellActivity.sbsid.getSbItemQty());
			holder.textslstotalprice.setText(SellActivity.formatter.format(SellActivity.sbsid.getSbItemTotalPrice()));

			holder.buttonslsdiscbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					final Dialog viewDialog = new Dialog(SellActivity.cont);
					viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater li = (LayoutInflater) SellActivity.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vw = li.inflate(R.layout.discountonitemdialog, null);
					viewDialog.setContentView(vw);
					viewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

					
					try{
						// Transparent window so only the inflated layout's own drawing shows; a
						// failure here is only logged.
						viewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					}catch(Exception e){
						e.printStackTrace();
					}
					
					viewDialog.show();
					
					final RadioButton radiodiscpercent,radiodiscamount,radioDiscPrice;
					
					radiodiscpercent = (RadioButton) vw.findViewById(R.id.radiodiscpercent);
					radiodiscamount = (RadioButton) vw.findViewById(R.id.radiodiscamount);
					radioDiscPrice = (RadioButton) vw.findViewById(R.id.radiodiscprice);
					
					
					final EditText editTextdisc;
					final TextView infoText;
					Button okButton,cancelButton;
					
					editTextdisc= (EditText)vw.findViewById(R.id.editTextdisc);
					infoText=(TextView)vw.findViewById(R.id.txtinfodiscount);
					
					okButton=(Button)vw.findViewById(R.id.btnok);
					cancelButton=(Button)vw.findViewById(R.id.btncancel);
					
					editTextdisc.setText("");
					infoText.setText("Original Price = "+pricemain+"\nLast Changable Price = "+changableprice);
					
					okButton.setOnClickListener(new View.OnClickListener()
				    {
				      @Override
				      public void onClick(View v)
				      {
				    	  String discon=editTextdisc.getText().toString().trim();
				    	  // Blank input shows a toast and keeps the dialog open; unparseable input
				    	  // does the same through the catch below.
				    	  if(discon.length()>0)
						  {
							  
							  double editdisc;
							  try{
								  editdisc=Double.parseDouble(discon);
							  }catch(NumberFormatException e){
								  Toast.makeText(SellActivity.cont, "You Enter Invalid Formate!!!", Toast.LENGTH_LONG).show();
								  return;
							  }
							  // Without a percent or amount choice the entered value is the new price
							  double changableprice2 = editdisc;
							
							 
							  	// Percent: with ttlprice 250, input 10 and qty 5, floor(2500)/100
							  	// gives a discount of 25, total 225 and unit price 45. The floor
							  	// cuts the discount to two decimals, e.g. 33.33 at 15 gives
							  	// floor(499.95)/100 = 4.99.
							  	if(radiodiscpercent.isChecked())
							  	{
							  		if(editdisc>100)
							  		{
							  			Toast.makeText(SellActivity.cont, "Discount can not be > 100 %.", Toast.LENGTH_LONG).show();
							  			return;
							  		}
							  		else
							  		{
							  			double discper=Math.floor(ttlprice*editdisc)/100;
							  			double changablettl=ttlprice-discper;

							  			changableprice2=changablettl/qty;
							  		}
							  	}
								else if(radiodiscamount.isChecked())
								{
									// Amount: with ttlprice 250, input 30 and qty 5, the total
									// becomes 220 and the unit price 44; a discount above the
									// total is refused.
									if(editdisc>ttlprice)
									{
										Toast.makeText(SellActivity.cont, "Discount can not be > total price.", Toast.LENGTH_LONG).show();
										return;
									}
									double changablettl=ttlprice-editdisc;
									changableprice2=changablettl/qty;
								}
								System.out.println("changableprice==="+changableprice2);
								// Rebuilt from the unit price, so dividing by qty and multiplying
								// back can leave a tiny floating-point difference. The tax below
								// treats taxpercent as a percent: 225 at 5 gives floor(1125)/100 =
								// 11.25.
								double ttlprice2 = (changableprice2*qty);
								// tax on the new line total
								double ttltax2 = Math.floor(ttlprice2*taxpercent)/100;
								// Every row whose short name matches, ignoring case, gets the new
								// price, total and tax, not only the tapped position; qty is this
								// row's, so matching rows take its quantity too.
								for(int i=0; i<data2.size(); i++){
									
									
									if(shortname.equalsIgnoreCase(data2.get(i).getSbItemshortName())){
										data2.get(i).setSbItemQty(qty);
										data2.get(i).setSbItemTotalPrice(ttlprice2);
										data2.get(i).setSbItemPrice(changableprice2);
										data2.get(i).setPricemain(pricemain);
										data2.get(i).setSbItemTaxTotal(ttltax2);
										
									}
									
								}
								
								// The dialog closes before the list is reloaded;
								// SellActivity.quickadd is notified last as well.
								viewDialog.dismiss();
								
								SellActivity.loadListview();

								SellActivity.refreshTotal();
								SellActivity.viewQuickKeys();
								
								SellActivity.quickadd.notifyDataSetChanged();
		
						  }
				    	  else
							{
								Toast.makeText(SellActivity.cont, "Field can not be blank.", Toast.LENGTH_LONG).show();

							}
				      }
				    });
				    cancelButton.setOnClickListener(new View.OnClickListener()
					    {
					      @Override
					      public void onClick(View v)
					      {
					    	  	viewDialog.dismiss();
					      }
					    });

				}
				
				
			});
			
			holder.buttonslsdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// position is the one captured at the last bind; after the removal,
					// refreshTotal, loadListview and viewQuickKeys run.
					data2.remove(position);
					

					notifyDataSetChanged();
					
					if(data2.isEmpty()){
						
						data2.clear();
						
						// Emptying the list also clears SellActivity.sbsidlist.
						SellActivity.sbsidlist.clear();
					}
					
					SellActivity.refreshTotal();
					SellActivity.loadListview();
					SellActivity.viewQuickKeys();
				}

			});
			
			
			holder.linlayeditqty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The quantity is read back from the row's text, set earlier as "" plus a
					// double such as "5.0"; the dialog opens only for a value above zero.
					String singleqty=holder.textslsqty.getText().toString().trim();
					final double qtyval=Double.parseDouble(singleqty);
					if(qtyval>0)
					{
						LinearLayout ll = new LinearLayout(SellActivity.cont);
						ll.setOrientation(LinearLayout.VERTICAL);
						// 20 dp in pixels: at density 2 that is 40 pixels, and topPadding 20 pads
						// the input's sides.
						int scaledpadding = (int) (20 * SellActivity.cont.getResources().getDisplayMetrics().density);
						int topPadding = scaledpadding/2;
						ll.setPadding(scaledpadding, scaledpadding, scaledpadding, 0);

						final EditText input = new EditText(SellActivity.cont);
						input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (55 * SellActivity.cont.getResources().getDisplayMetrics().density)));
						// Number keyboard with a decimal point, pre-filled with the current
						// quantity.
						input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						input.setText(""+singleqty);
						input.setHint("Edit Item Quantity");
						input.setSingleLine(true);
						input.setPadding(topPadding, 0, topPadding, 0);
						input.setBackgroundResource(R.drawable.bg_edittext);
					    input.setTextColor(Color.parseColor("#2D3748"));
						ll.addView(input);

						AlertDialog.Builder subbuilder = new AlertDialog.Builder(SellActivity.cont);
						subbuilder.setTitle("Edit Item Quantity");
						subbuilder.setView(ll);
						subbuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
							// qty and ttl are fields of this listener, kept between clicks of the
							// same dialog's Save.
							double qty=0,ttl=0;
							public void onClick(DialogInterface dialogInterface, int i) {
								
								String mainQty = input.getText().toString().trim();
								// Price is read from the bean at click time, so a discounted unit
								// price carries into the new total: 45 at qty 3 gives 135, and a
								// tax of 5 gives floor(675)/100 = 6.75.
								double price =rowItem.getSbItemPrice();
								if(mainQty.length()>0)
								{
									try{
										qty = Double.parseDouble(mainQty);
									} catch (Exception e) {
										Toast.makeText(SellActivity.cont, "You Enter Invalid Formate!!!", Toast.LENGTH_LONG).show();
									}
									if(qty>0)
									{
										
										ttl = qty*price;
					
										double tax = rowItem.getSbItemTax();
										double taxttl = Math.floor(ttl*tax)/100;
										if(qty>0)
										{
											rowItem.setSbItemQty(qty);
										}
										// Only this row's bean changes here, unlike the discount
										// path, which updates every row with the same name; the
										// unit price is left as it was.
										rowItem.setSbItemTotalPrice(ttl);
										rowItem.setSbItemTaxTotal(taxttl);
	
										
										SellActivity.refreshTotal();
										// The whole list is rebuilt here, as on the discount path.
										SellActivity.loadListview();
										SellActivity.viewQuickKeys();
										
									}
									else
									{
										Toast.makeText(SellActivity.cont, "Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.", Toast.LENGTH_LONG).show();
									}
									
								}
								else
								{
									Toast.makeText(SellActivity.cont, "Qantity Field can not be blank.", Toast.LENGTH_LONG).show();

								}
							}
						});

						// Cancel only dismisses the dialog; the bean is untouched.
						subbuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						subbuilder.show();
					}
				}
			});

			return convertView;
		}
	
		static class ViewHolder {
			public TextView textslsitemname, textslssingleprice, textslsqty, textslstotalprice;
		
			public TextView text1, text2, text3;
		
			public Button buttonslsdelete, buttonslsdiscbtn;
			
			public LinearLayout linlayeditqty;
		}
	

}
