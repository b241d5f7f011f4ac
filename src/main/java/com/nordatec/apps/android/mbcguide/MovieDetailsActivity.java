/*
 * Shows one scheduled movie airing, passed in the intent under "grid_program", with its title,
 * HTML description, photo, channel icon, day label, start time and a play overlay when a trailer
 * link exists. onCreate reads the extra, then initialize binds the views and works out the trailer
 * flag, then displayDetails fills the views; the last step depends on the first two. Taps on the
 * screen and on both dialogs all arrive at one onClick switch keyed on view id. The watchlist
 * button leads to a reminder dialog: Yes saves a calendar event and stores its id with the airing
 * in the watchlist, and No stores the airing with -1. The share helper singleton and the analytics
 * tracker receive the lifecycle callbacks, and any exception they throw is ignored.
 */
package com.nordatec.apps.android.mbcguide;

import android.annotation.SuppressLint;
import com.ixnonix.mbcmovieguide.helpers.Configuration.MBC_CHANNEL;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.DataAccess;
import com.nordatec.apps.android.mbcguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.nordatec.apps.android.mbcguide.data.sharing.ShareProvider;

import java.util.TimeZone;

///////////////////////////////////////////////////////////////////////////////////
//	MovieDetailsActivity :: Activity for displaying the details screen for the movies that are 
//		displayed on the Program Guide screen
public class MovieDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code used when opening the related movies screen; onActivityResult passes every
	 * result to the share helper without checking this code.
	 */
	static final int REQUEST_RELATED = 6;

	/**
	 * The airing taken from the intent, which holds the channel, start and end times and the
	 * watchlist id; program is its inner movie content.
	 */
	WatchListProgram	programGrid;
	AppProgram		program;

	ImageView 		ivPhoto;
	ImageView 		ivChannel;
	ImageView 		ivShare;
	ImageView		ivPlay;
	TextView		tvTitle;
	TextView 		tvDate;
	TextView 		tvTime;
	TextView		tvDescription;
	TextView		tvHeaderTitle;
	LinearLayout	llRelated;
	RelativeLayout	rlPhoto;

	Dialog dialogShare;
	Dialog dialogReminder;

	/**
	 * isTrailer is true only when trailer is non-null and non-empty; initialize sets both, and
	 * displayDetails and openTrailer read them.
	 */
	boolean isTrailer = false;
	String	trailer = null;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The theme has to be set before super.onCreate and setContentView to take effect;
			// older platform versions get the light theme without a title bar.
			if (Configuration.isGingerbread())
				setTheme(android.R.style.Theme_Light_NoTitleBar);
			else
				setTheme(android.R.style.Theme_Holo_NoActionBar);
		} 
		catch (Exception e){}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_movie_details);

		try {
			// The airing extra and its inner program are required; when either is missing, or
			// reading them throws, the activity is finished.
			programGrid = getIntent().getParcelableExtra("grid_program");	
			if (programGrid == null || programGrid.getProgram() == null) finish();

			program = programGrid.getProgram();
		} 
		catch (Exception e){
			finish();
		}

		// The share helper needs this activity and the saved state before any share button can be
		// pressed; its remaining lifecycle hooks are forwarded in the overrides below.
		ShareProvider.getInstance().setupActivity(this, savedInstanceState);

		// Order matters: displayDetails reads the views and the isTrailer flag that initialize
		// sets up.
		initialize();
		displayDetails();

		runNPario();		
	}

	@Override
	protected void onPause() {
		try{ ShareProvider.getInstance().onPause(); } catch (Exception e){}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try{ ShareProvider.getInstance().onResume(); } catch (Exception e){}
		
		try{
			// Fades the scroll content from fully transparent to opaque over 1000 ms on every
			// resume, including the first time the screen appears.
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(1000);
			((ScrollView)findViewById(R.id.svContent)).startAnimation(alpha);
		} catch (Exception e){}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try{ ShareProvider.getInstance().onDestroy(); } catch (Exception e){}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{ ShareProvider.getInstance().onActivityResult(requestCode, resultCode, data); } catch (Exception e){}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try{ ShareProvider.getInstance().onSaveInstanceState(outState); } catch (Exception e){}
		super.onSaveInstanceState(outState);
	}

	// Initialize the views
	void initialize(){
		try{
			rlPhoto = (RelativeLayout)findViewById(R.id.rlPhoto);
			ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
			ivPlay = (ImageView)findViewById(R.id.ivPlay);
			ivChannel = (ImageView)findViewById(R.id.ivChannel);
			tvTitle = (TextView)findViewById(R.id.tvTitle);
			tvDate = (TextView)findViewById(R.id.tvDate);
			tvTime = (TextView)findViewById(R.id.tvTime);
			tvHeaderTitle = (TextView)findViewById(R.id.tvHeaderTitle);
			tvDescription = (TextView)findViewById(R.id.tvDescription);
			llRelated = (LinearLayout)findViewById(R.id.llRelated);
			ivShare = (ImageView)findViewById(R.id.ivShare);

			tvHeaderTitle.setTypeface(Configuration.getTFBold());
			tvTitle.setTypeface(Configuration.getTFBold());
			tvDate.setTypeface(Configuration.getTFBold());
			tvTime.setTypeface(Configuration.getTFBold());
			((TextView)findViewById(R.id.tvRelated)).setTypeface(Configuration.getTFBold());
			tvDescription.setTypeface(Configuration.getTFMedium());

			llRelated.setOnClickListener(this);
			rlPhoto.setOnClickListener(this);
			ivShare.setOnClickListener(this);

			int width = Configuration.getScreenWidth();
			// Photo box height is two thirds of the screen width minus the left and right margins,
			// multiplied before dividing so integer division loses less; for example width 1080
			// and margin 30 give (1080 - 60) * 2 = 2040, then 2040 / 3 = 680 px.
			int height = (width - getResources().getDimensionPixelSize(R.dimen.movie_details_margin_lr) * 2)*2;
			height = height/3;
			LinearLayout.LayoutParams paramsPhoto = (LinearLayout.LayoutParams)rlPhoto.getLayoutParams();
			paramsPhoto.height = height;
			rlPhoto.setLayoutParams(paramsPhoto);

			// The trailer link comes from the program. An empty string counts as no trailer, which
			// hides the play icon and makes photo taps do nothing.
			trailer = program.getTrailer();
			if (trailer != null && !trailer.isEmpty())
				isTrailer = true;
			else
				isTrailer = false;
		} catch (Exception e){}
	}

	// Display the program details on the UI screen
	void displayDetails(){			
		try{
			String title 		= program.getTitleForCurrentLanguage(); 	// get the program title
			String description	= program.getDescriptionForCurrentLanguage();	// get the program description
			String photo 		= program.getPhoto();					// get the program photo url
			String date			= "";
			String time			= "";

			int resChannel		= programGrid.getChannelIconResource();
			int resPlaceholder	= programGrid.getChannelPlaceholderResource();

			long startGMT		= programGrid.getStartTime();

			// Day label: DAY1 shows the "today" string, DAY2 the "tomorrow" string, and any other
			// result shows a formatted date from the same start time.
			Configuration.GRID_DAY gridDay	= Configuration.getGridDay(startGMT, false);
			if (gridDay == Configuration.GRID_DAY.DAY1)
				date	= getString(R.string.today);
			else if (gridDay == Configuration.GRID_DAY.DAY2)
				date	= getString(R.string.tomorrow);
			else
				date	= Configuration.getDateFormatted(startGMT, false);

			time = Configuration.getTimeFormatted(startGMT, false);

			tvTitle.setText((title != null ? title : "")); 
			tvHeaderTitle.setText((title != null ? title : "")); 
			// The description is HTML, so Html.fromHtml turns its tags into text formatting
			// instead of showing them raw.
			tvDescription.setText((description != null ? Html.fromHtml(description) : "")); 

			// Loads the photo URL into ivPhoto, with the channel's placeholder image as a
			// fallback.
			DataAccess.getInstance().displayPhotoNormal(photo, ivPhoto, resPlaceholder);

			ivChannel.setImageResource(resChannel);

			tvDate.setText((date != null ? date : ""));
			tvTime.setText((time != null ? time : ""));

			// The play icon appears only with a trailer; a tap on rlPhoto calls openTrailer, which
			// checks the same flag.
			ivPlay.setVisibility((isTrailer ? View.VISIBLE : View.GONE));
		} catch (Exception e){}
	}

	// Opens the trailer of the selected movie
	void openTrailer(){		
		try{
			if (isTrailer){
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Passes the trailer URL to any app that can view video/mp4; if no app can,
				// startActivity throws and the catch ignores it.
				intent.setDataAndType(Uri.parse(trailer), "video/mp4");
				startActivity(intent);
			}
		} catch (Exception e){}
	}

	// Opens the Related Movies screen
	void openRelatedMovies(){
		try{
			Intent intent = new Intent(getApplicationContext(), RelatedMoviesActivity.class);
			intent.putExtra("program", program);
			// Sends the inner program, not the airing, because the related screen reads a program
			// object from its "program" extra.
			startActivityForResult(intent, REQUEST_RELATED);
		} catch (Exception e){}
	}

	// Checks if the program already exists on the watchlist
	boolean checkIfProgramInWatchList(){
		return ProgramProvider.isGridProgramInWatchlist(programGrid.getId());
	}

	// Checks if the program's time on the screen ended or not
	boolean checkIfProgramTimeEnded(){
		return ProgramProvider.isGridProgramTimeEnded(programGrid);
	}

	// Opens the Share dialog to allow the user to choose sharing method
	void shareMovie(){
		try {
			// A new share dialog is built on every tap, whereas the reminder dialog is built once
			// and reused.
			dialogShare = new Dialog(this);
			dialogShare.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// ColorDrawable(0) is fully transparent, so only the inflated layout's own background
			// is visible.
			dialogShare.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_share, null, false);
			
			// Sharing buttons
			Button btnFacebook 	= (Button)layout.findViewById(R.id.btnFacebook);
			Button btnTwitter 	= (Button)layout.findViewById(R.id.btnTwitter);
			Button btnWatchlist	= (Button)layout.findViewById(R.id.btnWatchlist);
			Button btnCancel 	= (Button)layout.findViewById(R.id.btnCancel);

			// Set the font
			btnFacebook.setTypeface(Configuration.getTFMedium());
			btnTwitter.setTypeface(Configuration.getTFMedium());
			btnWatchlist.setTypeface(Configuration.getTFMedium());
			btnCancel.setTypeface(Configuration.getTFBold());

			btnFacebook.setOnClickListener(this);
			btnTwitter.setOnClickListener(this);
			btnWatchlist.setOnClickListener(this);
			btnCancel.setOnClickListener(this);

			// Hides the watchlist button when this airing is already in the watchlist or its time
			// has ended, so it cannot be added twice or after it has aired.
			if (checkIfProgramInWatchList() || checkIfProgramTimeEnded())
				btnWatchlist.setVisibility(View.GONE);
			else
				btnWatchlist.setVisibility(View.VISIBLE);

			dialogShare.setContentView(layout);
			dialogShare.show();
		} catch (Exception e){}
	}

	void closeShareDialog(){
		try{
			if (dialogShare != null && dialogShare.isShowing())
				dialogShare.dismiss();
		} catch (Exception e){}
	}

	void openReminderDialog(){
		try{
			// Built only on first use; later calls show the same dialog, so its message keeps the
			// title as it was when first built.
			if (dialogReminder == null){
				dialogReminder = new Dialog(this);
				dialogReminder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogReminder.getWindow().setBackgroundDrawable(new ColorDrawable(0));

				View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_reminder, null, false);

				Button btnYes 	= (Button)layout.findViewById(R.id.btnYes);
				Button btnNo	= (Button)layout.findViewById(R.id.btnNo);
				TextView tvTitle= (TextView)layout.findViewById(R.id.tvTitle);

				tvTitle.setTypeface(Configuration.getTFMedium());	
				btnYes.setTypeface(Configuration.getTFBold());
				btnNo.setTypeface(Configuration.getTFBold());

				String title	= program.getTitleForCurrentLanguage();
				// A null title is replaced by the "this movie" string, then the confirmation text
				// is joined to it with a space.
				if (title == null) title	=	getString(R.string.this_movie);

				title			= title + " " + getString(R.string.message_reminder_confirmation);

				tvTitle.setText(title);

				btnYes.setOnClickListener(this);
				btnNo.setOnClickListener(this);

				dialogReminder.setContentView(layout);
			}

			dialogReminder.show();			
		} catch (Exception e){}
	}

	void closeReminderDialog(){
		try{
			if (dialogReminder != null &&
					dialogReminder.isShowing())
				dialogReminder.dismiss();
		} catch (Exception e){}
	}

	void addProgramToWatchlist(long eventId){
		try{
			// The event id is stored on the airing before it is saved, so the watchlist entry
			// carries its calendar event; -1 arrives only from the No button.
			programGrid.setCalendarEventId(eventId);
			ProgramProvider.addProgramToWatchlist(programGrid);
		} catch (Exception e){}
	}

	void addProgramToReminder(){
		try{
			String title = program.getTitleForCurrentLanguage();
			// The channel name in the event text is the default string unless the airing's channel
			// is MBC_MAX_MEA.
			String channel = "MBC 2";
			if (programGrid.getChannel() == MBC_CHANNEL.MBC_MAX_MEA)
				channel = "MBC Max";
			
			// Event text joins the "watch" string, the title, the "on" string and the channel
			// name, separated by spaces.
			String description = getString(R.string.reminder_desc_watch) + " "+ title + " " + getString(R.string.reminder_desc_on) + " " + channel;
			String place = "";
			
			long startDate = programGrid.getStartTime();
			long endDate = programGrid.getEndTime();
			
			String timezone = TimeZone.getDefault().getID();
			
			// Saves a calendar event covering the airing's start and end, with 30 and the device's
			// default time zone id; a result of -1 means no toast and no watchlist entry.
			long eventId = Configuration.saveEvent(this, title, description, place, startDate, endDate, 30, timezone);
			if (eventId != -1)
			{
				Configuration.displayToast(R.string.message_reminder_set, Toast.LENGTH_LONG);
				
				addProgramToWatchlist(eventId);	
			}
		} catch (Exception e){}
	}

	@Override
	public void onClick(View v) {
		try{
			// One switch handles both the screen views and the dialog buttons, because each dialog
			// registers this activity as its click listener.
			switch (v.getId()) {
			case R.id.rlPhoto:
				openTrailer();
				break;
			case R.id.llRelated:
				openRelatedMovies();
				break;	
			case R.id.ivShare:
				shareMovie();
				break;
			case R.id.btnCancel:
				closeShareDialog();
				break;
			case R.id.btnNo:
				// Declining the reminder still adds the airing to the watchlist, with -1 meaning
				// no calendar event.
				addProgramToWatchlist(-1);
				closeReminderDialog();
				break;
			case R.id.btnYes:
				addProgramToReminder();
				closeReminderDialog();
				break;
			case R.id.btnFacebook:
				ShareProvider.getInstance().shareViaFacebook(program.getTitleForCurrentLanguage(), 
						program.getTitleForCurrentLanguage(), program.getLink());
				closeShareDialog();
				break;
			case R.id.btnTwitter:				
					// Twitter text is the title with its spaces removed, prefixed by two hashtags;
					// "The Matrix" becomes "#MBC #TheMatrix". A null title throws here, and the
					// outer catch prints the stack trace.
					String message = program.getTitleForCurrentLanguage().replace(" ", "");
					message = "#MBC #"+message;
					ShareProvider.getInstance().shareViaTwitter(message, program.getLink());
					closeShareDialog();
				break;				
			// The share dialog is closed first so the reminder dialog does not open on top of it.
			case R.id.btnWatchlist:
				closeShareDialog();
				openReminderDialog();
				break;
			default:
				break;
			}
		} catch (Exception e){ e.printStackTrace();}
	}

	/**
	 * Turns on cookie syncing and cookie acceptance, then loads the URL from a string resource in
	 * a WebView with JavaScript enabled that is never added to the layout.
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

			webView.loadUrl(getString(R.string.npario_movie_details));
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
