package com.obrevio.hourskeeper;

import android.app.Activity;

/**
 * Superclass of the plain (non-AppCompat) screens.
 */
public class BaseNomActivity extends Activity {
}
