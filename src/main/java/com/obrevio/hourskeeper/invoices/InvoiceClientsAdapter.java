/*
 * Adapts a list of client maps for a single-choice list. Each row shows the client name with a
 * rate label: "Daily Rate" when r_isDaily is "1", otherwise the currency sign and the formatted
 * hourly rate. A check icon is visible only on the row whose uuid equals the chosen value. Neither
 * setAdapterData nor setChoise notifies the list, so the caller must refresh it.
 */
package com.obrevio.hourskeeper.invoices;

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
import java.util.List;
import java.util.Map;

public class InvoiceClientsAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    private LayoutInflater layoutInflater;
    /**
     * Uuid of the chosen client. Null marks no row as chosen.
     */
    private String choise = null;

    public InvoiceClientsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        list = new ArrayList<Map<String, Object>>();

    }

    public void setAdapterData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    public void setChoise(String choise) {
        this.choise = choise;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView client_tv;
        ImageView choise_iv;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.choise_child, null);
            viewHolder = new ViewHolder();
            // The name and rate are shown in the layout's time_round text view.
            viewHolder.client_tv = view.findViewById(R.id.time_round);
            viewHolder.choise_iv = view.findViewById(R.id.choise_iv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = list.get(i);
        String clientName = map.get("clientName").toString();

        String r_isDaily = map.get("r_isDaily").toString();

        // Compared as a string, so any value other than "1", including "0", falls back to the
        // hourly rate.
        if (r_isDaily.equals("1")) {
            viewHolder.client_tv.setText(clientName + " (" + "Daily Rate" + ")");
        } else {
            String ratePerHour = map.get("ratePerHour").toString();
            viewHolder.client_tv.setText(clientName + " (" + Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat(ratePerHour) + ")");
        }

        String clientUuid = map.get("uuid").toString();
        // Both branches set visibility because recycled rows keep the previous state. INVISIBLE
        // keeps the icon's space in the layout.
        if (choise != null && clientUuid.equals(choise)) {
            viewHolder.choise_iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.choise_iv.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
