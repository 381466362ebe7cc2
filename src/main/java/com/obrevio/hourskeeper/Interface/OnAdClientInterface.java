package com.obrevio.hourskeeper.Interface;

/**
 * Receives a position when the client list should change.
 */
public interface OnAdClientInterface {
    void changeListClient(int position);
}
