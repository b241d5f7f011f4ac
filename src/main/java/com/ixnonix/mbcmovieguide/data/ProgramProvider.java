/*
 * Keeps the watchlist in static memory shared across the app and writes it to storage through
 * DataAccess after each add or remove. A map from entry id to calendar event id is kept alongside
 * the list. The list is loaded from storage on first read, and again whenever it is empty, then
 * sorted by start time. Removing an entry also deletes its calendar event when it has one.
 */
package com.ixnonix.mbcmovieguide.data;

import android.app.Activity;

import com.ixnonix.mbcmovieguide.helpers.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ProgramProvider {
	
	/**
	 * Program and genre caches; within this class only clearAllData touches them.
	 */
	private static ArrayList<AppProgram> arrayPrograms = new ArrayList<AppProgram>();
	private static ArrayList<String> arrayGenresEN = new ArrayList<String>();
	
	private static ArrayList<WatchListProgram> arrayWatchlist = new ArrayList<WatchListProgram>();
	
	/**
	 * Maps a watchlist entry id to its calendar event id, where -1 means no event.
	 */
	private static HashMap<String, Long> mapProgramReminders = new HashMap<String, Long>();
	
	public static void clearAllData() {
		try {
			arrayPrograms.clear();
			arrayGenresEN.clear();
		} catch (Exception e) {

		}
	}
	
	public static void addProgramToWatchlist(WatchListProgram program) {
		if(program == null)
			return;
		
		try {
			// An entry that is already listed (same channel and start time) and has a
			// calendar event is swapped for a copy that keeps its event id. The copy uses the
			// channel of the program's first timing.
			if(arrayWatchlist.contains(program) && program.getCalendarEventId() != -1) {
				WatchListProgram p = new WatchListProgram(program.getProgram(), program.getStartTime(), program.getProgram().getArrayTimings().get(0).getChannel());
				p.setCalendarEventId(program.getCalendarEventId());
				
				arrayWatchlist.remove(program);
				arrayWatchlist.add(p);
				DataAccess.getInstance().storeWatchlist(arrayWatchlist);
				mapProgramReminders.put(p.getId(), p.getCalendarEventId());
			}
			else {
				arrayWatchlist.add(program);
				
				// A newly added entry is placed by start time so list positions follow airing
				// order.
				Collections.sort(arrayWatchlist, new GridProgramDayTimeComparator());
				
				DataAccess.getInstance().storeWatchlist(arrayWatchlist);
				
				long reminderId = program.getCalendarEventId();
				mapProgramReminders.put(program.getId(), reminderId);
			}
		} catch (Exception e) {
			
		}
	}
	
	public static ArrayList<WatchListProgram> getWatchlist() {
		// An empty list counts as not loaded, so an empty watchlist is re-read from storage on
		// each call. The reminder map is refilled from the loaded entries.
		if(arrayWatchlist == null || arrayWatchlist.isEmpty()) {
			arrayWatchlist = DataAccess.getInstance().getStoredWatchlist();
			Collections.sort(arrayWatchlist, new GridProgramDayTimeComparator());
			
			for (WatchListProgram program : arrayWatchlist) {
				long reminderId = program.getCalendarEventId();
				mapProgramReminders.put(program.getId(), reminderId);
			}
		}
		
		return arrayWatchlist;
	}
	
	/**
	 * index is a position in the list returned by getWatchlist; an out-of-range index throws
	 * inside the try and only prints a stack trace.
	 */
	public static void removeProgramFromWatchlist(Activity activity, int index) {
		try {
			WatchListProgram program = arrayWatchlist.get(index);
			// The event id is taken before removal so the calendar event can still be deleted
			// after the list is stored.
			long reminderId = program.getCalendarEventId();
			mapProgramReminders.remove(program.getId());
			arrayWatchlist.remove(index);
			DataAccess.getInstance().storeWatchlist(arrayWatchlist);
			
			if(reminderId != -1) {
				Configuration.deleteEvent(activity, reminderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders entries by ascending start time. Equal times compare as 0, and since Collections.sort
	 * is stable, such entries keep their insertion order.
	 */
	private static class GridProgramDayTimeComparator implements Comparator<WatchListProgram> {
        @Override
        public int compare(WatchListProgram o1, WatchListProgram o2) {
            int res = 0;
            
            try {
            	long o1time = o1.getStartTime();
            	long o2time = o2.getStartTime();
            	
            	if(o1time > o2time)
            		res = 1;
            	else if(o1time < o2time)
            		res = -1;
            } catch (Exception e) {
            	
            }
        	
            return res;
        }

    }
}
