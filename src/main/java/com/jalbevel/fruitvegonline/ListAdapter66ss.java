/*
 * Adapts a list of Supervisor records to a ListView, one row per record, showing id, name, mobile
 * and address in the four text views of the vendorhorizontallist layout. The list is held by
 * reference, so changes to it appear once the view refreshes.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.model.Supervisor;

import java.util.List;

class ListAdapter66ss extends BaseAdapter {

	Context context;
	List<Supervisor> dashboardDetailItems;
	LayoutInflater inflater;

	public ListAdapter66ss(Context context,
			List<Supervisor> dashboardDetailItems) {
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
		// Item ids are just list positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is ignored.
		View lisview = inflater.inflate(R.layout.vendorhorizontallist, null);
		
		TextView tvid = (TextView) lisview.findViewById(R.id.textView111);
		TextView tvname = (TextView) lisview.findViewById(R.id.textView222);
		TextView tvmob = (TextView) lisview.findViewById(R.id.textView333);
		TextView tvaddres = (TextView) lisview.findViewById(R.id.textView444);
		Supervisor supervisor = dashboardDetailItems.get(position);

			// "" + value writes a null field as the text "null".
			tvid.setText(""	+ supervisor.getId());
			tvname.setText(""	+ supervisor.getSupervisorNamenew());
			tvmob.setText(""	+ supervisor.getSupervisorMobilenew());
			tvaddres.setText(""	+ supervisor.getSupervisoraddressnew());

		return lisview;
	}

}
