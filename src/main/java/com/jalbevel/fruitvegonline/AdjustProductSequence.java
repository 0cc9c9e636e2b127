/*
 * Lets the user reorder products by tapping a row and pressing up or down, which swaps the
 * selected product's sequence value with its neighbour's and saves both through the DAO service.
 * onCreate builds the screen inside the base activity's container. It counts the products, then
 * runs the "sequence" query with that count as its maximum record count, and gives the resulting
 * list to the adapter. selectedPos is shared state: the adapter's row click listener writes it,
 * the adapter reads it to decide which row to highlight, and moveUp/moveDown read and shift it.
 * After each move the list is reordered in place and the adapter is notified, so the rows and the
 * highlight change together.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.model.Product;

import java.util.ArrayList;
import java.util.List;

public class AdjustProductSequence extends PocketClinicalBaseActivity {
    private LinearLayout prdSequence;
    private Context contprdseq;
    private ListView lvprddisplistsequence;
    private PrdDisplayListAdapterSeq adapterprdseq;
    private Button btnupprdseq, btndownprdseq;
    /**
     * Starts at 0, so the first row is highlighted and is the one the buttons move until the user
     * taps another row.
     */
    private int selectedPos = 0;
    /**
     * The adapter keeps a reference to this same list, so changes made here in place show up after
     * notifyDataSetChanged. The reassignment in onCreate happens before the adapter is created.
     */
    private List<Product> products1 = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows every operation on the main thread without StrictMode penalties; the DAO calls on
        // this screen run on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        prdSequence = (LinearLayout) layoutInflater.inflate(R.layout.prdsequencelayout, null);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        prdSequence.setLayoutParams(llp);
        // layoutInflater and dataContainer come from the base activity; this screen's layout is
        // added as a child of its container.
        dataContainer.addView(prdSequence);//add view to parent
        this.contprdseq = this;
        DaoService.getInstance(this);//make sure the DAO singleton exists
        btnupprdseq = (Button) prdSequence.findViewById(R.id.btnupprdseq);
        btndownprdseq = (Button) prdSequence.findViewById(R.id.btndownprdseq);
        lvprddisplistsequence = (ListView) prdSequence.findViewById(R.id.lvprddisplistsequence);
        // The count comes first so it can be passed as the maximum record count of the sequence
        // query below.
        long cnt = (Long) DaoService.getInstance(contprdseq).executeService("Product", "count", new Product(), null);
        ExtraParams ext=new ExtraParams();
        ext.setMaxrecord(cnt);
        products1 = (List<Product>) DaoService.getInstance(contprdseq).executeService("Product", "sequence", new Product(), ext);
        adapterprdseq = new PrdDisplayListAdapterSeq(contprdseq, products1);
        lvprddisplistsequence.setAdapter(adapterprdseq);
        adapterprdseq.notifyDataSetChanged();
        btnupprdseq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveUp();
            }
        });
        btndownprdseq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveDown();
            }
        });
    }

    /**
     * Does nothing when the selection is already the last row. Example: at positions 2 and 3 with
     * sequence values 5 and 6, the neighbour becomes 5 and the current product becomes 6. The two
     * list entries swap and selectedPos becomes 3, so the highlight follows the moved product.
     */
    private void moveDown() {
        System.out.println("down selectedPos1=" + selectedPos);
        if (selectedPos < products1.size() - 1) {
            Product prd = products1.get(selectedPos + 1);
            prd.setPrdseq(prd.getPrdseq() - 1);
            // Each product is saved with its own update call, the neighbour first and then the
            // selected product.
            DaoService.getInstance(contprdseq).executeService("Product", "update", prd, null);
            Product cur = (Product) products1.get(selectedPos);
            cur.setPrdseq(cur.getPrdseq() + 1);
            DaoService.getInstance(contprdseq).executeService("Product", "update", cur, null);
            // After the removal, the neighbour slides into selectedPos, so inserting at
            // selectedPos+1 completes the swap.
            products1.remove(selectedPos);
            selectedPos++;
            products1.add(selectedPos, cur);
            adapterprdseq.notifyDataSetChanged();
            System.out.println("down selectedPos2=" + selectedPos);
        }
    }

    /**
     * Mirrors moveDown: it does nothing at position 0, otherwise it raises the neighbour above by
     * 1, lowers the current product by 1, and moves the current product one slot earlier along
     * with selectedPos.
     */
    private void moveUp() {
        if (selectedPos > 0) {
            Product prd = products1.get(selectedPos - 1);
            prd.setPrdseq(prd.getPrdseq() + 1);
            DaoService.getInstance(contprdseq).executeService("Product", "update", prd, null);
            Product cur = (Product) products1.get(selectedPos);
            cur.setPrdseq(cur.getPrdseq() - 1);
            DaoService.getInstance(contprdseq).executeService("Product", "update", cur, null);
            products1.remove(selectedPos);
            selectedPos--;
            products1.add(selectedPos, cur);
            adapterprdseq.notifyDataSetChanged();
        }
    }

    /**
     * Reads rows straight from the list it was given. getItem and getItemId return null and 0, so
     * any lookup by position has to go through the list itself.
     */
    public class PrdDisplayListAdapterSeq extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<Product> dataprddisp;

        public PrdDisplayListAdapterSeq(Context applicationContext1, List<Product> data) {
            dataprddisp = data;
            inflater = (LayoutInflater) applicationContext1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return dataprddisp.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            PrdDisplayListAdapterSeq.ViewHolder holder = null;
            // Only new rows are inflated and their views looked up. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                v = inflater.inflate(R.layout.prddisplaylistsequence, null);
                holder = new PrdDisplayListAdapterSeq.ViewHolder();
                holder.listrowsequence = (LinearLayout) v.findViewById(R.id.listrowsequence);
                holder.textprddispidd = (TextView) v.findViewById(R.id.textprddispidd);
                holder.textprddispshortname = (TextView) v.findViewById(R.id.textprddispshortname);
                holder.textprddisplongname = (TextView) v.findViewById(R.id.textprddisplongname);
                holder.textprddispcategory = (TextView) v.findViewById(R.id.textprddispcategory);
                holder.textprddispprice = (TextView) v.findViewById(R.id.textprddispprice);
                holder.textprddisppricepurch = (TextView) v.findViewById(R.id.textprddisppricepurch);
                holder.textprddispbaseunit = (TextView) v.findViewById(R.id.textprddispbaseunit);
                holder.textprddispiddseq = (TextView) v.findViewById(R.id.textprddispiddseq);
                v.setTag(holder);
            } else holder = (PrdDisplayListAdapterSeq.ViewHolder) v.getTag();
            Product prd = (Product) dataprddisp.get(position);
            holder.textprddispiddseq.setText("" + prd.getPrdseq());
            holder.textprddispidd.setText("" + prd.getId());
            holder.textprddispshortname.setText("" + prd.getPrdShortName());
            holder.textprddisplongname.setText("" + prd.getPrdLongName());
            holder.textprddispprice.setText(ProductMain.currsymbllll + ProductMain.formatter.format(prd.getPrdRetailPrice()));
            holder.textprddisppricepurch.setText(ProductMain.currsymbllll + ProductMain.formatter.format(prd.getPrdPurchasePrice()));
            if (prd.getCategoryType() != null) {
                holder.textprddispcategory.setText("" + prd.getCategoryType().getCategoryName());
            }
            if (prd.getBaseUnitType() != null) {
                holder.textprddispbaseunit.setText("" + prd.getBaseUnitType().getBaseUnitName());
            }
            // Captured in effectively final locals so the anonymous click listener can use them.
            PrdDisplayListAdapterSeq.ViewHolder finalHolder = holder;
            int pos = position;
            holder.listrowsequence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the tapped position and notifying redraws every visible row, so the
                    // check below removes the cyan from the previously selected row.
                    selectedPos = pos;
                    finalHolder.listrowsequence.setBackgroundColor(Color.CYAN);
                    notifyDataSetChanged();
                    System.out.println("selectedPos=" + selectedPos);
                }
            });
            // The background is set in both branches because rows are recycled: a reused row that
            // was cyan would otherwise stay highlighted.
            if (selectedPos == pos) {
                holder.listrowsequence.setBackgroundColor(Color.CYAN);
            } else {
                holder.listrowsequence.setBackgroundColor(Color.TRANSPARENT);
            }
            return v;
        }

        public class ViewHolder {
            public LinearLayout listrowsequence;
            public TextView textprddispidd, textprddispshortname, textprddisplongname,
                    textprddispprice, textprddisppricepurch, textprddispcategory, textprddispbaseunit, textprddispiddseq;
        }
    }

    /**
     * Back closes this screen and starts SellActivity.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent i = new Intent(AdjustProductSequence.this, SellActivity.class);
        startActivity(i);
    }
}
