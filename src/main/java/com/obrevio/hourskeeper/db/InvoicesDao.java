/*
 * Keeps the local SQLite invoices and invoiceproperty tables, plus the isPaid and invoice link
 * columns of the logs table, in step with matching Parse objects. Each write method first changes
 * the local row synchronously, stamping accessDate from Utils.getTime(). Then, only when a
 * ParseUser is logged in, it creates or looks up the remote object with the same uuid and saves it
 * in the background, so the remote copy can lag behind or stay unchanged when a query fails. Rows
 * are never removed: deletes set sync_status to 1, and the list readers for live data filter on
 * sync_status 0. updateInvoiceWhenChangeEntry works with EntryDao and ClientsDao to recompute the
 * totals of each invoice touched by a changed entry, while the insertLocal and updateLocal methods
 * write only to SQLite.
 */
package com.obrevio.hourskeeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.parseobject.Invoice;
import com.obrevio.hourskeeper.parseobject.Invoiceproperty;
import com.obrevio.hourskeeper.parseobject.Logs;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * invoice表的操作
 *
 */
public class InvoicesDao {
    /**
     * Creates a new invoice row with sync_status 0 and the caller's uuid, then mirrors it to
     * Parse. Returns the rowid from SQLiteDatabase.insert, which is -1 when the insert fails
     * without throwing. It returns 0 when the insert throws, because the exception is only
     * printed. The remote save is fire-and-forget, so the method returns before Parse has stored
     * anything.
     */
    public static long insertInvoice(Context context, String client, String title, String term, double tax, double paidDue,
                                     double subtotal, double totalDue, double discount, double balanceDue, long dueDate, String invoiceNO,
                                     final String message, final String uuid, long userId) {
        // One timestamp is taken up front so the local accessDate column and the remote AccessDate
        // Date hold the same instant.
        long accessDate = Utils.getTime(); // 得到操作的时间

        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoice = new ContentValues(); // 新建一个ContentValues对象，储存键值对

        invoice.put("client", client);
        invoice.put("title", title);
        invoice.put("term", term);
        invoice.put("tax", tax);
        invoice.put("paidDue", paidDue);
        invoice.put("subtotal", subtotal);
        invoice.put("totalDue", totalDue);
        invoice.put("discount", discount);
        invoice.put("balanceDue", balanceDue);
        invoice.put("dueDate", dueDate);
        invoice.put("invoiceNO", invoiceNO);
        invoice.put("message", message);
        invoice.put("accessDate", accessDate);
        // The uuid comes from the caller rather than being generated here, so the caller already
        // knows the key that links this row to its remote object and to the invoiceproperty rows.
        invoice.put("uuid", uuid); // 产生自己的Id码
        // 0 marks a live row; the delete methods below flip it to 1, and getAllDeletedInvoice
        // reads the 1 rows.
        invoice.put("sync_status", 0);
        invoice.put("userId", userId);

        // 0 is what the caller sees if db.insert throws, which differs from the -1 that insert
        // returns on a plain failure.
        long invoiceId = 0;
        try {
            invoiceId = db.insert("invoices", null, invoice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nobody logged in, only the local row exists, and nothing here retries the upload
        // later.
        if (ParseUser.getCurrentUser() != null) {
            final Invoice invoiceItem = new Invoice();
            invoiceItem.setClient(client);
            invoiceItem.setTitle(title);
            invoiceItem.setTerms(term);
            // Numeric amounts are stored remotely as strings via Java's double-to-string
            // conversion, so for example 100.0 becomes "100.0" and 12.5 becomes "12.5".
            invoiceItem.setTax(tax + "");
            invoiceItem.setPaidDue(paidDue + "");
            invoiceItem.setSubtotal(subtotal + "");
            invoiceItem.setTotalDue(totalDue + "");
            invoiceItem.setDiscount(discount + "");
            invoiceItem.setBalanceDue(balanceDue + "");
            // The local dueDate column holds epoch milliseconds, so wrapping it in a Date keeps
            // the same instant on the remote side.
            invoiceItem.setDueDate(new Date(dueDate));
            invoiceItem.setInvoiceNo(invoiceNO);
            invoiceItem.setMessage(message);
            invoiceItem.setAccessDate(new Date(accessDate));
            invoiceItem.setUuid(uuid);
            invoiceItem.setSync_status(0);
            invoiceItem.setAuthor(ParseUser.getCurrentUser());
            // The author pointer is what the later remote queries filter on through the parse_User
            // key, which scopes lookups to the current user.
            invoiceItem.saveInBackground();
        }

        return invoiceId;
    }

    /**
     * Overwrites every editable column of the invoice whose uuid matches, leaving sync_status and
     * userId untouched. It then looks up the matching remote object and copies the same values
     * onto it. Finally it sets isPaid on all logs tied to this invoice. The return value is the
     * number of rows changed by db.update, not an id; it is 0 when the uuid matches nothing or the
     * update throws.
     */
    public static long updateInvoice(Context context, final String client, final String title, final String term, final double tax,
                                     final double paidDue, final double subtotal, final double totalDue, final double discount, final double balanceDue
            , final long dueDate, final String invoiceNO, final String message, final String uuid, final int isPaid) {
        // The same accessDate is written locally and, through finalAccessDate, onto the remote
        // object, so both sides carry one edit time.
        long accessDate = Utils.getTime(); // 得到操作的时间

        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoice = new ContentValues(); // 新建一个ContentValues对象，储存键值对

        invoice.put("client", client);
        invoice.put("title", title);
        invoice.put("term", term);
        invoice.put("tax", tax);
        invoice.put("paidDue", paidDue);
        invoice.put("subtotal", subtotal);
        invoice.put("totalDue", totalDue);
        invoice.put("discount", discount);
        invoice.put("balanceDue", balanceDue);
        invoice.put("dueDate", dueDate);
        invoice.put("invoiceNO", invoiceNO);
        invoice.put("message", message);
        invoice.put("accessDate", accessDate);
        invoice.put("uuid", uuid);

        long invoiceId = 0;
        try {
            // Because the match is on uuid, the row found here is the same one the remote query
            // below looks up.
            invoiceId = db.update("invoices", invoice, "uuid = ?", new String[]{uuid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The local update has already finished by this point; the remote find and save run later
        // on Parse's background thread. updateLogPaid is called right after this block, whether or
        // not the local update touched a row, and it may finish before the remote invoice save
        // does.
        if (ParseUser.getCurrentUser() != null) {
            // The anonymous FindCallback can only capture final locals, so accessDate is copied
            // into a final variable for use inside done().
            final long finalAccessDate = accessDate;
            ParseQuery<Invoice> query = Invoice.getQuery();
            query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
            query.whereEqualTo("uuid", uuid);
            // Only the first match is updated. When the query fails or returns nothing, the remote
            // invoice keeps its old values and no error reaches the caller.
            query.findInBackground(new FindCallback<Invoice>() {
                @Override
                public void done(List<Invoice> list, ParseException e) {
                    if (e == null) {
                        if (list.size() > 0) {
                            Invoice invoiceItem = list.get(0);
                            invoiceItem.setClient(client);
                            invoiceItem.setTitle(title);
                            invoiceItem.setTerms(term);
                            invoiceItem.setTax(tax + "");
                            invoiceItem.setPaidDue(paidDue + "");
                            invoiceItem.setSubtotal(subtotal + "");
                            invoiceItem.setTotalDue(totalDue + "");
                            invoiceItem.setDiscount(discount + "");
                            invoiceItem.setBalanceDue(balanceDue + "");
                            invoiceItem.setDueDate(new Date(dueDate));
                            invoiceItem.setInvoiceNo(invoiceNO);
                            invoiceItem.setMessage(message);
                            invoiceItem.setAccessDate(new Date(finalAccessDate));
                            invoiceItem.saveInBackground();
                        }
                    }

                }
            });
        }

        // 跟新跟this invoice相关的Logs的paid值
        updateLogPaid(context, uuid, isPaid);

        // The value returned is the affected row count from the local update, which was already
        // set before the remote work started.
        return invoiceId;
    }

    /**
     * Adds a line item to the invoice whose uuid is passed in as invoice, generating a fresh
     * random uuid for the new row. The same uuid is given to the remote Invoiceproperty object, so
     * local and remote copies can later be matched by it. Returns the insert rowid, -1 on a
     * reported failure, or 0 if the insert throws.
     */
    public static long insertInvoiceProperty(Context context, final String invoice, final String name, final int tax, final double price,
                                             final int quantity, long userId) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        long accessDate = Utils.getTime(); // 得到操作的时间
        ContentValues invoiceProperty = new ContentValues(); // 新建一个ContentValues对象，储存键值对
        // This uuid is made here because a line item has no key supplied from outside, unlike
        // insertInvoice where the caller passes one.
        final String uuid = UUID.randomUUID().toString();

        invoiceProperty.put("invoice", invoice);
        invoiceProperty.put("name", name);
        // tax is an int flag, not a rate: updateInvoiceWhenChangeEntry adds the invoice tax
        // percentage only to items whose tax equals 1.
        invoiceProperty.put("tax", tax);
        invoiceProperty.put("price", price);
        invoiceProperty.put("quantity", quantity);
        invoiceProperty.put("accessDate", accessDate);
        invoiceProperty.put("uuid", uuid); // 产生自己的Id码
        invoiceProperty.put("sync_status", 0);
        invoiceProperty.put("userId", userId);

        long invoicePId = 0;
        try {
            invoicePId = db.insert("invoiceproperty", null, invoiceProperty);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Quantity and the tax flag go to Parse as ints, while price is sent as a string, matching
        // how the invoice amounts are stored.
        if (ParseUser.getCurrentUser() != null) {
            final Invoiceproperty invoiceproperty = new Invoiceproperty();
            invoiceproperty.setInvoice(invoice);
            invoiceproperty.setName(name);
            invoiceproperty.setTax(tax);
            invoiceproperty.setPrice(price + "");
            invoiceproperty.setQuantity(quantity);
            invoiceproperty.setAccessDate(new Date(accessDate));
            invoiceproperty.setUuid(uuid);
            invoiceproperty.setSync_status(0);
            invoiceproperty.setAuthor(ParseUser.getCurrentUser());
            invoiceproperty.saveInBackground();

        }
        // The remote save may still be pending when this id is returned.
        return invoicePId;
    }

    /**
     * Writes an invoice row exactly as given, including the caller's uuid, sync_status and
     * accessdate. It makes no Parse call and stamps no new time. Unlike insertInvoice, it neither
     * catches exceptions nor returns the rowid.
     */
    public static void insertLocalInvoice(Context context, String uuid, String client, String title, String term, double tax, long accessdate,
                                          double balancedue, double discount, long duedate, String invoiceno, String message, double paiddue,
                                          double subtotal, double totaldue, int sync_status, long userId) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoice = new ContentValues(); // 新建一个ContentValues对象，储存键值对
        invoice.put("client", client);
        invoice.put("title", title);
        invoice.put("term", term);
        invoice.put("tax", tax);
        invoice.put("paidDue", paiddue);
        invoice.put("subtotal", subtotal);
        invoice.put("totalDue", totaldue);
        invoice.put("discount", discount);
        invoice.put("balanceDue", balancedue);
        invoice.put("dueDate", duedate);
        invoice.put("invoiceNO", invoiceno);
        invoice.put("message", message);
        invoice.put("accessDate", accessdate);
        invoice.put("uuid", uuid); // 传入的uuid
        invoice.put("sync_status", sync_status);
        invoice.put("userId", userId);

        // A constraint failure here is reported by SQLiteDatabase.insert returning -1, which this
        // method ignores.
        db.insert("invoices", null, invoice);
    }

    /**
     * Stores a line item with the caller's uuid, parent invoice uuid, sync_status and accessDate
     * as they are, touching only SQLite.
     */
    public static void insertLocalInvoiceProperty(Context context, String uuid, String name, int tax, String invoice,
                                                  long accessDate, double price, int quantity, int sync_status, long userId) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoiceProperty = new ContentValues(); // 新建一个ContentValues对象，储存键值对
        invoiceProperty.put("uuid", uuid);
        invoiceProperty.put("invoice", invoice);
        invoiceProperty.put("name", name);
        invoiceProperty.put("tax", tax);
        invoiceProperty.put("price", price);
        invoiceProperty.put("quantity", quantity);
        invoiceProperty.put("accessDate", accessDate);
        invoiceProperty.put("sync_status", sync_status);
        invoiceProperty.put("userId", userId);

        db.insert("invoiceproperty", null, invoiceProperty);
    }

    /**
     * Replaces the fields of the line item with this uuid, including sync_status and accessDate,
     * so a caller can restore or mark a deleted state directly. It leaves userId and Parse alone.
     */
    public static void updateLocalInvoiceProperty(Context context, String uuid, String name, int tax, String invoice,
                                                  long accessDate, double price, int quantity, int sync_status) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoiceProperty = new ContentValues(); // 新建一个ContentValues对象，储存键值对
        invoiceProperty.put("invoice", invoice);
        invoiceProperty.put("name", name);
        invoiceProperty.put("tax", tax);
        invoiceProperty.put("price", price);
        invoiceProperty.put("quantity", quantity);
        invoiceProperty.put("accessDate", accessDate);
        invoiceProperty.put("sync_status", sync_status);

        // When no row has this uuid, the update changes nothing and nothing is inserted in its
        // place.
        db.update("invoiceproperty", invoiceProperty, "uuid = ?", new String[]{uuid});
    }

    /**
     * Local-only counterpart of updateInvoice: it takes accessdate and sync_status from the caller
     * instead of stamping the current time, and it neither pushes to Parse nor touches logs.
     */
    public static void updateLocalInvoice(Context context, String uuid, String client, String title, String term, double tax,
                                          long accessdate, double balancedue, double discount, long duedate, String invoiceno, String message,
                                          double paiddue, double subtotal, double totaldue, int sync_status) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoice = new ContentValues(); // 新建一个ContentValues对象，储存键值对
        invoice.put("client", client);
        invoice.put("title", title);
        invoice.put("term", term);
        invoice.put("tax", tax);
        invoice.put("paidDue", paiddue);
        invoice.put("subtotal", subtotal);
        invoice.put("totalDue", totaldue);
        invoice.put("discount", discount);
        invoice.put("balanceDue", balancedue);
        invoice.put("dueDate", duedate);
        invoice.put("invoiceNO", invoiceno);
        invoice.put("message", message);
        invoice.put("accessDate", accessdate);
        invoice.put("sync_status", sync_status);

        // uuid and userId are left out of the values, so they keep whatever the row already holds.
        db.update("invoices", invoice, "uuid = ?", new String[]{uuid});
    }

    /**
     * Recomputes the money fields of every invoice affected by the entry with this uuid. It reads
     * the entry and its client, and works out the first day of the next pay period. It then
     * gathers the uuid of the entry's own invoice (if invoiced) plus the invoice uuids of entries
     * from the entry start up to that day. For each of these it rebuilds subtotal, totalDue and
     * balanceDue, saves them through updateInvoiceDueData, and flips the entries' paid flag when
     * the balance crosses zero. Nothing happens when the entry or its client is not found.
     */
    public static void updateInvoiceWhenChangeEntry(Context context, String entry_uuid) {
        // Shared preferences supply the user's first day of week for pay period styles 3, 4 and 6.
        SharedPreferences sp = Utils.getSharedPreferences(context);
        // 跟据传入的uuid值得到entry
        Cursor cursor = EntryDao.getEntryByUuid(context, entry_uuid);
        // An unknown entry uuid yields an empty cursor, and then only the close at the end runs.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // 得到这个entry的clientUuid,invoiceUuid,isInvoice,startTime
            String client_uuid = cursor.getString(cursor.getColumnIndex("client_uuid"));
            String invoice_uuid = cursor.getString(cursor.getColumnIndex("invoice_uuid"));
            // isInvoice equal to 1 decides whether this entry's own invoice_uuid heads the list of
            // invoices to recompute.
            int isInvoiced = cursor.getInt(cursor.getColumnIndex("isInvoice"));
            long entry_start = cursor.getLong(cursor.getColumnIndex("startTime"));
            Calendar start_time_c = Calendar.getInstance();
            start_time_c.setTimeInMillis(entry_start);

            // 由clientUuid得到该client的information
            Cursor cursor_client = ClientsDao.getClientDataByUuid(context, client_uuid);
            if (cursor_client.getCount() > 0) {
                cursor_client.moveToFirst();
                int payPeriodssly = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodStly"));
                int payPeriodNum1 = cursor_client.getInt(cursor_client.getColumnIndex("payPeriodNum1")); // 得到first
                // day的星期值
                long payPeriodDate = cursor_client.getLong(cursor_client.getColumnIndex("payPeriodDate")); // 得到first
                // day的时间

                int firstDayofWeek = 1; // 根据payPeriodStyle得到该invoice最近的invoice time的first day是星期几
                // The switch only sets firstDayofWeek, as a Calendar.DAY_OF_WEEK value. Any
                // payPeriodStly outside 1 to 6 keeps the initial 1, which is Calendar.SUNDAY.
                switch (payPeriodssly) {
                    case 1:
                        firstDayofWeek = Entity.getFirstWeelDay(payPeriodNum1);
                        break;
                    case 2: // 根据所给的值得到first day（星期）
                        // For example, if payPeriodDate falls on a Monday, adding one day gives
                        // Tuesday, and Tuesday becomes the first day. Case 5 below repeats this
                        // same computation.
                        Calendar first_day_c = Calendar.getInstance();
                        first_day_c.setTimeInMillis(payPeriodDate);
                        first_day_c.add(Calendar.DATE, 1);
                        firstDayofWeek = first_day_c.get(Calendar.DAY_OF_WEEK);
                        break;
                    // Styles 3 and 4 share the preference value and fall back to 1 when
                    // "firstdayofweek" has never been saved.
                    case 3:
                    case 4:
                        firstDayofWeek = sp.getInt("firstdayofweek", 1);
                        break;
                    case 5:
                        Calendar first_day_d = Calendar.getInstance();
                        first_day_d.setTimeInMillis(payPeriodDate);
                        first_day_d.add(Calendar.DATE, 1);
                        firstDayofWeek = first_day_d.get(Calendar.DAY_OF_WEEK);
                        break;
                    case 6:
                        firstDayofWeek = sp.getInt("firstdayofweek", 1);
                        break;
                }

                // 根据first day得到下个invoice time
                start_time_c.add(Calendar.DATE, 7);
                // The date was moved a week past the entry start, and setting DAY_OF_WEEK then
                // moves it to the chosen weekday inside that week. For example, with a Wednesday
                // start and Monday as firstDayofWeek, the result is the Monday of the following
                // week, in a week laid out by the Calendar's locale.
                start_time_c.set(Calendar.DAY_OF_WEEK, firstDayofWeek);
                // The adjusted time is passed through Utils.resetCalendar, and the resulting
                // millis mark the upper bound of the range queried next.
                long next_invoice_first = Utils.resetCalendar(start_time_c.getTimeInMillis()).getTimeInMillis();

                // 跟据上面得到的invoice time得到这段时间的entry，以及跟这个entry相对应的invoice uuid
                Cursor entry_isInvoice_time = EntryDao.getEntryIsInvoicedDuringTime(context, client_uuid, entry_start,
                        next_invoice_first);

                // 把这个特定的invoice的uuid先放入到uuid数组中
                List<String> list = new ArrayList<String>();
                // The list keeps insertion order and is checked with contains before each add, so
                // each invoice is recomputed once even when many entries share it.
                if (isInvoiced == 1) {
                    list.add(invoice_uuid);
                }
                // getCount is checked before moveToFirst because the do/while below would read row
                // 0 of an empty cursor.
                if (entry_isInvoice_time.getCount() > 0) {
                    entry_isInvoice_time.moveToFirst();
                    do {
                        // Column 0 of this query is taken as an invoice uuid; the loop depends on
                        // the query returning that column first.
                        String invioce_uuid_data = entry_isInvoice_time.getString(0);
                        if (!list.contains(invioce_uuid_data)) {
                            list.add(invioce_uuid_data);
                        }
                    } while (entry_isInvoice_time.moveToNext());
                }
                // The range cursor is closed here once its uuids are copied into the list, before
                // any invoice cursor is opened.
                entry_isInvoice_time.close();


                // 根据得到的list中的invoice uuid分别得到相应的turnovertotal和totaldue和balance due的值，并跟新相应的表格
                for (String invoiceUuid : list) {
                    // 根据这些invoiceuuid得到相应的invoice里面的相关的数据
                    Cursor invoice_cursor = getInvoiceByUuid(context, invoiceUuid);
                    // A uuid in the list that has no invoice row is skipped, and its cursor is
                    // still closed below.
                    if (invoice_cursor.getCount() > 0) {
                        invoice_cursor.moveToFirst();
                        // The invoice stores tax as a percentage, which becomes a multiplier
                        // further down; for example, 10 becomes 1.1.
                        double taxPercentage = invoice_cursor.getDouble(invoice_cursor.getColumnIndex("tax"));
                        double paidDue = invoice_cursor.getDouble(invoice_cursor.getColumnIndex("paidDue"));
                        // The balance from before this recompute is kept so it can be compared
                        // with the new one and show whether it crossed zero.
                        double oldBalanceDue = invoice_cursor.getDouble(invoice_cursor.getColumnIndex("balanceDue"));
                        double discount = invoice_cursor.getDouble(invoice_cursor.getColumnIndex("discount"));

                        double turnOverTotal = 0; // 用来存储这个invoiced的entry里的totalmoney的总和
                        double turnOverPaid = 0; // 用来存储这个invoiced的entry里的paid的总和

                        // 跟据client信息和invoiceuuid信息得到entry的totalmoney和paid
                        List<Map<String, Object>> entries = EntryDao.getEntryEithPaidByInvoice(context, client_uuid, invoiceUuid);
                        // Both sums start at zero, so an invoice with no matching entries ends up
                        // with a turnOverTotal of 0 and a paid part of 0.
                        for (Map<String, Object> entry : entries) {
                            // Each map value is turned into a string and parsed back, so the
                            // method works whether EntryDao stored a Double or some other numeric
                            // type.
                            double totalmoney = Double.parseDouble(entry.get("totalmoney").toString());
                            double paid = Double.parseDouble(entry.get("paid").toString());
                            turnOverTotal += totalmoney;

                            turnOverPaid += paid;
                        }

                        // 跟据invoiceuuid得到invoiceproperty信息并且根据taxpercentage信息计算出totaldue的值
                        double propertyTotal = 0;
                        // Only live line items are read, since getInvoicepropertyByInvoiceUuid
                        // filters on sync_status 0, so deleted items drop out of the totals.
                        double taxPrice = taxPercentage / 100.0 + 1;
                        List<Map<String, Object>> properties = getInvoicepropertyByInvoiceUuid(context, invoiceUuid);
                        for (Map<String, Object> property : properties) {
                            int tax = Integer.parseInt(property.get("tax").toString());
                            double price = Double.parseDouble(property.get("price").toString());
                            int quantity = Integer.parseInt(property.get("quantity").toString());

                            double multiplier;
                            // Taxed items are priced as quantity times price times taxPrice, and
                            // untaxed items as price times quantity. For example, with tax 10%, a
                            // taxed item at 20 x 3 gives 66 and an untaxed one at 5 x 2 gives 10,
                            // so propertyTotal is 76.
                            if (tax == 1) {
                                price = quantity * price;
                                multiplier = taxPrice;
                            } else {
                                multiplier = quantity;
                            }

                            // The multiplier is chosen above so that one expression covers both
                            // the taxed and the untaxed case.
                            propertyTotal += price * multiplier;
                        }


                        // The summed entry paid values are scaled by taxPrice, then the line items
                        // are added and the discount is taken off. For example, paid sum 100,
                        // taxPrice 1.1, propertyTotal 76 and discount 6 give 110 + 76 - 6 = 180.
                        double totalDue = turnOverPaid * taxPrice + propertyTotal - discount;

                        // 根据totalDue和paidDue的值计算得到balanceDue的值
                        double balanceDue = totalDue - paidDue;
                        // Continuing the example, a paidDue of 50 gives balanceDue 130.
                        // turnOverTotal is saved as the subtotal, and the update also pushes the
                        // values to Parse when a user is logged in.
                        updateInvoiceDueData(context, invoiceUuid, turnOverTotal, totalDue, balanceDue);
                        // A balance newly owed marks the entries unpaid (0); a balance newly
                        // settled marks them paid (1).
                        if (oldBalanceDue<=0&&balanceDue>0){
                            EntryDao.updateEntryIsPaidByInvoice(context,0,invoiceUuid);
                        }else if (oldBalanceDue>0&&balanceDue<=0){
                            EntryDao.updateEntryIsPaidByInvoice(context,1,invoiceUuid);
                        }
                    }
                    // Each invoice cursor is closed inside the loop, so only one is open at a time
                    // however long the list is.
                    invoice_cursor.close();
                }
            }
            // The client cursor is closed whether or not it had a row.
            cursor_client.close();
        }
        // The entry cursor is closed on every path, including when the entry was not found.
        cursor.close();
    }

    /**
     * Writes just the three computed amounts and a fresh accessDate for the invoice with this
     * uuid, then copies them to the user's remote invoice when one is found. It is used by
     * updateInvoiceWhenChangeEntry after recomputing totals.
     */
    public static void updateInvoiceDueData(Context context, final String uuid, final double subtotal, final double totaldue, final double balance_due) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoice_data = new ContentValues();
        final long accessDate = Utils.getTime();
        invoice_data.put("subtotal", subtotal);
        invoice_data.put("totalDue", totaldue);
        invoice_data.put("balanceDue", balance_due);
        invoice_data.put("accessDate", accessDate);
        // Columns not listed here, such as paidDue, discount and sync_status, keep their stored
        // values.
        db.update("invoices", invoice_data, "uuid = ?", new String[]{uuid});

        // The callback reads the final parameters, which is why subtotal, totaldue and balance_due
        // are declared final in the signature.
        if (ParseUser.getCurrentUser() != null) {
            ParseQuery<Invoice> query = Invoice.getQuery();
            query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
            query.whereEqualTo("uuid", uuid);
            query.findInBackground(new FindCallback<Invoice>() {
                @Override
                public void done(List<Invoice> list, ParseException e) {
                    if (e == null) {
                        if (list.size() > 0) {
                            Invoice invoiceItem = list.get(0);
                            invoiceItem.setSubtotal(subtotal + "");
                            invoiceItem.setTotalDue(totaldue + "");
                            invoiceItem.setBalanceDue(balance_due + "");
                            invoiceItem.setAccessDate(new Date(accessDate));
                            invoiceItem.saveInBackground();
                        }
                    }

                }
            });
        }
    }

    /**
     * Returns an open cursor over the user's live invoices, newest due date first; the caller owns
     * it and must close it.
     */
    public static Cursor getInvoiceData(Context context, long userId) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // userId is a long, so concatenating it yields a plain number in the SQL text.
        cursor = db.rawQuery("select * from invoices where userId = " + userId + " and sync_status = 0 order by dueDate desc", null);
        return cursor;
    }

    /**
     * Builds a list of maps for the user's invoices marked deleted (sync_status 1), sorted by
     * dueDate descending. The column client is exposed under the key clientUuid. The cursor is
     * closed before returning, and an empty result gives an empty list, not null.
     */
    public static List<Map<String, Object>> getAllDeletedInvoice(Context context, long userId) {
        List<Map<String, Object>> invoice = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // The only difference from getAllInvoice is sync_status 1 here instead of 0; both read the
        // same nine columns into the same keys.
        cursor = db.rawQuery("select * from invoices where userId = " + userId + " and sync_status = 1 order by dueDate desc", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                String clientUuid = cursor.getString(cursor.getColumnIndex("client"));
                long access_date = cursor.getLong(cursor.getColumnIndex("accessDate"));
                double totaldue = cursor.getDouble(cursor.getColumnIndex("totalDue"));
                double paid_done = cursor.getDouble(cursor.getColumnIndex("paidDue"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                long due_date = cursor.getLong((cursor.getColumnIndex("dueDate")));
                double balance_due = cursor.getDouble(cursor.getColumnIndex("balanceDue"));

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("_id", _id);
                map.put("uuid", uuid);
                map.put("clientUuid", clientUuid);
                map.put("accessDate", access_date);
                map.put("totalDue", totaldue);
                map.put("paidDue", paid_done);
                map.put("title", title);
                map.put("dueDate", due_date);
                map.put("balanceDue", balance_due);

                invoice.add(map);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return invoice;
    }

    /**
     * Same mapping as getAllInvoiceDeleted, but for the user's live invoices (sync_status 0),
     * newest due date first.
     */
    public static List<Map<String, Object>> getAllInvoice(Context context, long userId) {
        List<Map<String, Object>> invoice = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // getCount is checked first because the do/while would otherwise read from an empty
        // cursor.
        cursor = db.rawQuery("select * from invoices where userId = " + userId + " and sync_status = 0 order by dueDate desc", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                String clientUuid = cursor.getString(cursor.getColumnIndex("client"));
                long access_date = cursor.getLong(cursor.getColumnIndex("accessDate"));
                double totaldue = cursor.getDouble(cursor.getColumnIndex("totalDue"));
                double paid_done = cursor.getDouble(cursor.getColumnIndex("paidDue"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                long due_date = cursor.getLong((cursor.getColumnIndex("dueDate")));
                double balance_due = cursor.getDouble(cursor.getColumnIndex("balanceDue"));

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("_id", _id);
                map.put("uuid", uuid);
                map.put("clientUuid", clientUuid);
                map.put("accessDate", access_date);
                map.put("totalDue", totaldue);
                map.put("paidDue", paid_done);
                map.put("title", title);
                map.put("dueDate", due_date);
                map.put("balanceDue", balance_due);

                invoice.add(map);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return invoice;
    }

    /**
     * Lists every invoice of the user regardless of sync_status, carrying only _id, uuid, client
     * (as clientUuid) and sync_status, so callers can see deleted and live rows together.
     */
    public static List<Map<String, Object>> getAllInvoiceWithStatus(Context context, long userId) {
        List<Map<String, Object>> invoice = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // With no sync_status condition, deleted rows are included alongside live ones.
        cursor = db.rawQuery("select * from invoices where userId = " + userId + "  order by dueDate desc", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                String clientUuid = cursor.getString(cursor.getColumnIndex("client"));
                int syncStatus = cursor.getInt(cursor.getColumnIndex("sync_status"));

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("_id", _id);
                map.put("uuid", uuid);
                map.put("clientUuid", clientUuid);
                map.put("sync_status", syncStatus);

                invoice.add(map);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return invoice;
    }

    /**
     * Lists the user's invoices for one client, including rows already marked deleted, with the
     * same four keys as getAllInvoiceWithStatus.
     */
    public static List<Map<String, Object>> getAllInvoiceClient(Context context, long user_id, String client) {
        List<Map<String, Object>> invoice = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // The client is bound as an argument rather than concatenated, so any characters in it
        // reach SQLite as plain data.
        cursor = db.rawQuery("select * from invoices where userId = " + user_id + " and client = ?",
                new String[]{String.valueOf(client)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                String clientUuid = cursor.getString(cursor.getColumnIndex("client"));
                int syncStatus = cursor.getInt(cursor.getColumnIndex("sync_status"));

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("_id", _id);
                map.put("uuid", uuid);
                map.put("clientUuid", clientUuid);
                map.put("sync_status", syncStatus);

                invoice.add(map);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return invoice;
    }

    /**
     * Returns an open cursor for the invoice with this local rowid; it is empty when none exists,
     * and the caller must close it.
     */
    public static Cursor getInvoiceById(Context context, long _id) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        cursor = db.rawQuery("select * from invoices where _id = " + _id, null);
        return cursor;
    }

    /**
     * Runs the same query as getInvoiceByUuid, with no sync_status filter, so deleted invoices are
     * found too.
     */
    public static Cursor getInvoiceByInvoiceUuid(Context context, String uuid) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        cursor = db.rawQuery("select * from invoices where uuid = ?", new String[]{String.valueOf(uuid)});
        return cursor;
    }

    /**
     * Open cursor over the invoice with this uuid whether or not it is deleted;
     * updateInvoiceWhenChangeEntry reads and closes it.
     */
    public static Cursor getInvoiceByUuid(Context context, String uuid) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        cursor = db.rawQuery("select * from invoices where uuid = ?", new String[]{String.valueOf(uuid)});
        return cursor;
    }

    /**
     * Returns an open cursor over the user's invoices whose accessDate is strictly later than
     * time, with no sync_status filter. Because every write here stamps accessDate, both edits and
     * soft deletes made after time are included.
     */
    public static Cursor getInvoiceAfterLastSyncTime(Context context, long time, long userId) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // The comparison is strict, so a row stamped exactly at time is not returned.
        cursor = db.rawQuery("select * from invoices where accessDate > " + time + " and userId = " + userId, null);
        return cursor;
    }

    /**
     * Records a payment: it sets paidDue, balanceDue and a new accessDate on the invoice, mirrors
     * these to Parse, and then sets isPaid on the invoice's logs. The caller works out the balance
     * and isPaid; nothing here checks that they agree with paidDue.
     */
    public static void updateInvoicePaidDue(Context context, double paidDue, double balance, String uuid, int isPaid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoice = new ContentValues();
        final long accessDate = Utils.getTime();

        invoice.put("paidDue", paidDue);
        invoice.put("balanceDue", balance);
        invoice.put("accessDate", accessDate);

        // Only the three payment columns change, so totals and line items stay as they are.
        db.update("invoices", invoice, "uuid = ?", new String[]{uuid});

        if (ParseUser.getCurrentUser() != null) {
            final double finalPaidDue = paidDue;
            final double finalBalance = balance;

            ParseQuery<Invoice> query = Invoice.getQuery();
            // This remote lookup matches on uuid alone, without the parse_User condition the other
            // invoice queries add.
            query.whereEqualTo("uuid", uuid);
            query.findInBackground(new FindCallback<Invoice>() {
                @Override
                public void done(List<Invoice> list, ParseException e) {
                    if (e == null) {
                        if (list.size() > 0) {
                            Invoice invoiceItem = list.get(0);
                            invoiceItem.setPaidDue(finalPaidDue + "");
                            invoiceItem.setBalanceDue(finalBalance + "");
                            invoiceItem.setAccessDate(new Date(accessDate));
                            invoiceItem.saveInBackground();
                        }
                    }

                }
            });
        }

        // The logs are updated after the invoice row is written, so by the time updateLogPaid
        // runs, the local invoice already shows the new balance.
        updateLogPaid(context, uuid, isPaid);
    }

    /**
     * Sets isPaid on every log whose invoice_uuid matches, giving each one its own accessDate.
     * When a user is logged in, it also updates each log's remote copy. Log uuids are gathered
     * first and the cursor closed before any update runs.
     */
    public static void updateLogPaid(Context context, final String invoiceUuid, final int isPaid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        List<String> logsUuid = new ArrayList<String>();

        // The query uses select *, but only the uuid column of each row is read from it.
        Cursor cursor = db.rawQuery("select * from logs where invoice_uuid = ?", new String[]{String.valueOf(invoiceUuid)});
        if (cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so moveToNext alone visits every row,
            // starting with the first.
            while (cursor.moveToNext()) {
                String log_uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                logsUuid.add(log_uuid);
            }
        }
        cursor.close();

        // An invoice with no logs leaves the list empty, and the loop body never runs.
        for (int i = 0; i < logsUuid.size(); i++) {
            ContentValues log1 = new ContentValues();
            // Utils.getTime() is called once per log, so logs updated in one pass can carry
            // slightly different accessDate values.
            final long accessDate = Utils.getTime();
            log1.put("isPaid", isPaid);
            log1.put("accessDate", accessDate);

            // Each log is updated by its own uuid, one at a time, which matches how each remote
            // log is found.
            db.update("logs", log1, "uuid = ?", new String[]{logsUuid.get(i)});

            // Each log starts its own background query, so the remote saves can finish in any
            // order.
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Logs> query = Logs.getQuery();
                query.whereEqualTo("uuid", logsUuid.get(i));
                query.findInBackground(new FindCallback<Logs>() {
                    @Override
                    public void done(List<Logs> list, ParseException e) {
                        if (e == null) {
                            if (list.size() > 0) {
                                Logs logs = list.get(0);
                                logs.setIspaid(isPaid);
                                logs.setAccessDate(new Date(accessDate));
                                logs.saveInBackground();
                            }
                        }

                    }
                });
            }
        }


    }

    /**
     * Soft-deletes every invoice of the given client, for any user. Then, for each of the current
     * user's invoices of that client, it also soft-deletes its live line items. When a user is
     * logged in it mirrors both changes to Parse. Nothing beyond the first update runs when no
     * invoice matched.
     */
    public static void deleteInvoiceByClient(Context context, String client) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        final long accessDate = Utils.getTime();
        ContentValues invoice = new ContentValues();
        invoice.put("sync_status", 1);
        invoice.put("accessDate", accessDate);

        // update returns the number of rows changed, so any value above 0 means at least one
        // invoice of this client existed.
        long deleteSucc = db.update("invoices", invoice, "client = ?", new String[]{client});
        if (deleteSucc > 0) {
            // The list also includes invoices that were already deleted, since getAllInvoiceClient
            // does not filter on sync_status. This is harmless, because their line items no longer
            // match sync_status 0.
            List<Map<String, Object>> list = getAllInvoiceClient(context, MyApplication.userId, client);
            for (int i = 0; i < list.size(); i ++) {
                String invoiceUuid = list.get(i).get("uuid").toString();
                // Each invoice is read again by uuid, and the uuid used below comes from that row,
                // not straight from the map.
                Cursor cursor = getInvoiceByInvoiceUuid(context, invoiceUuid);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    final String uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    // The same ContentValues, sync_status 1 and one accessDate, is reused for the
                    // line items, so they and their invoice share one delete time.
                    db.update("invoiceproperty", invoice, "invoice = ? and sync_status = 0", new String[]{uuid});
                    // This remote chain runs once per invoice in the list, each with its own
                    // query.
                    if (ParseUser.getCurrentUser() != null) {
                        ParseQuery<Invoice> query = Invoice.getQuery();
                        query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                        query.whereEqualTo("uuid", uuid);
                        query.findInBackground(new FindCallback<Invoice>() {
                            @Override
                            public void done(List<Invoice> list, ParseException e) {
                                if (e == null) {
                                    if (list.size() > 0) {
                                        Invoice invoice1 = list.get(0);
                                        invoice1.setAccessDate(new Date(accessDate));
                                        invoice1.setSync_status(1);
                                        // Line items are only marked deleted after the invoice
                                        // save succeeds. If that save fails, the remote items stay
                                        // live even though the local ones are already marked.
                                        invoice1.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    // Only remote items still at sync_status 0 are
                                                    // fetched, so items deleted earlier keep their older
                                                    // accessDate.
                                                    ParseQuery<Invoiceproperty> query1 = Invoiceproperty.getQuery();
                                                    query1.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                                                    query1.whereEqualTo("invoice", uuid);
                                                    query1.whereEqualTo("sync_status", 0);
                                                    query1.findInBackground(new FindCallback<Invoiceproperty>() {
                                                        @Override
                                                        public void done(List<Invoiceproperty> list, ParseException e) {
                                                            if (e == null) {
                                                                if (list.size() > 0) {
                                                                    for (Invoiceproperty invoiceproperty : list) {
                                                                        invoiceproperty.setSync_status(1);
                                                                        invoiceproperty.setAccessDate(new Date(accessDate));
                                                                        invoiceproperty.saveInBackground();
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    });

                                                }
                                            }
                                        });

                                    }
                                }

                            }
                        });
                    }

                }

                // The cursor is closed for each invoice, whether or not a row was found.
                cursor.close();
            }
        }
    }

    /**
     * Soft-deletes one invoice and its live line items, and detaches its live logs. It clears
     * invoice_uuid, isInvoice and isPaid on those logs, so their entries can be invoiced again.
     * The remote work is chained: the invoice is saved first, and only after a successful save are
     * the line items and logs updated remotely.
     */
    public static void deleteInvoiceByUuid(Context context, final String uuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        final long accessDate = Utils.getTime();
        ContentValues invoice = new ContentValues();
        invoice.put("sync_status", 1);
        invoice.put("accessDate", accessDate);
        // If the uuid matches no row, nothing else here runs, either locally or remotely.
        long delete_success = db.update("invoices", invoice, "uuid = ?", new String[]{uuid});
        if (delete_success > 0) {
            // The invoice's ContentValues is reused, so its line items get the same sync_status 1
            // and the same accessDate.
            db.update("invoiceproperty", invoice, "invoice = ? and sync_status = 0", new String[]{uuid});


            // The logs are reset to the state of never having been invoiced: an empty
            // invoice_uuid, isInvoice 0 and isPaid 0.
            ContentValues entry = new ContentValues();
            entry.put("invoice_uuid", "");
            entry.put("isInvoice", 0);
            entry.put("accessDate", accessDate);
            entry.put("isPaid", 0);
            // Only live logs are detached, so logs already deleted keep their invoice link.
            db.update("logs", entry, "invoice_uuid = ? and sync_status = 0", new String[]{uuid});

            // The local tables are fully updated before any remote call starts, so the app's local
            // view is consistent even without a logged-in user.
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Invoice> query = Invoice.getQuery();
                query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                query.whereEqualTo("uuid", uuid);
                query.findInBackground(new FindCallback<Invoice>() {
                    @Override
                    public void done(List<Invoice> list, ParseException e) {
                        if (e == null) {
                            if (list.size() > 0) {
                                final Invoice invoice1 = list.get(0);
                                invoice1.setSync_status(1);
                                invoice1.setAccessDate(new Date(accessDate));
                                // The logs and line items are updated only inside this success
                                // callback. If the invoice save fails, both remote sets are left
                                // untouched.
                                invoice1.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            ParseQuery<Invoiceproperty> query1 = Invoiceproperty.getQuery();
                                            query1.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                                            query1.whereEqualTo("invoice", uuid);
                                            query1.whereEqualTo("sync_status", 0);
                                            query1.findInBackground(new FindCallback<Invoiceproperty>() {
                                                @Override
                                                public void done(List<Invoiceproperty> list, ParseException e) {
                                                    if (e == null) {
                                                        if (list.size() > 0) {
                                                            for (Invoiceproperty invoiceproperty : list) {
                                                                invoiceproperty.setSync_status(1);
                                                                invoiceproperty.setAccessDate(new Date(accessDate));
                                                                invoiceproperty.saveInBackground();
                                                            }
                                                        }
                                                    }

                                                }
                                            });

                                            // The logs query has no parse_User condition and
                                            // matches only on invoice_uuid and sync_status, unlike
                                            // the line item query above.
                                            ParseQuery<Logs> query2 = Logs.getQuery();
                                            query2.whereEqualTo("invoice_uuid", uuid);
                                            query2.whereEqualTo("sync_status", 0);
                                            query2.findInBackground(new FindCallback<Logs>() {
                                                @Override
                                                public void done(List<Logs> list, ParseException e) {
                                                    if (e == null) {
                                                        if (list.size() > 0) {
                                                            for (Logs logs : list) {
                                                                logs.setInvoice_uuid("");
                                                                logs.setIsInvoice(0);
                                                                logs.setAccessDate(new Date(accessDate));
                                                                logs.setIspaid(0);
                                                                logs.saveInBackground();
                                                            }
                                                        }
                                                    }

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Returns the live line items of one invoice, most recently edited first, as maps with _id,
     * name, tax, price, quantity and uuid. The cursor is closed before returning, and an empty
     * result gives an empty list.
     */
    public static List<Map<String, Object>> getInvoicepropertyByInvoiceUuid(Context context, String uuid) {
        Cursor cursor = null;
        List<Map<String, Object>> invoice_data = new ArrayList<Map<String, Object>>();

        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        // The sync_status 0 filter is what keeps deleted items out of both the totals in
        // updateInvoiceWhenChangeEntry and any list built from this result.
        cursor = db.rawQuery("select * from invoiceproperty where invoice = ? and sync_status = 0 order by accessDate desc",
                new String[]{String.valueOf(uuid)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Each map holds boxed values, and callers such as updateInvoiceWhenChangeEntry
                // turn them back into numbers with toString and parse.
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int tax = cursor.getInt(cursor.getColumnIndex("tax"));
                double price = cursor.getDouble(cursor.getColumnIndex("price"));
                int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
                String client_uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("_id", id);
                map.put("name", name);
                map.put("tax", tax);
                map.put("price", price);
                map.put("quantity", quantity);
                map.put("uuid", client_uuid);
                invoice_data.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return invoice_data;
    }

    /**
     * Returns an open cursor over the user's line items with accessDate strictly after time,
     * deleted ones included; the caller closes it.
     */
    public static Cursor getInvoiceproperty(Context context, long time, long userId) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        cursor = db.rawQuery("select * from invoiceproperty where accessDate > " + time + " and userId = " + userId, null);
        return cursor;
    }

    /**
     * Open cursor over the line item with this uuid, whatever its sync_status; it is empty when
     * none matches.
     */
    public static Cursor getInvoicepropertyByUuid(Context context, String uuid) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        cursor = db.rawQuery("select * from invoiceproperty where uuid = ?", new String[]{String.valueOf(uuid)});
        return cursor;
    }

    /**
     * Edits the name, tax flag, price and quantity of one line item and stamps a new accessDate,
     * then copies them to the user's matching remote object. It does not recompute the invoice
     * totals.
     */
    public static void updateInvoiceproperty(Context context, final String name, final int tax, final double price,
                                             final int quantity, final String uuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoice = new ContentValues();

        invoice.put("name", name);
        invoice.put("tax", tax);
        invoice.put("price", price);
        invoice.put("quantity", quantity);
        final long accessDate = Utils.getTime();
        invoice.put("accessDate", accessDate);

        // sync_status and the parent invoice are not in the values, so an edit neither restores a
        // deleted item nor moves it to another invoice.
        db.update("invoiceproperty", invoice, "uuid = ?", new String[]{uuid});

        if (ParseUser.getCurrentUser() != null) {
            ParseQuery<Invoiceproperty> query = Invoiceproperty.getQuery();
            query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
            query.whereEqualTo("uuid", uuid);
            query.findInBackground(new FindCallback<Invoiceproperty>() {
                @Override
                public void done(List<Invoiceproperty> list, ParseException e) {
                    if (e == null) {
                        if (list.size() > 0) {
                            Invoiceproperty invoiceproperty = list.get(0);
                            invoiceproperty.setName(name);
                            invoiceproperty.setTax(tax);
                            invoiceproperty.setPrice(price + "");
                            invoiceproperty.setQuantity(quantity);
                            invoiceproperty.setAccessDate(new Date(accessDate));
                            invoiceproperty.saveInBackground();
                        }
                    }

                }
            });

        }

    }

    /**
     * Soft-deletes one line item by setting sync_status 1 and a new accessDate, then marks the
     * matching remote object the same way. It does not recompute the parent invoice's totals.
     */
    public static void deleteInvoicepropertyByUuid(Context context, final String uuid) {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getReadableDatabase();
        ContentValues invoiceproperty = new ContentValues();
        final long accessDate = Utils.getTime();
        invoiceproperty.put("sync_status", 1);
        invoiceproperty.put("accessDate", accessDate);

        // Starting at 0 means that a thrown update counts as nothing changed, so the remote step
        // is skipped.
        long delet_success = 0;
        try {
            delet_success = db.update("invoiceproperty", invoiceproperty, "uuid = ?", new String[]{uuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parse is only contacted when a local row actually changed, so an unknown uuid causes no
        // network call.
        if (delet_success > 0) {
            if (ParseUser.getCurrentUser() != null) {
                ParseQuery<Invoiceproperty> query = Invoiceproperty.getQuery();
                query.whereEqualTo("parse_User", ParseUser.getCurrentUser());
                query.whereEqualTo("uuid", uuid);
                query.findInBackground(new FindCallback<Invoiceproperty>() {
                    @Override
                    public void done(List<Invoiceproperty> list, ParseException e) {
                        if (e == null) {
                            if (list.size() > 0) {
                                Invoiceproperty invoiceproperty = list.get(0);
                                invoiceproperty.setSync_status(1);
                                invoiceproperty.setAccessDate(new Date(accessDate));
                                invoiceproperty.saveInBackground();
                            }
                        }

                    }
                });

            }

        }

    }

}
