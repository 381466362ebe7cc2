/*
 * Feeds a ListView of clients, showing each client's name and hourly rate with the current
 * currency sign. A client whose r_isDaily value is "1" shows the rate for the weekday at bind
 * time; any other client shows ratePerHour. The move icon's visibility is shared by all rows and
 * is controlled by setMoved.
 */
package com.obrevio.hourskeeper.clients;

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

public class ClientsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> list;
    private Boolean isMoved = false;
    private String currencyStr = Entity.CURRENCY_SIGN[148];

    public ClientsAdapter(Context mContext) {

        this.context = mContext;
        list = new ArrayList<Map<String, Object>>();
        inflater = LayoutInflater.from(mContext);
        // Replaces the field's initial sign with the one at the current Entity.currencyIndex;
        // setAdapterData refreshes it again.
        currencyStr = Entity.CURRENCY_SIGN[Entity.currencyIndex];
    }

    public void setAdapterData(List<Map<String, Object>> src) {
        this.list.clear();
        this.list.addAll(src);
        currencyStr = Entity.CURRENCY_SIGN[Entity.currencyIndex];
    }

    /**
     * Applies to every row on its next getView, so the list must redraw for the icons to change.
     */
    public void setMoved(Boolean isMoved){
        this.isMoved = isMoved;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clients_list_child, null);
            holder = new ViewHolder();
            holder.name_tv = convertView.findViewById(R.id.client_name);
            holder.rate_tv = convertView.findViewById(R.id.rate_tv);
            holder.move_iv = convertView.findViewById(R.id.move_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map result = (Map)list.get(position);
        holder.name_tv.setText(result.get("clientName").toString());
        String trueRate;
        String rate;
        // Weekday rates are read from r_monRate to r_sunRate; the choice is made at bind time, so
        // a list left open past midnight keeps showing the previous day's rate until its rows are
        // bound again.
        if(result.get("r_isDaily").toString().equals("1")){
            rate = result.get("r_monRate").toString();
            String tueRate = result.get("r_tueRate").toString();
            String wedRate = result.get("r_wedRate").toString();
            String thuRate = result.get("r_thuRate").toString();
            String friRate = result.get("r_friRate").toString();
            String satRate = result.get("r_satRate").toString();
            String sunRate = result.get("r_sunRate").toString();

            // Daily rates: pick the rate for today's weekday
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)){
                case Calendar.MONDAY:
                    trueRate = rate;
                    break;
                case Calendar.TUESDAY:
                    trueRate = tueRate;
                    break;
                case Calendar.WEDNESDAY:
                    trueRate = wedRate;
                    break;
                case Calendar.THURSDAY:
                    trueRate = thuRate;
                    break;
                case Calendar.FRIDAY:
                    trueRate = friRate;
                    break;
                case Calendar.SATURDAY:
                    trueRate = satRate;
                    break;
                case Calendar.SUNDAY:
                    trueRate = sunRate;
                    break;
                // DAY_OF_WEEK only yields the seven cases above; the default exists so that
                // trueRate is definitely assigned.
                default:
                    trueRate = "0.0";
            }
        }else {
            trueRate = result.get("ratePerHour").toString();
        }
        // The label is the currency sign, then the rate formatted by Utils.myFormat, then "/h".
        holder.rate_tv.setText(Utils.myBlackSpannableString(context,currencyStr +Utils.myFormat(trueRate)+ "/h"), TextView.BufferType.SPANNABLE);
        if(isMoved){
            holder.move_iv.setVisibility(View.VISIBLE);
        }else {
            holder.move_iv.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView move_iv;
        TextView name_tv;
        TextView rate_tv;

    }

}
