/*
 * Lets the user pick which of a client's entries go onto a new invoice. onCreate reads the client
 * uuid and name from the intent, wires the list adapter and the select-all checkbox, and then
 * starts a background thread that loads the entries from EntryDao and signals the handler, which
 * gives them to the adapter on the main thread. The selection lives in two parallel lists, entry
 * uuids and entry maps, which the row-check callback and the select-all click keep in step and
 * copy into the adapter through setSelect. The next menu item puts the client data and both lists
 * into a bundle for CreateInvoiceActivity and then finishes this activity.
 */
package com.obrevio.hourskeeper.invoices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeepernew.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectEntriesActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private ListView listView;
    private String clientUuid;
    private String clientName;
    /**
     * Entries as loaded by the background thread; adapter positions index into it because the
     * adapter is given a copy of this list.
     */
    private List<Map<String, Object>> entryList;
    /**
     * Selected uuids, in the order they were chosen; kept parallel to entriesSelectList.
     */
    private ArrayList<String> entriesSelectIdList;
    private List<Map<String, Object>> entriesSelectList;
    private CheckBox select_all;
    private SelectEntriesAdapter adapter;
    /**
     * True only when every loaded entry is selected; the select-all click reads it to decide
     * whether to select or clear everything.
     */
    private Boolean selectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_entries_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select Entries");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        clientUuid = intent.getStringExtra("clientUuid");
        clientName = intent.getStringExtra("clientName");
        entryList = new ArrayList<>();
        entriesSelectIdList = new ArrayList<>();
        entriesSelectList = new ArrayList<>();
        select_all = findViewById(R.id.select_all);
        listView = findViewById(R.id.listview);
        select_all.setChecked(false);
        listView.setDividerHeight(0);
        adapter = new SelectEntriesAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnItemCheckListener(new SelectEntriesAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(int position, Boolean isCheck) {
                String uuid = entryList.get(position).get("uuid").toString();
                if (isCheck) {
                    // The guard keeps duplicates out of both lists. Example: with 3 entries and 2
                    // already selected, checking the third makes the sizes 3 and 3, so selectAll
                    // becomes true.
                    if (!entriesSelectIdList.contains(uuid)) {
                        entriesSelectIdList.add(uuid);
                        entriesSelectList.add(entryList.get(position));
                        if (entriesSelectList.size() == entryList.size()) {
                            selectAll = true;
                        } else {
                            selectAll = false;
                        }

                    }
                } else {
                    if (entriesSelectIdList.contains(uuid)) {
                        entriesSelectIdList.remove(uuid);
                        // Removes the first map equal to the row's entry, which keeps the map list
                        // matching the uuid list.
                        entriesSelectList.remove(entryList.get(position));
                        selectAll = false;
                    }
                }
                select_all.setChecked(selectAll);
                // Rows take their checked state from this id list when they are rebound.
                adapter.setSelect(entriesSelectIdList);

            }
        });


        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists start empty so that select-all refills them from entryList in list
                // order, and clear-all simply leaves them empty.
                entriesSelectList.clear();
                entriesSelectIdList.clear();
                if (!selectAll) {
                    entriesSelectList.addAll(entryList);
                    for (Map<String, Object> map : entryList) {
                        String uuid = map.get("uuid").toString();
                        entriesSelectIdList.add(uuid);
                    }
                    selectAll = true;
                } else {
                    selectAll = false;
                }
                // Sets the box from the field rather than trusting the click's own toggle, so the
                // box always matches the selection.
                select_all.setChecked(selectAll);

                adapter.setSelect(entriesSelectIdList);
                // All rows change at once, so the list must rebind them; a single row click does
                // not need this because the clicked box already shows its new state.
                adapter.notifyDataSetChanged();
            }
        });

        // Started only after the adapter and listeners are in place, since the handler writes into
        // the adapter.
        thread.start();
    }

    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The database query runs off the main thread; run reads clientUuid, which onCreate
            // sets before the thread starts.
            entryList = EntryDao.getEntryWithPaidOneByOneWhichUnInvoice(SelectEntriesActivity.this, clientUuid);
            // The message only signals that loading is done; handleMessage does not look at its
            // value.
            handler.sendEmptyMessage(-1);
        }
    });

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread, and its work runs there.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.next:

                Bundle bundle = new Bundle();
                bundle.putString("clientUuid", clientUuid);
                bundle.putString("clientName", clientName);

                // The cast works because the list is an ArrayList; the map values must also be
                // serializable for the bundle to carry them.
                bundle.putSerializable("selectEntries", (Serializable) entriesSelectList);
                bundle.putStringArrayList("selectEntriesId", entriesSelectIdList);

                Intent intent = new Intent();
                intent.putExtra("selectEntryData", bundle);
                intent.setClass(SelectEntriesActivity.this, CreateInvoiceActivity.class);
                startActivity(intent);
                // Finishing means going back from the invoice screen skips this selection screen.
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
