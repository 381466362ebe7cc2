/*
 * Drives the clock flows under Robolectric, building MainActivity, AddClockActivity,
 * ClientEntryActivity, nullActivity and NotificationService by hand from the intents each one
 * records, since Robolectric records started screens instead of launching them. The screens share
 * state through the clients table, where a nonzero beginTime marks a running clock, and through
 * NotificationService.threadTrue, keyed by the client's _id. Work that ends up on the main looper
 * is awaited with waitFor, which idles the looper between polls. The static helpers setClient,
 * clientScreen, text and waitFor are reused by EntryTest.
 */
package com.obrevio.hourskeeper.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.clients.ClientEntryActivity;
import com.obrevio.hourskeeper.dashboard.AddClockActivity;
import com.obrevio.hourskeeper.dashboard.DashboardFragment;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.SQLiteHelper;
import com.obrevio.hourskeeper.nullActivity;
import com.obrevio.hourskeeper.service.NotificationService;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeepernew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Dashboard clocks: clock in (E2), live pay (E1), discard (E3), clock in and out on the client's screen (E4). */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    /**
     * Currency sign in front of each amount the screens show, read per test from the current
     * currency index.
     */
    private String sign;

    @Before
    public void setUp() {
        // A fresh local user per test keeps other tests' clients out of the lists.
        MyApplication.userId = System.nanoTime();
        sign = Entity.CURRENCY_SIGN[Entity.currencyIndex];
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
        // posted UI work runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more at the end, so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    static void setClient(String uuid, ContentValues values) {
        // Writes client columns straight into the table to set rules, such as rounding, that
        // TestData.client does not take; every row with that uuid is updated.
        SQLiteHelper.getInstance(TestData.app()).getWritableDatabase().update("clients", values, "uuid = ?", new String[]{uuid});
    }

    static Intent clientScreen(String uuid, String name) {
        // Builds the intent the client screen reads: a client_data bundle with uuid, name and the
        // row's _id, which the tests later use as the threadTrue key and the notification id.
        Cursor c = ClientsDao.getClientDataByUuid(TestData.app(), uuid);
        c.moveToFirst();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("name", name);
        bundle.putInt("_id", c.getInt(c.getColumnIndex("_id")));
        c.close();
        return new Intent(TestData.app(), ClientEntryActivity.class).putExtra("client_data", bundle);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static long beginTime(String uuid) {
        Cursor c = ClientsDao.getClientDataByUuid(TestData.app(), uuid);
        c.moveToFirst();
        // A beginTime of 0 means no clock is running, as the discard test checks.
        long t = c.getLong(c.getColumnIndex("beginTime"));
        c.close();
        return t;
    }

    private static int entryCount(String uuid) {
        Cursor c = EntryDao.getEntryByClientUuid(TestData.app(), uuid);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Opens the app's main screen on its dashboard (section 0). */
    private static ActivityController<MainActivity> open() {
        // setup() runs create, start and resume; the idle then runs what those posted, so the
        // dashboard fragment exists before dashboard() looks it up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View dashboard(MainActivity main) {
        // Tag 0 is the dashboard section; its view is only there once the fragment's view has been
        // created.
        return main.getSupportFragmentManager().findFragmentByTag("0").getView();
    }

    /** The quick-view service, as the running app has it: MainActivity starts nullActivity, which starts it. */
    private static void startQuickView(MainActivity main) {
        // Takes the next activity MainActivity started as nullActivity's intent, so this must run
        // before anything else is started from the main screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        nullActivity starter = Robolectric.buildActivity(nullActivity.class, intent).setup().get();
        // startCommand(0, 1) follows create as the system would, with no flags and start id 1.
        Robolectric.buildService(NotificationService.class, shadowOf(starter).getNextStartedService()).create().startCommand(0, 1);
    }

    private static View firstRow(ListView listView) throws InterruptedException {
        // The footer is always there, so a clock row makes two.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        // A null convertView makes the adapter build a new row, so its texts reflect the adapter's
        // current item.
        return listView.getAdapter().getView(0, null, listView);
    }

    @Test
    public void clockInAtShowsPayOnDashboardAndClockOutStoresEntry() throws Exception {
        String uuid = TestData.client("Acme", 20);
        ContentValues round = new ContentValues();
        round.put("timeRoundTo", "Down to the hour");
        // Rounding down to the hour makes the pay on the row whole hours.
        setClient(uuid, round);
        ActivityController<MainActivity> main = open();
        startQuickView(main.get());
        dashboard(main.get()).findViewById(R.id.fab).performClick();
        // The FAB's intent is used to build the add-clock screen by hand, and the main screen is
        // paused as it would be behind it.
        Intent addClock = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        AddClockActivity add = Robolectric.buildActivity(AddClockActivity.class, addClock).setup().get();
        // Taps wait until the clock controls show.
        waitFor(() -> add.findViewById(R.id.clock_ll).getVisibility() == View.VISIBLE);
        Calendar start = Calendar.getInstance();
        // The start is two hours back and is entered through the date and then the time dialog, as
        // a user would.
        start.add(Calendar.HOUR_OF_DAY, -2);
        add.findViewById(R.id.clock_in_at).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date dialog's OK leads to the time dialog, so the looper is idled before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        // Confirming the time closes the add screen and stores the start as the client's
        // beginTime; hasClock is checked against that exact value.
        long begin = beginTime(uuid);
        assertTrue(EntryDao.hasClock(TestData.app(), uuid, begin));

        // Back on the dashboard, which reloads on resume.
        main.resume();
        ListView clocks = dashboard(main.get()).findViewById(R.id.clock_lv);
        View row = firstRow(clocks);
        assertEquals("Acme", text(row, R.id.client_tv));
        // Two hours at 20/h, rounded down to the hour.
        assertEquals(sign + "40.00", text(row, R.id.paid_tv));
        // The client's _id, the key of threadTrue, is taken from the user's only client.
        int clientId = Integer.parseInt(ClientsDao.getClientsList(TestData.app(), MyApplication.userId).get(0).get("_id").toString());
        // get returns a Boolean that is unboxed here, so a missing key would throw rather than
        // fail the assert.
        assertTrue(NotificationService.threadTrue.get(clientId));

        clocks.performItemClick(row, 0, 0);
        // Tapping the row starts the client's screen, built here from that intent with the main
        // screen paused behind it.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<ClientEntryActivity> screen = Robolectric.buildActivity(ClientEntryActivity.class, next).setup();
        ClientEntryActivity client = screen.get();
        waitFor(() -> client.findViewById(R.id.clock_ll).getVisibility() == View.VISIBLE);
        client.findViewById(R.id.clock_out).performClick();
        ListView entries = client.findViewById(R.id.listview);
        waitFor(() -> entries.getAdapter().getCount() == 1);
        View entry = entries.getAdapter().getView(0, null, entries);
        // After clock out the entry shows 2h 00m at 20/h; the entry list prints 40.0 with one
        // decimal, while the dashboard printed 40.00.
        assertEquals("2h 00m", text(entry, R.id.worked_tv));
        assertEquals(sign + "40.0", text(entry, R.id.paid_tv));
        assertEquals(View.GONE, client.findViewById(R.id.clock_ll).getVisibility());
        assertEquals(View.VISIBLE, client.findViewById(R.id.clock_in).getVisibility());
        // Clocking out ends the clock: the controls swap back to clock in, no clock remains at the
        // old begin time, and the quick-view flag for the client turns false.
        assertFalse(EntryDao.hasClock(TestData.app(), uuid, begin));
        assertFalse(NotificationService.threadTrue.get(clientId));
        screen.pause();
    }

    @Test
    public void clockInOnClientScreenThenDiscardOnDashboardWritesNoEntry() throws Exception {
        String uuid = TestData.client("Beta", 15);
        ActivityController<MainActivity> main = open();
        startQuickView(main.get());
        // The quick view is started first, then the main screen is paused while the client screen
        // is in front.
        main.pause();
        Intent intent = clientScreen(uuid, "Beta");
        ActivityController<ClientEntryActivity> screen = Robolectric.buildActivity(ClientEntryActivity.class, intent).setup();
        ClientEntryActivity client = screen.get();
        waitFor(() -> client.findViewById(R.id.clock_in).getVisibility() == View.VISIBLE);
        client.findViewById(R.id.clock_in).performClick();
        waitFor(() -> client.findViewById(R.id.clock_ll).getVisibility() == View.VISIBLE);
        // The action bar shows the name passed in the intent's bundle.
        assertEquals("Beta", client.getSupportActionBar().getTitle().toString());
        screen.pause();

        // Resuming the main screen reloads the dashboard, which now lists Beta's clock.
        main.resume();
        ListView clocks = dashboard(main.get()).findViewById(R.id.clock_lv);
        View row = firstRow(clocks);
        assertEquals("Beta", text(row, R.id.client_tv));
        // The long click is sent straight to the listener; the dialog it opens has a delete
        // control that discards the clock.
        clocks.getOnItemLongClickListener().onItemLongClick(clocks, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the footer is left, so the count is 1.
        assertEquals(1, clocks.getAdapter().getCount());
        assertEquals(0L, beginTime(uuid));
        // Discarding clears beginTime to 0 and writes no entry.
        assertEquals(0, entryCount(uuid));
        int clientId = intent.getBundleExtra("client_data").getInt("_id");
        assertFalse(NotificationService.threadTrue.get(clientId));
        main.pause();
    }

    @Test
    public void dailyRateClientKeepsWeeklyMultiplierOvertimeAfterRefresh() throws Exception {
        String uuid = TestData.client("Gamma", 20);
        ContentValues rules = new ContentValues();
        rules.put("timeRoundTo", "Down to the hour");
        rules.put("r_isDaily", 1);
        rules.put("isR_weekRate", 1);
        rules.put("weeklyOverFirstHour", 1);
        // Daily rate on, with weekly overtime after 1 h at 2x.
        rules.put("weeklyOverFirstTax", "2x");
        setClient(uuid, rules);
        // Starts a clock in the database two hours back, cut to a whole second, so the dashboard
        // finds it without the add screen.
        ClientsDao.updateClientBeginTime(TestData.app(), uuid, System.currentTimeMillis() / 1000 * 1000 - 2 * 3600000L, -1);

        ActivityController<MainActivity> main = open();
        ListView clocks = dashboard(main.get()).findViewById(R.id.clock_lv);
        // 2 h at 20/h, and the hour past the 1 h weekly threshold paid double: 40 + 20.
        assertEquals(sign + "60.00", text(firstRow(clocks), R.id.paid_tv));
        // Coming back to the dashboard from another section recomputes through refreshData, which builds new rows.
        Object loaded = clocks.getAdapter().getItem(0);
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_clients, 0);
        // idleFor advances the main looper's clock by 600 ms, so delayed posts from each section
        // switch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        nav.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> clocks.getAdapter().getItem(0) != loaded);
        // The same 60.00 after the rebuild shows the refresh path prices overtime as the first
        // load did.
        assertEquals(sign + "60.00", text(clocks.getAdapter().getView(0, null, clocks), R.id.paid_tv));
        main.pause();
    }

    @Test
    public void rowTappedWhileTheListRefreshesOpensTheClientItShows() throws Exception {
        String alpha = TestData.client("Alpha", 10);
        String beta = TestData.client("Beta", 10);
        // One hour back, cut to a whole second, for both clients.
        long begin = System.currentTimeMillis() / 1000 * 1000 - 3600000L;
        ClientsDao.updateClientBeginTime(TestData.app(), alpha, begin, -1);
        ClientsDao.updateClientBeginTime(TestData.app(), beta, begin, -1);
        ActivityController<MainActivity> main = open();
        DashboardFragment dashboard = (DashboardFragment) main.get().getSupportFragmentManager().findFragmentByTag("0");
        ListView clocks = dashboard.getView().findViewById(R.id.clock_lv);
        // Two clock rows plus the footer make three.
        waitFor(() -> clocks.getAdapter().getCount() == 3);
        View first = clocks.getAdapter().getView(0, null, clocks);
        String shown = text(first, R.id.client_tv);
        // The shown clock ends elsewhere, and the per-second refresh recomputes the list in the background.
        ClientsDao.updateClientBeginTime(TestData.app(), "Alpha".equals(shown) ? alpha : beta, 0L, -1);
        dashboard.refreshData();
        // Waits until the refresh has posted work to the main looper, then gives the background
        // work 200 ms more; the looper is not idled, so the adapter still holds both old rows.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Tapped before the main thread shows the new list: the tap acts on the row the user sees.
        clocks.performItemClick(first, 0, 0);
        // The started screen is for the client the tapped row showed, whichever of the two came
        // first.
        assertEquals(shown, shadowOf(main.get()).getNextStartedActivity().getBundleExtra("client_data").getString("name"));
        // Once waitFor idles the looper, the new list appears: one clock plus the footer.
        waitFor(() -> clocks.getAdapter().getCount() == 2);
        main.pause();
    }

    @Test
    public void clockStartedAfterQuickViewCameUpWithNotificationsOffShowsItsTime() throws Exception {
        String uuid = TestData.client("Delta", 12);
        // As in a new process, before any quick-view service has set the time format.
        Field format = NotificationService.class.getDeclaredField("decimalFormat");
        // The field is private and static, so it is made accessible and set with a null target.
        format.setAccessible(true);
        format.set(null, null);
        NotificationManager manager = TestData.app().getSystemService(NotificationManager.class);
        // Notifications are off while the quick view comes up.
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<MainActivity> main = open();
        startQuickView(main.get());
        main.pause();

        // Notifications turned on again, then a clock in on the client's screen.
        shadowOf(manager).setNotificationsEnabled(true);
        Intent intent = clientScreen(uuid, "Delta");
        ActivityController<ClientEntryActivity> screen = Robolectric.buildActivity(ClientEntryActivity.class, intent).setup();
        ClientEntryActivity client = screen.get();
        waitFor(() -> client.findViewById(R.id.clock_in).getVisibility() == View.VISIBLE);
        client.findViewById(R.id.clock_in).performClick();
        // The bundle's _id is also the id of the notification posted for the clock.
        int clientId = intent.getBundleExtra("client_data").getInt("_id");
        waitFor(() -> shadowOf(manager).getNotification(clientId) != null);
        Notification shown = shadowOf(manager).getNotification(clientId);
        // The text begins 00:00:0, so the elapsed time is formatted from zero and read within the
        // first ten seconds of the clock.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("00:00:0"));
        // Closes the notification so nothing for this client stays posted after the test.
        NotificationService.closeNotification(TestData.app(), clientId);
        screen.pause();
    }
}
