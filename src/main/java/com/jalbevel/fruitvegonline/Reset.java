/*
 * Each table is emptied through DaoService's "clear" service with an empty BaseEntity, in the
 * array's order, on the UI thread inside the button handler. Because the dialog is not cancelable,
 * only its two buttons close it, and both end in backToSell.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.BaseEntity;

/**
 * "Reset Data": after a confirmation, deletes every recorded sale, purchase, stock and ledger row.
 * Products, customers, vendors and the settings rows stay. Either answer returns to SellActivity.
 */
public class Reset extends PocketClinicalBaseActivity {

	/**
	 * Only these tables are cleared; a recorded table comes under the reset only once it is listed
	 * here.
	 */
	private static final String[] RECORDED_TABLES = {"Sale", "SaleProduct", "Purchase", "PurchaseProduct",
			"OpenStock", "Ladger", "VendorLadger"};
	private Context cont;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cont = this;
		new AlertDialog.Builder(cont)
				.setTitle("Reset Data")
				.setMessage("Delete all sales, purchases, stock and ladger records? Products and settings are kept.")
				.setCancelable(false)
				.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (String table : RECORDED_TABLES) {
							DaoService.getInstance(cont).executeService(table, "clear", new BaseEntity(), null);
						}
						Toast.makeText(cont, "Data Reset Successfully", Toast.LENGTH_LONG).show();
						backToSell();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backToSell();
					}
				})
				.show();
	}

	private void backToSell() {
		finish();
		Intent i = new Intent(cont, SellActivity.class);
		// CLEAR_TOP drops any screens above an existing SellActivity in the task instead of
		// stacking a new one on top of them.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
