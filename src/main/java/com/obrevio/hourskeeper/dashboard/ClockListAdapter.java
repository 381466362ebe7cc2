/*
 * Shows one row per running clock: client, rate, paid amount, start time, elapsed time and a
 * ClockView progress, with over-limit rows drawn in red and flagged. Elapsed time is the row's
 * list time minus its start, plus an offset set through addTime. Raising the offset and refreshing
 * therefore advances every row's time without rebuilding the list. resetAddTime zeroes the offset
 * and re-reads the 24-hour setting used for the start label.
 */
package com.obrevio.hourskeeper.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeeper.views.ClockView;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClockListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Map<String,Object>> list;
    private Context context;
    /**
     * Milliseconds added to every row's elapsed time; it is 0 until addTime is called.
     */
    private long addTime = 0;
    private DecimalFormat df;
    private SharedPreferences sp;
    private int is24;

    public ClockListAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        list = new ArrayList<Map<String,Object>>();
        // The "00" pattern pads each time part to at least two digits.
        df = new DecimalFormat("00");
        sp = Utils.getSharedPreferences(context);
        is24 = sp.getInt("use24", 0);

    }

    public void setAdapterData(List<Map<String,Object>> list){
        this.list.clear();
        this.list.addAll(list);
    }

    public void addTime(long time){
        addTime = time;
    }

    public void resetAddTime(){
        addTime = 0;
        // use24 is also re-read here, so a changed format shows on the next redraw.
        is24 = sp.getInt("use24", 0);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        if(convertView == null){
            view  = layoutInflater.inflate(R.layout.clock_list_child,null);
            holder = new ViewHolder();
            holder.clockView = view.findViewById(R.id.clock_view);
            holder.client_tv = view.findViewById(R.id.client_tv);
            holder.rate_tv = view.findViewById(R.id.rate_tv);
            holder.paid_tv = view.findViewById(R.id.paid_tv);
            holder.start_tv = view.findViewById(R.id.start_tv);
            holder.time_tv = view.findViewById(R.id.time_tv);
            holder.flag_tv = view.findViewById(R.id.over_flag);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        Map<String,Object> map = list.get(position);
        if(map != null){
            String clientName = map.get("clientName").toString();
            String rate = map.get("rate").toString();
            String paid = map.get("paid").toString();
            // startTime and firstCreateListTime are in milliseconds, since their difference is
            // formatted by timeString.
            long startTime = Long.parseLong(map.get("startTime").toString());
            long listTime = Long.parseLong(map.get("firstCreateListTime").toString());
            int workSecond = Integer.parseInt(map.get("clockSummaryTime").toString());
            int presentWorked = Integer.parseInt(map.get("presentWorked").toString());
            // parseBoolean treats only "true", in any case, as true; any other text counts as not
            // over.
            Boolean isDailyFull = Boolean.parseBoolean(map.get("isDailyOver").toString());
            Boolean isWeeklyFull = Boolean.parseBoolean(map.get("isWeeklyOver").toString());
            holder.client_tv.setText(clientName);
            holder.rate_tv.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]+rate+"/h");
            holder.paid_tv.setText(Utils.myBigSpannableString(context,Entity.CURRENCY_SIGN[Entity.currencyIndex]+Utils.myFormat(paid)), TextView.BufferType.SPANNABLE);
            holder.start_tv.setText("Since "+ Utils.dateString(startTime,is24));

            // Example: with listTime 60000 ms after startTime and addTime 5000, time is 65000 ms,
            // shown as 00:01:05.
            long time = listTime - startTime + addTime;

            // A start later than the list time shows zero, and the offset is ignored in that case.
            if (listTime < startTime) {
                time = 0;
            }
            holder.time_tv.setText(timeString(time));
            holder.clockView.setProgress(workSecond,presentWorked,(isDailyFull||isWeeklyFull));
            if(isDailyFull||isWeeklyFull){
                holder.time_tv.setTextColor(context.getResources().getColor(R.color.my_red));
                holder.flag_tv.setVisibility(View.VISIBLE);
                String flag = null;
                // The flag reads "Daily", "Weekly", or "D&W" when both limits are passed.
                if(isDailyFull){
                    flag = "Daily";
                }if(isWeeklyFull){
                    if(flag!=null){
                        flag = "D"+"&"+"W";
                    }else{
                        flag = "Weekly";
                    }
                }

                holder.flag_tv.setText(flag);
            }else{
                holder.flag_tv.setVisibility(View.INVISIBLE);
                holder.time_tv.setTextColor(context.getResources().getColor(R.color.my_blue));
            }

        }
        return view;
    }

    class ViewHolder{
        ClockView clockView;
        TextView client_tv;
        TextView rate_tv;
        TextView paid_tv;
        TextView start_tv;
        TextView time_tv;
        TextView flag_tv;
    }

    // formats milliseconds as HH:mm:ss
    private String timeString(long time){

        // Hours do not wrap at a day: 90061000 ms gives 25:01:01, and 100 or more hours prints
        // three digits.
        int hour = (int) (time / (1000*60*60));
        int minute = (int) (time/1000/60%60);
        int second = (int) (time/1000%60);


        return df.format(hour)+":"+df.format(minute)+":"+df.format(second);
    }
}
