/*
 * Drives the invoice screens under Robolectric against a fresh database. The tests create an
 * invoice from picked entries plus an extra charge, edit and delete one from the invoices list,
 * check the list's unpaid and paid sections, carry selected entries into a new invoice, and tap a
 * row while a sync reload is pending. Each test seeds rows through TestData and the DAOs and
 * builds each screen from the intent its caller started. Results go back to the caller by hand
 * through returnResult, and stored amounts are read back through the DAOs. Lists that load off the
 * main thread are awaited with loaded and settle, so taps land on a filled, stable adapter.
 */
package com.obrevio.hourskeeper.invoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeepernew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {
    /**
     * One hour in milliseconds, used to place entries at whole-hour offsets from a day start.
     */
    private static final long HOUR = 3600000L;
    private String client;
    /**
     * Uuids of the entries made in setUp, worth 20, 40 and 20 at the client's rate of 20. The
     * free-entry assertions expect them newest first: e3, e2, e1.
     */
    private String e1, e2, e3;

    /** A client at 20/h with entries of 1h, 2h and 1h on three past days (e3 newest). */
    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        // userId is a static the app code reads, so it must be set before anything is stored;
        // invoices are looked up per user with it.
        MyApplication.userId = 7;
        client = TestData.client("Acme", 20);
        // Integer division by a day and multiplying back rounds now down to a UTC midnight, and
        // ten days are then subtracted, so all three entries lie in the past. For example, day +
        // 9*HOUR is 09:00 on that day.
        long day = System.currentTimeMillis() / (24 * HOUR) * 24 * HOUR - 10 * 24 * HOUR;
        // Hours 9–10 (1 h), 33–35 (09:00–11:00 the next day, 2 h) and 57–58 (1 h on the day
        // after): three days, in that order.
        e1 = uuidOf(TestData.entry(client, 20, day + 9 * HOUR, day + 10 * HOUR));
        e2 = uuidOf(TestData.entry(client, 20, day + 33 * HOUR, day + 35 * HOUR));
        e3 = uuidOf(TestData.entry(client, 20, day + 57 * HOUR, day + 58 * HOUR));
    }

    @Test
    public void createInvoiceFromEntriesAndTaxedCharge() {
        // The client extras make the screen open with the client already chosen, so the test can
        // go straight to entries.
        Intent start = new Intent().putExtra("clientUuid", client).putExtra("clientName", "Acme");
        CreateInvoiceActivity create = Robolectric.buildActivity(CreateInvoiceActivity.class, start).setup().get();
        assertEquals("Acme", text(create, R.id.client_tv));

        // Entries: e1 and e2 (rows 2 and 1, newest first).
        create.findViewById(R.id.entries_tv).performClick();
        // The click started ChangeEntriesActivity for a result; the shadow keeps that intent so
        // the test can build the picker from it and later answer the same request.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        ChangeEntriesActivity change = Robolectric.buildActivity(ChangeEntriesActivity.class, pick.intent).setup().get();
        // Rows are e3, e2, e1, so checking rows 1 and 2 picks e2 and e1, worth 40 + 20 = 60, the
        // subtotal asserted below.
        ListView list = loaded(change.findViewById(R.id.listview), 3);
        check(list, 1);
        check(list, 2);
        returnResult(create, pick, change, R.id.save);

        // One taxed line: 2 x 15.
        create.findViewById(R.id.add_other_tv).performClick();
        pick = shadowOf(create).getNextStartedActivityForResult();
        OtherChargesActivity other = Robolectric.buildActivity(OtherChargesActivity.class, pick.intent).setup().get();
        ((EditText) other.findViewById(R.id.name_et)).setText("Travel");
        ((EditText) other.findViewById(R.id.quantity_et)).setText("2");
        ((EditText) other.findViewById(R.id.price_et)).setText("15");
        // A new charge starts with tax on, which is why the charge is multiplied by 1.1 in the
        // total below.
        assertEquals("ON", text(other, R.id.tax_tv));
        returnResult(create, pick, other, R.id.save);

        ((EditText) create.findViewById(R.id.title_et)).setText("March");
        ((EditText) create.findViewById(R.id.tax_et)).setText("10");
        ((EditText) create.findViewById(R.id.discount_et)).setText("5");
        ((EditText) create.findViewById(R.id.paid_et)).setText("10");
        // The charge shows as one child view of other_ll.
        assertEquals(1, ((LinearLayout) create.findViewById(R.id.other_ll)).getChildCount());
        shadowOf(create).clickMenuItem(R.id.save);
        // Save stores the invoice and closes the screen, so the DAO reads below see the saved row.
        assertTrue(create.isFinishing());

        // subtotal 60; total 60*1.1 + 30*1.1 - 5 = 94; balance 94 - 10 = 84.
        String uuid = assertInvoice(60, 94, 84);
        // Exactly one charge line was stored, and the two picked entries now point at the invoice.
        assertEquals(1, InvoicesDao.getInvoicepropertyByInvoiceUuid(TestData.app(), uuid).size());
        assertEquals(2, count(EntryDao.getEntryByInvoice(TestData.app(), uuid)));
        assertEquals(List.of(e3), freeEntries());
    }

    @Test
    public void editFromListFollowsTotalsAndDeleteFreesEntries() {
        // Paid 10, total 94 and balance 84, the same figures the previous test computed, with e1
        // and e2 attached through the DAO rather than the screens.
        String uuid = storeInvoice(10, 94, 84, e1, e2);
        // The Travel charge at 15; after the edit below sets its quantity to 3 it adds 45, taxed,
        // to the total.
        InvoicesDao.insertInvoiceProperty(TestData.app(), uuid, "Travel", 1, 15, 2, MyApplication.userId);
        // The list shows the UNPAID header at row 0 and this invoice at row 1, hence two rows.
        ActivityController<MainActivity> main = invoicesSection();
        ListView list = loaded(invoiceList(main.get()), 2);

        // Edit from the row's long-press menu.
        longPress(list, 1).findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        // Pausing the list stands in for leaving it for the editor; the later resume is what makes
        // it reload.
        main.pause();
        assertEquals(EditInvoiceActivity.class.getName(), edit.getComponent().getClassName());
        EditInvoiceActivity editor = Robolectric.buildActivity(EditInvoiceActivity.class, edit).setup().get();
        // The title storeInvoice built from the uuid's first four characters.
        assertEquals("Invoice " + uuid.substring(0, 4), ((EditText) editor.findViewById(R.id.title_et)).getText().toString());
        assertEquals("Entries (2)", text(editor, R.id.entries_tv));

        // Take e2 off (its own entries plus the free e3 are offered).
        editor.findViewById(R.id.entries_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(uuid, pick.intent.getStringExtra("invoiceUuid"));
        ChangeEntriesActivity change = Robolectric.buildActivity(ChangeEntriesActivity.class, pick.intent).setup().get();
        // Offered rows are e3 (free) and the invoice's e2 and e1, newest first. Row 1 is e2, shown
        // checked because it belongs to the invoice, so the tap unchecks it; a freshly drawn row 1
        // confirms the new state.
        list = loaded(change.findViewById(R.id.listview), 3);
        check(list, 1);
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).isChecked());
        returnResult(editor, pick, change, R.id.save);

        // The line becomes 3 x 15.
        ((LinearLayout) editor.findViewById(R.id.other_ll)).getChildAt(0).performClick();
        pick = shadowOf(editor).getNextStartedActivityForResult();
        OtherChargesActivity other = Robolectric.buildActivity(OtherChargesActivity.class, pick.intent).setup().get();
        ((EditText) other.findViewById(R.id.quantity_et)).setText("3");
        returnResult(editor, pick, other, R.id.save);
        shadowOf(editor).clickMenuItem(R.id.save);

        // subtotal 20; total 20*1.1 + 45*1.1 - 5 = 66.5; balance 56.5.
        assertInvoice(20, 66.5, 56.5);
        List<Map<String, Object>> lines = InvoicesDao.getInvoicepropertyByInvoiceUuid(TestData.app(), uuid);
        assertEquals(1, lines.size());
        // The map holds the quantity as an integer, so it compares equal to the int 3.
        assertEquals(3, lines.get(0).get("quantity"));
        // e2 is free again alongside e3.
        assertEquals(List.of(e3, e2), freeEntries());

        // Delete from the same menu, back on the list (it reloads on resume): the invoice goes and e1 is free again.
        main.resume();
        // The resume queued a reload; settle waits for it so it cannot redraw the list between the
        // long-press and the delete.
        settle(main.get());
        list = loaded(invoiceList(main.get()), 2);
        longPress(list, 1).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation, and only the positive button removes the invoice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the delete posted back to the main thread, including the list update.
        shadowOf(Looper.getMainLooper()).idle();
        // With no invoice left, no section header is shown either, so the adapter is empty.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, InvoicesDao.getAllInvoice(TestData.app(), MyApplication.userId).size());
        // Deleting the invoice also frees e1, so all three entries are uninvoiced again.
        assertEquals(List.of(e3, e2, e1), freeEntries());
    }

    @Test
    public void listGroupsUnpaidThenPaid() {
        // Balance 40 against balance 0: the second invoice is the one listed under PAID.
        String unpaid = storeInvoice(10, 50, 40, e1);
        String paid = storeInvoice(30, 30, 0, e2);
        // Two headers plus one row under each make four rows.
        ListView list = loaded(invoiceList(invoicesSection().get()), 4);
        ListAdapter adapter = list.getAdapter();
        assertEquals("UNPAID", ((TextView) adapter.getView(0, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals(unpaid, ((InvoiceItem) adapter.getItem(1)).getMap().get("uuid"));
        assertEquals("PAID", ((TextView) adapter.getView(2, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals(paid, ((InvoiceItem) adapter.getItem(3)).getMap().get("uuid"));
        assertTrue(((InvoiceItem) adapter.getItem(3)).isPaid);

        // A section header opens no edit/delete menu.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void selectedEntriesStayCheckedAndGoToNewInvoice() {
        // "+" opens an empty invoice; picking its client leads on to the client's entries.
        MainActivity main = invoicesSection().get();
        // The add item starts an invoice screen with no client.
        shadowOf(main).clickMenuItem(R.id.add);
        CreateInvoiceActivity empty = Robolectric.buildActivity(CreateInvoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        empty.findViewById(R.id.client_tv).performClick();
        ListView clients = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
        // The dialog lists the clients, and the only one is the client made in setUp.
        clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
        Intent start = shadowOf(empty).getNextStartedActivity();
        assertEquals(SelectEntriesActivity.class.getName(), start.getComponent().getClassName());
        // The empty invoice screen closes after handing off to entry selection.
        assertTrue(empty.isFinishing());
        SelectEntriesActivity select = Robolectric.buildActivity(SelectEntriesActivity.class, start).setup().get();
        ListView list = loaded(select.findViewById(R.id.listview), 3);
        // Row 0 is e3, the newest entry: 1 h at 20 gives the $20.00 subtotal asserted at the end.
        check(list, 0);
        // A rebound row shows the check.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).isChecked());

        // Next starts a new invoice screen carrying the client and the checked entries.
        shadowOf(select).clickMenuItem(R.id.next);
        Intent next = shadowOf(select).getNextStartedActivity();
        CreateInvoiceActivity create = Robolectric.buildActivity(CreateInvoiceActivity.class, next).setup().get();
        assertEquals("Acme", text(create, R.id.client_tv));
        assertEquals("Entries (1)", text(create, R.id.entries_tv));
        assertEquals("Subtotal: $20.00", text(create, R.id.subtotal_tv));
    }

    /**
     * Turns the row id TestData.entry returns into the entry's uuid, which the DAOs and screens
     * use to refer to entries.
     */
    private static String uuidOf(long entryId) {
        Cursor cursor = EntryDao.getEntryById(TestData.app(), entryId);
        cursor.moveToFirst();
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        cursor.close();
        return uuid;
    }

    /**
     * Stores an invoice directly with the given paid, total and balance amounts and a random uuid.
     * The 10 and 5 are the tax percent and discount the editor's totals use, as in 20*1.1 + 45*1.1
     * − 5 = 66.5. Each listed entry is then attached by uuid.
     */
    private String storeInvoice(double paidDue, double totalDue, double balanceDue, String... entries) {
        String uuid = UUID.randomUUID().toString();
        InvoicesDao.insertInvoice(TestData.app(), client, "Invoice " + uuid.substring(0, 4), "", 10, paidDue, 0, totalDue,
                5, balanceDue, System.currentTimeMillis(), "1", "", uuid, MyApplication.userId);
        for (String entry : entries) {
            EntryDao.updateEntryInvoice(TestData.app(), uuid, 0, entry);
        }
        return uuid;
    }

    /** Checks the only stored invoice's amounts and returns its uuid. */
    private static String assertInvoice(double subtotal, double totalDue, double balanceDue) {
        // Covers every invoice of the current user, so the count check also proves the save made
        // or kept exactly one.
        Cursor cursor = InvoicesDao.getInvoiceData(TestData.app(), MyApplication.userId);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Amounts are doubles, so they are compared within 0.001 instead of exactly.
        assertEquals(subtotal, cursor.getDouble(cursor.getColumnIndex("subtotal")), 0.001);
        assertEquals(totalDue, cursor.getDouble(cursor.getColumnIndex("totalDue")), 0.001);
        assertEquals(balanceDue, cursor.getDouble(cursor.getColumnIndex("balanceDue")), 0.001);
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        cursor.close();
        return uuid;
    }

    /**
     * Uuids of the client's entries that belong to no invoice, in the order the DAO returns them.
     */
    private List<String> freeEntries() {
        List<String> uuids = new ArrayList<>();
        for (Map<String, Object> map : EntryDao.getEntryWithPaidOneByOneWhichUnInvoice(TestData.app(), client)) {
            uuids.add(map.get("uuid").toString());
        }
        return uuids;
    }

    /**
     * Reads the row count and closes the cursor, so callers can pass a query result straight in.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens MainActivity and picks Invoices in the drawer. */
    private static ActivityController<MainActivity> invoicesSection() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work MainActivity posted while starting up, before the drawer is used.
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity starts nullActivity for the quick view first.
        shadowOf(main.get()).getNextStartedActivity();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_invoices, 0);
        // Moves the main looper's clock on 600 ms so delayed work from the drawer selection runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle(main.get());
        return main;
    }

    private static InvoicesFragment invoices(MainActivity main) {
        // The invoices fragment is the one added under tag "3".
        return (InvoicesFragment) main.getSupportFragmentManager().findFragmentByTag("3");
    }

    private static View invoiceList(MainActivity main) {
        return invoices(main).getView().findViewById(R.id.listview);
    }

    /** Lets the list's queued reloads (on creation, on showing, on resume) finish, so none rewrites it under a tap. */
    private static void settle(MainActivity main) {
        try {
            // Blocks until an empty task has run on myThread behind the reloads already queued
            // there. Any failure or interruption is rethrown unchecked, so the test fails.
            invoices(main).myThread.submit(() -> { }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The reloads post their redraws to the main thread; this idle delivers them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a list loaded off the main thread to show the given number of rows. */
    private static ListView loaded(View view, int rows) {
        ListView list = (ListView) view;
        // Gives a background load up to 20 s of wall time, idling the main looper every 20 ms so
        // the posted adapter update can land. On timeout the final assert fails with the actual
        // row count.
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter().getCount() != rows && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /** Taps the check box of a row as the list draws it. */
    private static void check(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row bound to this position, so the
        // click goes through the adapter's own checkbox listener.
        list.getAdapter().getView(position, null, list).findViewById(R.id.checkbox).performClick();
    }

    private static AlertDialog longPress(ListView list, int position) {
        // Calls the listener directly with no view, using the position as the id too, then returns
        // whatever dialog it opened, or null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Saves a started screen through its menu item and hands its result back to the caller. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity callee, int menuId) {
        shadowOf(callee).clickMenuItem(menuId);
        // Passes the callee's result code and intent to the caller's result handling, as the
        // framework would after the callee finishes.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** A refresh (here after a sync brought a newer invoice) leaves the rows as shown until the list redraws. */
    @Test
    public void tapWhileTheListReloadsOpensTheRowShown() throws Exception {
        // The invoice the list shows before the refresh, at row 1 under UNPAID.
        String shown = storeInvoice(0, 20, 20, e1);
        ActivityController<MainActivity> main = invoicesSection();
        ListView list = loaded(invoiceList(main.get()), 2);
        // A later due date lists it first.
        Thread.sleep(5);
        storeInvoice(0, 40, 40, e2);

        // Queues a reload the way a finished sync would.
        invoices(main.get()).onDataSyncListener();
        // The reload has run; its redraw still waits on the main thread.
        invoices(main.get()).myThread.submit(() -> { }).get();
        // The adapter still holds the old rows, so row 1 is the first invoice. The tap must open
        // that one, not the newer invoice the pending redraw would put there.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(shown, shadowOf(main.get()).getNextStartedActivity().getStringExtra("uuid"));
    }
}
