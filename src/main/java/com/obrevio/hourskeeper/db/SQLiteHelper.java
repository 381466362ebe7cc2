/*
 * Defines and versions the local SQLite store for clients, time logs, invoices, invoice line
 * items, a user record and a profile. One shared helper is handed out by getInstance. Android's
 * open helper then calls onCreate on a new file, which runs the six CREATE statements, or
 * onUpgrade on a file stored at an older version, which adds the columns the older schema lacked
 * and resets flag columns. The CREATE strings and the upgrade cases must stay in step, so that a
 * fresh file and an upgraded one end up with the same columns.
 */
package com.obrevio.hourskeeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obrevio.hourskeeper.MyApplication;

public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Set once by getInstance and kept for the life of the process; the helper holds the Context
     * of the first call, and close() reaches the database through this field.
     */
    private static SQLiteHelper mInstance = null;

    private static final String DATABASENAME = "HoursKeeperDataBase";
    /**
     * Stored in the file, so opening a file stored at 1 to 3 runs onUpgrade. Raising this needs a
     * matching case there and the new columns added to the CREATE strings.
     */
    private static final int DATABASEVERSION = 4;
    /**
     * Every column that onUpgrade adds to logs for files from versions 1 and 2 is already listed
     * here, so a new file needs no upgrade. IF NOT EXISTS means a rerun leaves an existing table
     * as it is.
     */
    private static final String CREATE_LOGS_TABLE = "CREATE TABLE IF NOT EXISTS logs (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uuid TEXT, " +
            "accessDate INTEGER, " +
            "client_uuid TEXT, " +
            "invoice_uuid TEXT, " +
            "startTime INTEGER, " +
            "endTime INTEGER, " +
            "finalmoney TEXT, " +
            "isInvoice INTEGER, " +
            "isPaid INTEGER, " +
            "notes TEXT, " +
            "overtimeFree INTEGER, " +
            "ratePerHour double, " +
            "r_weekRate double," +
            "weeklyOverFirstHour INTEGER, " +
            "weeklyOverFirstTax TEXT, " +
            "weeklyOverSecondHour INTEGER, " +
            "weeklyOverSecondTax TEXT, " +
            "dailyOverFirstHour INTEGER, " +
            "dailyOverFirstTax TEXT, " +
            "dailyOverSecondHour INTEGER, " +
            "dailyOverSecondTax TEXT, " +
            "firstWeekDay INTEGER, " +
            "timeRoundTo TEXT, " +
            "isR_weekRate INTEGER, " +
            "weeklyOverFirstMoneyHour INTEGER, " +
            "weeklyOverFirstMoney double, " +
            "weeklyOverSecondMoneyHour INTEGER, " +
            "weeklyOverSecondMoney double, " +
            "r_isDaily INTEGER, " +
            "totalmoney double, " +
            "worked TEXT, " +
            "sync_status INTEGER, " +
            "userId INTEGER)";
    /**
     * Also carries the five weekly columns that onUpgrade adds to older clients tables, so new and
     * upgraded files agree.
     */
    private static final String CREATE_CLIENTS_TABLE = "CREATE TABLE IF NOT EXISTS clients (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uuid TEXT, " +
            "clientName TEXT, " +
            "phone TEXT, " +
            "email TEXT, " +
            "fax TEXT, " +
            "address TEXT, " +
            "website TEXT, " +
            "accessDate INTEGER, " +
            "beginTime INTEGER, " +
            "endTime INTEGER, " +
            "dailyOverFirstHour INTEGER, " +
            "dailyOverFirstTax TEXT, " +
            "dailyOverSecondHour INTEGER, " +
            "dailyOverSecondTax TEXT, " +
            "lunchTime INTEGER, " +
            "payPeriodDate INTEGER, " +
            "payPeriodNum1 INTEHER, " +
            "payPeriodNum2 INTEGER, " +
            "payPeriodStly INTEGER, " +
            "r_isDaily INTEGER, " +
            "r_monRate double, " +
            "r_tueRate double, " +
            "r_wedRate double, " +
            "r_thuRate double, " +
            "r_friRate double, " +
            "r_satRate double, " +
            "r_sunRate double, " +
            "r_weekRate double, " +
            "ratePerHour double, " +
            "timeRoundTo TEXT, " +
            "isR_weekRate INTEGER, " +
            "weeklyOverFirstMoney double, " +
            "weeklyOverSecondMoney double, " +
            "weeklyOverFirstMoneyHour INTEGER, " +
            "weeklyOverSecondMoneyHour INTEGER, " +
            "weeklyOverFirstHour INTEGER, " +
            "weeklyOverFirstTax TEXT, " +
            "weeklyOverSecondHour INTEGER, " +
            "weeklyOverSecondTax TEXT, " +
            "sync_status INTEGER, " +
            "reorder INTEGER, " +
            "userId INTEGER)";
    /**
     * The client column is plain TEXT with no foreign-key constraint, so nothing in the schema
     * ties it to a clients row; the same holds for invoice in invoiceproperty and the uuid links
     * in logs.
     */
    private static final String CREATE_INVOICES_TABLE = "CREATE TABLE IF NOT EXISTS invoices (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uuid TEXT, " +
            "client TEXT, " +
            "title TEXT, " +
            "term TEXT, " +
            "tax double, " +
            "accessDate INTEGER, " +
            "balanceDue double, " +
            "discount double, " +
            "dueDate INTEGER, " +
            "invoiceNO TEXT, " +
            "message TEXT, " +
            "paidDue double, " +
            "subtotal double, " +
            "totalDue double, " +
            "sync_status INTEDER, " +
            "userId INTEGER)";
    private static final String CREATE_INVOICEPROPERTY_TABLE = "CREATE TABLE IF NOT EXISTS invoiceproperty (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uuid TEXT, " +
            "name TEXT, " +
            "tax INTEGER, " +
            "invoice TEXT, " +
            "accessDate INTEGER, " +
            "price double, " +
            "quantity INTEGER, " +
            "sync_status INTEGER, " +
            "userId INTEGER)";
    /**
     * Unlike the other five tables, this one has no uuid, sync_status or userId column, and
     * onUpgrade never changes it.
     */
    private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "email TEXT, " +
            "objectId TEXT, " +
            "last_syncTime INTEGER)";
    /**
     * isSetTimeInvoice is the column that case 3 of onUpgrade adds. databaseVersion has TEXT
     * affinity, so the integer onUpgrade writes is stored as text.
     */
    private static final String CREATE_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS profile (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uuid TEXT, " +
            "firstName TEXT, " +
            "lastName TEXT, " +
            "email TEXT, " +
            "sex TEXT, " +
            "company TEXT, " +
            "fax TEXT, " +
            "phone TEXT, " +
            "zip TEXT, " +
            "state TEXT, " +
            "city TEXT, " +
            "street TEXT, " +
            "headImage TEXT, " +
            "isSetTimeInvoice INTEGER, " +
            "databaseVersion TEXT, " +
            "accessDate INTEGER, " +
            "sync_status INTEGER, " +
            "userId INTEGER)";

    /**
     * Passes no cursor factory. Building the helper does not open the file; that happens on the
     * first getReadableDatabase or getWritableDatabase call, and only then do onCreate or
     * onUpgrade run.
     */
    public SQLiteHelper(Context context) {
        super(context, DATABASENAME, null, DATABASEVERSION);

    }
    /**
     * Synchronized so that two threads calling at once get the same instance; the context argument
     * is ignored after the first call.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SQLiteHelper(context);
        }
        return mInstance;
    }
    public void close(){
        // Goes through the shared instance rather than this, opens the database first if it is not
        // open, then closes that connection.
        SQLiteDatabase db = mInstance.getReadableDatabase();
        db.close();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_CLIENTS_TABLE);
        db.execSQL(CREATE_INVOICES_TABLE);
        db.execSQL(CREATE_INVOICEPROPERTY_TABLE);
        db.execSQL(CREATE_LOGS_TABLE);
        db.execSQL(CREATE_PROFILE_TABLE);
        // The profile table was created just above and is still empty, so this update matches no
        // rows.
        setIsTimeInvoice(db, 0);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, int newVersion) {
        // Every profile row gets databaseVersion 10 on each upgrade, whatever the two versions
        // are.
        ContentValues values1 = new ContentValues();
        values1.put("databaseVersion",10);
        // row is the count of profile rows changed, 0 when no profile exists yet; the log line
        // records it with both versions.
        int row = db.update("profile",values1,null,null);
        Log.e("Tag","oldVersion:"+oldVersion+" newVersion"+newVersion+" 修改成功"+row);
        // Tells StartActivity and MainActivity that this open upgraded the file.
        MyApplication.UpdateDB = 1;
        // The column additions run here, in the upgrade's transaction: the file reaches the new
        // version only with them, and a failure leaves it to be upgraded on the next open.
        // Cases fall through on purpose. From 1 or 2, this adds 17 logs columns and 5
        // clients columns, then continues into case 3. From 3, it adds only
        // isSetTimeInvoice. Any other oldVersion matches no case and changes nothing here.
        switch(oldVersion){
            case 1:
            case 2:
                db.execSQL("ALTER TABLE logs ADD COLUMN r_weekRate double");
                db.execSQL("ALTER TABLE logs ADD COLUMN dailyOverFirstHour INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN dailyOverFirstTax TEXT");
                db.execSQL("ALTER TABLE logs ADD COLUMN dailyOverSecondHour INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN dailyOverSecondTax TEXT");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverFirstHour INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverFirstTax TEXT");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverSecondHour INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverSecondTax TEXT");
                db.execSQL("ALTER TABLE logs ADD COLUMN r_isDaily INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN firstWeekDay INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN timeRoundTo TEXT");
                db.execSQL("ALTER TABLE logs ADD COLUMN isR_weekRate INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverFirstMoneyHour INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverFirstMoney double");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverSecondMoneyHour INTEGER");
                db.execSQL("ALTER TABLE logs ADD COLUMN weeklyOverSecondMoney double");
                db.execSQL("ALTER TABLE clients ADD COLUMN isR_weekRate INTEGER");
                db.execSQL("ALTER TABLE clients ADD COLUMN weeklyOverFirstMoney double");
                db.execSQL("ALTER TABLE clients ADD COLUMN weeklyOverSecondMoney double");
                db.execSQL("ALTER TABLE clients ADD COLUMN weeklyOverFirstMoneyHour INTEGER");
                db.execSQL("ALTER TABLE clients ADD COLUMN weeklyOverSecondMoneyHour INTEGER");
                // Set isR_weekRate to 0 on existing rows
                ContentValues values = new ContentValues();
                values.put("isR_weekRate", 0);
                db.update("clients",values,null,null);
                ContentValues values2 = new ContentValues();
                values2.put("isR_weekRate", 0);
                db.update("logs",values2,null,null);
            // Reached by fall-through from 1 and 2 as well as directly from 3. Example: a file at
            // version 2 gains all 22 logs and clients columns with isR_weekRate set to 0, then
            // this profile column; the other added columns stay NULL in old rows.
            case 3:
                // ALTER TABLE ADD COLUMN fails if the column already exists. Files made by
                // onCreate already have it, start at version 4 and never get here.
                db.execSQL("ALTER TABLE profile ADD COLUMN isSetTimeInvoice INTEGER");
                // Writes 0 into every profile row, including rows that existed before the column
                // and would otherwise hold NULL.
                setIsTimeInvoice(db, 0);
                break;

        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // onConfigure runs before onCreate, onUpgrade and onOpen. This override adds nothing to
        // the base behaviour, so any setting that must be in force before those callbacks belongs
        // here.
        super.onConfigure(db);
    }

    /**
     * Updates every profile row, since no WHERE clause is given. db must be open for writing, and
     * with no profile rows nothing changes.
     */
    public void setIsTimeInvoice(SQLiteDatabase db, int which){
        ContentValues values = new ContentValues();
        values.put("isSetTimeInvoice", which);
        db.update("profile",values,null,null);
    }
}
