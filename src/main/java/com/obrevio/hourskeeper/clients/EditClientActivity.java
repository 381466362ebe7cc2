package com.obrevio.hourskeeper.clients;

import com.obrevio.hourskeeper.BaseAppCompatActivity;

/** SKELETON: to be written. */
public class EditClientActivity extends BaseAppCompatActivity {
}
