/*
 * Keeps a static, in-memory catalogue of TV programs and their English and Arabic genre lists, and
 * answers queries over it for the UI. updateData fills the store: it sorts programs by title and
 * genres alphabetically, then loads the stored watchlist. The queries turn program timings into
 * WatchListProgram entries (a program plus start, end and channel), filtered by genre, channel,
 * day window or evening slot. The watchlist is held in a list and in a map from program id to
 * calendar event id; add and remove update both and write the list through DataAccess. Most steps
 * swallow exceptions, so a failure shows up as an empty, partial or null result rather than a
 * thrown error.
 */
package com.nordatec.apps.android.mbcguide.data;

import android.app.Activity;

import com.nordatec.apps.android.mbcguide.data.Configuration.APP_LANGUAGE;
import com.nordatec.apps.android.mbcguide.data.Configuration.GRID_DAY;
import com.ixnonix.mbcmovieguide.helpers.Configuration.MBC_CHANNEL;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.AppProgramDayTime;
import com.ixnonix.mbcmovieguide.data.AppProgramTiming;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class ProgramProvider {

	/**
	 * Shared program catalogue, kept sorted by title by updateData; every query method reads from
	 * it.
	 */
	private static ArrayList<AppProgram> arrayPrograms = new ArrayList<AppProgram>();
	
	/**
	 * Parallel genre lists; after updateData each holds its header entry at index 0 followed by
	 * the genres in case-insensitive order.
	 */
	private static ArrayList<String> arrayGenresEN = new ArrayList<String>();
	private static ArrayList<String> arrayGenresAR = new ArrayList<String>();
	
	/**
	 * In-memory watchlist, kept sorted by start time; it is loaded lazily from DataAccess by
	 * getWatchlist.
	 */
	private static ArrayList<WatchListProgram> arrayWatchlist = new ArrayList<WatchListProgram>();
	/**
	 * Program id mapped to its calendar event id, used as the fast membership test in
	 * isGridProgramInWatchlist; it must change in step with arrayWatchlist.
	 */
	private static HashMap<String, Long> mapProgramReminders = new HashMap<String, Long>();
	
	
	/**
	 * Only the catalogue and genre lists are emptied; the watchlist and reminder map survive a
	 * data refresh.
	 */
	public static void clearAllData(){
		try{
			arrayPrograms.clear();
			arrayGenresAR.clear();
			arrayGenresEN.clear();
		}catch(Exception ex){}
	}
	
	/**
	 * Replaces the catalogue wholesale. Genres are copied only when both language lists are
	 * non-null, so a single missing list leaves both genre lists empty and without a header entry.
	 */
	public static void updateData(ArrayList<AppProgram> arrayPrograms_, ArrayList<String> arrayGenresEN_, ArrayList<String> arrayGenresAR_){
		ProgramProvider.clearAllData();
		try{
			if(arrayPrograms_ != null){
				arrayPrograms.addAll(arrayPrograms_);
				
				// sort programs
				Collections.sort(arrayPrograms, new ProgramTitleComparator());
			}
					
			// The header entries are inserted after sorting so they stay at index 0 instead of
			// being sorted among the real genres.
			if(arrayGenresAR_ != null && arrayGenresEN_ != null){
				arrayGenresEN.addAll(arrayGenresEN_);
				arrayGenresAR.addAll(arrayGenresAR_);
				
				ProgramProvider.sortGenres();
				
				// add the first element - which is show all
				arrayGenresEN.add(0, "Show All");
				// Arabic counterpart of the English header, kept at the same index so both lists
				// line up position by position.
				arrayGenresAR.add(0, "\u0639\u0631\u0636 \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0647 \u0643\u0627\u0645\u0644\u0647");
			}
			
			// get the watchlist
			ProgramProvider.getWatchlist();
		}catch(Exception ex){}
	}
	
	
	//================================================================================
	// Genres Methods
	//================================================================================
	
	public static void sortGenres(){
		// Each list is sorted on its own, so the English and Arabic lists are not guaranteed to
		// stay index-aligned past the header entry.
		try{
			Collections.sort(arrayGenresEN, new GenresComparator());
			Collections.sort(arrayGenresAR, new GenresComparator());
		}catch(Exception ex){}
	}
	
	
	/**
	 * Returns the live internal list rather than a copy, so a caller that changes it changes the
	 * provider's state; any language not handled by the switch yields null.
	 */
	public static ArrayList<String> getGenres(APP_LANGUAGE language){
		ArrayList<String> arrayGenres = null;
		switch(language){
		case ENGLISH:
			arrayGenres = arrayGenresEN;
			break;
		case ARABIC:
			arrayGenres = arrayGenresAR;
			break;
		}
		
		return arrayGenres;
	}
	
	
	/**
	 * name is in English/Arabic according to the language
	 */
	public static ArrayList<WatchListProgram> getProgramsByGenres(String genre, APP_LANGUAGE language){
		// A null genre returns every program that has a timing; otherwise the match is an exact,
		// case-sensitive contains() on the program's genre list for the given language.
		ArrayList<WatchListProgram> arrayResult = new ArrayList<WatchListProgram>();
		
		try{
			for(AppProgram program : arrayPrograms){
				try{
					// A null genre skips the genre lookup, so the result holds every program that
					// has at least one timing.
					if(genre == null){
						WatchListProgram gridProgram = ProgramProvider.generateGridProgramFromProgram(program);
						if(gridProgram != null) arrayResult.add(gridProgram);
					}else{
						ArrayList<String> arrayGenres = null; 
						switch(language){
						case ENGLISH:
							arrayGenres = program.getGenres();
							break;
						case ARABIC:
							arrayGenres = program.getGenresAr();
							break;
						}
						
						// A program whose genre list is null, or a language the switch does not
						// handle, simply does not match.
						if(arrayGenres != null && arrayGenres.contains(genre)){
							WatchListProgram gridProgram = ProgramProvider.generateGridProgramFromProgram(program);
							if(gridProgram != null) arrayResult.add(gridProgram);
						}
					}
				}catch(Exception ex){}
			}
		}catch(Exception ex){}
		
		return arrayResult;
	}
	
	
	//================================================================================
	// Public Methods
	//================================================================================
	
	/**
	 * generate a grid program from a program by just getting the first 
	 * timing ever airing of the program
	 */
	private static WatchListProgram generateGridProgramFromProgram(AppProgram program){
		// Returns null when there are no timings, or when the first timing has no day times,
		// because get(0) throws and the exception is swallowed.
		WatchListProgram gridProgram = null;
		
		try{
			ArrayList<AppProgramTiming> arrayTimings = program.getArrayTimings();
			if(arrayTimings != null && !arrayTimings.isEmpty()){
				// Only the first timing and its first day time are used, so the entry reflects
				// list order, not necessarily the earliest airing.
				AppProgramTiming programTiming = arrayTimings.get(0);
				
				long start = 0, end = 0;
				
				MBC_CHANNEL channel = programTiming.getChannel();
				
				// get the date
				AppProgramDayTime dayTime = programTiming.getArrayDayTimes().get(0);
				start = dayTime.getStartTime();
				end = dayTime.getEndTime();
				
				gridProgram = new WatchListProgram(program, start, end, channel);
			}
		}catch(Exception ex){}
		
		
		return gridProgram;
	}
	
	
	public static ArrayList<AppProgram> getProgramsByChannel(MBC_CHANNEL channel){
		// Each program appears at most once, because the inner loop breaks on the first timing on
		// the channel; a program with null timings throws and is skipped.
		ArrayList<AppProgram> arrayResult = new ArrayList<AppProgram>();
		
		try{
			for(AppProgram program : arrayPrograms){
				try{
					ArrayList<AppProgramTiming> arrayTimings = program.getArrayTimings();
					for(AppProgramTiming timing : arrayTimings){
						if(timing.getChannel() == channel){
							arrayResult.add(program);
							break;
						}
					}
				}catch(Exception ex){}
			}
		}catch(Exception ex){}
		
		return arrayResult;
	}
	
	
	public static ArrayList<WatchListProgram> getRelatedMovies(AppProgram programRelated){
		// Returns null for a null argument; otherwise it returns a list, possibly empty, that
		// never contains the given program itself.
		ArrayList<WatchListProgram> arrayRelated = null;
		
		if(programRelated == null) return arrayRelated;
		
		try{
			if(arrayPrograms == null) return arrayRelated;
			
			arrayRelated = new ArrayList<WatchListProgram>();
			// If this list is null, the loop below throws inside each program's try, so every
			// program is skipped and an empty list is returned.
			ArrayList<String> arrayGenres = programRelated.getOSLanguageGenres();
			
			for(AppProgram program : arrayPrograms){
				try{
					// ignore the current program
					if(programRelated.getGuid().equals(program.getGuid())) continue;
					
					// get the genres
					ArrayList<String> arrayTemp = program.getOSLanguageGenres();
					
					for(String genre : arrayGenres){
						try{
							if(arrayTemp.contains(genre)){
								WatchListProgram gridProgram = ProgramProvider.generateGridProgramFromProgram(program);
								// A program with no time to show is left out.
								if(gridProgram != null) arrayRelated.add(gridProgram);
								// Stops at the first shared genre so a program matching several
								// genres is added only once.
								break;
							}
						}catch(Exception ex){}
					}
				}catch(Exception ex){}
			}
			
		}catch(Exception ex){}
		
		
		return arrayRelated;
	}
	
	
	public static HashMap<Long, ArrayList<WatchListProgram>> getGridPrograms(MBC_CHANNEL channel){
		// Returns a map keyed by the start timestamps of the first seven days; the eighth
		// timestamp is used only as the upper bound of day seven.
		HashMap<Long, ArrayList<WatchListProgram>> mapResult = new HashMap<Long, ArrayList<WatchListProgram>>();
		
		if(arrayPrograms == null || arrayPrograms.isEmpty()) return mapResult;
			
		try{
			long timeNow = Calendar.getInstance().getTimeInMillis();
			
			// Eight boundaries define seven half-open windows, [dayStart N, dayStart N+1). For
			// example, a show starting exactly at dayStart3 lands in day three, not day two.
			long dayStart1 = Configuration.getDayTimestamp(GRID_DAY.DAY1, false);
			long dayStart2 = Configuration.getDayTimestamp(GRID_DAY.DAY2, false);
			long dayStart3 = Configuration.getDayTimestamp(GRID_DAY.DAY3, false);
			long dayStart4 = Configuration.getDayTimestamp(GRID_DAY.DAY4, false);
			long dayStart5 = Configuration.getDayTimestamp(GRID_DAY.DAY5, false);
			long dayStart6 = Configuration.getDayTimestamp(GRID_DAY.DAY6, false);
			long dayStart7 = Configuration.getDayTimestamp(GRID_DAY.DAY7, false);
			long dayStart8 = Configuration.getDayTimestamp(GRID_DAY.DAY8, false);
			
			// the 7 grid programs
			ArrayList<WatchListProgram> arrayGrid1 = new ArrayList<WatchListProgram>();
			ArrayList<WatchListProgram> arrayGrid2 = new ArrayList<WatchListProgram>();
			ArrayList<WatchListProgram> arrayGrid3 = new ArrayList<WatchListProgram>();
			ArrayList<WatchListProgram> arrayGrid4 = new ArrayList<WatchListProgram>();
			ArrayList<WatchListProgram> arrayGrid5 = new ArrayList<WatchListProgram>();
			ArrayList<WatchListProgram> arrayGrid6 = new ArrayList<WatchListProgram>();
			ArrayList<WatchListProgram> arrayGrid7 = new ArrayList<WatchListProgram>();
			
			
			// loop through each program
			for(AppProgram program : arrayPrograms){
				try{
					// loop through all of it's timings
					ArrayList<AppProgramTiming> arrayTimings = program.getArrayTimings();
					if(arrayTimings == null || arrayTimings.isEmpty()) continue;
					
					for(AppProgramTiming programTiming : arrayTimings){
						try{
							// see if the channel is the same
							MBC_CHANNEL timingChannel = programTiming.getChannel();
							if(timingChannel != channel) continue;
							
							// loop through all the day times of the timing
							ArrayList<AppProgramDayTime> arrayDayTimes = programTiming.getArrayDayTimes();
							for(AppProgramDayTime dayTime : arrayDayTimes){
								try{
									long startTime = dayTime.getStartTime();
									long endTime = dayTime.getEndTime();
									// Day times with a zero start or end are skipped, because a
									// zero would make the window tests meaningless.
									if(startTime == 0 || endTime == 0) continue;
									
									WatchListProgram gridProgram = new WatchListProgram(program, startTime, endTime, channel);
									
									// On the first day only, a show that has already ended
									// (endTime before now) is dropped. It does not fall into a
									// later branch, because its start is below dayStart2.
									if(startTime >= dayStart1 && startTime < dayStart2 && endTime >= timeNow){
										arrayGrid1.add(gridProgram);
									}else if(startTime >= dayStart2 && startTime < dayStart3){
										arrayGrid2.add(gridProgram);
									}else if(startTime >= dayStart3 && startTime < dayStart4){
										arrayGrid3.add(gridProgram);
									}else if(startTime >= dayStart4 && startTime < dayStart5){
										arrayGrid4.add(gridProgram);
									}else if(startTime >= dayStart5 && startTime < dayStart6){
										arrayGrid5.add(gridProgram);
									}else if(startTime >= dayStart6 && startTime < dayStart7){
										arrayGrid6.add(gridProgram);
									}else if(startTime >= dayStart7 && startTime < dayStart8){
										arrayGrid7.add(gridProgram);
									}
									
								}catch(Exception ex){}
							}
							
						}catch(Exception ex){}
					}
					
				}catch(Exception ex){}
			}	
			
			// sort the grid programs
			GridProgramDayTimeComparator comparator = new GridProgramDayTimeComparator();
			Collections.sort(arrayGrid1, comparator);
			Collections.sort(arrayGrid2, comparator);
			Collections.sort(arrayGrid3, comparator);
			Collections.sort(arrayGrid4, comparator);
			Collections.sort(arrayGrid5, comparator);
			Collections.sort(arrayGrid6, comparator);
			Collections.sort(arrayGrid7, comparator);
			
			// set the result
			mapResult.put(dayStart1, arrayGrid1);
			mapResult.put(dayStart2, arrayGrid2);
			mapResult.put(dayStart3, arrayGrid3);
			mapResult.put(dayStart4, arrayGrid4);
			mapResult.put(dayStart5, arrayGrid5);
			mapResult.put(dayStart6, arrayGrid6);
			mapResult.put(dayStart7, arrayGrid7);
			
		}catch(Exception ex){}
			
		return mapResult;
	}
	
	
	/**
	 * programs today and tomorrow starting from 18:00 to 22:00
	 */
	public static ArrayList<WatchListProgram> getFeaturedPrograms(){
		// Returns null when the catalogue is empty, otherwise a list sorted by start time.
		ArrayList<WatchListProgram> arrayResult = null;
				
		try{
			if(arrayPrograms == null || arrayPrograms.isEmpty()){
				return arrayResult;
			}
			
			arrayResult = new ArrayList<WatchListProgram>();
			
			long today, tomorrow;
			long dateStart, dateEnd;
			long dateStartTomorrow, dateEndTomorrow;
			
			// calendar in GMT
			Calendar calendarTemp = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			today = Configuration.getDayTimestamp(GRID_DAY.DAY1, true);
			tomorrow = Configuration.getDayTimestamp(GRID_DAY.DAY2, true);
			
			// featured today
			calendarTemp.set(Calendar.HOUR_OF_DAY, 18);
			calendarTemp.set(Calendar.MINUTE, 0);
			calendarTemp.set(Calendar.SECOND, 0);
			calendarTemp.set(Calendar.MILLISECOND, 0);
			dateStart = calendarTemp.getTimeInMillis();
			
			calendarTemp.set(Calendar.HOUR_OF_DAY, 22);
			calendarTemp.set(Calendar.MINUTE, 0);
			calendarTemp.set(Calendar.SECOND, 0);
			calendarTemp.set(Calendar.MILLISECOND, 0);
			dateEnd = calendarTemp.getTimeInMillis();
			
			// featured tomorrow
			calendarTemp.add(Calendar.DATE, 1);
			calendarTemp.set(Calendar.HOUR_OF_DAY, 18);
			calendarTemp.set(Calendar.MINUTE, 0);
			calendarTemp.set(Calendar.SECOND, 0);
			calendarTemp.set(Calendar.MILLISECOND, 0);
			dateStartTomorrow = calendarTemp.getTimeInMillis();
			
			calendarTemp.set(Calendar.HOUR_OF_DAY, 22);
			calendarTemp.set(Calendar.MINUTE, 0);
			calendarTemp.set(Calendar.SECOND, 0);
			calendarTemp.set(Calendar.MILLISECOND, 0);
			dateEndTomorrow = calendarTemp.getTimeInMillis();
			
			
			// loop through each program
			for(AppProgram program : arrayPrograms){
				
				try{
					// loop through all of it's timings
					ArrayList<AppProgramTiming> arrayTimings = program.getArrayTimings();
					if(arrayTimings == null || arrayTimings.isEmpty()) continue;
					
					for(AppProgramTiming programTiming : arrayTimings){
						try{
							// for today or tomorrow days
							long startDate = programTiming.getStartDate(true);
							// The timing's start date must equal today or tomorrow exactly, as
							// returned by getDayTimestamp with the same true flag, before any of
							// its day times are considered.
							if(startDate != today && startDate != tomorrow) continue;
							
							// get the channel
							MBC_CHANNEL channel = programTiming.getChannel();
							
							// loop through all the day times of the timing
							ArrayList<AppProgramDayTime> arrayDayTimes = programTiming.getArrayDayTimes();
							if(arrayDayTimes == null || arrayDayTimes.isEmpty()) continue;
							
							for(AppProgramDayTime dayTime : arrayDayTimes){
								try{
									long startTime = dayTime.getStartTime();
									long endTime = dayTime.getEndTime();
									
									// Both ends are inclusive. A show starting at exactly 22:00:00
									// is featured, while one starting at 22:00:01 is not; the end
									// time is not checked.
									if((startTime >= dateStart && startTime <= dateEnd)
											|| (startTime >= dateStartTomorrow && startTime <= dateEndTomorrow)){
										
										WatchListProgram gridProgram = new WatchListProgram(program, startTime, endTime, channel);
										arrayResult.add(gridProgram);
									}
								}catch(Exception ex){}
							}
						}catch(Exception ex){}
					}
				}catch(Exception ex){}
			}
			
			Collections.sort(arrayResult, new GridProgramDayTimeComparator());
			
		}catch(Exception ex){}
		
		return arrayResult;
	}
	
	
	//================================================================================
	// Watchlist
	//================================================================================
	
	public static ArrayList<WatchListProgram> getWatchlist(){	
		// An empty list counts as not loaded, so an empty watchlist is re-read from storage on
		// every call. The stored list is sorted and its reminder ids are indexed by program id.
		if(arrayWatchlist == null || arrayWatchlist.isEmpty()){
			arrayWatchlist = DataAccess.getInstance().getStoredWatchlist();
			
			Collections.sort(arrayWatchlist, new GridProgramDayTimeComparator());
			
			for(WatchListProgram gridProgram : arrayWatchlist){
				long reminderId = gridProgram.getCalendarEventId();
				mapProgramReminders.put(gridProgram.getId(), reminderId);
			}
		}
		return arrayWatchlist;
	}
	
	
	/**
	 * The index refers to the sorted list returned by getWatchlist. An out-of-range index throws
	 * at get() before anything changes, and the error is only printed.
	 */
	public static void removeProgramFromWatchlist(Activity activity, int index){
		try{
			WatchListProgram gridProgram = arrayWatchlist.get(index);
			
			long reminderId = gridProgram.getCalendarEventId();
			mapProgramReminders.remove(gridProgram.getId());
			
			arrayWatchlist.remove(index);
				
			// store the watchlist
			DataAccess.getInstance().storeWatchlist(arrayWatchlist);
			
			// A calendar event is deleted only when the stored id is not -1, and only after the
			// watchlist without the program has been stored.
			if(reminderId != -1){
				Configuration.deleteEvent(activity, reminderId);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public static void addProgramToWatchlist(WatchListProgram gridProgram){
		try{
			// Duplicates are decided by WatchListProgram's equals. The list is re-sorted by start
			// time before it is stored, so it keeps the same order as a freshly loaded list.
			if(gridProgram != null && !arrayWatchlist.contains(gridProgram)){
				arrayWatchlist.add(gridProgram);
				
				// sort the watchlist
				Collections.sort(arrayWatchlist, new GridProgramDayTimeComparator());
				
				// store the watchlist
				DataAccess.getInstance().storeWatchlist(arrayWatchlist);
				
				long reminderId = gridProgram.getCalendarEventId();
				mapProgramReminders.put(gridProgram.getId(), reminderId);
			}
		}catch(Exception ex){}
	}
	
	
	/**
	 * Membership is decided by the reminder map's keys, not the list, so it depends on the map
	 * being kept in step with arrayWatchlist by add and remove.
	 */
	public static boolean isGridProgramInWatchlist(String id){
		boolean res = false;
		
		try{
			if(id != null){
				if(mapProgramReminders.containsKey(id)){
					res = true;
				}
			}
		}catch(Exception ex){}
		
		return res;
	}
	
	
	/**
	 * Returns true once the start time has been reached (start <= now), whatever the end time; any
	 * exception yields false.
	 */
	public static boolean isGridProgramTimeEnded(WatchListProgram gridProgram){
		boolean res = false;
		
		try{
			long startTime = gridProgram.getStartTime();
			
			long now = Configuration.getCurrentTimestamp();
			if(startTime <= now) res = true;
		}catch(Exception ex){}
		
		return res;
	}
	
	
	//================================================================================
	// Comparators
	//================================================================================
	
	private static class GridProgramDayTimeComparator implements Comparator<WatchListProgram>{

		/**
		 * Orders by ascending start time; if reading a start time throws, the pair is treated as
		 * equal.
		 */
		@Override
		public int compare(WatchListProgram object1, WatchListProgram object2) {
			int res = 0;
			try{
				long dayTime1 = object1.getStartTime();
				long dayTime2  = object2.getStartTime();
				
				// compare using start times
				if(dayTime1 > dayTime2) res = 1;
				else if(dayTime1 < dayTime2) res = -1;
			}catch(Exception ex){}
			
			return res;
		}
		
	}
	
	
	private static class ProgramTitleComparator implements Comparator<AppProgram>{

		/**
		 * Orders by title in the OS language, ignoring case; a null title throws inside the try
		 * and the pair compares as equal.
		 */
		@Override
		public int compare(AppProgram object1, AppProgram object2) {
			int res = 0;
			try{
				// get titles in the current OS language
				String title1 = object1.getTitleForCurrentLanguage();
				String title2  = object2.getTitleForCurrentLanguage();
				
				// compare according to string
				res = title1.compareToIgnoreCase(title2);
			}catch(Exception ex){}
			
			return res;
		}
		
	}
	
	
	private static class GenresComparator implements Comparator<String>{
		
		@Override
		public int compare(String object1, String object2) {
			// Ignores case, so entries that differ only in case sort next to each other; a null
			// entry throws, and sortGenres swallows the exception.
			return object1.compareToIgnoreCase(object2);
		}
		
	}
	
	
}
