/*
 * Fills a sales-by-category list, one row per category name. Each row reads four amounts from the
 * matching row of a two-dimensional array. Two flags decide whether the row's tax and subtotal
 * cells show, and each bind also sets the same visibility on two header labels in SalesByCategory.
 * The currency symbol and number formatter come from static members of SalesByCategory.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class SBCListAdapter extends BaseAdapter {
	private LayoutInflater inflater1;
	/**
	 * Needs at least cat.size() rows of at least four values each. Column 0 feeds the subtotal
	 * cell, 1 tax, 2 price and 3 total.
	 */
	private double[][] amounts;
	boolean showTax, showSubTotal;
	List<String> cat;

	public SBCListAdapter(Context context, List<String> cat, double[][] amount,
			boolean showSubTotl, boolean showTaxes) {
		inflater1 = LayoutInflater.from(context);
		amounts = amount;
		this.cat = cat;
		this.showSubTotal = showSubTotl;
		this.showTax = showTaxes;
	}

	public int getCount() {

		return cat.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	     ViewHolder holder;
		
		if (convertView == null) {

			// With a null parent, the root's layout attributes from XML are not applied to the
			// inflated row.
			convertView = inflater1.inflate(R.layout.categoryhorizontallist,
					null);
			holder = new ViewHolder();
			holder.categoryText = (TextView) convertView.findViewById(R.id.textView111);
			holder.priceText = (TextView) convertView.findViewById(R.id.textView222);
			holder.subTotalText = (TextView) convertView.findViewById(R.id.textView333);
		    holder.taxText = (TextView) convertView.findViewById(R.id.textView444);
		    holder.totalText = (TextView) convertView.findViewById(R.id.textView555);
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden first so a recycled row cannot keep a cell from an earlier bind. The header
		// labels get the same result from every row because the flags are fixed at construction.
		SalesByCategory.textviewsbctaxttl.setVisibility(View.INVISIBLE);
		SalesByCategory.textviewsbcsubttl.setVisibility(View.INVISIBLE);
		holder.taxText.setVisibility(View.INVISIBLE);
		holder.subTotalText.setVisibility(View.INVISIBLE);
		if (showTax) {
			holder.taxText.setVisibility(View.VISIBLE);
			SalesByCategory.textviewsbctaxttl.setVisibility(View.VISIBLE);
		}

		if (showSubTotal) {
			holder.subTotalText.setVisibility(View.VISIBLE);
			SalesByCategory.textviewsbcsubttl.setVisibility(View.VISIBLE);
		}
		holder.categoryText.setText(""+cat.get(position));
		holder.priceText.setText(SalesByCategory.currencysymbol	+ SalesByCategory.formatter.format(amounts[position][2]));
		holder.taxText.setText(SalesByCategory.currencysymbol+ SalesByCategory.formatter.format(amounts[position][1]));
		holder.subTotalText.setText(SalesByCategory.currencysymbol	+ SalesByCategory.formatter.format(amounts[position][0]));
		// Column 3 is written regardless of the flags, so the total is always visible.
		holder.totalText.setText(SalesByCategory.currencysymbol	+ SalesByCategory.formatter.format(amounts[position][3]));
		   
		return convertView;
	}

	static class ViewHolder {
		TextView  categoryText,priceText,  subTotalText, taxText, totalText;
	}
}
