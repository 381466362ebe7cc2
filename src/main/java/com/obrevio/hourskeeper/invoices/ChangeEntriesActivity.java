/*
 * Lets the user pick which of one client's time entries belong to an invoice, starting from the
 * entry ids passed in by the caller. onCreate reads the client, the preselected ids and an
 * optional invoice from the intent, wires the row and select-all listeners, then starts a loader
 * thread. The thread queries EntryDao and posts to the handler, which fills the adapter and
 * rebuilds the selected entry maps from the id list. From then on, the id list and the map list
 * are changed together and returned with result code 4 when Save is pressed.
 */
package com.obrevio.hourskeeper.invoices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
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

public class ChangeEntriesActivity extends BaseAppCompatActivity {

    /**
     * All entries for the client. It is empty until the loader thread replaces the whole list.
     */
    private List<Map<String, Object>> entryList;

    /**
     * Selected entry maps, kept in step with entriesSelectIdList. Its maps are instances taken
     * from entryList, so remove() in the row listener finds them.
     */
    private List<Map<String, Object>> entriesSelectList;

    private ListView listView;
    private SelectEntriesAdapter adapter;
    private CheckBox select_all;

    private String clientUuid;
    private String invoiceUuid;

    /**
     * Uuids of the selected entries. The caller's list is used, so entries chosen earlier show as
     * checked. It is mutated in place and sent back on save.
     */
    private ArrayList<String> entriesSelectIdList;

    private Toolbar toolbar;

    /**
     * False until the handler has loaded the entries. After that it is true only while every
     * loaded entry is selected.
     */
    private Boolean selectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_entries_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select Entries");
        setSupportActionBar(toolbar);

        entryList = new ArrayList<Map<String, Object>>();
        entriesSelectList = new ArrayList<Map<String, Object>>();

        Intent intent = getIntent();
        clientUuid = intent.getStringExtra("clientUuid");

        entriesSelectIdList = intent.getStringArrayListExtra("selectEntriesId");

        // Whether invoiceUuid is set decides which EntryDao query the loader thread runs.
        if (intent.hasExtra("invoiceUuid")) {
            invoiceUuid = intent.getStringExtra("invoiceUuid");
        }

        select_all = findViewById(R.id.select_all);
        listView = findViewById(R.id.listview);
        listView.setDividerHeight(0);
        adapter = new SelectEntriesAdapter(this);

        listView.setAdapter(adapter);

        adapter.setOnItemCheckListener(new SelectEntriesAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(int position, Boolean isChecked) {
                String uuid = entryList.get(position).get("uuid").toString();
                if (isChecked) {
                    if (!entriesSelectIdList.contains(uuid)) {
                        entriesSelectIdList.add(uuid);
                        entriesSelectList.add(entryList.get(position));
                        if(entriesSelectList.size()==entryList.size()){
                            selectAll = true;
                        } else {
                            selectAll = false;
                        }
                    }
                }else {
                    if (entriesSelectIdList.contains(uuid)) {
                        entriesSelectIdList.remove(uuid);
                        entriesSelectList.remove(entryList.get(position));
                        selectAll = false;
                    }
                }
                select_all.setChecked(selectAll);
                // Rows take their checked state from this id list when they are rebound.
                adapter.setSelect(entriesSelectIdList);
            }
        });

        // Toggles by the selectAll field rather than the box's own state. Both lists are cleared
        // first, so selecting fills them with a fresh copy of every entry and deselecting leaves
        // them empty. The box is then set explicitly to match the field.
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entriesSelectList.clear();
                entriesSelectIdList.clear();
                if (!selectAll) {
                    selectAll = true;
                    entriesSelectList.addAll(entryList);
                    for (Map<String, Object> map : entriesSelectList) {
                        String uuid = map.get("uuid").toString();
                        entriesSelectIdList.add(uuid);
                    }
                } else {
                    selectAll = false;
                }
                select_all.setChecked(selectAll);
                adapter.setSelect(entriesSelectIdList);
                // The row listener does not call notifyDataSetChanged itself. Here every visible
                // row has to be redrawn.
                adapter.notifyDataSetChanged();
            }
        });

        // Started last, so the adapter and both listeners exist before the handler's message is
        // handled.
        thread.start();
    }

    /**
     * Runs the database query off the UI thread. With an invoice it loads entries for that client
     * and invoice, otherwise the uninvoiced query is used. Only the fact that the message arrives
     * matters to the handler.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (invoiceUuid != null) {
                entryList = EntryDao.getEntryWithPaidOneByOne(ChangeEntriesActivity.this, clientUuid, invoiceUuid);
            } else {
                entryList = EntryDao.getEntryWithPaidOneByOneWhichUnInvoice(ChangeEntriesActivity.this, clientUuid);
            }
            handler.sendEmptyMessage(-1);
        }
    });


    /**
     * Created while the activity is constructed, so it runs on the main looper, where the views
     * may be touched. Select-all is ticked only if there is at least one entry and all of them are
     * selected. With zero entries, 0 == 0 alone would wrongly tick it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.setAdapterData(entryList);
            adapter.setSelect(entriesSelectIdList);
            adapter.notifyDataSetChanged();
            for (Map<String, Object> map : entryList) {
                String uuid = map.get("uuid").toString();

                if (entriesSelectIdList.contains(uuid)) {
                    entriesSelectList.add(map);
                }
            }
            if(entriesSelectList.size()>0&&entriesSelectList.size()==entryList.size()){
                selectAll = true;
                select_all.setChecked(true);
            } else {
                selectAll = false;
                select_all.setChecked(false);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.save) {
            Log.e("entriesSelectList", "" + entriesSelectList.size());
            Intent intent = new Intent();
            // Both the ids and the full maps go back. The list is an ArrayList, which is
            // Serializable, but the maps and their values must be too for the extra to be written.
            intent.putStringArrayListExtra("selectEntriesId", entriesSelectIdList);
            intent.putExtra("selectEntries", (Serializable) entriesSelectList);
            setResult(4, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
