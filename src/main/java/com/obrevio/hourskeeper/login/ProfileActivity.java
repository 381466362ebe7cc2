/*
 * Collects profile details after the email and password arrive as extras, and tracks the chosen
 * sex through a radio group. Start creates the account in the background with Parse. When that
 * succeeds, the callback stores the sign-in preferences, gets the local user id, inserts the
 * profile row under that id and replaces the task with MainActivity. The user id must be set
 * before insertProfile, which receives it as its last argument. A taken email or any other error
 * only shows a toast and leaves the form open for another try.
 */
package com.obrevio.hourskeeper.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.UUID;

/**
 * Second step of account creation. It shows the profile form for the email and password handed
 * on by SignUpActivity; Start creates the Parse account (the email is the username, as sign-in
 * logs in with it), the local user and profile, then opens the main screen.
 */
public class ProfileActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private EditText first_name_et;
    private EditText last_name_et;
    private EditText email_et;
    private EditText company_et;
    private EditText phone_et;
    private EditText city_et;
    private EditText state_et;
    private EditText street_et;
    private EditText zip_et;
    private EditText fax_et;
    private RadioGroup sex_rg;
    private TextView start;
    /**
     * The activity is held here so the anonymous listeners and the Parse callback can use it as
     * their context.
     */
    private Activity activity;
    private SharedPreferences sp;
    private ProgressDialog progressDialog;

    /**
     * The email and password arrive as extras. The email is also pre-filled into the editable
     * email field below.
     */
    private String email;
    private String passWord;
    /**
     * The default "male" matches the radio button checked in onCreate.
     */
    private String sex = "male";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        activity = this;
        sp = Utils.getSharedPreferences(this);
        email = getIntent().getStringExtra("email");
        passWord = getIntent().getStringExtra("passWord");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        toolbar.setTitle(getResources().getString(R.string.profile));
        setSupportActionBar(toolbar);

        first_name_et = findViewById(R.id.first_name);
        last_name_et = findViewById(R.id.last_name);
        email_et = findViewById(R.id.email);
        phone_et = findViewById(R.id.phone);
        company_et = findViewById(R.id.company);
        street_et = findViewById(R.id.street);
        city_et = findViewById(R.id.city);
        state_et = findViewById(R.id.state);
        zip_et = findViewById(R.id.zip);
        fax_et = findViewById(R.id.fax);
        start = findViewById(R.id.start);
        sex_rg = findViewById(R.id.sex);

        email_et.setText(email);
        // The button is checked before the listener is attached, so this initial check does not
        // fire the listener; the default value above covers it.
        sex_rg.check(R.id.male);
        sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male) {
                    sex = "male";
                } else if (checkedId == R.id.female) {
                    sex = "female";
                }
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(activity);
                // The dialog is stored in a field so the callback, which runs later, can dismiss
                // it.
                progressDialog = ProgressDialog.show(activity, null, "Sign up...");
                final ParseUser user = new ParseUser();
                // The account's username and email are both set to the email handed on from the
                // first step.
                user.setUsername(email);
                user.setEmail(email);
                user.setPassword(passWord);
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The dialog is dismissed only while the activity is still alive. The
                        // result is handled below either way.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (e == null) {
                            String objectId = user.getObjectId();
                            MyApplication.userObjectId = objectId;
                            // Each preference is committed at once, before the main screen opens.
                            sp.edit().putInt("flag_passcode", 0).commit();
                            sp.edit().putString("account_passcode", email).commit();
                            // The local user id is resolved from the email and the new Parse
                            // objectId, and insertProfile below stores the profile under it.
                            MyApplication.userId = UserDao.getUserId(activity, email, objectId);

                            // One random uuid serves as the profile id and as the prefix of the
                            // profile image file name, "<uuid>headImage.jpg".
                            String uuid = UUID.randomUUID().toString();
                            // The profile email comes from the editable field, which may differ
                            // from the account email used above.
                            UserDao.insertProfile(activity, uuid, sex,
                                    first_name_et.getText().toString().trim(),
                                    last_name_et.getText().toString().trim(),
                                    email_et.getText().toString().trim(),
                                    company_et.getText().toString().trim(),
                                    fax_et.getText().toString().trim(),
                                    phone_et.getText().toString().trim(),
                                    zip_et.getText().toString().trim(),
                                    state_et.getText().toString().trim(),
                                    city_et.getText().toString().trim(),
                                    street_et.getText().toString().trim(),
                                    uuid + "headImage.jpg", Utils.getTime(), 0, MyApplication.userId);

                            // MainActivity shows its first-sign-in notice for this extra. The new
                            // task leaves no login screen under it.
                            Intent intent = new Intent();
                            intent.putExtra("first_sign_in", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setClass(activity, MainActivity.class);
                            startActivity(intent);
                            // The main screen slides in from the right, and no exit animation is
                            // set for this screen.
                            overridePendingTransition(R.anim.right_into, 0);
                            finish();
                        } else if (e.getCode() == ParseException.USERNAME_TAKEN
                                || e.getCode() == ParseException.EMAIL_TAKEN) {
                            // USERNAME_TAKEN and EMAIL_TAKEN both refer to the same email here,
                            // because it is used as both the username and the email.
                            Utils.showToast(activity, "Email address has been taken.");
                        } else {
                            e.printStackTrace();
                            Utils.showToast(activity, "Please try again later.");
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back returns to SignUpActivity, which stays open under this screen.
        if (item.getItemId() == android.R.id.home) {
            // The keyboard is closed before finishing.
            Utils.closeInputMethodManage(activity);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
