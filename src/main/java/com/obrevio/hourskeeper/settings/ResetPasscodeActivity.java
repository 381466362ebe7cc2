package com.obrevio.hourskeeper.settings;

import com.obrevio.hourskeeper.BaseAppCompatActivity;

/** SKELETON: to be written. */
public class ResetPasscodeActivity extends BaseAppCompatActivity {
}
