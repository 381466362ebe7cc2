/*
 * Adapts a list of InvoiceItem objects for a PinnedSectionListView, where type 0 items are PAID or
 * UNPAID section headers that stay pinned and type 1 items are invoice rows. An invoice row reads
 * title, clientName, dueDate in milliseconds, balanceDue, totalDue and isPaid from the item's map.
 * A paid invoice shows its total in a black span, an unpaid one its balance due in a yellow span.
 * setUnPaidListSize lets the adapter hide the divider at the boundary position it is given.
 * setAdapterData does not notify the list, so callers must call notifyDataSetChanged afterwards.
 */
package com.obrevio.hourskeeper.invoices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class InvoiceAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
    private Context context;
    private List<InvoiceItem> list;

    /**
     * -1 means not set yet. The divider rule needs both sizes above zero, so until then every
     * divider is shown.
     */
    private int unpaidSize = -1;
    private int paidSize = 0;

    /**
     * One Calendar is shared by all rows and reset for each bind, since rows are bound one at a
     * time.
     */
    private Calendar calendar ;

    public InvoiceAdapter(Context context){
        this.context = context;
        this.list = new ArrayList<InvoiceItem>();
        calendar = Calendar.getInstance();
    }

    public void setUnPaidListSize(int unpaidSize, int paidSize){
       this.unpaidSize = unpaidSize;
       this.paidSize = paidSize;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show.
     */
    public void setAdapterData(List<InvoiceItem> list){
        this.list.clear();
        this.list.addAll(list);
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
        return i;
    }

    class ViewHolder{
        TextView sub_title;
        TextView title;
        TextView client_name;
        TextView date_tv;
        TextView totaldue;
        View line;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        InvoiceItem item = list.get(i);
        // ListView only hands back a recycled view of the same view type, so the holder's fields
        // match item.type.
        if(view == null){
            viewHolder = new ViewHolder();
            // type 1 is an invoice row, type 0 a section header
            switch (item.type){
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.invoices_list_child,null);
                    viewHolder.title = view.findViewById(R.id.title);
                    viewHolder.date_tv = view.findViewById(R.id.date);
                    viewHolder.client_name = view.findViewById(R.id.client_name);
                    viewHolder.totaldue = view.findViewById(R.id.totaldue);
                    viewHolder.line = view.findViewById(R.id.line);
                    break;
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.pinnedsectionlist_header,null);
                    viewHolder.sub_title = view.findViewById(R.id.title);
                    break;
            }
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        switch (item.type){
            case 1:
                Map<String, Object> map = list.get(i).getMap();
                viewHolder.title.setText(map.get("title").toString());
                viewHolder.client_name.setText("" + map.get("clientName"));
                // dueDate must be a numeric string. Otherwise Long.parseLong throws while binding.
                calendar.setTimeInMillis(Long.parseLong(map.get("dueDate").toString()));
                viewHolder.date_tv.setText(" - " + Utils.dateStringWithoutWeekday(calendar));

                double balanceDue = Double.parseDouble(map.get("balanceDue").toString());
                double totalDue = Double.parseDouble(map.get("totalDue").toString());

                // 1 means paid, and the full total is shown. Any other value shows the remaining
                // balance.
                int isPaid = Integer.parseInt(map.get("isPaid").toString());
                if (isPaid == 1) {
                    viewHolder.totaldue.setText(Utils
                                    .myBigBlackSpannableString(context,
                                            Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat("" + totalDue)),
                            TextView.BufferType.SPANNABLE);
                }else {
                    viewHolder.totaldue.setText(Utils
                                    .myBigYellowSpannableString(context,
                                            Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat("" + balanceDue)),
                            TextView.BufferType.SPANNABLE);
                }

                // Example: if the UNPAID header is at position 0 followed by 3 unpaid invoices and
                // some paid ones, unpaidSize 3 matches the last unpaid row, and its divider is
                // hidden before the PAID header.
                if(unpaidSize > 0 && unpaidSize == i && paidSize > 0){
                    viewHolder.line.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
                break;
            case 0:
                if(item.isPaid){
                    viewHolder.sub_title.setText("PAID");
                    viewHolder.sub_title.setTextColor(context.getResources().getColor(R.color.menu_icon_color));
                }else {
                    viewHolder.sub_title.setText("UNPAID");
                    viewHolder.sub_title.setTextColor(context.getResources().getColor(R.color.yellow_text));
                }
                break;

        }
        return view;
    }


    /**
     * Must cover the type values 0 and 1 returned by getItemViewType. ListView requires types from
     * 0 to count minus 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }
}
