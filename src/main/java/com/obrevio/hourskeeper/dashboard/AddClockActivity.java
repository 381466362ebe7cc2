/*
 * Lets the user start a clock for one of the current user's clients, either at the present second
 * or at a picked date and time. A background thread loads the clients and puts those already
 * clocked in ahead of the free ones. It then posts to the handler, which fills the list on the
 * main thread and preselects a free client. Both clock buttons refuse a start time that matches an
 * existing entry for that client. Otherwise they save the start as the client's begin time and
 * close the screen. When quick view is on, they also add a notification through
 * NotificationService, marking the client in the shared threadTrue map.
 */
package com.obrevio.hourskeeper.dashboard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.service.NotificationService;
import com.obrevio.hourskeeper.tool.MyDatePickerDialog;
import com.obrevio.hourskeeper.tool.MyTimePickerDialog;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddClockActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private ImageView no_client;
    private LinearLayout clock_ll;
    private TextView clock_in_at,clock_in;
    private ListView listView;
    private CheckClientAdapter adapter;

    private SharedPreferences sp;
    /**
     * Holds the "quickview" preference, default 1; only when it is 1 does a successful clock-in
     * also add a notification.
     */
    private int showQuickView;

    /**
     * clientList holds the clocked-in clients first and then the free ones, so any index below
     * hasClockList.size() is a client that cannot be picked; the item click and the handler both
     * depend on this order.
     */
    private ArrayList<Map<String, Object>> clientList;
    private ArrayList<Map<String, Object>> hasClockList;
    private ArrayList<Map<String, Object>> noClockList;
    public static NotificationManager mNotificationManager;
    /**
     * Index into clientList of the chosen client, read by both clock buttons; clientId is that
     * client's _id, which lets the handler find the same client again after the list is rebuilt.
     */
    private int checkItem =0;
    private long clientId = 0;
    /**
     * 1 means the time picker uses 24-hour format; read from "use24", default 0.
     */
    private int is24;
    int id=0;

    private Calendar calendar;
    private boolean isTrue=true;

    /**
     * Keyed by client _id and set to true for a client as it is clocked in with notifications on.
     */
    public HashMap<Integer,Boolean> threadTrue;
    private ExecutorService cachedThreadPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_clock_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add Clock");
        setSupportActionBar(toolbar);
        sp = Utils.getSharedPreferences(AddClockActivity.this);
        showQuickView = sp.getInt("quickview", 1);

        is24 = sp.getInt("use24", 0);

        clientList = new ArrayList<>();
        hasClockList = new ArrayList<>();
        noClockList = new ArrayList<>();

        threadTrue=new HashMap<>();
        cachedThreadPool = Executors.newCachedThreadPool();

        // From here threadTrue and the pool refer to NotificationService's own objects, so entries
        // written by this screen are visible to that service.
        threadTrue=NotificationService.threadTrue;
        cachedThreadPool =NotificationService.cachedThreadPool;

        no_client= findViewById(R.id.no_client);
        clock_ll= findViewById(R.id.clock_ll);

        clock_in_at= findViewById(R.id.clock_in_at);
        clock_in= findViewById(R.id.clock_in);

        listView= findViewById(R.id.listview);
        listView.setDividerHeight(0);
        adapter=new CheckClientAdapter(AddClockActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clients that are already clocked in cannot be selected
                if(position>=hasClockList.size()) {
                    checkItem = position;
                    // Storing the id as well as the index lets the handler reselect this client
                    // after a reload shifts positions.
                    clientId = Long.parseLong(clientList.get(position).get("_id").toString());
                    adapter.setChecked(checkItem);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        clock_in_at.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //定义是否使用24小时格式
                final boolean is24H = (is24==1) ? true : false;

                // Client details are read from the current selection before any dialog opens; the
                // buttons are only enabled when a free client exists, and the handler points
                // checkItem at one.
                final String clientUuid=clientList.get(checkItem).get("uuid").toString();
                final String clientName=clientList.get(checkItem).get("clientName").toString();
                final int _id=Integer.parseInt(clientList.get(checkItem).get("_id").toString());

                calendar = Calendar.getInstance();
                // Milliseconds are cleared here and seconds in onTimeSet, so the start always
                // lands on a whole minute, e.g. 09:30:00.000.
                calendar.set(Calendar.MILLISECOND, 0);

                int year1 = calendar.get(Calendar.YEAR);
                int month1 = calendar.get(Calendar.MONTH);
                int day1 = calendar.get(Calendar.DAY_OF_MONTH);

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                MyTimePickerDialog timePickerDialog;

                timePickerDialog = new MyTimePickerDialog(AddClockActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        calendar.set(Calendar.MINUTE,minute);
                        calendar.set(Calendar.SECOND,0);
                        // calendar already holds the day written by the date picker's callback, so
                        // this combines the picked date with the picked hour and minute.
                        final long ClockinAt=calendar.getTimeInMillis();

                        Calendar clockin = Calendar.getInstance();
                        clockin.setTimeInMillis(ClockinAt);
                        Calendar nowTime = Calendar.getInstance();
                        nowTime.setTimeInMillis(System.currentTimeMillis());
                        // seconds already elapsed since the chosen clock-in time
                        long time_add = (nowTime.getTimeInMillis() - clockin.getTimeInMillis())/1000;



                        Log.e("Tag","  VVVVVVrrrrrr   "+ClockinAt);
                        // A row for this client with exactly this start time means the clock would
                        // duplicate an entry, so the user is told and nothing is saved.
                        Cursor cursor= EntryDao.getEntryStareTimeByClientUuid(AddClockActivity.this,clientUuid,ClockinAt);
                        if(cursor.getCount()>0){

                            AlertDialog.Builder builder = new AlertDialog.Builder(AddClockActivity.this);
                            builder.setMessage("You already have an entry with the Start Time you choose, please change it.")
                                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            builder.create().show();
                        }else {

                            // The picked start is saved as the client's begin time, which is the
                            // value the loading thread passes to EntryDao.hasClock.
                            ClientsDao.updateClientBeginTime(AddClockActivity.this, clientUuid, ClockinAt,-1);

                            finish();

                            if(showQuickView==1){
                                threadTrue.put(_id,true);
                                // time_add hands the notification the seconds already elapsed
                                // since the picked start; the plain clock-in button passes 0
                                // instead.
                                NotificationService.addNotificationAndUpdateSummaries(clientName,_id,time_add,AddClockActivity.this);
                            }


                        }
                        // The cursor is closed on both branches, after the dialog is shown or the
                        // screen is finished.
                        cursor.close();


                    }
                }, hour, minute, is24H);
                // The date picker opens first, and its callback stores the date in calendar before
                // showing the time picker, so the time is always applied to the picked day.
                new MyDatePickerDialog(AddClockActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR,year);
                        calendar.set(Calendar.MONTH,month);
                        calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        timePickerDialog.show();
                    }
                }, year1, month1, day1).show();

            }
        });

        // Static reference to the manager held by NotificationService.
        mNotificationManager =NotificationService.mNotificationManager;

        clock_in.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                long ClockinAt=System.currentTimeMillis();
                // Integer division drops the milliseconds, e.g. 12345 becomes 12000, so the stored
                // start is a whole second.
                ClockinAt=ClockinAt/1000*1000;

                final String clientUuid=clientList.get(checkItem).get("uuid").toString();
                final String clientName=clientList.get(checkItem).get("clientName").toString();

                final int _id=Integer.parseInt(clientList.get(checkItem).get("_id").toString());


                Cursor cursor= EntryDao.getEntryStareTimeByClientUuid(AddClockActivity.this,clientUuid,ClockinAt);
                if(cursor.getCount()>0){

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddClockActivity.this);
                    builder.setMessage("You already have an entry with the Start Time you choose, please change it.")
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                }else {
                    final long ClockinAtNew=ClockinAt;
                    ClientsDao.updateClientBeginTime(AddClockActivity.this, clientUuid, ClockinAtNew,-1);
                    finish();
                    if(showQuickView==1){


                        threadTrue.put(_id,true);

                        // Zero seconds have elapsed, because the start is the present moment.
                        NotificationService.addNotificationAndUpdateSummaries(clientName,_id, 0,AddClockActivity.this);
                    }



                }
                cursor.close();


            }
        });


        // Clients are loaded off the main thread; each one's beginTime is checked with
        // EntryDao.hasClock, and the map is tagged hasClock 1 or 0, the key the adapter reads to
        // grey out a row.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> hasClockList1 = new ArrayList<>();
                ArrayList<Map<String, Object>> noClockList1 = new ArrayList<>();

                List<Map<String, Object>> clientsList = ClientsDao.getClientsList(AddClockActivity.this, MyApplication.userId);

                for (Map<String, Object> map : clientsList) {
                    String clientUuid = map.get("uuid").toString();
                    long time = Long.parseLong(map.get("beginTime").toString());
                    boolean hasClock=EntryDao.hasClock(AddClockActivity.this,clientUuid,time);
                    if(hasClock){
                        map.put("hasClock",1);
                        hasClockList1.add(map);
                    }else {
                        map.put("hasClock",0);
                        noClockList1.add(map);
                    }

                }

                // The shared lists are cleared and refilled on this worker thread; the handler
                // reads them on the main thread only after the message below arrives.
                clientList.clear();
                hasClockList.clear();
                noClockList.clear();

                hasClockList.addAll((ArrayList<Map<String, Object>>)hasClockList1.clone());
                noClockList.addAll((ArrayList<Map<String, Object>>)noClockList1.clone());
                // clocked-in clients first, then the selectable ones
                clientList.addAll(hasClockList);
                clientList.addAll(noClockList);

                // The message is only a signal; the handler does not read its what value.
                handler.sendEmptyMessage(-1);
            }
        });

        thread.start();

    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it runs on
     * the main thread and can update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            adapter.setAdpterData(clientList);
            if (clientList.size() > 0) {
                no_client.setVisibility(View.GONE);
                clock_ll.setVisibility(View.VISIBLE);
                // With no free client, both buttons are disabled, because their listeners act on
                // whatever client checkItem points to.
                if(noClockList.size() > 0) {
                    clock_in_at.setEnabled(true);
                    clock_in.setEnabled(true);
                    if (clientId == 0) {
                        // On first load, the first free client is selected; e.g. 2 clocked-in and
                        // 3 free clients give index 2.
                        checkItem = hasClockList.size();
                        adapter.setChecked(checkItem);
                        clientId = Long.parseLong(clientList.get(checkItem).get("_id").toString());

                    } else {
                        // On a reload, the earlier choice is found by _id; if it is no longer
                        // listed, checkItem keeps its old index.
                        for (Map<String, Object> map : clientList) {
                            long id = Long.parseLong(map.get("_id").toString());
                            if(clientId == id){
                                checkItem = clientList.indexOf(map);
                            }
                        }

                        adapter.setChecked(checkItem);
                    }
                }else {
                    clock_in_at.setEnabled(false);
                    clock_in.setEnabled(false);
                }

            }else{

                no_client.setVisibility(View.VISIBLE);
                clock_ll.setVisibility(View.INVISIBLE);

            }
            adapter.notifyDataSetChanged();
        }
    };



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
