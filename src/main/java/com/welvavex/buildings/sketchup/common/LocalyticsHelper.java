/*
 * Wraps the Localytics analytics library. One instance, created once by initialize, registers
 * analytics and messaging listeners. Static helpers tag named events, set custom dimensions and
 * profile attributes, and keep shared string maps of per-feature attributes that callers reset,
 * update and send. The instance also tracks which lifecycle owner is currently resumed. In-app
 * message callbacks use that owner to size messages by orientation and, after a message is
 * dismissed, to show a rating dialog based on an NPS Result event tagged since the message was
 * displayed. Nested classes group the events for subscriptions, model views, deletions and
 * downloads.
 */
package com.welvavex.buildings.sketchup.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.localytics.android.AnalyticsListenerAdapter;
import com.localytics.android.InAppCampaign;
import com.localytics.android.InAppConfiguration;
import com.localytics.android.Localytics;
import com.localytics.android.MessagingListenerV2Adapter;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.data.ModelDownloadInfo;
import com.welvavex.buildings.sketchup.ui.SketchUpBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives ON_RESUME and ON_PAUSE through its generated lifecycle adapter once it is registered as
 * an observer of a lifecycle.
 */
public class LocalyticsHelper implements LifecycleObserver{

    private static final String LOG_TAG = "MMV_Localytics";
    /**
     * Set only by initialize. getInstance throws until then, and a second initialize throws rather
     * than replacing it.
     */
    private static LocalyticsHelper singleton;

    /**
     * Customer value increase passed with the free trial event and with purchases.
     */
    public static final long LTV_UNIT_VALUE = 10;
    public final static String FAILURE_TAG = "FAILURE";
    public final static String SUCCESS_TAG = "SUCCESS";
    public final static String YES = "YES";
    public final static String NO = "NO";
    private static final String FREE = "FREE";
    private static final String PAID = "PAID";
    /**
     * Custom dimension indices: 0 holds FREE or PAID, and 2 holds the LTV value as a string.
     */
    private static final int CD_FREE_VS_PAID_USER = 0;
    private static final int CD_LTV = 2;
    /**
     * Shared per-feature attribute maps exposed by the getters below. Counters are stored as
     * decimal text, such as "3", so incrementAttributeCount can parse them.
     */
    private static Map<String,String> toggleAttrs = new HashMap<>();
    private static Map<String,String> faceStyleAttrs = new HashMap<String,String>();
    private static Map<String, String> edgeStyleAttrs = new HashMap<>();
    private static Map<String,String> unitAttrs = new HashMap<String,String>();
    private static Map<String,String> sketchupToolsAttrs = new HashMap<String,String>();
    private static Map<String,String> navMenuAttrs = new HashMap<String,String>();
    private static Map<String,String> animationAttrs = new HashMap<String,String>();

    /**
     * Holds the owner between its ON_RESUME and ON_PAUSE and is null otherwise. Message sizing and
     * the rating dialog both depend on it.
     */
    private LifecycleOwner currentActivity;
    /**
     * Created when an NPS Result event is tagged, cleared whenever an in-app message is about to
     * display, and read when a message is dismissed.
     */
    private NPSCampaign npsCampaign;

    /**
     * Throws IllegalStateException until initialize has run, so callers never receive null.
     */
    public static LocalyticsHelper getInstance() {
        if (singleton == null)
            throw new IllegalStateException("Make sure to call LocalyticsHelper.initialize(Context) first.");

        return singleton;
    }

    /**
     * Must run once before any getInstance call. The constructor attaches the library to the
     * application.
     */
    public static void initialize(MMVApplication application) {
        if (singleton != null)
            throw new IllegalStateException("Do not call LocalyticsHelper.initialize(Context) twice.");

        singleton = new LocalyticsHelper(application);
    }

    /**
     * to be called on the first launch of this version of the application.
     */
    public static void firstLaunchThisVersion() {
        // Zeroes every stored toolbar section value and resets the toolbar profile attribute to 0,
        // so the new version starts counting from nothing.
        ModelViewedSummary.resetToolbarUtilized();
    }

    /**
     * Remembers the resumed owner. onActivityPaused clears it, so between a pause and the next
     * resume no activity is used for message sizing or dialogs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResumed(LifecycleOwner activity)
    {
        currentActivity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPaused()
    {
        currentActivity = null;
    }

    /**
     * getKey returns the exact text sent to Localytics as an attribute key, which differs from the
     * constant's name.
     */
    public enum LocalyticsAttrKey{

        /**
         * Enumeration for Common Attributes Tags.
         */
        kServerType ("Server Type"),
        kSignInStatus("SignIn Status"),
        kSignOutStatus("SignOut Status"),
        kSortType ("Sort Type"),
        kFilterType ("Filter Type"),
        kModelName ("Model Name"),
        kModelSize("Model Size"),
        KDownloadStatus("Download Status"),

        /**
         * Enumeration for Information Events Attribute Tags
         */
        kHelpCenterClicked ("Help Center"),
        kUserForums ("User Forums"),
        kTourGuide ("Tour Guide"),
        kReEnableToolTipsMenu("Re-enable ToolTipsMenu"),
        kEula ("EULA"),
        kPrivacyPolicy ("Privacy Policy"),
        kTermsOfService ("Terms_of_Service"),
        kTCTermsOfService ("Welvavex_Connect_ToS"),
        kOSC ("Open_Source_Credits"),
        kVersion ("Version"),
        kRating("Rating"),

        /**
         * Enumeration for Toggle Event Attribute Tags
         */

        kHiddenGeometry ("Hidden Geometry"),
        kAxes("Axes"),
        kSectionCut("Section Cut"),
        kSectionPlane("Section Plane"),
        kWatermark("Watermark"),
        kHiddenGeometryCount ("Hidden Geometry Usage Count"),
        kAxesCount ("Axes Usage Count"),
        kSectionCutCount("Section Cut Usage Count"),
        kSectionPlaneCount("Section Plane Usage Count"),
        kWatermarkCount("Watermark Usage Count"),

        /**
         * Enumeration for Animation Events Attribuet Tags
         */

        kLoopAnimation("Loop Animation"),
        kAnimationCount("Aniamtion count"),

        /**
         * Enumeration for Tools Event Attribute Tags
         */

        kTapeMeasure ("Tape Measure Tool Count"),
        kMoveSectionPlane ("Move Section Plane Tool Count"),
        kSelect ("Select Tool Count"),
        kSelectionModeNormal("Selection Mode Normal Count"),
        kSelectionModeAdd("Selection Mode Add Count"),
        kSelectionModeRemove("Selection Mode Remove Count"),
        kSelectionModeToggle("Selection Mode Toggle Count"),

        /**
         * Enumeration for Face Style Event Attribute Tags
         */

        kRenderStyleCount ("Render Style Count"),
        kXRayCount ("XRay Count"),
        kTransparencyCount ("Transparency Count"),

        /**
         * Enumeration for Edge Style Event Attribute Tags
         */

        kEdgeStyleCount ("Edge Style Count"),
        kEdgeStyleBoxCount ("Edge Style Input Box Usage Count"),

        /**
         * Enumeration for Navigation Menu Event Attribute Tags
         */

        kOrbitCount ("Orbit Usage Count"),
        kPanCount ("Pan Usage Count"),
        kZoomCount ("Zoom Usage Count"),
        kPositionCameraCount ("Position Camera Usage Count"),
        kLookAroundCount ("LookAround Usage Count"),
        kNavToolBoxCount ("NavTools Input Box Usage Count"),

        /**
         * Enumeration for Units Event Attribute Tags
         */

        kFormat ("Format"),
        kUnit ("Unit"),
        kPrecision ("Precision"),
        kUnitFeatureCount ("Units Usage Count"),

        /**
         * Enumeration for FTA Usage Event Attribute Tags
         */

        kFTACount ("FTA Usage Count"),

        /**
         * Entitlement checking error occurred
         */

        kEntitlementsFailureCode ("Code"),
        kEntitlementsFailureReason ("Reason"),
        kEntitlementsFailureAction ("User Action");


        private String attrTag;

        private LocalyticsAttrKey(String attrTagName){
            attrTag = attrTagName;
        }

        public String getKey(){
            return attrTag;
        }
    }

    /**
     * Text values for unit formats and lengths, returned by getName.
     */
    public enum LocalyticsAttrValue{
        DECIMAL ("Decimal"),
        ARCHITECTURAL ("Architectural"),
        ENGINEERING ("Engineering"),
        FRACTIONAL ("Fractional"),
        INCHES ("Inches"),
        FEET ("Feet"),
        MILLIMETER ("Millimeters"),
        CENTIMETER ("Centimeters"),
        METER ("Meters");

        private String name;

        private LocalyticsAttrValue(String strName){
            name = strName;
        }

        public String getName(){
            return name;
        }
    }

    /**
     * getEventName returns the exact string passed to Localytics.tagEvent, including any trailing
     * space it contains.
     */
    public enum LocalyticsEvent{

        /**
         * Enumeration for General Event Names
         */

        kSignIn ("Sign In"),
        kSortModified ("Sort Modified"),
        kFilterModified ("Filter Modified"),
        kInformationViewed ("Information Viewed "),
        kSettingsViewed ("Settings Viewed"),
        kFeedbackSent ("Feedback Sent"),
        kAppRated ("App Rated"),
        kSignOut ("Sign Out"),
        kAppLaunch ("App Launch"),
        KViewerToggles ("Toggles"),
        KViewerAnimation ("Animation"),
        kViewerTools ("Tools Menu"),
        kFaceStyleEvent ("Face Styles Clicked"),
        kEdgeStyleEvent ("Edge Style Clicked"),
        kNavigationEvent ("Navigation Menu"),
        kUnitsEvent ("Units"),
        kFTAEvent ("Android File Browser"),
        kCollapseInfoPanel ("Collapse info panel"),
        kExpandInfoPanel ("Expand info panel"),
        kAREventSummary("AR Event Summary"),
        kARScreenSummary("AR Screen Summary"),
        kEntitlementsFailure("Entitlements Failure");

        private String eventName;

        private LocalyticsEvent(String name){
            eventName = name;
        }

        public String getEventName() {
            return eventName;
        }

    }

    /**
     * Returns the rating captured from the last NPS Result event, or null when no campaign is held
     * or the event carried no rating.
     */
    public String getNPSRating() {
        return (npsCampaign != null) ? npsCampaign.rating : null;
    }

    /**
     * Holds the rating attribute of one NPS Result event until the next in-app message displays or
     * another such event replaces it.
     */
    private class NPSCampaign {
        private String rating;

        NPSCampaign(Map<String,String> attr) {
            rating = attr.get("rating");
        }

        /**
         * Shows a dialog only when a SketchUpBaseActivity is resumed and a rating was captured;
         * otherwise it does nothing.
         */
        public void inAppMessageDismissed() {
            if (currentActivity instanceof SketchUpBaseActivity && rating != null) {
               //show rate and review dialog
                SketchUpBaseActivity activity = (SketchUpBaseActivity) currentActivity;
                // The match ignores case, so "Promoter" also gets dialog 300 with the happy
                // message. Any other non-null rating gets dialog 301 with the sad message.
                if(rating.equalsIgnoreCase("promoter")) {
                    activity.showAlertDialog(300, -1, R.string.HappyRatingMessage, R.string.No_thanks, R.string.Yes);
                } else {
                    activity.showAlertDialog(301, -1, R.string.SadRatingMessage,R.string.No_thanks, R.string.Yes);
                }
            }
        }
    }

    /**
     * Attaches the library to the application and installs both listeners. As inner classes, the
     * listeners read and write this instance's currentActivity and npsCampaign.
     */
    private LocalyticsHelper(MMVApplication application) {
        // With logging off, localyticsDidTagEvent writes no debug line unless logging is enabled
        // later.
        Localytics.setLoggingEnabled(false);

        Localytics.autoIntegrate(application);
        Localytics.setAnalyticsListener(new AnalyticsCallbacks());
        Localytics.setMessagingListener(new MessagingCallbacks());
    }

    /**
     * Sends the custom LTV dimension to Localytics.
     */
    public static void updateCustomLTV(Long ltv) {
        // ltv must be non-null, because its text form becomes dimension 2.
        Localytics.setCustomDimension(CD_LTV, ltv.toString());
    }

    public static void sendEvent(LocalyticsEvent eventName){
        Localytics.tagEvent(eventName.getEventName());
    }

    public static void sendEventWithAttributes(LocalyticsEvent eventName, Map<String, String> eventAttrs){
        Localytics.tagEvent(eventName.getEventName(),eventAttrs);
    }

    public static void sendProfileAttributes(String attrName, int userCount){
        Localytics.setProfileAttribute(attrName, userCount);
    }

    /**
     * Clears the given map, then sets ten information keys to NO. kRating is not among them.
     */
    public static void setSettingsKey(Map<String,String> settingsMap){

        settingsMap.clear();
        settingsMap.put(LocalyticsAttrKey.kHelpCenterClicked.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kUserForums.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kTourGuide.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kReEnableToolTipsMenu.getKey(),NO);
        settingsMap.put(LocalyticsAttrKey.kEula.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kPrivacyPolicy.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kTermsOfService.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kTCTermsOfService.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kOSC.getKey(), NO);
        settingsMap.put(LocalyticsAttrKey.kVersion.getKey(), NO);
    }

    public static void incrementAttributeCount(Map<String,String> attributeMap, LocalyticsAttrKey key){
        incrementAttributeCount(attributeMap, key.getKey());
    }

    /**
     * Adds one to a counter stored as text: an absent key becomes "1", and "3" becomes "4". A
     * present value that is not a decimal integer, such as NO, makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static void incrementAttributeCount(Map<String,String> attributeMap, String key){
        int count = 0;
        if(attributeMap.containsKey(key)){
            count = Integer.parseInt(attributeMap.get(key));
        }

        count = count + 1;
        attributeMap.put(key, String.valueOf(count));
    }

    public static void updateAttributeValue(Map<String,String> attributeMap, LocalyticsAttrKey key, String value){

        attributeMap.put(key.getKey(), value);
    }

    public static Map<String,String> getToggleAttrs(){
        return toggleAttrs;
    }

    /**
     * The parameter hides the static field, so this fills whichever map is passed in: five toggle
     * flags set to NO and five usage counts set to "0".
     */
    public static void initToggleAttrs(Map<String,String> toggleAttrs){
        toggleAttrs.clear();
        toggleAttrs.put(LocalyticsAttrKey.kHiddenGeometry.getKey(), NO);
        toggleAttrs.put(LocalyticsAttrKey.kAxes.getKey(), NO);
        toggleAttrs.put(LocalyticsAttrKey.kSectionPlane.getKey(), NO);
        toggleAttrs.put(LocalyticsAttrKey.kSectionCut.getKey(), NO);
        toggleAttrs.put(LocalyticsAttrKey.kWatermark.getKey(), NO);
        toggleAttrs.put(LocalyticsAttrKey.kHiddenGeometryCount.getKey(), String.valueOf(0));
        toggleAttrs.put(LocalyticsAttrKey.kAxesCount.getKey(), String.valueOf(0));
        toggleAttrs.put(LocalyticsAttrKey.kSectionPlaneCount.getKey(), String.valueOf(0));
        toggleAttrs.put(LocalyticsAttrKey.kSectionCutCount.getKey(), String.valueOf(0));
        toggleAttrs.put(LocalyticsAttrKey.kWatermarkCount.getKey(), String.valueOf(0));
    }

    public static Map<String,String> getFaceStyleAttrs(){
        return faceStyleAttrs;
    }

    /**
     * Like the other init methods, this resets the passed map rather than the static one; here it
     * holds three counters at "0".
     */
    public static void initFaceStyleAttrs(Map<String,String> faceStyleAttrs){
        faceStyleAttrs.clear();
        faceStyleAttrs.put(LocalyticsAttrKey.kRenderStyleCount.getKey(), String.valueOf(0));
        faceStyleAttrs.put(LocalyticsAttrKey.kXRayCount.getKey(), String.valueOf(0));
        faceStyleAttrs.put(LocalyticsAttrKey.kTransparencyCount.getKey(), String.valueOf(0));
    }

    public static Map<String,String> getEdgeStyleAttrs(){
        return edgeStyleAttrs;
    }

    public static void initEdgeStyleAttrs(Map<String, String> edgeStyleAttrs){
        edgeStyleAttrs.clear();
        edgeStyleAttrs.put(LocalyticsAttrKey.kEdgeStyleCount .getKey(), String.valueOf(0));
        edgeStyleAttrs.put(LocalyticsAttrKey.kEdgeStyleBoxCount .getKey(), String.valueOf(0));
    }

    public static Map<String,String> getNavMenuAttrs(){
        return navMenuAttrs;
    }

    /**
     * Only clears the map and presets no keys, so incrementAttributeCount starts each counter at
     * 1.
     */
    public static void initNavMenuAttrs(Map<String, String> navMenuAttrs){
        navMenuAttrs.clear();
    }

    public static Map<String,String> getUnitAttrs(){
        return unitAttrs;
    }

    public static void initUnitAttrs(Map<String, String> unitAttrs){
        unitAttrs.clear();
    }

    public static Map<String,String> getAnimationAttrs(){
        return animationAttrs;
    }

    public static void initAnimationAttrs(Map<String, String> animationAttrs){
        animationAttrs.clear();
        animationAttrs.put(LocalyticsAttrKey.kLoopAnimation.getKey(), NO);
        animationAttrs.put(LocalyticsAttrKey.kAnimationCount.getKey(), String.valueOf(0));
    }

    public static Map<String,String> getSketchupToolsAttrs(){
        return sketchupToolsAttrs;
    }

    public static void initSketchupToolsAttrs(Map<String, String> sketchupToolsAttrs){
        sketchupToolsAttrs.clear();
    }

    /**
     * Handles session and tagging callbacks from the library.
     */
    private class AnalyticsCallbacks extends AnalyticsListenerAdapter
    {
        @Override
        public void localyticsSessionWillOpen(boolean isFirst,
                                              boolean isUpgrade,
                                              boolean isResume)
        {
            // Only on a first session does this set dimension 0 to FREE and the LTV dimension to
            // "0". Resumed or upgraded sessions leave both unchanged.
            if (isFirst) {
                // Make sure user "premium" status is sent to localytics on every app install.
                Localytics.setCustomDimension(CD_FREE_VS_PAID_USER, FREE);

                // Reset custom LTV value
                Localytics.setCustomDimension(CD_LTV, "0");
            }
        }

        @Override
        public void localyticsDidTagEvent(String eventName,
                                          Map<String, String> attributes,
                                          long customerValueIncrease)
        {
            if (Localytics.isLoggingEnabled()) {
                Log.d(LOG_TAG, "localyticsDidTagEvent: " + eventName
                        + ", attributes: " + attributes.toString()
                        + ", LTV increase: " + customerValueIncrease);
            }

            // Any event named NPS Result, from any caller, replaces the held campaign with one
            // built from that event's attributes.
            if (eventName.equals("NPS Result")) {
                npsCampaign = new NPSCampaign(attributes);
            }
        }
    }

    /**
     * Handles in-app message callbacks: it adjusts the aspect ratio, clears old NPS state before
     * display and reacts to dismissal.
     */
    private class MessagingCallbacks extends MessagingListenerV2Adapter
    {
        @NonNull
        @Override
        public InAppConfiguration localyticsWillDisplayInAppMessage(@NonNull InAppCampaign campaign, InAppConfiguration configuration)
        {
            // Landscape sets the ratio to 0.80. In portrait, or when no Activity is resumed, the
            // configuration keeps its incoming ratio.
            if (currentActivity instanceof Activity) {
                Activity activity = (Activity) currentActivity;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    configuration.setAspectRatio(.80f);
                }
            }

            Map<String, String> attributes = campaign.getAttributes();
            if (attributes != null) {
                // The campaign may override the in-app aspect ratio
                String aspectRatio = attributes.get("aspect_ratio");
                // A campaign attribute aspect_ratio such as "0.6" replaces any ratio set above. An
                // empty or unparseable value is skipped, and the earlier ratio stays.
                if (aspectRatio != null && !aspectRatio.isEmpty()) {
                    try {
                        configuration.setAspectRatio(Float.parseFloat(aspectRatio));
                    } catch (NumberFormatException ignored) {
                        // Ignored
                    }
                }
            }

            // Clearing here means a rating dialog follows only an NPS Result tagged after this
            // message began to display.
            npsCampaign = null;
            return configuration;
        }

        @Override
        public boolean localyticsShouldShowInAppMessage(@NonNull InAppCampaign campaign)
        {
            // Every campaign is allowed to show.
            return true;
        }

        @Override
        public void localyticsDidDismissInAppMessage()
        {
            // The held campaign stays set after dismissal, so getNPSRating keeps returning its
            // rating until the next message displays or another NPS Result arrives.
            if (npsCampaign != null) {
                npsCampaign.inAppMessageDismissed();
            }
        }
    }

    /**
     * Groups the subscription events and the free-versus-paid dimension.
     */
    public static class Subscription{

        private static final String kSubscribeButtonPressed = "Subscribe Button Pressed";
        private static final String kFreeTrialActivatedEventName = "Free Trial Activated";

        public static void freeTrialActivated() {
            // Tagged with no attributes and a customer value increase of LTV_UNIT_VALUE.
            Localytics.tagEvent(kFreeTrialActivatedEventName, null, LTV_UNIT_VALUE);
        }

        public static void subscribeButtonPressed(boolean supportAR) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("supportAR", supportAR ? YES : NO);

            Localytics.tagEvent(kSubscribeButtonPressed, eventData);
        }

        public static void purchased(com.android.billingclient.api.SkuDetails details, com.android.billingclient.api.Purchase result) {
            // Records a purchase using the SKU from details and a value of LTV_UNIT_VALUE, with no
            // further attributes.
            Localytics.tagPurchased(("SketchUp Premium Subscription"), details.getSku(), "Subscription", LTV_UNIT_VALUE, null);
        }

        public static void premiumStatusUpdated(boolean isPremium) {
            // Writes PAID or FREE to dimension 0, replacing the FREE value set on a first session.
            Localytics.setCustomDimension(CD_FREE_VS_PAID_USER, isPremium ? PAID : FREE);
        }
    }

    /**
     * Collects the attributes for model viewing in one static map, sent as a single event. It also
     * tracks, through SPManager integer values, which toolbar sections have been used.
     */
    public static class ModelViewedSummary {
        /**
         * Shared by all model views. Nothing clears it after send, so values carry over until
         * reset runs.
         */
        private static Map<String,String> attributes = new HashMap<>();

        private static final String kEventName = "Model Viewed Summary";
        private static final String kToolbarUtilizedProfileAttributeName = "ToolBar Utlized";

        public enum Attribute {
            kToolClicked("Tool Clicked", NO),
            kSceneClicked("Scene Clicked", NO),
            kLayerClicked("Layer Clicked", NO),
            kCameraClicked("Camera Clicked", NO),
            kStylesClicked("Styles Clicked", NO),
            kARClicked("AR Clicked", NO),
            kNavigationClicked("Navigation Clicked", NO),
            kSelectionModeMenuShown("Selection Mode Menu Shown", NO);

            private final String name;
            private final String defaultValue;

            Attribute(String name, String defaultValue) {
                this.name = name;
                this.defaultValue = defaultValue;
            }
        };

        /**
         * Overwrites each Attribute with its default, which is NO for all eight, and puts
         * placeholders for server type and model size.
         */
        public static void reset() {
            for (Attribute attr : Attribute.values()) {
                attributes.put(attr.name, attr.defaultValue);
            }

            attributes.put(LocalyticsAttrKey.kServerType.getKey(), "Unknown");
            attributes.put(LocalyticsAttrKey.kModelSize.getKey(), "0");
        }

        /**
         * Stores the value for the next send. A YES for any attribute except
         * kSelectionModeMenuShown also records 1 under that attribute's name for the toolbar
         * check. value must be non-null.
         */
        public static void setAttributeValue(Attribute attribute, String value) {
            attributes.put(attribute.name, value);

            //Used to track toolbar tabs clicked in the current app session
            if(attribute != Attribute.kSelectionModeMenuShown && value.equals(YES)) {
                SPManager.putInt(attribute.name, 1);
            }
        }

        /**
         * Overwrites the reset placeholders. size must be non-null, because its text is stored.
         */
        public static void setFileAttributes(AppEnums.CloudType type, Integer size) {

            attributes.put(LocalyticsAttrKey.kServerType.getKey(), type.getLocalyticsName());
            attributes.put(LocalyticsAttrKey.kModelSize.getKey(), size.toString());
        }

        /**
         * Runs the usage check before tagging, so the profile attribute is updated in the same
         * call.
         */
        public static void send() {
            checkToolbarUtilized();
            Localytics.tagEvent(kEventName, attributes);
        }

        /// start with a clean slate.
        /// this is called when we first launch a new version of the app.
        private static void resetToolbarUtilized() {
            // Writes 0 for all eight attribute names, including kSelectionModeMenuShown, and sets
            // the profile attribute back to 0.
            for (Attribute attribute : Attribute.values()) {
                SPManager.putInt(attribute.name, 0);
            }
            Localytics.setProfileAttribute(kToolbarUtilizedProfileAttributeName, 0L);
        }

        /// check if the user has utilized at least 4 of the toolbar sections.
        private static void checkToolbarUtilized() {
            // Sums the stored values for all eight names. For example, Tool, Scene, Layer and
            // Camera each set to YES give 1+1+1+1 = 4, which meets the threshold, while three
            // sections give 3 and change nothing. This method only ever raises the profile
            // attribute to 1.
            int utilizedSectionCount = 0;
            for (Attribute attribute : Attribute.values()) {
                utilizedSectionCount += SPManager.getInt(attribute.name);
            }
            if(utilizedSectionCount >= 4) {
                Localytics.setProfileAttribute(kToolbarUtilizedProfileAttributeName, 1L);
            }
        }
    }

    /**
     * Tags one deletion event with the cloud type and file name, building a new map for each call.
     */
    public static class ModelDelete {

        private static final String kEventName = "Model Deleted ";

        public static void sendEvent(AppEnums.CloudType type, String fileName) {
            Map<String,String> attrs = new HashMap<>();
            attrs.put(LocalyticsAttrKey.kServerType.getKey(), type.getLocalyticsName());
            attrs.put(LocalyticsAttrKey.kModelName.getKey(), fileName);

            Localytics.tagEvent(kEventName, attrs);
        }
    }

    public static class ModelDownload {

        private static final String kEventName = "Model Download";

        //convenience method taking the download info
        public static void sendEvent(ModelDownloadInfo dloadInfo, boolean isSuccess) {

            // dloadInfo and its size must be non-null, because the size is sent in its text form.
            sendEvent(dloadInfo.cloudType, dloadInfo.size.toString(), isSuccess);
        }

        /**
         * Builds a fresh map for each call with the server type, the size, and SUCCESS or FAILURE.
         */
        public static void sendEvent(AppEnums.CloudType type, String size, boolean isSuccess) {

            Map<String,String> attrs = new HashMap<>();
            attrs.put(LocalyticsAttrKey.kServerType.getKey(), type.getLocalyticsName());
            attrs.put(LocalyticsAttrKey.kModelSize.getKey(), size);

            //Sets the below attribute to SUCCESS only if the Download is successful.
            attrs.put(LocalyticsAttrKey.KDownloadStatus.getKey(), (isSuccess) ? SUCCESS_TAG : FAILURE_TAG);
            Localytics.tagEvent(kEventName, attrs);
        }
    }
}
