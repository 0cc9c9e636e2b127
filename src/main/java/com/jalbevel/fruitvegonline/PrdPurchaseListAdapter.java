/*
 * Shows the purchase line items, one StockBeanPurchaseItemDetail per row, recycling rows through a
 * tag-stored ViewHolder. Binding copies each item into the static PurchaseActivity.sbsidpp and
 * formats prices with PurchaseActivity.formatter. A row's delete button removes the item from the
 * list the adapter was given. PurchaseActivity then recomputes its total and quick keys.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

	class PrdPurchaseListAdapter extends BaseAdapter {
	
		private LayoutInflater inflater = null;
	
		/**
		 * The caller's own list object; removals here change it directly.
		 */
		private List<StockBeanPurchaseItemDetail> data2;
	
		public PrdPurchaseListAdapter(final Context context,
				final List<StockBeanPurchaseItemDetail> data) {
			inflater = LayoutInflater.from(context);
			this.data2 = data;
	
		}
	
		@Override
		public int getCount() {
			return data2.size();
		}
	
		@Override
		public String getItem(final int position) {
			// Returns null for every position, so rows cannot be fetched through getItem.
			return null;
		}
	
		@Override
		public long getItemId(final int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
	
			ViewHolder holder = null;
			
			// Rows are inflated only when no recycled view is offered; the holder saved in the tag
			// spares the findViewById lookups on reuse.
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.currentpurchaseprdlist, null);
				holder = new ViewHolder();
				
				
				holder.textslsitemname = (TextView) convertView
						.findViewById(R.id.textslsitemname);
				holder.textslssingleprice = (TextView) convertView
						.findViewById(R.id.textslssingleprice);
				holder.textslsqty = (TextView) convertView
						.findViewById(R.id.textslsqty);
				holder.textslstotalprice = (TextView) convertView
						.findViewById(R.id.textslstotalprice);

				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);

				holder.buttonslsdelete = (Button) convertView
						.findViewById(R.id.buttonslsdelete);
				
				holder.linlayeditqty = (LinearLayout) convertView
						.findViewById(R.id.linlayeditqty);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Overwritten on every bind, so after scrolling this static holds whichever row was
			// bound last.
			PurchaseActivity.sbsidpp = data2.get(position);

			holder.textslsitemname.setText(""+PurchaseActivity.sbsidpp.getSbItemshortName());
			holder.textslssingleprice.setText(PurchaseActivity.formatter.format(PurchaseActivity.sbsidpp.getSbItemPrice()));
			holder.textslsqty.setText(""+PurchaseActivity.sbsidpp.getSbItemQty());
			holder.textslstotalprice.setText(PurchaseActivity.formatter.format(PurchaseActivity.sbsidpp.getSbItemTotalPrice()));

			// The listener is set again on each bind so it captures the position the row shows
			// now; notifyDataSetChanged rebinds rows after a removal, keeping later positions
			// current.
			holder.buttonslsdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					data2.remove(position);
					

					notifyDataSetChanged();
					
					// When the last row goes, PurchaseActivity's own item list is emptied too.
					if(data2.isEmpty()){
						
						data2.clear();
						
						PurchaseActivity.sbsidlistpp.clear();
					}
					
					PurchaseActivity.refreshTotal();
					PurchaseActivity.viewQuickKeys();
				}

			});
			
			
			

			return convertView;
		}
	
		static class ViewHolder {
			public TextView textslsitemname, textslssingleprice, textslsqty, textslstotalprice;
		
			public TextView text1, text2, text3;
		
			public Button buttonslsdelete;
			public LinearLayout linlayeditqty;
		}
	

}
