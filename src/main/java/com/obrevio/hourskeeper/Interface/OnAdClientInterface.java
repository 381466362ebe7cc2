package com.obrevio.hourskeeper.Interface;

/**
 * Receives adShown 1 when the bottom ad is shown and the client list should make room for it.
 */
public interface OnAdClientInterface {
    void changeListClient(int adShown);
}
