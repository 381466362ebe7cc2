/*
 * Maps a Parse "Invoiceproperty" record, a named, priced entry whose "invoice" key holds a string
 * reference. Price is stored as a string and parsed to a double, giving 0 on failure. Quantity,
 * tax and sync status are Parse numbers read with getInt.
 */
package com.obrevio.hourskeeper.parseobject;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Invoiceproperty")
public class Invoiceproperty extends ParseObject{

	public Invoiceproperty() {
	}
	
	public long getAccessDate() {
		Date accessDate = getDate("accessDate");
		if (accessDate != null) {
			return accessDate.getTime();
		}
		return 0;
	}
	
	public void setAccessDate(Date value) {
		if (value != null) {
			
			put("accessDate", value);
		}
	}
	
	public String getInvoice() {
		return getString("invoice");
	}
	
	public void setInvoice(String value) {
		if (value != null) {
			put("invoice", value);
		}
	}
	
	public String getName() {
		return getString("name");
	}
	
	public void setName(String value) {
		if (value != null) {
			put("name", value);
		}
	}
	
	/**
	 * Example: "4.5" gives 4.5, while a missing or non-numeric price gives 0.
	 */
	public double getPrice() {
		String price = getString("price");
		if (price != null) {
			try {
				return Double.parseDouble(price);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setPrice(String value) {
		if (value != null) {
			put("price",value);
		}
	}

	/**
	 * getInt returns 0 when quantity is absent, and a fractional number stored here reads back
	 * truncated.
	 */
	public int getQuantity() {
		return this.getInt("quantity");
	}
	
	public void setQuantity(Number value) {
		
		put("quantity", value);
	}
	
	public int  getSync_status() {
        return getInt("sync_status");
    }

	public void setSync_status(Number value) {
		
		put("sync_status", value);
	}
	
	/**
	 * Unlike the tax in Invoice, tax here is a Parse number read as an int, not a parsed string.
	 */
	public int getTax() {
		return this.getInt("tax");
	}

	public void setTax(Number value) {

		put("tax", value);
	}
	
	public String getUuid() {
		return getString("uuid");
	}

	public void setUuid(String value) {

		if (value != null) {
			put("uuid", value);
		}
	}
	
	public ParseUser getAuthor() {
		return getParseUser("parse_User");
	}

	public void setAuthor(ParseUser user) {

		if (user != null) {
			put("parse_User", user);
		}

	}
	
	public static ParseQuery<Invoiceproperty> getQuery() {
	    return ParseQuery.getQuery(Invoiceproperty.class);
	  }
}
