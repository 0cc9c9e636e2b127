/*
 * Builds the sell screen's grid of quick keys, one cell per product, and turns taps on those cells
 * into changes to the shared sale item list SellActivity.sbsidlist. getView fills each recycled
 * cell from the product and from any matching list entry, then attaches an info button, a clear
 * button, a long-press quantity editor and a tap handler. The tap handler, OnClickQuickKeys, picks
 * a path from the product's price-edit flag and weight code: ask for a price, ask for a quantity,
 * read the scale display, or add one base step. Every path that changes the list ends with
 * SellActivity.loadListview and quickadd.notifyDataSetChanged, so the list and this grid are
 * redrawn. List entries are matched to products by short name, ignoring case.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Grid adapter whose cell count comes from dataQuickKeys. productslist and imageQuickKeys are read
 * at the same position, so the three lists must line up index by index. productslist must have at
 * least as many entries as dataQuickKeys, or getView throws IndexOutOfBoundsException. A short
 * imageQuickKeys only hides images, because that lookup is inside a try.
 */
class QuickKeysAdapter extends BaseAdapter {

	/**
	 * Used here only to get the layout inflater; every dialog and toast below is built on
	 * SellActivity.cont instead.
	 */
	private Context cont1;

	/**
	 * Label text for each key, shown in txtTitle; its size decides how many cells the grid has.
	 */
	private List<String> dataQuickKeys;
	private LayoutInflater inflater;
	/**
	 * Image file path for each key. getView decodes a path only when it is longer than 10
	 * characters and hides the image otherwise.
	 */
	private List<String> imageQuickKeys;
	/**
	 * Product for each position, the source of retail price, base quantity, tax rate, price-edit
	 * flag and weight code.
	 */
	private List<Product> productslist;

	/**
	 * Both size() calls run before anything else uses the lists, so a null list fails here rather
	 * than during the first getView.
	 */
	public QuickKeysAdapter(Context cont1, List<String> dataQuickKeys,
			List<String> imageQuickKeys, List<Product> productslist) {
		this.cont1 = cont1;
		this.dataQuickKeys = dataQuickKeys;
		this.imageQuickKeys = imageQuickKeys;
		this.productslist = productslist;
		this.inflater = (LayoutInflater) cont1
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		System.out.println("productslist==" + productslist.size());
		System.out.println("dataQuickKeys==" + dataQuickKeys.size());
	}

	/**
	 * Shared by every cell of this adapter, not kept per row. getView sets qty back to 0.0 on each
	 * bind, and the long-press Save handler parses into it, so a failed parse there leaves
	 * whatever value the last bind or dialog stored.
	 */
	private double qty = 0.0;
	private double ttl = 0.0;
	private double priceff = 0.0;

	private int img[] = { R.drawable.noimages };

	/**
	 * Views looked up once per inflated cell and kept as the row's tag, so a recycled row skips
	 * the findViewById calls.
	 */
	public static class ViewHolder {
		public TextView txtqkprice;
		public TextView txtqkbase;
		public TextView txtqkbaseunit;
		public TextView txtqkqty;
		private ImageView imgview;
		private TextView txtview;
		public LinearLayout linlaymainqk;
		public LinearLayout linlaimage;
		public TextView txtqkprdprice;
		public TextView txtqkequal;
		public TextView textx;
		public TextView txtqkbtntotal;
		public Button btnqkcleare;
		public Button btnqkinfo;
	}

	@Override
	public int getCount() {
		// One cell per label in dataQuickKeys.
		return dataQuickKeys.size();
	}

	@Override
	public Object getItem(int position) {
		// Nothing is exposed through getItem; getView and the listeners read productslist by
		// position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		final ViewHolder holder;
		// A new cell is inflated only when the grid offers no recycled row; otherwise the holder
		// comes from the row tag, and every field below is overwritten so no value from the
		// earlier product shows through.
		if (row == null) {
			row = inflater.inflate(R.layout.gridimagetext, parent, false);
			holder = new ViewHolder();

			holder.imgview = (ImageView) row.findViewById(R.id.imgGrid);
			holder.linlaimage = (LinearLayout) row.findViewById(R.id.linlaimage);
			holder.linlaymainqk = (LinearLayout) row.findViewById(R.id.linlaymainqk);
			holder.txtview = (TextView) row.findViewById(R.id.txtTitle);
			holder.txtqkprice = (TextView) row.findViewById(R.id.txtqkprice);
			holder.txtqkbase = (TextView) row.findViewById(R.id.txtqkbase);
			holder.txtqkbaseunit = (TextView) row.findViewById(R.id.txtqkbaseunit);
			holder.txtqkqty = (TextView) row.findViewById(R.id.txtqkqty);
			holder.textx = (TextView) row.findViewById(R.id.textx);
			holder.txtqkprdprice = (TextView) row.findViewById(R.id.txtqkprdprice);
			holder.txtqkequal = (TextView) row.findViewById(R.id.txtqkequal);
			holder.txtqkbtntotal = (TextView) row.findViewById(R.id.txtqkbtntotal);
			holder.btnqkcleare = (Button) row.findViewById(R.id.btnqkcleare);
			holder.btnqkinfo = (Button) row.findViewById(R.id.btnqkinfo);

			row.setTag(holder);
		} else
			holder = (ViewHolder) row.getTag();

		// The product and its label are taken from the same position; the listeners created below
		// capture this product.
		final Product prd = productslist.get(position);
		String layoutname = dataQuickKeys.get(position);

		// Retail price as stored on the product, which stands for one base quantity, formatted
		// with SellActivity's shared formatter.
		holder.txtqkprice.setText("" + SellActivity.formatter.format(prd
				.getPrdRetailPrice()));
		holder.txtqkbase.setText("" + prd.getBase());

		// The base unit suffix is written only when the product has a base unit type. Otherwise
		// the view is cleared so a recycled row shows no earlier unit.
		if (prd.getBaseUnitType() != null) {
			holder.txtqkbaseunit.setText(" "
					+ prd.getBaseUnitType().getBaseUnitName());
		} else {
			holder.txtqkbaseunit.setText("");
		}

		// BitmapFactory.decodeFile returns null for a missing or unreadable file, and
		// createScaledBitmap then throws; the catch hides the image in that case, and also when
		// imageQuickKeys has no entry at this position.
		try {
			if (imageQuickKeys.get(position).length() > 10) {
				System.out.println(position + "=="
						+ imageQuickKeys.get(position));

				holder.imgview.setVisibility(View.VISIBLE);

				// The decoded image is scaled to 180 by 180 pixels without filtering, whatever its
				// own aspect ratio is.
				holder.imgview.setImageBitmap(Bitmap.createScaledBitmap(
						BitmapFactory.decodeFile(imageQuickKeys.get(position)), 180, 180,
						false));
			} else {
				holder.imgview.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.imgview.setVisibility(View.GONE);
		}

		holder.txtview.setText(layoutname);

		// prcf is the price of one unit: retail price divided by the numeric base. For example,
		// retail 3.00 with base "0.5" gives 6.00. The base is a string, so a non-numeric base
		// throws NumberFormatException here, and "0" yields Infinity because double division does
		// not throw.
		qty = 0.0;
		final double prcf = (prd.getPrdRetailPrice() * 1.0)
				/ ((Double.parseDouble(prd.getBase())));
		holder.txtqkprdprice.setText("" + SellActivity.formatter.format(prcf));
		// Defaults for a product with no list entry: quantity 0.0 and total 0.00. The loop below
		// replaces them when an entry matches.
		holder.txtqkqty.setText("" + qty);
		ttl = qty * prcf;
		holder.txtqkbtntotal.setText("" + SellActivity.formatter.format(ttl));

		// Scans the whole list and writes each matching entry's values over the defaults.
		// SellActivity.sbsid is used as the loop cursor, so after this loop it points at the last
		// entry scanned, not necessarily at this product.
		if (SellActivity.sbsidlist.size() > 0) {
			for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
				SellActivity.sbsid = SellActivity.sbsidlist.get(i);
				if (SellActivity.sbsid.getSbItemshortName()
						.equalsIgnoreCase(prd.getPrdShortName())) {
					// The price shown on the key is rebuilt from the entry's unit price times the
					// base. For example, a stored price of 6.00 with base "0.5" shows 3.00, so an
					// edited price appears in the same units as the retail price.
					double basePrice = (SellActivity.sbsid.getSbItemPrice() * 1.0)
							* (Double.parseDouble(prd.getBase()));

					holder.txtqkprice.setText(""
							+ SellActivity.formatter.format(basePrice));
					double prcff = SellActivity.sbsid.getSbItemPrice();

					holder.txtqkprdprice.setText(""
							+ SellActivity.formatter.format(prcff));
					// The quantity is written as a plain double string such as "1.5"; the
					// long-press handler and OnClickQuickKeys parse this text back, so it must
					// stay numeric.
					holder.txtqkqty.setText("" + SellActivity.sbsid.getSbItemQty());
					// Total is stored quantity times stored unit price, for example 1.5 × 6.00 =
					// 9.00.
					ttl = SellActivity.sbsid.getSbItemQty() * prcff;
					holder.txtqkbtntotal.setText(""
							+ SellActivity.formatter.format(ttl));

					if (SellActivity.sbsid.getSbItemQty() > 0) {
						holder.linlaymainqk
								.setBackgroundResource(R.drawable.bg_redgradient);
					}
				}
			}
		}
		// Runs on every bind, so SellActivity's totals are recomputed each time the grid redraws,
		// including after every notifyDataSetChanged below.
		SellActivity.refreshTotal();

		// Product Info
		holder.btnqkinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String pid = "Product ID : " + prd.getIdprd();
				String shortname = "Short Name : " + prd.getPrdShortName();
				String longname = "Long Name : " + prd.getPrdLongName();
				String category = "Category : "
						+ prd.getCategoryType().getCategoryName();
				String baseunittype = "Base Unit : "
						+ prd.getBaseUnitType().getBaseUnitName();
				String price = "Price : " + prd.getPrdRetailPrice().toString()
						+ "@" + prd.getBaseUnitType().getBaseUnitName();
				// Any case of "yes" counts as editable; every other value shows NO.
				String priceedit = prd.getPrdPriceEdit().toString();
				if (priceedit.equalsIgnoreCase("yes")) {
					priceedit = "Price Editable : YES";
				} else {
					priceedit = "Price Editable : NO";
				}
				String weight = prd.getWeightAuto().toString();
				System.out.println("weight=" + weight);
				// Weight code "1" shows Auto, "2" shows Manual, and any other value shows None.
				// OnClickQuickKeys treats these same codes differently when adding to the list.
				if (weight.equalsIgnoreCase("1"))
					weight = "Weight Type : Auto";
				else if (weight.equalsIgnoreCase("2"))
					weight = "Weight Type : Manual";
				else
					weight = "Weight Type : None";

				String msg = pid + "\n" + shortname + "\n" + longname + "\n"
						+ category + "\n" + baseunittype + "\n" + price + "\n"
						+ priceedit + "\n" + weight;

				// Built on the activity context held by SellActivity, because the adapter's own
				// context is not used for dialogs.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SellActivity.cont);
				builder.setTitle("Product Info");
				builder.setMessage("" + msg);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				// Create the Alert dialog
				builder.show();
			}

		});

		// Clear button: resets this key to blue with zero quantity and total, and then drops this
		// product from the sale list.
		holder.btnqkcleare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String btnname = prd.getPrdShortName();

				holder.linlaymainqk.setBackgroundResource(R.drawable.bg_bluegradient);
				qty = 0.0;
				ttl = 0.0;
				holder.txtqkqty.setText("" + qty);
				// The zero total is written unformatted as "0.0"; the rebind caused by
				// notifyDataSetChanged below replaces it with the formatted value.
				holder.txtqkbtntotal.setText("" + ttl);

				// Removes every cart entry with this short name, after the key's own quantity and
				// total have been shown as zero.
				for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
					SellActivity.sbsid = SellActivity.sbsidlist.get(i);
					if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
						// The entry is removed and totals refreshed at once; i-- steps back so the
						// entry that slid into index i is checked too. For example, with [A, A,
						// B], removing index 0 moves the second A to 0, and i-- then i++ visits 0
						// again, so both A entries go.
						SellActivity.sbsidlist.remove(i);
						SellActivity.refreshTotal();
						i--;
					}
				}

				// Redraws the sale list and then this grid, whose getView now finds no entry for
				// this product and shows blue.
				SellActivity.loadListview();
				SellActivity.quickadd.notifyDataSetChanged();

			}
		});

		// Long press edits the quantity of a product that is already on the sale list; the cell's
		// displayed quantity decides whether the editor opens.
		holder.linlaymainqk.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				System.out.println("click edit key========");

				String qtystr = holder.txtqkqty.getText().toString().trim();
				// This text is always written by this adapter from a double, so it parses back; a
				// key showing 0.0 gets no dialog.
				double qty1 = Double.parseDouble(qtystr);

				if (qty1 > 0) {
					LinearLayout layout = new LinearLayout(SellActivity.cont);
					layout.setOrientation(LinearLayout.VERTICAL);
					// Converts 20 dp to pixels with the screen density: at density 2.0 this gives
					// 40 px of padding on the left, top and right. The field is 55 dp high, and
					// its inner side padding is half of the 20 dp.
					int dpValue = (int) (20 * SellActivity.cont.getResources()
							.getDisplayMetrics().density);
					layout.setPadding(dpValue, dpValue, dpValue, 0);

					final EditText input = new EditText(SellActivity.cont);
					int dpValue1 = (int) (55 * SellActivity.cont.getResources()
							.getDisplayMetrics().density);
					input.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, dpValue1));
					// Number keyboard with a decimal point, so fractional quantities such as 1.25
					// can be entered.
					input.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// Starts from the quantity currently shown, so Save without any change keeps
					// the same quantity.
					input.setText("" + qtystr);
					input.setHint("Edit Item Quantity");
					input.setSingleLine(true);
					int dpValue2 = dpValue / 2;
					input.setPadding(dpValue2, 0, dpValue2, 0);
					input.setBackgroundResource(R.drawable.bg_edittext);
					input.setTextColor(Color.parseColor("#2D3748"));

					layout.addView(input);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							SellActivity.cont);
					builder.setTitle("Edit Item Quantity");
					builder.setView(layout);
					builder.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Blank input only shows a toast. Unparsable input shows the
									// format toast and continues with the adapter's current qty
									// value, so what happens next depends on that value.
									String qytxt = input.getText().toString()
											.trim();
									if (qytxt.length() > 0) {
										try {
											qty = Double.parseDouble(qytxt);
										} catch (Exception e) {
											Toast.makeText(
													SellActivity.cont,
													"You Enter Invalid Formate!!!",
													Toast.LENGTH_LONG).show();
										}

										// Zero or negative quantities are refused; the message
										// sends the user to the X button, which removes the
										// product instead.
										if (qty > 0) {
											String btnname = prd
													.getPrdShortName();

											holder.txtqkqty.setText("" + qty);

											// Starts from the list-price-per-unit prcf and takes
											// the stored price of a matching entry, the last one
											// if there are several, so an edited price is kept.
											double prc = prcf;
											for (int i = 0; i < SellActivity.sbsidlist
													.size(); i++) {
												SellActivity.sbsid = SellActivity.sbsidlist
														.get(i);
												if (SellActivity.sbsid
														.getSbItemshortName()
														.equalsIgnoreCase(
																btnname)) {
													prc = SellActivity.sbsid
															.getSbItemPrice();
												}
											}
											// Tax is a percentage cut down to whole hundredths:
											// floor(total × rate) / 100. For example, a total of
											// 9.00 at rate 5 gives floor(45.0)/100 = 0.45, and
											// 3.33 at 5 gives floor(16.65)/100 = 0.16.
											ttl = qty * prc;
											double purtaxpr0 = prd.getPrdTaxRate();
											double purtax0 = Math.floor(ttl * purtaxpr0)/100;
											
											holder.txtqkbtntotal.setText(""
													+ SellActivity.formatter
															.format(ttl));
											if (qty > 0) {
												holder.linlaymainqk
														.setBackgroundResource(R.drawable.bg_redgradient);
											}

											// Only entries that already match are updated with
											// quantity, total and tax; no new entry is created on
											// this path. Price and list price on the entry stay as
											// they were.
											for (int i = 0; i < SellActivity.sbsidlist
													.size(); i++) {
												SellActivity.sbsid = SellActivity.sbsidlist
														.get(i);
												if (SellActivity.sbsid
														.getSbItemshortName()
														.equalsIgnoreCase(
																btnname)) {
													SellActivity.sbsid
															.setSbItemQty(qty);
													SellActivity.sbsid
															.setSbItemTotalPrice(ttl);
													SellActivity.sbsid.setSbItemTaxTotal(purtax0);
												}
											}
											// Totals first, then the sale list, then this grid, so
											// the rebind shows the saved quantity and total.
											SellActivity.refreshTotal();
											SellActivity.loadListview();
											SellActivity.quickadd
													.notifyDataSetChanged();

										} else {
											Toast.makeText(
													SellActivity.cont,
													"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(SellActivity.cont,
												"Qantity Field can not be blank.",
												Toast.LENGTH_LONG).show();
									}
								}
							});

					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

					// Create the Alert dialog
					builder.show();
				}

				// The long press is consumed only when the edit dialog was shown.
				return qty1 > 0;
			}
		});

		// The background is decided from the quantity finally shown, after any list override: red
		// when above zero, blue otherwise. This also turns a recycled red row blue. Text that
		// doesn't parse leaves qty2 at 0, which gives blue.
		String qtystr = holder.txtqkqty.getText().toString().trim();

		double qty2 = 0.0;
		try {
			qty2 = Double.parseDouble(qtystr);
		} catch (Exception e) {
		}
		if (qty2 > 0) {
			holder.linlaymainqk.setBackgroundResource(R.drawable.bg_redgradient);
		} else {
			holder.linlaymainqk.setBackgroundResource(R.drawable.bg_bluegradient);
		}

		// The image area and the main layout each get their own handler bound to the same product
		// and views, so a tap on either adds to the list. The qty passed is the adapter field,
		// which is 0.0 at this point in each bind; every path in the handler sets its own quantity
		// before reading it.
		holder.linlaimage
				.setOnClickListener(new OnClickQuickKeys(prd.getPrdShortName(),
						holder.linlaymainqk, holder.txtqkqty,
						holder.txtqkbtntotal, qty, prd));
		holder.linlaymainqk.setOnClickListener(new OnClickQuickKeys(prd.getPrdShortName(),
				holder.linlaymainqk, holder.txtqkqty, holder.txtqkbtntotal,
				qty, prd));

		return row;

	}

	/**
	 * Tap handler for one key. It keeps the unit price, list price, quantity and total in fields
	 * so that the dialog callbacks created later can still read and update them after onClick has
	 * returned.
	 */
	class OnClickQuickKeys implements View.OnClickListener {

		/**
		 * Short name used to find this product's entries in SellActivity.sbsidlist.
		 */
		private String btnname = "";
		private double qty2 = 0.0;
		/**
		 * price2 is the unit price charged. pricemain is the retail price divided by the base,
		 * unless a matching entry supplies its stored price instead. Both are written to new and
		 * updated entries.
		 */
		private double price2 = 0.0;
		private double pricemain = 0.0;
		private double ttl2 = 0.0;
		private LinearLayout linlaymainqk2;
		private TextView txtqkqty2;
		private TextView txtqkbtntotal2;
		private Product prd2;

		public OnClickQuickKeys(String btnname, LinearLayout linlaymainqk2,
				TextView txtqkqty2, TextView txtqkbtntotal2, Double qty,
				Product prd2) {
			this.btnname = btnname;
			this.linlaymainqk2 = linlaymainqk2;
			this.txtqkqty2 = txtqkqty2;
			this.txtqkbtntotal2 = txtqkbtntotal2;
			this.qty2 = qty;
			this.prd2 = prd2;
		}

		@Override
		public void onClick(View v) {

			System.out.println("Click by OnClickQuickKeys=========");
			String priceedit = prd2.getPrdPriceEdit();
			System.out.println("prcedt==" + priceedit + ",name=="
					+ prd2.getPrdShortName());
			if (priceedit.equalsIgnoreCase("yes")) {
				// Default unit price when nothing is on the list yet: retail divided by the base,
				// as in getView.
				price2 = (prd2.getPrdRetailPrice() * 1.0)
						/ ((Double.parseDouble(prd2.getBase())));// base divide applied
				pricemain = (prd2.getPrdRetailPrice() * 1.0)
						/ ((Double.parseDouble(prd2.getBase())));

				int indexmy = 0;
				// A product already on the list reuses its stored price, the last matching entry's
				// if there are several, and skips the price dialog; indexmy only counts matches to
				// pick this path.
				if (SellActivity.sbsidlist.size() > 0) {
					for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
						SellActivity.sbsid = SellActivity.sbsidlist.get(i);
						if (SellActivity.sbsid.getSbItemshortName()
								.equalsIgnoreCase(btnname)) {
							price2 = SellActivity.sbsid.getSbItemPrice();
							pricemain = SellActivity.sbsid.getSbItemPrice();

							indexmy++;
						}
					}
					if (indexmy > 0) {

						methodwithpriceedit(price2, pricemain);

						return;
					}
				}

				// Reached only when the list has no entry for this product, so the price dialog
				// opens prefilled with the list price per unit.
				price2 = (prd2.getPrdRetailPrice() * 1.0)
						/ ((Double.parseDouble(prd2.getBase())));// base divide applied
				pricemain = (prd2.getPrdRetailPrice() * 1.0)
						/ ((Double.parseDouble(prd2.getBase())));

				LinearLayout layout = new LinearLayout(SellActivity.cont);
				layout.setOrientation(LinearLayout.VERTICAL);
				int dpValue = (int) (20 * SellActivity.cont.getResources()
						.getDisplayMetrics().density);
				layout.setPadding(dpValue, dpValue, dpValue, 0);

				final EditText input = new EditText(SellActivity.cont);
				int dpValue1 = (int) (55 * SellActivity.cont.getResources()
						.getDisplayMetrics().density);
				input.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dpValue1));
				input.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				input.setText("" + price2);
				input.setHint("Add Item Price");
				input.setSingleLine(true);
				int dpValue2 = dpValue / 2;
				input.setPadding(dpValue2, 0, dpValue2, 0);
				input.setBackgroundResource(R.drawable.bg_edittext);
				input.setTextColor(Color.parseColor("#2D3748"));

				layout.addView(input);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SellActivity.cont);
				builder.setTitle("Add Item Price");
				builder.setView(layout);

				// Add: a positive price becomes price2 and is passed on together with the
				// unchanged pricemain, so the entry keeps both the entered price and the list
				// price. Blank input closes the dialog and changes nothing.
				builder.setPositiveButton("Add",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								String qytxt123 = input.getText().toString()
										.trim();
								if (qytxt123.length() > 0) {

									double price23 = 0;
									try {
										// On unparsable text price23 stays 0, so the user sees the
										// format toast and then the zero-price toast.
										price23 = Double.parseDouble(qytxt123);
									} catch (Exception e) {
										Toast.makeText(
												SellActivity.cont,
												"You Enter Invalid Formate!!!",
												Toast.LENGTH_LONG).show();
									}

									// Zero or negative prices are refused, and methodwithpriceedit
									// is not called.
									if (price23 > 0) {
										price2 = price23;

										methodwithpriceedit(price2, pricemain);
									} else {
										Toast.makeText(SellActivity.cont,
												"Price can not be 0.",
												Toast.LENGTH_LONG).show();
										return;
									}

								}

								dialog.dismiss();
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

				builder.show();

			} else {
				methodwithoutpriceedit();
			}

		}

		/**
		 * Asks for a quantity and writes it to the list at price22, or at the list price per unit
		 * when price22 is zero or less. The dialog opens with the current quantity plus one base,
		 * for example 1.0 shown with base "0.5" gives 1.5.
		 */
		private void manuallyaddweight(final double price22, final double pricemain22) {
			// Parses the cell text written by this adapter plus the product's base; a non-numeric
			// base throws before the dialog opens.
			qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
					+ Double.parseDouble(prd2.getBase());
			LinearLayout layout = new LinearLayout(SellActivity.cont);
			layout.setOrientation(LinearLayout.VERTICAL);
			int dpValue = (int) (20 * SellActivity.cont.getResources()
					.getDisplayMetrics().density);
			layout.setPadding(dpValue, dpValue, dpValue, 0);

			final EditText input = new EditText(SellActivity.cont);
			int dpValue1 = (int) (55 * SellActivity.cont.getResources()
					.getDisplayMetrics().density);
			input.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, dpValue1));
			input.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input.setText("" + qty2);
			input.setHint("Add Item Quantity");
			input.setSingleLine(true);
			int dpValue2 = dpValue / 2;
			input.setPadding(dpValue2, 0, dpValue2, 0);
			input.setBackgroundResource(R.drawable.bg_edittext);
			input.setTextColor(Color.parseColor("#2D3748"));

			layout.addView(input);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SellActivity.cont);
			builder.setTitle("Add Item Quantity");
			builder.setView(layout);

			builder.setPositiveButton("Add",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String qytxt = input.getText().toString().trim();
							if (qytxt.length() > 0) {

								double qtyEntered = 0;
								try {
									qtyEntered = Double.parseDouble(qytxt);
								} catch (Exception e) {
									Toast.makeText(SellActivity.cont,
											"You Enter Invalid Formate!!!",
											Toast.LENGTH_LONG).show();
								}

								// Only a positive entered quantity replaces the prefilled value;
								// unparsable text leaves qtyEntered at 0 and lands in the refusal
								// branch.
								if (qtyEntered > 0) {
									qty2 = qtyEntered;
									linlaymainqk2
											.setBackgroundResource(R.drawable.bg_redgradient);

									// Falls back to retail divided by base when no usable price
									// was passed, so the total is never built from a zero price.
									if (price22 <= 0) {
										price2 = (prd2.getPrdRetailPrice() * 1.0)
												/ ((Double.parseDouble(prd2
														.getBase())));// base divide applied
										pricemain = (prd2.getPrdRetailPrice() * 1.0)
												/ ((Double.parseDouble(prd2
														.getBase())));
									} else {
										price2 = price22;
										pricemain = pricemain22;
									}

									// The entered quantity replaces the current one; it is not
									// added to it. For example, 2.0 at 6.00 gives a total of
									// 12.00.
									ttl2 = price2 * (qty2);

									double purtaxpr0 = prd2.getPrdTaxRate();
									double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

									txtqkqty2.setText("" + qty2);
									txtqkbtntotal2.setText(""
											+ SellActivity.formatter
													.format(ttl2));

									// Update or add: the first entry matching by short name gets
									// the new quantity, total, price, list price and tax, and the
									// method returns there. Totals are then refreshed by getView's
									// refreshTotal during the rebind that notifyDataSetChanged
									// triggers.
									if (SellActivity.sbsidlist.size() > 0) {
										for (int i = 0; i < SellActivity.sbsidlist
												.size(); i++) {
											SellActivity.sbsid = SellActivity.sbsidlist
													.get(i);
											if (SellActivity.sbsid
													.getSbItemshortName()
													.equalsIgnoreCase(btnname)) {
												SellActivity.sbsid
														.setSbItemQty(qty2);
												SellActivity.sbsid
														.setSbItemTotalPrice(ttl2);
												SellActivity.sbsid
														.setSbItemPrice(price2);
												SellActivity.sbsid
														.setPricemain(pricemain);
												SellActivity.sbsid
														.setSbItemTaxTotal(purtax0);
												SellActivity.loadListview();
												SellActivity.quickadd
														.notifyDataSetChanged();
												return;
											}

										}
										// No entry matched, so a new line is built from the
										// product. Category and base unit names are copied only
										// when present, and the item code is the product id as
										// text.
										SellActivity.sbsid = new StockBeanSellItemDetail();
										SellActivity.sbsid.setSbItemQty(qty2);
										SellActivity.sbsid
												.setSbItemprid((int) prd2
														.getId());
										SellActivity.sbsid
												.setSbItemshortName(prd2
														.getPrdShortName());
										SellActivity.sbsid
												.setSbItemLongName(prd2
														.getPrdLongName());
										SellActivity.sbsid.setItemcode(""
												+ prd2.getIdprd());
										if (prd2.getCategoryType() != null) {
											SellActivity.sbsid
													.setCategoryName(prd2
															.getCategoryType()
															.getCategoryName());
										}
										if (prd2.getBaseUnitType() != null) {
											SellActivity.sbsid.setBaseunitName(prd2
													.getBaseUnitType()
													.getBaseUnitName());
										}
										SellActivity.sbsid
												.setSbItemPrice(price2);
										SellActivity.sbsid
												.setPricemain(pricemain);
										SellActivity.sbsid
												.setSbItemTotalPrice(ttl2);

										// Both the tax rate and the tax amount computed above are
										// stored, so the list holds the rate as well as its
										// result.
										SellActivity.sbsid
												.setSbItemTax(prd2.getPrdTaxRate());
										SellActivity.sbsid
												.setSbItemTaxTotal(purtax0);

										SellActivity.sbsidlist
												.add(SellActivity.sbsid);
										SellActivity.loadListview();
										SellActivity.quickadd
												.notifyDataSetChanged();
									} else {
										// Empty list: the same new line is added, without the
										// search.
										SellActivity.sbsid = new StockBeanSellItemDetail();
										SellActivity.sbsid.setSbItemQty(qty2);
										SellActivity.sbsid
												.setSbItemprid((int) prd2
														.getId());
										SellActivity.sbsid
												.setSbItemshortName(prd2
														.getPrdShortName());
										SellActivity.sbsid
												.setSbItemLongName(prd2
														.getPrdLongName());
										SellActivity.sbsid.setItemcode(""
												+ prd2.getIdprd());
										if (prd2.getCategoryType() != null) {
											SellActivity.sbsid
													.setCategoryName(prd2
															.getCategoryType()
															.getCategoryName());
										}
										if (prd2.getBaseUnitType() != null) {
											SellActivity.sbsid.setBaseunitName(prd2
													.getBaseUnitType()
													.getBaseUnitName());
										}
										SellActivity.sbsid
												.setSbItemPrice(price2);
										SellActivity.sbsid
												.setPricemain(pricemain);
										SellActivity.sbsid
												.setSbItemTotalPrice(ttl2);

										SellActivity.sbsid
												.setSbItemTax(prd2.getPrdTaxRate());
										SellActivity.sbsid
												.setSbItemTaxTotal(purtax0);

										SellActivity.sbsidlist
												.add(SellActivity.sbsid);
										SellActivity.loadListview();
									}

									// Only the new-line paths reach this point, because the update
									// path returned earlier.
									SellActivity.refreshTotal();
									SellActivity.quickadd
											.notifyDataSetChanged();
									dialog.dismiss();
								} else {
									Toast.makeText(
											SellActivity.cont,
											"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
											Toast.LENGTH_LONG).show();
									return;
								}

							} else {
								Toast.makeText(SellActivity.cont,
										"Qantity Field can not be blank.",
										Toast.LENGTH_LONG).show();
							}
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			builder.show();
		}

		/**
		 * Adds this product at a price chosen before, price22, keeping pricemain22 as its list
		 * price. Weight code "2" asks for a quantity. Code "0", and any other code including "1",
		 * adds one base step right away.
		 */
		private void methodwithpriceedit(final double price22, final double pricemain22) {
			
			String weightauto = prd2.getWeightAuto();
			System.out.println(weightauto + "==" + price22);
			if (weightauto.equalsIgnoreCase("2")) {
				// The quantity offered is what the key shows plus one base, for example 0.0 plus
				// base "1" gives 1.0.
				qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
						+ Double.parseDouble(prd2.getBase());

				LinearLayout layout = new LinearLayout(SellActivity.cont);
				layout.setOrientation(LinearLayout.VERTICAL);
				int dpValue = (int) (20 * SellActivity.cont.getResources()
						.getDisplayMetrics().density);
				layout.setPadding(dpValue, dpValue, dpValue, 0);

				final EditText input = new EditText(SellActivity.cont);
				int dpValue1 = (int) (55 * SellActivity.cont.getResources()
						.getDisplayMetrics().density);
				input.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dpValue1));
				input.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				input.setText("" + qty2);
				input.setHint("Add Item Quantity");
				input.setSingleLine(true);
				int dpValue2 = dpValue / 2;
				input.setPadding(dpValue2, 0, dpValue2, 0);
				input.setBackgroundResource(R.drawable.bg_edittext);
				input.setTextColor(Color.parseColor("#2D3748"));

				layout.addView(input);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SellActivity.cont);
				builder.setTitle("Add Item Quantity");
				builder.setView(layout);

				builder.setPositiveButton("Add",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								String qytxt = input.getText().toString().trim();
								if (qytxt.length() > 0) {

									double qtyEntered = 0;
									try {
										qtyEntered = Double.parseDouble(qytxt);
									} catch (Exception e) {
										Toast.makeText(SellActivity.cont,
												"You Enter Invalid Formate!!!",
												Toast.LENGTH_LONG).show();
									}

									// A positive quantity replaces the current one at the chosen
									// price. For example, 1.5 at an entered 5.00 gives 7.50, and
									// at tax rate 10 floor(75.0)/100 = 0.75.
									if (qtyEntered > 0) {
										qty2 = qtyEntered;

										linlaymainqk2
												.setBackgroundResource(R.drawable.bg_redgradient);
										price2 = price22;
										ttl2 = price2 * (qty2);

										double purtaxpr0 = prd2.getPrdTaxRate();
										double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

										txtqkqty2.setText("" + qty2);
										txtqkbtntotal2.setText(""
												+ SellActivity.formatter
														.format(ttl2));

										// An existing entry gets quantity, total, price, list
										// price and tax, and the method returns without calling
										// refreshTotal; the rebind recomputes totals through
										// getView.
										if (SellActivity.sbsidlist.size() > 0) {
											for (int i = 0; i < SellActivity.sbsidlist
													.size(); i++) {
												SellActivity.sbsid = SellActivity.sbsidlist
														.get(i);
												if (SellActivity.sbsid
														.getSbItemshortName()
														.equalsIgnoreCase(
																btnname)) {
													SellActivity.sbsid
															.setSbItemQty(qty2);
													SellActivity.sbsid
															.setSbItemTotalPrice(ttl2);
													SellActivity.sbsid
															.setSbItemPrice(price2);
													SellActivity.sbsid
															.setPricemain(pricemain22);
													SellActivity.sbsid
															.setSbItemTaxTotal(purtax0);
													SellActivity
															.loadListview();
													SellActivity.quickadd
															.notifyDataSetChanged();
													return;
												}

											}
											// A new line stores price22 as its price and
											// pricemain22 as its list price, so both the edited
											// and the original price are kept.
											SellActivity.sbsid = new StockBeanSellItemDetail();
											SellActivity.sbsid.setSbItemQty(qty2);
											SellActivity.sbsid
													.setSbItemprid((int) prd2
															.getId());
											SellActivity.sbsid
													.setSbItemshortName(prd2
															.getPrdShortName());
											SellActivity.sbsid
													.setSbItemLongName(prd2
															.getPrdLongName());
											SellActivity.sbsid.setItemcode(""
													+ prd2.getIdprd());
											if (prd2.getCategoryType() != null) {
												SellActivity.sbsid
														.setCategoryName(prd2
																.getCategoryType()
																.getCategoryName());
											}
											if (prd2.getBaseUnitType() != null) {
												SellActivity.sbsid
														.setBaseunitName(prd2
																.getBaseUnitType()
																.getBaseUnitName());
											}
											SellActivity.sbsid
													.setSbItemPrice(price2);
											SellActivity.sbsid
													.setPricemain(pricemain22);
											SellActivity.sbsid
													.setSbItemTotalPrice(ttl2);

											SellActivity.sbsid.setSbItemTax(prd2
													.getPrdTaxRate());
											SellActivity.sbsid
													.setSbItemTaxTotal(purtax0);

											SellActivity.sbsidlist
													.add(SellActivity.sbsid);
											SellActivity.loadListview();
											SellActivity.quickadd
													.notifyDataSetChanged();
										} else {
											// Empty list: the same new line is added, without the
											// search.
											SellActivity.sbsid = new StockBeanSellItemDetail();
											SellActivity.sbsid.setSbItemQty(qty2);
											SellActivity.sbsid
													.setSbItemprid((int) prd2
															.getId());
											SellActivity.sbsid
													.setSbItemshortName(prd2
															.getPrdShortName());
											SellActivity.sbsid
													.setSbItemLongName(prd2
															.getPrdLongName());
											SellActivity.sbsid.setItemcode(""
													+ prd2.getIdprd());
											if (prd2.getCategoryType() != null) {
												SellActivity.sbsid
														.setCategoryName(prd2
																.getCategoryType()
																.getCategoryName());
											}
											if (prd2.getBaseUnitType() != null) {
												SellActivity.sbsid
														.setBaseunitName(prd2
																.getBaseUnitType()
																.getBaseUnitName());
											}
											SellActivity.sbsid
													.setSbItemPrice(price2);
											SellActivity.sbsid
													.setPricemain(pricemain22);
											SellActivity.sbsid
													.setSbItemTotalPrice(ttl2);

											SellActivity.sbsid.setSbItemTax(prd2
													.getPrdTaxRate());
											SellActivity.sbsid
													.setSbItemTaxTotal(purtax0);

											SellActivity.sbsidlist
													.add(SellActivity.sbsid);
											SellActivity.loadListview();
										}

										SellActivity.refreshTotal();
										SellActivity.quickadd
												.notifyDataSetChanged();
										dialog.dismiss();

									} else {
										Toast.makeText(
												SellActivity.cont,
												"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
												Toast.LENGTH_LONG).show();
										return;
									}

								} else {
									Toast.makeText(SellActivity.cont,
											"Qantity Field can not be blank.",
											Toast.LENGTH_LONG).show();
								}
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

				builder.show();

			} else if (weightauto.equalsIgnoreCase("0")) {
				linlaymainqk2.setBackgroundResource(R.drawable.bg_redgradient);

				qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
						+ Double.parseDouble(prd2.getBase());
				price2 = price22;
				ttl2 = price2 * (qty2);

				double purtaxpr0 = prd2.getPrdTaxRate();
				double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

				txtqkqty2.setText("" + qty2);
				txtqkbtntotal2.setText("" + SellActivity.formatter.format(ttl2));

				// On this path an existing entry gets only quantity, total and tax updated; its
				// stored price and list price stay as they were, while the key shows the total at
				// price22.
				if (SellActivity.sbsidlist.size() > 0) {
					for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
						SellActivity.sbsid = SellActivity.sbsidlist.get(i);
						if (SellActivity.sbsid.getSbItemshortName()
								.equalsIgnoreCase(btnname)) {
							SellActivity.sbsid.setSbItemQty(qty2);
							SellActivity.sbsid.setSbItemTotalPrice(ttl2);
							SellActivity.sbsid.setSbItemTaxTotal(purtax0);

							SellActivity.loadListview();
							SellActivity.quickadd.notifyDataSetChanged();
							return;
						}

					}
					// A new line is built with the chosen price, as in the dialog path.
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(qty2);
					SellActivity.sbsid.setSbItemprid((int) prd2.getId());
					SellActivity.sbsid
							.setSbItemshortName(prd2.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(prd2.getPrdLongName());
					SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
					if (prd2.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(prd2
								.getCategoryType().getCategoryName());
					}
					if (prd2.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(prd2
								.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(price2);
					SellActivity.sbsid.setPricemain(pricemain22);
					SellActivity.sbsid.setSbItemTotalPrice(ttl2);

					SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(purtax0);

					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
					SellActivity.quickadd.notifyDataSetChanged();
				} else {
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(qty2);
					SellActivity.sbsid.setSbItemprid((int) prd2.getId());
					SellActivity.sbsid
							.setSbItemshortName(prd2.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(prd2.getPrdLongName());
					SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
					if (prd2.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(prd2
								.getCategoryType().getCategoryName());
					}
					if (prd2.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(prd2
								.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(price2);
					SellActivity.sbsid.setPricemain(pricemain22);
					SellActivity.sbsid.setSbItemTotalPrice(ttl2);

					SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(purtax0);

					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
				}
				// Reached only when a new line was added; the update path returned above.
				SellActivity.refreshTotal();
				SellActivity.quickadd.notifyDataSetChanged();

			} else {
				// Same one-step add as the "0" branch, for every weight code other than "0" and
				// "2".
				linlaymainqk2.setBackgroundResource(R.drawable.bg_redgradient);

				qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
						+ Double.parseDouble(prd2.getBase());
				price2 = price22;
				ttl2 = price2 * (qty2);

				double purtaxpr2 = prd2.getPrdTaxRate();
				double purtax2 = Math.floor(ttl2 * purtaxpr2)/100;

				txtqkqty2.setText("" + qty2);
				txtqkbtntotal2.setText(""
						+ SellActivity.formatter.format(ttl2));

				// As in the "0" branch, an existing entry keeps its price and list price and only
				// quantity, total and tax change.
				if (SellActivity.sbsidlist.size() > 0) {
					for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
						SellActivity.sbsid = SellActivity.sbsidlist.get(i);
						if (SellActivity.sbsid.getSbItemshortName()
								.equalsIgnoreCase(btnname)) {
							SellActivity.sbsid.setSbItemQty(qty2);
							SellActivity.sbsid.setSbItemTotalPrice(ttl2);
							SellActivity.sbsid.setSbItemTaxTotal(purtax2);
							SellActivity.loadListview();
							SellActivity.quickadd.notifyDataSetChanged();
							return;
						}

					}
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(qty2);
					SellActivity.sbsid.setSbItemprid((int) prd2.getId());
					SellActivity.sbsid.setSbItemshortName(prd2
							.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(prd2
							.getPrdLongName());
					SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
					if (prd2.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(prd2
								.getCategoryType().getCategoryName());
					}
					if (prd2.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(prd2
								.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(price2);
					SellActivity.sbsid.setPricemain(pricemain22);
					SellActivity.sbsid.setSbItemTotalPrice(ttl2);

					SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(purtax2);

					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
					SellActivity.quickadd.notifyDataSetChanged();
				} else {
					// Empty list: a new line is added with the chosen price and list price.
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(qty2);
					SellActivity.sbsid.setSbItemprid((int) prd2.getId());
					SellActivity.sbsid.setSbItemshortName(prd2
							.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(prd2
							.getPrdLongName());
					SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
					if (prd2.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(prd2
								.getCategoryType().getCategoryName());
					}
					if (prd2.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(prd2
								.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(price2);
					SellActivity.sbsid.setPricemain(pricemain22);
					SellActivity.sbsid.setSbItemTotalPrice(ttl2);

					SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(purtax2);

					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
				}

				SellActivity.refreshTotal();
				SellActivity.quickadd.notifyDataSetChanged();
			}

		}

		/**
		 * Adds this product at its list price per unit, retail divided by base, with no price
		 * prompt. Code "2" asks for a quantity, code "0" adds one base step, and any other code
		 * uses the scale reading when the stored ONOFF setting is ON, falling back to a dialog or
		 * a one-step add.
		 */
		private void methodwithoutpriceedit() {
			String weightauto = prd2.getWeightAuto();
			// Read here only for logging; the scale branch below reads the setting again.
			String tempBlue = SharedPrefrenceManager.getString(SellActivity.cont, SharedPrefrenceManager.ONOFF);
			System.out.println("serverpos==" + weightauto);
			System.out.println("tempBlue==" + tempBlue);

			System.out.println("serverpos after==" + weightauto);

			if (weightauto.equalsIgnoreCase("2")) {
				// The dialog opens with the current quantity plus one base step, for example 2.0
				// plus base "0.5" gives 2.5.
				qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
						+ Double.parseDouble(prd2.getBase());

				LinearLayout layout = new LinearLayout(SellActivity.cont);
				layout.setOrientation(LinearLayout.VERTICAL);
				int dpValue = (int) (20 * SellActivity.cont.getResources()
						.getDisplayMetrics().density);
				layout.setPadding(dpValue, dpValue, dpValue, 0);

				final EditText input = new EditText(SellActivity.cont);
				int dpValue1 = (int) (55 * SellActivity.cont.getResources()
						.getDisplayMetrics().density);
				input.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dpValue1));
				input.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				input.setText("" + qty2);
				input.setHint("Add Item Quantity");
				input.setSingleLine(true);
				int dpValue2 = dpValue / 2;
				input.setPadding(dpValue2, 0, dpValue2, 0);
				input.setBackgroundResource(R.drawable.bg_edittext);
				input.setTextColor(Color.parseColor("#2D3748"));

				layout.addView(input);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SellActivity.cont);
				builder.setTitle("Add Item Quantity");
				builder.setView(layout);

				builder.setPositiveButton("Add",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								String qytxt = input.getText().toString().trim();
								if (qytxt.length() > 0) {

									double qtyEntered = 0;
									try {
										qtyEntered = Double.parseDouble(qytxt);
									} catch (Exception e) {
										Toast.makeText(SellActivity.cont,
												"You Enter Invalid Formate!!!",
												Toast.LENGTH_LONG).show();
									}

									// A positive quantity replaces the current one at retail
									// divided by base. For example, retail 4.00 with base "2"
									// gives 2.00 per unit, and 3.0 units give a total of 6.00.
									if (qtyEntered > 0) {
										qty2 = qtyEntered;

										linlaymainqk2
												.setBackgroundResource(R.drawable.bg_redgradient);
										price2 = (prd2.getPrdRetailPrice() * 1.0)
												/ ((Double.parseDouble(prd2
														.getBase())));// base divide applied
										pricemain = (prd2.getPrdRetailPrice() * 1.0)
												/ ((Double.parseDouble(prd2
														.getBase())));
										ttl2 = price2 * (qty2);

										double purtaxpr0 = prd2.getPrdTaxRate();
										double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

										txtqkqty2.setText("" + qty2);
										txtqkbtntotal2.setText(""
												+ SellActivity.formatter
														.format(ttl2));

										// An existing entry is updated with quantity, total,
										// price, list price and tax, so a price edited earlier is
										// replaced by the list price per unit.
										if (SellActivity.sbsidlist.size() > 0) {
											for (int i = 0; i < SellActivity.sbsidlist
													.size(); i++) {
												SellActivity.sbsid = SellActivity.sbsidlist
														.get(i);
												if (SellActivity.sbsid
														.getSbItemshortName()
														.equalsIgnoreCase(
																btnname)) {
													SellActivity.sbsid
															.setSbItemQty(qty2);
													SellActivity.sbsid
															.setSbItemTotalPrice(ttl2);
													SellActivity.sbsid
															.setSbItemPrice(price2);
													SellActivity.sbsid
															.setPricemain(pricemain);
													SellActivity.sbsid
															.setSbItemTaxTotal(purtax0);
													SellActivity
															.loadListview();
													SellActivity.quickadd
															.notifyDataSetChanged();
													return;
												}

											}
											// No match: a new line is built from the product at
											// the list price per unit.
											SellActivity.sbsid = new StockBeanSellItemDetail();
											SellActivity.sbsid.setSbItemQty(qty2);
											SellActivity.sbsid
													.setSbItemprid((int) prd2
															.getId());
											SellActivity.sbsid
													.setSbItemshortName(prd2
															.getPrdShortName());
											SellActivity.sbsid
													.setSbItemLongName(prd2
															.getPrdLongName());
											SellActivity.sbsid.setItemcode(""
													+ prd2.getIdprd());
											if (prd2.getCategoryType() != null) {
												SellActivity.sbsid
														.setCategoryName(prd2
																.getCategoryType()
																.getCategoryName());
											}
											if (prd2.getBaseUnitType() != null) {
												SellActivity.sbsid
														.setBaseunitName(prd2
																.getBaseUnitType()
																.getBaseUnitName());
											}
											SellActivity.sbsid
													.setSbItemPrice(price2);
											SellActivity.sbsid
													.setPricemain(pricemain);
											SellActivity.sbsid
													.setSbItemTotalPrice(ttl2);

											SellActivity.sbsid.setSbItemTax(prd2
													.getPrdTaxRate());
											SellActivity.sbsid
													.setSbItemTaxTotal(purtax0);

											SellActivity.sbsidlist
													.add(SellActivity.sbsid);
											SellActivity.loadListview();
											SellActivity.quickadd
													.notifyDataSetChanged();
										} else {
											// Empty list: the same new line is added, without the
											// search.
											SellActivity.sbsid = new StockBeanSellItemDetail();
											SellActivity.sbsid.setSbItemQty(qty2);
											SellActivity.sbsid
													.setSbItemprid((int) prd2
															.getId());
											SellActivity.sbsid
													.setSbItemshortName(prd2
															.getPrdShortName());
											SellActivity.sbsid
													.setSbItemLongName(prd2
															.getPrdLongName());
											SellActivity.sbsid.setItemcode(""
													+ prd2.getIdprd());
											if (prd2.getCategoryType() != null) {
												SellActivity.sbsid
														.setCategoryName(prd2
																.getCategoryType()
																.getCategoryName());
											}
											if (prd2.getBaseUnitType() != null) {
												SellActivity.sbsid
														.setBaseunitName(prd2
																.getBaseUnitType()
																.getBaseUnitName());
											}
											SellActivity.sbsid
													.setSbItemPrice(price2);
											SellActivity.sbsid
													.setPricemain(pricemain);
											SellActivity.sbsid
													.setSbItemTotalPrice(ttl2);

											SellActivity.sbsid.setSbItemTax(prd2
													.getPrdTaxRate());
											SellActivity.sbsid
													.setSbItemTaxTotal(purtax0);

											SellActivity.sbsidlist
													.add(SellActivity.sbsid);
											SellActivity.loadListview();
										}

										SellActivity.refreshTotal();
										SellActivity.quickadd
												.notifyDataSetChanged();
										dialog.dismiss();
									} else {
										Toast.makeText(
												SellActivity.cont,
												"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
												Toast.LENGTH_LONG).show();
										return;
									}

								} else {
									Toast.makeText(SellActivity.cont,
											"Qantity Field can not be blank.",
											Toast.LENGTH_LONG).show();
								}
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

				builder.show();

			} else if (weightauto.equalsIgnoreCase("0")) {
				// One base step is added without a dialog, and the price is reset to the list
				// price per unit.
				linlaymainqk2.setBackgroundResource(R.drawable.bg_redgradient);

				qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
						+ Double.parseDouble(prd2.getBase());
				price2 = (prd2.getPrdRetailPrice() * 1.0)
						/ ((Double.parseDouble(prd2.getBase())));// base divide applied
				pricemain = (prd2.getPrdRetailPrice() * 1.0)
						/ ((Double.parseDouble(prd2.getBase())));
				ttl2 = price2 * (qty2);

				double purtaxpr0 = prd2.getPrdTaxRate();
				double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

				txtqkqty2.setText("" + qty2);
				txtqkbtntotal2.setText("" + SellActivity.formatter.format(ttl2));

				// Unlike the price-edit paths, the update here also resets an existing entry's
				// price and list price to retail divided by base.
				if (SellActivity.sbsidlist.size() > 0) {
					for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
						SellActivity.sbsid = SellActivity.sbsidlist.get(i);
						if (SellActivity.sbsid.getSbItemshortName()
								.equalsIgnoreCase(btnname)) {
							SellActivity.sbsid.setSbItemQty(qty2);
							SellActivity.sbsid.setSbItemTotalPrice(ttl2);
							SellActivity.sbsid.setSbItemTaxTotal(purtax0);
							SellActivity.sbsid.setSbItemPrice(price2);
							SellActivity.sbsid.setPricemain(pricemain);
							SellActivity.loadListview();
							SellActivity.quickadd.notifyDataSetChanged();
							return;
						}

					}
					// No match: a new line is added at the list price per unit.
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(qty2);
					SellActivity.sbsid.setSbItemprid((int) prd2.getId());
					SellActivity.sbsid
							.setSbItemshortName(prd2.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(prd2.getPrdLongName());
					SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
					if (prd2.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(prd2
								.getCategoryType().getCategoryName());
					}
					if (prd2.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(prd2
								.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(price2);
					SellActivity.sbsid.setPricemain(pricemain);
					SellActivity.sbsid.setSbItemTotalPrice(ttl2);

					SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(purtax0);

					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
					SellActivity.quickadd.notifyDataSetChanged();
				} else {
					// Empty list: the same new line is added, without the search.
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(qty2);
					SellActivity.sbsid.setSbItemprid((int) prd2.getId());
					SellActivity.sbsid
							.setSbItemshortName(prd2.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(prd2.getPrdLongName());
					SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
					if (prd2.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(prd2
								.getCategoryType().getCategoryName());
					}
					if (prd2.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(prd2
								.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(price2);
					SellActivity.sbsid.setPricemain(pricemain);
					SellActivity.sbsid.setSbItemTotalPrice(ttl2);

					SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(purtax0);

					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
				}
				SellActivity.refreshTotal();
				SellActivity.quickadd.notifyDataSetChanged();

			} else {
				Log.e("YTRYTY", "target    \n\n");
				String tempBlue1 = SharedPrefrenceManager.getString(SellActivity.cont, SharedPrefrenceManager.ONOFF);
				Log.e("RTRETRT", "tempBlue1    " + tempBlue1);

				// with the scale ON, use the displayed weight unless it is empty
				if (tempBlue1.equalsIgnoreCase("ON")) {
					// SellActivity.WeightDisplayM is the shared view the scale reading is shown
					// in. A display of exactly "-----" counts as no reading as well.
					String spredstr = SellActivity.WeightDisplayM.getText().toString().trim();
					boolean p = spredstr.equalsIgnoreCase("-----");
					if (spredstr.equals("") | p) {
						// No usable reading: falls back to the manual quantity dialog, prefilled
						// with the current quantity plus one base.
						qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
								+ Double.parseDouble(prd2.getBase());

						LinearLayout layout = new LinearLayout(
								SellActivity.cont);
						layout.setOrientation(LinearLayout.VERTICAL);
						int dpValue = (int) (20 * SellActivity.cont
								.getResources().getDisplayMetrics().density);
						layout.setPadding(dpValue, dpValue, dpValue, 0);

						final EditText input = new EditText(SellActivity.cont);
						int dpValue1 = (int) (55 * SellActivity.cont
								.getResources().getDisplayMetrics().density);
						input.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								dpValue1));
						input.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
						input.setText("" + qty2);
						input.setHint("Add Item Quantity");
						input.setSingleLine(true);
						int dpValue2 = dpValue / 2;
						input.setPadding(dpValue2, 0,
								dpValue2, 0);
						input.setBackgroundResource(R.drawable.bg_edittext);
						input.setTextColor(Color.parseColor("#2D3748"));

						layout.addView(input);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								SellActivity.cont);
						builder.setTitle("Add Item Quantity");
						builder.setView(layout);

						builder.setPositiveButton("Add",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										String qytxt = input.getText()
												.toString().trim();
										if (qytxt.length() > 0) {

											double qtyEntered = 0;
											try {
												qtyEntered = Double
														.parseDouble(qytxt);
											} catch (Exception e) {
												Toast.makeText(
														SellActivity.cont,
														"You Enter Invalid Formate!!!",
														Toast.LENGTH_LONG)
														.show();
											}

											// Only a positive entered quantity is used; unparsable
											// text leaves 0 and gets the refusal toast after the
											// format toast.
											if (qtyEntered > 0) {
												qty2 = qtyEntered;

												linlaymainqk2
														.setBackgroundResource(R.drawable.bg_redgradient);
												price2 = (prd2
														.getPrdRetailPrice() * 1.0)
														/ ((Double.parseDouble(prd2
																.getBase())));// base divide applied
												pricemain = (prd2
														.getPrdRetailPrice() * 1.0)
														/ ((Double.parseDouble(prd2
																.getBase())));
												ttl2 = price2 * (qty2);

												double purtaxpr0 = prd2
														.getPrdTaxRate();
												double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

												txtqkqty2.setText("" + qty2);
												txtqkbtntotal2
														.setText(""
																+ SellActivity.formatter
																		.format(ttl2));

												// Update or add, at the list price per unit, as in
												// the weight code "2" dialog above.
												if (SellActivity.sbsidlist
														.size() > 0) {
													for (int i = 0; i < SellActivity.sbsidlist
															.size(); i++) {
														SellActivity.sbsid = SellActivity.sbsidlist
																.get(i);
														if (SellActivity.sbsid
																.getSbItemshortName()
																.equalsIgnoreCase(
																		btnname)) {
															SellActivity.sbsid
																	.setSbItemQty(qty2);
															SellActivity.sbsid
																	.setSbItemTotalPrice(ttl2);
															SellActivity.sbsid
																	.setSbItemPrice(price2);
															SellActivity.sbsid
																	.setPricemain(pricemain);
															SellActivity.sbsid
																	.setSbItemTaxTotal(purtax0);
															SellActivity
																	.loadListview();
															SellActivity.quickadd
																	.notifyDataSetChanged();
															return;
														}

													}
													SellActivity.sbsid = new StockBeanSellItemDetail();
													SellActivity.sbsid
															.setSbItemQty(qty2);
													SellActivity.sbsid
															.setSbItemprid((int) prd2
																	.getId());
													SellActivity.sbsid
															.setSbItemshortName(prd2
																	.getPrdShortName());
													SellActivity.sbsid
															.setSbItemLongName(prd2
																	.getPrdLongName());
													SellActivity.sbsid
															.setItemcode(""
																	+ prd2.getIdprd());
													if (prd2.getCategoryType() != null) {
														SellActivity.sbsid
																.setCategoryName(prd2
																		.getCategoryType()
																		.getCategoryName());
													}
													if (prd2.getBaseUnitType() != null) {
														SellActivity.sbsid
																.setBaseunitName(prd2
																		.getBaseUnitType()
																		.getBaseUnitName());
													}
													SellActivity.sbsid
															.setSbItemPrice(price2);
													SellActivity.sbsid
															.setPricemain(pricemain);
													SellActivity.sbsid
															.setSbItemTotalPrice(ttl2);

													SellActivity.sbsid
															.setSbItemTax(prd2
																	.getPrdTaxRate());
													SellActivity.sbsid
															.setSbItemTaxTotal(purtax0);

													SellActivity.sbsidlist
															.add(SellActivity.sbsid);
													SellActivity.loadListview();
													SellActivity.quickadd
															.notifyDataSetChanged();
												} else {
													SellActivity.sbsid = new StockBeanSellItemDetail();
													SellActivity.sbsid
															.setSbItemQty(qty2);
													SellActivity.sbsid
															.setSbItemprid((int) prd2
																	.getId());
													SellActivity.sbsid
															.setSbItemshortName(prd2
																	.getPrdShortName());
													SellActivity.sbsid
															.setSbItemLongName(prd2
																	.getPrdLongName());
													SellActivity.sbsid
															.setItemcode(""
																	+ prd2.getIdprd());
													if (prd2.getCategoryType() != null) {
														SellActivity.sbsid
																.setCategoryName(prd2
																		.getCategoryType()
																		.getCategoryName());
													}
													if (prd2.getBaseUnitType() != null) {
														SellActivity.sbsid
																.setBaseunitName(prd2
																		.getBaseUnitType()
																		.getBaseUnitName());
													}
													SellActivity.sbsid
															.setSbItemPrice(price2);
													SellActivity.sbsid
															.setPricemain(pricemain);
													SellActivity.sbsid
															.setSbItemTotalPrice(ttl2);

													SellActivity.sbsid
															.setSbItemTax(prd2
																	.getPrdTaxRate());
													SellActivity.sbsid
															.setSbItemTaxTotal(purtax0);

													SellActivity.sbsidlist
															.add(SellActivity.sbsid);
													SellActivity.loadListview();
												}

												SellActivity.refreshTotal();
												SellActivity.quickadd
														.notifyDataSetChanged();
												dialog.dismiss();

											} else {
												Toast.makeText(
														SellActivity.cont,
														"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",
														Toast.LENGTH_LONG)
														.show();
												return;
											}

										} else {
											Toast.makeText(SellActivity.cont,
													"Qantity Field can not be blank.",
													Toast.LENGTH_LONG).show();
										}
									}
								});

						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});

						builder.show();

					} else {
						// The scale reading replaces the quantity rather than adding to it. It is
						// parsed without a try, so the display must hold a plain number such as
						// 1.25; text with a unit would throw.
						qty2 = Double
								.parseDouble(SellActivity.WeightDisplayM
										.getText().toString().trim());
						price2 = (prd2.getPrdRetailPrice() * 1.0)
								/ ((Double.parseDouble(prd2.getBase())));// base divide applied
						pricemain = (prd2.getPrdRetailPrice() * 1.0)
								/ ((Double.parseDouble(prd2.getBase())));
						// For example, a reading of 1.25 with retail 4.00 and base "1" gives a
						// total of 5.00, and at tax rate 10 floor(50.0)/100 = 0.50.
						ttl2 = price2 * (qty2);

						double purtaxpr0 = prd2.getPrdTaxRate();
						double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

						txtqkqty2.setText("" + qty2);
						txtqkbtntotal2.setText(""
								+ SellActivity.formatter.format(ttl2));

						// An existing entry takes the new reading, total, tax and list price; the
						// method returns without refreshTotal, leaving that to the grid rebind.
						if (SellActivity.sbsidlist.size() > 0) {
							for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
								SellActivity.sbsid = SellActivity.sbsidlist
										.get(i);
								if (SellActivity.sbsid.getSbItemshortName()
										.equalsIgnoreCase(btnname)) {
									SellActivity.sbsid.setSbItemQty(qty2);
									SellActivity.sbsid.setSbItemTotalPrice(ttl2);
									SellActivity.sbsid.setSbItemTaxTotal(purtax0);
									SellActivity.sbsid.setSbItemPrice(price2);
									SellActivity.sbsid.setPricemain(pricemain);
									SellActivity.loadListview();
									SellActivity.quickadd
											.notifyDataSetChanged();
									return;
								}

							}
							// No match: a new line is added holding the scale reading as its
							// quantity.
							SellActivity.sbsid = new StockBeanSellItemDetail();
							SellActivity.sbsid.setSbItemQty(qty2);
							SellActivity.sbsid.setSbItemprid((int) prd2.getId());
							SellActivity.sbsid.setSbItemshortName(prd2
									.getPrdShortName());
							SellActivity.sbsid.setSbItemLongName(prd2
									.getPrdLongName());
							SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
							if (prd2.getCategoryType() != null) {
								SellActivity.sbsid.setCategoryName(prd2
										.getCategoryType().getCategoryName());
							}
							if (prd2.getBaseUnitType() != null) {
								SellActivity.sbsid.setBaseunitName(prd2
										.getBaseUnitType().getBaseUnitName());
							}
							SellActivity.sbsid.setSbItemPrice(price2);
							SellActivity.sbsid.setPricemain(pricemain);
							SellActivity.sbsid.setSbItemTotalPrice(ttl2);
							
							SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
							SellActivity.sbsid.setSbItemTaxTotal(purtax0);

							SellActivity.sbsidlist.add(SellActivity.sbsid);
							SellActivity.loadListview();
							SellActivity.quickadd.notifyDataSetChanged();
						} else {
							// Empty list: the same new line is added, without the search.
							SellActivity.sbsid = new StockBeanSellItemDetail();
							SellActivity.sbsid.setSbItemQty(qty2);
							SellActivity.sbsid.setSbItemprid((int) prd2.getId());
							SellActivity.sbsid.setSbItemshortName(prd2
									.getPrdShortName());
							SellActivity.sbsid.setSbItemLongName(prd2
									.getPrdLongName());
							SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
							if (prd2.getCategoryType() != null) {
								SellActivity.sbsid.setCategoryName(prd2
										.getCategoryType().getCategoryName());
							}
							if (prd2.getBaseUnitType() != null) {
								SellActivity.sbsid.setBaseunitName(prd2
										.getBaseUnitType().getBaseUnitName());
							}
							SellActivity.sbsid.setSbItemPrice(price2);
							SellActivity.sbsid.setPricemain(pricemain);
							SellActivity.sbsid.setSbItemTotalPrice(ttl2);

							SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
							SellActivity.sbsid.setSbItemTaxTotal(purtax0);
							
							SellActivity.sbsidlist.add(SellActivity.sbsid);
							SellActivity.loadListview();
						}

						SellActivity.refreshTotal();
						SellActivity.quickadd.notifyDataSetChanged();
					}

				} else {
					// Scale setting not ON: one base step is added at the list price per unit, as
					// in the code "0" branch.
					linlaymainqk2.setBackgroundResource(R.drawable.bg_redgradient);

					qty2 = Double.parseDouble(txtqkqty2.getText().toString().trim())
							+ Double.parseDouble(prd2.getBase());
					price2 = (prd2.getPrdRetailPrice() * 1.0)
							/ ((Double.parseDouble(prd2.getBase())));// base divide applied
					pricemain = (prd2.getPrdRetailPrice() * 1.0)
							/ ((Double.parseDouble(prd2.getBase())));
					ttl2 = price2 * (qty2);

					double purtaxpr0 = prd2.getPrdTaxRate();
					double purtax0 = Math.floor(ttl2 * purtaxpr0)/100;

					txtqkqty2.setText("" + qty2);
					txtqkbtntotal2.setText(""
							+ SellActivity.formatter.format(ttl2));

					// An existing entry gets quantity, total, tax, price and list price, and the
					// method returns there.
					if (SellActivity.sbsidlist.size() > 0) {
						for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
							SellActivity.sbsid = SellActivity.sbsidlist.get(i);
							if (SellActivity.sbsid.getSbItemshortName()
									.equalsIgnoreCase(btnname)) {
								SellActivity.sbsid.setSbItemQty(qty2);
								SellActivity.sbsid.setSbItemTotalPrice(ttl2);
								SellActivity.sbsid.setSbItemTaxTotal(purtax0);
								SellActivity.sbsid.setSbItemPrice(price2);
								SellActivity.sbsid.setPricemain(pricemain);
								SellActivity.loadListview();
								SellActivity.quickadd
										.notifyDataSetChanged();
								return;
							}

						}
						// No match: a new line is added and then the list and grid are redrawn.
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(qty2);
						SellActivity.sbsid.setSbItemprid((int) prd2.getId());
						SellActivity.sbsid.setSbItemshortName(prd2
								.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(prd2
								.getPrdLongName());
						SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
						if (prd2.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(prd2
									.getCategoryType().getCategoryName());
						}
						if (prd2.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(prd2
									.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(price2);
						SellActivity.sbsid.setPricemain(pricemain);
						SellActivity.sbsid.setSbItemTotalPrice(ttl2);

						SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(purtax0);

						SellActivity.sbsidlist.add(SellActivity.sbsid);
						
						SellActivity.loadListview();
						SellActivity.quickadd.notifyDataSetChanged();
					} else {
						// Empty list: the same new line is added, and the totals and grid refresh
						// follows below.
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(qty2);
						SellActivity.sbsid.setSbItemprid((int) prd2.getId());
						SellActivity.sbsid.setSbItemshortName(prd2
								.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(prd2
								.getPrdLongName());
						SellActivity.sbsid.setItemcode("" + prd2.getIdprd());
						if (prd2.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(prd2
									.getCategoryType().getCategoryName());
						}
						if (prd2.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(prd2
									.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(price2);
						SellActivity.sbsid.setPricemain(pricemain);
						SellActivity.sbsid.setSbItemTotalPrice(ttl2);

						SellActivity.sbsid.setSbItemTax(prd2.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(purtax0);

						SellActivity.sbsidlist.add(SellActivity.sbsid);
						
						SellActivity.loadListview();
					}

					SellActivity.refreshTotal();
					SellActivity.quickadd.notifyDataSetChanged();
				}
			}
		}

	}
}
