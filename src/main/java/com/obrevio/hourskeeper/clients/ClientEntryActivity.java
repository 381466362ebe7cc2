package com.obrevio.hourskeeper.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.Entry.CreateEntryActivity;
import com.obrevio.hourskeeper.Entry.EditEntryActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.dashboard.DashboardFragment;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.service.NotificationService;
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
 * One client's screen, opened from a running-clock row on the dashboard or a client row with the
 * extra "client_data" = Bundle{uuid, name, _id (int)}. It lists the client's entries and shows its
 * running clock with clock out, or clock in when none runs. A clock runs while the client's
 * beginTime is set and no entry starts at it, so clocking out stores the entry that starts at
 * beginTime.
 */
public class ClientEntryActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout clock_ll;
    private TextView start_tv, time_tv, clock_out, clock_in, add_entry, no_entry;
    private ListView listView;
    private ClientEntryAdapter adapter;
    private List<Map<String, Object>> entryList;

    private String clientUuid;
    private String clientName;
    private int _id;
    private long beginTime;
    private boolean hasClock;

    private SharedPreferences sp;
    private int showQuickView;
    private int is24;
    private DecimalFormat decimalFormat;

    ExecutorService myThread = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_entry_layout);
        Bundle bundle = getIntent().getBundleExtra("client_data");
        clientUuid = bundle.getString("uuid");
        clientName = bundle.getString("name");
        _id = bundle.getInt("_id");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(clientName);
        setSupportActionBar(toolbar);

        sp = Utils.getSharedPreferences(this);
        showQuickView = sp.getInt("quickview", 1);
        is24 = sp.getInt("use24", 0);
        decimalFormat = new DecimalFormat("00");
        entryList = new ArrayList<>();

        clock_ll = findViewById(R.id.clock_ll);
        start_tv = findViewById(R.id.start_tv);
        time_tv = findViewById(R.id.time_tv);
        clock_out = findViewById(R.id.clock_out);
        clock_in = findViewById(R.id.clock_in);
        add_entry = findViewById(R.id.add_entry);
        no_entry = findViewById(R.id.no_entry);
        clock_out.setOnClickListener(this);
        clock_in.setOnClickListener(this);
        add_entry.setOnClickListener(this);

        listView = findViewById(R.id.listview);
        listView.setDividerHeight(0);
        adapter = new ClientEntryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows the entries in reverse order.
                long entriesId = Long.parseLong(entryList.get(entryList.size() - position - 1).get("_id").toString());
                Intent intent = new Intent();
                intent.putExtra("_id", entriesId);
                intent.setClass(ClientEntryActivity.this, EditEntryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads on every resume, so entries added, edited or deleted on the screens opened from here
     * show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    private void refreshData() {
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> client = ClientsDao.getClientMapById(ClientEntryActivity.this, MyApplication.userId, _id);
                beginTime = Long.parseLong(client.get("beginTime").toString());
                hasClock = EntryDao.hasClock(ClientEntryActivity.this, clientUuid, beginTime);
                List<Map<String, Object>> list = EntryDao.getEntryWithPaidDuringTime(ClientEntryActivity.this, clientUuid, 0, Long.MAX_VALUE);
                entryList.clear();
                entryList.addAll(list);
                handler.sendEmptyMessage(-1);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.setAdapterData(entryList);
            adapter.notifyDataSetChanged();
            no_entry.setVisibility(entryList.size() > 0 ? View.GONE : View.VISIBLE);
            handler.removeCallbacks(tick);
            if (hasClock) {
                clock_ll.setVisibility(View.VISIBLE);
                clock_in.setVisibility(View.GONE);
                start_tv.setText("Since " + Utils.dateString(beginTime, is24));
                tick.run();
            } else {
                clock_ll.setVisibility(View.GONE);
                clock_in.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows the running clock's elapsed time as HH:MM:SS, once a second.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis() - beginTime;
            if (time < 0) {
                time = 0;
            }
            time_tv.setText(decimalFormat.format(time / (1000 * 60 * 60)) + ":" + decimalFormat.format(time / 1000 / 60 % 60) + ":" + decimalFormat.format(time / 1000 % 60));
            handler.postDelayed(tick, 1000);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clock_in:
                // As AddClockActivity clocks in now: whole seconds, refused when an entry of the
                // client starts in the same minute.
                long ClockinAt = System.currentTimeMillis() / 1000 * 1000;
                Cursor cursor = EntryDao.getEntryStareTimeByClientUuid(ClientEntryActivity.this, clientUuid, ClockinAt);
                if (cursor.getCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClientEntryActivity.this);
                    builder.setMessage("You already have an entry with the Start Time you choose, please change it.")
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                } else {
                    ClientsDao.updateClientBeginTime(ClientEntryActivity.this, clientUuid, ClockinAt, -1);
                    if (showQuickView == 1) {
                        NotificationService.threadTrue.put(_id, true);
                        NotificationService.addNotificationAndUpdateSummaries(clientName, _id, 0, ClientEntryActivity.this);
                    }
                    refreshData();
                }
                cursor.close();
                break;
            case R.id.clock_out:
                clockOut();
                break;
            case R.id.add_entry:
                Intent intent = new Intent();
                intent.putExtra("clientUuid", clientUuid);
                intent.setClass(ClientEntryActivity.this, CreateEntryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the running clock as an entry from beginTime to now, with the client's rate (the
     * weekday rate of the start day for daily rates), rounding and overtime settings, as
     * CreateEntryActivity stores one. Then the client's end time is recorded and the clock's
     * quick-view notification closed.
     */
    private void clockOut() {
        long endTime = System.currentTimeMillis() / 1000 * 1000;
        Cursor cur = ClientsDao.getClientDataByUuid(ClientEntryActivity.this, clientUuid);
        cur.moveToFirst();
        double ratePerHour = cur.getDouble(cur.getColumnIndex("ratePerHour"));
        double r_weekRate = cur.getDouble(cur.getColumnIndex("r_weekRate"));
        int r_isDaily = cur.getInt(cur.getColumnIndex("r_isDaily"));
        if (r_isDaily != 0) {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(beginTime);
            String[] dayRates = {"r_sunRate", "r_monRate", "r_tueRate", "r_wedRate", "r_thuRate", "r_friRate", "r_satRate"};
            ratePerHour = cur.getDouble(cur.getColumnIndex(dayRates[startCalendar.get(Calendar.DAY_OF_WEEK) - 1]));
        }
        String timeRoundTo = cur.getString(cur.getColumnIndex("timeRoundTo"));
        int dailyOverFirstHour = cur.getInt(cur.getColumnIndex("dailyOverFirstHour"));
        int dailyOverSecondHour = cur.getInt(cur.getColumnIndex("dailyOverSecondHour"));
        int weeklyOverFirstHour = cur.getInt(cur.getColumnIndex("weeklyOverFirstHour"));
        int weeklyOverSecondHour = cur.getInt(cur.getColumnIndex("weeklyOverSecondHour"));
        String dailyOverFirstTax = cur.getString(cur.getColumnIndex("dailyOverFirstTax"));
        String dailyOverSecondTax = cur.getString(cur.getColumnIndex("dailyOverSecondTax"));
        String weeklyOverFirstTax = cur.getString(cur.getColumnIndex("weeklyOverFirstTax"));
        String weeklyOverSecondTax = cur.getString(cur.getColumnIndex("weeklyOverSecondTax"));
        int isR_weekRate = cur.getInt(cur.getColumnIndex("isR_weekRate"));
        double weeklyOverFirstMoney = cur.getDouble(cur.getColumnIndex("weeklyOverFirstMoney"));
        double weeklyOverSecondMoney = cur.getDouble(cur.getColumnIndex("weeklyOverSecondMoney"));
        int weeklyOverFirstMoneyHour = cur.getInt(cur.getColumnIndex("weeklyOverFirstMoneyHour"));
        int weeklyOverSecondMoneyHour = cur.getInt(cur.getColumnIndex("weeklyOverSecondMoneyHour"));
        cur.close();

        // Rounded as the dashboard rounds the running clock, so the entry keeps the time shown.
        int minutes = DashboardFragment.getWorkedInMinutes(getResources().getStringArray(R.array.time_round_to), timeRoundTo, endTime - beginTime);
        String worked = minutes / 60 + ":" + decimalFormat.format(minutes % 60);
        double totalmoney = ratePerHour * (minutes / 60 + (minutes % 60) / 60.0);

        EntryDao.insertEntry(this, clientUuid, null, ratePerHour, r_weekRate,
                dailyOverFirstHour, dailyOverSecondHour, weeklyOverFirstHour,
                weeklyOverSecondHour, dailyOverFirstTax, dailyOverSecondTax,
                weeklyOverFirstTax, weeklyOverSecondTax,
                beginTime, endTime, worked, totalmoney, "0:00", 0, 0, "", 0, MyApplication.userId, isR_weekRate, weeklyOverFirstMoney, weeklyOverSecondMoney, weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour, r_isDaily);
        ClientsDao.delayedToUpdateClientBeginTime(ClientEntryActivity.this, clientUuid, beginTime, endTime);
        if (showQuickView == 1) {
            NotificationService.closeNotification(ClientEntryActivity.this, _id);
        }
        refreshData();
    }
}
