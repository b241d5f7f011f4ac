/*
 * Keeps one lazily created instance that owns a private SharedPreferences file and its editor. The
 * watchlist is stored there as one JSON array whose elements are WatchListProgram JSON strings.
 * storeWatchlist writes that array using WatchListProgram.getJsonString, and getStoredWatchlist
 * parses each element back through the WatchListProgram JSON constructor.
 * Configuration.getAppContext must return a context before the first getInstance call.
 */
package com.ixnonix.mbcmovieguide.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnonix.mbcmovieguide.helpers.Configuration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataAccess {
    private static DataAccess dataAccess = null;

    /**
     * If opening the preferences throws, both fields stay null and later calls fail inside their
     * own try blocks: reads return an empty list and writes do nothing.
     */
    private DataAccess() {
        try{
            prefOffline = Configuration.getAppContext().getSharedPreferences(Configuration.PREF_OFFLINE, 
			                        Context.MODE_PRIVATE);
            prefOfflineEditor = prefOffline.edit();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public static DataAccess getInstance(){
        if(dataAccess == null)
            dataAccess = new DataAccess();

        return dataAccess;
    }

    /**
     * These initializers run before the constructor body even though they come after it in the
     * text, so they do not undo the values the constructor sets.
     */
    SharedPreferences prefOffline = null;
    SharedPreferences.Editor prefOfflineEditor = null;

    public ArrayList<WatchListProgram> getStoredWatchlist(){
        // read the watchlist stored as a JSON array in shared preferences
    	ArrayList<WatchListProgram> arrayResult = new ArrayList<WatchListProgram>();
        
    	try{
    		WatchListProgram program = null;
        	
    		// No stored value gives an empty list, and a parse error returns the programs read
    		// before it.
    		String strPrograms = prefOffline.getString(Configuration.PREF_WATCHLIST, null);
    		if(strPrograms != null)
            {
            	JSONArray jsonArray = new JSONArray(strPrograms);
            	for(int i=0;i<jsonArray.length();i++)
            	{
            		String strJson = jsonArray.getString(i);
            		JSONObject jsonObject = new JSONObject(strJson);
        			program = new WatchListProgram(jsonObject);
        			if(program != null)                            
        				arrayResult.add(program);
            	}        
            }
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
        
        return arrayResult;
    }

    public void storeWatchlist(ArrayList<WatchListProgram> arrayPrograms){
        // store the watchlist as a JSON array in shared preferences
    	try{
            // A null list writes nothing, while an empty list stores "[]" and so clears the saved
            // watchlist; each call replaces the whole stored array.
            if(arrayPrograms != null)
            {
            	JSONArray jsonArray = new JSONArray();
            	for(WatchListProgram program : arrayPrograms)
            	{
            		String str = program.getJsonString();
            		jsonArray.put(str);
            	}
                            
            	String strJson = jsonArray.toString();
            	prefOfflineEditor.putString(Configuration.PREF_WATCHLIST, strJson);
            	// commit writes synchronously before returning.
            	prefOfflineEditor.commit();        
            }
        }
        catch(Exception e){
        }
    }
}
