/*
 * Feeds a ViewPager one FragmentGalleryImage per photo. The state pager adapter builds each page
 * only when needed, from that photo's image URL and caption.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixnonix.mbcmovieguide.data.Link;
import com.nordatec.apps.android.mbcguide.FragmentGalleryImage;

import java.util.ArrayList;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Link> photoList;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<Link> photoList) {
        super(fm);
        this.photoList = photoList;
    }

    @Override
    public Fragment getItem(int position) {

        // Uses the fifth entry of each photo's link list, so every Link here must carry at least
        // five entries.
        return FragmentGalleryImage.newInstance(photoList.get(position).link.get(4).href, photoList.get(position).caption);
    }

    @Override
    public int getCount() {
        return photoList.size();
    }
}
