/*
 * Robolectric tests of the settings screen: passcode on and off, currency, week start, date
 * format, sign out and quick view. Each test opens SettingsActivity, taps preference rows through
 * click(), works the dialog or screen that opens, then checks the stored preferences, the
 * preference summaries and which activity a new StartActivity launches. passcodeScreen() runs a
 * passcode screen by hand and hands its result back to the settings, so onActivityResult runs as
 * on a device. tearDown() restores the static currency index and logs out, since these values
 * outlive a test.
 */
package com.obrevio.hourskeeper.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.clients.ClientsAdapter;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.login.CheckPassCodeActivity;
import com.obrevio.hourskeeper.login.LoginActivity;
import com.obrevio.hourskeeper.login.StartActivity;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences sp = Utils.getSharedPreferences(TestData.app());

    @After
    public void tearDown() {
        // Index 148 is the currency the other tests expect; the currency test changes this static
        // value.
        Entity.currencyIndex = 148;
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SettingsActivity openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static SettingFragment fragment(Activity activity) {
        return (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.setting_frame);
    }

    /** Taps the row of the preference in the settings list. */
    static void click(Activity activity, String key) {
        // Rows are matched by identity against the list adapter, because the fragment gives no
        // position for a key.
        Preference preference = fragment(activity).findPreference(key);
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no row " + key);
    }

    private static boolean passcodeChecked(Activity activity) {
        return ((CheckBoxPreference) fragment(activity).findPreference("passcode")).isChecked();
    }

    /** Taps the passcode box and types each code on the screen it opens; returns that screen. */
    private static Activity passcodeScreen(SettingsActivity settings, int requestCode, String... codes) {
        click(settings, "passcode");
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Request code 13 opens the screen that sets a passcode; any other code opens the one that
        // removes it.
        Class<? extends Activity> type = requestCode == 13 ? PassCodeActivity.class : ResetPasscodeActivity.class;
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        // Each text typed into passedit11 counts as one entry of the code: set, then confirm.
        for (String code : codes) {
            ((EditText) screen.findViewById(R.id.passedit11)).setText(code);
        }
        // A screen that has not finished itself is cancelled with Back, so it still yields a
        // result code.
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        // The result code is passed back by hand so the settings can update the preference as on a
        // device.
        shadowOf(settings).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        return screen;
    }

    @Test
    public void passcodeOnAsksForItAtLaunchAndOffOpensWithoutIt() throws Exception {
        TestData.signUp();
        SettingsActivity settings = openSettings();

        // Cancelling leaves it unset; two different entries set nothing.
        passcodeScreen(settings, 13);
        assertNull(sp.getString("passcode", null));
        assertFalse(passcodeChecked(settings));
        passcodeScreen(settings, 13, "1234", "4321");
        assertNull(sp.getString("passcode", null));

        passcodeScreen(settings, 13, "1234", "1234");
        assertEquals("1234", sp.getString("passcode", null));
        assertTrue(passcodeChecked(settings));
        // With a passcode stored, launching the app goes first to the passcode check.
        assertEquals(CheckPassCodeActivity.class.getName(), startedByLaunch());

        // A wrong passcode keeps it on; the right one turns it off.
        passcodeScreen(settings, 14, "1111");
        assertEquals("1234", sp.getString("passcode", null));
        assertTrue(passcodeChecked(settings));
        passcodeScreen(settings, 14, "1234");
        assertFalse(sp.contains("passcode"));
        assertFalse(passcodeChecked(settings));
        assertEquals(MainActivity.class.getName(), startedByLaunch());
    }

    private static String startedByLaunch() {
        // Builds the launch activity and returns the class of the activity it starts next.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pickedCurrencyIsStoredAndAmountsShowItsSign() {
        // A fresh user id makes Acme the only client in the list.
        MyApplication.userId = System.nanoTime();
        TestData.client("Acme", 25);
        SettingsActivity settings = openSettings();
        click(settings, "currency");
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        CurrencyAdapter adapter = (CurrencyAdapter) list.getAdapter();
        assertEquals(Entity.CURRENCY_SIGN.length, adapter.getCount());
        // The tick marks only the current currency: index 148 at first, not 43.
        assertEquals(View.VISIBLE, adapter.getView(148, null, list).findViewById(R.id.choise_iv).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(43, null, list).findViewById(R.id.choise_iv).getVisibility());

        list.performItemClick(null, 43, 43);
        // Picking 43 updates the summary, the stored int and the static index that formats
        // amounts.
        assertEquals("€- Euro (EUR)", fragment(settings).findPreference("currency").getSummary());
        assertEquals(43, sp.getInt("currency", 148));
        assertEquals(43, Entity.currencyIndex);
        ClientsAdapter clients = new ClientsAdapter(settings);
        clients.setAdapterData(ClientsDao.getClientsList(settings, MyApplication.userId));
        TextView rate = clients.getView(0, null, list).findViewById(R.id.rate_tv);
        // The client list formats Acme's rate 25 with the picked sign.
        assertEquals("€25.00/h", rate.getText().toString());
    }

    @Test
    public void weekStartAndDateFormatAreStoredForTheirReaders() {
        final int[] broadcasts = {0};
        // Counts each broadcast sent on the change_firstdayofweek action.
        LocalBroadcastManager.getInstance(TestData.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("change_firstdayofweek"));
        SettingsActivity settings = openSettings();

        click(settings, "start_week");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.monday).performClick();
        idle();
        // Monday is stored as 2 and the default as 1, matching the Calendar day constants.
        assertEquals(2, sp.getInt("firstdayofweek", 1));
        assertEquals("Monday", fragment(settings).findPreference("start_week").getSummary());
        // A single pick sends exactly one broadcast and closes the dialog.
        assertEquals(1, broadcasts[0]);
        assertFalse(dialog.isShowing());

        click(settings, "date_format");
        dialog = ShadowDialog.getLatestDialog();
        TextView third = dialog.findViewById(R.id.radio3);
        third.performClick();
        // The third option is stored as index 2, and its own label, a year-first date, becomes the
        // summary.
        assertEquals(2, sp.getInt("intDate", 0));
        assertEquals(third.getText(), fragment(settings).findPreference("date_format").getSummary());
        assertTrue(third.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d"));
    }

    @Test
    public void signOutReturnsToTheStartScreensWithoutTheUser() throws Exception {
        TestData.signUp();
        TestData.app().getSharedPreferences("msp", Context.MODE_PRIVATE).edit()
                .putBoolean("ShowSet_Menu", true).commit();
        MyApplication.isBuyPro = true;
        SettingsActivity settings = openSettings();

        click(settings, "sign_out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(ParseUser.getCurrentUser());
        assertFalse(MyApplication.isBuyPro);
        // Signing out clears the purchase flag and every key of the msp preferences.
        assertTrue(TestData.app().getSharedPreferences("msp", Context.MODE_PRIVATE).getAll().isEmpty());

        // The start screen is started only after a delay, so the clock is moved on three seconds
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent start = shadowOf(settings).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The start screen opens as a fresh task that replaces the settings, and without a user
        // the launch now goes to login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        assertEquals(LoginActivity.class.getName(), startedByLaunch());
    }

    @Test
    public void quickViewTappedJustBeforeLeavingIsStillTurnedOn() throws Exception {
        sp.edit().putInt("quickview", 0).commit();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        click(settings.get(), "quickview");
        // The activity is torn down right after the tap, so the stored value may arrive later; the
        // loop polls in real time for up to ten seconds.
        settings.pause().stop().destroy();
        long end = System.currentTimeMillis() + 10_000;
        while (sp.getInt("quickview", 0) != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, sp.getInt("quickview", 0));
    }
}
