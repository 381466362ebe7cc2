package com.obrevio.hourskeeper.Interface;

/**
 * Receives a position when the report list should change.
 */
public interface OnAdReportListInterface {
    void changeList(int position);
}
