package com.obrevio.hourskeeper.invoices;

import com.obrevio.hourskeeper.BaseAppCompatActivity;

/** SKELETON: to be written. */
public class EditInvoiceActivity extends BaseAppCompatActivity {
}
