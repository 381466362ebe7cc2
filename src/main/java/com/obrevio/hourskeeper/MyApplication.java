package com.obrevio.hourskeeper;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obrevio.hourskeeper.parseobject.Clients;
import com.obrevio.hourskeeper.parseobject.Invoice;
import com.obrevio.hourskeeper.parseobject.Invoiceproperty;
import com.obrevio.hourskeeper.parseobject.Logs;
import com.obrevio.hourskeeper.parseobject.Profile;
import com.obrevio.hourskeeper.tool.Utils;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * The app's process-wide state, and Parse set up from the manifest's meta-data
 * (com.parse.APPLICATION_ID, com.parse.CLIENT_KEY, com.parse.SERVER_URL).
 */
public class MyApplication extends Application {
    public static long userId;
    public static String userObjectId;
    public static String account;
    public static int UpdateDB;
    public static boolean isSyncing;
    public static boolean autoSync = true;
    public static boolean isBuyPro;
    public static boolean isOldCurrentUser;
    public static Boolean isCountry = false;
    public static boolean isShowSettingMenu = true;
    public static boolean isShowAds = true;
    public static int openAppCount;
    public static boolean isInputPage;
    public static boolean hasClock;
    public static int layoutAdH;
    public static int reportDateCheck = 1;
    public static int reportTypeCheck = 1;
    public static long REPORT_CUSTOM_beginTime;
    public static long REPORT_CUSTOM_endTime;
    public static long deleteResultID;

    @Override
    public void onCreate() {
        super.onCreate();
        ParseObject.registerSubclass(Clients.class);
        ParseObject.registerSubclass(Invoice.class);
        ParseObject.registerSubclass(Invoiceproperty.class);
        ParseObject.registerSubclass(Logs.class);
        ParseObject.registerSubclass(Profile.class);
        Bundle meta;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(meta.getString("com.parse.APPLICATION_ID"))
                .clientKey(meta.getString("com.parse.CLIENT_KEY"))
                .server(meta.getString("com.parse.SERVER_URL"))
                .build());

        Utils.timeServerUrl = meta.getString("time_server_url");

        SharedPreferences msp = getSharedPreferences("msp", MODE_PRIVATE);
        openAppCount = msp.getInt("open_app_count", 0);
        isBuyPro = msp.getBoolean("GOOGLE_IAP", false);
        isShowAds = msp.getBoolean("Show_ads", true);
        isShowSettingMenu = msp.getBoolean("ShowSet_Menu", true);
        REPORT_CUSTOM_beginTime = msp.getLong("REPORT_CUSTOM_beginTime", 0);
        REPORT_CUSTOM_endTime = msp.getLong("REPORT_CUSTOM_endTime", 0);
        userId = Utils.getSharedPreferences(this).getLong("MY_userId", 0);
    }
}
