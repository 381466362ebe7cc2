/*
 * A time picker dialog that passes its arguments straight to the platform dialog and replaces its
 * stop step with an empty method.
 */
package com.obrevio.hourskeeper.tool;

import android.app.TimePickerDialog;
import android.content.Context;

public class MyTimePickerDialog extends TimePickerDialog {

    /**
     * hourOfDay runs 0 to 23, and is24HourView only changes how the picker shows hours.
     */
    public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
                              int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    // Intentionally does not call super.onStop()
    @Override
    protected void onStop() {
    }
}
