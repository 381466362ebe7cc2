/*
 * Lets a user who has been locked out by too many wrong passcodes regain access by signing in
 * again with their account password. onCreate works out the account email from the saved
 * "account_passcode", falling back to MyApplication.account and then to a UserDao lookup by user
 * id. A successful Parse sign-in clears flag_passcode, saves the email, resolves the local user id
 * and clears the stored passcode. It then opens PermissionRequestActivity on a first run without
 * storage permission, or MainActivity otherwise. The "forgot" link opens PasswordHelperActivity in
 * place of this screen.
 */
package com.obrevio.hourskeeper.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class PassCodeErrorActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView forgot, sign_in,account;
    private SharedPreferences sp;
    private String passWord;
    private String email;
    private EditText password_et;
    private Activity activity;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_error);
        activity = this;
        sp= Utils.getSharedPreferences(this);
        // MyApplication.account is used only when the key is absent. An empty saved string falls
        // through to the user-id lookup below.
        email=sp.getString("account_passcode",MyApplication.account);
        if (email==null||email.length()==0){
            Log.e("Tag","HHHHHHHH:::::"+MyApplication.userId);
            email= UserDao.getUsertoEmail(activity,MyApplication.userId);
        }

        account=findViewById(R.id.textView7);
        password_et = findViewById(R.id.password);
        sign_in = findViewById(R.id.sign_in);
        forgot = findViewById(R.id.textView2);
        // The resolved email is shown so the user knows which account password to enter.
        account.setText("(Account："+email+") to reset the passcode.");

        sign_in.setOnClickListener(this);
        forgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in:
                Utils.hideKeyboard(this);
                passWord=password_et.getText().toString();
                // A password made only of spaces counts as missing, and no request is sent.
                if (passWord == null || passWord.trim().length() <= 0) {
                    Utils.showToast(activity, "Password is missing.");
                } else {
                    email=email.trim();
                    passWord=passWord.trim();
                    progressDialog = ProgressDialog.show(activity, null, "Sign in...");

                    // The progress dialog stays up until this callback dismisses it, whatever the
                    // outcome.
                    ParseUser.logInInBackground(email, passWord, new LogInCallback() {
                        public void done(ParseUser user, com.parse.ParseException e) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                            if (user != null) {

                                final String userobjectId=user.getObjectId();
                                MyApplication.userObjectId=userobjectId;
                                // Clearing flag_passcode ends the lockout that
                                // CheckPassCodeActivity set.
                                sp.edit().putInt("flag_passcode",0).commit();
                                // Saving the email means a later lockout can show this account
                                // without the fallbacks.
                                sp.edit().putString("account_passcode",email).commit();
                                MyApplication.userId=  UserDao.getUserId(activity,email,userobjectId);
                                // isFirstIn defaults to true, so the first sign-in on this install
                                // runs the permission check once and then stores false.
                                Boolean isFirstIn=sp.getBoolean("isFirstIn",true);
                                Intent intent=new Intent();
                                if (isFirstIn) {
                                    sp.edit().putBoolean("isFirstIn",false).commit();
                                    // On a first run without storage permission,
                                    // PermissionRequestActivity is opened. That screen itself goes
                                    // on to MainActivity with the same "login" extra.
                                    if (!Utils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                        intent.setClass(activity, PermissionRequestActivity.class);
                                        startActivity(intent);
                                    } else {
                                        intent.putExtra("login",true);
                                        intent.setClass(activity, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else{
                                    intent.putExtra("login",true);
                                    intent.setClass(activity, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                // Putting null under "passcode" removes the key, so the app no
                                // longer holds a passcode after this reset.
                                sp.edit().putString("passcode",null).commit();
                                // Finishing here covers the permission branch, which has no finish
                                // of its own.
                                finish();
                            } else {
                                if (e != null) {
                                    // OBJECT_NOT_FOUND is treated as a wrong password. The text is
                                    // selected so the user can retype it straight away.
                                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                        Utils.showToast(activity, "Email and password don't match.");
                                        password_et.selectAll();
                                        password_et.requestFocus();
                                    } else {
                                        e.printStackTrace();
                                        // For any other error, any Parse session that is still
                                        // active is logged out before the retry message is shown.
                                        if (ParseUser.getCurrentUser() != null) {
                                            ParseUser.logOut();
                                        }
                                        Utils.showToast(getApplication(), "Could not log in, please try again later.");
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.textView2:
                // The reset screen replaces this one, so pressing back from it does not return
                // here.
                Intent intent = new Intent();
                intent.setClass(activity, PasswordHelperActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
