/*
 * Names analytics categories, actions and screens as fixed display strings and sends events and
 * screen views. The event overloads chain downward: the two-argument form supplies an empty label
 * and value 0, the three-argument form value 0, the enum four-argument form converts each enum to
 * its string, and the string form hands everything to Analytics.logGAEvent. Screen views bypass
 * that chain and go straight to AnalyticsTracker.
 */
package com.welvavex.buildings.sketchup.common;

import com.google.android.gms.analytics.HitBuilders;
import com.welvavex.analytics.tracker.AnalyticsTracker;

public class MMVAnalytics {
	
	//Google Analytics - Category, Action and Labels
	public enum GAEventCategory
	{
		/**
		 * Each constant's string is exactly what is reported as the category, so editing the
		 * string changes the reported data while renaming the constant does not.
		 */
		kWareHouseSearch ("WAREHOUSE SEARCH"),
		kModelViewer ("MODEL VIEWER"),
		kModelOperations ("MODEL OPERATIONS"),
		kUserAuthorization ("USER AUTHORIZATION"),
		kAppLevel ("APP LEVEL"),
		kCollectionOperations("COLLECTION OPERATIONS"),
		kUIOperations("UI OPERATIONS"),
		kSupportNFeedbackOperations("SUPPORT AND FEEDBACK"),
		kVisualGuideOperations("VISUALGUIDE"),
		kTourGuide("TOUR GUIDE"),
		kFTA("FILE BROWSER"),
		kSubscription("SUBSCRIPTION"),
		kAR("AR"),
        kEntitlements("ENTITLEMENTS");

		private final String eventName;

		private GAEventCategory(String eventTitle)
		{
			this.eventName =  eventTitle;
		}
		public String getString() {
			return eventName;
		}
	}

	/**
	 * Action strings are sent verbatim, including the leading space in kPreviousTapped's text;
	 * constants named with a capital K, such as Kzoom, work like the others.
	 */
	public enum GAEventAction
	{
		kModelSearchText ("Text - Model"),
		kModelSearchAuthor ("Author - Model"),
		kModelSearchNextPage ("Next Page - Model"),
		kCollectionSearchText ("Text - Collection"),
		kCollectionSearchAuthor ("Author - Collection"),
		kCollectionSearchNextPage ("Next Page - Collection"),
		kModelsInCollection ("Models in Collection"),
		kSearchText ("Text - Both"),
		kSearchAuthor ("Author - Both"),
		kSearchNextPage ("Next Page - Both"),
		kPreviousSearch("Previous Search"),
		kNextSearch("Next Search"),
		kModelDetailsNext ("Model Detail - Next"),
		kModelDetailsPrevious("Model Detail - Previous"),
		kSearchSessionDuration ("Search Session Duration"),
		kModelViewerDuration ("Model Viewer Duration"),
		kSceneMenuUsed ("Scene Menu Used"),
		kZoomToExtentUsed ("Zoom to Extent Used"),
		kOrbit ("Orbit Mode"),
		kLookAround ("LookAround Mode"),
		kXRayUsed ("XRay Mode"),
		kStylesApplied ("Style Applied"),
		kCameraType ("Camera Projection"),
		kLayers ("Layers"),
		kModelDownload ("Model Download"),
		kModelLaunch ("Model Launch"),
		kModelDirectLaunch ("Model Direct Launch"),
		kModelDelete ("Model Delete"),
		kModelImport("SKP File Import"),
		kToolBarUsed("ToolBar Utlized"),
		kUserSignIn("User Sign-in"),
		kUserSignOut("User Sign-out"),
		kUserSignInCloud("User Sign-in Cloud"),
		kUserSignOutCloud("User Sign-out Cloud"),
		kAppLaunch ("App Launch"),
		kAppTermination ("App Termination"),
		kAppActiveDuration ("App Active Duration"),
		kAppLicensingFailed ("App Licensing Failed"),
		kAppLicensingError ("App Licensing Error"),
		kCollectionTraverse ("Collection viewed"),
		kLocalSearch ("Local Search"),
		kViewMode ("View Mode"),
		kFilterType ("Filter Type"),
		kSortType ("Sort Type"),
		kBreadCrumbClicked ("Breadcrumb Clicked"),
		kOpenSideMenu("Open Side Menu"),
		kCloseSideMenu("Close Side Menu"),
		kUserForums("User forums"),
		kHelp("Help Center"),
		kFeedback("Feedback"),
		kRateApp("RateApp"),
		kSideBarGuide("Sidebar Guide"),
		kHomeScreenGuide("HomeScreen Guide"),
		kViewerGuide ("Viewer Guide"),
		kSearchScreenGuide ("Search Guide"),
		kTourGuideViewed("App Tour Guide Viewed"),
		KLoopAnimation("Loop Animation"),
		KPlayAnimation("Play Animation"),
		kPreviousTapped(" Previous Tapped"),
		kNextTapped("Next Tapped"),
		kTransparency("Transparency"),
		kShadows("Shadows"),
		kHiddenGeometry("Hidden Geometry"),
		kAxes("Axes"),
		kSectionPlane("Section Plane"),
		kSectionCut("Section Cut"),
		kPan("Pan"),
		Kzoom("Zoom"),
		kTapeMeasure("Tape Measure"),
		kMoveSectionPlane("Move Section Plane"),
		kSelect("Select"),
		kShowSelectionModeMenu("Show selection mode menu"),
		kSelectionModeNormal("Choose Selection Mode Normal"),
		kSelectionModeAdd("Choose Selection Mode Add"),
		kSelectionModeRemove("Choose Selection Mode Remove"),
		kSelectionModeToggle("Choose Selection Mode Toggle"),
		kWatermark("Watermark"),
        kPositionCamera("Position camera"),
		kCollapseInfoPanel("Collapse info panel"),
		kExpandInfoPanel("Expand info panel"),

        kFormat("Format"),
        kUnit("Unit"),
        kPrecision("Precision"),
        kEdges("Edges"),
        kBackEdges("Back Edges"),
        kProfiles("Profiles"),
        kDepthCue("DepthCue"),
        kExtension("Extension"),
        kEndpoints("Endpoints"),
        kJitter("Jitter"),
		kfta("Files on Device Clicked"),
		kFirebase("Added Account"),
		kFreeTrialActivated("Free Trial Activated"),
		kSubscribeButtonPressed("Subscribe Button Pressed");

		private final String eventActionName;

		private GAEventAction(String eventActionName)
		{
			this.eventActionName =  eventActionName;
		}
		public String getString() {
			return eventActionName;
		}
	}

	/**
	 * Only one screen is defined; sendGAScreen reports its string as the screen name.
	 */
	public enum GAScreenName
	{
		kSubscriptionScreen("Subscription Screen");

		private final String screenName;

		private GAScreenName(String screenName)
		{
			this.screenName = screenName;
		}
		public String getString() {
			return screenName;
		}
	}

	/**
	 * Fixed label strings for yes or no answers, passed as the label argument.
	 */
	public static final String YES = "Yes";
	public static final String NO = "No";

	/**
	 * Public mutable start times with no logic in this class; any code may set or read them.
	 */
	public static long viewerStartTime;
	public static long searchSessionStartTime ;

	/**
	 * Label strings that tell the model's own scene apart from the default one.
	 */
	public static final String cameraViewsModel = "Model Provided Scene";
	public static final String cameraViewsDefault = "Default Scene";

	/**
	 * Example: sendGAEvent(kAppLevel, kAppLaunch) sends ("APP LEVEL", "App Launch", "", 0).
	 */
	public static void sendGAEvent(GAEventCategory category, GAEventAction action) {
		String label = "";
		long value = 0;

		sendGAEvent (category, action, label, value);
	}

	public static void sendGAEvent(GAEventCategory category, GAEventAction action, String label) {
		long value = 0;
		sendGAEvent (category, action, label, value);
	}

	public static void sendGAEvent(GAEventCategory category, GAEventAction action, String label, long value) {
		// The local copies only rename the arguments; a null label passes through unchanged, while
		// a null category or action throws NullPointerException at getString.
		String param1 = category.getString();
		String param2 = action.getString();
		String param3 = label;
		long param4 = value;

		sendGAEvent (param1, param2, param3, param4);
	}

	public static void sendGAEvent(String category, String action, String label, long value) {
		// Every event overload ends here, so this is the single place that reaches
		// Analytics.logGAEvent.
		Analytics.logGAEvent(category, action, label, value);
	}

	public static void sendGAScreen(GAScreenName screenName) {
		// "&cd" is the Measurement Protocol screen name parameter, set to the enum's string on a
		// ScreenViewBuilder hit.
		AnalyticsTracker.sendHit(new HitBuilders.ScreenViewBuilder().set("&cd", screenName.getString()).build());
	}
}
