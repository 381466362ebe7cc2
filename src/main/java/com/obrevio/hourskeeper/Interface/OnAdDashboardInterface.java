package com.obrevio.hourskeeper.Interface;

/**
 * Receives a position when the floating action button should change.
 */
public interface OnAdDashboardInterface {
    void changeFab(int position);
}
