/*
 * Keeps the logs table of time entries in the local SQLite database and, when a Parse user is
 * signed in, copies most writes to the matching Logs object in the background. Rows are never
 * removed here: a delete sets sync_status to 1 and refreshes accessDate, and most readers ask for
 * sync_status = 0 only. insertEntry, updateEntry, deleteEntry and updateEntryUnInvoiceAndTotals
 * then call InvoicesDao.updateInvoiceWhenChangeEntry with the entry's uuid. The pay methods take
 * the first weekday from the client's pay-period settings. They add up the minutes of earlier
 * entries in the same day and week through getEntryStartDuringTimeByClientUuid. Each entry's pay
 * is split into base pay plus daily and weekly overtime extras, returned as maps.
 */
package com.obrevio.hourskeeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrevio.hourskeeper.parseobject.Logs;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EntryDao {
    /**
     * Creates a new entry with a fresh random uuid and sync_status 0. It returns the SQLite row id
     * from db.insert, which Android reports as -1 when the insert fails. One Utils.getTime value
     * is written as the local accessDate and as the Parse accessDate, so both copies carry the
     * same timestamp. rWeekRate, userId and r_isDaily are stored locally only; the Parse object is
     * built from the other arguments.
     */
    public static long insertEntry(final Context context, String client_uuid, String invoice_uuid,
                                   double ratePerHour, double rWeekRate, int dailyOverFirstHour, int dailyOverSecondHour, int weeklyOverFirstHour,
                                   int weeklyOverSecondHour, String dailyOverFirstTax, String dailyOverSecondTax, String weeklyOverFirstTax,
                                   String weeklyOverSecondTax, long startTime, long endTime, String worked, double totalmoney, String finalmoney,
                                   int isInvoice, int ispaid, String notes, int OverTimeFree, long userId, int isR_weekRate, double weeklyOverFirstMoney,
                                   double weeklyOverSecondMoney, int weeklyOverFirstMoneyHour, int weeklyOverSecondMoneyHour, int r_isDaily) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // The uuid, not the row id, is the key that the other methods here and the Parse copy use
        // to find this entry. None of the update methods in this class writes the uuid column, so
        // the value set here stays with the row.
        final String uuid = UUID.randomUUID().toString();
        // Captured once and marked final so the same value reaches the local row and the Parse
        // object.
        final long curtime = Utils.getTime();
        ContentValues values = new ContentValues();

        values.put("uuid", uuid);
        values.put("accessDate", curtime);
        values.put("client_uuid", client_uuid);
        values.put("invoice_uuid", invoice_uuid);
        values.put("ratePerHour", ratePerHour);
        values.put("r_weekRate", rWeekRate);
        values.put("dailyOverFirstHour", dailyOverFirstHour);
        values.put("dailyOverSecondHour", dailyOverSecondHour);
        values.put("weeklyOverFirstHour", weeklyOverFirstHour);
        values.put("weeklyOverSecondHour", weeklyOverSecondHour);
        values.put("dailyOverFirstTax", dailyOverFirstTax);
        values.put("dailyOverSecondTax", dailyOverSecondTax);
        values.put("weeklyOverFirstTax", weeklyOverFirstTax);
        values.put("weeklyOverSecondTax", weeklyOverSecondTax);

        values.put("startTime", startTime);
        values.put("endTime", endTime);
        values.put("worked", worked);
        values.put("totalmoney", totalmoney);
        values.put("finalmoney", finalmoney);
        values.put("isInvoice", isInvoice);
        values.put("isPaid", ispaid);
        values.put("notes", notes);
        values.put("overtimeFree", OverTimeFree);
        values.put("userId", userId);
        // sync_status 0 marks the row as live. deleteEntry and deleteEntryByClient set it to 1,
        // and the query methods that ask for sync_status = 0 then skip the row.
        values.put("sync_status", 0);
        values.put("isR_weekRate", isR_weekRate);
        values.put("r_isDaily",r_isDaily);
        values.put("weeklyOverSecondMoney",weeklyOverSecondMoney);
        values.put("weeklyOverFirstMoney",weeklyOverFirstMoney);
        values.put("weeklyOverSecondMoneyHour",weeklyOverSecondMoneyHour);
        values.put("weeklyOverFirstMoneyHour",weeklyOverFirstMoneyHour);
        // The local row is written before any Parse work starts. It therefore exists even if no
        // user is signed in or the background save later fails.
        long row = db.insert("logs", null, values);
        // Without a signed-in Parse user the entry stays local only. It keeps sync_status 0 and
        // the accessDate set above.
        if(ParseUser.getCurrentUser() != null){
            Logs logs = new Logs();
            logs.setUuid(uuid);
            logs.setAccessDate(new Date(curtime));
            logs.setClient_uuid(client_uuid);
            logs.setInvoice_uuid(invoice_uuid);
            // The Parse fields for rate, total and hour thresholds take text, so the numbers are
            // turned into strings by concatenation. For example 12.5 becomes "12.5" and a
            // threshold of 8 becomes "8"; the weekly money fields further down stay numeric.
            logs.setRatePerHour(ratePerHour+"");
            logs.setStartTime(new Date(startTime));
            logs.setEndTime(new Date(endTime));
            logs.setWorked(worked);
            logs.setTotalmoney(totalmoney+"");
            logs.setFinalmoney(finalmoney);
            logs.setIsInvoice(isInvoice);
            logs.setIspaid(ispaid);
            logs.setNotes(notes);
            logs.setOverTimeFree(OverTimeFree);
            logs.setSync_status(0);
            logs.setIsR_weekRate(isR_weekRate);
            logs.setDailyOverFirstHour(dailyOverFirstHour+"");
            logs.setDailyOverFirstTax(dailyOverFirstTax);
            logs.setDailyOverSecondHour(dailyOverSecondHour+"");
            logs.setDailyOverSecondTax(dailyOverSecondTax);
            logs.setWeeklyOverFirstHour(weeklyOverFirstHour+"");
            logs.setWeeklyOverFirstTax(weeklyOverFirstTax);
            logs.setWeeklyOverSecondHour(weeklyOverSecondHour+"");
            logs.setWeeklyOverSecondTax(weeklyOverSecondTax);
            logs.setWeeklyOverFirstMoney(weeklyOverFirstMoney);
            logs.setWeeklyOverFirstMoneyHour(weeklyOverFirstMoneyHour);
            logs.setWeeklyOverSecondMoney(weeklyOverSecondMoney);
            logs.setWeeklyOverSecondMoneyHour(weeklyOverSecondMoneyHour);
            // The update methods below find this object again by the current user and this uuid.
            // The uuid set above is therefore what ties the remote copy to the local row.
            logs.setAuthor(ParseUser.getCurrentUser());
            // saveInBackground returns at once. The row id is returned before the remote save
            // finishes, and the save's outcome is not checked here.
            logs.saveInBackground();
        }
        // Runs after the local insert and the start of the Parse save, with the new uuid, on every
        // call. It runs whether or not Parse was used and even when invoice_uuid is empty.
        InvoicesDao.updateInvoiceWhenChangeEntry(context,uuid);
        return row;
    }

    /**
     * Inserts a row exactly as given: the caller's uuid, accessDate and sync_status are stored
     * unchanged. It neither contacts Parse nor refreshes invoices. No check for an existing row
     * with the same uuid is made, the result of db.insert is not returned, and r_weekRate is not
     * among the columns written.
     */
    public static void insertLocalEntry(final Context context,String uuid, long time, String client_uuid,
                                        String invoice_uuid, long startTime, long endTime, String finalMoney, int isInvoice, int isPaid, String notes,
                                        int overTimeFree, double ratePerHour, double totalMoney, String worked, int sync_status, long userId,
                                        int  r_isDaily, int isR_weekRate, int dailyOverFirstHour, int dailyOverSecondHour, String dailyOverFirstTax,
                                        String dailyOverSecondTax, int weeklyOverFirstHour, int weeklyOverSecondHour, String weeklyOverFirstTax,
                                        String weeklyOverSecondTax, int weeklyOverFirstMoneyHour, int weeklyOverSecondMoneyHour, double weeklyOverFirstMoney,
                                        double weeklyOverSecondMoney) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("accessDate", time);
        values.put("client_uuid", client_uuid);
        values.put("invoice_uuid", invoice_uuid);
        values.put("ratePerHour", ratePerHour);
        values.put("startTime", startTime);
        values.put("endTime", endTime);
        values.put("worked", worked);
        values.put("totalmoney", totalMoney);
        values.put("finalmoney", finalMoney);
        values.put("isInvoice", isInvoice);
        values.put("isPaid", isPaid);
        values.put("notes", notes);
        values.put("overtimeFree", overTimeFree);
        values.put("userId", userId);
        // sync_status comes from the caller, so a row can be created already marked as deleted by
        // passing 1.
        values.put("sync_status", sync_status);
        values.put("r_isDaily", r_isDaily);
        values.put("isR_weekRate", isR_weekRate);
        values.put("dailyOverFirstHour", dailyOverFirstHour);
        values.put("dailyOverSecondHour", dailyOverSecondHour);
        values.put("dailyOverFirstTax", dailyOverFirstTax);
        values.put("dailyOverSecondTax", dailyOverSecondTax);
        values.put("weeklyOverFirstHour", weeklyOverFirstHour);
        values.put("weeklyOverSecondHour", weeklyOverSecondHour);
        values.put("weeklyOverFirstTax", weeklyOverFirstTax);
        values.put("weeklyOverSecondTax", weeklyOverSecondTax);
        values.put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
        values.put("weeklyOverSecondMoneyHour", weeklyOverSecondMoneyHour);
        values.put("weeklyOverFirstMoney", weeklyOverFirstMoney);
        values.put("weeklyOverSecondMoney", weeklyOverSecondMoney);
        db.insert("logs", null, values);
    }

    /**
     * Overwrites, for the row with that uuid, every column insertLocalEntry writes except uuid and
     * userId. The caller's accessDate is used as is rather than a fresh timestamp. The where
     * clause ignores sync_status, so passing 0 for a deleted row makes it live again. Local only:
     * no Parse save and no invoice refresh.
     */
    public static void updateLocalEntryByUuid(final Context context,String uuid, long accessDate, String client_uuid, String invoice_uuid, long startTime, long endTime, String finalmoney, int isInvoice, int isPaid, String notes, int overtimeFree, double ratePerHour, double totalmoney, String worked, int sync_status,
                                              int  r_isDaily, int isR_weekRate, int dailyOverFirstHour, int dailyOverSecondHour, String dailyOverFirstTax,
                                              String dailyOverSecondTax, int weeklyOverFirstHour, int weeklyOverSecondHour, String weeklyOverFirstTax,
                                              String weeklyOverSecondTax, int weeklyOverFirstMoneyHour, int weeklyOverSecondMoneyHour, double weeklyOverFirstMoney,
                                              double weeklyOverSecondMoney){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("accessDate",accessDate);
        values.put("client_uuid",client_uuid);
        values.put("invoice_uuid",invoice_uuid);
        values.put("ratePerHour",ratePerHour);
        values.put("startTime",startTime);
        values.put("endTime",endTime);
        values.put("worked",worked);
        values.put("totalmoney",totalmoney);
        values.put("finalmoney",finalmoney);
        values.put("isInvoice",isInvoice);
        values.put("isPaid",isPaid);
        values.put("notes",notes);
        values.put("overtimeFree",overtimeFree);
        values.put("sync_status",sync_status);
        values.put("r_isDaily", r_isDaily);
        values.put("isR_weekRate", isR_weekRate);
        values.put("dailyOverFirstHour", dailyOverFirstHour);
        values.put("dailyOverSecondHour", dailyOverSecondHour);
        values.put("dailyOverFirstTax", dailyOverFirstTax);
        values.put("dailyOverSecondTax", dailyOverSecondTax);
        values.put("weeklyOverFirstHour", weeklyOverFirstHour);
        values.put("weeklyOverSecondHour", weeklyOverSecondHour);
        values.put("weeklyOverFirstTax", weeklyOverFirstTax);
        values.put("weeklyOverSecondTax", weeklyOverSecondTax);
        values.put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
        values.put("weeklyOverSecondMoneyHour", weeklyOverSecondMoneyHour);
        values.put("weeklyOverFirstMoney", weeklyOverFirstMoney);
        values.put("weeklyOverSecondMoney", weeklyOverSecondMoney);
        // A uuid with no matching row updates nothing and raises no error. The count that
        // db.update returns is discarded.
        db.update("logs",values,"uuid = ?",new String[]{uuid});
    }

    /**
     * Returns only the invoice_uuid column of live, invoiced entries of the client. An entry
     * qualifies when its startTime is at or after startTime and its endTime is before endTime, so
     * an entry that runs past the end bound is left out. The caller owns the returned cursor and
     * must close it.
     */
    public static Cursor getEntryIsInvoicedDuringTime(Context context,String clientUuid,long startTime,long endTime){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // The two time bounds are longs written straight into the SQL text as digits, while the
        // client uuid goes through the bound ? parameter.
        String sql = "select invoice_uuid from logs where client_uuid = ? and startTime >= " + startTime
                + " and endTime < " + endTime + " and sync_status = 0 and isInvoice = 1";
        // String.valueOf on a null uuid yields the text "null", so a null clientUuid is bound as
        // that text, not as SQL NULL; the same holds for the other bound lookups in this class.
        return db.rawQuery(sql,new String[]{String.valueOf(clientUuid)});
    }

    /**
     * No sync_status filter here, so a row already marked deleted is still found by its uuid. The
     * caller must close the cursor.
     */
    public static Cursor getEntryByUuid(Context context,String uuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where uuid = ?";
        return db.rawQuery(sql,new String[]{String.valueOf(uuid)});
    }

    /**
     * Live entries linked to the invoice, oldest start first. getEntryByInvoiceOrderByStartTime
     * runs the same filter newest first, and getEntryByInvoice orders by last change.
     */
    public static Cursor getEntryByInvoiceUuid(Context context, String invoiceUuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where invoice_uuid = ? and sync_status = 0 order by startTime asc";
        return db.rawQuery(sql,new String[]{String.valueOf(invoiceUuid)});
    }

    /**
     * Every live entry of the client, paid or unpaid and invoiced or not, oldest start first.
     * Despite the local variable's name, there is no isPaid condition.
     */
    public static Cursor getEntryByClientUuid(Context context,String uuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sqlunpaid = "select * from logs where client_uuid = ? and sync_status = 0 order by startTime asc";
        return db.rawQuery(sqlunpaid,new String[]{String.valueOf(uuid)});
    }

    /**
     * Entries still open for billing: live, not on an invoice and not paid, newest start first.
     * getEntryWithPaidOneByOneWhichUnInvoice prices exactly this set.
     */
    public static Cursor getInvoiceSelectEntryUnInvoice(Context context,String clientUuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where client_uuid = ? and sync_status = 0 and isInvoice = 0 and isPaid = 0 order by startTime desc";
        return db.rawQuery(sql,new String[]{String.valueOf(clientUuid)});
    }

    /**
     * Rows offered when editing an invoice: the client's open entries (not invoiced and not paid)
     * plus every entry already on invoiceUuid, whatever its client. The parentheses make
     * sync_status = 0 apply to both halves of the or. Newest start first.
     */
    public static Cursor getInvoiceSelectEntry(Context context,String clientUuid,String invoiceUuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where ((client_uuid = ? and isInvoice = 0 and isPaid = 0 ) or invoice_uuid = ?)"
                +" and sync_status = 0 order by startTime desc";
        return db.rawQuery(sql,new String[]{String.valueOf(clientUuid), String.valueOf(invoiceUuid)});
    }

    /**
     * Looks up by the integer _id, written into the SQL as digits. There is no sync_status filter,
     * so a row marked deleted is still returned. The caller must close the cursor.
     */
    public static Cursor getEntryById(Context context, long id) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where _id = " + id ;
        return db.rawQuery(sql,null);
    }

    /**
     * The query behind all the pay methods: live entries of the client whose startTime lies in the
     * half-open range from beginTime up to but not including endTime, oldest first. Passing an
     * entry's own start as endTime returns only entries that started strictly earlier. Example:
     * with a day window from midnight and an entry starting at 09:00, an entry at 08:00 is counted
     * and another at 09:00 is not.
     */
    public static Cursor getEntryStartDuringTimeByClientUuid(Context context,String uuid,long beginTime,long endTime){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where client_uuid = ? and sync_status = 0 and startTime >= " + beginTime
                + " and startTime < " + endTime +" order by startTime asc";
        return db.rawQuery(sql,new String[]{String.valueOf(uuid)});
    }

    /**
     * Live entries on the invoice, most recently changed first by accessDate. Every local write
     * here sets accessDate to Utils.getTime except insertLocalEntry and updateLocalEntryByUuid,
     * which take it from the caller, and updatePayStateOfEntry, which leaves it alone.
     */
    public static Cursor getEntryByInvoice(Context context,String uuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where invoice_uuid = ? and sync_status = 0 order by accessDate desc";
        return db.rawQuery(sql,new String[]{String.valueOf(uuid)});
    }
    /**
     * Same rows as getEntryByInvoice but ordered newest start first. getEntryEithPaidByInvoice
     * builds its list in this order.
     */
    public static Cursor getEntryByInvoiceOrderByStartTime(Context context,String uuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where invoice_uuid = ? and sync_status = 0 order by startTime desc";
        return db.rawQuery(sql,new String[]{String.valueOf(uuid)});
    }

    /**
     * Rows of the user changed after time. The test accessDate > time is strict, so a row stamped
     * exactly at time is not returned. Rows marked deleted are included, so deletions appear
     * alongside edits. Both numbers are written into the SQL as digits.
     */
    public static Cursor getEntryAfterLastSyncTime(Context context, long time,long userId) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        String sql = "select * from logs where accessDate > " + time + " and userId = " + userId;
        return db.rawQuery(sql,null);
    }

    /**
     * Sets only isPaid on one row and sends nothing to Parse. accessDate is left as it was, so
     * this change alone does not place the row in a later getEntryAfterLastSyncTime result. An
     * exception from the update is printed and not rethrown.
     */
    public static void updatePayStateOfEntry(Context context,String uuid,int paystate) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("isPaid",paystate);
        try {
            db.update("logs", values, "uuid = ?", new String[]{uuid});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds live entries of the client that start in the same clock minute as date, in the default
     * time zone of Calendar.getInstance. The caller must close the cursor.
     */
    public static Cursor getEntryStareTimeByClientUuid(Context context, String clientUuid,long date) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();

        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTimeInMillis(date);
        // These set calls write back the values the calendar already holds for year, month, day,
        // hour and minute, so they leave the instant unchanged.
        beginCalendar.set(Calendar.YEAR, beginCalendar.get(Calendar.YEAR));
        beginCalendar.set(Calendar.MONTH,beginCalendar.get(Calendar.MONTH));
        beginCalendar.set(Calendar.DAY_OF_MONTH,beginCalendar.get(Calendar.DAY_OF_MONTH));
        beginCalendar.set(Calendar.HOUR_OF_DAY, beginCalendar.get(Calendar.HOUR_OF_DAY));
        beginCalendar.set(Calendar.MINUTE, beginCalendar.get(Calendar.MINUTE));
        // Zeroing seconds and milliseconds is what floors the start to the minute. Example: date
        // at 10:15:42.300 gives beginTime 10:15:00.000.
        beginCalendar.set(Calendar.SECOND,0);
        beginCalendar.set(Calendar.MILLISECOND,0);
        long beginTime = beginCalendar.getTimeInMillis();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(date);
        // The end calendar copies the fields of the floored start, so both bounds lie in the same
        // minute even if date was changed between the two reads.
        endCalendar.set(Calendar.YEAR, beginCalendar.get(Calendar.YEAR));
        endCalendar.set(Calendar.MONTH,beginCalendar.get(Calendar.MONTH));
        endCalendar.set(Calendar.DAY_OF_MONTH,beginCalendar.get(Calendar.DAY_OF_MONTH));
        endCalendar.set(Calendar.HOUR_OF_DAY, beginCalendar.get(Calendar.HOUR_OF_DAY));
        endCalendar.set(Calendar.MINUTE, beginCalendar.get(Calendar.MINUTE));
        // With second 59 and millisecond 0 the example minute ends at 10:15:59.000. The <= in the
        // query makes that bound inclusive, while an entry at 10:15:59.500 falls outside it.
        endCalendar.set(Calendar.SECOND,59);
        endCalendar.set(Calendar.MILLISECOND,0);
        long endTime = endCalendar.getTimeInMillis();

        String sql = "select * from logs where client_uuid = ? and sync_status = 0 and startTime >= " + beginTime
                + " and startTime<=" + endTime;
        return db.rawQuery(sql,new String[]{String.valueOf(clientUuid)});
    }

    /**
     * Attaches one entry to invoiceUuid, sets isInvoice to 1 and stamps accessDate. isPaid changes
     * only when ispaid is 0 or more, so -1 or any other negative value keeps the stored paid flag.
     * The Parse copy, looked up by user and uuid, gets the same changes with the same timestamp.
     * No invoice refresh is called here.
     */
    public static void updateEntryInvoice(Context context,String invoiceUuid,int ispaid,String uuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        final long curTime = Utils.getTime();

        values.put("invoice_uuid",invoiceUuid);
        // Leaving the key out of ContentValues leaves the column untouched, which is how a
        // negative ispaid keeps the old value.
        if(ispaid>-1){
            values.put("isPaid",ispaid);
        }
        values.put("isInvoice",1);
        values.put("accessDate",curTime);
        // A failing local update is printed and not rethrown, and the Parse step below still runs.
        try {
            db.update("logs", values, "uuid = ?", new String[]{uuid});
        }catch (Exception e){
            e.printStackTrace();
        }
        // The remote object has to be found first because only the uuid is known locally. It is
        // fetched by the signed-in user and the entry's uuid.
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<Logs> query = Logs.getQuery();
            query.whereEqualTo("parse_User",ParseUser.getCurrentUser());
            query.whereEqualTo("uuid",uuid);
            // findInBackground returns immediately and done runs later, so this method returns
            // before the Parse copy changes. invoiceUuid, ispaid and curTime are captured by the
            // callback, and curTime being final keeps both copies on one timestamp.
            query.findInBackground(new FindCallback<Logs>() {
                @Override
                public void done(List<Logs> list, ParseException e) {
                    // An error or an empty result skips the remote update, with no retry. If
                    // several objects share the uuid, only the first in the returned list is
                    // changed.
                    if (null == e && list.size() > 0 ){
                        Logs logs = list.get(0);
                        logs.setInvoice_uuid(invoiceUuid);
                        if(ispaid>-1){
                            logs.setIspaid(ispaid);
                        }
                        logs.setIsInvoice(1);
                        logs.setAccessDate(new Date(curTime));

                        logs.saveInBackground();
                    }
                }
            });

        }
    }

    /**
     * Detaches an entry from its invoice, locally and then on the Parse copy. invoice_uuid becomes
     * an empty string, isInvoice and isPaid become 0, and accessDate is refreshed. Unlike
     * updateEntryUnInvoiceAndTotals, it does not call InvoicesDao.updateInvoiceWhenChangeEntry.
     */
    public static void updateEntryUnInvoice(Context context,String uuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        final long accessDate = Utils.getTime();
        values.put("invoice_uuid","");
        values.put("isInvoice",0);
        // isPaid is reset too, so an entry that was paid through an invoice becomes unpaid when
        // taken off it.
        values.put("isPaid",0);
        values.put("accessDate",accessDate);
        try {
            db.update("logs", values, "uuid = ?", new String[]{uuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The remote update runs only for a signed-in user, and its outcome is not reported back.
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<Logs> query = Logs.getQuery();
            query.whereEqualTo("parse_User",ParseUser.getCurrentUser());
            query.whereEqualTo("uuid",uuid);
            query.findInBackground(new FindCallback<Logs>() {
                @Override
                public void done(List<Logs> list, ParseException e) {
                    if (null == e && list.size() > 0 ){
                        Logs logs = list.get(0);
                        logs.setInvoice_uuid("");
                        logs.setIsInvoice(0);
                        logs.setIspaid(0);
                        logs.setAccessDate(new Date(accessDate));
                        logs.saveInBackground();
                    }
                }
            });
        }
    }

    /**
     * Makes the same local and Parse changes as updateEntryUnInvoice, then calls
     * InvoicesDao.updateInvoiceWhenChangeEntry with the entry's uuid.
     */
    public static void updateEntryUnInvoiceAndTotals(Context context, String uuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        final long accessDate = Utils.getTime();
        ContentValues values = new ContentValues();
        values.put("invoice_uuid","");
        values.put("isInvoice",0);
        values.put("isPaid",0);
        values.put("accessDate",accessDate);
        try {
            db.update("logs", values, "uuid = ?", new String[]{uuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<Logs> query = Logs.getQuery();
            query.whereEqualTo("parse_User",ParseUser.getCurrentUser());
            query.whereEqualTo("uuid",uuid);
            query.findInBackground(new FindCallback<Logs>() {
                @Override
                public void done(List<Logs> list, ParseException e) {
                    if (null == e && list.size() > 0 ){
                        Logs logs = list.get(0);
                        logs.setInvoice_uuid("");
                        logs.setIsInvoice(0);
                        logs.setAccessDate(new Date(accessDate));
                        logs.setIspaid(0);
                        logs.saveInBackground();
                    }
                }
            });
        }
        // This call runs after the local row has already lost its invoice_uuid, and it does not
        // wait for the Parse find or save to complete.
        InvoicesDao.updateInvoiceWhenChangeEntry(context,uuid);
    }

    /**
     * Rewrites an entry's times, worked text, rate, overtime settings, totals, notes, overtimeFree
     * and isPaid, with a fresh accessDate. It leaves the client, invoice link, isInvoice,
     * sync_status, r_isDaily and r_weekRate as stored. The Parse copy gets the same values except
     * isR_weekRate, which changes locally only. Afterwards
     * InvoicesDao.updateInvoiceWhenChangeEntry runs with the uuid.
     */
    public static void updateEntry(final Context context, final double ratePerHour,
                                   final int dailyOverFirstHour,
                                   final int dailyOverSecondHour,
                                   final int weeklyOverFirstHour,
                                   final int weeklyOverSecondHour,
                                   final String dailyOverFirstTax,
                                   final String dailyOverSecondTax,
                                   final String weeklyOverFirstTax,
                                   final String weeklyOverSecondTax,
                                   final long startTime,
                                   final long endTime, final String worked, final double totalmoney,
                                   final String finalmoney,
                                   final String notes, final int overtimeFree, final String uuid, final int isPaid,
                                   int isR_weekRate, double weeklyOverFirstMoney, double weeklyOverSecondMoney,
                                   int weeklyOverFirstMoneyHour, int weeklyOverSecondMoneyHour) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // Captured once and made final so the local row and the Parse object share the timestamp.
        final long accessDate = Utils.getTime();
        ContentValues values = new ContentValues();
        values.put("ratePerHour",ratePerHour);
        values.put("startTime",startTime);
        values.put("endTime",endTime);
        values.put("worked",worked);
        values.put("totalmoney",totalmoney);
        values.put("finalmoney",finalmoney);
        values.put("notes",notes);
        values.put("overtimeFree",overtimeFree);
        values.put("isPaid",isPaid);
        values.put("accessDate",accessDate);

        values.put("dailyOverFirstHour",dailyOverFirstHour);
        values.put("dailyOverSecondHour",dailyOverSecondHour);
        values.put("weeklyOverFirstHour",weeklyOverFirstHour);
        values.put("weeklyOverSecondHour",weeklyOverSecondHour);
        values.put("dailyOverFirstTax",dailyOverFirstTax);
        values.put("dailyOverSecondTax",dailyOverSecondTax);
        values.put("weeklyOverFirstTax",weeklyOverFirstTax);
        values.put("weeklyOverSecondTax",weeklyOverSecondTax);
        values.put("isR_weekRate",isR_weekRate);
        values.put("weeklyOverFirstMoney",weeklyOverFirstMoney);
        values.put("weeklyOverSecondMoney",weeklyOverSecondMoney);
        values.put("weeklyOverFirstMoneyHour",weeklyOverFirstMoneyHour);
        values.put("weeklyOverSecondMoneyHour",weeklyOverSecondMoneyHour);

        // An exception from the local update is printed and not rethrown, and the Parse and
        // invoice steps still run.
        try {
            db.update("logs", values, "uuid = ?", new String[]{uuid});
        }catch (Exception e){
            e.printStackTrace();
        }
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<Logs> query = Logs.getQuery();
            query.whereEqualTo("parse_User",ParseUser.getCurrentUser());
            query.whereEqualTo("uuid",uuid);
            // The callback uses the final parameters captured here. Each changed field is copied
            // to the first Logs object that has this uuid and belongs to the current user.
            query.findInBackground(new FindCallback<Logs>() {
                @Override
                public void done(List<Logs> list, ParseException e) {
                    if (null == e && list.size() > 0 ){
                        Logs logs = list.get(0);

                        // As in insertEntry, the rate and the hour thresholds are sent to Parse as
                        // text, while the weekly money fields stay numeric.
                        logs.setRatePerHour(ratePerHour+"");
                        logs.setStartTime(new Date(startTime));
                        logs.setEndTime(new Date(endTime));
                        logs.setWorked(worked+"");
                        logs.setTotalmoney(totalmoney+"");
                        logs.setFinalmoney(finalmoney+"");
                        logs.setNotes(notes);
                        logs.setOverTimeFree(overtimeFree);
                        logs.setIspaid(isPaid);
                        logs.setAccessDate(new Date(accessDate));

                        logs.setDailyOverFirstHour(dailyOverFirstHour+"");
                        logs.setDailyOverFirstTax(dailyOverFirstTax);
                        logs.setDailyOverSecondHour(dailyOverSecondHour+"");
                        logs.setDailyOverSecondTax(dailyOverSecondTax);
                        logs.setWeeklyOverFirstHour(weeklyOverFirstHour+"");
                        logs.setWeeklyOverFirstTax(weeklyOverFirstTax);
                        logs.setWeeklyOverSecondHour(weeklyOverSecondHour+"");
                        logs.setWeeklyOverSecondTax(weeklyOverSecondTax);
                        logs.setWeeklyOverFirstMoney(weeklyOverFirstMoney);
                        logs.setWeeklyOverFirstMoneyHour(weeklyOverFirstMoneyHour);
                        logs.setWeeklyOverSecondMoney(weeklyOverSecondMoney);
                        logs.setWeeklyOverSecondMoneyHour(weeklyOverSecondMoneyHour);

                        logs.saveInBackground();
                    }
                }
            });


        }
        // Called right after the Parse find is started, without waiting for it or for the save.
        InvoicesDao.updateInvoiceWhenChangeEntry(context,uuid);
    }

    /**
     * Soft delete: the row stays in the table with sync_status 1 and a new accessDate. That hides
     * it from every reader filtering on sync_status = 0 and makes getEntryAfterLastSyncTime return
     * it as changed. The Parse copy gets the same flag and timestamp, and the invoice refresh runs
     * afterwards with the uuid.
     */
    public static void deleteEntry(final Context context,String uuid) {

        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        final long accessDate = Utils.getTime();
        values.put("sync_status",1);
        values.put("accessDate",accessDate);
        try {
            // A uuid with no row changes nothing. A failing update is printed, and the Parse step
            // and invoice refresh still run.
            db.update("logs",values,"uuid = ?",new String[]{uuid});
        }catch (Exception e){
            e.printStackTrace();
        }
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<Logs> query = Logs.getQuery();
            query.whereEqualTo("parse_User",ParseUser.getCurrentUser());
            query.whereEqualTo("uuid",uuid);
            query.findInBackground(new FindCallback<Logs>() {
                @Override
                public void done(List<Logs> list, ParseException e) {
                    if (null == e && list.size() > 0){
                        Logs logs = list.get(0);
                        logs.setSync_status(1);
                        logs.setAccessDate(new Date(accessDate));
                        logs.saveInBackground();
                    }
                }
            });

        }
        InvoicesDao.updateInvoiceWhenChangeEntry(context,uuid);
    }

    /**
     * Soft-deletes every live entry of the client at once, with one shared accessDate. It then
     * does the same to each matching live Parse object, saving them one by one. No invoice refresh
     * follows.
     */
    public static void deleteEntryByClient(final Context context,String client_uuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        final long accessDate = Utils.getTime();
        values.put("accessDate",accessDate);
        values.put("sync_status",1);
        // The sync_status = 0 condition leaves rows that are already deleted alone, so their
        // accessDate keeps its earlier value.
        db.update("logs",values,"client_uuid = ? and sync_status = 0",new String[]{client_uuid});
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<Logs> query = Logs.getQuery();
            query.whereEqualTo("parse_User",ParseUser.getCurrentUser());
            // Remote objects are matched on the field client_Uuid and on sync_status 0, so objects
            // already marked deleted remotely are not saved again.
            query.whereEqualTo("client_Uuid",client_uuid);
            query.whereEqualTo("sync_status",0);
            query.findInBackground(new FindCallback<Logs>() {
                @Override
                public void done(List<Logs> list, ParseException e) {
                    if (null == e && list.size() > 0){
                        // Each object gets its own background save with the shared timestamp, so
                        // some saves can complete while others fail.
                        for (Logs logs:list) {
                            logs.setAccessDate(new Date(accessDate));
                            logs.setSync_status(1);
                            logs.saveInBackground();
                        }
                    }
                }
            });
        }


    }

    /**
     * Sets isPaid on every live entry of the invoice with one shared accessDate, then on each live
     * Parse object carrying that invoice_uuid. Entries taken off the invoice earlier no longer
     * hold its uuid and are not touched. No invoice refresh is called.
     */
    public static void updateEntryIsPaidByInvoice(Context context, final int isPaid, final String invoiceUuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        final long accessDate = Utils.getTime();
        ContentValues values = new ContentValues();
        values.put("isPaid",isPaid);
        values.put("accessDate",accessDate);
        db.update("logs",values,"invoice_uuid = ? and sync_status = 0",new String[]{invoiceUuid});
        if (ParseUser.getCurrentUser() != null){
            ParseQuery<Logs> query = Logs.getQuery();
            query.whereEqualTo("parse_User",ParseUser.getCurrentUser());
            query.whereEqualTo("invoice_uuid",invoiceUuid);
            query.whereEqualTo("sync_status",0);
            query.findInBackground(new FindCallback<Logs>() {
                @Override
                public void done(List<Logs> list, ParseException e) {
                    if (null == e && list.size() > 0){
                        for (Logs logs:list) {
                            logs.setIspaid(isPaid);
                            logs.setAccessDate(new Date(accessDate));
                            logs.saveInBackground();

                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when no entry of the client starts at exactly that millisecond, meaning the
     * start time is free. It returns false when one does, or when startTime is 0 or negative.
     * Deleted rows count too, because the query has no sync_status filter. Example: startTime 0
     * returns false without a query, and a startTime shared only with a deleted entry also returns
     * false.
     */
    public static Boolean hasClock(Context context,String clientUuid,long startTime){
        // flag is never reassigned, so each return of flag returns false; true is returned
        // literally on the free path.
        Boolean flag = false;
        if (startTime <= 0){
            return flag;
        }
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // The match is exact millisecond equality, so entries even one millisecond apart do not
        // count as a clash.
        String sql = "select _id from logs where client_uuid = ? and startTime > 0 and startTime = " + startTime;
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(clientUuid)});
        if (c.getCount() > 0){
            c.close();
            return flag;
        }else {
            c.close();
            return true;
        }
    }

    /**
     * Builds one map per live entry of the client that starts inside the range from beginTime up
     * to but not including endTime. Each map carries base pay, daily and weekly overtime pay, and
     * overtime lengths as h:mm text. The range is walked one pay week at a time and, inside each
     * week, one day at a time, so earlier entries can push later ones past the thresholds. Week
     * totals include entries of that week outside the range, but maps are produced only for
     * entries inside it.
     */
    public static List<Map<String, Object>> getEntryWithPaidDuringTime(Context context,String clientUuid,long beginTime, long endTime) {
        // The preferences supply firstdayofweek for pay-period types 3, 4 and 6.
        SharedPreferences sp = Utils.getSharedPreferences(context);
        Boolean c_isPaid = false;
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        Cursor cursor_client = ClientsDao.getClientDataByUuid(context, clientUuid);
        // Defaults used when no client row exists: type 1, number 1 and date 0, so the week start
        // then comes from Entity.getFirstWeelDay(1).
        long payPeriodDate = 0;
        int payPeriodType = 1;
        int payPeriodNum = 1;
        String clientName = null;
        // Only the first client row is read. If there is none, clientName stays null and goes into
        // every map that way. The rates and thresholds used for pay are read from each entry row
        // further down.
        if (cursor_client.getCount() > 0){
            cursor_client.moveToFirst();
            clientName = cursor_client.getString(cursor_client.getColumnIndex("clientName"));
            int r_isDaily = cursor_client.getInt(cursor_client.getColumnIndex("r_isDaily"));
            double r_weekRate = cursor_client.getDouble(cursor_client.getColumnIndex("r_weekRate"));
            double ratePerHour = cursor_client.getDouble(cursor_client.getColumnIndex("ratePerHour"));

            int dailyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverFirstHour"));
            int dailyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverSecondHour"));
            String dailyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverFirstTax"));
            String dailyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverSecondTax"));

            int weeklyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverFirstHour"));
            int weeklyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverSecondHour"));
            String weeklyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverFirstTax"));
            String weeklyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverSecondTax"));


            // payPeriodStly chooses how the week's first day is found in the switch below.
            // payPeriodNum1 is used for type 1 and payPeriodDate for types 2 and 5.
            payPeriodType = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodStly"));
            payPeriodNum = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodNum1"));
            payPeriodDate = cursor_client.getLong(cursor_client.getColumnIndex("payPeriodDate"));
        }
        cursor_client.close();
        // This cursor only decides which weeks to visit; the pay figures are worked out from the
        // week and day cursors opened inside the loop.
        Cursor entryCur = getEntryStartDuringTimeByClientUuid(context,clientUuid,beginTime,endTime);
        // An empty range skips the loop and returns an empty list once this cursor is closed.
        if (entryCur.getCount() > 0) {
            entryCur.moveToFirst();
            // End of the last week processed. entryCur is sorted by startTime, so every entry
            // before this mark lies in a week already handled.
            long secondtime = 0;
            do {
                long entryStartTime = entryCur.getLong(entryCur.getColumnIndex("startTime"));
                // this entry's week has already been handled
                if (secondtime > entryStartTime){
                    // In a do-while loop, continue jumps to the while test, so moveToNext still
                    // runs and the cursor moves past the skipped entry.
                    continue;
                }
                // currentTime is first the reset calendar for the entry's day, then moved back to
                // the week's first day and forward seven days. The reads below must therefore
                // happen in this order.
                Calendar currentTime = Utils.resetCalendar(entryStartTime);
                int currentDay = currentTime.get(Calendar.DAY_OF_WEEK);//获取当前时间是星期几，从周日到周六依次计数为1-7
                int weekFirstDay;
                // Chooses the weekday on which the pay week begins, numbered like
                // Calendar.DAY_OF_WEEK from 1 for Sunday to 7 for Saturday. Type 1 asks
                // Entity.getFirstWeelDay(payPeriodNum). Types 2 and 5 take the day after
                // payPeriodDate. Types 3, 4 and 6 read firstdayofweek with default 1, and any
                // other type gives Sunday.
                switch (payPeriodType){
                    case 1:
                        weekFirstDay = Entity.getFirstWeelDay(payPeriodNum);
                        break;
                    case 2:
                        // Example for type 2: a payPeriodDate that falls on a Friday gives
                        // Saturday, 7, as the first day of each pay week.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(payPeriodDate);
                        calendar.add(Calendar.DAY_OF_MONTH,1);
                        weekFirstDay = calendar.get(Calendar.DAY_OF_WEEK);
                        break;
                    case 3:
                        weekFirstDay = sp.getInt("firstdayofweek", 1);
                        break;
                    case 4:
                        weekFirstDay = sp.getInt("firstdayofweek", 1);
                        break;
                    case 5:
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(payPeriodDate);
                        calendar1.add(Calendar.DAY_OF_MONTH,1);
                        weekFirstDay = calendar1.get(Calendar.DAY_OF_WEEK);
                        break;
                    case 6:
                        weekFirstDay = sp.getInt("firstdayofweek", 1);
                        break;
                    default:
                        weekFirstDay = 1;
                        break;
                }
                // Moves back to the nearest weekFirstDay on or before the entry's day, never
                // forward. Example: a Wednesday entry (4) with weeks starting Monday (2) moves by
                // -2. A Sunday entry (1) moves by 2 - 1 - 7 = -6, to the Monday before it.
                if (currentDay >= weekFirstDay) {
                    int d = weekFirstDay - currentDay;
                    currentTime.add(Calendar.DAY_OF_MONTH, d);
                } else {
                    int d = weekFirstDay - currentDay - 7;
                    currentTime.add(Calendar.DAY_OF_MONTH, d);
                }
                // The pay week runs from this start up to but not including seven calendar days
                // later. Adding days through Calendar keeps the wall-clock time even across a
                // daylight-saving change.
                long beginTimeStamp = currentTime.getTimeInMillis();
                currentTime.add(Calendar.DAY_OF_MONTH, 7);
                long endTimeStamp = currentTime.getTimeInMillis();
                // Storing the week end lets the outer loop skip the rest of this week's entries.
                secondtime = endTimeStamp;

                // Cursor over the whole week, including entries outside the requested range, so
                // minutes worked earlier in the week still count toward the weekly thresholds.
                Cursor c = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTimeStamp, endTimeStamp);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // lasttime marks the end of the last day processed. weekTotal1 keeps growing
                    // across the days of the week, so each entry sees the week's running total.
                    long lasttime = 0;
                    // minutes worked in this week so far, including the current entry
                    double weekTotal1 = 0;
                    do {
                        long start = c.getLong(c.getColumnIndex("startTime"));
                        Calendar s_time = Calendar.getInstance();
                        s_time.setTimeInMillis(start);
                        // this entry's day has already been handled
                        if (start < lasttime){
                            // As in the outer loop, continue still moves the cursor on, past
                            // entries of a day already handled.
                            continue;
                        }
                        // The day window runs from the reset calendar of the entry's start to one
                        // calendar day later. Every entry of that day is handled in this pass, in
                        // start order.
                        Calendar currentTime1 = Utils.resetCalendar(start);
                        long beginTimeStamp1 = currentTime1.getTimeInMillis();
                        currentTime1.add(Calendar.DAY_OF_MONTH, 1);
                        long endTimeStamp1 = currentTime1.getTimeInMillis();
                        lasttime = endTimeStamp1;
                        // Entries of this day in start order. After the current entry's minutes
                        // are added, workeTotal and weekTotal1 are totals up to and including it.
                        Cursor c1 = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTimeStamp1, endTimeStamp1);
                        if (c1.getCount() > 0) {
                            c1.moveToFirst();
                            // minutes worked in this day so far, including the current entry
                            long workeTotal = 0;
                            do {
                                String id_uuid = c1.getString(c1.getColumnIndex("uuid"));
                                long _id = c1.getLong(c1.getColumnIndex("_id"));
                                String worked = c1.getString(c1.getColumnIndex("worked"));
                                long logStartTime = c1.getLong(c1.getColumnIndex("startTime"));
                                long logEndTime = c1.getLong(c1.getColumnIndex("endTime"));
                                String notes = c1.getString(c1.getColumnIndex("notes"));
                                // breaktime holds the finalmoney column and is returned under the
                                // breakTime key.
                                String breaktime = c1.getString(c1.getColumnIndex("finalmoney"));
                                int isPaid = c1.getInt(c1.getColumnIndex("isPaid"));

                                double ratePerHour1 = c1.getDouble(c1.getColumnIndex("ratePerHour"));
                                int overTimeFree = c1.getInt(c1.getColumnIndex("overtimeFree"));

                                int isInvoice = c1.getInt(c1.getColumnIndex("isInvoice"));

                                int c_dailyOverFirstHour = c1.getInt(c1.getColumnIndex("dailyOverFirstHour"));
                                int c_dailyOverSecondHour = c1.getInt(c1.getColumnIndex("dailyOverSecondHour"));
                                String c_dailyOverFirstTax = c1.getString(c1.getColumnIndex("dailyOverFirstTax"));
                                String c_dailyOverSecondTax = c1.getString(c1.getColumnIndex("dailyOverSecondTax"));

                                int c_weeklyOverFirstHour = c1.getInt(c1.getColumnIndex("weeklyOverFirstHour"));
                                int c_weeklyOverSecondHour = c1.getInt(c1.getColumnIndex("weeklyOverSecondHour"));
                                String c_weeklyOverFirstTax = c1.getString(c1.getColumnIndex("weeklyOverFirstTax"));
                                String c_weeklyOverSecondTax = c1.getString(c1.getColumnIndex("weeklyOverSecondTax"));

                                int isR_weekRate = c1.getInt(c1.getColumnIndex("isR_weekRate"));
                                int weeklyOverSecondMoneyHour = c1.getInt(c1.getColumnIndex("weeklyOverSecondMoneyHour"));
                                double weeklyOverSecondMoney = c1.getDouble(c1.getColumnIndex("weeklyOverSecondMoney"));
                                int weeklyOverFirstMoneyHour = c1.getInt(c1.getColumnIndex("weeklyOverFirstMoneyHour"));
                                double weeklyOverFirstMoney = c1.getDouble(c1.getColumnIndex("weeklyOverFirstMoney"));

                                // worked must be hours and minutes separated by a colon. A null
                                // value, text without a colon or a non-numeric part throws out of
                                // this method. Example: "7:30" gives 7 * 60 + 30 = 450 minutes,
                                // added to both the day and week totals before any threshold is
                                // checked.
                                String[] workTimes = worked.split(":");
                                int hour = Integer.parseInt(workTimes[0]);
                                int minu = Integer.parseInt(workTimes[1]);
                                int timetotal = hour * 60 + minu;
                                long timetotalLong = timetotal;
                                workeTotal += timetotalLong;
                                double worktime = timetotal;
                                weekTotal1 += worktime;

                                // isR_weekRate 1 selects weekly overtime by multipliers from the
                                // c_weekly tax text. Any other value selects the fixed hourly
                                // amounts in the weekly money columns.
                                boolean fixedWeeklyMoney = true;
                                if (isR_weekRate == 1){
                                    fixedWeeklyMoney = false;
                                }else {
                                    fixedWeeklyMoney = true;
                                }

                                double paid;
                                int totalOvertime;
                                double weeklyOverMinutes;
                                // Starts as the whole entry. Daily branches that do not assign it
                                // leave the entire entry counted as daily overtime; the others
                                // overwrite it.
                                double dailyOverMinutes = worktime;
                                double overTimePayment;
                                double weeklyOverTimePayment;
                                double dailyOverTimePayment;
                                // overtimeFree 1 pays the plain rate for every minute and reports
                                // no overtime. Example: 7:30 at rate 20 pays 7.5 * 20 = 150.
                                if (overTimeFree == 1) {
                                    paid = (hour + minu / 60.0) * ratePerHour1;
                                    totalOvertime = 0;
                                    weeklyOverMinutes = 0.0;
                                    weeklyOverTimePayment = 0.0;
                                    overTimePayment = 0.0;
                                    dailyOverTimePayment = 0.0;
                                    dailyOverMinutes = 0.0;
                                } else {
                                    // basePaid is the entry at its own rate. Every weekly and
                                    // daily figure below is an extra added on top of it, not a
                                    // replacement.
                                    double workHours = worktime / 60.0;
                                    double basePaid = workHours * ratePerHour1;
                                    double week1;
                                    double week2;
                                    if (fixedWeeklyMoney) {
                                        // weekly overtime paid with fixed hourly amounts
                                        if (weeklyOverFirstMoneyHour > 0 && weeklyOverSecondMoneyHour > 0) {
                                            // The two tiers are sorted by hour, so either column
                                            // may hold the lower threshold. smallTax is the amount
                                            // paired with the lower hour and bigTax the one paired
                                            // with the higher. With fixed amounts, the extra per
                                            // overtime hour is the amount minus the entry's rate.
                                            int minHour = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                            double smallTax = weeklyOverSecondMoney;
                                            double bigTax = weeklyOverFirstMoney;
                                            if (minHour == weeklyOverFirstMoneyHour) {
                                                smallTax = weeklyOverFirstMoney;
                                                bigTax = weeklyOverSecondMoney;
                                            }
                                            int smallHour = minHour * 60;
                                            int bigHour = maxHour * 60;
                                            // The case depends on where the week's running total
                                            // lands. At or under the lower threshold there is no
                                            // weekly overtime. Up to the higher threshold only the
                                            // lower tier pays. Beyond it, the split depends on
                                            // where the total stood before this entry.
                                            if (weekTotal1 <= smallHour) {
                                                weeklyOverMinutes = 0.0;
                                                week1 = 0.0;
                                                week2 = 0.0;
                                            } else if (weekTotal1 <= bigHour) {
                                                // If the week crossed the lower threshold during
                                                // this entry, only the part above it counts.
                                                // Example: thresholds 40 h and 50 h, amounts 30 and
                                                // 40, rate 20. With 38 h earlier and a 10 h entry
                                                // the total is 2880 minutes; 480 are over and pay 8
                                                // * (30 - 20) = 80.
                                                if (weekTotal1 - worktime <= smallHour) {
                                                    weeklyOverMinutes = weekTotal1 - smallHour;
                                                    week1 = weeklyOverMinutes / 60.0 * (smallTax - ratePerHour1);
                                                } else {
                                                    week1 = workHours * (smallTax - ratePerHour1);
                                                    weeklyOverMinutes = worktime;
                                                }
                                                week2 = 0.0;
                                            } else {
                                                // tempTotal is the week before this entry. Example
                                                // with the same tiers: 45 h earlier plus 8 h gives
                                                // 3180 minutes, and tempTotal 2700 lies between the
                                                // thresholds. The lower tier pays (3000 - 2700) / 60
                                                // * 10 = 50 and the upper (3180 - 3000) / 60 * 20 =
                                                // 60, with all 480 minutes weekly overtime.
                                                double tempTotal = weekTotal1 - worktime;
                                                // When one entry crosses both thresholds, the full
                                                // band between them pays the lower tier and the rest
                                                // pays the upper tier.
                                                if (tempTotal <= smallHour) {
                                                    weeklyOverMinutes = weekTotal1 - smallHour;
                                                    week1 = (bigHour - smallHour) / 60.0 * (smallTax - ratePerHour1);
                                                    week2 = (weekTotal1 - bigHour) / 60.0 * (bigTax - ratePerHour1);
                                                } else if (tempTotal <= bigHour) {
                                                    week1 = (bigHour - tempTotal) / 60.0 * (smallTax - ratePerHour1);
                                                    week2 = (weekTotal1 - bigHour) / 60.0 * (bigTax - ratePerHour1);
                                                    weeklyOverMinutes = worktime;
                                                } else {
                                                    week2 = workHours * (bigTax - ratePerHour1);
                                                    weeklyOverMinutes = worktime;
                                                    week1 = 0.0;
                                                }
                                            }
                                        } else if (weeklyOverFirstMoneyHour == 0 && weeklyOverSecondMoneyHour == 0) {
                                            weeklyOverMinutes = 0.0;
                                            week1 = 0.0;
                                            week2 = 0.0;
                                        } else {
                                            // With only one hour set, the larger hour and its
                                            // amount form a single threshold. If one hour is zero
                                            // the other is used. The amount starts as the second
                                            // column's and switches to the first when the first
                                            // hour is the larger.
                                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                            double maxMoney = weeklyOverSecondMoney;
                                            if (maxHour == weeklyOverFirstMoneyHour) {
                                                maxMoney = weeklyOverFirstMoney;
                                            }
                                            double maxMinutes = maxHour * 60;
                                            if (weekTotal1 <= maxMinutes) {
                                                weeklyOverMinutes = 0.0;
                                                week1 = 0.0;
                                            } else if (weekTotal1 - worktime > maxMinutes) {
                                                week1 = workHours * (maxMoney - ratePerHour1);
                                                weeklyOverMinutes = worktime;
                                            } else {
                                                weeklyOverMinutes = weekTotal1 - maxMinutes;
                                                week1 = weeklyOverMinutes / 60.0 * (maxMoney - ratePerHour1);
                                            }
                                            week2 = 0.0;
                                        }
                                    } else if (c_weeklyOverFirstHour > 0 && c_weeklyOverSecondHour > 0) {
                                        // weekly overtime paid with rate multipliers
                                        int minHour = Math.min(c_weeklyOverFirstHour, c_weeklyOverSecondHour);
                                        // The tax text for the lower hour becomes weekOver1 and
                                        // the other becomes weekOver2. Each extra is rate *
                                        // (multiplier - 1) per overtime hour, so a multiplier of
                                        // 1.5 at rate 20 adds 10 per hour.
                                        int maxHour = Math.max(c_weeklyOverFirstHour, c_weeklyOverSecondHour);
                                        double weekOver1;
                                        double weekOver2;
                                        if (minHour == c_weeklyOverFirstHour) {
                                            // The text left by Utils.removeTaxSymbol must parse as
                                            // a double, or NumberFormatException propagates to the
                                            // caller of this method.
                                            weekOver1 = Double.parseDouble(Utils.removeTaxSymbol(c_weeklyOverFirstTax));
                                            weekOver2 = Double.parseDouble(Utils.removeTaxSymbol(c_weeklyOverSecondTax));
                                        } else {
                                            weekOver2 = Double.parseDouble(Utils.removeTaxSymbol(c_weeklyOverFirstTax));
                                            weekOver1 = Double.parseDouble(Utils.removeTaxSymbol(c_weeklyOverSecondTax));
                                        }
                                        int weekHour1 = minHour * 60;
                                        int weekHour2 = maxHour * 60;
                                        if (weekTotal1 <= weekHour1) {
                                            weeklyOverMinutes = 0.0;
                                            week2 = 0.0;
                                            week1 = 0.0;
                                        } else if (weekTotal1 <= weekHour2) {
                                            // The strict < here and the <= in the fixed branch
                                            // give the same split. When the week sat exactly on
                                            // the threshold before this entry, both treat the
                                            // whole entry as overtime at the lower tier.
                                            if (weekTotal1 - worktime < weekHour1) {
                                                weeklyOverMinutes = weekTotal1 - weekHour1;
                                                week1 = weeklyOverMinutes / 60.0 * ratePerHour1 * (weekOver1 - 1.0);
                                            } else {
                                                week1 = basePaid * (weekOver1 - 1.0);
                                                weeklyOverMinutes = worktime;
                                            }
                                            week2 = 0.0;
                                        } else {
                                            // Example: thresholds 40 h and 50 h at multipliers 1.5
                                            // and 2, rate 20. 38 h earlier plus a 14 h entry gives
                                            // 3120 minutes, and tempTotal 2280 is under the lower
                                            // threshold. The lower tier pays 10 * 20 * 0.5 = 100,
                                            // the upper 2 * 20 * 1 = 40, and 720 minutes count as
                                            // weekly overtime.
                                            double tempTotal = weekTotal1 - worktime;
                                            if (tempTotal <= weekHour1) {
                                                week1 = (weekHour2 - weekHour1) / 60.0 * ratePerHour1 * (weekOver1 - 1.0);
                                                week2 = (weekTotal1 - weekHour2) / 60.0 * ratePerHour1 * (weekOver2 - 1.0);
                                                weeklyOverMinutes = weekTotal1 - weekHour1;
                                            } else if (tempTotal <= weekHour2) {
                                                week2 = (weekTotal1 - weekHour2) / 60.0 * ratePerHour1 * (weekOver2 - 1.0);
                                                week1 = (weekHour2 - tempTotal) / 60.0 * ratePerHour1 * (weekOver1 - 1.0);
                                                weeklyOverMinutes = worktime;
                                            } else {
                                                week2 = (weekOver2 - 1.0) * basePaid;
                                                weeklyOverMinutes = worktime;
                                                week1 = 0.0;
                                            }
                                        }
                                    } else if (c_weeklyOverFirstHour == 0 && c_weeklyOverSecondHour == 0) {
                                        // Both hours at zero turn multiplier weekly overtime off.
                                        weeklyOverMinutes = 0.0;
                                        week1 = 0.0;
                                        week2 = 0.0;
                                    } else {
                                        // A single multiplier tier: the larger hour and its own
                                        // tax text are used. Example: 40 h at 1.5, rate 20, with
                                        // 39 h earlier and a 2 h entry. That gives 60 overtime
                                        // minutes and 1 * 20 * 0.5 = 10 extra.
                                        int maxHour = Math.max(c_weeklyOverFirstHour, c_weeklyOverSecondHour);
                                        double maxRate;
                                        if (maxHour == c_weeklyOverFirstHour) {
                                            maxRate = Double.parseDouble(Utils.removeTaxSymbol(c_weeklyOverFirstTax));
                                        } else {
                                            maxRate = Double.parseDouble(Utils.removeTaxSymbol(c_weeklyOverSecondTax));
                                        }
                                        double maxMinutes = maxHour * 60;
                                        if (weekTotal1 > maxMinutes) {
                                            if (weekTotal1 - worktime <= maxMinutes) {
                                                weeklyOverMinutes = weekTotal1 - maxMinutes;
                                                week1 = weeklyOverMinutes / 60.0 * ratePerHour1 * (maxRate - 1.0);
                                            } else {
                                                week1 = (maxRate - 1.0) * basePaid;
                                                weeklyOverMinutes = worktime;
                                            }
                                        } else {
                                            week1 = 0.0;
                                            weeklyOverMinutes = 0.0;
                                        }
                                        week2 = 0.0;
                                    }

                                    // Daily overtime uses the day's running total workeTotal and
                                    // the entry's minutes timetotalLong, in the same way as the
                                    // weekly tiers. It always uses multipliers from the c_daily
                                    // tax text; the fixed-amount option applies only to weekly
                                    // overtime.
                                    double day1;
                                    double day2;
                                    if (c_dailyOverFirstHour > 0 && c_dailyOverSecondHour > 0) {
                                        int minHour = Math.min(c_dailyOverFirstHour, c_dailyOverSecondHour);
                                        int maxHour = Math.max(c_dailyOverFirstHour, c_dailyOverSecondHour);
                                        double dayOver1;
                                        double dayOver2;
                                        if (minHour == c_dailyOverFirstHour) {
                                            dayOver1 = Double.parseDouble(Utils.removeTaxSymbol(c_dailyOverFirstTax));
                                            dayOver2 = Double.parseDouble(Utils.removeTaxSymbol(c_dailyOverSecondTax));
                                        } else {
                                            dayOver2 = Double.parseDouble(Utils.removeTaxSymbol(c_dailyOverFirstTax));
                                            dayOver1 = Double.parseDouble(Utils.removeTaxSymbol(c_dailyOverSecondTax));
                                        }
                                        int dayHour1 = minHour * 60;
                                        int dayHour2 = maxHour * 60;
                                        long dayLimit1 = dayHour1;
                                        // dailyOverMinutes is set to the part above the lower
                                        // threshold only when the day crossed that threshold
                                        // during this entry. In the other over-threshold cases it
                                        // keeps its starting value, the whole entry.
                                        if (workeTotal > dayLimit1) {
                                            if (workeTotal <= dayHour2) {
                                                if (workeTotal - timetotalLong < dayLimit1) {
                                                    dailyOverMinutes = workeTotal - dayLimit1;
                                                    day1 = dailyOverMinutes / 60.0 * ratePerHour1 * (dayOver1 - 1.0);
                                                } else {
                                                    day1 = basePaid * (dayOver1 - 1.0);
                                                }
                                                day2 = 0.0;
                                            } else {
                                                // Example: daily thresholds 8 h and 12 h at 1.5 and
                                                // 2, rate 20; 10 h earlier plus a 4 h entry gives
                                                // 840 minutes. tempTotal 600 lies between the
                                                // thresholds, so overSecond is 120. The lower tier
                                                // pays (240 - 120) / 60 * 20 * 0.5 = 20 and the
                                                // upper 120 / 60 * 20 * 1 = 40, with all 240 minutes
                                                // daily overtime.
                                                long tempTotal = workeTotal - timetotalLong;
                                                if (tempTotal <= dayLimit1) {
                                                    day2 = (workeTotal - dayHour2) / 60.0 * ratePerHour1 * (dayOver2 - 1.0);
                                                    dailyOverMinutes = workeTotal - dayLimit1;
                                                    day1 = (dayHour2 - dayHour1) / 60.0 * ratePerHour1 * (dayOver1 - 1.0);
                                                } else if (tempTotal <= dayHour2) {
                                                    long overSecond = workeTotal - dayHour2;
                                                    day1 = (timetotalLong - overSecond) / 60.0 * ratePerHour1 * (dayOver1 - 1.0);
                                                    day2 = overSecond / 60.0 * ratePerHour1 * (dayOver2 - 1.0);
                                                } else {
                                                    day2 = (dayOver2 - 1.0) * basePaid;
                                                    day1 = 0.0;
                                                }
                                            }
                                        } else {
                                            day1 = 0.0;
                                            day2 = 0.0;
                                            dailyOverMinutes = 0.0;
                                        }
                                    } else if (c_dailyOverFirstHour != 0 || c_dailyOverSecondHour != 0) {
                                        int maxHour = Math.max(c_dailyOverFirstHour, c_dailyOverSecondHour);
                                        double maxRate;
                                        if (maxHour == c_dailyOverFirstHour) {
                                            maxRate = Double.parseDouble(Utils.removeTaxSymbol(c_dailyOverFirstTax));
                                        } else {
                                            maxRate = Double.parseDouble(Utils.removeTaxSymbol(c_dailyOverSecondTax));
                                        }
                                        long maxLimit = maxHour * 60;
                                        if (workeTotal > maxLimit) {
                                            if (workeTotal - timetotalLong <= maxLimit) {
                                                dailyOverMinutes = workeTotal - maxLimit;
                                                day1 = dailyOverMinutes / 60.0 * ratePerHour1 * (maxRate - 1.0);
                                            } else {
                                                day1 = (maxRate - 1.0) * basePaid;
                                            }
                                        } else {
                                            day1 = 0.0;
                                            dailyOverMinutes = 0.0;
                                        }
                                        day2 = 0.0;
                                    } else {
                                        // No daily thresholds means no daily overtime for this
                                        // entry.
                                        day1 = 0.0;
                                        day2 = 0.0;
                                        dailyOverMinutes = 0.0;
                                    }

                                    weeklyOverTimePayment = week1 + week2;
                                    // The weekly and daily minute counts are added together, so
                                    // minutes past both a weekly and a daily threshold appear in
                                    // each.
                                    totalOvertime = (int) (weeklyOverMinutes + dailyOverMinutes);
                                    dailyOverTimePayment = day1 + day2;
                                    overTimePayment = weeklyOverTimePayment + day1 + day2;
                                    // paid is basePaid plus every weekly and daily extra;
                                    // overTimePayment is the same sum without basePaid.
                                    paid = basePaid + week1 + week2 + day1 + day2;
                                }

                                // Durations are written as hours and two-digit minutes. 125
                                // minutes becomes "2:05", and zero stays "0:00".
                                DecimalFormat df = new DecimalFormat("00");
                                String times = "0:00";
                                if (totalOvertime > 0) {
                                    times = totalOvertime / 60 + ":" + df.format(totalOvertime % 60);
                                }
                                String weekOverTime;
                                if (weeklyOverMinutes > 0.0) {
                                    int timesw = (int) weeklyOverMinutes;
                                    weekOverTime = timesw / 60 + ":" + df.format(timesw % 60);
                                } else {
                                    weekOverTime = "0:00";
                                }
                                String dayOverTime;
                                if (dailyOverMinutes > 0.0) {
                                    int timesw = (int) dailyOverMinutes;
                                    dayOverTime = timesw / 60 + ":" + df.format(timesw % 60);
                                } else {
                                    dayOverTime = "0:00";
                                }

                                // Only entries inside the requested range become maps. Others in
                                // the same week or day were walked only to build the running
                                // totals.
                                if (logStartTime >= beginTime && logStartTime < endTime) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("uuid", id_uuid);
                                    map.put("_id", _id);
                                    map.put("worked", worked);
                                    map.put("startTime", logStartTime);
                                    map.put("endTime", logEndTime);
                                    map.put("paid", paid);
                                    // Under this key the overtime is h:mm text, while
                                    // totalOvertime carries the same amount as an int of minutes.
                                    map.put("overTime", times);
                                    map.put("isPaid", isPaid);
                                    map.put("breakTime", breaktime);
                                    map.put("notes", notes);
                                    map.put("rate", ratePerHour1);
                                    map.put("overtimePaid", overTimePayment);
                                    map.put("clientName", clientName);
                                    map.put("clientUuid", clientUuid);
                                    map.put("isInvoice", isInvoice);
                                    map.put("totalOvertime", totalOvertime);
                                    map.put("dailyOvertime", dayOverTime);
                                    map.put("weeklyOvertime", weekOverTime);
                                    map.put("dot_paid", dailyOverTimePayment);
                                    map.put("wot_paid", weeklyOverTimePayment);
                                    // Maps are added week by week, day by day and in start order
                                    // inside each day, so the list is sorted by startTime.
                                    mapList.add(map);
                                }

                            } while (c1.moveToNext());

                        }
                        // Each day cursor is closed before the next day is read; the week cursor
                        // is closed after its own loop.
                        c1.close();
                    } while (c.moveToNext());
                }
                c.close();
            } while (entryCur.moveToNext());


        }

        entryCur.close();
        return mapList;
    }

    /**
     * Prices each row of getInvoiceSelectEntry, the client's open entries plus those already on
     * invoiceUuid, newest start first. Each entry is priced on its own: the day and week totals
     * before it are summed afresh from all live entries of the client. The map holds uuid, _id,
     * startTime, worked, isPaid, paid (base plus every extra), overTime (daily plus weekly
     * overtime minutes as an int) and totalmoney (base pay only).
     */
    public static List<Map<String, Object>> getEntryWithPaidOneByOne(Context context,String clientUuid,String invoiceUuid) {
        Boolean c_isPaid = false;
        SharedPreferences sp = Utils.getSharedPreferences(context);
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        // The client row supplies the pay-period settings that decide the week start. The rate and
        // thresholds come from each entry row below.
        Cursor cursor_client = ClientsDao.getClientDataByUuid(context, clientUuid);
        long payPeriodDate = 0;
        int payPeriodType = 1;
        int payPeriodNum = 1;
        if (cursor_client.getCount() > 0){
            cursor_client.moveToFirst();
            int r_isDaily = cursor_client.getInt(cursor_client.getColumnIndex("r_isDaily"));
            double ratePerHour = cursor_client.getDouble(cursor_client.getColumnIndex("ratePerHour"));
            double r_weekRate = cursor_client.getDouble(cursor_client.getColumnIndex("r_weekRate"));

            int dailyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverFirstHour"));
            int dailyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverSecondHour"));
            String dailyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverFirstTax"));
            String dailyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverSecondTax"));

            int weeklyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverFirstHour"));
            int weeklyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverSecondHour"));
            String weeklyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverFirstTax"));
            String weeklyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverSecondTax"));


            payPeriodType = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodStly"));
            payPeriodNum = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodNum1"));
            payPeriodDate = cursor_client.getLong(cursor_client.getColumnIndex("payPeriodDate"));
        }
        cursor_client.close();
        Cursor entryCur = getInvoiceSelectEntry(context,clientUuid,invoiceUuid);
        if (entryCur.getCount() > 0) {
            entryCur.moveToFirst();
            do {
                String id_uuid = entryCur.getString(entryCur.getColumnIndex("uuid"));
                long _id = entryCur.getLong(entryCur.getColumnIndex("_id"));
                String worked = entryCur.getString(entryCur.getColumnIndex("worked"));
                int isPaid = entryCur.getInt(entryCur.getColumnIndex("isPaid"));
                long startTime = entryCur.getLong(entryCur.getColumnIndex("startTime"));
                double ratePerHour = entryCur.getDouble(entryCur.getColumnIndex("ratePerHour"));
                int overTimeFree = entryCur.getInt(entryCur.getColumnIndex("overtimeFree"));

                int dailyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverFirstHour"));
                int dailyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverSecondHour"));
                String dailyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("dailyOverFirstTax"));
                String dailyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("dailyOverSecondTax"));

                int weeklyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstHour"));
                int weeklyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondHour"));
                String weeklyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverFirstTax"));
                String weeklyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverSecondTax"));

                int isR_weekRate = entryCur.getInt(entryCur.getColumnIndex("isR_weekRate"));
                int weeklyOverSecondMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondMoneyHour"));
                double weeklyOverSecondMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverSecondMoney"));
                int weeklyOverFirstMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstMoneyHour"));
                double weeklyOverFirstMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverFirstMoney"));

                // The result is used as a count of minutes, as the divisions by 60.0 below show.
                int totalTime = Utils.getWorked(worked);
                // Starts as the whole entry. Daily branches that do not assign it leave the entire
                // entry counted as daily overtime.
                int applyDailyOverHour = totalTime;
                int applyWeekOverHour;
                double totalHourPay;
                double weekOverTimePayA;
                double weekOverTimePayB;
                double dailyOverTimePayA;
                double dailyOverTimePayB;
                // overtimeFree 1 gives base pay only and zero overtime minutes, without running
                // the day and week queries.
                if (overTimeFree == 1){
                    totalHourPay = ratePerHour * totalTime / 60.0;
                    weekOverTimePayA = 0;
                    weekOverTimePayB = 0;
                    dailyOverTimePayB = 0;
                    applyWeekOverHour = 0;
                    applyDailyOverHour = 0;
                    dailyOverTimePayA = 0;
                }else {
                    Calendar currentTime = Utils.resetCalendar(startTime);
                    // beginTimeStamp is read before currentTime is moved to the week start, so it
                    // stays the start of the entry's day.
                    long beginTimeStamp = currentTime.getTimeInMillis();
                    int currentDay = currentTime.get(Calendar.DAY_OF_WEEK);//获取当前时间是星期几，从周日到周六依次计数为1-7

                    // minutes worked earlier on the same day
                    Cursor c = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTimeStamp, startTime);
                    // d_totalTime sums only the client's entries that started earlier the same
                    // day, invoiced or not. The current entry is added later as dayTotal.
                    int d_totalTime = 0;
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            d_totalTime += Utils.getWorked(c.getString(c.getColumnIndex("worked")));
                        } while (c.moveToNext());
                    }
                    c.close();

                    int weekFirstDay;
                    // Same week-start rules as in getEntryWithPaidDuringTime; the weekday numbers
                    // follow Calendar.DAY_OF_WEEK.
                    switch (payPeriodType){
                        case 1:
                            weekFirstDay = Entity.getFirstWeelDay(payPeriodNum);
                            break;
                        case 2:
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(payPeriodDate);
                            calendar.add(Calendar.DAY_OF_MONTH,1);
                            weekFirstDay = calendar.get(Calendar.DAY_OF_WEEK);
                            break;
                        case 3:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        case 4:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        case 5:
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTimeInMillis(payPeriodDate);
                            calendar1.add(Calendar.DAY_OF_MONTH,1);
                            weekFirstDay = calendar1.get(Calendar.DAY_OF_WEEK);
                            break;
                        case 6:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        default:
                            weekFirstDay = 1;
                            break;
                    }
                    // Moves back to the latest weekFirstDay on or before the entry's day, at most
                    // six days. Example: a Saturday (7) with weeks starting Sunday (1) moves by
                    // -6.
                    if (currentDay >= weekFirstDay) {
                        int d = weekFirstDay - currentDay;
                        currentTime.add(Calendar.DAY_OF_MONTH, d);
                    } else {
                        int d = weekFirstDay - currentDay - 7;
                        currentTime.add(Calendar.DAY_OF_MONTH, d);
                    }
                    long beginTime1 = currentTime.getTimeInMillis();

                    // 计算周总时长
                    Cursor c1 = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTime1, startTime);
                    // w_totalTime covers the pay week from its first day up to, but not including,
                    // this entry's start. An earlier entry on the same day therefore counts in
                    // both totals.
                    int w_totalTime = 0;
                    if (c1.getCount() > 0) {
                        c1.moveToFirst();
                        do {
                            String start_worked = c1.getString(c1.getColumnIndex("worked"));
                            w_totalTime += Utils.getWorked(start_worked);
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Example: a 90-minute entry at rate 20 gives totalHours 1.5 and totalHourPay
                    // 30.
                    double totalHours = totalTime / 60.0;
                    totalHourPay = totalHours * ratePerHour;
                    int weekTotal = w_totalTime + totalTime;
                    // isR_weekRate 1 uses multipliers parsed from the weekly tax text. Any other
                    // value, 0 included, uses the fixed weekly amounts.
                    if (isR_weekRate==1){
                        // weekly overtime paid with rate multipliers
                        if (weeklyOverFirstHour>0&&weeklyOverSecondHour>0){
                            // The lower hour pairs with smallTax and the higher with bigTax,
                            // whichever column holds them. Example: first 50 h at 2 and second 40
                            // h at 1.5 give smallTax 1.5 for 40 h and bigTax 2 for 50 h.
                            int minHour = Math.min(weeklyOverFirstHour, weeklyOverSecondHour);
                            int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                            double smallTax;
                            double bigTax;
                            if (minHour == weeklyOverFirstHour) {
                                smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            } else {
                                bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            }
                            int smallHour = minHour * 60;
                            int bigHour = maxHour * 60;
                            // No overtime while the week stays at or under the lower threshold,
                            // and the lower tier only up to the higher one. Beyond that, the split
                            // depends on w_totalTime, the week before this entry.
                            if (weekTotal <= smallHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                                weekOverTimePayB = 0;
                            } else if (weekTotal <= bigHour) {
                                // Example: lower threshold 40 h at 1.5, rate 20, with 39 h earlier
                                // and a 2 h entry. weekTotal is 2460, so 60 minutes are over and
                                // pay 1 * 20 * 0.5 = 10.
                                if (w_totalTime < smallHour) {
                                    applyWeekOverHour = weekTotal - smallHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (smallTax - 1.0);
                                } else {
                                    weekOverTimePayA = totalHourPay * (smallTax - 1.0);
                                    applyWeekOverHour = totalTime;
                                }
                                weekOverTimePayB = 0;
                            } else if (w_totalTime <= smallHour) {
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = (smallTax - 1.0) * ((bigHour - smallHour) / 60.0 * ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                            } else if (w_totalTime <= bigHour) {
                                weekOverTimePayA = (smallTax - 1.0) * ((bigHour - w_totalTime) / 60.0 * ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                                applyWeekOverHour = totalTime;
                            } else {
                                weekOverTimePayB = totalHourPay * (bigTax - 1.0);
                                applyWeekOverHour = totalTime;
                                weekOverTimePayA = 0;
                            }
                        }else if (weeklyOverFirstHour==0&&weeklyOverSecondHour==0){
                            applyWeekOverHour = 0;
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                        }else {
                            // A single weekly threshold: the larger hour with its own multiplier,
                            // turned into minutes in place below.
                            int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                            double maxRate;
                            if (maxHour == weeklyOverFirstHour){
                                maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                            }else {
                                maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            }
                            maxHour*=60;
                            if (weekTotal <= maxHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                            } else if (w_totalTime <= maxHour) {
                                applyWeekOverHour = weekTotal - maxHour;
                                weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (maxRate - 1.0);
                            } else {
                                weekOverTimePayA = totalHourPay * (maxRate - 1.0);
                                applyWeekOverHour = totalTime;
                            }
                            weekOverTimePayB = 0;
                        }
                    }else {
                        // weekly overtime paid with fixed hourly amounts
                        if (weeklyOverFirstMoneyHour>0&&weeklyOverSecondMoneyHour>0){
                            // Fixed amounts: the extra per overtime hour is the tier amount minus
                            // the entry's rate, not a multiple of the rate. Example: amount 30 at
                            // rate 20 adds 10 per overtime hour.
                            int minHour = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            // The defaults assume the second hour is the lower one and are swapped
                            // when the first hour is lower. Equal hours take the first column as
                            // smallTax, since minHour then equals the first hour.
                            double smallTax = weeklyOverSecondMoney;
                            double bigTax = weeklyOverFirstMoney;
                            if (minHour == weeklyOverFirstMoneyHour) {
                                smallTax = weeklyOverFirstMoney;
                                bigTax = weeklyOverSecondMoney;
                            }
                            int smallHour = minHour * 60;
                            int bigHour = maxHour * 60;
                            if (weekTotal <= smallHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                                weekOverTimePayB = 0;
                            } else if (weekTotal <= bigHour) {
                                // Example: lower threshold 40 h with amount 30, rate 20, 38 h
                                // earlier and a 3 h entry. weekTotal is 2460, so 60 minutes are
                                // over and pay 1 * (30 - 20) = 10.
                                if (w_totalTime < smallHour) {
                                    applyWeekOverHour = weekTotal - smallHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * (smallTax - ratePerHour);
                                } else {
                                    weekOverTimePayA = totalHours * (smallTax - ratePerHour);
                                    applyWeekOverHour = totalTime;
                                }
                                weekOverTimePayB = 0;
                            } else if (w_totalTime <= smallHour) {
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = (bigHour - smallHour) / 60.0 * (smallTax - ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                            } else if (w_totalTime <= bigHour) {
                                weekOverTimePayA = (bigHour - w_totalTime) / 60.0 * (smallTax - ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                                applyWeekOverHour = totalTime;
                            } else {
                                weekOverTimePayB = totalHours * (bigTax - ratePerHour);
                                applyWeekOverHour = totalTime;
                                weekOverTimePayA = 0;
                            }
                        }else if (weeklyOverFirstMoneyHour==0&&weeklyOverSecondMoneyHour==0){
                            applyWeekOverHour = 0;
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                        }else {
                            // Single fixed tier from the larger hour. The amount is the second
                            // column's unless the first hour is the larger.
                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            double maxMoney = weeklyOverSecondMoney;
                            if (maxHour == weeklyOverFirstMoneyHour){
                                maxMoney = weeklyOverFirstMoney;
                            }
                            maxHour*=60;
                            if (weekTotal > maxHour){
                                if (w_totalTime <= maxHour){
                                    applyWeekOverHour = weekTotal - maxHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * (maxMoney - ratePerHour);
                                }else {
                                    weekOverTimePayA = totalHours * (maxMoney - ratePerHour);
                                    applyWeekOverHour = totalTime;
                                }
                            } else {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                            }
                            weekOverTimePayB = 0;
                        }
                    }

                    // dayTotal is the day's minutes including this entry. Daily overtime always
                    // uses multipliers from the daily tax text.
                    int dayTotal = d_totalTime + totalTime;
                    if (dailyOverFirstHour>0&&dailyOverSecondHour>0){
                        int minHour = Math.min(dailyOverFirstHour, dailyOverSecondHour);
                        int maxHour = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                        double smallTax0;
                        double bigTax0;
                        if (minHour == dailyOverFirstHour) {
                            smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                            bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        } else {
                            bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                            smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        }
                        int smallHour0 = minHour * 60;
                        int bigHour0 = maxHour * 60;
                        double smallPaid = 0;
                        if (dayTotal <= smallHour0) {
                            applyDailyOverHour = 0;
                            dailyOverTimePayB = 0;
                        } else if (dayTotal <= bigHour0) {
                            // When the day was already past the lower threshold before this entry,
                            // applyDailyOverHour keeps its starting value, the whole entry.
                            if (d_totalTime <= smallHour0) {
                                applyDailyOverHour = dayTotal - smallHour0;
                                smallPaid = applyDailyOverHour / 60.0 * ratePerHour * (smallTax0 - 1.0);
                            } else {
                                smallPaid = totalHourPay * (smallTax0 - 1.0);
                            }
                            dailyOverTimePayB = 0;
                        } else if (d_totalTime <= smallHour0) {
                            applyDailyOverHour = dayTotal - smallHour0;
                            smallPaid = (bigHour0 - smallHour0) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                            dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                        } else if (d_totalTime <= bigHour0) {
                            dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                            smallPaid = (bigHour0 - d_totalTime) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                        } else {
                            // Already past the higher threshold: the whole entry pays the upper
                            // multiplier, and smallPaid stays 0.
                            dailyOverTimePayB = (bigTax0 - 1.0) * totalHourPay;
                        }
                        // smallPaid starts at 0, so the no-overtime path ends with a zero
                        // lower-tier payment.
                        dailyOverTimePayA = smallPaid;
                    }else if (dailyOverFirstHour != 0 || dailyOverSecondHour != 0){
                        // Example: a single daily threshold of 8 h at 1.5, rate 20, with 7 h
                        // earlier and a 2 h entry. dayTotal is 540, so 60 minutes are over and pay
                        // 1 * 20 * 0.5 = 10.
                        int max_h = Math.max(dailyOverFirstHour,dailyOverSecondHour);
                        double max_p;
                        if (max_h == dailyOverFirstHour) {
                            max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                        } else {
                            max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        }
                        max_h *= 60;
                        if (dayTotal > max_h) {
                            if (d_totalTime <= max_h) {
                                applyDailyOverHour = dayTotal - max_h;
                                dailyOverTimePayA = applyDailyOverHour / 60.0 * ratePerHour * (max_p - 1.0);
                            } else {
                                dailyOverTimePayA = (max_p - 1.0) * totalHourPay;
                            }
                            dailyOverTimePayB = 0;
                        } else {
                            dailyOverTimePayA = 0;
                            dailyOverTimePayB = 0;
                            applyDailyOverHour = 0;
                        }
                    }else {
                        dailyOverTimePayA = 0;
                        dailyOverTimePayB = 0;
                        applyDailyOverHour = 0;
                    }
                }

                // paid adds base pay and every extra, while totalmoney keeps base pay alone. The
                // difference between the two is the overtime pay.
                double remainPaidTotal = totalHourPay + weekOverTimePayA + weekOverTimePayB + dailyOverTimePayA + dailyOverTimePayB;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uuid", id_uuid);
                map.put("_id", _id);
                map.put("startTime", startTime);
                map.put("paid", remainPaidTotal);
                map.put("worked", worked);
                // An int of minutes, daily plus weekly, so minutes over both limits count twice.
                // getEntryWithPaidDuringTime stores h:mm text under the same key.
                map.put("overTime", applyDailyOverHour + applyWeekOverHour);
                map.put("isPaid", isPaid);
                map.put("totalmoney", totalHourPay);
                mapList.add(map);

            } while (entryCur.moveToNext());
        }
        entryCur.close();
        return mapList;
    }

    /**
     * Same pricing and map keys as getEntryWithPaidOneByOne, applied to
     * getInvoiceSelectEntryUnInvoice. Only the client's live entries that are neither invoiced nor
     * paid are listed, newest start first. The earlier-day and earlier-week totals still include
     * every live entry of the client, invoiced or paid ones as well.
     */
    public static List<Map<String, Object>> getEntryWithPaidOneByOneWhichUnInvoice(Context context,String clientUuid) {
        Boolean c_isPaid = false;
        SharedPreferences sp = Utils.getSharedPreferences(context);
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        Cursor cursor_client = ClientsDao.getClientDataByUuid(context, clientUuid);
        long payPeriodDate = 0;
        int payPeriodType = 1;
        int payPeriodNum = 1;
        if (cursor_client.getCount() > 0){
            cursor_client.moveToFirst();
            int r_isDaily = cursor_client.getInt(cursor_client.getColumnIndex("r_isDaily"));
            double ratePerHour = cursor_client.getDouble(cursor_client.getColumnIndex("ratePerHour"));
            double r_weekRate = cursor_client.getDouble(cursor_client.getColumnIndex("r_weekRate"));

            int dailyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverFirstHour"));
            int dailyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverSecondHour"));
            String dailyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverFirstTax"));
            String dailyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverSecondTax"));

            int weeklyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverFirstHour"));
            int weeklyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverSecondHour"));
            String weeklyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverFirstTax"));
            String weeklyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverSecondTax"));


            payPeriodType = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodStly"));
            payPeriodNum = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodNum1"));
            payPeriodDate = cursor_client.getLong(cursor_client.getColumnIndex("payPeriodDate"));
        }
        cursor_client.close();
        Cursor entryCur = getInvoiceSelectEntryUnInvoice(context,clientUuid);
        if (entryCur.getCount() > 0) {
            entryCur.moveToFirst();
            do {
                String id_uuid = entryCur.getString(entryCur.getColumnIndex("uuid"));
                long _id = entryCur.getLong(entryCur.getColumnIndex("_id"));
                String worked = entryCur.getString(entryCur.getColumnIndex("worked"));
                int isPaid = entryCur.getInt(entryCur.getColumnIndex("isPaid"));
                long startTime = entryCur.getLong(entryCur.getColumnIndex("startTime"));
                double ratePerHour = entryCur.getDouble(entryCur.getColumnIndex("ratePerHour"));

                int overTimeFree = entryCur.getInt(entryCur.getColumnIndex("overtimeFree"));

                int dailyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverFirstHour"));
                int dailyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverSecondHour"));
                String dailyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("dailyOverFirstTax"));
                String dailyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("dailyOverSecondTax"));

                int weeklyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstHour"));
                int weeklyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondHour"));
                String weeklyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverFirstTax"));
                String weeklyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverSecondTax"));

                int isR_weekRate = entryCur.getInt(entryCur.getColumnIndex("isR_weekRate"));
                int weeklyOverSecondMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondMoneyHour"));
                double weeklyOverSecondMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverSecondMoney"));
                int weeklyOverFirstMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstMoneyHour"));
                double weeklyOverFirstMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverFirstMoney"));

                // totalTime is the entry's length in minutes, and applyDailyOverHour starts as the
                // whole entry, as in getEntryWithPaidOneByOne.
                int totalTime = Utils.getWorked(worked);
                int applyDailyOverHour = totalTime;
                int applyWeekOverHour;
                double totalHourPay;
                double weekOverTimePayA;
                double weekOverTimePayB;
                double dailyOverTimePayA;
                double dailyOverTimePayB;
                if (overTimeFree == 1){
                    totalHourPay = ratePerHour * totalTime / 60.0;
                    weekOverTimePayA = 0;
                    weekOverTimePayB = 0;
                    dailyOverTimePayB = 0;
                    applyWeekOverHour = 0;
                    applyDailyOverHour = 0;
                    dailyOverTimePayA = 0;
                }else {
                    // The day start and the weekday come from the same reset calendar, before it
                    // is moved to the week start.
                    Calendar currentTime = Utils.resetCalendar(startTime);
                    long beginTimeStamp = currentTime.getTimeInMillis();
                    int currentDay = currentTime.get(Calendar.DAY_OF_WEEK);//获取当前时间是星期几，从周日到周六依次计数为1-7

                    // minutes worked earlier on the same day
                    Cursor c = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTimeStamp, startTime);
                    // Earlier entries of the client on the same day count toward the daily
                    // thresholds even if they are already invoiced or paid.
                    int d_totalTime = 0;
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            d_totalTime += Utils.getWorked(c.getString(c.getColumnIndex("worked")));
                        } while (c.moveToNext());
                    }
                    c.close();

                    int weekFirstDay;
                    switch (payPeriodType){
                        case 1:
                            weekFirstDay = Entity.getFirstWeelDay(payPeriodNum);
                            break;
                        case 2:
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(payPeriodDate);
                            calendar.add(Calendar.DAY_OF_MONTH,1);
                            weekFirstDay = calendar.get(Calendar.DAY_OF_WEEK);
                            break;
                        case 3:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        case 4:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        case 5:
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTimeInMillis(payPeriodDate);
                            calendar1.add(Calendar.DAY_OF_MONTH,1);
                            weekFirstDay = calendar1.get(Calendar.DAY_OF_WEEK);
                            break;
                        case 6:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        default:
                            weekFirstDay = 1;
                            break;
                    }
                    // Example: a Tuesday (3) with weeks starting Thursday (5) moves by 5 - 3 - 7 =
                    // -5, back to the previous Thursday.
                    if (currentDay >= weekFirstDay) {
                        int d = weekFirstDay - currentDay;
                        currentTime.add(Calendar.DAY_OF_MONTH, d);
                    } else {
                        int d = weekFirstDay - currentDay - 7;
                        currentTime.add(Calendar.DAY_OF_MONTH, d);
                    }
                    long beginTime1 = currentTime.getTimeInMillis();

                    // 计算周总时长
                    Cursor c1 = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTime1, startTime);
                    // The week sum ends just before this entry's start, so an entry starting at
                    // the same millisecond is not counted.
                    int w_totalTime = 0;
                    if (c1.getCount() > 0) {
                        c1.moveToFirst();
                        do {
                            String start_worked = c1.getString(c1.getColumnIndex("worked"));
                            w_totalTime += Utils.getWorked(start_worked);
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    double totalHours = totalTime / 60.0;
                    totalHourPay = totalHours * ratePerHour;
                    // weekTotal is the week's minutes up to and including this entry.
                    int weekTotal = w_totalTime + totalTime;
                    if (isR_weekRate==1){
                        // weekly overtime paid with rate multipliers
                        if (weeklyOverFirstHour>0&&weeklyOverSecondHour>0){
                            int minHour = Math.min(weeklyOverFirstHour, weeklyOverSecondHour);
                            int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                            double smallTax;
                            double bigTax;
                            if (minHour == weeklyOverFirstHour) {
                                smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            } else {
                                bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            }
                            int smallHour = minHour * 60;
                            int bigHour = maxHour * 60;
                            if (weekTotal <= smallHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                                weekOverTimePayB = 0;
                            } else if (weekTotal <= bigHour) {
                                if (w_totalTime < smallHour) {
                                    applyWeekOverHour = weekTotal - smallHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (smallTax - 1.0);
                                } else {
                                    weekOverTimePayA = totalHourPay * (smallTax - 1.0);
                                    applyWeekOverHour = totalTime;
                                }
                                weekOverTimePayB = 0;
                            } else if (w_totalTime <= smallHour) {
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = (smallTax - 1.0) * ((bigHour - smallHour) / 60.0 * ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                            } else if (w_totalTime <= bigHour) {
                                weekOverTimePayA = (smallTax - 1.0) * ((bigHour - w_totalTime) / 60.0 * ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                                applyWeekOverHour = totalTime;
                            } else {
                                // Already past the higher threshold: the whole entry earns the
                                // upper extra.
                                weekOverTimePayB = totalHourPay * (bigTax - 1.0);
                                applyWeekOverHour = totalTime;
                                weekOverTimePayA = 0;
                            }
                        }else if (weeklyOverFirstHour==0&&weeklyOverSecondHour==0){
                            applyWeekOverHour = 0;
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                        }else {
                            int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                            double maxRate;
                            if (maxHour == weeklyOverFirstHour){
                                maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                            }else {
                                maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            }
                            maxHour*=60;
                            if (weekTotal <= maxHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                            } else if (w_totalTime <= maxHour) {
                                applyWeekOverHour = weekTotal - maxHour;
                                weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (maxRate - 1.0);
                            } else {
                                weekOverTimePayA = totalHourPay * (maxRate - 1.0);
                                applyWeekOverHour = totalTime;
                            }
                            weekOverTimePayB = 0;
                        }
                    }else {
                        // weekly overtime paid with fixed hourly amounts
                        if (weeklyOverFirstMoneyHour>0&&weeklyOverSecondMoneyHour>0){
                            int minHour = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            double smallTax = weeklyOverSecondMoney;
                            double bigTax = weeklyOverFirstMoney;
                            if (minHour == weeklyOverFirstMoneyHour) {
                                smallTax = weeklyOverFirstMoney;
                                bigTax = weeklyOverSecondMoney;
                            }
                            int smallHour = minHour * 60;
                            int bigHour = maxHour * 60;
                            if (weekTotal <= smallHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                                weekOverTimePayB = 0;
                            } else if (weekTotal <= bigHour) {
                                if (w_totalTime < smallHour) {
                                    applyWeekOverHour = weekTotal - smallHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * (smallTax - ratePerHour);
                                } else {
                                    weekOverTimePayA = totalHours * (smallTax - ratePerHour);
                                    applyWeekOverHour = totalTime;
                                }
                                weekOverTimePayB = 0;
                            } else if (w_totalTime <= smallHour) {
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = (bigHour - smallHour) / 60.0 * (smallTax - ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                            } else if (w_totalTime <= bigHour) {
                                weekOverTimePayA = (bigHour - w_totalTime) / 60.0 * (smallTax - ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                                applyWeekOverHour = totalTime;
                            } else {
                                weekOverTimePayB = totalHours * (bigTax - ratePerHour);
                                applyWeekOverHour = totalTime;
                                weekOverTimePayA = 0;
                            }
                        }else if (weeklyOverFirstMoneyHour==0&&weeklyOverSecondMoneyHour==0){
                            applyWeekOverHour = 0;
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                        }else {
                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            double maxMoney = weeklyOverSecondMoney;
                            if (maxHour == weeklyOverFirstMoneyHour){
                                maxMoney = weeklyOverFirstMoney;
                            }
                            maxHour*=60;
                            if (weekTotal > maxHour){
                                if (w_totalTime <= maxHour){
                                    applyWeekOverHour = weekTotal - maxHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * (maxMoney - ratePerHour);
                                }else {
                                    weekOverTimePayA = totalHours * (maxMoney - ratePerHour);
                                    applyWeekOverHour = totalTime;
                                }
                            } else {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                            }
                            weekOverTimePayB = 0;
                        }
                    }

                    // Daily overtime always uses multipliers from the daily tax text, with the
                    // same cases as the weekly tiers.
                    int dayTotal = d_totalTime + totalTime;
                    if (dailyOverFirstHour>0&&dailyOverSecondHour>0){
                        int minHour = Math.min(dailyOverFirstHour, dailyOverSecondHour);
                        int maxHour = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                        double smallTax0;
                        double bigTax0;
                        if (minHour == dailyOverFirstHour) {
                            smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                            bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        } else {
                            bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                            smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        }
                        int smallHour0 = minHour * 60;
                        int bigHour0 = maxHour * 60;
                        double smallPaid = 0;
                        if (dayTotal <= smallHour0) {
                            applyDailyOverHour = 0;
                            dailyOverTimePayB = 0;
                        } else if (dayTotal <= bigHour0) {
                            if (d_totalTime <= smallHour0) {
                                applyDailyOverHour = dayTotal - smallHour0;
                                smallPaid = applyDailyOverHour / 60.0 * ratePerHour * (smallTax0 - 1.0);
                            } else {
                                smallPaid = totalHourPay * (smallTax0 - 1.0);
                            }
                            dailyOverTimePayB = 0;
                        } else if (d_totalTime <= smallHour0) {
                            applyDailyOverHour = dayTotal - smallHour0;
                            smallPaid = (bigHour0 - smallHour0) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                            dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                        } else if (d_totalTime <= bigHour0) {
                            dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                            smallPaid = (bigHour0 - d_totalTime) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                        } else {
                            dailyOverTimePayB = (bigTax0 - 1.0) * totalHourPay;
                        }
                        dailyOverTimePayA = smallPaid;
                    }else if (dailyOverFirstHour != 0 || dailyOverSecondHour != 0){
                        int max_h = Math.max(dailyOverFirstHour,dailyOverSecondHour);
                        double max_p;
                        if (max_h == dailyOverFirstHour) {
                            max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                        } else {
                            max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        }
                        max_h *= 60;
                        // Single daily tier, with the hour turned into minutes in place just
                        // above.
                        if (dayTotal > max_h) {
                            if (d_totalTime <= max_h) {
                                applyDailyOverHour = dayTotal - max_h;
                                dailyOverTimePayA = applyDailyOverHour / 60.0 * ratePerHour * (max_p - 1.0);
                            } else {
                                dailyOverTimePayA = (max_p - 1.0) * totalHourPay;
                            }
                            dailyOverTimePayB = 0;
                        } else {
                            dailyOverTimePayA = 0;
                            dailyOverTimePayB = 0;
                            applyDailyOverHour = 0;
                        }
                    }else {
                        dailyOverTimePayA = 0;
                        dailyOverTimePayB = 0;
                        applyDailyOverHour = 0;
                    }
                }

                double remainPaidTotal = totalHourPay + weekOverTimePayA + weekOverTimePayB + dailyOverTimePayA + dailyOverTimePayB;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uuid", id_uuid);
                map.put("_id", _id);
                map.put("startTime", startTime);
                map.put("paid", remainPaidTotal);
                map.put("worked", worked);
                // Same keys and meanings as in getEntryWithPaidOneByOne.
                map.put("overTime", applyDailyOverHour + applyWeekOverHour);
                map.put("isPaid", isPaid);
                map.put("totalmoney", totalHourPay);
                mapList.add(map);

            } while (entryCur.moveToNext());
        }
        entryCur.close();
        return mapList;
    }

    /**
     * Prices one entry found by _id and returns its map, or an empty map when no row has that _id.
     * getEntryById has no sync_status filter, so a deleted entry is priced too. The row's client
     * is not compared with clientUuid, which alone chooses the settings and earlier entries. Keys:
     * uuid, _id, startTime, endTime, worked, isPaid, paid, overTime (int minutes), overTimePaid,
     * dot_paid, wot_paid, dailyOvertime and weeklyOvertime as h:mm text, rate, notes, clientName,
     * isInvoice, and breakTime holding finalmoney.
     */
    public static Map<String, Object> getEntryWithPaidById(Context context,String clientUuid,long entryId) {
        Boolean c_isPaid = false;
        SharedPreferences sp = Utils.getSharedPreferences(context);
        Map<String, Object> map = new HashMap<String, Object>();
        Cursor cursor_client = ClientsDao.getClientDataByUuid(context, clientUuid);
        long payPeriodDate = 0;
        int payPeriodType = 1;
        int payPeriodNum = 1;
        String clientName = null;
        if (cursor_client.getCount() > 0){
            cursor_client.moveToFirst();
            clientName = cursor_client.getString(cursor_client.getColumnIndex("clientName"));
            int r_isDaily = cursor_client.getInt(cursor_client.getColumnIndex("r_isDaily"));
            double ratePerHour = cursor_client.getDouble(cursor_client.getColumnIndex("ratePerHour"));
            double r_weekRate = cursor_client.getDouble(cursor_client.getColumnIndex("r_weekRate"));

            int dailyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverFirstHour"));
            int dailyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverSecondHour"));
            String dailyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverFirstTax"));
            String dailyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverSecondTax"));

            int weeklyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverFirstHour"));
            int weeklyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverSecondHour"));
            String weeklyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverFirstTax"));
            String weeklyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverSecondTax"));


            payPeriodType = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodStly"));
            payPeriodNum = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodNum1"));
            payPeriodDate = cursor_client.getLong(cursor_client.getColumnIndex("payPeriodDate"));
        }
        cursor_client.close();
        Cursor entryCur = getEntryById(context,entryId);
        if (entryCur.getCount() > 0) {
            entryCur.moveToFirst();
            String id_uuid = entryCur.getString(entryCur.getColumnIndex("uuid"));
            long _id = entryCur.getLong(entryCur.getColumnIndex("_id"));
            String worked = entryCur.getString(entryCur.getColumnIndex("worked"));
            int isPaid = entryCur.getInt(entryCur.getColumnIndex("isPaid"));
            long startTime = entryCur.getLong(entryCur.getColumnIndex("startTime"));
            long endTime = entryCur.getLong(entryCur.getColumnIndex("endTime"));
            String finalmoney = entryCur.getString(entryCur.getColumnIndex("finalmoney"));
            String notes1 = entryCur.getString(entryCur.getColumnIndex("notes"));

            double ratePerHour = entryCur.getDouble(entryCur.getColumnIndex("ratePerHour"));
            int overTimeFree = entryCur.getInt(entryCur.getColumnIndex("overtimeFree"));
            int isInvoice = entryCur.getInt(entryCur.getColumnIndex("isInvoice"));

            int dailyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverFirstHour"));
            int dailyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverSecondHour"));
            String dailyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("dailyOverFirstTax"));
            String dailyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("dailyOverSecondTax"));

            int weeklyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstHour"));
            int weeklyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondHour"));
            String weeklyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverFirstTax"));
            String weeklyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverSecondTax"));

            int isR_weekRate = entryCur.getInt(entryCur.getColumnIndex("isR_weekRate"));
            int weeklyOverSecondMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondMoneyHour"));
            double weeklyOverSecondMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverSecondMoney"));
            int weeklyOverFirstMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstMoneyHour"));
            double weeklyOverFirstMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverFirstMoney"));

            int totalTime = Utils.getWorked(worked);
            int applyDailyOverHour = totalTime;

            // beginTimeStamp and currentDay are read here, before the overtimeFree check, and
            // before currentTime is moved to the week start.
            Calendar currentTime = Utils.resetCalendar(startTime);
            long beginTimeStamp = currentTime.getTimeInMillis();
            int currentDay = currentTime.get(Calendar.DAY_OF_WEEK);//获取当前时间是星期几，从周日到周六依次计数为1-7

            int applyWeekOverHour;
            double totalHourPay;
            double weekOverTimePayA;
            double weekOverTimePayB;
            double dailyOverTimePayA;
            double dailyOverTimePayB;
            // overtimeFree 1 skips both queries. Both overtime texts then stay "0:00" and overTime
            // is 0.
            if (overTimeFree == 1){
                totalHourPay = totalTime / 60.0 * ratePerHour;
                weekOverTimePayA = 0;
                weekOverTimePayB = 0;
                dailyOverTimePayA = 0;
                dailyOverTimePayB = 0;
                applyWeekOverHour = 0;
                applyDailyOverHour = 0;
            }else {
                // minutes worked earlier on the same day
                Cursor c = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTimeStamp, startTime);
                // Earlier same-day minutes come from all live entries of clientUuid, whatever
                // invoice they are on.
                int d_totalTime = 0;
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        d_totalTime += Utils.getWorked(c.getString(c.getColumnIndex("worked")));
                    } while (c.moveToNext());
                }
                c.close();

                int weekFirstDay;
                // As in the other copies, types 2 and 5 start the week on the day after
                // payPeriodDate, and types 3, 4 and 6 read firstdayofweek with default 1. Type 1
                // uses Entity.getFirstWeelDay, and other types give Sunday.
                switch (payPeriodType){
                    case 1:
                        weekFirstDay = Entity.getFirstWeelDay(payPeriodNum);
                        break;
                    case 2:
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(payPeriodDate);
                        calendar.add(Calendar.DAY_OF_MONTH,1);
                        weekFirstDay = calendar.get(Calendar.DAY_OF_WEEK);
                        break;
                    case 3:
                        weekFirstDay = sp.getInt("firstdayofweek", 1);
                        break;
                    case 5:
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(payPeriodDate);
                        calendar1.add(Calendar.DAY_OF_MONTH,1);
                        weekFirstDay = calendar1.get(Calendar.DAY_OF_WEEK);
                        break;
                    case 4:
                        weekFirstDay = sp.getInt("firstdayofweek", 1);
                        break;
                    case 6:
                        weekFirstDay = sp.getInt("firstdayofweek", 1);
                        break;
                    default:
                        weekFirstDay = 1;
                        break;
                }
                if (currentDay >= weekFirstDay) {
                    int d = weekFirstDay - currentDay;
                    currentTime.add(Calendar.DAY_OF_MONTH, d);
                } else {
                    int d = weekFirstDay - currentDay - 7;
                    currentTime.add(Calendar.DAY_OF_MONTH, d);
                }
                long beginTime1 = currentTime.getTimeInMillis();

                // 计算周总时长
                Cursor c1 = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTime1, startTime);
                // The week sum stops just before this entry's start; the current entry is added as
                // weekTotal below.
                int w_totalTime = 0;
                if (c1.getCount() > 0) {
                    c1.moveToFirst();
                    do {
                        String start_worked = c1.getString(c1.getColumnIndex("worked"));
                        w_totalTime += Utils.getWorked(start_worked);
                    } while (c1.moveToNext());
                }
                c1.close();

                double totalHours = totalTime / 60.0;
                totalHourPay = totalHours * ratePerHour;
                int weekTotal = w_totalTime + totalTime;
                if (isR_weekRate==1){
                    // weekly overtime paid with rate multipliers
                    if (weeklyOverFirstHour>0&&weeklyOverSecondHour>0){
                        int minHour = Math.min(weeklyOverFirstHour, weeklyOverSecondHour);
                        int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                        double smallTax;
                        double bigTax;
                        if (minHour == weeklyOverFirstHour) {
                            smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                            bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                        } else {
                            bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                            smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                        }
                        int smallHour = minHour * 60;
                        int bigHour = maxHour * 60;
                        if (weekTotal <= smallHour) {
                            applyWeekOverHour = 0;
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                        } else if (weekTotal <= bigHour) {
                            // This copy tests w_totalTime <= smallHour where
                            // getEntryWithPaidOneByOne uses <. At equality both give the whole
                            // entry as overtime at the lower multiplier.
                            if (w_totalTime <= smallHour) {
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (smallTax - 1.0);
                            } else {
                                weekOverTimePayA = totalHourPay * (smallTax - 1.0);
                                applyWeekOverHour = totalTime;
                            }
                            weekOverTimePayB = 0;
                        } else if (w_totalTime <= smallHour) {
                            weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                            applyWeekOverHour = weekTotal - smallHour;
                            weekOverTimePayA = (smallTax - 1.0) * ((bigHour - smallHour) / 60.0 * ratePerHour);
                        } else if (w_totalTime <= bigHour) {
                            weekOverTimePayA = (bigHour - w_totalTime) / 60.0 * ratePerHour * (smallTax - 1.0);
                            weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                            applyWeekOverHour = totalTime;
                        } else {
                            weekOverTimePayB = totalHourPay * (bigTax - 1.0);
                            applyWeekOverHour = totalTime;
                            weekOverTimePayA = 0;
                        }
                    }else if (weeklyOverFirstHour==0&&weeklyOverSecondHour==0){
                        weekOverTimePayA = 0;
                        weekOverTimePayB = 0;
                        applyWeekOverHour = 0;
                    }else {
                        int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                        double maxRate;
                        if (maxHour == weeklyOverFirstHour){
                            maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                        }else {
                            maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                        }
                        maxHour*=60;
                        if (weekTotal <= maxHour) {
                            weekOverTimePayA = 0;
                            applyWeekOverHour = 0;
                        } else if (w_totalTime <= maxHour) {
                            applyWeekOverHour = weekTotal - maxHour;
                            weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (maxRate - 1.0);
                        } else {
                            weekOverTimePayA = totalHourPay * (maxRate - 1.0);
                            applyWeekOverHour = totalTime;
                        }
                        weekOverTimePayB = 0;
                    }
                }else {
                    // weekly overtime paid with fixed hourly amounts
                    if (weeklyOverFirstMoneyHour>0&&weeklyOverSecondMoneyHour>0){
                        int minHour = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                        int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                        double smallTax = weeklyOverSecondMoney;
                        double bigTax = weeklyOverFirstMoney;
                        if (minHour == weeklyOverFirstMoneyHour) {
                            smallTax = weeklyOverFirstMoney;
                            bigTax = weeklyOverSecondMoney;
                        }
                        int smallHour = minHour * 60;
                        int bigHour = maxHour * 60;
                        if (weekTotal <= smallHour) {
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                            applyWeekOverHour = 0;
                        } else if (weekTotal <= bigHour) {
                            // Equality again gives the whole entry: weekTotal - smallHour then
                            // equals totalTime.
                            if (w_totalTime <= smallHour) {
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = applyWeekOverHour / 60.0 * (smallTax - ratePerHour);
                            } else {
                                weekOverTimePayA = totalHours * (smallTax - ratePerHour);
                                applyWeekOverHour = totalTime;
                            }
                            weekOverTimePayB = 0;
                        } else if (w_totalTime <= smallHour) {
                            applyWeekOverHour = weekTotal - smallHour;
                            weekOverTimePayA = (bigHour - smallHour) / 60.0 * (smallTax - ratePerHour);
                            weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                        } else if (w_totalTime <= bigHour) {
                            applyWeekOverHour = totalTime;
                            weekOverTimePayA = (bigHour - w_totalTime) / 60.0 * (smallTax - ratePerHour);
                            weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                        } else {
                            weekOverTimePayB = totalHours * (bigTax - ratePerHour);
                            applyWeekOverHour = totalTime;
                            weekOverTimePayA = 0;
                        }
                    }else if (weeklyOverFirstMoneyHour==0&&weeklyOverSecondMoneyHour==0){
                        weekOverTimePayA = 0;
                        weekOverTimePayB = 0;
                        applyWeekOverHour = 0;
                    }else {
                        int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                        double maxMoney = weeklyOverSecondMoney;
                        if (maxHour == weeklyOverFirstMoneyHour){
                            maxMoney = weeklyOverFirstMoney;
                        }
                        maxHour*=60;
                        if (weekTotal > maxHour){
                            if (w_totalTime <= maxHour){
                                applyWeekOverHour = weekTotal - maxHour;
                                weekOverTimePayA = applyWeekOverHour / 60.0 * (maxMoney - ratePerHour);
                            }else {
                                weekOverTimePayA = totalHours * (maxMoney - ratePerHour);
                                applyWeekOverHour = totalTime;
                            }
                        } else {
                            weekOverTimePayA = 0;
                            applyWeekOverHour = 0;
                        }
                        weekOverTimePayB = 0;
                    }
                }

                // Daily overtime follows the same cases as in getEntryWithPaidOneByOne, with
                // multipliers only.
                int dayTotal = d_totalTime + totalTime;
                if (dailyOverFirstHour>0&&dailyOverSecondHour>0){
                    int minHour = Math.min(dailyOverFirstHour, dailyOverSecondHour);
                    int maxHour = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                    double smallTax0;
                    double bigTax0;
                    if (minHour == dailyOverFirstHour) {
                        smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                        bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                    } else {
                        bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                        smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                    }
                    int smallHour0 = minHour * 60;
                    int bigHour0 = maxHour * 60;
                    double smallPaid = 0;
                    if (dayTotal <= smallHour0) {
                        dailyOverTimePayB = 0;
                        applyDailyOverHour = 0;
                    } else if (dayTotal <= bigHour0) {
                        // Here the test is strict. When the day sat exactly on the threshold
                        // before this entry, the else branch pays the whole entry, the same amount
                        // as the other path.
                        if (d_totalTime < smallHour0) {
                            applyDailyOverHour = dayTotal - smallHour0;
                            smallPaid = applyDailyOverHour / 60.0 * ratePerHour * (smallTax0 - 1.0);
                        } else {
                            smallPaid = totalHourPay * (smallTax0 - 1.0);
                        }
                        dailyOverTimePayB = 0;
                    } else if (d_totalTime <= smallHour0) {
                        dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                        smallPaid = (bigHour0 - smallHour0) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                        applyDailyOverHour = dayTotal - smallHour0;
                    } else if (d_totalTime <= bigHour0) {
                        dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                        smallPaid = (bigHour0 - d_totalTime) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                    } else {
                        dailyOverTimePayB = (bigTax0 - 1.0) * totalHourPay;
                    }
                    dailyOverTimePayA = smallPaid;
                }else if (dailyOverFirstHour != 0 || dailyOverSecondHour != 0){
                    int max_h = Math.max(dailyOverFirstHour,dailyOverSecondHour);
                    double max_p;
                    if (max_h == dailyOverFirstHour) {
                        max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                    } else {
                        max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                    }
                    max_h *= 60;
                    if (dayTotal > max_h) {
                        if (d_totalTime <= max_h) {
                            applyDailyOverHour = dayTotal - max_h;
                            dailyOverTimePayA = applyDailyOverHour / 60.0 * ratePerHour * (max_p - 1.0);
                        } else {
                            dailyOverTimePayA = (max_p - 1.0) * totalHourPay;
                        }
                        dailyOverTimePayB = 0;
                    } else {
                        dailyOverTimePayA = 0;
                        dailyOverTimePayB = 0;
                        applyDailyOverHour = 0;
                    }
                }else {
                    dailyOverTimePayA = 0;
                    dailyOverTimePayB = 0;
                    applyDailyOverHour = 0;
                }
            }

            // overTimePaid is the weekly and daily extras together, wot_paid and dot_paid are its
            // two parts, and paid adds base pay to them.
            double remainPaidTotal = totalHourPay + weekOverTimePayA + weekOverTimePayB + dailyOverTimePayA + dailyOverTimePayB;
            double wots_paid = weekOverTimePayA + weekOverTimePayB;
            double overTimePaid = wots_paid + dailyOverTimePayA + dailyOverTimePayB;
            double dots_paid = dailyOverTimePayA + dailyOverTimePayB;
            // Null or empty notes become an empty string in the map.
            String notes = "";
            if (notes1 != null){
                if (notes1.length() != 0){
                    notes = notes1;
                }
            }
            DecimalFormat df = new DecimalFormat("00");
            String dailyOvertime = "0:00";
            // Example: 95 minutes of daily overtime give "1:35"; zero stays "0:00".
            if (applyDailyOverHour > 0){
                dailyOvertime = applyDailyOverHour / 60 + ":" + df.format(applyDailyOverHour % 60);
            }
            String weeklyOvertime = "0:00";
            if (applyWeekOverHour > 0){
                weeklyOvertime = applyWeekOverHour / 60 + ":" + df.format(applyWeekOverHour % 60);
            }

            map.put("uuid", id_uuid);
            map.put("_id", _id);
            map.put("startTime", startTime);
            map.put("endTime",endTime);
            map.put("paid", remainPaidTotal);
            map.put("worked", worked);
            // overTime adds the two minute counts, while dailyOvertime and weeklyOvertime carry
            // them separately as text.
            map.put("overTime", applyDailyOverHour + applyWeekOverHour);
            map.put("isPaid", isPaid);
            map.put("overTimePaid",overTimePaid);
            map.put("breakTime", finalmoney);
            map.put("notes",notes);
            map.put("rate",ratePerHour);
            map.put("clientName",clientName);
            map.put("isInvoice",isInvoice);
            map.put("dailyOvertime",dailyOvertime);
            map.put("weeklyOvertime",weeklyOvertime);
            map.put("dot_paid",dots_paid);
            map.put("wot_paid",wots_paid);

        }
        // The entry cursor is closed whether or not a row was found.
        entryCur.close();
        return map;
    }

    /**
     * Per-entry pay for the live entries on invoiceUuid, newest startTime first. Earlier-day and
     * earlier-week minutes come from all live entries of clientUuid, not only those on the
     * invoice, so the thresholds reflect the client's whole day and week.
     */
    public static List<Map<String,Object>> getEntryEithPaidByInvoice(Context context,String clientUuid,String invoiceUuid){
        Boolean c_isPaid = false;
        SharedPreferences sp = Utils.getSharedPreferences(context);
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        // clientUuid chooses both the pay-period settings and the entries summed before each one,
        // so it is expected to be the invoice's client.
        Cursor cursor_client = ClientsDao.getClientDataByUuid(context, clientUuid);
        long payPeriodDate=0;
        int payPeriodType = 1;
        int payPeriodNum = 1;
        if (cursor_client.getCount() > 0){
            cursor_client.moveToFirst();
            int r_isDaily = cursor_client.getInt(cursor_client.getColumnIndex("r_isDaily"));
            double ratePerHour = cursor_client.getDouble(cursor_client.getColumnIndex("ratePerHour"));
            double r_weekRate = cursor_client.getDouble(cursor_client.getColumnIndex("r_weekRate"));

            int dailyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverFirstHour"));
            int dailyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("dailyOverSecondHour"));
            String dailyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverFirstTax"));
            String dailyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("dailyOverSecondTax"));

            int weeklyOverFirstHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverFirstHour"));
            int weeklyOverSecondHour = cursor_client.getInt(cursor_client.getColumnIndex("weeklyOverSecondHour"));
            String weeklyOverFirstTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverFirstTax"));
            String weeklyOverSecondTax = cursor_client.getString(cursor_client.getColumnIndex("weeklyOverSecondTax"));


            payPeriodType = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodStly"));
            payPeriodNum = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodNum1"));
            payPeriodDate = cursor_client.getLong(cursor_client.getColumnIndex("payPeriodDate"));
        }
        cursor_client.close();

        // Entries are visited newest start first. Each is priced independently, so the order
        // affects only the list order.
        Cursor entryCur = getEntryByInvoiceOrderByStartTime(context,invoiceUuid);
        if (entryCur.getCount() > 0) {
            entryCur.moveToFirst();
            do {
                String id_uuid = entryCur.getString(entryCur.getColumnIndex("uuid"));
                long _id = entryCur.getLong(entryCur.getColumnIndex("_id"));
                String worked = entryCur.getString(entryCur.getColumnIndex("worked"));
                int isPaid = entryCur.getInt(entryCur.getColumnIndex("isPaid"));
                long startTime = entryCur.getLong(entryCur.getColumnIndex("startTime"));
                double ratePerHour = entryCur.getDouble(entryCur.getColumnIndex("ratePerHour"));
                int overTimeFree = entryCur.getInt(entryCur.getColumnIndex("overtimeFree"));

                int dailyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverFirstHour"));
                int dailyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("dailyOverSecondHour"));
                String dailyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("dailyOverFirstTax"));
                String dailyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("dailyOverSecondTax"));

                int weeklyOverFirstHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstHour"));
                int weeklyOverSecondHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondHour"));
                String weeklyOverFirstTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverFirstTax"));
                String weeklyOverSecondTax = entryCur.getString(entryCur.getColumnIndex("weeklyOverSecondTax"));

                int isR_weekRate = entryCur.getInt(entryCur.getColumnIndex("isR_weekRate"));
                int weeklyOverSecondMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverSecondMoneyHour"));
                double weeklyOverSecondMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverSecondMoney"));
                int weeklyOverFirstMoneyHour = entryCur.getInt(entryCur.getColumnIndex("weeklyOverFirstMoneyHour"));
                double weeklyOverFirstMoney = entryCur.getDouble(entryCur.getColumnIndex("weeklyOverFirstMoney"));

                int totalTime = Utils.getWorked(worked);
                // Starts as the whole entry; daily branches that do not assign it keep it that
                // way.
                int applyDailyOverHour = totalTime;

                Calendar currentTime = Utils.resetCalendar(startTime);
                long beginTimeStamp = currentTime.getTimeInMillis();
                int currentDay = currentTime.get(Calendar.DAY_OF_WEEK);//获取当前时间是星期几，从周日到周六依次计数为1-7

                int applyWeekOverHour;
                double totalHourPay;
                double weekOverTimePayA;
                double weekOverTimePayB;
                double dailyOverTimePayA;
                double dailyOverTimePayB;
                // overtimeFree 1 gives base pay only, with no day or week queries.
                if (overTimeFree == 1){
                    totalHourPay = totalTime / 60.0 * ratePerHour;
                    weekOverTimePayA = 0;
                    weekOverTimePayB = 0;
                    dailyOverTimePayB = 0;
                    applyDailyOverHour = 0;
                    applyWeekOverHour = 0;
                    dailyOverTimePayA = 0;
                }else {
                    // minutes worked earlier on the same day
                    Cursor c = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTimeStamp, startTime);
                    // Earlier same-day minutes include entries that are not on this invoice.
                    int d_totalTime = 0;
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            d_totalTime += Utils.getWorked(c.getString(c.getColumnIndex("worked")));
                        } while (c.moveToNext());
                    }
                    c.close();

                    int weekFirstDay;
                    switch (payPeriodType){
                        case 1:
                            weekFirstDay = Entity.getFirstWeelDay(payPeriodNum);
                            break;
                        case 2:
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(payPeriodDate);
                            calendar.add(Calendar.DAY_OF_MONTH,1);
                            weekFirstDay = calendar.get(Calendar.DAY_OF_WEEK);
                            break;
                        case 3:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        case 4:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        case 5:
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTimeInMillis(payPeriodDate);
                            calendar1.add(Calendar.DAY_OF_MONTH,1);
                            weekFirstDay = calendar1.get(Calendar.DAY_OF_WEEK);
                            break;
                        case 6:
                            weekFirstDay = sp.getInt("firstdayofweek", 1);
                            break;
                        default:
                            weekFirstDay = 1;
                            break;
                    }
                    // Example: a Monday (2) with weeks starting Monday gives d = 0, so the week
                    // starts on the entry's own day.
                    if (currentDay >= weekFirstDay) {
                        int d = weekFirstDay - currentDay;
                        currentTime.add(Calendar.DAY_OF_MONTH, d);
                    } else {
                        int d = weekFirstDay - currentDay - 7;
                        currentTime.add(Calendar.DAY_OF_MONTH, d);
                    }
                    long beginTime1 = currentTime.getTimeInMillis();

                    // 计算周总时长
                    Cursor c1 = getEntryStartDuringTimeByClientUuid(context, clientUuid, beginTime1, startTime);
                    // Week minutes before this entry, from the week's first day up to its start,
                    // across all live entries of the client.
                    int w_totalTime = 0;
                    if (c1.getCount() > 0) {
                        c1.moveToFirst();
                        do {
                            String start_worked = c1.getString(c1.getColumnIndex("worked"));
                            w_totalTime += Utils.getWorked(start_worked);
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    double totalHours = totalTime / 60.0;
                    totalHourPay = totalHours * ratePerHour;
                    int weekTotal = w_totalTime + totalTime;
                    if (isR_weekRate==1){
                        // weekly overtime paid with rate multipliers
                        if (weeklyOverFirstHour>0&&weeklyOverSecondHour>0){
                            int minHour = Math.min(weeklyOverFirstHour, weeklyOverSecondHour);
                            int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                            double smallTax;
                            double bigTax;
                            if (minHour == weeklyOverFirstHour) {
                                smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            } else {
                                bigTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                                smallTax = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            }
                            int smallHour = minHour * 60;
                            int bigHour = maxHour * 60;
                            if (weekTotal <= smallHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                                weekOverTimePayB = 0;
                            } else if (weekTotal <= bigHour) {
                                // Uses <=, like getEntryWithPaidById; at equality the result
                                // matches the strict form in getEntryWithPaidOneByOne.
                                if (w_totalTime <= smallHour) {
                                    applyWeekOverHour = weekTotal - smallHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (smallTax - 1.0);
                                } else {
                                    weekOverTimePayA = totalHourPay * (smallTax - 1.0);
                                    applyWeekOverHour = totalTime;
                                }
                                weekOverTimePayB = 0;
                            } else if (w_totalTime <= smallHour) {
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = (bigHour - smallHour) / 60.0 * ratePerHour * (smallTax - 1.0);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                            } else if (w_totalTime <= bigHour) {
                                weekOverTimePayA = (bigHour - w_totalTime) / 60.0 * ratePerHour * (smallTax - 1.0);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * ratePerHour * (bigTax - 1.0);
                                applyWeekOverHour = totalTime;
                            } else {
                                weekOverTimePayB = totalHourPay * (bigTax - 1.0);
                                applyWeekOverHour = totalTime;
                                weekOverTimePayA = 0;
                            }
                        }else if (weeklyOverFirstHour==0&&weeklyOverSecondHour==0){
                            applyWeekOverHour = 0;
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                        }else {
                            int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
                            double maxRate;
                            if (maxHour == weeklyOverFirstHour){
                                maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax));
                            }else {
                                maxRate = Double.parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax));
                            }
                            // maxHour is reused to hold the threshold in minutes from here on.
                            maxHour*=60;
                            if (weekTotal <= maxHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                            } else if (w_totalTime <= maxHour) {
                                applyWeekOverHour = weekTotal - maxHour;
                                weekOverTimePayA = applyWeekOverHour / 60.0 * ratePerHour * (maxRate - 1.0);
                            } else {
                                weekOverTimePayA = totalHourPay * (maxRate - 1.0);
                                applyWeekOverHour = totalTime;
                            }
                            weekOverTimePayB = 0;
                        }
                    }else {
                        // weekly overtime paid with fixed hourly amounts
                        if (weeklyOverFirstMoneyHour>0&& weeklyOverSecondMoneyHour>0){
                            int minHour = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            double smallTax = weeklyOverSecondMoney;
                            double bigTax = weeklyOverFirstMoney;
                            if (minHour == weeklyOverFirstMoneyHour) {
                                smallTax = weeklyOverFirstMoney;
                                bigTax = weeklyOverSecondMoney;
                            }
                            int smallHour = minHour * 60;
                            int bigHour = maxHour * 60;
                            if (weekTotal <= smallHour) {
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                                weekOverTimePayB = 0;
                            } else if (weekTotal <= bigHour) {
                                if (w_totalTime <= smallHour) {
                                    applyWeekOverHour = weekTotal - smallHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * (smallTax - ratePerHour);
                                } else {
                                    weekOverTimePayA = totalHours * (smallTax - ratePerHour);
                                    applyWeekOverHour = totalTime;
                                }
                                weekOverTimePayB = 0;
                            } else if (w_totalTime <= smallHour) {
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                                applyWeekOverHour = weekTotal - smallHour;
                                weekOverTimePayA = (bigHour - smallHour) / 60.0 * (smallTax - ratePerHour);
                            } else if (w_totalTime > bigHour) {
                                weekOverTimePayB = totalHours * (bigTax - ratePerHour);
                                applyWeekOverHour = totalTime;
                                weekOverTimePayA = 0;
                            } else {
                                weekOverTimePayA = (bigHour - w_totalTime) / 60.0 * (smallTax - ratePerHour);
                                weekOverTimePayB = (weekTotal - bigHour) / 60.0 * (bigTax - ratePerHour);
                                applyWeekOverHour = totalTime;
                            }
                        }else if (weeklyOverFirstMoneyHour==0&& weeklyOverSecondMoneyHour==0){
                            applyWeekOverHour = 0;
                            weekOverTimePayA = 0;
                            weekOverTimePayB = 0;
                        }else {
                            int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                            double maxMoney = weeklyOverSecondMoney;
                            if (maxHour == weeklyOverFirstMoneyHour){
                                maxMoney = weeklyOverFirstMoney;
                            }
                            maxHour*=60;
                            // The under-threshold case is tested first here; the outcomes match
                            // the other copies.
                            if (weekTotal <= maxHour){
                                applyWeekOverHour = 0;
                                weekOverTimePayA = 0;
                            }else {
                                if (w_totalTime <= maxHour){
                                    applyWeekOverHour = weekTotal - maxHour;
                                    weekOverTimePayA = applyWeekOverHour / 60.0 * (maxMoney - ratePerHour);
                                }else {
                                    weekOverTimePayA = totalHours * (maxMoney - ratePerHour);
                                    applyWeekOverHour = totalTime;
                                }
                            }
                            weekOverTimePayB = 0;
                        }
                    }

                    // dayTotal is the day's minutes up to and including this entry.
                    int dayTotal = d_totalTime + totalTime;
                    if (dailyOverFirstHour>0&&dailyOverSecondHour>0){
                        int minHour = Math.min(dailyOverFirstHour, dailyOverSecondHour);
                        int maxHour = Math.max(dailyOverFirstHour, dailyOverSecondHour);
                        double smallTax0;
                        double bigTax0;
                        if (minHour == dailyOverFirstHour) {
                            smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                            bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        } else {
                            bigTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                            smallTax0 = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        }
                        int smallHour0 = minHour * 60;
                        int bigHour0 = maxHour * 60;
                        double smallPaid = 0;
                        if (dayTotal <= smallHour0) {
                            applyDailyOverHour = 0;
                            dailyOverTimePayB = 0;
                        } else if (dayTotal <= bigHour0) {
                            // Crossing the lower daily threshold during this entry counts only the
                            // part above it; otherwise applyDailyOverHour keeps the whole entry.
                            if (d_totalTime <= smallHour0) {
                                applyDailyOverHour = dayTotal - smallHour0;
                                smallPaid = applyDailyOverHour / 60.0 * ratePerHour * (smallTax0 - 1.0);
                            } else {
                                smallPaid = totalHourPay * (smallTax0 - 1.0);
                            }
                            dailyOverTimePayB = 0;
                        } else if (d_totalTime <= smallHour0) {
                            smallPaid = (bigHour0 - smallHour0) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                            applyDailyOverHour = dayTotal - smallHour0;
                            dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                        } else if (d_totalTime <= bigHour0) {
                            dailyOverTimePayB = (dayTotal - bigHour0) / 60.0 * ratePerHour * (bigTax0 - 1.0);
                            smallPaid = (bigHour0 - d_totalTime) / 60.0 * ratePerHour * (smallTax0 - 1.0);
                        } else {
                            dailyOverTimePayB = (bigTax0 - 1.0) * totalHourPay;
                        }
                        dailyOverTimePayA = smallPaid;
                    }else if (dailyOverFirstHour != 0 || dailyOverSecondHour != 0){
                        int max_h = Math.max(dailyOverFirstHour,dailyOverSecondHour);
                        double max_p;
                        if (max_h == dailyOverFirstHour) {
                            max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax));
                        } else {
                            max_p = Double.parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax));
                        }
                        max_h *= 60;
                        if (dayTotal > max_h) {
                            if (d_totalTime <= max_h) {
                                applyDailyOverHour = dayTotal - max_h;
                                dailyOverTimePayA = applyDailyOverHour / 60.0 * ratePerHour * (max_p - 1.0);
                            } else {
                                dailyOverTimePayA = (max_p - 1.0) * totalHourPay;
                            }
                            dailyOverTimePayB = 0;
                        } else {
                            dailyOverTimePayA = 0;
                            dailyOverTimePayB = 0;
                            applyDailyOverHour = 0;
                        }
                    }else {
                        dailyOverTimePayA = 0;
                        dailyOverTimePayB = 0;
                        applyDailyOverHour = 0;
                    }
                }

                // As in the other list methods, paid is base pay plus all extras and totalmoney is
                // base pay alone.
                double remainPaidTotal = totalHourPay + weekOverTimePayA + weekOverTimePayB + dailyOverTimePayA + dailyOverTimePayB;

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uuid", id_uuid);
                map.put("_id", _id);
                map.put("startTime", startTime);
                map.put("paid", remainPaidTotal);
                map.put("worked", worked);
                // An int of minutes, daily plus weekly.
                map.put("overTime", applyDailyOverHour + applyWeekOverHour);
                map.put("isPaid", isPaid);
                map.put("totalmoney", totalHourPay);
                mapList.add(map);

            } while (entryCur.moveToNext());
        }
        entryCur.close();
        return mapList;
    }

    /**
     * Lists every live entry of the client as a small map of _id, ratePerHour, uuid and
     * r_weekRate. There is no order by, so the order is whatever SQLite returns. An empty result
     * gives an empty list. The list and maps are raw types; after autoboxing, _id is a Long and
     * the two rates are Doubles.
     */
    public static List getEntryDataClient(Context context,String clientUuid){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        List list = new ArrayList();
        String sql = "select * from logs where sync_status = 0 and client_uuid = ?";
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(clientUuid)});
        if (c.getCount() > 0){
            c.moveToFirst();
            do {
                // _id is read by position 0 of select *, so this relies on _id being the first
                // column of logs.
                long _id = c.getLong(0);
                double ratePerHour = c.getDouble(c.getColumnIndex("ratePerHour"));
                double r_weekRate = c.getDouble(c.getColumnIndex("r_weekRate"));
                String uuid = c.getString(c.getColumnIndex("uuid"));
                Map map = new HashMap();
                map.put("_id",_id);
                map.put("ratePerHour",ratePerHour);
                map.put("uuid",uuid);
                map.put("r_weekRate",r_weekRate);
                list.add(map);
            }while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Writes the multiplier overtime settings and the rate to one entry, and bumps accessDate. The
     * uuid argument is matched against the entry's uuid column, and only a live row whose
     * isR_weekRate is still 0 changes. Nothing is sent to Parse, and a failing update is printed
     * and ignored.
     */
    public static void updateEntryIsR_weekRate1(Context context,String uuid,int r_weekrate,int dailyOverTimeFirst,
                                                int dailyOverTimeSecond, String dailyOverTimeFirstTax, String
                                                        dailyOverTimeSecondTax, int weeklyOverTimeFirst, int weeklyOverTimeSecond,
                                                String weeklyOverTimeFirstTax, String weeklyOverTimeSecondTax,
                                                double rate) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        // One timestamp refreshes accessDate, so getEntryAfterLastSyncTime reports the row as
        // changed.
        final long curTime = Utils.getTime();
        values.put("isR_weekRate",r_weekrate);
        values.put("dailyOverFirstHour",dailyOverTimeFirst);
        values.put("dailyOverSecondHour",dailyOverTimeSecond);
        values.put("dailyOverFirstTax",dailyOverTimeFirstTax);
        values.put("dailyOverSecondTax",dailyOverTimeSecondTax);
        values.put("weeklyOverFirstHour",weeklyOverTimeFirst);
        values.put("weeklyOverSecondHour",weeklyOverTimeSecond);
        values.put("weeklyOverFirstTax",weeklyOverTimeFirstTax);
        values.put("weeklyOverSecondTax",weeklyOverTimeSecondTax);
        values.put("ratePerHour",rate);
        values.put("accessDate",curTime);
        try {
            // Because of isR_weekRate=0 in the where clause, a call that sets r_weekrate to 1 also
            // blocks later calls on the same row. Passing 0 keeps the row open to further updates.
            db.update("logs", values, "uuid = ? and sync_status = 0  and isR_weekRate=0", new String[]{uuid});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the multiplier settings plus the fixed weekly amounts to one live entry whose
     * isR_weekRate is still 0. The uuid argument is matched against the uuid column. The
     * hour and amount parameters list the second tier before the first, so callers must pass them
     * in that order. Local only.
     */
    public static void updateEntryIsR_weekRate2(Context context, String uuid, int r_weekrate, int dailyOverTimeFirst,
                                                int dailyOverTimeSecond, String dailyOverTimeFirstTax, String dailyOverTimeSecondTax,
                                                int weeklyOverTimeFirst, int weeklyOverTimeSecond, String weeklyOverTimeFirstTax,
                                                String weeklyOverTimeSecondTax, int weeklyOverTimeSecond_hour, int weeklyOverTimeFirst_hour,
                                                double weeklyOverTimeSecond_money, double weeklyOverTimeFirst_money) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        // accessDate is refreshed so the change shows up in getEntryAfterLastSyncTime.
        final long curTime = Utils.getTime();
        values.put("isR_weekRate",r_weekrate);
        values.put("dailyOverFirstHour",dailyOverTimeFirst);
        values.put("dailyOverSecondHour",dailyOverTimeSecond);
        values.put("dailyOverFirstTax",dailyOverTimeFirstTax);
        values.put("dailyOverSecondTax",dailyOverTimeSecondTax);
        values.put("weeklyOverFirstHour",weeklyOverTimeFirst);
        values.put("weeklyOverSecondHour",weeklyOverTimeSecond);
        values.put("weeklyOverFirstTax",weeklyOverTimeFirstTax);
        values.put("weeklyOverSecondTax",weeklyOverTimeSecondTax);

        // Each tier's hour and amount go to matching columns: the second-tier pair to the Second
        // columns and the first-tier pair to the First columns.
        values.put("weeklyOverSecondMoneyHour",weeklyOverTimeSecond_hour);
        values.put("weeklyOverSecondMoney",weeklyOverTimeSecond_money);
        values.put("weeklyOverFirstMoneyHour",weeklyOverTimeFirst_hour);
        values.put("weeklyOverFirstMoney",weeklyOverTimeFirst_money);

        values.put("accessDate",curTime);
        try{

            // As in updateEntryIsR_weekRate1, only a live row whose isR_weekRate is 0 changes, and
            // an exception is printed and not rethrown.
            db.update("logs", values, "uuid = ? and sync_status =0 and isR_weekRate=0", new String[]{uuid});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same map shape as getEntryDataClient, limited to live entries of the client for userId whose
     * isR_weekRate is still 0. That matches the row filter the two updateEntryIsR_weekRate methods
     * apply. userId is written into the SQL as digits, while the client uuid is bound.
     */
    public static List getAllLogData(Context context,String client_uuid,long userId){
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        List list = new ArrayList();
        String sql = "select * from logs where sync_status = 0 and isR_weekRate = 0 and client_uuid = ?"
                + " and userId= "+userId;
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(client_uuid)});
        if (c.getCount() > 0){
            c.moveToFirst();
            do {
                // _id is read by position 0 here as well, relying on _id being the first column of
                // logs.
                long _id = c.getLong(0);
                double ratePerHour = c.getDouble(c.getColumnIndex("ratePerHour"));
                double r_weekRate = c.getDouble(c.getColumnIndex("r_weekRate"));
                String uuid = c.getString(c.getColumnIndex("uuid"));
                Map map = new HashMap();
                map.put("_id",_id);
                map.put("ratePerHour",ratePerHour);
                map.put("uuid",uuid);
                map.put("r_weekRate",r_weekRate);
                list.add(map);
            }while (c.moveToNext());
        }
        c.close();
        return list;
    }
}
