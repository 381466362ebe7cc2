/*
 * Feeds a ListView with one client's entries, each a map whose values are read through toString.
 * Rows appear in reverse: position 0 shows the last map, for example. Each row shows worked time,
 * a date and start time, a paid icon, and the amount with the current currency sign. Rows also
 * show daily and weekly overtime labels whose presence sets the row height to 72, 85 or 98 dp. The
 * 24-hour clock preference is read once, when the adapter is built.
 */
package com.obrevio.hourskeeper.clients;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClientEntryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> list;
    private android.content.SharedPreferences sp;
    private int is24;

    public ClientEntryAdapter(Context mContext) {

        this.context = mContext;
        list = new ArrayList<Map<String, Object>>();
        inflater = LayoutInflater.from(mContext);
        sp = Utils.getSharedPreferences(context);
        // Read only here, so changing the preference later does not affect the adapter's time
        // strings until a new adapter is created.
        is24 = sp.getInt("use24", 0);
    }

    public void setAdapterData(List<Map<String, Object>> src) {
        this.list.clear();
        this.list.addAll(src);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns maps in list order, not the reversed order getView displays; position 0 here is
        // the first map.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row gets its child views looked up and cached in the tag, and a recycled row
        // reuses that cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.client_entry_child, null);
            holder = new ViewHolder();
            holder.worked_tv= convertView.findViewById(R.id.worked_tv);
            holder.overtime_tv = convertView.findViewById(R.id.overtime_tv);
            holder.dot = convertView.findViewById(R.id.dot);
            holder.wot = convertView.findViewById(R.id.wot);
            holder.date = convertView.findViewById(R.id.date);
            holder.paid_tv = convertView.findViewById(R.id.paid_tv);
            holder.start_time = convertView.findViewById(R.id.start_time_tv);
            holder.ispaid_iv = convertView.findViewById(R.id.ispaid_iv);
            holder.client_entry_re = convertView.findViewById(R.id.client_entry_re);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are shown in reverse order of the data list
        if (Integer.parseInt(list.get(list.size()-position-1).get("totalOvertime").toString()) == 0) {
            // A totalOvertime of 0 gives the compact 72 dp row with both overtime labels hidden; a
            // value that is not an integer string throws NumberFormatException.
            ViewGroup.LayoutParams para = holder.client_entry_re.getLayoutParams();
            para.height = Utils.dip2px(context,72);
            holder.client_entry_re.setLayoutParams(para);
            holder.dot.setVisibility(View.GONE);
            holder.wot.setVisibility(View.GONE);
        }else {
            String dailyOvertime = list.get(list.size()-position-1).get("dailyOvertime").toString();
            String weeklyOvertime = list.get(list.size()-position-1).get("weeklyOvertime").toString();
            ViewGroup.LayoutParams para1 = holder.client_entry_re.getLayoutParams();
            // "0:00" means no overtime of that kind; any other value such as "1:30" is displayed
            // as "1h 30m".
            boolean hasDaily = dailyOvertime != null && !dailyOvertime.equals("0:00");
            boolean hasWeekly = weeklyOvertime != null && !weeklyOvertime.equals("0:00");
            // Height depends on how many labels are visible: 98 dp for both, 85 dp for one, and 72
            // dp for none.
            if (hasDaily&&hasWeekly) {
                para1.height = Utils.dip2px(context,98);
                holder.client_entry_re.setLayoutParams(para1);
                holder.wot.setVisibility(View.VISIBLE);
                holder.dot.setVisibility(View.VISIBLE);
                holder.dot.setText("DOT: " + dailyOvertime.replace(":", "h ") + "m");
                holder.wot.setText("WOT: " + weeklyOvertime.replace(":", "h ") + "m");
            } else if (!hasDaily && hasWeekly) {
                para1.height = Utils.dip2px(context,85);
                holder.client_entry_re.setLayoutParams(para1);
                holder.dot.setText("DOT: 0h 00m");
                holder.dot.setVisibility(View.GONE);
                holder.wot.setText("WOT: " + weeklyOvertime.replace(":", "h ") + "m");
                holder.wot.setVisibility(View.VISIBLE);
            } else if (hasDaily && !hasWeekly) {
                para1.height = Utils.dip2px(context,85);
                holder.client_entry_re.setLayoutParams(para1);
                holder.dot.setText("DOT: " + dailyOvertime.replace(":", "h ") + "m");
                holder.dot.setVisibility(View.VISIBLE);
                holder.wot.setText("WOT: 0h 00m");
                holder.wot.setVisibility(View.GONE);
            } else {
                para1.height = Utils.dip2px(context,72);
                holder.client_entry_re.setLayoutParams(para1);
                holder.dot.setText("DOT: 0h 00m");
                holder.wot.setText("WOT: 0h 00m");
                holder.dot.setVisibility(View.GONE);
                holder.wot.setVisibility(View.GONE);
            }
        }

        // Each of these keys must be present, because a missing key makes get return null and
        // toString then throws.
        String worked = list.get(list.size()-position-1).get("worked").toString();
        long startTime = Long.parseLong(list.get(list.size()-position-1).get("startTime").toString());
        double paid = Double.parseDouble(list.get(list.size()-position-1).get("paid").toString());
        String overtime = list.get(list.size()-position-1).get("overTime").toString();
        String isPaid = list.get(list.size()-position-1).get("isPaid").toString();

        holder.worked_tv.setText(worked.replace(":","h ") +"m");
        // The separate overtime label is hidden on every row; overtime appears only through the
        // DOT and WOT labels.
        holder.overtime_tv.setVisibility(View.GONE);

        Calendar storeCalendar = Calendar.getInstance();
        storeCalendar.setTimeInMillis(startTime);
        holder.date.setText(Utils.dateStringWithoutWeekday(storeCalendar));
        holder.start_time.setText("at "+Utils.timeString(new Date(startTime),is24));

        // Only the exact string "1" marks the entry as paid.
        if(isPaid.equals("1")){
            holder.ispaid_iv.setVisibility(View.VISIBLE);
        }else {
            holder.ispaid_iv.setVisibility(View.GONE);
        }

        // The currency sign is looked up by Entity.currencyIndex on every bind, so a changed index
        // shows on the next redraw.
        holder.paid_tv.setText(Utils.myBigYellowSpannableString(context,Entity.CURRENCY_SIGN[Entity.currencyIndex]+Utils.numFormate(paid+"")),TextView.BufferType.SPANNABLE);
        return convertView;
    }


    private class ViewHolder {
        private TextView overtime_tv;
        private TextView worked_tv;
        private ImageView ispaid_iv;
        private TextView date;
        private TextView start_time;
        private TextView paid_tv;
        private TextView dot;
        private TextView wot;
        private RelativeLayout client_entry_re;
    }

}
