package com.obrevio.hourskeeper.Interface;

/**
 * Receives adShown 1 when the bottom ad is shown and the calendar layout should make room for it.
 */
public interface OnAdCalendarLayoutInterface {
    void changeLayoutCalendar(int adShown);
}
