/*
 * Unlocks the app with a four-character passcode kept in shared preferences. onCreate loads the
 * stored passcode and the saved miss count, then wires a hidden EditText to four underline images
 * and four dot images that redraw as each character arrives. Once the entry reaches four
 * characters it is compared with the stored value: a match clears the miss count and opens
 * MainActivity, and a miss clears the field and saves the new count. After the seventh straight
 * miss the screen sets flag_passcode and hands over to PassCodeErrorActivity, where the user must
 * sign in with the account password.
 */
package com.obrevio.hourskeeper.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

public class CheckPassCodeActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private String password;
    /**
     * Failed attempts so far. It is saved under "passcode_count" after every miss and removed on
     * success or on lockout.
     */
    private int password_count=0;
    private InputMethodManager imm;
    /**
     * Underlines of the four slots: passline2 marks the slot the next character will go into, and
     * passline marks every other slot.
     */
    private ImageView line1,line2,line3,line4;
    /**
     * Dots shown over the slots already filled.
     */
    private ImageView point1,point2,point3,point4;
    private TextView tv;
    private EditText et;
    private LinearLayout ll;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_passcode_layout);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        sp= Utils.getSharedPreferences(this);
        // Misses are kept in the preferences, so rotating or relaunching this screen does not
        // start the count again.
        password_count=sp.getInt("passcode_count",0);
        password=sp.getString("passcode",null);
        imm= (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        line1=findViewById(R.id.passwordline1);
        line2=findViewById(R.id.passwordline2);
        line3=findViewById(R.id.passwordline3);
        line4=findViewById(R.id.passwordline4);
        point1=findViewById(R.id.passpoint1);
        point2=findViewById(R.id.passpoint2);
        point3=findViewById(R.id.passpoint3);
        point4=findViewById(R.id.passpoint4);
        et=findViewById(R.id.passedit11);
        tv=findViewById(R.id.title);
        tv.setText("Enter your passcode");
        ll=findViewById(R.id.passlinear);
        // Touching anywhere in the slot row focuses the hidden field again and reopens the
        // keyboard. Returning false lets the touch carry on to other handlers.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et.requestFocus();
                imm.showSoftInput(et,0);
                return false;
            }
        });

        // The field is cleared before the watcher is attached, so this reset draws nothing.
        et.setText("");
        et.requestFocus();
        imm.showSoftInput(et,0);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The length picks the state to draw: with 2 characters the first two dots show
                // and the third underline is marked. Lengths above 4 match no case and leave the
                // indicators as they are.
                int index=editable.toString().length();
                switch (index){
                    case 0:
                        line1.setImageResource(R.mipmap.passline2);
                        line2.setImageResource(R.mipmap.passline);
                        line3.setImageResource(R.mipmap.passline);
                        line4.setImageResource(R.mipmap.passline);
                        point1.setVisibility(View.INVISIBLE);
                        point2.setVisibility(View.INVISIBLE);
                        point3.setVisibility(View.INVISIBLE);
                        point4.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        line1.setImageResource(R.mipmap.passline);
                        line2.setImageResource(R.mipmap.passline2);
                        line3.setImageResource(R.mipmap.passline);
                        line4.setImageResource(R.mipmap.passline);
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.INVISIBLE);
                        point3.setVisibility(View.INVISIBLE);
                        point4.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        line1.setImageResource(R.mipmap.passline);
                        line2.setImageResource(R.mipmap.passline);
                        line3.setImageResource(R.mipmap.passline2);
                        line4.setImageResource(R.mipmap.passline);
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.VISIBLE);
                        point3.setVisibility(View.INVISIBLE);
                        point4.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        line1.setImageResource(R.mipmap.passline);
                        line2.setImageResource(R.mipmap.passline);
                        line3.setImageResource(R.mipmap.passline);
                        line4.setImageResource(R.mipmap.passline2);
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.VISIBLE);
                        point3.setVisibility(View.VISIBLE);
                        point4.setVisibility(View.INVISIBLE);
                        break;
                    // The underlines are not changed here, so they keep the state drawn for length
                    // 3 until the field is cleared.
                    case 4:
                        point1.setVisibility(View.VISIBLE);
                        point2.setVisibility(View.VISIBLE);
                        point3.setVisibility(View.VISIBLE);
                        point4.setVisibility(View.VISIBLE);
                        String tempPass=et.getText().toString();
                        // Only the typed entry is trimmed; the stored passcode is compared exactly
                        // as saved.
                        if(password.equals(tempPass.trim())){
                            Utils.closeInputMethodManage(CheckPassCodeActivity.this);
                            // Removing the count means the next unlock starts again from zero
                            // misses.
                            sp.edit().remove("passcode_count").commit();
                            Intent intent=new Intent();
                            intent.setClass(CheckPassCodeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            // Clearing the field calls this watcher again at once with length 0,
                            // which resets the indicators to the empty state before the count is
                            // updated.
                            et.setText("");
                            password_count++; // count failed attempts; after too many, require signing in again
                            // commit writes synchronously, so the count survives even if the
                            // screen is closed right after a miss.
                            sp.edit().putInt("passcode_count",password_count).commit();
                            // With a saved count of 0, misses 1 to 6 show the toast; the seventh
                            // miss makes the count 7, which is greater than 6 and locks the
                            // passcode.
                            if(password_count>6){
                                // flag_passcode is set to 1 here and set back to 0 by
                                // PassCodeErrorActivity after a successful sign-in.
                                sp.edit().putInt("flag_passcode",1).remove("passcode_count").commit();
                                Intent intent=new Intent();
                                intent.setClass(CheckPassCodeActivity.this, PassCodeErrorActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                Toast.makeText(CheckPassCodeActivity.this,"Passcode does not match, please try again!",Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
