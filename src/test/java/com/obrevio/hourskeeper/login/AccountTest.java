/*
 * Drives the account screens end to end under Robolectric against a Parse server. The tests check
 * screen hand-offs, the toasts shown when the server refuses a request, the signed-in Parse user
 * and the local user rows. Each test clicks through real activities; the Screens helpers pump the
 * main looper until a server answer yields a toast or a started activity, then build the next
 * activity from that intent. Most tests begin with no Parse session, so that a fresh account can
 * be created or signed into. The reset test also reads the server's mail log to confirm that a
 * reset mail was written.
 */
package com.obrevio.hourskeeper.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.parseobject.User;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

/** Sign up, sign in, password reset and the storage prompt, against the Parse backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signUpCreatesAccountThenRefusesTheTakenEmail() throws Exception {
        // Clearing any cached session first means the sign-up screen is reached with no current
        // user.
        ParseUser.logOut();
        // The first eight characters of a random UUID are hex digits with no hyphen, so each run
        // registers a new address of the form u plus eight hex digits at example.com.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        SignUpActivity signUp = openSignUp();
        fill(signUp, email, "secret123");
        signUp.findViewById(R.id.sign_up).performClick();
        // Sign-up completes only after the server answers, so this polls until the activity has
        // started another screen and returns that intent.
        Intent toProfile = Screens.waitForStart(signUp);
        ProfileActivity profile = Screens.open(toProfile);
        // The profile screen shows the address that was entered at sign-up.
        assertEquals(email, text(profile, R.id.email));

        ((EditText) profile.findViewById(R.id.first_name)).setText("Ann");
        // Pressing start saves the profile and leads to the main screen, flagged as a first
        // sign-in.
        profile.findViewById(R.id.start).performClick();
        Intent main = Screens.waitForStart(profile);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("first_sign_in", false));
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        // The app's current local user id must be the one stored for this Parse object id, which
        // ties the Parse account to the local user table.
        assertEquals(MyApplication.userId,
                UserDao.getUserIdByObjectId(profile, ParseUser.getCurrentUser().getObjectId()));
        // The first name typed on the profile screen must have reached the local personal-info
        // row.
        Cursor row = UserDao.getPersonalInfo(profile, MyApplication.userId);
        assertTrue(row.moveToFirst());
        assertEquals("Ann", row.getString(row.getColumnIndex("firstName")));
        row.close();

        // Logging out lets a second sign-up with the same address reach the server, which must
        // refuse it.
        ParseUser.logOut();
        SignUpActivity second = openSignUp();
        fill(second, email, "other123");
        second.findViewById(R.id.sign_up).performClick();
        // The refusal arrives asynchronously, so the looper is pumped until its toast is the
        // latest one.
        Screens.waitFor(() -> "Email address has been taken.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-up must start no screen.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void signInWithWrongThenRightPasswordThenStoragePrompt() throws Exception {
        // The later correct sign-in uses secret123, so the account TestData.signUp creates is
        // expected to have that password.
        String email = TestData.signUp();
        ParseUser.logOut();
        LoginActivity intro = Robolectric.buildActivity(LoginActivity.class).setup().get();
        intro.findViewById(R.id.sign_in).performClick();
        SignInActivity signIn = Screens.next(intro);

        fill(signIn, email, "wrong-pass");
        signIn.findViewById(R.id.sign_in).performClick();
        // A wrong password is answered with this toast and leaves the user on the sign-in screen.
        Screens.waitFor(() -> "Email and password don't match.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        fill(signIn, email, "secret123");
        signIn.findViewById(R.id.sign_in).performClick();
        Intent next = Screens.waitForStart(signIn);
        // A successful sign-in finishes both the intro and the sign-in screens.
        assertTrue(intro.isFinishing() && signIn.isFinishing());
        assertEquals(MyApplication.userId,
                UserDao.getUserIdByObjectId(signIn, ParseUser.getCurrentUser().getObjectId()));

        // First sign-in without the storage permission: the prompt, answered by the user.
        PermissionRequestActivity prompt = Screens.open(next);
        // Robolectric records the permission request without answering it, so the test first
        // checks that exactly one permission, storage write, was asked for.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(prompt).getLastRequestedPermission().requestedPermissions);
        // Granting at the application level makes later permission checks pass, which matches the
        // granted result passed to the callback below.
        shadowOf(prompt.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The user's answer is delivered by calling the callback directly, with request code 120
        // and a granted result.
        prompt.onRequestPermissionsResult(120, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent main = shadowOf(prompt).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After the prompt, the main screen is started with the login extra rather than
        // first_sign_in.
        assertTrue(main.getBooleanExtra("login", false));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void passwordIconAsksForAResetMail() throws Exception {
        String email = TestData.signUp();
        ParseUser.logOut();
        LoginActivity intro = Robolectric.buildActivity(LoginActivity.class).setup().get();
        intro.findViewById(R.id.sign_in).performClick();
        SignInActivity signIn = Screens.next(intro);
        EditText password = signIn.findViewById(R.id.password);
        long now = SystemClock.uptimeMillis();
        // A down touch followed by an up touch, two pixels in from the right edge at mid-height,
        // taps the icon at the end of the password field and opens the password helper.
        password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                password.getWidth() - 2, password.getHeight() / 2f, 0));
        password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                password.getWidth() - 2, password.getHeight() / 2f, 0));
        PasswordHelperActivity helper = Screens.next(signIn);

        ((EditText) helper.findViewById(R.id.email)).setText(email);
        helper.findViewById(R.id.submit).performClick();
        // The reset request goes through the server, so the test waits for the success toast.
        Screens.waitFor(() -> "Send email successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // When HOURSKEEPER_MAIL_LOG is set it gives the mail log path; otherwise a path relative
        // to the working directory is used.
        String log = System.getenv("HOURSKEEPER_MAIL_LOG");
        String mails = new String(Files.readAllBytes(
                Paths.get(log != null ? log : "stubs/parse-server/data/mails.log")));
        // The log holds JSON entries, and a passwordReset entry addressed to this account shows
        // that the mail was produced.
        assertTrue(mails.contains("\"kind\":\"passwordReset\",\"to\":\"" + email + "\""));
    }

    /**
     * Builds the intro screen and returns the sign-up screen that its sign-up button starts.
     */
    private static SignUpActivity openSignUp() throws Exception {
        LoginActivity intro = Robolectric.buildActivity(LoginActivity.class).setup().get();
        intro.findViewById(R.id.sign_up).performClick();
        return Screens.next(intro);
    }

    /**
     * The sign-up and sign-in layouts both use the email and password ids, so this one helper
     * fills either screen.
     */
    private static void fill(android.app.Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void emailWithALongTopLevelDomainSignsUpSignsInAndGetsAResetMail() throws Exception {
        ParseUser.logOut();
        // A six-letter top-level domain must pass sign-up, sign-in and reset alike.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.travel";
        SignUpActivity signUp = openSignUp();
        fill(signUp, email, "secret123");
        signUp.findViewById(R.id.sign_up).performClick();
        Intent toProfile = Screens.waitForStart(signUp);
        assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        // The profile screen receives the address as the email extra.
        assertEquals(email, toProfile.getStringExtra("email"));
        ProfileActivity profile = Screens.open(toProfile);
        profile.findViewById(R.id.start).performClick();
        Screens.waitForStart(profile);

        ParseUser.logOut();
        // Sign-in and the password helper are built directly here rather than through the intro,
        // because only their server round trips are being exercised.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        fill(signIn, email, "secret123");
        signIn.findViewById(R.id.sign_in).performClick();
        Screens.waitForStart(signIn);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());

        PasswordHelperActivity helper = Robolectric.buildActivity(PasswordHelperActivity.class).setup().get();
        ((EditText) helper.findViewById(R.id.email)).setText(email);
        helper.findViewById(R.id.submit).performClick();
        Screens.waitFor(() -> "Send email successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userRecordKeepsItsServerIdAndNoPlainPassword() throws Exception {
        String email = TestData.signUp();
        // Registration must come before new User(), so that the Parse SDK creates and returns this
        // subclass for the User class.
        ParseObject.registerSubclass(User.class);
        User user = new User();
        user.setAuthor(ParseUser.getCurrentUser());
        user.setEmail(email);
        user.setPassword("secret123");
        user.save();
        assertNotNull(user.getObjectId());
        // Reading the object back by its id returns what the server stored, not the local
        // instance.
        User stored = User.getQuery().get(user.getObjectId());
        assertEquals(email, stored.getEmail());
        // The stored password field must not contain the plain text that was set.
        assertFalse(stored.getPassword().contains("secret123"));
    }
}
