/*
 * Robolectric tests of the Warehouse browser opened from the home screen's cloud import, against
 * LocalServer serving catalogs built from stubs/server/catalog/catalog.json. They cover search,
 * paging, history, sorting, filtering, details, collections, downloads, updates and error alerts.
 * openWarehouse starts the server, builds the home screen, picks popup row 0 and waits for the
 * SearchViewFragment, whose grid the helpers read by asking its adapter for each cell's view.
 * await and assertTitles poll up to 2000 times, sleeping 10 ms and advancing the main looper 10 ms
 * each time, so that background and main-thread work both progress. The home and warehouse fields
 * are reassigned by openWarehouse and by the tests that rebuild the home screen.
 */
package com.welvavex.buildings.sketchup.ui;

import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.ui.fragment.SearchDetailFragment;
import com.welvavex.buildings.sketchup.ui.fragment.SearchViewFragment;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The warehouse as a new user reaches it from the home screen, against the local server. */
public class WarehouseTest extends AppTestCase {

    private HomeScreenActivity home;
    /**
     * Looked up by tag in openWarehouse; cell and titles read its grid.
     */
    private SearchViewFragment warehouse;

    @After
    public void serveTheCatalog() throws Exception {
        // Runs after every test, including the one that stops LocalServer partway through.
        startServer();
    }

    private static JSONObject catalog() throws Exception {
        // The path is relative to the working directory. Each call parses a new object, so callers
        // may change it freely.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog/catalog.json"))));
    }

    /** The catalog with 35 more chairs, so a chair search pages on. */
    private static JSONObject chairs() throws Exception {
        JSONObject catalog = catalog();
        JSONArray items = catalog.getJSONArray("items");
        // Copies item 7 35 times with ids k10 to k44 and titles Chair 10 to Chair 44. The round
        // trip through toString makes each copy independent, so put changes only that copy.
        for (int i = 10; i < 45; i++) {
            items.put(new JSONObject(items.getJSONObject(7).toString()).put("id", "k" + i).put("title", "Chair " + i));
        }
        return catalog;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Fails after 2000 checks, about 20 seconds of sleeping. The sleep lets background
            // threads run, and idleFor advances the main looper's clock by 10 ms and runs whatever
            // falls due.
            assertTrue(i < 2000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void openWarehouse() throws Exception {
        startServer();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.iv_cloudImport).performClick();
        pick(0);
        // The assignment inside the condition looks up warehouse again on each poll. Its view must
        // also exist, since the helpers read its grid.
        await(() -> (warehouse = (SearchViewFragment) home.getFragmentManager()
                .findFragmentByTag(SearchViewFragment.FRAGMENT_TAG)) != null && warehouse.getView() != null);
    }

    /** Picks a row of the title bar's open popup list (clouds, sort or filter). */
    private void pick(int row) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_sortBrowser);
        // The row's view is built from the adapter because performItemClick takes a view; the id
        // passed is 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    /** The phone's search: the recent searches screen takes the query. */
    private void search(String query) throws Exception {
        home.findViewById(R.id.iv_tb_search).performClick();
        // Idling lets MobileSearchFragment appear before its SearchView is looked up; submitting
        // with true runs the search.
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) fragment("MobileSearchFragment").findViewById(R.id.mobile_searchView)).setQuery(query, true);
    }

    private View fragment(String tag) {
        Fragment fragment = home.getFragmentManager().findFragmentByTag(tag);
        // Null when the fragment is absent or has no view yet, so tests can await it.
        return fragment == null ? null : fragment.getView();
    }

    private View cell(int index) {
        GridView grid = warehouse.getView().findViewById(R.id.screen_grid_content);
        // A fresh view is built from the adapter rather than read from the grid's children, so
        // positions not laid out can be read too.
        return grid.getAdapter().getView(index, null, grid);
    }

    private List<String> titles() {
        GridView grid = warehouse.getView().findViewById(R.id.screen_grid_content);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) cell(i).findViewById(R.id.tv_search_item_title)).getText().toString());
        }
        return titles;
    }

    private void assertTitles(String... expected) throws InterruptedException {
        // Polls like await, but finishes with an equality assertion so that a timeout reports the
        // expected and actual lists.
        for (int i = 0; i < 2000 && !titles().equals(Arrays.asList(expected)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(Arrays.asList(expected), titles());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the last alert started, or null. */
    private String alert() {
        String message = null;
        // Drains every activity started for result and keeps the last AlertDialogActivity message,
        // so the next call only sees alerts started after this one.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent().getClassName().equals(AlertDialogActivity.class.getName())) {
                message = started.intent.getStringExtra("AlertMessageText");
            }
        }
        return message;
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void aSearchShowsTitlesThumbnailsAndTheCountStepsThroughTheHistoryAndRefusesAnEmptyQuery() throws Exception {
        serve("wh", chairs());
        openWarehouse();
        // Under the sw800dp qualifier the title bar has its own SearchView, which is used here
        // instead of the phone search helper.
        SearchView query = home.findViewById(R.id.sv_search);
        query.setQuery("house", true);
        assertTitles("Red Brick House", "Stone Lighthouse", "Houses", "Structures");
        GridView grid = warehouse.getView().findViewById(R.id.screen_grid_content);
        // Waits until Glide has put a bitmap into the first cell's thumbnail.
        await(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_search_thumbnail)).getDrawable() instanceof GlideBitmapDrawable);
        assertEquals("4", text(home.findViewById(R.id.action_bar), R.id.tv_search_count));

        // The title bar's arrows step through the history, each search replacing a paged list.
        query.setQuery("chair", true);
        // The first page holds 30 results. Selecting the last of them, position 29, loads the next
        // page, for 36 chairs in all: Wooden Chair plus the 35 copies.
        await(() -> titles().size() == 30);
        grid.setSelection(29);
        await(() -> titles().size() == 36);
        // The left arrow goes back to the house search. The right arrow goes forward to the chair
        // search, which shows only its first page of 30 again, since each step replaces the list.
        home.findViewById(R.id.bt_left_arrow).performClick();
        assertTitles("Red Brick House", "Stone Lighthouse", "Houses", "Structures");
        home.findViewById(R.id.bt_right_arrow).performClick();
        await(() -> titles().size() == 30);
        home.findViewById(R.id.bt_left_arrow).performClick();
        assertTitles("Red Brick House", "Stone Lighthouse", "Houses", "Structures");

        // A blank query is submitted and the box is then cleared without submitting. Picking sort
        // row 3 afterwards brings the Invalid_Search alert and leaves the previous results in
        // place.
        query.setQuery("   ", true);
        query.setQuery("", false);
        home.findViewById(R.id.tv_sortOption).performClick();
        pick(3);
        assertEquals(home.getString(R.string.Invalid_Search), alert());
        assertTitles("Red Brick House", "Stone Lighthouse", "Houses", "Structures");

        query.setQuery("zebra", true);
        // With no results the no-results layout is shown with the query in quotes, and the count
        // drops to 0.
        await(() -> warehouse.getView().findViewById(R.id.rl_noSearchResults).getVisibility() == View.VISIBLE);
        assertEquals("\"zebra\"", text(warehouse.getView(), R.id.tv_searchString));
        assertEquals("0", text(home.findViewById(R.id.action_bar), R.id.tv_search_count));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void aCollectionPagesOnAsASearchDoes() throws Exception {
        JSONObject catalog = chairs();
        // Adds the 35 extra chairs as members of item 8, the Houses collection, so opening it
        // pages like the chair search.
        JSONArray houses = catalog.getJSONArray("items").getJSONObject(8).getJSONArray("members");
        for (int i = 10; i < 45; i++) {
            houses.put("k" + i);
        }
        serve("wh", catalog);
        openWarehouse();
        ((SearchView) home.findViewById(R.id.sv_search)).setQuery("house", true);
        assertTitles("Red Brick House", "Stone Lighthouse", "Houses", "Structures");
        cell(2).findViewById(R.id.iv_search_thumbnail).performClick();
        await(() -> titles().size() == 30);
        ((GridView) warehouse.getView().findViewById(R.id.screen_grid_content)).setSelection(29);
        // 39 is the collection's 4 original members plus the 35 chairs. The HashSet check proves
        // the second page repeats nothing from the first.
        await(() -> titles().size() == 39);
        assertEquals(39, new HashSet<>(titles()).size());
    }

    @Test
    public void resultsSortFilterPageOnAndGoBackThroughTheHistory() throws Exception {
        serve("wh", chairs());
        openWarehouse();
        search("chair");
        await(() -> titles().size() == 30);
        // With Wooden Chair first and Chair 10 at position 1, position 28 is Chair 37. The detail
        // screen's right arrow moves to Chair 38, and the next page loads, giving 36 titles with
        // Chair 44 last.
        cell(28).findViewById(R.id.iv_search_thumbnail).performClick();
        await(() -> fragment(SearchDetailFragment.FRAGMENT_TAG) != null);
        fragment(SearchDetailFragment.FRAGMENT_TAG).findViewById(R.id.ibt_search_detail_right).performClick();
        assertEquals("Chair 38", text(fragment(SearchDetailFragment.FRAGMENT_TAG), R.id.tv_sd_modelname));
        await(() -> titles().size() == 36);
        assertEquals("Chair 44", titles().get(35));
        fragment(SearchDetailFragment.FRAGMENT_TAG).findViewById(R.id.ibt_list_info_close).performClick();

        search("house");
        assertTitles("Red Brick House", "Stone Lighthouse", "Houses", "Structures");
        String[][] sorted = {
                {"Stone Lighthouse", "Structures", "Red Brick House", "Houses"},
                {"Stone Lighthouse", "Red Brick House", "Houses", "Structures"},
                {"Houses", "Red Brick House", "Stone Lighthouse", "Structures"},
                {"Structures", "Stone Lighthouse", "Red Brick House", "Houses"},
                {"Red Brick House", "Stone Lighthouse", "Houses", "Structures"},
                {"Structures", "Houses", "Stone Lighthouse", "Red Brick House"}};
        // Sort popup rows 1 to 6 each give the order in sorted[sort - 1]; row 0 is not picked
        // here.
        for (int sort = 1; sort <= 6; sort++) {
            home.findViewById(R.id.iv_tb_sort).performClick();
            pick(sort);
            assertTitles(sorted[sort - 1]);
        }
        // Filter rows 0 and 1 each keep two of the four results. Picking row 1 a second time
        // brings back all four in the last sort order, sorted[5].
        home.findViewById(R.id.iv_tb_filter).performClick();
        pick(0);
        assertTitles("Stone Lighthouse", "Red Brick House");
        home.findViewById(R.id.iv_tb_filter).performClick();
        pick(1);
        assertTitles("Structures", "Houses");
        home.findViewById(R.id.iv_tb_filter).performClick();
        pick(1);
        assertTitles(sorted[5]);

        home.findViewById(R.id.iv_tb_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = fragment("MobileSearchFragment").findViewById(R.id.lv_recentSearch);
        List<String> queries = new ArrayList<>();
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            queries.add(text(recent.getAdapter().getView(i, null, recent), R.id.tv_accountName));
        }
        // Recent searches are listed newest first. Tapping row 3, the chair search, runs it again,
        // and its first page starts with Wooden Chair.
        assertEquals(Arrays.asList("house", "house", "house", "chair"), queries);
        recent.performItemClick(null, 3, 0);
        await(() -> titles().size() == 30);
        assertEquals("Wooden Chair", titles().get(0));
    }

    @Test
    public void detailsStepThroughResultsSearchTheAuthorAndOpenACollection() throws Exception {
        View detail = openFirstHouse();
        assertEquals("Red Brick House", text(detail, R.id.tv_sd_modelname));
        assertEquals("Ann Lee", text(detail, R.id.tv_sd_authorname));
        // The left arrow is hidden on the first result, since there is nothing before it.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ibt_search_detail_left).getVisibility());
        detail.findViewById(R.id.ibt_search_detail_right).performClick();
        assertEquals("Stone Lighthouse", text(detail, R.id.tv_sd_modelname));
        detail.findViewById(R.id.ibt_search_detail_left).performClick();
        assertEquals("Red Brick House", text(detail, R.id.tv_sd_modelname));

        // Tapping the author name lists that author's results and closes the detail screen.
        detail.findViewById(R.id.tv_sd_authorname).performClick();
        assertTitles("Red Brick House", "Timber Cabin", "Stone Lighthouse", "Houses");
        assertNull(fragment(SearchDetailFragment.FRAGMENT_TAG));

        // Position 3 of the author's results is the Houses collection. Opening it lists its
        // members and shows its name in the breadcrumbs.
        cell(3).findViewById(R.id.iv_search_thumbnail).performClick();
        assertTitles("Red Brick House", "Timber Cabin", "Garden Shed", "Stone Lighthouse");
        assertEquals("Houses", text(warehouse.getView().findViewById(R.id.rl_breadcrumbs), R.id.tv_collectionName));
    }

    /** Searches for "house" and opens the details of its first result, Red Brick House (m1). */
    private View openFirstHouse() throws Exception {
        openWarehouse();
        search("house");
        assertTitles("Red Brick House", "Stone Lighthouse", "Houses", "Structures");
        cell(0).findViewById(R.id.iv_search_thumbnail).performClick();
        await(() -> fragment(SearchDetailFragment.FRAGMENT_TAG) != null);
        return fragment(SearchDetailFragment.FRAGMENT_TAG);
    }

    private static int status(String modelId) {
        Model model = DaoWrapper.getInstance().getModel(modelId);
        // -1 when the DAO has no row for the model, a value no status ordinal equals.
        return model == null ? -1 : model.getStatus();
    }

    private static File skp(String modelId) {
        // The file each model's download is expected to write, under the external file directory.
        return new File(FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer/models/" + modelId + "/" + modelId + ".skp");
    }

    /** The home cell of a library model, or null. */
    private View homeCell(String title) {
        GridView grid = home.findViewById(R.id.gv_home);
        // Builds each home cell from the adapter and compares its tv_ModelName text.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text(cell, R.id.tv_ModelName).equals(title)) return cell;
        }
        return null;
    }

    @Test
    public void aModelDownloadsWithProgressIntoTheLibraryAndAnotherIsCancelled() throws Exception {
        View detail = openFirstHouse();
        List<Integer> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast of type 702 records the detail screen's progress bar value, or -1
                // if the bar is hidden then. The asserts require at least one such broadcast, with
                // the bar visible each time.
                if (intent.getIntExtra("DWLD_MSG_TYPE", 0) == 702) {
                    ProgressBar bar = detail.findViewById(R.id.pb_sd_download_status);
                    progress.add(bar.getVisibility() == View.VISIBLE ? bar.getProgress() : -1);
                }
            }
        }, new IntentFilter("MMV_DOWNLOADS_BROADCAST"));
        detail.findViewById(R.id.ibt_sd_download).performClick();
        await(() -> status("m1") == AppEnums.ModelStatus.FullyDownloaded.ordinal());
        assertTrue(skp("m1").length() > 0);
        assertFalse(progress.isEmpty());
        assertFalse(progress.contains(-1));
        assertEquals(View.GONE, detail.findViewById(R.id.ibt_sd_download).getVisibility());

        // Moves to Stone Lighthouse (m7) and taps download twice, so the second tap cancels it.
        // The wait for m7's resources in the DAO makes sure the download had begun. After the
        // half-second pause m7 is back to NotDownloaded with no skp file.
        detail.findViewById(R.id.ibt_search_detail_right).performClick();
        detail.findViewById(R.id.ibt_sd_download).performClick();
        detail.findViewById(R.id.ibt_sd_download).performClick();
        Model lighthouse = DaoWrapper.getInstance().getModel("m7");
        await(() -> DaoWrapper.getInstance().getResourceListSizeforModel(lighthouse) > 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppEnums.ModelStatus.NotDownloaded.ordinal(), status("m7"));
        assertFalse(skp("m7").exists());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ibt_sd_download).getVisibility());

        detail.findViewById(R.id.ibt_list_info_close).performClick();
        // Red Brick House, downloaded above, shows on the home grid.
        home.findViewById(R.id.iv_title_bar_home).performClick();
        await(() -> homeCell("Red Brick House") != null);
    }

    @Test
    public void aModelUpdatedOnTheServerIsFlaggedAndUpdatedOnTheHomeScreen() throws Exception {
        openFirstHouse().findViewById(R.id.ibt_sd_download).performClick();
        await(() -> status("m1") == AppEnums.ModelStatus.FullyDownloaded.ordinal());
        JSONObject catalog = catalog();
        // The first catalog item, m1, gets a new modifyTime and version 19. Rebuilding the home
        // screen then flags m1 as updatable and shows update_selector on its download icon.
        catalog.getJSONArray("items").getJSONObject(0).put("modifyTime", "2023-05-01 12:00:00").put("version", 19);
        serve("wh", catalog);
        home.finish();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        await(() -> DaoWrapper.getInstance().getBaseEntity("m1").getIsupdateavailable());
        await(() -> shadowOf(((ImageView) homeCell("Red Brick House").findViewById(R.id.iv_download)).getDrawable())
                .getCreatedFromResId() == R.drawable.update_selector);

        // Tapping that icon downloads m1 again, clears the flag and stores skp version 19.
        homeCell("Red Brick House").findViewById(R.id.iv_download).performClick();
        await(() -> !DaoWrapper.getInstance().getBaseEntity("m1").getIsupdateavailable()
                && status("m1") == AppEnums.ModelStatus.FullyDownloaded.ordinal());
        assertEquals(19, DaoWrapper.getInstance().getModel("m1").getSkp_version().intValue());
        assertTrue(skp("m1").exists());
    }

    @Test
    public void withTheServerStoppedASearchShowsTheConnectionError() throws Exception {
        openWarehouse();
        // The after-hook starts the server again once this test ends.
        LocalServer.stop();
        search("house");
        await(() -> home.getString(R.string.connection_error_msg).equals(alert()));
        assertTrue(titles().isEmpty());
    }

    @Test
    public void aHomeDownloadWithoutFreeSpaceShowsTheStorageAlert() throws Exception {
        View detail = openFirstHouse();
        // The second tap cancels the download started by the first, leaving m1 on the home screen
        // but not downloaded.
        detail.findViewById(R.id.ibt_sd_download).performClick();
        detail.findViewById(R.id.ibt_sd_download).performClick();
        home.finish();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        await(() -> homeCell("Red Brick House") != null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100 blocks with 0 free and 0 available for the mounted storage, so the home
        // download is refused with the low-memory alert and m1 stays NotDownloaded.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        homeCell("Red Brick House").findViewById(R.id.iv_download).performClick();
        assertEquals(home.getString(R.string.sdcard_low_memory_msg), alert());
        assertEquals(AppEnums.ModelStatus.NotDownloaded.ordinal(), status("m1"));
    }
}
