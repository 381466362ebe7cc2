/*
 * Shows the user's invoices in a pinned-section list split into an unpaid section and a paid
 * section, each led by a header row. refreshData loads the invoices on a single background thread,
 * adds client names, sorts each invoice into a section and passes the three lists to handler. The
 * handler swaps them into the fields and updates the adapter on its own thread. The list reloads
 * when the view is created, on later resumes, when the fragment is shown again and when a data
 * sync callback arrives. A tap opens the invoice in SubjectActivity, first asking for storage
 * write permission on older platform versions. A long press offers edit, which opens
 * EditInvoiceActivity, or delete, which removes the invoice from the database and patches the
 * lists in place without reloading.
 */
package com.obrevio.hourskeeper.invoices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.obrevio.hourskeeper.Interface.OnAdInvoicesInterface;
import com.obrevio.hourskeeper.Interface.OnDataSyncListener;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.InvoicesDao;
import com.obrevio.hourskeeper.tool.Utils;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InvoicesFragment extends Fragment implements OnDataSyncListener, OnAdInvoicesInterface {
    /**
     * Shown in place of rows whenever dataList is empty.
     */
    private LinearLayout no_data;
    /**
     * Rows in display order: an optional unpaid header and unpaid rows, then an optional paid
     * header and paid rows. Tap and long-press positions index straight into it.
     */
    private ArrayList<InvoiceItem> dataList;
    /**
     * Unpaid invoice maps in display order. Delete uses its size to work out where the paid
     * section starts in dataList.
     */
    private ArrayList<Map<String, Object>> unPaidLsit;
    private ArrayList<Map<String, Object>> paidList;

    private Activity activity;

    private PinnedSectionListView listView;
    private InvoiceAdapter adapter;
    private LayoutParams layoutParams;
    private Context context;
    /**
     * Request code for the runtime permission request; the one below goes to the app settings
     * screen and comes back in onActivityResult.
     */
    private final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE=122;
    private final int SET_PERMISSIONS_WRITE_EXTERNAL_STORAGE=132;

    /**
     * False until the first onResume, so that resume skips the refresh onCreateView has already
     * started.
     */
    private Boolean isResum=false;
    /**
     * List position of the last tap, reused to open that row once permission is granted.
     */
    private int clickPosition=0;

    private SharedPreferences sp;

    /**
     * Cleared when a background refresh starts and set again when handler delivers its lists; taps
     * on an empty list start a refresh only while it is true.
     */
    private Boolean isRefesum=true;


    /**
     * In androidx the super call invokes onAttach(Activity) below when the host is an activity, so
     * this assignment runs last and leaves context as the passed context rather than the
     * application context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Keeps the host activity, which the permission calls need; the application context it stores
     * is replaced by the caller above when reached through it.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context= activity.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, for example returning from the edit or subject screens, reload so that
        // changes made there appear.
        if(isResum){
            refreshData();
        }else {
            isResum=true;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again after being hidden.
        if(!hidden){
            refreshData();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unPaidLsit = new ArrayList<Map<String, Object>>();
        paidList = new ArrayList<Map<String, Object>>();
        dataList = new ArrayList<InvoiceItem>();
        // Holds the permission prompt flags read and written by the click listener and the
        // permission result.
        sp = Utils.getSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invoices_layout, null);
        no_data = view.findViewById(R.id.no_data);
        listView = view.findViewById(R.id.listview);
        listView.setShadowVisible(false);
        adapter = new InvoiceAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With no rows loaded, a tap acts as a retry unless a refresh is already in
                // progress.
                if(dataList.size()==0){
                    if(isRefesum){
                        refreshData();
                    }
                }else {
                    clickPosition=position;
                    // Above Android S the storage permission is not checked and the invoice opens
                    // directly.
                    if(Build.VERSION.SDK_INT >Build.VERSION_CODES.S){
                        jumpToSubject(position);
                    }else{
                        boolean isPermission= Utils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(isPermission){
                            jumpToSubject(position);
                        }else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                                sp.edit().putBoolean("dialog_permissions_READ_EXTERNAL_STORAGE", true).commit();

                                if (!(sp.getBoolean("dialog_permissions_READ_EXTERNAL_STORAGE",false))) {
                                    showDialogToSettingPermission("To store generated file in your phone, please go to Settings and " +
                                            "turn on permission for Storage. Hours Keeper needs that permission to read & write internal storage.", SET_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                                }
                                Log.e("Tag", "00000000000");
                            } else {
                                // Requests again, and also offers the settings dialog when the
                                // stored flag is already true; only the rationale branch above
                                // sets that flag first.
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                                if (sp.getBoolean("dialog_permissions_READ_EXTERNAL_STORAGE", false)) {
                                    sp.edit().putBoolean("dialog_permissions_READ_EXTERNAL_STORAGE", true).commit();
                                    showDialogToSettingPermission("To store generated file in your phone, please go to Settings and " +
                                            "turn on permission for Storage. Hours Keeper needs that permission to read & write internal storage.", SET_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                                }
                                Log.e("Tag", "11111111111");

                            }
                        }

                    }




                }

            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Same retry on an empty list as for a plain tap.
                if(dataList.size()==0){
                    if(isRefesum){
                        refreshData();
                    }
                }else if (!dataList.get(position).getMap().isEmpty()) {
                    // Header rows have an empty map and open no edit/delete dialog.
                    final Map<String, Object> map = dataList.get(position).getMap();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View mView = LayoutInflater.from(context).inflate(R.layout.edit_delete_dialog, null);
                    builder.setView(mView);
                    final Dialog dialog = builder.create();
                    dialog.show();
                    TextView edit = mView.findViewById(R.id.edit);
                    TextView delete = mView.findViewById(R.id.delete);

                    edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The edit screen gets the row id plus the client's uuid and name.
                            long _id = Long.parseLong(map.get("_id").toString());
                            String clientUuid = map.get("clientUuid").toString();
                            String clientName = map.get("clientName").toString();
                            Intent intent = new Intent();
                            intent.putExtra("invoiceId", _id);
                            intent.putExtra("clientUuid", clientUuid);
                            intent.putExtra("clientName", clientName);
                            intent.setClass(context, EditInvoiceActivity.class);
                            startActivity(intent);
                        }
                    });
                    delete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AlertDialog.Builder mbuilder;
                            mbuilder = new AlertDialog.Builder(context);

                            mbuilder.setTitle("Notice")
                                    .setMessage(context.getResources().getString(R.string.notice_to_delete_invoice))
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    String uuid = map.get("uuid").toString();
                                    // Deletes from the database, then patches the three lists so
                                    // the screen updates without a reload.
                                    InvoicesDao.deleteInvoiceByUuid(context, uuid);
                                    dataList.remove(position);
                                    // Example: with 2 unpaid and 3 paid, dataList is [H, u0, u1,
                                    // H, p0, p1, p2]. A long press at 2 gives u1 at 2 - 1 = 1; at
                                    // 5 it falls to the paid branch. Headers never get here,
                                    // because their maps are empty.
                                    if (position <= unPaidLsit.size()) {
                                        unPaidLsit.remove(position - 1);
                                        if(unPaidLsit.size()<=0){
                                            // Once the unpaid section is empty its header, always
                                            // at index 0, is removed too.
                                            dataList.remove(0);
                                        }
                                    } else {
                                        if(unPaidLsit.size()<=0){
                                            // With no unpaid section the paid header is at 0, so
                                            // paid rows begin at position 1.
                                            paidList.remove(position - 1);
                                        }else{
                                            // Skips the unpaid header, the unpaid rows and the
                                            // paid header: position 5 with 2 unpaid gives 5 - 2 -
                                            // 2 = 1, which is p1.
                                            paidList.remove(position - unPaidLsit.size() - 2);
                                        }
                                        if(paidList.size()<=0){
                                            // An empty paid section leaves its header as the last
                                            // row, so that row is dropped.
                                            dataList.remove(dataList.size()-1);
                                        }
                                    }
                                    if (dataList.size() <= 0) {
                                        no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        no_data.setVisibility(View.GONE);
                                    }
                                    adapter.setUnPaidListSize(unPaidLsit.size(),paidList.size());
                                    adapter.setAdapterData(dataList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            AlertDialog alertDialog=mbuilder.create();
                            alertDialog.show();

                        }
                    });
                }
                // Returning true consumes the long press, so no click is reported after it.
                return true;
            }
        });
        refreshData();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is examined, and a toast appears only when the settings request code
        // returns with the permission now held.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if(requestCode ==SET_PERMISSIONS_WRITE_EXTERNAL_STORAGE){
                    if(Utils.hasPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        Toast.makeText(context, "Set permission successfully.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked: any grant opens the row saved in clickPosition, and the
        // outcome is stored as 2 for granted or 1 for denied.
        if(grantResults.length>0&& grantResults[0]==PackageManager.PERMISSION_GRANTED){
            jumpToSubject(clickPosition);
            sp.edit().putInt("is_permissions_choose_photo",2).commit();
        }else {
            sp.edit().putInt("is_permissions_choose_photo",1).commit();
        }
    }

    private void jumpToSubject(int position){
        Map<String, Object> map = dataList.get(position).getMap();
        // Header rows carry an empty map and open nothing.
        if (!(map.isEmpty())) {
            long _id = Long.parseLong(map.get("_id").toString());
            String clientUuid = map.get("clientUuid").toString();
            String uuid = map.get("uuid").toString();
            String title = map.get("title").toString();
            Intent intent = new Intent();
            intent.putExtra("clientUuid", clientUuid);
            intent.putExtra("uuid", uuid);
            intent.putExtra("_id", _id);
            intent.putExtra("title", title);
            intent.putExtra("isPaid", dataList.get(position).isPaid);
            intent.setClass(context, SubjectActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds all three lists anew, in locals of the same names, on the single background thread,
     * then posts them to handler, which puts them in place and updates the list on the handler's
     * thread. Until then the rows shown and the lists the taps read stay as they were.
     */
    public void refreshData() {
        myThread.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<Map<String, Object>> paidList = new ArrayList<Map<String, Object>>();
                ArrayList<Map<String, Object>> unPaidLsit = new ArrayList<Map<String, Object>>();
                ArrayList<InvoiceItem> dataList = new ArrayList<InvoiceItem>();
                // Set on the executor thread, so taps on an empty list stop starting refreshes
                // from here until handler runs.
                isRefesum=false;
                List<Map<String, Object>> list = InvoicesDao.getAllInvoice(context, MyApplication.userId);
                for (Map<String, Object> map : list) {
                    String clientUuid = map.get("clientUuid").toString();
                    double totalDue = Double.parseDouble(map.get("totalDue").toString());
                    double paidDue = Double.parseDouble(map.get("paidDue").toString());

                    // When no client row is found, the map gets no clientName and totalDue keeps
                    // its loaded value instead of the parsed double.
                    Cursor clientData = ClientsDao.getClientDataByUuid(context, clientUuid);
                    if(clientData.getCount()>0){
                        clientData.moveToFirst();
                        String clientName = clientData.getString(clientData
                                .getColumnIndex("clientName"));
                        map.put("clientName", clientName);
                        map.put("totalDue", totalDue);
                    }
                    clientData.close();
                    // Example: paidDue 0 is always unpaid, even when totalDue is 0, because
                    // paidDue must be above zero. Otherwise paidDue is compared with
                    // Utils.numFormate applied to totalDue's text.
                    double roundedTotalDue=Utils.numFormate(totalDue+"");
                    if (paidDue > 0 && paidDue >= roundedTotalDue) {
                        map.put("isPaid", 1);
                        paidList.add(map);
                    } else {
                        map.put("isPaid", 0);
                        unPaidLsit.add(map);
                    }
                }

                // Each section gets a type 0 header only when it has rows; its isPaid tells the
                // adapter which section it heads.
                if (unPaidLsit.size() > 0) {
                    InvoiceItem sectionHeader = new InvoiceItem();
                    // 0: section header
                    sectionHeader.type = 0;
                    sectionHeader.isPaid=false;
                    dataList.add(sectionHeader);

                    for (Map<String, Object> map : unPaidLsit) {
                        InvoiceItem invoiceItem = new InvoiceItem();
                        // 1: invoice row
                        invoiceItem.type = 1;
                        invoiceItem.setMap(map);
                        invoiceItem.isPaid=false;
                        dataList.add(invoiceItem);
                    }
                }

                if (paidList.size() > 0) {
                    InvoiceItem sectionHeader = new InvoiceItem();
                    sectionHeader.type = 0;
                    sectionHeader.isPaid=true;
                    dataList.add(sectionHeader);

                    for (Map<String, Object> map : paidList) {
                        InvoiceItem invoiceItem = new InvoiceItem();
                        invoiceItem.type = 1;
                        invoiceItem.setMap(map);
                        invoiceItem.isPaid=true;
                        dataList.add(invoiceItem);
                    }
                }
                // The lists built here go only through the message, so nothing shared is changed
                // on this thread.
                handler.obtainMessage(-1, new Object[]{unPaidLsit, paidList, dataList}).sendToTarget();
            }
        });
    }


    /**
     * Created with no Looper argument, so it uses the Looper of the thread that constructs the
     * fragment. The message code is ignored; msg.obj holds the unpaid, paid and shown lists.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object[] lists = (Object[]) msg.obj;
            unPaidLsit = (ArrayList<Map<String, Object>>) lists[0];
            paidList = (ArrayList<Map<String, Object>>) lists[1];
            dataList = (ArrayList<InvoiceItem>) lists[2];
            // Allows empty-list taps to start refreshes again.
            isRefesum=true;
            if (dataList.size() <= 0) {
                no_data.setVisibility(View.VISIBLE);
            } else {
                no_data.setVisibility(View.GONE);
            }
            // The adapter gets both section sizes along with the rows.
            adapter.setUnPaidListSize(unPaidLsit.size(),paidList.size());
            adapter.setAdapterData(dataList);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * One worker thread, so refreshes run one at a time in the order requested, and each later
     * result replaces the earlier one when handled.
     */
    ExecutorService myThread = Executors.newSingleThreadExecutor();



    @Override
    public void onDataSyncListener() {
        // A finished data sync reloads the list the same way as a resume.
        refreshData();
    }

    /**
     * The code is passed on to startActivityForResult, so returning from settings lands in
     * onActivityResult with that request code.
     */
    private void showDialogToSettingPermission(String message, final int code){
        AlertDialog.Builder mbuilder;
        mbuilder = new AlertDialog.Builder(context);
        mbuilder.setTitle("Request Permissions")
                .setMessage(message)
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                }).setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page in system settings.
                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                startActivityForResult(localIntent, code);
            }
        });
        AlertDialog alertDialog=mbuilder.create();
        alertDialog.show();

    }


    @Override
    public void changeListInvoices(int isLoadInvoicesNativeAd) {
        // A value of 1 adds a bottom margin of MyApplication.layoutAdH to make room for the ad,
        // and any other value removes it. The cast requires the list's parent to be a
        // RelativeLayout.
        if(isLoadInvoicesNativeAd==1){
            layoutParams = (LayoutParams) listView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, MyApplication.layoutAdH);
            listView.setLayoutParams(layoutParams);
        }else{
            layoutParams = (LayoutParams) listView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            listView.setLayoutParams(layoutParams);
        }
    }

}
