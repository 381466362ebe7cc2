/*
 * Synchronizes the profile, clients, entries (Logs), invoices and invoice properties between the
 * local DAOs and Parse objects owned by the current ParseUser, matching records by uuid. Upload
 * methods read local rows changed after lastSyncTime and push each one the server lacks or holds
 * with an older accessDate. Download methods fetch server objects whose accessDate is after
 * lastSyncTime and insert unknown uuids, or overwrite local rows when the server accessDate is
 * strictly newer. Failed queries and blocking saves set shared static flags to false. Entries with
 * isR_weekRate 0 are written only when their client exists locally, so clients should be
 * downloaded first.
 */
package com.obrevio.hourskeeper.service;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.nullActivity;
import com.obrevio.hourskeeper.parseobject.Clients;
import com.obrevio.hourskeeper.parseobject.Invoice;
import com.obrevio.hourskeeper.parseobject.Invoiceproperty;
import com.obrevio.hourskeeper.parseobject.Logs;
import com.obrevio.hourskeeper.parseobject.Profile;
import com.obrevio.hourskeeper.settings.SettingFragment;
import com.obrevio.hourskeeper.tool.Utils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members. The two status flags and limit are shared by every caller, so sync
 * runs on different threads see each other's flag changes.
 */
public class SyncUtils {
    /**
     * Page size for every paged download query, and the result cap in downloadNewClient. A
     * download loop keeps fetching while a page comes back with at least this many rows. With 100
     * and 230 matching rows it reads pages of 100, 100 and 30, skipping 0, 100 and 200. The field
     * is public and not final, so a change affects the next query built anywhere in this class.
     */
    public static int limit = 100;

    /**
     * Set to false by any download method whose main Parse query throws, but not by the
     * downloadNew helpers, which only print the error. Nothing in this class sets it back to true,
     * so a caller that wants per-run status has to reset it before syncing and read it afterwards.
     */
    public static Boolean isDownloadSuccessed = true;
    /**
     * Set to false when an upload query or a blocking save throws. The profile's background saves
     * and image upload never touch it, because they finish in callbacks after uploadProfile has
     * returned. Nothing in this class raises it back to true.
     */
    public static Boolean isUploadSuccessed = true;

    /*******************************
     * 上传数据
     **************************/

    public static void uploadProfile(final Context context, long lastSyncTime,
                                     final long userId) {
        // Pushes the local profile when it changed after lastSyncTime. Only the
        // first cursor row is used. The server copy is matched by owner alone, not by uuid: the
        // first profile found for the user is the one overwritten, and a new one is created only
        // when none exists.
        Cursor cursorProfile = UserDao.getProfileAfterLastSyncTime(context,
                lastSyncTime, userId);
        Log.e("upload profile", cursorProfile.getCount() + " ====> "
                + new Date(lastSyncTime));
        // With no changed profile, nothing is queried and the cursor is just closed at the end.
        if (cursorProfile.getCount() > 0) {
            cursorProfile.moveToFirst();
            String uuid = cursorProfile.getString(cursorProfile
                    .getColumnIndex("uuid"));
            String firstName = cursorProfile.getString(cursorProfile
                    .getColumnIndex("firstName"));
            String lastName = cursorProfile.getString(cursorProfile
                    .getColumnIndex("lastName"));
            String email = cursorProfile.getString(cursorProfile
                    .getColumnIndex("email"));
            String sex = cursorProfile.getString(cursorProfile
                    .getColumnIndex("sex"));
            String company = cursorProfile.getString(cursorProfile
                    .getColumnIndex("company"));
            String fax = cursorProfile.getString(cursorProfile
                    .getColumnIndex("fax"));
            String phone = cursorProfile.getString(cursorProfile
                    .getColumnIndex("phone"));
            String zip = cursorProfile.getString(cursorProfile
                    .getColumnIndex("zip"));
            String state = cursorProfile.getString(cursorProfile
                    .getColumnIndex("state"));
            String city = cursorProfile.getString(cursorProfile
                    .getColumnIndex("city"));
            String street = cursorProfile.getString(cursorProfile
                    .getColumnIndex("street"));
            final String headImage = cursorProfile.getString(cursorProfile
                    .getColumnIndex("headImage"));
            long accessDate = cursorProfile.getLong(cursorProfile
                    .getColumnIndex("accessDate"));
            int sync_status = cursorProfile.getInt(cursorProfile
                    .getColumnIndex("sync_status"));
            // 上传
            List<Profile> profiles = new ArrayList<Profile>();
            // Without a logged-in ParseUser, the values read above are dropped and the upload flag
            // is left unchanged.
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Profile> parseQueryProfile = Profile
                        .getQuery();
                parseQueryProfile.whereEqualTo("parse_User",
                        ParseUser.getCurrentUser());
                try {
                    // find() blocks on the network, so this method has to run off the main thread.
                    // The profile save and the image upload that follow run in the background.
                    profiles = parseQueryProfile.find();

                    final Profile profile;
                    if (profiles.size() > 0) {
                        profile = profiles.get(0);
                        // The server wins ties. With server accessDate 1000 and local 1000, the
                        // method closes the cursor and returns without writing. It writes only
                        // when the local value is strictly larger.
                        if (profile.getAccessDate() >= accessDate) {
                            cursorProfile.close();
                            return;
                        }
                    } else {
                        profile = new Profile();
                        profile.setAuthor(ParseUser.getCurrentUser());
                    }
                    // uuid is also written onto an existing server profile, so after an upload the
                    // server copy carries the local row's uuid.
                    profile.setUuid(uuid);
                    profile.setFirstName(firstName);
                    profile.setLastName(lastName);
                    profile.setEmail(email);
                    profile.setCompany(company);
                    profile.setFax(fax);
                    profile.setPhone(phone);
                    profile.setZip(zip);
                    profile.setSex(sex);
                    profile.setState(state);
                    profile.setCity(city);
                    profile.setStreet(street);
                    // isSetTimeInvoice and headImage are not set here. The image is attached later
                    // by the save callback. isSetTimeInvoice keeps its server value, or stays
                    // unset on a new profile.
                    profile.setAccessDate(new Date(accessDate));
                    profile.setSync_status(sync_status);
                    // The save runs in the background, so this method can return and close its
                    // cursor before the callback runs. The callback uses only the final locals
                    // captured above, never the cursor.
                    profile.saveInBackground(new SaveCallback() {
                        public void done(ParseException e) {
                            if (e == null) {
                                // The image is looked up in the app's internal files directory
                                // under hourskeeper/Images by the stored headImage name. If no
                                // such file exists, nothing more happens after the text save.
                                String filePathString = context.getFilesDir()
                                        + "/hourskeeper/Images/" + headImage;
                                final File file = new File(filePathString);
                                if (file.exists()) {
                                    // 压缩比例
                                    int inputByteCountLimit = 100;
                                    // inputByteCountLimit is the JPEG quality passed to compress,
                                    // not a byte count. Files up to 500 KB keep quality 100.
                                    // Larger ones get 512000 * 100 / size, so a 1,024,000-byte
                                    // file gives 50 and a 2,048,000-byte file gives 25.
                                    if (file.length() > 0 && file.length() > 500 * 1024) {
                                        // The product 51,200,000 fits in an int, and dividing by
                                        // the long length makes the expression long before the
                                        // cast. Integer division truncates, so a 1,500,000-byte
                                        // file gives 34.
                                        inputByteCountLimit = (int) (500 * 1024 * 100 / file.length());
                                    }

                                    Drawable backDrawable = Drawable
                                            .createFromPath(filePathString);
                                    // createFromPath yields null when the file cannot be decoded
                                    // as an image; then no image is uploaded.
                                    if (backDrawable != null) {
                                        Bitmap bm = ((BitmapDrawable) backDrawable)
                                                .getBitmap();
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // The image is re-encoded as JPEG whatever its original
                                        // format, and the whole encoded result is held in memory
                                        // before upload.
                                        bm.compress(Bitmap.CompressFormat.JPEG,
                                                inputByteCountLimit, baos);
                                        byte[] backByte = baos.toByteArray();
                                        // The ParseFile carries the local file name.
                                        // downloadProfile later uses pFile.getName() as the local
                                        // file name when it fetches the image back.
                                        final ParseFile pFile = new ParseFile(
                                                headImage, backByte);
                                        // The file is saved before it is linked. Only after its
                                        // upload succeeds is it set on the profile and the profile
                                        // saved a second time. A failure at either stage is not
                                        // reported, and the text fields from the first save stay
                                        // on the server.
                                        pFile.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    profile.setHeadImage(pFile);
                                                    profile.saveInBackground();
                                                }
                                            }
                                        });
                                    }

                                }
                            }
                        }
                    });
                } catch (ParseException e) {
                    // A failed query leaves the profile unsent and lowers the upload flag. Control
                    // then falls through to close the cursor.
                    e.printStackTrace();
                    isUploadSuccessed = false;
                }
            }
        }
        cursorProfile.close();

    }

    /**
     * Pushes every local client row returned for userId and lastSyncTime. Each row costs one
     * blocking query by owner and uuid. Unless the server copy is as new or newer, it also costs
     * one blocking save. So n changed clients mean up to 2n network calls on the calling thread.
     */
    public static void uploadClient(Context context, long lastSyncTime,
                                    long userId) {
        Cursor cursorClients = ClientsDao.getClientAfterLastSyncTime(context, userId,
                lastSyncTime);
        Log.e("upload client", cursorClients.getCount() + " ====> "
                + new Date(lastSyncTime));
        // The count check is needed because the do-while reads a row before it tests moveToNext.
        // On an empty cursor the first getString would run with no current row.
        if (cursorClients.getCount() > 0) {
            cursorClients.moveToFirst();
            do {
                String uuid = cursorClients.getString(cursorClients
                        .getColumnIndex("uuid"));
                String clientName = cursorClients.getString(cursorClients
                        .getColumnIndex("clientName"));
                String phone = cursorClients.getString(cursorClients
                        .getColumnIndex("phone"));
                String email = cursorClients.getString(cursorClients
                        .getColumnIndex("email"));
                String fax = cursorClients.getString(cursorClients
                        .getColumnIndex("fax"));
                String address = cursorClients.getString(cursorClients
                        .getColumnIndex("address"));
                String website = cursorClients.getString(cursorClients
                        .getColumnIndex("website"));
                long accessDate = cursorClients.getLong(cursorClients
                        .getColumnIndex("accessDate"));
                long beginTime = cursorClients.getLong(cursorClients
                        .getColumnIndex("beginTime"));
                long endTime = cursorClients.getLong(cursorClients
                        .getColumnIndex("endTime"));
                int dailyOverFirstHour = cursorClients.getInt(cursorClients
                        .getColumnIndex("dailyOverFirstHour"));
                String dailyOverFirstTax = cursorClients.getString(cursorClients
                        .getColumnIndex("dailyOverFirstTax"));
                int dailyOverSecondHour = cursorClients.getInt(cursorClients
                        .getColumnIndex("dailyOverSecondHour"));
                String dailyOverSecondTax = cursorClients.getString(cursorClients
                        .getColumnIndex("dailyOverSecondTax"));
                int lunchTime = cursorClients.getInt(cursorClients
                        .getColumnIndex("lunchTime"));
                long payPeriodDate = cursorClients.getLong(cursorClients
                        .getColumnIndex("payPeriodDate"));
                int payPeriodNum1 = cursorClients.getInt(cursorClients
                        .getColumnIndex("payPeriodNum1"));
                int payPeriodNum2 = cursorClients.getInt(cursorClients
                        .getColumnIndex("payPeriodNum2"));
                int payPeriodStly = cursorClients.getInt(cursorClients
                        .getColumnIndex("payPeriodStly"));
                int r_isDaily = cursorClients.getInt(cursorClients
                        .getColumnIndex("r_isDaily"));
                double r_monRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_monRate"));
                double r_tueRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_tueRate"));
                double r_wedRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_wedRate"));
                double r_thuRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_thuRate"));
                double r_friRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_friRate"));
                double r_satRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_satRate"));
                double r_sunRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_sunRate"));
                double r_weekRate = cursorClients.getDouble(cursorClients
                        .getColumnIndex("r_weekRate"));
                double ratePerHour = cursorClients.getDouble(cursorClients
                        .getColumnIndex("ratePerHour"));
                String timeRoundTo = cursorClients.getString(cursorClients
                        .getColumnIndex("timeRoundTo"));
                int weeklyOverFirstHour = cursorClients.getInt(cursorClients
                        .getColumnIndex("weeklyOverFirstHour"));
                String weeklyOverFirstTax = cursorClients.getString(cursorClients
                        .getColumnIndex("weeklyOverFirstTax"));
                int weeklyOverSecondHour = cursorClients.getInt(cursorClients
                        .getColumnIndex("weeklyOverSecondHour"));
                String weeklyOverSecondTax = cursorClients.getString(cursorClients
                        .getColumnIndex("weeklyOverSecondTax"));
                int sync_status = cursorClients.getInt(cursorClients
                        .getColumnIndex("sync_status"));
                double weeklyOverFirstMoney = cursorClients.getDouble(cursorClients
                        .getColumnIndex("weeklyOverFirstMoney"));
                int weeklyOverFirstMoneyHour = cursorClients.getInt(cursorClients
                        .getColumnIndex("weeklyOverFirstMoneyHour"));
                double weeklyOverSecondMoney = cursorClients.getDouble(cursorClients
                        .getColumnIndex("weeklyOverSecondMoney"));
                int weeklyOverSecondMoneyHour = cursorClients.getInt(cursorClients
                        .getColumnIndex("weeklyOverSecondMoneyHour"));
                int isR_weekRate = cursorClients.getInt(cursorClients
                        .getColumnIndex("isR_weekRate"));
                // 上传
                List<Clients> clients = new ArrayList<Clients>();
                // With no logged-in ParseUser the row is read but skipped, and the flag is not
                // lowered.
                if (ParseUser.getCurrentUser() != null) {
                    ParseQuery<Clients> parseQuery = Clients.getParseQuery();
                    parseQuery.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                    parseQuery.whereEqualTo("uuid", uuid);
                    try {
                        clients = parseQuery.find();

                        Clients onClient;
                        if (clients.size() > 0) {
                            onClient = clients.get(0);
                            if (onClient.getAccessDate() >= accessDate) {
                                // continue inside a do-while jumps to the while test. moveToNext
                                // still runs, so the loop moves on to the next row instead of
                                // repeating this one.
                                continue;
                            }

                        } else {
                            // uuid and author are set only on a new server object. An existing one
                            // keeps the values it was found by.
                            onClient = new Clients();
                            onClient.setUuid(uuid);
                            onClient.setAuthor(ParseUser.getCurrentUser());
                        }
                        onClient.setClientName(clientName);
                        onClient.setPhone(phone);
                        onClient.setEmail(email);
                        onClient.setFax(fax);
                        onClient.setAddress(address);
                        onClient.setWebsite(website);
                        onClient.setAccessDate(new Date(accessDate));

                        onClient.setBeginTime(beginTime);
                        onClient.setEndTime(endTime);

                        // Hour counts and rates are stored on the server as text. An int of 8
                        // becomes "8", and a double rate of 20 becomes "20.0", because the double
                        // is turned into a string before concatenation.
                        onClient.setDailyOverFirstHour(dailyOverFirstHour + "");
                        onClient.setDailyOverFirstTax(dailyOverFirstTax);
                        onClient.setDailyOverSecondHour(dailyOverSecondHour + "");
                        onClient.setDailyOverSecondTax(dailyOverSecondTax);
                        onClient.setLunchTime(lunchTime);
                        // payPeriodDate is the millisecond value from the cursor, so a stored 0 is
                        // sent as the epoch date rather than as an empty field.
                        onClient.setPayPeriodDate(new Date(payPeriodDate));
                        onClient.setPayPeriodNum1(payPeriodNum1);
                        onClient.setPayPeriodNum2(payPeriodNum2);
                        onClient.setPayPeriodStly(payPeriodStly);
                        onClient.setR_isDaily(r_isDaily);
                        onClient.setR_monRate(r_monRate + "");
                        onClient.setR_tueRate(r_tueRate + "");
                        onClient.setR_wedRate(r_wedRate + "");
                        onClient.setR_thuRate(r_thuRate + "");
                        onClient.setR_friRate(r_friRate + "");
                        onClient.setR_satRate(r_satRate + "");
                        onClient.setR_sunRate(r_sunRate + "");
                        onClient.setR_weekRate(r_weekRate + "");
                        onClient.setRatePerHour(ratePerHour + "");
                        // Appending "" leaves timeRoundTo as it is, except that a null value is
                        // sent as the text "null".
                        onClient.setTimeRoundTo(timeRoundTo + "");
                        onClient.setWeeklyOverFirstHour(weeklyOverFirstHour + "");
                        onClient.setWeeklyOverFirstTax(weeklyOverFirstTax);
                        onClient.setWeeklyOverSecondHour(weeklyOverSecondHour + "");
                        onClient.setWeeklyOverSecondTax(weeklyOverSecondTax);
                        onClient.setIsR_weekRate(isR_weekRate);
                        onClient.setWeeklyOverFirstMoney(weeklyOverFirstMoney);
                        onClient.setWeeklyOverFirstMoneyHour(weeklyOverFirstMoneyHour);
                        onClient.setWeeklyOverSecondMoney(weeklyOverSecondMoney);
                        onClient.setWeeklyOverSecondMoneyHour(weeklyOverSecondMoneyHour);
                        onClient.setSync_status(sync_status);
                        try {
                            // The inner catch covers the save and the outer one covers the query.
                            // Either way the flag drops and the loop carries on with the next row,
                            // so one failed client does not stop the rest.
                            onClient.save();

                        } catch (ParseException e) {
                            e.printStackTrace();
                            isUploadSuccessed = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        isUploadSuccessed = false;
                    }

                }
            } while (cursorClients.moveToNext());
        }

        cursorClients.close();
    }

    /**
     * Same query, compare and save cycle as uploadClient, for entry rows from EntryDao. The
     * entry's links to its client and invoice go up only as the client_uuid and invoice_uuid
     * strings.
     */
    public static void uploadEntry(Context context, long lastSyncTime,
                                   long userId) {
        Cursor cursorEntry = EntryDao.getEntryAfterLastSyncTime(context,
                lastSyncTime, userId);
        // Unlike the other upload logs, lastSyncTime is printed here as raw milliseconds, not as a
        // Date.
        Log.e("upload entry", cursorEntry.getCount() + " ====> "
                + lastSyncTime);
        if (cursorEntry.getCount() > 0) {
            cursorEntry.moveToFirst();
            do {
                String uuid = cursorEntry.getString(cursorEntry
                        .getColumnIndex("uuid"));
                long accessDate = cursorEntry.getLong(cursorEntry
                        .getColumnIndex("accessDate"));
                String client_uuid = cursorEntry.getString(cursorEntry
                        .getColumnIndex("client_uuid"));
                String invoice_uuid = cursorEntry.getString(cursorEntry
                        .getColumnIndex("invoice_uuid"));
                long startTime = cursorEntry.getLong(cursorEntry
                        .getColumnIndex("startTime"));
                long endTime = cursorEntry.getLong(cursorEntry
                        .getColumnIndex("endTime"));
                String finalmoney = cursorEntry.getString(cursorEntry
                        .getColumnIndex("finalmoney"));
                int isInvoice = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("isInvoice"));
                int isPaid = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("isPaid"));
                String notes = cursorEntry.getString(cursorEntry
                        .getColumnIndex("notes"));
                int overtimeFree = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("overtimeFree"));
                double ratePerHour = cursorEntry.getDouble(cursorEntry
                        .getColumnIndex("ratePerHour"));
                double totalmoney = cursorEntry.getDouble(cursorEntry
                        .getColumnIndex("totalmoney"));
                String worked = cursorEntry.getString(cursorEntry
                        .getColumnIndex("worked"));
                int sync_status = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("sync_status"));

                int isR_weekRate = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("isR_weekRate"));
                int dailyOverFirstHour = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("dailyOverFirstHour"));
                String dailyOverFirstTax = cursorEntry.getString(cursorEntry
                        .getColumnIndex("dailyOverFirstTax"));
                int dailyOverSecondHour = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("dailyOverSecondHour"));
                String dailyOverSecondTax = cursorEntry.getString(cursorEntry
                        .getColumnIndex("dailyOverSecondTax"));
                int weeklyOverFirstHour = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("weeklyOverFirstHour"));
                String weeklyOverFirstTax = cursorEntry.getString(cursorEntry
                        .getColumnIndex("weeklyOverFirstTax"));
                int weeklyOverSecondHour = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("weeklyOverSecondHour"));
                String weeklyOverSecondTax = cursorEntry.getString(cursorEntry
                        .getColumnIndex("weeklyOverSecondTax"));
                double weeklyOverFirstMoney = cursorEntry.getDouble(cursorEntry
                        .getColumnIndex("weeklyOverFirstMoney"));
                int weeklyOverFirstMoneyHour = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("weeklyOverFirstMoneyHour"));
                double weeklyOverSecondMoney = cursorEntry.getDouble(cursorEntry
                        .getColumnIndex("weeklyOverSecondMoney"));
                int weeklyOverSecondMoneyHour = cursorEntry.getInt(cursorEntry
                        .getColumnIndex("weeklyOverSecondMoneyHour"));
                // 上传
                List<Logs> entries = new ArrayList<Logs>();
                if (ParseUser.getCurrentUser() != null) {
                    ParseQuery<Logs> parseQueryEntry = Logs.getQuery();
                    parseQueryEntry.whereEqualTo("parse_User",
                            ParseUser.getCurrentUser());
                    parseQueryEntry.whereEqualTo("uuid", uuid);
                    try {
                        entries = parseQueryEntry.find();

                        Logs onEntry;
                        if (entries.size() > 0) {
                            onEntry = entries.get(0);
                            if (onEntry.getAccessDate() >= accessDate) {
                                // As in uploadClient, a server entry with an equal or later
                                // accessDate wins, and continue advances the cursor through the
                                // while test.
                                continue;
                            }
                        } else {
                            onEntry = new Logs();
                            onEntry.setUuid(uuid);
                            onEntry.setAuthor(ParseUser.getCurrentUser());
                        }

                        onEntry.setClient_uuid(client_uuid);
                        onEntry.setInvoice_uuid(invoice_uuid);
                        // Start and end are sent as Dates built from the stored milliseconds. The
                        // rate and total go as text, so a total of 12.5 becomes "12.5".
                        onEntry.setStartTime(new Date(startTime));
                        onEntry.setEndTime(new Date(endTime));

                        onEntry.setFinalmoney(finalmoney);
                        onEntry.setIsInvoice(isInvoice);
                        onEntry.setIspaid(isPaid);
                        onEntry.setNotes(notes);
                        onEntry.setOverTimeFree(overtimeFree);

                        onEntry.setRatePerHour(ratePerHour + "");
                        onEntry.setTotalmoney(totalmoney + "");
                        onEntry.setWorked(worked);
                        onEntry.setSync_status(sync_status);
                        onEntry.setAccessDate(new Date(accessDate));

                        // The overtime tiers, taxes and money values are copied onto the entry, so
                        // the server entry holds its own copy of these fields apart from its
                        // client's.
                        onEntry.setIsR_weekRate(isR_weekRate);
                        onEntry.setDailyOverFirstHour(dailyOverFirstHour + "");
                        onEntry.setDailyOverFirstTax(dailyOverFirstTax);
                        onEntry.setDailyOverSecondHour(dailyOverSecondHour + "");
                        onEntry.setDailyOverSecondTax(dailyOverSecondTax);
                        onEntry.setWeeklyOverFirstHour(weeklyOverFirstHour + "");
                        onEntry.setWeeklyOverFirstTax(weeklyOverFirstTax);
                        onEntry.setWeeklyOverSecondHour(weeklyOverSecondHour + "");
                        onEntry.setWeeklyOverSecondTax(weeklyOverSecondTax);
                        onEntry.setWeeklyOverFirstMoney(weeklyOverFirstMoney);
                        onEntry.setWeeklyOverFirstMoneyHour(weeklyOverFirstMoneyHour);
                        onEntry.setWeeklyOverSecondMoney(weeklyOverSecondMoney);
                        onEntry.setWeeklyOverSecondMoneyHour(weeklyOverSecondMoneyHour);
                        try {
                            // Failures here and in the query are handled as in uploadClient: trace
                            // printed, flag lowered, next row.
                            onEntry.save();

                        } catch (ParseException e) {
                            e.printStackTrace();
                            isUploadSuccessed = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        isUploadSuccessed = false;
                    }

                }
            } while (cursorEntry.moveToNext());
        }
        cursorEntry.close();

    }

    /**
     * Pushes changed invoices the same way: one blocking query by owner and uuid per row. A row is
     * skipped when the server accessDate is equal or later. Otherwise every field below is
     * overwritten and saved.
     */
    public static void uploadInvoice(Context context, long lastSyncTime,
                                     long userId) {
        Cursor cursorInvoice = InvoicesDao.getInvoiceAfterLastSyncTime(
                context, lastSyncTime, userId);
        Log.e("upload invoice", cursorInvoice.getCount() + " ====> "
                + new Date(lastSyncTime));
        if (cursorInvoice.getCount() > 0) {
            cursorInvoice.moveToFirst();
            do {
                String uuid = cursorInvoice.getString(cursorInvoice
                        .getColumnIndex("uuid"));
                // client is a string column copied as is. No client lookup happens, so the server
                // invoice refers to its client only by this value.
                String client = cursorInvoice.getString(cursorInvoice
                        .getColumnIndex("client"));
                String title = cursorInvoice.getString(cursorInvoice
                        .getColumnIndex("title"));
                // The local column is named term while the server setter is setTerms. Renaming
                // either side means keeping both ends in step.
                String terms = cursorInvoice.getString(cursorInvoice
                        .getColumnIndex("term"));
                double tax = cursorInvoice.getDouble(cursorInvoice
                        .getColumnIndex("tax"));
                long accessDate = cursorInvoice.getLong(cursorInvoice
                        .getColumnIndex("accessDate"));
                double balanceDue = cursorInvoice.getDouble(cursorInvoice
                        .getColumnIndex("balanceDue"));
                double discount = cursorInvoice.getDouble(cursorInvoice
                        .getColumnIndex("discount"));
                long dueDate = cursorInvoice.getLong(cursorInvoice
                        .getColumnIndex("dueDate"));
                String invoiceNO = cursorInvoice.getString(cursorInvoice
                        .getColumnIndex("invoiceNO"));
                String message = cursorInvoice.getString(cursorInvoice
                        .getColumnIndex("message"));
                double paidDue = cursorInvoice.getDouble(cursorInvoice
                        .getColumnIndex("paidDue"));
                double subtotal = cursorInvoice.getDouble(cursorInvoice
                        .getColumnIndex("subtotal"));
                double totalDue = cursorInvoice.getDouble(cursorInvoice
                        .getColumnIndex("totalDue"));
                int sync_status = cursorInvoice.getInt(cursorInvoice
                        .getColumnIndex("sync_status"));
                // 上传
                List<Invoice> invoices = new ArrayList<Invoice>();
                if (ParseUser.getCurrentUser() != null) {
                    ParseQuery<Invoice> parseQueryInvoice = Invoice
                            .getQuery();
                    parseQueryInvoice.whereEqualTo("parse_User",
                            ParseUser.getCurrentUser());
                    parseQueryInvoice.whereEqualTo("uuid", uuid);

                    try {
                        invoices = parseQueryInvoice.find();
                        Invoice invoice;
                        if (invoices.size() > 0) {
                            invoice = invoices.get(0);
                            if (invoice.getAccessDate() >= accessDate) {
                                continue;
                            }
                        } else {
                            invoice = new Invoice();
                            invoice.setUuid(uuid);
                            invoice.setAuthor(ParseUser.getCurrentUser());
                        }
                        invoice.setClient(client);
                        invoice.setTitle(title);
                        invoice.setTerms(terms);
                        // Money values and tax go up as text built from doubles, so a discount of
                        // 0 is sent as "0.0". dueDate goes as a Date from milliseconds, and the
                        // invoice number goes unchanged.
                        invoice.setTax(tax + "");
                        invoice.setAccessDate(new Date(accessDate));
                        invoice.setBalanceDue(balanceDue + "");
                        invoice.setDiscount(discount + "");
                        invoice.setDueDate(new Date(dueDate));
                        invoice.setInvoiceNo(invoiceNO);
                        invoice.setMessage(message);
                        invoice.setPaidDue(paidDue + "");
                        invoice.setSubtotal(subtotal + "");
                        invoice.setTotalDue(totalDue + "");
                        invoice.setSync_status(sync_status);
                        try {
                            invoice.save();

                        } catch (ParseException e) {
                            e.printStackTrace();
                            isUploadSuccessed = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        isUploadSuccessed = false;
                    }

                }
            } while (cursorInvoice.moveToNext());
        }
        cursorInvoice.close();

    }

    /**
     * Pushes the invoice property rows returned by InvoicesDao.getInvoiceproperty for lastSyncTime
     * and userId. Each row is tied to its invoice by the invoice string column. It uses the same
     * owner-and-uuid lookup and accessDate rule as the other uploads.
     */
    public static void uploadInvoiceproperty(Context context,
                                             long lastSyncTime, long userId) {
        Cursor cursorInvoiceproperty = InvoicesDao.getInvoiceproperty(context,
                lastSyncTime, userId);
        Log.e("upload invoiceproperty", cursorInvoiceproperty.getCount()
                + " ====> " + new Date(lastSyncTime));
        if (cursorInvoiceproperty.getCount() > 0) {
            cursorInvoiceproperty.moveToFirst();
            do {
                String uuid = cursorInvoiceproperty
                        .getString(cursorInvoiceproperty
                                .getColumnIndex("uuid"));
                String name = cursorInvoiceproperty
                        .getString(cursorInvoiceproperty
                                .getColumnIndex("name"));
                // tax and quantity are read as ints and sent as numbers. price is a double sent as
                // text, so 9.99 goes up as "9.99".
                int tax = cursorInvoiceproperty
                        .getInt(cursorInvoiceproperty
                                .getColumnIndex("tax"));
                String invoice = cursorInvoiceproperty
                        .getString(cursorInvoiceproperty
                                .getColumnIndex("invoice"));
                long accessDate = cursorInvoiceproperty
                        .getLong(cursorInvoiceproperty
                                .getColumnIndex("accessDate"));
                double price = cursorInvoiceproperty
                        .getDouble(cursorInvoiceproperty
                                .getColumnIndex("price"));
                int quantity = cursorInvoiceproperty
                        .getInt(cursorInvoiceproperty
                                .getColumnIndex("quantity"));
                int sync_status = cursorInvoiceproperty
                        .getInt(cursorInvoiceproperty
                                .getColumnIndex("sync_status"));
                // 上传
                List<Invoiceproperty> invoiceproperties = new ArrayList<Invoiceproperty>();
                if (ParseUser.getCurrentUser() != null) {
                    ParseQuery<Invoiceproperty> parseQueryInvoiceproperty = Invoiceproperty
                            .getQuery();
                    parseQueryInvoiceproperty.whereEqualTo("parse_User",
                            ParseUser.getCurrentUser());
                    parseQueryInvoiceproperty.whereEqualTo("uuid", uuid);
                    try {
                        invoiceproperties = parseQueryInvoiceproperty.find();
                        Invoiceproperty invoiceproperty;
                        if (invoiceproperties.size() > 0) {
                            invoiceproperty = invoiceproperties.get(0);
                            if (invoiceproperty.getAccessDate() >= accessDate) {
                                continue;
                            }
                        } else {
                            invoiceproperty = new Invoiceproperty();
                            invoiceproperty.setUuid(uuid);
                            invoiceproperty.setAuthor(ParseUser.getCurrentUser());

                        }
                        invoiceproperty.setName(name);
                        invoiceproperty.setTax(tax);
                        invoiceproperty.setInvoice(invoice);
                        invoiceproperty.setAccessDate(new Date(accessDate));
                        invoiceproperty.setPrice(price + "");
                        invoiceproperty.setQuantity(quantity);
                        invoiceproperty.setSync_status(sync_status);
                        try {
                            invoiceproperty.save();
                        } catch (ParseException e) {
                            e.printStackTrace();
                            isUploadSuccessed = false;
                        }
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                        isUploadSuccessed = false;
                    }

                }

            } while (cursorInvoiceproperty.moveToNext());
        }
        cursorInvoiceproperty.close();
    }

    /*******************************
     * 下载数据
     **************************/

    public static void downloadProfile(Context context, long lastSyncTime, long userId) {
        // Fetches the server profile changed after lastSyncTime and merges it into the local
        // profile. Separately, it downloads the profile's head image. Every network call here
        // blocks.
        Log.e("download ", "Profile");
        List<Profile> profiles = new ArrayList<Profile>();
        if (ParseUser.getCurrentUser() != null) {
            ParseQuery<Profile> parseQueryProfile = Profile.getQuery();
            parseQueryProfile.whereEqualTo("parse_User", ParseUser.getCurrentUser());
            // Only a strictly later accessDate qualifies, so a profile saved exactly at
            // lastSyncTime is not fetched again.
            parseQueryProfile.whereGreaterThan("accessDate", new Date(lastSyncTime));
            try {
                // On a failed query the list stays empty, so the method lowers the flag and skips
                // both the merge and the image.
                profiles.addAll(parseQueryProfile.find());
            } catch (ParseException e) {
                isDownloadSuccessed = false;
                e.printStackTrace();
            }
            if (profiles.size() > 0) {
                // Only the first result is used, and the query sets no order.
                Profile profile = profiles.get(0);
                String uuid = profile.getUuid();
                String firstName = profile.getFirstName();
                String lastName = profile.getLastName();
                String email = profile.getEmail();
                String company = profile.getCompany();
                String fax = profile.getFax();
                String phone = profile.getPhone();
                String zip = profile.getZip();
                String state = profile.getState();
                String city = profile.getCity();
                String street = profile.getStreet();
                String sex = profile.getSex();
                long accessDate = profile.getAccessDate();
                int sync_status = profile.getSync_status();
                int isSetTimeInvoice = profile.getIsSetTimeInvoice();
                Log.e("download ", "Profile finish:::::::::::"+isSetTimeInvoice);
                // The local row is looked up with MyApplication.userId, while a missing row is
                // inserted under the userId argument. The two need to name the same user for later
                // syncs to find the inserted row.
                Cursor cursor = UserDao.getPersonalInfo(context,
                        MyApplication.userId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long accessTime = cursor.getLong(cursor.getColumnIndex("accessDate"));
                    // Local data wins ties. The update happens only when the server accessDate is
                    // strictly greater than the stored one.
                    if (profile.

                            getAccessDate() > accessTime) {
                        // An empty string goes in the head image position. The image name is
                        // stored afterwards through updateLocalHeadImage, and only when image
                        // bytes are actually written.
                        UserDao.uploadLocalProfile(context, uuid, firstName,
                                lastName, email, company, fax, phone, sex, zip, state, city,
                                street, "", isSetTimeInvoice, accessDate, sync_status);
                    }
                } else {
                    // With no local profile row, the server copy is inserted under the userId
                    // argument.
                    UserDao.insertLocalProfile(context, uuid, firstName, lastName,
                            email, company, fax, phone, sex, zip, state, city, street,
                            "", isSetTimeInvoice, accessDate, sync_status,
                            userId);
                }
                cursor.close();
                // The image step runs whenever a server profile was found, whether or not the text
                // fields were written. It also needs the storage permission to be granted, even
                // though the file goes to internal storage.
                if (Utils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ParseFile pFile = profile.getHeadImage();
                    if (pFile != null) {

                        // This is the same directory uploadProfile reads from, so an image
                        // downloaded here is the one sent on the next profile upload.
                        File file_dir = new File(
                                context.getFilesDir()
                                        + "/hourskeeper/Images");
                        if (!file_dir.exists()) {
                            file_dir.mkdirs();
                        }
                        String fileName = pFile.getName();
                        File myFile = new File(file_dir, fileName);
                        // An existing file with the same name is deleted and recreated, so the
                        // download always replaces it.
                        if (myFile.exists()) {
                            myFile.delete();
                        }

                        try {
                            myFile.createNewFile();
                            // getData() fetches the whole file into memory and blocks. A null
                            // result leaves the newly created empty file in place and the stored
                            // image name unchanged.
                            byte[] bytes = pFile.getData();
                            if (bytes != null) {
                                FileOutputStream fos = new FileOutputStream(myFile);
                                BufferedOutputStream bos = new BufferedOutputStream(
                                        fos);
                                try {
                                    // The finally block closes the buffered stream, which also
                                    // closes the FileOutputStream under it, even when the write
                                    // throws.
                                    bos.write(bytes, 0, bytes.length);
                                    bos.flush();
                                } finally {
                                    bos.close();
                                }
                                // The image name is recorded only after a complete write, because
                                // an exception in the write skips this line.
                                UserDao.updateLocalHeadImage(context, uuid, fileName);
                            }

                        } catch (ParseException e) {
                            // Image failures are printed but do not lower isDownloadSuccessed, and
                            // the text fields written above remain.
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

        }
        Log.e("download ", "Profile finish");
    }

    /**
     * Pages through server clients changed after lastSyncTime and merges each into the local
     * table. It also adjusts the weekly first-tier money of some clients. Afterwards it restarts
     * NotificationService when any merged client raised allAlert.
     */
    public static void downloadClient(Context context, long lastSyncTime, long userId) {
        Log.e("download", "client");
        List<Clients> clients = new ArrayList<Clients>();
        // allAlert is 0 or 1 and only ever rises. Once all pages are done, it decides whether
        // NotificationService is stopped and restarted.
        int allAlert = 0;
        // skip counts the rows already processed and feeds setSkip for the next page.
        int skip = 0;
        // The loop ends after the first page shorter than limit. A failed query or a missing user
        // leaves the list empty, which also ends it. So an error on page three keeps the rows of
        // pages one and two already merged.
        do {
            clients.clear();

            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Clients> parseQueryClient = Clients.getParseQuery();
                parseQueryClient.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                parseQueryClient.whereGreaterThan("accessDate", new Date(lastSyncTime));
                parseQueryClient.addAscendingOrder("accessDate");
                parseQueryClient.addAscendingOrder("objectId");
                parseQueryClient.setLimit(SyncUtils.limit);
                parseQueryClient.setSkip(skip);
                try {
                    clients.addAll(parseQueryClient.find());
                } catch (ParseException e) {
                    isDownloadSuccessed = false;
                    e.printStackTrace();
                }
            }
            if (clients.size() > 0) {
                // The next page skips the rows read so far. The query stays the same, and objectId
                // orders rows that share an accessDate, so none of them is lost between pages.
                skip += clients.size();
                for (Clients onClient : clients) {
                    int isR_weekRate = onClient.getIsR_weekRate();
                    double weeklyOverFirstMoney = onClient.getWeeklyOverFirstMoney();
                    double weeklyOverSecondMoney = onClient.getWeeklyOverSecondMoney();
                    int weeklyOverFirstMoneyHour = onClient.getWeeklyOverFirstMoneyHour();
                    int weeklyOverSecondMoneyHour = onClient.getWeeklyOverSecondMoneyHour();
                    String uuid = onClient.getUuid();
                    String cname = onClient.getClientName();
                    String phone = onClient.getPhone();
                    String email = onClient.getEmail();
                    String fax = onClient.getFax();
                    String address = onClient.getAddress();
                    String website = onClient.getWebsite();
                    long accessDate = onClient.getAccessDate();
                    long beginTime = onClient.getBeginTime();
                    long endTime = onClient.getEndTime();
                    int dailyOverFirstHour = onClient
                            .getDailyOverFirstHour();
                    String dailyOverFirstTax = onClient.getDailyOverFirstTax();
                    int dailyOverSecondHour = onClient
                            .getDailyOverSecondHour();
                    String dailyOverSecondTax = onClient.getDailyOverSecondTax();
                    int lunchTime = onClient.getLunchTime();
                    long payPeriodDate = onClient.getPayPeriodDate();
                    int payPeriodNum1 = onClient.getPayPeriodNum1();
                    int payPeriodNum2 = onClient.getPayPeriodNum2();
                    int payPeriodStly = onClient.getPayPeriodStly();
                    int r_isDaily = onClient.getR_isDaily();
                    double r_monRate = onClient.getR_monRate();
                    double r_tueRate = onClient.getR_tueRate();
                    double r_wedRate = onClient.getR_wedRate();
                    double r_thuRate = onClient.getR_thuRate();
                    double r_friRate = onClient.getR_friRate();
                    double r_satRate = onClient.getR_satRate();
                    double r_sunRate = onClient.getR_SunRate();
                    double r_weekRate = onClient.getR_weekRate();
                    double ratePerHour = onClient.getRatePerHour();
                    String timeRoundTo = onClient.getTimeRoundTo();
                    int weeklyOverFirstHour = onClient
                            .getWeeklyOverFirstHour();
                    String weeklyOverFirstTax = onClient.getWeeklyOverFirstTax();
                    int weeklyOverSecondHour = onClient
                            .getWeeklyOverSecondHour();
                    String weeklyOverSecondTax = onClient
                            .getWeeklyOverSecondTax();
                    int sync_status = onClient.getSync_status();
                    // The local row is found by uuid. A missing row is inserted with userId; an
                    // existing one is overwritten only when the server accessDate is strictly
                    // newer.
                    Cursor cursor = ClientsDao.getClientDataByUuid(context, uuid);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        long accessDateFormer = cursor.getLong(cursor
                                .getColumnIndex("accessDate"));
                        if (onClient.getAccessDate() > accessDateFormer) {
                            try {
                                cursor.getInt(cursor
                                        .getColumnIndex("sync_status"));
                                // formerBeginTime must be read before the update below overwrites
                                // the row, since the begin-time check compares against the old
                                // value.
                                long formerBeginTime = cursor.getLong(cursor.getColumnIndex("beginTime"));
                                int clientId = cursor.getInt(cursor
                                        .getColumnIndex("_id"));
                                // The alert checks run only when NotificationService.threadTrue
                                // exists. With no map, neither the threadTrue match nor the
                                // begin-time comparison can raise allAlert.
                                if (NotificationService.threadTrue != null) {
                                    for (Map.Entry<Integer, Boolean> entry : NotificationService.threadTrue
                                            .entrySet()) {

                                        // threadTrue is keyed by the local _id. The Integer key is
                                        // unboxed for ==, so this compares numbers, and a true
                                        // value for this client raises allAlert.
                                        if (entry.getKey() == clientId) {
                                            if (entry.getValue()) {
                                                allAlert = 1;
                                            }
                                        }
                                    }

                                    //手动开闹铃
                                    if (beginTime > formerBeginTime) {
                                        // A later server beginTime also raises allAlert. With a
                                        // stored 9:00 and a downloaded 10:00, the service is
                                        // restarted. An earlier or equal time is left to the
                                        // threadTrue check.
                                        allAlert = 1;
                                    }


                                }
                            } catch (Exception e) {
                                // Any exception in the alert checks is only printed, and the local
                                // update below still runs.
                                e.printStackTrace();
                            }

                            // The update writes every downloaded field, replacing the local values
                            // wholesale rather than merging field by field.
                            ClientsDao.updateLocalClientByUuid(context, uuid,
                                    cname, phone, email, fax, address, website,
                                    accessDate, beginTime, endTime,
                                    dailyOverFirstHour, dailyOverFirstTax,
                                    dailyOverSecondHour, dailyOverSecondTax,
                                    lunchTime, payPeriodDate, payPeriodNum1, payPeriodNum2, payPeriodStly,
                                    r_isDaily, r_monRate, r_tueRate, r_wedRate, r_thuRate,
                                    r_friRate, r_satRate, r_sunRate, r_weekRate,
                                    ratePerHour, timeRoundTo, weeklyOverFirstHour, weeklyOverFirstTax,
                                    weeklyOverSecondHour, weeklyOverSecondTax, sync_status, isR_weekRate,
                                    weeklyOverFirstMoney, weeklyOverSecondMoney, weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);


                        }
                    } else {
                        // A new client is inserted under the userId argument with the server's
                        // sync_status.
                        ClientsDao.insertLocalClient(context, uuid, cname,
                                phone, email, fax, address, website, accessDate,
                                beginTime, endTime, dailyOverFirstHour,
                                dailyOverFirstTax, dailyOverSecondHour,
                                dailyOverSecondTax, lunchTime, payPeriodDate, payPeriodNum1, payPeriodNum2, payPeriodStly,
                                r_isDaily, r_monRate, r_tueRate, r_wedRate, r_thuRate,
                                r_friRate, r_satRate, r_sunRate, r_weekRate,
                                ratePerHour, timeRoundTo, weeklyOverFirstHour, weeklyOverFirstTax,
                                weeklyOverSecondHour, weeklyOverSecondTax,
                                sync_status, userId, isR_weekRate, weeklyOverFirstMoney, weeklyOverSecondMoney, weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                        // A new client with any begin time above 0 also raises allAlert, without
                        // consulting threadTrue.
                        if(beginTime>0)
                        {
                            allAlert=1;
                        }
                    }
                    // Runs for every downloaded client, whether it was updated, inserted or
                    // skipped as older. It fires when isR_weekRate is 0 and ratePerHour differs
                    // from r_weekRate. For example, ratePerHour 20.0 and r_weekRate 25.0 call the
                    // DAO with 25.0 and weeklyOverFirstHour. The test is an exact double
                    // comparison.
                    if (isR_weekRate==0 && (ratePerHour != (r_weekRate))) {
                        // 数据库对应项数据改变
                        ClientsDao.updateClientWeeklyOverFirstMoney(context,
                                uuid, r_weekRate, weeklyOverFirstHour);
                    }
                    cursor.close();
                }
            }
        }while (clients.size()>=SyncUtils.limit);
        // Reached only after every page is merged, so the service is restarted at most once per
        // call.
        if (allAlert == 1) {
            final Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, NotificationService.class);
            // The service is stopped and all its notifications are cleared before the restart
            // check below runs.
            context.stopService(serviceIntent);
            NotificationService.closeAllNotification(context);
            // The restart check runs on a new thread after a one-second sleep, so the stop can
            // take effect before isServiceWork is asked. This method returns without waiting for
            // it.
            new Thread(new Runnable() {

                public void run() {
                    try {
                        // An interruption only shortens the wait; the check still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Service not running: restart it through nullActivity
                    if (!SettingFragment.isServiceWork(context,
                            "com.obrevio.hourskeeper.service.NotificationService")) {

                        Intent intent = new Intent();
                        intent.setClass(context, nullActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context
                        // that may not be an Activity, such as a service or the application
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }

                }
            }).start();
        }
        Log.e("download", "====client finish");
    }

    /**
     * Pages through server entries changed after lastSyncTime, as downloadClient does, and merges
     * them into the local entry table. For entries with isR_weekRate 0, the overtime settings and
     * rate status come from the local client row, not from the server. Those entries are written
     * only when their client is already stored locally.
     */
    public static void downloadEntry(Context context, long lastSyncTime, long userId) {
        Log.e("download", "Entry");
        List<Logs> entries = new ArrayList<Logs>();
        int skip = 0;
        do {
            entries.clear();
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Logs> parseQueryEntry = Logs.getQuery();
                parseQueryEntry.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                parseQueryEntry.whereGreaterThan("accessDate", new Date(lastSyncTime));
                parseQueryEntry.addAscendingOrder("accessDate");
                parseQueryEntry.addAscendingOrder("objectId");
                parseQueryEntry.setLimit(SyncUtils.limit);
                parseQueryEntry.setSkip(skip);
                try {
                    entries.addAll(parseQueryEntry.find());
                } catch (ParseException e) {
                    isDownloadSuccessed = false;
                    e.printStackTrace();
                }

            }
            if (entries.size() > 0) {
                skip += entries.size();
                for (Logs onEntry : entries) {

                    String uuid = onEntry.getUuid();

                    int isR_weekRate = onEntry.getIsR_weekRate();
                    int dailyOverFirstHour = onEntry.getDailyOverFirstHour();
                    int dailyOverSecondHour = onEntry.getDailyOverSecondHour();
                    String dailyOverFirstTax = onEntry.getDailyOverFirstTax();
                    String dailyOverSecondTax = onEntry.getDailyOverSecondTax();
                    int weeklyOverFirstHour = onEntry.getWeeklyOverFirstHour();
                    int weeklyOverSecondHour = onEntry.getWeeklyOverSecondHour();
                    String weeklyOverFirstTax = onEntry.getWeeklyOverFirstTax();
                    String weeklyOverSecondTax = onEntry.getWeeklyOverSecondTax();
                    int weeklyOverFirstMoneyHour = onEntry.getWeeklyOverFirstMoneyHour();
                    int weeklyOverSecondMoneyHour = onEntry.getWeeklyOverSecondMoneyHour();
                    double weeklyOverFirstMoney = onEntry.getWeeklyOverFirstMoney();
                    double weeklyOverSecondMoney = onEntry.getWeeklyOverSecondMoney();

                    long accessDate = onEntry.getAccessDate();
                    String client_uuid = onEntry.getClient_uuid();
                    String invoice_uuid = onEntry.getInvoice_uuid();
                    long startTime = onEntry.getStartTime();
                    long endTime = onEntry.getEndTime();
                    String finalmoney = onEntry.getFinalmoney();
                    int isInvoice = onEntry.getIsInvoice();
                    int isPaid = onEntry.getIspaid();
                    String notes = onEntry.getNotes();
                    int overtimeFree = onEntry.getOverTimeFree();
                    double ratePerHour = onEntry.getRatePerHour();
                    double totalmoney = onEntry.getTotalmoney();
                    String worked = onEntry.getWorked();
                    int sync_status = onEntry.getSync_status();

                    Cursor cursor = EntryDao.getEntryByUuid(context, uuid);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        long accessDate_former = cursor.getLong(cursor
                                .getColumnIndex("accessDate"));
                        // The merge rule matches the other downloads: update only when the server
                        // accessDate is strictly newer, otherwise leave the row as is.
                        if (onEntry.getAccessDate() > accessDate_former) {

                            int rateStatus = 0;
                            // An entry with isR_weekRate 0 is rewritten with a status derived from
                            // its client, 1 or 2, so after this update it is no longer 0 locally.
                            if(isR_weekRate==0)
                            {
                                Cursor clientCursor = ClientsDao.getClientDataByUuid(context,
                                        client_uuid);
                                // If the client row is missing, nothing is written for this entry.
                                if (clientCursor.getCount() > 0) {
                                    clientCursor.moveToFirst();
                                    double weekRate_local = clientCursor
                                            .getDouble(clientCursor
                                                    .getColumnIndex("r_weekRate"));
                                    double ratePerHour_local = clientCursor.getDouble(clientCursor.getColumnIndex("ratePerHour"));
                                    int weeklyOverFirstHour_local = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverFirstHour"));
                                    int weeklyOverSecondHour_local = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverSecondHour"));
                                    String weeklyOverFirstTax_local = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverFirstTax"));
                                    String weeklyOverSecondTax_local = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverSecondTax"));

                                    int dailyOverFirstHour_local = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverFirstHour"));
                                    int dailyOverSecondHour_local = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverSecondHour"));
                                    String dailyOverFirstTax_local = clientCursor.getString(clientCursor.getColumnIndex("dailyOverFirstTax"));
                                    String dailyOverSecondTax_local = clientCursor.getString(clientCursor.getColumnIndex("dailyOverSecondTax"));
                                    // The nested tests reduce to one rule. rateStatus is 2 when at
                                    // least one weekly overtime tier is active (tax not "None" and
                                    // hour not 0) and the client's week rate differs from its
                                    // hourly rate. In every other case it is 1. An inactive first
                                    // tier with an active second tier counts the same as an active
                                    // first tier.
                                    if(weeklyOverFirstTax_local.equals("None") || weeklyOverFirstHour_local==0)
                                    {
                                        if(!weeklyOverSecondTax_local.equals("None") && weeklyOverSecondHour_local!=0)
                                        {
                                            if(weekRate_local!=ratePerHour_local)
                                            {
                                                rateStatus=2;
                                                // For status 2, the first-tier money takes the
                                                // client's week rate and hour threshold. For
                                                // example, r_weekRate 25.0, ratePerHour 20.0 and
                                                // weeklyOverFirstHour 40 give money 25.0 at 40
                                                // hours. The second-tier money keeps the server
                                                // value.
                                                weeklyOverFirstMoney=weekRate_local;
                                                weeklyOverFirstMoneyHour=weeklyOverFirstHour_local;
                                            }
                                            else {
                                                rateStatus = 1;
                                            }
                                        }else {
                                            rateStatus = 1;
                                        }
                                    }else {
                                        if(weekRate_local!=ratePerHour_local)
                                        {
                                            rateStatus=2;
                                            weeklyOverFirstMoney=weekRate_local;
                                            weeklyOverFirstMoneyHour=weeklyOverFirstHour_local;
                                        }
                                        else {
                                            rateStatus = 1;
                                        }
                                    }

                                     // The client's local overtime hours and taxes replace the
                                     // server's in both statuses, so an entry written by this
                                     // branch carries its client's current tiers.
                                     weeklyOverFirstHour=weeklyOverFirstHour_local;
                                     weeklyOverSecondHour=weeklyOverSecondHour_local;
                                     dailyOverFirstHour=dailyOverFirstHour_local;
                                     dailyOverSecondHour=dailyOverSecondHour_local;
                                     weeklyOverFirstTax=weeklyOverFirstTax_local;
                                     weeklyOverSecondTax=weeklyOverSecondTax_local;
                                     dailyOverFirstTax=dailyOverFirstTax_local;
                                     dailyOverSecondTax=dailyOverSecondTax_local;

                                    // rateStatus goes in the position where the other branch
                                    // passes isR_weekRate. The argument before it is the literal 0
                                    // in every entry write in this class.
                                    EntryDao.updateLocalEntryByUuid(context, onEntry.getUuid(), accessDate, client_uuid, invoice_uuid,
                                            startTime, endTime, finalmoney, isInvoice, isPaid, notes, overtimeFree
                                            , ratePerHour, totalmoney, worked, sync_status,0,rateStatus,dailyOverFirstHour,dailyOverSecondHour,dailyOverFirstTax,dailyOverSecondTax,weeklyOverFirstHour,weeklyOverSecondHour,weeklyOverFirstTax,weeklyOverSecondTax,weeklyOverFirstMoneyHour,weeklyOverSecondMoneyHour,weeklyOverFirstMoney,weeklyOverSecondMoney);
                                }
                                clientCursor.close();
                            }
                            else {
                                // A non-zero isR_weekRate means the server values are stored
                                // unchanged, with no client lookup.
                                EntryDao.updateLocalEntryByUuid(context, onEntry.getUuid(), accessDate, client_uuid, invoice_uuid,
                                        startTime, endTime, finalmoney, isInvoice, isPaid, notes, overtimeFree
                                        , ratePerHour, totalmoney, worked, sync_status,0,isR_weekRate,dailyOverFirstHour,dailyOverSecondHour,dailyOverFirstTax,dailyOverSecondTax,weeklyOverFirstHour,weeklyOverSecondHour,weeklyOverFirstTax,weeklyOverSecondTax,weeklyOverFirstMoneyHour,weeklyOverSecondMoneyHour,weeklyOverFirstMoney,weeklyOverSecondMoney);
                            }
                        }
                    } else {
                        // Same rules as the update branch above, for an entry not yet stored
                        // locally, which is inserted with userId.
                        int rateStatus=0;

                        if(isR_weekRate==0)
                        {
                            Cursor clientCursor = ClientsDao.getClientDataByUuid(context,
                                    client_uuid);
                            // As in the update branch, an entry whose client is not stored locally
                            // is not inserted at all.
                            if (clientCursor.getCount() > 0) {
                                clientCursor.moveToFirst();
                                double weekRate_local = clientCursor
                                        .getDouble(clientCursor
                                                .getColumnIndex("r_weekRate"));
                                double ratePerHour_local = clientCursor.getDouble(clientCursor.getColumnIndex("ratePerHour"));
                                int weeklyOverFirstHour_local = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverFirstHour"));
                                int weeklyOverSecondHour_local = clientCursor.getInt(clientCursor.getColumnIndex("weeklyOverSecondHour"));
                                String weeklyOverFirstTax_local = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverFirstTax"));
                                String weeklyOverSecondTax_local = clientCursor.getString(clientCursor.getColumnIndex("weeklyOverSecondTax"));

                                int dailyOverFirstHour_local = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverFirstHour"));
                                int dailyOverSecondHour_local = clientCursor.getInt(clientCursor.getColumnIndex("dailyOverSecondHour"));
                                String dailyOverFirstTax_local = clientCursor.getString(clientCursor.getColumnIndex("dailyOverFirstTax"));
                                String dailyOverSecondTax_local = clientCursor.getString(clientCursor.getColumnIndex("dailyOverSecondTax"));
                                if(weeklyOverFirstTax_local.equals("None") || weeklyOverFirstHour_local==0)
                                {
                                    if(!weeklyOverSecondTax_local.equals("None") && weeklyOverSecondHour_local!=0)
                                    {
                                        if(weekRate_local!=ratePerHour_local)
                                        {
                                            rateStatus=2;
                                            weeklyOverFirstMoney=weekRate_local;
                                            weeklyOverFirstMoneyHour=weeklyOverFirstHour_local;
                                        }
                                        else {
                                            rateStatus = 1;
                                        }
                                    }else {
                                        rateStatus = 1;
                                    }
                                }
                                else {
                                    if(weekRate_local!=ratePerHour_local)
                                    {
                                        rateStatus=2;
                                        weeklyOverFirstMoney=weekRate_local;
                                        weeklyOverFirstMoneyHour=weeklyOverFirstHour_local;
                                    }
                                    else {
                                        rateStatus = 1;
                                    }
                                }
                                dailyOverFirstHour=dailyOverFirstHour_local;
                                dailyOverSecondHour=dailyOverSecondHour_local;
                                weeklyOverFirstHour=weeklyOverFirstHour_local;
                                weeklyOverSecondHour=weeklyOverSecondHour_local;
                                dailyOverFirstTax=dailyOverFirstTax_local;
                                dailyOverSecondTax=dailyOverSecondTax_local;
                                weeklyOverFirstTax=weeklyOverFirstTax_local;
                                weeklyOverSecondTax=weeklyOverSecondTax_local;

                                // The new row is tied to the userId argument, as inserted clients
                                // are.
                                EntryDao.insertLocalEntry(context, uuid, accessDate,client_uuid, invoice_uuid, startTime, endTime, finalmoney,
                                        isInvoice, isPaid, notes, overtimeFree, ratePerHour, totalmoney,
                                        worked, sync_status, userId,0,rateStatus,dailyOverFirstHour,dailyOverSecondHour,dailyOverFirstTax,dailyOverSecondTax,weeklyOverFirstHour,weeklyOverSecondHour,weeklyOverFirstTax,weeklyOverSecondTax,weeklyOverFirstMoneyHour,weeklyOverSecondMoneyHour,weeklyOverFirstMoney,weeklyOverSecondMoney);
                            }
                            clientCursor.close();
                        }
                        else {

                            EntryDao.insertLocalEntry(context, uuid, accessDate,client_uuid, invoice_uuid, startTime, endTime, finalmoney,
                                    isInvoice, isPaid, notes, overtimeFree, ratePerHour, totalmoney,
                                    worked, sync_status, userId,0, isR_weekRate,
                                    dailyOverFirstHour, dailyOverSecondHour, dailyOverFirstTax,
                                    dailyOverSecondTax, weeklyOverFirstHour, weeklyOverSecondHour,
                                    weeklyOverFirstTax, weeklyOverSecondTax, weeklyOverFirstMoneyHour,
                                    weeklyOverSecondMoneyHour, weeklyOverFirstMoney,
                                    weeklyOverSecondMoney);

                        }
                    }
                    // Each iteration opens up to two cursors, the entry's and its client's, and
                    // closes both before the next entry.
                    cursor.close();
                }
            }
        }while (entries.size()>= SyncUtils.limit);
        Log.e("download", "Entry finish");

    }

    /**
     * Pulls invoices changed since lastSyncTime in pages. Unknown uuids are inserted with userId,
     * and known ones are overwritten only when the server accessDate is strictly newer.
     */
    public static void downloadInvoice(Context context, long lastSyncTime, long userId) {
        Log.e("download", "invoice");
        List<Invoice> invoices = new ArrayList<Invoice>();
        int skip = 0;
        // Ends after a page shorter than limit. A failed query empties the page, lowers the flag
        // and stops paging, and earlier pages stay merged.
        do {
            invoices.clear();
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Invoice> parseQueryInvoice = Invoice.getQuery();
                parseQueryInvoice.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                parseQueryInvoice.whereGreaterThan("accessDate", new Date(lastSyncTime));
                parseQueryInvoice.addAscendingOrder("accessDate");
                parseQueryInvoice.addAscendingOrder("objectId");
                parseQueryInvoice.setLimit(SyncUtils.limit);
                parseQueryInvoice.setSkip(skip);
                try {
                    invoices.addAll(parseQueryInvoice.find());
                } catch (ParseException e) {
                    isDownloadSuccessed = false;
                    e.printStackTrace();
                }
            }
            if (invoices.size() > 0) {
                // The next page skips the rows read so far, as in downloadClient.
                skip += invoices.size();
                for (Invoice onInvoice : invoices) {

                    String uuid = onInvoice.getUuid();
                    String client = onInvoice.getClient();
                    String title = onInvoice.getTitle();
                    String terms = onInvoice.getTerms();
                    double tax = onInvoice.getTax();
                    long accessDate = onInvoice.getAccessDate();
                    double balanceDue = onInvoice.getBalanceDue();
                    double discount = onInvoice.getDiscount();
                    long dueDate = onInvoice.getDueDate();
                    String invoiceNo = onInvoice.getInvoiceNO();
                    String message = onInvoice.getMessage();
                    double paidDue = onInvoice.getPaidDue();
                    double subtotal = onInvoice.getSubtotal();
                    double totalDue = onInvoice.getTotalDue();
                    int sync_status = onInvoice.getSync_status();
                    // Each invoice costs one local lookup by uuid, and the cursor is closed after
                    // either branch.
                    Cursor cursor = InvoicesDao.getInvoiceByUuid(context, uuid);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        long accessDate_former = cursor.getLong(cursor
                                .getColumnIndex("accessDate"));
                        if (onInvoice.getAccessDate() > accessDate_former) {
                            InvoicesDao.updateLocalInvoice(context, uuid, client,
                                    title, terms, tax, accessDate, balanceDue,
                                    discount, dueDate, invoiceNo, message,
                                    paidDue, subtotal, totalDue, sync_status);
                        }
                    } else {
                        // The client value is stored as received, with no lookup of a matching
                        // local client here.
                        InvoicesDao.insertLocalInvoice(context, uuid, client,
                                title, terms, tax, accessDate, balanceDue,
                                discount, dueDate, invoiceNo, message, paidDue,
                                subtotal, totalDue, sync_status, userId);
                    }
                    cursor.close();
                }
            }
        }while (invoices.size()>=SyncUtils.limit);

        Log.e("download", "invoice finish");
    }

    /**
     * Pages through server invoice properties changed after lastSyncTime and inserts or updates
     * them locally by uuid. It follows the same strictly-newer rule and page handling as
     * downloadInvoice. The link to the parent invoice is copied as the invoice string, with no
     * check that the invoice is stored locally.
     */
    public static void downloadInvoiceproperty(Context context, long lastSyncTime,
                                               long userId) {
        Log.e("download", "Invoiceproperty");
        List<Invoiceproperty> invoiceproperties = new ArrayList<Invoiceproperty>();
        int skip = 0;
        do {
            invoiceproperties.clear();
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Invoiceproperty> parseQueryInvoiceproperty = Invoiceproperty
                        .getQuery();
                parseQueryInvoiceproperty.whereEqualTo("parse_User",
                        ParseUser.getCurrentUser());
                parseQueryInvoiceproperty.whereGreaterThan("accessDate", new Date(lastSyncTime));
                parseQueryInvoiceproperty.addAscendingOrder("accessDate");
                parseQueryInvoiceproperty.addAscendingOrder("objectId");
                parseQueryInvoiceproperty.setLimit(SyncUtils.limit);
                parseQueryInvoiceproperty.setSkip(skip);
                try {
                    invoiceproperties.addAll(parseQueryInvoiceproperty.find());
                } catch (ParseException e) {
                    isDownloadSuccessed = false;
                    e.printStackTrace();
                }
            }
            if (invoiceproperties.size() > 0) {
                skip += invoiceproperties.size();
                for (Invoiceproperty invoiceproperty : invoiceproperties) {

                    String uuid = invoiceproperty.getUuid();
                    String name = invoiceproperty.getName();
                    int tax = invoiceproperty.getTax();
                    String invoice = invoiceproperty.getInvoice();
                    long accessDate = invoiceproperty.getAccessDate();
                    double price = invoiceproperty.getPrice();
                    int quantity = invoiceproperty.getQuantity();
                    int sync_status = invoiceproperty.getSync_status();
                    Cursor cursor = InvoicesDao.getInvoicepropertyByUuid(context,
                            uuid);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        long accessDate_local = cursor.getLong(cursor
                                .getColumnIndex("accessDate"));
                        // Ties keep the local row; an equal accessDate leaves it untouched.
                        if (invoiceproperty.getAccessDate() > accessDate_local) {
                            InvoicesDao.updateLocalInvoiceProperty(context, uuid,
                                    name, tax, invoice, accessDate, price,
                                    quantity, sync_status);
                        }
                    } else {
                        InvoicesDao.insertLocalInvoiceProperty(context, uuid, name,
                                tax, invoice, accessDate, price, quantity,
                                sync_status, userId);
                    }
                    cursor.close();
                }
            }
        }while (invoiceproperties.size()>=SyncUtils.limit);
        Log.e("download", "Invoiceproperty finish");

    }

    /**
     * Reports whether the app's process, found by a process name equal to the package name, has
     * any importance other than foreground. A visible process counts as background. If no process
     * with that name is listed, the result is false, the same as foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.e(context.getPackageName(), "此appimportace ="
                        + appProcess.importance + ",context.getClass().getName()="
                        + context.getClass().getName());
                // Only IMPORTANCE_FOREGROUND counts as foreground. The first matching process
                // decides, and the method returns at once.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.e(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.e(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Fetches the newest server copy of one client by uuid and returns its rate and overtime
     * settings in a map keyed by field name, with boxed Double, Integer or String values. The map
     * is empty when there is no logged-in user, no match, or a failed query. Such failures only
     * print and do not lower isDownloadSuccessed.
     */
    public static Map<String,Object> downloadNewClient(Context context, String uuid){
        List<Clients> clients = new ArrayList<Clients>();
        Map<String,Object> oldData = new HashMap<String, Object>();
        if (ParseUser.getCurrentUser() != null) {
            ParseQuery<Clients> parseQueryClient = Clients.getParseQuery();
            parseQueryClient.whereEqualTo("parse_User", ParseUser.getCurrentUser());
            parseQueryClient.whereEqualTo("uuid", uuid);
            // Descending accessDate puts the newest copy first, and only that first object is
            // used. The row cap of limit does not change which one is taken.
            parseQueryClient.addDescendingOrder("accessDate");
            parseQueryClient.setLimit(SyncUtils.limit);
            try {
                clients = parseQueryClient.find();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (clients.size() > 0) {

                Clients onClient = clients.get(0);
                int isR_weekRate = onClient.getIsR_weekRate();
                double weeklyOverFirstMoney = onClient.getWeeklyOverFirstMoney();
                double weeklyOverSecondMoney = onClient.getWeeklyOverSecondMoney();
                int weeklyOverFirstMoneyHour = onClient.getWeeklyOverFirstMoneyHour();
                int weeklyOverSecondMoneyHour = onClient.getWeeklyOverSecondMoneyHour();
                String cname = onClient.getClientName();
                String phone = onClient.getPhone();
                String email = onClient.getEmail();
                String fax = onClient.getFax();
                String address = onClient.getAddress();
                String website = onClient.getWebsite();
                long accessDate = onClient.getAccessDate();
                long beginTime = onClient.getBeginTime();
                long endTime = onClient.getEndTime();
                int dailyOverFirstHour = onClient.getDailyOverFirstHour();
                String dailyOverFirstTax = onClient.getDailyOverFirstTax();
                int dailyOverSecondHour = onClient.getDailyOverSecondHour();
                String dailyOverSecondTax = onClient.getDailyOverSecondTax();
                int lunchTime = onClient.getLunchTime();
                long payPeriodDate = onClient.getPayPeriodDate();
                int payPeriodNum1 = onClient.getPayPeriodNum1();
                int payPeriodNum2 = onClient.getPayPeriodNum2();
                int payPeriodStly = onClient.getPayPeriodStly();
                int r_isDaily = onClient.getR_isDaily();
                double r_monRate = onClient.getR_monRate();
                double r_tueRate = onClient.getR_tueRate();
                double r_wedRate = onClient.getR_wedRate();
                double r_thuRate = onClient.getR_thuRate();
                double r_friRate = onClient.getR_friRate();
                double r_satRate = onClient.getR_satRate();
                double r_sunRate = onClient.getR_SunRate();
                double r_weekRate = onClient.getR_weekRate();
                double ratePerHour = onClient.getRatePerHour();
                String timeRoundTo = onClient.getTimeRoundTo();
                int weeklyOverFirstHour = onClient.getWeeklyOverFirstHour();
                String weeklyOverFirstTax = onClient.getWeeklyOverFirstTax();
                int weeklyOverSecondHour = onClient.getWeeklyOverSecondHour();
                String weeklyOverSecondTax = onClient.getWeeklyOverSecondTax();
                int sync_status = onClient.getSync_status();



            // When isR_weekRate is non-zero, the local row is overwritten without comparing
            // accessDate values. When it is 0, the local table is left alone.
            if(isR_weekRate!=0) {
                ClientsDao.updateLocalClientByUuid(context, uuid, cname, phone, email, fax, address, website,
                        accessDate, beginTime, endTime, dailyOverFirstHour, dailyOverFirstTax, dailyOverSecondHour, dailyOverSecondTax,
                        lunchTime, payPeriodDate, payPeriodNum1, payPeriodNum2, payPeriodStly, r_isDaily, r_monRate, r_tueRate, r_wedRate, r_thuRate,
                        r_friRate, r_satRate, r_sunRate, r_weekRate, ratePerHour, timeRoundTo, weeklyOverFirstHour, weeklyOverFirstTax, weeklyOverSecondHour,
                        weeklyOverSecondTax, sync_status, isR_weekRate, weeklyOverFirstMoney, weeklyOverSecondMoney, weeklyOverFirstMoneyHour
                        , weeklyOverSecondMoneyHour);
                //如果网络下来的clientweek不为零才会修改对应item的数据，如果等于零就不会修改对应item的数据
            }

                // The map is filled whether or not the local row was updated. It holds 17 entries,
                // including uuid, so callers can read the server settings even when isR_weekRate
                // is 0.
                oldData.put("ratePerHour",ratePerHour);
            oldData.put("uuid",uuid);
            oldData.put("r_weekRate",r_weekRate);
            oldData.put("r_isDaily",r_isDaily);
            oldData.put("isR_weekRate",isR_weekRate);
            oldData.put("dailyOverFirstHour",dailyOverFirstHour);
            oldData.put("dailyOverSecondHour",dailyOverSecondHour);
            oldData.put("dailyOverFirstTax",dailyOverFirstTax);
            oldData.put("dailyOverSecondTax",dailyOverSecondTax);
            oldData.put("weeklyOverFirstHour",weeklyOverFirstHour);
            oldData.put("weeklyOverSecondHour",weeklyOverSecondHour);
            oldData.put("weeklyOverFirstTax",weeklyOverFirstTax);
            oldData.put("weeklyOverSecondTax",weeklyOverSecondTax);
            oldData.put("weeklyOverFirstMoney",weeklyOverFirstMoney);
            oldData.put("weeklyOverSecondMoney",weeklyOverSecondMoney);
            oldData.put("weeklyOverFirstMoneyHour",weeklyOverFirstMoneyHour);
            oldData.put("weeklyOverSecondMoneyHour",weeklyOverSecondMoneyHour);
        }
        return oldData;
    }

    /**
     * Writes an already fetched server entry into the local table when its isR_weekRate is 1 or 2,
     * and returns true. Any other value leaves local data untouched and returns false. Unlike
     * downloadEntry, it makes no network call, compares no accessDate and reads no client row.
     */
    public static boolean downloadNewEntry(final Context context, final Logs onEntry){
        boolean isUpdate = false;
        int isR_weekRate = onEntry.getIsR_weekRate();
        int dailyOverFirstHour = onEntry.getDailyOverFirstHour();
        int dailyOverSecondHour = onEntry.getDailyOverSecondHour();
        String dailyOverFirstTax = onEntry.getDailyOverFirstTax();
        String dailyOverSecondTax = onEntry.getDailyOverSecondTax();
        int weeklyOverFirstHour = onEntry.getWeeklyOverFirstHour();
        int weeklyOverSecondHour = onEntry.getWeeklyOverSecondHour();
        String weeklyOverFirstTax = onEntry.getWeeklyOverFirstTax();
        String weeklyOverSecondTax = onEntry.getWeeklyOverSecondTax();
        int weeklyOverFirstMoneyHour = onEntry.getWeeklyOverFirstMoneyHour();
        int weeklyOverSecondMoneyHour = onEntry.getWeeklyOverSecondMoneyHour();
        double weeklyOverFirstMoney = onEntry.getWeeklyOverFirstMoney();
        double weeklyOverSecondMoney = onEntry.getWeeklyOverSecondMoney();

        long accessDate = onEntry.getAccessDate();
        String client_uuid = onEntry.getClient_uuid();
        String invoice_uuid = onEntry.getInvoice_uuid();
        long startTime = onEntry.getStartTime();
        long endTime = onEntry.getEndTime();
        String finalmoney = onEntry.getFinalmoney();
        int isInvoice = onEntry.getIsInvoice();
        int isPaid = onEntry.getIspaid();
        String notes = onEntry.getNotes();
        int overtimeFree = onEntry.getOverTimeFree();
        double ratePerHour = onEntry.getRatePerHour();
        double totalmoney = onEntry.getTotalmoney();
        String worked = onEntry.getWorked();
        int sync_status = onEntry.getSync_status();
        if (isR_weekRate==2 || isR_weekRate==1)
        {
            Log.e("Tag","00000000 client_uuid:"+client_uuid);
            EntryDao.updateLocalEntryByUuid(context, onEntry.getUuid(), accessDate, client_uuid, invoice_uuid,
                    startTime, endTime, finalmoney, isInvoice, isPaid, notes, overtimeFree
                    , ratePerHour, totalmoney, worked, sync_status,0,isR_weekRate,dailyOverFirstHour,dailyOverSecondHour,dailyOverFirstTax,dailyOverSecondTax,weeklyOverFirstHour,weeklyOverSecondHour,weeklyOverFirstTax,weeklyOverSecondTax,weeklyOverFirstMoneyHour,weeklyOverSecondMoneyHour,weeklyOverFirstMoney,weeklyOverSecondMoney);
            isUpdate=true;
        }
        return isUpdate;
    }

    /**
     * Collects every server entry of one client whose sync_status is 0, paging with limit, and
     * returns them keyed by uuid. Nothing is written locally. A failed query or a missing user
     * yields an empty page, which ends the loop and keeps what was gathered. Errors do not lower
     * isDownloadSuccessed.
     */
    public static Map<String,Logs> downloadNewEntriesOfClient(Context context, String client_uuid){
        Map<String,Logs> oldData = new HashMap<String, Logs>();
        List<Logs> entries = new ArrayList<Logs>();
        int skip = 0;
        do {
            entries.clear();
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Logs> parseQueryEntry = Logs.getQuery();
                parseQueryEntry.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                parseQueryEntry.whereEqualTo("client_Uuid", client_uuid);
                // Filtered by client and sync_status only, with no accessDate bound, so each call
                // reads the whole matching history.
                parseQueryEntry.whereEqualTo("sync_status", 0);
                parseQueryEntry.addAscendingOrder("accessDate");
                parseQueryEntry.addAscendingOrder("objectId");
                parseQueryEntry.setLimit(SyncUtils.limit);
                parseQueryEntry.setSkip(skip);
                try {
                    entries.addAll(parseQueryEntry.find());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // Adding an empty page to skip changes nothing, and that page also ends the loop.
            skip += entries.size();
            if (entries.size() > 0) {
                for (Logs onEntry : entries) {
                    // If two objects share a uuid, the one later in accessDate order (then
                    // objectId) replaces the earlier, so the map keeps the newest copy.
                    oldData.put(onEntry.getUuid(),onEntry);
                }
            }
        }while (entries.size()>= SyncUtils.limit);
        return oldData;
    }
}
