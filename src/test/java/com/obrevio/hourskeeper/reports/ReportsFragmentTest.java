/*
 * Robolectric tests of the reports screen. Each test seeds two clients with hourly rates and a few
 * entries, opens MainActivity, switches the drawer to the reports fragment, then reads the list
 * rows, the chart and the intents the screen starts. The helpers share the activity and fragment
 * fields that show() fills, so show() must run after the data is seeded and before list(), row()
 * or pick(). Loads finish only once settle() has run the main looper and let real time pass, so
 * steps that reload data are followed by it unless a test wants the reload unseen.
 */
package com.obrevio.hourskeeper.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportsFragmentTest {
    /**
     * One hour in milliseconds (60 × 60 × 1000). Entries are placed as hour offsets from today.
     */
    private static final long HOUR = 3600000L;

    private MainActivity activity;
    private ReportsFragment fragment;
    private long today;
    private String acme, bolt;

    @Before
    public void setUp() {
        ParseUser.logOut();
        // The database lives across tests in one JVM: a user of its own keeps each test apart.
        MyApplication.userId = System.nanoTime();
        // Both report settings start at 1 so every test opens the same report, which the tests
        // read as hours over the current week.
        MyApplication.reportDateCheck = 1;
        MyApplication.reportTypeCheck = 1;
        today = Utils.resetCalendar(System.currentTimeMillis()).getTimeInMillis();
        acme = TestData.client("Acme", 20);
        bolt = TestData.client("Bolt", 10);
        // Acme works 3h at rate 20 and Bolt 1h at rate 10: 3 of 4 hours gives 75% and 25%, and pay
        // is 60 against 10.
        TestData.entry(acme, 20, today + HOUR, today + 4 * HOUR);
        TestData.entry(bolt, 10, today + 5 * HOUR, today + 6 * HOUR);
    }

    /** Opens MainActivity and picks Reports in the drawer. */
    private void show() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_reports, 0);
        settle();
        fragment = (ReportsFragment) activity.getSupportFragmentManager().findFragmentByTag("5");
        // Empties the queue of started activities so that a later getNextStartedActivity returns
        // the one started by the test's own tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the quick view start of onCreate
        }
    }

    /** Taps the toolbar title and picks an option of the report popup (report_pop_view). */
    private void pick(int optionId) {
        activity.findViewById(R.id.title_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is a window of its own, outside the activity's view tree, so every root view
        // is searched for the option.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View option = windows.getRootView(name).findViewById(optionId);
            // isShown skips popups left hidden by an earlier pick() that still hold a view with
            // the same id.
            if (option != null && option.isShown()) {
                option.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("report popup not shown");
    }

    /** Sets a date of the custom range dialog through its date picker. */
    private static void pickDate(AlertDialog range, int id, int year, int month, int day) {
        range.findViewById(id).performClick();
        // The date field opens a DatePickerDialog on top of the range dialog, so it is the latest
        // dialog; confirming it writes the date back into the range dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper while the executors work. */
    private static void settle() {
        // Idling the looper alone does not wait for work on background threads, so ten rounds each
        // move the clock 100 ms and sleep 20 ms of real time, letting that work finish and post
        // its result back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private ListView list() {
        return fragment.getView().findViewById(R.id.listview);
    }

    /** Name, share and amount of the list's row (or footer) at position. */
    private String row(int position) {
        ListView list = list();
        // A null convertView makes the adapter build a fresh row; passing the last position yields
        // the totals footer.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.client_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.pc_tv)).getText() + " "
                + ((TextView) v.findViewById(R.id.data_tv)).getText();
    }

    /** A day of this month outside the week shown (the week starts on Sunday). */
    private long dayOutsideTheWeek() {
        // Moves back to the Sunday of this week, since DAY_OF_WEEK is 1 on Sunday. On a Wednesday
        // the 15th it goes back 3 days to the 12th.
        Calendar week = Utils.resetCalendar(today);
        week.add(Calendar.DATE, 1 - week.get(Calendar.DAY_OF_WEEK));
        Calendar month = Utils.resetCalendar(today);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // If the week starts after the 1st, the 1st lies before it; otherwise the week starts on
        // or before the 1st and ends within the first seven days, so the month's last day lies
        // after it.
        if (week.getTimeInMillis() > month.getTimeInMillis()) {
            return month.getTimeInMillis();
        }
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        return month.getTimeInMillis();
    }

    @Test
    public void weekGivesOneRowPerClientWithShareAndWorkedTime() {
        show();

        // Two client rows plus the totals footer.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Acme 75.00% 3h 00m", row(0));
        assertEquals("Bolt 25.00% 1h 00m", row(1));
        assertEquals("Total 100.00% 4h 00m", row(2));
        View colour = list().getAdapter().getView(1, null, list()).findViewById(R.id.color_category);
        // Each row's swatch uses the chart colour at its position, so the second row shows
        // chartColor[1].
        assertEquals(Entity.chartColor[1], ((ColorDrawable) colour.getBackground()).getColor());
        RelativeLayout chart = fragment.getView().findViewById(R.id.chart_view);
        assertEquals(GraphicalView.class, chart.getChildAt(0).getClass());
    }

    @Test
    public void switchingToPayAndToAMonthChangesTheRows() {
        long other = dayOutsideTheWeek();
        // Bolt gets 8 more hours on a day in this month but not in this week, so it counts only
        // once the month is picked.
        TestData.entry(bolt, 10, other + HOUR, other + 9 * HOUR);
        show();

        pick(R.id.amount_rb);
        // By pay Acme has 3 × 20 = $60 and Bolt 1 × 10 = $10; 60/70 rounds to 85.71%.
        assertEquals("Acme 85.71% $60.00", row(0));
        assertEquals("Bolt 14.29% $10.00", row(1));
        assertEquals("Total 100.00% $70.00", row(2));

        pick(R.id.month_rb);
        // Over the month Bolt has 10 + 80 = $90 against Acme's $60, so 90/150 = 60% and Bolt moves
        // to the top, as rows are sorted by amount.
        assertEquals("Bolt 60.00% $90.00", row(0));
        assertEquals("Acme 40.00% $60.00", row(1));
    }

    @Test
    public void customRangeCountsOnlyItsEntries() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2020, Calendar.MARCH, 1);
        long begin = c.getTimeInMillis();
        // The range ends at the last millisecond of the month. The entry at end + 1 starts on the
        // next day and must be left out, while the one ten days in is kept.
        c.set(2020, Calendar.MARCH, 31, 23, 59, 59);
        c.set(Calendar.MILLISECOND, 999);
        long end = c.getTimeInMillis();
        TestData.entry(bolt, 10, begin + 10 * 24 * HOUR, begin + 10 * 24 * HOUR + 2 * HOUR);
        TestData.entry(bolt, 10, end + 1, end + 1 + HOUR);
        show();

        pick(R.id.custom_rb);
        AlertDialog range = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        pickDate(range, R.id.start_date, 2020, Calendar.MARCH, 1);
        pickDate(range, R.id.end_date, 2020, Calendar.MARCH, 31);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // The title shows both ends of the picked range in the reportDate2 format.
        assertEquals(Utils.reportDate2(begin) + " - " + Utils.reportDate2(end),
                ((TextView) fragment.getView().findViewById(R.id.date_tv)).getText().toString());
        // left_iv is hidden while a custom range is shown.
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.left_iv).getVisibility());
        // Only Bolt's 2h entry falls in the range, so the list holds one row and the footer.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Bolt 100.00% 2h 00m", row(0));
    }

    @Test
    public void tappingARowListsThatClientsEntriesOfTheRange() {
        // Bolt's 3 more hours today give it 4 of 7 hours (57.14%). The entry 60 days back lies
        // outside the week and is not counted.
        TestData.entry(bolt, 10, today + 7 * HOUR, today + 10 * HOUR);
        TestData.entry(bolt, 10, today - 60 * 24 * HOUR, today - 60 * 24 * HOUR + HOUR);
        show();
        assertEquals("Bolt 57.14% 4h 00m", row(0));

        // A tap on a row starts EntryListActivity; the intent it gets is passed on to build that
        // screen.
        list().performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EntryListActivity entries = Robolectric.buildActivity(EntryListActivity.class, intent).setup().get();
        settle();

        ListView entryList = entries.findViewById(R.id.listview);
        ListAdapter adapter = entryList.getAdapter();
        // The entry list holds only Bolt's two entries of this week, newest first; the one 60 days
        // back is excluded there too.
        assertEquals(2, adapter.getCount());
        View newest = adapter.getView(0, null, entryList);
        assertEquals("3h 00m", ((TextView) newest.findViewById(R.id.worked_tv)).getText().toString());
        assertEquals("Bolt", ((androidx.appcompat.widget.Toolbar) entries.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aTapDuringAReloadOpensTheRowShown() throws Exception {
        show();
        assertEquals("Acme 75.00% 3h 00m", row(0));

        // A sync reloads the rows, Bolt now first; the tap comes before the reload is shown.
        TestData.entry(bolt, 10, today + 7 * HOUR, today + 10 * HOUR);
        // The sync queues a reload on myThread. Waiting on an empty task there gives the reload
        // time to run while the main looper stays idle, so its new rows are not yet in the list
        // when the tap lands.
        fragment.onDataSyncListener();
        fragment.myThread.submit(() -> { }).get();
        list().performItemClick(null, 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The tap must open the client shown at that row (Acme), not the first client of the
        // reload still waiting to be shown.
        assertEquals("Acme", intent.getBundleExtra("report_entry_data").getString("clientName"));
    }

    @Test
    public void aRecreatedViewShowsThePieChart() {
        show();
        // Detaching and attaching again destroys and rebuilds the fragment's view, so the chart
        // must be added anew to the new chart_view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        settle();

        RelativeLayout chart = fragment.getView().findViewById(R.id.chart_view);
        assertEquals(GraphicalView.class, chart.getChildAt(0).getClass());
    }
}
