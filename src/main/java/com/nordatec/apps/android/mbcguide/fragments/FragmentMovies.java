/*
 * Shows a scrollable list of movies for an optional genre, with a search box in the list header
 * that filters by title and a tap on a row that opens a details screen. displayMovies fetches
 * programs on a worker thread and posts the result through the fragment's Handler, which replaces
 * arrayMovies and resets mapArrayPositions to show every entry. search rebuilds mapArrayPositions
 * from the search text, and MoviesAdapter reads arrayMovies only through that map. The genre
 * dialog feeds its choice back into displayMovies. initialize must bind the views before any load
 * or search runs.
 */
package com.nordatec.apps.android.mbcguide.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordatec.apps.android.mbcguide.MovieDetailsActivity;
import com.nordatec.apps.android.mbcguide.R;
import com.nordatec.apps.android.mbcguide.base.BaseFragment;
import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.Configuration.GRID_DAY;
import com.nordatec.apps.android.mbcguide.data.DataAccess;
import com.nordatec.apps.android.mbcguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.data.AppProgram;

import java.util.ArrayList;

/**
 * Serves as the click listener for the search icon, the genre button and the genre dialog's cancel
 * button, telling them apart by view id.
 */
public class FragmentMovies extends BaseFragment implements OnClickListener
{
	//////////////////////////////////////////////////////////////
	ProgressBar pbLoading;
	TextView tvNoResult;
	ListView lvMovies;
	LinearLayout llListHeader;
	ImageView ivSearch;
	EditText etSearch;
	TextView tvMessage;

	//////////////////////////////////////////////////////////////
	Handler handler = new Handler();
	/**
	 * Holds the full result of the latest successful load and is never filtered itself; filtering
	 * lives only in mapArrayPositions.
	 */
	ArrayList<WatchListProgram> arrayMovies = new ArrayList<WatchListProgram>();
	LayoutInflater layoutInflater;
	// Maps visible list positions to indexes in arrayMovies (filtered by search)
	SparseIntArray mapArrayPositions = new SparseIntArray();

	//////////////////////////////////////////////////////////////
	MoviesAdapter adapterMovies = null;
	/**
	 * These statics are shared by every instance; paramsPhoto is overwritten by each new
	 * ViewHolder, and photoHeight and rowMargin keep their defaults (0 and 10) until initialize
	 * runs.
	 */
	static LayoutParams paramsPhoto = null;
	static int photoHeight = 0;
	static int listHeaderHeight = 0;
	static int rowMargin = 10;
	/**
	 * True while the search box is shown; set by the search icon, cleared by closeSearch and by
	 * each successful load.
	 */
	boolean searchVisible = false;
	Dialog dialogGenre;

	//////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_movies, null, false);
		// Kept because the list header and the adapter's rows are inflated with it later, outside
		// onCreateView.
		layoutInflater = inflater;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initialize();
		// Runs after initialize because displayMovies needs the views it binds; null is the same
		// value the genre dialog passes for its first entry.
		displayMovies(null);
	}

	void initialize()
	{
		try
		{
			pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
			lvMovies = (ListView) getView().findViewById(R.id.lvMovies);
			Button btnGenre = (Button) getView().findViewById(R.id.btnGenre);
			tvMessage = (TextView) getView().findViewById(R.id.tvMessage);
			ivSearch = (ImageView) getView().findViewById(R.id.ivSearch);
			// The search header is inflated on its own and joins the list only after the first
			// successful load, so the box scrolls with the rows.
			llListHeader = (LinearLayout) layoutInflater.inflate(R.layout.layout_header_search, null, false);
			etSearch = (EditText) llListHeader.findViewById(R.id.etSearch);
			tvNoResult = (TextView) getView().findViewById(R.id.tvNoResult);

			int width = Configuration.getScreenWidth();
			// Photo height is 0.52 of the inner list width; for a width of 1080 and a side margin
			// of 30: (1080 - 60) * 2.6 = 2652, and 2652 / 5 = 530 pixels.
			int height = (int) ((width - (2 * getResources().getDimensionPixelSize(R.dimen.movies_list_margin_lr))) * 2.6F);
			photoHeight = height / 5;
			listHeaderHeight = getResources().getDimensionPixelSize(R.dimen.search_box_height);
			rowMargin = getResources().getDimensionPixelSize(R.dimen.row_margin_watchlist);

			((TextView) getView().findViewById(R.id.tvTitle)).setTypeface(Configuration.getTFBold());
			btnGenre.setTypeface(Configuration.getTFMedium());
			tvMessage.setTypeface(Configuration.getTFMedium());
			etSearch.setTypeface(Configuration.getTFMedium());
			tvNoResult.setTypeface(Configuration.getTFMedium());

			btnGenre.setOnClickListener(this);
			ivSearch.setOnClickListener(this);

			// Message, search box, search icon and no-result text start hidden; a successful load
			// shows the icon.
			tvMessage.setVisibility(View.GONE);
			etSearch.setVisibility(View.GONE);
			ivSearch.setVisibility(View.GONE);
			tvNoResult.setVisibility(View.GONE);

			etSearch.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Refilters on every edit, including the setText("") calls made by
					// displayMovies and closeSearch.
					search();
				}
			});
		}
		catch(Exception e)
		{

		}
	}

	void displayMovies(final String genre)
	{
		try
		{
			pbLoading.setVisibility(View.VISIBLE);
			// Detaches the adapter before clearing, so the list shows nothing while the worker
			// thread loads.
			lvMovies.setAdapter(null);
			arrayMovies.clear();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Runs on the worker thread; only the posted runnable below touches views.
						final ArrayList<WatchListProgram> arrayAll = ProgramProvider.getProgramsByGenres(genre, Configuration.getSystemLanguage());

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// A null or empty result leaves the cleared list in place and
									// shows tvMessage instead.
									if(arrayAll != null && !arrayAll.isEmpty())
									{
										// A load still running from an earlier pick may have
										// filled the list already; the last one to finish stays.
										arrayMovies.clear();
										arrayMovies.addAll(arrayAll);
										etSearch.setText("");
										tvMessage.setVisibility(View.GONE);

										// Identity map: visible position i points at arrayMovies
										// index i, so every movie shows.
										mapArrayPositions.clear();

										for(int i = 0; i < arrayMovies.size(); i++)
											mapArrayPositions.put(i, i);

										adapterMovies = new MoviesAdapter();

										// The header is added only once; ListView then counts it
										// as position 0 and passes getView only the adapter
										// positions after it.
										if(lvMovies.getHeaderViewsCount() == 0)
											lvMovies.addHeaderView(llListHeader);

										lvMovies.setAdapter(adapterMovies);
										ivSearch.setVisibility(View.VISIBLE);
										tvNoResult.setVisibility(View.GONE);
										etSearch.setVisibility(View.GONE);
										etSearch.setText("");
										minimizeKeypad();
										// Each successful load returns to the unfiltered state
										// with the search box hidden.
										searchVisible = false;
									}
									else
									{
										tvMessage.setVisibility(View.VISIBLE);
									}

									pbLoading.setVisibility(View.GONE);
								}
								catch(Exception e)
								{
									
								}
							}
						});
					}
					catch(Exception e)
					{
						// A failed load ends the spinner and shows the message.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								pbLoading.setVisibility(View.GONE);
								tvMessage.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}).start();
		}
		catch(Exception e)
		{
				
		}
	}

	void search()
	{
		try
		{
			// The map is rebuilt from scratch each time, never narrowed from the last filter.
			mapArrayPositions.clear();
			String searchKey = etSearch.getText().toString();

			if(searchKey.isEmpty())
			{
				for(int i = 0; i < arrayMovies.size(); i++)
					mapArrayPositions.put(i, i);

				tvNoResult.setVisibility(View.GONE);
			}
			else
			{
				// Matching is case-insensitive and keeps list order; for titles Alpha, Beta,
				// Alphabet and key "alp", the map becomes {0→0, 1→2} and getCount returns 2.
				int position = 0;

				for(int i = 0; i < arrayMovies.size(); i++)
				{
					AppProgram program = arrayMovies.get(i).getProgram();
					String title = program.getTitleForCurrentLanguage();

					if(title.toLowerCase().contains(searchKey.toLowerCase()))
					{
						mapArrayPositions.put(position, i);
						position++;
					}
				}

				// With no match the list shows only the header, so the search box stays usable
				// above tvNoResult.
				if(mapArrayPositions.size() == 0)
					tvNoResult.setVisibility(View.VISIBLE);
				else
					tvNoResult.setVisibility(View.GONE);
			}

			// The adapter reads count and rows through the map, so notifying it is enough to
			// redraw.
			adapterMovies.notifyDataSetChanged();
		}
		catch(Exception e)
		{

		}
	}

	void showGenreDialog()
	{
		try
		{
			// Genres are fetched on the calling thread; with none, no dialog appears.
			final ArrayList<String> arrayGenres = ProgramProvider.getGenres(Configuration.getSystemLanguage());

			if(arrayGenres != null && !arrayGenres.isEmpty())
			{
				dialogGenre = new Dialog(getActivity());
				dialogGenre.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogGenre.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.dialog_genre, null, false);
				Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
				ListView lvGenre = (ListView) layout.findViewById(R.id.lvGenre);
				btnCancel.setOnClickListener(this);
				btnCancel.setTypeface(Configuration.getTFBold());
				// ArrayAdapter with only a layout id needs row_genre's root to be a TextView,
				// which it fills with each genre string.
				ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.row_genre, arrayGenres);
				lvGenre.setAdapter(itemsAdapter);

				lvGenre.setOnItemClickListener(new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							String genre = arrayGenres.get(position);
						
							// The first entry shows all genres
							if(position == 0)
								genre = null;
							
							// Reloads before dismissing; the load itself runs in the background.
							displayMovies(genre);
							dialogGenre.dismiss();
						}
						catch(Exception e)
						{
							
						}
					}
				});
				
				dialogGenre.setContentView(layout);
				dialogGenre.show();
			}
		}
		catch(Exception e)
		{
				
		}
	}

	void minimizeKeypad()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null, the call throws, and the
			// keyboard is left as it is.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Reports whether the search box is open, so callers can close it with closeSearch.
	 */
	public boolean isSearchVisible()
	{
		return searchVisible;
	}

	/**
	 * Empties the box and restores the identity map through search, so the whole list shows again.
	 */
	public void closeSearch()
	{
		try
		{
			if(searchVisible)
			{
				tvNoResult.setVisibility(View.GONE);
				etSearch.setVisibility(View.GONE);
				etSearch.setText("");
				search();
				minimizeKeypad();
			}

			// Cleared even when search was already closed.
			searchVisible = false;
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{
				case R.id.ivSearch:
	
					if(searchVisible)
					{
						closeSearch();
					}
					else
					{
						etSearch.setVisibility(View.VISIBLE);
						// Scrolls to position 0, which is the header, so the opened box is in
						// view.
						lvMovies.setSelection(0);
						searchVisible = true;
					}
	
					break;
	
				case R.id.btnGenre:
	
					showGenreDialog();
	
					break;
					
				// The dialog's cancel button shares this listener; dialogGenre is null until the
				// dialog is first built.
				case R.id.btnCancel:
					
					if(dialogGenre != null && dialogGenre.isShowing())
						dialogGenre.dismiss();
					
					break;
					
				default:
					break;
			}
		}
		catch(Exception e)
		{
			
		}
	}

	//////////////////////////////////////////////////////////////
	public class MoviesAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The count is the filtered count, not the size of arrayMovies.
			return mapArrayPositions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			// Rows are recycled; the holder caches the child views so recycled rows skip the
			// lookups.
			if(convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.row_movie_normal, null, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			try
			{
				// Only the last visible row, by filtered count, gets bottom padding as well as
				// top.
				if(position == getCount() - 1)
					convertView.setPadding(0, rowMargin, 0, rowMargin);
				else
					convertView.setPadding(0, rowMargin, 0, 0);
	
				// Turns the visible position into the index in the full list.
				int arrayPosition = mapArrayPositions.get(position);
				final WatchListProgram gridProgram = arrayMovies.get(arrayPosition);
				AppProgram program = gridProgram.getProgram();
				String title = program.getTitleForCurrentLanguage();
				String photo = program.getThumbnailImage();

				// Falls back to the main image when there is no thumbnail.
				if(photo == null || photo.isEmpty())
					photo = program.getMainImage();

				long startGMT = gridProgram.getStartTime();
				int resChannel = gridProgram.getChannelIconResource();
				int resPlaceholder = gridProgram.getChannelPlaceholderResource();
				String date;

				// DAY1 shows as today, DAY2 as tomorrow, and any other day as a formatted date.
				GRID_DAY gridDay = Configuration.getGridDay(startGMT, false);

				if(gridDay == GRID_DAY.DAY1)
					date = getString(R.string.today);
				else if(gridDay == GRID_DAY.DAY2)
					date = getString(R.string.tomorrow);
				else
					date = Configuration.getDateFormatted(startGMT, false);

				String strTime = Configuration.getTimeFormatted(startGMT, false);

				holder.ivChannel.setImageResource(resChannel);
				holder.tvTitle.setText(title == null ? "" : title);
				holder.tvDate.setText(date == null ? "" : date);
				holder.tvTime.setText(strTime == null ? "" : strTime);
				// Loads the photo into the row, with the channel's placeholder image as its
				// fallback.
				DataAccess.getInstance().displayPhotoNormal(photo, holder.ivPhoto, resPlaceholder);

				// A new listener is set on every bind, so a recycled row opens the program it now
				// shows.
				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent(getActivity().getApplicationContext(), MovieDetailsActivity.class);
							// putExtra accepts the program as a Serializable or Parcelable for
							// MovieDetailsActivity to read.
							intent.putExtra("grid_program", gridProgram);
							startActivity(intent);
						}
						catch(Exception e)
						{

						}
					}
				});
			}
			catch(Exception e)
			{
					
			}

			return convertView;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static class ViewHolder
	{
		ImageView ivPhoto;
		ImageView ivChannel;
		TextView tvTitle;
		TextView tvTime;
		TextView tvDate;

		public ViewHolder(View convertView)
		{
			try
			{
				ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
				ivChannel = (ImageView) convertView.findViewById(R.id.ivChannel);
				tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				tvDate = (TextView) convertView.findViewById(R.id.tvDate);

				// The cast needs ivPhoto's parent to be a LinearLayout; if it fails, the exception
				// is swallowed and the typefaces below are not set.
				paramsPhoto = (LayoutParams) ivPhoto.getLayoutParams();
				paramsPhoto.height = photoHeight;
				ivPhoto.setLayoutParams(paramsPhoto);

				tvTitle.setTypeface(Configuration.getTFBold());
				tvDate.setTypeface(Configuration.getTFBold());
				tvTime.setTypeface(Configuration.getTFBold());
			}
			catch(Exception e)
			{
				
			}
		}
	}
}
