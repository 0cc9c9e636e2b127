/*
 * Installs the shared baseactivity layout and exposes its containers, density and context to
 * subclasses, which add their own screens into dataContainer. The click handlers open the
 * MainMenuPopupList popup for sell, purchase, products or history as a drop-down under the tapped
 * view.
 */
package com.jalbevel.fruitvegonline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PocketClinicalBaseActivity extends Activity{
	
	protected LinearLayout mainContainer;
	protected LinearLayout titleContainer;
	protected RelativeLayout dataContainer;
	public DisplayMetrics dm;
	protected LayoutInflater layoutInflater;
	private MainMenuPopupList menuPopupList;
	
	public Context context;
	protected float density;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		setContentView(R.layout.baseactivity);
		
		context = this;
		
		// Must follow setContentView, because findViewById searches the content view that call
		// installs.
		getAllViews();
		
	}

	public void getAllViews(){
		titleContainer = (LinearLayout)findViewById(R.id.titleContainer);
		
		dataContainer = (RelativeLayout)findViewById(R.id.dataContainer);
		mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dataContainer.setLayoutParams(params);
		density = getApplicationContext().getResources().getDisplayMetrics().density;
		menuPopupList= new MainMenuPopupList(this);
	}
	
	
	public void onClickSell(View v){
		// The show method prepares the shared static mpopup first; showAsDropDown then anchors it
		// just under v, offset one pixel down.
		menuPopupList.showselllogin();
		MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
	}
	
	public void onClickPurchase(View v){
		menuPopupList.showPurchase();
		MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
	}
	
	public void onClickProducts(View v){
		menuPopupList.showpopupprd();
		MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
	}
	
	public void onClickHistory(View v){
		
		menuPopupList.showpopuphistory();
		MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
	}

}
