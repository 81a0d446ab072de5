/*
 * Supplies a three-page tour guide pager. Each page is a new TourGuideFragment whose argument
 * bundle carries its page index under "GUIDE_POSITION".
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welvavex.buildings.sketchup.ui.fragment.TourGuideFragment;

public class TourGuidePagerAdapter extends FragmentPagerAdapter {
    private static final String LOG_TAG = "MMV_" + TourGuidePagerAdapter.class.getSimpleName();

    private static final int SLIDE_COUNT = 3;

    public TourGuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; position runs from 0 to SLIDE_COUNT - 1, that is 0
        // to 2.
        TourGuideFragment fragment = new TourGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("GUIDE_POSITION", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return SLIDE_COUNT;
    }

    @Override
    public int getItemPosition(Object object)   // Makes the pager recreate its pages on data changes
    {
        return POSITION_NONE;
    }
}
