/*
 * Binds each Product in the supplied list to a row that shows its names, prices, bag weight, base,
 * category, base unit, price-edit flag and weight mode, and wires the row's edit and delete
 * buttons. Both buttons first read the default shared preferences, and when a PIN is saved they
 * ask for it before going on. Edit opens a form dialog, fills its spinners from the stored base
 * units and categories, and loads the product into it. On save it writes the changes back into the
 * same Product object and updates it through DaoService; the form can also add or rename base
 * units and categories and pick an image path from the device's media store. Delete removes the
 * product from storage, from this adapter's list and from ProductMain's full list. State is shared
 * through ProductMain's static fields: the context, number formatter, currency symbol, the list
 * adapter to refresh, the working base unit and category, and the image cursor and column index
 * that ImageAdapter reads.
 */
package com.jalbevel.fruitvegonline;

import static com.jalbevel.fruitvegonline.ProductMain.adapterprdsell;
import static com.jalbevel.fruitvegonline.ProductMain.bsunit;
import static com.jalbevel.fruitvegonline.ProductMain.catgry;
import static com.jalbevel.fruitvegonline.ProductMain.columnIndex;
import static com.jalbevel.fruitvegonline.ProductMain.cont;
import static com.jalbevel.fruitvegonline.ProductMain.currsymbllll;
import static com.jalbevel.fruitvegonline.ProductMain.cursor;
import static com.jalbevel.fruitvegonline.ProductMain.formatter;
import static com.jalbevel.fruitvegonline.ProductMain.prdList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a reference to the caller's list, not a copy, so the removals made here on delete change
 * that same list.
 */
class PrdDisplayListAdapter extends BaseAdapter {
	private List<Product> dataprddisp;

	/**
	 * The context argument is not stored; every view, dialog and toast here is built from
	 * ProductMain's shared context instead.
	 */
	public PrdDisplayListAdapter(Context context, List<Product> dataprddisp) {
		this.dataprddisp = dataprddisp;

	}

	/**
	 * The row count comes straight from the list, so an empty list shows no rows.
	 */
	public int getCount() {
		return dataprddisp.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Creates or reuses a row, fills it from the product at position, and attaches fresh edit and
	 * delete listeners on every call. Because a recycled row gets new listeners each time, its
	 * buttons always act on the product it was bound to last, captured here as tempProduct and
	 * position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final ViewHolder holder;
		// Inflating and looking up the child views happens only for a new row; the holder is
		// stored as the view's tag so a recycled row skips the findViewById calls.
		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with a null parent, so the layout's root layout_ attributes are not applied
			// here and the list supplies the row's size.
			view = mInflater.inflate(R.layout.prddisplaylist, null);

			holder = new ViewHolder();

			holder.textprddispidd = (TextView) view
					.findViewById(R.id.textprddispidd);

			holder.textprddispshortname = (TextView) view
					.findViewById(R.id.textprddispshortname);

			holder.textprddisplongname = (TextView) view
					.findViewById(R.id.textprddisplongname);

			holder.textprddispcategory = (TextView) view
					.findViewById(R.id.textprddispcategory);

			holder.textprddispprice = (TextView) view
					.findViewById(R.id.textprddispprice);

			holder.textprdpurchprice = (TextView) view
					.findViewById(R.id.textprdpurchprice);

			holder.textprdbagweight = (TextView) view
					.findViewById(R.id.textprdbagweight);

			holder.textprddispbase = (TextView) view
					.findViewById(R.id.textprddispbase);

			holder.textprddispbaseunit = (TextView) view
					.findViewById(R.id.textprddispbaseunit);

			holder.textprddispeditprc = (TextView) view
					.findViewById(R.id.textprddispeditprc);

			holder.textprddispweighttyp = (TextView) view
					.findViewById(R.id.textprddispweighttyp);

			holder.buttonprddispedit = (Button) view
					.findViewById(R.id.buttonprddispedit);

			holder.buttonprddispdelete = (Button) view
					.findViewById(R.id.buttonprddispdelete);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// tempProduct is the same object held in the list, so the edit form's save changes it in
		// place and the next redraw shows the new values.
		Product tempProduct = (Product) dataprddisp.get(position);

		// Each text is built by concatenating with an empty string, which turns numbers into text;
		// a null name shows as the word null rather than throwing.
		holder.textprddispidd.setText("" + tempProduct.getId());
		holder.textprddispshortname.setText(""
				+ tempProduct.getPrdShortName());
		holder.textprddisplongname.setText(""
				+ tempProduct.getPrdLongName());
		holder.textprdbagweight.setText(""
				+ formatter.format(tempProduct.getBagWeight()));
		// Bag weight and both prices go through the shared formatter, and the two prices get the
		// shared currency symbol in front of the formatted number.
		holder.textprdpurchprice.setText(currsymbllll
				+ formatter.format(tempProduct.getPrdPurchasePrice()));
		holder.textprddispprice.setText(currsymbllll
				+ formatter.format(tempProduct.getPrdRetailPrice()));
		holder.textprddispbase.setText(""
				+ tempProduct.getBase());

		// A product without a category or base unit shows an empty field instead of failing on the
		// null reference.
		if (tempProduct.getCategoryType() != null) {
			holder.textprddispcategory.setText(""
					+ tempProduct.getCategoryType().getCategoryName());
		} else {
			holder.textprddispcategory.setText("");
		}

		if (tempProduct.getBaseUnitType() != null) {
			holder.textprddispbaseunit.setText(""
					+ tempProduct.getBaseUnitType().getBaseUnitName());
		} else {
			holder.textprddispbaseunit.setText("");
		}

		// The price-edit flag is tested with equalsIgnoreCase on the stored string, so it must be
		// non-null; any value other than yes, in any case, shows No.
		if (tempProduct.getPrdPriceEdit().equalsIgnoreCase("yes")) {
			holder.textprddispeditprc.setText("Yes");
		} else {

			holder.textprddispeditprc.setText("No");
		}

		// Weight mode codes: "2" shows Manual, "1" shows Auto, and anything else, including "0",
		// shows None. The edit form maps the same codes to its three radio buttons.
		String weightValue = tempProduct.getWeightAuto();
		if (weightValue.equalsIgnoreCase("2")) {

			holder.textprddispweighttyp.setText("Manual");

		} else if (weightValue.equalsIgnoreCase("1")) {

			holder.textprddispweighttyp.setText("Auto");

		} else {
			holder.textprddispweighttyp.setText("None");
		}
		// Capture button clicks on ListView items
		holder.buttonprddispedit.setOnClickListener(new View.OnClickListener() {
			// These fields hold the edit form's widgets and spinner adapters so the helper methods
			// below can share them; a separate set exists for each listener, that is for each bind
			// of a row.
			private EditText edtshortname, edtlongname, edtprice,
					edtpricepurchase, edtbagweight, edtbase, edttaxrate, edtuploadimage;
			private Button btneditbaseunit, btnaddbaseunit,
					btneditcategory, btnaddcategory, btnbrowseimage, btnsave,
					btncancel;
			private CheckBox checkBoxeditprice;
			private Spinner spinbaseunit, spincategory;
			private Dialog viewDialog112;
			private ArrayAdapter<String> adapterbaseunit, adaptercategory,
					adaptecurrency;
			private RadioButton radioButtonServer1, radioButtonServer2,
					radioButtonServer3;

			// Reads the PIN settings on each click, so a change in preferences takes effect at
			// once. The edit form opens directly unless saveapppin is exactly "yes".
			@Override
			public void onClick(View v) {

				SharedPreferences sharepref = PreferenceManager
						.getDefaultSharedPreferences(cont);
				String saveapppin = sharepref.getString("saveapppin", "no");
				String appin = sharepref.getString("apppin", "");

				if (saveapppin.equals("yes")) {

					// The PIN dialog dims the screen behind it, has no title and spans the full
					// width; it is cancelable, so the back key closes it without editing.
					final Dialog viewDialogftp44 = new Dialog(cont);

					viewDialogftp44.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND,
							WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					// requestWindowFeature is called before setContentView, the order Android
					// requires for window features.
					viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater layoutInflaterftppspin = (LayoutInflater) cont
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customViewProgressftp = layoutInflaterftppspin
							.inflate(R.layout.apppinopen, null);

					viewDialogftp44.setContentView(customViewProgressftp);
					viewDialogftp44.setCancelable(true);
					viewDialogftp44.getWindow().setLayout(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// If setting the transparent background throws, the trace is printed and the
					// dialog is still shown with its default background.
					try {
						viewDialogftp44.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
					} catch (Exception e) {
						e.printStackTrace();
					}
					viewDialogftp44.show();

					final EditText enterpin = (EditText) customViewProgressftp
							.findViewById(R.id.enterpin);

					Button openpin = (Button) customViewProgressftp
							.findViewById(R.id.openpin);
					openpin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String enterapppinnn = enterpin.getText()
									.toString().trim();

							// The trimmed entry is compared with the stored PIN ignoring case; on
							// a mismatch a toast appears and the dialog stays open for another
							// try.
							if (!appin.equalsIgnoreCase(enterapppinnn)) {

								Toast.makeText(
										cont,
										"PIN not match. Please enter correct Old PIN.",
										1).show();

							} else {

								// The PIN dialog is closed before the edit form is built and
								// shown.
								viewDialogftp44.dismiss();
								editProduct();

							}

						}
					});

				} else {
					editProduct();
				}

			}

			// Builds and shows the edit form, then wires its buttons and fills it. The spinners
			// must be loaded before loadEditProductData, which looks up the product's base unit
			// and category in adapterbaseunit and adaptercategory; with the order reversed those
			// adapters would still be null on the first open.
			private void editProduct() {
				viewDialog112 = new Dialog(cont);

				viewDialog112.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND,
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				// As in the PIN dialog, the no-title feature is requested before any content is
				// set.
				viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// Create view from xml layout to add in dialog.
				LayoutInflater layoutInflater21st = (LayoutInflater) cont
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // layout of the dialog.
                View customView112 = layoutInflater21st.inflate(
                        R.layout.productsetting_layout, null);

                // Setting layout for the dialog
                viewDialog112.setContentView(customView112);

				viewDialog112.getWindow().setLayout(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				viewDialog112.show();

                spinbaseunit = (Spinner) customView112
						.findViewById(R.id.spinbaseunit);
                spincategory = (Spinner) customView112
						.findViewById(R.id.spincategory);

                edttaxrate = (EditText) customView112
						.findViewById(R.id.edttaxrate);
                edtshortname = (EditText) customView112
						.findViewById(R.id.edtshortname);
                edtlongname = (EditText) customView112
						.findViewById(R.id.edtlongname);

                edtuploadimage = (EditText) customView112.findViewById(R.id.edtuploadimage);
				radioButtonServer1 = (RadioButton) customView112
						.findViewById(R.id.radioButtonServer1);
				radioButtonServer2 = (RadioButton) customView112
						.findViewById(R.id.radioButtonServer2);
				radioButtonServer3 = (RadioButton) customView112
						.findViewById(R.id.radioButtonServer3);
				checkBoxeditprice = (CheckBox) customView112
						.findViewById(R.id.checkBoxeditprice);
				edtprice = (EditText) customView112
						.findViewById(R.id.edtprice);
				edtpricepurchase = (EditText) customView112
						.findViewById(R.id.edtpricepurchase);
				edtbagweight = (EditText) customView112
						.findViewById(R.id.edtbagweight);
				edtbase = (EditText) customView112
						.findViewById(R.id.edtbase);
				btnaddbaseunit = (Button) customView112
						.findViewById(R.id.btnaddbaseunit);
				// Each helper call only attaches a click listener; nothing runs until the user
				// taps that button.
				addBaseUnit(btnaddbaseunit);
				btneditbaseunit = (Button) customView112
						.findViewById(R.id.btneditbaseunit);
				editBaseUnit(btneditbaseunit);
				btnaddcategory = (Button) customView112
						.findViewById(R.id.btnaddcategory);
				addCategory(btnaddcategory);
				btneditcategory = (Button) customView112
						.findViewById(R.id.btneditcategory);
				editCategory(btneditcategory);

				btnbrowseimage = (Button) customView112
						.findViewById(R.id.btnbrowseimage);
				chooseImageFileButton(btnbrowseimage);
				btnsave = (Button) customView112.findViewById(R.id.btnsave);
				saveProduct(btnsave);
				btncancel = (Button) customView112
						.findViewById(R.id.btncancel);
				btncancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewDialog112.dismiss();
					}
				});

				loadBaseUnit(spinbaseunit);
				loadCategory(spincategory);

				loadEditProductData();

			}

			// Copies the product into the form. Numbers are written with plain string
			// concatenation, not the shared formatter, so a price of 2.5 appears as "2.5" here
			// even where the list row shows a formatted value.
			private void loadEditProductData() {
				edtshortname.setText(""
						+ tempProduct.getPrdShortName());
				edtlongname.setText(""
						+ tempProduct.getPrdLongName());
				edtuploadimage.setText(""
						+ tempProduct.getPrdImage());
				edtprice.setText(""
						+ tempProduct.getPrdRetailPrice());
				edtpricepurchase.setText(""
						+ tempProduct.getPrdPurchasePrice());
				edtbagweight.setText(""
						+ tempProduct.getBagWeight());
				edttaxrate.setText(""
						+ tempProduct.getPrdTaxRate());
				edtbase.setText(""
						+ tempProduct.getBase());

				if (tempProduct.getPrdPriceEdit().equalsIgnoreCase("yes")) {

					checkBoxeditprice.setChecked(true);

				} else {

					checkBoxeditprice.setChecked(false);
				}

				// Maps the weight code back to the radio buttons: "2" checks the third, "1" the
				// second, anything else the first; saveProduct reverses this mapping.
				String weightValue = tempProduct.getWeightAuto();
				if (weightValue.equalsIgnoreCase("2")) {

					radioButtonServer1.setChecked(false);
					radioButtonServer2.setChecked(false);
					radioButtonServer3.setChecked(true);

				} else if (weightValue.equalsIgnoreCase("1")) {

					radioButtonServer1.setChecked(false);
					radioButtonServer2.setChecked(true);
					radioButtonServer3.setChecked(false);

				} else {

					radioButtonServer1.setChecked(true);
					radioButtonServer2.setChecked(false);
					radioButtonServer3.setChecked(false);

				}
				// getPosition returns the index of the first equal name in the adapter, where
				// index 0 is the blank entry; for a base unit listed after the blank and one other
				// unit, that index is 2.
				if (tempProduct.getBaseUnitType() != null) {
					String strbaseunit = tempProduct.getBaseUnitType()
							.getBaseUnitName();
					int spinbaseunitposition = this.adapterbaseunit
							.getPosition(strbaseunit);
					spinbaseunit.setSelection(spinbaseunitposition);
				}
				if (tempProduct.getCategoryType() != null) {
					String strcategory = tempProduct.getCategoryType()
							.getCategoryName();
					int spincategoryposition = this.adaptercategory
							.getPosition(strcategory);
					spincategory.setSelection(spincategoryposition);
				}
			}

			// Fetches every stored base unit by first counting them and passing that count as the
			// maximum record number to find, then lists their names behind a blank first entry.
			// For example, with three stored units the spinner holds four items, and index 0 means
			// none; saveProduct turns that blank choice into a null base unit.
			private void loadBaseUnit(Spinner spinbaseunit2) {

				long count = (Long) DaoService.getInstance(cont).executeService(
						"BaseUnit", "count", new BaseUnit(), null);
				ExtraParams extparams = new ExtraParams();
				extparams.setMaxrecord(count);
				List<BaseUnit> dropbaseunit = (List<BaseUnit>) DaoService
						.getInstance(cont).executeService("BaseUnit", "find",
								new BaseUnit(), extparams);

				List<String> baseunitlist = new ArrayList<String>();

				// The list is new and empty at this point, so the blank entry is always added and
				// sits at index 0.
				if (!baseunitlist.contains("")) {
					baseunitlist.add("");
				}
				for (BaseUnit basetunit : dropbaseunit) {
					baseunitlist.add(basetunit.getBaseUnitName());
				}

				adapterbaseunit = new ArrayAdapter<String>(cont,
						android.R.layout.simple_dropdown_item_1line,
						baseunitlist);
				spinbaseunit2.setAdapter(adapterbaseunit);

			}

			// Same scheme as loadBaseUnit for categories: count, fetch up to that many, then the
			// names after a blank entry at index 0. It replaces adaptercategory each time, so
			// callers must read positions from the new adapter after calling it.
			private void loadCategory(Spinner spincategory2) {

				long count = (Long) DaoService.getInstance(cont).executeService(
						"Category", "count", new Category(), null);
				ExtraParams extparams = new ExtraParams();
				extparams.setMaxrecord(count);
				List<Category> dropcategory = (List<Category>) DaoService
						.getInstance(cont).executeService("Category", "find",
								new Category(), extparams);

				List<String> categorylist = new ArrayList<String>();

				if (!categorylist.contains("")) {
					categorylist.add("");
				}
				for (Category ctgry : dropcategory) {
					categorylist.add(ctgry.getCategoryName());
				}

				adaptercategory = new ArrayAdapter<String>(cont,
						android.R.layout.simple_dropdown_item_1line,
						categorylist);
				spincategory2.setAdapter(adaptercategory);

			}

			// Lets the user rename the category selected in the spinner; a blank selection opens
			// nothing. The name is looked up in storage and, when found, the shared catgry becomes
			// that stored record so the update below is applied to it; with no match catgry stays
			// a new object carrying only the name.
			private void editCategory(Button btneditcategory2) {

				btneditcategory2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						String prd_baseunit = spincategory.getSelectedItem()
								.toString().trim();
						System.out.println("prd_baseunit==" + prd_baseunit);

						if (prd_baseunit.length() > 0) {

							long count = (Long) DaoService.getInstance(cont)
									.executeService("Category", "count",
											new Category(), null);
							ExtraParams extparams = new ExtraParams();
							extparams.setMaxrecord(count);

							catgry = new Category();
							catgry.setCategoryName(prd_baseunit);
							List<Category> finduser = (List<Category>) DaoService
									.getInstance(cont).executeService(
											"Category", "find", catgry,
											extparams);
							if (finduser.size() > 0) {
								catgry = finduser.get(0);
							}

							// Create EditText
							final LinearLayout ll = new LinearLayout(cont);
							ll.setOrientation(LinearLayout.VERTICAL);
							// Sizes are density-independent values converted to pixels: at a
							// display density of 2.0 the padding is 40 px, the input height 110 px
							// and the input's side padding half of the padding, 20 px.
							int padding = (int) (20 * cont.getResources()
									.getDisplayMetrics().density);
							ll.setPadding(padding, padding, padding, 0);
							final EditText input = new EditText(cont);
							input.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT, (int) (55 * cont.getResources()
											.getDisplayMetrics().density)));
							input.setText(prd_baseunit);
							input.setHint("Category Name");
							input.setSingleLine(true);
							input.setPadding(padding / 2, 0, padding / 2, 0);
							input.setBackgroundResource(R.drawable.bg_edittext);
							input.setTextColor(Color.parseColor("#2D3748"));
							ll.addView(input);

							AlertDialog.Builder alert = new AlertDialog.Builder(
									cont);
							alert.setTitle("Edit Category");

							alert.setView(ll);
							alert.setPositiveButton("Update",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											String baseunitname = input
													.getText().toString()
													.trim();

											// An empty name is refused with a toast and nothing is
											// stored.
											if (baseunitname != null
													&& !baseunitname.isEmpty()) {
												catgry.setCategoryName(baseunitname);

												DaoService
														.getInstance(cont)
														.executeService(
																"Category",
																"update",
																catgry, null);
												dialog.dismiss();
												// The spinner is reloaded so the renamed entry
												// appears, and the new name is then selected only if
												// the refreshed adapter contains it.
												loadCategory(spincategory);

												int spincategoryposition = adaptercategory
														.getPosition(baseunitname);
												if (spincategoryposition >= 0)
													spincategory
															.setSelection(spincategoryposition);

												Toast.makeText(cont,
												"Category updated successfully",
														0).show();
											} else {
												Toast.makeText(cont,
														"Category name cannot be empty",
														0).show();
											}
										}
									});

							alert.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											dialog.cancel();
										}
									});

							alert.show();

						}
					}
				});
			}

			// Renames the selected base unit the same way editCategory renames a category, working
			// on the shared bsunit; a blank spinner selection opens nothing.
			private void editBaseUnit(Button btneditbaseunit2) {
				btneditbaseunit2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						String prd_baseunit = spinbaseunit.getSelectedItem()
								.toString().trim();
						System.out.println("prd_baseunit==" + prd_baseunit);

						if (prd_baseunit.length() > 0) {

							long count = (Long) DaoService.getInstance(cont)
									.executeService("BaseUnit", "count",
											new BaseUnit(), null);
							ExtraParams extparams = new ExtraParams();
							extparams.setMaxrecord(count);

							bsunit = new BaseUnit();
							bsunit.setBaseUnitName(prd_baseunit);
							List<BaseUnit> finduser = (List<BaseUnit>) DaoService
									.getInstance(cont).executeService(
											"BaseUnit", "find", bsunit,
											extparams);
							if (finduser.size() > 0) {
								bsunit = finduser.get(0);
							}

							// Create EditText
							final LinearLayout ll = new LinearLayout(cont);
							ll.setOrientation(LinearLayout.VERTICAL);
							int padding = (int) (20 * cont.getResources()
									.getDisplayMetrics().density);
							ll.setPadding(padding, padding, padding, 0);
							final EditText input = new EditText(cont);
							input.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT, (int) (55 * cont.getResources()
											.getDisplayMetrics().density)));
							input.setText(prd_baseunit);
							input.setHint("BaseUnit Name");
							input.setSingleLine(true);
							input.setPadding(padding / 2, 0, padding / 2, 0);
							input.setBackgroundResource(R.drawable.bg_edittext);
							input.setTextColor(Color.parseColor("#2D3748"));
							ll.addView(input);

							AlertDialog.Builder alert = new AlertDialog.Builder(
									cont);
							alert.setTitle("Edit BaseUnit");

							alert.setView(ll);
							alert.setPositiveButton("Edit BaseUnit",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											String baseunitname = input
													.getText().toString()
													.trim();

											// Empty input closes the dialog with a toast and
											// leaves storage untouched.
											if (baseunitname != null
													&& baseunitname.length() > 0) {
												bsunit.setBaseUnitName(baseunitname);

												DaoService
														.getInstance(cont)
														.executeService(
																"BaseUnit",
																"update",
																bsunit, null);
												dialog.dismiss();

												// Reloading replaces adapterbaseunit, so the
												// position of the new name is read from the new
												// adapter.
												loadBaseUnit(spinbaseunit);

												int spinbaseunitposition = adapterbaseunit
														.getPosition(baseunitname);
												spinbaseunit
														.setSelection(spinbaseunitposition);

												Toast.makeText(cont,
														"BaseUnit Successful Edited.",
														1).show();
											} else {
												dialog.dismiss();
												Toast.makeText(
														cont,
														"BaseUnit not saved!!!\n"
																+ "--------------------- \n"
																+ "BaseUnit Name Field is empty.",
														1).show();
											}
										}
									});

							alert.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											dialog.cancel();
										}
									});

							alert.show();

						}
					}
				});

			}

			// Asks for a name, inserts a new base unit, then reloads the spinner and selects the
			// new entry.
			private void addBaseUnit(Button btnaddbaseunit2) {

				btnaddbaseunit2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Create EditText
						final LinearLayout ll = new LinearLayout(cont);
						ll.setOrientation(LinearLayout.VERTICAL);
						int padding = (int) (20 * cont.getResources()
								.getDisplayMetrics().density);
						ll.setPadding(padding, padding, padding, 0);
						final EditText input = new EditText(cont);
						input.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, (int) (55 * cont.getResources()
										.getDisplayMetrics().density)));
						input.setText("");
						input.setHint("BaseUnit Name");
						input.setSingleLine(true);
						input.setPadding(padding / 2, 0, padding / 2, 0);
						input.setBackgroundResource(R.drawable.bg_edittext);
						input.setTextColor(Color.parseColor("#2D3748"));
						ll.addView(input);

						AlertDialog.Builder alert = new AlertDialog.Builder(
								cont);
						alert.setTitle("Add New BaseUnit");

						alert.setView(ll);
						alert.setPositiveButton("Add BaseUnit",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// bsunit is replaced with a fresh object before the name
										// check, so the shared working base unit is reset even
										// when the name turns out empty.
										bsunit = new BaseUnit();
										String baseunitname = input.getText()
												.toString().trim();
										if (baseunitname != null
												&& baseunitname.length() > 0) {
											bsunit.setBaseUnitName(baseunitname);

											DaoService
													.getInstance(cont)
													.executeService(
															"BaseUnit",
															"insert", bsunit,
															null);
											dialog.dismiss();
											loadBaseUnit(spinbaseunit);
											int spinbaseunitposition = adapterbaseunit
													.getPosition(baseunitname);
											spinbaseunit
													.setSelection(spinbaseunitposition);
											Toast.makeText(cont,
													"BaseUnit Successful Added.",
													1).show();
										} else {
											dialog.dismiss();
											Toast.makeText(
													cont,
													"BaseUnit not saved!!!\n"
															+ "--------------------- \n"
															+ "BaseUnit Name Field is empty.",
													1).show();
										}
									}
								});

						alert.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										dialog.cancel();
									}
								});

						alert.show();

					}

				});
			}

			// Category counterpart of addBaseUnit: inserts a new Category with the trimmed name,
			// reloads the spinner and selects it; an empty name is refused with a toast.
			private void addCategory(Button btnaddcategory2) {

				btnaddcategory2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Create EditText
						final LinearLayout ll = new LinearLayout(cont);
						ll.setOrientation(LinearLayout.VERTICAL);
						int padding = (int) (20 * cont.getResources()
								.getDisplayMetrics().density);
						ll.setPadding(padding, padding, padding, 0);
						final EditText input = new EditText(cont);
						input.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, (int) (55 * cont.getResources()
										.getDisplayMetrics().density)));
						input.setText("");
						input.setHint("Category Name");
						input.setSingleLine(true);
						input.setPadding(padding / 2, 0, padding / 2, 0);
						input.setBackgroundResource(R.drawable.bg_edittext);
						input.setTextColor(Color.parseColor("#2D3748"));
						ll.addView(input);

						AlertDialog.Builder alert = new AlertDialog.Builder(
								cont);
						alert.setTitle("Add New Category");

						alert.setView(ll);
						alert.setPositiveButton("Add Category",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// catgry is reset to a fresh object before the empty-name
										// check, as in addBaseUnit.
										catgry = new Category();
										String baseunitname = input.getText()
												.toString().trim();
										if (baseunitname != null
												&& baseunitname.length() > 0) {
											catgry.setCategoryName(baseunitname);

											DaoService
													.getInstance(cont)
													.executeService(
															"Category",
															"insert", catgry,
															null);
											dialog.dismiss();
											loadCategory(spincategory);
											int spincategoryposition = adaptercategory
													.getPosition(baseunitname);
											spincategory
													.setSelection(spincategoryposition);
											Toast.makeText(cont,
											"Category Successful Added.",
													1).show();
										} else {
											dialog.dismiss();
											Toast.makeText(
													cont,
													"Category not saved!!!\n"
															+ "--------------------- \n"
															+ "Category Name Field is empty.",
													1).show();
										}
									}
								});

						alert.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										dialog.cancel();
									}
								});

						alert.show();

					}

				});
			}

			// Opens a grid of images from the device's external media store; tapping one writes
			// that image's file path into the image field and closes the grid.
			private void chooseImageFileButton(Button btnbrowseimage2) {

				btnbrowseimage2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// This local dialog shadows the edit form's viewDialog112 field, so the
						// cancel and dismiss calls inside this listener close only the picker and
						// leave the edit form open.
						final Dialog viewDialog112 = new Dialog(cont);

						viewDialog112.getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND,
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);

						// Create view from xml layout to add in dialog.
						LayoutInflater layoutInflaterimg = (LayoutInflater) cont
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View customViewProgressimg = layoutInflaterimg
								.inflate(R.layout.selectproductimage, null);

						viewDialog112.setContentView(customViewProgressimg);
						viewDialog112.getWindow().setLayout(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						viewDialog112.show();

						Button btncancelimage = (Button) customViewProgressimg
								.findViewById(R.id.btncancelimage);
						btncancelimage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								viewDialog112.cancel();

							}
						});

						String[] FILE_PATHNAMEPRODUCTIMAGE = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
								MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID };

						// The query asks for bucket name, file path and id with no filter and the
						// provider's default order. It is published through ProductMain's static
						// cursor because ImageAdapter reads its rows from there.
						final Cursor imageCursor = cont.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								FILE_PATHNAMEPRODUCTIMAGE, null, null,
								null);
						cursor = imageCursor;
						// Closing the picker by cancel, an item tap or the back key dismisses it
						// and so closes this first cursor.
						viewDialog112.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								imageCursor.close();
							}
						});

						// DATA is the file path column; its index is stored in the shared field
						// that ImageAdapter reads.
						columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

						GridView imagegrid = (GridView) customViewProgressimg
								.findViewById(R.id.sdcardgrid);
						// ImageAdapter's count and contents come from the shared cursor, so that
						// cursor has to be assigned before this adapter is set.
						imagegrid.setAdapter(new ImageAdapter(cont));
						imagegrid
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent, View v,
											int position, long id) {

										String[] FILE_PATHNAMEPRODUCTIMAGEE = { MediaStore.Images.Media.DATA};

										// The tapped grid position is used as a row index into a
										// new query on the same URI with only the path column, no
										// filter and no sort order; the path at that row is read
										// and the cursor closed before the field is filled.
										cursor = cont.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FILE_PATHNAMEPRODUCTIMAGEE, null, null, null);
										columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

										cursor.moveToPosition(position);

										String path = cursor.getString(columnIndex);
										cursor.close();
										edtuploadimage.setText(""+path);
										viewDialog112.dismiss();

									}
								});

					}

				});
			}

			// Reads every field, rounds the numbers, resolves the chosen base unit and category to
			// stored records and, if the short name is not empty, writes them all into tempProduct
			// and updates it through DaoService. An invalid retail price stops here with a toast;
			// otherwise the form closes whichever way the short-name check goes.
			private void saveProduct(Button btnsave2) {

				btnsave2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						prdList = new Product();
						String shortnamee = edtshortname.getText().toString()
								.trim();
						String longnamee = edtlongname.getText().toString()
								.trim();
						String uploadimagee = edtuploadimage.getText().toString().trim();

						String prd_retail_pricee = edtprice.getText().toString().trim();
						if(prd_retail_pricee.length()<=0){
							prd_retail_pricee="0";
						}
						Double retailPricee;
						try {
							retailPricee = Double.parseDouble(prd_retail_pricee);
						} catch (NumberFormatException e) {
							Toast.makeText(cont, "Invalid price!!!", Toast.LENGTH_LONG).show();
							return;
						}
						// Formats with the shared formatter and parses the result back, so the
						// stored value has the precision the list shows. A blank field was
						// replaced by "0" above. A retail price that is not a number was rejected
						// above with a toast; in the fields below parseDouble still throws.
						retailPricee=Double.parseDouble(formatter.format(retailPricee));

						String prd_purchase_price = edtpricepurchase.getText().toString().trim();
						if(prd_purchase_price.length()<=0){
							prd_purchase_price="0";
						}
						Double purchasePrice = Double.parseDouble(prd_purchase_price);
						// Same blank-to-zero and format-then-parse round trip as the retail price;
						// for example, with a two-decimal formatter 3.456 becomes "3.46" and then
						// 3.46.
						purchasePrice=Double.parseDouble(formatter.format(purchasePrice));

						String bagweightt = edtbagweight.getText().toString().trim();
						if(bagweightt.length()<=0){
							bagweightt="0";
						}
						Double bagweight = Double.parseDouble(bagweightt);
						bagweight=Double.parseDouble(formatter.format(bagweight));

						// The base text is stored as typed and trimmed, with no blank default and
						// no number parsing.
						String basee = edtbase.getText().toString()
								.trim();
						String taxratee = edttaxrate.getText().toString()
								.trim();
						if(taxratee.length()<=0){
							taxratee="0";
						}
						Double taxrate = Double.parseDouble(taxratee);
						taxrate=Double.parseDouble(formatter.format(taxrate));

						// A non-blank base unit name is looked up in storage; a match replaces the
						// shared bsunit with the stored record, otherwise bsunit keeps a new
						// object with just that name. The blank first entry yields null, which
						// clears the product's base unit.
						String prd_baseunit = spinbaseunit.getSelectedItem()
								.toString().trim();
						if (prd_baseunit.length() > 0) {
							long count = (Long) DaoService.getInstance(cont)
									.executeService("BaseUnit", "count",
											new BaseUnit(), null);
							ExtraParams extparams = new ExtraParams();
							extparams.setMaxrecord(count);

							bsunit = new BaseUnit();
							bsunit.setBaseUnitName(prd_baseunit);
							List<BaseUnit> finduser = (List<BaseUnit>) DaoService
									.getInstance(cont).executeService(
											"BaseUnit", "find", bsunit,
											extparams);
							if (finduser.size() > 0) {
								bsunit = finduser.get(0);
							}
						} else {
							bsunit = null;
						}
						String prd_category = spincategory.getSelectedItem()
								.toString().trim();
						// The category is resolved the same way into the shared catgry, with the
						// blank entry giving null.
						if (prd_category.length() > 0) {
							long count = (Long) DaoService.getInstance(cont)
									.executeService("Category", "count",
											new Category(), null);
							ExtraParams extparams = new ExtraParams();
							extparams.setMaxrecord(count);

							catgry = new Category();
							catgry.setCategoryName(prd_category);
							List<Category> finduser = (List<Category>) DaoService
									.getInstance(cont).executeService(
											"Category", "find", catgry,
											extparams);
							if (finduser.size() > 0) {
								catgry = finduser.get(0);
							}
						} else {
							catgry = null;
						}
						String prd_price_edit = "no";
						String weightAuto = "";

						// The radio buttons give the weight code: the first checked or none
						// checked gives "0", the second "1", the third "2"; these are the codes
						// getView and loadEditProductData read back.
						if (!radioButtonServer1.isChecked()) {

							if (radioButtonServer2.isChecked()) {
								weightAuto = "1";
							} else if (radioButtonServer3.isChecked()) {
								weightAuto = "2";
							} else {
								weightAuto = "0";
							}

						} else {
							weightAuto = "0";
						}

						// The checkbox is stored as the strings yes or no, matching the
						// case-insensitive yes test used when displaying and loading.
						if (checkBoxeditprice.isChecked()) {
							prd_price_edit = "yes";
						} else {
							prd_price_edit = "no";
						}

						// The short name is the only required field; when it is blank nothing is
						// written to tempProduct or storage, and the form just closes with a
						// toast.
						if (shortnamee != null && shortnamee.length() > 0) {
							tempProduct.setPrdShortName(shortnamee);
							tempProduct.setPrdLongName(longnamee);
							tempProduct.setPrdImage(uploadimagee);
							tempProduct.setPrdPriceEdit(prd_price_edit);
							tempProduct.setWeightAuto(weightAuto);
							tempProduct.setPrdRetailPrice(retailPricee);
							tempProduct.setPrdPurchasePrice(purchasePrice);
							tempProduct.setBagWeight(bagweight);
							tempProduct.setPrdTaxRate(taxrate);
							tempProduct.setBase(basee);
							tempProduct.setBaseUnitType(bsunit);
							tempProduct.setCategoryType(catgry);

							DaoService.getInstance(cont).executeService(
									"Product", "update", tempProduct, null);

							viewDialog112.dismiss();

							// tempProduct is the list's own object, so after the update a redraw
							// through adapterprdsell shows the new values without reloading the
							// list.
							adapterprdsell.notifyDataSetChanged();
							Toast.makeText(cont, "Product Successful Edited.",
									1).show();
						} else {
							viewDialog112.dismiss();
							Toast.makeText(
									cont,
									"Product not saved!!!\n"
											+ "--------------------- \n"
											+ "Product Name Field is empty.",
									1).show();
						}
					}

				});
			}

		});

		// Same PIN gate as the edit button, followed by a confirmation that names the product by
		// its short name.
		holder.buttonprddispdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences sharepref = PreferenceManager
						.getDefaultSharedPreferences(cont);
				String saveapppin = sharepref.getString("saveapppin", "no");
				String appin = sharepref.getString("apppin", "");

				if (saveapppin.equals("yes")) {

					final Dialog viewDialogftp44 = new Dialog(cont);

					viewDialogftp44.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND,
							WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater layoutInflaterftppspin = (LayoutInflater) cont
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customViewProgressftp = layoutInflaterftppspin
							.inflate(R.layout.apppinopen, null);

					viewDialogftp44.setContentView(customViewProgressftp);
					viewDialogftp44.setCancelable(true);
					viewDialogftp44.getWindow().setLayout(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					try {
						viewDialogftp44.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
					} catch (Exception e) {
						e.printStackTrace();
					}
					viewDialogftp44.show();

					final EditText enterpin = (EditText) customViewProgressftp
							.findViewById(R.id.enterpin);

					Button openpin = (Button) customViewProgressftp
							.findViewById(R.id.openpin);
					openpin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String enterapppinnn = enterpin.getText()
									.toString().trim();

							// A wrong PIN leaves the PIN dialog open with a toast; a match closes
							// it and shows the delete confirmation.
							if (!appin.equalsIgnoreCase(enterapppinnn)) {

								Toast.makeText(cont,"PIN not match. Please enter correct Old PIN.",1).show();
							} else {

								viewDialogftp44.dismiss();

								final String contname = tempProduct
										.getPrdShortName();

								AlertDialog.Builder builder5 = new AlertDialog.Builder(
										cont);
								builder5.setTitle("Delete!!!");
								builder5.setMessage("Are you sure want to delete - " + contname
										+ " ?\n");

								builder5.setPositiveButton("Delete",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// Deletes the stored row, removes the entry from
												// dataprddisp at the position captured when this row
												// was bound and from ProductMain's full list (paging
												// and export read it), and then refreshes the list. The
												// PIN branch above ends in the same confirmation.
												DaoService.getInstance(cont)
														.executeService(
																"Product",
																"delete",
																tempProduct,
																null);
												dataprddisp.remove(position);
												ProductMain.products1.remove(tempProduct);

												adapterprdsell
														.notifyDataSetChanged();
												arg0.dismiss();
											}
										});
								builder5.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												arg0.dismiss();
											}
										});
								builder5.show();

							}

						}
					});

				} else {

					// Without a saved PIN the confirmation appears at once; its Delete button
					// repeats the storage delete, both list removals and the redraw.
					final String contname = tempProduct.getPrdShortName();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							cont);
					builder.setTitle("Delete!!!");
					builder.setMessage("Are you sure want to delete - " + contname
							+ " ?\n");

					builder.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									DaoService.getInstance(cont)
											.executeService("Product",
													"delete", tempProduct, null);
									// Removing by index shifts the later entries down by one; the
									// redraw that follows rebinds the rows, so their captured
									// positions match the list again.
									dataprddisp.remove(position);
									ProductMain.products1.remove(tempProduct);

									adapterprdsell.notifyDataSetChanged();
									arg0.dismiss();
								}
							});
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});
					builder.show();

				}
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row is filled
	 * without searching its view tree again.
	 */
	static class ViewHolder {
		public TextView textprddispidd;
		public TextView textprddispshortname;
		public TextView textprddisplongname;
		public TextView textprddispcategory;
		public TextView textprddispprice;
		public TextView textprdpurchprice;
		public TextView textprdbagweight;
		public TextView textprddispbase;
		public TextView textprddispbaseunit;
		public TextView textprddispeditprc;
		public Button buttonprddispedit;
		public Button buttonprddispdelete;
		public TextView textprddispweighttyp;
	}

	/**
	 * Grid adapter over ProductMain's static cursor: its count is the cursor's count and each cell
	 * shows the image whose path sits in the shared columnIndex column. It holds no cursor of its
	 * own, so it shows whatever query was last assigned to that field.
	 */
	public class ImageAdapter extends BaseAdapter {

		/**
		 * The context is kept only to create the ImageView cells.
		 */
		public ImageAdapter(Context context) {
			super();
			this.context = context;
		}

		private Context context;

		public int getCount() {
			return cursor.getCount();
		}

		/**
		 * Items and ids are just the position, since the picker's click handler works from the
		 * position alone.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview;

			// New cells are 100 by 100 pixels with 8-pixel padding and fit-center scaling;
			// recycled cells keep those settings and only get a new bitmap.
			if (convertView == null) {
				imageview = new ImageView(this.context);

				imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageview.setPadding(8, 8, 8, 8);
				imageview.setLayoutParams(new GridView.LayoutParams(100, 100));

			} else {
				imageview = (ImageView) convertView;
			}

			// The cursor is shared, so each bind moves it to its own row before reading the path.
			// A file that cannot be decoded leaves the cell blank.
			cursor.moveToPosition(position);
			imageview.setImageBitmap(Utility.decodeScaled(cursor.getString(columnIndex)));

			return imageview;
		}

	}
}
