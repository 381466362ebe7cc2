package com.obrevio.hourskeeper.Interface;

/**
 * Receives a position when the calendar layout should change.
 */
public interface OnAdCalendarLayoutInterface {
    void changeLayoutCalendar(int position);
}
