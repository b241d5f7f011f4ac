/*
 * Draws one day of the schedule as two columns: hour labels, and program cells whose heights and
 * gaps scale with minutes of airtime. setupGridPrograms stores the program list and draws the hour
 * labels first. That step moves startTime back to the top of the first program's hour, and the
 * programs are then laid out measured from that point. Each cell carries its list index as a tag,
 * and a tap hands that index to the registered GridMovieListener. Rows are only appended to the
 * columns; nothing is removed before drawing.
 */
package com.nordatec.apps.android.mbcguide.data.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordatec.apps.android.mbcguide.R;
import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.DataAccess;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.data.AppProgram;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppScheduleDay extends LinearLayout
{
	// UI FIELDS
	LinearLayout llMovies;
	LinearLayout llTime;
	ScrollView svGrid;
	LayoutParams paramsRowTime;
	/**
	 * One minute of airtime maps to heightMinutes pixels, so an hour label row is 60 times that
	 * tall and the program cells line up with it.
	 */
	int heightMinutes = 0;
	int heightHour = 0;
	int widthHour = 0;
	ArrayList<WatchListProgram> arrayGrid = new ArrayList<WatchListProgram>();
	long startTime = 0;
	long endTime = 0;
	int startHour = 0;
	int endHour = 0;
	/**
	 * Point from which the next program's top gap is measured; it starts at the rounded startTime
	 * and moves to each program's end.
	 */
	long currentGridTime = 0;
	// VARIABLES
	GridMovieListener movieListener = null;

	public interface GridMovieListener
	{
		public void onMovieSelected(int position);
	}

	public AppScheduleDay(Context context)
	{
		super(context);
		initialize();
	}

	public AppScheduleDay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public AppScheduleDay(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	void initialize()
	{
		try
		{
			inflate(getContext(), R.layout.page_grid, this);
			if (!isInEditMode())
			{
				llMovies = (LinearLayout) findViewById(R.id.llMovies);
				llTime = (LinearLayout) findViewById(R.id.llTime);
				svGrid = (ScrollView) findViewById(R.id.svGrid);
				heightMinutes = getResources().getDimensionPixelSize(R.dimen.grid_time_minute_height);
				heightHour = heightMinutes * 60;
				widthHour = getResources().getDimensionPixelSize(R.dimen.grid_time_width);
				paramsRowTime = new LayoutParams(LayoutParams.MATCH_PARENT, heightHour);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Show the grid times and programs.
	 */
	public void setupGridPrograms(ArrayList<WatchListProgram> arrayGrid)
	{
		// The list is kept as given and treated as ordered by time, since its first and last
		// entries set the hour range; an empty list throws from get(0), and nothing here catches
		// it.
		this.arrayGrid = arrayGrid;
		displayGrid();
	}

	/**
	 * Show the grid times and programs.
	 */
	void displayGrid()
	{
		// Times must go first, because displayGridPrograms reads the startTime that this step
		// rounds.
		displayGridTimes();
		displayGridPrograms();
	}

	/**
	 * Show the grid times..
	 */
	void displayGridTimes()
	{
		// START/END TIME
		WatchListProgram firstProgram = arrayGrid.get(0);
		startTime = firstProgram.getStartTime();
		// START HOUR
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTimeInMillis(startTime);
		startHour = calendarStart.get(Calendar.HOUR_OF_DAY);
		// if MINUTES>0 > start index
		if (calendarStart.get(Calendar.MINUTE) > 0)
		{
			// Only the minutes are cleared and the hour stays; e.g. a first program at 20:30 gives
			// startHour 20 and a startTime of 20:00.
			calendarStart.set(Calendar.HOUR_OF_DAY, startHour);
			calendarStart.set(Calendar.MINUTE, 0);
		}
		startTime = calendarStart.getTimeInMillis();
		// END TIME
		WatchListProgram lastProgram = arrayGrid.get(arrayGrid.size() - 1);
		endTime = lastProgram.getEndTime();
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTimeInMillis(endTime);
		// END HOUR
		endHour = calendarEnd.get(Calendar.HOUR_OF_DAY);
		// if MINUTES>0 > end index
		if (calendarEnd.get(Calendar.MINUTE) > 0)
		{
			// A partial hour rounds up to the next label; e.g. a last program ending at 01:20
			// gives endHour 2 and an endTime of 02:00.
			endHour++;
			calendarEnd.set(Calendar.HOUR_OF_DAY, endHour);
			calendarEnd.set(Calendar.MINUTE, 0);
		}
		endTime = calendarEnd.getTimeInMillis();
		//***********IF DAYS DIFFERENCE > 0 means that the program is expanding over two days**************//
		int daysDifference = Configuration.getDaysDifference(endTime, startTime);
		if (daysDifference > 0 || endHour <= startHour)
		{
			// When the grid crosses midnight, the end hour is carried past 24 so the loop still
			// counts upward; continuing the examples, start 20 and end 2 give endHour 26 and
			// labels for hours 20 through 26.
			endHour = endHour + 24;
		}
		// ADD HOURS
		Calendar calendar = Calendar.getInstance();
		// Only the hour of this calendar is used; values of 24 and above roll into the next day
		// under the lenient default Calendar, so hour 26 prints as 2 o'clock.
		calendar.set(Calendar.MINUTE, 0);
		String pattern = "hh:mm a";
		if (Configuration.isDeviceTime24Format())
		{
			pattern = "HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		// START HOUR
		for (int i = startHour; i <= endHour; i++)
		{
			View rowTime = inflate(getContext(), R.layout.layout_grid_hour_indicator, null);
			TextView tvTime = (TextView) rowTime.findViewById(R.id.tvTime);
			// set 10:00 PM
			calendar.set(Calendar.HOUR_OF_DAY, i);
			Date date = calendar.getTime();
			String strTime = sdf.format(date);
			tvTime.setText(strTime != null ? strTime.toUpperCase() : "");
			tvTime.setTypeface(Configuration.getTFMedium());
			// ADD
			if (i == endHour)
			{
				llTime.addView(rowTime);
			}
			else
			{
				llTime.addView(rowTime, paramsRowTime);
			}
		}
	}

	/**
	 * Show the movie schedules.
	 */
	void displayGridPrograms()
	{
		currentGridTime = startTime;
		for (final WatchListProgram gridProgram : arrayGrid)
		{
			long programStart = gridProgram.getStartTime();
			long programEnd = gridProgram.getEndTime();
			// GET SPACE TO TOP
			long diff = (programStart - currentGridTime);
			// Integer division drops partial minutes; e.g. from 20:00, a program from 20:30 to
			// 22:00 gets a 30-minute top margin and a 90-minute height, and a next one at 22:10
			// gets a 10-minute margin.
			int minutes = (int) ((diff) / (1000 * 60));
			int marginTop = minutes * heightMinutes;
			// GET HEIGHT
			minutes = (int) ((programEnd - programStart) / (1000 * 60));
			int rowHeight = minutes * heightMinutes;
			View rowMovie = generateRowMovie(gridProgram);
			LayoutParams paramsMovie = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
			paramsMovie.topMargin = marginTop;
			// ADD LISTENER
			rowMovie.setTag(arrayGrid.indexOf(gridProgram));
			rowMovie.setOnClickListener(movieClickListener);
			// ADD TO GRID
			llMovies.addView(rowMovie, paramsMovie);
			// update gridTime
			currentGridTime = programEnd;
		}
	}

	/**
	 * Generate the views for every movie cell.
	 */
	View generateRowMovie(WatchListProgram gridProgram)
	{
		View rowMovie = inflate(getContext(), R.layout.layout_grid_movie, null);
		ImageView ivPhoto = (ImageView) rowMovie.findViewById(R.id.ivPhoto);
		TextView tvTitle = (TextView) rowMovie.findViewById(R.id.tvTitle);
		TextView tvTime = (TextView) rowMovie.findViewById(R.id.tvTime);
		TextView tvDate = (TextView) rowMovie.findViewById(R.id.tvDate);
		final AppProgram program = gridProgram.getProgram();
		String title = program.getTitleForCurrentLanguage();
		final String photo = program.getPhoto();
		int resPlaceholder = gridProgram.getChannelPlaceholderResource();
		long startGMT = gridProgram.getStartTime();
		// TODAY TOMORROW OR DATE
		String date = "";
		// The date label reads today for DAY1, tomorrow for DAY2, and a formatted date for any
		// other day.
		Configuration.GRID_DAY gridDay = Configuration.getGridDay(startGMT, false);
		if (gridDay == Configuration.GRID_DAY.DAY1)
		{
			date = getResources().getString(R.string.today);
		}
		else if (gridDay == Configuration.GRID_DAY.DAY2)
		{
			date = getResources().getString(R.string.tomorrow);
		}
		else
		{
			date = Configuration.getDateFormatted(startGMT, false);
		}
		// TIME
		String strTime = Configuration.getTimeFormatted(startGMT, false);
		tvTitle.setText(title != null ? title : "");
		tvDate.setText(date != null ? date : "");
		tvTime.setText(strTime != null ? strTime : "");
		// PHOTO
		Configuration.getAppHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				DataAccess.getInstance().displayPhotoFade(photo, ivPhoto, resPlaceholder);
			}
		});
		// ADJUST FONTS
		tvTitle.setTypeface(Configuration.getTFBold());
		tvDate.setTypeface(Configuration.getTFBold());
		tvTime.setTypeface(Configuration.getTFBold());
		return rowMovie;
	}

	/**
	 * Scroll up the grid vertically.
	 */
	public void resetScrolling()
	{
		try
		{
			// Scrolls to the top 100 ms after the call, on the app handler; any exception while
			// posting is dropped.
			Configuration.getAppHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					svGrid.fullScroll(FOCUS_UP);
				}
			}, 100);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Register a listener for the movie on click.
	 */
	public void registerMovieListener(GridMovieListener movieListener)
	{
		this.movieListener = movieListener;
	}

	/**
	 * Click listener for the movie cells.
	 */
	OnClickListener movieClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// A view without an Integer tag fails the cast, and that tap is ignored.
				int position = (Integer) v.getTag();
				broadcastMovieSelected(position);
			}
			catch (Exception e)
			{
			}
		}
	};

	/**
	 * Broadcast the click.
	 */
	private void broadcastMovieSelected(int position)
	{
		try
		{
			// With no listener registered, taps do nothing.
			if(movieListener!=null){
				movieListener.onMovieSelected(position);
			}
		}
		catch (Exception e)
		{
		}
	}
}
