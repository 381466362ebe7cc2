/*
 * Models a registration record in the Parse class "User" that holds an owning ParseUser, an email
 * and a password field. setPassword passes the plain text through hashPassword before storing it,
 * so getPassword returns the encoded "iterations:salt:hash" string. Null arguments to the setters,
 * including setObjectId, are ignored.
 */
package com.obrevio.hourskeeper.parseobject;

import android.util.Base64;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 注册用户表
 */
@ParseClassName("User")
public class User extends ParseObject {

    public ParseUser getAuthor(){
        return getParseUser("parse_User");
    }

    public void setAuthor(ParseUser user){
        if (user!=null){
            put("parse_User",user);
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

    /**
     * Only delegates to ParseObject; the behaviour is unchanged.
     */
    @Override
    public String getObjectId() {
        return super.getObjectId();
    }

    /**
     * A null id is dropped rather than passed on, so an existing object id can't be cleared here.
     */
    @Override
    public void setObjectId(String objectId) {
        if (objectId != null) {
            super.setObjectId(objectId);
        }
    }

    /**
     * The stored hash ("iterations:salt:hash", Base64), never the password itself.
     */
    public String getPassword() {
        return getString("passWord");
    }

    public void setPassword(String passWord) {
        if (passWord != null) {
            put("passWord", hashPassword(passWord));
        }
    }

    /**
     * Salted PBKDF2 (HMAC-SHA1, available from API 10) of the password.
     */
    private static String hashPassword(String passWord) {
        // A fresh random 16-byte salt on each call means the same password hashes to different
        // strings, so checking a password means re-deriving the hash with the salt and iteration
        // count parsed from the stored value.
        int iterations = 120000;
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // A key length of 256 bits yields a 32-byte hash, and NO_WRAP keeps each Base64 part
            // free of line breaks so the colon-separated format stays on one line.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(passWord.toCharArray(), salt, iterations, 256)).getEncoded();
            return iterations + ":" + Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing PBKDF2 provider surfaces as an unchecked exception, so setPassword throws
            // instead of storing anything.
            throw new IllegalStateException(e);
        }
    }

    public static ParseQuery<User> getQuery() {
        return ParseQuery.getQuery(User.class);
    }
}
