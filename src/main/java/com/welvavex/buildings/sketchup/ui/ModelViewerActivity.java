/*
 * Opens a library model's .skp in a GL render view and connects the toolbar, the info panel, the
 * current tool and the native callbacks. onCreate looks up the model from the intent, builds its
 * path, shows a loading dialog and asks the render view to show the model; surfaceCreated asks
 * again from the GL thread. The answer arrives in showModelCallBack. On the first success it
 * records the launch, dismisses the dialog and shows the toolbar and the guide, and on every
 * success it installs the tool the callback names. Failures from either callback lead to
 * showModelFailedAlert, whose alert result finishes the activity. Touches go to currentTool, and
 * the frames native code asks for are timed by a main-thread Handler that calls requestRender.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Analytics;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.JNICommunicator;
import com.welvavex.buildings.sketchup.common.JNICommunicatorListener;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.jni.ClientInfo;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.jni.StatusBar;
import com.welvavex.buildings.sketchup.jni.UnityLaunchActivity;
import com.welvavex.buildings.sketchup.ui.apptour.PopUpEntityController;
import com.welvavex.buildings.sketchup.ui.fragment.GIFDialogFrag;
import com.welvavex.buildings.sketchup.ui.fragment.ViewerPopUpHelperFragment;
import com.welvavex.buildings.sketchup.ui.helpers.GLSurfaceViewListener;
import com.welvavex.buildings.sketchup.ui.toolbar.ToolbarView;
import com.welvavex.buildings.sketchup.ui.tools.LookAroundTool;
import com.welvavex.buildings.sketchup.ui.tools.MeasureTool;
import com.welvavex.buildings.sketchup.ui.tools.MoveTool;
import com.welvavex.buildings.sketchup.ui.tools.NavigationTool;
import com.welvavex.buildings.sketchup.ui.tools.SelectionTool;
import com.welvavex.buildings.sketchup.ui.tools.Tool;

import java.io.File;

/**
 * The model viewer. It is started with the extra "MODEL_ID", the warehouse id of a model in the
 * library, and shows that model's .skp with the toolbar, the info panel and the current tool.
 */
public class ModelViewerActivity extends SketchUpBaseActivity implements ModelController,
        GLSurfaceViewListener, JNICommunicatorListener {

    /**
     * Request codes for showAlertDialog. onActivityResult finishes the viewer only for
     * ALERT_MODEL_FAILED; the other two alerts leave it open.
     */
    private static final int ALERT_ENTER_INTEGER = 117;
    private static final int ALERT_OUT_OF_RANGE = 118;
    private static final int ALERT_MODEL_FAILED = 119;

    private SUGLSurfaceView renderView;
    private ToolbarView toolbarView;
    private InfoPanelContainer infoPanel;
    /**
     * Null until setToolMode first runs, so touches, VCB updates and tooltip updates are dropped
     * before then.
     */
    private Tool currentTool;
    private StatusBar statusBar;
    private GIFDialogFrag loadingDialog;
    private Toast helperToast;
    /**
     * The last message passed to updateHelperText, kept so that a repeated message does not show a
     * new toast.
     */
    private String helperText;
    private Model model;
    /**
     * Expected .skp path. It stays null when the model or its file is missing and is set to null
     * after a failure, which stops surfaceCreated from asking again.
     */
    private String skpPath;
    /**
     * Written by surfaceCreated on the GL thread and read by showModelFailedCallback, so it is
     * volatile to be seen across threads.
     */
    private volatile boolean surfaceReady;
    /**
     * Becomes true on the first successful show and stays true. It is written in showModelCallBack
     * and read on the UI thread by getPathToShow and onDestroy.
     */
    private volatile boolean modelShown;

    /**
     * At most one frameRunnable is pending, because scheduleFrame and cancelNextFrame remove it
     * before anything else.
     */
    private final Handler frameHandler = new Handler(Looper.getMainLooper());
    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // The view renders only when dirty, so each frame the native side schedules needs this
            // explicit request.
            renderView.requestRender();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInViewerScreen = true;
        ModelViewerEnums.setContext(getApplicationContext());
        ClientInfo.setDisplayPPI(this);
        setContentView(R.layout.activity_model_viewer);

        renderView = findViewById(R.id.renderview);
        toolbarView = findViewById(R.id.toolbar_view);
        infoPanel = findViewById(R.id.info_panel);
        // Both views get the activity as their ModelController before any tool exists.
        toolbarView.onActivityCreate(this);
        infoPanel.onActivityCreate(this);
        renderView.registerListener(this);
        // From here the GL thread draws only after requestRender, which setToolMode, the frame
        // handler and the tools call.
        renderView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        renderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no tool set the touch is left unhandled.
                return currentTool != null && currentTool.onTouchEvent(event);
            }
        });
        JNICommunicator.registerListener(this);
        // Each VCB label or value update is posted to the UI thread before it reaches the tool,
        // since currentTool is changed on that thread.
        statusBar = new StatusBar(new StatusBar.VCBUpdateListener() {
            @Override
            public void onUpdateVCBLabel(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTool != null) currentTool.updateVCBLabel(str);
                    }
                });
            }

            @Override
            public void onUpdateVCBValue(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTool != null) currentTool.updateVCBString(str);
                    }
                });
            }
        });

        // A missing MODEL_ID, an unknown model or a missing .skp shows the failure alert and
        // returns before the path, the dialog or the show request exist. skpPath stays null, so
        // surfaceCreated does nothing.
        model = daoWrapper.getModel(getIntent().getStringExtra("MODEL_ID"));
        if (model == null || !FileUtils.checkSkpExistence(model)) {
            showModelFailedAlert();
            return;
        }
        // The downloader and the importers keep a model at <files dir>/SketchUp_Viewer/models/<id>/<id>.skp.
        String warehouseId = model.getBaseEntity().getWarehouseid();
        // For example, warehouse id abc gives <files dir>/SketchUp_Viewer/models/abc/abc.skp.
        skpPath = FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer/models/" + warehouseId + "/" + warehouseId + ".skp";

        loadingDialog = GIFDialogFrag.newInstance(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, true);
        loadingDialog.setGIFBackground(model);
        loadingDialog.setGIFText(model.getBaseEntity().getTitle());
        // The back key is handled while loading. dismissLoadingDialog turns this off again.
        loadingDialog.setBackKeyHandling(true);
        getFragmentManager().beginTransaction().add(loadingDialog, "Loading").commitAllowingStateLoss();

        // The model is shown once the surface exists (surfaceCreated). It is also asked for once the
        // view is laid out, for a surface that is never created; the engine answers for both.
        renderView.post(new Runnable() {
            @Override
            public void run() {
                // getPathToShow is read when this runs, so if surfaceCreated already showed the
                // model, this asks with an empty path.
                renderView.showModel(getPathToShow());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView has to be told about pause and resume so that it can stop and restart its
        // GL thread and surface.
        renderView.onResume();
        Analytics.setCurrentScreen(this, Analytics.ScreenName.kModelViewerScreen);
    }

    @Override
    protected void onPause() {
        renderView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending frame so that requestRender is not called once the activity is gone.
        frameHandler.removeCallbacks(frameRunnable);
        statusBar.releaseNative();
        // Viewing time is logged only if a model was shown, in whole seconds: 95,400 ms since
        // viewerStartTime gives 95.
        if (modelShown) {
            Analytics.logCloseModel();
            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kModelViewerDuration,
                    "", (System.currentTimeMillis() - MMVAnalytics.viewerStartTime) / 1000);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for the failed-model alert closes the viewer.
        if (requestCode == ALERT_MODEL_FAILED) {
            finish();
        }
    }

    /**
     * The model still held by the model view is shown again rather than reloaded.
     */
    private String getPathToShow() {
        // Gives an empty path once this activity has shown a model, or when the model's id equals
        // Utils.last_launched_model_id, which onModelOpened sets. Otherwise it gives skpPath.
        return modelShown || model.getId() == Utils.last_launched_model_id ? "" : skpPath;
    }

    private void showModelFailedAlert() {
        // A surface created later does not try again.
        skpPath = null;
        dismissLoadingDialog();
        // Uses the ALERT_MODEL_FAILED request code, so onActivityResult finishes the viewer.
        showAlertDialog(ALERT_MODEL_FAILED, -1, R.string.Model_Open_Failed, R.string.Dismiss);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // Only a back key while loading closes the viewer.
            loadingDialog.setBackKeyHandling(false);
            loadingDialog.dismissAllowingStateLoss();
            // Clearing the field makes any later call do nothing, as this is reached from both
            // success and failure paths.
            loadingDialog = null;
        }
    }

    /**
     * Runs on the UI thread only for the first successful show. Setting last_launched_model_id
     * makes a later show of the same model use the empty path.
     */
    private void onModelOpened() {
        dismissLoadingDialog();
        Utils.last_launched_model_id = model.getId();
        BaseEntity entity = model.getBaseEntity();
        daoWrapper.updatelastLaunchDateforBaseEntity(entity.getId(), Utils.getTodaysDate());
        daoWrapper.incrementLaunchCountforBaseEntity(entity.getId());

        MMVAnalytics.viewerStartTime = System.currentTimeMillis();
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelOperations, MMVAnalytics.GAEventAction.kModelLaunch, entity.getTitle());
        // The server type indexes CloudType.values(); a null type counts as index 0.
        AppEnums.CloudType source = AppEnums.CloudType.values()[entity.getServertype() == null ? 0 : entity.getServertype()];
        // The .skp file's length in bytes, cast to int.
        Analytics.logOpenModel((int) new File(skpPath).length(), source.getLocalyticsName());

        toolbarView.showToolbar(true);
        showViewerGuide();
    }

    private void showViewerGuide() {
        PopUpEntityController controller = PopUpEntityController.getInstance(this);
        // A null answer means the viewer guide is not due. Otherwise pop-ups are built from the
        // toolbar's views, the flag is set and the helper fragment is put on the back stack.
        if (controller.checkIfGuideisTobeShown(AppEnums.GuideScreenType.kViewer) == null) {
            return;
        }
        controller.generatePopUpEntities(this, toolbarView.getPopUpViews(AppEnums.GuideScreenType.kViewer));
        controller.setUserGuideToBeShownFlag(AppEnums.GuideScreenType.kViewer, true);
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kVisualGuideOperations, MMVAnalytics.GAEventAction.kViewerGuide);
        getFragmentManager().beginTransaction().add(R.id.modelViewer, new ViewerPopUpHelperFragment())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    public void closeFragment() {
        // Removes the top back-stack entry, the guide fragment that showViewerGuide added.
        getFragmentManager().popBackStack();
    }

    public void toolbarIconClick(View view) {
        if (view.getId() == R.id.iv_toolbar_homeButton) {
            finish();
        } else if (view.getId() == R.id.iv_toolbar_arButton && MMVApplication.getInstance().isARSupported()) {
            startActivity(new Intent(this, UnityLaunchActivity.class));
        }
    }

    public void showEnterAnIntegerAlert() {
        showAlertDialog(ALERT_ENTER_INTEGER, -1, R.string.Enter_An_Integer, R.string.Dismiss);
    }

    public void showOutOfRangeAlert(int maxValue) {
        // maxValue is passed as the format argument of the Out_Of_Range message.
        showAlertDialog(ALERT_OUT_OF_RANGE, -1, R.string.Out_Of_Range, R.string.Dismiss, String.valueOf(maxValue));
    }

    // ModelController

    @Override
    public void setToolMode(ModelViewerEnums.ToolMode mode) {
        if (currentTool != null) {
            // The old tool is destroyed before the new one is created. SelectionTool.onDestroy
            // clears the toolbar's drawer listener and removes its panel, so the reverse order
            // would undo what the new tool sets up.
            currentTool.onDestroy();
        }
        // Four modes have their own class; any other mode goes to NavigationTool, which keeps the
        // mode it is given.
        if (mode == ModelViewerEnums.ToolMode.kMeasureTool) {
            currentTool = new MeasureTool();
        } else if (mode == ModelViewerEnums.ToolMode.kMoveTool) {
            currentTool = new MoveTool();
        } else if (mode == ModelViewerEnums.ToolMode.kLookAroundTool) {
            currentTool = new LookAroundTool();
        } else if (mode == ModelViewerEnums.ToolMode.kSelectTool) {
            currentTool = new SelectionTool();
        } else {
            currentTool = new NavigationTool(mode);
        }
        currentTool.onCreate(this);
        Utils.last_launched_tool_mode = mode;
        toolbarView.updateIcons();
        // A null tooltip, as NavigationTool and SelectionTool return, cancels the toast on screen.
        updateHelperText(currentTool.getTooltip());
        renderView.requestRender();
    }

    @Override
    public void updateHelperText(String message) {
        // TextUtils.equals counts two nulls as equal, so repeating the same text or null does
        // nothing. A change cancels the old toast, and a null message leaves none shown.
        if (TextUtils.equals(message, helperText)) {
            return;
        }
        helperText = message;
        if (helperToast != null) {
            helperToast.cancel();
            helperToast = null;
        }
        if (message != null) {
            helperToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            helperToast.show();
        }
    }

    @Override
    public SUGLSurfaceView getRenderView() {
        return renderView;
    }

    @Override
    public ToolbarView getToolbarView() {
        return toolbarView;
    }

    @Override
    public InfoPanelContainer getInfoPanel() {
        return infoPanel;
    }

    @Override
    public ModelView getModelView() {
        // Taken from SUGLSurfaceView statically, not from the renderView instance.
        return SUGLSurfaceView.getModelView();
    }

    @Override
    public Tool getCurrentTool() {
        return currentTool;
    }

    @Override
    public Context getContext() {
        return this;
    }

    // GLSurfaceViewListener, called on the GL thread

    @Override
    public void surfaceCreated() {
        // surfaceReady is set before the request, so a failure reported for this request reaches
        // the alert.
        surfaceReady = true;
        // Null after a failure or for a missing model, so no new request is made.
        if (skpPath != null) {
            renderView.showModel(getPathToShow());
        }
    }

    @Override
    public void showModelCallBack(final boolean result, final ModelViewerEnums.ToolMode toolMode) {
        // Computed on the callback thread before posting, so only the success that first flips
        // modelShown opens the model. For example, two successes give true and then false, yet
        // both install the tool. The |= keeps modelShown true if a later call fails.
        final boolean firstShown = result && !modelShown;
        modelShown |= result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed answer shows the alert even after an earlier success.
                if (!result) {
                    showModelFailedAlert();
                    return;
                }
                if (firstShown) {
                    onModelOpened();
                }
                setToolMode(toolMode);
            }
        });
    }

    @Override
    public void showModelFailedCallback() {
        // Before the surface exists the engine has no context yet; surfaceCreated asks again.
        if (surfaceReady) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showModelFailedAlert();
                }
            });
        }
    }

    // JNICommunicatorListener

    @Override
    public void updateToolAttribute(final String toolType) {
        // Posted to the UI thread, where currentTool is changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentTool != null) currentTool.updateTooltip(toolType);
            }
        });
    }

    @Override
    public double getDisplayDensity() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap createBitmapForMeasurementPoint(String string) {
        // string names the point's inference icon (ModelViewerEnums.MeasurementPointIcon), 128 px.
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        // Draws a filled PanelRedColor circle of radius 32 in the centre of the 128 x 128 bitmap.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.PanelRedColor));
        new Canvas(bitmap).drawCircle(64, 64, 32, paint);
        return bitmap;
    }

    @Override
    public Bitmap createBitmapForDimensionText(String text, int type, boolean hasArrow, boolean hightLight,
                                               int numerator, String suffix) {
        // For example, text "12", numerator 3 and suffix " mm" give "12 3 mm"; numerator 0 gives
        // "12 mm".
        String label = (numerator != 0 ? text + " " + numerator : text) + suffix;
        float density = getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Sizes follow the screen density. At density 2 the text is 28 px and pad is 8, so the box
        // is the text width + 16 by the font spacing + 16, and the arrow is 16.
        paint.setTextSize(14 * density);
        float pad = 4 * density;
        int width = (int) (paint.measureText(label) + 2 * pad);
        int height = (int) (paint.getFontSpacing() + 2 * pad);
        int arrow = hasArrow ? (int) (2 * pad) : 0;

        // The arrow's height is added below the label box.
        Bitmap bitmap = Bitmap.createBitmap(width, height + arrow, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // One colour, highlight or white, fills both the box and the arrow.
        paint.setColor(hightLight ? getResources().getColor(R.color.icon_highlight_color) : Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        if (hasArrow) {
            // A pointer under the label, at its middle.
            Path path = new Path();
            // A triangle with its base 2 * arrow wide on the box's bottom edge and its tip arrow
            // below. With width 100 and arrow 16 the base runs from 34 to 66 and the tip is at
            // (50, height + 16).
            path.moveTo(width / 2f - arrow, height);
            path.lineTo(width / 2f + arrow, height);
            path.lineTo(width / 2f, height + arrow);
            canvas.drawPath(path, paint);
        }
        paint.setColor(Color.BLACK);
        // ascent() is negative, so the baseline at pad - ascent puts the top of the text pad below
        // the box's top.
        canvas.drawText(label, pad, pad - paint.ascent(), paint);
        return bitmap;
    }

    @Override
    public void scheduleFrame(double fps) {
        frameHandler.removeCallbacks(frameRunnable);
        // The delay is 1000 / fps ms, truncated: 30 fps gives 33. An fps of 0 gives infinity,
        // which the long cast turns into Long.MAX_VALUE.
        frameHandler.postDelayed(frameRunnable, (long) (1000 / fps));
    }

    @Override
    public void cancelNextFrame() {
        frameHandler.removeCallbacks(frameRunnable);
    }

    @Override
    public void requestRender() {
        renderView.requestRender();
    }
}
