/*
 * Robolectric tests of the form that creates a client. They fill in CreateClientActivity, run the
 * RateActivity it starts and hand its result back, pick options in the dialogs and popups it
 * opens, save, and then read the stored columns through ClientsDao and the rows in the clients
 * list. setRates, done and save wrap the steps each client needs. save expects the form to finish
 * with result code 3 and returns its clientId extra. Further tests cover a missing name and the
 * contacts permission requested before the picker opens.
 */
package com.obrevio.hourskeeper.clients;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateClientActivityTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens RateActivity from the form, types the rates (leaving each field as a user does) and saves. */
    private static void setRates(CreateClientActivity create, boolean daily, String value) {
        // A tap on the regular rate starts RateActivity; that intent is used to build the activity
        // here and later to route its result back.
        create.findViewById(R.id.regular_tv).performClick();
        Intent intent = shadowOf(create).getNextStartedActivity();
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
        if (daily) {
            rate.findViewById(R.id.daily_rate_cb).performClick();
        }
        // Daily mode fills all seven weekday fields; hourly mode fills the single rate field.
        int[] ids = daily ? new int[]{R.id.monday_et, R.id.tuesday_et, R.id.wednesday_et,
                R.id.thuresday_et, R.id.friday_et, R.id.saturday_et, R.id.sunday_et}
                : new int[]{R.id.rate_et};
        for (int id : ids) {
            EditText et = rate.findViewById(id);
            et.requestFocus();
            et.setText(value);
            rate.findViewById(R.id.et).requestFocus();
        }
        shadowOf(rate).clickMenuItem(R.id.save);
        ShadowActivity shadowRate = shadowOf(rate);
        assertEquals(1, shadowRate.getResultCode());
        // RateActivity must finish with result code 1. Robolectric does not pass results between
        // activities built separately, so receiveResult hands it to the form.
        shadowOf(create).receiveResult(intent, shadowRate.getResultCode(), shadowRate.getResultIntent());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void done(AlertDialog dialog) {
        // The negative button closes these option dialogs and keeps what was entered; idling lets
        // the form update its labels.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static long save(CreateClientActivity create) {
        shadowOf(create).clickMenuItem(R.id.save);
        assertTrue(create.isFinishing());
        assertEquals(3, shadowOf(create).getResultCode());
        // Returns −1 if the result has no clientId extra.
        return shadowOf(create).getResultIntent().getLongExtra("clientId", -1);
    }

    @Before
    public void newUser() {
        MyApplication.userId = System.nanoTime();
    }

    @Test
    public void createsHourlyAndDailyClients() throws InterruptedException {
        String sign = Entity.CURRENCY_SIGN[Entity.currencyIndex];

        // An hourly client of 1500 with weekly overtime paid as an amount.
        CreateClientActivity create = Robolectric.buildActivity(CreateClientActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.client_et)).setText("Hourly Co");
        setRates(create, false, "1500");
        assertEquals(sign + "1500.0", text(create, R.id.regular_tv));
        create.findViewById(R.id.weekly_overtime).performClick();
        AlertDialog weekly = latestDialog();
        weekly.findViewById(R.id.checkBox).performClick();
        ((EditText) weekly.findViewById(R.id.money_e1)).setText("15");
        ((EditText) weekly.findViewById(R.id.money_etime1)).setText("40");
        done(weekly);
        // The label combines the currency sign, the amount and the hour limit: 15 after 40 gives "
        // 15.0 after 40h".
        assertEquals(sign + " 15.0 after 40h", text(create, R.id.weekly_overtime));
        long hourlyId = save(create);

        // accessDate has whole seconds: let the clock pass the first client's before the second is saved.
        Cursor first = ClientsDao.getClientById(TestData.app(), hourlyId);
        first.moveToFirst();
        long firstAccessDate = first.getLong(first.getColumnIndex("accessDate"));
        first.close();
        // The list shows the newest client first, so equal accessDate values would leave the order
        // checked at the end undecided.
        while (Utils.getTime() <= firstAccessDate) {
            Thread.sleep(100);
        }

        // A client with daily rates of 1250, rounding up to 15 minutes, 2x daily overtime after
        // 10h picked from the second tier's popup, paid monthly on the 15th.
        create = Robolectric.buildActivity(CreateClientActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.client_et)).setText("Daily Co");
        setRates(create, true, "1250");
        assertEquals("Daily rate", text(create, R.id.regular_tv));
        create.findViewById(R.id.time_round).performClick();
        ListView rounding = latestDialog().findViewById(R.id.listview);
        // Item 6 of the rounding list is the one labelled "Up to 15 minutes", as the next
        // assertion shows.
        rounding.performItemClick(null, 6, 6);
        assertEquals("Up to 15 minutes", text(create, R.id.time_round));
        create.findViewById(R.id.daily_overtime).performClick();
        AlertDialog daily = latestDialog();
        daily.findViewById(R.id.rate_rl2).performClick();
        // The second tier's rate presets open in a popup window, not a dialog, so they are reached
        // through the application's latest popup.
        ListView presets = shadowOf((android.app.Application) TestData.app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // Preset 4 is the one stored as "2x", as the later column check shows.
        presets.performItemClick(null, 4, 4);
        ((EditText) daily.findViewById(R.id.time_et2)).setText("10");
        done(daily);
        assertEquals("2x after 10h", text(create, R.id.daily_overtime));
        create.findViewById(R.id.pay_period).performClick();
        AlertDialog period = latestDialog();
        // Spinner selection listeners run through the main looper, so each selection is idled
        // before the next one reads it.
        shadowOf(getMainLooper()).idle();
        ((android.widget.Spinner) period.findViewById(R.id.period_sp)).setSelection(3);
        shadowOf(getMainLooper()).idle();
        ((android.widget.Spinner) period.findViewById(R.id.end_sp1)).setSelection(14);
        shadowOf(getMainLooper()).idle();
        done(period);
        assertEquals("Monthly\nPeriod ends : 15", text(create, R.id.pay_period));
        long dailyId = save(create);

        Cursor c = ClientsDao.getClientById(TestData.app(), hourlyId);
        c.moveToFirst();
        assertEquals(1500.0, c.getDouble(c.getColumnIndex("ratePerHour")), 0);
        // The weekly overtime paid as an amount is stored as isR_weekRate 2.
        assertEquals(2, c.getInt(c.getColumnIndex("isR_weekRate")));
        assertEquals(15.0, c.getDouble(c.getColumnIndex("weeklyOverFirstMoney")), 0);
        assertEquals(40, c.getInt(c.getColumnIndex("weeklyOverFirstMoneyHour")));
        c.close();
        c = ClientsDao.getClientById(TestData.app(), dailyId);
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndex("r_isDaily")));
        // Two of the seven weekday rate columns are sampled; each holds the 1250 typed into every
        // field.
        assertEquals(1250.0, c.getDouble(c.getColumnIndex("r_wedRate")), 0);
        assertEquals(1250.0, c.getDouble(c.getColumnIndex("r_weekRate")), 0);
        assertEquals("Up to 15 minutes", c.getString(c.getColumnIndex("timeRoundTo")));
        assertEquals("2x", c.getString(c.getColumnIndex("dailyOverSecondTax")));
        assertEquals(10, c.getInt(c.getColumnIndex("dailyOverSecondHour")));
        assertEquals(4, c.getInt(c.getColumnIndex("payPeriodStly")));
        assertEquals(15, c.getInt(c.getColumnIndex("payPeriodNum1")));
        c.close();

        // Both rows in the list, newest first, at today's rate.
        MainActivity host = ClientsFragmentTest.host().get();
        ClientsFragmentTest.waitForRows(host, 2);
        assertEquals("Daily Co", ClientsFragmentTest.row(host, 0, R.id.client_name));
        // The rate column formats with grouping and two decimals, so 1250 shows as "1,250.00/h".
        assertEquals(sign + "1,250.00/h", ClientsFragmentTest.row(host, 0, R.id.rate_tv));
        assertEquals("Hourly Co", ClientsFragmentTest.row(host, 1, R.id.client_name));
        assertEquals(sign + "1,500.00/h", ClientsFragmentTest.row(host, 1, R.id.rate_tv));
    }

    @Test
    public void clientWithoutNameIsRefused() {
        CreateClientActivity create = Robolectric.buildActivity(CreateClientActivity.class).setup().get();
        shadowOf(create).clickMenuItem(R.id.save);
        // Saving without a name keeps the form open and shows a message dialog.
        assertFalse(create.isFinishing());
        assertEquals("Please enter the client name.",
                shadowOf(latestDialog()).getMessage().toString());
        // The fresh userId has no clients, so zero rows proves nothing was stored.
        assertEquals(0, ClientsDao.getClientsList(TestData.app(), MyApplication.userId).size());
    }

    @Test
    public void contactImportAsksForPermissionThenOpensThePicker() {
        CreateClientActivity create = Robolectric.buildActivity(CreateClientActivity.class).setup().get();
        create.findViewById(R.id.add_client).performClick();
        // The contacts button first asks for READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(create).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((android.app.Application) TestData.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not call back on its own, so the grant is made on the shadow
        // application and onRequestPermissionsResult is called with the request code it recorded.
        // After that the form must start an ACTION_PICK intent.
        create.onRequestPermissionsResult(shadowOf(create).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(create).getNextStartedActivity().getAction());
    }
}
