/*
 * Adapts a list of Vendor records to a ListView, one row per record, filling the four text views
 * of the vendorhorizontallist layout with id, name, mobile and address. The list is held by
 * reference and read on every call.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.model.Vendor;

import java.util.List;

class ListAdapter66vv extends BaseAdapter {

	Context context;
	List<Vendor> dashboardDetailItems;
	LayoutInflater inflater;

	public ListAdapter66vv(Context context,
			List<Vendor> dashboardDetailItems) {
		super();
		this.context = context;
		this.dashboardDetailItems = dashboardDetailItems;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dashboardDetailItems.size();
	}

	@Override
	public Object getItem(int position) {
		return dashboardDetailItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are list positions, not vendor ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored, so each row is built
		// from scratch.
		View lisview = inflater.inflate(R.layout.vendorhorizontallist, null);
		
		TextView tvid = (TextView) lisview.findViewById(R.id.textView111);
		TextView tvname = (TextView) lisview.findViewById(R.id.textView222);
		TextView tvmob = (TextView) lisview.findViewById(R.id.textView333);
		TextView tvaddres = (TextView) lisview.findViewById(R.id.textView444);
		
		Vendor vendor = dashboardDetailItems.get(position);

			// "" + value turns a null vendor field into the text "null".
			tvid.setText(""	+ vendor.getId());
			tvname.setText(""	+ vendor.getVendNamenew());
			tvmob.setText(""	+ vendor.getVendMobilenew());
			tvaddres.setText(""	+ vendor.getVendaddressnew());

		return lisview;
	}

}
