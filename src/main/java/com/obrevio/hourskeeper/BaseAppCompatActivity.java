package com.obrevio.hourskeeper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass of the app's AppCompat screens.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
