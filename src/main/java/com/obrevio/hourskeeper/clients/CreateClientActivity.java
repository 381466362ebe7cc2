/*
 * Collects a new client's contact details, regular rates, time rounding, daily and weekly overtime
 * tiers and pay period, then inserts one row through ClientsDao.insertClient and finishes with the
 * new id. Each setting is edited in its own dialog or child screen. The dialogs copy the committed
 * fields into temp fields and let the user change only the temps. Pressing Done copies the temps
 * back and refreshes the matching label. Rates come back from RateActivity through
 * onActivityResult, and contact details can be imported from the system contacts picker once
 * READ_CONTACTS is granted. Every committed value lives in a field that saveClient reads in one go
 * when the save menu item passes the name check.
 */
package com.obrevio.hourskeeper.clients;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.SimpleArrayAdapter;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a client in memory, one setting at a time, and writes it only from the save menu item.
 * Leaving by the home button or back stores nothing, because no dialog here touches the database.
 */
public class CreateClientActivity extends BaseAppCompatActivity
        implements View.OnClickListener {

    /**
     * Same object as this, set in onCreate right after initView. The permission, preference and
     * toast calls use it where an Activity is needed.
     */
    private Activity mactivity;

    /**
     * Distinct request codes let onRequestPermissionsResult and onActivityResult tell apart three
     * things: the contacts permission request, the return from the app's settings page and the
     * contacts picker. RateActivity is started with the literal request code 1 instead, which must
     * not clash with these.
     */
    private final int MY_PERMISSIONS_READ_CONTACTS = 124;
    private final int SET_PERMISSIONS_READ_CONTACTS = 134;
    private final int CONTACTS_RESULT = 107;
    /**
     * Replaced in onCreate by the sign at Entity.currencyIndex before any label uses it. The
     * regular rate hint and the hourly rate label both start with it.
     */
    protected String currencyStr = Entity.CURRENCY_SIGN[148];

    /**
     * Obtained through Utils.getSharedPreferences and used here only for the
     * dialog_permissions_contacts flag of the contacts permission flow in onClick.
     */
    private SharedPreferences sp;

    protected Toolbar toolbar;
    /**
     * Clickable labels that open the editors. time_round, daily_overtime, weekly_overtime,
     * pay_period and regular_tv also display the committed value of their setting, so each Done
     * handler must refresh its own label.
     */
    protected TextView show_more, show_fewer, time_round, daily_overtime,
            weekly_overtime, pay_period, add_client, regular_tv;
    /**
     * Holds the optional contact fields. show_more and show_fewer swap its visibility with the
     * show_more label, and hidden fields are still read on save.
     */
    private LinearLayout more_ll;
    protected EditText client_et;
    protected EditText phone_et,fax_et,email_et,website_et,address_et;


    /**
     * Index into Entity.timeRoundArray of the chosen rounding, used to mark the current row when
     * the dialog reopens. timeRoundTo holds the text at that index, and the text is what
     * saveClient stores.
     */
    protected int timeRoundChoise = 0;
    protected String timeRoundTo;

    /**
     * periodArray is indexed by payPeriodStly - 1 and fills the style spinner. weekArray fills the
     * end-day spinner of style 1, where spinner position 6 stands for the stored value 1 and
     * positions 0 to 5 stand for 2 to 7.
     */
    protected String[] periodArray;
    protected String[] weekArray;
    /**
     * One popup of overtime multipliers, built anew each time showOvertimeDialog runs and shared
     * by both tier rows of that dialog. popNum tells which row a pick applies to.
     */
    private PopupWindow popupWindow;
    /**
     * Date that seeds the pay-period DatePickerDialog. It follows the last picked date, or the
     * reset to today. It keeps that value even when the pay-period dialog is then closed without
     * Done.
     */
    private int mYear, mMonth, mDay;
    /**
     * Choices of the day spinners. For the two-day style, numList1 holds 1 to 30 and numList2
     * holds 2 to 31, so a first day below the second always exists. monthList holds 1 to 31 for
     * the one-day style.
     */
    private List<Integer> numList1,numList2,monthList;

    /**
     * Committed daily tiers. A tier is shown only when its hour is above 0 and its multiplier is
     * not "None". The Done handler forces the hour to 0 whenever the multiplier is "None" or its
     * number is not above 0.
     */
    protected int dailyOverFirstHour = 0, dailyOverSecondHour = 0;
    protected String dailyOverFirstTax = "None", dailyOverSecondTax = "None";
    /**
     * Working copies the overtime dialog edits. The popup writes the chosen multiplier into them,
     * and Done reads them back only for rows that are not in custom-entry mode.
     */
    private int tempDailyFirstHour,tempDailySecondHour;
    /**
     * overtimeRateStr is the last multiplier picked from the popup. periodStr is the second line
     * of the pay-period label; every spinner change or date pick rebuilds it, and that dialog's
     * Done reads it.
     */
    private String tempDailyFirstTax, tempDailySecondTax, overtimeRateStr, periodStr;
    /**
     * Committed weekly multiplier tiers, validated the same way as the daily ones. They are reset
     * to 0 and "None" whenever the weekly setting ends in money mode.
     */
    protected int weeklyOverFirstHour = 0, weeklyOverSecondHour = 0;
    protected String weeklyOverFirstTax = "None", weeklyOverSecondTax = "None";
    private String tempWeeklyFistTax, tempWeeklySecondTax;
    private int tempWeeklyFirstHour, tempWeeklySecondHour;
    /**
     * payPeriodStly is 1-based and equals the style spinner position plus one. payPeriodNum1 holds
     * the weekday code for style 1, the first day for style 3 and the day for style 4;
     * payPeriodNum2 holds the second day for style 3. Styles 2, 5 and 6 use payPeriodDate, a
     * millisecond time, and picking a date resets the numbers to 1 and 31. The temp fields are the
     * pay-period dialog's working copies.
     */
    protected int payPeriodStly = 1, payPeriodNum1 = 1, payPeriodNum2 = 31,tempStyle,tempNum1,tempNum2;
    protected long payPeriodDate = 0, tempPayDate;

    /**
     * Regular pay as returned by RateActivity: one hourly rate, a rate for each weekday and a
     * weekly rate. When r_isDaily is 0 the label shows the hourly rate; any other value shows
     * "Daily rate".
     */
    protected double ratePerHour = 0, r_monRate = 0 ,r_tueRate = 0,
            r_wedRate = 0,r_thuRate = 0,r_friRate = 0,r_satRate = 0,
            r_sunRate = 0,r_weekRate = 0;
    protected int r_isDaily = 0;
    /**
     * Whether each tier row of the open overtime dialog is in custom-entry mode. When it is, Done
     * reads the typed number instead of the temp multiplier. Both flags are set to false every
     * time the dialog opens, before any listener can read them.
     */
    private Boolean isCustom1, isCustom2;
    /**
     * popNum is 1 or 2 for the tier row that last opened the popup, and 0 before any row has done
     * so.
     */
    private int popNum = 0, overtimeNum = 1;
    /**
     * Text of the contact fields. It is copied from the inputs only after the name passes
     * Utils.isNull, right before saveClient.
     */
    protected String clientName,phone,fax,email,address,website;

    /**
     * Weekly money tiers, each a fixed amount and the hour it starts at. They are kept only when
     * isR_weekRate ends as 2 and are set to 0 otherwise.
     */
    protected int weeklyOverFirstMoneyHour = 0, weeklyOverSecondMoneyHour = 0;
    protected double weeklyOverFirstMoney = 0, weeklyOverSecondMoney = 0;

    /**
     * Weekly overtime mode, where 2 keeps the money tiers above and 1 keeps the multiplier tiers.
     * The weekly dialog's checkbox picks the mode, and its Done handler settles the final value
     * from what was entered.
     */
    protected int isR_weekRate = 1; // 1 是小时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before anything else here touches a label, since every view field is
        // null until then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_client_layout);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getString(R.string.new_client));

        setSupportActionBar(toolbar);

        initView();
        mactivity = CreateClientActivity.this;
        // Set after initView so the regular_tv hint below already uses the selected currency sign,
        // for example the sign followed by "0.00".
        currencyStr = Entity.CURRENCY_SIGN[Entity.currencyIndex];
        regular_tv.setHint(currencyStr + "0.00");


        sp=Utils.getSharedPreferences(CreateClientActivity.this);

        Calendar calendar = Calendar.getInstance();
        mYear= calendar.get(Calendar.YEAR);
        mMonth= calendar.get(Calendar.MONTH);
        mDay= calendar.get(Calendar.DAY_OF_MONTH);

        weekArray = getResources().getStringArray(R.array.weekdays_array);

        periodArray = getResources().getStringArray(R.array.period_array);
        // The default text pairs style 1 with weekArray[6], the weekday that the default
        // payPeriodNum1 of 1 maps to in the pay-period spinner, so the label agrees with what the
        // dialog selects when first opened.
        String text = periodArray[payPeriodStly - 1] + "\n" + "Period ends : "
                + weekArray[6];
        pay_period.setText(mySpannable(periodArray[payPeriodStly - 1], text), TextView.BufferType.SPANNABLE);

        numList1 = new ArrayList<Integer>();
        numList2 = new ArrayList<Integer>();
        monthList = new ArrayList<Integer>();
        for (int i = 1; i <=30; i++) {
            numList1.add(i);
        }
        numList2.addAll(numList1);
        // remove(0) is the index overload and drops the first entry, the value 1, so numList2 runs
        // 2 to 31 once 31 is appended.
        numList2.remove(0);
        numList2.add(31);
        monthList.addAll(numList1);
        monthList.add(31);

        // The first rounding option is the default, matching timeRoundChoise 0.
        String timeRoundStr = Entity.timeRoundArray[0];
        timeRoundTo = timeRoundStr;
        time_round.setText(timeRoundStr);

        // Every clickable label goes to onClick, which switches on the view id.
        add_client.setOnClickListener(this);
        regular_tv.setOnClickListener(this);
        show_more.setOnClickListener(this);
        show_fewer.setOnClickListener(this);
        time_round.setOnClickListener(this);
        daily_overtime.setOnClickListener(this);
        weekly_overtime.setOnClickListener(this);
        pay_period.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back without saving. Save with an empty name shows a dialog and keeps the
        // screen open. Otherwise it copies the contact inputs into fields and calls saveClient,
        // which finishes the activity.
        int item_id = item.getItemId();
        switch (item_id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                clientName = client_et.getText().toString();
                if(Utils.isNull(clientName)){
                    showSimpleDialog("Please enter the client name.");
                }else{
                    phone = phone_et.getText().toString();
                    email = email_et.getText().toString();
                    fax = fax_et.getText().toString();
                    address = address_et.getText().toString();
                    website = website_et.getText().toString();
                    saveClient();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the new client and finishes with its id. EditClientActivity updates instead.
     */
    protected void saveClient() {
        // The argument order must match ClientsDao.insertClient exactly. Many neighbouring
        // parameters share a type, so a swap would still compile and would store values in the
        // wrong columns. The 0L between the second daily tax and payPeriodDate is passed as a
        // literal.
        long clientId = ClientsDao.insertClient(CreateClientActivity.this, clientName,
                phone, email, fax, address,
                website, dailyOverFirstHour,
                dailyOverFirstTax,
                dailyOverSecondHour,
                dailyOverSecondTax,
                0L, payPeriodDate,
                payPeriodNum1,
                payPeriodNum2, payPeriodStly,
                r_isDaily, r_monRate,
                r_tueRate, r_wedRate,
                r_thuRate, r_friRate,
                r_satRate, r_sunRate,
                r_weekRate, ratePerHour,
                timeRoundTo,
                weeklyOverFirstHour,
                weeklyOverFirstTax,
                weeklyOverSecondHour,
                weeklyOverSecondTax,
                MyApplication.userId,
                isR_weekRate,
                weeklyOverFirstMoney,
                weeklyOverSecondMoney, weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
        // The caller receives result code 3 and the new row id as the long extra "clientId".
        Intent intentClient = new Intent();
        intentClient.putExtra("clientId", clientId);
        setResult(3, intentClient);
        finish();
    }

    /**
     * Binds the view fields once. The ids must exist in create_client_layout, because findViewById
     * returns null for an id it cannot find.
     */
    private void initView() {
        show_more = findViewById(R.id.show_more);
        show_fewer = findViewById(R.id.show_fewer);
        more_ll = findViewById(R.id.more_ll);
        time_round = findViewById(R.id.time_round);
        daily_overtime = findViewById(R.id.daily_overtime);
        weekly_overtime = findViewById(R.id.weekly_overtime);
        pay_period = findViewById(R.id.pay_period);
        add_client = findViewById(R.id.add_client);
        regular_tv = findViewById(R.id.regular_tv);
        client_et = findViewById(R.id.client_et);
        phone_et = findViewById(R.id.phone);
        address_et = findViewById(R.id.address);
        email_et = findViewById(R.id.email);
        fax_et = findViewById(R.id.fax);
        website_et = findViewById(R.id.website);
    }

    /**
     * Only the contacts request is handled. If the first result is granted, the picker opens at
     * once, so the user does not have to tap the import label again. A denial does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                startActivityForResult(new Intent(Intent.ACTION_PICK, uri), CONTACTS_RESULT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs every request code at error level before dispatching.
        Log.e("rate result",""+requestCode);
        switch (requestCode) {
            // Back from the app details page. A toast confirms only when the result is OK and the
            // permission is now held.
            case SET_PERMISSIONS_READ_CONTACTS:
                if (resultCode == RESULT_OK) {
                    if (Utils.hasPermission(mactivity, Manifest.permission.READ_CONTACTS)) {
                        Toast.makeText(this,"Set permission successfully.",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CONTACTS_RESULT:
                // A cancelled pick brings no data and leaves the form as it is.
                if (data == null) {
                    return;
                }
                try {
                    Uri contactData = data.getData();
                    ContentResolver contentResolver = getContentResolver();
                    // The first query turns the picked contact uri into its _ID; the second reads
                    // every Data row of that contact. The Organization column names are the
                    // generic MIMETYPE, DATA and TYPE columns of the Data table, so each row is
                    // interpreted by its own mimetype below.
                    Cursor contactCursor = contentResolver.query(contactData,
                            new String[]{
                                    ContactsContract.Contacts._ID
                            }, null, null, null);
                    if (contactCursor.getCount() > 0) {
                        // A new cursor sits before its first row, so moveToFirst is needed before
                        // reading.
                        contactCursor.moveToFirst();
                        String id = contactCursor.getString(contactCursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        Cursor dataCursor = contentResolver
                                .query(
                                        ContactsContract.Data.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.CommonDataKinds.Organization.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.DATA,
                                                ContactsContract.CommonDataKinds.Organization.TYPE
                                        },
                                        ContactsContract.Data.CONTACT_ID + " = ?", new String[]{id}, null);
                        if (dataCursor.getCount() > 0) {
                            // These locals shadow the fields of the same names. When several rows
                            // share a kind, the last row read wins.
                            String name = null, phone = null, email = null, address = null, fax = null, website = null;
                            dataCursor.moveToFirst();
                            do {
                                String mimetype = dataCursor
                                        .getString(dataCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.MIMETYPE));
                                String value = dataCursor
                                        .getString(dataCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                                // For a structured name, the DATA column holds the display name.
                                // For the other kinds it holds the address, number or URL itself.
                                if (mimetype
                                        .equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                                    name = value;
                                } else if (mimetype
                                        .equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                                    email = value;
                                } else if (mimetype
                                        .equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                    int phoneType = dataCursor
                                            .getInt(dataCursor
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                                    // Phone types below TYPE_FAX_WORK fill the phone field; these
                                    // are custom, home, mobile and work. Work and home fax fill
                                    // the fax field, and any later type such as pager is skipped.
                                    if (phoneType < ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
                                        phone = value;
                                    } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK || phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {
                                        fax = value;
                                    }
                                } else if (mimetype
                                        .equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                                    address = value;
                                } else if (mimetype
                                        .equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                                    website = value;
                                }
                            } while (dataCursor.moveToNext());
                            // Only the kinds found are written, trimmed. Fields the contact lacks
                            // keep whatever the user had typed.
                            if (!Utils.isNull(name)) {
                                client_et.setText(name.trim());
                            }
                            if(!Utils.isNull(phone)){
                                phone_et.setText(phone.trim());
                            }
                            if(!Utils.isNull(email)){
                                email_et.setText(email.trim());
                            }
                            if(!Utils.isNull(address)){
                                address_et.setText(address.trim());
                            }
                            if(!Utils.isNull(fax)){
                                fax_et.setText(fax.trim());
                            }
                            if(!Utils.isNull(website)){
                                website_et.setText(website.trim());
                            }
                        } else {
                            // Reached when the contact has no Data rows at all.
                            Toast.makeText(mactivity, "Can not get information of the contact.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        dataCursor.close();
                    } else {
                        Toast.makeText(mactivity, "Can not get contacts.", Toast.LENGTH_SHORT).show();
                    }
                    contactCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // RateActivity returns a HashMap under "rateData". Each value is parsed from its
            // toString, so both boxed numbers and numeric strings are accepted. Example: with
            // r_isDaily 0 and rate 12, the label shows the currency sign followed by "12.0", since
            // a double prints with a decimal part.
            case 1:
                if (data != null) {
                    Map<String, Object> rateData = (HashMap<String, Object>)data.getSerializableExtra("rateData");
                    r_isDaily = Integer.parseInt(rateData.get("r_isDaily").toString());

                    r_monRate = Double.parseDouble(rateData.get("r_monRate").toString());
                    r_tueRate = Double.parseDouble(rateData.get("r_tueRate").toString());
                    r_wedRate = Double.parseDouble(rateData.get("r_wedRate").toString());
                    r_thuRate = Double.parseDouble(rateData.get("r_thuRate").toString());
                    r_friRate = Double.parseDouble(rateData.get("r_friRate").toString());
                    r_satRate = Double.parseDouble(rateData.get("r_satRate").toString());
                    r_sunRate = Double.parseDouble(rateData.get("r_sunRate").toString());
                    r_weekRate = Double.parseDouble(rateData.get("r_weekRate").toString());
                    ratePerHour = Double.parseDouble(rateData.get("rate").toString());

                    if (r_isDaily == 0) {
                        regular_tv.setText(currencyStr + ratePerHour);
                    } else {
                        regular_tv.setText("Daily rate");
                    }
                }
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen goes to the background, including when the
        // picker, settings page or rate screen opens.
        Utils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // show_more and show_fewer swap each other: more_ll and the show_more label are never
            // visible together.
            case R.id.show_more:
                show_more.setVisibility(View.GONE);
                more_ll.setVisibility(View.VISIBLE);
                break;
            case R.id.show_fewer:
                more_ll.setVisibility(View.GONE);
                show_more.setVisibility(View.VISIBLE);
                break;
            case R.id.regular_tv:
                // The current rates go to RateActivity in a Bundle under "rate_data" so that
                // screen can start from them. Its answer arrives as request 1 in onActivityResult,
                // under a different key, "rateData".
                Bundle bundle = new Bundle();
                bundle.putDouble("ratePerHour", ratePerHour);
                bundle.putInt("r_isDaily", r_isDaily);
                bundle.putDouble("r_monRate", r_monRate);
                bundle.putDouble("r_tueRate", r_tueRate);
                bundle.putDouble("r_wedRate", r_wedRate);
                bundle.putDouble("r_thuRate", r_thuRate);
                bundle.putDouble("r_friRate", r_friRate);
                bundle.putDouble("r_satRate", r_satRate);
                bundle.putDouble("r_sunRate", r_sunRate);
                bundle.putDouble("r_weekRate", r_weekRate);
                Intent intent = new Intent();
                intent.putExtra("rate_data", bundle);
                intent.setClass(CreateClientActivity.this, RateActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.time_round:
                Utils.hideKeyboard(this);
                // Reuses the single-choice list layout with its choose-all row hidden. setChoise
                // marks timeRoundChoise so the current rounding shows as selected.
                View view = LayoutInflater.from(CreateClientActivity.this).inflate(
                        R.layout.list_choise_layout, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateClientActivity.this);
                builder.setView(view)
                        .setTitle(getResources().getString(R.string.time_round))
                        .setNegativeButton("Done",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                final Dialog dialog_timeRound = builder.create();

                RelativeLayout allLayout = view.findViewById(R.id.choose_all);
                allLayout.setVisibility(View.GONE);
                ListView timeRoundListView = view.findViewById(R.id.listview);
                ListChoiseAdapter listAdapter = new ListChoiseAdapter(
                        CreateClientActivity.this, Entity.timeRoundArray);
                timeRoundListView.setDividerHeight(0);
                timeRoundListView.setAdapter(listAdapter);
                listAdapter.setChoise(timeRoundChoise);
                listAdapter.notifyDataSetChanged();

                timeRoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Commits immediately: the index, the saved text and the label change
                        // together before the dialog closes.
                        timeRoundChoise = position;
                        timeRoundTo = Entity.timeRoundArray[timeRoundChoise];
                        dialog_timeRound.dismiss();
                        time_round.setText(Entity.timeRoundArray[position]);
                    }
                });

                dialog_timeRound.show();
                // The height is set on the window after show(): 56 * 6 = 336 dp, converted to
                // pixels by Utils.dip2px.
                WindowManager.LayoutParams params1 = dialog_timeRound.getWindow().getAttributes();
                params1.height = Utils.dip2px(CreateClientActivity.this, 56 * 6);
                dialog_timeRound.getWindow().setAttributes(params1);
                break;

            case R.id.daily_overtime:
                Utils.hideKeyboard(this);
                showOvertimeDialog("daily");
                break;
            case R.id.weekly_overtime:
                Utils.hideKeyboard(this);
                showOvertimeDialog("weekly");
                break;
            case R.id.pay_period:
                Utils.hideKeyboard(this);
                showPayperiodDialog();
                break;
            case R.id.add_client:
                // With READ_CONTACTS already held, the picker opens directly and the result comes
                // back as CONTACTS_RESULT.
                if (Utils.hasPermission(mactivity, Manifest.permission.READ_CONTACTS)) {
                    Uri uri = ContactsContract.Contacts.CONTENT_URI;
                    startActivityForResult(new Intent(Intent.ACTION_PICK, uri), CONTACTS_RESULT);
                } else {
                    // Android asks for a rationale after an earlier denial. The permission is
                    // requested again, and the flag records that such a denial has happened.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mactivity, Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(mactivity, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_READ_CONTACTS);
                        sp.edit().putBoolean("dialog_permissions_contacts",true).commit();
                        if(!sp.getBoolean("dialog_permissions_contacts",false)){
                            showDialogToSettingPermission("To import a contact, please go to Settings and turn on permission for Contacts. Hours Keeper needs that permission to read contacts in your phone.",SET_PERMISSIONS_READ_CONTACTS);
                        }
                    } else {
                        // No rationale means either a first request or a permission Android will
                        // no longer prompt for. A flag already set by an earlier rationale pass
                        // separates the two, and then the dialog pointing to Settings is shown
                        // next to the request.
                        ActivityCompat.requestPermissions(mactivity, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_READ_CONTACTS);
                        if(sp.getBoolean("dialog_permissions_contacts",false)){
                            sp.edit().putBoolean("dialog_permissions_contacts",true).commit();
                            showDialogToSettingPermission("To import a contact, please go to Settings and turn on permission for Contacts. Hours Keeper needs that permission to read contacts in your phone.",SET_PERMISSIONS_READ_CONTACTS);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Builds a fresh overtime editor for kind "daily" or "weekly" each time it is called. One
     * layout serves both kinds: it has two tier rows, each with a multiplier and a start hour. The
     * weekly editor also shows a checkbox that swaps the tier rows for two money rows. The
     * committed values are copied into temps, and the popup and custom fields change only temps
     * and view state. Done validates everything and writes the committed fields and label. Closing
     * the dialog any other way keeps the old settings.
     */
    private void showOvertimeDialog(final String kind) {
        // Reset on every opening so that custom mode or a popup pick from an earlier dialog cannot
        // carry into this one.
        overtimeRateStr = null;
        isCustom1 = false;
        isCustom2 = false;
        View overtimeDialogView = LayoutInflater.from(CreateClientActivity.this).inflate(
                R.layout.daily_overtime_set, null);
        final EditText custom_et1 = overtimeDialogView.findViewById(R.id.custom_et1);
        final EditText custom_et2 = overtimeDialogView.findViewById(R.id.custom_et2);
        final EditText time_et1 = overtimeDialogView.findViewById(R.id.time_et1);
        final EditText time_et2 = overtimeDialogView.findViewById(R.id.time_et2);
        final TextView rate_tv1 = overtimeDialogView.findViewById(R.id.rate_tv1);
        final TextView rate_tv2 = overtimeDialogView.findViewById(R.id.rate_tv2);
        final TextView title1 = overtimeDialogView.findViewById(R.id.title1);
        final TextView title2 = overtimeDialogView.findViewById(R.id.title2);
        final RelativeLayout  rate_r1 = overtimeDialogView.findViewById(R.id.rate_rl1);
        final RelativeLayout  rate_r2 = overtimeDialogView.findViewById(R.id.rate_rl2);
        final LinearLayout edit_l1 = overtimeDialogView.findViewById(R.id.edit_ll1);
        final LinearLayout edit_l2 = overtimeDialogView.findViewById(R.id.edit_ll2);
        final LinearLayout l1 = overtimeDialogView.findViewById(R.id.l1);
        final LinearLayout l2 = overtimeDialogView.findViewById(R.id.l2);
        final RelativeLayout rate_set = overtimeDialogView.findViewById(R.id.rate_set);
        final  CheckBox checkBox = overtimeDialogView.findViewById(R.id.checkBox);
        final RelativeLayout money_r1 = overtimeDialogView.findViewById(R.id.money_r1);
        final RelativeLayout money_r2 = overtimeDialogView.findViewById(R.id.money_r2);
        final LinearLayout money_l1 = overtimeDialogView.findViewById(R.id.money_l1);
        final LinearLayout money_l2 = overtimeDialogView.findViewById(R.id.money_l2);
        final LinearLayout money_l3 = overtimeDialogView.findViewById(R.id.money_l3);
        final LinearLayout money_l4 = overtimeDialogView.findViewById(R.id.money_l4);
        final TextView money_t1 = overtimeDialogView.findViewById(R.id.money_t1);
        final TextView money_t2  = overtimeDialogView.findViewById(R.id.money_t2);
        final EditText money_etime1 = overtimeDialogView.findViewById(R.id.money_etime1);
        final EditText money_etime2 = overtimeDialogView.findViewById(R.id.money_etime2);
        final EditText money_e1 = overtimeDialogView.findViewById(R.id.money_e1);
        final EditText money_e2 = overtimeDialogView.findViewById(R.id.money_e2);

        // Select-all on focus makes typing replace the prefilled value instead of adding to it.
        custom_et1.setSelectAllOnFocus(true);
        custom_et2.setSelectAllOnFocus(true);
        time_et1.setSelectAllOnFocus(true);
        time_et2.setSelectAllOnFocus(true);

        AlertDialog.Builder overtimeBuilder = new AlertDialog.Builder(this);
        // The daily editor starts from the committed daily values. The hour fields show them as
        // plain integers such as "0".
        if (kind.equals("daily")) {
            overtimeBuilder.setTitle("Daily Overtime");
            tempDailyFirstHour = dailyOverFirstHour;
            tempDailyFirstTax = dailyOverFirstTax;
            tempDailySecondHour = dailyOverSecondHour;
            tempDailySecondTax = dailyOverSecondTax;
            rate_tv1.setText(tempDailyFirstTax);
            time_et1.setText(tempDailyFirstHour+"");
            rate_tv2.setText(tempDailySecondTax);
            time_et2.setText(tempDailySecondHour+"");
        }else if(kind.equals("weekly")){
            // The row holding the money checkbox is made visible only in the weekly editor.
            rate_set.setVisibility(View.VISIBLE);
            overtimeBuilder.setTitle("Weekly Overtime");
            tempWeeklyFirstHour = weeklyOverFirstHour;
            tempWeeklyFistTax = weeklyOverFirstTax;
            tempWeeklySecondHour = weeklyOverSecondHour;
            tempWeeklySecondTax = weeklyOverSecondTax;
            rate_tv1.setText(tempWeeklyFistTax);
            time_et1.setText(tempWeeklyFirstHour +"");
            rate_tv2.setText(tempWeeklySecondTax);
            time_et2.setText(tempWeeklySecondHour +"");

            // The money rows are shown and prefilled only when money mode is already committed. In
            // multiplier mode the money fields are not filled here and keep the layout's own text.
            if(isR_weekRate == 2){
                checkBox.setChecked(true);

                money_r1.setVisibility(View.VISIBLE);
                money_r2.setVisibility(View.VISIBLE);
                money_l2.setVisibility(View.VISIBLE);
                money_l4.setVisibility(View.VISIBLE);

                rate_r1.setVisibility(View.GONE);
               rate_r2.setVisibility(View.GONE);
               l1.setVisibility(View.GONE);
                l2.setVisibility(View.GONE);

                money_t1.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]);
                money_t2.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]);

                money_e1.setText(weeklyOverFirstMoney+"");
                money_e2.setText(weeklyOverSecondMoney+"");
                money_etime1.setText(weeklyOverFirstMoneyHour+"");
                money_etime2.setText(weeklyOverSecondMoneyHour+"");

                money_etime1.setSelectAllOnFocus(true);
                money_etime2.setSelectAllOnFocus(true);
                money_e1.setSelectAllOnFocus(true);
                money_e2.setSelectAllOnFocus(true);
            }else{
                checkBox.setChecked(false);

                money_r1.setVisibility(View.GONE);
                money_r2.setVisibility(View.GONE);
                money_l2.setVisibility(View.GONE);
                money_l4.setVisibility(View.GONE);

                rate_r1.setVisibility(View.VISIBLE);
                rate_r2.setVisibility(View.VISIBLE);
                l1.setVisibility(View.VISIBLE);
                l2.setVisibility(View.VISIBLE);
            }

            // The checkbox only swaps which rows are visible, and the hidden rows keep their
            // values. Done uses checkBox.isChecked() to decide which kind is saved.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkBox.isChecked()){
                        money_r1.setVisibility(View.VISIBLE);
                        money_r2.setVisibility(View.VISIBLE);
                        money_l2.setVisibility(View.VISIBLE);
                        money_l4.setVisibility(View.VISIBLE);

                        rate_r1.setVisibility(View.GONE);
                        rate_r2.setVisibility(View.GONE);
                        l1.setVisibility(View.GONE);
                        l2.setVisibility(View.GONE);

                        money_t1.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]);
                        money_t2.setText(Entity.CURRENCY_SIGN[Entity.currencyIndex]);

                        money_etime1.setSelectAllOnFocus(true);
                        money_etime2.setSelectAllOnFocus(true);
                        money_e1.setSelectAllOnFocus(true);
                        money_e2.setSelectAllOnFocus(true);

                    }else{
                        checkBox.setChecked(false);
                        money_r1.setVisibility(View.GONE);
                        money_r2.setVisibility(View.GONE);
                        money_l2.setVisibility(View.GONE);
                        money_l4.setVisibility(View.GONE);

                        rate_r1.setVisibility(View.VISIBLE);
                        rate_r2.setVisibility(View.VISIBLE);
                        l1.setVisibility(View.VISIBLE);
                        l2.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
        overtimeBuilder
                .setView(overtimeDialogView)
                .setCancelable(true)
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Done commits this dialog. label becomes the shown text and stays null when
                        // no tier is valid.
                        String label = null;
                        // Daily commit. A custom row takes the typed number and appends "x", so
                        // 1.75 is stored as "1.75x", while an empty entry becomes "None". Other
                        // rows take the temp multiplier: the one the popup last set, or the
                        // committed one copied at opening.
                        if (kind.equals("daily")) {
                            if (isCustom1) {
                                dailyOverFirstTax = custom_et1.getText()
                                        .toString();
                                if (Utils.isNull(dailyOverFirstTax)) {
                                    dailyOverFirstTax = "None";
                                } else {
                                    dailyOverFirstTax = dailyOverFirstTax + "x";
                                }
                            } else {
                                dailyOverFirstTax = tempDailyFirstTax;
                            }
                            if (isCustom2) {
                                dailyOverSecondTax = custom_et2.getText()
                                        .toString();
                                if (Utils.isNull(dailyOverSecondTax)) {
                                    dailyOverSecondTax = "None";
                                } else {
                                    dailyOverSecondTax = dailyOverSecondTax + "x";
                                }
                            } else {
                                dailyOverSecondTax = tempDailySecondTax;
                            }

                            // An empty hour field means 0. Any other text goes to
                            // Integer.parseInt.
                            String time1 = time_et1.getText().toString();
                            if (Utils.isNull(time1)) {
                                dailyOverFirstHour = 0;
                            } else {
                                dailyOverFirstHour = Integer.parseInt(time1);
                            }
                            String time2 = time_et2.getText().toString();
                            if (Utils.isNull(time2)) {
                                dailyOverSecondHour = 0;
                            } else {
                                dailyOverSecondHour = Integer.parseInt(time2);
                            }

                            // These checks pair up each tier's two parts. An hour of 0 or less
                            // clears the multiplier to "None". A "None" multiplier, or one whose
                            // number after Utils.removeTaxSymbol is 0 or less, clears the hour to
                            // 0. The equals test comes first in the condition, so "None" never
                            // reaches parseDouble. Example: "1.5x" with hour 0 becomes "None" and
                            // 0.
                            if (dailyOverFirstHour <= 0) {
                                dailyOverFirstTax = "None";
                            }
                            if (dailyOverFirstTax.equals("None") || Double
                                    .parseDouble(Utils.removeTaxSymbol(dailyOverFirstTax)) <= 0) {
                                dailyOverFirstHour = 0;
                            }

                            if (dailyOverSecondHour <= 0) {
                                dailyOverSecondTax = "None";
                            }
                            if (dailyOverSecondTax.equals("None") || Double
                                    .parseDouble(Utils.removeTaxSymbol(dailyOverSecondTax)) <= 0) {
                                dailyOverSecondHour = 0;
                            }

                            // If neither tier is valid, label stays null and the shown text is cleared.
                            label = overtimeLabel(dailyOverFirstTax, dailyOverFirstHour,
                                    dailyOverSecondTax, dailyOverSecondHour);
                            daily_overtime.setText(label);
                        } else if (kind.equals("weekly")) {
                            // Weekly commit: the multiplier tiers follow the same steps as the
                            // daily ones, then money mode is settled.
                            if (isCustom1) {
                                weeklyOverFirstTax = custom_et1.getText()
                                        .toString();
                                if (Utils.isNull(weeklyOverFirstTax)) {
                                    weeklyOverFirstTax = "None";
                                } else {
                                    weeklyOverFirstTax = weeklyOverFirstTax + "x";
                                }
                            } else {
                                weeklyOverFirstTax = tempWeeklyFistTax;
                            }
                            if (isCustom2) {
                                weeklyOverSecondTax = custom_et2.getText()
                                        .toString();
                                if (Utils.isNull(weeklyOverSecondTax)) {
                                    weeklyOverSecondTax = "None";
                                } else {
                                    weeklyOverSecondTax = weeklyOverSecondTax + "x";
                                }
                            } else {
                                weeklyOverSecondTax = tempWeeklySecondTax;
                            }

                            String time1 = time_et1.getText().toString();
                            if (Utils.isNull(time1)) {
                                weeklyOverFirstHour = 0;
                            } else {
                                weeklyOverFirstHour = Integer.parseInt(time1);
                            }
                            String time2 = time_et2.getText().toString();
                            if (Utils.isNull(time2)) {
                                weeklyOverSecondHour = 0;
                            } else {
                                weeklyOverSecondHour = Integer.parseInt(time2);
                            }

                            if (weeklyOverFirstHour <= 0) {
                                weeklyOverFirstTax = "None";
                            }
                            if (weeklyOverFirstTax.equals("None") || Double
                                    .parseDouble(Utils.removeTaxSymbol(weeklyOverFirstTax)) <= 0) {
                                weeklyOverFirstHour = 0;
                            }

                            if (weeklyOverSecondHour <= 0) {
                                weeklyOverSecondTax = "None";
                            }
                            if (weeklyOverSecondTax.equals("None") || Double
                                    .parseDouble(Utils.removeTaxSymbol(weeklyOverSecondTax)) <= 0) {
                                weeklyOverSecondHour = 0;
                            }

                            label = overtimeLabel(weeklyOverFirstTax, weeklyOverFirstHour,
                                    weeklyOverSecondTax, weeklyOverSecondHour);
                            weekly_overtime.setText(label);

                            // Money mode: empty amount and hour fields count as 0. A tier survives
                            // only with both an hour and an amount. With only one hour set, that
                            // tier needs an amount above 0 or the mode falls back to 1. Example:
                            // 15 after 40h with the second row empty gives mode 2 and a one-line
                            // label, while 0 after 40h alone gives mode 1 with all money cleared.
                            if(checkBox.isChecked()){
                                if(money_e1.getText().toString().trim() == null || money_e1.getText().toString().length() == 0){
                                    weeklyOverFirstMoney = 0;
                                }else{
                                    weeklyOverFirstMoney = Double.parseDouble(money_e1.getText().toString());
                                }

                                if(money_e2.getText().toString().trim() == null || money_e2.getText().toString().length() == 0){
                                    weeklyOverSecondMoney = 0;
                                }else{
                                    weeklyOverSecondMoney = Double.parseDouble(money_e2.getText().toString());
                                }

                                if(money_etime1.getText().toString().trim() == null || money_etime1.getText().toString().length() == 0){
                                    weeklyOverFirstMoneyHour = 0;
                                }else{
                                    weeklyOverFirstMoneyHour = Integer.parseInt(money_etime1.getText().toString().trim());
                                }

                                if(money_etime2.getText().toString().trim() == null || money_etime2.getText().toString().length() == 0){
                                    weeklyOverSecondMoneyHour = 0;
                                }else{
                                    weeklyOverSecondMoneyHour = Integer.parseInt(money_etime2.getText().toString());
                                }
                                if(weeklyOverFirstMoneyHour == 0 && weeklyOverSecondMoneyHour == 0){
                                    isR_weekRate = 1;

                                    weeklyOverFirstMoney = 0;
                                    weeklyOverSecondMoney = 0;
                                    weeklyOverFirstMoneyHour = 0;
                                    weeklyOverSecondMoneyHour = 0;
                                }else if(weeklyOverFirstMoneyHour > 0 && weeklyOverSecondMoneyHour == 0){
                                    weeklyOverSecondMoney = 0;
                                    if(weeklyOverFirstMoney > 0){
                                        isR_weekRate = 2;
                                    }else{
                                        isR_weekRate = 1;

                                        weeklyOverFirstMoney = 0;
                                        weeklyOverFirstMoneyHour = 0;
                                        weeklyOverSecondMoneyHour = 0;
                                    }

                                }else if(weeklyOverFirstMoneyHour == 0 && weeklyOverSecondMoneyHour > 0){
                                    weeklyOverFirstMoney = 0;
                                    if(weeklyOverSecondMoney > 0){
                                        isR_weekRate = 2;
                                    }else{
                                        isR_weekRate = 1;

                                        weeklyOverSecondMoney = 0;
                                        weeklyOverFirstMoneyHour = 0;
                                        weeklyOverSecondMoneyHour = 0;
                                    }

                                }else if(weeklyOverFirstMoney > 0 && weeklyOverSecondMoney == 0){
                                    isR_weekRate = 2;
                                    weeklyOverSecondMoneyHour = 0;
                                }else if(weeklyOverFirstMoney == 0 && weeklyOverSecondMoney > 0){
                                    isR_weekRate = 2;
                                    weeklyOverFirstMoneyHour = 0;
                                }else if(weeklyOverFirstMoney == 0 && weeklyOverSecondMoney == 0){
                                    isR_weekRate = 1;
                                    weeklyOverFirstMoney = 0;
                                    weeklyOverSecondMoney = 0;
                                    weeklyOverFirstMoneyHour = 0;
                                    weeklyOverSecondMoneyHour = 0;
                                } else
                                {
                                    isR_weekRate = 2;
                                }
                                // In money mode the label shows the amounts instead.
                                if(isR_weekRate == 2){
                                    weekly_overtime.setText(moneyLabel());
                                    weeklyOverFirstHour = 0;
                                    weeklyOverSecondHour = 0;
                                    weeklyOverFirstTax = "None";
                                    weeklyOverSecondTax = "None";
                                }

                            }else{
                                // An unchecked box means mode 1 and clears every money tier,
                                // whatever the money fields hold.
                                isR_weekRate = 1;
                                weeklyOverFirstMoney = 0;
                                weeklyOverSecondMoney = 0;
                                weeklyOverFirstMoneyHour = 0;
                                weeklyOverSecondMoneyHour = 0;
                            }

                        }
                        // Hides the keyboard that a focused number field may have opened.
                        Utils.hideKeyboard(CreateClientActivity.this);
                    }
                });

        // Popup of multipliers from overtime_rate_array, 120 dp wide. Row 0 switches the current
        // tier row to custom entry; any other row is the multiplier text itself. The transparent
        // background together with outside touch lets a tap outside close the popup.
        final String[] overRateList = getResources().getStringArray(
                R.array.overtime_rate_array);
        View v_overRate = LayoutInflater.from(CreateClientActivity.this).inflate(
                R.layout.pop_list_layout, null);
        popupWindow = new PopupWindow(v_overRate, Utils.dip2px(
                CreateClientActivity.this, 120), LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        ListView overRateLV = v_overRate.findViewById(R.id.listview);
        overRateLV.setAdapter(new SimpleArrayAdapter(CreateClientActivity.this,
                overRateList));
        overRateLV.setDividerHeight(0);

        overRateLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Custom entry hides the multiplier text and shows the typed field. Its temp
                // multiplier is left as it was, but Done ignores the temp while the row's isCustom
                // flag is true.
                if (position == 0) {
                    if (popNum == 1) {
                        isCustom1 = true;
                        edit_l1.setVisibility(View.VISIBLE);
                        rate_tv1.setVisibility(View.GONE);
                    } else if (popNum == 2) {
                        isCustom2 = true;
                        edit_l2.setVisibility(View.VISIBLE);
                        rate_tv2.setVisibility(View.GONE);
                    }
                } else {
                    // A listed multiplier leaves custom mode and writes only the temp of this
                    // dialog's kind. The committed value stays untouched until Done.
                    overtimeRateStr = overRateList[position];
                    if (popNum == 1) {
                        isCustom1 = false;
                        edit_l1.setVisibility(View.GONE);
                        rate_tv1.setVisibility(View.VISIBLE);
                        rate_tv1.setText(overtimeRateStr);

                        if(kind.equals("daily")){
                            tempDailyFirstTax = overtimeRateStr;
                        }else if(kind.equals("weekly")){
                            tempWeeklyFistTax = overtimeRateStr;
                        }

                    } else if (popNum == 2) {
                        isCustom2 = false;
                        edit_l2.setVisibility(View.GONE);
                        rate_tv2.setVisibility(View.VISIBLE);
                        rate_tv2.setText(overtimeRateStr);

                        if(kind.equals("daily")){
                            tempDailySecondTax = overtimeRateStr;
                        }else if(kind.equals("weekly")){
                            tempWeeklySecondTax = overtimeRateStr;
                        }

                    }
                }
                popupWindow.dismiss();
            }
        });
        // Each tier row opens the same popup below its title, shifted 14 dp left and 36 dp up. It
        // then records in popNum which row the next pick applies to.
        rate_r1
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.showAsDropDown(title1, Utils.dip2px(
                                CreateClientActivity.this, -14), Utils.dip2px(
                                CreateClientActivity.this, -36));
                        popNum = 1;
                    }
                });
        rate_r2
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.showAsDropDown(title2, Utils.dip2px(
                                CreateClientActivity.this, -14), Utils.dip2px(
                                CreateClientActivity.this, -36));
                        popNum = 2;
                    }
                });
        overtimeBuilder.create().show();
    }

    /**
     * Edits the pay period. A style spinner sets the style, which is the spinner position plus
     * one. For each style the dialog shows a weekday spinner, two day spinners, one day spinner or
     * a date label. The committed values are copied to the temps first, and every spinner change
     * or date pick updates the temps and periodStr. Done copies the temps back and rebuilds the
     * label. Because tempStyle starts equal to payPeriodStly, the first selection event restores
     * the saved choice. Switching to another style resets its numbers or date to defaults.
     */
    private void showPayperiodDialog() {


        View dialogView = LayoutInflater.from(CreateClientActivity.this).inflate(
                R.layout.pay_period_set, null);
        final Spinner spinner = dialogView.findViewById(R.id.period_sp);
        final Spinner endSp1 = dialogView.findViewById(R.id.end_sp1);
        final Spinner endSp2 = dialogView.findViewById(R.id.end_sp2);
        final TextView and = dialogView.findViewById(R.id.and);

        // One Calendar is shared by every date picker in this dialog. Picks set only year, month
        // and day, so the time of day comes from its last setTimeInMillis, or from the moment the
        // dialog opened.
        final Calendar calendar = Calendar.getInstance();

        spinner.setAdapter(new ArrayAdapter(CreateClientActivity.this,
                android.R.layout.simple_list_item_1, periodArray));
        spinner.setSelection(payPeriodStly - 1);
        tempStyle = payPeriodStly;
        tempNum1 = payPeriodNum1;
        tempNum2 = payPeriodNum2;
        tempPayDate = payPeriodDate;

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Style 1, weekly end day: only the weekday spinner shows. Coming from another
                // style resets the numbers to 1 and 31.
                switch (position) {
                    case 0:
                        if (tempStyle != 1) {
                            tempNum1 = 1;
                            tempNum2 = 31;
                        }
                        endSp1.setVisibility(View.VISIBLE);
                        and.setVisibility(View.GONE);
                        endSp2.setVisibility(View.GONE);
                        endSp1.setAdapter(new ArrayAdapter(
                                CreateClientActivity.this,
                                android.R.layout.simple_list_item_1, weekArray));
                        endSp1
                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // Spinner position to stored code: position 6 becomes 1,
                                        // and positions 0 to 5 become 2 to 7, so position 2 stores
                                        // 4.
                                        if (position == 6) {
                                            tempNum1 = 1;
                                        } else {
                                            tempNum1 = position + 2;
                                        }
                                        periodStr = "Period ends : "
                                                + weekArray[position];
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {

                                    }
                                });
                        // Inverse of the mapping above. Example: tempNum1 4 selects position 2,
                        // and 1 selects position 6.
                        if (tempNum1 == 1) {
                            endSp1.setSelection(6);
                        } else {
                            endSp1.setSelection(tempNum1 - 2);
                        }
                        break;
                    case 1:
                        // Style 2 shows only the date label, which opens a DatePickerDialog when
                        // tapped. Coming from another style resets the date to today through
                        // Utils.resetCalendar and seeds the picker with that date.
                        endSp1.setVisibility(View.GONE);
                        and.setVisibility(View.VISIBLE);
                        endSp2.setVisibility(View.GONE);
                        if (tempStyle != 2) {
                            Calendar todayCalendar = Utils
                                    .resetCalendar(System.currentTimeMillis());
                            tempPayDate = todayCalendar.getTimeInMillis();
                            calendar.setTimeInMillis(tempPayDate);
                            mYear = calendar.get(Calendar.YEAR);
                            mMonth = calendar.get(Calendar.MONTH);
                            mDay = calendar.get(Calendar.DAY_OF_MONTH);

                        }

                        // A new listener replaces the previous one each time this style is
                        // selected, so the tap always uses the current style's handler.
                        and.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateClientActivity.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                        mYear = year;
                                        mMonth = month;
                                        mDay = dayOfMonth;

                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        tempPayDate = calendar.getTimeInMillis();
                                        and.setText(Utils.dateString(calendar));
                                        periodStr = "Period ends : "
                                                + Utils.dateString(calendar);
                                        // A date-based period keeps the numbers at their defaults,
                                        // 1 and 31.
                                        tempNum1 = 1;
                                        tempNum2 = 31;
                                    }
                                }, mYear, mMonth, mDay);
                                datePickerDialog.show();
                            }
                        });
                        // Shows the current temp date and sets periodStr, so Done has a second
                        // line even when no date is picked.
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(tempPayDate);
                        and.setText(Utils.dateString(calendar1));
                        periodStr = "Period ends : "
                                + Utils.dateString(calendar1);
                        break;
                    case 2:
                        // Style 3, two days of the month: both day spinners show, with "and"
                        // between them as plain text.
                        endSp1.setVisibility(View.VISIBLE);
                        and.setVisibility(View.VISIBLE);
                        and.setText("and");
                        endSp2.setVisibility(View.VISIBLE);
                        if (tempStyle != 3) {
                            tempNum1 = 1;
                            tempNum2 = 31;
                        }

                        endSp1.setAdapter(new ArrayAdapter(
                                CreateClientActivity.this,
                                android.R.layout.simple_list_item_1, numList1));
                        endSp2.setAdapter(new ArrayAdapter(
                                CreateClientActivity.this,
                                android.R.layout.simple_list_item_1, numList2));
                        endSp1
                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // Keeps the first day below the second. numList2 holds the
                                        // value v at index v - 2, so lastIndexOf(first) + 1 is the
                                        // index of first + 1. Example: a first day of 15 against a
                                        // second of 10 moves the second to 16.
                                        tempNum1 = numList1
                                                .get(position);
                                        if (tempNum1 >= tempNum2) {
                                            endSp2.setSelection(numList2
                                                    .lastIndexOf(tempNum1) + 1);
                                            tempNum2 = numList2
                                                    .get(numList2
                                                            .lastIndexOf(tempNum1) + 1);
                                        }
                                        periodStr = "Period ends : "
                                                + tempNum1 + " and " + tempNum2;
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {

                                    }
                                });
                        endSp2
                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        tempNum2 = numList2
                                                .get(position);
                                        // Mirror rule: numList1 holds v at index v - 1, so
                                        // indexOf(second) - 1 is the index of second - 1. Example:
                                        // a second day of 10 against a first of 15 moves the first
                                        // to 9.
                                        if (tempNum1 >= tempNum2) {
                                            endSp1.setSelection(numList1
                                                    .indexOf(tempNum2) - 1);
                                            tempNum1 = numList1
                                                    .get(numList1
                                                            .indexOf(tempNum2) - 1);
                                        }
                                        periodStr = "Period ends : "
                                                + tempNum1 + " and " + tempNum2;
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {

                                    }
                                });
                        // Restores the temps into both spinners after their listeners are
                        // attached, so the ordering rules above also see the restored values.
                        endSp1.setSelection(numList1.indexOf(tempNum1));
                        endSp2.setSelection(numList2.indexOf(tempNum2));
                        break;
                    case 3:
                        // Style 4, one day of the month from 1 to 31. Coming from another style
                        // resets only tempNum1, so tempNum2 keeps its last value.
                        endSp1.setVisibility(View.VISIBLE);
                        and.setVisibility(View.GONE);
                        endSp2.setVisibility(View.GONE);
                        if (tempStyle != 4) {
                            tempNum1 = 1;
                        }

                        endSp1.setAdapter(new ArrayAdapter(
                                CreateClientActivity.this,
                                android.R.layout.simple_list_item_1, monthList));
                        endSp1
                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        tempNum1 = monthList.get(position);
                                        periodStr = "Period ends : "
                                                + tempNum1;
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {
                                        // With nothing selected, the defaults are day 1 and a
                                        // second number of 31.
                                        tempNum1 = monthList.get(0);
                                        tempNum2 = 31;
                                    }
                                });

                        endSp1.setSelection(monthList.indexOf(tempNum1));
                        periodStr = "Period ends : "
                                + tempNum1;
                        break;
                    case 4:
                        // Style 5 handles its date like style 2. Its second line reads "Period end
                        // : " followed by the date.
                        endSp1.setVisibility(View.GONE);
                        and.setVisibility(View.VISIBLE);
                        endSp2.setVisibility(View.GONE);
                        if (tempStyle != 5) {
                            Calendar todayCalendar = Utils
                                    .resetCalendar(System.currentTimeMillis());
                            tempPayDate = todayCalendar.getTimeInMillis();

                            calendar.setTimeInMillis(tempPayDate);
                            mYear = calendar.get(Calendar.YEAR);
                            mMonth = calendar.get(Calendar.MONTH);
                            mDay = calendar.get(Calendar.DAY_OF_MONTH);

                        }

                        and.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateClientActivity.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                        mYear = year;
                                        mMonth = month;
                                        mDay = dayOfMonth;

                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        tempPayDate = calendar.getTimeInMillis();
                                        and.setText(Utils.dateString(calendar));
                                        periodStr = "Period end : "
                                                + Utils.dateString(calendar);
                                        tempNum1 = 1;
                                        tempNum2 = 31;
                                    }
                                }, mYear, mMonth, mDay);
                                datePickerDialog.show();
                            }
                        });
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTimeInMillis(tempPayDate);
                        and.setText(Utils.dateString(calendar2));
                        periodStr = "Period end : "
                                + Utils.dateString(calendar2);
                        break;
                    case 5:
                        // Style 6 repeats the date handling of style 2, including the reset to
                        // today when coming from another style.
                        endSp1.setVisibility(View.GONE);
                        and.setVisibility(View.VISIBLE);
                        endSp2.setVisibility(View.GONE);
                        if (tempStyle != 6) {
                            Calendar todayCalendar = Utils
                                    .resetCalendar(System.currentTimeMillis());
                            tempPayDate = todayCalendar.getTimeInMillis();
                            calendar.setTimeInMillis(tempPayDate);
                            mYear = calendar.get(Calendar.YEAR);
                            mMonth = calendar.get(Calendar.MONTH);
                            mDay = calendar.get(Calendar.DAY_OF_MONTH);

                        }

                        and.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateClientActivity.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                        mYear = year;
                                        mMonth = month;
                                        mDay = dayOfMonth;

                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        tempPayDate = calendar.getTimeInMillis();
                                        and.setText(Utils.dateString(calendar));
                                        periodStr = "Period ends : "
                                                + Utils.dateString(calendar);
                                        tempNum1 = 1;
                                        tempNum2 = 31;
                                    }
                                }, mYear, mMonth, mDay);
                                datePickerDialog.show();
                            }
                        });
                        Calendar calendar3 = Calendar.getInstance();
                        calendar3.setTimeInMillis(tempPayDate);
                        and.setText(Utils.dateString(calendar3));
                        periodStr = "Period ends : "
                                + Utils.dateString(calendar3);
                        break;
                }
                // Recorded after the switch, so each case above still sees the previous style when
                // it decides whether to reset.
                tempStyle = position + 1;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, every end control hides while tempStyle and the numbers
                // keep their values.
                endSp1.setVisibility(View.GONE);
                and.setVisibility(View.GONE);
                endSp2.setVisibility(View.GONE);
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateClientActivity.this);
        dialogBuilder.setView(dialogView)
                .setTitle(getResources().getString(R.string.pay_period))
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Done commits all four temps together, including those the chosen
                                // style does not use. The label's first line comes from
                                // periodArray at style - 1. Example: style 3 with days 15 and 31
                                // gives the second line "Period ends : 15 and 31".
                                payPeriodStly = tempStyle;
                                payPeriodNum1 = tempNum1;
                                payPeriodNum2 = tempNum2;
                                payPeriodDate = tempPayDate;
                                String title = periodArray[payPeriodStly - 1];
                                String text = title + "\n" + periodStr;
                                pay_period.setText(mySpannable(title,text),TextView.BufferType.SPANNABLE);
                            }
                        });
        dialogBuilder.create().show();
    }

    /**
     * The label of two overtime tiers, built from valid tiers only. Example: 1.5x after 8h plus 2x
     * after 12h gives "1.5x after 8h\n2x after 12h". If only the second tier is valid, it is shown
     * alone. If neither tier is valid, the label is null.
     */
    protected String overtimeLabel(String firstTax, int firstHour, String secondTax, int secondHour) {
        // A tier counts here only when its multiplier is not "None" and its hour is above 0. A
        // multiplier whose number is 0 or less is not checked here; the Done handler has already
        // set its hour to 0.
        String label = null;
        if (firstTax.equals("None")
                || firstHour <= 0) {
            if (!secondTax.equals("None")
                    && secondHour > 0) {
                label = secondTax + " after "
                        + secondHour + "h";
            }
        } else {
            label = firstTax
                    + " after "
                    + firstHour
                    + "h";
            if (!secondTax.equals("None")
                    && secondHour > 0) {
                label = label
                        + "\n"
                        + secondTax
                        + " after " + secondHour
                        + "h";
            }
        }
        return label;
    }

    /**
     * The weekly overtime label in money mode: the currency sign followed by the amount and hour,
     * for example "15.0 after 40h"; doubles print with a decimal part. A tier with a zero amount
     * is left out.
     */
    protected String moneyLabel() {
        // Only a single zero amount drops a tier. When both amounts are nonzero, or both are zero,
        // both lines are built. Example: 15.0 after 40h and 20.0 after 50h give two lines joined
        // by a newline.
        if(weeklyOverFirstMoney == 0 && weeklyOverSecondMoney != 0){
            return Entity.CURRENCY_SIGN[Entity.currencyIndex] + " "+weeklyOverSecondMoney+" after "+weeklyOverSecondMoneyHour+"h";
        }else if(weeklyOverFirstMoney != 0 && weeklyOverSecondMoney == 0){
            return Entity.CURRENCY_SIGN[Entity.currencyIndex] + " "+weeklyOverFirstMoney+" after "+weeklyOverFirstMoneyHour+"h";
        }else{
            String firstTier = Entity.CURRENCY_SIGN[Entity.currencyIndex] + " "+weeklyOverFirstMoney+" after "+weeklyOverFirstMoneyHour+"h";
            return firstTier+"\n" +Entity.CURRENCY_SIGN[Entity.currencyIndex] + " "+weeklyOverSecondMoney+" after "+weeklyOverSecondMoneyHour+"h";
        }
    }

    /**
     * Styles everything after the title and one more character with PayperiodSpannable, leaving
     * the title plain. The text must start with the title followed by the newline. For a 6-letter
     * title the span starts at index 7, just past the newline, and runs to the end.
     */
    protected SpannableString mySpannable(String title,String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TextAppearanceSpan(CreateClientActivity.this,
                R.style.PayperiodSpannable), title.length() + 1, text.length(),
                spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Shows a message whose Done button only closes it. The empty-name check on save uses it.
     */
    private void showSimpleDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateClientActivity.this);
        builder.setMessage(msg)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();

    }

    /**
     * Offers to open this app's details page in Settings. The return arrives in onActivityResult
     * under requestCode, where SET_PERMISSIONS_READ_CONTACTS checks the permission again. Done
     * only closes the dialog.
     */
    private void showDialogToSettingPermission(String msg, final  int requestCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateClientActivity.this);
        builder.setTitle("Request Permissions").setMessage(msg)
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mactivity.getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, requestCode);
                    }
                });
        builder.create().show();

    }

}
