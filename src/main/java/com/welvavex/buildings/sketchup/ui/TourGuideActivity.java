/*
 * Shows a tour as swipeable slides in a ViewPager, swaps an indicator image as each slide is
 * selected, and closes when a slide fragment reports its call-to-action. A first-slide creation
 * flag lives in Utils: onCreate restores it from the saved bundle into Utils, and
 * onSaveInstanceState writes Utils' current value back, so the flag survives recreation.
 */
package com.welvavex.buildings.sketchup.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.ui.adapter.TourGuidePagerAdapter;
import com.welvavex.buildings.sketchup.ui.fragment.TourGuideFragment;

public class TourGuideActivity extends SketchUpBaseActivity implements TourGuideFragment.Callbacks{

    private static final String LOG_TAG = "MMV_TourGuideActivity";
    private final String FIRST_SLIDE_CREATE_KEY = "isFirstSlideCreatedAlready";
    /**
     * Defaults to true on a fresh start and is only replaced from the bundle when the activity is
     * being recreated.
     */
    private boolean haveToCreateFirstSlide = true;
    private ImageView circles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_guide);
        if(null != savedInstanceState) {
            haveToCreateFirstSlide =  savedInstanceState.getBoolean(FIRST_SLIDE_CREATE_KEY);
        }
        // Pushed to Utils before the pager adapter is built; the save in onSaveInstanceState reads
        // Utils, not this field, so changes made through Utils are what persist.
        Utils.setFirstSlideCreationFlag(haveToCreateFirstSlide);
		circles  = (ImageView) findViewById(R.id.iv_circles);
		final ViewPager tourGuideSlides = (ViewPager) findViewById(R.id.vpg_tourguide);
		
		final TourGuidePagerAdapter adapter  = new TourGuidePagerAdapter(getSupportFragmentManager());
		tourGuideSlides.setAdapter(adapter);
		tourGuideSlides.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
                Log.d(LOG_TAG, "OnPageSelected" + position);
				// Update the page indicator to match the selected slide
				switch (position) {
				// Only positions 0 to 2 have an indicator image; any other position leaves the
				// current image shown.
				case 0:
					circles.setImageResource(R.drawable.circles_one);
					break;
				case 1:
					circles.setImageResource(R.drawable.circles_two);
					break;
				case 2:
					circles.setImageResource(R.drawable.circles_three);
					break;
				}
			}
		});
        // Sent on every onCreate, including recreation after a configuration change.
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kTourGuide, MMVAnalytics.GAEventAction.kTourGuideViewed);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRST_SLIDE_CREATE_KEY, Utils.getFirstSlideCreationFlag());
    }

    @Override
	public void onCTAPressed()
	{
		// Reached through TourGuideFragment.Callbacks from a slide; finishing ends the tour.
		finish();
	}

}
