/*
 * Holds one shared list of clock records, each a string-keyed map, in a lazily created single
 * instance that callers read and replace through the getter and setter.
 */
package com.obrevio.hourskeeper.tool;

import java.util.List;
import java.util.Map;

public class DataStore {
    private List<Map<String, Object>> clockDataList;
    private static DataStore instance;

    public static DataStore getInstance() {
        // Locking on the class stops two threads from both seeing null and building separate
        // instances.
        synchronized (DataStore.class) {
            if (instance == null) {
                instance = new DataStore();
            }
        }
        return instance;
    }

    public List<Map<String, Object>> getClockDataList() {
        return clockDataList;
    }

    public void setClockDataList(List<Map<String, Object>> clockDataList) {
        this.clockDataList = clockDataList;
    }

}
