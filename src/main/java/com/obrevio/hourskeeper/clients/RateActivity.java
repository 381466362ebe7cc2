/*
 * Lets the user edit a client's pay rate, either as one hourly figure or as seven per-weekday
 * figures plus a weekly figure, and returns the edited values to the calling screen. onCreate
 * loads the starting values from the "rate_data" bundle of the launching intent and shows each one
 * behind the shared currency prefix. It then enables either the hourly field or the seven day
 * fields according to r_isDaily, and the checkbox switches between the two. Focus listeners strip
 * the prefix while a field is being edited, then format and re-prefix it on focus loss. Text
 * watchers put the prefix back, copy the hourly text into the weekly field, and for a day field
 * parse its number into its r_ field and rewrite the weekly field with the mean of the seven day
 * rates. Saving re-reads every field's text, packs the numbers into a map and finishes with result
 * code 1.
 */
package com.obrevio.hourskeeper.clients;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields below hold the screen's state: the day rates follow their text fields through the
 * watchers, while ratePerHour and r_weekRate change only at load and at save.
 */
public class RateActivity extends BaseAppCompatActivity{
    private Toolbar toolbar;
    /**
     * Receives focus whenever the daily checkbox changes, which takes focus away from whichever
     * rate field is being edited.
     */
    private EditText et;
    /**
     * Each field shows the currency prefix plus a number while unfocused and the bare number while
     * focused, and on save all nine are read back as text.
     */
    private EditText rate_et, weekly_et, monday_et, tuesday_et, wednesday_et, thuresday_et, friday_et, saturday_et,
            sunday_et;

    private int r_isDaily = 0; // 0:not daily; 1:daily
    /**
     * Per-weekday rates, reparsed from their fields on every text change; a day becomes 0.0 when
     * its text is empty or not a number, and all seven feed getAverageOfDailyRate.
     */
    private double r_monRate = 0.0;
    private double r_tueRate = 0.0;
    private double r_wedRate = 0.0;
    private double r_thuRate = 0.0;
    private double r_friRate = 0.0;
    private double r_satRate = 0.0;
    private double r_sunRate = 0.0;
    /**
     * Taken from the bundle and overwritten from weekly_et's text on save; no watcher updates it,
     * even though weekly_et changes as the rates are typed.
     */
    private double r_weekRate = 0.0;
    /**
     * Like r_weekRate, this changes only at load and at save, and it arrives under the key
     * "ratePerHour" but leaves under "rate".
     */
    private double ratePerHour = 0.0; // hourly rate
    private double averageOfDailyRate = 0.0;

    /**
     * Read once in onCreate, so every prefix that is added, tested or stripped below uses the same
     * string for the life of this screen.
     */
    private String currency;
    private CheckBox daily_rate_cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.rate));

        // Making the toolbar the action bar routes the home item and the inflated save menu to
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // The launching intent is expected to carry this bundle; any key absent from it falls back
        // to 0.0, or to 0 for r_isDaily.
        Bundle bundle = intent.getBundleExtra("rate_data");
        ratePerHour = bundle.getDouble("ratePerHour", 0.0);
        r_isDaily = bundle.getInt("r_isDaily", 0);
        r_monRate = bundle.getDouble("r_monRate", 0.0);
        r_tueRate = bundle.getDouble("r_tueRate", 0.0);
        r_wedRate = bundle.getDouble("r_wedRate", 0.0);
        r_thuRate = bundle.getDouble("r_thuRate", 0.0);
        r_friRate = bundle.getDouble("r_friRate", 0.0);
        r_satRate = bundle.getDouble("r_satRate", 0.0);
        r_sunRate = bundle.getDouble("r_sunRate", 0.0);
        r_weekRate = bundle.getDouble("r_weekRate", 0.0);

        et = findViewById(R.id.et);
        rate_et = findViewById(R.id.rate_et);
        daily_rate_cb = findViewById(R.id.daily_rate_cb);
        monday_et = findViewById(R.id.monday_et);
        tuesday_et = findViewById(R.id.tuesday_et);
        wednesday_et = findViewById(R.id.wednesday_et);
        thuresday_et = findViewById(R.id.thuresday_et);
        friday_et = findViewById(R.id.friday_et);
        saturday_et = findViewById(R.id.saturday_et);
        sunday_et = findViewById(R.id.sunday_et);
        weekly_et = findViewById(R.id.weekly_et);

        currency = Entity.CURRENCY_SIGN[Entity.currencyIndex];

        // These texts are set before any listener is attached, so no day watcher runs yet and the
        // weekly field keeps the stored r_weekRate instead of being replaced by the daily average.
        rate_et.setText(currency + myFormat(ratePerHour + ""));
        monday_et.setText(currency + myFormat(r_monRate + ""));
        tuesday_et.setText(currency + myFormat(r_tueRate + ""));
        wednesday_et.setText(currency + myFormat(r_wedRate + ""));
        thuresday_et.setText(currency + myFormat(r_thuRate + ""));
        friday_et.setText(currency + myFormat(r_friRate + ""));
        saturday_et.setText(currency + myFormat(r_satRate + ""));
        sunday_et.setText(currency + myFormat(r_sunRate + ""));
        weekly_et.setText(currency + myFormat(r_weekRate + ""));
        // Together with selectAll in the focus listeners, this makes a tap select the whole
        // number, so typing replaces it.
        rate_et.setSelectAllOnFocus(true);
        monday_et.setSelectAllOnFocus(true);
        tuesday_et.setSelectAllOnFocus(true);
        wednesday_et.setSelectAllOnFocus(true);
        thuresday_et.setSelectAllOnFocus(true);
        friday_et.setSelectAllOnFocus(true);
        saturday_et.setSelectAllOnFocus(true);
        sunday_et.setSelectAllOnFocus(true);
        weekly_et.setSelectAllOnFocus(true);

        // Only 0 means hourly mode, and any other stored value selects daily mode, not just 1. The
        // two enable patterns here must stay the same as the ones the checkbox listener applies on
        // toggling.
        if (r_isDaily == 0) {
            daily_rate_cb.setChecked(false);
            rate_et.setEnabled(true);
            monday_et.setEnabled(false);
            tuesday_et.setEnabled(false);
            wednesday_et.setEnabled(false);
            thuresday_et.setEnabled(false);
            friday_et.setEnabled(false);
            saturday_et.setEnabled(false);
            sunday_et.setEnabled(false);
        } else {
            daily_rate_cb.setChecked(true);
            rate_et.setEnabled(false);
            monday_et.setEnabled(true);
            tuesday_et.setEnabled(true);
            wednesday_et.setEnabled(true);
            thuresday_et.setEnabled(true);
            friday_et.setEnabled(true);
            saturday_et.setEnabled(true);
            sunday_et.setEnabled(true);
        }

        // Focus moves to et before the enabled states change, so a field that is being edited
        // first gets its focus-loss formatting. Toggling only flips r_isDaily and the enabled
        // states: no rate value is cleared and the weekly field is not recomputed.
        daily_rate_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                et.requestFocus();
                if(isChecked){
                    // r_isDaily changes only here and at load, and it goes into the result
                    // unchanged on save.
                    r_isDaily = 1;
                    rate_et.setEnabled(false);
                    monday_et.setEnabled(true);
                    tuesday_et.setEnabled(true);
                    wednesday_et.setEnabled(true);
                    thuresday_et.setEnabled(true);
                    friday_et.setEnabled(true);
                    saturday_et.setEnabled(true);
                    sunday_et.setEnabled(true);
                }else{
                    r_isDaily = 0;
                    rate_et.setEnabled(true);
                    monday_et.setEnabled(false);
                    tuesday_et.setEnabled(false);
                    wednesday_et.setEnabled(false);
                    thuresday_et.setEnabled(false);
                    friday_et.setEnabled(false);
                    saturday_et.setEnabled(false);
                    sunday_et.setEnabled(false);

                }
            }
        });

        // For example, with "$" as the prefix, "$12.50" becomes "12.50" with all of it selected on
        // focus, and a typed "7" becomes "$" followed by myFormat("7") on focus loss.
        rate_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (rate_et.getText() != null) {
                    String temp = rate_et.getText().toString();
                    if(hasFocus){
                        // On focus gain the prefix is removed so only the number is edited;
                        // replace strips every occurrence, not just the leading one. This setText
                        // also runs the field's TextWatcher, which adds no prefix to a focused
                        // field.
                        rate_et.setText(temp.replace(currency,""));
                        rate_et.selectAll();
                    }else {
                        // On focus loss the text is normalised through myFormat and prefixed
                        // again. This setText also fires the field's watcher, which for a day
                        // field recomputes weekly_et.
                        rate_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        // The six other day fields and weekly_et repeat the hourly field's focus handling. For a
        // day field, the setText in either branch also runs that field's watcher, which reparses
        // the rate and rewrites weekly_et.
        monday_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (monday_et.getText() != null) {
                    String temp = monday_et.getText().toString();
                    if(hasFocus){
                        monday_et.setText(temp.replace(currency,""));
                        monday_et.selectAll();
                    }else {
                        monday_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        tuesday_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (tuesday_et.getText() != null) {
                    String temp = tuesday_et.getText().toString();
                    if(hasFocus){
                        tuesday_et.setText(temp.replace(currency,""));
                        tuesday_et.selectAll();
                    }else {
                        tuesday_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        wednesday_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (wednesday_et.getText() != null) {
                    String temp = wednesday_et.getText().toString();
                    if(hasFocus){
                        wednesday_et.setText(temp.replace(currency,""));
                        wednesday_et.selectAll();
                    }else {
                        wednesday_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        thuresday_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (thuresday_et.getText() != null) {
                    String temp = thuresday_et.getText().toString();
                    if(hasFocus){
                        thuresday_et.setText(temp.replace(currency,""));
                        thuresday_et.selectAll();
                    }else {
                        thuresday_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        friday_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (friday_et.getText() != null) {
                    String temp = friday_et.getText().toString();
                    if(hasFocus){
                        friday_et.setText(temp.replace(currency,""));
                        friday_et.selectAll();
                    }else {
                        friday_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        saturday_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (saturday_et.getText() != null) {
                    String temp = saturday_et.getText().toString();
                    if(hasFocus){
                        saturday_et.setText(temp.replace(currency,""));
                        saturday_et.selectAll();
                    }else {
                        saturday_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        sunday_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (sunday_et.getText() != null) {
                    String temp = sunday_et.getText().toString();
                    if(hasFocus){
                        sunday_et.setText(temp.replace(currency,""));
                        sunday_et.selectAll();
                    }else {
                        sunday_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        // weekly_et can be edited directly, but the next change to any day field overwrites the
        // typed value with the daily average.
        weekly_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (weekly_et.getText() != null) {
                    String temp = weekly_et.getText().toString();
                    if(hasFocus){
                        weekly_et.setText(temp.replace(currency,""));
                        weekly_et.selectAll();
                    }else {
                        weekly_et.setText(currency+ myFormat(temp.replace(currency,"")));
                    }
                }
            }
        });

        // Keeps the weekly field in step with the hourly field. Unlike the day watchers it parses
        // nothing, so ratePerHour is read from this text only on save.
        rate_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // The contains check is what ends the recursion: setText below re-enters this
                // watcher, the second pass finds the prefix already present and skips, so each
                // edit causes at most one nested call. A focused field gets no prefix, so the
                // number stays bare while it is edited; focus loss adds the prefix again.
                if (temp.length() > 0 && !temp.contains(currency) && !rate_et.hasFocus()) {
                    temp = currency + temp;
                    rate_et.setText(temp);
                    rate_et.setSelection(temp.length());
                }
                // This runs on every pass, including the nested one, and copies the text as it
                // stands. weekly_et therefore gets the prefixed text when rate_et is unfocused and
                // the bare number while it is being typed, and weekly_et's own watcher then adds a
                // missing prefix unless weekly_et has focus.
                weekly_et.setText(temp);
            }
        });

        // Only restores the prefix, without parsing or touching another field; the contains test
        // ends the recursion from its own setText, as in the hourly watcher.
        weekly_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !weekly_et.hasFocus()) {
                    temp = currency + temp;
                    weekly_et.setText(temp);
                    weekly_et.setSelection(temp.length());
                }
            }
        });

        // Day watcher, repeated for the other six days with only the field and its rate variable
        // changed: restore the prefix, parse the day's rate, then rewrite weekly_et with the
        // average.
        monday_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !monday_et.hasFocus()) {
                    temp = currency + temp;
                    monday_et.setText(temp);
                    monday_et.setSelection(temp.length());
                }
                // The text is parsed with its prefix stripped. An empty field, or text that is not
                // a number, throws NumberFormatException and counts as 0.0, so clearing a day
                // lowers the weekly average at once.
                try {
                    r_monRate = Double.parseDouble(temp.replace(currency, ""));
                } catch (NumberFormatException e) {
                    r_monRate = 0.0;
                }
                // weekly_et is written without a prefix, and its watcher adds one unless weekly_et
                // has focus. Example: 80 on Monday to Friday and 0 at the weekend give 400 / 7 =
                // 57.142857..., which myFormat formats before display.
                weekly_et.setText(myFormat(getAverageOfDailyRate()+""));
            }
        });

        // Same three steps as the Monday watcher, applied to Tuesday's field and r_tueRate.
        tuesday_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !tuesday_et.hasFocus()) {
                    temp = currency + temp;
                    tuesday_et.setText(temp);
                    tuesday_et.setSelection(temp.length());
                }
                try {
                    r_tueRate = Double.parseDouble(temp.replace(currency, ""));
                } catch (NumberFormatException e) {
                    r_tueRate = 0.0;
                }
                weekly_et.setText(myFormat(getAverageOfDailyRate()+""));
            }
        });

        wednesday_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !wednesday_et.hasFocus()) {
                    temp = currency + temp;
                    wednesday_et.setText(temp);
                    wednesday_et.setSelection(temp.length());
                }
                String show = temp.replace(currency, "");
                try {
                    // Parses the prefix-free text; empty or non-numeric text gives 0.0, as for the
                    // other days.
                    r_wedRate = Double.parseDouble(show.replace(currency, ""));
                } catch (NumberFormatException e) {
                    r_wedRate = 0.0;
                }
                weekly_et.setText(myFormat(getAverageOfDailyRate()+""));
            }
        });

        thuresday_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !thuresday_et.hasFocus()) {
                    temp = currency + temp;
                    thuresday_et.setText(temp);
                    thuresday_et.setSelection(temp.length());
                }
                try {
                    r_thuRate = Double.parseDouble(temp.replace(currency, ""));
                } catch (NumberFormatException e) {
                    r_thuRate = 0.0;
                }
                weekly_et.setText(myFormat(getAverageOfDailyRate()+""));
            }
        });

        friday_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !friday_et.hasFocus()) {
                    temp = currency + temp;
                    friday_et.setText(temp);
                    friday_et.setSelection(temp.length());
                }
                try {
                    r_friRate = Double.parseDouble(temp.replace(currency, ""));
                } catch (NumberFormatException e) {
                    r_friRate = 0.0;
                }
                weekly_et.setText(myFormat(getAverageOfDailyRate()+""));
            }
        });

        saturday_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !saturday_et.hasFocus()) {
                    temp = currency + temp;
                    saturday_et.setText(temp);
                    saturday_et.setSelection(temp.length());
                }
                try {
                    r_satRate = Double.parseDouble(temp.replace(currency, ""));
                } catch (NumberFormatException e) {
                    r_satRate = 0.0;
                }
                weekly_et.setText(myFormat(getAverageOfDailyRate()+""));
            }
        });

        sunday_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() > 0 && !temp.contains(currency) && !sunday_et.hasFocus()) {
                    temp = currency + temp;
                    sunday_et.setText(temp);
                    sunday_et.setSelection(temp.length());
                }
                try {
                    r_sunRate = Double.parseDouble(temp.replace(currency, ""));
                } catch (NumberFormatException e) {
                    r_sunRate = 0.0;
                }
                // Like every day watcher, this recomputes from all seven stored rates, so values
                // set earlier by the other watchers are part of the result.
                weekly_et.setText(myFormat(getAverageOfDailyRate()+""));
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item with id save in this menu triggers the save branch of onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home button goes back without setting a result here.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        } else if (itemId == R.id.save) {
            // The raw Map is built as a HashMap so the Serializable cast below holds; its values
            // are boxed Doubles and one Integer.
            Map dataMap = new HashMap<String, Object>();

            // Every value is rebuilt from its field's text with the prefix removed, using
            // Utils.numFormate, rather than taken from the r_ fields. This matters most for
            // ratePerHour and r_weekRate, which are not kept in step while typing.
            r_monRate= Utils.numFormate(monday_et.getText().toString().replace(currency,""));
            r_tueRate= Utils.numFormate(tuesday_et.getText().toString().replace(currency,""));
            r_wedRate= Utils.numFormate(wednesday_et.getText().toString().replace(currency,""));
            r_thuRate= Utils.numFormate(thuresday_et.getText().toString().replace(currency,""));
            r_friRate= Utils.numFormate(friday_et.getText().toString().replace(currency,""));
            r_satRate= Utils.numFormate(saturday_et.getText().toString().replace(currency,""));
            r_sunRate= Utils.numFormate(sunday_et.getText().toString().replace(currency,""));
            r_weekRate= Utils.numFormate(weekly_et.getText().toString().replace(currency,""));
            ratePerHour= Utils.numFormate(rate_et.getText().toString().replace(currency,""));

            // The caller must read these keys, including "rate" for the hourly value. Values for
            // both modes are sent whatever r_isDaily says, so the caller uses r_isDaily to choose
            // between them.
            dataMap.put("rate", ratePerHour);
            dataMap.put("r_isDaily", r_isDaily);
            dataMap.put("r_monRate", r_monRate);
            dataMap.put("r_tueRate", r_tueRate);
            dataMap.put("r_wedRate", r_wedRate);
            dataMap.put("r_thuRate", r_thuRate);
            dataMap.put("r_friRate", r_friRate);
            dataMap.put("r_satRate", r_satRate);
            dataMap.put("r_sunRate", r_sunRate);
            dataMap.put("r_weekRate", r_weekRate);

            Intent intent =  new Intent();
            intent.putExtra("rateData", (Serializable)dataMap);
            // The caller recognises a save by result code 1, and the home path never reaches this
            // line.
            setResult(1,intent);
            finish();
        }
        // Reached after either handled item as well as any other item, so the return value is
        // whatever the base class gives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Utils.myFormat without its grouping commas, so a rate of 1000 or more still parses when it
     * is read back from its field ("1234.50", not "1,234.50").
     */
    private static String myFormat(String value) {
        return Utils.myFormat(value).replace(",", "");
    }

    /**
     * The mean of the seven stored day rates, always divided by 7 however many days are zero; for
     * example, 70 on Monday alone gives 10.0.
     */
    private double getAverageOfDailyRate(){
        return (r_monRate+r_tueRate+r_wedRate+r_thuRate+r_friRate+r_satRate+r_sunRate)/7.0;
    }
}
