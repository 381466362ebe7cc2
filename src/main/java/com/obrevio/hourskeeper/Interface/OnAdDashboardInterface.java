package com.obrevio.hourskeeper.Interface;

/**
 * Receives adShown 1 when the bottom ad is shown and the floating action button should make room for it.
 */
public interface OnAdDashboardInterface {
    void changeFab(int adShown);
}
