/*
 * Holds state for the whole app process and sets up the Gigya, Facebook and Parse SDKs when the
 * app starts. The in-memory state is the genre list, the program list, two date-keyed program maps
 * and the last date, genre and day selected. The static helpers store a user profile (as Gson
 * JSON), a second post-social profile and a scan string in one SharedPreferences file. The login
 * flag is kept in that same file. The analytics Tracker is created the first time it is asked for
 * and then reused.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.gigya.socialize.android.GSAPI;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ixnonix.mbcmovieguide.data.AGTUserProfile;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.Genre;
import com.parse.Parse;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class MyApplication extends Application {

	public ArrayList<Genre> genresList;
	public ArrayList<AppProgram> programsList;
	/**
	 * Written by SetIsLoggedIn, but GetIsLoggedIn reads the stored preference rather than this
	 * field.
	 */
	Boolean isLoggedIn = false;

	/**
	 * onCreate makes these maps TreeMaps, so they iterate in date order until a setter replaces
	 * them.
	 */
	public Map<Date, ArrayList<AppProgram>> hmMbc2Programs;
	public Map<Date, ArrayList<AppProgram>> hmMbcMaxPrograms;

	/**
	 * These selections live only in memory and are lost when the process ends.
	 */
	public String lastSelectedDate;
	public int lastSelectedGenre;
	public int lastSelectedDayIndex;

	private Tracker mTracker;
	/**
	 * All four keys below are stored in the single preferences file named by accountDataPrefKey.
	 */
	static String accountDataPrefKey = "AGTPref";
	static String accountDataKey = "AGTUserData";
	static String accountDataKeyAfterSocial = "AGTUserDataAfterSocial";
	static String arScanDataKey = "ArScanData";
	
	
	
	
	@Override
	public void onCreate() {

		GSAPI.getInstance().initialize(this,
	            "YOUR_GIGYA_API_KEY");
	    
	    FacebookSdk.sdkInitialize(getApplicationContext());
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(getString(R.string.parse_server_url)).build());
		programsList = new ArrayList<AppProgram>();
		hmMbc2Programs = new TreeMap<Date, ArrayList<AppProgram>>();
		hmMbcMaxPrograms = new TreeMap<Date, ArrayList<AppProgram>>();

		genresList = new ArrayList<Genre>();
		// The starting genre list has just the "show all" entry, flagged false. setGenresList
		// instead inserts that entry flagged true.
		genresList.add(new Genre(getResources().getString(R.string.show_all),
				false));

		super.onCreate();
		
	}
	
	/**
	 * When nothing has been saved, the empty default goes to Gson, which returns null rather than
	 * a profile.
	 */
	public static AGTUserProfile GetUserAccountData(Context context) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
	    String jsonData = mPrefs.getString(accountDataKey, "");
	    Gson gson = new Gson();
	    AGTUserProfile obj = gson.fromJson(jsonData, AGTUserProfile.class);
	    return obj;
	}
	
	public String getLastSelectedDate(){
		return lastSelectedDate;
	}
	
	public int getLastSelectedGenre(){
		return lastSelectedGenre;
	}

	public void setLastSelectedDate(String lastSelectedDate){
		this.lastSelectedDate = lastSelectedDate;
	}
	
	public void setLastSelectedGenre(int lastSelectedGenre){
		this.lastSelectedGenre = lastSelectedGenre;
	}
	public int getLastSelectedDayIndex()
	{
		return lastSelectedDayIndex;
	}
	
	public void setLastSelectedDayIndex(int lastSelectedDayIndex)
	{
		this.lastSelectedDayIndex = lastSelectedDayIndex;
	}
	
	/**
	 * commit writes synchronously, so a GetUserAccountData call right afterwards reads the new
	 * JSON.
	 */
	public static void SetUserAccountData(Context context, AGTUserProfile userData) {
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
		SharedPreferences.Editor edit = mPrefs.edit();
			Gson gson = new Gson();
			String json = gson.toJson(userData);
			edit.putString(accountDataKey, json);
		  edit.commit();

		
	}
	
	/**
	 * Uses its own key, so this profile and the one from GetUserAccountData are stored side by
	 * side.
	 */
	public static AGTUserProfile GetUserAccountDataAfterSocial(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
	    String jsonData = mPrefs.getString(accountDataKeyAfterSocial, "");
	    Gson gson = new Gson();
	    AGTUserProfile obj = gson.fromJson(jsonData, AGTUserProfile.class);
	    return obj;
	}
	public static void SetUserAccountDataAfterSocial(Context context, AGTUserProfile userData) {
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
		SharedPreferences.Editor edit = mPrefs.edit();
			Gson gson = new Gson();
			String json = gson.toJson(userData);
			edit.putString(accountDataKeyAfterSocial, json);
		  edit.commit();

		
	}
	/**
	 * Returns the raw stored string, or "" when nothing has been saved.
	 */
	public static String GetArScanData(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
	    String data = mPrefs.getString(arScanDataKey, "");
	    return data;
	}
	public static void SetArScanData(Context context, String data) {
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
		SharedPreferences.Editor edit = mPrefs.edit();
		
			edit.putString(arScanDataKey, data);
		  edit.commit();

		
	}
	/**
	 * Reads only from preferences and defaults to false.
	 */
	public Boolean GetIsLoggedIn(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
		Boolean loggedIn = mPrefs.getBoolean("isLoggedIn", false);
		return loggedIn;
	}
	/**
	 * Updates the in-memory field and the stored flag together.
	 */
	public void SetIsLoggedIn(Boolean _isLoggedIn, Context context) {
		isLoggedIn=_isLoggedIn;
		SharedPreferences mPrefs = context.getSharedPreferences(accountDataPrefKey, 0);
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putBoolean("isLoggedIn", isLoggedIn);
		edit.commit();
		
	}
	/**
	 * Changes the caller's list in place and keeps that same object. For example, [Drama, Comedy]
	 * becomes [Show all, Drama, Comedy], and passing the same list again adds a second "show all".
	 */
	public void setGenresList(ArrayList<Genre> genresList) {

		genresList.add(0, new Genre(getResources()
				.getString(R.string.show_all), true));
		this.genresList = genresList;
	}

	public void setProgramsList(ArrayList<AppProgram> programsList) {

		// The reference is stored without a copy, so later changes by the caller show here.
		this.programsList = programsList;
	}

	public ArrayList<Genre> getGenresList() {
		return genresList;
	}

	public ArrayList<AppProgram> getProgramsList() {
		return programsList;
	}

	public void setHmMbc2Programs(Map<Date, ArrayList<AppProgram>> hmMbc2Programs) {
		this.hmMbc2Programs = hmMbc2Programs;
	}

	public void setHmMbcMaxPrograms(Map<Date, ArrayList<AppProgram>> hmMbcMaxPrograms) {
		this.hmMbcMaxPrograms = hmMbcMaxPrograms;
	}

	public Map<Date, ArrayList<AppProgram>> getHmMbcMaxPrograms() {
		return hmMbcMaxPrograms;
	}

	public Map<Date, ArrayList<AppProgram>> getHmMbc2Programs() {
		return hmMbc2Programs;
	}

	/**
	 * synchronized makes concurrent first calls create only one Tracker.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;

	}
}
