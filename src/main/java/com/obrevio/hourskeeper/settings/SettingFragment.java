/*
 * Builds the app's settings screen from a preference XML and keeps each entry in step with stored
 * values and background services. onCreate reads the stored values into summaries and checkboxes.
 * It then registers the fragment as click listener for entries that open screens, dialogs or
 * actions, and as change listener for the three toggles whose handlers flip and save the value
 * themselves. The week-start, date-format and currency dialogs write the choice back to
 * SharedPreferences and refresh the summary. The quick-view toggle starts or stops
 * NotificationService on a worker thread, reports back to the UI through a Handler, and can send
 * the user to the system notification settings, whose result returns in onActivityResult. Sign out
 * clears stored state, stops services, logs out and restarts at the start screen after a delay.
 */
package com.obrevio.hourskeeper.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrevio.hourskeeper.EditProfileActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.login.StartActivity;
import com.obrevio.hourskeeper.service.NotificationService;
import com.obrevio.hourskeeper.service.SyncService;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Entries are looked up by key in onCreate; each key must exist in the setting XML, or
     * findPreference returns null and registering a listener on it throws.
     */
    private Preference profile;
    private Preference start_week;
    private Preference currency;
    private Preference export, contact, sign_out, version, privacy_policy, date_format;
    private CheckBoxPreference passcode, auto_sync, use24, quickview, timeinvoice;
    /**
     * Shown as soon as sign-out is confirmed and dismissed by the delayed runnable three seconds
     * later.
     */
    private ProgressDialog signOutDialog;
    /**
     * Editor for the separate "msp" preference file; sign-out clears that whole file through it.
     */
    private SharedPreferences.Editor meditor;
    private SharedPreferences sharedPreferences;
    /**
     * First day of the week, from 1 for Sunday to 7 for Saturday, the same numbering as
     * java.util.Calendar's day constants; the summary indexes Entity.weekDay with this value minus
     * one.
     */
    private int startWeekDay = 1;
    private Activity activity;
    private Boolean autoSync;
    private Context context;
    /**
     * Device and app details built by fillinfo and sent as the body of the feedback mail.
     */
    private String info;
    /**
     * Copies of the stored "use24" and "quickview" ints, where 1 means on and 0 means off.
     */
    private int use_24, showQuickView;
    /**
     * intDate selects the todayString layout (0, 1 or 2); isSetTimeInvoice holds the last value
     * read by loadSetTimeInvoice and keeps it when the lookup returns no row.
     */
    private int intDate, isSetTimeInvoice;
    /**
     * Store read for most values on this screen, while the auto_sync and passcode checkbox
     * booleans are read through getPreferenceManager instead.
     */
    private SharedPreferences sp;
    private long userId;
    private Dialog settingPermissionDialog ;
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * Request code for the system notification settings screen, matched in onActivityResult.
     */
    private static int NOTIFICATION=1010;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating the XML must come first, because every findPreference call below depends on
        // it.
        addPreferencesFromResource(R.xml.setting);
        context = getActivity();
        sp = Utils.getSharedPreferences(context);
        userId = sp.getLong("MY_userId", 0);

        profile = findPreference("profile");
        start_week = findPreference("start_week");
        currency = findPreference("currency");
        export = findPreference("export");
        contact = findPreference("contact");
        version = findPreference("version");
        sign_out = findPreference("sign_out");
        privacy_policy = findPreference("privacy_policy");
        date_format = findPreference("date_format");
        passcode = (CheckBoxPreference) findPreference("passcode");
        auto_sync = (CheckBoxPreference) findPreference("auto_sync");
        use24 = (CheckBoxPreference) findPreference("use24");
        quickview = (CheckBoxPreference) findPreference("quickview");
        timeinvoice = (CheckBoxPreference) findPreference("timeinvoice");
        // auto_sync comes from the preference manager's store and defaults to on when it was never
        // set.
        autoSync = getPreferenceManager().getSharedPreferences().getBoolean("auto_sync", true);
        auto_sync.setChecked(autoSync);
        // The passcode checkbox follows whether a passcode string is stored, not its own saved
        // boolean, so an absent or empty string shows it unchecked.
        String p = sp.getString("passcode", null);

        if (p == null || p.length() == 0) {
            passcode.setChecked(false);
            Log.e("Tag", "))PPPPPPPPPPPPP::::::");
        } else {
            passcode.setChecked(true);
            Log.e("Tag", "))PPPPPPPPPPPPP88::::::");
        }

        // Shows the sign and name at Entity.currencyIndex, the same index the currency dialog
        // writes.
        currency.setSummary(Entity.CURRENCY_SIGN[Entity.currencyIndex] + "- "
                + Entity.CURRENCY_NAME[Entity.currencyIndex]);
        version.setSummary(Utils.getVersion(context));
        startWeekDay = sp.getInt("firstdayofweek", 1);
        use_24 = sp.getInt("use24", 0);
        showQuickView = sp.getInt("quickview", 1);
        intDate = sp.getInt("intDate", 0);
        // The stored value must lie in 1 to 7; for example, a stored 2 shows Entity.weekDay[1].
        start_week.setSummary(Entity.weekDay[startWeekDay - 1]);


        if (use_24 == 0) {
            use24.setSummary("1:00 PM");
            use24.setChecked(false);

        } else {
            use24.setSummary("13:00");
            use24.setChecked(true);

        }
        // Quick view stays on only if it was stored on and the system still lets the app post
        // notifications. Otherwise the stored flag is forced to 0, and a running
        // NotificationService is stopped with its notifications removed.
        if (showQuickView == 1 && isNotificationEnabled(getActivity())) {
            quickview.setChecked(true);
            sp.edit().putInt("quickview", 1).commit();
        } else {
            quickview.setChecked(false);
            sp.edit().putInt("quickview", 0).commit();
            if (isServiceWork(getActivity(), "com.obrevio.hourskeeper.service.NotificationService")) {
                Intent it = new Intent();
                it.setClass(context, NotificationService.class);
                context.stopService(it);
                NotificationService.closeAllNotification(context);
            }

        }
        // Any intDate other than 1 or 2 uses format 0.
        if (intDate == 1) {
            date_format.setSummary(todayString(1));
        } else if (intDate == 2) {
            date_format.setSummary(todayString(2));
        } else {
            date_format.setSummary(todayString(0));
        }

        profile.setOnPreferenceClickListener(this);
        start_week.setOnPreferenceClickListener(this);
        currency.setOnPreferenceClickListener(this);
        export.setOnPreferenceClickListener(this);
        contact.setOnPreferenceClickListener(this);
        sign_out.setOnPreferenceClickListener(this);
        passcode.setOnPreferenceClickListener(this);
        auto_sync.setOnPreferenceClickListener(this);
        privacy_policy.setOnPreferenceClickListener(this);
        date_format.setOnPreferenceClickListener(this);
        // The three toggles use change listeners so that their handlers set the checkbox
        // themselves; the other entries use click listeners.
        use24.setOnPreferenceChangeListener(this);
        quickview.setOnPreferenceChangeListener(this);
        timeinvoice.setOnPreferenceChangeListener(this);
        sharedPreferences = getActivity().getSharedPreferences("msp",
                Context.MODE_PRIVATE);
        meditor = sharedPreferences.edit();


    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("profile")) {
            Intent it = new Intent();
            it.setClass(context, EditProfileActivity.class);
            startActivity(it);
        } else if (preference.getKey().equals("start_week")) {
            showStartWeekCheckDialog();
        } else if (preference.getKey().equals("currency")) {
            showCurrencyCheckDialog();
        } else if (preference.getKey().equals("export")) {
            Intent it = new Intent();
            it.setClass(context, ExportActivity.class);
            startActivity(it);
        } else if (preference.getKey().equals("date_format")) {
            showDateFormatCheckDialog();
        } else if (preference.getKey().equals("contact")) {

            // info must be filled before the loop below copies it into each intent.
            fillinfo();
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            String[] emailaddress = new String[1];
            emailaddress[0] = "support@feedback.example";
            final List<Intent> emailIntents = new ArrayList<Intent>();
            // Asks the package manager which activities accept a plain-text send, then builds one
            // intent per match whose package or class name contains "mail".
            List<ResolveInfo> lri = context.getPackageManager()
                    .queryIntentActivities(emailIntent, 0);
            if (!lri.isEmpty()) {


                for (final ResolveInfo ri : lri) {

                    final Intent intent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            emailaddress);
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "HoursKeeper Feedback");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,
                            info);
                    intent.setType("plain/text");


                    // only offer apps that look like mail clients
                    if (ri.activityInfo.packageName.toLowerCase().contains(
                            "mail")
                            || ri.activityInfo.name.toLowerCase().contains(
                            "mail")) {

                        // Pinning each intent to its package means the chooser offers only these
                        // filtered apps.
                        intent.setPackage(ri.activityInfo.packageName);
                        emailIntents.add(intent);
                    }


                }

                // The first intent becomes the chooser's main target and the rest are passed as
                // extra choices; for example, three mail apps give one main intent plus an array
                // of two. Request code 3 has no branch in onActivityResult.
                if (emailIntents.size() > 0) {

                    try {
                        Intent chooser = Intent.createChooser(
                                emailIntents.remove(0), "Send Feedback");
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents
                                .toArray(new Parcelable[]{}));
                        startActivityForResult(chooser, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Reached when activities accept the send but none has "mail" in its names;
                    // when the query returns nothing at all, the branch above ends without a
                    // message.
                    Toast.makeText(context, "Can't find mail application", Toast.LENGTH_SHORT).show();
                }


            }


        } else if (preference.getKey().equals("sign_out")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you want to sign out?")
                    .setPositiveButton("YES",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Sign-out order: show progress, clear the "msp" file, reset
                                    // the in-memory flags on MyApplication, raise
                                    // SyncService.stop, stop both services, clear notifications,
                                    // then log the Parse user out if one is signed in.
                                    signOutDialog = ProgressDialog.show(context, null,
                                            "Sign out...");

                                    meditor.clear();
                                    meditor.commit();
                                    MyApplication.isBuyPro = false;
                                    MyApplication.isShowSettingMenu = false;
                                    MyApplication.isShowAds = false;
                                    MyApplication.openAppCount = 0;

                                    SyncService.stop = true;
                                    Intent it = new Intent();
                                    it.setClass(context, SyncService.class);
                                    context.stopService(it);
                                    Intent it2 = new Intent();
                                    it2.setClass(context, NotificationService.class);
                                    context.stopService(it2);
                                    NotificationService.closeAllNotification(context);
                                    if (ParseUser.getCurrentUser() != null) {
                                        ParseUser.logOut();
                                    }



                                    // The Handler is created on the UI thread, where dialog clicks
                                    // run. After three seconds it closes the progress dialog and
                                    // opens StartActivity as the root of a new task, clearing this
                                    // screen's back stack.
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    signOutDialog.dismiss();
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, StartActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);

                                                }
                                            }, 3000);
                                }
                            })
                    .setNegativeButton("NO",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
            builder.create().show();
        } else if (preference.getKey().equals("auto_sync")) {
            // Turning sync on starts SyncService at once; turning it off only clears
            // MyApplication.autoSync and leaves any running service alone.
            autoSync = getPreferenceManager().getSharedPreferences().getBoolean("auto_sync", true);
            if (autoSync) {
                MyApplication.autoSync = true;
                Intent it = new Intent();
                it.setClass(context, SyncService.class);
                context.startService(it);
            } else {
                MyApplication.autoSync = false;
            }
        } else if (preference.getKey().equals("passcode")) {
            // Checked means the user asked for a passcode, so PassCodeActivity opens under request
            // 13; unchecked opens ResetPasscodeActivity under request 14. onActivityResult then
            // syncs the checkbox with the stored string again.
            Boolean isPasscode = getPreferenceManager().getSharedPreferences().getBoolean("passcode", false);
            if (isPasscode) {
                Intent it = new Intent();
                it.setClass(context, PassCodeActivity.class);
                startActivityForResult(it, 13);
            } else {
                Intent it = new Intent();
                it.setClass(context, ResetPasscodeActivity.class);
                startActivityForResult(it, 14);
            }
        } else if (preference.getKey().equals("privacy_policy")) {
            try {
                // Any failure to open the policy link, such as having no app to view it, is caught
                // and only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_uri)));
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("use24")) {
            if (use24.isChecked()) {
                sp.edit().putInt("use24", 0).commit();
                use24.setChecked(false);
                use24.setSummary("1:00 PM");

            } else {
                use24.setChecked(true);
                use24.setSummary("13:00");
                sp.edit().putInt("use24", 1).commit();
            }

        } else if (preference.getKey().equals("quickview")) {
            // The checkbox is disabled while the worker runs, so repeated taps cannot queue
            // overlapping changes; message 0 enables it again after the one-second pause.
            quickview.setEnabled(false);
            // Views are changed only through handler messages, because this runnable runs off the
            // UI thread.
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(0);
                        // isChecked() still gives the state from before the tap here, because this
                        // listener returns false.
                        if (quickview.isChecked()) {
                            sp.edit().putInt("quickview", 0).commit();
                            Intent it = new Intent();
                            it.setClass(context, NotificationService.class);
                            context.stopService(it);
                            NotificationService.closeAllNotification(context);
                            handler.sendEmptyMessage(1);
                        } else {
                            if (isNotificationEnabled(context)) {
                                // When notifications are allowed but the service is already
                                // running, nothing is stored or sent, and the checkbox keeps its
                                // state.
                                if (!isServiceWork(context, "com.obrevio.hourskeeper.service.NotificationService")) {
                                    sp.edit().putInt("quickview", 1).commit();
                                    Intent it = new Intent();
                                    it.setClass(context, NotificationService.class);
                                    context.startService(it);
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                // Message 3 shows the prompt that leads to the system notification
                                // settings.
                                handler.sendEmptyMessage(3);
                            }


                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
            });

        } else if (preference.getKey().equals("timeinvoice")) {

            // Checked means isSetTimeInvoice is 0, so unchecking stores 1 and checking stores 0.
            // loadSetTimeInvoice reads it back with the same inverted mapping.
            if (timeinvoice.isChecked()) {
                timeinvoice.setChecked(false);
                UserDao.updatedSetInvoice(context, 1, MyApplication.userId);
            } else {
                timeinvoice.setChecked(true);
                UserDao.updatedSetInvoice(context, 0, MyApplication.userId);
            }

        }

        return false;
    }

   // 0: re-enable quick view, 1: uncheck it, 2: check it, 3: ask for notification permission
   // (only while the screen is still there, as the dialog needs its window)
   Handler handler=new Handler() {
       @Override
       public void handleMessage(Message msg) {
           if(msg.what==0){
               quickview.setEnabled(true);
           }else if(msg.what==1){
               quickview.setChecked(false);
           }else if(msg.what==2){
               quickview.setChecked(true);
           }else if(msg.what==3 && isAdded()){
               goSettingNotication();
           }
           super.handleMessage(msg);
       }
   };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Requests 13 and 14 return from the passcode screens. In both cases the checkbox is set
        // from whether a passcode string is now stored, so leaving the screen without saving
        // undoes the tap.
        if (requestCode == 13) {
            String p = sp.getString("passcode", null);

            if (!Utils.isNull(p)) {
                passcode.setChecked(true);
            } else {
                passcode.setChecked(false);
            }
        } else if (requestCode == 14) {
            String p = sp.getString("passcode", null);
            if (p == null) {
                passcode.setChecked(false);
            } else {
                passcode.setChecked(true);
            }
        }

        // Runs whatever resultCode the settings screen returns, because only the current
        // permission state is checked.
        if(requestCode == NOTIFICATION ){
            if (isNotificationEnabled(context)) {
                // The service is stopped and its notifications cleared, then a separate thread
                // starts it again after one second if it is not found running, so quick view
                // resumes with a new service instance.
                Intent it = new Intent();
                it.setClass(context, NotificationService.class);
                context.stopService(it);
                NotificationService.closeAllNotification(context);
                quickview.setChecked(true);
                sp.edit().putInt("quickview", 1).commit();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (!isServiceWork(context, "com.obrevio.hourskeeper.service.NotificationService")) {
                            Log.e("Tag", "AAAAAAA33333333开启服务" + NotificationService.threadTrue);
                            Intent it = new Intent();
                            it.setClass(context, NotificationService.class);
                            context.startService(it);
                        }


                    }
                }).start();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateNotification() {
        // Called from onResume, so a permission change made outside the app, such as in system
        // settings, is picked up each time the screen returns; a missing value defaults to 1,
        // meaning on.
        showQuickView = sp.getInt("quickview", 1);
        if (showQuickView == 1 && isNotificationEnabled(getActivity())) {
            quickview.setChecked(true);
            sp.edit().putInt("quickview", 1).commit();
        } else {
            quickview.setChecked(false);
            sp.edit().putInt("quickview", 0).commit();
        }
    }

    @Override
    public void onResume() {
        updateNotification();
        loadSetTimeInvoice();
        super.onResume();

    }

    public void loadSetTimeInvoice() {
        // Only the first row is used. With no rows, isSetTimeInvoice keeps its earlier value,
        // which is 0, shown as checked, on the first load.
        List list = UserDao.getProfileToSetInvoice(getActivity(), MyApplication.userId);
        if (list.size() > 0) {
            isSetTimeInvoice = Integer.parseInt(((Map) list.get(0)).get("isSetTimeInvoice").toString());
        }

        if (isSetTimeInvoice == 0) {
            timeinvoice.setChecked(true);
        } else {
            timeinvoice.setChecked(false);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a radio dialog preselected from startWeekDay. A choice saves "firstdayofweek", updates
     * the summary, sends a local broadcast with action change_firstdayofweek and closes the
     * dialog; for example, picking Monday stores 2.
     */
    private void showStartWeekCheckDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        final View addView = LayoutInflater.from(context).inflate(
                R.layout.weekday_check, null);
        b.setTitle("Week Start On").setView(addView);
        final Dialog dialog = b.create();
        RadioGroup radioGroup = addView.findViewById(R.id.week_rg);
        // A value outside 1 to 7 leaves no button selected.
        switch (startWeekDay) {
            case 1:
                radioGroup.check(R.id.sunday);
                break;
            case 2:
                radioGroup.check(R.id.monday);
                break;
            case 3:
                radioGroup.check(R.id.tuesday);
                break;
            case 4:
                radioGroup.check(R.id.wednesday);
                break;
            case 5:
                radioGroup.check(R.id.thursday);
                break;
            case 6:
                radioGroup.check(R.id.friday);
                break;
            case 7:
                radioGroup.check(R.id.saturday);
                break;

            default:
                break;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.sunday:
                        startWeekDay = 1;
                        break;
                    case R.id.monday:
                        startWeekDay = 2;
                        break;
                    case R.id.tuesday:
                        startWeekDay = 3;
                        break;
                    case R.id.wednesday:
                        startWeekDay = 4;
                        break;
                    case R.id.thursday:
                        startWeekDay = 5;
                        break;
                    case R.id.friday:
                        startWeekDay = 6;
                        break;
                    case R.id.saturday:
                        startWeekDay = 7;
                        break;
                    default:
                        break;
                }
                sp.edit().putInt("firstdayofweek", startWeekDay).commit();
                start_week.setSummary(Entity.weekDay[startWeekDay - 1]);
                Intent it = new Intent();
                it.setAction("change_firstdayofweek");
                LocalBroadcastManager.getInstance(context).sendBroadcast(it);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Follows the same pattern for the date format. Each radio label is today's date in that
     * layout, and the chosen index, 0 to 2, is stored under "intDate" and drives the summary.
     */
    private void showDateFormatCheckDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        final View addView = LayoutInflater.from(context).inflate(
                R.layout.date_check, null);
        RadioButton radioButton1 = addView.findViewById(R.id.radio1);
        RadioButton radioButton2 = addView.findViewById(R.id.radio2);
        RadioButton radioButton3 = addView.findViewById(R.id.radio3);
        radioButton1.setText(todayString(0));
        radioButton2.setText(todayString(1));
        radioButton3.setText(todayString(2));
        b.setTitle("Date Format").setView(addView);
        final Dialog dialog = b.create();
        // Looks up the group by the week_rg id, so the date_check layout must define its radio
        // group under that id.
        RadioGroup radioGroup = addView.findViewById(R.id.week_rg);
        switch (intDate) {
            case 0:
                radioGroup.check(R.id.radio1);
                break;
            case 1:
                radioGroup.check(R.id.radio2);
                break;
            case 2:
                radioGroup.check(R.id.radio3);
                break;

            default:
                break;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.radio1:
                        intDate = 0;
                        break;
                    case R.id.radio2:
                        intDate = 1;
                        break;
                    case R.id.radio3:
                        intDate = 2;
                        break;
                    default:
                        break;
                }
                sp.edit().putInt("intDate", intDate).commit();
                date_format.setSummary(todayString(intDate));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds today's date from the default Calendar and pads month and day to two digits; Calendar
     * months start at zero, hence the plus one. For example, month 3, day 7 of year YYYY gives
     * "07/03/YYYY" for format 1, "YYYY/03/07" for format 2 and "03/07/YYYY" for any other value.
     */
    public String todayString(int format) {

        Calendar calendar = Calendar.getInstance();
        String years = "" + calendar.get(Calendar.YEAR);
        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        if (Integer.parseInt(month) < 10) {
            month = "0" + month;
        }
        if (Integer.parseInt(day) < 10) {
            day = "0" + day;
        }
        if (format == 1) {
            return day + "/" + month + "/" + years;
        } else if (format == 2) {
            return years + "/" + month + "/" + day;
        } else {
            return month + "/" + day + "/" + years;
        }


    }

    /**
     * Resets info and builds three lines: device model, Android release and app version, with " P"
     * appended when MyApplication.isBuyPro is set.
     */
    public void fillinfo() {
        info = "";
        info += "Model : " + Build.MODEL + "\n";
        info += "Release : " + Build.VERSION.RELEASE + "\n";
        if (MyApplication.isBuyPro) {
            info += "App : " + Utils.getVersion(context) + " P\n";
        } else {
            info += "App : " + Utils.getVersion(context) + "\n";
        }
    }

    /**
     * Lists currencies with the current Entity.currencyIndex marked. Tapping a row updates the
     * static index, the summary and the stored "currency" int, so row positions must line up with
     * the CURRENCY_SIGN and CURRENCY_NAME arrays.
     */
    private void showCurrencyCheckDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        final View addView = LayoutInflater.from(context).inflate(
                R.layout.simple_list_layout, null);
        b.setView(addView);
        final Dialog dialog = b.create();
        final ListView mListView = addView.findViewById(R.id.listview);

        final CurrencyAdapter adapter = new CurrencyAdapter(context);
        mListView.setDividerHeight(0);
        mListView.setAdapter(adapter);
        adapter.setChecked(Entity.currencyIndex);
        adapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Entity.currencyIndex = position;
                adapter.setChecked(position);
                adapter.notifyDataSetChanged();
                currency.setSummary(Entity.CURRENCY_SIGN[position] + "- " + Entity.CURRENCY_NAME[position]);
                sp.edit().putInt("currency", position).commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    ExecutorService myThread = Executors.newCachedThreadPool();
    /**
     * A single worker for the quick-view runnables, so they run one at a time in the order of the
     * taps.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Opens the app's notification settings, with the package as extra under both the old and the
     * API 26 key (plus the uid the old screen reads). The result returns under request code
     * NOTIFICATION (1010) and is handled in onActivityResult.
     */
    private void goSettingNotication(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                intent.putExtra("app_package", getActivity().getPackageName());
                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                startActivityForResult(intent, NOTIFICATION);
            }
        });
        // DONE only closes the prompt; the quick-view checkbox stays as it was.
        builder.setNegativeButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Request Notifications");
        builder.setMessage("Notifications is not allowed. Please go to Settings to allow notifications.");
        builder.create().show();
    }



    /**
     * Scans at most 40 running services and compares each component's class name with serviceName,
     * which must be the fully qualified class name; an empty list gives false.
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(40);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }



    public static boolean isNotificationEnabled(Context context) {
        // Reflects the app-level notification switch; callers use it to decide whether quick view
        // may be turned on.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }




}
