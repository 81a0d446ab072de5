/*
 * Builds the Scenes toolbar panel, where the user plays or pauses the scene animation, steps to
 * the previous or next scene, toggles looping and picks a scene from a list. Each action goes to
 * the controller's ModelView, asks the render view to redraw, and then resyncs the list selection
 * from the model's active scene. Instances must come from Create, which stores the controller
 * after inflation. onAttachedToWindow looks up the child views, wires their listeners and adapter,
 * and ends with updateFromModel, which copies scene names, selection, play/pause icon and loop
 * state from the model into the widgets.
 */
package com.welvavex.buildings.sketchup.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.ModelController;
import com.welvavex.buildings.sketchup.ui.adapter.SceneListAdapter;

/**
  * ScenesView implements the Scenes panel on the Model Viewer toolbar.
  *
  */
final class ScenesView extends LinearLayout {
    private ModelController controller;
    private Resources res;

    private ImageView playButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private CheckBox loopCheckBox;
    private ListView sceneListView;
    private SceneListAdapter sceneListAdapter;

    /**
     * The cast requires the root element of the inflated layout to be a ScenesView. The controller
     * is assigned after inflation, so it is still null while the constructor runs but is set
     * before the view is attached.
     */
    public static ScenesView Create(ModelController controller){
        LayoutInflater factory = LayoutInflater.from(controller.getContext());
        ScenesView view = (ScenesView)factory.inflate(R.layout.toolbar_scenes_view,null,false);
        view.controller = controller;
        return view;
    }

    /**
     * Runs during inflation. It caches only the Resources; every controller-dependent setup waits
     * for onAttachedToWindow.
     */
    public ScenesView(Context context, AttributeSet attributes){
        super(context,attributes);

        res = context.getResources();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // the controller is only set when the view is created through Create()
        if ( controller == null ) {
            return;
        }

        playButton = (ImageView)findViewById(R.id.play_button);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the requested new state, the inverse of the current one. When nothing is
                // playing this is true, so playback starts with the loop flag read from the
                // checkbox.
                boolean isPlaying = !controller.getModelView().isPlayingAnimation();

                controller.getModelView().playAnimation(isPlaying, loopCheckBox.isChecked());
                controller.getRenderView().requestRender();

                // if we're playing, close the panel; if we're paused, update the button image
                if ( isPlaying )
                {
                    // When playback starts, the icon is left as it is. If the panel is attached
                    // again while playing, updateFromModel shows the pause icon.
                    controller.getToolbarView().closePanel();
                }
                else
                {
                    playButton.setImageDrawable(res.getDrawable(R.drawable.icon_play, null));
                }

                // The model may change the active scene when playback starts or stops, so the
                // selection is read back from it rather than kept locally.
                sceneListAdapter.setSceneSelection(controller.getModelView().getActiveScene());

                // Play animation GA Log
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer,
                        MMVAnalytics.GAEventAction.KPlayAnimation, "Yes");
            }
        });

        previousButton = (ImageView)findViewById(R.id.previous_button);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.getModelView().playPreviousScene();
                controller.getRenderView().requestRender();
                // Whatever the earlier state was, the icon goes back to play after a step, and the
                // selection again follows the model's active scene.
                playButton.setImageDrawable(res.getDrawable(R.drawable.icon_play, null));
                sceneListAdapter.setSceneSelection(controller.getModelView().getActiveScene());

                // Previous scene button GA Log
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer,
                        MMVAnalytics.GAEventAction.kPreviousTapped, "Yes");
            }
        });

        nextButton = (ImageView)findViewById(R.id.next_button);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.getModelView().playNextScene();
                controller.getRenderView().requestRender();
                playButton.setImageDrawable(res.getDrawable(R.drawable.icon_play, null));
                sceneListAdapter.setSceneSelection(controller.getModelView().getActiveScene());

                // Next scene button GA Log
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer,
                        MMVAnalytics.GAEventAction.kNextTapped, "Yes");
            }
        });

        loopCheckBox = (CheckBox)findViewById(R.id.cb_LoopAnim);
        loopCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model's loop flag follows the checkbox immediately. The play handler also
                // passes the checkbox state when it starts playback.
                controller.getModelView().setLoopAnimation(loopCheckBox.isChecked());

                // Loop animation button GA Log
                if ( loopCheckBox.isChecked() )
                {
                    MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer,
                            MMVAnalytics.GAEventAction.KLoopAnimation, "Yes");
                }
            }
        });

        // updateFromModel uses this adapter, playButton and loopCheckBox, so it has to stay after
        // all of them are assigned.
        sceneListAdapter = new SceneListAdapter(controller.getContext());
        sceneListView = (ListView)findViewById(R.id.scenes_list_view);
        sceneListView.setAdapter(sceneListAdapter);
        sceneListView.setOnItemClickListener(new SceneClickListener());

        updateFromModel();
    }

    /**
     * Update the UI in this view based on data from the model.
     */
    private void updateFromModel() {
        ModelView modelView = controller.getModelView();

        String[] sceneNames = modelView.getSceneNames();
        // Names are loaded before the selection is applied, so the selected index refers to the
        // freshly loaded list.
        sceneListAdapter.loadSceneNames(sceneNames);
        sceneListAdapter.setSceneSelection(modelView.getActiveScene());

        // if we're playing an animation, the play button changes
        // to a pause button
        if( modelView.isPlayingAnimation() ) {
            playButton.setImageDrawable(res.getDrawable(R.drawable.icon_pause, null));
        } else {
            playButton.setImageDrawable(res.getDrawable(R.drawable.icon_play, null));
        }

        loopCheckBox.setChecked(modelView.getLoopAnimation());
    }

    /**
     * Class handling the selection of a scene from the scene list
     */
    private class SceneClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ModelView modelView = controller.getModelView();

            // Any running animation is stopped, with looping off, before the camera jumps, so a
            // click always leaves the model paused on the chosen view.
            if ( modelView.isPlayingAnimation()) {
                modelView.playAnimation(false, false);
                playButton.setImageDrawable(res.getDrawable(R.drawable.icon_play, null));
            }

            sceneListAdapter.setSceneSelection(position);

            String gaLogSceneType;
            if(position < sceneListAdapter.getNumStandardViews()) {
                modelView.showStandardView(position);
                gaLogSceneType = "Default Scene";
            } else {
                modelView.showScene(position - sceneListAdapter.getNumStandardViews());
                gaLogSceneType = "Model Provided Scene";
            }

            // Show Camera View Scene is Used log
            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer,
                    MMVAnalytics.GAEventAction.kSceneMenuUsed, gaLogSceneType);

            controller.getRenderView().requestRender();
        }
    }

}
