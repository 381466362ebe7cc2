package com.obrevio.hourskeeper.invoices;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the invoice list: a section header (type 0) or an invoice (type 1) with its data.
 */
public class InvoiceItem {
    public int type;
    public boolean isPaid;
    private Map<String, Object> map = new HashMap<String, Object>();

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
