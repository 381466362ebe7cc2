/*
 * Maps a Parse "Clients" record to typed getters and setters over its keys: contact details,
 * working times, weekday pay rates, overtime thresholds and sync state. Most rates and thresholds
 * are stored as strings and parsed on read, falling back to 0 when absent or unparsable. Counters
 * and money amounts use Parse numbers directly. Most setters skip null, so a missing value never
 * overwrites a stored one. Begin and end times read -1 when absent, and getParseQuery starts
 * queries over this class.
 */
package com.obrevio.hourskeeper.parseobject;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

/**
 * Binds this subclass to the Parse class named "Clients"; each getter and setter below works on
 * one key of that record.
 */
@ParseClassName("Clients")
public class Clients extends ParseObject {

    /**
     * ParseObject subclasses need a public no-argument constructor so Parse can build instances
     * when it loads query results.
     */
    public Clients() {

    }

    public String getUuid() {
        return getString("uuid");
    }

    public void setUuid(String value) {
        // A null value is ignored, leaving any stored uuid unchanged rather than clearing it.
        if (value != null) {
            put("uuid", value);
        }
    }

    /**
     * Returns epoch milliseconds, or 0 when no accessDate is stored.
     */
    public long getAccessDate() {
        if (getDate("accessDate") != null) {
            return getDate("accessDate").getTime();
        }
        return 0;
    }

    public void setAccessDate(Date value) {
        // Null is treated as the current time, so this setter writes a date on every call.
        if (value == null) {
            value = new Date(System.currentTimeMillis());
        }
        put("accessDate", value);
    }

    public String getAddress() {
        return this.getString("address");
    }

    public void setAddress(String value) {
        if (value != null) {
            this.put("address", value);
        }
    }

    /**
     * Returns epoch milliseconds, or -1 when beginTime is missing, unlike getAccessDate, which
     * falls back to 0.
     */
    public long getBeginTime() {
        if (this.getDate("beginTime") != null) {
            return this.getDate("beginTime").getTime();
        } else {
            return -1;
        }

    }

    public void setBeginTime(long value) {

        // Only positive millisecond values are stored; 0 or a negative value removes the key, so
        // setBeginTime(0) followed by getBeginTime() yields -1.
        if (value > 0) {
            this.put("beginTime", new Date(value));
        } else {
            this.remove("beginTime");
        }

    }

    public String getClientName() {
        return getString("clientName");
    }

    public void setClientName(String value) {
        if (value != null) {
            put("clientName", value);
        }
    }

    /**
     * Stored as a string and parsed as a whole number: "8" gives 8, while "8.5" fails
     * Integer.parseInt and, like a missing key, yields 0.
     */
    public int getDailyOverFirstHour() {
        String dailyOverFirstHour = getString("dailyOverFirstHour");
        if (dailyOverFirstHour != null) {
            try {
                return Integer.parseInt(dailyOverFirstHour);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setDailyOverFirstHour(String value) {
        if (value != null) {
            put("dailyOverFirstHour", value);
        }
    }

    public String getDailyOverFirstTax() {
        String dailyOverFirstTax = getString("dailyOverFirstTax");
        // A missing tax label reads as the string "None" rather than null.
        if (dailyOverFirstTax == null) {
            dailyOverFirstTax = "None";
        }
        return dailyOverFirstTax;
    }

    public void setDailyOverFirstTax(String value) {
        if (value != null) {
            put("dailyOverFirstTax", value);
        }
    }

    public int getDailyOverSecondHour() {
        String dailyOverSecondHour = getString("dailyOverSecondHour");

        if (dailyOverSecondHour != null) {
            try {
                return Integer.parseInt(dailyOverSecondHour);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setDailyOverSecondHour(String value) {
        if (value != null) {
            put("dailyOverSecondHour", value);
        }
    }

    public String getDailyOverSecondTax() {

        String dailyOverSecondTax = getString("dailyOverSecondTax");
        if (dailyOverSecondTax == null) {
            dailyOverSecondTax = "None";
        }
        return dailyOverSecondTax;
    }

    public void setDailyOverSecondTax(String value) {
        if (value != null) {
            put("dailyOverSecondTax", value);
        }
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String value) {
        if (value != null) {
            put("email", value);
        }
    }

    /**
     * Same convention as getBeginTime: epoch milliseconds, or -1 when endTime is absent.
     */
    public long getEndTime() {
        if (this.getDate("endTime") != null) {
            return this.getDate("endTime").getTime();
        } else {
            return -1;
        }
    }

    public void setEndTime(long value) {

        // Same convention as setBeginTime: a non-positive value deletes endTime instead of storing
        // a date.
        if (value > 0) {
            this.put("endTime", new Date(value));
        } else {
            this.remove("endTime");
        }


    }

    public String getFax() {
        return getString("fax");
    }

    public void setFax(String value) {
        if (value != null) {
            put("fax", value);
        }
    }

    /**
     * getInt yields 0 when lunchTime is absent, so an unset lunch time reads the same as zero.
     */
    public int getLunchTime() {
        return this.getInt("lunchTime");
    }

    /**
     * Stores the Number as given, without the null check the string setters use.
     */
    public void setLunchTime(Number value) {
        put("lunchTime", value);
    }

    /**
     * Returns epoch milliseconds, or 0 when no pay period date is stored.
     */
    public long getPayPeriodDate() {

        Date payPeriodDate = getDate("payPeriodDate");
        if (payPeriodDate != null) {
            return payPeriodDate.getTime();
        }
        return 0;
    }

    public void setPayPeriodDate(Date value) {
        if (value != null) {
            put("payPeriodDate", value);
        }
    }

    /**
     * The pay period numbers and style are Parse numbers read with getInt, which gives 0 when the
     * key is missing.
     */
    public int getPayPeriodNum1() {
        return getInt("payPeriodNum1");
    }

    public void setPayPeriodNum1(Number value) {
        put("payPeriodNum1", value);
    }

    public int getPayPeriodNum2() {
        return getInt("payPeriodNum2");
    }

    public void setPayPeriodNum2(Number value) {
        put("payPeriodNum2", value);
    }

    public int getPayPeriodStly() {
        return getInt("payPeriodStly");
    }

    public void setPayPeriodStly(Number value) {
        put("payPeriodStly", value);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setPhone(String value) {
        if (value != null) {
            put("phone", value);
        }
    }

    /**
     * Each weekday rate is stored as a string and parsed as a double. "12.5" gives 12.5, while a
     * non-numeric value prints its stack trace and returns 0, the same result as a missing key.
     */
    public double getR_friRate() {
        String r_friRate = getString("r_friRate");
        if (r_friRate != null) {
            try {
                return Double.parseDouble(r_friRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setR_friRate(String value) {
        if (value != null) {
            put("r_friRate", value);
        }
    }

    /**
     * A Parse number read as an int; 0 when absent.
     */
    public int getR_isDaily() {
        return getInt("r_isDaily");
    }

    public void setR_isDaily(Number value) {
        put("r_isDaily", value);
    }

    public double getR_monRate() {
        String r_monRate = getString("r_monRate");
        if (r_monRate != null) {
            try {
                return Double.parseDouble(r_monRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setR_monRate(String value) {
        if (value != null) {
            put("r_monRate", value);
        }
    }

    public double getR_satRate() {

        String r_satRate = getString("r_satRate");
        if (r_satRate != null) {
            try {
                return Double.parseDouble(r_satRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setR_satRate(String value) {
        if (value != null) {
            put("r_satRate", value);
        }
    }

    /**
     * Reads key "r_sunRate" even though this getter is spelled getR_SunRate; the matching setter
     * is setR_sunRate.
     */
    public double getR_SunRate() {
        String r_sunRate = getString("r_sunRate");
        if (r_sunRate != null) {
            try {
                return Double.parseDouble(r_sunRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setR_sunRate(String value) {
        if (value != null) {
            put("r_sunRate", value);
        }
    }

    public double getR_thuRate() {
        String r_thuRate = getString("r_thuRate");
        if (r_thuRate != null) {
            try {
                return Double.parseDouble(r_thuRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setR_thuRate(String value) {
        if (value != null) {
            put("r_thuRate", value);
        }
    }

    public double getR_tueRate() {
        String r_tueRate = getString("r_tueRate");
        if (r_tueRate != null) {
            try {
                return Double.parseDouble(r_tueRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setR_tueRate(String value) {
        if (value != null) {
            put("r_tueRate", value);
        }
    }

    public double getR_wedRate() {
        String r_wedRate = getString("r_wedRate");
        if (r_wedRate != null) {
            try {
                return Double.parseDouble(r_wedRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;

    }

    public void setR_wedRate(String value) {
        if (value != null) {
            put("r_wedRate", value);
        }
    }

    /**
     * The weekly rate follows the same string-to-double parsing and 0 fallback as the weekday
     * rates.
     */
    public double getR_weekRate() {
        String r_weekRate = getString("r_weekRate");
        if (r_weekRate != null) {
            try {
                return Double.parseDouble(r_weekRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setR_weekRate(String value) {
        if (value != null) {
            put("r_weekRate", value);
        }
    }

    /**
     * Parsed like the weekday rates: "20" gives 20.0, and an absent or non-numeric value gives 0.
     */
    public double getRatePerHour() {
        String ratePerHour = getString("ratePerHour");
        if (ratePerHour != null) {
            try {
                return Double.parseDouble(ratePerHour);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Unlike the neighbouring string setters, this one passes the value to put without a null
     * check.
     */
    public void setRatePerHour(String value) {
        put("ratePerHour", value);

    }

    /**
     * getInt gives 0 when sync_status has never been set.
     */
    public int getSync_status() {
        return getInt("sync_status");
    }

    public void setSync_status(Number value) {
        put("sync_status", value);
    }

    /**
     * Returned raw, so the result is null when absent; there is no default as there is for the tax
     * labels.
     */
    public String getTimeRoundTo() {
        return getString("timeRoundTo");
    }

    public void setTimeRoundTo(String value) {
        if (value != null) {

            put("timeRoundTo", value);
        }
    }

    public String getWebsite() {
        return getString("website");
    }

    public void setWebsite(String value) {
        if (value != null) {
            put("website", value);
        }
    }

    /**
     * Weekly thresholds parse the same way as the daily ones: "40" gives 40, while a missing or
     * non-integer value gives 0.
     */
    public int getWeeklyOverFirstHour() {
        String hour = getString("weeklyOverFirstHour");
        if (hour != null) {
            try {
                return Integer.parseInt(hour);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setWeeklyOverFirstHour(String value) {
        if (value != null) {
            put("weeklyOverFirstHour", value);
        }
    }

    /**
     * Like the daily tax labels, a missing value reads as "None".
     */
    public String getWeeklyOverFirstTax() {
        String weeklyOverFirstTax = getString("weeklyOverFirstTax");
        if (weeklyOverFirstTax == null) {
            weeklyOverFirstTax = "None";
        }
        return weeklyOverFirstTax;
    }

    public void setWeeklyOverFirstTax(String value) {
        if (value != null) {
            put("weeklyOverFirstTax", value);
        }
    }

    public int getWeeklyOverSecondHour() {

        String weeklyOverSecondHour = getString("weeklyOverSecondHour");
        if (weeklyOverSecondHour != null) {
            try {
                return Integer.parseInt(weeklyOverSecondHour);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setWeeklyOverSecondHour(String value) {
        if (value != null) {
            put("weeklyOverSecondHour", value);
        }
    }

    public String getWeeklyOverSecondTax() {
        String weeklyOverSecondTax = getString("weeklyOverSecondTax");
        if (weeklyOverSecondTax == null) {
            weeklyOverSecondTax = "None";
        }
        return weeklyOverSecondTax;
    }

    public void setWeeklyOverSecondTax(String value) {
        if (value != null) {
            put("weeklyOverSecondTax", value);
        }
    }

    /**
     * Reads the user pointer stored under key "parse_User"; setAuthor ignores null, so an author
     * cannot be cleared through it.
     */
    public ParseUser getAuthor() {
        return getParseUser("parse_User");
    }

    public void setAuthor(ParseUser value) {
        if (value != null) {
            put("parse_User", value);
        }
    }

    /**
     * Stored as a Parse number and read with getInt; 0 when absent.
     */
    public int getIsR_weekRate() {
        return this.getInt("isR_weekRate");
    }

    public void setIsR_weekRate(int value) {
        put("isR_weekRate", value);
    }

    /**
     * The weekly overtime money amounts are Parse numbers read with getDouble, which gives 0 when
     * missing, so no string parsing is needed, unlike the rates above.
     */
    public double getWeeklyOverFirstMoney() {

        return this.getDouble("weeklyOverFirstMoney");

    }

    public void setWeeklyOverFirstMoney(double value) {
        put("weeklyOverFirstMoney", value);
    }

    public double getWeeklyOverSecondMoney() {

        return this.getDouble("weeklyOverSecondMoney");

    }

    public void setWeeklyOverSecondMoney(double value) {

        put("weeklyOverSecondMoney", value);
    }

    /**
     * The hour counts paired with the money amounts are Parse numbers read with getInt, 0 when
     * absent.
     */
    public int getWeeklyOverFirstMoneyHour() {

        return this.getInt("weeklyOverFirstMoneyHour");
    }

    public void setWeeklyOverFirstMoneyHour(int value) {
        put("weeklyOverFirstMoneyHour", value);
    }

    public int getWeeklyOverSecondMoneyHour() {

        return this.getInt("weeklyOverSecondMoneyHour");
    }

    public void setWeeklyOverSecondMoneyHour(int value) {

        put("weeklyOverSecondMoneyHour", value);
    }
    /**
     * Returns a fresh query over the "Clients" Parse class, typed so results come back as Clients
     * instances.
     */
    public static ParseQuery<Clients> getParseQuery() {
        return ParseQuery.getQuery(Clients.class);
    }


}
