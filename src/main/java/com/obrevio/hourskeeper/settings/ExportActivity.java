package com.obrevio.hourskeeper.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.EditProfileActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.tool.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Exports the live time entries as CSV and offers the file to share. Started from the settings
 * for all clients of the user, or from a client's pay period with the extra "clientUuid" for that
 * client only. The columns are those of the entry screens, with pay and overtime worked out as in
 * the pay period list; times follow the 24-hour and date format settings.
 */
public class ExportActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientUuid = getIntent().getStringExtra("clientUuid");
        SharedPreferences sp = Utils.getSharedPreferences(this);
        int use24 = sp.getInt("use24", 0);
        int intDate = sp.getInt("intDate", 0);

        StringBuilder csv = new StringBuilder(
                "Client,Start,End,Break,Worked,Overtime,Rate,Pay,Paid,Notes\n");
        Cursor cursor = ClientsDao.getClientData(this, MyApplication.userId);
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            if (clientUuid != null && !clientUuid.equals(uuid)) {
                continue;
            }
            List<Map<String, Object>> entries = EntryDao.getEntryWithPaidDuringTime(this, uuid, 0, Long.MAX_VALUE);
            for (Map<String, Object> map : entries) {
                String[] fields = {
                        (String) map.get("clientName"),
                        Utils.pdfDateString((Long) map.get("startTime"), use24, intDate),
                        Utils.pdfDateString((Long) map.get("endTime"), use24, intDate),
                        (String) map.get("breakTime"),
                        (String) map.get("worked"),
                        (String) map.get("overTime"),
                        Utils.myFormat(map.get("rate").toString()),
                        Utils.myFormat(map.get("paid").toString()),
                        map.get("isPaid").toString().equals("1") ? "Yes" : "No",
                        (String) map.get("notes")};
                for (int i = 0; i < fields.length; i++) {
                    csv.append(i == 0 ? "" : ",").append(Utils.turnStrForCSV(fields[i]));
                }
                csv.append("\n");
            }
        }
        cursor.close();

        // Under the files dir, which the FileProvider shares (provider_paths "files").
        File file = new File(getFilesDir(), "hourskeeper/Export/entries.csv");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(csv.toString().getBytes("UTF-8"));
            out.close();
            Uri uri = FileProvider.getUriForFile(this, EditProfileActivity.FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/csv");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "HoursKeeper Entries");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Export Entries"));
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showToast(this, "Export failed.");
        }
        finish();
    }
}
