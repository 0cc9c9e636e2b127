/*
 * Lists every stored product in a screen for changing prices and lets the user narrow the list by
 * product id, name or both. onCreate inflates the layout into the inherited dataContainer, reads
 * the currency from the settings row with id 1 and wires the clear and search buttons. onStart
 * then loads the products and builds the adapter, so the adapter exists before either button can
 * filter it. The list, adapter, context and currency text are held in static fields shared across
 * the class.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ProductMainPriceChanging extends PocketClinicalBaseActivity{
	private LinearLayout prdMain;
	private static ListView lvprddisplistprc;
	protected static List<Product> productsprchg;
	protected static PrdprcchgListAdapter adapterprdprcchg;
	static Context contprchg;
	private Button btnprdclearnamechgprc,btnprdsearchcustchgprc;
	private EditText edtprdidchgprc,edtprdcustnamechgprc;
	/**
	 * Formats with two decimals and US symbols, so the separator is a dot whatever the device
	 * locale; for example 3.5 becomes "3.50".
	 */
	protected static NumberFormat formatter = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	static String currsymbllll="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits all operations on the main thread, where the DAO calls in this class run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prdMain = (LinearLayout)layoutInflater.inflate(R.layout.productspriceeditlist, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		prdMain.setLayoutParams(params);
		dataContainer.addView(prdMain);
		contprchg = this;
		DaoService ddprchg = DaoService.getInstance(this);
		lvprddisplistprc =  (ListView) prdMain.findViewById(R.id.lvprddisplist);
		AppSetting appsetting = (AppSetting)ddprchg.executeService("AppSetting", "get", new BaseEntity(1l), null);
		// Appending "" turns the currency into a String; a null currency becomes the text "null".
		currsymbllll=appsetting.getCurrency()+"" ;
		
		btnprdclearnamechgprc=(Button)prdMain.findViewById(R.id.btnprdclearnamechgprc);
		edtprdidchgprc=(EditText)prdMain.findViewById(R.id.edtprdidchgprc);
		edtprdcustnamechgprc=(EditText)prdMain.findViewById(R.id.edtprdcustnamechgprc);
		btnprdsearchcustchgprc=(Button)prdMain.findViewById(R.id.btnprdsearchcustchgprc);
		 
		btnprdclearnamechgprc.setOnClickListener(new View.OnClickListener() {
			   @Override
				public void onClick(View v) {
				   // Emptying both fields and reloading builds a new adapter from the database,
				   // which also drops any filter in effect.
				   edtprdidchgprc.setText("");
				   edtprdcustnamechgprc.setText("");
				   loadlistproducts();
			   }
		   });
		btnprdsearchcustchgprc.setOnClickListener(new View.OnClickListener() {
			   @Override
				public void onClick(View v) {
				   String idd = edtprdidchgprc.getText().toString().trim();
				   String name = edtprdcustnamechgprc.getText().toString().trim();
				   // filter text is "id#name", with "-" standing for an empty part
				   if(idd.length() <= 0 && name.length() <= 0){
						 Toast.makeText(ProductMainPriceChanging.this, "Atleast one field must to Search.", Toast.LENGTH_LONG).show();
					 }else if(idd.length() <= 0 && name.length() > 0){
					 	String searchstr = "-#"+name;
						adapterprdprcchg.getFilter().filter(searchstr);
					 }else if(idd.length() > 0 && name.length() <= 0){
						 String searchstr = idd+"#-";
						 adapterprdprcchg.getFilter().filter(searchstr);
					 }else if(idd.length() > 0 && name.length() > 0){
						 String searchstr = idd+"#"+name;
						 adapterprdprcchg.getFilter().filter(searchstr);
					 }
			   }
		   });
		
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Finishes this screen and opens ProductMain in its place.
		Intent i=new Intent(ProductMainPriceChanging.this,ProductMain.class);
		startActivity(i);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads from the database every time the screen becomes visible, so the list reflects
		// the current stored prices.
		loadlistproducts();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the statics only if this instance is still the one that set them, so a newer
		// instance's references survive an older one's destruction.
		if (contprchg == this) {
			contprchg = null;
			lvprddisplistprc = null;
			adapterprdprcchg = null;
		}
	}
	
	private void loadlistproducts() {
		// The count is used as the record limit for the find call, so for example 40 stored
		// products give a limit of 40 and all of them are fetched.
		long totalprdmrp = (Long) DaoService.getInstance(contprchg).executeService("Product", "count", new Product(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(totalprdmrp);
		productsprchg = (List<Product>) DaoService.getInstance(contprchg).executeService("Product", "find", new Product(), params);
		adapterprdprcchg = new PrdprcchgListAdapter(contprchg, productsprchg, productsprchg);
		lvprddisplistprc.setAdapter(adapterprdprcchg);
		adapterprdprcchg.notifyDataSetChanged();
	}
}
