/*
 * Turns a flat list of PayPeriodItem rows into a sectioned list for PinnedSectionListView. Each
 * type 0 item draws a pay date header, which the list pins at the top while scrolling; each type 1
 * item draws one client's period with its dates, worked time, overtime, pay and paid mark. The
 * caller fills the adapter with setAdapterData and then calls notifyDataSetChanged itself.
 * getItemViewType hands item.type to the list, so recycled rows always match their layout. A tap
 * on a client row passes that row's map to the listener set with
 * setOnPinnedSectionListClickListener.
 */
package com.obrevio.hourskeeper.payperiod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Pinned-section adapter that mixes pay date headers (type 0, pinned) with client period rows
 * (type 1).
 */
public class PayPeriodListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    private List<PayPeriodItem> list;
    /**
     * One Calendar is reused by every getView call; each use sets its time first, so no date
     * carries over from one row to the next.
     */
    private Calendar calendar;
    /**
     * Pads the minutes part to two digits, e.g. 5 gives "05".
     */
    private DecimalFormat decimalFormat;
    private OnPinnedSectionListClickListener listener;

    public PayPeriodListAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<PayPeriodItem>();
        calendar = Calendar.getInstance();
        decimalFormat = new DecimalFormat("00");
    }

    /**
     * Copies the items, because the fragment clears and refills its own list on a worker thread.
     */
    public void setAdapterData(List<PayPeriodItem> list) {
        // Clearing first makes each call replace the rows rather than append to them; nothing is
        // redrawn until the caller calls notifyDataSetChanged.
        this.list.clear();
        this.list.addAll(list);
    }

    public void setOnPinnedSectionListClickListener(OnPinnedSectionListClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the whole map of the tapped client row, with the keys getView reads, such as
     * clientName, beginTime and endTime.
     */
    public interface OnPinnedSectionListClickListener {
        void onPinnedSectionListClickListener(Map<String, Object> map);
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
        // The position doubles as the id, so ids do not stay stable across setAdapterData calls.
        return i;
    }

    class ViewHolder {
        TextView title;
        TextView client_name;
        TextView date_tv;
        TextView worked;
        TextView overtime;
        TextView paid;
        ImageView paid_iv;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        PayPeriodItem item = list.get(i);
        // Recycled views always match the row's type because getItemViewType returns item.type.
        if (view == null) {
            viewHolder = new ViewHolder();
            // type 1 is a client's period, type 0 a pay date header
            switch (item.type) {
                case 1:
                    // In a client row the header's holder field stays null, and in a header row
                    // the client fields do, so each branch below touches only its own type's
                    // fields.
                    view = LayoutInflater.from(context).inflate(R.layout.pay_period_list_child, null);
                    viewHolder.client_name = view.findViewById(R.id.client_name);
                    viewHolder.date_tv = view.findViewById(R.id.date);
                    viewHolder.worked = view.findViewById(R.id.worked);
                    viewHolder.overtime = view.findViewById(R.id.overtime);
                    viewHolder.paid = view.findViewById(R.id.paid);
                    viewHolder.paid_iv = view.findViewById(R.id.paid_iv);
                    break;
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.pinnedsectionlist_header, null);
                    viewHolder.title = view.findViewById(R.id.title);
                    break;
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> map = item.getMap();
        switch (item.type) {
            case 1:
                viewHolder.client_name.setText("" + map.get("clientName"));
                // endTime is the midnight after the period's last day, so one day is taken off.
                calendar.setTimeInMillis((long) map.get("beginTime"));
                String begin = Utils.dateStringWithoutWeekday(calendar);
                calendar.setTimeInMillis((long) map.get("endTime"));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                // Worked example: a period from the 1st to the 14th has endTime at the midnight
                // that starts the 15th, and it is shown as the 14th.
                viewHolder.date_tv.setText(begin + " - " + Utils.dateStringWithoutWeekday(calendar));

                int worked = (int) map.get("worked");
                // worked is in minutes: 135 gives "2h 15m".
                viewHolder.worked.setText(worked / 60 + "h " + decimalFormat.format(worked % 60) + "m");
                int overtime = (int) map.get("overtime");
                if (overtime > 0) {
                    viewHolder.overtime.setVisibility(View.VISIBLE);
                    viewHolder.overtime.setText("OT: " + overtime / 60 + "h " + decimalFormat.format(overtime % 60) + "m  "
                            + Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat("" + map.get("overtimePaid")));
                } else {
                    // Hidden explicitly, because a recycled row may still show an earlier row's
                    // overtime.
                    viewHolder.overtime.setVisibility(View.GONE);
                }
                viewHolder.paid.setText(Utils.mySpannableString(context,
                        Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat("" + map.get("paid"))),
                        TextView.BufferType.SPANNABLE);

                // The paid mark shows when every entry of the period is paid (isPaid 1).
                List<Integer> isPaidList = (List<Integer>) map.get("isPaidList");
                // A single 0 in the list hides the mark; an empty list contains no 0, so it shows
                // the mark.
                if (!isPaidList.contains(0)) {
                    viewHolder.paid_iv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.paid_iv.setVisibility(View.GONE);
                }

                // The fragment sets no item click listener, so the row passes its map on itself.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap does nothing. The map captured here belongs
                        // to this row, and each bind sets a new click listener, so a recycled view
                        // never passes an old row's map.
                        if (listener != null) {
                            listener.onPinnedSectionListClickListener(map);
                        }
                    }
                });
                break;
            case 0:
                calendar.setTimeInMillis((long) map.get("payDate"));
                // The header shows the day before the stored payDate, the same one-day shift
                // applied to endTime above.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                viewHolder.title.setText("Pay date: " + Utils.dateString(calendar) + "    "
                        + Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat("" + map.get("totalpaid")));
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value item.type takes, 0 and 1, because getItemViewType returns it
        // unchanged as the index of the recycled view pool.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only the headers stick to the top; client rows scroll normally.
        return viewType == 0;
    }
}
