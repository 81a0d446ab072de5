/*
 * Exercises the model viewer through the route a user takes. launch() builds the splash, then the
 * home screen from the intent the splash started, taps the first grid thumbnail and builds the
 * viewer from the intent that tap started. Helpers open a toolbar panel and return its body,
 * scroll to and click list rows, send synthetic taps to the render view, and flatten visible texts
 * into one string so the info panel can be compared whole. idle() alternates real sleeps with
 * main-looper time, which lets work on other threads post back before assertions run. The home
 * field survives across launch() calls, so a second launch reopens the viewer without rebuilding
 * the splash and home screens.
 */
package com.welvavex.buildings.sketchup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.LengthFormat;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.LengthUnit;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.StyleType;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.ToolMode;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.jni.StyleParams;
import com.welvavex.buildings.sketchup.ui.toolbar.ToolbarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/** The viewer as a user reaches it: splash, home screen, a tap on a bundled model. */
public class ModelViewerActivityTest extends AppTestCase {

    /**
     * Null until the first launch(), then reused, so one test can open the viewer twice from the
     * same home screen.
     */
    private Activity home;
    private ModelViewerActivity viewer;
    /**
     * Refreshed on each launch(); tests read from it the state that the panels change.
     */
    private ModelView modelView;

    private static void idle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep and 100 ms of looper time give about 200 ms of real time and
        // 1 s of main-looper time. Background threads get real time to finish, and the main thread
        // then runs what they posted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens the first model of the home grid in the viewer. */
    private void launch() throws InterruptedException {
        if (home == null) {
            home = Robolectric.buildActivity(SplashActivity.class).setup().get();
            home = Robolectric.buildActivity(HomeScreenActivity.class, started(home)).setup().get();
            idle();
        }
        GridView grid = home.findViewById(R.id.gv_home);
        // The tap starts the viewer, which the next line builds from the intent it started.
        grid.getChildAt(0).findViewById(R.id.iv_ModelThumbnail).performClick();
        viewer = Robolectric.buildActivity(ModelViewerActivity.class, started(home)).setup().get();
        modelView = viewer.getModelView();
        idle();
    }

    private ViewGroup openPanel(int button) throws InterruptedException {
        viewer.findViewById(button).performClick();
        idle();
        // A panel's content is the first child of the shared container, so this returns whichever
        // panel the button opened.
        return (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.panel_body_container)).getChildAt(0);
    }

    private static View row(AbsListView list, int position) throws InterruptedException {
        // A list only holds views for its visible rows, so after scrolling the child index is the
        // position minus the first visible position. For example, position 8 with row 3 first
        // visible is child 5.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(AbsListView list, int position) throws InterruptedException {
        // The adapter's item id is passed, as a real click on the row would pass it.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private void tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        viewer.getRenderView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.getRenderView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The texts on screen under a view, each followed by '|'. */
    private static String shown(View view) {
        // Invisible and gone views add nothing, so hidden labels drop out of the string.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView, EditText included, ends the descent and adds its text.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        // The loop condition also tests for ViewGroup, so a view that is neither text nor group
        // adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void opensABundledModelAndReportsOneWhoseFileIsGone() throws Exception {
        // On the first launch the bundled model is valid, orbit is the default tool, no loading
        // fragment is left and the toolbar is fully opaque.
        launch();
        assertTrue(modelView.isValid());
        assertEquals(ToolMode.kOrbitTool, modelView.getToolMode());
        assertNull(viewer.getFragmentManager().findFragmentByTag("Loading"));
        assertEquals(1f, viewer.getToolbarView().getAlpha(), 0f);

        // Deletes, in every model folder, the .skp file named after the folder, so the next open
        // finds no model file.
        for (File folder : new File(FileUtils.getExternalFileDirectory(), "SketchUp_Viewer/models").listFiles()) {
            new File(folder, folder.getName() + ".skp").delete();
        }
        launch();
        // The failure shows as an alert activity, and returning RESULT_OK from it finishes the
        // viewer.
        Intent alert = shadowOf(viewer).getNextStartedActivity();
        assertEquals(viewer.getString(R.string.Model_Open_Failed), alert.getStringExtra("AlertMessageText"));
        shadowOf(viewer).receiveResult(alert, Activity.RESULT_OK, null);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void navigationPanelPicksEachCameraToolAndZoomsExtents() throws Exception {
        launch();
        ToolbarView toolbar = viewer.getToolbarView();
        // Rows: orbit, pan, zoom, zoom extents (a one-shot action), position camera, look around.
        ToolMode[] modes = {ToolMode.kOrbitTool, ToolMode.kPanTool, ToolMode.kZoomTool, ToolMode.kZoomTool,
                ToolMode.kPositionCameraTool, ToolMode.kLookAroundTool};
        // The panel is reopened on each pass because picking a row closes it.
        for (int i = 0; i < modes.length; i++) {
            clickRow(openPanel(R.id.iv_toolbar_navoptions).findViewById(R.id.tools_list_view), i);
            assertFalse(toolbar.hasPanelOpen());
            // The array expects zoom extents to leave the zoom tool from the pass before still
            // active, which is why kZoomTool appears twice.
            assertEquals(modes[i], modelView.getToolMode());
            assertEquals(modes[i], viewer.getCurrentTool().getToolMode());
        }
        // Look around reports the eye height in inches in the info panel.
        assertEquals("Look Around|Eye Height|66\"|", shown(viewer.getInfoPanel()));
        AbsListView list = openPanel(R.id.iv_toolbar_navoptions).findViewById(R.id.tools_list_view);
        // Only the active tool's row shows the check icon.
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.item_selected_icon).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.item_selected_icon).getVisibility());
    }

    @Test
    public void toolsPanelMeasuresMovesSelectsAndSetsUnits() throws Exception {
        launch();
        View info = viewer.getInfoPanel();
        // Row 0 is the tape measure, whose info panel prompts for points.
        clickRow(openPanel(R.id.iv_toolbar_toolButton).findViewById(R.id.tools_list_view), 0);
        assertEquals("Tape Measure|Pick the first point|", shown(info));
        tap(100, 100);
        assertEquals("Tape Measure|Reset|Pick the second point|", shown(info));
        // The second tap lands 72 pixels below the first, and for this model and view the panel
        // reads 72 inches.
        tap(100, 172);
        assertEquals("Tape Measure|Reset||72\"|", shown(info));
        // A third tap starts a new measurement, so the panel is back to asking for the second
        // point.
        tap(50, 50);
        assertEquals("Tape Measure|Reset|Pick the second point|", shown(info));

        clickRow(openPanel(R.id.iv_toolbar_toolButton).findViewById(R.id.tools_list_view), 1);
        assertEquals(ToolMode.kMoveTool, modelView.getToolMode());
        // The move tool hides the info panel.
        assertEquals(View.GONE, info.getVisibility());

        clickRow(openPanel(R.id.iv_toolbar_toolButton).findViewById(R.id.tools_list_view), 2);
        assertEquals(ToolMode.kSelectTool, modelView.getToolMode());
        // This point hits a wall of the bundled model, and the panel lists the selected group's
        // layer and name.
        tap(160, 235);
        assertEquals("Select|Group|Layer|Walls|Name|Wall|", shown(info));

        ViewGroup panel = openPanel(R.id.iv_toolbar_toolButton);
        AbsListView units = panel.findViewById(R.id.units_list_view);
        // Format opens: its rows, then the unit group, which only the decimal format opens.
        for (int position : new int[] {0, 2, 5, 6, 7, 6}) {
            // Opening a group shifts the positions of the rows below it, so these clicks only
            // reach the intended rows in this order. They end in decimal meters with a precision
            // of 3.
            clickRow(units, position);
        }
        assertEquals(LengthFormat.DECIMAL, modelView.getMeasurementUnitFormat());
        assertEquals(LengthUnit.METER, modelView.getMeasurementUnit());
        assertEquals(3, modelView.getMeasurementPrecision());
        // Rows 0 and 1 show the chosen format and unit.
        assertEquals("Decimal", ((TextView) row(units, 0).findViewById(R.id.unit_value)).getText());
        assertEquals("Meters", ((TextView) row(units, 1).findViewById(R.id.unit_value)).getText());
        assertEquals(View.VISIBLE, row(units, 6).findViewById(R.id.iv_accountSelected).getVisibility());
    }

    @Test
    public void scenesPanelShowsViewsStepsScenesAndPlaysInALoop() throws Exception {
        launch();
        ViewGroup panel = openPanel(R.id.iv_toolbar_sceneButton);
        AbsListView scenes = panel.findViewById(R.id.scenes_list_view);
        // Row 8 is Scene 2, and picking row 2 leaves no scene active.
        assertEquals(9, scenes.getCount());
        clickRow(scenes, 8);
        assertEquals("Scene 2", modelView.getActiveScene());
        assertEquals(View.VISIBLE, row(scenes, 8).findViewById(R.id.iv_sceneSelected).getVisibility());
        clickRow(scenes, 2);
        assertNull(modelView.getActiveScene());
        // With no active scene, next goes to Scene 1, and previous from Scene 1 wraps to Scene 2.
        panel.findViewById(R.id.next_button).performClick();
        assertEquals("Scene 1", modelView.getActiveScene());
        panel.findViewById(R.id.previous_button).performClick();
        assertEquals("Scene 2", modelView.getActiveScene());

        panel.findViewById(R.id.cb_LoopAnim).performClick();
        assertTrue(modelView.getLoopAnimation());
        // Play starts the animation and closes the panel; reopening the panel shows the pause
        // icon, and clicking it stops playback.
        panel.findViewById(R.id.play_button).performClick();
        assertTrue(modelView.isPlayingAnimation());
        assertFalse(viewer.getToolbarView().hasPanelOpen());
        idle();
        ImageView play = openPanel(R.id.iv_toolbar_sceneButton).findViewById(R.id.play_button);
        // getCreatedFromResId shows which drawable resource the icon was set from.
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(modelView.isPlayingAnimation());
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tagsPanelHidesAndShowsALayer() throws Exception {
        launch();
        AbsListView layers = openPanel(R.id.iv_toolbar_layerButton).findViewById(R.id.layers_list_view);
        // The model has two tags, and clicking the Walls row toggles both its visibility and its
        // check icon.
        assertEquals("Layer0|Walls|", shown(layers));
        clickRow(layers, 1);
        assertFalse(modelView.getLoadedModel().getLayers().get(1).getVisibility());
        assertEquals(View.GONE, row(layers, 1).findViewById(R.id.iv_selected).getVisibility());
        clickRow(layers, 1);
        assertTrue(modelView.getLoadedModel().getLayers().get(1).getVisibility());
        assertEquals(View.VISIBLE, row(layers, 1).findViewById(R.id.iv_selected).getVisibility());
    }

    @Test
    public void cameraPanelSwitchesProjectionAndFieldOfView() throws Exception {
        launch();
        ViewGroup panel = openPanel(R.id.iv_toobar_camButton);
        SeekBar fov = panel.findViewById(R.id.sb_fov);
        // Orthographic disables the field-of-view slider and shows its own check mark, which
        // perspective hides again.
        panel.findViewById(R.id.tv_orithographic).performClick();
        assertFalse(modelView.getPerspective());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.orithographic_selected).getVisibility());
        assertFalse(fov.isEnabled());
        panel.findViewById(R.id.tv_perspective).performClick();
        assertTrue(modelView.getPerspective());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.orithographic_selected).getVisibility());

        int degrees = fov.getProgress();
        // A DPAD-right key press raises the progress by the seek bar's key step. The model's FOV
        // follows it, and the label shows the value with a degree sign.
        fov.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(fov.getProgress() > degrees);
        assertEquals(fov.getProgress(), modelView.getFOV(), 0);
        assertEquals(fov.getProgress() + "\u00B0", ((TextView) panel.findViewById(R.id.tv_fov)).getText().toString());
    }

    @Test
    public void stylesPanelTogglesStylesAndChecksNumbers() throws Exception {
        launch();
        AbsListView styles = openPanel(R.id.iv_toolbar_styleButton).findViewById(R.id.styles_list_view);
        // The starting state is read first, so the test holds whatever default the model has.
        boolean shadows = modelView.isShadowsDisplayed();
        clickRow(styles, 0);
        assertEquals(!shadows, modelView.isShadowsDisplayed());

        clickRow(styles, 5); // Edge style opens: edges, back edges, profiles, ...
        boolean backEdges = modelView.isBackEdgesDisplayed();
        clickRow(styles, 7);
        assertEquals(!backEdges, modelView.isBackEdgesDisplayed());
        // The out-of-range message as formatted with 20.
        String outOfRange = viewer.getString(R.string.Out_Of_Range, "20");
        // Each pair is a typed value and the alert message expected for it: 21 and 0 are rejected,
        // an empty entry raises no alert, and 5 is accepted.
        String[][] entries = {{"21", outOfRange}, {"0", outOfRange}, {"", null}, {"5", null}};
        for (String[] entry : entries) {
            // The row is looked up again on every pass because the list can rebuild its views
            // after an edit.
            EditText profiles = row(styles, 8).findViewById(R.id.style_value_tv);
            profiles.performClick();
            profiles.setText(entry[0]);
            profiles.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Intent alert = shadowOf(viewer).getNextStartedActivity();
            assertEquals(entry[1], alert == null ? null : alert.getStringExtra("AlertMessageText"));
            idle();
            // After each entry the field shows the model's current width, so rejected and empty
            // input put the stored value back.
            assertEquals(String.valueOf(modelView.getProfileWidth()), ((EditText) row(styles, 8).findViewById(R.id.style_value_tv)).getText().toString());
        }
        assertEquals(5, modelView.getProfileWidth());

        // A second click on row 5 closes the edge group, which makes row 6 the face group and row
        // 9 one of its entries.
        clickRow(styles, 5);
        clickRow(styles, 6); // Face styles open: x-ray, wireframe, hidden line, ...
        clickRow(styles, 9);
        StyleParams params = new StyleParams();
        modelView.getRenderStyle(params);
        // The render style read back from the model is hidden line, and its row shows the check
        // icon.
        assertEquals(StyleType.HiddenLine.ordinal(), params.styletype);
        assertEquals(View.VISIBLE, row(styles, 9).findViewById(R.id.iv_accountSelected).getVisibility());
    }

    @Test
    public void infoPanelClosesAndOpensAndHomeReturns() throws Exception {
        launch();
        // Row 2 selects the select tool, which shows the info panel.
        clickRow(openPanel(R.id.iv_toolbar_toolButton).findViewById(R.id.tools_list_view), 2);
        View info = viewer.getInfoPanel();
        assertEquals(View.VISIBLE, info.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A swipe up on the panel, from y 200 to y 100, collapses it to a scale of 0.01.
        info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals(0.01f, info.getScaleX(), 0.001f);
        // The open button brings the panel back to full scale.
        viewer.findViewById(R.id.info_panel_open_button).performClick();
        idle();
        assertEquals(1f, info.getScaleX(), 0f);

        // The toolbar's home button finishes the viewer.
        viewer.findViewById(R.id.iv_toolbar_homeButton).performClick();
        assertTrue(viewer.isFinishing());
    }
}
