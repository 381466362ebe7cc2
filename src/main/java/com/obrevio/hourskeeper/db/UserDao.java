/*
 * Keeps the local SQLite user and profile tables and copies profile edits to Parse. Each method
 * gets the shared database from SQLiteHelper.getInstance and works through ContentValues or raw
 * SQL. A user row maps a Parse objectId to a local _id, and profile rows point to that _id through
 * their userId column. Methods that edit a profile write the local row first. Then, when a Parse
 * user is signed in, they look up that user's remote Profile in the background, may upload the
 * head image as a JPEG ParseFile, and save the remote object from the callback. Cursors handed
 * back to callers stay open, and the caller must close them.
 */
package com.obrevio.hourskeeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.obrevio.hourskeeper.parseobject.Profile;
import com.obrevio.hourskeeper.tool.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and no fields, so all shared state lives in the database and the Parse
 * session.
 */
public class UserDao {
	
	/**
	 * Returns the local _id for the user with this objectId, creating a row with the email when
	 * none exists, so the first sign-in and later ones both get an id. For a new row the id is
	 * what insert returns, which is -1 if SQLite rejects the row; if insert throws, 0 is returned.
	 */
	public static long getUserId(Context mContext, String email, String objectId){
		long userId = 0;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		// getReadableDatabase normally returns the same writable database, which is why the
		// inserts and updates in this class go through it.
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		// String.valueOf turns a null objectId into the text "null", so a null argument matches
		// only a row that stores that text.
		Cursor accountCursor = dbReader.rawQuery("select _id from user where objectId = ?",
				new String[]{String.valueOf(objectId)});
		if (accountCursor.getCount() <= 0) {
			ContentValues values = new ContentValues();
			values.put("email", email);
			values.put("objectId", objectId);
			try {
				userId = dbReader.insert("user", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Only the first matching row is read; if several rows share the objectId, the later
			// ones are ignored.
			accountCursor.moveToFirst();
			userId = accountCursor.getLong(0);
		}
		accountCursor.close();
		return userId;
	}
	
	/**
	 * Lookup only: returns the _id for this objectId, or 0 when no row matches, and never inserts.
	 */
	public static long getUserIdByObjectId(Context mContext, String objectId){
		long userId = 0;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		Cursor accountCursor = dbReader.rawQuery("select _id from user where objectId = ?",
				new String[]{String.valueOf(objectId)});
		if (accountCursor.getCount() > 0) {
			accountCursor.moveToFirst();
			userId = accountCursor.getLong(0);
		}
		accountCursor.close();
		return userId;
	}
	/**
	 * 根据用户ID取E-mail
	 * @param mContext
	 * @param userId
	 * @return
	 */
	public static String getUsertoEmail(Context mContext, long userId){
		// Stays "" when no row has this _id; the loop reads every match, so if several rows
		// matched, the last one's email would be returned.
		String email = "";
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		// userId is a long, so concatenating it into the SQL yields only digits.
		Cursor c = dbReader.rawQuery("select email from user where _id= "+ userId, null);
		if(c.getCount()>0){
			while(c.moveToNext()){
				email = c.getString(c.getColumnIndex("email")); 
			}
		}
		c.close();
		return email;
	}
	/**
	 * 添加新用户
	 * @param mContext
	 * @param email
	 * @param objectId
	 */
	public static long insertUser(Context mContext, String email, String objectId){
		// Unlike getUserId, this inserts without checking for an existing objectId; it returns the
		// new row id, -1 if SQLite rejects the row, or 0 if insert throws.
		long userId = 0;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("email", email);
		values.put("objectId", objectId);
		try {
			userId = dbReader.insert("user", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId;
	}
	/**
	 * 根据用户ID获取用户信息
	 * @param mContext
	 * @param userId
	 * @return
	 */
	public static Cursor getUserDate(Context mContext, long userId){
		// The returned cursor is open and positioned before the first row; the caller moves it and
		// closes it.
		Cursor c = null;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		c =dbReader.rawQuery("select * from user where _id = "+userId, null);
		
		return c;
	}
	/**
	 * 插入profile信息
	 * @param mContext
	 * @param uuid
	 * @param sex
	 * @param firstName
	 * @param lastName
	 * @param email
	 * @param company
	 * @param fax
	 * @param phone
	 * @param zip
	 * @param state
	 * @param city
	 * @param street
	 * @param headImage
	 * @param accessDate
	 * @param syncStatus
	 * @param userId
	 */
	public static void insertProfile(final Context mContext, final String uuid,
			final String sex, final String firstName, final String lastName, final String email,
			final String company, final String fax, final String phone, final String zip,
			final String state, final String city, final String street,
			final String headImage, final long accessDate, int syncStatus, final long userId){
		// The local row keeps the caller's syncStatus, while the remote copy below is saved with
		// sync status 0 in both branches.
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("firstName", firstName);
		values.put("lastName", lastName);
		values.put("email", email);
		values.put("sex", sex);
		values.put("company", company);
		values.put("fax", fax);
		values.put("phone", phone);
		values.put("zip", zip);
		values.put("state", state);
		values.put("city", city);
		values.put("street", street);
		values.put("headImage", headImage);
		values.put("accessDate", accessDate);
		values.put("accessDate", accessDate);
		values.put("sync_status", syncStatus);
		values.put("userId", userId);
		// The insert result is not used; the Parse step below runs either way.
		dbReader.insert("profile", null, values);
		
		// Without a signed-in Parse user, only the local row is written.
		if(ParseUser.getCurrentUser() != null){
			ParseQuery<Profile> query = Profile.getQuery(); 
			// Finds the signed-in user's Profile objects through the parse_User pointer; the
			// callback runs later, after this method has returned, so callers cannot count on the
			// remote save having happened.
			query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
			query.findInBackground(new FindCallback<Profile>() {

				@Override
				public void done(final List<Profile> objects, ParseException e) {
					if(e == null){
						// The head image is looked up by file name in the app's files folder, where
						// EditProfileActivity keeps it. The value stored locally is the bare name.
						String headImagePath = mContext.getFilesDir() + "/hourskeeper/Images/" + headImage;
						File headImageFile = new File(headImagePath);
						// Logs at error level whether the file exists, true or false.
						Log.e("insert img", headImageFile.exists()+"");
						if(headImageFile.exists()){
							int quality = 100;
							
							// Files over 512000 bytes get a lower JPEG quality in inverse
							// proportion to their size: a 1024000-byte file gives 51200000/1024000
							// = 50, a 10485760-byte file gives 4, and a 512001-byte file gives 99.
							// Smaller files keep quality 100.
							if(headImageFile.length() > 512000) {
									quality = (int) (50000*1024/headImageFile.length());
									}
							// createFromPath returns null when the file cannot be decoded, and in
							// that case nothing below runs.
							Drawable d = Drawable.createFromPath(headImagePath);
							if(d!=null){
								BitmapDrawable btd = (BitmapDrawable) d;
								Bitmap bitmap = btd.getBitmap();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Re-encodes the decoded bitmap as JPEG at the chosen quality,
								// whatever the file's own format, and uploads the bytes under the
								// same file name.
								bitmap.compress(Bitmap.CompressFormat.JPEG, quality,baos);
								byte[] bitmapBytes = baos.toByteArray();
								final ParseFile pFile = new ParseFile(headImage,bitmapBytes);
								// The profile is filled and saved only in this success callback,
								// so a failed upload leaves the remote profile unchanged.
								pFile.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(ParseException e) {
										if(e == null){
											Profile profile;
											// The first Profile found is reused; when the user has
											// none yet, a new one is created and tied to the
											// current user as author.
											if(objects.size()>0){
												profile = objects.get(0);
											}else{
												profile = new Profile();
												profile.setUuid(uuid);
												profile.setAuthor(ParseUser.getCurrentUser());
											}
											// setUuid runs again for a reused profile, so a
											// profile found on the server takes the uuid given
											// here.
											profile.setUuid(uuid);
											profile.setFirstName(firstName);
											profile.setLastName(lastName);
											profile.setEmail(email);
											profile.setCompany(company);
											profile.setFax(fax);
											profile.setZip(zip);
											profile.setSex(sex);
											profile.setPhone(phone);
											profile.setStreet(street);
											profile.setCity(city);
											profile.setState(state);
											profile.setHeadImage(pFile);
											// accessDate is read as milliseconds since the epoch,
											// the unit java.sql.Date expects.
											profile.setAccessDate(new java.sql.Date(accessDate));
											profile.setSync_status(0);
											profile.saveInBackground();
										}
										else{
											e.printStackTrace();
										}
										}
									});
								}
							}else{
								Profile profile;
								if(objects.size()>0){
									profile = objects.get(0);
								}else{
									profile = new Profile();
									profile.setUuid(uuid);
									profile.setAuthor(ParseUser.getCurrentUser());
								}
								// In this branch a reused profile keeps its remote uuid, because
								// setUuid runs only for a new Profile.
								profile.setFirstName(firstName);
								profile.setLastName(lastName);
								profile.setEmail(email);
								profile.setCompany(company);
								profile.setFax(fax);
								profile.setPhone(phone);
								profile.setStreet(street);
								profile.setCity(city);
								profile.setZip(zip);
								profile.setSex(sex);
								profile.setState(state);			
								profile.setAccessDate(new java.sql.Date(accessDate));
								profile.setSync_status(0);
								profile.saveInBackground();
							}
					}else{
						e.printStackTrace();
					}
				}
			});
			}
	}
	/**
	 * 编辑个人信息
	 * @param mContext
	 * @param uuid
	 * @param firstName
	 * @param lastName
	 * @param email
	 * @param sex
	 * @param phone
	 * @param company
	 * @param street
	 * @param city
	 * @param state
	 * @param zip
	 * @param fax
	 * @param headImage
	 * @param userId
	 */
	public static void updatePersonalInfo(Context mContext, final String uuid, final String firstName,
			final String lastName, final String email, final String sex, 
			final String phone, final String company, final String street,
			final String city, final String state, final String zip, 
			final String fax, final String headImage, long userId){
		// Follows the same remote flow as insertProfile, but the local write updates the row whose
		// userId matches, with sync_status reset to 0 and accessDate set to the value from
		// Utils.getTime().
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("firstName", firstName);
		values.put("lastName", lastName);
		values.put("email", email);
		values.put("sex", sex);
		values.put("company", company);
		values.put("fax", fax);
		values.put("phone", phone);
		values.put("zip", zip);
		values.put("state", state);
		values.put("city", city);
		values.put("street", street);
		values.put("headImage", headImage);
		// The same timestamp goes into the local row and, through this final variable, into the
		// remote profile, so both carry an equal accessDate.
		final long accessDate = Utils.getTime();
		values.put("accessDate", accessDate);
		values.put("sync_status", 0);
		// Updates every profile row with this userId; when there is no such row nothing changes
		// locally, yet the remote save below still runs.
		dbReader.update("profile", values, "userId = ?", new String[] {userId+""});
		
		if(ParseUser.getCurrentUser()!=null){
			ParseQuery<Profile> query = Profile.getQuery(); 
			query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
			query.findInBackground(new FindCallback<Profile>() {

				@Override
				public void done(final List<Profile> objects, ParseException e) {
					if(e == null){
						// Uses the same folder as insertProfile, so the image must sit there under
						// the stored name.
						String headImagePath = mContext.getFilesDir() + "/hourskeeper/Images/" + headImage;
						File headImageFile = new File(headImagePath);
						Log.e("update img", headImageFile.exists()+"");
						if(headImageFile.exists()){
							int quality = 100;
							
							// Same size-to-quality rule as in insertProfile: above 512000 bytes,
							// quality becomes 51200000 divided by the file length.
							if(headImageFile.length() > 512000) {
									quality = (int) (50000*1024/headImageFile.length());
									}
							Drawable d = Drawable.createFromPath(headImagePath);
							if(d!=null){
								BitmapDrawable btd = (BitmapDrawable) d;
								Bitmap bitmap = btd.getBitmap();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, quality,baos);
								byte[] bitmapBytes = baos.toByteArray();
								final ParseFile pFile = new ParseFile(headImage,bitmapBytes);
								pFile.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(ParseException e) {
										if(e == null){
											Profile profile;
											if(objects.size()>0){
												profile = objects.get(0);
											}else{
												profile = new Profile();
												profile.setUuid(uuid);
												profile.setAuthor(ParseUser.getCurrentUser());
											}
											profile.setUuid(uuid);
											profile.setFirstName(firstName);
											profile.setLastName(lastName);
											profile.setEmail(email);
											profile.setCompany(company);
											profile.setFax(fax);
											profile.setSex(sex);
											profile.setZip(zip);
											profile.setPhone(phone);
											profile.setStreet(street);
											profile.setCity(city);
											profile.setState(state);
											profile.setHeadImage(pFile);
											profile.setAccessDate(new java.sql.Date(accessDate));
											profile.setSync_status(0);
											profile.saveInBackground();
										}
										else{
											e.printStackTrace();
										}
										}
									});
								}
							}else{
								Profile profile;
								if(objects.size()>0){
									profile = objects.get(0);
								}else{
									profile = new Profile();
									profile.setUuid(uuid);
									profile.setAuthor(ParseUser.getCurrentUser());
								}
								profile.setFirstName(firstName);
								profile.setLastName(lastName);
								profile.setEmail(email);
								profile.setCompany(company);
								profile.setFax(fax);
								profile.setSex(sex);
								profile.setZip(zip);
								profile.setPhone(phone);
								profile.setStreet(street);
								profile.setCity(city);
								profile.setState(state);
								profile.setAccessDate(new java.sql.Date(accessDate));
								profile.setSync_status(0);
								profile.saveInBackground();
							}
					}else{
						e.printStackTrace();
					}
				}
			});
			}
	}
	/**
	 * 上传Profile
	 * @param mContext
	 * @param uuid
	 * @param firstName
	 * @param lastName
	 * @param email
	 * @param company
	 * @param fax
	 * @param phone
	 * @param sex
	 * @param zip
	 * @param state
	 * @param city
	 * @param street
	 * @param headImage
	 * @param isSetTimeInvoice
	 * @param accessDate
	 * @param syncStatus
	 */
	public static void uploadLocalProfile(Context mContext, String uuid, String firstName, 
			String lastName, String email, String company, String fax, String phone, String sex, String zip,
			String state, String city, String street, String headImage, 
			int isSetTimeInvoice, long accessDate, int syncStatus){
		// Writes only to the local database, with no Parse call: it overwrites the row whose uuid
		// matches with the given values, including the caller's sync status and isSetTimeInvoice,
		// and leaves userId unchanged.
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("firstName", firstName);
		values.put("lastName", lastName);
		values.put("email", email);
		values.put("sex", sex);
		values.put("company", company);
		values.put("fax", fax);
		values.put("phone", phone);
		values.put("zip", zip);
		values.put("state", state);
		values.put("city", city);
		values.put("street", street);
		values.put("headImage", headImage);
		values.put("accessDate", accessDate);
		values.put("sync_status", syncStatus);
		values.put("isSetTimeInvoice", isSetTimeInvoice);
		dbReader.update("profile", values, "uuid = ?", new String[]{uuid});
	}
	/**
	 * 下载Profile
	 * @param mContext
	 * @param uuid
	 * @param firstName
	 * @param lastName
	 * @param email
	 * @param company
	 * @param fax
	 * @param phone
	 * @param sex
	 * @param zip
	 * @param state
	 * @param city
	 * @param street
	 * @param headImage
	 * @param isSetTimeInvoice
	 * @param accessDate
	 * @param syncStatus
	 * @param userId
	 */
	public static void insertLocalProfile(Context mContext, String uuid, String firstName, 
			String lastName, String email, String company, String fax, String phone, String sex, String zip,
			String state, String city, String street, String headImage, 
			int isSetTimeInvoice, long accessDate, int syncStatus, long userId){
		// Inserts a new local profile row from values the caller supplies, with no Parse call, and
		// links it to the local user through userId.
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("firstName", firstName);
		values.put("lastName", lastName);
		values.put("email", email);
		values.put("sex", "male");
		values.put("company", company);
		values.put("fax", fax);
		values.put("phone", phone);
		values.put("zip", zip);
		// ContentValues keeps one value per key, so this put replaces the "male" set above and the
		// sex argument is what gets stored.
		values.put("sex", sex);
		values.put("state", state);
		values.put("city", city);
		values.put("street", street);
		values.put("headImage", headImage);
		values.put("accessDate", accessDate);
		values.put("sync_status", syncStatus);
		values.put("isSetTimeInvoice", isSetTimeInvoice);
		values.put("userId", userId);
		dbReader.insert("profile", null, values);
	}
	/**
	 * 本地更新头像
	 * @param mContext
	 * @param uuid
	 * @param headImage
	 */
	public static void updateLocalHeadImage(Context mContext, String uuid, String headImage){
		// Changes only the headImage column of the row with this uuid; the other profile fields
		// and the remote copy stay as they are.
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("headImage", headImage);
		dbReader.update("profile", values, "uuid = ?", new String[]{uuid});
	}
	/**
	 * 上传头像
	 * @param mContext
	 * @param uuid
	 * @param headImage
	 */
	public static void updateHeadImage(final Context mContext, final String uuid, final String headImage){
		// Writes the new image name locally, then, for a signed-in user, looks up the remote
		// Profile that matches both the user and this uuid.
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("headImage", headImage);
		dbReader.update("profile", values, "uuid = ?", new String[]{uuid});
		if(ParseUser.getCurrentUser() != null){
			ParseQuery<Profile> query = Profile.getQuery();
			query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
			query.whereEqualTo("uuid", uuid);
			query.findInBackground(new FindCallback<Profile>() {
				
				@Override
				public void done(List<Profile> objects, ParseException e) {
					// Unlike the profile methods above, this creates no Profile: when nothing
					// matches or the query fails, only the local change remains.
					if(e == null && objects.size() > 0){
						final Profile profile = objects.get(0);
						String headImagePath = mContext.getFilesDir() + "/hourskeeper/Images/"+headImage;
						File headImageFile = new File(headImagePath);
						if(headImageFile.exists()){
							int quality = 100;
							
							// Same rule as above: over 512000 bytes, quality becomes 51200000
							// divided by the file length, for example 50 for 1024000 bytes.
							if(headImageFile.length() > 0 && headImageFile.length() > 512000) {
									quality = (int) (50000*1024/headImageFile.length());
									}
							Drawable d = Drawable.createFromPath(headImagePath);
							if(d!=null){
								BitmapDrawable btd = (BitmapDrawable) d;
								Bitmap bitmap = btd.getBitmap();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, quality,baos);
								byte[] bitmapBytes = baos.toByteArray();
								final ParseFile pFile = new ParseFile(headImage,bitmapBytes);
								pFile.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(ParseException e) {
										// Only the head image field of the remote profile is
										// changed, and only once the file upload has succeeded.
										if(e == null){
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
		}
	}
	/**
	 * 获取头像
	 * @param mContext
	 * @param userId
	 * @return
	 */
	public static String getAvatarImage(Context mContext, long userId){
		// Returns null when the user has no profile row; otherwise it returns the headImage of the
		// first row, which the methods above treat as a file name inside the app's
		// hourskeeper/Images folder.
		String avatarImage = null;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		String sql = "select headImage from profile where userId = "+userId;
		Cursor accountImage = dbReader.rawQuery(sql, null);
		if(accountImage.getCount()>0){
			accountImage.moveToFirst();
			avatarImage = accountImage.getString(0);
		}
		accountImage.close();
		return avatarImage;
	}
	/**
	 * 获取个人信息
	 * @param mContext
	 * @param userId
	 * @return
	 */
	public static Cursor getPersonalInfo(Context mContext, long userId){
		// Returns an open cursor over every profile column for this user; the caller reads it and
		// closes it.
		Cursor c = null;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		String sql = "select * from profile where userId = "+userId;
		c =dbReader.rawQuery(sql, null);
		return c;
	}
	/**
	 * 根据上一次的同步时间，获取修改的记录
	 * @param context
	 * @param lastSyncTime
	 * @param userId
	 * @return
	 */
	public static Cursor getProfileAfterLastSyncTime(Context context, long lastSyncTime, long userId){
		// Selects this user's profile rows changed strictly after lastSyncTime: with lastSyncTime
		// 1000, a row with accessDate 1000 is left out and one with 1001 is returned. The caller
		// closes the cursor.
		Cursor c = null;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(context);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		c = dbReader.rawQuery("select * from profile where accessDate > "+ lastSyncTime + " and userId = " + userId, null);
		return c;
	}
	/**
	 * 获取上一次的同步时间
	 * @param mContext
	 * @param userId
	 * @return
	 */
	public static long getLastSyncTime(Context mContext, long userId){
		// Stays 0 when the user row is missing, so using it with getProfileAfterLastSyncTime then
		// selects every row with a positive accessDate.
		long lastSyncTime = 0;
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		Cursor c = dbReader.rawQuery("select last_syncTime from user where _id = " + userId, null);
		if(c.getCount()>0){
			c.moveToFirst();
			lastSyncTime = c.getLong(0);
		}
		c.close();
		return lastSyncTime;
	}
	/**
	 * 更新上一次的同步时间
	 * @param context
	 * @param time
	 * @param accountId
	 */
	public static void updatedLastSyncTime(Context context, long time, long accountId) {
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(context);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("last_syncTime", time);
		// Stores the time on the user row, in the same column that getLastSyncTime reads.
		dbReader.update("user", values, "_id = ?", new String[] {accountId+""});
		// java.sql.Date prints only the year, month and day, so the log shows the day of the sync,
		// not the time.
		Log.e("update sync time", "account: "+accountId + " time: " + new java.sql.Date(time));
	}
	/**
	 * 获取用户的isSetTimeInvoice设置
	 * @param mContext
	 * @param userId
	 * @return
	 */
	public static List<Map<String, Object>> getProfileToSetInvoice(Context mContext, long userId){
		// Returns one map per profile row of this user, each holding only the isSetTimeInvoice
		// value as an Integer; the list is empty when the user has no profile.
		List<Map<String, Object>> users = new ArrayList<Map<String,Object>>();
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		Cursor c = dbReader.rawQuery("select * from profile where userId = " +userId, null);
		if(c.getCount() > 0){
			// Calling moveToFirst before the do-while makes sure the first row is read before
			// moveToNext advances the cursor.
			c.moveToFirst();
			do{
				Map<String, Object> user = new HashMap<String, Object>();
				int isSetTimeInvoice = c.getInt(c.getColumnIndex("isSetTimeInvoice"));
				user.put("isSetTimeInvoice", isSetTimeInvoice);
				users.add(user);
			}while(c.moveToNext());
		}
		c.close();
		return users;
	}
	/**
	 * 修改isSetTimeInvoice设置
	 * @param mContext
	 * @param isSetTimeInvoice
	 * @param userId
	 */
	public static void updatedSetInvoice(Context mContext, final int isSetTimeInvoice, final long userId){
		// One timestamp serves as both the local and the remote accessDate.
		final long accessDate = Utils.getTime();
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(mContext);
		SQLiteDatabase dbReader = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("isSetTimeInvoice", isSetTimeInvoice);
		values.put("accessDate", accessDate);
		// row counts the updated local rows; the remote step runs only if at least one row changed
		// and a Parse user is signed in.
		int row = dbReader.update("profile", values, "userId = ?", new String[]{userId+""});
		if(row>0 && ParseUser.getCurrentUser()!=null){
			ParseQuery<Profile> query = Profile.getQuery();
			query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
			query.findInBackground(new FindCallback<Profile>() {
				
				@Override
				public void done(List<Profile> objects, ParseException e) {
					if(e == null){
						// Only an existing remote Profile is updated; none is created when the
						// user has none.
						if(objects.size()>0){
							Profile profile = objects.get(0);
							profile.setIsSetTimeInvoice(isSetTimeInvoice);
							profile.setAccessDate(new java.sql.Date(accessDate));
							profile.saveInBackground();
						}
					}else{
						e.printStackTrace();
					}
				}
			});
		}
	}
}
