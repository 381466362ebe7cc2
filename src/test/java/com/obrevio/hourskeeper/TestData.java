package com.obrevio.hourskeeper;

import android.content.Context;
import android.database.Cursor;

import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.SQLiteHelper;
import com.obrevio.hourskeeper.db.UserDao;
import com.parse.ParseUser;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Data for tests, stored through the app's own DAOs and the Parse SDK.
 */
public final class TestData {
    private TestData() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Points the DAOs' shared SQLiteHelper at this test's database. Robolectric gives each test a
     * new data folder while the static helper would stay on the first test's file.
     */
    public static void freshDatabase() throws Exception {
        Field instance = SQLiteHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** An hourly client without overtime; returns its uuid. */
    public static String client(String name, double rate) {
        long id = ClientsDao.insertClient(app(), name, "", "", "", "", "", 0, "None", 0, "None",
                0, 0, 1, 0, 1, 0, rate, rate, rate, rate, rate, rate, rate, rate, rate, "None",
                0, "None", 0, "None", MyApplication.userId, 1, 0, 0, 0, 0);
        Cursor cursor = ClientsDao.getClientById(app(), id);
        cursor.moveToFirst();
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        cursor.close();
        return uuid;
    }

    /** An entry of the client from start to end at the rate, without overtime rules. */
    public static long entry(String clientUuid, double rate, long start, long end) {
        int minutes = (int) ((end - start) / 60000);
        String worked = minutes / 60 + ":" + String.format("%02d", minutes % 60);
        return EntryDao.insertEntry(app(), clientUuid, null, rate, rate, 0, 0, 0, 0, "None", "None",
                "None", "None", start, end, worked, minutes / 60.0 * rate, "0:00", 0, 0, "", 0,
                MyApplication.userId, 1, 0, 0, 0, 0, 0);
    }

    /** Signs up a new Parse account with a unique email and makes it the local user. */
    public static String signUp() throws Exception {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret123");
        user.signUp();
        MyApplication.userId = UserDao.getUserId(app(), email, user.getObjectId());
        return email;
    }
}
