/*
 * Robolectric tests of the calendar screen, opened from MainActivity's drawer. Entries are written
 * straight to the database with TestData, then the activity is built and the tests check the month
 * grid, the selected day's list and totals, paging, the client filter, the first-weekday setting
 * and a tap that races a reload. Each test gives MyApplication.userId a fresh value and computes
 * the month's first day, which day() offsets from. The fragment loads on its own executor, so
 * settle() mixes main-looper idling with short real sleeps after every step that reloads data.
 */
package com.obrevio.hourskeeper.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.obrevio.hourskeeper.Entry.CreateEntryActivity;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
    /**
     * One hour in milliseconds; entry times are a day's start plus a number of hours.
     */
    private static final long HOUR = 3600000L;

    private MainActivity activity;
    private CalendarFragment fragment;
    private long monthStart;

    @Before
    public void setUp() {
        ParseUser.logOut();
        // The database lives across tests in one JVM: a user of its own keeps each test apart.
        MyApplication.userId = System.nanoTime();
        // monthStart is day 1 of the current month as Utils.resetCalendar normalizes it. Every
        // entry lands on days 3 to 11 of this month, which keeps them on the page the calendar
        // opens on.
        Calendar c = Utils.resetCalendar(System.currentTimeMillis());
        c.set(Calendar.DAY_OF_MONTH, 1);
        monthStart = c.getTimeInMillis();
    }

    /**
     * Day d of the current month; for example, day(3) + 9 * HOUR is nine hours into the 3rd.
     */
    private long day(int d) {
        Calendar c = Utils.resetCalendar(monthStart);
        c.set(Calendar.DAY_OF_MONTH, d);
        return c.getTimeInMillis();
    }

    /** Opens MainActivity and picks Calendar in the drawer. */
    private void show() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first screen's loads finish before the drawer switches to the calendar.
        settle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_calendar, 0);
        settle();
        // The calendar fragment is looked up by the tag "4" it was added under.
        fragment = (CalendarFragment) activity.getSupportFragmentManager().findFragmentByTag("4");
        // getNextStartedActivity removes each intent as it returns it. Draining the queue here
        // makes plusDay read the intent from the "+" tap and not an earlier start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the quick view start of onCreate
        }
    }

    /** The day "+" in the toolbar creates an entry on. */
    private long plusDay() {
        shadowOf(activity).clickMenuItem(R.id.add);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A tap on "+" must start CreateEntryActivity; the chosen day travels in the
        // "selectCalendr" extra, and 0 is returned if that extra is missing.
        assertEquals(CreateEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getLongExtra("selectCalendr", 0);
    }

    /** Runs the main looper for two seconds while the fragment's executor works. */
    private static void settle() {
        // Twenty rounds of 100 ms give two seconds of main-looper time. The 20 ms real sleeps let
        // the executor threads run and post their results. A load slower than this is missed, and
        // the views are then read stale.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private ViewGroup cell(int dayOfMonth) {
        ViewPager pager = fragment.getView().findViewById(R.id.mypager);
        // The pager adapter's static fragmentMap is keyed by pager position, so the current item
        // gives the month page on screen.
        View page = CalendarPagerAdapter.fragmentMap.get(pager.getCurrentItem()).getView();
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        // Only the grid's attached children are searched. If the day is not among them the method
        // returns null, and cellTime then throws a NullPointerException.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) grid.getChildAt(i);
            if (((TextView) child.findViewById(R.id.date_view)).getText().toString().equals("" + dayOfMonth)) {
                return child;
            }
        }
        return null;
    }

    private String cellTime(int dayOfMonth) {
        return ((TextView) cell(dayOfMonth).findViewById(R.id.time_view)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void monthPageShowsWorkedTimeOnTheDaysWithEntries() {
        String acme = TestData.client("Acme", 20);
        TestData.entry(acme, 20, day(3) + 9 * HOUR, day(3) + 11 * HOUR + 30 * 60000);
        TestData.entry(acme, 20, day(10) + 9 * HOUR, day(10) + 10 * HOUR);

        show();

        // 9:00 to 11:30 is 150 minutes, shown as "2h 30m"; the grid does not pad minutes, so one
        // hour shows "1h 0m". A day with no entries shows empty text.
        assertEquals("2h 30m", cellTime(3));
        assertEquals("1h 0m", cellTime(10));
        assertEquals("", cellTime(5));
    }

    @Test
    public void selectingADayListsItsEntriesWithTotalsAndPlusAddsOnIt() {
        String acme = TestData.client("Acme", 20);
        String bolt = TestData.client("Bolt", 10);
        TestData.entry(acme, 20, day(10) + 9 * HOUR, day(10) + 10 * HOUR);
        TestData.entry(bolt, 10, day(10) + 13 * HOUR, day(10) + 15 * HOUR);
        TestData.entry(bolt, 10, day(11) + 13 * HOUR, day(11) + 15 * HOUR);
        show();

        // A tap on the cell selects the day; settle waits while the day's entries load.
        cell(10).findViewById(R.id.parent_rl).performClick();
        settle();

        assertEquals(Utils.dateString(Utils.resetCalendar(day(10))), text(R.id.date));
        ListView list = fragment.getView().findViewById(R.id.listview);
        // Day 10 has two entries, and the entry on day 11 stays out of the list.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.on_entry).getVisibility());
        // 1h for Acme plus 2h for Bolt gives 3h. The panel pads minutes ("3h 00m"), unlike the
        // grid cell.
        assertEquals("3h 00m", text(R.id.worked_tv));
        // 1h at 20 plus 2h at 10 makes 20 + 20 = $40.00.
        assertEquals("$40.00", text(R.id.total_paid_tv));
        assertEquals(day(10), plusDay());
    }

    @Test
    public void pagingBackToTheCurrentMonthSelectsTodayForPlus() {
        show();
        ViewPager pager = fragment.getView().findViewById(R.id.mypager);
        // The test treats pager position 5000 as the current month and 5001 as the next. On
        // another month, "+" targets that month's first day.
        pager.setCurrentItem(5001);
        settle();
        assertEquals(nextMonthStart(), plusDay());

        pager.setCurrentItem(5000);
        settle();

        long today = Utils.resetCalendar(System.currentTimeMillis()).getTimeInMillis();
        // Back on the current month, "+" targets today and no longer day 1.
        assertEquals(today, plusDay());
        assertEquals(Utils.dateString(Utils.resetCalendar(today)), text(R.id.date));
    }

    private long nextMonthStart() {
        Calendar c = Utils.resetCalendar(monthStart);
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }

    @Test
    public void clientFilterHidesAClientsEntries() {
        String acme = TestData.client("Acme", 20);
        String bolt = TestData.client("Bolt", 10);
        TestData.entry(acme, 20, day(3) + 9 * HOUR, day(3) + 10 * HOUR);
        TestData.entry(bolt, 10, day(3) + 13 * HOUR, day(3) + 15 * HOUR);
        show();
        // Before filtering, day 3 sums Acme's 1h and Bolt's 2h.
        assertEquals("3h 0m", cellTime(3));

        shadowOf(activity).clickMenuItem(R.id.filter_client);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView clients = dialog.findViewById(R.id.listview);
        for (int i = 0; i < clients.getAdapter().getCount(); i++) {
            // Dialog rows are maps; the row whose "clientName" is Bolt is clicked to toggle it.
            // The negative button then closes the dialog, after which the grid counts only Acme's
            // 1h.
            if ("Bolt".equals(((Map<?, ?>) clients.getAdapter().getItem(i)).get("clientName"))) {
                clients.performItemClick(null, i, i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals("1h 0m", cellTime(3));
    }

    @Test
    public void changingTheFirstWeekdayRelabelsTheHeader() {
        show();
        // The header starts on Sunday when no first-weekday preference is stored.
        assertEquals("Sun", text(R.id.day_1));

        // commit() writes synchronously, so the fragment reads Monday when the broadcast reaches
        // it.
        Utils.getSharedPreferences(TestData.app()).edit().putInt("firstdayofweek", Calendar.MONDAY).commit();
        LocalBroadcastManager.getInstance(TestData.app()).sendBroadcast(new Intent("change_firstdayofweek"));
        settle();

        assertEquals("Mon", text(R.id.day_1));
        assertEquals("Sun", text(R.id.day_7));
        int firstDay = Utils.resetCalendar(monthStart).get(Calendar.DAY_OF_WEEK);
        RecyclerView grid = (RecyclerView) cell(1).getParent();
        // With Monday first, day 1 sits at (DAY_OF_WEEK − 2 + 7) % 7. A month starting on
        // Wednesday (4) gives (4 − 2 + 7) % 7 = 2, the third cell; a Sunday start (1) gives 6, the
        // last cell.
        assertEquals((firstDay - Calendar.MONDAY + 7) % 7, grid.getChildAdapterPosition(cell(1)));
    }

    @Test
    public void aTapDuringAReloadOpensTheEntryShown() throws Exception {
        long today = Utils.resetCalendar(System.currentTimeMillis()).getTimeInMillis();
        String acme = TestData.client("Acme", 20);
        long shown = TestData.entry(acme, 20, today + 10 * HOUR, today + 11 * HOUR);
        show();

        // A sync reloads the day, with an earlier entry first; the tap comes before it is shown.
        TestData.entry(acme, 20, today + 8 * HOUR, today + 9 * HOUR);
        // Queues a reload on the fragment's executor; its result reaches the list only through the
        // main looper.
        fragment.onDataSyncListener();
        // get() returns once the empty task has run. The main looper is not idled, so row 0 still
        // shows the 10:00 entry. After the reload the new 8:00 entry would be first, so the
        // assertion checks that the tap opens the entry that was on screen.
        fragment.myThread.submit(() -> { }).get();
        ((ListView) fragment.getView().findViewById(R.id.listview)).performItemClick(null, 0, 0);

        assertEquals(shown, shadowOf(activity).getNextStartedActivity().getLongExtra("_id", -1));
    }
}
