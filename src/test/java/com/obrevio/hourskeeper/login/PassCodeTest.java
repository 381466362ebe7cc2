/*
 * Exercises the passcode screens, which read the passcode and lockout state from the app's shared
 * preferences. A four-digit entry is checked as soon as it is typed. Each of the first six wrong
 * entries clears the field and shows a toast; the seventh finishes the screen, stores
 * flag_passcode as 1 and opens the lockout screen. StartActivity routes to the lockout screen
 * while that flag is set. Signing in there with the account password removes the passcode, resets
 * the flag and leads to the main screen.
 */
package com.obrevio.hourskeeper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Passcode unlock, the lockout after seven misses, and the re-login that clears it. */
@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {

    @Test
    public void rightPasscodeOpensTheMainScreen() {
        // commit writes synchronously, so the passcode is stored before the screen reads it.
        Utils.getSharedPreferences(TestData.app()).edit().putString("passcode", "1234").commit();
        CheckPassCodeActivity check = Robolectric.buildActivity(CheckPassCodeActivity.class).setup().get();
        assertEquals("Enter your passcode", ((TextView) check.findViewById(R.id.title)).getText().toString());
        ((EditText) check.findViewById(R.id.passedit11)).setText("1234");
        assertTrue(check.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sevenMissesLockOutAndSigningInClearsThePasscode() throws Exception {
        String email = TestData.signUp();
        SharedPreferences sp = Utils.getSharedPreferences(TestData.app());
        // With isFirstIn false and a stored passcode, the router opens the passcode check;
        // account_passcode names the account that the lockout screen later shows.
        sp.edit().putString("passcode", "1234").putString("account_passcode", email)
                .putBoolean("isFirstIn", false).commit();
        CheckPassCodeActivity check = Screens.next(
                Robolectric.buildActivity(StartActivity.class).setup().get());
        EditText code = check.findViewById(R.id.passedit11);
        // Each of misses one to six clears the field, shows the mismatch toast and keeps the
        // screen open.
        for (int miss = 1; miss <= 6; miss++) {
            code.setText("0000");
            assertEquals("", code.getText().toString());
            assertEquals("Passcode does not match, please try again!", ShadowToast.getTextOfLatestToast());
            assertFalse(check.isFinishing());
        }
        // The seventh miss triggers the lockout.
        code.setText("0000");
        assertTrue(check.isFinishing());
        // With a default of 0, this passes only if 1 was actually stored.
        assertEquals(1, sp.getInt("flag_passcode", 0));
        assertEquals(PassCodeErrorActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        // The lockout stays across launches.
        PassCodeErrorActivity locked = Screens.next(
                Robolectric.buildActivity(StartActivity.class).setup().get());
        assertTrue(((TextView) locked.findViewById(R.id.textView7)).getText().toString().contains(email));

        ((EditText) locked.findViewById(R.id.password)).setText("wrong-pass");
        locked.findViewById(R.id.sign_in).performClick();
        // A wrong password gets the sign-in mismatch toast and keeps the lockout screen open.
        Screens.waitFor(() -> "Email and password don't match.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(locked).getNextStartedActivity());

        ((EditText) locked.findViewById(R.id.password)).setText("secret123");
        locked.findViewById(R.id.sign_in).performClick();
        Intent main = Screens.waitForStart(locked);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After the sign-in, the passcode key is gone and flag_passcode reads 0 despite a default
        // of 1, so the flag was written as 0 rather than removed.
        assertNull(sp.getString("passcode", null));
        assertEquals(0, sp.getInt("flag_passcode", 1));
        // With both values cleared, the router goes straight to the main screen.
        StartActivity router = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotOnTheLockoutOpensTheReset() {
        PassCodeErrorActivity locked = Robolectric.buildActivity(PassCodeErrorActivity.class).setup().get();
        // Clicking textView2 on the lockout screen finishes it and opens the password helper.
        locked.findViewById(R.id.textView2).performClick();
        assertTrue(locked.isFinishing());
        assertEquals(PasswordHelperActivity.class.getName(),
                shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missesStillCountWhenTheScreenIsRecreated() {
        Utils.getSharedPreferences(TestData.app()).edit().putString("passcode", "1234").commit();
        ActivityController<CheckPassCodeActivity> screen =
                Robolectric.buildActivity(CheckPassCodeActivity.class).setup();
        for (int miss = 1; miss <= 6; miss++) {
            ((EditText) screen.get().findViewById(R.id.passedit11)).setText("0000");
        }
        // recreate destroys and rebuilds the activity; the six earlier misses must still count, so
        // one more miss locks the user out.
        screen.recreate();
        ((EditText) screen.get().findViewById(R.id.passedit11)).setText("0000");
        assertTrue(screen.get().isFinishing());
        assertEquals(PassCodeErrorActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
