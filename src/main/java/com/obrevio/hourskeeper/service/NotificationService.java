/*
 * Keeps one ongoing notification for each client whose clock is running, showing elapsed time as
 * HH:MM:SS under a group summary. onCreate reads the stored user's clients, asks EntryDao which
 * ones have a clock, sets their flags in threadTrue and calls addNotificationAndUpdateSummaries
 * for each. That method reloads every client's beginTime into listBeginTime and starts a pool
 * thread that reposts the notification each second while the client's flag stays true.
 * closeNotification and closeAllNotification end those loops by clearing flags. Most state is
 * static and shared with other classes, so the static methods expect onCreate to have set the
 * manager, pool, maps and formatter first.
 */
package com.obrevio.hourskeeper.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.settings.SettingFragment;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用这个服务向状态条添加计时通知
 */

public class NotificationService extends Service {
    /**
     * Read once in onCreate, for the user id and the quickview setting.
     */
    private static SharedPreferences sp;
    /**
     * Read from "quickview" with a default of 1; only the value 1 lets onCreate build
     * notifications.
     */
    private static int showQuickView;
    private TimerTask task;
    /**
     * Set true in onCreate and back to false on every start request, so it is true only between
     * creation and the first onStartCommand.
     */
    public static boolean isWorkStart = false;
    /**
     * Read from "MY_userId" in onCreate with a default of 0. addNotificationAndUpdateSummaries
     * queries clients with it, so it holds 0 until the service has been created.
     */
    public static long userId;
    private static Context mContext;
    /**
     * Null until onCreate runs; every static notify and cancel in this class goes through it.
     */
    public static NotificationManager mNotificationManager;
    public static NotificationManager gNotificationManager;
    /**
     * Serial worker for refreshData tasks; shut down in onDestroy.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();
    /**
     * Maps each client _id to whether its updater loop keeps running. A loop reads its flag before
     * each tick, so setting the flag to false ends the loop within about one second.
     */
    public static HashMap<Integer, Boolean> threadTrue;
    /**
     * Maps each client _id to the beginTime stored in the database, only for clients whose
     * beginTime is above 0. Each addNotificationAndUpdateSummaries call replaces it with a new
     * map, and every running loop reads it when it corrects its count.
     */
    public static HashMap<Integer, Long> listBeginTime;
    public static String CHANNEL_ID="my_channel_01";
    public static String CHANNEL_Name="Channel human readable title";
    /**
     * Created in onCreate; each running client's updater loop holds one of its threads.
     */
    public static ExecutorService cachedThreadPool;
    private Timer timer = null;
    /**
     * Client notifications and the summary share this group key. The summary always uses ID 0,
     * while each client notification uses its _id.
     */
    private static final String NOTIFICATION_GROUP = "com.obrevio.hourskeepernew.notification_type";
    private static final int NOTIFICATION_GROUP_SUMMARY_ID = 0;
    private static DecimalFormat decimalFormat;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so ticks
     * from the Timer thread are handled there before refreshData hands work to myThread.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshData();
        }
    };

    /**
     * Any earlier Timer is cancelled first, so only one schedule ticks; the new Timer runs as a
     * daemon thread.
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
        timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        // Tasks queue on the single worker and run in order; each task only logs.
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("Tag", "Service===============");
            }
        });
    }

    /**
     * Static copy of the running clients found in onCreate, filled alongside hasClockTempList so
     * it can be read without a service instance.
     */
    public static ArrayList<Map<String, Object>> hasClockTempList1;
    public ArrayList<Map<String, Object>> hasClockTempList;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService. onCreate runs only when the service is not already alive.
        isWorkStart = false;
        Log.e("Tag", "Service StartCommand=======");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isWorkStart = true;
        // The managers, pool, maps and context are all set before any client loop starts, because
        // the static methods below use them.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        gNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        cachedThreadPool = Executors.newCachedThreadPool();
        threadTrue = new HashMap<>();
        listBeginTime = new HashMap<>();
        mContext = this;
        sp = Utils.getSharedPreferences(this);
        userId = sp.getLong("MY_userId", 0);
        showQuickView = sp.getInt("quickview",1);
        Log.e("Tag", "Service onCreate======= userId:" + showQuickView);
        // Set in every case: a clock started later still formats its time with it, even when
        // notifications or Quick View were off when the service was created.
        decimalFormat = new DecimalFormat("00");

        // When SettingFragment.isNotificationEnabled returns false or quickview is not 1, no flags
        // are set and no loops start.
        if (SettingFragment.isNotificationEnabled(mContext)) {
            if (showQuickView == 1){
                try {
                    hasClockTempList = new ArrayList<>();
                    hasClockTempList1 = new ArrayList<>();
                    //先获取有没有正在运行的客户端
                    List<Map<String, Object>> list = ClientsDao.getClientsList(this,userId);
                    // Each client map gets a hasClock marker of 1 or 0 in place; only the clocked
                    // maps go on to get notifications.
                    for (Map<String, Object> map : list) {
                        String uuid = map.get("uuid").toString();
                        // A missing or non-numeric field throws here, and the catch below then
                        // skips every later client.
                        long beginTime = Long.parseLong(map.get("beginTime").toString());
                        boolean hasClock = EntryDao.hasClock(this,uuid,beginTime);
                        if (hasClock) {
                            //>0 表示改客户有计时
                            map.put("hasClock", 1);
                            hasClockTempList.add(map);
                        } else {
                            //=0，表示改客户没有计时
                            map.put("hasClock", 0);
                        }
                    }
                    //将正在计时的客户端的运行状态置为true
                    for (int i = 0 ; i < hasClockTempList.size() ; i++){
                        // All flags are set before the first loop starts. A loop whose _id had no
                        // flag would unbox null on its first check and end at once.
                        int _id1=(Integer.parseInt(hasClockTempList.get(i).get("_id").toString()));
                        threadTrue.put(_id1, true);
                    }
                    //为每个正在计时的客户端添加通知
                    for (int i = 0 ; i < hasClockTempList.size() ; i++){
                        hasClockTempList1.add(hasClockTempList.get(i));
                        String clientName = hasClockTempList.get(i).get("clientName").toString();
                        int _id = Integer.parseInt(hasClockTempList.get(i).get("_id").toString());
                        long beginTime = Long.parseLong(hasClockTempList.get(i).get("beginTime").toString());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(beginTime);
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(System.currentTimeMillis());
                        // Gives the elapsed whole seconds since the start. For example, a start at
                        // 09:00:00 with the time now 09:02:30 gives 150, shown as 00:02:30.
                        long time = (c.getTimeInMillis() - calendar.getTimeInMillis())/1000;
                        Log.e("Tag", "clientName: " + clientName+"   _id: "+_id+"  time:"+time);
                        // Each call reloads the whole client list and posts the summary again.
                        addNotificationAndUpdateSummaries(clientName, _id, time, mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * incr is the elapsed time in seconds at the moment of the call and is the loop's starting
     * count. clientName becomes the title and _id the notification ID.
     */
    public static void addNotificationAndUpdateSummaries(final String clientName, final int _id, final long incr, final Context context) {
        Log.e("Tag", "clientName: " + clientName+"   _id: "+_id+"  time:"+incr);
        List<Map<String, Object>> listBeginTimes = ClientsDao.getClientsList(context,userId);
        // A fresh map replaces the shared one, and loops already running pick it up at their next
        // correction.
        listBeginTime = new HashMap<>();
        for (int i = 0 ; i < listBeginTimes.size(); i++) {
            long beginTime = Long.parseLong(listBeginTimes.get(i).get("beginTime").toString());
            if (beginTime > 0){
                int _id1 = Integer.parseInt(listBeginTimes.get(i).get("_id").toString());
                listBeginTime.put(_id1,beginTime);

            }
        }
        //使用NotificationCompat.Builder 来生成不同版本的notification样式保持跟高版本一致

        if (SettingFragment.isNotificationEnabled(context)) {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
            // Creating channel "1" again on later calls is allowed, and an existing channel keeps
            // its importance and settings. Low importance posts without sound.
            NotificationChannel notificationChannel = new NotificationChannel("1", "Quick View", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // 关闭呼吸灯和震动提醒
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(notificationChannel);

            PendingIntent pendingIntent;
            Intent resultIntent = new Intent(context, AlarmReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every client notification the same
            // PendingIntent, so tapping any of them sends the same broadcast to AlarmReceiver.
            pendingIntent = PendingIntent.getBroadcast(context,0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Ongoing keeps the user from swiping the notification away; setNumber(1) is its badge
            // count.
            builder.setSmallIcon(R.mipmap.logosmall)
                    .setContentTitle(clientName)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setNumber(1)
                    .setGroup(NOTIFICATION_GROUP);

            // One pool thread is started per call; it owns this builder and reposts it on each
            // tick.
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long elapsedSeconds = incr;
                        long ticksSinceCheck = 0;
                        // When notifications become disabled, the loop clears its own flag and
                        // notification once, and the cleared flag ends the loop at its next check.
                        boolean cancelPending = true;
                        // Loops until another caller sets the flag to false. A missing entry
                        // unboxes null, throws, and ends the thread through the catch below.
                        while (threadTrue.get(_id)) {
                            if (SettingFragment.isNotificationEnabled(context)) {
                                // elapsedSeconds counts seconds, and timeString expects milliseconds.
                                builder.setContentText(timeString(elapsedSeconds* 1000));
                                // Using the same _id replaces the earlier notification instead of
                                // adding a new one.
                                mNotificationManager.notify(_id, builder.build());
                                try {
                                    Thread.sleep(1000);
                                    elapsedSeconds++;
                                    ticksSinceCheck++;
                                    // Every 2 ticks, elapsed time is recomputed from the stored
                                    // beginTime, which corrects the drift from sleep. For example,
                                    // a start at 10:00:00 read at 10:01:05 resets elapsedSeconds to 65.
                                    // If _id has no entry, unboxing throws and the thread ends.
                                    if (ticksSinceCheck == 2) {
                                        //检测系统时间
                                        long beginTime = listBeginTime.get(_id);
                                        Calendar c1 = Calendar.getInstance();
                                        c1.setTimeInMillis(beginTime);
                                        Calendar c = Calendar.getInstance();
                                        c.setTimeInMillis(System.currentTimeMillis());
                                        elapsedSeconds = (c.getTimeInMillis() - c1.getTimeInMillis()) / 1000;
                                        ticksSinceCheck = 0;
                                    }

                                } catch (InterruptedException e) {
                                    // 被中断时继续下一轮计时
                                }
                            } else {
                                if (cancelPending) {
                                    threadTrue.put(_id, false);
                                    mNotificationManager.cancel(_id);
                                    cancelPending = false;
                                }
                            }
                        }
                    } catch (
                            Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reposted on each call, which keeps the summary in place as clients are added.
            updateNotificationSummary(context);
        }
    }
    /**
     * Posts an ongoing group summary with ID 0 over the client notifications, using the same group
     * key and channel "1".
     */
    public static void updateNotificationSummary(Context context) {
        int ourNotificationsCount = getNumberOfNotifications();
        if (ourNotificationsCount >= 0) {
            Notification notification = new NotificationCompat.Builder(context, "1")
                    .setSmallIcon(R.mipmap.logosmall)
                    .setOngoing(true)
                    .setGroup(NOTIFICATION_GROUP)
                    .setGroupSummary(true)
                    .build();

            mNotificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, notification);
        } else {
            mNotificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
        }
    }

    /**
     * Counts the _ids whose flags are true, that is, the loops still set to run.
     */
    public static int getNumberOfNotifications() {
        int count = 0;
        for (Map.Entry<Integer, Boolean> entry : threadTrue.entrySet()) {
            boolean isTrue = entry.getValue();
            if (isTrue) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * 毫秒转时间格式化
     */
    public static String timeString(long timeValue) {
        // A negative value, as when the device clock is set before the stored beginTime, shows as
        // 00:00:00.
        if (timeValue < 0) {
            return decimalFormat.format(0)+":"+decimalFormat.format(0)+":"+decimalFormat.format(0);
        }
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Hours do not wrap at 24. For example, 90 061 000 ms gives 25:01:01. The "00" pattern
        // pads to at least two digits. decimalFormat is set in onCreate.
        hour = (int) (timeValue / (1000 * 60 * 60));
        // Minutes and seconds wrap at 60. For example, 3 725 000 ms is 3725 s, which gives hour 1,
        // minute 62 % 60 = 2 and second 5, so 01:02:05.
        minute = (int) ((timeValue / 1000) / 60 % 60);
        second = (int) ((timeValue / 1000) % 60 );

        return decimalFormat.format(hour)+":"+decimalFormat.format(minute)+":"+decimalFormat.format(second);
    }

    /**
     * 关闭指定客户端的通知
     */
    public static void closeNotification(Context context, int _id) {
        try {
            if (SettingFragment.isNotificationEnabled(context)) {
                if (threadTrue != null && threadTrue.size() > 0) {
                    boolean isAllStop = true;
                    Iterator iter = threadTrue.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        // put on an existing key changes the value inside this same entry without
                        // changing the map's structure. The iteration therefore continues, and
                        // getValue below already reads false for _id.
                        int key = (int) entry.getKey();
                        if (key == _id) {
                            threadTrue.put(_id, false);
                            mNotificationManager.cancel(_id);
                        }
                        boolean value = (boolean) entry.getValue();
                        if (value){
                            isAllStop = false;
                        }
                    }
                    // cancelAll also removes the summary with ID 0.
                    if (isAllStop){
                        mNotificationManager.cancelAll();
                    }else {
                        // Uses the service context saved in onCreate, not the context passed in.
                        updateNotificationSummary(mContext);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭所有的通知
     */
    public static void closeAllNotification(Context context) {
        try {
            if (SettingFragment.isNotificationEnabled(context)) {
                if (threadTrue != null && threadTrue.size() > 0) {
                    Iterator iter = threadTrue.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();

                        threadTrue.put((Integer) entry.getKey(), false);
                        mNotificationManager.cancel((int) entry.getKey());
                    }
                    mNotificationManager.cancelAll();
                    mNotificationManager.deleteNotificationChannel("1");
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        Log.e("Tag", "Service onDestroy=======");
        // Ends the updater threads and clears their notifications; onCreate starts them again.
        closeAllNotification(this);
        // Ends the refreshData worker once its queued tasks finish.
        myThread.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Tag", "Service onBind=======");
        // Returns null because the service is only started, never bound.
        return null;
    }
}
