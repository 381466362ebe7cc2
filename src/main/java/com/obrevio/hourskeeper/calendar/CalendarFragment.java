/*
 * Shows one month as a paged calendar above the entry list and totals for one selected day,
 * limited to a chosen set of clients. getData queries the month's entries on a single-thread
 * executor for the range startTime to endTime. It then builds the selected day's list and its
 * minute and money totals on the main thread, and the handler redraws the views and hands the
 * month to the current page fragment. A tapped day arrives as a local broadcast, which recomputes
 * the day on the main thread. The pager callback, the receiver, the filter dialog and each load
 * share selectDate, the month range and the client selection.
 */
package com.obrevio.hourskeeper.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.hourskeeper.Entry.EditEntryActivity;
import com.obrevio.hourskeeper.Interface.OnAdCalendarLayoutInterface;
import com.obrevio.hourskeeper.Interface.OnCalendarPageChangeListener;
import com.obrevio.hourskeeper.Interface.OnDataSyncListener;
import com.obrevio.hourskeeper.Interface.OnFilterClientListener;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callbacks from the host: onFilterClientListener opens the client filter, onDataSyncListener
 * reloads after a sync, and changeLayoutCalendar moves the totals bar for an ad.
 */
public class CalendarFragment extends Fragment implements OnFilterClientListener, OnDataSyncListener , OnAdCalendarLayoutInterface {

    private TextView overtime_paid_tv, total_paid_tv, on_entry, overtime_tv, worked_tv, date_tv;
    private ListView listView;
    private Context context;
    private ViewPager viewPager;
    private SharedPreferences sp;
    private Calendar calendar;
    private ClientListAdapter adapter;
    private EntriesListAdapter listAdapter;
    /**
     * The seven weekday header labels in screen order, relabelled by resetFirstWeekday.
     */
    private List<TextView> weekdayList;
    /**
     * Weekday of the first column as a Calendar constant (SUNDAY is 1), read from the
     * firstdayofweek preference.
     */
    private int firstWeekday;
    private CalendarPagerAdapter pagerAdapter;
    private OnCalendarPageChangeListener onCalendarPageChangeListener;
    private DecimalFormat decimalFormat;
    /**
     * dailyEntriesList holds the selected day's entries and is replaced as a whole. entriesList
     * holds the shown month's entries and is refilled in place, so the reference handed to page
     * fragments stays the same list. clientList holds every client of the user as loaded by
     * getData.
     */
    private List<Map<String, Object>> dailyEntriesList, entriesList, clientList;
    /**
     * UUIDs of the clients whose entries are shown; when it is empty, no entries are loaded at
     * all.
     */
    private ArrayList<String> clientChoiseList;
    /**
     * True while every client is selected; each load then re-selects all clients, so clients added
     * since the last load are included.
     */
    private Boolean choiseAll = true;
    /**
     * Month range as a half-open interval: startTime is the first day of the shown month and
     * endTime the first day of the next.
     */
    private long startTime = 0, endTime = 0;
    /**
     * The day whose entries and totals are shown; it also decides which month setViewPagerHight
     * measures.
     */
    private long selectDate = 0;
    /**
     * Day totals in minutes and in money, reset and summed on the main thread.
     */
    private long totalOvertime = 0, totalWorked = 0;
    private double totalPaid = 0, totalOvertimePaid = 0;
    /**
     * Default sign until onResume replaces it with the entry at Entity.currencyIndex.
     */
    private String currency = Entity.CURRENCY_SIGN[148];

    private Boolean isResum = false;
    private RelativeLayout footbar;
    private RelativeLayout.LayoutParams layoutParams;


    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreate, which builds both adapters with this context and so needs it set.
        context = activity;
        sp = Utils.getSharedPreferences(context);
        // SUNDAY is the default when the preference was never stored.
        firstWeekday = sp.getInt("firstdayofweek", Calendar.SUNDAY);

        // The host activity is told the month start on each page change and refresh; if it doesn't
        // implement the listener, the cast error is only printed and the field stays null.
        try {
            onCalendarPageChangeListener = (OnCalendarPageChangeListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a currency chosen elsewhere shows in the next totals.
        currency = Entity.CURRENCY_SIGN[Entity.currencyIndex];
        // The first resume skips the query, because onCreateView has just loaded. Later resumes
        // reload, which is how changes made in EditEntryActivity show up, since onActivityResult
        // adds nothing.
        if (isResum){
            getData();
        }else{
            isResum = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // calendar starts as Utils.resetCalendar of now, and the selected day starts as that same
        // instant.
        calendar = Utils.resetCalendar(System.currentTimeMillis());
        selectDate = calendar.getTimeInMillis();

        // Derives the current month's range. For a today in mid-March, startTime becomes March 1,
        // the last-day step gives March 31, and one more day gives endTime April 1.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startTime = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.DATE, 1);
        endTime = calendar.getTimeInMillis();
        // Steps back from April 1 to March 1, so calendar ends on the first day of the current
        // month.
        calendar.add(Calendar.MONTH, -1);

        decimalFormat = new DecimalFormat("00");
        dailyEntriesList = new ArrayList<>();
        entriesList = new ArrayList<>();
        clientList = new ArrayList<>();
        clientChoiseList = new ArrayList<>();
        weekdayList = new ArrayList<>();
        adapter = new ClientListAdapter(context);
        listAdapter = new EntriesListAdapter(context);

        // The receiver stays registered from here to onDestroy, so broadcasts still arrive while
        // the fragment is hidden.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("calendar_select");
        intentFilter.addAction("change_firstdayofweek");
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Handles two local broadcasts: calendar_select carries a picked day as selectDate, and
     * change_firstdayofweek follows a new first-weekday setting.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("calendar_select")) {
                // Falls back to now when the extra is missing.
                selectDate = intent.getLongExtra("selectDate", System.currentTimeMillis());
                Calendar current = Utils.resetCalendar(selectDate);
                date_tv.setText(Utils.dateString(current));

                // Queries that day directly on the main thread with the current client selection,
                // rather than filtering the loaded month.
                dailyEntriesList = getDailyEntriesList(selectDate);
                listAdapter.setAdapterData(dailyEntriesList);
                listAdapter.notifyDataSetChanged();
                if (dailyEntriesList.size() <= 0) {
                    on_entry.setVisibility(View.VISIBLE);
                } else {
                    on_entry.setVisibility(View.GONE);
                }

                // Totals restart at zero so each day is summed alone. overTime and worked are H:M
                // strings, so 1:30 adds 90 minutes.
                totalOvertime = 0;
                totalWorked = 0;
                totalPaid = 0;
                totalOvertimePaid = 0;
                for (Map<String, Object> map : dailyEntriesList) {
                    String overtime = map.get("overTime").toString();
                    String worked = map.get("worked").toString();
                    double paid = Double.parseDouble(map.get("paid").toString());
                    double overtimePaid = Double.parseDouble(map.get("overtimePaid").toString());
                    int oH = Integer.parseInt(overtime.split(":")[0]);
                    int oM = Integer.parseInt(overtime.split(":")[1]);
                    int wH = Integer.parseInt(worked.split(":")[0]);
                    int wM = Integer.parseInt(worked.split(":")[1]);
                    totalOvertime += oH * 60 + oM;
                    totalWorked += wH * 60 + wM;
                    totalPaid += paid;
                    totalOvertimePaid += overtimePaid;
                }
                // Converts minutes to hours and padded minutes: 95 gives 1h 35m, and 65 gives 1h
                // 05m through the 00 pattern.
                overtime_tv.setText((totalOvertime / 60) + "h " + decimalFormat.format(totalOvertime % 60) + "m");
                worked_tv.setText((totalWorked / 60) + "h " + decimalFormat.format(totalWorked % 60) + "m");
                overtime_paid_tv.setText(Utils.mySmallSpannableString(context,currency + Utils.myFormat(totalOvertimePaid + "")), TextView.BufferType.SPANNABLE);
                total_paid_tv.setText(Utils.mySpannableString(context,currency + Utils.myFormat(totalPaid + "")), TextView.BufferType.SPANNABLE);

                // Keeps MainActivity's selected day in step with a tap, as onPageSelected does for
                // a page change.
                MainActivity.selectCalendr = (Calendar) current.clone();
            } else if (action.equals("change_firstdayofweek")) {
                // Re-reads the preference, relabels the headers and resizes the pager, since the
                // row count can change with the first weekday, then notifies the pager adapter.
                firstWeekday = sp.getInt("firstdayofweek", Calendar.SUNDAY);
                resetFirstWeekday();
                setViewPagerHight();
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.calendar_layout, null);
        TextView day_1 = rootView.findViewById(R.id.day_1);
        TextView day_2 = rootView.findViewById(R.id.day_2);
        TextView day_3 = rootView.findViewById(R.id.day_3);
        TextView day_4 = rootView.findViewById(R.id.day_4);
        TextView day_5 = rootView.findViewById(R.id.day_5);
        TextView day_6 = rootView.findViewById(R.id.day_6);
        TextView day_7 = rootView.findViewById(R.id.day_7);
        // Labels are added in day_1 to day_7 order, which resetFirstWeekday relies on for the
        // column order.
        weekdayList.add(day_1);
        weekdayList.add(day_2);
        weekdayList.add(day_3);
        weekdayList.add(day_4);
        weekdayList.add(day_5);
        weekdayList.add(day_6);
        weekdayList.add(day_7);
        resetFirstWeekday();

        on_entry = rootView.findViewById(R.id.on_entry);
        overtime_paid_tv = rootView.findViewById(R.id.overtime_paid_tv);
        total_paid_tv = rootView.findViewById(R.id.total_paid_tv);
        overtime_tv = rootView.findViewById(R.id.overtime_tv);
        worked_tv = rootView.findViewById(R.id.worked_tv);
        date_tv = rootView.findViewById(R.id.date);
        listView = rootView.findViewById(R.id.listview);

        viewPager = rootView.findViewById(R.id.mypager);
        footbar = rootView.findViewById(R.id.total_data);

        // Uses the child fragment manager, so the page fragments belong to this fragment.
        pagerAdapter = new CalendarPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Page 5000 is the current month and the pager's starting point. This is set before the
        // page listener is attached, so it triggers no load; refreshData at the end loads it.
        viewPager.setCurrentItem(5000);
        // Sizes the pager for selectDate's month, which is today's month at this point.
        setViewPagerHight();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // calendar holds the first day of the current month (see onCreate), so adding
                // position - 5000 months gives the first day of the shown month.
                Calendar pageMonth = (Calendar) calendar.clone();
                pageMonth.add(Calendar.MONTH, position - 5000);
                startTime = pageMonth.getTimeInMillis();
                pageMonth.set(Calendar.DAY_OF_MONTH, pageMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
                pageMonth.add(Calendar.DATE, 1);
                endTime = pageMonth.getTimeInMillis();
                pageMonth.add(Calendar.MONTH, -1);
                // Only the current month selects today; any other month selects its first day.
                // From March, page 4999 gives startTime February 1 and endTime March 1, and
                // selects February 1.
                if (position == 5000) {
                    Calendar current = Utils.resetCalendar(System.currentTimeMillis());
                    selectDate = current.getTimeInMillis();
                } else {
                    selectDate = startTime;
                }
                // The height depends on selectDate, which is why selectDate is set above before
                // resizing.
                setViewPagerHight();
                getData();
                onCalendarPageChangeListener.onCalendarPageChangeListener(startTime);
                // MainActivity gets its own copy of the selected day, so "+" adds on that day.
                MainActivity.selectCalendr = Utils.resetCalendar(selectDate);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(selectDate);
        date_tv.setText(Utils.dateString(selected));

        listView.setDividerHeight(0);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows match dailyEntriesList one to one, so position indexes it for the entry's
                // _id.
                long entryId = Long.parseLong(dailyEntriesList.get(position).get("_id").toString());
                Intent intent = new Intent();
                intent.putExtra("_id",entryId);
                intent.setClass(context, EditEntryActivity.class);
                startActivityForResult(intent,7);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press first shows a delete dialog; tapping its delete text opens a
                // confirmation.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View deleteView = LayoutInflater.from(context).inflate(R.layout.delete_dialog, null);
                TextView delete_tv = deleteView.findViewById(R.id.delete);
                builder.setView(deleteView);
                final Dialog dialog = builder.create();
                dialog.show();
                delete_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // An isInvoice of 1 picks the message for an invoiced entry, and any other
                        // value picks the plain one. Both values are read when delete is tapped,
                        // from the list at that moment.
                        int invoice = Integer.parseInt(dailyEntriesList.get(position).get("isInvoice").toString());
                        final String uuid = dailyEntriesList.get( position).get("uuid").toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        if (invoice == 1) {
                            builder.setMessage(context.getResources().getString(R.string.delete_entry_isinvoice));
                        } else {
                            builder.setMessage(context.getResources().getString(R.string.delete_entry_noinvoice));
                        }
                        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletes by uuid, then reloads the month and the day so the grid
                                // and totals drop the entry.
                                EntryDao.deleteEntry(context, uuid);
                                getData();
                            }
                        }
                        ).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.create().show();
                    }
                });
                // Returning true consumes the press, so the normal click doesn't also open the
                // editor.
                return true;
            }
        });
        refreshData();
        return rootView;
    }

    /**
     * Full refresh run at view creation: size the pager, load, then report the month start to the
     * host.
     */
    public void refreshData() {
        setViewPagerHight();
        getData();
        onCalendarPageChangeListener.onCalendarPageChangeListener(startTime);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again returns it to the current month. If it is already there,
            // setCurrentItem reports no page change, so the load and the report are done directly.
            if (viewPager.getCurrentItem() != 5000) {
                viewPager.setCurrentItem(5000);
            } else {
                getData();
                onCalendarPageChangeListener.onCalendarPageChangeListener(startTime);
            }
        }
    }

    /**
     * The month's queries run on one single-thread executor, so loads run one at a time in call
     * order. The results are handed to the main thread, which reads the selected day and hands
     * on to the handler, which updates the views.
     */
    private void getData() {
        // Runs on the worker thread: the client list and the selection are refilled here, and the
        // DAO is queried once per selected client.
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Map<String, Object>> list = new ArrayList<>();
                clientList.clear();
                clientList.addAll(ClientsDao.getSimpleDataOfAllClient(context, MyApplication.userId));
                // "All selected" is rebuilt from the fresh client list; a partial selection is
                // kept as it is.
                if (choiseAll) {
                    ArrayList<String> clientUuidList = new ArrayList<>();
                    for (Map<String, Object> map : clientList) {
                        clientUuidList.add(map.get("uuid").toString());
                    }
                    clientChoiseList.clear();
                    clientChoiseList.addAll((ArrayList<String>) clientUuidList.clone());
                }
                // An empty selection queries nothing, so the month and the day come out empty and
                // the no-entry notice shows.
                for (String uuid : clientChoiseList) {
                    list.addAll(EntryDao.getEntryWithPaidDuringTime(context, uuid, startTime, endTime));
                }
                // The month's entries, the day's list and its totals are set on the main thread,
                // where a tapped day sets them too, so the two never reset and sum them at once,
                // and the day read is the one selected then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        entriesList.clear();
                        // Copies the month into entriesList, so the worker's list is not shared
                        // afterwards.
                        entriesList.addAll((ArrayList<Map<String, Object>>)list.clone());

                        dailyEntriesList = getDailyEntriesList(selectDate);
                        totalOvertime = 0;
                        totalWorked = 0;
                        totalPaid = 0;
                        totalOvertimePaid = 0;
                        for (Map<String, Object> map : dailyEntriesList) {
                            String overtime = map.get("overTime").toString();
                            String worked = map.get("worked").toString();
                            double paid = Double.parseDouble(map.get("paid").toString());
                            double overtimePaid = Double.parseDouble(map.get("overtimePaid").toString());
                            int oH = Integer.parseInt(overtime.split(":")[0]);
                            int oM = Integer.parseInt(overtime.split(":")[1]);
                            int wH = Integer.parseInt(worked.split(":")[0]);
                            int wM = Integer.parseInt(worked.split(":")[1]);
                            totalOvertime += oH * 60 + oM;
                            totalWorked += wH * 60 + wM;
                            totalPaid += paid;
                            totalOvertimePaid += overtimePaid;
                        }
                        // The value -1 is not checked; any message makes the handler redraw.
                        handler.sendEmptyMessage(-1);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One worker thread. onDestroy shuts it down, after which a getData call would be rejected.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();



    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; its messages and the posts from getData all run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // After 300 ms, the month goes to the page fragment stored in
            // CalendarPagerAdapter.fragmentMap for the current position. If no fragment is stored
            // there by then, this load doesn't reach the grid.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalendarPagerFragment fragment = (CalendarPagerFragment) CalendarPagerAdapter.fragmentMap.get(viewPager.getCurrentItem());
                    if (fragment != null) {
                        fragment.setEntriesData(entriesList, selectDate);
                    }
                }
            },300);

            // Everything below uses the values that getData's main-thread step just set:
            // selectDate, dailyEntriesList and the totals.
            Calendar current = Utils.resetCalendar(selectDate);
            date_tv.setText(Utils.dateString(current));
            listAdapter.setAdapterData(dailyEntriesList);
            listAdapter.notifyDataSetChanged();
            if (dailyEntriesList.size() <= 0) {
                on_entry.setVisibility(View.VISIBLE);
            } else {
                on_entry.setVisibility(View.GONE);
            }

            overtime_tv.setText((totalOvertime / 60) + "h " + decimalFormat.format(totalOvertime % 60) + "m");
            worked_tv.setText((totalWorked / 60) + "h " + decimalFormat.format(totalWorked % 60) + "m");
            overtime_paid_tv.setText(Utils.mySmallSpannableString(context,currency + Utils.myFormat(totalOvertimePaid + "")), TextView.BufferType.SPANNABLE);
            total_paid_tv.setText(Utils.mySpannableString(context,currency + Utils.myFormat(totalPaid + "")), TextView.BufferType.SPANNABLE);
        }
    };

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        localBroadcastManager.unregisterReceiver(receiver);
        myThread.shutdown();
    }

    /*
     * 点击choose进行数据筛选
     * */
    @Override
    public void onFilterClientListener() {
        filterClientDialog();
    }

    /**
     * Sets the pager height to one 42 dp row per calendar week of selectDate's month. a counts the
     * cells before day 1 and b the cells after the last day, in weeks that start on firstWeekday.
     */
    private void setViewPagerHight() {
        int a, b, dayNum;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectDate);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int firstDay = c.get(Calendar.DAY_OF_WEEK);
        dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar lastDayCal = (Calendar) c.clone();
        lastDayCal.add(Calendar.DAY_OF_MONTH, dayNum - 1);
        int lastDay = lastDayCal.get(Calendar.DAY_OF_WEEK);
        // Offset of day 1 from the first column, wrapping past Saturday. With Monday first (2) and
        // a Sunday start (1), a = 7 - 1 = 6; with Sunday first and a Wednesday start (4), a = 3.
        if (firstWeekday > firstDay) {
            a = 7 - (firstWeekday - firstDay);
        } else {
            a = firstDay - firstWeekday;
        }
        // Counts the empty cells after the last day. With Sunday first and a Friday end (6), b = 7
        // - 5 - 1 = 1; with Monday first and a Sunday end, b = 0.
        if (firstWeekday > lastDay) {
            b = firstWeekday - lastDay - 1;
        } else {
            b = 7 - (lastDay - firstWeekday) - 1;
        }
        c.getActualMaximum(Calendar.WEEK_OF_MONTH);

        // a + days + b always fills whole rows: 3 + 31 + 1 = 35 cells gives 5 rows, so 210 dp.
        dayNum = dayNum + a + b;
        int height = dayNum / 7;
        Log.e("Tag", "你是----------" + height);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        linearLayoutParams.height = Utils.dip2px(context, height * 42);
        viewPager.setLayoutParams(linearLayoutParams);
        Log.e("Tag", "dayNum:" + dayNum + " a:" + a + " b:" + b);

    }

    /**
     * Column i shows Entity.calendar_weekday at index firstWeekday - 1 + i, wrapping by 7. With
     * Monday (2) first, column 0 takes index 1 and column 6 wraps to index 0.
     */
    private void resetFirstWeekday() {
        for (int i = 0; i < weekdayList.size(); i++) {
            if (firstWeekday - 1 + i < 7) {
                weekdayList.get(i).setText(Entity.calendar_weekday[firstWeekday - 1 + i]);
            } else {
                weekdayList.get(i).setText(Entity.calendar_weekday[firstWeekday - 1 + i - 7]);
            }
        }
    }

    /**
     * Queries one day, from its reset start to the same time a day later, once per selected
     * client, on the calling thread.
     */
    private List<Map<String, Object>> getDailyEntriesList(long date) {
        List<Map<String, Object>> returnList = new ArrayList<>();
        List<String> clientUuidList = new ArrayList<>();
        // Iterates over a copy, so the loop doesn't see later changes to the shared selection.
        clientUuidList.addAll((ArrayList<String>) clientChoiseList.clone());
        Calendar cc = Utils.resetCalendar(date);
        long start = cc.getTimeInMillis();
        cc.add(Calendar.DATE, 1);
        long end = cc.getTimeInMillis();
        for (String uuid : clientUuidList) {
            returnList.addAll(EntryDao.getEntryWithPaidDuringTime(context, uuid, start, end));
        }
        return returnList;
    }

    /**
     * Lists every loaded client and marks the selected ones. Changes apply to the shared selection
     * at once, but only Done reloads, so closing the dialog another way keeps the new selection
     * without reloading.
     */
    private void filterClientDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_choise_layout, null);
        builder.setView(view).setNegativeButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getData();
            }
        });
        RelativeLayout choose_all = view.findViewById(R.id.choose_all);
        final ImageView choise_iv = view.findViewById(R.id.choise_iv);
        ListView isListView = view.findViewById(R.id.listview);
        if (choiseAll) {
            choise_iv.setVisibility(View.VISIBLE);
        } else {
            choise_iv.setVisibility(View.GONE);
        }

        isListView.setDividerHeight(0);
        isListView.setAdapter(adapter);
        adapter.setAdapterData(clientList);
        adapter.setChoise(clientChoiseList);
        adapter.notifyDataSetChanged();
        // With more than five clients the list is fixed at 336 dp and scrolls; shorter lists keep
        // the layout's height.
        if (clientList.size() > 5) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) isListView.getLayoutParams();
            linearLayoutParams.height = Utils.dip2px(context, 336);
            isListView.setLayoutParams(linearLayoutParams);
        }
        // Replaces the check just made from choiseAll with a count comparison, so the mark shows
        // whenever every client is selected.
        if (clientChoiseList.size() == clientList.size()) {
            choise_iv.setVisibility(View.VISIBLE);
        } else {
            choise_iv.setVisibility(View.GONE);
        }
        choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select all toggles. From a partial selection it selects every client; from all
                // selected it clears the selection, leaving none.
                clientChoiseList.clear();
                if (!choiseAll) {
                    choiseAll = true;
                    for (Map<String, Object> map : clientList) {
                        String uuid = map.get("uuid").toString();
                        clientChoiseList.add(uuid);
                    }
                } else {
                    choiseAll = false;
                }
                if (choiseAll) {
                    choise_iv.setVisibility(View.VISIBLE);
                } else {
                    choise_iv.setVisibility(View.GONE);
                }

                adapter.setChoise(clientChoiseList);
                adapter.notifyDataSetChanged();
            }
        });
        isListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uuid = clientList.get(position).get("uuid").toString();
                // Tapping a client toggles it, and choiseAll then follows whether every client is
                // selected.
                if (!clientChoiseList.contains(uuid)) {
                    clientChoiseList.add(uuid);
                } else {
                    clientChoiseList.remove(uuid);
                }

                adapter.setChoise(clientChoiseList);
                adapter.notifyDataSetChanged();
                if (clientChoiseList.size() == clientList.size()) {
                    choiseAll = true;
                    choise_iv.setVisibility(View.VISIBLE);
                } else {
                    choiseAll = false;
                    choise_iv.setVisibility(View.GONE);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onDataSyncListener() {
        // Reloads with the same month and selection after a sync.
        getData();
    }



    @Override
    public void changeLayoutCalendar(int adShown) {
        // A value of 1 lifts the totals bar by MyApplication.layoutAdH above the ad; any other
        // value removes the margin.
        if (adShown == 1){
            layoutParams = (RelativeLayout.LayoutParams) footbar.getLayoutParams();
            layoutParams.setMargins(0,0,0,MyApplication.layoutAdH);
            footbar.setLayoutParams(layoutParams);
        }else{
            layoutParams = (RelativeLayout.LayoutParams) footbar.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            footbar.setLayoutParams(layoutParams);
        }
    }
}
