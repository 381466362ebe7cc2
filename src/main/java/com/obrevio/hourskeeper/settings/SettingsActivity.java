package com.obrevio.hourskeeper.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeepernew.R;

/**
 * Hosts SettingFragment. It is a framework PreferenceFragment, so it goes through
 * getFragmentManager(), and the results of the screens it starts for a result (passcode 13/14,
 * mail chooser 3, notification settings 1010) come back to it directly. Its checkboxes keep the
 * default preference store.
 */
public class SettingsActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        setSupportActionBar(toolbar);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.setting_frame, new SettingFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
