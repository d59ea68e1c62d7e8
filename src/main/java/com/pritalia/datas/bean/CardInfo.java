/*
 * Holds one card's number, expiry, balance and status flags. Setting the number also derives the
 * masked form, and setting a four-character expiry rewrites it as month/four-digit year.
 * getCardValidity then reads that rewritten form back to build a calendar 18 months before the
 * expiry. Equality and hashing depend only on the card number.
 */
package com.pritalia.datas.bean;

import com.pritalia.helper.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CardInfo implements Serializable {
	
	private static Logger logger = Logger.getLogger(CardInfo.class);
	
	private String cardNumber;
	private String cardNumberEscaped;
	private String cardExpiryDate;
	private String realTimeBalance;
	
	private boolean activated = false;
	private boolean blocked = false;
	private Object realTimeBalanceFormated;
	
	public CardInfo() {
		
	}

	public String getCardNumber() {
		return cardNumber;
	}
	public String getCardNumberEscaped() {
		return cardNumberEscaped;
	}

	/**
	 * cardNumberEscaped is recomputed on every set, so it always matches the current number.
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		escapeCardNumber();
	}
	
	/**
	 * Keeps the first six and last three characters and masks the rest, e.g. "1234567890123456"
	 * becomes "1234 56XX  XXXX X456". A number that is null or shorter than 16 characters leaves
	 * the masked form null.
	 */
	private void escapeCardNumber() {
		if (cardNumber!=null&&cardNumber.length()>=16) {
			String tmpCard = cardNumber.substring(0, 4);
			tmpCard +=" ";
			tmpCard += cardNumber.substring(4,6);
			tmpCard +="XX  XXXX X";
			tmpCard +=cardNumber.substring(13);
			
			cardNumberEscaped = tmpCard;
		} else {
			cardNumberEscaped = null;
		}
	}

	public String getRealTimeBalance() {
		return realTimeBalance;
	}

	public void setRealTimeBalance(String realTimeBalance) {
		this.realTimeBalance = realTimeBalance;
	}

	public String getCardExpiryDate() {
		return cardExpiryDate;
	}

	/**
	 * A four-character "MMYY" value becomes "MM/20YY", e.g. "0925" becomes "09/2025". Other
	 * lengths are stored unchanged, and null leaves the field as it was.
	 */
	public void setCardExpiryDate(String cardExpiryDate) {
		if (cardExpiryDate!=null) {
			if (cardExpiryDate.length()==4) {
				this.cardExpiryDate = cardExpiryDate.substring(0, 2)+"/20"+cardExpiryDate.substring(2);
			} else {
				this.cardExpiryDate = cardExpiryDate;
			}
		}
		
	}
	
	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case. Null and any other text
	 * give false.
	 */
	public void setActivated(String activatedStr) {
		if (activatedStr!=null) {
			this.activated = Boolean.parseBoolean(activatedStr) ;
		} else {
			this.activated = false;
		}
		
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	public void setBlocked(String blockedStr) {
		if (blockedStr!=null) {
			this.blocked = Boolean.parseBoolean(blockedStr);
		} else {
			this.blocked = false;
		}
		
	}
	
	/**
	 * Same formatting as the card history amount: "1234" gives "12,34" and "50" gives "0,50". A
	 * null balance gives "".
	 */
	public String getRealTimeBalanceFormatted() {
		String ret = "";
		if (realTimeBalance!=null) {
			if (realTimeBalance.length()>2)
				ret = realTimeBalance.substring(0, realTimeBalance.length()-2);
			else
				ret = "0";
			ret+=","+ realTimeBalance.substring(Math.max(0,realTimeBalance.length()-2),realTimeBalance.length());
		}
		return ret;
	}
	
	/**
	 * Renvoie la date de validité de la carte card, format MM/yyyy
	 */
	public Calendar getCardValidity() {
		// Starts at the current date and time. The time of day is not reset when the date fields
		// are set below.
		GregorianCalendar calendarValidity = new GregorianCalendar();
		
		try {
			// l'expiration se termine à la date renseignée : il faut enlever 18 mois pour savoir si la carte est expirée
			if (cardExpiryDate!= null && cardExpiryDate.length()>2) {
				// Reads the month from the first two characters and the year from index 3 onward,
				// so it relies on the "MM/yyyy" form produced by setCardExpiryDate. For "09/2025",
				// year 2025, month field 9 and day 1 are set, then 18 months are subtracted.
				int mois = Integer.parseInt(cardExpiryDate.substring(0,2) ); 
				int annee = Integer.parseInt(cardExpiryDate.substring(3) );
				
				calendarValidity.set(annee, mois, 1);
				
				calendarValidity.add(Calendar.MONTH, -18);
			}
			
		} catch (Exception e) {
			// A malformed expiry is only logged, and the calendar keeps the current date.
			logger.e("", e);
		}
		
		return calendarValidity;
				
	}


	/**
	 * Two cards are equal when their numbers match, or when both numbers are null. Balance, expiry
	 * and flags are ignored. hashCode uses the same field, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CardInfo cardInfo = (CardInfo) o;

		if (cardNumber != null ? !cardNumber.equals(cardInfo.cardNumber) : cardInfo.cardNumber != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return cardNumber != null ? cardNumber.hashCode() : 0;
	}
}
