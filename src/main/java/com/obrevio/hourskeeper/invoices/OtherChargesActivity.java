/*
 * Edits one other charge (name, whole-number quantity, unit price and tax on or off) and returns
 * it to the calling screen through setResult. Intent extras fill the fields in, and a nonzero
 * isUpdate marks an existing entry at position and shows the delete control. Save returns the
 * values in a Bundle under "invoiceproperty", with result code 5 for a new charge and 9 for an
 * update. Delete returns only the position, with code 16.
 */
package com.obrevio.hourskeeper.invoices;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

public class OtherChargesActivity extends BaseAppCompatActivity {
    private String name;
    private int quantity=0;
    private double price=0;
    /**
     * 1 means tax is applied and 0 means it isn't; tapping tax_tv switches between them and its
     * text.
     */
    private int isTaxOn=1;
    private Toolbar toolbar;
    private EditText name_et,quantity_et,price_et;
    private TextView tax_tv,delete_tv;
    /**
     * Replaced in onCreate by the sign at Entity.currencyIndex, which is also the sign stripped
     * from the price on save.
     */
    private String currency= Entity.CURRENCY_SIGN[148];
    /**
     * A position of -1 means the caller gave none.
     */
    private int isUpdate=0,position=-1;
    private RadioGroup radioGroup;
    private RadioButton rb_on,rb_off;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_charges);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("Other Charges");
        setSupportActionBar(toolbar);
        Intent intent=getIntent();
        isUpdate=intent.getIntExtra("isUpdate", 0);
        // Keeps -1 when the extra is absent.
        position=intent.getIntExtra("position", position);
        name=intent.getStringExtra("name");
        quantity=intent.getIntExtra("quantity", 0);
        price=intent.getDoubleExtra("price", 0);
        isTaxOn=intent.getIntExtra("tax", 1);
        name_et=findViewById(R.id.name_et);
        quantity_et=findViewById(R.id.quantity_et);
        price_et=findViewById(R.id.price_et);
        tax_tv=findViewById(R.id.tax_tv);
        delete_tv=findViewById(R.id.delete_tv);

        currency=Entity.CURRENCY_SIGN[Entity.currencyIndex];
        if(isUpdate==0){
            delete_tv.setVisibility(View.GONE);
        }else{
            delete_tv.setVisibility(View.VISIBLE);
        }
        name_et.setText(name);
        // A zero quantity or price leaves the field empty with a hint, so saving an untouched
        // field reads an empty text.
        if(quantity>0){
            quantity_et.setText(quantity+"");
        }else{
            quantity_et.setHint("0");
        }
        if(price>0){
            // The price is shown with the currency sign in front, and save strips that sign again
            // before parsing.
            price_et.setText(currency+price);
        }else{
            price_et.setHint(currency+"0.00");
        }
        if(isTaxOn==1){
            tax_tv.setText("ON");
        }else{
            tax_tv.setText("OFF");
        }
        tax_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTaxOn==1){
                    tax_tv.setText("OFF");
                    isTaxOn=0;
                }else{
                    tax_tv.setText("ON");
                    isTaxOn=1;
                }

            }
        });

        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent=new Intent();
                returnIntent.putExtra("position", position);
                // Code 16 tells the caller to remove the entry at the returned position.
                setResult(16, returnIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.save:
                name=name_et.getText().toString();
                if(quantity_et.getText()!=null){
                    String quantityText=quantity_et.getText().toString();
                    try {
                        // Text that isn't a whole number, such as "2.5" or "", keeps the earlier
                        // quantity from the intent, or 0.
                        quantity= Integer.parseInt(quantityText);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
                if(price_et.getText()!=null){
                    // Removes the currency sign first, so a field showing the sign followed by
                    // 12.5 is passed on as "12.5".
                    price=Utils.numFormate(price_et.getText().toString().replace(currency, ""));

                }
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putInt("quantity", quantity);
                bundle.putDouble("price", price);
                bundle.putInt("tax", isTaxOn);
                bundle.putInt("position", position);
                returnIntent.putExtra("invoiceproperty", bundle);

                if(isUpdate==0){
                    setResult(5, returnIntent);
                }else{
                    // An update without a valid position sets no result before finishing.
                    if(position>=0){
                        setResult(9, returnIntent);
                    }
                }
                OtherChargesActivity.this.finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses focus, including after save or delete.
        Utils.hideKeyboard(this);
    }
}
