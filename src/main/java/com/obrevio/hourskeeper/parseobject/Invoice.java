/*
 * Maps a Parse "Invoice" record to typed accessors. Money amounts (balance due, discount, paid,
 * subtotal, tax, total) are stored as strings and parsed to doubles on read, with 0 for missing or
 * unparsable values. Dates read as epoch milliseconds, with 0 when absent. Every setter except
 * setSync_status ignores null, so stored values are never cleared through them, and getQuery
 * starts typed queries over the class.
 */
package com.obrevio.hourskeeper.parseobject;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Invoice")
public class Invoice extends ParseObject {

	public Invoice(){

	}
	
	public long getAccessDate() {
		Date accessDate = getDate("accessDate");
		if (accessDate != null) {
			return accessDate.getTime();
		}
		return 0;
	}

	/**
	 * Unlike the setAccessDate in Clients, null is skipped here instead of being replaced by the
	 * current time.
	 */
	public void setAccessDate(Date value) {
		if (value != null) {
			put("accessDate", value);
		}
	}
	
	/**
	 * Example: "100.25" gives 100.25, while "1,000" fails Double.parseDouble, prints its stack
	 * trace and returns 0.
	 */
	public double getBalanceDue() {
		String balanceDue = getString("balanceDue");
		if (balanceDue != null) {
			try {
				return Double.parseDouble(balanceDue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setBalanceDue(String value) {
		if (value != null) {
			put("balanceDue", value);
		}
	}
	
	/**
	 * The client is held as a plain string, not as a pointer to a Clients record.
	 */
	public String getClient() {
		return getString("client");
	}
	
	public void setClient(String value) {
		if (value != null) {
			put("client", value);
		}
	}
	
	public double getDiscount() {
		String discount = getString("discount");
		if (discount != null) {
			try {
				return Double.parseDouble(discount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setDiscount(String value) {
		if (value != null) {
			put("discount",value);
		}
	}
	
	/**
	 * Returns 0 when no due date is stored.
	 */
	public long getDueDate() {
		Date dueDate = getDate("dueDate");
		if (dueDate != null) {
			return dueDate.getTime();
		}
		return 0;
	}
	
	public void setDueDate(Date value) {
		if (value != null) {
			put("dueDate",value);
		}
	}
	
	public String getInvoiceNO() {

		return getString("invoiceNO");
	}
	
	/**
	 * Writes key "invoiceNO", the same key getInvoiceNO reads, though the two method names differ
	 * in capitalisation.
	 */
	public void setInvoiceNo(String value) {

		if (value != null) {
			put("invoiceNO",value);
		}
	}
	
	public String getMessage() {

		return getString("message");
	}
	
	public void setMessage(String value) {

		if (value != null) {
			put("message", value);
		}
	}
	
	public double getPaidDue() {
		String paidDue = getString("paidDue");
		if (paidDue != null) {
			try {
				return Double.parseDouble(paidDue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setPaidDue(String value) {
		if (value != null) {
			put("paidDue", value);
		}
	}
	
	public double getSubtotal() {
		String subtotal = getString("subtotal");
		if (subtotal != null) {
			try {
				return Double.parseDouble(subtotal);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setSubtotal(String value) {
		if (value != null) {
			put("subtotal", value);
		}
	}
	
	/**
	 * getInt gives 0 when sync_status is absent.
	 */
	public int  getSync_status() {
        return getInt("sync_status");
    }

	/**
	 * The only setter here with no null check; the Number is passed to put as given.
	 */
	public void setSync_status(Number  value) {
		
		put("sync_status", value);
	}
	
	public double getTax() {
		String tax = getString("tax");
		if (tax != null) {
			try {
				return Double.parseDouble(tax);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setTax(String value) {
		if (value != null) {
			put("tax", value);
		}
	}
	
	public String getTerms() {
		return getString("terms");
	}
	
	public void setTerms(String value) {
		if (value != null) {
			put("terms", value);
		}
	}
	
	public String getTitle() {
		return getString("title");
	}
	
	public void setTitle(String value) {
		if (value != null) {
			put("title", value);
		}
	}
	
	public double getTotalDue() {
		String totalDue = getString("totalDue");
		if (totalDue != null) {
			try {
				return Double.parseDouble(totalDue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setTotalDue(String value) {
		if (value != null) {
			put("totalDue", value);
		}
	}
	
	public String getUuid() {
		return  getString("uuid");
	}
	
	public void setUuid(String value) {
		if (value != null) {
			put("uuid", value);
		}
	}
	
	/**
	 * The author is a ParseUser pointer stored under key "parse_User".
	 */
	public ParseUser getAuthor() {
		return getParseUser("parse_User");
	}

	public void setAuthor(ParseUser user) {

		if (user != null) {
			put("parse_User", user);
		}

	}
	
	/**
	 * Named getQuery here but getParseQuery in Clients; both return a query typed to their own
	 * class.
	 */
	public static ParseQuery<Invoice> getQuery() {
	    return ParseQuery.getQuery(Invoice.class);
	  }

}
