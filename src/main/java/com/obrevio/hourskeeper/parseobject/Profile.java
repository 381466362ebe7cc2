/*
 * Wraps one profile record in the Parse class "Profile": contact and address strings, an optional
 * head-image file, a sync status, a setting flag, the owning ParseUser and a schema version
 * string. Each accessor reads or writes a single field, and the access date is returned as epoch
 * milliseconds, with 0 when unset. Setters for object values skip null so stored values are kept,
 * and getQuery starts a query over this class.
 */
package com.obrevio.hourskeeper.parseobject;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Profile")
public class Profile extends ParseObject {
    /**
     * The version string lives under the key "HoursKeeper_Database_Version", not under a
     * camel-case key like the other fields.
     */
    public String getDatabaseVersion(){
        return getString("HoursKeeper_Database_Version");
    }
    public void setDatabaseVersion(String versionName){
        if (versionName!=null){
            put("HoursKeeper_Database_Version",versionName);
        }
    }

    /**
     * Returns 0 when no access date has been stored, the same rule Logs uses.
     */
    public long getAccessDate() {
        Date date = getDate("accessDate");
        return date != null ? date.getTime() : 0;
    }

    public void setAccessDate(Date accessdate) {
        if (accessdate != null) {
            put("accessDate", accessdate);
        }
    }

    public String getCity() {
        return getString("city");
    }

    public void setCity(String city) {
        if (city != null) {
            put("city", city);
        }
    }

    public String getCompany() {
        return getString("company");
    }

    public void setCompany(String company) {
        if (company != null) {
            put("company", company);
        }
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        if (email != null) {
            put("email", email);
        }
    }

    public String getFax() {
        return getString("fax");
    }

    public void setFax(String fax) {
        if (fax != null) {
            put("fax", fax);
        }
    }

    public String getFirstName() {
        return getString("firstName");
    }

    /**
     * The parameter is spelled fistName, but the key written is "firstName", matching the getter.
     */
    public void setFirstName(String fistName) {
        if (fistName != null) {
            put("firstName", fistName);
        }
    }

    /**
     * Returns only the ParseFile reference; its bytes must still be fetched separately before the
     * image can be shown.
     */
    public ParseFile getHeadImage() {
        return getParseFile("headImage");
    }

    public void setHeadImage(ParseFile photo) {
        if (photo != null) {
            put("headImage", photo);
        }
    }

    public String getLastName() {
        return getString("lastName");
    }

    public void setLastName(String lastName) {
        if (lastName != null) {
            put("lastName", lastName);
        }
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setPhone(String phone) {
        if (phone != null) {
            put("phone", phone);
        }
    }

    public String getState() {
        return getString("state");
    }

    public void setState(String state) {
        if (state != null) {
            put("state", state);
        }
    }

    public String getStreet() {
        return getString("street");
    }

    public void setStreet(String street) {
        if (street != null) {
            put("street", street);
        }
    }

    public int getSync_status() {
        return getInt("sync_status");
    }

    /**
     * Takes a Number and, unlike the String setters, stores it without a null check.
     */
    public void setSync_status(Number sync_status) {
        put("sync_status", sync_status);
    }

    public String getUuid() {
        return getString("uuid");
    }

    public void setUuid(String uuid) {
        if(uuid!=null){
            put("uuid",uuid);
        }
    }

    public String getZip() {
        return getString("zip");
    }

    public void setZip(String zip) {
        if(zip!=null){
            put("zip",zip);
        }
    }

    public String getSex() {
        return getString("sex");
    }

    public void setSex(String sex) {
        if(sex!=null){
            put("sex",sex);
        }

    }

    public int getIsSetTimeInvoice() {
        return getInt("isSetTimeInvoice");
    }

    /**
     * Read back with getInt, so a profile that was never given this flag reads as 0.
     */
    public void setIsSetTimeInvoice(int isSetTimeInvoice) {
        put("isSetTimeInvoice",isSetTimeInvoice);
    }

    /**
     * The owning user is stored under "parse_User", the same key that Logs and User use.
     */
    public ParseUser getAuthor(){
        return getParseUser("parse_User");
    }
    public void setAuthor(ParseUser user){
        if (user!=null){
            put("parse_User",user);
        }
    }
    public static ParseQuery<Profile> getQuery() {
        return ParseQuery.getQuery(Profile.class);
    }
}
