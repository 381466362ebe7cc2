package com.obrevio.hourskeeper.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

/** SKELETON: to be written. */
public class CurrencyAdapter extends ArrayAdapter<String> {
    public CurrencyAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setChecked(int position) {
    }
}
