package com.obrevio.hourskeeper.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientsDaoTest {
    @Test
    public void clientIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        long id = ClientsDao.insertClient(context, "Acme", "555", "a@b.c", "", "", "", 8, "1.5x", 0, "None",
                0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 20, 20, "None", 40, "1.5x", 0, "None",
                1, 1, 0, 0, 0, 0);
        Cursor cursor = ClientsDao.getClientById(context, id);
        cursor.moveToFirst();
        assertEquals("Acme", cursor.getString(cursor.getColumnIndex("clientName")));
        cursor.close();
    }
}
