/*
 * Shows help pop-ups over the model viewer, built from the list PopUpEntityController supplies for
 * the hosting activity. onCreate reads that list. onCreateView inflates the overlay, then for each
 * entry adds an arrow with a positioned help text and/or a visible cut-out to the TutorialView_2,
 * and finally adds a Got It button. The host must be a ModelViewerActivity, whose closeFragment
 * runs both on the button tap and when the list is null or empty.
 */
package com.welvavex.buildings.sketchup.ui.fragment;

import TutorialView.TutorialView_2;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.ui.ModelViewerActivity;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntity;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntityController;

import java.util.ArrayList;

/**
 * Fragment containing pop up help text to be inflated over model viewer.
 * 
 */
public class ViewerPopUpHelperFragment extends Fragment
{
	
	private String LOG_TAG = "MMV_ViewerPopUpFragment";

	private ArrayList<PopUpEntity> popUpEntities;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(LOG_TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		
		// Read once per creation; this list drives every later onCreateView.
		this.popUpEntities = PopUpEntityController.getInstance(this.getActivity())
		        .getPopUpEntities();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(LOG_TAG, "onCreateView called");
		
		View parentLayout = inflater.inflate(R.layout.viewerpopup_helper, container, false);
		
		// With no entries the fragment asks the host to close it at once, but it still returns the
		// inflated layout.
		if (this.popUpEntities == null || this.popUpEntities.size() < 1)
		{
			// Nothing to show, close right away.
			((ModelViewerActivity) this.getActivity()).closeFragment();
		}
		else
		{
			RelativeLayout rl_parent = (RelativeLayout) parentLayout.findViewById(R.id.rl_parent);

			/* Initialize Tutorial View */
			TutorialView_2 tutorialView = (TutorialView_2) parentLayout.findViewById(R.id.tutorial_view);
			for (PopUpEntity entity : this.popUpEntities)
			{
				if (entity.isArrow)
				{
					// Each arrow entry gets its own guide view, inflated unattached so its text
					// can be positioned before adding.
					View guide_View = inflater.inflate(R.layout.viewerpopup_guide, container, false);
					TextView tv_helper = (TextView) guide_View.findViewById(R.id.tv_viewerhelper);
					tutorialView.addArrow(entity.arrow);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_helper
							.getLayoutParams();
					params.leftMargin = entity.guideLeftMargin;
					params.topMargin = entity.guideTopMargin;
					// Only the left and top margins place the text; right and bottom are zeroed so
					// values from the layout cannot shift it.
					params.rightMargin=0;
					params.bottomMargin=0;
					tv_helper.setLayoutParams(params);
					tv_helper.setText(entity.helpMessage);
					rl_parent.addView(guide_View);
					tv_helper.setTypeface(Constants.fontPopupHelper);
				}
				// This check is independent of isArrow, so an entry may add an arrow, a cut-out,
				// both or neither.
				if (entity.isViewCut)
				{
					tutorialView.addRect(entity.visibleRect);
				}
			}
			
			//Adding Got It button
			View gotitButton = inflater.inflate(R.layout.gotit_button, container, false);
			TextView gotit_helper = (TextView) gotitButton.findViewById(R.id.btn_gotIt);
			gotit_helper.setTypeface(Constants.fontPopupHelper);
			gotit_helper.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					Log.d("VIEWER FRAG", "GOTTO CLICKED");
					((ModelViewerActivity) getActivity()).closeFragment();
				}
			});
			
			// Added after the guide views, so the button is drawn above them in rl_parent.
			rl_parent.addView(gotitButton);
		}
		
		return parentLayout;
	}
}
