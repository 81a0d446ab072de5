/*
 * Drives the app's UI under Robolectric along a new user's paths: signing in to the cloud
 * services, browsing and searching their folders, downloading, signing out, and importing model
 * files from device storage, from a document picker or from another app. launch takes the splash
 * screen's intent into a home screen controller; pick, cells, open and downloadToHome act on the
 * home grid and its popup menus; shownModel and alertMessage read the activity the home screen
 * starts next. The tests use LocalServer and catalog files under stubs/server/catalog as the
 * remote services; serveCopy serves a changed copy of that catalog.
 */
package com.welvavex.buildings.sketchup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.cloudimporter.DropBoxHelper;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.warehouse.signin.LoginService;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new user's paths through the cloud chooser and the files opened from elsewhere. */
public class CloudImportTest extends AppTestCase {

    /**
     * Folder of catalog files that the tests copy model files from and that serveCopy reads
     * catalog.json from.
     */
    private static final File CATALOG = new File("stubs/server/catalog");
    /**
     * Both are set by each launch call and used by every helper that touches the home screen.
     */
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity home;


    /** Starts the splash with the intent and builds the home screen it starts. */
    private void launch(Intent intent) throws Exception {
        // setup() runs the splash through its lifecycle; the home screen is only built once the
        // splash has started its next activity, and it is built from that same intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        home = controller.get();
        // One second of main looper time lets the home screen's first posted work finish before
        // the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void launch() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Taps the title bar icon and the row of the list it pops up. */
    private void pick(int icon, int row) {
        home.findViewById(icon).performClick();
        // The menu is the latest popup window the application shows, and its rows are in
        // R.id.list_sortBrowser.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_sortBrowser);
        // Clicks the row through the adapter's own view for that position, so the list's item
        // click listener runs as it would for a tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private List<View> cells() {
        // Idles 500 ms first so updates to the grid adapter are laid out before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup grid = home.findViewById(R.id.gv_home);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        return cells;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View cell : cells()) {
            names.add(((TextView) cell.findViewById(R.id.tv_ModelName)).getText().toString());
        }
        return names;
    }

    private View cell(String name) {
        for (View cell : cells()) {
            if (((TextView) cell.findViewById(R.id.tv_ModelName)).getText().toString().equals(name)) {
                return cell;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /** Downloads the cloud file with its cell's button, then finds it on the home screen. */
    private void downloadToHome(String name) throws InterruptedException {
        cell(name).findViewById(R.id.iv_download).performClick();
        // The progress bar must be visible right after the click and is then awaited until it
        // hides, which marks the end of the download.
        assertEquals(View.VISIBLE, cell(name).findViewById(R.id.pb_home_cell_download_status).getVisibility());
        waitFor(() -> cell(name).findViewById(R.id.pb_home_cell_download_status).getVisibility() != View.VISIBLE);
        // Taps the home icon to switch back to the local list, where the downloaded file must now
        // be listed under the same name.
        home.findViewById(R.id.iv_title_bar_home).performClick();
        assertTrue(names().contains(name));
    }

    private void open(String name) {
        cell(name).findViewById(R.id.iv_ModelThumbnail).performClick();
    }

    private String alertMessage() {
        // Takes the next started activity, requires it to be the alert activity and returns its
        // message extra.
        Intent alert = shadowOf(home).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        return alert.getStringExtra("AlertMessageText");
    }

    /** The viewer was started on the imported model; returns it. */
    private Model shownModel() throws Exception {
        // The viewer intent names the model by its MODEL_ID extra, which is looked up in the
        // database.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ModelViewerActivity.class.getName(), viewer.getComponent().getClassName());
        return DaoWrapper.getInstance().getModel(viewer.getStringExtra("MODEL_ID"));
    }

    /** What SignInActivity does with the sign-in page's redirect: the warehouse user is signed in. */
    private static void signInWarehouse() throws Exception {
        // Redirects are not followed, so the Location header of the sign-in page's response can be
        // read directly.
        HttpURLConnection page = (HttpURLConnection) new URL(new LoginService().getSigninUrl(true)).openConnection();
        page.setInstanceFollowRedirects(false);
        String jwt = Uri.parse(page.getHeaderField("Location")).getQueryParameter("token");
        // The token is a JWT: the second dot-separated part is its base64url payload, whose JSON
        // holds the warehouse token and an expiry in seconds, multiplied by 1000 for Date.
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1])));
        UserInfoManager.getInstance().userSignIn(claims.getString("token"), new Date(claims.getLong("exp") * 1000),
                new UserInfoManager.SignInListener() {
                    public void onSignInSuccess() {}
                    public void onSignInFailed(int responseCode, String errorMsg) {}
                    public void onProgressUpdate(String msg) {}
                });
        // Sign-in completes later, so the test waits until a signed-in user exists rather than
        // relying on the empty listener.
        waitFor(() -> UserInfoManager.getInstance().getSignedInUser() != null);
    }

    @Test
    public void dropboxSignInBrowseSearchDownloadAndSignOut() throws Exception {
        LocalServer.start();
        launch();
        // In this menu, row 1 opens the Dropbox flow, row 2 the warehouse-linked cloud and row 3
        // the files on the device.
        pick(R.id.iv_cloudImport, 1);
        // The sign-in activity opens the sign-in page, which hands the token back to the app's scheme.
        Intent start = shadowOf(home).getNextStartedActivity();
        // Runs the Dropbox AuthActivity on the intent the home screen started; the next activity
        // it starts carries the sign-in page URI.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        // Passes the page's own state back in the redirect, since the state must match for the
        // sign-in to be accepted; the AuthActivity then finishes.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:"
                + "&oauth_token_secret=local-dropbox-token&uid=1&state=" + page.getQueryParameter("state"))));
        assertTrue(auth.get().isFinishing());
        // Pausing and resuming the home screen makes it pick up the new Dropbox session, as on a
        // return from the auth activity.
        controller.pause().resume();

        waitFor(() -> names().equals(List.of("Models", "Shared")));
        // The account name appears once the user profile has been fetched, which can happen after
        // the folders are listed.
        waitFor(() -> "Test User".equals(MMVApplication.getInstance().getCloudSignedInfo(AppEnums.CloudType.kDropbox)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_user).getVisibility());
        open("Models");
        waitFor(() -> names().equals(List.of("Barn.skp", "Greenhouse.skp")));
        // The breadcrumb bar names the opened folder.
        TextView crumb = home.findViewById(R.id.rl_home_breadcrumbsbar).findViewById(R.id.tv_collectionName);
        assertEquals("Models", crumb.getText().toString());

        ((SearchView) home.findViewById(R.id.mobile_searchView)).setQuery("pergola", true);
        // The lowercase query "pergola" matches Pergola.skp, which is in the Shared folder, not in
        // Models.
        waitFor(() -> names().equals(List.of("Pergola.skp")));
        downloadToHome("Pergola.skp");

        // Opens Dropbox again so the user icon belongs to that account; tapping it signs out and
        // returns the view to the local list.
        pick(R.id.iv_cloudImport, 1);
        home.findViewById(R.id.iv_user).performClick();
        waitFor(() -> MMVApplication.getInstance().getCloudSignedInfo(AppEnums.CloudType.kDropbox) == null);
        assertEquals(AppEnums.CloudType.kLocal, home.getCurrentViewType());
        // Signing out also clears the stored access token.
        assertNull(DropBoxHelper.getAccessToken());
    }

    @Test
    public void connectThroughTheWarehouseUserBrowsesAndDownloads() throws Exception {
        LocalServer.start();
        signInWarehouse();
        launch();
        // Row 2 browses through the signed-in warehouse user: two regions, then a project, then a
        // subfolder, each opened by tapping its cell.
        pick(R.id.iv_cloudImport, 2);
        waitFor(() -> names().equals(List.of("Asia", "Europe")));
        open("Europe");
        waitFor(() -> names().equals(List.of("Office Block")));
        open("Office Block");
        waitFor(() -> names().equals(List.of("Floors", "Site plan.skp")));
        open("Floors");
        waitFor(() -> names().equals(List.of("Level 1.skp")));
        downloadToHome("Level 1.skp");
    }

    /**
     * Serves the catalog with its own Dropbox token (a revoke lasts as long as the server) and a
     * sparse 2 GiB file in Asia's Harbour Bridge project.
     */
    private static void serveCopy(String dropboxToken) throws Exception {
        Path bridge = Paths.get("target/tc/catalog/tconnect/asia/Harbour Bridge");
        Files.createDirectories(bridge);
        try (RandomAccessFile big = new RandomAccessFile(bridge.resolve("Survey.skp").toFile(), "rw")) {
            // 2L << 30 is 2,147,483,648 bytes, one more than the largest int; setLength makes the
            // file that size without writing its contents.
            big.setLength(2L << 30);
        }
        JSONObject catalog = new JSONObject(Files.readString(CATALOG.toPath().resolve("catalog.json")));
        // Copies the catalog with the Dropbox token replaced, so a revoke in one test does not
        // change the token another test uses.
        catalog.getJSONObject("dropbox").put("token", dropboxToken);
        serve("tc", catalog);
    }

    @Test
    public void signingOutOfDropboxWhileOfflineForgetsTheToken() throws Exception {
        serveCopy("offline-token");
        // Storing the token in "prefs" lets Dropbox start signed in, with no auth activity step.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("ACCESS_TOKEN", "offline-token").commit();
        launch();
        pick(R.id.iv_cloudImport, 1);
        waitFor(() -> "Test User".equals(MMVApplication.getInstance().getCloudSignedInfo(AppEnums.CloudType.kDropbox)));
        // The server is stopped before sign-out, so the token must be cleared locally even though
        // the remote call cannot succeed.
        LocalServer.stop();
        home.findViewById(R.id.iv_user).performClick();
        waitFor(() -> MMVApplication.getInstance().getCloudSignedInfo(AppEnums.CloudType.kDropbox) == null);
        assertNull(DropBoxHelper.getAccessToken());
    }

    @Test
    public void aFolderHoldingAFileOf2GiBIsListed() throws Exception {
        serveCopy("local-dropbox-token");
        signInWarehouse();
        launch();
        pick(R.id.iv_cloudImport, 2);
        waitFor(() -> names().equals(List.of("Asia", "Europe")));
        open("Asia");
        waitFor(() -> names().equals(List.of("Harbour Bridge")));
        open("Harbour Bridge");
        // Survey.skp, at 2 GiB, is listed next to Deck.skp.
        waitFor(() -> names().equals(List.of("Deck.skp", "Survey.skp")));
    }

    @Test
    public void filesOnDeviceAreListedFilteredSortedAndImported() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // External storage gets a folder holding a model, a model at the top level named
        // Porch.skp, and a text file that must not be listed.
        new File(storage, "Models").mkdirs();
        Files.copy(new File(CATALOG, "dropbox/Models/Barn.skp").toPath(), new File(storage, "Models/Barn.skp").toPath());
        Files.copy(new File(CATALOG, "dropbox/Shared/Pergola.skp").toPath(), new File(storage, "Porch.skp").toPath());
        Files.write(new File(storage, "notes.txt").toPath(), "no model".getBytes());
        launch();
        pick(R.id.iv_cloudImport, 3);
        // The list shows the folder and the .skp file by name without the extension; notes.txt is
        // left out.
        waitFor(() -> names().equals(List.of("Models", "Porch")));
        // Filter row 1 keeps only folders and row 0 only files; picking row 0 again shows both, as
        // the sort assert below needs.
        pick(R.id.iv_tb_filter, 1);
        assertEquals(List.of("Models"), names());
        pick(R.id.iv_tb_filter, 0);
        assertEquals(List.of("Porch"), names());
        pick(R.id.iv_tb_filter, 0);
        // Sort row 1 reverses the order, putting Porch before Models.
        pick(R.id.iv_tb_sort, 1);
        assertEquals(List.of("Porch", "Models"), names());
        open("Porch");
        Model model = shownModel();
        assertEquals("Porch", model.getBaseEntity().getTitle());
        // A model imported from device storage is recorded with the kSDCard server type, compared
        // by ordinal.
        assertEquals(AppEnums.CloudType.kSDCard.ordinal(), (int) model.getBaseEntity().getServertype());
        assertTrue(FileUtils.checkSkpExistence(model));
    }

    /** A document provider as the picker hands files out: their name and size (the content is registered). */
    public static class Picked extends ContentProvider {
        /**
         * Maps a content URI to the file in the app's files directory named by its last path
         * segment.
         */
        private File file(Uri uri) {
            return new File(getContext().getFilesDir(), uri.getLastPathSegment());
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns a single row with the display name and the byte size, the columns a picked
         * document offers; the selection and the other arguments are ignored.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return cursor;
        }

        /**
         * The provider only answers queries; it returns no type and inserts, deletes or updates
         * nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedFileIsImportedAndAnEmptyOneRefused() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Files.copy(new File(CATALOG, "dropbox/Models/Greenhouse.skp").toPath(), new File(files, "Greenhouse.skp").toPath());
        new File(files, "Empty.skp").createNewFile();
        Robolectric.setupContentProvider(Picked.class, "picked");
        Uri picked = Uri.parse("content://picked/Greenhouse.skp");
        // The file contents come from the stream registered with the shadow content resolver, not
        // from the provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new FileInputStream(new File(files, "Greenhouse.skp")));
        launch(new Intent(Intent.ACTION_VIEW, picked));
        Model model = shownModel();
        assertEquals("Greenhouse", model.getBaseEntity().getTitle());
        assertTrue(FileUtils.checkSkpExistence(model));

        // The second file is opened on a new splash screen whose next intent goes to the home
        // screen already running through newIntent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://picked/Empty.skp"))).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(splash).getNextStartedActivity());
        // Empty.skp has size 0, and the app rejects it with the file import error alert.
        assertEquals(home.getString(R.string.File_Import_Error), alertMessage());
    }

    @Test
    public void aModelFileOpenedFromAnotherAppIsImportedAndShown() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/Barn.skp");
        file.getParentFile().mkdirs();
        Files.copy(new File(CATALOG, "dropbox/Models/Barn.skp").toPath(), file.toPath());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        // Checks that the manifest routes a file URI with type application/octet-stream to the
        // splash screen.
        assertEquals(SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        launch(view);
        Model model = shownModel();
        assertEquals("Barn", model.getBaseEntity().getTitle());
        assertTrue(FileUtils.checkSkpExistence(model));
    }

    @Test
    public void anUnreachableCloudShowsTheCloudError() throws Exception {
        LocalServer.start();
        signInWarehouse();
        launch();
        // The server is stopped after launch, so the app starts normally and only the cloud
        // listing fails.
        LocalServer.stop();
        try {
            pick(R.id.iv_cloudImport, 2);
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            // The alert shows the cloud error message with the Welvavex Connect name filled in.
            assertEquals(home.getString(R.string.Cloud_Error_Message, home.getString(R.string.Welvavex_Connect)), alertMessage());
        } finally {
            // Runs in finally so the server is restarted even when an assert above fails.
            LocalServer.start();
        }
    }
}
