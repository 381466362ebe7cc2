/*
 * Robolectric tests of the clients list in MainActivity. Clients are inserted with TestData and
 * the drawer's clients item is opened. The tests check editing (in the database and on Parse),
 * drag reordering, deleting, reloading on a sync broadcast, and a tap that races a reload. The
 * static helpers host, fragment, list, waitFor, waitForRows and row are also used by
 * CreateClientActivityTest. waitFor polls a condition while idling the main looper, because the
 * fragment loads on its own executor and its results reach the views only when the looper runs.
 */
package com.obrevio.hourskeeper.clients;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.parseobject.Clients;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeepernew.R;
import com.mobeta.android.dslv.DragSortListView;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClientsFragmentTest {

    /** Opens the app's main screen on its clients section, past the quick view it starts. */
    static ActivityController<MainActivity> host() {
        // setup() takes the activity through create, start and resume before the drawer switches
        // sections.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_clients, 0);
        // 600 ms of looper time lets the section change take effect. The quick view started on
        // launch is then cleared, so tests read only intents from their own taps.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(main).clearNextStartedActivities();
        return controller;
    }

    static ClientsFragment fragment(MainActivity host) {
        // The clients fragment is looked up by the tag "1" it was added under.
        return (ClientsFragment) host.getSupportFragmentManager().findFragmentByTag("1");
    }

    static DragSortListView list(MainActivity host) {
        return fragment(host).getView().findViewById(R.id.listview);
    }

    /** Lets background work (the fragment's loads, Parse) finish and hand on to the main thread. */
    static void waitFor(BooleanSupplier done) {
        // Up to 200 polls of 50 ms each gives about ten seconds. On timeout it simply returns, so
        // the caller's own assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idling after each sleep delivers whatever the background work posted to the main
            // thread.
            shadowOf(getMainLooper()).idle();
        }
    }

    static void waitForRows(MainActivity host, int count) {
        waitFor(() -> list(host).getInputAdapter().getCount() == count);
        assertEquals(count, list(host).getInputAdapter().getCount());
    }

    static String row(MainActivity host, int position, int id) {
        DragSortListView listView = list(host);
        // The row is built fresh from the adapter. That works for any position, whether or not the
        // ListView has laid it out.
        return ((TextView) listView.getInputAdapter().getView(position, null, listView)
                .findViewById(id)).getText().toString();
    }

    /** Long-presses a row and taps an entry of the menu it opens. */
    private static void menu(MainActivity host, int position, int entry) {
        ListView listView = list(host);
        // The long-click listener is called directly with a null view; the menu it opens is the
        // latest alert dialog, whose entries are views with their own ids.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Drags a row by its move handle down by the given number of rows and drops it. */
    private static void drag(DragSortListView listView, int position, int rows) {
        // Idling first makes sure the rows are laid out, so child positions and handle coordinates
        // are real.
        shadowOf(getMainLooper()).idle();
        View handle = listView.getChildAt(position).findViewById(R.id.move_iv);
        int[] list = new int[2];
        int[] start = new int[2];
        listView.getLocationOnScreen(list);
        handle.getLocationOnScreen(start);
        float x = start[0] + handle.getWidth() / 2f;
        float y = start[1] + handle.getHeight() / 2f;
        // Each MOVE advances a quarter of a row's height, so four moves cover one row.
        float step = listView.getChildAt(position).getHeight() / 4f;
        long time = SystemClock.uptimeMillis();
        // For rows = 2, i runs from 0 to 9: a DOWN at i = 0, MOVEs for i = 1 to 8, and an UP at i
        // = 9. Math.min holds the UP at the last move's y, which is two rows down.
        for (int i = 0; i <= rows * 4 + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == rows * 4 + 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, x,
                    y + Math.min(i, rows * 4) * step, 0);
            // The coordinates were measured on screen; shifting by the list's own screen position
            // turns them into the list-local coordinates that dispatchTouchEvent expects.
            event.offsetLocation(-list[0], -list[1]);
            listView.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A second of looper time after the drop lets the list settle before the rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Clients onParse(String uuid) {
        ParseQuery<Clients> query = Clients.getParseQuery();
        query.whereEqualTo("uuid", uuid);
        try {
            List<Clients> found = query.find();
            // Returns the first Parse client with that uuid, or null if the query finds none.
            return found.isEmpty() ? null : found.get(0);
        } catch (ParseException e) {
            // The checked exception is rethrown unchecked so this method can be used inside
            // waitFor's lambdas.
            throw new RuntimeException(e);
        }
    }

    /** The database outlives a test, so each test keeps its clients under a user of its own. */
    @Before
    public void newUser() {
        MyApplication.userId = System.nanoTime();
    }

    @Test
    public void editChangesTheClientLocallyAndOnParse() throws Exception {
        // Signing up a Parse user makes the client's changes go to Parse, which this test checks.
        TestData.signUp();
        String uuid = TestData.client("Old Name", 20);
        // The new client must exist on Parse before the edit, or the later Parse check could read
        // a missing object.
        waitFor(() -> onParse(uuid) != null);
        ActivityController<MainActivity> controller = host();
        MainActivity host = controller.get();
        waitForRows(host, 1);

        menu(host, 0, R.id.edit_tv);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The edit screen is started by hand from the intent the menu produced.
        EditClientActivity edit = Robolectric.buildActivity(EditClientActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.client_et);
        assertEquals("Old Name", name.getText().toString());
        // The regular rate is shown with the current currency sign and the stored value, here
        // "20.0".
        assertEquals(Entity.CURRENCY_SIGN[Entity.currencyIndex] + "20.0",
                ((TextView) edit.findViewById(R.id.regular_tv)).getText().toString());
        name.setText("New Name");
        ((EditText) edit.findViewById(R.id.phone)).setText("555 0100");
        shadowOf(edit).clickMenuItem(R.id.save);
        // A save that passes finishes the activity; the database row is read straight after.
        assertTrue(edit.isFinishing());

        Cursor c = ClientsDao.getClientDataByUuid(TestData.app(), uuid);
        c.moveToFirst();
        assertEquals("New Name", c.getString(c.getColumnIndex("clientName")));
        assertEquals("555 0100", c.getString(c.getColumnIndex("phone")));
        assertEquals(20.0, c.getDouble(c.getColumnIndex("ratePerHour")), 0);
        c.close();
        // The Parse update is asynchronous, so this polls until the new name arrives.
        waitFor(() -> "New Name".equals(onParse(uuid).getClientName()));
        assertEquals("New Name", onParse(uuid).getClientName());
        assertEquals("555 0100", onParse(uuid).getPhone());

        // Pausing and resuming the host makes the list reload and show the new name.
        controller.pause().resume();
        waitFor(() -> "New Name".equals(row(host, 0, R.id.client_name)));
        assertEquals("New Name", row(host, 0, R.id.client_name));
        // Signing out keeps this test's Parse user out of later tests.
        ParseUser.logOut();
    }

    @Test
    public void reorderedClientsKeepTheirOrder() {
        TestData.client("First", 10);
        TestData.client("Second", 10);
        TestData.client("Third", 10);
        MainActivity host = host().get();
        waitForRows(host, 3);
        // The order of the first load is not fixed here, so the test tracks whichever name is on
        // top.
        String top = row(host, 0, R.id.client_name);

        menu(host, 0, R.id.reorder_tv);
        // MainActivity turns its "+" into the save button
        assertEquals(R.mipmap.action_move,
                shadowOf(shadowOf(host).getOptionsMenu().findItem(R.id.add).getIcon()).getCreatedFromResId());
        // Row 0 is dragged down two rows, so the top name ends at position 2.
        drag(list(host), 0, 2);
        assertEquals(top, row(host, 2, R.id.client_name));
        // While reordering, the "+" item acts as save; a fresh host then proves the order was
        // stored.
        shadowOf(host).clickMenuItem(R.id.add);

        MainActivity reloaded = host().get();
        waitForRows(reloaded, 3);
        assertEquals(top, row(reloaded, 2, R.id.client_name));
    }

    @Test
    public void deletedClientsLeaveTheList() {
        String kept = TestData.client("Kept", 10);
        TestData.client("Deleted", 10);
        MainActivity host = host().get();
        waitForRows(host, 2);

        // The row order is not assumed, so the test finds which position holds "Deleted".
        menu(host, "Deleted".equals(row(host, 0, R.id.client_name)) ? 0 : 1, R.id.delete_tv);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        waitForRows(host, 1);
        assertEquals("Kept", row(host, 0, R.id.client_name));

        // The last client goes away through a sync: the reload empties the list.
        ClientsDao.deleteClient(TestData.app(), kept);
        // The row is removed behind the fragment's back; the broadcast makes it reload, which
        // leaves the list empty and shows the empty-state view.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("SYNC_SUCCESSED"));
        waitForRows(host, 0);
        assertEquals(View.VISIBLE, fragment(host).getView().findViewById(R.id.no_client_ll).getVisibility());
    }

    @Test
    public void aTapDuringAReloadOpensTheClientShown() throws Exception {
        TestData.client("First", 10);
        TestData.client("Second", 10);
        MainActivity host = host().get();
        waitForRows(host, 2);
        String shown = row(host, 0, R.id.client_name);

        // A sync reloads the list; the tap comes before the reload reaches the screen.
        TestData.client("Third", 10);
        // The reload runs on the fragment's executor; get() on an empty task returns once that
        // task has run, without idling the main looper.
        fragment(host).onDataSyncListener();
        fragment(host).myThread.submit(() -> { }).get();
        list(host).performItemClick(null, 0, 0);

        Intent intent = shadowOf(host).getNextStartedActivity();
        // The tap must open the client that was shown before the reload, found by the "name" in
        // the "client_data" bundle.
        assertEquals(shown, intent.getBundleExtra("client_data").getString("name"));
    }
}
