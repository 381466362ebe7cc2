/*
 * Sends a password-reset email through Parse for the address the user types. The email field gets
 * focus on create, and after 200 ms the form scrolls to the bottom and the keyboard opens. Every
 * later touch on the field schedules another scroll after 100 ms, so the field stays in view above
 * the keyboard. Submitting closes the keyboard, checks the address is present and well formed,
 * shows a progress dialog and reports the result of the Parse request as a toast.
 */
package com.obrevio.hourskeeper.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User reset password
 */
public class PasswordHelperActivity extends BaseAppCompatActivity {

    private ScrollView scrollview;
    private EditText email_et;
    private TextView submit_bt;
    private String email;
    private Activity activity;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getback_password_layout);
        email_et = findViewById(R.id.email);
        submit_bt = findViewById(R.id.submit);
        scrollview = findViewById(R.id.scrollview);
        activity = this;

        email_et.setFocusable(true);
        email_et.setFocusableInTouchMode(true);
        email_et.requestFocus();
        email_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The delay gives the keyboard time to open before the scroll. Returning false
                // lets the field still handle the touch and take focus.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
                return false;
            }
        });

        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeInputMethodManage(activity);

                // If the text were null, email would keep its value from the last submit.
                if (email_et.getText() != null) {
                    email = email_et.getText().toString();
                }

                // An address made only of spaces counts as missing.
                if (email == null || email.trim().length() <= 0) {
                    myToast("Email address is missing.");
                } else {
                    if (!isEmail(email)) {
                        myToast("Invalid email.");
                    } else {

                        progressDialog = ProgressDialog.show(activity, null, "Sending...");

                        // The untrimmed text is sent to Parse; only the emptiness check trims it.
                        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                            public void done(ParseException e) {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }
                                if (e == null) {
                                    myToast("Send email successfully.");
                                } else {
                                    // EMAIL_NOT_FOUND gets its own message, and every other error
                                    // gets a generic service message.
                                    if (e.getCode() == ParseException.EMAIL_NOT_FOUND) {
                                        myToast("No user found with the email.");
                                    } else {
                                        myToast("Something wrong with service.");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // Deferring this lets the layout finish before scrolling and opening the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                Utils.showInputMethodManage(activity, email_et);
            }
        },200);

    }

    /**
     * check email valid
     *
     * @param email
     * @return if valid return true, else false
     */
    private boolean isEmail(String email) {
        String regex = "^([A-Z0-9a-z._%+-]+)@(([A-Za-z0-9.-]+\\.)+)([A-Za-z]{2,})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Shows a short toast from this screen, used for every check and result message.
     */
    private void myToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
