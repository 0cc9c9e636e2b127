/*
 * List adapter that shows one row per entry of a String[][] of sales-by-date figures. Each row
 * shows five columns: the first is shown as is, and the other four get SalesByDate.cursymbl as a
 * prefix unless the value is "-". Row views are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ByDateListAdapter extends BaseAdapter {

    private LayoutInflater inflater1;
    private String[][] prc1;

    /**
     * Keeps the caller's array reference. Every row must have at least five entries, and entries 1
     * to 4 must be non-null, because getView indexes them and compares them to "-".
     */
    public ByDateListAdapter(Context context, String[][] pr) {
        inflater1 = LayoutInflater.from(context);
        prc1 = pr;

    }

    public int getCount() {
        return prc1.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates salesbydatedisplaylist only when no recycled view is passed in. Otherwise it reuses
     * the holder stored on the view, so findViewById runs once per created view rather than once
     * per bind.
     */
    public View getView(int pos, View cv, ViewGroup p) {

        ViewHolder holder;
        // create a new view of my layout and inflate it in the row
        if (cv == null) {
            cv = inflater1.inflate(R.layout.salesbydatedisplaylist, null);
            holder = new ViewHolder();

            holder.bt1 = (TextView) cv.findViewById(R.id.textsalesbydate);
            holder.bt2 = (TextView) cv.findViewById(R.id.textsalesbydatereceipt);
            holder.bt3 = (TextView) cv.findViewById(R.id.textsalesbydatetax);
            holder.bt4 = (TextView) cv.findViewById(R.id.textsalesbydatetotal);
            holder.bt5 = (TextView) cv.findViewById(R.id.textsalesbydatedisc);

            cv.setTag(holder);

        } else {

            holder = (ViewHolder) cv.getTag();

        }
        holder.bt1.setText(""+prc1[pos][0]);

        // A "-" placeholder is shown bare, while any other value gets the currency prefix. So with
        // a symbol of "Rs", "120.00" appears as "Rs120.00" and "-" stays "-". Columns 1 to 4 fill
        // the receipt, tax, total and discount views in that order.
        if(prc1[pos][1].equalsIgnoreCase("-")){
            holder.bt2.setText(""+prc1[pos][1]);
        }else {
            holder.bt2.setText(SalesByDate.cursymbl + prc1[pos][1]);
        }
         if(prc1[pos][2].equalsIgnoreCase("-")){
             holder.bt3.setText("" + prc1[pos][2]);
         }else {
             holder.bt3.setText(SalesByDate.cursymbl +  prc1[pos][2]);
         }
         if(prc1[pos][3].equalsIgnoreCase("-")){
             holder.bt4.setText("" +prc1[pos][3]);
         }  else {
             holder.bt4.setText(SalesByDate.cursymbl + prc1[pos][3]);
         }
         if(prc1[pos][4].equalsIgnoreCase("-")){
             holder.bt5.setText("" + prc1[pos][4]);
         }  else {
             holder.bt5.setText(SalesByDate.cursymbl + prc1[pos][4]);
         }


        return cv;
    }

    /**
     * Caches the five TextViews of one row. bt1 to bt5 are in the order used by getView.
     */
    static class ViewHolder {
        TextView bt1;
        TextView bt2;
        TextView bt3;
        TextView bt4;
        TextView bt5;


    }

}
