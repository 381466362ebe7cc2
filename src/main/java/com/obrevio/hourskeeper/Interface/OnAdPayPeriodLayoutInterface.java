package com.obrevio.hourskeeper.Interface;

/**
 * Receives a position when the pay period layout should change.
 */
public interface OnAdPayPeriodLayoutInterface {
    void changeLayout(int position);
}
