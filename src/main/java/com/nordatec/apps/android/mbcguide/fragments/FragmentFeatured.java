/*
 * Shows featured programs in a list that scrolls itself slowly and without stopping. It pauses
 * when the list is touched and resumes once user scrolling goes idle. After the views are bound,
 * the list is filled from ProgramProvider. The reload icon fetches all programs on a worker thread
 * behind a progress dialog. It then returns through the shared handler to refresh the list, and
 * shows a no-connection dialog if the fetch returned null. The auto-scroll is one runnable that
 * reposts itself on the handler while the scroll flag is set. Rows come from an inner adapter over
 * arrayMovies, and tapping a row opens the details screen with the row's program as the
 * "grid_program" extra.
 */
package com.nordatec.apps.android.mbcguide.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.nordatec.apps.android.mbcguide.data.ui.CircularLoopAdapter;

import java.util.ArrayList;

public class FragmentFeatured extends BaseFragment
{

	/**
	 * The reload worker uses this handler to get back to the thread that created it, and the
	 * scroll loop posts every tick here, so removeCallbacks on it cancels a queued tick.
	 */
	Handler handler = new Handler();

	ListView lvMovies;
	TextView tvMessage;
	ImageView ivReload;
	ProgressDialog pdLoading;

	ArrayList<WatchListProgram> arrayMovies = new ArrayList<WatchListProgram>();
	FeaturedAdapter adapterFeatured = null;

	/**
	 * Pixels added to the first child's top on each tick, so the content moves up by two pixels
	 * per frame.
	 */
	private int listScrollDistance = -2;
	/**
	 * Checked at the start of each tick, so clearing it ends the chain even when a tick is already
	 * queued.
	 */
	boolean scroll = true;

	LayoutInflater layoutInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_featured, null, false);

		layoutInflater = inflater;

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		initialize();

		displayMovies();
	}

	void initialize()
	{
		// If any lookup here throws, the rest of the setup is skipped with no error shown.
		try
		{
			lvMovies = (ListView) getView().findViewById(R.id.lvMovies);
			tvMessage = (TextView) getView().findViewById(R.id.tvMessage);
			ivReload = (ImageView) getView().findViewById(R.id.ivReload);

			TextView tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
			tvTitle.setTypeface(Configuration.getTFBold());
			tvMessage.setTypeface(Configuration.getTFMedium());

			int width = Configuration.getScreenWidth();
			// The photo height is two thirds of the width left after both side margins. For
			// example, a width of 1080 with a margin of 30 gives (1080 - 60) * 2 / 3 = 680. It is
			// stored statically for ViewHolder, so this must run before any row is created.
			int height = (width - (getResources().getDimensionPixelSize(R.dimen.movies_list_margin_lr) * 2)) * 2;
			photoHeight = height / 3;

			tvMessage.setVisibility(View.GONE);

			ivReload.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					reloadContent();
				}
			});
		}
		catch (Exception e)
		{}
	}

	void reloadContent()
	{
		// Not cancelable, so the user cannot act until the worker posts a dismiss, on both the
		// success and the failure path.
		pdLoading = new ProgressDialog(getActivity());
		pdLoading.setCancelable(false);
		pdLoading.setIndeterminate(true);
		pdLoading.setMessage(getString(R.string.message_loading));
		pdLoading.show();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// This runs off the calling thread. Its result is used only for the null
					// check, because displayMovies reads the list again from ProgramProvider.
					final ArrayList<AppProgram> arrayResult = DataAccess.getInstance().getAllPrograms();

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								pdLoading.dismiss();

								// A null result is treated as no connection, but the list is still
								// redrawn afterwards.
								if (arrayResult == null) displayNoInternetDialog();

								displayMovies();
							}
							catch (Exception e)
							{}
						}
					});
				}
				catch (Exception e)
				{
					// A failed load still closes the dialog.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							pdLoading.dismiss();
						}
					});
				}
			}
		}).start();
	}

	void displayMovies()
	{
		try
		{
			// A null or empty result leads to the message branch below.
			arrayMovies = ProgramProvider.getFeaturedPrograms();

			// With nothing to show, the message replaces any list and animation already running.
			if (arrayMovies == null || arrayMovies.isEmpty())
			{
				tvMessage.setVisibility(View.VISIBLE);
				stopListAnimation();
				lvMovies.setAdapter(null);

				return;
			}

			tvMessage.setVisibility(View.GONE);

			// A new adapter is built each time. It reads the arrayMovies field directly, so it
			// always reflects the list just loaded.
			adapterFeatured = new FeaturedAdapter();

			lvMovies.setAdapter(adapterFeatured);

			// Start in the middle of the circular list so it can scroll both ways
			lvMovies.setSelection(Integer.MAX_VALUE / 2);

			// Attaches the listeners and starts scrolling after a 600 ms delay.
			initAnimation();
		}
		catch (Exception e)
		{}
	}

	/**
	 * Builds a titleless dialog with a transparent window background, so that only the inflated
	 * layout shows. It closes with OK, back, or a tap outside.
	 */
	void displayNoInternetDialog()
	{
		try
		{
			final Dialog dialogInternet = new Dialog(getActivity());
			dialogInternet.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogInternet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.dialog_no_internet, null, false);

			Button btnOk = (Button) layout.findViewById(R.id.btnOk);
			TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

			tvTitle.setTypeface(Configuration.getTFMedium());
			btnOk.setTypeface(Configuration.getTFBold());

			btnOk.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						if (dialogInternet != null && dialogInternet.isShowing())
						{
							dialogInternet.dismiss();
						}
					}
					catch (Exception e)
					{
					}
				}
			});

			dialogInternet.setCancelable(true);
			dialogInternet.setContentView(layout);
			dialogInternet.show();
		}
		catch (Exception e)
		{}
	}

	/**
	 * Hiding also stops the scroll loop so it does not keep posting while invisible. Showing
	 * restarts it after 100 ms.
	 */
	public void changeUIVisibility(boolean show)
	{
		try
		{
			if (show)
			{
				getView().setVisibility(View.VISIBLE);

				startListAnimation(100);
			}
			else
			{
				getView().setVisibility(View.GONE);

				stopListAnimation();
			}
		}
		catch (Exception e)
		{}
	}

	void initAnimation()
	{
		lvMovies.setOnScrollListener(listScrollListener);
		lvMovies.setOnTouchListener(listTouchListener);

		// On Gingerbread, each row gets its own click listener in getView, so the list-level
		// listener is not set.
		if (!Configuration.isGingerbread()) lvMovies.setOnItemClickListener(listItemClickListener);

		startListAnimation(600);
	}

	public void startListAnimation(int delayMS)
	{
		// Stopping first means repeated starts never leave two scroll chains posting on the
		// handler.
		stopListAnimation();

		scroll = true;

		handler.postDelayed(listScrollingRunnable, delayMS);
	}

	public void stopListAnimation()
	{
		scroll = false;

		handler.removeCallbacks(listScrollingRunnable);
	}

	@Override
	public void onDestroyView()
	{
		stopListAnimation();
		super.onDestroyView();
	}

	/**
	 * Each tick moves the first visible row up by listScrollDistance and reposts itself with no
	 * delay. For example, index 5 with top -40 becomes setSelectionFromTop(5, -42). If there is no
	 * child at 0, getTop throws, and because nothing reposts, the loop ends.
	 */
	Runnable listScrollingRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				if (scroll)
				{
					int index = lvMovies.getFirstVisiblePosition();
					int top = lvMovies.getChildAt(0).getTop();

					top = top + listScrollDistance;

					lvMovies.setSelectionFromTop(index, top);

					lvMovies.invalidate();

					handler.post(listScrollingRunnable);
				}
			}
			catch (Exception e)
			{}
		}
	};

	OnTouchListener listTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				// smoothScrollBy(0, 0) halts any running fling before the animation stops.
				// Returning false lets the ListView still handle the drag and the click.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					lvMovies.smoothScrollBy(0, 0);
					stopListAnimation();
				}
			}
			catch (Exception e)
			{}

			return false;
		}
	};

	OnScrollListener listScrollListener = new OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Only the idle state matters. After a drag or fling settles, auto-scroll resumes
			// after 50 ms.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				startListAnimation(50);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	OnItemClickListener listItemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				// The adapter position is mapped back to an entry in arrayMovies by getItem.
				WatchListProgram gridProgram = adapterFeatured.getItem(position);

				Intent intent = new Intent(getActivity().getApplicationContext(), MovieDetailsActivity.class);
				intent.putExtra("grid_program", gridProgram);
				startActivity(intent);
			}
			catch (Exception e)
			{}
		}
	};

	/**
	 * Binds arrayMovies to rows. It reports the real size to CircularLoopAdapter through
	 * getCircularCount and maps each position through getCircularPosition.
	 */
	public class FeaturedAdapter extends CircularLoopAdapter
	{
		@Override
		public WatchListProgram getItem(int position)
		{
			return arrayMovies.get(getCircularPosition(position));
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;

			// Views are recycled. The holder caches child lookups in the view's tag, so lookups
			// happen only on the first inflate.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.row_movie_featured, null, false);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			try
			{
				final WatchListProgram gridProgram = getItem(position);
				final AppProgram program = gridProgram.getProgram();

				final String title = program.getTitleForCurrentLanguage();
				String photo = program.getThumbnailImage();

				// Falls back to the main image when there is no thumbnail.
				if (photo == null || photo.isEmpty())
				{
					photo = program.getMainImage();
				}

				long startGMT = gridProgram.getStartTime();

				int resChannel = gridProgram.getChannelIconResource();
				int resPlaceholder = gridProgram.getChannelPlaceholderResource();

				String date = null;
				String time = null;
				
				// Get grid day
				GRID_DAY gridDay = Configuration.getGridDay(startGMT, false);

				// The date label is "today" for DAY1, "tomorrow" for DAY2, and the formatted start
				// date otherwise.
				if (gridDay == GRID_DAY.DAY1)
				{
					date = getString(R.string.today);
				}
				else if (gridDay == GRID_DAY.DAY2)
				{
					date = getString(R.string.tomorrow);
				}
				else
				{
					date = Configuration.getDateFormatted(startGMT, false);
				}

				time = Configuration.getTimeFormatted(startGMT, false);

				holder.ivChannel.setImageResource(resChannel);
				holder.tvTitle.setText(title != null ? title : "");
				holder.tvDate.setText(date);
				holder.tvTime.setText(time);

				DataAccess.getInstance().displayPhotoFade(photo, holder.ivPhoto, resPlaceholder);

				// Set listeners
				if (Configuration.isGingerbread())
				{
					// A new listener is set on every bind. This replaces the listener left on a
					// recycled view, so the click opens the program now in this row.
					convertView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							try
							{
								Intent intent = new Intent(getActivity().getApplicationContext(), MovieDetailsActivity.class);
								intent.putExtra("grid_program", gridProgram);
								startActivity(intent);
							}
							catch (Exception e)
							{}
						}
					});
				}
			}
			catch (Exception e)
			{}

			return convertView;
		}

		@Override
		protected int getCircularCount()
		{
			// A null list counts as zero items.
			return arrayMovies == null ? 0 : arrayMovies.size();
		}
	}

	/**
	 * Static and shared by all holders. It ends up holding the params of the most recently built
	 * row.
	 */
	static LinearLayout.LayoutParams paramsPhoto = null;
	static int photoHeight = 0;

	public static class ViewHolder
	{
		ImageView ivPhoto, ivChannel;
		TextView tvTitle, tvTime, tvDate;

		public ViewHolder(View convertView)
		{
			try
			{
				ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
				ivChannel = (ImageView) convertView.findViewById(R.id.ivChannel);
				tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				tvDate = (TextView) convertView.findViewById(R.id.tvDate);

				// This cast expects ivPhoto's parent to be a LinearLayout. If the cast throws, the
				// exception is caught, and the typefaces below are skipped as well.
				paramsPhoto = (LinearLayout.LayoutParams) ivPhoto.getLayoutParams();
				paramsPhoto.height = photoHeight;
				ivPhoto.setLayoutParams(paramsPhoto);

				tvTitle.setTypeface(Configuration.getTFBold());
				tvDate.setTypeface(Configuration.getTFBold());
				tvTime.setTypeface(Configuration.getTFBold());
			}
			catch (Exception e)
			{}
		}
	}
}
