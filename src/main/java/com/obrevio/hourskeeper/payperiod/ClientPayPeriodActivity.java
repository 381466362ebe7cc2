/*
 * Shows one client's work entries for a pay period, with worked time and pay totals, and tracks
 * whether the user has bought the pro upgrade. onCreate reads the entry ids and period bounds from
 * the launching intent. refreshData then loads and sums the entries on a single background thread
 * and posts them to the handler, which swaps the list and totals on the UI thread. Editing,
 * deleting, overtime changes and sync all end in another refreshData. The billing listeners and
 * onResume set the pro flags in the "msp" preferences and in MyApplication, and those flags decide
 * whether invoice creation is limited.
 */
package com.obrevio.hourskeeper.payperiod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.obrevio.hourskeeper.BaseActivity;
import com.obrevio.hourskeeper.Entry.EditEntryActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.buyadv.GooglePayHelper;
import com.obrevio.hourskeeper.buyadv.IabHelper;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.invoices.CreateInvoiceActivity;
import com.obrevio.hourskeeper.settings.ExportActivity;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseActivity provides the toolbar support and the syncData hook that refreshes this screen when
 * a sync broadcast arrives.
 */
public class ClientPayPeriodActivity extends BaseActivity {
    /**
     * Message code that the handler turns into a file-error toast; the refresh result uses -1, so
     * the two codes never collide.
     */
    private static final int IOEXPECTION = 1;
    private ListView listView;
    private TextView overtime_paid, total_paid, overtime_worked, total_worked, date_tv;
    /**
     * Owned by the UI thread and rebuilt only in the handler or after a delete; click positions
     * from the ListView index straight into it, so it must match what the adapter shows.
     */
    private ArrayList<Map<String, Object>> entryList;
    private DecimalFormat decimalFormat;
    private ClientPayAdapter adapter;
    private Toolbar toolbar;
    private String clientName;
    private String clientUuid;
    /**
     * Ids of the entries in this period, read by the worker on each refresh; removing an id here
     * is what keeps a deleted entry out of later refreshes.
     */
    private List<Long> idsList;
    /**
     * Period bounds in epoch milliseconds, 0 when the intent omits them; they are passed on
     * unchanged to the overtime screen.
     */
    private long beginTime = 0;
    private long endTime = 0;
    /**
     * Totals in minutes, paid amounts as doubles; all four are replaced together by each refresh
     * result.
     */
    private int totalWorked = 0;
    private int totalOvertimeWorked = 0;
    private double totalPaid = 0;
    private double totalOvertimePaid = 0;
    /**
     * Only a placeholder until onCreate replaces it with the sign at Entity.currencyIndex.
     */
    private String currency = Entity.CURRENCY_SIGN[148];
    /**
     * One worker thread, so refreshes run one at a time in the order they were queued and their
     * result messages reach the handler in that same order.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();
    /**
     * Only logged by the worker; nothing in this screen fills it.
     */
    private Map<String, Object> overtimeDate;

    //google pay
    private final static int RC_REQUEST = 10001; // 内 购 请 求 码
    private Activity maActivity;
    private Activity activity;
    private RelativeLayout overtime_data_rl;
    private BillingClient billingClient;

    private Dialog dialog;
    private Calendar calendar;
    private String Wot;
    private String Dot;
    private double wotPaid;
    private double dotPaid;

    //google pay
    private String keyString = "YOUR_BILLING_PUBLIC_KEY";
    /**
     * Product id that onUpgradeClick queries and then offers in the purchase flow.
     */
    private String Paid_Id_VF = "utp_hk112017";
    private IabHelper mHelper;
    /**
     * Shared "msp" preferences and one editor, written by purchaseComplete and showUpgradePopu and
     * replaced by purchaseFailed.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor meditor;
    PurchasesUpdatedListener purchasesUpdatedListener;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    //google pay

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The worker hands its rows (obj) and totals (data) over with the message, so
                    // the list and totals the screen reads change only here, on the UI thread.
                    Bundle totals = msg.getData();
                    totalWorked = totals.getInt("totalWorked");
                    totalOvertimeWorked = totals.getInt("totalOvertimeWorked");
                    totalPaid = totals.getDouble("totalPaid");
                    totalOvertimePaid = totals.getDouble("totalOvertimePaid");
                    entryList.clear();
                    entryList.addAll((ArrayList<Map<String, Object>>) msg.obj);
                    Log.e("Tag", entryList.size() + "AAA" + entryList);
                    adapter.setAdapterData(entryList);
                    adapter.notifyDataSetChanged();
                    if (totalOvertimeWorked <= 0) {
                        overtime_data_rl.setVisibility(View.GONE);
                    } else {
                        overtime_data_rl.setVisibility(View.VISIBLE);
                        // Minutes are split into hours and zero-padded minutes: 135 gives 135/60 =
                        // 2 and 135%60 = 15, shown as "2h 15m", while 65 shows as "1h 05m".
                        overtime_worked.setText(totalOvertimeWorked / 60 + "h " + decimalFormat.format(totalOvertimeWorked % 60) + "m");
                        overtime_paid.setText(Utils.mySmallSpannableString(ClientPayPeriodActivity.this, currency + Utils.myFormat(totalOvertimePaid + "")), TextView.BufferType.SPANNABLE);
                    }
                    total_worked.setText(totalWorked / 60 + "h " + decimalFormat.format(totalWorked % 60) + "m");
                    total_paid.setText(Utils.mySpannableString(ClientPayPeriodActivity.this, currency + Utils.myFormat(totalPaid + "")), TextView.BufferType.SPANNABLE);

                    break;
                case IOEXPECTION:
                    Toast.makeText(ClientPayPeriodActivity.this,
                            "There is something wrong when creating file. Please try again later!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };


    ArrayList<String> sku_list = new ArrayList<String>();
    ArrayList<String> price_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_pay_period);
        // The launching intent must carry the "entriesData" bundle; every value on this screen is
        // read from it.
        Bundle b = getIntent().getBundleExtra("entriesData");
        clientName = b.getString("clientName");
        clientUuid = b.getString("clientUuid");
        // A serialized list of Long entry ids; refreshData treats null or empty as no entries.
        idsList = (List<Long>) b.getSerializable("entryIds");
        endTime = b.getLong("endTime", 0);
        beginTime = b.getLong("beginTime", 0);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(clientName);
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        setSupportActionBar(toolbar);
        activity = this;
        overtimeDate = new HashMap();
        maActivity = this;
        entryList = new ArrayList<Map<String, Object>>();
        decimalFormat = new DecimalFormat("00");
        currency = Entity.CURRENCY_SIGN[Entity.currencyIndex];
        overtime_paid = findViewById(R.id.overtime_paid);
        total_paid = findViewById(R.id.total_paid);
        overtime_worked = findViewById(R.id.overtime_worked);
        total_worked = findViewById(R.id.total_worked);
        date_tv = findViewById(R.id.paydate);
        overtime_data_rl = findViewById(R.id.overtime_data_rl);
        // The date shown is the day before endTime: an endTime at midnight on the 15th displays
        // the 14th, so the end is treated as the first day outside the period.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        calendar.add(Calendar.DATE, -1);
        date_tv.setText(Utils.dateString(calendar));


        listView = findViewById(R.id.listview);
        listView.setDividerHeight(0);
        adapter = new ClientPayAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                long entriesId;
                // The row map's "_id" comes from the database lookup and is parsed back to a long
                // for the editor.
                entriesId = Long.parseLong(entryList.get(position).get("_id").toString());
                Intent intent = new Intent();
                intent.putExtra("_id", entriesId);
                intent.setClass(ClientPayPeriodActivity.this, EditEntryActivity.class);
                // Request code 7 makes onActivityResult drop any id the editor reports as deleted
                // and then reload.
                startActivityForResult(intent, 7);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-press menu offers edit or delete, and each action first closes this
                // dialog.
                View linearLayout = LayoutInflater.from(ClientPayPeriodActivity.this).inflate(R.layout.edit_delete_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(ClientPayPeriodActivity.this);
                builder.setView(linearLayout);
                final Dialog dialog = builder.create();
                dialog.show();
                TextView tv_delete = linearLayout.findViewById(R.id.delete);
                TextView tv_edit = linearLayout.findViewById(R.id.edit);
                tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        long entriesId;
                        entriesId = Long.parseLong(entryList.get(position).get("_id").toString());
                        Intent intent = new Intent();
                        intent.putExtra("_id", entriesId);
                        intent.setClass(ClientPayPeriodActivity.this, EditEntryActivity.class);
                        startActivityForResult(intent, 7);
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The uuid and invoice flag are read at tap time, and the delete
                        // confirmation later reuses the same position to find the row.
                        final String uuid = entryList.get(position).get("uuid").toString();
                        int isInvoice = Integer.parseInt(entryList.get(position).get("isInvoice").toString());
                        AlertDialog.Builder alert = new AlertDialog.Builder(ClientPayPeriodActivity.this);
                        // The flag 1 chooses the warning for an entry that is already on an
                        // invoice.
                        if (isInvoice == 1) {
                            alert.setMessage(getResources().getString(R.string.delete_entry_isinvoice));
                        } else {
                            alert.setMessage(getResources().getString(R.string.delete_entry_noinvoice));
                        }
                        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The id leaves idsList too, and refreshData recomputes the totals,
                                // so the deleted entry does not come back.
                                idsList.remove(Long.valueOf(entryList.get(position).get("_id").toString()));
                                entryList.remove(position);
                                adapter.setAdapterData(entryList);
                                adapter.notifyDataSetChanged();

                                // The database row is removed by uuid after the list and ids are
                                // updated, and refreshData then reloads the totals from the
                                // remaining ids.
                                EntryDao.deleteEntry(ClientPayPeriodActivity.this, uuid);
                                refreshData();
                            }
                        }).setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                        alert.create().show();
                    }
                });
                // Returning true consumes the long press, so the item-click listener does not also
                // open the editor.
                return true;
            }
        });
        //google pay

        sharedPreferences = getSharedPreferences("msp", Context.MODE_PRIVATE);
        meditor = sharedPreferences.edit();

        // Fires after acknowledging a purchase that was bought but not yet acknowledged; only an
        // OK result unlocks pro and thanks the user.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 处理 acknowledge 成功的逻辑, 比如: 给用户发货等.
                    purchaseComplete();
                    thankBuy("Thank you for upgrading to pro! ");
                }
            }
        };
        // Gets the result of a purchase flow. Acknowledged purchases unlock pro at once.
        // Unacknowledged ones are acknowledged first, and the acknowledge listener then finishes
        // the unlock. Pending or unspecified ones reset the pro flags through purchaseFailed.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (purchase.isAcknowledged()) {
                                // 处 理 商 品 购 买 完 成 后 的 业 务 逻 辑 ， 例 如 ： 交 给 用 户 等 等
                                purchaseComplete();
                                thankBuy("Thank you for upgrading to pro! ");
                            } else {
                                GooglePayHelper.getInstance().verifyNonConsumePurchase(billingClient, acknowledgePurchaseResponseListener, purchase);
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING || purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {

                            // 处 理 商 品 购 买 失 败 后 的 业 务 逻 辑 ， 例 如 提 示 用 户 没 有 支 付 成 功

                            purchaseFailed();

                        }


                    }
                }
            }
        };
        // Created once here; onResume and onUpgradeClick each ask the helper to connect it before
        // use.
        billingClient = GooglePayHelper.getInstance().initBillingClient(this, purchasesUpdatedListener);

        // First load; the list stays empty until the worker's message arrives.
        refreshData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the app reconnects and re-reads owned in-app purchases. A failed query
        // resets the user to non-pro, while an OK query with an empty list leaves the flags as
        // they were.
        GooglePayHelper.getInstance().startConnectBilling(billingClient, new GooglePayHelper.ITBillingStateListener() {
            @Override
            public void success(BillingResult billingResult) {
                GooglePayHelper.getInstance().queryPurchaseAsync(BillingClient.ProductType.INAPP, billingClient, (billingResult1, list) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 购 买 满 足 条 件 ， 开 始 处 理 订 阅 过 期 逻 辑
                        for (Purchase nowPurchase : list) {
                            if (nowPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (nowPurchase.isAcknowledged()) {
                                    purchaseComplete();
                                } else {
                                    GooglePayHelper.getInstance().verifyNonConsumePurchase(billingClient, acknowledgePurchaseResponseListener, nowPurchase);
                                }
                            } else if (nowPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING || nowPurchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                purchaseFailed();
                            }
                        }
                    } else {
                        // 满 足 条 件 购 买 失 败 只 能 显 示 过 期
                        purchaseFailed();
                    }
                });
            }

            @Override
            public void failed() {

            }
        });
    }

    /**
     * Builds a fresh row list and totals off the UI thread and hands both to the handler in a
     * single message, so the fields the screen reads are never written by the worker.
     */
    private void refreshData() {
        myThread.execute(new Runnable() {

            @Override
            public void run() {
                int sumWorked = 0;
                int sumOvertimeWorked = 0;
                double sumPaid = 0;
                double sumOvertimePaid = 0;
                ArrayList<Map<String, Object>> dentryList = new ArrayList<Map<String, Object>>();
                // With no ids, an empty list and zero totals are still posted, so the screen is
                // cleared rather than left stale.
                if (idsList != null && idsList.size() > 0) {
                    for (long _id : idsList) {
                        // Each lookup is scoped to this client's uuid, and the returned map is
                        // both summed and used directly as a list row.
                        Map<String, Object> entry = EntryDao.getEntryWithPaidById(ClientPayPeriodActivity.this, clientUuid, _id);
                        String worked = entry.get("worked").toString();
                        int overTime = Integer.parseInt(entry.get("overTime").toString());
                        double paid = Double.parseDouble(entry.get("paid").toString());
                        double overTimePaid = Double.parseDouble(entry.get("overTimePaid").toString());
                        // Worked time is an "H:MM" string: "7:30" adds 7*60+30 = 450 minutes.
                        // Overtime is already stored in minutes and is added as it is.
                        int hour = Integer.parseInt(worked.split(":")[0]);
                        int minute = Integer.parseInt(worked.split(":")[1]);
                        sumWorked = sumWorked + hour * 60 + minute;
                        sumPaid = sumPaid + paid;
                        sumOvertimeWorked = sumOvertimeWorked + overTime;
                        sumOvertimePaid = sumOvertimePaid + overTimePaid;
                        dentryList.add(entry);
                    }
                }
                // newest entries first
                Collections.sort(dentryList, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                        long lhsStart = Long.parseLong(lhs.get("startTime").toString());
                        long rhsStart = Long.parseLong(rhs.get("startTime").toString());
                        if (lhsStart < rhsStart) {
                            return 1;
                        } else if (lhsStart > rhsStart) {
                            return -1;
                        }
                        return 0;
                    }
                });
                // What -1 routes the message to the refresh case; the totals travel in the
                // message's data bundle and the rows travel in obj.
                Message msg = handler.obtainMessage(-1, dentryList);
                msg.getData().putInt("totalWorked", sumWorked);
                msg.getData().putInt("totalOvertimeWorked", sumOvertimeWorked);
                msg.getData().putDouble("totalPaid", sumPaid);
                msg.getData().putDouble("totalOvertimePaid", sumOvertimePaid);
                handler.sendMessage(msg);
                Log.e("Tag", "AAAMMM" + ":" + overtimeDate);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pay_period_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back, and the other items open export, invoice creation or overtime
        // pay for this client.
        Intent intent = null;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.export_entries:
                intent = new Intent();
                intent.putExtra("clientUuid", clientUuid);
                intent.setClass(this, ExportActivity.class);
                startActivity(intent);
                break;
            case R.id.add_invoice:
                intent = new Intent();
                // Old users, pro buyers and users flagged by country create invoices freely; all
                // others are stopped once two invoices exist, and showUpgradePopu(2) picks the
                // invoice upgrade message.
                if (MyApplication.isOldCurrentUser || MyApplication.isBuyPro || MyApplication.isCountry) {
                    intent.putExtra("clientUuid", clientUuid);
                    intent.putExtra("clientName", clientName);
                    intent.setClass(this, CreateInvoiceActivity.class);
                    startActivityForResult(intent, 8);
                } else {
                    if (InvoicesDao.getInvoiceData(this, MyApplication.userId).getCount() >= 2) {
                        showUpgradePopu(2);
                    } else {
                        intent.putExtra("clientUuid", clientUuid);
                        intent.putExtra("clientName", clientName);
                        intent.setClass(this, CreateInvoiceActivity.class);
                        startActivityForResult(intent, 8);
                    }
                }

                break;
            // Type 2 and the period bounds go to the overtime screen, and request code 12 reloads
            // the totals when it returns.
            case R.id.overtime_pay:
                Bundle bundle = new Bundle();
                bundle.putString("clientUuid", clientUuid);
                bundle.putString("clientName", clientName);
                bundle.putLong("beginTime", beginTime);
                bundle.putLong("endTime", endTime);
                bundle.putInt("type", 2);
                intent = new Intent();
                intent.putExtra("overtimePay", bundle);
                intent.setClass(this, OvertimePayActivity.class);
                startActivityForResult(intent, 12);

                break;
        }
        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results from the editor (7), the overtime screen (12) and code 3 reload the list; the
        // invoice result (8) does not.
        switch (requestCode) {
            case 7:

                // Removes the id the editor reported as deleted from idsList before reloading, and
                // afterwards resets the shared marker to -1 so a later result cannot reuse it.
                if (MyApplication.deleteResultID != 0L || MyApplication.deleteResultID != -1L) {
                    for (Iterator iterator = idsList.iterator(); iterator.hasNext(); ) {
                        Long _id = (Long) iterator.next();
                        if (_id == MyApplication.deleteResultID) {
                            iterator.remove();
                        }
                    }
                }
                refreshData();
                MyApplication.deleteResultID = -1L;
                break;
            case 12:
                refreshData();
                break;

            case 3:
                refreshData();
                break;
            default:
                break;
        }
        // The older helper path runs only when mHelper is set. If the helper does not claim the
        // result and the code is RC_REQUEST with RESULT_OK, pro is stored and committed, and a
        // JSON parse failure only shows a message.
        try {
            if (mHelper == null) return;
            if (mHelper.handleActivityResult(requestCode, resultCode, intent)) {
                // already handled by the helper
            } else if (requestCode == RC_REQUEST) {
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                if (resultCode == RESULT_OK) {
                    try {
                        new JSONObject(purchaseData);
                    } catch (JSONException e) {
                        thankBuy("Failed to parse purchase data.");
                        e.printStackTrace();
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences("msp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor meditor = sharedPreferences.edit();
                    meditor.putBoolean("GOOGLE_IAP", true);
                    MyApplication.isBuyPro = true;
                    meditor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the BaseActivity sync flow; it queues a normal reload on the worker.
     */
    @Override
    public void syncData() {
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // super stops the sync broadcasts that call syncData, so nothing refreshes after this.
        super.onDestroy();
        // shutdown lets an already queued refresh finish but rejects new ones, so it has to follow
        // the point where sync callbacks stop.
        myThread.shutdown();
    }

    /**
     * Saves the pro state in three preference keys and in the MyApplication flags, then sends a
     * local "DESTROYADS" broadcast for any screen that still shows ads.
     */
    private void purchaseComplete() {
        meditor.putBoolean("GOOGLE_IAP", true);
        meditor.putBoolean("ShowSet_Menu", false);
        meditor.putBoolean("Show_ads", false);
        MyApplication.isBuyPro = true;
        MyApplication.isShowSettingMenu = false;
        MyApplication.isShowAds = false;
        meditor.commit();

        //destroy ads view
        Intent intent = new Intent("DESTROYADS");
        LocalBroadcastManager.getInstance(maActivity).sendBroadcast(intent);
    }

    /**
     * Reverses purchaseComplete but sends no broadcast. It fetches a new editor first, then writes
     * it to the shared fields that purchaseComplete and showUpgradePopu also use.
     */
    private void purchaseFailed() {
        sharedPreferences = getSharedPreferences("msp", Context.MODE_PRIVATE);
        meditor = sharedPreferences.edit();
        meditor.putBoolean("GOOGLE_IAP", false);
        meditor.putBoolean("ShowSet_Menu", true);
        meditor.putBoolean("Show_ads", true);
        MyApplication.isBuyPro = false;
        MyApplication.isShowSettingMenu = true;
        MyApplication.isShowAds = true;
        meditor.commit();
    }

    /**
     * Shows a plain message dialog on this activity; OK only closes it.
     */
    private void thankBuy(String str) {
        AlertDialog.Builder AD = new AlertDialog.Builder(maActivity);
        AD.setMessage(str).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AD.create().show();
    }

    /**
     * Flag 1 shows the client-limit message and any other value shows the invoice-limit message.
     * The settings-menu flag is saved before the dialog appears, and the dialog cannot be
     * cancelled without choosing a button.
     */
    public void showUpgradePopu(int flag) {
        MyApplication.isShowSettingMenu = true;
        meditor.putBoolean("ShowSet_Menu", true);
        meditor.commit();
        AlertDialog.Builder AD = new AlertDialog.Builder(maActivity);
        AD.setTitle("Upgrade to pro?");
        if (flag == 1) {
            AD.setMessage(getResources().getString(R.string.client_upgrade_pro));
        } else {
            AD.setMessage(getResources().getString(R.string.invoice_upgrade_pro));
        }
        AD.setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onUpgradeClick only starts asynchronous billing work, so this progress dialog is
                // dismissed as soon as that work is requested, not when the purchase finishes.
                ClientPayPeriodActivity.this.dialog = ProgressDialog.show(maActivity, "", "Upgrading...");
                onUpgradeClick();
                ClientPayPeriodActivity.this.dialog.dismiss();
            }
        }).setNegativeButton("LATER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AD.setCancelable(false);
        AD.create().show();
    }

    private void onUpgradeClick() {
        // Connects, looks up the single product Paid_Id_VF and launches its purchase flow; the
        // result then arrives in purchasesUpdatedListener. A failure to connect or to query does
        // nothing.
        GooglePayHelper.getInstance().startConnectBilling(billingClient, new GooglePayHelper.ITBillingStateListener() {
            @Override
            public void success(BillingResult billingResult) {
                // 开 始 查 询 付 费 商 品 的 详 细 信 息
                GooglePayHelper.getInstance().queryProducts(Paid_Id_VF, BillingClient.ProductType.INAPP, billingClient, new GooglePayHelper.QueryProductListener() {
                    @Override
                    public void onResult(List<ProductDetails> result) {
                        // 开 始 购 买 商 品
                        ProductDetails productDetails = result.get(0);
                        GooglePayHelper.getInstance().launchBillingFlow(ClientPayPeriodActivity.this, productDetails, billingClient);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }

            @Override
            public void failed() {
            }
        });
    }

}
