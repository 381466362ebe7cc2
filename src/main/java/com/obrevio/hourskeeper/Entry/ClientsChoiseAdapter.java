/*
 * Supplies the rows of an Android list of clients, each row showing a client name with an hourly
 * rate and a marker on the chosen row. Callers load the rows with setAdapterData and pick the
 * marked position with setChoise. getView reads each row's map by key, using today's weekday rate
 * when the row is flagged daily and the single hourly rate otherwise. Neither setter calls
 * notifyDataSetChanged, so the caller must call it for the list to redraw.
 */
package com.obrevio.hourskeeper.Entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ClientsChoiseAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<Map<String,Object>> list;
    /**
     * Starts at 0, so the first row shows the marker until setChoise is called; a position outside
     * the list marks no row.
     */
    private int choiseItem;
    public ClientsChoiseAdapter(Context c){
        this.context = c;
        layoutInflater = LayoutInflater.from(this.context);
        list = new ArrayList<>();
    }

    /**
     * Replaces the rows with the entries of listdata, so later adding to or removing from listdata
     * leaves the rows unchanged; a null listdata makes addAll throw NullPointerException.
     */
    public void setAdapterData(List<Map<String,Object>> listdata){
        list.clear();
        list.addAll(listdata);
    }
    public void setChoise(int i){
        choiseItem=i;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClientsChoiseAdapter.ViewHolder viewHolder;
        // A view is inflated only when no recycled view is passed in; the holder stored in the tag
        // saves repeated findViewById calls on reuse.
        if(view==null){
            viewHolder = new ClientsChoiseAdapter.ViewHolder();
            view = layoutInflater.inflate(R.layout.choise_child,null);
            viewHolder.client_tv = view.findViewById(R.id.time_round);
            viewHolder.choise_iv = view.findViewById(R.id.choise_iv);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ClientsChoiseAdapter.ViewHolder) view.getTag();
        }
        // Each map needs the keys r_isDaily and clientName, plus either ratePerHour or all seven
        // weekday rate keys; a missing key makes toString throw NullPointerException.
        Map<?,?> value = list.get(i);
        String rateString;
        // Only the exact string "1" selects the per-weekday rates; any other value uses
        // ratePerHour.
        if(value.get("r_isDaily").toString().equals("1")){
            String monday = value.get("r_monRate").toString();
            String tuesday = value.get("r_tueRate").toString();
            String wednesday = value.get("r_wedRate").toString();
            String thursday = value.get("r_thuRate").toString();
            String friday = value.get("r_friRate").toString();
            String saturday = value.get("r_satRate").toString();
            String sunday = value.get("r_sunRate").toString();
            // The current time and default time zone decide the weekday, so the rate shown follows
            // the device's day; on a Wednesday DAY_OF_WEEK is 4 and r_wedRate is shown.
            Calendar calendar = Calendar.getInstance();
            // pick today's rate; DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    rateString = monday;
                    break;
                case Calendar.TUESDAY:
                    rateString = tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    rateString = wednesday;
                    break;
                case Calendar.THURSDAY:
                    rateString = thursday;
                    break;
                case Calendar.FRIDAY:
                    rateString = friday;
                    break;
                case Calendar.SATURDAY:
                    rateString = saturday;
                    break;
                case Calendar.SUNDAY:
                    rateString = sunday;
                    break;
                // DAY_OF_WEEK yields only the seven cases above; this branch satisfies Java's
                // definite-assignment rule for rateString.
                default:
                    rateString = "0.0";
                    break;
            }
        }else{
            rateString = value.get("ratePerHour").toString();
        }
        // For a client named "Client A" with ratePerHour "12.5", the text is "Client A(" + the
        // selected currency sign + Utils.myFormat("12.5") + "/h)".
        viewHolder.client_tv.setText(value.get("clientName").toString()+"("+Entity.CURRENCY_SIGN[Entity.currencyIndex]+Utils.myFormat(rateString)+"/h)");
        // Both branches set visibility because a recycled view keeps the marker state from its
        // previous row.
        if(i==choiseItem){
            viewHolder.choise_iv.setVisibility(View.VISIBLE);
        }else{
            viewHolder.choise_iv.setVisibility(View.GONE);
        }
        return view;
    }
    private class ViewHolder{
        TextView client_tv;
        ImageView choise_iv;
    }
}
