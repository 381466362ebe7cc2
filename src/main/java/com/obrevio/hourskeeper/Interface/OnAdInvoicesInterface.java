package com.obrevio.hourskeeper.Interface;

/**
 * Receives a count, numbers, when the invoice list should change.
 */
public interface OnAdInvoicesInterface {
    void changeListInvoices(int numbers);
}
