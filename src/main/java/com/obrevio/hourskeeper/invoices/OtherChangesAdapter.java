/*
 * Lists an invoice's other charges, showing each one's name, unit price and line total after the
 * current currency sign. The line total is quantity times price, raised by the tax percentage
 * given to setTax when the row's tax flag is 1.
 */
package com.obrevio.hourskeeper.invoices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherChangesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> list;
    /**
     * Percentage applied to taxed rows, so 8 means eight percent; it stays 0 until setTax is
     * called.
     */
    private double tax = 0;
    public OtherChangesAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        list = new ArrayList<Map<String, Object>>();
    }
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show until this is called again, followed by notifyDataSetChanged.
     */
    public void setAdapterDate(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
    }
    public void setTax(double tax){
        this.tax=tax;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Inflates and stores the three views only for a new row; recycled rows reuse the holder
        // kept in the tag.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=layoutInflater.inflate(R.layout.invoice_other_content, null);
            viewHolder.name=convertView.findViewById(R.id.content_name);
            viewHolder.totalmoney=convertView.findViewById(R.id.content_totalmaney);
            viewHolder.price=convertView.findViewById(R.id.content_price);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(list.get(position).get("name").toString());
        double quantity=Double.parseDouble(list.get(position).get("quantity").toString());
        double price=Double.parseDouble(list.get(position).get("price").toString());
        // Each map needs name, quantity, price and tax entries whose text parses as numbers, or
        // this row throws.
        int taxFlag=Integer.parseInt(list.get(position).get("tax").toString());
        double money=quantity*price;
        if(taxFlag==1){
            // Example: quantity 2, price 10 and tax 8 give 2 × 10 = 20, then 20 × 1.08 = 21.6.
            money=money*(1+tax/100);
        }
        // The unit price appears unformatted with a per-piece suffix, while the total goes through
        // Utils.numFormate.
        viewHolder.price.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]+price+"/p");
        viewHolder.totalmoney.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]+Utils.numFormate(money+""));
        return convertView;
    }

    class ViewHolder{
        TextView name,price,totalmoney;
    }

}
