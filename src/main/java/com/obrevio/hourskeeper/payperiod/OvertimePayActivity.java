/*
 * Shows one client's overtime for a date range: the total overtime time, the total overtime pay,
 * and the client's daily and weekly overtime tiers. The range is held in beginTime and endTime,
 * where endTime is the day after the last date shown. It is set in one of three ways: a single day
 * from a date picker, a pay period built from the client's pay-period settings, or a custom start
 * and end from a dialog. Arrows step a pay period back or forward. Every change calls refreshData.
 * On one worker thread it loads the client's settings and the entries in the range, sums them, and
 * posts the totals to a Handler that redraws the labels on the UI thread. The pay-period
 * arithmetic then reads the settings the worker stored.
 */
package com.obrevio.hourskeeper.payperiod;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.clients.CreateClientActivity;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.invoices.InvoiceClientsAdapter;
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
 * One onClick, dispatched on view id, serves the client label, the date label, the mode icon and
 * the previous and next arrows.
 */
public class OvertimePayActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private TextView client_name;
    private TextView date_tv;
    private ImageView date_type_iv;
    private RelativeLayout custom_date;
    private LinearLayout last_tv;
    private LinearLayout next_tv;
    private ImageView last_iv;
    private ImageView next_iv;

    private TextView daily_content;
    private TextView weekly_content;
    private TextView total_overtime;
    private TextView total_paid;

    /**
     * The day shown in Date mode. It starts from today through Utils.resetCalendar, and
     * showDateDialog changes it in place. The range pickers clone it so they don't change it.
     */
    private Calendar calendar;
    /**
     * mYear, mMonth and mDay seed the single-day picker and keep the last date picked.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The Date / Period / Custom chooser, built once in setPopupWindow and shown under the mode
     * icon.
     */
    private PopupWindow popupWindow;
    private Toolbar toolbar;
    /**
     * beginTime and endTime are in milliseconds. Every label shows endTime minus one day as the
     * last date, so a one-day range has endTime one day after beginTime. The worker reads both
     * fields when it runs, not when it is queued.
     */
    private long beginTime = 0;
    private long endTime = 0;
    /**
     * Comes from the launching intent. 2 and 3 bring a client and a range with them; any other
     * value starts on today. setPopupWindow also reads it to pick the starting radio button.
     */
    private int type = 1;
    private int itmeType = 1;//1:date,2:period,3:custom

    private String clientUuid;
    private String clientName;
    /**
     * The rate and the four overtime tiers are filled by refreshData. A tax of "None" marks an
     * unset tier, and the handler then shows its placeholder text.
     */
    private double ratePerHour = 0;
    private String dailyOverFirstHour = "0";
    private String dailyOverSecondHour = "0";
    private String weeklyOverFirstHour = "0";
    private String weeklyOverSecondHour = "0";
    private String dailyOverFirstTax = "None";
    private String dailyOverSecondTax = "None";
    private String weeklyOverFirstTax = "None";
    private String weeklyOverSecondTax = "None";

    /**
     * The last totals the handler received. totalOvertime is drawn as minutes.
     */
    private int totalOvertime = 0;
    private double totalPaid = 0;
    /**
     * The index here is only a default; onCreate replaces it with the sign at
     * Entity.currencyIndex.
     */
    private String currency = Entity.CURRENCY_SIGN[148];
    private int payPeriodStly = 1;         //pay period type: 1 weekly, 2 every 2 weeks, 3 twice a month, 4 monthly, 5 every 4 weeks, 6 quarterly
    private int payPeriodNum1 = 1;        //weekly: day of week index; twice a month / monthly: first pay day
    /**
     * Wherever it is used as a day of the month it is clamped to that month's length, so 31 ends
     * April on the 30th.
     */
    private int payPeriodNum2 = 31;       //两次一个月，发薪日2。
    private long payPeriodDate = 0;//reference date for period types 2, 5 and 6
    /**
     * In day mode the client label shows "(Daily Rate)" instead of the hourly rate.
     */
    private int r_isDaily = 0;//0是小时模式  1是天数模式

    /**
     * These six fields seed the custom-range start and end pickers. They begin at today and then
     * keep the last dates picked, even when beginTime or endTime has since moved another way.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    private List<Map<String, Object>> entryList;
    /**
     * Pads the minutes part to two digits, so 5 shows as "05".
     */
    private DecimalFormat decimalFormat;
    /**
     * A single thread, so refreshes run in the order they were queued. onDestroy shuts it down.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();
    /**
     * This Handler is bound to the looper of the thread that builds the activity, so handleMessage
     * runs on the UI thread. The totals arrive with the message (arg1 minutes, obj paid) and are
     * stored here; the rest is redrawn from fields that the background task in refreshData has
     * already filled.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            totalOvertime = msg.arg1;
            // refreshData always sends a boxed double here, so the cast holds.
            totalPaid = (Double) msg.obj;
            // With no client there are no pay-period settings, so mode switching and date editing
            // stay off. Once a client is picked they come back on.
            if (clientUuid == null){
                date_type_iv.setVisibility(View.INVISIBLE);
                date_tv.setEnabled(false);
            }else{
                date_type_iv.setVisibility(View.VISIBLE);
                date_tv.setEnabled(true);
            }

            // A placeholder for each tier whose tax is "None".
            String dailyFirstHalf = "0x after 0h";
            String dailySecondHalf = "0x after 0h";
            String weeklyFirstHalf = "0x after 0h";
            String weeklySecondHalf = "0x after 0h";

            // A tax value T with hour 8 reads "T after 8h".
            if (!dailyOverFirstTax.equals("None")){
                dailyFirstHalf = dailyOverFirstTax + " after "+ dailyOverFirstHour +"h";
            }

            if (!dailyOverSecondTax.equals("None")){
                dailySecondHalf = dailyOverSecondTax + " after "+ dailyOverSecondHour +"h";
            }

            if (!weeklyOverFirstTax.equals("None")){
                weeklyFirstHalf = weeklyOverFirstTax + " after "+ weeklyOverFirstHour +"h";
            }

            if (!weeklyOverSecondTax.equals("None")){
                weeklySecondHalf = weeklyOverSecondTax + " after "+ weeklyOverSecondHour +"h";
            }

            // While no client is picked, the "Select Client" text set in onCreate stays.
            if (clientName != null){
                if (r_isDaily == 1){
                    client_name.setText(clientName+"(Daily Rate)");
                }else{
                    // The rate is joined as a double, so a rate of 20 shows as "20.0/h" after the
                    // currency sign.
                    client_name.setText(clientName+"("+currency+ratePerHour+"/h)");
                }
            }

            daily_content.setText(dailyFirstHalf + "\n"+ dailySecondHalf);
            weekly_content.setText(weeklyFirstHalf+ "\n"+ weeklySecondHalf);
            // Minutes become hours and minutes: 125 shows as "2h 05m".
            total_overtime.setText(totalOvertime/60+"h "+ decimalFormat.format(totalOvertime%60) +"m");
            total_paid.setText(currency+ Utils.myFormat(""+totalPaid));


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.overtime_pay);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Overtime Pay");
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        setSupportActionBar(toolbar);

        client_name = findViewById(R.id.client_name);
        date_tv = findViewById(R.id.date_tv);
        date_type_iv = findViewById(R.id.date_type_iv);
        custom_date = findViewById(R.id.custom_date);
        last_tv = findViewById(R.id.last_tv);
        next_tv = findViewById(R.id.next_tv);
        daily_content = findViewById(R.id.daily_content);
        weekly_content = findViewById(R.id.weekly_content);
        total_overtime = findViewById(R.id.total_overtime);
        total_paid = findViewById(R.id.total_paid);
        last_iv = findViewById(R.id.last_iv);
        next_iv = findViewById(R.id.next_iv);

        last_iv.setColorFilter(getResources().getColor(R.color.menu_icon_color));
        next_iv.setColorFilter(getResources().getColor(R.color.menu_icon_color));

        // The Date-mode day starts from the Calendar that Utils.resetCalendar builds for now.
        calendar = Utils.resetCalendar(System.currentTimeMillis());
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Both custom-range pickers start on today.
        startYear = endYear = mYear;
        startMonth = endMonth = mMonth;
        startDay = endDay = mDay;

        currency = Entity.CURRENCY_SIGN[Entity.currencyIndex];

        // The intent must carry the "overtimePay" bundle; without it, getInt is called on null and
        // fails.
        Bundle bundle = getIntent().getBundleExtra("overtimePay");
        type = bundle.getInt("type");
        // Types 2 and 3 reuse the caller's client and range, and itmeType takes the type so
        // date_tv behaves as Period or Custom.
        if (type == 2 || type == 3){
            clientUuid = bundle.getString("clientUuid");
            clientName = bundle.getString("clientName");
            beginTime = bundle.getLong("beginTime");
            endTime = bundle.getLong("endTime");
            itmeType = type;
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(beginTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(endTime);

            // endTime is the day after the range, so the label's last date is one day earlier.
            // Begin the 1st and end the 8th shows "1st - 7th".
            calendar2.add(Calendar.DAY_OF_MONTH,-1);
            date_tv.setText(Utils.dateStringWithoutWeekday(calendar1) + " - " + Utils.dateStringWithoutWeekday(calendar2));
            // The previous and next arrows are shown only in Period mode.
            if (type == 3){
                custom_date.setVisibility(View.INVISIBLE);
            }else{
                custom_date.setVisibility(View.VISIBLE);
            }
        }else{
            // Any other type opens on a one-day range from today to tomorrow.
            itmeType = 1;
            Calendar calendar1 = Utils.resetCalendar(System.currentTimeMillis());
            beginTime = calendar1.getTimeInMillis();
            Calendar calendar2 = (Calendar) calendar1.clone();
            calendar2.add(Calendar.DAY_OF_MONTH,1);
            endTime = calendar2.getTimeInMillis();

            date_tv.setText(Utils.dateString(calendar1));
            custom_date.setVisibility(View.INVISIBLE);
        }
        // Without a client the client label asks for one, the mode icon is hidden and the date
        // can't be edited.
        if (clientUuid == null){
            client_name.setText("Select Client");
            date_type_iv.setVisibility(View.INVISIBLE);
            date_tv.setEnabled(false);
        }
        entryList = new ArrayList<>();
        decimalFormat = new DecimalFormat("00");
        // Runs after itmeType and type are set, because the popup checks its starting radio button
        // from them.
        setPopupWindow();

        client_name.setOnClickListener(this);
        date_tv.setOnClickListener(this);
        date_type_iv.setOnClickListener(this);
        last_tv.setOnClickListener(this);
        next_tv.setOnClickListener(this);

        // The first load. With no client it still posts zero totals, which the handler draws.
        refreshData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.client_name:
                clientChoiseDialog();
                break;

            case R.id.date_tv:
                // In Period mode (2) tapping the date does nothing; the arrows move the range
                // instead.
                if (itmeType == 1){
                    showDateDialog();
                }else if (itmeType == 3){
                    showCustomDialog();
                }

                break;


            case R.id.date_type_iv:
                if (!popupWindow.isShowing()){
                    // Dropped under the icon, then shifted up 56 dp.
                    popupWindow.showAsDropDown(date_type_iv,0, -Utils.dip2px(OvertimePayActivity.this,56));
                }

                break;

            case R.id.last_tv:
                // Previous: the old start becomes the new end, and the new start is stepped back
                // by the pay-period type from the last load.
                Calendar calendarStart = Utils.resetCalendar(beginTime);
                endTime = beginTime;
                switch (payPeriodStly){
                    case 1:
                        calendarStart.add(Calendar.DAY_OF_MONTH,-7);
                        break;
                    case 2:
                        calendarStart.add(Calendar.DAY_OF_MONTH,-14);
                        break;
                    case 3:
                        // Twice a month, beginTime is the day after a pay day, so one day back
                        // lands on that pay day. With num1=15 and num2=28: begin 16 May goes back
                        // to 15 May, which is num1, so the new start is the day after April's
                        // 28th, 29 April. Begin 29 April goes back to 28 April, which is not num1,
                        // so the new start is 16 April.
                        calendarStart.add(Calendar.DAY_OF_MONTH,-1);
                        if (calendarStart.get(Calendar.DAY_OF_MONTH) == payPeriodNum1){
                            calendarStart.add(Calendar.MONTH,-1);
                            calendarStart.set(Calendar.DAY_OF_MONTH,Math.min(payPeriodNum2, calendarStart.getActualMaximum(Calendar.DAY_OF_MONTH)));
                            calendarStart.add(Calendar.DAY_OF_MONTH,1);
                        }else{
                            calendarStart.set(Calendar.DAY_OF_MONTH, payPeriodNum1);
                            calendarStart.add(Calendar.DAY_OF_MONTH,1);
                        }
                        break;
                    case 4:
                        // beginTime follows a pay day: back to that pay day, on to last month's
                        // (num1 clamped to that month's length), then the day after it.
                        calendarStart.add(Calendar.DAY_OF_MONTH,-1);
                        calendarStart.add(Calendar.MONTH,-1);
                        // With num1=31 and begin 1 May: 30 April, then 30 March, then day 31 (31
                        // March), then start 1 April.
                        calendarStart.set(Calendar.DAY_OF_MONTH, Math.min(payPeriodNum1, calendarStart.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        calendarStart.add(Calendar.DAY_OF_MONTH,1);
                        break;

                    case 5:
                        calendarStart.add(Calendar.DAY_OF_MONTH,-28);

                        break;

                    case 6:
                        // Quarterly steps back three calendar months.
                        calendarStart.add(Calendar.MONTH,-3);
                        break;

                }
                // The label runs from the new start to the day before the old start, which is the
                // last day of the new range.
                beginTime = calendarStart.getTimeInMillis();
                String date1 = Utils.dateStringWithoutWeekday(calendarStart);
                calendarStart.setTimeInMillis(endTime);
                calendarStart.add(Calendar.DAY_OF_MONTH,-1);
                String date2 = Utils.dateStringWithoutWeekday(calendarStart);
                date_tv.setText(date1+" - "+date2);
                refreshData();

                break;


            case R.id.next_tv:
                // Next: the old end becomes the new start, and the new end is stepped forward by
                // the pay-period type.
                Calendar calendarNext = Utils.resetCalendar(endTime);
                beginTime = endTime;
                switch (payPeriodStly){
                    case 1:
                        calendarNext.add(Calendar.DAY_OF_MONTH,7);
                        break;
                    case 2:
                        calendarNext.add(Calendar.DAY_OF_MONTH,14);
                        break;
                    case 3:
                        // Twice a month, endTime is the day after a pay day. With num1=15 and
                        // num2=28: end 16 May goes back to 15 May, which is num1, so the new end
                        // is 29 May. End 29 May goes back to 28 May, so the new end is the day
                        // after 15 June, 16 June.
                        calendarNext.add(Calendar.DAY_OF_MONTH,-1);
                        if (calendarNext.get(Calendar.DAY_OF_MONTH) == payPeriodNum1){
                            calendarNext.set(Calendar.DAY_OF_MONTH,Math.min(payPeriodNum2, calendarNext.getActualMaximum(Calendar.DAY_OF_MONTH)));
                            calendarNext.add(Calendar.DAY_OF_MONTH,1);
                        }else{
                            calendarNext.add(Calendar.MONTH,1);
                            calendarNext.set(Calendar.DAY_OF_MONTH, payPeriodNum1);
                            calendarNext.add(Calendar.DAY_OF_MONTH,1);
                        }

                        break;
                    case 4:
                        // The same step forward from the pay day before endTime.
                        calendarNext.add(Calendar.DAY_OF_MONTH,-1);
                        calendarNext.add(Calendar.MONTH,1);
                        // With num1=31 and end 1 April: 31 March, then 30 April, then clamped to
                        // 30, then end 1 May.
                        calendarNext.set(Calendar.DAY_OF_MONTH, Math.min(payPeriodNum1, calendarNext.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        calendarNext.add(Calendar.DAY_OF_MONTH,1);
                        break;

                    case 5:
                        calendarNext.add(Calendar.DAY_OF_MONTH,28);

                        break;

                    case 6:
                        calendarNext.add(Calendar.MONTH,3);
                        break;
                }
                // endTime is stored before the calendar moves back a day for the label.
                endTime = calendarNext.getTimeInMillis();
                calendarNext.add(Calendar.DAY_OF_MONTH,-1);
                String date3 = Utils.dateStringWithoutWeekday(calendarNext);
                calendarNext.setTimeInMillis(beginTime);
                String date4 = Utils.dateStringWithoutWeekday(calendarNext);
                date_tv.setText(date4+" - "+date3);
                refreshData();



                break;

        }

    }

    private void refreshData() {

        // The single-thread executor runs refreshes one after another. Each run sums its totals
        // in locals and sends them with its message; the client's settings are written here off
        // the UI thread and read later by the handler.
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                int sumOvertime = 0;
                double sumPaid = 0;
                // Without a client nothing is queried, and zero totals are sent.
                if (clientUuid != null){
                    Cursor cursor = ClientsDao.getClientDataByUuid(OvertimePayActivity.this,clientUuid);

                    // If the client row is missing, the settings from the last load stay.
                    if (cursor.getCount()>0){
                        cursor.moveToFirst();
                        // The column names must match the clients table, or getColumnIndex gives
                        // -1.
                        ratePerHour = cursor.getDouble(cursor.getColumnIndex("ratePerHour"));
                        dailyOverFirstHour = cursor.getString(cursor.getColumnIndex("dailyOverFirstHour"));
                        dailyOverSecondHour = cursor.getString(cursor.getColumnIndex("dailyOverSecondHour"));
                        weeklyOverFirstHour = cursor.getString(cursor.getColumnIndex("weeklyOverFirstHour"));
                        weeklyOverSecondHour = cursor.getString(cursor.getColumnIndex("weeklyOverSecondHour"));
                        dailyOverFirstTax = cursor.getString(cursor.getColumnIndex("dailyOverFirstTax"));
                        dailyOverSecondTax = cursor.getString(cursor.getColumnIndex("dailyOverSecondTax"));
                        weeklyOverFirstTax = cursor.getString(cursor.getColumnIndex("weeklyOverFirstTax"));
                        weeklyOverSecondTax = cursor.getString(cursor.getColumnIndex("weeklyOverSecondTax"));
                        payPeriodStly = cursor.getInt(cursor.getColumnIndex("payPeriodStly"));
                        payPeriodDate = cursor.getLong(cursor.getColumnIndex("payPeriodDate"));
                        payPeriodNum1 = cursor.getInt(cursor.getColumnIndex("payPeriodNum1"));
                        payPeriodNum2 = cursor.getInt(cursor.getColumnIndex("payPeriodNum2"));

                        r_isDaily = cursor.getInt(cursor.getColumnIndex("r_isDaily"));
                    }
                    cursor.close();
                    // Reads the range fields as they are when this task runs. A change queued
                    // after it gets its own run.
                    List<Map<String, Object>> mList = EntryDao.getEntryWithPaidDuringTime(OvertimePayActivity.this,clientUuid,beginTime,endTime);
                    for (Map<String, Object> map : mList){
                        // Each entry must have a non-null "overTime" and a Double "overtimePaid",
                        // or the loop throws.
                        String time = map.get("overTime").toString();
                        double paid = (Double) map.get("overtimePaid");
                        // Utils.getWorked turns the stored overtime string into the unit that
                        // sumOvertime accumulates, which the handler formats as minutes.
                        sumOvertime = sumOvertime + Utils.getWorked(time);
                        sumPaid = sumPaid + paid;
                    }

                }
                // Any message triggers a full redraw with the totals it carries.
                handler.obtainMessage(-1, sumOvertime, 0, sumPaid).sendToTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing refreshes after the screen is gone, so its worker thread can end.
        myThread.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds no items; the only action is the toolbar's back arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation icon set in onCreate arrives as android.R.id.home and acts as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    private void clientChoiseDialog(){
        // Lists the clients of MyApplication.userId. With none, a notice offers to create one
        // instead.
        List<Map<String ,Object>> clientList = ClientsDao.getClientsList(this,MyApplication.userId);

        if (clientList.size()>0){
            View dialogContentView = LayoutInflater.from(OvertimePayActivity.this).inflate(R.layout.simple_list_layout, null);
            ListView listView = dialogContentView.findViewById(R.id.listview);
            InvoiceClientsAdapter adapter = new InvoiceClientsAdapter(OvertimePayActivity.this);
            adapter.setAdapterData(clientList);
            // Marks the current client in the list.
            adapter.setChoise(clientUuid);
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);
            // More than six clients: the list height is capped at six 56 dp rows (336 dp), and the
            // rest scrolls.
            if (clientList.size()>6){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                layoutParams.height = Utils.dip2px(OvertimePayActivity.this,56 *6);
                listView.setLayoutParams(layoutParams);
            }

            AlertDialog.Builder queryBuilder = new AlertDialog.Builder(OvertimePayActivity.this);
            queryBuilder.setTitle("Select Client")
                    .setView(dialogContentView)
                    .setNegativeButton("Done",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            // Created before the item listener is set, so a tap can dismiss it.
            AlertDialog dialog = queryBuilder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only the client changes; the range stays. The refresh loads that client's
                    // settings, and the handler then turns on the mode icon and the date label.
                    clientUuid = clientList.get(i).get("uuid").toString();
                    clientName = clientList.get(i).get("clientName").toString();
                    adapter.setChoise(clientUuid);
                    adapter.notifyDataSetChanged();

                    refreshData();

                    dialog.dismiss();
                }
            });
            dialog.show();

        }else{

            AlertDialog.Builder queryBuilder = new AlertDialog.Builder(OvertimePayActivity.this);
            queryBuilder.setTitle("Notice")
                    .setMessage("There is no client. Please create one first.")
                    .setNegativeButton("Done",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            queryBuilder.setPositiveButton("Create client",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.setClass(OvertimePayActivity.this, CreateClientActivity.class);
                    startActivityForResult(intent,3);
                }
            });
            queryBuilder.create().show();
        }
    }


    private void setPopupWindow() {
        View menuView = LayoutInflater.from(OvertimePayActivity.this).inflate(R.layout.overtime_pay_date_pop, null);
        popupWindow = new PopupWindow(menuView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, outside touches allowed and focus taken, a tap outside the popup
        // closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.update();
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        RadioGroup radiogroup = menuView.findViewById(R.id.radiogroup);
        RadioButton date = menuView.findViewById(R.id.date);
        RadioButton period = menuView.findViewById(R.id.period);
        RadioButton custom = menuView.findViewById(R.id.custom);

        // itmeType equals type whenever type is 2 or 3, so this checks the mode the screen opened
        // in.
        if (itmeType == 1){
            radiogroup.check(R.id.date);
        }else if (type == 2){
            radiogroup.check(R.id.period);
        }else{
            radiogroup.check(R.id.custom);
        }
        // Tapping the button that is already checked fires no checked-change, so these click
        // listeners are what close the popup then.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        period.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Each mode sets itmeType and the range, then refreshes and closes the popup.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.date:
                        itmeType = 1;
                        custom_date.setVisibility(View.INVISIBLE);
                        // Back to the Date-mode day (the last day picked, or today) as a one-day
                        // range.
                        date_tv.setText(Utils.dateString(calendar));

                        Calendar calendar1 = (Calendar) calendar.clone();
                        beginTime = calendar1.getTimeInMillis();

                        calendar1.add(Calendar.DAY_OF_MONTH,1);
                        endTime = calendar1.getTimeInMillis();
                        break;
                    case R.id.period:
                        itmeType = 2;
                        // Period ranges are built from today and the pay-period settings from the
                        // last load.
                        Calendar currentTime = Utils.resetCalendar(System.currentTimeMillis());
                        long cuttent = currentTime.getTimeInMillis();
                        int day = currentTime.get(Calendar.DAY_OF_MONTH);
                        switch (payPeriodStly){
                            case 1:
                                // Moves to the pay weekday within the current Calendar week.
                                // Entity.dayOfWeek is indexed from num1-1.
                                currentTime.set(Calendar.DAY_OF_WEEK,Entity.dayOfWeek[payPeriodNum1-1]);
                                // If the pay day falls today or later, the period ends the day
                                // after it and began seven days before that. If it has passed, the
                                // period starts the day after it and runs seven days.
                                if (currentTime.getTimeInMillis()>= cuttent){
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    endTime = currentTime.getTimeInMillis();
                                    currentTime.add(Calendar.DAY_OF_MONTH,-7);
                                    beginTime = currentTime.getTimeInMillis();
                                }else{
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    beginTime = currentTime.getTimeInMillis();
                                    currentTime.add(Calendar.DAY_OF_MONTH,7);
                                    endTime = currentTime.getTimeInMillis();
                                }
                                break;

                            case 2:
                                // Every two weeks: the range is fixed by the reference date,
                                // starting the day after it and running 14 days, whatever today
                                // is.
                                currentTime.setTimeInMillis(payPeriodDate);
                                currentTime.add(Calendar.DAY_OF_MONTH,1);
                                beginTime = currentTime.getTimeInMillis();
                                currentTime.add(Calendar.DAY_OF_MONTH,14);
                                endTime = currentTime.getTimeInMillis();
                                break;

                            case 3:
                                // Twice a month, periods run from the day after one pay day
                                // through the next pay day. With num1=15 and num2=28: on the 20th
                                // the range is 16th..28th (end 29th); on the 10th it is prior
                                // month 29th..15th (end 16th); on the 30th it is 29th..next month
                                // 15th (end 16th). A num2 past a month's length stands for its
                                // last day, so num2=31 ends April on the 30th.
                                if (day>payPeriodNum1 && day<=payPeriodNum2){
                                    currentTime.set(Calendar.DAY_OF_MONTH, payPeriodNum1);
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    beginTime = currentTime.getTimeInMillis();
                                    currentTime.set(Calendar.DAY_OF_MONTH, Math.min(payPeriodNum2, currentTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    endTime = currentTime.getTimeInMillis();
                                }else if (day <=payPeriodNum1){
                                    currentTime.set(Calendar.DAY_OF_MONTH, payPeriodNum1);
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    endTime = currentTime.getTimeInMillis();
                                    currentTime.add(Calendar.MONTH,-1);
                                    currentTime.set(Calendar.DAY_OF_MONTH, Math.min(payPeriodNum2, currentTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    beginTime = currentTime.getTimeInMillis();
                                }else if (day>payPeriodNum2){
                                    // Here num2 needs no clamp: day > num2 and day is within the
                                    // month, so num2 is below the month's length.
                                    currentTime.set(Calendar.DAY_OF_MONTH, payPeriodNum2);
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    beginTime = currentTime.getTimeInMillis();
                                    currentTime.add(Calendar.MONTH,1);
                                    currentTime.set(Calendar.DAY_OF_MONTH, payPeriodNum1);
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    endTime = currentTime.getTimeInMillis();
                                }

                                break;

                            case 4:
                                // A pay day num1 past a month's length stands for its last day,
                                // as in PayPeriodFragment.
                                currentTime.set(Calendar.DAY_OF_MONTH, Math.min(payPeriodNum1, currentTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
                                // When today is on or before pay day num1, the range ends the day
                                // after this month's pay day and begins the day after last month's.
                                if (day <=payPeriodNum1){
                                    // With num1=31 on 15 April: the pay day is 30 April, so the
                                    // end is 1 May. Then 30 March, set to 31 March, so the start
                                    // is 1 April.
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    endTime = currentTime.getTimeInMillis();
                                    currentTime.add(Calendar.DAY_OF_MONTH,-1);
                                    currentTime.add(Calendar.MONTH,-1);
                                    currentTime.set(Calendar.DAY_OF_MONTH, Math.min(payPeriodNum1, currentTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    beginTime = currentTime.getTimeInMillis();
                                }else{
                                    // Past the pay day: with num1=10 on 20 May, it starts 11 May,
                                    // moves to 10 June, and ends 11 June.
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    beginTime = currentTime.getTimeInMillis();
                                    currentTime.add(Calendar.DAY_OF_MONTH,-1);
                                    currentTime.add(Calendar.MONTH,1);
                                    currentTime.set(Calendar.DAY_OF_MONTH, Math.min(payPeriodNum1, currentTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
                                    currentTime.add(Calendar.DAY_OF_MONTH,1);
                                    endTime = currentTime.getTimeInMillis();
                                }

                                break;

                            case 5:
                                // Every four weeks: the range starts the day after the reference
                                // date and runs 28 days.
                                currentTime.setTimeInMillis(payPeriodDate);
                                currentTime.add(Calendar.DAY_OF_MONTH,1);
                                beginTime = currentTime.getTimeInMillis();
                                currentTime.add(Calendar.DAY_OF_MONTH,28);
                                endTime = currentTime.getTimeInMillis();
                                break;

                            case 6:
                                // Quarterly: the range starts the day after the reference date and
                                // runs three months.
                                currentTime.setTimeInMillis(payPeriodDate);
                                currentTime.add(Calendar.DAY_OF_MONTH,1);
                                beginTime = currentTime.getTimeInMillis();
                                currentTime.add(Calendar.MONTH,3);
                                endTime = currentTime.getTimeInMillis();
                                break;
                        }

                        Calendar calendar5 = Calendar.getInstance();
                        calendar5.setTimeInMillis(beginTime);
                        Calendar calendar6 = Calendar.getInstance();
                        calendar6.setTimeInMillis(endTime);
                        // The label's end is endTime minus one day.
                        calendar6.add(Calendar.DAY_OF_MONTH,-1);
                        date_tv.setText(Utils.dateStringWithoutWeekday(calendar5) + " - " + Utils.dateStringWithoutWeekday(calendar6));
                        custom_date.setVisibility(View.VISIBLE);
                        break;
                    case R.id.custom:
                        // Custom keeps the current range, shows it, and opens the range dialog to
                        // edit it.
                        itmeType = 3;
                        custom_date.setVisibility(View.INVISIBLE);
                        Calendar calendar3 = Calendar.getInstance();
                        calendar3.setTimeInMillis(beginTime);
                        Calendar calendar4 = Calendar.getInstance();
                        calendar4.setTimeInMillis(endTime);
                        calendar4.add(Calendar.DAY_OF_MONTH,-1);
                        date_tv.setText(Utils.dateStringWithoutWeekday(calendar3) + " - " + Utils.dateStringWithoutWeekday(calendar4));
                        showCustomDialog();
                        break;

                }
                // Refreshes on every mode change. For Custom this loads the unchanged range now,
                // and Done refreshes again.
                refreshData();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Picks one day for Date mode: it updates calendar and sets a one-day range.
     */
    private void showDateDialog(){
        DatePickerDialog dialog = new DatePickerDialog(OvertimePayActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                // The day is written into the shared calendar, so later Date-mode switches return
                // to it.
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);

                date_tv.setText(Utils.dateString(calendar));

                Calendar calendar1 = (Calendar) calendar.clone();
                beginTime = calendar1.getTimeInMillis();

                calendar1.add(Calendar.DAY_OF_MONTH,1);
                endTime = calendar1.getTimeInMillis();
                refreshData();
            }
        },mYear,mMonth,mDay);
        dialog.show();
    }

    private void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OvertimePayActivity.this);

        View view = LayoutInflater.from(OvertimePayActivity.this).inflate(R.layout.custom_range_dialog, null);
        TextView start_date = view.findViewById(R.id.start_date);
        TextView end_date = view.findViewById(R.id.end_date);

        // The dialog labels start at beginTime and end one day before endTime, matching date_tv.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(beginTime);
        start_date.setText(Utils.customDateString(calendar1));

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(endTime);
        calendar2.add(Calendar.DAY_OF_MONTH,-1);
        end_date.setText(Utils.customDateString(calendar2));
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts at the last start date picked (startYear and so on), not at
                // beginTime.
                DatePickerDialog dialog = new DatePickerDialog(OvertimePayActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        startYear = year;
                        startMonth = month;
                        startDay = dayOfMonth;
                        // A copy, so the range pickers leave the day that Date mode shows alone.
                        Calendar calendar = (Calendar) OvertimePayActivity.this.calendar.clone();
                        calendar.set(Calendar.YEAR, startYear);
                        calendar.set(Calendar.MONTH, startMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, startDay);
                        // beginTime changes as soon as a date is picked. Done only relabels and
                        // refreshes, and Cancel leaves the new value in place.
                        beginTime = calendar.getTimeInMillis();

                        start_date.setText(Utils.customDateString(calendar));

                    }
                },startYear,startMonth,startDay);
                dialog.show();
            }
        });

        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(OvertimePayActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        endYear = year;
                        endMonth = month;
                        endDay = dayOfMonth;
                        Calendar calendar = (Calendar) OvertimePayActivity.this.calendar.clone();
                        calendar.set(Calendar.YEAR, endYear);
                        calendar.set(Calendar.MONTH, endMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, endDay);

                        end_date.setText(Utils.customDateString(calendar));

                        // The end is stored as the day after the picked date, like every other
                        // range here: picking 10 June sets endTime to 11 June.
                        calendar.add(Calendar.DAY_OF_MONTH,1);
                        endTime = calendar.getTimeInMillis();
                    }
                },endYear,endMonth,endDay);
                dialog.show();
            }
        });


        builder.setTitle("Custom Range")
                .setView(view)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.setPositiveButton("Done",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Done relabels from the current fields and reloads the totals for them.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(beginTime);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(endTime);
                calendar2.add(Calendar.DAY_OF_MONTH,-1);
                date_tv.setText(Utils.dateStringWithoutWeekday(calendar1) + " - " + Utils.dateStringWithoutWeekday(calendar2));

                refreshData();
            }
        });
        builder.create().show();

    }
}
