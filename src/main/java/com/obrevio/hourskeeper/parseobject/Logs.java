/*
 * Maps one work-log record in the Parse class "Logs" onto typed getters and setters, each reading
 * or writing one named field of the underlying ParseObject. Dates come back as epoch milliseconds,
 * with 0 when unset. Rates, money totals and the overtime hour fields are kept as strings and
 * parsed on read, falling back to 0, and the overtime tax fields read as "None" when absent.
 * Setters for String, Date and ParseUser values ignore null, so an existing value is kept rather
 * than cleared; the Number setters pass their argument straight to put. getQuery is the starting
 * point for fetching records of this class.
 */
package com.obrevio.hourskeeper.parseobject;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

/**
 * Parse uses this name to match the subclass to server rows; the subclass must be registered with
 * ParseObject.registerSubclass before queries return Logs instances.
 */
@ParseClassName("Logs")
public class Logs extends ParseObject {

    /**
     * Converts the stored Date to milliseconds since the epoch, or returns 0 when the field is
     * unset, so callers can't tell an unset date from the epoch itself.
     */
    public long getAccessDate() {
        Date date = getDate("accessDate");
        return date != null ? date.getTime() : 0;
    }

    /**
     * A null date is ignored and any previous value stays in place, so this setter cannot clear
     * the field.
     */
    public void setAccessDate(Date accessdate) {
        if (accessdate != null) {
            put("accessDate", accessdate);
        }
    }

    /**
     * The key is "client_Uuid" with a capital U, and the setter writes the same key, so the two
     * must change together.
     */
    public String getClient_uuid() {
        return getString("client_Uuid");
    }

    public void setClient_uuid(String client_uuid) {
        if (client_uuid != null) {
            put("client_Uuid", client_uuid);
        }
    }

    public long getEndTime() {
        Date date = getDate("endTime");
        return date != null ? date.getTime() : 0;
    }

    public void setEndTime(Date endTime) {
        if (endTime != null) {
            put("endTime", endTime);
        }
    }

    /**
     * Unlike totalmoney, finalmoney is handed back as the raw string with no parsing.
     */
    public String getFinalmoney() {
        return getString("finalmoney");
    }

    public void setFinalmoney(String finalmoney) {
        if (finalmoney != null) {
            put("finalmoney", finalmoney);
        }
    }

    public String getInvoice_uuid() {
        return getString("invoice_uuid");
    }

    public void setInvoice_uuid(String invoice_uuid) {
        if (invoice_uuid != null) {
            put("invoice_uuid", invoice_uuid);
        }
    }

    public int getIsInvoice() {
        return getInt("isInvoice");
    }

    public void setIsInvoice(Number isInvoice) {
        put("isInvoice", isInvoice);
    }

    /**
     * The key is "isPaid"; the matching setter takes a Number and does no null check.
     */
    public int getIspaid() {
        return getInt("isPaid");
    }

    public void setIspaid(Number isPaid) {
        put("isPaid", isPaid);
    }

    public String getNotes() {
        return getString("notes");
    }

    public void setNotes(String notes) {
        if (notes != null) {
            put("notes", notes);
        }
    }

    /**
     * The key is spelled "overtimeFree", while the accessors use OverTimeFree.
     */
    public int getOverTimeFree() {
        return getInt("overtimeFree");
    }

    public void setOverTimeFree(Number overtimeFree) {
        put("overtimeFree", overtimeFree);
    }

    /**
     * The rate is stored as text and parsed here: "12.5" gives 12.5, null gives 0, and text such
     * as "abc" prints the parse error's stack trace and also gives 0.
     */
    public double getRatePerHour() {
        String ratePerHour=getString("ratePerHour");
        if(ratePerHour!=null){
            try {
                return Double.parseDouble(ratePerHour);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setRatePerHour(String ratePerHour) {
        if (ratePerHour != null) {
            put("ratePerHour", ratePerHour);
        }
    }

    /**
     * The key is all-lowercase "starttime", unlike "endTime", and a record with no start reads as
     * 0.
     */
    public long getStartTime() {
        Date date = getDate("starttime");
        return date != null ? date.getTime() : 0;
    }

    public void setStartTime(Date starttime) {
        if (starttime != null) {
            put("starttime", starttime);
        }
    }

    public int getSync_status() {
        return getInt("sync_status");
    }

    public void setSync_status(Number sync_status) {
        put("sync_status", sync_status);
    }

    /**
     * Follows the same parse-or-0 rule as getRatePerHour, so a stored "0" and an unparsable total
     * both read as 0.0.
     */
    public double getTotalmoney() {
        String totalmoney=getString("totalmoney");
        if(totalmoney!=null){
            try {
                return Double.parseDouble(totalmoney);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setTotalmoney(String totalmoney) {
        if (totalmoney != null) {
            put("totalmoney", totalmoney);
        }
    }

    public String getUuid() {
        return getString("uuid");
    }

    public void setUuid(String uuid) {
        if (uuid != null) {
            put("uuid", uuid);
        }
    }

    public String getWorked() {
        return getString("worked");
    }

    public void setWorked(String worked) {
        if (worked != null) {
            put("worked", worked);
        }
    }

    public ParseUser getAuthor() {
        return getParseUser("parse_User");
    }

    public void setAuthor(ParseUser user) {
        if (user != null) {
            put("parse_User", user);
        }
    }


    /**
     * This is a primitive int setter, so unlike the Number setters it can never store null.
     */
    public int getIsR_weekRate() {
        return getInt("isR_weekRate");
    }

    public void setIsR_weekRate(int isR_weekRate) {
        put("isR_weekRate", isR_weekRate);
    }
    /**
     * The weekly overtime money and money-hour fields are stored as real numbers, not strings, and
     * are read with getDouble or getInt directly.
     */
    public double getWeeklyOverFirstMoney() {
        return getDouble("weeklyOverFirstMoney");
    }

    public void setWeeklyOverFirstMoney(double weeklyOverFirstMoney) {
        put("weeklyOverFirstMoney", weeklyOverFirstMoney);
    }

    public double getWeeklyOverSecondMoney() {
        return getDouble("weeklyOverSecondMoney");
    }

    public void setWeeklyOverSecondMoney(double weeklyOverSecondMoney) {
        put("weeklyOverSecondMoney", weeklyOverSecondMoney);
    }


    public int getWeeklyOverFirstMoneyHour() {
        return getInt("weeklyOverFirstMoneyHour");
    }

    public void setWeeklyOverFirstMoneyHour(int weeklyOverFirstMoneyHour) {
        put("weeklyOverFirstMoneyHour", weeklyOverFirstMoneyHour);
    }

    public int getWeeklyOverSecondMoneyHour() {
        return getInt("weeklyOverSecondMoneyHour");
    }

    public void setWeeklyOverSecondMoneyHour(int weeklyOverSecondMoneyHour) {
        put("weeklyOverSecondMoneyHour", weeklyOverSecondMoneyHour);
    }

    /**
     * Parsed with Integer.parseInt, so "8" gives 8, while "8.5" or a blank string fails, prints a
     * stack trace and yields 0.
     */
    public int getWeeklyOverFirstHour() {
        String weeklyOverFirstHour=getString("weeklyOverFirstHour");
        if(weeklyOverFirstHour!=null){
            try {
                return Integer.parseInt(weeklyOverFirstHour);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setWeeklyOverFirstHour(String weeklyOverFirstHour) {
        if (weeklyOverFirstHour != null) {
            put("weeklyOverFirstHour", weeklyOverFirstHour);
        }
    }

    /**
     * An unset tax setting reads as the literal "None", so callers see the same result for a
     * missing field and for a stored "None".
     */
    public String getWeeklyOverFirstTax() {
        String weeklyOverFirstTax=getString("weeklyOverFirstTax");
       return  weeklyOverFirstTax==null?"None":weeklyOverFirstTax;
    }

    public void setWeeklyOverFirstTax(String weeklyOverFirstTax) {
        if (weeklyOverFirstTax != null) {
            put("weeklyOverFirstTax", weeklyOverFirstTax);
        }
    }

    public int getWeeklyOverSecondHour() {
        String weeklyOverSecondHour=getString("weeklyOverSecondHour");
        if(weeklyOverSecondHour!=null){
            try {
                return Integer.parseInt(weeklyOverSecondHour);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setWeeklyOverSecondHour(String weeklyOverSecondHour) {
        if (weeklyOverSecondHour != null) {
            put("weeklyOverSecondHour", weeklyOverSecondHour);
        }
    }

    public String getWeeklyOverSecondTax() {
        String weeklyOverSecondTax=getString("weeklyOverSecondTax");
        return  weeklyOverSecondTax==null?"None":weeklyOverSecondTax;
    }

    public void setWeeklyOverSecondTax(String weeklyOverSecondTax) {
        if (weeklyOverSecondTax != null) {
            put("weeklyOverSecondTax", weeklyOverSecondTax);
        }
    }

    /**
     * Catches any Exception rather than only NumberFormatException; otherwise it follows the same
     * parse-or-0 rule as the other hour fields.
     */
    public int getDailyOverFirstHour() {
        String dailyOverFirstHour=getString("dailyOverFirstHour");
        if(dailyOverFirstHour!=null){
            try {
                return Integer.parseInt(dailyOverFirstHour);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setDailyOverFirstHour(String dailyOverFirstHour) {
        if (dailyOverFirstHour != null) {
            put("dailyOverFirstHour", dailyOverFirstHour);
        }
    }

    public String getDailyOverFirstTax() {
        String dailyOverFirstTax=getString("dailyOverFirstTax");
        return  dailyOverFirstTax==null?"None":dailyOverFirstTax;
    }

    public void setDailyOverFirstTax(String dailyOverFirstTax) {
        if (dailyOverFirstTax != null) {
            put("dailyOverFirstTax", dailyOverFirstTax);
        }
    }

    public int getDailyOverSecondHour() {
        String dailyOverSecondHour=getString("dailyOverSecondHour");
        if(dailyOverSecondHour!=null){
            try {
                return Integer.parseInt(dailyOverSecondHour);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setDailyOverSecondHour(String dailyOverSecondHour) {
        if (dailyOverSecondHour != null) {
            put("dailyOverSecondHour", dailyOverSecondHour);
        }
    }

    public String getDailyOverSecondTax() {
            String dailyOverSecondTax=getString("dailyOverSecondTax");
            return  dailyOverSecondTax==null?"None":dailyOverSecondTax;
    }

    public void setDailyOverSecondTax(String dailyOverSecondTax) {
        if (dailyOverSecondTax != null) {
            put("dailyOverSecondTax", dailyOverSecondTax);
        }
    }

    /**
     * Builds a new query on the "Logs" class on each call, so constraints added by one caller
     * don't carry over to another.
     */
    public static ParseQuery<Logs> getQuery() {
        return ParseQuery.getQuery(Logs.class);
    }
}
