/*
 * Exercises the database access classes directly, without any screen, against a database that
 * TestData resets before each test. Each test takes a new userId from System.nanoTime, and rows
 * are read back for that user. Clients and entries are made through TestData helpers or the DAO
 * insert methods, then read back through the same DAOs' queries and checked column by column.
 * Times are built from fixed March 2026 dates, so day-of-week and week-window logic repeats
 * exactly. The last test writes an older file by hand and resets the database before asserting.
 */
package com.obrevio.hourskeeper.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The data layer as the screens use it: clients and entries, pay with overtime, invoice totals
 * and soft deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One hour in milliseconds; for example, nineOn(3) + 2 * HOUR is 11:00 on Tuesday.
     */
    private static final long HOUR = 3600000L;

    /** 9:00 on the given day of the week of 2026-03-02 (a Monday). */
    private static long nineOn(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds that getInstance takes from the clock, so
        // two calls for one day give the same millis and week bounds line up exactly.
        c.clear();
        c.set(2026, Calendar.MARCH, dayOfMonth, 9, 0);
        return c.getTimeInMillis();
    }

    private static String uuidOf(long entryId) {
        // Reads the uuid of a row just inserted, looked up by its _id; the row is assumed to
        // exist, so moveToFirst's result is not checked.
        Cursor c = EntryDao.getEntryById(TestData.app(), entryId);
        c.moveToFirst();
        String uuid = c.getString(c.getColumnIndex("uuid"));
        c.close();
        return uuid;
    }

    @Before
    public void freshUser() throws Exception {
        // Runs before each test: a fresh database, and a nanoTime userId that differs from test to
        // test.
        TestData.freshDatabase();
        MyApplication.userId = System.nanoTime();
    }

    @Test
    public void clientAndEntriesAreStoredAndReadBackInStartOrder() {
        String client = TestData.client("Acme", 20);
        // Tuesday's entry is inserted before Monday's, so reading Monday's 1:30 first shows the
        // query orders by start time, not by insert order; 90 minutes is stored as the text 1:30.
        TestData.entry(client, 20, nineOn(3), nineOn(3) + 2 * HOUR);
        TestData.entry(client, 20, nineOn(2), nineOn(2) + 90 * 60000L);

        List<Map<String, Object>> clients = ClientsDao.getClientsList(TestData.app(), MyApplication.userId);
        assertEquals(1, clients.size());
        assertEquals("Acme", clients.get(0).get("clientName"));
        Cursor entries = EntryDao.getEntryByClientUuid(TestData.app(), client);
        assertEquals(2, entries.getCount());
        entries.moveToFirst();
        assertEquals("1:30", entries.getString(entries.getColumnIndex("worked")));
        entries.moveToNext();
        assertEquals("2:00", entries.getString(entries.getColumnIndex("worked")));
        entries.close();
    }

    @Test
    public void weekPayStacksDailyAndWeeklyOvertime() {
        String client = TestData.client("Overtime", 10);
        // Five 9-hour days, Monday to Friday: daily overtime after 8 h and weekly after 40 h,
        // both at 1.5x; the client's week ends on Sunday, so it starts on Monday.
        for (int day = 2; day <= 6; day++) {
            EntryDao.insertEntry(TestData.app(), client, null, 10, 10, 8, 0, 40, 0, "1.5x", "None",
                    "1.5x", "None", nineOn(day), nineOn(day) + 9 * HOUR, "9:00", 90, "0:00", 0, 0, "",
                    0, 1, 1, 0, 0, 0, 0, 0);
        }
        // The window runs from midnight Monday (9:00 minus 9 h) to midnight the next Monday,
        // nineOn(9) minus 9 h, so it holds all five entries.
        List<Map<String, Object>> week = EntryDao.getEntryWithPaidDuringTime(TestData.app(), client,
                nineOn(2) - 9 * HOUR, nineOn(9) - 9 * HOUR);
        assertEquals(5, week.size());
        double paid = 0;
        for (Map<String, Object> entry : week) {
            // paid comes back as an Object and is summed through its text, whatever its boxed
            // type.
            paid += Double.parseDouble(entry.get("paid").toString());
        }
        // 45 h at 10, one daily overtime hour a day (+5 each) and five weekly overtime hours
        // on Friday (+25).
        assertEquals(500.0, paid, 0.001);
        // Running totals are 9, 18, 27, 36 and 45 h, so Thursday (index 3) is still under 40 h and
        // only Friday (index 4) has 45 - 40 = 5 weekly hours.
        assertEquals("1:00", week.get(0).get("dailyOvertime"));
        assertEquals("0:00", week.get(3).get("weeklyOvertime"));
        assertEquals("5:00", week.get(4).get("weeklyOvertime"));
    }

    @Test
    public void invoiceTotalsFollowItsEntries() {
        String client = TestData.client("Invoiced", 10);
        String first = uuidOf(TestData.entry(client, 10, nineOn(2), nineOn(2) + HOUR));
        String second = uuidOf(TestData.entry(client, 10, nineOn(3), nineOn(3) + HOUR));
        String invoice = UUID.randomUUID().toString();
        InvoicesDao.insertInvoice(TestData.app(), client, "1", "", 10, 0, 20, 22, 0, 22, nineOn(9), "1", "",
                invoice, MyApplication.userId);
        EntryDao.updateEntryInvoice(TestData.app(), invoice, -1, first);
        EntryDao.updateEntryInvoice(TestData.app(), invoice, -1, second);

        // Deleting one of the two 10-unit entries takes the subtotal from 20 to 10, and both
        // totals drop from 22 to 11 in the same 22:20 ratio, so the delete recomputes the invoice
        // from the entries left.
        EntryDao.deleteEntry(TestData.app(), second);

        Cursor c = InvoicesDao.getInvoiceByUuid(TestData.app(), invoice);
        c.moveToFirst();
        assertEquals(10.0, c.getDouble(c.getColumnIndex("subtotal")), 0.001);
        assertEquals(11.0, c.getDouble(c.getColumnIndex("totalDue")), 0.001);
        assertEquals(11.0, c.getDouble(c.getColumnIndex("balanceDue")), 0.001);
        c.close();
    }

    @Test
    public void entryDeleteThatSettlesTheInvoiceMarksItsEntriesPaid() {
        String client = TestData.client("Settled", 10);
        String first = uuidOf(TestData.entry(client, 10, nineOn(2), nineOn(2) + HOUR));
        String second = uuidOf(TestData.entry(client, 10, nineOn(3), nineOn(3) + HOUR));
        String invoice = UUID.randomUUID().toString();
        // 20 due without tax, 10 of it paid.
        InvoicesDao.insertInvoice(TestData.app(), client, "1", "", 0, 10, 20, 20, 0, 10, nineOn(9), "1", "",
                invoice, MyApplication.userId);
        EntryDao.updateEntryInvoice(TestData.app(), invoice, 0, first);
        EntryDao.updateEntryInvoice(TestData.app(), invoice, 0, second);

        // After the delete only 10 is due, which equals the 10 already paid, so the invoice is
        // settled.
        EntryDao.deleteEntry(TestData.app(), second);

        Cursor c = EntryDao.getEntryByUuid(TestData.app(), first);
        c.moveToFirst();
        // The surviving entry reads isPaid 1 because of that settlement, not because it was marked
        // by hand.
        assertEquals(1, c.getInt(c.getColumnIndex("isPaid")));
        c.close();
    }

    @Test
    public void softDeleteHidesTheRowsButKeepsThem() {
        String client = TestData.client("Gone", 10);
        TestData.entry(client, 10, nineOn(2), nineOn(2) + HOUR);

        // deleteClient hides both the client from the user's list and its entries from the
        // by-client query.
        ClientsDao.deleteClient(TestData.app(), client);

        assertEquals(0, ClientsDao.getClientsList(TestData.app(), MyApplication.userId).size());
        Cursor entries = EntryDao.getEntryByClientUuid(TestData.app(), client);
        assertEquals(0, entries.getCount());
        entries.close();
        // The row is still found by uuid, now with sync_status 1, so the delete marks the row
        // instead of removing it.
        Cursor row = ClientsDao.getClientDataByUuid(TestData.app(), client);
        row.moveToFirst();
        assertEquals(1, row.getInt(row.getColumnIndex("sync_status")));
        row.close();
    }

    /** A file of schema version 2, opened by this version: the weekly-rate migration finds its old client at once. */
    @Test
    public void upgradedDatabaseHasItsNewColumnsOnceOpened() throws Exception {
        // Writes a file named HoursKeeperDataBase by hand, holding only the tables and columns
        // listed below.
        SQLiteDatabase old = TestData.app().openOrCreateDatabase("HoursKeeperDataBase", 0, null);
        old.execSQL("CREATE TABLE clients (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, ratePerHour double, "
                + "r_weekRate double, r_isDaily INTEGER, dailyOverFirstHour INTEGER, dailyOverFirstTax TEXT, "
                + "dailyOverSecondHour INTEGER, dailyOverSecondTax TEXT, weeklyOverFirstHour INTEGER, "
                + "weeklyOverFirstTax TEXT, weeklyOverSecondHour INTEGER, weeklyOverSecondTax TEXT, "
                + "sync_status INTEGER, userId INTEGER)");
        old.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, sync_status INTEGER)");
        old.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, databaseVersion TEXT)");
        // One client for the current user, so the upgraded query must return exactly one row.
        old.execSQL("INSERT INTO clients (uuid, ratePerHour, r_weekRate, sync_status, userId) VALUES ('old', 10, 15, 0, "
                + MyApplication.userId + ")");
        // Version 2 is stored in the file, so the next open through the helper starts from that
        // version.
        old.setVersion(2);
        old.close();

        // The first DAO call opens the file through the helper; the list is kept so the check can
        // run after the reset.
        List clients = ClientsDao.getAllClientData(TestData.app(), MyApplication.userId);
        // Later tests get the full schema of a new file again.
        MyApplication.UpdateDB = 0;
        TestData.freshDatabase();
        // The assertion comes after the reset, so even a failure leaves later tests a fresh
        // database.
        assertEquals(1, clients.size());
    }
}
