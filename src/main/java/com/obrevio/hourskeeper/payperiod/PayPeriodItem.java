package com.obrevio.hourskeeper.payperiod;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the pay period list: a period header (type 0) or a client's period (type 1).
 */
public class PayPeriodItem {
    public int type;
    private Map<String, Object> map = new HashMap<String, Object>();

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
