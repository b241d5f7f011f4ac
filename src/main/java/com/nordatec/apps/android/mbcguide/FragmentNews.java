/*
 * Shows a paged list of news entries and opens a details fragment for the tapped one. LoadData
 * hands dataCallback to a NetworkThread; its callService fetches one page into itemsList for the
 * range from Utilities.getPastDate to today, and resumeUi passes it to populateNewsList. That
 * method either builds a new adapter or, when the scroll listener's update flag is set, appends
 * the page through UpdateUIScrolling. update keeps scroll loads from overlapping, and pageIndex is
 * advanced before each scroll load and rolled back when one fails or there is no connection. The
 * screen also sends Analytics screen views and loads a DFP banner.
 */
package com.nordatec.apps.android.mbcguide;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnonix.mbcmovieguide.adapters.NewsAdapter;
import com.ixnonix.mbcmovieguide.data.Entry;
import com.ixnonix.mbcmovieguide.helpers.NetworkThread;
import com.ixnonix.mbcmovieguide.helpers.Services;
import com.ixnonix.mbcmovieguide.helpers.Utilities;
import com.ixnonix.mbcmovieguide.helpers.WebDataCallBack;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class FragmentNews extends Fragment {
    // For Google Analytics
    private Tracker mTracker;
    /**
     * Sent as the Analytics screen name both when the view is built and on every resume.
     */
    private String screenName = "News";
    MyApplication mApplication;

    ListView lvNews;
    NewsAdapter newsAdapter;
    /**
     * The most recently fetched page; after UpdateUI it is the same list object as allItemsList
     * until the next fetch replaces it.
     */
    ArrayList<Entry> itemsList;
    /**
     * Every row shown so far; it backs the adapter and is what item clicks index into.
     */
    ArrayList<Entry> allItemsList;
    ProgressBar progressBar;
    /**
     * One-based page number, counted up by the scroll listener.
     */
    int pageIndex = 1;
    int pageSize = 25;
    /**
     * True while a scroll-triggered page is loading; it also makes populateNewsList append rather
     * than rebuild.
     */
    Boolean update = false;
    /**
     * Once true, the scroll listener no longer asks for pages.
     */
    Boolean endOfPaging = false;
    PublisherAdRequest adRequest;
    PublisherAdView mPublisherAdView;

    public FragmentNews() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.news));
        // Needed so onCreateOptionsMenu is called and can clear the activity's menu on this
        // screen.
        setHasOptionsMenu(true);
        mApplication = (MyApplication)getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        initViews(view);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the lists across recreation, so onActivityCreated repopulates, with every page
        // loaded so far, instead of reloading. The new view is not in its window yet, so the
        // list is filled directly.
        setRetainInstance(true);
        // allItemsList is preferred because it holds every page, while itemsList may hold only the
        // last one.
        if (allItemsList != null) itemsList = allItemsList;
        if (itemsList != null && itemsList.size() > 0) {
            progressBar.setVisibility(View.GONE);
            UpdateUI();
        } else {
            LoadData();
        }
    }

    private void initViews(View view) {
        lvNews = (ListView) view.findViewById(R.id.lvNews);
        progressBar = (ProgressBar) view.findViewById(R.id.mainProgressBar);

        lvNews.setOnScrollListener(listViewScrollListener);
        lvNews.setOnItemClickListener(newsOnItemClickListener);

        // For DFP
        mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
        adRequest = new PublisherAdRequest.Builder().build();
        // A new ad is requested each time the view is built.
        mPublisherAdView.loadAd(adRequest);
    }

    // For Google Analytics
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    AdapterView.OnItemClickListener newsOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment newsDetailsFragment = new FragmentNewsDetails();
            Bundle bundle = new Bundle();
            // The list has no header rows, so the click position indexes allItemsList directly.
            bundle.putParcelable("NewsItem", allItemsList.get(pos));
            newsDetailsFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container_body, newsDetailsFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };

    AbsListView.OnScrollListener listViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // With 25 rows loaded, 18 as the first visible row and 7 visible, 18 + 7 == 25, so
            // page 2 is requested; lists shorter than 10 rows never page.
            if (!endOfPaging && (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0
                    && totalItemCount >= 10 && !update) {
                update = true;
                // Incremented before the request so callService reads the new page number.
                pageIndex += 1;
                LoadData();
            }
        }
    };

    private void populateNewsList() {
        // Results that arrive while the fragment isn't visible are not shown.
        if (isVisible()) {
            if (itemsList != null && itemsList.size() > 0) {
                progressBar.setVisibility(View.GONE);
                if (!update) {
                    UpdateUI();
                } else {
                    UpdateUIScrolling();
                }
            } else if (!update) {
                // The no-news toast is only for an empty first load, not for an empty scroll page.
                Toast.makeText(getActivity(), getResources().getString(R.string.no_news_toast), Toast.LENGTH_LONG).show();
            }
        }
    }

    WebDataCallBack dataCallback = new WebDataCallBack() {

        @Override
        public void resumeUi(Object result) {
            progressBar.setVisibility(View.GONE);
            populateNewsList();
        }

        @Override
        public void handleException(Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
            // A failed scrolled page may be asked for again.
            if (update) { update = false; pageIndex -= 1; }
        }

        @Override
        public Object callService() throws IOException, JSONException, URISyntaxException {
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
            String endDate = formatter.format(today);
            String startDate = Utilities.getPastDate();
            // The page is stored in the field rather than returned; resumeUi ignores its argument
            // and reads itemsList instead.
            itemsList = Services.getInstance().getAllNews(pageIndex, pageSize, startDate, endDate).articles.entry;
            return null;
        }
    };

    void LoadData() {
        if (Utilities.AppIsConnected(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            NetworkThread thread = new NetworkThread(dataCallback);
            thread.start();
        } else {
            Utilities.ShowNoConnMsg(getActivity());
            // Same rollback as handleException, so a scroll made while offline can retry that page
            // later.
            if (update) { update = false; pageIndex -= 1; }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing keeps the activity's menu items off this screen.
        menu.clear();
    }

    void UpdateUI() {
        allItemsList = itemsList;

        for (int i = 0; i < allItemsList.size(); i++) {
            Entry entry = allItemsList.get(i);
            // ItemIndex records each entry's position in the full list.
            entry.ItemIndex = i;
            allItemsList.set(i, entry);
        }

        // At this point itemsList and allItemsList are the same object, so later addAll calls on
        // allItemsList show up in this adapter.
        newsAdapter = new NewsAdapter(getActivity(), getParentFragment(), itemsList);
        lvNews.setAdapter(newsAdapter);
    }

    void UpdateUIScrolling() {
        if (itemsList != null && itemsList.size() > 0) {
            // With 25 rows already shown and a new page of 25, the new entries get ItemIndex 25 to
            // 49.
            for (int i = allItemsList.size(); i < itemsList.size() + allItemsList.size(); i++) {
                Entry entry = itemsList.get(i - allItemsList.size());
                entry.ItemIndex = i;
                itemsList.set(i - allItemsList.size(), entry);
            }

            // The adapter was built on allItemsList, so appending to it adds the rows.
            allItemsList.addAll(itemsList);
            newsAdapter.notifyDataSetChanged();
            // Clearing the flag lets the next scroll to the bottom request the following page.
            update = false;
        } else {
            update = false;
            // Reached only for an empty page; after this, scrolling stops asking for more.
            endOfPaging = true;
        }
    }
}
