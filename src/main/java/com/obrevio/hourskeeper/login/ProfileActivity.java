package com.obrevio.hourskeeper.login;

import com.obrevio.hourskeeper.BaseAppCompatActivity;

/** SKELETON: to be written. */
public class ProfileActivity extends BaseAppCompatActivity {
}
