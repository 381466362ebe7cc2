/*
 * Shows the user's running clocks as a list that ticks once a second, with the pay earned so far
 * on each. getClockData and refreshData read the clock rows from ClientsDao on a single background
 * executor. For each clock that EntryDao confirms, they work out rounded minutes, base pay and
 * weekly and daily overtime extras, then post the rows to handler on the fragment's thread.
 * handler refills clockDataList, shares it through DataStore and feeds ClockListAdapter.
 * getClockData starts from the current wall-clock time and starts a one-second Timer; each tick
 * advances endTime and the adapter by 1000 ms and calls refreshData, which recomputes against that
 * advanced endTime.
 */
package com.obrevio.hourskeeper.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obrevio.hourskeeper.Interface.OnAdDashboardInterface;
import com.obrevio.hourskeeper.Interface.OnDataSyncListener;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.clients.ClientEntryActivity;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.service.NotificationService;
import com.obrevio.hourskeeper.tool.DataStore;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives data-sync callbacks through onDataSyncListener, which reloads everything, and
 * ad-visibility callbacks through changeFab, which moves the add button.
 */
public class DashboardFragment extends Fragment implements OnDataSyncListener, OnAdDashboardInterface {
    /**
     * Message what values for handler: CREATE_CLOCK comes from getClockData and, when rows exist,
     * starts the timer; REFRESH_CLOCK comes from refreshData and leaves the running timer alone.
     */
    private final int CREATE_CLOCK = 0;
    private final int REFRESH_CLOCK = 1;
    private ClockListAdapter adapter;
    private FloatingActionButton fab;
    private Context context;
    private SharedPreferences sp;
    /**
     * Row list owned by the fragment's thread; each entry maps _id, uuid, clientName, rate,
     * startTime, firstCreateListTime, endTime, paid, clockSummaryTime, workedInMinutes,
     * isDailyOver, isWeeklyOver and presentWorked, as built by getClockData and refreshData. The
     * same object is handed to the adapter and to DataStore.
     */
    private ArrayList<Map<String, Object>> clockDataList;
    private ListView listView;
    private LinearLayout no_clock;

    /**
     * Copy of endTime taken when a pricing pass begins; written on the executor and stored in
     * every row of that pass.
     */
    private long firstCreateListTime;
    /**
     * Instant, in ms, the rows are priced against: getClockData sets it to the current time with
     * milliseconds zeroed, and each timer tick adds 1000 on the fragment's thread, so every
     * refreshData pass sees it one second later than the previous one.
     */
    private long endTime;
    /**
     * Written only by refreshData; getClockData uses a local Calendar of the same name instead.
     */
    private Calendar calendar;
    /**
     * Set for each row from isR_weekRate before the weekly overtime step: false selects the
     * multiplier form, true the fixed money rate form.
     */
    private Boolean fixedWeeklyRate = false;
    /**
     * Rounding options loaded from R.array.time_round_to and compared by string with each client's
     * timeRoundTo in getWorkedInMinutes.
     */
    private String[] timeRoundArray;
    private int num = 0;
    /**
     * Shared holder that receives clockDataList after every pass handler applies.
     */
    private DataStore dataStore;
    /**
     * False until the first onResume, so that resume does not repeat the load onCreateView has
     * just started.
     */
    private Boolean isResum = false;
    private CoordinatorLayout.LayoutParams layoutParams;

    /**
     * Timer that drives the one-second ticks; startTimer replaces it and onPause cancels it.
     */
    private Timer timer = null;
    /**
     * Current tick task; getClockData cancels it before a full reload.
     */
    private TimerTask task;
    /**
     * Copy of the quickview preference, read once in onCreate with default 1; when it is 1,
     * deleting a clock also closes its notification. A later change of the preference is not seen
     * by this instance.
     */
    private int showQuickView = 0;
    /**
     * Money-form weekly overtime thresholds in hours and their hourly rates. Each pass overwrites
     * them from every client record in turn, so after a pass they hold the values of the last
     * client priced.
     */
    private int weeklyOverFirstMoneyHour = 0;
    private int weeklyOverSecondMoneyHour = 0;
    private double weeklyOverFirstMoney = 0;
    private double weeklyOverSecondMoney = 0;
    /**
     * Selects the weekly overtime form for the row being priced: 1 means the multiplier form, any
     * other value the fixed money form; overwritten for each row like the fields above.
     */
    private int isR_weekRate = 1;


    /**
     * Keeps the host Activity as the Context; onCreate reads preferences through it, so the
     * lifecycle order of onAttach before onCreate is relied on.
     */
    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * The first resume only sets the flag, because onCreateView has already called getClockData.
     * Later resumes reload from the database and the current time, which also restarts the timer
     * that onPause cancelled whenever rows exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isResum) {
            getClockData();
        } else {
            isResum = true;
        }

    }

    /**
     * When the fragment is shown again (hidden false), the rows are recomputed against the current
     * endTime; hiding it does nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Stops the ticks while paused; a new timer is created only when a CREATE_CLOCK result with at
     * least one row reaches handler.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Reads the preferences, shared store and resources needed before any row is priced;
     * clockDataList must exist before onCreateView, whose adapter and listeners use it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = Utils.getSharedPreferences(context);
        dataStore = DataStore.getInstance();
        clockDataList = new ArrayList<>();
        showQuickView = sp.getInt("quickview",1);
        // getWorkedInMinutes indexes positions 0 to 10 of this array directly, so the resource
        // must hold at least eleven entries.
        timeRoundArray = getResources().getStringArray(R.array.time_round_to);

    }

    /**
     * Builds the list with a footer that cannot be selected, wires the add button and the row
     * click and long-click actions, then starts the first load.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root element's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.dashboard_layout, null);
        no_clock = view.findViewById(R.id.no_clock_ll);
        fab = view.findViewById(R.id.fab);
        listView = view.findViewById(R.id.clock_lv);
        adapter = new ClockListAdapter(context);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        View footerView = LayoutInflater.from(context).inflate(R.layout.overscrollfooter_layout,null);
        // isSelectable false keeps the footer from firing the item listeners, so the positions
        // they receive stay within clockDataList.
        listView.addFooterView(footerView,null,false);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddClockActivity; a clock added there appears when this fragment resumes
                // and onResume reloads.
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddClockActivity.class);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row values come back as Objects; _id was stored as an Integer, so it is turned
                // into an int through its string form.
                String uuid = clockDataList.get(position).get("uuid").toString();
                String name = clockDataList.get(position).get("clientName").toString();
                int client_id = Integer.parseInt(clockDataList.get(position).get("_id").toString());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uuid", uuid);
                bundle.putString("name", name);
                bundle.putInt("_id", client_id);
                // The receiving activity gets uuid, name and _id inside the bundle stored under
                // the client_data extra.
                intent.putExtra("client_data", bundle);
                intent.setClass(context, ClientEntryActivity.class);
                startActivity(intent);
            }
        });

        // Shows a custom dialog whose delete text removes the clock; returning true marks the long
        // press as handled, so no ordinary click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                View delete_view = LayoutInflater.from(context).inflate(R.layout.delete_dialog, null);
                TextView delete = delete_view.findViewById(R.id.delete);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(delete_view);
                final Dialog dialog = builder.create();
                dialog.show();
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is read when delete is pressed, against whatever clockDataList
                        // holds at that moment.
                        String uuid = clockDataList.get(position).get("uuid").toString();
                        int client_id = Integer.parseInt(clockDataList.get(position).get("_id").toString());
                        // The row leaves the list and the adapter at once, before the database
                        // call, so the screen changes without waiting for a reload.
                        clockDataList.remove(position);
                        adapter.setAdapterData(clockDataList);
                        adapter.notifyDataSetChanged();
                        // Writes 0 and -1 as the client's begin-time values through ClientsDao.
                        ClientsDao.updateClientBeginTime(context, uuid, 0L, -1L);
                        dialog.dismiss();
                        // Uses the quickview value read in onCreate; client_id serves as the
                        // identifier passed to NotificationService.
                        if (showQuickView==1){
                            NotificationService.closeNotification(context,client_id);
                        }

                    }

                });
                return true;
            }
        });
        // The load runs on the executor and reaches the list later through handler, so the view is
        // returned while the list is still empty.
        getClockData();
        return view;
    }


    /**
     * Receives each timer tick on the thread that created the fragment. The adapter moves on by
     * one second at once, so the display advances without waiting, and endTime moves too, so the
     * refreshData started here prices the rows one second later. When that result arrives, handler
     * resets the adapter's added time. Example: an endTime of 10:00:00 becomes 10:00:01, and the
     * new pass measures periodTime up to 10:00:01.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            adapter.addTime(1000L);
            endTime += 1000;
            adapter.notifyDataSetChanged();
            refreshData();
        }
    };

    /**
     * Replaces any running timer with a new daemon Timer whose task first fires after one second
     * and then every second after the previous run. The task runs on the timer's own thread, so it
     * only posts an empty message to timeHandler, which does the work on the fragment's thread;
     * the message's what value is never read.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run() {
                timeHandler.sendEmptyMessage(-1);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Runs on the handler's looper thread and applies results produced on the executor thread:
     * the new rows arrive in msg.obj, so clockDataList only changes on this thread. Both branches
     * reset the adapter's tick offset, because each row's endTime already includes the elapsed
     * ticks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            clockDataList.clear();
            // The unchecked cast relies on both producers sending an ArrayList of row maps as obj.
            clockDataList.addAll((ArrayList<Map<String, Object>>) msg.obj);
            dataStore.setClockDataList(clockDataList);
            // Only the initial load starts the timer, and only when at least one row exists; with
            // no rows no ticks run and the empty view shows.
            if (msg.what == CREATE_CLOCK) {
                adapter.setAdapterData(clockDataList);
                adapter.resetAddTime();
                adapter.notifyDataSetChanged();
                if (clockDataList.size() <= 0) {
                    // MyApplication.hasClock records whether any running clock is listed.
                    MyApplication.hasClock = false;
                    no_clock.setVisibility(View.VISIBLE);
                } else {
                    MyApplication.hasClock = true;
                    no_clock.setVisibility(View.GONE);
                    startTimer();
                }
            } else {
                // Differs from the branch above only in not calling startTimer, so a refresh never
                // starts ticks; only a getClockData result does.
                adapter.setAdapterData(clockDataList);
                adapter.resetAddTime();
                adapter.notifyDataSetChanged();
                if (clockDataList.size() <= 0) {
                    MyApplication.hasClock = false;
                    no_clock.setVisibility(View.VISIBLE);
                } else {
                    MyApplication.hasClock = true;
                    no_clock.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Single worker thread, so getClockData and refreshData passes run one at a time in the order
     * submitted, and their messages reach handler in that order.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();
    /**
     * Full reload: cancels the current tick task, re-anchors endTime to the current time and
     * prices every running clock from the database. Called from onCreateView, from later resumes
     * and after a data sync.
     */
    public void getClockData() {
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> getlistData = new ArrayList<>();
                // Cancelling the task stops further ticks from the old timer while the reload
                // runs; startTimer later replaces the Timer itself.
                if (task != null) {
                    task.cancel();
                }
                Calendar nowCalendar = Calendar.getInstance();
                // Zeroing the milliseconds keeps endTime on a whole second, and each 1000 ms tick
                // keeps it there. Example: 12:30:15.742 becomes 12:30:15.000.
                nowCalendar.set(Calendar.MILLISECOND, 0);
                endTime = nowCalendar.getTimeInMillis();
                firstCreateListTime = endTime;
                // Each returned row gives a client's uuid, _id and beginTime; the client is priced
                // only if EntryDao.hasClock confirms a clock for that uuid and begin time.
                Cursor clockCorsor = ClientsDao.getClientClockData(context, MyApplication.userId);
                long startTime;
                int _id;
                // With an empty cursor the loop is skipped and an empty list is posted, which
                // shows the no-clock view.
                if (clockCorsor.getCount() > 0) {
                    clockCorsor.moveToFirst();
                    do {
                        String uuid = clockCorsor.getString(clockCorsor.getColumnIndex("uuid"));
                        startTime = clockCorsor.getLong(clockCorsor.getColumnIndex("beginTime"));
                        _id = clockCorsor.getInt(clockCorsor.getColumnIndex("_id"));
                        Boolean isClock = EntryDao.hasClock(context, uuid, startTime);
                        if (isClock) {
                            long periodTime = 0;
                            // A begin time later than endTime gives a zero span rather than a
                            // negative one.
                            if (endTime - startTime>0){
                                periodTime = endTime - startTime;
                            }else {
                                periodTime = 0;
                            }
                            // Elapsed whole seconds, truncated. Example: 125,900 ms gives 125.
                            int presentWorked = (int) (periodTime / 1000);
                            Boolean isDailyOver = false;
                            Boolean isWeeklyOver = false;
                            // Full client record; if the uuid has no record, no row is added, but
                            // this cursor is still closed below.
                            Cursor clientCursor = ClientsDao.getClientDataByUuid(context, uuid);
                            if (clientCursor.getCount() > 0) {
                                clientCursor.moveToFirst();
                                String clientName = clientCursor.getString(clientCursor.getColumnIndex("clientName"));
                                double ratePerHour = clientCursor.getDouble(clientCursor.getColumnIndex("ratePerHour"));
                                int r_isDaily = clientCursor.getInt(clientCursor.getColumnIndex("r_isDaily"));
                                double r_monRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_monRate"));
                                double r_tueRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_tueRate"));
                                double r_wedRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_wedRate"));
                                double r_thuRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_thuRate"));
                                double r_friRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_friRate"));
                                double r_satRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_satRate"));
                                double r_sunRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_sunRate"));
                                clientCursor.getDouble(clientCursor.getColumnIndex("r_weekRate"));
                                int dailyOverFirstHour = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverFirstHour"));
                                int dailyOverSecondHour = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverSecondHour"));
                                String dailyOverFirstTax = clientCursor.getString(clientCursor.getColumnIndex("dailyOverFirstTax"));
                                String dailyOverSecondTax = clientCursor.getString(clientCursor.getColumnIndex("dailyOverSecondTax"));
                                int weeklyOverFirstHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverFirstHour"));
                                int weeklyOverSecondHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverSecondHour"));
                                String weeklyOverFirstTax = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverFirstTax"));
                                String weeklyOverSecondTax = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverSecondTax"));
                                // These five values go into fields shared by the whole fragment
                                // rather than locals, and are overwritten for each client.
                                isR_weekRate = clientCursor.getInt(clientCursor.getColumnIndex("isR_weekRate"));
                                weeklyOverFirstMoneyHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverFirstMoneyHour"));
                                weeklyOverSecondMoneyHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverSecondMoneyHour"));
                                weeklyOverFirstMoney = clientCursor.getDouble(clientCursor.getColumnIndex("weeklyOverFirstMoney"));
                                weeklyOverSecondMoney = clientCursor.getDouble(clientCursor.getColumnIndex("weeklyOverSecondMoney"));
                                String timeRoundTo = clientCursor.getString(clientCursor.getColumnIndex("timeRoundTo"));
                                int payPeriodStly = clientCursor.getInt(clientCursor.getColumnIndex("payPeriodStly"));
                                int payPeriodNum1 = clientCursor.getInt(clientCursor.getColumnIndex("payPeriodNum1"));
                                long payPeriodDate = clientCursor.getLong(clientCursor.getColumnIndex("payPeriodDate"));
                                // The rounded minutes are the basis of all pay below, while
                                // presentWorked keeps the unrounded seconds.
                                int worked_time_min = getWorkedInMinutes(timeRoundArray, timeRoundTo, periodTime);
                                // Calendar for the clock's start day; its time is read into
                                // dayStartTime before the week-start step moves the same object
                                // back, so the order of these lines matters.
                                Calendar calendar = Utils.resetCalendar(startTime);
                                long dayStartTime = calendar.getTimeInMillis();
                                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                                // With r_isDaily 1, the hourly rate becomes the rate for the
                                // weekday of the clock's start day, from Calendar.SUNDAY (1) to
                                // SATURDAY (7). A clock started on a Tuesday that runs past
                                // midnight keeps the Tuesday rate, and base and overtime pay both
                                // use it.
                                if (r_isDaily == 1) {
                                    fixedWeeklyRate = true;
                                    switch (dayOfWeek) {
                                        case Calendar.SUNDAY:
                                            ratePerHour = r_sunRate;
                                            break;
                                        case Calendar.MONDAY:
                                            ratePerHour = r_monRate;
                                            break;
                                        case Calendar.TUESDAY:
                                            ratePerHour =  r_tueRate;
                                            break;
                                        case Calendar.WEDNESDAY:
                                            ratePerHour =  r_wedRate;
                                            break;
                                        case Calendar.THURSDAY:
                                            ratePerHour =  r_thuRate;
                                            break;
                                        case Calendar.FRIDAY:
                                            ratePerHour =  r_friRate;
                                            break;
                                        case Calendar.SATURDAY:
                                            ratePerHour =  r_satRate;
                                            break;
                                        default:
                                            ratePerHour = 0;
                                            break;
                                    }

                                }
                                // As in refreshData and EntryDao, isR_weekRate alone picks the weekly overtime
                                // path, so the true set for day-specific rates above is always
                                // overwritten here.
                                if (isR_weekRate == 1) {
                                    fixedWeeklyRate = false;
                                } else {
                                    fixedWeeklyRate = true;
                                }
                                // Totals the worked minutes of the entries EntryDao returns for
                                // this client between dayStartTime and the clock's start, each
                                // parsed by Utils.getWorked. The daily thresholds are checked
                                // against this total plus the running minutes, both compared with
                                // hours times 60.
                                Cursor dayEntryCursor = EntryDao.getEntryStartDuringTimeByClientUuid(context, uuid, dayStartTime, startTime);
                                int beforeTodayEntryWorked = 0;
                                if (dayEntryCursor.getCount() > 0) {
                                    dayEntryCursor.moveToFirst();
                                    do {
                                        String worked = dayEntryCursor.getString(dayEntryCursor.getColumnIndex("worked"));
                                        int before = Utils.getWorked(worked);
                                        beforeTodayEntryWorked = beforeTodayEntryWorked + before;

                                    } while (dayEntryCursor.moveToNext());
                                }
                                dayEntryCursor.close();
                                // first day of the week the weekly overtime is counted from
                                int endDay;
                                // payPeriodStly decides where the week starts. Cases 2 and 5 take
                                // the weekday after payPeriodDate, cases 3, 4 and 6 the
                                // firstdayofweek preference (default 1, Sunday), case 1 the value
                                // from Entity.getFirstWeelDay(payPeriodNum1), and any other value
                                // Sunday. endDay is then used as a Calendar.DAY_OF_WEEK number.
                                switch (payPeriodStly) {
                                    case 1:
                                        endDay = Entity.getFirstWeelDay(payPeriodNum1);
                                        break;
                                    case 2:
                                        Calendar startdate = Calendar.getInstance();
                                        startdate.setTimeInMillis(payPeriodDate);
                                        // Example: a payPeriodDate on a Friday gives endDay 7,
                                        // Saturday.
                                        startdate.add(Calendar.DATE, 1);
                                        endDay = startdate.get(Calendar.DAY_OF_WEEK);
                                        break;
                                    case 3:
                                        endDay = sp.getInt("firstdayofweek", 1);
                                        break;
                                    case 4:
                                        endDay = sp.getInt("firstdayofweek", 1);
                                        break;
                                    case 5:
                                        Calendar startdate1 = Calendar.getInstance();
                                        startdate1.setTimeInMillis(payPeriodDate);
                                        startdate1.add(Calendar.DATE, 1);
                                        endDay = startdate1.get(Calendar.DAY_OF_WEEK);
                                        break;
                                    case 6:
                                        endDay = sp.getInt("firstdayofweek", 1);
                                        break;
                                    default:
                                        endDay = 1;
                                }
                                // Moves calendar back to the latest endDay on or before the
                                // clock's start day. Example: a Wednesday start (4) with endDay
                                // Monday (2) moves back 2 days; with endDay Friday (6) it moves 6
                                // - 4 - 7 = -5 days, to the Friday before.
                                if (dayOfWeek >= endDay) {
                                    calendar.add(Calendar.DATE, endDay - dayOfWeek);
                                } else {
                                    calendar.add(Calendar.DATE, endDay - dayOfWeek - 7);
                                }
                                long firstDayStartTime = calendar.getTimeInMillis();
                                // Minutes already worked this week before the clock began; the
                                // weekly thresholds are checked against this total plus the
                                // running minutes.
                                Cursor weekEntryCursor = EntryDao.getEntryStartDuringTimeByClientUuid(context, uuid, firstDayStartTime, startTime);
                                int beforeThisWeekEntryWorked = 0;
                                if (weekEntryCursor.getCount() > 0) {
                                    weekEntryCursor.moveToFirst();
                                    do {
                                        String worked = weekEntryCursor.getString(weekEntryCursor.getColumnIndex("worked"));
                                        beforeThisWeekEntryWorked = beforeThisWeekEntryWorked + Utils.getWorked(worked);
                                    } while (weekEntryCursor.moveToNext());
                                }
                                weekEntryCursor.close();
                                // firstPaid and secondPaid hold the weekly overtime extras on top of the base pay
                                double firstPaid;
                                double secondPaid = 0.0;
                                // Example: 135 rounded minutes at a rate of 20 give hoursWorked
                                // 2.25 and basePaid 45.
                                double hoursWorked = worked_time_min / 60.0;
                                double basePaid = hoursWorked * ratePerHour;
                                // Multiplier form: each tax string is stripped by
                                // Utils.removeTaxSymbol and parsed as a factor, and each extra is
                                // excess hours times ratePerHour times (factor - 1), because
                                // basePaid already pays the first 1. A string that does not parse
                                // throws NumberFormatException, which ends the pass before any
                                // message is posted.
                                if (!fixedWeeklyRate) {
                                    // With two thresholds, the lower one and its factor form the
                                    // first tier and the higher one the second, whichever field
                                    // holds them. Example: thresholds 40 and 50 hours, factors 1.5
                                    // and 2, rate 20, 2,350 minutes earlier and 120 now. The total
                                    // of 2,470 passes 2,400 but not 3,000, so firstPaid = 70 / 60
                                    // x 20 x 0.5, about 11.67.
                                    if (weeklyOverFirstHour > 0 && weeklyOverSecondHour > 0) {
                                        int min = Math.min(weeklyOverFirstHour, weeklyOverSecondHour);
                                        int max = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                                        double minHourRate = 0;
                                        double maxHourRate = 0;
                                        if (min == weeklyOverFirstHour) {
                                            minHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                            maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                                        } else {
                                            minHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                                            maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                        }
                                        int min1 = 60 * min;
                                        int max1 = 60 * max;
                                        // The week's total is compared with the thresholds in
                                        // minutes; the branches decide how many of the session's
                                        // minutes fall into each tier.
                                        if (beforeThisWeekEntryWorked + worked_time_min <= min1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > min1 && beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            //not yet max
                                            isWeeklyOver = true;
                                            // If the week was already past the first threshold
                                            // before this clock, every session minute is a
                                            // tier-one minute, so the extra applies to all of
                                            // basePaid.
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - min1) / 60.0 * ratePerHour * (minHourRate - 1);
                                            } else {
                                                firstPaid = basePaid * (minHourRate - 1);
                                            }
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > max1) {
                                            isWeeklyOver = true;
                                            // Crossing both thresholds from below credits the
                                            // whole band between them at the first factor, and
                                            // only the part above the higher threshold at the
                                            // second.
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                firstPaid = (max1 - min1) / 60.0 * ratePerHour * (minHourRate - 1);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            } else if (beforeThisWeekEntryWorked <= max1) {
                                                firstPaid = (max1 - beforeThisWeekEntryWorked) / 60.0 * ratePerHour * (minHourRate - 1);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            } else {
                                                firstPaid = 0;
                                                secondPaid = basePaid * (maxHourRate - 1);
                                            }
                                        } else {
                                            firstPaid = 0;
                                        }
                                    } else if (weeklyOverFirstHour == 0 && weeklyOverSecondHour == 0) {
                                        isWeeklyOver = false;
                                        firstPaid = 0;
                                        secondPaid = 0;
                                    } else {
                                        int max = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                                        double hourRate = 0;
                                        if (max == weeklyOverFirstHour) {
                                            hourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                        } else {
                                            hourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                                        }
                                        int max1 = 60 * max;
                                        if (beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= max1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (hourRate - 1);
                                            } else {
                                                firstPaid = basePaid * (hourRate - 1);
                                            }
                                        }
                                    }
                                } else {
                                    // Fixed money form: the weekly overtime rates are absolute
                                    // hourly amounts, so each extra is excess hours times
                                    // (overtime rate - ratePerHour). Example: an overtime rate of
                                    // 30 over a base of 20 adds 10 per excess hour; a rate below
                                    // the base makes the extra negative. The tier tests mirror the
                                    // multiplier form.
                                    if (weeklyOverFirstMoneyHour > 0 && weeklyOverSecondMoneyHour > 0) {
                                        int min = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        int max = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        double minHourRate = 0;
                                        double maxHourRate = 0;
                                        if (min == weeklyOverFirstMoneyHour) {
                                            minHourRate = weeklyOverFirstMoney;
                                            maxHourRate = weeklyOverSecondMoney;
                                        } else {
                                            minHourRate = weeklyOverSecondMoney;
                                            maxHourRate = weeklyOverFirstMoney;
                                        }
                                        int min1 = 60 * min;
                                        int max1 = 60 * max;
                                        if (beforeThisWeekEntryWorked + worked_time_min <= min1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > min1 && beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - min1) / 60.0 * (minHourRate - ratePerHour);
                                            } else {
                                                // hoursWorked times the rate difference is the
                                                // money-form counterpart of basePaid times (factor -
                                                // 1).
                                                firstPaid = hoursWorked * (minHourRate - ratePerHour);
                                            }
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > max1) {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                firstPaid = (max1 - min1) / 60.0 * (minHourRate - ratePerHour);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * (maxHourRate - ratePerHour);
                                            } else if (beforeThisWeekEntryWorked <= max1) {
                                                firstPaid = (max1 - beforeThisWeekEntryWorked) / 60.0 * (minHourRate - ratePerHour);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * (maxHourRate - ratePerHour);
                                            } else {
                                                firstPaid = 0;
                                                secondPaid = hoursWorked * (maxHourRate - ratePerHour);
                                            }
                                        } else {
                                            firstPaid = 0;
                                        }
                                    } else if (weeklyOverFirstMoneyHour == 0 && weeklyOverSecondMoneyHour == 0) {
                                        isWeeklyOver = false;
                                        firstPaid = 0;
                                        secondPaid = 0;
                                    } else {
                                        // One money threshold set: the positive one and its rate
                                        // apply, and only the minutes past it earn the difference.
                                        int max = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        double hourRate = 0;
                                        if (max == weeklyOverFirstMoneyHour) {
                                            hourRate = weeklyOverFirstMoney;
                                        } else {
                                            hourRate = weeklyOverSecondMoney;
                                        }
                                        int max1 = 60 * max;
                                        if (beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= max1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * (hourRate - ratePerHour);
                                            } else {
                                                firstPaid = hoursWorked * (hourRate - ratePerHour);
                                            }
                                        }
                                    }
                                }


                                // firstPaid1 and secondPaid1 hold the daily overtime extras
                                double firstPaid1 = 0;
                                double secondPaid1 = 0;
                                int sumtime = 0;

                                // Daily overtime always uses the factor form, whatever
                                // isR_weekRate says, and compares today's earlier minutes plus the
                                // session with the daily thresholds.
                                if (dailyOverFirstHour > 0 && dailyOverSecondHour > 0) {
                                    int minday = Math.min(dailyOverFirstHour, dailyOverSecondHour);
                                    int maxday = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                                    double minHourRate = 0;
                                    double maxHourRate = 0;
                                    if (minday == dailyOverFirstHour) {
                                        minHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                                        maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                                    } else {
                                        minHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                                        maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                                    }
                                    int min = 60 * minday;
                                    int max = 60 * maxday;
                                    // clockSummaryTime is the number of seconds left, at the
                                    // clock's start, until the first daily threshold. Example: a
                                    // threshold of 8 hours (480 minutes) with 300 minutes already
                                    // worked today gives (480 - 300) x 60 = 10,800. It is negative
                                    // once earlier entries have passed the threshold, and stays 0
                                    // with no daily threshold.
                                    sumtime = (min - beforeTodayEntryWorked) * 60;
                                    if (beforeTodayEntryWorked + worked_time_min <= min) {
                                        isDailyOver = false;
                                    } else if (beforeTodayEntryWorked + worked_time_min > min && beforeTodayEntryWorked + worked_time_min <= max) {
                                        isDailyOver = true;
                                        if (beforeTodayEntryWorked <= min) {
                                            firstPaid1 = (beforeTodayEntryWorked + worked_time_min - min) / 60.0 * ratePerHour * (minHourRate - 1);
                                        } else {
                                            firstPaid1 = basePaid * (minHourRate - 1);
                                        }
                                    } else {
                                        isDailyOver = true;
                                        if (beforeTodayEntryWorked <= min) {
                                            // Both daily tiers crossed during the session: the
                                            // part above the higher threshold gets the second
                                            // factor, the band below it the first.
                                            secondPaid1 = (beforeTodayEntryWorked + worked_time_min - max) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            firstPaid1 = (max - min) / 60.0 * ratePerHour * (minHourRate - 1);
                                        } else if (beforeTodayEntryWorked <= max) {
                                            secondPaid1 = (beforeTodayEntryWorked + worked_time_min - max) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            firstPaid1 = (max - beforeTodayEntryWorked) / 60.0 * ratePerHour * (minHourRate - 1);
                                        } else {
                                            // Already past the higher daily threshold before this
                                            // clock: all of basePaid gets the second factor and
                                            // none the first.
                                            secondPaid1 = (maxHourRate - 1) * basePaid;
                                        }
                                    }
                                } else if (dailyOverFirstHour == 0 && dailyOverSecondHour == 0) {
                                    isDailyOver = false;
                                } else {
                                    // One daily threshold set: sumtime counts down to it, and only
                                    // the minutes past it earn its factor.
                                    int max = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                                    double hourRate = 0;
                                    if (max == dailyOverFirstHour) {
                                        hourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                                    } else {
                                        hourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                                    }
                                    int max1 = 60 * max;
                                    sumtime = (max1 - beforeTodayEntryWorked) * 60;
                                    if (beforeTodayEntryWorked + worked_time_min <= max1) {
                                        isDailyOver = false;
                                    } else {
                                        isDailyOver = true;
                                        if (beforeTodayEntryWorked <= max1) {
                                            firstPaid1 = (beforeTodayEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (hourRate - 1);
                                        } else {
                                            firstPaid1 = (hourRate - 1) * basePaid;
                                        }
                                    }
                                }
                                // The base pay, the weekly extras and the daily extras are worked
                                // out separately from the same session minutes and then added.
                                // Example: base 45, weekly 11.67 and daily 10 give 66.67.
                                double paid = basePaid + firstPaid + secondPaid + firstPaid1 + secondPaid1;

                                // rate holds the rate actually used, so a weekday rate shows when
                                // r_isDaily is 1; firstCreateListTime records endTime as it stood
                                // when this pass began.
                                Map<String, Object> map = new HashMap<>();
                                map.put("_id", _id);
                                map.put("uuid", uuid);
                                map.put("clientName", clientName);
                                map.put("rate", ratePerHour);
                                map.put("startTime", startTime);
                                map.put("firstCreateListTime", firstCreateListTime);
                                map.put("endTime", endTime);
                                map.put("paid", paid);
                                map.put("clockSummaryTime", sumtime);
                                map.put("workedInMinutes", worked_time_min);
                                map.put("isDailyOver", isDailyOver);
                                map.put("isWeeklyOver", isWeeklyOver);
                                map.put("presentWorked", presentWorked);
                                getlistData.add(map);
                            }
                            // Closed whether or not a row was added for this client.
                            clientCursor.close();

                        }
                    } while (clockCorsor.moveToNext());
                }
                clockCorsor.close();
                // Views and clockDataList may only be touched on the handler's thread, so the new
                // rows are handed over in the message. The handler refills clockDataList in place,
                // so the field and the reference given to DataStore stay the same list object.
                handler.obtainMessage(CREATE_CLOCK, getlistData).sendToTarget();
            }
        });
    }

    /**
     * Recomputes the same rows as getClockData, step for step, but against the current endTime
     * instead of a fresh wall-clock time, and without cancelling the tick task. The result reaches
     * handler as REFRESH_CLOCK, which never starts a timer. Each tick calls this method, so passes
     * that take longer than a second queue up behind each other on the single executor.
     */
    public void refreshData() {
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> getlistData = new ArrayList<>();
                // endTime is used as it stands, not reset, so between full reloads it moves only
                // by the 1000 ms added per tick.
                firstCreateListTime = endTime;
                Cursor clockCorsor = ClientsDao.getClientClockData(context, MyApplication.userId);
                long startTime;
                int _id;
                if (clockCorsor.getCount() > 0) {
                    clockCorsor.moveToFirst();
                    do {
                        String uuid = clockCorsor.getString(clockCorsor.getColumnIndex("uuid"));
                        startTime = clockCorsor.getLong(clockCorsor.getColumnIndex("beginTime"));
                        _id = clockCorsor.getInt(clockCorsor.getColumnIndex("_id"));
                        // A client that EntryDao.hasClock no longer confirms drops out of the list
                        // on the next pass.
                        Boolean isClock = EntryDao.hasClock(context, uuid, startTime);
                        if (isClock) {
                            long periodTime = 0;
                            if (endTime - startTime>0){
                                periodTime = endTime - startTime;
                            }else {
                                periodTime = 0;
                            }
                            // The elapsed seconds grow by one per tick because endTime does.
                            // Example: startTime 09:00:00 and endTime 09:02:05 give 125.
                            int presentWorked = (int) (periodTime / 1000);
                            // Declared before the client lookup here, so a row keeps 0 when no
                            // daily threshold is set.
                            int sumtime = 0;
                            Boolean isDailyOver = false;
                            Boolean isWeeklyOver = false;
                            Cursor clientCursor = ClientsDao.getClientDataByUuid(context, uuid);
                            if (clientCursor.getCount() > 0) {
                                clientCursor.moveToFirst();
                                String clientName = clientCursor.getString(clientCursor.getColumnIndex("clientName"));
                                double ratePerHour = clientCursor.getDouble(clientCursor.getColumnIndex("ratePerHour"));
                                int r_isDaily = clientCursor.getInt(clientCursor.getColumnIndex("r_isDaily"));
                                double r_monRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_monRate"));
                                double r_tueRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_tueRate"));
                                double r_wedRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_wedRate"));
                                double r_thuRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_thuRate"));
                                double r_friRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_friRate"));
                                double r_satRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_satRate"));
                                double r_sunRate = clientCursor.getDouble(clientCursor.getColumnIndex("r_sunRate"));
                                clientCursor.getDouble(clientCursor.getColumnIndex("r_weekRate"));
                                int dailyOverFirstHour = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverFirstHour"));
                                int dailyOverSecondHour = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverSecondHour"));
                                String dailyOverFirstTax = clientCursor.getString(clientCursor.getColumnIndex("dailyOverFirstTax"));
                                String dailyOverSecondTax = clientCursor.getString(clientCursor.getColumnIndex("dailyOverSecondTax"));
                                int weeklyOverFirstHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverFirstHour"));
                                int weeklyOverSecondHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverSecondHour"));
                                String weeklyOverFirstTax = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverFirstTax"));
                                String weeklyOverSecondTax = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverSecondTax"));
                                String timeRoundTo = clientCursor.getString(clientCursor.getColumnIndex("timeRoundTo"));
                                int payPeriodStly = clientCursor.getInt(clientCursor.getColumnIndex("payPeriodStly"));
                                int payPeriodNum1 = clientCursor.getInt(clientCursor.getColumnIndex("payPeriodNum1"));
                                long payPeriodDate = clientCursor.getLong(clientCursor.getColumnIndex("payPeriodDate"));
                                // The same shared fields getClockData writes; both methods write
                                // them only from the executor thread, one pass at a time.
                                isR_weekRate = clientCursor.getInt(clientCursor.getColumnIndex("isR_weekRate"));
                                weeklyOverFirstMoneyHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverFirstMoneyHour"));
                                weeklyOverSecondMoneyHour = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverSecondMoneyHour"));
                                weeklyOverFirstMoney = clientCursor.getDouble(clientCursor.getColumnIndex("weeklyOverFirstMoney"));
                                weeklyOverSecondMoney = clientCursor.getDouble(clientCursor.getColumnIndex("weeklyOverSecondMoney"));
                                // The rounded minutes change only when the span crosses a rounding
                                // step. Example: rounding down to 15 minutes, 29 minutes 59
                                // seconds stays at 15 until the tick that reaches 30:00.
                                int worked_time_min = getWorkedInMinutes(timeRoundArray, timeRoundTo, periodTime);
                                // Assigns the field rather than a local, unlike getClockData; the
                                // same object is later moved back to the week start.
                                calendar = Utils.resetCalendar(startTime);
                                long dayStartTime = calendar.getTimeInMillis();
                                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                                // ratePerHour is replaced before basePaid is computed, so the
                                // weekday rate flows into the base pay and every overtime extra
                                // below.
                                if (r_isDaily == 1) {
                                    fixedWeeklyRate = true;
                                    switch (dayOfWeek) {
                                        case Calendar.SUNDAY:
                                            ratePerHour = r_sunRate;
                                            break;
                                        case Calendar.MONDAY:
                                            ratePerHour = r_monRate;
                                            break;
                                        case Calendar.TUESDAY:
                                            ratePerHour =  r_tueRate;
                                            break;
                                        case Calendar.WEDNESDAY:
                                            ratePerHour =  r_wedRate;
                                            break;
                                        case Calendar.THURSDAY:
                                            ratePerHour =  r_thuRate;
                                            break;
                                        case Calendar.FRIDAY:
                                            ratePerHour =  r_friRate;
                                            break;
                                        case Calendar.SATURDAY:
                                            ratePerHour =  r_satRate;
                                            break;
                                        default:
                                            ratePerHour = 0;
                                            break;
                                    }

                                }
                                if (isR_weekRate == 1) {
                                    fixedWeeklyRate = false;
                                } else {
                                    fixedWeeklyRate = true;
                                }


                                // Same range as in getClockData: from the start of the clock's day
                                // up to its begin time.
                                Cursor dayEntryCursor = EntryDao.getEntryStartDuringTimeByClientUuid(context, uuid, dayStartTime, startTime);
                                int beforeTodayEntryWorked = 0;
                                if (dayEntryCursor.getCount() > 0) {
                                    dayEntryCursor.moveToFirst();
                                    do {
                                        String worked = dayEntryCursor.getString(dayEntryCursor.getColumnIndex("worked"));
                                        int before = Utils.getWorked(worked);
                                        beforeTodayEntryWorked = beforeTodayEntryWorked + before;

                                    } while (dayEntryCursor.moveToNext());
                                }
                                dayEntryCursor.close();
                                // first day of the week the weekly overtime is counted from
                                int endDay;
                                // Same week-start rule as in getClockData; the two switches must
                                // stay in step, or the two kinds of pass would price a row
                                // differently.
                                switch (payPeriodStly) {
                                    case 1:
                                        endDay = Entity.getFirstWeelDay(payPeriodNum1);
                                        break;
                                    case 2:
                                        Calendar startdate = Calendar.getInstance();
                                        startdate.setTimeInMillis(payPeriodDate);
                                        startdate.add(Calendar.DATE, 1);
                                        endDay = startdate.get(Calendar.DAY_OF_WEEK);
                                        break;
                                    case 3:
                                        endDay = sp.getInt("firstdayofweek", 1);
                                        break;
                                    case 4:
                                        endDay = sp.getInt("firstdayofweek", 1);
                                        break;
                                    case 5:
                                        Calendar startdate1 = Calendar.getInstance();
                                        startdate1.setTimeInMillis(payPeriodDate);
                                        startdate1.add(Calendar.DATE, 1);
                                        endDay = startdate1.get(Calendar.DAY_OF_WEEK);
                                        break;
                                    case 6:
                                        endDay = sp.getInt("firstdayofweek", 1);
                                        break;
                                    default:
                                        endDay = 1;
                                }
                                // Example: a Sunday start (1) with endDay Monday (2) gives 1 < 2,
                                // so the calendar moves 2 - 1 - 7 = -6 days, to the previous
                                // Monday.
                                if (dayOfWeek >= endDay) {
                                    calendar.add(Calendar.DATE, endDay - dayOfWeek);
                                } else {
                                    calendar.add(Calendar.DATE, endDay - dayOfWeek - 7);
                                }
                                long firstDayStartTime = calendar.getTimeInMillis();
                                // Week-to-date minutes before the clock began, recomputed on every
                                // tick even though only the running minutes change.
                                Cursor weekEntryCursor = EntryDao.getEntryStartDuringTimeByClientUuid(context, uuid, firstDayStartTime, startTime);
                                int beforeThisWeekEntryWorked = 0;
                                if (weekEntryCursor.getCount() > 0) {
                                    weekEntryCursor.moveToFirst();
                                    do {
                                        String worked = weekEntryCursor.getString(weekEntryCursor.getColumnIndex("worked"));
                                        beforeThisWeekEntryWorked = beforeThisWeekEntryWorked + Utils.getWorked(worked);
                                    } while (weekEntryCursor.moveToNext());
                                }
                                weekEntryCursor.close();
                                // firstPaid and secondPaid hold the weekly overtime extras on top of the base pay
                                double firstPaid;
                                double secondPaid = 0.0;
                                double hoursWorked = worked_time_min / 60.0;
                                double basePaid = hoursWorked * ratePerHour;
                                if (!fixedWeeklyRate) {
                                    if (weeklyOverFirstHour > 0 && weeklyOverSecondHour > 0) {
                                        int min = Math.min(weeklyOverFirstHour, weeklyOverSecondHour);
                                        int max = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                                        double minHourRate = 0;
                                        double maxHourRate = 0;
                                        if (min == weeklyOverFirstHour) {
                                            minHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                            maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                                        } else {
                                            minHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                                            maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                        }
                                        int min1 = 60 * min;
                                        int max1 = 60 * max;


                                        // At or below the lower threshold there is no weekly
                                        // extra; exactly reaching it still counts as not over.
                                        if (beforeThisWeekEntryWorked + worked_time_min <= min1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > min1 && beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            //not yet max
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - min1) / 60.0 * ratePerHour * (minHourRate - 1);
                                            } else {
                                                firstPaid = basePaid * (minHourRate - 1);
                                            }
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > max1) {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                // Example: thresholds of 2,400 and 3,000 minutes,
                                                // 2,300 earlier and 800 now, rate 20, factors 1.5
                                                // and 2. Then firstPaid = 600 / 60 x 20 x 0.5 = 100
                                                // and secondPaid = 100 / 60 x 20 x 1, about 33.33.
                                                firstPaid = (max1 - min1) / 60.0 * ratePerHour * (minHourRate - 1);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            } else if (beforeThisWeekEntryWorked <= max1) {
                                                // Started inside the first tier: only the minutes
                                                // from the week's earlier total up to the higher
                                                // threshold get the first factor.
                                                firstPaid = (max1 - beforeThisWeekEntryWorked) / 60.0 * ratePerHour * (minHourRate - 1);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            } else {
                                                firstPaid = 0;
                                                secondPaid = basePaid * (maxHourRate - 1);
                                            }
                                        } else {
                                            firstPaid = 0;
                                        }

                                    } else if (weeklyOverFirstHour == 0 && weeklyOverSecondHour == 0) {
                                        isWeeklyOver = false;
                                        firstPaid = 0;
                                        secondPaid = 0;
                                    } else {
                                        // Example: one threshold of 40 hours with factor 1.5 at
                                        // rate 20, 2,460 minutes earlier and 60 now. The total of
                                        // 2,520 passes 2,400, and since 2,460 is already above it,
                                        // firstPaid = 20 x 0.5 = 10.
                                        int max = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                                        double hourRate = 0;
                                        if (max == weeklyOverFirstHour) {
                                            hourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                        } else {
                                            hourRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                                        }
                                        int max1 = 60 * max;
                                        if (beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= max1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (hourRate - 1);
                                            } else {
                                                firstPaid = basePaid * (hourRate - 1);
                                            }
                                        }
                                    }
                                } else {
                                    // Example in the money form: thresholds of 40 and 50 hours
                                    // with rates 30 and 40 over a base of 20, 2,350 minutes
                                    // earlier and 120 now. Then firstPaid = 70 / 60 x (30 - 20),
                                    // about 11.67.
                                    if (weeklyOverFirstMoneyHour > 0 && weeklyOverSecondMoneyHour > 0) {
                                        int min = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        int max = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        double minHourRate = 0;
                                        double maxHourRate = 0;
                                        if (min == weeklyOverFirstMoneyHour) {
                                            minHourRate = weeklyOverFirstMoney;
                                            maxHourRate = weeklyOverSecondMoney;
                                        } else {
                                            minHourRate = weeklyOverSecondMoney;
                                            maxHourRate = weeklyOverFirstMoney;
                                        }
                                        int min1 = 60 * min;
                                        int max1 = 60 * max;
                                        if (beforeThisWeekEntryWorked + worked_time_min <= min1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > min1 && beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - min1) / 60.0 * (minHourRate - ratePerHour);
                                            } else {
                                                firstPaid = hoursWorked * (minHourRate - ratePerHour);
                                            }
                                        } else if (beforeThisWeekEntryWorked + worked_time_min > max1) {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= min1) {
                                                firstPaid = (max1 - min1) / 60.0 * (minHourRate - ratePerHour);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * (maxHourRate - ratePerHour);
                                            } else if (beforeThisWeekEntryWorked <= max1) {
                                                firstPaid = (max1 - beforeThisWeekEntryWorked) / 60.0 * (minHourRate - ratePerHour);
                                                secondPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * (maxHourRate - ratePerHour);
                                            } else {
                                                firstPaid = 0;
                                                // Already past the higher threshold: all of the
                                                // session's hours earn the second rate's difference.
                                                secondPaid = hoursWorked * (maxHourRate - ratePerHour);
                                            }
                                        } else {
                                            firstPaid = 0;
                                        }
                                    } else if (weeklyOverFirstMoneyHour == 0 && weeklyOverSecondMoneyHour == 0) {
                                        isWeeklyOver = false;
                                        firstPaid = 0;
                                        secondPaid = 0;
                                    } else {
                                        // One money threshold: minutes past it earn the difference
                                        // between its rate and the base rate.
                                        int max = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        double hourRate = 0;
                                        if (max == weeklyOverFirstMoneyHour) {
                                            hourRate = weeklyOverFirstMoney;
                                        } else {
                                            hourRate = weeklyOverSecondMoney;
                                        }
                                        int max1 = 60 * max;
                                        if (beforeThisWeekEntryWorked + worked_time_min <= max1) {
                                            isWeeklyOver = false;
                                            firstPaid = 0;
                                        } else {
                                            isWeeklyOver = true;
                                            if (beforeThisWeekEntryWorked <= max1) {
                                                firstPaid = (beforeThisWeekEntryWorked + worked_time_min - max1) / 60.0 * (hourRate - ratePerHour);
                                            } else {
                                                firstPaid = hoursWorked * (hourRate - ratePerHour);
                                            }
                                        }
                                    }
                                }


                                // firstPaid1 and secondPaid1 hold the daily overtime extras
                                double firstPaid1 = 0;
                                double secondPaid1 = 0;

                                // Example: daily thresholds of 8 and 10 hours, factors 1.5 and 2,
                                // rate 20, 420 minutes earlier today and 120 now. The total of 540
                                // passes 480 but not 600, and 420 is at most 480, so firstPaid1 =
                                // 60 / 60 x 20 x 0.5 = 10 and sumtime = 60 x 60 = 3,600.
                                if (dailyOverFirstHour > 0 && dailyOverSecondHour > 0) {
                                    int minday = Math.min(dailyOverFirstHour, dailyOverSecondHour);
                                    int maxday = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                                    double minHourRate = 0;
                                    double maxHourRate = 0;
                                    if (minday == dailyOverFirstHour) {
                                        minHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                                        maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                                    } else {
                                        minHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                                        maxHourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                                    }
                                    int min = 60 * minday;
                                    int max = 60 * maxday;
                                    // Depends only on the threshold and today's earlier entries,
                                    // not on endTime, so it stays the same from tick to tick while
                                    // a clock runs.
                                    sumtime = (min - beforeTodayEntryWorked) * 60;
                                    if (beforeTodayEntryWorked + worked_time_min <= min) {
                                        isDailyOver = false;
                                    } else if (beforeTodayEntryWorked + worked_time_min > min && beforeTodayEntryWorked + worked_time_min <= max) {
                                        isDailyOver = true;
                                        if (beforeTodayEntryWorked <= min) {
                                            firstPaid1 = (beforeTodayEntryWorked + worked_time_min - min) / 60.0 * ratePerHour * (minHourRate - 1);
                                        } else {
                                            firstPaid1 = basePaid * (minHourRate - 1);
                                        }
                                    } else {
                                        isDailyOver = true;
                                        if (beforeTodayEntryWorked <= min) {
                                            secondPaid1 = (beforeTodayEntryWorked + worked_time_min - max) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            firstPaid1 = (max - min) / 60.0 * ratePerHour * (minHourRate - 1);
                                        } else if (beforeTodayEntryWorked <= max) {
                                            secondPaid1 = (beforeTodayEntryWorked + worked_time_min - max) / 60.0 * ratePerHour * (maxHourRate - 1);
                                            firstPaid1 = (max - beforeTodayEntryWorked) / 60.0 * ratePerHour * (minHourRate - 1);
                                        } else {
                                            secondPaid1 = (maxHourRate - 1) * basePaid;
                                        }
                                    }
                                } else if (dailyOverFirstHour == 0 && dailyOverSecondHour == 0) {
                                    isDailyOver = false;
                                } else {
                                    int max = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                                    double hourRate = 0;
                                    if (max == dailyOverFirstHour) {
                                        hourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                                    } else {
                                        hourRate = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                                    }
                                    int max1 = 60 * max;
                                    sumtime = (max1 - beforeTodayEntryWorked) * 60;
                                    // Gives the same outcome as the single-threshold daily branch
                                    // in getClockData, with the test written the other way round.
                                    if (beforeTodayEntryWorked + worked_time_min > max1) {
                                        isDailyOver = true;
                                        if (beforeTodayEntryWorked <= max1) {
                                            firstPaid1 = (beforeTodayEntryWorked + worked_time_min - max1) / 60.0 * ratePerHour * (hourRate - 1);
                                        } else {
                                            firstPaid1 = (hourRate - 1) * basePaid;
                                        }
                                    } else {
                                        isDailyOver = false;
                                    }

                                }
                                // Same sum as in getClockData: base pay plus the weekly and daily
                                // extras.
                                double paid = basePaid + firstPaid + secondPaid + firstPaid1 + secondPaid1;

                                // Same keys as the rows from getClockData, since the adapter and
                                // DataStore receive lists from both.
                                Map<String, Object> map = new HashMap<>();
                                map.put("_id", _id);
                                map.put("uuid", uuid);
                                map.put("clientName", clientName);
                                map.put("rate", ratePerHour);
                                map.put("startTime", startTime);
                                map.put("firstCreateListTime", firstCreateListTime);
                                map.put("endTime", endTime);
                                map.put("paid", paid);
                                map.put("clockSummaryTime", sumtime);
                                map.put("workedInMinutes", worked_time_min);
                                map.put("isDailyOver", isDailyOver);
                                map.put("isWeeklyOver", isWeeklyOver);
                                map.put("presentWorked", presentWorked);
                                getlistData.add(map);
                            }
                            clientCursor.close();

                        }
                    } while (clockCorsor.moveToNext());
                }
                clockCorsor.close();
                // Sent as REFRESH_CLOCK, so handler updates the rows without restarting the timer.
                handler.obtainMessage(REFRESH_CLOCK, getlistData).sendToTarget();
            }
        });
    }

    // Converts the elapsed milliseconds into worked minutes using the client's rounding option;
    // ClientEntryActivity rounds a clock it clocks out the same way.
    public static int getWorkedInMinutes(String[] timeRoundArray, String timeRoundTo, long maxTime) {
        // Stays 0 when timeRoundTo matches none of the entries, so such a clock earns nothing.
        // Entries are tested in order and the first equal one wins; a null timeRoundTo throws.
        int worked_time = 0;
        // Entries come in pairs for steps of 1, 5, 10, 15, 30 and 60 minutes: the even index
        // rounds a partial step up, the odd index drops it.
        if (timeRoundTo.equals(timeRoundArray[0])) {//1
            // Example: 61,000 ms is one full minute plus a remainder, which gives 2.
            long time = maxTime / (1000 * 60) + ((maxTime % (1000 * 60) != 0) ? 1 : 0);
            worked_time = (int) time;
        } else if (timeRoundTo.equals(timeRoundArray[1])) {//1
            long time = maxTime / (1000 * 60);
            worked_time = (int) time;
        } else if (timeRoundTo.equals(timeRoundArray[2])) {//5
            // Example: 7 minutes 1 second (421,000 ms) is 1 full step plus a remainder, so 2 steps
            // or 10 minutes; the round-down entry below gives 5.
            long time = maxTime / (1000 * 60 * 5) + ((maxTime % (1000 * 60 * 5) != 0) ? 1 : 0);
            worked_time = (int) time * 5;
        } else if (timeRoundTo.equals(timeRoundArray[3])) {//5
            long time = maxTime / (1000 * 60 * 5);
            worked_time = (int) time * 5;
        } else if (timeRoundTo.equals(timeRoundArray[4])) {//10
            long time = maxTime / (1000 * 60 * 10) + ((maxTime % (1000 * 60 * 10) != 0) ? 1 : 0);
            worked_time = (int) time * 10;
        } else if (timeRoundTo.equals(timeRoundArray[5])) {//10
            long time = maxTime / (1000 * 60 * 10);
            worked_time = (int) time * 10;
        } else if (timeRoundTo.equals(timeRoundArray[6])) {//15
            // Example: exactly 30 minutes leaves no remainder and stays at 2 steps, 30 minutes;
            // one more millisecond makes it 45.
            long time = maxTime / (1000 * 60 * 15) + ((maxTime % (1000 * 60 * 15) != 0) ? 1 : 0);
            worked_time = (int) time * 15;
        } else if (timeRoundTo.equals(timeRoundArray[7])) {//15
            long time = maxTime / (1000 * 60 * 15);
            worked_time = (int) time * 15;
        } else if (timeRoundTo.equals(timeRoundArray[8])) {//30
            long time = maxTime / (1000 * 60 * 30) + ((maxTime % (1000 * 60 * 30) != 0) ? 1 : 0);
            worked_time = (int) time * 30;
        } else if (timeRoundTo.equals(timeRoundArray[9])) {//30
            long time = maxTime / (1000 * 60 * 30);
            worked_time = (int) time * 30;
        } else if (timeRoundTo.equals(timeRoundArray[10])) {//1h
            // Example: 61 minutes becomes 2 hours, returned as 120 minutes.
            long time = maxTime / (1000 * 60 * 60) + ((maxTime % (1000 * 60 * 60) != 0) ? 1 : 0);
            worked_time = (int) time * 60;
        } else if (timeRoundArray.length > 11 && timeRoundTo.equals(timeRoundArray[11])) {//1h
            long time = maxTime / (1000 * 60 * 60);
            worked_time = (int) time * 60;
        }
        return worked_time;
    }

    /**
     * After a sync, reloads from the database and the current time, which also restarts the timer
     * when any clock is running.
     */
    @Override
    public void onDataSyncListener() {
        getClockData();
    }

    /**
     * adShown 1 lifts the button above the ad height, MyApplication.layoutAdH, plus 16 dp; any other
     * value restores 16 dp on every side. fab must exist and use CoordinatorLayout params, or the
     * cast fails.
     */
    @Override
    public void changeFab(int adShown) {
        if (adShown == 1) {
            // The params object is changed in place and then set back on the button, which makes
            // the view lay itself out again with the new margins.
            layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            layoutParams.setMargins(Utils.dip2px(context, 16), Utils.dip2px(context, 16), Utils.dip2px(context, 16), MyApplication.layoutAdH + Utils.dip2px(context, 16));
            fab.setLayoutParams(layoutParams);
        } else {
            layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            layoutParams.setMargins(Utils.dip2px(context, 16), Utils.dip2px(context, 16), Utils.dip2px(context, 16), Utils.dip2px(context, 16));
            fab.setLayoutParams(layoutParams);
        }
    }

}
