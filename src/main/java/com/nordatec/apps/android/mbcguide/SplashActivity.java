/*
 * Shows a splash video while program data loads in the background, and opens the home screen only
 * after both have finished. onCreate wires the views and the shared Configuration state, starts an
 * AsyncTask that calls DataAccess, and schedules the video start on the main-thread handler. Video
 * completion, or the fallback image path after a playback error, sets videoPlayed; the task's
 * onPostExecute sets dataFetched. Each path then calls openHomeIfSet, so whichever finishes last
 * launches HomeActivity. When HomeActivity returns, the splash finishes itself.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.DataAccess;

public class SplashActivity extends Activity
{
	/**
	 * Request code for HomeActivity; onActivityResult finishes regardless of which code it
	 * receives.
	 */
	final static int REQUEST_HOME = 4;
	/**
	 * Pause before the video starts, applied through handler.postDelayed in playVideo.
	 */
	final static int durationVideoDelay = 500; // ms
	
	//------------------------------- members -----------------------
	
	AsyncSplash asyncThread;
	/**
	 * Created along with the activity, so it posts to the main thread; it is also handed to
	 * Configuration, which uses it for toasts.
	 */
	Handler handler = new Handler();
	/**
	 * Set by the data task and by the video paths respectively; both must be true before home
	 * opens.
	 */
	boolean dataFetched = false;
	boolean videoPlayed = false;
	
	//-------------------------------- views ------------------------
	
	VideoView vvSplash;
	ImageView ivSplash;
	
	//-------------------------------- overrides --------------------
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        initialize();
        fetchData();
        // Runs after initialize, because the posted runnable uses the vvSplash reference that
        // initialize sets.
        playVideo();
    }
    
    //--------------------------------- initialize methods ------------------
    
    void initialize()
    {
    	try
    	{
    		// Stores the application context and the handler statically, so fonts, toasts and
    		// settings lookups in Configuration work for the rest of the process.
    		Configuration.setAppContext(getApplicationContext());
    		Configuration.setAppHandler(handler);
    		vvSplash = (VideoView) findViewById(R.id.vvSplash);
    		ivSplash = (ImageView) findViewById(R.id.ivSplash);
    		// The still image stays hidden unless playback fails.
    		ivSplash.setVisibility(View.GONE);
    		
    		// Builds an android.resource URI that addresses the raw video by its resource id.
    		String path = "android.resource://" + getPackageName() + "/" + R.raw.splash_anims;
    		vvSplash.setVideoURI(Uri.parse(path));
    		
    		vvSplash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					try
					{
						videoPlayed = true;
						openHomeIfSet();
					}
					catch (Exception e){}
				}
			});
    		vvSplash.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					onPlaybackFailed(); return true;
				}
			});
    	}
    	catch (Exception e){}
    }
    
    //--------------------------------------- animation ----------------------
    
    void playVideo()
    {
    	handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
		    	try
		    	{
		    		vvSplash.start();
		    	}
		    	catch (Exception e){}
			}
		}, durationVideoDelay);
    }
    
    void onPlaybackFailed()
    {
    	try
    	{
    		ivSplash.setVisibility(View.VISIBLE);
    		
    		// wait for one second in another thread and show image
    		// untill the next activity comes up to avoid black white screen
    		Thread thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						final int durationImage = 1000; // ms
						Thread.sleep(durationImage);
					}
					catch (Exception e){}
					
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							// Nothing opens once the user has left the splash.
							if (isFinishing()) return;
							videoPlayed = true;
							openHomeIfSet();
						}
					});
				}
			});
    		thread.start();
    	}
    	catch (Exception e){}
    }
    
    //-------------------------------------- fetch data ----------------------
    
    void fetchData()
    {
    	try
    	{
	    	if (asyncThread != null)
	    	{
	    		// Any earlier task is cancelled before it is replaced, so only one fetch reports
	    		// back.
	    		asyncThread.cancel(true);
	    	}
	    	asyncThread = new AsyncSplash();
	    	asyncThread.execute((Void) null);
    	}
    	catch (Exception e){}
    }
    
    //-------------------------------------- open home -----------------------
    
    void openHomeIfSet()
    {
    	// if video played and data fetched then go to home screen
    	try
    	{
	    	// Example: the data arrives first, sets dataFetched and returns here without opening;
	    	// when the video later completes, both flags are true and home opens.
	    	if (videoPlayed && dataFetched)
	    	{
	    		// The flags are reset so that a later caller cannot launch a second HomeActivity.
	    		videoPlayed = false;
	    		dataFetched = false;
	    		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
	    		startActivityForResult(intent, REQUEST_HOME);
	    	}
    	}
    	catch (Exception e){}
    }
    
    //-------------------------------------- overrides -----------------------
    
    @Override
	public void onBackPressed()
	{
		// A cancelled AsyncTask skips onPostExecute, so home cannot open after the user backs out.
		asyncThread.cancel(true);
		finish();
	}
    
    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// finish when home screen quitted
    	finish();
    }
    
    //------------------------------- classes --------------------------------
    
    class AsyncSplash extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected Void doInBackground(Void... params)
		{
			// The result is not kept; only the call's side effect matters before onPostExecute
			// runs on the main thread.
			DataAccess.getInstance().getAllPrograms();
			return null;
		}
		@Override
		protected void onPostExecute(Void res)
		{
			dataFetched = true;
			openHomeIfSet();
		}
    }
}
