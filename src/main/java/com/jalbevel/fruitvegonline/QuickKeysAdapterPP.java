/*
 * Backs a grid of purchase quick keys, one tile per product, with a caption and an optional image;
 * the caption, image path and product lists are read by the same position. The shared purchase
 * list and helpers are static members of PurchaseActivity. Each bind paints a tile red when that
 * list holds a positive quantity for the product's short name. The clear button removes every
 * entry for the product. The info button shows product details. Tapping a tile opens an entry
 * dialog whose OK appends a new item to the list, then reloads the list view, the totals and this
 * grid.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.model.Product;

import java.util.List;

/**
 * getItem and getItemId return fixed values, so callers can only use the position to find a tile's
 * data.
 */
class QuickKeysAdapterPP extends BaseAdapter {

	private Context cont1;
	private List<Product> productslist;
	/**
	 * Tile captions; their size sets the tile count, so the other two lists must be at least this
	 * long.
	 */
	private List<String> dataQuickKeys;
	/**
	 * File paths of tile images, where a string of ten characters or fewer means no image.
	 */
	private List<String> imageQuickKeys;
	private double priceff = 0;
	private int img[]= {R.drawable.noimages};
	
	public static class ViewHolder {
		private ImageView imgview;
		private TextView txtview;
		public LinearLayout linlaymainqk;
		public LinearLayout linlaimage;
		public Button btnqkcleare,btnqkinfo;

	}

	private LayoutInflater inflater;

	/**
	 * Keeps references to the three lists as given; the size printouts make a null product or
	 * caption list throw here.
	 */
	public QuickKeysAdapterPP(final Context cont, List<String> dataQuickKeys,
			List<String> imageQuickKeys, List<Product> l) {
		cont1 = cont;
		this.dataQuickKeys = dataQuickKeys;
		this.imageQuickKeys = imageQuickKeys;
		this.productslist = l;
		inflater = (LayoutInflater) cont1
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		System.out.println("productslist==" + productslist.size());
		System.out.println("dataQuickKeys==" + dataQuickKeys.size());
	}

	public int getCount() {

		// A shorter productslist or imageQuickKeys makes getView throw IndexOutOfBoundsException
		// for the last positions.
		return dataQuickKeys.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View child, ViewGroup parent) {
		ViewHolder holder;
		// A recycled tile reuses the holder saved in its tag, so every field below must be set
		// again on each bind.
		if (child == null) {
			child = inflater.inflate(R.layout.gridimagetextpurchase, parent,
					false);
			holder = new ViewHolder();
			holder.imgview = (ImageView) child.findViewById(R.id.imgGrid);
			holder.linlaimage = (LinearLayout) child.findViewById(R.id.linlaimage);
			holder.linlaymainqk = (LinearLayout) child.findViewById(R.id.linlaymainqk);
			holder.txtview = (TextView) child.findViewById(R.id.txtTitle);
			holder.btnqkcleare = (Button) child.findViewById(R.id.btnqkcleare);
			holder.btnqkinfo = (Button)child.findViewById(R.id.btnqkinfo);
			child.setTag(holder);
		} else {
			holder = (ViewHolder) child.getTag();
		}

		final Product product = productslist.get(position);
		String item = dataQuickKeys.get(position);
		try {
			// Any exception here, such as a null bitmap from a file BitmapFactory cannot decode
			// reaching createScaledBitmap, is caught below and hides the image.
			if (imageQuickKeys.get(position).length() > 10) {
				holder.imgview.setVisibility(android.view.View.VISIBLE);
				Bitmap bitmapOrigNew = BitmapFactory.decodeFile(imageQuickKeys
						.get(position));

				// Scaled to a fixed 180 by 180 pixels without filtering, whatever the source
				// aspect ratio.
				Bitmap bitmapOrig = Bitmap.createScaledBitmap(bitmapOrigNew,
						180, 180, false);
				holder.imgview.setImageBitmap(bitmapOrig);
			} else {
				holder.imgview.setVisibility(android.view.View.GONE);
			}
		} catch (Exception e) {
			holder.imgview.setVisibility(android.view.View.GONE);
		}

		holder.txtview.setText(item);
		  
		final double purchasePrice = product.getPrdPurchasePrice();
		  	double baseval = Double.parseDouble(product.getBase());
	

		  	// The short-name match ignores case. When the list is non-empty, this block only ever
		  	// sets red; blue is set here only when the list is empty.
		  	if(PurchaseActivity.sbsidlistpp.size()>0){
				for (int i = 0;i<PurchaseActivity.sbsidlistpp.size();i++) {
					// The loop stores each entry in the shared PurchaseActivity.sbsidpp, so
					// afterwards that field holds the last entry in the list.
					PurchaseActivity.sbsidpp = PurchaseActivity.sbsidlistpp.get(i);
					if(PurchaseActivity.sbsidpp.getSbItemshortName().equalsIgnoreCase(product.getPrdShortName())){
						if(PurchaseActivity.sbsidpp.getSbItemQty()>0){
						 holder.linlaymainqk.setBackgroundResource(R.drawable.bg_redgradient);
						}
					}
				}
			}else{
				holder.linlaymainqk.setBackgroundResource(R.drawable.bg_bluegradient);
			}
			// Runs on every tile bind, so totals are recomputed each time the grid scrolls or
			// refreshes.
			PurchaseActivity.refreshTotal();
		  
		  
		  	
		holder.btnqkinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String qi = "Product ID : "+product.getId();
				String qe = "Short Name : "+product.getPrdShortName();
				String qa = "Long Name : "+product.getPrdLongName();
				String qb = "Category : "+product.getCategoryType().getCategoryName();
				String qc = "Base Unit : "+product.getBaseUnitType().getBaseUnitName();
				String qm = "Price : "+product.getPrdPurchasePrice().toString()+"@"+product.getBaseUnitType().getBaseUnitName();
				String qr;
				// Any case of "yes" counts as editable; every other value shows NO.
				if(product.getPrdPriceEdit().toString().equalsIgnoreCase("yes")){
					qr = "Price Editable : YES";
				}else{
					qr = "Price Editable : NO";
				}
				String wt1 = product.getWeightAuto().toString();
				String wt2="";
				// Only the value "2" is shown as manual weighing; anything else is reported as
				// None.
				if(wt1.equalsIgnoreCase("2")){
					 wt2 = "Weight Type : Manual";
				}else{
					 wt2 = "Weight Type : None";
				}
				String info = qi+"\n"+qe+"\n"+qa+"\n"+qb+"\n"+qc+"\n"+qm+"\n"+qr+"\n"+wt2;
				// The dialog is built on PurchaseActivity.cont rather than the adapter's own
				// context.
				AlertDialog.Builder alert = new AlertDialog.Builder(PurchaseActivity.cont);
				  alert.setTitle("Product Info");  
				  alert.setMessage(""+info);  
				  alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {  
				  public void onClick(DialogInterface dialog,int which) {
					  dialog.dismiss();
				     }  
				   });

				  alert.show();
			}
		});
		

		// Removes every entry for this product, since each OK in the entry dialog appends a new
		// entry even when one already exists.
		holder.btnqkcleare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 String getShrtname =  product.getPrdShortName();
				 // Turns the tile blue at once, before the list is changed and the grid rebinds.
				 holder.linlaymainqk.setBackgroundResource(R.drawable.bg_bluegradient);
				  
				 for (int i = 0;i<PurchaseActivity.sbsidlistpp.size();i++) {
						PurchaseActivity.sbsidpp =PurchaseActivity.sbsidlistpp.get(i);
						 if(PurchaseActivity.sbsidpp.getSbItemshortName().equalsIgnoreCase(getShrtname)){
							 PurchaseActivity.sbsidlistpp.remove(i);
							 // stay on this index, the next entry has moved into it
							 i--;
							 PurchaseActivity.refreshTotal();
						 }	
					}
				 // Reloads the purchase list and rebinds all tiles so every tile color matches the
				 // reduced list.
				 PurchaseActivity. loadListview();
				 PurchaseActivity.quickadd1.notifyDataSetChanged();
			}
		});

		 // The image area and the tile body each get their own listener, so a tap on either one
		 // opens the same entry dialog.
		 holder.linlaimage.setOnClickListener(new OnClickQuickKeys(
				 item,holder.linlaymainqk,product));
		holder.linlaymainqk.setOnClickListener(new OnClickQuickKeys(
				 item,holder.linlaymainqk,product));	
		return child;
	}

	/**
	 * Opens the purchase entry dialog for one tile. It holds the caption, the tile layout to
	 * recolor and the product whose data fills the new entry.
	 */
	class OnClickQuickKeys implements View.OnClickListener {
		private LinearLayout mainLayout;
		private String btnname;
		private Product product;

		public OnClickQuickKeys(String caption,
				LinearLayout mainLayout, Product product) {
			this.btnname = caption;
			this.mainLayout = mainLayout;
			this.product = product;
		}

		public void onClick(View v) {
			System.out.println("Click by OnClickQuickKeys=========");
			final Dialog dialog = new Dialog(PurchaseActivity.cont);
			dialog.getWindow();
			// Android requires window features to be requested before setContentView, so this
			// order must stay.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.purchasedialog);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView txtproductname = (TextView) dialog
					.findViewById(R.id.txtproductname);
			txtproductname.setText(btnname);
			TextView txtproductbaseunit = (TextView) dialog
					.findViewById(R.id.txtproductbaseunit);
			txtproductbaseunit.setText("Exist Price : "
					+ product.getPrdPurchasePrice() + "/"
					+ product.getBase() + " "
					+ product.getBaseUnitType().getBaseUnitName());

			final EditText txtproductttlqty = (EditText) dialog
					.findViewById(R.id.txtproductttlqty);
			final EditText txtproductttlprice = (EditText) dialog
					.findViewById(R.id.txtproductttlprice);
			final EditText txtproductperprice = (EditText) dialog
					.findViewById(R.id.txtproductperprice);
			// The unit price starts at the product's purchase price, so entering only a quantity
			// is enough to fill the total.
			txtproductperprice.setText(product.getPrdPurchasePrice()+"");

			// Prefills the quantity from the activity's weight display unless that display is
			// empty or reads "00".
			if (PurchaseActivity.WeightDisplayM != null) {

				String weight = PurchaseActivity.WeightDisplayM.getText()
						.toString().trim();
				if (!weight.isEmpty() && !weight.equals("00")) {
					txtproductttlqty.setText(weight);
				}
			}
			// Back and outside taps cannot close the dialog; only Cancel or a successful OK
			// dismisses it.
			dialog.setCancelable(false);
			final Button btnpurchaseok = (Button) dialog
					.findViewById(R.id.btnpurchaseok);

			// Each watcher acts only while its own field has focus. Its setText on another field
			// then does not start that field's watcher, which avoids an update loop.
			txtproductttlprice.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String ttprice = s.toString().trim();

					if (txtproductttlprice.isFocused()) {
						System.out.println("total price focused---------");
						if (ttprice.length() > 0) {

							try {

								// For example, a total of 50 and a quantity of 4 give a unit price
								// of 12.5. Empty, non-positive or unparsable values leave the
								// other fields unchanged.
								double ttprice1 = Double.parseDouble(ttprice);
								if (ttprice1 > 0) {
									String ttquantity = txtproductttlqty
											.getText().toString().trim();
									if (ttquantity.length() > 0) {
										double ttquantity1 = Double
												.parseDouble(ttquantity);
										if(ttquantity1 >0){
										double per = ttprice1 / ttquantity1;
										txtproductperprice.setText(per + "");
										}
								}}

							} catch (Exception ex) {

							}

						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Quantity times unit price gives the total. For example, 4 times 12.5 sets the total
			// to "50.0".
			txtproductttlqty.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String ttquantity = s.toString().trim();
					if (txtproductttlqty.isFocused()) {
						System.out.println("Item qty focused---------");
						if (ttquantity.length() > 0) {
							try {
								double ttquantity1 = Double
										.parseDouble(ttquantity);
								if (ttquantity1 > 0) {
									String ttprice = txtproductperprice
											.getText().toString().trim();
									if (ttprice.length() > 0) {
										double ttprice1 = Double
												.parseDouble(ttprice);
										if(ttprice1 >0){
										double per = ttquantity1 * ttprice1;
										txtproductttlprice.setText(per + "");
										}}
								}
							} catch (Exception ex) {

							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// A new unit price recomputes the total from the current quantity; the quantity itself
			// is never derived.
			txtproductperprice.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String ttprice = s.toString().trim();
					if (txtproductperprice.isFocused()) {
						System.out.println("Item price focused---------");
						if (ttprice.length() > 0) {
							try {
								double ttprice1 = Double.parseDouble(ttprice);
								if (ttprice1 > 0) {
									String ttquantity = txtproductttlqty
											.getText().toString().trim();
									if (ttquantity.length() > 0) {
										double ttquantity1 = Double
												.parseDouble(ttquantity);
										if(ttquantity1>0){
										double per = ttprice1 * ttquantity1;
										txtproductttlprice.setText(per + "");
										}}
								}
							} catch (Exception ex) {

							}

						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Empty fields stay 0. A field that fails to parse shows a toast, also stays 0, and is
			// then rejected by the checks below.
			btnpurchaseok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String ttQty = txtproductttlqty.getText().toString().trim();
					String ttPrice = txtproductttlprice.getText().toString()
							.trim();
					String perPrice = txtproductperprice.getText().toString()
							.trim();

					double ttlq = 0.0;
					if (ttQty.length() > 0) {
						try {
							ttlq = Double.parseDouble(ttQty);
						} catch (Exception ex) {
							Toast.makeText(PurchaseActivity.cont,
									"You Enter Invalid Quantity!!!",
									Toast.LENGTH_LONG).show();
						}
					}
					double ttlp = 0.0;
					if (ttPrice.length() > 0) {

						try {
							ttlp = Double.parseDouble(ttPrice);
						} catch (Exception ex) {
							Toast.makeText(PurchaseActivity.cont,
									"You Enter Invalid Quantity!!!",
									Toast.LENGTH_LONG).show();
						}
					}
					double attachprice = 0.0;
					if (perPrice.length() > 0) {
						try {
							attachprice = Double.parseDouble(perPrice);
						} catch (Exception ex) {
							Toast.makeText(PurchaseActivity.cont,
									"You Enter Invalid Quantity!!!",
									Toast.LENGTH_LONG).show();
						}
					}

					// Checks run in order: quantity, then total, then unit price, and only the
					// first failure is reported. All three must be above zero.
					if (ttlq > 0) {
						if(ttlp>0){
						if (attachprice > 0) {
							// The tile turns red at once instead of waiting for the grid to
							// rebind.
							mainLayout
									.setBackgroundResource(R.drawable.bg_redgradient);

							// Both branches build the same new entry and append it, never merging
							// with an existing entry. Only this branch also notifies the grid
							// before the shared refresh below.
							if(PurchaseActivity.sbsidlistpp.size()>0){
							
								PurchaseActivity.sbsidpp = new StockBeanPurchaseItemDetail();
								PurchaseActivity.sbsidpp.setSbItemQty(ttlq);
								PurchaseActivity.sbsidpp.setSbbaseunit(product
										.getBaseUnitType().getBaseUnitName());
								// The product id is narrowed to int for the stored entry.
								PurchaseActivity.sbsidpp.setSbItemId((int) product
										.getId());
								PurchaseActivity.sbsidpp.setSbItemshortName(product
										.getPrdShortName());
								PurchaseActivity.sbsidpp.setSbItemLongName(product
										.getPrdLongName());
								PurchaseActivity.sbsidpp.setSbBagWeight(product
										.getBagWeight());
								// Category is optional; without one the entry's category name is
								// not set.
								if (product.getCategoryType() != null) {
									PurchaseActivity.sbsidpp
											.setCategoryName(product
													.getCategoryType()
													.getCategoryName());
								}
								PurchaseActivity.sbsidpp
										.setSbItemPrice(attachprice);
								PurchaseActivity.sbsidpp
										.setSbItemTotalPrice(ttlp);
								PurchaseActivity.sbsidlistpp
										.add(PurchaseActivity.sbsidpp);
								PurchaseActivity.loadListview();
								PurchaseActivity.quickadd1.notifyDataSetChanged();
							
							}else{
							    
									PurchaseActivity.sbsidpp = new StockBeanPurchaseItemDetail();
									PurchaseActivity.sbsidpp.setSbItemQty(ttlq);
									PurchaseActivity.sbsidpp.setSbbaseunit(product
											.getBaseUnitType().getBaseUnitName());
									PurchaseActivity.sbsidpp.setSbItemId((int) product
											.getId());
									PurchaseActivity.sbsidpp.setSbItemshortName(product
											.getPrdShortName());
									PurchaseActivity.sbsidpp.setSbItemLongName(product
											.getPrdLongName());
									PurchaseActivity.sbsidpp.setSbBagWeight(product
											.getBagWeight());
									if (product.getCategoryType() != null) {
										PurchaseActivity.sbsidpp
												.setCategoryName(product
														.getCategoryType()
														.getCategoryName());
									}
									PurchaseActivity.sbsidpp
											.setSbItemPrice(attachprice);
									PurchaseActivity.sbsidpp
											.setSbItemTotalPrice(ttlp);

									PurchaseActivity.sbsidlistpp
											.add(PurchaseActivity.sbsidpp);
									PurchaseActivity.loadListview();
							}
							
							PurchaseActivity.refreshTotal();
							PurchaseActivity.quickadd1.notifyDataSetChanged();
							// Dismissed only after a valid entry has been added, so a rejected
							// entry keeps the dialog open for correction.
							dialog.dismiss();

						} else {
							Toast.makeText(PurchaseActivity.cont,
									"You Enter Invalid Per Item Price!!!",
									Toast.LENGTH_LONG).show();
						}
						}else{
							Toast.makeText(PurchaseActivity.cont,
									"You Enter Invalid Total Price!!!",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(PurchaseActivity.cont,
								"You Enter Invalid Quantity!!!",
								Toast.LENGTH_LONG).show();
					}

				}
			});
			Button btnpurchasecancel = (Button) dialog
					.findViewById(R.id.btnpurchasecancel);
			btnpurchasecancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
