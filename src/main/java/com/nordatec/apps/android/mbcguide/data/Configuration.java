/*
 * Static, process-wide helpers shared by the app. It holds the application context and main
 * handler that SplashActivity installs, caches two asset typefaces and the screen size, formats
 * and converts timestamps, and writes events with reminders to the system calendar provider.
 * Fonts, toasts and the 24-hour check read the stored context or handler, so setAppContext and
 * setAppHandler must run before them. The date helpers work in either the device zone or GMT, as
 * chosen by each call's isGMT flag, and map between timestamps and the eight-day GRID_DAY schedule
 * that starts today. Most methods swallow exceptions and return a default such as 0, null, an
 * empty string or DAY1.
 */
package com.nordatec.apps.android.mbcguide.data;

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
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Configuration
{
	public enum MBC_CHANNEL
	{
		/**
		 * Each constant carries a text key, which fromString matches back case-insensitively.
		 */
		MBC2_MEA("MBC-2---Middle-East"), MBC_MAX_MEA("MBC-Max---Middle-East");
		
	    private String text;

	    MBC_CHANNEL(String text)
	    {
	        this.text = text;
	    }
	    
		public String getText()
		{
	        return text;
	    }

	    /**
	     * Returns null for a null argument or for text that matches no constant.
	     */
	    public static MBC_CHANNEL fromString(String text)
	    {
	        if (text != null)
	        {
	            for (MBC_CHANNEL category : MBC_CHANNEL.values())
	            {
	                if (text.equalsIgnoreCase(category.text))
	                {
	                    return category;
	                }
	            }
	        }
	        return null;
	    }
	}
	
	public enum APP_LANGUAGE
	{
		ENGLISH, ARABIC
	}
	
	public enum FRAGMENT
	{
		FEATURED, MOVIES, SCHEDULE, WATCHLIST
	}
	
	public enum GRID_DAY
	{
		/**
		 * DAY1 is today and each later constant is one more day ahead, so DAY8 is seven days from
		 * today.
		 */
		DAY1, DAY2, DAY3, DAY4, DAY5, DAY6, DAY7, DAY8
	}
	
	public static final String PREF_OFFLINE = "offline";
	public static final String PREF_PROGRAMS = "programs";
	public static final String PREF_GENRES_EN = "genres_en";
	public static final String PREF_GENRES_AR = "genres_ar";
	public static final String PREF_WATCHLIST = "watchlist";
	/**
	 * Not final, so other code can reassign it at run time.
	 */
	public static String URL_PROGRAMS = "http://www.tvguide.example/services/rest/sections/all/programs";

	/**
	 * Null until setAppContext is called; the fonts, toasts and isDeviceTime24Format read it.
	 */
	private static Context context = null;
	private static Handler handler = null;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static Typeface tfMedium = null;
	private static Typeface tfBold = null;
	
	//-------------------------------- get / set ------------------------
	
	public static Context getAppContext()
	{
		return context;
	}
	
	public static void setAppContext(Context appContext)
	{
		context = appContext;
	}
	
	public static Handler getAppHandler()
	{
		return handler;
	}
	
	public static void setAppHandler(Handler appHandler)
	{
		handler = appHandler;
	}
	
	//-------------------------------- methods --------------------------

	public static Typeface getTFMedium()
	{
		try
		{
			// Loaded once and cached. If loading fails, for example while context is still null,
			// Typeface.DEFAULT is cached instead and no retry is made.
			if (tfMedium == null)
			{
				tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Tanseek M Medium.otf");
			}
		}
		catch (Exception e)
		{
			tfMedium = Typeface.DEFAULT;
		}
		return tfMedium;
	}
	
	public static Typeface getTFBold()
	{
		try
		{
			if (tfBold == null)
			{
				// Same lazy caching and fallback as getTFMedium, applied to the bold asset.
				tfBold = Typeface.createFromAsset(context.getAssets(), "fonts/Tanseek M Bold.otf");
			}
		}
		catch (Exception e)
		{
			tfBold = Typeface.DEFAULT;
		}
		return tfBold;
	}
	
	//-------------------------- toast ----------------------------------
	
	public static void displayToast(final String text, final int length)
	{
		// Posting to the stored handler lets background threads request a toast; the toast is
		// built on the handler's thread. handler must already be set, because this call sits
		// outside the try.
		handler.post(new Runnable() {
			public void run()
			{
				try
				{
					Toast.makeText(context, text, length).show();
				}
				catch (Exception e){}
			}
		});
	}
	
	public static void displayToast(final int resId, final int length)
	{
		handler.post(new Runnable() {
			public void run()
			{
				try
				{
					// The resource string is resolved inside the posted runnable, so a bad id only
					// fails that toast.
					Toast.makeText(context, context.getResources().getString(resId), length).show();
				}
				catch (Exception e){}
			}
		});
	}
	
	//--------------------------------- save sizes --------------------------
	
	public static void saveScreenWidth(int value)
	{
		screenWidth = value;
	}
	
	public static int getScreenWidth()
	{
		return screenWidth;
	}
	
	public static void saveScreenHeight(int value)
	{
		screenHeight = value;
	}
	
	public static int getScreenHeight()
	{
		return screenHeight;
	}
	
	//----------------------------------- system language --------------------
	
	public static APP_LANGUAGE getSystemLanguage()
	{
		// English is the default; Arabic is chosen only when the default locale's display-language
		// name contains the literal below.
		APP_LANGUAGE res = APP_LANGUAGE.ENGLISH;
		try
		{
			String lang = Locale.getDefault().getDisplayLanguage();
			if (lang.contains("العربية"))
			{
				res = APP_LANGUAGE.ARABIC;
			}
		}
		catch (Exception e){}
		return res;
	}
	
	//------------------------------------------ get date in MS ---------------------------------
	
	public static long getDateMS(String date, String pattern, String expression, boolean isGMT)
	{
		long res = 0;
		try
		{
			// Split treats expression as a regex, but the rejoin below inserts it as plain text.
			// Each one-character part is zero-padded, for example "7" becomes "07". Only the first
			// three parts are used, and fewer than three parts ends in the catch with 0.
			String[] dateSplit = date.split(expression);
			
			// validate that each part has two digits
			for (int i = 0; i < dateSplit.length; i++)
			{
				String part = dateSplit[i];
				
				if (part.length() == 1)
				{
					// add zero before one digit part
					dateSplit[i] = "0" + part;
				}
			}
			
			String targetYear  = dateSplit[0];
			String targetMonth = dateSplit[1];
			String targetDay   = dateSplit[2];
			
			String target = targetYear + expression + targetMonth + expression + targetDay;
			
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			
			// set timezone
			if (isGMT)
			{
				// With isGMT the parsed value is midnight GMT; otherwise it is midnight in the
				// device zone.
				TimeZone timeZone = TimeZone.getTimeZone("GMT");
				format.setTimeZone(timeZone);
			}
			
			Date d1 = format.parse(target);
			res = d1.getTime();
		}
		catch(Exception e){}
		return res;
	}
	
	//------------------------------------------ get day time in MS ---------------------------------
	
	public static long getDayTime(String time, long date, boolean isGMT)
	{
		long res = 0;
		try
		{
			// Keeps the calendar day of date, in the chosen zone, and replaces the clock time. For
			// example, "9:05" becomes 09:05:00.000 on that day; a time without a colon or with
			// non-numeric parts returns 0.
			Calendar calendar = Calendar.getInstance();
			
			if (isGMT)
			{
				calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			}
			
			calendar.setTimeInMillis(date);
			
			String[] timeSplit = time.split(":");
			
			String slotHour = timeSplit[0];
			int iSlotHour = Integer.parseInt(slotHour);
			
			String slotMin = timeSplit[1];
			int iSlotMin = Integer.parseInt(slotMin);
			
			calendar.set(Calendar.HOUR_OF_DAY, iSlotHour);
			calendar.set(Calendar.MINUTE, iSlotMin);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			res = calendar.getTimeInMillis();
		}
		catch (Exception e){}
		return res;
	}
	
	//------------------------------------------ get day timestamp from grid day ------------------------
	
	public static long getDayTimestamp(GRID_DAY gridDay, boolean isGMT)
	{
		long res = 0;
		try
		{
			Calendar calendar = Calendar.getInstance();
			
			if (isGMT)
			{
				calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			}
			// Starts from midnight today in the chosen zone, so the result is a day boundary.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			int addedValue = 0;
			
			// Each DAYn maps to n − 1 days ahead, so DAY3 adds 2.
			switch (gridDay)
			{
				case DAY1:
					addedValue = 0;
					break;
					
				case DAY2:
					addedValue = 1;	
					break;
					
				case DAY3:
					addedValue = 2;	
					break;
					
				case DAY4:
					addedValue = 3;	
					break;
					
				case DAY5:
					addedValue = 4;	
					break;
					
				case DAY6:
					addedValue = 5;
					break;
					
				case DAY7:
					addedValue = 6;
					break;
					
				case DAY8:
					addedValue = 7;
					break;
					
				default:
					break;
			}
			
			// add 0 to 7 days
			calendar.add(Calendar.DAY_OF_MONTH, addedValue);
			// Calendar.add carries across month and year ends, so DAY8 near a month's end lands in
			// the next month.
			res = calendar.getTimeInMillis();
		}
		catch (Exception e){}
		return res;
	}
	
	//---------------------------- get day title from grid day -------------------------------------------
	
	public static String getDayTitle (GRID_DAY gridDay, boolean isGMT)
	{
		String res = null;
		try
		{
			// Repeats getDayTimestamp's day calculation and then formats the resulting day as
			// text.
			Calendar calendar = Calendar.getInstance();
			
			if (isGMT)
			{
				calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			}
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			int addedValue = 0;
			
			switch (gridDay)
			{
				case DAY1:
					addedValue = 0;
					break;
					
				case DAY2:
					addedValue = 1;	
					break;
					
				case DAY3:
					addedValue = 2;	
					break;
					
				case DAY4:
					addedValue = 3;	
					break;
					
				case DAY5:
					addedValue = 4;	
					break;
					
				case DAY6:
					addedValue = 5;
					break;
					
				case DAY7:
					addedValue = 6;
					break;
					
				case DAY8:
					addedValue = 7;
					break;
					
				default:
					break;
			}
			
			// add 0 to 7 days
			calendar.add(Calendar.DAY_OF_MONTH, addedValue);
			
			Date date = calendar.getTime();
			
			// Full weekday name followed by day/month, in the default locale's language.
			String pattern = "EEEE dd/MM";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			res = sdf.format(date);
		}
		catch (Exception e){}
		return res;
	}
	
	//-------------------------------------- get grid day --------------------------------------
	
	public static Configuration.GRID_DAY getGridDay(long time, boolean isGMT)
	{
		// DAY1 is also the result when an exception occurs.
		Configuration.GRID_DAY res = Configuration.GRID_DAY.DAY1;
		try
		{
			Calendar todayCalendar = Calendar.getInstance();
			
			if (isGMT)
			{
				todayCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			}
			
			Calendar currentCalendar = Calendar.getInstance();
			// Both calendars share one zone, so their day and month fields are compared in the
			// same frame.
			currentCalendar.setTimeZone(todayCalendar.getTimeZone());
			currentCalendar.setTimeInMillis(time);
			
			int i;
			
			// Advances "today" by one day per pass and stops when day and month match time. For
			// example, a time two days ahead matches on the third pass, so i is 3 and the result
			// is DAY3. The year is ignored and the clock time does not matter. A time in the past
			// or more than six days ahead leaves i at 8, which gives DAY8.
			for (i = 1; i <= 7; i++)
			{
				// validate day and month match
				int nowDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
				int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
				
				int nowMonth = todayCalendar.get(Calendar.MONTH);
				int currentMonth = currentCalendar.get(Calendar.MONTH);
				
				if (currentDay == nowDay && nowMonth == currentMonth)
				{
					break;
				}
				
				todayCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			switch (i)
	 	 	{
				case 1:
					res = Configuration.GRID_DAY.DAY1;
					break;
					
				case 2:
					res = Configuration.GRID_DAY.DAY2;
					break;
					
				case 3:
					res = Configuration.GRID_DAY.DAY3;
					break;
					
				case 4:
					res = Configuration.GRID_DAY.DAY4;
					break;
					
				case 5:
					res = Configuration.GRID_DAY.DAY5;
					break;
					
				case 6:
					res = Configuration.GRID_DAY.DAY6;
					break;
					
				case 7:
					res = Configuration.GRID_DAY.DAY7;
					break;
					
				default:
					res = Configuration.GRID_DAY.DAY8;
					break;
			}
		}
		catch (Exception e){}
		return res;
	}
	
	//------------------------------------- get time formatted ---------------------------------
	
	public static String getTimeFormatted(long timestamp, boolean isGMT)
	{
		String res = "";
		try
		{
			// A 12-hour clock with an AM/PM marker unless the system setting is 24-hour.
			String pattern = "hh:mm a";
			
			if (isDeviceTime24Format())
			{
				pattern = "HH:mm";
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			
			// The calendar only supplies the device default zone; formatting uses that zone or
			// GMT.
			TimeZone tz = calendar.getTimeZone();
			if (isGMT)
			{
				tz = TimeZone.getTimeZone("GMT");
			}
			
			Date date = calendar.getTime();
	
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			sdf.setTimeZone(tz);
			res = sdf.format(date);
		}
		catch (Exception e)
		{
		}
		return res;
	}
	
	//------------------------------------- get date formatted ---------------------------------
	
	public static String getDateFormatted(long timestamp, boolean isGMT)
	{
		String res = "";
		try
		{
			// Abbreviated month, day and four-digit year, with names in the default locale.
			String pattern = "MMM dd, yyyy";

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			
			TimeZone tz = calendar.getTimeZone();
			if (isGMT)
			{
				tz = TimeZone.getTimeZone("GMT");
			}
			
			Date date = calendar.getTime();
	
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			sdf.setTimeZone(tz);
			res = sdf.format(date);
		}
		catch (Exception e){}
		return res;
	}
	
	//-------------------------------------- get real time ------------------
	
	public static long convertToLocal(long ms)
	{
		// Formats the instant as GMT wall-clock text and reparses that text as device-zone time,
		// which shifts the value by the zone offset. For example, in a zone three hours ahead of
		// GMT, noon GMT reads as "12:00" and parses back as local noon, which is three hours
		// earlier than the input. On failure the input is returned unchanged.
		long res = ms;
		try
		{
			// extract date
			Date date = new Date(ms);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
	 
			// get string of date in GMT
			String output = format.format(date);
			
			// get date in local time zone from GMT date string
			format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			format.setTimeZone(TimeZone.getDefault());
			date = format.parse(output);
			
			res = date.getTime();
		}
		catch (Exception e){}
		return res;
	}
	
	//-------------------------------------- get days difference -----------------------------
	
	public static int getDaysDifference(long timeEnd, long timeStart)
	{
		int res = 0;
		long difference = timeEnd - timeStart;
		try
		{
			long timePerDay = 86400000;
			// Integer division truncates toward zero, so 36 hours gives 1 and −36 hours gives −1.
			res = (int) (difference / timePerDay);
		}
		catch (Exception e){}
		return res;
	}
	
	//-------------------------------------- events ---------------------------------------
	
	@SuppressLint("NewApi")
	public static long saveEvent(Activity activity, String title, String description, String location, long dateStart, long dateEnd, int reminderTime, String timezone)
	{			
		// Stays −1 only if a failure happens before the event id is parsed; a reminder failure
		// after that still returns the event id.
		long res = -1;
		
		try
		{
			Uri EVENTS_URI = Uri.parse(Configuration.getUri(activity) + "events");
			
			ContentResolver cr = activity.getContentResolver();
		    ContentValues values = new ContentValues();
		    // Always writes to the calendar with id 1, as a timed event whose DTSTART and DTEND
		    // are epoch milliseconds.
		    values.put(Events.CALENDAR_ID, 1);
		    values.put(Events.TITLE, title);
		    values.put(Events.ALL_DAY, 0);
		    values.put(Events.DTSTART, dateStart);
		    values.put(Events.DTEND, dateEnd);
		    values.put(Events.HAS_ALARM, 1);
		    values.put(Events.DESCRIPTION, description);
		    values.put(Events.EVENT_LOCATION, location);
		    values.put(Events.EVENT_TIMEZONE, timezone);
		    
		    Uri event = cr.insert(EVENTS_URI, values);

		    // get the event ID that is the last element in the Uri
		    res = Long.parseLong(event.getLastPathSegment());
		    
		    Log.i("CALENDAR EVENTS", "Created event id: " + res);

		    // Save the reminder based on the event ID.
		    Uri REMINDERS_URI = Uri.parse(Configuration.getUri(activity) + "reminders");
		    
		    ContentValues reminderValues = new ContentValues();
		    // The reminder is tied to the new event as an alert that fires reminderTime minutes
		    // before the start.
		    reminderValues.put(Reminders.EVENT_ID,  Long.parseLong(event.getLastPathSegment()));
		    reminderValues.put(Reminders.METHOD,    Reminders.METHOD_ALERT);
		    reminderValues.put(Reminders.MINUTES ,  reminderTime);
	
		    Uri eventUri = cr.insert(REMINDERS_URI, reminderValues);
		    
		    // The value is discarded; parsing only routes a null or non-numeric reminder URI into
		    // the catch, where it is logged.
		    Long.parseLong(eventUri.getLastPathSegment());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return res;
	}
	
	@SuppressLint("NewApi")
	public static void deleteEvent(Activity activity, long ID)
	{
		Uri VAR_EVENTS_URI = Uri.parse(Configuration.getUri(activity) + "events");
		
	    ContentResolver cr = activity.getContentResolver();
	    // Scans the ids of the events in calendar 1 and deletes the matching row. Query or delete
	    // failures are not caught here and reach the caller.
	    Cursor managedCursor = cr.query(VAR_EVENTS_URI, new String[]{ "_id" }, "calendar_id=1", null, null);
	    long currentID = 0;
	    
	    while (managedCursor.moveToNext())
	    {
	        currentID = managedCursor.getLong(managedCursor.getColumnIndex("_id"));
	        
	        // match event to delete
	        if (ID == currentID)
	        {	        	
	        	// delete event from calendar
		        Uri deleteUri = ContentUris.withAppendedId(VAR_EVENTS_URI, ID);
		        cr.delete(deleteUri, null, null);
	        }
	    }
	    
	    if (managedCursor != null)
	    {
	    	managedCursor.close();
	    }
	}
	
	@SuppressLint("NewApi")
	private static String getUri(Activity act)
	{
		String res = null;
		Uri calendarURI = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		
		try
		{
			managedCursor = act.getContentResolver().query(calendarURI, null, null, null, null);
		}
		catch (Exception e)
		{
		}
		
		if (managedCursor != null)
		{
		    res = "content://calendar/";
		}
		else
		{
		    calendarURI = Uri.parse("content://com.android.calendar/calendars");
		    
		    try
		    {
		    	managedCursor = act.getContentResolver().query(calendarURI, null, null, null, null);
		    }
		    catch (Exception e)
		    {
		    	
		    }
		    
		    if (managedCursor != null)
		    {
		        res = "content://com.android.calendar/";
		    }
		}
		
		// Closes whichever probe cursor was obtained last.
		if (managedCursor != null) 
		{
		    try
		    {
		    	managedCursor.close();
		    }
		    catch (Exception e)
		    {
		    	
		    }
		}
		
		return res;
	}
	
	//--------------------------------------------- get current date in millis ----------------------------
	
	public static long getCurrentTimestamp()
	{
		Calendar calendar = Calendar.getInstance();
		long res = calendar.getTimeInMillis();
		return res;
	}
	
	//--------------------------------------------- is device time 24 format ------------------------------
	
	public static boolean isDeviceTime24Format()
	{
		boolean res = false;
		
		try
		{
	        // TIME_12_24 holds "24" for a 24-hour clock; null, "12" or a missing context all give
	        // false.
	        String value = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
	        
	        if (value != null)
	        {
		        if (value.equals("24"))
		        {
		        	res = true;
		        }
	        }
		}
		catch (Exception e){}
		
		return res;
	}
	
	//--------------------------------------------- is gingerbread ----------------------------------------
	
	public static boolean isGingerbread()
	{
		boolean res = false;
		
		// True only below API level 11.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			res = true;
		}
		
		return res;
	}
}
