/*
 * Splash screen that starts the app. A duplicate launcher instance is closed, tooltips are enabled
 * on the first launch of a version, and on the first launch of a build the old storage folders are
 * migrated and bundled models are deleted. Next, either a one-second progress animation runs or
 * ModelImporter copies assets while reporting progress; each path ends in launcHomeScreen, which
 * asks ModelFetcher for the stored models. The fetch listener resets model statuses while the
 * application-wide new-launch flag is set. It then opens HomeScreenActivity, passing on the launch
 * intent's data unless the app was reopened from history.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.downloads.ModelDownloader;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.modelfetcher.ModelFetcher;
import com.welvavex.buildings.sketchup.modelfetcher.ModelFetcherListener;
import com.welvavex.buildings.sketchup.modelimporter.ModelImporter;
import com.welvavex.buildings.sketchup.modelimporter.ModelImporterListener;

import java.io.File;
import java.util.List;

public class SplashActivity extends SketchUpBaseActivity implements ModelImporterListener{

	private ProgressBar progressBar;
	private Intent mFTAIntent = null;
	private ModelImporter modelImporter;
	private final String LOG_TAG = "MMV_SplashActivity";
	private ModelFetcher modelFetcher;
	/**
	 * The old folder name, which is also the substring replaced inside stored resource paths
	 * during migration.
	 */
	private static final String MMV_FOLDER_NAME = "/Mobile_model_viewer";

	@Override
	protected void onNewIntent(Intent intent ){
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "Splash activity created");
		super.onCreate(savedInstanceState);

		// A launcher MAIN intent reaching a splash that is not the task root means a task already
		// exists. Returning here, after super.onCreate but before setContentView, skips all of the
		// setup below.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.activity_splash);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		modelImporter = new ModelImporter(getApplicationContext());
		// Set before onResume so the base class registers no connectivity receiver for the splash.
		isNetworkCheckNeeded = false;
		modelFetcher = ModelFetcher.getInstance();
		// Registered before any fetch starts, and removed at the end of returnModels.
		modelFetcher.registerModelFetcherListener(new OnModelFetchListener());
		if (Utils.isFirstLaunchThisVersion()) {
			Log.d(LOG_TAG, "First launch of this version. Profile set for ToolUtilised to 0");
			Utils.setEnableTooltips(true);
		}
		// Migration finishes before checkDirectory, which reads the same first-launch check again
		// to choose between animation and asset import.
		if (Utils.isFirstLaunchThisBuild()) {
			migrateDataFolder();
		}
		checkDirectory();
		// Kept so that returnModels can decide whether to forward file data to the home screen.
		mFTAIntent = getIntent();
		MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kAppLevel, MMVAnalytics.GAEventAction.kAppLaunch);
	}

	@Override
	public void updateProgressBar(int value) {
		// ModelImporter calls this and setMaximumValue while it copies assets, so the bar follows
		// the copy.
		progressBar.setProgress(value);
	}

	@Override
	public void setMaximumValue(int value) {
		progressBar.setMax(value);
	}

	@Override
	public void endProgress() {
		// Import finished: the importer listener is dropped before the fetch starts.
		modelImporter.unRegisterModelImporterListener();
		launcHomeScreen();
	}

	private void checkDirectory() {
		if (!Utils.isFirstLaunchThisBuild()) {
			// Fills the bar from 0 to 100 over 1000 ms. The end of the animation, instead of an
			// import, leads to the home screen.
			ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, 100);
			anim.setDuration(1000);
			progressBar.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(
						android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationRepeat(
						android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationEnd(
						android.view.animation.Animation animation) {
					SplashActivity.this.launcHomeScreen();
				}
			});
		} else {
			// first launch of this build, so get the resources from assets
			modelImporter.registerModelImporterListener(this);
			modelImporter.checkandCopyUniqueFiles();
		}
	}

	private void launcHomeScreen() {
		// Records the app version and then asks for database models. The flow continues in
		// OnModelFetchListener.returnModels.
		Utils.setAppVersion();
		modelFetcher.getDBModels(AppEnums.WareHouseFilterType.WarehouseEntityTypeModel, false, null, false);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	//Folder structure change FTA
	private void migrateDataFolder() {
		//Check if Mobile_model_viewer exists then rename it to SketchUp_Viewer
		File mobileModelViewerFolder = new File(FileUtils.getExternalStorage() + MMV_FOLDER_NAME);
		// Step 1: the old folder is renamed to SketchUp_Viewer in the external files directory.
		// Each model subfolder whose name matches a model in the DB gets its stored path
		// rewritten; for example, ".../Mobile_model_viewer/models/abc" becomes
		// ".../SketchUp_Viewer/models/abc".
		if (mobileModelViewerFolder.exists()) {
			Log.d(LOG_TAG, "Renaming the existing folder");
			mobileModelViewerFolder.renameTo(new File(FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer"));
			File modelTypeFolder = new File(FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer" + "/" + "models");
			File[] modelsFolder = modelTypeFolder.listFiles();
			if (modelsFolder != null && modelsFolder.length > 0) {
				for (File modelDownloadFolder : modelsFolder) {
					Model model = daoWrapper.getModel(modelDownloadFolder.getName());
					if (model != null) {
						//if model can be found in DB, point its resource folder path to the renamed folder
						model.setResource_folderpath(model.getResource_folderpath().replace(MMV_FOLDER_NAME, "/SketchUp_Viewer"));
						daoWrapper.updateModel(model);
					}
				}
			}
		}

		//Check if SketchUp_Viewer folder exists and then move it to the external files directory
		File sketchUpViewerFolder = new File(FileUtils.getExternalStorage() + "/SketchUp_Viewer");
		// Step 2: a SketchUp_Viewer folder under external storage is moved whole when the target
		// does not exist. Otherwise each model folder is moved one by one.
		if (sketchUpViewerFolder.exists()) {
			Log.d(LOG_TAG, "Renaming the existing folder SketchUp_Viewer");
			File newSketchUpViewerFolder = new File(FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer");
			if (!newSketchUpViewerFolder.exists()) {
				newSketchUpViewerFolder.mkdirs();
				boolean fileRenamedStatus = sketchUpViewerFolder.renameTo(newSketchUpViewerFolder);
				Log.d(LOG_TAG, "FIle rename result - " + fileRenamedStatus);
			} else {
				//Internal Storage new files location
				String oldSketchupViewerFolder = FileUtils.getExternalStorage() + "/SketchUp_Viewer" + "/" + "models";
				String newSketchupViewerFolder = FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer" + "/" + "models";

				File oldmodelTypeFolder = new File(oldSketchupViewerFolder);
				if (oldmodelTypeFolder.exists()) {
					File[] oldmodelsFolder = oldmodelTypeFolder.listFiles();
					if (oldmodelsFolder != null && oldmodelsFolder.length > 0) {
						for (File modelDownloadFolder : oldmodelsFolder) {
							String newModelPath = newSketchupViewerFolder + "/" + modelDownloadFolder.getName();
							File modelDownloadFolderPath = new File(newModelPath);
							modelDownloadFolderPath.mkdirs();
							boolean fileRenamedStatus = modelDownloadFolder.renameTo(modelDownloadFolderPath);
							Log.d(LOG_TAG, "FIle rename result - " + fileRenamedStatus);
						}
					}
					// File.delete removes only an empty directory, so the old models folder stays
					// if any move left files in it.
					oldmodelTypeFolder.delete();
				}
			}
		}
		Log.d(LOG_TAG, "Dance ceneter is updated");

		DaoWrapper daoWrapper = DaoWrapper.getInstance(getApplicationContext());
		// Delete the bundled models
		List<Model> modelsList = daoWrapper.getModelsList();
		// Each model with BundledModel status loses both its folder, named after its warehouse id,
		// and its DB entry.
		for (Model model : modelsList) {
			// Delete all models that are of status BundledModel, both their folder and their DB entry
			if (model.getStatus() == AppEnums.ModelStatus.BundledModel.ordinal()) {
				String warehouseId = model.getBaseEntity().getWarehouseid();
				String modelFolderPath1 = FileUtils.getExternalFileDirectory() + "/SketchUp_Viewer" + "/" + "models";
				FileUtils.deleteDirectory(modelFolderPath1 + "/" + warehouseId);
				Log.d(LOG_TAG, "Deleting bundled model " + model.getBaseEntity().getTitle());
				daoWrapper.deleteBaseEntityFromDB(model.getBaseEntity());
			}
		}
	}

	class OnModelFetchListener implements ModelFetcherListener {

		@Override
		public void returnModels(List<BaseEntity> modelsList, boolean isFull) {
			Log.d(LOG_TAG, "Return models called");
			// on a new launch, unfinished downloads are reset to not downloaded and obsolete states become fully downloaded
			boolean isNewLaunch = ((MMVApplication) getApplicationContext()).getNewLaunchInfo();
			// The reset runs only while the application-wide flag is set, and the flag is cleared
			// after one pass, so a recreated splash skips it.
			if (isNewLaunch) {
				ModelDownloader modelDownloader = ModelDownloader.getInstance();
				for (BaseEntity entity : modelsList) {
					// Collections, and entities without a model, are skipped.
					if (entity.getCollection() != null) {
						continue;
					}
					Model model = entity.getModel();
					if (model == null) {
						continue;
					}
					if (model.getStatus() == AppEnums.ModelStatus.InProgress.ordinal() || model.getStatus() == AppEnums.ModelStatus.PartiallyDownloaded.ordinal()) {
						// Before the status is reset, the stored byte count is replaced with the
						// size ModelDownloader finds on disk for that warehouse id.
						model.setDownloaded_bytes(modelDownloader.recheckDownloadSize(model.getBaseEntity().getWarehouseid()));
						model.setStatus(AppEnums.ModelStatus.NotDownloaded.ordinal());
						Log.d(LOG_TAG, "Model status set to not downloaded" + model.getBaseEntity().getTitle());
						daoWrapper.updateModel(model);
						//Remove obsolete files 
					} else if (model.getStatus() >= AppEnums.ModelStatus.SkpDownloaded_obsolete.ordinal() && model.getStatus() <= AppEnums.ModelStatus.SKPInQueue_obsolete.ordinal()) {
						String modelsBaseFolder = FileUtils.getExternalFileDirectory() +
								"/SketchUp_Viewer" + "/" + "models" + File.separator;
						String modelId = entity.getWarehouseid();
						// For an id "abc" this is
						// ".../SketchUp_Viewer/models/abc/abc__temp__.skj".
						String tempSkjFile = modelsBaseFolder + modelId + "/" + modelId + "__temp__.skj";
						File tempFile = new File(tempSkjFile);
						if (tempFile.exists()) {
							tempFile.delete();
						}
						Log.d(LOG_TAG, "Model status set to FullyDownloaded" + model.getBaseEntity().getTitle());
						model.setStatus(AppEnums.ModelStatus.FullyDownloaded.ordinal());
						daoWrapper.updateModel(model);
					}
				}
				((MMVApplication) getApplicationContext()).setNewLaunch(false);
			}
			// FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks a relaunch from recents, where the
			// original intent's data is not forwarded again.
			boolean isAppLaunchedFromHistory = mFTAIntent != null && (mFTAIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
			// Both branches open HomeScreenActivity with CLEAR_TOP and finish the splash. The data
			// branch also keeps the original flags and data, and sets isFTAFromSplash.
			if ((mFTAIntent != null && mFTAIntent.getData() != null) && !isAppLaunchedFromHistory) {
				Utils.isFTAFromSplash = true;
				Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
				intent.setFlags(mFTAIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setData(mFTAIntent.getData());
				Log.d(LOG_TAG, "Launching homescreen from intent");
				startActivity(intent);
				finish();
			} else {
				Utils.isFTAFromSplash = false;
				Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			modelFetcher.unRegisterModleFetcherListener();
		}

	}

	/**
	 * Moves the bar linearly between two progress values as the animation advances.
	 */
	private class ProgressBarAnimation extends Animation {
		private ProgressBar progressBar;
		private float from;
		private float to;

		public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
			this.progressBar = progressBar;
			this.from = from;
			this.to = to;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// interpolatedTime has already passed through the animation's interpolator. For
			// example, with from 0, to 100 and interpolatedTime 0.25, the progress is set to 25.
			float value = from + (to - from) * interpolatedTime;
			progressBar.setProgress((int) value);
		}
	}

}
