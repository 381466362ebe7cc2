/*
 * Drives the pay period screens under Robolectric: the overview fragment (tag "2") inside
 * MainActivity, one client's ClientPayPeriodActivity and OvertimePayActivity. Clients and entries
 * are written straight through the DAOs under a per-test userId. Each test then builds the screen
 * and reads totals, rows and headers from its views. Each screen computes on its own myThread
 * executor and posts results back, so await drains the main looper, then that executor, then the
 * looper again before anything is read. Dates come from at and t, which build local-time calendars
 * with zeroed minutes, seconds and milliseconds.
 */
package com.obrevio.hourskeeper.payperiod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obrevio.hourskeeper.MainActivity;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.db.SQLiteHelper;
import com.obrevio.hourskeeper.invoices.CreateInvoiceActivity;
import com.obrevio.hourskeeper.settings.ExportActivity;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class PayPeriodTest {

    /**
     * The currency sign the screens prefix to every amount, so the expected strings match whatever
     * currency index is set.
     */
    private final String cur = Entity.CURRENCY_SIGN[Entity.currencyIndex];

    @Before
    public void ownUser() {
        // The database outlives one test in this JVM; a user of its own keeps each test's clients apart.
        MyApplication.userId = System.nanoTime();
    }

    /** P1, P2: overview rows and headers, then one client's period with a delete that stays. */
    @Test
    public void overviewByClientAndPeriodOpensThePeriodAndDeleteStays() throws Exception {
        // weekly from Monday (TestData's client), monthly paid on the 15th with 1.5x after 8h a day
        String weekly = TestData.client("Weekly", 10);
        // stly 4 with num1 15 is the monthly style paid on the 15th, according to the test's
        // comment; 0 rather than a Calendar stores payPeriodDate as 0.
        String monthly = client("Monthly", 20, 4, 15, 0);
        TestData.entry(weekly, 10, t(2026, 3, 10, 9), t(2026, 3, 10, 17));
        TestData.entry(weekly, 10, t(2026, 3, 12, 9), t(2026, 3, 12, 11));
        TestData.entry(weekly, 10, t(2026, 3, 17, 9), t(2026, 3, 17, 13));
        // 9:00 to 19:00 is 10 h, which is 8 h at the normal rate plus 2 h past the 8 h daily
        // threshold.
        overtimeEntry(monthly, 20, t(2026, 3, 2, 9), t(2026, 3, 2, 19));
        TestData.entry(monthly, 20, t(2026, 3, 20, 9), t(2026, 3, 20, 12));

        MainActivity host = payPeriodSection();
        PayPeriodFragment fragment = (PayPeriodFragment) host.getSupportFragmentManager().findFragmentByTag("2");
        await(fragment.myThread);
        View root = fragment.getView();
        ListView list = root.findViewById(R.id.exp_listview);
        ListAdapter adapter = list.getAdapter();

        // newest pay date first; the March 15 header sums both clients' periods ending then
        assertEquals(7, adapter.getCount());
        // The April 15 period holds only the 3 h entry on the 20th, so 3 h x 20 = 60.00.
        assertEquals("Pay date: " + Utils.dateString(at(2026, 4, 15, 0)) + "    " + cur + "60.00", header(list, 0));
        assertEquals("Monthly|March 16, 2026 - April 15, 2026|3h 00m|" + cur + "60.00", row(list, 1));
        // Only the 4 h entry on the 17th falls in the week that ends on the 22nd: 4 h x 10 =
        // 40.00.
        assertEquals("Pay date: " + Utils.dateString(at(2026, 3, 22, 0)) + "    " + cur + "40.00", header(list, 2));
        assertEquals("Weekly|March 16, 2026 - March 22, 2026|4h 00m|" + cur + "40.00", row(list, 3));
        // 100.00 for the weekly client plus 220.00 for the monthly client, both paid on the 15th,
        // gives 320.00.
        assertEquals("Pay date: " + Utils.dateString(at(2026, 3, 15, 0)) + "    " + cur + "320.00", header(list, 4));
        // Rows that share a header have no fixed order, so both are collected and checked by
        // content.
        List<String> rows = new ArrayList<>();
        rows.add(row(list, 5));
        rows.add(row(list, 6));
        assertEquals(true, rows.contains("Weekly|March 09, 2026 - March 15, 2026|10h 00m|" + cur + "100.00"));
        // 10 h x 20 = 200.00 plus a 0.5 x 20 premium on each of the 2 overtime hours (20.00) gives
        // 220.00.
        assertEquals(true, rows.contains("Monthly|February 16, 2026 - March 15, 2026|10h 00m|" + cur + "220.00"));
        View monthlyRow = adapter.getView(rows.get(0).startsWith("Monthly") ? 5 : 6, null, list);
        // The overtime line shows only the premium: 2 h x 20 x 0.5 = 20.00.
        assertEquals("OT: 2h 00m  " + cur + "20.00", text(monthlyRow, R.id.overtime));
        // 60 + 40 + 320 = 420.00 paid, and 8 + 2 + 4 + 10 + 3 = 27 h worked.
        assertEquals(cur + "420.00", text(root, R.id.totalpaid_tv));
        assertEquals("27h 00m", text(root, R.id.worked_tv));
        // Only the 10-hour monthly entry passes 8 h in a day, so 2 h of overtime in total and the
        // overtime block is shown.
        assertEquals("2h 00m", text(root, R.id.overtime_tv));
        assertEquals(View.VISIBLE, root.findViewById(R.id.overtime_data_rl).getVisibility());

        // a tap on the weekly row opens that client's period
        adapter.getView(rows.get(0).startsWith("Weekly") ? 5 : 6, null, list).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClientPayPeriodActivity.class.getName(), intent.getComponent().getClassName());
        ClientPayPeriodActivity activity = Robolectric.buildActivity(ClientPayPeriodActivity.class, intent).setup().get();
        await(activity.myThread);
        ListView entries = activity.findViewById(R.id.listview);
        // The week of March 9 holds the entries of the 10th and 12th; 8 h + 2 h = 10 h, and 10 h x
        // 10 = 100.00.
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals(Utils.dateString(at(2026, 3, 15, 0)), text(activity.getWindow().getDecorView(), R.id.paydate));
        assertEquals("10h 00m", ((TextView) activity.findViewById(R.id.total_worked)).getText().toString());
        assertEquals(cur + "100.00", ((TextView) activity.findViewById(R.id.total_paid)).getText().toString());

        // long-press the newest entry (March 12), Delete, confirm
        entries.getOnItemLongClickListener().onItemLongClick(entries, null, 0, 0);
        // The first dialog is the long-press menu; its Delete opens the confirmation AlertDialog,
        // whose positive button is clicked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // await first idles the looper so the posted confirm click runs and queues the delete
        // before the worker is drained.
        await(activity.myThread);
        assertEquals(1, entries.getAdapter().getCount());
        // Only the 8 h entry is left: 8 h x 10 = 80.00.
        assertEquals("8h 00m", ((TextView) activity.findViewById(R.id.total_worked)).getText().toString());
        assertEquals(cur + "80.00", ((TextView) activity.findViewById(R.id.total_paid)).getText().toString());

        // back from editing the other entry, the list is read again and the deleted one stays away
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        // A click on the remaining entry starts the editor with request code 7; returning
        // RESULT_OK makes the screen read its entries again.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, edit.requestCode);
        shadowOf(activity).receiveResult(edit.intent, android.app.Activity.RESULT_OK, null);
        await(activity.myThread);
        // The count is still 1 after the reread, so the delete reached the database and did not
        // only drop the row from the list.
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals("8h 00m", ((TextView) activity.findViewById(R.id.total_worked)).getText().toString());
    }

    /** P2 menu: export, invoice (within the free limit, then the upgrade prompt) and overtime pay. */
    @Test
    public void periodMenuStartsExportInvoiceAndOvertime() throws Exception {
        String uuid = TestData.client("Acme", 10);
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(TestData.entry(uuid, 10, t(2026, 3, 10, 9), t(2026, 3, 10, 17)));
        // The screen is built directly with the week's bounds and entry ids instead of being
        // reached through the overview.
        ClientPayPeriodActivity activity = weekOfMarch9(uuid, "Acme", ids);
        await(activity.myThread);

        shadowOf(activity).clickMenuItem(R.id.export_entries);
        Intent export = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(uuid, export.getStringExtra("clientUuid"));

        shadowOf(activity).clickMenuItem(R.id.overtime_pay);
        ShadowActivity.IntentForResult overtime = shadowOf(activity).getNextStartedActivityForResult();
        // Overtime is opened with request code 12 and a bundle carrying type 2 and the period's
        // end, midnight at the start of March 16.
        assertEquals(12, overtime.requestCode);
        Bundle pay = overtime.intent.getBundleExtra("overtimePay");
        assertEquals(2, pay.getInt("type"));
        assertEquals(t(2026, 3, 16, 0), pay.getLong("endTime"));

        shadowOf(activity).clickMenuItem(R.id.add_invoice);
        ShadowActivity.IntentForResult invoice = shadowOf(activity).getNextStartedActivityForResult();
        // The first invoice request, with no invoices stored yet, opens CreateInvoiceActivity with
        // request code 8.
        assertEquals(8, invoice.requestCode);
        assertEquals(CreateInvoiceActivity.class.getName(), invoice.intent.getComponent().getClassName());
        assertEquals("Acme", invoice.intent.getStringExtra("clientName"));

        // with two invoices the free version asks to upgrade instead
        for (int i = 0; i < 2; i++) {
            // Two invoices are stored for this client under the current user, which is the count
            // this test expects to trigger the upgrade prompt.
            InvoicesDao.insertInvoice(TestData.app(), uuid, "Invoice " + i, "", 0, 0, 10, 10, 0, 10,
                    t(2026, 4, 1, 0), "" + i, "", java.util.UUID.randomUUID().toString(), MyApplication.userId);
        }
        shadowOf(activity).clickMenuItem(R.id.add_invoice);
        // No activity starts this time; the upgrade dialog opens instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Upgrade to pro?", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** Quarterly periods follow the day of payPeriodDate: each entry lands once, in its own period. */
    @Test
    public void quarterlyPeriodsHoldTheirEntriesOnce() throws Exception {
        // stly 6 with num1 0 and a payPeriodDate of June 15, 2025, which the test's comment says
        // sets periods ending on the 15th every three months.
        String quarterly = client("Quarterly", 10, 6, 0, at(2025, 6, 15, 0));
        TestData.entry(quarterly, 10, t(2025, 3, 10, 9), t(2025, 3, 10, 10));
        // An entry on June 15 itself belongs to the period that ends that day, not to the next
        // one.
        TestData.entry(quarterly, 10, t(2025, 6, 15, 10), t(2025, 6, 15, 11));
        TestData.entry(quarterly, 10, t(2025, 9, 20, 9), t(2025, 9, 20, 10));

        MainActivity host = payPeriodSection();
        PayPeriodFragment fragment = (PayPeriodFragment) host.getSupportFragmentManager().findFragmentByTag("2");
        await(fragment.myThread);
        ListView list = fragment.getView().findViewById(R.id.exp_listview);

        // Three periods with one entry each give 3 headers and 3 rows, each 1 h x 10 = 10.00, for
        // 30.00 in total.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Quarterly|September 16, 2025 - December 15, 2025|1h 00m|" + cur + "10.00", row(list, 1));
        assertEquals("Quarterly|March 16, 2025 - June 15, 2025|1h 00m|" + cur + "10.00", row(list, 3));
        assertEquals("Quarterly|December 16, 2024 - March 15, 2025|1h 00m|" + cur + "10.00", row(list, 5));
        assertEquals(cur + "30.00", text(fragment.getView(), R.id.totalpaid_tv));
    }

    /** P3: overtime for a date of a chosen client, for its period (arrows) and for a custom range. */
    @Test
    public void overtimePayForDatePeriodAndCustomRange() throws Exception {
        String monthly = client("Monthly", 20, 4, 15, 0);
        // The 10-hour entry on March 2 has 2 h of overtime and the 9-hour entry on March 20 has 1
        // h.
        overtimeEntry(monthly, 20, t(2026, 3, 2, 9), t(2026, 3, 2, 19));
        overtimeEntry(monthly, 20, t(2026, 3, 20, 9), t(2026, 3, 20, 18));

        // from the main menu: no client yet
        OvertimePayActivity activity = overtimePayFromToolbar();
        await(activity.myThread);
        // Opened from the toolbar the screen has no client and shows 0 h until one is picked.
        assertEquals("Select Client", text(activity, R.id.client_name));
        assertEquals("0h 00m", text(activity, R.id.total_overtime));

        activity.findViewById(R.id.client_name).performClick();
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Position 0 is the only client this test's user owns.
        clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
        await(activity.myThread);
        assertEquals("Monthly(" + cur + "20.0/h)", text(activity, R.id.client_name));
        assertEquals("1.5x after 8h\n0x after 0h", text(activity, R.id.daily_content));

        activity.findViewById(R.id.date_tv).performClick();
        pickDate(2026, 3, 2);
        await(activity.myThread);
        // On March 2 alone: 2 h of overtime x 20 x 0.5 = 20.00.
        assertEquals("2h 00m", text(activity, R.id.total_overtime));
        assertEquals(cur + "20.00", text(activity, R.id.total_paid));

        // from a client's period, then one period on with the arrow
        Bundle bundle = new Bundle();
        bundle.putString("clientUuid", monthly);
        bundle.putString("clientName", "Monthly");
        // begin is February 16 at 0:00 and end is March 16 at 0:00, the period that ends on the
        // March 15 pay day, with type 2 as the period screen passes it.
        bundle.putLong("beginTime", at(2026, 2, 16, 0).getTimeInMillis());
        bundle.putLong("endTime", at(2026, 3, 16, 0).getTimeInMillis());
        bundle.putInt("type", 2);
        activity = Robolectric.buildActivity(OvertimePayActivity.class,
                new Intent().putExtra("overtimePay", bundle)).setup().get();
        await(activity.myThread);
        assertEquals("2h 00m", text(activity, R.id.total_overtime));
        // The next arrow moves one period forward to March 16 - April 15, which holds only the
        // March 20 entry: 1 h x 20 x 0.5 = 10.00.
        activity.findViewById(R.id.next_tv).performClick();
        await(activity.myThread);
        assertEquals("March 16, 2026 - April 15, 2026", text(activity, R.id.date_tv));
        assertEquals("1h 00m", text(activity, R.id.total_overtime));
        assertEquals(cur + "10.00", text(activity, R.id.total_paid));

        // custom range March 1 - March 31 through the mode popup
        activity.findViewById(R.id.date_type_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.custom).performClick();
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        range.findViewById(R.id.start_date).performClick();
        pickDate(2026, 3, 1);
        range.findViewById(R.id.end_date).performClick();
        pickDate(2026, 3, 31);
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity.myThread);
        assertEquals("March 01, 2026 - March 31, 2026", text(activity, R.id.date_tv));
        assertEquals("3h 00m", text(activity, R.id.total_overtime));
        // March 1-31 covers both entries: 2 h + 1 h = 3 h of overtime, and 3 x 20 x 0.5 = 30.00.
        assertEquals(cur + "30.00", text(activity, R.id.total_paid));
    }

    /** P3 Period mode, monthly, today on the pay day: the period begins the day after last month's pay day. */
    @Test
    public void monthlyPeriodBeginsTheDayAfterLastPayDay() throws Exception {
        Calendar today = Utils.resetCalendar(System.currentTimeMillis());
        // pay day today (up to the 28th, which every month has)
        int payDay = Math.min(today.get(Calendar.DAY_OF_MONTH), 28);
        String monthly = client("Monthly", 20, 4, payDay, 0);
        Calendar lastPayDay = (Calendar) today.clone();
        lastPayDay.add(Calendar.MONTH, -1);
        lastPayDay.set(Calendar.DAY_OF_MONTH, payDay);
        lastPayDay.set(Calendar.HOUR_OF_DAY, 9);
        Calendar end = (Calendar) lastPayDay.clone();
        end.add(Calendar.HOUR_OF_DAY, 10);
        // A 9:00-19:00 entry on last month's pay day has 2 h of overtime but lies in the period
        // that ends on that day.
        overtimeEntry(monthly, 20, lastPayDay.getTimeInMillis(), end.getTimeInMillis());
        // Today from 1:00 to 10:00 is 9 h, so 1 h of overtime in the current period.
        today.set(Calendar.HOUR_OF_DAY, 1);
        end = (Calendar) today.clone();
        end.add(Calendar.HOUR_OF_DAY, 9);
        overtimeEntry(monthly, 20, today.getTimeInMillis(), end.getTimeInMillis());

        OvertimePayActivity activity = overtimePayFromToolbar();
        activity.findViewById(R.id.client_name).performClick();
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
        await(activity.myThread);
        activity.findViewById(R.id.date_type_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.period).performClick();
        await(activity.myThread);
        // Only today's hour counts, so the period must start after last month's pay day rather
        // than on it.
        assertEquals("1h 00m", text(activity, R.id.total_overtime));
    }

    // ---- helpers ----

    /** The app's main screen on its pay period section, past the quick view it starts. */
    private static MainActivity payPeriodSection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pay, 0);
        // Idling the looper for 600 ms runs the delayed work of the quick view that opens at
        // start. Clearing started activities afterwards means later getNextStartedActivity calls
        // see only intents this test caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Overtime pay as the pay period section's toolbar menu opens it. */
    private static OvertimePayActivity overtimePayFromToolbar() {
        MainActivity main = payPeriodSection();
        shadowOf(main).clickMenuItem(R.id.overtime_pay);
        // The intent the menu click started is replayed into a real OvertimePayActivity, because
        // Robolectric only records started activities.
        return Robolectric.buildActivity(OvertimePayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static long t(int year, int month, int day, int hour) {
        return at(year, month, day, hour).getTimeInMillis();
    }

    private static Calendar at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so the result has 0 minutes, seconds and milliseconds. set
        // takes the month as Calendar's 0-based value, so at(2026, 3, 10, 9) is March 10, 09:00
        // local time.
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c;
    }

    /** A client with the given pay period and 1.5x daily overtime after 8 hours. */
    private static String client(String name, double rate, int stly, int num1, Object payPeriodDate) {
        // Only a Calendar sets payPeriodDate; any other value, such as 0, stores 0.
        long date = payPeriodDate instanceof Calendar ? ((Calendar) payPeriodDate).getTimeInMillis() : 0;
        // The rate is passed to all nine rate slots, with 8 and "1.5x" setting the daily overtime
        // rule from the comment above. The call returns the new row id, which is used to read back
        // the generated uuid.
        long id = ClientsDao.insertClient(TestData.app(), name, "", "", "", "", "", 8, "1.5x", 0, "None",
                0, date, num1, 31, stly, 0, rate, rate, rate, rate, rate, rate, rate, rate, rate, "None",
                0, "None", 0, "None", MyApplication.userId, 1, 0, 0, 0, 0);
        android.database.Cursor cursor = ClientsDao.getClientById(TestData.app(), id);
        cursor.moveToFirst();
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        cursor.close();
        return uuid;
    }

    /** An entry with 1.5x daily overtime after 8 hours. */
    private static void overtimeEntry(String clientUuid, double rate, long start, long end) {
        // Whole minutes are kept: 10 h gives 600, stored as the duration "10:00" with an amount of
        // 600 / 60 x rate, the base pay without the overtime premium.
        int minutes = (int) ((end - start) / 60000);
        EntryDao.insertEntry(TestData.app(), clientUuid, null, rate, rate, 8, 0, 0, 0, "1.5x", "None",
                "None", "None", start, end,
                minutes / 60 + ":" + String.format("%02d", minutes % 60), minutes / 60.0 * rate, "0:00",
                0, 0, "", 0, MyApplication.userId, 1, 0, 0, 0, 0, 0);
    }

    /** Runs what the main looper holds (dialog buttons post their clicks), then the screen's worker. */
    private static void await(ExecutorService executor) throws Exception {
        // The first idle runs clicks that dialog buttons post, so their work is queued before the
        // drain. get() on the empty task returns only after it runs, which on a single-thread
        // worker is after every task queued earlier. The last idle shows the results the worker
        // posted back.
        shadowOf(Looper.getMainLooper()).idle();
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month - 1 converts to Calendar's 0-based month; the idle then delivers the dialog's
        // posted callback.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String header(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.title);
    }

    private static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        // Joins client, date range, hours and pay with "|" so one assertEquals checks a whole row.
        return text(v, R.id.client_name) + "|" + text(v, R.id.date) + "|" + text(v, R.id.worked) + "|" + text(v, R.id.paid);
    }

    private static String text(View root, int id) {
        TextView tv = root.findViewById(id);
        // A missing view id fails here with a clear assertion rather than a NullPointerException
        // further on.
        assertNotNull(tv);
        return tv.getText().toString();
    }

    /** One client's period screen for the week of Mar 9, 2026, with the given entries. */
    private static ClientPayPeriodActivity weekOfMarch9(String uuid, String name, ArrayList<Long> ids) {
        Bundle bundle = new Bundle();
        bundle.putString("clientUuid", uuid);
        bundle.putSerializable("entryIds", ids);
        // The week runs from March 9 at 0:00 up to March 16 at 0:00, seven days with the end
        // excluded.
        bundle.putLong("beginTime", t(2026, 3, 9, 0));
        bundle.putLong("endTime", t(2026, 3, 16, 0));
        bundle.putString("clientName", name);
        return Robolectric.buildActivity(ClientPayPeriodActivity.class,
                new Intent().putExtra("entriesData", bundle)).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        // Looks up ids through the decor view so the same view lookup serves activities and
        // fragment roots.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Monthly on the 30th: April's period ends on Apr 30, February's on Feb 28, and no entry is counted twice. */
    @Test
    public void monthlyPayDay30PeriodsFollowEachMonthsLength() throws Exception {
        // Monthly with pay day 30: each period ends on the 30th, or on the month's last day when
        // it is shorter, so February's ends on the 28th and March's period begins on the 31st.
        String monthly = client("Monthly", 10, 4, 30, 0);
        TestData.entry(monthly, 10, t(2026, 3, 31, 9), t(2026, 3, 31, 10));
        TestData.entry(monthly, 10, t(2026, 4, 10, 9), t(2026, 4, 10, 10));
        TestData.entry(monthly, 10, t(2026, 4, 30, 9), t(2026, 4, 30, 10));
        overtimeEntry(monthly, 10, t(2026, 5, 15, 9), t(2026, 5, 15, 19));

        MainActivity host = payPeriodSection();
        PayPeriodFragment fragment = (PayPeriodFragment) host.getSupportFragmentManager().findFragmentByTag("2");
        await(fragment.myThread);
        ListView list = fragment.getView().findViewById(R.id.exp_listview);
        // Two periods hold entries, giving 2 headers and 2 rows.
        assertEquals(4, list.getAdapter().getCount());
        // May 1 - May 30 holds the 10-hour entry: 8 h x 10 + 2 h x 15 = 110.00.
        assertEquals("Monthly|May 01, 2026 - May 30, 2026|10h 00m|" + cur + "110.00", row(list, 1));
        // The March 31, April 10 and April 30 entries, 1 h each, all fall in the period ending
        // April 30: 3 h x 10 = 30.00.
        assertEquals("Monthly|March 31, 2026 - April 30, 2026|3h 00m|" + cur + "30.00", row(list, 3));
        assertEquals("13h 00m", text(fragment.getView(), R.id.worked_tv));

        // overtime pay from April's period, one period on and two back
        Bundle bundle = new Bundle();
        bundle.putString("clientUuid", monthly);
        bundle.putString("clientName", "Monthly");
        bundle.putLong("beginTime", t(2026, 3, 31, 0));
        // begin March 31 and end May 1 at 0:00 is the period ending on April 30.
        bundle.putLong("endTime", t(2026, 5, 1, 0));
        bundle.putInt("type", 2);
        OvertimePayActivity activity = Robolectric.buildActivity(OvertimePayActivity.class,
                new Intent().putExtra("overtimePay", bundle)).setup().get();
        await(activity.myThread);
        activity.findViewById(R.id.next_tv).performClick();
        await(activity.myThread);
        assertEquals("May 01, 2026 - May 30, 2026", text(activity, R.id.date_tv));
        assertEquals("2h 00m", text(activity, R.id.total_overtime));
        // Two steps back from May's period pass April's and land on March 1 - March 30, the period
        // after February's pay day on the 28th.
        activity.findViewById(R.id.last_tv).performClick();
        activity.findViewById(R.id.last_tv).performClick();
        await(activity.myThread);
        assertEquals("March 01, 2026 - March 30, 2026", text(activity, R.id.date_tv));

        // Period mode today: it begins the day after last month's pay day (Dec 1 on Dec 17)
        Calendar lastPayDay = Utils.resetCalendar(System.currentTimeMillis());
        // From the 1st to the 30th, last month's pay day is the previous one. On the 31st, this
        // month's 30th has already passed and is used instead.
        if (lastPayDay.get(Calendar.DAY_OF_MONTH) <= 30) {
            lastPayDay.add(Calendar.MONTH, -1);
        }
        // Clamping to the month's length puts a February pay day on its last day.
        lastPayDay.set(Calendar.DAY_OF_MONTH, Math.min(30, lastPayDay.getActualMaximum(Calendar.DAY_OF_MONTH)));
        lastPayDay.set(Calendar.HOUR_OF_DAY, 9);
        // This 10-hour entry sits on the pay day, so it closes the previous period and must not
        // count in the current one.
        overtimeEntry(monthly, 10, lastPayDay.getTimeInMillis(), lastPayDay.getTimeInMillis() + 10 * 3600000L);
        activity.findViewById(R.id.date_type_iv).performClick();
        // The mode goes to Date and then to Period, and the start date is then read from the
        // period the screen shows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.date).performClick();
        activity.findViewById(R.id.date_type_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.period).performClick();
        await(activity.myThread);
        lastPayDay.add(Calendar.DAY_OF_MONTH, 1);
        // The shown range must start the day after the pay day, and the pay-day entry contributes
        // no overtime.
        assertEquals(Utils.dateStringWithoutWeekday(lastPayDay), text(activity, R.id.date_tv).split(" - ")[0]);
        assertEquals("0h 00m", text(activity, R.id.total_overtime));
    }

    /** A sync refresh that waits for a busy database leaves the totals the previous refresh shows alone. */
    @Test
    public void refreshWaitingForTheDatabaseKeepsTheShownTotals() throws Exception {
        String weekly = TestData.client("Weekly", 10);
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(TestData.entry(weekly, 10, t(2026, 3, 10, 9), t(2026, 3, 10, 17)));
        MainActivity host = payPeriodSection();
        PayPeriodFragment fragment = (PayPeriodFragment) host.getSupportFragmentManager().findFragmentByTag("2");
        ClientPayPeriodActivity activity = weekOfMarch9(weekly, "Weekly", ids);
        await(fragment.myThread);
        await(activity.myThread);

        // one sync is read and waits to be shown; the next one waits on the database (a transaction holds it)
        fragment.onDataSyncListener();
        activity.syncData();
        fragment.myThread.submit(() -> { }).get();
        activity.myThread.submit(() -> { }).get();
        android.database.sqlite.SQLiteDatabase db = SQLiteHelper.getInstance(TestData.app()).getWritableDatabase();
        // The open transaction holds the database, so the second refreshes block on their workers.
        db.beginTransaction();
        try {
            fragment.onDataSyncListener();
            activity.syncData();
            // The sleep lets the blocked refreshes reach the database before the looper runs, so
            // the shown values must still be the first refresh's: 8 h x 10 = 80.00 on both
            // screens.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("8h 00m " + cur + "80.00 | 8h 00m " + cur + "80.00",
                    text(fragment.getView(), R.id.worked_tv) + " " + text(fragment.getView(), R.id.totalpaid_tv)
                            + " | " + text(activity, R.id.total_worked) + " " + text(activity, R.id.total_paid));
        } finally {
            // Ending the transaction frees the blocked workers, and the awaits below let them
            // finish before the test ends.
            db.endTransaction();
        }
        await(fragment.myThread);
        await(activity.myThread);
    }
}
