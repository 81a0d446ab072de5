/*
 * Checks that the bundled models are copied to storage and registered in the database on the first
 * launch of a build, and only then. launch mirrors the splash screen: it runs the importer only
 * when Utils reports a first launch of this build, and the listener records the build once the
 * import ends. The test runs launch three times: the second launch must change nothing, and the
 * third, after the stored build is reset, must import again.
 */
package com.welvavex.buildings.sketchup.modelimporter;

import com.welvavex.buildings.sketchup.AppTestCase;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.SPManager;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DBEntityType;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelImporterTest extends AppTestCase {

    /**
     * Progress values and the maximum are kept across launch calls, so a launch that skips the
     * import leaves them unchanged.
     */
    private final List<Integer> progress = new ArrayList<>();
    private int maximum;
    private boolean ended;

    /** What SplashActivity does on a launch: import on the first launch of a build, then record the build. */
    private void launch(Context context) throws InterruptedException {
        // Reset so that a skipped launch leaves ended false and the wait below is never reached.
        ended = false;
        if (!Utils.isFirstLaunchThisBuild()) {
            return;
        }
        ModelImporter importer = new ModelImporter(context);
        importer.registerModelImporterListener(new ModelImporterListener() {
            public void updateProgressBar(int value) { progress.add(value); }
            // Recording the app version here is what makes the next launch of the same build skip
            // the import.
            public void endProgress() { ended = true; Utils.setAppVersion(); }
            public void setMaximumValue(int max) { maximum = max; }
        });
        importer.checkandCopyUniqueFiles();
        // Polls up to 500 × 10 ms while idling the main looper, so the importer's callbacks posted
        // there are delivered.
        for (int i = 0; i < 500 && !ended; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ended);
    }

    @Test
    public void firstLaunchOfABuildCopiesAndRegistersTheBundledModelsOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SPManager.setAppContext(context);
        Utils.setContext(context);
        FileUtils.setContext(context);
        DaoWrapper.init(context);
        UserInfoManager.init(context);

        launch(context);
        // Two bundled models give a maximum of 4, and progress reports each step from 1 to 4 in
        // order.
        assertEquals(4, maximum);
        assertEquals(List.of(1, 2, 3, 4), progress);
        File models = new File(FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer/models");
        assertTrue(new File(models.getParent(), ".nomedia").exists());
        List<BaseEntity> entities = DaoWrapper.getInstance().getDefaultUserBaseEntities(
                UserInfoManager.getInstance().getDefaultUser(), DBEntityType.kModel);
        assertEquals(2, entities.size());
        for (BaseEntity entity : entities) {
            String id = entity.getWarehouseid();
            // Each imported model is marked with the BundledModel status, compared by ordinal.
            assertEquals(AppEnums.ModelStatus.BundledModel.ordinal(), (int) entity.getModel().getStatus());
            assertTrue(new File(models, id + "/" + id + ".skp").length() > 0);
            assertTrue(new File(FileUtils.getExternalFileDirectory() + entity.getThumbnailpath()).exists());
            // Importing does not count as a launch of the model, so the launch count stays 0.
            assertEquals(0, (int) DaoWrapper.getInstance().getStatsByBaseId(entity.getId()).getLaunch_count());
            // The summary must be the bundled description string that matches the model's title.
            String description = context.getString(entity.getTitle().equals("Dance Center")
                    ? R.string.Dance_Center_Description : R.string.University_Island_Description);
            assertEquals(description, entity.getSummary());
        }
        // Snapshot of the folder names, used to show that the second launch copies nothing.
        String[] folders = models.list();

        launch(context);
        assertFalse(Utils.isFirstLaunchThisBuild());
        // The second launch is skipped, so no progress values are added and the folders and model
        // rows stay as they were.
        assertEquals(4, progress.size());
        assertArrayEquals(folders, models.list());
        assertEquals(2, DaoWrapper.getInstance().getModelsList().size());

        // The next build copies them again, into new folders, and deletes the old ones.
        SPManager.putInt("APP_BUILD", 0);
        // With the stored build set to 0, this launch counts as the first of its build and runs
        // the import.
        launch(context);
        // Only two folders remain, so the new copies replace the earlier ones instead of adding to
        // them.
        assertEquals(2, models.list().length);
        for (BaseEntity entity : DaoWrapper.getInstance().getDefaultUserBaseEntities(
                UserInfoManager.getInstance().getDefaultUser(), DBEntityType.kModel)) {
            assertTrue(new File(models, entity.getWarehouseid() + "/" + entity.getWarehouseid() + ".skp").exists());
        }
    }
}
