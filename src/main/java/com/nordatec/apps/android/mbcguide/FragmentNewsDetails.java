/*
 * Shows one news Entry passed in as a Parcelable argument. The title appears as plain text, the
 * content is rendered from HTML, and the photos go into a swipeable pager through
 * GalleryPagerAdapter. The host activity's action bar title is set to the news label.
 */
package com.nordatec.apps.android.mbcguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.adapters.GalleryPagerAdapter;
import com.ixnonix.mbcmovieguide.data.Entry;

/**
 * One news article from the "NewsItem" argument: its title, its text and its photos in a pager.
 */
public class FragmentNewsDetails extends Fragment {
    Entry entry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);
        // The caller must put an Entry under NewsItem; it is read from the arguments each time the
        // view is created.
        entry = getArguments().getParcelable("NewsItem");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.news));

        ((TextView) view.findViewById(R.id.tvNewsTitle)).setText(entry.title);
        // When the content is null, the content view keeps its layout text; otherwise HTML tags in
        // the article become styled text.
        if (entry.content != null) {
            ((TextView) view.findViewById(R.id.tvNewsContent)).setText(Html.fromHtml(entry.content));
        }
        ViewPager vpGallery = (ViewPager) view.findViewById(R.id.vpGallery);
        if (entry.photos != null && entry.photos.size() > 0) {
            // The child fragment manager is used because the pager's pages are fragments nested in
            // this one. With no photos, the pager is hidden instead of left empty.
            vpGallery.setAdapter(new GalleryPagerAdapter(getChildFragmentManager(), entry.photos));
        } else {
            vpGallery.setVisibility(View.GONE);
        }
        return view;
    }
}
