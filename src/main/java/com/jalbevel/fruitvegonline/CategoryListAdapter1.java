/*
 * Same horizontal sales list, but one row per product, with the product name, its category and
 * five values from the matching row of prc1. The flags cb111 and cb222 show or hide two amount
 * columns per row. They also show or hide two header views held as static fields on
 * SalesByMonthPrd. That class's static currsymbol and formatter must be set before any row is
 * bound.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class CategoryListAdapter1 extends BaseAdapter
{
	/**
	 * prd sets the row count; cat is read at the same index, so it must hold at least as many
	 * entries as prd.
	 */
	List<String> cat, prd;
	private LayoutInflater inflater1;
	/**
	 * Each row needs five values: [0] goes to bt3, [1] to bt4, [2] to bt2, [3] to bt01 and [4] to
	 * bt5.
	 */
	private double[][] prc1;
	boolean cb111, cb222;

	public CategoryListAdapter1(Context ct, List<String> prd, List<String> cat,
			double[][] prc1, boolean cb111, boolean cb222)
	{
		inflater1 = LayoutInflater.from(ct);
		this.prc1 = prc1;
		this.cat = cat;
		this.prd = prd;
		this.cb111 = cb111;
		this.cb222 = cb222;
	}

	@Override
	public int getCount()
	{
		return prd.size();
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

		// The first inflation caches all seven text views in a holder stored as the view's tag;
		// later calls reuse it.
		if (convertsummaryView == null)
		{

			convertsummaryView = inflater1.inflate(
					R.layout.categoryhorizontallistprd, null);
			holder = new ViewHolder();
			holder.bt0 = (TextView) convertsummaryView
					.findViewById(R.id.textView000);
			holder.bt01 = (TextView) convertsummaryView
					.findViewById(R.id.textView001);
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

		// Hides both optional columns and both shared headers first, so rows reused from a pass
		// with the flags on do not keep them visible.
		SalesByMonthPrd.textviewtaxttl.setVisibility(View.INVISIBLE);
		SalesByMonthPrd.textviewsubttl.setVisibility(View.INVISIBLE);
		holder.bt4.setVisibility(View.INVISIBLE);
		holder.bt3.setVisibility(View.INVISIBLE);
		
		if(cb222)
		{
			holder.bt4.setVisibility(View.VISIBLE);
			SalesByMonthPrd.textviewtaxttl.setVisibility(View.VISIBLE);
		}
		if(cb111)
		{
			holder.bt3.setVisibility(View.VISIBLE);
			SalesByMonthPrd.textviewsubttl.setVisibility(View.VISIBLE);
		}
		
		holder.bt0.setText("" + prd.get(position));
		holder.bt1.setText("" + cat.get(position));
		holder.bt2.setText(SalesByMonthPrd.currsymbol
				+ SalesByMonthPrd.formatter.format(prc1[position][2]));
		holder.bt5.setText(SalesByMonthPrd.currsymbol
				+ SalesByMonthPrd.formatter.format(prc1[position][4]));
		holder.bt4.setText(SalesByMonthPrd.currsymbol
				+ SalesByMonthPrd.formatter.format(prc1[position][1]));
		holder.bt3.setText(SalesByMonthPrd.currsymbol
				+ SalesByMonthPrd.formatter.format(prc1[position][0]));
		// Unlike the other amounts, this value is formatted without the currency symbol.
		holder.bt01.setText("" + SalesByMonthPrd.formatter.format(prc1[position][3]));

		return convertsummaryView;
	}
	
	static class ViewHolder
	{
		TextView bt0,bt01, bt1, bt2, bt3, bt4, bt5;
	}
}
