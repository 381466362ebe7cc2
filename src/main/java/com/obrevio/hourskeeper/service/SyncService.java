/*
 * Runs a background sync loop. Each start request launches a thread that, every 60 seconds while
 * stop is false and MyApplication.autoSync is true, downloads and then uploads profile, client,
 * invoice, invoice property and entry data changed since the user's last sync time. A round whose
 * download and upload flags both stay true stores its start time as the new last sync time and
 * sends a local SYNC_SUCCESSED broadcast. MyApplication.isSyncing keeps rounds from overlapping.
 */
package com.obrevio.hourskeeper.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.SQLiteHelper;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.tool.Utils;

public class SyncService extends Service {
    private SQLiteDatabase db;
    /**
     * Read only at the top of the loop, so setting it ends the thread after the current wait and
     * round.
     */
    public static Boolean stop = false;//服务是否停止
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SQLiteHelper sqLiteHelper = new SQLiteHelper(getApplicationContext());
        // Opened here and closed in onDestroy.
        db = sqLiteHelper.getReadableDatabase();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request adds another loop thread; the isSyncing lock keeps their rounds from
        // running at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stop && MyApplication.autoSync) {
                    try {
                        // The first round runs one minute after the start request, not at once.
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked and set under the lock the manual sync takes too, so no two syncs
                    // run at the same time.
                    boolean start;
                    synchronized (MyApplication.class) {
                        start = !MyApplication.isSyncing;
                        MyApplication.isSyncing = true;
                    }
                    if (start) {
                        // Both flags are reset before a round and read after all ten calls, so the
                        // round succeeds only if both are still true at that point.
                        SyncUtils.isDownloadSuccessed = true;
                        SyncUtils.isUploadSuccessed = true;
                        // Taken before the downloads, so the stored time never passes the start of
                        // this round.
                        long nowTime = Utils.getTime();
                        long lastSyncTime = UserDao.getLastSyncTime(getApplicationContext(), MyApplication.userId);
                        try {
                            SyncUtils.downloadProfile(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.downloadClient(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.downloadInvoice(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.downloadInvoiceproperty(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.downloadEntry(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.uploadProfile(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.uploadClient(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.uploadInvoice(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.uploadInvoiceproperty(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            SyncUtils.uploadEntry(getApplicationContext(), lastSyncTime, MyApplication.userId);
                            // On failure the last sync time stays as it was, and the next round
                            // covers the same period again.
                            if (SyncUtils.isDownloadSuccessed && SyncUtils.isUploadSuccessed) {
                                UserDao.updatedLastSyncTime(getApplicationContext(), nowTime, MyApplication.userId);
                                Intent intentFor = new Intent();
                                intentFor.setAction("SYNC_SUCCESSED");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentFor);
                            }
                            MyApplication.isSyncing = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Cleared on this path too; otherwise every later round would see a
                            // sync in progress and skip.
                            MyApplication.isSyncing = false;
                        }
                    }
                }
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        db.close();
        super.onDestroy();
    }

}
