/*
 * Lists other airings related to a program passed as the "program" extra, in a ListView whose rows
 * show a photo, channel icon, title, day label and time. onCreate reads the extra, initialize
 * binds the views and computes one photo height shared by all rows, then displayMovies fetches the
 * related airings and shows either the list or a message when there are none. The adapter reads
 * arrayMovies directly and ViewHolder reads the static photoHeight, so initialize must run before
 * any row is built. Tapping a row opens MovieDetailsActivity with that airing, and its related
 * button can open this screen again.
 */
package com.nordatec.apps.android.mbcguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.DataAccess;
import com.nordatec.apps.android.mbcguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.data.AppProgram;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////////
//	RelatedMoviesActivity :: Activity for displaying the related movies screen for the movies that are 
//		displayed on the Program Guide screen
public class RelatedMoviesActivity extends Activity {

	LayoutInflater	layoutInflater;
	ListView		lvMovies;
	TextView		tvMessage;

	/**
	 * Static so the static ViewHolder class can read it; initialize sets it, and it stays 0 until
	 * then.
	 */
	static int photoHeight	= 0;

	AppProgram			programRelated		= null;			// the related program object
	/**
	 * Replaced in full by displayMovies; the adapter reads it on every call instead of keeping its
	 * own copy.
	 */
	ArrayList<WatchListProgram> arrayMovies		= new ArrayList<WatchListProgram>();	// the related movies array
	MoviesAdapter		adapterMovies		= null;			// movies adapter

	protected void onCreate(Bundle savedInstanceState) {
		try {
			if (Configuration.isGingerbread())
				setTheme(android.R.style.Theme_Light_NoTitleBar);
			else
				setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} 
		catch (Exception e){ }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related);

		try {
			programRelated = getIntent().getParcelableExtra("program");

			if (programRelated == null) { finish(); return; }
		} 
		catch (Exception e){
			finish();
			return;
		}

		initialize();
		displayMovies();

		runNPario();
	}

	// Initializes the Views
	void initialize(){
		try{
			lvMovies = (ListView)findViewById(R.id.lvMovies);
			tvMessage = (TextView)findViewById(R.id.tvMessage);

			layoutInflater = LayoutInflater.from(getApplicationContext());

			((TextView)findViewById(R.id.tvHeaderTitle)).setTypeface(Configuration.getTFBold());

			// calculate the default photos height to be used when displaying the rows
			int width = Configuration.getScreenWidth();
			// Row photo height: width minus both side margins, times 2.6, truncated, then divided
			// by 5; for example width 1080 and margin 30 give 1020 * 2.6 = 2652, then 2652 / 5 =
			// 530 px.
			int height = (int) ((width - getResources().getDimensionPixelSize(R.dimen.movies_list_margin_lr) * 2)*2.6F);

			photoHeight = height/5;
		} catch (Exception e){}
	}

	// Displays the related movies
	void displayMovies(){
		try{
			// The adapter is detached before the array is replaced, so the list does not read it
			// in the middle of the change.
			lvMovies.setAdapter(null);
			arrayMovies.clear();									// empty the previous movies array

			// fill up the movies array with the related movies for the selected program
			arrayMovies = ProgramProvider.getRelatedMovies(programRelated);	
			// A null or empty result shows the message and sets a null adapter, which leaves the
			// hidden list empty.
			if (arrayMovies == null || arrayMovies.size() == 0){	// no related movies, display no data message
				tvMessage.setVisibility(View.VISIBLE);
				lvMovies.setVisibility(View.GONE);
				adapterMovies = null;
			
			} else {
				tvMessage.setVisibility(View.GONE);
				lvMovies.setVisibility(View.VISIBLE);
				adapterMovies = new MoviesAdapter();	
			}

			lvMovies.setAdapter(adapterMovies);	
		} catch (Exception e){}
	}

	// Movies adapter to be used with the List View
	public class MoviesAdapter extends BaseAdapter {

		public int getCount() {
			// A null array counts as zero rows.
			return arrayMovies == null ? 0 : arrayMovies.size();
		}

		public Object getItem(int position) {
			// Row clicks use the airing captured when the row is bound, so getItem and getItemId
			// return fixed values.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
				
			// Only new rows are inflated; a recycled row reuses the holder stored in its tag,
			// which skips the lookups and the height setup.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.row_movie_normal, null, false);
				
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			try{
				final WatchListProgram gridProgram = arrayMovies.get(position);
				final AppProgram program = gridProgram.getProgram();
				
				String title 		= program.getTitleForCurrentLanguage(); 	// get the program title
				String photo 		= program.getThumbnailImage();					// get the program photo url
				// The thumbnail is used first, and the main image is used when the thumbnail is
				// null or empty.
				if (photo == null || photo.isEmpty()) photo = program.getMainImage();
				String date			= "";
				String time			= "";
				
				long startGMT		= gridProgram.getStartTime();

				int resChannel		= gridProgram.getChannelIconResource();
				int resPlaceholder	= gridProgram.getChannelPlaceholderResource();

				// Same day label rule as the details screen: today, tomorrow, or a formatted date.
				Configuration.GRID_DAY gridDay	= Configuration.getGridDay(startGMT, false);
				if (gridDay == Configuration.GRID_DAY.DAY1)
					date	= getString(R.string.today);
				else if (gridDay == Configuration.GRID_DAY.DAY2)
					date	= getString(R.string.tomorrow);
				else
					date	= Configuration.getDateFormatted(startGMT, false);
				
				time = Configuration.getTimeFormatted(startGMT, false);
				
				holder.ivChannel.setImageResource(resChannel);

				holder.tvTitle.setText((title != null ? title : "")); 

				holder.tvDate.setText((date != null ? date : ""));
				holder.tvTime.setText((time != null ? time : ""));

				DataAccess.getInstance().displayPhotoFade(photo, holder.ivPhoto, resPlaceholder);

				// The listener is set again on every bind, so a recycled row opens the airing it
				// now shows and not one it showed before.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try{
							Intent intent = new Intent(getApplicationContext(), MovieDetailsActivity.class);
							intent.putExtra("grid_program", gridProgram);

							startActivity(intent);
						} catch (Exception e){}
					}
				});
			} catch (Exception e){}
				
			return convertView;
		}
	}

// View holder for the Movies List rows
	public static class ViewHolder {
		ImageView ivPhoto;
		ImageView ivChannel;
		TextView tvTitle;
		TextView tvTime;
		TextView tvDate;
		
		public ViewHolder(View convertView) {
			try {
				ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
				ivChannel = (ImageView) convertView.findViewById(R.id.ivChannel);
				tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				
				// apply the same height on all photos to avoid laying over the rows down the list
				paramsPhoto = (LinearLayout.LayoutParams)ivPhoto.getLayoutParams();
				// Every row photo gets the same height from initialize, so rows keep a fixed size
				// while images load.
				paramsPhoto.height = photoHeight;
				ivPhoto.setLayoutParams(paramsPhoto);				
				
				// Apply the proper fonts
				tvTitle.setTypeface(Configuration.getTFBold());
				tvDate.setTypeface(Configuration.getTFBold());
				tvTime.setTypeface(Configuration.getTFBold());
			} catch (Exception e){}
		}
	}
	
	/**
	 * Static layout params reused by each ViewHolder constructor as a temporary while setting the
	 * photo height.
	 */
	static LinearLayout.LayoutParams paramsPhoto = null;
	
	/**
	 * Turns on cookie syncing and cookie acceptance, then loads this screen's URL from a string
	 * resource in a WebView with JavaScript enabled that is never shown.
	 */
	@SuppressLint("SetJavaScriptEnabled") void runNPario(){
		try{
		    CookieSyncManager.createInstance(this); 
		    CookieSyncManager.getInstance().startSync();
		    CookieManager.getInstance().setAcceptCookie(true);
		    
		    WebView webView = new WebView(getApplicationContext());
		    webView.getSettings().setJavaScriptEnabled(true); 
		    webView.getSettings().setSaveFormData(true);
		    webView.getSettings().setUseWideViewPort(true);
		    webView.getSettings().setLoadWithOverviewMode(true);
		    webView.getSettings().setSavePassword(false);
		    
		    webView.loadUrl(getString(R.string.npario_related_movies));
		} catch (Exception e){}
	}

	@Override
	public void onStart() {
	   super.onStart();

	   // Analytics start and stop are paired with onStart and onStop, and tracker failures are
	   // ignored.
	   try{EasyTracker.getInstance(this).activityStart(this);} catch (Exception e){}
	}

	@Override
	public void onStop() {
	   super.onStop();

	   try{EasyTracker.getInstance(this).activityStop(this);} catch (Exception e){}
	}
}
