/*
 * Runs sign-in and sync tests under Robolectric against a live Parse server, with the app's local
 * SQLite database on the other side. Each test signs up a fresh user through TestData, puts
 * records on one side (local DAO or server object), then drives a SyncUtils download or the main
 * screen's sync button. waitFor polls a condition while idling the main looper, because server
 * round trips and posted UI work finish asynchronously. The static SyncUtils.limit and
 * MyApplication.UpdateDB are shared across tests, so each test that changes one restores it in a
 * finally block.
 */
package com.obrevio.hourskeeper.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.SQLiteHelper;
import com.obrevio.hourskeeper.parseobject.Clients;
import com.obrevio.hourskeeper.parseobject.Logs;
import com.obrevio.hourskeeper.parseobject.Profile;
import com.obrevio.hourskeeper.db.UserDao;
import com.parse.ParseFile;
import com.obrevio.hourskeeper.service.SyncUtils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Sign-in and sync against the running Parse server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Polls up to 300 times with 100 ms sleeps (about 30 s), idling the main looper each pass so
     * posted callbacks run; the final assertTrue calls done once more and fails the test if the
     * condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Queries the server directly by the client's uuid, bypassing the local database, so callers
     * see what the sync actually uploaded.
     */
    private static List<Clients> onServer(String uuid) throws Exception {
        return Clients.getParseQuery().whereEqualTo("uuid", uuid).find();
    }

    private static String localName(String uuid) {
        Cursor cursor = ClientsDao.getClientDataByUuid(TestData.app(), uuid);
        // Returns null when no local row has this uuid, so an assertEquals against a name fails
        // cleanly rather than throwing.
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("clientName")) : null;
        cursor.close();
        return name;
    }

    /** Taps the sync button until a sync of its own ran; returns the toast it ended with. */
    private static String sync(MainActivity activity) throws Exception {
        String text;
        do {
            // Clearing toasts before each click keeps a toast from the previous round from being
            // mistaken for this round's result.
            ShadowToast.reset();
            activity.findViewById(R.id.menu_sync).performClick();
            // The "Syncing..." toast is skipped so the wait ends only on the toast that reports
            // how the sync finished.
            waitFor(() -> ShadowToast.getLatestToast() != null
                    && !"Syncing...".equals(ShadowToast.getTextOfLatestToast()));
            text = ShadowToast.getTextOfLatestToast();
        } while ("Syncing in the background.".equals(text));
        return text;
    }

    @Test
    public void clientSavedThroughDaoComesBackIntoCleanDatabase() throws Exception {
        TestData.signUp();
        String uuid = TestData.client("Acme", 25);
        waitFor(() -> onServer(uuid).size() == 1);

        // Every clients row is deleted, for all users, so the assertion can only pass if the
        // download brings the row back from the server.
        SQLiteHelper.getInstance(TestData.app()).getWritableDatabase().delete("clients", null, null);
        SyncUtils.downloadClient(TestData.app(), 0, MyApplication.userId);
        assertEquals("Acme", localName(uuid));
    }

    @Test
    public void manualSyncUploadsLocalChangeAndDownloadsServerChange() throws Exception {
        String email = TestData.signUp();
        // Signing out before creating the client keeps it local only, so the first manual sync has
        // to upload it.
        ParseUser.logOut();
        String uuid = TestData.client("Offline", 30);
        ParseUser.logIn(email, "secret123");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the static flag makes this sync start in the state a failed upload would leave
        // behind.
        SyncUtils.isUploadSuccessed = false; // as left by an earlier sync whose upload failed
        assertEquals("Sync data successfully.", sync(activity));
        assertEquals("Offline", onServer(uuid).get(0).getClientName());

        Clients remote = onServer(uuid).get(0);
        remote.setClientName("Renamed elsewhere");
        // The server copy is dated 2 s in the future so it is newer than the local copy when the
        // next sync compares them.
        remote.setAccessDate(new Date(System.currentTimeMillis() + 2000));
        remote.save();
        assertEquals("Sync data successfully.", sync(activity));
        assertEquals("Renamed elsewhere", localName(uuid));
    }

    @Test
    public void serverEntriesOfAClientAreReadPageByPage() throws Exception {
        TestData.signUp();
        String client = TestData.client("Paged", 10);
        // Three half-hour entries start one hour apart, beginning 10 hours ago: 0:00-0:30,
        // 1:00-1:30 and 2:00-2:30 relative to that start.
        long start = System.currentTimeMillis() - 10 * 3600000L;
        for (int i = 0; i < 3; i++) {
            TestData.entry(client, 10, start + i * 3600000L, start + i * 3600000L + 1800000L);
        }
        waitFor(() -> Logs.getQuery().whereEqualTo("client_Uuid", client).find().size() == 3);
        int limit = SyncUtils.limit;
        // With a page size of 2 the three entries come back as a full page of 2, then a page of 1,
        // so the code must request a second page.
        SyncUtils.limit = 2;
        try {
            // A page as long as the limit asks for the next page, which must not be the same one.
            Future<Map<String, Logs>> pages = Executors.newSingleThreadExecutor()
                    .submit(() -> SyncUtils.downloadNewEntriesOfClient(TestData.app(), client));
            // The download runs on its own thread with a 60 s timeout, so a repeated page that
            // never ends the loop fails the test instead of hanging it. A map size of 3 means
            // three distinct entries were read.
            assertEquals(3, pages.get(60, TimeUnit.SECONDS).size());
        } finally {
            SyncUtils.limit = limit;
        }
    }

    @Test
    public void downloadedAvatarLandsWhereTheDrawerReadsIt() throws Exception {
        TestData.signUp();
        // Storage permission is granted so the avatar write is not blocked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ParseFile photo = new ParseFile("avatar.jpg", new byte[]{1, 2, 3});
        photo.save();
        Profile remote = new Profile();
        remote.setUuid(UUID.randomUUID().toString());
        remote.setEmail("someone@example.com");
        remote.setAccessDate(new Date());
        remote.setSync_status(0);
        remote.setAuthor(ParseUser.getCurrentUser());
        remote.setHeadImage(photo);
        remote.save();

        SyncUtils.downloadProfile(TestData.app(), 0, MyApplication.userId);
        Cursor cursor = UserDao.getPersonalInfo(TestData.app(), MyApplication.userId);
        cursor.moveToFirst();
        String headImage = cursor.getString(cursor.getColumnIndex("headImage"));
        cursor.close();
        // The headImage column holds the ParseFile's name, and the file itself must exist under
        // files/hourskeeper/Images.
        assertEquals(photo.getName(), headImage);
        assertTrue(new File(TestData.app().getFilesDir() + "/hourskeeper/Images", headImage).exists());
    }

    @Test
    public void weeklyRateUpgradeClosesItsDialogWhenTheServerLacksTheClient() throws Exception {
        String email = TestData.signUp();
        ParseUser.logOut();
        String uuid = TestData.client("Legacy", 20);
        ParseUser.logIn(email, "secret123");
        // A client as the database upgrade leaves it, not yet on the server.
        ContentValues legacy = new ContentValues();
        // isR_weekRate 0 together with UpdateDB 1 is the state this test treats as left by the
        // database upgrade.
        legacy.put("isR_weekRate", 0);
        SQLiteHelper.getInstance(TestData.app()).getWritableDatabase().update("clients", legacy, "uuid = ?", new String[]{uuid});
        MyApplication.UpdateDB = 1;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Dialog syncing = ShadowDialog.getLatestDialog();
            // Passes once the progress dialog opened during setup closes, even though the upload
            // of this client has nothing on the server to match.
            waitFor(() -> !syncing.isShowing());
        } finally {
            MyApplication.UpdateDB = 0;
        }
    }

    @Test
    public void clientsSharingAnAccessDateAcrossAPageBoundaryAllComeDown() throws Exception {
        TestData.signUp();
        Date sameTime = new Date();
        String[] uuids = new String[3];
        for (int i = 0; i < uuids.length; i++) {
            uuids[i] = UUID.randomUUID().toString();
            Clients remote = new Clients();
            remote.setUuid(uuids[i]);
            remote.setClientName("Client " + i);
            // All three clients share one accessDate, so with a page size of 2 the page boundary
            // falls between records that have equal dates.
            remote.setAccessDate(sameTime);
            remote.setAuthor(ParseUser.getCurrentUser());
            remote.save();
        }
        int limit = SyncUtils.limit;
        SyncUtils.limit = 2;
        try {
            SyncUtils.downloadClient(TestData.app(), 0, MyApplication.userId);
        } finally {
            SyncUtils.limit = limit;
        }
        for (int i = 0; i < uuids.length; i++) {
            // Each of the three uuids must have a local row with its own name, so none was skipped
            // at the page boundary.
            assertEquals("Client " + i, localName(uuids[i]));
        }
    }
}
