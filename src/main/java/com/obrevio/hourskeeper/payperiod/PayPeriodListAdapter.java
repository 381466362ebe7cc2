package com.obrevio.hourskeeper.payperiod;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.Map;

/** SKELETON: to be written. */
public class PayPeriodListAdapter extends ArrayAdapter<String> {
    public PayPeriodListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setAdapterData(List<PayPeriodItem> list) {
    }

    public void setOnPinnedSectionListClickListener(OnPinnedSectionListClickListener listener) {
    }

    public interface OnPinnedSectionListClickListener {
        void onPinnedSectionListClickListener(Map<String, Object> map);
    }
}
