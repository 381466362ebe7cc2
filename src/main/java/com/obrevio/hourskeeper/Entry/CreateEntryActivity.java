/*
 * Lets the user build one work entry for a client (start and end date and time, break, worked
 * duration, overtime switch, hourly rate and notes) and saves it through EntryDao. The client's
 * rates, rounding rule and overtime settings are read on a single background executor, then
 * applied to the views by a Handler on the main thread. Start and end live in two Calendars,
 * mirrored in year/month/day/hour/minute fields and millisecond values. Each picker keeps the end
 * no earlier than the start and then calls refreshDurationText, which recomputes the displayed
 * duration and the rounded worked time. On save it rejects a start time that clashes with an
 * existing entry, prices the worked time, inserts the row and returns result code 2.
 */
package com.obrevio.hourskeeper.Entry;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.clients.CreateClientActivity;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles its own view clicks through View.OnClickListener. Its fields hold the entry being edited
 * and a copy of the selected client's settings, which are passed unchanged into the saved row.
 */
public class CreateEntryActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * The start date and time parts mirror startCalendar. They are the initial values handed to
     * the start date and time picker dialogs.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;
    private TextView start_date_tv;
    private TextView start_time_tv;
    /**
     * The end date and time parts mirror endCalendar in the same way and seed the end pickers.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    private int endHour;
    private int endMinute;
    private TextView end_date_tv;
    private TextView end_time_tv;
    /**
     * The Calendars are the source of truth for both instants. startTime and endTime are their
     * millisecond copies, which the duplicate check and the insert read, so each change to a
     * Calendar must be followed by a re-read of its millis.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private long startTime;
    private long endTime;
    /**
     * Holds the "use24" preference: 1 shows 24-hour time pickers and labels, and any other value
     * uses the 12-hour form.
     */
    private int is24;
    private SharedPreferences sp;
    private EditText notes_et;
    private TextView duration;
    private TextView break_time;
    private EditText rate_et;
    private TextView client;

    /**
     * These are scratch values for the wheels in chooseTime. hourNum and minuteNum serve the
     * duration dialog, and breakHourNum and breakMinuteNum serve the break dialog. They are copied
     * into the real fields only when SAVE is pressed.
     */
    private int hourNum = 0;
    private int minuteNum = 0;
    private int breakHourNum = 0;
    private int breakMinuteNum = 0;

    /**
     * These hold the worked hours and minutes computed when chooseTime opens, and they set the
     * duration wheels' starting positions.
     */
    private int workedHoursNum = 0;
    private int workedminutesNum = 0;

    /**
     * Loaded from the client and replaced by the weekday rate in refreshRate when r_isDaily is
     * non-zero. On save it is overwritten again from the rate field.
     */
    private double ratePerHour = 0;
    /**
     * The weekly and per-weekday rates are read from the client row. refreshRate uses the
     * per-weekday ones, and r_weekRate goes into the saved entry.
     */
    private double r_weekRate = 0;
    private double r_monRate;
    private double r_tueRate;
    private double r_wedRate;
    private double r_thuRate;
    private double r_friRate;
    private double r_satRate;
    private double r_sunRate;
    private int r_isDaily;

    /**
     * These are "h:mm" strings stored with the entry. worked comes from refreshDurationText and
     * breakStr from the break dialog, so 1h 5m is stored as "1:05".
     */
    private String worked = "0:00";
    private String breakStr = "0:00";
    private String notes;
    private double totalmoney = 0;
    /**
     * Toggled between 0 and 1 by the overtime view, which shows "OFF" or "ON". It is saved as is.
     */
    private int overtimeFree = 0;
    /**
     * This is the committed break. It is subtracted from the start-to-end span when the duration
     * is computed, and it is added back when a chosen duration moves the end.
     */
    private int breakHours = 0;
    private int breakMinutes = 0;
    /**
     * This is the span minus the break before any rounding, and it is what the duration view
     * shows.
     */
    private int durationHours = 0;
    private int durationMinutes = 0;
    /**
     * This is the worked time after the client's rounding rule. totalmoney is computed from it,
     * not from the duration.
     */
    private int workedHours = 0;
    private int workedMinutes = 0;
    private String currency = "$";
    private String clientName;
    private List<Map<String, Object>> clientList;
    private ClientsChoiseAdapter adapter;
    /**
     * Holds the index of the current client in clientList for the selection dialog. -1 means
     * nothing is marked.
     */
    private int cleintPosition = -1;
    private RadioGroup radioGroup;
    private PopupWindow popupWindow;
    private TextView overtime;
    private Toolbar toolbar;
    private DecimalFormat decimalFormat;
    private List<String> hourList;
    private List<String> minuteList;

    private String clientUuid;
    /**
     * Must equal one of the timeRoundArray strings, or refreshDurationText counts no worked time.
     * It is index 1 until a client is loaded.
     */
    private String timeRoundTo;
    private String[] timeRoundArray;

    /**
     * The overtime thresholds and tax labels default to 0 and "None" and are replaced by the
     * client's values. They are not used in any calculation here and are only passed to
     * insertEntry.
     */
    private int dailyOverFirstHour = 0;
    private int dailyOverSecondHour = 0;
    private String dailyOverFirstTax = "None";
    private String dailyOverSecondTax = "None";

    private int weeklyOverFirstHour = 0;
    private int weeklyOverSecondHour = 0;
    private String weeklyOverFirstTax = "None";
    private String weeklyOverSecondTax = "None";

    private int weeklyOverFirstMoneyHour = 0;
    private int weeklyOverSecondMoneyHour = 0;
    private double weeklyOverFirstMoney = 0;
    private double weeklyOverSecondMoney = 0;

    private int isR_weekRate = 0;

    /**
     * Read from the "flag" extra only when no "clientUuid" extra is present. A value of 4 makes
     * onCreate take the day from the "selectCalendr" extra.
     */
    private int flag = 0;

    /**
     * A single-thread executor runs client loads one at a time, in the order they were requested.
     * A later selection's load therefore finishes after an earlier one.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_entry);
        toolbar = findViewById(R.id.toolbar);//找到toolbar控件
        toolbar.setTitle("Add Entry");
        setSupportActionBar(toolbar);//用toolbar替换actionBar
        Intent intent = getIntent();

        // The two extras are exclusive. When "clientUuid" is present, flag stays 0 and any
        // selected day is ignored.
        if(intent.hasExtra("clientUuid")){
            clientUuid = intent.getStringExtra("clientUuid");
        }else if(intent.hasExtra("flag")){
            flag = intent.getIntExtra("flag", 0);
        }
        currency = Entity.CURRENCY_SIGN[Entity.currencyIndex];
        Calendar todayCalendar = Calendar.getInstance();
        // Keeps today's hour and minute but takes the date from "selectCalendr". For example,
        // opening at 14:37 with a selected day gives that day at 14:37. A missing extra reads as 0
        // millis, which is the epoch date.
        if(flag == 4){
            Calendar initCalendar = (Calendar) todayCalendar.clone();
            todayCalendar.setTimeInMillis(intent.getLongExtra("selectCalendr", 0));
            todayCalendar.set(Calendar.HOUR_OF_DAY,initCalendar.get(Calendar.HOUR_OF_DAY));
            todayCalendar.set(Calendar.MINUTE,initCalendar.get(Calendar.MINUTE));
        }

        //对start与end的秒与毫秒清零
        todayCalendar.set(Calendar.SECOND, 0);
        // Start and end then begin on a whole minute, so the first span is exactly 0 and later
        // minute arithmetic starts from clean values.
        todayCalendar.set(Calendar.MILLISECOND, 0);
        // Start and end are separate clones of the same instant, so editing one Calendar never
        // moves the other. Both start equal, giving a 0h 00m span.
        startCalendar = (Calendar) todayCalendar.clone();
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH);
        startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = startCalendar.get(Calendar.MINUTE);
        startTime = startCalendar.getTimeInMillis();

        endCalendar = (Calendar) todayCalendar.clone();
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH);
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        endMinute = endCalendar.get(Calendar.MINUTE);
        endTime = endCalendar.getTimeInMillis();
        // Pads minute values to two digits, so 5 is shown as "05" in both labels and the h:mm
        // strings.
        decimalFormat = new DecimalFormat("00");

        // The rounding options come from resources. Index 1 is the default, and
        // refreshDurationText treats it as exact minutes with no rounding.
        timeRoundArray = getResources().getStringArray(R.array.time_round_to);
        timeRoundTo = timeRoundArray[1];
        client = findViewById(R.id.client);
        rate_et = findViewById(R.id.rate_et);
        duration = findViewById(R.id.duration);
        break_time = findViewById(R.id.break_time);
        overtime = findViewById(R.id.overtime);

        start_date_tv = findViewById(R.id.start_date_tv);
        start_time_tv = findViewById(R.id.start_time_tv);
        end_date_tv = findViewById(R.id.end_date_tv);
        end_time_tv = findViewById(R.id.end_time_tv);

        notes_et = findViewById(R.id.notes_et);
        // With no client passed in, the client view shows a prompt. Saving is then refused until a
        // client is chosen.
        if (clientUuid == null) {
            client.setText("Select Client");

        }
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        for (int i = 0; i <= 24; i++) {
            hourList.add(i + "");
        }
        for (int j = 0; j < 60; j++) {
            minuteList.add(j + "");
        }
        // Reads the time format preference before any time label is filled, because
        // Utils.timeString uses is24.
        sp = Utils.getSharedPreferences(this);
        is24 = sp.getInt("use24", 0);
        rate_et.setHint(currency + "0.00");

        start_date_tv.setText(Utils.dateString(startCalendar));
        start_time_tv.setText(Utils.timeString(startCalendar.getTime(), is24));
        end_date_tv.setText(Utils.dateString(endCalendar));
        end_time_tv.setText(Utils.timeString(endCalendar.getTime(), is24));

        // Both views start at 0h 00m because the duration and break fields begin at 0.
        duration.setText(durationHours + "h " + decimalFormat.format(durationMinutes) + "m");
        break_time.setText(breakHours + "h " + decimalFormat.format(breakMinutes) + "m");
        overtime.setText("OFF");

        client.setOnClickListener(this);
        start_date_tv.setOnClickListener(this);
        start_time_tv.setOnClickListener(this);
        end_date_tv.setOnClickListener(this);
        end_time_tv.setOnClickListener(this);
        overtime.setOnClickListener(this);
        duration.setOnClickListener(this);
        break_time.setOnClickListener(this);
        // Stops the enclosing views from taking over touches that start on the notes field, so the
        // field can scroll its own text. Returning false still lets the field handle the touch
        // normally.
        notes_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Loads the client only if a uuid arrived in the Intent. Otherwise the null check inside
        // makes this call do nothing.
        refreshClientData();

    }

    /**
     * Reads the client row on the executor thread and copies each setting into the fields. It then
     * posts -1 so the views are updated on the main thread. It does nothing at all when clientUuid
     * is null.
     */
    private void refreshClientData() {

        myThread.execute(new Runnable() {
            @Override
            public void run() {
                if (clientUuid != null) {
                    Cursor cursor = ClientsDao.getClientDataByUuid(CreateEntryActivity.this, clientUuid);
                    // Only the first row is used. If no row matches, the fields keep their
                    // previous values, yet -1 is still sent.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        clientName = cursor.getString(cursor
                                .getColumnIndex("clientName"));
                        ratePerHour = cursor.getDouble(cursor
                                .getColumnIndex("ratePerHour"));
                        r_weekRate = cursor.getDouble(cursor.getColumnIndex("r_weekRate"));
                        r_isDaily = cursor.getInt(cursor.getColumnIndex("r_isDaily"));
                        r_monRate = cursor.getDouble(cursor.getColumnIndex("r_monRate"));
                        r_tueRate = cursor.getDouble(cursor.getColumnIndex("r_tueRate"));
                        r_wedRate = cursor.getDouble(cursor.getColumnIndex("r_wedRate"));
                        r_thuRate = cursor.getDouble(cursor.getColumnIndex("r_thuRate"));
                        r_friRate = cursor.getDouble(cursor.getColumnIndex("r_friRate"));
                        r_satRate = cursor.getDouble(cursor.getColumnIndex("r_satRate"));
                        r_sunRate = cursor.getDouble(cursor.getColumnIndex("r_sunRate"));
                        // Replaces the default rounding rule. The value must match a resource
                        // string exactly for any worked time to be counted.
                        timeRoundTo = cursor.getString(cursor.getColumnIndex("timeRoundTo"));

                        dailyOverFirstHour = cursor.getInt(cursor
                                .getColumnIndex("dailyOverFirstHour"));
                        dailyOverSecondHour = cursor.getInt(cursor
                                .getColumnIndex("dailyOverSecondHour"));

                        weeklyOverFirstHour = cursor.getInt(cursor
                                .getColumnIndex("weeklyOverFirstHour"));
                        weeklyOverSecondHour = cursor.getInt(cursor
                                .getColumnIndex("weeklyOverSecondHour"));

                        dailyOverFirstTax = cursor.getString(cursor
                                .getColumnIndex("dailyOverFirstTax"));

                        dailyOverSecondTax = cursor.getString(cursor
                                .getColumnIndex("dailyOverSecondTax"));
                        weeklyOverFirstTax = cursor.getString(cursor
                                .getColumnIndex("weeklyOverFirstTax"));
                        weeklyOverSecondTax = cursor.getString(cursor
                                .getColumnIndex("weeklyOverSecondTax"));

                        isR_weekRate = cursor.getInt(cursor.getColumnIndex("isR_weekRate"));
                        weeklyOverSecondMoneyHour = cursor.getInt(cursor.getColumnIndex("weeklyOverSecondMoneyHour"));
                        weeklyOverSecondMoney = cursor.getDouble(cursor.getColumnIndex("weeklyOverSecondMoney"));
                        weeklyOverFirstMoneyHour = cursor.getInt(cursor.getColumnIndex("weeklyOverFirstMoneyHour"));
                        weeklyOverFirstMoney = cursor.getDouble(cursor.getColumnIndex("weeklyOverFirstMoney"));
                    }
                    cursor.close();
                    // The message is sent after the cursor is closed. The views are touched only
                    // in the handler because this code runs off the main thread.
                    handler.sendEmptyMessage(-1);
                }

            }
        });
    }

    /**
     * Created during the activity's construction on the main thread, so handleMessage runs there.
     * Code 0 follows a change to the start date, and -1 follows a client load.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A new start date can fall on another weekday, so the weekday rate is picked
                // again. Writing it to the field replaces any rate the user typed.
                case 0:
                    refreshRate();
                    rate_et.setText(ratePerHour + "");
                    break;
                // -1 means a client load finished. The client name and its rate are shown, and
                // the worked time is rounded again by the client's setting.
                case -1:
                    client.setText(clientName);
                    // refreshRate runs before the rate field is filled so that the field shows the
                    // weekday rate, not the base rate.
                    refreshRate();
                    refreshDurationText();

                    rate_et.setText(ratePerHour + "");
                    Log.e("ratePerHour", ratePerHour + "");


                    break;
            }
        }

    };

    /**
     * 根据星期的变化更新费率
     * Description: refreshRate
     */
    private void refreshRate() {
        // Picks the rate by the start's DAY_OF_WEEK. For example, a start on a Wednesday takes
        // r_wedRate. When r_isDaily is 0, the client's base ratePerHour stays. The base rate is
        // not kept aside, so it returns only when refreshClientData reloads the client.
        if (r_isDaily != 0) {
            int currentDay = startCalendar.get(Calendar.DAY_OF_WEEK);
            switch (currentDay) {
                case Calendar.SUNDAY:
                    ratePerHour = r_sunRate;
                    break;
                case Calendar.MONDAY:
                    ratePerHour = r_monRate;
                    break;
                case Calendar.TUESDAY:
                    ratePerHour = r_tueRate;
                    break;
                case Calendar.WEDNESDAY:
                    ratePerHour = r_wedRate;
                    break;
                case Calendar.THURSDAY:
                    ratePerHour = r_thuRate;
                    break;
                case Calendar.FRIDAY:
                    ratePerHour = r_friRate;
                    break;
                case Calendar.SATURDAY:
                    ratePerHour = r_satRate;
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                // Without a client nothing is checked or saved, and only a dialog is shown.
                if (clientUuid == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Please choose a client first.")
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    builder.create().show();
                    break;
                }
                // The first duplicate test counts this client's entries found for the exact
                // startTime millis. The cursor is closed as soon as the count is read.
                Cursor startTimeCursor = EntryDao.getEntryStareTimeByClientUuid(CreateEntryActivity.this,clientUuid,startTime);
                int num = startTimeCursor.getCount();
                startTimeCursor.close();

                Cursor clientCursor = ClientsDao.getClientDataByUuid(CreateEntryActivity.this, clientUuid);
                // Stays -1 when the client row is missing. beginCal then points at the minute
                // around -1 millis.
                long mBeginTime = -1;
                if (clientCursor.getCount() > 0) {
                    clientCursor.moveToFirst();
                    mBeginTime = clientCursor.getLong(clientCursor.getColumnIndex("beginTime"));
                }
                clientCursor.close();
                // Setting the year, month, day, hour and minute to their own values changes
                // nothing, so the net effect is to cut beginTime back to the start of its minute.
                // For example, 09:15:42.300 becomes 09:15:00.000.
                Calendar beginCal = Calendar.getInstance();
                beginCal.setTimeInMillis(mBeginTime);
                beginCal.set(Calendar.YEAR, beginCal.get(Calendar.YEAR));
                beginCal.set(Calendar.MONTH, beginCal.get(Calendar.MONTH));
                beginCal.set(Calendar.DAY_OF_MONTH, beginCal.get(Calendar.DAY_OF_MONTH));
                beginCal.set(Calendar.HOUR_OF_DAY, beginCal.get((Calendar.HOUR_OF_DAY)));
                beginCal.set(Calendar.MINUTE, beginCal.get((Calendar.MINUTE)));
                beginCal.set(Calendar.SECOND, 0);
                beginCal.set(Calendar.MILLISECOND, 0);
                long beginTime = beginCal.getTimeInMillis();

                // The window covers the whole minute of the client's beginTime, from second 0 to
                // second 59. While that clock runs, a start inside it is treated as a duplicate
                // too.
                Calendar finishCal = Calendar.getInstance();
                finishCal.setTimeInMillis(mBeginTime);
                finishCal.set(Calendar.YEAR, beginCal.get(Calendar.YEAR));
                finishCal.set(Calendar.MONTH, beginCal.get(Calendar.MONTH));
                finishCal.set(Calendar.DAY_OF_MONTH, beginCal.get(Calendar.DAY_OF_MONTH));
                finishCal.set(Calendar.HOUR_OF_DAY, beginCal.get((Calendar.HOUR_OF_DAY)));
                finishCal.set(Calendar.MINUTE, beginCal.get((Calendar.MINUTE)));
                finishCal.set(Calendar.SECOND, 59);
                finishCal.set(Calendar.MILLISECOND, 0);
                long finishTime = finishCal.getTimeInMillis();



                // The save is refused when an entry already exists at startTime, or when the start
                // falls in the beginTime minute and EntryDao.hasClock reports a clock for that
                // beginTime. hasClock is queried only when the start is inside that window. For
                // example, a clock begun at 09:15:42 blocks a start of 09:15.
                if ((num>0) || (startTime>=beginTime && startTime<=finishTime && EntryDao.hasClock(this, clientUuid, mBeginTime))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You already have an entry with the Start Time you choose, please change it.")
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    builder.create().show();
                } else {
                    // A blank rate field means 0. An unparsable rate is ignored and keeps the
                    // previous ratePerHour.
                    if (Utils.isNull(rate_et.getText().toString())) {
                        // An empty field is saved as a rate of zero, so the entry's total becomes
                        // 0.
                        ratePerHour = 0;
                    } else {
                        try {
                            ratePerHour = Double.parseDouble(rate_et.getText()
                                    .toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Prices the rounded worked time at the rate. For example, a rate of 20 with
                    // 7h 30m worked gives 20 × 7.5 = 150.
                    totalmoney = ratePerHour * (workedHours + workedMinutes / 60.0);
                    // Notes are trimmed, so text made only of spaces is stored as an empty string.
                    notes = notes_et.getText().toString().trim();

                    // The client settings passed here are those that refreshClientData last
                    // loaded. A save made before the background load finishes stores the fields'
                    // defaults.
                    EntryDao.insertEntry(this, clientUuid, null, ratePerHour, r_weekRate,
                            dailyOverFirstHour, dailyOverSecondHour, weeklyOverFirstHour,
                            weeklyOverSecondHour, dailyOverFirstTax, dailyOverSecondTax,
                            weeklyOverFirstTax, weeklyOverSecondTax,
                            startTime, endTime, worked, totalmoney, breakStr, 0, 0, notes, overtimeFree, MyApplication.userId, isR_weekRate, weeklyOverFirstMoney, weeklyOverSecondMoney, weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour, r_isDaily);
                    // The caller gets result code 2 only after an insert. Leaving by back or up
                    // keeps the default result.
                    setResult(2);
                    finish();

                }
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Tag", "HHHHHHHHH::::::::::::requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Handles only request 3, from "Add Client". The new client's row id arrives in
        // "clientId", with 0 if it is absent.
        if(requestCode == 3)
        {
            // No Intent comes back when Add Client returns without data, and the current client is
            // kept. A missing "clientId" is looked up as 0.
            if(data != null){
                Cursor cursor = ClientsDao.getClientById(CreateEntryActivity.this, data.getLongExtra("clientId", 0));
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    clientUuid = cursor.getString(cursor
                            .getColumnIndex("uuid"));
                    // The new client's settings load on the executor, and its name appears when
                    // the handler gets -1.
                    refreshClientData();

                }
                cursor.close();
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen loses focus, so it does not stay open over the
        // next screen.
        Utils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Each tap reloads the user's client list and marks the current client in it.
            case R.id.client:
                Utils.hideKeyboard(this);

                clientList = ClientsDao.getClientsList(CreateEntryActivity.this, MyApplication.userId);
                // A match stores its index. When clientUuid is null or not in the list,
                // cleintPosition keeps its previous value, which starts as -1.
                for (Map<String, Object> map : clientList
                ) {
                    if (map.get("uuid").equals(clientUuid)) {
                        cleintPosition = clientList.indexOf(map);
                    }
                }

                // With no clients, the dialog offers Add Client with request code 3, the only code
                // that onActivityResult handles.
                if (clientList.size() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Select Client").setMessage("No client. Please add one first!").setNegativeButton("Done", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton("Add Client", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(CreateEntryActivity.this, CreateClientActivity.class);
                            startActivityForResult(intent, 3);
                        }
                    });
                    builder.create().show();
                } else {
                    View clientLv = LayoutInflater.from(this).inflate(R.layout.simple_list_layout, null);
                    ListView clientSelectLv = clientLv.findViewById(R.id.listview);
                    clientSelectLv.setDividerHeight(0);
                    adapter = new ClientsChoiseAdapter(this);
                    adapter.setAdapterData(clientList);
                    adapter.setChoise(cleintPosition);
                    clientSelectLv.setAdapter(adapter);
                    // With more than 6 clients, the list height is fixed at 336dp so it scrolls
                    // inside the dialog. With 6 or fewer, the list keeps its layout height.
                    if (clientList.size() > 6) {
                        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) clientSelectLv.getLayoutParams();
                        mParams.height = Utils.dip2px(this, 336);
                        clientSelectLv.setLayoutParams(mParams);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Select Client").setView(clientLv).setPositiveButton("Done", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The dialog is built before the item listener so a tap can dismiss it. A tap
                    // switches the client and reloads its settings, while Done closes without a
                    // change.
                    final AlertDialog dialog = builder.create();

                    clientSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int thisposition, long id) {
                            cleintPosition = thisposition;
                            adapter.setChoise(cleintPosition);
                            adapter.notifyDataSetChanged();
                            clientUuid = clientList.get(cleintPosition).get("uuid").toString();
                            refreshClientData();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }

                break;

            // After a new start date, the end is pushed forward if needed, the duration is
            // recomputed, and message 0 refreshes the weekday rate.
            case R.id.start_date_tv:
                Utils.hideKeyboard(this);

                new DatePickerDialog(CreateEntryActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int day) {
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, month);
                        startCalendar.set(Calendar.DAY_OF_MONTH, day);
                        startYear = year;
                        startMonth = month;
                        startDay = day;
                        startTime = startCalendar.getTimeInMillis();

                        start_date_tv.setText(Utils.dateString(startCalendar));
                        // The end is never left before the start. For example, with the end at 10
                        // Mar 17:00 and the start moved to 12 Mar 09:00, the end becomes 12 Mar
                        // 09:00 and the span is 0.
                        if (endTime < startTime) {
                            endTime = startTime;
                            endCalendar.setTimeInMillis(endTime);
                            endYear = endCalendar.get(Calendar.YEAR);
                            endMonth = endCalendar.get(Calendar.MONTH);
                            endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                            endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                            endMinute = endCalendar.get(Calendar.MINUTE);
                            end_date_tv.setText(Utils.dateString(endCalendar));
                            Date endDate = endCalendar.getTime();
                            end_time_tv.setText(Utils.timeString(endDate, is24));
                        }
                        refreshDurationText();
                        handler.sendEmptyMessage(0);
                    }
                }, startYear, startMonth, startDay).show();
                break;

            // No rate refresh follows a start time change because the date, and so the weekday,
            // stays the same.
            case R.id.start_time_tv:

                // The dialog's 24-hour mode follows the stored preference, matching the labels
                // from Utils.timeString.
                boolean default24Hour = is24 == 1 ? true : false;
                Utils.hideKeyboard(this);
                new TimePickerDialog(CreateEntryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startCalendar.set(Calendar.MINUTE, minute);
                        startHour = hourOfDay;
                        startMinute = minute;

                        Date startDate = startCalendar.getTime();
                        start_time_tv.setText(Utils.timeString(startDate, is24));
                        startTime = startCalendar.getTimeInMillis();

                        // The end is clamped here the same way as in the start date handler.
                        if (endTime < startTime) {
                            endTime = startTime;
                            endCalendar.setTimeInMillis(endTime);
                            endYear = endCalendar.get(Calendar.YEAR);
                            endMonth = endCalendar.get(Calendar.MONTH);
                            endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                            endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                            endMinute = endCalendar.get(Calendar.MINUTE);
                            end_date_tv.setText(Utils.dateString(endCalendar));
                            Date endDate = endCalendar.getTime();
                            end_time_tv.setText(Utils.timeString(endDate, is24));
                        }
                        refreshDurationText();
                    }
                }, startHour, startMinute, default24Hour).show();
                break;

            // Moving the end date before the start pulls the start back to the end. The start's
            // weekday can then change, so message 0 is sent in that case only.
            case R.id.end_date_tv:
                Utils.hideKeyboard(this);
                new DatePickerDialog(CreateEntryActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int day) {

                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, month);
                        endCalendar.set(Calendar.DAY_OF_MONTH, day);
                        endYear = year;
                        endMonth = month;
                        endDay = day;
                        endTime = endCalendar.getTimeInMillis();

                        end_date_tv.setText(Utils.dateString(endCalendar));
                        if (endTime < startTime) {
                            startTime = endTime;
                            startCalendar.setTimeInMillis(startTime);
                            startYear = startCalendar.get(Calendar.YEAR);
                            startMonth = startCalendar.get(Calendar.MONTH);
                            startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                            startHour = startCalendar
                                    .get(Calendar.HOUR_OF_DAY);
                            startMinute = startCalendar.get(Calendar.MINUTE);
                            Date startDate = startCalendar.getTime();
                            start_time_tv.setText(Utils.timeString(startDate, is24));
                            start_date_tv
                                    .setText(Utils.dateString(startCalendar));
                            handler.sendEmptyMessage(0);

                        }
                        refreshDurationText();

                    }
                }, endYear, endMonth, endDay).show();
                break;

            case R.id.end_time_tv:

                boolean end24Hour = is24 == 1 ? true : false;
                Utils.hideKeyboard(this);
                new TimePickerDialog(CreateEntryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endCalendar.set(Calendar.MINUTE, minute);
                        endHour = hourOfDay;
                        endMinute = minute;
                        endTime = endCalendar.getTimeInMillis();

                        // When the end is before the start, the start moves back to it and the
                        // span becomes 0. The end labels are refreshed in both cases.
                        if (endTime < startTime) {
                            startTime = endTime;
                            startCalendar.setTimeInMillis(startTime);
                            startYear = startCalendar.get(Calendar.YEAR);
                            startMonth = startCalendar.get(Calendar.MONTH);
                            startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                            startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
                            startMinute = startCalendar.get(Calendar.MINUTE);
                            start_date_tv
                                    .setText(Utils.dateString(startCalendar));
                            Date startDate = startCalendar.getTime();
                            start_time_tv.setText(Utils.timeString(startDate, is24));

                        }
                        Date endDate = endCalendar.getTime();
                        end_time_tv.setText(Utils.timeString(endDate, is24));

                        refreshDurationText();

                    }
                }, endHour, endMinute, end24Hour).show();
                break;
            // Switches overtimeFree between 0 and 1 and only changes the label. No total is
            // recomputed.
            case R.id.overtime:
                Utils.hideKeyboard(this);
                if (overtimeFree == 0) {
                    overtimeFree = 1;
                    overtime.setText("ON");
                } else {
                    overtimeFree = 0;
                    overtime.setText("OFF");
                }
                break;

            // Opens the wheel dialog in break mode (2).
            case R.id.break_time:

                Utils.hideKeyboard(this);
                chooseTime(2);

                break;

            // Opens the wheel dialog in duration mode (1).
            case R.id.duration:

                Utils.hideKeyboard(this);
                chooseTime(1);

                break;

            default:
                break;
        }
    }

    /**
     * 弹窗选择时间
     * Description: chooseTime
     *
     * @param flag 1 是duration
     *             2 是 break_time
     */
    private void chooseTime(final int flag) {
        // The flag parameter shadows the flag field and selects the dialog mode. The wheels edit
        // only the scratch fields, so Cancel leaves the entry unchanged and each opening
        // recomputes the starting values from the current start, end and break.
        View timeView = LayoutInflater.from(this).inflate(R.layout.timepicker_layout, null);
        NumberPicker hourWheel = timeView.findViewById(R.id.hour_wheel);
        NumberPicker min_wheel = timeView.findViewById(R.id.minute_wheel);
        // Blocking descendant focus keeps the pickers' text boxes from taking focus, so values
        // change only by scrolling and no keyboard appears.
        hourWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        min_wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The span counts whole minutes between start and end. For example, 09:00 to 17:30 gives
        // 510. A negative span is treated as 0.
        int spanMinutes = (int) (endTime / 60000 - startTime / 60000);
        if (spanMinutes < 0) {
            spanMinutes = 0;
        }
        // The worked time is the span minus the committed break. For example, 510 − 30 gives 480,
        // which is 8h 00m on the duration wheels.
        int minutes = spanMinutes - (breakHours * 60 + breakMinutes);
        // These bound the break wheels. A 510-minute span gives 8 hours with 30 minutes left over.
        int spanHours = spanMinutes / 60;
        int spanLeftoverMinutes = spanMinutes % 60;

        // hourNum and minuteNum start at the worked time that the wheels show. If the wheels
        // are left untouched, SAVE on the duration dialog therefore sets the end back to the same
        // instant.
        hourNum = minutes / 60;
        minuteNum = minutes % 60;
        breakHourNum = breakHours;
        breakMinuteNum = breakMinutes;

        workedHoursNum = minutes / 60;
        workedminutesNum = minutes % 60;


        hourWheel.setMinValue(0);

        if (flag == 1) {//duration
            // The duration hour wheel runs 0..100. It is bounded by the worked hours only when they
            // are already more than 100.
            if (hourNum <= 100) {
                hourWheel.setMaxValue(100);
            } else {
                hourWheel.setMaxValue(workedHoursNum);

            }
            hourWheel.setMinValue(0);
            // The duration wheels open at the current worked time, not at the stored durationHours
            // and durationMinutes.
            hourWheel.setValue(workedHoursNum);

            min_wheel.setMinValue(0);
            min_wheel.setMaxValue(59);
            min_wheel.setValue(workedminutesNum);

        } else if (flag == 2) {//break_time
            // The break can be at most the span. The hour wheel stops at spanHours, and at that
            // hour the minute wheel stops at the leftover minutes. For example, with an 8h 30m
            // span, hour 8 allows only 0 to 30 minutes.
            hourWheel.setMaxValue(spanHours);
            hourWheel.setValue(breakHourNum);
            min_wheel.setMinValue(0);

            if (breakHourNum >= spanHours) {
                min_wheel.setMaxValue(spanLeftoverMinutes);
            } else {
                min_wheel.setMaxValue(59);
            }

            min_wheel.setValue(breakMinuteNum);
        }
        // In duration mode this only records the hour. In break mode it also moves the minute
        // wheel's limit so that the break cannot pass the span.
        hourWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (flag == 1) {
                    hourNum = newVal;
                } else {
                    if (newVal >= spanHours) {
                        min_wheel.setMaxValue(spanLeftoverMinutes);
                        // This pulls a pending break minute down to the new limit. For example,
                        // with a leftover of 30, a break of 7h 45m moved to hour 8 becomes 8h 30m.
                        if (breakMinuteNum > spanLeftoverMinutes) {
                            breakMinuteNum = spanLeftoverMinutes;
                        }
                    } else {
                        min_wheel.setMaxValue(59);
                    }
                    min_wheel.setValue(breakMinuteNum);
                    breakHourNum = newVal;
                }

            }
        });
        // Records the chosen minute in the scratch field for the dialog's mode.
        min_wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (flag == 1) {
                    minuteNum = newVal;
                } else {
                    breakMinuteNum = newVal;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (flag == 1) {
            builder.setTitle("Duration");
        } else if (flag == 2) {
            builder.setTitle("Break time");
        }
        builder.setView(timeView)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A saved duration moves the end and keeps the start. The duration label and
                // worked time are then rebuilt by refreshDurationText.
                if (flag == 1) {
                    durationHours = hourNum;
                    durationMinutes = minuteNum;
                    // The new end is the start plus the chosen hours and minutes plus the break.
                    // Calendar.add rolls over days, so 22:30 plus 3h15m and no break ends at
                    // 01:45 the next day.
                    Calendar cal = (Calendar) startCalendar.clone();
                    cal.add(Calendar.HOUR_OF_DAY, hourNum);
                    cal.add(Calendar.MINUTE, minuteNum + breakHours * 60 + breakMinutes);
                    // endCalendar is replaced here, and endTime is re-read from it only in
                    // refreshDurationText below, so that call must stay after this step.
                    endCalendar = (Calendar) cal.clone();
                    endYear = endCalendar.get(Calendar.YEAR);
                    endMonth = endCalendar.get(Calendar.MONTH);
                    endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                    endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                    endMinute = endCalendar.get(Calendar.MINUTE);


                    end_date_tv.setText(Utils.dateString(endCalendar));
                    Date endtime = endCalendar.getTime();
                    end_time_tv.setText(Utils.timeString(endtime, is24));

                } else if (flag == 2) {
                    // A saved break leaves the start and end where they are, so the duration
                    // shrinks. For example, an 8h 30m span with a 0h 30m break shows 8h 00m.
                    breakHours = breakHourNum;
                    breakMinutes = breakMinuteNum;
                    breakStr = breakHourNum + ":" + decimalFormat.format(breakMinuteNum);
                    break_time.setText(breakHourNum + "h " + decimalFormat.format(breakMinuteNum) + "m");
                }
                // Both modes end here, which updates startTime and endTime from the Calendars and
                // recomputes the worked time.
                refreshDurationText();
            }
        });
        builder.create().show();

    }

    /**
     * 计算时长与工作时间
     * Description: refreshDurationText
     */

    private void refreshDurationText() {
        // Re-reading the millis keeps startTime and endTime in step with the Calendars that the
        // pickers and dialogs change.
        startTime = startCalendar.getTimeInMillis();
        endTime = endCalendar.getTimeInMillis();
        // Both instants are cut to whole minutes before they are subtracted. For example, 09:00 to
        // 17:30 gives 510 minutes.
        int minutes = (int) (endTime / 60000 - startTime / 60000);
        // Duration is the span minus the break. An end before the start, or a break longer than
        // the span, counts as no time.
        minutes = minutes - (breakHours * 60 + breakMinutes);
        if (minutes < 0) {
            minutes = 0;
        }
        // This is the unrounded value shown in the duration view. For example, 480 minutes is 8h
        // 00m.
        durationHours = minutes / 60;
        durationMinutes = minutes % 60;
        Log.e("refreshDurationText", "hours: " + durationHours + " minutes:" + durationMinutes);

        duration.setText(durationHours + "h " + decimalFormat.format(durationMinutes) + "m");
        // Indices 0 and 1 keep the exact minutes. Indices 2, 4, 6, 8 and 10 round up to a 5, 10,
        // 15, 30 or 60 minute step, and 3, 5, 7, 9 and 11 round down. timeRoundTo must equal one of
        // these strings for any time to count.
        if (timeRoundTo.equals(timeRoundArray[0])) {
            // Index 0 and the default index 1 keep the exact minutes.
            minutes = minutes;
        } else if (timeRoundTo.equals(timeRoundArray[1])) {
            minutes = minutes;
        } else if (timeRoundTo.equals(timeRoundArray[2])) { //5 Minutes
            // Rounding up adds one step when there is a remainder. For example, 482 gives 96 + 1 =
            // 97, then 97 × 5 = 485.
            minutes = (minutes / 5 + (minutes % 5 != 0 ? 1 : 0)) * 5;
        } else if (timeRoundTo.equals(timeRoundArray[3])) { //5 Minutes	
            // Rounding down drops the remainder. For example, 482 gives 96 × 5 = 480.
            minutes = (minutes / 5) * 5;
            //5min
        } else if (timeRoundTo.equals(timeRoundArray[4])) { //10 Minutes
            minutes = (minutes / 10 + (minutes % 10 != 0 ? 1 : 0)) * 10;
        } else if (timeRoundTo.equals(timeRoundArray[5])) { //10 Minutes	
            minutes = (minutes / 10) * 10;
            //10min
        } else if (timeRoundTo.equals(timeRoundArray[6])) { //15 Minutes 
            // For example, 482 gives 32 + 1 = 33, then 33 × 15 = 495. An exact 480 stays 480.
            minutes = (minutes / 15 + (minutes % 15 != 0 ? 1 : 0)) * 15;
        } else if (timeRoundTo.equals(timeRoundArray[7])) { //15 Minutes	
            minutes = (minutes / 15) * 15;
            //15min
        } else if (timeRoundTo.equals(timeRoundArray[8])) { //30 Minutes
            // For example, 482 gives 16 + 1 = 17, then 17 × 30 = 510.
            minutes = (minutes / 30 + (minutes % 30 != 0 ? 1 : 0)) * 30;
        } else if (timeRoundTo.equals(timeRoundArray[9])) { //30 Minutes
            minutes = (minutes / 30) * 30;
            //30min
        } else if (timeRoundTo.equals(timeRoundArray[10])) { //60 Minutes
            // For example, 482 gives 8 + 1 = 9, then 9 × 60 = 540, while 0 stays 0.
            minutes = (minutes / 60 + (minutes % 60 != 0 ? 1 : 0)) * 60;
        } else if (timeRoundTo.equals(timeRoundArray[11])) { //60 Minutes	
            // For example, 482 gives 8 × 60 = 480, and any value under 60 becomes 0.
            minutes = (minutes / 60) * 60;
            //60min
        } else {
            // unknown rounding setting: no worked time
            minutes = 0;
        }
        Log.e("workedInMinutes", minutes + "");
        // The rounded minutes become the stored worked string and the basis of totalmoney. For
        // example, 485 gives 8 hours and 5 minutes, stored as "8:05".
        workedHours = minutes / 60;
        workedMinutes = minutes % 60;
        worked = workedHours + ":" + decimalFormat.format(workedMinutes);
    }
}
