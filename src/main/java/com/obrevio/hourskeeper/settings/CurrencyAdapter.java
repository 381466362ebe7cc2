/*
 * Draws one row for each entry of CURRENCY_SIGN, taking the name from CURRENCY_NAME at the same
 * index. CURRENCY_NAME must therefore be at least as long as CURRENCY_SIGN. The check mark follows
 * the index last given to setChecked.
 */
package com.obrevio.hourskeeper.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeepernew.R;

/**
 * Lists the currencies in the order of Entity.CURRENCY_SIGN and CURRENCY_NAME, so a row's
 * position is its currency index, and shows a check image on the chosen one.
 */
public class CurrencyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first currency shows as chosen until setChecked is called.
     */
    private int checked;

    public CurrencyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index; rows that are already drawn change only when the list redraws.
     */
    public void setChecked(int position) {
        this.checked = position;
    }

    @Override
    public int getCount() {
        return Entity.CURRENCY_SIGN.length;
    }

    @Override
    public Object getItem(int position) {
        return Entity.CURRENCY_NAME[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choise_child, null);
            holder.name = convertView.findViewById(R.id.time_round);
            holder.choise_iv = convertView.findViewById(R.id.choise_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Same text as the summary of the currency setting.
        holder.name.setText(Entity.CURRENCY_SIGN[position] + "- " + Entity.CURRENCY_NAME[position]);
        // INVISIBLE rather than GONE keeps the image's space, so the names stay aligned whether or
        // not a row is checked.
        if (checked == position) {
            holder.choise_iv.setVisibility(View.VISIBLE);
        } else {
            holder.choise_iv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        ImageView choise_iv;
    }
}
