/*
 * Reads and writes the local SQLite "clients" table through the shared SQLiteHelper instance, and
 * copies some writes to a Parse-backed Clients object owned by the current ParseUser. Each write
 * changes the local row first and synchronously, then creates or looks up the cloud copy by
 * (parse_User, uuid) and saves it in the background, so any returned id or row count reflects only
 * the local write. The uuid column is the key shared by local rows and cloud objects, while _id is
 * the local row id. Deleting is logical: sync_status 1 marks a deleted row, and every listing
 * query except getClientById, getClientDataByUuid and getClientAfterLastSyncTime filters on
 * sync_status = 0. The "Local" variants write caller-supplied uuid, timestamps and sync status and
 * never touch the cloud.
 */
package com.obrevio.hourskeeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obrevio.hourskeeper.parseobject.Clients;
import com.obrevio.hourskeeper.tool.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stateless holder of static helpers; each call fetches the database again from
 * SQLiteHelper.getInstance, and every Cursor a method returns must be closed by its caller.
 */
public class ClientsDao {

	public static long insertClient(Context mContext,String clientName,String phone,
			String email,String fax,String address,String website,int dailyOverFirstHour,
			String dailyOverFirstTax,int dailyOverSecondHour,String dailyOverSecondTax,long lunchTime,long payPeriodDate,
			int payPeriodNum1,int payPeriodNum2,int payPeriodStly,int r_isDaily,double r_monRate,
			double r_tueRate,double r_wedRate,double r_thuRate,double r_friRate,
			double r_satRate,double r_sunRate,double r_weekRate, double ratePerHour,String timeRoundTo,
			int weeklyOverFirstHour,String weeklyOverFirstTax,int weeklyOverSecondHour,String weeklyOverSecondTax,
			long userId,int isR_weekRate,double weeklyOverFirstMoney,double weeklyOverSecondMoney,
			int weeklyOverFirstMoneyHour,int weeklyOverSecondMoneyHour){

		// Creates a new client with a freshly generated uuid and the current time as accessDate,
		// and returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails
		// rather than an exception. If a Parse user is logged in, the same settings go to a new
		// Clients object saved in the background whatever the local result was; the cloud copy
		// stores hour counts and rates as strings, so ratePerHour 25.0 becomes "25.0".
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		// Taken once so the local row and the cloud object carry the identical timestamp;
		// getClientAfterLastSyncTime compares against this value.
		long accessDate = Utils.getTime();
		// Random uuid is the only link between this row and its cloud copy; the update and delete
		// methods below find both by it.
		String uuid = UUID.randomUUID().toString();
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid);
		cv.put("clientName", clientName);
		cv.put("phone", phone);
		cv.put("email", email);
		cv.put("fax", fax);
		cv.put("address", address); 
		cv.put("website", website);
		cv.put("accessDate", accessDate);
		cv.put("dailyOverFirstHour", dailyOverFirstHour);
		cv.put("dailyOverFirstTax", dailyOverFirstTax);
		cv.put("dailyOverSecondHour", dailyOverSecondHour);
		cv.put("dailyOverSecondTax", dailyOverSecondTax);
		cv.put("lunchTime", lunchTime);
		cv.put("payPeriodDate", payPeriodDate); 
		cv.put("payPeriodNum1", payPeriodNum1);
		cv.put("payPeriodNum2", payPeriodNum2); 
		cv.put("payPeriodStly", payPeriodStly); 
		cv.put("r_isDaily", r_isDaily);
		cv.put("r_monRate", r_monRate); 
		cv.put("r_tueRate", r_tueRate); 
		cv.put("r_wedRate", r_wedRate); 
		cv.put("r_thuRate", r_thuRate); 
		cv.put("r_friRate", r_friRate); 
		cv.put("r_satRate", r_satRate); 
		cv.put("r_sunRate", r_sunRate); 
		cv.put("r_weekRate", r_weekRate); 
		cv.put("ratePerHour", ratePerHour); 
		cv.put("timeRoundTo", timeRoundTo); 
		cv.put("weeklyOverFirstHour", weeklyOverFirstHour); 
		cv.put("weeklyOverFirstTax", weeklyOverFirstTax);
		cv.put("weeklyOverSecondHour", weeklyOverSecondHour); 
		cv.put("weeklyOverSecondTax", weeklyOverSecondTax);
		// sync_status 0 keeps the row visible to the listing queries; deleteClient later sets it
		// to 1.
		cv.put("sync_status", 0);
		cv.put("userId", userId);
		// New clients start with reorder 0, so in the "reorder asc, accessDate desc" listings they
		// sort among other reorder-0 rows by recency, newest first.
		cv.put("reorder", 0);
		// Clock fields start at 0; since getClientClockData selects beginTime > -1, a new client
		// already appears there.
		cv.put("endTime", 0);
		cv.put("beginTime", 0);
		cv.put("isR_weekRate", isR_weekRate);
		cv.put("weeklyOverFirstMoney", weeklyOverFirstMoney);
		cv.put("weeklyOverSecondMoney", weeklyOverSecondMoney);
		cv.put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
		cv.put("weeklyOverSecondMoneyHour", weeklyOverSecondMoneyHour);

		// The returned id is not checked before the cloud save below, so a failed local insert can
		// still produce a cloud object.
		long id = mSQLiteDatabase.insert("clients", null, cv);

		// With nobody logged in, the client exists only locally.
		ParseUser mParseUser = ParseUser.getCurrentUser();
		if (mParseUser != null) {
			Clients mClients = new Clients();
			mClients.setUuid(uuid);
			mClients.setClientName(clientName);
			mClients.setPhone(phone);
			mClients.setEmail(email);
			mClients.setFax(fax);
			mClients.setAddress(address);
			mClients.setWebsite(website);
			mClients.setAccessDate(new Date(accessDate));
			// Integer hours are turned into strings by concatenation, e.g. 8 becomes "8".
			mClients.setDailyOverFirstHour(dailyOverFirstHour+"");
			mClients.setDailyOverFirstTax(dailyOverFirstTax);
			mClients.setDailyOverSecondHour(dailyOverSecondHour+"");
			mClients.setDailyOverSecondTax(dailyOverSecondTax);
			mClients.setLunchTime(lunchTime);
			// payPeriodDate is treated as epoch milliseconds when wrapped in a Date.
			mClients.setPayPeriodDate(new Date(payPeriodDate));
			mClients.setPayPeriodNum1(payPeriodNum1);
			mClients.setPayPeriodNum2(payPeriodNum2);
			mClients.setPayPeriodStly(payPeriodStly);
			mClients.setR_isDaily(r_isDaily);
			// Doubles become their Java string form, e.g. 12.5 gives "12.5" and 0 gives "0.0".
			mClients.setR_monRate(r_monRate+"");
			mClients.setR_tueRate(r_tueRate+"");
			mClients.setR_wedRate(r_wedRate+"");
			mClients.setR_thuRate(r_thuRate+"");
			mClients.setR_friRate(r_friRate+"");
			mClients.setR_satRate(r_satRate+"");
			mClients.setR_sunRate(r_sunRate+"");
			mClients.setR_weekRate(r_weekRate+"");
			mClients.setRatePerHour(ratePerHour+"");
			mClients.setTimeRoundTo(timeRoundTo);
			mClients.setWeeklyOverFirstHour(weeklyOverFirstHour+"");
			mClients.setWeeklyOverFirstTax(weeklyOverFirstTax);
			mClients.setWeeklyOverSecondHour(weeklyOverSecondHour+"");
			mClients.setWeeklyOverSecondTax(weeklyOverSecondTax);
			mClients.setEndTime(0L);
			mClients.setBeginTime(0L);
			mClients.setSync_status(0);
			mClients.setIsR_weekRate(isR_weekRate);
			mClients.setWeeklyOverFirstMoney(weeklyOverFirstMoney);
			mClients.setWeeklyOverFirstMoneyHour(weeklyOverFirstMoneyHour);
			mClients.setWeeklyOverSecondMoney(weeklyOverSecondMoney);
			mClients.setWeeklyOverSecondMoneyHour(weeklyOverSecondMoneyHour);
			// Links the cloud object to the logged-in user; the later methods look it up by
			// parse_User and uuid together.
			mClients.setAuthor(ParseUser.getCurrentUser());

			// Fire-and-forget save: the method returns the local id immediately and no save error
			// is reported to the caller.
			mClients.saveInBackground();

		}
		return id;
	}

	
	@SuppressWarnings("ConstantConditions")
	public static long updateClientByUuid(Context mContext, final String uuid, final String clientName, final String phone,
								   final String email, final String fax, final String address, final String website,
								   final int dailyOverFirstHour, final String dailyOverFirstTax, final int dailyOverSecondHour,
								   final String dailyOverSecondTax, final long lunchTime, final long payPeriodDate,
								   final int payPeriodNum1, final int payPeriodNum2, final int payPeriodStly,
								   final int r_isDaily, final double r_monRate, final double r_tueRate, final double r_wedRate,
								   final double r_thuRate, final double r_friRate, final double r_satRate, final double r_sunRate,
								   final double r_weekRate, final double ratePerHour, final String timeRoundTo, final int weeklyOverFirstHour,
								   final String weeklyOverFirstTax, final int weeklyOverSecondHour, final String weeklyOverSecondTax,
								   final int isR_weekRate, final double weeklyOverFirstMoney, final double weeklyOverSecondMoney,
								   final int weeklyOverFirstMoneyHour, final int weeklyOverSecondMoneyHour) {

		// Rewrites every editable setting of the row whose uuid matches, stamps a new accessDate
		// and returns the number of rows changed, which is 0 if no row matched or the update
		// threw. beginTime, endTime, userId and uuid are left as they were. If a Parse user is
		// logged in, the cloud object with this uuid is fetched asynchronously and given the same
		// values; when none exists, nothing is created. Parameters are final because the anonymous
		// callback captures them.
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		// Final so the asynchronous callback writes the same timestamp as the local row.
		final long accessDate = Utils.getTime();
		long n = 0;

		ContentValues cv = new ContentValues();
		cv.put("clientName", clientName);
		cv.put("phone", phone);
		cv.put("email", email);
		cv.put("fax", fax);
		cv.put("address", address);
		cv.put("website", website);
		cv.put("accessDate", accessDate);
		cv.put("dailyOverFirstHour", dailyOverFirstHour);
		cv.put("dailyOverFirstTax", dailyOverFirstTax);
		cv.put("dailyOverSecondHour", dailyOverSecondHour);
		cv.put("dailyOverSecondTax", dailyOverSecondTax);
		cv.put("lunchTime", lunchTime);
		cv.put("payPeriodDate", payPeriodDate);
		cv.put("payPeriodNum1", payPeriodNum1);
		cv.put("payPeriodNum2", payPeriodNum2);
		cv.put("payPeriodStly", payPeriodStly);
		cv.put("r_isDaily", r_isDaily);
		cv.put("r_monRate", r_monRate);
		cv.put("r_tueRate", r_tueRate);
		cv.put("r_wedRate", r_wedRate);
		cv.put("r_thuRate", r_thuRate);
		cv.put("r_friRate", r_friRate);
		cv.put("r_satRate", r_satRate);
		cv.put("r_sunRate", r_sunRate);
		cv.put("r_weekRate", r_weekRate);
		cv.put("ratePerHour", ratePerHour);
		cv.put("timeRoundTo", timeRoundTo);
		cv.put("weeklyOverFirstHour", weeklyOverFirstHour);
		cv.put("weeklyOverFirstTax", weeklyOverFirstTax);
		cv.put("weeklyOverSecondHour", weeklyOverSecondHour);
		cv.put("weeklyOverSecondTax", weeklyOverSecondTax);
		// Editing a client also resets sync_status to 0 and its reorder position to 0.
		cv.put("sync_status", 0);
		cv.put("reorder", 0);
		cv.put("isR_weekRate", isR_weekRate);
		cv.put("weeklyOverFirstMoney", weeklyOverFirstMoney);
		cv.put("weeklyOverSecondMoney", weeklyOverSecondMoney);
		cv.put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
		cv.put("weeklyOverSecondMoneyHour", weeklyOverSecondMoneyHour);

		// Any exception from the update is printed and swallowed, leaving n at 0.
		try {
			n = mSQLiteDatabase.update("clients", cv, "uuid = ?", new String[]{uuid});
		} catch (Exception e){
			e.printStackTrace();
		}

		ParseUser mParseUser = ParseUser.getCurrentUser();
		if(mParseUser != null) {
			// The query matches on both the current user and the uuid, so another account's object
			// with the same uuid is not touched.
			ParseQuery<Clients> query = Clients.getParseQuery();
			query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
			query.whereEqualTo("uuid", uuid);
			query.findInBackground(new FindCallback<Clients>() {
				@Override
				public void done(List<Clients> parseObjects, ParseException e) {
					// Only the first match is updated; an empty result means no cloud change.
					if (e == null && parseObjects.size() > 0){
						Clients mClients = parseObjects.get(0);
						mClients.setClientName(clientName);
						mClients.setPhone(phone);
						mClients.setEmail(email);
						mClients.setFax(fax);
						mClients.setAddress(address);
						mClients.setWebsite(website);
						mClients.setAccessDate(new Date(accessDate));
						mClients.setDailyOverFirstHour(dailyOverFirstHour+"");
						mClients.setDailyOverFirstTax(dailyOverFirstTax);
						mClients.setDailyOverSecondHour(dailyOverSecondHour+"");
						mClients.setDailyOverSecondTax(dailyOverSecondTax);
						mClients.setLunchTime(lunchTime);
						mClients.setPayPeriodDate(new Date(payPeriodDate));
						mClients.setPayPeriodNum1(payPeriodNum1);
						mClients.setPayPeriodNum2(payPeriodNum2);
						mClients.setPayPeriodStly(payPeriodStly);
						mClients.setR_isDaily(r_isDaily);
						mClients.setR_monRate(r_monRate+"");
						mClients.setR_tueRate(r_tueRate+"");
						mClients.setR_wedRate(r_wedRate+"");
						mClients.setR_thuRate(r_thuRate+"");
						mClients.setR_friRate(r_friRate+"");
						mClients.setR_satRate(r_satRate+"");
						mClients.setR_sunRate(r_sunRate+"");
						mClients.setR_weekRate(r_weekRate+"");
						mClients.setRatePerHour(ratePerHour+"");
						mClients.setTimeRoundTo(timeRoundTo);
						mClients.setWeeklyOverFirstHour(weeklyOverFirstHour+"");
						mClients.setWeeklyOverFirstTax(weeklyOverFirstTax);
						mClients.setWeeklyOverSecondHour(weeklyOverSecondHour+"");
						mClients.setWeeklyOverSecondTax(weeklyOverSecondTax);
						mClients.setSync_status(0);
						mClients.setIsR_weekRate(isR_weekRate);
						mClients.setWeeklyOverFirstMoney(weeklyOverFirstMoney);
						mClients.setWeeklyOverFirstMoneyHour(weeklyOverFirstMoneyHour);
						mClients.setWeeklyOverSecondMoney(weeklyOverSecondMoney);
						mClients.setWeeklyOverSecondMoneyHour(weeklyOverSecondMoneyHour);
						mClients.saveInBackground();
					}
					else if (e != null){
						// Lookup errors are only printed; the cloud copy stays unchanged.
						e.printStackTrace();
					}
				}
			});
		}
	    // Returns before the cloud callback has run, so the count says nothing about the cloud
	    // save.
	    return n;
	}
		
	
	public static void updateLocalClientByUuid(Context mContext,String uuid,String clientName,String phone,
				String email,String fax,String address,String website,long accessDate,
				long beginTime,long endTime,int dailyOverFirstHour,String dailyOverFirstTax,int dailyOverSecondHour,
				String dailyOverSecondTax,int lunchTime,long payPeriodDate,int payPeriodNum1,
				int payPeriodNum2,int payPeriodStly,int r_isDaily,double r_monRate,double r_tueRate,double r_wedRate,
				double r_thuRate,double r_friRate,double r_satRate, double r_sunRate,double r_weekRate,double ratePerHour,
				String timeRoundTo,int weeklyOverFirstHour,String weeklyOverFirstTax,int weeklyOverSecondHour,
				String weeklyOverSecondTax,int syncStatus,int isR_weekRate,double weeklyOverFirstMoney,double weeklyOverSecondMoney,
				int weeklyOverFirstMoneyHour,int weeklyOverSecondMoneyHour) {

		// Overwrites the local row matching uuid with caller-given values, including accessDate,
		// beginTime, endTime and sync_status, without touching the cloud; reorder, userId and uuid
		// keep their stored values. lunchTime arrives here as an int, where insertClient takes a
		// long.
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("clientName", clientName);
		cv.put("phone", phone);
		cv.put("email", email); 
		cv.put("fax", fax); 
		cv.put("address", address); 
		cv.put("website", website);
		cv.put("accessDate", accessDate);
		cv.put("beginTime", beginTime);
		cv.put("endTime", endTime);
		cv.put("dailyOverFirstHour", dailyOverFirstHour);
		cv.put("dailyOverFirstTax", dailyOverFirstTax);
		cv.put("dailyOverSecondHour", dailyOverSecondHour);
		cv.put("dailyOverSecondTax", dailyOverSecondTax);
		cv.put("lunchTime", lunchTime);
		cv.put("payPeriodDate", payPeriodDate);
		cv.put("payPeriodNum1", payPeriodNum1);
		cv.put("payPeriodNum2", payPeriodNum2);
		cv.put("payPeriodStly", payPeriodStly);
		cv.put("r_isDaily", r_isDaily); 
		cv.put("r_monRate", r_monRate); 
		cv.put("r_tueRate", r_tueRate); 
		cv.put("r_wedRate", r_wedRate); 
		cv.put("r_thuRate", r_thuRate); 
		cv.put("r_friRate", r_friRate); 
		cv.put("r_satRate", r_satRate); 
		cv.put("r_sunRate", r_sunRate); 
		
		cv.put("r_weekRate", r_weekRate); 
		cv.put("ratePerHour", ratePerHour); 
		cv.put("timeRoundTo", timeRoundTo); 
		cv.put("weeklyOverFirstHour", weeklyOverFirstHour); 
		cv.put("weeklyOverFirstTax", weeklyOverFirstTax); 
		cv.put("weeklyOverSecondHour", weeklyOverSecondHour); 
		cv.put("weeklyOverSecondTax", weeklyOverSecondTax);
		// Stored exactly as given, so passing 1 hides the row from every sync_status = 0 listing.
		cv.put("sync_status", syncStatus);
		cv.put("weeklyOverFirstMoney", weeklyOverFirstMoney);
		cv.put("weeklyOverSecondMoney", weeklyOverSecondMoney);
		cv.put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
		cv.put("weeklyOverSecondMoneyHour", weeklyOverSecondMoneyHour);
		cv.put("isR_weekRate", isR_weekRate);
		
		// The affected-row count is discarded and no exception is caught here, unlike in
		// updateClientByUuid.
		mSQLiteDatabase.update("clients", cv, "uuid = ?",
					new String[] { uuid });
	}

	

	public static void insertLocalClient(Context mContext,String uuid,String clientName,String phone,
			String email,String fax,String address,String website,long accessDate,long beginTime,
			long endTime,int dailyOverFirstHour,String dailyOverFirstTax,int dailyOverSecondHour,
			String dailyOverSecondTax,int lunchTime,long payPeriodDate,int payPeriodNum1,
			int payPeriodNum2,int payPeriodStly,int r_isDaily,double r_monRate,double r_tueRate,double r_wedRate,
			double r_thuRate,double r_friRate,double r_satRate, double r_sunRate,double r_weekRate,double ratePerHour,
			String timeRoundTo,int weeklyOverFirstHour,String weeklyOverFirstTax,int weeklyOverSecondHour,
			String weeklyOverSecondTax,int syncStatus,long userId,int isR_weekRate,double weeklyOverFirstMoney,
			double weeklyOverSecondMoney,int weeklyOverFirstMoneyHour,int weeklyOverSecondMoneyHour) {
		// Inserts a row under a uuid supplied by the caller instead of a generated one, with
		// caller-given accessDate, clock times and sync_status, and reorder 0. Nothing is sent to
		// the cloud and the insert result is not returned, so a failed insert goes unnoticed by
		// the caller.
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid);
		cv.put("clientName", clientName);
		cv.put("phone", phone);
		cv.put("email", email); 
		cv.put("fax", fax); 
		cv.put("address", address); 
		cv.put("website", website);
		cv.put("accessDate", accessDate);
		cv.put("beginTime", beginTime);
		cv.put("endTime", endTime);
		cv.put("dailyOverFirstHour", dailyOverFirstHour);
		cv.put("dailyOverFirstTax", dailyOverFirstTax);
		cv.put("dailyOverSecondHour", dailyOverSecondHour);
		cv.put("dailyOverSecondTax", dailyOverSecondTax);
		cv.put("lunchTime", lunchTime);
		cv.put("payPeriodDate", payPeriodDate);
		cv.put("payPeriodNum1", payPeriodNum1);
		cv.put("payPeriodNum2", payPeriodNum2);
		cv.put("payPeriodStly", payPeriodStly);
		cv.put("r_isDaily", r_isDaily); 
		cv.put("r_monRate", r_monRate); 
		cv.put("r_tueRate", r_tueRate); 
		cv.put("r_wedRate", r_wedRate); 
		cv.put("r_thuRate", r_thuRate); 
		cv.put("r_friRate", r_friRate); 
		cv.put("r_satRate", r_satRate); 
		cv.put("r_sunRate", r_sunRate); 

		cv.put("r_weekRate", r_weekRate); 
		cv.put("ratePerHour", ratePerHour); 
		
		cv.put("timeRoundTo", timeRoundTo); 
		cv.put("weeklyOverFirstHour", weeklyOverFirstHour); 
		cv.put("weeklyOverFirstTax", weeklyOverFirstTax); 
		cv.put("weeklyOverSecondHour", weeklyOverSecondHour); 
		cv.put("weeklyOverSecondTax", weeklyOverSecondTax);
		cv.put("sync_status", syncStatus);
		cv.put("userId", userId);
		cv.put("reorder", 0);
		cv.put("isR_weekRate", isR_weekRate);
		cv.put("weeklyOverFirstMoney", weeklyOverFirstMoney);
		cv.put("weeklyOverSecondMoney", weeklyOverSecondMoney);
		cv.put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
		cv.put("weeklyOverSecondMoneyHour", weeklyOverSecondMoneyHour);

		mSQLiteDatabase.insert("clients", null, cv);

	}
	
	/**
	 * Returns a cursor over all visible rows of the user in no specified order; userId is a long
	 * concatenated into the SQL text.
	 */
	public static Cursor getAllClient(Context mContext,long userId) {	
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("clients");
		sql.append(" where sync_status = 0 and userId = " + userId);
		return mSQLiteDatabase.rawQuery(sql.toString(), null);
	}

	/**
	 * Looks up by local _id without any user or sync_status filter, so a logically deleted row is
	 * returned as well.
	 */
	public static Cursor getClientById(Context mContext, long clientId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("clients");
		sql.append(" where _id = " + clientId);
		return mSQLiteDatabase.rawQuery(sql.toString(), null);
	}
	
    /**
     * Same rows as getAllClient, ordered by reorder ascending then newest accessDate; e.g. rows
     * (reorder 0, access 200), (0, 100), (1, 300) come out as 200, 100, 300.
     */
    public static Cursor getClientData(Context mContext, long userId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("clients");
		sql.append(" where userId = " + userId + " and sync_status = 0"+" order by reorder asc, accessDate desc");
		return mSQLiteDatabase.rawQuery(sql.toString(), null);
	}
	
	/**
	 * Runs the same ordered query as getClientData and copies a subset of columns of each row into
	 * a map, closing the cursor before returning; with no matching rows the list is empty, never
	 * null.
	 */
	public static List<Map<String, Object>> getClientsList(Context mContext, long userId) {
	  	List<Map<String, Object>> list = new ArrayList<>();
	  	SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("clients");
		sql.append(" where userId = " + userId + " and sync_status = 0"+" order by reorder asc, accessDate desc");
		Cursor cursor = mSQLiteDatabase.rawQuery(sql.toString(), null);
	  		// The do-while reads a row before its first test, so the count check keeps it from
	  		// reading an empty cursor.
	  		if (cursor.getCount() > 0) {
	  			cursor.moveToFirst();
	  			do {
	  				long _id = cursor.getLong(cursor.getColumnIndex("_id"));
					String clientName=cursor.getString(cursor.getColumnIndex("clientName"));
	  				double ratePerHour=cursor.getDouble(cursor.getColumnIndex("ratePerHour"));
	  				String uuid=cursor.getString(cursor.getColumnIndex("uuid"));
					String phone = cursor.getString(cursor.getColumnIndex("phone"));
					String email = cursor.getString(cursor.getColumnIndex("email"));
					int payPeriodStly = cursor.getInt(cursor.getColumnIndex("payPeriodStly"));
					long payPeriodDate = cursor.getLong(cursor.getColumnIndex("payPeriodDate"));
					int payPeriodNum1 = cursor.getInt(cursor.getColumnIndex("payPeriodNum1"));
					int payPeriodNum2 = cursor.getInt(cursor.getColumnIndex("payPeriodNum2"));
					long beginTime = cursor.getLong(cursor.getColumnIndex("beginTime"));
					cursor.getInt(cursor.getColumnIndex("reorder"));
					int r_isDaily = cursor.getInt(cursor.getColumnIndex("r_isDaily"));
					double r_monRate = cursor.getDouble(cursor.getColumnIndex("r_monRate"));
					double r_tueRate = cursor.getDouble(cursor.getColumnIndex("r_tueRate"));
					double r_wedRate = cursor.getDouble(cursor.getColumnIndex("r_wedRate"));
					double r_thuRate = cursor.getDouble(cursor.getColumnIndex("r_thuRate"));
					double r_friRate = cursor.getDouble(cursor.getColumnIndex("r_friRate"));
					double r_satRate = cursor.getDouble(cursor.getColumnIndex("r_satRate"));
					double r_sunRate = cursor.getDouble(cursor.getColumnIndex("r_sunRate"));
				
	  				// Map keys equal the column names; values are boxed Long, Double, Integer or
	  				// String as read above.
	  				Map<String, Object> map = new HashMap<>();
	  				map.put("_id", _id);
	  				map.put("clientName", clientName);
	  				map.put("ratePerHour", ratePerHour);
	  				map.put("uuid", uuid);
					map.put("phone", phone);
					map.put("email", email);
					map.put("payPeriodStly", payPeriodStly);
					map.put("payPeriodDate", payPeriodDate);
					map.put("payPeriodNum1", payPeriodNum1);
					map.put("payPeriodNum2", payPeriodNum2);
					map.put("beginTime", beginTime);
					map.put("r_isDaily", r_isDaily);
					map.put("r_monRate", r_monRate);
					map.put("r_tueRate", r_tueRate);
					map.put("r_wedRate", r_wedRate);
					map.put("r_thuRate", r_thuRate);
					map.put("r_friRate", r_friRate);
					map.put("r_satRate", r_satRate);
					map.put("r_sunRate", r_sunRate);
	  				list.add(map);
					
	  			}while (cursor.moveToNext());
	  		}	
	  	cursor.close();
	  	return list;
	  }
	
	public static Map<String, Object> getClientMapById(Context mContext, long userId,int clientsId) {
	  	 
	  	Map<String, Object> map=new HashMap<>();
	  	 
	  	// Returns _id, clientName and beginTime of one visible row owned by the user, or an empty
	  	// map when the id, user or sync_status does not match.
	  	SQLiteDatabase mSQLiteDatabase= SQLiteHelper.getInstance(mContext).getReadableDatabase();
	  	 StringBuffer sb = new StringBuffer();
	  	 sb.append("select * from ");
	  	 sb.append("clients");
	  	 sb.append(" where userId = " + userId +" and _id ="+clientsId+ " and sync_status = 0");
			Cursor cursor=mSQLiteDatabase.rawQuery(sb.toString(), null);
				  		// Only the first row is read; _id identifies a single row here.
				  		if(cursor.getCount()>0){
				  			cursor.moveToFirst();
				  			 
				  				long _id=cursor.getLong(cursor.getColumnIndex("_id"));
				  				String clientName=cursor.getString(cursor.getColumnIndex("clientName"));
				  				long beginTime = cursor.getLong(cursor.getColumnIndex("beginTime"));

				  				map.put("_id", _id);
				  				map.put("clientName", clientName);
				  				map.put("beginTime", beginTime);
				  			 
				  		 }	
			cursor.close();
	  	return map;
	  }

	public static List getSimpleDataOfAllClient(Context mContext, long userId) {
		List list = new ArrayList();
		// Selects just three columns in a fixed order and returns them as raw-typed maps in the
		// same ordering as getClientData.
		SQLiteDatabase mSQLiteDatabase= SQLiteHelper.getInstance(mContext).getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("_id, clientName, uuid");
		sb.append(" from clients ");
		sb.append("where sync_status = 0 and userId = " + userId + " order by reorder asc, accessDate desc");
		Cursor cursor = mSQLiteDatabase.rawQuery(sb.toString(), null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				// Columns are read by position, so 0, 1 and 2 must follow the order of the select
				// list above.
				long _id=cursor.getLong(0);
				String clientName=cursor.getString(1);
				String uuid = cursor.getString(2);

				Map map = new HashMap();
				map.put("_id", _id);
				map.put("clientName", clientName);
				map.put("uuid", uuid);
				list.add(map);
			}while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public static Cursor getClientDataByUuid(Context mContext,String clientUuid) {
		// Uses a bound parameter and no sync_status filter, so deleted rows are found too;
		// String.valueOf turns a null uuid into the text "null", which matches no generated uuid.
		SQLiteDatabase mSQLiteDatabase= SQLiteHelper.getInstance(mContext).getReadableDatabase();
		return mSQLiteDatabase.rawQuery("select * from "+"clients where uuid = ?", new String[]{String.valueOf(clientUuid)});
	}
	
	/**
	 * Returns visible rows whose beginTime is above -1, newest access first; rows at 0 (the value
	 * inserted initially) are included.
	 */
	public static Cursor getClientClockData(Context mContext, long userId) {
		SQLiteDatabase mSQLiteDatabase= SQLiteHelper.getInstance(mContext).getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("clients");
		sql.append(" where userId = " + userId + " and beginTime > -1 and sync_status = 0 order by accessDate desc");
		return mSQLiteDatabase.rawQuery(sql.toString(), null);
	}

	/**
	 * Returns rows changed strictly after lastSyncTime, deleted ones included, because
	 * deleteClient also stamps accessDate; with lastSyncTime 1000, a row at 1000 is left out and
	 * one at 1001 is returned.
	 */
	public static Cursor getClientAfterLastSyncTime(Context mContext, long userId, long lastSyncTime) {
		SQLiteDatabase mSQLiteDatabase= SQLiteHelper.getInstance(mContext).getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("clients");
		sql.append(" where userId = " + userId + " and accessDate > " + lastSyncTime);
		return mSQLiteDatabase.rawQuery(sql.toString(), null);
	}
	
		@SuppressWarnings("ConstantConditions")
		public static void delayedToUpdateClientBeginTime(Context mContext,final String uuid,final long beginTime,final long endTime) {

				// Writes the new begin and end times and a fresh accessDate locally right away,
				// then schedules the cloud update 2000 ms later on a Handler. new Handler() binds
				// to the calling thread's Looper, so this must be called from a thread that has
				// one. Cloud lookup errors are ignored silently.
				SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
				// Captured before the delay so the cloud gets the local timestamp, not the time
				// the delayed task runs.
				final long accessDate = Utils.getTime();

				ContentValues cv = new ContentValues();
				cv.put("beginTime", beginTime);
				cv.put("endTime", endTime);
				cv.put("accessDate", accessDate);

				// The affected-row count is not checked; the cloud step is scheduled even when no
				// local row matched.
				mSQLiteDatabase.update("clients", cv, "uuid = ?", new String[]{uuid});

				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {//延迟2秒
					@Override
					public void run() {
						// The login check happens when the task runs, so logging out within those
						// two seconds skips the cloud update.
						final ParseUser mParseUser = ParseUser.getCurrentUser();

						if(mParseUser != null) {
							ParseQuery<Clients> query = Clients.getParseQuery();
							query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
							query.whereEqualTo("uuid", uuid);
							query.findInBackground(new FindCallback<Clients>() {
								@Override
								public void done(List<Clients> parseObjects, ParseException e) {
									// Missing cloud object or error: nothing is saved and nothing
									// is logged.
									if (e == null && parseObjects.size() > 0){
										Clients mClients = parseObjects.get(0);
										mClients.setBeginTime(beginTime);
										mClients.setEndTime(endTime);
										mClients.setAccessDate(new Date(accessDate));

										mClients.saveInBackground();
									}
								}
							});
						}
					}
				}, 2000);
			}



	/*
         *	更新开始时间、结束时间，并同步到云端
          */
	@SuppressWarnings("ConstantConditions")
	public static void updateClientBeginTime(Context mContext,final String uuid,final long beginTime,final long endTime) {

		// Same local update as delayedToUpdateClientBeginTime, but the cloud lookup starts at once
		// instead of after a delay, and lookup errors are printed.
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		final long accessDate = Utils.getTime();

		ContentValues cv = new ContentValues();
		cv.put("beginTime", beginTime);
		cv.put("endTime", endTime);
		cv.put("accessDate", accessDate);

		// The cloud step runs even when no local row matched the uuid.
		mSQLiteDatabase.update("clients", cv, "uuid = ?", new String[]{uuid});

			final ParseUser mParseUser = ParseUser.getCurrentUser();
			if (mParseUser != null) {
				ParseQuery<Clients> query = Clients.getParseQuery();
				query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
				query.whereEqualTo("uuid", uuid);
				query.findInBackground(new FindCallback<Clients>() {
					@Override
					public void done(List<Clients> parseObjects, ParseException e) {
						if (e == null && parseObjects.size() > 0) {
							Clients mClients = parseObjects.get(0);
							mClients.setBeginTime(beginTime);
							mClients.setEndTime(endTime);
							mClients.setAccessDate(new Date(accessDate));
							mClients.saveInBackground();
						} else if (e != null) {
							e.printStackTrace();
						}
					}
				});
			}
	}

	public static void deleteClient(Context mContext, final String clientUuid) {
		// Marks the client deleted locally with a fresh accessDate, then calls the entry and
		// invoice DAOs with the same uuid, and finally sets sync_status 1 on the cloud object if a
		// user is logged in.
		final SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		// The new accessDate makes getClientAfterLastSyncTime include the deleted row in the next
		// sync pass.
		final long accessDate =Utils.getTime();
		ContentValues cv = new ContentValues();
		cv.put("sync_status", 1);//逻辑标记删除，实际是数据是还在的
		cv.put("accessDate", accessDate);

		mSQLiteDatabase.update("clients", cv, "uuid = ?", new String[]{clientUuid});

		// Called after the client row is marked, keyed by the client uuid rather than its _id.
		EntryDao.deleteEntryByClient(mContext,clientUuid);
		InvoicesDao.deleteInvoiceByClient(mContext,clientUuid);

			final ParseUser mParseUser = ParseUser.getCurrentUser();
			if(mParseUser != null) {
				ParseQuery<Clients> query = Clients.getParseQuery();
				query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
				query.whereEqualTo("uuid", clientUuid);
				query.findInBackground(new FindCallback<Clients>() {
					@Override
					public void done(List<Clients> parseObjects, ParseException e) {
						// A missing cloud object or a lookup error is ignored without logging.
						if (e == null && parseObjects.size() > 0){
							Clients mClients = parseObjects.get(0);
							mClients.setSync_status(1);
							mClients.setAccessDate(new Date(accessDate));
							mClients.saveInBackground();
						}
					}
				});
			}
	}


	public static List getAllClientData(Context mContext, long userId) {
		// Collects rate and overtime settings of visible clients whose isR_weekRate is still 0,
		// the value that updateClientIsR_weekRate (1) and updateClientWeeklyOverFirstMoney (2)
		// move rows away from.
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();
		List userList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("clients");
		sql.append(" where sync_status = 0 and isR_weekRate = 0 and userId = " + userId);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql.toString(), null);
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			do {
				// Column 0 of "select *" is read as the client id, relying on _id being the
				// table's first column.
				long clientId=cursor.getLong(0);
				double ratePerHour = cursor.getDouble(cursor.getColumnIndex("ratePerHour"));
				double r_weekRate = cursor.getDouble(cursor.getColumnIndex("r_weekRate"));
				String clientUuid = cursor.getString(cursor.getColumnIndex("uuid"));
				int r_isDaily = cursor.getInt(cursor.getColumnIndex("r_isDaily"));
				// Always 0 given the query filter.
				int isR_weekRate = cursor.getInt(cursor.getColumnIndex("isR_weekRate"));
				int dailyOverFirstHour = cursor.getInt(cursor.getColumnIndex("dailyOverFirstHour"));
				int dailyOverSecondHour = cursor.getInt(cursor.getColumnIndex("dailyOverSecondHour"));
				String dailyOverFirstTax = cursor.getString(cursor.getColumnIndex("dailyOverFirstTax"));
				String dailyOverSecondTax = cursor.getString(cursor.getColumnIndex("dailyOverSecondTax"));
				int weeklyOverFirstHour = cursor.getInt(cursor.getColumnIndex("weeklyOverFirstHour"));
				int weeklyOverSecondHour = cursor.getInt(cursor.getColumnIndex("weeklyOverSecondHour"));
				String weeklyOverFirstTax = cursor.getString(cursor.getColumnIndex("weeklyOverFirstTax"));
				String weeklyOverSecondTax = cursor.getString(cursor.getColumnIndex("weeklyOverSecondTax"));

				Map map = new HashMap();
				map.put("_id", clientId);
				map.put("ratePerHour", ratePerHour);
				map.put("uuid", clientUuid);
				map.put("r_weekRate", r_weekRate);
				map.put("r_isDaily", r_isDaily);
				map.put("isR_weekRate", isR_weekRate);
				map.put("dailyOverFirstHour", dailyOverFirstHour);
				map.put("dailyOverSecondHour", dailyOverSecondHour);
				map.put("dailyOverFirstTax", dailyOverFirstTax);
				map.put("dailyOverSecondTax", dailyOverSecondTax);
				map.put("weeklyOverFirstHour", weeklyOverFirstHour);
				map.put("weeklyOverSecondHour", weeklyOverSecondHour);
				map.put("weeklyOverFirstTax", weeklyOverFirstTax);
				map.put("weeklyOverSecondTax", weeklyOverSecondTax);

				userList.add(map);
			}while (cursor.moveToNext());
		}
		cursor.close();
		return userList;
	}

	/*
	更新clients表的isR_weekRate字段
	 */
	public static long updateClientIsR_weekRate(Context mContext, String clientUuid) {
		// Sets isR_weekRate to 1 and returns the number of rows changed, or 0 when nothing matched
		// or the update threw. accessDate is not stamped and nothing goes to the cloud, so
		// getClientAfterLastSyncTime does not pick up this change. Afterwards the row no longer
		// appears in getAllClientData.
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("isR_weekRate", 1);

		long n = 0;

		try{
			n = mSQLiteDatabase.update("clients", cv, "uuid = ?", new String[]{clientUuid});
		} catch (Exception e){
			e.printStackTrace();
		}
		return n;
	}

	/*
	更新clients表的isR_weekRate字段、weeklyOverFirstMoney字段、weeklyOverFirstMoneyHour字段
	 */
	public static long updateClientWeeklyOverFirstMoney(Context mContext, String clientUuid, double weeklyOverFirstMoney, int weeklyOverFirstMoneyHour) {
		// Sets isR_weekRate to 2, stores the first weekly threshold amount and hour, and returns
		// the changed-row count (0 on no match or exception). As with the flag update above,
		// accessDate and the cloud copy are left alone.
		SQLiteDatabase mSQLiteDatabase = SQLiteHelper.getInstance(mContext).getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("isR_weekRate", 2);
		cv.put("weeklyOverFirstMoney", weeklyOverFirstMoney);
		cv.put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
		// Second-tier amount and hour are reset to 0 whatever they held before.
		cv.put("weeklyOverSecondMoney", 0);
		cv.put("weeklyOverSecondMoneyHour", 0);
		long n = 0;
		try{
			n = mSQLiteDatabase.update("clients", cv, "uuid = ?", new String[]{clientUuid});
		} catch (Exception e){
			e.printStackTrace();
		}
		return n;
	}

}
