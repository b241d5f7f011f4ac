/*
 * Shows a seven-day program schedule for one of two channels as swipeable pages, with one grid
 * view per day. onViewCreated binds the views, clears state, then fetchSchedule loads programs on
 * a background thread, builds per-day timestamp, title and grid maps, and posts either
 * displaySchedule or displayNoData through the handler. The pager adapter hands out the prebuilt
 * grids by position, and the two-day header, its arrows and the Now button follow the selected
 * page. Picking a different channel in the dialog reloads everything, and tapping a movie in a
 * grid opens a details screen for that program.
 */
package com.nordatec.apps.android.mbcguide.fragments;

import android.app.Dialog;
import com.ixnonix.mbcmovieguide.helpers.Configuration.MBC_CHANNEL;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatec.apps.android.mbcguide.MovieDetailsActivity;
import com.nordatec.apps.android.mbcguide.R;
import com.nordatec.apps.android.mbcguide.base.BaseFragment;
import com.nordatec.apps.android.mbcguide.data.Configuration;
import com.nordatec.apps.android.mbcguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.nordatec.apps.android.mbcguide.data.ui.AppScheduleDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FragmentSchedule extends BaseFragment implements View.OnClickListener {

	ViewPager vp;
	ProgressBar pbLoading;
	RelativeLayout rlDayLeft, rlDayRight;
	ImageView ivArrowLeft, ivArrowRight;
	TextView tvDayLeft, tvDayRight, tvTitle, tvMessage;
	Button btnNow, btnChannel;

	Dialog dialogChannel;

	/**
	 * Bound to the looper of the thread that constructs the fragment; the display methods post
	 * through it so the worker thread never touches views directly, and it is also handed to
	 * Configuration.
	 */
	Handler handler = new Handler();

	/**
	 * Text from the grid_schedule string, reloaded on each reset and appended after the channel
	 * name in the title.
	 */
	String schedule = null;

	/**
	 * ArrayList<WatchListProgram> programs per date timestamp
	 */
	HashMap<Long, ArrayList<WatchListProgram>> mapSchedule = new HashMap<Long, ArrayList<WatchListProgram>>();

	/**
	 * Map<Integer, Long> where Integer: Day Number, Long: timestamp [0:
	 * 1012100383313, 1: 101218353100]
	 */
	HashMap<Integer, Long> mapDaysTimestamps = new HashMap<Integer, Long>();

	/**
	 * Map<Integer, String> where Integer: Day Number, String: title [0: GRID
	 * DAY 1, 1: GRID DAY 2]
	 */
	HashMap<Integer, String> mapDaysTitles = new HashMap<Integer, String>();

	/**
	 * Map<Integer, AppScheduleDay> Integer: Day number, AppScheduleDay: view
	 * grid [0: grid day 1, 1: grid day2]
	 */
	HashMap<Integer, AppScheduleDay> mapGrids = new HashMap<Integer, AppScheduleDay>();

	/**
	 * Current channel being loaded
	 */
	MBC_CHANNEL currentChannel = MBC_CHANNEL.MBC2_MEA;

	/**
	 * Used both as the number of days fetchSchedule builds and as the adapter's page count;
	 * updateDaysHeaderUI treats index 6 as the last page.
	 */
	final int SCHEDULE_DAYS_COUNT = 7;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule, null, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initialize must run first so the views exist before reset touches them; fetchSchedule
		// calls reset again itself.
		initialize();
		reset();
		fetchSchedule();
	}

	void initialize() {
		// Any exception aborts the rest of the binding silently; later methods wrap their own view
		// access in try blocks.
		try {
			Configuration.setAppHandler(handler);
			vp = (ViewPager) getView().findViewById(R.id.vp);
			pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
			rlDayLeft = (RelativeLayout) getView().findViewById(R.id.rlDayLeft);
			rlDayRight = (RelativeLayout) getView().findViewById(R.id.rlDayRight);
			ivArrowLeft = (ImageView) getView().findViewById(R.id.ivArrowLeft);
			ivArrowRight = (ImageView) getView().findViewById(R.id.ivArrowRight);
			tvDayLeft = (TextView) getView().findViewById(R.id.tvDayLeft);
			tvDayRight = (TextView) getView().findViewById(R.id.tvDayRight);
			btnNow = (Button) getView().findViewById(R.id.btnNow);
			btnChannel = (Button) getView().findViewById(R.id.btnChannel);
			tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
			tvMessage = (TextView) getView().findViewById(R.id.tvMessage);

			tvTitle.setTypeface(Configuration.getTFBold());
			btnChannel.setTypeface(Configuration.getTFMedium());
			btnNow.setTypeface(Configuration.getTFMedium());
			tvDayLeft.setTypeface(Configuration.getTFBold());
			tvDayRight.setTypeface(Configuration.getTFBold());
			tvMessage.setTypeface(Configuration.getTFMedium());

			// Page changes drive the header, so swipes and taps on the day boxes both refresh it.
			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					updateDaysHeaderUI(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			btnNow.setOnClickListener(this);
			btnChannel.setOnClickListener(this);

			tvMessage.setVisibility(View.GONE);
			// Hidden while the first page is shown; updateDaysHeaderUI reveals it on later pages.
			btnNow.setVisibility(View.INVISIBLE);

		} catch (Exception ex) {
		}
	}

	void reset() {
		try {
			tvDayLeft.setText("");
			tvDayRight.setText("");
			pbLoading.setVisibility(View.GONE);
			ivArrowLeft.setVisibility(View.INVISIBLE);
			ivArrowRight.setVisibility(View.INVISIBLE);
			schedule = getString(R.string.grid_schedule);
			// Detaching the adapter drops the old pages before the maps behind them are cleared;
			// mapDaysTimestamps is not cleared but is overwritten for indices 0 to 6 on the next
			// successful load.
			vp.setAdapter(null);
			// Day taps stay disabled until displaySchedule wires them again, so an empty pager
			// cannot be navigated.
			rlDayLeft.setOnClickListener(null);
			rlDayRight.setOnClickListener(null);
			mapSchedule.clear();
			mapDaysTitles.clear();
			mapGrids.clear();
		} catch (Exception ex) {
		}
	}

	void setupChannelTitle() {
		try {
			String title = null;
			if (currentChannel == MBC_CHANNEL.MBC2_MEA) {
				title = "MBC 2";
			} else if (currentChannel == MBC_CHANNEL.MBC_MAX_MEA) {
				title = "MBC MAX";
			}

			// For MBC2_MEA this gives "MBC 2", a space, then the grid_schedule text.
			title = title + " " + schedule;
			tvTitle.setText(title);
		} catch (Exception ex) {
		}
	}

	/**
	 * reset, the title and the progress bar run on the calling thread; the loading and map
	 * building run on a new thread and hand back to the UI only through handler posts.
	 */
	void fetchSchedule() {
		reset();
		setupChannelTitle();
		pbLoading.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Replaces the map reference wholesale, so the clear in reset does not affect
					// the newly returned map.
					mapSchedule = ProgramProvider.getGridPrograms(currentChannel);

					if (mapSchedule != null && !mapSchedule.isEmpty()) {

						// Index i maps to GRID_DAY.DAY(i+1); the day's timestamp is both stored
						// for later lookup and used as the key into mapSchedule, so index 2 reads
						// the list stored under DAY3's timestamp.
						for (int i = 0; i < SCHEDULE_DAYS_COUNT; i++) {
							// A failure here skips only that day, so mapGrids can lack an index
							// and instantiateItem then adds no view for that page.
							try {
								long timestamp = 0;
								String title = null;

								switch (i) {
								case 0:
									timestamp = Configuration.getDayTimestamp(Configuration.GRID_DAY.DAY1, false);
									title = Configuration.getDayTitle(Configuration.GRID_DAY.DAY1, false);
									break;
								case 1:
									timestamp = Configuration.getDayTimestamp(Configuration.GRID_DAY.DAY2, false);
									title = Configuration.getDayTitle(Configuration.GRID_DAY.DAY2, false);
									break;
								case 2:
									timestamp = Configuration.getDayTimestamp(Configuration.GRID_DAY.DAY3, false);
									title = Configuration.getDayTitle(Configuration.GRID_DAY.DAY3, false);
									break;
								case 3:
									timestamp = Configuration.getDayTimestamp(Configuration.GRID_DAY.DAY4, false);
									title = Configuration.getDayTitle(Configuration.GRID_DAY.DAY4, false);
									break;
								case 4:
									timestamp = Configuration.getDayTimestamp(Configuration.GRID_DAY.DAY5, false);
									title = Configuration.getDayTitle(Configuration.GRID_DAY.DAY5, false);
									break;
								case 5:
									timestamp = Configuration.getDayTimestamp(Configuration.GRID_DAY.DAY6, false);
									title = Configuration.getDayTitle(Configuration.GRID_DAY.DAY6, false);
									break;
								case 6:
									timestamp = Configuration.getDayTimestamp(Configuration.GRID_DAY.DAY7, false);
									title = Configuration.getDayTitle(Configuration.GRID_DAY.DAY7, false);
									break;
								}

								mapDaysTimestamps.put(i, timestamp);
								mapDaysTitles.put(i, title);

								// A day absent from mapSchedule yields null, which is passed to
								// setupGridPrograms as is.
								ArrayList<WatchListProgram> programs = mapSchedule.get(timestamp);
								AppScheduleDay scheduleDay = new AppScheduleDay(
										getActivity().getApplicationContext());
								scheduleDay.setupGridPrograms(programs);
								scheduleDay.registerMovieListener(movieListener);

								mapGrids.put(i, scheduleDay);

							} catch (Exception ex) {
							}
						}
						// Runs even if some days failed, since only an empty or null result leads
						// to the no-data message.
						displaySchedule();
					} else {
						displayNoData();
					}

				} catch (Exception ex) {
					// Any failure from the provider shows the message instead of the pager.
					displayNoData();
				}

			}
		}).start();
	}

	void displaySchedule() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					tvMessage.setVisibility(View.GONE);
					pbLoading.setVisibility(View.GONE);
					SchedulePagerAdapter adapter = new SchedulePagerAdapter();
					vp.setAdapter(adapter);
					// The header is set for page 0 directly, matching the first page of the new
					// adapter.
					updateDaysHeaderUI(0);
					rlDayLeft.setOnClickListener(FragmentSchedule.this);
					rlDayRight.setOnClickListener(FragmentSchedule.this);
				} catch (Exception ex) {
				}
			}
		});
	}

	void displayNoData() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					tvMessage.setVisibility(View.VISIBLE);
					pbLoading.setVisibility(View.GONE);
				} catch (Exception ex) {
				}
			}
		});
	}

	/**
	 * Shows two consecutive day titles with the current one highlighted: position 3 shows days 3
	 * and 4 with the left box selected, while position 6 shows days 5 and 6 with the right box
	 * selected and the right arrow hidden.
	 */
	void updateDaysHeaderUI(int currentPagerPosition) {
		try {
			String left = null;
			String right = null;

			if (currentPagerPosition == (SCHEDULE_DAYS_COUNT - 1)) {
				left = mapDaysTitles.get(currentPagerPosition - 1);
				right = mapDaysTitles.get(currentPagerPosition);

				// A missing title makes toUpperCase throw; the catch then skips the remaining
				// updates including the setText calls below.
				left = left.toUpperCase(Locale.getDefault());
				right = right.toUpperCase(Locale.getDefault());

				rlDayLeft.setBackgroundResource(R.color.transparent);
				rlDayRight.setBackgroundResource(R.color.grid_day_selected);
				tvDayLeft.setTextColor(getResources().getColor(R.color.white));
				tvDayRight.setTextColor(getResources().getColor(R.color.text_orange));
				ivArrowLeft.setVisibility(View.VISIBLE);
				ivArrowRight.setVisibility(View.INVISIBLE);
			} else {
				left = mapDaysTitles.get(currentPagerPosition);
				right = mapDaysTitles.get(currentPagerPosition + 1);

				left = left.toUpperCase(Locale.getDefault());
				right = right.toUpperCase(Locale.getDefault());

				rlDayLeft.setBackgroundResource(R.color.grid_day_selected);
				rlDayRight.setBackgroundResource(R.color.transparent);
				tvDayLeft.setTextColor(getResources().getColor(R.color.text_orange));
				tvDayRight.setTextColor(getResources().getColor(R.color.white));
				ivArrowRight.setVisibility(View.VISIBLE);
				// On the first page there is no earlier day and Now would not move, so the left
				// arrow and Now are hidden.
				if (currentPagerPosition == 0) {
					ivArrowLeft.setVisibility(View.INVISIBLE);
					btnNow.setVisibility(View.INVISIBLE);
				} else {
					ivArrowLeft.setVisibility(View.VISIBLE);
					btnNow.setVisibility(View.VISIBLE);
				}
			}

			tvDayLeft.setText(left == null ? "" : left);
			tvDayRight.setText(right == null ? "" : right);
		} catch (Exception ex) {
		}
	}

	/**
	 * Moves one page relative to the current item; this keeps the tapped box's day in step with
	 * the header, e.g. at page 6 the left box shows day 5 and tapping it goes to 5.
	 */
	void onDaySelected(boolean forward) {
		try {
			int currentPosition = vp.getCurrentItem();
			if (forward) {
				currentPosition = currentPosition + 1;
			} else {
				currentPosition = currentPosition - 1;
			}

			vp.setCurrentItem(currentPosition, true);
		} catch (Exception e) {
		}
	}

	void displayDialogChannel() {
		try {
			// The dialog is built once and reused; its buttons report to this fragment's onClick.
			if (dialogChannel == null) {
				dialogChannel = new Dialog(getActivity());
				dialogChannel.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A transparent window background lets the inflated layout's own background show.
				dialogChannel.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
						R.layout.dialog_channel, null, false);
				Button btnMBC2 = (Button) layout.findViewById(R.id.btnMBC2);
				Button btnMBCMax = (Button) layout.findViewById(R.id.btnMBCMax);
				Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
				btnMBC2.setTypeface(Configuration.getTFMedium());
				btnMBCMax.setTypeface(Configuration.getTFMedium());
				btnCancel.setTypeface(Configuration.getTFBold());

				btnMBC2.setOnClickListener(this);
				btnMBCMax.setOnClickListener(this);
				btnCancel.setOnClickListener(this);

				dialogChannel.setCancelable(true);
				dialogChannel.setContentView(layout);
			}

			dialogChannel.show();
		} catch (Exception ex) {
		}
	}

	void closeDialog() {
		try {
			if (dialogChannel != null && dialogChannel.isShowing()) {
				dialogChannel.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	void onChannelSelected(MBC_CHANNEL newChannel) {
		try {
			// Reselecting the current channel only closes the dialog; a different channel triggers
			// a full reset and reload.
			if (newChannel != currentChannel) {
				currentChannel = newChannel;
				fetchSchedule();
			}
		} catch (Exception ex) {
		}
		// Outside the try, so the dialog closes even if the reload throws.
		closeDialog();
	}

	@Override
	public void onClick(View v) {
		try {
			// One listener serves both the fragment's views and the dialog's buttons, told apart
			// by view ID.
			switch (v.getId()) {
			case R.id.btnMBC2:
				onChannelSelected(MBC_CHANNEL.MBC2_MEA);
				break;
			case R.id.btnMBCMax:
				onChannelSelected(MBC_CHANNEL.MBC_MAX_MEA);
				break;
			case R.id.btnCancel:
				closeDialog();
				break;
			case R.id.rlDayLeft:
				onDaySelected(false);
				break;
			case R.id.rlDayRight:
				onDaySelected(true);
				break;
			case R.id.btnChannel:
				displayDialogChannel();
				break;
			case R.id.btnNow:
				vp.setCurrentItem(0, true);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates no views itself; it attaches the grids already built by fetchSchedule and keyed by
	 * page index.
	 */
	class SchedulePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View container, int position) {
			AppScheduleDay view = null;
			try {
				// Returns null when no grid was built for this position, e.g. when that day failed
				// during loading.
				view = mapGrids.get(position);
				if(view != null) {
					((ViewPager) container).addView(view, 0);					
				}
			} catch (Exception ex) {
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The grid stays in mapGrids, so if the page is instantiated again the same view
			// object is reattached.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return SCHEDULE_DAYS_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, since instantiateItem returns the added view.
			return view == object;
		}

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}
	}

	/**
	 * One listener serves all grids; the day is taken from the pager's current page, so page 2
	 * resolves mapDaysTimestamps.get(2), then that day's list, then the element at the tapped
	 * index.
	 */
	AppScheduleDay.GridMovieListener movieListener = new AppScheduleDay.GridMovieListener() {
		@Override
		public void onMovieSelected(int index) {
			try {
				ArrayList<WatchListProgram> array = mapSchedule.get(mapDaysTimestamps.get(vp.getCurrentItem()));
				Intent i = new Intent(getActivity().getApplicationContext(), MovieDetailsActivity.class);
				// putExtra accepts the program only because WatchListProgram is Serializable or
				// Parcelable; the details screen reads it under "grid_program".
				i.putExtra("grid_program", array.get(index));
				startActivity(i);
			} catch (Exception ex) {
			}
		}
	};
}
