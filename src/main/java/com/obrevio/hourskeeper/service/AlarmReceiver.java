/*
 * Receives the broadcast sent when a timer notification from NotificationService is tapped. It
 * records in shared preferences whether the open MainActivity was already destroyed, closes that
 * activity, and starts the app's launch activity again.
 */
package com.obrevio.hourskeeper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.tool.Utils;

public class AlarmReceiver extends BroadcastReceiver {
    private SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        sp = Utils.getSharedPreferences(context);
        // commit writes synchronously, so these flags are on disk before the new activity is
        // started below.
        sp.edit().putInt("MainActivity.inGoActivity", 1).commit();
        if (MainActivity.instance != null){
            if (MainActivity.instance.isDestroyed()){
                sp.edit().putBoolean("MainActivity.instance.isDestroyed",true).commit();
            }else {
                sp.edit().putBoolean("MainActivity.instance.isDestroyed",false).commit();
            }
            MainActivity.instance.finish();
        }else {
            // No live instance counts as destroyed, which matches the default of true used when
            // the flag is read for the log line.
            sp.edit().putBoolean("MainActivity.instance.isDestroyed",true).commit();
        }

        Log.e("Tag","接受 BroadcastReceiver "+sp.getBoolean("MainActivity.instance.isDestroyed",true));

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launchIntent);

    }
}
