/*
 * Runs the main screen: a navigation drawer switches among six fragments kept in one container
 * under the tags "0" to "5", and a shared index picks the toolbar title, the menu items and which
 * fragment gets sync and report callbacks. Background executors load the profile, total the drawer
 * header's worked minutes, overtime and pay, run a download-then-upload sync and rewrite
 * weekly-overtime settings on entries. Each task posts a message code to the main-thread handler,
 * which updates the views. Fragments reach back through listener fields filled in
 * onAttachFragment, and billing state is checked on each resume.
 */
package com.obrevio.hourskeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.obrevio.hourskeeper.Entry.CreateEntryActivity;
import com.obrevio.hourskeeper.Interface.OnAdCalendarLayoutInterface;
import com.obrevio.hourskeeper.Interface.OnAdClientInterface;
import com.obrevio.hourskeeper.Interface.OnAdDashboardInterface;
import com.obrevio.hourskeeper.Interface.OnAdInvoicesInterface;
import com.obrevio.hourskeeper.Interface.OnAdPayPeriodLayoutInterface;
import com.obrevio.hourskeeper.Interface.OnAdReportListInterface;
import com.obrevio.hourskeeper.Interface.OnCalendarPageChangeListener;
import com.obrevio.hourskeeper.Interface.OnDataSyncListener;
import com.obrevio.hourskeeper.Interface.OnFilterClientListener;
import com.obrevio.hourskeeper.Interface.OnReorderListener;
import com.obrevio.hourskeeper.Interface.OnReportDateCheckListener;
import com.obrevio.hourskeeper.Interface.OnReportTypeCheckListener;
import com.obrevio.hourskeeper.Interface.OnSaveOrderListener;
import com.obrevio.hourskeeper.buyadv.GooglePayHelper;
import com.obrevio.hourskeeper.buyadv.IabHelper;
import com.obrevio.hourskeeper.calendar.CalendarFragment;
import com.obrevio.hourskeeper.clients.ClientsFragment;
import com.obrevio.hourskeeper.clients.CreateClientActivity;
import com.obrevio.hourskeeper.dashboard.DashboardFragment;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.invoices.CreateInvoiceActivity;
import com.obrevio.hourskeeper.invoices.InvoicesFragment;
import com.obrevio.hourskeeper.parseobject.Logs;
import com.obrevio.hourskeeper.payperiod.OvertimePayActivity;
import com.obrevio.hourskeeper.payperiod.PayPeriodFragment;
import com.obrevio.hourskeeper.reports.ReportsFragment;
import com.obrevio.hourskeeper.service.NotificationService;
import com.obrevio.hourskeeper.service.SyncService;
import com.obrevio.hourskeeper.service.SyncUtils;
import com.obrevio.hourskeeper.settings.SettingFragment;
import com.obrevio.hourskeeper.settings.SettingsActivity;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.obrevio.hourskeepernew.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the six ad-layout interfaces itself, but its own versions at the bottom
 * are empty, so any such call that lands on the activity does nothing. The real layout changes run
 * through the fragment listener fields that destroyAds calls.
 */
public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        OnReorderListener,
        OnCalendarPageChangeListener,
        OnAdDashboardInterface, OnAdReportListInterface, OnAdPayPeriodLayoutInterface, OnAdCalendarLayoutInterface, OnAdClientInterface, OnAdInvoicesInterface {
    /**
     * Request code for the storage-permission prompt. onRequestPermissionsResult hands results
     * with this code to the fragment tagged "3", cast to InvoicesFragment, so that fragment must
     * exist when the result arrives.
     */
    private final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 122;
    /**
     * Request code whose results onActivityResult forwards to the invoices fragment under tag "3".
     * This happens before the purchase handling in the same method runs.
     */
    private final int SET_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 132;


    /**
     * Drawer-header views. They are found in the header that onCreate inflates and adds to the
     * NavigationView, and they are written only from handler messages and setAvatar.
     */
    private CircleImageView avatarView;

    private TextView overtime_tv, earned_tv, total_tv, name_tv, email_tv;

    /**
     * Profile values that the profile executor writes and the REFRESH_PROFILE case reads.
     * headImage is the file name setAvatar looks for under the images folder.
     */
    private String firstName, lastName, headImage,uuid;

    private String email;

    /**
     * Holds the app-private files directory, not external storage. setAvatar builds the avatar
     * path under it.
     */
    private File SDcardDirectory;

    /**
     * onCreate sets this static to the activity being created, and nothing in this class clears it
     * again.
     */
    public static MainActivity instance = null;

    /**
     * Billing client built once in onCreate with the purchase-update listener. It is reconnected
     * through GooglePayHelper before each query or purchase flow.
     */
    private BillingClient billingClient;

    /**
     * Request code of the older helper-based purchase flow. onActivityResult checks it only when
     * mHelper is set.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Message codes sent to the handler as msg.what. Background tasks send one of these instead of
     * touching views, and handleMessage switches on them on the main thread.
     */
    private static final int REFRESH_TOTALDATA=0;
    private static final int REFRESH_PROFILE=1;
    private static final int START_SYNC=2;
    private static final int SYNC_ERROR=3;
    private static final int FINISH_SYNC=4;
    private static final int SYNC_BACKGROUND=5;
    private static final int DOWNLOAD_START=6;
    private static final int DOWNLOAD_SUCCSEE=7;
    private static final int DOWNLOAD_FAILD=8;
    private static final int SHOW_DIALOG=9;
    private static final int UDATE_DATE=10;
    private static final int UDATE_DATE_FINISH=11;


    /**
     * Toolbar items captured in onCreateOptionsMenu. setMenu changes their visibility and icon, so
     * it must not run before the menu has been created.
     */
    private MenuItem add, filter_client,overtime_pay;

    /**
     * These fields are still null when the array below is built from them. Only the array slots
     * are filled later.
     */
    private Fragment dashboardFragment,clientsFragment,payFragment,invoicesFragment,calendarFragment,reprotsFragment;
    /**
     * Every slot starts as null. onCreate fills slot i with a new fragment tagged with the string
     * of i, and the navigation handler reloads each slot by that same tag before showing it.
     */
    private Fragment[] fragmentArray = {dashboardFragment, clientsFragment,payFragment,invoicesFragment,calendarFragment,reprotsFragment};
    /**
     * Drawer item ids in slot order, with settings as a seventh entry. onCreate checks
     * menuItemIdArray[index], so a restored index highlights the matching drawer item.
     */
    private int[] menuItemIdArray = {R.id.nav_dashboard, R.id.nav_clients,R.id.nav_pay,R.id.nav_invoices, R.id.nav_calendar,R.id.nav_reports, R.id.nav_settings};

    /**
     * Slot of the visible screen, 0 to 5. It drives setMenu, the title, the add action, the report
     * popup, the calendar title and the fragment syncData notifies, and onSaveInstanceState saves
     * it.
     */
    private int index = 0;
    private long exitTime = 0;
    /**
     * True while the clients screen is in reorder mode. The add action then saves the order and
     * switches its icon back, instead of opening the create screen.
     */
    private Boolean isReorder = false;
    /**
     * Boxed flag set by checkhasClock on the summary executor and unboxed in the REFRESH_TOTALDATA
     * case. It stays null until the first summary pass, which sends that message only after
     * setting it.
     */
    private Boolean hasClock;
    private Animation animation;
    /**
     * Static date whose millisecond time is sent as the selectCalendr extra when an entry is added
     * from the calendar screen.
     */
    public static Calendar selectCalendr = Calendar.getInstance();

    /**
     * Running totals for the drawer header: minutes of overtime and work, and money paid.
     * getSummaryData zeroes them and getTotalData adds to them, both on the single summary
     * executor.
     */
    private int allOverTime = 0, allWorked = 0;

    private double allPaid = 0;

    private Toolbar toolbar;
    private TextView title;
    private LinearLayout title_ll;
    private String[] titleArray;
    private ImageView clock_iv, toolbar_pop_iv, menu_sync;
    private PopupWindow popupWindow;
    /**
     * Launch flags taken from intent extras. first_sign_in shows the notice banner for five
     * seconds, and login shows a progress dialog during the start-up download.
     */
    private Boolean first_sign_in = false, login = false;

    private Activity maActivity;

    private Calendar calendar;
    private SharedPreferences sp;

    /**
     * progressDialog covers the start-up download. progressDialog1 covers the entry-settings
     * rewrite done by updateAddNumericField.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialog1;
    /**
     * myThread is a cached pool that runs profile loads and manual syncs side by side.
     * summaryThread has one worker, so summary passes that reset and add to the shared totals
     * never overlap.
     */
    ExecutorService myThread = Executors.newCachedThreadPool();
    ExecutorService summaryThread = Executors.newSingleThreadExecutor();
    /**
     * Number of times the rate prompt was declined, loaded from preferences. onCreate stops
     * offering the prompt once it reaches 2.
     */
    private int noRateCount = 0;
    public static NotificationManager mNotificationManager;
    private SharedPreferences.Editor meditor;
    private Dialog dialog;
    /**
     * Quick-view preference, default 1. When it is 1, onCreate checks whether the notification
     * service is running.
     */
    private int showQuickView;
    /**
     * Handles two local broadcasts. REFRESH_PROFILE reloads the header profile, and DESTROYADS,
     * which purchaseComplete sends, removes the banner. onCreate registers the receiver for both
     * and onDestroy unregisters it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("REFRESH_PROFILE")) {
                getProfileData();
            }else if(action.equals("DESTROYADS")){
                destroyAds();
            }
        }
    };

    /**
     * Parses the legacy string form of the SDK level. Returns 0 when the string is not a number.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * One transaction shared by onCreate and the navigation handler. Each drawer selection starts
     * a new one and commits it 500 ms later from a posted runnable.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Each interface cast has its own try block, so a ClassCastException for one interface does
     * not stop the others. A field not implemented by this fragment keeps its old value, so each
     * field ends up pointing at the most recently attached fragment that implements it.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            onSaveOrderListener = ((OnSaveOrderListener) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onFilterClientListener = ((OnFilterClientListener) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onReportTypeCheckListener = ((OnReportTypeCheckListener) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onReportDateCheckListener = ((OnReportDateCheckListener) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onDataSyncListener = ((OnDataSyncListener) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onAdChangeFabInterface = ((OnAdDashboardInterface) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onAdReportListInterface = ((OnAdReportListInterface) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onAdPayPeriodLayoutInterface = ((OnAdPayPeriodLayoutInterface) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onAdCalendarLayoutInterface = ((OnAdCalendarLayoutInterface) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onAdClientInterface = ((OnAdClientInterface) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onAdInvoicesInterface = ((OnAdInvoicesInterface) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Saves the user id and the visible slot under "userId" and "menuItem". onCreate reads both
     * back before it rebuilds the fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("userId", MyApplication.userId);
        outState.putInt("menuItem", index);
        super.onSaveInstanceState(outState);
    }

    /**
     * Callbacks into fragments, filled by onAttachFragment. Every call through them assumes a
     * matching fragment has already attached.
     */
    private OnSaveOrderListener onSaveOrderListener;
    private OnFilterClientListener onFilterClientListener;
    private OnReportTypeCheckListener onReportTypeCheckListener;
    private OnReportDateCheckListener onReportDateCheckListener;
    private OnDataSyncListener onDataSyncListener;
    private OnAdDashboardInterface onAdChangeFabInterface;
    private OnAdReportListInterface onAdReportListInterface;
    private OnAdPayPeriodLayoutInterface onAdPayPeriodLayoutInterface;
    private OnAdCalendarLayoutInterface onAdCalendarLayoutInterface;
    private OnAdClientInterface onAdClientInterface;
    private OnAdInvoicesInterface onAdInvoicesInterface;



    /**
     * Order matters here. The views, receivers and drawer are set up first. Then the fragments are
     * added and one is shown, the start-up prompts and local data repairs run, and finally the
     * download thread, the sync service, billing and the settings rewrite are started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // App-private files directory. setAvatar looks for the avatar under hourskeeper/Images
        // inside it.
        SDcardDirectory = getFilesDir();
        sp = Utils.getSharedPreferences(this);
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        title_ll = findViewById(R.id.title_ll);
        toolbar_pop_iv = findViewById(R.id.toolbar_pop_iv);
        menu_sync = findViewById(R.id.menu_sync);
        noticePopView = findViewById(R.id.notice_popview);

        // Copies the current user id into preferences under MY_userId each time the activity is
        // created.
        sp.edit().putLong("MY_userId", (int) MyApplication.userId).commit();
        showQuickView = sp.getInt("quickview", 1);
        maActivity = this;

        // The toolbar's own title is blanked because the separate title TextView shows the screen
        // name.
        toolbar.setTitle("");
        title.setText(getResources().getString(R.string.dashboard));
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Both extras are optional, and a missing extra leaves the flag false.
        if (intent.hasExtra("first_sign_in"))
            first_sign_in = intent.getBooleanExtra("first_sign_in", false);
        if (intent.hasExtra("login")) {
            login = intent.getBooleanExtra("login", false);
        }
        // The same receiver is registered twice, once per action, through two
        // LocalBroadcastManager fields. onDestroy unregisters it through both.
        instance = this;
        IntentFilter filter=new IntentFilter();
        filter.addAction("REFRESH_PROFILE");
        broadcastManager=LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver,filter);
        IntentFilter filter1=new IntentFilter();
        filter1.addAction("DESTROYADS");
        broadcastManager1=LocalBroadcastManager.getInstance(this);
        broadcastManager1.registerReceiver(receiver,filter1);
        // Index into Entity.CURRENCY_SIGN for the earned figure, with 148 used when nothing is
        // stored.
        Entity.currencyIndex = sp.getInt("currency", 148);
        titleArray = getResources().getStringArray(R.array.title_array);
        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // With quick view on and the notification service not running, nullActivity is started.
        if(showQuickView==1){
            boolean serviceRunning = SettingFragment.isServiceWork(this, "com.obrevio.hourskeeper.service.NotificationService");
            if (!serviceRunning) {
                Intent intentNo = new Intent();
                intentNo.setClass(MainActivity.this, NotificationService.class);
                Intent intentNonull = new Intent();
                intentNonull.setClass(maActivity,nullActivity.class);
                startActivity(intentNonull);
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Opening the drawer recomputes the totals so the header is current. Closing it stops the
        // clock animation.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                // clock_iv is assigned later in onCreate, before the drawer can first be opened.
                getSummaryData();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
                clock_iv.clearAnimation();
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Builds the report filter popup now. The title click listener shows it only while the
        // reports screen is visible.
        initPopupWindow();



        Entity.currencyIndex = sp.getInt("currency", 148);
        clock_iv = findViewById(R.id.clock_iv);
        // Rotating clock animation with a linear interpolator, so it spins at a steady speed. It
        // runs while any client has an open clock.
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        // The header is inflated separately and added, and its child views are looked up from it
        // rather than from the activity.
        View navigationHeaderView = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.addHeaderView(navigationHeaderView);

        avatarView = navigationHeaderView.findViewById(R.id.photo);
        overtime_tv = navigationHeaderView.findViewById(R.id.overtime);
        name_tv = navigationHeaderView.findViewById(R.id.name_tv);
        email_tv = navigationHeaderView.findViewById(R.id.email_tv);
        total_tv = navigationHeaderView.findViewById(R.id.total);
        earned_tv = navigationHeaderView.findViewById(R.id.earned);
        navigationView.setNavigationItemSelectedListener(this);


        // Started before the restore branch so that removing the old fragments and adding the new
        // ones happen in one commit.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();



        // After recreation the fragment manager has already restored the old fragments under the
        // tags "0" to "5". They are looked up and removed in this transaction, so each tag ends up
        // with only the fresh fragment added below, and the restored index chooses which one is
        // shown.
        if (savedInstanceState != null) {
            MyApplication.userId = savedInstanceState.getLong("userId");
            index = savedInstanceState.getInt("menuItem");
            getSummaryData();
            for (int i = 0; i < fragmentArray.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().findFragmentByTag(i + "");
                fragmentTransaction.remove(fragmentArray[i]);
            }

        }

        fragmentArray[0] = new DashboardFragment();
        fragmentArray[1] = new ClientsFragment();
        fragmentArray[2] = new PayPeriodFragment();
        fragmentArray[3] = new InvoicesFragment();
        fragmentArray[4] = new CalendarFragment();
        fragmentArray[5] = new ReportsFragment();

        // All six fragments are added to the frame up front, and every slot except the current one
        // is hidden. Later screen switches only hide and show them.
        for (int i = 0; i < fragmentArray.length; i++) {
            fragmentTransaction.add(R.id.frame, fragmentArray[i], i + "");
            if (i == index) {
                fragmentTransaction.show(fragmentArray[index]);
            } else {
                fragmentTransaction.hide(fragmentArray[i]);
            }
        }

        fragmentTransaction.commit();

        navigationView.setCheckedItem(menuItemIdArray[index]);
        // Slot 0 gives the dashboard title set earlier, and a restored slot replaces it with its
        // own title.
        title.setText(titleArray[index]);

        // The notice banner appears only right after the first sign-in and hides itself after 5000
        // ms.
        if (first_sign_in) {
            noticePopView.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    noticePopView.setVisibility(View.GONE);
                }
            }, 5000);
        }


        // Rate prompt. It is skipped once the user has rated or has declined twice. The first
        // counted open stores the start time. Later opens count the days since then with the start
        // as day 1, so a start four days back gives 4 + 1 = 5. The prompt shows when day is at
        // least 5 and this open brings the counter to at least 3.
        Boolean hasRate = sp.getBoolean("hasRate", false);
        noRateCount = sp.getInt("no_rate_count", 0);
        if (!hasRate && noRateCount < 2) {
            // presentTime is the current time passed through Utils.resetCalendar. Both the stored
            // start and today go through it, so the division counts whole days between the two
            // values.
            presentTime = Utils.resetCalendar(System.currentTimeMillis()).getTimeInMillis();
            int open_app_count = sp.getInt("open_app_count", 0);
            long day = 1;
            if (open_app_count == 0) {
                sp.edit().putLong("rate_start_time", presentTime).commit();
            } else {
                long rate_start_time = sp.getLong("rate_start_time", presentTime);
                day = (presentTime - rate_start_time) / (24 * 60 * 60 * 1000) + 1;
            }
            open_app_count++;
            sp.edit().putInt("open_app_count", open_app_count).commit();
            if (day >= 5 && open_app_count >= 3) {
                rateDialog();
            }

        }

        // One-time step guarded by a preference that defaults to true. It sets the stored last
        // sync time to 0, so the next sync passes 0 as its starting time, and then clears the flag
        // so this never runs again.
        if (sp.getBoolean("fix_bug_1_0_1", true)) {
            UserDao.updatedLastSyncTime(getApplicationContext(), 0L, MyApplication.userId);
            sp.edit().putBoolean("fix_bug_1_0_1", false).commit();
        }

        // For every deleted invoice that has a uuid, each entry linked to it is reset through
        // updateEntryUnInvoiceAndTotals. Map rows without a uuid are skipped, and each entry
        // cursor is closed after use.
        List<Map<String, Object>> cursor = InvoicesDao.getAllDeletedInvoice(this, MyApplication.userId);
        for (Map<String, Object> map : cursor) {
            if (map.get("uuid") == null) continue;
            Cursor c = EntryDao.getEntryByInvoiceUuid(this, map.get("uuid").toString());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    EntryDao.updateEntryUnInvoiceAndTotals(this, c.getString(c.getColumnIndex("uuid")));
                }
            }
            c.close();
        }

        // Writes every invoice row with its status to the log; the data is not changed.
        List<Map<String, Object>> invoice = InvoicesDao.getAllInvoiceWithStatus(this, MyApplication.userId);
        for (int i = 0; i < invoice.size(); i++) {
            Log.e("tag", "Invoice:" + invoice.get(i));
        }
        // The title opens the report popup only on the reports screen (slot 5), and only if the
        // popup is not already showing. The dp offsets place it relative to the toolbar arrow
        // icon.
        title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 5) {
                    if (popupWindow != null&&!popupWindow.isShowing()){
                        popupWindow.showAsDropDown(toolbar_pop_iv, -Utils.dip2px(MainActivity.this, 82), -Utils.dip2px(MainActivity.this, 48));
                    }
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });
        // The toolbar sync icon starts a manual sync. If another sync holds the shared flag, the
        // user sees the background-sync toast instead.
        menu_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataSync();
            }
        });
        // Starts the one-shot start-up download on its own thread. That thread does nothing if a
        // sync is already flagged as running.
        dataDownThread.start();
        getProfileData();
        // Auto sync is read from the default shared preferences and defaults to on. When it is on,
        // SyncService is started with its static stop flag cleared. onDestroy sets the flag again
        // and stops the service.
        MyApplication.autoSync = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_sync", true);
        if (MyApplication.autoSync) {
            SyncService.stop = false;
            Intent intent_sync = new Intent();
            intent_sync.setClass(this, SyncService.class);
            startService(intent_sync);
        }
        // Container for the ad banner. destroyAds hides it after a purchase.
        layout = (FrameLayout) findViewById(R.id.LinearLayout01);
        // The "msp" store is where purchase, ad, menu and custom report range flags live. This
        // editor is shared by purchaseComplete and showUpgradePopu.
        SharedPreferences share = getSharedPreferences("msp", MODE_PRIVATE);
        meditor = share.edit();

        // Purchase flow: a result from launchBillingFlow arrives here. With an OK code each
        // purchase is passed to verifyNonConsumePurchase, and its acknowledgement response comes
        // back to the listener below.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        GooglePayHelper.getInstance().verifyNonConsumePurchase(billingClient, acknowledgePurchaseResponseListener, purchase);
                    }
                }
            }
        };
        // A successful acknowledgement marks the user as pro, which also broadcasts DESTROYADS,
        // and then shows the thank-you dialog. Other response codes are ignored here.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchaseComplete();
                    thankBuy("Thank you for upgrading to pro! ");
                }
            }
        };
        // Needs both listeners assigned first, because the purchase listener is handed to the
        // client when it is built.
        billingClient = GooglePayHelper.getInstance().initBillingClient(this, purchasesUpdatedListener);

        // isCountry is false only for the country codes US, AU, CA and GB. Anywhere else it is
        // true, and together with the old-user and pro flags it lifts the two-item limit on
        // clients and invoices.
        String iso3Country = Locale.getDefault().getCountry();
        if (iso3Country.equals("US") || iso3Country.equals("AU") || iso3Country.equals("CA") || iso3Country.equals("GB")) {
            MyApplication.isCountry = false;
        } else {
            MyApplication.isCountry = true;
        }
        MyApplication.isInputPage = false;
        // This application-level open counter is stored in the "msp" store. The rate prompt keeps
        // its own counter in sp.
        MyApplication.openAppCount++;
        share.edit().putInt("open_app_count", MyApplication.openAppCount).commit();

        Log.e("Tag", "老用户:" + MyApplication.isOldCurrentUser + " 购买:" + MyApplication.isBuyPro + " 打开次数:" + MyApplication.openAppCount + " 地区：" + iso3Country);

        if (!MyApplication.isOldCurrentUser && !MyApplication.isBuyPro) {
            MyApplication.isCountry.booleanValue();
        }
        // Resets the "MainActivity.inGoActivity" preference to 0 each time the activity is
        // created.
        sp.edit().putInt("MainActivity.inGoActivity", 0).commit();
        // Queues the one-time rewrite of client and entry weekly-overtime settings on its own
        // executor.
        updateAddNumericField();

    }
    /**
     * Product id that onUpgradeClick queries before it launches the billing flow.
     */
    private String Paid_Id_VF = "utp_hk112017";

    private String keyString = "YOUR_BASE64_PUBLIC_KEY";

    private RelativeLayout noticePopView;

    /**
     * Today's reset time computed in onCreate for the rate prompt.
     */
    private long presentTime;

    /**
     * Positive button of the custom-range dialog, fetched after the dialog is shown. The date
     * listeners enable it only while the start is before the end.
     */
    private Button done;

    private FrameLayout layout;
    private AdView adView;
    /**
     * Older billing helper. onActivityResult returns before the purchase check while it is null,
     * and onDestroy disposes it only when it is set.
     */
    private IabHelper mHelper;
    /**
     * Set to false when the rate dialog is shown.
     */
    private Boolean showAds = true;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    LocalBroadcastManager broadcastManager;
    LocalBroadcastManager broadcastManager1;
    /**
     * Created during construction on the main thread, so handleMessage runs there. This is the
     * only route by which background results reach the views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_TOTALDATA:

                    // Shows minutes as hours rounded to the nearest hour, with half rounding up.
                    // For example, 150 minutes gives 150 / 60 = 2 plus (150 % 60) / 30 = 1, so
                    // "3h", and 89 minutes gives 1 + 29 / 30 = 1, so "1h".
                    overtime_tv.setText(allOverTime / 60 + allOverTime % 60 / 30 + "h");
                    total_tv.setText(allWorked / 60 + allWorked % 60 / 30 + "h");
                    // The paid total is shown with the currency sign at the stored index and
                    // formatted by Utils.myFormat.
                    earned_tv.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat("" + allPaid));
                    // hasClock was set by checkhasClock before this message was sent, so unboxing
                    // it here does not meet a null.
                    if (hasClock) {
                        clock_iv.setVisibility(View.VISIBLE);
                        clock_iv.startAnimation(animation);
                    } else {
                        clock_iv.clearAnimation();
                        clock_iv.setVisibility(View.GONE);
                    }
                    break;
                case REFRESH_PROFILE:
                    // Shows the placeholder "name" only when both name parts are empty, and
                    // "email" when no email is stored. setAvatar then loads the image file if one
                    // exists.
                    if(Utils.isNull(firstName)&&Utils.isNull(lastName)){
                        name_tv.setText("name");
                    }else{
                        name_tv.setText(firstName+" "+lastName);
                    }
                    if(Utils.isNull(email)){
                        email_tv.setText("email");
                    }else{
                        email_tv.setText(email);
                    }
                    setAvatar();
                    break;
                case START_SYNC:
                    myToast("Syncing...");
                    break;
                case SYNC_ERROR:
                    myToast("Sync data failed. Please try again later.");
                    break;
                case FINISH_SYNC:
                    myToast("Sync data successfully.");
                    break;
                case SYNC_BACKGROUND:
                    myToast("Syncing in the background.");
                    break;
                // Sent only when the activity was opened with the login extra. Both the success
                // and failure cases dismiss the dialog if it is showing.
                case DOWNLOAD_START:
                    progressDialog  = ProgressDialog.show(MainActivity.this, null, "Syncing...");
                    break;
                case DOWNLOAD_SUCCSEE:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case DOWNLOAD_FAILD:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case SHOW_DIALOG:
                    break;
                // Skipped once the activity is finishing, so no dialog is attached to a closing
                // window.
                case UDATE_DATE:
                    if (!isFinishing()) {
                        progressDialog1 = ProgressDialog.show(MainActivity.this, null, "Syncing...");
                    }
                    break;
                case UDATE_DATE_FINISH:
                    // Errors while dismissing are ignored, and the finally block clears the field,
                    // so a later UDATE_DATE starts a fresh dialog.
                    try {
                        if (progressDialog1 != null && progressDialog1.isShowing())
                            progressDialog1.dismiss();
                    } catch (Exception e) {
                    } finally {

                        progressDialog1 = null;
                    }
                    break;

            }
        }
    };

    /**
     * Started once from onCreate. Its run performs a single download pass and ends.
     */
    Thread dataDownThread = new Thread(new Runnable() {
        @Override
        public void run() {
            downloadFromParse();
        }
    });

    /**
     * Manual two-way sync on myThread. It downloads profile, clients, invoices, invoice properties
     * and entries, then uploads the same kinds in the same order, all filtered by the stored last
     * sync time.
     */
    private void dataSync() {
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                boolean busy;
                // Test-and-set under a lock on MyApplication.class, so only one manual sync can
                // claim the flag. A second tap while it is busy only posts the background-sync
                // toast.
                synchronized (MyApplication.class) {
                    busy = MyApplication.isSyncing;
                    MyApplication.isSyncing = true;
                }
                if (!busy) {
                    handler.sendEmptyMessage(START_SYNC);
                    // Both success flags start true for this run, and the check after the
                    // transfers reads them.
                    SyncUtils.isDownloadSuccessed = true;
                    SyncUtils.isUploadSuccessed = true;
                    // The new sync time is taken before any transfer starts. A change made while
                    // the transfer runs therefore falls after the stored time and is picked up by
                    // the next sync.
                    long syncTime = Utils.getTime();

                    long lastSyncTime = UserDao.getLastSyncTime(getApplicationContext(), MyApplication.userId);
                    Log.e("Tag", "lastSyncTime:" + lastSyncTime);
                    try {
                        SyncUtils.downloadProfile(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.downloadClient(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.downloadInvoice(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.downloadInvoiceproperty(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.downloadEntry(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.uploadProfile(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.uploadClient(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.uploadInvoice(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.uploadInvoiceproperty(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        SyncUtils.uploadEntry(getApplicationContext(), lastSyncTime, MyApplication.userId);
                        // The last sync time moves forward only when both flags are still true. On
                        // success SYNC_SUCCESSED is broadcast locally so listeners can reload.
                        if (SyncUtils.isDownloadSuccessed && SyncUtils.isUploadSuccessed) {
                            UserDao.updatedLastSyncTime(getApplicationContext(), syncTime, MyApplication.userId);
                            Intent intent = new Intent();
                            intent.setAction("SYNC_SUCCESSED");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            handler.sendEmptyMessage(FINISH_SYNC);
                        } else {
                            handler.sendEmptyMessage(SYNC_ERROR);
                        }
                    } catch (Exception e) {
                        // Any exception from a transfer ends up as the error toast. The last sync
                        // time is left unchanged, so the next run retries from the same point.
                        handler.sendEmptyMessage(SYNC_ERROR);
                    }
                    // Reached after both the success path and the catch, so the flag is released
                    // either way.
                    MyApplication.isSyncing = false;
                } else {
                    // Another sync held the flag, so this tap does no transfer.
                    handler.sendEmptyMessage(SYNC_BACKGROUND);
                }
            }
        });
    }

    /**
     * Recomputes the drawer totals. For each client, its entries are grouped into pay weeks, and
     * each week is passed once to getTotalData, which adds to the shared totals. Then the clock
     * state is checked and REFRESH_TOTALDATA is sent.
     */
    private void getSummaryData() {
        summaryThread.execute(new Runnable() {
            @Override
            public void run() {
                // The totals are zeroed at the start of every pass. That is safe only because
                // summaryThread runs one pass at a time.
                allOverTime = 0;
                allWorked = 0;
                allPaid = 0;
                // An empty client list skips the loop, and the header then shows 0h and a zero
                // amount.
                Cursor cursor = ClientsDao.getAllClient(MainActivity.this, MyApplication.userId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String clientUuid = cursor.getString(cursor.getColumnIndex("uuid"));

                        // Client-level settings read for each client. Only the pay-period style,
                        // number and date change the week boundaries below. The rest are passed on
                        // to getTotalData.
                        double ratePerHour = cursor.getDouble(cursor.getColumnIndex("ratePerHour"));
                        int isDaily = cursor.getInt(cursor.getColumnIndex("r_isDaily"));
                        double weekRate = cursor.getDouble(cursor.getColumnIndex("r_weekRate"));
                        int dailyOverFirstHour = cursor.getInt(cursor.getColumnIndex("dailyOverFirstHour"));
                        int dailyOverSecondHour = cursor.getInt(cursor.getColumnIndex("dailyOverSecondHour"));
                        String dailyOverFirstTax = cursor.getString(cursor.getColumnIndex("dailyOverFirstTax"));
                        String dailyOverSecondTax = cursor.getString(cursor.getColumnIndex("dailyOverSecondTax"));
                        int weeklyOverFirstHour = cursor.getInt(cursor.getColumnIndex("weeklyOverFirstHour"));
                        int weeklyOverSecondHour = cursor.getInt(cursor.getColumnIndex("weeklyOverSecondHour"));
                        String weeklyOverFirstTax = cursor.getString(cursor.getColumnIndex("weeklyOverFirstTax"));
                        String weeklyOverSecondTax = cursor.getString(cursor.getColumnIndex("weeklyOverSecondTax"));
                        int payPeriodStly = cursor.getInt(cursor.getColumnIndex("payPeriodStly"));
                        int payPeriodNum = cursor.getInt(cursor.getColumnIndex("payPeriodNum1"));
                        long payPeriodDate = cursor.getLong(cursor.getColumnIndex("payPeriodDate"));



                        Cursor entrys = EntryDao.getEntryByClientUuid(MainActivity.this, clientUuid);
                        if (entrys.getCount() > 0) {
                            entrys.moveToFirst();
                            // End of the last week handed to getTotalData. Entries that start
                            // before it belong to that week and are skipped. This works only if
                            // entries arrive in ascending start order.
                            long old_end = 0;
                            do {

                                long startTime = entrys.getLong(entrys.getColumnIndex("startTime"));

                                if (old_end <= startTime) {
                                    int weekStyle = payPeriodStly;
                                    int startWeekDay;
                                    Calendar calendar1;
                                    // Picks the weekday that starts a pay week. Style 1 maps
                                    // payPeriodNum through Entity.getFirstWeelDay. Styles 2 and 5
                                    // use the weekday after payPeriodDate. Styles 3, 4 and 6 fall
                                    // through to the firstdayofweek preference, with Sunday as the
                                    // default. Any other style uses Sunday.
                                    switch (weekStyle) {
                                        case 1:
                                            startWeekDay = Entity.getFirstWeelDay(payPeriodNum);
                                            break;
                                        case 2:
                                        case 5:
                                            Calendar calPay = Calendar.getInstance();
                                            calPay.setTimeInMillis(payPeriodDate);
                                            calPay.add(Calendar.DAY_OF_MONTH, 1);
                                            startWeekDay = calPay.get(Calendar.DAY_OF_WEEK);
                                            break;
                                        case 3:
                                            sp.getInt("firstdayofweek", Calendar.SUNDAY);
                                        case 4:
                                            sp.getInt("firstdayofweek", Calendar.SUNDAY);
                                        case 6:
                                            startWeekDay = sp.getInt("firstdayofweek", Calendar.SUNDAY);
                                            break;
                                        default:
                                            startWeekDay = Calendar.SUNDAY;
                                            break;
                                    }

                                    // Moves back to the most recent week-start weekday on or
                                    // before the entry. With Monday (2) as the start, an entry on
                                    // Sunday (1) moves by -(7 - (2 - 1)) = -6 days to the previous
                                    // Monday, and an entry on Wednesday (4) moves by 2 - 4 = -2
                                    // days.
                                    calendar1 = Utils.resetCalendar(startTime);
                                    int checkStartDay = calendar1.get(Calendar.DAY_OF_WEEK);
                                    if (!(checkStartDay >= startWeekDay)) {
                                        calendar1.add(Calendar.DAY_OF_MONTH, -(7 - (startWeekDay - checkStartDay)));
                                    } else {
                                        calendar1.add(Calendar.DAY_OF_MONTH, startWeekDay - checkStartDay);
                                    }

                                    // The week window runs from old_start up to old_end, seven
                                    // days later. old_end is kept so that the rest of this week's
                                    // entries are skipped.
                                    long old_start = calendar1.getTimeInMillis();
                                    calendar1.add(Calendar.DAY_OF_MONTH, 7);
                                    old_end = calendar1.getTimeInMillis();
                                    getTotalData(clientUuid, old_start, old_end, isDaily, ratePerHour, weekRate, dailyOverFirstHour, dailyOverSecondHour, dailyOverFirstTax, dailyOverSecondTax, weeklyOverFirstHour, weeklyOverSecondHour, weeklyOverFirstTax, weeklyOverSecondTax);
                                }
                            } while (entrys.moveToNext());

                        }

                        entrys.close();
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Runs before the message so that hasClock is set when the handler reads it.
                checkhasClock();
                handler.sendEmptyMessage(REFRESH_TOTALDATA);
            }
        });
    }

    /**
     * Loads the profile on myThread into the name, email, image and uuid fields and also stores
     * the email as MyApplication.account. Then it posts REFRESH_PROFILE so the header is filled on
     * the main thread.
     */
    private void getProfileData() {
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                Cursor p_cursor = UserDao.getPersonalInfo(MainActivity.this, MyApplication.userId);
                if (p_cursor.getCount() > 0) {
                    p_cursor.moveToFirst();
                    firstName = p_cursor.getString(p_cursor.getColumnIndex("firstName"));
                    lastName = p_cursor.getString(p_cursor.getColumnIndex("lastName"));
                    email = p_cursor.getString(p_cursor.getColumnIndex("email"));
                    headImage = p_cursor.getString(p_cursor.getColumnIndex("headImage"));
                    uuid = p_cursor.getString(p_cursor.getColumnIndex("uuid"));
                    MyApplication.account = email;
                    // An empty image name becomes uuid + "headImage.jpg". A null name stays null,
                    // so setAvatar leaves the current image in place.
                    if (headImage != null && headImage.length() == 0) {
                        headImage = uuid + "headImage.jpg";
                    }
                } else {
                    // Without a profile row, only the email is taken from the user table. The name
                    // fields keep any earlier values.
                    Cursor cursor = UserDao.getUserDate(MainActivity.this, MyApplication.userId);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        email = cursor.getString(cursor.getColumnIndex("email"));
                    }
                    cursor.close();
                }
                handler.sendEmptyMessage(REFRESH_PROFILE);
                p_cursor.close();
            }
        });
    }

    /**
     * Back first closes an open drawer. Only a closed drawer lets the default back handling run.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }



    /**
     * Captures the three items before setMenu runs, because setMenu dereferences them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        add = menu.findItem(R.id.add);
        filter_client = menu.findItem(R.id.filter_client);
        overtime_pay = menu.findItem(R.id.overtime_pay);

        setMenu(index);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The add action depends on the visible slot. Dashboard and reports hide it, clients and
     * invoices may hit the free limit, pay period opens the entry screen, and calendar opens it
     * for a result with the selected date.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.add:
                // In reorder mode the clients fragment saves its order through the listener, and
                // the icon goes back to add.
                if (isReorder) {
                    onSaveOrderListener.onSaveOrderListener();
                    isReorder=false;
                    add.setIcon(R.mipmap.action_add);
                } else {
                    Intent intent = new Intent();
                    // Without the old-user, pro or country exemption, a third client is refused.
                    // With 2 stored clients the count is 2, which reaches the limit, so the
                    // upgrade dialog opens with type 1 instead of the create screen.
                    if (index == 1) {
                        if(MyApplication.isOldCurrentUser || MyApplication.isBuyPro||MyApplication.isCountry){
                            intent.setClass(maActivity, CreateClientActivity.class);
                            startActivity(intent);
                        }else{
                            Cursor cursor=ClientsDao.getClientData(this,MyApplication.userId);
                            if(cursor.getCount()>=2){
                                showUpgradePopu(1);
                            }else{
                                Intent intent1 = new Intent();
                                intent1.setClass(maActivity, CreateClientActivity.class);
                                startActivity(intent1);
                            }
                        }
                    } else if (index == 2) {
                        intent.setClass(maActivity, CreateEntryActivity.class);
                        startActivity(intent);
                    } else if (index == 3) {
                        if(MyApplication.isOldCurrentUser || MyApplication.isBuyPro||MyApplication.isCountry){
                            intent.setClass(maActivity, CreateInvoiceActivity.class);
                            startActivity(intent);
                        }else{
                            // Same two-item limit for invoices, using upgrade dialog type 2.
                            Cursor cursor=InvoicesDao.getInvoiceData(this,MyApplication.userId);
                            if(cursor.getCount()>=2){
                                showUpgradePopu(2);
                            }else{
                                Intent intent1 = new Intent();
                                intent1.setClass(maActivity, CreateInvoiceActivity.class);
                                startActivity(intent1);
                            }
                        }
                    } else if (index == 4) {
                        // Flag 4 and the selected date tell the entry screen it was opened from
                        // the calendar. The request code is 4.
                        intent.setClass(maActivity, CreateEntryActivity.class);
                        intent.putExtra("flag", 4);
                        intent.putExtra("selectCalendr", selectCalendr.getTimeInMillis());
                        startActivityForResult(intent, 4);
                    }
                }
                break;
            case R.id.filter_client:
                // The filter item is visible only on the calendar screen, where the attached
                // fragment handles it.
                onFilterClientListener.onFilterClientListener();
                break;


            case R.id.overtime_pay:
                // Opens the overtime pay screen with a bundle whose type is 1. The item is visible
                // only on the pay period and calendar screens.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                Intent intent = new Intent();
                intent.putExtra("overtimePay", bundle);
                intent.setClass(maActivity, OvertimePayActivity.class);
                startActivity(intent);
                break;
		}

        return super.onOptionsItemSelected(item);
    }

    /**
     * The permission-settings result is forwarded to the invoices fragment first. The rest handles
     * the older helper-based purchase flow and does nothing while mHelper is null.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            InvoicesFragment fragment = (InvoicesFragment) getSupportFragmentManager().findFragmentByTag(3 + "");
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        try{
            if (mHelper == null) {
                return;
            }
            // Only a result the helper did not consume, and that carries the older purchase
            // request code, is examined. With RESULT_OK the pro flag is stored in "msp" and set on
            // MyApplication.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data) && requestCode == RC_REQUEST) {
                String purchaseData = data
                        .getStringExtra("INAPP_PURCHASE_DATA");
                if(resultCode==Activity.RESULT_OK)
                {
                    try
                    {
                        // The JSON is only checked for its form and the parsed object is not kept.
                        // The flags below are written whether or not the parse succeeds.
                        new JSONObject(purchaseData);
                    }
                    catch (JSONException e)
                    {
                        thankBuy("Failed to parse purchase data.");
                        e.printStackTrace();
                    }
                    SharedPreferences share = getSharedPreferences("msp",MODE_PRIVATE);
                    SharedPreferences.Editor meditor = share.edit();
                    meditor.putBoolean("GOOGLE_IAP", true);
                    MyApplication.isBuyPro = true;
                    meditor.commit();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Only the storage-permission code is forwarded, to the fragment tagged "3" cast to
     * InvoicesFragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE){
            InvoicesFragment fragment = (InvoicesFragment) getSupportFragmentManager().findFragmentByTag(3 + "");
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Unregisters the receiver, stops SyncService with its static stop flag set, disposes the
     * older helper and shuts down two executors. ExecutorService.shutdown lets tasks already
     * queued finish but accepts no new ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        broadcastManager1.unregisterReceiver(receiver);
        SyncService.stop = true;
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, SyncService.class);
        stopService(intent);

        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        summaryThread.shutdown();
        updateLogsThread.shutdown();


    }

    /**
     * Screen items hide every slot, then reuse or add the chosen fragment and commit after 500 ms.
     * Settings starts an activity instead, leaves the index alone and returns false, so it does
     * not stay checked.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        item.setCheckable(true);
        // The new transaction is begun only for screen items, so choosing settings leaves the
        // field holding the last transaction.
        if (item.getItemId() != R.id.nav_settings) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragmentArray.length; i++) {
                if(fragmentArray[i]!=null){
                    fragmentTransaction.hide(fragmentArray[i]);
                }
            }
        }
        switch (item.getItemId()) {
            case R.id.nav_dashboard:
                index = 0;
                // The slot is reloaded by tag, so a fragment the manager already holds is reused
                // and shown. A new fragment is added under the tag only when none is found.
                fragmentArray[index] = getSupportFragmentManager().findFragmentByTag(index + "");
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = new DashboardFragment();
                    fragmentTransaction.add(fragmentArray[index], index + "");
                } else {
                    fragmentTransaction.show(fragmentArray[index]);
                }
                title.setText(getResources().getString(R.string.dashboard));
                // The commit runs 500 ms later and allows state loss, so it does not throw if
                // state was saved in that gap. Any other exception is caught and printed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);

                break;
            case R.id.nav_clients:
                // Leaving another screen for clients clears reorder mode, so the add icon is reset
                // by the setMenu call below.
                if(index!=1){
                    if(isReorder){
                        isReorder = false;
                    }
                }
                index = 1;
                fragmentArray[index] = getSupportFragmentManager().findFragmentByTag(index + "");
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = new ClientsFragment();
                    fragmentTransaction.add(fragmentArray[index], index + "");
                } else {
                    fragmentTransaction.show(fragmentArray[index]);
                }
                title.setText(getResources().getString(R.string.clients));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                break;
            case R.id.nav_pay:
                index = 2;
                fragmentArray[index] = getSupportFragmentManager().findFragmentByTag(index + "");
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = new PayPeriodFragment();
                    fragmentTransaction.add(fragmentArray[index], index + "");
                } else {
                    fragmentTransaction.show(fragmentArray[index]);
                }
                title.setText(getResources().getString(R.string.pay_period));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                break;
            case R.id.nav_invoices:
                index = 3;
                fragmentArray[index] = getSupportFragmentManager().findFragmentByTag(index + "");
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = new InvoicesFragment();
                    fragmentTransaction.add(fragmentArray[index], index + "");
                } else {
                    fragmentTransaction.show(fragmentArray[index]);
                }
                title.setText(getResources().getString(R.string.invoices));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                break;

            case R.id.nav_calendar:
                index = 4;
                fragmentArray[index] = getSupportFragmentManager().findFragmentByTag(index + "");
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = new CalendarFragment();
                    fragmentTransaction.add(fragmentArray[index], index + "");
                } else {
                    fragmentTransaction.show(fragmentArray[index]);
                }
                title.setText(getResources().getString(R.string.calendar));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                break;
            case R.id.nav_reports:
                index = 5;
                fragmentArray[index] = getSupportFragmentManager().findFragmentByTag(index + "");
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = new ReportsFragment();
                    fragmentTransaction.add(fragmentArray[index], index + "");
                } else {
                    fragmentTransaction.show(fragmentArray[index]);
                }
                title.setText(getResources().getString(R.string.reports));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                break;
            case R.id.nav_settings:
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
        }
        // Refreshes the toolbar items for the chosen slot. For settings the old index is kept, so
        // the menu stays as it was.
        setMenu(index);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        if (item.getItemId() != R.id.nav_settings) {
            return true;
        }
        return false;
    }

    /**
     * Visibility by slot. add shows on 1 to 4 and shows the move icon only on clients in reorder
     * mode. filter shows only on 4, overtime pay only on 2 and 4, and the popup arrow only on 5.
     */
    private void setMenu(int index) {
        if (index != 0 && index != 5) {
            add.setVisible(true);
            if (index == 1 && isReorder) {
                add.setIcon(R.mipmap.action_move);
            } else {
                add.setIcon(R.mipmap.action_add);
            }
        } else {
            add.setVisible(false);
        }
        if (index == 4) {
            filter_client.setVisible(true);
        } else {
            filter_client.setVisible(false);
        }
        if (index != 2 && index != 4) {
            overtime_pay.setVisible(false);
        } else {
            overtime_pay.setVisible(true);
        }
        if (index == 5) {
            toolbar_pop_iv.setVisibility(View.VISIBLE);
        } else {
            toolbar_pop_iv.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the avatar only when the name contains ".jpg" and the file exists under the images
     * folder. Otherwise the current image is left unchanged.
     */
    private void setAvatar() {
        if (headImage != null && headImage.contains(".jpg")) {
            String imageDir = SDcardDirectory + "/hourskeeper/Images";
            File file = new File(imageDir, headImage);
            if (file.exists()) {
                Bitmap bitmap = getBitmapFromUri(Uri.fromFile(file), this);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                avatarView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Decodes the image through MediaStore. Any exception is printed and the method returns null.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Start-up download run on dataDownThread. It downloads the same data kinds as dataSync, with
     * entries before invoices, uploads nothing and does not store a new last sync time. Afterwards
     * it derives the old-user flag from the profile.
     */
    private void downloadFromParse() {
        // The shared flag is read and set here without the lock that dataSync uses.
        if (!MyApplication.isSyncing) {
            // The progress dialog appears only for a login launch, but the download runs either
            // way.
            if (login) {
                handler.sendEmptyMessage(DOWNLOAD_START);
            }
            MyApplication.isSyncing = true;
            long lastSyncTime = UserDao.getLastSyncTime(getApplicationContext(), MyApplication.userId);
            try {
                SyncUtils.downloadProfile(getApplicationContext(), lastSyncTime, MyApplication.userId);
                SyncUtils.downloadClient(getApplicationContext(), lastSyncTime, MyApplication.userId);
                SyncUtils.downloadEntry(getApplicationContext(), lastSyncTime, MyApplication.userId);
                SyncUtils.downloadInvoice(getApplicationContext(), lastSyncTime, MyApplication.userId);
                SyncUtils.downloadInvoiceproperty(getApplicationContext(), lastSyncTime, MyApplication.userId);
                // The flags are read as the download calls left them. On success SYNC_SUCCESSED is
                // broadcast so screens can reload.
                if (SyncUtils.isDownloadSuccessed && SyncUtils.isUploadSuccessed) {
                    Intent intent = new Intent();
                    intent.setAction("SYNC_SUCCESSED");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    handler.sendEmptyMessage(DOWNLOAD_SUCCSEE);
                } else {
                    handler.sendEmptyMessage(DOWNLOAD_FAILD);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(DOWNLOAD_FAILD);
            }
            // The old-user flag is true only when the profile's databaseVersion is exactly "10". A
            // null value, any other value or a missing row makes it false. onResume repeats this
            // check.
            Cursor p_cursor = UserDao.getPersonalInfo(this, MyApplication.userId);
            if (p_cursor.getCount() > 0) {
                p_cursor.moveToFirst();
                String databaseVersion = p_cursor.getString(p_cursor.getColumnIndex("databaseVersion"));
                if (databaseVersion == null) {
                    MyApplication.isOldCurrentUser = false;
                } else if (databaseVersion.equals("10")) {
                    MyApplication.isOldCurrentUser = true;
                } else {
                    MyApplication.isOldCurrentUser = false;
                }
            } else {
                MyApplication.isOldCurrentUser = false;
            }
            p_cursor.close();
            // Cleared after the profile check, so a manual sync tapped during the start-up
            // download gets the background toast.
            MyApplication.isSyncing = false;
        }
    }

    /**
     * Shows the rate prompt and sets showAds to false. The dialog cannot be cancelled, so it
     * closes only through the rate or no buttons.
     */
    private void rateDialog() {
        showAds = false;

        final View dialogView = View.inflate(MainActivity.this, R.layout.rate_dialog_layout, null);
        TextView no = dialogView.findViewById(R.id.no_tv);
        TextView rate = dialogView.findViewById(R.id.rate);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
        // The hasRate preference is written only after the store page activity starts. If
        // startActivity throws, the prompt can come back on a later launch.
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obrevio.hourskeepernew")));
                    sp.edit().putBoolean("hasRate", true).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Declining raises the count, resets the open counter to 0 and restarts the day count from
        // today. The next open then becomes day 1 with a count of 1. After the second decline the
        // count reaches 2, and onCreate stops checking for good.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noRateCount++;
                long presentTime1 = Utils.resetCalendar(System.currentTimeMillis()).getTimeInMillis();
                sp.edit().putInt("no_rate_count", noRateCount).commit();
                sp.edit().putInt("open_app_count", 0).commit();
                sp.edit().putLong("rate_start_time", presentTime1).commit();
                dialog.dismiss();
            }
        });

    }

    /**
     * Short toast on this activity, used by the handler for sync results.
     */
    private void myToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds one week of a client's entries to the shared totals. Each day that has entries is
     * processed once, in full. Weekly thresholds compare the running week total and daily
     * thresholds compare the running day total, each measured through the end of the current
     * entry.
     */
    private void getTotalData(final String uuid, final long startTime, final long endTime, final int isDaily, final double ratePerHour, final double weekRate, final int dailyOverFirstHour, final int dailyOverSecondHour, final String dailyOverFirstTax, final String dailyOverSecondTax, final int weeklyOverFirstHour, final int weeklyOverSecondHour, final String weeklyOverFirstTax, final String weeklyOverSecondTax) {
        Calendar todayCalFirst = Utils.resetCalendar(System.currentTimeMillis());
        // Entries of this client that start within the week window given by startTime and endTime.
        Cursor cursor = EntryDao.getEntryStartDuringTimeByClientUuid(this, uuid, startTime, endTime);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // End of the day already processed. Later entries from the same day are skipped,
            // because their day was handled in one pass when the first of them was seen.
            long old_end = 0;
            // minutes worked so far in this week
            double weekWorkedTimes = 0;
            do {
                long startTime_f = cursor.getLong(cursor.getColumnIndex("startTime"));
                todayCalFirst.setTimeInMillis(startTime_f);

                // The first entry of a new day opens a one-day window from the resetCalendar value
                // of its start, and all of that day's entries are totalled together.
                if (startTime_f >= old_end) {
                    Calendar timeCalendar = Utils.resetCalendar(startTime_f);
                    long dayStart = timeCalendar.getTimeInMillis();
                    timeCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    old_end = timeCalendar.getTimeInMillis();
                    Cursor entrys = EntryDao.getEntryStartDuringTimeByClientUuid(MainActivity.this, uuid, dayStart, old_end);
                    if (entrys.getCount() > 0) {
                        entrys.moveToFirst();
                        // minutes worked so far on this day
                        long allWorkedTimes = 0;
                        do {
                            // Overtime rules come from each entry row, so every entry keeps the
                            // rules that were stored with it, not the client's current settings.
                            int daily_h_1 = entrys.getInt(entrys.getColumnIndex("dailyOverFirstHour"));
                            int daily_h_2 = entrys.getInt(entrys.getColumnIndex("dailyOverSecondHour"));
                            String daily_t_1 = entrys.getString(entrys.getColumnIndex("dailyOverFirstTax"));
                            String daily_t_2 = entrys.getString(entrys.getColumnIndex("dailyOverSecondTax"));
                            int weekly_h_1 = entrys.getInt(entrys.getColumnIndex("weeklyOverFirstHour"));
                            int weekly_h_2 = entrys.getInt(entrys.getColumnIndex("weeklyOverSecondHour"));
                            String weekly_t_1 = entrys.getString(entrys.getColumnIndex("weeklyOverFirstTax"));
                            String weekly_t_2 = entrys.getString(entrys.getColumnIndex("weeklyOverSecondTax"));

                            // isR_weekRate 2 selects the fixed-amount weekly rules read below. Any
                            // other value selects the multiplier rules.
                            int isR_weekRate = entrys.getInt(entrys.getColumnIndex("isR_weekRate"));
                            int weeklyOverFirstMoneyHour = entrys.getInt(entrys.getColumnIndex("weeklyOverFirstMoneyHour"));
                            int weeklyOverSecondMoneyHour = entrys.getInt(entrys.getColumnIndex("weeklyOverSecondMoneyHour"));
                            double weeklyOverFirstMoney = entrys.getDouble(entrys.getColumnIndex("weeklyOverFirstMoney"));
                            double weeklyOverSecondMoney = entrys.getDouble(entrys.getColumnIndex("weeklyOverSecondMoney"));

                            // worked is an "H:MM" string. For example "7:45" gives 7 × 60 + 45 =
                            // 465 minutes. A string without a colon or with non-numeric parts
                            // makes parseInt or the array index throw.
                            String worked = entrys.getString(entrys.getColumnIndex("worked"));
                            double new_ratePerHour = entrys.getDouble(entrys.getColumnIndex("ratePerHour"));
                            int overtimeFree = entrys.getInt(entrys.getColumnIndex("overtimeFree"));

                            int overMinutes = 0;
                            int w_h = Integer.parseInt(worked.split(":")[0]);
                            int w_min = Integer.parseInt(worked.split(":")[1]);
                            int w_time = w_h * 60 + w_min;
                            double entryMinutes = w_time;
                            // The entry is added to both running totals before its overtime is
                            // judged, so "weekWorkedTimes - entryMinutes" is the time worked
                            // before this entry.
                            weekWorkedTimes += entryMinutes;
                            allWorkedTimes += w_time;
                            boolean weekRateMode = isR_weekRate == 2;
                            double entryPay;
                            // An entry marked overtime-free is paid straight time at its own rate
                            // and adds no overtime minutes.
                            if (overtimeFree == 1) {
                                entryPay = new_ratePerHour * (w_h + w_min / 60.0);
                            } else {
                                double workedHours = entryMinutes / 60.0;
                                // Base pay for the whole entry. Every overtime amount below is
                                // only the premium on top of it, which is why multipliers appear
                                // as (multiplier - 1).
                                double normalMoney = workedHours * new_ratePerHour;
                                double weeklyOverMinutes;
                                double weeklyFirstOverPay;
                                double weeklySecondOverPay;
                                if (!weekRateMode) {
                                    // weekly overtime paid as a multiplier of the hourly rate
                                    if (weekly_h_1 > 0 && weekly_h_2 > 0) {
                                        // With two weekly thresholds, the smaller hour count is
                                        // the first tier and uses its own tax string. The strings
                                        // pass through Utils.removeTaxSymbol and then parseDouble,
                                        // and a string that does not parse throws
                                        // NumberFormatException, which this method does not catch.
                                        int minHour = Math.min(weekly_h_1, weekly_h_2);
                                        int maxHour = Math.max(weekly_h_1, weekly_h_2);
                                        double floatOvertime;
                                        double doubleOvertime;
                                        if (minHour == weekly_h_1) {
                                            floatOvertime = Double.parseDouble(Utils.removeTaxSymbol(weekly_t_1));
                                            doubleOvertime = Double.parseDouble(Utils.removeTaxSymbol(weekly_t_2));
                                        } else {
                                            doubleOvertime = Double.parseDouble(Utils.removeTaxSymbol(weekly_t_1));
                                            floatOvertime = Double.parseDouble(Utils.removeTaxSymbol(weekly_t_2));
                                        }
                                        int normalHour = minHour * 60;
                                        int maxOvertimeHour = maxHour * 60;
                                        // Example with tiers of 40 h at 1.5 and 60 h at 2.0 and a
                                        // rate of 20. After 2100 minutes, a 600-minute entry
                                        // brings the week to 2700, between 2400 and 3600. Since
                                        // 2100 ≤ 2400, 300 minutes are overtime, paying 5 × 20 ×
                                        // 0.5 = 50 on top of the 200 base.
                                        if (weekWorkedTimes <= normalHour) {
                                            weeklyOverMinutes = 0;
                                            weeklyFirstOverPay = 0;
                                            weeklySecondOverPay = 0;
                                        } else if (weekWorkedTimes > normalHour && weekWorkedTimes <= maxOvertimeHour) {
                                            // When the entry starts already past the first
                                            // threshold, the whole entry is first-tier overtime
                                            // and its premium is the base pay × (multiplier - 1).
                                            if (weekWorkedTimes - entryMinutes <= normalHour) {
                                                weeklyOverMinutes = weekWorkedTimes - normalHour;
                                                weeklyFirstOverPay = weeklyOverMinutes / 60.0 * new_ratePerHour * (floatOvertime - 1.0);
                                            } else {
                                                weeklyFirstOverPay = normalMoney * (floatOvertime - 1.0);
                                                weeklyOverMinutes = entryMinutes;
                                            }
                                            weeklySecondOverPay = 0;
                                        } else {
                                            // The week now passes the second threshold. If the
                                            // entry started under the first, it spans both tiers.
                                            // For 2300 + 1400 = 3700 minutes at a rate of 20, the
                                            // second tier pays 100/60 × 20 × 1 ≈ 33.33 and the
                                            // first pays 1200/60 × 20 × 0.5 = 200, with 1300
                                            // overtime minutes.
                                            double beforeEntry = weekWorkedTimes - entryMinutes;
                                            if (beforeEntry <= normalHour) {
                                                weeklyOverMinutes = weekWorkedTimes - normalHour;
                                                weeklySecondOverPay = (weekWorkedTimes - maxOvertimeHour) / 60.0 * new_ratePerHour * (doubleOvertime - 1.0);
                                                weeklyFirstOverPay = (maxOvertimeHour - normalHour) / 60.0 * new_ratePerHour * (floatOvertime - 1.0);
                                            } else if (beforeEntry <= maxOvertimeHour) {
                                                // The entry started inside the first tier. For
                                                // example, 3000 + 900 = 3900 minutes gives (3600 -
                                                // 3000)/60 × 20 × 0.5 = 100 first-tier pay and (3900
                                                // - 3600)/60 × 20 × 1 = 100 second-tier pay. The
                                                // overtime minutes are the whole entry.
                                                weeklyFirstOverPay = (maxOvertimeHour - beforeEntry) / 60.0 * new_ratePerHour * (floatOvertime - 1.0);
                                                weeklySecondOverPay = (weekWorkedTimes - maxOvertimeHour) / 60.0 * new_ratePerHour * (doubleOvertime - 1.0);
                                                weeklyOverMinutes = entryMinutes;
                                            } else {
                                                weeklySecondOverPay = normalMoney * (doubleOvertime - 1.0);
                                                weeklyOverMinutes = entryMinutes;
                                                weeklyFirstOverPay = 0;
                                            }
                                        }
                                    } else if (weekly_h_1 != 0 || weekly_h_2 != 0) {
                                        // With only one non-zero weekly threshold, the larger of
                                        // the two hour values is used with the matching tax. For
                                        // example, 40 and 0 gives one tier at 40 h.
                                        int maxHour = Math.max(weekly_h_1, weekly_h_2);
                                        double weekOvertime;
                                        if (maxHour == weekly_h_1) {
                                            weekOvertime = Double.parseDouble(Utils.removeTaxSymbol(weekly_t_1));
                                        } else {
                                            weekOvertime = Double.parseDouble(Utils.removeTaxSymbol(weekly_t_2));
                                        }
                                        double maxOvertimeHour = maxHour * 60;
                                        // Only minutes past the single threshold count. An entry
                                        // that straddles it pays the premium on the part above,
                                        // and an entry wholly above it pays the premium on the
                                        // full base.
                                        if (weekWorkedTimes > maxOvertimeHour) {
                                            if (weekWorkedTimes - entryMinutes <= maxOvertimeHour) {
                                                weeklyOverMinutes = weekWorkedTimes - maxOvertimeHour;
                                                weeklyFirstOverPay = weeklyOverMinutes / 60.0 * new_ratePerHour * (weekOvertime - 1.0);
                                            } else {
                                                weeklyFirstOverPay = (weekOvertime - 1.0) * normalMoney;
                                                weeklyOverMinutes = entryMinutes;
                                            }
                                        } else {
                                            weeklyOverMinutes = 0;
                                            weeklyFirstOverPay = 0;
                                        }
                                        weeklySecondOverPay = 0;
                                    } else {
                                        // No weekly thresholds, so no weekly overtime.
                                        weeklyOverMinutes = 0;
                                        weeklyFirstOverPay = 0;
                                        weeklySecondOverPay = 0;
                                    }
                                } else {
                                    // weekly overtime paid at fixed hourly amounts
                                    if (weeklyOverFirstMoneyHour > 0 && weeklyOverSecondMoneyHour > 0) {
                                        // Fixed-amount mode uses the same tiers, but its premium
                                        // is an hourly amount minus the entry's rate. For example,
                                        // with tiers of 40 h at 30 and 50 h at 40, a rate of 20
                                        // and 120 minutes past 40 h from an entry started under
                                        // it, the pay is 2 × (30 - 20) = 20.
                                        int minHour = Math.min(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        double firstMoney;
                                        double secondMoney;
                                        // The amount paired with the smaller hour threshold
                                        // becomes the first-tier amount, whichever field it was
                                        // stored in.
                                        if (minHour == weeklyOverFirstMoneyHour) {
                                            firstMoney = weeklyOverFirstMoney;
                                            secondMoney = weeklyOverSecondMoney;
                                        } else {
                                            secondMoney = weeklyOverFirstMoney;
                                            firstMoney = weeklyOverSecondMoney;
                                        }
                                        int normalHour = minHour * 60;
                                        int maxOvertimeHour = maxHour * 60;
                                        if (weekWorkedTimes <= normalHour) {
                                            weeklyOverMinutes = 0;
                                            weeklyFirstOverPay = 0;
                                            weeklySecondOverPay = 0;
                                        } else if (weekWorkedTimes > normalHour && weekWorkedTimes <= maxOvertimeHour) {
                                            if (weekWorkedTimes - entryMinutes <= normalHour) {
                                                weeklyOverMinutes = weekWorkedTimes - normalHour;
                                                weeklyFirstOverPay = weeklyOverMinutes / 60.0 * (firstMoney - new_ratePerHour);
                                            } else {
                                                // The whole entry is inside the first tier, so each
                                                // of its hours earns the difference between the
                                                // first amount and the rate.
                                                weeklyFirstOverPay = workedHours * (firstMoney - new_ratePerHour);
                                                weeklyOverMinutes = entryMinutes;
                                            }
                                            weeklySecondOverPay = 0;
                                        } else {
                                            // Past the second threshold, the split follows where
                                            // the entry started, as in the multiplier case. The
                                            // second tier pays (secondMoney - rate) per hour and
                                            // the first pays (firstMoney - rate) per hour.
                                            double beforeEntry = weekWorkedTimes - entryMinutes;
                                            if (beforeEntry <= normalHour) {
                                                weeklySecondOverPay = (weekWorkedTimes - maxOvertimeHour) / 60.0 * (secondMoney - new_ratePerHour);
                                                weeklyOverMinutes = weekWorkedTimes - normalHour;
                                                weeklyFirstOverPay = (maxOvertimeHour - normalHour) / 60.0 * (firstMoney - new_ratePerHour);
                                            } else if (beforeEntry <= maxOvertimeHour) {
                                                weeklySecondOverPay = (weekWorkedTimes - maxOvertimeHour) / 60.0 * (secondMoney - new_ratePerHour);
                                                weeklyFirstOverPay = (maxOvertimeHour - beforeEntry) / 60.0 * (firstMoney - new_ratePerHour);
                                                weeklyOverMinutes = entryMinutes;
                                            } else {
                                                weeklyOverMinutes = entryMinutes;
                                                weeklySecondOverPay = workedHours * (secondMoney - new_ratePerHour);
                                                weeklyFirstOverPay = 0;
                                            }
                                        }
                                    } else if (weeklyOverFirstMoneyHour != 0 || weeklyOverSecondMoneyHour != 0) {
                                        // A single fixed-amount threshold uses the larger hour
                                        // value and the amount paired with it.
                                        int maxHour = Math.max(weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
                                        double overMoney;
                                        if (maxHour == weeklyOverFirstMoneyHour) {
                                            overMoney = weeklyOverFirstMoney;
                                        } else {
                                            overMoney = weeklyOverSecondMoney;
                                        }
                                        double maxOvertimeHour = maxHour * 60;
                                        // Only time beyond the threshold earns (overMoney - rate)
                                        // per hour. Time at or below it earns nothing extra.
                                        if (weekWorkedTimes > maxOvertimeHour) {
                                            if (weekWorkedTimes - entryMinutes <= maxOvertimeHour) {
                                                weeklyOverMinutes = weekWorkedTimes - maxOvertimeHour;
                                                weeklyFirstOverPay = weeklyOverMinutes / 60.0 * (overMoney - new_ratePerHour);
                                            } else {
                                                weeklyOverMinutes = entryMinutes;
                                                weeklyFirstOverPay = workedHours * (overMoney - new_ratePerHour);
                                            }
                                        } else {
                                            weeklyOverMinutes = 0;
                                            weeklyFirstOverPay = 0;
                                        }
                                        weeklySecondOverPay = 0;
                                    } else {
                                        weeklyOverMinutes = 0;
                                        weeklyFirstOverPay = 0;
                                        weeklySecondOverPay = 0;
                                    }
                                }

                                // daily overtime; defaults to the whole entry when all of it is overtime
                                double dailyOverMinutes = entryMinutes;
                                double dailyFirstOverPay;
                                double dailySecondOverPay;
                                // Daily tiers work like the weekly ones but use the day total.
                                // With 8 h at 1.5 and 12 h at 2.0, 420 minutes earlier plus a
                                // 180-minute entry gives 600, which is between 480 and 720. Since
                                // 420 ≤ 480, 120 minutes are overtime, paying 2 × rate × 0.5.
                                if (daily_h_1 > 0 && daily_h_2 > 0) {
                                    int minHour = Math.min(daily_h_1, daily_h_2);
                                    int maxHour = Math.max(daily_h_1, daily_h_2);
                                    double floatOvertime;
                                    double doubleOvertime;
                                    // As in the weekly case, the smaller hour value is the first
                                    // daily tier and carries its own tax string.
                                    if (minHour == daily_h_1) {
                                        floatOvertime = Double.parseDouble(Utils.removeTaxSymbol(daily_t_1));
                                        doubleOvertime = Double.parseDouble(Utils.removeTaxSymbol(daily_t_2));
                                    } else {
                                        doubleOvertime = Double.parseDouble(Utils.removeTaxSymbol(daily_t_1));
                                        floatOvertime = Double.parseDouble(Utils.removeTaxSymbol(daily_t_2));
                                    }
                                    int normalHour = minHour * 60;
                                    int maxOvertimeHour = maxHour * 60;
                                    if (allWorkedTimes > normalHour) {
                                        if (allWorkedTimes <= maxOvertimeHour) {
                                            if (allWorkedTimes - w_time <= normalHour) {
                                                dailyOverMinutes = allWorkedTimes - normalHour;
                                                dailyFirstOverPay = dailyOverMinutes / 60.0 * new_ratePerHour * (floatOvertime - 1.0);
                                            } else {
                                                // The whole entry is past the first daily threshold,
                                                // so the premium applies to its full base pay.
                                                // dailyOverMinutes keeps its default of the whole
                                                // entry.
                                                dailyFirstOverPay = normalMoney * (floatOvertime - 1.0);
                                            }
                                            dailySecondOverPay = 0;
                                        } else {
                                            // The day total now exceeds the second threshold. The
                                            // entry's minutes before that threshold go to tier one
                                            // and the rest to tier two.
                                            long beforeEntry = allWorkedTimes - w_time;
                                            if (beforeEntry <= normalHour) {
                                                dailyOverMinutes = allWorkedTimes - normalHour;
                                                dailySecondOverPay = (allWorkedTimes - maxOvertimeHour) / 60.0 * new_ratePerHour * (doubleOvertime - 1.0);
                                                dailyFirstOverPay = (maxOvertimeHour - normalHour) / 60.0 * new_ratePerHour * (floatOvertime - 1.0);
                                            } else if (beforeEntry <= maxOvertimeHour) {
                                                // For example, 600 minutes earlier plus a 240-minute
                                                // entry gives 840. secondPart is 840 - 720 = 120,
                                                // and at a rate of 20 tier one pays (240 - 120)/60 ×
                                                // 20 × 0.5 = 20 and tier two pays 120/60 × 20 × 1 =
                                                // 40.
                                                long secondPart = allWorkedTimes - maxOvertimeHour;
                                                dailyFirstOverPay = (w_time - secondPart) / 60.0 * new_ratePerHour * (floatOvertime - 1.0);
                                                dailySecondOverPay = secondPart / 60.0 * new_ratePerHour * (doubleOvertime - 1.0);
                                            } else {
                                                dailySecondOverPay = normalMoney * (doubleOvertime - 1.0);
                                                dailyFirstOverPay = 0;
                                            }
                                        }
                                    } else {
                                        dailyFirstOverPay = 0;
                                        dailySecondOverPay = 0;
                                        dailyOverMinutes = 0;
                                    }
                                } else if (daily_h_1 != 0 || daily_h_2 != 0) {
                                    // With one non-zero daily threshold, the larger hour value and
                                    // its tax are used, as in the weekly case.
                                    int maxHour = Math.max(daily_h_1, daily_h_2);
                                    double dailyOvertime;
                                    if (maxHour == daily_h_1) {
                                        dailyOvertime = Double.parseDouble(Utils.removeTaxSymbol(daily_t_1));
                                    } else {
                                        dailyOvertime = Double.parseDouble(Utils.removeTaxSymbol(daily_t_2));
                                    }
                                    long maxOvertimeHour = maxHour * 60;
                                    // Only time past the threshold is overtime. An entry that
                                    // starts above it counts in full at (multiplier - 1) times its
                                    // base pay.
                                    if (allWorkedTimes > maxOvertimeHour) {
                                        if (allWorkedTimes - w_time <= maxOvertimeHour) {
                                            dailyOverMinutes = allWorkedTimes - maxOvertimeHour;
                                            dailyFirstOverPay = dailyOverMinutes / 60.0 * new_ratePerHour * (dailyOvertime - 1.0);
                                        } else {
                                            dailyFirstOverPay = (dailyOvertime - 1.0) * normalMoney;
                                        }
                                    } else {
                                        dailyFirstOverPay = 0;
                                        dailyOverMinutes = 0;
                                    }
                                    dailySecondOverPay = 0;
                                } else {
                                    // No daily thresholds, so no daily overtime.
                                    dailyFirstOverPay = 0;
                                    dailySecondOverPay = 0;
                                    dailyOverMinutes = 0;
                                }
                                // Entry pay is the base pay plus all four premiums. overMinutes
                                // adds the weekly and daily overtime minutes, truncated to a whole
                                // number.
                                entryPay = normalMoney + weeklyFirstOverPay + weeklySecondOverPay + dailyFirstOverPay + dailySecondOverPay;
                                overMinutes = (int) (weeklyOverMinutes + dailyOverMinutes);
                            }
                            // These fields are shared with the handler, which reads them only
                            // after the REFRESH_TOTALDATA message that ends the pass.
                            allOverTime += overMinutes;
                            allWorked += w_time;
                            allPaid += entryPay;
                        } while (entrys.moveToNext());

                    }
                    entrys.close();


                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Builds the report filter popup once. The radio groups are preset from the shared report
     * settings, and each change writes the setting back, tells the reports fragment and closes the
     * popup.
     */
    private void initPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.report_pop_view, null);
        RadioGroup date_range = popupView.findViewById(R.id.date_range);
        RadioGroup type_range = popupView.findViewById(R.id.type_range);
        RadioButton custom_rb = popupView.findViewById(R.id.custom_rb);

        // The popup is 156 dp wide. The transparent background, together with outside-touch and
        // focus, lets a tap outside or the back key close it.
        popupWindow = new PopupWindow(popupView, Utils.dip2px(this, 156), ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Buttons are checked before the listeners are attached, so presetting them fires no
        // callbacks. Values 1 to 5 map to week, month, quarter, year and custom.
        switch (MyApplication.reportDateCheck) {
            case 1:
                date_range.check(R.id.week_rb);
                break;
            case 2:
                date_range.check(R.id.month_rb);
                break;
            case 3:
                date_range.check(R.id.quarter_rb);
                break;
            case 4:
                date_range.check(R.id.year_rb);
                break;
            case 5:
                date_range.check(R.id.custom_rb);
                break;
        }
        // 1 selects duration and 2 selects amount.
        switch (MyApplication.reportTypeCheck) {
            case 1:
                type_range.check(R.id.duration_rb);
                break;
            case 2:
                type_range.check(R.id.amount_rb);
                break;
        }
        date_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking the custom button matches no case here, so the date setting keeps its
                // old value while the listener is still notified. The click listener below opens
                // the range dialog, and the setting becomes 5 only when Done is pressed.
                switch (checkedId) {
                    case R.id.week_rb:
                        MyApplication.reportDateCheck = 1;
                        break;
                    case R.id.month_rb:
                        MyApplication.reportDateCheck = 2;
                        break;
                    case R.id.quarter_rb:
                        MyApplication.reportDateCheck = 3;
                        break;
                    case R.id.year_rb:
                        MyApplication.reportDateCheck = 4;
                        break;
                }
                onReportDateCheckListener.onReportDateCheckListener();
                popupWindow.dismiss();
            }
        });
        // Opens the custom-range dialog and closes the popup behind it.
        custom_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
                popupWindow.dismiss();
            }
        });
        // Stores the report type as 1 or 2 and tells the reports fragment to redraw.
        type_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.duration_rb:
                        MyApplication.reportTypeCheck = 1;
                        break;
                    case R.id.amount_rb:
                        MyApplication.reportTypeCheck = 2;
                        break;
                }
                onReportTypeCheckListener.onReportTypeCheckListener();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Range being edited in the custom dialog, in milliseconds. It is loaded from "msp" when the
     * dialog opens and saved back by Done.
     */
    private long beginTime, endTime;
    private SharedPreferences sharedPreferences;

    /**
     * Opens the custom report range dialog. The start and end come from "msp", or from defaults
     * when the stored value is 0. Each end can be changed with a date picker, and Done stays
     * disabled unless the start is before the end.
     */
    private void showCustomDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.custom_range_dialog, null);
        final TextView start_date = view.findViewById(R.id.start_date);
        final TextView end_date = view.findViewById(R.id.end_date);
        final Calendar calendar1 = Calendar.getInstance();
        final Calendar calendar2 = Calendar.getInstance();
        final Calendar defaultCalendar = Calendar.getInstance();
        sharedPreferences = getSharedPreferences("msp", MODE_PRIVATE);
        meditor = sharedPreferences.edit();
        beginTime = sharedPreferences.getLong("REPORT_CUSTOM_beginTime", 0);
        endTime = sharedPreferences.getLong("REPORT_CUSTOM_endTime", 0);

        // With no stored start, the default is January 1 of the current year at 00:00:00.000.
        // HOUR_OF_DAY is set after HOUR, so it decides the hour.
        if (beginTime == 0) {
            defaultCalendar.set(Calendar.HOUR, 0);
            defaultCalendar.set(Calendar.HOUR_OF_DAY, 0);
            defaultCalendar.set(Calendar.MINUTE, 0);
            defaultCalendar.set(Calendar.SECOND, 0);
            defaultCalendar.set(Calendar.MILLISECOND, 0);
            defaultCalendar.set(Calendar.MONTH, Calendar.JANUARY);
            defaultCalendar.set(Calendar.DAY_OF_MONTH, 1);
            beginTime = defaultCalendar.getTimeInMillis();
        }
        calendar1.setTimeInMillis(beginTime);
        start_date.setText(Utils.customDateString(calendar1));
        // The picker start values are kept in fields so that each picker opens on the date last
        // chosen.
        startYear = calendar1.get(Calendar.YEAR);
        startMonth = calendar1.get(Calendar.MONTH);
        startDay = calendar1.get(Calendar.DAY_OF_MONTH);

        // With no stored end, the time is set to 23:59:59.999, one year is added and one day taken
        // away. From the January 1 default that gives December 31 of the same year. If only the
        // start was stored, defaultCalendar is still today, so the end becomes the day before this
        // date next year.
        if (endTime == 0) {
            defaultCalendar.set(Calendar.HOUR, 11);
            defaultCalendar.set(Calendar.HOUR_OF_DAY, 23);
            defaultCalendar.set(Calendar.MINUTE, 59);
            defaultCalendar.set(Calendar.SECOND, 59);
            defaultCalendar.set(Calendar.MILLISECOND, 999);
            defaultCalendar.add(Calendar.YEAR, 1);
            defaultCalendar.add(Calendar.DAY_OF_MONTH, -1);

            endTime = defaultCalendar.getTimeInMillis();
        }
        calendar2.setTimeInMillis(endTime);
        end_date.setText(Utils.customDateString(calendar2));
        endYear = calendar2.get(Calendar.YEAR);
        endMonth = calendar2.get(Calendar.MONTH);
        endDay = calendar2.get(Calendar.DAY_OF_MONTH);
        // A single calendar reused by both pickers. Each listener sets every field it depends on
        // before it reads the time.
        calendar = new GregorianCalendar();

        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        startYear = year;
                        startMonth = month;
                        startDay = dayOfMonth;
                        // A picked start day begins at midnight, and Done is enabled or disabled
                        // against the current end.
                        calendar.set(Calendar.HOUR, 0);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.set(Calendar.YEAR, startYear);
                        calendar.set(Calendar.MONTH, startMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, startDay);
                        beginTime = calendar.getTimeInMillis();
                        start_date.setText(Utils.customDateString(calendar));
                        if (beginTime < endTime) {
                            done.setTextColor(Color.BLACK);
                            done.setEnabled(true);
                        } else {
                            done.setTextColor(Color.GRAY);
                            done.setEnabled(false);
                        }
                    }

                }, startYear, startMonth, startDay).show();
            }
        });
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        endYear = year;
                        endMonth = month;
                        endDay = dayOfMonth;
                        // A picked end day runs to 23:59:59.999, so the whole chosen day is inside
                        // the range.
                        calendar.set(Calendar.HOUR, 11);
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        calendar.set(Calendar.YEAR, endYear);
                        calendar.set(Calendar.MONTH, endMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, endDay);
                        end_date.setText(Utils.customDateString(calendar));
                        endTime = calendar.getTimeInMillis();
                        if (beginTime < endTime) {
                            done.setTextColor(Color.BLACK);
                            done.setEnabled(true);
                        } else {
                            done.setTextColor(Color.GRAY);
                            done.setEnabled(false);
                        }

                    }

                }, endYear, endMonth, endDay).show();
            }
        });


        // Cancel discards all edits, because the range is saved only in the Done handler.
        alertDialogBuilder.setTitle("Custom Range").setView(view).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the range in "msp" and on MyApplication, sets the date option to 5
                // (custom) and tells the reports fragment to reload.
                meditor.putLong("REPORT_CUSTOM_beginTime", beginTime);
                meditor.putLong("REPORT_CUSTOM_endTime", endTime);
                meditor.commit();

                MyApplication.REPORT_CUSTOM_beginTime = beginTime;
                MyApplication.REPORT_CUSTOM_endTime = endTime;
                MyApplication.reportDateCheck = 5;
                onReportDateCheckListener.onReportDateCheckListener();
                popupWindow.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The button exists only after show, so it is fetched here. Its first state follows the
        // loaded range.
        done = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (beginTime < endTime) {
            done.setTextColor(Color.BLACK);
            done.setEnabled(true);
        } else {
            done.setTextColor(Color.GRAY);
            done.setEnabled(false);
        }
    }

    private int startYear, startMonth, startDay, endYear, endMonth, endDay;


    /**
     * Sets hasClock to true as soon as any client with clock data reports an open clock through
     * EntryDao.hasClock, checking each client's uuid and beginTime, and stops at that client. With
     * no such clients it is false.
     */
    private void checkhasClock() {
        Cursor clientNameCursor = ClientsDao.getClientClockData(this, MyApplication.userId);
        if (clientNameCursor.getCount() > 0) {
            clientNameCursor.moveToFirst();
            do {
                hasClock = EntryDao.hasClock(this, clientNameCursor.getString(clientNameCursor.getColumnIndex("uuid")), clientNameCursor.getLong(clientNameCursor.getColumnIndex("beginTime")));
            } while (!hasClock && clientNameCursor.moveToNext());
        } else {
            hasClock = false;
        }
        clientNameCursor.close();
    }

    /**
     * A back key-down with the drawer closed finishes the activity directly. The key event is
     * still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            finish();
            MainActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the clients fragment to enter reorder mode. The add icon becomes the move icon
     * until the order is saved.
     */
    @Override
    public void onReorderListener() {
        isReorder = true;
        add.setIcon(R.mipmap.action_move);
    }

    /**
     * Only the calendar screen (slot 4) puts its month and year in the title. Entity.monthArray is
     * indexed by the 0-based Calendar.MONTH.
     */
    @Override
    public void onCalendarPageChangeListener(long time) {
        if (index == 4) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String month = Entity.monthArray[calendar.get(Calendar.MONTH)];
            int year = calendar.get(Calendar.YEAR);
            title.setText(month + " " + year);
        }
    }
    /**
     * Reloads the profile and asks the visible fragment to reload. The cast expects the fragment
     * in the current slot to implement OnDataSyncListener and throws ClassCastException otherwise.
     */
    @Override
    public void syncData() {

        getProfileData();
        onDataSyncListener = (OnDataSyncListener) fragmentArray[index];
        if (onDataSyncListener != null) {
            onDataSyncListener.onDataSyncListener();
        }
    }
    /**
     * Fixed-amount weekly overtime values used while updateAddNumericField rewrites entries. They
     * are reloaded for each client and may be overwritten for an entry that switches to
     * fixed-amount mode.
     */
    private int weeklyOverFirstMoneyHour=0;
    private int weeklyOverSecondMoneyHour=0;
    private double weeklyOverFirstMoney=0;
    private double weeklyOverSecondMoney=0;
    private int isR_weekRate=1;

    private boolean isNowshowAdmob = true;
    /**
     * Single worker for the settings rewrite. onDestroy shuts it down.
     */
    private ExecutorService updateLogsThread = Executors.newSingleThreadExecutor();
    /**
     * For each local client, fetches the remote client settings. Clients with flag 0 are moved to
     * fixed-amount or multiplier weekly overtime, and every entry that downloadNewEntry returns
     * false for gets its overtime fields rewritten. UDATE_DATE_FINISH is always sent at the end.
     */
    private void updateAddNumericField() {
        updateLogsThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Map<String, Object>> mClientDb = ClientsDao.getAllClientData(maActivity, MyApplication.userId);

                    if (mClientDb.size() > 0) {
                        // Waits 1.5 s before the progress dialog and the per-client work begin.
                        Thread.sleep(1500);
                        // The progress dialog appears only while the UpdateDB flag is 1.
                        if(MyApplication.UpdateDB==1){
                            handler.sendEmptyMessage(UDATE_DATE);
                        }
                        for (int i = 0; i < mClientDb.size(); i++) {
                            String clientUuid = mClientDb.get(i).get("uuid").toString();
                            // A missing key makes toString throw and a bad number makes parsing
                            // throw. Either exception leaves the whole try, so the remaining
                            // clients are skipped and UpdateDB stays unchanged.
                            Map<String, Object> clientValue = SyncUtils.downloadNewClient(maActivity, clientUuid);
                            double ratePerHour = Double.parseDouble(clientValue.get("ratePerHour").toString());
                            double w_week_rate = Double.parseDouble(clientValue.get("r_weekRate").toString());
                            Integer.parseInt(clientValue.get("r_isDaily").toString());
                            int r_weeklyFlag = Integer.parseInt(clientValue.get("isR_weekRate").toString());
                            int dailyOverFirstHour = Integer.parseInt(clientValue.get("dailyOverFirstHour").toString());
                            int dailyOverSecondHour = Integer.parseInt(clientValue.get("dailyOverSecondHour").toString());
                            String dailyOverFirstTax = clientValue.get("dailyOverFirstTax").toString();
                            String dailyOverSecondTax = clientValue.get("dailyOverSecondTax").toString();
                            int weeklyOverFirstHour = Integer.parseInt(clientValue.get("weeklyOverFirstHour").toString());
                            int weeklyOverSecondHour = Integer.parseInt(clientValue.get("weeklyOverSecondHour").toString());
                            String weeklyOverFirstTax = clientValue.get("weeklyOverFirstTax").toString();
                            String weeklyOverSecondTax = clientValue.get("weeklyOverSecondTax").toString();
                            weeklyOverFirstMoneyHour = Integer.parseInt(clientValue.get("weeklyOverFirstMoneyHour").toString());
                            weeklyOverSecondMoneyHour = Integer.parseInt(clientValue.get("weeklyOverSecondMoneyHour").toString());
                            weeklyOverFirstMoney = Double.parseDouble(clientValue.get("weeklyOverFirstMoney").toString());
                            weeklyOverSecondMoney = Double.parseDouble(clientValue.get("weeklyOverSecondMoney").toString());

                            // For a client with flag 0, a week rate that differs from the hourly
                            // rate is stored as the fixed first-tier amount at the first weekly
                            // hour. An equal week rate updates only the flag.
                            if (r_weeklyFlag == 0) {
                                    if (w_week_rate!=ratePerHour) {
                                    ClientsDao.updateClientWeeklyOverFirstMoney(maActivity, clientUuid, w_week_rate, weeklyOverFirstHour);
                                    } else {
                                    ClientsDao.updateClientIsR_weekRate(maActivity, clientUuid);
                                    }

                            }
                            List<Map<String, Object>> mlogData = EntryDao.getAllLogData(maActivity, clientUuid, MyApplication.userId);
                            // Remote entries of this client keyed by uuid. Each local entry looks
                            // itself up here, and a missing key passes null to downloadNewEntry.
                            Map<String, Logs> logs = SyncUtils.downloadNewEntriesOfClient(maActivity, clientUuid);
                            if(mlogData.size()>0) {
                                for (int j = 0; j < mlogData.size(); j++) {
                                    String entryuuid = mlogData.get(j).get("uuid").toString();
                                    // Only entries for which downloadNewEntry returns false are
                                    // rewritten.
                                    if (!SyncUtils.downloadNewEntry(maActivity, logs.get(entryuuid))) {
                                        int weekRateFlag;
                                        // weekRateFlag 1 keeps multiplier weekly overtime. Flag 2
                                        // switches the entry to a fixed amount equal to the week
                                        // rate at the first weekly hour, with the second tier
                                        // cleared. getTotalData reads 2 as fixed-amount mode.
                                        if (!weeklyOverFirstTax.equals("None")&&weeklyOverFirstHour!=0) {
                                            if (w_week_rate==ratePerHour){
                                                weekRateFlag=1;
                                            }
                                            else {
                                                // These writes go to the shared fields, so later
                                                // entries of the same client that take the flag-1
                                                // path still carry these values until the next
                                                // client reloads them.
                                                weeklyOverFirstMoneyHour = weeklyOverFirstHour;
                                                weeklyOverFirstMoney = w_week_rate;
                                                weeklyOverSecondMoney=0;
                                                weeklyOverSecondMoneyHour=0;
                                                weekRateFlag = 2;

                                            }
                                        } else if (weeklyOverSecondTax.equals("None") || weeklyOverSecondHour == 0 || w_week_rate==ratePerHour) {
                                            // No usable second weekly tier, or a week rate equal
                                            // to the hourly rate, keeps the multiplier mode.
                                            weekRateFlag = 1;
                                        } else {
                                            weeklyOverFirstMoneyHour = weeklyOverFirstHour;
                                            weeklyOverFirstMoney = w_week_rate;
                                            weeklyOverSecondMoney=0;
                                            weeklyOverSecondMoneyHour=0;
                                            weekRateFlag = 2;
                                        }
                                        // The DAO receives the second money hour before the first,
                                        // and the second amount before the first.
                                        EntryDao.updateEntryIsR_weekRate2(maActivity, entryuuid, weekRateFlag,dailyOverFirstHour,dailyOverSecondHour,dailyOverFirstTax,dailyOverSecondTax,weeklyOverFirstHour,weeklyOverSecondHour,weeklyOverFirstTax,weeklyOverSecondTax,weeklyOverSecondMoneyHour,weeklyOverFirstMoneyHour,weeklyOverSecondMoney,weeklyOverFirstMoney);
                                    }
                                }
                            }
                        }
                    }
                    // Cleared only after every client has been processed without an exception.
                    MyApplication.UpdateDB=0;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent even after a failure, so the dialog from UDATE_DATE is always closed.
                    handler.sendEmptyMessage(UDATE_DATE_FINISH);
                }
            }
        });
    }


    /**
     * Each resume rechecks the old-user flag and reconnects billing. Then it queries in-app
     * purchases so the pro and ad flags follow the store's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Same databaseVersion rule as the start-up download: exactly "10" means an old user, and
        // anything else means not.
        Cursor p_cursor = UserDao.getPersonalInfo(this, MyApplication.userId);
        if (p_cursor.getCount() > 0) {
            p_cursor.moveToFirst();
            String databaseVersion = p_cursor.getString(p_cursor.getColumnIndex("databaseVersion"));
            if (databaseVersion == null) {
                MyApplication.isOldCurrentUser = false;
            } else {
                if (databaseVersion.equals("10")) {
                    MyApplication.isOldCurrentUser = true;
                } else {
                    MyApplication.isOldCurrentUser = false;
                }
            }
        } else {
            MyApplication.isOldCurrentUser = false;
        }

        SettingFragment.isServiceWork(this, "com.obrevio.hourskeeper.service.SyncService");
        p_cursor.close();
        MyApplication.isInputPage = false;
        // A failed connection leaves every flag as it was.
        GooglePayHelper.getInstance().startConnectBilling(billingClient, new GooglePayHelper.ITBillingStateListener() {
            @Override
            public void success(BillingResult billingResult) {
                GooglePayHelper.getInstance().queryPurchaseAsync(BillingClient.ProductType.INAPP, billingClient, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // PURCHASED and already acknowledged marks the user as pro. PURCHASED but
                        // not acknowledged is acknowledged first, and the listener marks pro on
                        // success. PENDING or unspecified clears pro.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (purchase.isAcknowledged()) {
                                        purchaseComplete();
                                    } else {
                                        GooglePayHelper.getInstance().verifyNonConsumePurchase(billingClient, acknowledgePurchaseResponseListener, purchase);
                                    }
                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING || purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                    purchaseFailed();
                                }
                            }
                        } else {
                            // A non-OK query clears the pro flags. An OK reply with an empty list
                            // changes nothing.
                            purchaseFailed();
                        }
                    }
                });
            }

            @Override
            public void failed() {
            }
        });
    }

    /**
     * Banner width in dp is the screen width in pixels divided by the density. For example, 1080 /
     * 2.75 truncates to 392. The anchored adaptive banner size for that width is then returned.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs only while a banner exists. It destroys the banner, hides its container and tells each
     * screen's fragment, with the value 2, to change its layout. Every one of those listener
     * fields must already be set.
     */
    private void destroyAds() {
        if (adView != null) {
            isNowshowAdmob = false;
            adView.destroy();
            layout.setVisibility(View.GONE);
            onAdChangeFabInterface.changeFab(2);
            onAdClientInterface.changeListClient(2);
            onAdPayPeriodLayoutInterface.changeLayout(2);
            onAdInvoicesInterface.changeListInvoices(2);
            onAdCalendarLayoutInterface.changeLayoutCalendar(2);
            onAdReportListInterface.changeList(2);
        }
    }

    /**
     * Simple message dialog. OK cancels it and takes no other action.
     */
    private void thankBuy(String s) {
        new AlertDialog.Builder(maActivity).setMessage(s)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                            }
                        }).create().show();
    }

    /**
     * Explains the free limit and offers an upgrade. Type 1 uses the client message and any other
     * type the invoice message. The settings-menu flag is stored before the dialog shows, and the
     * dialog cannot be cancelled.
     */
    public void showUpgradePopu(int i) {
        MyApplication.isShowSettingMenu = true;
        meditor.putBoolean("ShowSet_Menu", true);
        meditor.commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(maActivity);
        builder.setTitle("Upgrade to pro?");
        if(i==1){
            builder.setMessage(getResources().getString(R.string.client_upgrade_pro));
        }else{
            builder.setMessage(getResources().getString(R.string.invoice_upgrade_pro));
        }
        builder.setPositiveButton("UPGRADE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // The progress dialog is dismissed as soon as onUpgradeClick returns.
                        dialog = ProgressDialog.show(maActivity, "",
                                "Upgrading...");
                        onUpgradeClick();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("LATER",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Connects billing, queries the one product id and launches the purchase flow for the first
     * result. An empty result list makes get(0) throw. The outcome arrives through the
     * purchase-update listener set in onCreate.
     */
    private void onUpgradeClick() {
        GooglePayHelper.getInstance().startConnectBilling(billingClient, new GooglePayHelper.ITBillingStateListener() {
            @Override
            public void success(BillingResult billingResult) {
                String procudtId = Paid_Id_VF;
                GooglePayHelper.getInstance().queryProducts(procudtId, BillingClient.ProductType.INAPP, billingClient, new GooglePayHelper.QueryProductListener() {
                    @Override
                    public void onResult(List<ProductDetails> skuDetails) {
                        ProductDetails skuDetail = skuDetails.get(0);
                        GooglePayHelper.getInstance().launchBillingFlow(MainActivity.this, skuDetail, billingClient);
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

    /**
     * Marks the user as pro in "msp" and on MyApplication, hides the settings menu and ads, then
     * broadcasts DESTROYADS. This activity's receiver reacts by calling destroyAds.
     */
    private void purchaseComplete() {
        meditor.putBoolean("GOOGLE_IAP", true);
        MyApplication.isBuyPro = true;
        meditor.putBoolean("ShowSet_Menu", false);
        meditor.putBoolean("Show_ads", false);
        MyApplication.isShowSettingMenu = false;
        MyApplication.isShowAds = false;
        meditor.commit();
        Intent intent = new Intent("DESTROYADS");
        LocalBroadcastManager.getInstance(maActivity).sendBroadcast(intent);
    }

    /**
     * Reverses purchaseComplete: the pro flag is cleared and the settings menu and ads flags are
     * turned back on, both in "msp" and on MyApplication. It sends no broadcast, so a banner
     * already destroyed stays gone until the screen is rebuilt.
     */
    private void purchaseFailed() {
        sharedPreferences = getSharedPreferences("msp", MODE_PRIVATE);
        meditor = sharedPreferences.edit();
        meditor.putBoolean("GOOGLE_IAP", false);
        MyApplication.isBuyPro = false;
        meditor.putBoolean("ShowSet_Menu", true);
        meditor.putBoolean("Show_ads", true);
        MyApplication.isShowSettingMenu = true;
        MyApplication.isShowAds = true;
        meditor.commit();
    }

    /**
     * The activity's own ad-layout callbacks have empty bodies. The layout changes that destroyAds
     * triggers happen in the fragments held in the listener fields.
     */
    @Override
    public void changeFab(int i) {
    }

    @Override
    public void changeLayout(int i) {
    }

    @Override
    public void changeLayoutCalendar(int i) {
    }

    @Override
    public void changeList(int i) {
    }

    @Override
    public void changeListClient(int i) {
    }

    @Override
    public void changeListInvoices(int i) {
    }

}
