/*
 * Loads one time entry, chosen by the row id passed in the launching intent, and its client on a
 * background thread, then lets the user edit it and write it back or delete it. The loader thread
 * fills the activity's fields from the entry and client rows and posts to the handler, which
 * copies those fields into the views and the two calendars. Each picker callback moves
 * startCalendar or endCalendar, keeps the end from falling before the start, and calls
 * refreshDurationText, which recomputes the net duration and the rounded worked time. Saving first
 * checks for a start-time clash, then prices the rounded time and passes every field to
 * EntryDao.updateEntry. Edits rely on the loader having run first, since rounding reads the
 * client's timeRoundTo.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MyApplication;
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

/**
 * One onClick method serves every clickable view in the screen and dispatches on the view id.
 */
public class EditEntryActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    /**
     * Row id from the "_id" intent extra, 0 when absent; used to load the entry and, on delete,
     * stored in MyApplication.deleteResultID.
     */
    private long _id;
    /**
     * Entry key used by update, delete and the start-time clash check, which lets a match with
     * this same uuid through.
     */
    private String uuid;
    private String invoiceUuid;
    private String notes;
    /**
     * Break as an "H:MM" string; only the break dialog changes it, and save writes it back.
     */
    private String  breakStr;
    /**
     * Rounded worked time as "H:MM", rebuilt by refreshDurationText from workedHours and
     * workedMinutes.
     */
    private String  worked;
    private String clientUuid;
    /**
     * isInvoice 1 shows the invoice notice and picks the invoiced delete message; overtimeFree and
     * isPaid are 0/1 flags toggled by their views and written on save.
     */
    private int isInvoice=0;
    private int overtimeFree=0;
    private int isPaid=0;
    private double ratePerHour=0.00;
    /**
     * Epoch milliseconds; refreshDurationText reloads both from the calendars, so the calendars
     * are the values that count.
     */
    private long startTime;
    private long endTime;
    private LinearLayout isInvoiceNotice;
    private TextView client;
    private TextView delete_tv;
    private TextView pay_tv;
    /**
     * Worked time after the client's rounding, used for the pay total on save and for the worked
     * string.
     */
    private int workedHours=0;
    private int workedMinutes=0;
    private int breakHours=0;
    private int breakMinutes=0;
    /**
     * Net time before rounding, shown on the duration label; the hour-rounding branches read
     * these.
     */
    private int durationHours=0;
    private int durationMinutes=0;
    /**
     * Scratch values for the dialog wheels; they become real only when the dialog's SAVE button is
     * pressed.
     */
    private int hourNum=0;
    private int minuteNum=0;
    private int breakHourNum=0;
    private int breakMinuteNum=0;
    /**
     * Net span minus the current break when the dialog opened, used to seed the duration wheels.
     */
    private int workedHoursNum=0;
    private int workedminutesNum=0;
    private TextView duration;
    private TextView break_time;
    private TextView overtime;
    private TextView start_date_tv;
    private TextView start_time_tv;
    private TextView end_date_tv;
    private TextView end_time_tv;
    private EditText notes_et;
    private EditText rate_et;
    private TextView daily_overtime;
    private TextView weekly_overtime;
    /**
     * Only a template: the start and end calendars are cloned from it so that they move
     * independently.
     */
    private Calendar calendar;
    /**
     * Mirror startCalendar and seed the start pickers; every path that moves startCalendar
     * refreshes them, or a picker would reopen on a stale date.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;
    private Calendar startCalendar;
    /**
     * Same mirror for endCalendar and the end pickers.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    private int endHour;
    private int endMinute;
    private Calendar endCalendar;
    private PopupWindow popupWindow;
    private List<String> hourList;
    private List<String> minuteList;
    private RadioGroup radioGroup;
    private String clientName;
    /**
     * Client's rounding choice, matched by string equality against timeRoundArray; a value
     * matching no entry leaves the time unrounded.
     */
    private String timeRoundTo;
    /**
     * Order matters: index 0 and 1 mean no rounding, then up and down pairs for 5, 10, 15 and 30
     * minutes and for the hour, ending at index 11.
     */
    private String[] timeRoundArray;
    /**
     * Pads minutes to two digits, so 5 becomes "05" in both labels and stored "H:MM" strings.
     */
    private DecimalFormat decimalFormat;
    /**
     * Overtime tiers are assigned only by the loader thread; the screen shows them and passes them
     * back to updateEntry as loaded.
     */
    private int dailyOverFirstHour;
    private int dailyOverSecondHour;
    private int weeklyOverFirstHour;
    private int weeklyOverSecondHour;
    private String dailyOverFirstTax;
    private String dailyOverSecondTax;
    private String weeklyOverFirstTax;
    private String weeklyOverSecondTax;
    /**
     * The value 2 switches the weekly overtime label to the money tiers below instead of the
     * weekly tax tiers.
     */
    private int isR_weekRate;
    private  int weeklyOverFirstMoneyHour;
    private  int weeklyOverSecondMoneyHour;
    private  double weeklyOverFirstMoney;
    private double weeklyOverSecondMoney;
    private SharedPreferences sp;
    /**
     * Read from the "use24" preference; 1 selects the 24-hour clock for labels and time pickers.
     */
    private int is24;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_entry);
        Intent intent=getIntent();
        // A missing extra gives 0, which goes straight to the entry lookup.
        _id=intent.getLongExtra("_id", 0);
        Log.e("entry id",_id+"");
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Entry");
        setSupportActionBar(toolbar);
        isInvoiceNotice=findViewById(R.id.isinvoice);
        client=findViewById(R.id.client);
        rate_et=findViewById(R.id.rate_et);
        duration=findViewById(R.id.duration) ;
        break_time=findViewById(R.id.break_time) ;
        overtime=findViewById(R.id.overtime);
        start_date_tv=findViewById(R.id.start_date_tv);
        start_time_tv=findViewById(R.id.start_time_tv);
        end_date_tv=findViewById(R.id.end_date_tv);
        end_time_tv=findViewById(R.id.end_time_tv);
        notes_et=findViewById(R.id.notes_et);
        pay_tv=findViewById(R.id.pay_tv) ;
        delete_tv=findViewById(R.id.delete_tv);
        daily_overtime=findViewById(R.id.daily_overtime);
        weekly_overtime=findViewById(R.id.weekly_overtime);

        // Until the handler runs, both calendars hold the current time; they are separate clones
        // so moving one never moves the other.
        calendar= Calendar.getInstance();
        startCalendar=(Calendar)calendar.clone();
        endCalendar=(Calendar)calendar.clone();
        hourList=new ArrayList<String>();
        minuteList=new ArrayList<String>();
        for (int i= 0;i<=24;i++){
            hourList.add(i+"");
        }
        for (int i=0;i<60;i++){
            minuteList.add(i+"");
        }
        timeRoundArray=getResources().getStringArray(R.array.time_round_to);
        decimalFormat=new DecimalFormat("00");
        // is24 must be read before any time label is formatted, including in the handler.
        sp= Utils.getSharedPreferences(EditEntryActivity.this);
        is24=sp.getInt("use24", 0);
        // overtimeFree is still its default 0 here, so the label reads OFF until the handler shows
        // the loaded value.
        if (overtimeFree==0){
            overtime.setText("OFF");
        }else {
            overtime.setText("ON");
        }
        // Asks the parent not to intercept touches so the notes field can scroll its own text;
        // returning false still lets the EditText handle the event.
        notes_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        start_date_tv.setOnClickListener(this);
        start_time_tv.setOnClickListener(this);
        end_date_tv.setOnClickListener(this);
        end_time_tv.setOnClickListener(this);
        overtime.setOnClickListener(this);
        duration.setOnClickListener(this);
        break_time.setOnClickListener(this);
        delete_tv.setOnClickListener(this);
        pay_tv.setOnClickListener(this);
        // Started last, after every view is found, because the handler it triggers writes to all
        // of them.
        thread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideKeyboard(EditEntryActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // Going back writes nothing; edits are kept only through the save item.
                onBackPressed();
                break;
            case R.id.save:
                // Becomes true when the rows found for this client and start time include any
                // entry other than this one.
                boolean isStartTime=false;
                Cursor startTimeCursor= EntryDao.getEntryStareTimeByClientUuid(EditEntryActivity.this,clientUuid,startTime);
                if (startTimeCursor.getCount()>0){
                    startTimeCursor.moveToFirst();
                    String entry_uuid=startTimeCursor.getString(startTimeCursor.getColumnIndex("uuid"));
                    // One match that is this entry is the unchanged start and is allowed; two
                    // rows, or one with another uuid, count as a clash.
                    if (startTimeCursor.getCount()==1&&entry_uuid.equals(uuid)){
                        isStartTime=false;
                    }else {
                        isStartTime=true;

                    }
                }
                startTimeCursor.close();
                Cursor currentClientCursor=ClientsDao.getClientDataByUuid(EditEntryActivity.this,clientUuid);
                // Stays -1 when the client row is missing.
                long begin_time=-1;
                if (currentClientCursor.getCount()>0){
                    currentClientCursor.moveToFirst();
                    begin_time=currentClientCursor.getLong(currentClientCursor.getColumnIndex("beginTime"));
                }
                currentClientCursor.close();
                // The set calls write back the calendar's own values, so only seconds and
                // milliseconds change: a beginTime of 09:14:37.250 gives a window from
                // 09:14:00.000 to 09:14:59.000.
                Calendar current_calendar=Calendar.getInstance();
                current_calendar.setTimeInMillis(begin_time);
                current_calendar.set(Calendar.YEAR, current_calendar.get(Calendar.YEAR));
                current_calendar.set(Calendar.MONTH , current_calendar.get(Calendar.MONTH));
                current_calendar.set(Calendar.DAY_OF_MONTH , current_calendar.get(Calendar.DAY_OF_MONTH));
                current_calendar.set(Calendar.HOUR_OF_DAY, current_calendar.get(Calendar.HOUR_OF_DAY));
                current_calendar.set(Calendar.MINUTE, current_calendar.get(Calendar.MINUTE));
                current_calendar.set(Calendar.SECOND, 00);
                current_calendar.set(Calendar.MILLISECOND, 000);
                long current_time_start=current_calendar.getTimeInMillis();
                // Built from current_calendar's fields, so it covers the same minute, ending at
                // second 59.
                Calendar current_calendar_end=Calendar.getInstance();
                current_calendar_end.setTimeInMillis(begin_time);
                current_calendar_end.set(Calendar.YEAR, current_calendar.get(Calendar.YEAR));
                current_calendar_end.set(Calendar.MONTH , current_calendar.get(Calendar.MONTH));
                current_calendar_end.set(Calendar.DAY_OF_MONTH , current_calendar.get(Calendar.DAY_OF_MONTH));
                current_calendar_end.set(Calendar.HOUR_OF_DAY, current_calendar.get(Calendar.HOUR_OF_DAY));
                current_calendar_end.set(Calendar.MINUTE, current_calendar.get(Calendar.MINUTE));
                current_calendar_end.set(Calendar.SECOND, 59);
                current_calendar_end.set(Calendar.MILLISECOND, 000);
                long current_time_end=current_calendar_end.getTimeInMillis();

                // A clash with another entry of this client, or a start inside the beginTime
                // window of the client's running clock, keeps the screen open and writes nothing.
                if (isStartTime==true||(startTime>=current_time_start&&startTime<=current_time_end&&EntryDao.hasClock(EditEntryActivity.this,clientUuid,begin_time))){
                    AlertDialog.Builder builder=new AlertDialog.Builder(EditEntryActivity.this);
                    builder.setMessage("You already have an entry with the Start Time you choose, please change it.")
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create().show();
                }else {
                    // An empty rate field saves 0.00.
                    if (Utils.isNull(rate_et.getText().toString())){
                        ratePerHour=0.00;
                    }else
                    {
                        // Text that fails to parse keeps the previous ratePerHour, the loaded
                        // value unless an earlier save attempt changed it.
                        try {
                            ratePerHour = Double.parseDouble(rate_et.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Uses rounded time: 7 hours 30 minutes at a rate of 20 gives 7.5 × 20 = 150.
                    double worked_time= (workedHours+((double)workedMinutes)/60);
                    double totalmoney=worked_time*ratePerHour;
                    notes=notes_et.getText().toString().trim();
                    // The rounded worked string and the break string go in as they stand; if no
                    // picker changed anything, they are the loaded strings.
                    EntryDao.updateEntry(EditEntryActivity.this, ratePerHour,dailyOverFirstHour, dailyOverSecondHour,weeklyOverFirstHour,weeklyOverSecondHour,dailyOverFirstTax,dailyOverSecondTax,weeklyOverFirstTax,weeklyOverSecondTax,  startTime, endTime, worked, totalmoney , breakStr, notes, overtimeFree, uuid, isPaid, isR_weekRate, weeklyOverFirstMoney,weeklyOverSecondMoney,weeklyOverFirstMoneyHour,weeklyOverSecondMoneyHour);
                    // Result code 7 tells the caller the entry changed; delete returns the same
                    // code.
                    setResult(7);
                    finish();

                }


                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_date_tv:
                // The keyboard is hidden first so it does not cover the dialog.
                Utils.hideKeyboard(EditEntryActivity.this);
                // Seeded from the mirror fields; the month is zero-based as in Calendar.
                new DatePickerDialog(EditEntryActivity.this, new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startYear = year;
                        startMonth = monthOfYear;
                        startDay = dayOfMonth;
                        startTime = startCalendar.getTimeInMillis();
                        start_date_tv.setText(Utils.dateString(startCalendar));
                        // Keeps end not before start: moving the start to a day after the end sets
                        // the end to the same instant, giving 0h 00m.
                        if (endTime<startTime){
                            endTime=startTime;
                            endCalendar.setTimeInMillis(endTime);
                            endYear = endCalendar.get(Calendar.YEAR);
                            endMonth = endCalendar.get(Calendar.MONTH);
                            endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                            endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                            endMinute = endCalendar.get(Calendar.MINUTE);
                            end_date_tv.setText(Utils.dateString(endCalendar));
                            end_time_tv.setText(Utils.timeString(endCalendar.getTime(),is24));
                        }
                        refreshDurationText();
                    }
                },startYear,startMonth,startDay).show();
                break;
            case R.id.start_time_tv:
                boolean is24h=true;
                if (is24==1){
                    is24h=true;
                }else {
                    is24h=false;
                }

                Utils.hideKeyboard(EditEntryActivity.this);
                new TimePickerDialog(EditEntryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only hour and minute change; the calendar keeps its seconds and
                        // milliseconds.
                        startCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        startCalendar.set(Calendar.MINUTE,minute);
                        startHour=hourOfDay;
                        startMinute=minute;
                        startTime=startCalendar.getTimeInMillis();
                        Date date=startCalendar.getTime();
                        start_time_tv.setText(Utils.timeString(date,is24));
                        // Same rule as the start date: a start set after the end pulls the end
                        // forward to it.
                        if (endTime<startTime){
                            endTime=startTime;
                            endCalendar.setTimeInMillis(endTime);
                            endYear = endCalendar.get(Calendar.YEAR);
                            endMonth = endCalendar.get(Calendar.MONTH);
                            endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                            endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                            endMinute = endCalendar.get(Calendar.MINUTE);
                            endCalendar.setTimeInMillis(endTime);
                            end_date_tv.setText(Utils.dateString(endCalendar));
                            Date enddate=endCalendar.getTime();
                            end_time_tv.setText(Utils.timeString(enddate,is24));
                        }
                        refreshDurationText();
                    }
                },startHour,startMinute,is24h).show();
                break;
            case R.id.end_date_tv:
                Utils.hideKeyboard(EditEntryActivity.this);
                new DatePickerDialog(EditEntryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, monthOfYear);
                        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        endYear = year;
                        endMonth = monthOfYear;
                        endDay = dayOfMonth;
                        endTime = endCalendar.getTimeInMillis();
                        // The mirror rule: an end set before the start pulls the start back to the
                        // end.
                        if (endTime<startTime){
                            startTime=endTime;
                            startCalendar.setTimeInMillis(startTime);
                            startYear = startCalendar.get(Calendar.YEAR);
                            startMonth = startCalendar.get(Calendar.MONTH);
                            startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                            startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
                            startMinute = startCalendar.get(Calendar.MINUTE);
                            Date date=startCalendar.getTime();
                            start_time_tv.setText(Utils.timeString(date,is24));
                            start_date_tv.setText(Utils.dateString(startCalendar));
                        }
                        end_date_tv.setText(Utils.dateString(endCalendar));
                        refreshDurationText();
                    }
                },endYear,endMonth,endDay).show();
                break;
            case R.id.end_time_tv:
                boolean is24hEnd=true;
                if (is24==1){
                    is24hEnd=true;
                }else {
                    is24hEnd=false;
                }

                Utils.hideKeyboard(EditEntryActivity.this);
                new TimePickerDialog(EditEntryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only hour and minute change; the date stays as set.
                        endCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        endCalendar.set(Calendar.MINUTE,minute);
                        endHour=hourOfDay;
                        endMinute=minute;
                        endTime=endCalendar.getTimeInMillis();
                        // An end time before the start moves the start back to the same instant.
                        if (endTime<startTime){
                            startTime=endTime;
                            startCalendar.setTimeInMillis(startTime);
                            startYear = startCalendar.get(Calendar.YEAR);
                            startMonth = startCalendar.get(Calendar.MONTH);
                            startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                            startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
                            startMinute = startCalendar.get(Calendar.MINUTE);
                            start_date_tv.setText(Utils.dateString(startCalendar));
                            Date date=startCalendar.getTime();
                            start_time_tv.setText(Utils.timeString(date,is24));
                        }
                        Date enddate=endCalendar.getTime();
                        end_time_tv.setText(Utils.timeString(enddate,is24));
                        refreshDurationText();
                    }
                },endHour,endMinute,is24hEnd).show();
                break;
            case R.id.overtime:
                Utils.hideKeyboard(EditEntryActivity.this);
                // Only the flag and label change here; the flag is stored on save.
                if (overtimeFree==0){
                    overtimeFree=1;
                    overtime.setText("ON");
                }else {
                    overtimeFree=0;
                    overtime.setText("OFF");
                }
                break;
            case R.id.duration:
                Utils.hideKeyboard(EditEntryActivity.this);
                // Flag 1 opens the duration dialog, which moves the end; flag 2 opens the break
                // dialog.
                chooseTime(1);
                break;
            case R.id.break_time:
                Utils.hideKeyboard(EditEntryActivity.this);
                chooseTime(2);
                break;
            case R.id.delete_tv:
                AlertDialog.Builder builder=new AlertDialog.Builder(EditEntryActivity.this);
                // The wording differs for entries already on an invoice; both paths delete the
                // same way.
                if (isInvoice==1){
                    builder.setMessage(getResources().getString(R.string.delete_entry_isinvoice));
                }else {
                    builder.setMessage(getResources().getString(R.string.delete_entry_noinvoice));
                }
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by uuid, then leaves the row id in a static field of
                                // MyApplication before closing with result 7.
                                EntryDao.deleteEntry(EditEntryActivity.this,uuid);
                                MyApplication.deleteResultID=_id;
                                setResult(7);

                                finish();

                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }

                });
                builder.create().show();
                break;
            case R.id.pay_tv:

                // Flips isPaid and its label; nothing is stored until the save item is used.
                if(isPaid==1){
                    isPaid=0;
                }else {
                    isPaid=1;
                }
                if (isPaid==0){
                    pay_tv.setText("Pay");
                    pay_tv.setTextColor(getResources().getColor(R.color.dodgerblue));
                }else {
                    pay_tv.setText("Undo pay");
                    pay_tv.setTextColor(getResources().getColor(R.color.menu_icon_color));
                }

                break;
            default:
                break;
        }
    }
    /**
     * Called once from the handler; unlike refreshDurationText, it leaves workedHours,
     * workedMinutes and worked as loaded, so the stored rounding stays until something is edited.
     */
    private void initDurationText(){
        // Each timestamp is cut to whole minutes before subtracting, so 09:00:59 to 09:01:00
        // counts as 1 minute. 09:00 to 17:30 is 510 minutes; a 0:30 break leaves 480, shown as "8h
        // 00m".
        int worked_minute= (int) (endTime/60000-startTime/60000);
        break_time.setText(breakHours+"h "+decimalFormat.format(breakMinutes)+"m");
        worked_minute=worked_minute-(breakHours*60+breakMinutes);
        // The clamp applies after the break is subtracted, so a break longer than the span gives
        // no time.
        if(worked_minute<0){
            worked_minute=0;
        }
        durationHours=worked_minute/60;
        durationMinutes=worked_minute%60;
        duration.setText(durationHours+"h "+decimalFormat.format(durationMinutes)+"m");
    }
    /**
     * Calendars are the source here: start and end times are read back from them, then the net
     * minutes go to the label unrounded and, after rounding, into the worked fields.
     */
    private void refreshDurationText(){
        startTime=startCalendar.getTimeInMillis();
        endTime=endCalendar.getTimeInMillis();
        int minutes= (int) (endTime/60000-startTime/60000);
        minutes=minutes-(breakHours*60+breakMinutes);
        if(minutes<0){
            minutes=0;
        }
        durationHours=minutes/60;
        durationMinutes= minutes%60;
        duration.setText(durationHours+"h "+decimalFormat.format(durationMinutes)+"m");
        // No rounding for the first two choices; minutes pass through as they are.
        if (timeRoundTo.equals(timeRoundArray[0])||timeRoundTo.equals(timeRoundArray[1])){

        }else if (timeRoundTo.equals(timeRoundArray[2])){//round up to 5 minutes
            // Round up: 52 minutes gives 10 steps with remainder 2, so 11 steps, 55 minutes.
            int steps=minutes/5;
            if (minutes%5!=0){
                steps+=1;
            }
            minutes=steps*5;
        }else if (timeRoundTo.equals(timeRoundArray[3])){//round down to 5 minutes
            int steps=minutes/5;
            minutes=steps*5;
        }else if (timeRoundTo.equals(timeRoundArray[4])){//round up to 10 minutes
            int steps=minutes/10;
            if (minutes%10!=0){
                steps+=1;
            }
            minutes=steps*10;
        }else if (timeRoundTo.equals(timeRoundArray[5])){//round down to 10 minutes
            // Round down truncates: 52 minutes gives 5 steps, 50 minutes.
            int steps=minutes/10;
            minutes=steps*10;
        }else if (timeRoundTo.equals(timeRoundArray[6])){//round up to 15 minutes
            // With 15 minutes, 52 becomes 60 rounding up, or 45 rounding down.
            int steps=minutes/15;
            if (minutes%15!=0){
                steps+=1;
            }
            minutes=steps*15;
        }else if (timeRoundTo.equals(timeRoundArray[7])){//round down to 15 minutes
            int steps=minutes/15;
            minutes=steps*15;
        }else if (timeRoundTo.equals(timeRoundArray[8])){//round up to 30 minutes
            int steps=minutes/30;
            if (minutes%30!=0){
                steps+=1;
            }
            minutes=steps*30;
        }else if (timeRoundTo.equals(timeRoundArray[9])){//round down to 30 minutes
            int steps=minutes/30;
            minutes=steps*30;
        }else if (timeRoundTo.equals(timeRoundArray[10])){//round up to the hour
            // Hour rounding uses the unrounded hour split computed above: 7h 01m rounds up to 480
            // minutes, 8 hours.
            int steps=durationHours;
            if (durationMinutes!=0){
                steps+=1;
            }
            minutes=steps*60;
        }else if (timeRoundTo.equals(timeRoundArray[11])){//round down to the hour
            minutes=durationHours*60;
        }
        // Splits the rounded minutes into the same "H:MM" form that the loader parses: 60 minutes
        // becomes "1:00".
        workedHours=minutes/60;
        workedMinutes=minutes%60;
        worked=workedHours+":"+decimalFormat.format(workedMinutes);

    }

    /**
     * Flag 1 edits the net duration and moves the end time; flag 2 edits the break and leaves
     * start and end alone.
     */
    private void chooseTime(final int flag){
        View view= LayoutInflater.from(EditEntryActivity.this).inflate(R.layout.timepicker_layout,null);
        NumberPicker hour_wheel= view.findViewById(R.id.hour_wheel);
        final NumberPicker minute_wheel= view.findViewById(R.id.minute_wheel);
        hour_wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//设置NumberPicker禁止编辑
        minute_wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Gross span, floored at 0 before the break is taken off, so durationTotalMinute can still
        // be negative when the break exceeds the span.
        int worked_minute= (int) (endTime/60000-startTime/60000);
        if(worked_minute<0){
            worked_minute=0;
        }
        // hourC and minuteC hold the full span before the break and cap the break picker.
        // workedHoursNum and workedminutesNum hold the span minus the current break and seed the
        // duration wheels and hourNum and minuteNum.
        int durationTotalMinute =worked_minute-(breakHours *60+ breakMinutes);
        final int hourC= worked_minute/60;
        final int minuteC=worked_minute%60;
        hourNum=durationTotalMinute/60;
        minuteNum=durationTotalMinute%60;
        breakHourNum= breakHours;
        breakMinuteNum= breakMinutes;
        workedHoursNum=durationTotalMinute/60;
        workedminutesNum= durationTotalMinute%60;
        hour_wheel.setMinValue(0);
        // Unless the wheels are moved, SAVE keeps the net time, so the end stays at start plus net
        // plus break.
        if (flag==1){
            // The duration hour wheel tops out at 100, or at the net hours when they exceed 100.
            if (hourNum<=100){
                hour_wheel.setMaxValue(100);
            }else {
                hour_wheel.setMaxValue(workedHoursNum);
            }
            hour_wheel.setMinValue(0);
            hour_wheel.setValue(workedHoursNum);
            minute_wheel.setMinValue(0);
            minute_wheel.setMaxValue(59);
            minute_wheel.setValue(workedminutesNum);
        }else if (flag==2){
            // The break cannot exceed the gross span: the hour wheel stops at hourC, and at that
            // hour the minute wheel stops at minuteC.
            hour_wheel.setMaxValue(hourC);
            hour_wheel.setValue(breakHourNum);
            minute_wheel.setMinValue(0);
            if (breakHourNum >=hourC){
                minute_wheel.setMaxValue(minuteC);
            }else {
                minute_wheel.setMaxValue(59);
            }
            minute_wheel.setValue(breakMinuteNum);
        }
        hour_wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (flag==1){
                    hourNum=newVal;
                }else {

                    // Reaching the cap hour clamps the stored break minutes too: with a gross span
                    // of 8h 20m, picking 8 hours cuts a 45-minute value to 20.
                    if (newVal>=hourC){
                        minute_wheel.setMaxValue(minuteC);
                        if (breakMinuteNum >minuteC){
                            breakMinuteNum =minuteC;
                        }
                    }else {
                        minute_wheel.setMaxValue(59);
                    }
                    minute_wheel.setValue(breakMinuteNum);
                    breakHourNum =newVal;
                }
            }
        });
        minute_wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (flag==1){
                    minuteNum=newVal;
                }else {
                    breakMinuteNum =newVal;
                }
            }
        });
        AlertDialog.Builder builder=new AlertDialog.Builder(EditEntryActivity.this);
        if (flag==1){
            builder.setTitle("Duration");
        }else if (flag==2){
            builder.setTitle("Break time");
        }
        builder.setView(view).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Wheel values are committed only here; Cancel discards hourNum, minuteNum and the
                // break scratch values.
                if (flag==1){
                    durationHours=hourNum;
                    durationMinutes=minuteNum;
                    // The new end is start plus the chosen hours and minutes plus the break.
                    // Calendar.add carries into the next day, so 22:00 plus 3h30 and no break
                    // ends at 01:30 on the following date.
                    Calendar c=(Calendar) startCalendar.clone();
                    c.add(Calendar.HOUR_OF_DAY, hourNum);
                    c.add(Calendar.MINUTE, minuteNum+breakHours*60+breakMinutes);
                    endCalendar=(Calendar)c.clone();

                    endYear = endCalendar.get(Calendar.YEAR);
                    endMonth = endCalendar.get(Calendar.MONTH);
                    endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                    endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                    endMinute = endCalendar.get(Calendar.MINUTE);
                    end_date_tv.setText(Utils.dateString(endCalendar));
                    end_time_tv.setText(Utils.timeString(endCalendar.getTime(),is24));
                }else if (flag==2){
                    // The break changes but the end does not, so the net time shrinks: an 8-hour
                    // span with the break raised from 0:30 to 1:00 shows 7h 00m.
                    breakHours=breakHourNum;
                    breakMinutes=breakMinuteNum;
                    breakStr=breakHourNum+":"+decimalFormat.format(breakMinuteNum);
                    break_time.setText(breakHourNum+"h "+decimalFormat.format(breakMinuteNum)+"m");
                }
                // Runs for both flags so the labels, worked time and rounding match the new
                // values.
                refreshDurationText();
            }
        });
        builder.create().show();
    }
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; the loader thread only sends it a message.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isInvoice==1){
                isInvoiceNotice.setVisibility(View.VISIBLE);
            }else {
                isInvoiceNotice.setVisibility(View.GONE);
            }
            client.setText(clientName);
            rate_et.setText(ratePerHour+"");
            // Both calendars are reset from the loaded times, and the mirror fields follow so the
            // pickers open on the stored values.
            startCalendar.setTimeInMillis(startTime);
            startYear = startCalendar.get(Calendar.YEAR);
            startMonth = startCalendar.get(Calendar.MONTH);
            startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
            startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
            startMinute = startCalendar.get(Calendar.MINUTE);
            start_date_tv.setText(Utils.dateString(startCalendar));
            start_time_tv.setText(Utils.timeString(startCalendar.getTime(),is24));
            endCalendar.setTimeInMillis(endTime);
            endYear = endCalendar.get(Calendar.YEAR);
            endMonth = endCalendar.get(Calendar.MONTH);
            endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
            endMinute = endCalendar.get(Calendar.MINUTE);
            end_date_tv.setText(Utils.dateString(endCalendar));
            end_time_tv.setText(Utils.timeString(endCalendar.getTime(),is24));
            // Sets the labels without touching the loaded worked string or rounding.
            initDurationText();
            if (overtimeFree==1){
                overtime.setText("ON");

            }else {
                overtime.setText("OFF");
            }
            notes_et.setText(notes);

            if (isPaid==0){
                pay_tv.setText("Pay");
                pay_tv.setTextColor(getResources().getColor(R.color.dodgerblue));
            }else {
                pay_tv.setText("Undo pay");
                pay_tv.setTextColor(getResources().getColor(R.color.menu_icon_color));
            }

            // A tier counts only when its tax text is non-null and not "None"; each shown tier
            // reads as "tax after Nh", the first above the second.
            String daily="";
            if (dailyOverFirstTax!=null&&!dailyOverFirstTax.equals("None")){
                daily=dailyOverFirstTax+" after "+dailyOverFirstHour+"h";
                if (dailyOverSecondTax!=null&&!dailyOverSecondTax.equals("None")){
                    String secondTier=dailyOverSecondTax+" after "+dailyOverSecondHour+"h";
                    daily=daily+"\n"+secondTier;

                }
            }else if (dailyOverSecondTax!=null&&!dailyOverSecondTax.equals("None")){
                daily=dailyOverSecondTax+" after "+dailyOverSecondHour+"h";

            }

            // With neither tier set the label shows "None".
            if (daily==null||daily.equals("")){
                daily="None";
            }
            daily_overtime.setText(daily);
            String weekly = "";
            // Money mode: an amount of 0 marks a tier as off, and each line starts with the
            // currency sign chosen by Entity.currencyIndex.
            if (isR_weekRate==2){
                if ( weeklyOverFirstMoney==0&&weeklyOverSecondMoney!=0) {
                    weekly = Entity.CURRENCY_SIGN[Entity.currencyIndex]+" "+weeklyOverSecondMoney+" after " + weeklyOverSecondMoneyHour + "h";

                }else if(weeklyOverFirstMoney!=0&&weeklyOverSecondMoney==0){
                    weekly=Entity.CURRENCY_SIGN[Entity.currencyIndex]+" "+weeklyOverFirstMoney+" after "+weeklyOverFirstMoneyHour+"h";

                }else {
                    weekly=Entity.CURRENCY_SIGN[Entity.currencyIndex]+" "+weeklyOverFirstMoney+" after "+weeklyOverFirstMoneyHour+"h";
                    String secondTier=Entity.CURRENCY_SIGN[Entity.currencyIndex]+" "+weeklyOverSecondMoney+" after "+weeklyOverSecondMoneyHour+"h";
                    weekly=weekly+"\n"+secondTier;


                }
            }else {
                // Tax mode follows the same rules as the daily label, including the "None"
                // fallback.
                if(weeklyOverFirstTax!=null&&!weeklyOverFirstTax.equals("None")){
                    weekly=weeklyOverFirstTax+" after "+weeklyOverFirstHour+"h";
                    if(weeklyOverSecondTax!=null&&!weeklyOverSecondTax.equals("None")){
                        String secondTier=weeklyOverSecondTax+" after "+weeklyOverSecondHour+"h";
                        weekly=weekly+"\n"+secondTier;
                    }
                }else if(weeklyOverSecondTax!=null&&!weeklyOverSecondTax.equals("None")){
                    weekly=weeklyOverSecondTax+" after "+weeklyOverSecondHour+"h";
                }

                if (weekly==null||weekly.equals("")){
                    weekly="None";
                }
            }

            weekly_overtime.setText(weekly);
        }
    };
    /**
     * Runs the database reads off the main thread; every field it sets is read by the handler
     * after the message arrives.
     */
    Thread thread=new Thread(new Runnable() {
        @Override
        public void run() {
            Cursor cursor= EntryDao.getEntryById(EditEntryActivity.this,_id);
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                uuid=cursor.getString(cursor.getColumnIndex("uuid"));
                clientUuid=cursor.getString(cursor.getColumnIndex("client_uuid"));
                isInvoice=cursor.getInt(cursor.getColumnIndex("isInvoice"));
                invoiceUuid=cursor.getString(cursor.getColumnIndex("invoice_uuid"));
                startTime=cursor.getLong(cursor.getColumnIndex("startTime"));
                endTime=cursor.getLong(cursor.getColumnIndex("endTime"));
                notes=cursor.getString(cursor.getColumnIndex("notes"));
                ratePerHour=cursor.getDouble(cursor.getColumnIndex("ratePerHour"));
                worked=cursor.getString(cursor.getColumnIndex("worked"));
                overtimeFree=cursor.getInt(cursor.getColumnIndex("overtimeFree"));
                isPaid=cursor.getInt(cursor.getColumnIndex("isPaid"));
                // The break is read from the column named finalmoney as an "H:MM" string.
                breakStr=cursor.getString(cursor.getColumnIndex("finalmoney"));
                // Both strings must hold "H:MM"; Integer.parseInt throws NumberFormatException if
                // either part is not a number.
                workedHours=Integer.parseInt(worked.split(":")[0]);
                workedMinutes=Integer.parseInt(worked.split(":")[1]);
                breakHours=Integer.parseInt(breakStr.split(":")[0]);
                breakMinutes=Integer.parseInt(breakStr.split(":")[1]);
                dailyOverFirstHour=cursor.getInt(cursor.getColumnIndex("dailyOverFirstHour"));
                dailyOverSecondHour=cursor.getInt(cursor.getColumnIndex("dailyOverSecondHour"));
                dailyOverFirstTax=cursor.getString(cursor.getColumnIndex("dailyOverFirstTax"));
                dailyOverSecondTax=cursor.getString(cursor.getColumnIndex("dailyOverSecondTax"));
                weeklyOverFirstHour=cursor.getInt(cursor.getColumnIndex("weeklyOverFirstHour"));
                weeklyOverSecondHour=cursor.getInt(cursor.getColumnIndex("weeklyOverSecondHour"));
                weeklyOverFirstTax=cursor.getString(cursor.getColumnIndex("weeklyOverFirstTax"));
                weeklyOverSecondTax=cursor.getString(cursor.getColumnIndex("weeklyOverSecondTax"));

                isR_weekRate=cursor.getInt(cursor.getColumnIndex("isR_weekRate"));
                weeklyOverFirstMoneyHour=cursor.getInt(cursor.getColumnIndex("weeklyOverFirstMoneyHour"));
                weeklyOverSecondMoneyHour=cursor.getInt(cursor.getColumnIndex("weeklyOverSecondMoneyHour"));
                weeklyOverFirstMoney=cursor.getDouble(cursor.getColumnIndex("weeklyOverFirstMoney"));
                weeklyOverSecondMoney=cursor.getDouble(cursor.getColumnIndex("weeklyOverSecondMoney"));

            }
            cursor.close();
            // Looked up with the uuid just read from the entry; timeRoundTo from this row drives
            // all later rounding.
            Cursor cursor_client= ClientsDao.getClientDataByUuid(EditEntryActivity.this,clientUuid);
            if (cursor_client.getCount()>0){
                cursor_client.moveToFirst();
                clientName=cursor_client.getString(cursor_client.getColumnIndex("clientName"));
                timeRoundTo=cursor_client.getString(cursor_client.getColumnIndex("timeRoundTo"));

            }
            cursor_client.close();
            // The message code is never read; any message makes the handler fill the screen.
            handler.sendEmptyMessage(-1);
        }
    });
}
