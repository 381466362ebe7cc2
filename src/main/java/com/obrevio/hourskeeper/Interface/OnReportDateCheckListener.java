/*
 * No-argument callback interface with one method that implementers run when notified.
 */
package com.obrevio.hourskeeper.Interface;

public interface OnReportDateCheckListener {

    void onReportDateCheckListener();
}
