package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.model.Product;

import java.util.List;

/**
 * Product spinner of the "add opening stock" dialog: one row per product, labelled with its short
 * name, in the order of the list it is given.
 */
public class CustomAdapter extends ArrayAdapter<Product> {

	public CustomAdapter(Context context, int resource, List<Product> products) {
		super(context, resource, products);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return label(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return label(super.getDropDownView(position, convertView, parent), position);
	}

	private View label(View view, int position) {
		((TextView) view).setText(getItem(position).getPrdShortName());
		return view;
	}
}
