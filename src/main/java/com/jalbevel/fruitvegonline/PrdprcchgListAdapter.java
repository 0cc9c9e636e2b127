/*
 * Shows a list of products with their ids, names, sell prices and purchase prices, and lets the
 * user change both prices through a dialog. The adapter keeps two lists: the full list that
 * filtering searches, and the list currently shown, which a RecordFilter replaces on each query.
 * Each row's edit button builds a dialog on ProductMainPriceChanging.contprchg. Saving writes the
 * new prices into the row's Product, passes it to DaoService as an "update", and asks the adapter
 * held in ProductMainPriceChanging.adapterprdprcchg to redraw.
 */
package com.jalbevel.fruitvegonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Product;

import java.util.ArrayList;
import java.util.List;

class PrdprcchgListAdapter extends BaseAdapter 
{
    private LayoutInflater inflater;
	/**
	 * Rows are drawn from this list: getCount and getView read it, and publishResults replaces it
	 * with each filter result.
	 */
	private List<Product> dataprddisp;
	/**
	 * The filter searches this list. It is never reassigned, and an empty query shows it as it is.
	 */
	private List<Product> dataprddisp22;
	/**
	 * Created on the first getFilter call and reused for later calls.
	 */
	private Filter fRecords;
	
	public PrdprcchgListAdapter(Context context, List<Product> dataprddisp, List<Product> dataprddisp22)
	{
		this.dataprddisp = dataprddisp;
		this.dataprddisp22=dataprddisp22;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		return dataprddisp.size();
	}

	@Override
	public Object getItem(int i) 
	{
		// Returns the position itself rather than a Product, so a caller must look the product up
		// in the shown list.
		return i;
	}

	@Override
	public long getItemId(int i) 
	{
		// Every row reports id 0.
		return 0;
	}
	
    public Filter getFilter() 
	 {
	        if (fRecords == null)
	            fRecords = new RecordFilter();
	        return fRecords;
	    }

	private class RecordFilter extends Filter 
	  {
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) 
	        {
	            
	        	FilterResults result = new FilterResults();
	             
	        	System.out.println("filter text===="+constraint);
	            
	        	// A null or empty query restores the full list, so clearing the search shows every
	        	// product again.
	        	if (constraint == null || constraint.length() == 0) {
	            	System.out.println("---------No need for filter--------");
	            	result.values = dataprddisp22;
	                result.count = dataprddisp22.size();
	            	}
	            else
	            {
	            // Declared outside the try so the catch can still publish whatever was gathered
	            // before an exception.
	            List<Product> ordersearch = new ArrayList<Product>();
	        		try {
	      	        String s1=constraint.toString();
	     
	    	        // Query format is "id#name"; "-" in either part skips that criterion
	    	        if(s1.contains("#")) 
	    	        {
	    	        String[] sp;
	    	        // "42#apple" splits into "42" and "apple". A query without "#" adds nothing
	    	        // and yields an empty list. "12#" splits into a single part, so reading sp[1]
	    	        // throws and the catch publishes the empty list.
	    	        sp = s1.split("#");
	    	        String s22,s12;
	    	        s22=sp[0].trim();
	    	        s12=sp[1].trim();
	    	            
	    	        if(!s22.equalsIgnoreCase("-"))
	    	        {
	    	        // A non-numeric id part makes parseLong throw. No product has been added yet,
	    	        // so the catch publishes an empty list.
	    	        long srchstkid=Long.parseLong(s22);
	        	    for (Product p : dataprddisp22) {
				        	long orderNo = p.getId();
				        	     if (orderNo == srchstkid)
				        	    	 ordersearch.add(p);
				            	
				         }
	           }
	    	      // Id and name matches are appended one after the other. A product already added
	    	      // by id is not added again.
	    	      if(!s12.equalsIgnoreCase("-"))
		    	  {
	    	        // The name match is a case-insensitive substring test on either the long name
	    	        // or the short name, so "app" matches both "Apple" and "PINEAPPLE". The
	    	        // duplicate check relies on Product's equals.
	    	        for (Product p : dataprddisp22) 
	    	        {
	    	       	 if ((p.getPrdLongName().toUpperCase().contains(s12.toUpperCase()) || p.getPrdShortName().toUpperCase().contains(s12.toUpperCase())) && !ordersearch.contains(p))
	    	       	 {
	    	    	 ordersearch.add(p);
	    	       	 }
	    	        }
		    	   }
	    	 }
	        
	    	        result.values = ordersearch;
	                result.count = ordersearch.size();
	             
	        	}
	            catch (Exception e) {
				e.printStackTrace();
				result.values = ordersearch;
	            result.count = ordersearch.size();
			
	        }
	        }
	            
	            return result;
	        }
	    
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) 
	        {
	            // Both branches replace the shown list and redraw. Filter runs this on the UI
	            // thread after performFiltering has built the list on a worker thread, so the
	            // shown list changes only here.
	            if (results.count == 0){
	            	System.out.println("if results.count == 0");
	            	dataprddisp =(List<Product>) results.values;
	            	notifyDataSetChanged();
	            	}
	            
	            else
	            {
	            	System.out.println("else results.count == 0");
	            dataprddisp = (List<Product>) results.values;
	    	    notifyDataSetChanged();
	            }
	        }
	    }
   

	@Override
    public View getView(final int i, View view, ViewGroup viewGroup) 
	{
        ViewHolder holder;
	
        // On the first use of a row view, it is inflated and its child views are cached in a
        // ViewHolder tag, so recycled rows skip findViewById.
        if (view == null)
        {
            view = inflater.inflate(R.layout.prddisplayprcchglist, viewGroup,false);
            holder = new ViewHolder();
            
            holder.textprddispidd = (TextView) view.findViewById(R.id.textprddispidd);
            holder.textprddispshortname = (TextView) view.findViewById(R.id.textprddispshortname);
            holder.textprddisplongname = (TextView) view.findViewById(R.id.textprddisplongname);
            holder.textprddispprice = (TextView) view.findViewById(R.id.textprddispprice);
            holder.textprddisppricepurch = (TextView) view.findViewById(R.id.textprddisppricepurch);
            holder.buttonprddispedit = (Button) view.findViewById(R.id.buttonprddispedit);
            view.setTag(holder);
                        
        } 
        else 
        {
            holder = (ViewHolder) view.getTag();
        }
        
        // Reads from the shown list, so position i follows the filtered order.
        final Product tempProduct = dataprddisp.get(i);
        
        holder.textprddispidd.setText(""+ tempProduct.getId());
        
        holder.textprddispshortname.setText(""+tempProduct.getPrdShortName());
        holder.textprddisplongname.setText(""+tempProduct.getPrdLongName());
        holder.textprddispprice.setText(""+ProductMainPriceChanging.formatter.format(tempProduct.getPrdRetailPrice()));
        holder.textprddisppricepurch.setText(""+ProductMainPriceChanging.formatter.format(tempProduct.getPrdPurchasePrice()));
         
        // A new listener is set on every bind and replaces the one left from the row's previous
        // product, so the button edits the product now shown.
        holder.buttonprddispedit.setOnClickListener(new View.OnClickListener() 
          {
        	@Override
        	public void onClick(View v) 
        	{
        		final EditText input,input1;   
        		
        		LinearLayout layout = new LinearLayout(ProductMainPriceChanging.contprchg);
  		        layout.setOrientation(LinearLayout.VERTICAL);
  		        // Converts 20 dp to pixels: at density 2.0 this is 40 px. The fields below are 55
  		        // dp tall, which is 110 px at that density.
  		        int padding = (int) (20 * ProductMainPriceChanging.contprchg.getResources().getDisplayMetrics().density);
  		        layout.setPadding(padding, padding, padding, 0);

  		        input1 = new EditText(ProductMainPriceChanging.contprchg);
  		        input1.setLayoutParams(new LinearLayout.LayoutParams(
  		                LinearLayout.LayoutParams.MATCH_PARENT,
  		                (int) (55 * ProductMainPriceChanging.contprchg.getResources().getDisplayMetrics().density)));
  		         input1.setSelectAllOnFocus(true);
  		        // Gives a numeric keyboard with a decimal point. The sign flag is not set, so the
  		        // keyboard offers no minus key.
  		        input1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
  		        // Prefilled with the formatted current sell price. Save reads it back with
  		        // Double.parseDouble, so formatted text that parser rejects counts as an invalid
  		        // price.
  		        input1.setText("" + ProductMainPriceChanging.formatter.format(tempProduct.getPrdRetailPrice()));
  		        input1.setHint("Item Sell Price");
  		        input1.setSingleLine(true);
  		        input1.setPadding(padding / 2, 0, padding / 2, 0);
  		        input1.setBackgroundResource(R.drawable.bg_edittext);
  		        input1.setTextColor(Color.parseColor("#2D3748"));
  		        layout.addView(input1);
  		        
  		        
  		        // This field holds the purchase price, and input1 above holds the sell price.
  		        input = new EditText(ProductMainPriceChanging.contprchg);
  		        input.setLayoutParams(new LinearLayout.LayoutParams(
  		                LinearLayout.LayoutParams.MATCH_PARENT,
  		                (int) (55 * ProductMainPriceChanging.contprchg.getResources().getDisplayMetrics().density)));
  		         input.setSelectAllOnFocus(true);
	  		        input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
	  		        input.setText("" + ProductMainPriceChanging.formatter.format(tempProduct.getPrdPurchasePrice()));
	  		        input.setHint("Item Purchase Price");
	  		        input.setSingleLine(true);
	  		        input.setPadding(padding / 2, 0, padding / 2, 0);
	  		        input.setBackgroundResource(R.drawable.bg_edittext);
	  		 	    input.setTextColor(Color.parseColor("#2D3748"));
	  		        layout.addView(input);
        		
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductMainPriceChanging.contprchg);
                builder.setTitle("Edit Item Price");
                builder.setView(layout);
                builder.setPositiveButton("Save",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) 
                         {
                    // Both start at 0, so a value that fails to parse stays 0. The check below
                    // then rejects it, after the invalid-price toast.
                    double prprcc1=0,salpric1=0;
                    
                    String s=input.getText().toString().trim();
                    String s2=input1.getText().toString().trim();
                    
                   // The blank check comes first, and both fields must be non-empty.
                   if(s.length()>0 && s2.length()>0) 
                  {
                    try {
						prprcc1=Double.parseDouble(s); 
						}
          			catch (Exception e) 
          			{
          				Toast.makeText(ProductMainPriceChanging.contprchg, "You Enter Invalid Price!!!", Toast.LENGTH_LONG).show();
          			}
                    try {
						salpric1=Double.parseDouble(s2); 
						}
          			catch (Exception e) 
          			{
          				Toast.makeText(ProductMainPriceChanging.contprchg, "You Enter Invalid Price!!!", Toast.LENGTH_LONG).show();
          			}
                    
                    // Rejects zero, negative and unparsed values. For example, a sell price of
                    // "12.5" with a purchase price of "0" shows the zero message and leaves the
                    // product unchanged.
                    if(!(prprcc1>0 && salpric1>0)){
                    	Toast.makeText(ProductMainPriceChanging.contprchg, "Price can not be 0.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {  
                    // Changes the Product object held by the shown list. When that list came from
                    // the filter, the same object is also in dataprddisp22, so the edit is still
                    // there after the search is cleared.
                    tempProduct.setPrdRetailPrice(salpric1);
                    tempProduct.setPrdPurchasePrice(prprcc1);
                    // Passes the edited product to DaoService under "Product" and "update", with
                    // null as the last argument. The prices are set before this call, so the
                    // object passed in already carries them.
                    DaoService.getInstance(ProductMainPriceChanging.contprchg).executeService("Product", "update", tempProduct, null);
                    
                    dialog.dismiss();
                    // Redraws through the static adapter reference so the row shows the new
                    // formatted prices.
                    ProductMainPriceChanging.adapterprdprcchg.notifyDataSetChanged();
                    }
      }
                    else
          			{
          				Toast.makeText(ProductMainPriceChanging.contprchg, "Price can not be blank.", Toast.LENGTH_LONG).show();
          			}
       		         }
                } 
                );
                // Cancel discards the typed values. Only the Save path changes the product.
                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) 
                         {
                    dialog.dismiss();
                         }
                } 
                );
                builder.show();
			}   

        	  });
        
        
        
		return view;
	}
	 
	/**
	 * Caches a row's five text views and its edit button. The holder is stored as the row view's
	 * tag.
	 */
	static class ViewHolder 
	{
		public TextView  textprddispidd,textprddispshortname,textprddisplongname,textprddispprice,textprddisppricepurch;
		public Button buttonprddispedit;
	}
}
