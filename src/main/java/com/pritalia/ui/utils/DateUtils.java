package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Transform a given date {15/01/2015} to {2015-01-15T00:00:00.000Z} format
	 * @param date date to be converted
	 * @return string
	 */
	public static String formatDate(String date) {
		DateFormat readFormat = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
	    DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	    Date parsedDate = null;
		try {
			parsedDate = readFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    // If parsing fails parsedDate stays null and format throws, so callers must pass a valid
	    // d/M/yyyy string. Example: "5/1/2015" gives "2015-01-05T00:00:00.000Z".
	    return writeFormat.format(parsedDate)+"T00:00:00.000Z";
	}

	public static String formatDate(int day, int month, int year) {
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		// Month is zero-based as Calendar expects, so 0 means January; time-of-day fields keep the
		// current time.
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		Date date = cal.getTime();
		return dateFormat.format(date);
	}
	
	/**
	 * Transform a given date {2015-01-15T00:00:00.000Z} to {15/01/2015} format
	 * @param date date to be converted
	 * @return string
	 */
	public static String reverseFormatDate(String date) {
		// Only the exact midnight UTC suffix is stripped; any other time part makes the parse fail
		// and today's date is returned instead.
		date = date.replace("T00:00:00.000Z", "");
		DateFormat writeFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
	    DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	    Date parsedDate = null;
	    try {
			parsedDate = readFormat.parse(date);
			date = writeFormat.format(parsedDate);
		} catch (ParseException e) {
			e.printStackTrace();
			Calendar cal = Calendar.getInstance();
			date = writeFormat.format(cal.getTime());
		}
	    return date;
	}
	
	/**
	 * Parse date and time into one date
	 * @param date date part
	 * @param time time part
	 * @return parsed date
	 */
	public static Date parseDate(String date, String time) {
		String completeDate = date + " "+ time;
		// Time must be four digits with no separator, e.g. "15/01/2015" and "0930"; null is
		// returned on a parse failure.
		DateFormat readFormat = new SimpleDateFormat("dd/MM/yyyy HHmm", Locale.getDefault());
	    Date parsedDate = null;
		try {
			parsedDate = readFormat.parse(completeDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsedDate;
	}
	
	public static String getTimeInThePast(Context context, long diffInMillis) {
	  long currentTimeMillis = System.currentTimeMillis();
      // Despite its name, diffInMillis is an absolute epoch time, and the result is whole minutes
      // elapsed since it; a future time gives a negative value and takes the first branch.
      long diffInMinutes = (currentTimeMillis-diffInMillis) / 1000 / 60;
      String text;
      if (diffInMinutes < 1) {
          text = context.getString(R.string.label_less_than_one_minute);
      }
      else if (diffInMinutes>=1 && diffInMinutes<60) {
          int number = (int) diffInMinutes;
          if (number!=1) {
              text = context.getString(R.string.android_label_past_time_with_param, number);
          } else {
              String time = context.getString(R.string.android_label_past_time_with_param, number);
              // For exactly one minute the formatted plural label is cut by its last character, so
              // the resource text must end in a one-character plural suffix.
              text = time.substring(0, time.length() - 1);
          }
      }
      else {
          Calendar cal = Calendar.getInstance();
          // Reached only when the time is at least an hour old; the comparisons below are by
          // calendar day in the default time zone, not by 24-hour spans.
          cal.setTimeInMillis(diffInMillis);
          Date odate = cal.getTime();
          Calendar today = Calendar.getInstance();
          Calendar yesterday = Calendar.getInstance();
          yesterday.add(Calendar.DATE, -1);

          // if same day
          if (cal.get(Calendar.DATE) == today.get(Calendar.DATE) &&
              cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
              cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            DateFormat hourDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            text = hourDateFormat.format(odate);
          }
          // if same day yesterday
          else if (cal.get(Calendar.DATE) == yesterday.get(Calendar.DATE) &&
              cal.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) &&
              cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
            DateFormat hourDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            text = context.getString(R.string.label_yesterday_time_with_param, hourDateFormat.format(
                odate));
          } else {
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            DateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // The hour is formatted from the raw millis value here, which SimpleDateFormat accepts
            // as a Number and renders the same as odate.
            text = context.getString(R.string.label_time_with_params, dateFormat.format(odate),
                hourFormat.format(diffInMillis));
          }
      }

      return text;
    }
	
	public static String getTimeInTheFuture(Context context, Date futureDate) {
		
		long currentTime = System.currentTimeMillis();
		long diff = futureDate.getTime() - currentTime; 
		// Integer division truncates toward zero, so 1 h 59 min 59 s gives 1 hour and 59 minutes.
		int hours = (int) (diff / (3600 * 1000));                   
		int minutes = (int) ((diff % (3600 * 1000)) / (60 * 1000));   
		
		String time = "";
		
		if (hours>0) {
			time+= hours + context.getString(R.string.movies_hour)+ " ";
		}
		if (minutes>0) {
			time+= minutes+context.getString(R.string.movies_minutes);
		} else if (minutes==0) {
			time+= "1"+context.getString(R.string.movies_minutes);
		}
		return time;
	}
	
	/**
	 * Check if a date is greater/equals than now
	 * @param date date to be compared
	 * @return true if date to be compared is in the future
	 */
	public static boolean isDateInTheFuture(Date date) {
		long diff = date.getTime() - System.currentTimeMillis(); 
		return diff>=0;
	}
	
	public static boolean isDateToday(Date date) {
	    return android.text.format.DateUtils.isToday(date.getTime());
    }
	
	/**
	 * Get date values from date in a string format like "dd/MM/yyyy"
	 * @param date date string format to be parsed
	 * @return [days, months, years]
	 */
	public static int[] getDateValues(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		int[] dateValues;
		try {
			Date date_ = sdf.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date_);
			int days = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so 1 is added to return months 1 to 12.
			int months = cal.get(Calendar.MONTH)+1;
			int years = cal.get(Calendar.YEAR);
			dateValues = new int[] {days, months, years};
		} catch (ParseException e) {
			e.printStackTrace();
			Calendar cal = Calendar.getInstance();
			dateValues = new int[] {cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR)};
		}
		return dateValues;
	}
	
	/**
	 * Get date values of today
	 * @return [days, months, years]
	 */
	public static int[] getDateValuesToday() {
		Calendar cal = Calendar.getInstance();
		int days = cal.get(Calendar.DAY_OF_MONTH);
		int months = cal.get(Calendar.MONTH)+1;
		int years = cal.get(Calendar.YEAR);
		return new int[] {days, months, years};
	}
	
	/**
	 * Transform a given date and get the date without time values.
	 * @param date date to be convert
	 * @return date
	 */
	public static Date getDateWithoutTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date_ = null;
		try {
			// Round-tripping through a date-only pattern drops the time, giving local midnight of
			// the same day.
			date_ = sdf.parse(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date_;
	}

  public static boolean isValidDate(int day, int month, int year) {
    Calendar cal = Calendar.getInstance();
    // Month is zero-based here, unlike the one-based months returned by getDateValues; the current
    // time of day is kept, so the 18-year comparison is to the millisecond.
    cal.set(Calendar.DATE, day);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.YEAR, year);
    Date date = cal.getTime();
    Calendar cal2 = Calendar.getInstance();
    cal2.add(Calendar.YEAR, -18);
    return date.before(cal2.getTime()) || date.equals(cal2.getTime());
  }
	
	/**
	 * Check if given date is at least 18 years ago.
	 * @param date date to be checked
	 * @return true if given date is before or equal to 18 years ago, false otherwise
	 */
	public static boolean isValidDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Date date_;
		try {
			date_ = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -18);
		// A date string parses to midnight, so a birth date exactly 18 years ago counts as valid
		// for any time after midnight today.
		return (date_.before(cal.getTime()) || date_.equals(cal.getTime()));
	}

	public static String getReadableTime(long timeInMillis, DateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	public static boolean isToday(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		Calendar today = Calendar.getInstance();
		return (cal.get(Calendar.DATE) == today.get(Calendar.DATE) &&
				cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
				cal.get(Calendar.YEAR) == today.get(Calendar.YEAR));
	}

}
