package com.obrevio.hourskeeper.Interface;

/**
 * Receives adShown 1 when the bottom ad is shown and the invoice list should make room for it.
 */
public interface OnAdInvoicesInterface {
    void changeListInvoices(int adShown);
}
