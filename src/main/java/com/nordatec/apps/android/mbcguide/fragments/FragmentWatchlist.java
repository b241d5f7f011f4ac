/*
 * Shows the saved watchlist as a list of programme rows and lets the user open or delete entries.
 * onViewCreated runs initialize, which finds the views and reads sizes, and then displayWatchList,
 * which drops entries whose end time has passed, copies the rest into arrayMovies and wires the
 * adapter and listeners. arrayMovies is shared state: MoviesAdapter reads it for every row, and
 * the swipe, long-click and dialog handlers add and remove entries in it by position, each
 * followed by notifyDataSetChanged. Deletion goes through displayDeleteDialog, whose Yes button
 * also removes the entry from ProgramProvider at the same position.
 */
package com.nordatec.apps.android.mbcguide.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.helpers.SwipeDismissListViewTouchListener;
import com.nordatec.apps.android.mbcguide.MovieDetailsActivity;
import com.nordatec.apps.android.mbcguide.R;
import com.nordatec.apps.android.mbcguide.base.BaseFragment;
import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.DataAccess;
import com.nordatec.apps.android.mbcguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.data.AppProgram;

import java.util.ArrayList;

public class FragmentWatchlist extends BaseFragment {

	ListView lvMovies;
	TextView tvMessage;
	/**
	 * Rows the adapter shows. It is replaced by a fresh copy on each displayWatchList call and
	 * edited in place by the handlers, so its indexes must match the list positions.
	 */
	ArrayList<WatchListProgram> arrayMovies = new ArrayList<WatchListProgram>();

	MoviesAdapter adapterMovies = null;
	LayoutInflater layoutInflater;
	
	static LinearLayout.LayoutParams paramsPhoto = null;
	static int photoHeight = 0;
	static int rowMargin = 10;

	/**
	 * Only one delete dialog is kept; a new request dismisses any one still showing before
	 * replacing it.
	 */
	Dialog dialogDelete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_movie_watchlist, null, false);
		// Kept so MoviesAdapter can inflate rows later.
		layoutInflater = inflater;

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initialize must find lvMovies and tvMessage before displayWatchList uses them.
		initialize();
		
		displayWatchList();
	}

	void initialize()
	{
		try
		{
			lvMovies = (ListView) getView().findViewById(R.id.lvMovies);
			tvMessage = (TextView) getView().findViewById(R.id.tvMessage);

			int width = Configuration.getScreenWidth();
			// Example: a width of 1080 and a margin of 20 give (1080 - 40) * 2 = 2080, so
			// photoHeight is 2080 / 5 = 416.
			int height = (width - (getResources().getDimensionPixelSize(R.dimen.movies_list_margin_lr) * 2)) * 2;
			
			photoHeight = height / 5;

			rowMargin = getResources().getDimensionPixelSize(R.dimen.row_margin_watchlist);

			((TextView)getView().findViewById(R.id.tvTitle)).setTypeface(Configuration.getTFBold());
			tvMessage.setTypeface(Configuration.getTFMedium());
			
			// Stays hidden until displayWatchList knows whether the list is empty.
			tvMessage.setVisibility(View.GONE);
		}
		catch (Exception e) {}
	}
	
	void displayWatchList()
	{
		try
		{
			ArrayList<WatchListProgram> arrayAll = ProgramProvider.getWatchlist();

			try
			{
				// Walks backwards, so a removal does not move the entries still to be checked.
				for (int i = arrayAll.size() - 1; i >= 0; i--)
				{
					WatchListProgram program = arrayAll.get(i);
					long endtime = program.getEndTime();

					// The test is <=, so an entry that ends exactly now counts as expired.
					if (endtime <= Configuration.getCurrentTimestamp())
					{
						// Removes from the provider by the same index i that the entry has in
						// arrayAll.
						ProgramProvider.removeProgramFromWatchlist(getActivity(), i);
					}
				}
			} 
			catch (Exception e) {}

			// Copies the entries, so adapter edits change arrayMovies and not arrayAll.
			arrayMovies = new ArrayList<WatchListProgram>();
			arrayMovies.addAll(arrayAll);

			// An empty watchlist gets no adapter or listeners, only the visible tvMessage.
			if (arrayMovies != null && !arrayMovies.isEmpty())
			{
				tvMessage.setVisibility(View.GONE);
				
				adapterMovies = new MoviesAdapter();
				lvMovies.setAdapter(adapterMovies);

				SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(lvMovies, new SwipeDismissListViewTouchListener.OnDismissCallback() {

					@Override
					public void onDismiss(ListView listView, int[] reverseSortedPositions) {
						try
						{
							// Only the first dismissed position is handled.
							int position = reverseSortedPositions[0];
							
							// The row is hidden right away; choosing "No" in the dialog puts it back
							WatchListProgram gridProgram = arrayMovies.get(position);
							// Example with rows A, B, C and B swiped: B leaves arrayMovies at
							// once; No puts B back at index 1; Yes removes index 1 from the
							// provider and skips the local removal, because B is no longer in
							// arrayMovies.
							displayDeleteDialog(position, gridProgram);

							arrayMovies.remove(position);
							adapterMovies.notifyDataSetChanged();
						} 
						catch (Exception e) {}
					}
				});

				lvMovies.setOnTouchListener(touchListener);
				lvMovies.setOnScrollListener(touchListener.makeScrollListener());
				lvMovies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try
						{
							WatchListProgram gridProgram = arrayMovies.get(position);

							Intent intent = new Intent(getActivity().getApplicationContext(), MovieDetailsActivity.class);
							// The program goes to MovieDetailsActivity as an extra under the key
							// "grid_program".
							intent.putExtra("grid_program", gridProgram);
							
							FragmentWatchlist.this.startActivity(intent);
						} 
						catch (Exception e) {}
					}
				});
				
				lvMovies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						try
						{
							WatchListProgram gridProgram = arrayMovies.get(position);
							// Unlike a swipe, the row stays in the list while the dialog is open,
							// so Yes also removes it locally.
							displayDeleteDialog(position, gridProgram);
						} 
						catch (Exception e) {}
						
						// Returning true consumes the long press, so onItemClick does not also
						// fire for it.
						return true;
					}
				});
				
			}
			else
			{
				tvMessage.setVisibility(View.VISIBLE);
			}
		} 
		catch (Exception e) {}
	}
	
	void displayDeleteDialog(final int position, final WatchListProgram gridProgram)
	{
		try
		{
			if (dialogDelete != null && dialogDelete.isShowing())
				dialogDelete.dismiss();
			
			dialogDelete = new Dialog(getActivity());
			// With no title bar and a transparent window background, only the inflated layout is
			// drawn.
			dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogDelete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.dialog_delete_confirmation, null, false);

			TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
			Button btnNo = (Button)layout.findViewById(R.id.btnNo);
			Button btnYes = (Button)layout.findViewById(R.id.btnYes);
			
			tvTitle.setTypeface(Configuration.getTFMedium());
			btnNo.setTypeface(Configuration.getTFBold());
			btnYes.setTypeface(Configuration.getTFBold());
			
			// The title is the quoted program title between two string resources.
			String title = getString(R.string.message_delete_confirmation_part1) + " '" + gridProgram.getProgram().getTitleForCurrentLanguage() + "' " + getString(R.string.message_delete_confirmation_part2);
			tvTitle.setText(title);
			
			btnNo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						// Reinserts only when the entry is missing, as after a swipe; after a long
						// click it is still present and nothing changes.
						if (gridProgram != null && !arrayMovies.contains(gridProgram)) {
							
							arrayMovies.add(position, gridProgram);
							adapterMovies.notifyDataSetChanged();
						}
						
						dialogDelete.dismiss();
					} 
					catch (Exception e) {}
				}
			});
			
			btnYes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						// Removes from the provider by list position, so that position must match
						// the provider's order.
						ProgramProvider.removeProgramFromWatchlist(getActivity(), position);
						
						if (gridProgram != null && arrayMovies.contains(gridProgram)) {
							
							arrayMovies.remove(position);
							adapterMovies.notifyDataSetChanged();
						}
						
						// Shows the empty message once the last entry is deleted.
						if (arrayMovies == null || arrayMovies.isEmpty())
							tvMessage.setVisibility(View.VISIBLE);
						
						dialogDelete.dismiss();
					} 
					catch (Exception e) {}
				}
			});

			// Back and outside touches do not close the dialog, so a swiped row is always either
			// restored by No or deleted by Yes.
			dialogDelete.setCancelable(false);
			dialogDelete.setContentView(layout);
			dialogDelete.show();

		} 
		catch (Exception e) {}
	}

	public class MoviesAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (arrayMovies == null) ? 0 : arrayMovies.size();
		}

		@Override
		public View getItem(int position) {
			// Returns null, and getItemId returns 0; the click handlers look entries up in
			// arrayMovies by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			// A ViewHolder is made only when a row is newly inflated and is stored in its tag;
			// recycled rows reuse it.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.row_movie_watchlist, null, false);
				
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			try
			{
				// Every row gets top padding, giving rowMargin between rows, and the last row also
				// gets bottom padding so the list ends with the same gap.
				if (position == arrayMovies.size() - 1)
					convertView.setPadding(0, rowMargin, 0, rowMargin);
				else
					convertView.setPadding(0, rowMargin, 0, 0);

				WatchListProgram gridProgram = arrayMovies.get(position);
				AppProgram program = gridProgram.getProgram();

				String title = program.getTitleForCurrentLanguage();
				String photo = program.getThumbnailImage();
				// Falls back to the main image when the thumbnail is null or empty.
				if (photo == null || photo.isEmpty())
					photo = program.getMainImage();
				
				long startGMT = gridProgram.getStartTime();
				
				int resChannel = gridProgram.getChannelIconResource();
				int resPlaceholder = gridProgram.getChannelPlaceholderResource();
				
				Configuration.GRID_DAY gridDay = Configuration.getGridDay(startGMT, false);

				String date = "";
				
				// DAY1 shows "today", DAY2 shows "tomorrow", and any other day shows the formatted
				// start date.
				if (gridDay == Configuration.GRID_DAY.DAY1)
					date = getString(R.string.today);
				else if (gridDay == Configuration.GRID_DAY.DAY2)
					date = getString(R.string.tomorrow);
				else
					date = Configuration.getDateFormatted(startGMT, false);
				
				String strTime = Configuration.getTimeFormatted(startGMT, false);

				holder.ivChannel.setImageResource(resChannel);
				holder.tvTitle.setText((title == null) ? "" : title);
				holder.tvDate.setText((date == null) ? "" : date);
				holder.tvTime.setText((strTime == null) ? "" : strTime);

				// Loads the photo into ivPhoto, with the channel's placeholder resource passed as
				// the third argument.
				DataAccess.getInstance().displayPhotoNormal(photo, holder.ivPhoto, resPlaceholder);
			} 
			catch (Exception e) {}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so a recycled row needs no findViewById calls, and sets their
	 * fonts once when the row is created.
	 */
	public static class ViewHolder
	{
		ImageView ivPhoto, ivChannel;
		TextView tvTitle, tvTime, tvDate;
		
		public ViewHolder (View convertView)
		{
			try
			{
				ivPhoto = (ImageView)convertView.findViewById(R.id.ivPhoto);
				ivChannel = (ImageView)convertView.findViewById(R.id.ivChannel);
				tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				tvDate = (TextView)convertView.findViewById(R.id.tvDate);

				tvTitle.setTypeface(Configuration.getTFBold());
				tvDate.setTypeface(Configuration.getTFBold());
				tvTime.setTypeface(Configuration.getTFBold());
			} 
			catch (Exception e) {}
		}
	} 
}
