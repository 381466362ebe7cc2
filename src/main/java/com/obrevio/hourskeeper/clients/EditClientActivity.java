package com.obrevio.hourskeeper.clients;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The client editor: CreateClientActivity's form, fields and dialogs, filled from the client named
 * by the "client_data" Bundle {uuid, name} and saved through ClientsDao.updateClientByUuid.
 */
public class EditClientActivity extends CreateClientActivity {

    private String uuid;
    private long lunchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(getResources().getString(R.string.edit_client));
        uuid = getIntent().getBundleExtra("client_data").getString("uuid");

        Cursor cursor = ClientsDao.getClientDataByUuid(this, uuid);
        if (cursor.moveToFirst()) {
            clientName = cursor.getString(cursor.getColumnIndex("clientName"));
            phone = cursor.getString(cursor.getColumnIndex("phone"));
            email = cursor.getString(cursor.getColumnIndex("email"));
            fax = cursor.getString(cursor.getColumnIndex("fax"));
            address = cursor.getString(cursor.getColumnIndex("address"));
            website = cursor.getString(cursor.getColumnIndex("website"));
            dailyOverFirstHour = cursor.getInt(cursor.getColumnIndex("dailyOverFirstHour"));
            dailyOverFirstTax = cursor.getString(cursor.getColumnIndex("dailyOverFirstTax"));
            dailyOverSecondHour = cursor.getInt(cursor.getColumnIndex("dailyOverSecondHour"));
            dailyOverSecondTax = cursor.getString(cursor.getColumnIndex("dailyOverSecondTax"));
            lunchTime = cursor.getLong(cursor.getColumnIndex("lunchTime"));
            payPeriodDate = cursor.getLong(cursor.getColumnIndex("payPeriodDate"));
            payPeriodNum1 = cursor.getInt(cursor.getColumnIndex("payPeriodNum1"));
            payPeriodNum2 = cursor.getInt(cursor.getColumnIndex("payPeriodNum2"));
            payPeriodStly = cursor.getInt(cursor.getColumnIndex("payPeriodStly"));
            r_isDaily = cursor.getInt(cursor.getColumnIndex("r_isDaily"));
            r_monRate = cursor.getDouble(cursor.getColumnIndex("r_monRate"));
            r_tueRate = cursor.getDouble(cursor.getColumnIndex("r_tueRate"));
            r_wedRate = cursor.getDouble(cursor.getColumnIndex("r_wedRate"));
            r_thuRate = cursor.getDouble(cursor.getColumnIndex("r_thuRate"));
            r_friRate = cursor.getDouble(cursor.getColumnIndex("r_friRate"));
            r_satRate = cursor.getDouble(cursor.getColumnIndex("r_satRate"));
            r_sunRate = cursor.getDouble(cursor.getColumnIndex("r_sunRate"));
            r_weekRate = cursor.getDouble(cursor.getColumnIndex("r_weekRate"));
            ratePerHour = cursor.getDouble(cursor.getColumnIndex("ratePerHour"));
            timeRoundTo = cursor.getString(cursor.getColumnIndex("timeRoundTo"));
            weeklyOverFirstHour = cursor.getInt(cursor.getColumnIndex("weeklyOverFirstHour"));
            weeklyOverFirstTax = cursor.getString(cursor.getColumnIndex("weeklyOverFirstTax"));
            weeklyOverSecondHour = cursor.getInt(cursor.getColumnIndex("weeklyOverSecondHour"));
            weeklyOverSecondTax = cursor.getString(cursor.getColumnIndex("weeklyOverSecondTax"));
            isR_weekRate = cursor.getInt(cursor.getColumnIndex("isR_weekRate"));
            weeklyOverFirstMoney = cursor.getDouble(cursor.getColumnIndex("weeklyOverFirstMoney"));
            weeklyOverSecondMoney = cursor.getDouble(cursor.getColumnIndex("weeklyOverSecondMoney"));
            weeklyOverFirstMoneyHour = cursor.getInt(cursor.getColumnIndex("weeklyOverFirstMoneyHour"));
            weeklyOverSecondMoneyHour = cursor.getInt(cursor.getColumnIndex("weeklyOverSecondMoneyHour"));
        }
        cursor.close();

        client_et.setText(clientName);
        phone_et.setText(phone);
        email_et.setText(email);
        fax_et.setText(fax);
        address_et.setText(address);
        website_et.setText(website);

        // The labels read as CreateClientActivity's dialogs leave them.
        if (r_isDaily == 0) {
            regular_tv.setText(currencyStr + ratePerHour);
        } else {
            regular_tv.setText("Daily rate");
        }
        timeRoundChoise = Arrays.asList(Entity.timeRoundArray).indexOf(timeRoundTo);
        time_round.setText(timeRoundTo);
        daily_overtime.setText(overtimeLabel(dailyOverFirstTax, dailyOverFirstHour,
                dailyOverSecondTax, dailyOverSecondHour));
        if (isR_weekRate == 2) {
            weekly_overtime.setText(moneyLabel());
        } else {
            weekly_overtime.setText(overtimeLabel(weeklyOverFirstTax, weeklyOverFirstHour,
                    weeklyOverSecondTax, weeklyOverSecondHour));
        }
        // The second line of the pay period label, as the pay period dialog writes it per style.
        String periodStr;
        if (payPeriodStly == 1) {
            periodStr = "Period ends : " + weekArray[payPeriodNum1 == 1 ? 6 : payPeriodNum1 - 2];
        } else if (payPeriodStly == 3) {
            periodStr = "Period ends : " + payPeriodNum1 + " and " + payPeriodNum2;
        } else if (payPeriodStly == 4) {
            periodStr = "Period ends : " + payPeriodNum1;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(payPeriodDate);
            periodStr = "Period ends : " + Utils.dateString(calendar);
        }
        String title = periodArray[payPeriodStly - 1];
        pay_period.setText(mySpannable(title, title + "\n" + periodStr), TextView.BufferType.SPANNABLE);
    }

    /**
     * Writes the edited client over the stored one (locally and on Parse) and finishes. The caller
     * reads no result; the list reloads on resume.
     */
    @Override
    protected void saveClient() {
        ClientsDao.updateClientByUuid(EditClientActivity.this, uuid, clientName,
                phone, email, fax, address,
                website, dailyOverFirstHour,
                dailyOverFirstTax,
                dailyOverSecondHour,
                dailyOverSecondTax,
                lunchTime, payPeriodDate,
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
                isR_weekRate,
                weeklyOverFirstMoney,
                weeklyOverSecondMoney, weeklyOverFirstMoneyHour, weeklyOverSecondMoneyHour);
        finish();
    }
}
