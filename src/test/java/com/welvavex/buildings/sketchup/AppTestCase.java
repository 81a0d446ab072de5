package com.welvavex.buildings.sketchup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.jni.ModelView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric starts a new MMVApplication for every test in one process; what the app sets up once
 * per process is undone after each test so that the next start-up runs as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void endProcess() throws Exception {
        if (System.clearProperty("localserver.dir") != null) {
            LocalServer.stop();
            startServer();
        }
        // singletons of the process (LocalyticsHelper refuses a second initialize; the others hold
        // the process's database, screens, searches, tasks and cloud clients)
        for (String name : new String[]{"common.LocalyticsHelper.singleton", "ui.AppUIController.uiController",
                "updatemanager.UpdateManager.updateManager", "downloads.ModelDownloader.sModelDownloader",
                "cloudimporter.ImportManager.importManager", "modelfetcher.ModelFetcher.modelFetcher",
                "warehouse.search.ModelSearch.modelSearcher", "warehouse.search.UserModelSearch.userSearcher",
                "warehouse.search.VolleyQueue.sQueue", "billing.BillingManager.instance",
                "cloudimporter.DropBoxHelper.sDbxClient"}) {
            set(name, null);
        }
        set("ui.SUGLSurfaceView.modelView", new ModelView());
        BillingClient.setPurchase(null);
        // the process lifecycle is set up again by the next start-up
        Field dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        dispatcher.setAccessible(true);
        ((AtomicBoolean) dispatcher.get(null)).set(false);
        Utils.last_launched_model_id = -1;
        // the sort and filter defaults that a fresh install reads (stored ones override them)
        Utils.defaultHomeSortType = AppEnums.LocalSortType.SortByLocalRecentNewToOld;
        Utils.defaultHomeFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeAny;
        Utils.defaultSearchSortType = AppEnums.SearchSortType.SortByDefault;
        Utils.defaultSearchFilterType = AppEnums.WareHouseFilterType.WarehouseEntityTypeAny;
        Utils.defaultDropBoxSortType = Utils.defaultTConnectSortType = AppEnums.LocalSortType.SortByLocalTitleAscending;
        Utils.defaultDropBoxFilterType = Utils.defaultTConnectFilterType = AppEnums.CloudFilterType.CloudBoth;
    }

    /** Runs the main looper while background work goes on, until done holds (at most about 10 s). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity the given screen starts, once background work has started it. */
    protected static Intent started(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Other runs may hold the port for a while. */
    protected static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                LocalServer.start();
                return;
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Serves a changed copy of the catalog from target/name/catalog: this catalog.json, what the
     * test has put there already, and links to the rest of stubs/server/catalog. The next test
     * gets the catalog itself again.
     */
    protected static void serve(String name, JSONObject catalog) throws Exception {
        Path dir = Paths.get("target", name, "catalog");
        Files.createDirectories(dir);
        Files.deleteIfExists(dir.resolve("catalog.json"));
        Files.write(dir.resolve("catalog.json"), catalog.toString().getBytes());
        link(dir, Paths.get("stubs/server/catalog"));
        System.setProperty("localserver.dir", "target/" + name);
        LocalServer.stop();
        startServer();
    }

    /** Links what dir lacks of files, looking into the folders that dir holds itself. */
    private static void link(Path dir, Path files) throws IOException {
        for (String name : files.toFile().list()) {
            Path at = dir.resolve(name);
            if (!Files.exists(at, LinkOption.NOFOLLOW_LINKS)) {
                Files.createSymbolicLink(at, files.resolve(name).toAbsolutePath());
            } else if (Files.isDirectory(at, LinkOption.NOFOLLOW_LINKS)) {
                link(at, files.resolve(name));
            }
        }
    }

    private static void set(String name, Object value) throws Exception {
        int dot = name.lastIndexOf('.');
        Field field = Class.forName("com.welvavex.buildings.sketchup." + name.substring(0, dot))
                .getDeclaredField(name.substring(dot + 1));
        field.setAccessible(true);
        field.set(null, value);
    }
}
