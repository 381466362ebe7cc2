/*
 * Collects four digits in a single EditText and mirrors how many were typed on four point images
 * and four underline images. Each time the fourth digit arrives, the field is emptied and the code
 * goes to onPassCodeEntered. Here that method asks for the code twice and saves it on a match.
 * ResetPasscodeActivity reuses this screen and the fields tv and sp, but overrides
 * onPassCodeEntered to check the stored code instead.
 */
package com.obrevio.hourskeeper.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

/**
 * Sets the passcode (request 13 of SettingFragment): four digits typed twice on the screen that
 * CheckPassCodeActivity uses to unlock. A match is stored as a String under "passcode" in the
 * store of Utils.getSharedPreferences; leaving the screen stores nothing.
 */
public class PassCodeActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    protected TextView tv;
    private EditText et;
    protected SharedPreferences sp;
    /**
     * There are four of each, and index i stands for digit i: the point shows that the digit was
     * typed, the line marks its slot.
     */
    private ImageView[] lines;
    private ImageView[] points;
    private LinearLayout ll;
    private InputMethodManager imm;
    /** The first entry, null until four digits were typed once. */
    private String firstPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_passcode_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Passcode");
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        setSupportActionBar(toolbar);
        sp = Utils.getSharedPreferences(this);
        imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        lines = new ImageView[]{findViewById(R.id.passwordline1), findViewById(R.id.passwordline2),
                findViewById(R.id.passwordline3), findViewById(R.id.passwordline4)};
        points = new ImageView[]{findViewById(R.id.passpoint1), findViewById(R.id.passpoint2),
                findViewById(R.id.passpoint3), findViewById(R.id.passpoint4)};
        et = findViewById(R.id.passedit11);
        tv = findViewById(R.id.title);
        tv.setText("Enter a new passcode");
        ll = findViewById(R.id.passlinear);
        // A touch on the digit row brings back the focus and the keyboard; returning false lets
        // the touch go on to other handlers.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et.requestFocus();
                imm.showSoftInput(et, 0);
                return false;
            }
        });

        et.setText("");
        et.requestFocus();
        imm.showSoftInput(et, 0);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // As on the unlock screen: a point per typed digit, the line of the next digit
                // highlighted.
                int index = editable.toString().length();
                for (int i = 0; i < 4; i++) {
                    points[i].setVisibility(i < index ? View.VISIBLE : View.INVISIBLE);
                    if (index < 4) {
                        lines[i].setImageResource(i == index ? R.mipmap.passline2 : R.mipmap.passline);
                    }
                }
                if (index == 4) {
                    String input = editable.toString().trim();
                    // Clearing the field first runs afterTextChanged again with length 0. That
                    // hides every point and highlights the first line, so the screen is reset
                    // before the input is handled, and the nested call never reaches this branch.
                    et.setText("");
                    onPassCodeEntered(input);
                }
            }
        });
    }

    /**
     * The first entry is kept and asked for again; a second entry that differs starts over.
     */
    protected void onPassCodeEntered(String input) {
        if (firstPass == null) {
            firstPass = input;
            tv.setText("Enter the passcode again");
        } else if (firstPass.equals(input)) {
            // commit writes before it returns, so the passcode is already stored when the result
            // reaches the caller.
            sp.edit().putString("passcode", input).commit();
            Utils.closeInputMethodManage(this);
            setResult(RESULT_OK);
            finish();
        } else {
            // Both entries are dropped, and the next four digits count as a new first entry.
            firstPass = null;
            tv.setText("Enter a new passcode");
            Toast.makeText(this, "Passcodes do not match, please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
