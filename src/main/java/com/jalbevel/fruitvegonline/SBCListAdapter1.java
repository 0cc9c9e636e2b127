/*
 * Fills a sales-by-product list where each row shows a product, its category and five amounts from
 * the matching row of a two-dimensional array. The product and category lists are read by the same
 * position, and the product list sets the row count. Two flags toggle the tax and subtotal cells,
 * and each bind applies the same visibility to two header labels in SalesByCategoryPrd, which also
 * supplies the currency symbol and formatter.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class SBCListAdapter1 extends BaseAdapter {
	private LayoutInflater inflater1;
	private double[][] amounts;
	/**
	 * Read by the same index as prd, so it must be at least as long as prd.
	 */
	List<String> cat;
	/**
	 * Its size is the row count; amounts must have at least this many rows, each with five values.
	 */
	List<String> prd;
	boolean showTax, showSubTotal;

	public SBCListAdapter1(Context context, List<String> prd,
			List<String> cat, double[][] amount, boolean showSubTotl,
			boolean showTaxes) {
		inflater1 = LayoutInflater.from(context);
		amounts = amount;
		this.cat = cat;
		this.prd = prd;
		this.showSubTotal = showSubTotl;
		this.showTax = showTaxes;
	}

	public int getCount() {

		return prd.size();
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

			convertView = inflater1.inflate(R.layout.categoryhorizontallistprd,
					null);
			holder = new ViewHolder();
			holder.productText = (TextView) convertView.findViewById(R.id.textView000);
			holder.formattedAmountText = (TextView) convertView.findViewById(R.id.textView001);
			holder.categoryText = (TextView) convertView.findViewById(R.id.textView111);
			holder.priceText = (TextView) convertView.findViewById(R.id.textView222);
			holder.subTotalText = (TextView) convertView.findViewById(R.id.textView333);
		     holder.taxText = (TextView) convertView.findViewById(R.id.textView444);
		     holder.totalText = (TextView) convertView.findViewById(R.id.textView555);
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset to hidden on every bind so recycled rows and headers follow only the current
		// flags.
		SalesByCategoryPrd.textviewsbctaxttl.setVisibility(View.INVISIBLE);
		SalesByCategoryPrd.textviewsbcsubttl.setVisibility(View.INVISIBLE);
		holder.taxText.setVisibility(View.INVISIBLE);
		holder.subTotalText.setVisibility(View.INVISIBLE);
		if (showTax) {
			holder.taxText.setVisibility(View.VISIBLE);
			SalesByCategoryPrd.textviewsbctaxttl.setVisibility(View.VISIBLE);
		}

		if (showSubTotal) {
			holder.subTotalText.setVisibility(View.VISIBLE);
			SalesByCategoryPrd.textviewsbcsubttl.setVisibility(View.VISIBLE);
		}
		holder.productText.setText(""+prd.get(position));
		holder.categoryText.setText(""+cat.get(position));
		// Column 4 feeds the total cell, 2 price, 1 tax and 0 subtotal, each prefixed with the
		// currency symbol.
		holder.totalText.setText(SalesByCategoryPrd.currencysymbol + SalesByCategoryPrd.formatter.format(amounts[position][4]));
		holder.priceText.setText(SalesByCategoryPrd.currencysymbol+ SalesByCategoryPrd.formatter.format(amounts[position][2]));
		  
		holder.taxText.setText(SalesByCategoryPrd.currencysymbol + SalesByCategoryPrd.formatter.format(amounts[position][1]));
			
		holder.subTotalText.setText(SalesByCategoryPrd.currencysymbol	+ SalesByCategoryPrd.formatter.format(amounts[position][0]));
		   
		// Column 3 is formatted without a currency symbol, unlike the other four amounts.
		holder.formattedAmountText.setText(""+SalesByCategoryPrd.formatter.format(amounts[position][3]));

		return convertView;
	}
	static class ViewHolder {
		TextView productText, formattedAmountText,categoryText,priceText, subTotalText, taxText, totalText;
	}
}
