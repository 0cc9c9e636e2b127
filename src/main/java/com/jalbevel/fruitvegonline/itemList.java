/*
 * List adapter that shows bill lines from a list of itemDescription, one row per entry: item,
 * quantity, rate and a value formatted to two decimals. getView inflates the billlistview row once
 * and keeps its four text views in a ViewHolder stored as the view's tag, so recycled rows skip
 * the lookups. getItem returns null and getItemId returns 0 for every row, so callers cannot read
 * entries back through the adapter.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

class itemList extends BaseAdapter {

    private Context cont;
    private List<itemDescription> salepaidlist12;
    /**
     * Always shows two decimals and at least one integer digit: 3.5 shows as "3.50" and 0.456 as
     * "0.46".
     */
    NumberFormat decimalFormat_two = new DecimalFormat("#0.00");

    public itemList(Context cont1, List<itemDescription> salepaidlist13) {
        salepaidlist12 = salepaidlist13;
        cont = cont1;
    }

    @Override
    public int getCount() {
        // The row count follows the list given to the constructor, which must not be null.
        return salepaidlist12.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent so its layout params resolve, but not attached; the list
            // view attaches it itself.
            vi = LayoutInflater.from(cont).inflate(R.layout.billlistview, parent, false);
            holder = new ViewHolder();

            holder.billtxtitem = (TextView) vi.findViewById(R.id.billtxtitem);

            holder.billtxtqty = (TextView) vi.findViewById(R.id.billtxtqty);

            holder.billtxtrate = (TextView) vi.findViewById(R.id.billtxtrate);

            holder.billtxtvalue = (TextView) vi.findViewById(R.id.billtxtvalue);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final itemDescription list_billview;
        list_billview = salepaidlist12.get(position);


        // String concatenation turns each value into text before it reaches setText.
        holder.billtxtitem.setText("" + list_billview.getItem());
        holder.billtxtqty.setText("" + list_billview.getQty());

        holder.billtxtrate.setText("" + list_billview.getRate());
        holder.billtxtvalue.setText("" + decimalFormat_two.format(list_billview.getValue()));
        return vi;
    }

    public class ViewHolder {
        private TextView billtxtitem, billtxtqty, billtxtrate, billtxtvalue;

    }
}
