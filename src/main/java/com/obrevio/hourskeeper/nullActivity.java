package com.obrevio.hourskeeper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrevio.hourskeeper.service.NotificationService;

/**
 * Starts NotificationService (the quick view of running clocks) and closes without a screen.
 */
public class nullActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, NotificationService.class));
        finish();
    }
}
