/*
 * Builds a four-tab footer menu from a layout and keeps one tab marked as selected. A tap on a tab
 * first redraws all four tabs through setItemSelected, then passes the chosen item to the single
 * registered AppMenuFooterListener, while setInitialItem only redraws. The selected background and
 * both text colours live in static fields that each instance's initialize refreshes, so every
 * footer shares them. Each step swallows its exceptions, so a missing view or a failing listener
 * leaves the menu silently as it was.
 */
package com.nordatec.apps.android.mbcguide.data.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatec.apps.android.mbcguide.R;
import com.nordatec.apps.android.mbcguide.data.Configuration;

public class AppMenuFooter extends LinearLayout implements View.OnClickListener
{
	// MENU ITEMS
	public enum MENU_ITEM
	{
		FEATURED, MOVIES, SCHEDULE, WATCHLIST
	};
	// INTERFACE METHODS
	public interface AppMenuFooterListener
	{
		public void onMenuItemSelected(MENU_ITEM item);
	}

	/**
	 * Shared by all instances and set only outside edit mode; until some instance has initialized,
	 * the selected background and both colours are 0.
	 */
	static int resItemSelected = 0;
	static int tvColor = 0;
	static int tvColorSelected = 0;
	// UI ELEMENTS
	LinearLayout llFeatured;
	LinearLayout llMovies;
	LinearLayout llSchedule;
	LinearLayout llWatchlist;
	ImageView ivFeatured;
	ImageView ivMovies;
	ImageView ivSchedule;
	ImageView ivWatchlist;
	TextView tvFeatured;
	TextView tvMovies;
	TextView tvSchedule;
	TextView tvWatchlist;
	/**
	 * Starts as FEATURED, but no tab is drawn as selected until setItemSelected runs.
	 */
	private MENU_ITEM currentItem = MENU_ITEM.FEATURED;
	/**
	 * Only one listener is kept; while it is null, taps still redraw the tabs but notify no one.
	 */
	AppMenuFooterListener listener = null;

	public AppMenuFooter(Context context)
	{
		super(context);
		initialize();
	}

	public AppMenuFooter(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	public AppMenuFooter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	void initialize()
	{
		// Inflation happens even in the layout editor; only the lookups and styling below are
		// skipped there, which leaves the view fields null.
		inflate(getContext(), R.layout.home_footer_menu, this);
		try
		{
			if (!isInEditMode())
			{
				resItemSelected = R.drawable.shape_footer_item_selected;
				tvColor = getResources().getColor(R.color.footer_text);
				tvColorSelected = getResources().getColor(R.color.footer_text_selected);
				llFeatured = (LinearLayout) findViewById(R.id.llFeatured);
				llMovies = (LinearLayout) findViewById(R.id.llMovies);
				llSchedule = (LinearLayout) findViewById(R.id.llSchedule);
				llWatchlist = (LinearLayout) findViewById(R.id.llWatchlist);
				ivFeatured = (ImageView) findViewById(R.id.ivFeatured);
				ivMovies = (ImageView) findViewById(R.id.ivMovies);
				ivSchedule = (ImageView) findViewById(R.id.ivSchedule);
				ivWatchlist = (ImageView) findViewById(R.id.ivWatchlist);
				tvFeatured = (TextView) findViewById(R.id.tvFeatured);
				tvMovies = (TextView) findViewById(R.id.tvMovies);
				tvSchedule = (TextView) findViewById(R.id.tvSchedule);
				tvWatchlist = (TextView) findViewById(R.id.tvWatchlist);
				tvFeatured.setTypeface(Configuration.getTFMedium());
				tvMovies.setTypeface(Configuration.getTFMedium());
				tvSchedule.setTypeface(Configuration.getTFMedium());
				tvWatchlist.setTypeface(Configuration.getTFMedium());
				// The tab containers, not their icons or texts, receive the clicks, so onClick
				// dispatches on the container ids.
				llFeatured.setOnClickListener(this);
				llMovies.setOnClickListener(this);
				llSchedule.setOnClickListener(this);
				llWatchlist.setOnClickListener(this);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Set the initial menu item on opening.
	 */
	public void setInitialItem(MENU_ITEM item)
	{
		// Goes straight to setItemSelected, so unlike a tap it never reaches the listener.
		setItemSelected(item);
	}

	/**
	 * Set up the selected item.
	 */
	public void setItemSelected(MENU_ITEM item)
	{
		// If initialize skipped the lookups, the first setTextColor throws on a null view and the
		// catch leaves every tab untouched.
		try
		{
			// All four tabs are set on each call, so the old selection is cleared without being
			// tracked; e.g. MOVIES gets the selected colour, background and icon, and the other
			// three go back to the normal colour, a transparent background and the plain icon.
			currentItem = item;
			// VIEWS COLOR
			tvFeatured.setTextColor(currentItem == MENU_ITEM.FEATURED ? tvColorSelected : tvColor);
			tvMovies.setTextColor(currentItem == MENU_ITEM.MOVIES ? tvColorSelected : tvColor);
			tvSchedule.setTextColor(currentItem == MENU_ITEM.SCHEDULE ? tvColorSelected : tvColor);
			tvWatchlist.setTextColor(currentItem == MENU_ITEM.WATCHLIST ? tvColorSelected : tvColor);
			// ITEMS BACKGROUND
			llFeatured.setBackgroundResource(currentItem == MENU_ITEM.FEATURED ? resItemSelected : R.color.transparent);
			llMovies.setBackgroundResource(currentItem == MENU_ITEM.MOVIES ? resItemSelected : R.color.transparent);
			llSchedule.setBackgroundResource(currentItem == MENU_ITEM.SCHEDULE ? resItemSelected : R.color.transparent);
			llWatchlist.setBackgroundResource(currentItem == MENU_ITEM.WATCHLIST ? resItemSelected : R.color.transparent);
			// ICONS
			ivFeatured.setImageResource(currentItem == MENU_ITEM.FEATURED ? R.drawable.icon_menu_featured_selected : R.drawable.icon_menu_featured);
			ivMovies.setImageResource(currentItem == MENU_ITEM.MOVIES ? R.drawable.icon_menu_movies_selected : R.drawable.icon_menu_movies);
			ivSchedule.setImageResource(currentItem == MENU_ITEM.SCHEDULE ? R.drawable.icon_menu_schedule_selected : R.drawable.icon_menu_schedule);
			ivWatchlist.setImageResource(currentItem == MENU_ITEM.WATCHLIST ? R.drawable.icon_menu_watchlist_selected : R.drawable.icon_menu_watchlist);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// The redraw comes before the callback, so the listener already sees the new tab
			// highlighted; ids other than the four tab containers are ignored.
			switch (v.getId())
			{
				case R.id.llFeatured:
					setItemSelected(MENU_ITEM.FEATURED);
					broadcastMenuItemSelection(MENU_ITEM.FEATURED);
				break;
				case R.id.llMovies:
					setItemSelected(MENU_ITEM.MOVIES);
					broadcastMenuItemSelection(MENU_ITEM.MOVIES);
				break;
				case R.id.llSchedule:
					setItemSelected(MENU_ITEM.SCHEDULE);
					broadcastMenuItemSelection(MENU_ITEM.SCHEDULE);
				break;
				case R.id.llWatchlist:
					setItemSelected(MENU_ITEM.WATCHLIST);
					broadcastMenuItemSelection(MENU_ITEM.WATCHLIST);
				break;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Broadcast the selection to the listener.
	 */
	void broadcastMenuItemSelection(MENU_ITEM item)
	{
		try
		{
			// Any exception thrown by the listener is caught here and dropped, so it never reaches
			// the click handling.
			if (listener != null)
			{
				listener.onMenuItemSelected(item);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Register a listener.
	 */
	public void setupListener(AppMenuFooterListener listener)
	{
		// Replaces any earlier listener; passing null stops notifications.
		this.listener = listener;
	}
}
