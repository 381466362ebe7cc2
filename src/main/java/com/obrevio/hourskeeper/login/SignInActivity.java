/*
 * Signs a user in to Parse with an email and password, checking the fields locally first, then
 * routes the app onward. onClick validates the input, shows a progress dialog and calls
 * ParseUser.logInInBackground. The LogInCallback records the user's ids in MyApplication and
 * shared preferences, then picks the next screen. On success it finishes this screen and the one
 * held in LoginActivity.loginActicty, so that reference must be set before a sign-in completes.
 * Tapping the password field's right-hand drawable opens PasswordHelperActivity.
 */
package com.obrevio.hourskeeper.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInActivity extends BaseAppCompatActivity implements View.OnClickListener  {
    private Toolbar toolbar;
    private EditText email_et;
    private EditText password_et;
    private TextView sign_in;
    /**
     * Alias of this activity for use inside the anonymous listeners and the login callback, where
     * "this" means the inner object.
     */
    private Activity activity;
    private String email;
    private String passWord;
    private SharedPreferences sp;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Sign In");
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        setSupportActionBar(toolbar);

        activity = this;

        email_et = findViewById(R.id.email);
        password_et = findViewById(R.id.password);

        sign_in = findViewById(R.id.sign_in);
        sign_in.setOnClickListener(this);
        sp = Utils.getSharedPreferences(this);

        // Tapping the right-hand drawable of the password field opens the password helper
        password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
                // top, right, bottom); without one, touches are left to the field.
                Drawable drawable = password_et.getCompoundDrawables()[2];
                if(drawable == null){
                    return false;
                }
                if(event.getAction() != MotionEvent.ACTION_UP){
                    return false;
                }
                // The hit zone is the drawable's width inside the right padding; e.g. width 600,
                // right padding 20 and a 48-pixel icon make any release with x above 532 open the
                // helper.
                if(event.getX() > password_et.getWidth() - password_et.getPaddingRight()
                        - drawable.getIntrinsicWidth()){
                    Intent intent = new Intent();
                    intent.setClass(activity, PasswordHelperActivity.class);
                    startActivity(intent);
                }

                // Returning false lets the field still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.sign_in){
            Utils.hideKeyboard(this);
            email = email_et.getText().toString();
            passWord = password_et.getText().toString();

            // Checks run in order and only the first failure is shown. The format check sees the
            // untrimmed text, so an address with surrounding spaces is reported as invalid.
            if(email == null || email.trim().length() <= 0){
                Utils.showToast(activity, "Email address is missing.");
            }else if(!isEmail(email)){
                Utils.showToast(activity, "Invalid email.");
            }else if(passWord == null || passWord.trim().length() <= 0){
                Utils.showToast(activity, "Password is missing.");
            }else {

                // Trimming happens only after validation, and the password sent to Parse also
                // loses its surrounding spaces.
                email = email.trim();
                passWord = passWord.trim();
                progressDialog = ProgressDialog.show(activity, null, "Sign in...");
                ParseUser.logInInBackground(email,passWord,new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // The dialog belongs to this window, so it is dismissed only while the
                        // activity is alive; the callback can arrive after the user has left.
                        if(!activity.isFinishing() && !activity.isDestroyed()){
                            if(progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        if(user != null){
                            String objectId = user.getObjectId();
                            MyApplication.userObjectId = objectId;
                            // Resetting flag_passcode to 0 makes StartActivity send a user who has
                            // a passcode to CheckPassCodeActivity, not PassCodeErrorActivity, on
                            // the next launch.
                            sp.edit().putInt("flag_passcode", 0).commit();
                            sp.edit().putString("account_passcode", email).commit();
                            MyApplication.userId = UserDao.getUserId(activity, email, objectId);

                            // isFirstIn defaults to true and is cleared on the first successful
                            // sign-in, so this path shows the storage permission screen at most
                            // once.
                            boolean isFirstIn = sp.getBoolean("isFirstIn", true);
                            Intent intent = new Intent();
                            if (isFirstIn) {
                                sp.edit().putBoolean("isFirstIn", false).commit();
                                if (!Utils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    intent.setClass(activity, PermissionRequestActivity.class);
                                    SignInActivity.this.startActivity(intent);
                                } else {
                                    intent.putExtra("login", true);
                                    intent.setClass(activity, MainActivity.class);
                                    SignInActivity.this.startActivity(intent);
                                }
                            } else {
                                intent.putExtra("login", true);
                                intent.setClass(activity, MainActivity.class);
                                SignInActivity.this.startActivity(intent);
                            }
                            LoginActivity.loginActicty.finish();

                            SignInActivity.this.finish();
                        }else{
                            // If both user and e are null, the dialog is dismissed and nothing
                            // else happens.
                            if(e != null){
                                Log.e("Tag","HHHHHHH----------"+e);
                                // OBJECT_NOT_FOUND is treated as a wrong email and password pair;
                                // the password is selected so the user can retype it at once.
                                if(e.getCode() == ParseException.OBJECT_NOT_FOUND){
                                    Utils.showToast(activity, "Email and password don't match.");
                                    password_et.selectAll();
                                    password_et.requestFocus();
                                }else{
                                    e.printStackTrace();
                                    // On any other failure a cached Parse session is cleared, so
                                    // StartActivity will not treat the user as logged in at the
                                    // next start.
                                    if(ParseUser.getCurrentUser() != null){
                                        ParseUser.logOut();
                                    }
                                    Utils.showToast(getApplication(), "Could not log in, please try again later.");
                                }

                            }
                        }
                    }
                });
            }
        }
    }

    private boolean isEmail(String email){
        Pattern p = Pattern.compile("^([A-Z0-9a-z._%+-]+)@(([A-Za-z0-9.-]+\\.)+)([A-Za-z]{2,})(\\]?)$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar back arrow hides the keyboard before finishing; super still runs for other
        // items.
        if (item.getItemId() == android.R.id.home) {
            Utils.closeInputMethodManage(activity);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
