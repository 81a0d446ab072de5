/*
 * Shows one of three tour slides, chosen by the "GUIDE_POSITION" integer argument, and plays a
 * timed sequence of entry animations on it. onCreateView inflates the slide's layout into
 * parentView. setUserVisibleHint starts the slide's sequence when it becomes visible and calls
 * hideCurrentFragment when it stops being visible, which cancels pending steps and hides the
 * animated views. Each step is a Runnable posted with a delay on a view, and most are kept in a
 * field so hiding can remove them. The first slide may instead start at creation, governed by a
 * flag held in Utils, and the third slide's final text reports taps to the host through Callbacks.
 */
package com.welvavex.buildings.sketchup.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.Utils;

/**
 * Common construct class used for viewing all the slides.
 */
public class TourGuideFragment extends Fragment
{
    /**
     * Tag for the Log.d calls in this class.
     */
    private static final String LOG_TAG = "MMV_TourGuideFragment";
    /**
     * Length in milliseconds of every fade and slide played here, and also the spacing between
     * most steps of the second and third slides.
     */
    private final int           ANIM_DURATION;
    /**
     * Delay in milliseconds before the first step of each slide; later steps add multiples of the
     * duration or of the next-step offset to it.
     */
    private final int           ANIM_START_OFFSET;
    /**
     * Used only for the first slide's third row, which starts at 800 * 2 + 50 = 1650 ms after the
     * rows are built.
     */
    private final int           NEXT_ANIM_START_OFFSET;

    /**
     * The three slides, in the order matched by the "GUIDE_POSITION" index. Each holds the number
     * of timed steps its add...Views loop runs, and each loop's switch has one case per step
     * index: 0..2, 0..5 and 0..3.
     */
    private static enum TourSlide
    {
        kFirst(3),
        kSecond(6),
        kThird(4);

        private final int animCount;

        private TourSlide(int count)
        {
            this.animCount = count;
        }

        private int getAnimCount()
        {
            return this.animCount;
        }
    }
    /* Slide shown by this fragment. */
    private TourSlide currentFragment;

    /**
     * Root view of the inflated slide. It stays null until onCreateView runs, and
     * setUserVisibleHint ignores every call while it is null.
     */
    private View      parentView      = null;

    /**
     * The slide is passed through arguments rather than through the constructor, because the
     * framework recreates fragments with this no-argument constructor.
     */
    public TourGuideFragment()
    {
        super();

        // The timing values are fixed per instance here; every delay and duration below is derived
        // from these three numbers.
        ANIM_DURATION = 700;
        ANIM_START_OFFSET = 50;
        NEXT_ANIM_START_OFFSET = 800;
    }

    /**
     * Callbacks implemented by the hosting activity.
     */
    public interface Callbacks
    {
        /**
         * Called when the final text on the third slide is tapped.
         */
        public void onCTAPressed();
    }

    /**
     * Hosting activity's callbacks, notified when the call to action on the last slide is pressed.
     */
    private Callbacks mCallbacks;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the fragment index from bundle.
        final Bundle args = this.getArguments();
        // getArguments must be non-null. A missing key reads as 0, which gives kFirst, and a value
        // outside 0..2 throws ArrayIndexOutOfBoundsException.
        this.currentFragment = TourSlide.values()[args.getInt("GUIDE_POSITION")];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // Inflate the appropriate view
        if (this.currentFragment == TourSlide.kFirst)
        {
            // The slides differ only in their layout here; their animations are added later by the
            // add...Views methods.
            parentView = inflater.inflate(R.layout.first_slide, container, false);

            // The Utils flag decides whether the first slide animates now or waits for
            // setUserVisibleHint. When it is set, the sequence starts here and the flag is
            // cleared, so later visibility changes on the first slide run the sequence through
            // setUserVisibleHint instead.
            if (Utils.getFirstSlideCreationFlag())
            {
                addFirstSlideViews();
                Utils.setFirstSlideCreationFlag(false);
                Log.d(LOG_TAG, "onCreateView called" + this.currentFragment);
            }
        }
        else if (this.currentFragment == TourSlide.kSecond)
        {
            parentView = inflater.inflate(R.layout.second_slide, container, false);
        }
        else if (this.currentFragment == TourSlide.kThird)
        {
            parentView = inflater.inflate(R.layout.third_slide, container, false);
        }

        // The root is tagged with its slide so that code holding only the view can tell which
        // slide it shows.
        parentView.setTag(currentFragment);

        return parentView;
    }

    /**
     * Pending step that builds the first slide's rows. It is kept so hideCurrentFragment can
     * cancel it if the slide is hidden within 1500 ms.
     */
    private Runnable firstHeaderRunnable;

    /**
     * The header slides in at once, and 1500 ms later firstHeaderRunnable inflates one row per
     * step (three for kFirst) into rl_msgholder. Inside that runnable the header slides half out
     * at 50 ms and the rows slide in at 50, 850 and 1650 ms. The rows therefore start appearing
     * about 1.55, 2.35 and 3.15 seconds after this call.
     */
    private void addFirstSlideViews()
    {
        final RelativeLayout parent = (RelativeLayout) parentView.findViewById(R.id.rl_msgholder);
        final TextView slideHeader = (TextView) parentView.findViewById(R.id.tv_first_guide_header);
        slideFromLeftView(slideHeader);
        // Setting VISIBLE explicitly undoes the INVISIBLE left by hideCurrentFragment and the GONE
        // left by hideBySlidingFromLeft on an earlier run.
        slideHeader.setVisibility(View.VISIBLE);
        slideHeader.setTypeface(Constants.openSansSemiBold);
        firstHeaderRunnable = new Runnable() {
            public void run()
            {
                for (int i = 0; i < currentFragment.getAnimCount(); i++)
                {
                    // Checked before each row because the runnable runs 1500 ms later and the
                    // fragment may be detached by then. Returning ends the loop, keeping only the
                    // rows already added.
                    if (getActivity() == null)
                    {
                        Log.d(LOG_TAG, "getActivity is null");
                        return;
                    }

                    // The row is inflated without a parent so that its id and layout params can be
                    // set before it is added to rl_msgholder.
                    View child = View.inflate(getActivity(), R.layout.tourfirst_guide_child, null);

                    TextView msgHeader = (TextView) child.findViewById(R.id.tv_msgHeader);
                    TextView msgContent = (TextView) child.findViewById(R.id.tv_msgContent);
                    msgContent.setTypeface(Constants.openSansSemiBold);
                    msgHeader.setTypeface(Constants.openSansSemiBold);
                    ImageView msgImage = (ImageView) child.findViewById(R.id.iv_msgImage);
                    // Ids 1, 2 and 3 let each row refer to the row before it. Row i is placed
                    // BELOW id i, which is the id of row i - 1.
                    child.setId(i + 1);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    Resources res = getResources();
                    switch (i)
                    {
                        case 0:
                            msgHeader.setText(res.getString(R.string.Slide_One_First_SubTitle));
                            msgContent.setText(res.getString(R.string.Slide_One_First_Benefit));
                            // Only the first row is pinned to the top of the holder; the others
                            // stack below it.
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            final View child0 = child;
                            // First row slides in 50 ms after the rows are built.
                            child.postDelayed(new Runnable() {
                                public void run()
                                {
                                    slideFromLeftView(child0);
                                }
                            }, ANIM_START_OFFSET);
                            msgImage.setImageResource(R.drawable.plane);
                            // The header slides out at the same 50 ms as the first row slides in.
                            // It ends GONE, so the rows take its place.
                            slideHeader.postDelayed(new Runnable() {
                                public void run()
                                {
                                    hideBySlidingFromLeft(slideHeader);
                                }
                            }, ANIM_START_OFFSET);
                            break;
                        case 1:
                            msgHeader.setText(res.getString(R.string.Slide_One_Second_SubTitle));
                            msgContent.setText(res.getString(R.string.Slide_One_Second_Benefit));
                            layoutParams.addRule(RelativeLayout.BELOW, i);
                            final View child1 = child;
                            // Second row starts at 50 + 800 = 850 ms.
                            child.postDelayed(new Runnable() {
                                public void run()
                                {
                                    slideFromLeftView(child1);
                                }
                            }, ANIM_START_OFFSET + 800);
                            msgImage.setImageResource(R.drawable.clock);
                            break;
                        case 2:
                            msgHeader.setText(res.getString(R.string.Slide_One_Third_SubTitle));
                            msgContent.setText(res.getString(R.string.Slide_One_Third_Benefit));
                            layoutParams.addRule(RelativeLayout.BELOW, i);
                            final View child2 = child;
                            // Third row starts at 800 * 2 + 50 = 1650 ms.
                            child.postDelayed(new Runnable() {
                                public void run()
                                {
                                    slideFromLeftView(child2);
                                }
                            }, NEXT_ANIM_START_OFFSET * 2 + ANIM_START_OFFSET);
                            msgImage.setImageResource(R.drawable.house);
                            break;
                    }

                    child.setLayoutParams(layoutParams);
                    // Each row is made INVISIBLE right after being added. slideFromLeftView turns
                    // it VISIBLE when its slide-in starts, so each row appears only at its
                    // scheduled time.
                    parent.addView(child);
					/* Hide by default. */
                    child.setVisibility(View.INVISIBLE);
                }
            }
        };
        // Rows are built 1500 ms after the header starts sliding in; hideCurrentFragment removes
        // this step if the slide is hidden first.
        slideHeader.postDelayed(firstHeaderRunnable, 1500);

    }

    /**
     * Plays slidehalffromleft on the view and sets it GONE when the animation ends, so it no
     * longer takes space in the layout. Nothing happens while the fragment is detached, because
     * loading the animation needs the activity.
     */
    private void hideBySlidingFromLeft(final View view)
    {
        if (getActivity() != null)
        {
            Animation IlytranslateAnimation = AnimationUtils.loadAnimation(
                    getActivity(),
                    R.anim.slidehalffromleft);
            IlytranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation)
                {
                    // do nothing
                }

                public void onAnimationRepeat(Animation animation)
                {
                    // do nothing
                }

                public void onAnimationEnd(Animation animation)
                {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(IlytranslateAnimation);
        }
    }

    /**
     * The second slide's steps are kept in fields so hideCurrentFragment can remove any that have
     * not run yet.
     */
    private Runnable secholderRunnable;
    private Runnable secskpIconRunnable;

    private Runnable secskpIconSurroundingsRunnable;

    private Runnable slide2firstRunnable;
    private Runnable slide2secRunnable;
    private Runnable slide2ThirdRunnable;

    /**
     * Schedules six steps, mostly at i * ANIM_DURATION + ANIM_START_OFFSET ms. The title fades in
     * at 50, the three bullets slide in from the left at 750, 1450 and 2150, and the icon and its
     * surroundings fade in at 2850 and 3550. No views are inflated; existing layout views are
     * animated and made VISIBLE by the fade and slide helpers. Each runnable is assigned to its
     * field in the same expression that posts it.
     */
    private void addSecondSlideViews()
    {
        RelativeLayout secRlayout = (RelativeLayout) parentView.findViewById(R.id.rl_secondmsgholder);
        final TextView title = (TextView) secRlayout.findViewById(R.id.tv_msgHeader);
        title.setTypeface(Constants.openSansSemiBold);
        final ImageView skpIcon = (ImageView) parentView.findViewById(R.id.iv_skpicon);
        final ImageView skpIconSurroundings = (ImageView) parentView.findViewById(R.id.iv_skpSurroundings);

        final RelativeLayout bulletHolder = (RelativeLayout) parentView.findViewById(R.id.rl_sec_msgholder);
        final RelativeLayout firstBullet = (RelativeLayout) bulletHolder.findViewById(R.id.firstbullet);
        final RelativeLayout secondBullet = (RelativeLayout) bulletHolder.findViewById(R.id.secbullet);
        final RelativeLayout thirdBullet = (RelativeLayout) bulletHolder.findViewById(R.id.thirdbullet);

        TextView firstBulletText = (TextView) bulletHolder.findViewById(R.id.tv_slide2FirstBullet);
        TextView secBulletText = (TextView) bulletHolder.findViewById(R.id.tv_slide2SecBullet);
        TextView thirdBulletText = (TextView) bulletHolder.findViewById(R.id.tv_slide2ThirdtBullet);

        firstBulletText.setTypeface(Constants.openSansSemiBold);
        secBulletText.setTypeface(Constants.openSansSemiBold);
        thirdBulletText.setTypeface(Constants.openSansSemiBold);

        for (int i = 0; i < this.currentFragment.getAnimCount(); i++)
        {
            switch (i)
            {
                case 0:
                    title.postDelayed(secholderRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            fadeAnimateThisView(title);
                        }
                    }, ANIM_START_OFFSET);

                    break;
                case 1:
                    final View child1 = firstBullet;
                    // ANIM_START_OFFSET + ANIM_DURATION gives the same 750 ms that the shared
                    // formula gives for i = 1.
                    child1.postDelayed(slide2firstRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            slideFromLeftView(child1);
                        }
                    }, ANIM_START_OFFSET + ANIM_DURATION);

                    break;
                case 2:
                    final View child2 = secondBullet;
                    child2.postDelayed(slide2secRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            slideFromLeftView(child2);
                        }
                    }, i * ANIM_DURATION + ANIM_START_OFFSET);

                    break;
                case 3:
                    final View child3 = thirdBullet;
                    child3.postDelayed(slide2ThirdRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            slideFromLeftView(child3);
                        }
                    }, i * ANIM_DURATION + ANIM_START_OFFSET);

                    break;
                case 4:
                    skpIcon.postDelayed(secskpIconRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            fadeAnimateThisView(skpIcon);

                        }
                    }, i * ANIM_DURATION + ANIM_START_OFFSET);
                    break;
                case 5:
                    skpIconSurroundings.postDelayed(secskpIconSurroundingsRunnable = new Runnable() {
                        @Override
                        public void run()
                        {

                            fadeAnimateThisView(skpIconSurroundings);

                        }
                    }, i * ANIM_DURATION + ANIM_START_OFFSET);

                    break;
            }
        }
    }

    /**
     * Fades the view in over ANIM_DURATION and makes it VISIBLE when the animation starts.
     * Fill-after keeps the faded-in state once the animation ends. Nothing happens while the
     * fragment is detached, since loading the animation needs the activity as context.
     */
    private void fadeAnimateThisView(final View view)
    {
        if (this.getActivity() != null)
        {
            Animation fadeIn = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in);
            view.startAnimation(fadeIn);
            fadeIn.setDuration(ANIM_DURATION);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {

                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            fadeIn.setFillAfter(true);
        }
    }

    /**
     * Slides the view in with slidefromleft over ANIM_DURATION and makes it VISIBLE at the
     * animation's start, so a view left INVISIBLE appears only as it moves in. Nothing happens
     * while the fragment is detached.
     */
    private void slideFromLeftView(final View view)
    {
        if (this.getActivity() != null)
        {

            Animation slideFromLeft = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slidefromleft);
            slideFromLeft.setDuration(ANIM_DURATION);
            slideFromLeft.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {

                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            view.startAnimation(slideFromLeft);
        }
    }

    /**
     * Same as slideFromLeftView but uses slidefromright; it is used only for the third slide's
     * final text.
     */
    private void slideFromRightView(final View view)
    {
        if (this.getActivity() != null)
        {

            Animation slideFromRight = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slidefromright);
            slideFromRight.setDuration(ANIM_DURATION);
            slideFromRight.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            view.startAnimation(slideFromRight);
        }
    }

    /**
     * The third slide's steps are kept in fields so hideCurrentFragment can remove any still
     * pending.
     */
    private Runnable thirdholderRunnable;
    private Runnable thirdmanRunnable;
    private Runnable thirdpolyRunnable;
    private Runnable catRunnable;

    /**
     * Wires the final text to the host callback, then schedules four steps at i * ANIM_DURATION +
     * ANIM_START_OFFSET ms. The message block fades in at 50, the housePoly image rises from the
     * bottom at 750, the man image slides in from the left at 1450, and the final text slides in
     * from the right at 2150.
     */
    private void addThirdSlideViews()
    {
        final LinearLayout msgHolder = (LinearLayout) parentView.findViewById(R.id.rl_thirdmsgHolder);
        TextView msgHeader = (TextView) msgHolder.findViewById(R.id.tv_msgHeader);
        TextView msgContent = (TextView) msgHolder.findViewById(R.id.tv_msgContent);
        msgContent.setTypeface(Constants.openSansSemiBold);
        msgHeader.setTypeface(Constants.openSansSemiBold);

        final TextView slideFinalText = (TextView) parentView.findViewById(R.id.tv_slideFinalMsg);
        slideFinalText.setTypeface(Constants.openSansSemiBold);
        /* Notify the host that the call to action was pressed. */
        slideFinalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // mCallbacks is set in onAttach, so it holds the attached activity by the time the
                // text can be tapped.
                mCallbacks.onCTAPressed();
            }
        });

        final ImageView man = (ImageView) parentView.findViewById(R.id.iv_man);

        final ImageView housePoly = (ImageView) parentView.findViewById(R.id.iv_housePoly);
        for (int i = 0; i < this.currentFragment.getAnimCount(); i++)
        {
            switch (i)
            {
                case 0:
                    msgHolder.postDelayed(thirdholderRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            fadeAnimateThisView(msgHolder);
                        }
                    }, ANIM_START_OFFSET);

                    break;
                case 1:
                    // ANIM_START_OFFSET + ANIM_DURATION is 750 ms, the same as the shared formula
                    // gives for i = 1.
                    housePoly.postDelayed(thirdpolyRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            // Checked inside the runnable because it runs 750 ms later and the
                            // fragment may be detached by then.
                            if (getActivity() != null)
                            {
                                Animation slideFromBottom = AnimationUtils.loadAnimation(
                                        getActivity(),
                                        R.anim.anim_tourguide_bottom2top);
                                slideFromBottom.setDuration(ANIM_DURATION);
                                slideFromBottom.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation)
                                    {
                                        housePoly.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation)
                                    {
                                    }
                                });

                                housePoly.startAnimation(slideFromBottom);
                            }

                        }
                    }, ANIM_START_OFFSET + ANIM_DURATION);
                    break;
                case 2:
                    man.postDelayed(thirdmanRunnable = new Runnable() {

                        @Override
                        public void run()
                        {
                            // Same detach check as the housePoly step; this step runs 1450 ms
                            // after scheduling.
                            if (getActivity() != null)
                            {
                                Animation slideFromleft = AnimationUtils.loadAnimation(
                                        getActivity(),
                                        R.anim.slidefromleft);
                                slideFromleft.setDuration(ANIM_DURATION);
                                slideFromleft.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation)
                                    {
                                        man.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation)
                                    {
                                    }
                                });

                                man.startAnimation(slideFromleft);
                            }
                        }
                    }, i * ANIM_DURATION + ANIM_START_OFFSET);
                    break;
                case 3:
                    // The final text comes last, at 3 * 700 + 50 = 2150 ms.
                    slideFinalText.postDelayed(catRunnable = new Runnable() {

                        @Override
                        public void run()
                        {
                            slideFromRightView(slideFinalText);
                        }
                    }, i * ANIM_DURATION + ANIM_START_OFFSET);

                    break;
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Calls made before onCreateView has set parentView are ignored entirely, including the
        // call to super.
        if (this.parentView != null)
        {
            Log.d(LOG_TAG, "SET USER VISIBLE HINT" + isVisibleToUser + " : " + this.currentFragment);
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser == true)
            {
                switch (this.currentFragment)
                {
                    case kFirst:
                        // The sequence runs here only while the Utils flag is clear. onCreateView
                        // leaves the flag clear after starting the sequence itself.
                        if (!Utils.getFirstSlideCreationFlag())
                            addFirstSlideViews();
                        break;
                    case kSecond:
                        addSecondSlideViews();
                        break;
                    case kThird:
                        addThirdSlideViews();
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // Leaving view cancels pending steps and resets the views, so the sequence starts
                // over from hidden views when the slide is shown next.
                hideCurrentFragment();
            }
        }
    }

    /**
     * For the current slide, hides each animated view, stops any running animation and removes the
     * stored runnables that have not run yet. The first slide's rows are removed rather than
     * hidden, so the next addFirstSlideViews inflates them afresh.
     */
    private void hideCurrentFragment()
    {
        switch (this.currentFragment)
        {
            case kFirst:
            {
                RelativeLayout firstRlayout = (RelativeLayout) parentView.findViewById(R.id.rl_msgholder);
                // Rows inflated by firstHeaderRunnable are discarded here; the header itself stays
                // in the layout and is only hidden.
                firstRlayout.removeAllViews();
                TextView slideHeader = (TextView) parentView.findViewById(R.id.tv_first_guide_header);

                slideHeader.setVisibility(View.INVISIBLE);
                // Cancels the row-building step if the 1500 ms delay has not yet passed.
                slideHeader.removeCallbacks(firstHeaderRunnable);

            }
                break;
            case kSecond:
            {
                RelativeLayout secRlayout = (RelativeLayout) parentView.findViewById(R.id.rl_secondmsgholder);
                final TextView title = (TextView) secRlayout.findViewById(R.id.tv_msgHeader);
                // Stops a fade still in progress or held by fill-after before the title is hidden.
                title.clearAnimation();
                title.setVisibility(View.INVISIBLE);
                title.removeCallbacks(secholderRunnable);

                final ImageView skpIcon = (ImageView) parentView.findViewById(R.id.iv_skpicon);
                final ImageView skpIconSurroundings = (ImageView) parentView
                        .findViewById(R.id.iv_skpSurroundings);
                skpIcon.setVisibility(View.INVISIBLE);
                skpIconSurroundings.setVisibility(View.INVISIBLE);
                skpIcon.clearAnimation();
                skpIconSurroundings.clearAnimation();
                // Removing the stored runnables keeps the icon fades from firing after the slide
                // is hidden.
                skpIcon.removeCallbacks(secskpIconRunnable);
                skpIconSurroundings.removeCallbacks(secskpIconSurroundingsRunnable);

                final RelativeLayout bulletHolder = (RelativeLayout) parentView.findViewById(R.id.rl_sec_msgholder);
                final RelativeLayout firstBullet = (RelativeLayout) bulletHolder.findViewById(R.id.firstbullet);
                final RelativeLayout secondBullet = (RelativeLayout) bulletHolder.findViewById(R.id.secbullet);
                final RelativeLayout thirdBullet = (RelativeLayout) bulletHolder.findViewById(R.id.thirdbullet);
                firstBullet.setVisibility(View.INVISIBLE);
                secondBullet.setVisibility(View.INVISIBLE);
                thirdBullet.setVisibility(View.INVISIBLE);
                // The bullets only need hiding and their pending slide-ins removed; a running
                // slide-in has no fill-after to clear.
                firstBullet.removeCallbacks(slide2firstRunnable);
                secondBullet.removeCallbacks(slide2secRunnable);
                thirdBullet.removeCallbacks(slide2ThirdRunnable);
            }
                break;
            case kThird:
            {
                final LinearLayout msgHolder = (LinearLayout) parentView.findViewById(R.id.rl_thirdmsgHolder);
                msgHolder.setVisibility(View.INVISIBLE);
                msgHolder.clearAnimation();
                // Hiding the message block also drops its pending fade, so it cannot reappear
                // while off screen.
                msgHolder.removeCallbacks(thirdholderRunnable);

                final ImageView man = (ImageView) parentView.findViewById(R.id.iv_man);
                final ImageView housePoly = (ImageView) parentView.findViewById(R.id.iv_housePoly);
                man.setVisibility(View.INVISIBLE);
                housePoly.setVisibility(View.INVISIBLE);
                man.clearAnimation();
                housePoly.clearAnimation();
                man.removeCallbacks(thirdmanRunnable);
                housePoly.removeCallbacks(thirdpolyRunnable);

                Log.d(LOG_TAG, "Hiding LET's GO");
                final TextView slideFinalText = (TextView) parentView.findViewById(R.id.tv_slideFinalMsg);
                slideFinalText.setVisibility(View.INVISIBLE);
                // The final text loses its pending slide-in and any slide-in already running.
                slideFinalText.removeCallbacks(catRunnable);
                slideFinalText.clearAnimation();

                break;
            }
            default:
                break;
        }
    }

    /*
     * Once the fragment is attached to an activity, we need to initialize the callbacks
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException when the hosting activity does not implement
        // Callbacks, so the problem shows at attach rather than at the first tap.
        mCallbacks = (Callbacks) activity;
    }
}
