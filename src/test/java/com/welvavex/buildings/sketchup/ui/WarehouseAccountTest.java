/*
 * Robolectric tests of Warehouse account flows driven from the home screen against LocalServer:
 * sign-in, sign-out, sign-in gated download and update of a private model, failed sign-ins, and
 * the entitlements failure dialog. Every sign-in goes through the same two helpers. pageRedirect
 * builds the SignInActivity the home screen started, fetches the page the browser would open
 * without following its redirect, and returns the Location header. deliver hands that redirect to
 * the sign-in screen as a VIEW intent and waits until the screen finishes or loads another page.
 * The signIn field is replaced on each pageRedirect call, so deliver and signInMessage act on the
 * latest sign-in screen.
 */
package com.welvavex.buildings.sketchup.ui;

import com.welvavex.buildings.sketchup.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AnalyticsTest;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.SPManager;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.jni.EntitlementsManager;
import com.welvavex.buildings.sketchup.ui.fragment.EntitlementsDialogFragment;
import com.welvavex.buildings.sketchup.updatemanager.UpdateManager;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WarehouseAccountTest extends AppTestCase {

    /**
     * Built in startHome before each test; pageRedirect and tapAndSignIn read the activities it
     * started through its shadow.
     */
    private ActivityController<HomeScreenActivity> home;
    /**
     * Set by pageRedirect from the most recently started SignInActivity intent; it stays null
     * until the first call.
     */
    private ActivityController<SignInActivity> signIn;

    @Before
    public void startHome() throws Exception {
        // LocalServer is started before the home screen is built. The wait then holds the test
        // until UpdateManager reports no update task running, so later steps do not race it.
        LocalServer.start();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        waitFor(() -> !UpdateManager.getInstance().getUpdateTaskStatus());
    }

    @Test
    public void signingInSyncsTheUsersModelsAndSurvivesARestart() throws Exception {
        home.get().onCloudNameSelected(home.get().getString(R.string.Warehouse));
        // Idling the main looper runs the work queued by selecting the Warehouse cloud before the
        // sign-in text's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        View signInText = home.get().findViewById(R.id.tv_signIn);
        assertEquals(View.VISIBLE, signInText.getVisibility());
        // Clearing the recorded events first means the assertion below only sees events logged by
        // this sign-in.
        AnalyticsTest.FirebaseEvents.logged.clear();
        signInText.performClick();
        deliver(pageRedirect());
        waitFor(() -> signIn.get().isFinishing());
        assertTrue(AnalyticsTest.FirebaseEvents.logged.toString(), AnalyticsTest.FirebaseEvents.logged.containsAll(
                List.of("USER_AUTHORIZATION: User Sign-in", "Logged_In")));

        assertEquals(View.GONE, signInText.getVisibility());
        // Going home lets the grid fill with the signed-in user's models, which the wait polls for
        // by title.
        home.get().onHomeClicked();
        waitFor(() -> homeTitles().contains("Garden Shed") && homeTitles().contains("Modern Kitchen"));

        // Initialising UserInfoManager again from the application reads the signed-in user afresh,
        // as after a restart, so the display name must have been stored.
        UserInfoManager.init(RuntimeEnvironment.getApplication());
        assertEquals("Test User", UserInfoManager.getInstance().getSignedInUser().getDisplayname());
    }

    @Test
    public void signingOutTakesTheUsersEntriesOffTheHomeScreen() throws Exception {
        // Signs in through the menu first so that there are user entries on the home screen for
        // sign-out to remove.
        home.get().findViewById(R.id.menu_sign_in).performClick();
        deliver(pageRedirect());
        waitFor(() -> homeTitles().contains("Garden Shed"));

        home.get().findViewById(R.id.menu_sign_out).performClick();
        deliver(pageRedirect());
        waitFor(() -> signIn.get().isFinishing());
        assertFalse(homeTitles().contains("Garden Shed"));
        assertNull(UserInfoManager.getInstance().getSignedInUser());
        // Reopening the Warehouse cloud shows the signed-out title bar: the sign-in text is
        // visible and the user icon is gone.
        home.get().onCloudNameSelected(home.get().getString(R.string.Warehouse));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.tv_signIn).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.iv_user).getVisibility());
    }

    @Test
    public void aPrivateModelsDownloadAsksForSignInFirstAndGoesOnAfterIt() throws Exception {
        // The private model is in the library from an earlier session of its author.
        DaoWrapper.getInstance().addUserToDB(new User(null, null, null, "Test User", null, null, null, "u1", null, null));
        // convertToModelEntity returns the pair the DAO stores: index 0 is the BaseEntity and
        // index 1 the Model, as the casts below rely on.
        ModelData data = new ModelData();
        data.modelId = "m6";
        data.modelTitle = "Modern Kitchen";
        data.modelAuthorId = "u1";
        data.isPrivate = true;
        data.isModel = true;
        List<Object> entity = data.convertToModelEntity();
        DaoWrapper.getInstance().addModelToDB((BaseEntity) entity.get(0), (Model) entity.get(1));
        DaoWrapper.getInstance().addModelToUserBase((BaseEntity) entity.get(0), "0", false);
        DaoWrapper.getInstance().addModelToUserBase((BaseEntity) entity.get(0), "u1", false);
        // A statistics row dated now is keyed by the entity's id, alongside the entity and its
        // user links.
        DaoWrapper.getInstance().addStatsToDB(new Statistics(null, new Date(), null, 0, null, null, ((BaseEntity) entity.get(0)).getId()));
        // Refreshing the home grid lets the seeded entry appear before tapAndSignIn waits for its
        // title.
        AppUIController.getInstance(home.get()).updateHomeGrid();
        tapAndSignIn("Modern Kitchen");
        // Statuses are stored as enum ordinals, so the wait compares against
        // FullyDownloaded.ordinal().
        waitFor(() -> DaoWrapper.getInstance().getModel("m6").getStatus() == AppEnums.ModelStatus.FullyDownloaded.ordinal());

        // The server has a newer version: signed out, its update asks for sign-in and goes on after it.
        BaseEntity base = DaoWrapper.getInstance().getBaseEntity("m6");
        // Marking the stored entity as having an update makes the next tap an update; the final
        // wait expects the flag cleared and the model downloaded again.
        base.setIsupdateavailable(true);
        DaoWrapper.getInstance().updateBaseEntity(base);
        // Signing out again means the update tap meets the sign-in alert, just as the first
        // download did.
        home.get().findViewById(R.id.menu_sign_out).performClick();
        deliver(pageRedirect());
        waitFor(() -> signIn.get().isFinishing());
        tapAndSignIn("Modern Kitchen");
        waitFor(() -> !DaoWrapper.getInstance().getBaseEntity("m6").getIsupdateavailable()
                && DaoWrapper.getInstance().getModel("m6").getStatus() == AppEnums.ModelStatus.FullyDownloaded.ordinal());
    }

    @Test
    public void aBadTokenOrAServerErrorEndsTheSignInWithItsErrorAndTheUserSignedOut() throws Exception {
        home.get().findViewById(R.id.menu_sign_in).performClick();
        // The same redirect is delivered twice: first with its token altered, then unchanged with
        // the server stopped.
        String redirect = pageRedirect();
        // A URL-safe, unwrapped Base64 payload for a token the server does not know. The regex
        // keeps the first segment of the token parameter and swaps this payload in for the second.
        // For token=A.B.C, it matches token=A.B and gives token=A.<payload>.C.
        String unknownToken = Base64.encodeToString("{\"token\":\"expired\",\"exp\":1}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        deliver(redirect.replaceFirst("token=([^.]+)\\.[^.]+", "token=$1." + unknownToken));
        // The sign-in page shows the HTTP status in parentheses ahead of the error text, here 401
        // for the rejected token.
        assertEquals("(401) " + home.get().getString(R.string.serverError), signInMessage());

        // With the server stopped no HTTP status comes back, so the message is expected to start
        // with (0). The finally block restarts the server even if that assertion fails.
        LocalServer.stop();
        try {
            deliver(redirect);
            assertTrue(signInMessage().startsWith("(0) "));
        } finally {
            LocalServer.start();
        }
        assertNull(UserInfoManager.getInstance().getSignedInUser());
        assertEquals(View.VISIBLE, signIn.get().findViewById(R.id.login_logout_retry_button).getVisibility());
    }

    @Test
    public void anEntitlementsFailureShowsItsDialogWhoseRetryRunsTheHeartbeatAgain() throws Exception {
        // Preconditions: the user is not paid, no failure is recorded and no entitlements dialog
        // is shown yet.
        EntitlementsManager manager = EntitlementsManager.getInstance();
        assertFalse(manager.isPaidUser());
        assertSame(EntitlementsManager.EEntitlementsFailure.eNoFailure, manager.getEntitlementsFailure());
        assertNull(entitlementsDialog());

        // In dev mode a fast heartbeat answers random failure codes; a retryable one is waited for.
        SPManager.putBoolean("DEV_MODE", true);
        // The loop below allows up to 50 pause and resume cycles for a dialog whose positive
        // button reads Try_Again. Any other dialog is dismissed so that a later failure can show
        // its own.
        manager.fastHeartBeat(60);
        Button retry = null;
        for (int i = 0; i < 50 && retry == null; i++) {
            // Each cycle pauses and resumes the home screen and then idles the main looper, giving
            // it a chance to show the dialog for the latest failure.
            home.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            EntitlementsDialogFragment dialog = entitlementsDialog();
            if (dialog != null) {
                Button button = ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
                if (button.getText().toString().equals(home.get().getString(R.string.Try_Again))) {
                    retry = button;
                } else {
                    dialog.dismiss();
                }
            }
        }
        // If no retryable dialog appeared within 50 cycles, retry is still null here and the click
        // ends the test with an exception.
        SPManager.putBoolean("DEV_MODE", false);
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(entitlementsDialog());
    }

    /** Taps a home entry's download or update icon signed out, answers the sign-in alert with sign-in and signs in. */
    private void tapAndSignIn(String title) throws Exception {
        // The title's index in the local content list is passed to onDownloadClicked as the grid
        // position, so the entry must be listed first.
        waitFor(() -> homeTitles().contains(title));
        home.get().onDownloadClicked(homeTitles().indexOf(title));
        shadowOf(Looper.getMainLooper()).idle();
        Intent alert;
        // Activities started for result before the alert are skipped until one carrying
        // AlertMessageText turns up.
        do {
            alert = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        } while (alert.getStringExtra("AlertMessageText") == null);
        assertEquals(home.get().getString(R.string.unauthorized_msg), alert.getStringExtra("AlertMessageText"));
        // Result code 201 is the answer that leads on to sign-in. The home screen then starts
        // SignInActivity, which pageRedirect picks up.
        shadowOf(home.get()).receiveResult(alert, 201, null);
        deliver(pageRedirect());
    }

    private EntitlementsDialogFragment entitlementsDialog() {
        // Null while no entitlements dialog is attached under that tag.
        return (EntitlementsDialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("EntitlementsDialog");
    }

    /**
     * The browser's part: the sign-in screen the home screen started hands the page to a browser,
     * whose page answers with a redirect to the app.
     */
    private String pageRedirect() throws Exception {
        // Idling first lets the home screen record its start of SignInActivity. Other started
        // activities are skipped until one names that class.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(home.get()).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(SignInActivity.class.getName()));
        // Building the screen from the started intent gives it the extras the home screen passed.
        signIn = Robolectric.buildActivity(SignInActivity.class, started).setup();
        // The sign-in screen's first started activity wraps the browser intent in EXTRA_INTENT,
        // and that intent's data is the page URL.
        Intent page = shadowOf(signIn.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        // Redirects are not followed, so the Location header, the app's redirect URI, is returned
        // instead of being fetched.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    private void deliver(String redirect) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
        // Checks that the manifest routes the redirect URI to SignInActivity, as a browser's
        // redirect would need.
        assertEquals(SignInActivity.class.getName(),
                signIn.get().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ShadowWebView webView = shadowOf(signIn.get().<WebView>findViewById(R.id.wv_signin));
        // Keeps the page loaded now, so the wait ends once the screen loads a different page, such
        // as an error, or finishes.
        ShadowWebView.LoadData shown = webView.getLastLoadData();
        // newIntent hands the redirect to the existing sign-in screen rather than building a new
        // one.
        signIn.newIntent(intent);
        waitFor(() -> signIn.get().isFinishing() || webView.getLastLoadData() != shown);
    }

    private String signInMessage() {
        String page = shadowOf(signIn.get().<WebView>findViewById(R.id.wv_signin)).getLastLoadData().data;
        // Stripping tags leaves only the text, so "<p>(401) x</p>" becomes "(401) x".
        return page.replaceAll("<[^>]*>", "");
    }

    private List<String> homeTitles() {
        List<String> titles = new ArrayList<>();
        // Titles come from the controller's kLocal content, the data behind the home grid, not
        // from its views.
        for (Object entity : AppUIController.getInstance(home.get()).getScreenContentForView(AppEnums.CloudType.kLocal).entityContent) {
            titles.add(((BaseEntity) entity).getTitle());
        }
        return titles;
    }

}
