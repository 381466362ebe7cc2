package com.obrevio.hourskeeper.reports;

import com.obrevio.hourskeeper.BaseAppCompatActivity;

/** SKELETON: to be written. */
public class EntryListActivity extends BaseAppCompatActivity {
}
