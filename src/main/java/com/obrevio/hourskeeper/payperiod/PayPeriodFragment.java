/*
 * Shows the user's recorded work grouped into pay periods, latest pay date first, with grand
 * totals of worked time, overtime and pay in a footer. refreshData queues a job on a single-thread
 * executor. For each client, the job walks its entries, works out the pay period around an entry
 * from the client's pay schedule and sums the entries in that period. It then groups the periods
 * of all clients by end date into header and row items. The job posts the list and totals to the
 * handler, which fills the adapter and footer on the handler's thread. A refresh runs when the
 * view is created, on later resumes, when the fragment is shown again and on a data sync; tapping
 * a period row opens ClientPayPeriodActivity for that period's entries.
 */
package com.obrevio.hourskeeper.payperiod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrevio.hourskeeper.Interface.OnAdPayPeriodLayoutInterface;
import com.obrevio.hourskeeper.Interface.OnDataSyncListener;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.obrevio.hourskeepernew.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the sync callback, which reloads the list, and as the ad-layout callback, which moves
 * the footer bar.
 */
public class PayPeriodFragment extends Fragment implements OnDataSyncListener, OnAdPayPeriodLayoutInterface {

    /**
     * Set by either onAttach overload before onCreateView; the worker thread also uses it for its
     * DAO queries.
     */
    private Context context;

    private LinearLayout no_data;

    private ExpandableListView expandableListView;

    /**
     * Footer views for overtime pay, total pay, overtime and worked time; only the handler writes
     * them.
     */
    private TextView overtimepaid_tv, totalpaid_tv, overtime_tv, worked_tv;

    /**
     * The list that onCreateView binds to the adapter.
     */
    private PinnedSectionListView listview;

    private PayPeriodListAdapter adapter;

    /**
     * Backing list handed to the adapter; only the handler clears and refills it, so it changes
     * only on the handler's thread.
     */
    private List<PayPeriodItem> dataList;

    private final int NODATA = 0;
    private final int REFRESHDATA = 1;
    /**
     * Pattern "00" pads the minute part to two digits, so 5 minutes show as "05".
     */
    private DecimalFormat decimalFormat;// 格式化

    private RelativeLayout overtime_data_rl, footbar;
    /**
     * One day in milliseconds, 86,400,000, declared long so 14- and 28-day spans multiply in long:
     * 28 days is 2,419,200,000 ms, above Integer.MAX_VALUE.
     */
    private final long DAYMILLIONSECOND = 24 * 60 * 60 * 1000;

    /**
     * Grand totals over every client and period, with times in minutes and pay as plain sums of
     * the entries' paid fields; only the handler assigns them.
     */
    private int allOvertime = 0;
    private int allWorkedtime = 0;
    private double allOvertimePaid = 0;
    private double allPaid = 0;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Lets the first onResume pass without reloading, since onCreateView has just queued a
     * refresh; every later resume reloads.
     */
    private  Boolean isResum = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * 过时了，但兼容老版本
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a reload; being hidden leaves the list as it is.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(isResum){
            refreshData();
        }else {
            isResum=true;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataList = new ArrayList<>();
        // Created in onCreate, before any view exists, so the handler always has a list to refill
        // and a formatter for minutes.
        decimalFormat = new DecimalFormat("00");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container.
        View v = inflater.inflate(R.layout.pay_period_layout, null);
        no_data = v.findViewById(R.id.no_data);
        overtimepaid_tv = v.findViewById(R.id.overtimepaid_tv);
        totalpaid_tv = v.findViewById(R.id.totalpaid_tv);
        overtime_tv = v.findViewById(R.id.overtime_tv);
        worked_tv = v.findViewById(R.id.worked_tv);
        overtime_data_rl = v.findViewById(R.id.overtime_data_rl);
        listview = v.findViewById(R.id.exp_listview);
        footbar = v.findViewById(R.id.footbar);
        // onAttach runs before onCreateView, so context is already set when the adapter is built.
        adapter = new PayPeriodListAdapter(context);
        listview.setAdapter(adapter);
        listview.setShadowVisible(false);
        // The map handed back is expected to carry the keys refreshData puts in each period map; a
        // missing key would throw on toString or on the long casts.
        adapter.setOnPinnedSectionListClickListener(new PayPeriodListAdapter.OnPinnedSectionListClickListener() {
            @Override
            public void onPinnedSectionListClickListener(Map<String, Object> map) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("clientUuid", map.get("clientUuid").toString());
                bundle.putSerializable("entryIds", (Serializable) map.get("ids"));
                // beginTime and endTime were stored as boxed Long values, so the (long) cast
                // unboxes them.
                bundle.putLong("beginTime", (long) map.get("beginTime"));
                bundle.putLong("endTime", (long) map.get("endTime"));
                bundle.putString("clientName", map.get("clientName").toString());
                intent.putExtra("entriesData", bundle);
                intent.setClass(context, ClientPayPeriodActivity.class);
                startActivity(intent);
            }
        });
        // First load; the onResume that follows skips its own refresh because isResum is still
        // false.
        refreshData();
        return v;
    }

    /**
     * Built with no Looper argument, this Handler binds to the thread that constructs the
     * fragment. The worker's message carries its finished list (obj) and grand totals (data);
     * they are copied into the fields here, so the fields and all view updates change only on
     * this thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle totals = msg.getData();
            allWorkedtime = totals.getInt("allWorkedtime");
            allOvertime = totals.getInt("allOvertime");
            allPaid = totals.getDouble("allPaid");
            allOvertimePaid = totals.getDouble("allOvertimePaid");
            // The executor finishes jobs in queue order and each posts one message at its end, so
            // messages arrive in that order and the refresh queued last is the one left showing.
            dataList.clear();
            dataList.addAll((List<PayPeriodItem>) msg.obj);
            adapter.setAdapterData(dataList);

            adapter.notifyDataSetChanged();

            // The empty-state view shows only when no pay date produced a header.
            if (dataList.size() > 0) {
                no_data.setVisibility(View.GONE);
            } else {
                no_data.setVisibility(View.VISIBLE);
            }

            // The overtime row is hidden when no period holds any overtime minutes.
            if (allOvertime <= 0) {
                overtime_data_rl.setVisibility(View.GONE);
            } else {
                overtime_data_rl.setVisibility(View.VISIBLE);
                overtimepaid_tv.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat(allOvertimePaid + "")), TextView.BufferType.SPANNABLE);
                // Minutes split into hours and padded minutes: 125 gives "2h 05m".
                overtime_tv.setText(allOvertime / 60 + "h " + decimalFormat.format(allOvertime % 60) + "m");
            }
            // Total pay goes through Utils.myFormat on its string form, prefixed by the currency
            // sign at Entity.currencyIndex.
            totalpaid_tv.setText(Utils.mySpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat(allPaid + "")), TextView.BufferType.SPANNABLE);
            worked_tv.setText(allWorkedtime / 60 + "h " + decimalFormat.format(allWorkedtime % 60) + "m");
        }
    };

    // 极简线程池实例
    // 它内部有执行任务的队列
    ExecutorService myThread = Executors.newSingleThreadExecutor();

    /**
     * Work runs on the single-thread executor, so calls from resume, unhide and sync queue and run
     * one after another. Each run sums its grand totals across every client in its own locals and
     * hands them to the handler with the list.
     */
    public void refreshData() {

        // ###异步###
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                // ###子线程执行###
                int sumWorked = 0;
                int sumOvertime = 0;
                double sumPaid = 0;
                double sumOvertimePaid = 0;
                // Flat result for the adapter: for each pay date, a header item followed by that
                // date's period rows.
                ArrayList<PayPeriodItem> tmpList = new ArrayList<PayPeriodItem>();
                // Each map is one client: payPeriodStly picks the schedule kind, payPeriodNum1 and
                // payPeriodNum2 give day values, and payPeriodDate anchors the 14-day, 28-day and
                // quarterly kinds.
                List<Map<String, Object>> clientList = ClientsDao.getClientsList(context, MyApplication.userId);
                // Distinct period end dates over all clients; each one becomes a section header.
                List<Long> payDates = new ArrayList<>();
                // One list of period maps per client, in client order; a client with no periods
                // still adds an empty list.
                List<List<Map<String, Object>>> allDatas = new ArrayList<>();
                for (Map<String, Object> map : clientList) {
                    // Bounds of the period last computed for this client, reset for each client;
                    // endDate 0 lets the first entry always open a period.
                    Long beginDate = 0L;
                    Long endDate = 0L;
                    String cUuid = map.get("uuid").toString();
                    String clientName = map.get("clientName").toString();
                    // Integer.parseInt throws NumberFormatException if a stored schedule value is
                    // not a plain integer, which ends the whole run.
                    int stly = Integer.parseInt(map.get("payPeriodStly").toString());
                    int day1 = Integer.parseInt(map.get("payPeriodNum1").toString());
                    int day2 = Integer.parseInt(map.get("payPeriodNum2").toString());
                    long payPeriodDate = Long.parseLong(map.get("payPeriodDate").toString());
                    // Only the startTime column is read from this cursor; it is closed once the
                    // client's rows are walked.
                    Cursor entries = EntryDao.getEntryByClientUuid(context, cUuid);
                    List<Map<String, Object>> payPeiodDatas = new ArrayList<>();
                    // The count guard and moveToFirst come before the do-while because its body
                    // reads a row before the first moveToNext.
                    if (entries.getCount() > 0) {
                        entries.moveToFirst();
                        do {
                            long startTime = entries.getLong(entries.getColumnIndex("startTime"));
                            Calendar startCalendar = Utils.resetCalendar(startTime);
                            // Only an entry starting at or after the end of the period last
                            // computed for this client opens a new period; the rest are passed
                            // over. A stly outside 1 to 6 leaves both bounds as they were.
                            if (startTime >= endDate) {
                                switch (stly) {
                                    case 1:
                                        //一周一付
                                        int weekDay = startCalendar.get(Calendar.DAY_OF_WEEK);
                                        // firstDay is compared with Calendar.DAY_OF_WEEK, 1 to 7.
                                        // Example: with firstDay 2, an entry whose weekDay is 4
                                        // steps back 2 days, and one whose weekDay is 1 steps back
                                        // 7 - 2 + 1 = 6 days; the period then runs seven days from
                                        // there.
                                        int firstDay = Entity.getFirstWeelDay(day1);
                                        if (firstDay <= weekDay) {
                                            startCalendar.add(Calendar.DAY_OF_MONTH, firstDay - weekDay);
                                        } else {
                                            startCalendar.add(Calendar.DAY_OF_MONTH, -(7 - firstDay + weekDay));
                                        }
                                        beginDate = startCalendar.getTimeInMillis();//起始时间这样处理
                                        startCalendar.add(Calendar.DAY_OF_WEEK, 7);//结束时间是下一个周的第一天
                                        endDate = startCalendar.getTimeInMillis();//结束时间这样处理
                                        break;
                                    case 2:
                                        //两周一付
                                        Calendar payCal = Utils.resetCalendar(payPeriodDate);
                                        payCal.add(Calendar.DAY_OF_MONTH, 1);
                                        long payBeginTime = payCal.getTimeInMillis();
                                        if (startTime < payBeginTime) {
                                            //确定时间点 起始时间为这个时间的上一个14天
                                            long diff = payBeginTime - startTime;
                                            // count is the number of 14-day blocks between entry
                                            // and anchor, rounded up. Example: anchor Jan 15 and
                                            // an entry on Jan 10 give diff 5 days, count 1, begin
                                            // Jan 1 and end Jan 15. The remainder is under
                                            // 1,209,600,000 ms, so the int cast holds it.
                                            int count = (int) (diff / (14 * DAYMILLIONSECOND));
                                            int scount = (int) (diff % (14 * DAYMILLIONSECOND));
                                            if (scount > 0) {
                                                count++;
                                            }
                                            payCal.add(Calendar.DAY_OF_MONTH, -count * 14);
                                            beginDate = payCal.getTimeInMillis();//起始时间这样处理
                                            payCal.add(Calendar.DAY_OF_MONTH, 14);
                                            endDate = payCal.getTimeInMillis();//结束时间这样处理
                                        } else {
                                            //确定时间点 结束时间为这个时间的下一个14天
                                            long diff = startTime - payBeginTime;
                                            // Example: anchor Jan 15 and an entry on Jan 20 give
                                            // diff 5 days, count 1, end Jan 29 and begin Jan 15.
                                            int count = (int) (diff / (14 * DAYMILLIONSECOND));
                                            int scount = (int) (diff % (14 * DAYMILLIONSECOND));
                                            if (scount > 0) {
                                                count++;
                                            }
                                            payCal.add(Calendar.DAY_OF_MONTH, count * 14);
                                            endDate = payCal.getTimeInMillis();//结束时间这样处理
                                            payCal.add(Calendar.DAY_OF_MONTH, -14);
                                            beginDate = payCal.getTimeInMillis();//起始时间这样处理
                                        }
                                        break;
                                    case 3:
                                        //半月一付
                                        int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                                        // day1 and day2 split each month into two periods. An
                                        // entry on or before day1 falls in the period starting
                                        // after the previous month's day2. Example: day1 10, day2
                                        // 25, entry Mar 5 gives begin Feb 26 and end Mar 11. With
                                        // day2 31, February's 28 days clamp it, so begin is Mar 1.
                                        if (day <= day1) {
                                            startCalendar.add(Calendar.MONTH, -1);
                                            int maxDateInMonth = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                            if (day2 >= maxDateInMonth) {
                                                startCalendar.set(Calendar.DAY_OF_MONTH, maxDateInMonth);
                                                startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                beginDate = startCalendar.getTimeInMillis();

                                                // The calendar has already rolled into the entry's
                                                // month, so day1 + 1 lands there; with day1 10 the
                                                // end is Mar 11.
                                                startCalendar.set(Calendar.DAY_OF_MONTH, day1 + 1);
                                                endDate = startCalendar.getTimeInMillis();//结束时间这样处理
                                            } else {
                                                startCalendar.set(Calendar.DAY_OF_MONTH, day2);
                                                startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                beginDate = startCalendar.getTimeInMillis();
                                                startCalendar.add(Calendar.MONTH, 1);
                                                startCalendar.set(Calendar.DAY_OF_MONTH, day1 + 1);
                                                endDate = startCalendar.getTimeInMillis();//结束时间这样处理

                                            }

                                        } else if (day > day1 && day <= day2) {
                                            // Example: day1 15, day2 31, entry Apr 20. April has
                                            // 30 days, so begin is Apr 16, and the end is day 31,
                                            // which a lenient Calendar (the default) rolls to May
                                            // 1.
                                            int maxDateInMonth = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                            if (day2 >= maxDateInMonth) {
                                                startCalendar.set(Calendar.DAY_OF_MONTH, day1 + 1);
                                                beginDate = startCalendar.getTimeInMillis();

                                                startCalendar.set(Calendar.DAY_OF_MONTH, maxDateInMonth + 1);
                                                endDate = startCalendar.getTimeInMillis();//结束时间这样处理
                                            } else {
                                                startCalendar.set(Calendar.DAY_OF_MONTH, day1 + 1);
                                                beginDate = startCalendar.getTimeInMillis();

                                                startCalendar.set(Calendar.DAY_OF_MONTH, day2 + 1);
                                                endDate = startCalendar.getTimeInMillis();//结束时间这样处理
                                            }
                                        } else {
                                            // An entry after day2 falls in the period ending the
                                            // day after day1 of the next month. Example: day1 10,
                                            // day2 25, entry Mar 28 gives begin Mar 26; the month
                                            // is still March, so a month is added and end is Apr
                                            // 11.
                                            int maxDateInMonth = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                            if (day2 >= maxDateInMonth) {
                                                startCalendar.set(Calendar.DAY_OF_MONTH, maxDateInMonth);
                                            } else {
                                                startCalendar.set(Calendar.DAY_OF_MONTH, day2);
                                            }
                                            int tmp = startCalendar.get(Calendar.MONTH);
                                            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                            beginDate = startCalendar.getTimeInMillis();
                                            // The month check skips the extra month when adding
                                            // the day has already crossed into the next one.
                                            if (tmp == startCalendar.get(Calendar.MONTH)) {
                                                startCalendar.add(Calendar.MONTH, 1);
                                            }
                                            startCalendar.set(Calendar.DAY_OF_MONTH, day1 + 1);
                                            endDate = startCalendar.getTimeInMillis();//结束时间这样处理
                                        }
                                        break;
                                    case 4:
                                        //每月一付
                                        //(若day1为30，则按当月的最大天数处理)
                                        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                                        int maxDayOfMonth = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                        int tmp_day = maxDayOfMonth;
                                        // A day1 past the month length is clamped to the last day.
                                        // Example: day1 30, entry on Feb 10 of a non-leap year
                                        // gives cutoff Feb 28, end Mar 1 and begin Jan 31. With
                                        // day1 20 and an entry on Mar 25, begin is Mar 21 and end
                                        // is Apr 21.
                                        if (day1 > maxDayOfMonth) {
                                            startCalendar.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);
                                        } else {
                                            startCalendar.set(Calendar.DAY_OF_MONTH, day1);
                                            tmp_day = day1;
                                        }
                                        startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                        // The other end is the day after the pay day of the
                                        // previous or next month, day1 clamped to that month's
                                        // length as well. Example: day1 30, entry on Mar 31 gives
                                        // begin Mar 31 and end May 1 (April's cutoff is Apr 30).
                                        if (startDay <= tmp_day) {
                                            // Stepping back a day returns to the cutoff before the
                                            // month shift. Example: day1 31, entry Mar 25 gives
                                            // end Apr 1, back to Mar 31, a month back to Feb 28,
                                            // day min(31, 28), then plus one for begin Mar 1.
                                            // Shifting from Apr 1 instead would give begin Apr 1,
                                            // the same as end.
                                            endDate = startCalendar.getTimeInMillis();
                                            startCalendar.add(Calendar.DAY_OF_MONTH, -1);
                                            startCalendar.add(Calendar.MONTH, -1);
                                            startCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day1, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                                            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                            beginDate = startCalendar.getTimeInMillis();
                                        } else {
                                            beginDate = startCalendar.getTimeInMillis();
                                            // The same return to the cutoff happens before moving
                                            // a month forward. Example: day1 30, entry Jan 31
                                            // gives begin Jan 31, back to Jan 30, a month on to
                                            // Feb 28, day min(30, 28), and end Mar 1.
                                            startCalendar.add(Calendar.DAY_OF_MONTH, -1);
                                            startCalendar.add(Calendar.MONTH, 1);
                                            startCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day1, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                                            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                            endDate = startCalendar.getTimeInMillis();
                                        }

                                        break;


                                    case 5:
                                        //四周一付
                                        Calendar payCal2 = Utils.resetCalendar(payPeriodDate);
                                        payCal2.add(Calendar.DAY_OF_MONTH, 1);

                                        long payBeginTime2 = payCal2.getTimeInMillis();
                                        if (startTime < payBeginTime2) {
                                            //确定时间点 起始时间为这个时间的上一个28天
                                            long diff = payBeginTime2 - startTime;
                                            int count = (int) (diff / (28 * DAYMILLIONSECOND));
                                            long scount = diff % (28 * DAYMILLIONSECOND);
                                            if (scount > 0) {
                                                count++;
                                            }
                                            payCal2.add(Calendar.DAY_OF_MONTH, -count * 28);
                                            beginDate = payCal2.getTimeInMillis();//起始时间这样处理
                                            payCal2.add(Calendar.DAY_OF_MONTH, 28);
                                            endDate = payCal2.getTimeInMillis();//结束时间这样处理
                                        } else {
                                            //确定时间点 结束时间为这个时间的下一个28天
                                            long diff = startTime - payBeginTime2;
                                            int count = (int) (diff / (28 * DAYMILLIONSECOND));
                                            long scount = diff % (28 * DAYMILLIONSECOND);
                                            if (scount > 0) {
                                                count++;
                                            }
                                            payCal2.add(Calendar.DAY_OF_MONTH, count * 28);
                                            endDate = payCal2.getTimeInMillis();//结束时间这样处理
                                            payCal2.add(Calendar.DAY_OF_MONTH, -28);
                                            beginDate = payCal2.getTimeInMillis();//起始时间这样处理
                                        }
                                        break;
                                    case 6:
                                        // 季度一付
                                        Calendar payCalendar = Utils.resetCalendar(payPeriodDate);
                                        int payday = payCalendar.get(Calendar.DAY_OF_MONTH);
                                        int paymonth = payCalendar.get(Calendar.MONTH);
                                        int payyear = payCalendar.get(Calendar.YEAR);


                                        // The clone keeps payCalendar's calendar settings while
                                        // reading the entry's year, month and day.
                                        Calendar entryCalendar = (Calendar) payCalendar.clone();
                                        entryCalendar.setTimeInMillis(startTime);
                                        int entrymonth = entryCalendar.get(Calendar.MONTH);
                                        int entryyear = entryCalendar.get(Calendar.YEAR);
                                        int entryday = entryCalendar.get(Calendar.DAY_OF_MONTH);



                                        int monthtmp;
                                        // Entries before payPeriodDate count whole months
                                        // backward, and those on or after it count forward.
                                        if (startTime < payCalendar.getTimeInMillis()) {
                                            monthtmp = payyear - entryyear;
                                            monthtmp = monthtmp * 12 + (paymonth - entrymonth);

                                            // An entry on or before the pay day of its month lies
                                            // one more month back, which also keeps count at least
                                            // 1 for an entry earlier in the month of
                                            // payPeriodDate.
                                            if(entryday <= payday){
                                                monthtmp++;
                                            }

                                            // Example: payPeriodDate June 30, entry on April 10.
                                            // monthtmp is 3 and count is 1, so begin is Mar 31 and
                                            // end is Jul 1. Entry on Mar 10 with payPeriodDate
                                            // June 15: monthtmp is 4 and count is 2, so begin is
                                            // Dec 16 and end is Mar 16.
                                            int count = monthtmp / 3;
                                            int scount = monthtmp % 3;
                                            if (scount > 0) {
                                                count++;
                                            }

                                            Calendar startCal = (Calendar) payCalendar.clone();
                                            startCal.add(Calendar.MONTH, -3 * count);
                                            startCal.add(Calendar.DAY_OF_MONTH, 1);
                                            beginDate = startCal.getTimeInMillis();//起始时间这样处理

                                            Calendar endCal = (Calendar) payCalendar.clone();
                                            endCal.add(Calendar.MONTH, 3*(1- count));
                                            endCal.add(Calendar.DAY_OF_MONTH, 1);
                                            endDate = endCal.getTimeInMillis();//结束时间这样处理

                                        } else {
                                            monthtmp = entryyear - payyear;
                                            monthtmp = monthtmp * 12 + (entrymonth - paymonth);
                                            // An entry after the pay day of its month counts one
                                            // more month. An entry on payPeriodDate itself gets
                                            // count 0, the period ending the day after it.
                                            if(entryday > payday){
                                                monthtmp++;
                                            }

                                            // Example: payPeriodDate June 30, entry on Aug 5.
                                            // monthtmp is 2 and count is 1, so begin is Jul 1 and
                                            // end is Oct 1. Entry on Sep 20 with payPeriodDate
                                            // June 15: monthtmp is 4 and count is 2, so begin is
                                            // Sep 16 and end is Dec 16.
                                            int count = monthtmp / 3;
                                            int scount = monthtmp % 3;
                                            if (scount > 0) {
                                                count++;
                                            }

                                            Calendar startCal = (Calendar) payCalendar.clone();
                                            startCal.add(Calendar.MONTH, 3 *(count-1));
                                            startCal.add(Calendar.DAY_OF_MONTH, 1);
                                            beginDate = startCal.getTimeInMillis();//起始时间这样处理

                                            Calendar endCal = (Calendar) payCalendar.clone();
                                            endCal.add(Calendar.MONTH, 3 * count);
                                            endCal.add(Calendar.DAY_OF_MONTH, 1);
                                            endDate = endCal.getTimeInMillis();//结束时间这样处理
                                        }
                                        break;
                                }
                                // EntryDao returns the client's entries between the two bounds;
                                // each map carries the _id, worked, paid, overTime, overtimePaid
                                // and isPaid values read below.
                                List<Map<String, Object>> entryData = EntryDao.getEntryWithPaidDuringTime(
                                        context, cUuid, beginDate, endDate);
                                List<Long> ids = new ArrayList<>();
                                List<Integer> isPaidList = new ArrayList<>();
                                int period_worked = 0;
                                int ot_worked = 0;
                                double paid_total = 0;
                                double ot_paid_total = 0;
                                // Every entry in the span adds to both this period's sums and the
                                // run's grand totals.
                                for (Map<String, Object> eMap : entryData) {
                                    long id = Long.parseLong(eMap.get("_id").toString());
                                    String worked = eMap.get("worked").toString();
                                    double paid = Double.parseDouble(eMap.get("paid").toString());
                                    String overTime = eMap.get("overTime").toString();
                                    double overtimePaid = Double.parseDouble(eMap.get("overtimePaid").toString());
                                    int isPaid = Integer.parseInt(eMap.get("isPaid").toString());
                                    // worked and overTime are "H:MM" strings, so "7:45" adds 7 *
                                    // 60 + 45 = 465 minutes. The per-period sums go into the item
                                    // map, while the sum* locals gather the grand totals shown in
                                    // the footer.
                                    String[] wtime = worked.split(":");
                                    int worked_hour = Integer.parseInt(wtime[0]);
                                    int worked_minute = Integer.parseInt(wtime[1]);
                                    int worked_minute_by_hour = worked_hour * 60;
                                    period_worked += worked_minute_by_hour + worked_minute;
                                    sumWorked += worked_minute_by_hour + worked_minute;
                                    String[] wtime2 = overTime.split(":");
                                    int ot_hour = Integer.parseInt(wtime2[0]);
                                    int ot_minute = Integer.parseInt(wtime2[1]);
                                    int ot_minute_by_hour = ot_hour * 60;
                                    ot_worked += ot_minute_by_hour + ot_minute;
                                    sumOvertime += ot_minute_by_hour + ot_minute;
                                    paid_total += paid;
                                    sumPaid += paid;
                                    ot_paid_total += overtimePaid;
                                    sumOvertimePaid += overtimePaid;
                                    ids.add(id);
                                    isPaidList.add(isPaid);
                                }
                                // A period with no entries adds no row and no pay date. An end
                                // date shared by several clients is stored once, so they share one
                                // header.
                                if (ids.size() > 0) {
                                    if (!payDates.contains(endDate)) {
                                        payDates.add(endDate);
                                    }
                                    // Holds the keys the row click listener reads, plus the period
                                    // sums and each entry's isPaid flag for the row.
                                    Map<String, Object> map2 = new HashMap<>();
                                    map2.put("ids", ids);
                                    map2.put("worked", period_worked);
                                    map2.put("overtime", ot_worked);
                                    map2.put("paid", paid_total);
                                    map2.put("overtimePaid", ot_paid_total);
                                    map2.put("beginTime", beginDate);
                                    map2.put("endTime", endDate);
                                    map2.put("clientUuid", cUuid);
                                    map2.put("clientName", clientName);
                                    map2.put("isPaidList", isPaidList);
                                    payPeiodDatas.add(map2);
                                }
                            }
                        } while (entries.moveToNext());
                    }
                    entries.close();
                    allDatas.add(payPeiodDatas);
                }
                // Descending order puts the latest pay date first.
                Collections.sort(payDates, new Comparator<Long>() {
                    @Override
                    public int compare(Long o1, Long o2) {
                        if (o1 > o2) {
                            return -1;
                        } else if (o1 < o2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Each pay date gets a header whose totalpaid sums paid over every client's period
                // ending that day, then one row per such period. Example: two clients with periods
                // ending the same day and paid 100 and 50 give one header of 150 and two rows.
                for (long payDate : payDates) {
                    List<Map<String, Object>> periods = new ArrayList<>();
                    double totalpaid = 0;
                    for (List<Map<String, Object>> datas : allDatas) {
                        for (Map<String, Object> map : datas) {
                            // endTime was stored as a Long, so toString and parseLong give back
                            // the same value for the equality test.
                            long endTimeTmp = Long.parseLong(map.get("endTime").toString());
                            if (payDate == endTimeTmp) {
                                totalpaid += Double.parseDouble(map.get("paid").toString());
                                periods.add(map);
                            }
                        }
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("payDate", payDate);
                    map.put("totalpaid", totalpaid);
                    PayPeriodItem item = new PayPeriodItem();
                    // type 0 marks a header item and type 1 a period row.
                    item.type = 0;
                    item.setMap(map);
                    tmpList.add(item);
                    for (Map<String, Object> m : periods) {
                        PayPeriodItem item2 = new PayPeriodItem();
                        item2.type = 1;
                        item2.setMap(m);
                        tmpList.add(item2);
                    }
                }
                // ###子线程执行完，返回主线程###
                // 操作列表
                // The finished list and totals travel with the message; the handler puts them in
                // the fields on the main thread, so an earlier message never reads this run's.
                Message msg = handler.obtainMessage(-1, tmpList);
                // The totals go into this message's own Bundle, so two queued runs cannot mix
                // their numbers.
                msg.getData().putInt("allWorkedtime", sumWorked);
                msg.getData().putInt("allOvertime", sumOvertime);
                msg.getData().putDouble("allPaid", sumPaid);
                msg.getData().putDouble("allOvertimePaid", sumOvertimePaid);
                // 用handler发送消息，也告诉主线程，我干完了
                handler.sendMessage(msg);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing refreshes this instance after it is destroyed, so its worker thread can end.
        myThread.shutdown();
    }

    @Override
    public void onDataSyncListener() {
        refreshData();
    }

    /**
     * Reads footbar, which onCreateView assigns, so this needs the view to have been created.
     */
    @Override
    public void changeLayout(int adShown) {
        // With adShown 1 the footbar is lifted by MyApplication.layoutAdH; any other value sets its
        // bottom margin back to zero.
        if (adShown == 1) {
            layoutParams = (RelativeLayout.LayoutParams) footbar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, MyApplication.layoutAdH);
            footbar.setLayoutParams(layoutParams);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) footbar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            footbar.setLayoutParams(layoutParams);
        }
    }
}
