/*
 * A test of the CSV export. It seeds one user's entries, runs ExportActivity for a single client
 * and then from the settings for every client, and reads the file the share chooser points to.
 * export() checks that the activity finishes at once and offers a text/csv stream through the
 * app's file provider, then reads the file that the test expects at that path under the files
 * directory.
 */
package com.obrevio.hourskeeper.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.EntryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Runs the export screen and returns the lines of the file it offers to share. */
    private static List<String> export(Intent intent) throws Exception {
        // setup() runs the whole export; the activity is finishing by the time it returns.
        Activity activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, which carries the content uri of the file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obrevio.hourskeepernew.provider", uri.getAuthority());
        File file = new File(activity.getFilesDir(), "hourskeeper/Export/entries.csv");
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void oneClientGivesOneQuotedLinePerLiveEntry() throws Exception {
        // A fresh user id keeps entries stored by other tests out of the export.
        MyApplication.userId = System.nanoTime();
        // The client name holds a comma and quotes, so its CSV field must be quoted with each
        // inner quote doubled.
        String acme = TestData.client("Acme, \"East\"", 20);
        String other = TestData.client("Other", 30);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 2, 9, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long nine = day.getTimeInMillis();
        // 9:00 to 10:30 is 1:30 worked; at rate 20 that pays 30.00.
        TestData.entry(acme, 20, nine, nine + 90 * 60000L);
        TestData.entry(acme, 20, nine + 86400000L, nine + 86400000L + 60 * 60000L);
        long deleted = TestData.entry(acme, 20, nine + 2 * 86400000L, nine + 2 * 86400000L + 60 * 60000L);
        TestData.entry(other, 30, nine, nine + 60 * 60000L);
        // The entry is looked up by id to get its uuid, which deleteEntry takes; a deleted entry
        // must not be exported.
        Cursor c = EntryDao.getEntryById(TestData.app(), deleted);
        c.moveToFirst();
        EntryDao.deleteEntry(TestData.app(), c.getString(c.getColumnIndex("uuid")));
        c.close();

        List<String> lines = export(new Intent().putExtra("clientUuid", acme));
        // The header plus Acme's two remaining entries; the deleted one and Other's entry are left
        // out.
        assertEquals(3, lines.size());
        assertEquals("Client,Start,End,Break,Worked,Overtime,Rate,Pay,Paid,Notes", lines.get(0));
        assertEquals("\"Acme, \"\"East\"\"\",\"03/02/2026 09:00:00 AM\",\"03/02/2026 10:30:00 AM\","
                + "\"0:00\",\"1:30\",\"0:00\",\"20.00\",\"30.00\",\"No\",\"\"", lines.get(1));
        assertTrue(lines.get(2).startsWith("\"Acme, \"\"East\"\"\",\"03/03/2026 09:00:00 AM\""));

        // From the settings: every client's entries.
        SettingsActivity settings = SettingsTest.openSettings();
        SettingsTest.click(settings, "export");
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), started.getComponent().getClassName());
        // Export from the settings covers every client: the header, Acme's two entries and Other's
        // one.
        assertEquals(4, export(started).size());
    }
}
