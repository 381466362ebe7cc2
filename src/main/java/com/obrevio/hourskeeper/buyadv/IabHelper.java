package com.obrevio.hourskeeper.buyadv;

import android.content.Intent;

/**
 * The old In-app Billing helper. Purchases now go through GooglePayHelper and Play Billing,
 * so no purchase flow is ever pending here.
 */
public class IabHelper {
    /**
     * Returns whether the result belonged to a purchase flow of this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
