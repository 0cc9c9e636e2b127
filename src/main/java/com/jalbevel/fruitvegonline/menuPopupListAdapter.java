/*
 * List adapter that shows each string of the given list in a row built from the list_group layout,
 * in that layout's group_title text view. Rows are reused through a ViewHolder kept as the view's
 * tag, and each row's id is its position.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class menuPopupListAdapter extends BaseAdapter {

    private ArrayList<String> group;
    private LayoutInflater inflater1;

    public menuPopupListAdapter(Context context, ArrayList<String> group1) {
        group = group1;
        inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return group.size();
    }

    @Override
    public String getItem(int position) {
        return group.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout attributes on the row's root are not resolved
            // against a parent.
            vi = inflater1.inflate(R.layout.list_group, null);
            holder = new ViewHolder();

            holder.textqckcustgrpname = (TextView) vi.findViewById(R.id.group_title);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Reads through getItem, so the row shows the string at the same index.
        holder.textqckcustgrpname.setText("" + getItem(position));
        return vi;
    }


    static class ViewHolder {
        TextView textqckcustgrpname;
    }
}
