package com.obrevio.hourskeeper.reports;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.Map;

/** SKELETON: to be written. */
public class ReportsAdapter extends ArrayAdapter<String> {
    public ReportsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setType(int type) {
    }

    public void setAdapterDate(List<Map<String, Object>> list, int totalWorked, double totalPaid) {
    }
}
