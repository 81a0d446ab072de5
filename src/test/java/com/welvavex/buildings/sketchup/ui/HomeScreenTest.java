/*
 * Drives the home screen through Robolectric along the path a first-time user takes. Each test
 * seeds the database with the same DAO calls that add() wraps, then launch() builds the splash
 * activity from a launcher intent, waits for it to start the home activity and builds that
 * activity from the same intent. Helpers read the names the grid or list currently shows, tap rows
 * of the title-bar popups and answer alert activities, so assertions compare visible text rather
 * than adapter internals. Main-looper idling after each step lets posted work and image loads land
 * before anything is read. Every helper reads the home field, so launch() must run first in each
 * test.
 */
package com.welvavex.buildings.sketchup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A new user's paths through the home screen, each from the launcher's splash. */
public class HomeScreenTest extends AppTestCase {

    /**
     * Set by launch(); every helper reads views from it, so calling a helper before launch() fails
     * with a NullPointerException.
     */
    private HomeScreenActivity home;


    /** Starts the splash as the launcher does and builds the screen it starts. */
    private void launch() throws Exception {
        // The MAIN/LAUNCHER intent sends the splash down its launcher path, and setup() takes it
        // through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The splash starts the home screen after a delay, so peek, which leaves the intent
        // queued, is polled until something has been started; the next line then removes that
        // intent.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        // Fails at this point if the splash routed anywhere other than the home screen.
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // Building from the splash's intent keeps whatever extras the splash passed along.
        home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        // One second of main-looper time lets the first database load post its items to the
        // adapter before any test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The names the shown grid or list holds, in order. */
    private List<String> shown() throws InterruptedException {
        // Idling first lets an adapter change made by a sort, filter or search reach the child
        // views before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AdapterView<?> view = home.findViewById(R.id.gv_home);
        int name = R.id.tv_ModelName;
        // Both the grid and the list are in the layout and only one is shown; each uses its own
        // name TextView id, so the view and the id switch together.
        if (!view.isShown()) {
            view = home.findViewById(R.id.lv_home);
            name = R.id.ph_tv_list_modelname;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(name)).getText().toString());
        }
        // Checks that every adapter item has a laid-out child, so a partial read fails here
        // instead of returning a short list.
        assertEquals(view.getAdapter().getCount(), names.size());
        return names;
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // also fails.
        assertTrue(home.findViewById(id).performClick());
    }

    /** Taps the row of the title bar's sort or filter popup that shows this text. */
    private void pick(int icon, String option) {
        // Opening the popup through its icon makes it Robolectric's latest popup window, which the
        // next line reads.
        click(icon);
        ListView list = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_sortBrowser);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from the ListView's children, so a
            // row is found even when the popup list was never laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (option.equals(((TextView) row.findViewById(R.id.tv_sceneName)).getText().toString())) {
                // The position is passed as the item id as well.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // The missing option's text becomes the failure message.
        throw new AssertionError(option);
    }

    /** Adds an entity as the warehouse sync does: to the user's library or to a collection. */
    private static BaseEntity add(String id, String title, BaseEntity parent, boolean isModel) {
        ModelData data = new ModelData();
        data.modelId = id;
        data.modelTitle = title;
        data.isModel = isModel;
        data.entityCount = 2;
        List<Object> entity = data.convertToModelEntity();
        BaseEntity base = (BaseEntity) entity.get(0);
        DaoWrapper db = DaoWrapper.getInstance();
        if (isModel) {
            db.addModelToDB(base, (Model) entity.get(1));
        } else {
            db.addCollectionToDB(base, (Collection) entity.get(1));
        }
        // Each added entity gets a statistics row dated now and keyed by its base id.
        db.addStatsToDB(new Statistics(null, new Date(), null, 0, null, null, base.getId()));
        if (parent == null) {
            // With no parent, the entity is placed in the default user's library, which is what
            // the home level lists; a child only shows once its collection is opened.
            db.updateLikedBaseEntityToUser(base, UserInfoManager.getInstance().getDefaultUser(), false);
        } else {
            db.addBaseEntityChild(parent, base);
        }
        return base;
    }

    /**
     * Adds one top-level collection titled Art Gallery with two member models. Only the collection
     * shows at home level, so with the two bundled models the screen holds three items.
     */
    private static void addCollection() {
        BaseEntity collection = add("c1", "Art Gallery", null, false);
        add("m1", "Gallery Hall", collection, true);
        add("m2", "Gallery Annex", collection, true);
    }

    @Test
    public void firstLaunchImportsTheBundledModelsAndShowsThemInTheGrid() throws Exception {
        launch();
        // The database starts empty, so these two names come from the models bundled with the app,
        // which are imported on first launch.
        assertEquals(Arrays.asList("University Island", "Dance Center"), shown());
        AdapterView<?> grid = home.findViewById(R.id.gv_home);
        for (int i = 0; i < 2; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.iv_ModelThumbnail);
            // Each thumbnail is polled until Glide has set a decoded bitmap, which shows that the
            // bundled images load rather than only their placeholders.
            waitFor(() -> thumbnail.getDrawable() instanceof GlideBitmapDrawable);
        }
    }

    @Test
    public void aNewLaunchEndsAnObsoleteStateAndDeletesItsTempFile() throws Exception {
        // Seeds a library model in the obsolete state, with a temp file in its own model folder.
        Model model = add("m9", "Old Tower", null, true).getModel();
        model.setStatus(AppEnums.ModelStatus.SkpDownloaded_obsolete.ordinal());
        DaoWrapper.getInstance().updateModel(model);
        File temp = new File(FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer/models/m9/m9__temp__.skj");
        // mkdirs creates the model folder, and createNewFile is asserted so the later exists check
        // cannot pass merely because the file was never made.
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        launch();
        // Launching removes the temp file and moves the model back to FullyDownloaded.
        assertFalse(temp.exists());
        assertEquals(AppEnums.ModelStatus.FullyDownloaded.ordinal(), (int) DaoWrapper.getInstance().getModel("m9").getStatus());
    }

    @Test
    public void viewsSortFilterAndSearchChangeWhatTheHomeScreenShows() throws Exception {
        // The collection is added before launch so the first load already sees three items.
        addCollection();
        launch();
        // The selector toggles between list and grid, and both show the same three items.
        click(R.id.ph_view_selector);
        assertTrue(home.findViewById(R.id.lv_home).isShown());
        assertEquals(3, shown().size());
        click(R.id.ph_view_selector);
        assertTrue(home.findViewById(R.id.gv_home).isShown());

        // Title sorts order every item, the collection included.
        pick(R.id.iv_tb_sort, "Title A-Z");
        assertEquals(Arrays.asList("Art Gallery", "Dance Center", "University Island"), shown());
        pick(R.id.iv_tb_sort, "Title Z-A");
        assertEquals(Arrays.asList("University Island", "Dance Center", "Art Gallery"), shown());

        // Stamps Dance Center as launched now, so the recent sorts have one dated item to put
        // first or last.
        for (BaseEntity entity : DaoWrapper.getInstance().getBaseEntitiesList()) {
            if (entity.getTitle().equals("Dance Center")) { // as the viewer records an opened model
                DaoWrapper.getInstance().updatelastLaunchDateforBaseEntity(entity.getId(), new Date());
            }
        }
        pick(R.id.iv_tb_sort, "Recent new to old");
        assertEquals("Dance Center", shown().get(0));
        pick(R.id.iv_tb_sort, "Recent old to new");
        // With three items, index 2 is the last place, where old-to-new puts the most recently
        // launched item.
        assertEquals("Dance Center", shown().get(2));

        // The models filter drops the collection and keeps the recent old-to-new order, which is
        // why Dance Center comes last.
        pick(R.id.iv_tb_filter, "Models");
        assertEquals(Arrays.asList("University Island", "Dance Center"), shown());
        pick(R.id.iv_tb_filter, "Collections");
        assertEquals(Arrays.asList("Art Gallery"), shown());
        // Picking the active filter a second time clears it, so all three items return.
        pick(R.id.iv_tb_filter, "Collections");
        assertEquals(3, shown().size());

        click(R.id.iv_tb_search);
        SearchView search = home.findViewById(R.id.mobile_searchView);
        assertTrue(search.isShown());
        // The query matches titles containing "an": University Island and Dance Center match, Art
        // Gallery does not. Passing false means the filter runs on the text change, without a
        // submit.
        search.setQuery("an", false);
        assertEquals(Arrays.asList("University Island", "Dance Center"), shown());
        // An empty query restores every item.
        search.setQuery("", false);
        assertEquals(3, shown().size());
    }

    /** The shown cell or row holding this name. */
    private View item(String name) throws InterruptedException {
        // Reads whichever adapter view is shown and uses shown()'s order as the child index. A
        // missing name gives indexOf -1, for which getChildAt returns null, so the caller fails on
        // its next call.
        AdapterView<?> view = home.findViewById(R.id.gv_home).isShown() ? home.findViewById(R.id.gv_home) : home.findViewById(R.id.lv_home);
        return view.getChildAt(shown().indexOf(name));
    }

    /** Answers the alert the home screen started with the button of this id. */
    private AlertDialogActivity answer(int button) {
        // The home screen shows alerts as a separate activity started for a result. This takes
        // that queued intent, builds the alert activity, clicks the button, and returns the
        // alert's result code and intent with receiveResult, so the home screen's result handler
        // runs as it would on a device.
        ShadowActivity.IntentForResult alert = shadowOf(home).getNextStartedActivityForResult();
        AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, alert.intent).setup().get();
        dialog.findViewById(button).performClick();
        ShadowActivity result = shadowOf(dialog);
        shadowOf(home).receiveResult(alert.intent, result.getResultCode(), result.getResultIntent());
        return dialog;
    }

    @Test
    public void aModelsInfoOpensAndItsDeleteAsksFirstThenRemovesIt() throws Exception {
        // Only the bundled models are present, and the list view is chosen because its rows carry
        // the info button.
        launch();
        click(R.id.ph_view_selector);
        // Finds the bundled Dance Center record to get its warehouse id, which names its folder
        // under the models directory.
        Model dance = DaoWrapper.getInstance().getModelsList().stream()
                .filter(m -> m.getBaseEntity().getTitle().equals("Dance Center")).findFirst().get();
        String id = dance.getBaseEntity().getWarehouseid();
        File folder = new File(FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer/models/" + id);
        assertTrue(folder.exists());

        assertTrue(item("Dance Center").findViewById(R.id.ph_iv_list_modelInfo).performClick());
        // Idling lets the detail fragment's transaction commit before its name field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dance Center", ((TextView) home.findViewById(R.id.tv_sd_modelname)).getText().toString());
        // For a model that is already on the device, this button deletes, and it first raises a
        // confirmation alert.
        click(R.id.ibt_sd_download);
        // Cancel is answered first, so the checks that follow read the alert's texts and show that
        // nothing was deleted.
        AlertDialogActivity dialog = answer(R.id.negative_button);
        assertEquals("Delete this model from your device?", ((TextView) dialog.findViewById(R.id.message_view)).getText().toString());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.negative_button)).getText().toString());
        // The alert has a message but no shown title.
        assertFalse(dialog.findViewById(R.id.title_view).isShown());
        assertTrue(folder.exists());
        click(R.id.ibt_sd_download);
        // The second tap is confirmed, after which the model leaves the list, its record and
        // folder are gone, and the detail fragment is closed.
        answer(R.id.positive_button);

        assertEquals(Arrays.asList("University Island"), shown());
        assertNull(DaoWrapper.getInstance().getModel(id));
        assertFalse(folder.exists());
        assertNull(home.getFragmentManager().findFragmentByTag(com.welvavex.buildings.sketchup.ui.fragment.SearchDetailFragment.FRAGMENT_TAG));
    }

    @Test
    public void aCollectionOpensWithABreadcrumbAndTheHomeCrumbReturns() throws Exception {
        // The server is started before seeding because opening the collection fetches its members
        // from it, and the four fetched names replace the two seeded members.
        LocalServer.start(); // the opened collection's members are refreshed from the warehouse's c1
        addCollection();
        launch();
        assertTrue(item("Art Gallery").findViewById(R.id.iv_ModelThumbnail).performClick());
        // Waits until the grid shows the opened collection's four fetched items.
        waitFor(() -> home.findViewById(R.id.gv_home).isShown() && ((AdapterView<?>) home.findViewById(R.id.gv_home)).getAdapter().getCount() == 4);
        List<String> members = shown();
        // Sorted first, because the order in which members arrive is not what is being checked.
        members.sort(null);
        assertEquals(Arrays.asList("Garden Shed", "Red Brick House", "Stone Lighthouse", "Timber Cabin"), members);
        ViewGroup crumbs = home.findViewById(R.id.rl_breadcrumbs);
        assertTrue(crumbs.isShown());
        // The first crumb carries the opened collection's title.
        assertEquals("Art Gallery", ((TextView) crumbs.getChildAt(0).findViewById(R.id.tv_collectionName)).getText().toString());

        // The home icon returns to the top level, with three items again and every crumb removed.
        click(R.id.iv_home);
        waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.gv_home)).getAdapter().getCount() == 3);
        assertEquals(0, crumbs.getChildCount());
    }

    @Test
    public void aCollectionWhoseMembersCannotBeFetchedShowsTheConnectionErrorAndNoCrumb() throws Exception {
        // With the server stopped, opening the collection cannot fetch its members.
        LocalServer.stop();
        add("c2", "Empty Shelf", null, false);
        launch();
        assertTrue(item("Empty Shelf").findViewById(R.id.iv_ModelThumbnail).performClick());
        List<String> alerts = new ArrayList<>();
        waitFor(() -> {
            // Drains every alert started so far into the list on each poll, and stops once the
            // connection error message is among them, so other alerts may come first.
            for (ShadowActivity.IntentForResult alert; (alert = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
                alerts.add(alert.intent.getStringExtra("AlertMessageText"));
            }
            return alerts.contains(home.getString(R.string.connection_error_msg));
        });
        // Neither a fragment tagged "Dialog" nor a crumb for the failed collection remains.
        assertNull(home.getFragmentManager().findFragmentByTag("Dialog"));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.rl_breadcrumbs)).getChildCount());
    }

    @Test
    public void theSideMenuOpensWithItsRowsAndCloses() throws Exception {
        launch();
        SideMenuView menu = home.findViewById(R.id.side_menu);
        click(R.id.iv_hamburger);
        assertTrue(menu.isShown());
        List<String> rows = new ArrayList<>();
        ViewGroup panel = menu.findViewById(R.id.ll_side_menu);
        // Rows hidden in the current state are skipped, so the list holds exactly what this
        // signed-out user sees.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i).isShown()) {
                rows.add(((SideMenuItemView) panel.getChildAt(i)).getTitle());
            }
        }
        assertEquals(Arrays.asList("Sign in", "Tour the app", "Help", "User forums", "Send us your feedback", "Rate the app"), rows);
        // A click on the menu view itself, outside its rows, closes it.
        menu.performClick();
        assertFalse(menu.isShown());

        click(R.id.iv_hamburger);
        // Back also closes an open menu.
        home.onBackPressed();
        assertFalse(menu.isShown());

        click(R.id.iv_hamburger);
        // The rate row closes the menu and starts an ACTION_VIEW intent.
        click(R.id.menu_rate);
        assertFalse(menu.isShown());
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }
}
