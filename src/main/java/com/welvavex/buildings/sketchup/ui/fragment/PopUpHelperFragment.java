/*
 * Runs a step-by-step guided tour over the home screen, one pop-up per PopUpEntity that
 * PopUpEntityController supplies. For each step, a highlight rectangle and an arrow are drawn on a
 * TutorialView_2, and a message box is placed either at the entity's margins or in the center.
 * currentGuidePointer selects the step, and the positive button advances it. The negative button,
 * and the positive button when it reads Tour_App, close the fragment through HomeScreenActivity
 * and notify the PopupHelperListener. A layout-change listener on the message view re-aims the
 * arrow's tail each time the message box moves or resizes.
 */
package com.welvavex.buildings.sketchup.ui.fragment;

import TutorialView.Arrow;
import TutorialView.TutorialView_2;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.ui.HomeScreenActivity;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntity;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntityController;
import com.welvavex.buildings.sketchup.ui.helpers.PopupHelperListener;

import java.util.ArrayList;

public class PopUpHelperFragment extends Fragment {

    private RelativeLayout helper;
    private String LOG_TAG = "MMV_PopUpHelperFragment";
    /**
     * Holds the helper box's own LayoutParams, changed in place for every step and then reapplied.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    /**
     * Index of the step now on screen within popUpEntities.
     */
    private int currentGuidePointer = 0;
    private TextView helpMessage;
    private TextView posButton;
    private TextView negButton;
    private PopupHelperListener listener;
    private View divider;
    private HelperMessageViewLayoutChangeListener layoutChangeListener;

    private ArrayList<PopUpEntity> popUpEntities;
    private PopUpEntity currentPopUpEntity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(LOG_TAG, "onCreateView called");
        View v = inflater.inflate(R.layout.popup_helper, container, false);
        final TutorialView_2 tutorialView = (TutorialView_2) v.findViewById(R.id.tutorial_view);

        helper = (RelativeLayout) v.findViewById(R.id.helper_container);
        popUpEntities = PopUpEntityController.getInstance(getActivity()).getPopUpEntities();
        // With no steps, the fragment asks the activity to close it and returns the bare view, so
        // the buttons are never wired.
        if (popUpEntities == null || popUpEntities.size()<1){
            ((HomeScreenActivity)getActivity()).closeFragment();
            return v;
        }
        currentPopUpEntity = popUpEntities.get(currentGuidePointer);
        layoutParams = (RelativeLayout.LayoutParams) helper.getLayoutParams();
        // An entity with a head gets a highlight rectangle, an arrow and an exact box position;
        // without a head, the box is only centered and nothing is highlighted.
        if (currentPopUpEntity.head != null) {
            tutorialView.addRect(currentPopUpEntity.visibleRect);
            tutorialView.addArrow(currentPopUpEntity.arrow);
            layoutParams.leftMargin = currentPopUpEntity.guideLeftMargin;
            layoutParams.topMargin = currentPopUpEntity.guideTopMargin;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            helper.setLayoutParams(layoutParams);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            helper.setLayoutParams(layoutParams);
        }
        helpMessage = (TextView) helper.findViewById(R.id.message_view);
        posButton = (TextView) helper.findViewById(R.id.positive_button);
        negButton = (TextView) helper.findViewById(R.id.negative_button);
        posButton.setTypeface(Constants.fontPopupHelper);
        helpMessage.setTypeface(Constants.fontPopupHelper);
        negButton.setTypeface(Constants.fontPopupHelper);
        divider = helper.findViewById(R.id.divider);
        fillGuideView(tutorialView);

        posButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's current label decides the action: a Tour_App label ends this helper
                // and starts the tour, and any other label advances to the next step.
                if (posButton.getText().toString().equals(getResources().getString(R.string.Tour_App))) {
                    ((HomeScreenActivity)getActivity()).closeFragment();
                    listener.tourApp();
                } else {
                    currentGuidePointer++;
                    // Example with 3 steps: presses move the pointer from 0 to 1 to 2; a fourth
                    // press makes it 3, which fails this check, so the last step stays on screen.
                    if (currentGuidePointer < popUpEntities.size()) {
                        currentPopUpEntity = popUpEntities.get(currentGuidePointer);
                        // The previous step's arrow and rectangle are removed first, so only the
                        // new step's highlight is drawn.
                        tutorialView.removeArrow();
                        tutorialView.removeRect();
                        tutorialView.addRect(currentPopUpEntity.visibleRect);
                        tutorialView.addArrow(currentPopUpEntity.arrow);
                        layoutParams.leftMargin = currentPopUpEntity.guideLeftMargin;
                        layoutParams.topMargin = currentPopUpEntity.guideTopMargin;
                        layoutParams.rightMargin = 0;
                        layoutParams.bottomMargin = 0;
                        helper.setLayoutParams(layoutParams);
                        
                        fillGuideView(tutorialView);
                    }
                }
            }
        });
        negButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A MaybeLater label notifies the listener before closing; any other label just
                // hides the arrow and box and closes.
                if (negButton.getText().toString().equals(getResources().getString(R.string.MaybeLater))) {
                    listener.maybeLater();
                    ((HomeScreenActivity)getActivity()).closeFragment();

                } else {
                    tutorialView.removeArrow();
                    helper.setVisibility(View.GONE);
                    ((HomeScreenActivity)getActivity()).closeFragment();

                }
            }
        });

        return v;
    }
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// PopupHelperListener.
		listener = (PopupHelperListener) activity;
	}
    /**
     * Loads the current step into the message box and keeps exactly one layout listener, bound to
     * the current step's arrow, on the message view.
     */
    private void fillGuideView(TutorialView_2 tutorialView2) {
        // to adjust arrow as per helpMessage View
        if (layoutChangeListener != null) {
            // Removing the previous listener stops an earlier step's arrow from being adjusted
            // when the message view lays out again.
            helpMessage.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        if (currentPopUpEntity.arrow != null) {
            layoutChangeListener = new HelperMessageViewLayoutChangeListener(tutorialView2,
                    currentPopUpEntity.arrow);
            // The listener is added before setText, so the layout pass caused by the new text
            // reaches it.
            helpMessage.addOnLayoutChangeListener(layoutChangeListener);
        }
        helpMessage.setText(currentPopUpEntity.helpMessage);
        // A posMessage of -1 marks a step with only a negative button, so the positive button and
        // the divider are hidden.
        if (currentPopUpEntity.posMessage != -1) {
            posButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            negButton.setVisibility(View.VISIBLE);
            // posMessage and negMessage are passed to setText as resource ids.
            posButton.setText(currentPopUpEntity.posMessage);
            negButton.setText(currentPopUpEntity.negMessage);
        } else {
            posButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            negButton.setVisibility(View.VISIBLE);
            negButton.setText(currentPopUpEntity.negMessage);
        }
    }

    /**
     * On each layout of the message view, works out the box's bounds relative to the activity's
     * content view and passes them to the arrow, then has the tutorial view rebuild its path.
     */
    class HelperMessageViewLayoutChangeListener implements OnLayoutChangeListener {
        private TutorialView_2 tutorialView;
        private Arrow arrow;

        HelperMessageViewLayoutChangeListener(TutorialView_2 tutorialView, Arrow arrow) {
            this.tutorialView = tutorialView;
            this.arrow = arrow;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom) {

            int[] arrViews = new int[] { 0, 0 };
            v.getLocationOnScreen(arrViews);
            Rect messageReact = new Rect(left, top, right, bottom);
            // offsetTo keeps the layout width and height but moves the rectangle to the view's
            // on-screen origin.
            messageReact.offsetTo(arrViews[0], arrViews[1]);

            /*
             * get parent origin so we would offset the rectangle to get
             * coordinate relative to parent
             */
            View content = getActivity().findViewById(android.R.id.content);
            if (content != null) {
                content.getLocationOnScreen(arrViews);
                // Example: a message view at screen (100, 400) inside content at screen (0, 75)
                // gives a rectangle starting at (100, 325).
                messageReact.offset(-arrViews[0], -arrViews[1]);
            }

            arrow.adjustTail(messageReact);
            tutorialView.generatePath();
        }
    }

}
