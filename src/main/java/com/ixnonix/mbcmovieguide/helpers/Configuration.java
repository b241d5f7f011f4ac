/*
 * Shared app helpers: static holders for the application context, a Handler and a lazily loaded
 * font, plus channel and gender enums with their string forms. It also parses, formats and shifts
 * dates between GMT and the device zone. For the calendar provider, it inserts an event with an
 * alert reminder and can delete that event again. getTFMedium and isDeviceTime24Format read the
 * context stored by setAppContext, and fall back to the default typeface or false without it. Most
 * methods swallow exceptions and return a neutral value: 0, an empty string, -1 or the input.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Configuration {

	public static final String BANNER_AD_ID = "YOUR_BANNER_AD_UNIT_ID";
	
	public enum MBC_CHANNEL {
		/**
		 * Each constant carries the text used in JSON and parcels; fromString matches it ignoring
		 * case.
		 */
		MBC2_MEA("MBC-2---Middle-East"), 
		MBC_MAX_MEA("MBC-Max---Middle-East");

		private String text;

	    MBC_CHANNEL(String text) {
	        this.text = text;
	    }

	    public String getText() {
	        return this.text;
	    }

	    /**
	     * Returns null for null or unmatched text instead of throwing as valueOf would.
	     */
	    public static MBC_CHANNEL fromString(String text) {
	        if (text != null) {
	          for (MBC_CHANNEL b : MBC_CHANNEL.values()) {
	            if (text.equalsIgnoreCase(b.text)) {
	              return b;
	            }
	          }
	        }
	        return null;
	      }
	}
	
	public static final String PREF_OFFLINE = "offline";
	public static final String PREF_WATCHLIST = "watchlist";
	
	public enum GENDER {
		/**
		 * Single-letter codes exposed by getValue.
		 */
		MALE("m"), FEMALE("f");

		String value;
		GENDER(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Read by getTFMedium and isDeviceTime24Format; null until setAppContext is called.
	 */
	private static Context context = null;
	public static Context getAppContext() {
		return context;
	}
	public static void setAppContext(Context c) {
		context = c;
	}
	
	private static Handler handler = null;
	public static Handler getAppHandler() {
		return handler;
	}
	public static void setAppHandler(Handler h) {
		handler = h;
	}
	
	private static Typeface tfMedium = null;
	private static Typeface tfBold = null;
	
	public static Typeface getTFMedium(){
		
		try
		{
			// Loaded on the first call and reused afterwards. If loading fails, the default
			// typeface is cached instead, so later calls don't retry.
			if(tfMedium==null){
				tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Tanseek M Medium.otf");
			}
		}
		catch(Exception e)
		{
			tfMedium = Typeface.DEFAULT;
		}
		
		return tfMedium;
	}
	
	public static String host = "http://www.mbc.net/ProgramFeeds/rest/feeds/";
	
	public static String URL_PROGRAMS = "http://www.mbc.net/services/rest/sections/all/programs";
	
	/**
	 * Splits strDate on regularExpression, left-pads each one-character piece with a zero, rejoins
	 * the first three pieces and parses them with pattern. For example, 3/7/2015 with "/" becomes
	 * 03/07/2015. The separator is used both as a regex and as literal text, so it must have no
	 * special regex meaning. Extra pieces are dropped, and fewer than three or any parse failure
	 * returns 0.
	 */
	public static long getDateMS(String strDate, String pattern, String regularExpression, boolean isGMT) {
		long dateMS = 0;
		
		try {
			String[] strSplit = strDate.split(regularExpression);
			
			for(int i = 0; i < strSplit.length; i++) {
				String temp = strSplit[i];
				
				if(temp.length() == 1)
					strSplit[i] = "0" + temp;
			}
			
			String strDateNew = strSplit[0] + regularExpression + strSplit[1] + regularExpression + strSplit[2];
			
			// Month and day names in pattern are read in the default locale; without isGMT the
			// text is parsed in the device zone.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			
			if(isGMT)
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			Date date = sdf.parse(strDateNew);
			dateMS = date.getTime();
			
		} catch (Exception e) {
		}
		
		return dateMS;
	}
	
	/**
	 * Keeps the calendar day of dayTimestamp and sets its clock to the H:mm text in dayTime, with
	 * seconds and millis zeroed. For example, "21:30" applied to any moment of a day gives
	 * 21:30:00.000 on that day. Returns 0 if the text doesn't parse.
	 */
	public static long getDayTime(String dayTime, long dayTimestamp, boolean isGMT) {
		long dayMS = 0;

		try {
			Calendar calendar = Calendar.getInstance();
			// The zone decides which calendar day dayTimestamp falls on, so the same timestamp
			// near midnight can give different days.
			if (isGMT)
				calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			
			calendar.setTimeInMillis(dayTimestamp);
			
			String[] datePieces = dayTime.split(":");
			int hour = Integer.parseInt(datePieces[0]);
			int minute = Integer.parseInt(datePieces[1]);

			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			dayMS = calendar.getTimeInMillis();
		} catch (Exception e) {
			
		}

		return dayMS;
	}
	
	/**
	 * Returns the day, short month and year, or with showDayName the full weekday, day and short
	 * month. Names come from the default locale, and the empty string is returned on failure.
	 */
	public static String getDateFormatted(long timestamp, boolean showDayName, boolean isGMT) {
		String res = "";
		
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timestamp);
			TimeZone tz = cal.getTimeZone();
			if(isGMT)
				tz = TimeZone.getTimeZone("GMT");
			Date date = cal.getTime();
			
			SimpleDateFormat sdf = null;
			if(!showDayName)
				sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
			else
				sdf = new SimpleDateFormat("EEEE d MMM", Locale.getDefault());
			sdf.setTimeZone(tz);
			
			res = sdf.format(date);
		} catch (Exception e) {
		}
		
		return res;
	}
	
	/**
	 * Reads the GMT wall-clock time of ms as if it were local time: it formats in GMT, then parses
	 * the same text in the device zone. The 'Z' is a literal here, not a zone field. For example,
	 * at GMT+3, 12:00 GMT comes back as 12:00 local, three hours earlier in absolute ms. Returns
	 * ms unchanged on failure.
	 */
	public static long convertToLocal(long ms) {
		long local = ms;
		
		try {
			Date date = new Date(ms);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String output = sdf.format(date);
			
			SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			localFormat.setTimeZone(TimeZone.getDefault());
			Date localDate = localFormat.parse(output);
			local = localDate.getTime();
		} catch (Exception e) {
		}
		
		return local;
	}
	
	/**
	 * Whole days from timeStart to timeEnd, truncated toward zero: 36 hours gives 1 and -36 hours
	 * gives -1. The day length, 86,400,000 ms, fits in an int.
	 */
	public static int getDaysDifference(long timeEnd, long timeStart) {
		int days = 0;
		long difference = timeEnd - timeStart;
		try {
			days = (int) (difference / (1000 * 60 * 60 * 24));
		} catch (Exception e) {
			
		}
		return days;
	}
	
	/**
	 * Inserts a timed event with an alarm into calendar id 1, then an alert reminder that fires
	 * reminder minutes before it. from and to are epoch ms, and timeZone is a zone ID name.
	 * Returns -1 if the event insert fails. If only the reminder insert fails, the event id is
	 * still returned.
	 */
	public static long saveEvent(Activity activity, String title, String description, String location, long from, long to, int reminder, String timeZone){
		long eventId = -1;
		
		try {
			// getUri chooses the legacy or current calendar authority at run time.
			Uri EVENTS_URI = Uri.parse(getUri(activity) + "events");
			ContentResolver cr = activity.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, 1);
			values.put(Events.TITLE, title);
			values.put(Events.ALL_DAY, 0);
			values.put(Events.DTSTART, from);
			values.put(Events.DTEND, to);
			values.put(Events.HAS_ALARM, 1);
			values.put(Events.DESCRIPTION, description);
			values.put(Events.EVENT_LOCATION, location);
			values.put(Events.EVENT_TIMEZONE, timeZone);
			Uri event = cr.insert(EVENTS_URI, values);
	
			eventId = Long.parseLong(event.getLastPathSegment());
			Log.i("CALENDAR EVENTS", "Created event id: " + eventId);
	
			Uri REMINDERS_URI = Uri.parse(getUri(activity) + "reminders");
			values = new ContentValues();
			values.put(Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
			values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			values.put(Reminders.MINUTES, reminder);
	
			Uri reminderUri = cr.insert(REMINDERS_URI, values);
			Long.parseLong(reminderUri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return eventId;
	}
	
	public static void deleteEvent(Activity activity, long eventId) {
		Uri EVENTS_URI = Uri.parse(getUri(activity) + "events");
		ContentResolver cr = activity.getContentResolver();

		// Scans calendar 1's event ids and deletes only the matching one; an event in another
		// calendar is left untouched.
		Cursor cur = cr.query(EVENTS_URI, new String[] { Events._ID }, "calendar_id=1", null, null);
		while (cur.moveToNext()) {
			long id = cur.getLong(cur.getColumnIndex(Events._ID));

			if (eventId == id) {
				Uri eventUri = ContentUris.withAppendedId(EVENTS_URI, eventId);
				cr.delete(eventUri, null, null);
			}
		}

		cur.close();
	}
	
	// Picks the calendar provider authority available on the device
	@SuppressWarnings("deprecation")
	private static String getUri(Activity act) {
		// Stays null when neither authority answers the probe query.
		String uri = null;
		
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;

		try {
			managedCursor = act.getContentResolver().query(calendars, null, null, null, null);

		} catch (Exception e) {

		}

		// The legacy authority is tried first; the current one is queried only if the legacy probe
		// gives no cursor.
		if (managedCursor != null) {
			uri = "content://calendar/";
		} else {

			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {

				managedCursor = act.getContentResolver().query(calendars, null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (managedCursor != null) {
				uri = "content://com.android.calendar/";
			}

		}

		// The probe cursor only tests that an authority answers, so it is closed before returning.
		if (managedCursor != null) {
			try {
				managedCursor.close();
			} catch (Exception e) {

			}
		}

		return uri;
	}
	
	public static long getCurrentTimestamp() {
		Calendar cal = Calendar.getInstance();
		long timestamp = cal.getTimeInMillis();
		return timestamp;
	}
	
	/**
	 * True only when the system setting is exactly "24"; an unset setting, "12" or a missing
	 * context gives false.
	 */
	@SuppressLint("NewApi")
	public static boolean isDeviceTime24Format() {
		boolean res = false;
		try {
			String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
	        if (value != null && value.equals("24")) {
	        	res = true;
	        }
		} catch (Exception e) {
		}
		
		return res;
	}
	
	/**
	 * True below API level 11 (Honeycomb), that is Gingerbread and earlier.
	 */
	public static boolean isGingerbread() {
		boolean res = false;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			res = true;
		}
		
		return res;
	}
	
}
