/*
 * Covers creating, editing, paying and deleting entries through CreateEntryActivity,
 * EditEntryActivity and ClientEntryActivity, for a client Delta at 20/h that rounds down to the
 * hour. Screens are built from the intents the client screen starts, or from intents made here
 * carrying clientUuid or _id, and results are checked both on screen and in the entries table
 * through EntryDao. Time dialogs are driven with updateTime; hour and minute wheels get setValue
 * and then an explicit change-listener call, since NumberPicker.setValue does not notify the
 * listener. Waiting, reading text and building the client-screen intent reuse ClockTest's helpers.
 */
package com.obrevio.hourskeeper.entries;

import static com.obrevio.hourskeeper.entries.ClockTest.clientScreen;
import static com.obrevio.hourskeeper.entries.ClockTest.setClient;
import static com.obrevio.hourskeeper.entries.ClockTest.text;
import static com.obrevio.hourskeeper.entries.ClockTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.Entry.CreateEntryActivity;
import com.obrevio.hourskeeper.Entry.EditEntryActivity;
import com.obrevio.hourskeeper.clients.ClientEntryActivity;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Entries by hand (E5), edit and mark paid (E6), delete (E7), from the client's screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private String sign;
    private String uuid;
    /**
     * Set only by openClientScreen; backToClientScreen needs it to have run first.
     */
    private ActivityController<ClientEntryActivity> screen;
    private ListView entries;

    @Before
    public void setUp() throws Exception {
        MyApplication.userId = System.nanoTime();
        sign = Entity.CURRENCY_SIGN[Entity.currencyIndex];
        // A new userId before the client is made, so Delta is this user's only client, which the
        // client picker test relies on.
        uuid = TestData.client("Delta", 20);
        ContentValues round = new ContentValues();
        round.put("timeRoundTo", "Down to the hour");
        setClient(uuid, round);
    }

    private void openClientScreen() throws Exception {
        screen = Robolectric.buildActivity(ClientEntryActivity.class, clientScreen(uuid, "Delta")).setup();
        entries = screen.get().findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back on the client's screen after a screen it opened has finished. */
    private void backToClientScreen(int count) throws Exception {
        // The reload puts new rows in the adapter.
        Object before = entries.getAdapter().getCount() > 0 ? entries.getAdapter().getItem(0) : null;
        // Pausing and resuming runs the screen's reload, as returning from a finished child screen
        // would.
        screen.pause().resume();
        // With count 0 the identity check is skipped since no row exists; otherwise a new first
        // item shows the reload has landed rather than the old list.
        waitFor(() -> entries.getAdapter().getCount() == count
                && (count == 0 || entries.getAdapter().getItem(0) != before));
    }

    /**
     * Today at the given time with milliseconds cleared, so stored times compare exactly, as with
     * today(16, 45, 0) below.
     */
    private static long today(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void pickTime(View button, int hour, int minute) {
        button.performClick();
        // The click opens the time dialog; its OK is pressed and the looper idled so the screen
        // updates its texts.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CreateEntryActivity createEntry(Intent intent) throws Exception {
        CreateEntryActivity create = Robolectric.buildActivity(CreateEntryActivity.class, intent).setup().get();
        // The client name loads after setup, so the wait comes before any check.
        waitFor(() -> text(create.findViewById(android.R.id.content), R.id.client).equals("Delta"));
        // The rate field is prefilled with the client's 20, shown as 20.0.
        assertEquals("20.0", text(create.findViewById(android.R.id.content), R.id.rate_et));
        return create;
    }

    @Test
    public void entryByHandWithBreakIsRoundedAndPriced() throws Exception {
        openClientScreen();
        screen.get().findViewById(R.id.add_entry).performClick();
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(uuid, intent.getStringExtra("clientUuid"));
        CreateEntryActivity create = createEntry(intent);
        View content = create.findViewById(android.R.id.content);

        pickTime(create.findViewById(R.id.start_time_tv), 9, 0);
        // 9:00 to 17:10 is 8h 10m; with the 30 minute break below, 7h 40m is worked.
        pickTime(create.findViewById(R.id.end_time_tv), 17, 10);
        create.findViewById(R.id.break_time).performClick();
        Dialog breakDialog = ShadowDialog.getLatestDialog();
        NumberPicker minutes = breakDialog.findViewById(R.id.minute_wheel);
        minutes.setValue(30);
        // setValue does not notify, so the change from 0 to 30 is reported by hand before OK.
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 30);
        clickPositive(breakDialog);
        assertEquals("0h 30m", text(content, R.id.break_time));
        assertEquals("7h 40m", text(content, R.id.duration));

        shadowOf(create).clickMenuItem(R.id.save);
        assertTrue(create.isFinishing());
        // Save finishes the create screen; the client screen is then resumed and waits for the new
        // row.
        backToClientScreen(1);
        View row = entries.getAdapter().getView(0, null, entries);
        // 7h 40m rounded down to the hour, at 20/h.
        assertEquals("7h 00m", text(row, R.id.worked_tv));
        // 7 h at 20/h is 140, shown with one decimal.
        assertEquals(sign + "140.0", text(row, R.id.paid_tv));
    }

    @Test
    public void entryStartingInTheMinuteOfAnotherIsRefused() throws Exception {
        // The existing entry starts at 9:00:30, inside the 9:00 minute picked below, so the clash
        // is found by minute even though the seconds differ.
        TestData.entry(uuid, 20, today(9, 0, 30), today(10, 0, 0));
        CreateEntryActivity create = createEntry(new Intent(TestData.app(), CreateEntryActivity.class).putExtra("clientUuid", uuid));
        pickTime(create.findViewById(R.id.start_time_tv), 9, 0);
        pickTime(create.findViewById(R.id.end_time_tv), 11, 0);

        shadowOf(create).clickMenuItem(R.id.save);
        // The save is refused: the screen stays open, an alert explains, and the table still holds
        // one entry.
        assertFalse(create.isFinishing());
        assertEquals("You already have an entry with the Start Time you choose, please change it.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Cursor c = EntryDao.getEntryByClientUuid(TestData.app(), uuid);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void entryIsEditedMarkedPaidAndDeleted() throws Exception {
        long id = TestData.entry(uuid, 20, today(9, 0, 0), today(17, 10, 0));
        openClientScreen();
        waitFor(() -> entries.getAdapter().getCount() == 1);

        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        // The tapped row's intent carries the entry's _id.
        assertEquals(id, intent.getLongExtra("_id", 0));
        EditEntryActivity edit = Robolectric.buildActivity(EditEntryActivity.class, intent).setup().get();
        View content = edit.findViewById(android.R.id.content);
        waitFor(() -> text(content, R.id.client).equals("Delta"));
        edit.findViewById(R.id.pay_tv).performClick();
        // Tapping pay marks the entry paid and the control then reads Undo pay.
        assertEquals("Undo pay", text(content, R.id.pay_tv));
        // A changed time is rounded again by the client's rule: 8h 20m down to the hour.
        pickTime(edit.findViewById(R.id.end_time_tv), 17, 20);
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        // The edit screen finishes with result code 7.
        assertEquals(7, shadowOf(edit).getResultCode());
        Cursor c = EntryDao.getEntryById(TestData.app(), id);
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndex("isPaid")));
        assertEquals("8:00", c.getString(c.getColumnIndex("worked")));
        c.close();

        backToClientScreen(1);
        View row = entries.getAdapter().getView(0, null, entries);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ispaid_iv).getVisibility());
        // 8 h at 20/h is 160, and the paid icon shows.
        assertEquals(sign + "160.0", text(row, R.id.paid_tv));

        entries.performItemClick(row, 0, 0);
        EditEntryActivity again = Robolectric.buildActivity(EditEntryActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> text(again.findViewById(android.R.id.content), R.id.client).equals("Delta"));
        again.findViewById(R.id.delete_tv).performClick();
        // Delete asks for confirmation; its OK finishes the edit screen.
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.isFinishing());
        backToClientScreen(0);
        // With no entries left, the empty-state view shows.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.no_entry).getVisibility());
    }

    /** Opens the hours and minutes dialog behind the button and turns only the wheels that change. */
    private static void pickWheels(View button, int hours, int minutes) {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.hour_wheel, R.id.minute_wheel};
        int[] values = {hours, minutes};
        for (int i = 0; i < 2; i++) {
            NumberPicker wheel = dialog.findViewById(wheels[i]);
            int old = wheel.getValue();
            // Only a changed wheel is moved and reported, so no change from a value to itself is
            // sent.
            if (old != values[i]) {
                wheel.setValue(values[i]);
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
            }
        }
        clickPositive(dialog);
    }

    private EditEntryActivity editEntry(long id) throws Exception {
        EditEntryActivity edit = Robolectric.buildActivity(EditEntryActivity.class,
                new Intent(TestData.app(), EditEntryActivity.class).putExtra("_id", id)).setup().get();
        waitFor(() -> text(edit.findViewById(android.R.id.content), R.id.client).equals("Delta"));
        return edit;
    }

    /** The client's only entry, positioned on its row. */
    private Cursor onlyEntry() {
        Cursor c = EntryDao.getEntryByClientUuid(TestData.app(), uuid);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    @Test
    public void durationDialogSetsTheTimeWorkedAfterTheBreak() throws Exception {
        // 9:00 to 17:10 with a 0:30 break is 7h 40m worked; only the minute wheel goes to 15.
        CreateEntryActivity create = createEntry(new Intent(TestData.app(), CreateEntryActivity.class).putExtra("clientUuid", uuid));
        pickTime(create.findViewById(R.id.start_time_tv), 9, 0);
        pickTime(create.findViewById(R.id.end_time_tv), 17, 10);
        pickWheels(create.findViewById(R.id.break_time), 0, 30);
        // Setting 7h 15m worked below the 7h 40m the times give.
        pickWheels(create.findViewById(R.id.duration), 7, 15);
        assertEquals("7h 15m", text(create.findViewById(android.R.id.content), R.id.duration));

        // The same times saved through TestData, then edited the same way.
        long id = TestData.entry(uuid, 20, today(9, 0, 0), today(17, 10, 0));
        EditEntryActivity edit = editEntry(id);
        pickWheels(edit.findViewById(R.id.break_time), 0, 30);
        pickWheels(edit.findViewById(R.id.duration), 7, 15);
        assertEquals("7h 15m", text(edit.findViewById(android.R.id.content), R.id.duration));
        shadowOf(edit).clickMenuItem(R.id.save);
        Cursor c = onlyEntry();
        // 9:00 plus the 0:30 break plus 7h 15m worked is 16:45, so the edit moves the end time to
        // fit the chosen duration.
        assertEquals(today(16, 45, 0), c.getLong(c.getColumnIndex("endTime")));
        c.close();
    }

    @Test
    public void clientChosenAfterTheTimesRoundsTheEntryAndAnUnreadableRateKeepsItsRate() throws Exception {
        // No clientUuid extra, so the client is chosen in its dialog after the times.
        CreateEntryActivity create = Robolectric.buildActivity(CreateEntryActivity.class).setup().get();
        View content = create.findViewById(android.R.id.content);
        pickTime(create.findViewById(R.id.start_time_tv), 9, 0);
        pickTime(create.findViewById(R.id.end_time_tv), 17, 40);
        create.findViewById(R.id.client).performClick();
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The first client in the dialog is Delta, this user's only client.
        clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
        waitFor(() -> text(content, R.id.client).equals("Delta"));
        ((EditText) create.findViewById(R.id.rate_et)).setText(".");

        shadowOf(create).clickMenuItem(R.id.save);
        assertTrue(create.isFinishing());
        Cursor c = onlyEntry();
        // 8h 40m rounded down to the hour, at the client's 20/h.
        assertEquals("8:00", c.getString(c.getColumnIndex("worked")));
        // 8 h at 20/h is 160.
        assertEquals(160.0, c.getDouble(c.getColumnIndex("totalmoney")), 0.001);
        c.close();
    }

    @Test
    public void breakLongerThanTheSpanLeavesNoTimeWorked() throws Exception {
        CreateEntryActivity create = createEntry(new Intent(TestData.app(), CreateEntryActivity.class).putExtra("clientUuid", uuid));
        pickTime(create.findViewById(R.id.start_time_tv), 9, 0);
        pickTime(create.findViewById(R.id.end_time_tv), 17, 0);
        // A 1h 30m break is set while the span is 8 h.
        pickWheels(create.findViewById(R.id.break_time), 1, 30);
        // Moving the end to 9:30 leaves a 30 minute span, shorter than the break.
        pickTime(create.findViewById(R.id.end_time_tv), 9, 30);
        // The duration stops at zero instead of going negative.
        assertEquals("0h 00m", text(create.findViewById(android.R.id.content), R.id.duration));
        shadowOf(create).clickMenuItem(R.id.save);
        Cursor c = onlyEntry();
        assertEquals("0:00", c.getString(c.getColumnIndex("worked")));
        // The stored entry has no time worked and no pay.
        assertEquals(0.0, c.getDouble(c.getColumnIndex("totalmoney")), 0.001);
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();

        EditEntryActivity edit = editEntry(id);
        assertEquals("0h 00m", text(edit.findViewById(android.R.id.content), R.id.duration));
        // Ending at 9:20 keeps the break longer than the 20 minute span, so worked stays 0:00.
        pickTime(edit.findViewById(R.id.end_time_tv), 9, 20);
        shadowOf(edit).clickMenuItem(R.id.save);
        c = onlyEntry();
        assertEquals("0:00", c.getString(c.getColumnIndex("worked")));
        c.close();
    }

    @Test
    public void clockedOutEntryCanBeEditedAndAddedAgainByHand() throws Exception {
        // Without the quick-view notification, which needs MainActivity's service.
        Utils.getSharedPreferences(TestData.app()).edit().putInt("quickview", 0).commit();
        openClientScreen();
        // Clock in and straight out writes one entry for the current minute.
        screen.get().findViewById(R.id.clock_in).performClick();
        waitFor(() -> screen.get().findViewById(R.id.clock_ll).getVisibility() == View.VISIBLE);
        screen.get().findViewById(R.id.clock_out).performClick();
        waitFor(() -> entries.getAdapter().getCount() == 1);

        Cursor c = onlyEntry();
        long id = c.getLong(c.getColumnIndex("_id"));
        Calendar start = Calendar.getInstance();
        // The start is kept so the entry can be entered again by hand at the same hour and minute.
        start.setTimeInMillis(c.getLong(c.getColumnIndex("startTime")));
        c.close();

        EditEntryActivity edit = editEntry(id);
        // Marked paid, then saved.
        edit.findViewById(R.id.pay_tv).performClick();
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());

        // Deleted, then entered again by hand from the same minute.
        EditEntryActivity again = editEntry(id);
        again.findViewById(R.id.delete_tv).performClick();
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        CreateEntryActivity create = createEntry(new Intent(TestData.app(), CreateEntryActivity.class).putExtra("clientUuid", uuid));
        // Only the start is picked; the save succeeds, so the deleted entry no longer blocks that
        // start minute as the refusal test's entry did.
        pickTime(create.findViewById(R.id.start_time_tv), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        shadowOf(create).clickMenuItem(R.id.save);
        assertTrue(create.isFinishing());
        // Exactly one entry remains, the one entered again.
        onlyEntry().close();
    }
}
