/*
 * Feeds an Android list of logged work entries. Each row is a Map whose values are read by key and
 * shown as the date, start time, hours worked, daily and weekly overtime, money earned and a paid
 * marker. setAdapterData copies the rows in, and getView reuses recycled row views through a
 * ViewHolder, sizing each row to 98, 85 or 72 dp depending on how many overtime lines it shows.
 * The 12/24-hour choice is read once from shared preferences when the adapter is built, and one
 * Calendar instance is reused for every row.
 */
package com.obrevio.hourskeeper.payperiod;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClientPayAdapter extends BaseAdapter {
    /**
     * The adapter owns this list; setAdapterData replaces its contents, not the reference.
     */
    private List<Map<String, Object>> list;

    private Context context;
    private LayoutInflater layoutInflater;


    private Calendar calendar;
    private DecimalFormat decimalFormat;
    /**
     * Read once from the "use24" preference, with a default of 0, and passed to Utils.timeString;
     * a later change to the preference doesn't reach an adapter that already exists.
     */
    private int is24;
    private SharedPreferences sp;

    public ClientPayAdapter(Context ctx) {

        context = ctx;
        layoutInflater = LayoutInflater.from(ctx);
        list = new ArrayList<Map<String, Object>>();
        calendar = Calendar.getInstance();
        decimalFormat = new DecimalFormat("00");

        sp = Utils.getSharedPreferences(context);
        is24 = sp.getInt("use24", 0);

    }

    /**
     * Clears this list and refills it from the argument, so later edits to the caller's list don't
     * appear here; the view shows the new rows only after notifyDataSetChanged is called.
     */
    public void setAdapterData(List<Map<String, Object>> list) {

        this.list.clear();
        this.list.addAll(list);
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
        // The position doubles as the id, so an id is not stable once the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Child views are inflated and cached only when there is no recycled view; otherwise the
        // cached holder is reused, which is why every branch below resets visibility and height.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.client_pay_entry_child, null);
            holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.date);
            holder.time = convertView.findViewById(R.id.time);
            holder.worked = convertView.findViewById(R.id.worked);
            holder.overTime = convertView.findViewById(R.id.overtime);
            holder.dot = convertView.findViewById(R.id.dot);
            holder.wot = convertView.findViewById(R.id.wot);
            holder.dot_paid = convertView.findViewById(R.id.dot_paid);
            holder.wot_paid = convertView.findViewById(R.id.wot_paid);

            holder.paid_money = convertView.findViewById(R.id.paid_money);
            holder.paid_iv = convertView.findViewById(R.id.paid_iv);
            holder.item_re = convertView.findViewById(R.id.item_re);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Overtime values are "h:mm" strings, and "0:00" counts as no overtime.
        String dot = list.get(position).get("dailyOvertime").toString();
        String wot = list.get(position).get("weeklyOvertime").toString();

        // The string form of the startTime value must parse as a long of epoch milliseconds.
        long starttime = Long.parseLong(list.get(position).get("startTime").toString());

        calendar.setTimeInMillis(starttime);
        String date = Utils.monthDateString(calendar);
        Date date2 = new Date(calendar.getTimeInMillis());
        String time = Utils.timeString(date2, is24);//时间格式
        holder.date.setText(date);
        holder.time.setText("At " + time);

        String worked = list.get(position).get("worked").toString();
        // The worked value must contain a colon: "7:30" becomes "7h 30m", while a value without
        // one throws ArrayIndexOutOfBoundsException.
        holder.worked.setText(worked.split(":")[0] + "h " + worked.split(":")[1] + "m");
        int overTime = Integer.parseInt(list.get(position).get("overTime").toString());
        String dot_paid = Utils.myFormat(list.get(position).get("dot_paid").toString());
        String wot_paid = Utils.myFormat(list.get(position).get("wot_paid").toString());


        ViewGroup.LayoutParams params = holder.item_re.getLayoutParams();

        // Only rows with a positive overTime can show the DOT/WOT lines; the overtime label itself
        // is hidden in both branches.
        if (overTime > 0) {

            holder.overTime.setVisibility(View.GONE);
            boolean isDot = false;
            boolean isWot = false;

            if (dot == null || dot.equals("0:00")) {

                isDot = false;

            } else {
                isDot = true;

            }
            if (wot == null || wot.equals("0:00")) {
                isWot = false;

            } else {
                isWot = true;

            }
            // When both kinds are present the row is tallest, at 98 dp; for example, a dot of
            // "1:15" shows "DOT: 1h 15m", with its amount prefixed by the current currency sign.
            if (isDot && isWot) {
                params.height = Utils.dip2px(context, 98);

                holder.item_re.setLayoutParams(params);

                holder.wot.setVisibility(View.VISIBLE);
                holder.dot.setVisibility(View.VISIBLE);
                holder.dot_paid.setVisibility(View.VISIBLE);
                holder.wot_paid.setVisibility(View.VISIBLE);
                holder.dot.setText("DOT: " + dot.replace(":", "h ") + "m");
                holder.wot.setText("WOT: " + wot.replace(":", "h ") + "m");
                holder.dot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + dot_paid), TextView.BufferType.SPANNABLE);
                holder.wot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + wot_paid), TextView.BufferType.SPANNABLE);

            } else if ((!isDot) && isWot) {
                // With only one kind present the row is 85 dp; the missing line is reset to zero
                // text and hidden so a recycled row doesn't show a stale value.
                params.height = Utils.dip2px(context, 85);

                holder.item_re.setLayoutParams(params);
                holder.dot.setText("DOT: 0h 00m");
                holder.dot.setVisibility(View.GONE);
                holder.dot_paid.setVisibility(View.GONE);
                holder.wot.setText("WOT: " + wot.replace(":", "h ") + "m");
                holder.wot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + wot_paid), TextView.BufferType.SPANNABLE);

                holder.wot.setVisibility(View.VISIBLE);
                holder.wot_paid.setVisibility(View.VISIBLE);

            } else if (isDot && (!isWot)) {
                params.height = Utils.dip2px(context, 85);

                holder.item_re.setLayoutParams(params);
                holder.dot.setText("DOT: " + dot.replace(":", "h ") + "m");
                holder.dot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + dot_paid), TextView.BufferType.SPANNABLE);

                holder.dot.setVisibility(View.VISIBLE);
                holder.dot_paid.setVisibility(View.VISIBLE);
                holder.wot.setText("WOT: 0h 00m");
                holder.wot.setVisibility(View.GONE);
                holder.wot_paid.setVisibility(View.GONE);
            } else {
                // A positive overTime with both values at "0:00" falls back to the plain 72 dp
                // row.
                params.height = Utils.dip2px(context, 72);

                holder.item_re.setLayoutParams(params);
                holder.dot.setText("DOT: 0h 00m");
                holder.wot.setText("WOT: 0h 00m");
                holder.dot.setVisibility(View.GONE);
                holder.wot.setVisibility(View.GONE);
                holder.dot_paid.setVisibility(View.GONE);
                holder.wot_paid.setVisibility(View.GONE);
            }

        } else {
            // With no overtime the row is a plain 72 dp row with every overtime line hidden.
            holder.overTime.setVisibility(View.GONE);
            holder.dot.setVisibility(View.GONE);
            holder.wot.setVisibility(View.GONE);
            holder.dot_paid.setVisibility(View.GONE);
            holder.wot_paid.setVisibility(View.GONE);

            params.height = Utils.dip2px(context, 72);
            holder.item_re.setLayoutParams(params);
        }


        // The total is formatted and shown with the currency sign on every row, whatever the
        // overtime case.
        String paid = Utils.myFormat(list.get(position).get("paid").toString());

        holder.paid_money.setText(Utils.mySpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + paid), TextView.BufferType.SPANNABLE);
        // isPaid must parse as an int; only exactly 1 shows the paid icon, and any other number
        // hides it.
        if (Integer.parseInt(list.get(position).get("isPaid").toString()) == 1) {

            holder.paid_iv.setVisibility(View.VISIBLE);

        } else {
            holder.paid_iv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views on the row through setTag, so findViewById runs only once for
     * each inflated row.
     */
    class ViewHolder {
        RelativeLayout item_re;
        TextView date;
        TextView time;
        TextView worked;
        TextView overTime;
        TextView dot;
        TextView wot;
        TextView dot_paid;
        TextView wot_paid;
        TextView paid_money;
        ImageView paid_iv;
    }
}
