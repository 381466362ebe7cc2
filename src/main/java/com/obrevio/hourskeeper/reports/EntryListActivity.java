/*
 * Shows, read-only, the time entries of one client within the range a report row covered. onCreate
 * reads the bundle and sets up the adapter empty, then loads the entries on a single background
 * thread. The handler runs on the main thread, hands the loaded list to the adapter and redraws
 * it.
 */
package com.obrevio.hourskeeper.reports;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.clients.ClientEntryAdapter;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The entries of one report row: Bundle "report_entry_data" {uuid, clientName, beginTime,
 * endTime} gives the client and the half-open range the report counted.
 */
public class EntryListActivity extends BaseAppCompatActivity {

    private String uuid;
    private long beginTime, endTime;
    private ClientEntryAdapter adapter;
    private List<Map<String, Object>> entryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_list_layout);
        Bundle b = getIntent().getBundleExtra("report_entry_data");
        uuid = b.getString("uuid");
        // If a time is missing from the bundle, it defaults to 0.
        beginTime = b.getLong("beginTime", 0);
        endTime = b.getLong("endTime", 0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(b.getString("clientName"));
        setSupportActionBar(toolbar);

        entryList = new ArrayList<Map<String, Object>>();
        ListView listView = findViewById(R.id.listview);
        listView.setDividerHeight(0);
        adapter = new ClientEntryAdapter(this);
        listView.setAdapter(adapter);

        myThread.execute(new Runnable() {
            @Override
            public void run() {
                // Replaces the empty list created in onCreate; the handler reads this field only
                // after the message below arrives.
                entryList = EntryDao.getEntryWithPaidDuringTime(EntryListActivity.this, uuid, beginTime, endTime);
                // The message's value is never read; any message triggers the redraw.
                handler.sendEmptyMessage(-1);
            }
        });
    }

    ExecutorService myThread = Executors.newSingleThreadExecutor();

    /**
     * This Handler is created with the activity on the main thread, so handleMessage runs there
     * and may touch the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.setAdapterData(entryList);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
