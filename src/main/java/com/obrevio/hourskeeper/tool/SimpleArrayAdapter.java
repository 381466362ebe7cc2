package com.obrevio.hourskeeper.tool;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list of strings, one text row each.
 */
public class SimpleArrayAdapter extends ArrayAdapter<String> {
    public SimpleArrayAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
