/*
 * Opens a stored invoice in the invoice editor inherited from CreateInvoiceActivity, fills its
 * fields from the invoice row, and loads the invoice's lines and entries. It takes a copy of the
 * line uuids and entry uuids as they were when opened. On save it compares the current lists
 * against those copies: entries taken off are un-invoiced, new ones are attached, and lines are
 * updated, inserted or deleted. The invoice row is written last.
 */
package com.obrevio.hourskeeper.invoices;

import android.database.Cursor;
import android.os.Bundle;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * CreateInvoiceActivity's screen on a stored invoice. Started from the invoice list with
 * "invoiceId" (the row _id), "clientUuid" and "clientName". The client stays fixed; save writes
 * the changed fields, lines and entries back.
 */
public class EditInvoiceActivity extends CreateInvoiceActivity {
    /**
     * What the invoice held when opened, to find the entries and lines taken off on save.
     */
    private ArrayList<String> oldEntriesIdList = new ArrayList<String>();
    /**
     * Uuids of the lines loaded at open; save deletes any of them no longer in otherList.
     */
    private ArrayList<String> oldOtherUuidList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Edit Invoice");
        // Removing the listener and clickability keeps the inherited client picker from opening,
        // so clientUuid is not changed here.
        client_tv.setOnClickListener(null);
        client_tv.setClickable(false);

        // A missing "invoiceId" extra reads as 0. When no row matches, the fields and invoiceUuid
        // keep the values they had before this call.
        Cursor cursor = InvoicesDao.getInvoiceById(this, getIntent().getLongExtra("invoiceId", 0));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            invoiceUuid = cursor.getString(cursor.getColumnIndex("uuid"));
            title_et.setText(cursor.getString(cursor.getColumnIndex("title")));
            invoice_no_et.setText(cursor.getString(cursor.getColumnIndex("invoiceNO")));
            term_et.setText(cursor.getString(cursor.getColumnIndex("term")));
            message_et.setText(cursor.getString(cursor.getColumnIndex("message")));
            // Numbers are shown as Java formats a double, so a stored tax of 8 appears as "8.0".
            tax_et.setText(cursor.getDouble(cursor.getColumnIndex("tax")) + "");
            discount_et.setText(cursor.getDouble(cursor.getColumnIndex("discount")) + "");
            paid_et.setText(cursor.getDouble(cursor.getColumnIndex("paidDue")) + "");
            dueCalendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("dueDate")));
        }
        cursor.close();

        otherList.addAll(InvoicesDao.getInvoicepropertyByInvoiceUuid(this, invoiceUuid));
        for (Map<String, Object> map : otherList) {
            // Each loaded line must carry a "uuid" entry.
            oldOtherUuidList.add(map.get("uuid").toString());
        }
        entriesSelectList.addAll(EntryDao.getEntryEithPaidByInvoice(this, clientUuid, invoiceUuid));
        for (Map<String, Object> map : entriesSelectList) {
            entriesSelectIdList.add(map.get("uuid").toString());
        }
        // addAll copies the ids into a separate list, so this snapshot keeps the opening state
        // while the user edits entriesSelectIdList.
        oldEntriesIdList.addAll(entriesSelectIdList);
        refreshView();
    }

    /**
     * Entries and lines first, then the invoice itself, whose update also sets the paid state of
     * the entries now on it.
     */
    @Override
    protected void saveInvoice() {
        // An entry that was on the invoice at open but is no longer selected is detached from the
        // invoice.
        for (String entryUuid : oldEntriesIdList) {
            if (!entriesSelectIdList.contains(entryUuid)) {
                EntryDao.updateEntryUnInvoice(this, entryUuid);
            }
        }
        // An entry selected now but not at open is attached to this invoice.
        for (String entryUuid : entriesSelectIdList) {
            if (!oldEntriesIdList.contains(entryUuid)) {
                EntryDao.updateEntryInvoice(this, invoiceUuid, -1, entryUuid);
            }
        }

        ArrayList<String> otherUuidList = new ArrayList<String>();
        for (Map<String, Object> map : otherList) {
            String name = map.get("name").toString();
            // tax and quantity must hold whole-number text for parseInt, while price is parsed as
            // a decimal.
            int tax = Integer.parseInt(map.get("tax").toString());
            double price = Double.parseDouble(map.get("price").toString());
            int quantity = Integer.parseInt(map.get("quantity").toString());
            // A line map that has a "uuid" is updated in place. A map without one is inserted as a
            // new line under this invoice and the current user.
            if (map.containsKey("uuid")) {
                otherUuidList.add(map.get("uuid").toString());
                InvoicesDao.updateInvoiceproperty(this, name, tax, price, quantity, map.get("uuid").toString());
            } else {
                InvoicesDao.insertInvoiceProperty(this, invoiceUuid, name, tax, price, quantity, MyApplication.userId);
            }
        }
        // Example: lines A and B were loaded and only B is still in otherList, so A is deleted.
        for (String uuid : oldOtherUuidList) {
            if (!otherUuidList.contains(uuid)) {
                InvoicesDao.deleteInvoicepropertyByUuid(this, uuid);
            }
        }

        // The totals passed here are fields inherited from CreateInvoiceActivity. The paid flag
        // comes from isPaid().
        InvoicesDao.updateInvoice(this, clientUuid, title_et.getText().toString(), term_et.getText().toString(), tax,
                paidDue, subtotal, totalDue, discount, balanceDue, dueCalendar.getTimeInMillis(),
                invoice_no_et.getText().toString(), message_et.getText().toString(), invoiceUuid, isPaid());
    }
}
