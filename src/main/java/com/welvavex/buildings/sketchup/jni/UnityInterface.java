/*
 * Bridges app state into plain out-parameter objects and analytics calls. It returns the loaded
 * model's native reference, fills tooltip-reset values from PopUpEntityController, writes a zeroed
 * screen inset, and forwards analytics events. The Context given at construction is only used to
 * reach the popup controller.
 */
package com.welvavex.buildings.sketchup.jni;

import android.content.Context;

import com.welvavex.buildings.sketchup.common.Analytics;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.ui.SUGLSurfaceView;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntityController;

import java.util.HashMap;

public class UnityInterface {

	/**
	 * Event kinds for recordAnalytics; being final with constant initializers makes them constant
	 * expressions, which the switch case labels require.
	 */
	private final int kEventTypeScreen = 0;
	private final int kEventTypeEvent = 1;
	private final int kEventTypeStart = 2;
	private final int kEventTypeEnd = 3;
	private Context _context;
	private static HashMap<String, String> _arScreenSummary;
	private static HashMap<String, String> _arEventSummary;


	public static class ScreenInset {
		public float top;
		public float bottom;
		public float left;
		public float right;
	}

	public static class ToolTipReset {
		public boolean resetValue;
		public long resetTime;
	}

	public UnityInterface(Context context)
	{
		_context = context;
	}

	public void setModelUnits(int units)
	{
	}

	/**
	 * Returns 0 when the model view has no loaded model, otherwise that model's reference.
	 */
	public long getModelRef()
	{
	  long modelRef = 0;
	  Model model = SUGLSurfaceView.getModelView().getLoadedModel();

	  if (model != null)
		modelRef = model.getModelRef();

	  return modelRef;
	}

	/**
	 * Both out fields are filled on every call; the result is false only when the reported reset
	 * time is 0.
	 */
	public boolean getTooltipResetTime(ToolTipReset outParams)
	{
		boolean retVal = true;
		PopUpEntityController instance = PopUpEntityController.getInstance(_context);
		outParams.resetValue = instance.getUserGuideResetValue();
		outParams.resetTime = instance.getUserGuideResetTime();
		if(outParams.resetTime == 0)
		{
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Always writes four zero insets and returns false.
	 */
	public boolean getScreenInset(ScreenInset outParams)
	{
		outParams.bottom = 0;
		outParams.top = 0;
		outParams.right = 0;
		outParams.left = 0;

		return false;

	}

	/**
	 * Builds the label from UTF-8 bytes. For example, an Event with category "Tools", action
	 * "Move" and an empty name sends "Tools-Move", because null or empty parts are skipped. Start
	 * and End send "Start-Tools" and "End-Tools". A Screen sets the current screen to the AR
	 * category string, a dash, then "Tools". Unknown types send nothing.
	 */
	public void recordAnalytics(int eventType, byte[] category, byte[] action, byte[] name) {
		 // Any exception, including one from a null category, ends the call quietly.
		 try {
			 String gaEventCategory = MMVAnalytics.GAEventCategory.kAR.getString();
			 String gaCategory = new String(category,"UTF-8");

			 switch (eventType) {
				 case kEventTypeEvent:
					 if (action != null && action.length > 0) {
						 gaCategory =  String.format("%s-%s", gaCategory,new String(action,"UTF-8"));
					 }
					 if (name != null && name.length > 0) {
						 gaCategory =  String.format("%s-%s", gaCategory,new String(name,"UTF-8"));
					 }
					 MMVAnalytics.sendGAEvent(gaEventCategory, gaCategory,"",0);
					 if (_arEventSummary == null) {
						 _arEventSummary = new HashMap<String, String>();
					 }
					 break;
				 case kEventTypeScreen:
					 gaCategory =  String.format("%s-%s", gaEventCategory, gaCategory);
					 Analytics.arSetCurrentScreen(gaCategory);
					 if (_arScreenSummary == null) {
						 _arScreenSummary = new HashMap<String, String>();
					 }
					 break;
				 case kEventTypeStart:
					 MMVAnalytics.sendGAEvent(gaEventCategory, String.format("Start-%s", gaCategory),"",0);
					 if (_arEventSummary == null) {
						 _arEventSummary = new HashMap<String, String>();
					 }
					 break;
				 case kEventTypeEnd:
					 MMVAnalytics.sendGAEvent(gaEventCategory, String.format("End-%s", gaCategory),"",0);
					 break;
			 }
		 }
		 catch (Exception e) {

		 }
   }

}
