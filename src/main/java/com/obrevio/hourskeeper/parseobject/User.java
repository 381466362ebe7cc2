package com.obrevio.hourskeeper.parseobject;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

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

    @Override
    public String getObjectId() {
        return getString("objectId");
    }

    @Override
    public void setObjectId(String objectId) {
        if (objectId != null) {
            put("objectId", objectId);
        }
    }

    public String getPassword() {
        return getString("passWord");
    }

    public void setPassword(String passWord) {
        if (passWord != null) {
            put("passWord", passWord);
        }
    }

    public static ParseQuery<User> getQuery() {
        return ParseQuery.getQuery(User.class);
    }
}
