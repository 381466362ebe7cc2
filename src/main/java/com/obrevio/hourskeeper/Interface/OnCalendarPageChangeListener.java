/*
 * Callback that passes a long date-time value when a calendar page changes.
 */
package com.obrevio.hourskeeper.Interface;

public interface OnCalendarPageChangeListener {
    public void onCalendarPageChangeListener(long dateTime);
}
