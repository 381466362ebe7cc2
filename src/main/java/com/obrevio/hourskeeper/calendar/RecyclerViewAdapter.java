/*
 * Binds calendar day cells from a list of Calendar entries, and a null entry becomes an invisible
 * placeholder cell. Each cell shows its day of month in one of three colours. It is white when it
 * matches the selected date, blue when it matches the date captured at construction, and black
 * otherwise. It also shows an optional worked-time label taken from the same index of workedList.
 * Callers supply dates, minutes and the selection through the setters. A click resets every view
 * collected during binding, highlights the clicked cell and reports its layout position to the
 * listener.
 */
package com.obrevio.hourskeeper.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeeper.views.CalendarView;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    public  RecyclerViewAdapter(Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
        // The selection defaults to Utils.resetCalendar applied to the current time until
        // setSelectData replaces it.
        selectCalendar = Utils.resetCalendar(System.currentTimeMillis());
        workedList = new ArrayList<Integer>();
        bgViews = new ArrayDeque<CalendarView>();
        dateViews = new ArrayDeque<TextView>();
        Iterator<CalendarView> iterator = bgViews.iterator();
        Iterator<TextView> iterator2 = dateViews.iterator();
        // Captured once, so the "today" colour keeps pointing at the construction date for as long
        // as this adapter lives.
        calendar = Calendar.getInstance();
        decimalFormat = new DecimalFormat("00");
    }

    private Calendar selectCalendar;
    private List<Calendar> list=new ArrayList<Calendar>();
    private List<Integer> workedList;
    private int weekCount = 6;

    private final ArrayDeque<CalendarView> bgViews;
    private final ArrayDeque<TextView> dateViews;
    private Calendar calendar;
    private DecimalFormat decimalFormat;

    /**
     * Copies the entries into the adapter's own list, so clearing or reusing the caller's list
     * afterwards does not change what is bound.
     */
    public void setDateList(List<Calendar> list){
        this.list.clear();
        this.list.addAll(list);
        // Integer division: 42 entries give 6 weeks, while 40 give 5 because any partial week is
        // dropped.
        weekCount = this.list.size()/7;
    }

    public void setAdapterData(List<Integer> workedList){
        this.workedList.clear();
        this.workedList.addAll(workedList);
    }

    public void setSelectData(Calendar selectCalendar){
        this.selectCalendar = selectCalendar;
    }


    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClickListener(View view, int pos);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root params are not taken from the
        // RecyclerView.
        View mView=inflater.inflate(R.layout.calendar_daily_view,null,false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Calendar calendar = list.get(position);
        if(calendar != null){
            holder.parent_rl.setVisibility(View.VISIBLE);
            holder.date.setText(calendar.get((Calendar.DAY_OF_MONTH))+"");
            Boolean isToday;
            if(calendar.get(Calendar.YEAR) == this.calendar.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == this.calendar.get(Calendar.MONTH) && calendar.get(Calendar.DATE) == this.calendar.get(Calendar.DATE)){
                isToday = true;
            } else {
                isToday = false;
            }
            // The click handler reads this tag back to restore each date's non-selected colour.
            holder.date.setTag(isToday);
            if(calendar.get(Calendar.YEAR) == selectCalendar.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == selectCalendar.get(Calendar.MONTH) && calendar.get(Calendar.DATE) == selectCalendar.get(Calendar.DATE)){
                holder.bg_view.setSelect(true);
                holder.date.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.bg_view.setSelect(false);
                if(isToday){
                    holder.date.setTextColor(context.getResources().getColor(R.color.dodgerblue));
                }else {
                    holder.date.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
            // Views are appended on every bind, so the deques can hold the same recycled view
            // several times; the click handler simply resets each entry it finds.
            bgViews.add(holder.bg_view);
            dateViews.add(holder.date);
            // The click handler is attached only if a listener was set before this bind.
            if(onItemClickListener!=null){
                holder.parent_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator<CalendarView> iterator = bgViews.iterator();
                        while(iterator.hasNext()){
                            CalendarView next = iterator.next();
                            next.setSelect(false);
                        }

                        Iterator<TextView> iterator2 = dateViews.iterator();
                        while (iterator2.hasNext()) {
                            TextView next = iterator2.next();
                            Boolean isToday = (Boolean) next.getTag();
                            // Unboxing is safe here because every date view enters dateViews
                            // together with the setTag call above.
                            if(isToday){
                                next.setTextColor(context.getResources().getColor(R.color.dodgerblue));
                            }else {
                                next.setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }

                        holder.bg_view.setSelect(true);
                        holder.date.setTextColor(context.getResources().getColor(R.color.white));

                        // Uses the holder's current layout position rather than the captured
                        // position, which may have shifted since binding.
                        int pos=holder.getLayoutPosition();
                        onItemClickListener.onItemClickListener(holder.parent_rl,pos);
                    }
                });
            }

            // Minutes are shown only for cells that have an index in workedList, e.g. 135 shows
            // "2h 15m"; 0 or less, or no index, shows nothing.
            if(workedList.size() > position){
                int worked = workedList.get(position);
                if(worked>0){
                    holder.time.setText(worked/60+"h "+worked%60+"m");
                } else {
                    holder.time.setText("");
                }

            } else {
                holder.time.setText("");
            }
        } else {
            // A null entry hides the cell but still sets text, such as "/3" for position 3.
            holder.parent_rl.setVisibility(View.INVISIBLE);
            holder.date.setText("/"+position);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four child views once per inflated cell so binding can reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private CalendarView bg_view;
        private TextView date;
        private TextView time;
        private RelativeLayout parent_rl;
        public MyViewHolder(View itemView) {
            super(itemView);
            bg_view= itemView.findViewById(R.id.bg_view);
            date= itemView.findViewById(R.id.date_view);
            time=itemView.findViewById(R.id.time_view);
            parent_rl=itemView.findViewById(R.id.parent_rl);
        }
    }
}
