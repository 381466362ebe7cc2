/*
 * Static helpers for the app: dp and pixel conversion, escaping text for SQL literals and CSV,
 * number and date formatting, spans that style the whole and fraction parts of amounts, showing
 * and hiding the keyboard, a network time lookup, and an overtime pay calculation. The formatting
 * helpers build a new formatter on each call and read month and weekday names from Entity.
 * getEntryPaidWeekly does the most work: it reads entry rows through EntryDao, keeps a running
 * total of minutes per day and for the whole call, and applies weekly and daily overtime tiers,
 * using removeTaxSymbol to turn multiplier labels into numbers.
 */
package com.obrevio.hourskeeper.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeepernew.R;

import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Utils {
	private SharedPreferences sp;
	private int showQuickView;

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// density is the pixels-per-dp factor against the 160 dpi baseline. Adding 0.5 before the
		// cast rounds positive results to the nearest pixel instead of truncating: at density
		// 2.75, 10 dp gives 27.5 + 0.5, which is 28 px.
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dpValue * scale + 0.5f); 
	}
	public static int px2dip(Context context,float pxValue){
		// This is the inverse of dip2px with the same rounding: 28 px at density 2.75 gives 10.18
		// + 0.5, cast to 10 dp. Negative values round toward zero after the shift, so -28 px gives
		// -9.
		final float scale=context.getResources().getDisplayMetrics().density;
		return (int)(pxValue/scale+0.5f);
	}
/**
 * Check whether the permission have
 * @param context
 * @param permission
 * @return false if not have permission.
 */
	public static Boolean hasPermission(Context context,String permission){
		// The result is a boxed Boolean. It is true only when checkSelfPermission reports
		// PERMISSION_GRANTED; a denied result gives false.
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
			return false;
		else
			return true;
	}
	public static void showToast(Context context, String message) {
		// Toast.makeText needs a thread with a Looper, so callers normally call this on the UI
		// thread.
		Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
	}
	public static String strTurned(String text) {
		String ret = null;
		if (text != null) {
			// Each single quote is doubled, which is the escape used inside single-quoted SQL
			// string literals: it's becomes it''s. Null input returns null.
			ret = text.replace("'","''");
		} else
			return text;
		return ret;
	}

	public static Boolean isNull(String value) {

		// Whitespace-only text counts as empty because trim strips it first, so "  " returns true
		// as well as null and "".
		if(value == null || value.trim().length() <= 0){
			return true;
		}
		return false;
	}
	public static Double numFormate(String value) {
		Double temp = 0.00d;
		if(isNull(value))
		{
			return temp;
		}else{
			try
			{
				BigDecimal bd = new BigDecimal(value);
				// HALF_UP rounding on the exact decimal value gives 2.35 for "2.345" and 2.34 for
				// "2.344". Null, blank or unparsable input returns 0.0. The result is a Double, so
				// the two-place value is only as exact as binary floating point allows.
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
				temp = bd.doubleValue();
			}catch(NumberFormatException e)
			{
				e.printStackTrace();
				return temp;
			}
			return temp;
		}
	}

	public static String myFormat(String myDouble) {
		BigDecimal bigDecimal;
		try {
			// Null or non-numeric input throws from the BigDecimal constructor, and the catch
			// turns it into "0.00".
			bigDecimal = new BigDecimal(myDouble);
		} catch (Exception e) {
			e.printStackTrace();
			return "0.00";
		}
		// The ENGLISH locale fixes comma grouping and a dot decimal separator whatever the device
		// settings are. With exactly two fraction digits, "1234.5" becomes "1,234.50".
		// DecimalFormat rounds HALF_EVEN by default, unlike numFormate, so "0.125" gives "0.12".
		DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		String result = format.format(bigDecimal);
		return result;
	}


	public static String dateString(Calendar dateDate) {
		Date date = dateDate.getTime();
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd, yyyy");
		int month = dateDate.get(Calendar.MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and MONTH from 0 to 11. Each is
		// passed unchanged to Entity, so monthArray needs at least twelve entries. The text reads
		// weekday, month name, then the two-digit day and year from sdf1.
		int day = dateDate.get(Calendar.DAY_OF_WEEK);
		String dateString = Entity.weekdayStr(day) + ", " + Entity.monthArray[month] + " " + sdf1.format(date);
		return dateString;
	}


	/**
	 * This works like dateString(Calendar) but leaves out the year: weekday, month name and
	 * two-digit day.
	 */
	public static String monthDateString(Calendar dateDate) {
		Date date = dateDate.getTime();
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
		int month = dateDate.get(Calendar.MONTH);
		int day = dateDate.get(Calendar.DAY_OF_WEEK);
		String dateString = Entity.weekdayStr(day) + ", " + Entity.monthArray[month] + " " + sdf1.format(date);
		return dateString;
	}

	/**
	 * The output is the month name followed by "dd, yyyy", with no weekday.
	 */
	public static String dateStringWithoutWeekday(Calendar dateDate) {
		Date date = dateDate.getTime();
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd, yyyy");
		int month = dateDate.get(Calendar.MONTH);
		String dateString = Entity.monthArray[month] + " " + sdf1.format(date);
		return dateString;
	}

	public static String timeString(Date date, int type) {
		SimpleDateFormat sdf1 = null;
		// type 0 selects the 12-hour clock with an AM/PM marker; any other value gives 24-hour
		// "HH:mm".
		if (type == 0) {
			sdf1 = new SimpleDateFormat("hh:mm a");
		} else {
			sdf1 = new SimpleDateFormat("HH:mm");
		}
		return sdf1.format(date);
	}
	public static String pdfDateString(long longTime, int timetype,int datetype){
		// timetype 0 gives a 12-hour clock with a marker, and any other value a 24-hour clock.
		// datetype sets the field order: 1 puts the day first, 2 the year first, and anything else
		// the month first. For example, datetype 2 with timetype 1 yields "yyyy/MM/dd HH:mm:ss".
		if (timetype == 0) {
			Date date = new Date(longTime);
			SimpleDateFormat simpleDateFormat;
			if (datetype==1){
				simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
			}else if (datetype==2){
				simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");
			}else {
				simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
			}
			String pdfDating = simpleDateFormat.format(date);
			return pdfDating;
		}else {
			Date date = new Date(longTime);
			SimpleDateFormat simpleDateFormat;
			if (datetype==1){
				simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			}else if (datetype==2){
				simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			}else {
				simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			}
			String pdfDating = simpleDateFormat.format(date);
			return pdfDating;
		}
	}
	public static String pdfDateStringNotTime(long longTime,int datetype){
		Date date = new Date(longTime);
		SimpleDateFormat simpleDateFormat;
		// The datetype choice is the same as in pdfDateString, but only the date is printed.
		if (datetype==1){
			simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		}else if (datetype==2){
			simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		}else {
			simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
		}
		String pdfDating = simpleDateFormat.format(date);
		return pdfDating;
	}

	public static String reportDate1(long dueDate) {
		// The "00" pattern pads the day of month to two digits, so day 5 prints as 05. MONTH
		// indexes Entity.monthArray from 0, in the default time zone.
		DecimalFormat df = new DecimalFormat("00");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dueDate);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String dueDateString = Entity.monthArray[month] + " " + df.format(day);
		return dueDateString;
	}

	public static String reportDate2(long dueDate) {
		DecimalFormat df = new DecimalFormat("00");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dueDate);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// This is reportDate1 with ", " and the year appended. The year is concatenated as a plain
		// int, so it gets no grouping separator.
		String dueDateString = Entity.monthArray[month] + " " + df.format(day) + ", " +year;
		return dueDateString;
	}
	public static String customDateString(Calendar calendar){
		Date date = new Date(calendar.getTimeInMillis());
		// The date is formatted as numeric month-day-year with dashes, in the device's default
		// time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
		String customDate = format.format(date);
		return customDate;
	}
	public static String detailDateString(long dueDate){
		Date date = new Date(dueDate);
		// The quoted 'at' is literal text in the pattern. The month prints as a two-digit number,
		// not a name.
		SimpleDateFormat format = new SimpleDateFormat("MM dd, yyyy 'at' hh:mm:ss a");
		String customDate = format.format(date);
		return customDate;
	}
	public static String timeString(long time){
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");
		String customDate = format.format(date);
		return customDate;
	}
	public static String dateString1(long longTime){
		Date date = new Date(longTime);
		SimpleDateFormat simpleDateFormat;
		// The output is the same as dateString(longTime, 0).
		simpleDateFormat = new SimpleDateFormat("hh:mm a");

		return simpleDateFormat.format(date);
	}
	public static String dateString(long longTime, int timetype){
		// The choice matches timeString(Date, int): 0 gives 12-hour "hh:mm a", and any other value
		// gives 24-hour "HH:mm".
		if (timetype == 0) {
			Date date = new Date(longTime);
			SimpleDateFormat simpleDateFormat;
			simpleDateFormat = new SimpleDateFormat("hh:mm a");
			return simpleDateFormat.format(date);
		}else {
			Date date = new Date(longTime);
			SimpleDateFormat simpleDateFormat;
			simpleDateFormat = new SimpleDateFormat("HH:mm");
			return simpleDateFormat.format(date);
		}
	}
	public static String turnStrForCSV(String text){
		String ret = "";
		// Each double quote is doubled and the whole value is wrapped in quotes, which is CSV
		// field quoting; commas, quotes and line breaks then stay inside one field. a"b becomes
		// "a""b". Null gives an empty string without quotes.
		if(text != null){
			ret = text.replace("\"","\"\"");
			ret = "\""+ret+"\"";
		}
		return ret;
	}

	public static Calendar resetCalendar(long millis) {
		// The time is cut back to local midnight of the instant's day. getEntryPaidWeekly adds one
		// DATE to this to get the next midnight.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static Calendar getToday0(){
		// This applies the same truncation as resetCalendar to the current instant.
		Calendar todayDate = Calendar.getInstance();
		todayDate.set(Calendar.HOUR_OF_DAY, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		todayDate.set(Calendar.MILLISECOND, 0);
		return todayDate;
	}
	public static SharedPreferences getSharedPreferences(Context context){
		// Every call opens the same private store named hoursKeeper, so values written through one
		// returned instance are visible through the others.
		SharedPreferences sp = context.getSharedPreferences("hoursKeeper",context.MODE_PRIVATE);
		return sp;
	}
	public static int getWorked(String mWorked){
		int mworked = 0;
		// The input must be "H:MM" text, and the result is total minutes: "2:30" gives 150. Text
		// without a colon throws ArrayIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		int hour = Integer.parseInt(mWorked.split(":")[0]);
		int minute = Integer.parseInt(mWorked.split(":")[1]);
		mworked = hour*60+minute;
		return mworked;

	}
	public static String getVersion(Context context){
		String version = null;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version = packageInfo.versionName;
		return version;
	}
	public static void hideKeyboard(Activity activity) {
		// The method returns quietly when there is no activity or no focused view, because the
		// window token comes from the focused view. HIDE_NOT_ALWAYS leaves the keyboard up if it
		// was shown with SHOW_FORCED.
		if (activity == null) return;
		if (activity.getCurrentFocus() == null) return;
		IBinder binder = activity.getCurrentFocus().getWindowToken();
		if (binder != null) {
			((InputMethodManager) activity .getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static String removeTaxSymbol(String tax){
		// A multiplier label becomes number text for Double.parseDouble in the overtime code.
		// "None" and null give "0"; otherwise every x and X is removed, so "1.5x" becomes "1.5".
		// Other text passes through unchanged.
		String newtax = "0" ;
		if ("None".equals(tax)){

			return newtax;

		}else if (tax!=null){
			newtax = tax.replace("x", "").replace("X", "");
		}

		return newtax;
	}

	/**
	 * The integer part and the dot get one appearance, and the digits after the dot get another.
	 * For "12.50", dotIndex is 2, so "12." takes the first span and "50" the second. text must
	 * contain a dot. Without one, dotIndex equals the length and the end dotIndex+1 lies past the
	 * text, which setSpan rejects with an exception.
	 */
	public static SpannableString mySpannableString(Context context,String text){

		// A leading dot is handled: ".5" splits with an empty first element, so dotIndex is 0 and
		// only the dot takes the first style.
		int dotIndex = text.split("\\.")[0].length();
		int length = text.length();

		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MySpannableString0);
		ss.setSpan(textAppearanceSpan0,0,dotIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.MySpannableString1);
		ss.setSpan(textAppearanceSpan1,dotIndex+1,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	public static SpannableString mySpannableString_Back(Context context,String text){

		// The split is the same as in mySpannableString: the black style goes on the whole part
		// and the dot, the big black style on the fraction. A dot is required in the same way.
		int dotIndex = text.split("\\.")[0].length();
		int length = text.length();

		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MyBlackSpannableString1);
		ss.setSpan(textAppearanceSpan0,0,dotIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.MyBigBlackSpannableString1);
		ss.setSpan(textAppearanceSpan1,dotIndex+1,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	public static SpannableString myBigSpannableString(Context context,String text){
		// This splits by position, not by the dot: the last two characters take the second style
		// and the rest the first. "12.50" gives "12." and "50". Text shorter than two characters
		// makes length-2 negative, and setSpan throws.
		int length = text.length();
		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MyBigSpannableString0);
		ss.setSpan(textAppearanceSpan0,0,length-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1= new TextAppearanceSpan(context, R.style.MyBigSpannableString1);
		ss.setSpan(textAppearanceSpan1,length-2,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}
	public static SpannableString myBlackSpannableString(Context context,String text){
		// The dot split and dot requirement match mySpannableString; only the two black style
		// resources differ.
		int dotIndex = text.split("\\.")[0].length();
		int length = text.length();
		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MyBlackSpannableString0);
		ss.setSpan(textAppearanceSpan0,0,dotIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.MyBlackSpannableString1);
		ss.setSpan(textAppearanceSpan1,dotIndex+1,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	public static SpannableString myBigYellowSpannableString(Context context,String text){
		// The dot split matches mySpannableString, with the big yellow pair of styles; text must
		// contain a dot.
		int dotIndex = text.split("\\.")[0].length();
		int length = text.length();
		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MyBigYellowSpannableString0);
		ss.setSpan(textAppearanceSpan0,0,dotIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.MyBigYellowSpannableString1);
		ss.setSpan(textAppearanceSpan1,dotIndex+1,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	public static SpannableString myBigBlackSpannableString(Context context,String text){

		// The dot split matches mySpannableString, with the big black pair of styles; text must
		// contain a dot.
		int dotIndex = text.split("\\.")[0].length();
		int length = text.length();

		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MyBigBlackSpannableString0);
		ss.setSpan(textAppearanceSpan0,0,dotIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.MyBigBlackSpannableString1);
		ss.setSpan(textAppearanceSpan1,dotIndex+1,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	public static SpannableString mySmallSpannableString(Context context,String text){
		// The dot split matches mySpannableString, with the small styles 0 and 1; text must
		// contain a dot.
		int dotIndex = text.split("\\.")[0].length();
		int length = text.length();
		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MySmallSpannableString0);
		ss.setSpan(textAppearanceSpan0,0,dotIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.MySmallSpannableString1);
		ss.setSpan(textAppearanceSpan1,dotIndex+1,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	public static SpannableString mySmallSpannableString_Back(Context context,String text){

		// The dot split matches mySpannableString, with the small styles 2 and 3; text must
		// contain a dot.
		int dotIndex = text.split("\\.")[0].length();
		int length = text.length();

		SpannableString ss = new SpannableString(text);
		TextAppearanceSpan textAppearanceSpan0 = new TextAppearanceSpan(context, R.style.MySmallSpannableString2);
		ss.setSpan(textAppearanceSpan0,0,dotIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.MySmallSpannableString3);
		ss.setSpan(textAppearanceSpan1,dotIndex+1,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}
	/** Where the time comes from: MyApplication sets it from the manifest's time_server_url. */
	public static String timeServerUrl = "http://www.amazon.com";

	/**
	 * get current time
	 */
	public static long getTime() {
		// The device clock is the starting value, so a malformed URL or a network failure falls
		// back to local time.
		long now = System.currentTimeMillis();		
		try {
			URL url = new URL(timeServerUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			// getDate reads the response's Date header and returns 0 when the header is missing,
			// so the result can be 0 without any exception. On Android's main thread the network
			// call throws; the catch absorbs it and local time is returned.
			now = conn.getDate();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}

	public static void showInputMethodManage(Context context, EditText editText) {
		// The request runs 500 ms later on the Timer's own thread, not the UI thread. context and
		// editText are captured and must still be valid then. The single task ends the Timer's
		// thread once it has run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 500);
	}
	public static void closeInputMethodManage(Activity activity) {
		// peekDecorView returns null before the window's decor view exists, and then nothing is
		// hidden. The decor view's token identifies the whole window, so no focused view is
		// needed.
		View v=activity.getWindow().peekDecorView();
		if(null!=v){
			InputMethodManager imm=(InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
		}
	}

	/**
	 * The method computes pay and overtime for a client's entries that start between startTime and
	 * endTime. The outer cursor only selects days: for each new day it runs the DAO query again
	 * over that day's midnight-to-midnight span and walks those rows. dailyMinutes resets for each
	 * day, but endWeekly never resets within a call, so the weekly thresholds apply across the
	 * whole range passed in. Each entry writes the same keys, so the returned map holds the entry
	 * processed last; with no rows it is empty.
	 */
	public static Map<String, Object> getEntryPaidWeekly(Context context, String clientUuid, long startTime, long endTime){
		Boolean isContinueAdd = true;
		Calendar indexCalendar = Calendar.getInstance();
		Map<String, Object> mapData = new HashMap<String, Object>();

		Cursor entryCursor=EntryDao.getEntryStartDuringTimeByClientUuid(context, clientUuid, startTime,
				endTime);
		if(entryCursor.getCount() > 0) {
			entryCursor.moveToFirst();
			long endWeeklyMilli = 0;
			//本周累计工作分钟数
			double endWeekly = 0;
			for (int i = 0; i < entryCursor.getCount(); i++) {
				long startTimeMillis = entryCursor.getLong(entryCursor.getColumnIndex("startTime"));
				long stopTimeMillis = entryCursor.getLong(entryCursor.getColumnIndex("endTime"));
				indexCalendar.setTimeInMillis(startTimeMillis);
				// endWeeklyMilli holds the midnight that ends the last day processed. An outer row
				// starting before it belongs to a day the daily query already covered, so it is
				// skipped; the initial 0 lets the first row through. Rows are compared only with
				// the latest day, so this skip depends on rows coming in ascending start order.
				if (startTimeMillis >= endWeeklyMilli) {
					Calendar startDayCalendar = resetCalendar(startTimeMillis);

					long resetStartTime = startDayCalendar.getTimeInMillis();
					// Adding one DATE instead of 24 hours keeps the end at the next local midnight
					// across daylight-saving changes.
					startDayCalendar.add(Calendar.DATE, 1);
					long resetStopTime = startDayCalendar.getTimeInMillis();
					endWeeklyMilli = resetStopTime;

					Cursor entryDailyCursor = EntryDao.getEntryStartDuringTimeByClientUuid(context, clientUuid, resetStartTime,
							resetStopTime);
					if (entryDailyCursor.getCount() > 0) {

						entryDailyCursor.moveToFirst();
						//当天累计工作分钟数
						long dailyMinutes = 0;

						for (int j = 0; j < entryDailyCursor.getCount(); j++) {
							String uuId = entryDailyCursor.getString(entryDailyCursor.getColumnIndex("uuid"));
							long id = entryDailyCursor.getLong(entryDailyCursor.getColumnIndex("_id"));
							String worked = entryDailyCursor.getString(entryDailyCursor.getColumnIndex("worked"));
							long startTimeDaily = entryDailyCursor.getLong(entryDailyCursor.getColumnIndex("startTime"));
							int isPaid = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("isPaid"));
							double ratePerHour = entryDailyCursor.getDouble(entryDailyCursor.getColumnIndex("ratePerHour"));
							int dailyOverFirstHour = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("dailyOverFirstHour"));
							int dailyOverSecondHour = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("dailyOverSecondHour"));
							String dailyOverFirstTax = entryDailyCursor.getString(entryDailyCursor.getColumnIndex("dailyOverFirstTax"));
							String dailyOverSecondTax = entryDailyCursor.getString(entryDailyCursor.getColumnIndex("dailyOverSecondTax"));

							int weeklyOverFirstHour = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("weeklyOverFirstHour"));
							int weeklyOverSecondHour = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("weeklyOverSecondHour"));
							String weeklyOverFirstTax = entryDailyCursor.getString(entryDailyCursor.getColumnIndex("weeklyOverFirstTax"));
							String weeklyOverSecondTax = entryDailyCursor.getString(entryDailyCursor.getColumnIndex("weeklyOverSecondTax"));
							int isR_weekRate = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("isR_weekRate"));

							int weeklyOverFirstMoneyHour = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("weeklyOverFirstMoneyHour"));	//每周加班块 1
							int weeklyOverSecondMoneyHour = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("weeklyOverSecondMoneyHour")); //每周加班块 2
							double weeklyOverFirstMoney = entryDailyCursor.getDouble(entryDailyCursor.getColumnIndex("weeklyOverFirstMoney"));	//每周加班块 1
							double weeklyOverSecondMoney = entryDailyCursor.getDouble(entryDailyCursor.getColumnIndex("weeklyOverSecondMoney")); //每周加班块 2
							int entry_overtimeFree = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("overtimeFree"));
							int entry_isInvoice = entryDailyCursor.getInt(entryDailyCursor.getColumnIndex("isInvoice"));

							int totalOvertimeMinutes = 0;
							// worked is "H:MM" text, parsed the same way as in getWorked: "8:15"
							// gives summinute 495.
							int hour = Integer.parseInt(worked.split(":")[0]);
							int minute = Integer.parseInt(worked.split(":")[1]);
							int summinute = hour * 60 + minute;
							long workedMinutes = summinute;
							// dailyMinutes here, and endWeekly just below, are raised before the
							// tier checks, so both include this entry. Subtracting the entry's own
							// minutes gives the total before it, which the tier branches compare
							// with each threshold.
							dailyMinutes += workedMinutes;

							//本次工作时长，计算每日加班后为每日加班时长
							double entry_worked = summinute;
							endWeekly = endWeekly + entry_worked;

							Boolean isRwWeekRate = false;
							// Only the value 2 switches weekly overtime from multiplier tiers to
							// fixed hourly amounts; any other value uses the multipliers.
							if(isR_weekRate == 2){
								isRwWeekRate = true;
							}
							double paid;
							double weeklyOvertime;
							// overtimeFree 1 pays straight time for every minute. entry_worked and
							// weeklyOvertime are set to zero, so totalOvertimeMinutes stays 0 and
							// both overtime strings read "0:00".
							if (entry_overtimeFree == 1){
								paid = ratePerHour*(hour + (minute/60.0));
								entry_worked = 0;
								weeklyOvertime = 0;
							}else {
								// nomPaid is base pay for the whole entry. Each tier below adds
								// only the premium on top of it: (multiplier - 1) times the rate,
								// or (fixed amount - rate) in the fixed mode.
								double workedHours = entry_worked / 60.0;
								double nomPaid = workedHours * ratePerHour;
								double weeklyOverFirstPaid;
								double weeklyOverSecondPaid;

								//计算每周加班
								if (!isRwWeekRate) {
									// With two weekly tiers, the smaller hour count becomes the
									// first threshold and the larger the second. The multipliers
									// are swapped along with them, so each stays tied to its own
									// threshold.
									if (weeklyOverFirstHour > 0 && weeklyOverSecondHour > 0) {
										int minHour = Math.min(weeklyOverFirstHour, weeklyOverSecondHour);
										int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
										double weeklyOverFirstTaxDouble;
										double weeklyOverSecondTaxDouble;
										//使第一块加班块一直小于第二块加班块
										if (minHour == weeklyOverFirstHour) {
											weeklyOverFirstTaxDouble = Double.parseDouble(removeTaxSymbol(weeklyOverFirstTax));
											weeklyOverSecondTaxDouble = Double.parseDouble(removeTaxSymbol(weeklyOverSecondTax));
										} else {
											weeklyOverSecondTaxDouble = Double.parseDouble(removeTaxSymbol(weeklyOverFirstTax));
											weeklyOverFirstTaxDouble = Double.parseDouble(removeTaxSymbol(weeklyOverSecondTax));
										}
										int weeklyOverFirstMinutes = minHour * 60;
										int weeklyOverSecondMinutes = maxHour * 60;
										double weeklyOverFirstAllMinutes = weeklyOverFirstMinutes;
										// Take thresholds of 40 and 50 hours, that is 2400 and
										// 3000 minutes. An entry that takes the week from 2300 to
										// 2500 lands in the middle branch. Because 2300 is below
										// 2400, only 100 minutes are weekly overtime; at rate 20
										// and multiplier 1.5 the premium is 100/60 × 20 × 0.5 ≈
										// 16.67. Had the week already passed 2400, the whole entry
										// would earn the first-tier premium.
										if (endWeekly <= weeklyOverFirstAllMinutes) {
											weeklyOvertime = 0;
											weeklyOverFirstPaid = 0;
											weeklyOverSecondPaid = 0;
										} else if (endWeekly > weeklyOverFirstAllMinutes && endWeekly <= weeklyOverSecondMinutes) {
											if (endWeekly - entry_worked <= weeklyOverFirstAllMinutes) {
												weeklyOvertime = endWeekly - weeklyOverFirstAllMinutes;
												weeklyOverFirstPaid = weeklyOvertime / 60.0 * ratePerHour * (weeklyOverFirstTaxDouble - 1);
											} else {
												weeklyOverFirstPaid = nomPaid * (weeklyOverFirstTaxDouble - 1);
												weeklyOvertime = entry_worked;
											}
											weeklyOverSecondPaid = 0;
										} else {
											// This branch covers crossing into the second tier.
											// Going from 2300 to 3100 gives 700 overtime minutes:
											// the first tier pays the full block between
											// thresholds, 600/60 × 20 × 0.5 = 100, and the second
											// pays 100/60 × 20 × 1 ≈ 33.33 at multiplier 2. When
											// the earlier total already lies between the
											// thresholds, only 3000 minus that total goes to the
											// first tier.
											double lastWeekly = endWeekly - entry_worked;
											if (lastWeekly <= weeklyOverFirstAllMinutes) {
												weeklyOvertime = endWeekly - weeklyOverFirstAllMinutes;
												weeklyOverSecondPaid = (endWeekly - weeklyOverSecondMinutes) / 60.0 * ratePerHour * (weeklyOverSecondTaxDouble - 1);
												weeklyOverFirstPaid = (weeklyOverSecondMinutes - weeklyOverFirstMinutes) / 60.0 * ratePerHour * (weeklyOverFirstTaxDouble - 1);
											} else if (lastWeekly <= weeklyOverSecondMinutes) {
												weeklyOverFirstPaid = (weeklyOverSecondMinutes - lastWeekly) / 60.0 * ratePerHour * (weeklyOverFirstTaxDouble - 1);
												weeklyOverSecondPaid = (endWeekly - weeklyOverSecondMinutes) / 60.0 * ratePerHour * (weeklyOverSecondTaxDouble - 1);
												weeklyOvertime = entry_worked;
											} else {
												weeklyOverSecondPaid = nomPaid * (weeklyOverSecondTaxDouble - 1);
												weeklyOvertime = entry_worked;
												weeklyOverFirstPaid = 0;
											}
										}
									} else if (weeklyOverFirstHour != 0 || weeklyOverSecondHour != 0) {
										//只有一个加班块
										int maxHour = Math.max(weeklyOverFirstHour, weeklyOverSecondHour);
										// With one weekly tier, max picks the nonzero threshold
										// and its own multiplier is used. The partial and
										// whole-entry split then works as in the two-tier middle
										// branch.
										double weeklyOverTaxDouble;
										if (maxHour == weeklyOverFirstHour) {
											weeklyOverTaxDouble = Double.parseDouble(removeTaxSymbol(weeklyOverFirstTax));
										} else {
											weeklyOverTaxDouble = Double.parseDouble(removeTaxSymbol(weeklyOverSecondTax));
										}
										double weeklyOverAllMinutes = maxHour * 60;
										if (endWeekly > weeklyOverAllMinutes) {
											if (endWeekly - entry_worked <= weeklyOverAllMinutes) {
												weeklyOvertime = endWeekly - weeklyOverAllMinutes;
												weeklyOverFirstPaid = weeklyOvertime / 60.0 * ratePerHour * (weeklyOverTaxDouble - 1);
											} else {
												weeklyOvertime = entry_worked;
												weeklyOverFirstPaid = nomPaid * (weeklyOverTaxDouble - 1);
											}
										} else {
											weeklyOvertime = 0;
											weeklyOverFirstPaid = 0;
										}
										weeklyOverSecondPaid = 0;
									} else {
										weeklyOverSecondPaid = 0;
										weeklyOvertime = 0;
										weeklyOverFirstPaid = 0;
									}
								} else if (weeklyOverFirstMoneyHour > 0 && weeklyOverSecondMoneyHour > 0) {
									//使用固定加班费
									int minHour = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
									int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
									// In fixed-amount mode, the two amounts are swapped along with
									// the thresholds, so the first amount goes with the smaller
									// hour count. The hourly premium is the amount minus the base
									// rate: with rate 20 and a fixed 30, 100 overtime minutes add
									// 100/60 × 10 ≈ 16.67.
									if (minHour != weeklyOverFirstMoneyHour) {
										double weeklyOverFirstMoneyDouble = weeklyOverFirstMoney;
										weeklyOverFirstMoney = weeklyOverSecondMoney;
										weeklyOverSecondMoney = weeklyOverFirstMoneyDouble;
									}
									int weeklyOverFirstMinutes = minHour * 60;
									int weeklyOverSecondMinutes = maxHour * 60;
									double weeklyOverFirstAllMinutes = weeklyOverFirstMinutes;
									if (endWeekly <= weeklyOverFirstAllMinutes) {
										weeklyOverSecondPaid = 0;
										weeklyOverFirstPaid = 0;
										weeklyOvertime = 0;
									} else if (endWeekly > weeklyOverFirstAllMinutes && endWeekly <= weeklyOverSecondMinutes) {
										if (endWeekly - entry_worked <= weeklyOverFirstAllMinutes) {
											weeklyOvertime = endWeekly - weeklyOverFirstAllMinutes;
											weeklyOverFirstPaid = weeklyOvertime / 60.0 * (weeklyOverFirstMoney - ratePerHour);
										} else {
											weeklyOverFirstPaid = workedHours * (weeklyOverFirstMoney - ratePerHour);
											weeklyOvertime = entry_worked;
										}
										weeklyOverSecondPaid = 0;
									} else {
										double lastWeekly = endWeekly - entry_worked;
										if (lastWeekly <= weeklyOverFirstAllMinutes) {
											weeklyOverSecondPaid = (endWeekly - weeklyOverSecondMinutes) / 60.0 * (weeklyOverSecondMoney - ratePerHour);
											weeklyOvertime = endWeekly - weeklyOverFirstAllMinutes;
											weeklyOverFirstPaid = (weeklyOverSecondMinutes - weeklyOverFirstMinutes) / 60.0 * (weeklyOverFirstMoney - ratePerHour);
										} else if (lastWeekly <= weeklyOverSecondMinutes) {
											weeklyOverFirstPaid = (weeklyOverSecondMinutes - lastWeekly) / 60.0 * (weeklyOverFirstMoney - ratePerHour);
											weeklyOverSecondPaid = (endWeekly - weeklyOverSecondMinutes) / 60.0 * (weeklyOverSecondMoney - ratePerHour);
											weeklyOvertime = entry_worked;
										} else {
											weeklyOvertime = entry_worked;
											weeklyOverSecondPaid = workedHours * (weeklyOverSecondMoney - ratePerHour);
											weeklyOverFirstPaid = 0;
										}
									}
									Log.e("Tag", "nomPaid:" + nomPaid + "   CCCCCC  weeklyOverFirstPaid:" + weeklyOverFirstPaid
											+ "weeklyOverSecondPaid:" + weeklyOverSecondPaid);
								} else if (weeklyOverFirstMoneyHour != 0 || weeklyOverSecondMoneyHour != 0) {
									// With one fixed-amount tier, if the nonzero threshold is the
									// second one, its amount replaces the first, so the code below
									// reads a single amount.
									int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
									if (maxHour != weeklyOverFirstMoneyHour) {
										weeklyOverFirstMoney = weeklyOverSecondMoney;
									}
									double weeklyOverAllMinutes = maxHour * 60;
									if (endWeekly > weeklyOverAllMinutes) {
										if (endWeekly - entry_worked <= weeklyOverAllMinutes) {
											weeklyOvertime = endWeekly - weeklyOverAllMinutes;
											weeklyOverFirstPaid = weeklyOvertime / 60.0 * (weeklyOverFirstMoney - ratePerHour);
										} else {
											weeklyOverFirstPaid = workedHours * (weeklyOverFirstMoney - ratePerHour);
											weeklyOvertime = entry_worked;
										}
									} else {
										weeklyOvertime = 0;
										weeklyOverFirstPaid = 0;
									}
									weeklyOverSecondPaid = 0;
								} else {
									weeklyOverSecondPaid = 0;
									weeklyOvertime = 0;
									weeklyOverFirstPaid = 0;
								}

								//计算每日加班
								double dailyOverFirstPaid;
								double dailyOverSecondPaid;
								// Daily tiers follow the weekly ones but use dailyMinutes, which
								// counts only this day's entries, and store the daily overtime
								// minutes back into entry_worked. When the whole entry is
								// overtime, entry_worked keeps its full minutes from above.
								if (dailyOverFirstHour > 0 && dailyOverSecondHour > 0) {
									int minHour = Math.min(dailyOverFirstHour, dailyOverSecondHour);
									int maxHour = Math.max(dailyOverFirstHour, dailyOverSecondHour);
									double dailyOverFirstTaxDouble;
									double dailyOverSecondTaxDouble;
									if (minHour == dailyOverFirstHour) {
										dailyOverFirstTaxDouble = Double.parseDouble(removeTaxSymbol(dailyOverFirstTax));
										dailyOverSecondTaxDouble = Double.parseDouble(removeTaxSymbol(dailyOverSecondTax));
									} else {
										dailyOverSecondTaxDouble = Double.parseDouble(removeTaxSymbol(dailyOverFirstTax));
										dailyOverFirstTaxDouble = Double.parseDouble(removeTaxSymbol(dailyOverSecondTax));
									}
									int dailyOverFirstMinutes = minHour * 60;
									int dailyOverSecondMinutes = maxHour * 60;
									long dailyFirstOvertimeAllMinutes = dailyOverFirstMinutes;
									// Take thresholds of 8 and 12 hours, that is 480 and 720
									// minutes. A 120-minute entry after 420 earlier minutes makes
									// dailyMinutes 540. Because 420 ≤ 480, entry_worked becomes
									// 60, and at rate 20 with multiplier 1.5 the premium is 1 × 20
									// × 0.5 = 10.
									if (dailyMinutes <= dailyFirstOvertimeAllMinutes) {
										dailyOverSecondPaid = 0;
										dailyOverFirstPaid = 0;
										entry_worked = 0;
									} else if (dailyMinutes > dailyFirstOvertimeAllMinutes && dailyMinutes <= dailyOverSecondMinutes) {
										if (dailyMinutes - workedMinutes <= dailyFirstOvertimeAllMinutes) {
											entry_worked = dailyMinutes - dailyFirstOvertimeAllMinutes;
											dailyOverFirstPaid = entry_worked / 60.0 * ratePerHour * (dailyOverFirstTaxDouble - 1);
										} else {
											dailyOverFirstPaid = nomPaid * (dailyOverFirstTaxDouble - 1);
										}
										dailyOverSecondPaid = 0;
									} else {
										long lastDaily = dailyMinutes - workedMinutes;
										if (lastDaily <= dailyFirstOvertimeAllMinutes) {
											entry_worked = dailyMinutes - dailyFirstOvertimeAllMinutes;
											dailyOverFirstPaid = (dailyOverSecondMinutes - dailyOverFirstMinutes) / 60.0 * ratePerHour * (dailyOverFirstTaxDouble - 1);
											dailyOverSecondPaid = (dailyMinutes - dailyOverSecondMinutes) / 60.0 * ratePerHour * (dailyOverSecondTaxDouble - 1);
										} else if (lastDaily <= dailyOverSecondMinutes) {
											// This branch covers an entry that crosses only the
											// second threshold. With 600 minutes before and a
											// 180-minute entry, dailyMinutes is 780 and 60 minutes
											// fall above 720. The first tier pays the other 120
											// minutes and the second tier pays the 60.
											long dailySecondOvertime = dailyMinutes - dailyOverSecondMinutes;
											dailyOverFirstPaid = (workedMinutes - dailySecondOvertime) / 60.0 * ratePerHour * (dailyOverFirstTaxDouble - 1);
											dailyOverSecondPaid = dailySecondOvertime / 60.0 * ratePerHour * (dailyOverSecondTaxDouble - 1);
										} else {
											dailyOverSecondPaid = nomPaid * (dailyOverSecondTaxDouble - 1);
											dailyOverFirstPaid = 0;
										}
									}
								} else if (dailyOverFirstHour == 0 && dailyOverSecondHour == 0) {
									// With no daily tiers, entry_worked is cleared so it no longer
									// holds worked minutes and no daily overtime is reported.
									dailyOverSecondPaid = 0;
									dailyOverFirstPaid = 0;
									entry_worked = 0;
								} else {
									//只有一个每天加班块
									int maxHour = Math.max(dailyOverFirstHour, dailyOverSecondHour);
									// With one daily tier, max picks the nonzero threshold and its
									// multiplier. Only minutes above it count, split the same way
									// as in the two-tier middle branch.
									double dailyOverTaxDouble;
									if (maxHour == dailyOverFirstHour) {
										dailyOverTaxDouble = Double.parseDouble(removeTaxSymbol(dailyOverFirstTax));
									} else {
										dailyOverTaxDouble = Double.parseDouble(removeTaxSymbol(dailyOverSecondTax));
									}
									long dailyOvertimeAllMinutes = maxHour * 60;
									if (dailyMinutes > dailyOvertimeAllMinutes) {
										if (dailyMinutes - workedMinutes <= dailyOvertimeAllMinutes) {
											entry_worked = dailyMinutes - dailyOvertimeAllMinutes;
											dailyOverFirstPaid = entry_worked / 60.0 * ratePerHour * (dailyOverTaxDouble - 1);
										} else {
											dailyOverFirstPaid = nomPaid * (dailyOverTaxDouble - 1);
										}
									} else {
										dailyOverFirstPaid = 0;
										entry_worked = 0;
									}
									dailyOverSecondPaid = 0;
								}

								// Weekly and daily premiums are computed independently and summed
								// with the base pay.
								paid = nomPaid + weeklyOverFirstPaid + weeklyOverSecondPaid + dailyOverFirstPaid + dailyOverSecondPaid;
								// entry_worked now holds the daily overtime minutes, so the total
								// is weekly plus daily overtime, cut to whole minutes by the int
								// cast.
								totalOvertimeMinutes = (int) (weeklyOvertime + entry_worked);

							}

							DecimalFormat df = new DecimalFormat("00");

							String overtimeStr = "0:00";
							if(totalOvertimeMinutes > 0) {
								// Minutes are shown as H:MM with the minutes padded: 125 gives
								// "2:05".
								overtimeStr = totalOvertimeMinutes/60 + ":" + df.format(totalOvertimeMinutes%60);
							}else{
								overtimeStr = "0:00";
							}
							String dailyovertimeStr = "0:00";
							if(entry_worked > 0){
								// Fractional minutes are dropped by the cast before formatting, as
								// they are for the weekly string below.
								int overtimeMinute = (int)entry_worked;
								dailyovertimeStr = overtimeMinute/60 + ":" + df.format(overtimeMinute%60);
							}else{
								dailyovertimeStr = "0:00";
							}
							String weeklyovertimeStr = "0:00";
							if(weeklyOvertime > 0){
								int overtimeMinute = (int)weeklyOvertime;
								weeklyovertimeStr = overtimeMinute/60 + ":" + df.format(overtimeMinute%60);
							}

							// The values are boxed by type: _id as Long, paid as Double,
							// totalOvertime, isPaid and isInvoice as Integer, and the rest as
							// String or Long. Readers must cast to those types.
							mapData.put("uuid",uuId);
							mapData.put("_id",id);
							mapData.put("worked",worked);
							mapData.put("startTime",startTimeDaily);
							mapData.put("paid",paid);
							mapData.put("overTime",overtimeStr);
							mapData.put("totalOvertime",totalOvertimeMinutes);
							mapData.put("dailyOvertime", dailyovertimeStr);
							mapData.put("weeklyOvertime", weeklyovertimeStr);
							mapData.put("isPaid",isPaid);
							mapData.put("isInvoice",entry_isInvoice);
							Log.e("Tag", "+++++++++++++++++++overtimeStr:" + overtimeStr + " dailyOvertime："+dailyovertimeStr+" weeklyOvertime："+weeklyovertimeStr);



							entryDailyCursor.moveToNext();

						}

					}
					// Each per-day cursor is closed after its rows are read. It sits inside the
					// skip check, so only days that are actually processed open a cursor.
					entryDailyCursor.close();
				}
				entryCursor.moveToNext();
			}

		}
		// The outer cursor is closed on both paths, including when the query returned no rows.
		entryCursor.close();
		return mapData;
	}
}
