/*
 * Turns one stored invoice into a list of text lines. The lines come from the user's profile, the
 * invoice row, the client, the invoice's entries and extra charges, and the totals. refreshData
 * builds the list, shows it as one text block and then calls writePdf. writePdf lays the same list
 * out as PDF pages and records the file and its page count. The menu's print and share actions
 * read that file and count, so they reflect the last refresh. Recording a payment updates the
 * invoice row and calls refreshData again, so the screen text and the PDF are rebuilt together.
 */
package com.obrevio.hourskeeper.invoices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One invoice as a document: shown on screen, written as a PDF file, printed through
 * PrintAdapter, shared, and paid. Extras: clientUuid, uuid (the invoice), _id, title, isPaid.
 */
public class SubjectActivity extends BaseAppCompatActivity {
    /** Lines of text per PDF page. */
    private static final int PAGE_LINES = 50;

    /**
     * The list of lines below is filled by refreshData and addLine and read by writePdf. pdfFile
     * and pageCount are set by writePdf and used by print and share. totalDue and paidDue are read
     * from the invoice on every refresh and used by the payment dialog.
     */
    private Toolbar toolbar;
    private TextView document_tv;
    private String clientUuid, uuid, title;
    private String currency;
    private double totalDue, paidDue;
    private List<String> lines = new ArrayList<String>();
    private File pdfFile;
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_layout);
        Intent intent = getIntent();
        clientUuid = intent.getStringExtra("clientUuid");
        uuid = intent.getStringExtra("uuid");
        title = intent.getStringExtra("title");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Invoice " + title);
        setSupportActionBar(toolbar);
        document_tv = findViewById(R.id.document_tv);
        // The currency sign is taken from Entity's sign table at the index currently selected
        // there.
        currency = Entity.CURRENCY_SIGN[Entity.currencyIndex];
        refreshData();
    }

    /**
     * Builds the document from the profile, the client, the invoice, its other charges and its
     * entries, shows it and writes it as a PDF file.
     */
    private void refreshData() {
        // Both date settings default to 0 when unset and are passed unchanged to the Utils date
        // formatters.
        SharedPreferences sp = Utils.getSharedPreferences(this);
        int use24 = sp.getInt("use24", 0);
        int intDate = sp.getInt("intDate", 0);
        // Clearing first lets a refresh after a payment rebuild the document instead of appending
        // a second copy.
        lines.clear();

        // This stays 0 when there is no profile row, which selects the date-and-time format for
        // entries below.
        int isSetTimeInvoice = 0;
        Cursor profile = UserDao.getPersonalInfo(this, MyApplication.userId);
        if (profile.moveToFirst()) {
            isSetTimeInvoice = profile.getInt(profile.getColumnIndex("isSetTimeInvoice"));
            // Joined values such as the name or city line still go through addLine, which trims
            // them and drops them when blank.
            addLine(profile.getString(profile.getColumnIndex("firstName")) + " "
                    + profile.getString(profile.getColumnIndex("lastName")));
            addLine(profile.getString(profile.getColumnIndex("company")));
            addLine(profile.getString(profile.getColumnIndex("street")));
            addLine(profile.getString(profile.getColumnIndex("city")) + " "
                    + profile.getString(profile.getColumnIndex("state")) + " "
                    + profile.getString(profile.getColumnIndex("zip")));
            addLine(profile.getString(profile.getColumnIndex("phone")));
            addLine(profile.getString(profile.getColumnIndex("email")));
        }
        profile.close();

        // This cursor stays open until the totals and message are read near the end of the method.
        Cursor invoice = InvoicesDao.getInvoiceByUuid(this, uuid);
        invoice.moveToFirst();
        totalDue = invoice.getDouble(invoice.getColumnIndex("totalDue"));
        paidDue = invoice.getDouble(invoice.getColumnIndex("paidDue"));
        // Blank separator lines are added directly, because addLine would drop an empty string.
        lines.add("");
        lines.add("INVOICE " + invoice.getString(invoice.getColumnIndex("title")));
        addLine("No. " + invoice.getString(invoice.getColumnIndex("invoiceNO")));
        // The invoice date and the due date are printed without a time, whatever the entry setting
        // is.
        lines.add("Date: " + Utils.pdfDateStringNotTime(invoice.getLong(invoice.getColumnIndex("accessDate")), intDate));
        lines.add("Due: " + Utils.pdfDateStringNotTime(invoice.getLong(invoice.getColumnIndex("dueDate")), intDate));
        addLine(invoice.getString(invoice.getColumnIndex("term")));

        Cursor client = ClientsDao.getClientDataByUuid(this, clientUuid);
        if (client.moveToFirst()) {
            lines.add("");
            lines.add("Bill to: " + client.getString(client.getColumnIndex("clientName")));
            addLine(client.getString(client.getColumnIndex("address")));
            addLine(client.getString(client.getColumnIndex("phone")));
            addLine(client.getString(client.getColumnIndex("email")));
        }
        client.close();

        lines.add("");
        // Each entry becomes one line with its start date, worked value and paid amount in the
        // current currency.
        List<Map<String, Object>> entries = EntryDao.getEntryEithPaidByInvoice(this, clientUuid, uuid);
        for (Map<String, Object> entry : entries) {
            long startTime = Long.parseLong(entry.get("startTime").toString());
            // The settings store 0 while "time on invoice" is checked.
            String date = isSetTimeInvoice == 0 ? Utils.pdfDateString(startTime, use24, intDate)
                    : Utils.pdfDateStringNotTime(startTime, intDate);
            lines.add(date + "  " + entry.get("worked") + "  "
                    + currency + Utils.myFormat(entry.get("paid").toString()));
        }
        List<Map<String, Object>> charges = InvoicesDao.getInvoicepropertyByInvoiceUuid(this, uuid);
        for (Map<String, Object> charge : charges) {
            // Example: a charge named "Travel" with quantity 2 and tax "1" gives "Travel  2 x " +
            // currency + formatted price + "  (taxed)". Any tax value other than "1" adds nothing.
            lines.add(charge.get("name") + "  " + charge.get("quantity") + " x "
                    + currency + Utils.myFormat(charge.get("price").toString())
                    + ("1".equals(charge.get("tax").toString()) ? "  (taxed)" : ""));
        }

        lines.add("");
        lines.add("Subtotal: " + currency + Utils.myFormat(invoice.getString(invoice.getColumnIndex("subtotal"))));
        // The tax is printed as stored, followed by a percent sign, rather than as a currency
        // amount.
        lines.add("Tax: " + invoice.getString(invoice.getColumnIndex("tax")) + "%");
        lines.add("Discount: " + currency + Utils.myFormat(invoice.getString(invoice.getColumnIndex("discount"))));
        lines.add("Total: " + currency + Utils.myFormat("" + totalDue));
        lines.add("Paid: " + currency + Utils.myFormat("" + paidDue));
        lines.add("Balance due: " + currency + Utils.myFormat(invoice.getString(invoice.getColumnIndex("balanceDue"))));
        addLine(invoice.getString(invoice.getColumnIndex("message")));
        invoice.close();

        // Each line, including the last, is followed by a newline.
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        document_tv.setText(text);
        // Writing the PDF on every refresh keeps the file in step with the text on screen.
        writePdf();
    }

    /** Adds the lines of a text, when there is something to show. */
    private void addLine(String text) {
        // Example: "12 Main St\n\n  Suite 4 " adds "12 Main St" and "Suite 4"; a text that
        // Utils.isNull rejects adds nothing.
        if (!Utils.isNull(text)) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
    }

    /**
     * Writes the document lines to hourskeeper/Invoices/Invoice &lt;title&gt;.pdf in the app's
     * external files, PAGE_LINES lines a page, in DejaVu Sans (the assets' font, which has the
     * currency signs); a character it lacks prints as "?".
     */
    private void writePdf() {
        // The library's resource loading is set up with the app context before any font or
        // document work.
        PDFBoxResourceLoader.init(getApplicationContext());
        File dir = new File(getExternalFilesDir(null), "hourskeeper/Invoices");
        // mkdirs does nothing when the folders already exist.
        dir.mkdirs();
        // Each of \ / : * ? " < > | in the title becomes "_", so "A/B" is saved as "Invoice
        // A_B.pdf". An invoice with the same title overwrites the same file.
        pdfFile = new File(dir, "Invoice " + title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf");
        PDDocument document = new PDDocument();
        try {
            PDType0Font font = PDType0Font.load(document, getAssets().open("fonts/DejaVuSans.ttf"));
            for (int first = 0; first < lines.size(); first += PAGE_LINES) {
                PDPage page = new PDPage();
                document.addPage(page);
                PDPageContentStream content = new PDPageContentStream(document, page);
                content.beginText();
                // With 11 pt text on 14 pt leading, a full page of 50 lines spans 49 × 14 = 686 pt
                // below the first baseline.
                content.setFont(font, 11);
                content.setLeading(14);
                // The text starts 50 pt from the left edge and 60 pt below the top of the page's
                // media box.
                content.newLineAtOffset(50, page.getMediaBox().getHeight() - 60);
                for (String line : lines.subList(first, Math.min(first + PAGE_LINES, lines.size()))) {
                    // showText cannot encode a character that has no glyph in the font, so each
                    // line is filtered through printable first.
                    content.showText(printable(font, line));
                    content.newLine();
                }
                content.endText();
                content.close();
            }
            // PrintAdapter receives this count when the print action is chosen.
            pageCount = document.getNumberOfPages();
            document.save(pdfFile);
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showToast(this, "The PDF could not be written.");
        }
    }

    /**
     * The loop steps by code point, so a character stored as a surrogate pair is checked and kept,
     * or replaced by a single "?", as one unit.
     */
    private static String printable(PDType0Font font, String line) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < line.length(); i = line.offsetByCodePoints(i, 1)) {
            int codePoint = line.codePointAt(i);
            text.appendCodePoint(font.hasGlyph(codePoint) ? codePoint : '?');
        }
        return text.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.subject_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.print:
                PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
                // The job prints the file last written by writePdf, using the page count recorded
                // with it.
                printManager.print(pdfFile.getName(), new PrintAdapter(pdfFile.getPath(), pageCount), null);
                break;
            case R.id.share:
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile fails.
                Uri uri = FileProvider.getUriForFile(this, "com.obrevio.hourskeepernew.provider", pdfFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/pdf");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_SUBJECT, "Invoice " + title);
                // The read grant lets the chosen app open the content URI without file permissions
                // of its own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share invoice"));
                break;
            case R.id.payment:
                showPaymentDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records a payment, the balance by default: the invoice is paid once the payments cover
     * its total, and its entries are marked paid with it.
     */
    private void showPaymentDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.payment_dialog, null);
        final EditText payment_et = view.findViewById(R.id.payment_et);
        TextView balance_tv = view.findViewById(R.id.balance_tv);
        // The default payment is the rounded balance. Example: a total of 500 with 200 paid fills
        // in 300.
        final double balance = Utils.numFormate("" + (totalDue - paidDue));
        balance_tv.setText("Balance due: " + currency + Utils.myFormat("" + balance));
        payment_et.setText("" + balance);
        new AlertDialog.Builder(this)
                .setTitle("Record a payment")
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = payment_et.getText().toString().trim();
                        // An empty field records nothing, and the dialog just closes.
                        if (Utils.isNull(text)) {
                            return;
                        }
                        // Example: a total of 500, 200 already paid and an entry of 300 gives paid
                        // = 500 and a new balance of 0, so the flag is 1. An entry of 100 leaves a
                        // balance of 200 and a flag of 0.
                        double paid = paidDue + Double.parseDouble(text);
                        double newBalance = totalDue - paid;
                        InvoicesDao.updateInvoicePaidDue(SubjectActivity.this, paid, newBalance, uuid,
                                Utils.numFormate("" + newBalance) <= 0 ? 1 : 0);
                        // Reloading takes paidDue and totalDue back from the database and rebuilds
                        // both the text and the PDF.
                        refreshData();
                    }
                }).show();
    }
}
