package com.obrevio.hourskeeper.Interface;

/**
 * Receives adShown 1 when the bottom ad is shown and the pay period layout should make room for it.
 */
public interface OnAdPayPeriodLayoutInterface {
    void changeLayout(int adShown);
}
