/*
 * Opens one stored invoice through the main screen's invoices list and checks its detail screen,
 * saved PDF, payment flow and print adapter. setUp stores two one-hour entries at 10 and a taxed 2
 * x 5 charge on one invoice, and sets day-first, 24-hour preferences. open follows the real
 * navigation, skipping other started activities until the detail screen's intent. The two print
 * tests call PrintAdapter directly with hand-made callbacks, checking that it copies the PDF's
 * bytes and reports a missing file as a failure.
 */
package com.obrevio.hourskeeper.invoices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {
    /**
     * One hour in milliseconds, the length of each entry.
     */
    private static final long HOUR = 3600000L;
    private String client;
    private String invoice;

    /**
     * clear() drops the current time fields, so the result is exactly 09:00 on the given day of a
     * fixed month, in the default time zone.
     */
    private static long nineOn(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, 9, 0);
        return c.getTimeInMillis();
    }

    @Before
    public void twoEntriesAndATaxedCharge() throws Exception {
        TestData.freshDatabase();
        // A new user id for each run; invoices are stored and listed per user.
        MyApplication.userId = System.nanoTime();
        // The PDF read below is written under getExternalFilesDir, so storage is reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        client = TestData.client("Acme Ltd", 10);
        invoice = UUID.randomUUID().toString();
        // 2 h of entries at 10 with 10% tax, and one taxed charge of 2 x 5: 22 + 11 = 33.
        InvoicesDao.insertInvoice(TestData.app(), client, "7", "Net 30", 10, 0, 20, 33, 0, 33, nineOn(31), "7", "",
                invoice, MyApplication.userId);
        // The Travel charge line; the setUp comment gives its share of the total as 11.
        InvoicesDao.insertInvoiceProperty(TestData.app(), invoice, "Travel", 1, 5, 2, MyApplication.userId);
        // Days 2 and 3 each get one entry from 09:00 to 10:00, attached to the invoice by uuid.
        // The -1 is passed as is.
        for (int day = 2; day <= 3; day++) {
            Cursor c = EntryDao.getEntryById(TestData.app(), TestData.entry(client, 10, nineOn(day), nineOn(day) + HOUR));
            c.moveToFirst();
            EntryDao.updateEntryInvoice(TestData.app(), invoice, -1, c.getString(c.getColumnIndex("uuid")));
            c.close();
        }
        // Day-first dates and the 24-hour clock; time on invoice is on while no profile says off.
        Utils.getSharedPreferences(TestData.app()).edit().putInt("intDate", 1).putInt("use24", 1).commit();
    }

    /** The main screen's invoices section, once its list shows the given number of rows. */
    private static ListView invoiceList(MainActivity main, int rows) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_invoices, 0);
        // The invoices fragment is the one added under tag "3".
        ListView list = main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.listview);
        long end = System.currentTimeMillis() + 20000;
        // Steps the main looper's clock 100 ms at a time until the background load fills the list,
        // giving up after 20 s of wall time.
        while (list.getAdapter().getCount() != rows && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /** Taps the invoice in the main screen's list, as the user opens it. */
    private SubjectActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two rows: the UNPAID header, then the invoice, since its balance is 33.
        ListView list = invoiceList(main, 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The main screen may start other activities before this one, so intents are skipped until
        // the detail screen's.
        while (!SubjectActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
    }

    @Test
    public void documentAndPdfShowClientTotalsAndDatesInTheChosenFormat() throws Exception {
        SubjectActivity activity = open();

        // The document uses the preferences from setUp: day-first dates and 24-hour times. Each
        // entry line shows start, duration and amount, as in 1:00 at 10 giving $10.00.
        String text = ((TextView) activity.findViewById(R.id.document_tv)).getText().toString();
        assertTrue(text, text.contains("Bill to: Acme Ltd"));
        assertTrue(text, text.contains("Total: $33.00"));
        assertTrue(text, text.contains("Due: 31/03/2026"));
        assertTrue(text, text.contains("02/03/2026 09:00:00  1:00  $10.00"));
        // The PDF is named after the invoice title "7".
        File pdf = new File(activity.getExternalFilesDir(null), "hourskeeper/Invoices/Invoice 7.pdf");
        PDDocument document = PDDocument.load(pdf);
        String pdfText = new PDFTextStripper().getText(document);
        document.close();
        assertTrue(pdfText, pdfText.contains("Bill to: Acme Ltd"));
        assertTrue(pdfText, pdfText.contains("Travel  2 x $5.00  (taxed)"));

        // PrintAdapter hands the print framework the PDF's pages and bytes unchanged.
        PrintAdapter adapter = new PrintAdapter(pdf.getPath(), 1);
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Layout gets no old or new attributes; the callback only captures the document info it is
        // given.
        adapter.onLayout(null, null, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                info[0] = i;
            }
        }, new Bundle());
        // The stored PDF has one page, and the adapter reports that count.
        assertEquals(1, info[0].getPageCount());
        File copy = File.createTempFile("print", ".pdf");
        ParcelFileDescriptor out = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_WRITE_ONLY);
        // Writes all pages into a temporary file; the callback overrides nothing, since only the
        // bytes are checked.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                });
        out.close();
        // The written file must equal the saved PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void payingTheBalanceMarksTheInvoiceAndItsEntriesPaid() {
        SubjectActivity activity = open();

        // Accepting the payment dialog as offered pays the whole balance of 33.
        shadowOf(activity).clickMenuItem(R.id.payment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the payment posted back to the main thread, including the document redraw
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = InvoicesDao.getInvoiceByUuid(TestData.app(), invoice);
        c.moveToFirst();
        assertEquals(33.0, c.getDouble(c.getColumnIndex("paidDue")), 0.001);
        assertEquals(0.0, c.getDouble(c.getColumnIndex("balanceDue")), 0.001);
        c.close();
        Cursor entries = EntryDao.getEntryByInvoiceUuid(TestData.app(), invoice);
        // Both attached entries are now marked paid, not just the invoice.
        assertEquals(2, entries.getCount());
        while (entries.moveToNext()) {
            assertEquals(1, entries.getInt(entries.getColumnIndex("isPaid")));
        }
        entries.close();
        String text = ((TextView) activity.findViewById(R.id.document_tv)).getText().toString();
        assertTrue(text, text.contains("Balance due: $0.00"));
        // Back on the main screen the invoice is listed under PAID.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = invoiceList(main, 2);
        assertEquals("PAID", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
    }

    /** A print of a PDF that is no longer there ends with an error instead of waiting for ever. */
    @Test
    public void printOfAMissingPdfReportsTheFailure() throws Exception {
        // A one-element array lets the anonymous callback record the failure.
        final boolean[] failed = new boolean[1];
        File copy = File.createTempFile("print", ".pdf");
        ParcelFileDescriptor out = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_WRITE_ONLY);
        // The file is never created, so the adapter has nothing to copy.
        new PrintAdapter(new File(TestData.app().getFilesDir(), "gone.pdf").getPath(), 1).onWrite(
                new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = true;
                    }
                });
        out.close();
        // The adapter must call onWriteFailed rather than return without reporting.
        assertTrue(failed[0]);
    }
}
