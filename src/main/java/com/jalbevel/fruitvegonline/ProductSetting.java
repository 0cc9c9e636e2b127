/*
 * Screen for entering a new product: it reads the form fields, a tax rate, a server choice and a
 * price-edit flag, looks up the chosen base unit and category by name through DaoService, and
 * inserts a Product. Base units and categories can be added or renamed from dialogs, and each
 * change reloads its spinner and selects the new name. An image picker dialog lists device images
 * through a MediaStore cursor held in a field that the inner ImageAdapter reads, and writes the
 * chosen file path into the image field. onCreate wires the buttons, onStart fills both spinners,
 * and saving, cancelling or Back closes this screen and opens ProductMain.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.BaseColumns;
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The form is inflated into dataContainer, which is inherited from PocketClinicalBaseActivity;
 * bsunit and catgry are fields shared by the save handler and the add and edit dialogs, so
 * whichever of them ran last leaves its object there.
 */
public class ProductSetting extends PocketClinicalBaseActivity{
	private LinearLayout prdSetting;
	private Spinner spinbaseunit,spincategory;
	private Button btnaddbaseunit,btneditbaseunit,btnbrowseimage,btnsave,btncancel,btnaddcategory,btneditcategory;
	private EditText edttaxrate,edtshortname,edtlongname,edtprice,edtpricepurchase,edtbagweight,edtbase,edtuploadimage;
	private CheckBox checkBoxeditprice;
	private RadioButton radioButtonServer1,radioButtonServer2,radioButtonServer3;
	private ArrayAdapter<String> adapterbaseunit,adaptercategory;
	private Context cont;
	/**
	 * Rounds to two decimals and always uses '.' as the separator, so the text it produces can be
	 * read back by Double.parseDouble whatever the device locale is.
	 */
	public static NumberFormat formatter = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Replaced by a fresh Product on every Save click, so nothing carries over between attempts.
	 */
	protected Product prdList;
	private BaseUnit bsunit;
	private Category catgry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every StrictMode thread check is lifted for this thread, so the DaoService and
		// MediaStore calls these click handlers make on the UI thread are not reported as
		// violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so the fill-parent params are set by hand
		// before it is added to the container.
		prdSetting = (LinearLayout) layoutInflater.inflate(R.layout.productsetting_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		prdSetting.setLayoutParams(params);
		dataContainer.addView(prdSetting);
		cont=this;
		DaoService.getInstance(this);
		spinbaseunit=(Spinner)prdSetting.findViewById(R.id.spinbaseunit);
		spincategory=(Spinner)prdSetting.findViewById(R.id.spincategory);
		edttaxrate=(EditText)prdSetting.findViewById(R.id.edttaxrate);
		edtshortname=(EditText)prdSetting.findViewById(R.id.edtshortname);
		edtlongname=(EditText)prdSetting.findViewById(R.id.edtlongname);
		radioButtonServer1= (RadioButton) prdSetting.findViewById(R.id.radioButtonServer1);
		radioButtonServer2 = (RadioButton) prdSetting.findViewById(R.id.radioButtonServer2);
		radioButtonServer3 = (RadioButton) prdSetting.findViewById(R.id.radioButtonServer3);
		checkBoxeditprice=(CheckBox)prdSetting.findViewById(R.id.checkBoxeditprice);
		edtuploadimage=(EditText)prdSetting.findViewById(R.id.edtuploadimage);
		edtprice=(EditText)prdSetting.findViewById(R.id.edtprice);
		edtpricepurchase=(EditText)prdSetting.findViewById(R.id.edtpricepurchase);
		edtbagweight=(EditText)prdSetting.findViewById(R.id.edtbagweight);
		edtbase=(EditText)prdSetting.findViewById(R.id.edtbase);
		btnaddbaseunit=(Button)prdSetting.findViewById(R.id.btnaddbaseunit);
		// Each of these helpers only attaches a click listener; no database work happens until the
		// user presses the button.
		addBaseUnit(btnaddbaseunit);
		btneditbaseunit=(Button)prdSetting.findViewById(R.id.btneditbaseunit);
		editBaseUnit(btneditbaseunit);
		btnaddcategory=(Button)prdSetting.findViewById(R.id.btnaddcategory);
		addCategory(btnaddcategory);
		btneditcategory=(Button)prdSetting.findViewById(R.id.btneditcategory);
		editCategory(btneditcategory);
		btnbrowseimage=(Button)prdSetting.findViewById(R.id.btnbrowseimage);
		chooseImageFileButton(btnbrowseimage);
		btnsave=(Button)prdSetting.findViewById(R.id.btnsave);
		saveProduct(btnsave);
		btncancel=(Button)prdSetting.findViewById(R.id.btncancel);

		// Cancel discards the form without saving, closes this screen and starts ProductMain
		// again.
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent pd = new Intent(cont, ProductMain.class);
				startActivity(pd);
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent pd = new Intent(this, ProductMain.class);
		startActivity(pd);
	}
	/**
	 * The click handler reads every field, turns the numbers into two-decimal doubles, resolves
	 * the base unit and category by name, and inserts the product only when the short name is not
	 * blank; a blank short name shows an error dialog and keeps the screen open.
	 */
	private void saveProduct(Button btnsave) {
		btnsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prdList = new Product();
				String shortname= edtshortname.getText().toString().trim();
				String longname= edtlongname.getText().toString().trim();
				String imagepath= edtuploadimage.getText().toString().trim();
				String priceerit;
				String price1=edtprice.getText().toString().trim();
				// A blank field counts as 0. Text that is not a number makes parseDouble throw
				// NumberFormatException; for the price this stops the save with a message.
				String price2=price1.length()<=0?"0":price1;
				Double price3;
				try {
					price3=Double.parseDouble(price2);
				} catch (NumberFormatException e) {
					Toast.makeText(cont, "Invalid price!!!", Toast.LENGTH_LONG).show();
					return;
				}
				// Rounding is done by formatting and parsing back, for example 3.14159 becomes
				// "3.14" and then 3.14, and 7 becomes "7.00" and then 7.0.
				Double rtlprice=Double.parseDouble(formatter.format(price3));
				String purchase1=edtpricepurchase.getText().toString().trim();
				String purchase2=purchase1.length()<=0?"0":purchase1;
				Double purchase3=Double.parseDouble(purchase2);
				Double purchasePrice=Double.parseDouble(formatter.format(purchase3));
				String bagweight1=edtbagweight.getText().toString().trim();
				String bagweight2=bagweight1.length()<=0?"0":bagweight1;
				Double bagweight3=Double.parseDouble(bagweight2);
				Double bagWeight=Double.parseDouble(formatter.format(bagweight3));
				String base= edtbase.getText().toString().trim();
				String taxrate1=edttaxrate.getText().toString().trim();
				String taxrate2=taxrate1.length()<=0?"0":taxrate1;
				Double taxrate3=Double.parseDouble(taxrate2);
				Double taxrate4=Double.parseDouble(formatter.format(taxrate3));
				// Reset on each save so that a blank base-unit selection stores null, not an
				// object left over from an earlier dialog.
				bsunit=null;
				// No null check is needed because loadBaseUnit always puts a blank entry first, so
				// the spinner always has a selected item.
				String baseunit=spinbaseunit.getSelectedItem().toString().trim();
				if(baseunit.length()>0){
					// The current row count is passed to the find call through ExtraParams; the
					// same count-then-find pattern is used for every lookup in this class.
					long maxRecord=(Long) DaoService.getInstance(cont).executeService("BaseUnit", "count", new BaseUnit(), null);
					ExtraParams params=new ExtraParams();
					params.setMaxrecord(maxRecord);
					bsunit=new BaseUnit();
					bsunit.setBaseUnitName(baseunit);
					List<BaseUnit> baseUnit=(List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", bsunit, params);
					// With no match, bsunit keeps the new object that holds only the name. If the
					// blank entry is selected, bsunit stays null.
					if(baseUnit.size()>0){
						bsunit=baseUnit.get(0);
					}
				}
				// The category list has no blank entry and can be empty, in which case the spinner
				// has no selection and getSelectedItem returns null.
				String catByid=spincategory.getSelectedItem()==null?"":spincategory.getSelectedItem().toString().trim();
				if(catByid.length()>0){
					long maxRecord=(Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
					ExtraParams params=new ExtraParams();
					params.setMaxrecord(maxRecord);
					catgry=new Category();
					catgry.setCategoryName(catByid);
					List<Category> catByname=(List<Category>) DaoService.getInstance(cont).executeService("Category", "find", catgry, params);
					if(catByname.size()>0){
						catgry=catByname.get(0);
					}
				}
				// The radio choice is stored as a code through setWeightAuto: the first button
				// gives "0", the second "1", the third "2", and no choice also gives "0".
				String serverID="0";
				if (radioButtonServer1.isChecked()) {
					serverID="0";
				}else if (radioButtonServer2.isChecked()) {
					serverID="1";
				}else if (radioButtonServer3.isChecked()) {
					serverID="2";
				}else if(!radioButtonServer1.isChecked() &&!radioButtonServer2.isChecked() &&!radioButtonServer3.isChecked()){
					serverID="0";
				}
				// The checkbox is stored as the text "yes" or "no".
				if(checkBoxeditprice.isChecked()){
					priceerit= "yes";
				}else{
					priceerit= "no";
				}
				// After trim the text is never null, so only the length decides; a name of only
				// spaces counts as blank.
				if (shortname != null && shortname.length() > 0) {

					long maxRecord=(Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null);
					// The new product's sequence and id are both the current product count plus
					// one, for example 12 stored products give 13.
					int seqValue = (int) (maxRecord+1);
					prdList.setPrdseq(seqValue);
					prdList.setIdprd(seqValue);
					prdList.setPrdShortName(shortname);
					prdList.setPrdLongName(longname);
					prdList.setPrdImage(imagepath);
					prdList.setPrdPriceEdit(priceerit);
					prdList.setWeightAuto(serverID);
					prdList.setPrdRetailPrice(rtlprice);
					prdList.setPrdPurchasePrice(purchasePrice);
					prdList.setBagWeight(bagWeight);
					prdList.setPrdTaxRate(taxrate4);
					prdList.setBase(base);
					prdList.setBaseUnitType(bsunit);
					prdList.setCategoryType(catgry);
					// The success message is shown before the insert call, and the screen then
					// closes and returns to ProductMain.
					Toast.makeText(cont, "Product Successfully Saved.", Toast.LENGTH_LONG).show();
					DaoService.getInstance(cont).executeService("Product", "insert", prdList, null);
					finish();
					Intent intent = new Intent(cont, ProductMain.class);
					startActivity(intent);
				} else{
					// Nothing is stored on this branch and the form keeps what the user typed.
					new AlertDialog.Builder(cont)
					.setTitle("Error")
					.setMessage("Invalid name!!!\nSort Name should not be blank!!!")
					.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
						}
					}).show();
				}
			}
		});
	}

	/**
	 * Looks up the selected category by name, opens a dialog pre-filled with that name, and on
	 * confirm updates the found object with the new name; with no selection the button does
	 * nothing.
	 */
	private void editCategory(Button btnedit) {
		btnedit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String catByid= spincategory.getSelectedItem()==null?"":spincategory.getSelectedItem().toString().trim();
				// Writes the selected name to standard output only.
				System.out.println("prd_baseunit=="+catByid);
				if (catByid.length() > 0) {
					long maxRecord=(Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
					ExtraParams params=new ExtraParams();
					params.setMaxrecord(maxRecord);
					// If the lookup finds no row, the update below is made on this new object,
					// which holds only the name.
					catgry=new Category();
					catgry.setCategoryName(catByid);
					List<Category> catByname=(List<Category>) DaoService.getInstance(cont).executeService("Category", "find", catgry, params);
					if(catByname.size()>0){
						catgry=catByname.get(0);
					}
					// Specifying alert dialog
					AlertDialog.Builder alert = new AlertDialog.Builder(cont);
					// Set an EditText view to get user input 
					alert.setTitle("Edit Category");
					final EditText input = new EditText(cont);
					input.setText(catByid);
					input.setHint("Category Name");
					alert.setView(input);
					alert.setPositiveButton("Edit Category", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString().trim();
							if (value != null && value.length() > 0) {
								catgry.setCategoryName(value);
								DaoService.getInstance(cont).executeService("Category", "update", catgry, null);
								dialog.dismiss();
								// The spinner is rebuilt from the database first, so the new name
								// is present when its position is looked up for the selection.
								loadCategory(spincategory);
								spincategory.setSelection(adaptercategory.getPosition(value));
								Toast.makeText(cont, "Category Successful Edited.", Toast.LENGTH_LONG).show();
							}else{
								dialog.dismiss();
								Toast.makeText(cont, "Category not saved!!!\n" +
										"--------------------- \n" +
										"Category Name Field is empty.", Toast.LENGTH_LONG).show();
							}
						}
					});

					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					alert.show();
				}
			}
		});
	}
	/**
	 * Opens a dialog asking for a name and inserts a new Category when the trimmed text is not
	 * blank; the spinner is then reloaded and moved to the new entry.
	 */
	private void addCategory(Button btnadd) {
		btnadd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Specifying alert dialog
				AlertDialog.Builder alert = new AlertDialog.Builder(cont);
				// Set an EditText view to get user input 
				alert.setTitle("Add New Category");
				final EditText input = new EditText(cont);
				input.setHint("Category Name");
				alert.setView(input);
				alert.setPositiveButton("Add Category", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A new object is made on each confirm, so an earlier category is never
						// inserted again.
						catgry=new Category();
						String value = input.getText().toString().trim();
						if (value != null && value.length() > 0) {
							catgry.setCategoryName(value);
							DaoService.getInstance(cont).executeService("Category", "insert", catgry, null);
							dialog.dismiss();
							loadCategory(spincategory);
							spincategory.setSelection(adaptercategory.getPosition(value));
							Toast.makeText(cont, "Category Successful Added.", Toast.LENGTH_LONG).show();
						}else{
							dialog.dismiss();
							Toast.makeText(cont, "Category not saved!!!\n" +
									"--------------------- \n" +
									"Category Name Field is empty.", Toast.LENGTH_LONG).show();
						}
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		});
	}

	/**
	 * Same flow as editCategory, applied to the selected base unit.
	 */
	private void editBaseUnit(Button btnedit) {
		btnedit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The base-unit spinner always has at least the blank entry, so this never meets a
				// null selection; choosing the blank entry makes the button do nothing.
				final String baseunit= spinbaseunit.getSelectedItem().toString().trim();
				System.out.println("prd_baseunit=="+baseunit);
				if (baseunit.length() > 0) {
					long maxRecord=(Long) DaoService.getInstance(cont).executeService("BaseUnit", "count", new BaseUnit(), null);
					ExtraParams params=new ExtraParams();
					params.setMaxrecord(maxRecord);
					bsunit=new BaseUnit();
					bsunit.setBaseUnitName(baseunit);
					List<BaseUnit> baseUnit=(List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", bsunit, params);
					if(baseUnit.size()>0){
						bsunit=baseUnit.get(0);
					}
					// Specifying alert dialog
					AlertDialog.Builder alert = new AlertDialog.Builder(cont);
					// Set an EditText view to get user input 
					alert.setTitle("Edit BaseUnit");
					final EditText input = new EditText(cont);
					input.setText(baseunit);
					input.setHint("BaseUnit Name");
					alert.setView(input);
					alert.setPositiveButton("Edit BaseUnit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString().trim();
							if (value != null && value.length() > 0) {
								bsunit.setBaseUnitName(value);
								DaoService.getInstance(cont).executeService("BaseUnit", "update", bsunit, null);
								dialog.dismiss();
								loadBaseUnit(spinbaseunit);
								spinbaseunit.setSelection(adapterbaseunit.getPosition(value));
								Toast.makeText(cont, "BaseUnit Successful Edited.", Toast.LENGTH_LONG).show();
							}else{
								dialog.dismiss();
								Toast.makeText(cont, "BaseUnit not saved!!!\n" +
										"--------------------- \n" +
										"BaseUnit Name Field is empty.", Toast.LENGTH_LONG).show();
							}
						}
					});

					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					alert.show();
				}
			}
		});
	}

	/**
	 * Same flow as addCategory, inserting a BaseUnit and then reselecting it in the reloaded
	 * spinner.
	 */
	private void addBaseUnit(Button btnadd) {
		btnadd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(cont);
				// Set an EditText view to get user input 
				alert.setTitle("Add New BaseUnit");
				final EditText input = new EditText(cont);
				input.setHint("BaseUnit Name");
				alert.setView(input);
				alert.setPositiveButton("Add BaseUnit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						bsunit=new BaseUnit();
						String value = input.getText().toString().trim();
						if (value != null && value.length() > 0) {
							bsunit.setBaseUnitName(value);
							DaoService.getInstance(cont).executeService("BaseUnit", "insert", bsunit, null);
							dialog.dismiss();
							loadBaseUnit(spinbaseunit);
							spinbaseunit.setSelection(adapterbaseunit.getPosition(value));
							Toast.makeText(cont, "BaseUnit Successful Added.", Toast.LENGTH_LONG).show();
						}else{
							dialog.dismiss();
							Toast.makeText(cont, "BaseUnit not saved!!!\n" +
									"--------------------- \n" +
									"BaseUnit Name Field is empty.", Toast.LENGTH_LONG).show();
						}
					}
				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		});
	}

	/**
	 * Opens a full-width, untitled dialog holding a grid of device images; tapping one copies its
	 * file path into the image field and closes the dialog, and Cancel closes it without changing
	 * the field.
	 */
	private void chooseImageFileButton(Button btnbrowseIFile) {
		btnbrowseIFile.setOnClickListener(new  View.OnClickListener() 
		{   
			public void onClick(final View v) 
			{
				final Dialog viewDialog = new Dialog(cont);
				viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View views = li.inflate(R.layout.selectproductimage, null);
				viewDialog.setContentView(views);
				viewDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				viewDialog.show();

				Button btncancelimage=(Button)views.findViewById(R.id.btncancelimage);
				btncancelimage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						viewDialog.cancel();

					}
				});

				String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, BaseColumns._ID };
				// Stored in the shared field because ImageAdapter reads cursor and columnIndex to
				// count and draw the grid cells.
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
				// A final copy is kept for the dismiss listener, because the item-click handler
				// assigns a new cursor to the field before the dialog is dismissed.
				final Cursor pickerCursor = cursor;
				viewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						pickerCursor.close();
					}
				});
				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				GridView sdcardImages = (GridView) views.findViewById(R.id.sdcardgrid);
				// Must be set after cursor and columnIndex are assigned, since the adapter reads
				// both when the grid asks for its count and views.
				sdcardImages.setAdapter(new ImageAdapter(cont));
				sdcardImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						String[] projection = { MediaStore.Images.Media.DATA };

						// A second query with no sort order is made and read at the tapped
						// position, so grid position and row position are matched by the order the
						// provider returns.
						cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
						columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						cursor.moveToPosition(position);
						String filename = cursor.getString(columnIndex);
						edtuploadimage.setText(""+ filename);

						viewDialog.dismiss();
					}
				});
			}
		});
	}
	/**
	 * Shared between chooseImageFileButton and ImageAdapter; the item-click handler replaces both
	 * values with those of its own query.
	 */
	private Cursor cursor;
	private int columnIndex;
	/**
	 * Grid adapter over the shared cursor: one cell for each image row, with the position used
	 * both as the item and as its id.
	 */
	public class ImageAdapter extends BaseAdapter 
	{
		private Context context;

		public ImageAdapter(Context localContext) 
		{
			context = localContext;

		}
		public int getCount() 
		{


			// Reads the cursor field at call time, so it counts whichever query was stored there
			// last.
			return cursor.getCount();

		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView picturesView;
			// A recycled cell is reused as it is; only new cells get the 100 by 100 size, the
			// padding and the scale type.
			if (convertView == null) {
				picturesView = new ImageView(context);
				// Set size of ImageView
				picturesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				picturesView.setPadding(8, 8, 8, 8);
				picturesView.setLayoutParams(new GridView.LayoutParams(100, 100));
			}else 
			{
				picturesView = (ImageView) convertView;
			}

			// Move cursor to current position
			cursor.moveToPosition(position);
			String o = cursor.getString(columnIndex);

			// The image is loaded scaled down toward the 100-pixel cell; if it cannot be decoded the
			// cell shows no picture.
			picturesView.setImageBitmap(Utility.decodeScaled(o));
			// Return modified ImageView
			return picturesView;

		}           
	}	
	/**
	 * The spinners are reloaded each time the screen becomes visible, which also resets both
	 * selections to their first entries.
	 */
	@Override 
	protected void onStart() {
		super.onStart();
		loadBaseUnit(spinbaseunit);
		loadCategory(spincategory);
	}
	/**
	 * Builds the spinner list from every stored base unit, with a blank entry first.
	 */
	private void loadBaseUnit(Spinner strSpinner){
		long maxRecord=(Long) DaoService.getInstance(cont).executeService("BaseUnit", "count", new BaseUnit(), null);
		ExtraParams params=new ExtraParams();
		params.setMaxrecord(maxRecord);
		List<BaseUnit> strBaseList=(List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", new BaseUnit(), params);
		List<String> baseNameList=new ArrayList<String>();
		// The list is new, so the blank entry is always added; it lets the form be saved with no
		// base unit, in which case saveProduct stores null.
		if(!baseNameList.contains("")){
			baseNameList.add("");
		}
		for (BaseUnit basemaster : strBaseList) {
			baseNameList.add(basemaster.getBaseUnitName());
		}
		adapterbaseunit =new ArrayAdapter<String>(cont,R.layout.custom_spinner_list,baseNameList);
		adapterbaseunit.setDropDownViewResource(R.layout.customer_spinner) ;
		strSpinner.setAdapter(adapterbaseunit);
	}
	/**
	 * Builds the spinner list from every stored category with no blank entry, so the first
	 * category is selected by default whenever one exists.
	 */
	private void loadCategory(Spinner strSpinner){
		long maxRecord=(Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
		ExtraParams params=new ExtraParams();
		params.setMaxrecord(maxRecord);
		List<Category> strCatList=(List<Category>) DaoService.getInstance(cont).executeService("Category", "find", new Category(), params);
		List<String> catNameList=new ArrayList<String>();
		for (Category catmaster : strCatList) {
			catNameList.add(catmaster.getCategoryName());
		}
		adaptercategory =new ArrayAdapter<String>(cont,R.layout.custom_spinner_list,catNameList);
		adaptercategory.setDropDownViewResource(R.layout.customer_spinner) ;
		strSpinner.setAdapter(adaptercategory);
	}

}
