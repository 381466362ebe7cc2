/*
 * Shows a consent screen with privacy policy and terms links on first start, then hands off to
 * StartActivity. It reads frist_using from shared preferences, and StartActivity sets that to
 * false, so once StartActivity has run this screen forwards straight to it. Agreeing starts
 * StartActivity; declining only finishes this screen, so nothing is stored and the prompt returns
 * on the next launch. The two links are ClickableSpans over phrases found in a string resource,
 * each opening its URI in an external viewer.
 */
package com.obrevio.hourskeeper.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

public class StartBeforeUsing extends BaseAppCompatActivity {
    private TextView privacy_policy;
    private Context context;
    private RelativeLayout agree;
    private RelativeLayout unagree;
    private TextView textView48;
    private String privacy_policy_te ="";
    private String key = "Privacy Policy";
    private String key1 = "Terms of Use";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.start_before_uspermissions);
        SharedPreferences sp = Utils.
                getSharedPreferences(StartBeforeUsing.this);
        // Defaults to true, so a fresh install or cleared data shows the consent screen.
        boolean isFristUsing = sp.getBoolean("frist_using", true);
        if(!isFristUsing){
            // The layout set above is never used here; the screen closes right after starting
            // StartActivity.
            Intent intent = new Intent();
            intent.setClass(context,StartActivity.class);
            startActivity(intent);
            finish();
        }else {
            privacy_policy_te = context.getString(R.string.accept_and_continue);
            privacy_policy = findViewById(R.id.privacy_policy);
            agree = findViewById(R.id.re16);
            unagree = findViewById(R.id.re17);
            textView48 = findViewById(R.id.textView48);

            // Both phrases must occur in R.string.accept_and_continue, because a missing phrase
            // gives indexOf -1, which setSpan rejects. Each range ends at its index plus the
            // phrase length; e.g. a start of 20 for "Terms of Use" covers 20 to 32.
            int start = privacy_policy_te.indexOf(key);
            int end = start + key.length();
            int start1 = privacy_policy_te.indexOf(key1);
            int end1 = start1 + key1.length();
            SpannableStringBuilder style = new SpannableStringBuilder(privacy_policy_te);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacypolicy_bule)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色
            // Link text is drawn at 15 density-independent pixels because the second argument is
            // true.
            style.setSpan(new AbsoluteSizeSpan(15, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new TextClick(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字点击事件
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacypolicy_bule)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色
            style.setSpan(new AbsoluteSizeSpan(15, true), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new TextClick1(), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字点击事件

            privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            privacy_policy.setText(style);//设置内容

            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing records nothing itself; first use is marked over only when
                    // StartActivity runs.
                    Intent intent = new Intent();
                    intent.setClass(context, StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // Darken the label while the button is pressed
            unagree.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        textView48.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        textView48.setTextColor(context.getResources().getColor(R.color.text_black2));
                    }
                    // Returning false lets the click listener below still receive the tap.
                    return false;
                }
            });

            unagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        }
    }

    class TextClick1 extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Opens the terms URI via ACTION_VIEW; an exception, such as no app to handle it, is
            // caught and logged so the consent screen stays up.
            try {
                Intent intent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(context.getString(R.string.terms_of_service_uri)));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as TextClick1, but for the privacy policy URI.
     */
    class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            try {
                Intent intent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(context.getString(R.string.privacy_policy_uri)));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
