/*
 * Collects an email and password for a new account, checks them locally and against Parse, then
 * hands them to ProfileActivity to continue. Tapping the sign-up button validates the fields and
 * queries Parse for users with the same email. It starts ProfileActivity with both values as
 * extras only when no such user exists. The isWait flag blocks repeat taps while a check is
 * pending and is restored on every outcome. The consent line turns two phrases of a string
 * resource into links that open the privacy policy and terms pages.
 */
package com.obrevio.hourskeeper.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private EditText email_et;
    private EditText password_et;
    private TextView next;
    private Activity activity;
    private String email;
    private String passWord;
    private ProgressDialog progressDialog;
    private TextView privacypolicy;
    private LinearLayout back;
    /**
     * True when a new attempt may start. It is cleared on a tap and set again by each validation
     * failure and each query outcome, so a second tap during the Parse query is ignored.
     */
    private boolean isWait = true;
    private String privacy_policy_te ="";
    /**
     * Both phrases must appear exactly as written in R.string.accept_and_continue; otherwise
     * indexOf returns -1, which setSpan rejects as a start.
     */
    private String key = "Privacy Policy";
    private String key1 = "Terms of Use";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("CREATE ACCOUNT");
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        setSupportActionBar(toolbar);
        activity = this;

        email_et = findViewById(R.id.email);
        password_et = findViewById(R.id.password);

        next = findViewById(R.id.sign_up);
        privacypolicy = findViewById(R.id.privacypolicy);
        privacy_policy_te = activity.getResources().getString(R.string.accept_and_continue);
        // Each range runs from the phrase's first index to that index plus its length; e.g. if key
        // starts at 30, its spans cover 30 to 44 for its 14 characters.
        int start = privacy_policy_te.indexOf(key);
        int end = start + key.length();
        int start1 = privacy_policy_te.indexOf(key1);
        int end1 = start1 + key1.length();
        SpannableStringBuilder style=new SpannableStringBuilder(privacy_policy_te);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacypolicy_bule)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色
        // Sizes are in density-independent pixels because the second argument is true.
        style.setSpan(new AbsoluteSizeSpan(14,true),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new TextClick(),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字点击事件
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacypolicy_bule)),start1,end1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色
        style.setSpan(new AbsoluteSizeSpan(14,true),start1,end1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new TextClick1(),start1,end1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字点击事件

        // Taps on the text reach the ClickableSpans only through LinkMovementMethod; without it
        // the links would not respond.
        privacypolicy.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        privacypolicy.setText(style);//设置内容

        // Gives the email field focus when the screen opens.
        email_et.setFocusable(true);
        email_et.setFocusableInTouchMode(true);
        email_et.requestFocus();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeInputMethodManage(activity);
                // Any tap while isWait is false does nothing, so at most one query runs at a time.
                if(isWait){
                    isWait = false;
                    email = email_et.getText().toString();
                    passWord = password_et.getText().toString();

                    // Only the first failing check is reported, and each failure reopens isWait.
                    if(email == null || email.trim().length() <= 0){
                        Utils.showToast(activity, "Email address is missing.");
                        isWait = true;
                    }else if(!isEmail(email)){
                        Utils.showToast(activity, "Email is invalid.");
                        isWait = true;
                    }else if(passWord == null || passWord.trim().length() <= 0){
                        Utils.showToast(activity, "Password is missing.");
                        isWait = true;
                    }else {
                        progressDialog = ProgressDialog.show(activity, null, "Sign up...");
                        // Looks up existing users whose email column equals the address; a
                        // non-empty result means the address is taken.
                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        query.whereEqualTo("email", email);
                        query.findInBackground(new FindCallback<ParseUser>() {
                            public void done(List<ParseUser> parseUsers, ParseException e) {
                                // The dialog is dismissed only while the activity is alive, since
                                // the query can finish after the screen has closed.
                                if(!activity.isFinishing() && !activity.isDestroyed()){
                                    if(progressDialog != null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                }
                                if (e == null) {
                                    if(parseUsers.size() > 0){
                                        Utils.showToast(activity, "Email address has been taken.");
                                        isWait = true;
                                    }else{
                                        // Email and password travel to ProfileActivity as extras;
                                        // no account is created on this screen.
                                        Intent intent = new Intent();
                                        intent.setClass(SignUpActivity.this, ProfileActivity.class);
                                        intent.putExtra("email", email);
                                        intent.putExtra("passWord", passWord);
                                        startActivity(intent);
                                        // Slides the next screen in with right_into and gives this
                                        // one no exit animation.
                                        overridePendingTransition(R.anim.right_into, 0);
                                        // isWait is reopened so that coming back with Back allows
                                        // another attempt.
                                        isWait = true;
                                    }
                                }else {
                                    // Any query error gives a generic retry message.
                                    Utils.showToast(activity, "Please try again later.");
                                    isWait = true;
                                }

                            }
                        });
                    }
                }

            }
        });

        // Both listeners return false, leaving touch handling entirely to the fields.
        email_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Utils.closeInputMethodManage(activity);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the privacy policy URI from resources in whatever app handles ACTION_VIEW; a failure
     * such as no handler is caught and only logged.
     */
    class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            try {
                Intent intent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(activity.getString(R.string.privacy_policy_uri)));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same as TextClick, but for the terms of service URI.
     */
    class TextClick1 extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            try {
                Intent intent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(activity.getString(R.string.terms_of_service_uri)));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Keep in step with the pattern in SignInActivity so both screens accept the same addresses.
     * Top-level domains may be longer than four letters (e.g. .travel, .museum).
     */
    private boolean isEmail(String email){
        Pattern p = Pattern.compile("^([A-Z0-9a-z._%+-]+)@(([A-Za-z0-9.-]+\\.)+)([A-Za-z]{2,})(\\]?)$");
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
