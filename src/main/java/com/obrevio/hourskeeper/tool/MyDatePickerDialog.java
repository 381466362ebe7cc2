/*
 * A date picker dialog that passes its arguments straight to the platform dialog and replaces its
 * stop step with an empty method.
 */
package com.obrevio.hourskeeper.tool;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDatePickerDialog extends DatePickerDialog{


    /**
     * monthOfYear follows the platform dialog's zero-based months.
     */
    public MyDatePickerDialog(Context context,
                              OnDateSetListener callBack, int year, int monthOfYear,
                              int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    // Intentionally does not call super.onStop()
    @Override
    protected void onStop() {
    }
}
