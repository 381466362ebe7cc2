package com.obrevio.hourskeeper.Interface;

/**
 * Receives adShown 1 when the bottom ad is shown and the report list should make room for it.
 */
public interface OnAdReportListInterface {
    void changeList(int adShown);
}
