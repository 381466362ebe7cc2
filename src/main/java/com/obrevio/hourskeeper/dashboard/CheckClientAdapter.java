/*
 * Shows one row per client with its name and hourly rate, with exactly one position drawn as
 * checked. Rows tagged hasClock "1" show a spinning clock icon and grey text with no checkbox,
 * while the other rows show a checkbox and black text. The caller sets the data and the checked
 * position, then calls notifyDataSetChanged to redraw.
 */
package com.obrevio.hourskeeper.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CheckClientAdapter extends BaseAdapter {
    private List<Map<String,Object>> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The position drawn as checked; it starts at 0 until setChecked is called.
     */
    private int checkItem;
    /**
     * One rotation animation with a linear interpolator, loaded once and shared by every
     * clocked-in row so they spin at a steady rate.
     */
    private Animation animation;

    public CheckClientAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        animation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
        animation.setInterpolator(new LinearInterpolator());
    }


    /**
     * Copies the given entries into the adapter's own list; nothing on screen changes until
     * notifyDataSetChanged is called.
     */
    public void setAdpterData(List<Map<String,Object>> list){
        this.list.clear();
        this.list.addAll(list);
    }

    /**
     * Only the row at position in this list has its checkbox drawn checked.
     */
    public void setChecked(int position){
        checkItem = position;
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
        if(convertView == null){
            convertView = inflater.inflate(R.layout.check_client_list_child,null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The views are looked up on every call, whether the row is new or recycled; the holder
        // only carries them between these lines.
        holder.checkBox = convertView.findViewById(R.id.cb);
        holder.clientName = convertView.findViewById(R.id.client_name);
        holder.wage = convertView.findViewById(R.id.hour_wage);
        holder.clock_iv= convertView.findViewById(R.id.clock_iv);
        // Each map must hold clientName, r_isDaily, hasClock, and either ratePerHour or the seven
        // r_*Rate keys; toString on a missing key throws.
        Map<String,Object> map = list.get(position);
        holder.clientName.setText(map.get("clientName").toString());
        String hourRate= "0.0";
        // daily rates: pick today's rate
        if(map.get("r_isDaily").toString().equals("1")) {
             // Monday's rate is the starting value, so the MONDAY case only breaks; on a Friday,
             // for example, the row shows r_friRate.
             hourRate = map.get("r_monRate").toString();
            String tue = map.get("r_tueRate").toString();
            String wed = map.get("r_wedRate").toString();
            String thu = map.get("r_thuRate").toString();
            String fri = map.get("r_friRate").toString();
            String sat = map.get("r_satRate").toString();
            String sun = map.get("r_sunRate").toString();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int dayW = calendar.get(Calendar.DAY_OF_WEEK);
            switch (dayW){
                case Calendar.MONDAY:
                    break;

                case Calendar.TUESDAY:
                    hourRate = tue;
                    break;

                case Calendar.WEDNESDAY:
                    hourRate = wed;
                    break;

                case Calendar.THURSDAY:
                    hourRate = thu;
                    break;

                case Calendar.FRIDAY:
                    hourRate = fri;
                    break;

                case Calendar.SATURDAY:
                    hourRate = sat;
                    break;

                case Calendar.SUNDAY:
                    hourRate = sun;
                    break;

                default:
                    hourRate = "0.0";
                    break;
            }


        }else {
             hourRate =  map.get("ratePerHour").toString();
        }

        // The chosen rate string is formatted by Utils.myFormat and shown after the current
        // currency sign, followed by "/h".
        holder.wage.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]+Utils.myFormat(hourRate)+"/h");
        // Only the row matching setChecked's position is ticked; every other row is explicitly
        // unticked, so recycled rows do not keep an old tick.
        if(position == checkItem){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }


        // Both branches set every visual property because rows are recycled; a row reused from a
        // clocked-in client must lose its animation, icon and grey text.
        if(list.get(position).get("hasClock").toString().equals("1")){
            holder.clock_iv.setVisibility(View.VISIBLE);
            holder.clock_iv.startAnimation(animation);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.clientName.setTextColor(context.getResources().getColor(R.color.gray_text));
            holder.wage.setTextColor(context.getResources().getColor(R.color.gray_text));

        }else {
            holder.clock_iv.clearAnimation();
            holder.clock_iv.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.clientName.setTextColor(context.getResources().getColor(R.color.black_text));
            holder.wage.setTextColor(context.getResources().getColor(R.color.black_text));

        }

        return convertView;
    }

    private class ViewHolder{
        CheckBox checkBox;
        TextView clientName;
        TextView wage;
        ImageView clock_iv;
    }
}
