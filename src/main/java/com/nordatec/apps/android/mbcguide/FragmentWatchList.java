/*
 * Shows the user's watchlist as a list where tapping a row opens that program's details and
 * swiping a row asks whether to delete it. onCreateView inflates the layout and binds the views
 * through initViews. onActivityCreated then fills moviesList from ProgramProvider and attaches the
 * adapter and the swipe listener, or shows the message image when the list is empty. A swipe takes
 * the row out of moviesList at once and opens displayDeleteDialog. In that dialog, No puts the row
 * back at its old index, and Yes deletes the stored watchlist entry and its calendar event.
 * moviesList is shared by the adapter, the click listener and both dialog buttons.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.adapters.WatchListAdapter;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.ixnonix.mbcmovieguide.helpers.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

public class FragmentWatchList extends Fragment {

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_watchlist, container,
				false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.watchlist));
		// This must run before onActivityCreated, which uses lvWatchlistMovies and imgMessage.
		initViews(view);
		return view;
	}

	ListView lvWatchlistMovies;
	/**
	 * Working copy of the watchlist that the adapter displays, so a list position is also an index
	 * into this list.
	 */
	ArrayList<WatchListProgram> moviesList;
	WatchListAdapter adapter;
	ImageView imgMessage;
	/**
	 * Only one confirmation dialog is kept; each call to displayDeleteDialog replaces it.
	 */
	Dialog dialogDelete;


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets onCreateOptionsMenu run, and that method empties the menu.
		setHasOptionsMenu(true);
		Configuration.setAppContext(getActivity());
		// A fresh list is filled element by element, so removals from moviesList leave the
		// collection returned by getWatchlist untouched.
		moviesList = new ArrayList<>();
		for (WatchListProgram watchListProgram : ProgramProvider
				.getWatchlist()) {
			moviesList.add(watchListProgram);
		}
		// When the list is empty, no adapter or swipe listener is attached, so row clicks and
		// swipes cannot happen.
		if (moviesList != null && moviesList.size() > 0) {
			imgMessage.setVisibility(View.GONE);
			adapter = new WatchListAdapter(getActivity(), this, moviesList);
			lvWatchlistMovies.setAdapter(adapter);

			/**
			 * Listener to delete program
			 */
			SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
					lvWatchlistMovies,
					new SwipeDismissListViewTouchListener.OnDismissCallback() {
						@Override
						public void onDismiss(ListView listView,
								final int[] reverseSortedPositions) {

							try {
								// Only the first dismissed position is handled. The program is
								// read before the row is removed, so the dialog still holds it,
								// and an exception (such as a bad index) is swallowed. For
								// example, swiping row 2 of 5 leaves 4 rows, and No re-inserts the
								// program at index 2.
								final int position = reverseSortedPositions[0];
								WatchListProgram gridProgram = moviesList
										.get(position);
								displayDeleteDialog(position, gridProgram);
								moviesList
										.remove(position);
								adapter.notifyDataSetChanged();

							} catch (Exception e) {
							}
						}
					});
			// The same helper object also supplies the list's scroll listener.
			lvWatchlistMovies.setOnTouchListener(touchListener);
			lvWatchlistMovies.setOnScrollListener(touchListener.makeScrollListener());
		} else {
			imgMessage.setVisibility(View.VISIBLE);
		}
	}

	private void initViews(View view) {
		lvWatchlistMovies = (ListView) view
				.findViewById(R.id.lvWatchlistMovies);
		lvWatchlistMovies.setOnItemClickListener(lvWatchlistMoviesOnItemClick);
		imgMessage = (ImageView) view.findViewById(R.id.imgMessage);
	}

	/**
	 * Both buttons capture position and gridProgram. A dialog that is still showing is dismissed
	 * first, so at most one is open.
	 */
	void displayDeleteDialog(final int position, final WatchListProgram gridProgram) {
		try {
			if (dialogDelete != null && dialogDelete.isShowing())
				dialogDelete.dismiss();
			dialogDelete = new Dialog(getActivity());
			dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater inflater = LayoutInflater
					.from(getActivity().getApplicationContext());
			View layout = inflater.inflate(R.layout.dialog_delete_confirmation,
					null, false);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			Button btnNo = (Button) layout.findViewById(R.id.btnNo);
			Button btnYes = (Button) layout.findViewById(R.id.btnYes);

			// Produces part1 + " 'Title' " + part2, with the program's title inside the quotes.
			String title = getString(R.string.message_delete_confirmation_part1)
					+ " '" + gridProgram.getProgram().getTitle() + "' "
					+ getString(R.string.message_delete_confirmation_part2);
			tvTitle.setText(title);

			/*
			 * ********* Button Listeners **********
			 */
			btnNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Display Undo ListView view
					try {
						// The contains check keeps a program that is already back in the list from
						// being inserted twice.
						if (gridProgram != null
								&& !moviesList
										.contains(gridProgram)) {
							moviesList.add(position,
									gridProgram);
							adapter.notifyDataSetChanged();
						}
						dialogDelete.dismiss();
					} catch (Exception e) {
					}
				}
			});
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// This removes the program from watchlist preferences
						ProgramProvider
								.removeProgramFromWatchlist(
										getActivity(),
										position);

						// The list row is removed if the item is still in moviesList; a swipe
						// has already removed it. A calendar id of -1 is treated as having no
						// event to delete.
						if (gridProgram != null) {
							// remove(Object) changes nothing when the swipe has already removed
							// the row.
							moviesList
									.remove(gridProgram);

							// remove occurence from calendar

							if (gridProgram
									.getCalendarEventId() != -1) {
								Configuration.deleteEvent(
										getActivity(),
										gridProgram
												.getCalendarEventId());
							}
							adapter.notifyDataSetChanged();
						}

						// The message image reappears once the last row is deleted.
						if (moviesList == null
								|| moviesList
										.isEmpty())
							imgMessage.setVisibility(View.VISIBLE);

						dialogDelete.dismiss();
					} catch (Exception e) {
					}
				}

			});

			// Back and outside taps cannot close the dialog, so the swiped row is always either
			// restored (No) or deleted (Yes).
			dialogDelete.setCancelable(false);
			dialogDelete.setContentView(layout);
			dialogDelete.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * ******************* Listeners *******************
	 */
	AdapterView.OnItemClickListener lvWatchlistMoviesOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int pos, long l) {

			// pos indexes moviesList directly because the adapter was built on that list.
			WatchListProgram watchListProgram = moviesList.get(pos);

			launchProgramDetails(watchListProgram.getProgram());

		}
	};

	/**
	 * Passes the program as a Parcelable under "program" and replaces container_body. The
	 * transaction goes on the back stack, so Back returns to the watchlist.
	 */
	private void launchProgramDetails(AppProgram program) {

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment programDetailsFragment = new FragmentProgramDetails();
		Bundle args = new Bundle();
		args.putParcelable("program", program);
		programDetailsFragment.setArguments(args);

		fragmentTransaction.replace(R.id.container_body,
				programDetailsFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Together with setHasOptionsMenu(true), clearing the menu leaves no options shown while this
	 * fragment is visible.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		/**
		 * clear the menu
		 */
		menu.clear();

	}



}
