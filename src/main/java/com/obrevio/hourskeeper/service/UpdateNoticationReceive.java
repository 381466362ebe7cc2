/*
 * Keeps the timer notifications in step with the database when its broadcast arrives. With
 * quickview 1 and notifications enabled, it counts on a worker thread the clients EntryDao reports
 * as clocked and the true flags in NotificationService.threadTrue. If the two counts differ, it
 * stops NotificationService, clears its notifications and starts it again, so the service's
 * onCreate rebuilds them. With quickview 0, it stops the service and clears the notifications at
 * once.
 */
package com.obrevio.hourskeeper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.settings.SettingFragment;
import com.obrevio.hourskeeper.tool.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateNoticationReceive extends BroadcastReceiver {

    private SharedPreferences sp;
    private int showQuickView;
    private long userId;
    /**
     * Runs the check and then the finish task in the order they are queued.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(final Context context, Intent intent) {

        // All three fields are read again on each broadcast.
        sp = Utils.getSharedPreferences(context);
        showQuickView = sp.getInt("quickview",1);
        userId = sp.getLong("MY_userId", 0);
        if (showQuickView == 1 && SettingFragment.isNotificationEnabled(context)) {
            // Writes back the value just read, which leaves the setting at 1.
            sp.edit().putInt("quickview",1).commit();
            // The database reads run on this receiver's executor, off the thread that calls
            // onReceive. goAsync keeps the broadcast, and so the process, alive until the work
            // is done.
            final PendingResult pendingResult = goAsync();
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run () {
                    int runningCount = 0;
                    int clockedCount = 0;
                    //先获取有没有正在运行的客户端
                    List<Map<String, Object>> list = ClientsDao.getClientsList(context,userId);
                    for (Map<String, Object> map : list) {
                        String uuid = map.get("uuid").toString();
                        long beginTime = Long.parseLong(map.get("beginTime").toString());
                        boolean hasClock = EntryDao.hasClock(context, uuid, beginTime);
                        if (hasClock) {
                            //>0 表示改客户有计时
                            map.put("hasClock", 1);
                            // clockedCount counts clocked clients in the database. runningCount below counts
                            // the true flags in threadTrue.
                            clockedCount = clockedCount+1;
                        } else {
                            //=0，表示改客户没有计时
                            map.put("hasClock", 0);
                        }
                    }
                    // If the service has never been created, threadTrue is null and nothing is
                    // restarted.
                    if (NotificationService.threadTrue != null) {
                        Iterator iter = NotificationService.threadTrue.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            boolean isTrue = (boolean) entry.getValue();
                            if (isTrue) {
                                runningCount = runningCount + 1;
                            }
                        }
                        // For example, two clocked clients in the database but only one true flag
                        // is a mismatch and causes a restart; equal counts leave everything as it
                        // is.
                        if (runningCount != clockedCount) {
                            Intent localintent = new Intent();
                            localintent.setClass(context, NotificationService.class);
                            // closeAllNotification clears the flags and notifications here as
                            // well, whenever the stopped service's onDestroy happens to run.
                            context.stopService(localintent);
                            NotificationService.closeAllNotification(context);
                            // The service is started again only when isServiceWork does not report
                            // it running.
                            if (!SettingFragment.isServiceWork(context,"com.obrevio.hourskeeper.service.NotificationService")){
                                sp.edit().putInt("quickview",1).commit();
                                Intent intent = new Intent();
                                intent.setClass(context, NotificationService.class);
                                context.startService(intent);
                            }
                        }
                    }
                }
            } );
            // Runs after the work above, even when it failed; then the executor's thread ends.
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    pendingResult.finish();
                }
            });
            // Accepts no further tasks, lets the two queued ones finish, and then the worker
            // thread ends.
            singleThreadExecutor.shutdown();
        }else if (showQuickView == 0){
            // This branch runs even when notifications are disabled, and it stops the service
            // directly on the thread that called onReceive.
            sp.edit().putInt("quickview",0).commit();
            Intent localIntent = new Intent();
            localIntent.setClass(context, NotificationService.class);
            context.stopService(localIntent);
            NotificationService.closeAllNotification(context);
        }
    }
}
