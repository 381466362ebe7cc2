/*
 * Drives the main screen: its navigation drawer, the section fragments it shows and hides, the
 * drawer totals, the free-plan limits on clients and invoices, the billing fallback and back-key
 * handling. Each test gets a new local user id and a non-pro state. Each test then builds
 * MainActivity through open(), which consumes the quick-view nullActivity start, so later
 * started-activity checks see only what the test itself triggers. Sections are switched through
 * the navigation menu, and main-looper time is advanced so that posted work runs before the
 * assertions.
 */
package com.obrevio.hourskeeper.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.buyadv.GooglePayHelper;
import com.obrevio.hourskeeper.nullActivity;
import com.obrevio.hourskeeper.clients.CreateClientActivity;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.service.NotificationService;
import com.obrevio.hourskeeper.settings.SettingsActivity;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // With no Parse session and a user id taken from System.nanoTime, each test sees only the
        // local rows it creates under its own id.
        ParseUser.logOut();
        MyApplication.userId = System.nanoTime();
        // Setting isBuyPro to false puts the free-plan limits in force.
        MyApplication.isBuyPro = false;
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted during start-up runs before the queue of started activities is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Quick view is on by default and its service is not running yet.
        assertEquals(nullActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return activity;
    }

    private void select(MainActivity activity, int navId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction fires the navigation listener as a tap would, and idleFor then
        // runs tasks posted up to 600 ms ahead.
        nav.getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void drawerSwitchesSections() {
        MainActivity activity = open();
        TextView title = activity.findViewById(R.id.title);
        assertEquals("Dashboard", title.getText().toString());
        // Sections are fragments tagged by index: 0 for the dashboard, 1 for clients and 5 for
        // reports. Switching sections hides the previous fragment rather than removing it.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("0").isHidden());

        select(activity, R.id.nav_clients);
        assertEquals("Clients", title.getText().toString());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("1").isHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("0").isHidden());
        // The add action is shown for clients and hidden for reports, where toolbar_pop_iv becomes
        // visible.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.add).isVisible());

        select(activity, R.id.nav_reports);
        assertEquals("Reports", title.getText().toString());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("5").isHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("1").isHidden());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.add).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_pop_iv).getVisibility());

        // Settings opens its own activity rather than a section fragment.
        select(activity, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nullActivityStartsQuickViewAndCloses() {
        // nullActivity starts NotificationService and then finishes.
        nullActivity activity = Robolectric.buildActivity(nullActivity.class).setup().get();
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerShowsWorkedOvertimeAndEarned() throws Exception {
        String client = TestData.client("Acme", 10);
        // A two-hour entry two days back at rate 10 should show 2h worked, 0h overtime and 2 x 10
        // = $20.00 earned.
        long start = System.currentTimeMillis() - 2 * 24 * 3600000L;
        TestData.entry(client, 10, start, start + 2 * 3600000L);
        MainActivity activity = open();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        TextView total = activity.findViewById(R.id.total);
        // The totals arrive asynchronously, so the looper is pumped for up to 50 x 100 ms = 5
        // seconds until 2h appears.
        for (int i = 0; i < 50 && !"2h".equals(total.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2h", total.getText().toString());
        assertEquals("0h", ((TextView) activity.findViewById(R.id.overtime)).getText().toString());
        assertEquals("$20.00", ((TextView) activity.findViewById(R.id.earned)).getText().toString());
    }

    @Test
    public void freeLimitStopsThirdClientAndThirdInvoice() {
        MainActivity activity = open();
        select(activity, R.id.nav_clients);
        String first = TestData.client("First", 10);
        // With one client, the add action opens client creation.
        shadowOf(activity).clickMenuItem(R.id.add);
        assertEquals(CreateClientActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestData.client("Second", 10);
        // With two clients, add starts nothing and shows the client upgrade dialog, so a free user
        // cannot create a third client.
        shadowOf(activity).clickMenuItem(R.id.add);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.client_upgrade_pro),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        select(activity, R.id.nav_invoices);
        for (int i = 0; i < 2; i++) {
            // Two invoices inserted for the current user reach the invoice limit in the same way.
            InvoicesDao.insertInvoice(activity, first, "Invoice", "Net 30", 0, 0, 0, 0, 0, 0,
                    System.currentTimeMillis(), "000" + i, "", java.util.UUID.randomUUID().toString(),
                    MyApplication.userId);
        }
        shadowOf(activity).clickMenuItem(R.id.add);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.invoice_upgrade_pro),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void upgradeFindsBillingUnavailableAndGrantsNothing() throws Exception {
        MainActivity activity = open();
        select(activity, R.id.nav_clients);
        TestData.client("First", 10);
        TestData.client("Second", 10);
        shadowOf(activity).clickMenuItem(R.id.add);
        // The upgrade dialog is accepted; the billing client is then connected directly so its
        // setup answer can be read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // -99 marks that no answer has arrived yet; the loop below waits up to five seconds for it
        // to change.
        final int[] answer = {-99};
        GooglePayHelper.getInstance().initBillingClient(activity, null).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                answer[0] = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        for (int i = 0; i < 50 && answer[0] == -99; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Under Robolectric the billing service is unavailable, and that failure must leave pro
        // off, the GOOGLE_IAP flag in msp unset and no screen started.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, answer[0]);
        assertFalse(MyApplication.isBuyPro);
        assertFalse(activity.getSharedPreferences("msp", 0).getBoolean("GOOGLE_IAP", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void pressBack(MainActivity activity) {
        // A down and an up key event together form a full back press; idleFor then runs the work
        // it posts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Robolectric draws no frames, so the drawer's closing slide is stepped here.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesTheOpenDrawerAndThenLeaves() {
        MainActivity activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press closes the open drawer and keeps the activity; the second press
        // finishes it.
        pressBack(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
