/*
 * Shows the user's clients in a drag-sortable list, loading them from the database on a single
 * background thread and handing the result to a main-thread handler that replaces clientList and
 * the adapter's rows together. Tapping a row opens that client's entries, and a long press offers
 * edit, delete or reorder. Reorder mode, held in isReorder, turns on dragging through
 * SectionController and onDrop, which move rows within clientList. The host then calls
 * onSaveOrderListener to leave the mode and write each row's index to the reorder column. The host
 * also triggers reloads through onDataSyncListener and sets the ad margin through
 * changeListClient.
 */
package com.obrevio.hourskeeper.clients;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrevio.hourskeeper.Interface.OnAdClientInterface;
import com.obrevio.hourskeeper.Interface.OnDataSyncListener;
import com.obrevio.hourskeeper.Interface.OnReorderListener;
import com.obrevio.hourskeeper.Interface.OnSaveOrderListener;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.SQLiteHelper;
import com.obrevio.hourskeeper.service.NotificationService;
import com.obrevio.hourskeeper.tool.Utils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientsFragment extends Fragment implements OnSaveOrderListener, OnDataSyncListener, OnAdClientInterface {

    private Context context;
    private DragSortListView listView;
    private ClientsAdapter adapter;
    private List<Map<String, Object>> clientList;               // 客户信息 列表.
    private LinearLayout no_client_ll;
    /**
     * The long-press menu, kept in a field so each menu option's click handler can dismiss it.
     */
    private Dialog dialog;

    /**
     * Host activity callback that is told when reorder mode starts; set in onAttach(Activity).
     */
    private OnReorderListener onReorderListener;
    /**
     * True while rows can be dragged; taps and long presses on rows do nothing then.
     */
    private Boolean isReorder = false;
    private Boolean isResum = false;
    private SharedPreferences sp;
    /**
     * Read once in onCreate from the "quickview" preference, default 1; when it is 1, deleting a
     * client also closes that client's notification.
     */
    private int showQuickView;
    private RelativeLayout.LayoutParams layoutParams;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        // If the host does not implement OnReorderListener the cast fails, the exception is only
        // printed, and onReorderListener stays null.
        try {
            onReorderListener = (OnReorderListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in the client screens opened from here show up.
        refreshData();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Coming back while still in reorder mode drops the mode without saving; the refresh
            // below then reloads the stored order, so any unsaved drags are discarded.
            if (isReorder) {
                isReorder = false;
                adapter.setMoved(false);
                adapter.notifyDataSetChanged();
                listView.setLongClickable(true);
                // sc exists only after a reorder has started, so one is built here just to switch
                // sorting off.
                if(sc == null){
                    sc = new SectionController(listView, adapter);
                }
                sc.setSortEnabled(false);
            }
            refreshData();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientList = new ArrayList<Map<String, Object>>();
       sp =  Utils.getSharedPreferences(getActivity());
       showQuickView = sp.getInt("quickview",1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clients_layout, null);

        no_client_ll = view.findViewById(R.id.no_client_ll);

        listView = view.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        adapter = new ClientsAdapter(context);

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In reorder mode a tap must not open a client. Otherwise the row's uuid, name and
                // _id go to ClientEntryActivity as a Bundle under "client_data", with _id parsed
                // from its text form into an int.
                if (!isReorder) {
                    String uuid = clientList.get(position).get("uuid").toString();
                    String name = clientList.get(position).get("clientName").toString();
                    int clientId = Integer.parseInt(clientList.get(position).get("_id").toString());
                    Bundle data = new Bundle();
                    data.putString("uuid", uuid);
                    data.putString("name", name);
                    data.putInt("_id", clientId);
                    Intent intent = new Intent();
                    intent.putExtra("client_data", data);
                    intent.setClass(getActivity(), ClientEntryActivity.class);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a three-option menu for the pressed row; position is captured here and
                // read again when an option is clicked.
                if (!isReorder) {
                    View dialogview = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(dialogview);
                    TextView editTv = dialogview.findViewById(R.id.edit_tv);
                    TextView deleteTv = dialogview.findViewById(R.id.delete_tv);
                    TextView reorderTv = dialogview.findViewById(R.id.reorder_tv);
                    editTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Unlike a tap, editing passes only uuid and name, not _id.
                            String uuid = clientList.get(position).get("uuid").toString();
                            String name = clientList.get(position).get("clientName").toString();
                            Bundle data = new Bundle();
                            data.putString("uuid", uuid);
                            data.putString("name", name);
                            Intent intent = new Intent();
                            intent.putExtra("client_data", data);
                            intent.setClass(getActivity(), EditClientActivity.class);
                            startActivity(intent);
                        }
                    });
                    deleteTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Delete this client will also delete all the entries and invoices associated with it!")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The client is deleted in the database by uuid and
                                            // removed from clientList at the same position, so the
                                            // adapter rows stay aligned without a reload. clientId
                                            // is read before the removal because the notification
                                            // is closed by that id.
                                            String uuid = clientList.get(position).get("uuid").toString();
                                            int clientId = Integer.parseInt(clientList.get(position).get("_id").toString());
                                            ClientsDao.deleteClient(context, uuid);
                                            clientList.remove(position);
                                            adapter.setAdapterData(clientList);
                                            adapter.notifyDataSetChanged();
                                            if (showQuickView == 1){
                                                NotificationService.closeNotification(getActivity(), clientId);
                                            }
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            builder.create().show();
                        }
                    });
                    reorderTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Entering reorder mode: the host is told, rows switch to their
                            // movable form and long press is turned off. A new SectionController
                            // is installed as float view manager and touch listener so drags start
                            // from a row's handle, and onDrop applies each move.
                            isReorder = true;
                            onReorderListener.onReorderListener();
                            adapter.setMoved(true);
                            adapter.notifyDataSetChanged();
                            listView.setLongClickable(false);
                            sc = new SectionController(listView, adapter);
                            sc.setSortEnabled(true);
                            listView.setDropListener(onDrop);
                            listView.setFloatViewManager(sc);
                            listView.setOnTouchListener(sc);
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();

                }
                // Always consumes the long press so a plain item click does not also fire for it.
                return true;
            }
        });

        return view;
    }


    /**
     * Runs the query off the main thread. Calls made while a load is running wait in the
     * executor's queue, so results arrive in the order they were requested.
     */
    public void refreshData() {
        myThread.execute(new Runnable() {
            @Override
            public void run() {
                // The new list travels in the message. The handler makes it clientList together
                // with the adapter's rows, so a row's position always indexes the row shown.
                handler.obtainMessage(-1, ClientsDao.getClientsList(context, MyApplication.userId)).sendToTarget();
            }
        });

    }

    /**
     * Single-thread executor, so loads never overlap; shut down in onDestroy.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message replaces clientList with the loaded list, so drags that were not saved
            // to the database are replaced by the stored data.
            clientList = (List<Map<String, Object>>) msg.obj;
            // An empty result shows the placeholder and empties the list.
            adapter.setAdapterData(clientList);
            adapter.notifyDataSetChanged();
            if (clientList.size() > 0) {

                no_client_ll.setVisibility(View.GONE);
            } else {
                no_client_ll.setVisibility(View.VISIBLE);
            }
        }
    };
    private SectionController sc;

    /**
     * Moves a dragged row. For rows [A, B, C], drop(0, 2) removes A to give [B, C], then inserts
     * it at index 2 to give [B, C, A]. Only clientList changes here; the order is stored when
     * onSaveOrderListener runs.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Map<String, Object> newItem = clientList.remove(from);
                clientList.add(to, newItem);
                adapter.setAdapterData(clientList);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Drag controller for reorder mode: a drag starts only from a row's move_iv view, and the
     * image being dragged is a fresh row built by the adapter.
     */
    public class SectionController extends DragSortController {

        DragSortListView mDslv;
        private ClientsAdapter mAdapter;
        private int origHeight = -1;


        public SectionController(DragSortListView dslv, ClientsAdapter adapter) {
            super(dslv);
            setDragHandleId(R.id.move_iv);
            mDslv = dslv;
            mAdapter = adapter;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Position of the row whose drag handle was touched; the base controller uses it to
            // decide whether a drag starts.
            int res = super.dragHandleHitPosition(ev);

            mDslv.getWidth();

            return res;
        }

        @Override
        public View onCreateFloatView(int position) {
            // A null convertView makes the adapter build a new view rather than reuse a visible
            // row.
            return mAdapter.getView(position, null, mDslv);
        }

        /**
         * Empty override: nothing is done when the float view is dropped.
         */
        @Override
        public void onDestroyFloatView(View floatView) {
        }

        /**
         * Empty override: the float view is not changed as it moves.
         */
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        }
    }


    /**
     * Writes the given order to the clients table, giving each row's reorder column its list
     * index. For ids [7, 3, 12], client 7 gets 0, client 3 gets 1 and client 12 gets 2. Runs
     * synchronously on the caller's thread.
     */
    public void clientSort(List<Map<String, Object>> clients) {
        int count = clients.size();

        SQLiteDatabase db;
        SQLiteHelper helper = SQLiteHelper.getInstance(context);
        // The ids are collected first, so the update loop only has to bind strings.
        String[] ids = new String[clients.size()];
        int n = 0;
        for (Map<String, Object> client : clients) {
            String clientId = client.get("_id").toString();
            ids[n] = clientId;
            n++;
        }
        db = helper.getReadableDatabase();
        // All updates run in one transaction, so they commit together. If any update throws,
        // endTransaction runs without setTransactionSuccessful, and none of the updates are kept.
        db.beginTransaction();
        try {
            for (int i = 0; i < count; i++) {
                ContentValues values = new ContentValues();
                values.put("reorder", i);
                db.update("clients", values, "_id = ?", new String[]{ids[i]});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public void changeListClient(int ifHavaAd) {
                // 判断是否要适配底部的广告条
        if (ifHavaAd==1) {
            layoutParams =
                    (RelativeLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0,
                    MyApplication.layoutAdH);
            listView.setLayoutParams(layoutParams);
        } else {
            layoutParams =
                    (RelativeLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0,0);
            listView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onSaveOrderListener() {
            isReorder = false;
            adapter.setMoved(false);
            adapter.notifyDataSetChanged();
            listView.setLongClickable(true);
        if(sc == null){
            sc = new SectionController(listView, adapter);
        }
            sc.setSortEnabled(false);

            // 调用方法 保存当前的排序.
            clientSort(clientList);
    }


    @Override
    public void onDataSyncListener() {
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader from taking new loads; a load that is already queued still runs.
        myThread.shutdown();
    }
}
