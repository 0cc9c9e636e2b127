/*
 * Adapter that turns each category name into one row of a horizontal sales list. Each row shows
 * the name and four currency amounts taken from the matching row of prc1. Two flags, fixed when
 * the adapter is built, show or hide two of those amount columns. The same flags also show or hide
 * two header views held as static fields on SalesByMonth. SalesByMonth's static currsymbol,
 * formatter and header views must be set before the list draws.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class CategoryListAdapter extends BaseAdapter
{
	/**
	 * Sets the row count, and its order fixes the index used to read prc1.
	 */
	List<String> cat;
	private LayoutInflater inflater1;
	/**
	 * Needs at least cat.size() rows of four values each: [0] goes to bt3, [1] to bt4, [2] to bt2
	 * and [3] to bt5.
	 */
	private double[][] prc1;
	/**
	 * cb111 governs bt3 and the subtotal header; cb222 governs bt4 and the tax total header.
	 */
	boolean cb111, cb222;
	

	public CategoryListAdapter(Context ct, List<String> cat,
			double[][] prc1, boolean cb111, boolean cb222)
	{
		inflater1 = LayoutInflater.from(ct);
		this.prc1 = prc1;
		this.cat = cat;
		this.cb111 = cb111;
		this.cb222 = cb222;
	}

	@Override
	public int getCount()
	{
		return cat.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return null;
	}

	@Override
	public long getItemId(int pos)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertsummaryView,
			ViewGroup parentsummaryView)
	{
		ViewHolder holder;

		// Inflates the row and looks up its five text views only once; recycled rows get them back
		// from the tag.
		if (convertsummaryView == null)
		{

			convertsummaryView = inflater1.inflate(
					R.layout.categoryhorizontallist, null);
			holder = new ViewHolder();
			
			holder.bt1 = (TextView) convertsummaryView
					.findViewById(R.id.textView111);
			holder.bt2 = (TextView) convertsummaryView
					.findViewById(R.id.textView222);
			holder.bt3 = (TextView) convertsummaryView
					.findViewById(R.id.textView333);
			holder.bt4 = (TextView) convertsummaryView
					.findViewById(R.id.textView444);
			holder.bt5 = (TextView) convertsummaryView
					.findViewById(R.id.textView555);

			convertsummaryView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertsummaryView.getTag();
		}

		// Everything starts INVISIBLE so a recycled row never keeps an earlier binding's state,
		// and INVISIBLE still keeps the space so columns stay aligned.
		SalesByMonth.textviewtaxttl.setVisibility(View.INVISIBLE);
		SalesByMonth.textviewsubttl.setVisibility(View.INVISIBLE);
		holder.bt4.setVisibility(View.INVISIBLE);
		holder.bt3.setVisibility(View.INVISIBLE);
		
		if(cb222)
		{
			holder.bt4.setVisibility(View.VISIBLE);
			SalesByMonth.textviewtaxttl.setVisibility(View.VISIBLE);
		}
		if(cb111)
		{
			holder.bt3.setVisibility(View.VISIBLE);
			SalesByMonth.textviewsubttl.setVisibility(View.VISIBLE);
		}
		
		// String concatenation turns a null entry into the text "null" instead of throwing.
		holder.bt1.setText("" + cat.get(position));
		holder.bt2.setText(SalesByMonth.currsymbol
				+ SalesByMonth.formatter.format(prc1[position][2]));
		holder.bt4.setText(SalesByMonth.currsymbol
				+ SalesByMonth.formatter.format(prc1[position][1]));
		holder.bt3.setText(SalesByMonth.currsymbol
				+ SalesByMonth.formatter.format(prc1[position][0]));
		holder.bt5.setText(SalesByMonth.currsymbol
				+ SalesByMonth.formatter.format(prc1[position][3]));

		return convertsummaryView;
	}
	
	static class ViewHolder
	{
		TextView bt1, bt2, bt3, bt4, bt5;
	}
}
