/*
 * Adapter for the list of a client's entries, where each row shows the date, the worked time, the
 * paid amount and a checkbox. It keeps its own copies of the entry maps and of the selected uuids,
 * filled by setAdapterData and setSelect, and getView reads both to bind recycled rows. A checkbox
 * click does not change the selection itself; it reports the position and the new checked state to
 * the registered OnItemCheckListener, which is expected to update the selection and pass it back
 * through setSelect.
 */
package com.obrevio.hourskeeper.invoices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SelectEntriesAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Uuids of the checked rows; getView checks membership here to restore each row's box.
     */
    private ArrayList<String> entriesSelectIdList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * A single Calendar is reused for every row to turn start times into dates.
     */
    private Calendar calendar;
    private DecimalFormat decimalFormat;

    private OnItemCheckListener onItemCheckListener;

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public interface OnItemCheckListener {
        void onItemChecked(int position, Boolean isChecked);
    }

    public SelectEntriesAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        calendar = Calendar.getInstance();
        // The pattern pads minutes to two digits, so 5 is shown as "05".
        decimalFormat = new DecimalFormat("00");
    }

    public void setAdapterData(List<Map<String, Object>> maps) {
        // Copies the entries, so later changes to the caller's list show only after the next call.
        list.clear();
        list.addAll(maps);
    }

    public void setSelect(ArrayList<String> selectIdList) {
        entriesSelectIdList.clear();
        entriesSelectIdList.addAll(selectIdList);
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
        // Ids are plain positions, so they do not follow an entry if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.select_entries_child, null);
            holder.date_tv = convertView.findViewById(R.id.date_tv);
            holder.worked_tv = convertView.findViewById(R.id.worked_tv);
            holder.paid_tv = convertView.findViewById(R.id.paid_tv);
            holder.checkbox = convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String uuid = list.get(position).get("uuid").toString();
        // startTime is held as epoch milliseconds in text form; a value that is not numeric throws
        // here.
        long dateTime = Long.parseLong(list.get(position).get("startTime").toString());
        String workTime = list.get(position).get("worked").toString();
        double entryPaid = Double.parseDouble(list.get(position).get("paid").toString());

        calendar.setTimeInMillis(dateTime);
        String date = Utils.dateStringWithoutWeekday(calendar);
        holder.date_tv.setText(date);
        // worked is expected as "hours:minutes", so "7:5" becomes "7h 05m" and "12:30" becomes
        // "12h 30m".
        int workHour = Integer.parseInt(workTime.split(":")[0]);
        int workMin = Integer.parseInt(workTime.split(":")[1]);
        String worked = workHour + "h " + decimalFormat.format(workMin) + "m";
        holder.worked_tv.setText(worked);
        String paid = Utils.myFormat(entryPaid + "");
        // The currency sign comes from a shared table at the currently chosen index.
        String pay = Entity.CURRENCY_SIGN[Entity.currencyIndex] + paid;
        holder.paid_tv.setText(pay);
        holder.item = position;

        // Set on every bind because a recycled row still carries the previous entry's checked
        // state.
        if (entriesSelectIdList.contains(uuid)) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        // A fresh listener on each bind captures this row's position and its state at bind time.
        holder.checkbox.setOnClickListener(new MyCheckListener(position, holder.checkbox.isChecked()));
        
        return convertView;
    }

    private class ViewHolder {
        private TextView date_tv;
        private TextView worked_tv;
        private TextView paid_tv;
        private CheckBox checkbox;
        private int item;
    }

    private class MyCheckListener implements View.OnClickListener {

        private int position;
        private Boolean isChecked = false;

        public MyCheckListener(int pos, Boolean ischecked) {
            this.position = pos;
            this.isChecked = ischecked;
        }

        @Override
        public void onClick(View v) {
            // Flips the captured state, so a row bound unchecked reports true on its first click;
            // this stays in step with the box because setSelect keeps the id list current.
            if (!isChecked) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            if (onItemCheckListener != null) {
                onItemCheckListener.onItemChecked(position, isChecked);
            }
        }
    }
}
