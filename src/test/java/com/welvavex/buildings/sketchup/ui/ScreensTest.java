/*
 * Covers the screens a new user reaches from the home screen: feedback, help, the tour, the
 * first-use guide, developer mode and the AR hand-off. started() polls the application's queue of
 * started activities and returns the first intent whose action or class name matches. It drops
 * intents that do not match and sleeps and idles between empty polls, so activities started from
 * background work are still caught. open() builds the matched activity and startHome() builds the
 * home screen the splash starts. guide() finds the guide fragment's box, and tap() checks a guide
 * button's label before clicking it.
 */
package com.welvavex.buildings.sketchup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.ar.core.ArCoreApk;
import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.jni.Model;
import com.welvavex.buildings.sketchup.jni.UnityInterface;
import com.welvavex.buildings.sketchup.jni.UnityLaunchActivity;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntity;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntityController;
import com.welvavex.buildings.sketchup.ui.fragment.PopUpHelperFragment;
import com.welvavex.buildings.sketchup.unity.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The side menu's pages, the tour, the home guide, developer mode and AR, from the home screen a new user gets. */
public class ScreensTest extends AppTestCase {

    /**
     * Gives 100 ms of main-looper time with no real sleep; started() adds the sleeps where
     * background threads need them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The next activity started by any screen for this class or action, waiting for background work. */
    private static Intent started(String name) throws InterruptedException {
        // Up to 500 polls, each after a 10 ms sleep and an idle, so failure comes only after at
        // least five seconds of real time. Intents that do not match are taken off the queue and
        // dropped.
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(10);
                idle();
            } else if (name.equals(intent.getAction()) || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(name + " not started");
    }

    private static Intent started(Class<?> cls) throws InterruptedException {
        return started(cls.getName());
    }

    private static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private static ActivityController<HomeScreenActivity> startHome() throws InterruptedException {
        // The splash controller is not kept, since only the home screen it starts is used.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, started(HomeScreenActivity.class)).setup();
        idle();
        return home;
    }

    private static void openSideMenuRow(HomeScreenActivity home, int row) {
        home.findViewById(R.id.iv_hamburger).performClick();
        home.findViewById(row).performClick();
    }

    /** The guide's box, or null when no guide shows. */
    private static View guide(Activity activity) {
        // Returns the box of the first PopUpHelperFragment attached, or null when none is.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PopUpHelperFragment) {
                return fragment.getView().findViewById(R.id.helper_container);
            }
        }
        return null;
    }

    private static void tap(View guide, int button, int label) {
        TextView view = guide.findViewById(button);
        // The label is checked first, so clicking the wrong button fails at this point.
        assertEquals(guide.getContext().getString(label), view.getText().toString());
        view.performClick();
        idle();
    }

    @Test
    public void feedbackFormRefusesBadInputAndMailsGoodInput() throws Exception {
        HomeScreenActivity home = startHome().get();
        openSideMenuRow(home, R.id.menu_feedback);
        FeedbackActivity form = open(FeedbackActivity.class);
        View send = form.findViewById(R.id.tv_sendtoSkecthup);
        EditText feedback = form.findViewById(R.id.et_feedback);
        EditText email = form.findViewById(R.id.et_emailId);

        // A blank feedback text and then an incomplete address each raise an alert, whose message
        // shows which check failed.
        feedback.setText("  ");
        send.performClick();
        assertEquals(form.getString(R.string.invalid_fb), started(AlertDialogActivity.class).getStringExtra("AlertMessageText"));
        feedback.setText("Walking through models works well");
        email.setText("me@");
        send.performClick();
        assertEquals(form.getString(R.string.invalid_email), started(AlertDialogActivity.class).getStringExtra("AlertMessageText"));

        email.setText("me@example.com");
        send.performClick();
        // The scheme-specific part of the mailto URI carries the recipient and subject, then a
        // body made of the feedback text, a newline and the address.
        String mail = started(Intent.ACTION_SENDTO).getData().getSchemeSpecificPart();
        assertTrue(mail, mail.startsWith(SideMenuView.kRecipient + "?subject=" + form.getString(R.string.User_Feedback)));
        assertTrue(mail, mail.endsWith("&body=Walking through models works well\nme@example.com"));
        idle(); // finish() is posted from the mail thread
        assertTrue(form.isFinishing());
    }

    @Test
    public void helpPageOpensFromTheSideMenuWithItsTitleAndBackClosesIt() throws Exception {
        HomeScreenActivity home = startHome().get();
        openSideMenuRow(home, R.id.menu_help);
        WebViewActivity page = open(WebViewActivity.class);
        // The page loads the help URL and shows the Help title.
        assertEquals(page.getString(R.string.help_url), shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.Help), ((TextView) page.findViewById(R.id.tv_webviewTitle)).getText().toString());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void tourOfferedOnFirstUseShowsThreeSlidesAndItsCallToActionClosesIt() throws Exception {
        HomeScreenActivity home = startHome().get();
        // On first use the guide offers the tour; accepting it closes the guide and starts the
        // tour.
        tap(guide(home), R.id.positive_button, R.string.Tour_App);
        assertNull(guide(home));
        TourGuideActivity tour = open(TourGuideActivity.class);
        ViewPager pager = tour.findViewById(R.id.vpg_tourguide);
        ImageView indicator = tour.findViewById(R.id.iv_circles);
        assertEquals(3, pager.getAdapter().getCount());
        // The indicator shows one drawable per page, in page order.
        int[] circles = {R.drawable.circles_one, R.drawable.circles_two, R.drawable.circles_three};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            idle();
            assertEquals(circles[page], shadowOf(indicator.getDrawable()).getCreatedFromResId());
        }
        // Three seconds of looper time let the final call to action appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View callToAction = tour.findViewById(R.id.tv_slideFinalMsg);
        assertEquals(View.VISIBLE, callToAction.getVisibility());
        callToAction.performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void homeGuideShowsWithArrowsOnFirstUseAndNotAgain() throws Exception {
        ActivityController<HomeScreenActivity> controller = startHome();
        HomeScreenActivity home = controller.get();
        View offer = guide(home);
        assertEquals(home.getString(R.string.PopUp_Helper_Confirmation_Message), ((TextView) offer.findViewById(R.id.message_view)).getText().toString());
        // Maybe later closes the offer.
        tap(offer, R.id.negative_button, R.string.MaybeLater);
        assertNull(guide(home));

        // After maybe later, pausing and resuming shows the guide's steps.
        controller.pause().resume();
        idle();
        View guide = guide(home);
        List<PopUpEntity> steps = PopUpEntityController.getInstance(home).getPopUpEntities();
        int[] messages = {R.string.Search_Helper, R.string.Cloud_Helper, R.string.Model_Helper};
        assertEquals(messages.length, steps.size());
        // The first step lights the title bar's search icon where the guide's overlay draws it.
        int[] icon = new int[2];
        int[] overlay = new int[2];
        home.findViewById(R.id.iv_tb_search).getLocationOnScreen(icon);
        ((View) guide.getParent()).getLocationOnScreen(overlay);
        // The top of the highlight rectangle is the icon's height relative to the overlay. For
        // example, an icon at y 120 over an overlay at y 24 gives a top of 96.
        assertEquals(icon[1] - overlay[1], steps.get(0).visibleRect.top);
        for (int i = 0; i < messages.length; i++) {
            assertNotNull(steps.get(i).arrow);
            // Each step moves the guide box to that step's own left margin.
            assertEquals(steps.get(i).guideLeftMargin, ((RelativeLayout.LayoutParams) guide.getLayoutParams()).leftMargin);
            assertEquals(home.getString(messages[i]), ((TextView) guide.findViewById(R.id.message_view)).getText().toString());
            // Every step but the last has Next, and the last has Got It.
            if (i < messages.length - 1) {
                tap(guide, R.id.positive_button, R.string.Next);
            }
        }
        tap(guide, R.id.negative_button, R.string.Got_It);
        assertNull(guide(home));
        // Once the guide is finished, another pause and resume shows no guide.
        controller.pause().resume();
        idle();
        assertNull(guide(home));
    }

    @Test
    public void developerPasswordTurnsDeveloperModeOnAndAWrongOneShowsTheToast() throws Exception {
        HomeScreenActivity home = startHome().get();
        View titleBar = home.findViewById(R.id.title_bar);
        // Five clicks on the title bar open the password prompt.
        for (int i = 0; i < 5; i++) {
            titleBar.performClick();
        }
        Intent prompt = started(AlertDialogTextEntryActivity.class);
        AlertDialogTextEntryActivity entry = Robolectric.buildActivity(AlertDialogTextEntryActivity.class, prompt).setup().get();
        EditText password = entry.findViewById(R.id.et_text_entry);
        password.setText("guess");
        // In this prompt the negative button submits the entry; a wrong password shows a toast and
        // leaves the prompt open.
        entry.findViewById(R.id.negative_button).performClick();
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());

        password.setText("<DEV_PASSWORD>");
        entry.findViewById(R.id.negative_button).performClick();
        assertTrue(entry.isFinishing());
        // Passing the prompt's result back to the home screen turns developer mode on.
        shadowOf(home).receiveResult(prompt, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertTrue(Utils.isInDevMode());
    }

    @Test
    public void arButtonStartsTheArHostWithTheOpenModelReachable() throws Exception {
        HomeScreenActivity home = startHome().get();
        ((GridView) home.findViewById(R.id.gv_home)).getChildAt(0).findViewById(R.id.iv_ModelThumbnail).performClick();
        ModelViewerActivity viewer = open(ModelViewerActivity.class);
        Model model = null;
        // Polls up to 500 times, 10 ms apart, until the viewer's model has loaded.
        for (int i = 0; i < 500 && model == null; i++) {
            Thread.sleep(10);
            idle();
            model = SUGLSurfaceView.getModelView().getLoadedModel();
        }
        View arButton = viewer.findViewById(R.id.iv_toolbar_arButton);
        // With the default device state, a tap on the AR button starts nothing.
        arButton.performClick();
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // A 64-bit device whose AR services are installed.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // The application's private arAvailability field is set by reflection to supported and
        // installed.
        Field availability = MMVApplication.class.getDeclaredField("arAvailability");
        availability.setAccessible(true);
        availability.set(MMVApplication.getInstance(), ArCoreApk.Availability.SUPPORTED_INSTALLED);
        arButton.performClick();
        // The AR button starts UnityLaunchActivity, and building that starts UnityPlayerActivity,
        // so the two are opened in this order.
        open(UnityLaunchActivity.class);
        UnityPlayerActivity player = open(UnityPlayerActivity.class);
        // The loaded model has a nonzero reference, and the player reads the same reference
        // through UnityInterface.
        assertNotEquals(0, model.getModelRef());
        assertEquals(model.getModelRef(), new UnityInterface(player).getModelRef());
    }
}
