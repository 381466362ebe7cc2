package com.obrevio.hourskeeper.settings;

import android.os.Bundle;
import android.widget.Toast;

import com.obrevio.hourskeeper.tool.Utils;

/**
 * Turns the passcode off (request 14 of SettingFragment): the current passcode is asked for on
 * the same screen, and a match removes the "passcode" key, since an empty string would still
 * count as on. Leaving the screen keeps the passcode.
 */
public class ResetPasscodeActivity extends PassCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv.setText("Enter your passcode");
    }

    @Override
    protected void onPassCodeEntered(String input) {
        if (input.equals(sp.getString("passcode", null))) {
            sp.edit().remove("passcode").commit();
            Utils.closeInputMethodManage(this);
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "Passcode does not match, please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
