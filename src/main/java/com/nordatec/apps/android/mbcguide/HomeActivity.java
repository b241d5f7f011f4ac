/*
 * Shows four sections (featured, movies, schedule, watchlist) in one frame container, chosen from
 * a footer menu and undone with the back key. Featured is added without a back-stack entry and
 * acts as the home layer. Each other section is added on top of it with a back-stack entry. The
 * list arrayFragmentsTrack mirrors that stack, and its last element names the current section.
 * Every switch clears back to home, loads the target, sends an analytics screen view and loads a
 * per-section string into an off-screen WebView. Nearly every step swallows exceptions, so a
 * failure can leave state partly updated instead of crashing.
 */
package com.nordatec.apps.android.mbcguide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nordatec.apps.android.mbcguide.base.BaseFragment;
import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.Configuration.FRAGMENT;
import com.nordatec.apps.android.mbcguide.data.ui.AppMenuFooter;
import com.nordatec.apps.android.mbcguide.data.ui.AppMenuFooter.MENU_ITEM;
import com.nordatec.apps.android.mbcguide.fragments.FragmentFeatured;
import com.nordatec.apps.android.mbcguide.fragments.FragmentMovies;
import com.nordatec.apps.android.mbcguide.fragments.FragmentSchedule;
import com.nordatec.apps.android.mbcguide.fragments.FragmentWatchlist;

import java.util.ArrayList;

public class HomeActivity extends FragmentActivity {

	AppMenuFooter menuFooter;

	FragmentManager fragmentManager;
	FrameLayout flContainer;

	private Tracker mGaTracker;
	WebView wvNPario;

	Handler handler = new Handler();

	/**
	 * Kept in step with the back stack: index 0 is FEATURED after a reset, and each pushed section
	 * is appended; getCurrentFragment reads the last element.
	 */
	ArrayList<Configuration.FRAGMENT> arrayFragmentsTrack = new ArrayList<Configuration.FRAGMENT>();

	/**
	 * Latest section fragment loaded or looked up; onBackAction casts it to FragmentMovies
	 * whenever the tracker's top is MOVIES.
	 */
	BaseFragment fragment = null;
	/**
	 * Id of the first back-stack entry, used as the inclusive target when popping everything above
	 * home.
	 */
	int homeId = -1;

	final String TAG_FEATURED = "featured";
	final String TAG_MOVIES = "movies";
	final String TAG_SCHEDULE = "schedule";
	final String TAG_WATCHLIST = "watchlist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			// The theme is chosen before super.onCreate and setContentView so the layout is
			// inflated with it.
			if (Configuration.isGingerbread())
				setTheme(android.R.style.Theme_Light_NoTitleBar);
			else
				setTheme(android.R.style.Theme_Holo_NoActionBar);

		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initialize();
		// On this first switch the back stack is empty, so popAllFragments throws on entry 0 and
		// skips its tracker reset; the FEATURED branch of loadSection resets the tracker instead.
		switchSection(Configuration.FRAGMENT.FEATURED);
	}

	void initialize() {

		try {

			//set Application context
			Configuration.setAppContext(getApplicationContext());
			//set main Handler
			Configuration.setAppHandler(handler);

			//get device resolution and save it
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// Screen size is read once, at creation, and stored in Configuration.
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			Configuration.saveScreenWidth(displaymetrics.widthPixels);
			Configuration.saveScreenHeight(displaymetrics.heightPixels);

			fragmentManager = getSupportFragmentManager();
			flContainer = (FrameLayout) findViewById(R.id.flContainer);

			//setup menu
			menuFooter = (AppMenuFooter) findViewById(R.id.appMenu);

			// Footer taps are routed into onMenuItemSelected, which turns each into a full section
			// switch.
			menuFooter.setupListener(new AppMenuFooter.AppMenuFooterListener() {

				@Override
				public void onMenuItemSelected(MENU_ITEM item) {
					HomeActivity.this.onMenuItemSelected(item);
				}
			});

			mGaTracker = EasyTracker.getInstance(this);


			//====== npario ======//

			// BEGIN SET COOKIES


			// Create the sync manager and accept cookies
			CookieSyncManager.createInstance(this);
			// Cookie syncing and acceptance are enabled before the WebView is created, so pages it
			// loads can store cookies.
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);

			// END SET COOKIES


			wvNPario = new WebView(getApplicationContext());
			// runNPario feeds resource strings to loadUrl, so scripting must be on; the view is
			// never attached to the layout.
			wvNPario.getSettings().setJavaScriptEnabled(true);
			wvNPario.getSettings().setSaveFormData(true);
			wvNPario.getSettings().setUseWideViewPort(true);
			wvNPario.getSettings().setLoadWithOverviewMode(true);

			//====== npario ======//

			menuFooter.setInitialItem(MENU_ITEM.FEATURED);

		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {

		// switchSection hides the featured UI, so it is shown again on resume only when featured
		// is the current section.
		try {

			//update home UI elements when the featured section is current
			if (getCurrentFragment() == FRAGMENT.FEATURED)
				updateHomeFragmentVisibility(true);

		} catch (Exception e) {
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Maps each footer item to the section of the same name; there is no default, so any other
	 * item does nothing.
	 */
	void onMenuItemSelected(MENU_ITEM item) {

		try {

			switch (item) {

				case FEATURED:
					switchSection(FRAGMENT.FEATURED);
					break;

				case MOVIES:
					switchSection(FRAGMENT.MOVIES);
					break;

				case SCHEDULE:
					switchSection(FRAGMENT.SCHEDULE);
					break;

				case WATCHLIST:
					switchSection(FRAGMENT.WATCHLIST);
					break;
			}
		} catch (Exception e) {
		}
	}

	void animateContainer() {

		try {

			// Fades the container from 40% to full opacity over 600 ms, both on switches and on
			// returning to featured by back.
			AlphaAnimation animation = new AlphaAnimation(0.4f, 1.0f);
			animation.setDuration(600);
			flContainer.startAnimation(animation);

		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the tracker as [FEATURED]; callers ignore the returned value, which is FEATURED
	 * unless building the list fails.
	 */
	FRAGMENT initFragmentTracker() {

		try {

			arrayFragmentsTrack = new ArrayList<FRAGMENT>();
			arrayFragmentsTrack.add(FRAGMENT.FEATURED);

		} catch (Exception e) {
		}

		return getCurrentFragment();
	}

	/**
	 * With add false the last element is dropped, e.g. [FEATURED, MOVIES] becomes [FEATURED] and
	 * FEATURED is returned; on an empty list the removal at index -1 throws and the default
	 * FEATURED is returned.
	 */
	FRAGMENT updateFragmentTracker(boolean add, FRAGMENT fragmentAdded) {

		FRAGMENT fragmentCurrent = FRAGMENT.FEATURED;

		try {

			if (add) {

				arrayFragmentsTrack.add(fragmentAdded);

			} else {

				arrayFragmentsTrack.remove(arrayFragmentsTrack.size() - 1);
			}

			fragmentCurrent = getCurrentFragment();

		} catch (Exception e) {
		}

		return fragmentCurrent;
	}

	/**
	 * Falls back to FEATURED when the tracker is null or empty.
	 */
	public FRAGMENT getCurrentFragment() {

		FRAGMENT fragmentCurrent = FRAGMENT.FEATURED;

		try {

			if (arrayFragmentsTrack != null && arrayFragmentsTrack.size() > 0)
				fragmentCurrent = arrayFragmentsTrack.get(arrayFragmentsTrack.size() - 1);

		} catch (Exception e) {
		}

		return fragmentCurrent;
	}

	void popAllFragments() {

		try {

			// Pops entry 0 and every entry above it, removing every stacked section; featured
			// stays because it was never put on the back stack.
			homeId = fragmentManager.getBackStackEntryAt(0).getId();
			fragmentManager.popBackStack(homeId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragment = (FragmentFeatured) fragmentManager.findFragmentByTag(TAG_FEATURED);
			initFragmentTracker();

		} catch (Exception e) {
		}
	}

	void loadSection(FRAGMENT fragmentNew) {

		try {

			switch (fragmentNew) {

				case FEATURED:

					// After the pop the tracker is reset to [FEATURED], matching a stack that
					// holds only the home layer.
					fragmentManager.popBackStack();
					initFragmentTracker();

					// Featured is added only when it is not there yet.
					if (fragmentManager.findFragmentByTag(TAG_FEATURED) == null) {

						fragment = new FragmentFeatured();
						fragmentManager.beginTransaction()
								.add(R.id.flContainer, fragment, TAG_FEATURED)
								.commit();

					} else {

						//NOTE watch out for null exception
						fragment = (FragmentFeatured) fragmentManager.findFragmentByTag(TAG_FEATURED);
						updateHomeFragmentVisibility(true);
					}
					break;

				case MOVIES:

					// Each visit creates a new instance, added on top of featured with a
					// back-stack entry, and the tracker is pushed to match, e.g. [FEATURED,
					// MOVIES] with one entry.
					fragment = new FragmentMovies();
					fragmentManager.beginTransaction()
							.addToBackStack(null)
							.add(R.id.flContainer, fragment, TAG_MOVIES)
							.commit();

					updateFragmentTracker(true, FRAGMENT.MOVIES);
					break;

				case SCHEDULE:

					fragment = new FragmentSchedule();
					fragmentManager.beginTransaction()
							.addToBackStack(null)
							.add(R.id.flContainer, fragment, TAG_SCHEDULE)
							.commit();

					updateFragmentTracker(true, FRAGMENT.SCHEDULE);
					break;

				case WATCHLIST:

					fragment = new FragmentWatchlist();
					fragmentManager.beginTransaction()
							.addToBackStack(null)
							.add(R.id.flContainer, fragment, TAG_WATCHLIST)
							.commit();

					updateFragmentTracker(true, FRAGMENT.WATCHLIST);
					break;

				default:
					break;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Order matters: popAllFragments resets the tracker before loadSection pushes onto it, and
	 * sendTrackingView runs after the push so it reports the new section.
	 */
	void switchSection(FRAGMENT fragment) {

		animateContainer();
		popAllFragments();
		// Featured stays in the container under other sections, so its UI is hidden here and shown
		// again only in the FEATURED branch.
		updateHomeFragmentVisibility(false);
		loadSection(fragment);
		sendTrackingView();
		runNPario(fragment);
	}

	void updateHomeFragmentVisibility(boolean show) {

		try {

			// If no featured fragment exists yet, the call on null throws and is swallowed, so
			// nothing changes.
			FragmentFeatured fragment = (FragmentFeatured) fragmentManager.findFragmentByTag(TAG_FEATURED);
			fragment.changeUIVisibility(show);

		} catch (Exception e) {
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean boolHandledKey = false;

		switch (keyCode) {

			// Back is offered to onBackAction first; default handling runs only when it reports
			// the key as unhandled.
			case KeyEvent.KEYCODE_BACK:

				boolHandledKey = onBackAction();

				if (!boolHandledKey) {
					boolHandledKey = super.onKeyDown(keyCode, event);
				}

				break;

			default:

				boolHandledKey = super.onKeyDown(keyCode, event);

				break;
		}

		return boolHandledKey;
	}

	boolean onBackAction() {

		boolean boolHandled = false;

		try {

			FRAGMENT fragmentCurrent = getCurrentFragment();

			// An open search in Movies takes the back press before any section is popped.
			if (fragmentCurrent == FRAGMENT.MOVIES && ((FragmentMovies) fragment).isSearchVisible()) {

				//close search
				((FragmentMovies) fragment).closeSearch();
				boolHandled = true;

			} else {

				int count = fragmentManager.getBackStackEntryCount();

				if (count > 0) {

					fragmentManager.popBackStack();
					// The back stack and the tracker are popped together so the tracker's top
					// keeps naming the visible section.
					fragmentCurrent = updateFragmentTracker(false, null);

					if (fragmentCurrent == FRAGMENT.FEATURED) {

						animateContainer();
						fragment = (BaseFragment) fragmentManager.findFragmentByTag(TAG_FEATURED);
						updateHomeFragmentVisibility(true);

						// Keeps the footer highlight in line with the return to featured.
						menuFooter.setItemSelected(MENU_ITEM.FEATURED);
					}

					boolHandled = true;

				} else {

					// With no entries only featured is left, so false lets the default back
					// handling run.
					boolHandled = false;
				}
			}

		} catch (Exception e) {
		}

		return boolHandled;
	}


	void runNPario(FRAGMENT fragmentCurrent) {

		// Stays empty if no case matches, and that empty string is then passed to loadUrl.
		String script = "";

		try {

			switch (fragmentCurrent) {

				case FEATURED:
					script = getString(R.string.npario_featured_movies);
					break;

				case MOVIES:
					script = getString(R.string.npario_all_movies);
					break;

				case SCHEDULE:
					script = getString(R.string.npario_schedule);
					break;

				case WATCHLIST:
					script = getString(R.string.npario_watchlist);
					break;

				default:
					break;
			}

			wvNPario.loadUrl(script);

		} catch (Exception e) {
		}
	}

	void sendTrackingView() {

		try {

			//get tracking screen string for GA
			String screenName = "";

			// The screen name comes from the tracker's top, set by the switch that just ran.
			switch (getCurrentFragment()) {

				case FEATURED:
					screenName = getString(R.string.analytics_featured_movies);
					break;

				case MOVIES:
					screenName = getString(R.string.analytics_all_movies);
					break;

				case SCHEDULE:
					screenName = getString(R.string.analytics_schedule);
					break;

				case WATCHLIST:
					screenName = getString(R.string.analytics_watchlist);
					break;

				default:
					break;
			}

			// Send view event to Google Analytics
			mGaTracker.set("&cd", screenName);
			// The "&cd" value set just before stays on the tracker, so this app-view hit and later
			// ones are reported under that screen name.
			mGaTracker.send(MapBuilder.createAppView().build());

		} catch (Exception e) {
		}
	}
}
