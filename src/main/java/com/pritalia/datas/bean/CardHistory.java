/*
 * Holds one card history entry: a display label, a date parsed from a timestamp string, an amount
 * kept as a digit string and shown with a decimal comma, and a credit flag set from a boolean or
 * derived from an operation-type string.
 */
package com.pritalia.datas.bean;

import com.pritalia.helper.Logger;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CardHistory implements Serializable {
	
	private static Logger logger = Logger.getLogger(CardHistory.class);
	
	private String label;
	private Date date = null;
	private String montant;
	private boolean credit;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		// The regex matches one literal backslash, so each backslash in the label becomes a CRLF
		// line break.
		if (label != null)
			label = label.replaceAll("\\\\", "\r\n");
		
		this.label = label;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(String date) {
		if (date!=null) {
			// The pattern expects milliseconds and a numeric zone offset such as "+0100". On a
			// ParseException the error is logged and date keeps its previous value, null at first.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			try {
				this.date = sdf.parse(date);
			} catch (ParseException e) {
				logger.e(e.getMessage(), e);
			}
		}
	}
	public String getMontant() {
		return montant;
	}
	
	public void setMontant(String montant) {
		this.montant = montant;
	}
	
	/**
	 * The last two digits go after the comma, so "1234" gives "12,34" and "50" gives "0,50". A
	 * null amount gives "".
	 */
	public String getMontantFormatted() {
		String ret = "";
		if (montant!=null) {
			if (montant.length()>2)
				ret = montant.substring(0, montant.length()-2);
			else
				ret = "0";
			ret+=","+ montant.substring(Math.max(0,montant.length()-2),montant.length());
		}
		return ret;
	}
	public boolean isCredit() {
		return credit;
	}
	public void setCredit(boolean credit) {
		this.credit = credit;
	}
	
	public void setCredit(String str) {
		// Any other value, including null, sets credit to false.
		if ("CHARGEMENT".equals(str))
			credit = true;
		else
			credit = false;
	}

}
